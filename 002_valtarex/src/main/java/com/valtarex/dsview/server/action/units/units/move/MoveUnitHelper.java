package com.valtarex.dsview.server.action.units.units.move;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusController;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class MoveUnitHelper
{
    @Inject
    protected static TransactionManager tranz;
    
    public final static String TRACE_CONTEXT = "MoveUnitHelper";

    public static final String SAME_NAME_UNITS_FLAG = "dupNames";
    public static final String NO_LICENSE_UNITS_FLAG = "noLicenses";
    public static final String IN_USE_UNITS_FLAG = "inUse";
    public static final String PROBLEM_UNITS = "promblemUnits"; 
    public static final String DOMAIN_NAME = "domainName";
    public static final String DOMAIN_ID = "domainId";

    /**
     * Moves the units to this domain. It first renames units whose
     * names would conflict with units already in the domain.
     * @param lUnits - list of units to be moved
     * @param destDomain - the domain to put all the units into.
     * @return A map of the units which had to be renamed, keyed by
     * their original name
     * @throws SQLException
     */
    public static Map moveUnitsToDomain(List lUnits, Domain destDomain) throws SQLException
    {
    	Map mRenamedUnits = null; 
        try
        {
            // start with a clean slate
            tranz.begin();
            
            // remove the target side units since we look only for user side units 
            // as they are the only ones which get licenses
            lUnits = removeTargetUnits(lUnits);

            lUnits = findTargetconnected(tranz,lUnits);
            
            // check all of the units name
            List lProblemUnits = checkUnitNames(tranz, lUnits, destDomain);
                        
            mRenamedUnits = getNamedUnitMap( lProblemUnits);
            
            // continue to fix renamed units until no conflicts are found
            while(lProblemUnits.size()>0)
            {
            	lProblemUnits = renameUnits(lProblemUnits);
            	lProblemUnits = checkUnitNames(tranz, lProblemUnits, destDomain);

            }
            // disconnect the target side of double connected units
            Collection newUnits = unmergeDoubleconnected(tranz, lUnits);
            
            // remove from all groups
            removeFromGroups(tranz, lUnits);
                
            // remove all of the user rights
            removeUserRights(tranz, lUnits);
            
            // clean the ports of the location information
            cleanLocation(tranz, lUnits);
            
            // move all of the units to the destination domain 
            Iterator ite = lUnits.iterator(); 
            Unit unit = null;
            while(ite.hasNext())
            {
                unit = (Unit)ite.next();
                unit.setDomain(destDomain);
                unit.save(tranz);
            }
            
            sendEvents(lUnits, newUnits, mRenamedUnits, destDomain);
        }
        catch (SQLException ex)
        {
            tranz.setRollbackOnly();
            throw ex;
        }
        finally
        {
            tranz.end();
        }
        return mRenamedUnits;
    }
    
    private static void sendEvents(List lUnits,
        Collection newUnits, Map mRenamedUnits, Domain destDomain)
    {
        Iterator ite;
        Unit unit;
        ite = lUnits.iterator();
        unit = null;
        while (ite.hasNext())
        {
            unit = (Unit) ite.next();
            if (mRenamedUnits.containsValue(unit) && unit.getName().indexOf("-"+ User.getThreadUser().getActiveDomain().getName()) != -1)
            {
                    AuditLogService.log(User.getThreadUser().getActiveDomain(),
                            AuditEvent.EVENT_UNIT_DELETED, unit, User.getThreadUser()
                                                             .getName(), new String[] 
                            {unit.getName().substring(0, unit.getName().indexOf("-"
                                + User.getThreadUser().getActiveDomain().getName())) + "\0"});
            }               
            else
            {
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                    AuditEvent.EVENT_UNIT_DELETED, unit, User.getThreadUser()
                                                     .getName(), new String[] 
                    {unit.getName() + "\0"});
            }
            
            AuditLogService.log(destDomain,
                AuditEvent.EVENT_UNIT_ADDED, unit, User.getThreadUser()
                                                 .getName(), new String[] 
                {unit.getName() + "\0"});
        }
        ite = newUnits.iterator();
        
        while (ite.hasNext())
        {
            unit = (Unit) ite.next();
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                AuditEvent.EVENT_UNIT_ADDED, User.getThreadUser()
                                                 .getName(), new String[] 
                {unit.getName()});
        }
    }
    

    /**
     * finds all of the units that would need to be renamed before moved in this domain. 
     * Checks for name conflicts.
     * @param lUnits - list of units to be moved
     * @param destDomain - the domain to put all the units into.
     * @return A map of the units which have been renamed, keyed by
     * their original name
     * @throws SQLException
     */
    public static Map getUnitWithNameProblems(List lUnits, Domain destDomain) throws SQLException
    {
        Map mRenamedUnits = null; 
        try
        {
            // remove the target side units since we look only for user side units 
            // as they are the only ones which get licenses
            lUnits = removeTargetUnits(lUnits);

            lUnits = findTargetconnected(tranz,lUnits);
            
            // check all of the units name
            List lProblemUnits = checkUnitNames(tranz, lUnits, destDomain);
                        
            mRenamedUnits = getNamedUnitMap( lProblemUnits);
            
            // continue to fix renamed units until no conflicts are found
            while(lProblemUnits.size()>0)
            {
            	lProblemUnits = renameUnits(lProblemUnits);
            	lProblemUnits = checkUnitNames(tranz, lProblemUnits, destDomain);

            }
            
        }
        finally
        {
        }
        return mRenamedUnits;
    }
    
    /**
     * finds all of the units that are being used and would need to be 
     * disconnected for the move to take place
     * @param lUnits - list of units to be moved
     * @return A map of the units in use, keyed by their name
     * @throws SQLException
     */
    public static Map getUnitInUse(List lUnits) throws SQLException
    {
        Map mUnitsInUse = null; 
        try
        {
            // remove the target side units since we look only for user side units 
            // as they are the only ones which get licenses
            lUnits = removeTargetUnits(lUnits);

            lUnits = findTargetconnected(tranz,lUnits);
            
            mUnitsInUse = checkUnitInUse(lUnits);
                        
        }
        finally
        {
        }
        return mUnitsInUse;
    }

    /**
     * finds all of the units that don't have enough licenses to be 
     * moved into the target domain
     * @param lUnits - list of units to be moved
     * @param destDomain - the domain to put all the units into.
     * @return A map from license type to the list of units lacking
     * a license of that type
     * @throws SQLException
     */
    public static Map getUnitWithLicenceProblems(List lUnits, Domain destDomain) throws SQLException
    {
        Map mLicensedUnits = new HashMap();
        Iterator iteLicense = null;

        try
        {
            // remove the target side units since we look only for user side units 
            // as they are the only ones which get licenses
            lUnits = removeTargetUnits(lUnits);

            lUnits = findTargetconnected(tranz,lUnits);
            
            Iterator ite = lUnits.iterator();
            Unit unit = null;
            
            while(ite.hasNext())
            {
                unit = (Unit) ite.next();

                // make a list of licenses in this domain based on what they unit uses
                haveLicensesByUnit(unit, mLicensedUnits);
                
                // make a list of licenses in this domain based on what their connections uses
                haveLicensesByConnection(tranz, lUnits, unit, mLicensedUnits);
            }
            
            // remove those types which are not supported
            iteLicense = new CopyOnWriteArraySet(mLicensedUnits.keySet()).iterator();
            while(iteLicense.hasNext())
            {
                int licType = ((Integer)iteLicense.next()).intValue();

                if (isSupportedLicenseType(licType))
                {
                    // only select the license list if the type is supported
                    int iAvailableLicenses = destDomain.getAvailableLicenseCount(licType);
                    iAvailableLicenses = (iAvailableLicenses < 0) ? 0 : iAvailableLicenses;
                    
                    List lUnit =  ((List)mLicensedUnits.get(licType));
                    
                    if(lUnit.size() <= iAvailableLicenses)
                    {
                        mLicensedUnits.remove(new Integer(licType));                
                    }
                    else
                    {
                        while(iAvailableLicenses>0)
                        {
                            lUnit.remove(0);
                            iAvailableLicenses--;
                        }
                    }
                    
                }
                else
                {
                    // drop the license types that are not supported
                    mLicensedUnits.remove(new Integer(licType));                    
                }

                
            }
        }
        finally
        {
        }
        return mLicensedUnits;
    }

    private static void haveLicensesByUnit(Unit unit, Map mLicensedUnits) throws SQLException
    {
        Iterator iteLic = unit.getLicensesForUnit().iterator();
                
        // collect all the licenses used by the unit
        while(iteLic.hasNext())
        {
            UnitLicense uLic = (UnitLicense)iteLic.next();
            Integer licType = uLic.getLicenseType();
            if (mLicensedUnits.get(licType) == null)
                mLicensedUnits.put(licType, new ArrayList());

            // add this user to the value of the list
            ((List)mLicensedUnits.get(licType)).add(unit);
             
        }
    }

    private static void haveLicensesByConnection(TransactionManager tzm, List lUnits, Unit unit,
            Map mLicensedUnits) throws SQLException
    {
        Iterator iteConn = unit.getUserSideUnitMappings(tzm).iterator(); 
                
        Iterator iteLic = null;
        UnitConnection unitConnection = null;
        // collect all licenses used by connections
        while(iteConn.hasNext())
        {
            unitConnection = (UnitConnection)iteConn.next();
            iteLic =  unitConnection.getLicensesForConnection(tzm).iterator();
            while(iteLic.hasNext())
            {
                UnitLicense uLic = (UnitLicense)iteLic.next(); 
                Integer licType = uLic.getLicenseType();
                Unit userUnit = unitConnection.getUserSideUnit(tzm);
                if ((userUnit != null) && lUnits.contains(userUnit))
                {
                    if (mLicensedUnits.get(licType) == null)
                        mLicensedUnits.put(licType, new ArrayList());
                    // add this user to the value of the list
                    ((List)mLicensedUnits.get(licType)).add(unit);
                }
            }
        }
    }

    private static boolean isSupportedLicenseType(int licType)
    {
        switch(licType)
        {
            case 2:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
                return true;
        }
        return false;
    }

    private static List checkUnitNames(TransactionManager tzm, List unitList, Domain destDomain) throws SQLException
    {
        List lSameNameUnits = new ArrayList();
        Iterator ite = unitList.iterator();
        Unit unit = null;

        while(ite.hasNext())
        {
            unit = (Unit)ite.next();    
 
            // if a unit already exists in the domain then
            // we have to rename the unit
            if (Unit.findByDomainAndName(tzm, destDomain, unit.getName()) != null)
                lSameNameUnits.add(unit);
            
        }
        
        return lSameNameUnits;
    }
    
    private static Map checkUnitInUse(List unitList) throws SQLException
    {
        Map mUnitsInUse = new HashMap();
        Iterator ite = unitList.iterator();
        Unit unit = null;

        while(ite.hasNext())
        {
            unit = (Unit)ite.next();    
            
            int nStatus = UnitStatusController.getUnitStatus(unit);
            
            // only the statuses 2 and 102 count as in use
            if((nStatus != 2) 
                    && (nStatus != 102)) 
                continue;
            
                mUnitsInUse.put(unit.getName(), unit);
        }
        
        return mUnitsInUse;
    }
    
    private static List renameUnits(List unitList) throws SQLException
    {
        Unit unit = null;
        Iterator ite = unitList.iterator();
        
        while(ite.hasNext())
        {
            unit = (Unit)ite.next();
            unit.setName(unit.getName()+"-" + unit.getDomain().getName());
        }
        return unitList;
    }

    private static List removeTargetUnits(List lUnits) throws SQLException
    {
        List lNewUnits = new ArrayList();
        List lConnections = new ArrayList();
        Iterator ite = lUnits.iterator();
        Unit unit = null;
        while(ite.hasNext())
        {
            unit = (Unit)ite.next();
            
            lConnections = unit.getUserSideUnitMappings();
            
            // is a target Unit 
            // do not count target side units
            if(lConnections.size() != 0)
                continue;
            lNewUnits.add(unit);
        }
        return lNewUnits;
    }

    private static List findTargetconnected(TransactionManager tzm, List lUnits) throws SQLException
    {
        List lNewUnits = new CopyOnWriteArrayList(lUnits);
        Iterator iteConnection = null;

        List lConnection = null;
        Unit unit = null;
        for(int i=0;i<lNewUnits.size();i++)
        {
            unit = (Unit)lNewUnits.get(i);
            lConnection = unit.getTargetSideUnitMappings(tzm);
            iteConnection = lConnection.iterator();
            while(iteConnection.hasNext())
            {
                unit = ((UnitConnection)iteConnection.next()).getTargetSideUnit(tzm);
                if(unit!= null && !lNewUnits.contains(unit))
                {
                    lNewUnits.add(unit);
                }            }
            unit=null;
        }
        
        return lNewUnits;
    }

    private static List findconnectedOutList(TransactionManager tzm, List lUnits) throws SQLException
    {
        List lNewConnection = new ArrayList();
        Iterator ite = lUnits.iterator();

        List lConnection = null;
        Iterator iteConnection = null;
        UnitConnection unitConnection = null;
        Unit unit = null;
        Unit userUnit = null;
        
        while(ite.hasNext())
        {
            unit = (Unit)ite.next();
            lConnection = unit.getUserSideUnitMappings(tzm);
            iteConnection = lConnection.iterator();
            while(iteConnection.hasNext())
            {
                unitConnection = (UnitConnection)iteConnection.next();
                userUnit = unitConnection.getUserSideUnit(tzm);
                if ((userUnit != null) && !lUnits.contains(userUnit))
                    lNewConnection.add(unitConnection);
                
            }
        }
        return lNewConnection;
    }
    
    private static void removeFromGroups(TransactionManager tzm, List lUnits) throws SQLException
    {
        Iterator iteUnit = lUnits.iterator();
        Iterator iteGroup;
        while(iteUnit.hasNext())
        {
            iteGroup = ((Unit)iteUnit.next()).getUnitGroupMappings(tzm).iterator();
            while(iteGroup.hasNext())
            {
                UnitGroupMapping item = (UnitGroupMapping) iteGroup.next();
                item.delete(tzm);
            }
        }        
    }
    
    private static void removeUserRights(TransactionManager tzm, List lUnits) throws SQLException
    {
        Iterator iteUnit = lUnits.iterator();
        while(iteUnit.hasNext())
        {
            UserRight.deleteAllByTargetId(tzm, ((Unit)iteUnit.next()).getOid()); 
        }        
    }
    
    private static void cleanLocation(TransactionManager tzm, List lUnits) throws SQLException
    {
        Iterator iteUnit = lUnits.iterator();
        while(iteUnit.hasNext())
        {
            Unit unit = (Unit)iteUnit.next();
            
            unit.setLocId(-1l);
            unit.setSiteId(-1l);
            unit.setDeptId(-1l);
            unit.setKvmProfileId(-1l);
            
            unit.setDescription( "");
            unit.setCustom0( "");
            unit.setCustom1( "");
            unit.setCustom2( "");

            unit.setFirstContactName( "");
            unit.setFirstContactPhone( "");
            unit.setSecondContactName( "");
            unit.setSecondContactPhone( "");
            unit.setAcctInfo( "");
            unit.setNotes( "");
        }
    }

    private static Collection unmergeDoubleconnected(TransactionManager tzm, List unitList)
            throws SQLException
    {
        Map lNewUnits = new HashMap();
        Unit newUnit = null;

        List lConnections = findconnectedOutList(tzm, unitList);
        
        Iterator ite = lConnections.iterator();
        UnitConnection unitConnection;
        
        while(ite.hasNext())
        {
            unitConnection = (UnitConnection)ite.next();
            Unit unit = unitConnection.getTargetSideUnit();
            newUnit = (Unit)lNewUnits.get(unit.getOid());
            
            if (newUnit == null)
            {
                newUnit = copyUnit(tzm, unit);
                lNewUnits.put(unit.getOid(), newUnit);
            }

            // now that we have the new Unit place the new unit in the connection
            unitConnection.setTargetSideUnit(newUnit);
            unitConnection.save(tzm);
        }
        return lNewUnits.values();
    }

    private static Unit copyUnit(TransactionManager tzm, Unit unit) throws SQLException
    {
        // create a new unit
        Unit newUnit = unit.copy();
        newUnit.save(tzm);

        // copy categories
        Iterator iteCategories = unit.getCategories(tzm).iterator();
        UnitCategoryMappings category = null;
        while(iteCategories.hasNext())
        {
            category = (UnitCategoryMappings) iteCategories.next();
            newUnit.addCategory(tzm, category.getCategoryId());
        }

        // copy any settings from the old unit to the new unit
        Iterator iteSettings = unit.getSettings(tzm).iterator();
        while(iteSettings.hasNext())
        {
            Settings settings =((Settings)iteSettings.next()).copy();
            settings.setUnit(newUnit);
            settings.setTargetUnit(newUnit);
            settings.save(tzm);
        }
        return newUnit;
    }

    private static Map getNamedUnitMap(List lUnits)
    {
        HashMap mUnits = new HashMap();
        Unit unit = null;
        Iterator ite = lUnits.iterator();

        while(ite.hasNext())
        {
            unit = (Unit)ite.next();
            mUnits.put(unit.getName(), unit);            
        }
        
        return mUnits;
    }
}
