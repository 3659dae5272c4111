/*
 * Shows and edits one user group's name, preemption level and, for groups from an external
 * authentication server, the role whose rights they receive. init loads the group from the form's
 * oid, picks a description key for built-in names, refuses groups outside the caller's active
 * domain, and computes the readonly, readonlyName and isExternal flags for the page. startAction
 * reads the group init stored on the request, saves the edited fields, writes an audit entry and,
 * for external groups, copies rights from the chosen role through the domain's authorizer.
 */
package com.valtarex.dsview.server.action.users.group;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthenticatorTACACS;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UserGroupAction extends AbstractDSViewAction {
    @Override
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_USER_GROUP_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_USER_GROUP_EDIT");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm) {
        try {
            DynaActionForm daf = (DynaActionForm) form;
            UserGroup userGroup = UserGroup.find(((Long) daf.get("oid")).longValue());

            if (userGroup == null) {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.usergroups.notfound"));
                markInError(request);
                return;
            }

            String userName = userGroup.getName();
            // Names are compared with the localized built-in names from the resource bundle, so
            // any group whose name equals one of those texts gets that description key; no match
            // leaves key unset.
            if (userName.equals(DSViewI18n.getResourceBundle().getString(
                    "usergroups.built-in.dsview.admin"))) {
                request.setAttribute("key", "usergroups.description.dsview.admin");
            } else if (userName.equals(DSViewI18n.getResourceBundle().getString(
                    "usergroups.built-in.appliance.admin"))) {
                request.setAttribute("key", "usergroups.description.appliance.admin");
            } else if (userName.equals(DSViewI18n.getResourceBundle().getString(
                    "usergroups.built-in.user.admin"))) {
                request.setAttribute("key", "usergroups.description.user.admin");
            } else if (userName.equals(DSViewI18n.getResourceBundle().getString(
                    "usergroups.built-in.auditor"))) {
                request.setAttribute("key", "usergroups.description.auditor");
            } else if (userName.equals(DSViewI18n.getResourceBundle().getString(
                    "usergroups.built-in.users"))) {
                request.setAttribute("key", "usergroups.description.users");
            } else if (userName.equals(DSViewI18n.getResourceBundle().getString(
                    "usergroups.name.everyone"))) {
                request.setAttribute("key", "usergroups.description.everyone");
            }

            // The domain check runs after key is set, so a refused request still carries it;
            // unlike the member pages, external and everyone groups pass here.
            if (userGroup.getDomainId() != User.getThreadUser().getActiveDomainId()) {
                markUnauthorized(request);
                return;
            }

            request.setAttribute("userGroup", userGroup);

            // authServerId is set on every pass, while the editable fields are loaded from the
            // group only when the form is initialized; otherwise the submitted values stay in the
            // form.
            daf.set("authServerId", new Long(userGroup.getAuthServerId()));

            if (bInitializeForm) {
                daf.set("name", userGroup.getName());
                daf.set("preemptionLevel", new Integer(userGroup.getPreemptionLevel()));
                daf.set("everyone", Boolean.valueOf(userGroup.isEveryone()));
                // The role is loaded only for external groups, the only ones startAction assigns
                // rights from a role.
                if (userGroup.getAuthServerId() != -1) {
                    daf.set("role", userGroup.getRole());
                }
            } else {
                // Special name handling
                if (userGroup.isEveryone()) {
                    // The everyone group always shows its stored name, since startAction never
                    // saves a new name for it.
                    daf.set("name", userGroup.getName());
                }
            }

            // A local group has id -1; bPrivLevel can only become true when a TACACS server is
            // found for the id.
            long lOid = userGroup.getAuthServerId();
            AuthServer as = null;
            as = AuthServer.find(lOid);
            boolean bPrivLevel = false;
            if ((null != as) && (as.getType() == AuthServer.AUTH_SERVER_TYPE_TACACS)) {
                AuthenticatorInterface auth = as.getAuthenticator();
                // Group method 1 forces the stored name into the form, replacing any submitted
                // name.
                if (((AuthenticatorTACACS) auth).getGroupMethod() == 1) {
                    // this authorization server uses privilege levels as
                    // groups, so only preemption level is allowed to be
                    // changed
                    bPrivLevel = true;
                    daf.set("name", userGroup.getName());
                }
            }

            // Set flag for upper-layer to check the readonly rights
            boolean bReadOnly = ((Boolean) request.getAttribute("readonly"))
                    .booleanValue();

            // Readonly for built-in groups
            boolean bBuiltIn = (userGroup.getType() == UserGroup.USER_GROUP_TYPE_BUILT_IN);
            boolean bEveryone = (userGroup.isEveryone());

            // The incoming readonly attribute must already be a Boolean on the request or the cast
            // above fails; it is overwritten to also cover built-in groups, so a caller with edit
            // rights viewing a built-in group gets readonly true.
            request.setAttribute("readonly", bReadOnly || bBuiltIn);

            // The name is locked in more cases than the other fields: also for the everyone group
            // and for TACACS privilege-level groups, where only the preemption level stays
            // editable.
            request.setAttribute("readonlyName", bReadOnly || bBuiltIn || bEveryone
                    || bPrivLevel);

            // Flag groups that come from an external authentication server
            request.setAttribute("isExternal", userGroup.getAuthServerId() != -1);

        } catch (SQLException sqle) {
            Trace.logError("UserGroupAction:init", "DB Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * No transaction is begun here; the save, audit entry and rights update are separate calls, so
     * an authorizer failure is reported after save has already been called.
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            // The user group was looked up and stored on the request by init.
            UserGroup userGroup = (UserGroup) request.getAttribute("userGroup");
            // Built-in groups are refused even if the form is submitted, matching the readonly
            // flag init sets for them.
            if (userGroup.getType() == UserGroup.USER_GROUP_TYPE_BUILT_IN) {
                return sendUnauthorized(mapping, request);

            }
            if (!userGroup.isEveryone()) {
                userGroup.setName((String) daf.get("name"));
            }

            // preemptionLevel must be an Integer form field; a missing value fails when unboxed.
            userGroup.setPreemptionLevel(((Integer) daf.get("preemptionLevel"))
                    .intValue());

            userGroup.save();
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                    AuditEvent.EVENT_USERGROUP_MODIFIED, User.getThreadUser().getName(),
                    new String[] { userGroup.getDisplayName() });

            if (userGroup.getAuthServerId() != -1) {
                try {
                    Domain domain = userGroup.getDomain();
                    // The role is a group in the same domain with type 1 and the name chosen in
                    // the form; the Domain object itself is passed as the first query parameter.
                    UserGroup role = UserGroup.find(
                            "m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
                            new Object[] { domain, new Integer(1),
                                    daf.get("role") });
                    AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain
                            .getOid());
                    // With a matching role the group gets the rights computed for that role; a
                    // role name matching no type-1 group in the domain sets a new Rights object
                    // instead.
                    if (role != null) {
                        ai.setRights(userGroup, domain, ai
                                .getRights(new AuthorizationGroup[] { role }, domain));
                    } else {
                        ai.setRights(userGroup, domain, new Rights());
                    }
                } catch (ExceptionRequestFailed erf) {
                    Trace.logError("UserGroupAction:startAction", "Authorizer Failure",
                            erf);
                    // Authorizer failures are logged and reported with the same generic database
                    // error key as SQL failures.
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                }

            }
        } catch (SQLException sqle) {
            Trace.logError("UserGroupAction:startAction", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        // Every path except the built-in refusal returns to the input page, carrying any errors
        // added above.
        return mapping.getInputForward();
    }
}
