package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Authenticator Class for LDAP
 */
public class AuthenticatorLdap extends AbstractAuthenticatorLdap
{
    public final static boolean USE_LDAP_PING =
        System.getProperty("AuthenticatorLdap.USE_LDAP_PING", "false")
            .equalsIgnoreCase("true");

    public final static int PING_THREADS =
        Integer.getInteger("AuthenticatorLdap.PING_THREADS", 30).intValue();

    public final static long MAX_PING_DELAY =
        Long.getLong("AuthenticatorLdap.MAX_PING_DELAY", 2000L).longValue();

    public final static long MAX_HOST_LOOKUP_AGE =
        Long.getLong("AuthenticatorLdap.MAX_HOST_LOOKUP_AGE", 3600000L).longValue();

    private List m_hostList = null;

    private long m_lastHostLookup = 0;

    /**
     * LDAP base dn for users
     */
    private String m_szUserBaseDN;

    /**
     * LDAP attribute name for key
     */
    private String m_szUserKeyAttr;

    /**
     * LDAP attribute name for description
     */
    private String m_szUserDisplayAttr;

    /**
     * LDAP object class for users
     */
    private String m_szUserClass;

    /**
     * LDAP base dn for groups
     */
    private String m_szGroupBaseDN;

    /**
     * LDAP object class for groups
     */
    private String m_szGroupClass;

    /**
     * LDAP attribute reference from group to user
     */
    private String m_szGroupRefAttr;

    /**
     * LDAP attribute reference from user to group
     */
    private String m_szGroupUserRefAttr;

    /**
     * authentication server name (label)
     */
    private String m_szName;

    /**
     * authentication server address
     */
    private String m_szHost;

    /**
     * authentication server port
     */
    private int m_nPort;

    /**
     * Browse state
     */
    private Integer m_nBrowseState;

    /**
     * Browse username
     */
    private String m_szBrowseUsername;

    /**
     * Browse password
     */
    private String m_szBrowsePassword;

    /**
     * Constructor
     * 
     * @param as
     * @param props
     * @param certificate
     * @throws ExceptionConstructorFailed
     */
    public AuthenticatorLdap(
        AuthServer as,
        Properties props,
        Certificate certificate)
        throws ExceptionConstructorFailed
    {
        super(as, props, certificate);
        m_szName = as.getName();
        m_szHost = props.getProperty("host");
        // The port defaults to -1 when absent. InetSocketAddress rejects ports outside 0 to 65535,
        // so getHosts throws if no port is configured.
        m_nPort = Integer.parseInt(props.getProperty("port", "-1"));
        m_szUserBaseDN = props.getProperty("userBaseDN");
        m_szUserKeyAttr = props.getProperty("userKeyAttr");
        m_szUserDisplayAttr = props.getProperty("userDisplayAttr");
        m_szUserClass = props.getProperty("userClass");
        m_szGroupBaseDN = props.getProperty("groupBaseDN");
        m_szGroupClass = props.getProperty("groupClass");
        m_szGroupRefAttr = props.getProperty("groupRefAttr");
        m_szGroupUserRefAttr = props.getProperty("groupUserRefAttr");
        // The constructor requires a "browse" property holding a decimal integer. A missing or
        // non-numeric value makes it throw.
        m_nBrowseState = new Integer(props.getProperty("browse"));
        m_szBrowseUsername = props.getProperty("browseUser");
        m_szBrowsePassword = props.getProperty("browsePassword");
    }

    /**
     * Gets a list of authentication hosts
     * 
     * @return list of authentication hosts
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getHosts()
     */
    public List getHosts()
    {
        if (USE_LDAP_PING)
        {
            // This is only the case before the first lookup has completed. Once a list is stored,
            // later calls never block here.
            if (m_hostList == null)
            {
                //There is no host list, we must find okay servers right away.

                Trace.logInfo(
                    "AuthenticatorActiveDirectory:getHosts",
                    "No Cached List of Hosts, retrieving new list");
                HostLookup hl = new HostLookup();
                // Holding the lock on the lookup across start and wait means run cannot reach its
                // notifyAll until this thread is already waiting, so the wake-up cannot be lost.
                // If interrupted, the wait ends early and m_hostList may still be null.
                synchronized (hl)
                {
                    hl.start();
                    Trace.logInfo(
                        "AuthenticatorActiveDirectory:getHosts",
                        "No Cached List of Hosts, waiting for list");

                    try
                    {
                        // Returns when the lookup calls notifyAll at the end of run. An interrupt
                        // is swallowed here, and the method then returns whatever m_hostList
                        // holds, possibly null.
                        hl.wait();
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }
            }
            else if (
                System.currentTimeMillis() - m_lastHostLookup > MAX_HOST_LOOKUP_AGE)
            {
                //Last Host Lookup is to old, retrieve an updated list in the background.

                Trace.logInfo(
                    "AuthenticatorActiveDirectory:getHosts",
                    "Cached List of Hosts to old, starting asynchronous retrieval");

                HostLookup hl = new HostLookup();
                hl.start();

            }
            Trace.logInfo(
                "AuthenticatorActiveDirectory:getHosts",
                "Returning list");

            // Can be null if the wait above was interrupted before the lookup completed.
            return m_hostList;
        }
        else
        {
            // This branch resolves the name again on every call and does no probing. Addresses
            // come back in resolver order, and the list is empty if resolution fails.
            ArrayList addrList = new ArrayList();

            try
            {
                InetAddress[] addrs = InetAddress.getAllByName(m_szHost);
                for (int nIdx = 0; nIdx < addrs.length; nIdx++)
                {
                    addrList.add(new InetSocketAddress(addrs[nIdx], m_nPort));
                }

                clearAlert("authserver.failure.resolve");
            }
            catch (UnknownHostException uhe)
            {
                Trace.logError(
                    "AuthenticatorLdap:getHost",
                    "Could Not Lookup Host",
                    uhe);
                setAlert(
                    null,
                    "authserver.failure.resolve",
                    new Object[]
                    { m_szHost, m_szName });
            }
            return addrList;
        }
    }

    /**
     * Gets authentication browsing credentials
     * 
     * @return browsing credentials
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getBrowseCredentials()
     */
    protected String[] getBrowseCredentials()
    {
        // With anonymous browsing, a pair of nulls is returned for the user DN and password.
        if (m_nBrowseState
            .equals(AuthenticatorInterface.BROWSE_STATE_ANONYMOUS))
        {
            return new String[]
            { null, null };
        }

        // A name containing '=' is treated as a full DN and used as is. Any other name is built
        // into one, for example "uid" and "admin" with base "ou=people,dc=x" give
        // "uid=admin,ou=people,dc=x".
        if (m_szBrowseUsername.indexOf('=') != -1)
        {
            return new String[]
            { m_szBrowseUsername, m_szBrowsePassword };
        }
        else
        {
            return new String[]
            { m_szUserKeyAttr + "=" + m_szBrowseUsername + ","
                + m_szUserBaseDN, m_szBrowsePassword };
        }
    }

    /**
     * Gets the base dn for users
     * 
     * @return base dn for users
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getUserBaseDN()
     */
    protected String getUserBaseDN()
    {
        return m_szUserBaseDN;
    }

    /**
     * Gets the attribute name for the key for users
     * 
     * @return attribute name for the key for users
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getUserKeyAttr()
     */
    protected String getUserKeyAttr()
    {
        return m_szUserKeyAttr;
    }

    /**
     * Gets the attribute name for the displayed attribute (typically the
     * description)
     * 
     * @return attribute name for the displayed attribute
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getUserDescAttr()
     */
    protected String getUserDescAttr()
    {
        return m_szUserDisplayAttr;
    }

    /**
     * Gets the object class name for users
     * 
     * @return object class name for users
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getUserClass()
     */
    protected String getUserClass()
    {
        return m_szUserClass;
    }

    /**
     * Gets the formatted version of a user for LDAP search queries
     * 
     * @param szUser user
     * @param bEscape whether to escape the user for LDAP
     * @return formatted version of user
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getFormattedUser(java.lang.String,boolean)
     */
    protected String getFormattedUser(String szUser, boolean bEscape)
    {
        // Only the escaping differs between formatted and raw users, and getUnformattedUser
        // returns the name unchanged.
        return bEscape ? escapeLdapValue(szUser) : szUser;
    }

    /**
     * Gets the unformatted version of a user for LDAP search queries
     * 
     * @param szUser user
     * @return unformatted version of user
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getUnformattedUser(java.lang.String)
     */
    protected String getUnformattedUser(String szUser)
    {
        return szUser;
    }

    /**
     * Gets the base dn for groups
     * 
     * @return base dn for groups
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getGroupBaseDN()
     */
    protected String getGroupBaseDN()
    {
        return m_szGroupBaseDN;
    }

    /**
     * Gets the object class name for groups
     * 
     * @return object class name for groups
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getGroupClass()
     */
    protected String getGroupClass()
    {
        return m_szGroupClass;
    }

    /**
     * Gets the attribute name for the group's member reference set
     * 
     * @return attribute name for the group's member reference set
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getGroupMemberAttr()
     */
    protected String getGroupMemberAttr()
    {
        return m_szGroupRefAttr;
    }

    /**
     * Gets the attribute name for the user's groups reference set
     * 
     * @return attribute name for the user's group reference set
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getGroupUserMemberAttr()
     */
    protected String getGroupUserMemberAttr()
    {
        return m_szGroupUserRefAttr;
    }

    /**
     * Gets the user filter constraint for LDAP search queries
     * 
     * @return user filter constraint
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getUserConstraint()
     */
    protected String getUserConstraint()
    {
        // No extra user filter is added to searches.
        return null;
    }

    /**
     * Gets the group filter constraint for LDAP search queries
     * 
     * @return group filter constraint
     * @see com.valtarex.dsview.server.auth.AbstractAuthenticatorLdap#getGroupConstraint()
     */
    protected String getGroupConstraint()
    {
        // No extra group filter is added to searches.
        return null;
    }

    /**
     * This runs one background resolution and TCP probe cycle, then publishes the reachable
     * addresses, fastest first.
     */
    private class HostLookup extends Thread
    {

        private volatile int m_nTotalPings = 0;

        /**
         * Every resolved address is recorded here, whether or not it answered, so it can serve as
         * the fallback list.
         */
        private Set m_records = new HashSet();

        private List m_receivedConnects = Collections.synchronizedList(new ArrayList());

        public HostLookup()
        {
            super("LDAP Host Lookup [" + m_szHost + "]");
            setPriority(Thread.MIN_PRIORITY);
            // As a daemon thread, a lookup still running does not keep the JVM alive.
            setDaemon(true);
        }

        public void run()
        {
            Trace.logInfo(
                "AuthenticatorLdap.HostLookup:run",
                "Looking up Ldap servers for " + m_szHost);

            // The timestamp is set when the lookup starts rather than when it ends, so a slow
            // lookup is not started again by concurrent callers.
            m_lastHostLookup = System.currentTimeMillis();

            ThreadPool threadPool = new ThreadPool("LDAP Ping", PING_THREADS);
            boolean bPoolClosed = false;
            try
            {

            //Take the given host string and figure out which ips this may resolve to.
            try
            {
                InetAddress[] addrs = InetAddress.getAllByName(m_szHost);
                for (int nIdx = 0; nIdx < addrs.length; nIdx++)
                {
                    LdapDNSRecord ldr =
                        new LdapDNSRecord(new InetSocketAddress(addrs[nIdx], m_nPort), nIdx);
                    m_records.add(ldr);
                    threadPool.queueRunnableTask(ldr);
                }

                clearAlert("authserver.failure.resolve");
            }
            catch (UnknownHostException uhe)
            {
                Trace.logError(
                    "AuthenticatorLdap:getHost",
                    "Could Not Lookup Host",
                    uhe);
                setAlert(
                    null,
                    "authserver.failure.resolve",
                    new Object[]
                    { m_szHost, m_szName });
            }

            //First wait for the threads to be started
            while (threadPool.getQueueSize() > 0)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {

                }
            }

            //Now, Wait for all the threads to finish, but not so long some one is waiting on them and not using a cache, if any exist.
            long lLimit = System.currentTimeMillis() + MAX_PING_DELAY;
            // Sleeps in 100 ms steps until every probe has finished or MAX_PING_DELAY has passed.
            // With the default 2000 ms, a caller blocked in getHosts waits at most about two
            // seconds beyond the time to drain the queue.
            while (lLimit > System.currentTimeMillis() && m_nTotalPings > 0)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {

                }
            }
            threadPool.close();
            bPoolClosed = true;

            //If no host answered, fall back to all resolved hosts.
            if (m_receivedConnects.size() == 0)
            {
                Trace
                    .logInfo(
                        "AuthenticatorLdap.HostLookup:run",
                        "No Pongs were received, perhaps UDP is not being routed. Ping is being ignored, and all resolved hosts are being used.");
                m_receivedConnects.addAll(m_records);
            }

            //If there were no records return indicate a failed connection, so there is the potential for a failed login.
            if (m_receivedConnects.size() == 0)
            {
                setAlert(
                    null,
                    "authserver.failure.connect",
                    new Object[]
                    { m_szName });
            }
            else
            {
                clearAlert("authserver.failure.connect");
            }

            //Finally, sort the list based on response from the recievedConnect
            Collections.sort(m_receivedConnects);

            List ret = new ArrayList();
            for (Iterator iter = m_receivedConnects.iterator(); iter.hasNext();)
            {
                LdapDNSRecord adr = (LdapDNSRecord) iter.next();
                if (Trace.isTraceEnabled())
                {
                    Trace.logInfo(
                        "AuthenticatorLdap.HostLookup:run",
                        "Ldap Record: "
                            + adr.getAddress()
                            + " "
                            + adr.getIndex()
                            + " "
                            + adr.getConnectTime());
                }
                ret.add(adr.getAddress());
            }
            // The new list replaces the old one in a single reference assignment, so a reader sees
            // either the old list or the new one, never a partial list. Until the first lookup
            // finishes the field stays null.
            m_hostList = ret;
            }
            finally
            {

            // Wakes the thread blocked in getHosts, which holds this same monitor while calling
            // start and only releases it in wait. Because of that, this notify cannot fire before
            // the waiter is waiting.
            synchronized (this)
            {
                notifyAll();
            }
            if (!bPoolClosed)
            {
                threadPool.close();
            }
            }
        }

        /*
         * A resolved address that is probed with a TCP connect and ordered
         * by its connect time, then by its resolution order.
         */
        private class LdapDNSRecord implements Comparable, Runnable
        {
            /*
             * Position of the address in the resolved address list.
             * Used to order records with equal connect time.
             */
            private final int m_nIndex;

            /*
             * Address and port to probe.
             */
            private final InetSocketAddress m_isa;

            /*
             * Time to connect to the address, or Integer.MAX_VALUE if no
             * connection was made. Sorted in an ascending order.
             */
            private long m_nConnectTime = Integer.MAX_VALUE;

            public LdapDNSRecord(InetSocketAddress isa, int nIndex)
            {
                synchronized (HostLookup.this)
                {
                    // The counter is incremented on the constructing thread before the task is
                    // queued. Otherwise the wait loop could see zero pending probes before any had
                    // started.
                    m_nTotalPings++;
                }

                m_isa = isa;

                m_nIndex = nIndex;
            }

            public void run()
            {
                try
                {
                    Socket sock = new Socket();
                    long lStart = System.currentTimeMillis();
                    // The timeout is cast from long to int, so MAX_PING_DELAY must fit in an int.
                    // A connect that fails or times out leaves the time at Integer.MAX_VALUE and
                    // does not add the record.
                    sock.connect(m_isa, (int) MAX_PING_DELAY);

                    synchronized (this)
                    {
                        m_nConnectTime = System.currentTimeMillis() - lStart;
                    }

                    m_receivedConnects.add(this);
                    sock.close();
                }
                catch (Exception e)
                {
                    //Okay to not connect.
                }
                finally
                {
                    synchronized (HostLookup.this)
                    {
                        // Runs whether the connect succeeded or failed, so the pending count
                        // always returns to zero once every probe has ended.
                        m_nTotalPings--;
                    }
                }
            }

            public int getIndex()
            {
                return m_nIndex;
            }

            public synchronized long getConnectTime()
            {
                return m_nConnectTime;
            }

            public InetSocketAddress getAddress()
            {
                return m_isa;
            }

            public int compareTo(Object obj)
            {
                LdapDNSRecord adr = (LdapDNSRecord) obj;

                // The sort orders records by ascending connect time and breaks ties by resolution
                // index. For example, 15 ms sorts before 40 ms, and two records of 15 ms at
                // indexes 0 and 2 keep that order.
                long ret = m_nConnectTime - adr.m_nConnectTime;

                //Use the Index to compare.
                if (ret == 0)
                    ret = m_nIndex - adr.m_nIndex;

                // The long difference is collapsed to -1, 0 or 1 rather than cast to int, so a
                // large difference cannot overflow the sign.
                return (ret < 0) ? -1 : (ret > 0) ? 1 : 0;
            }

        }

    }

    /*
     * No temporary hosts are provided for LDAP.
     */
    public List getTempHosts()
    {
        return null;
    }
}
