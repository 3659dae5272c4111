/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2Key (not served by any
 * registry): what an ADSAP2 connection to an appliance is opened with, and the key of
 * Adsap2ConnectionPool: the appliance address, the client's private key and certificate, and the
 * appliance's certificate.
 */
package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;

public class Adsap2Key
{
    private final String m_szAddress;
    private final PrivateKey m_privateKey;
    private final X509Certificate m_clientCertificate;
    private final X509Certificate m_applianceCertificate;

    public Adsap2Key(String szAddress, PrivateKey privateKey, X509Certificate clientCertificate,
            X509Certificate applianceCertificate)
    {
        m_szAddress = szAddress;
        m_privateKey = privateKey;
        m_clientCertificate = clientCertificate;
        m_applianceCertificate = applianceCertificate;
    }

    public String getAddress()
    {
        return m_szAddress;
    }

    public PrivateKey getPrivateKey()
    {
        return m_privateKey;
    }

    public X509Certificate getClientCertificate()
    {
        return m_clientCertificate;
    }

    public X509Certificate getApplianceCertificate()
    {
        return m_applianceCertificate;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof Adsap2Key)) return false;
        Adsap2Key key = (Adsap2Key)obj;
        return Objects.equals(m_szAddress, key.m_szAddress) && Objects.equals(m_privateKey, key.m_privateKey)
                && Objects.equals(m_clientCertificate, key.m_clientCertificate)
                && Objects.equals(m_applianceCertificate, key.m_applianceCertificate);
    }

    public int hashCode()
    {
        return Objects.hash(m_szAddress, m_clientCertificate);
    }
}
