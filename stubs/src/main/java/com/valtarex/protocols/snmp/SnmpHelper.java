/*
 * Replacement for the maker's com.valtarex.protocols.snmp.SnmpHelper (not served by any registry):
 * single SNMP get and get-next requests to a peer. Failures come back in the response's error
 * status, never as exceptions.
 */
package com.valtarex.protocols.snmp;

import org.snmp4j.PDU;

public final class SnmpHelper
{
    private SnmpHelper()
    {
    }

    public static SnmpResponse get(VarBindList vbl, SnmpPeer peer)
    {
        return peer.send(PDU.GET, vbl);
    }

    public static SnmpResponse get(VarBind vb, SnmpPeer peer)
    {
        return peer.send(PDU.GET, single(vb));
    }

    public static SnmpResponse getNext(VarBind vb, SnmpPeer peer)
    {
        return peer.send(PDU.GETNEXT, single(vb));
    }

    static VarBindList single(VarBind vb)
    {
        VarBindList vbl = new VarBindList();
        vbl.addVarBind(vb);
        return vbl;
    }
}
