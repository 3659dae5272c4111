package com.valtarex.dsview.server.nmms.status.unitsync;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncResults;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Unit sync for DSR appliances: pushes target, cascade switch and power device names from the
 * database to the appliance over a pooled ASMP session, one connection path at a time.
 */
public class DsrUnitSyncSupport extends BasicUnitSyncSupport
{
    private static final String TRACE_CONTEXT = DsrUnitSyncSupport.class
            .getSimpleName();

    public DsrUnitSyncSupport()
    {

    }

    /**
     * Operation: Push names from the database to the appliance.
     * 
     * Parameters (In table below the first column is the key and the 
     * second is a description of the value associated with the key: 
     *   applianceOid        - OID of the appliance device we want to query (required).
     *   targetOids          - OIDs of the target devices we want push the name to (optional).
     *   connPathsInDatabase - List of connection paths to process (optional).
     *
     * Return information: 
     * This operation return information on errors and successful lookups. 
     * 
     * Throws NmmCommunicationException if no SNMP communication can occur.
     * Throws NmmOperationException if another type of error occurs.
     */
    @Override
    public UnitSyncResults manualNamePushOperation(Object oData) 
        throws NmmCommunicationException, NmmOperationException
    {
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        
        // Results are filled per path and returned only if no exception escapes the outer try.
        UnitSyncResults usrResults = new UnitSyncResults();

        Map map = (Map)oData;
        
        try
        {
            String szApplianceOid = (String)map.get("applianceOid");
            String szTargetOids   = (String)map.get("targetOids");
            List   connPathList  = (List)map.get("connPathsInDatabase");
            
            if (szApplianceOid == null || szApplianceOid.length() == 0)
            {
                Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
                throw new NmmOperationException();
            }

            Trace.logInfo(TRACE_CONTEXT, "manualNamePushOperation called with appliance OID=" + szApplianceOid);

            // A non-numeric OID throws NumberFormatException, which none of the catch blocks here
            // handle.
            Unit unit = Unit.find(Long.parseLong(szApplianceOid));
            
            if (unit == null)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to find a unit in database with OID=" + szApplianceOid);
                throw new NmmOperationException();
            }

            if (!unit.isAppliance())
            {
                Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid + " is not an appliance");
                throw new NmmOperationException();
            }
            
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                // The session is tied to the appliance's pool key and must go back to the pool
                // under that same key in the finally block.
                asmpSession = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(asmpKey);	
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
		        throw new NmmCommunicationException(ex);
            }

            // Check if we need to make sure the appliance has the right MIB version
            Properties operationProps = (Properties)m_hmOperations.get("ManualNamePush");
            
            if (operationProps != null)
            {
                // Check if we need to check the mib version
                String szCheckMibVer = operationProps.getProperty("checkMibVer", "");
                // The version check runs only when the property is exactly "yes". Any other value,
                // a missing property or a missing "ManualNamePush" entry skips it.
                if (szCheckMibVer.equals("yes"))
                {
                    Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
            
                    // The check runs on the borrowed session before any name is written to the
                    // appliance.
                    if (!isSupportedMibVersion(asmpSession))
                    {
                        Trace.logInfo(TRACE_CONTEXT, "The appliance does not have the correct MIB version");
                        NmmOperationException noe = new NmmOperationException();
                        noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
                        throw noe;
                    }
                }
            }

            // Get connection paths
            if (connPathList == null)
            {
                if (szTargetOids == null)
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

            // An empty lookup is treated as an error rather than as an operation with nothing to
            // do.
            if (connPathList == null || connPathList.isEmpty())
            {
                Trace.logError(TRACE_CONTEXT, "No connection paths were found so exiting with error");
                throw new NmmOperationException();
            }
                        
            // Set up an MIB access object
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            
            Iterator iterConnPaths = connPathList.iterator();
            
            while (iterConnPaths.hasNext())
            {
                ConnectionPath cp = null;
                long lOid  = 0;
                
                try
                {
                    cp = (ConnectionPath)iterConnPaths.next();
                    
                    // Get the target device
                    Unit td = cp.getTargetSideUnit();
                    
                    // A path with no target-side unit is skipped and gets no entry in the results.
                    if (td == null)
                    {
                        continue;
                    }                
                    
                    lOid = td.getOid();
                    
                    Trace.logInfo(TRACE_CONTEXT, "Processing target device OID=" + lOid);

                    // Push the name to the appliance
                    ama.set(getMibObjectsForPushingNameToCp(cp));
                
                    Trace.logInfo(TRACE_CONTEXT, "Name successfully pushed for target device OID=" + lOid);
                    usrResults.addResult(lOid, cp, 200, "", 1);

                } catch (SnmpOperationException soe)
                {
                    Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
                    // If the failure happens before the target OID is read, the result is recorded
                    // with OID 0.
                    usrResults.addResult(lOid, cp, 200, "", 2);
                } 
                catch (NmmOperationException noe)
                {
                    Trace.logError(TRACE_CONTEXT, "NMM operation exception", noe);
                    usrResults.addResult(lOid, cp, 200, "", 2);
                }
            }    
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error occurred", sqle);
            // A database error anywhere in the operation ends it with no partial results returned.
            throw new NmmOperationException();
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
            // An SNMP error outside the per-path loop, such as one from the version check, is
            // reported as a communication failure.
            throw new NmmCommunicationException();
        }
        finally
        {
            try
            {
                // This runs even when borrowing failed and the key or session is still null. Any
                // exception here is ignored so it cannot replace the exception already being
                // thrown.
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex) { 
            }
        }
            
        return usrResults;    
    }
    
    /**
     * Operation: Compare names on the appliance with those in the database and push
     * names from the database to the appliance.
     * 
     * Required parameters (In table below the first column is the key and the 
     * second is a description of the value associated with the key: 
     *   applianceOid        - OID of the appliance device we want to query
     *   connPathsInDatabase - List of connection paths to process
     *
     * Return information: 
     * This operation return information on errors and successful lookups. 
     * 
     * Throws NmmCommunicationException if no SNMP communication can occur.
     * Throws NmmOperationException if another type of error occurs.
     */
    @Override
    public UnitSyncResults autoNamePushOperation(Object oData) 
        throws NmmCommunicationException, NmmOperationException
    {
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        
        UnitSyncResults usrResults = new UnitSyncResults();

        Map map = (Map)oData;
        
        try
        {
            String szApplianceOid = (String)map.get("applianceOid");
            List   connPathList  = (List)map.get("connPathsInDatabase");
            
            if (szApplianceOid == null || szApplianceOid.length() == 0)
            {
                Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
                throw new NmmOperationException();
            }

            Trace.logInfo(TRACE_CONTEXT, "autoNamePushOperation called with appliance OID=" + szApplianceOid);

            // Verify we have a list of connection paths
            if (connPathList == null || connPathList.isEmpty())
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
                Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid + " is not an appliance");
                throw new NmmOperationException();
            }
            
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
		        throw new NmmCommunicationException(ex);
            }

            // Check if we need to make sure the appliance has the right MIB version
            Properties operationProps = (Properties)m_hmOperations.get("AutoNamePush");
            
            if (operationProps != null)
            {
                // Check if we need to check the mib version
                String szCheckMibVer = operationProps.getProperty("checkMibVer", "");
                // Same rule as the manual push, keyed by "AutoNamePush".
                if (szCheckMibVer.equals("yes"))
                {
                    Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
            
                    if (!isSupportedMibVersion(asmpSession))
                    {
                        Trace.logInfo(TRACE_CONTEXT, "The appliance does not have the correct MIB version");
                        NmmOperationException noe = new NmmOperationException();
                        noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION);
                        throw noe;
                    }
                }
            }
                        
            // Set up an MIB access object
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
            
            Iterator iterConnPaths = connPathList.iterator();
            
            while (iterConnPaths.hasNext())
            {
                ConnectionPath cp = null;
                long lOid  = 0;
                
                try
                {
                    cp = (ConnectionPath)iterConnPaths.next();
                    
                    // Get the target device
                    Unit td = cp.getTargetSideUnit();
                    
                    if (td == null)
                    {
                        continue;
                    }
                                    
                    lOid = td.getOid();
                    
                    Trace.logInfo(TRACE_CONTEXT, "Processing target device OID=" + lOid);

                    // Get the name in the appliance
                    String szNameInAppliance = getNameInAppliance(ama, cp);
                   
                    // The comparison ignores case, so names that differ only in case are not
                    // pushed again.
                    if (!szNameInAppliance.equalsIgnoreCase(td.getName())) {
                        // Name in database is different than that in the appliance
                        
                        // Push the name to the appliance
                        ama.set(getMibObjectsForPushingNameToCp(cp));
                    
                        Trace.logInfo(TRACE_CONTEXT, "Name successfully pushed for target device OID=" + lOid);
                        usrResults.addResult(lOid, cp, 200, "", 1);
                    }
                    else
                    {
                        // Naming match
                        Trace.logInfo(TRACE_CONTEXT, "Names match, no auto name push necessary for target device OID=" + lOid);
                        usrResults.addResult(lOid, cp, 200, "", 3);
                    }

                } catch (SnmpOperationException soe)
                {
                    Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
                    usrResults.addResult(lOid, cp, 200, "", 2);
                } 
                catch (NmmOperationException noe)
                {
                    Trace.logError(TRACE_CONTEXT, "NMM operation exception", noe);
                    usrResults.addResult(lOid, cp, 200, "", 2);
                }
            }    
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error occurred", sqle);
            throw new NmmOperationException();
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
            throw new NmmCommunicationException();
        }
        finally
        {
            try
            {
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex) { 
            }
        }
            
        return usrResults;    
    }

    /**
     * Picks the MIB objects to set for a path from the type of its user-side segment and the path
     * length. KVM paths return several objects, while power paths return a single socket or device
     * name object. Any other combination throws NmmOperationException.
     */
    private Map getMibObjectsForPushingNameToCp(ConnectionPath cp)
        throws SQLException, NmmOperationException
    {
        // Get the target device
        Unit unit = cp.getTargetSideUnit();
        
        if (unit == null)
        {
            throw new NmmOperationException();
        }
        
        // Determine which kind of connection path we are trying to process
        
        // First segment of the connection path
        UnitConnection uc = cp.getUserSideSegment();
        
        Map map = null;
        
        // The non-cascade check comes first. Cascade, type 4 and type 11 connections are then
        // split by length: more than one segment addresses a device behind them, and exactly one
        // addresses the switch or power device itself.
        if (uc.isNonCascadeKvmConnection())
        {
            // Directly connected target device
            map = getMibObjectsForPushingKvmTdNameToCp(cp);
        }
        else if (uc.isCascadeKvmConnection() && cp.getLength() > 1)
        {
            // Downstream KVM device
            //
            // dsrUpdateServerTableControl.[i] = 2
            //
            // dsrModifiedServerName.[i] = new name
            //
            // dsrServerInputPort.[i] = DEVICE CONNECTION PORT
            
            map = getMibObjectsForPushingKvmTdNameToCp(cp);
        }

        else if (uc.getType() == 4 &&
                  cp.getLength() > 1)
        {
            // Target device on a power device
            map = new HashMap();
            map.put(getMibObjectForPowerCp(cp), unit.getName());
        }
        else if (uc.getType() == 11 &&
                  cp.getLength() > 1)
        {
            // Target device on a virtual power device
            map = new HashMap();
            map.put(getMibObjectForPowerCp(cp), unit.getName());
        }
                
        else if (uc.isCascadeKvmConnection() && cp.getLength() == 1)
        {
            // Cascade switch
            //
            // dsrUpdateCsTableControl.[i] = 2
            //
            // dsrCsModifiedName.[i] = new name
            //
            // dsrCsInputPort.[i] = DEVICE CONNECTION PORT

            map = getMibObjectsForPushingCsNameToCp(cp);
        }
        else if (uc.getType() == 4 &&
                  cp.getLength() == 1)
        {
            // Power device
            map = new HashMap();
            map.put(getMibObjectForPowerDeviceCp(cp), unit.getName());
        }
        else if (uc.getType() == 11 &&
                  cp.getLength() == 1)
        {
            // Virtual power device
            map = new HashMap();
            map.put(getMibObjectForPowerDeviceCp(cp), unit.getName());
        } else
        {
            throw new NmmOperationException();
        }

        return map;
    }
    
    /**
     * Builds the server table update for a KVM target. The first segment must be type 1 and gives
     * the input port. A second segment, if present, must also be type 1 and gives the switch
     * channel.
     */
    private Map getMibObjectsForPushingKvmTdNameToCp(ConnectionPath cp)
        throws SQLException, NmmOperationException
    {
        // Get the target device
        Unit unit = cp.getTargetSideUnit();
        
        if (unit == null)
        {
            throw new NmmOperationException();
        }
        
        if (!unit.isTargetDevice())
        {
            throw new NmmOperationException();
        }
        
        // A LinkedHashMap keeps insertion order, so the control object is handed to the set call
        // first, then the name, then the port and path objects.
        LinkedHashMap lhm = new LinkedHashMap();
                
        // dsrUpdateServerTableControl.[i] = 2
        //
        // dsrModifiedServerName.[i] = new name
        //
        // dsrServerInputPort.[i] = DEVICE CONNECTION PORT
        // 
        // dsrServerRipId.[i] = "cascade connection id"
        //
        // dsrServerSwitchChannel.[i] = "switch port"
        
        // Set "Update Server Table Control" to 2
        lhm.put("dsrUpdateServerTableControl", new Integer(2));
        
        // Set the "Modified Server Name"
        lhm.put("dsrModifiedServerName", unit.getName());

        // Go through all the segments of the connection path
        int nSegment = 0;
        Iterator iterConnPath = cp.iterator();

        while (iterConnPath.hasNext())
        {
            nSegment++;

            UnitConnection uc = (UnitConnection)iterConnPath.next();
            
            // With a one-segment path, no switch channel object is added.
            if (nSegment == 1)
            {
                // First segment must be a KVM connection
                
                if (uc.getType() != 1) 
                {
                    throw new NmmOperationException();
                }
                
                // "Server Input Port" setting
                lhm.put("dsrServerInputPort", new Integer(uc.getUserPort()));
            }
            
            // The RIP id can come from the first or the second segment. If both are RIP
            // connections, the second one overwrites the first. With no RIP connection the object
            // is left out of the map.
            if ((nSegment == 1 || nSegment == 2) && uc.isRipInConnection())
            {
                // "RIP Id" setting
                lhm.put("dsrServerRipId", new String(uc.getConnectionId()));
            }
            
            if (nSegment == 2)
            {
                // Second segment must be a KVM connection
                
                if (uc.getType() != 1) 
                {
                    throw new NmmOperationException();
                }
                
                // "Server Switch Channel" setting
                lhm.put("dsrServerSwitchChannel", new Integer(uc.getUserPort()));
            }
        }
                
        return lhm;
    }
    
    /**
     * Returns the socket name object for a target device on a power or virtual power device. A
     * missing, empty or badly prefixed connection id throws NmmOperationException.
     */
    private String getMibObjectForPowerCp(ConnectionPath cp)
        throws SQLException, NmmOperationException
    {
        // Get the target device
        Unit unit = cp.getTargetSideUnit();
        
        if (unit == null)
        {
            throw new NmmOperationException();
        }
        
        if (!unit.isTargetDevice())
        {
            throw new NmmOperationException();
        }
        
        // Go through all the segments of the connection path
        int nSegment = 0;
        Iterator iterConnPath = cp.iterator();

        String szTableIndex = "";
        
        while (iterConnPath.hasNext())
        {
            nSegment++;

            UnitConnection uc = (UnitConnection)iterConnPath.next();
            
            if (nSegment == 1)
            {
                // First segment must be a power or virtual power connection
                
                if (uc.getType() != 4 &&
                    uc.getType() != 11) 
                {
                    throw new NmmOperationException();
                }
                
                String szConnectionId = uc.getConnectionId();
                if (szConnectionId == null || szConnectionId.length() == 0)
                {
                    throw new NmmOperationException();
                }
                
                if (!szConnectionId.startsWith("3.") ||
                     szConnectionId.length() <= 2)
                {
                    throw new NmmOperationException();
                }
                
                // The id must be "3." followed by at least one character, and the part after "3."
                // becomes the first table index. For example "3.7" gives "[7]".
                szTableIndex = "[" + szConnectionId.substring(2) + "]";
            }
            
            // The last segment adds a second index from its own connection id. For example first
            // id "3.7" and last id "5" give "dsrSpcSocketTableSocketName[7][5]". Callers only use
            // this for paths longer than one segment.
            if (nSegment == cp.getLength())
            {
                // Last segment
                
                if (uc.getType() != 3)
                {
                    throw new NmmOperationException();
                }
                
                String szConnectionId = uc.getConnectionId();
                if (szConnectionId == null || szConnectionId.length() == 0)
                {
                    throw new NmmOperationException();
                }
                
                szTableIndex = szTableIndex + "[" +
                               szConnectionId + "]";
            }
            
        }
        
        String szObjectName = "dsrSpcSocketTableSocketName" + szTableIndex;
                
        return szObjectName;
    }
    
    /**
     * Builds the cascade switch table update from the user-side segment alone. That segment must
     * be type 1.
     */
    private Map getMibObjectsForPushingCsNameToCp(ConnectionPath cp)
        throws SQLException, NmmOperationException
    {
        // Get the target device
        Unit unit = cp.getTargetSideUnit();
        
        if (unit == null)
        {
            throw new NmmOperationException();
        }
        
        if (!unit.isCascadeDevice())
        {
            throw new NmmOperationException();
        }
        
        LinkedHashMap lhm = new LinkedHashMap();
                
        // dsrUpdateCsTableControl.[i] = 2
        //
        // dsrCsModifiedName.[i] = new name
        //
        // dsrCsInputPort.[i] = DEVICE CONNECTION PORT
        //
        // dsrCsRipId.[i] = "cascade connection id"
        
        // Set "Update CS Table Control" to 2
        lhm.put("dsrUpdateCsTableControl", new Integer(2));
        
        // Set the "Modified CS Name"
        lhm.put("dsrCsModifiedName", unit.getName());

        UnitConnection uc = cp.getUserSideSegment();
                
        if (uc.getType() != 1) 
        {
            throw new NmmOperationException();
        }
        
        // "CS Input Port" setting
        lhm.put("dsrCsInputPort", new Integer(uc.getUserPort()));

        // The RIP id object is added only for RIP connections.
        if (uc.isRipInConnection())
        {
            // "RIP Id" setting
            lhm.put("dsrCsRipId", new String(uc.getConnectionId()));
        }
                
        return lhm;
    }
    
    /**
     * Returns the device name object for a power or virtual power device reached in one segment.
     */
    private String getMibObjectForPowerDeviceCp(ConnectionPath cp)
        throws SQLException, NmmOperationException
    {
        // Get the target device
        Unit unit = cp.getTargetSideUnit();
        
        if (unit == null)
        {
            throw new NmmOperationException();
        }
        
        if (!unit.isCascadeDevice())
        {
            throw new NmmOperationException();
        }
        
        UnitConnection uc = cp.getUserSideSegment();
            
        if (uc.getType() != 4 &&
            uc.getType() != 11)
         {
            throw new NmmOperationException();
        }
        
        String szConnectionId = uc.getConnectionId();
        if (szConnectionId == null || szConnectionId.length() == 0)
        {
            throw new NmmOperationException();
        }

        if (!szConnectionId.startsWith("3.") || 
             szConnectionId.length() <= 2)
        {
            throw new NmmOperationException();
        }

        // For example, id "3.12" gives "dsrSpcDeviceTableSpcName[12]".
        String szTableIndex = "[" + szConnectionId.substring(2) + "]";
        
        String szObjectName = "dsrSpcDeviceTableSpcName" + szTableIndex;
                
        return szObjectName;
    }

    /**
     * Reads the name currently on the appliance for the path, using the same branch order as
     * getMibObjectsForPushingNameToCp so that the read and the write address the same object.
     */
    private String getNameInAppliance(AsmpMibAccess ama, ConnectionPath cp)
        throws SQLException, NmmOperationException, SnmpOperationException
    {
        // First segment of the connection path
        UnitConnection uc = cp.getUserSideSegment();
        
        if (uc.isNonCascadeKvmConnection())
        {
            // Directly connected target device
            return getKvmTdName(ama, cp);
        }
        else if (uc.isCascadeKvmConnection() && cp.getLength() > 1)
        {
            // Downstream KVM device
            return getKvmTdName(ama, cp);
        }
        else if (uc.getType() == 4 &&
                  cp.getLength() > 1)
        {
            // Target device on a power device
            return getPowerTdName(ama, cp);
        }
        else if (uc.getType() == 11 &&
                  cp.getLength() > 1)
        {
            // Target device on a virtual power device
            return getPowerTdName(ama, cp);
        }                
        else if (uc.isCascadeKvmConnection() && cp.getLength() == 1)
        {
            // Cascade Switch
            return getCsName(ama, cp);
        }
        else if (uc.getType() == 4 &&
                  cp.getLength() == 1)
        {
            // Power device
            return getPowerDeviceName(ama, cp);
        }
        else if (uc.getType() == 11 &&
                  cp.getLength() == 1)
        {
            // Virtual power device
            return getPowerDeviceName(ama, cp);
        } else
        {
            throw new NmmOperationException();
        }
    }
    
    /**
     * Finds the server table row whose input port, switch channel and RIP id match the path, and
     * returns that row's name.
     */
    private String getKvmTdName(AsmpMibAccess ama, ConnectionPath cp)
        throws SQLException, NmmOperationException, SnmpOperationException
    {
        // Get the target device
        Unit unit = cp.getTargetSideUnit();
        
        if (unit == null)
        {
            throw new NmmOperationException();
        }
        
        if (!unit.isTargetDevice())
        {
            throw new NmmOperationException();
        }

        // Go through all the segments of the connection path to get the key
        int nSegment = 0;
        Iterator iterConnPath = cp.iterator();

        // These defaults of 0 and "" are what an appliance row must hold to match when the path
        // has no second segment or no RIP connection.
        int nInputPortDb  = 0;
        int nChannelDb    = 0;
        String szRipIdDb  = "";
        
        while (iterConnPath.hasNext())
        {
            nSegment++;

            UnitConnection uc = (UnitConnection)iterConnPath.next();
            
            if (nSegment == 1)
            {
                // First segment must be a KVM connection
                
                if (uc.getType() != 1) 
                {
                    throw new NmmOperationException();
                }
                
                nInputPortDb = uc.getUserPort();
            }
            
            if ((nSegment == 1 || nSegment == 2) && uc.isRipInConnection())
            {
                szRipIdDb = uc.getConnectionId();
            }
            
            if (nSegment == 2)
            {
                // Second segment must be a KVM connection
                
                if (uc.getType() != 1) 
                {
                    throw new NmmOperationException();
                }
                
                nChannelDb = uc.getUserPort();
            }
        }
        
        // Get the whole table
        Set setMiboids = new HashSet();
        // Each column is requested with "[]" to fetch the whole table in one get.
        setMiboids.add("dsrServerTableIndex[]");
        setMiboids.add("dsrServerTableInputPort[]");
        setMiboids.add("dsrServerTableSwitchChannel[]");
        setMiboids.add("dsrServerTableRipId[]");
        setMiboids.add("dsrServerTableServerName[]");
        
        MibMap mibMapTable = ama.get(setMiboids);
        
        // Now we need to find which relative OID in the table matches the data from the database.
        MibMap mibMapIndexes = (MibMap)mibMapTable.get("dsrServerTableIndex[]");
        
        for (Iterator iter = mibMapIndexes.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            
            String szKey = (String)mapEntry.getKey();
            
            int nInputPortAppliance = ((Integer)mibMapTable.get("dsrServerTableInputPort" + szKey)).intValue();
            int nChannelAppliance   = ((Integer)mibMapTable.get("dsrServerTableSwitchChannel" + szKey)).intValue();
            String szRipIdAppliance = (String)mibMapTable.get("dsrServerTableRipId" + szKey);
            String szServerNameAppliance = (String)mibMapTable.get("dsrServerTableServerName" + szKey);

            // The first row matching all three values wins. If none match, the loop ends and the
            // method throws.
            if (nInputPortDb == nInputPortAppliance &&
                nChannelDb   == nChannelAppliance &&
                szRipIdDb.equals(szRipIdAppliance))
            {
                return szServerNameAppliance;
            }
        }
        
        // Reached when the appliance has no row for this path.
        throw new NmmOperationException();
    }
    
    private String getPowerTdName(AsmpMibAccess ama, ConnectionPath cp)
        throws SQLException, NmmOperationException, SnmpOperationException
    {
        // Get "dsrSpcSocketTableSocketName" + szTableIndex
        String szName = (String)ama.get(getMibObjectForPowerCp(cp));
                
        return szName;
    }
    
    /**
     * Same row search as getKvmTdName for the cascade switch table, matched on input port and RIP
     * id only.
     */
    private String getCsName(AsmpMibAccess ama, ConnectionPath cp)
        throws SQLException, NmmOperationException, SnmpOperationException
    {
        // Get the target device
        Unit unit = cp.getTargetSideUnit();
        
        if (unit == null)
        {
            throw new NmmOperationException();
        }
        
        if (!unit.isCascadeDevice())
        {
            throw new NmmOperationException();
        }
        
        // Get the data for the connection path from the database
        int nInputPortDb  = 0;
        String szRipIdDb  = "";
        
        UnitConnection uc = cp.getUserSideSegment();
        
        if (uc.getType() != 1) 
        {
            throw new NmmOperationException();
        }
         
        // For a non-RIP connection the RIP id stays "", and only rows with that value can match.
        nInputPortDb = uc.getUserPort();
         
        if (uc.isRipInConnection())
        {
            szRipIdDb = uc.getConnectionId();
        }
        
        // Get the whole table
        Set setMiboids = new HashSet();
        setMiboids.add("dsrCsTableIndex[]");
        setMiboids.add("dsrCsTableInputPort[]");
        setMiboids.add("dsrCsTableRipId[]");
        setMiboids.add("dsrCsTableSwitchName[]");
        
        MibMap mibMapTable = ama.get(setMiboids);
        
        // Now we need to find which relative OID in the table matches the data from the database.
        MibMap mibMapIndexes = (MibMap)mibMapTable.get("dsrCsTableIndex[]");
        
        for (Iterator iter = mibMapIndexes.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            
            String szKey = (String)mapEntry.getKey();
            
            int nInputPortAppliance  = ((Integer)mibMapTable.get("dsrCsTableInputPort" + szKey)).intValue();
            String szRipIdAppliance  = (String)mibMapTable.get("dsrCsTableRipId" + szKey);
            String szSwitchNameAppliance = (String)mibMapTable.get("dsrCsTableSwitchName" + szKey);

            if (nInputPortDb  == nInputPortAppliance &&
                szRipIdDb.equals(szRipIdAppliance))
            {
                return szSwitchNameAppliance;
            }
        }
        
        // Reached when the appliance has no switch row for this path.
        throw new NmmOperationException();
    }
    
    private String getPowerDeviceName(AsmpMibAccess ama, ConnectionPath cp)
        throws SQLException, NmmOperationException, SnmpOperationException
    {
        // Get "dsrSpcDeviceTableSpcName" + szTableIndex
        String szName = (String)ama.get(getMibObjectForPowerDeviceCp(cp));
                
        return szName;
    }
}
