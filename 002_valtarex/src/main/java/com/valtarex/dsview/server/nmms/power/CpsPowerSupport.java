/*
 * Reports and controls outlet power for one unit type. The on, off and reboot commands pass the
 * `cpsSpcSocketTableControl` variable name and a command string to the inherited `setPowerState`.
 * Port status is read over an ASMP session with two MIB variables per port. Only serial
 * connections yield a nonzero power unit index.
 */
package com.valtarex.dsview.server.nmms.power;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.Set;

/**
 * Implements the power features for units of type CPS.
 *
 */
public class CpsPowerSupport extends AbsPowerFeature
{
	@Override
	public void powerOn(ConnectionPath connectionPath) throws NmmOperationException
	{
		setPowerState(connectionPath,"cpsSpcSocketTableControl", "on");
	}

	@Override
	public void powerOff(ConnectionPath connectionPath) throws NmmOperationException
	{
		setPowerState(connectionPath,"cpsSpcSocketTableControl", "off");
	}

	@Override
	public void powerCycle(ConnectionPath connectionPath) throws NmmOperationException
	{
		setPowerState(connectionPath,"cpsSpcSocketTableControl" , "reboot");
	}

	// Power states: -1 none, 1 on, 2 off
	@Override
	public int getPortPowerStatus(ThreadAsmpSession session, int nPort, int nCascadePort, int nConnType)
	throws SnmpOperationException
	{		
		// Returns -1 when the port's power signal reads "none", otherwise 1 or 2 from one bit of
		// the port status signals; both variables are fetched in a single `get` so they come from
		// one request.
		int nState = -1;
        Set set = new HashSet();
        // Variable names are indexed by port, for example port 5 reads
        // "cpsPortStatusTableSignals[5]" and "cpsPortTablePowerSignal[5]".
        set.add("cpsPortStatusTableSignals[" + nPort + "]");
        set.add("cpsPortTablePowerSignal[" + nPort + "]");
        
        MibMap mm = new AsmpMibAccess(session).get(set);
		
		if("none".equals(mm.get("cpsPortTablePowerSignal[" + nPort + "]")))
			nState = -1;
		else
		{			
			int nStatus = ((Number)mm.get("cpsPortStatusTableSignals[" + nPort + "]")).intValue();
		
			// Only bit 0x40000 decides the state: a status of 0x40010 gives 1, while 0x10 gives 2.
			nState = ((nStatus & 0x40000) != 0) ? 1 : 2;
		}
	
		return nState;

	}

	@Override
	protected int getPowerUnitIndex(UnitConnection uc)
	{
		String szConnectionId;
		int nConnType;

		if (uc != null)
		{
			szConnectionId = uc.getConnectionId();
			nConnType = uc.getType();

			// serial connection
			if (nConnType == 4)
			{
				try
				{
					// Only type 4 (serial) ids are parsed, so "12" gives index 12; a null
					// connection, any other type, or a non-numeric id all give 0.
					int nPort = Integer.parseInt(szConnectionId);
					return nPort;
				}
				catch (NumberFormatException nfe)
				{
					Trace.logInfo("CpsPowerSupport:getPowerUnitIndex", "Connection Id " + szConnectionId + " is not an integer.");
					return 0;
				}
			}
		}
		return 0;
	}
}
