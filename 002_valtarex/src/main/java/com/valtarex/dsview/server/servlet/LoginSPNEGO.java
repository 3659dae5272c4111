/*
 * Runs browser single sign-on as a per-session state machine: handle reads the state stored under
 * SPNEGO_STATE_KEY and either asks the browser to negotiate, decodes the token in its
 * Authorization header, or answers a repeated NTLM type 1 message with a fixed challenge.
 * processSpnego sorts each decoded token into a map, then sends it to processNtlm or to
 * processKerberos. processNtlm gets a challenge from a domain controller through jcifs and later
 * logs the client's hashes on there. processKerberos logs in to JAAS from a keytab and accepts the
 * GSS token. A principal that comes out of either path goes to logingUser, which finds the
 * matching local User and starts the auto login. Each handle call first reloads the keytab and
 * rewrites the temporary krb5 file, and sets m_realm and m_principalName, which the Kerberos path
 * reads later in the same call.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.auth.AuthenticatorActiveDirectory;
import com.valtarex.dsview.server.auth.AuthenticatorNTDomain;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;
import com.maverick.crypto.asn1.ASN1EncodableVector;
import com.maverick.crypto.asn1.ASN1OctetString;
import com.maverick.crypto.asn1.ASN1Sequence;
import com.maverick.crypto.asn1.ASN1TaggedObject;
import com.maverick.crypto.asn1.DERBitString;
import com.maverick.crypto.asn1.DEREnumerated;
import com.maverick.crypto.asn1.DERInputStream;
import com.maverick.crypto.asn1.DERObjectIdentifier;
import com.maverick.crypto.asn1.DEROctetString;
import com.maverick.crypto.asn1.DEROutputStream;
import com.maverick.crypto.asn1.DERSequence;
import com.maverick.crypto.asn1.DERTaggedObject;
import com.maverick.crypto.asn1.DERUnknownTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.krb5.PrincipalName;
import sun.security.krb5.internal.ktab.KeyTab;
import sun.security.krb5.internal.ktab.KeyTabEntry;

/**
 * Instance fields carry data between the methods of one handle call, while progress between
 * requests lives only in session attributes and the two static JAAS configurations.
 */
public class LoginSPNEGO 
{
	/**
	 * First Message Types
	 * Try SPNEGO Negotiation or Give Up
	 */
	private static final byte SPNEGO_HEADER_TYPE1 = (byte)0x60;
	
	/**
	 * SPNEGO Message Types accept/incomplete/reject
	 */
	private static final byte SPNEGO_HEADER_TYPE2 = (byte)0xA1;
	
	/**
	 * NTLMSSP Single Message Signature
	 */
	private static final byte[] NTLMSSP_SIGNATURE = {'N', 'T', 'L', 'M', 'S', 'S', 'P', 0};
	
	/**
	 * SPNEGO Mechanism OID
	 */
	public static final String SPNEGO_MECHANISM = "1.3.6.1.5.5.2";

   /**
   * Kerberos Mechanism OID
   */
	public static final String KERBEROS_MECHANISM = "1.2.840.113554.1.2.2";
		
   /**
   * Alternate Kerberos Mechanism OID
   */
	public static final String LEGACY_KERBEROS_MECHANISM = "1.2.840.48018.1.2.2";
	
	/**
	 * NTLM Mechanism OID
	 */
	public static final String NTLMSSP_MECHANISM = "1.3.6.1.4.1.311.2.2.10";
		
	/**
	 * Session Key for Storing Negotiation State
	 */
	public static final String SPNEGO_STATE_KEY = "_auth.spnego.state";
	
	/**
	 * SPNEGO Inital State
	 */
	public static final Integer STATE_INITIAL 			= new Integer(0);
	
	/**
	 * SPNEGO Challeged State
	 */
	public static final Integer STATE_WAIT_FOR_CHALLENGE 	= new Integer(1);

	/**
	 * SPNEGO Wait For hashes State
	 */
	public static final Integer STATE_WAIT_FOR_HASHES	= new Integer(2);
	
	
	/**
	 * SPNEGO State cannot Handle Negotiation
	 */
	public static final Integer STATE_COMPLETE 			= new Integer(3);
	
	/**
	 * Header Used to check Browser Type
	 */
	public static final String USER_AGENT_HEADER	= "User-Agent";
	
	/**
	 * Browser Identifiers Compatible with SPNEGO
	 */
	public static final String MSIE_ID		= " MSIE ";
	/**
	 * Together with MSIE_ID these are matched as substrings of the User-Agent in
	 * processInitialState; the spaces around MSIE_ID and OPERA_ID mean they only match when they
	 * stand as separate tokens in the agent string.
	 */
	public static final String FIREFOX_ID 	= "Firefox";
	public static final String OPERA_ID 	= " Opera ";
	public static final String WIN32_ID		= "Windows";
	
	
	/**
	 * The request header carries the browser's token, and the response header carries the
	 * challenges and reply tokens sent back.
	 */
	public static final String AUTHORIZATION_HEADER	= "Authorization";
	public static final String AUTHENTICATE_HEADER  = "WWW-Authenticate";

	/**
	 * Scheme prefixes of the Authorization header; every header that does not start with
	 * SPNEGO_TYPE is treated as NTLM_TYPE, and the base64 payload follows the scheme after one
	 * separator character.
	 */
	public static final String SPNEGO_TYPE			= "Negotiate";
	public static final String NTLM_TYPE			= "NTLM";

	
	/**
	 * Values for the negResult field written by getNextToken; UNSPECIFIED_RESULT leaves that field
	 * out of the token entirely.
	 */
	public static final int UNSPECIFIED_RESULT 		= -1;
	public static final int ACCEPT_COMPLETED_RESULT = 0x0;
	public static final int ACCEPT_INCOMPLETE_RESULT= 0x1;
	public static final int REJECTED_RESULT			= 0x2;
	
	/**
	 * Keys of the map built by parseNTLM, parseInit and parseTarg and then read by processSpnego,
	 * processKerberos and processNtlm; the token slot is overwritten with the reply token once a
	 * mechanism has handled it.
	 */
	private static final String PARSE_MECHANISMS 		= "mechanisms";
	private static final String PARSE_MECHANISMS_TOKEN 	= "mechanismToken";
	private static final String PARSE_MECHANISMS_LIST_MIC 	= "mechanismListMIC";
	private static final String PARSE_CONTEXT_FLAGS		= "contextFlags";
	private static final String PARSE_RESULT 			= "result";
	private static final String PARSE_NEXT_TOKEN  		= "mechanismToken";

	/**
	 * Timeout and retry count for the JNDI DNS lookup in getKDCs, read once when the class loads
	 * and kept as strings so they go straight into the JNDI environment; defaults are 1000 and 2.
	 */
	private static final String DNS_TIMEOUT = System.getProperty("AbstractAuthenticatorLdap.DNS_TIMEOUT", "1000"); 
	private static final String DNS_RETRIES = System.getProperty("AbstractAuthenticatorLdap.DNS_RETRIES", "2");
	
	/**
	 * The keytab is expected in the process working directory; handle reads its first entry for
	 * the realm and service principal, and the JAAS entry built in ServerAction points
	 * Krb5LoginModule at the same path.
	 */
	private static final String KEYTAB_PATH = System.getProperty("user.dir") + "/kerberos.keytab";
	
	/**
	 * Service principal as name@realm from the first keytab entry; it is the GSS acceptor name in
	 * ServerAction.run and the principal option of the JAAS entry.
	 */
	private String  m_principalName;
	/**
	 * Set by ServerAction.run on each Kerberos round and read straight afterwards by
	 * processKerberos to test isEstablished and get the client name; it is a field so the inner
	 * action can hand the context back.
	 */
	private GSSContext  m_context;
	
	/**
	 * s_baseConfig is the JAAS configuration that was active before this class installed its own,
	 * and s_installedConfig is that installed wrapper; ServerAction compares the current
	 * configuration against s_installedConfig so it wraps the base again rather than its own
	 * earlier wrapper.
	 */
	private static Configuration s_baseConfig;
	private static Configuration s_installedConfig;
	
	/**
	 * Realm of the first keytab entry; it becomes default_realm and the realm block in the
	 * generated krb5 file.
	 */
	private String      m_realm;               // Realm
	                                           
	// Header of an NTLM Type 1 message
	private static byte[] RESPONSE_MSG_HEADER = {'N', 'T', 'L', 'M', 'S','S', 'P', 0, 0x01, 0x00, 0x00, 0x00};
	/**
	 * Template NTLM challenge message: processNtlm and generateChallenge clone it and copy a
	 * domain controller's challenge in at CHALLENGE_OFFSET, so the template itself stays unchanged
	 * and can also be sent as STATIC_CHALLENGE.
	 */
	private static byte[] CHALLENGE_MSG = new byte[]{
		
		'N', 'T', 'L', 'M', 'S','S', 'P', 0,
		0x02, 0x00, 0x00, 0x00,						//Type 2 Message
		0x00, 0x00,            						// Target Name Length 
		0x00, 0x00,            						// Target Name Max Length 
		(byte)0x28, 0x00, 0x00, 0x00, 		// Target Name Offset (Past Header)
		0x01, (byte)0x82, 0x00, 0x00,	// Flags
		0x00, 0x00, 0x00, 0x00,			// Challenge
		0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00,			// Context
		0x00, 0x00, 0x00, 0x00
	};



	// Header For Hashes (Type 3) Msg
	private static byte[] HASHES_MSG_HEADER = new byte[]{
		
		'N', 'T', 'L', 'M', 'S','S', 'P', 0,
		0x03, 0x00, 0x00, 0x00,						   //Type 3 Message
		0x18, 0x00, 0x18, 0x00             //Lengths for LM
	};

	// Offset of the challenge within the challenge message
	private static int CHALLENGE_OFFSET = 24;
		
	/**
	 * Session Key for Storing Negotiation State
	 */
	public static final String NTLM_STATE_KEY = "_auth.ntlm.state";

	/**
	 * Session Key for NTLM Challenge
	 */
	public static final String NTLM_CHALLENGE_KEY = "_auth.ntlm.challenge";

	/**
	 * Session Key for the NTLM Domain Controller
	 */
	public static final String NTLM_PDC_KEY = "_auth.ntlm.pdc";
	
	/**
	 * Base64 of the unmodified template, sent by passthrough and processCompletedState when a
	 * client repeats a type 1 message; the browser receives a well-formed challenge without any
	 * domain controller lookup.
	 */
	public static final String STATIC_CHALLENGE = StringUtilities.encodeAsBase64( CHALLENGE_MSG );
	
	/**
	 * Domain part of the last NTLM principal, set by getNewDomain and reset to empty whenever
	 * processNtlm finishes a type 3 message or fails.
	 */
	String m_szDomainName = "";
	
	/**
	 * Answers an Authorization header whose base64 payload starts with an NTLM type 1 header,
	 * under either scheme, with 401 and STATIC_CHALLENGE, and returns true. A missing header, bad
	 * base64 or any other message returns false and leaves the response untouched; no session
	 * state is read or written here.
	 */
	boolean passthrough( HttpServletRequest request, HttpServletResponse response )
		throws ServletException, IOException
	{
		// If we have an authorization header.. process the message if necessary
		String szAuthHeader = request.getHeader( AUTHORIZATION_HEADER );
		if( szAuthHeader != null )
		{
			// Determine the Auth Data Type
			String authenticateType = null;
			if( szAuthHeader.startsWith( SPNEGO_TYPE ) )
			{
				authenticateType = SPNEGO_TYPE;
			}
			else
			{
				authenticateType = NTLM_TYPE;
			}
			
			// Drops the scheme and the one character after it, then trims; e.g. "NTLM abc=" leaves
			// "abc=".
			szAuthHeader = szAuthHeader.substring( authenticateType.length() + 1 ).trim();
			
			try
			{				
				// decodeBase64 reports bad input with ExceptionInvalidArgument, caught below; a
				// decoded message is only answered when it matches RESPONSE_MSG_HEADER.
				byte[] abyNtlmMessage = StringUtilities.decodeBase64(szAuthHeader);
				if( isValidResponseMsg( abyNtlmMessage ) && ( authenticateType == NTLM_TYPE || authenticateType == SPNEGO_TYPE ) )
				{
					response.setHeader( AUTHENTICATE_HEADER, authenticateType + " " + STATIC_CHALLENGE );
					// sendError commits the response, so the WWW-Authenticate header has to be set
					// before this call or it would be lost.
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					return true;
				}					
			}
			catch( ExceptionInvalidArgument eia )
			{
				Trace.logInfo("LoginNTLM:passthrough", "Auth Header could be decoded from Base64. Give up");
			}
		}
		return false;
	}
	
	/**
	 * Entry point for each request: it reloads the Kerberos settings from the keytab, then
	 * dispatches on the session state. Returns true when this class wrote a challenge, a reply
	 * token or a login to the response, and false when it wrote nothing and the request goes on
	 * without SSO.
	 */
	boolean handle( HttpServletRequest request, HttpServletResponse response )
		throws ServletException, IOException
	{
	    // Kerberos configuration files and initilizations
        try
        {
            // This runs on every request, so the realm, principal and krb5 file follow the
            // keytab's current first entry. If the keytab yields no entries, keyEntries[0] throws
            // and the failure is only logged, leaving m_realm and m_principalName as they were.
            KeyTab k = KeyTab.getInstance( KEYTAB_PATH );
            KeyTabEntry[] keyEntries = k.getEntries();
            PrincipalName principalName = keyEntries[0].getService();
            m_realm = principalName.getRealmAsString();
            // getNameString gives the name without the realm, so the realm is appended; e.g. name
            // svc/web with realm R1 gives svc/web@R1.
            m_principalName = principalName.getNameString() + "@" + m_realm;
            
            Trace.logInfo("LoginSPNEGO.handle", "Realm: " + m_realm);
            Trace.logInfo("LoginSPNEGO.handle", "Principal name: " +  m_principalName );    
        
            // Update kerberos configuration
            updateKerberosConfigurationFile(m_realm);
        }
        catch( Exception ex )
        {
            Trace.logError("LoginSPNEGO.handle", "Imposible open keytab " +
                            "for Kerberos SSO, check if file " + KEYTAB_PATH + " is correct." );
        }	        
		
		// The session is created if needed because every state transition is stored in it.
		HttpSession session = request.getSession(true);

		DSViewServerProperties.getName();
		
		// The STATE_* constants are compared by reference below, which works because setState only
		// ever stores those same Integer instances; any other Integer with an equal value would
		// match no branch.
		Integer state = (Integer)session.getAttribute(SPNEGO_STATE_KEY);
		
		// With no stored state, a browser that already sends an Authorization header on its first
		// request is treated as finished; otherwise negotiation starts from the initial state.
		if( state == null )
		{
			Trace.logInfo("LoginSPNEGO.handle", "State Unknown.. Check What Browser Thinks");
			
			if( request.getHeader( AUTHORIZATION_HEADER ) != null )
			{
				Trace.logInfo("LoginSPNEGO.handle", "Completed State" );
				state = LoginSPNEGO.STATE_COMPLETE;
				
				// Set the state so that the next time.. it dies immediately
				setState( session, STATE_COMPLETE );
			}
			else
			{
				Trace.logInfo("LoginSPNEGO.handle", "Initialized State" );
				
				state = LoginSPNEGO.STATE_INITIAL;
			}
		}
		
		String authenticateType = null;
		
		
		// Each branch returns true only when its handler wrote to the response; every other
		// outcome falls through to the shared false at the end.
		if( state == LoginSPNEGO.STATE_INITIAL )
		{
			Trace.logInfo("LoginSPNEGO.handle", "Processing Initial State" );			
			if( processInitialState( request, response, session ) )
			{
				Trace.logInfo("LoginSPNEGO.handle", "Requesting Browser to Perform SSO" );
				return true;
			}
		}
		else if( state == LoginSPNEGO.STATE_WAIT_FOR_CHALLENGE )
		{
			Trace.logInfo("LoginSPNEGO.handle", "Processing Challenge State" );
			if( processChallengeState( request, response, session ) )
			{
				Trace.logInfo("LoginSPNEGO.handle", "Replying with Challenge Message" );
				return true;
			}
		}
		else if( state == LoginSPNEGO.STATE_COMPLETE )
		{
			Trace.logInfo("LoginSPNEGO", "In a Completed State" );
			
			if( processCompletedState( request, response, session ) )
			{
				Trace.logInfo("LoginSPNEGO", "Done Processing Compelted State" );
				return true;
			}
		}

		return false;
	}
	
		
	/**
	 * The only writer of SPNEGO_STATE_KEY, so every state transition in this class goes through
	 * here.
	 */
	private final void setState( HttpSession session, Integer nState )
	{
		session.setAttribute( LoginSPNEGO.SPNEGO_STATE_KEY, nState );
	}
	
	/**
	 * First request of a session. It marks the session complete when SSO cannot or need not run: a
	 * user is already logged in, the agent is not a supported one, there is no server name, or a
	 * header is already present. Otherwise it sends 401 with a bare Negotiate header and moves to
	 * STATE_WAIT_FOR_CHALLENGE.
	 */
	private boolean processInitialState( HttpServletRequest request, HttpServletResponse response, HttpSession session )
	{

		// If we already have a user, then there's no point in trying
		User user = User.getThreadUser();

		// A user already bound to the thread makes SSO pointless; marking the session complete
		// keeps later requests from reaching this check again.
		if( user != null )
		{
			Trace.logInfo("LoginSPNEGO.processInitialState", "Already Logged In. Moving to Completed State" );
			
			// Set the state so that they don't show up here again
			setState( session, STATE_COMPLETE );

			return false;

		}

		String szUserAgent = request.getHeader(USER_AGENT_HEADER);	
		
		// Only IE or Firefox on Windows (and not Opera) is supported
		if( !( szUserAgent != null && ( szUserAgent.indexOf(MSIE_ID) != -1 || szUserAgent.indexOf(FIREFOX_ID) != -1 ) && szUserAgent.indexOf(WIN32_ID) != -1 && szUserAgent.indexOf(OPERA_ID) == -1 ) )
		{
			Trace.logInfo("LoginSPNEGO.processInitialState", "Not IE or compatible. Moving to Completed State" );
			// Set the state so that they don't show up here again
			setState( session, STATE_COMPLETE );
			
			return false;
		}			
		
		
		
		// Only a null server name stops negotiation here; no check is made on the kind of address.
		String szHost = request.getServerName();
		
		if( szHost == null )
		{
			Trace.logInfo("LoginSPNEGO.processInitialState", "Not an Intranet Address. Moving to Completed State" );
			
			// Set the state so that they don't show up here again
			setState( session, STATE_COMPLETE );
			
			return false;
		}
		
		
		
		String szAuthHeader = request.getHeader( AUTHORIZATION_HEADER );
		if( szAuthHeader == null )
		{
			Trace.logInfo("LoginSPNEGO.processInitialState", "No Auth Header... So Issue the challenge" );
			
			// Set new state as waiting for challenge
			setState( session, STATE_WAIT_FOR_CHALLENGE );
			
			// A bare Negotiate scheme with no token asks the browser to start the exchange;
			// addHeader plus setStatus does not commit the response, unlike the sendError used in
			// the other answers.
			response.addHeader( AUTHENTICATE_HEADER, SPNEGO_TYPE );
			response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
			return true;
		}
		else
		{
			// An authenticate header.. so even though this may not be relevant..
			// we should assume we can start in a completed state
			
			Trace.logInfo("LoginSPNEGO.processInitialState", "Unintelligible Headers. Moving to Completed State" );
			
			// Set the state so that they don't show up here again
			setState( session, STATE_COMPLETE );
			
			return false;
		}
	}
	
	/**
	 * Handles the browser's token after a challenge was sent. A well-formed token goes to
	 * processSpnego: a null result means login finished and the state becomes complete, while a
	 * non-null result is sent back as the next 401 round. A failure under the Negotiate scheme
	 * falls back to a bare NTLM challenge and stays in STATE_WAIT_FOR_CHALLENGE, so the next
	 * request comes back here with an NTLM header.
	 */
	private boolean processChallengeState( HttpServletRequest request, HttpServletResponse response, 
			                               HttpSession session ) throws IOException
	{
		
		String szAuthHeader = request.getHeader( AUTHORIZATION_HEADER );
		
		if( szAuthHeader == null )
		{
			Trace.logInfo("LoginSPNEGO.processChallengeState", "No Auth Header. Moving to Completed State" );
			
			// Set the state so that they don't show up here again
			setState( session, STATE_COMPLETE );
	
			return false;
		}
			
		szAuthHeader = szAuthHeader.trim();		
		
		String authenticateType = null;
		
		// Any scheme other than Negotiate is assumed to be NTLM; the startsWith test after it then
		// rejects other schemes, because such a header does not start with "NTLM ".
		if( szAuthHeader.startsWith(SPNEGO_TYPE))
		{
			authenticateType = SPNEGO_TYPE;
		}
		else
		{
			authenticateType = NTLM_TYPE;
		}
		
		if( !szAuthHeader.startsWith( authenticateType + " " ))
		{
			Trace.logInfo("LoginSPNEGO.processChallengeState", "Auth header is does not start with " + authenticateType + ". " +
						  "Moving to Completed State" );
					
			
			// Set the state so that they don't show up here again
			setState( session, STATE_COMPLETE );
	
			return false;
		}
		
		// e.g. "Negotiate abc=" loses 9 + 1 characters, leaving "abc=".
		szAuthHeader = szAuthHeader.substring( authenticateType.length() + 1 ).trim();
		
		byte[] abyNtlmMessage =  null;
		byte[] nextToken      =  null;
		
		try
		{	
			abyNtlmMessage = StringUtilities.decodeBase64( szAuthHeader );
			
		}
		catch( ExceptionInvalidArgument eia )
		{
			Trace.logInfo("LoginSPNEGO.processChallengeState", "Message was not valid Base64. Moving to Completed State" );
			
			// Set the state so that they don't show up here again
			setState( session, STATE_COMPLETE );
			
			return false;
		}
		
		// Process the message.
		try
		{
			
			// processSpnego may also run logingUser, which writes the login response itself before
			// null is returned.
			nextToken = processSpnego( abyNtlmMessage, request, response, session );
			
			if( nextToken == null )
			{
				// If the next token is null.. its assumed that a user logged in
				setState( session, STATE_COMPLETE );
			}
			else
			{
				// The reply uses the same scheme the browser used, so an NTLM exchange carried
				// under Negotiate stays under Negotiate.
				response.addHeader( AUTHENTICATE_HEADER, authenticateType + " " + StringUtilities.encodeAsBase64(nextToken) );
				response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
			}
		
			return true;
		}
		catch( BlankNtlmMessageException ex )
		{
			// If the message is length 0.. then its difficult to determine what type of message
			// its supposed to be.
			Trace.logInfo("LoginSPNEGO.processChallengeState",
					      "Blank Message, Switching from SPNEGO to NTLM Header");
			
			// Staying in STATE_WAIT_FOR_CHALLENGE sends the browser's next request, now under the
			// NTLM scheme, back into this method.
			setState( session, STATE_WAIT_FOR_CHALLENGE );
			
			response.addHeader( AUTHENTICATE_HEADER, NTLM_TYPE );
			response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
			
			return true;
		}		
		catch( Exception ex )
		{
			// If there was a SPNEGO error, try to force NTLM negotiation
			
			if (authenticateType == SPNEGO_TYPE)
			{
    			// Only the Negotiate scheme gets a retry; because the fallback challenge is NTLM,
    			// a failing NTLM exchange lands in the else branch and ends in the complete state
    			// instead of looping.
    			Trace.logError("LoginSPNEGO.processChallengeState", "Error processing SPNEGO, force NTLM negotiation", ex );
    			
    			setState( session, STATE_WAIT_FOR_CHALLENGE );
    			
    			response.addHeader( AUTHENTICATE_HEADER, NTLM_TYPE );
    			response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
    			
    			return true;
			}
			else
			{
    			Trace.logError("LoginSPNEGO.processChallengeState", "Error processing NTLM", ex );    
    			
    			setState( session, STATE_COMPLETE );
    			
    			return false;
			}
		}
		
	}
	
		
	/**
	 * Handles sessions that have finished or given up. Only a base64 payload that starts with
	 * RESPONSE_MSG_HEADER gets an answer, 401 with STATIC_CHALLENGE; every other header returns
	 * false so the request goes on without SSO.
	 */
	private boolean processCompletedState( HttpServletRequest request, HttpServletResponse response, 
										   HttpSession session ) throws IOException
	{

		String authenticateType = null;
		String szAuthHeader = request.getHeader( AUTHORIZATION_HEADER );

		// This state is just here to pick up dead ends

		// 1. No Authorizatin Header means no SSO pass
		if( szAuthHeader == null )
		{
			Trace.logInfo("LoginSPNEGO.processCompletedState", "No Auth Header, then no more processing." );
			return false;
		}

		szAuthHeader = szAuthHeader.trim();		

		if( szAuthHeader.startsWith(SPNEGO_TYPE))
		{
			authenticateType = SPNEGO_TYPE;
		}
		else
		{
			authenticateType = NTLM_TYPE;
		}

		// 2. Not starting with the proper Type also means no processing
		if( ! szAuthHeader.startsWith( authenticateType + " " ))
		{
			Trace.logInfo("LoginSPNEGO.processCompletedState",
														"Auth Header doesn't start with " + authenticateType + ", no more processing");
			return false;
		}

		szAuthHeader = szAuthHeader.substring( authenticateType.length() + 1 ).trim();

		byte[] abyNtlmMessage =  null;

		try
		{	
			abyNtlmMessage = StringUtilities.decodeBase64( szAuthHeader );
		}
		catch( ExceptionInvalidArgument eia )
		{
			// 3. No Base64.. either way no processing!
			Trace.logInfo("LoginSPNEGO.processCompletedState", "Auth Header not base64, no more processing");
			return false;
		}

		// 4. If there's a valid response then send the static challenge
		if( isValidResponseMsg( abyNtlmMessage ) )
		{
			response.setHeader( AUTHENTICATE_HEADER, authenticateType + " " + STATIC_CHALLENGE );
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			Trace.logInfo("LoginSPNEGO.processCompletedState", "Auth Header valid, send psuedo challenge");
			return true;
		}

		// 5. if there's any other garbage.. then tell it to give up
		Trace.logInfo("LoginSPNEGO.processCompletedState", "Something failed, no more processing");
		setState( session, STATE_COMPLETE );
		return false;

	}
	
	
	/**
	 * Wraps a raw NTLMSSP message in the same map shape the DER parsers produce, with
	 * NTLMSSP_MECHANISM as the only mechanism, so processSpnego handles both kinds of token the
	 * same way.
	 */
	private Map parseNTLM(byte[] abyNtlmMessage)
	  throws IOException
	{
		Map parseMap = new HashMap();
	    String[] mechanisms = {NTLMSSP_MECHANISM};
	    parseMap.put( PARSE_MECHANISMS, mechanisms );
	    parseMap.put( PARSE_MECHANISMS_TOKEN, abyNtlmMessage );
	    return parseMap;
	}
	
	/**
	 * Decodes a SPNEGO initial token: an application-tagged wrapper holding a mechanism OID and an
	 * explicitly tagged sequence of fields. Fields tagged 0 to 3 are stored under their map keys,
	 * absent fields leave their keys unset, and any other tag or a wrong outer tag throws
	 * IOException.
	 */
	private Map parseInit(byte[] abySpnegoMessage)
	  throws IOException
	{
		Map parseMap = new HashMap();
		
		Trace.logInfo("LoginSPNEGO.parseInit", "SPNEGO mesage type 1 received");
		
	    ByteArrayInputStream tokenStream = new ByteArrayInputStream(abySpnegoMessage);
	    DERInputStream der = new DERInputStream(tokenStream);
	    DERUnknownTag constructed = (DERUnknownTag)der.readObject();
	    // 0x60 is the same value as SPNEGO_HEADER_TYPE1, which processSpnego checked before
	    // calling here.
	    if (constructed.getTag() != 0x60) throw new IOException("Malformed NegTokenInit.");
	    tokenStream = new ByteArrayInputStream(constructed.getData());
	    der = new DERInputStream(tokenStream);
	    // Reading the OID moves the stream on to the tagged sequence that follows it.
	    DERObjectIdentifier spnego = (DERObjectIdentifier)der.readObject();
	    ASN1TaggedObject tagged = (ASN1TaggedObject)der.readObject();
		// With explicit set to true, getInstance unwraps the tag to reach the inner sequence.
		ASN1Sequence sequence = ASN1Sequence.getInstance(tagged, true);
		Enumeration fields = sequence.getObjects();
		while (fields.hasMoreElements())
		{
			tagged = (ASN1TaggedObject)fields.nextElement();
			switch (tagged.getTagNo())
			{
				case 0:
					sequence = ASN1Sequence.getInstance(tagged, true);
					String[] mechanisms = new String[sequence.size()];
					// The loop runs from the end, but each index gets the OID at the same
					// position, so index 0 holds the first mechanism in the token, which
					// processKerberos reads.
					for (int i = mechanisms.length - 1; i >= 0; --i)
					{
						DERObjectIdentifier mechanism = (DERObjectIdentifier)sequence.getObjectAt(i);
						mechanisms[i] = mechanism.getId();
					}					
					parseMap.put( PARSE_MECHANISMS, mechanisms );
					break;

				case 1:
					DERBitString contextFlags = DERBitString.getInstance(tagged, true);
					// Only the first byte of the flags bit string is kept, masked to the range 0
					// to 255 and boxed as an Integer; e.g. a byte of 0xA0 is stored as 160.
					parseMap.put( PARSE_CONTEXT_FLAGS, contextFlags.getBytes()[0] & 0xff );
					break;

				case 2:
					ASN1OctetString mechanismToken = ASN1OctetString.getInstance(tagged, true);
					parseMap.put( PARSE_MECHANISMS_TOKEN, mechanismToken.getOctets() );
					break;

				case 3:
					ASN1OctetString mechanismListMIC = ASN1OctetString.getInstance(tagged, true);
					parseMap.put( PARSE_MECHANISMS_LIST_MIC, mechanismListMIC.getOctets() );
					break;

				default:
					throw new IOException("Malformed token field.");
			}
		}
		return parseMap;
	}

	/**
	 * Decodes a SPNEGO response token: the outermost object is context tag 1, the same wrapper
	 * getNextToken writes, around a sequence of tagged fields. Field 0 becomes an Integer result,
	 * field 1 a one-element mechanism array, and fields 2 and 3 raw octets; any other tag throws
	 * IOException.
	 */
	protected Map parseTarg( byte[] token )
	  throws IOException
	{
		Map parseMap = new HashMap();
	    ByteArrayInputStream tokenStream = new ByteArrayInputStream(token);
	    DERInputStream der = new DERInputStream(tokenStream);
	    ASN1TaggedObject tagged = (ASN1TaggedObject)der.readObject();
		ASN1Sequence sequence = ASN1Sequence.getInstance(tagged, true);
		Enumeration fields = sequence.getObjects();
		while (fields.hasMoreElements())
		{
			tagged = (ASN1TaggedObject)fields.nextElement();
			switch (tagged.getTagNo())
			{
				case 0:
					DEREnumerated enumerated = DEREnumerated.getInstance(tagged, true);
					parseMap.put( PARSE_RESULT, enumerated.getValue().intValue() );
					break;

				case 1:
					
					DERObjectIdentifier mechanism = DERObjectIdentifier.getInstance(tagged, true);
					parseMap.put( PARSE_MECHANISMS, new String[] { mechanism.getId() } );
					break;

				case 2:
					ASN1OctetString mechanismToken = ASN1OctetString.getInstance(tagged, true);
					parseMap.put( PARSE_MECHANISMS_TOKEN, mechanismToken.getOctets() );
					break;

				case 3:
					ASN1OctetString mechanismListMIC = ASN1OctetString.getInstance(tagged, true);
					parseMap.put( PARSE_MECHANISMS_LIST_MIC, mechanismListMIC.getOctets() );
					break;

				default:
					throw new IOException("Malformed token field.");
			}
		}
		return parseMap;
	}

	/**
	 * Requires all twelve bytes of RESPONSE_MSG_HEADER to match, so the message type must match as
	 * well as the signature; isNtlm checks only the 8-byte signature. Null or shorter input
	 * returns false.
	 */
	private boolean isValidResponseMsg(byte[] abyMsg)
	{
		if( abyMsg == null || abyMsg.length < RESPONSE_MSG_HEADER.length )
		{
			return false;
		}
		
		for( int x= 0; x < RESPONSE_MSG_HEADER.length; x++)
		{
			if( abyMsg[x] != RESPONSE_MSG_HEADER[x])
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Checks only the 8-byte NTLMSSP_SIGNATURE, so every NTLM message type passes and processNtlm
	 * dispatches on the type afterwards. Null or short input returns false, which sends a parsed
	 * map with no token to the Kerberos path.
	 */
	private static boolean isNtlm( byte[] token )
	{
		if (token == null || token.length < NTLMSSP_SIGNATURE.length) return false;
		for (int i = 0; i < NTLMSSP_SIGNATURE.length; ++i)
		{
			if (NTLMSSP_SIGNATURE[i] != token[i]) return false;
		}
		return true;
	}

	/**
	 * Routes one decoded token. A raw NTLM message, or one carried inside a SPNEGO wrapper, goes
	 * to processNtlm, and any other wrapped token is treated as Kerberos. Returns the reply token
	 * while the exchange continues, or null once logingUser accepted the principal. Failures are
	 * rethrown wrapped, except BlankNtlmMessageException, which passes through unchanged so
	 * processChallengeState can switch to the NTLM header.
	 */
	private byte[] processSpnego( byte[] token, HttpServletRequest request, 
			                      HttpServletResponse response, HttpSession session )
	  throws Exception
	{
		try
		{
		    Map parseMap = null;
		    
		    byte[]    nextToken  = null;
		    Principal principal  = null;
		    
		    // The raw signature test comes first; otherwise the first byte picks the parser,
		    // SPNEGO_HEADER_TYPE1 for an initial token and SPNEGO_HEADER_TYPE2 for a response
		    // token. An empty token fails at token[0] with an index exception, which ends up as
		    // the wrapped Exception.
		    if( isNtlm( token ) )
		    {
		    	parseMap = parseNTLM( token ); // Direct to NTLM Authentication Handler
		    }
		    else if( token[0] == SPNEGO_HEADER_TYPE1 )
		    {
		    	parseMap = parseInit(token);
		    }
		    else if ( token[0] == SPNEGO_HEADER_TYPE2 )
		    {
		    	parseMap = parseTarg(token);
		    }
		    else
		    {
		    	throw new Exception( "Unrecognized SPNEGO Token.");
		    }
		    
		    // If it's a NTLM Token then send it to the NTLM Helper
		    if( isNtlm( (byte[])parseMap.get( PARSE_MECHANISMS_TOKEN ) ) )
		    {
		    	principal = processNtlm( parseMap, session );
		    	
			    // A null principal means the NTLM exchange is not finished yet
			    int result = (principal == null) ? ACCEPT_INCOMPLETE_RESULT: ACCEPT_COMPLETED_RESULT;
			    
			    // processNtlm replaced the map's token with its reply: the patched challenge after
			    // a type 1 message and null after types 2 and 3. The reply is sent as raw NTLM
			    // bytes, not wrapped by getNextToken.
			    nextToken = (byte[])parseMap.get( PARSE_MECHANISMS_TOKEN );
	   		    
	   		    
		    }
		    else
		    {
	   		    try
	   		    {
	   		    	// Otherwise its Kerberos
	   		    	principal = processKerberos( parseMap, m_principalName );
	   	   		}
	   	   		catch(Exception ex)
	   	   		{
	   	   			nextToken = getNextToken( REJECTED_RESULT, null, null, null);
	   	   			throw ex;
	   	   		}
		    }
		    
		    // A null principal means another round is needed, so the pending reply is returned
		    // without any user lookup.
		    if( principal == null )
		    {
		    	return nextToken;
		    }
		    
		    String realm = null;
		    String user = null;
			
			if( principal instanceof KerberosPrincipal )
			{
			    realm = ((KerberosPrincipal)principal).getRealm();
			
			    // Get the username with the domain extracted
			    user = ((KerberosPrincipal)principal).getName().split( "[@]" )[0];  
						
			}
			else if( principal instanceof  NtlmPasswordAuthentication )
			{
			
			    // For NTLM, the domain and user are the ones decoded from the type 3 message by
			    // getNtlmPasswordAuth.
			    realm = ((NtlmPasswordAuthentication)principal).getDomain();
			    user  = ((NtlmPasswordAuthentication)principal).getUsername();
			}
			
			
			// The lookup both maps the principal to a local User and starts the login; a false
			// result becomes an exception, so processChallengeState treats it like any other
			// failure.
			if( !logingUser( user, realm, request, response ) )
			{
				Trace.logInfo("LoginSPNEGO", "User " +  user +" realm " + realm + " wasn't found in Authentication servers" );
				throw new Exception("User wasn't found in Authentication servers");
			}

		    return null;
		}
		catch (BlankNtlmMessageException ex)
		{
			throw ex;			
		}
		catch(Exception ex)
		{
			// Every other exception, including a Kerberos failure rethrown above, is wrapped once
			// more with its cause kept.
			throw new Exception("Error performing SPNEGO negotiation: " + ex, ex);
		}		
	}	
		
	/**
	 * Does a JAAS login through the keytab-based entry that constructing ServerAction installs,
	 * then runs the GSS accept step as the logged-in subject. Returns a KerberosPrincipal for the
	 * client once m_context is established, or null while more rounds are needed; in both cases
	 * the acceptor's output token replaces the map's token.
	 */
	private Principal processKerberos( Map parseMap, String principalName ) throws Exception
	{
		try
		{
			String mechanism = ((String[])parseMap.get(PARSE_MECHANISMS))[0];
		    byte[] token = (byte[])parseMap.get( PARSE_MECHANISMS_TOKEN );
			
			Principal principal = null;
	   
		    // The action has to be built before the LoginContext, because its constructor installs
		    // the JAAS configuration that LoginContext looks up under this class's name.
		    ServerAction action = new ServerAction( token, KEYTAB_PATH, principalName );
			  
		    Subject           subject       = null;
		    String            name          = principalName;
		    LoginContext      loginContext  = new LoginContext(LoginSPNEGO.class.getName());	  
		    
		    loginContext.login();
		    subject = loginContext.getSubject();	   
		    // With a subject, the accept step runs as that subject through doAsPrivileged with a
		    // null access control context; without one, run is called directly.
		    token = (byte[])( subject != null ?
			        Subject.doAsPrivileged( subject, action, null ) :
			        action.run());
		    
		    // m_context was set by ServerAction.run during the call above; isEstablished is false
		    // while the client still has to send another token.
		    if( m_context.isEstablished() )
		    {
		    	// getSrcName gives the client as name@REALM, which processSpnego later splits at
		    	// the '@'.
		    	principal = new KerberosPrincipal(m_context.getSrcName().toString());
		    	Trace.logInfo("LoginSPNEGO.processKerberos", "User " + principal.getName() + " authenticated with Kerberos");
		    }
		    
		    parseMap.put( PARSE_MECHANISMS_TOKEN, token );
	   		return principal;
		}
		catch(Exception ex)
		{
		    throw new Exception("Error performing Kerberos authentication: ",ex);
		}
	}
 
	/**
	 * Runs the server side of NTLM, chosen by the message type byte. For type 1 it finds a domain
	 * controller, asks it for a challenge, and puts that into a copy of CHALLENGE_MSG. It also
	 * saves the challenge and the controller in the session for the type 3 step. For type 3 it
	 * rebuilds the client's credentials with the saved challenge and logs them on at the saved
	 * controller, and success yields the principal. Type 2 is logged and ignored; any other type
	 * throws.
	 */
	private Principal processNtlm( Map parseMap, HttpSession session ) throws Exception
	{
		byte[] token = (byte[])parseMap.get( PARSE_MECHANISMS_TOKEN );
		
		byte[] newToken = null;
		
		Principal principal = null;
		
		try
		{			
			// Byte 8 is the low byte of the little-endian message type that follows the 8-byte
			// signature.
			switch( token[8] )
			{
				
				case 1: // Type 1
					
	   		    	Trace.logInfo("LoginSPNEGO.processNtlm", "NTLM Type 1 (Server side) message received");
					
	   		    	UniAddress domainController = getDomainController();
	   		    	
	   		    	if ( domainController == null )
	   		    	{
					      throw new Exception("Error performing NTLM authentication: Cannot find DomainControler");	   		    		
	   		    	}
	   		    	
        	    	// The challenge comes from the controller itself, because the type 3 logon
        	    	// later sends the client's responses to that same controller for checking.
        	    	byte[] challenge = SmbSession.getChallenge(domainController);
					newToken = CHALLENGE_MSG.clone();        	    		

        	    	if( challenge == null )
        	    	{
        				throw new Exception("Error performing NTLM authentication: No challenge generated");
        			}
        	 
        			// The challenge is copied into the clone at CHALLENGE_OFFSET (24); e.g. an
        			// 8-byte challenge fills bytes 24 to 31, which are the challenge slot of the
        			// template, and the template itself is left untouched.
        			System.arraycopy( challenge, 0, newToken, CHALLENGE_OFFSET, challenge.length);
        			// Both attributes have to survive until the type 3 request of the same
        			// session; a type 3 message without a type 1 before it finds them null.
        			session.setAttribute( NTLM_CHALLENGE_KEY, challenge );
        			session.setAttribute( NTLM_PDC_KEY, domainController );
        	    	
        			break;
					
	   		    case 2: // Type 2
	   		    	Trace.logInfo("LoginSPNEGO.processNtlm", "NTLM Type 2 (Client side) message received, message ignored.");   		    	
	   		    	break;

	   		    case 3: // Type 3
					
					Trace.logInfo("LoginSPNEGO.processNtlm", "NTLM Type 3 (Server side) message received"); 
					
					// The challenge saved during the type 1 step of this session; it must be the
					// exact bytes the controller issued for the logon to succeed.
					byte[] theChallenge = (byte[])session.getAttribute( NTLM_CHALLENGE_KEY );	   		    		
					// getNtlmPasswordAuth returns null when the header bytes differ from
					// HASHES_MSG_HEADER; getNewDomain then fails on the null principal and the
					// failure is wrapped below.
					principal = getNtlmPasswordAuth( token, theChallenge );
					
					getNewDomain( principal );
					UniAddress uaPDC = (UniAddress)session.getAttribute( NTLM_PDC_KEY );
					// logon throws SmbException when the controller rejects the responses, ending
					// the method through the generic catch; a normal return means the credentials
					// were accepted.
					SmbSession.logon( uaPDC, (NtlmPasswordAuthentication)principal);
					
					// Offset 20 holds the NT response length, the same field getNtlmPasswordAuth
					// reads; 24 bytes is the v1 response size, and any other length is logged as
					// v2.
					if( getShort( token, 20 ) == 24 )
					{
					    Trace.logInfo("LoginSPNEGO.processNtlm", "User " + principal.getName() + " authenticated with NTLM v1");
					}
					else
					{
					    Trace.logInfo("LoginSPNEGO.processNtlm", "User " + principal.getName() + " authenticated with NTLM v2");
					}
					m_szDomainName = "";
		   		    break;
		   		    
				default:
					m_szDomainName = "";
					throw new Exception("Unrecognized NTLM Token Type: " + token[8]);
			}

			// newToken stays null for types 2 and 3, so no further token is sent after those
			// messages.
			parseMap.put( PARSE_MECHANISMS_TOKEN, newToken );
			
			return principal;
		}

		catch( BlankNtlmMessageException ex )
		{
			m_szDomainName = "";
			throw ex;
		}
		catch(Exception ex )
		{
			m_szDomainName = "";
		    throw new Exception("Error performing NTLM authentication: ",ex);
		}
	}

	void getNewDomain( Principal principal )
	{
		String szPrincipal = principal.getName();
		String szDomain = szPrincipal.substring(0,szPrincipal.indexOf('\\'));
		m_szDomainName = szDomain;
	}
	
	    /**
	     * Encodes a SPNEGO response token. The result, unless it is UNSPECIFIED_RESULT, and each
	     * non-null argument become explicitly tagged fields 0 to 3 of a sequence, and the sequence
	     * is wrapped in context tag 1 so parseTarg can read it back. E.g.
	     * getNextToken(REJECTED_RESULT, null, null, null) gives a sequence holding only the
	     * enumerated value 2.
	     */
	    public byte[] getNextToken(int result, String mechanism, byte[] mechanismToken, byte[] mechanismListMIC)
	    {
	        try
	        {
	            ByteArrayOutputStream collector = new ByteArrayOutputStream();
	            DEROutputStream der = new DEROutputStream(collector);
	            ASN1EncodableVector fields = new ASN1EncodableVector();
	            if (result != UNSPECIFIED_RESULT)
	            {
	                fields.add(new DERTaggedObject(true, 0, new DEREnumerated(result)));
	            }
	            if (mechanism != null)
	            {
	                fields.add(new DERTaggedObject(true, 1, new DERObjectIdentifier(mechanism)));
	            }
	            if (mechanismToken != null)
	            {
	                fields.add(new DERTaggedObject(true, 2, new DEROctetString(mechanismToken)));
	            }
	            if (mechanismListMIC != null)
	            {
	                fields.add(new DERTaggedObject(true, 3, new DEROctetString(mechanismListMIC)));
	            }
	            der.writeObject(new DERTaggedObject(true, 1, new DERSequence(fields)));
	            return collector.toByteArray();
	        }
	        catch (IOException ex)
	        {
	            // The writes go to an in-memory stream, so an IOException is passed on as an
	            // unchecked IllegalStateException rather than a checked one.
	            throw new IllegalStateException(ex.getMessage());
	        }
	    }

	    /**
	     * Privileged action for validating SPNEGO tokens within the JAAS security manager.
	     */

	    private class ServerAction implements PrivilegedExceptionAction 
	    {

	        /**
	         * Token passed to acceptSecContext; the constructor puts an empty array in place of
	         * null so run can read its length.
	         */
	        private byte[] m_token = null;
	        private String m_keytabFile = null;
	        /**
	         * Shadows the outer m_principalName; the JAAS options read this copy through
	         * ServerAction.this.
	         */
	        private String m_principalName = null;


	    /**
	     *  Create the action.
	     *
	     * @param token The SPNEGO token.
	     * @param keytabFile In-scope keytab file.
	     * @param principalName The principal to authenticate against.
	    */

	        public ServerAction( byte[] token, String keytabFile, String principalName) 
	        {
				m_token = token != null ? token : new byte[0];
	            m_keytabFile = keytabFile;
	            m_principalName = principalName;

	            try {
	                // Points the Kerberos library at the outer class's temporary krb5 file, the
	                // same property updateKerberosConfigurationFile sets when it first creates the
	                // file.
	                System.setProperty("java.security.krb5.conf", m_krb5conf.getCanonicalPath() );
	            } catch (IOException e1) {
	            	
	            }
			  
	            System.setProperty("sun.security.krb5.refreshKrb5Config","true");
		    
	            Configuration tmp = null;
	            try
	            {
	            	// getConfiguration can throw when no JAAS configuration is set up; tmp then
	            	// stays null, and the wrapper returns null for every other application name.
	            	tmp = Configuration.getConfiguration();
	            }
	            catch( Exception e )
	            {}
	            
	            // If the current configuration is the wrapper installed earlier, the saved base is
	            // reused; without this, each construction would wrap the previous wrapper and the
	            // delegation chain would keep growing.
	            if( tmp != null && tmp == s_installedConfig )
	            {
	            	tmp = s_baseConfig;
	            }
	            
	            final Configuration oldConfig = tmp;
	            s_baseConfig = oldConfig;
	            
	            // The wrapper answers only for this class's name, with a single required
	            // Krb5LoginModule entry; every other application name is passed to the base
	            // configuration.
	            s_installedConfig = new Configuration() 
		      {
	              public void refresh()
	              {
	            	  if( oldConfig != null )
	            	  {
	            		  oldConfig.refresh();
	            	  }
              
	              }

	              public AppConfigurationEntry[] getAppConfigurationEntry(String applicationName) 
	              {

	            	  if (applicationName.equals(LoginSPNEGO.class.getName())) 
	            	  {
					
	            		  // This HashMap subclass logs every option key the login module reads, so
	            		  // the trace shows which settings Krb5LoginModule consults.
	            		  HashMap options = new HashMap() {
	            			  public Object get(Object key) 
	            			  {
	            				  Trace.logInfo("LoginSPNEGO:AppConfigurationEntry", "Requested Key: "+ key);
				      
	            				  return super.get(key);
	            			  }
	            		  };

					
	            		  // Keytab-only login with no prompt and no ticket cache; storeKey keeps
	            		  // the service key in the subject, where the GSS acceptor looks for it to
	            		  // decrypt client tickets.
	            		  options.put("storeKey", "true");
	            		  options.put("useTicketCache", "false");
	            		  options.put("useKeyTab", "true");
	            		  options.put("doNotPrompt", "true");
	            		  options.put("keyTab", KEYTAB_PATH);
	            		  options.put("refreshKrb5Config", "true");
	            		  // ServerAction.this picks the inner field, the principal passed to this
	            		  // action.
	            		  options.put("principal", ServerAction.this.m_principalName);
					
	            		  // The shared-password options are all off, since this login uses only
	            		  // the keytab.
	            		  options.put("tryFirstPass", "false");
	            		  options.put("useFirstPass", "false");
	            		  options.put("storePass", "false");
	            		  options.put("clearPass", "false");
	            		  options.put("useSubjectCredsOnly", "flase");
	            		  return new AppConfigurationEntry[]{
	            				  new AppConfigurationEntry(
	            						  "com.sun.security.auth.module.Krb5LoginModule",
	            						  AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
	            						  options)
	            		  };
	            	  }
	            	  
	            	  // Other applications see the configuration that was active before the
	            	  // wrapper, or none.
	            	  if( oldConfig != null )
	            	  {
	            		  return oldConfig.getAppConfigurationEntry(applicationName );
	            	  }
	            	  else
                      {
                          return null;
                      }
	              }
	              };
	            // Installs the wrapper for the whole JVM; it stays in place after this action, and
	            // s_installedConfig lets the next construction recognise it.
	            Configuration.setConfiguration( s_installedConfig );
	 
		    }


	        /**
	         * Run the action.
	         */

	        public Object run() throws Exception 
	        {
	            // Builds an acceptor credential for m_principalName under the Kerberos OID, stores
	            // a new GSS context in the outer m_context, and returns the output token of
	            // acceptSecContext, which is null when no reply token is needed.
	            Oid kerberos = new Oid( KERBEROS_MECHANISM );

	            GSSManager gss = GSSManager.getInstance();
	            // A null name type lets GSSManager parse the string with its default name syntax.
	            GSSName servicePrincipal = gss.createName(m_principalName, null);
	            // ACCEPT_ONLY credentials can only accept contexts; DEFAULT_LIFETIME leaves the
	            // lifetime to the mechanism.
	            GSSCredential credential = gss.createCredential( servicePrincipal, GSSCredential.DEFAULT_LIFETIME, kerberos, GSSCredential.ACCEPT_ONLY);
	            
	            // A new context is created on every call, so no accept state carries over between
	            // rounds; processKerberos checks isEstablished right after this returns.
	            m_context = gss.createContext(credential);

	            return m_context.acceptSecContext(m_token, 0, m_token.length);
	        }

	    }	    
		    
	    /**
	     * Maps an SSO identity to a local account by scanning the enabled authentication servers
	     * of types 3 and 5. A single matching non-virtual User wins and two matches fail. With no
	     * match, a virtual user is tried only when exactly one matching server has external
	     * groups. Service accounts are refused, and on success LoginHelper.startAutoLogin writes
	     * the login response. Any exception is logged and gives false.
	     */
	    private boolean logingUser( String szUsername, String szDomain,
	   			               HttpServletRequest request, HttpServletResponse response )
 	   {
			// Counts the matching servers that have user groups; the virtual-user path needs
			// exactly 1.
			int nAuthServerCnt = 0;
			User user = null;
			AuthServer userAuthServer = null;
			String szAcceptedUsername = null;

	   	    Trace.logInfo("LoginSPNEGO.logingUser", "Checking " + szUsername + " in domain " + szDomain );
			   
			try
			{
				// Type 3 is Active Directory, type 5 is NT Domain
				Iterator iter = AuthServer.findAllEnabledServices("m_nType = ? OR m_nType = ?", new Object[] { new Integer( 3 ), new Integer( 5 ) }).iterator();
			
				while( iter.hasNext() )
				{
					AuthServer as = (AuthServer)iter.next();
					
					// Each server starts from the original name; the switch replaces it with that
					// server's form of the name, or with null so the server is skipped.
					String szTmpUsername = szUsername;
					
					Trace.logInfo("LoginSPNEGO.logingUser", "Checking " + as.getName() );
					
					switch( as.getType() )
					{
					case 3:
						
						AuthenticatorActiveDirectory aad = (AuthenticatorActiveDirectory)as.getAuthenticator();

						// An Active Directory server translates the domain plus NT name into its
						// own account name; a null result skips this server below.
						szTmpUsername  = aad.findNTUser( szDomain , szUsername );
						
						break;
					case 5:
						// An NT domain server counts only when its configured domain equals the
						// SSO domain, ignoring case, and its authenticator reports that the user
						// exists.
						if( !as.getProperty( "domain", "" ).equalsIgnoreCase( szDomain ) ||
							!as.getAuthenticator().userExists(szUsername, null))
							{
								szTmpUsername = null;
							}
						break;
					}
						
					Trace.logInfo("LoginSPNEGO.logingUser", "User is now " + szTmpUsername );
					
					if( szTmpUsername != null )
					{
					 
						// Checking for groups to find the number of valid auth servers
						// which will become the search criteria for the Virtual user search
						if( as.getUserGroups().size() > 0 )
						{					
							userAuthServer = as;
							szAcceptedUsername = szTmpUsername;
							nAuthServerCnt++;
							Trace.logInfo("LoginSPNEGO.logingUser", "External groups exist for " + as.getName() + ". Total " + nAuthServerCnt );
						} 
							
						// Looks for a stored non-virtual user with this name on this server,
						// passing the AuthServer as the m_lAuthServerId value.
						User tmpUser = User.find("m_szName = ? AND m_lAuthServerId = ? AND m_byVirtual = ?",
							new Object[] { szTmpUsername, as, Boolean.FALSE});
							
						if( tmpUser != null )
						{
							if( user == null )
							{
								Trace.logError("LoginSPNEGO.logingUser", "Non Virtual User found!");
								user = tmpUser;
							}
							else
							{
									// Two users that match: assume the user can't log in
									Trace.logError("LoginSPNEGO.logingUser", "Multiple Users Match.. Failing");
									// e.g. the same name stored on both a type 3 and a type 5
									// server returns false here without checking any further
									// servers.
									return false;
							}
						}
					}
				}
				
				// If no users were found.. try Virtual Then
				if( user == null )
				{
					Trace.logInfo("LoginSPNEGO.logingUser", "No User Found.. Check For Virtual" );
					
					// e.g. two matching servers with groups give a count of 2 and no virtual
					// login, and a count of 0 means no matching server had groups.
					if( nAuthServerCnt == 1)
					{
						// A new User from the injection service is filled in as a virtual account
						// on the single counted server and handed to LoginHelper, which returns
						// the user to log in, or null.
						user = GlobalInjectService.getService( User.class );
						user.setName( szAcceptedUsername );
						user.setDomain( userAuthServer.getDomain() );
						user.setAuthServer( userAuthServer );
						user.setVirtual( true );
						user.setPreemptionLevel( 0 );
						user.setSuspicious( false );
						
						Trace.logInfo("LoginSPNEGO.logingUser", "Attempting to find Virt User");
						user = LoginHelper.attemptVirtualUserLogin( user, request.getSession() );
						
						// If the user is still null.. then its just not found
						if( user == null )
						{
							Trace.logInfo("LoginSPNEGO.logingUser", "Did not find Virt User");						
							return false;
						}
						
					}
					else
					{
						Trace.logInfo("LoginSPNEGO.logingUser","Number of Auth Servers Found was not 1 was actually " + nAuthServerCnt );
						return false;
					}
				}

				// Applies to stored and virtual users alike.
				if( user.isServiceAccount() )
				{
					Trace.logInfo("LoginSPNEGO.logingUser", "Service Accounts cannot use SSO" );
					return false;
				}	
				
				Trace.logInfo("LoginSPNEGO.logingUser", "Valid account found. Start Auto Login" );				
				// Writes the login outcome to the response; processSpnego then returns null and
				// processChallengeState returns true, so handle reports the request as handled.
				LoginHelper.startAutoLogin(request, response, user);
				
			}
			catch( Exception ex )
			{
				Trace.logError("LoginSPNEGO.logingUser", "Could Not Auth", ex);
				return false;
			}
			
			return true;			   
	   }

	   /**
	    * Temporary krb5 file created once per instance and rewritten on every handle call;
	    * deleteOnExit removes it when the JVM ends.
	    */
	   private File m_krb5conf;
	   
	   /**
	    * Rewrites the temporary krb5 file with library defaults for the realm and one kdc line per
	    * KDC found through DNS SRV records. The file is created and registered in the system
	    * properties only on the first call; later calls truncate and refill the same file.
	    */
	   private void updateKerberosConfigurationFile(String szRealm)
	   {
		   FileWriter fw = null;
		   
		   try
		   {
			   if( m_krb5conf == null )
			   {
				   m_krb5conf = File.createTempFile("krb5", "conf");
				   m_krb5conf.deleteOnExit();
				   System.setProperty("java.security.krb5.conf", m_krb5conf.getCanonicalPath() );
				   System.setProperty("sun.security.krb5.refreshKrb5Config","true");
			   }
			   
			   // Always creating...
			   fw = new FileWriter( m_krb5conf );
			   
			   fw.write("[libdefaults]\r\n");
			   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "[libdefaults]");
			   
			   fw.write("\tdefault_realm = " + szRealm + "\r\n");
			   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "\tdefault_realm = " + szRealm);
			   
			   fw.write("\tforwardable = true\r\n");
			   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "\tforwardable = true");
			   
			   fw.write("\tudp_preference_limit = 1\r\n");
			   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "\tudp_preference_limit = 1");
			 			   
			   fw.write("\tdefault_tkt_enctypes = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 des3-cbc-sha1 rc4-hmac\r\n");
			   fw.write("\tdefault_tgs_enctypes = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 des3-cbc-sha1 rc4-hmac\r\n");
			   fw.write("\tpermitted_enctypes   = aes256-cts-hmac-sha1-96 aes128-cts-hmac-sha1-96 des3-cbc-sha1 rc4-hmac\r\n");
			   
			   fw.write("\r\n[realms]\r\n");
			   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "[realms]");
			   
			   fw.write("\t" + szRealm + " = {\r\n");
			   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "\t" +  szRealm + " = {");
			   
			   // When no KDC is found, the realm block is written with no kdc lines.
			   Iterator iter = getKDCs( szRealm ).iterator();
			   
			   while( iter.hasNext() )
			   {
				   InetSocketAddress isa = (InetSocketAddress)iter.next();
				   InetAddress       ia  = isa.getAddress();
				   
				   String szAddress = "";
				   
				   // IPv6 addresses are written as canonical host names and IPv4 ones as numeric
				   // addresses.
				   if(ia.getClass().getName().equals("java.net.Inet6Address"))
				   {
					   szAddress = ia.getCanonicalHostName();
				   }
				   else
				   {
					   szAddress = ia.getHostAddress();
				   }
				   
				   fw.write("\t\tkdc = " + szAddress + "\r\n");
				   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "\t\tkdc = " + szAddress );
			   }
			   
			   fw.write("\t}\r\n");	
			   Trace.logInfo("LoginSPNEGO.updatedKerberosConfiguration", "\t}");
		   }
		   catch(IOException ioe)
		   {
			   Trace.logError("LoginSPNEGO.updateKerberosConfigurationFile", "Could Not Update File", ioe );
		   }
		   finally
		   {
			   try
			   {
				   fw.close();
			   }
			   catch( Exception ex )
			   {}
		   }
	   }
	   
	   /**
	    * Looks up DNS SRV records for _kerberos._tcp.<realm> through JNDI and returns the resolved
	    * targets as socket addresses on port 88, in the order DNS returned them. The DNS server
	    * comes from the ad.dns system property; lookup failures are logged and the list gathered
	    * so far is returned, which may be empty.
	    */
	   private List getKDCs( String szRealm )
	   {
		    Trace.logInfo("LoginSPNEGO", "Creating the DNS context");

		    Hashtable env = new Hashtable();

		    env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
		    env.put("java.naming.provider.url", "dns://" + System.getProperty("ad.dns", ""));
		    env.put("com.sun.jndi.dns.timeout.initial", DNS_TIMEOUT);
		    env.put("com.sun.jndi.dns.timeout.retries", DNS_RETRIES);
		    
		    DirContext ctx = null;
		    
		    List kdcs = new ArrayList();
		    
		    try
		    {
			      ctx = new InitialDirContext(env);
			      
			      String szName = "_kerberos._tcp." + szRealm;
			      
			      Trace.logInfo("LoginSPNEGO.getKDCs", "Looking up KDCs using " + szName );
			      
			      Attributes attrs = ctx.getAttributes(szName, new String[] {"SRV"});
			      Attribute attr = attrs.get("SRV");
			      if (attr != null)
			      {
			    	  	NamingEnumeration nenum = attr.getAll();
			        	
			    	  	while (nenum.hasMore())
			        	{
			    	  		String szEntry = (String)nenum.next();
			    	  		
			    	  		Trace.logInfo("LoginSPNEGO.getKDCs", "Processing DNS Entry: " + szEntry );
			    	  		
			    	  		// SRV record: priority weight port target
			    	  		StringTokenizer st = new StringTokenizer( szEntry, " ");
			    	  		
			    	  		// An SRV value reads priority, weight, port, target; the first three
			    	  		// are skipped, so the advertised port is ignored and 88 is used
			    	  		// instead. E.g. "0 100 88 hostA." keeps "hostA.", trailing dot
			    	  		// included.
			    	  		st.nextToken();
			    	  		st.nextToken();
			    	  		st.nextToken();
			    	  		
			    	  		String szHost = st.nextToken();
			    	  		
			    	  		// Building an InetSocketAddress from a host name resolves it at once;
			    	  		// a failure only marks the address unresolved, and such entries are
			    	  		// logged and skipped.
			    	  		InetSocketAddress isa = new InetSocketAddress(szHost, 88);
			    	  		
			    	  		if( !isa.isUnresolved() )
			    	  		{
			    	  			Trace.logInfo("LoginSPNEGO.getKDCs", "Adding KDC to List");
				    	  		kdcs.add( isa );
			    	  		}
			    	  		else
			    	  		{
			    	  			Trace.logError("LoginSPNEGO.getKDCs", "Could Not Resolve " + isa );
			    	  		}
			        	}
			      }
			      
		    }
		    catch(NamingException ne)
		    {
		    	Trace.logError( "LoginSPNEGO.getKDCs",  "Exception Accessing DNS",  ne);
		    }
		    finally
		    {
		    	try
		    	{
		    		ctx.close();
		    	}
		    	catch( Exception ex )
		    	{}
		    }
		      
		   return kdcs;
	   }
	   
		/**
		 * Builds a base64 NTLM challenge for the domain named in a type 1 message. It looks for a
		 * controller among NT domain servers first, then Active Directory servers, and gets a
		 * challenge from it. The challenge and controller go into the session under the keys
		 * processNtlm reads, and the challenge is copied into a copy of CHALLENGE_MSG. Returns
		 * null when no server, controller or challenge is found.
		 */
		private String generateChallenge( byte[] abyNtlmMessage, HttpSession session )
		{
			// In a type 1 message the domain field's length sits at offset 16 and its offset at
			// 20, both little-endian shorts read by getShort.
			int nDomLen = getShort( abyNtlmMessage, 16 );
			int nDomOff = getShort( abyNtlmMessage, 20 );
			
			String szDomain;
									
			try
			{
				szDomain = new String(abyNtlmMessage, nDomOff, nDomLen, "ISO-8859-1" );
			}
			catch( UnsupportedEncodingException uee )
			{
				Trace.logError("LoginSPNEGO.generateChallenge", "ISO-8859-1 Not Supported?", uee);
				return null;
			}
			
			Trace.logInfo("LoginSPNEGO.generateChallenge", "Generating challenge for " + szDomain );
			
			if( szDomain == null )
			{
				Trace.logInfo("LoginSPNEGO.generateChallenge", "Generating challenge failed: No domain");
				return null;
			}
			
			UniAddress pdcHost = null;
			
			try
			{
				Iterator iter = AuthServer.findAllEnabledServices("m_nType = ?",
						new Integer( 5 )).iterator();
			
				// The loop stops at the first server whose lookup yields a controller, and the
				// Active Directory loop below runs only if none was found.
				while( iter.hasNext() && pdcHost == null )
				{
					AuthServer as = (AuthServer)iter.next();					
					Trace.logInfo("LoginSPNEGO.generateChallenge", "Checking if " + as.getName() + " handles " + szDomain );
					
					String szASDomain = as.getProperty( "domain", "" );
					
					if( szDomain.equalsIgnoreCase( szASDomain ) )
					{
						Trace.logInfo("LoginSPNEGO.generateChallenge", as.getName() + " handles " + szDomain );
						pdcHost = AuthenticatorNTDomain.lookupPDC( szDomain );
					}
				}
				
				iter = AuthServer.findAllEnabledServices("m_nType = ?",
					new Integer( 3 )).iterator();
			
				while( iter.hasNext() && pdcHost == null )
				{
					AuthServer as = (AuthServer)iter.next();					
					Trace.logInfo("LoginSPNEGO.generateChallenge", "Checking if " + as.getName() + " handles " + szDomain );
					
					AuthenticatorActiveDirectory aad = (AuthenticatorActiveDirectory)as.getAuthenticator();
					
					if( aad.canFindNTDomain( szDomain ) )
					{
						List list = aad.getHosts();											
						
						// The first host the Active Directory authenticator reports is used as the
						// controller.
						InetSocketAddress isa = (InetSocketAddress)list.get(0);		
						
						Trace.logInfo("LoginSPNEGO.generateChallenge", as.getName() + " handles " + szDomain );
						
						pdcHost = UniAddress.getByName( isa.getHostName() );					
					}
				}
				
				if( pdcHost == null )
				{
					Trace.logInfo("LoginSPNEGO.generateChallenge", "Generating challenge failed: No Auth Server found");
					return null;
				}
			}
			catch( SQLException sqle )
			{
				Trace.logInfo("LoginSPNEGO.generateChallenge", "Generating challenge failed: DB failure");
				return null;				
			}
			catch( UnknownHostException unknownhostexception )
			{
				Trace.logInfo("LoginSPNEGO.generateChallenge", "Generating challenge failed: Could Not Look Up Controller");
				return null;
			}
			
			byte[] abyChallengeMsg = CHALLENGE_MSG.clone();
			
			byte[] abyChallenge = null;
			
			try
			{
				Trace.logInfo("LoginSPNEGO.generateChallenge", "Looked up PDC " + pdcHost );
				
				abyChallenge = SmbSession.getChallenge(pdcHost);				
				
				// These are the same session keys the type 3 step of processNtlm reads.
				session.setAttribute( NTLM_CHALLENGE_KEY, abyChallenge );				
				session.setAttribute( NTLM_PDC_KEY, pdcHost );
				
			}
			catch( SmbException smbexception )
			{
			}
			catch( UnknownHostException unknownhostexception )
			{			
			}
			
			// A failed challenge request leaves abyChallenge null and ends here.
			if( abyChallenge == null )
			{
				Trace.logInfo("LoginSPNEGO.generateChallenge", "No challenge generated");
				return null;
			}
			
			System.arraycopy( abyChallenge, 0, abyChallengeMsg, CHALLENGE_OFFSET, abyChallenge.length );		
			
			Trace.logInfo("LoginSPNEGO.generateChallenge", "Challegne generated and returned.");
			
			return StringUtilities.encodeAsBase64( abyChallengeMsg );			
		}
		
		// Reads a little-endian 16 bit value
		private short getShort( byte[] abyData, int nIdx )
		{
			// Combines two bytes low byte first; e.g. 0x18 followed by 0x00 gives 24. Values above
			// 32767 come back negative because of the short cast, and callers widen them to
			// negative ints.
			return (short)( (abyData[nIdx] & 0xFF) | ((abyData[nIdx+1] & 0xFF) << 8));		
		}
		
		/**
		 * Walks every enabled Active Directory server and keeps the first reported host of each
		 * server that has one, so with several servers the last such server wins. Any failure,
		 * database errors included, is logged and returns null.
		 */
		private UniAddress getDomainController()
			throws BlankNtlmMessageException
		{
			String szDomain = "";
			UniAddress domainController = null;
			
			try
			{					
				Iterator iter;
													
				iter = AuthServer.findAllEnabledServices("m_nType = ?",
						new Integer( 3 )).iterator();
				
				while( iter.hasNext() )
				{
					AuthServer as = (AuthServer)iter.next();					
					AuthenticatorActiveDirectory aad = (AuthenticatorActiveDirectory)as.getAuthenticator();
					
					List listAD = aad.getHosts();											
					Iterator iterM = listAD.iterator();
						
					if( iterM.hasNext() )
					   {
						InetSocketAddress isa = (InetSocketAddress)iterM.next();
						domainController = UniAddress.getByName( isa.getHostName() );
						// szDomain is used only in the log line below.
						szDomain = isa.getAddress().getCanonicalHostName().toUpperCase();
						Trace.logInfo("LoginSPNEGO.getDomainController", "The Domain Controller used in the challenge is " + domainController );
					   }
				}				
				
			}			
			catch( Exception sqle )
			{	sqle.printStackTrace();
				Trace.logError("LoginSPNEGO.getDomain", "ISO-8859-1 Not Supported?", sqle );
				return null;
			}
			
			Trace.logInfo("LoginSPNEGO.getDomainController", "Generating challenge for " + szDomain );
			
			return domainController;
		}
		
		/**
		 * Uses the same two-stage lookup as generateChallenge: NT domain servers matched by their
		 * configured domain first, then Active Directory servers that can find the domain. Returns
		 * the controller address, or null when nothing matches, the database fails or the host
		 * cannot be resolved.
		 */
		private UniAddress getPrimaryDomainControler(String szDomain)
		{
			
			UniAddress pdcHost = null;
			
			try
			{
				Iterator iter = AuthServer.findAllEnabledServices("m_nType = ?",
						new Integer( 5 )).iterator();
			
				while( iter.hasNext() && pdcHost == null )
				{
					AuthServer as = (AuthServer)iter.next();					
					Trace.logInfo("LoginSPNEGO.getPrimaryDomainControler", "Checking if " + as.getName() + " handles " + szDomain );
					
					String szASDomain = as.getProperty( "domain", "" );
					
					if( szDomain.equalsIgnoreCase( szASDomain ) )
					{
						Trace.logInfo("LoginSPNEGO.getPrimaryDomainControler", as.getName() + " handles " + szDomain );
						pdcHost = AuthenticatorNTDomain.lookupPDC( szDomain );
					}
				}
				
				iter = AuthServer.findAllEnabledServices("m_nType = ?",
					new Integer( 3 )).iterator();
			
				while( iter.hasNext() && pdcHost == null )
				{
					AuthServer as = (AuthServer)iter.next();					
					Trace.logInfo("LoginSPNEGO.getPrimaryDomainControler", "Checking if " + as.getName() + " handles " + szDomain );
					
					AuthenticatorActiveDirectory aad = (AuthenticatorActiveDirectory)as.getAuthenticator();
					
					if( aad.canFindNTDomain( szDomain ) )
					{
						List list = aad.getHosts();											
						
						InetSocketAddress isa = (InetSocketAddress)list.get(0);		
						
						Trace.logInfo("LoginSPNEGO.getPrimaryDomainControler", as.getName() + " handles " + szDomain );
						
						pdcHost = UniAddress.getByName( isa.getHostName() );					
					}
				}
				
				if( pdcHost == null )
				{
					Trace.logInfo("LoginSPNEGO.getPrimaryDomainControler", "Generating challenge failed: No Auth Server found");
					return null;
				}
			}
			catch( SQLException sqle )
			{
				Trace.logInfo("LoginSPNEGO.getPrimaryDomainControler", "Generating challenge failed: DB failure");
				return null;				
			}
			catch( UnknownHostException unknownhostexception )
			{
				Trace.logInfo("LoginSPNEGO.getPrimaryDomainControler", "Generating challenge failed: Could Not Look Up Controller");
				return null;
			}
			
			return pdcHost;
			
		}
		
		/**
		 * Parses an NTLM type 3 message into jcifs credentials that carry the stored challenge
		 * along with the client's LM and NT responses, so SmbSession.logon can check them at the
		 * controller. Returns null when the first 16 bytes differ from HASHES_MSG_HEADER, which
		 * also fixes both LM length fields at 24.
		 */
		private NtlmPasswordAuthentication getNtlmPasswordAuth( byte[] abyNtlmMessage, byte[] abyChallenge)
		  	throws UnsupportedEncodingException
		{
			// Check All But Lengths
			for( int x= 0; x < HASHES_MSG_HEADER.length; x++)
			{
				if( abyNtlmMessage[x] != HASHES_MSG_HEADER[x])
				{
					return null;
				}
			}
			
			try
			{
				// Each field is a security buffer, a little-endian length followed four bytes
				// later by an offset into the message: domain at 28 and 32, user at 36 and 40, LM
				// response at 12 and 16, NT response at 20 and 24.
				int nDomLen = getShort( abyNtlmMessage, 28 );
				int nDomOff = getShort( abyNtlmMessage, 32 );
				
				// Names are decoded as UTF-16LE, two bytes per character; e.g. a length of 8 gives
				// four characters.
				String szDomain = new String(abyNtlmMessage, nDomOff, nDomLen, "UTF-16LE" );
				
				int nUserLen = getShort( abyNtlmMessage, 36 );
				int nUserOff   = getShort(abyNtlmMessage, 40 );
				
				String szUser = new String(abyNtlmMessage, nUserOff, nUserLen, "UTF-16LE" );
				
				int nLMLen = getShort(abyNtlmMessage, 12);
				int nLMOff = getShort(abyNtlmMessage, 16);
							
				byte[] abyLMHash = new byte[nLMLen];
				
				// Lengths and offsets come from the client; values that point past the end of the
				// message make arraycopy or new String throw, and the exception reaches the catch
				// in processNtlm.
				System.arraycopy( abyNtlmMessage, nLMOff, abyLMHash, 0, nLMLen);
				
				int nNTLen = getShort(abyNtlmMessage, 20);
				int nNTOff = getShort(abyNtlmMessage, 24);
				
				byte[] abyNTHash = new byte[nNTLen];
				
				System.arraycopy( abyNtlmMessage, nNTOff, abyNTHash, 0, nNTLen);
				
				return new NtlmPasswordAuthentication( szDomain, szUser, abyChallenge, abyLMHash, abyNTHash );
			}
			catch( UnsupportedEncodingException uee )
			{
				Trace.logError("LoginSPNEGO:getNtlmPasswordAuth", "UTF-16LE Not Supported?", uee );
				throw uee;
			}
		}	    
}
