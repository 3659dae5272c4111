package com.valtarex.dsview.server.action.units.units.merge.endpoint;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//this is a class to manage a list of endpoints, for merge endpoint check
public class ConnectionPathEndPointList
{
 // these information used for trace
    public static String TRACE_CONTEXT = "ConnectionPathEndPointList";

    private List m_listConnectionPathEnPoint = new ArrayList();
    
    // return the stored endpoint list
    public List getList() throws SQLException
    {
        return m_listConnectionPathEnPoint;
    }

    /**
     * Builds one entry per distinct connection path from every type 3 connection whose target side
     * is a target device. Connections that MergeEndPointsHelper reports as already merged are
     * skipped.
     */
    public List getPowerConnEndPointList() throws SQLException
    {
        Trace.logInfo("QWQ Trace for get Endpoint list start", "++++++++++++++++++");
        List listConnPathToEndpoint = new ArrayList();
        // get all the power connections (type 3) from UnitConnection
        List listConn = UnitConnection.findAll("m_nType = ?", new Object[]{new Integer(3)});

        // Record the connection path, which is added
        List listAddedConnPaths = new ArrayList();
        
        Trace.logInfo("QWQ Trace for get Endpoint list get list done", "++++++++++++++++++" + listConn.size());
        
        // for each connection now
        Iterator iter = listConn.iterator();
        while(iter.hasNext())
        {   
            UnitConnection uc = (UnitConnection)iter.next();
            
            // This check must run before the target lookup so already merged connections never add
            // paths.
            boolean bIsConnToEndPointMerged = MergeEndPointsHelper.isConnectionToEndPointMerged(uc);
            // this kind of connection is already merged, of course no need consider it again
            if(bIsConnToEndPointMerged)
            {
                continue;
            }
            
         // get its endpoint
            Unit unitTargetSide = uc.getTargetSideUnit();

            // find the valid device connection to target port and the connpath list to endpoint
            if(unitTargetSide != null && unitTargetSide.isTargetDevice())
            {
             // get the connpath to this endpoint, maybe get more than one value
                List targetConnPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                
                Iterator iterConnPaths = targetConnPathList.iterator();
                while(iterConnPaths.hasNext())
                {
                    // now record the end point connection map
                    ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                    
                 // here get the path to unit id, record up the connection path
                    String szId = UnitSyncConnPathHelper.getConnPathIdToTarget(cp);
                    // add connection to list
                    ConnectionPathEndPoint cpe = new ConnectionPathEndPoint(szId, 
                                       cp, unitTargetSide.getName(), false);
                // remove the duplicate connection path
                    String szConnPath = cpe.getConnectionPath().toString();
                    // List.contains is linear, so deduplication costs quadratic time in the number
                    // of paths. The first path seen for a string is the one that is kept.
                    if(!listAddedConnPaths.contains(szConnPath))
                    {
                        listConnPathToEndpoint.add(cpe);
                        listAddedConnPaths.add(szConnPath);
                    }
                }
            }
        }

        // end trace
        Trace.logInfo("QWQ Trace for get Endpoint list end", "++++++++++++++++++");
        return listConnPathToEndpoint;
    }
    
    
    
    /**
     * Stores the given list by reference. Later changes the caller makes to that list show through
     * getList.
     */
    public void setList(List listConnPathToEndpoint)
    {
        m_listConnectionPathEnPoint = listConnPathToEndpoint;
    }

    /**
     * Same as getPowerConnEndPointList, but the connections come from findPowerList for the given
     * PDU ids, and there is no skip for connections that are already merged.
     */
    public List getPowerConnEndPointList2(String pduOIDs) throws SQLException
    {
        Trace.logInfo("QWQ Trace for get Endpoint list start", "++++++++++++++++++");
        List listConnPathToEndpoint = new ArrayList();
        // get the power connections for the given PDUs
        List listConn = UnitConnection.findPowerList(pduOIDs);

        // Record the connection path, which is added
        List listAddedConnPaths = new ArrayList();
        
        Trace.logInfo("QWQ Trace for get Endpoint list get list done", "++++++++++++++++++" + listConn.size());
        
        // for each connection now
        Iterator iter = listConn.iterator();
        while(iter.hasNext())
        {   
            UnitConnection uc = (UnitConnection)iter.next();
            
         // get its endpoint
            Unit unitTargetSide = uc.getTargetSideUnit();

            // find the valid device connection to target port and the connpath list to endpoint
            if(unitTargetSide != null && unitTargetSide.isTargetDevice())
            {
             // get the connpath to this endpoint, maybe get more than one value
                List targetConnPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
                
                Iterator iterConnPaths = targetConnPathList.iterator();
                while(iterConnPaths.hasNext())
                {
                    // now record the end point connection map
                    ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
                    
                 // here get the path to unit id, record up the connection path
                    String szId = UnitSyncConnPathHelper.getConnPathIdToTarget(cp);
                    // add connection to list
                    ConnectionPathEndPoint cpe = new ConnectionPathEndPoint(szId, cp, unitTargetSide.getName(),
                                       MergeEndPointsHelper.isConnectionToEndPointMerged(uc));
                // remove the duplicate connection path
                    String szConnPath = cpe.getConnectionPath().toString();
                    // Deduplication only works within one call, so the same path can appear again
                    // in a later call's result.
                    if(!listAddedConnPaths.contains(szConnPath))
                    {
                        listConnPathToEndpoint.add(cpe);
                        listAddedConnPaths.add(szConnPath);
                    }
                }
            }
        }

        // end trace
        Trace.logInfo("QWQ Trace for get Endpoint list end", "++++++++++++++++++");
        return listConnPathToEndpoint;
    }
}
