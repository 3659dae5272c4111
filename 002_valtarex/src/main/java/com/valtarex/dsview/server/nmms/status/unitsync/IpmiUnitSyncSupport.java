/*
 * Pushes the target device names stored in the database onto the port aliases of an IPMI
 * appliance, in a manual form and an automatic form. Each operation reads an appliance OID and a
 * list of connection paths from a Map passed in as an Object, checks that the OID names an
 * appliance Unit, and fetches every port from the appliance once through an IPMI proxy. It then
 * walks the connection paths, matches each path's user port to an appliance port with findPort,
 * and records one outcome per target in a UnitSyncResults: code 1 for a push, 2 for a failure and,
 * in the automatic form only, 3 when the names already match. Bad input and database errors end
 * the operation with NmmOperationException, and failing to read the ports ends it with
 * NmmCommunicationException, while a failed push for a single port is only recorded.
 */
package com.valtarex.dsview.server.nmms.status.unitsync;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncResults;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.Port;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Helper for IPMI unit sync.
 */
public class IpmiUnitSyncSupport extends BasicUnitSyncSupport
{
    private static final String TRACE_CONTEXT = "IpmiUnitSyncSupport";

    /**
     * Pushes the database name for each target whether or not the appliance alias already holds
     * it. The connection paths come from the map when present; otherwise they are built from the
     * targetOids string, or from all of the appliance's paths when that string is null.
     */
    @Override
    public UnitSyncResults manualNamePushOperation(Object oData) 
        throws NmmCommunicationException, NmmOperationException
    {
        UnitSyncResults usrResults = new UnitSyncResults();
        
        // the map has the following items:
        //     String applianceOid of the parent appliance unit
        //     String targetOids of the target units to sync with (null if all targets)
        //     List connPathsInDatabase of the ConnectionPath objects which need to be updated
        Map map = (Map)oData;
        
        // Any SQLException raised by the lookups in this block is logged and rethrown as
        // NmmOperationException, so callers see just the two declared exception types.
        try
        {
            String szApplianceOid = (String)map.get(UnitSyncConstants.APPLIANCE_OID_KEY);
            String szTargetOids = (String)map.get(UnitSyncConstants.TARGET_OIDS_KEY);
            List connPathList = (List)map.get(UnitSyncConstants.CONN_PATHS_IN_DBASE_KEY);
            
            // This rejects a null or empty OID before it reaches Long.parseLong below.
            if(szApplianceOid == null || szApplianceOid.length() == 0)
            {
                Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
                throw new NmmOperationException();
            }
            
            Trace.logInfo(TRACE_CONTEXT, "manualNamePushOperation called with appliance OID=" + szApplianceOid);
            
            Unit unit = Unit.find(Long.parseLong(szApplianceOid));
            if (unit == null)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to find a unit in database with OID=" + szApplianceOid);
                throw new NmmOperationException();
            }
            else if(!unit.isAppliance())
            {
                Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid + " is not an appliance");
                throw new NmmOperationException();
            }
            
            // A path list in the map takes precedence, so targetOids is read only when no list was
            // supplied.
            if(connPathList == null)
            {
                if(szTargetOids == null)
                {
                    // no target OIDs provided so get all the connection paths in the database for this unit
                    Trace.logInfo(TRACE_CONTEXT, "No target OIDs provided, getting all connection paths");
                    connPathList = UnitSyncConnPathHelper.getAllConnectionPaths(unit);
                }
                else
                {
                    // need to get connection paths for the provided target OIDs
                    Trace.logInfo(TRACE_CONTEXT, "Target OIDs provided, getting connection paths for those targets");
                    List oidList = UnitSyncConnPathHelper.getOidListFromString(szTargetOids);
                    connPathList = UnitSyncConnPathHelper.getConnectionPathsForTargets(
                        unit.getOid(), oidList);
                }
            }
            
            // This check follows the derivation so that an empty supplied list and an empty
            // looked-up list are both treated as errors.
            if(connPathList == null || connPathList.isEmpty())
            {
                Trace.logError(TRACE_CONTEXT, "No connection paths were found so exiting with error");
                throw new NmmOperationException();
            }

            // for each target device, push the name from the database to the appliance
            IPMIProxy ipmiProxy = null;
            Port[] aPorts = null;
            
            // Ports are fetched once, before the loop, so each path is matched in memory. A
            // RemoteException here aborts the whole operation, unlike a failure on one port inside
            // the loop.
            try
            {
                ipmiProxy = IPMIHelper.getProxy(unit);
                aPorts = ipmiProxy.getAllPorts();
            }
            catch(RemoteException re)
            {
                Trace.logError(TRACE_CONTEXT, "RemoteException error while calling getAllPorts", re);
                throw new NmmCommunicationException();
            }
            
            Iterator iterConnPaths = connPathList.iterator();
            while(iterConnPaths.hasNext())
            {
                // cp and lOid are declared outside the try so that the RemoteException handler can
                // still record which path failed. lOid stays 0 if the failure comes before it is
                // set.
                ConnectionPath cp = null;
                long lOid = 0;
                
                try
                {
                    cp = (ConnectionPath)iterConnPaths.next();
                    Unit td = cp.getTargetSideUnit();
                    // A path without a target unit is skipped and gets no result entry, so the
                    // results can hold fewer entries than the list.
                    if(td == null)
                        continue;
                    
                    lOid = td.getOid();
                    
                    Trace.logInfo(TRACE_CONTEXT, "Processing target device OID=" + lOid);
                    
                    // Matching is by port number: a path whose user port is 3 selects the
                    // appliance port whose getPort() is 3.
                    Port port = findPort(aPorts, cp.getUserPort());
                    
                    // Every result is recorded with HttpServletResponse.SC_OK, failures included,
                    // so only the trailing integer code separates the outcomes.
                    if(port == null)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "No IPMI port info, manual name push failed for target device OID=" + lOid);
                        // result code 2: push failed
                        usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 2);
                        continue;
                    }
                    
                    String szNameInAppliance = port.getAlias();
                    // A port with no alias counts as a failed push (code 2), even though the
                    // manual push never compares the alias with the database name.
                    if(szNameInAppliance == null || szNameInAppliance.length() == 0)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Alias name is not defined in the appliance, " +
                            "manual name push failed for target device OID=" + lOid);
                        usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 2);
                        continue;
                    }
            
                    // Store the target device name on the appliance.
                    ipmiProxy.setPort(port.getPort(), port.getIpAddress(), td.getName());

                    Trace.logInfo(TRACE_CONTEXT, "Name successfully pushed for target device OID=" + lOid);
                    // result code 1: push succeeded
                    usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 1);
                }
                catch(RemoteException re)
                {
                    // A RemoteException from one port is recorded as code 2 and the loop moves on
                    // to the next path.
                    Trace.logError(TRACE_CONTEXT, "RemoteException error while calling setPort", re);
                    usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 2);
                }
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error occurred", sqle);
            throw new NmmOperationException();
        }
        
        return usrResults;
    }
    
    /**
     * Unlike the manual push, this needs the path list in the map, ignores targetOids, and calls
     * setPort only when the alias differs from the database name.
     */
    @Override
    public UnitSyncResults autoNamePushOperation(Object oData)
        throws NmmCommunicationException, NmmOperationException
    {
        UnitSyncResults usrResults = new UnitSyncResults();
        
        // the map has the following items:
        //     String applianceOid of the parent appliance unit
        //     List connPathsInDatabase of the ConnectionPath objects which need to be updated
        Map map = (Map)oData;
        
        try
        {
            String szApplianceOid = (String)map.get(UnitSyncConstants.APPLIANCE_OID_KEY);
            List connPathList = (List)map.get(UnitSyncConstants.CONN_PATHS_IN_DBASE_KEY);
            
            if(szApplianceOid == null || szApplianceOid.length() == 0)
            {
                Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
                throw new NmmOperationException();
            }
            
            Trace.logInfo(TRACE_CONTEXT, "autoNamePushOperation called for appliance OID=" + szApplianceOid);
            
            // The list is checked before the unit lookup because there is no fallback that derives
            // paths here.
            if(connPathList == null || connPathList.isEmpty())
            {
                Trace.logError(TRACE_CONTEXT, "Invalid List provided for connection paths");
                throw new NmmOperationException();
            }
            
            Unit unit = Unit.find(Long.parseLong(szApplianceOid));
            if (unit == null)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to find a unit in database with OID=" + szApplianceOid);
                throw new NmmOperationException();
            }
            if (!unit.isAppliance())
            {
                Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid + " is not an appliance unit");
                throw new NmmOperationException();
            }
                    
            IPMIProxy ipmiProxy = null;
            Port[] aPorts = null;
            
            try
            {
                ipmiProxy = IPMIHelper.getProxy(unit);
                aPorts = ipmiProxy.getAllPorts();
            }
            catch(RemoteException re)
            {
                Trace.logError(TRACE_CONTEXT, "RemoteException error while calling getAllPorts", re);
                throw new NmmCommunicationException();
            }
            
            Iterator iterConnPaths = connPathList.iterator();
            while(iterConnPaths.hasNext())
            {
                ConnectionPath cp = null;
                long lOid = 0;
                
                try
                {
                    cp = (ConnectionPath)iterConnPaths.next();
                    Unit td = cp.getTargetSideUnit();
                    if(td == null)
                        continue;
                    
                    lOid = td.getOid();
                    
                    Trace.logInfo(TRACE_CONTEXT, "Processing target device OID=" + lOid);
                    
                    Port port = findPort(aPorts, cp.getUserPort());
                    
                    if(port == null)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "No IPMI port info, auto name push failed for target device OID=" + lOid);
                        // result code 2: push failed
                        usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 2);
                        continue;
                    }
                    
                    String szNameInAppliance = port.getAlias();
                    if(szNameInAppliance == null || szNameInAppliance.length() == 0)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Alias name is not defined in the appliance, " +
                            "auto name push failed for target device OID=" + lOid);
                        usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 2);
                        continue;
                    }
                    
                    // The comparison ignores case: an alias of "SRV01" and a database name of
                    // "srv01" give code 3 and no setPort call.
                    if(szNameInAppliance.equalsIgnoreCase(td.getName()))
                    {
                        // already in sync; result code 3: no push required
                        Trace.logInfo(TRACE_CONTEXT, "Names match, no auto name push necessary for target device OID=" + lOid);
                        usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 3);
                    }
                    else
                    {
                        // different names so push the name from the database to the appliance
                        ipmiProxy.setPort(port.getPort(), port.getIpAddress(), td.getName());
    
                        Trace.logInfo(TRACE_CONTEXT, "Name successfully pushed for target device OID=" + lOid);
                        // result code 1: push succeeded
                        usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 1);
                    }
                }
                catch(RemoteException re)
                {
                    Trace.logError(TRACE_CONTEXT, "RemoteException error while calling setPort", re);
                    usrResults.addResult(lOid, cp, HttpServletResponse.SC_OK, "", 2);
                }
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error occurred", sqle);
            throw new NmmOperationException();
        }
        
        return usrResults;
    }
    
    /**
     * Scans the ports in order and returns the first one whose number equals nPort. It returns
     * null when none match, including when the array is empty, and callers record that as code 2.
     */
    private Port findPort(Port[] aPorts, int nPort)
    {
        for(int nIndex = 0; nIndex < aPorts.length; nIndex++)
        {
            if(aPorts[nIndex].getPort().intValue() == nPort)
                return aPorts[nIndex];
        }
        
        return null;
    }
}
