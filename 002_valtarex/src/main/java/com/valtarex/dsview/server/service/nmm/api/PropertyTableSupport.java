/*
 * Reads, changes, deletes and adds the properties that an Nmm owns in the property table, and
 * returns them as maps of Avct-prefixed keys. Each public static entry point first resolves the
 * owning NmmDefinition, either from the Nmm's own identity or from a consolidated owner named in
 * the request map. It then works only on rows whose owner id matches that definition's oid.
 * Private helpers run on a fresh instance from getInstance() and share no state; the only shared
 * state is the static injected transaction manager used by every database call.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.PropertyTable;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmConsolidationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.TypeConversionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyTableSupport
{
    /**
     * Injected as a static field, so it must be set before any method here runs; every query,
     * update, delete and add passes this same instance to the PropertyTable and NmmDefinition
     * calls.
     */
    @Inject
    protected static TransactionManager tranz;
    private static final String TRACE_CONTEXT = "PropertyTableSupport";
    private static final String CNAME = "PropertyTableSupport";
    private static final Logger M_LOGGER = Logger
            .getLogger("dsview.sdk.nmmapi");

    /**
     * The filter must hold a map under "AvctQueryAttributes", otherwise the first attributes
     * lookup fails. The query modes are tried in a fixed order and the first that applies returns:
     * find-all for the owner, then an explicit oid list, then a search by value, name, group and
     * target. Each result is an unmodifiable list of maps built by translatePropertiesToMaps.
     */
    public static List getByQuery(Nmm nmm, Map filter) throws DSViewException
    {
        List mapList = new ArrayList();
        long lNmmId = -1;
        long lTargetId = -1;
        Map attributes = (Map) filter.get("AvctQueryAttributes");
        String returnType = null;
        try
        {
            NmmDefinition nmmDef = null;
            // With no consolidation request the caller's own Nmm owns the rows. A request other
            // than "AvctConsolidation" leaves nmmDef null, which fails the check below as an
            // unknown owner.
            String consolidatedRequest = (String) attributes
                    .get("AvctConsolidationRequest");
            if (consolidatedRequest == null)
            {
                nmmDef = getInstance().findNmmDefinition(nmm, tranz);
            } else
            {
                if (consolidatedRequest.equals("AvctConsolidation"))
                {
                    nmmDef = getInstance().findConsolidationOwner(nmm,
                            attributes, tranz);
                }
            }
            if (nmmDef == null)
            {
                throw new DSViewException("Owner " + nmm
                        + " doesn't exist in the Server.");
            }
            lNmmId = nmmDef.getOid();
            returnType = (String) attributes.get("AvctQueryReturnType");
            // An absent or empty return type becomes "avctJavaByteArray", so property values come
            // back as raw bytes unless the caller asks otherwise.
            if (returnType == null || returnType.length() == 0)
            {
                returnType = "avctJavaByteArray";
            }
            String szFindAll = (String) attributes.get("AvctFindAll");
            // Find-all binds only the owner oid, so it returns every property of this owner and
            // ignores the oid list, value, name and group attributes.
            if (szFindAll != null && szFindAll.equals("AvctFindAll"))
            {
                String szWhere = "m_lOwnerId = ?";
                Object[] aObj = new Object[1];
                aObj[0] = new Long(lNmmId);
                mapList = PropertyTable.findAll(tranz, szWhere, aObj);

                return getInstance().translatePropertiesToMaps(mapList,
                        returnType);
            }

            List oidList = (List) attributes.get("AvctPropertyOidList");
            // An empty oid list counts as absent, and the query falls through to the search path
            // below.
            if (oidList != null && oidList.size() > 0)
            {
                Iterator iter = oidList.iterator();
                while (iter.hasNext())
                {
                    long lOid = -1;
                    PropertyTable aProp = null;
                    try
                    {
                        lOid = ((Long) iter.next()).longValue();
                        aProp = PropertyTable.find(tranz, lOid);
                    } catch (NumberFormatException nfe)
                    {
                        // ignore
                    }
                    // Oids with no matching row, or rows that belong to another owner, are skipped
                    // silently, so the result can be shorter than the oid list.
                    if ((aProp != null) && (aProp.getOwnerId() == lNmmId))
                    {
                        mapList.add(aProp);
                    }
                }
                return getInstance().translatePropertiesToMaps(mapList,
                        returnType);
            }

            String szSearchValue = (String) attributes
                    .get("AvctPropertyValue");
            // Searching by value is only allowed when values come back as strings or properties.
            // For example, a search value with the default "avctJavaByteArray" return type is
            // logged and rejected.
            if (szSearchValue != null
                    && (!returnType.equals("avctJavaString") && !returnType
                            .equals("avctJavaProperties")))
            {
                M_LOGGER.log(Level.SEVERE,
                        "(PropertyTableSupport.getByQuery failed. "
                                + "Can't search String " + szSearchValue
                                + " in " + returnType);
                throw new DSViewException("(PropertyTableSupport .getByQuery "
                        + 1001);
            }
            
            String szGroup = (String) attributes.get("AvctPropertyGroup");
            String szName = (String) attributes.get("AvctPropertyName");
            try
            {
                // Long.parseLong throws NumberFormatException on null or on non-numeric text, so
                // an absent target oid leaves lTargetId at -1.
                lTargetId = Long.parseLong(
                        (String) attributes.get("AvctPropertyTargetOid"));
            } catch (NumberFormatException nfe)
            {
                // ignore
            }

            // Any of the search value, name and group can be null here; which of them narrow the
            // search is left to PropertyTable.searchValue.
            mapList = PropertyTable.searchValue(tranz, szSearchValue, lNmmId,
                    lTargetId, szName, szGroup, returnType);
        } catch (SQLException sqle)
        {
            M_LOGGER.log(Level.SEVERE,
                    "(PropertyTableSupport.getByQuery failed. "
                            + sqle.getMessage());
            throw new DSViewException(sqle);
        }

        return getInstance().translatePropertiesToMaps(mapList, returnType);
    }

    /**
     * Builds one result map: "AvctOid" and "AvctPropertyName" are always present, and
     * "AvctPropertyValue" holds the stored bytes converted to the class named by the return type.
     */
    private Map translatePropertiesToMap(PropertyTable prop, String szReturnType)
            throws DSViewException
    {
        Map propMap = new HashMap();
        propMap.put("AvctOid", new Long(prop.getOid()));
        propMap.put("AvctPropertyName", prop.getName());
        byte[] aValue = prop.getValue();
        Class returnTypeClass = null;
        try
        {
            // An unknown return type name surfaces as ClassNotFoundException and is rethrown
            // wrapped in DSViewException, so a single bad type fails the whole query.
            returnTypeClass = TypeConversionHelper.getReturnTypeClazz(szReturnType);
            Object returnValue = TypeConversionHelper.asObject(aValue, returnTypeClass);
            propMap.put("AvctPropertyValue", returnValue);
        } catch (ClassNotFoundException cnfe){
            DebugHelper.showErrorMsg(TRACE_CONTEXT, cnfe.getMessage());
            throw new DSViewException(cnfe);
        }
        // The row's target id is published under "AvctPropertyOwnerOid", and only when it is not
        // -1; the group key is likewise added only when a group is stored.
        if (prop.getTargetId() != -1)
        {
            propMap.put("AvctPropertyOwnerOid", new Long(prop.getTargetId()));
        }
        String szGroup = prop.getGroups();
        if (szGroup != null)
        {
            propMap.put("AvctPropertyGroup", szGroup);
        }

        return propMap;
    }

    /**
     * Converts every row in list order with the same return type and wraps the result as
     * unmodifiable, so callers cannot add to or remove from the returned list.
     */
    private List translatePropertiesToMaps(List propList, String szReturnType)
            throws DSViewException
    {
        List propMapList = new ArrayList();
        PropertyTable aProp = null;
        Iterator iter = propList.iterator();
        while (iter.hasNext())
        {
            aProp = (PropertyTable) iter.next();
            propMapList.add(translatePropertiesToMap(aProp, szReturnType));
        }

        return Collections.unmodifiableList(propMapList);
    }

    public static List getByWildcard(Nmm nmm, Map filter)
            throws DSViewException
    {
        return new ArrayList();
    }

    /**
     * elementMap must contain "AvctOid" as a Long naming the row to change; a missing entry or
     * another type fails before any database work. The row must exist and belong to the resolved
     * owner. Name, target oid, group and value are then copied from the map onto the row, and the
     * row is written back once.
     */
    public static void update(Nmm nmm, Map elementMap) throws DSViewException
    {
        long lNmmId = -1;
        PropertyTable prop = null;
        long lPropertyTableId = ((Long) elementMap.get("AvctOid")).longValue();
        try
        {
            prop = PropertyTable.find(tranz, lPropertyTableId);
            if (prop == null)
            {
                M_LOGGER.log(Level.SEVERE,
                        "(PropertyTableSupport.update failed.");
                throw new DSViewException("(PropertyTableSupport .update "
                        + 1001);
            }
            NmmDefinition nmmDef = null;
            String consolidatedRequest = (String) elementMap
                    .get("AvctConsolidationRequest");
            // The owner is resolved the same way as in getByQuery, including the consolidation
            // request and the failure on an unrecognised request value.
            if (consolidatedRequest == null)
            {
                nmmDef = getInstance().findNmmDefinition(nmm, tranz);
            } else
            {
                if (consolidatedRequest.equals("AvctConsolidation"))
                {
                    nmmDef = getInstance().findConsolidationOwner(nmm,
                            elementMap, tranz);
                }
            }
            if (nmmDef == null)
            {
                throw new DSViewException("Owner " + nmm
                        + " doesn't exist in the Server.");
            }
            lNmmId = nmmDef.getOid();
        } catch (SQLException sqle)
        {
            M_LOGGER.log(Level.SEVERE,
                    "(PropertyTableSupport.update failed.");
            throw new DSViewException(sqle);
        }

        // Blocks changing a row that belongs to a different owner; lNmmId is always set by this
        // point because a missing owner has already thrown.
        if (lNmmId != -1 && lNmmId != prop.getOwnerId())
        {
            M_LOGGER.log(Level.SEVERE,
                    "(PropertyTableSupport.update failed.");
            throw new DSViewException("(PropertyTableSupport .update, "
                    + "can only update it's own properties in the PropertyTable.");
        }
        String szKey;
        String aStr = null;

        // Only the four known keys change the row; every other entry, "AvctOid" and the
        // consolidation keys among them, is ignored. Map order does not matter because each key
        // sets a different field.
        for (Iterator attrIter = elementMap.entrySet().iterator(); attrIter
                .hasNext();)
        {
            Map.Entry me = (Map.Entry) attrIter.next();
            szKey = (String) me.getKey();
            if (szKey.equals("AvctPropertyName"))
            {
                aStr = (String) me.getValue();
                prop.setName(aStr);
                continue;
            }

            if (szKey.equals("AvctPropertyTargetOid"))
            {
                aStr = (String) me.getValue();
                // Unlike add, the target oid here is parsed without a catch, so a non-numeric
                // string ends the update with NumberFormatException before anything is written.
                prop.setTargetId(Long.parseLong(aStr));
                continue;
            }

            if (szKey.equals("AvctPropertyGroup"))
            {
                aStr = (String) me.getValue();
                prop.setGroups(aStr);
                continue;
            }

            if (szKey.equals("AvctPropertyValue"))
            {
                Object propValue = me.getValue();
                byte[] propByteValue = TypeConversionHelper.asByteArray(propValue);
                // A value that TypeConversionHelper cannot turn into bytes leaves the stored value
                // unchanged instead of clearing it.
                if(propByteValue != null) prop.setValue(propByteValue);
                continue;
            }
        }
        try
        {
            // Persists all field changes at once; no row is written until every map entry has been
            // applied.
            prop.modifyValue();
        } catch (SQLException sqle)
        {
            M_LOGGER.log(Level.SEVERE,
                    "(PropertyTableSupport.update failed.");
            throw new DSViewException(sqle);
        }
    }

    /**
     * Runs in its own transaction and deletes in exactly one mode, tried in order: all of the
     * owner's properties, an explicit oid list, or a filter on target, name and group.
     */
    public static void delete(Nmm nmm, Map elementMap) throws DSViewException
    {
        long lNmmId = -1;
        NmmDefinition nmmDef = null;
        try
        {
            // The transaction opens before the owner lookup, so that lookup and the deletes share
            // it.
            tranz.begin();
            nmmDef = null;
            String consolidatedRequest = (String) elementMap
                    .get("AvctConsolidationRequest");
            if (consolidatedRequest == null)
            {
                nmmDef = getInstance().findNmmDefinition(nmm, tranz);
            } else
            {
                if (consolidatedRequest.equals("AvctConsolidation"))
                {
                    nmmDef = getInstance().findConsolidationOwner(nmm,
                            elementMap, tranz);
                }
            }
            if (nmmDef == null)
            {
                throw new DSViewException("Owner " + nmm
                        + " doesn't exist in the Server.");
            }
            lNmmId = nmmDef.getOid();
            String szFindAll = (String) elementMap.get("AvctDeleteAll");
            // "AvctDeleteAll" wins over every other key; the return still runs the finally block,
            // which ends the transaction.
            if (szFindAll != null && szFindAll.equals("AvctDeleteAll"))
            {
                getInstance().deleteAll(tranz, lNmmId);
                return;
            }

            List oidList = (List) elementMap.get("AvctPropertyOidList");
            // Unlike getByQuery, an empty oid list is still taken as this mode, so it deletes
            // nothing and does not fall through to the filter.
            if (oidList != null)
            {
                getInstance().deleteByOids(tranz, oidList, lNmmId);
                return;
            }

            long lTargetId = -1;
            // The target oid is read as a Long here, while add and getByQuery parse it from a
            // String.
            Long targetObj = (Long)elementMap.get("AvctPropertyTargetOid");
            if (targetObj != null) lTargetId = targetObj;
            
            String szName = (String) elementMap.get("AvctPropertyName");
            String szGroup = (String) elementMap.get("AvctPropertyGroup");

            // With none of target, name or group given the filter may be empty, and
            // deleteByProperties then deletes nothing.
            getInstance().deleteByProperties(tranz, lNmmId, lTargetId, szName,
                    szGroup);
        } catch (Exception sqle)
        {
            M_LOGGER.log(Level.SEVERE, sqle.getMessage());
            // Any failure, including a DSViewException from an oid check, marks the transaction
            // for rollback so that deletes already issued in this call are not kept.
            tranz.setRollbackOnly();
            throw new DSViewException(sqle);
        } finally
        {
            // Always runs, on success, early return or exception, so every begin() above is
            // matched by one end().
            tranz.end();
        }
    }

    /**
     * Each oid must name an existing row owned by nmmId. The check runs per oid just before that
     * oid's delete, so a bad oid late in the list throws after earlier rows were deleted, and
     * delete's rollback is what undoes them.
     */
    private void deleteByOids(TransactionManager tzm, List oidList, long nmmId)
            throws DSViewException
    {
        try
        {
            PropertyTable aRecord = null;
            Iterator oidIter = oidList.iterator();
            while (oidIter.hasNext())
            {
                long aOid = ((Long) oidIter.next()).longValue();
                aRecord = PropertyTable.find(tzm, aOid);
                // Rejects both a missing row and a row of another owner with the same error, so a
                // caller cannot tell which case it hit.
                if (aRecord == null || aRecord.getOwnerId() != nmmId)
                {
                    M_LOGGER
                            .log(Level.SEVERE,
                                    "Either the oid "
                                            + aOid
                                            + " is invalid or the owner"
                                            + " is invalid.");
                    throw new DSViewException(1001);
                }
                PropertyTable.delete(tzm, aOid);
            }
        } catch (SQLException sql)
        {
            M_LOGGER.log(Level.SEVERE, "Caught SQL exception "
                    + sql.getMessage());
            throw new DSViewException(1001);
        }
    }

    /**
     * Builds a parameterised where clause from whatever PropertyTable.getParamMap returns for the
     * given owner, target, name and group, then deletes every matching row in one call.
     */
    private void deleteByProperties(TransactionManager tzm, long lNmmId,
            long lTargetId, String szName, String szGroup)
            throws DSViewException
    {
        try
        {
            Map filterMap = PropertyTable.getParamMap(lNmmId, lTargetId,
                    szName, szGroup);
            // An empty filter returns without deleting, so an empty clause never reaches
            // deleteAll, where it could widen the delete.
            if (filterMap.size() == 0)
            {
                return;
            }
            int count = 0;
            String szWhere = null;
            Object[] aObj = new Object[filterMap.size()];
            StringBuffer sb = new StringBuffer();
            // Keys are clause fragments joined with AND_CLAUSE, and values are bound in the same
            // iteration order. For a map {A=1, B=2} the clause becomes "A" + AND_CLAUSE + "B" and
            // the parameters become [1, 2], so keys and values stay paired only because both come
            // from one pass.
            for (Iterator iter = filterMap.entrySet().iterator(); iter
                    .hasNext();)
            {
                Map.Entry me = (Map.Entry) iter.next();

                if (sb.length() > 0)
                {
                    sb.append(PropertyTable.AND_CLAUSE);
                }
                sb.append(me.getKey());
                aObj[count++] = me.getValue();
            }
            szWhere = sb.toString();
            int deleteCount = PropertyTable.deleteAll(tzm, szWhere, aObj);
            M_LOGGER.log(Level.INFO, ".deleteFilteredList delete number = "
                    + deleteCount);
        } catch (SQLException sqle)
        {
            M_LOGGER.log(Level.SEVERE, sqle.getMessage());
            throw new DSViewException(sqle);
        }
    }

    /**
     * Deletes every property whose owner id equals lNmmId, whatever its target, name or group.
     */
    private void deleteAll(TransactionManager tzm, long lNmmId)
            throws DSViewException
    {
        try
        {
            String szWhere = "m_lOwnerId = ?";
            Object[] obj = new Object[1];
            obj[0] = new Long(lNmmId);
            PropertyTable.deleteAll(tzm, szWhere, obj);
        } catch (SQLException sqle)
        {
            M_LOGGER.log(Level.SEVERE,
                    "PropertyTableSupport.deleteAll " + sqle.getMessage());
            throw new DSViewException(sqle);
        }
    }

    /**
     * Creates one property row for the Nmm's own identity; unlike the other entry points, no
     * consolidation owner is honoured here. Name and value are required, and the value must
     * convert to a byte array. The target oid and group are optional.
     */
    public static void add(Nmm nmm, Map elementMap) throws DSViewException
    {
        long lTargetOid = -1;
        String targetObj = null;
        long lNmmOid = -1;
        PropertyTable prop = null;
        String szName = (String) elementMap.get("AvctPropertyName");
        if (szName == null)
        {
            M_LOGGER
                    .log(Level.SEVERE,
                            nmm + " ("
                                    + PropertyTableSupport.CNAME + ".add failed.");
            throw new DSViewException(nmm + " ("
                    + PropertyTableSupport.CNAME
                    + " .name MUST NOT be NULL");
        }
        Object oValue = elementMap.get("AvctPropertyValue");
        if (oValue == null)
        {
            M_LOGGER
                    .log(Level.SEVERE,
                            nmm + " ("
                                    + PropertyTableSupport.CNAME + ".add failed.");
            throw new DSViewException(nmm + " ("
                    + PropertyTableSupport.CNAME
                    + " .value MUST NOT be NULL");
        }

        // Conversion happens before the owner lookup, so an unconvertible value fails without
        // touching the database.
        Object convertedValue = TypeConversionHelper.asObject(oValue, byte[].class);
        if (convertedValue == null){
            M_LOGGER
            .log(Level.SEVERE,
                    nmm + " ("
                            + PropertyTableSupport.CNAME
                            + ".add failed.");
            throw new DSViewException(nmm + " ("
                    + PropertyTableSupport.CNAME + " .value "
                    + 1001);
        }
            
        // A non-numeric target oid is ignored and left at -1, and below that makes the owner its
        // own target.
        targetObj = (String) elementMap.get("AvctPropertyTargetOid");
        if (targetObj != null)
        {
            try
            {
                lTargetOid = Long.parseLong(targetObj);
            } catch (NumberFormatException nfe)
            {
                // ignore
            }
        }
        String szGroup = (String) elementMap.get("AvctPropertyGroup");
        NmmDefinition nmmDef = null;
        try
        {
            // A missing definition leaves lNmmOid at -1, and the check below turns that into a
            // failure; any exception from the lookup is wrapped in DSViewException.
            nmmDef = getInstance().findNmmDefinition(nmm, tranz);
            if (nmmDef != null)
            {
                lNmmOid = nmmDef.getOid();
            }
        } catch (Exception sqle)
        {
            M_LOGGER.log(Level.SEVERE, nmm + " ("
                    + PropertyTableSupport.CNAME + ".add failed.");
            throw new DSViewException(sqle);
        }
        if (lNmmOid == -1)
        {
            M_LOGGER
                    .log(Level.SEVERE,
                            nmm + " (" + PropertyTableSupport.CNAME
                                    + ".add failed.");
            throw new DSViewException(nmm + " ("
                    + PropertyTableSupport.CNAME
                    + " .value MUST NOT be NULL");
        }

        try
        {
            // The new row comes from the injection service and is filled in before add() inserts
            // it; a group is set only when one was given.
            prop = GlobalInjectService.getService(PropertyTable.class);
            prop.setOwnerId(lNmmOid);
            // Without an explicit target the property belongs to the owner itself
            prop.setTargetId(lTargetOid == -1 ? lNmmOid : lTargetOid);
            prop.setName(szName);
            prop.setValue((byte[])convertedValue);
            if (szGroup != null)
            {
                prop.setGroups(szGroup);
            }
            prop.add();
        } catch (SQLException sqle)
        {
            M_LOGGER
                    .log(Level.SEVERE,
                            nmm + " (" + PropertyTableSupport.CNAME
                                    + ".add failed.");
            throw new DSViewException(sqle);
        }
    }

    /**
     * Needs the Nmm to expose the "NmmIdentity" feature, whose domain and id together pick the
     * definition. Callers treat a null result as an unknown owner.
     */
    private NmmDefinition findNmmDefinition(Nmm nmmOwner, TransactionManager tzm)
            throws DSViewException
    {
        NmmDefinition nmm = null;

        NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmmOwner
                .getFeatureInterface("NmmIdentity");
        if (nifi == null)
        {
            M_LOGGER.log(Level.INFO, "Unable to get Nmm Identity Interface");
            throw new DSViewException("Unable to get Nmm Identity Interface.");
        }

        try
        {
            String szDomain = nifi.getDomainName();
            String szNmmId = nifi.getId();

            nmm = getNmmDefinitionByUniqueId(szNmmId, szDomain, tzm);
        } catch (NmmOperationException nmmoe)
        {
            M_LOGGER
                    .log(Level.SEVERE,
                            "Unable to find domain and nmmId of the Nmm "
                                    + nmmOwner);
            throw new DSViewException(nmmoe);
        }
        return nmm;
    }

    /**
     * Looks up the definition by domain and Nmm id through a parameterised query; the two values
     * are bound in that order to match the placeholders.
     */
    private NmmDefinition getNmmDefinitionByUniqueId(String szNmmId,
            String szDomain, TransactionManager tzm) throws DSViewException
    {
        NmmDefinition nmm = null;
        String szWhere;
        Object[] obj;

        try
        {
            szWhere = "m_szDomainName = ? AND m_szNmmId = ?";
            obj = new Object[2];
            obj[0] = szDomain;
            obj[1] = szNmmId;
            nmm = NmmDefinition.find(tzm, szWhere, obj);
        } catch (SQLException sqle)
        {
            M_LOGGER
                    .log(Level.SEVERE,
                            "Unable to find NmmDefinition by domain and nmmId");
            throw new DSViewException(sqle);
        }

        return nmm;
    }

    /**
     * Returns a new instance on every call; the instance methods keep no fields, so nothing
     * carries over between calls.
     */
    private static PropertyTableSupport getInstance()
    {
        return new PropertyTableSupport();
    }

    /**
     * Lets a root Nmm act for another Nmm named in the request map, but only if that Nmm's unique
     * id is on the root's consolidation list. Returns null if the root lacks the consolidation
     * feature or the id is not listed, and callers then report the owner as missing.
     */
    private NmmDefinition findConsolidationOwner(Nmm nmmRoot,
            Map consolidationMap, TransactionManager tzm)
            throws DSViewException
    {
        NmmDefinition nmm = null;

        String szNmmId = (String) consolidationMap
                .get("AvctConsolidateOwnerOid");
        String szDomain = (String) consolidationMap
                .get("AvctConsolidatedOwnerDomain");
        // Both the id and the domain must be non-empty. The two keys are spelled differently
        // ("Consolidate" and "Consolidated"), and callers must use each spelling exactly.
        if (szNmmId == null || szNmmId.length() == 0 || szDomain == null
                || szDomain.length() == 0)
        {
            M_LOGGER.log(Level.SEVERE,
                    "(PropertyTableSupport consolidation failed,"
                            + 1001);
            throw new DSViewException(1001);
        }
        // Membership is checked on the combined unique id built by NmmHelper, while the database
        // lookup below uses the separate id and domain.
        String szConsolidateNmmId = NmmHelper
                .getUniqueNmmId(szNmmId, szDomain);
        M_LOGGER
                .log(Level.INFO, "(PropertyTableSupport szConsolidateNmmId = "
                        + szConsolidateNmmId);
        try
        {
            NmmConsolidationFeatureInterface consolidate = (NmmConsolidationFeatureInterface) nmmRoot
                    .getFeatureInterface("NmmConsolidation");
            if (consolidate != null)
            {
                List consolidateList = consolidate.getNmmsToConsolidate();
                M_LOGGER
                        .log(Level.INFO,
                                "(PropertyTableSupport NmmConsolidationFeatureInterface consolidateList  = "
                                        + consolidateList);
                // Only a listed Nmm is looked up, so a root cannot reach the properties of an Nmm
                // it does not consolidate.
                if (consolidateList.contains(szConsolidateNmmId))
                {
                    nmm = getNmmDefinitionByUniqueId(szNmmId, szDomain, tzm);

                }
            }
        } catch (NmmOperationException nmmE)
        {
            M_LOGGER
                    .log(Level.SEVERE,
                            "(PropertyTableSupport consolidation failed, nmm id "
                                    + szConsolidateNmmId
                                    + " is not a valid id or doesn't exist in "
                                    + "the server.");
            throw new DSViewException(nmmE);
        }
        return nmm;
    }
}
