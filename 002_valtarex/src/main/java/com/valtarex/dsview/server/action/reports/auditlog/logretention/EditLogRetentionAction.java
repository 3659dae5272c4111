/*
 * Shows and changes how long audit log entries are kept. The value lives on the
 * AuditLogCleanupTask held by the scheduled task named "$task.audit.log.cleanup$". init turns away
 * users outside the top-level domain, and on first display it loads the retention time into the
 * form, creating and saving an empty task if none exists. startAction writes the submitted value
 * back, runs the cleanup at once when the value is non-zero, and saves the scheduled task. Both
 * methods report database problems as the global "errors.db" error, and startAction always returns
 * to the input page.
 */
package com.valtarex.dsview.server.action.reports.auditlog.logretention;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.task.AuditLogCleanupTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class EditLogRetentionAction extends AbstractDSViewAction
{
    public RightsRule getReadRightsRule()
    {
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_AUDIT_LOG_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_AUDIT_LOG_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {

        try
        {

            // Only users of the top level domain are authorized
            if (User.getThreadUser().getDomainId() != Domain.findTopLevelDomain().getOid())
            {
                Trace.logError("EditLogRetentionAction:init", "User not authorized"); //$NON-NLS-1$
                markUnauthorized(request);
                return;
            }

            // The form is filled only when it is being initialized, so a value the user has just
            // submitted is not overwritten.
            if (bInitializeForm)
            {
                // Populate the form
                DynaActionForm daf = (DynaActionForm) form;
                ScheduledTask st = ScheduledTask.find("m_szName = ?", "$task.audit.log.cleanup$");
                if (st != null)
                {
                    AuditLogCleanupTask task = (AuditLogCleanupTask) st.getTask();
                    // A missing task is created and saved at once, so later lookups, including the
                    // one in startAction, find it; its retention time is whatever a new task
                    // starts with.
                    if (task == null)
                    {
                        // No task has been defined yet - create and save one
                        task = new AuditLogCleanupTask();
                        st.setTask(task);
                        st.save();
                    }
                    int nRetention = task.getRetentionTime();
                    // populate the time
                    Trace.logInfo("EditLogRetentionAction:init", "Setting retention time in DynaActionForm to " + nRetention);
                    daf.set("retentionTime", new Integer(nRetention));
                }
                else
                {
                    Trace.logError("EditLogRetentionAction:init", "Unable to find AuditLogCleanupTask");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
                }
            }

        } catch (SQLException sqle)
        {
            Trace.logError("EditLogRetentionAction:init", "DBase error reading", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {

        DynaActionForm daf = (DynaActionForm) form;
        try
        {
            // Retrieve the current 'keep' time
            Trace.logInfo("EditLogRetentionAction:startAction", "Reading current settings");
            Integer integerRetention = (Integer) daf.get("retentionTime");
            Trace.logInfo("EditLogRetentionAction:startAction", "Saving new time " + integerRetention);
            // Update task
            ScheduledTask st = ScheduledTask.find("m_szName = ?", "$task.audit.log.cleanup$");
            // This is the same lookup by name as in init. The task object is changed in place and
            // then set back on the scheduled task.
            if (st != null)
            {
                AuditLogCleanupTask task = (AuditLogCleanupTask) st.getTask();
                task.setRetentionTime(integerRetention.intValue());
                // Update & save, running the task if appropriate
                st.setTask(task);
                // With a value of 0 the cleanup is not run now. Any other value runs it straight
                // away with the new retention time, before the save.
                if (integerRetention.intValue() != 0)
                {
                    task.run();
                }
                st.save();
            }
            else
            {
                Trace.logError("EditLogRetentionAction:startAction", "Unable to find task");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
            }
        } catch (SQLException sqle)
        {
            Trace.logError("EditLogRetentionAction:startAction", "DBase error saving", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
        }

        // The input page is returned whether or not errors were added, so failures show on the
        // same form.
        return mapping.getInputForward();

    }

}
