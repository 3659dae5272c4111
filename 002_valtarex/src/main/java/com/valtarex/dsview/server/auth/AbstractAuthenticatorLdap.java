package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.pki.PKIPolicy;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.dsview.server.util.bean.TextQuery.AndQuery;
import com.valtarex.dsview.server.util.bean.TextQuery.NotQuery;
import com.valtarex.dsview.server.util.bean.TextQuery.OrQuery;
import com.valtarex.dsview.server.util.bean.TextQuery.PhraseQuery;
import com.valtarex.dsview.server.util.bean.TextQuery.Query;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;
import com.sun.jndi.ldap.BerDecoder;
import com.sun.jndi.ldap.BerEncoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ControlFactory;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapReferralException;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Subclasses describe the directory through the abstract getters, and this class supplies
 * connection pooling, SSL trust selection, paging, referral chasing and Kerberos binds. Each
 * instance serves one configured auth server and owns its pool, unavailable-host table, DN cache
 * and alert set. The SSL socket factory and the Kerberos client are static and shared by all
 * instances.
 */
public abstract class AbstractAuthenticatorLdap implements AuthenticatorInterface
{
    /**
     * Values of the numeric "ssl" property. The constructor also maps the non-numeric value "true"
     * onto one of the last two modes.
     */
    public static final int SSL_MODE_NONE = 0;
    public static final int SSL_MODE_TRUST_ALL = 1;
    public static final int SSL_MODE_CERTIFICATE = 2;

    /**
     * Socket factory for policy-checked SSL, built once in the static block. It stays null if the
     * TLS context could not be created.
     */
    private static final SSLSocketFactory m_policyBasedSocketFactory;
    private static final String KERBEROS_DEBUG;
    /**
     * One Kerberos client shared by all authenticators, so its synchronized methods serialize
     * Kerberos logins across every instance.
     */
    private static final KerberosClient m_kerberosClient;

    /* ---------------------------------------------------------------------- */

    static
    {
        // Builds the policy-based TLS factory. Both failure cases are only logged, and
        // m_policyBasedSocketFactory is then left null.
        SSLContext sslc = null;
        SSLSocketFactory sf = null;
        try
        {
            sslc = SSLContext.getInstance("TLS");
            // The key manager returns null for every chain, key and alias, so no client
            // certificate is presented. The trust manager hands each server chain to the PKI
            // policy of the domain set for the current thread.
            sslc
                    .init(
                    		new KeyManager[] { new X509KeyManager()
			        		{
								public X509Certificate[] getCertificateChain(String szAlias)
								{
									return null;
								}
			
								public PrivateKey getPrivateKey(String szAlias)
								{
									return null;
								}
			
								public String chooseClientAlias(
										String[] aszKeyType, Principal[] apIssuers,
										Socket socket)
								{
									return null;
								}
			
								public String chooseServerAlias(
										String aszKeyType, Principal[] apIssuers,
										Socket socket)
								{
									return null;
								}
			
								public String[] getClientAliases(String szKeyType,
										Principal[] apIssuers)
								{
									return null;
								}
			
								public String[] getServerAliases(String szKeyType,
										Principal[] apIssuers)
								{
									return null;
								}
			
							} }, new TrustManager[] { new PolicyBasedTrustManager()	},
                    null);
            sf = sslc.getSocketFactory();
        }
        catch (NoSuchAlgorithmException nsae)
        {
            Trace.logError("AbstractAuthenticatorLdap:<cinit>",
                    "Unable to create SSL Context", nsae);
        }
        catch (KeyManagementException kme)
        {
            Trace.logError("AbstractAuthenticatorLdap:<cinit>",
                    "Unable to create SSL Context", kme);
        }
        m_policyBasedSocketFactory = sf;

        // Debug flag read once and passed both to the JVM Kerberos debug property and to the login
        // module options. The default is "FALSE".
        KERBEROS_DEBUG = System.getProperty(
                "AbstractAuthenticatorLdap.KERBEROS_DEBUG", "FALSE");
        // The client is created after KERBEROS_DEBUG is assigned because its constructor reads
        // that field, so these two statements must keep this order.
        m_kerberosClient = new KerberosClient();
    }

    /* ---------------------------------------------------------------------- */

    /**
     * Timeout and retry settings for the DNS lookups of Kerberos KDCs.
     */
    public static final String DNS_TIMEOUT = System.getProperty(
            "AbstractAuthenticatorLdap.DNS_TIMEOUT", "1000");
    /**
     * Kept as strings because Realm.getKDCs puts them unchanged into the JNDI DNS environment. The
     * defaults are an initial timeout of 1000 and 2 retries.
     */
    public static final String DNS_RETRIES = System.getProperty(
            "AbstractAuthenticatorLdap.DNS_RETRIES", "2");

    /**
     * How long a realm's KDC list from DNS is reused before Realm.getKDCs queries again. 60 * 60 *
     * 1000 gives a default of 3,600,000 ms, which is one hour.
     */
    public final static long MAX_HOST_LOOKUP_AGE = Long.getLong(
            "AbstractAuthenticatorLdap.MAX_HOST_LOOKUP_AGE", 60L * 60 * 1000L);

    /* ---------------------------------------------------------------------- */

    private static final int PAGESIZE = Integer.getInteger("ldap.pagesize",
            1000);
    /**
     * Connect timeout in ms, passed to the JNDI LDAP provider as a string. Default 5000.
     */
    protected static final String CONNECT_TIME_LIMIT = System.getProperty(
            "ldap.connect.timelimit", "5000");
    /**
     * A host whose connection failed is skipped until this many ms have passed since the failure.
     * Default 10000.
     */
    protected static final long CONNECT_RETRY_TIME_LIMIT = Long.getLong(
            "ldap.connect.retry.timelimit", 10000);

    /**
     * Used only by testEnumerable: a 30000 ms time limit and a count limit of one entry.
     */
    protected static final int TEST_TIME_LIMIT = Integer.getInteger(
            "ldap.test.timelimit", 30000);

    protected static final long TEST_COUNT_LIMIT = Long.getLong(
            "ldap.test.countlimit", 1);

    /**
     * Time limit for ordinary searches. 0 is the JNDI value for no limit.
     */
    protected static final int ENUM_TIME_LIMIT = Integer.getInteger(
            "ldap.enum.timelimit", 0);

    /**
     * Upper bound for each enumeration call, reduced by the number of entries already in the
     * caller's list.
     */
    protected static final long ENUM_COUNT_LIMIT = Long.getLong(
            "ldap.enum.countlimit", 5000);
    
    /**
     * Count limit set on the search controls in place of paging when the server rejected the
     * paging probe in initContext.
     */
    protected static final long ENUM_MAX_COUNT_LIMIT = Long.getLong(
    		"ldap.enum.max.countlimit", 20000);// for ADs that do not support paging
    
    /* ---------------------------------------------------------------------- */

    public static final String KEY_IP_PREFIX = "ip.";

    /**
     * Property read by the constructor. Referral chasing stays on unless this is set to something
     * other than "true".
     */
    public static final String KEY_REFERRAL_CHASING = "referralChasing";

    /* ---------------------------------------------------------------------- */

    public static final String AUTH_METHOD_NONE = "none";
    /**
     * Values of the authMethod property. Any method other than GSSAPI is written unchanged into
     * the JNDI authentication setting, and "none" is used whenever no user name is bound.
     */
    public static final String AUTH_METHOD_SIMPLE = "simple";
    public static final String AUTH_METHOD_DIGEST_MD5 = "DIGEST-MD5";
    public static final String AUTH_METHOD_CRAM_MD5 = "CRAM-MD5";
    public static final String AUTH_METHOD_KERBEROS = "GSSAPI";

    /* ---------------------------------------------------------------------- */

    public static final String KEY_AUTH_METHOD = "authMethod";

    /**
     * When the ssl property is "true", certificate mode is chosen only if ip.0 equals this value;
     * otherwise trust-all is used.
     */
    public static final String IP_ANY = "0.0.0.0";
    /* ---------------------------------------------------------------------- */
    protected static final String CTX_KEY_PAGING="supportsPaging";
    /**
     * Idle wrappers keyed by "ip:port". getContextWrapper removes an entry before testing it, so
     * one wrapper is never handed to two callers, and releaseContextWrapper puts it back.
     */
    private Map m_AvailableContexts = Collections
            .synchronizedMap(new HashMap());

    /**
     * Maps the host string "name/ip" to the millisecond time of its last communication failure. An
     * entry is removed once CONNECT_RETRY_TIME_LIMIT has passed and the host is tried again.
     */
    private Map m_UnavailableServers = Collections
            .synchronizedMap(new HashMap());

    /**
     * One of the SSL_MODE_ values, fixed by the constructor and read for every connect and
     * referral.
     */
    private int m_nSSLMode;

    /**
     * Set only in certificate mode. Element n holds property ip.n, and n is also the index of the
     * certificate in the stored chain that is pinned for that address.
     */
    private ArrayList m_registeredAddressList;
    
    /**
     * Oid of the stored certificate used for pinning, or -1 when no certificate applies.
     */
    private long m_lUniqueCertId;

    private boolean m_bFollowReferrals;

    private String m_szName;

    private String m_szAuthMethod;
    
    /**
     * Maps a DN to the host:port that served it. It is filled after a successful connect and from
     * referrals, and getContextWrapper uses it to pick the server for a DN or its ancestors.
     */
    private Map m_DNCache = Collections.synchronizedMap(new HashMap());

    /**
     * Alert keys already reported. setAlert logs a key only once until clearAlert removes it.
     */
    private Set m_alerts = Collections.synchronizedSet(new HashSet());
    
    private Domain m_domain;
    
    /**
     * When true, LdapNode puts "/" plus m_szDomain in front of every DSView name.
     */
    protected boolean m_bTrustedService = false;
    
    protected String m_szDomain = "";
    /* ---------------------------------------------------------------------- */

    public AbstractAuthenticatorLdap(AuthServer authServer, Properties props,
            Certificate certificate)
    {
        // A domain that cannot be read leaves m_domain null. Policy-checked SSL hosts are then
        // skipped, and audit entries are logged with a null domain.
        try
        {
            m_domain = authServer.getDomain();
        }
        catch (SQLException sqle)
        {
            // ignore
        }

        // Domain name read from the properties; LdapNode uses it only for trusted-service names.
        m_szDomain = props.getProperty("domain");
        
        m_szName = authServer.getName();

        // Referral chasing defaults to "true" and is compared ignoring case.
        m_bFollowReferrals = props.getProperty(KEY_REFERRAL_CHASING, "true")
                .equalsIgnoreCase("true");
        // A missing or empty authMethod falls back to simple binds.
        m_szAuthMethod = props.getProperty(KEY_AUTH_METHOD, AUTH_METHOD_SIMPLE);
        if (m_szAuthMethod.equals(""))
            m_szAuthMethod = AUTH_METHOD_SIMPLE;

        // A numeric value is used as the mode as it stands, so "2" selects SSL_MODE_CERTIFICATE.
        String szSSL = props.getProperty("ssl", "" + SSL_MODE_NONE);
        try
        {
            m_nSSLMode = Integer.parseInt(szSSL);
        }
        // non-numeric value: determine hybrid vs policy based mode
        catch (NumberFormatException nfe)
        {
            if (szSSL.equalsIgnoreCase("true"))
            {
                // hybrid mode is marked as ssl cert with the first IP entry
				// set to IP_ANY
                if (!props.getProperty(KEY_IP_PREFIX + 0, "")
                        .equalsIgnoreCase(IP_ANY))
                    m_nSSLMode = SSL_MODE_TRUST_ALL;
                else
                    m_nSSLMode = SSL_MODE_CERTIFICATE;
            }
            else
                m_nSSLMode = SSL_MODE_NONE;
        }

        if (m_nSSLMode == SSL_MODE_CERTIFICATE)
        {
            // hybrid ssl mode support, only the certificate id is kept
            m_registeredAddressList = new ArrayList();

            // Sixteen ip.N entries are read and missing ones are stored as null, so list positions
            // stay aligned with the certificate chain indexes used in getContextWrapperFromHosts.
            if (certificate != null)
            {
                m_lUniqueCertId = certificate.getOid();

                for (int nIdx = 0; nIdx < 16; nIdx++)
                {
                    m_registeredAddressList
                            .add(props.getProperty(KEY_IP_PREFIX + nIdx));
                }
            }
            else
            {
                // Without a certificate the registered list stays empty, so every host is checked
                // against the PKI policy.
                m_lUniqueCertId = -1;
            }
        }
        else
            m_lUniqueCertId = -1;
    }

    /* ---------------------------------------------------------------------- */

    protected int getSSLMode()
    {
        return m_nSSLMode;
    }

    /* ---------------------------------------------------------------------- */

    public abstract List getTempHosts();

    /**
     * Configured servers as InetSocketAddress elements. They are added for first-context requests
     * and are also read by getKerberosRealm and by getKDCs, which tries getTempHosts first as a
     * KDC fallback.
     */
    public abstract List getHosts();

    /**
     * Browse bind as a two-element array, with the user name at index 0 and the password at index
     * 1. A null user name makes rebind bind anonymously.
     */
    protected abstract String[] getBrowseCredentials();

    protected abstract String getUserBaseDN();

    protected abstract String getUserKeyAttr();

    /**
     * Attribute the Kerberos client reads to get the login name. It defaults to the user key
     * attribute.
     */
    protected String getKerberosUserKeyAttr()
    {
        return getUserKeyAttr();
    }

    protected abstract String getUserDescAttr();

    protected abstract String getUserClass();

    /**
     * bForSearch is true when the result goes into a lookup filter, and false when it wraps a
     * wildcard phrase in createUserLdapQuery.
     */
    protected abstract String getFormattedUser(String szUserName, boolean bForSearch);

    protected abstract String getUnformattedUser(String szUser);

    protected abstract String getGroupBaseDN();

    protected abstract String getGroupClass();

    protected abstract String getGroupMemberAttr();

    /**
     * Attribute on group entries that holds the user's key value rather than a DN. Null or empty
     * leaves out the extra membership term in enumGroups.
     */
    protected String getGroupUserMemberAttr()
    {
        return null;
    }

    protected abstract String getUserConstraint();

    protected abstract String getGroupConstraint();

    /* ---------------------------------------------------------------------- */

    /**
     * Returns a context wrapper. A cached context will be used if it passes the
     * test for the DN details, or a new one will be created. We will first
     * attempt to use the host obtained from searching the DN. To do this we
     * use InetAddress.getAllByName and try all the results. A new context will
     * be created if none are found or the contexts no longer work.
     * 
     * @param szDN
     *            The dn or partial dn to bind the context to.
     * @param bFirstContext
     *            When true, all configured hosts are tried as well if no
     *            cached host for the DN works.
     * @return A LdapContext wrapper.
     * @throws NamingException
     */

    public LdapContextWrapper getContextWrapper(String szDN,
            boolean bFirstContext) throws NamingException
    {
        Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
                "Getting Context for " + szDN
                        + " and this is " + (bFirstContext ? "" : "not ")
                        + "the root context.");

        LdapContextWrapper lcw = null;

        // The untrimmed DN is kept because the new context, the DN cache entry and initContext all
        // use the full DN.
        String szOrigDN = szDN;

        InetSocketAddress isa = getDNEntry(szDN);

        Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
                "Initial DN search returned: " + isa);

        // Try the search DN fixing strategy to identify a host:port
        while (isa == null && szDN.indexOf(',') != -1)
        {
            // Walks up the DN one component at a time until a cached ancestor is found. Example:
            // "CN=Smith\, John,OU=Staff,DC=ex" is first cut at the escaped comma to "
            // John,OU=Staff,DC=ex" without a lookup, then cut to "OU=Staff,DC=ex", which is looked
            // up.
            int nIdx = szDN.indexOf(',');
            if (nIdx != 0 && szDN.charAt(nIdx - 1) == '\\')
            {
                szDN = szDN.substring(nIdx + 1);
                Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
                        "DN Mangled, removed escaped comma, now is " + szDN);
            }
            else
            {
                szDN = szDN.substring(nIdx + 1);

                isa = getDNEntry(szDN);

                Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
                        szDN + " DN search returned: " + isa);

            }
        }

        // If we found a search DN to help us, then we need the InetAddresses
        // for that host, and we will
        // attempt to use each of those InetAddresses. 
        if (isa != null)
        {
            // Every address the cached host name resolves to is checked against the pool, because
            // wrappers are keyed by resolved IP and port rather than by name.
            try {
	            Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
	                    "Finding Addresses for: " + isa.getHostName());
	            //retrieve a list of all the ipv4 and ipv6 addresses for the hostname
	            InetAddress[] aHosts = InetAddress.getAllByName(isa.getHostName());
	
	            //iterate through the addresses to get the next cached connection in the 
	            //connection pool
	            for (int nIdx = 0; nIdx < aHosts.length; nIdx++)
	            {
	                Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
	                        "Checking for Cached Connection for: "
	                                + aHosts[nIdx].getHostAddress());
	                
	                //take a connection out of the connection pool so that
	                //it is not re-used elsewhere, then test it
	                //to see if the connection is still usable, if it is
	                //return the tested connection, otherwise close it
	                lcw = (LdapContextWrapper) m_AvailableContexts.remove(aHosts[nIdx].getHostAddress()+":"+isa.getPort());
	
	                Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
	                        "Checked for cached connection: " + lcw);
	
	                // A pooled wrapper is reused only after testContext succeeds. A failing one is
	                // closed rather than returned to the pool, and the loop moves to the next
	                // address.
	                if (lcw != null)
	                {
	                    try
	                    {
	                        testContext(lcw);
	
	                        Trace
	                                .logInfo(
	                                        "AbstractAuthenticatorLdap:getContextWrapper",
	                                        "Cached connection based test and is used.");
	
	                        return lcw;
	                    }
	                    catch (NamingException ne)
	                    {
	                        Trace.logInfo(
	                                "AbstractAuthenticatorLdap:getContextWrapper",
	                                "Cached connection failed test.");
	
	                        if (lcw != null)
	                        {
	                            lcw.releaseContext(true);
	                            lcw = null;
	                        }
	                    }
	                }
	            }
            } catch (UnknownHostException uhe) {
                // An unresolvable cached host only skips the pool; the host is still tried below.
                Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
                        "Failed to find Addresses for: " + isa.getHostName());
            }
        }

        // try all of the configured hosts
        List list = new ArrayList();
        // The cached host goes first so it is attempted before the configured hosts. For referral
        // DNs with no cached host the list can be empty, which ends in the exception without
        // raising an alert.
        if (isa != null)
            list.add(isa);

        // For first context requests, allow for a complete list of configured
		// hosts
        if (bFirstContext)
        {
            list.addAll(getHosts());
        }

        return getContextWrapperFromHosts(szOrigDN, bFirstContext, list);
    }
    /* ---------------------------------------------------------------------- */

    public LdapContextWrapper getContextWrapperFromHosts(String szOrigDN,
            boolean bFirstContext, List list) throws CommunicationException
    {
        // Tries each address of each listed host in order and returns the first wrapper that binds
        // with the browse credentials and passes initContext. The environment table is shared by
        // all attempts, so values placed in it by one attempt are still there for the next.
        Trace.logInfo("AbstractAuthenticatorLdap:getContextWrapper",
                    "Creating a new context.");
                boolean bBrowseCredFailure = false;

                boolean bCreated = false;

                Hashtable env = new Hashtable();
                // Contexts start anonymous, and rebind later adds the browse credentials. The
                // paged control factory and the "throw" referral mode let search read paging
                // cookies and handle referrals itself.
                env.put(Context.INITIAL_CONTEXT_FACTORY,
                        "com.sun.jndi.ldap.LdapCtxFactory");
                env.put(Context.SECURITY_AUTHENTICATION, "none");
                env.put(LdapContext.CONTROL_FACTORIES,
                        PagedControlFactory.class.getName());

                env.put(Context.REFERRAL, "throw");
                env.put("com.sun.jndi.ldap.connect.timeout",
                        CONNECT_TIME_LIMIT);

                // The provider loads LdapSSLSocketFactory by class name, so the trust choice for
                // each attempt is passed through its thread-local rather than through an instance.
                if (m_nSSLMode != SSL_MODE_NONE)
                {
                    env.put(Context.SECURITY_PROTOCOL, "ssl");
                    env.put("java.naming.ldap.factory.socket",
                            LdapSSLSocketFactory.class.getName());
                }

                for (Iterator iter = list.iterator(); iter.hasNext();)
                {
                    InetSocketAddress addr = (InetSocketAddress) iter.next();

                    Trace.logInfo(
                            "AbstractAuthenticatorLdap:getContextWrapper",
                            "Attempting to create context for " + addr);

                    InetAddress[] aHosts = null;
                    try
                    {
                    	//get all the addresses for the host, ipv4 and ipv6
                        aHosts = InetAddress.getAllByName(addr.getHostName());
                    }
                    catch (UnknownHostException uhe)
                    {
                        Trace
                                .logInfo(
                                        "AbstractAuthenticatorLdap:getContextWrapper",
                                        "Failed to find Addresses for: "
                                                + addr.getHostName());
                        continue;
                    }

                    for (int nIdxAddr = 0; nIdxAddr < aHosts.length; nIdxAddr++)
                    {
                    	//this is the single host to create the connection for
                        final InetAddress iaddr = aHosts[nIdxAddr];
                        //this string will be the host name in the format of host/ip
                        String szHost = iaddr.getHostName() + "/"
                                + iaddr.getHostAddress();

                        //Check to see if this is one of the unavailable servers for this auth server
                        Long lLastFailure = (Long) m_UnavailableServers.get(szHost);

                        // Example of the wait: a failure stored at t=1000 ms skips the host at
                        // t=5000, because 1000 + 10000 > 5000. At t=12000 the entry is removed and
                        // the host is tried again.
                        if (lLastFailure != null)
                        {
                        	//get the last failure time for this host from the list of unavailable server
                            long lTime = lLastFailure.longValue();

                            //Has it been long enough since the last connection attempt, if not, skip this host
                            if (lTime + CONNECT_RETRY_TIME_LIMIT > System
                                    .currentTimeMillis())
                            {
                                Trace
                                        .logInfo(
                                                "AbstractAuthenticatorLdap:getContextWrapper",
                                                "PRevious Failure for " + szHost
                                                        + " so skipping.");
                                continue;
                            }
                            else
                            {
                                //remove the host from the unavailable servers, since enough time has passed, we will attempt
                            	//another connection
                                m_UnavailableServers.remove(szHost);
                            }
                        }

                        try
                        {
                            if (m_nSSLMode != SSL_MODE_NONE)
                            {
                            	//if we are using ssl
                            	
                                if (m_registeredAddressList != null)
                                {
                                	//if we have a list of registered address to match
                                	//we will try to validate the connection based on the certificate
                                	//used when adding the auth server
                                    Trace
                                            .logInfo(
                                                    "AbstractAuthenticatorLdap:getContextWrapper",
                                                    "Using SSL in Certificate for "
                                                            + szHost);

                                    int nIdx = m_registeredAddressList
                                            .indexOf(szHost);
                                    if (nIdx == -1)
                                    {
                                        int nIdx2 = szHost.lastIndexOf('/');
                                        nIdx = m_registeredAddressList
                                                .indexOf(szHost
                                                        .substring(nIdx2 + 1));
                                    }

                                    if (nIdx != -1)
                                    {
                                        try
                                        {
                                            // The certificate is read from the database on every
                                            // attempt. A missing record or a read error skips only
                                            // this address.
                                            Certificate cert = Certificate
                                                    .find(m_lUniqueCertId);
                                            if (cert == null) {
                                                Trace
                                                        .logInfo(
                                                                "AbstractAuthenticatorLdap:getContextWrapper",
                                                                "Found no ceritifcate for host, give up");
                                                continue;
                                            }
                                            LdapSSLSocketFactory.setUseCertificate(cert,nIdx);
                                        }
                                        catch (SQLException sqle)
                                        {
                                            // failed the CERT test, give up on this one 
                                            Trace
                                                    .logInfo(
                                                            "AbstractAuthenticatorLdap:getContextWrapper",
                                                            "Error reading cert from DB, give up");
                                            continue;
                                        }
                                    }
                                    else
                                    {
                                        // if we are not found in the
										// address list, just try validating
										// that we have a 
										// valid cert based on policy only
                                        Trace
                                                .logInfo(
                                                        "AbstractAuthenticatorLdap:getContextWrapper",
                                                        "Host is not explicitly trusted use PKI Policy.");
                                        // Policy mode needs the auth server's domain to look up
                                        // its PKI policy, so without a domain the address is
                                        // skipped.
                                        if (m_domain == null)
                                        {
                                            Trace
                                                    .logInfo(
                                                            "AbstractAuthenticatorLdap:getContextWrapper",
                                                            "Found no domain for PKI policy, give up");
                                            continue;
                                        }
                                        LdapSSLSocketFactory.setUsePolicy(m_domain);
                                    }
                                }
                                else
                                {
                                    Trace
                                            .logInfo(
                                                    "AbstractAuthenticatorLdap:getContextWrapper",
                                                    "Using SSL in Trust All for "
                                                            + szHost);

                                    // Reached in trust-all mode, where no registered list exists.
                                    // Clearing the thread-local makes the socket factory use the
                                    // default SSL helper factory.
                                    LdapSSLSocketFactory.setTrustAll();
                                }
                            }   
                            //if we are an ipv6 host, then put the host name in brackets
                            if(iaddr instanceof Inet6Address){
                            	// The provider URL is rebuilt for every address and overwrites the
                            	// previous attempt's value in the shared environment. IPv6 hosts
                            	// are put in brackets.
                            	env.put(Context.PROVIDER_URL, "ldap://[" + iaddr.getHostName() + "]:"
                            		+ addr.getPort() + "/");
                            }
                            //if we are an ipv4 host, then put the host name in the provider url
                            else if(iaddr instanceof Inet4Address){
                            	env.put(Context.PROVIDER_URL, "ldap://" + iaddr.getHostName() + ":"
                                        + addr.getPort() + "/");
                            }

                            try
                            {
                            	//create a new ldap wrapper
                                LdapContextWrapper lcw = new LdapContextWrapper(
                                        szOrigDN, addr, env);
                                
                                //retrieve the username and the password
                                String[] aszCred = getBrowseCredentials();
                                Trace.logInfo(
                                        "AbstractAuthenticatorLdap:getContextWrapper",
                                        "Binding To Browse Credentials");
                                //bind the ldap connection context
                                rebind(lcw, aszCred[0], aszCred[1]);
                                
                                //initialize the ldap connection context
                                initContext(szOrigDN, lcw);
                                
                                //set the original dn entry in the cache for this connection
                                setDNEntry(szOrigDN, addr);
                                
                                // Success clears both connection alerts, so the next failure is
                                // reported again.
                                clearAlert("authserver.failure.browse");
                                clearAlert("authserver.failure.connect");

                                return lcw;
                            }
                            catch (AuthenticationException ae)
                            {
                                Trace
                                        .logError(
                                                "AbstractAuthenticatorLdap:getContextWrapper",
                                                "Failed To Authenticate Browsing Credentials",
                                                ae);
                                // Rejected browse credentials do not put the host on the
                                // unavailable list. The flag only chooses the browse alert over
                                // the connect alert after every host has failed.
                                bBrowseCredFailure = true;
                            }
                            catch (CommunicationException ce)
                            {
                            	//unable to set up context, most likely the connection was refused or
                            	//a timout occurred
                                m_UnavailableServers.put(szHost, new Long(System
                                        .currentTimeMillis()));
                                Trace
                                        .logError(
                                                "AbstractAuthenticatorLdap:getContextWrapper",
                                                "Failed To Communicate With "
                                                        + szHost, ce);
                            }
                            catch (NamingException ne)
                            {
                                // Other naming failures are logged and the next address is tried
                                // at once, with no waiting period.
                                Trace.logError(
                                        "AbstractAuthenticatorLdap:getContextWrapper",
                                        "Failed To Create", ne);
                            }
                        }
                        finally
                        {
                        	//set the socket factory back to trust all
                            LdapSSLSocketFactory.setTrustAll();
                        }
                    }
                }

                // An alert is raised only when there were hosts to try. setAlert suppresses
                // repeats until a later success clears the key.
                if (list.size() > 0)
                {
                    if (bBrowseCredFailure)
                        setAlert(null, "authserver.failure.browse",
                                        new Object[] { m_szName });
                    else
                        setAlert(null, "authserver.failure.connect",
                                        new Object[] { m_szName });
                }
                throw new CommunicationException("No Trusted Hosts Found");
    }

    /* ---------------------------------------------------------------------- */

    protected void clearAlert(String szKey)
    {
        m_alerts.remove(szKey);
    }

    /* ---------------------------------------------------------------------- */

    protected void setAlert(String szUsername, String szKey, Object[] params)
    {
        // Example: two failed connects in a row log "authserver.failure.connect" once. After a
        // successful connect clears it, the next failure logs it again.
        if (!m_alerts.contains(szKey))
        {
            m_alerts.add(szKey);
            alert(szUsername, szKey, params);
        }
    }

    /* ---------------------------------------------------------------------- */

    protected void alert(String szUsername, String szKey, Object[] params)
    {
        String szMessage;

        // Nothing is logged for an auth server without a name.
        if (m_szName == null)
            return;

        // Without parameters the key itself is logged between '$' signs, as
        // "$authserver.failure.browse$". With parameters the localized pattern is formatted, for
        // example with {0} replaced by the auth server name.
        if (params == null || params.length == 0)
        {
            szMessage = '$' + szKey + '$';
        }
        else
        {
            String szPattern = DSViewI18n.getResourceBundle().getString(szKey);
            szMessage = MessageFormat.format(szPattern, params);
        }
        AuditLogService.log(m_domain, AuditEvent.EVENT_AUTH_SERVER,
                szUsername, new String[] { szMessage });
    }

    /* ---------------------------------------------------------------------- */

    protected void initContext(String szDN, LdapContextWrapper lcw)
            throws NamingException
    {
        // Probes the DN with a one-entry, base-scope search carrying the paged control. Because
        // that control is marked critical, a server without paging rejects the search and the
        // wrapper is marked "false".
        LdapContext lc = lcw.getContext();
        boolean bSupportsPaging = true;
        SearchControls sc = new SearchControls();
        sc.setReturningAttributes(new String[] { "objectClass" });
        sc.setSearchScope(SearchControls.OBJECT_SCOPE);
        sc.setCountLimit(1);
        sc.setTimeLimit(1000);

        lc.setRequestControls(new Control[] { new PagedResultsControl(PAGESIZE) });

        NamingEnumeration ne = null;
        try
        {
            ne = lc.search(szDN, "(objectClass=*)",
                    new String[] { "objectClass" }, sc);
            ne.close();
        }
        catch (NamingException nex)
        {
            // a paged search failed, so paging is not supported
            bSupportsPaging = false;
        }

        // Request controls are cleared afterwards so the probe's control is not sent with the
        // binds and tests that follow; search sets its own controls each time.
        lc.setRequestControls(null);

        // search reads this "true" or "false" string to choose between paging and
        // ENUM_MAX_COUNT_LIMIT, so every wrapper handed to search must have passed through here.
        lcw.getProperties().put(CTX_KEY_PAGING, String.valueOf(bSupportsPaging));
    }

    /* ---------------------------------------------------------------------- */

    private void releaseContextWrapper(LdapContextWrapper lcw, boolean bClose)
    {

        // Returns a wrapper to the pool or closes it. Reuse needs the leftover paging controls
        // cleared, a rebind to the browse credentials (authenticate may have bound as the end
        // user) and a passing test. Any NamingException on that path falls through to closing.
        Trace.logInfo("AbstractAuthenticatorLdap:releaseContextWrapper",
                "Releasing Context for " + lcw.getAddress() + " "
                        + (bClose ? "by closing" : "by returning to pool"));

        LdapContext ctx = null;
        try
        {
            if (lcw != null)
            {
                ctx = lcw.getContext();

                if (!bClose)
                {
                    Trace.logInfo(
                            "AbstractAuthenticatorLdap:releaseContextWrapper",
                            "Resetting Context for Reuse");
                    ctx.setRequestControls(null);

                    String[] aszCred = getBrowseCredentials();

                    Trace.logInfo(
                            "AbstractAuthenticatorLdap:releaseContextWrapper",
                            "Binding Back To Browse Credentials");

                    rebind(lcw, aszCred[0], aszCred[1]);

                    testContext(lcw);

                    // The pool key is the resolved IP and port of the address the wrapper was
                    // created for, which matches the keys getContextWrapper tries.
                    m_AvailableContexts.put(lcw.getAddress().getAddress()
                            .getHostAddress()+":"+lcw.getAddress().getPort(), lcw);

                    return;
                }
            }
        }
        catch (NamingException ne)
        {
            Trace
                    .logError(
                            "AbstractAuthenticatorLdap:releaseContextWrapper",
                            "Exception Resetting the Context", ne);
        }

        try
        {
            Trace
                    .logInfo(
                            "AbstractAuthenticatorLdap:releaseContextWrapper",
                            "Clsoing Context Permanently");
            // A close failure is ignored, since the context is discarded either way.
            if (ctx != null)
            {
                ctx.close();
            }
            ctx = null;
        }
        catch (NamingException ne)
        {
            // nothing to do in this situation
        }
    }

    /* ---------------------------------------------------------------------- */

    private void testContext(LdapContextWrapper lcw) throws NamingException
    {
        // Kerberos wrappers are tested by reconnecting as the stored login subject. Others read
        // the attributes of the root entry "", which fails if the connection or bind no longer
        // works.
        if (m_szAuthMethod.equals(AUTH_METHOD_KERBEROS))
        {
            m_kerberosClient.testContext(lcw);
        }
        else
        {
            Trace.logInfo("AbstractAuthenticatorLdap:testContext",
                    "Getting Attributes to test context");
            lcw.getContext().getAttributes("");
        }
    }

    /* ---------------------------------------------------------------------- */

    protected void rebind(LdapContextWrapper lcw, String szUsername,
            String szPassword) throws NamingException
    { 

        // A Kerberos rebind runs only when a user name is given and the context is not already
        // using GSSAPI. A null user name, even in Kerberos mode, goes through the plain branch and
        // binds anonymously.
        if (m_szAuthMethod.equals(AUTH_METHOD_KERBEROS) && szUsername != null)
        {
            Hashtable ht = lcw.getEnvironment();
            String szCurAuth = (String) ht
                    .get(Context.SECURITY_AUTHENTICATION);

            if (szCurAuth.equals(AUTH_METHOD_KERBEROS))
            {
                // already logged in
			}
            else
            {
                m_kerberosClient.rebind(this, lcw, szUsername, szPassword);
            }
        }
        else
        {
            // Credentials are changed and tested only when the method, principal or password
            // differs from the current environment. For example, rebinding the browse user on a
            // pooled wrapper already bound as that user does nothing.
            String szAuth = (szUsername == null ? AUTH_METHOD_NONE
                    : m_szAuthMethod);

            Hashtable env = lcw.getEnvironment();

            String szCurAuth = (String) env
                    .get(Context.SECURITY_AUTHENTICATION);
            String szCurUsername = (String) env
                    .get(Context.SECURITY_PRINCIPAL);
            String szCurPassword = (String) env
                    .get(Context.SECURITY_CREDENTIALS);

            if (!equals(szCurAuth, szAuth) || !equals(szCurUsername, szUsername)
                    || !equals(szCurPassword, szPassword))
            {
                // Before a context exists these calls edit the wrapper's environment table; after
                // that they change the live context's environment.
                lcw.addToEnvironment(Context.SECURITY_AUTHENTICATION, szAuth);
                if (szUsername == null)
                    lcw.removeFromEnvironment(Context.SECURITY_PRINCIPAL);
                else
                    lcw
                            .addToEnvironment(Context.SECURITY_PRINCIPAL,
                                    szUsername);

                if (szPassword == null)
                    lcw.removeFromEnvironment(Context.SECURITY_CREDENTIALS);
                else
                    lcw.addToEnvironment(Context.SECURITY_CREDENTIALS,
                            szPassword);
                // verify the context with the new credentials
                testContext(lcw);
            }
        }
    }

    /* ---------------------------------------------------------------------- */

    public int authenticate(Map mapCredentials) throws ExceptionRequestFailed
    {
        // Credentials arrive as a map holding a User under "user" and the password string under
        // "pass". Kerberos checks the password with a KDC login; the other methods find the user's
        // DN and bind as that DN.
        User user = (User)mapCredentials.get("user");
        String szPassword = (String) mapCredentials.get("pass");

        if (m_szAuthMethod.equals(AUTH_METHOD_KERBEROS))
        {
            return m_kerberosClient.authenticate(this, user, szPassword);
        }
        else
        {
            boolean bError = false;
            
            // If the User did not provide a password, fail authentication. It
            // will have either been provided,
            // or not, but passing a zero length password to the ldap server
			// will be treated as anonymous.
            if (szPassword == null || szPassword.length() == 0)
            {
                Trace
                        .logInfo(
                                "AbstractAuthenticatorLdap:authenticate",
                                "User Password Null, return AUTH_FAILURE");
                return 1;
            }

            LdapContextWrapper lcw = null;
            try
            {
                Trace.logInfo("AbstractAuthenticatorLdap:authenticate",
                        "Find User " + user.getName());

                // findUser returns null both when no entry matches and when more than one does, so
                // ambiguous names fail like unknown ones.
                LdapNode userDN = findUser(getFormattedUser(user.getName(),true));

                if (userDN == null)
                {
                    // We are not being paranoid about letting users know they
					// failed, but we don't want to
                    // accidentally communicate a change in AuthServer state
					// when the user is not properly
                    // authenticated.
                    Trace
                            .logInfo(
                                    "AbstractAuthenticatorLdap:authenticate",
                                    "User DN Null, return AUTH_FAILURE");
                    return 1;
                }

                // get a context for the user
                Trace.logInfo("AbstractAuthenticatorLdap:authenticate",
                        "Bind as User " + userDN.getName());
                // The context is chosen by the user's DN, so the server holding the entry is
                // preferred. A wrong password makes rebind throw AuthenticationException, which
                // leads to the failure return.
                lcw = getContextWrapper(userDN.getName(), true);
                rebind(lcw, userDN.getName(), szPassword);
                Trace.logInfo("AbstractAuthenticatorLdap:authenticate",
                        "Authenticate Successful");
                return 0;
            }
            catch (AuthenticationException ae)
            {
                Trace.logInfo("AbstractAuthenticatorLdap:authenticate",
                        "AuthenticationException "+ae.getMessage());
            }
            catch (NamingException ne)
            {
                Trace.logError("AbstractAuthenticatorLdap:authenticate",
                        "NamingException", ne);
                bError = true;
            }
            finally
            {
                // A wrong password leaves bError false, so the wrapper is rebound to the browse
                // credentials and pooled. Other naming errors close it.
                if (lcw != null)
                {
                    lcw.releaseContext(bError);
                    lcw = null;
                }
            }
            Trace.logInfo("AbstractAuthenticatorLdap:authenticate",
                    "Return AUTH_FAILURE");
            return 1;
        }
    }

    /* ---------------------------------------------------------------------- */

    public boolean userExists(String szUserName, String szPassword)
    {
        // The password is not checked. The user exists only if exactly one entry matches.
        return findUser(getFormattedUser(szUserName,true)) != null;
    }

    /* ---------------------------------------------------------------------- */

    public int enumUsers(final List mutableList, final TextQuery tq)
    {
    	//the number of users that may still be added so that the
    	//collection stays under the count limit
        final long countLimit = ENUM_COUNT_LIMIT - mutableList.size();

        // The filter is built in layers. With constraint C and query Q it becomes
        // "(&(&(objectClass={0})C)Q)", and search fills {0} with the user class.
        String szFilter = "(objectClass={0})";

        String szConstraint = getUserConstraint();
        Trace
                .logInfo("AbstractAuthenticatorLdap:enumUsers", "Constraint = "
                        + szConstraint);
        if (szConstraint != null)
            szFilter = "(&" + szFilter + szConstraint + ")";

        if (tq != null)
        {
            // The same query is applied again to each result in the handler, against the
            // lowercased unformatted name and description.
            String szQuery = createUserLdapQuery(tq.getQuery());
            if (szQuery.length() > 0)
                szFilter = "(&" + szFilter + szQuery + ")";
        }

        Trace.logInfo("AbstractAuthenticatorLdap:enumUsers", "Filter = "
                + szFilter);

        // userSet holds names seen once and dupSet names seen more than once. A name found a
        // second time is removed and never added again, so names that occur under several DNs are
        // left out of the result.
        final Set userSet = new HashSet();
        final Set dupSet = new HashSet();

        // if the search is ok and the result handler returns false, the SEARCH
		// result will be PARTIAL
        SearchResultHandler rh = new SearchResultHandler()
        {
            public boolean handleResult(SearchResult sr, String szSearchBaseDN)
                    throws NamingException
            {
                Attributes attr = sr.getAttributes();

                Attribute key = attr.get(getUserKeyAttr());

                // Entries without the key attribute are skipped, and the search continues while
                // userSet is under the limit.
                if (key != null)
                {
                    String szName = getUnformattedUser(key.get().toString());
                    Attribute desc = attr.get(getUserDescAttr());

                    if (tq != null)
                    {
                        tq.reset();
                        tq.update(szName.toLowerCase().toCharArray());
                        if (desc != null)
                            tq.update(desc.get().toString().toLowerCase()
                                    .toCharArray());

                        // A non-matching entry lets the search continue while the caller's list,
                        // which this handler does not add to, is below countLimit.
                        if (!tq.matches())
                            return (mutableList.size() < countLimit);
                    }

                    AuthenticationEntry ae;
                    if (desc == null)
                    	ae = new AuthenticationEntry(szName);
                    else
						ae = new AuthenticationEntry(szName, desc.get().toString());
                    // see if we were able to remove this name
                    // from any previous results
                    if (!dupSet.contains(ae))
                    {
                        // Equality follows AuthenticationEntry's equals. Example: "jdoe" found in
                        // two OUs is added on the first hit and moved to dupSet on the second; a
                        // third hit is ignored.
                        if (userSet.remove(ae))
                        {
                            dupSet.add(ae);
                        }
                        else
                        {
                            userSet.add(ae);
                        }
                    }
                }
                // Returning false once countLimit names are held stops the search, which then
                // reports a partial result. For example, with 200 entries already in the list the
                // limit is 5000 - 200 = 4800.
                return userSet.size() < countLimit;
            }

        };

        // Requests only the key and description attributes, the two the handler reads.
        int nResult = search(getUserBaseDN(), new String[] { getUserKeyAttr(),
                getUserDescAttr() }, szFilter, new Object[] { getUserClass() },
                rh);

        // Results are added only after the search, so the caller's list is not changed while it
        // runs.
        mutableList.addAll(userSet);

        return nResult;
    }

    /* ---------------------------------------------------------------------- */

    public int enumTrustedAuthServers(final List<String> mutableList)
    {
        // Not supported
        return 1;
    }

    /* ---------------------------------------------------------------------- */

    public int enumGroups(final List mutableList, final TextQuery tq)
    {
    	//Get the total number of groups that we can retrieve
        final long countLimit = ENUM_COUNT_LIMIT - mutableList.size();
        long inittime = System.currentTimeMillis();
        boolean locally = true;
        String szFilter = "(objectclass={0})";
        // A non-local query becomes a CN filter evaluated by the server, and every returned group
        // is accepted. A local or absent query lists all groups of the class and filters them here
        // by DSView name.
        if (tq != null && !tq.isLocal())
        {
        	//passed in text query is not local search
        	locally = false;
            String userFilter = createCNLdapQuery(tq.getQuery());
            szFilter = "(&(objectclass={0})"+userFilter+")";
        } 
        String szConstraint = getGroupConstraint();
        if (szConstraint != null)
            szFilter = "(&" + szFilter + szConstraint + ")";

        Trace.logInfo("AbstractAuthenticatorLdap:enumGroups", "Filter="+szFilter);
        
        SearchResultHandler rh;
        if(locally){
        	Trace.logInfo("AbstractAuthenticatorLdap:enumGroupsWithFilter", "Creating result handler for local filter");
            rh = new SearchResultHandler()
            {
                public boolean handleResult(SearchResult sr, String szSearchBaseDN)
                        throws NamingException
                {
                    LdapNode ln = new LdapNode(sr.getName(), szSearchBaseDN,
                            getGroupBaseDN());

                    if (tq != null)
                    {
                        tq.reset();
                        // The local match uses the lowercased DSView path, such as
                        // "groups/admins", so names of containing entries below the group base can
                        // also match.
                        tq.update(ln.getDSViewName().toLowerCase().toCharArray());
                        if (!tq.matches())
                            return true;
                    }
                    mutableList.add(new AuthenticationEntry(ln.getDSViewName()));

                    // Groups go straight into the caller's list, so the limit counts entries that
                    // were already there.
                    return mutableList.size() < countLimit;
                }
            };
        }else{
        	Trace.logInfo("AbstractAuthenticatorLdap:enumGroupsWithFilter", "Creating result handler for remote filter");
            rh = new SearchResultHandler()
            {
                public boolean handleResult(SearchResult sr, String szSearchBaseDN)
                        throws NamingException
                {
                    LdapNode ln = new LdapNode(sr.getName(), szSearchBaseDN,
                            getGroupBaseDN());
                    
                    mutableList.add(new AuthenticationEntry(ln.getDSViewName()));

                    return mutableList.size() < countLimit;
                }
            };
        }

        Trace.logInfo("AbstractAuthenticatorLdap:enumGroupsWithFilter", "LDAP filter = "+szFilter);
        //issue the ldap query to the ldap server
        int i = search(getGroupBaseDN(), new String[] { "objectClass" }, szFilter,
                new Object[] { getGroupClass() }, rh);
        
        long endtime = System.currentTimeMillis();
        Trace.logInfo("AbstractAuthenticatorLdap:enumGroupsWithFilter", 
                "Time taken to find external groups = "+(endtime-inittime)+"ms");
        return i;
    }

    /**
     * Hook for groups a user belongs to without a member entry; the default adds none. Returned
     * elements join the user node in the first search round.
     */
    protected List getBaseGroups(LdapNode lnUser)
    {
        return null;
    }

    /* ---------------------------------------------------------------------- */

    public int enumGroups(final List mutableList, final User user)
    {
        Trace.logInfo("AbstractAuthenticatorLdap:enumGroups",
                "Entered. Find User's DN");

        // A user who is not found, or who matches more than once, gives 3, the code logged as
        // BROWSE_FAILED.
        LdapNode userDN = findUser(getFormattedUser(user.getName(),true));

        if (userDN == null)
        {
            Trace.logInfo(
                    "AbstractAuthenticatorLdap:enumGroups:user",
                    "BROWSE_FAILED, cannot find user DN");

            return 3;
        }
        else
        {
            return enumGroups(mutableList, userDN);
        }
    }

    /* ---------------------------------------------------------------------- */

    public int enumGroups(final List mutableList, final LdapNode userDN)
    {

    	//get the number of groups to return from the ldap server
        final long countLimit = ENUM_COUNT_LIMIT - mutableList.size();

        Trace.logInfo("AbstractAuthenticatorLdap:enumGroups",
                "Entered. Find nested groups by recursion for user: " + userDN.getName());

        // Breadth-first walk over nested groups: each round searches for groups whose member
        // attribute names any DN found in the round before. processedGroups, keyed by DN, stops
        // cycles such as A in B and B in A; discoveredGroups holds the DNs for the next round.
        final Map processedGroups = new HashMap();
        final Set discoveredGroups = new HashSet();

        discoveredGroups.add(userDN);

        List baseGroups = getBaseGroups(userDN);

        if (baseGroups != null)
        {
            for (Iterator iter = baseGroups.iterator(); iter.hasNext();)
            {
                discoveredGroups.add(iter.next());
            }
        }

        // processed groups are remembered so that circular group
        // membership does not cause endless processing

        SearchResultHandler rh = new SearchResultHandler()
        {
            public boolean handleResult(SearchResult sr, String szSearchBaseDN)
                    throws NamingException
            {
                LdapNode ln = new LdapNode(sr.getName(), szSearchBaseDN,
                        getGroupBaseDN());

                discoveredGroups.add(ln);

                // Stopping at countLimit discovered DNs makes the search report partial, which the
                // loop below still treats as a reason to continue.
                return discoveredGroups.size() < countLimit; 
            }
        };

        // The member attribute name is escaped because it is placed into the filter text.
        String szEscGroupMemberAttr = escapeLdapValue(getGroupMemberAttr());

        int nResult = 0;
        String szMembers = "";

        String szGroupUserMemberAttr = getGroupUserMemberAttr();
        // With a user-member attribute configured, the user's key value is read and added as an
        // extra alternative in the first round, such as "(attr=jdoe)".
        if (szGroupUserMemberAttr != null && szGroupUserMemberAttr.length() > 0)
        {
            LdapContextWrapper lcw = null;
            String szUsername = null;
            boolean bError = false;
            try
            {
                lcw = getContextWrapper(userDN.getName(), true);

                LdapContext lc = lcw.getContext();
                Attributes attrs = lc.getAttributes(userDN.getName(),
                        new String[] { getUserKeyAttr() });

                Attribute userName = attrs.get(getUserKeyAttr());
                if (userName != null)
                {
                    szUsername = (String) userName.get();
                }
            }
            catch (NamingException ne)
            {
                // A read failure only leaves out the extra term, and the wrapper is then closed
                // instead of pooled.
                bError = true;
            }
            finally
            {
                if (lcw != null)
                {
                    lcw.releaseContext(bError);
                }
            }

            if (szUsername != null)
                szMembers = "(" + escapeLdapValue(szGroupUserMemberAttr) + "="
						+ escapeLdapValue(szUsername) + ")";
        }

        do {
            // prepare the filter with match parameters to avoid reprocessing
            boolean bSearch = false;

            // Each pending DN is removed from the set. If it has not been processed yet it is
            // added as "(attr=DN)". The user's own node is searched for but not recorded, so it
            // never appears in the result.
            for (Iterator iter = discoveredGroups.iterator(); iter.hasNext();)
            {
                LdapNode ln = (LdapNode) iter.next();
                String szName = ln.getName();

                // always remove from the list
                iter.remove();

                if (!processedGroups.containsKey(szName))
                {
                    if (ln != userDN)
                    {
                        processedGroups.put(ln.getName(), ln);
                    }

                    szMembers += "(" + szEscGroupMemberAttr + "="
                            + escapeLdapValue(szName) + ")";
                    bSearch = true;
                }
            }


            // No new DNs means every nested group has already been searched.
            if (!bSearch)
                break;

            String szConstraint = getGroupConstraint();

            if (szConstraint == null)
                szConstraint = "";

            // Example with two pending DNs: "(&(objectClass={0})C(|(m=dn1)(m=dn2)))", where C is
            // the group constraint or empty.
            String szFilter = "(&(objectClass={0})" + szConstraint + "(|"
                    + szMembers + "))";

            // now do the search and process all results
            Trace.logInfo("AbstractAuthenticatorLdap:enumGroups:user",
                    "Searching...");

            // The loop repeats while searches succeed or are partial. Any other code stops it, but
            // groups processed so far are still returned.
            nResult = search(getGroupBaseDN(),
                    new String[] { "objectClass" },
                    szFilter,
                    new Object[] { getGroupClass() }, 
                    rh);

            // start a new search with no filter elements
            szMembers = "";
        } while (nResult == 0 || nResult == 4);

        // If we had some success, fill the mutable list with processed entries
		// even if the search failed
        // or was incomplete

        for (Iterator it = processedGroups.values().iterator(); it.hasNext();)
        {
            // Only processed groups are reported, by DSView name. Groups found by a search that
            // ended the loop with an error were never processed and are not included.
            mutableList.add(new AuthenticationEntry(((LdapNode) it.next())
                    .getDSViewName()));
        }

        // make sure to return the last result for consistency
        return nResult;
    }

    /* ---------------------------------------------------------------------- */

    public boolean isEnumerable()
    {
        return true;
    }

    /* ---------------------------------------------------------------------- */

    public int testEnumerable()
    {
        String szFilter = "(objectClass={0})";

        String szConstraint = getUserConstraint();
        Trace
                .logInfo("AbstractAuthenticatorLdap:testEnumerable",
                        "Constraint = " + szConstraint);
        if (szConstraint != null)
            szFilter = "(&" + szFilter + szConstraint + ")";

        Trace.logInfo("AbstractAuthenticatorLdap:testEnumerable", "Filter = "
                + szFilter);

        // An array is used so the anonymous handler can set the flag. The handler stops at the
        // first entry.
        final boolean[] abSuccess = new boolean[] { false };

        // if the search is ok and the result handler returns false, the SEARCH
		// result will be PARTIAL
        SearchResultHandler rh = new SearchResultHandler()
        {
            public boolean handleResult(SearchResult sr, String szSearchBaseDN)
                    throws NamingException
            {
                abSuccess[0] = true;
                return false;
            }
        };

        SearchControls sc = new SearchControls();
        sc.setReturningAttributes(new String[] { "objectClass" });
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        sc.setTimeLimit(TEST_TIME_LIMIT);
        sc.setCountLimit(TEST_COUNT_LIMIT);

        // If an entry arrived, the search code is returned; since the handler stops after one
        // entry, this is usually the partial code 4. No entry at all gives 3.
        int nResult = search(getUserBaseDN(), sc, szFilter,
                new Object[] { getUserClass() }, rh);

        if (!abSuccess[0])
            return 3;

        return nResult;
    }

    /* ---------------------------------------------------------------------- */

    public boolean isGroupsSupported()
    {
        // Groups are supported whenever the subclass names a group base DN.
        return getGroupBaseDN() != null;
    }

    /* ---------------------------------------------------------------------- */

    protected LdapNode findUser(final String szUserName)
    {
        String szConstraint = getUserConstraint();

        if (szConstraint == null)
            szConstraint = "";
        Trace.logInfo("AbstractAuthenticatorLdap:findUser", "UserClass= "+getUserClass());
        Trace.logInfo("AbstractAuthenticatorLdap:findUser", "UserConstraint= "+szConstraint);
        Trace.logInfo("AbstractAuthenticatorLdap:findUser", "UserKeyAttr= "+getUserKeyAttr());
        Trace.logInfo("AbstractAuthenticatorLdap:findUser", "szUserName= "+szUserName);
        // search fills {0} with the user class and {1} with the key attribute, while the formatted
        // name goes into the text as given. With no constraint this reads
        // "(&(objectClass={0})({1}=jdoe))".
        String szFilter = "(&(objectClass={0})" + szConstraint + "({1}="
				+ szUserName + "))";

        Trace.logInfo("AbstractAuthenticatorLdap:findUser", "Filter = "
                + szFilter);

        // Slot 0 holds the first match and slot 1 a second one. A second match raises the
        // multiple-users alert, stops the search and makes the method return null.
        final LdapNode[] aln = new LdapNode[2];

        // a second match is reported and makes the lookup fail
        SearchResultHandler rh = new SearchResultHandler()
        {
            public boolean handleResult(SearchResult sr, String szSearchBaseDN)
                    throws NamingException
            {
                Trace.logInfo("AbstractAuthenticatorLdap:findUser", "Success, "+sr.toString());
                LdapNode ln = new LdapNode(sr.getName(), szSearchBaseDN,
                        getUserBaseDN());

                if (aln[0] == null)
                {
                    aln[0] = ln;
                    return true;
                }

                alert(getUnformattedUser(szUserName),
                        "authserver.failure.ldap.multiple.users",
                        new Object[] { szUserName, m_szName });

                aln[1] = ln;
                return false;

            }
        };

        search(getUserBaseDN(), new String[] { "objectClass" }, szFilter,
                new Object[] { getUserClass(), getUserKeyAttr() }, rh);

        // Search errors are not reported here: an unreachable server gives null, or gives whatever
        // match was found before the error.
        return ((aln[1] != null) ? null : aln[0]);
    }

    /* ---------------------------------------------------------------------- */

    protected int search(final String szBaseDN, final String[] aszAttributes,
            final String szFilter, final Object[] aoFilterParams,
            final SearchResultHandler rh)
    {
        // Subtree search returning the given attributes with ENUM_TIME_LIMIT. The count limit is
        // left to the paging decision in the main overload.
        SearchControls sc = new SearchControls();
        sc.setReturningAttributes(aszAttributes);
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        sc.setTimeLimit(ENUM_TIME_LIMIT);

        return search(szBaseDN, sc, szFilter, aoFilterParams, rh);
    }

    /* ---------------------------------------------------------------------- */

    protected int search(final String szBaseDN, final SearchControls sc,
            final String szFilter, final Object[] aoFilterParams,
            final SearchResultHandler rh)
    {
        // Searches the base DN and then each DN gathered from referrals, in order, with one
        // context per DN. Returns 0 when all DNs complete, 4 for partial results or failed
        // referral DNs, 2 when the browse bind is refused and 3 when the base DN fails with
        // nothing found.
        boolean bReferralFailed = false;
        PagedControlFactory customCtrlFact = new PagedControlFactory();

        int nCnt = 0;

        int nIdx = 0;

        List dnList = new ArrayList();
        dnList.add(szBaseDN);

        // DNs already searched are passed to referral processing, so a referral back to one of
        // them is not queued again.
        Set searchedDnSet = new HashSet();

        boolean bError = false;
        // Search the referrals if necessary
        LdapContextWrapper lcw = null;
        while (nIdx < dnList.size())
        {
            try
            {
                String szDN = (String) dnList.get(nIdx++);
                boolean bPartial;

                Trace.logInfo("AbstractAuthenticatorLdap:search",
                        "Getting Context");

                // Only the base DN, taken when nIdx becomes 1, is a first-context request that can
                // fall back to all configured hosts. Referral DNs rely on the host cached by
                // processLdapReferrals.
                lcw = getContextWrapper(szDN, nIdx == 1);
                LdapContext lc = lcw.getContext();

                // Paging wrappers get a fresh paged control with an empty cookie; non-paging ones
                // get the larger fixed count limit instead.
                if(lcw.getProperties().get(CTX_KEY_PAGING).equals("true")){
                	lc.setRequestControls(new Control[] { new PagedResultsControl(PAGESIZE) });
                }
                if(lcw.getProperties().get(CTX_KEY_PAGING).equals("false")){
                	sc.setCountLimit(ENUM_MAX_COUNT_LIMIT); //if ad does not support paging
					Trace.logInfo("AbstractAuthenticatorLdap:search", "MaxCountLimt="+ENUM_MAX_COUNT_LIMIT);
                }else{
                	Trace.logInfo("AbstractAuthenticatorLdap:search", "PageSize="+PAGESIZE);
                }
                Trace.logInfo("AbstractAuthenticatorLdap:search",
                        "TimeLimit=" + sc.getTimeLimit());

                Trace.logInfo("AbstractAuthenticatorLdap:search",
                        "CountLimit=" + sc.getCountLimit());

                Trace.logInfo("AbstractAuthenticatorLdap:search", "Filter = "
                        + szFilter);

                Trace.logInfo("AbstractAuthenticatorLdap:search",
                        "Searching...");

                // One iteration per page: search, pass the results to the handler, then look for a
                // paging cookie in the response controls.
                while (true)
                {
                    bPartial = false;

                    NamingEnumeration ne = null;
                    
                    try
                    {
                        ne = lc.search(szDN, szFilter, aoFilterParams, sc);

                        Trace.logInfo("AbstractAuthenticatorLdap:search",
                                "Getting Results");

                        while (ne.hasMore())
                        {
                            SearchResult sr = (SearchResult) ne.next();
                            nCnt++;

                            // The handler decides when to stop. A false return ends this page and
                            // marks the whole search partial.
                            if (!rh.handleResult(sr, szDN))
                            {
                                bPartial = true;
                                break;
                            }
                        }
                        // Entries left over after the handler stopped also make the result
                        // partial.
                        if (ne.hasMore())
                            bPartial = true;
                    }
                    catch (LdapReferralException lre)
                    {
                        Trace.logInfo("AbstractAuthenticatorLdap:search",
                                "Processing Referrals");
                        // Referred DNs are appended to dnList and searched in later outer
                        // iterations; a referral alone does not mark this DN partial.
                        dnList.addAll(processLdapReferrals(lre, searchedDnSet));
                    }

                    if (ne != null)
                        ne.close();

                    searchedDnSet.add(szDN);

                    if (bPartial)
                        break;

                    // No response controls means no paging, so this DN is finished.
                    Control[] controls = lc.getResponseControls();

                    if (controls == null)
                        break;

                    boolean foundCtrl = false;

                    for (int i = 0; i < controls.length; i++)
                    {
                        Trace
                                .logInfo(
                                        "AbstractAuthenticatorLdap:search",
                                        "Response Control instance of class: "
                                                + controls[i].getClass());
                        // Response controls are converted through PagedControlFactory. A paged
                        // control with a non-empty cookie requests the next page, and an empty
                        // cookie marks the last page.
                        controls[i] = customCtrlFact
                                .getControlInstance(controls[i]);

                        if (controls[i] instanceof PagedResultsControl)
                        {
                            PagedResultsControl prrc = (PagedResultsControl) controls[i];

                            // a non-empty cookie requests the next page
                            if (prrc.getCookie() != null
                                    && prrc.getCookie().length > 0)
                            {
                                lc
                                        .setRequestControls(new Control[] { new PagedResultsControl(
                                                PAGESIZE, prrc.getCookie()) });

                                foundCtrl = true;
                                break;
                            }
                        }
                    }
                    if (!foundCtrl)
                    {
                        break;
                    }
                }

                Trace
                        .logInfo("AbstractAuthenticatorLdap:search",
                                "Completed Successfully. Count=" + nCnt);

                // A partial result ends the whole search, including referral DNs not yet visited.
                if (bPartial)
                    return 4;
            }
            catch (AuthenticationException ae)
            {
                Trace.logError("AbstractAuthenticatorLdap:search",
                        "Browse Not Authorized", ae);

                // It did not matter what we already found, browse failed
                // because the browse credentials could not be used
                return 2;
            }
            catch (PartialResultException pre)
            {
                Trace.logError("AbstractAuthenticatorLdap:search",
                        "Partial Results. Count=" + nCnt, pre);
                return 4;
            }
            catch (SizeLimitExceededException slee)
            {
                Trace.logError("AbstractAuthenticatorLdap:search",
                        "Partial Results. Count=" + nCnt, slee);
                return 4;
            }
            catch (NamingException ne)
            {
                Trace.logError("AbstractAuthenticatorLdap:search",
                        "Naming Exception Count=" + nCnt, ne);
                bError = true;

                // A failure on the base DN ends the search, with 4 if some entries were handled
                // and 3 otherwise. Failures on referral DNs are remembered, and the remaining DNs
                // are still searched.
                if (nIdx == 1)
                {
                    if (nCnt > 0)
                        return 4;

                    return 3;
                }

                bReferralFailed = true;
            }
            finally
            {
                // Each DN's wrapper is released before the next DN is searched. Once an error has
                // occurred, this and later wrappers are closed rather than pooled.
                if (lcw != null)
                {
                    lcw.releaseContext(bError);
                    lcw = null;
                }
            }
        }
        return (bReferralFailed ? 4 : 0);
    }

    /* ---------------------------------------------------------------------- */

    public synchronized void destroy()
    {
        // Only idle pooled wrappers are closed. Wrappers in use are released by their callers
        // later.
        synchronized (m_AvailableContexts)
        {

            for (Iterator iter = m_AvailableContexts.values().iterator(); iter
                    .hasNext();)
            {
                LdapContextWrapper lcw = (LdapContextWrapper) iter.next();
                iter.remove();

                try
                {
                    lcw.getContext().close();
                }
                catch (Exception e)
                {
                    // ignore any exceptions during a close, we are done!
				}
            }
        }
    }

    /* ---------------------------------------------------------------------- */

    private void setDNEntry(String szDN, InetSocketAddress host)
    {
        Trace.logInfo("AbstractAuthenticatorLdap:setDNEntry", "Context:"+szDN + " host: " + host);
        // A later entry for the same DN replaces the earlier host.
        m_DNCache.put(szDN, host);
    }

    /* ---------------------------------------------------------------------- */

    private InetSocketAddress getDNEntry(String szDN)
    {
        return (InetSocketAddress) m_DNCache.get(szDN);
    }

    /* ---------------------------------------------------------------------- */

    private static List parseDN(String szDN)
    {
        // Splits a DN into a flat list that alternates attribute type and unescaped value, so
        // "CN=Smith\, John,DC=ex" gives ["CN", "Smith, John", "DC", "ex"]. Quoted sections and
        // backslash-escaped characters never split.
        LinkedList llNames = new LinkedList();
        int nOff = 0;
        boolean bInQuotes = false;
        int x = 0;

        for (; x < szDN.length(); x++)
        {
            char ch = szDN.charAt(x);

            // inside quotes only the closing quote matters
            if (bInQuotes)
            {
                if (ch == '"')
                    bInQuotes = false;
            }
            else if (ch == '"')
            {
                bInQuotes = true;
            }
            else if (ch == '=' && (llNames.size() % 2 == 0))
            {
                // An '=' splits only when a type is expected, that is when the list size is even,
                // so an '=' inside a value stays part of the value.
                String szValue = szDN.substring(nOff, x);

                szValue = unescapeLdapValue(szValue);

                llNames.add(szValue);
                nOff = x + 1;
            }
            else if (ch == ',')
            {
                String szValue = szDN.substring(nOff, x);

                szValue = unescapeLdapValue(szValue);

                // A component without '=' gets an empty type so that types and values stay paired.
                if (llNames.size() % 2 == 0)
                    llNames.add("");

                llNames.add(szValue);
                nOff = x + 1;
            }
            else if (ch == '\\')
            {
                // Skipping the escaped character keeps "\," and "\=" from splitting.
                x++;
            }
        }

        if (nOff < szDN.length())
        {
            String szValue = szDN.substring(nOff);

            szValue = unescapeLdapValue(szValue);

            if (llNames.size() % 2 == 0)
                llNames.add("");

            llNames.add(szValue);
        }

        // Returned unmodifiable; LdapNode only reads it.
        return Collections.unmodifiableList(llNames);
    }

    /* ---------------------------------------------------------------------- */

    public static String escapeLdapValue(final String szValue)
    {
        // Escapes a value for DN or filter text. DN special characters get a backslash, a leading
        // or trailing space becomes "\ ", and NUL and the three hex-coded cases become a backslash
        // followed by two hex digits.
        StringBuffer sb = new StringBuffer();

        for (int x = 0; x < szValue.length(); x++)
        {
            char ch = szValue.charAt(x);

            switch (ch)
            {
                case ' ':
                    // Example: " ab " becomes "\ ab\ ", while the inner space of "a b" is kept as
                    // it is.
                    if (x == szValue.length() - 1 || x == 0)
                        sb.append('\\');

                    sb.append(ch);
                    break;

                case '<':
                case '>':
                case '+':
                case '\\':
                case '"':
                case ';':
                case ',':
                case '#':
                case '{':
                case '}':
                    sb.append('\\');
                    sb.append(ch);
                    break;

                case 0x00:
                    sb.append('\\');
                    sb.append('0');
                    sb.append('0');
                    break;

                case 0x28:
                    sb.append('\\');
                    sb.append('2');
                    sb.append('8');
                    break;

                case 0x29:
                    sb.append('\\');
                    sb.append('2');
                    sb.append('9');
                    break;

                case 0x2a:
                    sb.append('\\');
                    sb.append('2');
                    sb.append('a');
                    break;

                default:
                    sb.append(ch);
                    break;

            }
        }

        return sb.toString();
    }

    /* ---------------------------------------------------------------------- */

    public static String unescapeLdapValue(String szLdapValue)
    {
        // Reverses DN escaping after trimming and removing one pair of surrounding quotes. Both
        // "\2C" and "\," give ',', and any other escaped character simply loses its backslash.
        if (szLdapValue == null)
            return null;

        // remove any surrounding whitespace
        szLdapValue = szLdapValue.trim();

        // Handle special case.
        if (szLdapValue.length() == 0)
            return "";

        // remove (any) quotes that define the length of the value
        if (szLdapValue.length() >= 2 && szLdapValue.charAt(0) == '\"'
                && szLdapValue.charAt(szLdapValue.length() - 1) == '\"')
        {
            szLdapValue = szLdapValue.substring(1, szLdapValue.length() - 1);
        }

        // decode backslash escapes, including two digit hex escapes
        StringBuffer sb = new StringBuffer();

        int nOff = 0;
        while (nOff < szLdapValue.length())
        {
            char ch = szLdapValue.charAt(nOff);
            if (ch == '\\')
            {
                // we need two values to build an ascii character
                nOff++;
                // Trimming removes the space of a trailing "\ ", so "abc\ " arrives as "abc\" and
                // the lone backslash is turned back into that space.
                if (nOff == szLdapValue.length())
                {
                    // a single slash at the end of the value is taken as
					// an escaped space
                    sb.append(' ');
                    break;
                }
                ch = szLdapValue.charAt(nOff);

                if (nOff + 1 < szLdapValue.length())
                {
                    char nCh = szLdapValue.charAt(nOff + 1);
                    // Two hex digits are combined as high * 16 + low, so "\2C" gives 2 * 16 + 12 =
                    // 44, which is ','.
                    if (((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f'))
                            && ((nCh >= '0' && nCh <= '9')
                                    || (nCh >= 'A' && nCh <= 'F') || (nCh >= 'a' && nCh <= 'f')))
                    {
                        nOff++;
                        sb.append((char) ((Character.digit(ch, 16) * 16) + Character.digit(nCh, 16)));
                    }
                    else
                    {
                        sb.append(ch);
                    }
                }
                else
                {
                    sb.append(ch);
                }
            }
            else
            {
                sb.append(ch);
            }
            nOff++;
        }
        return sb.toString();
    }

    /* ---------------------------------------------------------------------- */

    protected List processLdapReferrals(LdapReferralException lre,
            Set searchedDnSet)
    {
        ArrayList list = new ArrayList();

        // Collects the DNs named by a chain of referrals and caches each DN's host so
        // getContextWrapper can reach it. With chasing turned off the list stays empty and
        // referred entries are not searched.
        if (m_bFollowReferrals)
        {
            do
            {
                // form <scheme>//<servername>/<ROOT_DN>
                String szReferral = lre.getReferralInfo().toString();
                String[] aszReferrals = szReferral.split("/");
                String szHost = aszReferrals[2];
                int nPort = 389;

                if (aszReferrals[0].equalsIgnoreCase("ldaps:"))
                    nPort = 636;

                if (szHost.indexOf(':') != -1)
                {
                    // user-provided value indicated different port
                    String[] aszTemp = szHost.split(":");
                    szHost = aszTemp[0];
                    nPort = Integer.parseInt(aszTemp[1]);
                }

                // With SSL on, a plain ldap referral on the default port is moved to 636, since
                // every connection made here uses SSL.
                if (m_nSSLMode != SSL_MODE_NONE
                        && aszReferrals[0].equalsIgnoreCase("ldap:")
                        && nPort == 389)
                {
                    nPort = 636;
                }

                if (!searchedDnSet.contains(aszReferrals[3]))
                {
                    setDNEntry(aszReferrals[3], new InetSocketAddress(szHost,
                            nPort));
                    list.add(aszReferrals[3]);
                }

                // skipReferral moves on to the next referral and returns false when none remain.
                // Binding on the referral context makes that next referral surface as a new
                // LdapReferralException.
                if (!lre.skipReferral())
                    break; // nothing to do, process the next search

                // must bind to obtain another exception
                try
                {
                    lre.getReferralContext().bind("", "");
                }
                catch (LdapReferralException lre2)
                {
                    lre = lre2;
                }
                catch (NamingException ne)
                {
                    // since we are intentionally bogus, all could fail here
					// which is perfectly ok!
                }
            }
            while (true);
        }
        return list;
    }

    protected String getKerberosRealm()
    {
        // Derives a realm from the configured hosts' canonical names by dropping the first label
        // and keeping the shortest shared suffix. Example: DC1.SALES.CORP.EX gives SALES.CORP.EX,
        // then DC2.CORP.EX gives CORP.EX, because SALES.CORP.EX ends with ".CORP.EX". Hosts known
        // only by IP add nothing, so the result can be null.
        String szRealm = null;
        List hosts = getHosts();
        for (Iterator iter = hosts.iterator(); iter.hasNext();)
        {
            InetSocketAddress isa = (InetSocketAddress) iter.next();
            String szHostName = isa.getAddress().getCanonicalHostName()
                    .toUpperCase();

            // getCanonicalHostName returns the address itself when no name is found, and such
            // hosts are skipped.
            if (szHostName.equals(isa.getAddress().getHostAddress()))
            {
                // we are still in an IP address only state
			}
            else
            {
                // search thru the host name trying to find a realm name
				// candidate
                for (int nIdx = szHostName.indexOf('.'); nIdx != -1; nIdx = szHostName
                        .indexOf('.'))
                {
                    szHostName = szHostName.substring(nIdx + 1);

                    if (szRealm == null)
                    {
                        szRealm = szHostName;
                        break;
                    }
                    else if (szRealm.equals(szHostName))
                    {
                        break;
                    }
                    else if (szRealm.endsWith('.' + szHostName))
                    {
                        szRealm = szHostName;
                        break;
                    }
                }
            }
        }
        return szRealm;
    }

    /* ---------------------------------------------------------------------- */

    protected String createUserLdapQuery(Query query)
    {
        // Turns the text query tree into an LDAP filter. And and Or nodes use their first two
        // children, and any node type other than the four handled gives null.
        if (query instanceof AndQuery)
        {
            Query[] queries = ((AndQuery) query).getChildren();
            return "(&" + createUserLdapQuery(queries[0])
                    + createUserLdapQuery(queries[1]) + ")";
        }

        if (query instanceof OrQuery)
        {
            Query[] queries = ((OrQuery) query).getChildren();
            return "(|" + createUserLdapQuery(queries[0])
                    + createUserLdapQuery(queries[1]) + ")";
        }

        if (query instanceof NotQuery)
        {
            return "(!" + createUserLdapQuery(((NotQuery) query).getChild())
                    + ")";
        }

        if (query instanceof PhraseQuery)
        {
            PhraseQuery pq = (PhraseQuery) query;

            // Escaping comes before the wildcards are added, so the added '*' stay active.
            // Example: "smi" that is neither prefix nor suffix becomes "*smi*" and yields
            // "(|(K=*smi*)(D=*smi*))", with K's value passed through getFormattedUser.
            String szValue = escapeLdapValue(pq.getText());

            if (!pq.isPrefix())
                szValue = "*" + szValue;

            if (!pq.isSuffix())
                szValue += "*";

            return "(|(" + getUserKeyAttr() + "=" + getFormattedUser(szValue,false)
                    + ")(" + getUserDescAttr() + "=" + szValue + "))";
        }

        return null;
    }

    /* ---------------------------------------------------------------------- */

    protected String createCNLdapQuery(Query query)
    {
        // Same translation as createUserLdapQuery, except each phrase matches only the CN
        // attribute; a prefix phrase "adm" gives "(CN=adm*)".
        if (query instanceof AndQuery)
        {
            Query[] queries = ((AndQuery) query).getChildren();
            return "(&" + createCNLdapQuery(queries[0])
                    + createCNLdapQuery(queries[1]) + ")";
        }

        if (query instanceof OrQuery)
        {
            Query[] queries = ((OrQuery) query).getChildren();
            return "(|" + createCNLdapQuery(queries[0])
                    + createCNLdapQuery(queries[1]) + ")";
        }

        if (query instanceof NotQuery)
        {
            return "(!" + createCNLdapQuery(((NotQuery) query).getChild())
                    + ")";
        }

        if (query instanceof PhraseQuery)
        {
            PhraseQuery pq = (PhraseQuery) query;

            String szValue = escapeLdapValue(pq.getText());

            if (!pq.isPrefix())
                szValue = "*" + szValue;

            if (!pq.isSuffix())
                szValue += "*";

            return "(CN=" + szValue + ")";
        }

        return null;
    }

    /* ---------------------------------------------------------------------- */

    private boolean equals(Object obj1, Object obj2)
    {
        // Null-safe equality used by rebind: two nulls are equal, and one null against a value is
        // not.
        return obj1 == null ? obj2 == null : obj2 == null ? false : obj1
                .equals(obj2);
    }

    /* ---------------------------------------------------------------------- */

    public class LdapNode
    {
        /**
         * Full DN of the entry. The DSView name is the part below the base DN as a '/'-separated
         * path, top first.
         */
        private String m_szName;

        private String m_szHost = null;

		private int m_nPort = 389;

		private boolean m_bSSL;

        private String m_szDSViewName = null;

        /**
         * Non-static so it can read m_bTrustedService and m_szDomain of the owning authenticator.
         */
        public LdapNode(String szName, String szSearchBase, String szBase)
        {
        	//this name is the distinguished name relative to the search base
        	//remove starting quotes and ending quotes
            if (szName.charAt(0) == '\"'
                    && szName.charAt(szName.length() - 1) == '\"')
            {
                szName = szName.substring(1, szName.length() - 1);
            }

            int nOff = 0;
            while (nOff < szName.length())
            {
                // A doubled backslash before a quote or before another backslash loses one
                // backslash, so a\\"b becomes a\"b. Scanning resumes after the kept pair so it is
                // not reduced again.
                int nIdx1 = szName.indexOf("\\\\\"", nOff);
                int nIdx2 = szName.indexOf("\\\\\\", nOff);

                if (nIdx1 == -1 || (nIdx2 != -1 && nIdx2 < nIdx1))
                    nIdx1 = nIdx2;

                if (nIdx1 != -1)
                {
                    // remove it
                    szName = szName.substring(0, nIdx1)
                            + szName.substring(nIdx1 + 1);

                    // the character has been eaten so move to next char
                    nOff = nIdx1 + 2;
                }
                else
                {
                    nOff = szName.length(); // terminate the need to search,
					// nothing else found
                }
            }

            // the full DN of the node
            m_szName = (szName + "," + szSearchBase);

            List list1 = AbstractAuthenticatorLdap.parseDN(m_szName);
            List list2 = AbstractAuthenticatorLdap.parseDN(szBase);

            // list1 holds two entries per RDN, so nCnt / 2 RDNs lie below the base. Example:
            // "CN=Admins,OU=Groups" with search base and base both "DC=ex,DC=com" gives 8 - 4 = 4
            // entries, which is two RDNs and the name "Groups/Admins".
            int nCnt = list1.size() - list2.size();

            //from the distinguished name, the parts below the base DN
            for (Iterator iter = list1.iterator(); nCnt > 0; nCnt -= 2)
            {
            	//skip the attribute type of the current ldap node
                String szNextName = (String) iter.next();
                //get the value
                szNextName = (String) iter.next();
                //escape all slashes and backslashes with a backslash
                szNextName = szNextName.replaceAll("([\\\\/])", "\\\\$1");
                // Values are escaped so a '/' or '\' inside a name, as in "a/b" becoming "a\/b",
                // is not read as a separator. Each later value is put in front, so the path runs
                // from the base downward.
                if (m_szDSViewName == null)
                {
                    // the first one should not start with a '/'
                    m_szDSViewName = szNextName;
                }
                else
                {
                    m_szDSViewName = szNextName + '/' + m_szDSViewName;
                }
            }
            
            // Trusted-service names get the domain as a leading path element, such as
            // "/CORP/Groups/Admins".
            if (m_szDSViewName != null && m_bTrustedService == true)
            	m_szDSViewName = "/" + m_szDomain + "/" + m_szDSViewName;
        }

        /* ---------------------------------------------------------------------- */

        public String getName()
        {
            return m_szName;
        }

        /* ---------------------------------------------------------------------- */

        public String getDSViewName()
        {
            return m_szDSViewName;
        }

        public String getHost()
        {
            return m_szHost;
        }

        public int getPort()
        {
            return m_nPort;
        }

        public boolean isSSL()
        {
            return m_bSSL;
        }
    }

   
    /* ---------------------------------------------------------------------- */

    public static class LdapSSLSocketFactory extends SocketFactory
    {

        /**
         * Trust choice for sockets created on this thread: null for the default helper factory, a
         * Domain for PKI policy checks, or an X509Certificate to pin.
         */
        private static ThreadLocal m_threadLocal = new ThreadLocal();

        /**
         * Single instance that the JNDI provider obtains through getDefault after loading this
         * class by name.
         */
        private static LdapSSLSocketFactory m_instance = new LdapSSLSocketFactory();

        public static void setTrustAll()
        {
            m_threadLocal.set(null);
        }

        public static void setUsePolicy(Domain domain)
        {
            m_threadLocal.set(domain);
        }

        public static void setUseCertificate(Certificate cert, int nCertIdx)
        {
            // The index comes from the matched ip.N position, so address N is pinned to chain
            // certificate N.
            X509Certificate xCert = cert.getX509CertificateChain()[nCertIdx];
            m_threadLocal.set(xCert);
        }

        public Socket createSocket(String szHost, int nPort)
                throws UnknownHostException, IOException
        {
        	//the thread local variable holds either a domain for policy based
        	//validation, a registered certificate, or null for trust all mode
            Object thrLocal = m_threadLocal.get();

            SSLSocketFactory sslsf;
            //trust all mode uses the default socket factory of the SSL helper
            if (thrLocal == null)
            {
                sslsf = SSLHelper.getSSLSocketFactory();
            }
            else if (thrLocal instanceof Domain)
            {
            	//if we have a domain class, this means that we are doing pki
            	//validation, validating the certs based upon the domain's pki policy
                PolicyBasedTrustManager.setThreadVariables((Domain) thrLocal, szHost);

                // The policy factory's trust manager reads the domain and host just stored for
                // this thread.
                sslsf = m_policyBasedSocketFactory;
            }
            else
            {
            	//if we have cert, that means that we are doing cert pinning which means the remote
            	//certificate is validated against the registered certificate
                sslsf = SSLHelper.getSSLSocketFactory((X509Certificate) thrLocal);
            }

            SSLSocket ssls;
            ssls = (SSLSocket) sslsf.createSocket(szHost, nPort);
            // The handshake runs here, on the calling thread, so the thread-locals set above are
            // visible to the certificate checks, and a rejected certificate surfaces as a connect
            // failure.
            ssls.startHandshake();

            return ssls;
        }

        public Socket createSocket(InetAddress addr, int nPort) throws IOException
        {
            // Delegates to the host-name overload using the address's host name.
            return createSocket(addr.getHostName(), nPort);
        }

        //JNDI asks for a socket by host and port alone (an unconnected one, which this factory
        //refuses as SocketFactory does, makes it ask so); none is bound to a local address
        public Socket createSocket(String szHost, int nPort, InetAddress localAddr, int nLocalPort)
                throws IOException
        {
            throw new SocketException("Local addresses not implemented");
        }

        public Socket createSocket(InetAddress addr, int nPort, InetAddress localAddr, int nLocalPort)
                throws IOException
        {
            throw new SocketException("Local addresses not implemented");
        }

        public static LdapSSLSocketFactory getDefault()
        {
            return m_instance;
        }

    }

    /* ---------------------------------------------------------------------- */

    public static class PagedControlFactory extends ControlFactory
    {
        public Control getControlInstance(Control ctl)
        {
            // Rebuilds the paged control from its encoded value so search can read the cookie. Any
            // other control gives null, which the ControlFactory contract treats as not handled.
            if (ctl.getID().equals(PagedResultsControl.PAGE_RESULTS_CONTROL_OID))
            {
                return new PagedResultsControl(ctl.getEncodedValue());
            }
            return null;
        }

    }

    /* ---------------------------------------------------------------------- */

    public static class PagedResultsControl implements Control
    {
        public static final String PAGE_RESULTS_CONTROL_OID = "1.2.840.113556.1.4.319";

        private byte[] m_abyEncoded;

        private byte[] m_abyCookie;

        private int m_nPageSize;

        /**
         * Decodes a server response: a sequence holding the page size and the cookie. A decoding
         * error is ignored and leaves the cookie null, which search treats as the last page.
         */
        PagedResultsControl(byte[] abyEncoded)
        {
            m_abyEncoded = abyEncoded;

            BerDecoder ber = new BerDecoder(abyEncoded, 0, abyEncoded.length);

            try
            {
                ber.parseSeq(null);
                m_nPageSize = ber.parseInt();

                // unclear on whether this tag is right
                m_abyCookie = ber.parseOctetString(4, null);
            }
            catch (Exception e)
            {
                // ignore
            }
        }

        PagedResultsControl(int nPageSize)
        {
            // An empty cookie starts a new paged search.
            this(nPageSize, new byte[0]);
        }

        PagedResultsControl(int nPageSize, byte[] abyCookie)
        {
            m_nPageSize = nPageSize;
            m_abyCookie = abyCookie;

            // Encodes the request as a sequence of page size and cookie. Encoding errors are
            // ignored, and the trimmed buffer becomes the value.
            BerEncoder ber = new BerEncoder(10 + abyCookie.length);
            try
            {
                ber.beginSeq(48);
                ber.encodeInt(nPageSize);
                // unclear on whether this tag is right
                ber.encodeOctetString(abyCookie, 4);
                ber.endSeq();
            }
            catch (Exception e)
            {
                // ignore
            }
            m_abyEncoded = ber.getTrimmedBuf();
        }

        public byte[] getCookie()
        {
            return m_abyCookie;
        }

        public byte[] getEncodedValue()
        {
            return m_abyEncoded;
        }

        public String getID()
        {
            return PagedResultsControl.PAGE_RESULTS_CONTROL_OID;
        }

        public boolean isCritical()
        {
            // Critical, so a server that does not support paging must reject the request rather
            // than ignore the control. initContext relies on this to detect paging.
            return true;
        }
    }

    /* ---------------------------------------------------------------------- */

    protected class LdapContextWrapper
    {

        /**
         * Configured host and port this wrapper was created for; it is also the source of the pool
         * key.
         */
        private final InetSocketAddress m_isa;

        private LdapContext m_ctx;

        /**
         * Per-wrapper values such as the paging flag and the Kerberos login context. They are kept
         * while the wrapper sits in the pool.
         */
        private final Map m_properties = new HashMap();

        /**
         * Environment table shared with the other attempts in getContextWrapperFromHosts. It holds
         * the credentials until the context exists.
         */
        private final Hashtable m_env;

        private final String m_szRealm;
        
        private LoginContext m_loginContext;

        // the SSL trust setting in effect when this wrapper was created
        private final Object m_sslTrust;
        
        public LdapContextWrapper(String szBaseDN, InetSocketAddress isa, Hashtable env)
        {
            // Derives the Kerberos realm from the DC components of the DN. Example:
            // "cn=bob,ou=staff,dc=ex,dc=com" is upper-cased, cut after the first ",DC=" to
            // "EX,DC=COM" and joined into "EX.COM". A DN with no DC part keeps its whole
            // upper-cased text.
            szBaseDN = szBaseDN.toUpperCase();
            int nIdx;

            if (!szBaseDN.startsWith("DC="))
            {
                nIdx = szBaseDN.indexOf(",DC=");
                if (nIdx != -1)
                    szBaseDN = szBaseDN.substring(nIdx + 4);
            }
            else
            {
                szBaseDN = szBaseDN.substring(3);
            }
            m_szRealm = szBaseDN.replaceAll(",DC=", "\\.");

            m_isa = isa;
            m_env = env;
            m_sslTrust = LdapSSLSocketFactory.m_threadLocal.get();
        }
        
        private synchronized LoginContext getLoginContext()
        {
        	return m_loginContext;
        }

        private synchronized void setLoginContext(LoginContext lc)
        {
        	m_loginContext = lc;
        }

        public InetSocketAddress getAddress()
        {
            return m_isa;
        }

        public synchronized LdapContext getContext() throws NamingException
        {
            // The captured trust setting is restored on every access, so connects and reconnects
            // through this context use the same SSL choice as at creation, whichever thread calls.
            LdapSSLSocketFactory.m_threadLocal.set(m_sslTrust);
            if (m_ctx == null)
            {
                // Created lazily so credentials placed in the environment beforehand are used for
                // the first bind; the reconnect makes the connection happen right away.
                m_ctx = new InitialLdapContext(m_env, null);
                m_ctx.reconnect(null);
            }
            return m_ctx;
        }

        public String getKerberosRealm()
        {
            return m_szRealm;
        }

        private Hashtable getEnvironment() throws NamingException
        {
            // Before the context exists the raw table is returned; after that, the context's
            // environment, which rebind compares against.
            if (m_ctx == null)
                return m_env;
            return m_ctx.getEnvironment();
        }

        private synchronized void addToEnvironment(String szKey, Object value) throws NamingException
        {
            if (m_ctx == null)
                m_env.put(szKey, value);
            else
                m_ctx.addToEnvironment(szKey, value);
        }

        private synchronized void removeFromEnvironment(String szKey) throws NamingException
        {
            if (m_ctx == null)
                m_env.remove(szKey);
            else
                m_ctx.removeFromEnvironment(szKey);
        }

        public Map getProperties()
        {
            return m_properties;
        }

        public void releaseContext(boolean bClose)
        {
            // The owning authenticator decides whether to pool or close.
            releaseContextWrapper(this, bClose);
        }
    }

    /* ---------------------------------------------------------------------- */

    private static class KerberosClient
    {
        /**
         * Realm objects keyed by realm name, each caching the KDCs found for it in DNS.
         */
        private Map m_realms = new HashMap(); // collection of Realm objects
                                                     // indexed by realm names

        private File m_krb5conf = null;

        /* ---------------------------------------------------------------------- */

        public KerberosClient()
        {
            // Sets the JVM's Kerberos debug switch and installs a JAAS configuration for the whole
            // JVM. The entry named after this class uses the Kerberos login module as required,
            // and every other name goes to the configuration that was in place before.
            System.setProperty("sun.security.krb5.debug", KERBEROS_DEBUG);

            Configuration tmp = null;
            try
            {
                tmp = Configuration.getConfiguration();
            }
            catch (Exception e)
            {
                // ignore (thrown when configuration is not previously set
            }
            final Configuration oldConfig = tmp;

            Configuration.setConfiguration(new Configuration()
            {

                public void refresh()
                {
                    if (oldConfig != null)
                        oldConfig.refresh();
                }

                public AppConfigurationEntry[] getAppConfigurationEntry(
                        String applicationName)
                {
                    if (applicationName.equals(KerberosClient.class.getName()))
                    {
                        // The options map logs each key the login module asks for, which traces
                        // the settings it uses.
                        Map options = new HashMap()
                        {
                        	@Override
                            public Object get(Object key)
                            {
                                Trace
                                        .logInfo(
                                                "KerberosClient:getAppConfigurationEntry",
                                                "Requested Key: " + key);
                                return super.get(key);
                            }
                        };

                        // refreshKrb5Config asks the module to reread the Kerberos configuration,
                        // which updateKerberosConfigurationFile rewrites before every login.
                        options.put("client", "TRUE");
                        options.put("refreshKrb5Config", "TRUE");
                        options.put("useSubjectCredsOnly", "TRUE");
                        options.put("debug", KERBEROS_DEBUG);

                        return new AppConfigurationEntry[] { new AppConfigurationEntry(
                                "com.sun.security.auth.module.Krb5LoginModule",
                                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                options) };
                    }
                    else if (oldConfig != null)
                        return oldConfig
                                .getAppConfigurationEntry(applicationName);

                    // nothing to do
                    return null;
                }
            });
        }

        /* ---------------------------------------------------------------------- */

        private int authenticate(AbstractAuthenticatorLdap aal, User user, 
				String szPassword)
        {
            String szKerberosUsername = null;

            // Only the password is verified here. The user's directory entry supplies the Kerberos
            // name, a KDC login is tried, and a successful login is logged out at once.
            LdapNode userNode = aal.findUser(aal.getFormattedUser(user.getName(), true));
            String userLoginName = null;
            
            // comparing username login name with username principal name to decide which one works - principal name or sam account name
            if (user.getName().indexOf("@") ==-1)
            {
            	// For names without '@', a "DOMAIN\" prefix is dropped, so "CORP\jdoe" gives
            	// "jdoe". Names containing '@' leave userLoginName null.
            	if (user.getName().indexOf("\\") != -1)
            		userLoginName = user.getName().substring(user.getName().indexOf("\\")+1);
            	else
            		userLoginName = user.getName();
            }

            
        
            // A user who is not found leaves the Kerberos name null, and the method returns 1.
            if (userNode == null)
            {
                // maybe the username is already a principal
            }
            else
            {
                LdapContextWrapper lcw = null;
                try
                {
                  lcw = aal.getContextWrapper(userNode.getName(), true);

                    LdapContext lc = lcw.getContext();
                    Attributes attrs = lc
                            .getAttributes(userNode.getName(),
                                    new String[] { aal.getKerberosUserKeyAttr() });

                    Attribute kerbName = attrs.get(aal.getKerberosUserKeyAttr());
                    if (kerbName != null)
                    {
                        szKerberosUsername = (String) kerbName.get();
                    }
                }
                catch (NamingException ne)
                {
                    // the user name stays unknown
                }
                finally
                {
                    if (lcw != null)
                    {
                        // The wrapper is released for reuse in both outcomes.
                        lcw.releaseContext(false);
                        lcw = null;
                    }
                }
            }

            if (szKerberosUsername == null)
            {
                Trace.logInfo("KerberosClient:authenticate", "Could not find user!");
                return 1;
            }
            else
            {
                Trace.logInfo("KerberosClient:authenticate", "Found User "
                        + szKerberosUsername);
            }

            synchronized (this)
            {
                LoginContext login = null; 
                if (userLoginName != null && (!szKerberosUsername.equals(userLoginName)))
            	//attempt to login using the user login name
            		login = getLoginContext(aal, null, userLoginName, szPassword);
                //Attempt to login using principal name
            	else
            		login = getLoginContext(aal, null, szKerberosUsername, szPassword);
            	
            Trace.logInfo("KerberosClient:authenticate", "Login Attempted " + login);

                // No wrapper is passed, so this login is not cached on any wrapper and is logged
                // out right after success.
                if (login == null) return 1;

                try {
                	login.logout();
                }catch(Exception le){
                	//nothing to do if exception occurs
				}
                return 0;
                }

        }

        /* ---------------------------------------------------------------------- */

        private void rebind(final AbstractAuthenticatorLdap aal,
                final LdapContextWrapper lcw, String szUsername,
                String szPassword) throws NamingException
        {
            Trace.logInfo("KerberosClient:rebind", "Rebinding");

            synchronized (this)
            {
                // The login context is stored in the wrapper's properties for testContext.
                // getLoginContext also caches it on the wrapper, so later rebinds of the same
                // wrapper reuse it.
                LoginContext login = getLoginContext(aal, lcw, szUsername,
                        szPassword);

                Trace.logInfo("KerberosClient:rebind", "Login Attempted "
                        + login);

                if (login == null)
                    throw new AuthenticationException(
                            "Could Not Loging Using Kerberos");

                Trace.logInfo("KerberosClient:rebind",
                        "Attempting to bind Ldap Context");
                lcw.getProperties().put("loginContext", login);

                // The switch to GSSAPI and the reconnect run as the logged-in subject.
                // PrivilegedAction.run cannot throw checked exceptions, so the action returns the
                // NamingException and it is rethrown afterwards.
                Object ret = Subject.doAs(login.getSubject(),
                        new PrivilegedAction()
                        {
                            public Object run()
                            {
                                try
                                {
                                    LdapContext ctx = lcw.getContext();
                                    ctx
                                            .addToEnvironment(
                                                    Context.SECURITY_AUTHENTICATION,
                                                    AUTH_METHOD_KERBEROS);
                                    ctx.reconnect(null);
                                }
                                catch (NamingException ne)
                                {
                                    return ne;
                                }
                                return null;
                            }
                        });

                Trace.logInfo("KerberosClient:rebind",
                        "Attempted to bind Ldap Context " + ret);

                if (ret instanceof NamingException)
                    throw (NamingException) ret;

            }
        }

        /* ---------------------------------------------------------------------- */

        private synchronized void testContext(final LdapContextWrapper lcw)
                throws NamingException
        {
            Trace.logInfo("KerberosClient:testContext", "Enter method");
            // Reconnects as the subject stored by rebind, so rebind must already have run on this
            // wrapper.
            final LoginContext login = (LoginContext) lcw.getProperties().get(
                    "loginContext");

            Object ret = Subject.doAs(login.getSubject(),
                    new PrivilegedAction()
                    {

                        public Object run()
                        {
                            try
                            {
                                lcw.getContext().reconnect(null);
                            }
                            catch (NamingException ne)
                            {
                                return ne;
                            }
                            return null;
                        }

                    });

            if (ret instanceof NamingException)
            {
                Trace.logError("KerberosClient:testContext",
                        "There was a Naming problem: "
                                + ((NamingException) ret).getMessage());
                throw (NamingException) ret;
            }

        }

        /* ---------------------------------------------------------------------- */

        private synchronized LoginContext getLoginContext(AbstractAuthenticatorLdap aal,
                LdapContextWrapper lcw, String szUsername, String szPassword)
        {

            // Let's see if we have previously created a valid login context
			// from this object.
            // If so, re-use and don't spend time recalculating
            if (lcw != null)
            {
            	// An earlier login on the same wrapper is reused without contacting the KDC again.
            	LoginContext lc = lcw.getLoginContext();

                if (lc != null)
                    return lc;
            }

            Trace.logInfo("KerberosClient:getLoginContext",
                    "Attempting to Authenticate");

            // here szUsername might be a full principal or a samaccountname
            String szRealm = aal.getKerberosRealm(); 
            int nIdx = szUsername.lastIndexOf('@'); 
            if (nIdx != -1)
            {
            	// strip the realm part of the username, the configured realm is used
            	szUsername.substring(nIdx+1).toUpperCase();
                        szUsername = szUsername.substring(0, nIdx);
            }

            final String szCorrectedUsername = szUsername + '@' + szRealm;
  
            // The configuration file is rewritten before the LoginContext is built, so the login
            // module reads the current realm and KDCs.
            updateKerberosConfigurationFile(szRealm, aal, lcw);

            try
            {
                LoginContext lc = new LoginContext(KerberosClient.class
                        .getName(), new CallbackHandler()
                {
                    // Answers the login module's name and password prompts; any other callback
                    // type is only logged.
                    public void handle(Callback[] callbacks)
                    {
                        Trace.logInfo("KerberosClient:getLoginContext",
                                "Handling Callbacks");

                        for (int x = 0; x < callbacks.length; x++)
                        {
                            Callback cb = callbacks[x];

                            if (cb instanceof NameCallback)
                            {
                                Trace.logInfo("KerberosClient:getLoginContext",
                                        "Set Username to " + szCorrectedUsername);
                                ((NameCallback) cb).setName(szCorrectedUsername);
                            }
                            else if (cb instanceof PasswordCallback)
                            {
                                Trace.logInfo("KerberosClient:getLoginContext",
                                        "Set Password.");
                                ((PasswordCallback) cb)
                                        .setPassword(szPassword.toCharArray());
                            }
                            else
                            {
                                Trace.logInfo("KerberosClient:getLoginContext",
                                        "Unhandled Callback Type: " + cb);
                            }
                        }
                    }
                });

                // login throws LoginException for a wrong password or an unreachable KDC, and the
                // caller then receives null.
                lc.login();
                
                if (lcw != null)
                	lcw.setLoginContext(lc);
                
                return lc;
            }
            catch (LoginException le)
            {
                Trace.logError("KerberosClient:getLoginContext",
                        "Error Logging In With Kerberos", le);
            }
            return null;
        }

        /* ---------------------------------------------------------------------- */

        private void updateKerberosConfigurationFile(final String szRealm,
				AbstractAuthenticatorLdap aal, LdapContextWrapper lcw)
        {
            FileWriter fw = null;

            try
            {
                // The temp file is created once per client, and the JVM's Kerberos settings are
                // pointed at it. Every later call overwrites its whole content.
                if (m_krb5conf == null)
                {
                    m_krb5conf = File.createTempFile("krb5", "conf");
                    m_krb5conf.deleteOnExit();

                    System.setProperty("java.security.krb5.conf", m_krb5conf
                            .getCanonicalPath());
                    System.setProperty("sun.security.krb5.refreshKrb5Config", "true");
                }
                // else already set


                fw = new FileWriter(m_krb5conf);

                // Writes libdefaults with the realm as the default, then a realms block listing
                // that realm's KDCs.
                fw.write("[libdefaults]\r\n");
                Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "[libdefaults]");
                fw.write("\tdefault_realm = " + szRealm + "\r\n");
                Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\tdefault_realm = " + szRealm);
                fw.write("\tforwardable = true\r\n"); // support for delegation
                Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\tforwardable = true");
                fw.write("\tudp_preference_limit = 1\r\n");
                Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\tudp_preference_limit = 1");
                fw.write("\tdefault_tkt_enctypes = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 des3-cbc-sha1 rc4-hmac\r\n");
                fw.write("\tdefault_tgs_enctypes = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 des3-cbc-sha1 rc4-hmac\r\n");
                fw.write("\tpermitted_enctypes   = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 des3-cbc-sha1 rc4-hmac\r\n"); 
                fw.write("\r\n[realms]\r\n");
                Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "[realms]");
                fw.write("\t" + szRealm + " = {\r\n");
                Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\t" + szRealm + " = {");

                for (Iterator iter = getKDCs(aal, szRealm).iterator(); iter
                        .hasNext();)
                {
                    InetSocketAddress isa = (InetSocketAddress) iter.next();
                    InetAddress ia = isa.getAddress(); 
                    String szAddress = "";
                    
                    // IPv6 KDCs are written by canonical host name, and all others by numeric
                    // address.
                    if (ia.getClass().getName().equals("java.net.Inet6Address"))
                    	szAddress = ia.getCanonicalHostName();      
                    else
                    	szAddress = ia.getHostAddress();
                    
                    fw.write("\t\tkdc = " + szAddress + "\r\n");
                    Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\t\tkdc = " +  szAddress);
                }
                fw.write("\t}\r\n");
                Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\t}");

                // If we have a dynamic configuration per LDAP host
                if (lcw != null)
                {
                	//get the kerberos realm from the ldap context wrapper
                    String szLdapRealm = lcw.getKerberosRealm();

                    //List of key distribution centers for this Kerberos realm
                    List ldapKdcs = getKDCs(aal, szLdapRealm);

                    // if the ldap realm is not the same as the realm name found
                    // above, and we actually have a list of KDC's to write
                    if (szLdapRealm != null && szLdapRealm.length() > 0
                            && !szLdapRealm.equals(szRealm)
                            && ldapKdcs.size() > 0)
                    {
                    	//write out the kerberos realm that we are interested in for this LDAP host
                        fw.write("\t" + szLdapRealm + " = {\r\n");
                        // A second realm block and a domain_realm mapping for the LDAP host are
                        // added only when the wrapper's DC-derived realm differs from the default
                        // one and has KDCs.
                        Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\t" + szLdapRealm + " = {");

                        //iterate over the list of KDC for the realm
                        for (Iterator iter = getKDCs(aal, szLdapRealm).iterator(); iter
                                .hasNext();)
                        {
                            InetSocketAddress isa = (InetSocketAddress) iter
                                    .next();
                            InetAddress ia = isa.getAddress(); 
                            String szAddress = ""; 
                            
                            if (ia.getClass().getName().equals("java.net.Inet6Address"))
                            	szAddress = ia.getCanonicalHostName(); 
                            else
                            	szAddress = ia.getHostAddress();
                            
                            
                            
                            fw.write("\t\tkdc = " + szAddress
                                    + "\r\n");
                            Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\t\tkdc = " + szAddress);
                        }
                        fw.write("\t}\r\n");
                        Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\t}");

                        fw.write("\r\n[domain_realm]\r\n");
                        Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "[domain_realm]");

                        // Maps the LDAP host's canonical name to its realm, so service tickets for
                        // that host are requested from that realm.
                        String szHostName = lcw.getAddress().getAddress()
                                .getCanonicalHostName();
                        fw.write("\t" + szHostName + " = " + szLdapRealm
                                + "\r\n");

                        Trace.logInfo("KerberosClient:updatedKerberosConfiguration", "\t" + szHostName + " = " + szLdapRealm);
                    }
                }

            }
            catch (IOException ioe)
            {
                Trace.logError("KerberosClient:updateKerberosConfigurationFile",
                        "Could Not Update File", ioe);
            }
            finally
            {
                try
                {
                    // An exception from close is ignored, including the case where the writer was
                    // never opened.
                    fw.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        /* ---------------------------------------------------------------------- */

        private List getKDCs(AbstractAuthenticatorLdap aal, String szRealm)
        {
            // Realm objects are kept for the client's lifetime. A realm with no DNS results falls
            // back to the authenticator's temporary hosts if it has any, and otherwise to its
            // configured hosts.
            Realm r = (Realm) m_realms.get(szRealm);
            if (r == null)
            {
                r = new Realm(szRealm);
                m_realms.put(szRealm, r);
            }
            List ret = r.getKDCs();

            // no KDCs found by DNS, fall back to the temp or configured hosts
            if (ret == null || ret.size() == 0)
            {
                List tempHostList = aal.getTempHosts();
                if (tempHostList != null)
                    return tempHostList;

                return aal.getHosts();
            }
            return ret;
        }

        /* ---------------------------------------------------------------------- */

        private class Realm
        {
            private String m_szRealm;

            private List m_kdcs;

            private long m_lLastKDCLookup;

            public Realm(String szRealm)
            {
                m_szRealm = szRealm;
            }

            /**
             * Queries DNS at most once per MAX_HOST_LOOKUP_AGE. The time starts at 0, so the first
             * call always looks up; later calls within 3,600,000 ms of the last lookup return the
             * stored list.
             */
            public List getKDCs()
            {
            	//If the amount of time since the last lookup is past the allowed time limit
                if (m_lLastKDCLookup + MAX_HOST_LOOKUP_AGE < System
                        .currentTimeMillis())
                {
                    m_lLastKDCLookup = System.currentTimeMillis();

                    Trace.logInfo("KerberosClient$Realm:getKDCs",
                            "Creating the DNS context");

                    Hashtable env = new Hashtable();
                    //set the initial context for the dns search
                    env.put(Context.INITIAL_CONTEXT_FACTORY,
                            "com.sun.jndi.dns.DnsContextFactory");
                    //set the provider properties for the dns search
                    env.put(Context.PROVIDER_URL, "dns://"
                            + System.getProperty("ad.dns", ""));
                    
                    env.put("com.sun.jndi.dns.timeout.initial", DNS_TIMEOUT);
                    env.put("com.sun.jndi.dns.timeout.retries", DNS_RETRIES);
                    

                    DirContext ctx = null;

                    List kdcs = new ArrayList();

                    try
                    {
                    	//create the directory context for the DNS request
                        ctx = new InitialDirContext(env);
                        
                        //the SRV record name of the kerberos KDCs of the realm
                        String szName = "_kerberos._tcp." + m_szRealm;

                        Trace.logInfo("KerberosClient$Realm:getKDCs:run",
                                "Looking up KDCs using " + szName);

                        //look up the SRV records for the name
                        Attributes attrs = ctx.getAttributes(szName,
                                new String[] { "SRV" });

                        Attribute attr = attrs.get("SRV");
                        
                        if (attr != null)
                        {
                        	//each SRV entry names a KDC host
                            NamingEnumeration nenum = attr.getAll();
                            //while there are more items to process
                            while (nenum.hasMore())
                            {
                            	//get the next string
                                String szEntry = (String) nenum.next();
                                Trace
                                        .logInfo(
                                                "KerberosClient$Realm:getKDCs",
                                                "Processing DNS Entry: "
                                                        + szEntry);
                                //the fourth token of the entry is the host name
                                StringTokenizer st = new StringTokenizer(
                                        szEntry, " ");

                                // SRV data reads priority, weight, port and target, so the fourth
                                // token is the host. The record's port is not used, and 88 is set
                                // instead.
                                st.nextToken();
                                st.nextToken();
                                st.nextToken();
                                String szHost = st.nextToken();
                                
                                //once we get the host, create a new inet socket address from the host name
                                InetSocketAddress isa = new InetSocketAddress(
                                        szHost, 88); 
                                
                                //only hosts that could be resolved are added to the list
                                if (!isa.isUnresolved())
                                {
                                    Trace.logInfo(
                                                    "KerberosClient$Realm:getKDCs",
                                                    "Adding KDC to List");
                                    kdcs.add(isa);
                                }
                                else
                                {
                                    Trace.logError(
                                            "KerberosClient$Realm:getKDCs",
                                            "Could Not Resolve " + isa);
                                }
                            }
                        }
                    }
                    catch (NamingException ne)
                    {
                        Trace.logError("KerberosClient$Realm:getKDCs",
                                "Exception Accessing DNS", ne);

                    }
                    finally
                    {
                        try
                        {
                            ctx.close();
                        }
                        catch (Exception e)
                        {
                            // ignore any errors on close
                        }
                    }
                    // A lookup that finds nothing keeps the previous list, and the updated time
                    // stamp still delays the next lookup.
                    if (!kdcs.isEmpty())
                        m_kdcs = kdcs;
                }
                return m_kdcs;
            }
        }
    }

    /* ---------------------------------------------------------------------- */

    private static class PolicyBasedTrustManager implements X509TrustManager
    {
        /**
         * Per-thread domain and host, set by LdapSSLSocketFactory.createSocket just before it
         * connects and runs the handshake on the same thread.
         */
        private static final ThreadLocal m_domain = new ThreadLocal();

        private static final ThreadLocal m_host = new ThreadLocal();

        private static void setThreadVariables(Domain domain, String szHost)
        {
            m_domain.set(domain);
            m_host.set(szHost);
        }

        public void checkClientTrusted(X509Certificate[] ax509certChain,
                String szAuthType) throws CertificateException
        {
        }

        /**
         * Each server chain is checked against the domain's PKI policy for that host. A non-empty
         * error collection fails the handshake, with the errors as the message.
         */
        public void checkServerTrusted(X509Certificate[] ax509certChain,
                String szAuthType) throws CertificateException
        {
            PKIPolicy policy = PKIPolicy.find(((Domain) m_domain.get()));

            Collection errors = policy.validateCertificate(
                    (String) m_host.get(), ax509certChain);
            if (!errors.isEmpty())
                throw new CertificateException(errors.toString());
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            // No issuers are advertised; checkServerTrusted alone decides trust.
            return new X509Certificate[0];
        }
    }

    /* ---------------------------------------------------------------------- */

    public interface SearchResultHandler
    {
        /**
         * Called once per entry with the DN the search ran under. Returning false stops the
         * search, which the caller then reports as partial (4).
         */
        public boolean handleResult(SearchResult sr, String szSearchBaseDN)
                throws NamingException;
    }
}
