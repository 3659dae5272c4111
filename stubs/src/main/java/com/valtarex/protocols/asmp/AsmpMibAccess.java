/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpMibAccess (not served by any
 * registry): MIB access by name (see AbstractMibAccess) through an ASMP session, whose MIB
 * transport is SNMP.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

public class AsmpMibAccess extends AbstractMibAccess
{
    private final ThreadAsmpSession m_session;

    public AsmpMibAccess(ThreadAsmpSession session)
    {
        m_session = session;
    }

    public ThreadAsmpSession getSession()
    {
        return m_session;
    }

    protected SnmpResponse request(int nType, VarBindList vbl)
    {
        return m_session.send(nType, vbl);
    }
}
