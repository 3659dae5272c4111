/*
 * Authenticates users against a TACACS+ server and, when configured, derives their external group
 * memberships from the server's authorization reply. The constructor reads connection and group
 * settings from properties. checkServer, authenticate and userExists each open a fresh
 * TACACSClient, run one authentication exchange and close the client in a finally block.
 * authenticate also sends an authorization request and stores the returned attribute list under
 * the user's name in an instance map; enumGroups(List, User) later reads that map, so it only
 * finds groups after a successful authenticate for that name on the same instance. Failures are
 * logged through Trace, some are also written to the audit log via alert, and most methods report
 * them as integer codes rather than exceptions.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.theorem.tacacs.AVPair;
import com.theorem.tacacs.AttributeList;
import com.theorem.tacacs.AuthenticationPacket;
import com.theorem.tacacs.AuthorizationPacket;
import com.theorem.tacacs.ClientReceiveException;
import com.theorem.tacacs.ClientSendException;
import com.theorem.tacacs.TACACSClient;
import com.theorem.tacacs.TACACSException;
import com.theorem.tacacs.TACACSSession;
import com.theorem.tacacs.util.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Integer results here use 0 for success and 1 for failure or an unsupported operation; 3 marks a
 * group value returned by the server that could not be used.
 */
public class AuthenticatorTACACS implements AuthenticatorInterface
{
	private String m_szHost;
	private int m_nPort;
	private String m_szSecret;
	private int m_nAuthType;
	private String m_szName;

	/**
	 * Values of the tacacsAuthType property. The authentication switches handle only PAP, CHAP and
	 * MSCHAP, so ARAP and ASCII fall through to the unsupported branch.
	 */
	public static final int TACACS_AUTH_TYPE_PAP = 0;
    public static final int TACACS_AUTH_TYPE_CHAP = 1;
    public static final int TACACS_AUTH_TYPE_MSCHAP = 2;
    public static final int TACACS_AUTH_TYPE_ARAP = 3;
    public static final int TACACS_AUTH_TYPE_ASCII = 4;
	
    /**
     * Values of the tacacsGroupAuthType property; any nonzero value enables the authorization
     * request in authenticate and makes isGroupsSupported return true.
     */
    public static final int TACACS_GROUP_AUTH_INTERNAL = 0;    //Uses internal dsview groups
    public static final int TACACS_GROUP_AUTH_PRIV_LEVEL = 1;  //Privilege level group scheme
    public static final int TACACS_GROUP_AUTH_GROUP_NAME = 2;  //Group name(s) returned from TACACS+ server
    /**
     * Read from the TACACS_SOCKET_TIMEOUT system property each time an instance is created,
     * defaulting to 60000, and passed to every TACACSClient; a non-numeric property makes
     * construction fail with NumberFormatException.
     */
    private final int TACACS_SOCKET_TIMEOUT =
        Integer.parseInt(
            System.getProperty(
                "TACACS_SOCKET_TIMEOUT",
                Integer.toString(60000)));
    private final String TACACS_SERVICE_ATTRIBUTE = "service";
    private final String TACACS_PROTOCOL_ATTRIBUTE = "protocol";
    /**
     * Inclusive bounds for privilege levels: enumeration lists the 16 levels 0 through 15, and a
     * server value outside them is rejected.
     */
    private static final int TACACS_MINIMUM_PRIV_LEVEL = 0;
    private static final int TACACS_MAXIMUM_PRIV_LEVEL = 15;
    
    /**
     * Maps a user name to the AttributeList from that user's last successful authorization;
     * authenticate only adds or replaces entries, and enumGroups(List, User) reads them.
     */
    private HashMap m_hCacheGroups = new HashMap();
    /**
     * Fixed values sent as the remote address and port name of every session opened by this class.
     */
    private String szClientAddr = "DSVIEW Software";   // Client Address
    private String szPortName = "dsview";
    /**
     * m_szService and m_szServiceProtocol become the service and protocol attributes of the
     * authorization request, and m_szAttrName names the reply attribute whose value enumGroups
     * reads.
     */
    private int m_nGroupAuthMethod;
    private String m_szAttrName;
    private String m_szServiceProtocol;
    private String m_szService;
	
	/*
	 * properties: host, port, secret, tacacsAuthType and the group settings
	 */	
	public AuthenticatorTACACS(AuthServer as, Properties props) throws ExceptionConstructorFailed
	{
		// Every property is parsed before validation, so a non-numeric port, auth type or group
		// type fails with NumberFormatException before the host check runs; a missing port
		// defaults to -1, which the check below rejects.
		m_szName = as.getName();
		m_szHost = props.getProperty("host");
		m_nPort = Integer
			.parseInt(props.getProperty("port", "-1"));
		m_szSecret = props.getProperty("secret");
		m_nAuthType = Integer.parseInt(props.getProperty("tacacsAuthType", "0"));
		
        m_nGroupAuthMethod = Integer.parseInt(props.getProperty("tacacsGroupAuthType", "0"));
        m_szService = props.getProperty("tacacsGroupService");
        m_szServiceProtocol = props.getProperty("tacacsGroupProtocol");
        m_szAttrName = props.getProperty("tacacsGroupAttributeName");
		// The host must contain non-whitespace. The port is checked only after the host, so when
		// both are missing the error reports the host.
		if(m_szHost == null || m_szHost.trim().length() == 0)
		{
			Trace.logError("AuthenticatorTACACS:<init>", "Host Name cannot be null or empty");
			throw new ExceptionConstructorFailed("Cannot have 'null' host name");
		}
		else if(m_nPort == -1)
		{
			Trace.logError("AuthenticatorTACACS:<init>", "Port number was not set.");
			throw new ExceptionConstructorFailed("Port Number is not set");
		}
	}
	
	/**
	 * Probes the server by sending an authentication with an empty user name and password. Any
	 * reply, successful or not, counts as reachable and the method returns normally. Only send,
	 * receive, socket, resolution or I/O errors raise ExceptionConstructorFailed, each after an
	 * audit alert.
	 */
	public void checkServer() throws ExceptionConstructorFailed 
	{
		TACACSClient tc = null;  // TACACS Client 
		int nResult = 0;

		try
		{
			InetAddress iaHost;         // Server address
			iaHost = InetAddress.getByName( m_szHost );

			tc = new TACACSClient( iaHost, m_nPort, m_szSecret, TACACS_SOCKET_TIMEOUT );
			tc.setDebug( false );
			tc.enableMultipleSessions( false );

			TACACSSession session = 
            tc.createSession( null );     // create a session

        	String szUsername = "";
        	String szPassword = "";          

			session.setName( szUsername );            
			session.setPort( szPortName );         
			session.setRemoteAddress( szClientAddr );
			session.setPrivLevel( 1 );                  // set privilege level

			try {
				session.setAuthenType( 2 );
				session.setService( 0 );
				byte[] byPassword = Util.toASCII( szPassword );
		
				// Resetting before the exchange makes this request start a fresh sequence on the
				// client.
				tc.reset();      // reset the internal sequence number used by the client
				AuthenticationPacket authenP = tc.authentication(1,
				session, byPassword ); 

				nResult = authenP.getStatus();
				
				// A failed status still means the server answered, so it is only logged.
				if ( nResult != 1 )
				{
					Trace.logInfo("AuthenticatorTACACS:checkServer", "TACACS+ server responded. Authentication did not succeed. Result: " + authenP.getStatusName(nResult));
				}
				else
				{
					Trace.logInfo("AuthenticatorTACACS:checkServer", "TACACS+ server responded. Authentication was successful.");
				}
			}
			catch ( ClientSendException cse )
			{
				Trace.logError("AuthenticatorTACACS:checkServer", "Host Name could not be contacted. Packet transmission failed.", cse);
				alert(null, "authserver.failure.connect", new Object[] {m_szName});

				throw new ExceptionConstructorFailed(cse.getMessage());
			}
			catch ( ClientReceiveException cre )
			{
				Trace.logError("AuthenticatorTACACS:checkServer", "Host Name could not be contacted. Packet reception failed.", cre);
				alert(null, "authserver.failure.connect", new Object[] {m_szName});
				throw new ExceptionConstructorFailed(cre.getMessage());
			}
			catch ( TACACSException te )
			{
				Trace.logError("AuthenticatorTACACS:checkServer", "Host Name could not be contacted. TACACS Exception.", te);
				alert(null, "authserver.failure.connect", new Object[] {m_szName});
				throw new ExceptionConstructorFailed(te.getMessage());
			}
		}
		catch ( SocketException se )
		{
			Trace.logError("AuthenticatorTACACS:checkServer", "Host Name could not be contacted. Socket was not created.", se);
			alert(null, "authserver.failure.connect", new Object[] {m_szName});
			throw new ExceptionConstructorFailed(se.getMessage());
		}
		catch ( UnknownHostException uhe )
		{
			Trace.logError("AuthenticatorTACACS:checkServer", "Host Name could not be contacted. Unknown Host Exception.", uhe);
			alert(null, "authserver.failure.resolve", new Object[] {m_szHost, m_szName});
			throw new ExceptionConstructorFailed(uhe.getMessage());
		}
		catch ( IOException ioe )
		{
			Trace.logError("AuthenticatorTACACS:checkServer", "Host Name could not be contacted. I/O Exception.", ioe);
			alert(null, "authserver.failure.connect", new Object[] {m_szName});
			throw new ExceptionConstructorFailed(ioe.getMessage());
		}
		finally
		{
			// The client is closed on every path, including the exceptions rethrown above.
			if ( tc != null )
			{
				tc.close();
			}
		}
	}
	
	/**
	 * Authenticates the user found in mapCredentials under "user" (a User) and "pass" (a String),
	 * returning 0 on success and 1 on any failure. The configured auth type selects the library's
	 * authen type and how the password is encoded. A successful authentication may be followed by
	 * an authorization request whose attributes are cached for group lookup, but a failed
	 * authorization does not change the result: the method still returns 0.
	 */
	@Override
	public int authenticate(Map mapCredentials ) throws ExceptionRequestFailed
	{
		User user = (User) mapCredentials.get("user");
		String szPassword = (String) mapCredentials.get("pass");

    	String szUsername = user.getName();
		TACACSClient tc = null;  // TACACS Client 
		AuthenticationPacket authenP = null;
		int nResult = 0;
		
		try
		{
			InetAddress iaHost;         // Server address
			iaHost = InetAddress.getByName( m_szHost );

			tc = new TACACSClient( iaHost, m_nPort, m_szSecret, TACACS_SOCKET_TIMEOUT );
			tc.setDebug( false );
			tc.enableMultipleSessions( false );

			TACACSSession session = 
            tc.createSession( null );     // create a session

			session.setName( szUsername );            
			session.setPort( szPortName );         
			session.setRemoteAddress( szClientAddr );
			session.setPrivLevel( 1 ); 
			session.setService( 0 );
			byte[] byPassword = null; 
			
			try
			{
				// Each supported type pairs a library authen type with its password encoding:
				// plain ASCII bytes, a CHAP value built from the password, or an MSCHAP value
				// built from its ASCII bytes. Unsupported types return 1 before anything is sent,
				// and the finally block still closes the client.
				switch ( m_nAuthType )
	            {
	                case ( TACACS_AUTH_TYPE_PAP ):
	                    session.setAuthenType( 2 );
	                    byPassword = Util.toASCII( szPassword );  
	                    break;
	                case ( TACACS_AUTH_TYPE_CHAP ):
	                    session.setAuthenType( 3 );
	                	byPassword = AuthenticationPacket.createChap( szPassword );	                	
	                    break;
	                case ( TACACS_AUTH_TYPE_MSCHAP ):
	                    session.setAuthenType( 5 );                    
	                    byPassword = ( new AuthenticationPacket() ).createMSCHAP( Util.toASCII( szPassword ) );
	                    break;
	                default:
	                	Trace.logError("AuthenticatorTACACS:authenticate", " Unsupported authentication type: " + m_nAuthType);
	                	return 1;
	            }
				 
				tc.reset();      // reset the internal sequence number used by the client
				authenP = tc.authentication(1,
				session, byPassword ); 
	
				nResult = authenP.getStatus();
				
				// Only status 1 counts as success; any other status returns 1 without attempting
				// authorization.
				if ( nResult != 1 )
				{
					Trace.logInfo("AuthenticatorTACACS:authenticate", "TACACS+ server responded. Authentication did not succeed. Result: " + authenP.getStatusName(nResult));
					return 1;
				}
				else
				{
					Trace.logInfo("AuthenticatorTACACS:authenticate", "TACACS+ server responded. Authentication was successful.");
				}
				
                // Authorization Processing to retrieve Groups
                if (m_nGroupAuthMethod != TACACS_GROUP_AUTH_INTERNAL)
                {
                	// The request always carries service=<configured service> and adds
                	// protocol=<configured protocol> only when a non-empty protocol is set; with
                	// service S and no protocol, the list holds just service=S.
                	AttributeList al = new AttributeList();
                    al.add( TACACS_SERVICE_ATTRIBUTE, "=", m_szService );
                    if( m_szServiceProtocol != null && m_szServiceProtocol.length() != 0 ) 
                    {                      
                        al.add( TACACS_PROTOCOL_ATTRIBUTE, "=", m_szServiceProtocol );     
                    }
                    session.setRequestAttributes( al );  
                    
                    // Reset again because authorization is a new exchange on the same client and
                    // session.
                    tc.reset();
                    AuthorizationPacket author = tc.authorization(6, session);
                    
                    int status = author.getStatus();
                    
                    // Only status 1 stores the response attributes; for any other status, an entry
                    // cached by an earlier login for this name stays in place.
                    if( status == 1 )  
                    {
                    	AttributeList alr = author.getResponseAttributes();
                        Util.toASCII(author.getData());

                        // The key is the User's name, so enumGroups(List, User) must be given a
                        // User with the same name to find it.
                        m_hCacheGroups.put(szUsername, alr);
                    }
                }
			}
			catch ( ClientSendException cse )
			{
				Trace.logError("AuthenticatorTACACS:authenticate", "Host Name could not be contacted. Packet transmission failed.", cse);
				// Unlike userExists, connection failures here also write an audit entry through
				// alert before returning 1.
				alert(null, "authserver.failure.connect", new Object[] {m_szName});
				return 1;
			}
			catch ( ClientReceiveException cre )
			{
				Trace.logError("AuthenticatorTACACS:authenticate", "Host Name could not be contacted. Packet reception failed.", cre);
				alert(null, "authserver.failure.connect", new Object[] {m_szName});
				return 1;
			}
			catch ( TACACSException te )
			{
				Trace.logError("AuthenticatorTACACS:authenticate", "Host Name could not be contacted. TACACS Exception.", te);
				alert(null, "authserver.failure.connect", new Object[] {m_szName});
				return 1;
			}
								
		}
		catch ( SocketException se )
		{
			Trace.logError("AuthenticatorTACACS:authenticate", "Host Name could not be contacted. Socket was not created.", se);
			alert(null, "authserver.failure.connect", new Object[] {m_szName});
			return 1;
		}
		catch ( UnknownHostException uhe )
		{
			Trace.logError("AuthenticatorTACACS:authenticate", "Host Name could not be contacted. Unknown Host Exception.", uhe);
			alert(null, "authserver.failure.resolve", new Object[] {m_szHost, m_szName});
			return 1;
		}
		catch ( IOException ioe )
		{
			Trace.logError("AuthenticatorTACACS:authenticate", "Host Name could not be contacted. I/O Exception.", ioe);
			alert(null, "authserver.failure.connect", new Object[] {m_szName});
			return 1;
		}
		finally
		{
			if ( tc != null )
			{
				tc.close();
			}
		}
		
		return 0;
	}

    /**
     * Listing users is not supported; this method and both enumUsers variants return 1
     * unconditionally.
     */
    @Override
    public int testEnumerable()
    {
        return 1;
    }
    
    public int enumUsers(List mutableList)
    {
        return 1;
    }

    @Override
    public int enumUsers(List mutableList, TextQuery tq)
    {
        return 1;
    }

    /**
     * Lists every privilege level group without contacting the server, and ignores tq; this works
     * only under the privilege level method. With prefix P it adds "P 0" through "P 15" (16
     * entries) and returns 0. Any other method returns 1 and adds nothing.
     */
    @Override
    public int enumGroups(List mutableList, TextQuery tq)
    {
    	
    	Trace.logInfo("AuthenticatorTACACS:enumGroups:General", "Enter enumGroups for TACACS Service: " + m_szName);
    	
        // enumGroups is only supported by the privilege level group method. Otherwise, return error.
        if ( m_nGroupAuthMethod != TACACS_GROUP_AUTH_PRIV_LEVEL )
        {
            Trace.logError("AuthenticatorTACACS:enumGroups:General", "TACACS Service: " + m_szName + " does not support group enumeration.");
            return 1;
        }
        
        String szPrivLevelPrefix = getPrivilegeLevelName();
        for( int i = TACACS_MINIMUM_PRIV_LEVEL;i <= TACACS_MAXIMUM_PRIV_LEVEL; i ++ )
        {
            mutableList.add(new AuthenticationEntry(szPrivLevelPrefix + " " + i));
        }
        
        return 0;
    }
    
    /**
     * Lists one user's groups from the attributes cached at that user's last authenticate, without
     * contacting the server. Returns 0 after adding entries; 1 when the method is internal or
     * nothing usable is cached; and 3 when the cached value is not a valid privilege level.
     */
    @Override
    public int enumGroups(List mutableList, User user)
    {
    	Trace.logInfo("AuthenticatorTACACS:enumGroups", "Enter enumGroups for TACACS Service: " + m_szName + " and user=" + user.getName());
    	
        // enumGroups is only supported by specific group mapping methods. If internal, then return error.
        if ( m_nGroupAuthMethod == TACACS_GROUP_AUTH_INTERNAL )
        {
            Trace.logError("AuthenticatorTACACS:enumGroups", "TACACS Service: " + m_szName + " does not support group enumeration.");
            return 1;
        }
        
        String szUsername = user.getName();      // use TACACS Username
        AttributeList al = (AttributeList) m_hCacheGroups.get(szUsername);
        
        String szGroupValue = null;
        if(al != null)
        {
           	// Loop through retrieved attribute-value pairs to find group keys
        	for (Iterator iter = al.iterator(); iter.hasNext();)
            {
                // If several pairs share the configured name, the loop keeps going and the last
                // value wins; a null attribute name matches nothing, which leads to the return of
                // 1 below.
                AVPair avp = (AVPair) iter.next();
                String szAttr = avp.getName();         // get AVPair name
                if(szAttr.equals(m_szAttrName))
                {
                	szGroupValue = avp.getValue();
                }
            }
        	
        	if (szGroupValue != null)
        	{
	        	// A user holds every level up to its own, so a value of "3" adds "P 0" through "P
	        	// 3" (four entries), while "16", "-1" or "abc" return 3 and add nothing.
	        	if (m_nGroupAuthMethod == TACACS_GROUP_AUTH_PRIV_LEVEL)
	        	{
					int nPrivLevel = 0;
					try
					{
						nPrivLevel = Integer.parseInt(szGroupValue);
					}
					catch (NumberFormatException nfe)
					{
						Trace.logError("AuthenticatorTACACS:enumGroups", "Value returned for privilege level group method is not numeric.", nfe);
						return 3;
					}
					
					if (nPrivLevel >= TACACS_MINIMUM_PRIV_LEVEL && nPrivLevel <= TACACS_MAXIMUM_PRIV_LEVEL)
					{
						String szPrivLevelPrefix = getPrivilegeLevelName();
						for( int i = TACACS_MINIMUM_PRIV_LEVEL;i <= nPrivLevel; i ++ )
				        {
				            mutableList.add(new AuthenticationEntry(szPrivLevelPrefix + " " + i));
				        }
						
						Trace.logInfo("AuthenticatorTACACS:enumGroups", "Added TACACS Groups: " + szPrivLevelPrefix + " 0" + " thru " + szPrivLevelPrefix + " " + nPrivLevel); 
				        
				        return 0;
					}
					else
					{
						Trace.logError("AuthenticatorTACACS:enumGroups", "Value returned for privilege level is out of range. Privilege Level=" + nPrivLevel);
					    return 3;
					}
	        	}
	        	else if (m_nGroupAuthMethod == TACACS_GROUP_AUTH_GROUP_NAME)
	        	{
	        		// The value is split on commas without trimming, so "ops, net" adds "ops" and
	        		// " net" with its leading space; split drops trailing empty parts, so "a,b,"
	        		// adds two entries.
	        		String[] szGroups = szGroupValue.split(",");
	                for (int i = 0; i < szGroups.length; i ++)
	                {
	                    mutableList.add( new AuthenticationEntry(szGroups[i]));
	                }
	                
	                Trace.logInfo("AuthenticatorTACACS:enumGroups", "Added TACACS Groups: " + szGroupValue); 
	                
	                return 0;
	        	}
	        	else
	        	{
	        		// Reached only for a group method value outside the defined constants, because
	        		// the internal method already returned above.
	        		Trace.logError("AuthenticatorTACACS:enumGroups", "Group method does not support TACACS external groups.");
					return 1;
	        	}
        	}
        	else
        	{
        		Trace.logError("AuthenticatorTACACS:enumGroups", "Attribute-Value pair not found. Not Groups added.");
    			return 1;
        	}
        }
        else
        {
        	Trace.logError("AuthenticatorTACACS:enumGroups", "Attribute List is null. Not Groups added.");
			return 1;
        }
    }
    
    /**
     * Neither trusted server listing nor user enumeration is offered by this authenticator.
     */
    @Override
    public int enumTrustedAuthServers(List<String> mutableList)
    {
        return 1;
    }

    @Override
    public boolean isEnumerable()
    {
        return false;
    }

    /**
     * Any group method other than internal counts as supported, including values outside the
     * defined constants.
     */
    @Override
    public boolean isGroupsSupported()
    {
        if ( m_nGroupAuthMethod == TACACS_GROUP_AUTH_INTERNAL )
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks a user by authenticating with the given password, so it returns true only when the
     * credentials are accepted, not merely when the name is known. A null or empty name or
     * password, or the internal group method, returns false without contacting the server. Unlike
     * authenticate, no authorization is sent, nothing is cached and no audit alert is written;
     * every failure yields false.
     */
    @Override
    public boolean userExists(String szUser, String szPassword)
    {
        if(szUser == null || szUser.length() == 0)
        {
            return false;
        }
        
        if(szPassword == null || szPassword.length() == 0)
		{
			return false;
		}
        
    	Trace.logInfo("AuthenticatorTACACS:userExists", "Enter userExists for TACACS Service: " + m_szName + " and user=" + szUser);
    	
    	// userExists is supported only if group method external is chosen. If internal, then return false.
        if ( m_nGroupAuthMethod == TACACS_GROUP_AUTH_INTERNAL )
        {
            return false;
        }
        
        TACACSClient tc = null;  // TACACS Client 
		AuthenticationPacket authenP = null;
		int nResult = 0;
		
		try
		{
			InetAddress iaHost;         // Server address
			iaHost = InetAddress.getByName( m_szHost );

			tc = new TACACSClient( iaHost, m_nPort, m_szSecret, TACACS_SOCKET_TIMEOUT );
			tc.setDebug( false );
			tc.enableMultipleSessions( false );

			TACACSSession session = 
            tc.createSession( null );     // create a session

			session.setName( szUser );            
			session.setPort( szPortName );         
			session.setRemoteAddress( szClientAddr );
			session.setPrivLevel( 1 ); 
			session.setService( 0 );
			byte[] byPassword = null; 
			
			try
			{
				switch ( m_nAuthType )
	            {
	                case ( TACACS_AUTH_TYPE_PAP ):
	                    session.setAuthenType( 2 );
	                    byPassword = Util.toASCII( szPassword );  
	                    break;
	                case ( TACACS_AUTH_TYPE_CHAP ):
	                    session.setAuthenType( 3 );
	                	byPassword = AuthenticationPacket.createChap( szPassword );	                	
	                    break;
	                case ( TACACS_AUTH_TYPE_MSCHAP ):
	                    session.setAuthenType( 5 );                    
	                    byPassword = ( new AuthenticationPacket() ).createMSCHAP( Util.toASCII( szPassword ) );
	                    break;
	                default:
	                	Trace.logError("AuthenticatorTACACS:userExists", " Unsupported authentication type: " + m_nAuthType);
	                	return false;
	            }
				 
				tc.reset();      // reset the internal sequence number used by the client
				authenP = tc.authentication(1,
				session, byPassword ); 
	
				nResult = authenP.getStatus();
				
				// As in authenticate, only status 1 counts as success.
				if ( nResult != 1 )
				{
					Trace.logInfo("AuthenticatorTACACS:userExists", "TACACS+ server responded. Authentication did not succeed. Result: " + authenP.getStatusName(nResult));
					return false;
				}
				else
				{
					Trace.logInfo("AuthenticatorTACACS:userExists", "TACACS+ server responded. User was found.");
					return true;
				}
				
			}
			catch ( ClientSendException cse )
			{
				Trace.logError("AuthenticatorTACACS:userExists", "Host Name could not be contacted. Packet transmission failed.", cse);
				return false;
			}
			catch ( ClientReceiveException cre )
			{
				Trace.logError("AuthenticatorTACACS:userExists", "Host Name could not be contacted. Packet reception failed.", cre);
				return false;
			}
			catch ( TACACSException te )
			{
				Trace.logError("AuthenticatorTACACS:userExists", "Host Name could not be contacted. TACACS Exception.", te);
				return false;
			}
								
		}
		catch ( SocketException se )
		{
			Trace.logError("AuthenticatorTACACS:userExists", "Host Name could not be contacted. Socket was not created.", se);
			return false;
		}
		catch ( UnknownHostException uhe )
		{
			Trace.logError("AuthenticatorTACACS:userExists", "Host Name could not be contacted. Unknown Host Exception.", uhe);
			return false;
		}
		catch ( IOException ioe )
		{
			Trace.logError("AuthenticatorTACACS:userExists", "Host Name could not be contacted. I/O Exception.", ioe);
			return false;
		}
		finally
		{
			if ( tc != null )
			{
				tc.close();
			}
		}
    }
    
	/**
	 * Each client is closed inside the method that opened it, so no connection is left open to
	 * release here.
	 */
	@Override
	public void destroy()
	{
		
	}
	
	/**
	 * Writes an auth-server audit event, with szUsername as the event's user (every call in this
	 * class passes null). With parameters, the message is the resource bundle pattern for szKey
	 * formatted with them; for example, "authserver.failure.connect" with {m_szName} inserts the
	 * server name. Without parameters, only the key wrapped in dollar signs is logged.
	 */
	protected void alert(String szUsername, String szKey, Object[] params)
	{
		// nothing is logged when the server has no name
		if(m_szName == null)
		{
			return;
		}
		String szMessage = null;
		
		// load the relevant message format
		if(params == null || params.length == 0)
		{
			// is there no extra message?
			szMessage = "$" + szKey + "$";
		}
		else
		{
        	// there is an extra error message
        	String szPattern = DSViewI18n.getResourceBundle().getString(szKey);
        	szMessage = MessageFormat.format(szPattern, params);	
		}

		AuditLogService.log(AuditEvent.EVENT_AUTH_SERVER, szUsername, new String []{szMessage});	
	}

    /**
     * Returns the configured group authorization method.
     */
    public int getGroupMethod()
    {
    	return m_nGroupAuthMethod;
    }
    
    /**
     * Returns the name unchanged when groups come from the server, and null under the internal
     * method.
     */
    public String mapUserName(String szUserName)
    {
        if (m_nGroupAuthMethod == TACACS_GROUP_AUTH_INTERNAL)
        {
            return null;
        }
        
        return szUserName;
    }
    
    /**
     * Localized label used as the prefix of every privilege level group name, joined to the level
     * number by a single space.
     */
    private String getPrivilegeLevelName()
    {
    	return DSViewI18n.getResourceBundle().getString("authservers.tacacs.privilegeLevel");
    }

}
