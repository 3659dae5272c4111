/*
 * Replacement for the maker's com.valtarex.protocols.asxr.AsxrId (not served by any registry): how
 * an appliance's ASXR service identifies itself.
 */
package com.valtarex.protocols.asxr;

public class AsxrId
{
    private final String m_szId;
    private final String m_szName;
    private final boolean m_bSecure;

    public AsxrId(String szId, String szName, boolean bSecure)
    {
        m_szId = szId;
        m_szName = szName;
        m_bSecure = bSecure;
    }

    public String getId()
    {
        return m_szId;
    }

    public String getName()
    {
        return m_szName;
    }

    /**
     * @return true when the service answered over TLS
     */
    public boolean isSecure()
    {
        return m_bSecure;
    }
}
