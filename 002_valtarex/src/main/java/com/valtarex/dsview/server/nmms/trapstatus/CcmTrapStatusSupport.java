package com.valtarex.dsview.server.nmms.trapstatus;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.status.CcmStatusSupport;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.lib.debug.Trace;

import org.opennms.protocols.snmp.SnmpOctetString;

public class CcmTrapStatusSupport extends BasicTrapStatusSupport
{
    private static final String TRACE_CONTEXT = "CcmTrapStatusSupport";

    public CcmTrapStatusSupport()
    {
    }

    /**
     * Called when an enterprise-specific trap is received to return the
     * connection status information contained within the trap.
     * 
     * @param trapEvent
     *            the trap that was received.
     * @return The UnitStatus object containing connection status information or
     *         null if invalid trap.
     */
    @Override
    public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent trapEvent) throws NmmOperationException
    {
        UnitStatus unitStatus = null;
        // Traps without a handler still yield a UnitStatus for the unit with no connection entries
        // instead of null.
        switch (trapEvent.getSpecificTrapId())
        {
            case 4:
                unitStatus = getStatusInfoFromTrap4(trapEvent);
                break;
            case 5:
                unitStatus = getStatusInfoFromTrap5(trapEvent);
                break;
            case 6:
                unitStatus = getStatusInfoFromTrap6(trapEvent);
                break;
            case 17:
                unitStatus = getStatusInfoFromTrap17(trapEvent);
                break;
            case 18:
                unitStatus = getStatusInfoFromTrap18(trapEvent);
                break;
            case 29:
                unitStatus = getStatusInfoFromTrap29(trapEvent);
                break;
            case 30:
                unitStatus = getStatusInfoFromTrap30(trapEvent);
                break;
            case 33:
                unitStatus = getStatusInfoFromTrap33(trapEvent);
                break;
            case 54:
                unitStatus = getStatusInfoFromTrap54(trapEvent);
                break;
            case 55:
                unitStatus = getStatusInfoFromTrap55(trapEvent);
                break;
            case 56:
                unitStatus = getStatusInfoFromTrap56(trapEvent);
                break;
            default:
                unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                            false,
                            2);
                break;
        }
        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap4.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap4(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 3;
        final int USERNAME_VARBIND_INDEX = 0;
        final int PORT_VARBIND_INDEX = 1;
        final int SERVERNAME_VARBIND_INDEX = 2;

        // A trap with too few varbinds is treated as invalid and yields null rather than a partial
        // status.
        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nInputPort = 0;
        String szUserName = "";
        String szServerName = "";
        try
        {
            nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            szUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    USERNAME_VARBIND_INDEX).toString();
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        ConnectionStatus connectionStatus = new ConnectionStatus(nInputPort,
                                                                 0,
                                                                 1,
                                                                 1,
                                                                 2);

        connectionStatus.setSessionDetails(szUserName,
                                           szServerName,
                                           null,
                                           false,
                                           0);

        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap5.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap5(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 3;
        final int USERNAME_VARBIND_INDEX = 0;
        final int PORT_VARBIND_INDEX = 1;
        final int SERVERNAME_VARBIND_INDEX = 2;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nInputPort = 0;
        String szUserName = "";
        String szServerName = "";
        try
        {
            nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            szUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    USERNAME_VARBIND_INDEX).toString();
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        ConnectionStatus connectionStatus = new ConnectionStatus(nInputPort,
                                                                 0,
                                                                 1,
                                                                 1,
                                                                 1);

        connectionStatus.setSessionDetails(szUserName,
                                           szServerName,
                                           null,
                                           true,
                                           0);

        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap6.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap6(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int USERNAME_VARBIND_INDEX = 0;
        final int TARGETUSERNAME_VARBIND_INDEX = 1;
        final int PORT_VARBIND_INDEX = 2;
        final int SERVERNAME_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nInputPort = 0;
        String szUserName = "";
        String szTargetUserName = "";
        String szServerName = "";
        try
        {
            nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            szUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    USERNAME_VARBIND_INDEX).toString();
            szTargetUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    TARGETUSERNAME_VARBIND_INDEX).toString();
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        ConnectionStatus connectionStatus = new ConnectionStatus(nInputPort,
                                                                 0,
                                                                 1,
                                                                 1,
                                                                 1);

        // The target user name goes in the user slot and the original user name in the third slot,
        // unlike trap4 and trap5 which pass null there.
        connectionStatus.setSessionDetails(szTargetUserName,
                                           szServerName,
                                           szUserName,
                                           true,
                                           0);

        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap17.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap17(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 2;
        final int PORT_VARBIND_INDEX = 0;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nInputPort = 0;
        try
        {
            nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        unitStatus.addConnectionStatus(
                new ConnectionStatus(nInputPort, 0, 2, 0, 0)
        );

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap18.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap18(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 2;
        final int PORT_VARBIND_INDEX = 0;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nInputPort = 0;
        try
        {
            nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        unitStatus.addConnectionStatus(
                new ConnectionStatus(nInputPort, 0, 3, 0, 0)
        );

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap29.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap29(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int PORT_VARBIND_INDEX = 1;
        final int CHANNEL_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 5;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nInputPort = 0;
        int nSwitchChannel = 0;
        int nEntity = -1;
        try
        {
            nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            nSwitchChannel = trapEvent.getSnmpInt32VarBindValue(
                    CHANNEL_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        // The entity varbind is optional: only traps with at least six varbinds carry it, and a
        // malformed one still rejects the whole trap.
        if (trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED + 2))
        {
            try
            {
                nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
            }
            catch (IllegalArgumentException iaException)
            {
                return null;
            }
        }
        // A positive entity number from the optional sixth varbind replaces the port; zero, a
        // negative value or a short trap keeps the port from varbind 1.
        if (nEntity > 0)
        {
            nInputPort = nEntity;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        unitStatus.addConnectionStatus(
                new ConnectionStatus(nInputPort, nSwitchChannel,
                                     2, 0, 0)
        );

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap30.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap30(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int PORT_VARBIND_INDEX = 1;
        final int CHANNEL_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 5;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nInputPort = 0;
        int nSwitchChannel = 0;
        int nEntity = -1;
        try
        {
            nInputPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            nSwitchChannel = trapEvent.getSnmpInt32VarBindValue(
                    CHANNEL_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        // The entity varbind is optional: only traps with at least six varbinds carry it, and a
        // malformed one still rejects the whole trap.
        if (trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED + 2))
        {
            try
            {
                nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
            }
            catch (IllegalArgumentException iaException)
            {
                return null;
            }
        }
        // A positive entity number from the optional sixth varbind replaces the port; zero, a
        // negative value or a short trap keeps the port from varbind 1.
        if (nEntity > 0)
        {
            nInputPort = nEntity;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        unitStatus.addConnectionStatus(
                new ConnectionStatus(nInputPort, nSwitchChannel,
                                     3, 0, 0)
        );

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap33.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap33(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 1;
        final int AGG_STATUS_VARBIND_INDEX = 0;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        SnmpOctetString aggStatus = null;
        try
        {
            aggStatus = trapEvent.getSnmpOctetStringVarBindValue(
                    AGG_STATUS_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        // A null value is rejected as an invalid trap; anything else is handed whole to
        // CcmStatusSupport, which decodes the aggregate status bytes.
        if(aggStatus == null)
            return null;

        byte[] abyAggServerStatus = aggStatus.getString();

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        // Connection entries are added by the shared status decoder rather than built here, so
        // this trap can report many connections at once.
        CcmStatusSupport.addConnectionStatusInfo(unitStatus, abyAggServerStatus);

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap54.
     *
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap54(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int USERNAME_VARBIND_INDEX = 0;
        final int SERVERNAME_VARBIND_INDEX = 1;
        final int IPADDRESS_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szUserName = "";
        String szServerName = "";
        int nEntity = 0;
        try
        {
            szUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    USERNAME_VARBIND_INDEX).toString();
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
            // The entity varbind, not a port varbind, fills the first ConnectionStatus field in
            // traps 54 to 56.
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        ConnectionStatus connectionStatus = new ConnectionStatus(nEntity,
                                                                 0,
                                                                 1,
                                                                 4,
                                                                 2);

        connectionStatus.setSessionDetails(szUserName,
                                           szServerName,
                                           null,
                                           false,
                                           0);

        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap55.
     *
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap55(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int USERNAME_VARBIND_INDEX = 0;
        final int SERVERNAME_VARBIND_INDEX = 1;
        final int IPADDRESS_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szUserName = "";
        String szServerName = "";
        int nEntity = 0;
        try
        {
            szUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    USERNAME_VARBIND_INDEX).toString();
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        ConnectionStatus connectionStatus = new ConnectionStatus(nEntity,
                                                                 0,
                                                                 1,
                                                                 4,
                                                                 1);

        connectionStatus.setSessionDetails(szUserName,
                                           szServerName,
                                           null,
                                           true,
                                           0);

        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Called to return the connection status information contained within an
     * status trap56.
     *
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitStatus object with connection information from trap or
     *         null if invalid trap.
     */
    public UnitStatus getStatusInfoFromTrap56(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 5;
        final int USERNAME_VARBIND_INDEX = 0;
        final int TARGETUSERNAME_VARBIND_INDEX = 1;
        final int SERVERNAME_VARBIND_INDEX = 2;
        final int IPADDRESS_VARBIND_INDEX = 3;
        final int ENTITY_VARBIND_INDEX = 4;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szUserName = "";
        String szTargetUserName = "";
        String szServerName = "";
        int nEntity = 0;
        try
        {
            szUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    USERNAME_VARBIND_INDEX).toString();
            szTargetUserName = trapEvent.getSnmpOctetStringVarBindValue(
                    TARGETUSERNAME_VARBIND_INDEX).toString();
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        UnitStatus unitStatus = new UnitStatus(trapEvent.getUnit().getOid(),
                                               false,
                                               2);

        ConnectionStatus connectionStatus = new ConnectionStatus(nEntity,
                                                                 0,
                                                                 1,
                                                                 4,
                                                                 1);

        // The target user name goes in the user slot and the original user name in the third slot,
        // as in trap6.
        connectionStatus.setSessionDetails(szTargetUserName,
                                           szServerName,
                                           szUserName,
                                           true,
                                           0);

        unitStatus.addConnectionStatus(connectionStatus);

        return unitStatus;
    }

    /**
     * Called when an enterprise-specific trap is received to return the
     * topology information contained within the trap if the topology interface
     * is implemented.
     * 
     * @param trapEvent
     *            the trap that was received.
     * @return The UnitSyncInfo containing topology change information.
     * @see com.valtarex.dsview.server.service.trap.TrapEvent
     */
    @Override
    public UnitSyncInfo getUnitSyncInfoFromEnterpriseTrap(TrapEvent trapEvent)
    {
        UnitSyncInfo usi = null;
        // Logged for every enterprise trap, before dispatch, so unhandled ids also appear in the
        // trace.
        Trace.logInfo(TRACE_CONTEXT, "Enterprise Trap: Agent["
                + trapEvent.getAgentHostAddress() + "] " + "SpecificId["
                + trapEvent.getSpecificTrapId() + "]");
        // Unhandled trap ids return null, meaning the trap carries no topology change.
        switch (trapEvent.getSpecificTrapId())
        {
            case 16:
                usi = getUnitSyncInfoFromTrap16(trapEvent);
                break;
            case 20:
                usi = getUnitSyncInfoFromTrap20(trapEvent);
                break;
            case 33:
                usi = getUnitSyncInfoFromTrap33(trapEvent);
                break;
            case 59:
                usi = getUnitSyncInfoFromTrap59(trapEvent);
                break;
            case 60:
                usi = getUnitSyncInfoFromTrap60(trapEvent);
                break;
            case 61:
                usi = getUnitSyncInfoFromTrap61(trapEvent);
                break;
            case 62:
                usi = getUnitSyncInfoFromTrap62(trapEvent);
                break;
            case 63:
                usi = getUnitSyncInfoFromTrap63(trapEvent);
                break;
            case 64:
                usi = getUnitSyncInfoFromTrap64(trapEvent);
                break;
            case 67:
                usi = getUnitSyncInfoFromTrap67(trapEvent);
                break;
            default:
                break;
        }
        return usi;
    }

    /**
     * Called to return the potential power control topology information
     * contained within an topology trap16.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap.
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap16(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int DEVICE_LOCATION_VARBIND_INDEX = 0;
        final int PORT_VARBIND_INDEX = 1;
        final int DEVICE_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nPort = -1;
        int nDevice = -1;
        int nEntity = -1;
        try
        {
            nPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            nDevice = trapEvent.getSnmpInt32VarBindValue(DEVICE_VARBIND_INDEX);
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //create discovered appliance and cascade devices
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        // The power control device is created unnamed; the connection type depends on whether
        // nEntity equals nPort.
        createPwrCtrlConnection(duAppliance, "", nPort, nDevice, nEntity);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                2, 1, duAppliance, false);
        usi.setTopologyHint(5);

        return usi;
    }

    /**
     * Called to return the HPC power control topology information contained
     * within an topology trap20.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap.
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap20(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int DEVICE_LOCATION_VARBIND_INDEX = 0;
        final int PORT_VARBIND_INDEX = 1;
        final int DEVICE_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nPort = -1;
        int nDevice = -1;
        int nEntity = -1;
        try
        {
            nPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            nDevice = trapEvent.getSnmpInt32VarBindValue(DEVICE_VARBIND_INDEX);
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //create discovered appliance and cascade devices
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        // Same unnamed power control connection as trap16; only the topology hint differs.
        createPwrCtrlConnection(duAppliance, "", nPort, nDevice, nEntity);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                2, 1, duAppliance, false);
        usi.setTopologyHint(6);

        return usi;
    }

    /**
     * Called to return the general topology change information contained within
     * an topology trap33.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential general topology change
     *         information from trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap33(TrapEvent trapEvent)
    {
        // Carries no varbind data; it only signals a general topology change for the unit, so it
        // never returns null.
        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                                            7,
                                            1,
                                            null,
                                            false);

        return usi;
    }

    /**
     * Called to return the potential SPC topology information contained within
     * an topology trap59.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap59(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 3;
        final int OLD_SERIALNAME_VARBIND_INDEX = 0;
        final int SERIALNAME_VARBIND_INDEX = 1;
        final int PORT_VARBIND_INDEX = 2;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szSerialName = "";
        int nPort = -1;
        try
        {
            szSerialName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERIALNAME_VARBIND_INDEX).toString();
            nPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //create discovered appliance & target device
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        DiscoveredUnit duTarget = new DiscoveredUnit(szSerialName, 2);

        // The port number serves as location, location string and connection id, e.g. port 5 gives
        // "5" for both strings.
        DiscoveredConnection dc = new DiscoveredConnection(
            duAppliance,   //source appliance
            nPort,          //target location
            nPort+"",   //target location string
            duTarget,      //target side unit
            -1,             //target socket id
            "",            //targetConnectionName
            nPort+"",                //connectionId
            2,   //connection type
            null
        );
        duAppliance.addConnection(dc);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                1, 1, duAppliance, false);
        usi.setNameHint(3);
        return usi;
    }

    /**
     * Called to return the potential SLC topology information contained within
     * an topology trap60.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap60(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int OLD_SOLNAME_VARBIND_INDEX = 0;
        final int SOLNAME_VARBIND_INDEX = 1;
        final int ADDRESS_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szSolName = "";
        int nEntity = -1;
        try
        {
            szSolName = trapEvent.getSnmpOctetStringVarBindValue(
                    SOLNAME_VARBIND_INDEX).toString();
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //create discovered appliance target device
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        DiscoveredUnit duTarget = new DiscoveredUnit(szSolName, 2);

        // The entity number serves as location, location string and connection id.
        DiscoveredConnection dc = new DiscoveredConnection(
            duAppliance,   //source appliance
            nEntity,          //target location
            nEntity+"",   //target location string
            duTarget,      //target side unit
            -1,             //target socket id
            "",            //targetConnectionName
            nEntity+"",                //connectionId
            12,   //connection type
            null
        );
        duAppliance.addConnection(dc);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                1, 1, duAppliance, false);
        usi.setNameHint(5);
        return usi;
    }

    /**
     * Called to return the HPC socket topology information contained within an
     * topology trap61.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap61(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 7;
        final int OLD_SOCKETNAME_VARBIND_INDEX = 0;
        final int SOCKETNAME_VARBIND_INDEX = 1;
        final int DEVICE_LOCATION_VARBIND_INDEX = 2;
        final int PORT_VARBIND_INDEX = 3;
        final int DEVICE_VARBIND_INDEX = 4;
        final int ENTITY_VARBIND_INDEX = 5;
        final int SOCKET_VARBIND_INDEX = 6;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szSocketName = "";
        int nPort = -1;
        int nDevice = -1;
        int nEntity = -1;
        int nSocket = -1;
        try
        {
            szSocketName = trapEvent.getSnmpOctetStringVarBindValue(
                    SOCKETNAME_VARBIND_INDEX).toString();
            nPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            nDevice = trapEvent.getSnmpInt32VarBindValue(DEVICE_VARBIND_INDEX);
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
            nSocket = trapEvent.getSnmpInt32VarBindValue(SOCKET_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //appliance and cascade device
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        // Builds the appliance, power control device and socket-level server chain in one step.
        createPowerConnection(duAppliance, nPort, nDevice, nEntity, nSocket, szSocketName);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                1, 1, duAppliance, false);
        usi.setNameHint(5);
        return usi;
    }

    /**
     * Called to return the dedicated CLI port information contained within an
     * topology trap62.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap62(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 3;
        final int OLD_TD_TYPE_VARBIND_INDEX = 0;
        final int TD_TYPE_VARBIND_INDEX = 1;
        final int ENTITY_VARBIND_INDEX = 2;

        final int TD_TYPE_STANDARD = 1;
        final int TD_TYPE_SPC = 2;
        final int TD_TYPE_DEDICATED_CLI = 3;
        final int TD_TYPE_PMD = 4;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        int nOldTdType = -1;
        int nTdType = -1;
        int nEntity = -1;
        try
        {
            nOldTdType = trapEvent.getSnmpInt32VarBindValue(OLD_TD_TYPE_VARBIND_INDEX);
            nTdType = trapEvent.getSnmpInt32VarBindValue(TD_TYPE_VARBIND_INDEX);
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //create discovered appliance and cascade devices
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);

        //convert from oid definition to connection types
        int nConnectionType = -1;
        // Maps the trap's target device type onto connection types 2, 4, 10 and 11; any other type
        // value rejects the trap with null rather than guessing a type.
        if (nTdType == TD_TYPE_STANDARD)
        {
            nConnectionType = 2;
        }
        else if (nTdType == TD_TYPE_SPC)
        {
            nConnectionType = 4;
        }
        else if (nTdType == TD_TYPE_DEDICATED_CLI)
        {
            nConnectionType = 10;
        }
        else if (nTdType == TD_TYPE_PMD)
        {
            nConnectionType = 11;
        }
        else
        {
            return null;
        }

        // No target side unit is built here, so the connection carries only the entity as location
        // and id.
        DiscoveredConnection dc = new DiscoveredConnection(
                duAppliance,   //source appliance
                nEntity,          //target location
                nEntity+"",   //target location string
                null,      //target side unit
                -1,             //target socket id
                "",            //targetConnectionName
                nEntity+"",                //connectionId
                nConnectionType,   //connection type
                null
        );
        duAppliance.addConnection(dc);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                2, 1, duAppliance, false);
        usi.setTopologyHint(7);

        return usi;
    }

    /**
     * Called to return the RS232 telnet port information contained within an
     * topology trap63.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap63(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int SERVERNAME_VARBIND_INDEX = 0;
        final int ADDRESS_VARBIND_INDEX = 1;
        final int TELNET_PORT_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szServerName = "";
        int nEntity = -1;
        try
        {
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //appliance and target device
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        DiscoveredUnit duTarget = new DiscoveredUnit(szServerName, 2);

        // The entity number serves as location, location string and connection id.
        DiscoveredConnection dc = new DiscoveredConnection(
                duAppliance,   //source appliance
                nEntity,          //target location
                nEntity+"",   //target location string
                duTarget,      //target side unit
                -1,             //target socket id
                "",            //targetConnectionName
                nEntity+"",                //connectionId
                12,   //connection type
                null
        );
        duAppliance.addConnection(dc);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                2, 1, duAppliance, false);
        usi.setTopologyHint(1);

        return usi;
    }

    /**
     * Called to return the RS232 raw port information contained within an
     * topology trap64.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap64(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 4;
        final int SERVERNAME_VARBIND_INDEX = 0;
        final int ADDRESS_VARBIND_INDEX = 1;
        final int TELNET_PORT_VARBIND_INDEX = 2;
        final int ENTITY_VARBIND_INDEX = 3;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szServerName = "";
        int nEntity = -1;
        try
        {
            szServerName = trapEvent.getSnmpOctetStringVarBindValue(
                    SERVERNAME_VARBIND_INDEX).toString();
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //appliance and target device
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        DiscoveredUnit duTarget = new DiscoveredUnit(szServerName, 2);

        // Same connection shape as trap63; only the topology hint differs.
        DiscoveredConnection dc = new DiscoveredConnection(
                duAppliance,   //source appliance
                nEntity,          //target location
                nEntity+"",   //target location string
                duTarget,      //target side unit
                -1,             //target socket id
                "",            //targetConnectionName
                nEntity+"",                //connectionId
                12,   //connection type
                null
        );
        duAppliance.addConnection(dc);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                2, 1, duAppliance, false);
        usi.setTopologyHint(2);

        return usi;
    }

    /**
     * Called to return the potential SPC topology information contained within
     * an topology trap67.
     * 
     * @param trapEvent
     *            the trap received from the unit.
     * @return the UnitSyncInfo object with potential topology information from
     *         trap or null if invalid trap
     */
    protected UnitSyncInfo getUnitSyncInfoFromTrap67(TrapEvent trapEvent)
    {
        final int MINIMUM_VARBINDS_REQUIRED = 6;
        final int OLD_SPCNAME_VARBIND_INDEX = 0;
        final int SPCNAME_VARBIND_INDEX = 1;
        final int DEVICE_LOCATION_VARBIND_INDEX = 2;
        final int PORT_VARBIND_INDEX = 3;
        final int DEVICE_VARBIND_INDEX = 4;
        final int ENTITY_VARBIND_INDEX = 5;

        if (!trapEvent.isVarBindLengthValid(MINIMUM_VARBINDS_REQUIRED))
        {
            return null;
        }

        String szSpcName = "";
        int nPort = -1;
        int nDevice = -1;
        int nEntity = -1;
        try
        {
            szSpcName = trapEvent.getSnmpOctetStringVarBindValue(
                    SPCNAME_VARBIND_INDEX).toString();
            nPort = trapEvent.getSnmpInt32VarBindValue(PORT_VARBIND_INDEX);
            nDevice = trapEvent.getSnmpInt32VarBindValue(DEVICE_VARBIND_INDEX);
            nEntity = trapEvent.getSnmpInt32VarBindValue(ENTITY_VARBIND_INDEX);
        }
        catch (IllegalArgumentException iaException)
        {
            return null;
        }

        //create discovered appliance and cascade devices
        DiscoveredUnit duAppliance = new DiscoveredUnit(trapEvent.getUnit().getName(), 1);
        // Unlike traps 16 and 20, the power control device here takes the name from varbind 1.
        createPwrCtrlConnection(duAppliance, szSpcName, nPort, nDevice, nEntity);

        UnitSyncInfo usi = new UnitSyncInfo(trapEvent.getUnit().getOid(),
                1, 1, duAppliance, false);
        usi.setNameHint(4);

        return usi;
    }

    /**
     * Creates a power control device connection.
     * 
     * @param duAppliance
     *            The discovered Appliance
     * @param szPwrCtrlName
     *            The name of the power control device
     * @param nPort
     *            The power control device connector
     * @param nDevice
     *            The device accessed via the power control device connection
     * @param nEntity
     *            The unique entity for the device
     */
    protected void createPwrCtrlConnection(DiscoveredUnit duAppliance,
            String szPwrCtrlName, int nPort, int nDevice, int nEntity)
    {
        // The power control unit carries the given name, which trap16 and trap20 and
        // createPowerConnection pass as an empty string; only trap67 supplies a name.
        DiscoveredUnit duPwrCtrl = new DiscoveredUnit(szPwrCtrlName,
                3);
        duPwrCtrl.setProperty("cascadeDeviceSubCategory",
                "2");
        String szConnectionId = nEntity + "";
        int nType = -1;
        // When the entity number differs from the connector number the device is recorded as type
        // 11, otherwise as type 4; the connection id is always the entity, e.g. port 2 with entity
        // 9 gives id "9" and type 11.
        if (nEntity != nPort)
        {
            nType = 11;
        }
        else
        {
            nType = 4;
        }
        // The target location and its string both come from nPort, while the connection id comes
        // from nEntity, so two connections on one port differ only by id.
        DiscoveredConnection dc = new DiscoveredConnection(duAppliance, nPort,
                "" + nPort, duPwrCtrl, -1, "", szConnectionId, nType, null);
        duAppliance.addConnection(dc);
    }

    /**
     * Called to create a discovered connection representing a power control
     * device and the server that it controls via the power control device
     * 
     * @param duAppliance
     *            The discovered appliance
     * @param nPort
     *            The power control device connector
     * @param nDevice
     *            The device accessed via the power control device connection
     * @param nEntity
     *            The unique entity for the device
     * @param nSocket
     *            The device region
     * @param szSocketName
     *            The region name
     */
    protected void createPowerConnection(DiscoveredUnit duAppliance, int nPort,
            int nDevice, int nEntity, int nSocket, String szSocketName)
    {
        // Builds the power control connection first so the lookup below can find it; it is typed 4
        // when nEntity equals nPort and 11 otherwise, so both types are searched.
        createPwrCtrlConnection(duAppliance, "", nPort, nDevice, nEntity);

        DiscoveredUnit duTarget = new DiscoveredUnit(szSocketName,
                2);

        //get power control device connection (either of the two types created above)
        DiscoveredConnection dcCascade = duAppliance.findConnection(
                nPort,
                4);
        // Falls back to type 11 because createPwrCtrlConnection picks the type from whether
        // nEntity differs from nPort, e.g. port 3 with entity 3 gives type 4, port 3 with entity 7
        // gives type 11.
        if (dcCascade == null)
        {
            dcCascade = duAppliance.findConnection(nPort,
                    11);
        }

        //add target device (server) to power control device
        DiscoveredConnection dcTarget = new DiscoveredConnection(
                dcCascade.getTargetSideUnit(),
                nSocket,
                nSocket+"",
                duTarget,
                -1,
                "", // targetConnectionName
                nSocket + "",
                3,
                null
        );
        // The server hangs off the power control unit, not the appliance, so the result is a
        // two-level tree: appliance, then power control device, then server on socket nSocket.
        dcCascade.getTargetSideUnit().addConnection(dcTarget);
    }
}
