/*
 * Pushes the names of target devices stored in the database into a managed appliance by setting
 * MIB objects over a pooled ASMP session. The manual operation sets the name on every connection
 * path it is given. The automatic operation first reads the current name and writes only when it
 * differs. Both operations borrow a session keyed from the appliance unit, may check the MIB
 * version, record one result per processed path in UnitSyncResults, and return the session in a
 * finally block. The MIB object name for each path is built from the type of its user-side
 * segment, the path length and the segments' connection ids.
 */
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
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Uses m_hmOperations and isSupportedMibVersion, which this class does not declare, so both come
 * from BasicUnitSyncSupport.
 */
public class CcmUnitSyncSupport extends BasicUnitSyncSupport
{
    /**
     * Tag passed as the context of every Trace call in this class, so all log lines from both
     * operations can be grouped together.
     */
    private final static String TRACE_CONTEXT = "CcmUnitSyncSupport";

    /**
     * oData must be a Map holding "applianceOid" as a decimal string, and optionally "targetOids"
     * and a List under "connPathsInDatabase". Each path is processed on its own, so a failure on
     * one path is recorded and the loop moves on to the next.
     */
    @Override
    public UnitSyncResults manualNamePushOperation(Object oData)
            throws NmmCommunicationException, NmmOperationException
    {
        // Both start as null so the finally block can always run; if borrowing never happened,
        // returnObject receives nulls and any exception it throws is ignored.
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        UnitSyncResults usrResults = new UnitSyncResults();
        Map map = (Map) oData;

        try
        {
            String szApplianceOid = (String) map.get("applianceOid");
            String szTargetOids = (String) map.get("targetOids");
            List connPathList = (List) map.get("connPathsInDatabase");

            // A null or empty OID is rejected before any database lookup or connection attempt.
            if ((szApplianceOid == null) || (szApplianceOid.length() == 0))
            {
                Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
                throw new NmmOperationException();
            }
            Trace.logInfo(TRACE_CONTEXT, "manualNamePushOperation called with appliance OID="
                    + szApplianceOid);

            // find the unit in the database and make sure it exists and that it
            // is an appliance
            Unit unit = Unit.find(Long.parseLong(szApplianceOid));
            // The OID must resolve to an existing unit that is an appliance, because the ASMP pool
            // key is derived from this unit.
            if (unit == null)
            {
                Trace.logError(TRACE_CONTEXT,
                        "Failed to find a unit in database with OID=" + szApplianceOid);
                throw new NmmOperationException();
            }
            else if (!unit.isAppliance())
            {
                Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid
                        + " is not an appliance");
                throw new NmmOperationException();
            }

            // get an ASMP connection
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
                // Any failure while creating the key or borrowing a session is wrapped as
                // NmmCommunicationException, which keeps connection failures apart from the
                // NmmOperationException used for bad input.
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(
                        asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
                throw new NmmCommunicationException(ex);
            }

            // check the MIB version in the appliance if the checkMibVer property
            // of the operation is set to "yes"
            Properties operationProps = (Properties) m_hmOperations.get("ManualNamePush");
            if ((operationProps != null)
                    && (operationProps.getProperty("checkMibVer", "").equals("yes")))
            {
                Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
                if (!isSupportedMibVersion(asmpSession))
                {
                    Trace.logInfo(TRACE_CONTEXT,
                            "The appliance does not have the correct MIB version");
                    // The error code lets callers tell an unsupported appliance apart from the
                    // generic operation failures thrown elsewhere.
                    NmmOperationException noe = new NmmOperationException();
                    noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION); // not supported in this appliance
                    throw noe;
                }
            }

            // if the List of connection paths is null, get the connection paths
            // either by using the OIDs list provided or all target
            // devices in the database if none provided
            if (connPathList == null)
            {
                // When a path list is supplied, targetOids is ignored. Otherwise the listed
                // targets are used, or every connection path of the appliance if none are listed.
                if (szTargetOids == null)
                {
                    Trace.logInfo(TRACE_CONTEXT,
                            "No target OIDs provided, getting all connection paths");
                    connPathList = UnitSyncConnPathHelper.getAllConnectionPaths(unit);
                }
                else
                {
                    Trace
                            .logInfo(TRACE_CONTEXT,
                                    "Target OIDs provided, getting connection paths for those targets");
                    List oidList = UnitSyncConnPathHelper.getOidListFromString(szTargetOids);
                    connPathList = UnitSyncConnPathHelper.getConnectionPathsForTargets(unit.getOid(),
                            oidList);
                }
            }
            // Reaching this point with no paths, whether supplied or looked up, fails the whole
            // operation before any MIB access.
            if ((connPathList == null) || (connPathList.isEmpty()))
            {
                Trace.logError(TRACE_CONTEXT,
                        "No connection paths were found so exiting with error");
                throw new NmmOperationException();
            }

            // One MIB accessor wraps the borrowed session and is reused for every path in the
            // loop.
            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);

            // loop through the connection paths list
            Iterator iterConnPaths = connPathList.iterator();
            while (iterConnPaths.hasNext())
            {
                // Reset on each pass so a failure result carries this path's values; lOid stays 0
                // if the failure happens before the target unit is read.
                ConnectionPath cp = null;
                long lOid = 0;

                try
                {
                    // do the following steps to update the name
                    // step 1 - get the target device OID for this connection
                    // path
                    // step 2 - get the MIB object for the connection path
                    // step 3 - do the SNMP set on the MIB object with the name
                    // in the database
                    // --or--
                    // if an SnmpOperationException or NmmOperationException
                    // happens, then add a failed result to the UnitSyncResults
                    // and continue

                    cp = (ConnectionPath) iterConnPaths.next();
                    Unit td = cp.getTargetSideUnit();
                    // A path without a target-side unit is skipped and adds no entry to the
                    // results.
                    if (td == null)
                        continue; // can't store name without this unit
                    lOid = td.getOid();
                    Trace.logInfo(TRACE_CONTEXT, "Processing target device OID=" + lOid);

                    // The name is set without reading the old one first; a path shape
                    // getMibObjectForCp cannot map throws NmmOperationException and is recorded as
                    // status 2 below.
                    String szObjectName = getMibObjectForCp(cp);
                    ama.set(szObjectName, td.getName());
                    Trace.logInfo(TRACE_CONTEXT, "Name successfully pushed for target device OID="
                            + lOid);
                    usrResults.addResult(lOid, cp, 200, "", 1);
                }
                catch (SnmpOperationException soe)
                {
                    // SNMP and operation errors are confined to this path: status 2 is recorded
                    // and the loop goes on. An SQLException is not caught here, so it ends the
                    // whole operation.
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
            // A database error anywhere, including inside the loop, discards the results gathered
            // so far and surfaces as NmmOperationException.
            Trace.logError(TRACE_CONTEXT, "Database error occurred", sqle);
            throw new NmmOperationException();
        }
        catch (SnmpOperationException soe)
        {
            // Only SNMP failures raised outside the per-path catches reach this handler, and they
            // are reported as a communication failure.
            Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
            throw new NmmCommunicationException();
        }
        finally
        {
            try
            {
                // Runs on every exit path, so the borrowed session goes back to the pool even
                // after an exception. Errors from returning it are swallowed so they cannot
                // replace the original outcome.
                AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
            }
            catch (Exception ex)
            {
            }
        }

        return usrResults;
    }

    /**
     * Unlike the manual push, this needs a non-empty "connPathsInDatabase" list and ignores target
     * OIDs. It also reads each current name so it writes only when the name has changed.
     */
    @Override
    public UnitSyncResults autoNamePushOperation(Object oData)
            throws NmmCommunicationException, NmmOperationException
    {
        ThreadAsmpSession asmpSession = null;
        AsmpKey asmpKey = null;
        UnitSyncResults usrResults = new UnitSyncResults();
        Map map = (Map) oData;

        try
        {
            String szApplianceOid = (String) map.get("applianceOid");
            List connPathList = (List) map.get("connPathsInDatabase");

            if ((szApplianceOid == null) || (szApplianceOid.length() == 0))
            {
                Trace.logError(TRACE_CONTEXT, "Invalid appliance OID provided");
                throw new NmmOperationException();
            }
            Trace.logInfo(TRACE_CONTEXT, "autoNamePushOperation called with appliance OID="
                    + szApplianceOid);

            // The list is checked before the unit lookup, so a missing or empty list fails without
            // a database query or borrowing a session.
            if ((connPathList == null) || (connPathList.isEmpty()))
            {
                Trace.logError(TRACE_CONTEXT, "Invalid List provided for connection paths");
                throw new NmmOperationException();
            }

            // find the unit in the database and make sure it exists and that it
            // is an appliance
            Unit unit = Unit.find(Long.parseLong(szApplianceOid));
            if (unit == null)
            {
                Trace.logError(TRACE_CONTEXT,
                        "Failed to find a unit in database with OID=" + szApplianceOid);
                throw new NmmOperationException();
            }
            else if (!unit.isAppliance())
            {
                Trace.logError(TRACE_CONTEXT, "The database unit for OID=" + szApplianceOid
                        + " is not an appliance");
                throw new NmmOperationException();
            }

            // get an ASMP connection
            try
            {
                Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
                asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(
                        asmpKey);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
                throw new NmmCommunicationException(ex);
            }

            // check the MIB version in the appliance if the checkMibVer property
            // of the operation is set to "yes"
            Properties operationProps = (Properties) m_hmOperations.get("AutoNamePush");
            if ((operationProps != null)
                    && (operationProps.getProperty("checkMibVer", "").equals("yes")))
            {
                Trace.logInfo(TRACE_CONTEXT, "Checking MIB version in appliance");
                if (!isSupportedMibVersion(asmpSession))
                {
                    Trace.logInfo(TRACE_CONTEXT,
                            "The appliance does not have the correct MIB version");
                    NmmOperationException noe = new NmmOperationException();
                    noe.setErrorCode(NmmErrorCode.UNSUPPORTED_MIB_VERSION); // not supported in this appliance
                    throw noe;
                }
            }

            AsmpMibAccess ama = new AsmpMibAccess(asmpSession);

            // loop through the connection paths list
            Iterator iterConnPaths = connPathList.iterator();
            while (iterConnPaths.hasNext())
            {
                ConnectionPath cp = null;
                long lOid = 0;

                try
                {
                    // do the following steps to update the name
                    // step 1 - get the target device OID for this connection
                    // path
                    // step 2 - get the name currently in the appliance, if
                    // everything is
                    // successful then...
                    // step 3 - if the name in the database does not match the
                    // name in the
                    // appliance, then do the SNMP set with the new name
                    // --or--
                    // if an SnmpOperationException or NmmOperationException
                    // happens, then add a failed result to the
                    // UnitSyncResults and continue

                    cp = (ConnectionPath) iterConnPaths.next();
                    Unit td = cp.getTargetSideUnit();
                    if (td == null)
                        continue; // we can't do anything here without the unit
                    lOid = td.getOid();
                    Trace.logInfo(TRACE_CONTEXT, "Processing target device OID=" + lOid);

                    // The read uses the same object name the set would use. For example, "srv1" in
                    // the appliance and "SRV1" in the database compare equal ignoring case, so
                    // nothing is written and status 3 is recorded.
                    String szNameInAppliance = getNameInAppliance(ama, cp);
                    if (!szNameInAppliance.equalsIgnoreCase(td.getName()))
                    {
                        String szObjectName = getMibObjectForCp(cp);
                        ama.set(szObjectName, td.getName());
                        Trace.logInfo(TRACE_CONTEXT,
                                "Name successfully pushed for target device OID=" + lOid);
                        usrResults.addResult(lOid, cp, 200, "", 1);
                    }
                    else
                    {
                        Trace.logInfo(TRACE_CONTEXT,
                                "Names match, no auto name push necessary for target device OID="
                                        + lOid);
                        usrResults.addResult(lOid, cp, 200, "", 3);
                    }
                }
                catch (SnmpOperationException soe)
                {
                    Trace.logError(TRACE_CONTEXT, "SNMP error occurred", soe);
                    // A failure on either the read or the set is recorded as status 2 for this
                    // path, and the remaining paths are still processed.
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
            catch (Exception ex)
            {
            }
        }

        return usrResults;
    }

    /**
     * Chooses the object builder from the user-side segment type and the path length. For example,
     * type 4 with length 3 goes to getMibObjectForPowerCp, and type 4 with length 1 goes to
     * getMibObjectForPowerDeviceCp. Type 2 with length 2 matches no branch and throws.
     */
    private String getMibObjectForCp(ConnectionPath cp) throws SQLException,
            NmmOperationException
    {
        UnitConnection uc = cp.getUserSideSegment();
        // The empty default is never returned, because every branch either assigns a name or
        // throws.
        String szObjectName = "";

        if ((uc.getType() == 2) && (cp.getLength() == 1))
        {
            szObjectName = getMibObjectForSerialCp(cp);
        }
        else if ((uc.getType() == 12) && (cp.getLength() == 1))
        {
            szObjectName = getMibObjectForSolCp(cp);
        }
        else if ((uc.getType() == 4) && (cp.getLength() > 1))
        {
            szObjectName = getMibObjectForPowerCp(cp);
        }
        else if ((uc.getType() == 11) && (cp.getLength() > 1))
        {
            szObjectName = getMibObjectForPowerCp(cp);
        }
        else if ((uc.getType() == 4) && (cp.getLength() == 1))
        {
            szObjectName = getMibObjectForPowerDeviceCp(cp);
        }
        else if ((uc.getType() == 11) && (cp.getLength() == 1))
        {
            szObjectName = getMibObjectForPowerDeviceCp(cp);
        }
        else
        {
            throw new NmmOperationException();
        }

        return szObjectName;
    }

    /**
     * Accepts only paths whose target side is a target device. With connection id "5" this returns
     * "ccmEntityTableName[5]".
     */
    private String getMibObjectForSerialCp(ConnectionPath cp) throws SQLException,
            NmmOperationException
    {
        // first check to make sure the target side unit is a target device
        Unit unit = cp.getTargetSideUnit();
        if (unit == null)
            throw new NmmOperationException();
        else if (!unit.isTargetDevice())
            throw new NmmOperationException();

        // check the details of the connection path segment
        UnitConnection uc = cp.getUserSideSegment();
        // The dispatcher already checks the type, but repeating the check keeps this method
        // correct if it is called directly.
        if (uc.getType() == 2)
        {
            String szConnectionId = uc.getConnectionId();
            // Without a connection id there is no table index to address, so the path is rejected.
            if ((szConnectionId == null) || (szConnectionId.length() == 0))
                throw new NmmOperationException();
            String szTableIndex = "[" + szConnectionId + "]";
            String szObjectName = "ccmEntityTableName" + szTableIndex;
            return szObjectName;
        }
        throw new NmmOperationException();
    }

    /**
     * Builds the same entity-table name as the serial case, but only for a type 12 user-side
     * segment.
     */
    private String getMibObjectForSolCp(ConnectionPath cp) throws SQLException,
            NmmOperationException
    {
        // first check to make sure the target side unit is a target device
        Unit unit = cp.getTargetSideUnit();
        if (unit == null)
            throw new NmmOperationException();
        else if (!unit.isTargetDevice())
            throw new NmmOperationException();

        // check the details of the connection path segment
        UnitConnection uc = cp.getUserSideSegment();
        if (uc.getType() == 12)
        {
            String szConnectionId = uc.getConnectionId();
            if ((szConnectionId == null) || (szConnectionId.length() == 0))
                throw new NmmOperationException();
            String szTableIndex = "[" + szConnectionId + "]";
            String szObjectName = "ccmEntityTableName" + szTableIndex;
            return szObjectName;
        }
        throw new NmmOperationException();
    }

    /**
     * Walks every segment to build a two-level index. The first segment must be type 4 or 11 and
     * gives the outer index; the last must be type 3 and gives the inner one. Middle segments are
     * not checked.
     */
    private String getMibObjectForPowerCp(ConnectionPath cp) throws SQLException,
            NmmOperationException
    {
        // first check to make sure the target side unit is a target device
        Unit unit = cp.getTargetSideUnit();
        if (unit == null)
            throw new NmmOperationException();
        else if (!unit.isTargetDevice())
            throw new NmmOperationException();

        // check the details of the connection path segments, and if everything
        // is OK, then build the index to get the name to update
        int nSegment = 0;
        String szTableIndex = "";
        Iterator iterConnPath = cp.iterator();
        while (iterConnPath.hasNext())
        {
            nSegment++;
            UnitConnection uc = (UnitConnection) iterConnPath.next();

            // handle the cascaded outlets in the appliance
            if (nSegment == 1)
            {
                if (uc.getType() == 4 || uc.getType() == 11)
                {
                    String szConnectionId = uc.getConnectionId();
                    if ((szConnectionId == null) || (szConnectionId.length() == 0))
                        throw new NmmOperationException();
                    // For example, ids "2" on the first segment and "7" on the last produce
                    // "ccmSpcSocketTableSocketName[2][7]".
                    szTableIndex = "[" + szConnectionId + "]";
                }
                else
                    throw new NmmOperationException();
            }

            // handle the target device outlets in the device
            if (nSegment == cp.getLength())
            {
                if (uc.getType() == 3)
                {
                    String szConnectionId = uc.getConnectionId();
                    if ((szConnectionId == null) || (szConnectionId.length() == 0))
                        throw new NmmOperationException();
                    szTableIndex = szTableIndex + "[" + szConnectionId + "]";
                }
                else
                    throw new NmmOperationException();
            }
        }

        String szObjectName = "ccmSpcSocketTableSocketName" + szTableIndex;
        return szObjectName;
    }

    /**
     * Unlike the other builders, this requires the target side to be a cascade device rather than
     * a target device, and it addresses that unit's own entity-table entry.
     */
    private String getMibObjectForPowerDeviceCp(ConnectionPath cp) throws SQLException,
            NmmOperationException
    {
        // first check to make sure it is an outlet cascaded unit
        Unit unit = cp.getTargetSideUnit();
        if (unit == null)
            throw new NmmOperationException();
        else if (!unit.isCascadeDevice())
            throw new NmmOperationException();

        // check the details of the connection path segment
        UnitConnection uc = cp.getUserSideSegment();
        // Both user-side types 4 and 11 map to the same "ccmEntityTableName[id]" form.
        if ((uc.getType() == 4) || (uc.getType() == 11))
        {
            String szConnectionId = uc.getConnectionId();
            if ((szConnectionId == null) || (szConnectionId.length() == 0))
                throw new NmmOperationException();
            String szTableIndex = "[" + szConnectionId + "]";
            String szObjectName = "ccmEntityTableName" + szTableIndex;
            return szObjectName;
        }
        throw new NmmOperationException();
    }

    /**
     * Resolves the object name with the same rules used for the set, so the comparison in
     * autoNamePushOperation reads exactly the object it may overwrite.
     */
    private String getNameInAppliance(AsmpMibAccess ama, ConnectionPath cp)
            throws SQLException, NmmOperationException, SnmpOperationException
    {
        String szObjectName = getMibObjectForCp(cp);
        // The value from the MIB get is cast to String for the name comparison.
        String szName = (String) ama.get(szObjectName);
        return szName;
    }
}
