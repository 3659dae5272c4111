package com.valtarex.dsview.server.nmms.power;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.Set;

/**
 * CCM power control that writes socket states to ccmSpcSocketTableControl and reads port power
 * from the port status bit set.
 */
public class CcmPowerSupport extends AbsPowerFeature {
	private static final String SPC_SOCKET_TABLE_CONTROL	= "ccmSpcSocketTableControl";

	/**
	 * Power on the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering on the connection
	 */
	public void powerOn(ConnectionPath connectionPath) throws NmmOperationException {
		setPowerState(connectionPath, SPC_SOCKET_TABLE_CONTROL, "on");
	}


	/**
	 * Power off the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering off the connection
	 */
	public void powerOff(ConnectionPath connectionPath) throws NmmOperationException {
		setPowerState(connectionPath, SPC_SOCKET_TABLE_CONTROL, "off");
	}


	/**
	 * Power cycle the connection specified in the connection path
	 *
	 * @param connectionPath The connection info of the user
	 * @return void
	 *
	 * @exception NmmOperationException Thrown if an error occurred powering cycle the connection
	 */
	public void powerCycle(ConnectionPath connectionPath) throws NmmOperationException {
		setPowerState(connectionPath, SPC_SOCKET_TABLE_CONTROL, "reboot");
	}


	/*
	 * get the port power status. In CCM port status is polled using the<br>
	 * ccmPortStatusTableSignals OID and is a bit set; the powered on state<br>
	 * is tested with the mask 0x40000.
	 */	
	public int getPortPowerStatus(ThreadAsmpSession session, int nPort, int nCascadePort, int nConnType) throws com.valtarex.protocols.snmp.SnmpOperationException {
		// -1 marks a port with no power signal, distinct from 1 (on) and 2 (off).
		int nState = -1;
		Set set = new HashSet();		
		set.add("ccmPortStatusTableSignals[" + nPort + "]");
		set.add("ccmPortTablePowerSignal[" + nPort + "]");
		// Both variables are fetched in one request so status and signal come from the same read.
		MibMap mm = new AsmpMibAccess(session).get(set);

		// returns 'none' if the power signal doesn't exist
		if ("none".equals(mm.get("ccmPortTablePowerSignal[" + nPort + "]")))
			nState = -1;
		else {
			// a number
			int nStatus = ((Number)mm.get("ccmPortStatusTableSignals[" + nPort + "]")).intValue();
			// Bit 0x40000 set means powered on; e.g. status 0x40001 gives 1, 0x00001 gives 2.
			nState = ((nStatus & 0x40000) != 0) ? 1 : 2;
		}

		return nState;
	}

	
	/*
	 * for CCM the segment connection ID of a connection of type 4 or 11 holds either
	 * the port number of the device or the power unit index.
	 */
	protected int getPowerUnitIndex(UnitConnection uc) {
		if (uc != null) {
			String szConnectionId = uc.getConnectionId();
			int nConnType = uc.getType();
			// Only segment types 4 and 11 carry a numeric index; any other type, a null segment or
			// a non-numeric id yields 0.
			if ((nConnType == 4) ||
				(nConnType == 11)) {
				try {	
					int nEntityIdxOrPort = Integer.parseInt(szConnectionId);
					return nEntityIdxOrPort;
				} catch(NumberFormatException nfe) {
					// This could be a remote user - connection not mapped to Valtarex Unit.
					Trace.logInfo("CcmPowerSupport:getPowerUnitIndex", "Connection Id " + szConnectionId + " is not an integer.");
				}
			}
		}
		
		return 0;
	}


	/**
	 * These unit-based operations do nothing here and return null as the result.
	 */
	public PowerResult powerOn(Unit unit, ConnectionPath connectionPath) throws Exception {
		return null;
	}

	public PowerResult powerOff(Unit unit, ConnectionPath connectionPath) throws Exception {
		return null;
	}

	public PowerResult powerCycle(Unit unit, ConnectionPath connectionPath) throws Exception {
		return null;
	}


}
