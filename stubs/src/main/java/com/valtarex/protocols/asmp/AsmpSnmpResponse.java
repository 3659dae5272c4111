/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpSnmpResponse (not served by any
 * registry): the response of an SNMP request sent through an ASMP session.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.SnmpResponse;

public class AsmpSnmpResponse extends SnmpResponse
{
    public AsmpSnmpResponse(SnmpResponse response)
    {
        super(response.getErrorStatus(), response.getErrorIndex(), response.getVarBindList());
    }
}
