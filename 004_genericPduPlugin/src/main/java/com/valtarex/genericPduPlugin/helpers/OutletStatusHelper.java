/*
 * Reads the outlet status table of a unit over SNMP and turns each row into an OutletLoad, keyed
 * by outlet number as a string.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OutletStatusHelper
{

    public static HashMap<String, OutletLoad> getOutletStatus(Unit unit) throws NmmOperationException
    {
        HashMap<String, OutletLoad> outletInfoList = new HashMap<String, OutletLoad>();
        // The order of these columns sets the positions read from each row below, from index 0 to
        // load 5.
        ArrayList vars = new ArrayList();
        vars.add("outletStatusIndex[]");
        vars.add("outletStatusName[]");
        vars.add("outletStatusState[]");
        vars.add("outletStatusPhase[]");
        vars.add("outletStatusBank[]");
        vars.add("outletStatusLoad[]");

        try
        {
            Map outlets = PluginSnmpHelper.getMibTableData(unit.getEntityMap(), vars);
            for (Iterator<ArrayList> dataIter = outlets.values().iterator(); dataIter.hasNext();)
            {
                ArrayList dl = dataIter.next();
                // The raw load is an integer in tenths, so 123 becomes 12.3.
                Double load = new Double(((Long) dl.get(5)).longValue());
                load /= 10;
                OutletLoad oi = new OutletLoad(((Long)dl.get(0)).intValue(), dl.get(1).toString(), 
                        dl.get(2).toString(), dl.get(3).toString(), dl.get(4).toString(), load);
                // Keyed by the decimal outlet number; a repeated number replaces the earlier
                // entry.
                outletInfoList.put(new StringBuilder().append(oi.getOutletNumber()).toString(), oi);
            }
            return outletInfoList;
        }
        catch (Exception ex)
        {
            Trace.logError("getStatusInformation:getOutletStatus", "Error reading outlet status...", ex);
            // Any failure, including a bad cast on a row value, is logged and rethrown as
            // NmmOperationException.
            throw new NmmOperationException(ex.getMessage(), ex);
        }

    }

}
