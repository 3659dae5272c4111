/*
 * Replacement for the maker's com.valtarex.pki.x509.validation.HostnameValidatorFactory (not
 * served by any registry): checks that the end-entity certificate names the host it came from.
 * Only the members the parts call.
 */
package com.valtarex.pki.x509.validation;

import java.net.InetAddress;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Reports an end-entity certificate that does not name the host. The names are the DNS and IP
 * subject alternative names when the factory uses them and the certificate has any, else the
 * common names (CN) of the subject. A DNS name "*.example.com" matches one leftmost label. With
 * no host name given, nothing is checked.
 */
public class HostnameValidatorFactory implements ValidatorFactory
{
    private static final int SAN_DNS = 2;
    private static final int SAN_IP = 7;

    private final boolean m_bUseAltNames;

    /** @param bUseAltNames true to match against the subject alternative names first */
    public HostnameValidatorFactory(boolean bUseAltNames)
    {
        m_bUseAltNames = bUseAltNames;
    }

    public Validator createValidator()
    {
        return new LinkValidator()
        {
            private String m_szHostname = null;
            private boolean m_bFirst = true;

            @Override
            public Collection startValidation(String szHostname)
            {
                m_szHostname = szHostname;
                return Collections.EMPTY_LIST;
            }

            public Collection validateLink(X509Certificate subject, X509Certificate issuer)
            {
                boolean bFirst = m_bFirst;
                m_bFirst = false;
                if (!bFirst || m_szHostname == null || m_szHostname.length() == 0)
                {
                    return Collections.EMPTY_LIST;
                }
                List names = getNames(subject);
                for (Iterator iter = names.iterator(); iter.hasNext();)
                {
                    if (matches(m_szHostname, (String)iter.next()))
                    {
                        return Collections.EMPTY_LIST;
                    }
                }
                return ChainValidationError.of(subject, "certificate is not for host " + m_szHostname
                    + " (names: " + names + ")");
            }
        };
    }

    private List getNames(X509Certificate cert)
    {
        List names = new ArrayList();
        if (m_bUseAltNames)
        {
            try
            {
                Collection altNames = cert.getSubjectAlternativeNames();
                if (altNames != null)
                {
                    for (Iterator iter = altNames.iterator(); iter.hasNext();)
                    {
                        List entry = (List)iter.next();
                        int nType = ((Integer)entry.get(0)).intValue();
                        if ((nType == SAN_DNS || nType == SAN_IP) && entry.get(1) instanceof String)
                        {
                            names.add(entry.get(1));
                        }
                    }
                }
            }
            catch (CertificateParsingException cpe)
            {
                // unreadable extension: fall back to the common names
            }
            if (!names.isEmpty())
            {
                return names;
            }
        }
        try
        {
            LdapName ldapName = new LdapName(cert.getSubjectX500Principal().getName());
            for (Iterator iter = ldapName.getRdns().iterator(); iter.hasNext();)
            {
                Rdn rdn = (Rdn)iter.next();
                if (rdn.getType().equalsIgnoreCase("CN"))
                {
                    names.add(String.valueOf(rdn.getValue()));
                }
            }
        }
        catch (InvalidNameException ine)
        {
            // no readable subject: no names
        }
        return names;
    }

    private static boolean matches(String szHost, String szName)
    {
        String szH = szHost.toLowerCase(Locale.ENGLISH);
        String szN = szName.toLowerCase(Locale.ENGLISH);
        if (szH.equals(szN))
        {
            return true;
        }
        if (isAddress(szH) || isAddress(szN))
        {
            try
            {
                return isAddress(szH) && isAddress(szN)
                    && InetAddress.getByName(szH).equals(InetAddress.getByName(szN));
            }
            catch (Exception e)
            {
                return false;
            }
        }
        if (szN.startsWith("*.") && szN.length() > 2)
        {
            int nDot = szH.indexOf('.');
            return nDot > 0 && szH.substring(nDot + 1).equals(szN.substring(2));
        }
        return false;
    }

    /** True for a numeric IPv4 or IPv6 address (which InetAddress parses without a lookup). */
    private static boolean isAddress(String sz)
    {
        return sz.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}") || (sz.indexOf(':') >= 0 && sz.matches("[0-9a-f:.]+"));
    }
}
