/*
 * Loads one non-virtual user of the caller's active domain for editing, then saves the submitted
 * form onto it. init finds the user by the form's oid, refuses unknown, virtual or other-domain
 * users, and stores the user as the "item" request attribute. When asked, it also fills the form
 * from the user. startAction reads that "item" attribute, removes virtual users that share the
 * submitted name in the active domain, copies the form onto the user, saves it and writes an audit
 * entry, so it depends on init having stored the user.
 */
package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UserAction extends AbstractDSViewAction {

    /**
     * Viewing needs DOMAIN_USER_VIEW and saving needs DOMAIN_USER_EDIT, both expressed as
     * RightsRule strings.
     */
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

            // The form's oid property must hold a non-null Long, because it is unboxed with
            // longValue before the lookup.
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
                // A real user from another domain is refused as unauthorized rather than reported
                // as not found.
                markUnauthorized(request);
                return;
            }

            // OK, visibility checks done

            request.setAttribute("item", user);

            if (bInitializeForm) {
                // Only form properties whose names match readable User properties are filled.
                // authType is set from the auth server's type only when the user has one;
                // otherwise it keeps its current value.
                BeanUtils.copyProperties(daf, user);

                AuthServer authServer = user.getAuthServer();
                if (authServer != null) {
                    daf.set("authType", new Integer(authServer.getType()));
                }

            }

        } catch (SQLException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            markInError(request);
        } catch (InvocationTargetException ex) {
            // Reflection failures from BeanUtils are reported with the same errors.db message as
            // SQL failures.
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

            User user = (User) request.getAttribute("item");
            // The clean-up below runs only when the form carries a name value.
            if (daf.getMap().get("name") != null) {
                // The only user that can have a duplicated name in the same
                // domain is a
                // virtual one.
                User.deleteAll("m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?",
                    new Object[] {
                        User.getThreadUser().getActiveDomain(),
                        (String) daf.get("name"), Boolean.TRUE});
            }
            // Every form map entry that matches a writable User property is copied before the
            // save.
            BeanUtils.copyProperties(user, daf.getMap());
            user.save();

            // Audit log message
            final String szAdmin = User.getThreadUser().getName();
            // Reached only when the save did not throw, so a failed save writes no audit entry.
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                AuditEvent.EVENT_USER_MODIFIED, szAdmin, new String[] {
                    user.getName()});
        } catch (SQLException ex) {
            // Unlike init, failures here add an error without marking the request; the input page
            // is returned either way.
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        } catch (InvocationTargetException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        } catch (IllegalAccessException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        }
        return mapping.getInputForward();
    }

}
