/*
 * Discovers one appliance at an address and builds its DiscoveredUnit with a KVM connection for
 * each of nine fixed blade ports. The public entry first checks that TCP/80 is reachable and that
 * the sysObjectID read over SNMP is among the Nmm's "snmp" ids. It then reads a set of MIB objects
 * through an ApplianceSnmpSession into Properties, which become the appliance unit with
 * default-name and manageability flags. If that session-based path throws NmmOperationException, a
 * virtual unit named by its address is built instead with the same blade connections. The
 * "Virtual" property records which path produced the unit, and any session that was created is
 * cleaned up in the finally block.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Emb2DiscoverSupport extends AbstractDiscoverSupport
{
    /**
     * getServerInfo numbers blade ports from 1 up to and including this value; the blade count is
     * fixed here and never read from the device.
     */
    public static final int NUMBER_OF_BLADES = 9;

    /**
     * Returns null when the port check fails or the sysObjectID is missing or unsupported;
     * otherwise it returns a real or virtual unit, unless building the virtual unit fails too.
     * Reads "AvctAddress" and "AvctReadCommunity" from map and hands info to the helper probes.
     */
    public DiscoveredUnit discover(Map map, Map info) throws NmmOperationException
    {
        String szAddress = (String)map.get("AvctAddress");
        String szCommunity = (String)map.get("AvctReadCommunity");

        // The reachability check runs before any SNMP traffic, so an address without TCP/80 yields
        // null without a session being opened.
        if(!DiscoverHelper.isPortAvailable(szAddress, "TCP/80", info))
        {
            return null;
        }
        String szSysObjectId = DiscoverHelper.getSysObjectIdViaSnmp(szAddress, szCommunity, info);
        Set setSupportedSysObjectIds = m_nmm.getIds("snmp");
        // All three conditions must hold; a null probe result or a null supported-id set both end
        // at the final return null.
        if(szSysObjectId != null && setSupportedSysObjectIds != null && setSupportedSysObjectIds.contains(szSysObjectId))
        {
            Trace.logInfo("Emb2DiscoverSupport:discover", "called with address="+szAddress);
            DiscoveredUnit du = null;
            ApplianceSnmpSession session = null;
            try
            {
                Trace.logInfo("Emb2DiscoverSupport:discover", "Establishing a network session to "+szAddress);
                // The session is created inside try so the finally block can release it; if the
                // constructor throws, session stays null and cleanup is skipped.
                session = new ApplianceSnmpSession(szAddress, szCommunity);
                // The overload reads sysObjectId again through this session and repeats the
                // support check before building the unit.
                du = discover(session, info);
                du.setProperty("Virtual", "false");
            }
            catch(NmmOperationException noe)
            {
                // Any NmmOperationException from the session-based path, including the
                // UNSUPPORTED_APPLIANCE thrown by the overload, is turned into a virtual unit
                // rather than passed on.
                du = createVirtualUnit(szAddress);
                du.setProperty("Virtual", "true");
            }
            finally
            {
                if(session != null)
                {
                    session.cleanup();
                }
            }
            return du;
        }
        return null;
    }

    /**
     * Gathers the appliance properties over the session, checks the "sysObjectId" property against
     * the Nmm ids, builds the fixed blade list and assembles the unit with its connections.
     */
    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws NmmOperationException
    {
        Trace.logInfo("Emb2DiscoverSupport:discover", "Getting basic appliance info");

        // get basic info about appliance
        Properties applianceProperties = getApplianceProperties(session);

        String szSysObjectId = applianceProperties.getProperty("sysObjectId");
        Set setSupportedSyObjectIds = m_nmm.getIds("snmp");
        if(setSupportedSyObjectIds == null || !setSupportedSyObjectIds.contains(szSysObjectId))
        {
            Trace.logError("Emb2DiscoverSupport:discover", "The sysObjectId="+szSysObjectId+" returned by address="+session.getAddress()+" is not supported by the Nmm");
            throw new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE);
        }

        Trace.logInfo("Emb2DiscoverSupport:discover", "Getting server info");
        DiscoveredUnit duAppliance = null;
        // duAppliance is still null here; getServerInfo does not read its argument, so this is
        // always the nine-blade list.
        List serverInfoList = getServerInfo(duAppliance);
        // With spcInfoList left null, createDiscoveredUnit skips its cascade and power step.
        List spcInfoList = null;

        Trace.logInfo("Emb2DiscoverSupport:discover", "Creating connections and target devices for discovered NEC IPF");
        duAppliance = createDiscoveredUnit(applianceProperties, spcInfoList, serverInfoList);

        return duAppliance;
    }

    /**
     * Builds a category-1 unit without any SNMP access: its type is the Nmm "dsview" id,
     * ipAddress1 is the address, and each blade gets a direct KVM connection. Any exception is
     * logged and rethrown wrapped in NmmCommunicationException.
     */
    public DiscoveredUnit createVirtualUnit(String szAddress) throws NmmOperationException
    {
        try
        {
            Trace.logInfo("Emb2DiscoverSupport:createVirtualUnit", "Getting basic appliance info");

            String szApplianceName = "";
            String szId = m_nmm.getId("dsview");
            TypeUtil.getUnitDisplayType(szId,false);
            // The unit's name ends up equal to szAddress.
            szApplianceName = szAddress;

            DiscoveredUnit du = new DiscoveredUnit(szApplianceName, 1);
            du.setProperty("type", m_nmm.getId("dsview"));
            du.setProperty("ipAddress1", szAddress);

            Trace.logInfo("Emb2DiscoverSupport:createVirtualUnit", "Getting server info");
            List serverInfoList = getServerInfo(du);

            Trace.logInfo("Emb2DiscoverSupport:createDiscoveredUnit", "Creating cascade and KVM connections...");
            // Unlike createDiscoveredUnit, this uses createKvmConnections, which adds one direct
            // connection per blade.
            createKvmConnections(du, serverInfoList);
            return du;
        }
        catch (Exception ex)
        {
            Trace.logError("Emb2DiscoverSupport:createVirtualUnit", "Failed while creating a a virtual unit.", ex);
            throw new NmmCommunicationException(ex);
        }
    }


    /**
     * Creates a DiscoveredUnit for the NEC IPF, the ConnectedUnits to the NEC IPF and the
     * DiscoveredConnections between the units
     */
    protected DiscoveredUnit createDiscoveredUnit(Properties applianceProperties, List spcInfoList, List serverInfoList)
    {
        DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);
        String szMacAddress = duAppliance.getMacAddress();
        boolean bIsDefaultName = isDefaultName(szMacAddress, m_szApplianceNamePattern, duAppliance.getFullName(), m_nApplianceMacIndex);
        duAppliance.setIsDefaultName(bIsDefaultName);
        // Manageability comes from the securityMode and securityCredentials properties, which
        // getApplianceProperties sets only when the device returned those objects.
        duAppliance.setIsManagable(isManagable(applianceProperties));
        Trace.logInfo("Emb2DiscoverSupport:createDiscoveredUnit", "Appliance name="+duAppliance.getFullName()+" isDefaultName="+duAppliance.isDefaultName()+" isManagable="+duAppliance.isManagable());
        if(spcInfoList != null)
        {
            // create connections
            Trace.logInfo("Emb2DiscoverSupport:createDiscoveredUnit", "Creating cascade and power connections...");
            createCascadeAndPowerConnections(duAppliance, spcInfoList);
        }

        Trace.logInfo("Emb2DiscoverSupport:createDiscoveredUnit", "Creating cascade and KVM connections...");
        createCascadeAndKvmConnections(duAppliance, serverInfoList, null);

        return duAppliance;
    }

    /**
     * Decision table: both properties absent gives true; both present with mode "trustall" gives
     * true; mode "secure" with credentials "unassigned" gives true; everything else, including
     * only one of the two being present, gives false. Example: mode "secure" and credentials
     * "assigned" gives false. Comparisons are exact and case-sensitive.
     */
    protected boolean isManagable(Properties applianceProperties)
    {
        boolean bIsManagable = false;

        // compareTo compares contents, so building these constants with new String does not change
        // the outcome.
        final String TRUSTALL_MODE = new String ("trustall");
        final String SECURE_MODE = new String ("secure");
        final String UNASSIGNED_CREDENTIALS = new String ("unassigned");
        final String ASSIGNED_CREDENTIALS = new String ("assigned");

        String szSecurityMode = applianceProperties.getProperty("securityMode");
        String szSecurityCredentials = applianceProperties.getProperty("securityCredentials");

        if ((szSecurityMode == null) && (szSecurityCredentials == null))
        {
            // If unit does not support these properties, then must be managable
            bIsManagable =  true;
        }
        else
        {
            // Unit supports these properties so determine if unit is managable
            // based on what the current mode and credentials state are
            if ((szSecurityMode != null) && (szSecurityCredentials != null))
            {
                if (szSecurityMode.compareTo(TRUSTALL_MODE) == 0)
                {
                    // When in trustall mode, all units are managable
                    bIsManagable = true;
                }
                else
                {
                    if ((szSecurityMode.compareTo(SECURE_MODE) == 0) &&
                        (szSecurityCredentials.compareTo(UNASSIGNED_CREDENTIALS) == 0))
                    {
                        // When in secure mode, the unit is managable
                        // only if the unit does not have credentials assigned
                        bIsManagable = true;
                    }
                }
            }
        }
        return bIsManagable;
    }

    /**
     * Creates KVM connections from the ports (serverInfoList) to first level DeviceVoyance end points.
     */
    protected void createKvmConnections(DiscoveredUnit duAppliance, List serverInfoList)
    {
        Trace.logInfo("Emb2DiscoverSupport:createKvmConnections", "Creating KVM connections");
        for(Iterator iterServers = serverInfoList.iterator(); iterServers.hasNext();)
        {
            ServerInfo serverInfo = (ServerInfo)iterServers.next();
            createDirectKvmConnection(duAppliance, serverInfo);
        }
    }

    /**
     * Creates a single KVM connection from an appliance port to its first level
     * DeviceVoyance end point.
     */
    protected void createDirectKvmConnection(DiscoveredUnit duAppliance, ServerInfo serverInfo)
    {
        // The target device is named after the ServerInfo, e.g. "Blade 3", with category 2.
        DiscoveredUnit duTargetDevice = new DiscoveredUnit(serverInfo.getName(), 2);
        // Passes an empty MAC and index -1 in the places where the appliance check passes its MAC
        // and m_nApplianceMacIndex, with the video target-device name pattern.
        boolean bIsDefaultName = isDefaultName("", m_szVideoTdNamePattern, duTargetDevice.getFullName(), -1);
        duTargetDevice.setIsDefaultName(bIsDefaultName);
        Trace.logInfo("Emb2DiscoverSupport:createDirectKvmConnection", "KVM TD name="+duTargetDevice.getFullName()+" isDefaultName="+duTargetDevice.isDefaultName());
        int nAppliancePort = serverInfo.getPortNumber();
        // -1 indicates the target device port is not relevant
        RipInfo ripInfo = serverInfo.getRipInfo();
        String szConnectionId;
        // The connection id is the RIP id when RipInfo exists, otherwise the port number as text;
        // for example, port 3 without RipInfo gives "3".
        if (ripInfo != null)
        {
            szConnectionId = ripInfo.getRipId();
        }
        else
        {
            szConnectionId = Integer.toString(nAppliancePort);
        }
            // The appliance side uses the port number both as an int and as its string label; the
            // target side has port -1 and an empty label.
            DiscoveredConnection dcKvmConnection = new DiscoveredConnection(duAppliance, nAppliancePort, ""+nAppliancePort, duTargetDevice, -1, "", szConnectionId, 7, null);

            // The status is set to 1 only when RipInfo exists and its status is not 2; otherwise
            // the connection keeps the status it was constructed with.
            if(ripInfo != null && ripInfo.getStatus() != 2)
            {
                dcKvmConnection.setConnectionStatus(1);

            }
            duAppliance.addConnection(dcKvmConnection);
    }

    /**
     * Builds the server information for each blade port.
     */
    protected List getServerInfo(DiscoveredUnit du)
    {
        List serverInfoList = new ArrayList();
        // For i from 1 to 9 this creates port i with an empty RIP id, channel 0 and name "Blade
        // i"; the du argument is not read.
        for(int i=1; i<= NUMBER_OF_BLADES; i++)
        {
        	int nPort = i;
        	int nChannel = 0;
        	String szRipId = "";
        	String szServerName = "Blade "+i;
            ServerInfo si = new ServerInfo(nPort, szRipId, nChannel, szServerName);
            serverInfoList.add(si);
            Trace.logInfo("Emb2DiscoverSupport:getServerInfo", "Discovered server name="+szServerName+" Port="+nPort+" RIP ID="+szRipId+" Channel="+nChannel);
        }

        return serverInfoList;
    }

    /**
     * Re-runs discovery for a stored Unit using only its IP address. The map carries no
     * "AvctReadCommunity", so discover reads a null community, and a fresh empty info map is
     * passed.
     */
    public DiscoveredUnit discover(Unit unit) throws NmmOperationException
    {
        Map map = new HashMap();
        map.put("AvctAddress", unit.getIpAddress());
        DiscoveredUnit du = discover(map, new HashMap());
        return du;
    }

    /**
     * Fetches all thirteen MIB objects in one session.get and copies them into Properties under
     * this class's own keys. An SnmpOperationException is logged and rethrown wrapped in
     * NmmCommunicationException.
     */
    protected Properties getApplianceProperties(ApplianceSnmpSession session) throws NmmCommunicationException
    {
        try
        {
            HashSet hs = new HashSet();
            hs.add("sysDescr");
            hs.add("sysObjectID");
            hs.add("sysContact");
            hs.add("sysName");
            hs.add("sysLocation");
            hs.add("dsrInputPortTotal");
            hs.add("dsrPartNumber");
            hs.add("dsrSerialNumber");
            hs.add("dsrMibMajorVersion");
            hs.add("dsrMibMinorVersion");
            hs.add("dsrEIDNumber");
            hs.add("dsrDsSecurityMode");
            hs.add("dsrDsSecurityCredentials");

            Trace.logInfo("Emb2DiscoverSupport:getApplianceProperties", "Sending SNMP request to get appliance properties");

            MibMap mibMap = session.get(hs);

            Trace.logInfo("Emb2DiscoverSupport:getApplianceProperties", "Getting values from response");

            String szSysDescr = (String)mibMap.get("sysDescr");
            String szSysObjectId = (String)mibMap.get("sysObjectID");
            String szSysContact = (String)mibMap.get("sysContact");
            String szSysName = (String)mibMap.get("sysName");
            String szSysLocation = (String)mibMap.get("sysLocation");
            // The input port total and both MIB version objects are cast to Integer before
            // toString, so the device must return them as integers.
            String szInputPortTotal = ((Integer)mibMap.get("dsrInputPortTotal")).toString();
            String szPartNumber = (String)mibMap.get("dsrPartNumber");
            String szSerialNumber = (String)mibMap.get("dsrSerialNumber");
            String szMibMajorVer = ((Integer)mibMap.get("dsrMibMajorVersion")).toString();
            String szMibMinorVer = ((Integer)mibMap.get("dsrMibMinorVersion")).toString();
            String szEidNumber = (String)mibMap.get("dsrEIDNumber");
            String szSecurityMode = (String)mibMap.get("dsrDsSecurityMode");
            String szSecurityCreds = (String)mibMap.get("dsrDsSecurityCredentials");
            Trace.logInfo("Emb2DiscoverSupport:getApplianceProperties", "Getting the MAC address of the appliance");
            String szMacAddress = getMacAddress(session);

            // Name fallback: sysName if non-empty, else the MAC address, else the session address.
            // For example, an empty sysName with a non-empty MAC makes the MAC the name.
            String szApplianceName = szSysName;
            if(szSysName.length() == 0)
            {
                if(szMacAddress.length() != 0)
                {
                    szApplianceName = szMacAddress;
                }
                else
                {
                    szApplianceName = session.getAddress();
                }
            }

            Trace.logInfo("Emb2DiscoverSupport:getApplianceProperties", "Creating properties for the information found");
            Properties properties = new Properties();
            properties.setProperty("name", szApplianceName);
            // Category 1 is the same category createVirtualUnit gives its unit.
            properties.setProperty("category", Integer.toString(1));
            properties.setProperty("type", m_nmm.getId("dsview"));
            properties.setProperty("ipAddress1", session.getAddress());
            properties.setProperty("sysDescr", szSysDescr);
            // Stored under "sysObjectId" (lower-case d), which is the key the session-based
            // discover overload reads back.
            properties.setProperty("sysObjectId", szSysObjectId);
            properties.setProperty("sysContact", szSysContact);
            properties.setProperty("sysName", szSysName);
            properties.setProperty("sysLocation", szSysLocation);
            properties.setProperty("inputPortTotal", szInputPortTotal);
            properties.setProperty("partNumber", szPartNumber);
            properties.setProperty("serialNumber", szSerialNumber);
            properties.setProperty("mibMajorVer", szMibMajorVer);
            properties.setProperty("mibMinorVer", szMibMinorVer);
            // The EID number is exposed as the "assetTag" property.
            properties.setProperty("assetTag", szEidNumber);
            // security objects may be missing on units that do not support them
            if(szSecurityMode != null)
            {
                properties.setProperty("securityMode", szSecurityMode);
            }
            if(szSecurityCreds != null)
            {
                properties.setProperty("securityCredentials", szSecurityCreds);
            }
            // macAddress1 is set only when a MAC was found, so readers must handle its absence.
            if(szMacAddress.length() != 0)
            {
                properties.setProperty("macAddress1", szMacAddress);
            }

            Trace.logInfo("Emb2DiscoverSupport:getApplianceProperties", "Found the following properties: "+properties);
            return properties;
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError("Emb2DiscoverSupport:getApplianceProperties", "Mib Access failed", soe);
            throw new NmmCommunicationException(soe);
        }
    }

    /**
     * Returns false only when the "AvctEmb2Status" value is "avctNotResponding", or when it is
     * "avctResponding" and a non-null "AvctEmb2Type" differs from the Nmm "snmp" id. A missing
     * status, a missing type or a matching type all give true.
     */
    private boolean isFullDiscoveryNeeded(Map discoverInfo)
    {
        String protoStatus = (String)discoverInfo.get("AvctEmb2Status");
        if (protoStatus != null)
        {
            if (protoStatus.equals("avctResponding"))
            {
                String protoType = (String)discoverInfo.get("AvctEmb2Type");
                String nmmId = m_nmm.getId("snmp");
                if (protoType != null)
                {
                    if (!protoType.equals(nmmId))
                    {
                        return false;
                    }
                }
            }
            else if (protoStatus.equals("avctNotResponding"))
            {
                return false;
            }
        }
        return true;
    }
}
