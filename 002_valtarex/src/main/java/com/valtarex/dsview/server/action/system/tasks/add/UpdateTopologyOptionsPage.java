/*
 * Last page of the wizard that adds a topology update task: init gathers the task's option values
 * into a Properties object, and navigate turns the wizard state into a saved, scheduled task. Each
 * option keeps the value already stored in the task's option map if that value is non-empty;
 * otherwise it takes the global wizard default, through getInitialOptionValue. The same Properties
 * object is kept in the form under "properties" and also set on the task, so the save on Next uses
 * the values chosen here. The save also reads the name, unit group, unit list and schedule that
 * earlier pages left in the form.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.UpdateTopologyTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class UpdateTopologyOptionsPage extends WizardPage {
    public static final String TRACE_CONTEXT = "UpdateTopologyOptionsPage";

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        UpdateTopologyTask task = (UpdateTopologyTask)waf.get("updateTopologyTask");
        Properties propOptions = new Properties();
        String szOption, szOptionDefault;

        szOption = "removeOfflineConnOption";
        szOptionDefault = Boolean.valueOf(WizardDefaultGlobalSettingsHelper.isResyncWizardRemoveOfflineConnEnabled()).toString();
        propOptions.put(szOption, getInitialOptionValue(waf, szOption, szOptionDefault));
        
        szOption = "deleteTdsWithoutConnOption";
        szOptionDefault = Boolean.valueOf(WizardDefaultGlobalSettingsHelper.isResyncWizardDeleteTdsEnabled()).toString();
        propOptions.put(szOption, getInitialOptionValue(waf, szOption, szOptionDefault));
        
        szOption = "mergeTdsSameNameOption";
        szOptionDefault = Boolean.valueOf(WizardDefaultGlobalSettingsHelper.isResyncWizardMergeEnabled()).toString();
        propOptions.put(szOption, getInitialOptionValue(waf, szOption, szOptionDefault));
        
        List listConnTypeSettings = WizardDefaultGlobalSettingsHelper.getResyncWizardConnTypeSettings();
        waf.set("connTypeSettings", listConnTypeSettings);
        
        // save the connection types for which addition is enabled
        String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
        // The comma-separated list goes into both the form and the options, so it is saved with
        // the task next to the per-type flags.
        waf.set("connTypes", szConnTypes);
        propOptions.put("connTypes", szConnTypes);
        
        // save the enabled state of each connection type, keyed by the type name
        StringTokenizer st = new StringTokenizer(szConnTypes, ",");
        // Each connection type name becomes its own option key. For a list "A,B" the options gain
        // keys "A" and "B", and each defaults to whether that type is enabled in the global wizard
        // settings. An empty list adds no keys.
        while (st.hasMoreTokens()) {
            String szConnType = st.nextToken();
            
            szOption = szConnType;
            szOptionDefault = Boolean.valueOf(WizardDefaultGlobalSettingsHelper.isResyncWizardConnTypeEnabled(szOption)).toString();
            propOptions.put(szOption, getInitialOptionValue(waf, szOption, szOptionDefault));
        }
        
        waf.set("properties", propOptions);
        // Because the options are set back on the task, a later init finds these values through
        // getInitialOptionValue instead of the defaults.
        task.setOptions(propOptions);
        request.setAttribute("isFinishPage", new Boolean(true));
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors) {
        
        // add the task
        if(szDir.equals(NAV_NEXT)) {
            // Only the Next direction saves. On failure this returns "failed" without calling the
            // parent navigate, and the errors filled in by addUpdateTopologyScheduledTask give the
            // cause.
            if(! addUpdateTopologyScheduledTask(request, waf, errors)) {
                return "failed";
            }
        }
        
        return super.navigate(szDir, request, waf, errors);
    }
    
    /**
     * Returns false only when a SQLException is thrown, after it adds a global "errors.db" error;
     * otherwise the task is saved and it returns true.
     */
    private boolean addUpdateTopologyScheduledTask(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        String szTaskName = (String)waf.get("name");
        UpdateTopologyTask task = (UpdateTopologyTask)waf.get("updateTopologyTask");
        long lSelectedUnitGroup = ((Long)waf.get("selectedUnitGroup")).longValue();
        String szSelectedUnitOids = (String)waf.get("selectedUnits");
        ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get("scheduleInfo");
        Properties propOptions = (Properties)waf.get("properties");
        
    	task.setUnitGroup(lSelectedUnitGroup);

        List listUnitOids = new ArrayList();
        // selectedUnits is a comma-separated list of unit OIDs, so "12,40" becomes [12L, 40L]. A
        // token that is not a number throws NumberFormatException, which is not caught here.
        StringTokenizer st = new StringTokenizer(szSelectedUnitOids, ",");
        while(st.hasMoreTokens()) {
            String szOID = st.nextToken();
            listUnitOids.add(new Long(szOID));
        }
        task.setUnitIdList(listUnitOids);
        task.setOptions(propOptions);
        
        try {
            Trace.logInfo(TRACE_CONTEXT, "Creating Scheduled task: " + szTaskName );
            // The new ScheduledTask comes from the injection service and is bound to this server,
            // the thread user's active domain and the schedule built from the wizard's
            // ScheduleInfo.
            ScheduledTask scheduledTask=GlobalInjectService.getService(ScheduledTask.class);
            scheduledTask.setServerId(DSViewServer.getThisServer().getOid());
            scheduledTask.setSchedule(scheduleInfo.createSchedule());
            scheduledTask.setDomain(User.getThreadUser().getActiveDomain());
            scheduledTask.setTask(task);
            scheduledTask.setVisible(true);
            scheduledTask.setConfigurable(true);
            scheduledTask.setControllable(true);
            scheduledTask.setRemovable(true);
            scheduledTask.setName(szTaskName);
            User creator = User.getThreadUser();
            scheduledTask.setCreatorId(creator != null ? creator.getOid() : -1L);
            // The audit entry is written before save, so it is already logged if save then throws.
            AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED,
                    User.getThreadUser().getName(), new String[] { szTaskName });
            scheduledTask.save();
            Trace.logInfo(TRACE_CONTEXT, "The following task has been added: " + szTaskName);
        } catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "Unable to add task " + szTaskName, sqle);
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            return false;
        }
        return true;
    }
    

    String getInitialOptionValue(WizardActionForm waf, String szOption, String szOptionDefault) {
        UpdateTopologyTask task = (UpdateTopologyTask)waf.get("updateTopologyTask");
        
        Map mapTaskOptions = task.getOptions();
        String szTaskOption = (String)mapTaskOptions.get(szOption);
        // return task option if available
        if(szTaskOption != null && szTaskOption.length() != 0) {
            return szTaskOption;
        }
        
        // return global preference if task option not saved yet
        return szOptionDefault;
    }

}
