/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpKey (not served by any registry):
 * what an ASMP session to an appliance is opened with, and the key of AsmpConnectionPool: the
 * appliance address with either the client's private key, its certificate and the appliance's
 * certificate, or a user name and password.
 */
package com.valtarex.protocols.asmp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;

public class AsmpKey
{
    private final String m_szAddress;
    private final PrivateKey m_privateKey;
    private final X509Certificate m_clientCertificate;
    private final X509Certificate m_applianceCertificate;
    private final String m_szUsername;
    private final String m_szPassword;

    public AsmpKey(String szAddress, PrivateKey privateKey, X509Certificate clientCertificate,
            X509Certificate applianceCertificate)
    {
        m_szAddress = szAddress;
        m_privateKey = privateKey;
        m_clientCertificate = clientCertificate;
        m_applianceCertificate = applianceCertificate;
        m_szUsername = null;
        m_szPassword = null;
    }

    public AsmpKey(String szAddress, String szUsername, String szPassword)
    {
        m_szAddress = szAddress;
        m_privateKey = null;
        m_clientCertificate = null;
        m_applianceCertificate = null;
        m_szUsername = szUsername;
        m_szPassword = szPassword;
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

    public String getUsername()
    {
        return m_szUsername;
    }

    public String getPassword()
    {
        return m_szPassword;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof AsmpKey)) return false;
        AsmpKey key = (AsmpKey)obj;
        return Objects.equals(m_szAddress, key.m_szAddress) && Objects.equals(m_privateKey, key.m_privateKey)
                && Objects.equals(m_clientCertificate, key.m_clientCertificate)
                && Objects.equals(m_applianceCertificate, key.m_applianceCertificate)
                && Objects.equals(m_szUsername, key.m_szUsername) && Objects.equals(m_szPassword, key.m_szPassword);
    }

    public int hashCode()
    {
        return Objects.hash(m_szAddress, m_clientCertificate, m_szUsername);
    }

    public String toString()
    {
        return "AsmpKey[" + m_szAddress + (m_szUsername != null ? ", user " + m_szUsername : ", certificate") + "]";
    }
}
