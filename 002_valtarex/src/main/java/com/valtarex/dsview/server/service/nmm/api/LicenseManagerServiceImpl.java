/*
 * Answers license questions for one NMM by reading and writing UnitLicense rows and the license
 * counts of the user's active domain. Every public method first checks the NMM state, then checks
 * the classification of the maps passed in, then validates the license type name from the license
 * map. licenseInfo reports total, reserved and available counts. isLicensed looks for a row keyed
 * by a numeric license code and an entity oid. query lists the licensed targets of one unit, and
 * reserve and release use isLicensed and licenseInfo before saving or deleting a row.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.LicenseManagerService;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance is bound to one NmmApi, whose getNmm() value prefixes every log line and is passed
 * to the disabled check and to the unit-info helpers.
 */
public class LicenseManagerServiceImpl implements LicenseManagerService
{
    /**
     * Set once in the constructor and only read after that; every method reaches the NMM through
     * it.
     */
    private NmmApi m_nmmApi;

    /**
     * Used only inside log message prefixes; the exception texts spell the class name out on their
     * own.
     */
    private static final String CNAME = "LicenseManagerServiceImpl";

    /**
     * One logger shared by all instances, and every message goes out at INFO, failures included.
     */
    private final static Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");   
    
    
    public LicenseManagerServiceImpl(NmmApi nmmApi)
    {
        // The log call reads the parameter before the field is assigned, so a null argument fails
        // here with a NullPointerException and no instance is built.
        M_LOGGER.log(Level.INFO, nmmApi.getNmm() + " (" + CNAME + ".licenseInfo): In Constructor");
        m_nmmApi = nmmApi;
    }
    
    //returns map containing information pertaining to the transaction
    @Override
    public Map licenseInfo(Map licenseMap) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".licenseInfo): Start");
        
        // The NMM check and the classification and type checks run before the try block, so their
        // DSViewExceptions reach the caller as they are and are not rewrapped by the SQLException
        // handler.
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        checkMapClassification(licenseMap, "avctLicense");
        String szLicenseType = getLicenseType(licenseMap);  
        // The capacity of 5 matches the five entries put into the map below.
        Map returnMap = new HashMap(5);                        
        
        try
        {
            int nTotal = 0;  // 0 value means not licensed
            int nReserved = 0;
            int nAvailable = 0;
            
            // Counts come from the active domain of the user bound to the current thread, so two
            // callers in different domains can see different numbers for the same type; the
            // auditor branch does not use the domain.
            Domain domain = User.getThreadUser().getActiveDomain();
           
            if(szLicenseType.equals("avctLicenseTypePower"))
            {
                nTotal = domain.getThirdPartyPowerLicense();
                nReserved = domain.getThirdPartyPowerLicenseUsed();
            }
            else if(szLicenseType.equals("avctLicenseTypeDataLogging"))
            {
                nTotal = domain.getDatalogLicense();
                nReserved = domain.getDatalogLicenseUsed();
            }
            else if(szLicenseType.equals("avctLicenseTypeAddonVirtual"))
            {
                nTotal = domain.getVirtualLicense();
                /*
                 * Site Licensing will not have a limit
                 */
                if (domain.isVirtualSiteLicense())
                {
                    // With the site flag set the total is replaced whatever the domain stored, so
                    // available becomes 100000 minus the used count, for example 100000 - 3 =
                    // 99997.
                    nTotal = 100000;
                }
                
                nReserved = domain.getVirtualLicenseUsed();
            }
            else if(szLicenseType.equals("avctLicenseTypeAuditor"))
            {
                // Auditor totals come from LicenseManager, and the reserved figure counts
                // UnitLicense rows with code 6, the same code getDSViewLicenseType gives the
                // auditor name.
                nTotal = LicenseManager.getAuditorsAllowed();
                nReserved = UnitLicense.countByLicenseType(6);
            }
            else if(szLicenseType.equals("avctLicenseTypeAddonAvr4Port"))
            {
                nTotal = domain.getAvr4portLicense();
                nReserved = domain.getAvr4portLicenseUsed();
            }
            else if(szLicenseType.equals("avctLicenseTypeAddonAvr8Port"))
            {
                nTotal = domain.getAvr8portLicense();
                nReserved = domain.getAvr8portLicenseUsed();
            }
            else if(szLicenseType.equals("avctLicenseTypeAddonAvr16Port"))
            {
                nTotal = domain.getAvr16portLicense();
                nReserved = domain.getAvr16portLicenseUsed();
            }
            else if(szLicenseType.equals("avctLicenseTypeAddonAvr32Port"))
            {
                nTotal = domain.getAvr32portLicense();
                nReserved = domain.getAvr32portLicenseUsed();
            }
            else if(szLicenseType.equals("avctLicenseTypeAddonCiscoMergepoint"))
            {
                nTotal = domain.getCiscoMergepointLicense();
                nReserved = domain.getCiscoMergepointLicenseUsed();
            }
      
            else //got an unsupported license type, report an error
            {
                // getLicenseType has already let through only the nine names handled above, so
                // this branch is reached only if the two lists fall out of step.
                M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".licenseInfo): Got unknown license type");
                throw new DSViewException("LicenseManagerServiceImpl:licenseInfo()invalid license type requested");
            }

            // Example: total 10 with 12 reserved gives -2, which is clamped to 0, while the
            // reserved count is still reported as 12.
            nAvailable = nTotal - nReserved;
            if (nAvailable < 0) //if available is less than zero then we set it to zero
                    nAvailable = 0;

            // reserve reads AvctLicenseAvailableCount back from this map and casts it to Integer,
            // so the key and the boxed type must stay as they are.
            returnMap.put("AvctClassification",  "avctLicense");
            returnMap.put("AvctLicenseType",  szLicenseType);
            returnMap.put("AvctLicenseCount",  new Integer(nTotal));
            returnMap.put("AvctLicenseAvailableCount",  new Integer(nAvailable));
            returnMap.put("AvctLicenseReservedCount",  new Integer(nReserved));

        }
        
        catch (SQLException sqle)
        {
            // Only the text of the SQLException is carried into the DSViewException; the original
            // exception is not attached as a cause.
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".licenseInfo): Got SQLException: " + sqle);
            throw new DSViewException("Got SQLException in licenseInfo : " + sqle);
        }
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".licenseInfo): Complete");
        return returnMap;
    }
    
    /**
     * @return true if the entity holds a license of the requested type
     */ 
    @Override
    public boolean isLicensed(Map licenseMap, Map entityMap) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".isLicensed): Start");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        // The license map must be classified avctLicense, while the entity map may be a unit or a
        // connection, and the matching name is kept to choose the oid rule.
        checkMapClassification(licenseMap, "avctLicense");
        // The entity may be either a unit or a connection.
        String szClassification = checkMapClassification(entityMap, "avctUnit,avctConnection");
        String szLicenseType = getLicenseType(licenseMap);  
        // Besides fetching the oid, this rejects a license type that does not fit the entity, for
        // example a connection with the power type.
        Long lOid = getEntityOid(szClassification, szLicenseType, entityMap);

        // The two placeholders are bound in order from oVars: first the numeric license code, then
        // the entity oid.
        String szWhere = "m_nLicenseType = ? AND m_lUnitId = ?";
        Object[] oVars = {new Integer(getDSViewLicenseType(szLicenseType)), lOid};    
        
        try
        {
            // Any row with that code and that oid counts as a license; the row's other fields are
            // not looked at.
            UnitLicense unitLicense = UnitLicense.find(szWhere, oVars);
            if (unitLicense != null)
            {
                return true;
            }            
        }
        catch (SQLException sqle)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".isLicensed()): Got SQLException: " + sqle);
            throw new DSViewException("Got SQLException in isLicensed : " + sqle);
        }            
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".isLicensed): not licensed");
        // Reached only when no row matched; a database error throws instead of returning false.
        return false;
    }
    
    /*
     * Used to determine which entities connected to the unit are licensed for the requested license type
     */
    @Override
    public List query(Map licenseMap, Map entityMap) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".query): Start");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        checkMapClassification(licenseMap,  "avctLicense");
        // Unlike isLicensed, only a unit map is accepted here, because the search starts from that
        // unit's connections.
        checkMapClassification(entityMap, "avctUnit");  
        String szLicenseType = getLicenseType(licenseMap);  
        // Stays null only when an exception is thrown; a normal return always hands back a list,
        // which may be empty.
        List unitsLicensedList = null;
    
        try
        {          
            NmmUnitInfo nui = new NmmUnitInfo(m_nmmApi.getNmm(), entityMap);
            // The unit is resolved from the entity map through NmmUnitInfo; a map that matches no
            // stored unit ends in the null check below.
            Unit unit = nui.getUnitFromDbase();            

            if (unit == null)
            {
                M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".query()): unit is null");
                // This DSViewException is caught by the Throwable handler further down and
                // rethrown with a new "Got Throwable in query" message.
                throw new DSViewException("Unit is null in query");
            }            
           
            //This query contains the list of the devices licensed.
            List unitsLicensed = UnitLicense.findAllByLicenseType(getDSViewLicenseType(szLicenseType));
            // Unit ids are boxed as Long so that the contains() checks below, which compare with
            // equals, match the Long oids built in the loop.
            List oidsForUnitsLicensed = new ArrayList();
            Iterator iter = unitsLicensed.iterator();
            while (iter.hasNext())
            {
                UnitLicense ul = (UnitLicense)iter.next();
                oidsForUnitsLicensed.add(new Long(ul.getUnitId()));
            }
            
            //For logging we need unitConnectionMap.
            unitsLicensedList = new ArrayList();
            
            // Only target-side mappings of the unit are scanned, so licensed entities not reached
            // through these connections are never returned.
            List unitConnections = unit.getTargetSideUnitMappings();
            Iterator iter1 = unitConnections.iterator();            
            while (iter1.hasNext() )
            {              
                UnitConnection unitConnection = (UnitConnection) iter1.next();

                // The type tests are separate ifs, but the type is one string, so at most one
                // branch runs per connection; the virtual type has no branch, so it always yields
                // an empty list.
                if(szLicenseType.equals("avctLicenseTypeDataLogging"))
                {
                    // For data logging the connection's own oid is matched, the same oid
                    // getEntityOid uses for a connection map when the license is stored.
                    Long unitConnectionOid = new Long(unitConnection.getOid());
                    //if this unit is contained in the entitled list then build a unit connection map to add to 
                    //the map to be returned.
                    if (oidsForUnitsLicensed.contains(unitConnectionOid))
                    { 
                        // A licensed connection is returned in connection map form, while every
                        // other type below returns the target unit's map from NmmUnitInfo.getData.
                        Map ucMap  = NmmConnectionHelper.convertUnitConnection(unitConnection, unit.getNmm());
                        unitsLicensedList.add(ucMap);
                    }
                   
                }
                if(szLicenseType.equals("avctLicenseTypePower"))
                {
                    // For the unit-based types the license row is keyed by the target-side unit,
                    // so that unit's oid is looked up in the licensed list.
                    Unit powerUnit = unitConnection.getTargetSideUnit(); 
                    Long powerUnitOid = new Long(powerUnit.getOid());
                    if (oidsForUnitsLicensed.contains(powerUnitOid))
                    {                                          
                        NmmUnitInfo pui = new NmmUnitInfo(m_nmmApi.getNmm(), powerUnit);
                        Map powerUnitMap =  pui.getData();
                        unitsLicensedList.add(powerUnitMap);
                    }                             
                }  
                if(szLicenseType.equals("avctLicenseTypeAuditor"))
                {
                    Unit auditorUnit = unitConnection.getTargetSideUnit(); 
                    Long auditorUnitOid = new Long(auditorUnit.getOid());
                    if (oidsForUnitsLicensed.contains(auditorUnitOid))
                    {                                          
                        NmmUnitInfo aui = new NmmUnitInfo(m_nmmApi.getNmm(), auditorUnit);
                        Map auditorUnitMap =  aui.getData();
                        unitsLicensedList.add(auditorUnitMap);
                    }                             
                }  
                if(szLicenseType.equals("avctLicenseTypeAddonAvr4Port"))
                {
                    Unit unitAvr4Port = unitConnection.getTargetSideUnit(); 
                    Long unitOidAvr4Port = new Long(unitAvr4Port.getOid());
                    if (oidsForUnitsLicensed.contains(unitOidAvr4Port))
                    {                                          
                        NmmUnitInfo aui = new NmmUnitInfo(m_nmmApi.getNmm(), unitAvr4Port);
                        Map unitMapAvr4Port =  aui.getData();
                        unitsLicensedList.add(unitMapAvr4Port);
                    }                             
                }  
                if(szLicenseType.equals("avctLicenseTypeAddonAvr8Port"))
                {
                    Unit unitAvr8Port = unitConnection.getTargetSideUnit(); 
                    Long unitOidAvr8Port = new Long(unitAvr8Port.getOid());
                    if (oidsForUnitsLicensed.contains(unitOidAvr8Port))
                    {                                          
                        NmmUnitInfo aui = new NmmUnitInfo(m_nmmApi.getNmm(), unitAvr8Port);
                        Map unitMapAvr8Port =  aui.getData();
                        unitsLicensedList.add(unitMapAvr8Port);
                    }                             
                }  
                if(szLicenseType.equals("avctLicenseTypeAddonAvr16Port"))
                {
                    Unit unitAvr16Port = unitConnection.getTargetSideUnit(); 
                    Long unitOidAvr16Port = new Long(unitAvr16Port.getOid());
                    if (oidsForUnitsLicensed.contains(unitOidAvr16Port))
                    {                                          
                        NmmUnitInfo aui = new NmmUnitInfo(m_nmmApi.getNmm(), unitAvr16Port);
                        Map unitMapAvr16Port =  aui.getData();
                        unitsLicensedList.add(unitMapAvr16Port);
                    }                             
                }  
                if(szLicenseType.equals("avctLicenseTypeAddonAvr32Port"))
                {
                    Unit unitAvr32Port = unitConnection.getTargetSideUnit(); 
                    Long unitOidAvr32Port = new Long(unitAvr32Port.getOid());
                    if (oidsForUnitsLicensed.contains(unitOidAvr32Port))
                    {                                          
                        NmmUnitInfo aui = new NmmUnitInfo(m_nmmApi.getNmm(), unitAvr32Port);
                        Map unitMapAvr32Port =  aui.getData();
                        unitsLicensedList.add(unitMapAvr32Port);
                    }                             
                }  
                if(szLicenseType.equals("avctLicenseTypeAddonCiscoMergepoint"))
                {
                    Unit unitCiscoMergepoint = unitConnection.getTargetSideUnit(); 
                    Long unitOidCiscoMergepoint = new Long(unitCiscoMergepoint.getOid());
                    if (oidsForUnitsLicensed.contains(unitOidCiscoMergepoint))
                    {                                          
                        NmmUnitInfo aui = new NmmUnitInfo(m_nmmApi.getNmm(), unitCiscoMergepoint);
                        Map unitMapCiscoMergepoint =  aui.getData();
                        unitsLicensedList.add(unitMapCiscoMergepoint);
                    }                             
                }  
                
            } //end of iterator through units targets
            
        }
        catch (SQLException sqle)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".query()): Got SQLException: " + sqle);
            throw new DSViewException("Got SQLException in query : " + sqle);
        }
        catch (Throwable t)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".query()): Got Throwable: " + t);
            throw new DSViewException("Got Throwable in query : " + t);
        }
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".query): Complete");
        return unitsLicensedList;
	} 	
        
   
    /**
     * Reserves a license of the requested type for the entity specified by the entity map.
     *
     * Return:
     * boolean - true if a license of the requested type was reserved, false otherwise.
     *
     */    
    @Override
    public synchronized boolean reserve(Map licenseMap, Map entityMap) throws DSViewException
    {
        // Being synchronized on this instance, the check, count and save steps below cannot
        // interleave with another reserve or release on the same object.
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".reserve): Start");
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        checkMapClassification(licenseMap,  "avctLicense");
        // The entity may be either a unit or a connection.
        String szClassification = checkMapClassification(entityMap, "avctUnit,avctConnection");

        //first check to see if the entity is licensed or not  
        if (isLicensed(licenseMap, entityMap))
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".reserve): Entity is already licensed");
            // An entity that already holds this type returns false rather than throwing, so a
            // second reserve never adds a second row.
            return false;
        }         

        //now check to see if a license is available
        Map licenseInfo = licenseInfo(licenseMap);
        int nAvailable =  ((Integer) licenseInfo.get("AvctLicenseAvailableCount")).intValue();
        // Example: a total of 5 with 5 reserved gives 0 available, so nothing is saved and false
        // comes back.
        if (nAvailable < 1)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".reserve): No available licenses to reserve");        
            return false;
        }
        else
        {           
           //if we were able to get license info without exceptions then this must be a valid license
           String szLicenseType = getLicenseType(licenseMap);  
           Long lOid = getEntityOid(szClassification, szLicenseType, entityMap);

           // The new row is obtained from GlobalInjectService instead of being constructed here,
           // then filled with the oid and the numeric code used by isLicensed.
           UnitLicense ul = GlobalInjectService.getService(UnitLicense.class);            
           ul.setUnitId(lOid);
           ul.setLicenseType(getDSViewLicenseType(szLicenseType));
           try
           {
               // A failed save is logged and turned into a false result, whereas release reports
               // database errors by throwing.
               ul.save();
           }
           catch (SQLException sqle)
           {
               M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".reserve()): Got SQLException: " + sqle);
               return false;
           }
           
        }        
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".reserve): Complete");
        return true;
    }
       
    /**
     * Releases a license of the requested type for the entity specified by the entity map.
     *
     * Return:
     *    nothing.
     *
     */    
    @Override
    public synchronized void release(Map licenseMap, Map entityMap) throws DSViewException
    {
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".release): Start");
        
        NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());
        checkMapClassification(licenseMap,  "avctLicense");
        // The entity may be either a unit or a connection.
        String szClassification = checkMapClassification(entityMap, "avctUnit,avctConnection");
        
        //first check to see if the entity is licensed or not  
        if (!isLicensed(licenseMap, entityMap))
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".release): Entity is not licensed");            
            throw new DSViewException("LicenseManagerServiceImpl:release()entity is not licensed");
        }         
        else
        {
           //if we were able to get license info without exceptions then this must be a valid license
           String szLicenseType = getLicenseType(licenseMap);  
           Long lOid = getEntityOid(szClassification, szLicenseType, entityMap);
           
           // Same lookup as isLicensed, so the row found there is the one deleted here.
           String szWhere = "m_nLicenseType = ? AND m_lUnitId = ?";
           Object[] oVars = {new Integer(getDSViewLicenseType(szLicenseType)), lOid};            
           try
           {
               UnitLicense unitLicense = UnitLicense.find(szWhere, oVars);
               // The row is fetched again because isLicensed returns only a boolean; if it has
               // gone since that check, nothing is deleted and no error is raised.
               if (unitLicense != null)
               {
                   unitLicense.delete();
               }
           }
           catch (SQLException sqle)
           {
               M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".release()): Got SQLException: " + sqle);
               throw new DSViewException("Got SQLException in release: " + sqle);                       
           } 
        }
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".release): Complete");
    }
        
    /*
     * Checks the classification of the map for consistency
     */
    private String checkMapClassification(Map map, String szClassification) throws DSViewException
    {
        // szClassification is a comma-separated list of accepted names, tried left to right; the
        // first one the map matches is returned.
        StringTokenizer st = new StringTokenizer(szClassification, ",");
        while (st.hasMoreTokens()) 
        {
            String szPossibleClassification = st.nextToken();
            boolean bExpectedClass = MapHelper.isExpectedClassification(map, szPossibleClassification);
            // Example: with "avctUnit,avctConnection" and a connection map, avctUnit fails,
            // avctConnection matches, and "avctConnection" is returned.
            if (bExpectedClass)
            {
                return szPossibleClassification;
            }
        }
        // StringTokenizer skips empty tokens, so an empty or comma-only list matches nothing and
        // ends here with an exception.
        M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".checkMapClassification): Unexpected classification map");
        throw new DSViewException("LicenseManagerServiceImpl:checkMapClassification()wrong classification in map");
    }
    
    /*
     * Gets the license type from the map for consistency
     */
    private String getLicenseType(Map licenseMap) throws DSViewException
    {
        // The value is cast to String, so a non-String entry fails with ClassCastException instead
        // of the DSViewException below.
        String szLicenseType = (String)licenseMap.get("AvctLicenseType");
        
        if(szLicenseType == null)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getLicenseType): Did not get license type entry");
            throw new DSViewException("LicenseManagerServiceImpl:getLicenseType()no entry for license type");
        }
        
        // The nine names accepted here are the same nine that licenseInfo branches on and that
        // getDSViewLicenseType maps to codes.
        if (!(szLicenseType.equals("avctLicenseTypePower"))     &&
            !(szLicenseType.equals("avctLicenseTypeDataLogging"))  &&
            !(szLicenseType.equals("avctLicenseTypeAddonVirtual"))  &&
            !(szLicenseType.equals("avctLicenseTypeAuditor"))  &&        
            !(szLicenseType.equals("avctLicenseTypeAddonAvr4Port"))  &&
            !(szLicenseType.equals("avctLicenseTypeAddonAvr8Port"))  &&
            !(szLicenseType.equals("avctLicenseTypeAddonAvr16Port"))  &&
            !(szLicenseType.equals("avctLicenseTypeAddonAvr32Port"))  &&        
            !(szLicenseType.equals("avctLicenseTypeAddonCiscoMergepoint")))
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getLicenseType): Invalid license type");
            throw new DSViewException("LicenseManagerServiceImpl:getLicenseType()invalid license type");
        }
        return szLicenseType;
    }      

    /*
     * Builds a constant value from the license type for lookups in the db
     */    
    private int getDSViewLicenseType(String szLicenseType)
    {
        // Stays -1 when no name matches; the callers shown only pass names already accepted by
        // getLicenseType, so each gets a fixed code.
        int szDSViewLicenseType = - 1;    
        // The tests are separate ifs, but since the names differ at most one assignment runs.
        if(szLicenseType.equals("avctLicenseTypeDataLogging"))
        {
            szDSViewLicenseType = 4;
        }
        if(szLicenseType.equals("avctLicenseTypePower"))
        {
            szDSViewLicenseType = 2;
        }            
        if(szLicenseType.equals("avctLicenseTypeAddonVirtual"))
        {
            szDSViewLicenseType = 5;
        }      
        if(szLicenseType.equals("avctLicenseTypeAuditor"))
        {
            szDSViewLicenseType = 6;
        }  
        if(szLicenseType.equals("avctLicenseTypeAddonAvr4Port"))
        {
            szDSViewLicenseType = 9;
        }                  
        if(szLicenseType.equals("avctLicenseTypeAddonAvr8Port"))
        {
            szDSViewLicenseType = 10;
        }                  
        if(szLicenseType.equals("avctLicenseTypeAddonAvr16Port"))
        {
            szDSViewLicenseType = 11;
        }                  
        if(szLicenseType.equals("avctLicenseTypeAddonAvr32Port"))
        {
            szDSViewLicenseType = 12;
        }                  
        if(szLicenseType.equals("avctLicenseTypeAddonCiscoMergepoint"))
        {
            szDSViewLicenseType = 14;
        }  

        return szDSViewLicenseType;
    } 

    /*
     * Gets the entity ID depending on the entity type and license type
     */
    private Long getEntityOid(String szClassification, String szLicenseType, Map entityMap) throws DSViewException
    {
        Long lOid = null;
        
        //TODO, ok for now but we should also check if unit is in the list of units
        //that supports tunnels.
        if (szClassification.equals("avctUnit"))
        {     
            if (!(szLicenseType.equals("avctLicenseTypePower"))  &&
                !(szLicenseType.equals("avctLicenseTypeAuditor"))  && 
                !(szLicenseType.equals("avctLicenseTypeAddonAvr4Port"))  &&
                !(szLicenseType.equals("avctLicenseTypeAddonAvr8Port"))  &&
                !(szLicenseType.equals("avctLicenseTypeAddonAvr16Port"))  &&
                !(szLicenseType.equals("avctLicenseTypeAddonAvr32Port"))  &&        
                !(szLicenseType.equals("avctLicenseTypeAddonCiscoMergepoint"))   &&
                !(szLicenseType.equals("avctLicenseTypeAddonVirtual")))
            {
                M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".isLicensed): Got wrong entity type or license type, entity is unit, license type = " + szLicenseType);
                throw new DSViewException("Got wrong license type for a unit");
            }                          
            // The oid is cast to Long, so an oid stored in the map as another number type fails
            // with ClassCastException.
            lOid = (Long)entityMap.get("AvctOid");
        }

        // A connection map is accepted only with the data logging type, matching the
        // connection-oid test in query.
        if (szClassification.equals("avctConnection"))
        { 
            if (!(szLicenseType.equals("avctLicenseTypeDataLogging")))
            {
                M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".isLicensed): Got wrong entity type or license type, entity is connection, license type = " + szLicenseType);
                throw new DSViewException("Got wrong license type for a connection");
            }                         
            lOid = (Long)entityMap.get("AvctOid");
        }

        // Catches both a missing AvctOid entry and a classification that matched neither branch,
        // so callers never get a null oid.
        if (lOid == null)
        {
            M_LOGGER.log(Level.INFO, m_nmmApi.getNmm() + " (" + CNAME + ".getEntityOid): entity oid is null");
            throw new DSViewException("Entity oid is null");
        }
        return lOid;
    } 
}
