package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.auth.AuthenticatorFactory;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.license.LicenseService;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.servlet.DSViewFilter;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;

/**
 * Signs users in and out of the web interface.
 * <p>
 * authenticateUser checks a user's credentials with the authentication server the user belongs
 * to; a user the domain does not hold is looked for on the domain's external servers, and let in
 * as a virtual user when the server names at least one of the user groups set up for it. A server
 * that needs more input (the SecurID dialogues) leaves its credentials map in the session, where
 * the next call takes it up again. loginUser then binds the user to the session: the session
 * attributes the servlet filter reads, the session monitor (which logs the login and counts the
 * client licence), and the flags for an expired password and a client licence violation.
 */
public class LoginHelper
{
    private static final String TRACE_CONTEXT = "LoginHelper";

    /** session attribute: the SessionMonitor of the signed-in user */
    private static final String SESSION_MONITOR_KEY = "_dsview_sessionMonitor";

    /** session attribute: the external user groups (names) found at sign-in */
    private static final String EXTERNAL_GROUPS_KEY = "_dsview_externalGroups";

    /** session attribute: when the user last made a request (ms), polling requests aside */
    private static final String LAST_ACCESS_KEY = "_dsview_lastAccess";

    /** request attribute: the request is a poll that does not count as the user's activity */
    private static final String IGNORE_ACCESS_KEY = "_dsview_ignoreAccess";

    /** session attributes read by the actions after a sign-in */
    private static final String PASSWORD_EXPIRED_KEY = "_password_expired";
    private static final String LICENSE_CLIENT_VIOLATION_KEY = "_license_client_violation";
    private static final String LOGIN_URL_KEY = "_login.url";

    /** the key of the map of the event details given by the callers: the client's address */
    private static final String SOURCE_ADDRESS_KEY = "AvctSourceAddress";

    private LoginHelper()
    {
    }

    /**
     * The credentials map of a sign-in that waits for more input in this session, or null.
     */
    public static HashMap getCredentialsMap(HttpSession session)
    {
        if (session == null)
        {
            return null;
        }
        return (HashMap) session.getAttribute(AuthenticatorInterface.CREDMAP);
    }

    public static void clearCredentialsMap(HttpSession session)
    {
        if (session != null)
        {
            session.removeAttribute(AuthenticatorInterface.CREDMAP);
        }
    }

    /**
     * The user of that name in the domain (virtual users aside), or null. With an authentication
     * server, only a user of that server.
     */
    public static User getUser(Domain domain, String szUsername, AuthServer authServer) throws SQLException
    {
        if (domain == null || szUsername == null)
        {
            return null;
        }
        if (authServer == null)
        {
            return User.find("m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?",
                new Object[] { domain, szUsername, Boolean.FALSE });
        }
        return User.find("m_lDomainId = ? AND m_szName = ? AND m_lAuthServerId = ? AND m_byVirtual = ?",
            new Object[] { domain, szUsername, authServer, Boolean.FALSE });
    }

    public static User authenticateUser(String szUsername, String szPassword, String szDomain,
        ActionErrors errors, HttpSession session, Map mapEvent)
    {
        return authenticateUser(szUsername, szPassword, szDomain, null, errors, session, mapEvent);
    }

    /**
     * Checks the credentials; the user when they are right, else null with the reason added to
     * errors (when given) and the failure logged. The public key of an SSH client is no
     * substitute for the password: it is checked by the SSH service before this.
     *
     * @param szDomain the name of the user's domain; null or empty for the top-level domain
     * @param mapEvent details of the attempt for the log (the client's address), may be null
     */
    public static User authenticateUser(String szUsername, String szPassword, String szDomain,
        PublicKey publicKey, ActionErrors errors, HttpSession session, Map mapEvent)
    {
        String szSource = "";
        if (mapEvent != null && mapEvent.get(SOURCE_ADDRESS_KEY) != null)
        {
            szSource = mapEvent.get(SOURCE_ADDRESS_KEY).toString();
        }
        if (szUsername == null || szUsername.length() == 0)
        {
            return fail(null, szUsername, szSource, "errors.auth.credentials", errors);
        }
        Domain domain = null;
        try
        {
            domain = findDomain(szDomain);
            if (domain == null)
            {
                return fail(null, szUsername, szSource, "errors.auth.credentials", errors);
            }
            User user = getUser(domain, szUsername, null);
            if (user != null)
            {
                // the users of a disabled server are not signed in
                AuthServer as = AuthServer.find(user.getAuthServerId());
                if (as != null && as.isDisabled())
                {
                    return fail(domain, szUsername, szSource, "errors.auth.credentials", errors);
                }
                return checkCredentials(user, szPassword, domain, szSource, errors, session);
            }

            // not a user of the domain: try the domain's external servers for a virtual user
            List servers = AuthServer.findAllEnabledServicesByDomain(domain);
            for (Iterator it = servers.iterator(); it.hasNext(); )
            {
                AuthServer as = (AuthServer) it.next();
                if (as.getType() == 1 || as.getUserGroups().isEmpty())
                {
                    continue;
                }
                User virtual = findOrMakeVirtualUser(domain, as, szUsername);
                HashMap mapCredentials = new HashMap();
                mapCredentials.put(AuthenticatorInterface.CREDMAP_KEY_USER, virtual);
                mapCredentials.put(AuthenticatorInterface.CREDMAP_KEY_PASS, szPassword);
                AuthenticatorInterface auth = AuthenticatorFactory.getAuthenticator(as.getOid());
                if (auth != null && auth.authenticate(mapCredentials) == AuthenticatorInterface.AUTH_SUCCESS)
                {
                    User user2 = (session != null) ? attemptVirtualUserLogin(virtual, session) : virtualUserGroups(virtual);
                    if (user2 != null)
                    {
                        return user2;
                    }
                }
            }
            return fail(domain, szUsername, szSource, "errors.auth.credentials", errors);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error signing in " + szUsername, sqle);
            return fail(domain, szUsername, szSource, "errors.auth.login", errors);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Authentication server error signing in " + szUsername, erf);
            return fail(domain, szUsername, szSource, "errors.auth.login", errors);
        }
        catch (ExceptionNoValue env)
        {
            Trace.logError(TRACE_CONTEXT, "No authentication server for " + szUsername, env);
            return fail(domain, szUsername, szSource, "errors.auth.login", errors);
        }
    }

    private static Domain findDomain(String szDomain) throws SQLException
    {
        if (szDomain == null || szDomain.trim().length() == 0)
        {
            return Domain.findTopLevelDomain();
        }
        return Domain.find("m_szName = ?", szDomain.trim());
    }

    /**
     * Checks the password of a user the domain holds, with the user's authentication server; a
     * waiting credentials map of the same user in the session is taken up again.
     */
    private static User checkCredentials(User user, String szPassword, Domain domain, String szSource,
        ActionErrors errors, HttpSession session) throws ExceptionRequestFailed, ExceptionNoValue
    {
        HashMap mapCredentials = getCredentialsMap(session);
        if (mapCredentials == null || !(mapCredentials.get(AuthenticatorInterface.CREDMAP_KEY_USER) instanceof User)
            || ((User) mapCredentials.get(AuthenticatorInterface.CREDMAP_KEY_USER)).getOid() != user.getOid())
        {
            mapCredentials = new HashMap();
        }
        mapCredentials.put(AuthenticatorInterface.CREDMAP_KEY_USER, user);
        mapCredentials.put(AuthenticatorInterface.CREDMAP_KEY_PASS, szPassword);

        AuthenticatorInterface auth = AuthenticatorFactory.getAuthenticator(user.getAuthServerId());
        if (auth == null)
        {
            Trace.logError(TRACE_CONTEXT, "No authentication server for " + user.getName());
            return fail(domain, user.getName(), szSource, "errors.auth.login", errors);
        }
        int nResult = auth.authenticate(mapCredentials);
        switch (nResult)
        {
            case AuthenticatorInterface.AUTH_SUCCESS:
                clearCredentialsMap(session);
                return user;
            case AuthenticatorInterface.AUTH_CONTINUE:
                // the server waits for more input: the caller prompts for it
                if (session != null)
                {
                    session.setAttribute(AuthenticatorInterface.CREDMAP, mapCredentials);
                }
                return null;
            case AuthenticatorInterface.AUTH_EXPIRED_PASSWORD:
                clearCredentialsMap(session);
                return fail(domain, user.getName(), szSource, "errors.auth.expired.password", errors);
            case AuthenticatorInterface.AUTH_ACCOUNT_DISABLED:
                clearCredentialsMap(session);
                return fail(domain, user.getName(), szSource, "errors.auth.account.disabled", errors);
            case AuthenticatorInterface.AUTH_ACCOUNT_EXPIRED:
                clearCredentialsMap(session);
                return fail(domain, user.getName(), szSource, "errors.auth.access.denied", errors);
            default:
                clearCredentialsMap(session);
                return fail(domain, user.getName(), szSource, "errors.auth.credentials", errors);
        }
    }

    private static User fail(Domain domain, String szUsername, String szSource, String szErrorKey, ActionErrors errors)
    {
        if (errors != null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(szErrorKey));
        }
        DSViewServer server = DSViewServer.getThisServer();
        AuditLogService.log(domain, AuditEvent.EVENT_AUTH_FAILURE, szUsername, new String[] {
            szUsername, (server == null) ? "" : server.getName(), szSource, "$" + szErrorKey + "$" });
        return null;
    }

    /**
     * The stored virtual user of that name and server, or a new one (not stored yet).
     */
    private static User findOrMakeVirtualUser(Domain domain, AuthServer as, String szUsername) throws SQLException
    {
        User user = User.find("m_lDomainId = ? AND m_szName = ? AND m_lAuthServerId = ? AND m_byVirtual = ?",
            new Object[] { domain, szUsername, as, Boolean.TRUE });
        if (user == null)
        {
            user = com.valtarex.dsview.server.service.GlobalInjectService.getService(User.class);
            user.setName(szUsername);
            user.setDomain(domain);
            user.setAuthServer(as);
            user.setVirtual(true);
            user.setPreemptionLevel(0);
            user.setSuspicious(false);
        }
        return user;
    }

    /**
     * The virtual user, stored, when its server puts it in at least one of the user groups set up
     * for that server; else null.
     */
    private static User virtualUserGroups(User user) throws SQLException
    {
        if (user.getUserGroupsViaAuthServer().isEmpty())
        {
            Trace.logInfo(TRACE_CONTEXT, "User " + user.getName() + " is in no user group of its server");
            return null;
        }
        if (user.getOid() == -1)
        {
            user.save();
        }
        return user;
    }

    /**
     * Lets in a user of an external server that the domain does not hold (a virtual user), when
     * the server puts the user in at least one of the user groups set up for it. The user's
     * external groups are kept in the session. Returns the (stored) user, or null.
     */
    public static User attemptVirtualUserLogin(User user, HttpSession session)
    {
        try
        {
            User stored = User.find("m_lDomainId = ? AND m_szName = ? AND m_lAuthServerId = ? AND m_byVirtual = ?",
                new Object[] { user.getDomain(), user.getName(), user.getAuthServer(), Boolean.TRUE });
            if (stored != null)
            {
                user = stored;
            }
            user = virtualUserGroups(user);
            if (user != null && session != null)
            {
                session.setAttribute(EXTERNAL_GROUPS_KEY, Collections.unmodifiableSet(new HashSet(user.getExternalGroups())));
            }
            return user;
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Database error signing in virtual user " + user.getName(), sqle);
            return null;
        }
    }

    /**
     * Gives the user the external groups found at sign-in, so they are not asked of the server
     * again on each request.
     */
    public static void restoreCachedUserGroups(User user, HttpSession session)
    {
        Set groups = (session == null) ? null : (Set) session.getAttribute(EXTERNAL_GROUPS_KEY);
        if (groups != null)
        {
            user.setExternalGroups(groups);
        }
    }

    public static void loginUser(HttpServletRequest request, User user)
    {
        loginUser(request, user, renewSession(request));
    }

    /**
     * Gives the browser a new session at sign-in, holding what the old one held but its monitor,
     * so a session id known before sign-in does not become a signed-in session.
     */
    private static HttpSession renewSession(HttpServletRequest request)
    {
        HttpSession old = request.getSession(false);
        Map attributes = new HashMap();
        if (old != null)
        {
            for (Enumeration names = old.getAttributeNames(); names.hasMoreElements();)
            {
                String szName = (String) names.nextElement();
                attributes.put(szName, old.getAttribute(szName));
            }
            attributes.remove(SESSION_MONITOR_KEY);
            old.invalidate();
        }
        HttpSession session = request.getSession(true);
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            session.setAttribute((String) entry.getKey(), entry.getValue());
        }
        return session;
    }

    /**
     * Binds the user to the session (see the class comment).
     */
    public static void loginUser(HttpServletRequest request, User user, HttpSession session)
    {
        clearCredentialsMap(session);
        session.setAttribute(DSViewFilter.USER_OID_KEY, Long.valueOf(user.getOid()));
        User imp = user.getImpersonator();
        session.setAttribute(DSViewFilter.IMPERSONATOR_OID_KEY, Long.valueOf(imp == null ? -1L : imp.getOid()));
        session.setAttribute(DSViewFilter.USER_ACT_DOMAIN_KEY, Long.valueOf(user.getDomainId()));
        if (session.getAttribute(EXTERNAL_GROUPS_KEY) == null && user.isVirtual())
        {
            session.setAttribute(EXTERNAL_GROUPS_KEY, Collections.unmodifiableSet(new HashSet(user.getExternalGroups())));
        }

        if (user.isPasswordExpired())
        {
            session.setAttribute(PASSWORD_EXPIRED_KEY, Boolean.TRUE);
        }
        else
        {
            session.removeAttribute(PASSWORD_EXPIRED_KEY);
        }

        boolean bLocal = isLocal(request);
        session.removeAttribute(LICENSE_CLIENT_VIOLATION_KEY);
        if (!bLocal)
        {
            int nLicense = LicenseService.checkAvailableLicense(user.getDomainId());
            if (nLicense != LicenseService.CLIENT_LICENSE_AVAILABLE)
            {
                session.setAttribute(LICENSE_CLIENT_VIOLATION_KEY, Integer.valueOf(nLicense));
            }
        }

        // a server that allows a user one session ends the user's others
        try
        {
            SessionMonitor.endOtherSessions(user, session);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the session settings", sqle);
        }
        // binding the monitor logs the sign-in and counts the session
        session.setAttribute(SESSION_MONITOR_KEY, new SessionMonitor(user, request.getRemoteAddr(), bLocal));

        User.setThreadUser(user);
        try
        {
            Domain.setThreadActiveDomain(user.getDomain());
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the domain of " + user.getName(), sqle);
        }
        session.setAttribute(LAST_ACCESS_KEY, Long.valueOf(System.currentTimeMillis()));
        updateSessionTimeout(request);
    }

    private static boolean isLocal(HttpServletRequest request)
    {
        try
        {
            return InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress();
        }
        catch (UnknownHostException uhe)
        {
            return false;
        }
    }

    /**
     * Signs the user in (unless the session already holds the user) and sends the browser on: to
     * the password change page when the password has expired, else to the page the user first
     * asked for, else home.
     */
    public static void completeLogin(HttpServletRequest request, HttpServletResponse response, User user)
        throws IOException
    {
        HttpSession session = request.getSession(true);
        Long oid = (Long) session.getAttribute(DSViewFilter.USER_OID_KEY);
        if (oid == null || oid.longValue() != user.getOid())
        {
            session = renewSession(request);
            loginUser(request, user, session);
        }
        if (session.getAttribute(PASSWORD_EXPIRED_KEY) != null)
        {
            redirect(request, response, "password-expired");
            return;
        }
        String szUrl = (String) session.getAttribute(LOGIN_URL_KEY);
        if (szUrl != null)
        {
            session.removeAttribute(LOGIN_URL_KEY);
            response.sendRedirect(szUrl);
            return;
        }
        goHome(request, response);
    }

    /**
     * For a user already identified (single sign-on): signs the user in and shows the login
     * page, which sends back the browser's time zone and so completes the login.
     */
    public static void startAutoLogin(HttpServletRequest request, HttpServletResponse response, User user)
        throws IOException
    {
        loginUser(request, user, renewSession(request));
        redirect(request, response, "login");
    }

    /**
     * Keeps the page asked for, to go on to after the login, and shows the login page.
     */
    public static void startLogin(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        StringBuffer sbUrl = request.getRequestURL();
        if (request.getQueryString() != null)
        {
            sbUrl.append('?').append(request.getQueryString());
        }
        request.getSession(true).setAttribute(LOGIN_URL_KEY, sbUrl.toString());
        redirect(request, response, "login");
    }

    public static void goHome(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        redirect(request, response, "home");
    }

    /**
     * Ends the session (which logs the sign-out) and shows the login page.
     */
    public static void logoutAndRedirect(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            try
            {
                session.invalidate();
            }
            catch (IllegalStateException ise)
            {
                // already invalidated
            }
        }
        User.setThreadUser(null);
        redirect(request, response, "login");
    }

    private static void redirect(HttpServletRequest request, HttpServletResponse response, String szForward)
        throws IOException
    {
        ActionForward forward = ActionServletDSView.findActionForward(szForward);
        if (forward == null)
        {
            throw new IOException("No forward named " + szForward);
        }
        response.sendRedirect(request.getContextPath() + forward.getPath());
    }

    /**
     * Marks the request as a poll (a status refresh): it does not count as the user's activity,
     * so it does not keep the session alive.
     */
    public static void ignoreAccess(HttpServletRequest request)
    {
        request.setAttribute(IGNORE_ACCESS_KEY, Boolean.TRUE);
    }

    /**
     * Sets how long the signed-in session may stay idle: the "csTimeout" minutes of the server's
     * settings (else the DSVIEW_SESSION_TIMEOUT system property, else 15), counted from the
     * user's last request that was not a poll.
     */
    public static void updateSessionTimeout(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        if (session == null || session.getAttribute(DSViewFilter.USER_OID_KEY) == null)
        {
            return;
        }
        int nTimeoutSecs = getSessionTimeoutMinutes() * 60;
        long lNow = System.currentTimeMillis();
        Long lastAccess = (Long) session.getAttribute(LAST_ACCESS_KEY);
        if (request.getAttribute(IGNORE_ACCESS_KEY) == null || lastAccess == null)
        {
            session.setAttribute(LAST_ACCESS_KEY, Long.valueOf(lNow));
            session.setMaxInactiveInterval(nTimeoutSecs);
        }
        else
        {
            long lLeft = nTimeoutSecs - (lNow - lastAccess.longValue()) / 1000;
            if (lLeft <= 0)
            {
                session.invalidate();
            }
            else
            {
                session.setMaxInactiveInterval((int) lLeft);
            }
        }
    }

    private static int getSessionTimeoutMinutes()
    {
        String szTimeout = null;
        try
        {
            DSViewServer server = DSViewServer.getThisServer();
            Settings set = Settings.findByOwnerAndTargetAndName(server, server, "SystemServer");
            if (set != null)
            {
                szTimeout = set.getProperty("csTimeout");
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the session timeout", sqle);
        }
        if (szTimeout == null)
        {
            szTimeout = System.getProperty("DSVIEW_SESSION_TIMEOUT", "15");
        }
        try
        {
            return Integer.parseInt(szTimeout.trim());
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "Bad session timeout " + szTimeout);
            return 15;
        }
    }
}
