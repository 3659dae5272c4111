package com.valtarex.dsview.server.nmms.trapstatus;

import com.valtarex.dsview.server.nmms.status.DsStatusSupport;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;

import org.opennms.protocols.snmp.SnmpOctetString;

/**
 * Turns DS enterprise traps into UnitStatus updates. It follows the same rules as the CPS support:
 * a malformed trap yields null with no logging, and an unknown trap id yields an empty status.
 */
public class DsTrapStatusSupport extends BasicTrapStatusSupport {

	/** Trace Context constant */
	private static final String TRACE_CONTEXT = "DsTrapStatusSupport"; //$NON-NLS-1$
	
    /**
     * Trap ids other than 2, 3, 4 and 7 fall to the default. That branch returns a status with no
     * connection entries.
     */
    @Override
    public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent trapEvent)
    	throws NmmOperationException
	{
        UnitStatus unitStatus = null;		
        
		switch (trapEvent.getSpecificTrapId())
		{
    		case 2: unitStatus = getStatusInfoFromTrap2(trapEvent); break;
    		case 3: unitStatus = getStatusInfoFromTrap3(trapEvent); break;
    		case 4: unitStatus = getStatusInfoFromTrap4(trapEvent); break;
    		case 7: unitStatus = getStatusInfoFromTrap7(trapEvent); break;
   			default: unitStatus = new UnitStatus(trapEvent.getUnit().getOid(), false, 2);
		}

        return unitStatus;
	}

	/**
	 * Trap 2 orders its varbinds as user, server, port, channel. Both strings are read before the
	 * integers, so any type mismatch rejects the trap before a ConnectionStatus is built.
	 */
	public UnitStatus getStatusInfoFromTrap2(TrapEvent trapEvent)
	{
		final int MINIMUM_VARBINDS_REQUIRED = 4;

		final int USERNAME_VARBIND_INDEX = 0;
		final int SERVERNAME_VARBIND_INDEX = 1;
		final int PORT_VARBIND_INDEX = 2;
		final int CHANNEL_VARBIND_INDEX = 3;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        String szUserName = "";
        String szServerName = "";
		int nInputPort = 0;
		int nSwitchChannel = 0;
		
        try
		{
        	szUserName = trapEvent.getSnmpOctetStringVarBindValue(USERNAME_VARBIND_INDEX).toString();
        	szServerName = trapEvent.getSnmpOctetStringVarBindValue(SERVERNAME_VARBIND_INDEX).toString();
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        	nSwitchChannel = trapEvent.getSnmpInt32VarBindValue(CHANNEL_VARBIND_INDEX);
		}
		catch (IllegalArgumentException iaException)
		{
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
			return null;
		}

		UnitStatus unitStatus = new UnitStatus(
				trapEvent.getUnit().getOid(), false, 2);

        ConnectionStatus connectionStatus = new ConnectionStatus(
						nInputPort, nSwitchChannel,
						1, 2,
						2);

        connectionStatus.setSessionDetails(szUserName, szServerName, null, false, 0);
        unitStatus.addConnectionStatus(connectionStatus);

		return unitStatus;
	}

	/**
	 * Trap 3 adds an active session count at index 4. The count decides the last ConnectionStatus
	 * value.
	 */
	public UnitStatus getStatusInfoFromTrap3(TrapEvent trapEvent)
	{
		final int MINIMUM_VARBINDS_REQUIRED = 5;

		final int USERNAME_VARBIND_INDEX = 0;
		final int SERVERNAME_VARBIND_INDEX = 1;
		final int PORT_VARBIND_INDEX = 2;
		final int CHANNEL_VARBIND_INDEX = 3;
		final int ACTIVE_SESSION_VARBIND_INDEX = 4;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        String szUserName = "";
        String szServerName = "";
		int nInputPort = 0;
		int nSwitchChannel = 0;
		int nActiveSessions = 0;
		
        try
		{
        	szUserName = trapEvent.getSnmpOctetStringVarBindValue(USERNAME_VARBIND_INDEX).toString();
        	szServerName = trapEvent.getSnmpOctetStringVarBindValue(SERVERNAME_VARBIND_INDEX).toString();
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        	nSwitchChannel = trapEvent.getSnmpInt32VarBindValue(CHANNEL_VARBIND_INDEX);
        	nActiveSessions = trapEvent.getSnmpInt32VarBindValue(ACTIVE_SESSION_VARBIND_INDEX);	
		}
		catch (IllegalArgumentException iaException)
		{
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
			return null;
		}

		UnitStatus unitStatus = null;;
			
		// A zero or negative session count selects 1, and a positive count selects 2. For example,
		// a count of 0 gives 1 and a count of 3 gives 2. The raw count, even when negative, is
		// still stored in the session details.
		if (nActiveSessions <= 0)
		{
			unitStatus = new UnitStatus(
					trapEvent.getUnit().getOid(), false, 2);

	        ConnectionStatus connectionStatus = new ConnectionStatus(
							nInputPort, nSwitchChannel,
							1, 2,
							1);

	        connectionStatus.setSessionDetails(szUserName, szServerName, null, true, nActiveSessions);
	        unitStatus.addConnectionStatus(connectionStatus);
		}
		else
		{
			unitStatus = new UnitStatus(
					trapEvent.getUnit().getOid(), false, 2);

	        ConnectionStatus connectionStatus = new ConnectionStatus(
							nInputPort, nSwitchChannel,
							1, 2,
							2);

	        connectionStatus.setSessionDetails(szUserName, szServerName, null, true, nActiveSessions);
	        unitStatus.addConnectionStatus(connectionStatus);
		}

		return unitStatus;
	}

	/**
	 * Trap 4 carries six varbinds: user, target user, server, port, channel and session count. Its
	 * 1 or 2 choice follows the same rule as trap 3.
	 */
	public UnitStatus getStatusInfoFromTrap4(TrapEvent trapEvent)
	{
		final int MINIMUM_VARBINDS_REQUIRED = 6;

		final int USERNAME_VARBIND_INDEX = 0;
		final int TARGETUSERNAME_VARBIND_INDEX = 1;
		final int SERVERNAME_VARBIND_INDEX = 2;
		final int PORT_VARBIND_INDEX = 3;
		final int CHANNEL_VARBIND_INDEX = 4;
		final int ACTIVE_SESSION_VARBIND_INDEX = 5;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        String szUserName = "";
        String szTargetUserName = "";
        String szServerName = "";
		int nInputPort = 0;
		int nSwitchChannel = 0;
		int nActiveSessions = 0;
		
        try
		{
        	szUserName = trapEvent.getSnmpOctetStringVarBindValue(USERNAME_VARBIND_INDEX).toString();
        	szTargetUserName = trapEvent.getSnmpOctetStringVarBindValue(TARGETUSERNAME_VARBIND_INDEX).toString();
        	szServerName = trapEvent.getSnmpOctetStringVarBindValue(SERVERNAME_VARBIND_INDEX).toString();
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        	nSwitchChannel = trapEvent.getSnmpInt32VarBindValue(CHANNEL_VARBIND_INDEX);
        	nActiveSessions = trapEvent.getSnmpInt32VarBindValue(ACTIVE_SESSION_VARBIND_INDEX);
		}
		catch (IllegalArgumentException iaException)
		{
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
			return null;
		}

		UnitStatus unitStatus = null;
		
		if (nActiveSessions <= 0)
		{

			unitStatus = new UnitStatus(
					trapEvent.getUnit().getOid(), false, 2);
	
	        ConnectionStatus connectionStatus = new ConnectionStatus(
						nInputPort, nSwitchChannel,
						1, 2,
						1);
	
	        // The target user is passed first and the sending user third, matching CPS trap 6.
	        connectionStatus.setSessionDetails(szTargetUserName, szServerName, szUserName, true, nActiveSessions);
	        unitStatus.addConnectionStatus(connectionStatus);
			
		}
		else
		{
			unitStatus = new UnitStatus(
					trapEvent.getUnit().getOid(), false, 2);
	
	        ConnectionStatus connectionStatus = new ConnectionStatus(
						nInputPort, nSwitchChannel,
						1, 2,
						2);
	
	        connectionStatus.setSessionDetails(szTargetUserName, szServerName, szUserName, true, nActiveSessions);
	        unitStatus.addConnectionStatus(connectionStatus);
		}	        

		return unitStatus;
	}

	/**
	 * Trap 7 carries the aggregate status as a single octet string, decoded by DsStatusSupport.
	 * Null or wrongly typed values return null.
	 */
	public UnitStatus getStatusInfoFromTrap7(TrapEvent trapEvent)
	{
		final int MINIMUM_VARBINDS_REQUIRED = 1;

		final int AGG_STATUS_VARBIND_INDEX = 0;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        SnmpOctetString aggStatus = null;

        try
		{
			aggStatus = trapEvent.getSnmpOctetStringVarBindValue(AGG_STATUS_VARBIND_INDEX);
		}
		catch (IllegalArgumentException iaException)
		{
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
			return null;
		}

		if (aggStatus == null)
		{
			// DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
			return null;
		}

		// ds trap 7 will have a byte array
		byte[] abyAggServerStatus = aggStatus.getString();
			
		// make sure a message is generated regardless of whether or not the String is empty/null
        UnitStatus unitStatus = new UnitStatus(
				trapEvent.getUnit().getOid(), false, 2);
        
        DsStatusSupport.addConnectionStatusInfo(unitStatus, abyAggServerStatus);
        
        return unitStatus;
	}
}
