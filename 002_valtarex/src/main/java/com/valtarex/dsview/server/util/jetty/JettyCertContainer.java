package com.valtarex.dsview.server.util.jetty;

import com.valtarex.dsview.server.util.HttpsConfiguration;

import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * The key material of the server's HTTPS (Jetty) side, for other listeners that are to present
 * the same certificate as the web server.
 */
public class JettyCertContainer
{
    private static final JettyCertContainer m_instance = new JettyCertContainer();

    private JettyCertContainer()
    {
    }

    public static JettyCertContainer getJetty()
    {
        return m_instance;
    }

    /**
     * A factory of SSL server sockets that present the current HTTPS key and certificate chain.
     *
     * @throws IOException if HTTPS has no key or chain yet, or the SSL context cannot be made
     */
    public SSLServerSocketFactory getSSLServerSocketFactory() throws IOException
    {
        HttpsConfiguration hc = HttpsConfiguration.instance();
        PrivateKey key = hc.getPrivateKey();
        X509Certificate[] chain = hc.getCertificateChain();
        if (key == null || chain == null || chain.length == 0)
        {
            throw new IOException("The HTTPS certificate is not set up yet");
        }
        try
        {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            ks.setKeyEntry("https", key, new char[0], chain);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, new char[0]);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context.getServerSocketFactory();
        }
        catch (Exception e)
        {
            IOException ioe = new IOException("Unable to set up SSL: " + e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }
}
