package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

/**
 * This class is used to reboot appliances by an ASMP set.  It also takes care of 
 * waiting for the reboot to complete.
 */
public class RebootHelper
{
	//the OID used to initiate the reboot
	protected String m_szRebootOid = null; 
	private boolean m_bLoginNeeded = false;
	private String m_szUsername = null;
	private String m_szPassword = null;
	private final String REBOOT = "reboot";
	private final int NREBOOT = 2;
	private final String MIBII_UPTIME = "mib-2.system.sysUpTime";
	private boolean m_rebootTimedOut = false;
	//set the reboot time out via the system property 'WAIT_FOR_REBOOT_TIMEOUT'.  The default value is 
	// 5 minutes.
	private static final long WAIT_FOR_REBOOT_TIMEOUT = Long.parseLong( System.getProperty("WAIT_FOR_REBOOT_TIMEOUT", Long.toString(300000) ), 10);
	//how long to wait between checking to see if a reboot has started or finished.
	private static final long DELAY_BETWEEN_REBOOT_POLLS = 30000;

	/**
	 * @param szRebootOid the string that reprents the reboot oid to set.Example 'av-mgmt.dsView.action.reboot';
	 */
	public RebootHelper(String szRebootOid)
	{
		m_szRebootOid = szRebootOid;
	}
	
	
	/**
	 * @param szRebootOid the string that reprents the reboot oid to set.Example 'av-mgmt.dsView.action.reboot';
	 */
	public RebootHelper(String szRebootOid, String szUsername, String szPassword)
	{
		m_szRebootOid = szRebootOid;
		m_szUsername = szUsername;
		m_szPassword = szPassword;
		m_bLoginNeeded = true;
	}
	
	
	/**
	 * @param unit the appliance to reboot
	 * @throws Exception
	 */
	public void rebootAppliance(Unit unit, boolean isMigrating)
	throws Exception
	{
		Trace.logInfo("RebootHelper:rebootAppliance", "entering");
		ThreadAsmpSession session = null;
		Object key = null;
		
		try
		{
			if( !m_bLoginNeeded )
				key = AsmpConnPoolKeyFactory.createKey(unit);
			else
				key = AsmpConnPoolKeyFactory.createKey(unit, m_szUsername, m_szPassword);
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
			//now setup mibaccess
			AsmpMibAccess ama = new AsmpMibAccess(session);         
			
			if (! isMigrating)
            {
				ama.set(m_szRebootOid, REBOOT);
            }
			else
            {
				// The migrating path sets the value 2 as an Integer, while the normal path sets
				// the string "reboot".
				ama.set(m_szRebootOid,new Integer(NREBOOT));
            }	        
		} 
		finally 
		{
			try {
				// This runs even when the borrow failed, in which case session is null.
				AsmpConnectionPool.getInstance().returnObject(key, session);
			} catch (Exception e) {
				Trace.logError("RebootHelper:rebootAppliance", "Failed To Return ASMP Connection", e);
			}
		}
	}
	
	/**
	 * @param unit the appliance to reboot
	 * @throws Exception
	 */
	public void rebootApplianceAndWait(Unit unit, boolean isMigrating)
	throws Exception
	{
		Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "entering");
		ThreadAsmpSession session = null;
		boolean bRebootStarted = false;
		boolean bRebootComplete = false;
		Object key = null;
		
		//check to see if a reboot has been requested yet.  This check is done by 
		// grabbing the appliance uptime.  Maybe there is a 'reboot required' flag?
		//save the uptime before the reboot
		if( !m_bLoginNeeded )
			key = AsmpConnPoolKeyFactory.createKey(unit);
		else
			key = AsmpConnPoolKeyFactory.createKey(unit, m_szUsername, m_szPassword);
		session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
		// The uptime must be read before the reboot is sent; it is the baseline that a smaller
		// reading is compared against.
		Long lApplianceUptimeBeforeReboot;
		try {
			lApplianceUptimeBeforeReboot = getLongStatus(session, MIBII_UPTIME);
		} finally {
			try {
				AsmpConnectionPool.getInstance().returnObject(key, session);
			} catch (Exception e) {
				Trace.logError("BasicControlSupport:rebootApplianceAndWait", "Failed To Return ASMP Connection", e);
			}
		}
		// This is cleared so the polling loop's finally never returns this already returned
		// session a second time.
		session = null;
		//now reboot the appliance
		Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "uptime before reboot = " + lApplianceUptimeBeforeReboot);
		// This borrows and returns its own session, so none is held across the set.
		rebootAppliance( unit, isMigrating );        
		
		m_rebootTimedOut = false;
		// The monitor only raises a flag, so a timeout is seen at the next loop check. That can be
		// up to one poll interval plus the time of a hung get after the 5 minute default.
		RebootMonitor timeOutThread = new RebootMonitor();
		timeOutThread.start();

		//now see if the appliance has started the reboot or is done yet
		while( !bRebootComplete && !m_rebootTimedOut )
		{
			try
			{
				// Each poll waits 30 seconds first, so the earliest possible completion is one
				// interval after the set.
				try { Thread.sleep( DELAY_BETWEEN_REBOOT_POLLS ); } catch(InterruptedException ie) {}
				//get a new session
				if( !m_bLoginNeeded )
					key = AsmpConnPoolKeyFactory.createKey(unit);
				else
					key = AsmpConnPoolKeyFactory.createKey(unit, m_szUsername, m_szPassword);
				session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
				Long lApplianceUptimeAfterReboot = getLongStatus(session,MIBII_UPTIME);
				Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "uptime = " + lApplianceUptimeAfterReboot);
				// The first sample taken after any failed poll counts as complete, because a
				// failure is read as the appliance going down. Otherwise completion needs a
				// sysUpTime lower than the one saved before the reboot.
				if( bRebootStarted || (lApplianceUptimeAfterReboot < lApplianceUptimeBeforeReboot) )
				{
					//appliance is rebooted!
					Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "setting reboot to complete");
					bRebootComplete = true;
				}
			}
			catch( Exception ex )
			{
				// A failed borrow or get is taken to mean the appliance has gone down, so the next
				// successful poll ends the wait.
				bRebootStarted = true;
				Trace.logInfo("BasicControlSupport:rebootApplianceAndWait", "got exception, bRebootStarted = " + bRebootStarted );
			}
			finally
			{
				try {
					AsmpConnectionPool.getInstance().returnObject(key, session);
				} catch (Exception e) {
					Trace.logError("BasicControlSupport:rebootApplianceAndWait", "Failed To Return ASMP Connection", e);
				}
				session = null;
			}
		}
		if( timeOutThread.isAlive() )
			timeOutThread.interrupt();
		boolean bTimedOut = m_rebootTimedOut && !bRebootComplete;
		// The flag is reset so the next call on this instance starts clean. The monitor writes it
		// from another thread.
		m_rebootTimedOut = false;
		if( bTimedOut )
		{
    		Trace.logError("BasicControlSupport:rebootApplianceAndWait", "THE REBOOT TIMED OUT");
    		throw new ExceptionRequestFailed("The appliance did not answer again after its reboot");
		}
	}
	
	class RebootMonitor extends Thread
	{
		@Override
        public void run() 
		{
			try
			{
				sleep( WAIT_FOR_REBOOT_TIMEOUT );
	  			m_rebootTimedOut = true;
			}
			catch( InterruptedException ie )
			{
			}
		}
	}
	
	/**
	 * This throws ClassCastException if the agent returns anything other than a Long for the OID.
	 */
	private Long getLongStatus(ThreadAsmpSession asmpSession, String statusOid)
    throws SnmpOperationException
    {
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
		Object returnObj = ama.get(statusOid);
		Trace.logInfo("BasicControlSupport:getLongStatus", "returning = " + (Long)returnObj );
		return (Long)returnObj;
    }
	
}
