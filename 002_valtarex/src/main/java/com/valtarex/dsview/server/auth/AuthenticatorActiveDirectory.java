/*
 * Authenticates, browses and maps users and groups against an Active Directory domain over LDAP,
 * on top of the shared LDAP authenticator base class, by supplying AD base DNs, attribute names,
 * filters and search callbacks. Directory servers come from DNS SRV records resolved by a
 * background HostLookup thread, optionally probed with UDP pings, ordered, and cached in
 * m_hostList until older than MAX_HOST_LOOKUP_AGE. User names exist in four forms (full UPN,
 * NTDOMAIN\sAMAccountName, UPN prefix, bare sAMAccountName); the configured form picks the search
 * attribute, and UNAME_PREFERENCE ranks candidates in mapUserName. NetBIOS and DNS domain names
 * are resolved from object SIDs through the Partitions container and cached per domain SID. With
 * useGC on, a second instance with useGC off handles the configuration-partition reads.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.google.inject.Inject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;


public class AuthenticatorActiveDirectory extends AbstractAuthenticatorLdap implements
		MappingAuthenticator {
	@Inject
	protected static TransactionManager transaction;
	/**
	 * The four user-name forms; each value is also the index into the four-name array that
	 * UserObject.update builds: 0 full UPN, 1 NTDOMAIN\sAMAccountName, 2 UPN text before its last
	 * @, 3 bare sAMAccountName.
	 */
	public static final int UNAME_FULL_UPN = 0;
	public static final int UNAME_FULL_SAM = 1;
	public static final int UNAME_PARTIAL_UPN = 2;
	public static final int UNAME_PARTIAL_SAM = 3;
	/**
	 * Cost table indexed by configured preference (row) and by the form the typed name matched
	 * (column); 0 is an exact form match and lower costs win in UserObject.update. Each row holds
	 * the costs 0 to 3 once each, so a single account can never tie with itself.
	 */
	public static final int[][] UNAME_PREFERENCE = new int[4][4];

	static {
		// A full-UPN preference ranks a matching UPN prefix next (cost 1), then NTDOMAIN\sam (2),
		// then bare sam (3).
		UNAME_PREFERENCE[UNAME_FULL_UPN][UNAME_FULL_UPN] = 0;
		UNAME_PREFERENCE[UNAME_FULL_UPN][UNAME_FULL_SAM] = 2;
		UNAME_PREFERENCE[UNAME_FULL_UPN][UNAME_PARTIAL_UPN] = 1;
		UNAME_PREFERENCE[UNAME_FULL_UPN][UNAME_PARTIAL_SAM] = 3;

		UNAME_PREFERENCE[UNAME_FULL_SAM][UNAME_FULL_UPN] = 2;
		UNAME_PREFERENCE[UNAME_FULL_SAM][UNAME_FULL_SAM] = 0;
		UNAME_PREFERENCE[UNAME_FULL_SAM][UNAME_PARTIAL_UPN] = 3;
		UNAME_PREFERENCE[UNAME_FULL_SAM][UNAME_PARTIAL_SAM] = 1;

		// With the default preference 2, a typed name equal to an account's UPN prefix costs 0,
		// equal to its full UPN 1, its NTDOMAIN\sam form 2 and its bare sam 3, so an account
		// matched by UPN prefix beats one matched only by sAMAccountName.
		UNAME_PREFERENCE[UNAME_PARTIAL_UPN][UNAME_FULL_UPN] = 1;
		UNAME_PREFERENCE[UNAME_PARTIAL_UPN][UNAME_FULL_SAM] = 2;
		UNAME_PREFERENCE[UNAME_PARTIAL_UPN][UNAME_PARTIAL_UPN] = 0;
		UNAME_PREFERENCE[UNAME_PARTIAL_UPN][UNAME_PARTIAL_SAM] = 3;

		UNAME_PREFERENCE[UNAME_PARTIAL_SAM][UNAME_FULL_UPN] = 2;
		UNAME_PREFERENCE[UNAME_PARTIAL_SAM][UNAME_FULL_SAM] = 1;
		UNAME_PREFERENCE[UNAME_PARTIAL_SAM][UNAME_PARTIAL_UPN] = 3;
		UNAME_PREFERENCE[UNAME_PARTIAL_SAM][UNAME_PARTIAL_SAM] = 0;
	}

	/**
	 * Property holding the user-name form as one of the UNAME_ constants; the constructor reads it
	 * under the same literal name and defaults it to 2, the partial UPN form.
	 */
	public static final String KEY_UNAME_PREF = "adUserNamePref";
	public static final String KEY_GC = "useGC";
	public static final String KEY_UNIVERSAL_GROUP_CACHING = "useUnivGroupCache";
	public static final String KEY_USE_TRUSTED_DOMAINS = "trustedDomains";

	// Connectionless LDAP search request sent over UDP to probe domain controllers
	private static final byte[] LDAP_PING_PACKET = new byte[] { 0x30, 0x39,
			0x02, 0x01, 0x04, 0x63, 0x34, 0x04, 0x07, 0x64, 0x63, 0x3d, 0x74,
			0x65, 0x73, 0x74, 0x0a, 0x01, 0x01, 0x0a, 0x01, 0x03, 0x02, 0x01,
			0x00, 0x02, 0x01, 0x00, 0x01, 0x01, 0x00, (byte) 0x87, 0x0b, 0x6f,
			0x62, 0x6a, 0x65, 0x63, 0x74, 0x63, 0x6c, 0x61, 0x73, 0x73, 0x30,
			0x0d, 0x04, 0x0b, 0x6f, 0x62, 0x6a, 0x65, 0x63, 0x74, 0x63, 0x6c,
			0x61, 0x73, 0x73 };

	/**
	 * Read once from a system property when the class loads; any value other than true, ignoring
	 * case, turns it off. With pings off, HostLookup never opens a socket and orders hosts only by
	 * SRV priority and weighted random choice.
	 */
	public static final boolean USE_LDAP_PING = System.getProperty(
			"AuthenticatorActiveDirectory.USE_LDAP_PING", "true")
			.equalsIgnoreCase("true");
	
	/**
	 * Takes effect in performEnumGroups only together with useGC; useUnivGroupCache enables the
	 * tokenGroups path on its own.
	 */
	public static final boolean USE_TOKEN_GROUPS = System.getProperty(
			"AuthenticatorActiveDirectory.USE_TOKEN_GROUPS", "true")
			.equalsIgnoreCase("true");

	/**
	 * Milliseconds waitAndStop waits for ping replies before it orders the hosts that answered.
	 */
	public static final long MAX_PING_DELAY = Long.getLong(
			"AuthenticatorActiveDirectory.MAX_PING_DELAY", 2000L);
	/**
	 * Milliseconds after which getHosts starts a background refresh while still returning the
	 * cached list; the default is one hour.
	 */
	public static final long MAX_HOST_LOOKUP_AGE = Long.getLong(
			"AuthenticatorActiveDirectory.MAX_HOST_LOOKUP_AGE", 3600000L);
	/**
	 * Both are handed as strings to the JNDI DNS provider as its initial timeout in milliseconds
	 * and its retry count.
	 */
	public static final String DNS_TIMEOUT = System.getProperty(
			"AuthenticatorActiveDirectory.DNS_TIMEOUT", "1000");
	public static final String DNS_RETRIES = System.getProperty(
			"AuthenticatorActiveDirectory.DNS_RETRIES", "2");
	private static final int LDAPS_PORT = 636;
	private static final int GC_LDAPS_PORT = 3269;

	/**
	 * Directory server addresses in preferred order; written by HostLookup threads and read by
	 * getHosts and getDomainAttributes, which connects through it.
	 */
	private List m_hostList = null;
	/**
	 * In GC mode, holds the domain-controller list built in the first lookup phase; getHosts sets
	 * it back to null before returning.
	 */
	private List m_temp_hostList = null;
	/**
	 * Set when a lookup run starts, so the staleness check in getHosts measures from the start of
	 * the last lookup.
	 */
	private long m_lastHostLookup = 0L;
	private String m_szUserBaseDN;
	private String m_szGroupBaseDN;
	private Integer m_nBrowseState;
	private String m_szBrowseUsername;
	private String m_szBrowsePassword;
	private boolean m_bUseGC;
	private boolean m_bUseUniversalGroupCaching;
	private boolean m_bUseTrustedForests;
	private int m_nUserNamePref;
	/**
	 * This object when useGC is off; otherwise a second instance built with useGC false. It serves
	 * the rootDSE read and the Partitions-container searches in canFindNTDomain and the two
	 * SID-to-domain lookups.
	 */
	private AuthenticatorActiveDirectory m_nonGCAuthenticator = null;
	private AuthServer m_authServer;
	/**
	 * Maps a dotted decimal string of domain-SID bytes to the NetBIOS domain name; wrapped as
	 * synchronized so concurrent callers of lookupNTDomainName can share it.
	 */
	private Map m_NTDomainNameCache = Collections
			.synchronizedMap(new HashMap());
	private AuthenticatorActiveDirectoryManager authenticatorManager; 
	/**
	 * Same keys as m_NTDomainNameCache, but maps to the domain's dnsRoot; filled only by
	 * lookupNTDomainDnsRoot.
	 */
	private Map m_NTDomainDnsRootCache = Collections
			.synchronizedMap(new HashMap());
	/**
	 * Properties whose defaults are the constructor's props; buildRootAuthenticator layers a
	 * different domain on top of it.
	 */
	private Properties m_properties = null;
	private Certificate m_certificate;

	/**
	 * Reads all settings from props, with m_szDomain and m_bTrustedService set by the base class
	 * and this body. When useGC is true it builds its non-GC twin recursively; the twin's useGC is
	 * false, so the recursion stops after one level. Throws ExceptionConstructorFailed when
	 * getBaseDN finds no domain components.
	 */
	public AuthenticatorActiveDirectory(AuthServer as, Properties props, Certificate certificate)
			throws ExceptionConstructorFailed {
		super(as, props, certificate);
		// new Properties(props) keeps props as defaults instead of copying them, so getProperty
		// falls back to props while a later put changes only the new object.
		m_properties = new Properties(props);
		m_certificate = certificate;
		m_authServer = as;
		m_bUseTrustedForests = as.isUseTrustedServicesEnabled();
		m_bTrustedService = as.isTrustedService();
		m_bUseGC = props.getProperty("useGC", "false").equals("true");
		if (!m_bUseGC){
			m_nonGCAuthenticator = this;
		} else {
			// props2 overrides only useGC, so the twin shares the domain, folders, SSL and browse
			// settings of this instance.
			Properties props2 = new Properties(props);
			props2.put("useGC", "false");
			m_nonGCAuthenticator = new AuthenticatorActiveDirectory(as, props2, certificate);
		}
		m_bUseUniversalGroupCaching = props.getProperty("useUnivGroupCache", "false").equals("true");
		Trace.logInfo("AuthenticatorActiveDirectory:<init>", "Domain=" + m_szDomain);
		
		String szUserContainer = props.getProperty("adUserFolder");
		Trace.logInfo("AuthenticatorActiveDirectory:<init>", "User Container=" + szUserContainer);
		// With no adUserFolder the base is the domain's own DN, e.g. corp.example.com gives
		// DC=corp,DC=example,DC=com; see getBaseDN for the folder formats.
		m_szUserBaseDN = getBaseDN(m_szDomain, szUserContainer);
		Trace.logInfo("AuthenticatorActiveDirectory:<init>", "UserBaseDN=" + m_szUserBaseDN);
		
		String szGroupContainer = props.getProperty("adGroupFolder");
		Trace.logInfo("AuthenticatorActiveDirectory:<init>", "Group Container=" + szGroupContainer);
		m_szGroupBaseDN = getBaseDN(m_szDomain, szGroupContainer);
		Trace.logInfo("AuthenticatorActiveDirectory:<init>", "GroupBaseDN=" + m_szGroupBaseDN);
		
		// Integer.parseInt throws NumberFormatException on a non-numeric value, which escapes the
		// constructor.
		m_nUserNamePref = Integer.parseInt(props.getProperty("adUserNamePref",
				"2"));
		Trace.logInfo("AuthenticatorActiveDirectory:<init>",
				"User Name Preference=" + m_nUserNamePref);
		// A missing browse property reaches new Integer as null, which throws
		// NumberFormatException.
		m_nBrowseState = new Integer(props.getProperty("browse"));
		m_szBrowseUsername = props.getProperty("browseUser");
		m_szBrowsePassword = props.getProperty("browsePassword");
		authenticatorManager = new AuthenticatorActiveDirectoryManager();
	}
	
	/**
	 * Returns the list saved in a GC lookup's first phase; null at any other time, as getHosts
	 * clears it.
	 */
	public List getTempHosts()
	{
		return m_temp_hostList;
	}

	/**
	 * The first call blocks until a HostLookup thread has filled m_hostList; later calls return
	 * the cached list at once and, when it is older than MAX_HOST_LOOKUP_AGE, start a lookup whose
	 * result replaces the field when done. Being synchronized, concurrent first callers start only
	 * one blocking lookup.
	 */
	public synchronized List getHosts() {
		if (m_hostList == null) {
			Trace.logInfo("AuthenticatorActiveDirectory:getHosts",
					"No Cached List of Hosts, retrieving new list");
			HostLookup hl = new HostLookup();
			// The caller holds hl's monitor from before start until wait releases it, and the
			// thread's final notifyAll needs that same monitor, so the notification can't be sent
			// before this thread is waiting.
			synchronized (hl) {
				hl.start();
				Trace.logInfo("AuthenticatorActiveDirectory:getHosts",
						"No Cached List of Hosts, waiting for list");
				try {
					// An interrupt is swallowed and the method goes on to return whatever
					// m_hostList holds.
					hl.wait();
				} catch (InterruptedException ie) {
				}
			}
		} else {
			// The stale list is still returned by this call; the refresh thread overwrites the
			// field later.
			if (System.currentTimeMillis() - m_lastHostLookup > MAX_HOST_LOOKUP_AGE) {
				Trace.logInfo("AuthenticatorActiveDirectory:getHosts",
						"Cached List of Hosts to old, starting asynchronous retrieval");
				new HostLookup().start();
			}
		}
		Trace.logInfo("AuthenticatorActiveDirectory:getHosts", "Returning list");
		
		Iterator iter = m_hostList.iterator();
		while (iter.hasNext()) {
			InetSocketAddress addr = (InetSocketAddress) iter.next();
			Trace.logInfo("AbstractAuthenticatorLdap:getHosts", "host: " + addr);
		}
		
		// Clears the first-phase list from a GC lookup once a caller has the final list.
		m_temp_hostList = null;
		return m_hostList;
	}

	/**
	 * The realm is the DNS domain in upper case, e.g. corp.example.com gives CORP.EXAMPLE.COM.
	 */
	protected String getKerberosRealm() {
		return m_szDomain.toUpperCase();
	}

	protected String getKerberosUserKeyAttr() {
		return "userPrincipalName";
	}

	protected String[] getBrowseCredentials() {
		if (m_nBrowseState.equals(AuthenticatorInterface.BROWSE_STATE_ANONYMOUS)) {
			return new String[] { null, null };
		}
		if ((m_szBrowseUsername.indexOf('@') != -1)
				|| (m_szBrowseUsername.indexOf('\\') != -1)) {
			return new String[] { m_szBrowseUsername, m_szBrowsePassword };
		}
		return new String[] { m_szBrowseUsername + "@" + m_szDomain,
				m_szBrowsePassword };
	}

	protected String getUserBaseDN() {
		return m_szUserBaseDN;
	}

	/**
	 * Both SAM forms search sAMAccountName and both UPN forms search userPrincipalName.
	 */
	protected String getUserKeyAttr() {
		switch (m_nUserNamePref) {
		case UNAME_FULL_SAM:
		case UNAME_PARTIAL_SAM:
			return "sAMAccountName";
		}
		return "userPrincipalName";
	}

	protected String getUserDescAttr() {
		return "displayName";
	}

	protected String getUserClass() {
		return "user";
	}

	/**
	 * Only the partial-UPN form changes the value: it is escaped first and then gets @*, so user1
	 * becomes the filter value user1@* and the * stays a wildcard that matches any UPN suffix.
	 */
	protected String getFormattedUser(String szUser, boolean bEscape) {
		switch (m_nUserNamePref) {
		case UNAME_FULL_UPN:
		case UNAME_FULL_SAM:
		case UNAME_PARTIAL_SAM:
			if (bEscape) {
				szUser = escapeLdapValue(szUser);
			}
			return szUser;
		}
		if (bEscape) {
			szUser = escapeLdapValue(szUser);
		}
		return szUser + "@*";
	}

	protected String getUnformattedUser(String szUser) {
		switch (m_nUserNamePref) {
		case UNAME_FULL_UPN:
		case UNAME_FULL_SAM:
		case UNAME_PARTIAL_SAM:
			return szUser;
		}
		int nIdx = szUser.lastIndexOf("@");
		if (nIdx != -1) {
			szUser = szUser.substring(0, nIdx);
		}
		return szUser;
	}

	protected String getGroupBaseDN() {
		return m_szGroupBaseDN;
	}

	protected String getGroupClass() {
		return "group";
	}

	protected String getGroupMemberAttr() {
		return "member";
	}

	/**
	 * The UPN forms also require a userPrincipalName containing @, so accounts without a UPN are
	 * never found in those modes.
	 */
	protected String getUserConstraint() {
		switch (m_nUserNamePref) {
		case UNAME_FULL_SAM:
		case UNAME_PARTIAL_SAM:
			return "(objectCategory=person)";
		}
		return "(&(objectCategory=person)(userPrincipalName=*@*))";
	}

	protected String getGroupConstraint() {
		final long lBitMask = -2147483648L;
		return "(groupType:1.2.840.113556.1.4.803:=" + lBitMask + ")";
	}

	/**
	 * Finds the user's primary group by SID: reads objectSid and primaryGroupID, writes the group
	 * RID over the last four SID bytes, and searches the group base for a group with that SID.
	 * Returns null when either attribute is missing or of the wrong type or the RID isn't numeric,
	 * and an empty list when the attribute read throws NamingException.
	 */
	protected List getBaseGroups(AbstractAuthenticatorLdap.LdapNode ln) {
		Trace.logInfo("AuthenticatorActiveDirectory:getBaseGroups", "Entered");
		byte[] abySid = null;
		final List alRet = new ArrayList();
		AbstractAuthenticatorLdap.LdapContextWrapper lcw = null;
		try {
			lcw = getContextWrapper(getUserBaseDN(), true);
			LdapContext lc = lcw.getContext();
			Attributes attrs = lc.getAttributes(ln.getName(), new String[] {
					"objectSid;binary", "primaryGroupID" });
			Attribute sidAttr = attrs.get("objectSid;binary");
			Attribute ridAttr = attrs.get("primaryGroupID");
			if ((sidAttr == null) || (ridAttr == null)) {
				return null;
			}
			Object sidObj = sidAttr.get();
			if (!(sidObj instanceof byte[])) {
				return null;
			}
			abySid = (byte[]) sidObj;
			Object ridObj = ridAttr.get();
			if (!(ridObj instanceof String)) {
				return null;
			}
			try {
				// Replace the user's RID with the primary group RID to get the group's SID
				int nRid = Integer.parseInt((String) ridObj);
				// Little-endian write of the RID: 1234 (0x4D2) sets the last four bytes to D2 04
				// 00 00.
				for (int x = 0; x < 4; x++) {
					abySid[(abySid.length - 4 + x)] = (byte) (nRid & 0xFF);
					nRid >>= 8;
				}
			} catch (NumberFormatException nfe) {
				return null;
			}
		} catch (NamingException ne) {
			// The finally block still releases the context before the empty list is returned.
			return alRet;
		} finally {
			if (lcw != null) {
				lcw.releaseContext(false);
			}
		}
		String szFilter = "(&(objectClass={0})" + getGroupConstraint()
				+ "(objectSid={1}))";
		// The SID bytes are passed as the argument for {1} instead of being written into the
		// filter string.
		Object[] oArgs = new Object[] { getGroupClass(), abySid };
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler() {
			public boolean handleResult(SearchResult sr, String szSearchBaseDN)
					throws NamingException {
				AbstractAuthenticatorLdap.LdapNode lnGroup = new AbstractAuthenticatorLdap.LdapNode(
						sr.getName(), szSearchBaseDN, getGroupBaseDN());
				alRet.add(lnGroup);
				// Returning false ends the search at the first matching group.
				return false;
			}
		};
		search(getGroupBaseDN(), new String[] { "objectClass" }, szFilter,
				oArgs, rh);
		return alRet;
	}

	/**
	 * Only the full-SAM preference (value 1) takes this path; the others use the base class. Each
	 * user is listed as NTDOMAIN\name, where the NetBIOS domain comes from resolving the user's
	 * objectSid, since no attribute holds that form.
	 */
	public int enumUsers(final List mutableList, TextQuery tq) {
		Trace.logInfo("AuthenticatorActiveDirectory:enumUsers", "Entered");
		final TextQuery tq1 = tq;
		if (m_nUserNamePref != 1) {
			return super.enumUsers(mutableList, tq);
		}
		// The limit counts only what this call may add, e.g. a limit of 500 with 120 entries
		// already present allows 380 more.
		final long countLimit = ENUM_COUNT_LIMIT - mutableList.size();
		String szFilter = "(objectClass={0})";
		String szConstraint = getUserConstraint();
		Trace.logInfo("AuthenticatorActiveDirectory:enumUsers", "Constraint = "
				+ szConstraint);
		if (szConstraint != null) {
			szFilter = "(&" + szFilter + szConstraint + ")";
		}
		Trace.logInfo("AuthenticatorActiveDirectory:enumUsers", "Filter = "
				+ szFilter);
		// A name seen twice is removed from userSet and recorded in dupSet, and dupSet is checked
		// first, so names that occur two or more times are left out entirely; equality is that of
		// AuthenticationEntry.
		final Set userSet = new HashSet();
		final Set dupSet = new HashSet();
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler() {
			public boolean handleResult(SearchResult sr, String szSearchBaseDN)
					throws NamingException {
				Attributes attr = sr.getAttributes();
				Attribute key = attr.get(getUserKeyAttr());
				Attribute sid = attr.get("objectSid;binary");
				String szDomName = null;
				if (sid != null) {
					szDomName = lookupNTDomainName((byte[]) sid.get());
				}
				// Users without the key attribute or with a SID whose domain can't be resolved are
				// skipped without ending the search.
				if ((key == null) || (szDomName == null)) {
					return userSet.size() < countLimit;
				}
				String szName = szDomName + "\\"
						+ getUnformattedUser(key.get().toString());

				Attribute desc = attr.get(getUserDescAttr());
				// The query is matched against the lower-cased NTDOMAIN\name and, if present, the
				// lower-cased description fed in one after the other.
				if (tq1 != null) {
					tq1.reset();
					tq1.update(szName.toLowerCase().toCharArray());
					if (desc != null) {
						tq1.update(desc.get().toString().toLowerCase()
								.toCharArray());
					}
					if (!tq1.matches()) {
						return mutableList.size() < countLimit;
					}
				}
				AuthenticationEntry ae;
				if (desc == null) {
					ae = new AuthenticationEntry(szName);
				} else {
					ae = new AuthenticationEntry(szName, desc.get().toString());
				}
				if (!dupSet.contains(ae)) {
					if (userSet.remove(ae)) {
						dupSet.add(ae);
					} else {
						userSet.add(ae);
					}
				}
				return userSet.size() < countLimit;
			}
		};
		int nResult = search(getUserBaseDN(), new String[] { getUserKeyAttr(),
				getUserDescAttr(), "objectSid;binary" }, szFilter,
				new Object[] { getUserClass() }, rh);
		// Entries are added to the caller's list only after the whole search has run, so
		// duplicates found late still remove earlier ones.
		mutableList.addAll(userSet);
		return nResult;
	}

	public int enumGroups(final List mutableList, User user) {
		return performEnumGroups(mutableList, user);
	}

	/**
	 * With useGC plus USE_TOKEN_GROUPS, or with universal group caching, reads the user's
	 * tokenGroups SIDs and finds all those groups with one OR filter; otherwise the base class
	 * enumeration runs. Returns BROWSE_FAILED when the user isn't found or the read fails, 0 with
	 * nothing added when tokenGroups is absent, else the search result.
	 */
	private int performEnumGroups(final List mutableList, User user){
		Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Entered");
		if ((USE_TOKEN_GROUPS && m_bUseGC) || m_bUseUniversalGroupCaching)
		{
			final long countLimit = ENUM_COUNT_LIMIT - mutableList.size();
			AbstractAuthenticatorLdap.LdapNode ln = findUser(getFormattedUser(user.getName(), true));
			// The name is formatted and escaped for the configured form before the lookup.
			if (ln == null) return AuthenticatorInterface.BROWSE_FAILED;
			Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Using Token Groups search to find nested groups for user: " + ln.getName());
			Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Global Catalog is " + (m_bUseGC?"used.":"NOT used."));
			Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "W2003 Universal Group Caching is " + (m_bUseUniversalGroupCaching?"used.":"NOT used."));
			AbstractAuthenticatorLdap.LdapContextWrapper lcw = null;
			boolean bError = false;
			Object[] sids = null;
			String szFilter = "";
			try {
					lcw = getContextWrapper(ln.getName(), true);
					LdapContext lc = lcw.getContext();
					Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Got Context for User " + ln.getName());
					Attributes attrs = lc.getAttributes(ln.getName(), new String[] { "tokenGroups;binary" });
					// A missing attribute set or tokenGroups attribute returns 0 with no groups
					// added.
					if (attrs == null){
						Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Got null for getAttributes!");
						return 0;
					}
					Attribute attr = attrs.get("tokenGroups;binary");
					if (attr == null){
						Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Got null for tokenGroups getAttribute!");
						return 0;
					}
					Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Found " + attr.size() + " attributes.");
					sids = new Object[attr.size()];
					// One term per SID: three SIDs give
					// (|(objectSid={0})(objectSid={1})(objectSid={2})) with the SID byte arrays as
					// arguments.
					for (int x = 0; x < sids.length; x++){
						sids[x] = attr.get(x);
						szFilter += "(objectSid={" + x + "})";
					}
			} 
			catch (NamingException ne){
				// bError is set before the return so the finally block hands the failure to
				// releaseContext.
				bError = true;
				return AuthenticatorInterface.BROWSE_FAILED;
			}
			finally {
					if (lcw != null) lcw.releaseContext(bError);
			}

			AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler(){
				public boolean handleResult(SearchResult sr, String szSearchBaseDN) throws NamingException{
					Trace.logInfo("AuthenticatorActiveDirectory:performEnumGroups", "Success, " + sr.toString());
					AbstractAuthenticatorLdap.LdapNode ln = new AbstractAuthenticatorLdap.LdapNode(sr.getName(), szSearchBaseDN, getGroupBaseDN());
					mutableList.add(new AuthenticationEntry(ln.getDSViewName()));
					return mutableList.size() < countLimit;
				}
			};
			return search(getGroupBaseDN(), new String[] { "objectClass" }, "(|" + szFilter + ")", sids,rh);
		}
		else {
			return super.enumGroups(mutableList, user);
		}
	}

	/**
	 * Collects trusted forest names for this domain's forest. It reads the rootDSE; if this domain
	 * isn't the forest root it builds an authenticator for the root domain and searches there,
	 * otherwise it searches itself. Returns BROWSE_FAILED when the rootDSE can't be read, either
	 * naming context is empty, or the root authenticator can't be built.
	 */
	public int enumTrustedAuthServers(final List<String> trustedForestList) {
		Trace.logInfo("AuthenticatorActiveDirectory:enumTrustedAuthServers", "Entered");

		int bResult = AuthenticatorInterface.BROWSE_FAILED;
		try {
			// getDomainAttributes connects through m_hostList, so the list has to be loaded first.
			if (m_hostList == null)
				getHosts();

			Attributes attributes = getDomainAttributes();
			String forestRootDomainDN = "";
			String defaultNamingContext = "";
			boolean rootDomainForForest = false;
			if (attributes == null){
				Trace.logInfo("AuthenticatorActiveDirectory:enumTrustedAuthServers", "Domain attributes not found.");
				return AuthenticatorInterface.BROWSE_FAILED;
			}
			forestRootDomainDN = (String) attributes.get("rootDomainNamingContext").get();
			defaultNamingContext = (String) attributes.get("defaultNamingContext").get();
			// Equal root and default naming contexts mean this domain is itself the forest root.
			if (forestRootDomainDN.isEmpty() || defaultNamingContext.isEmpty()){
				Trace.logInfo("AuthenticatorActiveDirectory:enumTrustedAuthServers", "Root domain or default context are empty.");
				return AuthenticatorInterface.BROWSE_FAILED;
			}
			else if (forestRootDomainDN.equals(defaultNamingContext))
				rootDomainForForest = true;
			
			Trace.logInfo("AuthenticatorActiveDirectory:enumTrustedAuthServers",forestRootDomainDN + " is the root domain of the Forest where " + m_szDomain + " resides.");
			AuthenticatorInterface rootAuth = null;
			// The root DN is turned into a DNS name, e.g. DC=example,DC=com gives example.com,
			// which becomes the domain of the new authenticator.
			if (!rootDomainForForest) {
				String forestRootDomainName = convertDNToDomain(forestRootDomainDN);
				Trace.logInfo("AuthenticatorActiveDirectory:enumTrustedAuthServers","Create root domain authenticator for " + forestRootDomainName);
				rootAuth = buildRootAuthenticator(forestRootDomainName);
				if (rootAuth != null)
					bResult = ((AuthenticatorActiveDirectory) rootAuth).findTrustedForests(forestRootDomainDN, trustedForestList);
			}
			else
				bResult = findTrustedForests(forestRootDomainDN, trustedForestList);
		} catch (ExceptionConstructorFailed ecf) {
			Trace.logError("AuthenticatorActiveDirectory:enumTrustedAuthServers", "Could Not enumerated trusted forests", ecf);
		} catch (NamingException e) {
			Trace.logError("AuthenticatorActiveDirectory:enumTrustedAuthServers", e.getMessage());
		}
		return bResult;
	}
	
	/**
	 * Returns the forest root's DNS name from rootDomainNamingContext, or an empty string when the
	 * rootDSE can't be read or the DN has no DC parts; HostLookup uses it to choose which domain's
	 * GC SRV record to query.
	 */
	private String getRootDomain(){
		Trace.logInfo("AuthenticatorActiveDirectory:getRootDomain", "Entered");
		String rootDomain = "";
		Attributes attributes = getDomainAttributes();
		if (attributes != null){
			try {
				String forestRootDomainDN = (String) attributes.get("rootDomainNamingContext").get();
				rootDomain = convertDNToDomain(forestRootDomainDN);
			} 
			catch (NamingException ne) {
				Trace.logError("AuthenticatorActiveDirectory:getRootDomain", ne.getMessage());
			}
			catch (ExceptionConstructorFailed ecf) {
				Trace.logError("AuthenticatorActiveDirectory:getRootDomain", ecf.getMessage());
			}
		}
		return rootDomain;
	}

	/**
	 * Searches below szBaseDN for trustedDomain objects with a trustPartner and adds the name of
	 * each whose trustAttributes value is the string 8. The handler always returns true, so every
	 * result is examined.
	 */
	private int findTrustedForests(String szBaseDN, final List<String> trustedForestList){
		Trace.logInfo("AuthenticatorActiveDirectory:findTrustedForests", "Entered");
		String szFilter = "(&(objectclass=trustedDomain)(trustPartner=*))";
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler() {
			public boolean handleResult(SearchResult sr, String szSearchBaseDN) throws NamingException {
				Attributes attr = sr.getAttributes();
				String srname = sr.getName();
				Trace.logInfo("AuthenticatorActiveDirectory:findTrustedForests", "Found trusted domain= " + srname);

				Attribute trustAttr = attr.get("trustAttributes");
				String trustAttrValue = trustAttr.get().toString();
				Attribute domainNameAttr = attr.get("name");
				String domainName = domainNameAttr.get().toString();
				Trace.logInfo("AuthenticatorActiveDirectory:findTrustedForests", "Found trusted domain= " + domainName + " with trust attribute equal to " + trustAttrValue);
				if (trustAttrValue.equals("8"))
					trustedForestList.add(domainName);
					
				return true;
			}
		};
		Trace.logInfo("AuthenticatorActiveDirectory:findTrustedForests", "Do search.");
		return search(szBaseDN, new String[] { "objectClass", "name","trustAttributes" }, szFilter, null, rh);
	}
	
	/**
	 * Builds an authenticator with this one's properties as defaults and only domain replaced, so
	 * it shares the SSL, GC and browse settings; its AuthServer comes from GlobalInjectService
	 * rather than m_authServer. Returns null when construction fails.
	 */
	private AuthenticatorInterface buildRootAuthenticator(String forestRootDomainName){
		Trace.logInfo("AuthenticatorActiveDirectory:buildRootAuthenticator", "Entered");
		AuthenticatorInterface newAuth = null;
		try {
			
			Properties props = new Properties(m_properties);
			props.put("domain", forestRootDomainName);
			newAuth = new AuthenticatorActiveDirectory(GlobalInjectService.getService(AuthServer.class), props, m_certificate);
		} catch (ExceptionConstructorFailed ecf) {
			Trace.logError("AuthenticatorActiveDirectory", "Could Not Build New root Authenticator", ecf);
			return null;
		}
		return newAuth;
	}

	/**
	 * Reads the attributes of the empty DN, the rootDSE, through a context from m_hostList;
	 * returns null when the connection or the read throws NamingException.
	 */
	private Attributes getDomainAttributes(){
		Trace.logInfo("AuthenticatorActiveDirectory:getDomainAttributes", "Entered");
		String szBaseDN = "";
		AbstractAuthenticatorLdap.LdapContextWrapper lcw = null;
		boolean bError = false;
		Attributes attributes = null;
		try {
			Trace.logInfo("AuthenticatorActiveDirectory:getDomainAttributes", "Getting Context");
			lcw = getContextWrapperFromHosts(szBaseDN, true, m_hostList);
			LdapContext lc = lcw.getContext();
			attributes = lc.getAttributes("");
		}
		catch (NamingException e) {
			Trace.logError("AuthenticatorActiveDirectory:getDomainAttributes", e.getMessage());
		}
		finally {
			if (lcw != null) {
				lcw.releaseContext(bError);
				lcw = null;
			}
		}
		return attributes;	
	}

	/**
	 * Accepts three container forms, shown for domain corp.example.com: a DN such as OU=Staff
	 * gives OU=Staff,DC=corp,DC=example,DC=com; Users gives CN=Users,DC=corp,DC=example,DC=com; a
	 * slash path such as other.example.com/Sales/East gives
	 * OU=East,OU=Sales,DC=other,DC=example,DC=com. A null or empty container gives the domain DN.
	 */
	private String getBaseDN(String szDomain, String szContainer)
			throws ExceptionConstructorFailed {
		Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Convert Domain to DC=" + szDomain);
		String szDomainDN = convertDomainToDN(szDomain);
		if ((szContainer == null) || (szContainer.length() == 0)) {
			Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Returning BaseDN=" + szDomainDN);
			return szDomainDN;
		}
		Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Check if container is in DN format?");
		if ((szContainer.toLowerCase().startsWith("ou="))
				|| (szContainer.toLowerCase().startsWith("cn="))
				|| (szContainer.toLowerCase().startsWith("dc="))) {
			Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container is in DN format");
			// Any dc= in the text marks it as a complete DN, which is returned unchanged.
			if (szContainer.toLowerCase().indexOf("dc=") != -1) {
				Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container has a DC so return DN=" + szContainer);
				return szContainer;
			}
			if (szContainer.endsWith(",")) {
				Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container doesn't have DC. Return DN=" + szContainer + szDomainDN);
				return szContainer + szDomainDN;
			}
			Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container doesn't have DC. Return DN=" + szContainer + "," + szDomainDN);
			return szContainer + "," + szDomainDN;
		}
		Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container is not in DN format.");
		String szContainerDomainDN = "";
		// A leading segment counts as a domain only when it contains a dot, so Sales/East stays a
		// plain path under the configured domain.
		int nFirstSlash = szContainer.indexOf("/");
		if ((nFirstSlash != -1)
				&& (szContainer.substring(0, nFirstSlash).indexOf(".") != -1)) {
			szContainerDomainDN = szContainer.substring(0, nFirstSlash);
			szContainerDomainDN = convertDomainToDN(szContainerDomainDN);
			szContainer = szContainer.substring(nFirstSlash);
			Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container has a domain. DN=" + szContainerDomainDN);
			Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Remaining Path=" + szContainer);
		}
		if ((szContainer.equalsIgnoreCase("Users"))
				|| (szContainer.equalsIgnoreCase("/Users"))) {
			if (szContainerDomainDN.length() > 0) {
				Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container is Users. DN=CN=Users,"
						+ szContainerDomainDN);
				return "CN=Users," + szContainerDomainDN;
			}
			Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container is Users. DN=CN=Users," + szDomainDN);
			return "CN=Users," + szDomainDN;
		}
		Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Parsing Path portion of container into DN format.");
		// Splits at slashes not preceded by a backslash, so an escaped slash stays inside a folder
		// name; the empty segment from a leading slash is skipped below.
		String[] aszFolders = szContainer.split("(?<!\\\\)/");
		String szPathDN = "";
		// Walks the path backwards because the deepest folder is the leftmost RDN: /Sales/East
		// gives OU=East,OU=Sales,.
		for (int n = aszFolders.length - 1; n >= 0; n--) {
			if (aszFolders[n].length() != 0) {
				Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Folder Name=" + aszFolders[n]);
				szPathDN = szPathDN + "OU=";
				szPathDN = szPathDN + aszFolders[n];
				szPathDN = szPathDN + ",";
			}
		}
		Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Container Path DN=" + szPathDN);
		if (szContainerDomainDN.length() > 0) {
			String szBaseDN = szPathDN + szContainerDomainDN;
			Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Returning BaseDN=" + szBaseDN);
			return szBaseDN;
		}
		String szBaseDN = szPathDN + szDomainDN;
		Trace.logInfo("AuthenticatorActiveDirectory:getBaseDN", "Returning BaseDN=" + szBaseDN);
		return szBaseDN;
	}

	/**
	 * Each dot-separated label becomes ,DC=label and the leading comma is cut, so corp.example.com
	 * gives DC=corp,DC=example,DC=com. StringTokenizer skips empty labels, so an empty or all-dot
	 * name yields nothing and throws ExceptionConstructorFailed.
	 */
	private String convertDomainToDN(String szDomainName)
			throws ExceptionConstructorFailed {
		Trace.logInfo("AuthenticatorActiveDirectory:convertDomainToDN", "GetDN for " + szDomainName);
		String szDomainDN = "";
		StringTokenizer st = new StringTokenizer(szDomainName, ".");
		while (st.hasMoreTokens()) {
			String szDom = st.nextToken();
			szDomainDN = szDomainDN + ",DC=" + szDom;
		}
		if (szDomainDN.length() == 0) {
			Trace.logError("AuthenticatorActiveDirectory:convertDomainToDN", "No Domain nor BaseDN was provided");
			throw new ExceptionConstructorFailed(
					"No Domain nor BaseDN was provided");
		}
		szDomainDN = szDomainDN.substring(1);
		Trace.logInfo("AuthenticatorActiveDirectory:convertDomainToDN", "Domain DN=" + szDomainDN);
		return szDomainDN;
	}

	/**
	 * Keeps the text after DC= in each comma-separated component and joins them with dots, so
	 * CN=Users,DC=example,DC=com gives example.com. Throws ExceptionConstructorFailed when no
	 * component holds DC=.
	 */
	private String convertDNToDomain(String szDomainDN) throws ExceptionConstructorFailed {
		Trace.logInfo("AuthenticatorActiveDirectory:convertDNToDomain", "Get Domain name for " + szDomainDN);
		String szDomainName = "";
		StringTokenizer st = new StringTokenizer(szDomainDN, ",");
		while (st.hasMoreTokens()) {
			String szSubDomain = st.nextToken();
			// The search ignores case but finds DC= anywhere in the component, not only at its
			// start.
			int idx = szSubDomain.toUpperCase().indexOf("DC=");
			if (idx > -1) {
				szDomainName = szDomainName + szSubDomain.substring(idx + 3) + ".";
			}
		}
		if (szDomainName.length() == 0) {
			Trace.logError("AuthenticatorActiveDirectory:convertDNToDomain", "No Domain DN was provided");
			throw new ExceptionConstructorFailed("No Domain DN was provided");
		}
		szDomainName = szDomainName.substring(0, szDomainName.length() - 1);
		Trace.logInfo("AuthenticatorActiveDirectory:convertDNToDomain", "Domain Name=" + szDomainName);
		return szDomainName;
	}

	/**
	 * Accepts an NT login only if two searches reach the same entry: the sAMAccountName search
	 * restricted to szNTDomain, and findUser on the name that mapUserName produces. A different
	 * entry raises the multiple-users alert and returns null; null is also returned when either
	 * search or the mapping finds nothing.
	 */
	public String findNTUser(String szNTDomain, String szNTUserName) {
		Trace.logInfo("AuthenticatorActiveDirectory:findNTUser", "Searching for NT User " + szNTDomain + "\\"
						+ szNTUserName + " in AD for " + m_szDomain);
		AbstractAuthenticatorLdap.LdapNode ln1 = findNTUserNode(szNTDomain,
				escapeLdapValue(szNTUserName));
		if (ln1 == null) {
			return null;
		}
		String szMapped = null;
		if (szNTDomain.indexOf(".") != -1) {
			szMapped = mapUserName(szNTUserName + "@" + szNTDomain);
		} else {
			szMapped = mapUserName(szNTDomain + "\\" + szNTUserName);
		}
		if (szMapped == null) {
			return null;
		}
		AbstractAuthenticatorLdap.LdapNode ln2 = findUser(getFormattedUser(
				szMapped, true));
		if (ln2 == null) {
			return null;
		}
		// Entries are compared by the name from findNTUserNode and from findUser.
		if (!ln1.getName().equals(ln2.getName())) {
			alert(szMapped, "authserver.failure.ldap.multiple.users",
					new Object[] { szMapped, m_authServer.getName() });
			return null;
		}
		return szMapped;
	}

	/**
	 * Searches the user base by sAMAccountName and keeps the first entry whose SID resolves to the
	 * requested domain, compared ignoring case with both its NetBIOS name and its dnsRoot; the
	 * same account name in other domains is skipped. szUserName is placed into the filter text as
	 * given, so callers pass it escaped.
	 */
	public AbstractAuthenticatorLdap.LdapNode findNTUserNode(
			String szNTDomainName, String szUserName) {
		String szFilter = "(&(objectClass=user)(objectCategory=person)(sAMAccountName="
				+ szUserName + "))";
		Trace.logInfo("AuthenticatorActiveDirectory:findNTUserNode", "Filter = " + szFilter);
		final AbstractAuthenticatorLdap.LdapNode[] aln = new AbstractAuthenticatorLdap.LdapNode[1];
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler() {
			public boolean handleResult(SearchResult sr, String szSearchBaseDN) throws NamingException {
				Trace.logInfo("AuthenticatorActiveDirectory:findNTUserNode", "Success, " + sr.toString());
				Attributes attrs = sr.getAttributes();
				if (attrs != null) {
					Attribute attr = attrs.get("objectSid;binary");
					if (attr != null) {
						String szNodeNTDomain = lookupNTDomainName((byte[]) attr.get());
						String szNodeNTDomainDns = lookupNTDomainDnsRoot((byte[]) attr.get());
						// When the NetBIOS name can't be resolved the entry is skipped.
						if ((szNodeNTDomain != null) && (
						(szNodeNTDomain.equalsIgnoreCase(szNTDomainName)) || (szNodeNTDomainDns.equalsIgnoreCase(szNTDomainName)))) {
							AbstractAuthenticatorLdap.LdapNode ln = new AbstractAuthenticatorLdap.LdapNode(sr.getName(), szSearchBaseDN,getUserBaseDN());
							aln[0] = ln;
							return false;
						}
					}
				}
				return true;
			}
		};
		// No placeholders appear in this filter, hence the empty argument array.
		search(getUserBaseDN(), new String[] { "objectSid;binary" }, szFilter,
				new Object[0], rh);
		return aln[0];
	}

	/**
	 * Reports whether any entry under CN=Partitions of the configuration naming context has
	 * nETBIOSName equal to the upper-cased name. Both the rootDSE read and the search go through
	 * the non-GC instance; when the configuration context can't be found the answer is false.
	 */
	public boolean canFindNTDomain(String szNTDomainName) {
		szNTDomainName = szNTDomainName.toUpperCase();
		Trace.logInfo("AuthenticatorActiveDirectory:canFindNTDomain", "Searching for " + szNTDomainName + " in AD "
						+ m_szDomain);
		AbstractAuthenticatorLdap.LdapContextWrapper lcw = null;
		boolean bError = false;
		String szCtx = null;
		try {
			lcw = m_nonGCAuthenticator.getContextWrapper("", true);
			LdapContext lc = lcw.getContext();
			Attributes attrs = lc.getAttributes("");
			if (attrs != null) {
				Attribute attr = attrs.get("configurationNamingContext");
				if (attr != null) {
					szCtx = "CN=Partitions," + attr.get();
				}
			}
		} catch (NamingException ne) {
			Trace.logError("AuthenticatorActiveDirectory:canFindNTDomain", "Could Not Find Config Context", ne);
			bError = true;
		} finally {
			if (lcw != null) {
				lcw.releaseContext(bError);
			}
		}
		Trace.logInfo("AuthenticatorActiveDirectory:canFindNTDomain", "Config Context Is At " + szCtx);
		if (szCtx != null) {
			final boolean[] abFound = new boolean[1];
			AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler() {
				public boolean handleResult(SearchResult sr, String szSearchBaseDN)
						throws NamingException {
					abFound[0] = true;
					return false;
				}
			};
			Trace.logInfo("AuthenticatorActiveDirectory:canFindNTDomain", "Searching for domain");
			m_nonGCAuthenticator.search(szCtx, new String[] { "objectClass" },
					"(nETBIOSName={0})", new Object[] { szNTDomainName }, rh);
			Trace.logInfo("AuthenticatorActiveDirectory:canFindNTDomain", "Domain that was found? " + abFound[0]);
			return abFound[0];
		}
		return false;
	}

	public AbstractAuthenticatorLdap.LdapNode findUser(String szUserName) {
		Trace.logInfo("AuthenticatorActiveDirectory:findUser", "User is: " + szUserName);
		if (m_nUserNamePref != 1) {
			return super.findUser(szUserName);
		}
		szUserName = unescapeLdapValue(szUserName);
		int nIdx = szUserName.indexOf('\\');
		if (nIdx == -1) {
			return null;
		}
		String szNTDomainName = szUserName.substring(0, nIdx).toUpperCase();
		szUserName = szUserName.substring(nIdx + 1);
		return findNTUserNode(szNTDomainName, escapeLdapValue(szUserName));
	}

	/**
	 * Searches for persons whose UPN starts with the given name or whose sAMAccountName equals its
	 * partial form, scores each with UserObject, and returns the best account's name in the
	 * configured form. Returns null when nothing matched or the best score was tied, and in the
	 * tie case also raises the multiple-users alert.
	 */
	public String mapUserName(String szUserName) {
		Trace.logInfo("AuthenticatorActiveDirectory:mapUserName", "User is: " + szUserName);
		String szPartialName = szUserName;
		int nIdx = szPartialName.lastIndexOf('\\');
		if (nIdx != -1) {
			szPartialName = szUserName.substring(nIdx + 1);
		}
		if (szPartialName.equalsIgnoreCase(szUserName)) {
			szPartialName = szPartialName.split("@")[0];
		}
		final UserObject matchingUser;
		String csMSAD = null;
		Settings set = null;
		// When the server's SystemServer settings have csMSAD set to true, accounts are scored
		// against the partial name instead of the name as given; a failed settings lookup counts
		// as no settings.
		try {
			set = Settings.findByOwnerAndTargetAndName(DSViewServer
					.getThisServer(), DSViewServer.getThisServer(),
					"SystemServer");
		} catch (Exception e) {
			set = null;
		}
		if (set == null) {
			matchingUser = new UserObject(szUserName);
		} else {
			csMSAD = set.getProperties().getProperty("csMSAD");
			if ("true".equalsIgnoreCase(csMSAD)) {
				matchingUser = new UserObject(szPartialName);
			} else {
				matchingUser = new UserObject(szUserName);
			}
		}
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler() {
			public boolean handleResult(SearchResult sr, String szSearchBaseDN)
					throws NamingException {
				matchingUser.update(sr);
				return true;
			}
		};
		// The * sits outside placeholder {0}, so the UPN test is a prefix match on the given name
		// while the name itself goes in as an argument.
		search(getUserBaseDN(), new String[] { "userPrincipalName",
				"sAMAccountName", "objectSid;binary" },
				"(&(objectCategory=person)(|(userPrincipalName={0}*)(sAMAccountName={1})))",
				new Object[] { szUserName, szPartialName }, rh);
		if (matchingUser.matchedMultiple()) {
			alert(szUserName, "authserver.failure.ldap.multiple.users",
					new Object[] { szUserName, m_authServer.getName() });
		}
		return matchingUser.getMappedName();
	}

	/**
	 * Daemon thread at the lowest priority that resolves SRV records through JNDI DNS, pings each
	 * resolved host when enabled, orders the hosts and stores them in m_hostList, then wakes any
	 * thread waiting on this object.
	 */
	private class HostLookup extends Thread {
		/**
		 * Pinged records not yet answered, keyed by the host's InetAddress; every access
		 * synchronizes on the map itself, shared by ping, the receiver thread, waitAndStop and
		 * populateListOfHosts.
		 */
		private Map m_outstandingPings = new HashMap();
		/**
		 * Records that answered, or every resolved record when no socket exists;
		 * populateListOfHosts empties it as it builds each list.
		 */
		private List m_receivedPongs = Collections.synchronizedList(new ArrayList());

		public HostLookup() {
			super("Active Directory Host Lookup ["
					+ AuthenticatorActiveDirectory.this.m_szDomain + "]");
			setPriority(1);
			setDaemon(true);
		}

		/**
		 * In non-GC mode it queries _ldap._tcp.domain once. In GC mode it first builds a
		 * domain-controller list from that record so getRootDomain can read the rootDSE, then
		 * queries the GC record of the forest root, or of this domain when it is the root.
		 */
		public void run() {
			Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:run",
					"Looking up Active Directory servers for " + AuthenticatorActiveDirectory.this.m_szDomain);
			AuthenticatorActiveDirectory.this.m_lastHostLookup = System
					.currentTimeMillis();
			DatagramSocket ds = null;
			PongReceiver pr = null;
			// If the socket can't be opened, ds stays null and records are taken without pinging.
			if (USE_LDAP_PING) {
				try {
					ds = new DatagramSocket();
				} catch (SocketException se) {
				}
				if (ds != null) {
					pr = new PongReceiver(ds);
				}
			}
			Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:run", "Creating the DNS context");
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial",
					"com.sun.jndi.dns.DnsContextFactory");
			env.put("java.naming.provider.url", "dns://" + System.getProperty("ad.dns", ""));
			env.put("com.sun.jndi.dns.timeout.initial", AuthenticatorActiveDirectory.DNS_TIMEOUT);
			env.put("com.sun.jndi.dns.timeout.retries", AuthenticatorActiveDirectory.DNS_RETRIES);
			DirContext ctx = null;
			Map mNTDomains = new HashMap();
			try {
				ctx = new InitialDirContext(env);
				String szName = "_ldap._tcp." + AuthenticatorActiveDirectory.this.m_szDomain;
				// populateListOfHosts is told not to close the socket, so the second round of
				// pings reuses it; m_hostList is assigned before getRootDomain because
				// getDomainAttributes connects through it.
				if (AuthenticatorActiveDirectory.this.m_bUseGC){
					populateReceivedPongs(ds, ctx, szName, false);
					m_hostList = populateListOfHosts(pr, !AuthenticatorActiveDirectory.this.m_bUseGC);
					m_temp_hostList = m_hostList;
					String szRootDomain = getRootDomain();
					if (!szRootDomain.isEmpty() && !szRootDomain.equalsIgnoreCase(AuthenticatorActiveDirectory.this.m_szDomain))
						szName = "_ldap._tcp.gc._msdcs." + szRootDomain;
					else
						szName = "_ldap._tcp.gc._msdcs." + AuthenticatorActiveDirectory.this.m_szDomain;
				}
				// In GC mode, only hosts whose DNS name lies in this domain are kept; the plain
				// LDAP record is taken unfiltered.
				populateReceivedPongs(ds, ctx, szName, AuthenticatorActiveDirectory.this.m_bUseGC);
			} 
			catch (NamingException ne) {
				Trace.logError("AuthenticatorActiveDirectory.HostLookup:run",
						"Exception Accessing DNS", ne);
			} finally {
				try {
					// ctx stays null when InitialDirContext failed; that failure, like any close
					// failure, is ignored.
					ctx.close();
				} catch (Exception e) {
				}
			}
			try {
				// Runs even after a DNS error, so m_hostList receives whatever records were
				// collected, possibly none; notifyAll sits in finally so a waiting getHosts wakes
				// even if ordering throws.
				AuthenticatorActiveDirectory.this.m_hostList = populateListOfHosts(pr, true);
			} finally {
				synchronized (this) {
					notifyAll();
				}
			}
		}

		/**
		 * Waits for ping replies, then turns m_receivedPongs into an address list, one priority
		 * group at a time. With ping enabled and records present, each group is cut to its first
		 * record, so the list follows compareTo order: priority, then ping time. Otherwise each
		 * group is drawn by weighted random choice, as SRV selection prescribes. Also sets or
		 * clears the resolve alert.
		 */
		private List populateListOfHosts(PongReceiver pr, boolean bStopPongReceiver){
			Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:populateListOfHosts",
					"Waiting for Pong Receiver timeout");
			if (pr != null) {
				pr.waitAndStop(AuthenticatorActiveDirectory.MAX_PING_DELAY, bStopPongReceiver);
			}
			boolean bPongsReceived = true;
			// No replies at all: every record still waiting is used unpinged, and bPongsReceived
			// turns off ordering by ping time.
			if (m_receivedPongs.size() == 0) {
				Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:populateListOfHosts",
								"No Pongs were received, perhaps UDP is not being routed. Ping is being ignored, and all resolved hosts are being used.");
				synchronized (m_outstandingPings) {
					m_receivedPongs.addAll(m_outstandingPings.values());
				}
				bPongsReceived = false;
			}
			synchronized (m_outstandingPings) {
				m_outstandingPings.clear();
			}
			String szType = AuthenticatorActiveDirectory.this.m_bUseGC ? "gc"
					: "domain";
			if (m_receivedPongs.size() == 0) {
				AuthenticatorActiveDirectory.this.setAlert(
						null,
						"authserver.failure.ad.resolve." + szType,
						new Object[] { AuthenticatorActiveDirectory.this.m_szDomain,
								AuthenticatorActiveDirectory.this.m_authServer.getName() });
			} else {
				AuthenticatorActiveDirectory.this
						.clearAlert("authserver.failure.ad.resolve." + szType);
			}
			// Sorted by priority first, so each group of equal priority sits at the head of the
			// list in turn.
			Collections.sort(m_receivedPongs);
			List ret = new ArrayList();
			while (m_receivedPongs.size() > 0) {
				int nGroupWeight = 0;
				int nGroupCnt = 0;
				int nPriority = 0;
				Iterator iter = m_receivedPongs.iterator();
				while (iter.hasNext()) {
					ActiveDirectoryRecord adr = (ActiveDirectoryRecord) iter.next();
					// A record with a different priority ends the group counted from the head.
					if ((nGroupCnt > 0) && (adr.getPriority() != nPriority)) break;
					nPriority = adr.getPriority();
					nGroupWeight += adr.getWeight();
					nGroupCnt++;
					// With pings answered only the head record is taken, so its group count stays
					// 1 and no random draw happens.
					if (AuthenticatorActiveDirectory.USE_LDAP_PING && bPongsReceived)
						break;
				}
				// Weighted random selection among records of the same priority
				while (nGroupCnt > 1) {
					// The draw is below the group's total weight, so it always stops inside the
					// group: with weights 60 and 40, draws 0 to 60 pick the first record and 61 to
					// 99 the second; the chosen weight leaves the total before the next draw.
					int nRandom = (int) (Math.random() * nGroupWeight);
					Iterator iter1 = m_receivedPongs.iterator();
					while (iter1.hasNext()) {
						ActiveDirectoryRecord adr = (ActiveDirectoryRecord) iter1.next();
						nRandom -= adr.getWeight();
						if (nRandom <= 0) {
							ret.add(adr.getAddress());
							nGroupWeight -= adr.getWeight();
							iter1.remove();
							break;
						}
					}
					nGroupCnt--;
				}
				// The group's last record, or the only one, is taken from the head.
				ret.add(((ActiveDirectoryRecord) m_receivedPongs.remove(0)).getAddress());
			}
			return ret;
		}

		/**
		 * Each SRV value reads priority, weight, port and target host separated by spaces. Weight
		 * is clamped to 1..65535, so a zero weight still has a chance in the draw. Unresolvable
		 * hosts are logged and dropped; the others are pinged when a socket exists or else queued
		 * directly as answered.
		 */
		private void populateReceivedPongs(DatagramSocket ds, DirContext ctx, String szName, boolean bFilterHosts) throws NamingException{
			Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:populateReceivedPongs",
					"Looking up Active Directory using " + szName + " - "
							+ (bFilterHosts ? "" : "not ") + "filtering Hosts");
			Attributes attrs = ctx.getAttributes(szName, new String[] { "SRV" });
			Attribute attr = attrs.get("SRV");
			if (attr != null) {
				NamingEnumeration nenum = attr.getAll();
				while (nenum.hasMore()) {
					String szEntry = (String) nenum.next();
					Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:populateReceivedPongs",
							"Processing DNS Entry: " + szEntry);
					StringTokenizer st = new StringTokenizer(szEntry, " ");
					Integer nPriority = Integer.valueOf(st.nextToken());
					Integer nWeight = Integer.valueOf(st.nextToken());
					if (nWeight.intValue() <= 0) {
						nWeight = new Integer(1);
					}
					if (nWeight.intValue() > 65535) {
						nWeight = new Integer(65535);
					}
					int nPort = Integer.parseInt(st.nextToken());
					// With SSL on, the SRV port is replaced by 3269 in GC mode or 636 otherwise,
					// the values named by GC_LDAPS_PORT and LDAPS_PORT.
					if (AuthenticatorActiveDirectory.this.getSSLMode() != 0) {
						nPort = AuthenticatorActiveDirectory.this.m_bUseGC ? 3269 : 636;
					}
					String szHost = st.nextToken();
					if (bFilterHosts) {
						// Takes the text between the first dot and the trailing dot of the target,
						// e.g. dc1.corp.example.com. gives corp.example.com.
						String szHostDomain = szHost.substring(szHost.indexOf('.') + 1, szHost.length() - 1);
						if (!szHostDomain.equalsIgnoreCase(AuthenticatorActiveDirectory.this.m_szDomain)) {
							Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:populateReceivedPongs", "Not including host  " + szHost + " because is in a different domain than "
											+ AuthenticatorActiveDirectory.this.m_szDomain);
							continue;
						}
					}
					InetSocketAddress isa = new InetSocketAddress(szHost, nPort);
					// The InetSocketAddress constructor tries to resolve the host name, so
					// unresolved here means the lookup failed.
					if (!isa.isUnresolved()) {
						Trace.logInfo("AuthenticatorActiveDirectory.HostLookup:populateReceivedPongs", "Creating Record for " + isa);
						ActiveDirectoryRecord adr = new ActiveDirectoryRecord(isa, nPriority, nWeight);
						if (ds != null) {
							adr.ping(ds);
						} else {
							m_receivedPongs.add(adr);
						}
					} else {
						Trace.logError("AuthenticatorActiveDirectory.HostLookup:populateReceivedPongs", "Could Not Resolve " + isa);
					}
				}
			}
		}
	
		/**
		 * Receives ping replies on its own daemon thread, started by the constructor, until the
		 * socket is closed.
		 */
		private class PongReceiver implements Runnable {
			private DatagramSocket m_ds;

			public PongReceiver(DatagramSocket ds) {
				Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:<init>", "Creating a Pong Receiver");
				m_ds = ds;
				Thread thr = new Thread(this);
				thr.setName("Active Directory Pong Receiever ["
						+ AuthenticatorActiveDirectory.this.m_szDomain + "]");
				thr.setPriority(1);
				thr.setDaemon(true);
				thr.start();
			}

			public void run() {
				Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:run", "Creating datagram packet");
				// One 65535-byte buffer serves every receive.
				DatagramPacket dp = new DatagramPacket(new byte[65535], 65535);
				try {
					while (true) {
						Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:run", "Receiving packet");
						m_ds.receive(dp);
						Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:run", "Got Packet");
						ActiveDirectoryRecord adr = null;
						synchronized (m_outstandingPings) {
							// Replies are matched only by source address, so a reply from a host
							// not pinged, or a second reply from the same host, finds no record
							// and is ignored.
							adr = (ActiveDirectoryRecord) m_outstandingPings
									.remove(dp.getAddress());
						}
						Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:run", "Found ActiveDirectoryRecord "
										+ adr);
						if (adr != null) {
							adr.pong();
							m_receivedPongs.add(adr);
						}
					}
				} catch (IOException ioe) {
					// Closing the socket in waitAndStop makes receive throw, and isClosed tells
					// that normal shutdown apart from a read error.
					if (m_ds.isClosed()) {
						Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:run", "Pong Receiver Closed, shutting down");
						return;
					}
					Trace.logError("AuthenticatorActiveDirectory.PongReceiver:run", "Exception Reading Socket", ioe);
				}
			}

			/**
			 * Polls every 10 ms until no ping is outstanding or lMaxWait milliseconds have passed.
			 */
			public void waitAndStop(long lMaxWait, boolean doShutDown) {
				long lCutoff = System.currentTimeMillis() + lMaxWait;
				Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:waitAndStop", "Waiting until " + lCutoff);
				while (lCutoff > System.currentTimeMillis()) {
					synchronized (m_outstandingPings) {
						if (m_outstandingPings.size() == 0) {
							Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:waitAndStop", "No More Outstanding, quitting early");
							break;
						}
					}
					try {
						Thread.sleep(10L);
					} catch (InterruptedException ie) {
					}
				}
				if (lCutoff <= System.currentTimeMillis()) {
					Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:waitAndStop", "Wait timed out.");
				}
				Trace.logInfo("AuthenticatorActiveDirectory.PongReceiver:waitAndStop", "Closing Socket");
				// In GC mode the first round passes false so the socket stays open for the second
				// round of pings.
				if(doShutDown)
					m_ds.close();
			}
		}
	
		/**
		 * Sort key for one SRV target: SRV priority and weight, and the measured ping time.
		 */
		private class ActiveDirectoryRecord implements Comparable {
			private int m_nPriority;
			private int m_nWeight;
			private InetSocketAddress m_isa;
			private long m_pingStart = 0L;
			/**
			 * Starts at the int maximum, so within one priority an unanswered record sorts after
			 * every answered one.
			 */
			private long m_pingTime = 2147483647L;

			public ActiveDirectoryRecord(InetSocketAddress isa, int nPriority,
					int nWeight) {
				m_isa = isa;
				m_nPriority = nPriority;
				m_nWeight = nWeight;
			}

			public int getPriority() {
				return m_nPriority;
			}

			public int getWeight() {
				return m_nWeight;
			}

			public InetSocketAddress getAddress() {
				return m_isa;
			}

			/**
			 * Orders by ascending priority, then shorter ping time, then address hash code; the
			 * long difference is reduced to -1, 0 or 1.
			 */
			public int compareTo(Object obj) {
				ActiveDirectoryRecord adr = (ActiveDirectoryRecord) obj;
				long ret = m_nPriority - adr.m_nPriority;
				if (ret == 0L) {
					ret = m_pingTime - adr.m_pingTime;
				}
				if (ret == 0L) {
					ret = m_isa.hashCode() - adr.m_isa.hashCode();
				}
				return ret < 0L ? -1 : ret > 0L ? 1 : 0;
			}

			/**
			 * Sends the fixed request to port 389 of the host's address whatever port the SRV
			 * record gave, and records the start time for pong.
			 */
			public void ping(DatagramSocket ds) {
				Trace.logInfo("AuthenticatorActiveDirectory.ActiveDirectoryRecord:ping", "Pinging AD at "
								+ m_isa.getAddress().getHostAddress());
				try {
					DatagramPacket dp = new DatagramPacket(
							AuthenticatorActiveDirectory.LDAP_PING_PACKET,
							AuthenticatorActiveDirectory.LDAP_PING_PACKET.length,
							m_isa.getAddress(), 389);
					// Registration and send happen under the map's lock, which the receiver also
					// needs to remove a record, so a fast reply can't be looked up before the
					// record is registered.
					synchronized (m_outstandingPings) {
						m_outstandingPings.put(m_isa.getAddress(), this);
						m_pingStart = System.currentTimeMillis();
						try {
							// Both start and end timestamps prefer nanoTime after a millisecond
							// fallback, so the difference computed in pong is in nanoseconds.
							m_pingStart = System.nanoTime();
						} catch (Exception e) {
						}
						ds.send(dp);
						Trace.logInfo("AuthenticatorActiveDirectory.ActiveDirectoryRecord:ping", "Ping Sent");
					}
				} catch (IOException ioe) {
					Trace.logError("AuthenticatorActiveDirectory.ActiveDirectoryRecord:ping", "Errors Sending Ping",
									ioe);
				}
			}

			/**
			 * A zero start time means the record was never pinged, so its ping time stays at the
			 * maximum.
			 */
			public void pong() {
				Trace.logInfo("AuthenticatorActiveDirectory.ActiveDirectoryRecord:pong", "Pong Received");
				if (m_pingStart != 0L) {
					long lTime = System.currentTimeMillis();
					try {
						lTime = System.nanoTime();
					} catch (Exception e) {
					}
					m_pingTime = (lTime - m_pingStart);
					Trace.logInfo("AuthenticatorActiveDirectory.ActiveDirectoryRecord:pong", "Ping Time for "
									+ m_isa.getAddress().getHostAddress()
									+ " was " + m_pingTime);
				}
			}
		}
	}

	/**
	 * Returns the NetBIOS name of the domain holding the given SID: finds the object with the
	 * domain SID under this domain's DN, reads the configuration naming context, and looks up the
	 * Partitions entry whose nCName is that object's DN. Found names are cached by domain SID; a
	 * miss or failure returns null and is not cached, so it is retried on the next call.
	 */
	private String lookupNTDomainName(byte[] abyUserSid) {
		// Domain SID is the user SID without its last sub-authority (the RID)
		byte[] abyDomainSid = new byte[abyUserSid.length - 4];
		System.arraycopy(abyUserSid, 0, abyDomainSid, 0, abyDomainSid.length);
		// Byte 1 of a SID counts its sub-authorities, so it drops by one to match the removed RID.
		abyDomainSid[1] = ((byte) (abyDomainSid[1] - 1));
		StringBuffer sbDomainSid = new StringBuffer();
		// The cache key is each signed byte in decimal after a dot, so bytes 1, 4 give .1.4 and
		// bytes above 127 appear negative.
		for (int nIdx = 0; nIdx < abyDomainSid.length; nIdx++) {
			sbDomainSid.append('.');
			sbDomainSid.append(abyDomainSid[nIdx]);
		}
		String szDomainSid = sbDomainSid.toString();
		String szNTDomainName = (String) m_NTDomainNameCache.get(szDomainSid);
		if (szNTDomainName == null) {
			final String[] aszDomainNode = new String[1];
			SearchResultHandler drh = new SearchResultHandler() {
				public boolean handleResult(SearchResult sr,
						String szSearchBaseDN) throws NamingException {
					String szName = sr.getName();
					// An empty result name means the search base itself matched.
					if (szName.length() == 0) {
						szName = szSearchBaseDN;
					} else {
						// Quotes around a returned name are stripped before the base DN is
						// appended.
						if ((szName.charAt(0) == '"')
								&& (szName.charAt(szName.length() - 1) == '"')) {
							szName = szName.substring(1, szName.length() - 1);
						}
						szName = szName + "," + szSearchBaseDN;
					}
					aszDomainNode[0] = szName;
					Trace.logInfo("AuthenticatorActiveDirectory:lookupNTDomainName", "Found domain DN " + szName);
					return false;
				}
			};
			// corp.example.com gives DC=corp,DC=example,DC=com, the same result as
			// convertDomainToDN.
			String szNameDomain = "DC=" + m_szDomain.replaceAll("\\.", ",DC=");
			search(szNameDomain, new String[] { "objectclass" },
					"(objectSid={0})", new Object[] { abyDomainSid }, drh);
			if (aszDomainNode[0] == null) {
				return null;
			}
			AbstractAuthenticatorLdap.LdapContextWrapper lcw = null;
			boolean bError = false;
			String szCtx = null;
			try {
				lcw = m_nonGCAuthenticator.getContextWrapper("", true);
				LdapContext lc = lcw.getContext();
				Attributes attrs = lc.getAttributes("");
				if (attrs != null) {
					Attribute attr = attrs.get("configurationNamingContext");
					if (attr != null) {
						szCtx = "CN=Partitions," + attr.get();
					}
				}
			} catch (NamingException ne) {
				Trace.logError("AuthenticatorActiveDirectory:lookupNTDomainName", "Could Not Find Config Context", ne);
			} finally {
				if (lcw != null) {
					lcw.releaseContext(bError);
				}
			}
			// Without the configuration context the method returns null.
			if (szCtx == null) {
				return szCtx;
			}
			final String[] aszNTName = new String[1];
			SearchResultHandler rh = new SearchResultHandler() {
				public boolean handleResult(SearchResult sr,
						String szSearchBaseDN) throws NamingException {
					Attributes attrs = sr.getAttributes();
					Attribute attrName = attrs.get("nETBIOSName");
					if (attrName != null) {
						aszNTName[0] = ((String) attrName.get());
					}
					Trace.logInfo("AuthenticatorActiveDirectory:lookupNTDomainName", "Found NT Domain Name "
							+ aszNTName[0]);
					return false;
				}
			};
			// Matches the Partitions entry whose nCName equals the domain object's DN and takes
			// its nETBIOSName.
			m_nonGCAuthenticator.search(szCtx, new String[] { "nETBIOSName" },
					"(nCName={0})", new Object[] { aszDomainNode[0] }, rh);
			szNTDomainName = aszNTName[0];
			if (szNTDomainName != null) {
				m_NTDomainNameCache.put(szDomainSid, szNTDomainName);
			}
		}
		return szNTDomainName;
	}

	/**
	 * Same steps as lookupNTDomainName but reads dnsRoot from the Partitions entry and caches in
	 * m_NTDomainDnsRootCache, so findNTUserNode can accept a DNS domain name as well as a NetBIOS
	 * one.
	 */
	private String lookupNTDomainDnsRoot(byte[] abyUserSid) {
		byte[] abyDomainSid = new byte[abyUserSid.length - 4];
		System.arraycopy(abyUserSid, 0, abyDomainSid, 0, abyDomainSid.length);
		abyDomainSid[1] = ((byte) (abyDomainSid[1] - 1));
		StringBuffer sbDomainSid = new StringBuffer();
		for (int nIdx = 0; nIdx < abyDomainSid.length; nIdx++) {
			sbDomainSid.append('.');
			sbDomainSid.append(abyDomainSid[nIdx]);
		}
		String szDomainSid = sbDomainSid.toString();
		String szNTDomainName = (String) m_NTDomainDnsRootCache.get(szDomainSid);
		if (szNTDomainName == null) {
			final String[] aszDomainNode = new String[1];
			SearchResultHandler drh = new SearchResultHandler() {
				public boolean handleResult(SearchResult sr,
						String szSearchBaseDN) throws NamingException {
					String szName = sr.getName();
					if (szName.length() == 0) {
						szName = szSearchBaseDN;
					} else {
						if ((szName.charAt(0) == '"')
								&& (szName.charAt(szName.length() - 1) == '"')) {
							szName = szName.substring(1, szName.length() - 1);
						}
						szName = szName + "," + szSearchBaseDN;
					}
					aszDomainNode[0] = szName;
					Trace.logInfo("AuthenticatorActiveDirectory:lookupNTDomain", "Found domain DN " + szName);
					return false;
				}
			};
			
			String domain = "DC=" + m_szDomain.replaceAll("\\.", ",DC=");
			search(domain, new String[] { "objectclass" },
					"(objectSid={0})", new Object[] { abyDomainSid }, drh);
			if (aszDomainNode[0] == null) {
				return null;
			}
			AbstractAuthenticatorLdap.LdapContextWrapper lcw = null;
			boolean bError = false;
			String szCtx = null;
			try {
				lcw = m_nonGCAuthenticator.getContextWrapper("", true);
				LdapContext lc = lcw.getContext();
				Attributes attrs = lc.getAttributes("");
				if (attrs != null) {
					Attribute attr = attrs.get("configurationNamingContext");
					if (attr != null) {
						szCtx = "CN=Partitions," + attr.get();
					}
				}
			} catch (NamingException ne) {
				Trace.logError("AuthenticatorActiveDirectory:lookupNTDomain", "Could Not Find Config Context", ne);
			} finally {
				if (lcw != null) {
					lcw.releaseContext(bError);
				}
			}
			if (szCtx == null) {
				return szCtx;
			}
			final String[] aszNTName = new String[1];
			SearchResultHandler rh = new SearchResultHandler() {
				public boolean handleResult(SearchResult sr,
						String szSearchBaseDN) throws NamingException {
					Attributes attrs = sr.getAttributes();
					Attribute attrName = attrs.get("dnsRoot");
					if (attrName != null) {
						aszNTName[0] = ((String) attrName.get());
					}
					Trace.logInfo("AuthenticatorActiveDirectory:lookupNTDomainDnsRoot", "Found NT Domain Name "
							+ aszNTName[0]);
					return false;
				}
			};
			m_nonGCAuthenticator.search(szCtx, new String[] { "dnsRoot" },
					"(nCName={0})", new Object[] { aszDomainNode[0] }, rh);
			szNTDomainName = aszNTName[0];
			if (szNTDomainName != null) {
				m_NTDomainDnsRootCache.put(szDomainSid, szNTDomainName);
			}
		}
		return szNTDomainName;
	}

	/**
	 * Scores accounts returned by mapUserName's search against the given name and keeps the best
	 * one's name in the configured form.
	 */
	private class UserObject {
		private final String m_szGivenName;
		private String m_szMappedName = null;
		/**
		 * The int maximum means nothing has matched yet.
		 */
		private int m_nMatchQuality = Integer.MAX_VALUE;

		private UserObject(String szGivenName) {
			m_szGivenName = szGivenName;
		}

		private void update(SearchResult sr) throws NamingException {
			Attributes attrs = sr.getAttributes();
			String[] aszNames = new String[4];
			Attribute attr = attrs.get("userPrincipalName");
			if (attr != null) {
				aszNames[0] = ((String) attr.get());
				int nIdx = aszNames[0].lastIndexOf('@');
				// A UPN without @ yields a partial form equal to the full one.
				if (nIdx == -1) {
					nIdx = aszNames[0].length();
				}
				aszNames[2] = aszNames[0].substring(0, nIdx);
			}
			// The NTDOMAIN\sam form needs the SID to resolve to a domain; when it doesn't, only
			// the bare sam form is set.
			attr = attrs.get("sAMAccountName");
			if (attr != null) {
				aszNames[3] = ((String) attr.get());
				attr = attrs.get("objectSid;binary");
				String szNTDomain = lookupNTDomainName((byte[]) attr.get());
				if (szNTDomain != null) {
					aszNames[1] = (szNTDomain + '\\' + aszNames[3]);
				}
			}
			for (int i = 0; i < aszNames.length; i++) {
				Trace.logInfo("Login User Name", aszNames[i]);
			}
			Trace.logInfo("Login Given Name", m_szGivenName);
			// Each form equal to the given name, ignoring case, gets its cost from the preference
			// row; a lower cost than the best so far records this account's name in the preferred
			// form, an equal cost clears the name to mark a tie. Example with preference 2 and
			// given name user1: account A matches its UPN prefix at cost 0 and wins; account B
			// matching only by bare sam costs 3 and changes nothing.
			for (int nIdx = 0; nIdx < aszNames.length; nIdx++) {
				if (aszNames[nIdx] == null)
					continue;
				int nTmp = Integer.MAX_VALUE;
				if (m_szGivenName.equalsIgnoreCase(aszNames[nIdx])) {
					nTmp = AuthenticatorActiveDirectory.UNAME_PREFERENCE[m_nUserNamePref][nIdx];
				}
				if (nTmp < m_nMatchQuality) {
					m_nMatchQuality = nTmp;
					m_szMappedName = aszNames[m_nUserNamePref];
				} else if (nTmp == m_nMatchQuality) {
					m_szMappedName = null;
				}
			}
		}

		/**
		 * True when some account matched but the best cost was shared, which left the mapped name
		 * cleared.
		 */
		private boolean matchedMultiple() {
			return (m_nMatchQuality < Integer.MAX_VALUE)
					&& (m_szMappedName == null);
		}

		private String getMappedName() {
			return m_szMappedName;
		}
	}
	
	/**
	 * Runs this domain's group enumeration and, when it returns 0, queries each enabled trusted
	 * server into the same list in turn. The loop ends at the first server reached after one
	 * returned 4, and only then does nResult take 4; otherwise it stays 0.
	 */
	private class AuthenticatorActiveDirectoryManager{
		public int enumGroups(List mutableList, User user){
			int nResult = performEnumGroups(mutableList, user);
			if (nResult == 0){
				ArrayList<AuthenticatorInterface> list = getListOfAvailableTrustedServices();
				int tempResult = 0;
				for (AuthenticatorInterface auth : list) {
					if (tempResult != 4) {
						tempResult = auth.enumGroups(mutableList, user);
					} else {
						nResult = tempResult;
						break;
					}
				}
			}
			return nResult;

		}
		
		/**
		 * Builds a fresh authenticator for every enabled auth server on each call, only when
		 * trusted forests are enabled and this server isn't a trusted service itself; an exception
		 * logs and returns whatever was built so far.
		 */
		private ArrayList<AuthenticatorInterface> getListOfAvailableTrustedServices(){
			ArrayList<AuthenticatorInterface> list = new ArrayList<AuthenticatorInterface>();
			if (m_bUseTrustedForests && !m_bTrustedService){
				try {
					List trustedServices = m_authServer.getAuthServers();
					Iterator iter = trustedServices.iterator();
					while (iter.hasNext()) {
						AuthServer element = (AuthServer) iter.next();
						if (!element.isDisabled())
							list.add(new AuthenticatorActiveDirectory(element, element.getProperties(),element.getCertificate()));
					}
				} catch (Exception e) {
					Trace.logError("AuthenticatorActiveDirectory$AuthenticatorActiveDirectoryManager:getListOfAvailableTrustedServices","Exception: ", e);
				}
			}
			return list;
		}

	}

	/**
	 * Finds the user by the configured key attribute and returns its SID as text; two or more
	 * matches give an empty string and no match gives null.
	 */
	public String getSid(User user) {
		String szConstraint = getUserConstraint();
    	if (szConstraint == null) szConstraint = "";
   	
		String szUserName = getFormattedUser(user.getName(), true);
		// sAMAccountName holds no domain part, so a DOMAIN\ prefix is removed between unescaping
		// and escaping the name again.
		if (m_nUserNamePref == UNAME_FULL_SAM) {
			szUserName = unescapeLdapValue(szUserName);
			int nIdx = szUserName.indexOf('\\');
			if (nIdx != -1) szUserName = szUserName.substring(nIdx + 1);
			szUserName = escapeLdapValue(szUserName);
		}
		String szFilter = "(&(objectClass={0})" + szConstraint + "({1}=" + szUserName + "))";
		Trace.logInfo("AuthenticatorActiveDirectory:getSid", "Filter = " + szFilter);
		final byte[] abySid = null;
		final String[] sidArray = new String[2];
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler(){
				public boolean handleResult(SearchResult sr, String szSearchBaseDN) throws NamingException{
					Trace.logInfo("AuthenticatorActiveDirectory:getSid", "Success, " + sr.toString());
					Attributes attrs = sr.getAttributes();
					Attribute sidAttr = attrs.get("objectSid;binary");
					if (sidAttr == null) return false;
					Object sidObj = sidAttr.get();
					if (!(sidObj instanceof byte[])) return false;
					byte abySid[] = null;
					abySid = (byte[])sidObj;
					String sid = getSIDasStringOfBytes(abySid);
					Trace.logInfo("AuthenticatorActiveDirectory:getSid", "SID is: " + sid);
					// The first SID is kept and the search continues; a second match is recorded
					// and ends the search.
					if (sidArray[0] == null){
						sidArray[0] = sid;
						return true;
					}
					else
						sidArray[1] = sid;
					return false;
				}
			};
			search(getUserBaseDN(), new String[] { "objectClass", "objectSid;binary"}, szFilter, new Object[] { getUserClass(), getUserKeyAttr() }, rh);
			return (sidArray[1] != null) ? "" : sidArray[0];	}
	
	/**
	 * Builds an S- string from the SID bytes: byte 0 in decimal, then the hex digits of bytes 6
	 * down to 1 read by Long.parseLong with no radix, then byte 7 as the number of four-byte
	 * groups from offset 8, each read in reverse byte order as hex.
	 */
	private String getSIDasStringOfBytes( byte[] sid ) {
	    String strSID = "";
	    String rid = "";
	    strSID = "S";
	    int version = sid[0];
	    strSID = strSID + "-" + Integer.toString( version );
	 
	    for ( int i = 6; i > 0; i-- ) {
	        rid += byte2hex( sid[i] );
	    }
	 
	    long authority = (Long.parseLong( rid ));
	    strSID = strSID + "-" + Long.toString( authority );
	 
	    // The mask keeps the count unsigned, so a byte of 0x80 gives 128 rather than -128.
	    int count = sid[7] & 0xff;
	 
	    for ( int i = 0; i < count; i++ ) {
	        rid = "";
	        for ( int j = 11; j > 7; j-- ) {
	            rid += byte2hex( sid[j + (i*4)] );
	        }
	        strSID = strSID + "-" + Long.parseLong(rid, 16);
	    }
	    return strSID;
	}
	
	/**
	 * Two lowercase hex digits with a leading zero, e.g. 0x0A gives 0a and 0xFF gives ff.
	 */
	private String byte2hex( byte b ) {
	    String ret = Integer.toHexString( b & 0xff );
	 
	    if ( ret.length() < 2 ) {
	        ret = "0" + ret;
	    }
	 
	    return ret;
	}
	
	/**
	 * Finds the entries in this directory whose cn is the given SID, then enumerates the groups of
	 * each into one list. Returns the search's failure code when that isn't 0 or 4, BROWSE_FAILED
	 * when no entry was found or no enumeration succeeded, else the result of the last enumeration
	 * that returned 0 or 4.
	 */
	public int enumGroupsInForest(final List mutableList, String userSid){
		Trace.logInfo("AuthenticatorActiveDirectory:enumGroupsInForest", "Find User's DN in Forest for SID=" + userSid);
		List<AbstractAuthenticatorLdap.LdapNode> userList = new ArrayList<AbstractAuthenticatorLdap.LdapNode>();
		int nUserResult = findUserInForest(userList, userSid);
		// Results 0 and 4 from the entry search both count as usable.
		if (nUserResult != 0 && nUserResult != 4) {
			Trace.logInfo("AuthenticatorActiveDirectory:enumGroupsInForest", "Find user SID in forest failed., cannot find user DN");
			return nUserResult;
		}
		if (userList.size() == 0) {
			Trace.logInfo("AuthenticatorActiveDirectory:enumGroupsInForest", "BROWSE_FAILED, cannot find user DN");
			return AuthenticatorInterface.BROWSE_FAILED;
		}

		int nGroupResult  = AuthenticatorInterface.BROWSE_FAILED;
		// Every found entry adds to the same list, so groups may repeat across entries.
		for (AbstractAuthenticatorLdap.LdapNode userDN : userList){
			int nResult = enumGroups(mutableList, userDN);
			if (nResult == 0 || nResult == 4)
				nGroupResult = nResult;
		}
		return nGroupResult;
	}
	
	/**
	 * Single-entry form of the SID search: returns null when nothing matches or when two or more
	 * match.
	 */
	private AbstractAuthenticatorLdap.LdapNode findUserInForest(String userSid){
		String szFilter = "(&(objectClass={0})" + "({1}=" + escapeLdapValue(userSid) + "))";
		Trace.logInfo("AuthenticatorActiveDirectory:findUserInForest", "Filter = " + szFilter);
		final AbstractAuthenticatorLdap.LdapNode[] aln = new AbstractAuthenticatorLdap.LdapNode[2];
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler(){
			public boolean handleResult(SearchResult sr, String szSearchBaseDN) throws NamingException{
				Trace.logInfo("AuthenticatorActiveDirectory:findUserInForest", "Success, " + sr.toString());
				AbstractAuthenticatorLdap.LdapNode ln = new AbstractAuthenticatorLdap.LdapNode(sr.getName(), szSearchBaseDN, getUserBaseDN());
				if (aln[0] == null){
					aln[0] = ln;
					return true;
				}
				else
					aln[1] = ln;
				return false;
			}
		};
		// The arguments fill the placeholders, giving a filter of the form
		// (&(objectClass=foreignSecurityPrincipal)(cn=SID)) with the escaped SID.
		search(getUserBaseDN(), new String[] { "objectClass", "distinguishedName"}, szFilter, new Object[] { "foreignSecurityPrincipal", "cn"}, rh);
		return (aln[1] != null) ? null : aln[0];
	}
	
	/**
	 * Collects up to ENUM_COUNT_LIMIT matching entries into mutableList and returns the search's
	 * result code.
	 */
	private int findUserInForest(final List mutableList, String userSid){
		String szFilter = "(&(objectClass={0})" + "({1}=" + escapeLdapValue(userSid) + "))";
		Trace.logInfo("AuthenticatorActiveDirectory:findUserInForest", "Filter = " + szFilter);
		final long countLimit = ENUM_COUNT_LIMIT;
		AbstractAuthenticatorLdap.SearchResultHandler rh = new AbstractAuthenticatorLdap.SearchResultHandler(){
			public boolean handleResult(SearchResult sr, String szSearchBaseDN) throws NamingException{
				Trace.logInfo("AuthenticatorActiveDirectory:findUserInForest", "Success, " + sr.toString());
				AbstractAuthenticatorLdap.LdapNode ln = new AbstractAuthenticatorLdap.LdapNode(sr.getName(), szSearchBaseDN, getUserBaseDN());
				mutableList.add(ln);
				return mutableList.size() < countLimit;
			}
		};
		return search(getUserBaseDN(), new String[] { "objectClass", "distinguishedName"}, szFilter, new Object[] { "foreignSecurityPrincipal", "cn"}, rh);
	}
		
}
