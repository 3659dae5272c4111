/*
 * Controls DSR outlets and reports their power status. On, off and reboot send command strings
 * through `dsrSpcSocketTableControl`, and lock and unlock use `dsrSpcSocketTableLockControl`, both
 * via the inherited `setPowerState`. Status comes from scanning the server table's input port,
 * switch channel and power status columns over an ASMP session. `updateStatus` moves port numbers
 * below 100 up by `SPC_PORT_OFFSET` before the base class records them. `getPowerUnitIndex` reads
 * the index out of "type.index" connection ids.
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
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements the power features for units of type DSR.
 *
 */
public class DsrPowerSupport extends AbsPowerFeature
{
        /**
         * Port numbers below this value are raised by it in `updateStatus`; ports already at or
         * above it pass through unchanged.
         */
        public static final int SPC_PORT_OFFSET = 100;

	@Override
	public void powerOn(ConnectionPath connectionPath) throws NmmOperationException
	{
		setPowerState(connectionPath,"dsrSpcSocketTableControl", "on");
	}

	@Override
	public void powerOff(ConnectionPath connectionPath) throws NmmOperationException
	{
		setPowerState(connectionPath,"dsrSpcSocketTableControl", "off");
	}

	@Override
	public void powerCycle(ConnectionPath connectionPath) throws NmmOperationException
	{
		setPowerState(connectionPath,"dsrSpcSocketTableControl" , "reboot");
	}

	@Override
	public void powerLock(ConnectionPath connectionPath) throws NmmOperationException
	{
		// Lock and unlock write a separate variable from the on/off/reboot control.
		setPowerState(connectionPath,"dsrSpcSocketTableLockControl" , "lock");
	}

	@Override
	public void powerUnlock(ConnectionPath connectionPath) throws NmmOperationException
	{
		setPowerState(connectionPath,"dsrSpcSocketTableLockControl" , "unlock");
	}

	// Power states: -1 none, 0 unknown, 1 on, 2 off
	@Override
	public int getPortPowerStatus(ThreadAsmpSession session, int nPort, int nCascadePort, int nConnType)
	throws SnmpOperationException
	{
		int nState,nCon,nAddr;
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
				set.add("dsrServerTableInputPort[]");
				set.add("dsrServerTableSwitchChannel[]");
				set.add("dsrServerTablePowerStatus[]");
				ama = new AsmpMibAccess(session);
				mm = ama.get(set);

				// Keys of the input port column map are row suffixes, used to read the same row
				// from the other two columns; with no column at all the state is 0 (unknown).
				map = (Map)mm.get("dsrServerTableInputPort[]");
				if (map != null)
				{
					Iterator iter = map.keySet().iterator();
					while (iter.hasNext())
					{
						String szKey = (String)iter.next();
						nAddr = TypeConversion.asInt(mm.get("dsrServerTableInputPort" + szKey),-1);
						nCon = TypeConversion.asInt(mm.get("dsrServerTableSwitchChannel" + szKey),-1);
						// Matches the row whose input port is `nPort` and whose switch channel is
						// `nCascadePort`. The loop does not break, so the last match wins and no
						// match leaves -1.
						if (nAddr == nPort && nCon == nCascadePort)
						{
							// "on" gives 1 and "off" gives 2; a missing value becomes "unknown",
							// which like any other text gives 0.
							String szState = TypeConversion.asString(mm.get("dsrServerTablePowerStatus" + szKey),"unknown");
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
				// Unsupported connection types are logged and report -1.
				Trace.logInfo("DsrPowerSupport:getPortPowerStatus", "Can not obtain power status for connection of type: " + nConnType);
				nState = -1;
				break;
		}

		return nState;
	}

	@Override
	protected void updateStatus(long lOid, int nPort, int nSocket, int nStatus)
	{
                // Port 5 becomes 105, while 105 stays 105, so the base method sees every port at
                // or above 100.
                if (nPort < SPC_PORT_OFFSET)
                        nPort += SPC_PORT_OFFSET;

                super.updateStatus(lOid, nPort, nSocket, nStatus);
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

                        // PDU or SNMP connections carry "<appliance port type>.<device index or port>"
                        if (nConnType == 4 || nConnType == 11)
                        {
                                // The dot is escaped because `split` takes a regular expression,
                                // where an unescaped "." matches any character.
                                String[] szArgs = szConnectionId.split("\\.");

                                // Ids that do not split into exactly two parts fall through to the
                                // user port below.
                                if (szArgs.length == 2)
                                {
                                        try
                                        {
						int nAppliancePortType =  Integer.parseInt(szArgs[0]);
						int nDeviceIdxOrPort = Integer.parseInt(szArgs[1]); 

                                                // Only appliance port type 3 yields the second
                                                // number: "3.7" gives 7, "2.7" gives 0.
                                                if (nAppliancePortType != 3)
						{
							return 0;
						}
						return nDeviceIdxOrPort;
                                        }
                                        catch (NumberFormatException nfe)
                                        {
                                                // A non-numeric part, as in "3.x", is logged and
                                                // gives 0.
                                                Trace.logInfo("CcmPowerSupport:getPowerUnitIndex", "Connection Id " + szConnectionId + " does not have the expected format.");
                                                return 0;
                                        }
                                }
                        }
                        // Reached for types other than 4 and 11, and for type 4 or 11 ids that are
                        // not in two parts.
                        return uc.getUserPort();
                }

                // A null connection gives 0.
                return 0;
        }
}
