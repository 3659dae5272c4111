/*
 * Sends one IPMI chassis control action to every unit connection that targets a given unit, and
 * records a localized status string for the unit at each stage. processProperty is fed from the
 * task's non-unit properties and sets the action code that processUnit later passes to
 * chassisControl; if it never sees the key, the action stays 0. processUnit checks, in order, that
 * the unit has an Nmm, that the user passes checkRights and that the Ipmi feature exists and
 * supports the unit. It returns false with a status at the first check that fails.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implements a subclass of UnitProcessingTaskDelegate to send IPMI chassis
 * control commands to the given units.
 */
public class IpmiControlTaskDelegate extends UnitProcessingTaskDelegate
{
	private int m_nControlAction = 0;
	
	private final String DELEGATE_CLASS = 
		"com.valtarex.dsview.server.task.IpmiControlTaskDelegate";
	
	protected boolean processUnit(Unit unit, User user)
	{
		Trace.logInfo("IpmiControlTaskDelegate:processUnits", "Entering");
		
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Nmm nmm = unit.getNmm();
		
		// make sure we have an Nmm instance!
		if(nmm == null)
		{
			Trace.logError("IpmiControlTaskDelegate:processUnits", "Nmm is null");
			updateUnitStatus(unit.getOid(), rb.getString("task.ipmi.control.not.supported"));
			return false;
		}
		
		if(!checkRights(unit, user, 6))
		{
			Trace.logError("IpmiControlTaskDelegate:processUnits", "user "+ user.getName() + 
				" not authorized.");
			updateUnitStatus(unit.getOid(), rb.getString("task.ipmi.control.not.authorized"));
			return false;
		}

		try
		{
			IpmiFeatureInterface ipmiFeature = 
				(IpmiFeatureInterface) nmm.getFeatureInterface("Ipmi");
			if(ipmiFeature == null || !ipmiFeature.isSupported(unit))
			{
				Trace.logError("IpmiControlTaskDelegate:processUnits", "IPMI feature is null");
				updateUnitStatus(unit.getOid(), rb.getString("task.ipmi.control.not.supported"));
				return false;
			}
			
			updateUnitStatus(unit.getOid(), rb.getString("task.ipmi.control.started"));
			
			// Loads the connections whose type is 5 and whose target-side unit is this unit; if
			// none match, the loop never runs and the unit is reported successful.
			List listConnections = UnitConnection.findAll(
					"m_nType = ? AND m_lTargetSideUnitId = ?",
					new Object[]{new Integer(5), new Long(unit.getOid())});
			boolean bSuccessful = true;
			Iterator iter = listConnections.iterator();
			while(iter.hasNext())
			{
				UnitConnection unitconn = (UnitConnection)iter.next();
				// A nonzero return from any connection marks the whole unit failed, but the loop
				// keeps going so every connection still receives the command; for example, returns
				// of 0, 2 and 0 give a failure.
				int nRet = ipmiFeature.chassisControl(unitconn, m_nControlAction);
				if(nRet != 0)
				{
					bSuccessful = false;
				}
			}
						
			if(bSuccessful == true)
			{
				updateUnitStatus(unit.getOid(), rb.getString("task.ipmi.control.successful"));
			}
			else
			{
				updateUnitStatus(unit.getOid(), rb.getString("task.ipmi.control.failed"));
			}
			return bSuccessful;
		}
		catch(NmmOperationException noe)
		{
			Trace.logError("IpmiControlTaskDelegate:processUnits", "NMM Operation Error", noe);

			// get the cause of the Nmm exception
			if(noe.getCause() instanceof RemoteException)
			{
				// if we got a RemoteException, see if it is from the IPMI helper
				try
				{
					int nError = IPMIHelper.lookupError((RemoteException)noe.getCause());
				
					// if we got here, this is a known IPMI error, so print it 
					updateUnitStatus(unit.getOid(), 
							rb.getString("task.impi.control.failed." + nError));
				}
				catch(MissingResourceException mre)
				{
					// don't know what the error is, so print a generic message
					updateUnitStatus(unit.getOid(), 
							rb.getString("task.ipmi.control.failed"));
				}
			}
			else
			{
				// don't know what the error is, so print a generic message
				updateUnitStatus(unit.getOid(), 
					rb.getString("task.ipmi.control.failed"));
			}
			
			return false;
		}
		catch (SQLException sqle)
		{
			updateUnitStatus(unit.getOid(), rb.getString("task.ipmi.control.failed"));
			Trace.logError("IpmiControlTaskDelegate:processUnits", "Database Error",sqle);
			return false;
		}
	}

	protected void processProperty(String szKey, String szValue)
	{
		Trace.logInfo("IpmiControlTaskDelegate:processProperty", 
			" key = " + szKey + " value = " + szValue);
		if(szKey.equals(IpmiControlTask.IPMI_CONTROL_CMD))
		{
			// A value that is not a decimal integer makes parseInt throw NumberFormatException out
			// of this method.
			m_nControlAction = Integer.parseInt(szValue);
		}
	}
}
