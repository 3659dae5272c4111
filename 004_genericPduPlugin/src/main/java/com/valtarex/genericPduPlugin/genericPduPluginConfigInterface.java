/*
 * Answers the DSView configuration-management calls for SNMP power distribution units: discovery,
 * pushing names, enrollment and security, pulling and pushing files, and data queries. Discovery
 * runs from discovery through configuredDiscovery. That path reads the unit's SNMP sysObjectID,
 * picks an Nmm by it and lets the Nmm's Discover feature build a DiscoveredUnit. The unit is then
 * turned into a nested avctUnit map, and its connections become connection maps through addTarget
 * or addPowerDevice. The other operations wrap the entity map in a Unit and pass the work to a
 * feature interface that the unit's Nmm returns by name ("PushPull", "ConfigFile", "Upgrade",
 * "Information").
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.helpers.EnrollmentHelper;
import com.valtarex.genericPduPlugin.helpers.PowerMgmtHelper;
import com.valtarex.genericPduPlugin.network.PluginSnmpConnection;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateSupport;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoverHelper;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.InformationFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PushPullFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.User;
import com.valtarex.genericPduPlugin.pushpull.PushPullObject;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each method takes and returns loosely typed Maps keyed by Avct* names. A value missing from an
 * input map usually leads to a default, an empty result or an exception, depending on the method.
 */
public class genericPduPluginConfigInterface implements ConfigManagementInterface 
{
	
	//construstor and instance variables
	final static public String TRACE_CONTEXT 	    	   	 = "genericPduPluginConfigInterface";	
	/**
	 * Holds the plugin object passed to the constructor.
	 */
	protected genericPduPlugin m_pluginMain = null;
	/**
	 * Shared by every instance because it is static. In this class it is only read, as part of the
	 * getIndicators trace message.
	 */
	private static Integer m_UnitSyncCounter = new Integer(0);
	private static Boolean m_bUseUnitSyncDefaultInfo = Boolean.TRUE;
	private static Boolean m_bAddConn = Boolean.FALSE;
	
	//PDU connection types
	public final static String MONITORED_PDU = "genericPduMonitored";
	/**
	 * Holds the same string as MONITORED_PDU's sibling SWITCHED_OUTLET, so a comparison against
	 * these constants cannot tell a switched PDU from a switched outlet.
	 */
	public final static String SWITCHED_PDU = "genericPduSwitched";
	/**
	 * Same value as MONITORED_PDU, so the two constants are interchangeable wherever they are
	 * compared.
	 */
	public static final String MONITORED_OUTLET = "genericPduMonitored";
	public static final String SWITCHED_OUTLET = "genericPduSwitched";
	public static final String SWITCHED_CASCADE_DEVICE = "genericCascadeSwitched";
       
    //PDU Extended Properties
    public final static String TOTAL_OUTLETS = "genericPduTotalOutlets";
    public final static String TOTAL_PHASES = "genericPduTotalPhases";   
    public final static String TOTAL_BANKS = "genericPduTotalBanks";
    public final static String TOTAL_STATUS_OUTLETS = "genericPduTotalStatusOutlets";
    public final static String TOTAL_SWITCH_OUTLETS = "genericPduTotalSwitchedOutlets";
    public final static String TOTAL_MONITORED_OUTLETS = "genericPduTotalMonitoredOutlets";

	
	/**
	 * Connection type that addTarget writes for every connection that is not a switched power
	 * connection.
	 */
	public final static String METERED_CONNECTION_TYPE = "powerConnectionMeteredOnly";

    //online connecion extended properties
    public static final String PDU_IDX = "genericPduOutletIdx";
    /**
     * Same string as PDU_IDX, so both names read and write one and the same map entry.
     */
    public static final String OUTLET_IDX = "genericPduOutletIdx";


	public genericPduPluginConfigInterface(genericPduPlugin plugInAddOn)
	{
		// Stores the plugin reference; no other setup happens here.
		m_pluginMain = plugInAddOn;
	}

    /**
    * Perform a discovery of a unit.  Single hop only.  
    *
    * @param discoveryInfoMap  Information needed to perform the discovery.
    * @param entityMap         Information about the NMM entity from which the discovery is initiated
    * @return list of Maps each of which represents the discovered device/avctMap
    * @exception DSViewException 
    */
    public List discovery(Map entityMap, Map discoveryInfoMap) throws DSViewException
    {
		// This empty list is replaced by the result of configuredDiscovery, so it is never
		// returned as it stands.
		List unitList = new ArrayList();
        
		Trace.logInfo(TRACE_CONTEXT,"genericPduPluginConfigManagementInterface.discovery() called");
		
        // Only avctConfiguredDiscovery, avctUnit and avctRangeDiscovery are accepted. A missing or
        // other classification raises DSViewException 1001 before any network access.
        String szClassification = (String)entityMap.get("AvctClassification");
         
		if(szClassification == null)
			throw new DSViewException(1001);
         
		if( (!szClassification.equals("avctConfiguredDiscovery")) &&
			(!szClassification.equals("avctUnit")) &&
            (!szClassification.equals("avctRangeDiscovery")) )
		{
			throw new DSViewException(1001);
        }

         
        //first check if the unit is responding
        String status= (String)discoveryInfoMap.get("AvctAsmpStatus");        
        // The status check applies only when AvctAsmpStatus is present. An absent status lets
        // discovery go ahead.
        if(status != null)
        {
            if(status.equals("avctNotResponding"))
            {
                throw new DSViewException("avctNotResponding");
            }
        }
        
		Trace.logInfo("genericPduPluginConfigManagementInterface:discovery","calling configuredDiscovery");
		// All three accepted classifications, range discovery included, take the same single-unit
		// path.
		unitList = configuredDiscovery(entityMap,discoveryInfoMap);	
		return unitList;
     }
  
     /**
     * Perform a discovery of a Power Management Device AKA Generic SNMP Pdu.  Single hop only.  
     *
     * @param discoveryInfoMap  Information needed to perform the discovery.
     * @param entityMap         Information about the NMM entity from which the discovery is initiated
     * @return list of Maps each of which represents the discovered device/avctMap
     * @exception DSViewException 
     */
	public List configuredDiscovery(Map entityMap, Map discoveryInfoMap) throws DSViewException
	{
		 //create the return list
		List unitList = new ArrayList();
	 		
		Trace.logInfo(TRACE_CONTEXT,"genericPduPluginConfigManagementInterface.configuredDiscovery() called");
		
		Map avctMap = new HashMap();
        List connList = new ArrayList();
        DiscoveredUnit du = null;
        DiscoverFeatureInterface dfi;
        Nmm nmm = null;
		String szCommunity = null;
        String type = null;
        // May be null if the entity map has no AvctAddress. It is used only for SNMP and trace
        // output here; the unit's address in the result comes from the DiscoveredUnit.
        String ipAddress = (String)entityMap.get("AvctAddress");	                    
        try 
        {
			// read community from the entity map
			szCommunity = (String)entityMap.get("AvctReadCommunity");
			// Read community is resolved in this order: the top-level entry, then
			// AvctExtendedProperties, then "public". The chosen value is written back into
			// entityMap, so the SNMP lookup and dfi.discover below both receive it under
			// AvctReadCommunity.
			if(szCommunity == null)
			{
				// if AvctReadCommunity is not directly in the entity map get it from the AvctExtendedProperties
				Map extProps = (Map)entityMap.get("AvctExtendedProperties");
				if( (extProps != null) && extProps.containsKey("AvctReadCommunity") )
				{
					szCommunity = (String)extProps.get("AvctReadCommunity");
					entityMap.put("AvctReadCommunity", szCommunity);
				}
				else
				{
					// if all else fails, assume the community name is "public"
					szCommunity = "public";
					entityMap.put("AvctReadCommunity", szCommunity);
				}
			}
			
			//try to get the SNMP sys object ID from the target
			String sysObjId = DiscoverHelper.getSysObjectIdViaSnmp(ipAddress, szCommunity, discoveryInfoMap, entityMap);
			//find an nmm based on the oid
			nmm = NmmService.getInstance().findNmmBySysObjId(sysObjId);
			// An unrecognised sysObjectID is not an error. It yields an empty list and the caller
			// sees no unit.
			if( nmm == null)
			{
                Trace.logInfo(TRACE_CONTEXT,"configuredDiscovery() no Nmm found for " + sysObjId);
                return new ArrayList();
			}
			
			// AvctType is set on entityMap before discover runs, so the Discover feature can read
			// the Nmm's API type from the map it receives.
			type = nmm.getId("nmmApiType");
			entityMap.put("AvctType",type);
            
			dfi = (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");
			if(dfi == null)
			{
				return new ArrayList();
			}

			du = dfi.discover(entityMap,discoveryInfoMap);	
            // A null unit returns Collections.EMPTY_LIST, which is immutable, while the other
            // empty returns are new ArrayLists. Callers must not add to the result.
            if(du == null)
            {
                Trace.logInfo(TRACE_CONTEXT,"dfi.disocver returned a null unit for " + ipAddress);
                return Collections.EMPTY_LIST;
            }
            // The responding flag is set in discoveryInfoMap only after discover has returned a
            // unit.
            discoveryInfoMap.put("AvctSnmpStatus", "avctResponding");
        }
        catch (NmmOperationException noe) 
        {
			// Only NmmOperationException is turned into an empty result here. Any other exception
			// from the helper, the Nmm lookup or discover propagates to the caller.
			Trace.logError(TRACE_CONTEXT, "configuredDiscovery() error", noe);
            return new ArrayList();       
		}
   
		avctMap.put("AvctClassification", "avctUnit");
		avctMap.put("AvctName", du.getName() );
		avctMap.put("AvctAddress", du.getAddress() );
		avctMap.put("AvctType", du.getType());
		avctMap.put("AvctMacAddress", du.getMacAddress());
		ArrayList catVect = new ArrayList();
		catVect.add("avctCategoryController");
		catVect.add("avctCategoryAppliance");
		catVect.add("avctCategoryPdu");
		avctMap.put("AvctCategory", catVect);
		avctMap.put("AvctMigrationNeeded", "false");
		// connList is stored while still empty. The connection loop below fills the same list
		// object, so the connections appear in this map.
		avctMap.put("AvctZConnections", connList);
		avctMap.put("AvctPartNumber", du.getPartNumber() );
		avctMap.put("AvctSerialNumber", du.getSerialNumber() );
		avctMap.put("AvctAssetTag", du.getAssetTag() );
		avctMap.put("AvctModel", du.getModelNumber() );
		// Telnet port is fixed at 23 for every discovered unit.
		avctMap.put("AvctTelnetPort", new Integer(23));
            
		if(du.getSysContact() != null)
        {
			avctMap.put("AvctContactName", du.getSysContact() );
        }
		// Descriptions longer than 64 characters are cut to the first 63. A 100-character
		// description becomes 63 characters, while one of exactly 64 characters is kept whole.
		if(du.getSysDescription().length() > 64)
        {
			avctMap.put("AvctDescription", du.getSysDescription().substring(0,63) );
        }
		else
        {
        	avctMap.put("AvctDescription", du.getSysDescription());
        }
		// AvctNotes always receives the untruncated description.
		avctMap.put("AvctNotes", du.getSysDescription() );
             
		avctMap.put("AvctIsManagable", (Object) du.isManagable() );
            
		Map extendedProps = new HashMap();
        // The discovered unit's properties are copied first, so the plugin keys written below
        // replace any same-named entries it reported.
        extendedProps.putAll(du.getExtProperties());

		//add necessary extened props for the DS
		extendedProps.put("AvctLicenseType", "avctLicenseTypeAddon3rdPartyPmds");
        extendedProps.put("AvctReadCommunity", szCommunity);	
		// The write community comes only from the top level of entityMap, unlike the read
		// community. The default is "private".
		if(entityMap.containsKey("AvctWriteCommunity"))
		{
			extendedProps.put("AvctWriteCommunity", entityMap.get("AvctWriteCommunity"));
		}
		else
		{
			extendedProps.put("AvctWriteCommunity","private");           
		}
	        
	    // "SNMPv3" in any letter case copies the six v3 credential entries from entityMap, even
	    // when they are null. Any other value, such as "SNMPv2c", or a missing key records SNMPv1.
	    if(entityMap.containsKey("AvctSNMPversion"))
	    {
	        if("SNMPv3".equalsIgnoreCase((String)entityMap.get("AvctSNMPversion")))
	        {
		        extendedProps.put("AvctSNMPversion", "SNMPv3"); 		            
		        extendedProps.put("AvctAuthPassword", entityMap.get("AvctAuthPassword"));
		        extendedProps.put("AvctAuthProtocol", entityMap.get("AvctAuthProtocol"));
	            extendedProps.put("AvctPrivPassword", entityMap.get("AvctPrivPassword"));		        
		        extendedProps.put("AvctPrivProtocol",entityMap.get("AvctPrivProtocol"));
		        extendedProps.put("AvctSecurityLevel",entityMap.get("AvctSecurityLevel"));
		        extendedProps.put("AvctUserName",entityMap.get("AvctUserName"));	            
	        }
	        else
	        {
	           	extendedProps.put("AvctSNMPversion", "SNMPv1"); 
	        }
	    }
	    else
	    {
	       	extendedProps.put("AvctSNMPversion", "SNMPv1"); 
	    }
		
		// After the connections are added, the Discover feature's adjustData may still change this
		// map before it is wrapped in the single-element list that is returned.
		avctMap.put("AvctExtendedProperties", extendedProps );

        // A cascaded PDU connection becomes a connection whose Z end is a unit with its own
        // connections. Every other connection becomes a plain target connection. Both helpers
        // append to connList.
        Iterator itConn = du.getConnections().iterator();
        while(itConn.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)itConn.next();
            
            if(dc.isCascadePdu())
                this.addPowerDevice(dc, connList);
            else
                this.addTarget(dc, connList);
        }
		
		//let the discovery feature interface modify the info before it is added to the 
		//list of units
		dfi.adjustData(avctMap);

		// add the avctMap to the unit list
		unitList.add(avctMap);

		// return the discovered unit list 
		return unitList;       
	}

   	/**
	* Discovery by range is not supported by this plugin.
	*
	* @param discoveryInfoMap  Information needed to perform the discovery.
	* @param entityMap         Information about the NMM entity from which the discovery is initiated
	* @return always null
	* @exception DSViewException 
	*/
	public List discoveryByRange(Map entityMap, Map discoveryInfoMap) throws DSViewException
	{
           // Returns null rather than an empty list, so callers have to treat null as "nothing
           // discovered".
           Trace.logInfo(TRACE_CONTEXT,"discoverByRange" + "for genericPduPlugin");
           return null;
	}

    /**
     * Builds one connection map for a cascaded PDU. Its Z-end unit carries, in AvctZConnections,
     * the cascade unit's own target connections, each built by addTarget.
     */
    private void addPowerDevice(DiscoveredConnection dc, List connList)
    {
        List targetConnList = new ArrayList();
        // Without a target-side unit the method returns before creating any map, so nothing is
        // added to connList for this connection.
        DiscoveredUnit cascadePduUnit = dc.getTargetSideUnit();
        if(cascadePduUnit != null)
        {
            Iterator itConn = cascadePduUnit.getConnections().iterator();
            DiscoveredConnection spcDc;
            while(itConn.hasNext())
            {
                spcDc = (DiscoveredConnection)itConn.next();
                // connection type 3: target connection
                if(spcDc.getConnectionType() == 3)
                {
                    // A type-3 connection is kept only when its user-side unit has the same name
                    // as the cascade unit. Connections of other types, or belonging to other
                    // units, are skipped.
                    if(spcDc.getUserSideUnit().getName().equals(cascadePduUnit.getName()))
                    {
                        this.addTarget(spcDc, targetConnList);
                    }
                }
            }
        }
        else
        {
            return;
        }

        Map connMap = new HashMap();  //avctConnection  map that is added to connlist
        // The map is added to the list first and filled afterwards. The list holds the same
        // object, so the later puts are visible to the caller.
        connList.add(connMap);
        connMap.put("AvctClassification","avctConnection");
        connMap.put("AvctAEndPort", new Integer(dc.getUserSidePort()));
        connMap.put("AvctAEndLabel", dc.getUserSideLabel());
        connMap.put("AvctZEndPort", new Integer(dc.getTargetSidePort()));
        connMap.put("AvctZEndLabel", dc.getTargetSideLabel());
        connMap.put("AvctIdentifier", dc.getConnectionId());
        // connection type 4: cascaded PDU
        connMap.put("AvctType", (dc.getConnectionType() == 4 ? "avctSpc" : "avctPmd"));
        if(dc.isOnlineConnection())
            connMap.put("AvctStatus","avctOnline");
        else
            connMap.put("AvctStatus","avctOffline");

        Map endPointMap = new HashMap();
        endPointMap.put("AvctClassification","avctUnit");
        endPointMap.put("AvctName", cascadePduUnit.getName());
        endPointMap.put("AvctType", cascadePduUnit.getType());
        // A cascade unit is always reported as powered on. Target units in addTarget take their
        // status from isStatusOnline instead.
        endPointMap.put("AvctPowerStatus","avctOn");
        endPointMap.put("AvctZConnections", targetConnList);      // avctZConnections links to another zend
        ArrayList catVect = new ArrayList();
        catVect.add("avctCategoryCascadeDevice");
        catVect.add("avctCategoryPdu");
        endPointMap.put("AvctCategory", catVect);
        Map extMap = new HashMap();	
        // The extended properties are copied into a new map, so later edits to the result do not
        // touch the map returned by getExtProperties.
        extMap.putAll(cascadePduUnit.getExtProperties());
        endPointMap.put("AvctExtendedProperties", extMap);
        connMap.put("AvctZEnd", endPointMap);

    }
    
    /**
     * Appends a connection map for a powered target. The connection is added even when there is no
     * target-side unit, in which case it has no AvctZEnd entry.
     */
    private void addTarget(DiscoveredConnection dc, List connList)
    {
        Map connMap = new HashMap();  //avctConnection  map that is added to connlist
        connList.add(connMap);
        connMap.put("AvctClassification","avctConnection");
        connMap.put("AvctAEndPort", new Integer(dc.getUserSidePort()));
        connMap.put("AvctAEndLabel", dc.getUserSideLabel());
        connMap.put("AvctZEndPort", new Integer(dc.getTargetSidePort()));
        connMap.put("AvctZEndLabel", dc.getTargetSideLabel());
        connMap.put("AvctIdentifier", dc.getConnectionId());
        // Switched outlets are typed avctPower; any other connection is typed as metered-only.
        if(dc.isSwitchedPowerConnection())
            connMap.put("AvctType", "avctPower");
        else
            connMap.put("AvctType", METERED_CONNECTION_TYPE);
        if(dc.isOnlineConnection())
            connMap.put("AvctStatus","avctOnline");
        else
            connMap.put("AvctStatus","avctOffline");


        Map endPointMap = new HashMap();
        DiscoveredUnit du = dc.getTargetSideUnit();
        // Name, power status, category and extended properties are set only when the target-side
        // unit exists.
        if(du != null)
        {
            endPointMap.put("AvctClassification","avctUnit");
            endPointMap.put("AvctName", du.getName());
            if(du.isStatusOnline())
                endPointMap.put("AvctPowerStatus","avctOn");
            else
                endPointMap.put("AvctPowerStatus","avctOff");

            // Attached before the remaining puts; the connection map refers to this same endpoint
            // map.
            connMap.put("AvctZEnd", endPointMap);

            ArrayList catVect = new ArrayList();
            catVect.add("avctCategoryTargetDevice");
            endPointMap.put("AvctCategory", catVect);	
            Map extMap = new HashMap();	
            extMap.putAll(du.getExtProperties());
            endPointMap.put("AvctExtendedProperties", extMap);
        }
    }


 	/**
	* Get the status indicators of a unit
	*
	* @param entityMap         Information about the entity for which you want status indicators 
	* @return an empty Map; no indicators are reported
	* @exception DSViewException 
	*/
	public Map getIndicators(Map entityMap) throws DSViewException
	{
		// The counter in this trace message is the shared static field.
		Trace.logInfo(TRACE_CONTEXT,"DsrConfigManagementInterface.getIndicators() called - " + m_UnitSyncCounter);
		String szClassification = (String)entityMap.get("AvctClassification");

		// Every branch returns a new empty map. AvctClassification must be present, because a
		// missing value makes the equals call throw NullPointerException.
		if(szClassification.equals("avctUnit") ) 
		{
			return new HashMap();
		} 
		else if(szClassification.equals("avctTrap")) 
		{
			return new HashMap();
		}
		else
		{
			return new HashMap();
		}	
	}

 	/**
	* send new names to the unit
	*
	* @param entityMap  Information about the unit the names are pushed to
	* @param namesMap         The entity keys and their new names. 
	* @return Map of entity keys to avctSuccess or avctFailed
	* @exception DSViewException 
	*/
	public Map pushNames(Map entityMap, Map namesMap) throws DSViewException
	{
		Trace.logInfo(TRACE_CONTEXT,"genericPduManagementInterface.pushNames() called");
		Map mapPushNameResults = new HashMap();
        
        // Classifications other than avctUnit get an empty result map without contacting the unit.
        String szClassification = (String)entityMap.get("AvctClassification");
		if(szClassification.equals("avctUnit") ) 
		{
            PluginSnmpConnection psc = new PluginSnmpConnection();
            // Key "1" marks a general failure in the same map that holds per-entity results. A
            // caller can find it next to entity keys if the failure happens partway through.
            String pushFailedKey = "1";
            try
            {
                Unit unit = new Unit(entityMap);
                String entity;
                
                // Without a PushPull feature the only result is the general-failure entry, and no
                // connection is opened.
                PushPullFeatureInterface ppfi = (PushPullFeatureInterface)unit.getNmm().getFeatureInterface("PushPull");
                if(ppfi == null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "genericPduManagementInterface.pushNames() uanble to get the PushPull interface");
                    mapPushNameResults.put(pushFailedKey, "avctFailed");
                    return mapPushNameResults;
                }
                
                //try to open a connection to the unit using unit info provided
                psc.openConnection(unit);
                
                // Each entity is pushed on its own. A null push object or a failed pushName marks
                // just that entity avctFailed, and the loop goes on with the rest.
                Iterator iter = namesMap.keySet().iterator();
                while(iter.hasNext())
                {
                    entity = (String)iter.next();
                    PushPullObject po = ppfi.getPushObject(unit, entity, (String)namesMap.get(entity));
                    if(po == null)
                    {
                        mapPushNameResults.put(entity, "avctFailed");
                        continue;
                    }
                    try
                    {
                        po.pushName(psc);
                        mapPushNameResults.put(entity, "avctSuccess");
                    }
                    catch(Exception ex)
                    {
                        Trace.logError(TRACE_CONTEXT, "genericPduManagementInterface.pushNames() push failed: "+unit.getName()+", "+entity, ex);  
                        mapPushNameResults.put(entity, "avctFailed");
                        continue;
                    }
                }
                // After closing, the method waits 4000 ms, four seconds, before it returns its
                // results.
                psc.closeConnection();
                Thread.sleep(4000);
            } 
            catch(Exception ex)
            {
                //we failed bigger than we want to handle so report a general failure
                mapPushNameResults.put(pushFailedKey,"avctFailed");
            }
            finally
            {
                // The connection is closed again in every case. Errors from this second close are
                // ignored, so they cannot replace the result map.
                try{psc.closeConnection();}catch(Exception e){;}
            }
		}
		return mapPushNameResults;
	}
     
	
	/**
	 * The returned map holds only AvctClassification. The classification values read below do not
	 * affect what is returned.
	 */
	public Map enroll( Map targetUnitMap,  Map newCredentialMap) throws DSViewException
	{
		Trace.logInfo("genericPduPluginConfigManagementInterface:enroll","called");
            	
		//a new Unit map that is returned to the caller
		Map avctMap = new HashMap();
		avctMap.put("AvctClassification", "avctUnit");
		String szClassification = (String)targetUnitMap.get("AvctClassification");
    
		szClassification = (String)newCredentialMap.get("AvctClassification");         
		szClassification = (String)newCredentialMap.get("AvctClassification");         
            
		EnrollmentHelper helper = null;
		try
		{
			// Uses the same helper as setSecurity with the security flag false, then sets the
			// unit's trap destination. Any exception is ignored, so enroll returns the map even if
			// both steps fail.
			helper = new EnrollmentHelper(genericPduPlugin.getDSViewInterface(), targetUnitMap,false);
			helper.setTrapDestination(true);
		}
		catch(Exception ex)
		{
		}
        
		return avctMap;	
    }

	/**
	 * Only logs; no change is sent to the unit.
	 */
	public void deenroll(Map targetUnitMap) throws DSViewException
	{
		Trace.logInfo("genericPduPluginConfigManagementInterface:deenroll","called");
	}
	
            
	/**
	 * Picks a source by AvctFileCategory. A template category uses ConfigTemplateSupport,
	 * avctConfig and avctUserConfig use the ConfigFile feature, and any other category returns a
	 * map with no data stream.
	 */
	public Map pullFile( Map targetUnitMap, Map configFileMap, Map requestParamsMap) throws DSViewException
    {
        Map fileOpMap = new HashMap();
        fileOpMap.put("AvctClassification","avctFile");
        File file = null;
        boolean isConfig = "avctConfig".equals(requestParamsMap.get("AvctFileCategory"));
        boolean isUserConfig = "avctUserConfig".equals(requestParamsMap.get("AvctFileCategory"));
        boolean isTemplateConfig = "avctConfigTemplate".equals(requestParamsMap.get("AvctFileCategory"));
        
        try
        {
            Unit unit = new Unit(targetUnitMap);
            Nmm nmm = unit.getNmm();
            
            // Template pulls return at once with their own file type, configTemplateFile, and skip
            // the file-type choice below.
            if(isTemplateConfig)
            {
            	
            	ConfigTemplateSupport tsupp = new ConfigTemplateSupport();
                Map mibInfo = null;
            	byte []data = tsupp.retrieveTemplate(unit);
            	String s = new String(data);
	            ByteArrayInputStream is = new ByteArrayInputStream(data);
	            fileOpMap.put("AvctFileDataInputstream", is);
                fileOpMap.put("AvctFileCategory", (String)requestParamsMap.get("AvctFileCategory"));
            	fileOpMap.put("AvctFileType", nmm.getId("configTemplateFile"));            	
                
                return fileOpMap;
            }
            else
            {
                // Selector 1 retrieves the configuration file and 2 the user database, so
                // avctUserConfig passes 2.
                if(isConfig || isUserConfig)
                {
	                ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");
	                if(cfi == null)
	                {
	                    throw new DSViewException("Unable to find Configuration Feature interface for " + unit.getName());
	                }
	                // figure out whether config file (1) or user database (2)
	                byte[] data = cfi.retrieveFile(unit,isConfig ? 1 : 2);
	                ByteArrayInputStream is = new ByteArrayInputStream(data);
	                fileOpMap.put("AvctFileDataInputstream", is);
                }
            }
            
        	// Any category other than avctConfig, including one that produced no stream, is
        	// labelled with the Nmm's userdbFile type.
        	String sConfigFileType = nmm.getId("configFile");            	
        	String sDbFileType = nmm.getId("userdbFile");            	
        	fileOpMap.put("AvctFileType", isConfig ? sConfigFileType : sDbFileType);
        }
        catch(NmmOperationException noe)
        {
        	Trace.logError(TRACE_CONTEXT,"genericPduPluginConfigManagementInterface.pullFile() called", noe);
        	throw new DSViewException("Caught NOE on pullFile", noe);
        }
        fileOpMap.put("AvctFileCategory", (String)requestParamsMap.get("AvctFileCategory"));
        return fileOpMap;
    }   
            
	/**
	 * Dispatches on AvctFileCategory. Templates go to ConfigTemplateSupport, firmware to an
	 * Upgrade feature, and every other category, avctConfig included, to ConfigFile restore.
	 */
	public Map pushFile( Map targetUnitMap, Map FileOpMap, Map pushRequestInfo) throws DSViewException
	{
        String fileCategory = (String)pushRequestInfo.get("AvctFileCategory"); 
        boolean isConfig = "avctConfig".equals(fileCategory);
        boolean isFirmware = "avctFirmware".equals(fileCategory);
        boolean isTemplateConfig = "avctConfigTemplate".equals(fileCategory);
        boolean rebootNeeded = false;

        Trace.logInfo("ConfigFileManagement:pushFile", "file map = " + pushRequestInfo.toString());

        try
        {            
            Unit unit = new Unit(targetUnitMap);
            Nmm nmm = unit.getNmm();
            if(isTemplateConfig)
            {
            	ConfigTemplateSupport tsupp = new ConfigTemplateSupport();
            	// szUtype, mibInfo and vmap are not used; resultMap alone is returned.
            	String szUtype = (String)pushRequestInfo.get("AvctType");
                Map mibInfo = null;
            	Map resultMap = null;			
            	InputStream istream = (InputStream)pushRequestInfo.get("AvctFileDataInputstream");
            	String szReason = (String)pushRequestInfo.get("AvctFilePushReason");
            	
            	// Provisioning wraps the single unit in a list. If the reason is neither
            	// provisioning nor replacement, resultMap stays null and the put below throws; the
            	// outer catch then raises it as a DSViewException.
            	if("avctFilePushReasonProvisioning".equals(szReason))
            	{
	            	resultMap = tsupp.provisionUnit(new ArrayList(Arrays.asList(new Unit[]{unit})), istream);
            	}
            	else
            	if("avctFilePushReasonReplacement".equals(szReason))
            	{
	            	resultMap = tsupp.replaceUnit(unit, istream);
            	}
            	
	            HashMap  vmap = new HashMap();
        		// The template branch returns the support class's map with AvctClassification
        		// added, and without an AvctReboot entry.
        		resultMap.put("AvctClassification","avctFileOperation");

                return resultMap;
            }
            else
            if(isFirmware) 
            {
                // Normally the Upgrade feature comes from the unit's own Nmm. When AvctFileType
                // equals the one entity type named below, it is taken from the Nmm registered for
                // that entity type instead.
                UpgradeFeatureInterface ufi = (UpgradeFeatureInterface)nmm.getFeatureInterface("Upgrade");
                String fileType = (String)pushRequestInfo.get("AvctFileType");
                if( (fileType != null) && (fileType.equals("avctCycladesPM")) )
                {
                	Nmm PmNmm = NmmService.getInstance().findNmmByEntityType(fileType);
                	ufi = (UpgradeFeatureInterface) PmNmm.getFeatureInterface("Upgrade");
                }
                
                // Without an Upgrade feature the firmware push does nothing and reports that no
                // reboot is needed.
                if(ufi != null)
                {
	                InputStream is = (InputStream)pushRequestInfo.get("AvctFileDataInputstream");
    	            Map results = ufi.upgrade(unit,new User(),is);
    	            // The reboot flag is read from AvctReboot only when the upgrade result
    	            // contains that entry; otherwise it stays false.
    	            if( results.get("AvctReboot") != null)
    	            	rebootNeeded = ((Boolean)results.get("AvctReboot")).booleanValue();
                }
            }
            else
            {
                // Restore selector 1 is the configuration file and 2 the user database. Any
                // category that is neither avctConfig nor a template or firmware category is
                // restored as a user database.
                ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");
                if(cfi == null)
                {
                    throw new DSViewException("Unable to find Configuration Feature interface for " + unit.getName());
                }
                InputStream is = (InputStream)pushRequestInfo.get("AvctFileDataInputstream");
                // config file (1) or user database (2)
                rebootNeeded =cfi.restoreFile(unit,is, (isConfig ? 1 : 2));
            }
        }
        catch(NmmOperationException noe)
        {
        	// Operation failures from the Nmm layer are wrapped with a pushFile message.
        	Trace.logError(TRACE_CONTEXT,"genericPduPluginConfigManagementInterface.pullFile() called", noe);
        	throw new DSViewException("Caught NOE on pushFile", noe);
        }
		catch(Exception ex)
		{
		   // Any other exception is printed to standard error and rethrown wrapped in a
		   // DSViewException.
		   ex.printStackTrace();  
		   throw new DSViewException(ex);
        }
        
        
        // return the new map which tells the caller whether a reboot is needed.
        Map avctMap = new HashMap();
        
		avctMap.put("AvctClassification","avctFileOperation");
        // Reports whether the firmware upgrade or file restore asked for a reboot.
        avctMap.put("AvctReboot", new Boolean(rebootNeeded));
        return avctMap;
	}

   
    /**
     * Certificates are generated inside the try, and failures there become DSViewException.
     * updateCerts runs outside it, so its exceptions propagate unwrapped. A failure in setting the
     * trap destination is ignored.
     */
    public void setSecurity(Unit unit, boolean bSecure) throws DSViewException
    {
		Trace.logInfo("genericPduPluginConfigManagementInterface:setSecurity","called");
            	
		// avctMap and szClassification below do not affect the outcome; only targetUnitMap and
		// bSecure reach the helper.
		Map targetUnitMap = unit.getEntityMap();
		Map avctMap = new HashMap();
		avctMap.put("AvctClassification", "avctUnit");
		String szClassification = (String)targetUnitMap.get("AvctClassification");
    
		szClassification = "avctUnit";         
    
            
		EnrollmentHelper helper = null;
        Map newCerts = null;
		try
		{
			helper = new EnrollmentHelper(genericPduPlugin.getDSViewInterface(), targetUnitMap, bSecure);
			helper.setSecurityMode(bSecure);
			newCerts = helper.setCertificates();
		} 
        catch (Exception ex) 
        {
            throw new DSViewException(ex);        
        }	
        helper.updateCerts(newCerts);
        try
        {
            helper.setTrapDestination(true);
        }
        catch(Exception ex)
        {
        }

    }

	/**
	 * Only logs the unit name; the unit and both maps are left unchanged.
	 */
	public void migrate( Map targetUnitMap,  Map newCredentialMap ) throws DSViewException
	{
        // only logs the request
		Trace.logInfo("genericPduPluginConfigManagementInterface:migrate",
                        "in migrate, unit = "+targetUnitMap.get("AvctName"));
	}
              
    /**
	* Not supported; always returns null.
	*
	* @param controllerMap  Information about the controller unit.
	* @param targetMap      Information about the target unit.
	* @return null
	* @exception DSViewException 
	*/
	public Map getData(  Map controllerMap, Map targetMap, Map someMap) throws DSViewException
	{
		return null;	
	}
	
   /**
    * Returns on the first recognised key in lDataKeys and skips unrecognised ones. With no
    * recognised key, or after any exception, it returns a map holding only AvctClassification
    * avctData.
    */
   public Map getData( Map controllerMap, Map targetMap, List lDataKeys) throws DSViewException
   {
       String szDataKey;
       try
       {
           Unit cUnit = new Unit(controllerMap);
           // If the Information feature is missing, the first recognised key fails with an
           // exception, which is caught below and leads to the default map.
           InformationFeatureInterface ifi = (InformationFeatureInterface)cUnit.getNmm().getFeatureInterface("Information");
           Iterator iter = lDataKeys.iterator();
           while(iter.hasNext())
           {
               szDataKey = (String)iter.next();
          
               if("AvctVersions".equals(szDataKey))
               {
                   // getExtendedData is called with the controller map as both controller and
                   // target and an empty info map, and its result is discarded. The empty map
                   // lacks avctDataCurrentValues, so the real-time path runs.
                   getExtendedData(controllerMap, controllerMap, new HashMap());
                   return ifi.getVersionInformation(controllerMap, targetMap);
                   
               }
               else if("AvctRebootRequired".equals(szDataKey))
               {
                   Map dataMap = new HashMap();
                   // The reboot answer is stored under the requested key, giving a map like
                   // {AvctRebootRequired: value}.
                   dataMap.put(szDataKey, ifi.isRebootRequired(controllerMap, targetMap));
                   return dataMap;
               }
               else if("AvctMacInfo".equals(szDataKey))
               {
                   Map dataMap = new HashMap();
                   // MAC data is nested two levels deep under the same key: {AvctMacInfo:
                   // {AvctMacInfo: mac}}.
                   dataMap.put(szDataKey, ifi.getMacAddress(controllerMap, targetMap));
                   Map returnMap = new HashMap();
                   returnMap.put(szDataKey, dataMap);
                   return returnMap;
               }
           }
       }
       catch(Exception ex)
       {
           Trace.logError(TRACE_CONTEXT, "genericPduPluginConfigManagementInterface getData received exception", ex);
       }
       Map dataMap = new HashMap();
		dataMap.put("AvctClassification", "avctData");
		return dataMap;		
   }
    /**
    * For PMDS/PDU-->get power/energy data for monitored outlets/inlets, some targets
    * @param controllerMap  ->appliance 
    * @param targetMap      ->target
    * @param infoMap      ->contains historical or real time data request
    * @return Map of Maps each containing data objects on the unit.
    * @exception DSViewException 
    */
     public Map getExtendedData(Map controllerMap, Map targetMap, Map infoMap)  throws DSViewException

    {
        // Only an explicit Boolean false for avctDataCurrentValues, meaning a historical request,
        // returns the empty map here. A missing entry or true goes on to the live query.
        if( (infoMap.get("avctDataCurrentValues") != null) && !((Boolean)infoMap.get("avctDataCurrentValues")).booleanValue())
        {
            Trace.logInfo(TRACE_CONTEXT, "genericPduPluginConfigManagementInterface.getExtendedData() no historical support");
            return Collections.EMPTY_MAP;        
        }
        
        try 
        {
            Unit cu = new Unit(controllerMap);
            // The target unit is built from its map and then rebuilt from its oid under the
            // controller's Nmm. The unit that is classified below comes from that oid.
            Unit tu = new Unit(cu.getNmm(), targetMap);
            tu = new Unit(cu.getNmm(), tu.getOid());
            // An appliance controller with a monitored PDU target gives PDU power. A target device
            // on a monitored outlet gives outlet power. Anything else gives an immutable empty
            // map.
            if (cu.isAppliance() && tu.isMonitoredPDU()) 
            {
            	PowerMgmtHelper pmh = new PowerMgmtHelper(cu, tu, infoMap);
                            
                return pmh.getPduPower();
            }
            else
            if (tu.isTargetDevice() && tu.isMonitoredOutlet()) 
            {
            	PowerMgmtHelper pmh = new PowerMgmtHelper(cu, tu, infoMap);                       
                return pmh.getTdPower();
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "genericPduPluginConfigManagementInterface.getExtendedData() target was not an SPC or TD");
                return Collections.EMPTY_MAP;
            }
            
        }
        catch(NmmOperationException noe) 
        {
            // Operation failures return an empty map instead of an exception. Other exceptions
            // propagate.
            Trace.logError(TRACE_CONTEXT, "genericPduPluginConfigManagementInterface.getExtendedData() NMM operation Exception", noe);
            return Collections.EMPTY_MAP;
        }
    }
}
