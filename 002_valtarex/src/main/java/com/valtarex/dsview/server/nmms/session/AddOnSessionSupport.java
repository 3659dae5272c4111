/*
 * Gives add-on NMMs a session feature that forwards disconnect and session-query requests to the
 * NMM's FaultManagementInterface. Both public operations first ask UnitSyncConnPathHelper for the
 * connection paths from the controlling unit to the target. With at most one path, the controller
 * and target maps are built from the two units; with more, they are built from ConnectionPath
 * objects. SQLException from the path lookup and DSViewException from the NMM are logged and
 * rethrown as NmmOperationException. Session queries gather the NMM's map, merging the "AvctList"
 * lists of several paths, and convert it through NmmUnitSessionStatusInfo.
 */
package com.valtarex.dsview.server.nmms.session;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.AddOnFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionStatus;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitSessionStatusInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnSessionSupport
    implements SessionFeatureInterface, DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "AddOnSessionSupport";

    /**
     * Set only by the private constructor that createFeature calls; used for interface lookups,
     * map building and logging.
     */
    private Nmm m_nmm;

    private AddOnSessionSupport()
    {
    }

    private AddOnSessionSupport(Nmm nmm)
    {
        m_nmm = nmm;
    }

    /**
     * The checks run in order: the "AddOn" feature interface first, then fault-management support.
     * The first failure logs an info message and returns null, which callers must treat as the
     * feature being unavailable.
     */
    public static SessionFeatureInterface createFeature(Nmm nmm)
    {
        AddOnFeatureInterface aofi = (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");
        if( aofi == null )
        {
            String szMsg = "Unable to create the Add-On Session Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        if( !NmmInterfaceHelper.isInterfaceSupported(nmm, FaultManagementInterface.class.getName()) )
        {
            String szMsg = "Unable to find Add-On Fault Management Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        return new AddOnSessionSupport(nmm);
    }

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * Needs the session id under "AvctId" in sessionMap. The "connPathToTarget" entry is removed
     * from the caller's map before the map is passed on, so the NMM never receives it. If no
     * fault-management interface is found, the method returns without disconnecting anything or
     * throwing.
     */
    public void disconnectSession(Unit unit, Unit target, Map sessionMap) throws NmmOperationException
    {
        String szSessionId = MapHelper.getMapValueAsString(sessionMap, "AvctId", null);

        if( szSessionId == null )
        {
            String szMsg = "Unable to get session Id for session to be disconnected: Unit=" + unit.getName();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            // Thrown before the map is changed, so on this path connPathToTarget is still in
            // sessionMap.
            throw new NmmOperationException(szMsg);
        }

        // take the connection path entry out of the session map
        ConnectionPath cp = (ConnectionPath)sessionMap.remove("connPathToTarget");
        try
        {
            FaultManagementInterface fmi = NmmInterfaceHelper.getFaultManagementInterface(m_nmm);
            if( fmi != null )
            {
                // need to check to see if more than one connection path exists
                List listOids = new ArrayList();
                // The helper takes a list of target OIDs, so the single target is wrapped as a
                // one-element list of Long.
                listOids.add( new Long( target.getOid() ) );

                List listConnPathsToTarget = UnitSyncConnPathHelper.getConnectionPathsForTargets(unit.getOid(), listOids);

                /*
                  If there is only one connection path to the target, the controller and
                  target maps are built from the units rather than from a connection path.
                */
                if( listConnPathsToTarget.size() <= 1 )
                {
                    // Example: a lookup that returns 0 or 1 paths lands here and ignores the
                    // removed path entry, so a null cp is acceptable; 2 or more paths take the
                    // else branch.
                    Map controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, target);
                    Map targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, unit, target);

                    fmi.disconnectSession(controllerMap, targetMap, sessionMap);
                }
                else
                {
                    // make sure we have the conn path needed to disconnect session
                    if( cp == null )
                    {
                        // With several paths the maps must come from the path the caller put in
                        // sessionMap, so a missing entry fails the call instead of falling back to
                        // the units.
                        String szMsg = "Unable to get connection path information for session to be disconnected: Session Id=" + szSessionId;
                        DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                        throw new NmmOperationException(szMsg);
                    }

                    Map controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, cp);
                    Map targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, cp);

                    fmi.disconnectSession(controllerMap, targetMap, sessionMap);
                }
            }
        }
        catch( SQLException sqle )
        {
            // Database errors from the path lookup are logged with both unit OIDs and the session
            // id, then wrapped with the cause attached.
            String szMsg =  "Unable to get connection path information to disconnect session: Controlling Unit OID=" +
                unit.getOid() + " Target Unit OID=" + target.getOid() + " Session Id=" + szSessionId;
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        }
        catch( DSViewException de )
        {
            // NmmExceptionHelper builds the exception that is thrown, using the NMM's
            // DSViewException as input.
            String szMsg =  "Unable to disconnect session: Controlling Unit OID=" +
                unit.getOid() + " Target Unit OID=" + target.getOid() + " Session Id=" + szSessionId;
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
    }


    /**
     * Get all session status information associated with the target unit based on the specified
     * controlling unit and target.
     *
     * @param unit the unit that controls access to the target
     * @param target the target to which the unit has a connection path
     * @return UnitSessionStatus all sessions to the target against the specified unit
     */
    public UnitSessionStatus getSessionInformation(Unit unit, Unit target) throws NmmOperationException
    {
        // Both unit and target must be non-null, because their names are read before any other
        // work.
        Trace.logInfo(TRACE_CONTEXT, "getSessionInformation unit = " + unit.getName() + " target = " + target.getName());


        // The map may be empty, for example when no fault-management interface exists or the NMM
        // lacks getSessionInformation, and it is still passed to the converter.
        Map mapUnitSessionStatusData = getUnitSessionStatusFromAddOnNmm(unit, target);

        NmmUnitSessionStatusInfo nussi = new NmmUnitSessionStatusInfo(m_nmm, unit, mapUnitSessionStatusData);
        UnitSessionStatus unitSessionStatus = nussi.convertUnitSessionStatusData();

        return unitSessionStatus;

    }



    // return Map of unitSessionStatusData
    private Map getUnitSessionStatusFromAddOnNmm(Unit unit, Unit target) throws NmmOperationException
    {
        // Starting from an empty map means the no-interface and unsupported-method cases return an
        // empty map rather than null.
        Map mapUnitSessionStatus = new HashMap();

        try
        {
            FaultManagementInterface fmi = NmmInterfaceHelper.getFaultManagementInterface(m_nmm);
            if( fmi != null )
            {
                // need to check to see if more than one connection path exists
                List listOids = new ArrayList();
                listOids.add(new Long(target.getOid()));

                List listConnPathsToTarget = UnitSyncConnPathHelper.getConnectionPathsForTargets(unit.getOid(), listOids);

                Trace.logInfo(TRACE_CONTEXT, "getUnitSessionStatusFromAddOnNmm listConnPathsToTarget size = " + listConnPathsToTarget.size());

                /*
                  If there is only one connection path to the target, the controller and
                  target maps are built from the units rather than from a connection path.
                */
                if( listConnPathsToTarget.size() <= 1 )
                {
                    Map controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, target);
                    Map targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, unit, target);


                    // When the NMM does not report getSessionInformation, the empty map from above
                    // is returned unchanged.
                    if( NmmInterfaceHelper.isMethodSupported(m_nmm, FaultManagementInterface.class.getName(), "getSessionInformation") )
                    {
                        mapUnitSessionStatus = fmi.getSessionInformation(controllerMap, targetMap);
                        Trace.logInfo(TRACE_CONTEXT, "getUnitSessionStatusFromAddOnNmm mapUnitSessionStatus = " + mapUnitSessionStatus);
                    }


                }
                else
                {

                    // collect the sessions of every connection path into one map
                    Iterator iter = listConnPathsToTarget.iterator();
                    while( iter.hasNext() )
                    {
                        ConnectionPath cp = (ConnectionPath)iter.next();

                        Map controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, cp);
                        Map targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, cp);

                        // Stays null when the method is unsupported, so this path is skipped
                        // below.
                        Map mapUnitSessionStatusOneConnPath = null;

                        if( NmmInterfaceHelper.isMethodSupported(m_nmm, FaultManagementInterface.class.getName(), "getSessionInformation") )
                        {
                            mapUnitSessionStatusOneConnPath = fmi.getSessionInformation(controllerMap, targetMap);
                            Trace.logInfo(TRACE_CONTEXT, "getUnitSessionStatusFromAddOnNmm mapUnitSessionStatusOneConnPath = " + mapUnitSessionStatusOneConnPath);
                        }

                        if( mapUnitSessionStatusOneConnPath == null )
                            continue;

                        // Reads the list accumulated so far; a fresh empty list is passed as the
                        // default for when the key is absent.
                        List listSessionSttatus = MapHelper.getMapValueAsList(mapUnitSessionStatus, "AvctList", new ArrayList<Map>());

                        Trace.logInfo(TRACE_CONTEXT, "getUnitSessionStatusFromAddOnNmm listSessionSttatus size = " + listSessionSttatus.size());

                        if( listSessionSttatus.isEmpty() )
                        {
                            // Until some path returns sessions, the accumulated map is replaced
                            // whole by the current path's map, and that map's other keys come with
                            // it. Trace: paths A with 0 sessions, B with 2 and C with 1. A's map
                            // replaces the empty start, and B's replaces A's because A's list is
                            // empty. Then C's one entry is appended to B's list of two, giving
                            // three.
                            mapUnitSessionStatus = mapUnitSessionStatusOneConnPath;
                        }
                        else
                        {
                            List listSessionSttatusOneConnPath = MapHelper.getMapValueAsList(mapUnitSessionStatusOneConnPath, "AvctList", new ArrayList<Map>());
                            if( !listSessionSttatusOneConnPath.isEmpty() )
                            {
                                // Later paths contribute only their AvctList entries; the other
                                // keys in their maps are not carried over.
                                listSessionSttatus.addAll(listSessionSttatusOneConnPath);
                            }
                        }
                    }
                }
            }

            // An empty HashMap when nothing was collected; otherwise the NMM's map from the single
            // path, or the merged one.
            return mapUnitSessionStatus;

        }
        catch( SQLException sqle )
        {
            // The SQLException is logged with both OIDs and wrapped as the cause.
            String szMsg = "Unable to get connection path information: Controlling Unit OID=" +
                unit.getOid() + " Target Unit OID=" + target.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        }
        catch( DSViewException de )
        {
            // A DSViewException from any path's query ends the whole call, and sessions already
            // gathered from earlier paths are not returned.
            String szMsg =  "Unable to get session information: Controlling Unit OID=" +
                unit.getOid() + " Target Unit OID=" + target.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
    }

}
