/*
 * Replacement for the maker's com.valtarex.protocols.asxr.AsxrCredentials (not served by any
 * registry): what a TLS connection to an appliance's ASXR service is opened with.
 */
package com.valtarex.protocols.asxr;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class AsxrCredentials
{
    private final String m_szHost;
    private final PrivateKey m_clientKey;
    private final X509Certificate[] m_aClientChain;
    private final X509Certificate[] m_aTrusted;

    public AsxrCredentials(String szHost, PrivateKey clientKey, X509Certificate[] aClientChain, X509Certificate[] aTrusted)
    {
        m_szHost = szHost;
        m_clientKey = clientKey;
        m_aClientChain = aClientChain;
        m_aTrusted = aTrusted;
    }

    public String getHost()
    {
        return m_szHost;
    }

    public PrivateKey getClientKey()
    {
        return m_clientKey;
    }

    public X509Certificate[] getClientCertificateChain()
    {
        return m_aClientChain;
    }

    public X509Certificate[] getTrustedCertificates()
    {
        return m_aTrusted;
    }
}
