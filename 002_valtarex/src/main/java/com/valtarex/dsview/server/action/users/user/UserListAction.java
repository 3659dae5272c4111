/*
 * Lists the users of the active domain, or of one user group, and applies batch actions to
 * selected users. init chooses the scope from the groupoid parameter and stores the group, a
 * navigation key and a view label on the request. startAction either forwards to rights
 * assignment, or runs the whole batch in one transaction: it deletes users, resets their passwords
 * or unlocks them, checks that an internal admin remains after deletes, and writes one audit
 * entry. completeAction and processView build the column, filter and sort settings from the
 * "users" custom view and load the items, limited to the stored group when there is one.
 */
package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UserListAction extends AbstractDSViewAction {

    /**
     * This injected transaction manager is static, so every instance shares it. startAction opens
     * it once around the batch and again around each user.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * startAction compares the form's action field with these codes. A value that matches none
     * still adds each valid user to the audit list, but changes nothing and leaves auditEvent
     * null.
     */
    private static final String ACTION_DELETE = "DELETE";

    private static final String ACTION_RESET = "RESET";

    private static final String ACTION_UNLOCK = "UNLOCK";

    private static final String ACTION_RIGHTS = "RIGHTS";

    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_USER_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_USER_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form,
                     ActionErrors errors, HttpServletRequest request,
                     boolean bInitializeForm) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        try {
            String szGroupOid = request.getParameter("groupoid");
            if (szGroupOid != null) {
                // For example, groupoid "7" gives the key
                // "users.accounts.main.accounts.groupoid7". A groupoid that is not numeric throws
                // NumberFormatException at parseLong, and this method does not catch it.
                request.setAttribute("navLocation",
                    "users.accounts.main.accounts.groupoid" + szGroupOid);
                UserGroup group = UserGroup.find(Long.parseLong(szGroupOid));
                if (group == null) {
                    // cannot find UserGroup
                    errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.usergroups.notfound"));
                    markInError(request);
                    return;
                }

                if (group.getDomainId() != User.getThreadUser()
                    .getActiveDomainId()) {
                    markUnauthorized(request);
                    return;
                }
                // completeAction and processView read this attribute to list only the group's
                // members.
                request.setAttribute("group", group);
                request.setAttribute("viewLabel", group.getName());
            } else {
                request.setAttribute("navLocation",
                    "users.accounts.main.accounts.all");
                request.setAttribute("viewLabel", rb.getString("view.all"));
            }
        } catch (SQLException sqle) {
            // A database error adds errors.db but, unlike a missing group, does not mark the
            // request in error.
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
                                     ActionErrors errors, HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String) daf.get("action");
        // RIGHTS opens no transaction and changes no user. It is refused when the request is
        // read-only and otherwise forwards to assignRights.
        if (szAction.equals(ACTION_RIGHTS)) {
            if (Boolean.TRUE.equals(request.getAttribute("readonly"))) {
                return sendUnauthorized(mapping, request);
            }
            return mapping.findForward("assignRights");
        }

        // touchedUserList holds the names for the single audit entry. resetPasswordList holds
        // "name: password" lines to show the administrator.
        List touchedUserList = new ArrayList();
        List resetPasswordList = new ArrayList();
        AuditEvent auditEvent = null;

        // Captured once and used to find the domain's built-in admin group after the loop.
        long lDomain = User.getThreadUser().getActiveDomainId();
        boolean bHasAdmin = false;

        try {
            transaction.begin();

            // The oids field is a comma list, so "12,34" yields 12 and then 34. An empty field
            // yields no tokens, which means no changes, no check and no audit entry.
            StringTokenizer st = new StringTokenizer((String) daf
                .get("oids"), ",");
            while (st.hasMoreTokens()) {
                try {
                    transaction.begin();

                    // Look up the user within the current transaction.
                    long lOid = Long.parseLong(st.nextToken());
                    User user = User.find(transaction, lOid);

                    // Silently skip unknown or virtual users.
                    if (user == null || user.isVirtual()) {
                        // The continue still runs the finally block, so each begin in the loop is
                        // matched by an end.
                        continue;
                    }

                    // The name is recorded before the domain check, so a refused user still
                    // appears in the list.
                    touchedUserList.add(user.getName());

                    // A user outside the active domain rejects the whole request.
                    if (user.getActiveDomainId() != User.getThreadUser()
                        .getActiveDomainId()) {
                        transaction.setRollbackOnly();
                        // Returning runs the inner finally and then the outer one, so both
                        // transaction levels are ended. The rollback mark also covers users
                        // changed earlier in this request.
                        return sendUnauthorized(mapping, request);
                    }

                    if (szAction.equals(ACTION_DELETE)) {
                        // auditEvent is set for each user, but szAction is fixed, so every user
                        // gives the same value.
                        auditEvent = AuditEvent.EVENT_USER_DELETED;
                        user.delete(transaction);
                    } else if (szAction.equals(ACTION_RESET)) {
                        auditEvent = AuditEvent.EVENT_USER_MODIFIED;
                        IntAuthenticationEntry iae = user
                            .getIntAuthenticationEntry(transaction);
                        // A user without an internal authentication entry gets an error naming
                        // that user, and the loop goes on to the next oid.
                        if (iae == null) {
                            errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError(
                                    "errors.user.notinternal",
                                    user.getName()));
                        } else {
                            // A reset sets a random password of its own for each user, shown
                            // to the administrator, and forces a change at the next login.
                            String szPassword = new BigInteger(130, new SecureRandom()).toString(32);
                            iae.setPassword(szPassword);
                            iae.setExpiresNextLogin(true);
                            iae.setLockoutCount(0);
                            iae.setLockoutTime(null);
                            iae.save(transaction);
                            resetPasswordList.add(user.getName() + ": " + szPassword);
                        }
                    } else if (szAction.equals(ACTION_UNLOCK)) {
                        auditEvent = AuditEvent.EVENT_AUTH_UNLOCKED;
                        IntAuthenticationEntry iae = user
                            .getIntAuthenticationEntry(transaction);
                        if (iae == null) {
                            errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError(
                                    "errors.user.notinternal",
                                    user.getName()));
                        } else {
                            iae.setLockoutCount(0);
                            iae.setLockoutTime(null);
                            iae.save(transaction);
                        }
                    }

                } catch (SQLException sqle) {
                    // One failed user marks the whole transaction for rollback and discards every
                    // collected password, so no password that was rolled back is shown. The loop
                    // then goes on to the next oid.
                    transaction.setRollbackOnly();
                    resetPasswordList.clear();
                    Trace.logError("UserListAction:startAction", "DB Exception",
                            sqle);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.db"));
                } finally {
                    transaction.end();
                }
            }

            // Log privileged actions
            if (!touchedUserList.isEmpty()) {

                // Last admin validation
                if (szAction.equals(ACTION_DELETE)) {

                    // Check to see if at least 1 internal user is part of built
                    // in admins group.

                    UserGroup ug = UserGroup.find(transaction,
                            "m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
                            new Object[] {
                                    new Long(lDomain),
                                    new Integer(1),
                                    "usergroups.built-in.dsview.admin" });
                    // The admin group is read through the same transaction after the deletes have
                    // run.
                    int nExternalAdmins = 0;

                    Iterator iter = ug.getUsersViaUserGroupMapping(transaction)
                            .iterator();
                    // The loop stops at the first member whose auth server type is 1.
                    // nExternalAdmins counts only the members seen before that point. For example,
                    // member types [2, 2, 1] give bHasAdmin true and a count of 2, while [2] gives
                    // false and 1.
                    while (!bHasAdmin && iter.hasNext()) {
                        User user = (User) iter.next();
                        bHasAdmin = user.getAuthServer(transaction).getType() == 1;
                        if (user.getAuthServer(transaction).getType() != 1) {
                            nExternalAdmins++;
                        }
                    }

                    // If at top level domain, must have at least 1 internal
                    // admin.
                    if (User.getThreadUser().getActiveDomainId() == Domain.findTopLevelDomain()
                            .getOid()
                            && !bHasAdmin) {
                        // Only in the top-level domain does a missing internal admin undo the
                        // deletes. Clearing the list also suppresses the audit entry. No
                        // other-type admins gives errors.user.last.admin, and some gives
                        // errors.user.last.intadmin.
                        touchedUserList.clear();
                        transaction.setRollbackOnly();
                        // Separate last admin and last internal admin errors.
                        if (nExternalAdmins == 0) {
                            errors.add(ActionErrors.GLOBAL_ERROR,
                                    new ActionError("errors.user.last.admin"));
                        } else {
                            errors.add(ActionErrors.GLOBAL_ERROR,
                                    new ActionError("errors.user.last.intadmin"));
                        }
                    }
                }

                Domain dom = User.getThreadUser().getActiveDomain();
                String szAdmin = User.getThreadUser().getName();
                String szUsers = "";
                // The names are joined with NUL separators into one audit argument, so ["u1",
                // "u2"] becomes "u1\0u2".
                Iterator iter = touchedUserList.iterator();
                while (iter.hasNext()) {
                    szUsers += (String) iter.next();
                    if (iter.hasNext()) {
                        szUsers += '\0';
                    }
                }
                AuditLogService.log(dom, auditEvent, szAdmin, new String[] {
                    szUsers });
            }
        } catch (SQLException sqle) {
            // This is the same failure handling as inside the loop, for errors raised by the admin
            // check or the audit step.
            transaction.setRollbackOnly();
            resetPasswordList.clear();
            Trace.logError("UserListAction:startAction", "DB Exception", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db"));
        } finally {
            transaction.end();
        }

        // The new passwords of the users reset are shown, with the errors of the others.
        if (!resetPasswordList.isEmpty()) {
            request.setAttribute("resetPasswords", resetPasswordList);
            return mapping.findForward("resetPasswords");
        }
        if (errors.size() > 0) {
            // If we have messages already in the error list, abort processing
            // and
            // send on back to the input.

            return sendInError(mapping);
        }
        return mapping.getInputForward();
    }

    /**
     * Builds the list view from the "users" custom view. It maps the two preemption level fields
     * to their display-name variants, so "name,groupPreemptionLevel" becomes
     * "name,groupPreemptionLevelDisplayName".
     */
    public void completeAction(ActionMapping mapping, ActionForm form,
                               ActionErrors errors, HttpServletRequest request) {
        DSViewI18n.getResourceBundle();
        ActionUtils.CustomView cv = ActionUtils.getCustomView("users");
        StringTokenizer st = new StringTokenizer(cv.getFields(), ",");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            String szToken = st.nextToken();
            // use the display name variant of the preemption level fields
            if (szToken.equalsIgnoreCase("effectivePreemptionLevel")) {
                szToken = "effectivePreemptionLevelDisplayName";
            } else if (szToken.equalsIgnoreCase("groupPreemptionLevel")) {
                szToken = "groupPreemptionLevelDisplayName";
            }
            sb.append(szToken);
            sb.append(",");
        }
        // This drops the trailing comma. When no fields are configured, the list stays empty.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        // name is always filterable. With no configured fields, the filter string is "name," with
        // an empty column list.
        String szFilterFields = "name," + sb.toString();

        request.setAttribute("viewColumns", sb.toString());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        // Sorting falls back to "name" when the request gives no sort parameter.
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);

        UserGroup group = (UserGroup) request.getAttribute("group");
        List userList = null;
        // In group scope, the members are loaded through the named group method. Otherwise every
        // non-virtual user of the active domain is listed.
        if (group != null) {
            userList = ActionUtils.getList(request, group,
                "getUsersViaUserGroupMapping", szSort, szFilterFields,
                true);
        } else {
            userList = ActionUtils
                .getList(request,
                    User.class,
                    "m_lDomainId = ? AND m_byVirtual = ?",
                    new Object[] {
                        new Long(User.getThreadUser()
                            .getActiveDomainId()),
                        Boolean.FALSE}, szSort, szFilterFields, true);
        }
        request.setAttribute("items", userList);

    }

    /**
     * Gives the same listing as completeAction, and also flags whether the caller lacks
     * DOMAIN_UNIT_EDIT or DOMAIN_ACL_VIEW.
     */
    public void processView(ActionForm form, ActionErrors errors,
                            HttpServletRequest request, ElementViewNode evn, Object opResult) {
        request.setAttribute("readonlyunits",
            !(new RightsRule("DOMAIN_UNIT_EDIT")).test());
        request.setAttribute("readonlyrights",
            !(new RightsRule("DOMAIN_ACL_VIEW")).test());

        ActionUtils.CustomView cv = ActionUtils.getCustomView("users");
        StringTokenizer st = new StringTokenizer(cv.getFields(), ",");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            String szToken = st.nextToken();
            // use the display name variant of the preemption level fields
            if (szToken.equalsIgnoreCase("effectivePreemptionLevel")) {
                szToken = "effectivePreemptionLevelDisplayName";
            } else if (szToken.equalsIgnoreCase("groupPreemptionLevel")) {
                szToken = "groupPreemptionLevelDisplayName";
            }
            sb.append(szToken);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        String szFilterFields = "name," + sb.toString();
        // Here viewColumns receives the configured field names unmapped, while the filter fields
        // use the display-name variants.
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);

        UserGroup group = (UserGroup) request.getAttribute("group");
        List userList = null;
        if (group != null) {
            userList = ActionUtils.getList(request, group,
                "getUsersViaUserGroupMapping", szSort, szFilterFields,
                true);
        } else {
            userList = ActionUtils
                .getList(request,
                    User.class,
                    "m_lDomainId = ? AND m_byVirtual = ?",
                    new Object[] {
                        new Long(User.getThreadUser()
                            .getActiveDomainId()),
                        Boolean.FALSE}, szSort, szFilterFields, true);
        }
        request.setAttribute("items", userList);
    }

}
