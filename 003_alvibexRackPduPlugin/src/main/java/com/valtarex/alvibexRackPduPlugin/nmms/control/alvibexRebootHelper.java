package com.valtarex.alvibexRackPduPlugin.nmms.control;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.SnmpOperationException;

/**
 * Sends the reboot SNMP set and can optionally poll sysUpTime until the unit has restarted.
 */
public class alvibexRebootHelper {
	protected String		m_szRebootOid = null;
	
	private final String    MIBII_UPTIME = "mib-2.system.sysUpTime"; 

	private boolean			m_rebootTimedOut = false;
		
	/**
	 * Read once when the class loads; a property value that is not a number makes Long.parseLong
	 * fail and the class cannot load.
	 */
	private static final long	WAIT_FOR_REBOOT_TIMEOUT = 
		Long.parseLong (System.getProperty ("WAIT_FOR_REBOOT_TIMEOUT", Long.toString(300000)));

	private static final long DELAY_BETWEEN_REBOOT_POLLS = 30000;

	
	public alvibexRebootHelper(String szRebootOid) {
		m_szRebootOid = szRebootOid;
	}
	
	public void rebootAppliance (Unit unit) throws Exception 
	{
		Trace.logInfo ( "RebootHelper:rebootAppliance", "entering");
		
		NmmSnmpConnection conn = new NmmSnmpConnection();
		try
		{	
			conn.openConnection(unit);
			// Writing the integer 1 to the reboot OID triggers the reboot; the connection is
			// always closed afterwards, even if the set fails.
			conn.getMibAccess().set (m_szRebootOid, new Integer (1));
		}		
		finally
		{
			try
			{
				conn.closeConnection();
			}
			catch (Exception e)
			{
				Trace.logError ("RebootHelper:rebootAppliance", "Failed To Return ASMP Connection", e);
			}
		}
	}	
	
	public void rebootApplianceAndWait (Unit unit) throws Exception 
	{
		Trace.logInfo ( "BasicControlSupport:rebootApplianceAndWait", "entering");

		NmmSnmpConnection conn = new NmmSnmpConnection();
		// Stays 0 if the first uptime read fails, and then the uptime drop test below can never
		// pass, so completion depends on seeing a failed poll first.
		Long lApplianceUptimeBeforeReboot = new Long (0);
		try
		{	
			conn.openConnection(unit);
			lApplianceUptimeBeforeReboot = getLongStatus (conn, MIBII_UPTIME);  
			
			Trace.logInfo ( "BasicControlSupport:rebootApplianceAndWait", "uptime before reboot = " +
				lApplianceUptimeBeforeReboot);
		
			conn.closeConnection();
		}
		catch (Exception e)
		{
			Trace.logError ("BasicControlSupport:rebootApplianceAndWait", "Failed To Return ASMP Connection", e);
		}
				
		// Errors from the reboot set propagate out, so the wait loop never starts if the reboot
		// could not be sent.
		rebootAppliance (unit);
		
		boolean bRebootStarted = false;
		boolean bRebootComplete = false;
		m_rebootTimedOut = false;

		//start a thread to wait for the fail condition - we will monitor the WAIT_FOR_REBOOT_TIMEOUT value - if
		//WAIT_FOR_REBOOT_TIMEOUT milliseconds go by, we stop polling and log the timeout
		//	if the system property is not set, the default value is being used
		RebootMonitor timeOutThread = new RebootMonitor();
		timeOutThread.start();
	
		// Each pass sleeps 30 seconds first, so with the 300000 ms default there are about 10
		// polls, and the loop can run up to one poll past the timeout.
		while (!bRebootComplete && !m_rebootTimedOut)
		{
			try
			{
				//we want to sleep between polls
				try
				{
					Thread.sleep (DELAY_BETWEEN_REBOOT_POLLS);
				}
				catch (InterruptedException e)
				{
					//do nothing
				}
														
				//should be able to get the unit uptime
				conn = new NmmSnmpConnection();
				conn.openConnection(unit);
				Long lApplianceUptimeAfterReboot =  getLongStatus (conn, MIBII_UPTIME);  
				
				Trace.logInfo ( "BasicControlSupport:rebootApplianceAndWait", "uptime = " + 
					lApplianceUptimeAfterReboot);
				
				// A failed poll means the unit went down; the next successful poll after that
				// counts as back up.
				if (bRebootStarted)//the appliance has come back up
				{
					Trace.logInfo ( "BasicControlSupport:rebootApplianceAndWait", "setting reboot to complete");
					bRebootComplete = true;
				}
				else if (lApplianceUptimeAfterReboot < lApplianceUptimeBeforeReboot)
				{
					//the appliance was restarted and this is the first time we are getting 
					//info from the device already
					Trace.logInfo ( "BasicControlSupport:rebootApplianceAndWait", "setting reboot to complete");
					bRebootComplete = true;
				}
			}
			catch (Exception ex)
			{
				//if we got an exception, the appliance is not back up, so the reboot must
				//have started
				bRebootStarted = true;
				Trace.logInfo ( "BasicControlSupport:rebootApplianceAndWait", 
					"got exception, bRebootStarted = " + bRebootStarted);
			}
			finally
			{
				try
				{
					conn.closeConnection();
				}
				catch (Exception e)
				{
					Trace.logError ("BasicControlSupport:rebootApplianceAndWait", "Failed To Return ASMP Connection", e);
				}
			}
		}
		
		if (timeOutThread.isAlive())
		{
			timeOutThread.interrupt();
		}
		
		if (m_rebootTimedOut)
		{
			Trace.logError ( "BasicControlSupport:rebootApplianceAndWait", "THE REBOOT TIMED OUT");
		}
			
		// Reset so that a reused helper does not start its next wait already marked as timed out.
		m_rebootTimedOut = false;

	}
	
	class RebootMonitor extends Thread
	{
		public void run()
		{
			try
			{
				sleep (WAIT_FOR_REBOOT_TIMEOUT);
				// Written from this thread and read by the polling loop without synchronization or
				// volatile, so the loop may not see the change right away.
				m_rebootTimedOut = true;
			}
			catch (InterruptedException e)
			{
				//do nothing
			}
		}	
	}
	
	private Long getLongStatus(NmmSnmpConnection conn, String statusOid) 
			throws SnmpOperationException
	{
		Object returnObj = conn.getMibAccess().get (statusOid);
	
		Trace.logInfo ( "BasicControlSupport:getLongStatus", "returning = " + (Long) returnObj);
	
		// Throws ClassCastException if the agent returns a value that is not a Long; callers treat
		// that like any other failed poll.
		return (Long) returnObj;
	}

}
