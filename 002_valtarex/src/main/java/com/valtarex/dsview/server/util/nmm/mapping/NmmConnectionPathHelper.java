package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds and searches the nested maps that describe connection paths for an NMM.
 */
public class NmmConnectionPathHelper {
    @Inject
    protected static TransactionManager tranz;

    private static final String TRACE_CONTEXT = "NmmConnectionPathHelper";
    
    /**
     * Convert the Connection Path Information to a Map of Maps of Maps... This is an
     * annotated format of the Connection Path data. The returned map is the A-end unit
     * of the first connection; each unit map links to the following connections through
     * AvctZConnections and each connection to its Z-end unit through AvctZEnd.
     * @param tzm
     * @param nmm
     * @param connPath
     * @return
     * @throws NmmOperationException
     */
    public static Map convertConnectionPath(TransactionManager tzm, Nmm nmm, ConnectionPath connPath) throws NmmOperationException
    {
        Map connPathMap = null;
        Map curUnitMap = null;
        // Each connection's A end must be the previous connection's Z end. curUnitMap carries that
        // Z-end unit map forward so the chain links through one shared map object.
        for(Iterator iter=connPath.iterator();iter.hasNext();) {
            UnitConnection uc = (UnitConnection) iter.next();
            Map connMap = NmmConnectionHelper.convertUnitConnection(tzm, nmm, uc);
            Map aEndMap = (Map) connMap.get("AvctAEnd");
            // Every connection needs an A-end unit, even later ones whose A end is replaced by
            // curUnitMap below.
            if (aEndMap == null) {
                String szMsg = "No A-End Unit in Connection Path";
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            }
            Map zEndMap = (Map) connMap.get("AvctZEnd");

            // Both being null only happens on the first connection. If the first connection has no
            // Z end, curUnitMap stays null while connPathMap is set, so the next connection takes
            // the error branch.
            if ((curUnitMap == null) && (connPathMap == null)) {
                // hit this code on the initial Unit-Connection combination
                // we have to keep avctZEnd because we need to keep the recursion going
                // the AEnd is not a recursion path unlike the ZEnd
                connPathMap = aEndMap;
                curUnitMap = zEndMap;

                List zConnections = new ArrayList();
                zConnections.add(connMap);
                // AvctZConnections on a unit always holds one connection here, so a path becomes a
                // single chain, not a tree.
                connPathMap.put("AvctZConnections", zConnections);

                if (zEndMap != null) {
                    List aConnections = new ArrayList();
                    aConnections.add(connMap);
                    zEndMap.put("AvctAConnections", aConnections);
                }
        	} else if (curUnitMap == null) {
                // error, the current unit map should never be null except for the first UnitConnection
                String szMsg = "No internal unit in Connection Path";
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(szMsg);
            } else {
                
                List zConnections = new ArrayList();
                zConnections.add(connMap);
                curUnitMap.put("AvctZConnections", zConnections);

                // Replaces the freshly built A-end map with the shared unit map from the previous
                // step. The nested maps then reference each other, so naive recursive printing or
                // hashing of them can loop forever.
                connMap.put("AvctAEnd", curUnitMap);

                if (zEndMap != null) {
                    List aConnections = new ArrayList();
                    aConnections.add(connMap);
                    zEndMap.put("AvctAConnections", aConnections);
                }

                curUnitMap = zEndMap;
            }
        }
        
        // Null for an empty path.
        return connPathMap;
    }
    
    /**
     * Converts every path but returns only the map of the last one; null for an empty list.
     */
    public static Map convertConnectionPath(TransactionManager tzm, Nmm nmm, List connPathList) throws NmmOperationException
    {    	
        Map connPathMap = null;
        for(Iterator iter=connPathList.iterator();iter.hasNext();) {
            ConnectionPath connPath = (ConnectionPath) iter.next();
            connPathMap = convertConnectionPath(tzm, nmm, connPath);
        }
        
        return connPathMap;
    }
    
    /**
     * Method to get the map for a specified unit from the connection path map
     * @param connectionPathMap
     * @param lFindOid
     * @return
     */
    public static Map findUnit(Map connectionPathMap, Long lFindOid){
        // Depth-first search from the A end along AvctZConnections to AvctZEnd. Only the
        // downstream direction is followed, so it terminates despite the back links in
        // AvctAConnections.
        Long lOid = (Long)connectionPathMap.get("AvctOid");
        if ((lOid != null) && (lOid.equals(lFindOid))) {
            return connectionPathMap;
        } else {
            List list = (List) connectionPathMap.get("AvctZConnections");
            if (list != null) {
                for(Iterator iter=list.iterator();iter.hasNext();) {
                    Map connectionMap = (Map) iter.next();
                    Map childUnit = (Map) connectionMap.get("AvctZEnd");
                    if (childUnit != null) {
                        Map ret = findUnit(childUnit, lFindOid);
                        if (ret != null) {
                            return ret;
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    
    /**
     * Retrieves the controller unit reporting nmm for target.
     * @param nmm
     * @param targetUnit
     * @param operation
     * @return
     * @throws NmmOperationException
     */
    public static Map getControllerMap(Nmm nmm, Unit targetUnit, String operation) throws NmmOperationException {
        // check against supported operations
        if(!Arrays.asList(new String[]{"powerOff", "powerOn", "powerCycle"}).contains(operation)) {
            String szMsg = operation + " is not a supported operation.";
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(new UnsupportedOperationException(szMsg));
        }
    		
        Map controllerMap = null;
    
        try {
            // Only cascade devices, PDUs and racks have a controller; a rack is its own
            // controller.
            if(!(targetUnit.isCascadeDevice() || targetUnit.isPdu() || targetUnit.isRack())) {
                // not supported for non-cascade/non-pdu/non-rack devices
                String szMsg = "Unit not cascade or pdu.";
                DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg);
                throw new NmmOperationException(new UnsupportedOperationException(szMsg));
            } else if (targetUnit.isRack())  {
            	//the rack is the toplevel controller
                return new NmmUnitInfo(nmm, targetUnit).getData();
            }
    
            List listOids = new ArrayList();
            listOids.add(new Long(targetUnit.getOid()));
    
            List listConnPathsToTarget = null;
            
            // get all connections paths terminated by the target.
            listConnPathsToTarget = UnitSyncConnPathHelper.getConnectionPathsForTargets(-1L, listOids);
    
            // in case there are many reporting units the last match in the list is taken.
            for(Iterator connPaths = listConnPathsToTarget.iterator();connPaths.hasNext();) {
                ConnectionPath cp = (ConnectionPath)connPaths.next();
                for(Iterator unitConnections=cp.iterator();unitConnections.hasNext();) {
                    UnitConnection uc = (UnitConnection)unitConnections.next();
                    // connection types 11 and 4 lead to the controlling unit.
                    if((uc.getType() == 11) ||
                            (uc.getType() == 4)) {
                        // The controller is the user-side unit of the whole path, not of the
                        // matching connection.
                        Unit controllerUnit = cp.getUserSideUnit();
                        controllerMap = new NmmUnitInfo(nmm, controllerUnit).getData();
                    }
                }
            }
        } catch (SQLException sqle) {   
            String szMsg = "Unable to get controller unit from the database: Target Unit OID=" +
            targetUnit.getOid();
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        }
    
        return controllerMap;
    }
    
    /**
     * Retrieves the controller unit map for a target by starting from the
     * control unit.
     * @param nmm
     * @param controlUnit
     * @param targetUnit
     * @return
     * @throws NmmOperationException
     */
    public static Map getControllerMap(Nmm nmm, Unit controlUnit, Unit targetUnit) throws NmmOperationException 	{
        	
    	Map controllerMap = null;
    	try {
            List listOids = new ArrayList();
            listOids.add(new Long(targetUnit.getOid()));
            long controlUnitOid = -1L;
            // When the target is its own control unit, -1 is passed instead of the unit's Oid.
            if(targetUnit.getOid()!=controlUnit.getOid()) {
                controlUnitOid = controlUnit.getOid();
            }
            List listConnPathsToTarget = UnitSyncConnPathHelper.getConnectionPathsForTargets(controlUnitOid, listOids);
            // Paths with containment or data-monitoring connections are dropped before counting,
            // so they never decide the controller.
            listConnPathsToTarget = filterConnectionPaths(listConnPathsToTarget);
            // With no paths left, the control unit is its own controller.
            if (listConnPathsToTarget.size() == 0) {
                // if there are no connections paths then the controller must be the control unit
                controllerMap = new NmmUnitInfo(nmm, controlUnit).getData();
            } else if (listConnPathsToTarget.size() == 1) {
                ConnectionPath cpToTarget = (ConnectionPath) listConnPathsToTarget.get(0);
                Map connPathMap = convertConnectionPath(tranz, nmm, cpToTarget);
                // With one path, the controller is that path's user-side unit, found in the
                // converted map by its Oid.
                controllerMap = findUnit(connPathMap, new Long(cpToTarget.getUserSideSegment().getUserSideUnitId()));
            } else {
                // With several paths, the first path whose controller unit is managed by this same
                // NMM, matched by uniqueId ignoring case, wins. Null is returned if none is.
                for(Iterator iter=listConnPathsToTarget.iterator();iter.hasNext();) {
                    ConnectionPath cp = (ConnectionPath)iter.next();
                    Unit cUnit = cp.getControllerUnit(0);
                    Nmm[] nmms = cUnit.getNmms();
                    for(int i=0;i<nmms.length;i++) {
                        if(nmms[i].getId("uniqueId").equalsIgnoreCase(nmm.getId("uniqueId"))) {
                            controllerMap = new NmmUnitInfo(nmm, cUnit).getData();
                            break;
                        }
                    }
                    
                    if(controllerMap != null) {
                        break;
                    }
                }
            }
    	} catch (SQLException sqle) {
            String szMsg = "Unable to access the database: Controlling Unit OID=" +
                controlUnit.getOid() + " Target Unit OID=" + targetUnit.getOid();
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        } finally {
            if(tranz!=null) {
            }
        }
  
   	   	return controllerMap;
    }
    
   
    
    /**
     * The controller is looked up by the path's user-side unit id. Any failure, including
     * conversion errors, is reported as a database error.
     */
    public static Map getControllerMap(Nmm nmm, ConnectionPath cp) throws NmmOperationException
    {
        Map controllerMap = null;
        try
        {
            Map connPathMap = convertConnectionPath(tranz, nmm, cp);
            controllerMap = findUnit(connPathMap, new Long(cp.getUserSideSegment().getUserSideUnitId()));
        }
        catch(Exception e)
        {
            String szMsg = "Unable to access the database: Connection path=" +
                cp.toString();
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, e);
            throw new NmmOperationException(szMsg, e);
        }
        finally
        {
            if(tranz!=null) {
            }
        }
        return controllerMap;
    }

    
    /**
     * Retreives the unit (as a map) that is the target of the
     * connection path from the control unit to the target unit
     * @param nmm
     * @param controlUnit
     * @param targetUnit
     * @return
     * @throws NmmOperationException
     */
    public static Map getTargetMap(Nmm nmm, Unit controlUnit, Unit targetUnit) throws NmmOperationException 	{
    	
    	Map targetMap = null;   
    	try {
            List listOids = new ArrayList();
            listOids.add(new Long(targetUnit.getOid()));
            
            // The control unit's own Oid is always passed here, even when it equals the target's
            // Oid.
            List listConnPathsToTarget = UnitSyncConnPathHelper.getConnectionPathsForTargets(controlUnit.getOid(), listOids);
            // With no path, the control unit itself is returned as the target. With more than one
            // path, null is returned.
            if (listConnPathsToTarget.size() == 0) {
                // if there are no connections paths then the control unit is used
                targetMap = new NmmUnitInfo(nmm, controlUnit).getData();
            } else if (listConnPathsToTarget.size() == 1) {
                ConnectionPath cp = (ConnectionPath) listConnPathsToTarget.get(0);
                Map connPathMap = convertConnectionPath(tranz, nmm, cp);
                // The target is found by the target-side unit id of the path's last segment; null
                // if it is not in the map.
                targetMap = findUnit(connPathMap, new Long(cp.getTargetSideSegment().getTargetSideUnitId()));
            }
    	} catch (SQLException sqle) {
            String szMsg = "Unable to access the database: Controlling Unit OID=" +
                controlUnit.getOid() + " Target Unit OID=" + targetUnit.getOid();
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        } finally {
            if(tranz!=null) {
            }
        }
    	return targetMap;
    }
    
    /**
     * Any failure here, not only SQL errors, is wrapped as NmmOperationException.
     */
    public static Map getTargetMap(Nmm nmm, ConnectionPath cp) throws NmmOperationException {
        Map targetMap = null;   
        try {
            Map connPathMap = convertConnectionPath(tranz, nmm, cp);
            targetMap = findUnit(connPathMap, new Long(cp.getTargetSideSegment().getTargetSideUnitId()));
        } catch (Exception e) {
            String szMsg = "Unable to access the database: Connection Path=" +
            cp.toString();
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, e);
            throw new NmmOperationException(szMsg, e);
        } finally {
            if(tranz!=null) {
            }
        }
        
        return targetMap;
    }
    
    /**
     * UnitSyncConnPathHelper.getConnectionPathsForTargets returns a list that may
     * include paths with containment or data monitoring connections. We don't want
     * to return a unit map for these paths and hence we filter the list, removing
     * paths that include such a connection
     * @param connsPaths
     * @return
     */
    public static List filterConnectionPaths(List connsPaths) throws SQLException {
        // Builds a new list and leaves the input unchanged; order is preserved.
        ArrayList al = new ArrayList();
        for(Iterator<ConnectionPath> iter=connsPaths.iterator();iter.hasNext();) {
            ConnectionPath cp = iter.next();
            if (!hasContainment(cp) && !hasDataMonitoring(cp)) {
                al.add(cp);
            }
        }
        return al;
    }
    
    private static boolean hasContainment(ConnectionPath cp) throws SQLException {
        for(int i=0;i<cp.getLength();i++) {
            UnitConnection uc = cp.getSegment(i);
            if (uc.isContainmentConnection()) {
                return true;
            }
       	}
        
        return false;
    }
    
    private static boolean hasDataMonitoring(ConnectionPath cp) throws SQLException {
        for(int i=0;i<cp.getLength();i++) {
            UnitConnection uc = cp.getSegment(i);
            if (uc.isDataMonitoringConnection()) {
                return true;
            }
        }
        
        return false;
    }

}
