package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.system.server.unitsync.UnitSyncGlobalSettingsHelper;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.UnitConnectionTypeHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.struts.action.DynaActionForm;

/*
 * 
 * This is a helper class to facilitate quick lookups for global system settings and 
 * the ability to know immediately when these settings have been modified.
 * The class also contains a typesafe interface for the settings map and mutating settings for
 * DynaActionForm data.
 * 
 */
public class GlobalSettingsHelper implements ModelListener {

    
    public static final String TRACE_CONTEXT = "GlobalSettingsHelper";
    private static String DELIM = "-"; //added to the settings type to form a unique key name 
    private static volatile boolean m_bGlobalSettingsChanged = false;
    /**
     * Oids of the Settings rows treated as global; modelSettingsEvent ignores changes to any
     * Settings oid not in this list.
     */
    private static List m_listGlobalSettingOids = new ArrayList();    
    /**
     * Keyed by getMapId, e.g. "AutoNamePull" and "autoPullNamesOption" give
     * "AutoNamePull-autoPullNamesOption". Values can be null when the property is unset.
     */
    private static Map m_mapSettings = new HashMap(); //cache the settings here
    private static long m_lCachedDomainOid = -1; //the domain whose settings are cached
    private static String[] m_aGlobalSettingsByTypes = {
                                                "AutoNamePull", 
                                                "AutoNamePush", 
                                                "AutoTopology",
                                                "AddUnitWizard",
                                                "ResyncWizard"
    };
    /**
     * Eager instance so the constructor runs when the class loads, registering the listener and
     * filling the oid list before any lookup.
     */
    private static GlobalSettingsHelper m_this = new GlobalSettingsHelper();
	
    /**
     * Public constructor not available - singleton class
     */
    private GlobalSettingsHelper()
    {
    	//register to receive model changes
		Settings.addModelListener(this); 
		
		//cache the list of unique oids for the global settings
		updateGlobalSettingOidList();
    }

    /**
     * Only marks the cache stale; the next getValue reloads every cached setting.
     */
    public static void invalidateCache()
    {
    	m_bGlobalSettingsChanged = true;
    }
        
    /* this function caches the oids for ALL the global settings */
    public static void updateGlobalSettingOidList()
    {
    	for(int nIndex = 0; nIndex < m_aGlobalSettingsByTypes.length; nIndex++)
    	{
    		String szSettingType = m_aGlobalSettingsByTypes[nIndex];
    		updateGlobalSettingOidListByType(szSettingType);
    		
    	}     	
    }
    
    /* this function caches the oid for a global setting type */
    public static void updateGlobalSettingOidListByType(String szSettingType)
    {
    	//check to see if this is a global setting
		Settings set = getSettings(szSettingType);
		if (set != null)
		{
			long lSettingsOid = set.getOid();
			updateGlobalSettingOidList(lSettingsOid);				    			
		}
    }
    
    
    
    //cache the unique settings oid
    public static void updateGlobalSettingOidList(long lSettingsOid)
    {
    	// Keeps the oid list free of duplicates, since every cacheSettings call adds the same oids
    	// again.
    	if (!m_listGlobalSettingOids.contains(new Long(lSettingsOid)))
    	{
    		m_listGlobalSettingOids.add(new Long (lSettingsOid));
    	}
     	
    }    
    
    /**
     * Any failure, including a missing domain or a failed lookup, comes back as null, so callers
     * see it the same as a missing Settings row.
     */
    public static Settings getSettings(String szSettingsType)
    {
    	try
    	{
        	Domain domain = getDomain();
        	return Settings.findByOwnerAndTargetAndName(domain, domain, szSettingsType);

    	}
    	catch(Exception ex)
    	{
    		return null;
    	}         	
    }
    
    /* set the passed in default value only if the setting has no value yet */
    public static void initSetting(Settings set, String szSettingId, String szSettingValue)
    {
    	   	
    	String szProperty = set.getProperty(szSettingId);

    	if (szProperty == null)
    	{
    		set.setProperty(szSettingId, szSettingValue);            		            	            	
    	}   	    		
    }
    
    public static void updateSetting(Settings set, String szSettingId, String szSettingValue)
    {
    	   	
    	set.setProperty(szSettingId, szSettingValue);    		            	            	    		
    }
    
    
    /*
     * Pass in the unique key name (settings type and setting name) for the settings map. 
     * */
    public static synchronized Object getValue(String szMapId)
    {
    	long lDomainOid = -1;
    	try
    	{
    		lDomainOid = getDomain().getOid();
    	}
    	catch(Exception ex)
    	{
    	}
    	// An empty map also triggers a reload, so if no Settings are found the database is queried
    	// again on every call; so does a caller of another domain than the one cached.
    	if (m_mapSettings.isEmpty() || GlobalSettingsHelper.m_bGlobalSettingsChanged || lDomainOid != m_lCachedDomainOid)
    	{
    		// The flag is cleared before reloading; a change event that arrives during
    		// cacheSettings triggers another reload.
    		GlobalSettingsHelper.m_bGlobalSettingsChanged = false;    		
    		m_mapSettings.clear();
    		m_lCachedDomainOid = lDomainOid;
    		cacheSettings();
    	}
    	
    	return m_mapSettings.get(szMapId);    	
    }
    
    
/*
 * Pass in the name of the setting type and the name of the setting. 
 * The settings name is appended to the settings type to form a unique key name for the settings map. 
 * */
    public static Object getValue(String szSettingType, String szSettingId)
    {
        String szMapId = getMapId(szSettingType, szSettingId);    	
        return getValue(szMapId);
    }
    
    
    public static Object getSettingValue(String szSettingType, String szSettingId)
    {

       	Settings set = getSettings(szSettingType);
    	if (set != null)
    	{
    		return set.getProperty(szSettingId);
    	}
    	else
    	{
    		return null;
    	}

    }
    
        
    
    private static void cacheSettings()
    {
		//update cached settings
		Settings set = getSettings("AutoNamePull");
        if (set != null)
        {
    		updateGlobalSettingOidListByType("AutoNamePull");
   
        	// The AutoNamePull values below are read from this AutoNamePull Settings object.
        	cacheSetting(set, "AutoNamePull", "autoPullNamesOption");
        	cacheSetting(set, "AutoNamePull", "autoPullNameConnTypes");      	
        }
        
        // AutoDiscovery keys are cached from the AutoDiscovery Settings object, stored under
        // "AutoDiscovery-" keys.
        set = getSettings("AutoDiscovery");
        if (set != null)
        {
    		// AutoDiscovery is not in m_aGlobalSettingsByTypes, so its oid is added here, on the
    		// first cache load, and not at construction.
    		updateGlobalSettingOidListByType("AutoDiscovery");
   
        	cacheSetting(set, "AutoDiscovery", "autoDiscoveryOption");
        	cacheSetting(set, "AutoDiscovery", "autoDiscoverySecureModeOption");      	
        	cacheSetting(set, "AutoDiscovery", "autoDiscoveryMergeOption");      	
        }
        
        
        set = getSettings("AutoNamePush");
        if (set != null)
        {
    		updateGlobalSettingOidListByType("AutoNamePush");
   
        	cacheSetting(set, "AutoNamePush", "autoPushNamesOption");
        
        	//update conn type values
            List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoNamePushConnTypeSettings();
            cacheConnTypeSettings(set, "AutoNamePush", listConnTypeSettings);  
        }
       
        set = getSettings("AutoTopology");
        if (set != null)
        {
    		updateGlobalSettingOidListByType("AutoTopology");
   
        	cacheSetting(set, "AutoTopology", "autoTopologyUpdateOption");
        	cacheSetting(set, "AutoTopology", "autoTopologyUpdateMergeOption");
        	cacheSetting(set, "AutoTopology", "autoTopologyUpdateDeleteTdsOption");        	
        	cacheSetting(set, "AutoTopology", "autoTopologyUpdateAddTdNewConnOption");        	
        
        	//update conn type values
            List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoTopologyUpdateConnTypeSettings();
            cacheConnTypeSettings(set, "AutoTopology", listConnTypeSettings); 
        	
        }
        
        set = getSettings("AddUnitWizard");
        if (set != null)
        {
    		updateGlobalSettingOidListByType("AddUnitWizard");

    		cacheSetting(set, "AddUnitWizard", "addUnitWizardSecureModeOption");
            cacheSetting(set, "AddUnitWizard", "addUnitWizardMergeOption");
    		
    		//update conn type values
            List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getAddUnitWizardConnTypeSettings();
            cacheConnTypeSettings(set, "AddUnitWizard", listConnTypeSettings); 
        	
        }
        
        set = getSettings("ResyncWizard");
        if (set != null)
        {
    		updateGlobalSettingOidListByType("ResyncWizard");

            cacheSetting(set, "ResyncWizard", "resyncWizardRemoveOfflineConnOption");
            cacheSetting(set, "ResyncWizard", "resyncWizardDeleteTdsOption");
   			cacheSetting(set, "ResyncWizard", "resyncWizardMergeOption");
    		
    		//update conn type values
            List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getResyncWizardConnTypeSettings();
            cacheConnTypeSettings(set, "ResyncWizard", listConnTypeSettings); 
        	
        }
        
        
    }
    
    
    private static void cacheSetting(Settings set, String szSettingType, String szSettingId)
    {
    	 String szMapId = getMapId(szSettingType, szSettingId);
    	 m_mapSettings.put(szMapId, set.getProperty(szSettingId));    	
    }
    
    
	/**
	 * The parameter is named szSettingId but is used as the settings type prefix. Each
	 * connection-type display value becomes a setting id, e.g. "AutoTopology-<display value>".
	 */
	private static void cacheConnTypeSettings(Settings set, String szSettingId, List listConnTypeSettings)
	{    
		String szConnTypes = getConnTypes(listConnTypeSettings); 
		StringTokenizer st = new StringTokenizer(szConnTypes, ",");
		
		while(st.hasMoreTokens())
		{
			String szConnType = st.nextToken();
			cacheSetting(set, szSettingId, szConnType);				
		}    	

	}    
    
    
    
    public static boolean isSettingEnabled(String szSettingType, String szSettingId, boolean bDefault)
    {
    	//check if setting is cached
    	String szMapId = getMapId(szSettingType, szSettingId);
    	// Looks the key up through the cache, so this can trigger a reload; a null value means the
    	// property is unset.
    	String szSetting = (String) getValue(szMapId);
    	
    	if (szSetting == null)
    	{        
    		return bDefault;
    	}
    	else
    	{
    		// Reads the same key from the cache a second time; if a reload happens between the two
    		// reads, the unset-value case returns false, not bDefault.
    		return isSettingEnabled(szMapId);
    	}
    }

    
    /**
     * Reads straight from the database and skips the cache, so the result reflects changes that
     * have not yet triggered a reload.
     */
    public static boolean isOptionEnabled(String szSettingType, String szSettingId, boolean bDefault)
    {
    	//get current setting from db
       	String szSettingValue= (String) getSettingValue(szSettingType, szSettingId);

    	if (szSettingValue == null)
    	{        
    		return bDefault;
    	}
    	else
    	{
    		return isItemEnabled(szSettingValue);
    	}
    	    	
    }
    
    public static boolean isOptionEnabled(String szSettingType, String szSettingId, String szOptionValue, boolean bDefault)
    {
    	//get current setting from db
       	String szSettingValue= (String) getSettingValue(szSettingType, szSettingId);

    	if (szSettingValue == null)
    	{        
    		return bDefault;
    	}
    	
   		// Exact, case-sensitive match, unlike isItemEnabled, which ignores case.
   		if(szSettingValue.equals(szOptionValue))
   		{
   			return true;
   		}
   		else
   		{
   			return false;
   		}
    	    	
    }
    
    private static boolean isSettingEnabled(String szMapId)
    {   	  	

    	String szSetting = (String) getValue(szMapId);
    	
    	if (szSetting == null)
    	{
    		//default
    		return false;
    	}
    	else
    	{
    		return isItemEnabled(szSetting);
    	}
    	
    	
    }
    
    //method to create a unique key name for the settings map
    private static String getMapId(String szSettingType, String szSettingId)
    {
    	return szSettingType + DELIM + szSettingId;
    }
    
    private static boolean isItemEnabled(String szItem)
    {
    	// Only "on" or "true" count as enabled, in any case; any other value, including "1" or
    	// "yes", is false.
    	return (szItem.equalsIgnoreCase("on") || szItem.equalsIgnoreCase("true"));
    }
    
    public static boolean isFormPropertyEnabled(DynaActionForm daf, String szProperty)
    {   		
		boolean bEnable = false;
		String szPropValue = (String) daf.get("properties", szProperty);
		if (szPropValue != null)	
		{
			bEnable = isItemEnabled(szPropValue);
		}
		
		return bEnable;
    }
    
    //update a boolean setting from the form
    public static void updateBooleanPropertyFromFormData(Settings set, DynaActionForm daf, String szProperty)
    {	
		// A missing or unrecognised form value is stored as "false", so the property is always
		// written.
		String szBooleanValue = Boolean.FALSE.toString();
		String szPropValue = (String) daf.get("properties", szProperty);
		if (szPropValue != null)	
		{
			if (isItemEnabled(szPropValue))
			{
				szBooleanValue = Boolean.TRUE.toString();
			}
		}
		
		set.setProperty(szProperty, szBooleanValue);    	
    }
    
    
    public static void updatePropertyFromFormData(Settings set, DynaActionForm daf, String szProperty)
    {	
		String szBooleanValue = Boolean.FALSE.toString();
		String szPropValue = (String) daf.get("properties", szProperty);
		// Unlike the boolean variant, a missing form value leaves the stored property unchanged.
		if (szPropValue != null)	
		{
			set.setProperty(szProperty, szPropValue);
		}    	
    }    
    
    public static Domain getDomain() throws SQLException
    {
        // With no thread user, the top-level domain is used, so background threads read the
        // top-level domain's settings.
        User user = User.getThreadUser();
        if (user != null)
        {
        	return user.getActiveDomain();
        }
        else
        {
        	return Domain.findTopLevelDomain();
        }    	
    }

	@Override
	public void modelEvent( Class clazz, long lOid, String szEvent)
	{
		if (clazz == Settings.class)
		{
			modelSettingsEvent(clazz, lOid, szEvent) ;			
		}		
	}
		
	public void modelSettingsEvent(Class clazz, long lOid, String szEvent)
	{
		Long lSettingsOid = new Long(lOid);
		// Only oids collected by updateGlobalSettingOidList mark the cache stale; other Settings
		// changes are ignored.
		if (!m_listGlobalSettingOids.contains(lSettingsOid))
		{
			return; //this is not an event that relates to global settings
		}
		
		m_bGlobalSettingsChanged = true;
		
		if (Trace.isTraceEnabled())
		{
			Trace.logInfo(TRACE_CONTEXT, "Global settings have been changed");
		}
	}
	
	public static List getConnTypeSettings()
	{
	    List listConnTypeSettings = new ArrayList();
		try
		{
			// get all connection types
			List listConnTypes = UnitConnectionTypeHelper.
					getTargetRelatedConnectionTypes();
				
			Iterator iter = listConnTypes.iterator();
			while (iter.hasNext())
			{
			    Integer nConnectionType = (Integer)iter.next();
			    
				int nConnType = nConnectionType.intValue();
				// The id is the numeric connection type as text, e.g. 3 becomes "3"; the display
				// name is what becomes the settings key.
				String szId = "" + nConnType;
				int nDbaseValue = nConnType;
				String szDisplayValue = TypeUtil.getConnectionDisplayType(nConnType, -1, false); 
				if (szDisplayValue == null || szDisplayValue.length() == 0)
				{
				    szDisplayValue = "";
				}
				boolean bDefaultValue = false;
				
				
				ConnTypeSetting cts = new ConnTypeSetting(szId, nDbaseValue, 
						szDisplayValue, bDefaultValue);
				listConnTypeSettings.add(cts);
			}
			
		}
		catch(SQLException sqle)
		{
			// On a database error the list is logged and returned partly filled, possibly empty.
			Trace.logError(TRACE_CONTEXT, "Unable to get connection types from database", sqle);
		}
		
		return listConnTypeSettings;	    
	}

	public static String getConnTypes(List listConnTypeSettings)
	{
		String szConnTypes = "";
		int nToken = 0;
		
		int nSize = listConnTypeSettings.size();
		Iterator iter = listConnTypeSettings.iterator();
		while (iter.hasNext())
		{
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			String szDisplayValue = cts.getDisplayValue();
			if (szDisplayValue == null || szDisplayValue.length() == 0)
			{//ignore uninitialized tokens
				nToken++;
				continue;
			}
			szConnTypes += szDisplayValue;
			
			// nToken counts skipped entries too, so a comma is left off only after the last list
			// element. If that element is skipped, the result ends with a trailing comma, which
			// StringTokenizer then ignores.
			if (nToken++ != nSize-1)
			{
				szConnTypes += ",";
			}
		}
		
		return szConnTypes;		
	}

}
