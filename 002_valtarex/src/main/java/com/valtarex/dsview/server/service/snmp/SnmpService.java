package com.valtarex.dsview.server.service.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.ThreadSnmpService;

import java.net.SocketException;

public class SnmpService
{
    private static final String TRACE_CONTEXT = "SnmpService";

    // Disable instantiation
    private SnmpService()
    {
        // Nothing to do
    }

    /**
     * Class which is the Service to startup the Snmp Service
     */
    public static class Startup implements Runnable
    {
        public void run()
        {
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Starting the SNMP Service");
                ThreadSnmpService.startup();
            } catch (SocketException ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to start the SNMP Service", ex);
            }
        }
    }

    /**
     * Class which is the Service to stop the Snmp Service
     */
    public static class Shutdown implements Runnable
    {
        public void run()
        {
            Trace.logInfo(TRACE_CONTEXT, "Shutting down the SNMP Service");
            ThreadSnmpService.shutdown();
        }
    }
}
