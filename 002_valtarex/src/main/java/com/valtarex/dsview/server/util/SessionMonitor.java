/*
 * Tracks live HTTP sessions and writes login and logout audit entries as a monitor object is bound
 * to or unbound from a session. Binding adds the session to a static id-to-session map, logs a
 * login or impersonated login, and publishes "user" status carrying the start time, plus "licuser"
 * status for non-local sessions. Unbinding undoes each of these steps and logs the session length
 * computed from that start time. The shared map is guarded by synchronizing on itself. The static
 * helpers look up sessions through the map, invalidate all of them, or invalidate a user's other
 * sessions, and each invalidation fires valueUnbound for the sessions holding a monitor.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.servlet.DSViewFilter;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionMonitor
    implements HttpSessionBindingListener
{

    /**
     * Oid of the session's user; valueBound and valueUnbound look the User up again by this oid
     * instead of using m_User.
     */
    private long m_lOid;
    private User m_User = null;
    /**
     * Oid of the impersonating user, or -1 when the session is not impersonated; -1 selects the
     * plain login event in valueBound.
     */
    private long m_lImpOid;
    private String m_szRemoteHostAddress;
    /**
     * When false, valueBound also publishes a licuser status entry holding the user's domain id.
     */
    private boolean m_bLocal;

    public SessionMonitor(User user, String szRemoteHostAddress, boolean bLocal)
    {
        m_User = user;
        m_lOid = user.getOid();
        User imp = user.getImpersonator();
        m_lImpOid = imp != null ? imp.getOid() : -1;
        m_szRemoteHostAddress = szRemoteHostAddress;
        m_bLocal = bLocal;
    }

    /**
     * Returns the live session registered under the id, or null when no monitor-bound session has
     * that id or it was already unbound.
     */
    public static HttpSession getSession(String szSessionId)
    {
        HttpSession session;
        
        synchronized(m_activeSessionMap)
        {
            session = (HttpSession)m_activeSessionMap.get(szSessionId);
        }
        
        return session;
    }

    /**
     * Registration in the map and the status entries happen even when the audit step fails,
     * because its SQLException is caught before them.
     */
    @Override
    public void valueBound(HttpSessionBindingEvent event)
    {
        // Increment the number of active sessions
        try
        {
            synchronized(m_activeSessionMap)
            {
                m_activeSessionMap.put(event.getSession().getId(), event.getSession());
        
                Trace.logInfo("SessionMonitor", "SessionMonitor has been bound, there are " + m_activeSessionMap.size() + " active sessions.");
            }

            User user = User.find(m_lOid);
            if(user != null)
            {
                String szServer = DSViewServer.getThisServer().getName();
                String szUser = user.getName();
                if(szUser == null)
                {
                    // A user with no name is treated like a failed lookup: the exception skips the
                    // audit entry and is caught below.
                    throw new SQLException();
                }
                // Only append the auth server name and groups when csAllowMultiple is enabled.
                DSViewServer thisServer = DSViewServer.getThisServer();
                Settings set = Settings.findByOwnerAndTargetAndName(thisServer, thisServer, "SystemServer");
                String szAllowMultiple = "disabled";
                if( set != null )
                    szAllowMultiple = set.getProperty( "csAllowMultiple" );
                    // This check sits outside the if above, so a missing Settings row and a
                    // missing csAllowMultiple property both leave the value "disabled".
                    if(szAllowMultiple == null)
                        szAllowMultiple = "disabled";
                
                // Any value not containing "disabled" enables the longer audit name: user "alice"
                // on auth server "ldap1" in groups Admins and the empty group becomes
                // "alice@ldap1:Admins,Everyone", with group order following the set. A name
                // already containing "@" gets no server part but still gets the groups.
                if(szAllowMultiple.indexOf("disabled") == -1)
                {
                    // Append the authentication server name to the user name
                    if ( szUser.indexOf("@") == -1) {
                        AuthServer as = user.getAuthServer();
                        if (as != null)
                        {
                            String szAuthServer = as.getName();
                            if (szAuthServer != null) {
                                szUser += "@" + szAuthServer;
                            }
                        }
                    }
                    // Append group names to the user name, e.g. user1@auth:NameGroup,Everyone,PermissionGroup
                    szUser += attachGroupNames();
                }
                // The impersonator is looked up fresh, and the impersonated event records both the
                // decorated name and the impersonator's name.
                if(m_lImpOid != -1)
                {
                    User imp = User.find(m_lImpOid);
                    AuditLogService.log(user.getDomain(), AuditEvent.EVENT_AUTH_IMPERSONATED_LOGIN, user.getName(), new String[]{szUser, imp.getName(), szServer, m_szRemoteHostAddress});
                }
                else
                {
                    AuditLogService.log(user.getDomain(), AuditEvent.EVENT_AUTH_LOGIN, user.getName(), new String[]{szUser, szServer, m_szRemoteHostAddress});
                }
            }
        }
        catch(SQLException sqle)
        {
            Trace.logInfo("SessionMonitor:valueBound", "Unable to log event");
        }

        // startTime is stored as milliseconds in text form; valueUnbound parses it back to compute
        // the session length.
        Status status = new Status();
        status.set("userOid", "" + m_lOid);
        status.set("serverOid", "" + DSViewServer.getThisServer().getOid());
        status.set("startTime", "" + System.currentTimeMillis());
        StatusSvc.setStatus("user", event.getSession().getId(), status);

        // A failed user lookup here still publishes licuser status, only without the domain entry.
        if (!m_bLocal) {
            User user = null;
            try {
                user = User.find(m_lOid);
            } catch (SQLException e) {
                
                Trace.logInfo("SessionMonitor:valueBound", "Unable to find user");
            }
            Status licStatus = new Status();
            if (user != null) {
                licStatus.set("domain", "" + user.getDomainId());
            }
            StatusSvc.setStatus("licuser", event.getSession().getId(), licStatus);        
        }

    }
    
    /**
     * Builds the ":group1,group2" suffix from the held user's external groups, returning "" when
     * there is no user or no groups. An empty group name is written as "Everyone", and the last
     * comma is cut off, so groups {"Ops", ""} give ":Ops,Everyone" in set iteration order.
     */
    String attachGroupNames()
    {
        String szGroupNames="";
        if( m_User==null )
        { 
            Trace.logInfo("SessionMonitor:attachGroupNames", "User == null");
            return( szGroupNames );
        }
        
        Set setUserGroupNames = m_User.getExternalGroups();
        if(setUserGroupNames.size() == 0)
            return szGroupNames;
        
        szGroupNames=":";
        for (Iterator iter = setUserGroupNames.iterator() ; iter.hasNext() ; )
        {
            String szUserGroupName = (String )iter.next();
            if("".equals(szUserGroupName))
            {
                szGroupNames += "Everyone,";
                continue;
            }
            szGroupNames += szUserGroupName+",";
        }
                
        szGroupNames = szGroupNames.substring(0, szGroupNames.length() -1);
        Trace.logInfo("SessionMonitor:attachGroupNames", "User "+m_User.getName() + " belongs to User Groups "+szGroupNames);
        return( szGroupNames );
    }
    
    /**
     * The audit entry here uses the decorated name as the actor and the plain name in its details,
     * the reverse of valueBound. The statuses are removed last, whether or not auditing failed.
     */
    @Override
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        synchronized(m_activeSessionMap)
        {
            m_activeSessionMap.remove(event.getSession().getId());
    
            Trace.logInfo("SessionMonitor", "SessionMonitor has been unbound, " + m_activeSessionMap.size() + " active sessions remain.");
        }

        try
        {
            Status status = StatusSvc.getStatus("user", event.getSession().getId());

            int nSessionLengthSecs = 0;

            // A missing status gives a null and an unparseable startTime gives a
            // NumberFormatException; the resulting RuntimeException is caught below and leaves the
            // length at 0.
            try
            {
                long lSessionLengthMSecs = System.currentTimeMillis() - Long.parseLong(status.get("startTime"));

                // Rounds up to whole seconds: 1001 ms gives 2, 1000 ms gives 1, and 0 ms gives 0.
                nSessionLengthSecs = (int)((lSessionLengthMSecs + 999) / 1000);
            }
            catch(RuntimeException re)
            {
                Trace.logError("SessionMonitor", "Error Determining Session Length", re);
            }

            User user = User.find(m_lOid);
            String szServer = DSViewServer.getThisServer().getName();
            if(user != null)
            {
                String szUser = user.getName();
                // Only append the auth server name when csAllowMultiple is enabled.
                DSViewServer thisServer = DSViewServer.getThisServer();
                Settings set = Settings.findByOwnerAndTargetAndName(thisServer, thisServer, "SystemServer");
                String szAllowMultiple = "disabled";
                if( set != null )
                    szAllowMultiple = set.getProperty( "csAllowMultiple" );
                    if(szAllowMultiple == null)
                        szAllowMultiple = "disabled";
                // Same rule as in valueBound, but group names are not appended to the logout name.
                if(szAllowMultiple.indexOf("disabled") == -1)
                {
                    if ( szUser.indexOf("@") == -1) {
                        AuthServer as = user.getAuthServer();
                        if (as != null)
                        {
                            String szAuthServer = as.getName();
                            if (szAuthServer != null)
                                szUser += "@" + szAuthServer;
                        }
                    }
                }
                
                AuditLogService.log(user.getDomain(), AuditEvent.EVENT_AUTH_LOGOUT, szUser, new String[]{user.getName(), szServer, m_szRemoteHostAddress, "" + nSessionLengthSecs});
            }
        }
        catch(SQLException sqle)
        {
            Trace.logInfo("SessionMonitor:valueUnbound", "Unable to log event");
        }

        StatusSvc.removeStatus("user", event.getSession().getId());
        StatusSvc.removeStatus("licuser", event.getSession().getId());
    }

    /**
     * The map values are copied under the lock and invalidated after releasing it, because each
     * invalidation unbinds the monitor, which removes its entry from the map.
     */
    public static void logoffAllUsers()
    {
        Iterator it;
        synchronized(m_activeSessionMap)
        {
            Trace.logInfo("SessionMonitor", "Attempting to logoff " + m_activeSessionMap.size() + " active sessions.");

            it = new ArrayList(m_activeSessionMap.values()).iterator();
        }

        while(it.hasNext())
        {
            Object session = it.next();
            if(session instanceof HttpSession)
            {
                ((HttpSession)session).invalidate();
            }
            else
            {
                Trace.logError("SessionMonitor", "Expecting a type (HttpSession) and got (" + session.getClass().getName() + ").");
            }
        }
    }

    /**
     * Ends the user's sessions other than the one given where the server's settings allow a user
     * one session only (csAllowMultiple disabled, as the audit entry of valueBound reads it).
     */
    public static void endOtherSessions(User user, HttpSession session) throws SQLException
    {
        DSViewServer thisServer = DSViewServer.getThisServer();
        Settings set = Settings.findByOwnerAndTargetAndName(thisServer, thisServer, "SystemServer");
        // Unlike valueBound, this method also ends sessions when the Settings row or the property
        // is missing; only a present value lacking "disabled" returns early.
        String szAllowMultiple = (set == null) ? null : set.getProperty("csAllowMultiple");
        if (szAllowMultiple != null && szAllowMultiple.indexOf("disabled") == -1)
        {
            return;
        }
        ArrayList others = new ArrayList();
        synchronized(m_activeSessionMap)
        {
            for (Iterator it = m_activeSessionMap.values().iterator(); it.hasNext(); )
            {
                HttpSession other = (HttpSession) it.next();
                try
                {
                    // Other sessions are matched by the user oid stored under
                    // DSViewFilter.USER_OID_KEY, compared as a Long, and the given session is
                    // excluded by identity.
                    if (other != session && Long.valueOf(user.getOid()).equals(other.getAttribute(DSViewFilter.USER_OID_KEY)))
                    {
                        others.add(other);
                    }
                }
                catch (IllegalStateException ise)
                {
                    // ended meanwhile
                }
            }
        }
        // invalidate unbinds the monitor, which locks and modifies the map
        for (Iterator it = others.iterator(); it.hasNext(); )
        {
            ((HttpSession) it.next()).invalidate();
        }
    }

    /**
     * Maps session id to HttpSession for each session with a bound monitor; every access
     * synchronizes on this map.
     */
    private static HashMap m_activeSessionMap = new HashMap();
}
