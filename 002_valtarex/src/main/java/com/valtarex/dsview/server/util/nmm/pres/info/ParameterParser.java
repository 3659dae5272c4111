package com.valtarex.dsview.server.util.nmm.pres.info;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a string of name/value pairs, such as "a=1;b=2", into a map. Names and values are
 * trimmed, and a value in double quotes loses its quotes. A pair without a name is skipped; a pair
 * without the name/value separator gets a null value; of two pairs with the same name the last one
 * wins.
 */
public class ParameterParser
{
    private final char m_cNameValueSeparator;

    private boolean m_bLowerCaseNames = false;

    public ParameterParser(char cNameValueSeparator)
    {
        m_cNameValueSeparator = cNameValueSeparator;
    }

    public boolean isLowerCaseNames()
    {
        return m_bLowerCaseNames;
    }

    /**
     * Whether the names are turned to lower case as they are put in the map.
     */
    public void setLowerCaseNames(boolean bLowerCaseNames)
    {
        m_bLowerCaseNames = bLowerCaseNames;
    }

    /**
     * The pairs of the string, separated by cSeparator; null gives an empty map.
     */
    public Map parse(String szParams, char cSeparator)
    {
        Map map = new HashMap();
        if (szParams == null)
        {
            return map;
        }
        int nStart = 0;
        while (nStart <= szParams.length())
        {
            int nEnd = szParams.indexOf(cSeparator, nStart);
            if (nEnd < 0)
            {
                nEnd = szParams.length();
            }
            String szPair = szParams.substring(nStart, nEnd);
            int nSep = szPair.indexOf(m_cNameValueSeparator);
            String szName = ((nSep < 0) ? szPair : szPair.substring(0, nSep)).trim();
            String szValue = null;
            if (nSep >= 0)
            {
                szValue = szPair.substring(nSep + 1).trim();
                if (szValue.length() >= 2 && szValue.startsWith("\"") && szValue.endsWith("\""))
                {
                    szValue = szValue.substring(1, szValue.length() - 1);
                }
            }
            if (szName.length() > 0)
            {
                map.put(m_bLowerCaseNames ? szName.toLowerCase() : szName, szValue);
            }
            nStart = nEnd + 1;
        }
        return map;
    }
}
