package com.valtarex.dsview.server.nmms.power;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerConstants;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusService;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The PowerFeature abstract class provides a framework for implementing a power interface.<br>
 * The framework is specifically tailored towards CCM power interface in particular the cascade<br>
 * capable devices. This abstract class implements all the common operations among the CCM<br>
 * devices. What varies is how to determine the power unit index and the port power status,<br>
 * which are different for each CCM type.
 *<br><br>
 */
public abstract class AbsPowerFeature implements PowerFeatureInterface
{
	// socket status base oid
	protected String m_szControlStatusOid = null;
	
	/* 
	 *	init()		init
	 *
	 */	
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		// Only spcSocketTable is accepted; its controlStatusOid attribute becomes the base for
		// socket status reads, and any other element fails init.
		NodeList lstNodes = interfaceElement.getChildNodes();	
		for (int n=0; n<lstNodes.getLength(); n++)
		{
			Node node = lstNodes.item(n);
			if (node instanceof Element) {
				Element element = (Element) node;
				String szTagName = element.getTagName();

				if (szTagName.equals("spcSocketTable")) 
					m_szControlStatusOid = element.getAttribute("controlStatusOid");
				else {
					// unknown tag
					Trace.logError("AbsPowerFeature:init","Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("Unknown Tag in AbsPowerFeature: " + szTagName);
				}
			}
		}

	} // end of init()


	/**
	 * Gets the power state of the target via the connection path
	 *
	 * @param connectionPath ConnectionPath info needed to determine the Power state
	 * @return int - The power state (POWER_ON, POWER_OFF, POWER_REBOOT, POWER_PENDOFF, POWER_LOCKEDOFF, POWER_PENDON)
	 *
	 * @exception NmmOperationException Thrown if an error occurred while getting power state
	 */
	public int getPowerState(ConnectionPath connectionPath) throws NmmOperationException {
		int port = connectionPath.getUserPort();
		int socketOrCascadePort = connectionPath.getCascadePort();
		int connType = connectionPath.getTargetSideSegment().getType();
		int nState = 0;

		UnitConnection uc = connectionPath.getUserSideSegment();
		// The power unit index is computed by the subclass from the user-side segment before any
		// session is borrowed.
		int powerUnitIdx = getPowerUnitIndex(uc);

		ThreadAsmpSession session = null;
		Object key = null;
		try {
			Unit unit = connectionPath.getUserSideUnit();
			key = AsmpConnPoolKeyFactory.createKey(unit);
			// The session is borrowed per call from the shared pool keyed by the user-side unit
			// and must go back in the finally block.
			session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
			
			// a POWER connection (type 3) is read from the socket table,
			// other connection types from the port status
			if (connType == 3) {
				nState = getSocketPowerStatus(session, powerUnitIdx, socketOrCascadePort);
				// opportunistically report
				updateStatus(unit.getOid(), powerUnitIdx, socketOrCascadePort, nState);
			} else {
				nState = getPortPowerStatus(session, port, socketOrCascadePort,
						connType);
				// opportunistically report
				updateStatus(unit.getOid(), port, socketOrCascadePort, nState);
			}
		} catch (Exception e) {
			Trace.logError("AbsPowerFeature:getPowerState", "Failed To get Power State", e);
			// Any failure, including a pool or MIB error, is wrapped so callers see only
			// NmmOperationException.
			throw new NmmOperationException(e);
		} finally {
			try {
				// Runs even when borrowing failed, so key or session may be null here; a return
				// failure is only logged and never replaces the result.
				AsmpConnectionPool.getInstance().returnObject(key, session);
			} catch (Exception e) {
				Trace.logError("AbsPowerFeature:getPowerState","Failed To Return ASMP Connection", e);
			}
		}

		return nState;

	} // end of getPowerState()


	/**
	 * Gets the power state of the targets list connection paths
	 *
	 * @param lisConnPaths List info needed to determine the Power state of a 
	 * 			list of connection paths
	 * @return List - the list of ConnectionStatus objects
	 *
	 * @exception NmmOperationException Always thrown, this operation is not supported
	 */
	public List getPowerState(List lisConnPaths) throws NmmOperationException {
		// Batch queries are not supported here; callers must query each path on its own.
		throw new NmmOperationException(
				"getPowerState for a list of connection paths is not supported by this NMM",
				NmmErrorCode.NMM_INTERFACE_METHOD_NOT_SUPPORTED);
		
	} // end of getPowerState()
	
	
	/*
	 * update the external cache
	 */
	protected void updateStatus(long lOid, int nPortOrPowerUnitIdx, int nSocketOrCascadePort, int nStatus) 
	{
		int nPower = 1;

		// map the socket power state to the reported power status
		switch (nStatus) {
		case 1:
		case 4:
		case 12:
			nPower = 2;
			break;
		case 2:
		case 3:
		case 5:
		case 6:
		case 11:
			nPower = 3;
			break;
		} 

		// The hint carries a single connection status for this port and socket and is handed to
		// the unit status service as an unsolicited update.
		UnitStatus unitStatus=new UnitStatus(lOid,false,2);
		unitStatus.addConnectionStatus(new ConnectionStatus(nPortOrPowerUnitIdx,nSocketOrCascadePort,nPower,0,0));
		UnitStatusService.addHint(unitStatus);
		
	} // end of updateStatus()
	
	
	/*
	 * set power status, this is a common utility for power on/off/cycle
	 */
	protected void setPowerState(ConnectionPath connectionPath, String szMibVar, String szState) throws NmmOperationException
	{
		// 0. The connection type needs to be POWER (type 3) for this operation to be performed.
		if (connectionPath.getTargetSideSegment().getType() != 3) {
			Trace.logInfo("AbsPowerFeature:setPowerState","Connection type must be POWER!");
			throw new NmmOperationException("Attempt to control power on a non-POWER type connection!");
		}

		// 1. get power outlet info
		int nSocket = connectionPath.getCascadePort();
		// Socket 0 means the path names no outlet, so no set is sent.
		if (nSocket == 0) {
			Trace.logError("AbsPowerFeature:setPowerState","Socket not found");
			throw new NmmOperationException();
		} 

		UnitConnection uc = connectionPath.getUserSideSegment();
		int powerUnitIdx = getPowerUnitIndex(uc);

		ThreadAsmpSession session = null;
		Object key = null;
		try {
			key = AsmpConnPoolKeyFactory.createKey(connectionPath.getUserSideUnit());
			session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
			AsmpMibAccess mibAccess = new AsmpMibAccess(session);
			// The MIB variable is indexed by power unit and socket, e.g. unit 2 socket 5 gives
			// ccmSpcSocketTableControl[2][5].
			mibAccess.set(szMibVar + "[" + powerUnitIdx + "][" + nSocket + "]", szState);
		} catch (Exception e) {
			Trace.logError("AbsPowerFeature:setPowerState", "Failed To Set Power State", e);
			throw new NmmOperationException(e); 
		} finally {
			try {
				AsmpConnectionPool.getInstance().returnObject(key, session);
			} catch (Exception e) {
				Trace.logError("AbsPowerFeature:setPowerState", "Failed To Return ASMP Connection", e);
			}
		}
	} // end of setPowerState

	
	/*
	 * the unit-based power calls (UnitPowerControlSupport) switch the socket of the path; the set
	 * of the socket's control has carried the request out by the time they return
	 */
	public PowerResult powerOn(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		powerOn(connectionPath);
		return completed();
	}

	public PowerResult powerOff(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		powerOff(connectionPath);
		return completed();
	}

	public PowerResult powerCycle(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		powerCycle(connectionPath);
		return completed();
	}

	private PowerResult completed()
	{
		PowerResult powerResult = new PowerResult();
		powerResult.setRequestStatus(PowerConstants.REQUEST_STATE_COMPLETED);
		return powerResult;
	}

	
	/*
	 * get the power status at a specified power port from a power base device.
	 * In CCM the snmp control status oids are not uniform across CCMs. So the<br>
	 * oid is taken from the interface element during init.
	 */
	private int getSocketPowerStatus(ThreadAsmpSession session, int powerUnitIdx, int nSocket) throws com.valtarex.protocols.snmp.SnmpOperationException {
		int nState = 0; // Unknown
		// Without a controlStatusOid from init no device read is made and the state stays 0
		// (unknown).
		if (m_szControlStatusOid != null) {
			AsmpMibAccess mibAccess = new AsmpMibAccess(session);
			Object state = mibAccess.get(m_szControlStatusOid + "[" + powerUnitIdx + "][" + nSocket + "]");
			// Any string not listed, and a null result, leaves the state at 0.
			if ("on".equals(state))
				nState = 1;
			else if ("off".equals(state))
				nState = 2;
			else if ("pendOn".equals(state))
				nState = 5;
			else if ("pendOff".equals(state))
				nState = 4;
			else if ("reboot".equals(state))
				nState = 3;
			else if ("pendReboot".equals(state))
				nState = 6;
			else if ("lockedOn".equals(state))
				nState = 12;
			else if ("lockedOff".equals(state))
				nState = 11;
		}
		
		return nState;
		
	} // end of getSocketPowerStatus()


	/*
	 * Get the power status and interpret it based on the connection type and port<br>
	 * Each CCM device has a different way of figuring out the power status of a port.<br>
	 * Therefore the methods are left to be implemented by subclass.
	 */
	protected abstract int getPortPowerStatus(ThreadAsmpSession session, int nPort, int nCascadePort, int nConnType) throws com.valtarex.protocols.snmp.SnmpOperationException;


	/*
	 * Different CCM devices have different logic on how to compute 'powerUnitIdx'.
	 * The method is therefore left to be implemented by subclass.
	 */
	protected abstract int getPowerUnitIndex(UnitConnection uc);

	/*
	 *	powerLock()	This will be over ridden
	 *
	 */
	public void powerLock(ConnectionPath connectionPath) throws NmmOperationException
	{
		throw new NmmOperationException("Lock is not supported by this NMM");
	}


	/*
	 *	powerUnlock()	This will be over ridden
	 *
	 */
	public void powerUnlock(ConnectionPath connectionPath) throws NmmOperationException
	{
		throw new NmmOperationException("Unlock is not supported by this NMM");
	}


} // end of class AbsPowerFeature
