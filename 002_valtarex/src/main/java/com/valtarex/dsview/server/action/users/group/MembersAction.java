/*
 * Edits which users belong to a local user group. init loads the group named by the form's oid and
 * stores it on the request only if it is in the caller's active domain, is local (auth server id
 * -1) and is not the everyone group. startAction and completeAction both read that request
 * attribute without a null check, so they rely on init having stored it. startAction replaces
 * every membership from a comma-separated id list inside one transaction, and completeAction fills
 * the form and request with the current members and the candidate users.
 */
package com.valtarex.dsview.server.action.users.group;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.sf.ehcache.CacheManager;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class MembersAction extends AbstractDSViewAction {
    /**
     * Static and injected, so every request handled by this class uses the same manager;
     * startAction and completeAction call begin and close with end in a finally block, while init
     * only passes it to the lookup.
     */
    @Inject
    protected static TransactionManager transaction;

    @Override
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_USER_VIEW & DOMAIN_USER_GROUP_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_USER_EDIT & DOMAIN_USER_GROUP_EDIT");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm) {
        Trace.logInfo("MembersAction:init", "Entered");
        try {
            DynaActionForm daf = (DynaActionForm) form;

            // The oid form field is cast to Long, so the form must declare it with that type; a
            // null value fails when unboxed.
            UserGroup userGroup = UserGroup.find(transaction, ((Long) daf.get("oid")).longValue());
            if (userGroup == null) {
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.usergroups.notfound"));
                markInError(request);
                return;
            }

            // A group from an external auth server, for example one with auth server id 4, is
            // refused, as is the everyone group or any group of another domain.
            if (userGroup.getDomainId() != User.getThreadUser().getActiveDomainId()
                    || userGroup.getAuthServerId() != -1 || userGroup.isEveryone()) {
                markUnauthorized(request);
                return;
            }

            request.setAttribute("userGroup", userGroup);
        } catch (SQLException sqle) {
            Trace.logError("MembersAction:init", "DB Error", sqle);
            errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.db"));
            markInError(request);
        }

    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        Trace.logInfo("MembersAction:startAction", "Entered");

        DynaActionForm daf = (DynaActionForm) form;
        try {
            // Everything up to the audit entry runs in this transaction, so the delete and the new
            // mappings are undone together when setRollbackOnly is called.
            transaction.begin();
            UserGroup userGroup = (UserGroup) request.getAttribute("userGroup");

            // All existing memberships are removed first, so the submitted list fully replaces
            // them; an empty users value leaves the group with no members.
            UserGroupMapping.deleteAllByUserGroup(transaction, userGroup);
            String szUsers = (String) daf.get("users");
            StringTokenizer st = new StringTokenizer(szUsers, ",");

            while (st.hasMoreTokens()) {
                // Each token must parse as a long, or NumberFormatException is thrown. That
                // exception marks the transaction for rollback and is then rethrown. For example,
                // "12, 13" fails on the token " 13".
                Long lUserId = new Long(st.nextToken());
                User user = User.find(lUserId.longValue());
                // A mapping is saved only for a non-virtual user of the group's domain; unknown
                // ids are skipped, and a user of another domain gets no mapping but still has its
                // cache cleared below.
                if (user != null && user.getActiveDomainId() == userGroup.getDomainId()
                        && !user.isVirtual()) {
                    UserGroupMapping ugm = GlobalInjectService
                            .getService(UserGroupMapping.class);
                    ugm.setUserId(lUserId);
                    ugm.setUserGroup(userGroup);
                    ugm.save(transaction);
                }
                if (user != null) {
                    // cleanup the domain rights cache for the user
                    user.cleanUpDomainRightsCache();
                    user.save();
                }
                // flush the unit find key cache (since permissions have changed)
                CacheManager.getInstance().getCache("Unit.FindKey").flush();
            }

            // For the built-in group with the DSView admin role, at least one member must have an
            // internal authentication entry; members are reread in the same transaction, so they
            // include the mappings just saved.
            if (userGroup.getType() == UserGroup.USER_GROUP_TYPE_BUILT_IN
                    && userGroup.getRole().equals("usergroups.built-in.dsview.admin")) {
                boolean bHasAdmin = false;
                List userList = userGroup.getUsersViaUserGroupMapping(transaction);
                Iterator iter = userList.iterator();
                while(iter.hasNext() && !bHasAdmin){
                    User groupUser = (User) iter.next();
                    if(groupUser.getIntAuthenticationEntry(transaction) != null){
                        bHasAdmin = true;
                    }
                }
                // The refusal applies only when the caller works in the top-level domain; the
                // error is attached to the users field and the whole replacement is rolled back.
                if (User.getThreadUser().getActiveDomainId() == Domain
                        .findTopLevelDomain().getOid() && !bHasAdmin) {
                    errors.add("users", new ActionError("errors.usergroups.last.admin"));
                    transaction.setRollbackOnly();
                    return mapping.getInputForward();
                }
            }

            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                    AuditEvent.EVENT_USERGROUP_MODIFIED,
                    User.getThreadUser().getName(),
                    new String[] { userGroup.getName() });
        } catch (SQLException ex) {
            // A database error rolls back the replacement and is reported as a generic error
            // instead of being thrown.
            transaction.setRollbackOnly();
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        } catch (RuntimeException ex) {
            transaction.setRollbackOnly();
            throw ex;
        } finally {
            // The finally block also runs on the early return for the last admin, so the
            // transaction is closed on every path.
            transaction.end();
        }
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        Trace.logInfo("MembersAction:completeAction", "Entered");
        DynaActionForm daf = (DynaActionForm) form;
        transaction.begin();
        try {
            UserGroup userGroup = (UserGroup) request.getAttribute("userGroup");
            // The collator orders names for display, and since this is a set, two members whose
            // names compare equal appear once.
            TreeSet userSet = new TreeSet(DSViewI18n.getCollator());
            StringBuffer sb = new StringBuffer();

            User user;
            // The update clause adds each name after the body runs, so user is assigned before it
            // is read; the ids form a list such as "5,9," for members 5 and 9, trimmed to "5,9",
            // the format startAction parses.
            for (Iterator iter = userGroup.getUsersViaUserGroupMapping(transaction)
                    .iterator(); iter.hasNext(); userSet.add(user.getName())) {
                user = (User) iter.next();
                sb.append(user.getOid());
                sb.append(',');
            }
            request.setAttribute("userSet", userSet);

            if (sb.length() > 0)
                sb.setLength(sb.length() - 1); // trim trailing comma
            daf.set("users", sb.toString());

            HashMap hm = new HashMap();
            // Candidates are the non-virtual users of the caller's active domain keyed by oid, the
            // same users startAction will map, since init ensures the group is in that domain.
            List list = User.findAll(
                    "m_lDomainId = ? AND m_byVirtual = ?",
                    new Object[] { new Long(User.getThreadUser().getActiveDomainId()),
                            Boolean.FALSE });
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                user = (User) iter.next();
                hm.put(new Long(user.getOid()), user.getName());
            }
            request.setAttribute("availUsers", hm);
        } catch (SQLException ex) {
            // Attributes set before the error, such as userSet, stay on the request; the rest are
            // missing.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            return;
        } finally {
            transaction.end();
        }
    }
}
