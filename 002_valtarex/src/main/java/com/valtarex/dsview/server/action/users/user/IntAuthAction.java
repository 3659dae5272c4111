/*
 * Loads one user's internal authentication entry for display and saves edits to it. init finds the
 * user from the form's "oid" and refuses virtual users, users in another active domain and users
 * with no entry. It then stores the user and entry as request attributes, which startAction reads
 * back instead of looking them up again. startAction copies the form onto the entry inside a
 * transaction, checks any new password against the policy of the user's authentication server,
 * saves, and writes an audit record.
 */
package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.AuthenticatorInternal;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action that shows the internal authentication entry of one user (account disabled,
 * password expiry, lockout) and saves edits to it, gated by the domain user view and edit rights.
 */
public class IntAuthAction extends AbstractDSViewAction {

    /**
     * Static, so one TransactionManager serves every instance and request; startAction uses it
     * before anything else, so it must be injected first.
     */
    @Inject protected static TransactionManager transaction;

    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_USER_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_USER_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form,
                     ActionErrors errors, HttpServletRequest request,
                     boolean bInitializeForm) {

        DynaActionForm daf = (DynaActionForm) form;

        try {
            // The form's "oid" must hold a Long, because the cast and longValue() rely on it.
            User user = User.find(((Long) daf.get("oid")).longValue());

            // cannot find User or user is virtual
            if (user == null || user.isVirtual()) {
                errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.user.notfound"));
                markInError(request);
                return;
            }

            // User is NOT in our active Domain
            if (user.getActiveDomainId() != User.getThreadUser()
                .getActiveDomainId()) {
                markUnauthorized(request);
                return;
            }

            // Only users of the internal authentication server have an entry.
            IntAuthenticationEntry iae = user.getIntAuthenticationEntry();
            if (iae == null) {
                errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.user.notinternal", user.getName()));
                markInError(request);
                return;
            }

            // These attributes feed both the page and startAction, which reads them back for the
            // same request.
            request.setAttribute("item", user);
            request.setAttribute("iae", iae);

            if (bInitializeForm) {
                // The form is filled from the entry's matching properties only on first display,
                // so values typed before a failed save are kept when the page is shown again.
                BeanUtils.copyProperties(daf, iae);
            }

        } catch (SQLException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            markInError(request);
        } catch (InvocationTargetException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            markInError(request);
        } catch (IllegalAccessException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
                                     ActionErrors errors, HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm) form;

        try {
            // Begins before any work; the finally block ends it on every path, including the early
            // return on a policy error.
            transaction.begin();

            // This relies on init having stored the checked user and entry for this request.
            User user = (User) request.getAttribute("item");
            IntAuthenticationEntry iae = (IntAuthenticationEntry) request.getAttribute("iae");

            // the page shows no password: an empty one keeps it, another meets the server's policy
            Map mapForm = new HashMap(daf.getMap());
            // mapForm is a copy of the form's map, so removing the password below does not change
            // the form itself.
            String szPassword = (String) mapForm.get("password");
            if (szPassword == null || szPassword.length() == 0)
            {
                // With the key gone, copyProperties leaves the stored password as it is; for
                // example, an empty field keeps the old password.
                mapForm.remove("password");
            }
            else
            {
                // The cast assumes the user's authentication server is the internal one, which
                // init's entry check supports; a null result means the password meets the policy.
                ActionError ae = ((AuthenticatorInternal) AuthServer.find(user.getAuthServerId()).getAuthenticator())
                    .getPasswordPolicyError(szPassword);
                if (ae != null)
                {
                    errors.add("password", ae);
                    // Leaves before anything is copied or saved, so the entry keeps its stored
                    // values.
                    return mapping.getInputForward();
                }
            }
            BeanUtils.copyProperties(iae, mapForm);
            // Saved inside the open transaction, so it commits or rolls back with it when end()
            // runs.
            iae.save(transaction);

            // Audit log message
            final String szAdmin = User.getThreadUser().getName();
            // Logged in the acting administrator's active domain under their name, with the edited
            // user's name as the only argument.
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                AuditEvent.EVENT_USER_MODIFIED, szAdmin, new String[] {
                    user.getName()});
        } catch (SQLException ex) {
            // Any failure marks the transaction for rollback, so the save above does not take
            // effect.
            transaction.setRollbackOnly();
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        } catch (InvocationTargetException ex) {
            transaction.setRollbackOnly();
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        } catch (IllegalAccessException ex) {
            transaction.setRollbackOnly();
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        } finally {
            transaction.end();
        }
        // Every outcome returns to the input page, where any errors added above are shown.
        return mapping.getInputForward();
    }

}
