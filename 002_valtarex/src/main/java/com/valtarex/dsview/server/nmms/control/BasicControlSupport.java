/*
 * Carries out control operations on a managed unit over ASMP. Each MIB write works the same way.
 * It borrows a ThreadAsmpSession from the shared AsmpConnectionPool under a key built from the
 * unit, wraps it in AsmpMibAccess, sets one object to a fixed string and returns the session in a
 * finally block, so every borrow is paired with a return. SnmpOperationException and IOException
 * become NmmCommunicationException, and anything else becomes NmmOperationException. Per-RIP
 * operations take a Map whose "RipIndex" string is appended to the object name in brackets, while
 * reboots go through RebootHelper and power-on through the unit's PowerControl feature.
 */
package com.valtarex.dsview.server.nmms.control;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.RebootHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Map;

/**
 * Every public operation takes the target Unit and an untyped oData argument, but only the
 * upgrade, USB speed and VM access operations read oData.
 */
public class BasicControlSupport extends AbstractControlSupport
{
	private final String REBOOT = "reboot";
	private final String MIBII_UPTIME = "mib-2.system.sysUpTime";
	@SuppressWarnings({ "unused"})
	private final String TERMINATE= "terminate";
	/**
	 * Value written to both the offline-RIP and the offline-SPC delete objects.
	 */
	private final String DELETE_OFFLINE = "delete";
	/**
	 * Value written to the indexed upgrade-control object.
	 */
	private final String UPGRADE_RIP = "upgrade";
	/**
	 * Written as the speed value, and setUsbSpeed also compares against this exact string to
	 * choose m_szUsbSpeedFullOid.
	 */
	private final String USB_SPEED_FULL = "usb11";
	private final String USB_SPEED_HI = "usb20";
	/**
	 * Written to the indexed VM access object, and equality with this string selects
	 * m_szVmAccessEnabled in setVmAccess.
	 */
	private final String VM_ACCESS_ENABLED = "enabled";
	private final String VM_ACCESS_DISABLED = "disabled";
	private boolean m_rebootTimedOut = false;
	
	// Time to wait for a unit to reboot, 5 minutes by default; can be overridden by a java system property
	private final static long WAIT_FOR_REBOOT_TIMEOUT = Long.parseLong(System.getProperty("WAIT_FOR_REBOOT_TIMEOUT", Long.toString(300000))); // default to 5 minutes

	// Delay in milliseconds between polls of a rebooted unit to determine if it is alive again
	private final static long DELAY_BETWEEN_REBOOT_POLLS = 30000; // default to 30 seconds
	
	/**
	 * Asks the unit to remove its offline RIPs by setting m_szDeleteOfflineRipsOid to "delete";
	 * oData is ignored.
	 */
	public void deleteOfflineRipsOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:disconnectSessionOperation","Performing deleteOfflineRipsOperation on " + unit.getName());

		// Declared outside the try so the finally block can hand them back to the pool; if
		// createKey or borrowObject fails they stay null and are still passed to returnObject.
		ThreadAsmpSession session = null;
		Object key = null;
		try
        {
			key = AsmpConnPoolKeyFactory.createKey(unit);
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
			Trace.logInfo("BasicControlSupport:deleteOfflineRipsOperation", "deleting offline rips");
			AsmpMibAccess ama = new AsmpMibAccess(session);
			ama.set(m_szDeleteOfflineRipsOid, DELETE_OFFLINE);
        }
		catch(SnmpOperationException soException)
		{
			Trace.logError("BasicControlSupport:deleteOfflineRipsOperation", "got SnmpOperationException:" + soException);
			// An exception thrown from a catch clause is not caught by the later catch clauses of
			// the same try, so this NmmCommunicationException reaches the caller instead of being
			// rewrapped by catch(Exception).
			throw new NmmCommunicationException(soException);
		}
		catch(IOException ioException)
        {
			Trace.logError("BasicControlSupport:deleteOfflineRipsOperation", "got IOException:" + ioException);
			throw new NmmCommunicationException(ioException);
        }
		catch(Exception e)
		{
			// Catches everything else, including a ClassCastException if the pool hands back
			// something other than a ThreadAsmpSession.
			Trace.logError("BasicControlSupport:deleteOfflineRipsOperation", "got Exception:" + e);
			throw new NmmOperationException(e);
		}
		finally
		{
			try
			{
				// Failures while returning the session are logged and swallowed here, so they
				// never replace an exception already leaving the try.
				AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch(Exception e) 
			{
				Trace.logError("BasicControlSupport:deleteOfflineRipsOperation","Failed To Return ASMP Connection",e);
			}
		}
	}
	
	/**
	 * Starts an upgrade on one RIP. oData must be a Map whose "RipIndex" entry is a String, and
	 * both checks run before a session is borrowed, so a rejected request never touches the pool.
	 */
	public void upgradeRipOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:upgradeRipsOperation", "Performing disconnect session on " + unit.getName());
		
		Map params = null;
		if(oData != null)
		{
			// A non-Map value fails this cast with a ClassCastException, which is thrown outside
			// the try and reaches the caller unwrapped.
			params = (Map)oData;
		}
		else
		{
			Trace.logError("BasicControlSupport:upgradeRipsOperation", "Missing Index");
			throw new NmmOperationException("Missing required parameters for upgrading a rip");
		}
		String szIndex = (String)params.get("RipIndex");
		if(szIndex == null)
		{
			Trace.logError("BasicControlSupport:upgradeRipsOperation", "Missing Rip Index");
			throw new NmmOperationException("Missing Rip Index for upgrading a RIP");
		}
		ThreadAsmpSession session = null;
		Object key = null;
		try
		{	
			key = AsmpConnPoolKeyFactory.createKey(unit);
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
			Trace.logInfo("BasicControlSupport:upgradeRipsOperation", "upgrading Rip");
			AsmpMibAccess ama = new AsmpMibAccess(session);
			// The index is appended in brackets: a RipIndex of "3" writes "upgrade" to
			// m_szUpgradeRipControlOid + "[3]".
			ama.set(m_szUpgradeRipControlOid + "[" +szIndex + "]", UPGRADE_RIP);
		}
		catch(SnmpOperationException soException)
		{
			Trace.logError("BasicControlSupport:upgradeRipsOperation", "got SnmpOperationException:" + soException);
			throw new NmmCommunicationException(soException);
		}
		catch(IOException ioException)
		{
			Trace.logError("BasicControlSupport:upgradeRipsOperation", "got IOException:" + ioException);
			throw new NmmCommunicationException(ioException);
		}		
		catch(Exception e)
		{
			Trace.logError("BasicControlSupport:upgradeRipsOperation", "got Exception:" + e);
			throw new NmmOperationException(e);
		}
		finally
		{
			try
			{
				AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch(Exception e) 
			{
				Trace.logError("BasicControlSupport:upgradeRipsOperation","Failed To Return ASMP Connection",e);
			}
		}		

	}
	
	/**
	 * Powers on a unit that the appliance's power devices feed, through the unit's PowerControl
	 * feature; a type file that declares it marks the units it switches (UnitHelper.isPowerSupportedByUnit).
	 */
	public void avctPowerOnOperation(Unit unit, Object oData) throws NmmOperationException
	{
		// A null feature and a false result from powerOn both end in the same
		// NmmOperationException, so the caller cannot tell them apart.
		PowerControlFeatureInterface power = (PowerControlFeatureInterface) unit.getNmm().getFeatureInterface("PowerControl");
		if (power == null || !power.powerOn(unit))
		{
			throw new NmmOperationException("Received error during power on");
		}
	}

	/**
	 * Starts a reboot through RebootHelper using m_szRebootOid and returns without waiting. Any
	 * failure is logged and replaced by an NmmOperationException that carries only a message, so
	 * the original exception appears only in the trace log.
	 */
	public void rebootOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:rebootOperation", "Performing reboot on " + unit.getName());

		try
		{
			RebootHelper rh = new RebootHelper(m_szRebootOid);
			rh.rebootAppliance(unit, false);
		}
		catch(Exception e)
		{
			Trace.logError("BasicControlSupport:rebootOperation", "got Exception:" + e);
			throw new NmmOperationException("Received error during reboot");
		}
	}

	/**
	 * Same as rebootOperation but calls rebootApplianceAndWait, so this call blocks for as long as
	 * RebootHelper waits for the unit.
	 */
	public void rebootAndWaitOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:rebootAndWaitOperation", "Performing reboot on " + unit.getName());
		
		try
		{
			RebootHelper rh = new RebootHelper(m_szRebootOid);
			rh.rebootApplianceAndWait(unit, false);
		}
		catch(Exception e)
		{
			Trace.logError("BasicControlSupport:rebootAndWaitOperation", "got Exception:" + e);
			throw new NmmOperationException("Received error during rebootAndWait");
		}
	}

	/**
	 * Same borrow, set and return sequence as deleteOfflineRipsOperation, writing "delete" to
	 * m_szDeleteOfflineSpcDevicesOid instead.
	 */
	public void deleteOfflineSpcDevicesOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:disconnectSessionOperation","Performing DeleteOfflineSpcDevicesOperation on " + unit.getName());

		ThreadAsmpSession session = null;
		Object key = null;
		try
        {
			key = AsmpConnPoolKeyFactory.createKey(unit);
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
			Trace.logInfo("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "deleting offline SPCs");
			AsmpMibAccess ama = new AsmpMibAccess(session);
			ama.set(m_szDeleteOfflineSpcDevicesOid, DELETE_OFFLINE);
        }
		catch(SnmpOperationException soException)
		{
			Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "got SnmpOperationException:" + soException);
			throw new NmmCommunicationException(soException);
		}
		catch(IOException ioException)
        {
			Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "got IOException:" + ioException);
			throw new NmmCommunicationException(ioException);
        }
		catch(Exception e)
		{
			Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "got Exception:" + e);
			throw new NmmOperationException(e);
		}
		finally
		{
			try
			{
				AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch(Exception e) 
			{
				Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation","Failed To Return ASMP Connection",e);
			}
		}
	}
	
	/**
	 * Both USB operations only log and pass their fixed speed string to setUsbSpeed, which does
	 * the index check and the write.
	 */
	public void setUsbSpeedToFullOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:setUsbSpeedToFullOperation", "Performing setUsbSpeedToFullOperation on " + unit.getName());
		setUsbSpeed(unit, oData, USB_SPEED_FULL);
	}
	
	public void setUsbSpeedToHiOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:setUsbSpeedToHiOperation", "Performing setUsbSpeedToHiOperation on " + unit.getName());
		setUsbSpeed(unit, oData, USB_SPEED_HI);
	}
	
	/**
	 * Validates oData the same way as upgradeRipOperation, then writes szUsbSpeed for the RipIndex
	 * to the speed object chosen from that same value.
	 */
	private void setUsbSpeed(Unit unit, Object oData, String szUsbSpeed) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:setUsbSpeed", "Enter method.");
		Map params = null;
		if(oData != null)
		{
			params = (Map)oData;
		}
		else
		{
			Trace.logError("BasicControlSupport:setUsbSpeed", "Missing Index");
			throw new NmmOperationException("Missing required parameters for upgrading a rip");
		}
		String szIndex = (String)params.get("RipIndex");
		if(szIndex == null)
		{
			Trace.logError("BasicControlSupport:setUsbSpeed", "Missing Rip Index");
			throw new NmmOperationException("Missing Rip Index for setting USB Speed on RIP");
		}
		ThreadAsmpSession session = null;
		Object key = null;
		try
		{	
			key = AsmpConnPoolKeyFactory.createKey(unit);
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
			Trace.logInfo("BasicControlSupport:setUsbSpeed", "setting USB Speed to "+ szUsbSpeed);
			AsmpMibAccess ama = new AsmpMibAccess(session);
			String szUsbSpeedOid;
			// The value picks the object: "usb11" goes to m_szUsbSpeedFullOid, and any other
			// string goes to m_szUsbSpeedHiOid. With RipIndex "2" and "usb20", the write is
			// "usb20" to m_szUsbSpeedHiOid + "[2]".
			if(szUsbSpeed.equals(USB_SPEED_FULL))
			{
				szUsbSpeedOid = m_szUsbSpeedFullOid;
			}
			else
			{
				szUsbSpeedOid = m_szUsbSpeedHiOid;
			}
			ama.set(szUsbSpeedOid + "[" +szIndex + "]", szUsbSpeed);
		}
		catch(SnmpOperationException soException)
		{
			Trace.logError("BasicControlSupport:setUsbSpeed", "got SnmpOperationException:" + soException);
			throw new NmmCommunicationException(soException);
		}
		catch(IOException ioException)
		{
			Trace.logError("BasicControlSupport:setUsbSpeed", "got IOException:" + ioException);
			throw new NmmCommunicationException(ioException);
		}		
		catch(Exception e)
		{
			Trace.logError("BasicControlSupport:setUsbSpeed", "got Exception:" + e);
			throw new NmmOperationException(e);
		}
		finally
		{
			try
			{
				AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch(Exception e) 
			{
				Trace.logError("BasicControlSupport:setUsbSpeed","Failed To Return ASMP Connection",e);
			}
		}		

	}

	/**
	 * The VM access pair mirrors the USB pair, handing "enabled" or "disabled" to setVmAccess.
	 */
	public void setVmAccessEnabledOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:setVmAccessEnabled", "Performing setVmAccessEnabled" + unit.getName());
		setVmAccess(unit, oData, VM_ACCESS_ENABLED);
	}
	
	public void setVmAccessDisabledOperation(Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:setVmAccessDisabled", "Performing setVmAccessDisabled " + unit.getName());
		setVmAccess(unit, oData, VM_ACCESS_DISABLED);
	}
	
	/**
	 * Validates the RipIndex entry in oData, then writes szAccess to the enabled or disabled
	 * object for that index, using the same pooled session and exception mapping as the other MIB
	 * writes.
	 */
	private void setVmAccess(Unit unit, Object oData, String szAccess) throws NmmOperationException
	{
		Trace.logInfo("BasicControlSupport:setVmAccess", "Enter method.");
		Map params = null;
		if(oData != null)
		{
			params = (Map)oData;
		}
		else
		{
			Trace.logError("BasicControlSupport:setVmAccess", "Missing Index");
			throw new NmmOperationException("Missing required parameters setting VM access on a rip");
		}
		String szIndex = (String)params.get("RipIndex");
		if(szIndex == null)
		{
			Trace.logError("BasicControlSupport:setVmAccess", "Missing Rip Index");
			throw new NmmOperationException("Missing Rip Index for VM access on RIP");
		}
		ThreadAsmpSession session = null;
		Object key = null;
		try
		{	
			key = AsmpConnPoolKeyFactory.createKey(unit);
			session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
			Trace.logInfo("BasicControlSupport:setVmAccess", "setting USB Speed to "+ szAccess);
			AsmpMibAccess ama = new AsmpMibAccess(session);
			String szAccessOid;
			// Only "enabled" selects m_szVmAccessEnabled; every other value, including "disabled",
			// selects m_szVmAccessDisabled.
			if(szAccess.equals(VM_ACCESS_ENABLED))
			{
				szAccessOid = m_szVmAccessEnabled;
			}
			else
			{
				szAccessOid = m_szVmAccessDisabled;
			}
			ama.set(szAccessOid + "[" +szIndex + "]", szAccess);
		}
		catch(SnmpOperationException soException)
		{
			Trace.logError("BasicControlSupport:setVmAccess", "got SnmpOperationException:" + soException);
			throw new NmmCommunicationException(soException);
		}
		catch(IOException ioException)
		{
			Trace.logError("BasicControlSupport:setVmAccess", "got IOException:" + ioException);
			throw new NmmCommunicationException(ioException);
		}		
		catch(Exception e)
		{
			Trace.logError("BasicControlSupport:setVmAccess", "got Exception:" + e);
			throw new NmmOperationException(e);
		}
		finally
		{
			try
			{
				AsmpConnectionPool.getInstance().returnObject(key, session);
			}
			catch(Exception e) 
			{
				Trace.logError("BasicControlSupport:setVmAccess","Failed To Return ASMP Connection",e);
			}
		}		


	}
	
	/**
	 * Returns null for any unit, OID, operation id and data.
	 */
	@Override
	public PowerResult performOperation(Unit unit, String unitOid,
			String szOperationId, Object oData) throws Exception {
		return null;
	}
}
