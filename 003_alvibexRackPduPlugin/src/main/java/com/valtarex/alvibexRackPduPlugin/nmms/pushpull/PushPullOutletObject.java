/*
 * Reads and writes an outlet's user label over SNMP. pushName sets the label entry at this
 * object's m_index to getName(), and pullName reads that same entry back. Both use the
 * connection's MIB access, and each logs any SnmpOperationException before rethrowing it as
 * NmmOperationException. The constructors pass straight through to the generic base class, which
 * holds the name and index.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.pushpull;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.LinkedHashMap;

public class PushPullOutletObject extends com.valtarex.genericPduPlugin.pushpull.PushPullOutletObject
{
    public PushPullOutletObject(Unit cUnit, String name, String index)
    {
        super(cUnit, name, index);
    }
    
    public PushPullOutletObject(Unit cUnit, String index)
    {
        super(cUnit, index);
    }
    
    public void pushName(PluginSnmpConnection conn) throws NmmOperationException
    {
        // A single entry is set, keyed by the label object name with the outlet index in brackets.
        LinkedHashMap mibValueMap = new LinkedHashMap();
        mibValueMap.put("lgpPduRcpEntryUsrLabel[" + m_index + "]", getName());
        try 
        {
            conn.getMibAccess().set(mibValueMap);
        } catch (SnmpOperationException soe) 
        {
            Trace.logError("alvibexRpduPlugin", "PushPullOutletObject pushName called", soe);
            throw new NmmOperationException(soe);
        }
    }

    public String pullName(PluginSnmpConnection conn) throws NmmOperationException
    {
        HashSet mibValueSet = new HashSet();
        String key = "lgpPduRcpEntryUsrLabel[" + m_index + "]";
        mibValueSet.add(key);
        try
        {
            // The key passed to the lookup is the same string that was requested, so the result is
            // found under it.
            MibMap map = conn.getMibAccess().get(mibValueSet);
            // The value is cast as returned, so a value that is not a String throws
            // ClassCastException.
            return (String)map.get(key);
        } catch (SnmpOperationException soe) 
        {
            Trace.logError("alvibexRpduPlugin", "PushPullSpcSocketObject pullName called", soe);
            throw new NmmOperationException(soe);
        }
    }
}
