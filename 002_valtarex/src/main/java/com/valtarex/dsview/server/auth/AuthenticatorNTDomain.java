/*
 * Authenticates users against an NT domain and lists its users and groups through one of two back
 * ends, chosen once at class load: a native shared library if it loads, otherwise an SMB admin
 * session on the controller's IPC$ share with a SAMR pipe. Every operation first resolves the
 * domain controller through lookupPDC, which caches one address per upper-cased domain name. On
 * the native path, checkAuth logs in per server and hands back a held semaphore that the caller
 * must release in a finally block. On the SMB path, m_adminSession and m_samr are opened lazily by
 * openJLANSession and cleared by closeJLanSession after any error, so the next call reopens them.
 * Operations return 0 on success, 1 on an SMB, DCE or IO failure, 2 on a failed browse login and 3
 * when the controller cannot be found or nothing is listed.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.Semaphore;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.starla.netbios.NetBIOSSession;
import com.starla.smb.PCShare;
import com.starla.smb.SMBException;
import com.starla.smb.client.Session;
import com.starla.smb.client.SessionFactory;
import com.starla.smb.client.admin.AdminSession;
import com.starla.smb.client.admin.SamrPipeFile;
import com.starla.smb.dcerpc.DCEException;
import com.starla.smb.dcerpc.PolicyHandle;
import com.starla.smb.dcerpc.info.UserInfo;
import com.starla.smb.nt.RID;
import com.starla.smb.nt.RIDList;
import com.starla.util.StringList;

import cryptix.jce.provider.CryptixCrypto;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

/**
 * 
 * Authenticator for NT Domain authentication.  This class will use cifs
 */
public class AuthenticatorNTDomain implements AuthenticatorInterface
{
	/**
	 * Cache lifetime in milliseconds, taken from the system property "jcifs.cache" in minutes.
	 * With the default of 15, that is 15 * 60 * 1000 = 900000 ms.
	 */
	private static final long MAX_CACHE_LIFE = Integer.getInteger("jcifs.cache", 15).intValue() * 60 * 1000L;
	/**
	 * Static, so it is shared by all instances. It maps a server host address to
	 * Object[]{Semaphore, String[] last credentials or null}. The map lock guards only lookup and
	 * insertion; each array is locked on its own in checkAuth.
	 */
	private static HashMap m_hmServerLogins = new HashMap();
	
	/**
	 * Flag to indicate whether the legacy shared lib is being used.
	 */
	private static final boolean m_bUseLibrary;
	
	/**
	 * PDC cache
	 */
	private static HashMap m_pdcCache = new HashMap();

	// browse settings
	private Integer m_nBrowseState;
	/**
	 * The browse credentials are used both for the native login in checkAuth and for the IPC$
	 * share in openJLANSession.
	 */
	private String m_szBrowseUsername;
	private String m_szBrowsePassword;
	private String m_szDomain;

	// SMB session variables
	private AdminSession m_adminSession = null;
	/**
	 * Opened together with m_adminSession and nulled together with it; SMB-path code assumes that
	 * a non-null session means a usable pipe.
	 */
	private SamrPipeFile m_samr = null;

	/**
	 * Static initialization code.
	 */
	static {
		// Defaults to false so that any load failure leaves the class on the pure-Java SMB path.
		boolean bUseLibrary = false;
		
		try {
			System.loadLibrary("AuthenticatorNTDomain");
			bUseLibrary = true;
		} catch (Throwable thr) {
			Trace.logError("AuthenticatorNTDomain:<clinit>",  "Could Not Load Shared Lib", thr);
		}
		
		// The local variable lets the static final field be assigned exactly once, whichever
		// branch ran.
		m_bUseLibrary = bUseLibrary;
	}
	
	/**
	 * Construct an NT Domain Authenticator
	 * @param props
	 * @throws ExceptionConstructorFailed
	 */
	public AuthenticatorNTDomain(Properties props) throws ExceptionConstructorFailed {
		// A "domain" property that is missing or blank fails construction before any network work.
		String szDomain = props.getProperty("domain");
		
		//domain cannot be null
		if( null == szDomain || 0 == szDomain.trim().length() ) {
			Trace.logError("AuthenticatorNTDomain:<init>", "Domain provided cannot be null or empty");
			throw new ExceptionConstructorFailed("Cannot have 'null' domain");
		}

		try {
			// The controller is resolved now so that an unknown domain fails construction; this
			// also fills the PDC cache for later calls.
			lookupPDC( szDomain );
		} catch( UnknownHostException uhe ) {
			throw new ExceptionConstructorFailed(uhe);
		}
		m_szDomain = szDomain;

		//store browse information
		m_nBrowseState = new Integer(props.getProperty("browse"));
		// Missing properties leave these fields null; they are passed on as-is.
		m_szBrowseUsername = props.getProperty("browseUser");
		m_szBrowsePassword = props.getProperty("browsePassword");
	}

	/**
	 * Authenticate using the NT Domain
	 * @param mapCredentials
	 */
	public int authenticate(Map mapCredentials) throws ExceptionRequestFailed {
		// Expects the map to carry a User under "user" and the plain password under "pass".
		User user = (User)mapCredentials.get("user");
		String szPassword = (String)mapCredentials.get("pass");
		
		String szUsername = user.getName();

		try {
			// Uses jcifs logon against the controller on both back ends, ignoring m_bUseLibrary. A
			// normal return means success and falls through to return 0.
			SmbSession.logon(lookupPDC(m_szDomain), new NtlmPasswordAuthentication(m_szDomain, szUsername, szPassword));
		} catch (SmbException smbe) {
			Trace.logInfo("AuthenticatorNTDomain:authenticate", "Authentication Failed With SmbException: " +  smbe);
			
			// The NT status code is mapped to a result: two codes give 2, one gives 3, one is
			// rethrown as ExceptionRequestFailed, and any other gives 1.
			switch(smbe.getNtStatus()) {
			case  -1073741711:
			case  -1073741276:
				return 2;
			case  -1073741710:
				return 3;
			case  -1073741823:
				throw new ExceptionRequestFailed(smbe);
			default:
				return 1;
			}

		} catch (UnknownHostException uhe) {
			throw new ExceptionRequestFailed(uhe);
		}

		return 0;
	}

	/**
	 * Use NT Domain to enumerate all users
	 * @param mutableList reference to list where users will be placed
	 * @param tq filter or search critera
	 */
	public int enumUsers(List mutableList, TextQuery tq) {
		String szHostAddress;
		
		try {
			szHostAddress = lookupPDC(m_szDomain).getHostAddress();
		} catch (UnknownHostException uhe) {
			Trace.logError("AuthenticationNTDomain:enumUsers", "Failed to find PDC", uhe);
			return 3;
		}
		
		if (m_bUseLibrary) {

			// checkAuth returns the server's semaphore already acquired in shared mode, or null
			// when the browse login failed.
			Semaphore semaphore = checkAuth(szHostAddress, m_nBrowseState, m_szBrowseUsername, m_szBrowsePassword);
			
			//Authentication failed
			if (semaphore == null) {
				return 2;
			}
			
			try {
			
				// The Java literal yields two backslashes, so the native call receives a UNC-style
				// server name such as \\10.0.0.5.
				String[][] aaszUsers = domainEnumUsers("\\\\" + szHostAddress);
				
				if (aaszUsers == null) {
					return 3;
				}
				
				// With a query, each row is matched on its lower-cased user name followed by its
				// full name; a null query adds every row.
				for (int x = 0; x < aaszUsers.length; x++) {
					if (tq != null)
					{
						tq.reset();
						tq.update(aaszUsers[x][0].toLowerCase().toCharArray());
						tq.update(aaszUsers[x][1].toLowerCase().toCharArray());
						if (!tq.matches())
							continue;
					}
					mutableList.add(new AuthenticationEntry(aaszUsers[x][0], aaszUsers[x][1]));
				}
			
			} finally {
				// Releasing in finally returns the shared hold on every exit, including the early
				// return 3 and any runtime exception.
				semaphore.release();
			}
		
		} else {
			try {
				if ( m_adminSession == null )
				{
					openJLANSession(szHostAddress );
				}
				
				String[][] aaszUsers = (String[][]) null;
				
				/*
				 * Enumerate the users and look up each user's full name.
				 */
				StringList userList = m_adminSession.getUserList();
				// An empty user list leaves aaszUsers null, which becomes result 3 below.
				if ( userList.numberOfStrings() > 0)
				{
					aaszUsers = new String[userList.numberOfStrings()][2];
					
					for ( int i = 0; i < userList.numberOfStrings(); i++)
					{
						String userName = userList.getStringAt(i);
						// Each user is opened, queried at info level 21 for the full name, and
						// closed before the next one, so only one handle is open at a time.
						PolicyHandle userHandle = m_samr.openUser(m_szDomain, userName);
						
						UserInfo ui = m_samr.queryUserInformation( userHandle, 21);
						aaszUsers[i][0] = userName;
						// A user without a full name gets the account name in the second column,
						// so the filter and entry never see null.
						if (ui.getFullName() == null)
							aaszUsers[i][1] = userName;
						else
							aaszUsers[i][1] = ui.getFullName();
						m_samr.closeHandle(userHandle);
						
					}	
				}
				
				if (aaszUsers == null) {
					return 3;
				}
				
				for (int x = 0; x < aaszUsers.length; x++) {
					if (tq != null)
					{
						tq.reset();
						tq.update(aaszUsers[x][0].toLowerCase().toCharArray());
						tq.update(aaszUsers[x][1].toLowerCase().toCharArray());
						if (!tq.matches())
							continue;
					}
					mutableList.add(new AuthenticationEntry(aaszUsers[x][0], aaszUsers[x][1]));
				}
			} catch ( SMBException sex ) {
				// Any failure drops the session so that the next call starts over with
				// openJLANSession.
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:enumUsers", "enumUsers: SMBException", sex );
				return 1;
			} catch ( DCEException dce) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:enumUsers","enumUsers: DCEException", dce);
				return 1;
			} catch( IOException ex ) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:enumUsers","enumUsers: IOException", ex);
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Trusted Authentication Servers not used in NT Domain
	 * @param mutableList List were servers should be entered
	 */
	public int enumTrustedAuthServers(List<String> mutableList) {
		return 1;
	}

	/**
	 * Use NT Domain to enumerate all groups
	 * @param mutableList reference to list where groups will be placed
	 * @param tq filter or search critera
	 */
	public int enumGroups(List mutableList, TextQuery tq) {
		String szHostAddress;
		
		try {
			szHostAddress = lookupPDC(m_szDomain).getHostAddress();
		} catch (UnknownHostException uhe) {
			Trace.logError("AuthenticationNTDomain:enumGroups", "Failed to find PDC", uhe);
			return 3;
		}
		
		if (m_bUseLibrary) {
			Semaphore semaphore = checkAuth(szHostAddress, m_nBrowseState, m_szBrowseUsername, m_szBrowsePassword);
			
			//Authentication failed
			if (semaphore == null) {
				return 2;
			}
			
			try {
			
				// The native call returns plain group names; the filter below matches on the
				// lower-cased name only.
				String[] aszGroups = domainEnumGroups("\\\\" + szHostAddress);
				
				if (aszGroups == null) {
					return 3;
				}
				
				for (int x = 0; x < aszGroups.length; x++) {
					if (tq != null)
					{
						tq.reset();
						tq.update(aszGroups[x].toLowerCase().toCharArray());
						if (!tq.matches())
							continue;
					}
					mutableList.add(new AuthenticationEntry(aszGroups[x]));
				}
				
			} finally {
				semaphore.release();
			}
		} else {
			try {
				if ( m_adminSession == null )
				{
					openJLANSession( szHostAddress );
				}
				
				/*
				 * Enumerate the domain group list
				 * This call retrieves a list of global groups in the domain
				 */
				ArrayList allGroups = new ArrayList();
				
				// Global groups are collected first, then the domain's aliases, then Builtin
				// aliases, all into one list in that order.
				StringList groups = m_samr.enumerateGroups(m_szDomain);
				if ( groups != null && groups.numberOfStrings() > 0)
				{
					for (int i = 0; i < groups.numberOfStrings(); i++)
					{
						allGroups.add(groups.getStringAt(i));					
					}
				}
				
				StringList alias = m_samr.enumerateAliases(m_szDomain);
				if ( alias != null && alias.numberOfStrings() > 0)
				{
					for (int i = 0; i < alias.numberOfStrings(); i++)
					{
						allGroups.add(alias.getStringAt(i));				
					}
				}
			
				// A failure on Builtin aliases does not fail the call: the session is closed and
				// logged, but the groups already collected are still filtered and returned.
				try {
					StringList localGroups = m_samr.enumerateAliases("Builtin");
					if (localGroups != null && localGroups.numberOfStrings() > 0)
					{
						for (int i = 0; i < localGroups.numberOfStrings(); i++)
						{
							allGroups.add(localGroups.getStringAt(i));				
						}
					}
				} catch ( SMBException sexLocal )
				{
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","enumGroups: SMBException on local groups", sexLocal );
				}				
				
				Object[] aaszGroups = allGroups.toArray();
				
				// Result 3 means that none of the three sources returned a name.
				if (aaszGroups.length <= 0) {
					return 3;
				}
				
				for (int x = 0; x < aaszGroups.length; x++) {
					if (tq != null)
					{
						tq.reset();
						tq.update(((String)aaszGroups[x]).toLowerCase().toCharArray());
						if (!tq.matches())
							continue;
					}
					mutableList.add(new AuthenticationEntry((String)aaszGroups[x]));
				}
			} catch ( SMBException sex ) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:","enumGroups: SMBException", sex );
				return 1;
			} catch ( DCEException dce) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:","enumGroups: DCEException", dce);
				return 1;
			} catch( IOException ex ) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:","enumGroups: IOException", ex);
				return 1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Lists the groups of one user, with no text filter; the controller lookup and the native path
	 * follow the other enumerations.
	 */
	public int enumGroups(List mutableList, User user) {
		String szHostAddress;
		
		try {
			szHostAddress = lookupPDC(m_szDomain).getHostAddress();
		} catch (UnknownHostException uhe) {
			Trace.logError("AuthenticationNTDomain:enumGroups", "Failed to find PDC", uhe);
			return 3;
		}
		
		if (m_bUseLibrary) {
			Semaphore semaphore = checkAuth(szHostAddress, m_nBrowseState, m_szBrowseUsername, m_szBrowsePassword);
			
			//Authentication failed
			if (semaphore == null) {
				return 2;
			}
			
			try {
			
				String[] aszGroups = domainEnumUsersGroups("\\\\" + szHostAddress, user.getName());
				
				if (aszGroups == null) {
					return 3;
				}
				
				for (int x = 0; x < aszGroups.length; x++) {
					mutableList.add(new AuthenticationEntry(aszGroups[x]));
				}
			
			} finally {
				semaphore.release();
			}
		}else{
			try {
				if ( m_adminSession == null )
				{
					openJLANSession( szHostAddress );
				}
				
				/*
				 * Retrieve the groups the user belongs to in the domain
				 */
				RIDList groups = m_samr.getGroupsForUser(m_szDomain,user.getName());
				// If the user has no domain groups, the method returns 3 at once, without querying
				// domain or Builtin aliases.
				if ( groups == null || groups.numberOfRIDs() <= 0)
				{
					return 3;
				}
				for (int i = 0; i < groups.numberOfRIDs(); i++)
				{
					RID group = groups.getRIDAt(i);
					// Entries whose RID carries no name are skipped rather than added as null.
					if (group.getName() != null)
						mutableList.add(new AuthenticationEntry(group.getName()));
				}
				
				groups = m_samr.getAliasesForUser(m_szDomain,user.getName());
				if ( groups != null && groups.numberOfRIDs() > 0)
				{
					for (int i = 0; i < groups.numberOfRIDs(); i++)
					{
						RID group = groups.getRIDAt(i);
						if (group.getName() != null)
							mutableList.add(new AuthenticationEntry(group.getName()));
					}
				}
				
				try {
					groups = m_samr.getAliasesForUser("Builtin",user.getName());
					if ( groups != null && groups.numberOfRIDs() > 0)
					{
						for (int i = 0; i < groups.numberOfRIDs(); i++)
						{
							RID group = groups.getRIDAt(i);
							if (group.getName() != null)
								mutableList.add(new AuthenticationEntry(group.getName()));
						}
					}
				} catch ( SMBException sex2 )
				{
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","enumGroups: SMBException on local groups", sex2 );
				}
				// The size check counts anything the caller already placed in the list, not just
				// the entries added here.
				if (mutableList.size() > 0)
					return 0;
				else
					return 3;
			} catch ( SMBException sex ) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:","enumGroups: SMBException", sex );
				return 1;
			} catch ( DCEException dce) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:","enumGroups: DCEException", dce);
				return 1;
			} catch( IOException ex ) {
				closeJLanSession();
				Trace.logError("AuthenticationNTDomain:","enumGroups: IOException", ex);
				return 1;
			}
		}
		// Reached only on the native path; the SMB branch returns from inside its try.
		return 0;
	}
	
	
	/**
	 * Does nothing if a session is already open, so callers may call it without checking first.
	 */
	public void openJLANSession( String hostAddress ) throws SMBException, DCEException, IOException
	{
		if ( m_adminSession == null )
		{
			// Connects to the IPC$ share as the browse user; SAMR traffic runs over this
			// administrative share.
			PCShare share = new PCShare( hostAddress, "IPC$", m_szBrowseUsername, m_szBrowsePassword );
			if ( share != null )
			{
				// The Cryptix JCE provider is registered on each open. Security.addProvider
				// returns -1 and changes nothing if a provider with that name is already
				// installed.
				Security.addProvider( new CryptixCrypto() );
	
				// These are static SessionFactory, Session and NetBIOSSession settings, so they
				// apply process-wide and are reapplied on every open.
				SessionFactory.enableDialect(7);
				SessionFactory.enableDebug();
				Session.setDebug(65535);
				SessionFactory.setSessionDebug( true );
				SessionFactory.setProtocolOrder( 2, 1 );
	
				NetBIOSSession.setLookupType( 1 );
				
	
				/*
				 * Connect to the IPC$ share on the remote server and open an admin session
				 */
				m_adminSession = SessionFactory.OpenAdminSession( share );
	
				/*
				 * Open the pipe to the Security Accounts Manager Services (SAMR)
				 */
				boolean bPipeOpened = false;
				// If opening the SAMR pipe throws, the finally block closes the admin session so
				// that the fields are not left half-open; the exception still propagates.
				try {
					m_samr = m_adminSession.openSecurityAccountsManagerPipe();
					bPipeOpened = true;
				} finally {
					if ( !bPipeOpened )
						closeJLanSession();
				}
				
			}
		}		
	}
	/**
	 * Errors while closing are swallowed, and both fields are nulled either way, so the object
	 * always ends in the "not open" state.
	 */
	public void closeJLanSession()
	{
		if( m_adminSession != null )
		{
			try
			{
				m_adminSession.closePipes();
				m_adminSession.CloseSession();
			}
			catch ( Exception ex )
			{
			}
			m_samr = null;
	    	m_adminSession = null;
		}		
	}
    public boolean isEnumerable() {
        return true;
    }
    
    // Tests enumeration by enumerating all users and returning the result code
    public int testEnumerable() {
        // Runs a full user enumeration into a throwaway list and returns its result code, so 0
        // means that enumeration works.
        return enumUsers(new ArrayList(), null);
    }
    
    public boolean isGroupsSupported() {
        return this.isEnumerable();
    }
    
    /**
     * Only the SMB path keeps per-instance state to free. Native logins in m_hmServerLogins are
     * static and are left in place.
     */
    public void destroy()
    {
    	if( !m_bUseLibrary && m_adminSession != null )
    	{
			try
			{
				m_adminSession.closePipes();
				m_adminSession.CloseSession();
			}
			catch ( Exception ex )
			{
			}
			m_samr = null;
	    	m_adminSession = null;
    	}
    }

	public boolean userExists(String szUser, String szPassword) {
		String szHostAddress;
		
		try {
			szHostAddress = lookupPDC(m_szDomain).getHostAddress();
		} catch (UnknownHostException uhe) {
			Trace.logError("AuthenticationNTDomain:userExists", "Failed to find PDC", uhe);
			return false;
		}
		
		// The native path delegates the whole check to domainUserExists while holding the server's
		// shared semaphore.
		if (m_bUseLibrary) {

			Semaphore semaphore = checkAuth(szHostAddress, m_nBrowseState, m_szBrowseUsername, m_szBrowsePassword);
			
			//Authentication failed
			if (semaphore == null) {
				return false;
			}
			
			try {
				return domainUserExists("\\\\" + szHostAddress, szUser);
			} finally {
				semaphore.release();
			}
		
		} else {
			// The SMB path checks the domain first. A found handle returns true, while an
			// exception or a null handle falls through to the Builtin check.
			boolean foundFlag = false;	
				try {
					if ( m_adminSession == null )
					{
						openJLANSession( szHostAddress );
					}
					
					PolicyHandle ph = m_samr.openUser(m_szDomain, szUser);
					if ( ph != null)
					{
						m_samr.closeHandle(ph);
						return true;
					}
				} catch ( SMBException sex){
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","userExists: SMBException", sex );
				} catch ( DCEException dce) {
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","userExists: DCEException", dce);
				} catch( IOException ex ) {
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","userExists: IOException", ex);
				}
				// The session may have been closed by an error above, so it is reopened if needed.
				// Here a null handle or any exception gives false, and a found handle gives true.
				try {
					if ( m_adminSession == null )
					{
						openJLANSession( szHostAddress );
					}
					
					PolicyHandle ph = m_samr.openUser("Builtin", szUser);
					if ( ph == null)
					{
						return false;
					}
					m_samr.closeHandle(ph);
					
				} catch ( SMBException sex){
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","userExists: SMBException", sex );
					return false;
				} catch ( DCEException dce) {
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","userExists: DCEException", dce);
					return false;
				} catch( IOException ex ) {
					closeJLanSession();
					Trace.logError("AuthenticationNTDomain:","userExists: IOException", ex);
					return false;
				}
				return true;
			
		}
	}
	
	/**
	 * Shares one native login per server among callers with identical credentials. Example: a
	 * first call as user A logs in and records A; a second call as A only takes a shared hold; a
	 * call as B logs A out, logs in B and records B.
	 */
	private static Semaphore checkAuth(String szServer, Integer nBrowseState, String szUsername, String szPassword)
	{
		// In anonymous browse state the configured user and password are replaced with empty
		// strings before comparing or logging in.
		if (nBrowseState.equals(BROWSE_STATE_ANONYMOUS)) {
			szUsername = "";
			szPassword = "";
		}
		// The browse state is part of the credential key, so the same user under a different state
		// still forces a new login.
		String[] aszNewCred = new String[] {"" + nBrowseState, szUsername, szPassword};
		Object[] aoServerData;
		
		// The map lock covers only get-or-create, so a slow login to one server does not block
		// lookups for other servers.
		synchronized (m_hmServerLogins) {
			aoServerData = (Object[])m_hmServerLogins.get(szServer);
			if (aoServerData == null) {
				aoServerData = new Object[] { new Semaphore(), null };
				m_hmServerLogins.put(szServer, aoServerData);
			}
		}
		
		// The per-server lock serialises the credential comparison, logout and login, so two
		// callers cannot log one server in as different users at once.
		synchronized (aoServerData) {
			Semaphore semaphore = (Semaphore)aoServerData[0];
			String[] aszOldCred = (String[])aoServerData[1];
			boolean bRet;
			
			if (aszOldCred != null && Arrays.equals(aszNewCred, aszOldCred)) {
				//can share same session
				semaphore.acquire();
				return semaphore;
			}
			
			// The semaphore's exclusive mode is held only around logout and login and is released
			// in finally even if the native call throws.
			semaphore.acquireExclusive();
			try {
				if (aszOldCred != null) {
					// The old credentials are cleared right after logout, so a failed new login
					// leaves nothing recorded and the next call tries to log in again.
					domainLogout("\\\\" + szServer);
					aoServerData[1] = null;
				}
				
				bRet = domainLogin("\\\\" + szServer, szUsername, szPassword);
			} finally {
				semaphore.releaseExclusive();
			}
			
			if (bRet) {
				// Credentials are recorded only after a successful login, and the caller leaves
				// holding a shared acquire.
				aoServerData[1] = aszNewCred;
				semaphore.acquire();
				return semaphore;
			}
			
			//invalid credentials
			return null;
		}
	}
	
	public static UniAddress lookupPDC(String szDomain)
		throws UnknownHostException
	{
		PDCRecord pdcr;
		
		// Upper-casing makes "corp" and "CORP" share one cache entry.
		szDomain = szDomain.toUpperCase();
		
		// Only the cache read and write are locked; resolution runs outside the lock, so
		// concurrent misses may each resolve and the last put wins.
		synchronized (m_pdcCache) {
			pdcr = (PDCRecord)m_pdcCache.get(szDomain);
		}
		
		//not cached or cache expired
		if (pdcr == null || pdcr.isExpired()) {
			// The native path resolves the domain to a server name and looks that up as a host.
			// Otherwise jcifs resolves the domain name directly, with the flag marking it as a
			// possible domain or workgroup name.
			if (m_bUseLibrary) {
				String szServer = domainLookup(szDomain);
				// A null from the native lookup becomes UnknownHostException, which callers turn
				// into result 3, false or a failed constructor.
				if (szServer == null)
					throw new UnknownHostException("Domain: " + szDomain);
				pdcr = new PDCRecord(UniAddress.getByName(szServer, false));
			} else {
				pdcr = new PDCRecord(UniAddress.getByName(szDomain, true));
			}
			
			synchronized (m_pdcCache) {
				m_pdcCache.put(szDomain, pdcr);
			}
		}
		
		return pdcr.getAddress();
	}
	
	/**
	 * These are bound to the shared library loaded in the static block and are called only when
	 * m_bUseLibrary is true.
	 */
	private static native String domainLookup(String szDomain);
	private static native boolean domainLogin(String szServer, String szUsername, String szPassword);
	private static native boolean domainLogout(String szServer);
	//returns array of: {szUser, szFullName}
	private static native String[][] domainEnumUsers(String szServer);
	//returns array: {szGroup}
	private static native String[] domainEnumGroups(String szServer);
	//returns array: {szGroup}
	private static native String[] domainEnumUsersGroups(String szServer, String szUserName);
	//returns true if user exists
	private static native boolean domainUserExists(String szServer, String szUserName);
	
	/**
	 * Pairs a resolved controller address with a fixed expiry time set when the record is created;
	 * a refresh replaces the record rather than extending it.
	 */
	private static class PDCRecord
	{
		private UniAddress m_ua;
		private long m_lExpirationTime;
		
		public PDCRecord(UniAddress ua)
		{
			m_ua = ua;
			m_lExpirationTime = System.currentTimeMillis() + MAX_CACHE_LIFE;
		}
		
		public boolean isExpired()
		{
			// The check is strictly greater-than, so a record is still valid at the exact expiry
			// millisecond.
			return System.currentTimeMillis() > m_lExpirationTime;
		}
		
		public UniAddress getAddress()
		{
			return m_ua;
		}
	}
}
