/*
 * Supplies two control operations that the base class reaches by reflection: "Reboot" resolves to
 * rebootOperation and "RebootAndWait" to rebootAndWaitOperation. Each one builds a RebootHelper
 * with the reboot OID parsed during init and delegates to it, replacing any failure with a generic
 * NmmOperationException.
 */
package com.valtarex.genericPduPlugin.nmms.control;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

public class BasicControlSupport extends AbstractControlSupport {
    private final String REBOOT = "reboot"; 
    private final String MIBII_UPTIME = "mib-2.system.sysUpTime";
    private boolean m_rebootTimedOut = false;
    /**
     * Milliseconds, read once at class load; default 5*60*1000 = 300000, and a non-numeric
     * property value fails class initialization.
     */
    private static final long WAIT_FOR_REBOOT_TIMEOUT =
        Long.parseLong(System.getProperty("WAIT_FOR_REBOOT_TIMEOUT", Long.toString(5*60*1000)));
    // delay between polls which didn't fail in milliseconds
    private static final long DELAY_BETWEEN_REBOOT_POLLS = 30 * 1000;

	/**
	 * Sends the reboot without waiting; oData is ignored, and the original exception survives only
	 * in the trace log.
	 */
	public void rebootOperation(Unit unit, Object oData) throws NmmOperationException {
        Trace.logInfo("BasicControlSupport:rebootOperation",
                "Performing reboot on " + unit.getName());
        try {
            RebootHelper rh = new RebootHelper(this.m_szRebootOid);
            rh.rebootAppliance(unit, false);
        } catch(Exception e) {
            Trace.logError("BasicControlSupport:rebootOperation",
                    "got Exception:" + e);
            throw new NmmOperationException("Received error during reboot");
        }
	}

	/**
	 * Blocks until the helper detects the restart or its timeout ends the wait; oData is ignored.
	 */
	public void rebootAndWaitOperation(Unit unit, Object oData) throws NmmOperationException {
        Trace.logInfo("BasicControlSupport:rebootAndWaitOperation",
                "Performing reboot on " + unit.getName());
        try {
            RebootHelper rh = new RebootHelper(this.m_szRebootOid);
            rh.rebootApplianceAndWait(unit, false);
        } catch(Exception e) {
            Trace.logError("BasicControlSupport:rebootAndWaitOperation",
                    "got Exception:" + e);
	        throw new NmmOperationException("Received error during rebootAndWait");
        }
	}

}
