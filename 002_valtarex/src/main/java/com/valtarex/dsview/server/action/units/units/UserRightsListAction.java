/*
 * Builds an effective-rights table for one unit or unit group: init resolves the request's oid to
 * a UnitGroup, else a Unit, and stores it as the item request attribute, which completeAction then
 * reads. By the viewType parameter, completeAction takes either the non-virtual users of the
 * active domain or all user groups. For each one it merges the UserRight set explicitly on the
 * target with rights inherited through groups from the authorizer, and wraps the result in a
 * UserRights row. Principals with no rights, or outside the target's domain, are left out. The
 * rows are filtered and sorted by ActionUtils and published as items, and UserRights turns each
 * right into one of five display states.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UserRightsListAction extends AbstractDSViewAction
{

    /**
     * One table row, pairing a user or a user group with its rights set directly on the target and
     * its inherited rights; the constructor used decides whether m_user or m_userGroup is filled.
     * As a non-static inner class it needs an enclosing action instance, which completeAction
     * supplies.
     */
    public class UserRights
    {
        /**
         * Display states returned by every right getter; the inherited variants mean the flag came
         * only from m_rightsInherited.
         */
        private static final int RIGHT_NOT_ALLOWED = 0;
        private static final int RIGHT_ALLOWED = 1;
        private static final int RIGHT_ALLOWED_INHERITED = 2;
        private static final int RIGHT_DENIED = 3;
        private static final int RIGHT_DENIED_INHERITED = 4;


        private User m_user = null;
        private UserGroup m_userGroup = null;
        private Rights m_rightsAuthGroup = null;
        private Rights m_rightsInherited = null;

        public UserRights(User user, Rights rightsAuthGroup, Rights rightsInherited)
        {
            m_user = user;
            m_rightsAuthGroup = rightsAuthGroup;
            m_rightsInherited = rightsInherited;
        }

        public UserRights(UserGroup ug, Rights rightsAuthGroup, Rights rightsInherited)
        {
            m_userGroup = ug;
            m_rightsAuthGroup = rightsAuthGroup;
            m_rightsInherited = rightsInherited;
        }

        /**
         * Falls back to the user group's name when the row was built for a group.
         */
        public String getName()
        {
            if (m_user != null) {
                return m_user.getName();
            }
            return m_userGroup.getName();
        }

        public User getUser()
        {
            return m_user;
        }

        public UserGroup getUserGroup()
        {
            return m_userGroup;
        }

        /**
         * Each getter below asks getRightState about one fixed right index, so each page column
         * maps to one right.
         */
        public int getViewerSessions()
        {
            return getRightState(5);
        }

        public int getPowerControl()
        {
            return getRightState(6);
        }

        public int getReboot()
        {
            return getRightState(1);
        }

        public int getFlashUpgrade()
        {
            return getRightState(2);
        }

        public int getView()
        {
            return getRightState(0);
        }

        public int getConfigure()
        {
            return getRightState(3);
        }

        public int getVmSessions()
        {
            return getRightState(7);
        }

        public int getReservedVmSessions()
        {
            return getRightState(8);
        }

        public int getLocalUsers()
        {
            return getRightState(4);
        }
        
        public int getDataloggingSessions()
        {
            return getRightState(9);
        }

        public int getEstablishSPAccessBrowserSessions()
        {
            return getRightState(10);
        }

        public int getEstablishSPAccessAutoLoginSessions()
        {
            return getRightState(11);
        }

        public int getEstablishSPAccessVKVMSessions()
        {
            return getRightState(12);
        }

        /**
         * Direct rights outrank inherited ones, and within each set deny outranks allow. Example:
         * a direct allow with an inherited deny returns RIGHT_ALLOWED (1); no direct flags with an
         * inherited allow returns RIGHT_ALLOWED_INHERITED (2); no flags anywhere returns
         * RIGHT_NOT_ALLOWED (0).
         */
        private int getRightState(int nRightId)
        {
            Boolean bDenied = m_rightsAuthGroup.getDenyFlag(nRightId);
            if (bDenied.booleanValue()) {
                return RIGHT_DENIED;
            }
            Boolean bAllowed = m_rightsAuthGroup.getAllowFlag(nRightId);
            if (bAllowed.booleanValue()) {
                return RIGHT_ALLOWED;
            }

            bDenied = m_rightsInherited.getDenyFlag(nRightId);
            if (bDenied.booleanValue()) {
                return RIGHT_DENIED_INHERITED;
            }
            bAllowed = m_rightsInherited.getAllowFlag(nRightId);
            if (bAllowed.booleanValue()) {
                return RIGHT_ALLOWED_INHERITED;
            }
            return RIGHT_NOT_ALLOWED;
        }
    }

    /**
     * Read and write access for this action are expressed as rules on the domain ACL view and edit
     * rights.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_ACL_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_ACL_EDIT");
    }

    public void init(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm)form;

        try {
            // check for unit group first
            UnitGroup unitGroup = UnitGroup.find(((Long)daf.get("oid")).longValue());

            // The same oid is tried as a unit group before it is tried as a unit, so if both hold
            // that oid the group wins.
            if (unitGroup != null){
                // completeAction reads this attribute back and casts it to AuthorizationTarget, so
                // only a UnitGroup or a Unit is stored here.
                request.setAttribute("item", unitGroup);
                return;
            }

            Unit unit = Unit.find(((Long)daf.get("oid")).longValue());

            if (unit == null)
            {
                // When no unit is found, no item attribute is set, and completeAction then reports
                // an error instead of building rows.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.user.notfound"));
                this.markInError(request);
                return;
            }

            request.setAttribute("item", unit);
        }
        catch (SQLException sqle)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            this.markInError(request);
        }
    }

    public ActionForward startAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    public void completeAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        // Only allusers (the default) and usergroups are accepted; any other value marks the
        // request in error and returns before items is set.
        String szViewType = ActionUtils.getParameter(request, "viewType", "allusers");
        boolean bIsAllUsers = szViewType.equals("allusers");
        boolean bIsUserGroups = szViewType.equals("usergroups");
        long nDomainId = 0l;
        ActionUtils.CustomView cv = null;

        if (bIsAllUsers)
        {
            cv = ActionUtils.getCustomView("effectiverights.allusers");
        }
        else if (bIsUserGroups)
        {
            cv = ActionUtils.getCustomView("effectiverights.allusergroups");
        }
        else
        {           // unknown view type
            this.markInError(request);
            return;
        }

        // The name column is always filterable, ahead of the view's own configured fields.
        String szFilterFields = "name," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);



        Object oSelectedItem = request.getAttribute("item");
        ArrayList alUsers = new ArrayList();

        try
        {
            // make sure the unit type is known, that's needed
            if (oSelectedItem == null) {
                // A null item means init failed or found nothing; returning here skips setting
                // items.
                Trace.logError("UserRightsListAction", "Invalid unit type");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.units.units.rights"));
                return;
            }

            AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(User.getThreadUser()
                    .getActiveDomainId());
            AuthorizationTarget authorizationTarget = (AuthorizationTarget)oSelectedItem;
            Rights rightsInherited = new Rights();

            // get the explicitly set user/usergroup rights for the target
            List targetRights = UserRight.findAllByTargetId(authorizationTarget.getOid());

            // get the targetrights and put it in a map
            Map targetUserRights = new HashMap();
            Iterator iter = targetRights.iterator();
            while (iter.hasNext())
            {
                UserRight ur = (UserRight)iter.next();
                // Explicit rights are keyed by group id, which is later looked up with a user's
                // oid or a user group's oid, so each principal gets at most one explicit entry; a
                // repeated group id keeps the last one.
                targetUserRights.put(ur.getGroupId(), ur);
            }

            // get the domainId
            if (oSelectedItem instanceof Unit) {
                // The target's domain is the unit's domain id, or for a unit group its owner id;
                // rows are kept only for principals in this domain.
                nDomainId = ((Unit)oSelectedItem).getDomainId();
            } else {
                nDomainId = ((UnitGroup)oSelectedItem).getOwnerId();
            }

            // get the groupRightsTarget
            Map targetInheritedRights = ai
                    .getTargetRightsInherited(new AuthorizationTarget[] { authorizationTarget });

            if (bIsAllUsers)
            {

                String szUserWhere = "m_lDomainId = ? AND m_byVirtual = ?";
                // Lists the non-virtual users of the caller's active domain, not of the target's
                // domain; the domain test below narrows them further.
                List users = User.findAll(szUserWhere, new Object[] {
                        new Long(User.getThreadUser().getActiveDomainId()), Boolean.FALSE });

                Iterator userIter = users.iterator();
                while (userIter.hasNext())
                {
                    // Reset for each user because combine accumulates into this object; without
                    // the reset, one user's rights would carry over into the next row.
                    rightsInherited = new Rights();
                    User user = (User)userIter.next();
                    UserRight ur = (UserRight)targetUserRights.get(user.getOid());

                    // get the user inherited rights
                    AuthorizationGroup[] authorizationGroups = user.getAuthGroups();
                    // Effective group rights are keyed by target oid and then by group; the rights
                    // that all of the user's groups hold on this target are merged into
                    // rightsInherited.
                    Map userInheritedRights = ai.getGroupRightsEffective(authorizationGroups);
                    Map userTargetInheritedRights = (Map)userInheritedRights.get(authorizationTarget
                            .getOid());

                    // combine the inherited rights of all the user's groups
                    if (userTargetInheritedRights != null)
                    {
                        Rights tempRights = new Rights();
                        for (AuthorizationGroup ag : authorizationGroups)
                        {
                            tempRights = (Rights)userTargetInheritedRights.get(ag);
                            if (tempRights != null)
                            {
                                rightsInherited.combine(tempRights);
                            }
                        }
                    }

                    // if there are no explicitly set rights, we only need to display if there are rights to display
                    if (ur == null)
                    {
                        // Without an explicit entry, the user is listed only if the authorizer
                        // reports some rights for its groups on the target, and those rights are
                        // shown as inherited beside an empty direct set.
                        Rights rights = ai.getRights(authorizationGroups
                                , authorizationTarget);

                        if (rights.equals(new Rights()))
                        {
                            continue;
                        }
                        rightsInherited.combine(rights);
                        // A user counts as inside the target's domain when its active domain
                        // matches or its own oid equals the domain id.
                        if ((user.getActiveDomainId() == nDomainId)
                                || (user.getOid() == nDomainId))
                        {
                            alUsers.add(new UserRights(user, new Rights(), rightsInherited));
                        }
                    }
                    else
                    {
                        // if this ur is not for the domain of the target skip
                        if ((user.getActiveDomainId() != nDomainId)
                                && (user.getOid() != nDomainId)) { continue; }
                        // The explicit entry becomes the direct rights; an entry with no allow,
                        // deny or inherit flags hides the user, the same as having no entry.
                        Rights userTempRights = new Rights(ur.getAllowRights(), ur
                                .getDenyRights(), ur.getInheritRights());
                        if (userTempRights != null)
                        {
                            // if there are no rights, skip
                            if (userTempRights.equals(new Rights()))
                            {
                                continue;
                            }
                        }
                        alUsers.add(new UserRights(user, userTempRights, rightsInherited));
                    }
                }
            }
            else if (bIsUserGroups)
            {
                // All user groups are loaded; the domain checks in both branches decide which of
                // them appear.
                List userGroups = UserGroup.findAll();

                Iterator ugIter = userGroups.iterator();
                while (ugIter.hasNext())
                {
                    // Reset for each group, so a group missing from targetInheritedRights does not
                    // reuse the previous group's inherited rights.
                    rightsInherited = new Rights();
                    UserGroup userGroup = (UserGroup)ugIter.next();
                    AuthorizationGroup authorizationGroup = (AuthorizationGroup)userGroup;
                    UserRight ur = (UserRight)targetUserRights.get(userGroup.getOid());

                    // get the user inherited rights
                    Map targetUserInheritedRights = (Map)targetInheritedRights.get(userGroup
                            .getOid());

                    // take the inherited rights for the target
                    if (targetUserInheritedRights != null)
                    {
                        // targetInheritedRights maps a group oid to rights per target; a group
                        // with inherited rights on other targets but not this one falls back to an
                        // empty set.
                        rightsInherited = (Rights)targetUserInheritedRights
                                .get(authorizationTarget);
                        if (rightsInherited == null)
                        {
                            rightsInherited = new Rights();
                        }
                    }

                    // if there are no explicitly set rights for this group
                    if (ur == null)
                    {
                        // The authorizer is asked about this single group alone; its result is
                        // merged into the inherited rights, and the row is kept only if the
                        // group's domain matches the target's.
                        AuthorizationGroup[] authorizationGroups = new AuthorizationGroup[] { authorizationGroup };
                        Rights rights = ai.getRights(authorizationGroups
                                , authorizationTarget);

                        // if there are no rights, skip
                        if (rights.equals(new Rights()))
                        {
                            continue;
                        }
                        rightsInherited.combine(rights);
                        if (userGroup.getDomainId() == nDomainId)
                        {
                            alUsers.add(new UserRights(userGroup, new Rights(), rightsInherited));
                        }
                    }
                    // else there are explicitly set rights for this authorization group
                    else
                    {
                        // if this ur is not for the domain of the target skip
                        if (userGroup.getDomainId() != nDomainId)
                        {
                            continue;
                        }
                        // Reached only for groups in the target's domain; an explicit entry
                        // without any flags counts as no rights and is skipped.
                        Rights userTempRights = new Rights(ur.getAllowRights(), ur.getDenyRights(),
                                ur.getInheritRights());
                        if (userTempRights != null)
                        {
                            // if there are no rights, skip
                            if (userTempRights.equals(new Rights()))
                            {
                                continue;
                            }
                        }
                        alUsers.add(new UserRights(userGroup, new Rights(ur.getAllowRights(), ur
                                .getDenyRights(), ur.getInheritRights()), rightsInherited));
                    }
                }
            }
        }
        catch (ExceptionRequestFailed ex)
        {
            // Errors are logged and reported, but execution still falls through to the filtering
            // below, so items holds whatever rows were collected before the failure.
            Trace.logError("UnitRightsListAction", "can not get the target inherited rights", ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (SQLException sqle)
        {
            Trace.logError("UnitRightsListAction", "A database error has occurred", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        // The collected rows, the sort key and the filterable field list go to
        // ActionUtils.getFilteredList, and its result becomes the items attribute.
        List list = ActionUtils.getFilteredList(request, (List)alUsers, szSort, szFilterFields);
        request.setAttribute("items", list);

    }
}
