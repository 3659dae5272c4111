/*
 * Reboots an appliance over SNMP by setting the configured OID to "restartCurrentAgent", and can
 * wait for the restart by polling MIB-II sysUpTime. rebootApplianceAndWait reads the uptime, calls
 * rebootAppliance, then polls every 30 s on a fresh connection. The wait ends when the uptime
 * falls below the first reading, when a poll succeeds after an earlier one failed, or when the
 * RebootMonitor thread sets the shared m_rebootTimedOut flag after WAIT_FOR_REBOOT_TIMEOUT.
 */
package com.valtarex.genericPduPlugin.nmms.control;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.SnmpOperationException;

public class RebootHelper {
	/**
	 * OID written to trigger the restart; the constructor stores it unchecked.
	 */
	protected String m_szRebootOid = null;
	
	private final String REBOOT = "restartCurrentAgent";
    private final String MIBII_UPTIME = "mib-2.system.sysUpTime";
    /**
     * Written by the RebootMonitor thread and read by the poll loop; cleared at the start and end
     * of each wait.
     */
    private boolean m_rebootTimedOut = false;
    /**
     * Milliseconds, read once at class load; default 300000 (five minutes).
     */
    private static final long WAIT_FOR_REBOOT_TIMEOUT =
        Long.parseLong(System.getProperty("WAIT_FOR_REBOOT_TIMEOUT", Long.toString(5*60*1000)));
    // delay between polls which didn't fail in milliseconds
    private static final long DELAY_BETWEEN_REBOOT_POLLS = 30 * 1000;
    
	public RebootHelper(String szRebootOid) {
		super();
		m_szRebootOid = szRebootOid;
	}
	
	/**
	 * Errors from opening the connection or from the set propagate to the caller; closing is
	 * always attempted, and a close failure is only logged.
	 */
	public void rebootAppliance(Unit unit, boolean isMigrating) throws Exception {
        Trace.logInfo("RebootHelper:rebootAppliance", "entering");
 
        /* Do the reboot operation */
        NmmSnmpConnection conn = new NmmSnmpConnection();
 
        try {
            // open a connection
            conn.openConnection(unit);
            conn.getMibAccess().set(m_szRebootOid, REBOOT);
            
        } finally {
            try{
                conn.closeConnection(); // return the connection if it's open
            } catch (Exception e) {
                Trace.logError("RebootHelper:rebootAppliance",
                    "Failed To Return ASMP Connection", e);
            }
        }

	}

	public void rebootApplianceAndWait(Unit unit, boolean isMigrating) throws Exception {
        Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "entering");
        NmmSnmpConnection conn = new NmmSnmpConnection();
        // Stays 0 when the first read fails, which is only logged; since uptime is never below 0,
        // completion then depends on a failed poll followed by a successful one, or on the
        // timeout.
        Long lApplianceUptimeBeforeReboot = new Long(0);
        
        // get the appliance uptime
        
        try {
        	conn.openConnection(unit);
            lApplianceUptimeBeforeReboot = getLongStatus(conn, MIBII_UPTIME);
            Trace.logInfo("BasicControlSupport:rebootApplianceAndWait",
                    "uptime before reboot = " + lApplianceUptimeBeforeReboot);
            conn.closeConnection(); // return the connection if it's open
        } catch (Exception e) {
             Trace.logError("BasicControlSupport:rebootApplianceAndWait",
                    "Failed To Return ASMP Connection", e);
        }
       
        // do the reboot
        this.rebootAppliance(unit, isMigrating);
        
        // wait for the agent to reboot
        boolean bRebootStarted = false;
        // bRebootStarted records that some poll failed, which is taken to mean the agent went
        // down; bRebootComplete ends the loop.
        boolean bRebootComplete = false;
        this.m_rebootTimedOut = false;
        
        // Started only after the reboot set succeeds, so the timeout counts from then; the flag is
        // checked only between polls, so the wait can run past the timeout by up to one poll
        // cycle.
        RebootMonitor timeOutThread = new RebootMonitor();
        timeOutThread.start();
            
        while(!bRebootComplete && !m_rebootTimedOut) {
        	
          //sleep
          try { 
          	// Interruption is swallowed and polling continues.
          	Thread.sleep(DELAY_BETWEEN_REBOOT_POLLS); 
          } catch (InterruptedException e) {} // ignore
          
          try {
           // try and get the appliance status
          	conn= new NmmSnmpConnection();
          	conn.openConnection(unit);
          	Long lApplianceUptimeAfterReboot = getLongStatus(conn, MIBII_UPTIME);
          	Trace.logInfo("BasicControlSupport:rebootApplianceAndWait",	"uptime = " + lApplianceUptimeAfterReboot);
           	
            // Example: before = 500000 ticks and the agent restarts, so a poll reads 1200, which
            // is smaller, and the loop ends. If a poll failed earlier, the next successful poll
            // ends the loop whatever value it reads.
            if (bRebootStarted || lApplianceUptimeAfterReboot < lApplianceUptimeBeforeReboot) {
            	Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "setting reboot to complete");
              	bRebootComplete = true;
            }
          } catch (Exception ex) {
            // Any failure counts, including a ClassCastException from getLongStatus.
            bRebootStarted = true;
            Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "got exception, bRebootStarted = " + bRebootStarted);
          } finally {
            try {
              conn.closeConnection(); // return the connection if it's open
            } catch (Exception e) {
              Trace.logError("BasicControlSupport:rebootApplianceAndWait",
                  "Failed To Return ASMP Connection", e);
            }
          }
        } // end while
        
        // Stops the monitor so it cannot set the flag after the loop; the interrupt wakes its
        // sleep, and it exits quietly.
        if (timeOutThread.isAlive()) { 
        	timeOutThread.interrupt();
        }
            
        if (m_rebootTimedOut) {
        	Trace.logError("BasicControlSupport:rebootApplianceAndWait", "THE REBOOT TIMED OUT");
        }

        // A timeout is only logged; the method returns normally either way.
        m_rebootTimedOut=false;
	}
	/**
	 * An inner class, so its run writes the enclosing helper's m_rebootTimedOut.
	 */
	class RebootMonitor extends Thread {
	    public void run() {
	      try { 
	    	  // wait for the configured timeout, then flag the reboot as timed out
	          sleep(RebootHelper.WAIT_FOR_REBOOT_TIMEOUT); 
	          m_rebootTimedOut = true;
	      } catch (InterruptedException e) {} // ignore
	    }
	 }
	 
	/**
	 * Casts the SNMP value to Long; any other type throws ClassCastException, which the poll loop
	 * treats as a failed poll.
	 */
	private Long getLongStatus(NmmSnmpConnection conn, String statusOid) throws SnmpOperationException {
	    Object returnObj = conn.getMibAccess().get(statusOid);
	    Trace.logInfo("BasicControlSupport:getLongStatus",
	        "returning = " + ((Long)returnObj));
	    return (Long)returnObj;
	}
}
