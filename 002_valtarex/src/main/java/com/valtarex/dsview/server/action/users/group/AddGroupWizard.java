/*
 * Runs the pages of a wizard that adds user groups tied to an authentication server; the pages
 * share state through the WizardActionForm and hand display data to the views through request
 * attributes. The server page offers servers able to hold groups and, on validate, sets the form's
 * browse and tacacsGroups values from the chosen server's type and TACACS group method. The
 * extgroup, browse and TACACS pages load the chosen server and fetch group names from its
 * authenticator. The preemption page saves the groups on a next move, audits each one and copies a
 * chosen built-in role's rights onto it, and the progress page picks the final view.
 */
package com.valtarex.dsview.server.action.users.group;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.auth.AuthenticationEntry;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthenticatorTACACS;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class AddGroupWizard {

    public static class AuthServerPage extends WizardPage {
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            // Keys are server oids, except the internal server, which is stored under -1; a second
            // internal server would overwrite the first entry.
            HashMap hm = new HashMap();
            try {
                List list = AuthServer.findAllEnabledServicesByDomain(User.getThreadUser().getActiveDomain());
                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    AuthServer as = (AuthServer) iter.next();
                    // The internal server is always offered, while any other server is offered
                    // only when it has an authenticator that reports group support, so a server
                    // whose getAuthenticator returns null is left out.
                    if (as.getType() == AuthServer.AUTH_SERVER_TYPE_INTERNAL) {
                        hm.put(new Long(-1), as.getName());
                    } else {
                        AuthenticatorInterface auth = as.getAuthenticator();
                        boolean bGroupsSupported = ((auth != null) && (auth.isGroupsSupported()));
                        if (bGroupsSupported) {
                            hm.put(new Long(as.getOid()), as.getName());
                        }
                    }
                }
            } catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                WizardAction.markInError(request);
            }
            // Set even after a database error, so the page still renders with the servers gathered
            // before the failure.
            request.setAttribute("authServers", new ValueSortedSet(DSViewI18n.getLocale(), hm));
        }

        @Override
        public void validate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            // authServerId holds a server oid, or -1 for the internal server as keyed in init;
            // with no selection only the base validation runs.
            Long lIsOid = (Long) waf.get("authServerId");
            if (lIsOid != null) {
                try {
                    long lOid = lIsOid.longValue();
                    AuthServer as = AuthServer.find(lOid);
                    // With no stored server for the id, the choice is handled like a plain server:
                    // no TACACS groups and browse 1.
                    if (as == null) {
                        waf.set("tacacsGroups", new Integer(0));
                        waf.set("browse", new Integer(1));
                        super.validate(szNav, request, waf, errors);
                        return;
                    }
                    int nType = as.getType();
                    // Type 3 is the same type the browse page flags as LDAP groups; the attribute
                    // holds an autoboxed Boolean.
                    request.setAttribute("ldapGroups", (nType == 3));
                    // Type 7 is taken to have an AuthenticatorTACACS, and its group method picks
                    // the flags: method 1 gives tacacsGroups 1 and browse 3 (later pages treat
                    // browse above 1 as a batch), method 2 gives tacacsGroups 2 and browse 1, and
                    // anything else gives 0 and 1.
                    if (nType == 7) {
                        AuthenticatorInterface auth = as.getAuthenticator();
                        int nGroupMethod = ((AuthenticatorTACACS) auth).getGroupMethod();
                        if (nGroupMethod == 1) {
                            waf.set("tacacsGroups", new Integer(1));
                            waf.set("browse", new Integer(3));
                        } else if (nGroupMethod == 2) {
                            waf.set("tacacsGroups", new Integer(2));
                            waf.set("browse", new Integer(1));
                        } else {
                            waf.set("tacacsGroups", new Integer(0));
                            waf.set("browse", new Integer(1));
                        }
                    } else {
                        waf.set("tacacsGroups", new Integer(0));
                        waf.set("browse", new Integer(1));
                    }
                } catch (SQLException sqle) {
                    // Unlike the init methods, a database error here does not mark the request in
                    // error, and the base validation still runs below.
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                }
            }
            super.validate(szNav, request, waf, errors);
        }
    }

    public static class ExtGroupPage extends WizardPage {
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            // Unboxing assumes authServerId was set on the server page.
            long lOid = ((Long) waf.get("authServerId")).longValue();
            boolean bEnumerable = false;
            boolean bEveryone = false;
            try {
                AuthServer as = AuthServer.find(lOid);
                request.setAttribute("authServer", as);
                AuthenticatorInterface auth = as.getAuthenticator();
                bEnumerable = ((auth != null) && (auth.isEnumerable()));
                // everyone is true while this server has no group stored with an empty name, which
                // is the name the preemption page saves when browse is 0.
                bEveryone = UserGroup.count("m_lAuthServerId = ? AND m_szName = ?",
                                            new Object[] { as, ""}) == 0;
            } catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                WizardAction.markInError(request);
            }
            request.setAttribute("enumerable", Boolean.valueOf(bEnumerable));
            request.setAttribute("everyone", Boolean.valueOf(bEveryone));
        }
    }

    public static class TacacsGroupNamePage extends WizardPage {
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            long lOid = ((Long) waf.get("authServerId")).longValue();
            try {
                AuthServer as = AuthServer.find(lOid);
                request.setAttribute("authServer", as);
            } catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                WizardAction.markInError(request);
            }
        }
    }

    public static class TacacsPrivLevelPage extends WizardPage {
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            long lOid = ((Long) waf.get("authServerId")).longValue();
            try {
                AuthServer as = AuthServer.find(lOid);
                request.setAttribute("authServer", as);

                AuthenticatorInterface auth = as.getAuthenticator();
                List groupList = new ArrayList();
                TextQuery tq = null;
                // With no authenticator the result is 3, which falls into the error branch; tq
                // stays null, so the groups are enumerated without a filter.
                int nResult = ((auth == null) ? 3 : auth.enumGroups(groupList, tq));

                // Only 0 counts as success here, so a partial result (4, which the browse page
                // accepts) is reported as a browse error.
                if (nResult == 0) {
                    Collator collator = DSViewI18n.getCollator();
                    Collections.sort(groupList, new AuthenticationEntry.Comparator(collator));
                    request.setAttribute("groupList", groupList);
                } else {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.auth.browse"));
                    WizardAction.markInError(request);
                }
            } catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                WizardAction.markInError(request);
            }
        }

    }

    public static class BrowseGroupsPage extends WizardPage {
        @Override
        public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            long lOid = ((Long) waf.get("authServerId")).longValue();
            try {
                boolean bEnumerable = false;
                boolean bEveryone = false;
                // Repeats the extgroup page setup so that returning "extgroup" below can redisplay
                // that page with its enumerable and everyone flags.
                try {
                    AuthServer as = AuthServer.find(lOid);
                    request.setAttribute("authServer", as);
                    AuthenticatorInterface auth = as.getAuthenticator();
                    bEnumerable = ((auth != null) && (auth.isEnumerable()));
                    bEveryone = UserGroup.count("m_lAuthServerId = ? AND m_szName = ?",
                                                new Object[] { as, ""}) == 0;
                } catch (SQLException sqle) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    WizardAction.markInError(request);
                }
                request.setAttribute("enumerable", Boolean.valueOf(bEnumerable));
                request.setAttribute("everyone", Boolean.valueOf(bEveryone));

                // Looked up again outside the inner try, so a database error at this point reaches
                // the outer catch and returns "failed".
                AuthServer as = AuthServer.find(lOid);
                request.setAttribute("authServer", as);

                List groupList = new ArrayList();
                AuthenticatorInterface auth = as.getAuthenticator();
                // A filter sent with the request takes precedence over the one kept in the form.
                String szFilter = request.getParameter("filter");
                if (StringUtils.isEmpty(szFilter)) {
                    szFilter = (String) waf.get("filter");
                }
                // 3 stays the result when the server has no authenticator, which leads to the
                // error branch.
                int nResult = 3;
                boolean remoteFilter = false;
                Boolean ldapGroups = false;
                if (auth != null) {
                    int nType = as.getType();
                    ldapGroups = Boolean.valueOf(nType == 3);
                    Trace.logInfo("AddGroupWizard$BrowseGroupsPage:action", ((ldapGroups.booleanValue()) ? "AD Auth type" : "NOT AD Auth Type"));
                    // Remote filtering needs both filterMethod 1 and an LDAP server (type 3); for
                    // example, filterMethod 1 on a type-7 server still filters locally.
                    Integer filterMethod = (Integer) waf.get("filterMethod");
                    if (filterMethod != null && filterMethod.intValue() == 1) {
                        remoteFilter = ldapGroups.booleanValue();
                    }
                    TextQuery tq = null;
                    // A null, empty or whitespace-only filter leaves tq null, so every group is
                    // enumerated.
                    if (szFilter != null && szFilter.trim().length() > 0) {
                        tq = new TextQuery(szFilter);
                        tq.setLocal(!remoteFilter);
                        Trace.logInfo("AddGroupWizard$BrowseGroupsPage:action", "Filter was provided");
                    }

                    Trace.logInfo("AddGroupWizard$BrowseGroupsPage:action", ((remoteFilter) ? "Will call enumGroups and filter Remotely" : "Will call enumGroups and filter locally"));
                    nResult = auth.enumGroups(groupList, tq);
                }
                // 0 is a complete result, 4 a partial one
                if (nResult == 0 || nResult == 4) {
                    Trace.logInfo("AddGroupWizard$BrowseGroupsPage:action", "Received successful result");
                    Collator collator = DSViewI18n.getCollator();
                    Collections.sort(groupList, new AuthenticationEntry.Comparator(collator));
                    request.setAttribute("groupList", groupList);
                    if (nResult == 4) {
                        request.setAttribute("partialList", new Boolean(true));
                    } else {
                        request.setAttribute("partialList", new Boolean(false));
                    }
                    if (groupList.isEmpty() && szFilter != null) {
                        waf.set("name",""); // will cause it to show empty list on first attempt
                    }
                } else {
                    Trace.logError("AddGroupWizard$BrowseGroupsPage:action", "Error, Received unsuccessful result from search.");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.auth.browse"));
                    // Sends the user back to the extgroup page, whose attributes were set above,
                    // with a browse error.
                    return "extgroup";
                }

                // Only reached on success, since both failure paths return earlier.
                request.setAttribute("ldapGroups", ldapGroups);
            } catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "failed";
            }
            return null;
        }
    }

    public static class RolePage extends WizardPage {
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            // multiname must be set; its length together with browse decides whether one group or
            // many are being added.
            String[] szNames = ((String[]) waf.get("multiname"));
            int nLength = szNames.length;
            int nBrowse = ((Integer) waf.get("browse")).intValue();
            // Shows the localized everyone label as the name, while the save itself stores an
            // empty name for this case.
            if (nBrowse == 0) { //everybody group
                waf.set("name", DSViewI18n.getResourceBundle().getString("usergroups.name.everyone"));
            }
            // manyNew is false only for at most one name with browse 0 or 1; for example, two
            // names with browse 1, or one name with browse 3 from a TACACS server, both give true.
            if (nLength <= 1 && nBrowse <= 1) {
                request.setAttribute("manyNew", new Boolean(false));
            }
            else { request.setAttribute("manyNew", new Boolean(true)); }
            // the roles to choose from: the built-in groups, by the name the save looks up
            try {
                HashMap hmRoles = new HashMap();
                // Built-in groups are type 1 in the active domain, and those with an empty
                // assigned name are left out of the role list.
                for (Iterator it = UserGroup.findAll("m_lDomainId = ? AND m_nType = ?", new Object[] {
                         User.getThreadUser().getActiveDomain(), new Integer(1) }).iterator(); it.hasNext(); ) {
                    UserGroup ug = (UserGroup) it.next();
                    if (ug.getAssignedName().length() > 0) { hmRoles.put(ug.getAssignedName(), ug.getName()); }
                }
                request.setAttribute("roles", new ValueSortedSet(hmRoles));
            } catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                WizardAction.markInError(request);
            }
        }
    }

    public static class PreemptionLevelPage extends WizardPage {
        @Override
        public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            String[] szNames = ((String[]) waf.get("multiname"));
            int nLength = szNames.length;
            int nBrowse = ((Integer) waf.get("browse")).intValue();
            // Same one-or-many rule as the role page; this page is also flagged as the finish
            // page.
            if (nLength <= 1 && nBrowse <= 1) { request.setAttribute("manyNew", new Boolean(false)); }
            else { request.setAttribute("manyNew", new Boolean(true)); }
            request.setAttribute("isFinishPage", new Boolean(true));
        }

        @Override
        public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            String[] szNames = ((String[]) waf.get("multiname"));
            int nLength = szNames.length;
            int nBrowse = ((Integer) waf.get("browse")).intValue();
            // Single-group path: nothing is saved unless the user moves next, so going back leaves
            // the database unchanged.
            if (nLength <= 1 && nBrowse <= 1) {
                request.setAttribute("manyNew", new Boolean(false));
                long lId = 0;
                Domain domain = null;
                UserGroup group = null;
                if (szDir.equals(NAV_NEXT)) {
                    try {
                        domain = User.getThreadUser().getActiveDomain();
                        // A fresh group instance comes from the injector and is filled from form
                        // values collected on the earlier pages.
                        group = GlobalInjectService.getService(UserGroup.class);
                        group.setDomainId(domain.getOid());
                        // Type 2 is the type the group list shows as user-defined, as opposed to
                        // built-in type 1.
                        group.setType(2);
                        lId = ((Long) waf.get("authServerId")).longValue();
                        group.setAuthServerId(lId);
                        group.setPreemptionLevel(((Integer) waf.get("preemptionLevel")).intValue());

                        // For the everyone choice the stored name is empty, which is what the
                        // extgroup page counts to decide whether that choice is still offered.
                        if (nBrowse == 0) { group.setName(""); }
                        else { group.setName((String) waf.get("name")); }

                        // The group is saved and its addition audited before any rights are
                        // assigned.
                        group.save();
                        AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USERGROUP_ADDED,
                                            User.getThreadUser().getName(), new String[] { group.getDisplayName() });
                        // Groups on the internal server (-1) get no role rights.
                        if (lId != -1) {
                            try {
                                // The role is looked up by name among the domain's built-in
                                // groups; if none matches, no rights are copied, but role-based
                                // access rights are still applied.
                                UserGroup role = UserGroup.find("m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
                                                                 new Object[] { domain, new Integer(1),
                                                                                waf.get("role") });
                                if (role != null) {
                                    AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
                                    // Copies the rights the authorizer computes for the role onto
                                    // the new group within the domain.
                                    ai.setRights(group, domain, ai.getRights(new AuthorizationGroup[] { role }, domain));
                                }
                                group.setRoleBasedAccessRights();
                            } catch (ExceptionRequestFailed erf) { // if assigning the rights fails, remove the new group
                                group.delete();
                                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                                return "failed";
                            }
                        }
                    } catch (SQLException e) {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                        return "failed";
                    }
                }
            } else {
                request.setAttribute("manyNew", new Boolean(true));
                // Batch path: only a "failed" result from navigateMulti stops here; otherwise the
                // base navigation runs.
                if (navigateMulti(szDir, request, waf, errors) == "failed") { return "failed"; }
            }
            return super.navigate(szDir, request, waf, errors);
        }

        /**
         * On a next move, creates one group per multiname entry and collects the names that
         * already exist for this domain and server. Groups created before a duplicate stay saved:
         * names a, b, c with b already present create a and c, then return "failed" with one
         * message naming b. A rights failure stops the loop at once and deletes only the group
         * being added. Any other direction returns "success" without saving.
         */
        public String navigateMulti(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            String[] szNames = ((String[]) waf.get("multiname"));
            int nLength = szNames.length;
            long lId = 0;
            Domain domain = null;
            UserGroup group = null;
            // Sized for the case where every name is a duplicate; nIndex counts the filled slots.
            String[] aszErrors = new String[nLength];
            String szGroupname = null;
            int nIndex = 0;
            if (szDir.equals(NAV_NEXT)) {
                try {
                    for (int i = 0; i < nLength; i++) {
                        szGroupname = (String) waf.get("multiname", i);
                        // The duplicate check matches name and server within the active domain, a
                        // check the single-group path does not make.
                        if (UserGroup.count("m_lDomainId = ? AND m_szName = ? AND m_lAuthServerId = ?",
                                            new Object[] { User.getThreadUser().getActiveDomain(),
                                                           szGroupname,
                                                           (Long) waf.get("authServerId") }) == 0) {
                            domain = User.getThreadUser().getActiveDomain();
                            group = GlobalInjectService.getService(UserGroup.class);
                            group.setDomainId(domain.getOid());
                            group.setType(2);
                            lId = ((Long)waf.get("authServerId")).longValue();
                            group.setAuthServerId(lId);
                            group.setPreemptionLevel(((Integer) waf.get("preemptionLevel")).intValue());
                            group.setName(szNames[i]);
                            group.save();
                            AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USERGROUP_ADDED,
                                                User.getThreadUser().getName(), new String[] { group.getDisplayName() });
                            if (lId != -1) {
                                try {
                                    UserGroup role = UserGroup.find("m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
                                                                     new Object[] { domain, new Integer(1),
                                                                                    waf.get("role") });
                                    if (role != null) {
                                        AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
                                        ai.setRights(group, domain, ai.getRights(new AuthorizationGroup[] { role }, domain));
                                    }
                                    group.setRoleBasedAccessRights();
                                } catch (ExceptionRequestFailed erf) { // if assigning the rights fails, remove the new group
                                    group.delete();
                                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                                    return "failed";
                                }
                            }
                        } else {
                            aszErrors[nIndex] = szGroupname; nIndex++; }
                    }
                } catch (SQLException e) { errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); return "failed"; }
            }
            if (nIndex == 0) { return "success"; }
            else {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("usergroups.addwizard.failed.multi.text"));
                for (int i = 0; i < nIndex; i++) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("usergroups.addwizard.failed.names.text", aszErrors[i]));
                } return "failed";
            }
        }
    }

    public static class ProgressPage extends WizardPage {
        @Override
        public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
            // Any error collected on earlier steps sends the wizard to the failure view.
            if (errors.size() > 0) { return "failed"; }
            int nBrowse = ((Integer) waf.get("browse")).intValue();
            // Unlike the earlier pages, only browse decides here: browse 3 (TACACS group method 1)
            // gives multiSuccess, while several names with browse 1 still give success.
            if (nBrowse > 1) {
                request.setAttribute("manyNew", new Boolean(true));
                return "multiSuccess";
            }
            else {
                request.setAttribute("manyNew", new Boolean(false));
                return "success";
            }
        }
    }
}
