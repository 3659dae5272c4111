/*
 * Power-cycles one unit over IPMI for a client session. isSupported needs a managed target unit, a
 * session user with right 6 on it, at least one type-5 connection, and an Ipmi feature interface
 * from the unit's NMM. executeOperation re-runs these checks one by one to return a specific
 * status, then sends chassis control 2 through each path that yields an interface, on each type-5
 * connection of the unit. getData describes the operation, and logEvent writes an audit entry
 * after every cycle sent.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.api.OperationSupport;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.operations.OperationsInterface;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IpmiPowerCycleOperation extends BasicUnitOperation implements
        OperationsInterface, DSViewConstantsInterface
{
    /**
     * Hides the base constant so debug output from this class is tagged with its own name.
     */
    private static final String TRACE_CONTEXT = "IpmiPowerCycleOperation";

    /**
     * The stored session id is turned into a user separately by each check and by logEvent, not
     * once here.
     */
    public IpmiPowerCycleOperation(Nmm nmm, Unit unit, String szClientSessionId)
    {
        super(nmm, unit, szClientSessionId);
    }

    /**
     * Unmanaged or non-target units, and an SQLException while checking them, all give false.
     */
    public boolean isSupported()
    {
        try
        {
            // if we're not a target device for NM communications, then we can't
            // do the call ever
            if (!m_unit.isTargetDevice() || m_unit.isUnManaged())
                return false;

            return isSupportedByTargetDevice(m_unit);
        }
        catch (SQLException sqle)
        {
        }

        return false;
    }

    /**
     * The input is not used. Status follows the first failing check (avctInvalidUser,
     * avctInsufficientRights, avctNotSupported, avctNoIpmiConnection); if all pass, the cycle
     * result gives avctSuccess or avctFailure.
     */
    public Map executeOperation(Object oInputData)
    {
        Map mapResults = new HashMap();
        // Put in before any early return, so every result map has it.
        mapResults.put("AvctClassification", "avctOperationStatus");
                
        // validate the user of the client session before executing
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);        
        if (user == null)
        {
            mapResults.put("AvctStatus", "avctInvalidUser");
            return mapResults;            
        }            
        // The power right is read for m_unit. A lookup error in the helper becomes false and is
        // reported as insufficient rights.
        if (!isSupportedByUser(user))
        {
            mapResults.put("AvctStatus", "avctInsufficientRights");
            return mapResults;            
        }
        
        try
        {
            // if we're not a target device for NM communications, then we can't
            // do the call ever
            if (!m_unit.isTargetDevice() || m_unit.isUnManaged())
            {
                mapResults.put("AvctStatus", "avctNotSupported");
                return mapResults;                
            }            

            // Checks the unit's own NMM for the Ipmi interface; m_nmm serves only the user and
            // connection lookups.
            if (!isSupportedByTargetDeviceNmm(m_unit))
            {
                mapResults.put("AvctStatus", "avctNotSupported");
                return mapResults;                
            }

            // connection type 5 is IPMI
            if (!OperationSupport.hasAtLeastOneConn(m_nmm, m_unit, 5))
            {
                mapResults.put("AvctStatus", "avctNoIpmiConnection");
                return mapResults;                
            }            

            // Runs only when all checks pass. A cycle that reached no path and a failed lookup
            // both give false, reported as avctFailure.
            boolean bResult = powerCycleTargetDevice(m_unit);
            
            mapResults.put("AvctStatus", bResult ? "avctSuccess" : "avctFailure");
            return mapResults;
        }
        catch (SQLException sqle)
        {
        }
        // Reached only when an SQLException escaped the try block, which reports not supported.
        mapResults.put("AvctStatus", "avctNotSupported");
        return mapResults;        
    }

    /**
     * A new map per call. The id and Operation entry 17 name this operation, and the session id
     * ties it to its client.
     */
    public Map getData()
    {
        Map mapData = new HashMap();
        mapData.put("AvctClassification", "avctOperation");
        mapData.put("AvctOperationClassification", "avctOperationData");
        mapData.put("AvctOperationId", "avctIpmiPowerCycle");
        mapData.put("AvctOperationName", Operation.getDisplayName(17));
        mapData.put("AvctSessionId", this.m_szClientSessionId);
        return mapData;
    }

    /**
     * Runs after every cycle sent, so a unit reached by several paths gets several entries. A
     * missing session user writes nothing, and logging errors are only reported as info.
     */
    public void logEvent()
    {
        AuditEvent event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
        User user = OperationSupport.getUser(m_nmm, this.m_szClientSessionId);
        if (user != null)
        {
            try
            {
                AuditLogService.log(user.getActiveDomain(), event, this.m_unit,
                        user.getName(), new String[] { this.m_unit.getName() });
            }
            catch (Exception sqle)
            {
                String szMsg = "Unable to log event after executing operation on unit: "
                        + this.m_unit.getName();
                DebugHelper.showInfoMsg(this.m_nmm, TRACE_CONTEXT, szMsg);
            }
        }
    }

    /**
     * Requires all four conditions; evaluation stops at the first false one in the written order.
     * Rights are checked against m_unit rather than the unit argument.
     */
    public boolean isSupportedByTargetDevice(Unit unit)
    {
        User user = OperationSupport.getUser(m_nmm, this.m_szClientSessionId);
        if (user != null
                && OperationSupport.hasAtLeastOneConn(m_nmm, unit,
                        5)
                && isSupportedByUser(user)
                && isSupportedByTargetDeviceNmm(unit))
            return true;
        else
            return false;
    }

    /**
     * Tests only that the unit's NMM returns a non-null Ipmi interface.
     */
    public boolean isSupportedByTargetDeviceNmm(Unit unit)
    {
        Nmm nmm = unit.getNmm();
        if (nmm == null)
            return false;
        IpmiFeatureInterface ifi = (IpmiFeatureInterface) nmm
                .getFeatureInterface("Ipmi");
        if (ifi == null)
            return false;
        else
            return true;
    }

    /**
     * An SQLException while reading rights is logged and treated as no right, denying the cycle.
     */
    private boolean isSupportedByUser(User user)
    {
        try
        {
            // right 6 is the power control right
            boolean bHasPower = user.getTargetRights(this.m_unit).hasRight(
                    6);
            return bHasPower;
        }
        catch (SQLException sqle)
        {
            String szMsg = "Unable to determine whether the user has the right to control power on unit: "
                    + this.m_unit.getName();
            DebugHelper.showInfoMsg(this.m_nmm, TRACE_CONTEXT, szMsg);
        }
        return false;
    }

    /**
     * Sends a power cycle once per path on every type-5 connection whose target side is this unit.
     * A connection reachable by several paths with an Ipmi interface is therefore cycled several
     * times. Paths without an interface are skipped; if all are, it returns false. The first
     * exception stops the loops and returns false, and cycles already sent stay sent.
     */
    private boolean powerCycleTargetDevice(Unit unit)
    {
        try
        {
            // Get the connections from the target device
            List listConn = UnitConnection.findAll("m_lTargetSideUnitId = ?",
                    new Object[]
                    { new Long(unit.getOid()) });
            // Turns true after the first cycle goes out; no interface on any path leaves it false.
            boolean bSent = false;
            for (Iterator iterConn = listConn.iterator(); iterConn.hasNext();)
            {
                // Get the connection path from the A/E to the target device
                UnitConnection ucToTarget = (UnitConnection) iterConn.next();
                int nConnType = ucToTarget.getType();
                // Every connection type was loaded for the unit; this is where non-type-5 ones are
                // dropped.
                if (nConnType == 5)
                {
                    // One type-5 connection can have several paths, and each is tried on its own
                    // below.
                    List list = ConnectionPathHelper
                            .getConnectionPathsToEndPoint(ucToTarget);
                    for (Iterator iterConnPath = list.iterator(); iterConnPath
                            .hasNext();)
                    {
                        ConnectionPath cp = (ConnectionPath) iterConnPath
                                .next();
                        IpmiFeatureInterface ifi = (IpmiFeatureInterface) ConnectionPathHelper
                                .getFeatureInterface(cp, "Ipmi");
                        if (ifi != null)
                        {
                            // chassis control 2 is power cycle
                            ifi.chassisControl(ucToTarget, 2);
                            bSent = true;
                            // Logs after each cycle, so the audit count matches the number of
                            // cycles sent.
                            logEvent();
                        }
                    }
                }
            }

            return bSent;
        }
        catch (SQLException sqle)
        {
            String szMsg = "Unable to get IPMI connection information";
            DebugHelper.showErrorMsg(this.m_nmm, TRACE_CONTEXT, szMsg);
        }
        catch (NmmOperationException noe)
        {
            String szMsg = "Unable to get IPMI feature interface from NMM";
            DebugHelper.showErrorMsg(this.m_nmm, TRACE_CONTEXT, szMsg);
        }

        return false;
    }

}
