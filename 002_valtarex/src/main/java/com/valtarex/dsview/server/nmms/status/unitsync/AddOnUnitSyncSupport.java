/*
 * Carries out unit-sync operations (sync hints, automatic and manual name pull, automatic topology
 * update, automatic and manual name push) for an NMM that offers the add-on configuration
 * management interface. createFeature builds an instance only when that interface is present.
 * performOperation rechecks support through isOperationSupported and then dispatches by operation
 * id to one handler, each of which reads its inputs from a Map. Pull and topology handlers load
 * the Unit, run the Discover feature of the unit's own Nmm, and pass the discovered and stored
 * units to shared helpers. Push handlers map element ids to target names from connection paths,
 * send them through the add-on interface, and turn the returned per-element codes into
 * UnitSyncResults.
 */
package com.valtarex.dsview.server.nmms.status.unitsync;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncNameHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncResults;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncTopologyHelper;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmElemHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmSyncInfo;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stateless apart from the Nmm it was created for, which is used for logging, for method-support
 * checks and for building unit info; device calls go through the Nmm of the Unit being processed.
 */
public class AddOnUnitSyncSupport implements UnitSyncFeatureInterface, DSViewConstantsInterface
{
    // Used in debugging messages
    private static final String TRACE_CONTEXT = "AddOnUnitSyncSupport";
    
    /**
     * Set once by the one-argument constructor and never reassigned; the no-argument constructor
     * leaves it null, which would break every log and support check.
     */
    private Nmm m_nmm = null;
    
    /**
     * Both constructors are private, so instances come only from createFeature, which guarantees
     * m_nmm is set.
     */
    private AddOnUnitSyncSupport() {}
    
    private AddOnUnitSyncSupport( Nmm nmm  ) 
    {
        m_nmm = nmm;
    }    
    
    /**
     * Returns null instead of throwing when the add-on configuration management interface is
     * absent, so callers must treat null as "feature not available" for this Nmm.
     */
    public static UnitSyncFeatureInterface createFeature(Nmm nmm)
    {
        if ( !NmmInterfaceHelper.isInterfaceSupported( nmm, ConfigManagementInterface.class.getName() )  )
        {
            String szMsg = "Unable to find Add-On Configuration Management Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        else
        {
            return new AddOnUnitSyncSupport(nmm);    
        }
    }    
    
    /**
     * Only logs; all needed state was already set at construction, and neither argument is read.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * SyncHints is accepted unconditionally, the pull and topology operations need the add-on
     * method "discovery", and the push operations need "pushNames". Any other id, or a required
     * method that is missing, falls through to false. A null id throws NullPointerException at the
     * first equals.
     */
    public boolean isOperationSupported(String szOperationId) throws NmmOperationException
    {
        if ( szOperationId.equals( "SyncHints" ) )
        {
            return true;
        }
        else if ( szOperationId.equals( "AutoNamePull" ) )
        {
            // We must be careful not to call a method that is not implemented or undefined.
            if ( isSupportedByAddonNmm("discovery") )
            {
                return true;
            }
        }
        else if ( szOperationId.equals( "AutoTopologyUpdate" ) )
        {
            // We must be careful not to call a method that is not implemented or undefined.
            if ( isSupportedByAddonNmm("discovery") )
            {
                return true;
            }
        }
        else if ( szOperationId.equals( "ManualNamePull" ) )
        {
            if ( isSupportedByAddonNmm("discovery") )
            {
                return true;
            }
        }
        else if ( szOperationId.equals( "AutoNamePush" ) )
        {
            if ( isSupportedByAddonNmm("pushNames") )
            {
                return true;
            }
        }
        else if ( szOperationId.equals( "ManualNamePush" ) )
        {
            if ( isSupportedByAddonNmm("pushNames") )
            {
                return true;
            }
        }
        
        return false;
    }    
    
    /**
     * Asks whether the named method exists on ConfigManagementInterface for m_nmm, the Nmm this
     * feature was created for, not for the Nmm of any particular unit.
     */
    private boolean isSupportedByAddonNmm(String szMethod) throws NmmOperationException
    {
        return NmmInterfaceHelper.isMethodSupported(m_nmm, ConfigManagementInterface.class, szMethod);
    }

    /**
     * Runs the support check before dispatching, so a handler is never entered for an operation
     * whose add-on method is missing; unsupported ids are logged and rejected with
     * NmmOperationException.
     */
    public Object performOperation(String szOperationId, Object oData) throws NmmCommunicationException, NmmOperationException
    {
        String szMsg = "Perform operation: " + szOperationId;
        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
        
        if ( !isOperationSupported(szOperationId) )
        {
            szMsg = "Operation is not supported: " + szOperationId;
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }        
        
        if ( szOperationId.equals( "SyncHints" ) )
        {
            return syncHintsOperation(oData);
        }
        else if ( szOperationId.equals( "AutoNamePull" ) )
        {
            return autoNamePullOperation(oData);
        }
        else if ( szOperationId.equals( "AutoTopologyUpdate" ) )
        {
            return autoTopologyUpdateOperation(oData);
        }
        else if ( szOperationId.equals( "ManualNamePull" ) )
        {
            return manualNamePullOperation(oData);
        }
        else if ( szOperationId.equals( "AutoNamePush" ) )
        {
            return autoNamePushOperation(oData);
        }
        else if ( szOperationId.equals( "ManualNamePush" ) )
        {
            return manualNamePushOperation(oData);
        }
        
        // Each id that isOperationSupported can accept has its own branch above, so this is
        // reached only if the two id lists stop matching.
        return null;
    }
    
    /**
     * Expects oData to be a Map holding a UnitSyncInfo under "unitSyncInfo"; any other type of
     * oData or of that entry fails with ClassCastException. The unit is looked up by OID,
     * discovered live, and both versions go to UnitSyncNameHelper.performAutoNamePull.
     */
    public UnitSyncResults autoNamePullOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        Map map = (Map)oData;
        UnitSyncInfo usi = (UnitSyncInfo)map.get( "unitSyncInfo" );
        
        if ( usi == null )
        {
            String szMsg = "Unable to get information for Auto Name Pull operation";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);            
        }
        
        String szMsg = "Auto Name Pull operation for appliance OID=" + usi.getUnitOid();
        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
        
        Unit unit = null;
        
        try
        {
            // SQLException is wrapped in NmmOperationException so callers see only the exception
            // types this interface declares.
            unit = Unit.find( usi.getUnitOid() );
        }
        catch ( SQLException sqle )
        {
            szMsg = "Unable to get access DSView database to get unit information";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);            
        }
        
        if ( unit == null )
        {
            szMsg = "Failed to find a unit in the DSView database with OID=" + usi.getUnitOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);            
        }

        // The Discover feature comes from the unit's own Nmm, which may differ from m_nmm; a null
        // result means that Nmm has no discovery support, and the operation stops.
        DiscoverFeatureInterface dfi = (DiscoverFeatureInterface)unit.getNmm().getFeatureInterface("Discover");
        if ( dfi == null )
        {
            szMsg = "Unable to access discover method while processing appliance OID" + usi.getUnitOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        
        szMsg = "Calling discover method for appliance OID=" + usi.getUnitOid();
        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);        
        
        // Any exception from discovery passes straight to the caller; nothing below runs without a
        // DiscoveredUnit.
        DiscoveredUnit du = dfi.discover(unit);
        
        HashMap hmOptions = new HashMap();
        // The only option, set here by this method rather than taken from the caller's input.
        hmOptions.put( "applyLowestPortRuleOption", Boolean.TRUE );

        // The helper reads its inputs from these keys, so renaming a key here breaks the hand-off.
        HashMap hm = new HashMap();
        hm.put("discoveredUnit", du);
        hm.put("unitInDatabase", unit);
        hm.put("options", hmOptions);
        Trace.logInfo(TRACE_CONTEXT, "Calling auto name pull for appliance OID=" + usi.getUnitOid());
        UnitSyncResults usr = UnitSyncNameHelper.performAutoNamePull(hm);
        return usr;
    }

    /**
     * Same input, lookup and discovery steps as autoNamePullOperation, but the helper is
     * UnitSyncTopologyHelper.performAutoTopologyUpdate and no options map is passed.
     */
    public UnitSyncResults autoTopologyUpdateOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        Map map = (Map)oData;
        UnitSyncInfo usi = (UnitSyncInfo)map.get( "unitSyncInfo" );
        
        if ( usi == null )
        {
            String szMsg = "Unable to get information for Auto Topology Update operation";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);            
        }
        
        String szMsg = "Auto Topology Update operation called with appliance OID=" + usi.getUnitOid();

        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);        
        
        Unit unit = null;
        
        try
        {
            unit = Unit.find( usi.getUnitOid() );
        }
        catch ( SQLException sqle )
        {
            szMsg = "Unable to access DSView database to access unit information";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);                        
        }
        
        if ( unit == null )
        {
            szMsg = "Unable to find a unit in the DSView database with OID=" + usi.getUnitOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);            
        }        
        
        DiscoverFeatureInterface dfi = (DiscoverFeatureInterface)unit.getNmm().getFeatureInterface("Discover");
        if ( dfi == null )
        {
            szMsg = "Unable to access discover method while processing appliance OID=" + usi.getUnitOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);            
        }
        
        szMsg = "Calling discover method for appliance OID=" + usi.getUnitOid();
        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);        
        
        DiscoveredUnit du = dfi.discover(unit);
        
        HashMap hm = new HashMap();
        hm.put("discoveredUnit", du);
        hm.put("unitInDatabase", unit);
        
        Trace.logInfo(TRACE_CONTEXT, "Calling auto topology helper for appliance OID=" + usi.getUnitOid());
        UnitSyncResults usr = UnitSyncTopologyHelper.performAutoTopologyUpdate(hm);
        return usr;
    }    
    
    /**
     * Reads "applianceOid" (decimal string), optional "targetOids" string, optional
     * "connPathsInDatabase" list and optional "options" map. The options map is passed on as
     * given, even when null. The appliance must exist and be a controller before any connection
     * paths are resolved.
     */
    public UnitSyncResults manualNamePullOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        Map map = (Map)oData;
        
        try
        {
            String szApplianceOid = (String)map.get( "applianceOid" );
            String szTargetOids = (String)map.get( "targetOids" );
            List connPathList = (List)map.get( "connPathsInDatabase" );
            Map hmOptions = (Map)map.get("options");

            if ( szApplianceOid == null || szApplianceOid.length() == 0 )
            {
                String szMsg = "Invalid appliance OID has been provided";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
        
            String szMsg = "Manual Name Pull operation called with appliance OID=" + szApplianceOid;
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
        
            // A non-numeric OID throws NumberFormatException, which the SQLException catch below
            // does not handle, so it reaches the caller as is.
            Unit unit = Unit.find( Long.parseLong(szApplianceOid) );
        
            if ( unit == null )
            {
                szMsg = "Unable to find a unit in the DSView database with OID=" + szApplianceOid;
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }        
        
            // isController can raise SQLException, which is handled by the shared catch at the end
            // of the method.
            if ( !unit.isController() )
            {
                szMsg = "The database unit for OID=" + szApplianceOid + " is not an appliance";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }

            // A caller-supplied path list takes precedence; only when it is null are paths loaded,
            // either for the OIDs parsed from targetOids or, when that string is also null, for
            // every path of the appliance.
            if ( connPathList == null )
            {
                if ( szTargetOids == null )
                {
                    Trace.logInfo(TRACE_CONTEXT, "No target OIDs provided, getting all connection paths");
                    connPathList = UnitSyncConnPathHelper.getAllConnectionPaths(unit);
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "Target OIDs provided, getting connection paths for those targets");
                    List oidList = UnitSyncConnPathHelper.getOidListFromString(szTargetOids);
                    connPathList = UnitSyncConnPathHelper.getConnectionPathsForTargets(unit.getOid(), oidList);
                }
            }
        
            // An empty list is treated the same as a failed lookup, so an appliance with no
            // matching paths ends in NmmOperationException rather than in empty results.
            if ( connPathList == null || connPathList.isEmpty() )
            {
                szMsg = "Unable to get connection path information";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
        
            DiscoverFeatureInterface dfi = (DiscoverFeatureInterface)unit.getNmm().getFeatureInterface("Discover");
            
            if ( dfi == null )
            {
                szMsg = "Unable to access discover method while processing appliance OID=" + szApplianceOid;
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
        
            szMsg = "Calling discover method for appliance OID=" + szApplianceOid;
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);

            // Discovery runs only after all database checks pass, so a bad OID or an empty path
            // list never triggers a device call.
            DiscoveredUnit du = dfi.discover(unit);
        
            HashMap hm = new HashMap();
            hm.put("discoveredUnit", du);
            hm.put("unitInDatabase", unit);
            hm.put("connPathsInDatabase", connPathList);
            hm.put("options", hmOptions);
            Trace.logInfo(TRACE_CONTEXT, "Calling manual name helper for appliance OID=" + szApplianceOid);
            UnitSyncResults usr = UnitSyncNameHelper.performManualNamePull(hm);        
            return usr;
        } 
        catch (SQLException sqle)
        {
            String szMsg = "Unable to access the DSView database";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        } 
    }
    
    /**
     * Builds an element-id-to-name map from the appliance's connection paths, pushes it through
     * the add-on interface, and records one result per code returned. The input keys, validation
     * and path resolution are the same as in manualNamePullOperation, except that "options" is not
     * read.
     */
    public UnitSyncResults manualNamePushOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        // Created before the try so the finished results can be returned after it; on any thrown
        // exception the partially filled results are discarded.
        UnitSyncResults usrResults = new UnitSyncResults();
        
        Map map = (Map)oData;
        
        try
        {
            String szApplianceOid = (String)map.get( "applianceOid" );
            String szTargetOids = (String)map.get( "targetOids" );
            List connPathList = (List)map.get( "connPathsInDatabase" );

            if ( szApplianceOid == null || szApplianceOid.length() == 0 )
            {
                String szMsg = "Invalid appliance OID has been provided";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
            
            String szMsg = "Manual Name Push operation called with appliance OID=" + szApplianceOid;
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            
            Unit unit = Unit.find( Long.parseLong(szApplianceOid) );
        
            if ( unit == null )
            {
                szMsg = "Unable to find a unit in the DSView database with OID=" + szApplianceOid;
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }        
        
            // Only controller units are accepted as targets of a name push.
            if ( !unit.isController() )
            {
                szMsg = "The database unit for OID=" + szApplianceOid + " is not an appliance";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
    
            // A supplied list wins; otherwise targetOids narrows the lookup, and null targetOids
            // loads every path of the appliance.
            if ( connPathList == null )
            {
                if ( szTargetOids == null )
                {
                    Trace.logInfo(TRACE_CONTEXT, "No target OIDs provided, getting all connection paths");
                    connPathList = UnitSyncConnPathHelper.getAllConnectionPaths(unit);
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "Target OIDs provided, getting connection paths for those targets");
                    List oidList = UnitSyncConnPathHelper.getOidListFromString(szTargetOids);
                    connPathList = UnitSyncConnPathHelper.getConnectionPathsForTargets(unit.getOid(), oidList);
                }
            }
        
            if ( connPathList == null || connPathList.isEmpty() )
            {
                szMsg = "Unable to get connection path information";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
            
            // Element relationship ids -> target name
            Map mapNamesToPush = new HashMap();
            // Reverse lookup from element ids to the path they came from, used to match the
            // device's per-element results back to paths.
            Map mapElemIdToConnPath = new HashMap();
            
            Iterator iterConnPaths = connPathList.iterator();
            while ( iterConnPaths.hasNext() )
            {
                ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                
                // Paths without a target-side unit have no name to push and are left out of both
                // maps, so they never appear in the results.
                Unit unitTargetSide = cp.getTargetSideUnit();
                if ( unitTargetSide == null )
                {
                    continue;
                }
                
                // Generate the element relationship ids
                String szElemIds = NmmElemHelper.getConnPathElemIds(cp);
                // When two paths produce the same element ids, the later one overwrites the
                // earlier in both maps, so only one name is pushed and one result recorded for
                // that key.
                mapNamesToPush.put(szElemIds, unitTargetSide.getName());
                mapElemIdToConnPath.put(szElemIds, cp);
            }
            
            // Push names to unit
            Map mapPushNameResults = pushNamesFromAddOnNmm(unit, mapNamesToPush);

            boolean bIsError = false;
            Iterator iter = mapPushNameResults.entrySet().iterator();
            while ( iter.hasNext() )
            {
                Map.Entry me = (Map.Entry)iter.next();
                String szElemIds = (String)me.getKey();
                String szResultCode = (String)me.getValue();
                // The device's string code is converted to the int that UnitSyncResults stores.
                int nResultCode = MappingConstantsHelper.mapResultCode(szResultCode);
                ConnectionPath cp = (ConnectionPath)mapElemIdToConnPath.get(szElemIds);
                // A key the device returned that was never sent is logged and flagged; the loop
                // goes on so every other code is still checked before the method fails.
                if ( cp == null )
                {
                    bIsError = true;
                    szMsg = "The element relationship Id is invalid: " + szElemIds;
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    continue;
                }
                // -1 is recorded as the OID when the path's target-side unit is null at this
                // point.
                long lOid = -1;
                Unit unitTargetSide = cp.getTargetSideUnit();
                if ( unitTargetSide != null )
                {
                    lOid = unitTargetSide.getOid();
                }
                // 200 and the empty string are fixed for every entry; only the mapped device code
                // differs per path.
                usrResults.addResult(lOid, cp, 200, "", nResultCode);
            }
            
            // One unmatched key makes the whole operation throw, even though valid results were
            // collected above.
            if ( bIsError )
            {
                szMsg = "There was an error while processing the results of the manual push name operation";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);                            
            }
            
        } 
        catch (SQLException sqle)
        {
            String szMsg = "Unable to access the DSView database";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        } 
        
        return usrResults;
    }
    
    /**
     * Like manualNamePushOperation, but "connPathsInDatabase" is mandatory and no target OID
     * lookup is done. The path list is checked before the database is touched, so a missing or
     * empty list fails without a query.
     */
    public UnitSyncResults autoNamePushOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        UnitSyncResults usrResults = new UnitSyncResults();
        
        Map map = (Map)oData;
        
        try
        {
            String szApplianceOid = (String)map.get( "applianceOid" );
            List connPathList = (List)map.get( "connPathsInDatabase" );

            if ( szApplianceOid == null || szApplianceOid.length() == 0 )
            {
                String szMsg = "Invalid appliance OID has been provided";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
            
            String szMsg = "Auto Name Push operation called with appliance OID=" + szApplianceOid;
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            
            if ( connPathList == null || connPathList.isEmpty() )
            {
                szMsg = "Unable to get connection path information";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
            
            // A non-numeric OID throws NumberFormatException, which is not caught here.
            Unit unit = Unit.find( Long.parseLong(szApplianceOid) );
        
            if ( unit == null )
            {
                szMsg = "Unable to find a unit in the DSView database with OID=" + szApplianceOid;
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
    
            // Only controller units accept a pushed name list.
            if ( !unit.isController() )
            {
                szMsg = "The database unit for OID=" + szApplianceOid + " is not an appliance";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
            
            // Element relationship ids -> target name
            Map mapNamesToPush = new HashMap();
            Map mapElemIdToConnPath = new HashMap();

            // Skips paths without a target-side unit and builds the same two maps as the manual
            // push, with the same overwrite rule for duplicate element ids.
            Iterator iterConnPaths = connPathList.iterator();
            while ( iterConnPaths.hasNext() )
            {
                ConnectionPath cp = (ConnectionPath)iterConnPaths.next();

                Unit unitTargetSide = cp.getTargetSideUnit();
                if ( unitTargetSide == null )
                {
                    continue;
                }
                
                // Generate the element relationship ids
                String szElemIds = NmmElemHelper.getConnPathElemIds(cp);

                mapNamesToPush.put(szElemIds, unitTargetSide.getName());
                mapElemIdToConnPath.put(szElemIds, cp);
            }

            // Push names to unit
            Map mapPushNameResults = pushNamesFromAddOnNmm(unit, mapNamesToPush);    

            boolean bIsError = false;
            Iterator iter = mapPushNameResults.entrySet().iterator();
            while ( iter.hasNext() )
            {
                Map.Entry me = (Map.Entry)iter.next();
                String szElemIds = (String)me.getKey();
                String szResultCode = (String)me.getValue();
                // String code is turned into the int form stored in the results.
                int nResultCode = MappingConstantsHelper.mapResultCode(szResultCode);
                ConnectionPath cp = (ConnectionPath)mapElemIdToConnPath.get(szElemIds);
                // An unknown element id from the device is logged and remembered, and the
                // operation fails after the loop.
                if ( cp == null )
                {
                    bIsError = true;
                    szMsg = "The element relationship Id is invalid: " + szElemIds;
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    continue;
                }
                long lOid = -1;
                Unit unitTargetSide = cp.getTargetSideUnit();
                if ( unitTargetSide != null )
                {
                    lOid = unitTargetSide.getOid();
                }
                // Fixed 200 and empty text, with the mapped device code last, as in the manual
                // push.
                usrResults.addResult(lOid, cp, 200, "", nResultCode);
            }
            
            // Any unmatched key fails the whole call and drops the collected results.
            if ( bIsError )
            {
                szMsg = "There was an error while processing the results of the auto push name operation";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);                            
            }
            
        } 
        catch (SQLException sqle)
        {
            String szMsg = "Unable to access the DSView database";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        }
        
        return usrResults;
    }
    
    /**
     * Returns a UnitSyncInfo rather than UnitSyncResults. The appliance OID is checked, the unit
     * loaded and confirmed to be a controller, and then its indicators are read from the add-on
     * interface.
     */
    public UnitSyncInfo syncHintsOperation(Object oData) throws NmmCommunicationException, NmmOperationException
    {
        Map map = (Map)oData;
        String szApplianceOid = (String)map.get("applianceOid");
        
        if ( szApplianceOid == null || szApplianceOid.length() == 0 )
        {
            String szMsg = "Invalid appliance OID has been provided";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);            
        }
        
        String szMsg = "Process indicators for appliance OID=" + szApplianceOid;
        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
        
        Unit unit = null;
        
        // Separate try blocks give the lookup failure and the controller-check failure different
        // messages.
        try
        {
            // A non-numeric OID throws NumberFormatException, which is not handled here.
            unit = Unit.find( Long.parseLong(szApplianceOid) );
        }
        catch ( SQLException sqle )
        {
            szMsg = "Unable to access DSView database to get unit information";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);                        
        }
        
        if ( unit == null )
        {
            szMsg = "Unable to find a unit in the DSView database with OID=" + szApplianceOid;
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);            
        }
        
        try
        {
            // isController queries the database and can throw SQLException, hence its own handler.
            if ( !unit.isController() )
            {
                szMsg = "The database unit for OID=" + szApplianceOid + " is not an appliance";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }
        }
        catch ( SQLException sqle )
        {
            szMsg = "Unable to access DSView database to find category information";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);                        
        }
        
        Trace.logInfo(TRACE_CONTEXT, "Getting the sync hints (i.e., indicators ) from appliance OID=" + szApplianceOid);
        UnitSyncInfo usi = getSyncHints(unit);      
        return usi;
    }
    
    /**
     * Reads the raw indicator map, wraps it with m_nmm and the unit in NmmSyncInfo, and returns
     * the converted UnitSyncInfo; an empty map from the step before is converted as well.
     */
    private UnitSyncInfo getSyncHints(Unit unit) throws NmmOperationException
    {
        Map mapSyncInfo = getSyncInfoFromAddOnNmm(unit);        
        NmmSyncInfo nshi = new NmmSyncInfo(m_nmm, unit, mapSyncInfo);
        UnitSyncInfo usi = nshi.convertSyncInfoData(2);
        return usi;
    }    

    /**
     * Builds the unit info map from m_nmm and the unit, then asks the unit's own configuration
     * management interface for indicators. When that interface is null, the empty map is returned
     * instead of an error, unlike pushNamesFromAddOnNmm.
     */
    private Map getSyncInfoFromAddOnNmm(Unit unit) throws NmmOperationException
    {
        NmmUnitInfo nui = new NmmUnitInfo( m_nmm, unit );
        Map mapUnitInfo = nui.getData();
        
        Map mapSyncInfo = new HashMap();

        try
        {
            ConfigManagementInterface cmi = NmmInterfaceHelper.getConfigManagementInterface( unit.getNmm() ); 
            
            if ( cmi != null )
            {
                mapSyncInfo = cmi.getIndicators(mapUnitInfo);
            }
            
            return mapSyncInfo;
        }
        catch (DSViewException de)
        {
            String szMsg = "Unable to get indicators";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            // The DSViewException is wrapped by NmmExceptionHelper and rethrown, so callers do not
            // see DSViewException itself.
            throw NmmExceptionHelper.nmmException(szMsg, de);        
        }
    }
    
    /**
     * Builds the unit info map, gets the unit's own configuration management interface, and
     * returns whatever pushNames gives back, keyed by the element ids in mapNamesToPush. A null
     * interface is an error here, because a push that silently did nothing would be reported as if
     * it had run.
     */
    private Map pushNamesFromAddOnNmm(Unit unit, Map mapNamesToPush) throws NmmOperationException
    {
        NmmUnitInfo nui = new NmmUnitInfo( m_nmm, unit );
        Map mapUnitInfo = nui.getData();
        
        Map mapPushNameResults = new HashMap();        
        
        try
        {
            ConfigManagementInterface cmi = NmmInterfaceHelper.getConfigManagementInterface( unit.getNmm() ); 
            
            if ( cmi == null )
            {
                String szMsg = "Unable to get configuration management interface";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);            
            }

            mapPushNameResults = cmi.pushNames(mapUnitInfo, mapNamesToPush);
            return mapPushNameResults;
        }
        catch (DSViewException de)
        {
            String szMsg = "Unable to push names to unit";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            // The DSViewException is wrapped by NmmExceptionHelper and rethrown; both push
            // operations let it reach their callers unchanged.
            throw NmmExceptionHelper.nmmException(szMsg, de);        
        }
    }
}
