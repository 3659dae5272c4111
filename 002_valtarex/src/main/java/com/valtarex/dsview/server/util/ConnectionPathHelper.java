/*
 * Static helpers that build and query ConnectionPath objects, which are ordered lists of
 * UnitConnection segments: level 0 is the top and the last level is the target segment. The lookup
 * methods (feature interfaces, NMMs, controller units) scan the levels of an existing path, mostly
 * from the bottom up, and return the first match or null. The builder methods pick a traversal by
 * unit type. Appliances walk downward through target-side mappings, controllers recurse downward
 * and collect every prefix, and target devices or end points walk upward through user-side
 * mappings. Most builders drop duplicates through hasConnPath, which compares the id strings from
 * UnitSyncConnPathHelper.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.FeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConnectionPathHelper {

    /**
     * Read by the wrapper overloads that take no TransactionManager argument, so those calls
     * depend on this static field having been injected first.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Returns the interface from the lowest level whose controller unit's NMM offers szFeature, so
     * a feature on the target segment's controller wins over one higher up. A zero-length path
     * skips the loop and returns null without any lookup.
     */
    public static FeatureInterface getFeatureInterface(ConnectionPath cp,
                                                       String szFeature)
                                                       throws SQLException {
        FeatureInterface fi = null;
        // Look for the FeatureInterface, starting with the target segment
        // (reference "bottom") and working up the connection path until it is
        // found.
        int nLastLevel = cp.getLength() - 1;
        for (int nLevel = nLastLevel; nLevel >= 0; --nLevel) {
            fi = getFeatureInterfaceAtLevel(cp, nLevel, szFeature);
            if (fi != null) {
                break;
            }
        }
        return fi;
    }

    /**
     * Goes from level to controller unit to NMM to feature, and any null link along the way yields
     * null rather than an exception.
     */
    public static FeatureInterface getFeatureInterfaceAtLevel(ConnectionPath cp,
                                                              int nLevel,
                                                              String szFeature)
                                                              throws SQLException {
        Unit unitController = cp.getControllerUnit(nLevel);
        if (unitController != null) {
            Nmm nmm = unitController.getNmm();
            if (nmm != null) {
                FeatureInterface fi = nmm.getFeatureInterface(szFeature);
                if (fi != null) {
                    return fi;
                }
            }
        }
        return null;
    }

    /**
     * Gives the same result as getFirstNmm.
     */
    public static Nmm getNmm(ConnectionPath cp)
                                               throws SQLException {
        return getFirstNmm(cp);
    }

    /**
     * For a path of length 3 the levels are tried in the order 2, 1, 0, and the first non-null NMM
     * is returned, or null if there is none.
     */
    public static Nmm getFirstNmm(ConnectionPath cp)
                                                  throws SQLException {
        // Starting with the target segment (reference "bottom") and working up
        // the connection path until the NMM is found.
        int nLastLevel = cp.getLength() - 1;
        for (int nLevel = nLastLevel; nLevel >= 0; --nLevel) {
            Nmm nmm = getNmmAtLevel(cp, nLevel);
            if (nmm != null) {
                return nmm;
            }
        }
        return null;
    }

    /**
     * Unlike the controller lookups, this reads the NMM from the segment's user-side unit, not
     * from cp.getControllerUnit. It returns null when that unit or its NMM is absent.
     */
    public static Nmm getNmmAtLevel(ConnectionPath cp,
                                    int nLevel)
                                    throws SQLException {

    	UnitConnection uc = cp.getSegment(nLevel);
    	Unit unitUserSide = uc.getUserSideUnit();
    	if (unitUserSide != null){
    		Nmm nmm = unitUserSide.getNmm();
    		if (nmm != null){
    			return nmm;
    		}
    	}
        return null;
    }

    public static Unit getControllerUnitForNmm(ConnectionPath cp,
                                               Nmm nmm)
                                               throws SQLException {
        // This method will return the first controller unit found that originates
        // the nmm passed in. Will search from the bottom segment up the connection path
        int nLastLevel = cp.getLength() - 1;
        for (int nLevel = nLastLevel; nLevel >= 0; --nLevel) {
            Nmm nmmAtLevel = getNmmAtLevel(cp, nLevel);
            // The match uses Nmm.equals. If the matching level has no controller unit, the search
            // keeps climbing to higher levels instead of stopping.
            if (nmmAtLevel != null && nmmAtLevel.equals(nmm)) {
                Unit unitController = cp.getControllerUnit(nLevel);
                if (unitController != null) {
                    return unitController;
                }
            }
        }
        return null;
    }

    // Get the first Controller Unit found from the bottom of the ConnectionPath and moving up
    public static Unit getFirstControllerUnit(ConnectionPath cp)
                                              throws SQLException {
        // An empty path gives nLastLevel of -1, so the loop is skipped and null is returned.
        int nLastLevel = cp.getLength() - 1;
        for (int nLevel = nLastLevel; nLevel >= 0; --nLevel) {
            Unit unitController = cp.getControllerUnit(nLevel);
            if (unitController != null) {
                return unitController;
            }
        }
        return null;
    }

    /**
     * Collects distinct controller units from level 0 downward, using contains and therefore
     * Unit.equals, so a controller that serves several levels appears once, at its highest
     * position. Example: controllers [C1, C1, C2] by level give [C1, C2].
     */
    public static List getControllerUnitsFromTopLevel(ConnectionPath cp)
                                                     throws SQLException {
        List listUnits = new ArrayList();
        for (int nLevel = 0; nLevel < cp.getLength(); nLevel++) {
            Unit unitController = cp.getControllerUnit(nLevel);
            if (unitController != null && !listUnits.contains(unitController)) {
                listUnits.add(unitController);
            }
        }
        return listUnits;
    }

    /**
     * Uses the same deduplication as the top-level variant but scans bottom-up, so controllers
     * [C1, C1, C2] by level give [C2, C1]. isControllerInConnPath relies on this list.
     */
    public static List getControllerUnitsFromBottomLevel(ConnectionPath cp)
                                                        throws SQLException {
        List listUnits = new ArrayList();
        // start at the bottom of the connection path
        int nLastLevel = cp.getLength() - 1;
        for (int nLevel = nLastLevel; nLevel >= 0; --nLevel) {
            Unit unitController = cp.getControllerUnit(nLevel);
            if (unitController != null && !listUnits.contains(unitController)) {
                listUnits.add(unitController);
            }
        }
        return listUnits;
    }

    /**
     * Equivalence is decided by the id string from UnitSyncConnPathHelper.getConnPathIdToTarget,
     * not by object identity or ConnectionPath.equals. Each call recomputes the id of every list
     * entry, so filling a list of n paths through this check costs on the order of n squared id
     * computations.
     */
    public static boolean hasConnPath(List listConnPaths,
                                      ConnectionPath cp) {
        // This routine will determine if an equivalent connection path exists in the
        // list passed in.
        String szCpId = UnitSyncConnPathHelper.getConnPathIdToTarget(cp);

        for (Iterator iter = listConnPaths.iterator(); iter.hasNext();) {
            ConnectionPath connPath = (ConnectionPath) iter.next();

            String szConnPathId = UnitSyncConnPathHelper.getConnPathIdToTarget(connPath);
            if (szCpId.equals(szConnPathId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isControllerInConnPath(ConnectionPath cp,
                                                 Unit unitController)
                                                 throws SQLException {
        // This method will return true if the unitController passed in is
        // in the ConnectionPath
        List listUnits = getControllerUnitsFromBottomLevel(cp);
        for (Iterator iter = listUnits.iterator(); iter.hasNext();) {
            Unit unit = (Unit) iter.next();
            // Units are matched by comparing getOid() values rather than by Unit.equals.
            if (unit.getOid() == unitController.getOid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the traversal by the user-side unit of the given connection. An appliance or cascade
     * device uses the iterative upward search from this connection, and a controller uses the
     * recursive search starting at the target-side unit. A missing user-side unit, or any other
     * type, yields an empty list.
     */
    public static List getConnectionPathsToEndPoint(UnitConnection targetUnitConnection)
                                                    throws SQLException {
        try {
            // get the connection path for the 2 possible user side cases

            Unit unitUserSide = targetUnitConnection.getUserSideUnit(tranz);
            if (unitUserSide != null) {
                if (unitUserSide.isAppliance(tranz)
                        || unitUserSide.isCascadeDevice(tranz)) {
                    // simple case, the type is appliance or cascade device
                    return getConnectionPathsToEndPoint(tranz, targetUnitConnection);
                } else if (unitUserSide.isController(tranz)) {
                    // the target side will be the end point
                    Unit unitEndPoint = targetUnitConnection.getTargetSideUnit(tranz);
                    return getConnectionPathsToEndPoint(tranz,
                                                        unitEndPoint,
                                                        new ArrayList(),
                                                        new ArrayList());
                }
            }
        } catch (Throwable e) {
            throw e;
        }
        return new ArrayList();
    }

    public static List getConnectionPathsToEndPoint(Unit unitEndPoint)
                                                    throws SQLException {
        try {
            return getConnectionPathsToEndPoint(tranz, unitEndPoint);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Expands each connection into the end point through
     * getConnectionPathsToEndPoint(UnitConnection) and merges the results. A path whose id to
     * target matches one already kept is dropped, so the first one found wins.
     */
    public static List getConnectionPathsToEndPoint(TransactionManager tzm,
                                                    Unit unitEndPoint)
                                                    throws SQLException {
		List listAllConnPaths = new ArrayList();

		List listConnToEndPoint = unitEndPoint.getUserSideUnitMappings(tzm);
		
		for (Iterator iter = listConnToEndPoint.iterator(); iter.hasNext();) {

			UnitConnection uc = (UnitConnection) iter.next();
			List listConnPaths = getConnectionPathsToEndPoint(uc);
			
			for (Iterator iterPath = listConnPaths.iterator(); iterPath.hasNext();) {
				ConnectionPath cp = (ConnectionPath) iterPath.next();
				if(!hasConnPath(listAllConnPaths, cp)){
					listAllConnPaths.add(cp);
				}

			}			
		}		
        return listAllConnPaths;
    }

    /**
     * Builds every path that ends at targetUnitConnection by walking upward from it, so each
     * result runs from the topmost connection found down to this connection as its last segment.
     * Example: target T, whose user side is fed by A and B with nothing above them, starts as [T]
     * and expands to [A,T] and [B,T]. It returns [B,T] and then [A,T], because the path pushed
     * last is expanded first.
     */
    public static List getConnectionPathsToEndPoint(TransactionManager tzm,
            UnitConnection targetUnitConnection)
    throws SQLException {

        ArrayList connectionPaths = new ArrayList();

        // Stack of partial paths still to be extended; taking from the end makes the search
        // depth-first.
        ArrayList checkPaths = new ArrayList();
        LinkedList currentPath = new LinkedList();
        currentPath.add(targetUnitConnection);

        checkPaths.add(currentPath);

        Unit cascadeUnit = targetUnitConnection.getUserSideUnit(tzm);
        Unit targetUnit = targetUnitConnection.getTargetSideUnit(tzm);
        
        // Dual-controller shortcut: when a chassis user side feeds a computer card and more than
        // one appliance or controller sits above the chassis, each such upper connection gets one
        // two-segment path. The general search below is then skipped.
        if (cascadeUnit != null && targetUnit != null && cascadeUnit.isChassis() && targetUnit.isComputerCard() && hasTwoControllers(cascadeUnit)) // dual controller config
        {
            List<UnitConnection> conns = cascadeUnit.getUserSideUnitMappings();
            for (UnitConnection uc : conns) {
                Unit userSide = uc.getUserSideUnit();
                if (userSide != null && (userSide.isAppliance() || userSide.isController())) {
                    ConnectionPath path = new ConnectionPath(uc, targetUnitConnection);
                    connectionPaths.add(path);
                }
            }
            return connectionPaths;
        }
        
        while (checkPaths.size() > 0) {
            currentPath = (LinkedList) checkPaths.remove(checkPaths.size() - 1);
            // The first element is the highest connection found so far, because new connections
            // are added with addFirst, and its user-side unit is the one to look above.
            UnitConnection bottomConnection = (UnitConnection) currentPath.getFirst();

            // Reads fresh rows, bypassing any cache, for connections whose target side is that
            // unit and whose TYPE is one of the three listed codes. Connections of any other type
            // do not extend a path.
            List unitConnList = UnitConnection.findAllWithoutCache(tzm,
                    "TARGET_SIDE_UNIT_ID = ? AND (TYPE = ? OR TYPE = ? OR TYPE = ?)",
                    new Object[] { new Long(bottomConnection.getUserSideUnitId()),
                            new Integer(4),
                            new Integer(11),
                            new Integer(1) }, null);

            // Nothing sits above this unit, so the partial path is complete and becomes a result.
            if (unitConnList.size() == 0) {
                connectionPaths.add(new ConnectionPath(currentPath));
            } else {
                for (Iterator iter = unitConnList.iterator(); iter.hasNext(); ) {
                    UnitConnection uc = (UnitConnection) iter.next();

                    // Skips a connection already in this path, so a loop in the connection graph
                    // cannot grow a path forever.
                    if (currentPath.contains(uc)) {
                        continue;
                    }

                    // Each branch gets its own copy so that siblings do not share a list. The copy
                    // is shallow, so the UnitConnection objects themselves are shared.
                    LinkedList newPath = (LinkedList) currentPath.clone();
                    newPath.addFirst(uc);

                    checkPaths.add(newPath);
                }
            }
        }

        return connectionPaths;
    }

    /**
     * Counts the user-side mappings whose user-side unit is an appliance or a controller; a count
     * of two or more returns true, and zero or one returns false. A unit reached through two such
     * mappings counts twice.
     */
    public static boolean hasTwoControllers(Unit unit) throws SQLException {
        int count = 0;
        List<UnitConnection> conns = unit.getUserSideUnitMappings();
        for (UnitConnection uc : conns) {
            Unit userSide = uc.getUserSideUnit();
            if (userSide != null && (userSide.isAppliance() || userSide.isController())) {
                count++;
            }
        }
        return count > 1; // more than one controller is attached
    }
    
    /**
     * Recursive upward search used for controller end points, following only connections whose
     * user side is a controller. listConn is a shared stack of connections from the end point
     * outward. Each frame pushes the connection it follows, recurses into that controller, then
     * pops the connection again, so the list is back to its entry state when the call returns.
     */
    public static List getConnectionPathsToEndPoint(TransactionManager tzm,
                                                    Unit unitEndPoint,
                                                    List listConn,
                                                    List listConnPaths)
                                                    throws SQLException {
        List listAllConnPaths = new ArrayList();
        List listConnToEndPoint = unitEndPoint.getUserSideUnitMappings(tzm);
        if (listConnToEndPoint.size() == 0) { // on the bottom of the device connections
            // need to get connection path in reverse order.
            List listAllConn = getListConnInReverseOrder(listConn);
            // Example: end point E is fed by m1 from C1, and C1 is fed by m0 from C0 with nothing
            // above it. Here listConn is [m1, m0] and the path becomes [m0, m1], top first. If the
            // starting unit has no user-side mappings, listConn is empty and an empty path is
            // produced.
            ConnectionPath cp = new ConnectionPath(listAllConn);
            if (!listAllConnPaths.contains(cp)) {
                listAllConnPaths.add(cp);
            }
            // The shared list is left as is; each caller takes its own connection back off after
            // the recursive call returns.
        } else {
            for (Iterator iter = listConnToEndPoint.iterator(); iter.hasNext();) {
                UnitConnection uc = (UnitConnection) iter.next();
                Unit unitUserSide = uc.getUserSideUnit(tzm);
                if (unitUserSide != null && unitUserSide.isController(tzm)) {
                    boolean bAdded = false;
                    // A connection already on the stack is not pushed again, and bAdded keeps this
                    // frame from popping an entry that an outer frame owns.
                    if (!listConn.contains(uc)) {
                        listConn.add(uc);
                        bAdded = true;
                    }

                    // listConnPaths is replaced by the child's result each time, so the value
                    // passed in is only relayed. What this frame returns is built from its
                    // children's results.
                    listConnPaths = getConnectionPathsToEndPoint(tzm,
                                                                 unitUserSide,
                                                                 listConn,
                                                                 listConnPaths);
                    if (bAdded) {
                        listConn.remove(uc);
                    }
                    // Results from every followed branch are concatenated without deduplication.
                    listAllConnPaths.addAll(listConnPaths);
                }
            }
        }

        return listAllConnPaths;
    }

    /**
     * Copies listConn back to front into a new list and leaves listConn unchanged; an empty list
     * gives an empty list.
     */
    private static List getListConnInReverseOrder(List listConn) {
        List listConnRevOrder = new ArrayList();

        int nLastIndex = listConn.size() - 1;
        for (int nIndex = 0; nIndex <= nLastIndex; ++nIndex) {
            UnitConnection ucAtIndex = (UnitConnection) listConn.get(nLastIndex
                    - nIndex);
            listConnRevOrder.add(ucAtIndex);
        }
        return listConnRevOrder;
    }

    public static List getControllerConnectionPaths(Unit unit)
                                                    throws SQLException {
        try {
            return getControllerConnectionPaths(tranz, unit);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Starts the recursive downward walk with no incoming connection, so the controller itself
     * adds no path, only the connections below it.
     */
    public static List getControllerConnectionPaths(TransactionManager tzm,
                                                    Unit unit)
                                                    throws SQLException {
        List listAllConnPaths = getControllerConnectionPaths(tzm,
                                                             unit,
                                                             null,
                                                             new ArrayList());

        return listAllConnPaths;
    }

    public static List getTargetDeviceConnectionPaths(Unit unit)
                                                      throws SQLException {
        return getTargetDeviceConnectionPaths(tranz, unit);
    }

    /**
     * Collects paths for every connection whose target side is this unit. Each one is expanded
     * through getConnectionPathsToEndPoint(UnitConnection), and only the first path for each id to
     * target is kept.
     */
    public static List getTargetDeviceConnectionPaths(TransactionManager tzm,
                                                      Unit unit)
                                                      throws SQLException {
        List listAllConnPaths = new ArrayList();

        List lstUnitConns = UnitConnection.findAll(tzm,
                                                   "m_lTargetSideUnitId = ?",
                                                   unit);

        for (int i = 0; i < lstUnitConns.size(); i++) {
            UnitConnection uc = (UnitConnection) lstUnitConns.get(i);
            List listConnPaths = getConnectionPathsToEndPoint(uc);

            for (Iterator iter = listConnPaths.iterator(); iter.hasNext();) {
                ConnectionPath cp = (ConnectionPath) iter.next();
                if (!hasConnPath(listAllConnPaths, cp)) {
                    listAllConnPaths.add(cp);
                }
            }
        }

        return listAllConnPaths;
    }

    /**
     * The type checks run in order appliance, controller, target device, so a unit that reports
     * more than one type is handled as the first that matches.
     */
    public static List getConnectionPaths(TransactionManager tzm, Unit unit) throws SQLException {
        // Choose the lookup by the type of the unit
        if (unit.isAppliance(tzm)) {
            return getApplianceConnectionPaths(tzm, unit);
        } else if (unit.isController(tzm)) {
            return getControllerConnectionPaths(tzm, unit);
        } else if (unit.isTargetDevice(tzm)) {
            return getTargetDeviceConnectionPaths(tzm, unit);
        } else {
            return new ArrayList();
        }
    }

    public static List getConnectionPaths(Unit unit) throws SQLException {
        try {
            return getConnectionPaths(tranz, unit);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Walks downward from the appliance through its target-side mappings, so each result starts
     * with one of the appliance's own connections and runs away from it. Only cascade connections
     * are expanded further, and any other connection found ends its path.
     */
    public static List getApplianceConnectionPaths(TransactionManager tzm,
            Unit unit)
    throws SQLException {
        ArrayList alConnectionPaths = new ArrayList();

        ArrayList alCascadePaths = new ArrayList();

        for (Iterator iter = unit.getTargetSideUnitMappings(tzm).iterator(); iter.hasNext(); ) {
            UnitConnection unitConnection = (UnitConnection) iter.next();

            LinkedList currentPath = new LinkedList();
            currentPath.add(unitConnection);

            // A controller connection is recorded at once as a one-segment path and also queued,
            // so the paths through it are found as well. A cascade connection is only queued.
            if (unitConnection.isCascadeConnection(tzm) || unitConnection.isControllerConnection(tzm)) {
                alCascadePaths.add(currentPath);

                if (unitConnection.isControllerConnection(tzm)) {
                    alConnectionPaths.add(new ConnectionPath(currentPath));
                }
            } else {
                alConnectionPaths.add(new ConnectionPath(currentPath));
            }
        }

        while (alCascadePaths.size() > 0) {
            LinkedList currentPath = (LinkedList) alCascadePaths.remove(alCascadePaths.size() - 1);
            // The last element is the connection furthest from the appliance, because extensions
            // are appended with addLast.
            UnitConnection topConnection = (UnitConnection) currentPath.getLast();

            // Connections whose user side is that connection's target-side unit continue the path
            // downward.
            List unitConnList = UnitConnection.findAllByUserSideUnitId(tzm,
                    topConnection.getTargetSideUnitId());

            if (unitConnList.size() == 0) {
                alConnectionPaths.add(new ConnectionPath(currentPath));
            } else {
                for (Iterator iter = unitConnList.iterator(); iter.hasNext(); ) {
                    UnitConnection uc = (UnitConnection) iter.next();

                    // Skips a connection already in this path, so a loop cannot make the path
                    // repeat.
                    if (currentPath.contains(uc)) {
                        continue;
                    }

                    LinkedList newPath = (LinkedList) currentPath.clone();
                    newPath.addLast(uc);

                    // Cascade extensions go back on the stack. Any other kind ends the path, which
                    // is recorded as it stands.
                    if (uc.isCascadeConnection(tzm)) {
                        alCascadePaths.add(newPath);
                    } else {
                        alConnectionPaths.add(new ConnectionPath(newPath));
                    }
                }
            }
        }

        return alConnectionPaths;
    }

    /**
     * Downward recursive walk from a controller that records every prefix, not only complete
     * paths. listConn is a shared stack with the top connection first; each call appends
     * ucFromUnit and records a copy of the stack, and the connection is removed again on the way
     * out. Example: controller K with k1 to A and k2 to B, where A has a1 to X, returns [k1], [k1,
     * a1], [k2].
     */
    private static List getControllerConnectionPaths(TransactionManager tzm,
                                                     Unit unit,
                                                     UnitConnection ucFromUnit,
                                                     ArrayList listConn)
                                                     throws SQLException {
        List listToReturn = new ArrayList();
        List listConnPaths = new ArrayList();
        if (ucFromUnit != null) {
            if (!listConn.contains(ucFromUnit)) {
                listConn.add(ucFromUnit);
            }
            // Copies the stack so that later pushes and removes do not change the recorded path.
            ConnectionPath cp = new ConnectionPath((List) listConn.clone());
            addConnPathToList(cp, listConnPaths);
            addConnPathsToList(listConnPaths, listToReturn);
        }

        // A connection with no target-side unit ends the walk with only the path recorded above.
        if (unit == null) {
            listConn.remove(ucFromUnit);
            return listToReturn;
        }
        
        List listConnFromUnit = unit.getTargetSideUnitMappings(tzm);
        // A unit with no connections below it ends this branch. The connection is taken off the
        // stack here, and the caller also removes it after the call returns.
        if (listConnFromUnit.size() == 0) {
            listConn.remove(ucFromUnit);
            return listToReturn;
        } else {
            for (Iterator iter = listConnFromUnit.iterator(); iter.hasNext();) {
                // ucFromUnit and unit are reused for each child. The remove after the recursive
                // call returns listConn to this frame's prefix before the next child starts.
                ucFromUnit = (UnitConnection) iter.next();
                unit = ucFromUnit.getTargetSideUnit(tzm);
                listConnPaths = getControllerConnectionPaths(tzm,
                                                             unit,
                                                             ucFromUnit,
                                                             listConn);
                listConn.remove(ucFromUnit);
                // Merged through addConnPathToList, so a path whose id to target is already
                // present is dropped.
                addConnPathsToList(listConnPaths, listToReturn);
            }
        }
        return listToReturn;
    }

    /**
     * Ignores zero-length paths and paths whose id to target is already in the list; any other
     * path is appended.
     */
    public static void addConnPathToList(ConnectionPath cp,
                                  List listConnPaths) {

        if (cp.getLength() > 0 && !hasConnPath(listConnPaths, cp)) {
            listConnPaths.add(cp);
        }
    }

    /**
     * Adds the paths one at a time, so duplicates within listConnPathsToAdd are also dropped, and
     * the first one is kept.
     */
    public static void addConnPathsToList(List listConnPathsToAdd,
                                          List listConnPathsDest) {
        for (Iterator iter = listConnPathsToAdd.iterator(); iter.hasNext();) {
            ConnectionPath cpToAdd = (ConnectionPath) iter.next();
            addConnPathToList(cpToAdd, listConnPathsDest);
        }
    }

}
