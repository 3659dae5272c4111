package com.valtarex.dsview.server.spaccess.relay;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a UMG only when the certificate it presents is the UMG certificate stored for the
 * session, and that certificate is within its validity dates. A session without a stored
 * certificate trusts nothing.
 */
public class DSV4UMGTrustManager implements X509TrustManager
{
    private final X509Certificate m_umgCertificate;

    public DSV4UMGTrustManager(X509Certificate umgCertificate)
    {
        m_umgCertificate = umgCertificate;
    }

    public void checkClientTrusted(X509Certificate[] chain, String szAuthType) throws CertificateException
    {
        check(chain);
    }

    public void checkServerTrusted(X509Certificate[] chain, String szAuthType) throws CertificateException
    {
        check(chain);
    }

    private void check(X509Certificate[] chain) throws CertificateException
    {
        if (m_umgCertificate == null)
        {
            throw new CertificateException("No UMG certificate to trust");
        }
        if (chain == null || chain.length == 0 || !m_umgCertificate.equals(chain[0]))
        {
            throw new CertificateException("The UMG presented another certificate");
        }
        chain[0].checkValidity();
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return (m_umgCertificate == null) ? new X509Certificate[0] : new X509Certificate[] { m_umgCertificate };
    }
}
