package com.valtarex.genericPduPlugin.nmms.network;

import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.model.Unit;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This class fixes the openConnection method so that it points to the currently defined
 * openConnection method
 *
 */
public class NmmSnmpConnection extends PluginSnmpConnection
{
    public static final String TRACE_CONTEXT = "NmmSnmpConnection";


    /**
     * Opens a connection with the units address and protocol information
     */
    @Override
    public void openConnection(Unit unit) throws
                                         UnknownHostException,
                                         IOException,
                                         Exception 
    {
        // Delegates to the inherited map-based openConnection; the unit only supplies its entity
        // map.
        openConnection(unit.getEntityMap());
    }
}
