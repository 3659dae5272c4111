/*
 * Builds and checks the device choice for the power and IPMI control branches of the
 * add-scheduled-task wizard, then saves the finished task. init and action read the selected task
 * and unit group from the wizard form, pick the connection type and right to test, and store the
 * permitted units under availableUnits. findControllableUnits does the shared filtering: a unit
 * qualifies when it is a managed target device, the thread user holds the right on it, and it is
 * the target side of at least one connection of the requested type. navigate runs that filter
 * again on the submitted selectedUnits before it builds, audits and saves a ScheduledTask.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.IpmiControlTask;
import com.valtarex.dsview.server.task.PowerControlTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Wizard page that lets the user select the target devices a power or IPMI control task
 * applies to.
 */
public class SelectTargetDevicesPage extends WizardPage{


    /**
     * Marks this page as a finish page and lists its target devices before it is displayed.
     */
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // This is set whatever the task, while action itself sets the flag only for task 10.
        request.setAttribute("isFinishPage", new Boolean(true));
        // Reuses action to fill availableUnits; its return value is dropped, so a failure shows
        // only through errors and the form's previousPage.
        action(request, waf, errors);
    }

    /**
     * Builds the list of target devices the user may select for the chosen task.
     */
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // Rights and the active domain come from the user bound to the current thread, not from
        // the form.
        User user = User.getThreadUser();
        DSViewI18n.getResourceBundle();
        // A value of -1 means no specific group and widens the search to the user's active domain,
        // as handled in findControllableUnits.
        Long lUnitGroupOid = (Long)waf.get("selectedUnitGroup");
        /*
         * For IPMI control tasks allow the user to finish the wizard here.
         */
        Integer nSelectedTask = (Integer)waf.get("selectedTask");
        if (nSelectedTask.intValue() == 10)
            request.setAttribute("isFinishPage", new Boolean(true));

        try {
            /*
             * Collect the target-side unit ids of all connections of the type the task controls.
             */
            int nRightId;
            int nConnType;

            // Maps the task number to the right to check and the connection type to match: task 5
            // gives right 6 on type 3 connections, and task 10 gives right 6 on type 5. Any other
            // task is an internal error, and no units are looked up.
            switch (nSelectedTask.intValue()) {
                case 5:
                    nRightId = 6;
                    nConnType = 3;
                    break;
                case 10:
                    nRightId = 6;
                    nConnType = 5;
                    break;
                default:
                    Trace.logError("SelectApplianceTypePage:action", "Invalid Flow " + nSelectedTask);
                    errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));

                    return "failed";
            }

            // Null here means the chosen unit group was not found; an empty map means it exists
            // but none of its units pass the filter.
            HashMap hmOidUnitName = findControllableUnits(user, lUnitGroupOid.longValue(), nConnType, nRightId);

            if (hmOidUnitName == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.notfound"));
                // Points the wizard back at the group-selection page so the user can pick another
                // group.
                waf.set("previousPage", "selectUnitGroup");

                return "failed";
            }

            if (hmOidUnitName.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.tasks.no.units.accessible"));

                waf.set("previousPage", "selectUnitGroup");

                return "failed";
            }

            // The oid-to-name map is wrapped with the current locale and stored in the form under
            // availableUnits.
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnitName));
        } catch (SQLException sqle) {
            // A database failure during the lookup leaves availableUnits unset and reports a
            // generic database error.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

            return "failed";
        }

        // Null is returned only after availableUnits was filled in; every error path returns
        // "failed".
        return null;
    }

    /**
     * Returns the units (oid to name) of the given unit group (or of the active domain for -1)
     * that the user may control over connections of the given type, or null if the unit group
     * does not exist.
     */
    private HashMap findControllableUnits(User user, long lUnitGroupOid, int nConnType, int nRightId)
        throws SQLException
    {
        /*
         * Collect the target-side unit ids of all connections of the type the task controls.
         */
        HashSet hsTargetSideConnIds = new HashSet();

        // Loads every connection of the requested type, whatever its group. Only the target-side
        // unit id is kept, so a unit with several such connections appears once in the set.
        List listConnections = UnitConnection.findAll("m_nType = ?", new Object[] { new Integer(nConnType) });

        Iterator iter = listConnections.iterator();

        while (iter.hasNext()) {
            UnitConnection unitconn = (UnitConnection)iter.next();

            // Ids are boxed as Long so that the later contains check, which also boxes unit oids
            // as Long, matches equal values.
            hsTargetSideConnIds.add(new Long(unitconn.getTargetSideUnitId()));
        }

        /*
         * Either use all the units or the units in a unit group
         */
        List listUnits = null;

        // Without a group, the candidates are all units of the user's active domain.
        if (lUnitGroupOid == -1){
            listUnits = Unit.findAll("m_lDomainId = ?", new Object[] { new Long(user.getActiveDomainId()) });
        }else {

            UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid);

            // A missing group is reported as null, distinct from an empty result, so callers can
            // raise the unit-group-not-found error.
            if (unitGroup == null) {
                return null;
            }

            listUnits = unitGroup.getUnitsViaUnitGroupMapping();

        }

        HashMap hmOidUnitName = new HashMap();

        Iterator iter1 = listUnits.iterator();

        while (iter1.hasNext()) {
            Unit unit = (Unit)iter1.next();

            // Example: unit 40 is kept only if it is a target device, is managed, the user holds
            // the given right on it, and some connection of the given type names 40 as its target
            // side. Failing any one check drops it without an error.
            if (unit.isTargetDevice() && !unit.isUnManaged()
                && (user.getTargetRights(unit).hasRight(nRightId))) {
                /*
                 * Add this unit if it is in the set of target-side connection ids (which
                 * means it can be controlled)
                 */
                if (hsTargetSideConnIds.contains(new Long(unit.getOid()))) {
                    hmOidUnitName.put(new Long(unit.getOid()), unit.getName());
                }
            }
        }

        return hmOidUnitName;
    }

    /**
     * Returns whether every given unit oid is one the thread user may control.
     */
    private boolean areControllableUnits(List listUnitOids, long lUnitGroupOid, int nConnType)
        throws SQLException
    {
        // Recomputes the allowed set with right 6, the same right action uses for both task types,
        // so the selection is judged by the same rules that built the list.
        HashMap hmOidUnitName = findControllableUnits(User.getThreadUser(), lUnitGroupOid, nConnType, 6);

        // containsAll compares boxed Long oids: a selection of [12, 40] against allowed {12, 40,
        // 55} passes, while [12, 99] fails. An empty selection list also passes.
        return (hmOidUnitName != null) && hmOidUnitName.keySet().containsAll(listUnitOids);
    }

    /**
     * On Next, creates and saves the scheduled power or IPMI control task.
     */
    public String navigate(
        String szDir,
        HttpServletRequest request,
        WizardActionForm waf,
        ActionErrors errors)
    {

        // Only the Next direction creates a task; other directions go straight to the base
        // navigation.
        if (szDir.equals(NAV_NEXT)) {
            /*
             * Build the task from the wizard data and save it as a scheduled task.
             */
            Integer nSelectedTask = (Integer)waf.get("selectedTask");

            if (nSelectedTask.intValue() == 5) {
                PowerControlTask task = (PowerControlTask)waf.get("powerControlTask");
                String szTaskName = (String)waf.get("name");
                ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get("scheduleInfo");
                String szOids = (String)waf.get("selectedUnits");
                List listUnitOids = new ArrayList();

                // selectedUnits is a comma-separated oid list, so "12,40" becomes [12L, 40L].
                // StringTokenizer skips empty tokens, and a non-numeric token makes new Long throw
                // NumberFormatException, which this method does not catch.
                StringTokenizer st = new StringTokenizer(szOids, ",");

                while (st.hasMoreTokens()) {
                    String szOID = st.nextToken();

                    listUnitOids.add(new Long(szOID));
                }

                // The task object from the form receives the units and group before the permission
                // check, so it is already changed if that check fails.
                task.setUnitIdList(listUnitOids);
                long unitGroup = ((Long) waf.get("selectedUnitGroup")).longValue();

                task.setUnitGroup(unitGroup);

                try {
                    Trace.logInfo("AddScheduledTaskWizard$ControlPowerInfoPage:navigate", "Creating Scheduled task " + szTaskName);

                    // Connection type 3 matches what action used for task 5, so units that were
                    // not offered on the selection page are rejected here with an internal error
                    // and nothing is saved.
                    if (!areControllableUnits(listUnitOids, unitGroup, 3)) {
                        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));

                        return "failed";
                    }

                    // The ScheduledTask instance is obtained from the injection service rather
                    // than constructed directly.
                    ScheduledTask st1 = GlobalInjectService.getService(ScheduledTask.class);

                    st1.setServerId(DSViewServer.getThisServer().getOid());
                    st1.setSchedule(scheduleInfo.createSchedule());
                    st1.setDomain(User.getThreadUser().getActiveDomain());
                    st1.setTask(task);
                    st1.setVisible(true);
                    st1.setConfigurable(true);
                    st1.setControllable(true);
                    st1.setRemovable(true);
                    st1.setName(szTaskName);

                    User u = User.getThreadUser();

                    st1.setCreatorId((u != null) ? u.getOid() : -1);
                    // The audit entry is written before save, so it is already logged if save then
                    // throws SQLException.
                    AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED,
                        User.getThreadUser().getName(), new String[]{szTaskName} );

                    // save is the step that persists the task; the SQLException catch below also
                    // covers the permission check, which can throw it.
                    st1.save();

                    Trace.logInfo("AddScheduledTaskWizard$ControlPowerInfoPage:navigate", "Successfully added power control task " + szTaskName);
                } catch (SQLException sqle) {
                    Trace.logError("AddScheduledTaskWizard$ControlPowerInfoPage:navigate", "Failed to add power control task " + szTaskName, sqle);
                    errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

                    return "failed";
                }
            } else if (nSelectedTask.intValue() == 10) {
                // Same steps as the task 5 branch, except that the IPMI task object from the form
                // is used.
                IpmiControlTask task = (IpmiControlTask)waf.get("ipmiControlTask");
                String szTaskName = (String)waf.get("name");
                ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get("scheduleInfo");
                String szOids = (String)waf.get("selectedUnits");
                List listUnitOids = new ArrayList();

                StringTokenizer st = new StringTokenizer(szOids, ",");

                while (st.hasMoreTokens()) {
                    String szOID = st.nextToken();

                    listUnitOids.add(new Long(szOID));
                }

                task.setUnitIdList(listUnitOids);
                long unitGroup = ((Long) waf.get("selectedUnitGroup")).longValue();

                task.setUnitGroup(unitGroup);

                try {
                    Trace.logInfo("AddScheduledTaskWizard$IpmiControlInfoPage:navigate", "Creating Scheduled task " + szTaskName);

                    // Type 5 matches the connection type action uses for task 10.
                    if (!areControllableUnits(listUnitOids, unitGroup, 5)) {
                        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));

                        return "failed";
                    }

                    ScheduledTask st1 = GlobalInjectService.getService(ScheduledTask.class);

                    st1.setServerId(DSViewServer.getThisServer().getOid());
                    st1.setSchedule(scheduleInfo.createSchedule());
                    st1.setDomain(User.getThreadUser().getActiveDomain());
                    st1.setTask(task);
                    st1.setVisible(true);
                    st1.setConfigurable(true);
                    st1.setControllable(true);
                    st1.setRemovable(true);
                    st1.setName(szTaskName);

                    User u = User.getThreadUser();

                    st1.setCreatorId((u != null) ? u.getOid() : -1);
                    AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED,
                        User.getThreadUser().getName(), new String[]{szTaskName} );

                    st1.save();

                    Trace.logInfo("AddScheduledTaskWizard$IpmiControlInfoPage:navigate", "Successfully added IPMI control task " + szTaskName);
                } catch (SQLException sqle) {
                    Trace.logError("AddScheduledTaskWizard$IpmiControlInfoPage:navigate", "Failed to add IPMI control task " + szTaskName, sqle);
                    errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

                    return "failed";
                }
            }
        }

        // Task numbers other than 5 and 10 save nothing. Every path that has not returned "failed"
        // ends here and hands over to the base navigation with the same direction.
        return super.navigate(szDir, request, waf, errors);
    }
}
