/*
 * Replacement for the maker's com.valtarex.protocols.adsap2.Adsap2AuthorizeReply (not served by any
 * registry): the answer to an Adsap2AuthorizeRequest. Payload after the status: preemption level
 * (int), role, appliance rights, target rights (UTF; empty for none), token (long; -1 for none).
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.protocols.socket.FramedChannel;

import java.io.IOException;

public class Adsap2AuthorizeReply
{
    private final int m_nStatus;
    private final int m_nPreemptionLevel;
    private final String m_szRole;
    private final String m_szApplianceRights;
    private final String m_szTargetRights;
    private final Long m_token;

    private Adsap2AuthorizeReply(int nStatus, int nPreemptionLevel, String szRole, String szApplianceRights,
            String szTargetRights, Long token)
    {
        m_nStatus = nStatus;
        m_nPreemptionLevel = nPreemptionLevel;
        m_szRole = szRole;
        m_szApplianceRights = szApplianceRights;
        m_szTargetRights = szTargetRights;
        m_token = token;
    }

    /**
     * A reply with only a status (e.g. a refusal).
     */
    public static Adsap2AuthorizeReply createAuthorizeReply(int nStatus)
    {
        return new Adsap2AuthorizeReply(nStatus, 0, null, null, null, null);
    }

    public static Adsap2AuthorizeReply createAuthorizeReply(int nStatus, int nPreemptionLevel, String szRole,
            String szApplianceRights, String szTargetRights, Long token)
    {
        return new Adsap2AuthorizeReply(nStatus, nPreemptionLevel, szRole, szApplianceRights, szTargetRights, token);
    }

    public int getStatus()
    {
        return m_nStatus;
    }

    byte[] getPayload() throws IOException
    {
        return FramedChannel.payload(Integer.valueOf(m_nPreemptionLevel), m_szRole == null ? "" : m_szRole,
                m_szApplianceRights == null ? "" : m_szApplianceRights, m_szTargetRights == null ? "" : m_szTargetRights,
                Long.valueOf(m_token == null ? -1L : m_token.longValue()));
    }
}
