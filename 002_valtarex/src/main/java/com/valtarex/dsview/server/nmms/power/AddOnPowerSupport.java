package com.valtarex.dsview.server.nmms.power;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerFeatureInterface;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class represents the power control sub-circuitry in a target device <BR>
 * Because the power functions go through an NMM, the calls of the methods in this class will typically be
 * via an NMM request.
 * 
 */
public class AddOnPowerSupport implements PowerFeatureInterface, DSViewConstantsInterface
{
	private static final String TRACE_CONTEXT = "AddOnPowerSupport";
	private Nmm m_nmm;

	private AddOnPowerSupport()
	{
	}

	private AddOnPowerSupport(Nmm nmm)
	{
		m_nmm = nmm;
	}

	public static PowerFeatureInterface createFeature(Nmm nmm)
	{
		return new AddOnPowerSupport(nmm);
	}


	/*
	 *	init()		init
	 *
	 */
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT, "init()");
		
	} // end of init()




	/**
	 * Power on the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering on the connection
	 */
	public void powerOn(ConnectionPath connectionPath) throws NmmOperationException
	{
		performPowerOperation("avctPowerOn", connectionPath);
	}


	/**
	 * Power off the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering off the connection
	 */
	public void powerOff(ConnectionPath connectionPath) throws NmmOperationException
	{
		performPowerOperation("avctPowerOff", connectionPath);
	}


	/**
	 * Power cycle the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering cycle the connection
	 */
	public void powerCycle(ConnectionPath connectionPath) throws NmmOperationException
	{
		performPowerOperation("avctPowerCycle", connectionPath);
	}


	/**
	 * Power lock the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering lock the connection
	 */
	public void powerLock(ConnectionPath connectionPath) throws NmmOperationException
	{
		performPowerOperation("avctPowerLock", connectionPath);
	}


	/**
	 * Power unlock the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering unlock the connection
	 */
	public void powerUnlock(ConnectionPath connectionPath) throws NmmOperationException
	{
		performPowerOperation("avctPowerUnlock", connectionPath);
	}


	/**
	 * Gets the power state of the target via the connection path
	 *
	 * @param connectionPath ConnectionPath info needed to determine the Power state
	 * @return int - The power state (POWER_ON, POWER_OFF, POWER_REBOOT, POWER_PENDOFF, POWER_LOCKEDOFF, POWER_PENDON)
	 *
	 * @exception NmmOperationException Thrown if an error occurred while getting power state
	 */
	public int getPowerState(ConnectionPath connectionPath) throws NmmOperationException
	{
		// Status is read through the NMM's Status feature instead of querying the device, so it
		// reflects whatever that feature reports.
		StatusFeatureInterface sfi = (StatusFeatureInterface)m_nmm.getFeatureInterface("Status");
		if (sfi == null) 
		{
			String szMsg = "Unable to get Status Feature Interface";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(szMsg);
		}

		try
		{
			Unit unit = connectionPath.getUserSideUnit();

			// A path without a user-side unit reports 0 instead of failing.
			if(unit == null)
				return 0;

			UnitStatus unitStatus = sfi.getStatusInformation(unit);
			// Returns 0 when no connection status matches both the appliance port and cascade
			// device port.
			int nPowerState = getPowerStateFromUnitStatusInfo(unitStatus, connectionPath);
			return nPowerState;
		}
		catch(SQLException sqle) 
		{
			String szMsg = "Unable to access DSView database to get unit information";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
			throw new NmmOperationException(szMsg, sqle);
		}
	}


	/**
	 * Gets the power state of the targets list connection paths
	 *
	 * @param listConnPaths List info needed to determine the Power state of a 
	 * 			list of connection paths
	 * @return List - the list of ConnectionStatus objects
	 *
	 * @exception NmmOperationException Thrown if an error occurred while getting power state
	 */
	public List getPowerState(List listConnPaths) throws NmmOperationException
	{
		List listConnStatus = new ArrayList();
		StatusFeatureInterface sfi = (StatusFeatureInterface)m_nmm.getFeatureInterface("Status");
		if (sfi == null) 
		{
			String szMsg = "Unable to get Status Feature Interface";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(szMsg);
		}

		try
		{
			// All paths are assumed to share the first path's user-side unit; an empty list throws
			// IndexOutOfBoundsException, which is not wrapped.
			ConnectionPath cpFirst = (ConnectionPath)listConnPaths.get(0);
			Unit unitUserSide = cpFirst.getUserSideUnit();
			
			// With no user-side unit an empty list is returned.
			if (unitUserSide != null) 
			{
				listConnStatus = sfi.getStatusInformation(unitUserSide, listConnPaths);
			}
			return listConnStatus;
		}
		catch(SQLException sqle) 
		{
			String szMsg = "Unable to access DSView database to get unit information";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
			throw new NmmOperationException(szMsg, sqle);
		}
	}
	
	
	/*
	 * get the power state from the UnitStatusInformation for a given connection path
	 */
	private int getPowerStateFromUnitStatusInfo(UnitStatus unitStatus, ConnectionPath cp)
	{
		int nAppliancePort = cp.getUserSidePort();
		int nCascadeDevicePort = cp.getCascadeDevicePort();
		
		List listConnStatus = unitStatus.getConnectionStatusList();
		Iterator iter = listConnStatus.iterator();
		while (iter.hasNext())
		{
			ConnectionStatus connectionStatus = (ConnectionStatus)iter.next();
			int nPort = connectionStatus.getPort();
			int nCascadePort = connectionStatus.getCascade();

			// A match needs both port and cascade equal; the first match wins.
			if ((nPort == nAppliancePort) && (nCascadePort == nCascadeDevicePort))
			{
				int nPowerStatus = connectionStatus.getPowerStatus();
				return nPowerStatus;
			}				
		}

		return 0;
	}


	/*
	 * performPowerOperation
	 */
	private void performPowerOperation(String szOp, ConnectionPath connectionPath) throws NmmOperationException
	{
		ControlFeatureInterface cfi =
				(ControlFeatureInterface)m_nmm.getFeatureInterface("Control");
		if (cfi == null) 
		{
			String szMsg = "Unable to get Control Feature Interface";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(szMsg);
		}

		try
		{
			Unit unit = connectionPath.getUserSideUnit();
			// The operation name, such as avctPowerOn, is passed unchanged to the Control feature,
			// which carries out the request.
			cfi.performOperation(unit, szOp, connectionPath);
		}
		catch(SQLException sqle) 
		{
			String szMsg = "Unable to get unit from database to perform operation";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
			throw new NmmOperationException(szMsg, sqle);
		}
	}


	/**
	 * Power on the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return PowerResult (ALLOPERATIONSSUCCESSFUL, ENDPOINTMAIN, ALLOPERATIONSFAIL, MAINNOCONNECTION, ENDPOINTNOCONNECTION)
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering on the connection
	 */
	public PowerResult powerOn(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		// The unit argument only supplies its oid here; the operation is sent to the path's
		// user-side unit, and the string built from it is ignored.
		return performPowerOperation(Long.toString(unit.getOid()),"avctPowerOn", connectionPath);
	}


	/**
	 * Power off the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return PowerResult (ALLOPERATIONSSUCCESSFUL, ENDPOINTMAIN, ALLOPERATIONSFAIL, MAINNOCONNECTION, ENDPOINTNOCONNECTION)
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering off the connection
	 */
	public PowerResult powerOff(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		return performPowerOperation(Long.toString(unit.getOid()),"avctPowerOff", connectionPath);
	}

	/**
	 * Power cycle the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return PowerResult (ALLOPERATIONSSUCCESSFUL, ENDPOINTMAIN, ALLOPERATIONSFAIL, MAINNOCONNECTION, ENDPOINTNOCONNECTION)
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering cycle the connection
	 */
	public PowerResult powerCycle(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		return performPowerOperation(Long.toString(unit.getOid()),"avctPowerCycle", connectionPath);
	}

	/*
	 * performPowerOperation - Returns PowerResult
	 */
	private PowerResult performPowerOperation(String unitOid, String szOp, ConnectionPath connectionPath) throws Exception
	{
		PowerResult powerRes = null;
		ControlFeatureInterface cfi =
				(ControlFeatureInterface)m_nmm.getFeatureInterface("Control");
		if (cfi == null) 
		{
			String szMsg = "Unable to get Control Feature Interface";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
			throw new NmmOperationException(szMsg);
		}
		
		try
		{
			Unit unit = connectionPath.getUserSideUnit();
			// The unit oid is taken from the path's user-side unit, so a null unit throws here and
			// is rethrown after logging.
			powerRes = cfi.performOperation(unit, Long.toString(unit.getOid()),szOp, connectionPath);
			return powerRes;
		}
		catch(Exception sqle) 
		{
			String szMsg = "Unable to get unit from database to perform operation";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
			throw sqle;
		}
	}


}
