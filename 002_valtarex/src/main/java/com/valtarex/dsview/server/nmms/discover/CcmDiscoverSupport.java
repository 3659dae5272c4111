package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class supports discovering CCM appliances.
 */
public class CcmDiscoverSupport extends AbstractDiscoverSupport
{
    /**
     * Gets information about a CCM appliance and returns it encapsulated within
     * a DiscoveredUnit object.
     *
     * @param session An Snmp connection.
     * @param info    Optional information.
     *
     * @return A DiscoveredUnit object that encapsulates information about
     * the appliance.
     *
     * @exception com.valtarex.dsview.server.service.nmm.NmmCommunicationException
     * @exception com.valtarex.dsview.server.service.nmm.NmmOperationException
     */
    @Override
    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info)
        throws NmmOperationException
    {
        Trace.logInfo("CcmDiscoverSupport:discover", "Getting basic appliance info");

        Properties applianceProperties = getMib2Properties(session);

        // Try to find out what sort of unit this is
        String szSysObjectId = applianceProperties.getProperty("sysObjectId");
        Trace.logInfo("CcmDiscoverSupport:discover", "Sys Object ID from appliance" + szSysObjectId);

        // Check to see if this unit needs to have its SNMP settings migrated. The Id of an appliance that
        // does need to be migrated is the Nmm's "snmpToMigrate" id.
        String szMigrationSyObjectId = m_nmm.getId("snmpToMigrate");
        // The migration check comes before the "snmp" id check, so a sysObjectId in both sets is
        // always treated as migration. That path skips the appliance, port, entity and SPC
        // queries, and its unit has no connections.
        if (szMigrationSyObjectId != null && szMigrationSyObjectId.equals(szSysObjectId)) {
            Trace.logInfo("CcmDiscoverSupport:discover", "AVWorks unit!");
            // this is an AVWorks unit which needs it settings migrated
            DiscoveredUnit unitForMigration = createDiscoveredUnitForMigration(
                    applianceProperties);
            return unitForMigration;
        }

        // Check to see if this unit supports SNMP. SNMP enabled appliances are the Nmm's "snmp" ids.
        Set setSupportedSyObjectIds = m_nmm.getIds("snmp");

        // A null id set means no sysObjectId is supported, so discovery ends with the 101
        // operation error below.
        if (setSupportedSyObjectIds != null && setSupportedSyObjectIds.contains(szSysObjectId))   {
            // add properties specific to the type of appliance we found
            getApplianceProperties(session, applianceProperties);

            // root over the serial ports
            Trace.logInfo("CcmDiscoverSupport:discover", "Getting serial port info");
            List serialPortInfoList = getSerialPortInfo(session, applianceProperties);

            // root over the entity table if it is supported
            List entityInfoList = null;

            if(isEntityTableSupported(applianceProperties)) {
                Trace.logInfo("CcmDiscoverSupport:discover", "Getting entity info");
                entityInfoList = getEntityInfo(session);
            }
            else {
                Trace.logInfo("DsrDiscoverSupport:discover",
                      "Entity table not supported so skipping getEntityInfo call");
            }

            // root over the SPC table if it is supported
            List spcInfoList = null;

            // The two branches are mutually exclusive. When PMD is supported, the serial port list
            // is not passed on, and SPC data comes from the combined query.
            if(!isPmdSupported(applianceProperties)) {
                Trace.logInfo("CcmDiscoverSupport:discover", "Getting SPC info");
                spcInfoList = getSpcInfo(session, serialPortInfoList, applianceProperties);
            }
            else {
                Trace.logInfo("DsrDiscoverSupport:discover", "Getting SPC and PMD info");
                spcInfoList = getSpcAndPmdInfo(session, applianceProperties);
            }

            Trace.logInfo("CcmDiscoverSupport:discover", "Creating connections and target devices for discovered CCM");
            DiscoveredUnit duAppliance = createDiscoveredUnit(
                applianceProperties, serialPortInfoList, spcInfoList, entityInfoList);

            return duAppliance;
        }
        else {
            Trace.logError("CcmDiscoverSupport:discover", "The sysObjectId=" +
                szSysObjectId +
                " returned by address=" +
                session.getAddress() + " is not supported by the Nmm");
            // The exception carries no cause, only the code 101.
            throw new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE);
        }
    }

    /**
     * Gets a list of SysObjectIds that are supported by this Nmm.
     *
     * @return  A Set containing the supported SysObjectIds.
     *          Returns null if none are defined.
     */
    @Override
    protected Set getValidSysObjIds()
    {
        // Get the supported SysObjectId's and add the SNMP Settings migration SysObjectId
        // if it is not null.
        Set setSupportedSysObjectIds = m_nmm.getIds("snmp");
        String szMigrationSyObjectId = m_nmm.getId("snmpToMigrate");

        // The migration id is added to the set returned by m_nmm.getIds("snmp"), and that set is
        // changed in place. A new set is created only when there is none, so the result is null
        // only when neither id is defined.
        if (szMigrationSyObjectId != null) {
            if (setSupportedSysObjectIds == null) {
                setSupportedSysObjectIds = new HashSet();
            }

            setSupportedSysObjectIds.add(szMigrationSyObjectId);
        }

        return setSupportedSysObjectIds;
    }

    /**
     * Get MIB2 information from the target device and encapsulate it
     * within a Properties object.
     *
     * @param session  The SNMP session
     *
     * @return  A Properties object containing key/value pairs of MIB information.
     * @throws NmmCommunicationException if the request failed.
     */
    protected Properties getMib2Properties(ApplianceSnmpSession session) throws NmmCommunicationException
    {
        //  --- Fields for identifying the varbinds ---------------------------
        String MIB2_SYSTEM_DESCRIPTION  = "mib-2.system.sysDescr.0";        // Free text description of sys
        String MIB2_SYSTEM_SYSOBJECTID  = "mib-2.system.sysObjectID.0";     // from sysObjectId
        String MIB2_SYSTEM_SYSCONTACT   = "mib-2.system.sysContact.0";      // System contact
        String MIB2_SYSTEM_NAME         = "mib-2.system.sysName.0";         // Administratively assigned name.
        String MIB2_SYSTEM_LOCATION     = "mib-2.system.sysLocation.0";     // Administratively assigned location.

        try
        {
            Trace.logInfo("CcmDiscoverSupport:getMib2Properties", "Creating VarBindList to get");

            // create the varbindlist to send
            VarBindList vbListSend = new VarBindList();

            //  --- Add varbinds ---------------------------------------------
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_DESCRIPTION));
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_SYSOBJECTID));
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_SYSCONTACT));
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_NAME));
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_LOCATION));

            // send the varbindlist
            Trace.logInfo("CcmDiscoverSupport:getMib2Properties", "Sending SNMP request");
            SnmpResponse response = session.get(vbListSend);
            if(response.hasError())
            {
                Trace.logError("CcmDiscoverSupport:getMib2Properties", "SNMP Request failed with error code=" +
                    response.getErrorStatus());
                throw new NmmCommunicationException();
            }

            // put the returned varbindlist into a list
            Trace.logInfo("CcmDiscoverSupport:getMib2Properties", "Retrieving data from returned VarBindList");
            VarBindList vbListReturned = response.getVarBindList();

            // These positions follow the order in which the five varbinds were added above.
            // Reordering the adds without changing these indexes would store values under the
            // wrong property names.
            String szSysDescr       = vbListReturned.varbindAt(0).getStringValue();
            String szSysObjectId    = vbListReturned.varbindAt(1).getStringValue();
            String szSysContact     = vbListReturned.varbindAt(2).getStringValue();
            String szSysName        = vbListReturned.varbindAt(3).getStringValue();
            String szSysLocation    = vbListReturned.varbindAt(4).getStringValue();

            Trace.logInfo("CcmDiscoverSupport:getMib2Properties", "Getting the MAC address of the appliance");
            String szMacAddress = getMacAddress(session);

            // the appliance name falls back to the mac-address, then to the ipaddress
            String szApplianceName = szSysName;
            // If sysName is empty, the name falls back to the MAC address, then to the session
            // address. For example, an empty sysName with no MAC gives the IP address as the name.
            if(szSysName.length() == 0)
            {
                if(szMacAddress.length() != 0)
                    szApplianceName = szMacAddress;
                else
                    szApplianceName = session.getAddress();
            }
            // store the returned values in properties
            Trace.logInfo("CcmDiscoverSupport:getMib2Properties", "Creating properties for the information found");
            Properties properties = new Properties();
            properties.setProperty("name", szApplianceName);
            properties.setProperty("category", Integer.toString(1));
            properties.setProperty("type", m_nmm.getId("dsview"));
            properties.setProperty("ipAddress1", session.getAddress());
            properties.setProperty("sysDescr", szSysDescr);
            properties.setProperty("sysObjectId", szSysObjectId);
            properties.setProperty("sysContact", szSysContact);
            properties.setProperty("sysName", szSysName);
            properties.setProperty("sysLocation", szSysLocation);

            // mac-address is not required to be returned for a successful request
            if(szMacAddress.length() != 0)
                properties.setProperty("macAddress1", szMacAddress);
            Trace.logInfo("CcmDiscoverSupport:getMib2Properties", "Found the following properties: " + properties);
            return properties;
        }
        catch(ExceptionInvalidArgument eia)
        {Trace.logError("CcmDiscoverSupport:getMib2Properties", "Invalid argument", eia);}
        catch(ExceptionUnknownMibName eumn)
        {Trace.logError("CcmDiscoverSupport:getMib2Properties", "Unknown MIB name", eumn);}
        catch(ExceptionVarBindIncompatibleSyntax evbis)
        {Trace.logError("CcmDiscoverSupport:getMib2Properties", "Incompatible syntax", evbis);}
        catch(ExceptionInvalidIndex eii)
        {Trace.logError("CcmDiscoverSupport:getMib2Properties", "Invalid index", eii);}

        // Each library exception is logged above and then turned into this same communication
        // error. Callers therefore see only NmmCommunicationException and not which step failed.
        throw new NmmCommunicationException();
    }

    /**
     * Get properties that are specific to the type of CCM appliance
     *
     * @return  The given Properties object with the appliance specific
     * key/value pairs of MIB information added.
     * @throws NmmCommunicationException if the request failed.
     */
    protected Properties getApplianceProperties(ApplianceSnmpSession session, Properties properties) throws NmmCommunicationException
    {
        //  --- Fields for identifying the varbinds ---------------------------
        String CCM_PORT_TOTAL           = "valtarex.ccm.ccmManagement.ccmPort.ccmPortTotal.0";
        String CCM_CLI_PORT             = "valtarex.ccm.ccmManagement.ccmServer.ccmCLIPort.0";
        String CCM_PART_NUMBER          = "valtarex.ccm.ccmManagement.ccmServer.ccmPartNumber.0";
        String CCM_SERIAL_NUMBER        = "valtarex.ccm.ccmManagement.ccmServer.ccmSerialNumber.0";

        String CCM_MIB_MAJOR_VERSION    = "valtarex.ccm.ccmManagement.ccmServer.ccmMibMajorVersion.0";
        String CCM_MIB_MINOR_VERSION    = "valtarex.ccm.ccmManagement.ccmServer.ccmMibMinorVersion.0";
        String CCM_SECURITY_MODE        = "valtarex.ccm.ccmManagement.ccmServer.ccmDsSecurityMode.0";
        String CCM_SECURITY_CREDENTIALS = "valtarex.ccm.ccmManagement.ccmServer.ccmDsSecurityCredentials.0";

        try
        {
            Trace.logInfo("CcmDiscoverSupport:getApplianceProperties", "Creating VarBindList to get");

            // create the varbindlist to send
            VarBindList vbListSend = new VarBindList();

            //  --- Add varbinds ---------------------------------------------
            vbListSend.addVarBind(new VarBind(CCM_PORT_TOTAL));
            vbListSend.addVarBind(new VarBind(CCM_CLI_PORT));
            vbListSend.addVarBind(new VarBind(CCM_PART_NUMBER));
            vbListSend.addVarBind(new VarBind(CCM_SERIAL_NUMBER));
            vbListSend.addVarBind(new VarBind(CCM_MIB_MAJOR_VERSION));
            vbListSend.addVarBind(new VarBind(CCM_MIB_MINOR_VERSION));
            vbListSend.addVarBind(new VarBind(CCM_SECURITY_MODE));
            vbListSend.addVarBind(new VarBind(CCM_SECURITY_CREDENTIALS));

             // send the varbindlist
            Trace.logInfo("CcmDiscoverSupport:getApplianceProperties", "Sending SNMP request");
            SnmpResponse response = session.get(vbListSend);
            if(response.hasError())
            {
                Trace.logError("CcmDiscoverSupport:getApplianceProperties", "SNMP Request failed with error code=" +
                    response.getErrorStatus());
                throw new NmmCommunicationException();
            }

            // put the returned varbindlist into a list
            Trace.logInfo("CcmDiscoverSupport:getApplianceProperties", "Retrieving data from returned VarBindList");
            VarBindList vbListReturned = response.getVarBindList();

            // store the returned values in properties
            String szSerialPortTotal        = vbListReturned.varbindAt(0).getStringValue();
            String szCliPort                = vbListReturned.varbindAt(1).getStringValue();
            String szPartNumber             = vbListReturned.varbindAt(2).getStringValue();
            String szSerialNumber           = vbListReturned.varbindAt(3).getStringValue();

            String szMibMajorVer            = vbListReturned.varbindAt(4).getStringValue();
            String szMibMinorVer            = vbListReturned.varbindAt(5).getStringValue();
            String szSecurityMode           = vbListReturned.varbindAt(6).getStringValue();
            String szSecurityCreds          = vbListReturned.varbindAt(7).getStringValue();


            // fill in the properties
            properties.setProperty("serialPortTotal", szSerialPortTotal);
            properties.setProperty("cliPortNumber", szCliPort);
            properties.setProperty("partNumber", szPartNumber);
            properties.setProperty("serialNumber", szSerialNumber);

            properties.setProperty("mibMajorVer", szMibMajorVer);
            properties.setProperty("mibMinorVer", szMibMinorVer);
            properties.setProperty("securityMode", szSecurityMode);
            properties.setProperty("securityCredentials", szSecurityCreds);

            Trace.logInfo("CcmDiscoverSupport:getApplianceProperties", "Found the following properties: " + properties);
            return properties;
        }
        catch(ExceptionInvalidArgument eia)
        {Trace.logError("CcmDiscoverSupport:getApplianceProperties", "Invalid argument", eia);}
        catch(ExceptionUnknownMibName eumn)
        {Trace.logError("CcmDiscoverSupport:getApplianceProperties", "Unknown MIB name", eumn);}
        catch(ExceptionVarBindIncompatibleSyntax evbis)
        {Trace.logError("CcmDiscoverSupport:getApplianceProperties", "Incompatible syntax", evbis);}
        catch(ExceptionInvalidIndex eii)
        {Trace.logError("CcmDiscoverSupport:getApplianceProperties", "Invalid index", eii);}

        // Each library exception is logged above and then turned into this same communication
        // error for the caller.
        throw new NmmCommunicationException();
    }

    /**
     * Finds all of the serial ports on the specified CCM.
     *
     * @param session               The SNMP connection to the appliance.
     * @param applianceProperties   The properties object associated with
     *                              the appliance.
     *
     * @return A List of SerialPortInfo if successful.
     *
     * @exception com.valtarex.dsview.server.service.nmm.NmmCommunicationException
     */
    protected List getSerialPortInfo(ApplianceSnmpSession session, Properties applianceProperties)
        throws NmmCommunicationException
    {
        //  --- Fields for identifying the varbinds ---------------------------
        String CCM_PORT_DEVICE_TYPE = "valtarex.ccm.ccmManagement.ccmPort.ccmPortTable.ccmPortTableEntry.ccmPortTableDeviceType";
        String CCM_PORT_NAME        = "valtarex.ccm.ccmManagement.ccmPort.ccmPortTable.ccmPortTableEntry.ccmPortTablePortName";
        String CCM_PORT_INDEX       = "valtarex.ccm.ccmManagement.ccmPort.ccmPortTable.ccmPortTableEntry.ccmPortTableIndex";

        final int MAX_PORTS_IN_REQUEST = 8; // 8 ports per snmp get request max.

        List listOfVarBindLists = new ArrayList();
        List serialPortInfoList = new ArrayList();

        try
        {
            // Each port adds three varbinds (index, device type, name), so a full request holds 8
            // ports, or 24 varbinds. For 20 ports that gives requests of 8, 8 and 4 ports. A
            // missing or non-numeric "serialPortTotal" makes parseInt throw NumberFormatException,
            // which none of the catches below handle. A total of zero or less sends no request and
            // returns an empty list.
            int nSerialPortTotal = Integer.parseInt(applianceProperties.getProperty("serialPortTotal"));
            Trace.logInfo("CcmDiscoverSupport:getSerialPortInfo", "Creating VarBindList to get");

            // create the varbindlist to send
            VarBindList vbListSend = new VarBindList();

            //  --- Create varbinds ------------------------------------------
            int nTotalPortsInRequest = 0;
            for(int nPortIdx = 1; nPortIdx <= nSerialPortTotal; nPortIdx++)
            {
                vbListSend.addVarBind(new VarBind(CCM_PORT_INDEX + "." + nPortIdx));
                vbListSend.addVarBind(new VarBind(CCM_PORT_DEVICE_TYPE + "." + nPortIdx));
                vbListSend.addVarBind(new VarBind(CCM_PORT_NAME + "." + nPortIdx));

                // The counter restarts with each new list, so every batch has at most
                // MAX_PORTS_IN_REQUEST ports. The last, smaller batch is picked up after the loop.
                if(++nTotalPortsInRequest >= MAX_PORTS_IN_REQUEST)
                {
                    listOfVarBindLists.add(vbListSend);
                    nTotalPortsInRequest = 0;
                    vbListSend = new VarBindList();
                }
            }

            // ensure the last incomplete request is added
            if(vbListSend.size() != 0)
                listOfVarBindLists.add(vbListSend);

            Iterator iterVarBindList = listOfVarBindLists.iterator();
            while(iterVarBindList.hasNext())
            {
                vbListSend = (VarBindList)iterVarBindList.next();

                // send the varbindlist
                SnmpResponse response = session.get(vbListSend);
                Trace.logInfo("CcmDiscoverSupport:getSerialPortInfo", "Sending SNMP request");
                if(response.hasError())
                {
                    Trace.logError("CcmDiscoverSupport:getSerialPortInfo", "SNMP Request failed with error code=" +
                        response.getErrorStatus());
                    throw new NmmCommunicationException();
                }

                // process the returned varbindlist
                Trace.logInfo("CcmDiscoverSupport:getSerialPortInfo", "Retrieving data from returned VarBindList");
                VarBindList vbListReturned = response.getVarBindList();
                // The response is read back in steps of three, in the same order the varbinds were
                // added above. The loop assumes the reply keeps that order and holds a multiple of
                // three entries, or varbindAt goes past the end.
                for(int nVarBindIdx = 0; nVarBindIdx < vbListReturned.size(); nVarBindIdx += 3)
                {
                    // The port number comes from the table's index column rather than from the
                    // loop counter. That value feeds both the generated name and the connection
                    // id.
                    int nPortNumber = vbListReturned.varbindAt(nVarBindIdx + 0).getIntegerValue();
                    int nDeviceType = vbListReturned.varbindAt(nVarBindIdx + 1).getIntegerValue();
                    String szName = vbListReturned.varbindAt(nVarBindIdx + 2).getStringValue();

                    Trace.logInfo("CcmDiscoverSupport:getSerialPortInfo", "Discovered Port=" + nPortNumber +
                        " Type=" + nDeviceType + " Name=" + szName);

                    // replace N/A type names with Port created name
                    if(!isValidName(szName))
                    {
                        szName = createPortName(applianceProperties, nPortNumber);
                        Trace.logInfo("CcmDiscoverSupport:getSerialPortInfo", "Replaced invalid port name with name=" +
                            szName);
                    }

                    // create the device connection Id
                    String szConnectionId = "" + nPortNumber;

                    // add the information to the list
                    serialPortInfoList.add(new SerialPortInfo(nPortNumber, szName, nDeviceType, szConnectionId));
                }
            }
            Trace.logInfo("CcmDiscoverSupport:getSerialPortInfo", "Returning SerialPortInfo list");
            return serialPortInfoList;
        }
        catch(ExceptionInvalidArgument eia)
        {Trace.logError("CcmDiscoverSupport:getSerialPortInfo", "Invalid argument", eia);}
        catch(ExceptionUnknownMibName eumn)
        {Trace.logError("CcmDiscoverSupport:getSerialPortInfo", "Unknown MIB name", eumn);}
        catch(ExceptionVarBindIncompatibleSyntax evbis)
        {Trace.logError("CcmDiscoverSupport:getSerialPortInfo", "Incompatible syntax", evbis);}
        catch(ExceptionInvalidIndex eii)
        {Trace.logError("CcmDiscoverSupport:getSerialPortInfo", "Invalid index", eii);}

        // Each library exception is logged above and then turned into this same communication
        // error for the caller.
        throw new NmmCommunicationException();
    }

    /**
     * Creates and populates a DiscoveredUnit object.
     *
     * @param applianceProperties   The Properties object that describes the
     *                              appliance.
     * @param serialPortInfoList    A List of SerialPortInfo objects.
     * @param spcInfoList           A List of SpcInfo objects.
     * @param entityInfoList        A List of EntityInfo objects.
     *
     * @return A DiscoveredUnit object.
     */
    protected DiscoveredUnit createDiscoveredUnit(Properties applianceProperties,
        List serialPortInfoList, List spcInfoList, List entityInfoList)
    {
        DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);

        // determine if the name is a default name
        String szMacAddress = duAppliance.getMacAddress();
        boolean bIsDefaultName = isDefaultName(szMacAddress, m_szApplianceNamePattern,
            duAppliance.getFullName(), m_nApplianceMacIndex);
        duAppliance.setIsDefaultName(bIsDefaultName);

        // determine if the unit is manageable
        duAppliance.setIsManagable(isManagable(applianceProperties));

        Trace.logInfo("CcmDiscoverSupport:createDiscoveredUnit", "Appliance name=" +
            duAppliance.getFullName() + " isDefaultName=" + duAppliance.isDefaultName() +
            " isManagable=" + duAppliance.isManagable());

        // create connections for the appliance
        Trace.logInfo("CcmDiscoverSupport:createDiscoveredUnit", "Creating serial and CLI connections...");
        createSerialAndCliConnections(duAppliance, serialPortInfoList);
        Trace.logInfo("CcmDiscoverSupport:createDiscoveredUnit", "Creating cascade power connections...");
        createCascadeAndPowerConnections(duAppliance, spcInfoList);
        // if Entity Table supported then build SOL connections
        if (isEntityTableSupported(duAppliance.getProperties()))
        {
            Trace.logInfo("CcmDiscoverSupport:createDiscoveredUnit", "Creating serial over LAN connections...");
               createSolConnections(duAppliance, entityInfoList);
        }

        return duAppliance;
    }


    /**
     * Creates and populates a DiscoveredUnit object for appliance that needs
     * SNMP migration.
     *
     * @param applianceProperties   The Properties object that describes the
     *                              appliance.
     *
     * @return A DiscoveredUnit object.
     */
    protected DiscoveredUnit createDiscoveredUnitForMigration(
        Properties applianceProperties)
    {
        DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);

        // determine if the name is a default name
        String szMacAddress = duAppliance.getMacAddress();
        boolean bIsDefaultName = isDefaultName(szMacAddress, m_szApplianceNamePattern,
            duAppliance.getFullName(), m_nApplianceMacIndex);
        duAppliance.setIsDefaultName(bIsDefaultName);

        // determine if the unit is manageable
        duAppliance.setIsManagable(isManagable(applianceProperties));

        // This flag is set after the DiscoveredUnit has been built from the same Properties
        // object. It reaches the unit only if the unit keeps that object rather than a copy.
        applianceProperties.setProperty("migrationNeeded", "true");

        Trace.logInfo("CcmDiscoverSupport:createDiscoveredUnitForMigration", "Appliance name=" +
            duAppliance.getFullName() + " isDefaultName=" + duAppliance.isDefaultName() +
            " isManagable=" + duAppliance.isManagable());

        return duAppliance;
    }

    /**
     * Returns true if the appliance reports no security settings, is in
     * trust all mode (1), or is in secure mode (2) with unassigned
     * credentials (1); false otherwise.
     *
     * @param applianceProperties   The Properties object that describes the
     *                              appliance.
     *
     * @return  true if the unit can be queried, false otherwise.
     */
    protected boolean isManagable(Properties applianceProperties)
    {
        // Define the security constants.
        final String TRUSTALL_MODE              = "1";
        final String SECURE_MODE               = "2";
        final String UNASSIGNED_CREDENTIALS     = "1";
        final String ASSIGNED_CREDENTIALS       = "2";

        String szSecurityMode = applianceProperties.getProperty("securityMode");
        String szSecurityCredentials = applianceProperties.getProperty("securityCredentials");

        // If security items are null, the appliance is first generation.
        // Treat it as managable.
        if(szSecurityMode == null && szSecurityCredentials == null)
            return true;
        // If either are null, unmanagability is indicated (should never get this.)
        else if(szSecurityMode == null || szSecurityCredentials == null)
            return false;
        else
        {
            // If security mode is trust all, the appliance is managable.
            if (szSecurityMode.compareTo(TRUSTALL_MODE) == 0)
                return true;
            // If secure mode AND security credentials are unassigned,
            // the appliance is managable.
            else if(szSecurityMode.compareTo(SECURE_MODE) == 0 &&
                    szSecurityCredentials.compareTo(UNASSIGNED_CREDENTIALS) == 0)
                return true;
            else
                return false;
        }
    }
}
