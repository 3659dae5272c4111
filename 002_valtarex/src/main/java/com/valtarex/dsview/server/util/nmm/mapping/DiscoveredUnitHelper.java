/*
 * Turns the nested maps an Nmm reports for discovered equipment into a tree of DiscoveredUnit and
 * DiscoveredConnection objects. It also checks unit categories and connection relationship types
 * against the Nmm's element definitions. convert is the entry point: it uses the level-based model
 * when the Nmm defines no categories for the unit's type, and the category-based model when it
 * does, starting at level 1 in both cases. Each unit map first gets its common properties, then
 * its A-side (parent) and Z-side connections are converted, and each connection recursively
 * converts the unit at its far end, so the map tree is walked depth first. Every failure is logged
 * through DebugHelper and raised as NmmOperationException.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class for DiscoveredUnit objects.
 */
public class DiscoveredUnitHelper
{
    /**
     * Short class name used as the context for every DebugHelper message here; convert appends
     * ".convert" to it.
     */
    private static final String TRACE_CONTEXT =
            DiscoveredUnitHelper.class.getSimpleName();

    /**
     * Converts this map to a discovered unit, determining whether we're using
     * a new unit model (with categories defined by the Nmm) or original model
     * (with cascade device type).
     *
     * @param nmm
     * @param map
     * @return
     */
    public static DiscoveredUnit convert(Nmm nmm, Map map) throws NmmOperationException
    {
        /*
         * Use defined Nmm categories to distinguish new unit model
         * from old appliance/target model.
         * The list of defined categories is retrieved using the helper 'getElementData'
         */
        String szType = MapHelper.getMapValueAsString(map, "AvctType", null);
        // Without an AvctType there is no element definition to consult, so the unit goes straight
        // to the level-based model below.
        if (szType != null)
        {
            try
            {
                // Looks up the Nmm's definition of this unit type. A lookup failure lands in the
                // catch below, is logged, and falls through to the level-based model rather than
                // aborting the conversion.
                ElementData ed = NmmElementHelper.getElementData(nmm, "avctUnit", szType);
                List categoryList = ed.getCategoriesAsList();
                // Only a non-empty category list selects the category-based model; a definition
                // with a null or empty list is handled like the older appliance/target model.
                if(categoryList != null && !categoryList.isEmpty())
                {
                    // Categories defined so use new model
                    DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT+".convert", "Categories defined by Nmm so using new model");
                    // The unit's own membership may be absent, in which case null is passed and
                    // the category-based convertUnit sets no category codes for this root unit.
                    List categoryMembership = MapHelper.getMapValueAsList(map, "AvctCategory", null);
                    return DiscoveredUnitHelper.convertUnit(nmm, map, 1, categoryMembership);
                }
            }
            catch (NmmOperationException noe)
            {
                // If we failed to get the element list then no categories (ie old model)
                DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT+".convert", noe.getMessage());
            }
        }

        // No categories defined so use old model
        DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT+".convert", "No categories defined by Nmm so using old appliance/target model");
        // Root units always start at level 1, which in the level-based model means appliance and
        // requires name, type and address.
        return DiscoveredUnitHelper.convertUnit(nmm, map, 1);
    }

    /**
     * Level-based conversion: the unit's role comes from its depth in the Z-connection chain, not
     * from Nmm categories. Level 1 gives category 1, level 2 gives category 3 when the unit has Z
     * connections and category 2 when it has none, level 3 gives category 2, and deeper levels
     * throw. Example: appliance, then switch, then server gives levels 1, 2, 3 and categories "1",
     * "3", "2".
     */
    private static DiscoveredUnit convertUnit(Nmm nmm, Map map, int nLevel)
            throws NmmOperationException
    {
        /*
         * convert common properties
         */
        DiscoveredUnit du = DiscoveredUnitHelper.convertCommonUnitProperties(nmm, map, nLevel);

        /*
         * convert parent connections
         */
        List pConnections = MapHelper.getMapValueAsList(map,
                "AvctAConnections", Collections.EMPTY_LIST);
        // Parent connections are converted at level 0 with the category list carried in each
        // connection map, so the A-end unit goes through the category-based overload even in this
        // model.
        Iterator connIter = pConnections.iterator();
        while (connIter.hasNext())
        {
            Map connMap = (Map) connIter.next();
            // Empty maps in the connection list are skipped rather than rejected.
            if (connMap.size() > 0)
            {
                du.addParentConnection(DiscoveredUnitHelper
                        .convertParentConnection(nmm, du, connMap, 0, (List)connMap.get("AvctCategory")));
            }
        }

        /*
         * convert connections
         */
        List connections = MapHelper.getMapValueAsList(map,
                "AvctZConnections", Collections.EMPTY_LIST);
        // Z connections are converted before the category is chosen, because the level 2 branch
        // below needs du.getConnections() to tell a cascade device from a target device. The
        // recursion also means a subtree that is too deep throws here, before this unit is
        // classified.
        Iterator connIter1 = connections.iterator();
        while (connIter1.hasNext())
        {
            Map connMap = (Map) connIter1.next();
            if (connMap.size() > 0)
            {
                du.addConnection(DiscoveredUnitHelper.convertConnection(nmm, du,
                        connMap, nLevel));
            }
        }

        /*
         * add appropriate category and check required attributes based on 
         * nLevel and the number of connections
         */
        if (nLevel == 1)
        {
            // Category codes are stored as decimal strings, and the category-3 test further down
            // compares against the same string form.
            du.setProperty("category", Integer
                    .toString(1));

            DiscoveredUnitHelper.checkName(du, nmm);
            DiscoveredUnitHelper.checkType(du, nmm);
            DiscoveredUnitHelper.checkAddr(du, nmm);
        }
        else 
        if (nLevel == 2)
        {
            // A level 2 unit with no outgoing connections is a leaf and is treated as a target
            // device that needs only a name.
            if (du.getConnections().size() <= 0)
            {
                du.setProperty("category", Integer
                        .toString(2));

                DiscoveredUnitHelper.checkName(du, nmm);
            }
            else
            {
                du.setProperty("category", Integer
                        .toString(3));

                DiscoveredUnitHelper.checkName(du, nmm);
                DiscoveredUnitHelper.checkType(du, nmm);
            }
        }
        else 
        if (nLevel == 3)
        {
            // Level 3 units are always target devices; any Z connection on them already led to a
            // level 4 conversion that threw above.
            du.setProperty("category", Integer
                    .toString(2));

            DiscoveredUnitHelper.checkName(du, nmm);
        }
        else
        {
            // Reached for level 4 or deeper, which limits the chain to appliance, cascade device
            // and target device.
            String szMsg = "Too many connection levels. It does not follow appliance target device model";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }

        /* map the type of a cascade level units to 
         * either local kvm cascade or powered device
         */
        if (du.getProperty("category").equals(
                Integer.toString(3)))
        {
            // Only cascade devices get a sub-category here: "1" when the unit has non-cascade KVM
            // connections, otherwise "2" when it has power connections, and none when it has
            // neither. The KVM check wins when both kinds exist.
            List connList = du.getNonCascadeKvmConnections();
            if (connList != null && connList.size() > 0)
                du.setProperty("cascadeDeviceSubCategory", "1");
            else
            {
                connList = du.getPowerConnections();
                if (connList != null && connList.size() > 0)
                    du.setProperty("cascadeDeviceSubCategory", "2");
            }
        }

        return du;
    }

    /**
     * Builds the connection from du (A side) to the unit in the map's AvctZEnd, converting that
     * unit at nLevel + 1 with the level-based model. The far-end port and label are read only when
     * a Z-end unit exists; otherwise they stay -1 and an empty string.
     */
    private static DiscoveredConnection convertConnection(Nmm nmm,
            DiscoveredUnit du, Map map, int nLevel) throws NmmOperationException
    {
        // Rejects maps that MapHelper does not classify as a connection, before any field is read.
        if (!MapHelper.isConnectionClassification(map))
        {
            String szMsg = "The given map does not represent a connection";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }

        DiscoveredUnit duTarget = null;
        Map unitMap = MapHelper.getMapValueAsMap(map,
                "AvctZEnd", null);
        if (unitMap != null)
        {
            // The far unit is converted before the connection object exists, so an error anywhere
            // in its subtree aborts this connection and every caller up the chain.
            duTarget = DiscoveredUnitHelper.convertUnit(nmm, unitMap,
                    nLevel + 1);
        }
        // The A-end port is read without a default, unlike the Z-end port, which falls back to -1.
        int nUserSidePort = MapHelper.getMapValueAsInteger(map,
                "AvctAEndPort");
        String szUserSideLabel = MapHelper.getMapValueAsString(map,
                "AvctAEndLabel");

        int nTargetSidePort = -1;
        String szTargetSideLabel = "";
        if (duTarget != null)
        {
            nTargetSidePort = MapHelper.getMapValueAsInteger(map,
                    "AvctZEndPort", new Integer(-1));
            szTargetSideLabel = MapHelper.getMapValueAsString(map,
                    "AvctZEndLabel", "");
        }
        String szConnectionId = MapHelper.getMapValueAsString(map,
                "AvctIdentifier", "");
        // Example: an AvctIdentifier of " ", or a missing one (default ""), both end as null, so
        // the connection carries no identifier.
        if ((szConnectionId.length() == 0)
                || (szConnectionId.equals(" ")))
            szConnectionId = null;

        // The external AvctType string is translated to the Nmm's internal numeric connection
        // type; the constructor takes it as an int.
        long lConnectionType = NmmElementHelper.getInternalType(nmm,
                "avctConnection", 
                MapHelper.getMapValueAsString(map, "AvctType"));

        // add the type of connection relationship if the nmm supplied one
        UnitConnection.RelationshipType connRelationshipType = null;
        // The relationship is read only when the key is present. isValidConnRelationship then
        // decides whether the value is acceptable, and a rejection aborts the conversion with the
        // raw string in the message.
        if (map.containsKey("AvctConnZendRelationship"))
        {
            String szConnRelType = MapHelper.getMapValueAsString(map,
                    "AvctConnZendRelationship", null);
            connRelationshipType = UnitConnection.externConnRelationshipMap
                    .get(szConnRelType);
            // validate connection relationship type
            if (!isValidConnRelationship(nmm, map))
            {
                String szMsg = "Unsupported connection relationship type : "
                        + szConnRelType;
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
        }
        // create a discovered connection object
        DiscoveredConnection dc = new DiscoveredConnection(du, nUserSidePort,
                szUserSideLabel, duTarget, nTargetSidePort, szTargetSideLabel,
                szConnectionId, (int) lConnectionType, connRelationshipType);

        // Status is optional: avctOnline maps to 2, avctOffline maps to 1, any other value throws,
        // and a missing status leaves the connection's status untouched.
        String szConnectionStatus = MapHelper.getMapValueAsString(map,
                "AvctStatus", null);
        if (szConnectionStatus != null)
        {
            if (szConnectionStatus.equals("avctOnline"))
                dc.setConnectionStatus(2);
            else
                if (szConnectionStatus.equals("avctOffline"))
                    dc.setConnectionStatus(1);
            else
            {
                String szMsg = "Unsupported connection status : "
                        + szConnectionStatus;
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
        }
        // Extended properties default to an empty map, so a connection without them gains nothing.
        // Otherwise they pass through NmmSettingsHelper.getPropertiesWithNmmId and each resulting
        // entry is copied onto the connection, with keys and values cast to String.
        Map mapExtendedProp = MapHelper.getMapValueAsMap(map,
                "AvctExtendedProperties", new HashMap<String, String>());
        Map mapExtendedPropWithNmmId = NmmSettingsHelper.getPropertiesWithNmmId(
                nmm, mapExtendedProp);
        Iterator iter = mapExtendedPropWithNmmId.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szPropKey = (String) me.getKey();
            String szPropValue = (String) me.getValue();
            dc.setProperty(szPropKey, szPropValue);
        }
        return dc;
    }

    /**
     * Builds the connection that points into du from the unit in the map's AvctAEnd, so du is the
     * Z side and the converted parent is the A side. The parent is converted with the
     * category-based overload at the given level (0 from both callers), using the categories on
     * the connection map. Unlike the Z-side conversion, the Z-end port and label are always read,
     * since du always exists.
     */
    private static DiscoveredConnection convertParentConnection(Nmm nmm,
            DiscoveredUnit du, Map map, int nLevel, List categories) throws NmmOperationException
    {
        if (!MapHelper.isConnectionClassification(map))
        {
            String szMsg = "The given map does not represent a connection";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }

        DiscoveredUnit duUserSide = null;
        Map unitMap = MapHelper.getMapValueAsMap(map,
                "AvctAEnd", null);
        if (unitMap != null)
        {
            // Converting the parent also converts that parent's own parent and Z connections, so
            // the walk can move upward as well as downward through the map tree.
            duUserSide = DiscoveredUnitHelper.convertUnit(nmm, unitMap, nLevel, categories);
        }

        int nUserSidePort = MapHelper.getMapValueAsInteger(map,
                "AvctAEndPort");
        String szUserSideLabel = MapHelper.getMapValueAsString(map,
                "AvctAEndLabel");
        int nTargetSidePort = MapHelper.getMapValueAsInteger(map,
                "AvctZEndPort", new Integer(-1));
        String szTargetSideLabel = MapHelper.getMapValueAsString(map,
                "AvctZEndLabel", "");
        String szConnectionId = MapHelper.getMapValueAsString(map,
                "AvctIdentifier", "");
        // Same identifier rule as the level-based Z-side conversion: an empty identifier, or one
        // that is a single space, becomes null.
        if ((szConnectionId.length() == 0)
                || (szConnectionId.equals(" ")))
        {
            szConnectionId = null;
        }

        long lConnectionType = NmmElementHelper.getInternalType(nmm,
                "avctConnection", 
                MapHelper.getMapValueAsString(map, "AvctType"));
        // add the type of connection relationship if the nmm supplied one
        UnitConnection.RelationshipType connRelationshipType = null;
        if (map.containsKey("AvctConnZendRelationship"))
        {
            String szConnRelType = MapHelper.getMapValueAsString(map,
                    "AvctConnZendRelationship", null);
            connRelationshipType = UnitConnection.externConnRelationshipMap
                    .get(szConnRelType);
            // validate connection relationship type
            if (!isValidConnRelationship(nmm, map))
            {
                String szMsg = "Unsupported connection relationship type : "
                        + szConnRelType;
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
        }

        // create a discovered connection object
        DiscoveredConnection dc = new DiscoveredConnection(duUserSide,
                nUserSidePort, szUserSideLabel, du, nTargetSidePort,
                szTargetSideLabel, szConnectionId, (int) lConnectionType,
                connRelationshipType);

        // Same status mapping as the Z side: online is 2, offline is 1, anything else throws.
        String szConnectionStatus = MapHelper.getMapValueAsString(map,
                "AvctStatus", null);
        if (szConnectionStatus != null)
        {
            if (szConnectionStatus.equals("avctOnline"))
                dc.setConnectionStatus(2);
            else
                if (szConnectionStatus.equals("avctOffline"))
                    dc.setConnectionStatus(1);
            else
            {
                String szMsg = "Unsupported connection status : "
                        + szConnectionStatus;
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
        }
        Map mapExtendedProp = MapHelper.getMapValueAsMap(map,
                "AvctExtendedProperties", new HashMap<String, String>());
        Map mapExtendedPropWithNmmId = NmmSettingsHelper.getPropertiesWithNmmId(
                nmm, mapExtendedProp);
        Iterator iter = mapExtendedPropWithNmmId.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szPropKey = (String) me.getKey();
            String szPropValue = (String) me.getValue();
            dc.setProperty(szPropKey, szPropValue);
        }
        return dc;

    }

    /**
     * Category-based conversion: the unit's roles come from the caller's list instead of its
     * depth. Each listed category appends its code to the unit's "category" property through
     * Utils.appendString and runs the checks that role needs, so a unit in several categories
     * collects several codes and the union of their checks. Depth is still counted, so a unit
     * reached at level 4 or deeper is rejected.
     */
    private static DiscoveredUnit convertUnit(Nmm nmm, Map map, int nLevel, List categories)
            throws NmmOperationException
    {
        /*
         * convert common properties
         */
        DiscoveredUnit du = DiscoveredUnitHelper.convertCommonUnitProperties(nmm, map, nLevel);

        /*
         * convert parent connections
         */
        List pConnections = MapHelper.getMapValueAsList(map,
                "AvctAConnections", Collections.EMPTY_LIST);
        Iterator connIter = pConnections.iterator();
        while (connIter.hasNext())
        {
            Map connMap = (Map) connIter.next();
            if (connMap.size() > 0)
            {
                // As in the level-based overload, parent connections start at level 0 with the
                // categories taken from each connection map.
                du.addParentConnection(DiscoveredUnitHelper
                        .convertParentConnection(nmm, du, connMap, 0, (List)connMap.get("AvctCategory")));
            }
        }

        /*
         * convert connections
         */
        List connections = MapHelper.getMapValueAsList(map,
                "AvctZConnections", Collections.EMPTY_LIST);
        Iterator connIter1 = connections.iterator();
        while (connIter1.hasNext())
        {
            Map connMap = (Map) connIter1.next();
            if (connMap.size() > 0)
            {
                // Each Z connection converts its far unit at nLevel + 1 with that unit's own
                // AvctCategory list.
                du.addConnection(DiscoveredUnitHelper.convertConnection(nmm, du,
                        connMap, nLevel, (List)connMap.get("AvctCategory")));
            }
        }

        /*
         * add appropriate categories and check required attributes
         */
        if (nLevel < 4)
        {
            // A null category list skips every code and check and leaves "category" unset; the
            // sub-category step below still runs.
            if(categories != null)
            {
                // Appliances carry the heaviest checks: name, type and ipAddress1 must all be set.
                if(categories.contains("avctCategoryAppliance"))
                {
                    // Codes build on whatever the property already holds, in the fixed order of
                    // these tests, whatever the order of the list.
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(1));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                    DiscoveredUnitHelper.checkType(du, nmm);
                    DiscoveredUnitHelper.checkAddr(du, nmm);
                }
                // Cascade devices need a name and a type; every category tested after this one
                // needs only a name.
                if(categories.contains("avctCategoryCascadeDevice"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                            .toString(3));

                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                    DiscoveredUnitHelper.checkType(du, nmm);
                }
                if(categories.contains("avctCategoryTargetDevice"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(2));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryCard"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(6));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryChassis"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(5));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategorySensor"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(7));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategorySoftware"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(4));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryController"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(101));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryUnmanaged"))
                {
                	String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(100));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryCompany"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(102));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryDataCenter"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(103));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryRackRow"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(104));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryRack"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(105));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
                if(categories.contains("avctCategoryPdu"))
                {
                    String szCatName = Utils.appendString(du.getProperty("category"), Integer
                             .toString(106));
                    du.setProperty("category", szCatName);
                    DiscoveredUnitHelper.checkName(du, nmm);
                }
            }

            /* map the type of a cascade level units to 
             * either local kvm cascade or powered device
             */
            List connList = du.getNonCascadeKvmConnections();
            // Unlike the level-based model, the sub-category is set for any unit at an allowed
            // level, not only cascade devices: "1" for non-cascade KVM connections, otherwise "2"
            // for power connections.
            if (connList != null && connList.size() > 0)
                du.setProperty("cascadeDeviceSubCategory", "1");
            else
            {
                connList = du.getPowerConnections();
                if (connList != null && connList.size() > 0)
                    du.setProperty("cascadeDeviceSubCategory", "2");
            }
        }
        else
        {
            // Any unit at level 4 or deeper is refused. Its own Z connections were converted
            // above, so in a deeper subtree the deepest unit throws first.
            String szMsg = "Too many connection levels. It does not follow the 3-level device model";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }

        return du;
    }

    /**
     * Category-based counterpart of the Z-side conversion; the far unit is converted with the
     * AvctCategory list from its own map. Here the identifier is kept as read, so an empty value
     * stays an empty string rather than becoming null.
     */
    private static DiscoveredConnection convertConnection(Nmm nmm,
            DiscoveredUnit du, Map map, int nLevel, List categories) throws NmmOperationException
    {
        if (!MapHelper.isConnectionClassification(map))
        {
            String szMsg = "The given map does not represent a connection";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }

        DiscoveredUnit duTarget = null;
        Map unitMap = MapHelper.getMapValueAsMap(map,
                "AvctZEnd", null);
        if (unitMap != null)
        {
            // A far-end map without AvctCategory passes null, which leaves that unit with no
            // category codes.
            duTarget = DiscoveredUnitHelper.convertUnit(nmm, unitMap,
                    nLevel + 1, MapHelper.getMapValueAsList(unitMap, "AvctCategory", null));
        }
        int nUserSidePort = MapHelper.getMapValueAsInteger(map,
                "AvctAEndPort");
        String szUserSideLabel = MapHelper.getMapValueAsString(map,
                "AvctAEndLabel");

        int nTargetSidePort = -1;
        String szTargetSideLabel = "";
        if (duTarget != null)
        {
            nTargetSidePort = MapHelper.getMapValueAsInteger(map,
                    "AvctZEndPort", new Integer(-1));
            szTargetSideLabel = MapHelper.getMapValueAsString(map,
                    "AvctZEndLabel", "");
        }
        String szConnectionId = MapHelper.getMapValueAsString(map,
                "AvctIdentifier", "");

        long lConnectionType = NmmElementHelper.getInternalType(nmm,
                "avctConnection", 
                MapHelper.getMapValueAsString(map, "AvctType"));
        // add the type of connection relationship if the nmm supplied one
        UnitConnection.RelationshipType connRelationshipType = null;
        if (map.containsKey("AvctConnZendRelationship"))
        {
            String szConnRelType = MapHelper.getMapValueAsString(map,
                    "AvctConnZendRelationship", null);
            connRelationshipType = UnitConnection.externConnRelationshipMap
                    .get(szConnRelType);
            // validate connection relationship type
            if (!isValidConnRelationship(nmm, map))
            {
                String szMsg = "Unsupported connection relationship type : "
                        + szConnRelType;
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
        }
        // create a discovered connection object
        DiscoveredConnection dc = new DiscoveredConnection(du, nUserSidePort,
                szUserSideLabel, duTarget, nTargetSidePort, szTargetSideLabel,
                szConnectionId, (int) lConnectionType, connRelationshipType);

        String szConnectionStatus = MapHelper.getMapValueAsString(map,
                "AvctStatus", null);
        if (szConnectionStatus != null)
        {
            // Same status mapping as the other converters: online is 2, offline is 1, anything
            // else throws.
            if (szConnectionStatus.equals("avctOnline"))
                dc.setConnectionStatus(2);
            else
                if (szConnectionStatus.equals("avctOffline"))
                    dc.setConnectionStatus(1);
            else
            {
                String szMsg = "Unsupported connection status : "
                        + szConnectionStatus;
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
        }
        Map mapExtendedProp = MapHelper.getMapValueAsMap(map,
                "AvctExtendedProperties", new HashMap<String, String>());
        Map mapExtendedPropWithNmmId = NmmSettingsHelper.getPropertiesWithNmmId(
                nmm, mapExtendedProp);
        Iterator iter = mapExtendedPropWithNmmId.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szPropKey = (String) me.getKey();
            String szPropValue = (String) me.getValue();
            dc.setProperty(szPropKey, szPropValue);
        }
        return dc;
    }

    /**
     * Check the user-given list of categories against the defined list of permissible
     * categories for the specified unit type. Returns true if all OK (ie all categories
     * specified are permissible), or false if one or more category not permissible, or
     * throws exception if we failed to retrieve or parse data.
     *
     * @param nmm
     * @param szExternType
     * @param map
     * @return
     * @throws NmmOperationException
     */
    public static boolean isValidCategory(Nmm nmm, String szExternType, Map map) throws NmmOperationException
    {
        // A missing category list, or one MapHelper cannot read, counts as valid. The exception
        // thrown for null is caught just below and turned into true.
        List<String> userCatList = null;
        try
        {
            userCatList = MapHelper.getMapValueAsList(map, "AvctCategory", null);
            if (userCatList == null)
                throw new NmmOperationException();
        }
        catch (NmmOperationException nmmex)
        {
            // no category found; pass
            return true;
        }

        // the unmanaged category is not checked against the element definition
        userCatList.remove("avctCategoryUnmanaged");

        // Check category list now since it might have been reduced to 0
        if (userCatList.size() == 0)
            return false;

        // get access to NmmElementFeatureInterface
        NmmElementFeatureInterface nefi =
            (NmmElementFeatureInterface) nmm.getFeatureInterface("NmmElement");
        // By this point avctCategoryUnmanaged has been removed from the list MapHelper returned,
        // and a list left empty has already returned false. Example: ["avctCategoryUnmanaged"]
        // alone is invalid, while no AvctCategory at all is valid. The NmmElement feature
        // interface is required, and its absence throws.
        if (nefi == null)
        {
            String szMsg = "Unable to retrieve Nmm Element interface.";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }

        // retrieve the unit element definition holding the permitted categories
        ElementData unitElement = nefi.getElement("avctUnit",
                szExternType);
        // The element definition for the given external unit type supplies the permitted
        // categories; a missing definition throws rather than returning false.
        if (unitElement == null)
        {
            String szMsg = "Unable to retrieve Nmm Element definition.";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        List<String> validCategories = unitElement.getCategoriesAsList();

        // check for mutually exclusive categories
        if (userCatList.size() > 1)
        {
            // With two or more categories, Utils.isMutEx against Utils.MUTEX_LIST must pass, and a
            // failure throws instead of returning false. A DSViewException from the check is
            // rethrown as NmmOperationException with the same message. The NmmOperationException
            // raised inside the try is not caught by that handler and propagates unchanged.
            try
            {
                if (!Utils.isMutEx(Utils.MUTEX_LIST, userCatList))
                {
                    String szMsg = "Invalid categories combination: simultaneous membership in 'appliance','target device', and 'cascade device' is not permitted.";
                    DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                    throw new NmmOperationException(szMsg);
                }
            }
            catch (DSViewException ex)
            {
                throw new NmmOperationException(ex.getMessage());
            }
        }

        // check each given category against the permitted ones
        for (String szCat : userCatList)
        {
            // Every remaining category must appear in the definition's list, and the first one
            // missing makes the result false. Example: ["avctCategoryTargetDevice"] checked
            // against permitted ["avctCategoryAppliance", "avctCategoryTargetDevice"] returns
            // true.
            if (!validCategories.contains(szCat))
                return false;
        }
        return true;
    }

    /**
     * Decides whether the relationship type named in a connection map fits what the Nmm's
     * connection definitions expect for that connection's AvctType. A null or blank value passes,
     * and a non-blank value with no entry in UnitConnection.externConnRelationshipMap fails. A
     * mapped value passes unless the matching definition names a different relationship. Both
     * connection converters call this and throw when it returns false.
     */
    public static boolean isValidConnRelationship(Nmm nmm, Map map)
                                        throws NmmOperationException
    {
        // retrieve the connection relationship type from the given map
        UnitConnection.RelationshipType discoveredConnRelType = null;
        // Read failures return false instead of propagating, so the converters report them as an
        // unsupported relationship type.
        try
        {
            String szConnRelType = MapHelper.getMapValueAsString(map,
                    "AvctConnZendRelationship", null);
            discoveredConnRelType = UnitConnection.externConnRelationshipMap
                    .get(szConnRelType);
            // check for a value that has not been defined
            if (discoveredConnRelType == null)
            {
                // fail if a value was given but has no match,
                // pass if no value was given
                if ((szConnRelType != null) && (szConnRelType.trim().length() > 0))
                {
                    return false;
                }
                return true;
            }
        }
        catch (NmmOperationException nmmex)
        {
            // fail if the relationship could not be read
            return false;
        }

        // get access to NmmElementFeatureInterface
        NmmElementFeatureInterface nefi = (NmmElementFeatureInterface) nmm
                .getFeatureInterface("NmmElement");
        // The NmmElement feature interface must be available; its absence throws rather than
        // returning false.
        if (nefi == null)
        {
            String szMsg = "Unable to retrieve Nmm Element interface.";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }

        // retrieve the connection element data
        List<ElementData> listElemData = NmmElementHelper
                .getElemDataConnectionList(nmm);

        ElementData connectionElement = null;
        UnitConnection.RelationshipType validConnRelationshipType = null;
        UnitConnection.RelationshipType connRelationshipType = null;

        // Only the first definition whose type equals the map's AvctType is consulted; if none
        // matches, the expected relationship stays null and the check passes.
        for (ElementData elemData : listElemData)
        {
            if (elemData.getType().equals((String) map
                            .get("AvctType")))
            {
                validConnRelationshipType = elemData.getConnRelationship();
                break;
            }
        }

        // if validConnRelationshipType is not set , that means nmm did not specify a 
        // connection relationship in the definition of the unit connection, so 
        // just return true
        if (validConnRelationshipType == null)
            return true;

        // sanity check
        if (!validConnRelationshipType.equals(discoveredConnRelType))
            return false;

        // Reached when the definition names a relationship and it equals the one looked up from
        // the map.
        return true;
    }

    /**
     * Requires a non-null "name" property. Every category branch in both models calls this, so a
     * unit map without AvctName fails conversion whatever its role; the message says target device
     * for all roles.
     */
    private static void checkName(DiscoveredUnit du, Nmm nmm)
            throws NmmOperationException
    {
        if (du.getProperty("name") == null)
        {
            String szMsg = "Missing required properties for target device: Name";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
    }

    /**
     * Requires a non-null "type". The common conversion sets it whenever AvctType is present,
     * either as the internal numeric type or as the raw external string.
     */
    private static void checkType(DiscoveredUnit du, Nmm nmm)
            throws NmmOperationException
    {
        if (du.getProperty("type") == null)
        {
            String szMsg = "Missing required properties for target device: Type";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
    }

    /**
     * Make sure the unit has an IP address when it is needed.
     * 
     * @param du
     * @param nmm
     * @throws NmmOperationException
     */
    private static void checkAddr(DiscoveredUnit du, Nmm nmm)
            throws NmmOperationException
    {
        // Only appliance units are checked for an address, in both models; the value comes from
        // AvctAddress.
        if (du.getProperty("ipAddress1") == null)
        {
            String szMsg = "Missing required properties for target device: Address";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
    }

    /**
     * Reads the fields that every unit shares, whatever the model or level, and returns the unit;
     * the callers add its connections and categories afterwards.
     */
    private static DiscoveredUnit convertCommonUnitProperties(Nmm nmm, Map map, int nLevel)
    throws NmmOperationException
    {
        // Rejects maps that MapHelper does not classify as a unit, so a malformed AvctZEnd or
        // AvctAEnd stops the whole conversion.
        if (!MapHelper.isUnitClassification(map))
        {
            String szMsg = "Map provided is not a unit";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        // The unit is created with a new Properties object and the source map; the setProperty
        // calls below fill in the standard fields.
        DiscoveredUnit du = new DiscoveredUnit(new Properties(), map);
        du.setProperty("name", MapHelper
                .getMapValueAsString(map, "AvctName"));
        // When the map omits these flags, the unit counts as not having a default name and as
        // manageable.
        du.setIsDefaultName(MapHelper.getMapValueAsBoolean(map,
                "AvctIsDefaultName", Boolean.FALSE));
        du.setIsManagable(MapHelper.getMapValueAsBoolean(map,
                "AvctIsManagable", Boolean.TRUE));
        String szType = MapHelper.getMapValueAsString(map, "AvctType", null);
        if (szType != null)
        {
            // The external type is translated to the Nmm's internal numeric type and stored as its
            // decimal string. If the translation fails, the external string itself is stored, so
            // the unit still has a type for checkType.
            try
            {
                du.setProperty("type",
                    String.valueOf(NmmElementHelper.getInternalType(nmm, "avctUnit", szType)));
            }
            // If we cannot get an internal type then just use the given one
            catch (NmmOperationException noe)
            {
                du.setProperty("type", szType);
            }
        }
        du.setProperty("ipAddress1", MapHelper.getMapValueAsString(
                map, "AvctAddress", null));
        du.setProperty("browserURL", MapHelper
                .getMapValueAsString(map, "AvctBrowserUrl", null));
        // A missing telnet port becomes -1, stored as the string "-1".
        Integer telnetPort = MapHelper.getMapValueAsInteger(map,
                "AvctTelnetPort", new Integer("-1"));

        du.setProperty("telnetPort", telnetPort.toString());
        du.setProperty("macAddress1", MapHelper
                .getMapValueAsString(map, "AvctMacAddress", null));
        du.setProperty("sysDescr", MapHelper
                .getMapValueAsString(map, "AvctDescription", null));
        du.setProperty("sysContact", MapHelper
                .getMapValueAsString(map, "AvctContactName", null));
        du.setProperty("assetTag",
                MapHelper.getMapValueAsString(map, "AvctAssetTag",
                        null));
        du.setProperty("modelNumber",
                MapHelper.getMapValueAsString(map, "AvctModel",
                        null));
        du.setProperty("partNumber", MapHelper
                .getMapValueAsString(map, "AvctPartNumber", null));
        du.setProperty("serialNumber", MapHelper
                .getMapValueAsString(map, "AvctSerialNumber",
                        null));
        // migrationNeeded defaults to the string "false" when absent, while the other optional
        // text fields here default to null.
        du.setProperty("migrationNeeded", MapHelper
                .getMapValueAsString(map,
                        "AvctMigrationNeeded", "false"));
        du.setProperty("firstContactName", MapHelper
                .getMapValueAsString(map,
                        "AvctFirstContactName", null));
        du.setProperty("secondContactName", MapHelper
                .getMapValueAsString(map,
                        "AvctSecondContactName", null));
        du.setProperty("firstContactPhone", MapHelper
                .getMapValueAsString(map,
                        "AvctFirstContactPhone", null));
        du.setProperty("secondContactPhone", MapHelper
                .getMapValueAsString(map,
                        "AvctSecondContactPhone", null));
        du.setProperty("accountInfo", MapHelper
                .getMapValueAsString(map, "AvctAccountInfo", null));
        du.setProperty("notes", MapHelper
                .getMapValueAsString(map, "AvctNotes", null));
        du.setProperty("custom0", MapHelper
                .getMapValueAsString(map, "AvctCustom0", null));
        du.setProperty("custom1", MapHelper
                .getMapValueAsString(map, "AvctCustom1", null));
        du.setProperty("custom2", MapHelper
                .getMapValueAsString(map, "AvctCustom2", null));

        // avctOn and avctOff become "on" and "off". Any other value throws, and an absent status
        // leaves powerStatus unset.
        String szPowerStatus = MapHelper.getMapValueAsString(map,
                "AvctPowerStatus", null);
        if (szPowerStatus != null)
        {
            if (szPowerStatus.equals("avctOn"))
                du.setProperty("powerStatus", "on");
            else
                if (szPowerStatus.equals("avctOff"))
                    du.setProperty("powerStatus", "off");
            else
            {
                String szMsg = "Unsupported power status " + szPowerStatus;
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
        }
        // Extended properties are copied last, after all the standard fields, through
        // NmmSettingsHelper.getPropertiesWithNmmId; keys and values are cast to String.
        Map mapExtendedProp = MapHelper.getMapValueAsMap(map,
                "AvctExtendedProperties", 
                new HashMap<String, String>());
        Map mapExtendedPropWithNmmId = NmmSettingsHelper
                .getPropertiesWithNmmId(nmm, mapExtendedProp);
        Iterator iter = mapExtendedPropWithNmmId.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szPropKey = (String) me.getKey();
            String szPropValue = (String) me.getValue();
            du.setProperty(szPropKey, szPropValue);
        }
        return du;
    }

}
