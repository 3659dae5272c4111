package com.valtarex.genericPduPlugin.nmms.network;

import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This class fixes the openConnection method so that it points to the currently
 * defined openConnection method.
 */
public  class NmmAsmpConnection extends PluginAsmpConnection {
    public static final String TRACE_CONTEXT = "NmmAsmpConnection";

    public void openConnection(Unit unit) 
        throws UnknownHostException, IOException, Exception {
        // Resolves the unit to its entity map and hands it to the inherited openConnection, so the
        // address and protocol details come from that map.
        openConnection(unit.getEntityMap());
    }
}
