package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.ehcache.CacheManager;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action that edits a user's group memberships and keeps at least one admin in the
 * top-level domain.
 */
public class UsergroupAction extends AbstractDSViewAction {
    @Inject
    protected static TransactionManager transaction;

    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_USER_VIEW & DOMAIN_USER_GROUP_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_USER_EDIT & DOMAIN_USER_GROUP_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form,
                     ActionErrors errors, HttpServletRequest request,
                     boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            // The user is looked up through the injected transaction even though init never begins
            // one.
            User user = User.find(transaction, ((Long) daf.get("oid")).longValue());

            // cannot find User or user is virtual
            if (user == null || user.isVirtual()) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.user.notfound"));
                markInError(request);
                return;
            }

            // User must be in our active Domain
            if (user.getActiveDomainId() == User.getThreadUser().getActiveDomainId()) {

                request.setAttribute("user", user);

                AuthServer.findByDomainAndType(transaction,
                    User.getThreadUser().getActiveDomain(), 1);

                // map the oids of the domain's user groups to their names
                List list = UserGroup.findAll(transaction,
                    "m_lDomainId = ? AND m_lAuthServerId = ? AND NOT (m_szName = ? ) ", new Object[] {
                        User.getThreadUser().getActiveDomain(), new Long(-1), "" });

                // The map from oid to name is also used by startAction as the whitelist of groups
                // that may be assigned.
                HashMap hm = new HashMap();
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    UserGroup ug = (UserGroup) iter.next();
                    hm.put(new Long(ug.getOid()), ug.getName());
                }

                request.setAttribute("allUsergroups", hm);

                // the groups the user is in, as the comma list the page ticks and posts
                if (bInitializeForm) {
                    StringBuffer sbGroups = new StringBuffer();
                    for (Iterator it = user.getUserGroupsViaUserGroupMapping(transaction).iterator(); it.hasNext();) {
                        sbGroups.append(sbGroups.length() == 0 ? "" : ",").append(((UserGroup) it.next()).getOid());
                    }
                    daf.set("usergroups", sbGroups.toString());
                }

            } else {
                // Users of another domain are refused as unauthorized.
                markUnauthorized(request);
            }

        } catch (SQLException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
                                     ActionErrors errors, HttpServletRequest request) {
        User user = (User) request.getAttribute("user");
        HashMap usergroups = (HashMap) request.getAttribute("allUsergroups");
        DynaActionForm daf = (DynaActionForm) form;

        try {
            transaction.begin();


            UserGroup ugDSViewAdmins = UserGroup.find(transaction, "m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
                new Object[] { new Long(user.getActiveDomainId()),
                    new Integer(1), "usergroups.built-in.dsview.admin" });
            // This counts the admin group mappings before the delete below, so it reflects the
            // state before the edit.
            int adminCount = UserGroupMapping.count(transaction, "m_lUserGroupId = ?", new Object[] { ugDSViewAdmins });

            // We are going to do a last admin check.
            // If we have a top level domain admin, make sure we don't try and remove this admin from built-in admin
            // group if they are the last admin (defaults to the top level one anyway).
            // If we do a rollback and remove the usergroups (due to last admin) we will have destroyed anything the
            // admin possessed since we are doing a DELETE then INSERT (destroy all by user, then put in what we should
            // have).
            boolean bWasAdmin = UserGroupMapping.count(transaction, "m_lUserGroupId = ? AND m_lUserId = ?",
                new Object[] { ugDSViewAdmins, user }) > 0;


            // All memberships are deleted and then re-inserted from the form, so a rollback is the
            // only way to undo a partial edit.
            UserGroupMapping.deleteAllByUser(transaction, user);
            String[] aszGroups = ((String) daf.get("usergroups")).split(",");
            boolean adminFlag = false;

            // only look for the admin group if the usergroups field is not empty
            if (!"".equals(aszGroups[0])) {
                for (int aOff = 0; aOff < aszGroups.length; aOff++) {
                    // Only values that pass the same digit check as below are parsed.
                    if (Pattern.compile("^\\d+$").matcher(aszGroups[aOff]).matches()
                        && Long.valueOf(aszGroups[aOff]).longValue() == ugDSViewAdmins.getOid()) {
                        adminFlag = true;
                        break;
                    }
                }
            }

            for (int nOff = 0; nOff < aszGroups.length; nOff++) {
                // skip values that aren't integers
                if (Pattern.compile("^\\d+$").matcher(aszGroups[nOff]).matches()) {
                    Long lGroupId = Long.valueOf(aszGroups[nOff]);
                    if (usergroups.containsKey(lGroupId)) {
                        UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
                        ugm.setUser(user);
                        ugm.setUserGroupId(lGroupId);
                        ugm.save(transaction);
                    }
                }
            }

            // If portal admin, make sure at least one account remains. Roll back otherwise.

            if (bWasAdmin) {

                boolean bHasAdmin = false;
                List userList = ugDSViewAdmins.getUsersViaUserGroupMapping(transaction);

                Iterator iter = userList.iterator();

                while (iter.hasNext() && !(bHasAdmin)) {
                    User groupUser = (User) iter.next();
                    // bHasAdmin is computed here but not used by the check below.
                    if (groupUser.getIntAuthenticationEntry(transaction) != null)
                        bHasAdmin = true;
                }

                // At top level domain, the last admin must not leave the admin group.
                if (User.getThreadUser().getActiveDomainId() == Domain.findTopLevelDomain().getOid() && adminCount == 1
                    && !adminFlag) {
                    // Removing the only admin of the top-level domain rolls back the delete and
                    // re-insert, so the old memberships stay.
                    transaction.setRollbackOnly();
                    errors.add("usergroups", new ActionError("errors.usergroups.last.admin"));
                    return mapping.getInputForward();
                }
            }

            final String szAdmin = User.getThreadUser().getName();
            AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, szAdmin,
                new String[] { user.getName() });

            // finally clean up the domain rights cache since we have changed the user membership in access groups
            user.cleanUpDomainRightsCache();

            // The user is saved and the unit lookup cache is flushed only when no SQLException is
            // thrown.
            user.save();

            // Flush the unit lookup cache.
            CacheManager.getInstance().getCache("Unit.FindKey").flush();

        } catch (SQLException ex) {
            transaction.setRollbackOnly();
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        } finally {
            transaction.end();
        }

        return mapping.getInputForward();
    }
}
