/*
 * Replacement for the maker's com.valtarex.protocols.snmp.SnmpRequest (not served by any
 * registry): one request (get, get-next or set, as snmp4j's PDU types) with its var binds; the
 * transport that sends it stores the response in it.
 */
package com.valtarex.protocols.snmp;

import org.snmp4j.PDU;

public class SnmpRequest
{
    public static final int GET = PDU.GET;
    public static final int GETNEXT = PDU.GETNEXT;
    public static final int SET = PDU.SET;

    private final int m_nType;
    private final VarBindList m_vbl;
    private volatile SnmpResponse m_response;

    public SnmpRequest(int nType, VarBindList vbl)
    {
        m_nType = nType;
        m_vbl = vbl;
    }

    public int getType()
    {
        return m_nType;
    }

    public VarBindList getVarBindList()
    {
        return m_vbl;
    }

    public void setResponse(SnmpResponse response)
    {
        m_response = response;
    }

    /**
     * @return the response, or null while the request has not been sent
     */
    public SnmpResponse getResponse()
    {
        return m_response;
    }
}
