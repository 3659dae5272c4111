/*
 * Translates between plug-in attribute maps and stored UnitConnection records. The two static
 * query methods build a filter from the caller's map, load the matching connections and convert
 * each one into a generic map with NmmConnectionHelper. update opens a transaction on the shared
 * static TransactionManager and hands a fresh instance to updateAConnection. That method applies
 * each supported attribute to the found connection and then saves the connection, or deletes it
 * when the A end is cleared. Failures are logged and surface as DSViewException with a numeric
 * code, and update marks the transaction for rollback before rethrowing.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.nmm.mapping.DiscoveredUnitHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Support methods for mapping plug-in connections to UnitConnections.
 */
public class ConnectionSupport
{
    /**
     * Every static method here reads this shared field, and update passes it down to
     * updateAConnection, so it must be set before any of them is called.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Holds the oids of old end units that addCascadeDevice found to be cascade-only. It is
     * created lazily, so it stays null until the first such unit. update builds a new instance for
     * each call, so the list covers a single update only.
     */
    private List m_cascadeDeviceList;
    /**
     * Maps external attribute names to UnitConnection bean field names. getBySearchFilter passes
     * it to RepositoryHelper.getFilterFields to choose which fields the search string is matched
     * against.
     */
    private static Map m_searchFieldsMap = new HashMap<String,String>();
    
    private static final String TRACE_CONTEXT = "ConnectionSupport"; 
    
    /**
     * Runs once when the class loads, so the map is filled before any search can read it.
     */
    static
    {
        // maps external attribute names to UnitConnection bean fields
        m_searchFieldsMap.put("AvctOid", "oid");
        m_searchFieldsMap.put("AvctAEnd", "userSideUnitId");
        m_searchFieldsMap.put("AvctAEndLabel", "userPortLabel");
        m_searchFieldsMap.put("AvctAEndPort", "userPort");
        m_searchFieldsMap.put("AvctZEnd", "targetSideUnitId");
        m_searchFieldsMap.put("AvctZEndLabel", "targetPortLabel");
        m_searchFieldsMap.put("AvctZEndPort", "targetPort");
        m_searchFieldsMap.put("AvctIdentifier", "connectionId");
        m_searchFieldsMap.put("AvctConnZendRelationship", "targetSideRelationshipType");
    }

    private static final String CNAME = "ConnectionSupport";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    /**
     * Asks RepositoryHelper for a parameterised where clause built from filterMap. The clause
     * comes back under "whereClause" and its arguments under "whereClauseArgs". The method loads
     * every matching connection and converts each one into a map, so it returns an empty list when
     * nothing matches.
     */
    public static List getByQuery(Nmm nmm, Map filterMap) throws DSViewException
    {
        Map whereMap = null;
        String szWhere = null;
        Object[] aArgs = null;
        List list = null;
        List mapList = new ArrayList();
        // whereMap is dereferenced without a null check, so the helper must always return a map.
        whereMap = RepositoryHelper.getWhereClauseForConnectionQuery(nmm, filterMap);
        szWhere = (String) whereMap.get("whereClause");
        aArgs = (Object[]) whereMap.get("whereClauseArgs");
        
        try
        {
        	// The clause text is passed through transferColumn for the UnitConnection class before
        	// it reaches the query, and the argument array is used unchanged.
        	szWhere = BaseConfiguerMapping.transferColumn(UnitConnection.class, szWhere);
        	
            list = UnitConnection.findAllWithoutCache(tranz, szWhere, aArgs, null);
            // If any single row fails to convert, the whole call is aborted, and no partial list
            // is returned.
            Iterator listIter = list.iterator();
            UnitConnection connection;
            while (listIter.hasNext())
            {
                connection = (UnitConnection) listIter.next();
                // convert this connection to generic map
                mapList.add(NmmConnectionHelper.convertUnitConnection(tranz, nmm, connection));
            }
        }
        catch (SQLException sqlException)
        {
            // Both failure kinds are traced and logged, then replaced by a new DSViewException
            // with code 1, so callers get only the message and code and not the original
            // exception.
            Trace.logError(TRACE_CONTEXT, "Problem retreiving data", sqlException);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Problem retreiving data "
                    + sqlException.getMessage());
            throw new DSViewException("Problem retreiving data", 1);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "Problem converting data", noe);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getByQuery): Problem converting data "
                    + noe.getMessage());
            throw new DSViewException("Problem converting data", 1);
        }
        return mapList;
    }

    /**
     * Requires a non-empty "AvctSearchString". The fields it is matched against come from
     * getFilterFields and the static name map. When "AvctQueryAttributes" is present, a where
     * clause from the same helper used by getByQuery narrows the rows further. The matches arrive
     * as CachingBeanWrapper objects, and each one is unwrapped and converted into a map.
     */
    public static List getBySearchFilter(Nmm nmm, Map filterMap) throws DSViewException
    {
        List connBeanList;

        Map whereMap = null;
        String szWhere = null;
        Object[] aArgs = null;

        // Filter value
        String szFilter = (String) filterMap.get("AvctSearchString");
        // Both null and the empty string are rejected with code 1005 before any database work is
        // done.
        if (szFilter == null || szFilter.length() == 0) {
        	M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getBySearchFilter): A filter string must be provided");
        	throw new DSViewException("A filter string must be provided", 1005);
        }

        // Filter fields set by calling plug-in (Searchable or Hierachical)
        String szFilterFields = RepositoryHelper.getFilterFields(nmm, m_searchFieldsMap, filterMap);

        // Only filter based on the fields contained in the query attributes,
        // those not included there are ignored
        if (filterMap.containsKey("AvctQueryAttributes")) {
        	// This only runs when the query-attribute key is present; otherwise szWhere and aArgs
        	// are still null when they are handed to getFilteredList.
        	whereMap = RepositoryHelper.getWhereClauseForConnectionQuery(nmm, filterMap);
        	szWhere = (String) whereMap.get("whereClause");
        	aArgs = (Object[]) whereMap.get("whereClauseArgs");
        }

        // Call repository helper find list with defined table object, filter
        // value, filter field names, and 'where' clause
        connBeanList = RepositoryHelper.getFilteredList(
			UnitConnection.class,
			szWhere,
			aArgs,
			"type",
			szFilter,
			szFilterFields
        );

        // getFilteredList is called before this try, so these handlers cover only the iteration
        // and the conversion of its results.
        try {
            // Create empty ArrayList of Maps
            List retList = new ArrayList();
            // Iterate through returned list of beans and convert them back to a
            // map
            CachingBeanWrapper bean;
            for (Iterator iter = connBeanList.iterator(); iter.hasNext();) {
                // Each element is expected to be a CachingBeanWrapper whose wrapped bean is a
                // UnitConnection; both casts depend on that.
                bean = (CachingBeanWrapper) iter.next();
                // Add converted map to return list
                retList.add(NmmConnectionHelper.convertUnitConnection(tranz, nmm, (UnitConnection) bean.getBean()));
            }

            return retList;
        } catch (NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "Problem converting data", noe);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getBySearchFilter): Problem converting data " + noe.getMessage());
            throw new DSViewException("Problem converting data", 1);
        } catch (Exception sqlException) {
            // Any other exception, including a ClassCastException from the casts above, lands here
            // and is reported as a retrieval problem with code 1.
            Trace.logError(TRACE_CONTEXT, "Problem retreiving data", sqlException);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".getBySearchFilter): Problem retreiving data "  + sqlException.getMessage());
            throw new DSViewException("Problem retreiving data", 1);
        }
    }

	/**
	 * Runs the whole update in one transaction; a failure marks it for rollback, and
	 * end() always runs.
	 */
	public static void update(Nmm nmm, Map elementMap) throws DSViewException 
	{
		try {
			// begin must come before updateAConnection because that method reads and writes
			// through the same tranz, which it receives as tzm. The catches map the failures to
			// codes: SQL errors become 1, NmmOperationException becomes 1001, and
			// IllegalArgumentException becomes 1 with the cause kept. A DSViewException is
			// rethrown unchanged, keeping its own code.
			tranz.begin();
			getInstance().updateAConnection(tranz, elementMap, nmm);
		} catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".update): Problem accessing database");
            tranz.setRollbackOnly();
            throw new DSViewException("Problem accessing database", 1);
		} catch (NmmOperationException noe) {
			M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".update): Invalid data. Possibly type");
            tranz.setRollbackOnly();
            throw new DSViewException("Invalid data. Possibly type", 1001);
		} catch (IllegalArgumentException e) {
            Trace.logError(TRACE_CONTEXT, "Problem updating data", e);
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".update): Problem updating data " + e.getMessage());
            tranz.setRollbackOnly();
            throw new DSViewException("Problem updating data", 1, e);
		} catch (DSViewException dse) {
            tranz.setRollbackOnly();
            throw dse;
		} finally {
            tranz.end();
        }
	}

    /**
     * Returns a new object on every call, so the cascade list starts out null for each update.
     */
    static ConnectionSupport getInstance()
    {
        return new ConnectionSupport();
    }

    /**
     * Looks up the connection named by "AvctOid", then walks the map's entries in iteration order
     * and applies each supported attribute. Keys that are recognised but ignored are skipped, and
     * any unknown key aborts with code 1005. At the end the connection is deleted if the A end was
     * cleared, and saved otherwise.
     */
    void updateAConnection(TransactionManager tzm, Map elementMap, Nmm nmm) throws NmmOperationException, SQLException,
            DSViewException
    {
        // "AvctOid" must be present and must be a Long; a missing value fails on unboxing before
        // any lookup is made.
        long lOid = (Long) elementMap.get("AvctOid");

        boolean bDeleteConnection = false;
        // A missing row is reported with code 1002.
        UnitConnection connection = UnitConnection.find(tzm, lOid);
        if (connection == null)
        {
            M_LOGGER.log(Level.SEVERE, nmm + "Unable to find connection " + lOid);
            throw new DSViewException("Unable to find connection " + lOid, 1002);
        }
        
        Iterator attrIterator = elementMap.entrySet().iterator();
        while (attrIterator.hasNext())
        {
            Map.Entry mapEntry = (Map.Entry) attrIterator.next();
            String szAttr = (String) mapEntry.getKey();
            if (szAttr.equals("AvctAEnd"))
            {
            	
                // add old AendUnit to the cascaded device list
                addCascadeDevice(tzm, connection.getUserSideUnit(tzm));
                // getEndUnitOid turns a null value into -1. Example: {"AvctOid": 42L, "AvctAEnd":
                // null} gives lToBeOid = -1, so the current user-side unit id is checked instead
                // and bDeleteConnection becomes true.
                long lToBeOid = getEndUnitOid(nmm, elementMap.get("AvctAEnd"));
                long lOidToCheck = lToBeOid;
                if (lToBeOid == -1)
                {
                    // no new Aend: check the current one and delete the connection
                    lOidToCheck = connection.getUserSideUnitId();
                    bDeleteConnection = true;
                }
                // check to see if it's nmm defined unit
                checkNmmDefinedUnit(tzm, lOidToCheck, nmm, connection);
                // if it is nmm define unit, we can move the Aend of the
                // connection
                if (bDeleteConnection) 
                {
                    // Leaving the loop here means that entries not yet visited are neither applied
                    // nor validated, and the connection is then deleted instead of saved.
                    break;
                }
                // This is only reached when a real new oid was given and that unit passed the
                // ownership check.
                connection.setUserSideUnitId(lToBeOid);
            }
            else if (szAttr.equals("AvctAEndLabel"))
            {
                connection.setUserPortLabel(MapHelper.getMapValueAsString(elementMap, "AvctAEndLabel"));
            }
            else if (szAttr.equals("AvctAEndPort"))
            {
                // Port values go through MapHelper's integer conversion, while labels stay as
                // strings.
                connection.setUserPort(MapHelper.getMapValueAsInteger(elementMap, "AvctAEndPort"));
            }
            else if (szAttr.equals("AvctZEndLabel"))
            {
                connection.setTargetPortLabel(MapHelper.getMapValueAsString(elementMap, "AvctZEndLabel"));
            }
            else if (szAttr.equals("AvctZEndPort"))
            {
                connection.setTargetPort(MapHelper.getMapValueAsInteger(elementMap, "AvctZEndPort"));
            }
            else if (szAttr.equals("AvctZEnd"))
            {
                // add old ZendUnit to the cascaded device list
                addCascadeDevice(tzm, connection.getTargetSideUnit(tzm));
                // This branch has no delete path: the resolved oid is ownership-checked and then
                // stored as the target side.
                long lToBeOid = getEndUnitOid(nmm, elementMap.get("AvctZEnd"));
                // check to see if it's nmm define unit
                checkNmmDefinedUnit(tzm, lToBeOid, nmm, connection);
                // if it is nmm define unit, we can move the Zend of the
                // connection
                connection.setTargetSideUnitId(lToBeOid);
            }
            else if (szAttr.equals("AvctIdentifier"))
            {
                connection.setConnectionId(MapHelper.getMapValueAsString(elementMap, "AvctIdentifier"));
            }
            else if (szAttr.equals("AvctClassification")) 
            {
                // ignore classification
            	continue;
            }
            else if (szAttr.equals("AvctOid")) 
            {
                // ignore oid
            	continue;
            }
            else if (szAttr.equals("AvctType"))
            {
                // The plug-in's type string is translated into the internal connection type under
                // the "avctConnection" category.
                connection.setType(NmmElementHelper.getInternalType(nmm, "avctConnection", MapHelper
                        .getMapValueAsString(elementMap, "AvctType")));
            }
            else if (szAttr.equals("AvctExtendedProperties"))
            {
                // A null or missing map is skipped. Otherwise the properties are tagged with this
                // plug-in's id and written to the database at once, apart from the later save of
                // the connection.
                Map mapExtendedProp = MapHelper.getMapValueAsMap(elementMap,
                        "AvctExtendedProperties", null);
                if (mapExtendedProp != null)
                {
                    // update extendedSettings
                    Map mapExtendedPropWithNmmId = NmmSettingsHelper.getPropertiesWithNmmId(nmm, mapExtendedProp);
                    NmmSettingsHelper.updateConnectionExtendedSettingsInDB(tzm, connection, mapExtendedPropWithNmmId);
                }
            }
            else if (szAttr.equals("AvctConnZendRelationship"))	
            {
            	// update ZEND relationship
            	String szConnRelType = MapHelper.getMapValueAsString(elementMap, "AvctConnZendRelationship",null);
            	// The lookup gives null for an unknown string; the message below then shows the
            	// raw string instead.
            	UnitConnection.RelationshipType connRelationshipType = UnitConnection.externConnRelationshipMap.get(szConnRelType);
            	// validate 
            	if (!DiscoveredUnitHelper.isValidConnRelationship(nmm, elementMap))
            	{
            		String szMsg = "Unsupported connection relationship type : "
            				+ (connRelationshipType != null ? connRelationshipType.toString() : szConnRelType);
                 	 M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".update): " + szMsg);
                 	 throw new DSViewException(szMsg);
                }  
                connection.setConnectionRelationshipType(connRelationshipType);
            }
            else if (szAttr.equals("AvctConnAendRelationship"))	
            {
            	// AEND relationship is ignored
        		continue;  
            }
            else if (szAttr.equals("AvctStatus"))	
            {
            	// status is ignored
        		continue;  
            }
            else
            {
                // Any key not handled above is rejected. Earlier changes remain unsaved because
                // save runs only after the loop, and update then marks the transaction for
                // rollback.
                M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".update): Connection attribute not supported " + szAttr);
                throw new DSViewException("Unsupported Connection Attribute " + szAttr, 1005);
            }
        }
        // this will either update the connection or delete it
        if (bDeleteConnection)
        {
            String szMsg = "Deleting the connection based on the AEND OID, connection OID=" + connection.getOid();
            Trace.logInfo(TRACE_CONTEXT, szMsg);
            M_LOGGER.log(Level.INFO, nmm + " (" + CNAME + ".updateAConnection): " + szMsg);
            // Delete and save are mutually exclusive; both use the caller's transaction, so
            // neither is committed until update calls end().
            connection.delete(tzm);
        }
        else
        {
            connection.save(tzm);
        }
    }
    
	// Allows for any nmm device type as long as it's an nmm defined
	private void checkNmmDefinedUnit(TransactionManager tzm, long lUnitOid, Nmm nmm, UnitConnection conn)
			throws DSViewException {
		try {
			// When no unit has this oid, the method returns without error. An existing unit must
			// list this exact Nmm object (a reference comparison, not equals) among its plug-ins,
			// or an exception is thrown without a code. SQL errors are traced and wrapped.
			Unit unit = Unit.find(tzm, lUnitOid);
			if (unit != null) {
				Nmm[] unitNmms = unit.getNmms();
				for (int i = 0; i < unitNmms.length; i++) {
					if (unitNmms[i] == nmm) {
						return;
					}
				}
				throw new DSViewException(" The plug-in " + nmm
						+ " can only move the connection " + conn 
						+ "'s Aend or Zend to it's own defined units.");
			}
		} catch (SQLException sqle) {
			Trace.logError(TRACE_CONTEXT, sqle.getMessage());
			throw new DSViewException(sqle);
		}
	}

    private void addCascadeDevice(TransactionManager tzm, Unit unit) throws SQLException
    {
        // Only non-null units that report isOnlyCascade are recorded, and each oid is added at
        // most once.
        if (unit != null && unit.isOnlyCascade(tzm))
        {
            if (m_cascadeDeviceList == null)
            {
                m_cascadeDeviceList = new ArrayList();
            }
            Long unitOid = unit.getOid();
            if (!m_cascadeDeviceList.contains(unitOid))
            {
                m_cascadeDeviceList.add(unitOid);
            }
        }
    }
    
    List getCascadeDeviceList()
    {
        // Returns null when no cascade-only unit was recorded during this instance's update.
        return m_cascadeDeviceList;
    }

    private long getEndUnitOid(Nmm nmm, Object endObject) throws NmmOperationException, DSViewException
    {
        // Resolves an end value to a unit oid. null gives -1, a Map gives its "AvctOid" entry, and
        // a Long gives its own value. Any other type, such as an Integer 7, is rejected with code
        // 1005.
        long lOid = 0;
        if (endObject == null)
        {
            lOid = -1;
        }
        else if (endObject instanceof Map)
        {
            lOid = MapHelper.getMapValueAsLong((Map) endObject, "AvctOid");
        }
        else if (endObject instanceof Long)
        {
            lOid = ((Long) endObject).longValue();
        }
        else
        {
            String szMsg = "Invalid object for connection end point.";
            M_LOGGER.log(Level.SEVERE, nmm + " (" + CNAME + ".update): " + szMsg);
            throw new DSViewException(szMsg, 1005);
        }
        return lOid;
    }
}
