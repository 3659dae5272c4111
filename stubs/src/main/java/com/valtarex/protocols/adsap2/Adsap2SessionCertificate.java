/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2SessionCertificate (not served by
 * any registry): the session facts a session certificate carries: the user (subject CN), and the
 * extensions (their values' UTF-8 text, as PKIHelper writes them) 1.3.6.1.4.1.10418.6.1.2 preemption level, .3 mode, and .128
 * upward the address levels (connection ids), as the server writes them when it launches a session.
 */
package com.valtarex.protocols.adsap2;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.asn1.ASN1OctetString;

public class Adsap2SessionCertificate
{
    private static final String EXTENSION_BASE = "1.3.6.1.4.1.10418.6.1.";

    private String m_szUsername;
    private String[] m_aszAddressLevels;
    private final String m_szPreemption;
    private final String m_szMode;

    public Adsap2SessionCertificate(X509Certificate cert)
    {
        m_szUsername = commonName(cert);
        m_szPreemption = extension(cert, EXTENSION_BASE + "2");
        m_szMode = extension(cert, EXTENSION_BASE + "3");
        List listLevels = new ArrayList();
        for (int nIdx = 128; ; nIdx++)
        {
            String szLevel = extension(cert, EXTENSION_BASE + nIdx);
            if (szLevel == null) break;
            listLevels.add(szLevel);
        }
        m_aszAddressLevels = (String[])listLevels.toArray(new String[listLevels.size()]);
    }

    public String getUsername()
    {
        return m_szUsername;
    }

    public void setUsername(String szUsername)
    {
        m_szUsername = szUsername;
    }

    public String[] getAddressLevels()
    {
        return m_aszAddressLevels;
    }

    public void setAddressLevels(String[] aszAddressLevels)
    {
        m_aszAddressLevels = aszAddressLevels;
    }

    /**
     * @return the preemption level as text, or null when the certificate has none
     */
    public String getPreemption()
    {
        return m_szPreemption;
    }

    /**
     * @return the session mode (e.g. "NORMAL", "EXCLUSIVE"), or null when the certificate has none
     */
    public String getMode()
    {
        return m_szMode;
    }

    private static String commonName(X509Certificate cert)
    {
        try
        {
            List rdns = new LdapName(cert.getSubjectX500Principal().getName()).getRdns();
            for (int nIdx = rdns.size() - 1; nIdx >= 0; nIdx--)
            {
                Rdn rdn = (Rdn)rdns.get(nIdx);
                if ("CN".equalsIgnoreCase(rdn.getType())) return String.valueOf(rdn.getValue());
            }
        }
        catch (Exception ex)
        {
            // no readable subject
        }
        return null;
    }

    private static String extension(X509Certificate cert, String szOid)
    {
        byte[] aby = cert.getExtensionValue(szOid);
        if (aby == null) return null;
        try
        {
            return new String(ASN1OctetString.getInstance(aby).getOctets(), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
