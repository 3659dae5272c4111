/*
 * Shows a sorted, filtered list of a local user group's members without changing them. init looks
 * up the group from the oid request parameter and stores it only when it passes the same domain,
 * local and non-everyone checks as the member editor. startAction only returns the input page, and
 * completeAction builds the list from the stored group using the configured usergroupmembers
 * custom view, so it relies on init having stored the group.
 */
package com.valtarex.dsview.server.action.users.group;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewMembersAction extends AbstractDSViewAction {
    /**
     * Static and injected, shared by every instance; here it is only passed to the group lookup,
     * with no begin or end.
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
        try {
            // A missing oid parameter defaults to "0" and is looked up like any other id; a
            // non-numeric value throws NumberFormatException out of init, since only SQLException
            // is caught.
            UserGroup userGroup = UserGroup.find(transaction,
                    Long.parseLong(ActionUtils.getParameter(request, "oid", "0")));
            if (userGroup == null) {
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.usergroups.notfound"));
                markInError(request);
                return;
            }

            // External and everyone groups are refused, so only local groups of the caller's
            // active domain are listed.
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
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        DSViewI18n.getResourceBundle();

        ActionUtils.CustomView cv = ActionUtils.getCustomView("usergroupmembers");
        // name is always a filter field besides the view's configured columns; for example columns
        // "email,title" give "name,email,title".
        String szFilterFields = "name," + cv.getFields();

        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        // The sort defaults to name and is echoed to the page so the list and its headers agree.
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);
        UserGroup group = (UserGroup) request.getAttribute("userGroup");
        List userList = null;
        // ActionUtils.getList receives the group and the name of its member accessor together with
        // the sort and filter fields; a group missing from the request means init refused or
        // failed.
        userList = ActionUtils.getList(request, group, "getUsersViaUserGroupMapping",
                szSort, szFilterFields, true);

        request.setAttribute("users", userList);
    }
}
