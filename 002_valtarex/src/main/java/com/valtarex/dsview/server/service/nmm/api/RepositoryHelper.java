/*
 * Turns a caller's query attribute map, stored under "AvctQueryAttributes", into parameterised
 * where clauses for units, connections, auth services and user groups. It also maps external
 * search-field names to internal field names and passes filtered list requests on to ActionUtils.
 * Each getWhereClause* method walks the attribute entries and maps every recognised key to a
 * "column = ?" fragment. Each fragment's value or values are appended to an argument list in the
 * same order, so the n-th "?" in the joined clause pairs with the n-th argument. Unknown keys and
 * bad values are logged and thrown as DSViewException with code 1005 or 1001. Results come back in
 * a HashMap read through the three public key constants.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepositoryHelper
{
    // Keys to obtain values from the Map that is returned from the getWhereClause* methods
    public static final String WHERE_CLAUSE_KEY = "whereClause";
    /**
     * The value stored under this key is an Object[] built from the argument list, in the same
     * order as the "?" placeholders in the clause.
     */
    public static final String WHERE_CLAUSE_ARGS_KEY = "whereClauseArgs";
    /**
     * Only the unit query stores this key; its value is a List<Integer> of keys from Unit.catMap
     * whose names matched the requested categories.
     */
    public static final String WHERE_CLAUSE_CATEGORY_KEY = "whereClauseCategories";
    
    /**
     * Used with the Nmm instance as the prefix of every log message, so a log line names both the
     * NMM and the failing method.
     */
    private static final String CNAME = "RepositoryHelper";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    
    /**
     * Private and empty so the class cannot be instantiated; every member is static.
     */
    private RepositoryHelper()
    {
        
    }

    /**
     * Pure pass-through to ActionUtils.getList with the arguments unchanged; szFilterFields can be
     * the comma-separated internal field list built by getFilterFields.
     */
    public static List getFilteredList(Class clazz, String szWhere, Object oParams,
            String szSort, String szFilter, String szFilterFields)
    {
        return ActionUtils.getList(clazz, szWhere, oParams,
                szSort, szFilter, szFilterFields); 
    }
    
    /**
     * Reads the list of external field names under "AvctSearchFields", translates each through
     * searchFieldsMap and joins the results with commas. For example, ["AvctName","AvctAddress"]
     * with a map {AvctName→m_szName, AvctAddress→m_szIpAddress} yields "m_szName,m_szIpAddress".
     * Only the field list is checked here, despite the wording of the error message.
     */
    public static String getFilterFields(Nmm nmm, Map searchFieldsMap, Map filterMap)
    throws DSViewException
    {
        List filterFieldsList = (List) filterMap.get("AvctSearchFields");
        // A null or empty list is rejected with code 1005; this also guarantees at least one field
        // is appended below, so the final substring never runs on an empty string.
        if ((filterFieldsList == null) || filterFieldsList.isEmpty())
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getFilterFields): " +
                    "At least one filter field and a filter string must be provided");
            throw new DSViewException("At least one filter field and a filter string must be " +
                    "provided", 1005);
        }
        
        String szFilterFields = "";
        Iterator iter = filterFieldsList.iterator();
        while (iter.hasNext())
        {
            String szExtField = (String) iter.next();
            // A single external name with no mapping rejects the whole request instead of being
            // skipped.
            String szIntField = (String) searchFieldsMap.get(szExtField);
            if (szIntField == null)
            {
                M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getFilterFields):" +
                        " Attribute not supported " + szExtField);
                throw new DSViewException("Unsupported Attribute " + szExtField,
                        1005);
            }
            szFilterFields += szIntField + ","; 
        }
        // Every pass of the loop appends "name," or throws, so the result always ends in one
        // comma, and this drops it.
        return szFilterFields.substring(0, szFilterFields.length() -1);
    }
    
    /**
     * Builds the unit where clause, its ordered arguments and a category key list from the
     * attributes map. Attribute values are not taken from the entry itself but re-read by key
     * through MapHelper, which converts them to String, Long or Integer and throws
     * NmmOperationException when conversion fails.
     */
    public static Map getWhereClauseForUnitQuery(Nmm nmm, Map filterMap) throws DSViewException
    {
        // filterMap must hold a Map under this key; the loop below dereferences it without a null
        // check.
        Map attributes = (Map) filterMap.get("AvctQueryAttributes");
        String szWhere = null;                                              // The where clause
        List lArguments = new ArrayList();                                  // Args for the where clause
        List<Integer> catQueryList = new ArrayList<Integer>();              // Categories for query
        
        // Build up the where clause for the query
        String szAttr = null;
        try
        {
            for (Iterator attrIterator = attributes.entrySet().iterator(); 
                        attrIterator.hasNext();)
            {
                Map.Entry mapEntry = (Map.Entry) attrIterator.next();
                szAttr = (String) mapEntry.getKey();
                String szAdditionalWhere = null;
                
                // Add the clause for the current attribute and save value to where arg list
                if (szAttr.equals("AvctAddress"))
                {
                    szAdditionalWhere = "m_szIpAddress = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctAddress"));
                }
                else if (szAttr.equals("AvctName"))
                {
                    szAdditionalWhere = "m_szName = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctName"));
                }
                else if (szAttr.equals("AvctOid"))
                {
                    szAdditionalWhere = "m_lOid = ?";
                    lArguments.add(MapHelper.getMapValueAsLong(attributes, "AvctOid"));
                }
                else if (szAttr.equals("AvctServerOid"))
                {
                    szAdditionalWhere = "m_lDSViewServerId = ?";
                    lArguments.add(MapHelper.getMapValueAsLong(attributes, "AvctServerOid"));
                }
                else if (szAttr.equals("AvctType"))
                {
                    szAdditionalWhere = "m_szType = ?";
                    // The external type name is converted to the internal unit type for
                    // "avctUnit", then passed as a String argument rather than a number.
                    lArguments.add(String.valueOf(NmmElementHelper.getInternalType(nmm, 
                            "avctUnit", MapHelper.getMapValueAsString(attributes, "AvctType"))));
                }
                else if (szAttr.equals("AvctAssetTag"))
                {
                    szAdditionalWhere = "m_szAssetTagNumber = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctAssetTag"));
                }
                else if (szAttr.equals("AvctModel"))
                {
                    szAdditionalWhere = "m_szModelNumber = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctModel"));
                }
                else if (szAttr.equals("AvctDescription"))
                {
                    szAdditionalWhere = "m_szDescription = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctDescription"));
                }
                else if (szAttr.equals("AvctMigrationNeeded"))
                {
                    // The value is compared case-sensitively: "true" matches status 1, "false"
                    // matches either -1 or 2, and anything else, such as "True", raises 1001.
                    String szValue = MapHelper.getMapValueAsString(attributes,
                            "AvctMigrationNeeded");
                    if (szValue.equals("true"))
                    {
                        szAdditionalWhere = "m_nMigrationStatus = ?";
                        lArguments.add(new Integer(1));
                    }
                    else if (szValue.equals("false"))
                    {
                        // This fragment has two placeholders, so exactly two arguments are added
                        // in the order -1 then 2 to keep them aligned.
                        szAdditionalWhere = "(m_nMigrationStatus = ? OR m_nMigrationStatus = ?)";
                        lArguments.add(new Integer(-1));
                        lArguments.add(new Integer(2));
                    }
                    else
                    {
                        M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                                ".getWhereClauseForUnitQuery): Invalid migrate value " + szValue);
                        throw new DSViewException("Invalid migrate value " + szValue,
                                1001);
                    }
                }
                else if (szAttr.equals("AvctPartNumber"))
                {
                    szAdditionalWhere = "m_szPartNumber = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctPartNumber"));
                }
                else if (szAttr.equals("AvctSerialNumber"))
                {
                    szAdditionalWhere = "m_szSerialNumber = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctSerialNumber")); 
                }
                else if (szAttr.equals("AvctBrowserUrl"))
                {
                    szAdditionalWhere = "m_szBrowserUrl = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctBrowserUrl"));
                }
                else if (szAttr.equals("AvctTelnetPort"))
                {
                    szAdditionalWhere = "m_nTelnetPort = ?";
                    lArguments.add(MapHelper.getMapValueAsInteger(attributes, "AvctTelnetPort"));
                }
                else if (szAttr.equals("AvctAccountInfo"))
                {
                    szAdditionalWhere = "m_szAcctInfo = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctAccountInfo"));
                }
                else if (szAttr.equals("AvctFirstContactName"))
                {
                    szAdditionalWhere = "m_szFirstContactName = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctFirstContactName"));
                }
                else if (szAttr.equals("AvctFirstContactPhone"))
                {
                    szAdditionalWhere = "m_szFirstContactPhone = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes,
                            "AvctFirstContactPhone"));
                }
                else if (szAttr.equals("AvctSecondContactName"))
                {
                    szAdditionalWhere = "m_szSecondContactName = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes,
                            "AvctSecondContactName"));
                }
                else if (szAttr.equals("AvctSecondContactPhone"))
                {
                    szAdditionalWhere = "m_szSecondContactPhone = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes,
                            "AvctSecondContactPhone"));
                }
                else if (szAttr.equals("AvctCustom0"))
                {
                    szAdditionalWhere = "m_szCustom0 = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctCustom0"));
                }
                else if (szAttr.equals("AvctCustom1"))
                {
                    szAdditionalWhere = "m_szCustom1 = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctCustom1"));
                }
                else if (szAttr.equals("AvctCustom2"))
                {
                    szAdditionalWhere = "m_szCustom2 = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctCustom2"));
                }
                else if (szAttr.equals("AvctNotes"))
                {
                    szAdditionalWhere = "m_szNotes = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctNotes"));
                }
                else if (szAttr.equals("AvctCategory"))
                {
                    // Categories add no where fragment; szAdditionalWhere stays null, so addWhere
                    // leaves the clause unchanged and the matches go into catQueryList instead.
                    List<String> categoryList = null;
                    try
                    {
                        // The value is first read as a list; if MapHelper cannot supply a list,
                        // the fallback below reads it as a single string and splits it with
                        // Utils.stringToStringList.
                        categoryList = MapHelper.getMapValueAsList(attributes, "AvctCategory", 
                                Collections.EMPTY_LIST);
                    }
                    catch (NmmOperationException ex1)
                    {
                        /* Fall back to reading the category value as a string list */
                        categoryList = new ArrayList<String>();
                        try
                        {
                            categoryList = Utils.stringToStringList(MapHelper.getMapValueAsString(
                                    attributes, "AvctCategory", null));
                        }
                        catch (NmmOperationException ex2)
                        {
                            String szMsg = "Unable to retrieve unit category info from plug-in";
                            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                                    ".getWhereClauseForUnitQuery):" + szMsg + ". " + ex2.getMessage());
                            // Both reads failing means no usable category value exists, reported
                            // as 1001.
                            throw new DSViewException("Missing category value. ", 
                                    1001);
                        }
                    }
                    
                    // Build up internal category list that matches provided strings.
                    //  if there are no categories that map, throw an invalid value exception.
                    Set<Map.Entry<Integer, String>> categorySet = Unit.catMap.entrySet();
                    for (Map.Entry<Integer, String> entryPair: categorySet)
                    {
                        if (categoryList.contains(entryPair.getValue()))
                        {
                            catQueryList.add(entryPair.getKey());
                        }
                    }
                    // Only a request in which no name matches at all is rejected; a partial match
                    // is accepted.
                    if (catQueryList.isEmpty())
                    {
                        String szValue = Utils.listToString(categoryList);
                        M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                                ".getWhereClauseForUnitQuery): Invalid category value " + szValue);
                        throw new DSViewException("Invalid category value " + szValue,
                                1001);
                    }
                }
                else if (szAttr.equals("AvctMobileDeviceAccess"))
                {
                    String szValue = MapHelper.getMapValueAsString(attributes, 
                            "AvctMobileDeviceAccess");
                    // Only the exact strings "true" and "false" pass; Boolean's string constructor
                    // then turns them into the matching Boolean argument.
                    if (szValue.equals("true") || szValue.equals("false"))
                    {
                        szAdditionalWhere = "m_byAccessibleByMobileDevice = ?";
                        lArguments.add(new Boolean(szValue));
                    }
                    else
                    {
                        M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                                ".getWhereClauseForUnitQuery): Invalid mobile device access value " 
                                + szValue);
                        throw new DSViewException("Invalid mobile device access value " + szValue,
                                1001);
                    }
                }
                else
                {
                    // This DSViewException is not an NmmOperationException, so it passes straight
                    // out of the catch below with its code 1005.
                    M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                            ".getWhereClauseForUnitQuery): Unit attribute not supported " 
                            + szAttr);
                    throw new DSViewException("Unsupported Unit Attribute " + szAttr,
                            1005);
                }
                
                // Add clause for current attribute to main where
                szWhere = addWhere(szWhere, szAdditionalWhere);
            }
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getWhereClauseForUnitQuery): Invalid Attribute " + szAttr + " " + noe);
            throw new DSViewException("Invalid data provided " + szAttr,
                    1001);
        }
        
        // Ensure we have filter data
        if ((szWhere == null) && (catQueryList.size() == 0))
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getWhereClauseForUnitQuery): No unit attributes provided");
            throw new DSViewException("No unit attributes provided",
                    1005);            
        }
        
        // Return appropriate data for use in obtaining units
        Map retMap = new HashMap();
        retMap.put(WHERE_CLAUSE_KEY, szWhere);
        // The list order matches the placeholder order in szWhere, for example "m_szName = ? AND
        // m_lOid = ?" with ["host1", 42L].
        retMap.put(WHERE_CLAUSE_ARGS_KEY, lArguments.toArray());
        retMap.put(WHERE_CLAUSE_CATEGORY_KEY, catQueryList);
        return retMap;
    }
    
    /**
     * Builds the connection where clause. The A and Z endpoint maps are first resolved to stored
     * units, and their oids become the first conditions. The remaining attributes are then handled
     * the same way as in the unit query, with no category handling.
     */
    public static Map getWhereClauseForConnectionQuery(Nmm nmm, Map filterMap)
    throws DSViewException
    {
        // Get supplied attributes
        Map attributes = (Map) filterMap.get("AvctQueryAttributes");
        
        // Ensure user provided at least one endpoint or an oid
        Map aEnd = (Map) attributes.get("AvctAEnd");
        // getUnit returns null for a missing endpoint map; a lookup that finds no unit is treated
        // the same as no endpoint.
        Unit aEndUnit = getUnit(nmm, aEnd);
        Map zEnd = (Map) attributes.get("AvctZEnd");
        Unit zEndUnit = getUnit(nmm, zEnd);
        // Read by a direct cast here, so the value must already be a Long; the loop later converts
        // the same key again through MapHelper.
        Long lOid = (Long) attributes.get("AvctOid");
        // At least one usable endpoint or an oid is required; anything else is rejected with 1001.
        if (aEndUnit == null && zEndUnit == null && lOid == null)
        {
            M_LOGGER.log(Level.WARNING, nmm + " (" + CNAME + 
                ".getByQuery): No A or Z endpoint specified/found or oid");
            throw new DSViewException("No A or Z endpoint specified/found or oid",
                            1001);
        }
        
        // Build up Where clause
        String szWhere = null;
        List lArguments = new ArrayList();
        // Endpoint conditions are added before the loop, so their oid arguments come first,
        // matching the first placeholders in the clause.
        if (aEndUnit != null)
        {
            szWhere = addWhere(szWhere, "m_lUserSideUnitId = ?");
            lArguments.add(new Long(aEndUnit.getOid()));
        }
        if (zEndUnit != null)
        {
            szWhere = addWhere(szWhere, "m_lTargetSideUnitId = ?");
            lArguments.add(new Long(zEndUnit.getOid()));
        }
        String szAttr = null;
        
        try
        {
        	for (Iterator attrIterator = attributes.entrySet().iterator(); 
                     attrIterator.hasNext();)
            {
                Map.Entry mapEntry = (Map.Entry) attrIterator.next();
                szAttr = (String) mapEntry.getKey();
                String szAdditionalWhere = null;
                if (szAttr.equals("AvctAEndPort"))
                {
                    szAdditionalWhere = "m_nUserPort = ?";
                    lArguments.add(MapHelper.getMapValueAsInteger(attributes, 
                            "AvctAEndPort"));
                }
                else if (szAttr.equals("AvctAEndLabel"))
                {
                    szAdditionalWhere = "m_szUserPortLabel = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, 
                            "AvctAEndLabel"));
                }
                else if (szAttr.equals("AvctZEndPort"))
                {
                	szAdditionalWhere = "m_nTargetPort = ?";
                	lArguments.add(MapHelper.getMapValueAsInteger(attributes, 
                            "AvctZEndPort"));
                }
                else if (szAttr.equals("AvctZEndLabel"))
                {
                	szAdditionalWhere = "m_szTargetPortLabel = ?";
                	lArguments.add(MapHelper.getMapValueAsString(attributes, 
                            "AvctZEndLabel"));
                    }
                else if (szAttr.equals("AvctIdentifier"))
                {
                    szAdditionalWhere = "m_szConnectionId = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes,
                    		"AvctIdentifier"));
                }
                else if (szAttr.equals("AvctType"))
                {
                    szAdditionalWhere = "m_nType = ?";
                    // The external type name is converted for "avctConnection" and passed as an
                    // Integer, unlike the String used for unit types.
                    lArguments.add(new Integer(NmmElementHelper.getInternalType(
                            nmm, "avctConnection",
                            MapHelper.getMapValueAsString(attributes, "AvctType"))));
                }
                else if (szAttr.equals("AvctOid"))
                {
                    szAdditionalWhere = "m_lOid = ?";
                    lArguments.add(MapHelper.getMapValueAsLong(attributes, "AvctOid"));
                }
                else if (szAttr.equals("AvctAEnd"))
                {
                    // Endpoint already handled above
                }
                else if (szAttr.equals("AvctZEnd"))
                {
                    // Endpoint already handled above
                }
                else if (szAttr.equals("AvctConnZendRelationship"))
                {
                	szAdditionalWhere = "m_nTargetSideRelationshipType = ?";
                	// A missing value defaults to "", which is not expected to be in the map; it
                	// is then rejected below with 1005 like any other unknown value.
                	String szExternRelationShipType = MapHelper.getMapValueAsString(attributes, "AvctConnZendRelationship", "");
                	// Two lookups turn the external string into a RelationshipType, then into the
                	// internal integer stored as the argument.
                	UnitConnection.RelationshipType rt = UnitConnection.externConnRelationshipMap.get(szExternRelationShipType);
                    if(rt == null)
                    {
                        String szMsg =  "Connection attribute value=" + szExternRelationShipType + " for attribute=" + szAttr + " not supported";
                        M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getWhereClauseForConnectionQuery): " + szMsg);
                        throw new DSViewException(szMsg, 1005);
                    }
                	lArguments.add(new Integer(UnitConnection.internConnRelationshipMap.get(rt).intValue()));
                }
                else
                {
                    M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                               ".getWhereClauseForConnectionQuery): Connection attribute not supported " 
                               + szAttr);
                    throw new DSViewException("Unsupported Connection Attribute " + szAttr,
                            1005);
                }
                szWhere = addWhere(szWhere, szAdditionalWhere);
            }
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getWhereClauseForConnectionQuery): Invalid Attribute " + szAttr + " " + noe);
            throw new DSViewException("Invalid data provided " + szAttr,
                    1001);
        }
            
        if (szWhere == null)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getWhereClauseForConnectionQuery): No unit attributes provided");
            throw new DSViewException("No unit attributes provided",
                    1005);            
        }

        // Return appropriate data for use in obtaining connections
        Map retMap = new HashMap();
        retMap.put(WHERE_CLAUSE_KEY, szWhere);
        retMap.put(WHERE_CLAUSE_ARGS_KEY, lArguments.toArray());
        return retMap;
    }
    
    /**
     * Builds the auth service where clause from at most the name, type and oid attributes.
     * Fragments are joined inline with " AND ", the same way addWhere joins them for non-empty
     * fragments.
     */
    public static Map getWhereClauseForAuthSvcQuery(Nmm nmm, Map filterMap)
    throws DSViewException
    {
        Map attributes = (Map) filterMap.get("AvctQueryAttributes");
        
        String szWhere = null;
        List lArguments = new ArrayList();
        String szAttr = null;
        
        try
        {
            for (Iterator attrIterator = attributes.entrySet().iterator(); 
                attrIterator.hasNext();)
            {
                Map.Entry mapEntry = (Map.Entry) attrIterator.next();
                szAttr = (String) mapEntry.getKey();
                String szAdditionalWhere = null;
                if (szAttr.equals("AvctName"))
                {
                    szAdditionalWhere = "m_szName = ?";
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctName"));
                }
                else if (szAttr.equals("AvctType"))
                {
                    szAdditionalWhere = "m_nType = ?";
                    String szValue = MapHelper.getMapValueAsString(attributes, "AvctType");
                    // Only Active Directory is supported
                    if (szValue.equals("avctActiveDirectory"))
                    {
                        lArguments.add(new Integer(3));
                    }
                    else
                    {
                        M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                                ".getWhereClauseForAuthSvcQuery): Invalid type value " + szValue);
                        throw new DSViewException("Invalid type value " + szValue,
                                1001);
                    }
                }
                else if (szAttr.equals("AvctOid"))
                {
                    szAdditionalWhere = "m_lOid = ?";
                    lArguments.add(MapHelper.getMapValueAsLong(attributes, "AvctOid"));
                }
                else
                {
                    M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                            ".getWhereClauseForAuthSvcQuery): Auth Service attribute not supported " 
                            + szAttr);
                    throw new DSViewException("Unsupported Auth Service Attribute " + szAttr,
                            1005);
                }
                
                if (szWhere == null)
                {
                    szWhere = szAdditionalWhere;
                }
                else
                {
                    szWhere += " AND " + szAdditionalWhere;
                }
            }
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getWhereClauseForAuthSvcQuery): Invalid Attribute " + szAttr + " " + noe);
            throw new DSViewException("Invalid data provided " + szAttr,
                    1001);
        }
            
        // An empty attributes map leaves szWhere null and is rejected with 1005.
        if (szWhere == null)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getWhereClauseForAuthSvcQuery): No Auth Service attributes provided");
            throw new DSViewException("No Auth Service attributes provided",
                    1005);            
        }
        
        // Return appropriate data for use in obtaining auth services
        Map retMap = new HashMap();
        retMap.put(WHERE_CLAUSE_KEY, szWhere);
        retMap.put(WHERE_CLAUSE_ARGS_KEY, lArguments.toArray());
        return retMap;
    }
    
    /**
     * Builds the user group where clause from type and domain only. Unlike the other builders, it
     * has no empty-result check: an empty attributes map returns a null clause with an empty
     * argument array.
     */
    public static Map getWhereClauseForUserGroupQuery(Nmm nmm, Map filterMap)
    throws DSViewException
    {
        Map attributes = (Map) filterMap.get("AvctQueryAttributes");
        
        String szWhere = null;
        List lArguments = new ArrayList();
        String szAttr = null;
        
        try
        {
            for (Iterator attrIterator = attributes.entrySet().iterator(); 
                attrIterator.hasNext();)
            {
                String szAdditionalWhere = null;
                Map.Entry mapEntry = (Map.Entry) attrIterator.next();
                szAttr = (String) mapEntry.getKey();
                if (szAttr.equals("AvctType"))
                {
                    szAdditionalWhere = "m_nType = ?";
                    // The type value is passed through as a String with no conversion to an
                    // internal type.
                    lArguments.add(MapHelper.getMapValueAsString(attributes, "AvctType"));
                }
                else if (szAttr.equals("AvctDomain"))
                {
                    // The domain value is converted to a Long and compared against the domain id
                    // column.
                    szAdditionalWhere = "m_lDomainId = ?";
                    lArguments.add(MapHelper.getMapValueAsLong(attributes, "AvctDomain"));
                }
                else
                {
                    M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                            ".getWhereClauseForUserGroupQuery): UserGroup attribute not supported " 
                            + szAttr);
                    throw new DSViewException("Unsupported User Group Attribute " + szAttr,
                            1005);
                }
                if (szWhere == null)
                {
                    szWhere = szAdditionalWhere;
                }
                else
                {
                    szWhere += " AND " + szAdditionalWhere;
                }
            }
        }
        catch (NmmOperationException noe)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getWhereClauseForUserGroupQuery): Invalid Attribute " + szAttr + " " + noe);
            throw new DSViewException("Invalid data provided " + szAttr,
                    1001);
        }
        
        // Return appropriate data for use in obtaining user groups
        Map retMap = new HashMap();
        retMap.put(WHERE_CLAUSE_KEY, szWhere);
        retMap.put(WHERE_CLAUSE_ARGS_KEY, lArguments.toArray());
        return retMap;
    }
    
    /**
     * Joins a new fragment onto an existing clause with " AND ". A null or empty new fragment
     * returns the base unchanged, and a null or empty base returns the fragment alone. For
     * example, addWhere(null, "m_lOid = ?") gives "m_lOid = ?", and addWhere("m_szName = ?",
     * "m_lOid = ?") gives "m_szName = ? AND m_lOid = ?".
     */
    private static String addWhere(String szBaseWhere, String szNewWhere)
    {
        if (szNewWhere != null && szNewWhere.length() > 0)
        {
            if ((szBaseWhere != null) && (szBaseWhere.length() > 0))
            {
                return szBaseWhere + " AND " + szNewWhere;
            }
            else
            {
                return szNewWhere;
            }
        }
        return szBaseWhere;
    }
    
    /**
     * Resolves an endpoint map to a stored Unit. A null map yields null, a map not classified as a
     * unit raises 1005, and otherwise an NmmUnitInfo built from the map performs the database
     * lookup.
     */
    private static Unit getUnit(Nmm nmm, Map unitMap) throws DSViewException
    {
        if (unitMap == null)
        {
            return null;
        }
        
        if (MapHelper.isUnitClassification(unitMap) == false)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + 
                    ".getUnit): Classification for endpoint not supported");
            throw new DSViewException("Classification for endpoint not supported",
                    1005);
        }
        
        NmmUnitInfo nui = new NmmUnitInfo(nmm, unitMap);
        return nui.getUnitFromDbase();
    }
}
