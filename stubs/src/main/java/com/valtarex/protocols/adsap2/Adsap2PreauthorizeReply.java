/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2PreauthorizeReply (not served by
 * any registry): an appliance's answer to a session pre-authorization: the status and, when a
 * session exists already, its user, preemption level and state.
 */
package com.valtarex.protocols.adsap2;

public class Adsap2PreauthorizeReply extends Adsap2StatusReply
{
    private final String m_szUsername;
    private final int m_nPreemptionLevel;
    private final int m_nSessionState;

    public Adsap2PreauthorizeReply(int nStatus, String szUsername, int nPreemptionLevel, int nSessionState)
    {
        super(nStatus);
        m_szUsername = szUsername;
        m_nPreemptionLevel = nPreemptionLevel;
        m_nSessionState = nSessionState;
    }

    public String getUsername()
    {
        return m_szUsername;
    }

    public int getPreemptionLevel()
    {
        return m_nPreemptionLevel;
    }

    public int getSessionState()
    {
        return m_nSessionState;
    }

    public String toString()
    {
        return super.toString() + ", user " + m_szUsername + ", preemption " + m_nPreemptionLevel + ", state " + m_nSessionState;
    }
}
