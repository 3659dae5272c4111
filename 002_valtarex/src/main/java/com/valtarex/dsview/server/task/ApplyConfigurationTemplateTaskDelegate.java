/*
 * Applies a saved configuration template to each unit the task processes. processUnit relies on
 * processProperty having set the template type from the scheduled task's properties. It then
 * checks the user's rights, finds the unit's NMM ConfigFile feature, looks up the stored
 * FileRecord of the matching type, and passes that record's oid to ConfigurationTemplateInterface.
 * Every outcome is written as a localized unit status, and only a successful apply is also written
 * to the audit log.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.ResourceBundle;

/**
 * Runs on each unit. It applies the unit's saved current (type 6) or last known good (type 5)
 * configuration template, which SaveConfigurationTemplateTaskDelegate stored, through an NMM that
 * has the ConfigFile feature.
 */
public class ApplyConfigurationTemplateTaskDelegate extends UnitProcessingTaskDelegate
{
    /**
     * Stays null until processProperty sees a recognised template type; processUnit then does no
     * work and reports "not supported".
     */
    private String m_szTemplateType = null;

    @Override
    protected boolean processUnit(Unit unit, User user)
    {
        Trace.logInfo("ApplyConfigurationTemplateTaskDelegate:processUnit", "entering");

        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Any type other than last known good, including null, uses the "current" labels and
        // record type; a null type is still stopped below as not supported.
        boolean bLkg = ApplyConfigurationTemplateTask.LAST_KNOWN_GOOD.equals(m_szTemplateType);
        String szLabel = bLkg ? "lkg" : "current";
        if (!checkRights(unit, user, 3))
        {
            Trace.logError("ApplyConfigurationTemplateTaskDelegate:processUnit", "user " + user.getName() + " not authorized.");
            updateUnitStatus(unit.getOid(), rb.getString("task.operation.not.authorized"));
            return false;
        }

        Nmm nmm = unit.getNmm();
        // If the unit has no NMM, or its NMM lacks the ConfigFile feature, cffi stays null and the
        // unit takes the not-supported branch.
        ConfigFileFeatureInterface cffi = (nmm == null) ? null : (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");
        try
        {
            if (m_szTemplateType == null || cffi == null || !cffi.isConfigurationTemplateToolSupport(unit))
            {
                updateUnitStatus(unit.getOid(), rb.getString("task.save.configuration." + szLabel + ".not.supported"));
                return false;
            }
            updateUnitStatus(unit.getOid(), rb.getString("task.apply." + szLabel + ".started"));

            // the template the unit's last save of this type stored
            FileRecord fr = FileRecord.find("m_lUnitId = ? AND m_nType = ?",
                    new Object[] { new Long(unit.getOid()), new Integer(bLkg ? 5 : 6) });
            // If the unit has no stored template of this type, there is nothing to apply, for
            // example a last known good apply before any last known good save.
            if (fr == null)
            {
                updateUnitStatus(unit.getOid(), rb.getString("errorsDatalog.filenotfound"));
                return false;
            }
            // Any exception from here on skips the audit entry and the success status, and the
            // unit gets the failed status instead.
            new ConfigurationTemplateInterface().ConfigureUnit(unit, fr.getOid(), ConfigurationTemplateInterface.OPERATION_APPLY);

            // This is reached only after ConfigureUnit has returned without throwing.
            AuditLogService.log(user.getDomain(), AuditEvent.EVENT_CONFIGURATION_TEMPLATE_APPLIED, unit, user.getName(),
                    new String[] { rb.getString("units.device.tools.label.replace." + szLabel + ".configTemplate"), unit.getName() });
            updateUnitStatus(unit.getOid(), rb.getString("task.apply." + szLabel + ".successful"));
            return true;
        }
        catch (Exception ex)
        {
            Trace.logError("ApplyConfigurationTemplateTaskDelegate", "got Exception", ex);
            updateUnitStatus(unit.getOid(), rb.getString("task.apply." + szLabel + ".failed"));
            return false;
        }
    }

    /**
     * Sets properties on this delegate object based on those set for it on the scheduled task
     */
    @Override
    protected void processProperty(String szKey, String szValue)
    {
        Trace.logInfo("ApplyConfigurationTemplateTaskDelegate:processProperty", " key = " + szKey + " value = " + szValue);
        // Other keys are ignored, and so are unknown values of the type key, so an unrecognised
        // value keeps whatever type was set earlier.
        if (szKey.equals(ApplyConfigurationTemplateTask.TEMPLATE_TYPE_INDICATOR)
                && (ApplyConfigurationTemplateTask.LAST_KNOWN_GOOD.equals(szValue) || ApplyConfigurationTemplateTask.CURRENT.equals(szValue)))
        {
            m_szTemplateType = szValue;
        }
    }
}
