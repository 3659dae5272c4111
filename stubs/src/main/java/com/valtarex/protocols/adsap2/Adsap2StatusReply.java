/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2StatusReply (not served by any
 * registry): an appliance's answer that carries only a status (0 for success).
 */
package com.valtarex.protocols.adsap2;

public class Adsap2StatusReply
{
    private final int m_nStatus;

    public Adsap2StatusReply(int nStatus)
    {
        m_nStatus = nStatus;
    }

    public int getStatus()
    {
        return m_nStatus;
    }

    public String toString()
    {
        return "status " + m_nStatus;
    }
}
