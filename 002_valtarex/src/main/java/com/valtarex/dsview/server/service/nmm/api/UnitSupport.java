package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncTopologyHelper;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.DiscoveredUnitHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains method implementaions for unit support
 * of Nmm API.
 */
public class UnitSupport
{
    @Inject
    protected static TransactionManager tranz;

    private static Map m_searchFieldsMap = new HashMap();
    private static final String TRACE_CONTEXT = "UnitSupport";
    private static final String CNAME = "UnitSupport";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    static
    {
        m_searchFieldsMap.put("AvctOid", "oid");
        m_searchFieldsMap.put("AvctName", "name");
        m_searchFieldsMap.put("AvctDisplayType", "displayType");
        m_searchFieldsMap.put("AvctAddress", "ipAddress");
        m_searchFieldsMap.put("AvctActions", "actions");
        m_searchFieldsMap.put("AvctNotes", "notes");
        m_searchFieldsMap.put("AvctCustom0", "custom0");
        m_searchFieldsMap.put("AvctCustom1", "custom1");
        m_searchFieldsMap.put("AvctCustom2", "custom2");
        m_searchFieldsMap.put("AvctAccountInfo", "acctInfo");
        m_searchFieldsMap.put(
                "AvctFirstContactName", "firstContactName");
        m_searchFieldsMap.put(
                "AvctFirstContactPhone", "firstContactPhone");
        m_searchFieldsMap.put(
                "AvctSecondContactName", "secondContactName");
        m_searchFieldsMap.put(
                "AvctSecondContactPhone", "secondContactPhone");
        m_searchFieldsMap.put("AvctPartNumber", "partNumber");
        m_searchFieldsMap.put(
                "AvctSerialNumber", "serialNumber");
        m_searchFieldsMap.put("AvctModel", "modelNumber");
        m_searchFieldsMap.put(
                    "AvctAssetTag", "assetTagNumber");
        m_searchFieldsMap.put("AvctDescription", "description");
        m_searchFieldsMap.put("AvctMigrationNeeded",
                                                        "migrationStatusName");
        m_searchFieldsMap.put("AvctMobileDeviceAccess",
                "accessibleByMobileDeviceName");
    }

    /**
     * Runs the unit query built from queryMap, then narrows the result by category and, when
     * "AvctSessionId" is present, by that user's rights. Without a session id, every matching unit
     * is returned. Each unit is returned as the data map from NmmUnitInfo.
     */
    public static List getByQuery(Nmm nmm, Map queryMap) throws DSViewException
    {
        String szWhere = null;
        Object[] aArgs = null;
        List unitList = null;
        List catQueryList = null;
        List mapList = new ArrayList();
        Map whereClauseMap = RepositoryHelper.getWhereClauseForUnitQuery(nmm, queryMap);
        szWhere = (String)whereClauseMap.get("whereClause");
        aArgs = (Object[])whereClauseMap.get("whereClauseArgs");
        catQueryList = (List)whereClauseMap.get("whereClauseCategories");
        try
        {
            try
            {
                /**
                 * use the DB column name as key, then transfer to property name.
                 */
                szWhere = BaseConfiguerMapping.transferColumn(Unit.class, szWhere);
                unitList = Unit.findAllWithoutCache(tranz, szWhere, aArgs, null);
                /**
                 * getListOfCategoryUnits needs the retrieval of category list
                 * from the DB.
                 */
                if(catQueryList != null && catQueryList.size() > 0)
                {
                    // Category filtering happens after the database query, in memory, so the query
                    // itself does not limit by category.
                    unitList = UnitHelper.getListOfCategoryUnits(unitList, catQueryList);
                }
                /**
                 * Lets first filter out the views based on rights,
                 * if the incoming hashmap contains a session id key.
                 */
                User user = null;
                String szSessionId = (String)queryMap.get("AvctSessionId");
                if(szSessionId != null)
                {
                    user = ClientSessionSupport.getUserBySessionId(nmm, szSessionId);
                    // An unknown session id is an error (code 1013) rather than an empty result,
                    // so a stale session cannot fall back to unfiltered data.
                    if(user == null)
                    {
                        String szMsg = "Unable to find user for session ID=" + szSessionId;
                        Trace.logError(CNAME, szMsg);
                        M_LOGGER.log(Level.WARNING, nmm + " ("
                                + CNAME + ".getBySearchFilter)" + ": " + szMsg);
                        throw new DSViewException(szMsg, 1013);
                    }
                    /**
                     * At this point, we do have a valid user from the database.
                     * lets filter out the ones the user is denied rights to see.
                     * first get the rights rule map saved with the Nmm in session.
                     */
                    NmmRightsRule nmmRightsRule =
                        ClientSessionSupport.getNmmRightsRule((NmmAddOn)nmm,
                                    (String)queryMap.get(
                                            "avctRightsRule"));
                    unitList = ClientSessionSupport.filterBasedOnRights(
                                                nmm, user, unitList, nmmRightsRule);
                }
                Iterator listIter = unitList.iterator();
                while (listIter.hasNext())
                {
                    Unit unit = (Unit)listIter.next();
                    mapList.add(new NmmUnitInfo(nmm, unit).getData(tranz));
                }
                return mapList;
            }
            catch(SQLException sqlException)
            {
                Trace.logError(CNAME, "Problem retreiving data", sqlException);
                M_LOGGER.log(Level.SEVERE, nmm + " ("
                        + CNAME + ".getByQuery)" + ": " +
                        "Problem retreiving data " + sqlException.getMessage());
                throw new DSViewException("Problem retreiving data",
                        1);
            }
            catch(IllegalArgumentException iae)
            {
                Trace.logError(CNAME, "Bad data", iae);
                M_LOGGER.log(Level.SEVERE, nmm + " ("
                        + CNAME + ".getByQuery)" + ": " +
                        "Bad data " + iae.getMessage());
                throw new DSViewException("Bad data",
                        1001);
            }
        }
        finally
        {
        }
    }

    /**
     * Performs a free-text search on "AvctSearchString", which must not be null or empty (code
     * 1005). When "AvctQueryAttributes" is present, the search is also limited by the same where
     * clause and categories used in getByQuery. Results are filtered by rights only when a session
     * id is given.
     */
    public static List getBySearchFilter(Nmm nmm, Map searchFilter) throws DSViewException
    {
        String szWhere = null;
        Object[] aArgs = null;
        List unitList = null;
        List catQueryList = null;
        String szFilter = (String)searchFilter.get("AvctSearchString");
        if(szFilter == null || szFilter.length() == 0)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".getBySearchFilter)" + ": " +
                    "A filter string must be provided");
            throw new DSViewException("A filter string must be provided",
                    1005);
        }
        String szFilterFields =
            RepositoryHelper.getFilterFields(nmm, m_searchFieldsMap, searchFilter);
        /**
         * Since we have to filter based on category also,
         * lets first retreive the values that are qualified to partipate
         * in the search.
         */
        if(searchFilter.containsKey("AvctQueryAttributes"))
        {
            Map whereClauseMap = RepositoryHelper.getWhereClauseForUnitQuery(nmm, searchFilter);
            szWhere = (String)whereClauseMap.get("whereClause");
            aArgs = (Object[])whereClauseMap.get("whereClauseArgs");
            catQueryList = (List)whereClauseMap.get("whereClauseCategories");
        }
        /**
         * We have successfully built our search criteria to find the list of items
         * which contian the requested value.  Now lets request the filtered list.
         */
        /**
         * Note: a command context info needs to be added so the cacheable search
         * can find the id in db.
         */
        User savedUserContext = User.getThreadUser();
        // The thread user is cleared for the filtered lookup and the category narrowing, and put
        // back before the rights filtering. If getListOfCategoryUnits throws, the catch below
        // rethrows without restoring it, so the thread keeps a null user.
        User.setThreadUser(null);
        List cachingBeanList = RepositoryHelper.getFilteredList(
                            Unit.class, szWhere, aArgs, "name", szFilter, szFilterFields);
        /**
         * Now we have our items qualified by category and string qualifiers,
         * we just need to get the subset list of beans that are of proper category.
         */
        if(catQueryList != null && catQueryList.size() > 0)
        {
            try
            {
                cachingBeanList =
                    UnitHelper.getListOfCategoryUnits(cachingBeanList, catQueryList);
            }
            catch(SQLException ex)
            {
                M_LOGGER.log(Level.SEVERE, nmm + " ("
                        + CNAME + ".getBySearchFilter)" + ": " +
                        "Unable to retrieve category information from db");
                throw new DSViewException(
                        "Unable to retrieve category information from db",
                                        1000);
            }
        }
        // reset back before processing anything
        User.setThreadUser(savedUserContext);

        // convert to the type expected downstream
        unitList = new ArrayList(cachingBeanList.size());
        Iterator iter = cachingBeanList.iterator();
        while (iter.hasNext())
        {
            CachingBeanWrapper bean = (CachingBeanWrapper)iter.next();
            Unit unit = (Unit)bean.getBean();
            unitList.add(unit);
        }
        /**
         * Lets first filter out the views based on rights,
         * if the incoming hashmap contains a session id key.
         */
        String szSessionId = (String)searchFilter.get("AvctSessionId");
        if(szSessionId != null)
        {
            User user = ClientSessionSupport.getUserBySessionId(nmm, szSessionId);
            if(user == null)
            {
                String szMsg = "Unable to find user for session ID=" + szSessionId;
                Trace.logError(CNAME, szMsg);
                M_LOGGER.log(Level.WARNING, nmm + " ("
                        + CNAME + ".getBySearchFilter)" + ": " + szMsg);
                throw new DSViewException(szMsg, 1013);
            }
            /**
             * At this point, we do have a valid user from the database.
             * lets filter out the ones the user is denied rights to see.
             * first get the rights rule map saved with the Nmm in session.
             */
            NmmRightsRule nmmRightsRule = ClientSessionSupport.getNmmRightsRule((NmmAddOn)nmm,
                                    (String)searchFilter.get("avctRightsRule"));
            unitList = ClientSessionSupport.filterBasedOnRights(nmm, user, unitList, nmmRightsRule);
        }
        try
        {
            List retList = new ArrayList(unitList.size());
            Iterator iter1 = unitList.iterator();
            while(iter1.hasNext())
            {
                Unit unit = (Unit)iter1.next();
                retList.add(new NmmUnitInfo(nmm, unit).getData(tranz));
            }
            return retList;
        }
        catch(IllegalArgumentException iae)
        {
            Trace.logError(CNAME, "Bad data", iae);
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".getBySearchFilter)" + ": " +
                    "Bad data " + iae.getMessage());
            throw new DSViewException("Bad data",
                    1001);
        }
        catch(Exception sqlException)
        {
            Trace.logError(CNAME, "Problem retreiving data", sqlException);
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".getBySearchFilter)" + ": " +
                    "Problem retreiving data " + sqlException.getMessage());
            throw new DSViewException("Problem retreiving data",
                    1);
        }
        finally
        {
        }
    }
    /**
     * Runs updateAUnit in its own transaction. On a database, type or argument error, the
     * transaction is marked rollback-only and the error is mapped to codes 1, 1001 or 1.
     * DSViewException from updateAUnit also marks the transaction rollback-only and is rethrown.
     * end() always runs.
     */
    public static void update(Nmm nmm, Map unitMap) throws DSViewException
    {
        try
        {
            tranz.begin();
            UnitSupport updator = UnitSupport.getInstance();
            updator.updateAUnit(tranz, nmm, unitMap);
        }
        catch (DSViewException dse)
        {
            tranz.setRollbackOnly();
            throw dse;
        }
        catch (SQLException sqle)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".update)" + ": " +
                    "Problem accessing database");
            tranz.setRollbackOnly();
            throw new DSViewException("Problem accessing database", 1);
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".update)" + ": " +
                    "Invalid data. Possibly type");
            tranz.setRollbackOnly();
            throw new DSViewException("Invalid data. Possibly type",
                    1001);
        }
        catch(IllegalArgumentException iae)
        {
            Trace.logError(CNAME, "Problem updating data", iae);
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".update)" + ": " +
                    "Problem updating data " + iae.getMessage());
            tranz.setRollbackOnly();
            throw new DSViewException("Problem updating data",
                    1, iae);
        }
        finally
        {
            tranz.end();
        }
    }
    static UnitSupport getInstance()
    {
        return new UnitSupport();
    }
    /**
     * Applies every key in elementMap to the unit with the oid under "AvctOid", then saves it once
     * at the end. "AvctOid" must hold a Long, or the cast or unboxing fails before anything is
     * looked up. Any key not listed below aborts the whole update with code 1005, so callers may
     * only send supported attribute names.
     */
    void updateAUnit(TransactionManager tzm, Nmm nmm, Map elementMap)
    throws NmmOperationException, SQLException, DSViewException
    {
        long lOid = ((Long)elementMap.get("AvctOid")).longValue();
        /**
         * Get unit assoicated with the oid.
         */
        Unit unit = Unit.find(tzm, lOid);
        /**
         * If the unit could not be found associated with the given oid, then
         * raise an exception.
         */
        if (unit == null)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".update)" + ": " +
                    "Unable to find unit " + lOid);
            throw new DSViewException("Unable to find unit " + lOid,
                    1002);
        }

        java.util.Iterator attrIterator = elementMap.entrySet().iterator();
        // Keys are handled in map iteration order, so when a later key throws, the setters already
        // run have changed the in-memory unit but unit.save is never reached. Category,
        // extended-property and certificate changes are written straight away, so those may
        // already be in the database.
        while (attrIterator.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry)attrIterator.next();
            String szAttr = (String)mapEntry.getKey();
            if (szAttr.equals("AvctAddress"))
            {
                unit.setIpAddress(
                    MapHelper.getMapValueAsString(
                            elementMap, "AvctAddress"));
            }
            else if (szAttr.equals("AvctName"))
            {
                unit.setName(
                        MapHelper.getMapValueAsString(
                                elementMap, "AvctName"));
            }
            else if (szAttr.equals("AvctOid"))
            {
                // do nothing
            }
            else if (szAttr.equals("AvctAssetTag"))
            {
                unit.setAssetTagNumber(
                                     MapHelper.getMapValueAsString(
                                     elementMap, "AvctAssetTag"));
            }
            else if (szAttr.equals("AvctModel"))
            {
                unit.setModelNumber(
                                    MapHelper.getMapValueAsString(
                                    elementMap, "AvctModel"));
            }
            else if (szAttr.equals("AvctPartNumber"))
            {
                unit.setPartNumber(
                                    MapHelper.getMapValueAsString(
                                    elementMap, "AvctPartNumber"));
            }
            else if (szAttr.equals("AvctSerialNumber"))
            {
                unit.setSerialNumber(
                                MapHelper.getMapValueAsString(
                        elementMap, "AvctSerialNumber"));
            }
            else if (szAttr.equals("AvctMigrationNeeded"))
            {
                String szValue = MapHelper.getMapValueAsString(
                                elementMap, "AvctMigrationNeeded");
                // Only the exact strings "true" and "false" are accepted. "true" stores 1 and
                // "false" stores -1; any other value, including "TRUE", fails with code 1001.
                if(szValue.equals("true"))
                    unit.setMigrationStatus(1);
                else if(szValue.equals("false"))
                    unit.setMigrationStatus(-1);
                else
                {
                    M_LOGGER.log(Level.SEVERE, nmm + " ("
                            + CNAME + ".update)" + ": " +
                            "Invalid migrate value " + szValue);
                    throw new DSViewException("Invalid migrate value " + szValue,
                            1001);
                }
            }
            else if (szAttr.equals("AvctBrowserUrl"))
            {
                unit.setBrowserUrl(
                                  MapHelper.getMapValueAsString(
                                  elementMap, "AvctBrowserUrl"));
            }
            else if (szAttr.equals("AvctTelnetPort"))
            {
                unit.setTelnetPort(
                              MapHelper.getMapValueAsInteger(
                              elementMap, "AvctTelnetPort"));
            }
            else if (szAttr.equals("AvctAccountInfo"))
            {
                unit.setAcctInfo(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctAccountInfo"));
            }
            else if (szAttr.equals("AvctDescription"))
            {
                unit.setDescription(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctDescription"));
            }
            else if (szAttr.equals("AvctFirstContactName"))
            {
                unit.setFirstContactName(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctFirstContactName"));
            }
            else if (szAttr.equals("AvctFirstContactPhone"))
            {
                unit.setFirstContactPhone(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctFirstContactPhone"));
            }
            else if (szAttr.equals("AvctSecondContactName"))
            {
                unit.setSecondContactName(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctSecondContactName"));
            }
            else if (szAttr.equals("AvctSecondContactPhone"))
            {
                unit.setSecondContactPhone(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctSecondContactPhone"));
            }
            else if (szAttr.equals("AvctCustom0"))
            {
                unit.setCustom0(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctCustom0"));
            }
            else if (szAttr.equals("AvctCustom1"))
            {
                unit.setCustom1(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctCustom1"));
            }
            else if (szAttr.equals("AvctCustom2"))
            {
                unit.setCustom2(
                              MapHelper.getMapValueAsString(
                              elementMap, "AvctCustom2"));
            }
            else if (szAttr.equals("AvctNotes"))
            {
                unit.setNotes(
                                   MapHelper.getMapValueAsString(
                                   elementMap, "AvctNotes"));
            }
            else if (szAttr.equals("AvctServerOid"))
            {
                // The current server id is the fallback value, so a missing or unparsable
                // "AvctServerOid" leaves it unchanged.
                Long oldValue = new Long(unit.getDSViewServerId());
                unit.setDSViewServerId(MapHelper.getMapValueAsLong(elementMap,
                        "AvctServerOid",oldValue));
            }
            //TODO: with what data type
            else if (szAttr.equals("AvctCategory"))
            {
                // Both the category list and the type are read from elementMap here, so "AvctType"
                // takes effect only when "AvctCategory" is also sent. The separate "AvctType" key
                // below is otherwise ignored.
                setUnitCategoryAndType(tzm, unit, elementMap, nmm);
            }
            else if (szAttr.equals("AvctExtendedProperties"))
            {
                Map mapExtendedProp = null;
                mapExtendedProp = MapHelper.getMapValueAsMap(
                                elementMap, "AvctExtendedProperties", null);
                if(mapExtendedProp != null)
                {
                    Map mapExtendedPropWithNmmId =
                        NmmSettingsHelper.getPropertiesWithNmmId(nmm, mapExtendedProp);
                    NmmSettingsHelper.updateUnitExtendedSettingsInDB(tzm, unit, mapExtendedPropWithNmmId);
                }
            }
            else if (szAttr.equals("AvctUnitCertificate"))
            {
                Object oCert = elementMap.get("AvctUnitCertificate");
                Object oPrivateKey = elementMap.get("AvctUnitCertificatePrivateKey");
                // The certificate and its private key must arrive together with the right types. A
                // certificate without a key fails with code 1001, while a key sent alone is
                // ignored by the branch further down.
                if(oCert == null || oPrivateKey == null ||
                    oCert instanceof X509Certificate == false || oPrivateKey instanceof PrivateKey == false)
                {
                    M_LOGGER.log(Level.SEVERE, nmm + " ("
                            + CNAME + ".update)" + ": " +
                            "Invalid cert/private key ");
                    throw new DSViewException("Invalid cert/private key",
                            1001);
                }
                else
                {
                    /**
                     * OK, so here's where we get complicated.  A cert may not exist
                     * for the object yet.  They are separate database records.
                     * So.. fetch it if exists, else create a new one.
                     */
                    Certificate unitCert = null;
                    unitCert = unit.getCertificate(tzm);
                    if(unitCert == null)
                    {
                        /**
                         * Cert did not exist.  Create a new one and hand it to the
                         * unit.
                         */
                        unitCert = GlobalInjectService.getService(Certificate.class);
                        unitCert.setOwnerId(unit.getOid());
                    }
                    /**
                     * Confication done.  Load our items and persist.
                     */
                    unitCert.setX509Certificate((X509Certificate)oCert);
                    unitCert.setPrivateKey((PrivateKey)oPrivateKey);
                    // The certificate is a separate record and is saved on its own, independent of
                    // the unit.save at the end.
                    unitCert.save(tzm);
                }

            }
            /**
             * The cert private key is handled together with the certificate,
             * so ignore it here.
             */
            else if (szAttr.equals("AvctUnitCertificatePrivateKey"))
            {

            }
            /**
             * If user asks to update unit classification then
             * ignore it.
             */
            else if (szAttr.equals("AvctClassification"))
            {
            }
            /**
             * If user asks to update unit type then
             * ignore it.
             */
            else if (szAttr.equals("AvctType"))
            {
            }
            /**
             * Ignore the DellBlade attribute.
             */
            else if (szAttr.equals("avctDellBlade"))
            {
            }
            else
            {
                M_LOGGER.log(Level.SEVERE, nmm + " ("
                        + CNAME + ".update)" + ": " +
                        "Unit attribute not supported " + szAttr);
                throw new DSViewException("Unsupported Unit Attribute " + szAttr,
                        1005);
            }
        } // end while (attrIterator.hasNext())
        unit.save(tzm);
    }
    /**
     * Set the unit category
     * @param tzm calling parameter
     * @param origUnit calling parameter
     * @param elementMap calling parameter
     * @param nmm calling parameter
     * @throws DSViewException calling exception will be processed
     */
    private void setUnitCategoryAndType(
            TransactionManager tzm, Unit origUnit, Map elementMap, Nmm nmm)
                                                throws DSViewException
    {
        List<String> catList = getCategoryList(elementMap);
        int nUnitType = getUnitType(tzm, origUnit, elementMap, nmm);
        /**
         *  Set unit type - WARNING, this does NOT allow us to change unit type.
         *  It simply lets us persist any attributes related to unittype changes
         */
        origUnit.setUnitType(nUnitType);
        // The string type is kept in step with the numeric type only for units that are not
        // generic target devices.
        if(!origUnit.isGenericTargetDevice())
            origUnit.setType("" + nUnitType);
        /**
         * TODO: what happen if the category does not exist in list provided by nmm?
         */
        try
        {
            String szBlade = MapHelper.getMapValueAsString(elementMap, "avctDellBlade", null);
            if(origUnit.isGenericTargetDevice() && szBlade != null)
            {
            }
            // The old categories are deleted and the new ones added within the enclosing
            // transaction, so the delete is rolled back with the rest of this update if a later
            // step fails.
            origUnit.deleteCategories(tzm);
            origUnit.addCategories(tzm, catList);
            /**
             * Now the categories has been set in db.  Lets see if we can retreive them.
             * If not, we've messed up the list and must report.
             */
            if(!UnitHelper.areCategoriesValid(tzm, origUnit))
            {
                throw new DSViewException("The categories are not defined by the Nmm " + nmm +
                    ". Modification of unit category or type is not allowed.");
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(CNAME, sqle.getMessage());
            throw new DSViewException(sqle);
        }
        catch (NmmOperationException nmmOe)
        {
            Trace.logError(CNAME, nmmOe.getMessage());
            throw new DSViewException(nmmOe);
        }
    }
    /**
     * Get the unit type from the nmm
     * @param tzm calling parameter
     * @param origUnit calling parameter
     * @param elementMap calling parameter
     * @param nmm calling parameter
     * @return the unit type from nmm
     * @throws DSViewException calling exception will be processed
     */
    private int getUnitType(
            TransactionManager tzm, Unit origUnit, Map elementMap, Nmm nmm)
                                throws DSViewException
    {
        // -1 is never returned; every path either assigns a real type or throws.
        int nUnitType = -1;
        try
        {
            String szUnitType = null;
            try
            {
                szUnitType = MapHelper.getMapValueAsString(
                                        elementMap, "AvctType");
            }
            catch(NmmOperationException nmmOe)
            {
                //
                // no unit type provided, just continue on.
                //
            }
            // A missing "AvctType" ends up here, because getMapValueAsString throwing
            // NmmOperationException is swallowed above, so the unit keeps its type.
            if(szUnitType == null)
            {
                /**
                 * Getting here means the user changed some field
                 * besides the unit type, so just use the preexisting type
                 */
                nUnitType = origUnit.getUnitType();
            }
            else
            {
                TypeMapping type =  NmmElementHelper.
                            getTypeMapping(nmm, "avctUnit", szUnitType);
                // The type name must be mapped by this Nmm under "avctUnit"; otherwise the update
                // is refused.
                if(type == null)
                {
                    throw new DSViewException("The Unit type " + szUnitType +
                        " doesn't defined by the Nmm " + nmm +
                            ". Updating unit category or type is not allowed.");
                }
                nUnitType = type.getInternalValue();
            }
            return nUnitType;
        }
        catch (NmmOperationException nmmOe)
        {
            Trace.logError(CNAME, nmmOe.getMessage());
            throw new DSViewException(nmmOe);
        }
    }
    /**
     * Turns "AvctCategory", given as one String or as a List of Strings, into internal category
     * numbers. Names not found in Unit.catMap are skipped silently, and any other value type gives
     * an empty list, which then clears all of the unit's categories.
     */
    private List getCategoryList(Map elementMap)
    {
        List catList = new ArrayList();
        List<String> catStringList = new ArrayList<String>();
        Object catObj = elementMap.get("AvctCategory");
        if(catObj instanceof String)
        {
            catStringList.add((String)catObj);
        }
        else if(catObj instanceof List)
        {
            // The caller's list is used directly and must contain only Strings, or the cast in the
            // loop fails.
            catStringList = (List)catObj;
        }

        Iterator<String> iter = catStringList.iterator();
        while(iter.hasNext())
        {
            String aCat = iter.next();
            Integer nCat = getCategoryValue(aCat);
            if(nCat != null)
                catList.add(nCat);
        }

        return catList;
    }
    /**
     * Performs a reverse lookup by value in Unit.catMap and returns the first matching key, or
     * null when the name is unknown. This is a linear scan over every category.
     */
    private Integer getCategoryValue(String szCategory)
    {
        Integer nCat = null;
        for(Map.Entry<Integer, String> entry: Unit.catMap.entrySet())
        {
            String value = entry.getValue();
            if(value.equals(szCategory))
            {
                nCat = entry.getKey();
                break;
            }
        }
        return nCat;
    }

    /**
     * Rebuilds the topology of one existing unit from the NMM's view of it in elementMap. Only
     * options actually present in propertiesMap are passed to the handler, so absent options keep
     * the handler's defaults.
     */
    public static void updateTopology(Nmm nmm, Map elementMap, Map propertiesMap)
    throws DSViewException
    {
        try
        {
            Map topoUpdateMap = new HashMap();
            NmmUnitInfo nui = new NmmUnitInfo(nmm, elementMap);
            Unit unit = nui.getUnitFromDbase(tranz);
            if(unit == null)
            {
                M_LOGGER.log(Level.SEVERE, nmm + "Unable to find unit");
                throw new DSViewException("Unable to find unit", 1002);
            }
            /**
             * Convert our unit mapped from the NMM connections to
             * a discovered unit.  Discovery data normally sent from
             * a cascading KVM.
             */
            DiscoveredUnit du = DiscoveredUnitHelper.convert(nmm, elementMap);
            topoUpdateMap.put("unitInDatabase", unit);
            topoUpdateMap.put("discoveredUnit", (Object)du);
            topoUpdateMap.put("databaseConnection", (Object)tranz);
            /**
             * Load any options within the property map that we should send on to
             * the handler.
             *
             */
            Boolean bValue;
            bValue = MapHelper.getMapValueAsBoolean(
                                                    propertiesMap, "AvctRemoveOfflineConnections", null);
            if(bValue != null)
                topoUpdateMap.put("removeOfflineConnOption", (Object)bValue);
            bValue = MapHelper.getMapValueAsBoolean(
                                                    propertiesMap, "AvctMergeUnitsByName", null);
            if(bValue != null)
                topoUpdateMap.put("mergeTdsSameNameOption", (Object)bValue);
            bValue = MapHelper.getMapValueAsBoolean(
                                                    propertiesMap, "AvctDeleteUnitsNoConnections", null);
            if(bValue != null)
                topoUpdateMap.put("deleteTdsWithoutConnOption", (Object)bValue);
            bValue = MapHelper.getMapValueAsBoolean(
                                                        propertiesMap, "AvctIncludePmdConnections", null);
            if(bValue != null)
                topoUpdateMap.put("includePmdConnections", (Object)bValue);
            Integer iValue;
            iValue = MapHelper.getMapValueAsInteger(propertiesMap, "port", null);
            if(iValue != null)
                topoUpdateMap.put("port", (Object)iValue);
            //
            // Time to get those names to use
            //
            Map defaultNamesFromNmm = MapHelper.getMapValueAsMap(
                                                    propertiesMap,
                                                    "AvctDefaultNameSettings",
                                                    Collections.EMPTY_MAP);
            Map defaultNames = new HashMap();
            Iterator iter = defaultNamesFromNmm.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                // Classification is not a connection type, so it is skipped before the type
                // lookup.
                if(((String)entry.getKey()).
                                    equals("AvctClassification"))
                        continue;
                int nInternalType =
                    NmmElementHelper.getInternalType(
                                nmm,
                                "avctConnection",
                                (String)entry.getKey());

                // Each default-name entry must map to a Boolean; any other value aborts with code
                // 1001.
                if(entry.getValue() instanceof Boolean == false)
                {
                    M_LOGGER.log(Level.SEVERE, nmm + " ("
                            + CNAME + ".updateTopology)" + ": " +
                            "Invalid data. for connection " + entry.getKey());
                    throw new DSViewException("Invalid data. for connection " +
                                            entry.getKey(),
                                            1001);
                }
                String szDisplayValue =
                    TypeUtil.getConnectionDisplayType(
                            nInternalType,
                            -1,
                            false);
                // Connection types with no display name are dropped rather than stored under an
                // empty key.
                if(szDisplayValue == null || szDisplayValue.length() == 0)
                    continue;
                defaultNames.put(szDisplayValue, entry.getValue());
            }
            if(defaultNames.size() > 0)
                topoUpdateMap.put("addTdConnTypeOption", (Object)defaultNames);
            List scopeList =
                MapHelper.getMapValueAsList(propertiesMap,
                                    "AvctTopologyUpdateScope",
                                    Collections.EMPTY_LIST);

            // An empty scope means a full update. "All" takes priority over the others, and power
            // takes priority over containment and data monitoring, so only the first matching
            // branch runs.
            if(scopeList.isEmpty() ||
               scopeList.contains("avctTopologyUpdateAll"))
                UnitSyncTopologyHelper.performManualTopologyUpdate(topoUpdateMap);
            else if(scopeList.contains("avctTopologyUpdatePower"))
                UnitSyncTopologyHelper.updatePowerConn(topoUpdateMap);
            else if(scopeList.contains("avctTopologyUpdateContainment") ||
                            scopeList.contains("avctTopologyUpdateDataMonitoring"))
            {
                    // Every entry in scopeList is processed, and an unrecognised entry next to a
                    // containment or data monitoring one throws NmmOperationException, which is
                    // reported as code 1001.
                    performContainmentAndDataMonitoringConnectionUpdate(
                            tranz, unit, du, scopeList);
            }
            else
            {
                M_LOGGER.log(Level.SEVERE, nmm + " ("
                        + CNAME + ".updateTopology)" + ": " +
                        "Invalid data for attribute: TOPOLOGY_UPDATE_SCOPE");
                throw new DSViewException("Invalid data for attribute: TOPOLOGY_UPDATE_SCOPE",
                                        1001);
            }
        }
        catch (SQLException sqle)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".updateTopology)" + ": " +
                    "Problem accessing database");
            throw new DSViewException("Problem accessing database", 1);
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".updateTopology)" + ": " +
                    "Invalid data. Possibly type");
            throw new DSViewException("Invalid data. Possibly type",
                    1001);
        }
        catch(IllegalArgumentException iae)
        {
            Trace.logError(CNAME, "Problem updating data", iae);
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".updateTopology)" + ": " +
                    "Problem updating data " + iae.getMessage());
            throw new DSViewException("Problem updating data",
                    1, iae);
        }
        catch(LicenseException le)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + CNAME + ".updateTopology)" + ": " +
                    "A licensing error occurred " + le.getMessage());
            throw new DSViewException("A licensing error occurred",
                    1019, le);
        }
        finally
        {
        }
    }

    /**
     * Adds the operation list to every entity map in place, under "AvctUnitOperations", using the
     * same session id for each.
     */
    public static void addUnitOperations(
                                        NmmApi nmmApi, List entityMapList, String szSessionId)
                                                                throws DSViewException
    {
        /**
         * Now lets get all the operations for the units that met the above test.
         */
        Map operationMap = new HashMap();
        operationMap.put("AvctClassification",
                "avctOperation");
        operationMap.put("AvctOperationClassification",
                "avctOperationGetList");
        operationMap.put("AvctSessionId", szSessionId);

        Iterator iter = entityMapList.iterator();
        while(iter.hasNext())
        {
            Map entityMap = (Map)iter.next();
             List operationList =
             nmmApi.getOperationService().getOperationList(entityMap, operationMap);
             entityMap.put("AvctUnitOperations", operationList);
        }
    }

    static void deleteUnits(Nmm nmm, Map elementMap) throws DSViewException
    {
        DeleteUnit delete = new DeleteUnit(nmm, elementMap);
        delete.delete();
    }
    /**
     * Runs one connection update per scope entry, in list order, each with a fresh info map, so
     * data monitoring can rely on containment that was updated earlier in the same list. The total
     * count is computed but not returned.
     */
    private static void performContainmentAndDataMonitoringConnectionUpdate(
            TransactionManager tzm, Unit parentUnit,
            DiscoveredUnit du, List scopeList) throws SQLException, NmmOperationException
    {
        /**
         * Data monitoring is NOT disjoint from containment.  Alot of queries
         * for it require containment info as well.  This means to properly
         * update data monitoring, we should execute the unique code for each
         * type in sequence.  The main TODO is bridging the total number of
         * updated objects and returning them.
         */
        int nTotalUpdates = 0;
        Iterator iter = scopeList.iterator();
        while(iter.hasNext())
        {
            Map infoMap = new HashMap();
            infoMap.put("unitInDatabase", (Object)parentUnit);
            infoMap.put("discoveredUnit", (Object)du);
            infoMap.put("databaseConnection", (Object)tzm);
            String szType = (String)iter.next();
            if("avctTopologyUpdateContainment".equals(szType))
            {
                /**
                 * Our purpose here is to isolosate physical depenencies where
                 * a unit/portreference is on a unit connected
                 * one unit to another.  That is the user is creating two
                 * autogenerated units (portreferences) which have a parent
                 * and a subordinate unit.  This maybe reflected two to x levels.
                 */
                infoMap.put("connectionType",
                        new Integer(22));
            }
            else if("avctTopologyUpdateDataMonitoring".
                                                                    equals(szType))
            {
                /**
                 * Our purpose here is to isolosate logical depenencies where
                 * one port is logically attached to ONE other port on ONE unit.
                 * ie, kvm serial event target.
                 */
                infoMap.put("connectionType",
                        new Integer(23));
            }
            else
                throw new NmmOperationException("Invalid scope type=" + szType);

            ConnectionsUpdaterInterface cui = new FirstLevelConnectionsUpdater();
            cui.setInfoMap(infoMap);
            int nUpdates = cui.performUpdate();
            nTotalUpdates += nUpdates;
        }
    }

}
