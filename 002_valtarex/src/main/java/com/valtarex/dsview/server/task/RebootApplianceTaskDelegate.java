/*
 * Reboots one unit for a task. It checks the user's right, then finds an NMM whose Control feature
 * supports "Reboot" and asks it to reboot and wait. If the request is still pending, it polls the
 * power service by request id until it sees a terminal status or reaches the wait limit. Progress
 * and outcome go to the unit's status through updateUnitStatus, using localized strings.
 * getNmmSupportsReboot chooses the NMM and calls isRebootSupported on each candidate.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.control.BasicControlSupport;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.power.PowerConstants;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.ResourceBundle;

public class RebootApplianceTaskDelegate extends UnitProcessingTaskDelegate
{
    private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.RebootApplianceTaskDelegate";

    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo("RebootApplianceTaskDelegate:processUnits", "entering");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        // Rights are checked before the started message is written, so a refused user only ever
        // sees the power not-authorized message.
        if (checkRights(unit, user, 1) == false)
        {
            Trace.logError("RebootApplianceTaskDelegate:processUnits", "user " + user.getName() + " not authorized.");
            updateUnitStatus(unit.getOid(), rb.getString("task.power.not.authorized"));
            return false;
        }

        updateUnitStatus(unit.getOid(), rb.getString("task.reboot.current.started"));

        // Null means neither the unit's current NMM nor any other NMM supports reboot, which leads
        // to the not-supported status at the end.
        Nmm nmm = getNmmSupportsReboot(unit);

        if (nmm != null)
        {
            try
            {
                ControlFeatureInterface bci = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
                PowerResult powerResult = null;
                // Each poll sleeps for PowerConstants.MAX_POWER_OPR_TIME_OUT and adds that to
                // elapsedTime. Polling continues while elapsedTime <= 30000, so with a 10000 ms
                // sleep there are four polls, the last at 40000 ms elapsed.
                long sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
                long maxWaitTime = 30000;
                long elapsedTime = 0;
                try
                {
                    // Exceptions from the first request are caught here, not by the outer handler,
                    // so they are logged and reported with the reboot failed status before
                    // returning.
                    powerResult = bci.performOperation(unit, Long.toString(unit.getOid()), "RebootAndWait", user);
                }
                catch (Exception e)
                {
                    Trace.logError("RebootApplianceTaskDelegate:processUnits", "got Exception" + e);
                    updateUnitStatus(unit.getOid(), rb.getString("task.reboot.current.failed"));
                    return false;
                }

                if (powerResult != null)
                {
                    // Status 6 returns true at once, without writing the complete status. Only the
                    // statuses in the next two branches are acted on; any other value skips to the
                    // complete update after the try.
                    if (powerResult.getRequestStatus() == 6)
                    {
                        return true;
                    }
                    else if (powerResult.getRequestStatus() == 7 || powerResult.getRequestStatus() == 9 ||
                            powerResult.getRequestStatus() == 3 ||
                            powerResult.getRequestStatus() == 2 ||
                            powerResult.getRequestStatus() == 4)
                    {
                        //
                        // If the request has failed, show an error to the user
                        //
                        updateUnitStatus(unit.getOid(), rb.getString("task.reboot.current.failed"));
                        return false;
                    }
                    else if(powerResult.getRequestStatus() == 0 ||
                                powerResult.getRequestStatus() == 10 || 
                                powerResult.getRequestStatus() == 12)
                    {
                        //
                        // The request is still pending; use the returned 
                        // request id to query the request status
                        // 
                        while (elapsedTime <= maxWaitTime)
                        {
                            try
                            {
                                // The sleep comes before the first poll, so a pending request gets
                                // one full interval before its status is queried.
                                Thread.sleep(sleepTime);
                                // elapsedTime grows only after a sleep returns. If the sleep is
                                // interrupted, the catch below swallows it and the loop repeats
                                // without counting that interval. A failure in getRequestStatus
                                // happens after the interval is counted.
                                elapsedTime += sleepTime;
                                // Polls by the request id from the first result, not by unit;
                                // powerResult itself is never replaced.
                                PowerResult powerRes = PowerService.getInstance().getRequestStatus(powerResult.getRequestId());
                                if (powerRes.getRequestStatus() == 6)
                                {
                                    return true;
                                }

                                // This is the same failure set as the first check. Any status
                                // outside both sets lets the loop go round again.
                                if (powerRes.getRequestStatus() == 7 || powerRes.getRequestStatus() == 9 ||
                                        powerRes.getRequestStatus() == 3 ||
                                        powerRes.getRequestStatus() == 2 ||
                                        powerRes.getRequestStatus() == 4)
                                {
                                    updateUnitStatus(unit.getOid(),
                                                                          rb.getString("task.reboot.current.failed"));
                                    return false;
                                }
                            }
                            catch (Exception e)
                            {
                                //
                                // could be a sql error. just go round again
                                //
                            }
                        }

                    }
                }
                else
                {
                    // 
                    // If basic control feature then we don't expect status from
                    // the call to bci.
                    //
                    if (bci instanceof BasicControlSupport)
                    {
                        // Basic control returns no result object, so the reboot is issued again
                        // through the overload without the unit id and its return is ignored.
                        // Reaching the end of the try counts as complete.
                        bci.performOperation(unit, "RebootAndWait", user);
                    }
                    else
                    {
                        // A null result from any other control implementation returns false at
                        // this point.
                        return false;
                    }
                }
            }
            catch (Exception exception)
            {
                // Catches exceptions from the Control feature lookup, from the BasicControlSupport
                // call and from anything else in the block.
                Trace.logError("RebootApplianceTaskDelegate:processUnits", "got Exception" + exception);
                updateUnitStatus(unit.getOid(), rb.getString("task.reboot.current.failed"));

                return false;
            }

            // Reached after a BasicControlSupport reboot, after a first status outside the handled
            // sets, or once the poll loop runs out of time.
            updateUnitStatus(unit.getOid(), rb.getString("task.reboot.current.complete"));

            return true;
        }

        Trace.logError("RebootApplianceTaskDelegate:processUnits", "nmm is null");

        updateUnitStatus(unit.getOid(), rb.getString("task.reboot.not.supported"));
        return false;
    }

    /**
     * Retrieves the NMM which supports the reboot operation for the
     * specified unit.
     * 
     * @param unit
     *            Unit to be checked.
     * @return NMM which supports the reboot operation for the specified unit;
     *         null if not found.
     */
    private Nmm getNmmSupportsReboot(Unit unit)
    {
        // Check the current NMM.
        Nmm nmm = unit.getNmm();
        // The unit's current NMM is preferred. The others are tried only if it is null or does not
        // support reboot.
        if (nmm != null && isRebootSupported(nmm, unit))
        {
            return nmm;
        }

        // Check all other NMMs.
        Nmm[] nmms = unit.getNmms();
        if (nmms != null)
        {
            if (nmms != null && nmms.length > 0)
            {
                for (int nIndex = 0; nIndex < nmms.length; nIndex++)
                {
                    Nmm aNmm = nmms[nIndex];
                    // Null entries and the already-tested current NMM are skipped, and the first
                    // supporting NMM in array order wins.
                    if (aNmm != null && aNmm != nmm)
                    {
                        if (isRebootSupported(aNmm, unit))
                        {
                            return aNmm;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Determines whether the NMM's Control feature supports a reboot.
     * 
     * @param unit
     *            Unit to be checked.
     * @param nmm
     *            NMM to be checked.
     * 
     * @return True if the NMM supports a reboot of the unit.
     * 
     */
    private boolean isRebootSupported(Nmm nmm, Unit unit)
    {
        boolean isRebootSupported = false;

        ControlFeatureInterface bci = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
        try
        {
        	// The unit is passed along, so support is judged per unit. A missing Control feature
        	// and an NmmOperationException both give false.
        	if (bci != null && bci.isOperationSupported("Reboot",unit))
        	{
        		return true;
        	}
        }
        catch (NmmOperationException noe)
        {
            // eat the exception and return false
        }
        return isRebootSupported;
    }

    @Override
    protected void processProperty(String szKey, String szValue)
    {
        // Properties are only logged and do not change how the reboot runs.
        Trace.logInfo("RebootApplianceTaskDelegate:processProperty", " key = " + szKey + " value = " + szValue);
    }
}
