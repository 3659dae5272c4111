package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.system.server.ConnTypeSetting;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.device.tools.DiscoveredConnectionPath;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.model.CascadeDeviceInfo;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.LicensedUnitTypes;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.service.nmm.PowerFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.NmmAddonLicenseHelper;
import com.valtarex.dsview.server.util.nmm.NmmAddonServicesHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class UnitHelper implements DSViewConstantsInterface
{   
    @Inject
    protected static TransactionManager tranz;
    
    /* Trace Context */
    public static final String TRACE_CONTEXT = "UnitHelper";
    
    /* Maximum number of events to log before sleeping */
    private static final int MAX_EVENTS_BEFORE_SLEEP = 50;
    
    /* Time to sleep between maximum event logging */
    private static final long DELAY_BETWEEN_MAX_EVENTS = 500;
    
    /* Time delay between power operation */
    public static final long DELAY_BETWEEN_POWER_OPERATION = Long.parseLong(System.getProperty("DELAY_BETWEEN_POWER_OPERATION", Long.toString(15000)));
    
    /* Used when the server is operating in Secure Mode */
    public static boolean m_bSecureModeOperation = false;
    
    /**
     * Enrolls every unit again with the given secure mode setting.
     * 
     *@param szBoolean "true" to enable secure mode, "false" to disable it
     * 
     *@return void
     */
    public static void setSecureMode(String szBoolean)
    {   	
    	// A null argument changes nothing; any other text that is not "true" (ignoring case) turns
    	// secure mode off.
    	if (szBoolean == null)
            return;
        
        List unitList = null;
        boolean bSecure = Boolean.parseBoolean(szBoolean);
        
        // The flag is set to true before the work; on an unchecked exception the final reset below
        // is skipped and the flag stays true.
        m_bSecureModeOperation = true;
        
        try 
        {
            tranz.begin();
            
            // Only units whose m_nUnitType is 1 are enrolled again.
            unitList = Unit.findAll( tranz, "m_nUnitType = ?",
                new Object[] {new Integer(1)} );
            
            Iterator iter = unitList.iterator();
            while ( iter.hasNext() ) {
                Unit unit = (Unit) iter.next();
                String szUnitType = unit.getType();
                // skip units without a type
                if ( szUnitType == null ) {
                    continue;
                }
                
                Nmm nmm = unit.getNmm();
                if ( nmm != null ) {
                    EnrollmentFeatureInterface enrollmentFeature =
                	(EnrollmentFeatureInterface)nmm.getFeatureInterface("Enrollment");
                    if ( enrollmentFeature != null) {
                    	// this will hold the required and optional properties unit enrollment
                    	Map configMap = new HashMap();			
        				// add the required property
        				configMap.put("AvctClassification", "avctUnitProperties");	
        				// add the password mode
        				configMap.put("avctSecureMode", new Boolean(bSecure));
        				// All units are enrolled in one transaction; the first
        				// NmmOperationException stops the loop without marking the transaction for
        				// rollback, so units enrolled before it stay enrolled.
        				enrollmentFeature.enroll(tranz, unit, configMap);
                    }
                }
            }
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "DB Error ", sqle);
            tranz.setRollbackOnly();
        } catch (NmmOperationException noe) {
            Trace.logError( TRACE_CONTEXT, "Nmm Operation Error ", noe);
        } finally {
            // clean up
            tranz.end();
        }
        
        m_bSecureModeOperation = false;
    }
    
    /**
     * Check if the unit with the IP address already exists in the db.
     * 
     * @param szAddress IP address of the unit
     *
     * @return true if the unit already exists; 
     *         false if the unit does not exist
     */
    public static boolean checkDbForUnitByAddress(String szAddress)
        throws SQLException
    {
    	// The empty finally has no effect; this overload only uses the shared injected
    	// transaction.
    	try 
    	{
    		return checkDbForUnitByAddress(szAddress, tranz);
    	}
    	finally 
    	{    		
    	}
    } 
    
    /**
     * Check if the unit with the IP address already exists in the db.
     * 
     * @param szAddress IP address of the unit
     * 
     * @param tzm TransactionManager
     *
     * @return true if the unit already exists; 
     *         false if the unit does not exist
     */
    public static boolean checkDbForUnitByAddress(String szAddress, TransactionManager tzm)
    	throws SQLException
    {
    	if (Trace.isTraceEnabled())
    		Trace.logInfo(TRACE_CONTEXT, "check db unit for " + szAddress);
    	
    	// The address is first matched as stored; only on a miss is it resolved through DNS.
    	Unit unit = Unit.findByIpAddress(tzm, szAddress);
    	
        if ( unit == null )
        {
        	// do a hostname search in the case the database has the address 
        	// saved as a hostname
        	if (Trace.isTraceEnabled())
        		Trace.logInfo(TRACE_CONTEXT, "Find hostname for address " + szAddress);
            
            try 
            {
                // getByName may do a DNS lookup and block for a while on an unknown name.
                InetAddress iaUnit = InetAddress.getByName(szAddress);
                String szHostName = iaUnit.getHostName();
                
                // If reverse lookup gives a different name, the database is searched by that host
                // name; otherwise it is searched by the numeric address, which helps when
                // szAddress was a host name stored as an IP.
                if(!szHostName.equalsIgnoreCase(szAddress))
                {
                	unit = Unit.findByIpAddress(tzm, szHostName);
                } 
                else
                {
                    String szHostAddress = iaUnit.getHostAddress();                 
                    unit = Unit.findByIpAddress(tzm, szHostAddress);
                }
            } 
            catch (UnknownHostException uhe)
            {
                // an unresolvable address is treated as not found
                unit =  null;
            }
        }
        
        // An unresolvable address returns false without throwing.
        return unit != null;
    }

    /**
     * @param waf WizardActionForm
     * @param tzm TransactionManager
     * @param nUnitType Unit type
     * @param uevn UnitElementViewNode
     */
    public static Unit addGenericDevice(WizardActionForm waf, TransactionManager tzm, int nUnitType, UnitElementViewNode uevn) throws SQLException, ExceptionRequestFailed 
    {  
        Unit unit = null;
        // The return value is ignored; the thread user is read again in getDomainId.
        User.getThreadUser();
        
        String szName = (String)waf.get( "tdName" );
        String szAddress = (String)waf.get( "tdAddress" );
        String szUrl = (String)waf.get( "tdUrl" );
        String szTelnetPort = (String)waf.get( "tdPort" );
        String szView = (String)waf.get( "view" );
        
        // Without a name nothing is created and null is returned.
        if ( szName != null ) {
            unit = GlobalInjectService.getService(Unit.class) ;
            
            // update database using the open transaction
            long lDomainId = getDomainId();
            unit.setDomainId(lDomainId);
            unit.setName(szName);
            
            unit.setDSViewServer( DSViewServer.getThisServer() );
            if ( ( nUnitType == 1 ) ||
                 ( nUnitType == 101 ) ) {
                // For unit types 1 and 101 the form must hold newDeviceTypeId; a null value throws
                // NullPointerException.
                Integer catType = ((Integer)waf.get("newDeviceTypeId"));
                unit.setType(catType.toString());
                unit.setUnitType(catType);
            } else if ( nUnitType == 2 ) {
                unit.setUnitType( 27 );
                
                // Special handling if generic is selected from cascade
                if (szView != null && szView.indexOf(".c") != -1) {
                    unit.setType(szView.substring(szView.indexOf(".c") + 2));
                }
                unit.setIcon(1);
            }
            
            if ( ( szAddress != null ) &&
                 ( szAddress.length() > 0 ) ) {
                unit.setIpAddress( szAddress );
            }
            
            if ( ( szUrl != null ) &&
                 ( szUrl.length() > 0 ) ) {
                unit.setBrowserUrl( szUrl );
            }
            
            try {
                if ( ( szTelnetPort != null ) &&
                     ( szTelnetPort.length() > 0 ) ) {
                    unit.setTelnetPort(Integer.parseInt( szTelnetPort ));
                }
            } catch (NumberFormatException nfe) {
                unit.setTelnetPort(-1);
            }
            
            // The unit is saved before addUnitToView so it has an id, and saved again afterwards
            // to keep any change the view made.
            unit.save(tzm);
            
            // the unit is saved again after it has been added to the view
            if(uevn !=  null){
                uevn.addUnitToView( tzm, unit );
            }
            unit.save(tzm);
            // The category is added after the unit has an id.
            unit.addCategory(tzm, nUnitType);
        }
        
        return unit;
    }
    public static Unit addDiscoveredUnit(DiscoveredUnit du, TransactionManager tzm, 
            List unitList,UnitElementViewNode uevn) 
            throws SQLException, ExceptionRequestFailed, NmmOperationException {
        // The new unit is filled from du and saved in the open transaction; nothing is committed
        // here.
        Unit unit = GlobalInjectService.getService(Unit.class);
        User.getThreadUser();
        
        // update database using the open transaction
        long lDomainId = getDomainId();
        unit.setDomainId(lDomainId);
        unit.setName( du.getName() );
        
        unit.setDSViewServer( DSViewServer.getThisServer() );
        unit.setIpAddress( du.getAddress() );
        
        List catList = Utils.stringToNumList( du.getProperty( "category" ) );
        
        String szType = du.getType();
        // A unit with only category 2 gets unit type 27 and may keep a missing type; every other
        // unit needs a numeric type or the call fails before anything is saved.
        if ( ( catList.size() == 1 ) &&
                ( catList.contains( new Integer( 2 ) ) ) ) {
            unit.setUnitType( 27 );
            
            if ( szType != null ) {
                unit.setType( szType );
            }

            unit.setIcon(1);
        } else {
            if ( szType == null ) {
                throw new NmmOperationException( "No unit type has been defined" );
            }
            unit.setType( szType );
            
            try {
                int nType = Integer.parseInt( szType );
                unit.setUnitType(nType );
            } catch (NumberFormatException nfe) {
                throw new NmmOperationException( "Unit type must be an integer", nfe );
            }
        }
                        
        unit.setTelnetPort( du.getTelnetPort() );
        unit.setBrowserUrl( du.getBrowserUrl() );
        
        String szProp = du.getProperty( "assetTag" );
        if ( szProp != null ) {
            unit.setAssetTagNumber( szProp );
        }
        
        szProp = du.getProperty( "modelNumber" );
        if ( szProp != null ) {
            unit.setModelNumber( szProp );
        } else if ( ( catList.contains( new Integer( 1 ) ) ) ||
                    ( catList.contains( new Integer( 101 ) ) ) ) {
            //Set the model number to the Display Type
        	unit.setModelNumber( unit.getDisplayType() );
        }
        
        szProp = du.getProperty( "partNumber" );
        if ( szProp != null ) {
            unit.setPartNumber( szProp );
        }
        
        szProp = du.getProperty( "serialNumber" );
        if ( szProp != null ) {
            unit.setSerialNumber( szProp );
        }
        
        // sysContact takes precedence over firstContactName, and sysDescr over description.
        szProp = du.getProperty( "sysContact" );
        if ( szProp != null ) {
            unit.setFirstContactName( szProp );
        } else {
            szProp = du.getProperty( "firstContactName" );
            if ( szProp != null ) {
                unit.setFirstContactName( szProp );
            }
        }
        
        szProp = du.getProperty( "secondContactName" );
        if ( szProp != null ) {
            unit.setSecondContactName( szProp );
        }
        
        szProp = du.getProperty( "firstContactPhone" );
        if ( szProp != null ) {
            unit.setFirstContactPhone( szProp );
        }
        
        szProp = du.getProperty( "secondContactPhone" );
        if ( szProp != null ) {
            unit.setSecondContactPhone( szProp );
        }
        
        szProp = du.getProperty( "sysDescr" );
        if ( szProp != null ) {
            unit.setDescription( szProp );
        } else {
            szProp = du.getProperty( "description" );
            if ( szProp != null ) {
                unit.setDescription( szProp );
            }
        }
        
        szProp = du.getProperty( "accountInfo" );
        if ( szProp != null ) {
            unit.setAcctInfo( szProp );
        }
        
        szProp = du.getProperty( "custom0" );
        if ( szProp != null ) {
            unit.setCustom0( szProp );
        }
        
        szProp = du.getProperty( "custom1" );
        if ( szProp != null ) {
            unit.setCustom1( szProp );
        }
        
        szProp = du.getProperty( "custom2" );
        if ( szProp != null ) {
            unit.setCustom2( szProp );
        }
        
        szProp = du.getProperty( "notes" );
        if ( szProp != null ) {
            unit.setNotes( szProp );
        }
        // mark the unit as needing migration
        szProp = du.getProperty( "migrationNeeded" );
        // Only the exact text "true" marks the unit as needing migration.
        if ( szProp != null ) {
            if( szProp.equals("true"))
            	unit.setMigrationStatus(1);
        }
        
        // The unit is saved here so it has an id for the KVM settings and categories below.
        unit.save(tzm);
        
        try {
            int nType = Integer.parseInt( szType );
            // add KVM Management if requested
            if ( nType == 120 ) {
                catList.add( new Integer( 5 ) );
                addDefaultKvmSequence( unit, tzm );
            }
        } catch (NumberFormatException nfe) {
            
        }
        
        unit.addCategories( tzm, catList );
        
        // A category set that does not match the Nmm definition aborts the add; the caller's
        // transaction decides whether the saved unit is kept.
        if (!areCategoriesValid(tzm, unit)) {
        	throw new NmmOperationException("Invalid category assignment for unit");
        }
        
        if(uevn  !=  null){
        	uevn.addUnitToView( tzm, unit );
        }
        
        unit.save(tzm);
        // store the extended properties of the discovered unit
        Map mapExtendedProp = du.getProperties();
        NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm, unit, mapExtendedProp);
        
        // add unit to unit list if it is being used.
        if ( ( unitList != null ) &&
             ( !unitList.contains( unit ) ) ) {
            unitList.add( unit );
        }
        
        return unit;
    }
    
    /** 
     * Generate an unused name.
     * 
     * @param szCurrentName Current device name.
     * @param tzm TransactionManager.
     *
     * @return New unique device name.
     */
    public static String generateNewName(String szCurrentName, TransactionManager tzm) throws SQLException
    {
        Unit unit = null;
        int nInx = 1;
        String szNewName;
        
        // A name ending in "~n" continues from n+1; for example "rack~3" tries "rack~4" first.
        int nIdx = szCurrentName.lastIndexOf('~');
        
        if ( nIdx != -1 ) {
            try {
                nInx = Integer.parseInt( szCurrentName.substring(nIdx + 1) ) + 1;
                // The suffix is cut only when it parses, so "a~b" keeps its full name and tries
                // "a~b~1".
                szCurrentName = szCurrentName.substring( 0, nIdx );
            } catch (NumberFormatException nfe) {
                // can ignore - the suffix index stays at 1
            }
        }
        
        // modify new name until there is no unit found with the current name.
        do {
            String szSuffix ="~" + Integer.toString( nInx++ );
            // Names are kept to 64 characters by cutting the base, e.g. a 63-character base with
            // "~2" keeps its first 62 characters.
            if (( szCurrentName.length() + szSuffix.length()) > 64 ) {
                szNewName = szCurrentName.substring( 0, (64 - szSuffix.length()) )+ szSuffix;
            } else {
                szNewName = szCurrentName + szSuffix;
            }
            // Uniqueness is checked only within the current domain.
            long lDomainId = getDomainId();
            unit = Unit.find( tzm, "m_szName = ? AND m_lDomainId = ?",
                         new Object[] { new String( szNewName ), new Long(lDomainId) } );
        } while (unit != null);
        
        return szNewName;
    }
    
    /**
     * Add device into the database with the provided properties, optionally add connected devices
     * 
     * @param du The top level discovered unit
     * @param unit The unit it is being merged with
     * @param tzm TransactionManager
     * @param unitList A list that will be populated with every unit added to the database.
     *                 If a unit already exists in the list or in the database, the current unit
     *                 will not be added.
     * @param bDefaultName Add connected devices that have a default name
     * @param bMergeSameName Merge with an existing unit of the same name
     * @param bAddKVMCascades Add KVM cascade switches
     * @param bOfflineConn Add connections that are offline
     * @param bSecure Enroll the unit in secure mode
     * @param uevn UnitElementViewNode
     *         
     * @return An existing or new unit that is the result of this merge operation  
     */
    public static Unit addConnectedDevices(DiscoveredUnit du, Unit unit, 
            TransactionManager tzm, List unitList, boolean bDefaultName, boolean bMergeSameName, 
            boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure, UnitElementViewNode uevn) 
            throws SQLException, ExceptionRequestFailed, NmmOperationException, LicenseException {
        // This overload starts with empty tracking sets and maps, adds target devices for new
        // connections and uses no extra enrollment data.
        return UnitHelper.addConnectedDevices(du, unit, tzm, unitList, new HashSet(), new ArrayList(), 
                new HashMap(), bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, true, bSecure, uevn, null, Collections.EMPTY_MAP);
    }
    /**
     * Add device into the database with the provided properties, optionally add connected devices.
     * Uses the given SSL certificate key size for enrollment.
     * @param du The top level discovered unit
     * @param unit The unit it is being merged with
     * @param tzm TransactionManager
     * @param unitList A list that will be populated with every unit added to the database.
     *                 If a unit already exists in the list or in the database, the current unit
     *                 will not be added.
     * @param bDefaultName Add connected devices that have a default name
     * @param bMergeSameName Merge with an existing unit of the same name
     * @param bAddKVMCascades Add KVM cascade switches
     * @param bOfflineConn Add connections that are offline
     * @param bSecure Enroll the unit in secure mode
     * @param sslEncryptSize the SSL certificate key size
     * @param uevn UnitElementViewNode
     * @return An existing or new unit that is the result of this merge operation  
     */
    public static Unit addConnectedDevicesBySize(DiscoveredUnit du, Unit unit, 
            TransactionManager tzm, List unitList, boolean bDefaultName, boolean bMergeSameName, 
            boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure, int sslEncryptSize, 
            UnitElementViewNode uevn) 
            throws SQLException, ExceptionRequestFailed, NmmOperationException, LicenseException {
        return UnitHelper.addConnectedDevicesBySize(du, unit, tzm, unitList, new HashSet(), new ArrayList(), 
                new HashMap(), bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, true, bSecure, sslEncryptSize, uevn, null,
                Collections.EMPTY_MAP);
    }
    /**
     * Add device into the database with the provided properties, optionally add connected devices
     * 
     * @param du The top level discovered unit
     * @param unit The unit it is being merged with
     * @param tzm TransactionManager
     * @param unitList A list that will be populated with every unit added to the database.
     *                 If a unit already exists in the list or in the database, the current unit
     *                 will not be added.
     * @param processedUnits A set of units that have already been processed
     * @param listConnTypesDoNotAddTd List of connection types that should not add target devices
     * @param mapUnitConnTypes Map of unit names to the unit's connection types
     * @param bDefaultName Add connected devices that have a default name
     * @param bMergeSameName Merge with an existing unit of the same name
     * @param bAddKVMCascades Add KVM cascade switches
     * @param bOfflineConn Add connections that are offline
     * @param bAddTdNewConn If true, add target devices when they have a new connection
     * @param bSecure Enroll the unit in secure mode
     * @param uevn UnitElementViewNode
     * @param connList A list that will be populated with every connection added
     * @param enrollmentDataMap Additional enrollment data
     *         
     * @return An existing or new unit that is the result of this merge operation  
     */
    public static Unit addConnectedDevices(DiscoveredUnit du, Unit unit, 
            TransactionManager tzm, List unitList, Set processedUnits, 
            List listConnTypesDoNotAddTd, Map mapUnitConnTypes, boolean bDefaultName, 
            boolean bMergeSameName, boolean bAddKVMCascades, boolean bOfflineConn, 
            boolean bAddTdNewConn, boolean bSecure, UnitElementViewNode uevn, List connList, Map enrollmentDataMap) 
            throws SQLException, ExceptionRequestFailed, NmmOperationException,
            LicenseException { 
        // A null unit means a new one is created from du; a unit that is passed in is never
        // changed here, only its connections are added.
        if ( unit == null ) {
        	boolean bAddDiscoveredUnit = true;
        	// check if the discovered unit is a target device
            if(du.isTargetDevice()){
				// check for power status
				String szPowerStatus = du.getProperty("powerStatus");
				// A target device that reports power status "off" is neither added nor given
				// parent connections, but its connections below are still walked with a null unit.
				if (szPowerStatus != null
						&& szPowerStatus.equalsIgnoreCase("off")) {
					bAddDiscoveredUnit = false;
				}else  // if is TD and powerstatus is not off
				{
					// if 'do not add td if default name' enabled for running wizard
					// need to check whether add this discovered unit or not
					bAddDiscoveredUnit = bAddTdNewConn;
					if (bDefaultName && du.isDefaultName()) {
						if(!isTdToAddBasedOnConnType(du, mapUnitConnTypes,
								listConnTypesDoNotAddTd)){
							bAddDiscoveredUnit = false;
						}
					}
				}
			} // end if device is TD
	        if (bAddDiscoveredUnit) {
	            unit = UnitHelper.addDiscoveredUnit( du, tzm, unitList, uevn );
	            
	            // Add the default services for this plugin/unit
	            NmmAddonServicesHelper.addDefaultUnitServices( tzm, unit, du );
	            // The unit is saved before the license check, so a LicenseException must delete it
	            // again to keep it out of the database.
	            if(doesUnitRequireLicense(unit, du)){
		            try{
		            	addLicenseSlot(tzm, unit, du);
		            }catch (LicenseException le) {
		            	unit.delete(tzm);
		            	throw le;
		            }
	            }
	            
	            Nmm nmm = unit.getNmm();
	            if (nmm != null) {
	            	// unit needs migration: skip enrollment here
	            	String szNeedsMigration = du.getProperty("migrationNeeded");
	            	// Units that need migration are saved without being enrolled.
	            	if (szNeedsMigration == null || !szNeedsMigration.equals("true")) {
	            		EnrollmentFeatureInterface enrollmentFeature =
	            			(EnrollmentFeatureInterface)nmm.getFeatureInterface("Enrollment");
	            		
	            		// the enrollment feature may not be available
	            		try {
	            			if (enrollmentFeature != null) {
					            // this will hold the required and optional properties unit enrollment
					            Map configMap = new HashMap();			   
					            // add the password mode
								configMap.put("avctSecureMode", new Boolean(bSecure));				
							    // merge with any enrollmentData seen in Discover
								configMap.putAll(enrollmentDataMap);
								// add the required property
					            configMap.put("AvctClassification", "avctUnitProperties");	   
					            enrollmentFeature.enroll(tzm, unit, configMap);
	            			}
						} catch (NmmOperationException noe) {
							// On any enrollment failure the new unit is deleted before the
							// exception is passed on.
							unit.delete(tzm);
							Object[] obj = null;
							int nErrorCode = noe.getErrorCode();
								
							// throw license exception with the error codes
							if (nErrorCode == 141) {
								throw new LicenseException("license.reserve.failed", obj, noe);	
							} else if ( nErrorCode == 140) {
								throw new LicenseException("license.reserve.unavailable", obj, noe);	
							} else if ( nErrorCode == 139) {
								throw new LicenseException("license.reserve.not.found", obj, noe);
							} else {							
								throw noe;
							}				
						}
	            	}
	            }
	            
                // Parent connections are added only for a unit created in this call, not for an
                // existing one.
                addParentConnections( unit, du.getParentConnections().iterator(), tzm, listConnTypesDoNotAddTd );
	        }
        }
        
        // Connections are walked for both new and existing units; with a null unit, no
        // connection is stored, but target side units may still be added.
        addConnections( unit, du.getConnections().iterator(), tzm, 
                        unitList, processedUnits, listConnTypesDoNotAddTd, 
                        mapUnitConnTypes, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bAddTdNewConn, bSecure, uevn, connList );
        
        return unit;
    }
    
    /**
     * Add connections from the discovered unit
     * 
     * Saves the discovered connections of the unit and creates or merges the
     * units on the target side of those connections.
     * 
     * @param unit The unit we are adding
     * @param iter a iterator to the connections in the discovered unit
     * @param tzm The transaction manager
     * @param unitList A list to add all the units we are adding (to show the caller the
     * devices that were added)
     * @param bDefaultName if true it will create target devices that have a default host name
     * @param bAddKVMCascades if true it will create switches that are cascaded KVM's
     * @param uevn UnitElementViewNode
     *         
     * @throws ExceptionRequestFailed
     * @throws NmmOperationException
     * @throws LicenseException
     */
	public static void addConnections(Unit unit, Iterator iter,
			TransactionManager tzm, List unitList, Set processedUnits, List listConnTypesDoNotAddTd,
			Map mapUnitConnTypes, boolean bDefaultName, boolean bMergeSameName,
			boolean bAddKVMCascades, boolean bOfflineConn, boolean bAddTdNewConn, boolean bSecure,
			UnitElementViewNode uevn, List connList) throws SQLException,
			ExceptionRequestFailed, NmmOperationException, LicenseException {
		while (iter.hasNext()) {
			DiscoveredConnection dc = (DiscoveredConnection) iter.next();
			DiscoveredUnit tsdu = dc.getTargetSideUnit();

			if (!bOfflineConn && dc.isOfflineConnection()) {
				continue;
			}
            
            if (dc.isCascadeKvmConnection()) {
                String szTypeId = tsdu.getType(); 
                if (szTypeId != null) {
                    // skip cascade KVM connections without a unit type
                    if (szTypeId.length() == 0 || (szTypeId.length() > 0 && Integer.parseInt(szTypeId) == 0)) {
                        continue;
                    }
                }
            }

			Unit dbUnit = null;
			boolean isNewDbUnit = false;
			long lDomainId = getDomainId();
			if (tsdu != null) {
				dbUnit = Unit.find(tzm, "m_szName = ? AND m_lDomainId = ?",
						new Object[] { tsdu.getName(), new Long(lDomainId) });
				// A discovered unit that is already in processedUnits is not merged or added
				// again, but dbUnit still holds the name lookup, so a connection to the existing
				// row is still written below.
				if (!processedUnits.contains(tsdu)) {
					if (dbUnit != null) {
						if (bMergeSameName && tsdu.isTargetDevice() && dbUnit.isTargetDevice(tzm)) {
							// merge the discovered target device into the existing one
							NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm, dbUnit, tsdu.getProperties());
							updateUnitLicense(tzm, dbUnit, tsdu);
							dbUnit = addConnectedDevices(tsdu, dbUnit, tzm, unitList, processedUnits,
									listConnTypesDoNotAddTd, mapUnitConnTypes, bDefaultName, bMergeSameName,
									bAddKVMCascades, bOfflineConn, bAddTdNewConn, bSecure, uevn, connList,
									Collections.EMPTY_MAP);
						} else if (tsdu.isController() && dbUnit.isController(tzm)) {
							// Setting bMergeSameName here also changes it for every later
							// connection of this loop, not only for this controller merge.
							bMergeSameName = true;
							NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm, dbUnit, tsdu.getProperties());
							dbUnit = addConnectedDevices(tsdu, dbUnit, tzm, unitList, processedUnits,
									listConnTypesDoNotAddTd, mapUnitConnTypes, bDefaultName, bMergeSameName,
									bAddKVMCascades, bOfflineConn, bAddTdNewConn, bSecure, uevn, connList,
									Collections.EMPTY_MAP);
						} else if (dc.getConnectionType() != 23 && dc.getConnectionType() != 22) {
							// When a default-named device is skipped here, dbUnit still refers to
							// the unit that only shares its name, so the connection below points
							// at that existing unit.
							if (bDefaultName || !tsdu.isDefaultName()) {
								// name conflict: add the device under a new unique name
								String szNewName = generateNewName(tsdu.getName(), tzm);
								tsdu.setProperty("name", szNewName);
								processedUnits.add(tsdu);
								dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, processedUnits,
										listConnTypesDoNotAddTd, mapUnitConnTypes, bDefaultName, bMergeSameName,
										bAddKVMCascades, bOfflineConn, bAddTdNewConn, bSecure, uevn, connList,
										Collections.EMPTY_MAP);
								isNewDbUnit = true;
							}
						} else {
							// As with controllers, bMergeSameName stays true for the rest of this
							// loop once a connection of type 23 or 22 has merged with an existing
							// unit.
							bMergeSameName = true;
							NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm, dbUnit, tsdu.getProperties());
							dbUnit = addConnectedDevices(tsdu, dbUnit, tzm, unitList, processedUnits,
									listConnTypesDoNotAddTd, mapUnitConnTypes, bDefaultName, bMergeSameName,
									bAddKVMCascades, bOfflineConn, bAddTdNewConn, bSecure, uevn, connList,
									Collections.EMPTY_MAP);
						}
					} else if ("2".equals(tsdu.getCascadeDeviceSubCategory())) {
						processedUnits.add(tsdu);
						dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, processedUnits, listConnTypesDoNotAddTd,
								mapUnitConnTypes, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn,
								bAddTdNewConn, bSecure, uevn, connList, Collections.EMPTY_MAP);
						isNewDbUnit = true;
					} else if ((bAddKVMCascades || !tsdu.isCascadeSwitch()) && (bDefaultName || !tsdu.isDefaultName())) {
						updateUnitConnTypeMap(mapUnitConnTypes, dc, tsdu);
						processedUnits.add(tsdu);
						dbUnit = addConnectedDevices(tsdu, null, tzm, unitList, processedUnits, listConnTypesDoNotAddTd,
								mapUnitConnTypes, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn,
								bAddTdNewConn, bSecure, uevn, connList, Collections.EMPTY_MAP);
						isNewDbUnit = true;
					}
				}
			}

			// A connection type of -1 saves no connection; the target side unit may still have
			// been created above.
			if (dc.getConnectionType() != -1 && unit != null) {
				UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
				uc.setType(dc.getConnectionType());
				uc.setUserSideUnitId(unit.getOid());
				uc.setUserPort(dc.getUserSidePort());
				uc.setUserPortLabel(dc.getUserSideLabel());
				uc.setConnectionId(dc.getConnectionId());
				uc.setConnectionRelationshipType(dc.getConnectionRelationshipType());
				if (dbUnit != null) {
					uc.setTargetSideUnitId(dbUnit.getOid());
					uc.setTargetPort(dc.getTargetSidePort());
					uc.setTargetPortLabel(dc.getTargetSideLabel());
				} else {
					// A connection with no target side unit is still stored, with -1 as the target
					// id and port, the same values that clearTargetSide writes.
					uc.setTargetSideUnitId(-1L);
					uc.setTargetPort(-1);
				}
				// Check to see if it is already in use
				int inUseCount = UnitConnection.count(tzm,
						"m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? AND m_lTargetSideUnitId = ? AND m_nTargetPort = ? AND m_nType = ?",
						new Object[] { new Long(uc.getUserSideUnitId()), new Integer(uc.getUserPort()),
								uc.getConnectionId(), new Long(uc.getTargetSideUnitId()), new Integer(uc.getTargetPort()),
								new Integer(uc.getType()) });
				if (inUseCount == 0) {
					uc.save(tzm);
					Map mapExtendedProp = dc.getProperties();
					NmmSettingsHelper.updateConnectionExtendedSettingsInDB(tzm, uc, mapExtendedProp);
					if (connList != null && !connList.contains(uc)) {
						connList.add(uc);
					}
				} else {
					Trace.logInfo(TRACE_CONTEXT, "Not adding duplicate unit connection to database: unit("
							+ unit.getName() + "), user side port(" + uc.getUserPort() + "), target side port("
							+ uc.getTargetPort() + ").");
				}
				// a newly added target device may inherit settings from the appliance
				if (isNewDbUnit && dbUnit != null && unit != null && uc != null) {
					inheritFromAppliance(dbUnit, unit, uc, tzm);
				}
			}
		}
	}
	/**
	 * Add device into the database with the provided properties, optionally add connected devices,
	 * using the given SSL certificate key size for enrollment.
	 * @param du
	 * @param unit
	 * @param tzm
	 * @param unitList
	 * @param processedUnits
	 * @param listConnTypesDoNotAddTd
	 * @param mapUnitConnTypes
	 * @param bDefaultName
	 * @param bMergeSameName
	 * @param bAddKVMCascades
	 * @param bOfflineConn
	 * @param bAddTdNewConn
	 * @param bSecure
	 * @param sslEncryptSize
	 * @param uevn
	 * @param connList
	 * @param enrollmentDataMap
	 * @return An existing or new unit that is the result of this merge operation
	 * @throws SQLException
	 * @throws ExceptionRequestFailed
	 * @throws NmmOperationException
	 * @throws LicenseException
	 */

	public static Unit addConnectedDevicesBySize(DiscoveredUnit du, Unit unit, TransactionManager tzm, List unitList,
			Set processedUnits, List listConnTypesDoNotAddTd, Map mapUnitConnTypes, boolean bDefaultName,
			boolean bMergeSameName, boolean bAddKVMCascades, boolean bOfflineConn, boolean bAddTdNewConn,
			boolean bSecure, int sslEncryptSize, UnitElementViewNode uevn, List connList, Map enrollmentDataMap)
			throws SQLException, ExceptionRequestFailed, NmmOperationException, LicenseException {
		if (unit == null) {
			boolean bAddDiscoveredUnit = true;
			// check if the discovered unit is a target device
			if (du.isTargetDevice()) {
				// check for power status
				String szPowerStatus = du.getProperty("powerStatus");
				if (szPowerStatus != null && szPowerStatus.equalsIgnoreCase("off")) {
					bAddDiscoveredUnit = false;
				} else // if is TD and powerstatus is not off
				{
					// if 'do not add td if default name' enabled for running
					// wizard
					// need to check whether add this discovered unit or not
					bAddDiscoveredUnit = bAddTdNewConn;
					if (bDefaultName && du.isDefaultName()) {
						if (!isTdToAddBasedOnConnType(du, mapUnitConnTypes, listConnTypesDoNotAddTd)) {
							bAddDiscoveredUnit = false;
						}
					}
				}
			} // end if device is TD
			if (bAddDiscoveredUnit) {
				unit = UnitHelper.addDiscoveredUnit(du, tzm, unitList, uevn);

				// Add the default services for this plugin/unit
				NmmAddonServicesHelper.addDefaultUnitServices(tzm, unit, du);
				if (doesUnitRequireLicense(unit, du)) {
					try {
						addLicenseSlot(tzm, unit, du);
					} catch (LicenseException le) {
						unit.delete(tzm);
						throw le;
					}
				}
				// The transaction is ended before enrollment, so the unit, its services and its
				// license slot are already committed when enroll runs; a failed enrollment then
				// deletes the unit outside that transaction.
				tzm.end();
				Nmm nmm = unit.getNmm();
				if (nmm != null) {
					// unit needs migration: skip enrollment here
					String szNeedsMigration = du.getProperty("migrationNeeded");
					if (szNeedsMigration == null || !szNeedsMigration.equals("true")) {
						EnrollmentFeatureInterface enrollmentFeature = (EnrollmentFeatureInterface) nmm
								.getFeatureInterface("Enrollment");

						// the enrollment feature may not be available
						try {
							if (enrollmentFeature != null) {
								// this will hold the required and optional
								// properties unit enrollment
								Map configMap = new HashMap();
								// add the password mode
								configMap.put("avctSecureMode", new Boolean(bSecure));

								Trace.logInfo("UnitHelper:sslEncryptSize=", sslEncryptSize + "");
								// The key size is put before enrollmentDataMap, so discovery data
								// can replace it.
								configMap.put("AvctCertificateKeySize", sslEncryptSize);

								// merge with any enrollmentData seen in
								// Discover
								configMap.putAll(enrollmentDataMap);
								// add the required property
								configMap.put("AvctClassification", "avctUnitProperties");
								enrollmentFeature.enroll(tzm, unit, configMap);
							}
						} catch (NmmOperationException noe) {
							unit.delete(tzm);
							Object[] obj = null;
							int nErrorCode = noe.getErrorCode();

							// throw license exception with the error codes
							if (nErrorCode == 141) {
								throw new LicenseException("license.reserve.failed", obj, noe);
							} else if (nErrorCode == 140) {
								throw new LicenseException("license.reserve.unavailable", obj, noe);
							} else if (nErrorCode == 139) {
								throw new LicenseException("license.reserve.not.found", obj, noe);
							} else {
								throw noe;
							}
						}
					}
				}

				addParentConnections(unit, du.getParentConnections().iterator(), tzm, listConnTypesDoNotAddTd);
			}
		}
		// A transaction is begun here on every call, but the matching tzm.end() above runs only
		// when a new unit was added, so callers must expect an extra open transaction that they
		// end themselves.
		tzm.begin();
		addConnections(unit, du.getConnections().iterator(), tzm, unitList, processedUnits, listConnTypesDoNotAddTd,
				mapUnitConnTypes, bDefaultName, bMergeSameName, bAddKVMCascades, bOfflineConn, bAddTdNewConn, bSecure,
				uevn, connList);

		return unit;
	}

    /**
     * Handles the data returned by the Nmm after enrolling a unit.
     * 
     * @param tzm
     * @param unit
     * @param nmmMap
     */
    private static void handleNmmMap(TransactionManager tzm,
			Unit unit, Map nmmMap) throws NmmOperationException {
    
    	Trace.logInfo(TRACE_CONTEXT, "handleNmmMap()");
        Nmm nmm = unit.getNmm();
        if (nmmMap == null) {
        	String szMsg = "Unable to get map that contains the returned data after enrolling unit OID="+unit.getOid();
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return;
        }
        
        boolean bExpectedClass = MapHelper.isExpectedClassification( nmmMap, "avctUnit");
        if (!bExpectedClass) {
        	String szMsg = "The expected classification type must be of type: avctUnit";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
        	throw new NmmOperationException(szMsg);
        }
        
        Iterator iter = nmmMap.keySet().iterator();
        
        while (iter.hasNext()) {
        	String szKey = (String) iter.next();
			// add certificate into the DB.
		    if (szKey.equals("AvctUnitCertificate")) {
				X509Certificate cert = (X509Certificate) nmmMap.get(szKey);
				PrivateKey privateKey = (PrivateKey) nmmMap.get("AvctUnitCertificatePrivateKey");
				if (privateKey == null) {
					String szMsg = "The private key is not available";
		            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
					throw new NmmOperationException(szMsg);
				}
				
				updateCertDb(tzm, unit, cert, privateKey);
		    }

    		
    		// add support for extended properties
        	if (szKey.equals("AvctExtendedProperties")) {
		        Map mapExtendedProp = (Map)nmmMap.get(szKey);
		        // since it has not yet been placed into db
		        // we need to add it in to map with keys that
		        // contains nmmId
		        Map mapExtendedPropWithNmmId = NmmSettingsHelper.getPropertiesWithNmmId(nmm, mapExtendedProp);
		        NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm, unit, mapExtendedPropWithNmmId);
        	}
        }
	}
    
    private static void updateCertDb(TransactionManager tzm,
            Unit unit, X509Certificate x509Certificate, PrivateKey privateKey)
            throws NmmOperationException {
        Trace.logInfo(TRACE_CONTEXT, "updateCertDb()");
        Certificate unitCert = null;
        Nmm nmm = unit.getNmm();
        
        try {
            unitCert = unit.getCertificate(tzm);
            if (unitCert == null) {
                String szMsg = "Unable to get certificate for unit OID="+unit.getOid();
                DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
                
                unitCert = GlobalInjectService.getService(Certificate.class) ;
                unitCert.setUnit(unit);
            }
            unitCert.setX509Certificate(x509Certificate);
            unitCert.setPrivateKey(privateKey);
            unitCert.save(tzm);
            unit = unit.refresh(tzm);
        } catch (SQLException sqle) {
            String szMsg = "Unable to access DSView database to update certificate for unit OID="+unit.getOid();
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        }
    }

    public static void addConnections( Unit unit, Iterator iter, TransactionManager tzm, 
            ArrayList unitList, Set processedUnits, boolean bDefaultName, boolean bMergeSameName, 
            boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure, UnitElementViewNode uevn)
        throws SQLException, ExceptionRequestFailed, NmmOperationException, LicenseException
    {   	
    	// This overload treats every connection type as allowed to add target devices.
    	addConnections(unit, iter, tzm, 
    			unitList, processedUnits, new ArrayList(), new HashMap(), bDefaultName, bMergeSameName, 
    			bAddKVMCascades, bOfflineConn, true, bSecure, uevn, null);
    }
    
    /**
     * Adds the connections from existing user side units to the given target side unit.
     * 
     * @param tsu The target side unit
     * @param iter An iterator to the parent connections of the discovered unit
     * @param tzm TransactionManager
     * @param listConnTypesDoNotAddTd List of connection types that should not add target devices
     */
     public static void addParentConnections(Unit tsu, Iterator iter, TransactionManager tzm, List listConnTypesDoNotAddTd) 
            throws SQLException, ExceptionRequestFailed, NmmOperationException, LicenseException 
     { 
         while ( iter.hasNext() ) {
             DiscoveredConnection dc = (DiscoveredConnection)iter.next();
             
             DiscoveredUnit usdu = dc.getUserSideUnit();
             Unit dbUnit = null;
             long lDomainId = getDomainId();
             if ( usdu != null ) {
                 // The user side unit must already exist in the database by name in the current
                 // domain; otherwise no parent connection is stored.
                 dbUnit = Unit.find( tzm, "m_szName = ? AND m_lDomainId = ?",
                              new Object[] { usdu.getName(), new Long(lDomainId) } );
             	
                 if ( ( dbUnit != null ) &&
                      ( dc.getConnectionType() != -1 )) {
                     UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
                     
                     uc.setType( dc.getConnectionType() );
                     uc.setUserSideUnitId( dbUnit.getOid() );
                     uc.setUserPort( dc.getUserSidePort() );
                     uc.setUserPortLabel( dc.getUserSideLabel() );
                     
                     uc.setConnectionId( dc.getConnectionId() );                     
                     uc.setConnectionRelationshipType( dc.getConnectionRelationshipType() );   
                     if ( tsu != null ) {
                         uc.setTargetSideUnitId( tsu.getOid() );
                         uc.setTargetPort( dc.getTargetSidePort() );
                         uc.setTargetPortLabel( dc.getTargetSideLabel() );
                     } else {
                         uc.setTargetSideUnitId( -1L );
                         uc.setTargetPort( -1 );
                     }
                     // Check to see if it is already in use
                     int inUseCount = UnitConnection.count(tzm, "m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? AND m_lTargetSideUnitId = ? AND m_nTargetPort = ?",
                     		new Object[] {new Long(uc.getUserSideUnitId()), new Integer(uc.getUserPort()),
                     		uc.getConnectionId(), new Long(uc.getTargetSideUnitId()), new Integer(uc.getTargetPort())});
                     if (inUseCount == 0) {
                     	// user side is parent & target side is child
                     	uc.save(tzm);
                     	Map mapExtendedProp = dc.getProperties();
                     	NmmSettingsHelper.updateConnectionExtendedSettingsInDB(tzm, uc, mapExtendedProp);
                     } else {  
                     	// Write to log if this a duplicate connection.
                     	Trace.logInfo(TRACE_CONTEXT, "Not adding duplicate unit connection to database: unit("+tsu.getName()+"), user side port("+uc.getUserPort()+"), target side port("+uc.getTargetPort()+").");
                     }
                 }
            }
        }   
    }    

    /**
     * checks the discovered unit and it's children to see if there is at least one kvm connection.
     * 
     *@param du contains the appliance to search
     *
     *@return boolean true if there is a kvm connection else false.
     * 
     */
    public static boolean haveKvmCascadeDevices(DiscoveredUnit du)
    {
        // Level 0 makes the search start from the cascade connections of du; connection type 1 is
        // the type searched for below it.
        return checkForCascadeDevice(du, 0, 1);
    }
    
    /*
     * This is a recursive call to check all levels for the existence of switch.
     * nConnType can be modified to accept any connection other then controller to
     * test for.
     */
    private static boolean checkForCascadeDevice(DiscoveredUnit du, int nLevel, int nConnType) {
        ++nLevel;
        // Only the first level reads cascade connections; deeper levels read all connections of
        // the target unit.
        if( nLevel == 1 ) {
            List connList = du.getCascadeConnections();
            if ( connList.isEmpty() ) {
                return false;
            }
            Iterator iter = connList.iterator();
            
            while ( iter.hasNext() ) {
                DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            
                DiscoveredUnit tsdu = dc.getTargetSideUnit();
                if(checkForCascadeDevice(tsdu, nLevel, nConnType)){
                	return true;
                }
            } 
        }else{
        	// A connection with no target side unit ends that branch of the search.
        	if(du == null){
                return false;            
        	}
            List connList = du.getConnections();
            if ( connList.isEmpty() ) {
                return false;
            }
            Iterator iter = connList.iterator();
            while ( iter.hasNext() ) {              
                DiscoveredConnection dc = (DiscoveredConnection)iter.next();
                if(dc.getConnectionType() == nConnType){
                    // Connection is the type were are looking for
                    return true;
                }
                DiscoveredUnit tsdu = dc.getTargetSideUnit();
                if(checkForCascadeDevice(tsdu, nLevel, nConnType)){
                	return true;
                }
            }
        }
        return false;        
    }
    
    /**
     * Checks the connections of the discovered unit for at least one target device
     * or controller, or a connection without a target side unit.
     * 
     *@param du contains the appliance to search
     *
     *@return boolean true if such a connection was found else false.
     * 
     */
    public static boolean hasAtLeastOneTargetDevice(DiscoveredUnit du)
    {
        List connList = du.getConnections();
        
        // The outer loop runs at most once; every path returns.
        while( true ){         
        
        	Iterator iter = connList.iterator();
        
        	while ( iter.hasNext() ) 
        	{       
            	DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            
            	DiscoveredUnit tsdu = dc.getTargetSideUnit();
            	if (tsdu != null)
            	{
            		if(tsdu.isTargetDevice() || tsdu.isController()){
            			return true;
            		}
            		
            	} 
            	else if (tsdu == null) 
            	{
            		// a connection without a target side unit also counts
        			return true;
        		}
            }
            
            return false;        
            	
        }
    }
    
    /**
     * This method is used to find out if a target device should be added to
     * the database based on its connection types. If the target device was
     * connected by at least one connection type that does not add target
     * devices, it will not be added.
     * @param du
     * @param mapUnitConnTypes
     * @param listConnTypesDoNotAddTd
     * @return boolean indicating whether or not to add the target device
     */
    private static boolean isTdToAddBasedOnConnType(DiscoveredUnit du, Map mapUnitConnTypes, List listConnTypesDoNotAddTd)
    {
    	boolean bIsTdToAdd = true;
    	String szUnitName = du.getName();
    	// Units with no recorded connection types are always added.
    	List listDiscoveredConnTypes = (List)mapUnitConnTypes.get(szUnitName);
		if(listDiscoveredConnTypes != null) {
    		Iterator iter = listDiscoveredConnTypes.iterator();
    		while(iter.hasNext())
    		{
    			String szDiscoveredConnType = (String)iter.next();
    			if(listConnTypesDoNotAddTd.contains(szDiscoveredConnType))
    			{
    				bIsTdToAdd = false;
    				break;
    			}    			
    		}
    	}
    	return bIsTdToAdd;
    }    
    /**
     * This method is used to build a Map of connection types associated with 
     * each unit.
     * @param mapUnitConnTypes
     * @param dc 
     * @param du The unit to map
     */
    private static void updateUnitConnTypeMap(Map mapUnitConnTypes, 
    		DiscoveredConnection dc, DiscoveredUnit du) {
    	String szUnitName = du.getName();
		// Types are kept as strings so they can be compared with the string list from
		// getConnTypesDoNotAddTds.
		String szConnType = "" + dc.getConnectionType();
		List listUnitConnTypes = (List)mapUnitConnTypes.get(szUnitName);
		if(listUnitConnTypes == null)
		{
			List list = new ArrayList();
			list.add(szConnType);
			mapUnitConnTypes.put(szUnitName, list);
		} 
		else
		{
			// The same type can be stored more than once for a unit; that does not change the
			// result of isTdToAddBasedOnConnType.
			listUnitConnTypes.add(szConnType);
		}		
    }

    /**
     * This method is used to recursively delete relationship connections and the this unit
     * from the db.
     * 
     * @param unit the unit to delete
     * @param tzm TransactionManager
     * @param bDeleteTD also delete connected target devices
     * @param unitList a list that receives the deleted units
     * @param connList a list that receives the deleted connections
     */
    public static void deleteUnit(Unit unit, TransactionManager tzm, boolean bDeleteTD, 
            List unitList, List connList ) throws SQLException 
    {
    	// nothing to delete for a null unit
    	if (unit == null)
    		return;

    	// ---------------------------------------------------------------------
    	// HANDLE DELETION of the related license
    	// ---------------------------------------------------------------------
		List listUserSideConn = unit.getUserSideUnitMappings( tzm );
		Iterator userSideConnIter = listUserSideConn.iterator();
		
		// License records are removed only for target devices, one lookup per user side
		// connection.
		if (unit.isTargetDevice(tzm))
		{
			while ( userSideConnIter.hasNext() ) 
			{
				UnitConnection useruc = (UnitConnection) userSideConnIter.next();
				
				UnitLicense ul = UnitLicense.getDls(tzm, useruc);
				if(ul != null)
					ul.delete(tzm);
			}
		}
		
		// This loop reuses userSideConnIter, which the target-device branch above may already have
		// run to the end; in that case no sync is enabled here, and it runs over the user side
		// connections only when the unit is not a target device.
		while ( userSideConnIter.hasNext() ) 
        {
                UnitConnection ucUserSide = (UnitConnection) userSideConnIter.next();
                while ( true ) {
                    UnitSyncConnPathHelper.enableSync(tzm, ucUserSide);
                    break;
                }
            }
    	// -------------------------
    	// DELETE CONNECTIONS
    	// -------------------------
        List conns = unit.getTargetSideUnitMappings( tzm );
        Iterator connsIter = conns.iterator();
        while ( connsIter.hasNext() ) 
        {
            UnitConnection uc = (UnitConnection) connsIter.next();
            
            // Connections of type 23 or 22 are only deleted; their target side unit is left alone.
            if ((uc.getType() == UnitConnection.TYPE_DATA_MONITORING) ||
            		(uc.getType() == UnitConnection.TYPE_CONTAINMENT)) {
                UnitSyncConnPathHelper.enableSync(tzm, uc);
                uc.delete(tzm);
                if ( ( connList != null ) &&
                        ( !connList.contains( uc ) ) ) {
                    connList.add( uc );                    
                }
                continue;
            }
            else
            {
            	// delete the connection and check the target side unit
            	UnitSyncConnPathHelper.enableSync(tzm, uc);
            	Unit targetUnit = uc.getTargetSideUnit(tzm);
            	// A target side unit with at most one such connection (counting only types other
            	// than 23 and 22) is deleted recursively if it is not a target device or is
            	// unmanaged.
            	if (targetUnit != null && countByTargetNoContainment(tzm, targetUnit) <= 1 ) 
            	{ 
            		if (!targetUnit.isTargetDevice(tzm) || targetUnit.isUnManaged(tzm))
                		deleteUnit(targetUnit, tzm, bDeleteTD, unitList, connList);
            	}
            
            	// With bDeleteTD, a target device with at most one connection of any type is also
            	// deleted; one already deleted above may be visited a second time.
            	if(targetUnit != null && targetUnit.isTargetDevice(tzm) && bDeleteTD){
            		if(UnitConnection.countByTargetSideUnit(tzm, targetUnit) <=1){
            			deleteUnit(targetUnit, tzm, bDeleteTD, unitList, connList);
            		}
            	}
            	
                uc.delete(tzm);
                if ( ( connList != null ) &&
                     ( !connList.contains( uc ) ) ) {
                    connList.add( uc );
                }
            }
        }

        // -------------------------
    	// Check the user side units
    	// ------------------------- 
        conns = unit.getUserSideUnitMappings( tzm );
        
        if (conns != null) {
			Trace.logInfo(TRACE_CONTEXT + ":conns.iterator()2332--->", ""+conns.size());
			// clearTargetSide either deletes each user side connection or detaches its target
			// side, so the loop below only has to handle types 23 and 22.
			clearTargetSide(conns.iterator(), tzm);
		}
        	
        Iterator iter = conns.iterator();
        
        while ( iter.hasNext() ) 
        {
            UnitConnection ucus = (UnitConnection) iter.next();
            
            if ((ucus.getType() == UnitConnection.TYPE_DATA_MONITORING) ||
            		(ucus.getType() == UnitConnection.TYPE_CONTAINMENT)) {
                
                UnitSyncConnPathHelper.enableSync(tzm, ucus);
                ucus.delete(tzm);
                
                if ( ( connList != null ) &&
                        ( !connList.contains( ucus ) ) ) {
                    connList.add( ucus );
                }
            }
        }
        
        Nmm nmm = unit.getNmm();
        if (nmm != null) {
            EnrollmentFeatureInterface deenroll = (EnrollmentFeatureInterface)nmm.getFeatureInterface("Enrollment");
            if (deenroll != null) {
            	// Deenrollment errors are only printed so the unit is still deleted.
            	try {
                deenroll.deenroll(tzm, unit );
				}catch (Exception noe) {
            		// do not fail on a deenrollment failure, just log it
            		noe.printStackTrace();
            	}
            }
        }
        unit.delete(tzm);
        if ( ( unitList != null ) &&
             ( !unitList.contains( unit ) ) ) {
            unitList.add( unit );
        }
    }
    
    // counts the user side connections that are not management relationships
	public static int countByTargetNoContainment(TransactionManager tzm,
			Unit targetUnit) throws SQLException {
	    List conns = targetUnit.getUserSideUnitMappings( tzm );
	    int count = 0;
	    for (Iterator iter = conns.iterator(); iter.hasNext();) 
	    {
	        UnitConnection ucus = (UnitConnection) iter.next();
	        // Connections of types 23 and 22 are not counted.
	        if ((ucus.getType() != UnitConnection.TYPE_DATA_MONITORING) &&
	        		(ucus.getType() != UnitConnection.TYPE_CONTAINMENT)) {
	        	count++;
	        }
	    }
		return count;
	}

	public static void clearTargetSide(Iterator connsIter, TransactionManager tzm) throws SQLException {
		if (connsIter != null) {
	        while ( connsIter.hasNext() ) 
	        {
	            UnitConnection uc = (UnitConnection) connsIter.next();
	            // A detached connection keeps its row with -1 as target; save is called after
	            // delete as well.
	            if ( UnitSyncConnPathHelper.isDeleteConnNeeded(tzm, uc) )
	                uc.delete(tzm);
	            else {
	                uc.setTargetSideUnitId(-1L);
	                uc.setTargetPort(-1);
	            }
	            uc.save(tzm);

		}
    }
	}

	/**
     * Get the target devices with no connection
     * @param tzm
     * @param listConnToSync
     * @param listRemovedConn
     * @return
     * @throws SQLException
     */
    public static List getTargetDevicesWithoutConn(TransactionManager tzm, List listConnToSync, List listRemovedConn) throws SQLException {
    	List listUnitTargets = new ArrayList();
    	List listAllRemovedConn = new ArrayList();
    	
    	Iterator iterConnRemoved = listRemovedConn.iterator();
    	while (iterConnRemoved.hasNext()){
    		UnitConnection ucRemoved = (UnitConnection)iterConnRemoved.next();
    		long lRemovedTargetSideOid= ucRemoved.getTargetSideUnitId();
    		// Only removed connections with a real target (not -1) are matched against the ones to
    		// sync.
    		if (lRemovedTargetSideOid != -1){
    			Iterator iterConnToSync = listConnToSync.iterator();
    			while (iterConnToSync.hasNext()){
    				UnitConnection ucToSync = (UnitConnection)iterConnToSync.next();
    				// Check to see if it is a user side connection
    				long lUserSideOid = ucToSync.getUserSideUnitId();
    				if (lUserSideOid != -1 && lRemovedTargetSideOid == lUserSideOid){
    					listAllRemovedConn.add(ucToSync);
    				}
    				// Check to see if it is a target side connection
    				long lTargetOid = ucToSync.getTargetSideUnitId();
    				if (lTargetOid != -1 && lRemovedTargetSideOid == lTargetOid){
    					listAllRemovedConn.add(ucToSync);
    				}
    			}
    		} 

    	}
    	int nNumConn = 0;
    	Iterator iter = listAllRemovedConn.iterator();
    	while (iter.hasNext()) {
    		UnitConnection uc = (UnitConnection)iter.next();
			Unit unitTarget = uc.getTargetSideUnit(); 
			nNumConn = UnitConnection.countByTargetSideUnit(tzm, unitTarget);
			// Only target devices with no connection left at all are returned; one unit can appear
			// more than once.
			if ((unitTarget != null) && (unitTarget.isTargetDevice(tzm)) && (nNumConn == 0)) {
				listUnitTargets.add(unitTarget);
			}
    	}
    	return listUnitTargets;
    }

    /**
     * Delete all the target devices with no connections
     * @param tzm
     * @param listUnitsToDelete
     * @param listUnitsDeleted 
     * @throws SQLException
     */
    public static void deleteTargetDevices(TransactionManager tzm, List listUnitsToDelete, List listUnitsDeleted) 
    throws SQLException {
    	Iterator iter = listUnitsToDelete.iterator();
    	while (iter.hasNext()) {
    		Unit unit = (Unit)iter.next();
    		if (unit.isTargetDevice(tzm)) {
    			List listConn = UnitConnection.findAll(tzm, "m_lTargetSideUnitId = ?", unit);
    			// A unit is deleted only when no connection still points at it as target.
    			if (listConn.size() == 0) {
    				unit.delete(tzm);
    				if (listUnitsDeleted != null) {
    					listUnitsDeleted.add(unit);
    				}
    			}
    		}
    	}
    }

   /**
    * Get all the connections related to this unit
    * @param tzm
    * @param unit
    * @return
    * @throws SQLException
    */
   public static List getUnitConnections(TransactionManager tzm, Unit unit) throws SQLException {
       List listConn = new ArrayList();
       List listConnPaths = ConnectionPathHelper.getConnectionPaths(tzm, unit);
       Iterator iter = listConnPaths.iterator();
       while (iter.hasNext()) {
    	   ConnectionPath cp = (ConnectionPath)iter.next();
           for (int nSegment = 0; nSegment < cp.getLength(); nSegment++) {
    	       UnitConnection uc = cp.getSegment(nSegment);
    	       // A segment shared by several paths is listed once.
    	       if (!listConn.contains(uc)) {
    		       listConn.add(uc);
    	       }
    	   }
       }
       return listConn;
   }

	public static List getUnitsForRelationshipConnection() throws SQLException {
		Trace.logInfo(TRACE_CONTEXT + ":getUnitsForRelationshipConnection", "entering");
		List listOfUnits = new ArrayList();
		try {
			// Category 2 units are read through the shared transaction; unmanaged units are left
			// out.
			List listOfUnitCategories = UnitCategoryMappings.findAll(tranz, "m_nCategoryId = ?", new Integer(2));
			Iterator iter = listOfUnitCategories.iterator();
			while (iter.hasNext()) {
				try {
					UnitCategoryMappings ucm = (UnitCategoryMappings) iter.next();
					Unit unit = ucm.getUnit(tranz);
					
					if (unit.isUnManaged()) {
						Trace
								.logInfo(TRACE_CONTEXT + ":getUnitsForRelationshipConnection",
										"skipping unmanaged unit = " + unit.getName());
						continue;
					} else {
						Trace.logInfo(TRACE_CONTEXT + ":getUnitsForRelationshipConnection",
								"adding unit = " + unit.getName());
						listOfUnits.add(unit);
					}

				} catch (Exception e) {
					Trace.logInfo(TRACE_CONTEXT + ":getUnitsForRelationshipConnection",
							"no unmange unit status unit or null unit");
				}
			}
			return listOfUnits;
		} finally {
		}
	}

    /**
     * Get all the cascade connections related to this unit
	  * @param tzm
	  * @param unit
	  * @return
	  * @throws SQLException
	  */
	public static List getCascadeConnections(TransactionManager tzm, Unit unit) throws SQLException {
		List connectionList = new ArrayList();
	    List listUnitConn = getUnitConnections(tzm, unit);
	    Iterator iter = listUnitConn.iterator();
	    while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection)iter.next();
            if ( uc.isCascadeConnection(tzm) ) {
                connectionList.add(uc);
            }
	    }
	    return connectionList;
	}

    /**
     * Get the controller connections related to this unit
	  * @param tzm
	  * @param unit
	  * @return
	  * @throws SQLException
	  */
	public static List getControllerConnections(TransactionManager tzm, Unit unit) throws SQLException {
		List connectionList = new ArrayList();
	    List listUnitConn = getUnitConnections(tzm, unit);
	    Iterator iter = listUnitConn.iterator();
	    while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection)iter.next();
            if (uc.isControllerConnection(tzm)) {
                connectionList.add(uc);
            }
	    }
	    return connectionList;
	}

   /**
    * Get the power connections related to this unit
	  * @param tzm
	  * @param unit
	  * @return
	  * @throws SQLException
	  */
	public static List getPowerConnections(TransactionManager tzm, Unit unit) throws SQLException {
		List connectionList = new ArrayList();
	    List listUnitConn = getUnitConnections(tzm, unit);
	    Iterator iter = listUnitConn.iterator();
	    while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection)iter.next();
            if (uc.getType() == UnitConnection.TYPE_POWER) {
                connectionList.add(uc);
            }
	    }
	    return connectionList;
	}

   /**
    * Get the serial connections related to this unit
	  * @param tzm
	  * @param unit
	  * @return
	  * @throws SQLException
	  */
	public static List getSerialConnections(TransactionManager tzm, Unit unit) throws SQLException {
		List connectionList = new ArrayList();
	    List listUnitConn = getUnitConnections(tzm, unit);
	    Iterator iter = listUnitConn.iterator();
	    while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection)iter.next();
            if (uc.getType() == UnitConnection.TYPE_SERIAL) {
                connectionList.add(uc);
            }
	    }
	    return connectionList;
	}

   /**
    * Get the Sol connections related to this unit
	  * @param tzm
	  * @param unit
	  * @return
	  * @throws SQLException
	  */
	public static List getSolConnections(TransactionManager tzm, Unit unit) throws SQLException {
		List connectionList = new ArrayList();
	    List listUnitConn = getUnitConnections(tzm, unit);
	    Iterator iter = listUnitConn.iterator();
	    while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection)iter.next();
            if (uc.getType() == UnitConnection.TYPE_SOL) {
                connectionList.add(uc);
            }
	    }
	    return connectionList;
	}

   /**
    * Get the non-cascade KVM connections related to this unit
	  * @param tzm
	  * @param unit
	  * @return
	  * @throws SQLException
	  */
	public static List getNonCascadeKvmConnections(TransactionManager tzm, Unit unit) throws SQLException {
		List connectionList = new ArrayList();
	    List listUnitConn = getUnitConnections(tzm, unit);
	    Iterator iter = listUnitConn.iterator();
	    while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection)iter.next();
            if ( uc.isNonCascadeKvmConnection(tzm) ) {
                connectionList.add(uc);
            }
	    }
	    return connectionList;
	}

   /**
    * Get the cascade KVM connections related to this unit
	  * @param tzm
	  * @param unit
	  * @return
	  * @throws SQLException
	  */
	public static List getCascadeKvmConnections(TransactionManager tzm, Unit unit) throws SQLException {
	    List connectionList = new ArrayList();
	    List listUnitConn = getUnitConnections(tzm, unit);
	    Iterator iter = listUnitConn.iterator();
	    while (iter.hasNext()) {
	        UnitConnection uc = (UnitConnection)iter.next();
	        if ( uc.isCascadeKvmConnection(tzm) ) {
	            connectionList.add(uc);
	        }  
	    }
	    return connectionList;
	}

	// generate display name <name from appliance>(name from db)
	public static String generateDisplayName(String szNameFromAppliance, String szNameFromDb)
	{
	    String szName = "";
	    // An empty or missing appliance name uses the localized empty-name text, e.g.
	    // "<empty>(rack1)"; "a" and "b" give "a(b)", and a missing db name gives "a()".
	    if (szNameFromAppliance == null || (szNameFromAppliance != null && szNameFromAppliance.length() == 0)) 
	    {
	        szName = DSViewI18n.getResourceBundle().getString("units.appliancesettings.name.empty");
	        
	        if (szNameFromDb != null)
	            szName += "(" + szNameFromDb + ")"; 
	        else
                szName += "()"; 
	    }
	    else
	    {
	        if (szNameFromDb == null) 
	        {
	            szName = szNameFromAppliance + "()"; 
	        }
	        else if (szNameFromAppliance.equals(szNameFromDb))
	        {
	            szName = szNameFromAppliance; 
	        }
	        else
	        {
	            szName = szNameFromAppliance + "(" + szNameFromDb + ")";	           	            
	        }
	    }
	    
	    return szName;
	}
	
	/**
	 * Get the discovered unit using the NMM
	 * @param unit The unit to discover
	 * @return DiscoveredUnit from the NMM
	 */
	public static DiscoveredUnit getDiscoveredUnit(Unit unit) 
	{
	    DiscoveredUnit du = null;
	    try {
    	    // Any NMM error returns null; a unit with no Discover feature also returns null.
    	    Nmm nmm = NmmFactory.getNmm( "dsview", unit.getType() );
    	    if ( ( nmm != null ) &&
    	         ( nmm.isFeatureSupported("Discover") ) ) {
    	        DiscoverFeatureInterface dfi = (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");
    	        du = dfi.discover(unit);
    	    }
    	    
    	    return du;
	    } catch (NmmOperationException noe) {
	        Trace.logError( TRACE_CONTEXT, "NMM Operation Failed" + noe );
	        return null;
	    }
	}
	
	/**
	 * Get the list of Connection Types configurable by the user
	 * that should not add target devices.
	 * @param waf Wizard action form.
	 * @return List containing connection types that should not add target devices
	 */
	public static List getConnTypesDoNotAddTds(WizardActionForm waf)
	{
		List listConnTypes = new ArrayList();
		Properties propConnTypes = (Properties)waf.get( "connTypes" );
		List listDiscoveredConnTypeSettings =  (List)waf.get("connTypeSettings");
		Iterator iter = listDiscoveredConnTypeSettings.iterator();
		while(iter.hasNext())
		{
			ConnTypeSetting cts = (ConnTypeSetting)iter.next();
			String szDisplayValue = cts.getDisplayValue();
			int nDbaseValue = cts.getDbaseValue();
			String szConnTypeSetting = (String)propConnTypes.get(szDisplayValue);
            // A setting switched "on" or "true" in the form is allowed to add target devices;
            // every other type, including one missing from the form, is returned as not allowed.
            if(szConnTypeSetting != null
            		&& (szConnTypeSetting.equals("on") || szConnTypeSetting.equals("true")))
            {
            	continue;
            }
			listConnTypes.add("" + nDbaseValue);
		}
		return listConnTypes;
	}

	/**
	 * Intersects the connection types supported by the wizard with the
	 * discovered connection types and stores the resulting settings, which
	 * the user can set or unset, in the form.
	 * 
	 * @param waf
	 * @param listDiscoveredUnits list of discovered units
     * @param bIsAddUnit
	 */
	public static void updateDiscoveredConnTypeSettings(WizardActionForm waf, List listDiscoveredUnits, boolean bIsAddUnit)
	{
		List listSupportedConnTypeSettings;

		if (bIsAddUnit)
		{
			listSupportedConnTypeSettings = WizardDefaultGlobalSettingsHelper.getAddUnitWizardConnTypeSettings();	
		}
		else
		{
			listSupportedConnTypeSettings = WizardDefaultGlobalSettingsHelper.getResyncWizardConnTypeSettings();
		}
		// The discovered types go through the default-name filter before they are matched to the
		// supported settings.
		String szDiscoveredConnTypes = getDiscoveredConnTypes(listDiscoveredUnits);
		szDiscoveredConnTypes = filterUnsupportedDefaultNameConnTypes(szDiscoveredConnTypes);		
		List listDiscoveredConnTypeSettings = getDiscoveredConnTypeSettings(listSupportedConnTypeSettings, szDiscoveredConnTypes);
		waf.set("connTypeSettings",listDiscoveredConnTypeSettings);
		Iterator iter = listDiscoveredConnTypeSettings.iterator();
		while(iter.hasNext())
		{
			ConnTypeSetting cts = (ConnTypeSetting)iter.next();
			String szDisplayValue = cts.getDisplayValue();
			if(szDisplayValue != null && szDisplayValue.length() != 0 )
			{
				if (bIsAddUnit)
				{
					waf.set("connTypes", szDisplayValue, "" + WizardDefaultGlobalSettingsHelper.isAddUnitWizardConnTypeEnabled(szDisplayValue));					
				}
				else
				{
					waf.set("connTypes", szDisplayValue, "" + WizardDefaultGlobalSettingsHelper.isResyncWizardConnTypeEnabled(szDisplayValue));
				}
			}
		}
	}

	/**
     * Get all connection types that appliances are discovered to have.
     * 
     * @param listDiscoveredUnits a List
     * 
     * @return a String
     */
	public static String getDiscoveredConnTypes(List listDiscoveredUnits)
	{
		Set setConnTypes = new HashSet();
		String szConnTypes = "";
		Iterator iterUnits = listDiscoveredUnits.iterator();
		while(iterUnits.hasNext())
		{
			DiscoveredUnit du = (DiscoveredUnit)iterUnits.next();
			List listConnPaths = DiscoveredConnectionPath.getApplianceConnectionPaths(du);
			Iterator iterConnPaths = listConnPaths.iterator();
			while(iterConnPaths.hasNext())
			{
				DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)iterConnPaths.next();
				DiscoveredConnection dc = dcp.getTargetSideSegment();
				// Only the target side segment of each appliance path is counted; the set drops
				// repeats and the result ends with a comma, e.g. "2,3,".
				setConnTypes.add("" + dc.getConnectionType());
			}
		}
		Iterator iter = setConnTypes.iterator();
		while(iter.hasNext())
		{
			String szConnType = (String)iter.next();
			szConnTypes = szConnTypes + szConnType + ","; 
		}
		return szConnTypes;

	}
	
	/**
	 * Based on what's supported and the discovered connection types, get the settings.
	 * @param listSupportedConnTypeSettings list of connection types that should be configurable
	 * @param szDiscoveredConnTypes A comma separated string of connection types discovered during 
	 * connection type path discovery.
	 * @return 
	 */
	public static List getDiscoveredConnTypeSettings(List listSupportedConnTypeSettings, String szDiscoveredConnTypes)
	{
		List listConnTypeSettings = new ArrayList();
		Iterator iter = listSupportedConnTypeSettings.iterator();
		while(iter.hasNext())
		{
		    ConnTypeSetting cts = (ConnTypeSetting)iter.next();
		    String szDbaseValue = "" + cts.getDbaseValue();
			// The string is tokenized again for each supported setting; a setting is added once
			// per matching token.
			StringTokenizer st = new StringTokenizer(szDiscoveredConnTypes, ",");
			while (st.hasMoreTokens()) {
			    String szDiscoveredConnType = st.nextToken();
			    if(szDiscoveredConnType.equals(szDbaseValue))
			    {			    		
				    listConnTypeSettings.add(cts);    
			    }	    
			}	
		}
		return listConnTypeSettings;
	}

	/**
	 * Filters the unsupported connection types out of the discovered connection types.  
	 * @param szDiscoveredConnTypes A comma separated string of connection types discovered during 
	 * connection type path discovery.
	 * @return Supported connection types
	 */
	public static String filterUnsupportedDefaultNameConnTypes(String szDiscoveredConnTypes)
	{
		String szSupportedConnTypes = "";
		List listUnsupportedConnTypes = TypeUtil.getUnsupportedConnTypesForDefaultNames();
		// With nothing unsupported the input is returned as it is; otherwise the result is rebuilt
		// and always ends with a comma when not empty.
		if(listUnsupportedConnTypes.isEmpty())
		{
			return szDiscoveredConnTypes;
		}
		StringTokenizer st = new StringTokenizer(szDiscoveredConnTypes, ",");
		while (st.hasMoreTokens()) 
		{
		    String szDiscoveredConnType = st.nextToken();
			if(listUnsupportedConnTypes.contains(szDiscoveredConnType))
			{
				continue;
			}
			szSupportedConnTypes = szSupportedConnTypes + szDiscoveredConnType + ",";
		}
		return szSupportedConnTypes;
	}		

	/**
	 * Get the Domain ID
	 * 
	 * @return a long
	 */
	public static long getDomainId() throws SQLException 
	{
		User user = User.getThreadUser();
		// Without a thread user the top level domain is used.
		if (null != user) 
		{
			return user.getActiveDomainId();
		}
		
		return Domain.findTopLevelDomain().getOid();
	}

    public static class PortComparator implements Comparator
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            // Two numeric strings are compared by value, so "2" comes before "10"; if either is
            // not a number both are compared with the locale collator.
            if ( ( obj1 instanceof String ) &&
                 ( obj2 instanceof String ) ) {
                String szValue1 = (String)obj1;
                String szValue2 = (String)obj2;
                
                try {
                    Integer nValue1 = new Integer( szValue1 );
                    Integer nValue2 = new Integer( szValue2 );
                    
                    return nValue1.compareTo( nValue2 );
                } catch (NumberFormatException nfe) {
                    Collator collator = DSViewI18n.getCollator();
                    return collator.compare( szValue1, szValue2 );
                }
            }
            
            // Anything that is not two Strings compares as less, so this order is not symmetric
            // for mixed input.
            return -1;
        }
        
    }

    public static class IntegerComparator implements Comparator
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            if ( ( obj1 instanceof Integer ) &&
                 ( obj2 instanceof Integer ) ) {
                int nValue1 = ((Integer)obj1).intValue();
                int nValue2 = ((Integer)obj2).intValue();
                
                if ( nValue1 == nValue2 ) {
                    return 0;
                }
                
                return ( nValue1 < nValue2 ) ? -1 : 1;
            }
            
            // Anything that is not two Integers compares as less.
            return -1;
        }
        
    }
    
    /**
     * Checks to see if a unit requires a license based on the 
     * unit type or the detected add on unit of the unit.
     * 
     * @param unit
     * @param du
     * 
     * @return <code>true</code> if it is licensed.
     */
    public static boolean doesUnitRequireLicense(Unit unit, DiscoveredUnit du) {    	
	    // The unit type is checked first; the add-on check is used only when the type needs no
	    // license.
	    boolean isRequiredLicense = LicensedUnitTypes.doesUnitTypeRequireLicense(unit.getType());
	    if(!isRequiredLicense){
	    	isRequiredLicense = NmmAddonLicenseHelper.isAddonLicenseType(du, unit);
	    }
	    return isRequiredLicense;
    }
    
    /**
     * Calculates and decrements one license slot for the type of unit it is.
     * 
     * @param tzm
     * @param unit
     * @param du
     *            - contains the metadata of the unit and through it integrate plugin license counting/reserving 
     *            a new license to be added
     *            
     * @throws LicenseException
     * @throws SQLException
     */    
    public static void addLicenseSlot(TransactionManager tzm, Unit unit, DiscoveredUnit du) throws LicenseException, SQLException{
        // Callers must check doesUnitRequireLicense first; otherwise this throws.
        if ( !doesUnitRequireLicense(unit, du) ) {
        	LicenseException le = 
        		new LicenseException( "Licensing is not required for the unit.", "errors.license.unit.not.licensable" );
        	Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
        	throw le;
        }
            int nLicenseType = LicensedUnitTypes.getLicenseType(unit.getType());
            // an add on card without a license type in its metadata
            // is looked up by the discovered unit
            if(nLicenseType == -1){
            	nLicenseType = NmmAddonLicenseHelper.getAddOnLicenseType(du);
            }
            if(nLicenseType == -1){
            	LicenseException le = 
            		new LicenseException( "A license type definition could not be found for the unit.", "errors.license.unit.type.notfound" );
            	Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
            	throw le;
            }
            Domain domain = unit.getDomain();
            switch (nLicenseType)
            {
            case 2:
            	// Type 2 is checked only with a site license and is reserved without a check
            	// otherwise; the other types are checked only without a site license.
            	if ( domain.isThirdPartyPowerSiteLicense() ) {
                	  if(!isLicenseAvailable(tzm, nLicenseType, domain.getThirdPartyPowerLicense(), domain)){
                		  // A limit of 0 gets the "not found" message instead of "maximum".
                		  if(domain.getThirdPartyPowerLicense() == 0){
                       		LicenseException le=
                       		new LicenseException( "Unable to license the unit because a license could not be found for the unit.", "errors.license.unit.notfound" );
                       		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                       		throw le;
                          }
                		  LicenseException le =
                       		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
                       		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                       		throw le;
                	  }
                  }
            	  reserveAUnitLicense(tzm, unit, nLicenseType);
                  break;
            case 5: 
            	if(!domain.isVirtualSiteLicense()){
                  if(!isLicenseAvailable(tzm, nLicenseType, domain.getVirtualLicense(tzm), domain)){
                  	LicenseException le =
                  		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
                  		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                  		throw le;
                  }
                }
            	reserveAUnitLicense(tzm, unit, nLicenseType);
                break;
            case 9:
            	if(!domain.isAvr4portSiteLicense()){
                  if(!isLicenseAvailable(tzm, nLicenseType, domain.getAvr4portLicense(), domain)){
                  	LicenseException le =
                  		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
                  		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                  		throw le;
                  }
                }
            	reserveAUnitLicense(tzm, unit, nLicenseType);
                break;
            case 10:
            	if(!domain.isAvr8portSiteLicense()){
                  if(!isLicenseAvailable(tzm, nLicenseType, domain.getAvr8portLicense(), domain)){
                  	LicenseException le =
                  		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
                  		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                  		throw le;
                  }
                }
            	reserveAUnitLicense(tzm, unit, nLicenseType);
                break;
            case 11:
            	if(!domain.isAvr16portSiteLicense()){
                  if(!isLicenseAvailable(tzm, nLicenseType, domain.getAvr16portLicense(), domain)){
                  	LicenseException le =
                  		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
                  		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                  		throw le;
                  }
                }
            	reserveAUnitLicense(tzm, unit, nLicenseType);
                break;
            case 12:
            	if(!domain.isAvr32portSiteLicense()){
                  if(!isLicenseAvailable(tzm, nLicenseType, domain.getAvr32portLicense(), domain)){
                  	LicenseException le =
                  		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
                  		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                  		throw le;
                  }
                }
            	reserveAUnitLicense(tzm, unit, nLicenseType);
                break;
            case 14:
            	if(!domain.isCiscoMergepointSiteLicense()){
                  if(!isLicenseAvailable(tzm, nLicenseType, domain.getCiscoMergepointLicense(), domain)){
                  	LicenseException le =
                  		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
                  		Trace.logError("UnitHelper:addLicenseSlot", "License Error-"+le+" for unit: "+unit.getName());
                  		throw le;
                  }
                }
                  reserveAUnitLicense(tzm, unit, nLicenseType);
                break;
            // Other license types reserve nothing and do not fail.
            default:
                break;
            }
   	}
    
    /**
     * Checks to see if a license is available for the type provided
     * 
     * @param tzm
     * @param nLicenseType - the type of license to check for
     * @param nTypeLicenses - the number of licenses for that type
     * @param domain
     * @return
     * @throws SQLException
     */
    private static boolean isLicenseAvailable(TransactionManager tzm, int nLicenseType, int nTypeLicenses, Domain domain) throws SQLException{
	          int licensed = domain.getAssignedLicenseCount(nLicenseType, tzm);
	          int allocated = domain.getAllocatedLicenseCount(nLicenseType, tzm);
	          int inUse = UnitLicense.countByLicenseType(tzm, nLicenseType, domain.getOid());
	          // Free slots are assigned minus allocated and in use, e.g. 10 - (3 + 6) = 1; at
	          // least one is needed and the limit must not be negative.
	          int nNumberOfAvailableSlots = licensed - (allocated + inUse);
	          if(nTypeLicenses > -1 && nNumberOfAvailableSlots > 0){
	            return true;
	          }
    	  return false;
    }
    
    /**
     * Reserves a license of the type provided for a given unit and adds
     * a new reservation record to the database.
     * 
     * @param tzm
     * @param unit
     * @param nLicenseType - the type of license to reserve
     * @throws SQLException
     */
    private static void reserveAUnitLicense(TransactionManager tzm, Unit unit, int nLicenseType) throws SQLException{
        	UnitLicense ul = GlobalInjectService.getService(UnitLicense.class);
              	ul.setUnitId(unit.getOid());
              	ul.setLicenseType(nLicenseType);
              	ul.save(tzm);
              	Trace.logInfo("UnitHelper:addLicenseSlot", "Unit: "+unit.getName()+" :: License Type: "+nLicenseType+" :: added.");
            }
    
    /**
     *  Checks for an empty license slot for the specified license type
     * 
     * @param tzm
     * @param nLicenseType
     * @throws LicenseException
     * @throws SQLException
     */
    public static void checkLicenseAvailability(TransactionManager tzm, int nLicenseType) throws LicenseException, SQLException{
          	if(nLicenseType == -1){
            	LicenseException le = 
            		new LicenseException( "A license type definition could not be found for the unit.", "errors.license.unit.type.notfound" );
            	Trace.logError("UnitHelper:checkLicenseAvailability", "License Error-"+le);
            	throw le;
             }
            // Only license type 2 is checked; any other valid type passes.
            if(nLicenseType == 2){
            	// This needs a thread user, or it throws NullPointerException.
            	Domain domain = User.getThreadUser().getActiveDomain();
            	int nAllowedPmds = domain.getThirdPartyPowerLicense();
                if ( !domain.isThirdPartyPowerSiteLicense() ) {
	                int nNumberOfUsedSlots = domain.getThirdPartyPowerLicenseUsed();
	                if (nAllowedPmds == 0) {
	                  	LicenseException le =
	                  		new LicenseException( "Unable to license the unit because a license could not be found for the unit.", "errors.license.unit.notfound" );
	                  	Trace.logError("UnitHelper:checkLicenseAvailability", "License Error-"+le);
	                  	throw le;
	                }
	                // With 5 allowed and 5 used, the check fails.
	                if (nAllowedPmds <= nNumberOfUsedSlots) {
	                  	LicenseException le =
	                  		new LicenseException( "Unable to license the unit because the maximum number of units are already licensed.", "errors.license.unit.maximum" );
	                  	Trace.logError("UnitHelper:checkLicenseAvailability", "License Error-"+le);
	                  	throw le;
	                }
                }
            }
          }
    
    /**
     * Removes all license reservation entries from the database for a specific unit 
     * 
     * @param tzm
     * @param unit
     * @throws SQLException
     */
    public static void removeLicenseSlot(TransactionManager tzm, Unit unit) throws SQLException{
        UnitLicense.deleteAllByUnit(tzm, unit);
        Trace.logInfo("UnitHelper:removeLicenseSlot", "Unit: "+unit.getName()+" :: removed.");
    }    
    
    /**
     *  Logs One Event for a Unit Deletion to the DB
     * 
     * @param unit - unit that is being deleted
     * 
     * @throws SQLException
     */
    public static void logUnitDeletedEvent(Unit unit)
        throws SQLException
    {   
        if ( unit == null ) {
            return;
        }
        
        List listUnits = new ArrayList();
        listUnits.add( unit );
        
        logUnitDeletedEvent( listUnits, true );
    }    
    
    /**
     *  Logs a Unit Deletion to the DB
     * 
     * @param List listUnits - units that are being deleted
     * @param boolean bOneEvent - true = log one event for all units, 
     *                            false = log one event for each unit
     * 
     * @throws SQLException
     */
    public static void logUnitDeletedEvent(List listUnits, boolean bOneEvent)
        throws SQLException
    {           
        if ( ( listUnits == null ) ||
             ( listUnits.isEmpty() ) ) {
            return;
        }
        
        if(bOneEvent)
        {
            logOneUnitDeletedEvent(listUnits);
        }
        else
        {
            logMultipleUnitDeletedEvents(listUnits);
        }
    }
    
    /**
     *  Logs One Event for a Unit Deletion to the DB
     * 
     * @param List listUnits - units that are being deleted
     * 
     * @throws SQLException
     */
    private static void logOneUnitDeletedEvent(List listUnits)
        throws SQLException
    {   
        String szNameList = "";
        Iterator iter = listUnits.iterator();
        Unit unit = null;
        
        while ( iter.hasNext() ) {
            unit = (Unit) iter.next();
            szNameList += unit.getName();
            if ( iter.hasNext() ) {
                // add name delimiter
                szNameList += '\0';
            }
        }
        User user = User.getThreadUser();
		if (user != null) {
			AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_UNIT_DELETED,
					User.getThreadUser().getName(), // because the threaduser has the
														// active domain information
					new String[] { szNameList } );
		} else {
			AuditLogService.log(AuditEvent.EVENT_UNIT_DELETED, null, new String[] { szNameList } );			
		}      
        
    }
    
    /**
     *  Logs a Unit Deletion to the DB
     * 
     * @param listUnits
     * 
     * @throws SQLException
     */
    public static void logMultipleUnitDeletedEvents(List listUnits)
        throws SQLException
    {     
        if ( ( listUnits == null ) ||
             ( listUnits.isEmpty() ) ) {
            return;
        }
        
        User user = User.getThreadUser();
        String szUserName = "";
        
        if ( user != null ) {
            szUserName = user.getName();
        }
        
        int nLogged = 0;
        Iterator iter = listUnits.iterator();
        while ( iter.hasNext() ) {
            Unit unit = (Unit) iter.next();
            AuditLogService.log(com.valtarex.dsview.server.service.audit.AuditEvent.EVENT_UNIT_DELETED,
                    unit, szUserName, new String[] {unit.getName()} );
            // After every 50 events the thread sleeps 500 ms.
            if(++nLogged >= MAX_EVENTS_BEFORE_SLEEP){
                nLogged = 0;
                try {
                    Thread.sleep(DELAY_BETWEEN_MAX_EVENTS);
                } catch (Exception ex){}
            }
        }
    }
    
    /**
     * Logs a Unit Added event to the AuditLog
     * 
     * @param unit
     * 
     * @throws SQLException
     */
    public static void logUnitAddedEvent(Unit unit) throws SQLException 
    {
    	if ( unit == null ) {
    		return;
    	}
    	List listUnits = new ArrayList();
    	listUnits.add( unit );
    	logUnitAddedEvent(listUnits);
    }
    
    /**
     * Logs a Unit Added event to the AuditLog
     * 
     * @param listUnits
     * 
     * @throws SQLException
     */
    public static void logUnitAddedEvent(List listUnits) throws SQLException 
    {
    	if ( ( listUnits == null ) ||
    			( listUnits.isEmpty() ) ) {
    		return;
    	}
    	User user = User.getThreadUser();
    	String szUserName = "";
    	if ( user != null ) {
    		szUserName = user.getName();
    	}
    	int nLogged = 0;
    	Iterator iter = listUnits.iterator();
    	while ( iter.hasNext() ) {
    		Unit unit = (Unit) iter.next();
            AuditLogService.log(com.valtarex.dsview.server.service.audit.AuditEvent.EVENT_UNIT_ADDED,
            		unit, szUserName, new String[] {unit.getName()} );   
            if(++nLogged >= MAX_EVENTS_BEFORE_SLEEP){
                nLogged = 0;
                try {
                    Thread.sleep(DELAY_BETWEEN_MAX_EVENTS);
                } catch (Exception ex){}
            }
    	}
    }
    
    /**
     *  Logs an Offline Connection Removal to the DB
     * 
     * @param unit
     * 
     * @throws SQLException
     */
    public static void logOfflineConnectionRemovedEvent(Unit unit, List listConnToRemove, 
            List listConnIdsOfOffline) throws SQLException {
        if ( ( listConnIdsOfOffline == null ) ||
             ( listConnIdsOfOffline.isEmpty() ) ) {
            return;
        }
        
        User user = User.getThreadUser();
        String szUserName = "";
        if ( user != null ) {
            szUserName = user.getName();
        }
        
        StringBuffer sbOfflineConns = new StringBuffer();
        StringBuffer sbTds = new StringBuffer();
        
        String szProcess = "Update Topology";
        Iterator iter = listConnToRemove.iterator();
        Unit tdUnit = null;
        String unitName = null;
        while ( iter.hasNext() ) {
            UnitConnection uc = (UnitConnection)iter.next();
            if( listConnIdsOfOffline.contains(uc.getConnectionId()) ) {
                List lstConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                Iterator iterCPs = lstConnPaths.iterator();
                while(iterCPs.hasNext()){
                    ConnectionPath cp = (ConnectionPath)iterCPs.next();
                    sbOfflineConns.append(cp.getDisplayNameLong()).append(',');
                    tdUnit = cp.getTargetSideUnit();
                    if (tdUnit != null) {
                        unitName = tdUnit.getName();
                        sbTds.append(unitName).append(',');
                    }
                    
                    tdUnit = null;
                    unitName = null;
                }
            }
        }
        
        AuditLogService.log(com.valtarex.dsview.server.service.audit.
                AuditEvent.EVENT_RESYNC_REMOVE_OFFLINE_CONNECTION, unit, szUserName, 
                new String[] {sbOfflineConns.substring(0,sbOfflineConns.length() == 0 ? 0:sbOfflineConns.length() -1 ),
        sbTds.substring(0,sbTds.length() == 0 ? 0 : sbTds.length() - 1),szProcess} );
    }    
    
    /**
     * Logs a Unit Modified event to the AuditLog
     * 
     * Currently, this event only handles unit name changes.  Other modifications
     * will have to be added when they are needed.
     * 
     * @param unit
     * @param szOldName
     * 
     * @throws SQLException
     */
    public static void logUnitRenamedEvent(Unit unit, String szOldName) throws SQLException {    	
    	if ( unit == null ||
    	     szOldName == null ||
    	     szOldName.length() == 0) {
    		return;
    	}
    	
    	Map mapUnits = new HashMap();
    	mapUnits.put( unit, szOldName);
        logUnitRenamedEvent(mapUnits);
    }
    
    /**
     * Logs a Unit Modified event to the AuditLog
     * 
     * Currently, this event only handles unit names changes.  Therefore,
     * at this point, only the unit and the old name need to be passed in.  This
     * method has to be modified to support other unit modification events.
     * 
     * @param mapUnits map of units to their old names
     * 
     * @throws SQLException
     */
    public static void logUnitRenamedEvent(Map mapUnits) throws SQLException 
    {
 
        if((mapUnits==null)||(mapUnits.isEmpty()) )
        {
            return;
        }
        User user = User.getThreadUser();
        String szUserName = "";
        String szOldName = "";
        Unit unit = null;
        if (user != null)
        {
             szUserName = user.getName();
        }
        int nLogged = 0;
        Iterator iter = mapUnits.entrySet().iterator();
        while ( iter.hasNext() ) 
        {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            unit = (Unit) mapEntry.getKey();
            szOldName = (String) mapEntry.getValue();
            AuditLogService.log(com.valtarex.dsview.server.service.audit.
               AuditEvent.EVENT_UNIT_RENAMED, unit, szUserName,
               new String[] {szOldName, unit.getName()} );
            if(++nLogged >= MAX_EVENTS_BEFORE_SLEEP){
                nLogged = 0;
                try {
                    Thread.sleep(DELAY_BETWEEN_MAX_EVENTS);
                } catch (Exception ex){}
            }
        }
        
    }
    
    /**
     * Get the compatible types for a particular user-assignable cascade 
     * device.
     * 
     *@param unit the cascade device
     * 
     *@return List - list of compatible device ids.
     *               An empty List is returned if the device is not user-assignable. 
     * 
     *@throws SQLException
     */
    public static List getCompatibleTypes(Unit unit) 
        throws SQLException
    {
    	// The unit type must be numeric or this throws NumberFormatException.
    	CascadeDeviceInfo cdi = new CascadeDeviceInfo(Integer.parseInt(unit.getType()));
    	// Only retrieve compatible cascade device types if 
    	// the device is user assignable:
    	if ( !cdi.isUserAssignable() ) {
    		return Collections.EMPTY_LIST;
    	}
    	
    	// Additionally, the set of compatible types are further limited by
    	// the number of connected Target Devices or Switches to the
    	// user-assignable device, and the number of userside ports used.
    	
    	int nInputsUsed  = UnitConnection.countByTargetSideUnit(unit);
    	int nMinOutputRequired = 0;
    	
    	// The highest user port with a connected target sets the minimum number of target side
    	// ports, e.g. ports 1, 4 and 7 need at least 7.
    	Iterator iter = UnitConnection.findAllByUserSideUnit( unit ).iterator();
    	while ( iter.hasNext() ) {
          UnitConnection uc = (UnitConnection)iter.next();
          if ( uc.getTargetSideUnit() != null ) {
        	  int nPort = uc.getUserPort();
        	  if ( nPort > nMinOutputRequired ) {
        		  nMinOutputRequired = nPort;
        	  }
          }
    	}
    				
    	List listCompatibleTypes = new ArrayList();
    	
    	Iterator iter1 = CascadeDeviceInfo.getAllByType(cdi.getType()).iterator();
    	while ( iter1.hasNext() ){
    		CascadeDeviceInfo cdi2 = (CascadeDeviceInfo)iter1.next();
    		
    		// A compatible type must have at least as many user side ports as there are
    		// connections in use and at least as many target side ports as the highest used port.
    		if ( cdi2.getUserSidePortCount() >= nInputsUsed &&
    			 cdi2.getTargetSidePortCount() >= nMinOutputRequired &&
    			 cdi2.isUserAssignable() ) {
    			listCompatibleTypes.add(new Integer(cdi2.getDeviceId()));
    		}
    	}

    	return listCompatibleTypes;
    }
    
    /**
     * Check if target device has a power connection from one of the listed cascade device types.
     * 
     *@param unit target unit device  
     * 
     *@return boolean - power connection found.
     * 
     *@throws SQLException
     */
	public static boolean isCycladesPowerConnectionToTarget(Unit unit)
			throws SQLException {
		boolean bIsCycladesPowerConnection = false;

		List listConn = UnitConnection.findAll("m_lTargetSideUnitId = ?", unit);
		Iterator iter = listConn.iterator();
		while (iter.hasNext()) {
			UnitConnection uc = (UnitConnection) iter.next();
			// only take into account power connection
			int nConnType = uc.getType();
			// Only connections of type 3 are looked at.
			if (nConnType != 3) {
				continue;
			}
			Unit unitUserSide = uc.getUserSideUnit();
			if (unitUserSide == null || !unitUserSide.isCascadeDevice()) {
				continue;
			}
			String szUniType = unitUserSide.getType();
			if (szUniType.equals("87") ||
					szUniType.equals("88") ||
					szUniType.equals("89") ||
					szUniType.equals("90") ||
					szUniType.equals("121") ||
					szUniType.equals("122") ||
					szUniType.equals("123") ||
					szUniType.equals("124") ||
					szUniType.equals("125") ||
					szUniType.equals("126") ||
					szUniType.equals("127") ||
					szUniType.equals("129") ||
					szUniType.equals("130") ||
					szUniType.equals("131") ||
					szUniType.equals("132") ||
					szUniType.equals("133") ||
					szUniType.equals("134") ||
					szUniType.equals("128"))
			{

				bIsCycladesPowerConnection = true;
				break;
			}
		}

		return bIsCycladesPowerConnection;
	}
    
	/**
	 * @param List units- iterator of units and/or beans
	 * @return List of units that are in at least one of the controller categories
	 * @throws SQLException
	 */
	 public static List getListOfControllerCategoryUnits(List list) throws SQLException{
			List listUnits = null;
			List listCategory = new ArrayList();
		    listCategory.add( new Integer(1) );
		    listCategory.add( new Integer(101) );		    
		    listUnits = getListOfCategoryUnits(list, listCategory, true);
		    return listUnits;
	 }
    
	 /** 
	 * @param List units- iterator of units and/or beans
	 * @return List of units that are targets
	 * @throws SQLException
	 */
	public static List getListOfTargetCategoryUnits(List list)
			throws SQLException {
		List listUnits = new ArrayList();
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			UnitCategoryMappings uc = null;
			Object unit = iter.next();
			if (unit instanceof Unit) {
				uc = UnitCategoryMappings.findByUnit((Unit) unit);
			} else if (unit instanceof CachingBeanWrapper) {
				uc = UnitCategoryMappings.findByUnit((Unit) ((CachingBeanWrapper) unit).getBean());
			}
			// Only the single mapping from findByUnit is checked; an item that is neither a Unit
			// nor a wrapper leaves uc null and throws.
			if (uc.getCategoryId() == 2) {
				listUnits.add(unit);
			}
		}
		return listUnits;
	}

    /** 
     * Filter a list of given units by their categories
     * @param List units- iterator of units and/or beans
     * @param List categories- list of categories to be checked for each device
     * @throws SQLException
     */
   public static List getListOfCategoryUnits(List list, List listCategories) throws SQLException
    {
	   return getListOfCategoryUnits(list, listCategories, false);
    }

     /** 
     * Filter a list of given units by their categories
     * @param List list - iterator of units and/or beans
     * @param List categories- list of categories to be checked for each device
     * @param boolean atLeastOne -If True, return list of units that match at least one category
     * 							if False, return list of units that match all categories
     * @throws SQLException
     */
    public static List getListOfCategoryUnits(List list, List listCategories, boolean atLeastOne) throws SQLException {
    	List listUnits = new ArrayList();
    	UnitCategoryMappings uc = null;
    	
    	// In all mode a unit starts accepted and any missing category rejects it; in at-least-one
    	// mode it starts rejected and any match accepts it. The flag is reset for each unit.
    	boolean bAddUnit = !atLeastOne;
    	
    	Iterator iter = list.iterator();
    	while (iter.hasNext()) {    		
    		Object unit = iter.next();
    		Iterator iter1 = listCategories.iterator();    		    		
    		while(iter1.hasNext()){
    			Integer nCategory = (Integer)iter1.next();
    			if (unit instanceof Unit) {
    				
    				uc = UnitCategoryMappings.findByUnitAndCategory((Unit)unit, nCategory.intValue());					
    			} 
    			else if(unit instanceof CachingBeanWrapper){					
    				uc = UnitCategoryMappings.findByUnitAndCategory((Unit) ((CachingBeanWrapper)unit).getBean(), nCategory.intValue());
    			}
    			if (!atLeastOne && uc == null){
    				bAddUnit = false;
    			}
    			if(atLeastOne && uc != null){
    				bAddUnit = true;
    			}
    		}
    		
    		if(bAddUnit){
    			listUnits.add(unit);    			
    		}
    		bAddUnit = !atLeastOne;
    	}
    	return listUnits;
    }
    
    /**
     * Test for a specific right which the user is allowed on the target.
     * 
     * @param nRightId the ID of the right to test for.
     * @return true if user has the right (or there is no thread user)
     */
    public static boolean hasRight(Unit unit, int nRightId)
    {   
        if ( unit == null ) {
            return false;
        }
        
        User user = User.getThreadUser();
        try {
            // With no thread user every right is granted; a database error denies it.
            return ( user == null ) ||
                   ( user.getTargetRights( unit ).hasRight( nRightId ) );
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "Unable to check access right " + nRightId, sqle );
            return false;
        }
    }    
    
    /**
     * Returns the power connections to the unit. 
     */
    public static List getPowerConn(Unit unit)
    {
        List listPowerConn;
        try {
            listPowerConn =UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?",
        		new Object[] { unit, new Integer(3) } );
            return listPowerConn;
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "Unable to get power connections to unit", sqle );
            // A database error gives an empty list, so callers cannot tell it from a unit with no
            // power connections.
            return new ArrayList();
        }
    }    

    /**
     * Update the unit licenses to account for new units.
     * @param unit A unit that might need a licenses.
     * @param du The discovered unit
     */
    private static void updateUnitLicense(TransactionManager tzm, Unit unit, DiscoveredUnit du)
    {
        boolean bRemoveUnmanaged = false;
        try {
            // We only need to update the unit license if it is currently unmanaged
            if ( unit.isUnManaged( tzm ) ) {
                // Only consume a unit license when the unit type needs one
                if ( doesUnitRequireLicense( unit, du ) ) {
                    // After we go through the licensing code below we need to make
                    // sure that unit is not unmanaged.
                    unit.deleteCategory(tzm, 100 );
                    bRemoveUnmanaged = true;
                    addLicenseSlot( tzm, unit, du );
                }
            }
        } catch ( SQLException sqle ) {
            // If reserving fails, category 100 is added back so the unit stays unmanaged; the
            // error is not passed on.
            if ( bRemoveUnmanaged ) {
                try {
                    unit.addCategory(tzm, 100 );
                } catch ( SQLException sqlex ) {
                    Trace.logError(TRACE_CONTEXT, "Unable to add unmanaged category", sqlex);
                }
            }
        } catch ( LicenseException le ) {
            if ( bRemoveUnmanaged ) {
                try {
                    unit.addCategory(tzm, 100 );
                } catch ( SQLException sqlex ) {
                    Trace.logError(TRACE_CONTEXT, "Unable to add unmanaged category", sqlex);
                }
            }
        }
    }
    
    /**
     * Checks to see if a unit type is marked as global.
     * 
     * @param unit The unit to check.
     * 
     * @return true if the unit type is considered global.
     * 
     * @throws NmmOperationException
     */
    public static boolean isGlobalUnitType(Unit unit) throws NmmOperationException
    {
        Nmm nmm = unit.getNmm();
        if ( nmm == null ) {
            Trace.logError( TRACE_CONTEXT, "Unit does not have an Nmm" );
            throw new NmmOperationException();
        }
        
        String szInternalUnitType = "" + unit.getUnitType();
        
        return isGlobalUnitType( nmm, szInternalUnitType );
    }
    
    /**
     * Checks to see if a unit type is marked as global.
     * 
     * @param nmm Nmm that contains the unit type.
     * @param szInternalUnitType The Dsview internal unit type value.
     * 
     * @return true if the unit type is considered global.
     * 
     * @throws NmmOperationException
     */
    public static boolean isGlobalUnitType(Nmm nmm, String szInternalUnitType) throws NmmOperationException
    {
        try {
            boolean bIsGlobalUnitType = false;
            
            String szExternalUnitType = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, 
            		Integer.parseInt(szInternalUnitType));
            if ( ( szExternalUnitType == null ) ||
                 ( szExternalUnitType.length() == 0 ) ) {
                Trace.logError( TRACE_CONTEXT, "Could not find external unit type for unit" );
                throw new NmmOperationException();
            }
            
            NmmElementFeatureInterface nefi = (NmmElementFeatureInterface)nmm.getFeatureInterface("NmmElement");
            if ( nefi != null ) {
                ElementData unitElement = nefi.getElement("avctUnit", szExternalUnitType);
                if ( unitElement != null ) {
                    int nScope = unitElement.getScope();
                    // Only scope 2 makes a unit type global.
                    if ( nScope == 2 ) {
                        bIsGlobalUnitType = true;
                    }
                }
            }
        
            return bIsGlobalUnitType;
        } catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
            throw new NmmOperationException();
        } catch (NumberFormatException nfe) {
            Trace.logError(TRACE_CONTEXT, "Unable to convert internal type to int", nfe);
            throw new NmmOperationException();
        }
    }
    
    /**
     * Compares the unit's list of defined categories versus the categories
     * in the Nmm definition.  
     * 
     * This version of areCategoriesValid, uses tranz
     * 
     * @param unit
     * @return true if all unit categories are defined by the Nmm; false otherwise.
     * @throws SQLException
     */ 
    public static boolean areCategoriesValid(Unit unit) throws SQLException, NmmOperationException{
    	try
    	{
    		return areCategoriesValid(tranz, unit);
    	}
    	finally
    	{    		
    	}
    }
    
    /**
     * Compares the unit's list of defined categories versus the categories
     * in the Nmm definition.  
     * 
     * Every category of the unit must be defined by the Nmm, except the Unmanaged category.
     * If the number of unit categories equals the number of Nmm categories the categories are valid.
     * If the unit has an Unmanaged category, the number of its other categories must equal
     * the number of Nmm categories.
     * Otherwise the Nmm defines categories the unit does not have.  Return false.
     * 
     * This version of areCategoriesValid, uses the passed in tzm
     * 
     * @param tzm
     * @param unit
     * @return true if all unit categories are defined by the Nmm; false otherwise.
     * @throws SQLException
     */ 
    public static boolean areCategoriesValid(TransactionManager tzm, Unit unit) throws SQLException, NmmOperationException
    {
    	// units without an external type mapping are not checked
    	if (!TypeMapping.isExternalType(tzm, TypeMapping.UNIT_TYPE, unit.getUnitType(), -1L)) {
    		// Unit types without an external mapping always pass.
    		return true;
    	}
    	String szExternalUnitType = TypeMapping.getTypeExtValue(TypeMapping.UNIT_TYPE, unit.getUnitType());
    	if (szExternalUnitType == null || szExternalUnitType.length() == 0) {
    		throw new NmmOperationException( "Could not find external unit type for unit" );
    	} 
    	// get list of categories from Nmm
    	Nmm nmm = unit.getNmm();
    	if ( nmm == null ) {
    		throw new NmmOperationException( "Could not find Nmm for unit");
    	}    	
    	
        NmmElementFeatureInterface nefi = (NmmElementFeatureInterface)nmm.getFeatureInterface("NmmElement");
        if ( nefi == null ) {
            throw new NmmOperationException( "Unable to get NmmElementFeatureInterface", 110 );
        }
        
        ElementData unitElement = nefi.getElement("avctUnit", szExternalUnitType);
        if ( unitElement == null ) {
        	throw new NmmOperationException("Unable to get element data for unit", 111);
        }   
        List nmmDefinedCategoryList = unitElement.getCategoriesAsList();
        if( ( nmmDefinedCategoryList == null) ||
            ( nmmDefinedCategoryList.isEmpty() ) ) {
        	Trace.logInfo(TRACE_CONTEXT+".areCategoriesValid", "No categories defined for unit type="+szExternalUnitType+" for Nmm="+nmm);
        	// An Nmm that lists no categories accepts any set.
        	return true;
        }
        
        List unitDefinedCategoryList = unit.getCategoriesFromDB(tzm);
        boolean bUnitDefinesUnmanagedCategory = false;
        //Loop through unit categories to see if the category is defined by the Nmm.
        Iterator iter = unitDefinedCategoryList.iterator();
        while ( iter.hasNext() ) {
        	UnitCategoryMappings ucm = (UnitCategoryMappings)iter.next();
        	int nUnitCategory = ucm.getCategoryId();
        	
        	// Converts the internal dsview category enum value into a string value.
        	String szExternalCategory = Unit.catMap.get(nUnitCategory);
        	
        	Trace.logInfo(TRACE_CONTEXT+".areCategoriesValid", "Validating category="+szExternalCategory+" for unit type="+szExternalUnitType+" for Nmm="+nmm);        	
        	
        	// If the category is not defined by the Nmm, then category is invalid.  Return false.
        	if( !nmmDefinedCategoryList.contains(szExternalCategory) ) {
        		// unmanaged is a valid category.
        		if ( nUnitCategory == 100 ) {
        			bUnitDefinesUnmanagedCategory = true;
        		} else {
        			Trace.logError(TRACE_CONTEXT+".areCategoriesValid", "Invalid category assigned for unit type="+szExternalUnitType+" for Nmm="+nmm);
        			return false;
        		}
        	}
        }      
        // When all listed categories are known, equal counts mean the sets match, e.g. Nmm {a,b},
        // unit {a,b,100} gives 3-1 = 2 and is valid.
        if(unitDefinedCategoryList.size() == nmmDefinedCategoryList.size()){
        	Trace.logInfo(TRACE_CONTEXT+".areCategoriesValid", "The categories are valid for unit type="+szExternalUnitType+" for Nmm="+nmm);
        	return true;
        }
        // the unmanaged category is not counted
        if (bUnitDefinesUnmanagedCategory) {
        	int nAdjustedUnitDefinedCategoryListSize = unitDefinedCategoryList.size() - 1;
        	if (nAdjustedUnitDefinedCategoryListSize == nmmDefinedCategoryList.size()) {
        		Trace.logInfo(TRACE_CONTEXT+".areCategoriesValid", "The categories are valid for unit type="+szExternalUnitType+" for Nmm="+nmm);
        		return true;
        	}
        }
        
        Trace.logError(TRACE_CONTEXT+".areCategoriesValid", "The Nmm defines more categories than are assigned for unit type="+szExternalUnitType+" for Nmm="+nmm);
        return false;
    }
    public static List getDefaultKVMSwitchSequenceList() {
        List listDefaultKeystrokes = new ArrayList();
        // These are default keystroke entries with the "SwitchTarget" marker; listToItem joins
        // them as "71,229,71,SwitchTarget,40".
        listDefaultKeystrokes.add( "71" );
        listDefaultKeystrokes.add( "229" );
        listDefaultKeystrokes.add( "71" );
        listDefaultKeystrokes.add( "SwitchTarget" );
        listDefaultKeystrokes.add( "40" );
        
        return listDefaultKeystrokes;
    }

    public static String listToItem(List listDefault)
    {
        StringBuffer buf = new StringBuffer();
        for (int nIdx = 0; nIdx < listDefault.size(); nIdx++) {
            if ( nIdx > 0 ) {
                buf.append(",");
            }
            buf.append((String)listDefault.get( nIdx ) );
        }
        
        return buf.toString();
    }
    
      /**
       * Saves the default KVM switch target sequence for the unit.
       * 
       * @param unit
       * @param tzm
       * @throws SQLException
       */
      public static void addDefaultKvmSequence(Unit unit, TransactionManager tzm) throws SQLException
      {
          Settings set = GlobalInjectService.getService(Settings.class) ;
          set.setOwnerId( unit.getOid() );
          set.setTargetId( unit.getOid() );
          set.setName("addOnNmm");
          set.setProperty("SwitchTargetSequence", listToItem( getDefaultKVMSwitchSequenceList() ) );
        
          try {
              set.save(tzm);
          } catch (SQLException sql) {
              // The original SQL error is replaced by one with only the method name.
              throw new SQLException("UnitHelper:addDefaultKvmSequence");
          }
      }    
   
     /**
      * KVM Switch Profile
      * 
      *@param unit  
      * 
      *@return boolean
      */
    public static boolean isKvmProfileSupported(Unit unit) {
        boolean bIsSupported = false;

        // generic device target is always supported
        if (unit.isGenericTargetDevice()) {
            return true;
        }

        if (TypeMapping.isExternalType(TypeMapping.UNIT_TYPE,
                unit.getUnitType(), -1L)) {
            try {
                String szProperty = TypeUtil.getPropertyValue(unit,
                        "avctKvmProfile");
                if (szProperty == null) {
                    return false;
                }
                return szProperty.equalsIgnoreCase("enabled");
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT,
                                                "Error occurred while attempting to get a property value",
                                                ex);
            }
        }
        return bIsSupported;
    }

    /**
     * Lets a newly added target device inherit groups and attributes from the
     * appliance when target device inheritance is enabled.
     */
    private static void inheritFromAppliance(Unit target, Unit appliance, UnitConnection uc, TransactionManager tzm)
    {
        boolean isInheritanceEnabled = false;
        try {
            Domain activeDomain = Domain.getThreadActiveDomain();
            if (activeDomain == null) {
                activeDomain = appliance.getDomain();
            }
            // move the target device into the active domain
            if (target.getDomainId() != activeDomain.getOid()) {
                target.setDomain(activeDomain);
                target.save(tzm);
            }
            Settings set = Settings.findByOwnerAndTargetAndName(tzm, activeDomain, activeDomain, "SystemServer");
            if (set != null) {
                // Inheritance is off unless the domain's SystemServer settings enable it.
                isInheritanceEnabled = Boolean.parseBoolean(set.getProperty("enableTdInheritance", "false"));
            }
            if (isInheritanceEnabled) {
                Trace.logInfo(TRACE_CONTEXT, "Inherit values from " + appliance.getName() + " to " + target.getName());
                doGroupsInheritance(target, appliance, uc, tzm);
                doAttributesInheritance(target, appliance, uc, tzm);
            }
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "Error occurred while attempting to inherit from the appliance", ex);
        }
    }

    private static boolean doGroupsInheritance(Unit target, Unit appliance, UnitConnection uc, TransactionManager tzm)
    {
        boolean result = true;
        try {
            List unitGroupMapping = getApplianceGroupMapping(target, appliance, uc, tzm);
            if (unitGroupMapping != null && unitGroupMapping.size() > 0) {
                writeLogGroupMapping(tzm, unitGroupMapping);
                target.setUnitGroupMappings(tzm, unitGroupMapping);
            }
        } catch (Exception e) {
            Trace.logError("UnitHelper:doGroupsInheritance",
                    "Exception Inheriting groups from " + appliance.getName() + " to " + target.getName(), e);
            result = false;
        }
        return result;
    }

    private static boolean doAttributesInheritance(Unit target, Unit appliance, UnitConnection uc,
            TransactionManager tzm)
    {
        boolean result = true;
        try {
            // only inherit across a direct connection from the appliance to the target
            if (uc.getUserSideUnitId() == appliance.getOid() && uc.getTargetSideUnitId() == target.getOid()) {
                target.setLoc(appliance.getLoc(tzm));
                target.setDept(appliance.getDept(tzm));
                target.setSite(appliance.getSite(tzm));
                target.setFirstContactName(appliance.getFirstContactName());
                target.setFirstContactPhone(appliance.getFirstContactPhone());
                target.setSecondContactName(appliance.getSecondContactName());
                target.setSecondContactPhone(appliance.getSecondContactPhone());
                target.setCustom0(appliance.getCustom0());
                target.setCustom1(appliance.getCustom1());
                target.setCustom2(appliance.getCustom2());
                target.setCustom3(appliance.getCustom3());
                target.setCustom4(appliance.getCustom4());
                target.setCustom5(appliance.getCustom5());
                target.setCustom6(appliance.getCustom6());
                target.setCustom7(appliance.getCustom7());
                target.setCustom8(appliance.getCustom8());
                target.setCustom9(appliance.getCustom9());
                target.setNotes(appliance.getNotes());
                target.setDescription(appliance.getDescription());
                target.setAcctInfo(appliance.getAcctInfo());
                target.save(tzm);
            }
        } catch (Exception e) {
            Trace.logError("UnitHelper:doAttributesInheritance",
                    "Exception Inheriting attributes from " + appliance.getName() + " to " + target.getName(), e);
            result = false;
        }
        return result;
    }

    private static void writeLogGroupMapping(TransactionManager tzm, List unitGroupMapping)
    {
        Iterator ite = unitGroupMapping.iterator();
        UnitGroup ug = null;
        while (ite.hasNext()) {
            try {
                ug = UnitGroup.find(tzm, ((UnitGroupMapping) ite.next()).getUnitGroupId());
                if (ug != null) {
                    Trace.logInfo(TRACE_CONTEXT, "writeLogGroupMapping: UnitGroup=" + ug.getName());
                }
            } catch (SQLException e) {
                Trace.logInfo(TRACE_CONTEXT, "writeLogGroupMapping: Error retrieving the Unit Groups");
            }
        }
    }

    private static List getApplianceGroupMapping(Unit target, Unit appliance, UnitConnection uc, TransactionManager tzm)
    {
        List mappingList = Collections.EMPTY_LIST;
        try {
            if (uc.getUserSideUnitId() == appliance.getOid() && uc.getTargetSideUnitId() == target.getOid()) {
                mappingList = appliance.getUnitGroupMappings(tzm);
            }
        } catch (SQLException sqle) {
            Trace.logError("Unit:getApplianceUnitGroup()", "SQL exception", sqle);
        }
        return mappingList;
    }
    
	/**
	 * Adds a mapping of the unit to the unit group with the given id,
	 * unless the mapping already exists.
	 * 
	 * @param element
	 * @param newunit
	 */
	private static void setUnitGroupOID(Long element, Unit newunit, TransactionManager tzm)
	{
		try
		{
			// A mapping is added only if the unit is not already in that group, so calling this
			// twice is harmless.
			if (element != null && newunit != null)
			{
				UnitGroupMapping ugm = UnitGroupMapping.find(tzm, 
						"m_lUnitId = ? AND m_lUnitGroupId = ?", 
						new Object[] { Long.valueOf(newunit.getOid()), Long.valueOf(element.longValue())});
				
				if(ugm == null)
				{			
					UnitGroupMapping m = GlobalInjectService.getService(UnitGroupMapping.class);
					m.setUnitGroupId(element);
					m.setUnitId(newunit.getOid());
					m.save(tzm);
				}
			}
		}
		catch(Exception ex)
		{
			Trace.logError("Unit:setUnitGroupOID()",
									         "Exception saving UnitGroupMappings",
									         ex);
		}
	}
    

    /**
     * The method will inherit the appliance groups for a given target device.                   
     * 
     * @param units Target list of devices to be processed.
     * @param connList List of connections among devices.
     * @param szUnitGroupsOids String object containing the groups ids to be inherit by a target device.
     * @param tzm TransactionManager.
     */
    public static void applyGroupInheritance( List<Unit> units,List<UnitConnection> connList,String   szUnitGroupsOids,TransactionManager tzm) throws SQLException
    {
                
    	if (units != null && szUnitGroupsOids != null)
    	{
    		// The given units and every target side unit of connList are processed, each once.
    		ArrayList<Unit> unitsToProcess = new ArrayList<Unit>(units);
    		if (connList != null)
    		{
    			Iterator<UnitConnection> connIt = connList.iterator();
				while (connIt.hasNext())
				{
					UnitConnection unitConn = connIt.next();
					if (unitConn != null)
					{
						// add the target side unit of the connection to the list
						Unit targetSide = unitConn.getTargetSideUnit(tzm);
						if (targetSide != null)
						{
							if (!unitsToProcess.contains(targetSide))
							{
								unitsToProcess.add( targetSide );
							}
						}
					}
				}
    		}
    		ArrayList<Long> groupsOids = new ArrayList<Long>();            
	        if( szUnitGroupsOids != null && szUnitGroupsOids.length() > 0)
	        {
	        	String patternStr = ",";	        	     	       
	        	// Entries that are not numbers, including empty ones from ",,", are skipped; every
	        	// unit is put into every parsed group.
	        	String[] fields = szUnitGroupsOids.split(patternStr,-1);    	    
	        	for (int i=0; i<fields.length; i++)
	        	{	  
	        		try
	        		{	  
	        			groupsOids.add(  Long.valueOf(  Long.parseLong(fields[i]) )  );        		
	        		}
	        		catch(NumberFormatException nbfe){/*ignore*/}
	        	}
	        	
	        }
	        
	        if(unitsToProcess != null && groupsOids != null){
	        	
	    		Iterator<Long> it = groupsOids.iterator(); 
	    		while(it.hasNext())
	    		{
	    			long groupId = it.next().longValue();
	    			Iterator<Unit> unitIt = unitsToProcess.iterator();
	    			while(unitIt.hasNext())
	    			{
	    				Unit u = unitIt.next();
	    				setUnitGroupOID(groupId,u,tzm);
	    			}
	    		}
	    		
	        }
    	}

    }
    
    /**
     * Get the Nmms of this unit.
     * 
     * @param unit
     * @return  Nmm[]
     */
    public static Nmm[] getNmmsForUnit(Unit unit) { 
    	return unit.getNmms();
    }
    
    /**
     * Get all the Nmms that can be associated with this unit.
     * The Nmms is a combination of both Nmms on the unit itself
     * and any Nmms that are associated with the connections
     * to the unit. In one map.
     * 
     * @param unit
     * @return Map<uniqueId, Nmm>
     */
    public static Map<String, Nmm> getNmmsByNmmId(Unit unit) {
    	Map<String, Nmm> nmms = new HashMap();    	
    	Nmm[] nmmsByUnit = unit.getNmms();
    	
    	if(nmmsByUnit != null)
    	{
    		for(int nIndex = 0; nIndex < nmmsByUnit.length; nIndex++)
            {
    			// Unit Nmms come first; Nmms from connection types are added only for ids not yet
    			// present.
    			nmms.put(nmmsByUnit[nIndex].getId("uniqueId"), nmmsByUnit[nIndex]);
            }
    	}
  
	    try 
	    {
		    // get all the connections that the unit has
			List connsToTarget = UnitConnection.findAllByTargetSideUnit(unit);
	 	
		    Iterator iterConns = connsToTarget.iterator();
		    while (iterConns.hasNext()) 
		    {
		    	UnitConnection uc = (UnitConnection) iterConns.next();			
		    	// get the nmms that own this connection type
		    	List nmmList = TypeUtil.getOwnerNmms(1, uc.getType());
			    Iterator iter = nmmList.iterator ();
			    while (iter.hasNext ()) 
			    {				    				    	
			    	Nmm nmm = (Nmm) iter.next ();
			    	String uniqueId = nmm.getId("uniqueId");
			    	// only add nmm if it has not been added yet
		    		if(!nmms.containsKey(uniqueId))
				    {
		    			nmms.put(uniqueId, nmm);
				    }
			    }
		    }
	    } 
	    catch (SQLException sqle) 
	    {
	    	// A database error keeps the Nmms found so far.
	    	Trace.logError(TRACE_CONTEXT, "A database occurred while getting connections to unit device: OID="+unit.getOid());
	    }

    	return nmms;
    }

    public static boolean powerCycle(Unit unit)
    {
    	Trace.logInfo(TRACE_CONTEXT, "UnitHelper::powerCycle Enter DELAY_BETWEEN_POWER_OPERATION = " + DELAY_BETWEEN_POWER_OPERATION);
        // Right 6 is needed; power on runs only after every power off succeeded.
        if ( !hasRight( unit, 6 ) ) {
            return false;
        }
        
        List listPowerConn = getPowerConn(unit);
        if (powerOff(listPowerConn))
        	return powerOn(listPowerConn);
        
        return false;
    }

    public static boolean powerOff(List listPowerConn)
    {
    	Trace.logInfo(TRACE_CONTEXT, "UnitHelper::powerOff Enter DELAY_BETWEEN_POWER_OPERATION = " + DELAY_BETWEEN_POWER_OPERATION);
        try {
            Iterator iterPowerConn = listPowerConn.iterator();
            while ( iterPowerConn.hasNext() ) {
                UnitConnection uc = (UnitConnection)iterPowerConn.next();
                
                List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                Iterator iterConnPaths = listConnPaths.iterator();
                while(iterConnPaths.hasNext()){
                	ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                    Unit unitUserSide = cp.getUserSideUnit();
                    // A path with no user side unit stops the whole operation at once, possibly
                    // after some outlets were already switched.
                    if ( unitUserSide == null ) {
                        return false;
                    }
                    
                    PowerFeatureInterface pfi =  (PowerFeatureInterface)ConnectionPathHelper.getFeatureInterface(cp,"Power");
                    if ( pfi != null ) 
                    {
    					pfi.powerOff(cp);
  						try {
  							// The pause (DELAY_BETWEEN_POWER_OPERATION, 15000 ms by default)
  							// follows each switched path, so n paths take at least n times that
  							// long.
  							Thread.sleep(DELAY_BETWEEN_POWER_OPERATION);
  						} catch (Exception ex){}
                    }
                }
            }
            
            return true;
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "Unable to power off all connections to unit", sqle );
            return false;
        } catch (NmmOperationException noe) {
            Trace.logError( TRACE_CONTEXT, "Unable to power off all connections to unit", noe );
            return false;
        }
    }
    
    public static boolean powerOn(List listPowerConn)
    {
    	Trace.logInfo(TRACE_CONTEXT, "UnitHelper::powerOn Enter DELAY_BETWEEN_POWER_OPERATION = " + DELAY_BETWEEN_POWER_OPERATION);
        try {
            Iterator iterPowerConn = listPowerConn.iterator();
            while ( iterPowerConn.hasNext() ) {
                UnitConnection uc = (UnitConnection)iterPowerConn.next();
                
                List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                Iterator iterConnPaths = listConnPaths.iterator();
                while(iterConnPaths.hasNext()){
                	ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                    Unit unitUserSide = cp.getUserSideUnit();
                    if ( unitUserSide == null ) {
                        return false;
                    }
                    
                    PowerFeatureInterface pfi =  (PowerFeatureInterface)ConnectionPathHelper.getFeatureInterface(cp,"Power");
                    if ( pfi != null ) {
    					pfi.powerOn(cp);
  						try {
  							Thread.sleep(DELAY_BETWEEN_POWER_OPERATION);
  						} catch (Exception ex){}
                    }
                }
            }
            
            return true;
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "Unable to power on all connections to unit", sqle );
            return false;
        } catch (NmmOperationException noe) {
            Trace.logError( TRACE_CONTEXT, "Unable to power on all connections to unit", noe );
            return false;
        }
    }
    
    public static PowerResult powerCycle(Unit unit, List listPowerConn)
    {
        if ( !hasRight( unit, 6 ) ) {
            return null;
        }
        
        PowerResult powerResult = null;
        try {
        	PowerService powerService = PowerService.getInstance();
        	Nmm nmm = unit.getNmm();
        	List<Map> lPowerCycle = new ArrayList<Map>();
        	Map controllerMap = null;
        	Map targetMap = null;
        	Map mPowerCycle = null;
            Iterator iterPowerConn = listPowerConn.iterator();
            while ( iterPowerConn.hasNext() ) {
                UnitConnection uc = (UnitConnection)iterPowerConn.next();
                
                List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                Iterator iterConnPaths = listConnPaths.iterator();
                while(iterConnPaths.hasNext()){
                	ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                    
                	// All paths are collected first and cycled in one call to the power service.
                	controllerMap = NmmConnectionPathHelper.getControllerMap(nmm, cp);
                    targetMap = NmmConnectionPathHelper.getTargetMap(nmm, cp);                    
                    mPowerCycle = new HashMap();
                    mPowerCycle.put( "MAP_CONTROLLER", controllerMap );
                    mPowerCycle.put( "TARGET_MAP", targetMap );
                    lPowerCycle.add(mPowerCycle);
                    
                }
            }
            powerResult = powerService.performPowerCycle( lPowerCycle);
            return powerResult;
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "powerCycle(). Unable to access the database to perform power cycle", sqle );
            return null;
        } catch (Exception e) {
            Trace.logError( TRACE_CONTEXT, "powerCycle(). Unable to access the database to perform power cycle", e );
            return null;
        } finally {
        }
        
    }

    
    public static PowerResult powerOff(Unit unit, List listPowerConn)
    {
        PowerResult powerRes = null;
        List<PowerResult> listPowerRes = new ArrayList<PowerResult>();
        try {
            Iterator iterPowerConn = listPowerConn.iterator();
            while ( iterPowerConn.hasNext() ) {
                UnitConnection uc = (UnitConnection)iterPowerConn.next();
                
                List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                Iterator iterConnPaths = listConnPaths.iterator();
                while(iterConnPaths.hasNext()){
                	ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                    Unit unitUserSide = cp.getUserSideUnit();
                    if ( unitUserSide == null ) {
                        return null;
                    }
                    
                    PowerFeatureInterface pfi =  (PowerFeatureInterface)ConnectionPathHelper.getFeatureInterface(cp,"Power");
                    if ( pfi != null ) {
                    	try {	
                    		powerRes = pfi.powerOff(unit, cp);
                    		listPowerRes.add(powerRes);
                    	} catch (Exception ex){
                            Trace.logError( TRACE_CONTEXT, "Unable to power on all connections to unit", ex );
                            return null;
                    	}
                    }
                }
            }            
            
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "Unable to power off all connections to unit", sqle );
            return null;
        }
        
        if (listPowerRes.isEmpty()) {
            return null;
        }
        // Only the first result is returned; any error returns null, even after some outlets were
        // switched.
        return listPowerRes.get(0);
    }
    
    public static PowerResult powerOn(Unit unit, List listPowerConn)
    {
        PowerResult powerRes = null;
        List<PowerResult> listPowerRes = new ArrayList<PowerResult>();
        try {
            Iterator iterPowerConn = listPowerConn.iterator();
            while ( iterPowerConn.hasNext() ) {
                UnitConnection uc = (UnitConnection)iterPowerConn.next();
                
                List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                Iterator iterConnPaths = listConnPaths.iterator();
                while(iterConnPaths.hasNext()){
                	ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                    Unit unitUserSide = cp.getUserSideUnit();
                    if ( unitUserSide == null ) {
                        return null;
                    }
                    
                    PowerFeatureInterface pfi =  (PowerFeatureInterface)ConnectionPathHelper.getFeatureInterface(cp,"Power");
                    if ( pfi != null ) {
                    	try {	
                    		powerRes = pfi.powerOn(unit, cp);
                    		listPowerRes.add(powerRes);
                    	} catch (Exception ex){
                            Trace.logError( TRACE_CONTEXT, "Unable to power on all connections to unit", ex );
                            return null;
                    	}
                    }
                }
            }            
            
        } catch (SQLException sqle) {
            Trace.logError( TRACE_CONTEXT, "Unable to power on all connections to unit", sqle );
            return null;
        }
        
        if (listPowerRes.isEmpty()) {
            return null;
        }
        return listPowerRes.get(0);
    }
    
    /**
     * Determine if the system provides power controls.
     * 
     * This method will determine based on the NMMs installed on the unit.
     * If one of the NMMs supports one of the different power operations
     * then true is returned.
     * 
     * @param unit
     * @return true if power actions are available to the unit.  false if not.
     */
    public static boolean isPowerSupportedByPlugin(Unit unit) {
    	//Check if one card has Power
    	Nmm[] nmms = UnitHelper.getNmmsForUnit(unit);
         
        for(int nIndex = 0; nIndex < nmms.length; nIndex++)
        {
        	Nmm nmm = nmms[nIndex];
            if ( nmm.isFeatureSupported("Control") ) {
            	try {         		
            		ControlFeatureInterface bci =  (ControlFeatureInterface)nmm.getFeatureInterface("Control");
            		
                	if ( bci != null &&
                			(	bci.isOperationSupported("avctPowerOn", unit) ||
                				bci.isOperationSupported("avctPowerOff", unit) || 
                				bci.isOperationSupported("avctPowerCycle", unit))) {
                		return true;
                	}
            	} catch(NmmOperationException noe) {
            		// An error from any Nmm returns false without checking the others.
            		return false;
            	}
            }
        }
        
    	return false;
    }

    
    public static boolean isPowerSupportedByUnit(Unit unit) throws SQLException {
    	
    	if (!unit.isCascadeDevice() && !unit.isPdu() && !unit.isTargetDevice()){
    		return false;
    	}
    	List controllerConnectionList = new ArrayList();
    	
    	// Cascade devices look at all incoming connections, target devices only at type 3
    	// connections; a PDU with neither controls itself.
    	if (unit.isCascadeDevice())
    		controllerConnectionList = UnitConnection.findAllByTargetSideUnit(unit);
    	else if (unit.isTargetDevice())
    		controllerConnectionList = UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?",
     				new Object[] {Long.valueOf(unit.getOid()), new Integer(3)});
    	
    	List controllerList = new ArrayList();
    	// Obtain list of all possible controllers
    	for (Iterator it = controllerConnectionList.iterator(); it.hasNext();) {
    		UnitConnection ucon = (UnitConnection)it.next();
    			Unit controller = Unit.find(ucon.getUserSideUnitId());
    			// add appliance to list of controllable units
    			if ( (controller != null) && (controller.isAppliance())){
    				controllerList.add(controller);
    			} else if ((controller != null) && (controller.isCascadeDevice())){
    					   // check if controller is slave/upper switch
    					   List upperControllerConnectionList = UnitConnection.findAllByTargetSideUnit(controller);
    					   // A cascade controller adds the appliances one level above it.
    					   for (Iterator itUpper = upperControllerConnectionList.iterator(); itUpper.hasNext();) {
    						   UnitConnection ccon = (UnitConnection)itUpper.next();
    						   Unit upperController = Unit.find(ccon.getUserSideUnitId());
    						   // add upper controller to list of controllable units
    						   if ((upperController != null) && (upperController.isAppliance())){
    							   controllerList.add(upperController);
    						   }
    					   }
    			} 
    	}
    	// If the device is itself a controller, add it to the list
    	if (controllerList.isEmpty() && unit.isPdu()){
    			   controllerList.add(unit);
    	}
    	// Check if controller has power on feature
    	for (Iterator it = controllerList.iterator(); it.hasNext();) {
    			      Unit controller = (Unit) it.next();
    			      Nmm[] unitNmms = controller.getNmms();
    			      for (int i = 0; i < unitNmms.length; i++){
    			    	   Nmm nmm = unitNmms[i];
    					   if(nmm != null && nmm.isFeatureSupported("Control")){
    						 ControlFeatureInterface bci =  (ControlFeatureInterface)nmm.getFeatureInterface("Control");
    						  try{
    							  if (bci.isOperationSupported("avctPowerOn", unit) || bci.isOperationSupported("genericPduPowerOn", unit)){
    								  return true;
    							  }
    						  }
    						  catch(NmmOperationException noe){}
    			      		}
    			      }
    	}
		return false;
    }
}
