/*
 * Discovers one network address in the background and, when a unit answers, adds it to the
 * database through the shared transaction manager. run calls discover, which asks each enabled NMM
 * with the Discover feature in turn until one reports a manageable unit. It then applies the
 * global AutoDiscovery merge and secure-mode settings while adding the unit and its connected
 * devices. Discovery resources are allocated before the NMM scan and freed after it, and the
 * string that discover returns only decides which audit event run records.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoverHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance handles the single address given to the two-argument constructor; the no-argument
 * constructor leaves the address and user name empty.
 */
public class AutoDiscovery implements Runnable 
{	
    /**
     * Injected statically, so every instance shares one TransactionManager, which is passed to the
     * address check and to the add call.
     */
    @Inject
    protected static TransactionManager transaction;

    private static final String TRACE_CONTEXT = "AutoDiscover";
    private String m_sUnitAddress = "";
    private String m_sUserName = "";
    /**
     * Set by discover to the NMMs that support Discover and read by discoverUnit, so discover must
     * run before discoverUnit.
     */
    private List nmmList = null;

    public AutoDiscovery(){}
    
    public AutoDiscovery(String userName, String szAddress)
    {    	
    	m_sUserName = userName;
    	m_sUnitAddress = szAddress;
    }
    
    /**
     * Success is audited only for discoverSelect, which discover returns whenever a unit was
     * discovered, even if the address was already stored or adding the unit threw.
     */
    public void run()
    {
    	Trace.logInfo(TRACE_CONTEXT, "::run() started");
    	// The empty argument is used only in the console message printed when nothing is found.
    	String result = discover("");
    	if (result.equalsIgnoreCase("discoverSelect"))
    	{
    		AuditLogService.log(AuditEvent.EVENT_SUCCESSFUL_AUTO_DISCOVERY, m_sUserName,  new String[] {m_sUnitAddress});
    	}
    	else
    	{
    		AuditLogService.log(AuditEvent.EVENT_FAILED_AUTO_DISCOVERY, m_sUserName, new String[] {m_sUnitAddress});
    	}
    	Trace.logInfo(TRACE_CONTEXT, "::run() ended with result = " + result );
    }
    
    public String getUnitAddress()
    {    	
    	return m_sUnitAddress;
    }    

    private String discover(String szAddress)
    {
    	Trace.logInfo(TRACE_CONTEXT, "::discover started." );
    	
    	nmmList = DiscoverHelper.getNmmSupportsDiscover(NmmFactory.getNmms());
    	// The null community goes into the search map as AvctReadCommunity for addresses that are
    	// not IPv6.
    	String szCommunity = null;
        
        DiscoveredUnit du = discoverUnit(szCommunity);
        if (du == null) 
        { 
        	// There were no units at this address
        	System.out.println("NO UNITS FOUND AT ADDRESS " + szAddress);
            return "discoverFailed";
        }
        
        int numOfMigrating = 0;
        int numOfUnitsNotMigrating = 0;
        int numAddOnUnits = 0;
        
        boolean bDefaultName = false;
        
        Settings set = GlobalSettingsHelper.getSettings("AutoDiscovery");
        // Both options come from the global AutoDiscovery settings; when those settings are
        // absent, both default to true.
        boolean bMergeSameName = getBooleanProperty (set,"autoDiscoveryMergeOption");
        boolean bSecure = getBooleanProperty(set,"autoDiscoverySecureModeOption");
        
        // Count units that require migration
        String szNeedsMigration = du.getProperty("migrationNeeded");
        if (szNeedsMigration != null && szNeedsMigration.equals("true"))
        {
            numOfMigrating ++;
        }
        else
        {
            numOfUnitsNotMigrating ++;

            Nmm nmm = NmmFactory.getNmm("dsview", du.getType());
            if (nmm != null &&  nmm instanceof NmmAddOn)
            {
                numAddOnUnits ++;
            }
        }

        ArrayList logUnits = new ArrayList();
           
        try
        {   
                // appliances are tagged with both the controller and appliance categories
                String szUnmanagedAppliance = Integer.toString(1) + "," + Integer.toString(100);
                
                if(du.isAppliance())
                {
                    du.setProperty("category",szUnmanagedAppliance);
                }
                
                
                    // The unit is added only when no stored unit has its address; otherwise
                    // nothing is written and discoverSelect is still returned. Failures while
                    // adding are printed and not rethrown.
                    if (!UnitHelper.checkDbForUnitByAddress(du.getAddress(), transaction))
                    {
                            try
                            {
                                UnitHelper.addConnectedDevices(du, null, transaction, logUnits, bDefaultName, bMergeSameName, false, false, bSecure, null);
                            }
                            catch (ExceptionRequestFailed ex)
                            {
                                ex.printStackTrace();
                            }
                            catch (LicenseException ex)
                            {
                                ex.printStackTrace();
                            }
                            catch (SQLException ex)
                            {
                                ex.printStackTrace();
                            }
                            catch (NmmOperationException ex)
                            {
                                ex.printStackTrace();
                            }   
                    }                                      
                }
        catch (SQLException ex)
        {
        	ex.printStackTrace();
        }
        
        return "discoverSelect";
        
    }
    
    /**
     * Returns true when the settings or the property name is missing. Otherwise it returns true
     * only for the exact, case-sensitive values on or true, so On or yes read as false.
     */
    private boolean getBooleanProperty(Settings set, String szProperty)
    {
    	boolean bValue = false;
    	if (set == null)
    	{
    		return true;
    	}
    	
        if (szProperty == null || szProperty.length() == 0)
        { 
        	return true; 
        }
        String szAutoDiscovery = set.getProperty(szProperty);
        if (szAutoDiscovery.equals("on") || szAutoDiscovery.equals("true"))
        {
        	bValue = true;
        }
        return bValue;
    }
    
    /**
     * Builds the one input map handed unchanged to every NMM's discover call. IPv6 addresses get
     * an empty gateway and subnet mask, prefix length 64 and assignIP false; any other address
     * gets the read community instead, and both get an empty AvctFormProperties.
     */
    private Map getDiscoverSearchMap(String szCommunity)
    {
        Map map = new HashMap();
        map.put("AvctAddress", m_sUnitAddress);                
        if ( Utils.isValidIPv6(m_sUnitAddress))
        {
            String szGateway = "";
            String szPrefixLength = "64";
            String szSubnetMask = "";
             
            map.put("AvctGateway", szGateway);
            map.put("AvctPrefixLength", szPrefixLength);
            map.put("AvctSubnetMask",szSubnetMask);
            map.put("assignIP","false");
            
           
            map.put("AvctFormProperties", new Properties());    
        }
        else
        {
            map.put("AvctReadCommunity", szCommunity);
            map.put("AvctFormProperties", new Properties());           
        } 
        return map;
    }
    
    /**
     * Returns null when the address is already stored, no NMM list is set or a database error
     * occurs. A manageable unit ends the scan; otherwise the result is whatever the last
     * successful discover call left, which may be null or a unit that is not manageable.
     */
    private DiscoveredUnit discoverUnit(String szCommunity)
    {
        DiscoveredUnit du = null;
        // The resources allocated here are released in the finally block on every exit path,
        // including a database error.
        DiscoverHelper.allocateResources();
        
        try
        {
            Trace.logInfo(TRACE_CONTEXT, "::discoverUnit() Started Discovery Unit " );
            
            // One info map is shared by all NMM calls in this scan.
            Map m_mDiscoverInfo = new HashMap();
             
            try
            {            	
            	Trace.logInfo(TRACE_CONTEXT, "::discoverUnit() Discovering address " + m_sUnitAddress );
            	 
            	// only discover addresses that are not yet known
            	if((Unit.countByIpAddress(m_sUnitAddress)==0)&&(nmmList != null))
                {
                	Iterator iter = nmmList.iterator();
                    Map map = getDiscoverSearchMap(szCommunity);  	
                    
                    while (iter.hasNext()) 
                    {
                        Nmm currNmm = (Nmm)iter.next();
                        
                        if (currNmm.isNmmDisabled())
                        {
                        	continue;
                        }
                        
    					DiscoverFeatureInterface dfi =  (DiscoverFeatureInterface) currNmm.getFeatureInterface("Discover");
                    
                    	try
                    	{                    		
            	            // du is replaced only when discover returns normally; if it throws,
            	            // the previous NMM's result stays in du.
            	            du =  dfi.discover(map, m_mDiscoverInfo);
            	        }
                        catch (NmmOperationException nmm)
                        {
                            Trace.logError(TRACE_CONTEXT, "::discoverUnit() Error executing discover for "  + currNmm.getId("uniqueId"), nmm);    
                        }
                        catch (RuntimeException re)
                        {
                            Trace.logError(TRACE_CONTEXT, "::discoverUnit() Error executing discover for "  + currNmm.getId("uniqueId"), re);    
                        }
                            
                            
                        if (du !=  null)
                        {
                        	String virtualFlag = du.getProperty("Virtual");
                        	// Virtual units are discarded and the next NMM is tried.
                        	if(virtualFlag != null && virtualFlag.equals("true"))
                            {

                                du = null;
                                continue;
                            }                        	
                            // Only a manageable unit ends the scan; the address check inside only
                            // decides whether the success trace is written.
                            if (du.isManagable())
                            {                               
                            	if (!UnitHelper.checkDbForUnitByAddress (m_sUnitAddress))
                                {
                                	Trace.logInfo(TRACE_CONTEXT, "::discoverUnit() Address "  + m_sUnitAddress + " was successfully discovered" );
                                }                                                          
                                break;
                            }
                        }
                    }
                }
            }
            catch (SQLException sqle)
            {
            	Trace.logError(TRACE_CONTEXT, "Error accessing the database", sqle);
            }            
            
            Trace.logInfo(TRACE_CONTEXT, "Exit Discovery Thread");
        }
        finally
        {           
            DiscoverHelper.freeResources();
        }
        return du;
    }  
}
