/*
 * Performs one power action on each unit for PowerControlTask. processProperty must receive the
 * POWER_INDICATOR value before processUnit runs; otherwise the action stays 0, which matches no
 * case, and processUnit returns false once its checks pass. For each unit it checks the user's
 * right and picks an Nmm whose PowerControl feature supports the unit. It then posts a started
 * status, performs the action, and posts complete or failed. Power on and off go through the
 * feature interface, while a power cycle goes through UnitHelper with the unit's power
 * connections.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerUtil;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.ResourceBundle;

public class PowerControlTaskDelegate extends UnitProcessingTaskDelegate
{
    /**
     * Stays 0 until processProperty sets it. The PowerControlTask constants give 1, 2 and 3.
     */
    private int m_nPowerAction = 0;

    private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.PowerControlTaskDelegate";

    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo("PowerControlTaskDelegate:processUnits", "entering");

        ResourceBundle rb = DSViewI18n.getResourceBundle();

        // 6 is the power control right
        if (!checkRights(unit, user, 6))
        {
            Trace.logError("PowerControlTaskDelegate:processUnits", "user " + user.getName()
                + " not authorized.");
            updateUnitStatus(unit.getOid(), rb.getString("task.power.not.authorized"));
            return false;
        }
        // If no Nmm supports power for this unit, the unit is reported as not supported rather
        // than as a failed action.
        Nmm nmm = getNmmSupportsPowerManagement(unit);
        if (nmm == null)
        {
            Trace.logError("PowerControlTaskDelegate:processUnits", "nmm is null");
            updateUnitStatus(unit.getOid(), rb.getString("task.power.not.supported"));
            return false;
        }

        // Looked up again on the Nmm already accepted by isPowerManagementSupported. Only the
        // power on and power off branches use it.
        PowerControlFeatureInterface powerFeature = (PowerControlFeatureInterface) nmm
            .getFeatureInterface("PowerControl");

        // This first switch only posts the matching "started" message before the action runs. An
        // unknown action posts nothing.
        switch (m_nPowerAction)
        {
            case PowerControlTask.TURN_POWER_ON:
                updateUnitStatus(unit.getOid(), rb.getString("task.power.current.poweron.started"));
                break;
            case PowerControlTask.TURN_POWER_OFF:
                updateUnitStatus(unit.getOid(),
                    rb.getString("task.power.current.poweroff.started"));
                break;
            case PowerControlTask.TURN_POWER_CYCLE:
                updateUnitStatus(unit.getOid(), rb
                    .getString("task.power.current.powercycle.started"));
                break;
        }

        // Stays false for an unknown action, so that unit is counted as failed.
        boolean worked = false;

        switch (m_nPowerAction)
        {
            case PowerControlTask.TURN_POWER_ON:
                Trace.logInfo("PowerControlTaskDelegate:processUnits", "powering on unit = "
                    + unit.getName());
                worked = powerFeature.powerOn(unit);
                if (worked)
                    updateUnitStatus(unit.getOid(), rb
                        .getString("task.power.current.poweron.complete"));
                else
                    updateUnitStatus(unit.getOid(), rb
                        .getString("task.power.current.poweron.failed"));
                break;
            case PowerControlTask.TURN_POWER_OFF:
                Trace.logInfo("PowerControlTaskDelegate:processUnits", "powering off unit = "
                    + unit.getName());
                worked = powerFeature.powerOff(unit);
                if (worked)
                    updateUnitStatus(unit.getOid(), rb
                        .getString("task.power.current.poweroff.complete"));
                else
                    updateUnitStatus(unit.getOid(), rb
                        .getString("task.power.current.poweroff.failed"));
                break;
            case PowerControlTask.TURN_POWER_CYCLE:
                Trace.logInfo("PowerControlTaskDelegate:processUnits", "power cycling unit = "
                    + unit.getName());
                // Cycling does not use powerFeature. It collects the unit's power connections,
                // lets UnitHelper cycle them, and PowerUtil judges success from the result.
                List listPowerConn = UnitHelper.getPowerConn(unit);
                PowerResult powerResult = UnitHelper.powerCycle(unit, listPowerConn);
                worked = PowerUtil.checkPowerResultStatus(powerResult);
                if (worked)
                    updateUnitStatus(unit.getOid(), rb
                        .getString("task.power.current.powercycle.complete"));
                else
                    updateUnitStatus(unit.getOid(), rb
                        .getString("task.power.current.powercycle.failed"));
                break;
            default:
                break;
        }
        return worked;
    }

    /**
     * Tries the unit's own Nmm first. It then scans getNmms in order, skipping nulls and the Nmm
     * already tried, and returns the first one that supports power for this unit, or null if none
     * does.
     */
    private Nmm getNmmSupportsPowerManagement(Unit unit)
    {
        // prefer the visible nmm of the unit
        Nmm nmm = unit.getNmm();
        if (nmm != null)
        {
            if (isPowerManagementSupported(nmm, unit))
                return nmm;
        }

        // find another visible nmm on this unit that can handle the
        // command
        Nmm[] nmms = unit.getNmms();
        if (nmms != null && nmms.length > 0)
        {
            for (int nIndex = 0; nIndex < nmms.length; nIndex++)
            {
                Nmm aNmm = nmms[nIndex];
                if (aNmm != null && aNmm != nmm)
                {
                    if (isPowerManagementSupported(aNmm, unit))
                        return aNmm;
                }
            }
        }
        return null;
    }

    /**
     * True only when the Nmm exposes a PowerControl feature and that feature accepts this unit.
     */
    private boolean isPowerManagementSupported(Nmm nmm, Unit unit)
    {
        boolean isPowerSupported = false;
        PowerControlFeatureInterface powerFeature = (PowerControlFeatureInterface) nmm
            .getFeatureInterface("PowerControl");
        if (powerFeature != null)
        {
            if (powerFeature.isSupported(unit))
                isPowerSupported = true;
        }
        return isPowerSupported;
    }

    protected void processProperty(String szKey, String szValue)
    {
        Trace.logInfo("PowerControlTaskDelegate:processProperty", " key = " + szKey + " value = "
            + szValue);
        // All other keys are ignored. A non-numeric value makes parseInt throw
        // NumberFormatException.
        if (szKey.equals(PowerControlTask.POWER_INDICATOR))
            m_nPowerAction = Integer.parseInt(szValue);
    }
}
