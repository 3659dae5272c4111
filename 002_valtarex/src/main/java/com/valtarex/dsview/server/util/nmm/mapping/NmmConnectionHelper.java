/*
 * Converts a UnitConnection into a flat map keyed by Avct names and finds a UnitConnection again
 * from such a map's AvctOid. Both convertUnitConnection overloads share one mapping; the shorter
 * one passes the injected static TransactionManager to the longer one. The lookup reads the Long
 * AvctOid and hands it to a private finder, which skips the database and returns null when the oid
 * is -1.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class NmmConnectionHelper {
    /**
     * Shared static field that the two-argument overload and other static helpers pass on; it must
     * be injected before those methods are called.
     */
    @Inject
    protected static TransactionManager tranz;

    private static final String TRACE_CONTEXT = "NmmConnectionHelper";

    public static Map convertUnitConnection(UnitConnection connection, Nmm nmm) throws NmmOperationException
    {
        Map returnMap = null;
        try {
            // Any exception from the three-argument overload, including its own
            // NmmOperationException, is logged a second time and wrapped again, so callers see a
            // nested cause.
            returnMap = convertUnitConnection(tranz, nmm, connection);
        } catch (Exception e) {
            String szMsg = "Unable to access database while converting unit connection";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg, e);
        }
        return returnMap;
    }

    
    public static Map convertUnitConnection(TransactionManager tzm, Nmm nmm, UnitConnection connection) throws NmmOperationException
    {
        try {
            // Raw map whose values are Strings, boxed Integer and Long numbers, a nested property
            // map and NmmUnitInfo unit maps; optional keys are left out rather than set to null.
            Map connMap = new HashMap();
            connMap.put("AvctClassification", "avctConnection");
            // get A end Label
            connMap.put("AvctAEndLabel", connection.getUserPortLabel());
            // get Aend Port
            connMap.put("AvctAEndPort", new Integer(connection.getUserPort()));
            // get Zend Label
            connMap.put("AvctZEndLabel", connection.getTargetPortLabel());
            // get Zend Port
            connMap.put("AvctZEndPort", new Integer(connection.getTargetPort()));
            // get Conection Id
            connMap.put("AvctIdentifier", connection.getConnectionId());
            // get DB OID.
            connMap.put("AvctOid", new Long(connection.getOid()));
            // get Type
            connMap.put("AvctType", TypeMapping.getTypeExtValue(TypeMapping.CONNECTION_TYPE, connection.getType()));
            // User Side RelationShip: mapped to its external name, avctConnectsTo when there is no mapping.
            int nInternAendRelationshipType = connection.getUserSideRelationshipType();
            String szExternAendRelationshipType =
                UnitConnection.USER_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.get(
                    nInternAendRelationshipType);
    
            if (szExternAendRelationshipType != null) {
                connMap.put("AvctConnAendRelationship", szExternAendRelationshipType);
            } else {
                connMap.put("AvctConnAendRelationship", "avctConnectsTo");
            }
    
            // Target Side RelationShip: mapped to its external name, avctConnectedTo when there is no mapping.
            int nInternZendRelationshipType = connection.getTargetSideRelationshipType();
            String szExternZendRelationshipType =
                UnitConnection.TARGET_SIDE_INTERN_TO_EXTERN_RELATIONSHIP_MAP.get(
                    nInternZendRelationshipType);
    
            if (szExternZendRelationshipType != null) {
                connMap.put("AvctConnZendRelationship", szExternZendRelationshipType);
            } else {
                connMap.put("AvctConnZendRelationship", "avctConnectedTo");
            }
            // add-on NMM settings of the connection go in as extended properties.
            Settings settings = NmmSettingsHelper.getAddOnNmmSettingsForConnection(tzm, connection);
            if (settings != null) {
                Map mapExtendedProp = NmmSettingsHelper.getPropertiesWithOutNmmId(nmm, settings.getProperties());
                // An empty property map is not stored, so AvctExtendedProperties is present only
                // when at least one property remains after getPropertiesWithOutNmmId.
                if (mapExtendedProp.size() > 0) {
                    connMap.put("AvctExtendedProperties", mapExtendedProp);
                }
            }
            
    
            // Either end unit may be missing; the matching AvctAEnd or AvctZEnd key is then
            // absent, and callers walking a path must check for it.
            Unit userSideUnit = connection.getUserSideUnit(tzm);
            if (userSideUnit != null) {
                connMap.put("AvctAEnd", new NmmUnitInfo(nmm, userSideUnit).getData());
            }
    
            Unit targetSideUnit = connection.getTargetSideUnit(tzm);
            if (targetSideUnit != null) {
                connMap.put("AvctZEnd", new NmmUnitInfo(nmm, targetSideUnit).getData());
            }
    
            return connMap;
        } catch (SQLException sqle) {
            String szMsg = "Unable to access database while converting unit connection";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg, sqle);
        }

    }

    public static UnitConnection getUnitConnectionFromDbase(
        Map unitConnectionMap) throws NmmOperationException
    {
        UnitConnection unitConnection = null;
        
        // The cast expects AvctOid to be a Long, as convertUnitConnection stores it; any other
        // value type throws ClassCastException.
        Long longOid = (Long)unitConnectionMap.get("AvctOid");
        if(longOid==null)
        {
            String szMsg = "The Oid from the unit connection is null in the Map";
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        // The Long is unboxed here, which is safe only because null was rejected just above.
        unitConnection = getUnitFromDbaseByOid(longOid);
        return unitConnection;
    }

    private static UnitConnection getUnitFromDbaseByOid(long lOid) throws NmmOperationException
    {
        UnitConnection unitConnection = null;
        // An oid of -1 is treated as no oid, so the method returns null without querying; the
        // caller gets null rather than an exception.
        if(lOid!=-1)
        {
            try
            {
                unitConnection = UnitConnection.find(lOid);
            }
            catch(SQLException sqle)
            {
                String szMsg = "Unable to access database while getting unit information by Oid: " + lOid;
                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg, sqle);
            }
        }
        return unitConnection;
    }
}
