/*
 * Drives a Struts page for viewing and editing the access rights that users and user groups hold
 * on authorization targets (unit groups and units) in the thread user's active domain. init
 * resolves the selected groups from either a list selection or a single drill-down oid. It then
 * reads their assigned and inherited rights through the domain's authorizer and packs them into
 * per-target state strings held in the form. startAction either forwards to the target-update
 * page, does nothing when returning from it, or on SAVE decodes those strings into Rights, writes
 * them for each group and target, and logs an audit event. startAction reads the selectedUsers
 * request attribute, so init must have set it on the same request.
 */
package com.valtarex.dsview.server.action.users.rights;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Subclasses only supply navigation locations. The request flow, rights encoding and saving all
 * live here.
 */
public abstract class  AbstractAssignRightsAction extends AbstractDSViewAction
{
    //
    // data
    //

    @Inject
    protected static TransactionManager transaction;

    /**
     * Values compared against the form's action property. SAVE writes rights, UPDATE opens the
     * target-update page, and OK or CANCEL mark a return from that page.
     */
    protected static final String ACTION_SAVE =                     "SAVE";
    protected static final String ACTION_UPDATE =                   "UPDATE";
    protected static final String ACTION_OK =                       "OK";
    protected static final String ACTION_CANCEL =                   "CANCEL";

    /**
     * Stored as the selectedMode request attribute when users come from a list view. In drill-down
     * mode that attribute is left null, and init relies on null to tell the two modes apart.
     */
    protected static final String SELECTION_MODE_SELECT_USERS =     "SELECTED_USERS";
    protected static final String SELECTION_MODEL_SELECT_ALL_USERS = "ALL_USERS";

    //
    // constructors
    //

    public AbstractAssignRightsAction() {}

    //
    // methods
    //

    //
    // methods to override

    abstract public String getNavLocationFromList(String szListLocation);

    /**
     * Called by init when no view name is posted, to get the navigation location for a single
     * drilled-down user or group.
     */
    abstract public String getNavLocationDrillDown();

    //
    // override base class methods
    //

    @Override
    public RightsRule getReadRightsRule()
    {
        // A new rule is built on each call. Reading uses the domain ACL view right.
        return new RightsRule("DOMAIN_ACL_VIEW");
    }

    /**
     * Writing uses the separate domain ACL edit right, so view-only users get a rule distinct from
     * the read rule.
     */
    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_ACL_EDIT");
    }

    /**
     * Builds every request and form value the rights page needs, in this order: resolve the
     * selected groups, check that there are rights to show, count implicitly included targets,
     * then either list targets for the update page or compute per-target state strings. Each
     * failure adds a global error, marks the request in error and returns early.
     * ExceptionRequestFailed and SQLException are caught here rather than propagated.
     */
    @Override
    public void init(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm)form;

        String szAction= (String)daf.get("action");
        // The RIGHTS action forces a fresh form initialization even when the caller did not ask
        // for one, so stored rights replace any targets left in the form.
        bInitializeForm = bInitializeForm || szAction.equals("RIGHTS");

        // OK and CANCEL come back from the target-update page. The state strings are then rebuilt,
        // and the newly added targets get special initial states.
        boolean bIsFromUpdatePage = szAction.equals(ACTION_OK) ||
                                    szAction.equals(ACTION_CANCEL);

        // All authorizer calls below are scoped to the thread user's active domain.
        long lDomainId = User.getThreadUser().getActiveDomainId();

        // Get the authorizer to perform permission checks
        AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(lDomainId);

        String szView = (String)daf.get("view");
        String szSelectedOids = (String)daf.get("oids");

        String szNavLocation = null;
        String szSelectedMode = null;
        Collection userCollection = null;

        try
        {
            // a view name means the users were selected from a list view
            if (!szView.equals(""))
            {
                // the navigation location comes from the form
                szNavLocation = (String)daf.get("location");

                // Oids that match neither a user nor a user group are dropped, so an all-unknown
                // selection yields an empty list and the specify-user error.
                userCollection = getSelectedAuthGroups(szSelectedOids);
                if (userCollection.size() == 0)
                {
                    // no users found
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.user.specify"));
                    markInError(request);
                    return;
                }

                // select mode is from the list view
                request.setAttribute("viewname", szView);
                userCollection = getSelectedAuthGroups(szSelectedOids);
                szSelectedMode = SELECTION_MODE_SELECT_USERS;
            }
            else // drill-down mode on a single user or group
            {
                // In drill-down mode the single oid comes from the groupOid field, and
                // szSelectedMode stays null.
                szNavLocation = getNavLocationDrillDown();

                userCollection = getSelectedAuthGroups((String)daf.get("groupOid"));
                request.setAttribute("viewname", "");
            }

            request.setAttribute("navLocation", szNavLocation);
            request.setAttribute("selectedMode", szSelectedMode);
            request.setAttribute("selectedUsers", userCollection);
            request.setAttribute("numSelectedOids", new Integer(userCollection.size()));

            // Only drill-down mode can still reach this with no groups, because list mode already
            // returned. The message differs by mode: specify-user for a list and not-found for
            // drill-down.
            if (userCollection.size() == 0)
            {
                // no users found
                if (szSelectedMode != null)
                {
                    // list mode
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.user.specify"));
                }
                else
                {
                    // drill-down mode
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.user.notfound"));
                }
                markInError(request);
                return;
            }

            // targetUser is only set for a single drilled-down group. The user attribute is always
            // the first selected group.
            if (szSelectedMode == null)
            {
                request	.setAttribute("targetUser", userCollection.iterator().next());
            }

            request.setAttribute("user", userCollection.iterator().next());

            // The result starts with a comma, for example ",1,3". An empty string means there are
            // no supported rights to show.
            String szRightsToDisplay = getAccessRightsToDisplay(userCollection);

            if (szRightsToDisplay.length() == 0)
            {
                // no rights to display
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.user.noRights"));
                markInError(request);
                return;
            }

            request.setAttribute("accessRights", szRightsToDisplay);

            // The raw Collection is copied into a typed array because the authorizer takes
            // AuthorizationGroup[].
            AuthorizationGroup[] aAuthGroups = new AuthorizationGroup[userCollection.size()];
            System.arraycopy(userCollection.toArray(), 0, aAuthGroups, 0, userCollection.size());

            Map mGroupMapRightsInherited = null;
            // The result maps each target oid to a map from AuthorizationGroup to that group's
            // Rights on that target.
            Map mGroupMapRights = ai.getGroupRights(aAuthGroups);

            // set implicit include count
            Set implicitIncludes = new HashSet();

            // A target counts as implicitly included when any selected group has a Rights with no
            // bits set on it. One such group is enough, so the inner loop stops at the first
            // match. These targets are later kept in the target list and hidden from the add list.
            Iterator iter = mGroupMapRights.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry me = (Map.Entry) iter.next();
                boolean bImplied = false;

                Iterator iterRights = ((Map)me.getValue()).values().iterator();
                while (iterRights.hasNext() && !bImplied)
                {
                    Rights r = (Rights) iterRights.next();
                    bImplied = !r.hasAnyBitsSet();
                }

                if (bImplied)
                {
                    implicitIncludes.add(me.getKey());
                }
            }
            request.setAttribute("implicitIncludeCount", new Integer(implicitIncludes.size()));

            // user selects update auth target button
            boolean bIsUpdateRequested = szAction.equals(ACTION_UPDATE);
            // For UPDATE only the available-targets list is prepared. The state strings and target
            // list are not rebuilt here, and startAction then forwards to the update page.
            if (bIsUpdateRequested)
            {
                initUpdateAuthTargetPage(request, implicitIncludes);
            }
            else
            {
                mGroupMapRightsInherited = ai.getGroupRightsInherited(aAuthGroups);

                // we do this to create entries for users for whom there are no assigned rights
                // this is required for correct display of rights for this user (which would be the denied state)
                // in the case where the user belongs to groups that have assigned rights
                for (int nIdx = 0; nIdx < aAuthGroups.length; ++nIdx)
                {
                    AuthorizationGroup grp = aAuthGroups[nIdx];

                    long lOidFromView = grp.getOid();

                    Iterator iterGroupRights = mGroupMapRights.entrySet().iterator();
                    while (iterGroupRights.hasNext())
                    {
                        Map.Entry userRightsEntry = (Map.Entry)iterGroupRights.next();
                        HashMap hmGroupRights = (HashMap)userRightsEntry.getValue();
                        boolean bFoundUser = false;
                        Iterator iter1 = hmGroupRights.keySet().iterator();
                        while (iter1.hasNext())
                        {
                            AuthorizationGroup grpFromMap = (AuthorizationGroup)iter1.next();
                            if (grpFromMap.getOid() == lOidFromView)
                            {
                                // user is already in this map
                                bFoundUser = true;
                                break;
                            }
                        }

                        if (!bFoundUser)
                        {
                            Rights rights = new Rights();
                            hmGroupRights.put(grp, rights);
                        }
                    }
                }

                // populate list of Unit Groups and Units in drop-down list of rights page
                String szInitialAuthTargetOids = "";
                String szUpdatedAuthTargetOids = "";

                HashMap hmOidName = new HashMap();
                // <target_oid> -> <target_rights_string>
                HashMap  hmTargetAvailableRights = new HashMap();

                // On initialization the target list is taken from the stored rights, and only
                // targets that still resolve are kept. Otherwise it is rebuilt from the oids the
                // form posted back.
                if (bInitializeForm)
                {
                    Iterator iter1 = mGroupMapRights.keySet().iterator();
                    while (iter1.hasNext())
                    {
                        Long lTargetOid = (Long)iter1.next();
                        AuthorizationTarget atgt = AuthorizerHelper.getAuthorizationTarget(lTargetOid);
                        // if target oid not found, don't do anything
                        if (atgt != null)
                        {
                            hmOidName.put(lTargetOid, AuthorizerHelper.getAuthorizationTargetName(lTargetOid));
                            hmTargetAvailableRights.put(
                                String.valueOf(lTargetOid),
                                getAccessRightsToDisplay(atgt));

                            // Each oid is prefixed with a comma, giving for example ",12,34".
                            // StringTokenizer skips the empty leading token when the string is
                            // parsed later.
                            szInitialAuthTargetOids += "," + lTargetOid;
                        }
                    }

                    daf.set("initialAuthTargetOids", szInitialAuthTargetOids);
                    daf.set("authTargetOids", szInitialAuthTargetOids);
                }
                else
                {
                    szUpdatedAuthTargetOids = (String) daf.get("authTargetOids");
                    // The set starts from the implicit includes, so those targets stay listed even
                    // when they are missing from the posted oids. Duplicates collapse because it
                    // is a set.
                    Set authTargetOids = new HashSet(implicitIncludes);

                    // The form keeps the available-rights map between requests, and it may be
                    // null, hence the null check below.
                    hmTargetAvailableRights = (HashMap)daf.get("authTargetAccessRightsAvailable");

                    // Tokens are trimmed, but each one must parse as a long. An empty token is
                    // skipped by StringTokenizer, so ",12" yields just 12.
                    StringTokenizer st = new StringTokenizer(szUpdatedAuthTargetOids, ",");
                    while (st.hasMoreTokens())
                    {
                        String szOid = st.nextToken().trim();
                        authTargetOids.add(new Long(szOid));
                    }

                    // Rebuilt without a leading comma, for example "12,34". Order follows HashSet
                    // iteration, not the posted order.
                    StringBuffer sbUpdateTargets = new StringBuffer();
                    Iterator iterTargets = authTargetOids.iterator();
                    while (iterTargets.hasNext())
                    {
                        Long lTargetOid = (Long)iterTargets.next();

                        if (sbUpdateTargets.length() > 0)
                        {
                            sbUpdateTargets.append(",");
                        }
                        sbUpdateTargets.append(lTargetOid.longValue());

                        AuthorizationTarget atgt = AuthorizerHelper.getAuthorizationTarget(lTargetOid);
                        // if target oid not found, don't do anything
                        if (atgt != null)
                        {
                            hmOidName.put(lTargetOid, AuthorizerHelper.getAuthorizationTargetName(lTargetOid));

                            // newly added targets start with empty rights for every selected user
                            boolean bNewlyAdded = (mGroupMapRights.get(lTargetOid) == null);
                            // A target with no entry in the authorizer's map was just added on the
                            // update page. It gets one map entry that maps every selected group to
                            // the same empty Rights.
                            if (bNewlyAdded)
                            {
                                HashMap hmGroupRights = new HashMap();
                                Rights rights = new Rights();
                                Iterator iter1 = userCollection.iterator();
                                while (iter1.hasNext())
                                {
                                    AuthorizationGroup grp = (AuthorizationGroup)iter1.next();
                                    hmGroupRights.put(grp, rights);
                                }
                                mGroupMapRights.put(lTargetOid, hmGroupRights);
                            }

                            if (hmTargetAvailableRights != null)
                            {
                                // The available rights are computed only for targets that lack an
                                // entry, so values already held in the form are kept.
                                if (hmTargetAvailableRights.get(String.valueOf(lTargetOid)) == null)
                                {
                                    hmTargetAvailableRights.put(
                                        String.valueOf(lTargetOid),
                                        getAccessRightsToDisplay(atgt));
                                }
                            }
                        }
                    }
                    daf.set("authTargetOids", sbUpdateTargets.toString());
                }

                // Built from the oid-to-name map of resolved targets and the current locale.
                // Unresolved oids are absent, though they remain in authTargetOids.
                ValueSortedSet svs = new ValueSortedSet(DSViewI18n.getLocale(), hmOidName);
                request.setAttribute("authTargetList", svs);

                daf.set("authTargetAccessRightsAvailable", hmTargetAvailableRights);

                // The state strings are recomputed only when initializing or returning from the
                // update page. On other requests the form's existing states are left as they are.
                if (bInitializeForm || bIsFromUpdatePage)
                {
                    List alAddedAuthTargetOids = new ArrayList();
                    if (bIsFromUpdatePage)
                    {
                        // in updates page, determine which targets have been added
                        szInitialAuthTargetOids = (String)daf.get("initialAuthTargetOids");
                        // For example, initial ",12,34" and updated "12,34,56" yield [56]. The
                        // first added target is preselected on the page.
                        alAddedAuthTargetOids = getAddedAuthTargetOids(
                            szInitialAuthTargetOids,
                            szUpdatedAuthTargetOids);

                        if (alAddedAuthTargetOids.size() > 0)
                        {
                            daf.set("authTargetOidToSelect", alAddedAuthTargetOids.get(0));
                        }

                        // save new initial set of targets
                        daf.set("initialAuthTargetOids", szUpdatedAuthTargetOids);
                    }

                    // this is a map of <target_oid> -> <rights_strings_for_that_target>
                    HashMap hmTargetRightStates = new HashMap();

                    Iterator iter1 = mGroupMapRights.entrySet().iterator();
                    while (iter1.hasNext())
                    {
                        Map.Entry me = (Map.Entry)iter1.next();
                        Long lTargetOid = (Long)me.getKey();
                        Map mUserRights = (Map)me.getValue();

                        // The codes 0, 1 and 2 select the allow, deny and inherit states, matching
                        // the order described below.
                        String szAllowStates = RightsHelper.getRightStates(0, mUserRights);
                        String szDenyStates = RightsHelper.getRightStates(1, mUserRights);
                        String szInheritStates = RightsHelper.getRightStates(2, mUserRights);

                        Map mUserRightsInherited =
                            (Map)mGroupMapRightsInherited.get(lTargetOid);

                        // A target with no inherited entry shows empty parent states instead of
                        // failing on a null map.
                        String szAllowInherited = RightsHelper.getEmptyRightsString();
                        String szDenyInherited = RightsHelper.getEmptyRightsString();

                        if (mUserRightsInherited != null)
                        {
                            szAllowInherited = RightsHelper.getRightStates(0, mUserRightsInherited);
                            szDenyInherited = RightsHelper.getRightStates(1, mUserRightsInherited);
                        }

                        // if this target was newly added, the initial state should be unchecked
                        if (bIsFromUpdatePage)
                        {
                            // Targets that were just added use the added-objects state encoding
                            // instead of the stored states.
                            if (alAddedAuthTargetOids.contains(lTargetOid))
                            {
                                szAllowStates = RightsHelper.getRightStatesForAddedObjects(0, mUserRights);
                                szDenyStates = RightsHelper.getRightStatesForAddedObjects(1, mUserRights);
                                szInheritStates = RightsHelper.getRightStatesForAddedObjects(2, mUserRights);
                            }
                        }

                        // for each user, there are 5 states for each right
                        // the first 2 represent the allow and deny fields of the object
                        // the 3rd represents the inherit field of the object
                        // the second 2 represent the allow and deny fields of the parent object

                        // order:       #1          #2          #3              #4                  #5
                        // Allow Field  Deny Field  Inherit Flag <parent Allow> <parent Deny>
                        hmTargetRightStates.put(
                            lTargetOid + "",
                            szAllowStates + szDenyStates + szInheritStates + szAllowInherited + szDenyInherited);
                    }

                    // keep the states already in the form for targets that were not newly added
                    Map map = (Map)daf.get("authTargetAccessRightStates");
                    // The states already in the form override recomputed ones for targets that
                    // were not just added, so unsaved edits survive a trip to the update page.
                    // Entries for targets no longer in the recomputed map are dropped.
                    if (map != null)
                    {
                        Iterator iter2 = map.entrySet().iterator();

                        while (iter2.hasNext())
                        {
                            Map.Entry me = (Map.Entry)iter2.next();
                            String szTargetOid = (String)me.getKey();
                            String szStates = (String)me.getValue();

                            // Form keys are strings while the added list holds Longs, so the key
                            // is converted before the lookup.
                            if (!alAddedAuthTargetOids.contains(Long.valueOf(szTargetOid)))
                            {
                                if (hmTargetRightStates.containsKey(szTargetOid))
                                {
                                    hmTargetRightStates.put(szTargetOid, szStates);
                                }
                            }
                        }
                    }

                    daf.set("authTargetAccessRightStates", hmTargetRightStates);
                }
            }
        }
        catch (ExceptionRequestFailed erf)
        {
            // Any ExceptionRequestFailed from the authorizer lands here. It is reported as a
            // failure to read target rights and leaves the request marked in error.
            Trace.logError(
                    "AssignAccessRightsAction:Init",
                    "Unable to get target rights",
                    erf);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.user.target.get"));
            markInError(request);
        }
        catch (SQLException sqle)
        {
            Trace.logError("AssignAccessRightsAction:init" , "Unable to initialize access rights", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * UPDATE forwards to the target-update page. OK and CANCEL do nothing here because init
     * already merged their results. SAVE writes the rights, and every path except UPDATE returns
     * to the input page.
     */
    @Override
    public ActionForward startAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;

        String szAction= (String)daf.get("action");
        long lDomainId = User.getThreadUser().getActiveDomainId();
        AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(lDomainId);

        if (szAction.equals(ACTION_UPDATE))
        {
            return mapping.findForward("updateAuthTargets");
        }

        // if from updates page, do nothing
        if (!szAction.equals(ACTION_OK) && !szAction.equals(ACTION_CANCEL))
        {
            if (szAction.equals(ACTION_SAVE))
            {
                // save changed rights states to each target
                HashMap hm = (HashMap)daf.get("authTargetAccessRightStates");
                String szAuthTargets = (String)daf.get("authTargetOids");
                try
                {
                    // This is the list init stored, so SAVE depends on init having run for this
                    // request.
                    Collection userCollection = (Collection)request.getAttribute("selectedUsers");
                    List listAuthTargets = new ArrayList();

                    // Rights are read and written one group at a time, using a one-element array
                    // for the authorizer query.
                    Iterator iterUser = userCollection.iterator();
                    while (iterUser.hasNext())
                    {
                        AuthorizationGroup grp = (AuthorizationGroup)iterUser.next();
                        AuthorizationGroup[] grps = new AuthorizationGroup[1];
                        grps[0] = grp;

                        Iterator iterTargets = hm.entrySet().iterator();
                        while (iterTargets.hasNext())
                        {
                            Map.Entry me = (Map.Entry) iterTargets.next();
                            Long lAuthTargetOid = Long.valueOf((String) me.getKey());
                            // get the rights data string (concatenation of all 5 rights states for each right)

                            String szAccessRights = (String)me.getValue();

                            // The first three 32-character segments are the allow, deny and
                            // inherit states. The parent segments after offset 96 are not used for
                            // saving.
                            String szAllowedRights = szAccessRights.substring(0, 32);
                            String szDeniedRights = szAccessRights.substring(32, 64);
                            String szInheritedRights = szAccessRights.substring(64, 96);

                            AuthorizationTarget aTgt =
                                AuthorizerHelper.getAuthorizationTarget(lAuthTargetOid);

                            // skip targets that can no longer be found
                            if (aTgt != null)
                            {
                                AuthorizationTarget[] authTargets = new AuthorizationTarget[1];
                                authTargets[0] = aTgt;

                                // The group's current rights are changed in place by
                                // getUpdatedAccessRights and then written back. Flags the page did
                                // not send keep their current values.
                                Rights rightsCurrent = ai.getRights(grps, aTgt);
                                Set setRightsToAuthTarget = aTgt.getSupportedRights();

                                Rights rightsNew = getUpdatedAccessRights(
                                    rightsCurrent,
                                    szAllowedRights,
                                    szDeniedRights,
                                    szInheritedRights,
                                    aTgt,
                                    setRightsToAuthTarget);

                                // ensure the auth target oid is a valid target for the user
                                // if valid, assign new rights to the auth target
                                // if not valid, set all the auth target rights to 0
                                try
                                {
                                    // Both sides are wrapped in commas and whitespace is removed,
                                    // so only whole oids match. For example "12, 34" becomes
                                    // ",12,34," and ",34," is found while ",3," is not. A target
                                    // with states but no longer in the list gets all its rights
                                    // cleared.
                                    int nPos = ("," + szAuthTargets.replaceAll("\\s", "") + ",").indexOf("," + lAuthTargetOid + ",");
                                    if (nPos != -1)
                                    {
                                        // valid aTgt oid
                                        ai.setRights(grp, aTgt, rightsNew);
                                    }
                                    else
                                    {
                                        // invalid auth target oid, clear all its rights
                                        Rights rights = new Rights();
                                        ai.setRights(grp, aTgt, rights);
                                    }

                                    // Each target is recorded once for the audit entry, no matter
                                    // how many groups were written to it.
                                    if (!listAuthTargets.contains(aTgt))
                                    {
                                        listAuthTargets.add(aTgt);
                                    }
                                }
                                catch (ExceptionRequestFailed erf)
                                {
                                    // A failure for one group and target adds an error but does
                                    // not stop the loop, so the remaining pairs are still saved.
                                    Trace.logError(
                                            "AssignAccessRightsAction:startAction",
                                            "Unable to assign access rights to user " + grp.getName(),
                                             erf);
                                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.user.target.save"));
                                }
                            }
                        }
                    }
                    // Runs after all writes, even when some of them failed.
                    updateAuditEventLog(daf, userCollection, listAuthTargets);
                }
                catch (SQLException sqle)
                {
                    Trace.logError(
                            "AssignAccessRightsAction:startAction",
                            "Unable to save access rights",
                            sqle);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                }
            }
        }
        return mapping.getInputForward(); // no forwarding, stay on jsp page
    }

    /**
     * Builds one audit entry listing the changed groups and targets by name. The names within each
     * list are separated by a NUL character.
     */
    protected void updateAuditEventLog(
            DynaActionForm daf,
            Collection userCollection,
            List listAuthTargets)
            throws SQLException
    {
        Domain domain = User.getThreadUser().getActiveDomain();
        String szUser = User.getThreadUser().getName();
        String szAuthTargets = "";

        Iterator iterAuthTargets = listAuthTargets.iterator();

        while (iterAuthTargets.hasNext())
        {
            AuthorizationTarget aTgt = (AuthorizationTarget)iterAuthTargets.next();
            long lAuthTargetOid = aTgt.getOid();
            // it is a system or domain unit group
            UnitGroup ug = UnitGroup.find(lAuthTargetOid);
            if (ug == null)
            {
                // it is a domain unit
                Unit unit = Unit.find(lAuthTargetOid);
                if (unit != null)
                {
                    szAuthTargets = szAuthTargets + unit.getName();
                }
            }
            else
            {
                szAuthTargets = szAuthTargets + ug.getName();
            }

            if (iterAuthTargets.hasNext())
            {
                szAuthTargets = szAuthTargets + '\0';
            }
        }

        String szObjects = "";
        Iterator iterUsers = userCollection.iterator();
        while (iterUsers.hasNext())
        {
            AuthorizationGroup ag = (AuthorizationGroup)iterUsers.next();
            szObjects = szObjects + ag.getName();

            if (iterUsers.hasNext())
            {
                szObjects = szObjects + '\0';
            }
        }

        // Nothing is logged unless at least one group and one target were involved.
        if (userCollection.size() > 0 && listAuthTargets.size() > 0)
        {
            AuditLogService.log(domain,
                    AuditEvent.EVENT_ACCESS_CONTROL_MODIFIED,
                    szUser,
                    new String[] { szObjects, szAuthTargets });
        }
    }

    /**
     * Lists the targets that can be added: non-personal unit groups owned by the active domain,
     * plus managed units of that domain. Implicitly included targets are left out because they are
     * already shown. The result is an oid-to-name map in the availAuthTargets request attribute.
     */
    protected void initUpdateAuthTargetPage(HttpServletRequest request, Set implicitIncludes) throws SQLException
    {
        try
        {
            Domain domain = User.getThreadUser().getActiveDomain();

            List listUnitGroups = UnitGroup.findAllByOwner(transaction, domain);

            // make Hashmap of available unit groups to assign rights to
            HashMap hmAvailAuthTargets = new HashMap();
            Iterator iter = listUnitGroups.iterator();

            while (iter.hasNext())
            {
                UnitGroup ug = (UnitGroup) iter.next();
                if (!ug.isPersonal())
                {
                    // Keys are Longs to match the Long oids in implicitIncludes. A key of a
                    // different type would never match.
                    Object key = new Long(ug.getOid());
                    if (!implicitIncludes.contains(key))
                    {
                        hmAvailAuthTargets.put(key,ug.getName());
                    }
                }
            }

            // get all Units in current domain
            listUnitGroups = Unit.findAll(transaction,"m_lDomainId = ?", new Object[] { new Long(domain.getOid())});

            iter = listUnitGroups.iterator();
            while (iter.hasNext())
            {
                Unit u = (Unit) iter.next();

                Object key = new Long(u.getOid());
                if (!implicitIncludes.contains(key))
                {
                    if (!u.isUnManaged(transaction))
                    {
                        hmAvailAuthTargets.put(key,u.getName());
                    }
                }
            }

            request.setAttribute("availAuthTargets", hmAvailAuthTargets);
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Returns, as Longs and in updated-list order, the oids in the updated list that are missing
     * from the initial list. Both lists are split on commas and trimmed, so empty tokens and
     * spaces do not matter. Removed targets are not reported.
     */
    protected List getAddedAuthTargetOids(String szInitialAuthTargetOids, String szUpdatedAuthTargetOids)
    {
        ArrayList alAuthTargetOids = new ArrayList();
        StringTokenizer stUpdated = new StringTokenizer(szUpdatedAuthTargetOids, ",");

        while (stUpdated.hasMoreTokens())
        {
            String szUpdatedOid = stUpdated.nextToken().trim();

            // check if updated oid is in original list
            boolean bFound = false;
            StringTokenizer stInitial = new StringTokenizer(szInitialAuthTargetOids, ",");
            while (stInitial.hasMoreTokens())
            {
                String szInitialOid = stInitial.nextToken().trim();
                if (szInitialOid.equals(szUpdatedOid))
                {
                    // this updated target is from the original set
                    bFound = true;
                    break;
                }
            }

            if (!bFound)
            {
                // this oid is newly added
                alAuthTargetOids.add(Long.valueOf(szUpdatedOid));
            }
        }

        return alAuthTargetOids;
    }

    /**
     * Each oid is tried as a user first and then as a user group. Unknown oids are skipped, and a
     * null or empty string gives an empty list. Tokens are not trimmed, so each one must be plain
     * digits or parseLong throws NumberFormatException.
     */
    protected List getSelectedAuthGroups(String szOids) throws SQLException
    {
        ArrayList alAuthGroups = new ArrayList();

        if ((szOids == null) || (szOids.length() == 0))
        {
            return alAuthGroups;
        }

        StringTokenizer st = new StringTokenizer(szOids, ",");

        while (st.hasMoreTokens())
        {
            long lOid = Long.parseLong(st.nextToken());

            User user = User.find(lOid);
            if (user != null)
            {
                alAuthGroups.add(user);
            }
            else
            {
                UserGroup ug = UserGroup.find(lOid);
                if (ug != null)
                {
                    alAuthGroups.add(ug);
                }
            }
        }

        return alAuthGroups;
    }

    /**
     * Builds the rights list shown for the selected groups from all supported rights, sorted
     * ascending by the TreeSet. For example, rights {3,1} give ",1,3".
     */
    protected String getAccessRightsToDisplay(Collection userCollection)
    {
        String szAccessRights = "";

        // sort the rights before adding them to the interface
        TreeSet setRights = new TreeSet(NmmHelper.getAllSupportedRights());
        Iterator iter = setRights.iterator();

        while (iter.hasNext())
        {
            Integer nRight = (Integer)iter.next();
            szAccessRights += "," + nRight.intValue();
        }

        return szAccessRights;
    }

    /**
     * Same encoding, limited to the rights this target supports. A null set yields "", which
     * callers store as the target's available rights.
     */
    protected String getAccessRightsToDisplay(AuthorizationTarget tgt)
    {
        String szAccessRights = "";

        Set setRightsForAuthTarget = tgt.getSupportedRights();
        if (setRightsForAuthTarget == null)
            return szAccessRights;

        TreeSet setRights = new TreeSet(setRightsForAuthTarget);
        Iterator iter = setRights.iterator();

        while (iter.hasNext())
        {
            Integer nRight = (Integer)iter.next();
            szAccessRights += "," + nRight.intValue();
        }

        return szAccessRights;
    }

    /**
     * Walks each right index up to the length of the allow string and applies the page's T/F
     * characters to the given Rights, which it changes and returns. An inherit 'T' clears allow
     * and deny and skips the rest for that right. Deny 'T' clears allow. Any character other than
     * t, T, f or F leaves that flag unchanged. Rights the target does not support are reset to
     * inherit only.
     */
    protected Rights getUpdatedAccessRights(
        Rights rights,
        String szAllowedStates,
        String szDeniedStates,
        String szInheritedStates,
        AuthorizationTarget tgt,
        Set setRightsToAuthTarget)
    {
        // update the given rights in place

        Rights rUpdated = rights;

        int nNumRights = szAllowedStates.length();
        char cState;

        for (int nRight = 0; nRight < nNumRights; nRight++)
        {
            if (setRightsToAuthTarget.contains(new Integer(nRight)))
            {
                // inherit flag
                cState = szInheritedStates.charAt(nRight);

                // For example, inherit "F", deny "F" and allow "T" give inherit off, deny off and
                // allow on for that right.
                switch (cState)
                {
                    case 't':
                    case 'T':
                        rUpdated.setAllowFlag(nRight, false);
                        rUpdated.setDenyFlag(nRight, false);
                        rUpdated.setInheritFlag(nRight, true);
                        continue;
                    case 'f':
                    case 'F':
                        rUpdated.setInheritFlag(nRight, false);
                        break;
                }

                // deny flag next
                cState = szDeniedStates.charAt(nRight);
                // Deny is applied before allow, so deny 'T' together with allow 'T' ends with both
                // flags set.
                switch (cState)
                {
                    case 't':
                    case 'T':
                        rUpdated.setAllowFlag(nRight, false);
                        rUpdated.setDenyFlag(nRight, true);
                        break;
                    case 'f':
                    case 'F':
                        rUpdated.setDenyFlag(nRight, false);
                        break;
                }

                // Allow flag
                cState = szAllowedStates.charAt(nRight);
                switch (cState)
                {
                    case 't':
                    case 'T':
                        rUpdated.setAllowFlag(nRight, true);
                        break;
                    case 'f':
                    case 'F':
                        rUpdated.setAllowFlag(nRight, false);
                        break;
                }
            }
            else
            {
                // An unsupported right never keeps an explicit allow or deny and always falls back
                // to inheriting.
                rUpdated.setAllowFlag(nRight, false);
                rUpdated.setDenyFlag(nRight, false);
                rUpdated.setInheritFlag(nRight, true);
            }
        }

        return rUpdated;
    }
}
