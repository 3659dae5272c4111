package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.genericPduPlugin.utils.RepositoryHandler;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/*
There are many different types of units
  * APPLIANCE
  * CONTROLLER
  * UNMANAGED
  * CASCADE DEVICE
  * TARGET DEVICE
  * COMPUTER CHASSIS
  * COMPUTER CARD
  * SOFTWARE
  * SENSORS
  * Unit class is an object-oriented mapping for high level entities in the PDU NMM plugin
  */
public class Unit {
	public static final long OID_NULL = -1;
	public static final int MAX_LENGTH_NAME = 64;
	
	public static final int TYPE_APPLIANCE = 1;
	public static final int TYPE_TARGET_DEVICE = 2;
	public static final int TYPE_CASCADE_DEVICE = 3;
	public static final int TYPE_SOFTWARE = 4;
	public static final int TYPE_COMPUTER_CHASSIS = 5;
	public static final int TYPE_COMPUTER_CARD = 6;
	public static final int TYPE_SENSOR = 7;
    public static final int TYPE_UNMANAGED = 100;
    public static final int TYPE_CONTROLLER = 101;

	protected Map m_entityMap = null;
	protected Nmm m_nmm = null;

	private static final ResourceHandler rh = ResourceHandler.getInstance();
	
	// SNMP version
	public static final String SNMPV1 = "SNMPv1";
	public static final String SNMPV3 = "SNMPv3";
	
	// Authentication protocol (internal SNMP names)
	public static final String AUTH_PROTOCOL_SHA = "SHA";
	public static final String AUTH_PROTOCOL_MD5 = "MD5";

	// Privacy protocol (internal SNMP names)
	public static final String PRIV_PROTOCOL_AES_128 = "AES_128";
	public static final String PRIV_PROTOCOL_AES_192 = "AES_192";
	public static final String PRIV_PROTOCOL_AES_256 = "AES_256";
	public static final String PRIV_PROTOCOL_DES	 = "DES";
	
	// Security level
	public static final String SECURITY_LEVEL_NOAUTHNOPRIV = "noAuthNoPriv";
	public static final String SECURITY_LEVEL_AUTHNOPRIV = "authNoPriv";
	public static final String SECURITY_LEVEL_AUTHPRIV = "authPriv";

	// Authentication protocol map
	public static final Map<String, String> authProtocolsMap = new LinkedHashMap<String, String>();
	static {
		// Without a ResourceHandler the maps stay empty, and the defaults taken from them resolve
		// to null.
		if (rh != null) {
			authProtocolsMap.put(AUTH_PROTOCOL_SHA, rh.getResource("data.symbols.snmpV3.authProtocol.SHA"));
			authProtocolsMap.put(AUTH_PROTOCOL_MD5, rh.getResource("data.symbols.snmpV3.authProtocol.MD5"));
		}
	}

	// Privacy protocol map
	public static final Map<String, String> privProtocolsMap;
	static {		
        privProtocolsMap = new LinkedHashMap<String, String>();
		if (rh != null) {
			// Only DES is offered, although AES names are defined above.
			privProtocolsMap.put(PRIV_PROTOCOL_DES, rh.getResource("data.symbols.snmpV3.privProtocol.DES"));
		}
	}

	// Security level map
	public static final Map<String, String> securityLevelMap;
	static {		
        securityLevelMap = new LinkedHashMap<String, String>();
		if (rh != null) {
			securityLevelMap.put(SECURITY_LEVEL_NOAUTHNOPRIV,
							     rh.getResource("data.symbols.snmpV3.securityLevel.noAuthNoPriv"));
			securityLevelMap.put(SECURITY_LEVEL_AUTHNOPRIV,
								 rh.getResource("data.symbols.snmpV3.securityLevel.authNoPriv"));
			securityLevelMap.put(SECURITY_LEVEL_AUTHPRIV,
							     rh.getResource("data.symbols.snmpV3.securityLevel.authPriv"));
		}
	}

    // Port index for the merged PDU/target category; when set it overrides the stored outlet index
    private String mergePortID = null;
	
	/**
	 * Constructor for object mapping creation
	 * @param entityMap is the data map for the entity
	 */
	public Unit(Nmm nmm, Map entityMap) {
		m_nmm = nmm;
		m_entityMap = entityMap;
		
		// Maps built without extended properties get them from the repository once, so later
		// getters and setters have a map to work on. The map passed in is changed in place, so the
		// caller sees the added entry too.
		if(!m_entityMap.containsKey("AvctExtendedProperties"))
		{
			// A missing or non-Long "AvctOid" gives null here, or a ClassCastException.
			Long oid = (Long) entityMap.get ("AvctOid");
			try {
				Map newMap = getUnitMap(oid);
				if(newMap.containsKey("AvctExtendedProperties"))
					entityMap.put("AvctExtendedProperties", newMap.get("AvctExtendedProperties"));
			} catch (DSViewException e) {
			}
	
		}
	}
	
    /**
     * Constructor for object mapping creation
     * @param entityMap is the data map for the entity
     */
    public Unit(Map entityMap) throws NmmOperationException {
        String type = (String)entityMap.get ("AvctType");
        // The handling Nmm is picked from "AvctType". The two-argument constructor instead takes
        // the caller's Nmm as given.
        m_nmm = NmmService.getInstance().findNmmByEntityType(type);
        m_entityMap = entityMap;
        
        if(!m_entityMap.containsKey("AvctExtendedProperties"))
        {
            Long oid = (Long) entityMap.get ("AvctOid");
            try {
                Map newMap = getUnitMap(oid);
                if(newMap.containsKey("AvctExtendedProperties"))
                    entityMap.put("AvctExtendedProperties", newMap.get("AvctExtendedProperties"));
            } 
            catch (DSViewException dse) {
                throw new NmmOperationException("unable to access the extended properties for oid");
            }
        }
    }
    
    /**
     * Constructor for object mapping creation from the repository
     * @param oid is the ID of the unit to be created
     */
    public Unit(long oid) throws NmmOperationException {
        m_entityMap = new HashMap();
        m_entityMap.put("AvctOid", new Long(oid));
        Map queryMap = new HashMap();
        queryMap.put("AvctClassification", "avctQueryFilter");
        queryMap.put("AvctQueryClassification", "avctUnit");
        Map queryAttributesMap = new HashMap();
        queryAttributesMap.put("AvctOid", new Long(oid));
        queryMap.put("AvctQueryAttributes", queryAttributesMap);
    
        try
        {
            List resultsList = RepositoryHandler.getInstance().getElements(queryMap);

            // Only the first match is used. An empty result throws NmmOperationException.
            if (resultsList.isEmpty())
                throw new NmmOperationException("no unit found in the database for oid");
            Map thisUnit = (Map)resultsList.get(0);

            // The oid stored above is overwritten if the repository row carries its own "AvctOid".
            m_entityMap.putAll(thisUnit);
            String szType = (String) thisUnit.get ("AvctType");
            m_nmm = NmmService.getInstance().findNmmByEntityType(szType);        
        }
        catch (DSViewException dse) {
            throw new NmmOperationException("unable to access the database for oid");
        }
    }
    
    /**
     * Constructor for object mapping creation from the repository
     * @param oid is the ID of the unit to be created
     */
    public Unit(Nmm nmm, long oid) throws NmmOperationException {
        m_entityMap = new HashMap();
        m_entityMap.put("AvctOid", new Long(oid));
        Map queryMap = new HashMap();
        queryMap.put("AvctClassification", "avctQueryFilter");
        queryMap.put("AvctQueryClassification", "avctUnit");
        Map queryAttributesMap = new HashMap();
        queryAttributesMap.put("AvctOid", new Long(oid));
        queryMap.put("AvctQueryAttributes", queryAttributesMap);
    
        try
        {
            List resultsList = RepositoryHandler.getInstance().getElements(queryMap);

            if (resultsList.isEmpty())
                throw new NmmOperationException("no unit found in the database for oid");
            Map thisUnit = (Map)resultsList.get(0);

            // The type is read but not used, because the Nmm passed in is kept.
            m_entityMap.putAll(thisUnit);
            String szType = (String)thisUnit.get ("AvctType");
            m_nmm = nmm;
        }
        catch (DSViewException dse) {
            throw new NmmOperationException("unable to access the database for oid");
        }
    }
    
	/**
	 * @return NMM handling this unit
	 */
    public Nmm getNmm() {
    	return m_nmm;
    }
	
    /** 
     * @return Entity Map
     */
    public Map getEntityMap() {
        return m_entityMap;
    }

	/**
	 * Returns the IP address of the entity
	 * @return the IP address of the entity
	 * @throws UnknownHostException if the entity has no IP address
	 */
    public String getIpAddress() throws UnknownHostException {
    	String ipAddress = (String)m_entityMap.get("AvctAddress");
    	if(ipAddress == null)
    		throw new UnknownHostException();
    	return ipAddress;
    }

    public String getReadCommunity() {
    	return getReadCommunity(m_entityMap);
    }
    
    public static String getReadCommunity(Map entityMap) {
		// The cast needs the extended properties to be a HashMap. Any other Map type makes every
		// accessor of this kind throw ClassCastException.
		HashMap extProps = (HashMap)entityMap.get("AvctExtendedProperties");
		if(extProps != null && extProps.containsKey("AvctReadCommunity"))
		{
			return extProps.get("AvctReadCommunity").toString();
		}
		// With no stored community, "public" is returned.
		return "public";
    }
    
	public void setReadCommunity(String community)
	{
		HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
		// Without an extended-properties map the value is dropped silently, and nothing is
		// persisted until updateExtendedProperties runs.
		if(extProps != null)
			extProps.put("AvctReadCommunity", community);
	}
	
    public String getWriteCommunity() {
    	return getWriteCommunity(m_entityMap);
    }
    
    public static String getWriteCommunity(Map entityMap) {
		HashMap extProps = (HashMap)entityMap.get("AvctExtendedProperties");
		if(extProps != null && extProps.containsKey("AvctWriteCommunity"))
		{
			return extProps.get("AvctWriteCommunity").toString();
		}
		return "public";
    }
    
    /**
	 * Username used for OBWI access
	 */
	public String getOBWIUserName() {
	    return getOBWIUserName(m_entityMap);
	}
    
    public static String getOBWIUserName(Map entityMap) {
		HashMap extProps = (HashMap)entityMap.get("AvctExtendedProperties");
		if(extProps != null && extProps.containsKey("OBWIUserName")) {
			return extProps.get("OBWIUserName").toString();
		} else {
		    // With no stored credential, "pduadmin" is returned. The password getter below has the
		    // same fallback.
		    return "pduadmin";
		}
    }

	/**
	 * Password used for OBWI access
	 */
	public String getOBWIPassword() {
	    return getOBWIPassword(m_entityMap);
	}

    public static String getOBWIPassword(Map entityMap) {
		HashMap extProps = (HashMap)entityMap.get("AvctExtendedProperties");
		if(extProps != null && extProps.containsKey("OBWIPassword")) {
			return extProps.get("OBWIPassword").toString();
		} else {
		    return "pduadmin";
		}
	}
	
	/**
	 * Username used for OBWI access
	 */
	public void setOBWIUserName(String userName) {
		HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
		if(extProps != null) {
			extProps.put("OBWIUserName", userName);
		}
	}
	
    /**
	 * Password used for OBWI access
	 */
	public void setOBWIPassword(String password) {
		HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
		if(extProps != null) {
			extProps.put("OBWIPassword", password);
		}
	}

	public void setWriteCommunity(String community)
	{
		HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
		if(extProps != null)
			extProps.put("AvctWriteCommunity", community);
	}
	/**
	 * Returns unit name of the entity
	 * @return unit name of the entity
	 */
    public String getName() {
    	String name = (String)m_entityMap.get("AvctName");
    	if(name == null)
    		return "no name";
    	return name;
    }
    
    /**
     * The repository is written first. If updateElement throws, the cached name keeps its old
     * value.
     */
    public void setName(String name) throws DSViewException
    {
		HashMap updateMap = new HashMap();
		updateMap.put("AvctClassification", "avctUnit");
		updateMap.put("AvctOid", m_entityMap.get("AvctOid"));
		updateMap.put("AvctName", name);
		RepositoryHandler.getInstance().updateElement(updateMap);
		m_entityMap.put("AvctName", name);
    }

	/**
	 * Sends the whole extended-properties map, as it is now, to the repository. Use this to
	 * persist the setters on this class, which only change the local map.
	 */
	public void updateExtendedProperties() throws DSViewException {
		HashMap updateMap = new HashMap();
		updateMap.put("AvctClassification", "avctUnit");
		updateMap.put("AvctOid", m_entityMap.get("AvctOid"));
		updateMap.put("AvctExtendedProperties", m_entityMap.get("AvctExtendedProperties"));
		RepositoryHandler.getInstance().updateElement(updateMap);
	}
	
    public void updateCerts(Map certsMap)
    {
    	// Keys in certsMap overwrite entries of the same name at the top level of the entity map.
    	// They do not go into the extended properties.
    	m_entityMap.putAll(certsMap);
    }
    
	/**
	 * Returns OID of the entity
	 * @return OID of the entity
	 */
    public long getOid() {
    	// This throws if "AvctOid" is missing, because unboxing null fails.
    	return ((Long)m_entityMap.get("AvctOid")).longValue();
    }

	/**
	 * Check if the object is an APPLIANCE
	 * @return true if object is an appliance
	 */
    public boolean isAppliance() {
    	// The cast needs "AvctCategory" to be an ArrayList. Any other List type throws
    	// ClassCastException, here and in the other category checks.
    	ArrayList al = (ArrayList)m_entityMap.get("AvctCategory");
    	if (al!=null && al.contains("avctCategoryAppliance")) {
    		return true;
    	}
		return false;
    }
    
    public List getCategory()
    {
    	if(m_entityMap == null)
    		return Collections.EMPTY_LIST;
		// This may return null when the map has no "AvctCategory" key. The empty list is returned
		// only when there is no map at all.
		return (List)m_entityMap.get("AvctCategory");
    }

	/**
	 * Check if the object is a TARGET DEVICE
	 * @return true if object is a target device
	 */
    public boolean isTargetDevice() {
    	ArrayList al = (ArrayList)m_entityMap.get("AvctCategory");
    	if (al!=null && al.contains("avctCategoryTargetDevice")) {
    		return true;
    	}
		return false;
    }
    
    /**
	 * Check if the object is a PDU or a switched PDU
	 * @return true if a object is a PDU
	 */
	public boolean isPdu() {
    	ArrayList al = (ArrayList)m_entityMap.get("AvctCategory");
    	if (al!=null && al.contains("avctCategoryPdu")) {
    		return true;
    	}
		return false;
    }

    /**
     * Returns true if given device is controller.
     *
     * @return true if controller
     */
    public boolean isController() {
        return false;
    }
    
    /**
	 * Returns the PDU controlling this unit
	 * @return PDU to be used to power on/off the device
	 */    
    public Unit getControllingPdu()
    {
    	// An appliance controls itself, which ends the recursion below.
    	if(isAppliance())
    		return this;
    	
    	if(isTargetDevice())
    	{
    		// This returns null when the repository query fails. A unit that is neither a target
    		// nor a cascade device falls through to null.
    		ArrayList<UnitConnection> al = (ArrayList)getUserSideUnitMappings();
    		if(al == null)
    			return null;
    		
    		for(ListIterator<UnitConnection> iter = al.listIterator(); iter.hasNext();)
    		{
    			UnitConnection uc = iter.next();
    			// A connection whose type is null would throw NullPointerException on the
    			// comparisons below.
    			String connType = uc.getConnectionType();
    			
    			// A metered-only PDU connection also counts as a power connection
    			if (connType.equalsIgnoreCase("avctPower") || connType.equalsIgnoreCase("powerConnectionMeteredOnly")) {
    		        
	        		Unit un = uc.getUserSideUnit();
	        		// Both branches recurse on any PDU, whether or not it is an appliance. The
	        		// first power connection to a PDU wins, and later connections are not looked
	        		// at.
	        		if (un.isAppliance() && un.isPdu()) {
	        			return un.getControllingPdu();
	        		} else if(un.isPdu()) {
	        			return un.getControllingPdu();
	        		}
	        	} 
    
    		}
    	}
    	else
    	if(isCascadeDevice())
    	{
    		ArrayList<UnitConnection> al = (ArrayList)getUserSideUnitMappings();
    		if(al == null)
    			return null;
    		
    		for(ListIterator<UnitConnection> iter = al.listIterator(); iter.hasNext();)
    		{
    			UnitConnection uc = iter.next();
    			String connType = uc.getConnectionType();

    			// Only cascade connections ("avctPmd", "avctSpc") count here. Non-appliance or
    			// non-PDU ends are skipped, so the loop can go on to a later connection.
    			if (connType.equalsIgnoreCase("avctPmd") || connType.equalsIgnoreCase("avctSpc") ) {
	        		Unit un = uc.getUserSideUnit();
	        		if (!un.isAppliance() || !un.isPdu()) {
	        			continue;
	        		}
	        		return un.getControllingPdu();
	        	}
    
    		}
    	}
    	return null;
    }
    
	/**
	 * Returns list of connections to the user's side of this unit
	 * @return List connections
	 */
    public List getUserSideUnitMappings() {
    	// Finds the connections whose Z end is this unit. On a repository error this returns null
    	// rather than an empty list.
    	Map queryMap = new  HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctConnection");

		Map queryAttributesMap = new  HashMap();
		Map zend = new HashMap();
		zend.put("AvctClassification", "avctUnit");
		zend.put("AvctOid", m_entityMap.get("AvctOid"));
		queryAttributesMap.put("AvctZEnd", zend);
		queryMap.put("AvctQueryAttributes", queryAttributesMap);
		try {
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);
			return createConnections(resultsList);
		} catch (DSViewException dse) {
			return null;
		}
	}

	public UnitConnection getUserSideUnitMapping(String connId) {
		ArrayList<UnitConnection> al = (ArrayList)getUserSideUnitMappings();
		if(al == null)
			return null;
		
		for(ListIterator<UnitConnection> iter = al.listIterator(); iter.hasNext();)
		{
			UnitConnection uc = iter.next();
			// A connection with a null id throws here. Compare with the given id, which may be
			// null and simply never matches.
			if(uc.getConnectionId().equals(connId))
				return uc;
		}
		return null;
	}
	/**
	 * Returns list of connections from the target's side of this unit
	 * @return List connections
	 */
	public List getTargetSideUnitMappings() {
		// This mirrors getUserSideUnitMappings, but filters on the A end instead.
		Map queryMap = new  HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctConnection");

		Map queryAttributesMap = new  HashMap();
		Map aend = new HashMap();
		aend.put("AvctClassification", "avctUnit");
		aend.put("AvctOid", m_entityMap.get("AvctOid"));
		queryAttributesMap.put("AvctAEnd", aend);
		queryMap.put("AvctQueryAttributes", queryAttributesMap);
		try {
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);
			return createConnections(resultsList);
		} catch (DSViewException dse) {
			return null;
		}
	}

	public UnitConnection getTargetSideUnitMapping(String connId) {
		ArrayList<UnitConnection> al = (ArrayList)getTargetSideUnitMappings();
		if(al == null)
			return null;
		
		for(ListIterator<UnitConnection> iter = al.listIterator(); iter.hasNext();) {
			UnitConnection uc = iter.next();
			if(uc.getConnectionId().equals(connId))
				return uc;
		}
		return null;
	}

	/**
	 * Create unit connections
	 * @param resultsList list of results returned from some search
	 * @return List of unit connections
	 */
	protected List createConnections(List resultsList) {
		ArrayList connList = new ArrayList();
		for (Iterator iter = resultsList.iterator(); iter.hasNext();) {
			// Every result must be a HashMap. Each connection shares this unit's Nmm.
			HashMap connMap = (HashMap)iter.next();
			UnitConnection uc = new UnitConnection(m_nmm  , connMap);
			connList.add(uc);
		}
		return connList;
	}
    
    /**
     * Returns true if given device is cascade device.
     *
     * @return true if cascade device
     */
    public boolean isCascadeDevice() {
        ArrayList al = (ArrayList)m_entityMap.get("AvctCategory");
        if (al!=null && al.contains("avctCategoryCascadeDevice")) {
            return true;
        }
        return false;
    }
    

    public static Unit findByIpAddress(String address) {
        return null;
    }
    
    public static Unit find(String query) {
        return null;
        
    }

   public static Unit find(Long oid) {
        return null;
        
    }
   
    public static Map getUnitMap(Long oid) throws DSViewException
    {
		// Unlike the oid constructors, this goes straight to the platform RepositoryService
		// instead of RepositoryHandler.
		RepositoryService repositoryService = NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView().getRepositoryService();
		// filter on the unit's OID
		Map filterMap = new HashMap();
		filterMap.put("AvctOid",oid);

		// use repository service
		Map queryMap = new HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctUnit");
		queryMap.put("AvctQueryAttributes", filterMap);
		
		// get the general attributes of the unit
		return repositoryService.getElement(queryMap);
    }
    
	
	/** 
	 * Checks whether an appliance or cascade PDU is switched.
	 * @return true if switched
	 */
	public boolean isSwitchedPDU() {
		if (isAppliance() || isCascadeDevice()) {
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			if(extProps != null && extProps.containsKey("genericPduSwitched"))
			{
				// A non-String flag value throws ClassCastException. Only "true", in any letter
				// case, counts as set.
				String v = (String)extProps.get("genericPduSwitched");
				return (v.equalsIgnoreCase("true"));
			}
		}
		return false;
	}
	
	
	
	
	/** 
	 * Checks whether an appliance has a switched cascade.
	 * @return true if the cascade is switched
	 */
	public boolean hasSwitchedCascade() {
		if (isAppliance()) {
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			if(extProps != null && extProps.containsKey("genericCascadeSwitched"))
			{
				String v = (String)extProps.get("genericCascadeSwitched");
				return (v.equalsIgnoreCase("true"));
			}
		}
		return false;
	}
	
	
	
	/** 
	 * Checks whether an appliance or cascade PDU is monitored.
	 * @return true if monitored
	 */
	public boolean isMonitoredPDU() {
		if (isAppliance() || isCascadeDevice()) {
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			if(extProps != null && extProps.containsKey("genericPduMonitored"))
			{
				String v = (String)extProps.get("genericPduMonitored");
				return (v.equalsIgnoreCase("true"));
			}
		}
		return false;
	}
	
	/** 
	 * Checks whether a target device outlet is switched.
	 * @return true if switched
	 */
	public boolean isSwitchedOutlet() {
		if (isTargetDevice()) {
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			if(extProps != null && extProps.containsKey("genericPduSwitched"))
			{
				String v = (String)extProps.get("genericPduSwitched");
				return (v.equalsIgnoreCase("true"));
			}
		}
		return false;
	}
	
	
	
	/** 
	 * Checks whether a target device outlet is monitored.
	 * @return true if monitored
	 */
	public boolean isMonitoredOutlet() {
		if (isTargetDevice()) {
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			if(extProps != null && extProps.containsKey("genericPduMonitored"))
			{
				String v = (String)extProps.get("genericPduMonitored");
				return (v.equalsIgnoreCase("true"));
			}
		}
		return false;
	}
	
	
	/** 
	 * Returns the outlet index of a target device.
	 * @return outlet index, or null if not a target device or unknown
	 */
	public String getTargetIndex() {
		if (isTargetDevice()) {
		    // merged PDU/target category: the port index set for the merge takes precedence
		    if(mergePortID != null && !"".equals(mergePortID)){
		        return mergePortID;
		    }
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			if(extProps != null && extProps.containsKey("genericPduOutletIdx"))
			{
				return (String)extProps.get("genericPduOutletIdx");
			}
		}
		return null;
	}
	
	/** 
	 * Returns the index of an appliance or cascade PDU.
	 * @return PDU index, or null if unknown
	 */
	public String getPduIndex() {
		if (isAppliance() || isCascadeDevice()) {
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			// Appliances and cascade devices use the same "genericPduOutletIdx" key as target
			// outlets.
			if(extProps != null && extProps.containsKey("genericPduOutletIdx"))
			{
				return (String)extProps.get("genericPduOutletIdx");
			}
		}
		return null;
	}
	
	
	
	/**
	 * Returns number of phases.
	 *
	 * @return integer representation of number of phases
	 */
	public int getNumPhases() {
		return getGenericInteger("genericPduTotalPhases");
	}

	/**
	 * Returns number of banks.
	 *
	 * @return integer representation of number of banks
	 */
	public int getNumBanks() {
		return getGenericInteger("genericPduTotalBanks");
	}

	/**
	 * Returns the total number of outlets the PDU can address.
	 * @return total number of outlets
	 */
	public int getTotalNumOutlets() {
		return getGenericInteger("genericPduTotalOutlets");
	}
	
	/**
	 * Returns number of switched outlets.
	 *
	 * @return integer representation of number of switched outlets
	 */
	public int getTotalNumSwitchedOutlets() {
		return getGenericInteger("genericPduTotalSwitchedOutlets");
	}
	
	
	/**
	 * Returns number of status outlets.
	 *
	 * @return integer representation of number of status outlets
	 */
	public int getTotalNumStatusOutlets() {
		return getGenericInteger("genericPduTotalStatusOutlets");
	}
	
	/**
	 * Returns number of monitored outlets.
	 *
	 * @return integer representation of number of monitored outlets
	 */
	public int getTotalNumMonitoredOutlets() {
		return getGenericInteger("genericPduTotalMonitoredOutlets");
	}

	
	/**
	 * This gives 0 for non-appliances, so a cascade PDU always reports 0 counts. It also gives 0
	 * when the key is missing or the value is not an integer; for example, "24" gives 24 and "24a"
	 * gives 0.
	 */
	private int getGenericInteger(String key) {
		if (this.isAppliance()) {
			HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
			if(extProps != null && extProps.containsKey(key))
			{
				String v = (String)extProps.get(key);
				try {
					return Integer.parseInt(v);
				}  catch (Exception es) {
				}
			}
		}
		return 0;
	}

    // Port index for the merged PDU/target category
    public void setMergePortID(String portID) {
        mergePortID = portID;
    }

	////////////////////////////////////////////////////////////////////////////////
	// Setters
	
    public void setUserName (String propertyValue) {
    	setProperty("AvctUserName", propertyValue);
    }

    public void setAuthPassword (String propertyValue) {
    	setProperty("AvctAuthPassword", propertyValue);
    }

    public void setPrivPassword (String propertyValue) {
    	setProperty("AvctPrivPassword", propertyValue);
    }

    public void setAuthProtocol (String propertyValue) {
    	setProperty("AvctAuthProtocol", propertyValue);
    }

    public void setPrivProtocol (String propertyValue) {
    	setProperty("AvctPrivProtocol", propertyValue);
    }

    public void setSecurityLevel (String propertyValue) {
    	setProperty("AvctSecurityLevel", propertyValue);
    }

    public void setSNMPversion (String propertyValue) {
    	setProperty("AvctSNMPversion", propertyValue);
    }

    /**
     * Setters only change the cached map and are dropped when there are no extended properties.
     * Call updateExtendedProperties to persist them.
     */
    private void setProperty (String propertyName, String propertyValue) {
    	HashMap extProps = (HashMap)m_entityMap.get("AvctExtendedProperties");
    	if (extProps != null) {
    		extProps.put(propertyName, propertyValue);
    	}
    }

	// Convenience getter methods for SNMPv3 security objects
    
    public String getSNMPversion() {
    	return getSNMPversion(m_entityMap);
    }

    public static String getSNMPversion(Map entityMap) {
    	return getProperty(entityMap, "AvctSNMPversion", SNMPV1);
    }

    public String getUserName() {
    	return getUserName(m_entityMap);
    }

    public static String getUserName(Map entityMap) {
    	return getProperty(entityMap, "AvctUserName", "");
    }

    public String getAuthPassword() {
    	return getAuthPassword(m_entityMap);
    }

    public static String getAuthPassword(Map entityMap) {
    	return getProperty(entityMap, "AvctAuthPassword", "");
    }
    
    public String getPrivPassword() {
    	return getPrivPassword(m_entityMap);
    }

    public static String getPrivPassword(Map entityMap) {
    	return getProperty(entityMap, "AvctPrivPassword", "");
    }

    public String getAuthProtocol() {
    	return getAuthProtocol(m_entityMap);
    }

    public static String getAuthProtocol(Map entityMap) {
    	// The fallback is the localized display text from the resource map, not the internal "SHA"
    	// key. It is null when no ResourceHandler was available at class load. The privacy and
    	// security-level defaults below work the same way.
    	return getProperty(entityMap, "AvctAuthProtocol",authProtocolsMap.get(AUTH_PROTOCOL_SHA));
    }

    public String getPrivProtocol() {
    	return getPrivProtocol(m_entityMap);
    }

    public static String getPrivProtocol(Map entityMap) {
    	return getProperty(entityMap, "AvctPrivProtocol",privProtocolsMap.get(PRIV_PROTOCOL_DES));
    }

    public String getSecurityLevel() {
    	return getSecurityLevel(m_entityMap);
    }

    public static String getSecurityLevel(Map entityMap) {
    	return getProperty(entityMap, "AvctSecurityLevel",securityLevelMap.get(SECURITY_LEVEL_NOAUTHNOPRIV));
    }

    private static String getProperty (Map entityMap, String propertyName, String defaultValue) {
		HashMap extProps = (HashMap)entityMap.get("AvctExtendedProperties");
		if(extProps != null && extProps.containsKey(propertyName))
		{
			// Any non-null stored value is turned into its string form. A stored null value throws
			// NullPointerException here, because the key is present.
			return extProps.get(propertyName).toString();
		}
		return defaultValue;
    }
}
