/*
 * Part of the device stand-ins (RackPduAgent, ApplianceAgent): the certificates of one appliance,
 * shared by its TLS services (ASMP, ADSAP2, ASXR). Out of the box the appliance presents a
 * self-signed certificate of its own, or the one it is given (the global appliance certificate),
 * and accepts any client. Enrolment over ADSAP2 installs the
 * managing server's certificate and a certificate and key for the appliance: from then on the
 * appliance presents that certificate, and a client counts as the server only when it presents
 * the installed server certificate (or one that certificate's key signed). Clearing the
 * certificates goes back to the first state.
 */
package com.valtarex.standin;

import com.valtarex.lib.security.PKIHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

public class DeviceSecurity
{
    private final PrivateKey m_factoryKey;
    private final X509Certificate m_factoryCertificate;
    private volatile X509Certificate m_serverCertificate = null;
    private volatile X509Certificate m_applianceCertificate = null;
    private volatile PrivateKey m_applianceKey = null;
    private final SSLContext m_context;

    /**
     * @param szName the common name of the appliance's own certificate
     */
    public DeviceSecurity(String szName)
    {
        this(PKIHelper.getKeyPair(), szName);
    }

    private DeviceSecurity(KeyPair kp, String szName)
    {
        this(kp.getPrivate(), PKIHelper.generateCertificate("CN=" + szName, kp));
    }

    /**
     * An appliance that presents the given certificate until it is enrolled, as one out of the box
     * presents the global appliance certificate the servers share.
     */
    public DeviceSecurity(PrivateKey factoryKey, X509Certificate factoryCertificate)
    {
        m_factoryKey = factoryKey;
        m_factoryCertificate = factoryCertificate;
        try
        {
            m_context = SSLContext.getInstance("TLS");
            m_context.init(new KeyManager[]{new CurrentKeyManager()}, new TrustManager[]{new AnyClientTrustManager()}, null);
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("Cannot set up TLS", ex);
        }
    }

    /**
     * An appliance that presents the key entry of a PKCS#12 key store until it is enrolled: the
     * global appliance certificate, as the server's etc/appliance-certificate.p12 holds it.
     */
    public static DeviceSecurity fromKeyStore(String szFile, String szPassword) throws IOException
    {
        try (FileInputStream fis = new FileInputStream(szFile))
        {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(fis, szPassword.toCharArray());
            for (String szAlias : Collections.list(ks.aliases()))
            {
                if (ks.isKeyEntry(szAlias))
                    return new DeviceSecurity((PrivateKey)ks.getKey(szAlias, szPassword.toCharArray()), (X509Certificate)ks.getCertificate(szAlias));
            }
            throw new IOException("No key in " + szFile);
        }
        catch (GeneralSecurityException gse)
        {
            throw new IOException(gse);
        }
    }

    /**
     * A TLS server socket bound to the address and port, presenting the current certificate and
     * asking (not requiring) the client for one.
     */
    public SSLServerSocket createServerSocket(java.net.InetAddress address, int nPort) throws java.io.IOException
    {
        SSLServerSocket ss = (SSLServerSocket)m_context.getServerSocketFactory().createServerSocket(nPort, 50, address);
        ss.setWantClientAuth(true);
        return ss;
    }

    /**
     * Starts TLS as the server on an accepted plain socket whose first bytes were already read.
     */
    public SSLSocket wrap(Socket socket, java.io.InputStream consumed) throws java.io.IOException
    {
        SSLSocket ssl = (SSLSocket)m_context.getSocketFactory().createSocket(socket, consumed, true);
        ssl.setUseClientMode(false);
        ssl.setWantClientAuth(true);
        return ssl;
    }

    public synchronized void install(X509Certificate serverCertificate, X509Certificate applianceCertificate,
            PrivateKey applianceKey)
    {
        m_serverCertificate = serverCertificate;
        m_applianceCertificate = applianceCertificate;
        m_applianceKey = applianceKey;
    }

    public synchronized void clear()
    {
        m_serverCertificate = null;
        m_applianceCertificate = null;
        m_applianceKey = null;
    }

    /**
     * @return true once a server's certificates are installed
     */
    public boolean isEnrolled()
    {
        return m_serverCertificate != null;
    }

    /**
     * @return true when the key is that of the installed server certificate (the managing server)
     */
    public boolean isServerKey(java.security.PublicKey key)
    {
        X509Certificate server = m_serverCertificate;
        return server != null && server.getPublicKey().equals(key);
    }

    /**
     * @return true when the peer of the TLS socket is the managing server: before enrolment any
     *         client that presented a certificate, after it only the installed server
     */
    public boolean isServer(SSLSocket socket)
    {
        X509Certificate client;
        try
        {
            client = (X509Certificate)socket.getSession().getPeerCertificates()[0];
        }
        catch (SSLPeerUnverifiedException spue)
        {
            return false;
        }
        X509Certificate server = m_serverCertificate;
        if (server == null) return true;
        if (server.equals(client)) return true;
        try
        {
            client.verify(server.getPublicKey());
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private synchronized PrivateKey currentKey()
    {
        return m_applianceKey != null ? m_applianceKey : m_factoryKey;
    }

    private synchronized X509Certificate currentCertificate()
    {
        return m_applianceCertificate != null ? m_applianceCertificate : m_factoryCertificate;
    }

    /**
     * Presents the certificate of the moment, so that an enrolment takes effect on the next
     * connection.
     */
    private class CurrentKeyManager extends X509ExtendedKeyManager
    {
        private static final String ALIAS = "appliance";

        public String[] getClientAliases(String szKeyType, Principal[] issuers)
        {
            return null;
        }

        public String chooseClientAlias(String[] aszKeyType, Principal[] issuers, Socket socket)
        {
            return null;
        }

        public String[] getServerAliases(String szKeyType, Principal[] issuers)
        {
            return "RSA".equals(szKeyType) ? new String[]{ALIAS} : null;
        }

        public String chooseServerAlias(String szKeyType, Principal[] issuers, Socket socket)
        {
            return "RSA".equals(szKeyType) ? ALIAS : null;
        }

        public String chooseEngineServerAlias(String szKeyType, Principal[] issuers, SSLEngine engine)
        {
            return "RSA".equals(szKeyType) ? ALIAS : null;
        }

        public X509Certificate[] getCertificateChain(String szAlias)
        {
            return new X509Certificate[]{currentCertificate()};
        }

        public PrivateKey getPrivateKey(String szAlias)
        {
            return currentKey();
        }
    }

    /**
     * Takes any client certificate in the handshake; isServer decides what the client may do.
     */
    private static class AnyClientTrustManager implements X509TrustManager
    {
        public void checkClientTrusted(X509Certificate[] chain, String szAuthType)
        {
        }

        public void checkServerTrusted(X509Certificate[] chain, String szAuthType) throws CertificateException
        {
            throw new CertificateException("Not a client");
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }
}
