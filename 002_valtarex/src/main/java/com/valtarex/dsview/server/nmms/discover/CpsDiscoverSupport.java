/*
 * Discovers one CPS appliance over SNMP and turns what it reports into a DiscoveredUnit. discover
 * first calls getApplianceProperties, whose Properties both gate the rest (the sysObjectId must be
 * in the Nmm's supported set) and size the next step (the serial port total). getSerialPortInfo
 * then reads the port table in chunked GET requests and yields SerialPortInfo objects. Those go,
 * with the appliance Properties, to the inherited getSpcInfo and then to createDiscoveredUnit,
 * which also sets the default-name and manageability flags. Every SNMP library exception or error
 * status in the two query methods ends in an NmmCommunicationException.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * <p>
 * Used to discover Valtarex CPS appliances.
 * </p>
 * 
 */
public class CpsDiscoverSupport extends AbstractDiscoverSupport implements DiscoverConstants
{
    /**
     * Runs the discovery steps in a fixed order, because each step consumes what the earlier ones
     * produced: the appliance Properties, then the serial port list, then the SPC list built from
     * both. It either returns the fully assembled unit or throws; no partial unit is returned.
     */
    @Override
    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info)
            throws NmmOperationException
    {
        Trace.logInfo("CpsDiscoverSupport:discover", //$NON-NLS-1$
                "Getting basic appliance info"); //$NON-NLS-1$
        
        // This GET, including the MAC lookup inside it, runs before the support check below, so
        // even an unsupported device is queried once.
        Properties applianceProperties = this.getApplianceProperties(session);
        String szSysObjectId = applianceProperties.getProperty("sysObjectId");
        
        // Supported sysObjectIds come from the Nmm's "snmp" id set; a null set is treated the same
        // as a set that lacks the id.
        Set setSupportedSyObjectIds = m_nmm.getIds("snmp");
        
        // Rejecting here stops discovery before any port-table requests are sent; the exception
        // carries UNSUPPORTED_APPLIANCE and no cause.
        if(setSupportedSyObjectIds == null || setSupportedSyObjectIds.contains(szSysObjectId) == false)
        {
            
            Trace.logError("CpsDiscoverSupport:discover", //$NON-NLS-1$
            "The sysObjectId="+szSysObjectId+" returned by address="+session.getAddress()+" is not supported by the Nmm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            throw new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE);           
        }
        
        Trace.logInfo("CpsDiscoverSupport:discover", //$NON-NLS-1$
                "Getting serial port info"); //$NON-NLS-1$
        // Relies on TOTAL_SERIAL_PORTS_KEY having been stored by getApplianceProperties, which is
        // why that call must come first.
        List serialPortInfoList = getSerialPortInfo(session, applianceProperties);

        Trace.logInfo("CpsDiscoverSupport:discover", //$NON-NLS-1$
                "Getting SPC info"); //$NON-NLS-1$
        List spcInfoList = getSpcInfo(session, serialPortInfoList, applianceProperties);

        Trace.logInfo("CpsDiscoverSupport:discover", //$NON-NLS-1$
                "Creating connections and target devices for discovered CPS"); //$NON-NLS-1$
        // Both lists are passed unchanged; createDiscoveredUnit turns them into connections on the
        // new unit.
        DiscoveredUnit duAppliance = createDiscoveredUnit(applianceProperties, serialPortInfoList
                , spcInfoList);

        return duAppliance;
    }

    /************** Find the CPS appliance configuration **************/

    protected Properties getApplianceProperties(ApplianceSnmpSession session)
    		throws NmmCommunicationException
    {
        // Fetches all thirteen scalar objects in a single GET and maps them into a Properties
        // object keyed by DiscoverConstants. The returned varbinds are read purely by position, so
        // the order of the addVarBind calls below must match the varbindAt indices 0 to 12.
        // Inserting or reordering a requested varbind means shifting every index after it.
        final String MIB2_SYSTEM_DESCRIPTION         = "mib-2.system.sysDescr.0";
        
        final String MIB2_SYSTEM_SYSOBJECTID         = ("mib-2.system.sysObjectID.0");
        final String MIB2_SYSTEM_SYSCONTACT         = ("mib-2.system.sysContact.0");
        final String MIB2_SYSTEM_NAME                = ("mib-2.system.sysName.0");
        final String MIB2_SYSTEM_LOCATION            = ("mib-2.system.sysLocation.0");
        
        final String CPS_PORT_TOTAL                 = "valtarex.cps.cpsManagement.cpsPort.cpsPortTotal.0";
        final String CPS_CLI_PORT                     = "valtarex.cps.cpsManagement.cpsServer.cpsCLIPort.0";
        final String CPS_PART_NUMBER                 = "valtarex.cps.cpsManagement.cpsServer.cpsPartNumber.0";
        final String CPS_SERIAL_NUMBER                = "valtarex.cps.cpsManagement.cpsServer.cpsSerialNumber.0";
        final String CPS_MIB_MAJOR_VERSION             = "valtarex.cps.cpsManagement.cpsServer.cpsMibMajorVersion.0";
        final String CPS_MIB_MINOR_VERSION            = "valtarex.cps.cpsManagement.cpsServer.cpsMibMinorVersion.0";
        
        final String CPS_SECURITY_MODE                = "valtarex.cps.cpsManagement.cpsServer.cpsDsSecurityMode.0";
        final String CPS_SECURITY_CREDENTIALS                = "valtarex.cps.cpsManagement.cpsServer.cpsDsSecurityCredentials.0";

        try
        {
            Trace.logInfo("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                "Creating VarBindList to get"); //$NON-NLS-1$
            VarBindList vbListSend = new VarBindList();
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_DESCRIPTION));
            
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_SYSOBJECTID));
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_SYSCONTACT));
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_NAME));
            vbListSend.addVarBind(new VarBind(MIB2_SYSTEM_LOCATION));
            
            vbListSend.addVarBind(new VarBind(CPS_PORT_TOTAL));
            vbListSend.addVarBind(new VarBind(CPS_CLI_PORT));
            vbListSend.addVarBind(new VarBind(CPS_PART_NUMBER));
            vbListSend.addVarBind(new VarBind(CPS_SERIAL_NUMBER));
            vbListSend.addVarBind(new VarBind(CPS_MIB_MAJOR_VERSION));
            vbListSend.addVarBind(new VarBind(CPS_MIB_MINOR_VERSION));
            
            vbListSend.addVarBind(new VarBind(CPS_SECURITY_MODE));
            vbListSend.addVarBind(new VarBind(CPS_SECURITY_CREDENTIALS));

            Trace.logInfo("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                    "Sending SNMP request"); //$NON-NLS-1$
            // An error status in the response aborts with NmmCommunicationException, so no
            // partially filled Properties is ever returned.
            SnmpResponse response = session.get(vbListSend);
            if (response.hasError())
            {
                Trace.logError("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                        "SNMP Request failed with error code=" + response.getErrorStatus()); //$NON-NLS-1$
                throw new NmmCommunicationException();
            }

            Trace.logInfo("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                    "Retrieving data from returned VarBindList"); //$NON-NLS-1$
            VarBindList vbListReturned = response.getVarBindList();
            String szSysDescr = vbListReturned.varbindAt(0).getStringValue();
            String szSysObjectId = vbListReturned.varbindAt(1).getStringValue();
            String szSysContact = vbListReturned.varbindAt(2).getStringValue();
            String szSysName = vbListReturned.varbindAt(3).getStringValue();
            String szSysLocation = vbListReturned.varbindAt(4).getStringValue();
            String szSerialPortTotal = vbListReturned.varbindAt(5).getStringValue();
            String szCliPort = vbListReturned.varbindAt(6).getStringValue();
            String szPartNumber = vbListReturned.varbindAt(7).getStringValue();
            String szSerialNumber = vbListReturned.varbindAt(8).getStringValue();
            String szMibMajorVer = vbListReturned.varbindAt(9).getStringValue();
            String szMibMinorVer = vbListReturned.varbindAt(10).getStringValue();
            String szSecurityMode = vbListReturned.varbindAt(11).getStringValue();
            String szSecurityCreds = vbListReturned.varbindAt(12).getStringValue();

            Trace.logInfo("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
            "Getting the MAC address of the appliance"); //$NON-NLS-1$
	        // The MAC address comes from the inherited getMacAddress; it is tested with length()
	        // below, so an empty string means no MAC was found.
	        String szMacAddress = getMacAddress(session);
	        
            // Name fallback chain: sysName, else the MAC address, else the session's IP address.
            // For example, an empty sysName with a non-empty MAC gives the MAC as the name, while
            // an empty sysName and an empty MAC give session.getAddress().
            String szApplianceName = szSysName; //sysName is the name unless it is empty
            if (szSysName.length() == 0) //if no sysName
            {
                if (szMacAddress.length() != 0) //if has mac address
                {
                    szApplianceName = szMacAddress; //use mac address as name
                }
                else //no mac address, use IP as name
                {
                    szApplianceName = session.getAddress();
                }
            }
            
            Trace.logInfo("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
            "Creating properties for the information found"); //$NON-NLS-1$
            Properties properties = new Properties();
            // NAME_KEY holds the resolved name, while SYS_NAME_KEY below keeps the raw sysName,
            // which may be empty.
            properties.setProperty(NAME_KEY, szApplianceName);
            properties.setProperty(CATEGORY_KEY,
                    Integer.toString(1)); 
            // TYPE_KEY is taken from the Nmm's "dsview" id, not from anything the appliance
            // reports.
            properties.setProperty(TYPE_KEY,m_nmm.getId("dsview"));
            properties.setProperty(IP_ADDRESS1_KEY, session.getAddress());
            properties.setProperty(SYS_DESCR_KEY, szSysDescr);
            properties.setProperty(SYS_OBJECT_ID_KEY, szSysObjectId);
            properties.setProperty(SYS_CONTACT_KEY, szSysContact);
            
            properties.setProperty(SYS_NAME_KEY, szSysName);
            properties.setProperty(SYS_LOCATION_KEY, szSysLocation);
            properties.setProperty(TOTAL_SERIAL_PORTS_KEY, szSerialPortTotal);
            properties.setProperty(CLI_PORT_KEY, szCliPort);
            properties.setProperty(PART_NUMBER_KEY, szPartNumber);
            properties.setProperty(SERIAL_NUMBER_KEY, szSerialNumber);
            properties.setProperty(MIB_MAJOR_VER_KEY, szMibMajorVer);
            properties.setProperty(MIB_MINOR_VER_KEY, szMibMinorVer);
            properties.setProperty(SECURITY_MODE_KEY, szSecurityMode);
            properties.setProperty(SECURITY_CREDENTIALS_KEY, szSecurityCreds);
            // The MAC key is added only when a MAC was found, so readers of these Properties must
            // handle its absence.
            if(szMacAddress.length() != 0)
	            properties.setProperty(MAC_ADDRESS1_KEY, szMacAddress);

            Trace.logInfo("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                    "Found the following properties: " + properties); //$NON-NLS-1$
            return properties;
        }
        catch (ExceptionInvalidArgument eia)
        {
            // Each SNMP library exception is only logged here. Control then falls through to the
            // throw after the last catch, so callers see a plain NmmCommunicationException without
            // the original cause.
            Trace.logError("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                    "Invalid argument", //$NON-NLS-1$
                    eia);
        }
        catch (ExceptionUnknownMibName eumn)
        {
            Trace.logError("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                    "Unknown MIB name", eumn); //$NON-NLS-1$
        }
        catch (ExceptionVarBindIncompatibleSyntax evbis)
        {
            Trace.logError("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                    "Incompatible syntax", evbis); //$NON-NLS-1$
        }
        catch (ExceptionInvalidIndex eii)
        {
            Trace.logError("CpsDiscoverSupport:getApplianceProperties", //$NON-NLS-1$
                    "Invalid index", eii); //$NON-NLS-1$
        }

        // Reached only after one of the catch blocks above, since the successful path returns
        // earlier.
        throw new NmmCommunicationException();
    }

    /************** Find the serial port configuration for an CPS apppliance **************/

    protected List getSerialPortInfo(ApplianceSnmpSession session,
            Properties applianceProperties) throws NmmCommunicationException
    {
        // Reads port table rows 1 to serialPortTotal, asking for each row's index, device type and
        // name, and builds one SerialPortInfo per returned row. Requests are grouped into chunks
        // of at most MAX_PORTS_IN_REQUEST ports, which is 24 varbinds, and the chunks are sent one
        // after another.
        final String CPS_PORT_DEVICE_TYPE = "valtarex.cps.cpsManagement.cpsPort.cpsPortTable.cpsPortTableEntry.cpsPortTableDeviceType";
        final String CPS_PORT_NAME = "valtarex.cps.cpsManagement.cpsPort.cpsPortTable.cpsPortTableEntry.cpsPortTablePortName";
        final String CPS_PORT_INDEX = "valtarex.cps.cpsManagement.cpsPort.cpsPortTable.cpsPortTableEntry.cpsPortTableIndex";
        
        //limit max port number to 8 in one request
        final int MAX_PORTS_IN_REQUEST = 8;

        int nVarBindIdx;

        List listOfVarBindLists = new ArrayList(); //list of VarBindLists
        List serialPortInfoList = new ArrayList(); //list of SerialPortInfo
        try
        {
            // A missing or non-numeric serialPortTotal makes parseInt throw NumberFormatException,
            // which none of the catch clauses below handles. A total of 0 or less builds no
            // chunks, sends no request and returns an empty list.
            int nSerialPortTotal = Integer
                    .parseInt(applianceProperties.getProperty(TOTAL_SERIAL_PORTS_KEY));
            Trace.logInfo("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                    "Creating VarBindList to get"); //$NON-NLS-1$
            VarBindList vbListSend = new VarBindList(); //create initial one
            int nTotalPortsInRequest = 0;
            // Row indexes are 1-based and are appended as the instance suffix, e.g. ".3" for port
            // 3. Worked chunking: a total of 20 closes full chunks after ports 8 and 16 and leaves
            // ports 17 to 20 (12 varbinds) for the final add, so three requests are sent.
            for (int nPortIdx = 1; nPortIdx <= nSerialPortTotal; nPortIdx++)
            {
                vbListSend.addVarBind(new VarBind(CPS_PORT_INDEX
                        + "." + Integer.toString(nPortIdx)));
                vbListSend.addVarBind(new VarBind(CPS_PORT_DEVICE_TYPE
                        + "." + Integer.toString(nPortIdx)));
                vbListSend.addVarBind(new VarBind(CPS_PORT_NAME
                        + "." + Integer.toString(nPortIdx)));
                
                nTotalPortsInRequest++;
                
                if(nTotalPortsInRequest >= MAX_PORTS_IN_REQUEST)
                {
                    //add the ready-to-send list to listOfVarBindLists for later use
                    listOfVarBindLists.add(vbListSend);
                    //reset these two for next loop
                    nTotalPortsInRequest = 0;
                    vbListSend = new VarBindList();
                }
            }
            //add last one into the list
            if(vbListSend.size() != 0)
            {
                listOfVarBindLists.add(vbListSend);                
            }
            //send request in chunks
            SnmpResponse response;
            VarBindList vbListReturned;

            int nPortNumber;
            int nDeviceType;
            String szName;
            //loop through all the chunks
            for(Iterator iterVarBindList = listOfVarBindLists.iterator() ; iterVarBindList.hasNext();)
            {
                vbListSend = (VarBindList) iterVarBindList.next();
                // Chunks are sent in sequence, and the first error status aborts the whole read,
                // discarding any ports already collected from earlier chunks.
                response = session.get(vbListSend);
                Trace.logInfo("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                    "Sending SNMP request"); //$NON-NLS-1$
                if (response.hasError())
                {
                    Trace.logError("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                            "SNMP Request failed with error code=" + response.getErrorStatus()); //$NON-NLS-1$
                    throw new NmmCommunicationException();
                }
                
                Trace.logInfo("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                "Retrieving data from returned VarBindList"); //$NON-NLS-1$
                vbListReturned = response.getVarBindList(); 
                
                // Steps by 3 because each port contributed the triple index, device type and name,
                // in that order. The response must keep the request order for these offsets to
                // line up.
                for (nVarBindIdx = 0; nVarBindIdx < vbListReturned.size(); nVarBindIdx += 3)
                {
                    // The port number comes from the table's index column, not from the loop
                    // counter that built the request.
                    nPortNumber = vbListReturned.varbindAt(nVarBindIdx
                            + 0).getIntegerValue();
                    nDeviceType = vbListReturned.varbindAt(nVarBindIdx
                            + 1).getIntegerValue();
                    szName = vbListReturned.varbindAt(nVarBindIdx
                            + 2).getStringValue();
    
                    Trace.logInfo("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                            "Discovered Port=" + nPortNumber + " Type=" + nDeviceType //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                    + " Name=" + szName); //$NON-NLS-1$
    
                    // A name rejected by the inherited isValidName is replaced by one that
                    // createPortName builds from the appliance properties and the port number.
                    if (isValidName(szName) == false)
                    {
                        szName = createPortName(applianceProperties, nPortNumber);
                        Trace.logInfo("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                                "Replaced invalid port name with name=" + szName); //$NON-NLS-1$
                    }
    
                    // The connection id is the port number as a decimal string, e.g. "5" for port
                    // 5.
                    String szConnectionId =  (new Integer(nPortNumber)).toString();
                    serialPortInfoList.add(new SerialPortInfo(
                            nPortNumber, szName, nDeviceType, szConnectionId));
                }
            }
        
            Trace.logInfo("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                    "Returning SerialPortInfo list"); //$NON-NLS-1$
            return serialPortInfoList;
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                    "Invalid argument", //$NON-NLS-1$
                    eia);
        }
        catch (ExceptionUnknownMibName eumn)
        {
            Trace.logError("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                    "Unknown MIB name", eumn); //$NON-NLS-1$
        }
        catch (ExceptionVarBindIncompatibleSyntax evbis)
        {
            Trace.logError("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                    "Incompatible syntax", evbis); //$NON-NLS-1$
        }
        catch (ExceptionInvalidIndex eii)
        {
            Trace.logError("CpsDiscoverSupport:getSerialPortInfo", //$NON-NLS-1$
                    "Invalid index", eii); //$NON-NLS-1$
        }

        throw new NmmCommunicationException();
    }

    /********************** Create discovered unit **********************/

    protected DiscoveredUnit createDiscoveredUnit(Properties applianceProperties,
    		List serialPortInfoList, List spcInfoList)
    {
        // Wraps the appliance Properties in a DiscoveredUnit and sets its default-name and
        // manageability flags. It then adds connections: serial and CLI connections from the port
        // list first, cascade and power connections from the SPC list second.
        DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);

        String szMacAddress = duAppliance.getMacAddress();

        // The default-name test combines the unit's MAC and full name with the inherited name
        // pattern and MAC index fields.
        boolean bIsDefaultName = isDefaultName(
                szMacAddress, 
                m_szApplianceNamePattern, duAppliance.getFullName(),
                m_nApplianceMacIndex);
        duAppliance.setIsDefaultName(bIsDefaultName);
        duAppliance.setIsManagable(isManagable(applianceProperties));

        Trace.logInfo("CpsDiscoverSupport:createDiscoveredUnit", //$NON-NLS-1$
                "Appliance name=" + duAppliance.getFullName() + " isDefaultName=" //$NON-NLS-1$ //$NON-NLS-2$
                        + duAppliance.isDefaultName() + " isManagable=" //$NON-NLS-1$
                        + duAppliance.isManagable());

        Trace.logInfo("CpsDiscoverSupport:createDiscoveredUnit", //$NON-NLS-1$
                "Creating serial and CLI connections..."); //$NON-NLS-1$
        createSerialAndCliConnections(duAppliance, serialPortInfoList);

        Trace.logInfo("CpsDiscoverSupport:createDiscoveredUnit", //$NON-NLS-1$
                "Creating cascade power connections..."); //$NON-NLS-1$
        createCascadeAndPowerConnections(duAppliance, spcInfoList);

        return duAppliance;
    }

    /**
     * Decides manageability from the security mode and credentials strings. Both absent gives
     * true; mode "1" gives true whatever the credentials are; mode "2" gives true only with
     * credentials "1"; any other mode gives false; exactly one value present gives false. For
     * example, mode "2" with credentials "2" returns false.
     */
    protected boolean isManagable(Properties applianceProperties)
    {
        final String TRUSTALL_MODE = "1"; //TrustAll mode
        final String SECURE_MODE = "2"; //Secure mode 
        final String UNASSIGNED_CREDENTIALS = "1"; //Credentials unassigned
        final String ASSIGNED_CREDENTIALS = "2"; //Credentials assigned
        
        String szSecurityMode = applianceProperties.getProperty(DiscoverConstants.SECURITY_MODE_KEY);
        String szSecurityCredentials = applianceProperties.getProperty(DiscoverConstants.SECURITY_CREDENTIALS_KEY);
        
        if(szSecurityMode == null && szSecurityCredentials == null)
        {
            //neither value reported, by default, we return manageable
            return true;
        }
        else if(szSecurityMode != null && szSecurityCredentials != null)   
        {
            // Matching is exact string comparison via compareTo, so values such as "01" or " 1"
            // fall into the other-mode branch and return false.
            if(szSecurityMode.compareTo(TRUSTALL_MODE) == 0) //if TrustAll mode, set manageable to true
            {
                return true;
            }
            else if(szSecurityMode.compareTo(SECURE_MODE) == 0) //if in Secure mode, check if Credentials Assigned
            {
                if(szSecurityCredentials.compareTo(UNASSIGNED_CREDENTIALS) == 0) //if credentials unassigned, set manageable to true
                {
                    return true;
                }
                else //if credentials assigned, 
                {
                    return false;
                }
            }
            else//all other mode
            {
                return false;      
            }
        }
        else // only one of the two values is present
        {
            return false;
        }
    }    
}
