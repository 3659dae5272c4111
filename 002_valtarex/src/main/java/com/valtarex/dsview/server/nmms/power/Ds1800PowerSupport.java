/*
 * Reports a server port's power status by scanning whole server table columns over an ASMP
 * session. It sends no power commands: the three `ConnectionPath` methods do nothing, and the
 * three `Unit` variants return null. The power unit index is always 0.
 */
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
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements the power features for units of type DS1800.
 *
 */
public class Ds1800PowerSupport extends AbsPowerFeature
{
	@Override
	public void powerOn(ConnectionPath connectionPath) throws NmmOperationException
	{
		// ds1800 does not support power control
	}

	@Override
	public void powerOff(ConnectionPath connectionPath) throws NmmOperationException
	{
		// ds1800 does not support power control
	}

	@Override
	public void powerCycle(ConnectionPath connectionPath) throws NmmOperationException
	{
		// ds1800 does not support power control
	}



	// Power states: -1 none, 0 unknown, 1 on, 2 off
	@Override
	public int getPortPowerStatus(ThreadAsmpSession session, int nPort, int nCascadePort, int nConnType)
	throws SnmpOperationException
	{
		int nState,nAddr;
		int nCon = -1;
		AsmpMibAccess ama;
		MibMap mm = null;
		Set set;
		Map map;

		// Starts at -1 ("none"); only connection type 1 can change it.
		nState = -1;

		set = new HashSet();

		switch (nConnType)
		{
			case 1:
				// The "[]" names request whole columns. The input port column comes back as a map
				// whose keys are row suffixes, and each suffix is appended to a column name to
				// read that row.
				set.add("ds1800ServerTableInputPort[]");
				set.add("ds1800ServerTableSwitchChannel[]");
				set.add("ds1800ServerTablePowerStatus[]");
				ama = new AsmpMibAccess(session);
				mm = ama.get(set);

				// With no input port column the state is 0 (unknown) rather than -1.
				map = (Map)mm.get("ds1800ServerTableInputPort[]");
				if (map != null)
				{
					Iterator iter = map.keySet().iterator();
					while (iter.hasNext())
					{
						String szKey = (String)iter.next();
						nAddr = TypeConversion.asInt(mm.get("ds1800ServerTableInputPort" + szKey),-1);
						nCon = TypeConversion.asInt(mm.get("ds1800ServerTableSwitchChannel" + szKey),-1);
						// A row matches when its input port equals `nPort` and its switch channel
						// equals `nCascadePort`; for example, input port 3 on channel 0 matches
						// `nPort` 3 and `nCascadePort` 0. Unreadable values become -1. The loop
						// does not stop early, so the last matching row wins, and no match leaves
						// -1.
						if (nAddr == nPort && nCon == nCascadePort)
						{
							// A missing status becomes "unknown"; any text other than "on" or
							// "off" gives 0.
							String szState = TypeConversion.asString(mm.get("ds1800ServerTablePowerStatus" + szKey),"unknown");
							if (szState.equals("on"))
								nState = 1;
							else if (szState.equals("off"))
								nState = 2;
							else
								nState = 0;
						}
					}
				}
				else
					nState = 0;
				break;

			default:
				// Other connection types are only logged and report -1.
				Trace.logInfo("Ds1800PowerSupport:getPortPowerStatus", "Can not obtain power status for connection of type: " + nConnType);
				nState = -1;
				break;
		}

		return nState;
	}

        @Override
        protected int getPowerUnitIndex(UnitConnection uc)
        {
                return 0;
        }

	@Override
	public PowerResult powerOn(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		// Returns no result for any `Unit`-based power request.
		return null;
	}

	@Override
	public PowerResult powerOff(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		return null;
	}

	@Override
	public PowerResult powerCycle(Unit unit, ConnectionPath connectionPath) throws Exception
	{
		return null;
	}
}
