package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

/**
 * Checks that a unit can be reached over a secure (ASMP) session.
 */
public class AsmpConnHelper
{
    private static final String TRACE_CONTEXT = "AsmpConnHelper";

    private AsmpConnHelper()
    {
    }

    /**
     * Opens an ASMP session to the unit and returns it at once.
     *
     * @return true if the session could be opened, false otherwise
     */
    public static boolean checkASMPConnection(Unit unit)
    {
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try {
            conn.openConnection(unit.getEntityMap());
            return true;
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "No ASMP connection to " + unit.getEntityMap().get("AvctAddress"), ex);
            return false;
        } finally {
            try {
                conn.closeConnection();
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT, "Failed to return ASMP connection", ex);
            }
        }
    }
}
