/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.security.x509.X509Certificate (no registry serves MindTerm):
 * only the members the SSH clients call. Handed on to the JDK's java.security.cert.
 */
package com.mindbright.security.x509;

import com.mindbright.jca.security.PublicKey;
import com.mindbright.security.publickey.RSAPublicKey;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/** An X.509 certificate. */
public class X509Certificate
{
    private final java.security.cert.X509Certificate m_cert;

    /** @throws IllegalArgumentException if the bytes are not a DER-encoded X.509 certificate */
    public X509Certificate(byte[] encoded)
    {
        try
        {
            m_cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
        }
        catch (CertificateException e)
        {
            throw new IllegalArgumentException("Invalid X.509 certificate: " + e.getMessage(), e);
        }
    }

    /** @return the subject's distinguished name, e.g. "CN=admin, O=Example" */
    public String getSubjectDN()
    {
        return m_cert.getSubjectDN().getName();
    }

    /** @throws IllegalStateException if the certificate does not hold an RSA key */
    public PublicKey getPublicKey()
    {
        java.security.PublicKey key = m_cert.getPublicKey();
        if (!(key instanceof java.security.interfaces.RSAPublicKey))
        {
            throw new IllegalStateException(key.getAlgorithm() + " certificate keys are not supported");
        }
        java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) key;
        return new RSAPublicKey(rsa.getModulus(), rsa.getPublicExponent());
    }
}
