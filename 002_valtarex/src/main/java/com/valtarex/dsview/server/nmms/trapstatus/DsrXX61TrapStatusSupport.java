package com.valtarex.dsview.server.nmms.trapstatus;

import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;

/**
 * Overrides DSR traps 5, 6 and 7 for a different varbind layout. None of these overrides records
 * user or server names, only the port, channel and, where present, the session count.
 */
public class DsrXX61TrapStatusSupport extends DsrTrapStatusSupport {

	/** Trace Context constant */
	private static final String TRACE_CONTEXT = "DsrXX61TrapStatusSupport"; //$NON-NLS-1$

	/**
	 * The port is at index 1 and the channel at index 3. Indices 0 and 2 are not read, but 4
	 * varbinds must still be present.
	 */
	@Override
	protected UnitStatus getStatusInfoFromTrap5(TrapEvent trapEvent)
	{
		final int MINIMUM_VARBINDS_REQUIRED = 4;

		final int PORT_VARBIND_INDEX = 1;
		final int CHANNEL_VARBIND_INDEX = 3;
	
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
				1, 2,
				2));

		return unitStatus;
	}

	/**
	 * Uses the same port and channel indices as trap 5, plus a session count at index 4. A count
	 * of zero or less gives a last ConnectionStatus value of 1, and a positive count gives 2.
	 */
	@Override
	protected UnitStatus getStatusInfoFromTrap6(TrapEvent trapEvent)
	{
		final int MINIMUM_VARBINDS_REQUIRED = 5;

		final int PORT_VARBIND_INDEX = 1;
		final int CHANNEL_VARBIND_INDEX = 3;
		final int ACTIVE_SESSION_VARBIND_INDEX = 4;


		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }

	    int nInputPort = 0;
	    int nSwitchChannel = 0;
	    int nActiveSessions = 0;
			
        try
		{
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

		    unitStatus.addConnectionStatus(new ConnectionStatus(
					nInputPort, nSwitchChannel,
					1, 2,
					1));
				
		}
		else
		{
    		unitStatus = new UnitStatus(
					trapEvent.getUnit().getOid(), false, 2);
        
		    unitStatus.addConnectionStatus(new ConnectionStatus(
					nInputPort, nSwitchChannel,
					1, 2,
					2));
		}
        
		return unitStatus;
	}
	
	/**
	 * Every index shifts one place compared with trap 6: port at 2, channel at 4 and session count
	 * at 5, so 6 varbinds are required.
	 */
	@Override
	protected UnitStatus getStatusInfoFromTrap7(TrapEvent trapEvent)
	{
		final int MINIMUM_VARBINDS_REQUIRED = 6;

		final int PORT_VARBIND_INDEX = 2;
		final int CHANNEL_VARBIND_INDEX = 4;
		final int ACTIVE_SESSION_VARBIND_INDEX = 5;

		// return nothing when fewer varbinds than required were received
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            // DO NOT LOG AN ERROR!!!
            // just return, but do not report an error
            return null;
        }
        
        int nInputPort = 0;
        int nSwitchChannel = 0;
        int nActiveSessions = 0;
			
        try
		{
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
			
		// Uses the same rule as trap 6. For example, a count of -1 or 0 gives 1, and a count of 1
		// gives 2.
		if (nActiveSessions <= 0)
		{
			unitStatus = new UnitStatus(
					trapEvent.getUnit().getOid(), false, 2);

			unitStatus.addConnectionStatus(new ConnectionStatus(
					nInputPort, nSwitchChannel,
					1, 2,
					1));
				                    
		}
		else
		{
			unitStatus = new UnitStatus(
					trapEvent.getUnit().getOid(), false, 2);
			            
			unitStatus.addConnectionStatus(new ConnectionStatus(
					nInputPort, nSwitchChannel,
					1, 2,
					2));
		}

		return unitStatus;
	}
}
