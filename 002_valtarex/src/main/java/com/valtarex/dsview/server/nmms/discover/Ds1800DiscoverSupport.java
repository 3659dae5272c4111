/*
 * Discovers a DS1800 appliance over SNMP and turns it into a DiscoveredUnit. discover first calls
 * getApplianceProperties, which reads a fixed set of MIB values in one request and maps them to
 * property keys. It then checks the returned sysObjectId against the Nmm's "snmp" ids and, only if
 * it matches, fetches server info and hands both to createDiscoveredUnit. That method sets the
 * default-name and manageability flags, using isManagable on the security keys stored earlier, and
 * then builds the connections. The work relies on inherited state: m_nmm, the name pattern and the
 * MAC index.
 */
package com.valtarex.dsview.server.nmms.discover;

import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Ds1800DiscoverSupport extends AbstractDiscoverSupport
{
    /**
     * Reads the appliance properties through the session, checks that its
     * sysObjectId is supported by the Nmm and then creates and returns the
     * DiscoveredUnit object with its connections.
     * @param session
     * @param info
     */
    @Override
    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws NmmOperationException
    {
        Trace.logInfo("Ds1800DiscoverSupport:discover", "Getting basic appliance info");
        Properties applianceProperties = getApplianceProperties(session);
        String szSysObjectId = applianceProperties.getProperty("sysObjectId");
        Set setSupportedSyObjectIds = m_nmm.getIds("snmp");
        
        // A null id set from the Nmm rejects every appliance. Server info is only requested after
        // this check, so an unsupported appliance costs just the property read and MAC lookup
        // before UNSUPPORTED_APPLIANCE is thrown.
        if (setSupportedSyObjectIds != null && setSupportedSyObjectIds.contains(szSysObjectId))
        {
            Trace.logInfo("Ds1800DiscoverSupport:discover", "Getting server info");
            List serverInfoList = getServerInfo(session);
           
            //Create connections and target devices
            Trace.logInfo("Ds1800DiscoverSupport:discover", "Creating connections and target devices for discovered DS1800");
            DiscoveredUnit duAppliance = createDiscoveredUnit(applianceProperties, serverInfoList);
            return duAppliance;
        }
        else
        {
            Trace.logError("Ds1800DiscoverSupport:discover", "The sysObjectId=" + szSysObjectId + " returned by address=" + session.getAddress() + " is not supported by the Nmm");
            throw new NmmOperationException(null, NmmErrorCode.UNSUPPORTED_APPLIANCE);
        }
    }
    

	protected Properties getApplianceProperties(ApplianceSnmpSession session) throws NmmCommunicationException
	{
		try 
		{
			// All names go into a single session.get call, so the values come from one request.
			// Any SnmpOperationException raised anywhere in the try block is logged and rethrown
			// as NmmCommunicationException.
			HashSet hs = new HashSet();
			hs.add("sysDescr");
			hs.add("sysObjectID");
			hs.add("sysContact");
			hs.add("sysName");
			hs.add("sysLocation");
			hs.add("ds1800InputPortTotal");
			hs.add("ds1800PartNumber");
			hs.add("ds1800SerialNumber");
			hs.add("ds1800MibMajorVersion");
			hs.add("ds1800MibMinorVersion");
			hs.add("ds1800EIDNumber");
			hs.add("ds1800DsSecurityMode");
			hs.add("ds1800DsSecurityCredentials");
			Trace.logInfo("Ds1800DiscoverSupport:getApplianceProperties", "Sending SNMP request to get appliance properties");
			MibMap mibMap = session.get(hs);
			Trace.logInfo("Ds1800DiscoverSupport:getApplianceProperties", "Getting values from response");
			String szSysDescr = (String) mibMap.get("sysDescr");
			String szSysObjectId = (String) mibMap.get("sysObjectID");
			String szSysContact = (String) mibMap.get("sysContact");
			String szSysName = (String) mibMap.get("sysName");
			String szSysLocation = (String) mibMap.get("sysLocation");
			// The three numeric objects arrive as Integer and are converted to text because
			// Properties stores strings; a port total of 8 becomes "8".
			String szInputPortTotal = ((Integer) mibMap.get("ds1800InputPortTotal")).toString();
			String szPartNumber = (String) mibMap.get("ds1800PartNumber");
			String szSerialNumber = (String) mibMap.get("ds1800SerialNumber");
			String szMibMajorVer = ((Integer) mibMap.get("ds1800MibMajorVersion")).toString();
			String szMibMinorVer = ((Integer) mibMap.get("ds1800MibMinorVersion")).toString();
			String szEidNumber = (String) mibMap.get("ds1800EIDNumber");
			String szSecurityMode = (String) mibMap.get("ds1800DsSecurityMode");
			String szSecurityCreds = (String) mibMap.get("ds1800DsSecurityCredentials");
			Trace.logInfo("Ds1800DiscoverSupport:getApplianceProperties", "Getting the MAC address of the appliance");
			String szMacAddress = getMacAddress(session);
			// The name falls back in order: sysName if non-empty, otherwise the MAC address,
			// otherwise the session address. For example, an empty sysName with an empty MAC gives
			// the session address as the name.
			String szApplianceName = szSysName;
			//If system name is blank, use the MAC address or IP address
			if (szSysName.length() == 0)
			{
			    if (szMacAddress.length() != 0)
			    {
			        szApplianceName = szMacAddress;
			    }
			    else
			    {
			        szApplianceName = session.getAddress();
			    }
			}
			Trace.logInfo("Ds1800DiscoverSupport:getApplianceProperties", "Creating properties for the information found");
			// Properties.setProperty rejects null values, so the security values, which older
			// appliances lack, are set only when present.
			Properties properties = new Properties();
			properties.setProperty("name", szApplianceName);
			// Category is always the string "1", and type is the id the Nmm returns for "dsview".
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
			// The EID number is stored under the key assetTag, not under a name derived from the
			// MIB object.
			properties.setProperty("assetTag", szEidNumber);
			if (szSecurityMode != null) properties.setProperty("securityMode", szSecurityMode);
			if (szSecurityCreds != null) properties.setProperty("securityCredentials", szSecurityCreds);
			
			// With an empty MAC the key macAddress1 is left out entirely, so readers of these
			// properties see it as absent rather than empty.
			if (szMacAddress.length() != 0)
			{
				properties.setProperty("macAddress1", szMacAddress);
			}
			Trace.logInfo("Ds1800DiscoverSupport:getApplianceProperties", "Found the following properties: " + properties);
			return properties;
		} 
		catch (SnmpOperationException soe) 
		{
			Trace.logError("Ds1800DiscoverSupport:getApplianceProperties", "Mib Access failed", soe);
			throw new NmmCommunicationException(soe);
		}
	}
	
	protected DiscoveredUnit createDiscoveredUnit(Properties applianceProperties, List serverInfoList)
	{
	    DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);
	    String szMacAddress = duAppliance.getMacAddress();
	    // The default-name flag comes from the inherited isDefaultName, given the unit's MAC, the
	    // configured name pattern, the unit's full name and the MAC index.
	    boolean bIsDefaultName = isDefaultName(szMacAddress, m_szApplianceNamePattern, duAppliance.getFullName(), m_nApplianceMacIndex);
	    duAppliance.setIsDefaultName(bIsDefaultName);
	    duAppliance.setIsManagable(isManagable(applianceProperties));
	    
	    Trace.logInfo("Ds1800DiscoverSupport:createDiscoveredUnit", "Appliance name=" + duAppliance.getFullName() +
	            " isDefaultName=" + duAppliance.isDefaultName() + " isManagable=" + duAppliance.isManagable());

	    Trace.logInfo("Ds1800DiscoverSupport:createDiscoveredUnit", "Creating cascade and power connections...");
	    // The server info list read in discover drives the connections built here; the third
	    // argument is always null from this class.
	    createCascadeAndKvmConnections(duAppliance, serverInfoList, null);
	    
	    return duAppliance;
	}
	
	protected boolean isManagable(Properties applianceProperties)
	{
	    // These strings are matched with compareTo, so the comparison is exact and case-sensitive;
	    // a mode of "Secure" would not match SECURE_MODE.
	    String TRUSTALL_MODE = "trustall";
	    String SECURE_MODE = "secure";
	    String UNASSIGNED_CREDENTIALS = "unassigned";
	    String ASSIGNED_CREDENTIALS = "assigned";
	    String szSecurityMode = applianceProperties.getProperty("securityMode");
	    String szSecurityCredentials = applianceProperties.getProperty("securityCredentials");
	    
	    //If either item is not defined, only the case of both missing is manageable.
	    if (szSecurityMode == null || szSecurityCredentials == null)
	    {
	        //If both are null, the appliance is manageable.
            if (szSecurityMode == null && szSecurityCredentials == null)
            {
                return true;
            }
            else
            {
                return false;
            }
	    }
	    else
        {
            // If the appliance is in TRUSTALL mode, then 
            // the appliance is managable
            if(TRUSTALL_MODE.compareTo(szSecurityMode) == 0 )
            {
                return true;
            }
            // If the appliance is in SECURE state and the encryption 
            // string equals UNASSIGNED_CREDENTIALS, then the 
            // appliance is managable
            else if (SECURE_MODE.compareTo(szSecurityMode) == 0 && 
                    (UNASSIGNED_CREDENTIALS.compareTo(szSecurityCredentials) == 0))
            {
                return true;
            }
            // Otherwise, the appliance is not managable
            else return false;
        }
	}
}
