/*
 * Replacement for the maker's com.valtarex.pki.x509.RDN (not served by any registry): one
 * attribute (key=value) of an X.500 distinguished name, and a parser for names as
 * java.security.Principal.getName() writes them. Only the members the parts call.
 */
package com.valtarex.pki.x509;

import java.util.ArrayList;
import java.util.List;

/**
 * One key=value attribute of a distinguished name. Attributes joined by '+' into one
 * multi-valued RDN each report hasSibling().
 */
public class RDN
{
    private final String m_szKey;
    private final String m_szValue;
    private final boolean m_bSibling;

    private RDN(String szKey, String szValue, boolean bSibling)
    {
        m_szKey = szKey;
        m_szValue = szValue;
        m_bSibling = bSibling;
    }

    /** The attribute type as written, e.g. "CN" or "OU". */
    public String getKey()
    {
        return m_szKey;
    }

    /** The attribute value, with quotes and escapes removed. */
    public String getValue()
    {
        return m_szValue;
    }

    /** True if the attribute is one of several joined by '+' into one RDN. */
    public boolean hasSibling()
    {
        return m_bSibling;
    }

    @Override
    public String toString()
    {
        return m_szKey + "=" + m_szValue;
    }

    /**
     * Splits a distinguished name such as "CN=Host, OU=Unit + L=Town, O=\"Org, Inc.\"" into its
     * attributes, in the order they are written. RDNs are separated by ',' or ';', attributes of a
     * multi-valued RDN by '+'; separators inside quotes or after '\' do not count. A part without
     * '=' is skipped. Null gives an empty list.
     */
    public static List parseDN(String szDN)
    {
        List list = new ArrayList();
        if (szDN == null)
        {
            return list;
        }
        List rdn = new ArrayList();
        StringBuilder sb = new StringBuilder();
        boolean bQuoted = false;
        for (int i = 0; i < szDN.length(); i++)
        {
            char ch = szDN.charAt(i);
            if (ch == '\\' && i + 1 < szDN.length())
            {
                sb.append(ch).append(szDN.charAt(++i));
            }
            else if (ch == '"')
            {
                bQuoted = !bQuoted;
                sb.append(ch);
            }
            else if (!bQuoted && (ch == ',' || ch == ';' || ch == '+'))
            {
                rdn.add(sb.toString());
                sb.setLength(0);
                if (ch != '+')
                {
                    addRdn(list, rdn);
                    rdn.clear();
                }
            }
            else
            {
                sb.append(ch);
            }
        }
        rdn.add(sb.toString());
        addRdn(list, rdn);
        return list;
    }

    private static void addRdn(List list, List attributes)
    {
        List parsed = new ArrayList();
        for (int i = 0; i < attributes.size(); i++)
        {
            String szAttr = (String)attributes.get(i);
            int nEq = szAttr.indexOf('=');
            if (nEq > 0)
            {
                parsed.add(new String[] { szAttr.substring(0, nEq).trim(), unescape(szAttr.substring(nEq + 1).trim()) });
            }
        }
        for (int i = 0; i < parsed.size(); i++)
        {
            String[] asz = (String[])parsed.get(i);
            list.add(new RDN(asz[0], asz[1], parsed.size() > 1));
        }
    }

    private static String unescape(String szValue)
    {
        String sz = szValue;
        if (sz.length() >= 2 && sz.startsWith("\"") && sz.endsWith("\""))
        {
            sz = sz.substring(1, sz.length() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sz.length(); i++)
        {
            char ch = sz.charAt(i);
            if (ch == '\\' && i + 1 < sz.length())
            {
                ch = sz.charAt(++i);
            }
            sb.append(ch);
        }
        return sb.toString();
    }
}
