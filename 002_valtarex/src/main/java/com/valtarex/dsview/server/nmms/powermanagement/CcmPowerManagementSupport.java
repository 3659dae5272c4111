package com.valtarex.dsview.server.nmms.powermanagement;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides the power management command support for Concentrator (CCM-MIB)
 * appliances.
 */
public class CcmPowerManagementSupport extends AbstractPowerManagementSupport
{
    private static final String TRACE_CONTEXT = "CcmPowerManagementSupport";

    // Port Types
    private static final int PORT_TYPE_STANDARD = 1;
    private static final int PORT_TYPE_SPC = 2;
    private static final int PORT_TYPE_CLI = 3;
    private static final int PORT_TYPE_PMD = 4;

    // Entity Types
    private static final int ENTITY_TYPE_DEDICATEDCLI = 1;
    private static final int ENTITY_TYPE_SERIALPORT = 2;
    private static final int ENTITY_TYPE_SOL = 3;
    private static final int ENTITY_TYPE_SPC = 4;
    private static final int ENTITY_TYPE_PMD = 5;

    // Entity Row Status Types
    private static final int ENTITY_ROW_STATUS_CREATEANDGO = 4;
    private static final int ENTITY_ROW_STATUS_DESTROY = 6;

    // Power device protocols
    private static final int POWER_DEVICE_PROTOCOL_AVOCENTSPC = 1;
    private static final int POWER_DEVICE_PROTOCOL_SERVERTECHNOLOGYMRSCP = 2;
    private static final int POWER_DEVICE_PROTOCOL_BAYTECHRPC = 3;

    @Override
    public int getPmdType(Unit unit, int nPort) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPmdType called for unit=" + unit.getName() + " and port=" + nPort);

        int nPortType = getPortType(unit, nPort);

        switch(nPortType)
        {
            case PORT_TYPE_STANDARD:
                // Standard ports report 4, the "no power device" type that disablePortToAckPmd
                // requests.
                return 4;
            case PORT_TYPE_SPC:
                // SPC ports report 1, which equals POWER_DEVICE_PROTOCOL_AVOCENTSPC. SPC is
                // therefore a single value whether it comes from the port type or from a protocol.
                return 1;
            case PORT_TYPE_CLI:
                // A CLI port reports 5. setPmdType has no branch for 5, so it rejects that current
                // type with NmmCommunicationException.
                return 5;
            case PORT_TYPE_PMD:
                // For PMD ports the protocol number is the PMD type itself: 2 or 3 for third-party
                // devices. Any protocol other than the three known ones throws
                // NmmOperationException.
                return getPowerDeviceProtocol(unit, nPort);
            default:
                Trace.logError(TRACE_CONTEXT, "An invalid power device type was reported by the unit=" + unit.getName());
                // An unrecognised port type cannot come from getPortType, which throws first. This
                // branch is reached only if that mapping gains a value without a case here.
                throw new NmmCommunicationException();
        }
    }

    @Override
    public boolean setPmdType(Unit unit, int nPort, int nPmdType) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "setPmdType called for unit=" + unit.getName() + " and port=" + nPort);
        boolean bTypeChanged = false;
        // The current type drives every transition below. 1 is an SPC port, 4 a standard port, and
        // 2 or 3 a standard port carrying a PMD with that protocol. Requesting the type already in
        // place falls to a default branch and returns false.
        int nCurrentPmdType = getPmdType(unit, nPort);

        switch(nCurrentPmdType)
        {
            case 1:
                switch(nPmdType)
                {
                    case 2:
                    case 3:
                        // The port goes to standard before the device is created, so the new
                        // entity is layered on a standard port.
                        setPortType(unit, nPort, PORT_TYPE_STANDARD);
                        // createPowerDevice accepts only 2 or 3, which is why it is shared by both
                        // cases above.
                        createPowerDevice(unit, nPort, nPmdType);
                        bTypeChanged = true;
                        break;
                    case 4:
                        setPortType(unit, nPort, PORT_TYPE_STANDARD);
                        bTypeChanged = true;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(nPmdType)
                {
                    case 1:
                        // The old device entity is destroyed before the port type changes. If
                        // destroyPowerDevice throws, the port keeps its PMD setup and the type is
                        // not touched.
                        destroyPowerDevice(unit, nPort);
                        setPortType(unit, nPort, PORT_TYPE_SPC);
                        bTypeChanged = true;
                        break;
                    case 3:
                        destroyPowerDevice(unit, nPort);
                        // Switching between the two third-party protocols recreates the entity
                        // instead of changing its protocol in place. The destroy always runs
                        // first, so a failed create leaves the port with no device.
                        createPowerDevice(unit, nPort, nPmdType);
                        bTypeChanged = true;
                        break;
                    case 4:
                        // Removing the device is enough to return to type 4. The port type is not
                        // set here, so it is left as the unit holds it.
                        destroyPowerDevice(unit, nPort);
                        bTypeChanged = true;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch(nPmdType)
                {
                    case 1:
                        destroyPowerDevice(unit, nPort);
                        setPortType(unit, nPort, PORT_TYPE_SPC);
                        bTypeChanged = true;
                        break;
                    case 2:
                        destroyPowerDevice(unit, nPort);
                        createPowerDevice(unit, nPort, nPmdType);
                        bTypeChanged = true;
                        break;
                    case 4:
                        destroyPowerDevice(unit, nPort);
                        bTypeChanged = true;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch(nPmdType)
                {
                    case 1:
                        // Going straight from standard to SPC needs no entity work, because no PMD
                        // entity exists yet.
                        setPortType(unit, nPort, PORT_TYPE_SPC);
                        bTypeChanged = true;
                        break;
                    case 2:
                    case 3:
                        // The port is already standard, so only the entity is created.
                        createPowerDevice(unit, nPort, nPmdType);
                        bTypeChanged = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                Trace.logError(TRACE_CONTEXT, "An invalid power device type was passed");
                // The current type comes from getPmdType, so this fires only for an unmapped value
                // such as 5 from a CLI port.
                throw new NmmCommunicationException();
        }

        // Returns true only when a unit write was issued. It reports nothing about whether the
        // unit accepted the change, beyond no exception being thrown.
        return bTypeChanged;
    }

    @Override
    public boolean enablePortToAckPmd(Unit unit, int nPort, int nPmdType) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "enablePortToAckPmd called for unit=" + unit.getName() + " and port=" + nPort);

        // Verify connected unit supports selected pmd type.
        if(!isSupportedMibVersion(unit) && nPmdType != 1)
        {
            String szMessage = "Appliance only supports SPC power devices";
            Trace.logError(TRACE_CONTEXT, szMessage);
            throw new NmmOperationException("Appliance only support SPC power devices");
        }
        return setPmdType(unit, nPort, nPmdType);
    }

    @Override
    public boolean disablePortToAckPmd(Unit unit, int nPort, int nPmdType) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "disablePortToAckPmd called for unit=" + unit.getName() + " and port=" + nPort);

        // The nPmdType argument is ignored, and 4 (standard, no device) is always requested.
        return setPmdType(unit, nPort, 4);
    }

    /**
     * Sets the port type of the specified unit.
     * 
     * @param unit The unit to configure.
     * @param nPort The port number of the unit to configure.
     * @param nPortType Port type attribute to set.
     * @throws NmmOperationException An NMM operational error occurred.
     * @throws NmmCommunicationException An RPC error occurred.
     */
    private void setPortType(Unit unit, int nPort, int nPortType) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "setPortType called for unit=" + unit.getName() + " and port=" + nPort);

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {
            try
            {
                // Obtain an ASMP session from the connection pool.
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");

                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                // The session must go back to the pool in the finally block. If borrowing fails,
                // asmpSession is still null when returnObject runs, and any error from that call
                // is swallowed.
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            String szSnmpObject = "ccmPortTableDeviceType";
            String szTableIndex = "[" + nPort + "]";
            LinkedHashMap lhm = new LinkedHashMap();
            // The map holds a single entry, so one set request is sent for this port's row.
            lhm.put(szSnmpObject + szTableIndex, new Integer(nPortType));
            Trace.logInfo(TRACE_CONTEXT, "Setting the port device  object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            ama.set(lhm);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            // Return the borrowed connection to the connection pool.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public String buildPowerUnitConnectionId(int nDeviceIndex, int nDeviceNumber, int nConnectionType)
    {
        Trace.logInfo(TRACE_CONTEXT, "buildPowerUnitConnectionId called for Device Index=" + nDeviceIndex);

        // Only these connection types are identified by the device index.
        if(nConnectionType != 4 && nConnectionType != 11)
        {
            return null;
        }
        // The id is just the decimal index, for example 7 becomes "7", so it round-trips through
        // getPowerDeviceIndexFromConnectionId.
        return "" + nDeviceIndex;
    }

    @Override
    public int getPowerDeviceIndexFromConnectionId(String szConnectionId)
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceIndexFromConnectionId called for Connection Id=" + szConnectionId);

        int nIdx;
        try
        {
            // A null or non-numeric id throws NumberFormatException and yields 0. Callers must
            // treat 0 as "no device index".
            nIdx = Integer.valueOf(szConnectionId).intValue();
        }
        catch (NumberFormatException nfe)
        {
            nIdx = 0;
        }
        return nIdx;
    }

    @Override
    public int getPowerDeviceStatus(Unit unit, int nPort, int nDevice) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceStatus called for unit=" + unit.getName() + " :port=" + nPort + " :device number=" + nDevice);

        // Determine if unit supports 3rd party power devices. The nDevice
        // parameter represents a particular device, so need to account for
        // both MIBs.
        boolean bThirdPartyPmds = isSupportedMibVersion(unit);

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {
            try
            {
                // Obtain an ASMP session from the connection pool.
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");

                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            HashSet set = new HashSet();
            set.add("ccmSpcDeviceTableIndex[]");
            set.add("ccmSpcDeviceTableStatus[]");

            if(bThirdPartyPmds)
            {
                // These two columns exist only in the newer MIB, so they are requested only when
                // it is supported. Reading them otherwise would fail the whole get.
                set.add("ccmSpcDeviceTablePortNumber[]");
                set.add("ccmSpcDeviceTableSpcNumber[]");
            }
            Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            MibMap mibMapTable = ama.get(set);

            // We need to iterate through the MibMap to locate the correct PMD.
            // PMDs have both a port number and SPC number.
            MibMap mibMapIndexes = (MibMap) mibMapTable.get("ccmSpcDeviceTableIndex[]");
            Object oStatus = null;
            Iterator iter = mibMapIndexes.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();

                if(bThirdPartyPmds)
                {
                    // Get the port number and SPC number.
                    int nPortNumber = ((Integer) mibMapTable.get("ccmSpcDeviceTablePortNumber" + szKey)).intValue();
                    int nDeviceNumber = ((Integer) mibMapTable.get("ccmSpcDeviceTableSpcNumber" + szKey)).intValue();
                    // A row matches on both port and device number, because several devices can
                    // share one port. The first match wins.
                    if(nPortNumber == nPort && nDeviceNumber == nDevice)
                    {
                        oStatus = mibMapTable.get("ccmSpcDeviceTableStatus" + szKey);
                        break;
                    }
                }
                else
                {
                    // Get the port number.
                    int nPortNumber = ((Integer) mibMapTable.get("ccmSpcDeviceTableIndex" + szKey)).intValue();
                    if(nPortNumber == nPort)
                    {
                        oStatus = mibMapTable.get("ccmSpcDeviceTableStatus" + szKey);
                        break;
                    }
                }
            }

            // If no row matched, oStatus stays null and the empty-string default leads to status
            // 0.
            String szStatus = TypeConversion.asString(oStatus, "");
            int nStatus = 0;
            if(szStatus.equalsIgnoreCase("online"))
            {
                nStatus = 3;
            }
            else if(szStatus.equalsIgnoreCase("offline"))
            {
                nStatus = 2;
            }
            else if(szStatus.equalsIgnoreCase("pending"))
            {
                nStatus = 1;
            }
            else if(szStatus.equalsIgnoreCase("loginerr"))
            {
                nStatus = 4;
            }
            else
            {
                Trace.logError(TRACE_CONTEXT, "Status not found for port=" + nPort + " :device=" + nDevice);
                // 0 means "status not known". It is returned rather than thrown, so a missing
                // device and an unexpected status text look the same to callers.
                nStatus = 0;
                return nStatus;
            }
            Trace.logInfo(TRACE_CONTEXT, "Returning Power Device status=" + nStatus);
            return nStatus;
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            // Return the borrowed connection to the connection pool.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public int getPowerDeviceNumber(ThreadAsmpSession asmpSession, int nIndex) throws SnmpOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for index=" + nIndex);

        if(isSupportedMibVersion(asmpSession))
        {
            String szSnmpObject = "ccmSpcDeviceTableSpcNumber";
            String szTableIndex = "[" + nIndex + "]";
            Trace.logInfo(TRACE_CONTEXT, "Getting the Power Device Number object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            Object oPowerDeviceNumber = ama.get(szSnmpObject + szTableIndex);
            // Reads one cell by the table index. A missing or non-numeric value gives 0.
            return TypeConversion.asInt(oPowerDeviceNumber, 0);
        }

        // If the unit doesn't support 3rd party power devices, all are SPC and they always have an SPC number of 1
        return 1;
    }

    /**
     * Returns the configured port type of the specified unit.
     * 
     * @param unit The unit to get the port type from.
     * @param nPort The port number of the unit to get the port type for.
     * @return int The port type of the unit.
     * @throws NmmOperationException An NMM operational error occurred.
     * @throws NmmCommunicationException An RPC error occurred.
     */
    private int getPortType(Unit unit, int nPort) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPortType called for unit=" + unit.getName() + " and port=" + nPort);

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {
            try
            {
                // Obtain an ASMP session from the connection pool.
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");

                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            String szSnmpObject = "ccmPortTableDeviceType";
            String szTableIndex = "[" + nPort + "]";
            Trace.logInfo(TRACE_CONTEXT, "Getting the port device  object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            Object oPortType = ama.get(szSnmpObject + szTableIndex);
            String sPortType = TypeConversion.asString(oPortType, "");
            // The unit returns the type as an enumeration label, so the match is on text, ignoring
            // case. The numeric constants are only this class's own encoding.
            if(sPortType.equalsIgnoreCase("standard"))
            {
                return PORT_TYPE_STANDARD;
            }
            else if(sPortType.equalsIgnoreCase("spc"))
            {
                return PORT_TYPE_SPC;
            }
            else if(sPortType.equalsIgnoreCase("cli"))
            {
                return PORT_TYPE_CLI;
            }
            else if(sPortType.equalsIgnoreCase("pmd"))
            {
                return PORT_TYPE_PMD;
            }
            else
            {
                Trace.logError(TRACE_CONTEXT, "An invalid port type was reported by the unit=" + unit.getName());
                // An unknown label is treated as a communication error, not an operation error.
                throw new NmmCommunicationException();
            }
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            // Return the borrowed connection to the connection pool.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Returns the configured power protocol type of the specified unit.
     * 
     * @param unit The unit to get the protocol from.
     * @param nPort The port number of the unit to get the protocol for.
     * @return int The protocol type of the unit.
     * @throws NmmOperationException An NMM operational error occurred.
     * @throws NmmCommunicationException An RPC error occurred.
     */
    private int getPowerDeviceProtocol(Unit unit, int nPort) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceProtocol called for unit=" + unit.getName() + " and port=" + nPort);

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {
            try
            {
                // Obtain an ASMP session from the connection pool.
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");

                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            HashSet set = new HashSet();
            set.add("ccmSpcDeviceTableIndex[]");
            set.add("ccmSpcDeviceTablePortNumber[]");
            set.add("ccmSpcDeviceTableProtocol[]");

            Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            MibMap mibMapTable = ama.get(set);
            // We need to iterate through the MibMap to locate the correct entry.
            MibMap mibMapIndexes = (MibMap) mibMapTable.get("ccmSpcDeviceTableIndex[]");
            Object oProtocol = null;

            Iterator iter = mibMapIndexes.entrySet().iterator();
            while(iter.hasNext())
            {
                // Get the port number.
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                int nPortNumber = ((Integer) mibMapTable.get("ccmSpcDeviceTablePortNumber" + szKey)).intValue();

                // Take the protocol of the first entry on this port.
                if(nPortNumber == nPort)
                {
                    oProtocol = mibMapTable.get("ccmSpcDeviceTableProtocol" + szKey);
                    break;
                }
            }

            // A PMD port with no device row is an operation error. This differs from
            // getPowerDeviceStatus, which returns 0 in that case.
            if(oProtocol == null)
            {
                Trace.logError(TRACE_CONTEXT, "Protocol not found for port=" + nPort);
                throw new NmmOperationException();
            }

            String szProtocol = TypeConversion.asString(oProtocol, "");
            int nType = 0;
            if(szProtocol.equalsIgnoreCase("valtarexSpc"))
            {
                nType = POWER_DEVICE_PROTOCOL_AVOCENTSPC;
            }
            else if(szProtocol.equalsIgnoreCase("serverTechnologyMrScp"))
            {
                nType = POWER_DEVICE_PROTOCOL_SERVERTECHNOLOGYMRSCP;
            }
            else if(szProtocol.equalsIgnoreCase("bayTechRpc"))
            {
                nType = POWER_DEVICE_PROTOCOL_BAYTECHRPC;
            }
            else
            {
                Trace.logError(TRACE_CONTEXT, "The unit returned an unrecognized protocol=" + szProtocol);
                throw new NmmOperationException();
            }
            Trace.logInfo(TRACE_CONTEXT, "Returning PMD type=" + nType);
            return nType;
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            // Return the borrowed connection to the connection pool.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * If supported, creates a generic power device associated to the specified port.
     * 
     * @param unit The unit to configure.
     * @param nPort The port number to associate newly created device to.
     * @param nPowerDeviceType Power device type to set.
     * @throws NmmOperationException An NMM operational error occurred.
     * @throws NmmCommunicationException An RPC error occurred.
     */
    private void createPowerDevice(Unit unit, int nPort, int nPowerDeviceType) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "createPowerDevice called for unit=" + unit.getName() + " and port=" + nPort);

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {
            try
            {
                // Obtain an ASMP session from the connection pool.
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");

                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            // Get a new entity index for the new device.
            String szSnmpObject = "ccmEntityNewIndexForEntityTable";
            Trace.logInfo(TRACE_CONTEXT, "Getting the new entity index object...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            Object oNewEntityIndex = ama.get(szSnmpObject);
            // The unit supplies the next free entity index, and the create below uses it. If
            // another client creates an entity between the get and the set, both would target the
            // same index.
            int nNewEntityIndex = TypeConversion.asInt(oNewEntityIndex);

            // Create the power device entity, layered on the port, at the new index.
            String szTableIndex = "[" + nNewEntityIndex + "]";

            LinkedHashMap lhm = new LinkedHashMap();
            // The map is a LinkedHashMap so the row status is sent first, followed by the type,
            // layering and protocol columns, all in one set request.
            lhm.put("ccmEntityTableRowStatus" + szTableIndex, new Integer(ENTITY_ROW_STATUS_CREATEANDGO));
            lhm.put("ccmEntityTableType" + szTableIndex, new Integer(ENTITY_TYPE_PMD));
            // The entity is layered on the port number, tying the new PMD to the port.
            lhm.put("ccmEntityTableLayeredOn" + szTableIndex, new Integer(nPort));

            int nProtocol = 0;
            switch(nPowerDeviceType)
            {
                case 2:
                    nProtocol = POWER_DEVICE_PROTOCOL_SERVERTECHNOLOGYMRSCP;
                    break;
                case 3:
                    nProtocol = POWER_DEVICE_PROTOCOL_BAYTECHRPC;
                    break;
                default:
                {
                    String szMessage = "Invalid power device type in createPowerDevice().";
                    Trace.logError(TRACE_CONTEXT, szMessage);
                    // The default branch runs after the get of a new index but before any set, so
                    // an invalid type writes nothing to the unit.
                    throw new NmmCommunicationException();
                }
            }
            // The protocol is written under the new entity index. This relies on the SPC device
            // table sharing the entity table's index.
            lhm.put("ccmSpcDeviceTableProtocol" + szTableIndex, new Integer(nProtocol));

            Trace.logInfo(TRACE_CONTEXT, "Creating the power device object...");
            ama.set(lhm);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            // Return the borrowed connection to the connection pool.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Destroys any existing power device, if any, associated to the specified port.
     * 
     * @param unit The unit to configure.
     * @param nPort The port number to destroy associated power device from.
     * @throws NmmOperationException An NMM operational error occurred.
     * @throws NmmCommunicationException An RPC error occurred.
     */
    private void destroyPowerDevice(Unit unit, int nPort) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "destroyPowerDevice called for unit=" + unit.getName() + " and port=" + nPort);

        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        try
        {
            try
            {
                // Obtain an ASMP session from the connection pool.
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP session");

                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP session", ex);
                throw new NmmCommunicationException(ex);
            }

            HashSet set = new HashSet();
            // IMPORTANT must add MIB objects exactly with "[]" to ensure MIB access returns MibMap.
            set.add("ccmSpcDeviceTableIndex[]");
            set.add("ccmSpcDeviceTablePortNumber[]");
            set.add("ccmSpcDeviceTableSpcNumber[]");

            Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects...");
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            MibMap mibMapTable = ama.get(set);

            // We need to iterate through the MibMap to locate the correct entry.
            MibMap mibMapIndexes = (MibMap) mibMapTable.get("ccmSpcDeviceTableIndex[]");
            int nEntityIndex = 0;
            Iterator iter = mibMapIndexes.entrySet().iterator();
            while(iter.hasNext())
            {
                // Get the port number.
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                int nPortNumber = ((Integer) mibMapTable.get("ccmSpcDeviceTablePortNumber" + szKey)).intValue();

                // Check if this entry belongs to the port.
                if(nPortNumber == nPort)
                {
                    // Get the SPC number.
                    int nSpcNumber = ((Integer) mibMapTable.get("ccmSpcDeviceTableSpcNumber" + szKey)).intValue();

                    // Find the entity of the first device on the port.
                    if(nSpcNumber == 1)
                    {
                        nEntityIndex = ((Integer) mibMapTable.get("ccmSpcDeviceTableIndex" + szKey)).intValue();

                        // Exit while loop.
                        break;
                    }
                }
            }

            // 0 marks "not found". This relies on the unit never using 0 as an entity index.
            if(nEntityIndex == 0)
            {
                Trace.logError(TRACE_CONTEXT, "No entity index found for port=" + nPort);
                throw new NmmOperationException();
            }

            String szTableIndex = "[" + nEntityIndex + "]";

            LinkedHashMap lhm = new LinkedHashMap();
            // The row is removed by writing the destroy row status to the entity table at the
            // index found above.
            lhm.put("ccmEntityTableRowStatus" + szTableIndex, new Integer(ENTITY_ROW_STATUS_DESTROY));

            Trace.logInfo(TRACE_CONTEXT, "Destroying the power device object...");
            ama.set(lhm);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "An SNMP error occurred", soe);
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            // Return the borrowed connection to the connection pool.
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }
    }
}
