/*
 * Discovers a rack power distribution appliance over SNMP and builds a tree of DiscoveredUnit
 * objects linked by DiscoveredConnection objects. discover runs the sequence: it probes the
 * hardware id to choose a variant, reads agent-level values into a Properties object, and rejects
 * unsupported object ids or the RPC1K variant. It then reads the PDU, power-source and outlet
 * tables and builds the tree. The appliance gets one connection per PDU to a cascade unit, and
 * each cascade unit gets one connection per outlet merged into that PDU. An SnmpOperationException
 * from the property, PDU and outlet readers is logged and rethrown as NmmCommunicationException,
 * while getRPCType swallows any exception.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.nmms.discover.AbstractDiscoverSupport;
import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmErrorCode;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.alvibexRackPduPlugin.nmms.model.Outlet;
import com.valtarex.alvibexRackPduPlugin.nmms.model.Pdu;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Declares no fields of its own and uses m_nmm, m_szApplianceNamePattern, m_nApplianceMacIndex,
 * getMacAddress and isDefaultName from AbstractDiscoverSupport, so each discover call reads
 * everything fresh over the session it is given.
 */
public class alvibexRackPduDiscoverSupport extends AbstractDiscoverSupport {
    /**
     * The RPC type and appliance properties are read first, so an unsupported unit is rejected
     * before the larger PDU and outlet tables are fetched over the session.
     */
    protected DiscoveredUnit discover(ApplianceSnmpSession session,Map info)
    throws NmmOperationException {
    	Trace.logInfo( "AlvibexDiscoverSupport:discover", "Getting basic appliance info");
    	
    	// Find RPC type
    	String rpcType = getRPCType(session);
    	Trace.logInfo( "AlvibexDiscoverSupport:discover", "Getting RPC type: " + rpcType);
    	

        // Resolve as much info on the address as we can...
        // ...get the appliance info
        Properties applianceProperties = getApplianceProperties( session);

        // Determine if this is a supported plugin id
        
        String szSysObjectId = applianceProperties.getProperty( "sysObjectId");
		// getIds may return null, and the null test comes first in the condition below, so
		// contains is never called on a null set.
		Set setSupportedSyObjectIds	= m_nmm.getIds( "snmp");
		// An RPC1K result means the hardware id read failed or came back null, and it is rejected
		// even when the object id is in the supported set.
		if( null == setSupportedSyObjectIds
		 || !setSupportedSyObjectIds.contains( szSysObjectId)
		 || rpcType.equals("RPC1K")) {
			Trace.logError( "AlvibexDiscoverSupport:discover",
					"The sysObjectId=" + szSysObjectId 
				  + " returned by address=" + session.getAddress()
			  	  + " is not supported by the Nmm");
			// The cause argument is null, so only UNSUPPORTED_APPLIANCE tells the caller why
			// discovery stopped.
			throw new NmmOperationException(
					null, NmmErrorCode.UNSUPPORTED_APPLIANCE);
		}
		
        Trace.logInfo( "AlvibexDiscoverSupport:discover",
        			   "Getting PDU info: "
        			 + session.getAddress());
		List<Pdu> alPdus = getPduInfo( session, applianceProperties);
		Trace.logInfo( "AlvibexDiscoverSupport:discover",
				   "Getting Outlet info: "
				 + session.getAddress());
		// The raw list is passed on to createDiscoveredUnit, which treats it as a list of Outlet
		// objects.
		List alOutletInfo = getOutletInfo( session, applianceProperties);
	
		//create the DiscoveredDevice to return
		Trace.logInfo( "AlvibexDiscoverSupport:discover",
					   "Creating connections and target devices");
	   // Built last because it needs both lists; outlets are matched to their PDUs inside
	   // createDiscoveredUnit.
	   DiscoveredUnit duAppliance
                = createDiscoveredUnit( applianceProperties, alPdus, alOutletInfo);
        Trace.logInfo( "AlvibexDiscoverSupport:getApplianceProperties",
					   "Found the following properties: "
			 + duAppliance.getProperties());
		return duAppliance;
    }
	
	/**
	 * Changes the caller's map in place by removing the license type from the nested
	 * extended-properties map; a null outer map or a missing nested map leaves everything
	 * unchanged.
	 */
	public void adjustData(Map map) {
		Trace.logInfo("alvibexRackPduDiscoverSupport:adjustData", "Removing request for 3rd party PMD license.");
		
		if (null == map) {
			Trace.logInfo("alvibexRackPduDiscoverSupport:adjustData", "Map data is null.  Returning.");
			return;
		}
		
		// The nested value is cast to Map, so anything stored under this key must be a Map or
		// null.
		Map unitExtendedProps = (Map) map.get("AvctExtendedProperties");
		
		// remove the non zero AvctLicenseType property to ensure that the appliance does not request a license
		if (null != unitExtendedProps) {
			unitExtendedProps.remove("AvctLicenseType");
		}
	}
    
    /**
     * Starts at RPC1K and switches to RPC2 only when the agent returns a non-null
     * lgpAgentHardwareID.
     */
    protected String getRPCType( ApplianceSnmpSession session) {
    	String theRPCType = "RPC1K";
        // get the appliance properties
        HashSet<String> hs = new HashSet<String>();
    	MibMap mibMap;
		hs.add( "lgpAgentHardwareID");
    	try{
    		mibMap = session.get( hs);
	        String lgpAgentHardwareID = (String)mibMap.get( "lgpAgentHardwareID");
	        
	        if (lgpAgentHardwareID != null) {
	        	theRPCType = "RPC2";
	        }
    	}
    	catch ( Exception e) {
    		Trace.logInfo( "alvibexRackPduDiscoverSupport:getRPCType",
		   "AgentHardwareID is not supportive, returning RPC1K type.");		
    	}
        return theRPCType;
    }
	
    /**
     * One SNMP get fetches all agent values, and a second fetches the power-source model table to
     * set the type. Properties.setProperty throws NullPointerException on a null value, so each
     * agent value stored below must be present in the response for this method to return.
     */
    protected Properties getApplianceProperties( ApplianceSnmpSession session)
    throws  NmmCommunicationException {
    	String szSysObjectId;
    	
        try {

            // get the appliance properties
            HashSet<String> hs = new HashSet<String>();
            MibMap mibMap;
            hs.add( "sysObjectID");
            hs.add( "lgpAgentDescription");
            hs.add( "lgpAgentContactName");
            hs.add( "lgpAgentSystemName");
            hs.add( "lgpAgentHostName");
            hs.add( "lgpAgentLocation");
            hs.add( "lgpAgentIdentModel");
            hs.add( "lgpAgentIdentFirmwareVersion");
            hs.add( "lgpAgentIdentSerialNumber");
            hs.add( "lgpAgentIdentPartNumber");
            hs.add( "lgpAgentSecurityMode");

			Trace.logInfo( "AlvibexDiscoverSupport:getApplianceProperties",
            			   "Sending SNMP request to get appliance properties");

            // All eleven agent values come back in one response map, keyed by the same names that
            // were requested.
            mibMap = session.get( hs);
            
        	Trace.logInfo( "AlvibexDiscoverSupport:getApplianceProperties",
        				   "Getting values from response");
          	
       
            String szSysDescr = (String)mibMap.get( "lgpAgentDescription");
            String szSysContact = (String)mibMap.get( "lgpAgentContactName");
            String szSysName = (String)mibMap.get( "lgpAgentSystemName");
            String szHostName = (String)mibMap.get( "lgpAgentHostName"); 

            szSysObjectId = (String)mibMap.get( "sysObjectID");
            String szSysLocation = (String)mibMap.get( "lgpAgentLocation");
        
            String szModel = (String)mibMap.get( "lgpAgentIdentModel"); 
            String szVersion = (String)mibMap.get( "lgpAgentIdentFirmwareVersion");
            String szSerialNumber = (String)mibMap.get( "lgpAgentIdentSerialNumber");
            String szPartNumber = (String)mibMap.get( "lgpAgentIdentPartNumber");
            String szSecurityMode = (String)mibMap.get( "lgpAgentSecurityMode");


			Trace.logInfo( "AlvibexDiscoverSupport:getApplianceProperties",
            "Getting the MAC address of the appliance");
			
			// The MAC address must not be null, because its length is tested both below and when
			// macAddress1 is set.
			String szMacAddress = getMacAddress( session);
			String szApplianceName;
			// The name is the host name, a dash, then the MAC address, so host name pdu1 with MAC
			// address m gives pdu1-m.
			szApplianceName = szHostName + "-" + szMacAddress;
                       
            if ( szApplianceName.length() == 0) {
              if ( szMacAddress.length() != 0) {
                  // construct the name based on the Model, Serial Number and
                  // the mac address
                  szApplianceName = szModel + "-" + szSerialNumber + "-" + 
                  szMacAddress;
              }
              else {
                  // construct the name based on the Model, Serial Number and
                  // ip address 
                  szApplianceName = szModel + "-" + szSerialNumber + "-" + 
                  session.getAddress(); 

              }

            }

            Trace.logInfo( "AlvibexDiscoverSupport:getApplianceProperties",
					   "Creating properties for the information found");
            
            // create the Properties file to return
            Properties properties = new Properties();

            // name
            properties.setProperty("name", szApplianceName);
            // category
            properties.setProperty("category", Integer
                    .toString(1));

            // IpAddress1
            properties.setProperty("ipAddress1", session.getAddress());
            // sysDescr
            properties.setProperty("sysDescr", szSysDescr);
            // sysObjectId
            properties.setProperty("sysObjectId", szSysObjectId);
            // sysLocation
            properties.setProperty("sysLocation", szSysLocation);
            // sysContact
            properties.setProperty("sysContact", szSysContact);
            // sysName
            properties.setProperty("sysName", szSysName);
            properties.setProperty("modelNumber", szModel);           
            properties.setProperty("serialNumber",szSerialNumber );
            properties.setProperty("partNumber", szPartNumber);
            properties.setProperty("securityMode", szSecurityMode);

            // mib version
            properties.setProperty("mibMajorVer",  szVersion.substring(0,2));
            // Together with the line above, the major and minor versions are the first and last
            // two characters of the firmware string, so a value AB.CD yields AB and CD. A string
            // shorter than two characters throws StringIndexOutOfBoundsException.
            properties.setProperty("mibMinorVer",  szVersion.substring
                                         (szVersion.length()-2,szVersion.length()));
       
            Trace.logInfo( "AlvibexDiscoverSupport:getApplianceProperties",
            "Sending SNMP request to get Power Sources properties");
            // The labeled block only scopes the second request; hs is cleared and reused so this
            // get fetches the model table alone.
            process_powersource:{
                // For Power source
                hs.clear();
                hs.add( "lgpPduPsEntryModel[][]");
           
                mibMap = session.get( hs);
                // getType walks the whole returned table, so the first matching model in the map's
                // iteration order decides the type.
                properties.setProperty( "type", getType( mibMap));
            }
             
            // These capability flags stay false on the appliance properties; the later stages mark
            // cascade units and target devices instead.
            properties.setProperty( "meteredUnit", "false");
            properties.setProperty( "switchedUnit", "false");
            properties.setProperty( "switchedOutlets", "false");
            properties.setProperty( "monitoredOutlets", "false");
            // An empty MAC address leaves macAddress1 unset rather than storing an empty string.
            if ( szMacAddress.length() != 0) {
                properties.setProperty( "macAddress1", szMacAddress);
            }

            // done, return the appliance properties
            return properties;

        }catch( SnmpOperationException soe){
            // Only SnmpOperationException is converted here; runtime errors such as a null value
            // passed to setProperty propagate unchanged.
            Trace.logError( "AlvibexDiscoverSupport:getApplianceProperties",
                            "Mib Access failed",
                             soe);
            throw new NmmCommunicationException( soe);
        }
    }
    
    
    /**
     * Keys come in the map's own iteration order, and the first key whose value matches a known
     * model prefix decides the type. If no value matches, the result is "alvibexMPHNB2K".
     */
    protected String getType( MibMap mibMap) {
        // The fallback is liebertMPHNB2K, returned when no value in the map matches any prefix
        // rule.
        String type = "liebertMPHNB2K";
        
        Iterator iter = mibMap.keySet().iterator();
        while( iter.hasNext()) {
            String key = (String)iter.next();
            // Each value is cast to String before any test, so every value in the map must be a
            // String.
            String value = (String)mibMap.get( key);
            
            // Both branches apply the same tests to the upper-cased value, so the key prefix does
            // not change the result and letter case in the model string does not matter.
            if ( key.startsWith("lgpPduPsEntryModel[1."))
            {
                // An MPH- value is checked for C before B, so one containing both gives
                // liebertMPHNC2K; one with neither returns nothing here and the loop moves on to
                // the next key.
                if ( value.toUpperCase().startsWith( "MPH-"))
                {
                    if ( value.toUpperCase().contains( "C"))
                    {
                        return "liebertMPHNC2K";
                    }
                    
                    if ( value.toUpperCase().contains( "B"))
                    {
                        return "liebertMPHNB2K";
                    }
                }
                else if ( value.toUpperCase().startsWith( "MPHB"))
                    return "liebertMPH2NB2K";
                else if ( value.toUpperCase().startsWith( "MPHC"))
                    return "liebertMPH2NC2K";
                else if ( value.toUpperCase().startsWith( "MPHR"))
                    return "liebertMPH2NR2K";
                else if ( value.toUpperCase().startsWith( "MPHM"))
                    return "liebertMPH2NM2K";
                else if ( value.toUpperCase().startsWith( "MPX"))
                    return "liebertMPX2K";
            }
            else
            {
                if ( value.toUpperCase().startsWith( "MPH-"))
                {
                    if ( value.toUpperCase().contains( "C"))
                    {
                        return "liebertMPHNC2K";
                    }
                    
                    if ( value.toUpperCase().contains( "B"))
                    {
                        return "liebertMPHNB2K";
                    }
                }
                else if ( value.toUpperCase().startsWith( "MPHB"))
                    return "liebertMPH2NB2K";
                else if ( value.toUpperCase().startsWith( "MPHC"))
                    return "liebertMPH2NC2K";
                else if ( value.toUpperCase().startsWith( "MPHR"))
                    return "liebertMPH2NR2K";
                else if ( value.toUpperCase().startsWith( "MPHM"))
                    return "liebertMPH2NM2K";
                else if ( value.toUpperCase().startsWith( "MPX"))
                    return "liebertMPX2K";
  
            }
        }

        return type;
    }

    /**
     * This uses the same prefix rules as getType, applied to one model string. The model must be
     * non-null, and anything unmatched maps to "alvibexMPHNB2K".
     */
    protected String getTypeFromModel( String model) {
    	// For example, mph-xc is upper-cased to MPH-XC and, since it contains C, maps to
    	// liebertMPHNC2K. An MPH- value with neither C nor B drops through to the final return. A
    	// null model throws NullPointerException.
    	if ( model.toUpperCase().startsWith( "MPH-"))
        {
            if ( model.toUpperCase().contains( "C"))
            {
                return "liebertMPHNC2K";
            }
            
            if ( model.toUpperCase().contains( "B"))
            {
                return "liebertMPHNB2K";
            }
        }
        else if ( model.toUpperCase().startsWith( "MPHB"))
            return "liebertMPH2NB2K";
        else if ( model.toUpperCase().startsWith( "MPHC"))
            return "liebertMPH2NC2K";
        else if ( model.toUpperCase().startsWith( "MPHR"))
            return "liebertMPH2NR2K";
        else if ( model.toUpperCase().startsWith( "MPHM"))
            return "liebertMPH2NM2K";
        else if ( model.toUpperCase().startsWith( "MPX"))
            return "liebertMPX2K";
        
		return "liebertMPHNB2K";
    }
    
    /**
     * Follows getTypeFromModel branch for branch but returns cascade unit type names, with
     * avctENPMPHNB taking the place of that method's fallback; a null model throws
     * NullPointerException.
     */
    protected String getCascadeTypeFromModel( String model) {
    	if ( model.toUpperCase().startsWith( "MPH-"))
        {
            if ( model.toUpperCase().contains( "C"))
            {
                return "avctENPMPHNC";
            }
            
            if ( model.toUpperCase().contains( "B"))
            {
                return "avctENPMPHNB";
            }
        }
        else if ( model.toUpperCase().startsWith( "MPHB"))
            return "avctENPMPH2B";
        else if ( model.toUpperCase().startsWith( "MPHC"))
            return "avctENPMPH2C";
        else if ( model.toUpperCase().startsWith( "MPHR"))
            return "avctENPMPH2R";
        else if ( model.toUpperCase().startsWith( "MPHM"))
            return "avctENPMPH2M";
        else if ( model.toUpperCase().startsWith( "MPX"))
            return "avctENPMPX2";
        
		return "avctENPMPHNB";
    }
	
    /**
     * The first request reads the PDU table and creates one Pdu per row of lgpPduEntryId. The
     * second reads the power-source table and copies each row's model and wiring type onto the PDU
     * whose index matches the row's first index part.
     */
    protected List<Pdu> getPduInfo( ApplianceSnmpSession session, Properties applianceProperties)
    	throws  NmmCommunicationException {
    	ResourceHandler.getInstance();
		
        try {
            MibMap mibMap;
            MibMap mibMapIndexes;
            List<Pdu> pduInfoList = new ArrayList<Pdu>();
            HashSet hs = new HashSet();

            //lgpPduEntryId
            hs.add( "lgpPduEntryId[]");
            //lgpPduEntryUsrLabel
            hs.add( "lgpPduEntryUsrLabel[]");
            // lgpPduEntrySysStatus
            hs.add( "lgpPduEntrySysStatus[]");
            // lgpPduEntrySerialNumber
            hs.add( "lgpPduEntrySerialNumber[]");
            
            //lgpPduEntryRbCount
            hs.add( "lgpPduEntryRbCount[]");
            
            // Sending the request for the PDUs
            mibMap = session.get( hs);
            // The value for a column key ending in [] is itself a MibMap whose keys are bracketed
            // row indexes, and its entries drive the loop below.
            mibMapIndexes = (MibMap)mibMap.get( "lgpPduEntryId[]");

			Trace.logInfo( "AlvibexDiscoverSupport: getPduInfo",
						   "Evaluating the data returned...");
            
            Iterator iter = mibMapIndexes.entrySet().iterator();
            while( iter.hasNext()){
                Map.Entry mapEntry = (Map.Entry)iter.next();
                // derive the pdu index from the mib map key, like this:
                // [1]
                String szKey = (String)mapEntry.getKey();

                // remove the '[' and ']'
                szKey = szKey.replace( "[", "").replace( "]", "");

                String szName = (String)mibMap.get( "lgpPduEntryUsrLabel[" + szKey + "]");
                Trace.logInfo( "AbstractDiscoverSupport:getSpcSocketInfo",
                                "Discovered PDU="
                              + szKey
                              + " Name="
                              + szName);
                
                // Each column is read by rebuilding its key with the stripped index, so index 1
                // gives lgpPduEntryId[1]; a missing id or serial number throws
                // NullPointerException.
                Long id = (Long)mibMap.get( "lgpPduEntryId[" + szKey + "]");
                Long status = (Long)mibMap.get( "lgpPduEntrySysStatus[" + szKey + "]");
                String serialNum = mibMap.get( "lgpPduEntrySerialNumber[" + szKey + "]").toString();
                Long rbCount = (Long)mibMap.get( "lgpPduEntryRbCount[" + szKey + "]");
                
                // The numeric id from the table, not the row index, is the first constructor
                // argument.
                Pdu pdu = new Pdu( id.intValue(), szName, status, serialNum, rbCount);
                pduInfoList.add( pdu);
              }
            
            hs.clear();
            //lgpPduPsEntryModel
            hs.add( "lgpPduPsEntryModel[]");
            //lgpPduPsEntryWiringType
            hs.add( "lgpPduPsEntryWiringType[]");
            
            // Sending request for the Power Source
            mibMap = session.get( hs);
            // As above, the [] column key returns an index map, here with two-part keys, one per
            // power-source row.
            mibMapIndexes = (MibMap)mibMap.get( "lgpPduPsEntryModel[]");

            Trace.logInfo( "AlvibexDiscoverSupport: getPduInfo",
                   "Evaluating the data returned for power sources...");
            
            iter = mibMapIndexes.entrySet().iterator();
            while( iter.hasNext()){
                Map.Entry mapEntry = (Map.Entry)iter.next();
                // derive the pdu and power source index from the mib map key, like this:
                // [1.1]
                String szKey = (String)mapEntry.getKey();

                // remove the '[' and ']'
                szKey = szKey.replace( "[", "").replace( "]", "");
                // Dots become colons before splitting because String.split takes a regular
                // expression in which a dot matches any character. Key 1.2 becomes 1:2, and index1
                // becomes 1, the PDU part.
                String szKeyReplaced = szKey.replace( ".", ":");
                String index1 = szKeyReplaced.split( ":")[0];
                
                // find the corresponding pdu
                for(Pdu pdu : pduInfoList){
                        // Only the first matching PDU is updated. A power-source row with no
                        // matching PDU is dropped, and when one PDU has several rows the last one
                        // iterated wins.
                        if ( pdu.getIndex().equals( index1)){
                            // Both columns must be present for the row, since toString on a
                            // missing value throws NullPointerException.
                            pdu.setModel( mibMap.get( "lgpPduPsEntryModel[" + szKey + "]").toString());
                            pdu.setWiringType( mibMap.get( "lgpPduPsEntryWiringType[" + szKey + "]").toString());
                            break;
                        }

                }
         
              }
            
            
            // The list keeps the iteration order of the lgpPduEntryId index map.
            return pduInfoList;

            
        }catch( SnmpOperationException soe){
            Trace.logError( "AlvibexDiscoverSupport:getSpcSocketInfo",
                            "Mib Access failed",
                             soe);
            throw new NmmCommunicationException( soe);
        }
    }
	
    /**
     * This returns a list of outlets for each appliance socket with the
	 * following information:
	 * <ul>
	 * 	<li>endpoint index</li>
	 * 	<li>endpoint id</li>
	 *  <li>appliance outlet usr label</li>
	 *  <li>appliance outlet sys label</li>
	 *  <li>appliance outlet status</li>
	 *  <li>appliance outlet capabilities</li>
	 * </ul>
	 * @param session
	 * @param applianceProperties
	 * @return the discovered outlets
	 * @throws NmmCommunicationException
	 */
    protected List<Outlet> getOutletInfo(
			  ApplianceSnmpSession session, Properties applianceProperties)
    throws NmmCommunicationException {
    	ResourceHandler.getInstance();
		
        try {
            MibMap mibMapTable;
            MibMap mibMapIndexes;

            List<Outlet> outletInfoList = new ArrayList<Outlet>();
            // lgpPduPsEntryModel[][] is fetched with the outlet columns so that getType can run on
            // this same response below.
            HashSet set = new HashSet();
           
            //lgpPduRcpEntryId
            set.add( "lgpPduRcpEntryId[]");
            //lgpPduRcpEntryUsrLabel
            set.add( "lgpPduRcpEntryUsrLabel[]");
            //lgpPduRcpEntrySysAssignLabel
            set.add( "lgpPduRcpEntrySysAssignLabel[]");
            // lgpPduRcpEntryCapabilities
            set.add( "lgpPduRcpEntryCapabilities[]");
            // lgpPduRcpEntryPwrState
            set.add( "lgpPduRcpEntryPwrState[]");


            // lgpPduPsEntryModel, to check if it is MPH2
            set.add( "lgpPduPsEntryModel[][]");
            
            // Sending the request for the outlets

			Trace.logInfo( "AlvibexDiscoverSupport:getSpcSocketInfo",
            "Sending SNMP request to get outlet information");

            mibMapTable = session.get( set);
            
            // The outlet id column's index map supplies one key per outlet row and drives the
            // loop.
            mibMapIndexes = (MibMap)mibMapTable.get( "lgpPduRcpEntryId[]");

			Trace.logInfo( "AlvibexDiscoverSupport:getSpcSocketInfo",
            "Evaluating the data returned...");
            
            Iterator iter = mibMapIndexes.entrySet().iterator();
            while( iter.hasNext()){
                Map.Entry mapEntry = (Map.Entry)iter.next();
                // derive the outlet index from the mib map key
                String szKey = (String)mapEntry.getKey();

                // remove the '[' and ']'
                szKey = szKey.replace( "[", "").replace( "]", "");

                String szName = (String)mibMapTable.get( "lgpPduRcpEntryUsrLabel[" + szKey + "]");
                Trace.logInfo( "AbstractDiscoverSupport:getSpcSocketInfo",
                                "Discovered Outlet="
                              + szKey
                              + " Name="
                              + szName);
				// toString throws NullPointerException if a column has no value for this row, so
				// every outlet row needs power state, id, system label and capabilities.
				String status = mibMapTable.get( "lgpPduRcpEntryPwrState[" + szKey + "]").toString();
                String id =  mibMapTable.get( "lgpPduRcpEntryId[" + szKey + "]").toString();
                String idSys =  mibMapTable.get( "lgpPduRcpEntrySysAssignLabel[" + szKey + "]").toString();
                // non-MPH2 units label outlets with letters; map them to digits
                if ( !getType(mibMapTable).contains("MPH2")){
                	idSys = idSys.replaceAll("[A]", "1");
                	idSys = idSys.replaceAll("[B]", "2");
                	idSys = idSys.replaceAll("[C]", "3");
                	idSys = idSys.replaceAll("[D]", "4");
                	idSys = idSys.replaceAll("[E]", "5");
                	idSys = idSys.replaceAll("[F]", "6");
                	idSys = idSys.replaceAll("[G]", "7");
                	idSys = idSys.replaceAll("[H]", "8");
                	idSys = idSys.replaceAll("[I]", "9");
                }
                String capabilities = mibMapTable.get( "lgpPduRcpEntryCapabilities[" + szKey + "]").toString();
                // LockedState value not used by Alvibex PDU
                String lockedstate = null;
                Outlet outletInfo = new Outlet( szKey, id, idSys, szName, status, capabilities, lockedstate);
                outletInfoList.add( outletInfo);
              }
            
            return outletInfoList;
            
		}catch( SnmpOperationException soe){

			Trace.logError( "AlvibexDiscoverSupport:getSpcSocketInfo",
                            "Mib Access failed",
                             soe);
            throw new NmmCommunicationException( soe);
        }

    }
	
    /**
     * This method creates the proper appliance.
     * 
     * @param applianceProperties
     * @param pdus
     * @param outlets
     * @return the discovered appliance
     */
    protected DiscoveredUnit createDiscoveredUnit(
		  Properties applianceProperties,
		  List<Pdu> pdus,
		  List<Outlet> outlets) {
        String szMacAddress;
		
        // create the appliance
        DiscoveredUnit duAppliance = new DiscoveredUnit( applianceProperties);
       
        // set the device name pattern check information
        szMacAddress = duAppliance.getMacAddress();

        // update the default name flag
        boolean bIsDefaultName = isDefaultName( szMacAddress,
                                                m_szApplianceNamePattern,
                                                duAppliance.getFullName(),
                                                m_nApplianceMacIndex);
        // The default-name check uses the MAC address read back from the new unit, together with
        // the name pattern and MAC index held by the base class.
        duAppliance.setIsDefaultName( bIsDefaultName);
        // Marks the unit unmanageable when its security mode is secure.
        duAppliance.setIsManagable( isManagable( applianceProperties));

		Trace.logInfo( "AlvibexDiscoverSupport:createDiscoveredUnit",
					   "Appliance name=" + duAppliance.getFullName()
					 + " isDefaultName=" + duAppliance.isDefaultName()
					 + " isManagable=" + duAppliance.isManagable());

		// With null outlets no cascade units or connections are made, and the bare appliance is
		// returned.
		if( null == outlets) {
			// there are no outlets
		} else {
			Trace.logInfo( "AlvibexDiscoverSupport:createDiscoveredUnit",
						   "Creating cascade and power connections...");

			// Each PDU becomes a cascade unit of kind 3, linked from the appliance by a connection
			// of kind 4 whose port number and label are the PDU id.
			for(Pdu pdu : pdus ){
				
				// Merging runs before the cascade unit is built and before createPowerConnections
				// reads this PDU's outlets.
				pdu.mergeOutlets( outlets);
				
				// set the outlet index to later search outlets for assignment
				if ( pdu.getPduID() == 1){
					// Only a PDU with id 1 sets the appliance's outlet index; if no PDU has id 1
					// the property stays unset.
					duAppliance.setExtProperty( "genericPduOutletIdx", pdu.getIndex());
				}
				
				// generate the device
				DiscoveredUnit duCascadeDevice = new DiscoveredUnit( pdu.getName(), 3);
				
				Properties props = new Properties();
				props.put( "name", pdu.getName());
				props.put( "modelNumber", pdu.getModel());
				// unitType and the type set below get the same value, both derived from the PDU
				// model.
				props.put( "unitType", getCascadeTypeFromModel( pdu.getModel()));
				props.put( "type",getCascadeTypeFromModel( pdu.getModel()));
				duCascadeDevice.setProperties( props);
	
				if ( pdu.isSwitched()) {
					duCascadeDevice.setProperty( "switchedUnit", "true");
					duCascadeDevice.setExtProperty( "genericPduSwitched", "true");
				}
				if ( pdu.isMetered()) {
					duCascadeDevice.setProperty( "meteredUnit", "true");
					duCascadeDevice.setExtProperty( "genericPduMonitored", "true");
				}
				duCascadeDevice.setExtProperty( "genericPduOutletIdx", pdu.getIndex());
				
				// if the cascade device is switchable make the genericCascadeSwitched property on appliance true.
				if ( pdu.isSwitched()) {
					// One switched PDU is enough to mark the appliance, and nothing here clears
					// the flag again.
					duAppliance.setExtProperty( "genericCascadeSwitched", "true");
				}
				
				// create DCs
				DiscoveredConnection dcPower = new DiscoveredConnection( duAppliance, 
						pdu.getPduID(), 
						"" + pdu.getPduID(), 
						duCascadeDevice, 
						-1,
						"", 
						pdu.getIndex(), 
						4, 
						null);
				// Outlet connections are made on the cascade unit rather than the appliance, since
				// createPowerConnections is handed duCascadeDevice.
				duAppliance.addConnection( dcPower);
				// for each PDU create power connections
				createPowerConnections( duCascadeDevice, pdu);
				
			}
		}	
		
		// return the appliance
		return duAppliance;
    }
	
    /**
     * Returns false only for the exact, case-sensitive value secure. A missing securityMode throws
     * NullPointerException, though properties returned by getApplianceProperties always hold it.
     */
    private boolean isManagable( Properties applianceProperties) {
		final String SECURE_MODE = "secure";
		
		String szSecurityMode = applianceProperties.getProperty( "securityMode");
		
		if ( szSecurityMode.equals( SECURE_MODE)) {
			return false;
		}
		
		return true;
	}
    
    /**
     * When called from createDiscoveredUnit the unit parameter is the cascade unit, so each outlet
     * device, each connection and the switchedUnit flag land on it.
     */
    protected void createPowerConnections( DiscoveredUnit duAppliance, Pdu pdu) {
    	Trace.logInfo( "AlvibexRpduDiscoverSupport:createPowerConnections", "Starting Power Connection...");
		
        // for each outlet create a Device
        for(Outlet outletInfo : pdu.getOutlets()){
			//set the type of DiscoveredDevice
			DiscoveredUnit duTargetDevice = new DiscoveredUnit( outletInfo.getName(), 100);
			
			// Outlets start as kind 100 and are replaced by kind 2 when switched or metered; the
			// first object is discarded in that case.
			if(outletInfo.isSwitched() || outletInfo.isMetered()){
				duTargetDevice = new DiscoveredUnit( outletInfo.getName(), 2 );
			}

			// update the name and isDefaultName flag
			if ( outletInfo.isDefaultName()) {
				duTargetDevice.setProperty( "name", outletInfo.getStandardName());
				duTargetDevice.setIsDefaultName( false);
			} else {
				duTargetDevice.setIsDefaultName( true);
			}
			
			if ( outletInfo.isSwitched()) {
				// A single switched outlet marks the whole unit as switched.
				duAppliance.setProperty( "switchedUnit", "true");
				duTargetDevice.setExtProperty( "genericPduSwitched", "true");
			}
			if ( outletInfo.isMetered()) {
				duTargetDevice.setExtProperty( "genericPduMonitored", "true");
			}
			
			duTargetDevice.setExtProperty( "genericPduOutletIdx", outletInfo.getIndex());
		
			Trace.logInfo( "AlvibexRpduDiscoverSupport:createPowerConnections",
				   "Power TD name=" + duTargetDevice.getFullName()
				 + " isDefaultName=" + duTargetDevice.isDefaultName());

			// The port label is the system label, which for non-MPH2 units has already had its
			// letters turned into digits.
			String szUserSidePortLabel = "" + outletInfo.getOutletSysID();
			// The outlet id must be a decimal integer; otherwise parseInt throws
			// NumberFormatException, which is not caught here.
			int nSocketNumber = Integer.parseInt( outletInfo.getOutletID());
			// Switched outlets get connection kind 3, and all others get 100.
			int powerConnectionType = 3;
			if ( !outletInfo.isSwitched()){
				powerConnectionType = 100;
			}
			
			// create the connection
			DiscoveredConnection dcPower = new DiscoveredConnection( duAppliance, 
					nSocketNumber,
					szUserSidePortLabel,
					duTargetDevice,
					-1,
					"",
					outletInfo.getIndex(), 
					powerConnectionType,
					null);
			duAppliance.addConnection( dcPower);
		}
      
		// Logs the size of the unit's connection list after the loop.
		Trace.logInfo( "AbstractDiscoverSupport:createPowerConnections",
                       " total power connections="
					 + duAppliance.getConnections().size());
    }
	
	/**
	 * This is not implemented
	 * 
	 * @param entityMap
	 * @param info
	 * @return always null
	 * @throws NmmOperationException
	 */
	public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info)
		throws NmmOperationException {
		// m_nmm.getId reads the uniqueId only for this log line.
		Trace.logInfo( "AlvibexDiscoverSupport:discoverByRange", "Entered for " + m_nmm.getId( "uniqueId" ));

		return null;
	}

    // Counts the address bits left after dropping the trailing zero bits.
    public int computeNetPrefixLen( InetAddress ia) {
        byte[] addr = ia.getAddress();
        int len = addr.length;
        // The start value is the full address width, 32 for a four-byte address and 128 for a
        // sixteen-byte one.
        int mask = len * 8;
        for (int i = len-1; i >= 0; i--) {
            byte currByte = addr[i];
            byte checkMask = 1;
            for (int j = 0; j < 8; j++) {
                // Both operands are sign-extended to int, so once checkMask has shifted to the top
                // bit (-128), a set top bit still compares equal.
                if ((currByte & checkMask) == checkMask)             {
                    i = -1;
                    break;
                }

                mask--;
                checkMask <<= 1;
            }
        }

        return mask;
    }
}
