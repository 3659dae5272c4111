/*
 * Replacement for the maker's com.valtarex.protocols.snmp.SnmpMibAccess (not served by any
 * registry): MIB access by name over plain SNMP to one peer.
 */
package com.valtarex.protocols.snmp;

public class SnmpMibAccess extends AbstractMibAccess
{
    private final SnmpPeer m_peer;

    public SnmpMibAccess(SnmpPeer peer)
    {
        m_peer = peer;
    }


    protected SnmpResponse request(int nType, VarBindList vbl)
    {
        return m_peer.send(nType, vbl);
    }
}
