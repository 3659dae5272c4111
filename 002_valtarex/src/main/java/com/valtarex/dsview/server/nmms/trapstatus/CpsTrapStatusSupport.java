package com.valtarex.dsview.server.nmms.trapstatus;

import com.valtarex.dsview.server.nmms.status.CpsStatusSupport;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;

import org.opennms.protocols.snmp.SnmpOctetString;

/**
 * Turns CPS enterprise traps into UnitStatus updates, one handler per specific trap id. Each
 * handler returns null, without logging, when the trap has too few varbinds or a varbind has the
 * wrong type, so a malformed trap never stops trap processing.
 */
public class CpsTrapStatusSupport extends BasicTrapStatusSupport {
	/** Trace Context constant */
	private static final String TRACE_CONTEXT = "CpsTrapStatusSupport"; //$NON-NLS-1$

	/**
	 * Trap ids with no handler still yield a UnitStatus for the unit, with no connection entries.
	 * A null result comes only from a handler that rejected its varbinds.
	 */
	@Override
	public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent trapEvent)
		throws NmmOperationException
	{
        UnitStatus unitStatus = null;
		
		switch (trapEvent.getSpecificTrapId())
		{
			case 4: unitStatus = getStatusInfoFromTrap4(trapEvent); break;
			case 5: unitStatus = getStatusInfoFromTrap5(trapEvent); break;
			case 6: unitStatus = getStatusInfoFromTrap6(trapEvent); break;
			case 17: unitStatus = getStatusInfoFromTrap17(trapEvent); break;
			case 18: unitStatus = getStatusInfoFromTrap18(trapEvent); break;
			case 29: unitStatus = getStatusInfoFromTrap29(trapEvent); break;
			case 30: unitStatus = getStatusInfoFromTrap30(trapEvent); break;
			case 33: unitStatus = getStatusInfoFromTrap33(trapEvent); break;
			default: unitStatus = new UnitStatus(trapEvent.getUnit().getOid(), false, 2);
		}

        return unitStatus;
	}

    /**
     * Trap 4 carries user name, port and server name, in that order, and is turned into a single
     * connection entry whose last constructor value is 2 and whose session flag is false. Trap 5
     * has the same varbind layout but passes 1 and true.
     */
    public UnitStatus getStatusInfoFromTrap4(TrapEvent trapEvent)
    {
		final int MINIMUM_VARBINDS_REQUIRED = 3;

		final int USERNAME_VARBIND_INDEX = 0;
		final int PORT_VARBIND_INDEX = 1;
		final int SERVERNAME_VARBIND_INDEX = 2;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        int nInputPort = 0;
        String szUserName = "";
        String szServerName = "";
            
        try
        {
        	// Any varbind read that throws IllegalArgumentException aborts the whole trap, so a
        	// partly filled status is never returned.
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        	szUserName = trapEvent.getSnmpOctetStringVarBindValue(USERNAME_VARBIND_INDEX).toString();
        	szServerName = trapEvent.getSnmpOctetStringVarBindValue(SERVERNAME_VARBIND_INDEX).toString();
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
        		nInputPort, 0,
        		1, 1,
				2);
        
        // The third session detail is null here because trap 4 carries no target user.
        connectionStatus.setSessionDetails(szUserName, szServerName, null, false, 0);
        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Same layout as trap 4. It differs only in the last ConnectionStatus value (1 instead of 2)
     * and in passing true to setSessionDetails.
     */
    public UnitStatus getStatusInfoFromTrap5(TrapEvent trapEvent)
    {
		final int MINIMUM_VARBINDS_REQUIRED = 3;

		final int USERNAME_VARBIND_INDEX = 0;
		final int PORT_VARBIND_INDEX = 1;
		final int SERVERNAME_VARBIND_INDEX = 2;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        int nInputPort = 0;
        String szUserName = "";
        String szServerName = "";
            
        try
        {
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        	szUserName = trapEvent.getSnmpOctetStringVarBindValue(USERNAME_VARBIND_INDEX).toString();
        	szServerName = trapEvent.getSnmpOctetStringVarBindValue(SERVERNAME_VARBIND_INDEX).toString();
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
        		nInputPort, 0,
        		1, 1,
				1);

        connectionStatus.setSessionDetails(szUserName, szServerName, null, true, 0);
        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Trap 6 adds a target user at index 1, which moves the port to index 2 and the server to
     * index 3, so at least 4 varbinds are needed.
     */
    public UnitStatus getStatusInfoFromTrap6(TrapEvent trapEvent)
    {
		final int MINIMUM_VARBINDS_REQUIRED = 4;

		final int USERNAME_VARBIND_INDEX = 0;
		final int TARGETUSERNAME_VARBIND_INDEX = 1;
		final int PORT_VARBIND_INDEX = 2;
		final int SERVERNAME_VARBIND_INDEX = 3;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }
        
        int nInputPort = 0;
        String szUserName = "";
        String szTargetUserName = "";
        String szServerName = "";
            
        try
        {
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        	szUserName = trapEvent.getSnmpOctetStringVarBindValue(USERNAME_VARBIND_INDEX).toString();
        	szTargetUserName = trapEvent.getSnmpOctetStringVarBindValue(TARGETUSERNAME_VARBIND_INDEX).toString();
        	szServerName = trapEvent.getSnmpOctetStringVarBindValue(SERVERNAME_VARBIND_INDEX).toString();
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
        		nInputPort, 0,
        		1, 1,
				1);

        // The argument order differs from trap 4. The target user goes first and the sending user
        // third.
        connectionStatus.setSessionDetails(szTargetUserName, szServerName, szUserName, true, 0);
        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Only the port, at index 0, is read, yet 2 varbinds are required. Trap 18 has the same layout
     * and differs only in the third ConnectionStatus value (3 instead of 2).
     */
    public UnitStatus getStatusInfoFromTrap17(TrapEvent trapEvent)
    {
		final int MINIMUM_VARBINDS_REQUIRED = 2;

		final int PORT_VARBIND_INDEX = 0;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }
        
        int nInputPort = 0;
            
        try
        {
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(
				trapEvent.getUnit().getOid(), false, 2);

        unitStatus.addConnectionStatus(new ConnectionStatus(
				nInputPort, 0,
				2, 0,
				0));

        return unitStatus;
    }

    public UnitStatus getStatusInfoFromTrap18(TrapEvent trapEvent)
    {
		final int MINIMUM_VARBINDS_REQUIRED = 2;

		final int PORT_VARBIND_INDEX = 0;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        int nInputPort = 0;
                
        try
        {
        	nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }
    
		UnitStatus unitStatus = new UnitStatus(
				trapEvent.getUnit().getOid(), false, 2);

	    unitStatus.addConnectionStatus(new ConnectionStatus(
				nInputPort, 0,
				3, 0,
				0));
	
	    return unitStatus;
    }

    /**
     * The port and channel sit at indices 1 and 2, and index 0 is not read. Four varbinds are
     * still required, so index 3 must be present even though it is unused. Trap 30 differs only in
     * the third ConnectionStatus value (3 instead of 2).
     */
    public UnitStatus getStatusInfoFromTrap29(TrapEvent trapEvent)
    {
		final int MINIMUM_VARBINDS_REQUIRED = 4;

		final int PORT_VARBIND_INDEX = 1;
		final int CHANNEL_VARBIND_INDEX = 2;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        int nInputPort = 0;
        int nSwitchChannel = 0;
        
        try
        {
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

		unitStatus.addConnectionStatus(new ConnectionStatus(
				nInputPort, nSwitchChannel, 
				2, 0,
				0));

	    return unitStatus;
    }

    public UnitStatus getStatusInfoFromTrap30(TrapEvent trapEvent)
    {
		final int MINIMUM_VARBINDS_REQUIRED = 4;

		final int PORT_VARBIND_INDEX = 1;
		final int CHANNEL_VARBIND_INDEX = 2;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

        int nInputPort = 0;
        int nSwitchChannel = 0;
        
        try
        {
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

		unitStatus.addConnectionStatus(new ConnectionStatus(
				nInputPort, nSwitchChannel, 
				3, 0,
				0));

		return unitStatus;
    }

    /**
     * Trap 33 carries one octet string holding the aggregate status. Decoding its bytes is left to
     * CpsStatusSupport.
     */
    public UnitStatus getStatusInfoFromTrap33(TrapEvent trapEvent)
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

		// A null varbind value is skipped quietly, just as a wrong type is. Without this check,
		// getString below would throw.
		if (aggStatus == null)
		{
			// DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
			return null;
		}

		// cps trap 33 will have a byte array
		byte[] abyAggServerStatus = aggStatus.getString();

		// make sure a message is generated regardless of whether or not the String is empty/null
        UnitStatus unitStatus = new UnitStatus(
				trapEvent.getUnit().getOid(), false, 2);

        // The UnitStatus is built before the bytes are decoded, so the unit gets a status even
        // when the byte array adds no connections.
        CpsStatusSupport.addConnectionStatusInfo(unitStatus, abyAggServerStatus);

        return unitStatus;
    }
}
