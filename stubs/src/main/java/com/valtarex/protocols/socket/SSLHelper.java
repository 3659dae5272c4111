/*
 * Replacement for the maker's com.valtarex.protocols.socket.SSLHelper (not served by any
 * registry): TLS socket factories from the JDK's JSSE, trusting a given certificate (or, without
 * one, any server), with an optional client key; and the fetching of a server's certificate chain.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SSLHelper
{
    /** Connect and handshake timeout when fetching a certificate chain, in milliseconds. */
    private static final int TIMEOUT = 15000;

    private SSLHelper()
    {
    }

    /**
     * A factory that accepts any server certificate: for servers whose certificate is not known
     * (yet).
     */
    public static SSLSocketFactory getSSLSocketFactory()
    {
        return getSSLSocketFactory(null, null, null);
    }

    /**
     * A factory that trusts only this certificate (and what it signed), by the JDK's own PKIX: the
     * server's default algorithm (AvctX509Trust) ignores the certificates given.
     */
    public static SSLSocketFactory getSSLSocketFactory(X509Certificate trusted)
    {
        return getSSLSocketFactory(null, null, new X509Certificate[]{trusted}, "PKIX");
    }

    /**
     * A factory that authenticates with the client key and its certificate chain, and trusts only
     * the given certificates (any server when there are none; null entries count as none, as
     * callers pass the certificates they have).
     *
     * @throws IllegalStateException when the JDK cannot set TLS up with them (e.g. an unusable key)
     */
    public static SSLSocketFactory getSSLSocketFactory(PrivateKey clientKey, X509Certificate[] clientChain,
            X509Certificate[] trusted)
    {
        return getSSLSocketFactory(clientKey, clientChain, trusted, TrustManagerFactory.getDefaultAlgorithm());
    }

    private static SSLSocketFactory getSSLSocketFactory(PrivateKey clientKey, X509Certificate[] clientChain,
            X509Certificate[] trusted, String szTrustAlgorithm)
    {
        if (trusted != null) trusted = java.util.Arrays.stream(trusted).filter(java.util.Objects::nonNull)
                .toArray(X509Certificate[]::new);
        try
        {
            KeyManager[] akm = null;
            if (clientKey != null && clientChain != null && clientChain.length > 0)
            {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null, null);
                ks.setKeyEntry("client", clientKey, new char[0], clientChain);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, new char[0]);
                akm = kmf.getKeyManagers();
            }
            TrustManager[] atm;
            if (trusted == null || trusted.length == 0)
            {
                atm = new TrustManager[]{new AnyServerTrustManager()};
            }
            else
            {
                KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
                ts.load(null, null);
                for (int nIdx = 0; nIdx < trusted.length; nIdx++)
                    ts.setCertificateEntry("trusted" + nIdx, trusted[nIdx]);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(szTrustAlgorithm);
                tmf.init(ts);
                atm = tmf.getTrustManagers();
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(akm, atm, null);
            return ctx.getSocketFactory();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("Cannot set up TLS", ex);
        }
    }

    /**
     * Connects to a TLS server and returns the certificate chain it presents, server first.
     *
     * @return an X509Certificate[]
     */
    public static Certificate[] getCertificateChain(String szHost, int nPort) throws ExceptionRequestFailed
    {
        SSLSocket socket = null;
        try
        {
            socket = (SSLSocket)getSSLSocketFactory().createSocket();
            socket.connect(new java.net.InetSocketAddress(szHost, nPort), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            socket.startHandshake();
            Certificate[] aCerts = socket.getSession().getPeerCertificates();
            X509Certificate[] aX509 = new X509Certificate[aCerts.length];
            for (int nIdx = 0; nIdx < aCerts.length; nIdx++) aX509[nIdx] = (X509Certificate)aCerts[nIdx];
            return aX509;
        }
        catch (Exception ex)
        {
            throw new ExceptionRequestFailed("Cannot get the certificate chain of " + szHost + ":" + nPort, ex);
        }
        finally
        {
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (java.io.IOException ioe)
                {
                    // closing only
                }
            }
        }
    }

    /**
     * Accepts every server: the caller checks the certificate itself, if at all.
     */
    private static class AnyServerTrustManager implements X509TrustManager
    {
        public void checkClientTrusted(X509Certificate[] chain, String szAuthType) throws CertificateException
        {
            throw new CertificateException("Client certificates are not accepted here");
        }

        public void checkServerTrusted(X509Certificate[] chain, String szAuthType)
        {
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            return new X509Certificate[0];
        }
    }
}
