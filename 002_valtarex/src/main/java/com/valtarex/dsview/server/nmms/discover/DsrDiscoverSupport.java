package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DsrDiscoverSupport extends AbstractDiscoverSupport
{

  /**
   * Discover a appliance/server/spc.
   * 
   * @param info Discover information.
   * @return the discovered appliance unit
   * @throws NmmOperationException if an error occurs.
   */
  protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info)
    throws NmmOperationException
  {
    // get basic appliance information from dsr
    Trace.logInfo("DsrDiscoverSupport:discover",
      "Getting basic appliance info");
    Properties applianceProperties = getApplianceProperties(session);
    // make sure the sysobject id is registered as one of the supported
    // object ids
    String szSysObjectId = applianceProperties
      .getProperty("sysObjectId");
    // An appliance is rejected when the NMM has no "snmp" id set, or when its sysObjectId is not
    // in that set.
    Set setSupportedSyObjectIds = m_nmm
      .getIds("snmp");
    if (setSupportedSyObjectIds == null
      || !setSupportedSyObjectIds.contains(szSysObjectId))
    {
      String msg = "The sysObjectId=" + szSysObjectId + " returned by address="
        + session.getAddress() + " is not supported by the Nmm";
      Trace.logError("DsrDiscoverSupport:discover", msg);
      // Discovery stops here, before any server, RIP or SPC tables are read.
      throw new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE);
    }
    // get server information from dsr
    Trace.logInfo("DsrDiscoverSupport:discover", "Getting server info");
    List serverInfoList = getServerInfo(session);
    // get rip information from dsr
    Trace.logInfo("DsrDiscoverSupport:discover", "Getting RIP info");
    HashMap hmRipInfo = getRipInfo(session);
    // servers whose rip id has no matching entry in the rip table are
    // removed from the list of servers found
    List noRipList = combineServerInfoAndRipInfo(serverInfoList, hmRipInfo);
    Iterator iterNoRip = noRipList.iterator();
    while (iterNoRip.hasNext())
    {
      ServerInfo serverInfo = (ServerInfo) iterNoRip.next();
      Trace.logInfo("DsrDiscoverSupport:discover", "Removing server name="
        + serverInfo.getName() + " on appliance port=" + serverInfo.getPortNumber()
        + " from list of servers found because a RIP with"
        + " RIP ID=" + serverInfo.getRipId() + " does not exist"
        + " in the RIP table");
      // Removal relies on the returned entries being found in serverInfoList through equals().
      serverInfoList.remove(serverInfo);
    }
    // get spc information from dsr (if spcs are supported by the appliance)
    List serialPortInfoList = null;
    List spcInfoList = null;
    // The SPC table index OID being null or empty is the only signal that SPCs are unsupported. In
    // that case spcInfoList stays null, and createDiscoveredUnit then skips power connections.
    if (m_szSpcTableIndexOid == null || m_szSpcTableIndexOid.length() == 0)
    {
      Trace.logInfo("DsrDiscoverSupport:discover",
        "SPCs not supported so skipping getSpcInfo call");
    }
    else
    {
      // determine if PMDs are supported by the appliance
      if (!isPmdSupported(applianceProperties))
      {
        Trace.logInfo("DsrDiscoverSupport:discover",
          "Getting SPC serial port info");
        serialPortInfoList = getSpcSerialPortInfo(session, applianceProperties);
        Trace.logInfo("DsrDiscoverSupport:discover",
          "Getting SPC info");
        spcInfoList = getSpcInfo(session, serialPortInfoList, applianceProperties);
      }
      else
      {
        Trace.logInfo("DsrDiscoverSupport:discover",
          "Getting SPC and PMD info");
        spcInfoList = getSpcAndPmdInfo(session, applianceProperties);
      }
    }
    // get cascade switch information from dsr (if cascades are supported by
    // the appliance)
    List csInfoList = null;
    if (isCsTableSupported(applianceProperties))
    {
      Trace.logInfo("DsrDiscoverSupport:discover",
        "Getting cascade switch info");
      csInfoList = getCsInfo(session);
    }
    else
    {
      Trace.logInfo("DsrDiscoverSupport:discover",
        "Cascade switch table not supported so skipping getCsInfo call");
    }
    // create the connections and target devices for the appliance
    Trace.logInfo("DsrDiscoverSupport:discover",
      "Creating connections and target devices for discovered DSR");
    DiscoveredUnit duAppliance = createDiscoveredUnit(applianceProperties,
      spcInfoList, serverInfoList, csInfoList);
    return duAppliance;    
  }
  
  /**
   * This method reads basic appliance information from the appliance.
   * 
   * @return a populated <code>Properties</code> object
   * @throws NmmCommunicationException if an error occurs.
   */
  protected Properties getApplianceProperties(ApplianceSnmpSession session)
    throws NmmCommunicationException
  {
    try
    {
      // add all of the properties that we want to read to a set
      Set applianceProperties = new HashSet();
      applianceProperties.add("sysDescr");
      applianceProperties.add("sysObjectID");
      applianceProperties.add("sysContact");
      applianceProperties.add("sysName");
      applianceProperties.add("sysLocation");
      applianceProperties.add("dsrInputPortTotal");
      applianceProperties.add("dsrPartNumber");
      applianceProperties.add("dsrSerialNumber");
      applianceProperties.add("dsrMibMajorVersion");
      applianceProperties.add("dsrMibMinorVersion");
      applianceProperties.add("dsrEIDNumber");
      applianceProperties.add("dsrDsSecurityMode");
      applianceProperties.add("dsrDsSecurityCredentials");
      // call mib access with the properties that we would like to read
      Trace.logInfo("DsrDiscoverSupport:getApplianceProperties",
        "Sending SNMP request to get appliance properties");
      MibMap mibMap = session.get(applianceProperties);
      // copy the information from the mib access response to vars
      Trace.logInfo("DsrDiscoverSupport:getApplianceProperties",
        "Getting values from response");
      String szSysDescr = (String)mibMap.get("sysDescr");
      // The MIB name is "sysObjectID", but it is stored under the property key "sysObjectId",
      // which discover() reads back.
      String szSysObjectId = (String)mibMap.get("sysObjectID");
      String szSysContact = (String)mibMap.get("sysContact");
      String szSysName = (String)mibMap.get("sysName");
      String szSysLocation = (String)mibMap.get("sysLocation");
      // These MIB values arrive as Integer and are stored as strings, because Properties holds
      // only strings.
      String szInputPortTotal = ((Integer)mibMap.get("dsrInputPortTotal"))
        .toString();
      String szPartNumber = (String)mibMap.get("dsrPartNumber");
      String szSerialNumber = (String)mibMap.get("dsrSerialNumber");
      String szMibMajorVer = ((Integer)mibMap.get("dsrMibMajorVersion"))
        .toString();
      String szMibMinorVer = ((Integer)mibMap.get("dsrMibMinorVersion"))
        .toString();
      String szEidNumber = (String)mibMap.get("dsrEIDNumber");
      String szSecurityMode = (String)mibMap.get("dsrDsSecurityMode");
      String szSecurityCreds = (String)mibMap
        .get("dsrDsSecurityCredentials");
      // get the mac address (this is optional)
      Trace.logInfo("DsrDiscoverSupport:getApplianceProperties",
        "Getting the MAC address of the appliance");
      String szMacAddress = getMacAddress(session);
      // if system name is blank, then set it to mac address or ip address
      String szApplianceName = szSysName;
      // The fallback order for the appliance name is sysName, then the MAC address, then the
      // session IP address.
      if (szSysName.length() == 0)
      {
        if (szMacAddress.length() != 0) szApplianceName = szMacAddress;
        else szApplianceName = session.getAddress();
      }
      // create properties from the information we retrieved above
      Trace.logInfo("DsrDiscoverSupport:getApplianceProperties",
        "Creating properties for the information found");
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
      properties.setProperty("inputPortTotal", szInputPortTotal);
      properties.setProperty("partNumber", szPartNumber);
      properties.setProperty("serialNumber", szSerialNumber);
      properties.setProperty("mibMajorVer", szMibMajorVer);
      properties.setProperty("mibMinorVer", szMibMinorVer);
      properties.setProperty("assetTag", szEidNumber);
      if (szSecurityMode != null) properties.setProperty("securityMode", szSecurityMode);
      if (szSecurityCreds != null) properties.setProperty("securityCredentials", szSecurityCreds);
      // if we found a mac then set MAC address property
      if (szMacAddress.length() != 0)
      {
        properties.setProperty("macAddress1", szMacAddress);
      }
      Trace.logInfo("DsrDiscoverSupport:getApplianceProperties",
        "Found the following properties: " + properties);
      return properties; 
    }
    catch (SnmpOperationException soe)
    {
      Trace.logError("DsrDiscoverSupport:getApplianceProperties",
        "Mib Access failed", soe);
      throw new NmmCommunicationException(soe);
    }
  }

  /**
   * This method reads the spc serial port information from the DSR serial
   * table. The return list contains objects of type <code>SerialPortInfo</code>.
   * 
   * @return a list of <code>SerialPortInfo</code>
   * @throws NmmCommunicationException if an error occurs.
   */
  protected List getSpcSerialPortInfo(ApplianceSnmpSession session,
    Properties applianceProperties)
    throws NmmCommunicationException
  {
    List spcSerialPortInfo = new ArrayList();
    try
    {
      // add all of the properties that we want to read for each spc serial
      // port to a set (we only want to read the port names and port index's)
      Set spcSerialPortInfoIndexes = new HashSet();
      spcSerialPortInfoIndexes.add("dsrSerialTablePortIndex[3][]");
      spcSerialPortInfoIndexes.add("dsrSerialTablePortName[3][]");
      // call mib access with the properties that we would like to read
      Trace.logInfo("DsrDiscoverSupport:getSpcSerialPortInfo",
        "Sending SNMP request to get SPC port information");
      MibMap mibMapTable = session.get(spcSerialPortInfoIndexes);
      // The index column map is keyed by row suffix. The same suffix is appended to the name
      // column's base OID to find that row's port name.
      MibMap mibMapIndexes = 
        (MibMap)mibMapTable.get("dsrSerialTablePortIndex[3][]");
      // iterate through the port indexes
      String szKey = null;
      Integer integerIndex = null;
      String szName = null;
      for (Iterator iter = mibMapIndexes.entrySet().iterator(); iter.hasNext(); )
      {
        Map.Entry mapEntry = (Map.Entry)iter.next();
        szKey = (String)mapEntry.getKey();
        integerIndex = (Integer)mapEntry.getValue();
        // get the name of the spc serial port
        szName = (String)mibMapTable.get(
          "dsrSerialTablePortName[3]" + szKey);
        Trace.logInfo("DsrDiscoverSupport:getSpcSerialPortInfo",
          "Discovered SPC name=" + szName + " port index=" + integerIndex.intValue());
        // if the name of the spc port is invalid then create a name to use
        // for the port to replace the invalid name
        if (isValidName(szName) == false)
        {
          // An invalid name is replaced by one built from the appliance properties and the port
          // index.
          szName = createPortName(applianceProperties, integerIndex);
          Trace.logInfo("DsrDiscoverSupport:getSpcSerialPortInfo",
            "Replaced invalid port name with name=" + szName);
        }
        // create a connection id for the SPC connection, in the form: 3.index
        // where index is the serial port number/index.
        String szConnectionId = "3." + integerIndex.toString();
        // create an object containing the information that we discovered
        SerialPortInfo portInfo = new SerialPortInfo(integerIndex, szName,
          2, szConnectionId);
        spcSerialPortInfo.add(portInfo);
      }
      return spcSerialPortInfo;      
    }
    catch (SnmpOperationException soe)
    {
      Trace.logError("DsrDiscoverSupport:getSpcSerialPortInfo",
        "Mib Access failed", soe);
      throw new NmmCommunicationException(soe);
    }
  }
  
  /**
   * This method creates a connection and target device for each server, power
   * device, and cascade switch found on the appliance.
   * 
   * @param applianceProperties contains information about the appliance
   * @param spcInfoList contains information about the spcs found on the appliance
   * @param serverInfoList contains information about the servers found on the
   *        appliance
   * @param csInfoList contains information about the cascade switches found on
   *        the appliance
   * @return a populated discovered unit object
   */
  protected DiscoveredUnit createDiscoveredUnit(Properties applianceProperties,
    List spcInfoList, List serverInfoList, List csInfoList)
  {
    // create the new appliance object
    DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);
    String szMacAddress = duAppliance.getMacAddress();
    // determine if a default appliance name is being used
    boolean bIsDefaultName = isDefaultName(szMacAddress,
      m_szApplianceNamePattern, duAppliance.getFullName(),
      m_nApplianceMacIndex);
    duAppliance.setIsDefaultName(bIsDefaultName);
    duAppliance.setIsManagable(isManagable(applianceProperties));
    Trace.logInfo("DsrDiscoverSupport:createDiscoveredUnit",
      "Appliance name=" + duAppliance.getFullName()
      + " isDefaultName=" + duAppliance.isDefaultName()
      + " isManagable=" + duAppliance.isManagable());
    // create connections and target devices for the appliance's cascade
    // switches and power devices (if spc information was discovered)
    if (spcInfoList != null)
    {
      Trace.logInfo("DsrDiscoverSupport:createDiscoveredUnit",
        "Creating cascade and power connections...");
      createCascadeAndPowerConnections(duAppliance, spcInfoList);
    }
    // create connections and target devices for the appliance's servers and
    // cascade switches 
    Trace.logInfo("DsrDiscoverSupport:createDiscoveredUnit",
      "Creating cascade and KVM connections...");
    // KVM and cascade connections are always created, even when csInfoList is null.
    createCascadeAndKvmConnections(duAppliance, serverInfoList, csInfoList);
    // look for dell enclosures once all of the connections are created
    updateDellEnclosureUnits(duAppliance);
    return duAppliance;
  }

  /**
   * If the appliance has dell enclosures connected to it then update them now
   * that we have enough information from the appliance to determine their
   * proper device types. Also update the devices connected to the enclosure
   * with the correct device type.
   * 
   * @param duAppliance the appliance that is being discovered
   */
  private void updateDellEnclosureUnits(DiscoveredUnit duAppliance)
  {
    // iterate through the appliance's connections and look for cascades
    // connected to the appliance
    Iterator iterApplianceConnections = duAppliance.getCascadeKvmConnections()
      .iterator();
    while (iterApplianceConnections.hasNext())
    {
      // get the next cascade connection from the appliance
      DiscoveredConnection dcCascadeKvm = 
        (DiscoveredConnection)iterApplianceConnections.next();
      DiscoveredUnit duTargetSide = dcCascadeKvm.getTargetSideUnit();
      if (duTargetSide != null)
      {
        // look for dell enclosures connected as cascades
        String szUnitType = duTargetSide.getProperty("type");
        if (szUnitType != null)
        {
          try
          {
            // parse the unit type from the connected device since it could be
            // an enclosure (if the unit type isn't an integer then ignore it)
            int nUnitType = Integer.parseInt(szUnitType);
            // if the unit type indicates this is an enclosure then process it
            // accordingly
            if (nUnitType == 120)
            {
              // append the cascade device category to the device connected
              // to the appliance
              String szCascadeCategories = Utils.appendString(
                duTargetSide.getProperty("category"),
                Integer.toString(5));
              duTargetSide.setProperty("category", szCascadeCategories);
              // get the list of connections for the enclosure so that we can
              // set it up properly; devices are connected to the enclosure
              List listConn = duTargetSide.getConnections();
              Iterator iter = listConn.iterator();
              while (iter.hasNext())
              {
                DiscoveredConnection dcToTarget =
                  (DiscoveredConnection)iter.next();
                // make sure we have a reference to the target
                if (dcToTarget != null)
                {
                  DiscoveredUnit du = dcToTarget.getTargetSideUnit();
                  // make sure we have a reference to the target
                  if (du != null)
                  {
                    // look for the blade device type in the type mapping
                    TypeMapping typeMapping =
                      TypeMapping.findTypeByExternalValue(2, 0, "Blade");
                    if (typeMapping != null)
                    {
                      int nInternalUnitType = typeMapping.getInternalValue();
                      // if we found the device type we're looking for then set the
                      // device type for the device connected to the enclosure
                      if (nInternalUnitType != -1)
                      {
                        du.setProperty("type", "" + nInternalUnitType);
                        // set the proper categories for the connected device
                        String szTargetCategories = "6,2";
                        du.setProperty("category", szTargetCategories);
                      }
                    }
                  }
                }
              }
            }
          }
          catch (NumberFormatException nfe)
          {
          }
          catch (SQLException sqle)
          {
            Trace.logError("DsrDiscoverSupport:updateDellEnclosureUnits",
              "Unable to update dell enclosure unit from appliance: " +
              duAppliance.getProperty("name"));
            // A lookup failure abandons the whole scan, so any enclosures later in the list are
            // not updated.
            return;
          }
        }
      }
    }
  }

  /**
   * Determine whether appliances is manageable by DVS based on security mode 
   * and security credentials.
   * 
   * @param applianceProperties an appliance in the device tree
   * @return true if it is manageable, otherwise false 
   */
  protected boolean isManagable(Properties applianceProperties)
  {
    String TRUSTALL_MODE = "trustall";
    String SECURE_MODE = "secure";
    String UNASSIGNED_CREDENTIALS = "unassigned";
    String ASSIGNED_CREDENTIALS = "assigned";

    String szSecurityMode = applianceProperties.getProperty("securityMode");
    String szSecurityCredentials = applianceProperties
      .getProperty("securityCredentials");

    // if both fields not present - older appl - manage it
    if(szSecurityMode == null && szSecurityCredentials == null) return true;
    else if(szSecurityMode == null || szSecurityCredentials == null)
      return false;

    // Only "trustall" mode, or "secure" mode with "unassigned" credentials, counts as manageable.
    // Every other combination returns false.
    if (szSecurityMode.compareTo(TRUSTALL_MODE) == 0) return true;
    else if (szSecurityMode.compareTo(SECURE_MODE) == 0 &&
    szSecurityCredentials.compareTo(UNASSIGNED_CREDENTIALS) == 0) 
      return true;
    return false;
  }

  /* (non-Javadoc)
   * @see com.valtarex.dsview.server.nmms.discover.DiscoverSupport#discoverByRange(java.util.Map, java.util.Map)
   */
  public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info) throws NmmOperationException
  {
    Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Entered for " + m_nmm.getId("uniqueId"));
    // Both the IPv6 network and the prefix length must be present and non-empty, otherwise an
    // NmmOperationException is thrown.
    String ipV6Net = (String) entityMap.get("AvctDiscoverIpv6Network");
    if (ipV6Net != null && ipV6Net.length() != 0)
    {
      String prefixLen = (String) entityMap.get("AvctDiscoverIpv6Bits");
      if (prefixLen != null && prefixLen.length() != 0)
      {
        // The default of 64 applies only when the prefix text does not parse as an integer.
        int prefixLength = 64;
          try
          {
            prefixLength = Integer.parseInt(prefixLen);
          }
          catch (NumberFormatException ex)
          {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange",
              "Invalid IPV6 Prefix, defaulting to prefix= 64");
          }
          
          InetAddress ia = null;
          try
          {
            ia = InetAddress.getByName(ipV6Net);
          }
          catch (UnknownHostException uhe)
          {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange",
              "Could not convert " + ipV6Net + " to an InetAddress ");
            throw new NmmOperationException("Could not convert address");
          }
          
          // pick the multicast address matching the scope of the address
          String mcAddr = "ff0E::ffff:3211";
          if (Utils.isOrgLocalAddress(ia.getAddress()[0]))
          {
            mcAddr = "ff08::ffff:3211";
          }
          else if (ia.isLinkLocalAddress())
          {
            mcAddr = "ff02::ffff:3211";
          }

          
          AidpDiscoverInfo[] adi = null;
          try
          {
            AidpSession sess = new AidpSession(InetAddress.getByName(mcAddr));
            adi = sess.discoverIPV6(ia, prefixLength);
          }
          catch (UnknownHostException uhe)
          {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange",
              "Could not convert " + mcAddr + " to an InetAddress ");
            throw new NmmOperationException("Could not convert address");
          }
          catch (IOException ioe)
          {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange",
              "Received an IOException on the discoverIPV6 call");
            throw new NmmOperationException(ioe.getMessage());
          }
          
        // loop through and discover the DSViews
        if (adi != null)
        {
          ArrayList<DiscoveredUnit> duList = new ArrayList<DiscoveredUnit>();
          // Only responders whose model, as a string, is in the NMM's "aidp" id set are
          // discovered.
          Set ids = m_nmm.getIds("aidp");
          for (int i = 0; i < adi.length; i++)
          {
            String aidpType = "" + adi[i].getModel();
            if (ids.contains(aidpType))
            {
              // Each responder gets its own copy of the entity map with AvctAddress replaced, so
              // entityMap itself is left unchanged.
              Map newMap = new HashMap();
              newMap.putAll(entityMap);
              newMap.put("AvctAddress", adi[i].getIpAddress().toString());
              // now discover 'em
              DiscoveredUnit du = discover(newMap, info);
              if (du != null) duList.add(du);
            }
          }
          Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Leaving for " + m_nmm.getId("uniqueId"));
          return duList;
        }
        else
        {
          Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Leaving for " + m_nmm.getId("uniqueId") + ", returning NULL");
          // When the AIDP call returns no array, the result is null rather than an empty list.
          return null;
        }
      }
      else
      {
        Trace.logInfo("DsrDiscoverSupport:discoverByRange", "No IPV6 Prefix Length entered");
        throw new NmmOperationException("No IPV6 Prefix Length entered");
      }
    }
    else
    {
      Trace.logInfo("DsrDiscoverSupport:discoverByRange", "No IPV6 Address entered");
      throw new NmmOperationException("No IPV6 Range passed");
    }
  }
  
  public int computeNetPrefixLen(InetAddress ia)
  {
    int nPrefixLen;
    byte addr[] = ia.getAddress();
    nPrefixLen = addr.length;
    int mask = nPrefixLen * 8;
    // count trailing zero bits from the end of the address
    for (int i = nPrefixLen - 1; i >= 0; i--)
    {
      byte currByte = addr[i];
      byte checkMask = 0x01;
      for (int j = 0; j < 8; j++)
      {
        // The first set bit, scanning from the least significant bit of the last byte, ends the
        // count.
        if ((currByte & checkMask) == checkMask)
        {
          // Setting i to -1 before the break also ends the outer loop, because its next decrement
          // fails the i >= 0 test.
          i = -1;
          break;
        }
        // Each zero bit seen before the first set bit shortens the prefix by one.
        mask--;
        checkMask = (byte) (checkMask << 1);
      }
    }
    return mask;
  }

}
