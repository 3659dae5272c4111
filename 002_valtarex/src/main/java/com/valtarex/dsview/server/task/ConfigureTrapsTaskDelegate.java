/*
 * Gathers trap changes from the task's properties and applies them to each unit it is given.
 * processProperty keeps every "Trap."-prefixed entry, with the prefix stripped, in one shared map.
 * processUnit checks the user's rights on the unit and looks up the unit's trap-config feature. It
 * then passes that whole map to the feature and records a status for the unit at each step. It
 * returns true only when configureTraps finishes without an NmmOperationException.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapConfigFeatureInterface;
import com.valtarex.lib.debug.Trace;

import java.util.Properties;

/**
 * Hands the trap changes of a ConfigureTrapsTask to the TrapConfig feature of each unit.
 */
public class ConfigureTrapsTaskDelegate extends UnitProcessingTaskDelegate
{
    /** trap id to change (1 enable, 2 disable), as TrapConfigFeatureInterface.configureTraps takes them */
    private Properties m_propTrapConfig = new Properties();

    public ConfigureTrapsTaskDelegate()
    {
        super();
    }

    @Override
    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo("ConfigureTrapsTaskDelegate:processUnit", "Configuring traps of " + unit.getName());
        updateUnitStatus(unit.getOid(), "$task.configure.traps.current.started$");

        // The same right the task pages use to list the units that can be configured
        if (!checkRights(unit, user, 3))
        {
            Trace.logError("ConfigureTrapsTaskDelegate:processUnit", "user not authorized for unit " + unit.getName());
            updateUnitStatus(unit.getOid(), "$task.configure.traps.not.authorized$");
            return false;
        }

        Nmm nmm = unit.getNmm();
        // A unit with no Nmm and one whose Nmm lacks the feature both end up with the
        // not-supported status.
        TrapConfigFeatureInterface trapConfigFeature = (nmm == null) ? null
                : (TrapConfigFeatureInterface) nmm.getFeatureInterface(TrapConfigFeatureInterface.FEATURE_NAME);
        if (trapConfigFeature == null)
        {
            Trace.logError("ConfigureTrapsTaskDelegate:processUnit", "TrapConfigFeature Not Found for unit " + unit.getName());
            updateUnitStatus(unit.getOid(), "$task.configure.traps.not.supported$");
            return false;
        }

        try
        {
            // Every unit gets the same map, holding whatever processProperty has stored by the
            // time of this call.
            trapConfigFeature.configureTraps(unit, m_propTrapConfig);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("ConfigureTrapsTaskDelegate:processUnit", "Failed to configure traps of " + unit.getName(), noe);
            updateUnitStatus(unit.getOid(), "$task.configure.traps.current.failed$");
            // Only NmmOperationException is caught here; any other exception leaves processUnit
            // without a final status update.
            return false;
        }

        updateUnitStatus(unit.getOid(), "$task.configure.traps.current.complete$");
        return true;
    }

    @Override
    protected void processProperty(String szKey, String szValue)
    {
        if (szKey.startsWith(ConfigureTrapsTask.TRAP_PROPERTY_PREFIX))
        {
            // For example, key "Trap.12" with value "2" stores "12" → "2". Keys without the prefix
            // are ignored, and a repeated id keeps its last value.
            m_propTrapConfig.setProperty(szKey.substring(ConfigureTrapsTask.TRAP_PROPERTY_PREFIX.length()), szValue);
        }
    }
}
