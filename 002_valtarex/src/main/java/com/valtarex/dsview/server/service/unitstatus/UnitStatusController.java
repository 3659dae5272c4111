package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.sql.SQLException;

/**
 * Manages all the interaction between the controlling unit connections and all UnitStatus objects, where there target unit
 * is connected.
 */
public class UnitStatusController
{
    private static final String TRACE_CONTEXT = "UnitStatusController";

    // These are the constant keys for the status that are publicly
    // visible outside this service
    public static final String OVERALL_STATUS_KEY = "summary";

    public static final String TARGET_KEY = "target";

    /**
     * Private constructor.
     */
    private UnitStatusController()
    {
    }

    /**
     * Determine best status based upon migration enabled or not.
     * 
     * @param unit
     *            target in question.
     * @return overall status
     */
    public static int getUnitStatus(Unit unit)
    {
        try
        {
            // Migration Status of Pending?
            if (unit.getMigrationStatus() == 1)
            {
                // Check to see if it's a controller
                if (unit.isController() && !unit.isUnManaged())
                {
                    return 3;
                }
                return 9998;
            }
        
            // Migration is not pending
            Status unitStatus = getUnitStatusObject(unit);
            
            int nStatus = getOverallStatus(unitStatus, unit);
             
            return nStatus;
        }
        catch (SQLException sqle)
        {
            // A database error while reading unit properties gives 9999.
            return 9999;
        }
    }

    /**
     * Determine target device status based on status read from the connection table
     * 
     * @param connStatus
     *            status information for a particular target port
    */
    protected static int getTargetDeviceStatus(ConnectionStatus connStatus)
    {
        int nTargetDeviceStatus = 101;

        // A null connection status gives 9999 before any other check.
        if (connStatus == null)
        {
            return 9999;
        }

        // The order of these tests matters: the power-status checks must run before the plain idle
        // and active tests, since an idle connection with power status 3 or 5 yields 103, not 101.
        if ((connStatus.isNotApplicable() || connStatus.isIdle()) && 
          (connStatus.getPowerStatus() == 3 ||
           connStatus.getPowerStatus() == 5))
        {
            nTargetDeviceStatus = 103;
        }
        else if ((connStatus.getPowerStatus() == 2 ||
             connStatus.getPowerStatus() == 4) &&
             connStatus.isNotApplicable())
        {
            // Target unit not responding, so implicitly idle
            nTargetDeviceStatus = 101;
        }
        else if (connStatus.isIdle())
        {
            nTargetDeviceStatus = 101;
        }
        else if (connStatus.isActive())
        {
            nTargetDeviceStatus = 102;
        }
        else if (connStatus.isBlocked())
        {
            nTargetDeviceStatus = 104;
        }
        else if (connStatus.isSuspended())
        {
            nTargetDeviceStatus = 106;
        }
        else
        {
            // We are lost
            nTargetDeviceStatus = 9999;
        }

        return nTargetDeviceStatus;
    }

    /**
     * Get the Status object.
     * 
     * @param unitOid
     *            the unit oid for the intended status
     * @return Status of the unit.
     */
    protected static Status getUnitStatusObject(long unitOid)
    {
        return StatusSvc.getStatus("unit", Long.toString(unitOid));
    }

    /**
     * Gets the status object that knows all statuses for the unit connection.
     * 
     * @param unitConnOid
     *            unit connection identifier going to the target unit, where the connection is from the current viewable
     *            unit.
     * @return status object
     */
    protected static Status getUnitConnectionStatusObject(long unitConnOid)
    {
        return StatusSvc.getStatus("unitConn", Long.toString(unitConnOid));
    }

    /**
     * Determine the overall status of the unit.
     * 
     * @param unitStatus
     *            the unit status contains the details that will be used in determination.
     * @return the status that best describes the given status object.
     */
    protected static int getOverallUnitStatus(Status unitStatus)
    {
        if (unitStatus == null)
        {
            // A unit with no published status gives 1.
            return 1;
        }

        String szStatus = unitStatus.get(UnitStatusController.OVERALL_STATUS_KEY);
        if (szStatus == null)
        {
            Trace.logError(TRACE_CONTEXT, "Status object does not contain needed property");
            return 1;
        }

        // Throws NumberFormatException if the stored summary is not an integer.
        return Integer.parseInt(szStatus);
    }

    /**
     * Determine the overall device status of the unit.
     * 
     * @param unitStatus
     *            the unit status contains the details that will be used in determination.
     * @return the status that best describes the given status object.
     */
    protected static int getOverallTargetDeviceStatus(Status unitStatus)
    {
        if (unitStatus == null)
        {
            // The target-device default is 101, unlike the unit default of 1.
            return 101;
        }

        String szStatus = unitStatus.get(UnitStatusController.OVERALL_STATUS_KEY);
        if (szStatus == null)
        {
            Trace.logError(TRACE_CONTEXT, "Status object does not contain needed property");
            return 101;
        }

        return Integer.parseInt(szStatus);
    }

    /**
     * Read all the overall statuses in the connection database table and set the ones that are not already in the database.
     * 
     * @param unitStatus
     *            the unit status to apply.
     */
    public static void updateStatus(UnitStatus unitStatus)
    {
        if (unitStatus == null)
        {
            return;
        }

        // Perform the actual status update
        UpdateEngine updateEngine = new UpdateEngine();
        // The unit status update runs before the session update, so sessions are checked against
        // the freshly applied status.
        updateEngine.performUpdate(unitStatus);

        // Now perform the session end near here...
        UnitSessionController.updateSessions(unitStatus);
    }

    /**
     * Is the status for the unit active?
     * 
     * @param nStatus
     *            the unit session status.
     * @return true if any of the sessions are active
     */
    protected static boolean isActiveSessionStatus(int nStatus)
    {
        if (nStatus == 102)
        {
            return true;
        }

        return false;
    }

    /**
     * Many a time's we need to have a status container for only returning a single status.
     * 
     * @param nStatus
     *            the status object.
     * @return simple status with the single status.
     */
    protected static Status createSimpleStatus(int nStatus)
    {
        Status status = new Status();
        status.set(OVERALL_STATUS_KEY, Integer.toString(nStatus));
        return status;
    }

    /**
     * Set the status on a single connection based upon a unit status.
     * 
     * @param lOid
     *            the connection to be modified to.
     * @param nStatus
     *            the status that should be set.
     */
    protected static void setConnectionStatus(long lOid, int nStatus)
    {
        try
        {
            UnitConnection unitConn = UnitConnection.find(lOid);
            // we don't have a connection or target device not yet set
            if (unitConn == null || unitConn.getTargetSideUnitId() == -1)
            {
                return;
            }

            // Create a single status
            Status status = createSimpleStatus(nStatus);
            // Set it to this target
            status.set(TARGET_KEY, Long.toString(unitConn.getTargetSideUnitId()));

            // Broadcast it out as the connection status for the oid passed in.
            StatusSvc.setStatus("unitConn", Long.toString(lOid),
                    status);

        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get connection info ", sqle);
        }
    }

    /**
     * If the appliance is not responding, then this method should know.
     * 
     * @param asmpSession
     *            Asmp session for the controller that does not respond.
     */
    protected static boolean isApplianceNotResponding(ThreadAsmpSession asmpSession)
    {
        if (asmpSession.getSessionStatus() == 3 ||
           asmpSession.getSessionStatus() == 5)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Get the overall status for the unit that is being examined. If the unit status information is not be available this will return NOT_KNOWN.
     * 
     * @param unitStatus
     *              Unit status information
     * @param unit
     *              Unit object
     * @return the overall status flag.
     */
    private static int getOverallStatus(Status unitStatus, Unit unit)
    {
        try
        {
            // Unmanaged units, and units that are neither controllers nor target devices, fall
            // through to 9999.
            if (unit.isController() && !unit.isUnManaged())
            {
                return getOverallUnitStatus(unitStatus);
            }
            else if(unit.isTargetDevice() && !unit.isUnManaged())
            {
                return getOverallTargetDeviceStatus(unitStatus);
            }
            
        } catch (SQLException sql) {
            //ignore -- intended to return Not_Known
        }
        
        return 9999;
    }

    /**
     * Get the Status object.
     * 
     * @param unit
     *            the unit for which the status is needed.
     * @return Status of the unit.
     */
    private static Status getUnitStatusObject(Unit unit)
    {
        return getUnitStatusObject(unit.getOid());
    }
}
