/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpSnmpHelper (not served by any
 * registry): single get and get-next requests through an ASMP session. Failures come back in the
 * response's error status (SnmpResponse.ERROR_NO_RESPONSE when the session is not established).
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import org.snmp4j.PDU;

public final class AsmpSnmpHelper
{
    private AsmpSnmpHelper()
    {
    }

    public static AsmpSnmpResponse get(VarBindList vbl, ThreadAsmpSession session)
    {
        return new AsmpSnmpResponse(session.send(PDU.GET, vbl));
    }

    public static AsmpSnmpResponse get(VarBind vb, ThreadAsmpSession session)
    {
        return new AsmpSnmpResponse(session.send(PDU.GET, single(vb)));
    }

    public static AsmpSnmpResponse getNext(VarBind vb, ThreadAsmpSession session)
    {
        return new AsmpSnmpResponse(session.send(PDU.GETNEXT, single(vb)));
    }

    private static VarBindList single(VarBind vb)
    {
        VarBindList vbl = new VarBindList();
        vbl.addVarBind(vb);
        return vbl;
    }
}
