/*
 * Builds the unit list for, and saves, scheduled tasks chosen by the form's selectedTask value: 14
 * (a ModemTask), 15 (initUpdateTopologyTask) and 16 (a PullNamesTask). For 15 and 16, init fills
 * the availableUnits form entry with an oid-to-name set sorted for the current locale. It takes
 * the units from either the whole active domain or one unit group, and keeps only controllers that
 * support Discover and on which the thread user holds right 3. On Next, navigate turns the
 * comma-separated selectedUnits string into an oid list filtered against availableUnits, puts it
 * on the task object already stored in the form, wraps that in a ScheduledTask, audits it and
 * saves it. Problems are reported through Struts ActionErrors: init also marks the request in
 * error, and navigate returns "failed" instead of advancing.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.ModemTask;
import com.valtarex.dsview.server.task.PullNamesTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SelectAppliancePage extends WizardPage {
    public static final String TRACE_CONTEXT = "SelectAppliancePage";

    /**
     * Puts selectUnit on the request as a request attribute, then prepares data for the chosen
     * task. A selectedTask other than 14, 15 or 16 gets only that attribute. selectedTask must be
     * non-null, or unboxing it for the switch throws.
     */
    public void init(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors) {
        Integer nSelectedTask = (Integer) waf.get("selectedTask");

        String selectUnit = (String) waf.get("selectUnit");
        request.setAttribute("selectUnit", selectUnit);

        switch (nSelectedTask.intValue()) {
        case 14:
            // No unit list is built for task 14 here; navigate later reads availableUnits from the
            // form as it already stands.
            request.setAttribute("isFinishPage", new Boolean(true));
            break;
        case 15:
            initUpdateTopologyTask(request, waf, errors);
            break;
        case 16:
            initPullNamesTask(request, waf, errors);
            break;

        }
    }

    /**
     * Only Next with task 14 or 16 saves anything; task 15 and every other navigation go straight
     * to the base navigation. NAV_NEXT is matched ignoring case, but NAV_BACK below is matched
     * exactly. When a save fails, this returns "failed" without calling super.navigate.
     */
    public String navigate(String szNav, HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors) {

        if (szNav.equalsIgnoreCase(NAV_NEXT)) {
            Integer nSelectedTask = (Integer) waf.get("selectedTask");

            HttpSession session = request.getSession();
            String unitName = (String) waf.get("selectUnit");
            request.setAttribute("selectUnit", unitName);

            if (nSelectedTask.intValue() == 14) {
                ModemTask task = (ModemTask) waf.get("modemTask");
                String szTaskName = (String) waf.get("name");
                ScheduleInfo scheduleInfo = (ScheduleInfo) waf
                        .get("scheduleInfo");

                // selectedUnits comes from the submitted form, so getAvailableUnitOids drops any
                // oid that was not offered in availableUnits before the task receives the list.
                String szOids = (String) waf.get("selectedUnits");
                List listUnitOids = getAvailableUnitOids(waf, szOids);

                task.setUnitIdList(listUnitOids);

                // The group oid is stored unchanged, including -1, which the init methods treat as
                // the whole active domain.
                long unitGroup = ((Long) waf.get("selectedUnitGroup"))
                        .longValue();
                task.setUnitGroup(unitGroup);

                // A selectionType of 1 matches SelectApplianceTypePage.PRODUCT_FAMILY_SELECTION.
                // Any other value counts as an appliance-type selection, so exactly one of the two
                // filters is set on the task.
                Integer nSelectionType = (Integer) waf.get("selectionType");
                if (nSelectionType.intValue() == 1) {
                    task.setFamilyType((Integer) waf.get("selectedFamilyType"));
                } else {
                    task.setApplianceType((Integer) waf
                            .get("selectedApplianceType"));
                }

                try {
                    Trace.logInfo(TRACE_CONTEXT, "Creating Scheduled task: "
                            + szTaskName);
                    // A new ScheduledTask is obtained from the injection service and bound to this
                    // server, the user's active domain and the schedule built from the wizard's
                    // ScheduleInfo. It is flagged visible, configurable, controllable and
                    // removable.
                    ScheduledTask st1 = GlobalInjectService
                            .getService(ScheduledTask.class);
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
                    // When there is no thread user, -1 is stored as the creator id.
                    st1.setCreatorId(u != null ? u.getOid() : -1);
                    // The audit entry is written before save(), so it is already logged if save()
                    // throws.
                    AuditLogService.log(User.getThreadUser().getActiveDomain(),
                            AuditEvent.EVENT_TASK_ADDED,
                            User.getThreadUser().getName(),
                            new String[] { szTaskName });
                    st1.save();

                    Trace
                            .logInfo(
                                    "AddScheduledTaskWizard$UpdateFlashInfoPage:navigate",
                                    "Successfully added migration task "
                                            + szTaskName);

                } catch (SQLException sqle) {
                    Trace.logError("SelectAppliancePagee:navigate",
                            "Failed to add modem task " + szTaskName, sqle);
                    // Only SQLException is caught. The user gets the generic database message, and
                    // selectUnit is removed from the session before returning "failed".
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.db"));
                    session.removeAttribute("selectUnit");
                    return "failed";
                }
            }
            // Handle Pull Names scheduled task
            else if (nSelectedTask.intValue() == 16) {
                // addPullNamesScheduledTask has already added the error when it returns false;
                // this branch only clears selectUnit and stops the wizard.
                if (!addPullNamesScheduledTask(request, waf, errors)) {
                    session.removeAttribute("selectUnit");
                    return "failed";
                }
            }
        }

        // Back puts selectUnit on the request again, just as init does.
        if (szNav.equals(NAV_BACK)) {
            String selectUnit = (String) waf.get("selectUnit");
            request.setAttribute("selectUnit", selectUnit);
        }

        return super.navigate(szNav, request, waf, errors);
    }

    /**
     * Fills availableUnits for task 15. A group oid of -1 means every unit in the user's active
     * domain; any other value means the units mapped to that group. Each failure adds one message,
     * marks the request in error and returns without touching availableUnits, so any earlier value
     * stays in the form.
     */
    private void initUpdateTopologyTask(HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors) {
        Long lUnitGroupOid = (Long) waf.get("selectedUnitGroup");
        try {
            List listUnits = new ArrayList();

            // In the domain case, controllers are filtered out first, so the empty check below
            // catches a domain with no controllers. In the group case it only catches a group with
            // no units.
            if (lUnitGroupOid.longValue() == -1) {
                List lstUnits = Unit.findAll("m_lDomainId = ?", new Object[] { new Long(
                        User.getThreadUser().getActiveDomainId()) });
                Iterator iter = lstUnits.iterator();
                while (iter.hasNext()) {
                    Unit unit = (Unit) iter.next();
                    if ((unit.isController())) {
                        listUnits.add(unit);
                    }
                }
            } else {
                UnitGroup unitGroup = null;
                unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.unitgroups.notfound"));
                    WizardAction.markInError(request);
                    return;
                }

                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }

            if (listUnits.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.unitgroups.empty"));
                WizardAction.markInError(request);
                return;
            }

            HashMap hmOidUnit = new HashMap();
            Iterator iter = listUnits.iterator();
            while (iter.hasNext()) {
                Unit unit = (Unit) iter.next();
                // Checked again because group members were not pre-filtered.
                if ((!unit.isController())) {
                    continue;
                }

                // check if the unit supports discovery
                Nmm nmm = unit.getNmm();
                // A missing Nmm or one without the Discover feature skips the unit silently; no
                // message is reported for it.
                if (nmm == null || !nmm.isFeatureSupported("Discover")) {
                    continue;
                }

                // check if the user has appropriate rights
                if (!User.getThreadUser().getTargetRights(unit).hasRight(
                        3)) {
                    continue;
                }

                // Only units that are controllers, support Discover and grant the thread user
                // right 3 reach the map. The key is the oid as a Long, which getAvailableUnitOids
                // later matches against parsed oids.
                hmOidUnit.put(new Long(unit.getOid()), unit.getName());
            }

            // A non-empty group can still end here when no member passes the checks, and that
            // gives a different message from the empty-group case.
            if (hmOidUnit.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.tasks.no.units.accessible"));
                WizardAction.markInError(request);
                return;
            }

            // Each entry of ValueSortedSet is a Map.Entry of oid to name, which
            // getAvailableUnitOids relies on when it reads the keys.
            waf.set("availableUnits",
                    new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));

        } catch (SQLException sqle) {
            Trace.logError("SelectAppliancePage",
                    "Unable to get database information: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            WizardAction.markInError(request);
            return;
        }
    }

    /**
     * Works like initUpdateTopologyTask with one extra filter: units for which OperationTypeHelper
     * reports avctPullNames as unsupported are dropped. That filter runs in the domain pre-filter
     * and again in the main loop. This method also flags the page as the finish page, but only
     * when it succeeds.
     */
    private void initPullNamesTask(HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors) {
        Long lUnitGroupOid = (Long) waf.get("selectedUnitGroup");
        try {
            List listUnits = new ArrayList();

            if (lUnitGroupOid.longValue() == -1) {
                List lstUnits = Unit.findAll("m_lDomainId = ?", new Object[] { new Long(
                        User.getThreadUser().getActiveDomainId()) });
                Iterator iter = lstUnits.iterator();
                while (iter.hasNext()) {
                    Unit unit = (Unit) iter.next();
                    if (OperationTypeHelper.isUnsupportedUnitOperation(unit,
                            "avctPullNames")) {
                        continue;
                    }
                    if ((unit.isController())) {
                        listUnits.add(unit);
                    }
                }
            } else {
                UnitGroup unitGroup = null;
                unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.unitgroups.notfound"));
                    WizardAction.markInError(request);
                    return;
                }

                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }

            // In the group case the unsupported-operation filter has not run yet. A group whose
            // units all lack avctPullNames passes this check and instead fails later with
            // errors.tasks.no.units.accessible.
            if (listUnits.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.unitgroups.empty"));
                WizardAction.markInError(request);
                return;
            }

            HashMap hmOidUnit = new HashMap();
            Iterator iter = listUnits.iterator();
            while (iter.hasNext()) {
                Unit unit = (Unit) iter.next();
                if (OperationTypeHelper.isUnsupportedUnitOperation(unit,
                        "avctPullNames")) {
                    continue;
                }

                if ((!unit.isController())) {
                    continue;
                }

                // check if the unit supports discovery
                Nmm nmm = unit.getNmm();
                if (nmm == null || !nmm.isFeatureSupported("Discover")) {
                    continue;
                }

                // check if the user has appropriate rights
                if (!User.getThreadUser().getTargetRights(unit).hasRight(
                        3)) {
                    continue;
                }

                hmOidUnit.put(new Long(unit.getOid()), unit.getName());
            }

            if (hmOidUnit.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.tasks.no.units.accessible"));
                WizardAction.markInError(request);
                return;
            }

            waf.set("availableUnits",
                    new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));

            // Every error path returns before this line, so a failed init never flags the finish
            // page.
            request.setAttribute("isFinishPage", new Boolean(true));

        } catch (SQLException sqle) {
            Trace.logError("SelectAppliancePage",
                    "Unable to get database information: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            WizardAction.markInError(request);
            return;
        }
    }

    /**
     * Saves the PullNamesTask held in the form under pullNamesTask. Unlike the modem branch, it
     * sets no family or appliance type, only the unit group and the filtered oids. It returns true
     * on success. On SQLException it adds errors.db and returns false, leaving the session cleanup
     * to navigate.
     */
    private boolean addPullNamesScheduledTask(HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors) {
        String szTaskName = (String) waf.get("name");
        PullNamesTask task = (PullNamesTask) waf.get("pullNamesTask");
        long lSelectedUnitGroup = ((Long) waf.get("selectedUnitGroup"))
                .longValue();
        String szSelectedUnitOids = (String) waf.get("selectedUnits");
        ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

        // Setup task
        task.setUnitGroup(lSelectedUnitGroup);
        List listUnitOids = getAvailableUnitOids(waf, szSelectedUnitOids);
        task.setUnitIdList(listUnitOids);

        try {
            Trace.logInfo(TRACE_CONTEXT, "Creating Scheduled task: "
                    + szTaskName);
            ScheduledTask st1 = GlobalInjectService
                    .getService(ScheduledTask.class);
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
            st1.setCreatorId(u != null ? u.getOid() : -1);
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                    AuditEvent.EVENT_TASK_ADDED, User.getThreadUser()
                            .getName(), new String[] { szTaskName });
            st1.save();

            Trace.logInfo(TRACE_CONTEXT,
                    "The following task has been added: " + szTaskName);
            return true;
        } catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "Unable to add task " + szTaskName,
                    sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            return false;
        }
    }

    /**
     * Parses szOids as comma-separated decimal oids and keeps those that are keys of
     * availableUnits, in the order given. Example: keys {5, 9} with szOids "5,7,9,5" give [5, 9,
     * 5], so duplicates are kept and the unoffered 7 is dropped. If availableUnits is absent, the
     * result is empty. szOids must be non-null, and a token with spaces such as " 7" makes new
     * Long throw NumberFormatException.
     */
    private List getAvailableUnitOids(WizardActionForm waf, String szOids) {
        Set setAvailable = new HashSet();
        ValueSortedSet availableUnits = (ValueSortedSet) waf.get("availableUnits");
        if (availableUnits != null) {
            Iterator iter = availableUnits.iterator();
            while (iter.hasNext()) {
                // The keys are Longs as put by the init methods, so contains() below matches the
                // parsed oids by value.
                setAvailable.add(((Map.Entry) iter.next()).getKey());
            }
        }
        List listUnitOids = new ArrayList();
        StringTokenizer st = new StringTokenizer(szOids, ",");
        while (st.hasMoreTokens()) {
            Long oid = new Long(st.nextToken());
            if (setAvailable.contains(oid)) {
                listUnitOids.add(oid);
            }
        }
        return listUnitOids;
    }

}
