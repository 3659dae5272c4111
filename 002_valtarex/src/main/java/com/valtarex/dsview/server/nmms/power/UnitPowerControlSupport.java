/*
 * Carries out power queries and power actions for units that are reached through connection paths.
 * Each operation turns a unit connection into its connection paths to the end point, looks up the
 * "Power" feature interface on a path and passes the call to it. The bulk state query groups paths
 * by the oid of their user side unit, asks each group's interface once, and falls back to one call
 * per path when the list call is not supported. Unit-level actions gather the unit's type 3
 * connections and join the per-connection results with AND, except powerCycle(Unit), which goes
 * through UnitHelper in one call. Each public operation first checks a right on the unit: right 0
 * for state reads and right 6 for actions and isSupported.
 */
package com.valtarex.dsview.server.nmms.power;

import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.PowerFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerUtil;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class UnitPowerControlSupport implements PowerControlFeatureInterface
{
    /**
     * Prefix for every trace message here; most calls add ":" and the method name.
     */
    private static final String TRACE_CONTEXT = "UnitPowerControlSupport";

    public static final long WAIT_PERIOD = 2000L;
    public static int MAX_WAITS = 10;
    
    /**
     * The Nmm given to init; no other method in this class reads it.
     */
    private Nmm m_nmm;

    /**
     * Stores the Nmm and logs the call; interfaceElement is not read.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT + ":init", "init called");
        m_nmm = nmm;
    }

    /**
     * Reads the power state of the connection's target side unit from the first path that gives an
     * answer. It returns 0 when the right check fails or the first path tried has no Power
     * interface. It returns -1 when there are no paths, when every path throws
     * NmmOperationException, or when a SQLException occurs.
     */
    public int getPowerState(UnitConnection unitConnection)
    {
        try
        {
            Unit unit = unitConnection.getTargetSideUnit();

            Trace.logInfo(TRACE_CONTEXT + ":getPowerState", "Unit: " + unit.getName()
                    + " UnitConnection: " + unitConnection);

            // A missing right 0 gives 0, not -1, so the caller cannot tell it apart from a real
            // state 0.
            if (!UnitHelper.hasRight(unit, 0))
            {
                return 0;
            }

            // Get a list of conn paths to end point
            List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);
            
            for (Iterator iter = list.iterator(); iter.hasNext();)
            {
                ConnectionPath cp = (ConnectionPath)iter.next();
                PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                        .getFeatureInterface(cp, "Power");
                // A path without the Power interface ends the search at once with 0, even if later
                // paths would offer it.
                if (pfi == null)
                {
                    return 0;
                }

                try
                {
                    int status = pfi.getPowerState(cp);
                    
                    // Return the status from the first successful getPowerState we encounter 
                    
                    return status;
                }
                catch (NmmOperationException noe)
                {
                    // The failure is only logged and the loop moves on to the next path, so a
                    // later path can still supply the state.
                    Trace.logError(TRACE_CONTEXT + ":getPowerState", "Nmm Operation Exception", noe);
                    
                }
            }

        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT + ":getPowerState", "Failed To Access Unit", sqle);
        }

        // Reached only when no path returned a state: an empty path list, a failure on every path,
        // or a SQLException.
        return -1;
    }

    /**
     * Merges two power states into one. A value outside -1..12 counts as absent: if both are out
     * of range the result is -1, and if only one is, the other comes back unchanged. The table is
     * not symmetric. For example, (4, 1) gives 4 but (1, 4) gives 1, and (0, 5) gives 0 while (5,
     * 0) also gives 0. In-range values that no case lists, such as 7 to 10, leave the result at
     * -1.
     */
    public int AggregatePower(int nPowerState, int nSecondPowerState)
    {
        int nNewPowerState = -1;

        // Range check on the first state; the second is tested inside so the valid one can be
        // returned alone.
        if((nPowerState < -1) || (nPowerState > 12))
        {
            if((nSecondPowerState < -1) || (nSecondPowerState > 12))
            {
                return nNewPowerState;
            }

            return nSecondPowerState;
        }

        // First state valid, second out of range: the first passes through unmapped, so 3, 6, 11
        // or 12 are not folded here.
        if((nSecondPowerState < -1) || (nSecondPowerState > 12))
        {
            return nPowerState;
        }

        // Within the switch, 1 and 12 usually win, 4 wins over them only as the first argument,
        // and 0, 3 and 6 pull the result to 0 ahead of 2, 5 and 11.
        switch(nPowerState)
        {
            // An unknown first state adopts the second, with 3 and 6 folded to 0, 12 to 1 and 11
            // to 2; for example (-1, 6) gives 0.
            case -1:
                switch (nSecondPowerState)
                {
                    case -1:
                        nNewPowerState = -1;
                        break;

                    case 0:
                    case 3:
                    case 6:
                        nNewPowerState = 0;
                        break;
                        
                    case 1:
                    case 12:
                        nNewPowerState = 1;
                        break;
                        
                    case 2:
                    case 11:
                        nNewPowerState = 2;
                        break;
                        
                    case 4:
                        nNewPowerState = 4;
                        break;
                        
                    case 5:
                        nNewPowerState = 5;
                        break;
                }
                break;
                
            // Stays 0 except against 1 or 12, which give 1, or 4, which gives 4; a second value
            // from 7 to 10 leaves -1.
            case 0:
                switch (nSecondPowerState)
                {
                    case -1:
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 11:
                        nNewPowerState = 0;
                        break;
                        
                    case 1:
                    case 12:
                        nNewPowerState = 1;
                        break;
                    
                    case 4:
                        nNewPowerState = 4;
                        break;
                }
                break;
                
            // A first state of 1 always gives 1, whatever the second state is.
            case 1:
                nNewPowerState = 1;
                break;
                
            // A first state of 2 keeps 2 only against -1, 2 or 11; 0, 3 and 6 give 0, and 1, 12, 4
            // and 5 give their usual results, so (2, 5) gives 5.
            case 2:
                switch (nSecondPowerState)
                {
                    case -1:
                    case 2:
                    case 11:
                        nNewPowerState = 2;
                        break;
                        
                    case 0:
                    case 3:
                    case 6:
                        nNewPowerState = 0;
                        break;
                    
                    case 1:
                    case 12:
                        nNewPowerState = 1;
                        break;
                        
                    case 4:
                        nNewPowerState = 4;
                        break;
                        
                    case 5:
                        nNewPowerState = 5;
                        break;
                }
                break;
                
            // A first state of 3 is treated the same as 0: (3, 2) gives 0 and (3, 12) gives 1.
            case 3:
                switch (nSecondPowerState)
                {
                    case -1:
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 11:
                        nNewPowerState = 0;
                        break;
                        
                    case 1:
                    case 12:
                        nNewPowerState = 1;
                        break;
                    
                    case 4:
                        nNewPowerState = 4;
                        break;
                }
                break;
                
            // A first state of 4 always gives 4, so it outranks even a second state of 1.
            case 4:
                nNewPowerState = 4;
                break;
                
            // A first state of 5 survives only against -1 or 5; (5, 11) gives 2 and (5, 3) gives
            // 0.
            case 5:
                switch (nSecondPowerState)
                {
                    case -1:
                        nNewPowerState = 5;
                        break;

                    case 2:
                    case 11:
                        nNewPowerState = 2;
                        break;
                        
                    case 0:
                    case 3:
                    case 6:
                        nNewPowerState = 0;
                        break;
                    
                    case 1:
                    case 12:
                        nNewPowerState = 1;
                        break;
                        
                    case 4:
                        nNewPowerState = 4;
                        break;
                        
                    case 5:
                        nNewPowerState = 5;
                        break;
                }
                break;
                
            // A first state of 6 is treated the same as 0.
            case 6:
                switch (nSecondPowerState)
                {
                    case -1:
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 11:
                        nNewPowerState = 0;
                        break;
                        
                    case 1:
                    case 12:
                        nNewPowerState = 1;
                        break;
                    
                    case 4:
                        nNewPowerState = 4;
                        break;
                }
                break;
                
            // A first state of 11 is treated as 2: (11, -1) and (11, 11) both give 2.
            case 11:
                switch (nSecondPowerState)
                {
                    case -1:
                    case 2:
                    case 11:
                        nNewPowerState = 2;
                        break;
                        
                    case 0:
                    case 3:
                    case 6:
                        nNewPowerState = 0;
                        break;
                    
                    case 1:
                    case 12:
                        nNewPowerState = 1;
                        break;
                        
                    case 4:
                        nNewPowerState = 4;
                        break;
                        
                    case 5:
                        nNewPowerState = 5;
                        break;
                }
                break;
                
            // A first state of 12 is folded to 1, whatever the second state is.
            case 12:
                nNewPowerState = 1;
                break;
        }

        // Still -1 for a first state from 7 to 10, or for a second state that the chosen case does
        // not list.
        return nNewPowerState;
    }
    
    /**
     * Bulk form of the state query. The result holds one status for each path of each connection,
     * in the order of listConn and then path order. A SQLException anywhere throws away any
     * partial results and returns an empty list.
     */
    public List getPowerState(List listConn)
    {
        List listConnStatus = new ArrayList();
        
        try
        {   
            // connection paths grouped by the oid of their controller unit
            Map mapConnPaths = getConnPathsForControllerUnits(listConn);
                            
            // List of connectionStatus objs for all conn paths
            List listAllConnStatus = new ArrayList();
            
            // loop through each group of conn paths and get the power status for each
            Iterator iterConnPaths = mapConnPaths.entrySet().iterator();
            while (iterConnPaths.hasNext())
            {
                Map.Entry meConnPaths = (Map.Entry)iterConnPaths.next();
                Long lUnitOid = (Long)meConnPaths.getKey();
                List listConnPaths = (List)meConnPaths.getValue();
                
                // The group's first path supplies the Power interface for the whole group. Lists
                // in the map always hold at least one path, so get(0) always has an element.
                PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                .getFeatureInterface((ConnectionPath)listConnPaths.get(0), "Power");
        
                // A group with no Power interface gets no statuses here; its paths receive the
                // default statuses in getConnStatusList.
                if (pfi != null)
                {
                    try
                    {
                        // List of ConnectionStatus objects of all paths
                        List listConnStatusFromController = pfi.getPowerState(listConnPaths);
            
                        // append to list of conn status for all paths
                        listAllConnStatus.addAll(listConnStatusFromController);
                        
                    }
                    catch (NmmOperationException noe)
                    {
                        // call the getPowerStatus method for each conn path
                        if (noe.getErrorCode() == NmmErrorCode.NMM_INTERFACE_METHOD_NOT_SUPPORTED){
                            // Only a not-supported error triggers the per-path fallback. Any other
                            // error code leaves the group without statuses, and its paths later
                            // get defaults.
                            for (Iterator iter = listConnPaths.iterator(); iter.hasNext();)
                            {
                                ConnectionPath cp = (ConnectionPath)iter.next();
                                // Each fallback status records the path, and a failed per-path
                                // read is stored as power status 1.
                                ConnectionStatus connStatus = getConnStatus(cp, pfi);
                                listAllConnStatus.add(connStatus);
                            }
                            
                        }
                    }
                }
            }
            // now append any conn status for eptys
            listConnStatus = getConnStatusList(listConn, listAllConnStatus);
            
        }
        catch (SQLException sqle)
        {
            // Also reached when the gap-filling step throws, since it reloads the paths of every
            // connection.
            Trace.logError(TRACE_CONTEXT, "Unable to get power status for connection paths", sqle);
            return new ArrayList();
        }
        return listConnStatus;
    }

	/**
	 * Gets a list of connection status for the connection list.  This method creates an empty 
	 * 	ConnectionStatus for any connection path in the connection list that is not in the listAllConnStatus.
	 * 
	 * @param listConn list of unit connections
	 * @param listAllConnStatus list of connection status
	 * @return list of connection status
	 * @throws SQLException
	 */
    private List getConnStatusList(List listConn, List listAllConnStatus) throws SQLException
    {
        // Output order follows listConn and each connection's path list, not the grouping order
        // used to collect the statuses.
        List listConnStatus = new ArrayList();

        for (Iterator iterConn = listConn.iterator(); iterConn.hasNext();)
        {
            // for each unit connection
            UnitConnection uc = (UnitConnection)iterConn.next();  
            // Loads the paths again with the same helper used for grouping, so every path that was
            // queried appears here too.
            List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
            
            // for each connection path if it is in listAllConnStatus
            //    add it to the listConnStatus.
            //    else 
            //    create an empty connection status for it and
            //    add it to listConnStatus      
            for (Iterator iterConnPaths = listConnPaths.iterator(); iterConnPaths.hasNext();)
            {
                ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                // A linear search through all collected statuses for each path, so the cost grows
                // with paths × statuses.
                ConnectionStatus connStatusToAdd = getConnStatusForConnPath(listAllConnStatus, cp);
                if (connStatusToAdd != null)
                {
                    listConnStatus.add(connStatusToAdd);
                }
                else
                {
                    // A path with no collected status gets a new one built from its user side
                    // port, cascade port and rip, with the fixed values 1, 0 and 0 for the other
                    // constructor arguments.
                    connStatusToAdd = new ConnectionStatus(cp.getUserSidePort(), cp
                            .getCascadeDevicePort(), 1, cp.getRip(), 0,
                            0);
                    // Attaches the path so that this default status carries its path, as the
                    // collected statuses do.
                    connStatusToAdd.setConnPath(cp);
                    
                    listConnStatus.add(connStatusToAdd);
                }
            }
        }
        
        return listConnStatus;
    }

    /**
     * Get the connectionStatus that is for the given connPath from the listConnStatus if it exists
     * @param listConnStatus list of connection status
     * @param cp connectionPath
     * @return connectionStatus or null if it doesn't exist
     */
    
    private ConnectionStatus getConnStatusForConnPath(List listConnStatus, ConnectionPath cp)
    {
        // Statuses are matched by the path id from UnitSyncConnPathHelper, not by object identity.
        // This lets a status returned by the controller, holding its own path object, still match.
        String szConnPathIdToTarget = UnitSyncConnPathHelper.getConnPathIdToTarget(cp);

        for (Iterator iter = listConnStatus.iterator(); iter.hasNext();)
        {
            ConnectionStatus connStatus = (ConnectionStatus)iter.next();
            ConnectionPath connPath = connStatus.getConnPath();
            String szConnPathId = UnitSyncConnPathHelper.getConnPathIdToTarget(connPath);

            // The first status with an equal id wins, so duplicate ids in the list are never seen.
            if (szConnPathId.equals(szConnPathIdToTarget))
            {
                return connStatus;
            }
        }
        return null;
    }

    /**
     * Groups the connection paths of all unit connections by the oid of their user side unit.
     * @param listConn list of all unit connections
     * @return map of controller unit id to connection paths belonging to the controller
     * @throws SQLException
     */
    private Map getConnPathsForControllerUnits(List listConn) throws SQLException
    {
        // A HashMap, so the order in which groups are later processed is not fixed.
        Map mapControllerConnPaths = new HashMap();

        for (Iterator iterConn = listConn.iterator(); iterConn.hasNext();)
        {
            UnitConnection uc = (UnitConnection)iterConn.next();

            List listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
            
            for (Iterator iterConnPaths = listConnPaths.iterator(); iterConnPaths.hasNext();)
            {
                ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                // The key is the boxed oid of the path's user side unit, so two paths through the
                // same user side unit land in one group.
                Long lUserSideOid = new Long(cp.getUserSideUnit().getOid());
                addToConnectionPathMap(mapControllerConnPaths, lUserSideOid, cp);
            }
        }

        return mapControllerConnPaths;
    }

    /**
     * Appends the path to the list for lUnitOid, creating a one-element list the first time the
     * key is seen. Because of this, no list in the map is ever empty.
     */
    private void addToConnectionPathMap(Map map, Long lUnitOid, ConnectionPath cp)
    {
        List listConnPaths = (List)map.get(lUnitOid);
        if (listConnPaths == null)
        {
            List list = new ArrayList();
            list.add(cp);
            map.put(lUnitOid, list);
        }
        else
        {
            listConnPaths.add(cp);
        }
    }

    /**
     * Builds a status for one path from its ports, rip and a direct per-path state read. This is
     * the fallback used when the list call is not supported.
     */
    private ConnectionStatus getConnStatus(ConnectionPath cp, PowerFeatureInterface pfi)
    {
        ConnectionStatus connStatus = new ConnectionStatus();
        int nAppliancePort = cp.getUserSidePort();
        int nCascadeDevicePort = cp.getCascadeDevicePort();
        String szRip = cp.getRip();
        Unit unitTarget = cp.getTargetDevice();
        String szTargetName = "";
        if (unitTarget != null)
        {
            szTargetName = unitTarget.getName();
        }

        connStatus.setConnPath(cp);
        connStatus.setPort(nAppliancePort);
        connStatus.setCascade(nCascadeDevicePort);
        connStatus.setRip(szRip);
        try
        {
            // connection status w/ power status
            int nPowerState = pfi.getPowerState(cp);
            connStatus.setPowerStatus(nPowerState);
        }
        catch (NmmOperationException noe)
        {
            // A failed read is recorded as power status 1 rather than dropped, so the path still
            // appears in the result.
            int nPowerState = 1;
            connStatus.setPowerStatus(nPowerState);
        }
        
        return connStatus;
    }

    
    
    /**
     * This method assumes that all the UnitConnections with the same unit are
     * for the same powercontroller a call in each connection in a unit will
     * produce the same results.
     * 
     */
    public int getPowerState(Unit unit)
    {
        Trace.logInfo(TRACE_CONTEXT + ":getPowerState", "Unit: " + unit.getName());

        // A missing right 0 gives 0 without touching the database.
        if (!UnitHelper.hasRight(unit, 0))
        {
            return 0;
        }
        
        int nResult = -1;
        try
        {
            // The first connection of type 1, 2 or 3 decides the result; connections of any other
            // type are skipped.
            List unitConnections = UnitConnection.findAllByTargetSideUnit(unit);
            for (Iterator iter = unitConnections.iterator(); iter.hasNext();)
            {
                UnitConnection unitConnection = (UnitConnection)iter.next();

                switch (unitConnection.getType())
                {
                    case 1:
                    case 2:
                    case 3:
                        int nState = getPowerState(unitConnection);

                        // Returns at once, so later connections are never queried.
                        return nState;
                    
                }
            }
                             
        }
        catch (SQLException sqle)
        {
            // nResult is not changed inside the try, so on this path it is still -1 and the method
            // returns 0.
            Trace.logError(TRACE_CONTEXT + ":getPowerState", "Failed To Access UnitConnections", sqle);
            
            // an unknown status becomes 0; any other status except 0 becomes 7
            if ( nResult == -1)
            {
                nResult = 0;
                return nResult;
            }
            else if (nResult == 0 )
            {
                // status stays as it is
            }
            else
            {
                nResult = 7;
                
            }          
        }

        // -1 here means the unit has no connection of type 1, 2 or 3.
        return nResult;
    }

    /**
     * Only unit connections of type 3 are handled.
     * 
     */
    public boolean powerOn(UnitConnection unitConnection)
    {
        // A null connection, or a type other than 3, gives false without any right check or
        // logging.
        if (unitConnection != null)
        {
            if (unitConnection.getType() == 3)
            {

                try
                {
                    Unit unit = unitConnection.getTargetSideUnit();

                    Trace.logInfo(TRACE_CONTEXT + ":powerOn", "Unit: " + unit.getName()
                            + " UnitConnection: " + unitConnection);

                    // Power actions need right 6 on the target side unit.
                    if (!UnitHelper.hasRight(unit, 6))
                    {
                        return false;
                    }

                    // Get a list of conn paths to end point
                    List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);

                    // Only the first path that offers the Power interface is used; if none offers
                    // it, the loop ends and the method returns false.
                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        ConnectionPath cp = (ConnectionPath)iter.next();

                        PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                                .getFeatureInterface(cp, "Power");
                        if (pfi != null)
                        {
                            PowerResult powerResult = null;
                            
                          // try to power on the target
                            try
                            {
                                powerResult = pfi
                                        .powerOn(unit, cp);
                                
                            }
                            catch (Exception e)
                            {
                                Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
                                // Any exception from the interface, checked or not, becomes false
                                // after logging.
                                return false;
                            }
                        // Success is decided by PowerUtil from the returned PowerResult, not by
                        // the call simply returning.
                        return PowerUtil.checkPowerResultStatus(powerResult);
                        }
                    }
                    return false;

                }
                catch (SQLException sqle)
                {
                    Trace.logError(TRACE_CONTEXT + ":powerOn", "Failed To Access Unit", sqle);
                    return false;
                }
               
            }
        }
        return false;
    }

    /**
     * Only unit connections of type 3 are handled.
     * 
     */
    public boolean powerOff(UnitConnection unitConnection)
    {
        // Follows the same steps as powerOn(UnitConnection) but calls powerOff on the first path
        // that offers the Power interface.
        if (unitConnection != null)
        {
            if (unitConnection.getType() == 3)
            {
                try
                {
                    Unit unit = unitConnection.getTargetSideUnit();

                    Trace.logInfo(TRACE_CONTEXT + ":powerOff", "Unit: " + unit.getName()
                            + " UnitConnection: " + unitConnection);

                    if (!UnitHelper.hasRight(unit, 6))
                    {
                        return false;
                    }

                    // Get a list of conn paths to end point
                    List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);

                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        ConnectionPath cp = (ConnectionPath)iter.next();

                        PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                                .getFeatureInterface(cp, "Power");
                        if (pfi != null)
                        {
                            PowerResult powerResult = null;
                            
                              // try to power off the target
                            try
                            {
                                 powerResult = pfi
                                        .powerOff(unit, cp);
                                                                               
                            }
                            catch (Exception e)
                            {
                                Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
                                return false;
                            }
                            // The outcome comes from the PowerResult status, the same as for power
                            // on.
                            return PowerUtil.checkPowerResultStatus(powerResult);
                        }
                      }
                    return false;
                }
                catch (SQLException sqle)
                {
                    Trace.logError(TRACE_CONTEXT + ":powerOff", "Failed To Access Unit", sqle);
                    return false;
                }
            }
       }
        return false;
    }

    /**
     * Only unit connections of type 3 are handled.
     * 
     */
    public boolean powerCycle(UnitConnection unitConnection)
    {
        // Follows the same steps as powerOn(UnitConnection) but calls powerCycle on the first path
        // that offers the Power interface.
        if (unitConnection != null)
        {
            if (unitConnection.getType() == 3)
            {
                try
                {
                    Unit unit = unitConnection.getTargetSideUnit();

                    Trace.logInfo(TRACE_CONTEXT + ":powerCycle", "Unit: " + unit.getName()
                            + " UnitConnection: " + unitConnection);

                    if (!UnitHelper.hasRight(unit, 6))
                    {
                        return false;
                    }

                    // Get a list of conn paths to end point
                    List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);

                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        ConnectionPath cp = (ConnectionPath)iter.next();

                        PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                                .getFeatureInterface(cp, "Power");
                        if (pfi != null)
                        {
                            PowerResult powerResult = null;
                            
                              // try to power cycle the target
                            try
                            {
                                powerResult = pfi
                                        .powerCycle(unit, cp);                               
                            }
                            catch (Exception e)
                            {
                                Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
                                return false;
                            }
                            // The outcome comes from the PowerResult status, the same as for power
                            // on.
                            return PowerUtil.checkPowerResultStatus(powerResult);
                        }
                    }
                    return false;
                }
                catch (SQLException sqle)
                {
                    Trace.logError(TRACE_CONTEXT + ":powerCycle", "Failed To Access Unit", sqle);
                    return false;
                }
                
            }
        }
        return false;
    }

   /**
    * Locks the power through the first connection path to the end point
    * that offers the power feature.
    */
    

    public boolean powerLock(UnitConnection unitConnection)
    {
        if (unitConnection != null)
        {
            if (unitConnection.getType() == 3)
            {
                try
                {
                    Unit unit = unitConnection.getTargetSideUnit();

                    Trace.logInfo(TRACE_CONTEXT + ":powerLock", "Unit: " + unit.getName()
                            + " UnitConnection: " + unitConnection);

                    if (!UnitHelper.hasRight(unit, 6))
                    {
                        return false;
                    }

                    // Get a list of conn paths to end point
                    List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);

                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        ConnectionPath cp = (ConnectionPath)iter.next();
                        PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                                .getFeatureInterface(cp, "Power");
                        // Unlike on, off and cycle, there is no result object to check: returning
                        // without an exception counts as success.
                        if (pfi != null)
                        {
                            pfi.powerLock(cp);
                            return true;
                        }
                    }

                }
                catch (SQLException sqle)
                {

                    Trace.logError(TRACE_CONTEXT + ":powerLock", "Failed To Access Unit", sqle);
                }
                catch (NmmOperationException noe)
                {
                    // NmmOperationException and SQLException are both logged, and both lead to
                    // false through the final return.
                    Trace.logError(TRACE_CONTEXT + ":powerLock", "Nmm Operation Exception", noe);
                }
            }
        }
        return false;
    }

    /**
     * Mirrors powerLock(UnitConnection): only type 3 connections are used, right 6 is required,
     * and the first path with the Power interface is unlocked. It returns true unless a
     * SQLException or NmmOperationException occurs, no path offers the interface, or the check
     * fails.
     */
    public boolean powerUnlock(UnitConnection unitConnection)
    {
        if (unitConnection != null)
        {
            if (unitConnection.getType() == 3)
            {
                try
                {
                    Unit unit = unitConnection.getTargetSideUnit();

                    Trace.logInfo(TRACE_CONTEXT + ":powerUnlock", "Unit: " + unit.getName()
                            + " UnitConnection: " + unitConnection);

                    if (!UnitHelper.hasRight(unit, 6))
                    {
                        return false;
                    }

                    // Get a list of conn paths to end point
                    List list = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConnection);

                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        ConnectionPath cp = (ConnectionPath)iter.next();

                        PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                                .getFeatureInterface(cp, "Power");
                        if (pfi != null)
                        {
                            pfi.powerUnlock(cp);
                            // Success means only that powerUnlock returned without throwing.
                            return true;
                        }
                    }
                }
                catch (SQLException sqle)
                {
                    Trace.logError(TRACE_CONTEXT + ":powerUnlock", "Failed To Access Unit", sqle);
                }
                catch (NmmOperationException noe)
                {
                    Trace.logError(TRACE_CONTEXT + ":powerUnlock", "Nmm Operation Exception", noe);
                }
            }
        }
        return false;
    }

    public boolean powerOn(Unit unit)
    {
        Trace.logInfo(TRACE_CONTEXT + ":powerOn", "Unit: " + unit.getName());
        // Checked here and again inside each per-connection call.
        if (!UnitHelper.hasRight(unit, 6))
        {
            return false;
        }

        // Starts as true, so a unit with no type 3 connections reports success.
        boolean bResult = true;
        try
        {
            List unitConnections = UnitConnection.findAll(
                    "m_lTargetSideUnitId = ? AND m_nType = ?", new Object[] { unit,
                            new Integer(3) });

            for (Iterator iter = unitConnections.iterator(); iter.hasNext();)
            {
                UnitConnection unitConnection = (UnitConnection)iter.next();
                // &= does not short-circuit, so every connection is still tried after one fails;
                // the result is true only if all succeed.
                bResult &= powerOn(unitConnection);

            }
        }
        catch (SQLException sqle)
        {

            Trace.logError(TRACE_CONTEXT + ":powerOn", "Failed To Access UnitConnections", sqle);
            // A failed lookup turns the result false, even if some connections had already been
            // powered on.
            bResult = false;
        }
        return bResult;
    }

    /**
     * Same pattern as powerOn(Unit): queries the unit's type 3 connections, powers each one off
     * and joins the results with AND.
     */
    public boolean powerOff(Unit unit)
    {
        Trace.logInfo(TRACE_CONTEXT + ":powerOff", "Unit: " + unit.getName());

        if (!UnitHelper.hasRight(unit, 6))
        {
            return false;
        }
        boolean bResult = true;
        try
        {
            List unitConnections = UnitConnection.findAll(
                    "m_lTargetSideUnitId = ? AND m_nType = ?", new Object[] { unit,
                            new Integer(3) });

            for (Iterator iter = unitConnections.iterator(); iter.hasNext();)
            {
                UnitConnection unitConnection = (UnitConnection)iter.next();
                // All connections are attempted; a single false makes the whole result false.
                bResult &= powerOff(unitConnection);

            }

        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT + ":powerOff", "Failed To Access UnitConnections", sqle);
            bResult = false;
        }
        return bResult;
    }

    /**
     * Power cycles the power connections of the unit together
     * through UnitHelper.
     */
    
    public boolean powerCycle(Unit unit)
    {
        Trace.logInfo(TRACE_CONTEXT + ":powerCycle", "Unit: " + unit.getName());

        if (!UnitHelper.hasRight(unit, 6))
        {
            return false;
        }

        List listPowerConn = UnitHelper.getPowerConn(unit);
        
        PowerResult powerResult = null;
        
        try
        {
              powerResult = UnitHelper.powerCycle(unit, listPowerConn);                               
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
            return false;
        }
        
        // The result is judged from the single PowerResult, the same as in the per-connection
        // actions.
        return PowerUtil.checkPowerResultStatus(powerResult);
                         
    }

    /**
     * Locks every type 3 connection of the unit; the result is true only if every per-connection
     * lock succeeds.
     */
    public boolean powerLock(Unit unit)
    {
        Trace.logInfo(TRACE_CONTEXT + ":powerLock", "Unit: " + unit.getName());

        if (!UnitHelper.hasRight(unit, 6))
        {
            return false;
        }

        // Starts as true, so a unit without type 3 connections reports success.
        boolean bResult = true;
        try
        {

            List unitConnections = UnitConnection.findAll(
                    "m_lTargetSideUnitId = ? AND m_nType = ?", new Object[] { unit,
                            new Integer(3) });

            for (Iterator iter = unitConnections.iterator(); iter.hasNext();)
            {
                UnitConnection unitConnection = (UnitConnection)iter.next();
                bResult &= powerLock(unitConnection);
            }

        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT + ":powerLock", "Failed To Access UnitConnections", sqle);
            bResult = false;
        }

        return bResult;
    }

    /**
     * Unlocks every type 3 connection of the unit; the result is true only if every per-connection
     * unlock succeeds.
     */
    public boolean powerUnlock(Unit unit)
    {
        Trace.logInfo(TRACE_CONTEXT + ":powerUnlock", "Unit: " + unit.getName());

        if (!UnitHelper.hasRight(unit, 6))
        {
            return false;
        }

        boolean bResult = true;
        try
        {
            List unitConnections = UnitConnection.findAll(
                    "m_lTargetSideUnitId = ? AND m_nType = ?", new Object[] { unit,
                            new Integer(3) });

            for (Iterator iter = unitConnections.iterator(); iter.hasNext();)
            {
                UnitConnection unitConnection = (UnitConnection)iter.next();
                // Each connection is unlocked even after an earlier one fails.
                bResult &= powerUnlock(unitConnection);                
            }

        }
        catch (SQLException sqle)
        {

            Trace.logError(TRACE_CONTEXT + ":powerUnlock", "Failed To Access UnitConnections", sqle);
            bResult = false;
        }

        return bResult;
    }

    /**
     * Power control is reported as supported only if three checks pass: right 6 on the unit, at
     * least one type 3 connection targeting it, and UnitHelper confirming that the unit itself
     * supports power.
     */
    public boolean isSupported(Unit unit)
    {      
        if (!UnitHelper.hasRight(unit, 6))
        {
            return false;
        }
      
        try
        {
            
            // a.) there is no unit connection of type 3 to the unit
            if (UnitConnection.count("m_lTargetSideUnitId = ? AND m_nType = ?", new Object[] { unit,new Integer(3) }) == 0)
            {
                return false;
            }
            // b.) the unit itself does not support power control
            if (!UnitHelper.isPowerSupportedByUnit(unit))
            {
                return false;
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT + ":isSupported", "Failed To Access UC Table",sqle);
            // A database error reports the feature as unsupported rather than throwing.
            return false;
        }

        return true;
    }   
    
   
}
