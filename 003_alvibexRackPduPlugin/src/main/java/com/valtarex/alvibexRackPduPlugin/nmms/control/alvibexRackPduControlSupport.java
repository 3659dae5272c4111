package com.valtarex.alvibexRackPduPlugin.nmms.control;

import com.valtarex.genericPduPlugin.nmms.control.AbstractControlSupport;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

/**
 * Delegates reboot work to alvibexRebootHelper, passing the reboot OID it holds from
 * AbstractControlSupport; each call builds a new helper, so no reboot state carries over between
 * operations.
 */
public class alvibexRackPduControlSupport extends AbstractControlSupport
{
	//////////////////////////////////////////////////////////////////////////////////
	//	CONSTANTS
	//////////////////////////////////////////////////////////////////////////////////
	private final String			REBOOT = "reboot";
	/**
	 * This field, m_rebootTimedOut and the timeout constants below are not read in this class; the
	 * helper keeps its own copies and those are the ones that take effect.
	 */
	private final String			MIBII_UPTIME = "mib-2.system.sysUpTime"; 
	
	private boolean				m_rebootTimedOut = false;
	
	//////////////////////////////////////////////////////////////////////////////////
	//	We will allow the timeout value to be set thru a "system property", if it
	//	is not set, the default value of 300000 (5 mins) will be used
	//////////////////////////////////////////////////////////////////////////////////
	private static final long	WAIT_FOR_REBOOT_TIMEOUT = 
		Long.parseLong (System.getProperty ("WAIT_FOR_REBOOT_TIMEOUT", Long.toString(300000)));
		
	//////////////////////////////////////////////////////////////////////////////////
	//	we only want to poll for the box's existence every 30 seconds 
	//////////////////////////////////////////////////////////////////////////////////
	private static final long DELAY_BETWEEN_REBOOT_POLLS = 30000;

	//////////////////////////////////////////////////////////////////////////////////
	//	Method:			rebootOperation
	//	Arguments:		unit - info for the device we are trying to contact
	//					oData - this value will be passed in if input is required by the
	//					device
	//	Return Values:	none
	/**
	 *	performs a reboot on the unit by setting the reboot OID
	 */
	//////////////////////////////////////////////////////////////////////////////////
	public void rebootOperation (Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo ( "alvibexRackPduControlSupport:rebootOperation", "Performing reboot on " + 
			unit.getName());
			
		try 
		{
			// Any failure from the helper, including SNMP errors, is logged and replaced by a
			// generic NmmOperationException, so the caller sees only that message and not the
			// cause.
			alvibexRebootHelper rh = new alvibexRebootHelper (m_szRebootOid);
			rh.rebootAppliance(unit);
		}
		catch (Exception e)
		{
			Trace.logError ("alvibexRackPduControlSupport:rebootOperation", "got Exception:" + e);
			//put in a generic error here that gets displayed to the user
			throw new NmmOperationException("Received error during reboot");
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	//	Method:			rebootAndWaitOperation
	//	Arguments:		unit - info for the device we are trying to contact
	//					oData - this value will be passed in if input is required by the
	//					device
	//	Return Values:	none
	/**
	 *	performs a reboot on the unit by setting the reboot OID
	 *  and waits for the box to come back up
	 */
	//////////////////////////////////////////////////////////////////////////////////
	public  void rebootAndWaitOperation (Unit unit, Object oData) throws NmmOperationException
	{
		Trace.logInfo ( "alvibexRackPduControlSupport:rebootAndWaitOperation", "Performing reboot on " + 
			unit.getName());

		try
		{	
			// This call blocks the calling thread until the unit is seen to come back or
			// WAIT_FOR_REBOOT_TIMEOUT passes; a timeout is only logged and does not raise an
			// exception.
			alvibexRebootHelper rh = new alvibexRebootHelper (m_szRebootOid);
			rh.rebootApplianceAndWait (unit);		
		}
		catch (Exception e)
		{
			Trace.logError ("alvibexRackPduControlSupport:rebootAndWaitOperation", "got Exception:" + e);
			//put in a generic error here that gets displayed to the user
			throw new NmmOperationException("Received error during rebootAndWait");
		}
		

	}
	
	
	
	
}
