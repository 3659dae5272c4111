/*
 * Carries out NTLM single sign-on for a servlet request as a per-session state machine kept under
 * NTLM_STATE_KEY. handle reads the stored state and dispatches to one step. The initial step asks
 * a Windows MSIE client on a dotless host for NTLM. The challenge step takes the client's first
 * message, finds a domain controller through the enabled auth servers and returns its challenge.
 * The hashes step logs on with the client's hashes, maps the account to a single User and starts
 * auto login, and the controller's challenge and address are kept in the session between those two
 * requests.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.auth.AuthenticatorActiveDirectory;
import com.valtarex.dsview.server.auth.AuthenticatorNTDomain;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbSession;

public class LoginNTLM {

	/**
	 * Prefix of 12 bytes that isValidResponseMsg requires at the start of a client's first
	 * message; the same check gates passthrough, the challenge state and the completed state.
	 */
	private static byte[] RESPONSE_MSG_HEADER = new byte[] { 0x4e, 0x54, 0x4c, 0x4d, 0x53, 0x53, 0x50, 0x00, 0x01, 0x00, 0x00, 0x00 };
	/**
	 * Template of 40 bytes for the server's reply. generateChallenge writes the controller's
	 * challenge into a per-session clone at CHALLENGE_OFFSET, so a challenge longer than 16 bytes
	 * would not fit, and STATIC_CHALLENGE encodes the template unchanged.
	 */
	private static byte[] CHALLENGE_MSG = new byte[] { 0x4e, 0x54, 0x4c, 0x4d, 0x53, 0x53, 0x50, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x28, 0x00, 0x00, 0x00,
			0x01, -0x7e, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, };
	/**
	 * The first 16 bytes a hashes message must match in getNtlmPasswordAuth before any of its
	 * fields is read.
	 */
	private static byte[] HASHES_MSG_HEADER = new byte[] { 0x4e, 0x54, 0x4c, 0x4d, 0x53, 0x53, 0x50, 0x00, 0x03, 0x00, 0x00, 0x00, 0x18, 0x00, 0x18, 0x00 };
	private static int CHALLENGE_OFFSET = 24;

	public static final String NTLM_STATE_KEY = "_auth.ntlm.state";
	public static final String NTLM_CHALLENGE_KEY = "_auth.ntlm.challenge";
	public static final String NTLM_PDC_KEY = "_auth.ntlm.pdc";

	/**
	 * handle compares states with ==, so setState must store these very objects rather than equal
	 * Integers made elsewhere.
	 */
	public static final Integer STATE_INITIAL = new Integer(0);
	public static final Integer STATE_WAIT_FOR_CHALLENGE = new Integer(1);
	public static final Integer STATE_WAIT_FOR_HASHES = new Integer(2);
	public static final Integer STATE_COMPLETE = new Integer(3);

	public static final String AUTHENTICATE_HEADER = "WWW-Authenticate";
	public static final String AUTHENTICATE_TYPE = "NTLM";
	public static final String AUTHORIZATION_HEADER = "Authorization";
	/**
	 * Base64 of the template with no controller challenge written in; it is sent when the exchange
	 * should look answered but no logon is meant to follow.
	 */
	public static final String STATIC_CHALLENGE = StringUtilities.encodeAsBase64(CHALLENGE_MSG);

	public static final String USER_AGENT_HEADER = "User-Agent";
	/**
	 * Matched with surrounding spaces, so each token must appear as a separate word in the
	 * User-Agent.
	 */
	public static final String MSIE_ID = " MSIE ";
	public static final String WIN32_ID = "Windows";
	public static final String OPERA_ID = " Opera ";

	LoginNTLM() {
	}

	/**
	 * Grabs the msg from an Auth Header and decodes the type message before trying to respond with static information (unformatted).
	 */
	boolean passthrough(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Unlike the state handlers, there is no check for the NTLM prefix here. Any header longer
		// than four characters has its first five dropped, e.g. "NTLM abc" leaves "abc". Returns
		// true only after a 401 carrying the static challenge has been sent.
		String szAuthHeader = request.getHeader(LoginNTLM.AUTHORIZATION_HEADER);
		if (szAuthHeader != null && szAuthHeader.length() > AUTHENTICATE_TYPE.length()) {
			szAuthHeader = szAuthHeader.substring(AUTHENTICATE_TYPE.length() + 1).trim();

			byte[] abyNtlmMessage = null;
			try {
				abyNtlmMessage = StringUtilities.decodeBase64(szAuthHeader);
			} catch (ExceptionInvalidArgument eia) {
				Trace.logInfo("LoginNTLM:passthrough", "Auth Header could be decoded from Base64. Give up");
				return false;
			}

			if (isValidResponseMsg(abyNtlmMessage)) {
				response.setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_TYPE + ' ' + STATIC_CHALLENGE);
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return true;
			}
		}
		return false;
	}

	boolean handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Creates the session when needed, because the whole state machine lives in it.
		HttpSession session = request.getSession(true);

		Integer state = (Integer) session.getAttribute(NTLM_STATE_KEY);
		// With no stored state, a request already carrying Authorization is treated as finished so
		// no new exchange starts; otherwise handling begins at STATE_INITIAL, which is itself
		// never stored.
		if (state == null) {
			Trace.logInfo("LoginNTLM", "State Unknown.. Check What Browser Thinks");
			if (request.getHeader(AUTHORIZATION_HEADER) != null) {
				Trace.logInfo("LoginNTLM", "Completed State");
				state = STATE_COMPLETE;
				setState(session, STATE_COMPLETE);
			} else {
				Trace.logInfo("LoginNTLM", "Initialized State");
				state = STATE_INITIAL;
			}
		}

		// True means the handler has produced the response, either a 401 challenge or the auto
		// login; false leaves the response to the caller, possibly with a 401 status already set.
		if (state == STATE_INITIAL) {
			Trace.logInfo("LoginNTLM", "Processing Initial State");
			if (processInitialState(request, response, session)) {
				Trace.logInfo("LoginNTLM", "Requesting Browser to Perform NTLM");
				return true;
			}
		} else if (state == STATE_WAIT_FOR_CHALLENGE) {
			Trace.logInfo("LoginNTLM", "Processing Challenge State");
			if (processChallengeState(request, response, session)) {
				Trace.logInfo("LoginNTLM", "Replying with Challenge Message");
				return true;
			}
		} else if (state == STATE_WAIT_FOR_HASHES) {
			Trace.logInfo("LoginNTLM", "Processing Hashes from Client");
			if (processHashesState(request, response, session)) {
				Trace.logInfo("LoginNTLM", "Hashed Processed Successfully");
				return true;
			}
		} else if (state == STATE_COMPLETE) {
			Trace.logInfo("LoginNTLM", "In a Completed State");
			if (processCompletedState(request, response, session)) {
				Trace.logInfo("LoginNTLM", "Done Processing Compelted State");
				return true;
			}
		}
		return false;
	}

	/**
	 * If no user is logged in and the browser is IE on Windows reaching an intranet host without an Auth Header, ask for NTLM. Otherwise move to the complete state.
	 */
	private boolean processInitialState(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		// A user already bound to the thread needs no single sign-on.
		User user = User.getThreadUser();
		if (user != null) {
			Trace.logInfo("LoginNTLM", "Already Logged In. Moving to Completed State");
			setState(session, STATE_COMPLETE);
			return false;
		}

		String szUserAgent = request.getHeader(USER_AGENT_HEADER);
		// Requires both " MSIE " and "Windows" and no " Opera ", so a null agent or any other
		// browser ends the exchange at once.
		if (szUserAgent == null || szUserAgent.indexOf(MSIE_ID) == -1 || szUserAgent.indexOf(WIN32_ID) == -1 || szUserAgent.indexOf(OPERA_ID) != -1) {
			Trace.logInfo("LoginNTLM", "Not IE on Win32. Moving to Completed State");
			setState(session, STATE_COMPLETE);
			return false;
		}

		String szHost = request.getServerName();
		// A server name containing any dot counts as non-intranet; only a bare host name such as
		// "portal" goes on.
		if (szHost == null || szHost.indexOf('.') != -1) {
			Trace.logInfo("LoginNTLM", "Not an Intranet Address. Moving to Completed State");
			setState(session, STATE_COMPLETE);
			return false;
		}

		String szAuthHeader = request.getHeader("Authorization");
		if (szAuthHeader == null) {
			Trace.logInfo("LoginNTLM", "No Auth Header... So Issue the challenge");
			// Returns false even here: the bare NTLM header and 401 status are set and the caller
			// writes the body, and the client's next request then lands in the challenge state.
			setState(session, STATE_WAIT_FOR_CHALLENGE);
			response.addHeader(AUTHENTICATE_HEADER, AUTHENTICATE_TYPE);
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			return false;
		}

		Trace.logInfo("LoginNTLM", "Unintelligible Headers. Moving to Completed State");
		setState(session, STATE_COMPLETE);
		return false;
	}

	/**
	 * If the user responds correctly with a Type-1 response, challenge them. If he responds incorrectly, set to a complete state, but continue processing.
	 */
	private boolean processChallengeState(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws IOException {
		String szAuthHeader = request.getHeader(AUTHORIZATION_HEADER);
		if (szAuthHeader == null) {
			Trace.logInfo("LoginNTLM", "No Auth Header. Moving to Completed State");
			setState(session, STATE_COMPLETE);
			return false;
		}

		szAuthHeader = szAuthHeader.trim();
		// After trimming, the header must start with exactly "NTLM "; a header in any other scheme
		// ends the exchange.
		if (!szAuthHeader.startsWith(AUTHENTICATE_TYPE + ' ')) {
			Trace.logInfo("LoginNTLM", "Auth header is does not start with NTLM. Moving to Completed State");
			setState(session, STATE_COMPLETE);
			return false;
		}

		szAuthHeader = szAuthHeader.substring(AUTHENTICATE_TYPE.length() + 1).trim();

		byte[] abyNtlmMessage = null;
		try {
			abyNtlmMessage = StringUtilities.decodeBase64(szAuthHeader);
		} catch (ExceptionInvalidArgument eia) {
			Trace.logInfo("LoginNTLM", "Message was not valid Base64. Moving to Completed State");
			setState(session, STATE_COMPLETE);
			return false;
		}

		if (isValidResponseMsg(abyNtlmMessage)) {
			Trace.logInfo("LoginNTLM", "Generating Challenge");
			// Null means no auth server handles the client's domain, or the controller gave no
			// challenge.
			String szChallenge = generateChallenge(abyNtlmMessage, session);
			if (szChallenge != null) {
				Trace.logInfo("LoginNTLM", "Sent Challenge to known domain");
				setState(session, STATE_WAIT_FOR_HASHES);
				response.setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_TYPE + ' ' + szChallenge);
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return true;
			}

			// Answering with the static challenge keeps the client from failing at this point, but
			// the state is now complete, so the hashes it sends next are never checked.
			Trace.logInfo("LoginNTLM", "Domain unknown? Play along. Moving to Completed State");
			setState(session, STATE_COMPLETE);
			response.setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_TYPE + ' ' + STATIC_CHALLENGE);
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return true;
		}

		Trace.logInfo("LoginNTLM", "Was not a valid response. Moving to Completed State");
		setState(session, STATE_COMPLETE);
		return false;
	}

	/**
	 * Attempt to authenticate a user. If there is a failure at all, set to the complete state and give up.
	 */
	private boolean processHashesState(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws IOException {
		// No matter what happens here, we should complete the process. Dont ask any more questions.
		setState(session, STATE_COMPLETE);

		// Every false return below leaves this 401 status in place for the caller.
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);

		// Get the Auth Message
		String szAuthHeader = request.getHeader(AUTHORIZATION_HEADER);
		if (szAuthHeader == null) {
			Trace.logInfo("LoginNTLM", "No Auth Header. Give up.");
			return false;
		}

		szAuthHeader = szAuthHeader.trim();
		if (!szAuthHeader.startsWith(AUTHENTICATE_TYPE + ' ')) {
			Trace.logInfo("LoginNTLM", "Auth header didn't start with NTLM. Give up");
			return false;
		}

		szAuthHeader = szAuthHeader.substring(AUTHENTICATE_TYPE.length() + 1).trim();

		byte[] ntlmMessage = null;
		try {
			ntlmMessage = StringUtilities.decodeBase64(szAuthHeader);
		} catch (ExceptionInvalidArgument eia) {
			Trace.logInfo("LoginNTLM", "Auth HEader could be decoded from bas64. Give up");
			return false;
		}

		// The challenge saved by generateChallenge is paired with these hashes; if that step never
		// stored one, the attribute is null here.
		NtlmPasswordAuthentication ntlmpa = getNtlmPasswordAuth(ntlmMessage, (byte[]) session.getAttribute(NTLM_CHALLENGE_KEY));
		if (ntlmpa != null) {
			Trace.logInfo("LoginNTLM", "Got NTLM Password Auth Structure for " + ntlmpa.getDomain() + "\\" + ntlmpa.getUsername());
			// Authenticate with the hashes
			try {
				UniAddress uaPDC = (UniAddress) session.getAttribute(NTLM_PDC_KEY);
				Trace.logInfo("LoginNTLM", "Found PDC? " + uaPDC);
				// Logs on at the controller recorded for this session; a rejected logon throws and
				// is caught below, ending in failure.
				SmbSession.logon(uaPDC, ntlmpa);
				Trace.logInfo("LoginNTLM", "Logon Succeeded");

				// Ok. Now a masquerrading problem rears its ugly head. Check
				// all applicable authservers to verify that we are who we say
				// we are
				// AND only allow the user in if and only if only one distinct
				// match exists
				List list = AuthServer.findAllEnabledServices("m_nType = ? OR m_nType = ?", new Object[] { new Integer(3), new Integer(5) });

				User user = null;
				int nAuthServerCnt = 0;
				String szAcceptedUsername = null;
				AuthServer userAuthServer = null;
				// Only enabled servers of types 3 and 5 are scanned, the same two kinds
				// generateChallenge uses to find a controller.
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					AuthServer as = (AuthServer) iter.next();
					Trace.logInfo("LoginNTLM", "Checking " + as.getName());
					String szUsername = ntlmpa.getUsername();
					String szDomain = ntlmpa.getDomain();
					// A type 3 server resolves the NT domain and name to its own user name, null
					// if unknown; a type 5 server keeps the name only if its domain property
					// matches and the user exists there.
					switch (as.getType()) {
					case 3:
						// Check for the domain in our domain
						AuthenticatorActiveDirectory aad = (AuthenticatorActiveDirectory) as.getAuthenticator();
						szUsername = aad.findNTUser(ntlmpa.getDomain(), szUsername);
						break;
					case 5:
						if (!as.getProperty("domain", "").equalsIgnoreCase(szDomain) || !as.getAuthenticator().userExists(szUsername, null)) {
							szUsername = null;
						}
						break;
					}
					Trace.logInfo("LoginNTLM", "User is now " + szUsername);

					if (szUsername != null) {
						// Only servers that have user groups count toward a virtual login. The
						// last one counted is remembered, which means something only when the
						// count ends at 1.
						if (as.getUserGroups().size() > 0) {
							userAuthServer = as;
							szAcceptedUsername = szUsername;
							nAuthServerCnt++;
							Trace.logInfo("LoginNTLM", "External groups exist for " + as.getName() + ". Total " + nAuthServerCnt);
						}

            // A stored non-virtual user under this name and server wins; two such matches across
            // servers abort the login.
            User tmpUser = User.find("m_szName = ? AND m_lAuthServerId = ? AND m_byVirtual = ?", new Object[] { szUsername, as, Boolean.FALSE });
						if (tmpUser != null) {
							if (user == null) {
								Trace.logError("LoginNTLM:processHashesState", "Non Virtual User found!");
								user = tmpUser;
							} else {
								Trace.logError("LoginNTLM:processHashesState", "Multiple Users Match.. Failing");
								return false;
							}
						}
					}
				}

				if (user == null) {
					Trace.logInfo("LoginNTLM", "No User Found.. Check For Virtual");
					// Example: with no stored user and two servers with groups that both know the
					// name, the count is 2, so the login is refused rather than picking a server.
					if (nAuthServerCnt != 1) {
						Trace.logInfo("LoginNTLM", "Number of Auth Servers Found was not 1 was actually " + nAuthServerCnt);
						return false;
					}

					// Builds a virtual user for the single counted server; attemptVirtualUserLogin
					// returns the user to log in, or null.
					user = GlobalInjectService.getService(User.class);
					user.setName(szAcceptedUsername);
					user.setDomain(userAuthServer.getDomain());
					user.setAuthServer(userAuthServer);
					user.setVirtual(true);
					user.setPreemptionLevel(0);
					user.setSuspicious(false);
					Trace.logInfo("LoginNTLM", "Attempting to find Virt User");
					user = LoginHelper.attemptVirtualUserLogin(user, request.getSession());

					if (user == null) {
						Trace.logInfo("LoginNTLM", "Did not find Virt User");
						return false;
					}
				}

				// Applies to stored and virtual users alike.
				if (user.isServiceAccount()) {
					Trace.logInfo("LoginNTLM", "Service Accounts cannot use SSO");
					return false;
				}

				Trace.logInfo("LoginNTLM", "Valid account found. Start Auto Login");
				LoginHelper.startAutoLogin(request, response, user);
				return true;
			} catch (Exception ex) {
				Trace.logError("LoginNTLM:processHashesState", "Could Not Auth", ex);
			}
		}

		Trace.logInfo("LoginNTLM", "Login Failed. Give up.");
		return false;
	}

	/**
	 * Just return a HTTP 401 if we receive the right message. Told you we didn't want to bother the user again.
	 */
	private boolean processCompletedState(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws IOException {
		// Keeps answering a client's first message with the static challenge so it gets no real
		// challenge again; anything else returns false and the caller continues.
		String szAuthHeader = request.getHeader(AUTHORIZATION_HEADER);
		if (szAuthHeader == null) {
			Trace.logInfo("LoginNTLM", "No Auth Header, then no more processing.");
			return false;
		}

		szAuthHeader = szAuthHeader.trim();
		if (!szAuthHeader.startsWith(AUTHENTICATE_TYPE + ' ')) {
			Trace.logInfo("LoginNTLM", "Auth Header doesn't start with NTLM, no more processing");
			return false;
		}

		szAuthHeader = szAuthHeader.substring(AUTHENTICATE_TYPE.length() + 1).trim();

		byte[] abyNtlmMessage = null;
		try {
			abyNtlmMessage = StringUtilities.decodeBase64(szAuthHeader);
		} catch (ExceptionInvalidArgument eia) {
			Trace.logInfo("LoginNTLM", "Auth Header not base64, no more processing");
			return false;
		}

		if (isValidResponseMsg(abyNtlmMessage)) {
			response.setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_TYPE + ' ' + STATIC_CHALLENGE);
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			Trace.logInfo("LoginNTLM", "Auth Header valid, send psuedo challenge");
			return true;
		}

		Trace.logInfo("LoginNTLM", "Something failed, no more processing");

		// Now this really shouldnt happen.
		setState(session, STATE_COMPLETE);

		return false;
	}

	private short getShort(byte[] abyData, int nIdx) {
		// Reads a little-endian 16-bit field, e.g. bytes 0x10 then 0x00 give 16. Values of 0x8000
		// and above come back negative, which isInBounds rejects.
		return (short) ((abyData[nIdx] & 0xff) | ((abyData[nIdx + 1] & 0xff) << 8));
	}

	private boolean isInBounds(byte[] abyData, int nOff, int nLen) {
		// Written as nOff <= length - nLen so that a large offset plus length cannot overflow.
		// With a 50-byte array, offset 40 and length 10 pass, while offset 41 fails.
		return nOff >= 0 && nLen >= 0 && nOff <= abyData.length - nLen;
	}

	private NtlmPasswordAuthentication getNtlmPasswordAuth(byte[] abyNtlmMessage, byte[] abyChallenge) {
		// At least 42 bytes are needed because the highest field read is the two-byte user offset
		// at 40.
		if (abyNtlmMessage == null || abyNtlmMessage.length < 42) {
			return null;
		}

		// Verify the header
		for (int x = 0; x < HASHES_MSG_HEADER.length; x++) {
			if (abyNtlmMessage[x] != HASHES_MSG_HEADER[x])
				return null;
		}

		// Get the domain
		try {
			// Fields as read here: domain length at 28 and offset at 32, user length at 36 and
			// offset at 40, LM hash offset at 16 and NT hash offset at 24. Each hash is taken as
			// 24 bytes from its offset.
			int nDomLen = getShort(abyNtlmMessage, 28);
			int nDomOff = getShort(abyNtlmMessage, 32);
			if (!isInBounds(abyNtlmMessage, nDomOff, nDomLen)) {
				return null;
			}
			// Names in this message are read as UTF-16LE, while generateChallenge reads the domain
			// in the first message as ISO-8859-1.
			String szDomain = new String(abyNtlmMessage, nDomOff, nDomLen, "UTF-16LE");

			// Get the User
			int nUserLen = getShort(abyNtlmMessage, 36);
			int nUserOff = getShort(abyNtlmMessage, 40);
			if (!isInBounds(abyNtlmMessage, nUserOff, nUserLen)) {
				return null;
			}
			String szUser = new String(abyNtlmMessage, nUserOff, nUserLen, "UTF-16LE");

			// Get LM Hash
			int nLMOff = getShort(abyNtlmMessage, 16);
			if (!isInBounds(abyNtlmMessage, nLMOff, 24)) {
				return null;
			}
			byte[] abyLMHash = new byte[24];
			System.arraycopy(abyNtlmMessage, nLMOff, abyLMHash, 0, 24);

			// Get NT Hash
			int nNTOff = getShort(abyNtlmMessage, 24);
			if (!isInBounds(abyNtlmMessage, nNTOff, 24)) {
				return null;
			}
			byte[] abyNTHash = new byte[24];
			System.arraycopy(abyNtlmMessage, nNTOff, abyNTHash, 0, 24);

			// The challenge passed in travels with the hashes so that SmbSession.logon can check
			// them against it.
			return new NtlmPasswordAuthentication(szDomain, szUser, abyChallenge, abyLMHash, abyNTHash);
		} catch (UnsupportedEncodingException uee) {
			Trace.logError("FilterNTLMAuth:processHashes", "UTF-16LE Not Supported?", uee);
			return null;
		}
	}

	private boolean isValidResponseMsg(byte[] abyMsg) {
		// Only the 12-byte prefix is compared; the rest of the message is not inspected.
		if (abyMsg == null || abyMsg.length < RESPONSE_MSG_HEADER.length) {
			return false;
		}
		for (int x = 0; x < RESPONSE_MSG_HEADER.length; x++) {
			if (abyMsg[x] != RESPONSE_MSG_HEADER[x])
				return false;
		}
		return true;
	}

	private String generateChallenge(byte[] abyNtlmMessage, HttpSession session) {
		// Get the domain
		if (abyNtlmMessage.length < 22) {
			Trace.logInfo("LoginNTLM", "Generating challenge failed: No domain");
			return null;
		}
		// The earlier length check of 22 bytes covers this domain length at 16 and offset at 20.
		int nDomLen = getShort(abyNtlmMessage, 16);
		int nDomOff = getShort(abyNtlmMessage, 20);
		if (!isInBounds(abyNtlmMessage, nDomOff, nDomLen)) {
			Trace.logInfo("LoginNTLM", "Generating challenge failed: No domain");
			return null;
		}
		String szDomain;
		try {
			szDomain = new String(abyNtlmMessage, nDomOff, nDomLen, "ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			Trace.logError("FilterNTLMAuth:generateChallenge", "ISO-8859-1 Not Supported?", uee);
			return null;
		}

		Trace.logInfo("LoginNTLM", "Generating challenge for " + szDomain);
		if (szDomain == null) {
			Trace.logInfo("LoginNTLM", "Generating challenge failed: No domain");
			return null;
		}

		// Find out who to ask
		UniAddress pdcHost = null;
		try {

			// First check to see if any domain matches

			Iterator iter = null;

			// First pass: type 5 servers whose domain property equals the client's domain,
			// ignoring case. The loop stops once a controller address is set.
			List list = AuthServer.findAllEnabledServices("m_nType = ?", new Integer(5));
			iter = list.iterator();

			while (iter.hasNext() && pdcHost == null) {
				AuthServer as = (AuthServer) iter.next();

				Trace.logInfo("LoginNTLM", "Checking if " + as.getName() + " handles " + szDomain);
				String szASDomain = as.getProperty("domain", "");
				if (szDomain.equalsIgnoreCase(szASDomain)) {
					Trace.logInfo("LoginNTLM", as.getName() + " handles " + szDomain);
					pdcHost = AuthenticatorNTDomain.lookupPDC(szDomain);
				}
			}

			// Now get desperate. Check to see if anyone grabbed the
			// domain info from the initial query

			list = AuthServer.findAllEnabledServices("m_nType = ?", new Integer(3));
			// Second pass, skipped once a controller is known: the first type 3 server whose
			// directory can find the domain supplies its first host as the controller.
			iter = list.iterator();

			while (iter.hasNext() && pdcHost == null) {
				AuthServer as = (AuthServer) iter.next();

				Trace.logInfo("LoginNTLM", "Checking if " + as.getName() + " handles " + szDomain);
				AuthenticatorActiveDirectory aad = (AuthenticatorActiveDirectory) as.getAuthenticator();

				if (aad.canFindNTDomain(szDomain)) {
					List aList = aad.getHosts();
					InetSocketAddress isa = (InetSocketAddress) aList.get(0);
					Trace.logInfo("LoginNTLM", as.getName() + " handles " + szDomain);
					pdcHost = UniAddress.getByName(isa.getHostName());
				}
			}

			if (pdcHost == null) {
				Trace.logInfo("LoginNTLM", "Generating challenge failed: No Auth Server found");
				return null;
			}

		} catch (SQLException sqle) {
			Trace.logInfo("LoginNTLM", "Generating challenge failed: DB failure");
			return null;
		} catch (UnknownHostException unknownhostexception) {
			Trace.logInfo("LoginNTLM", "Generating challenge failed: Could Not Look Up Controller");
			return null;
		}

		// We need to modify this per session, so clone it
		byte[] abyChallengeMsg = CHALLENGE_MSG.clone();

		byte[] abyChallenge = null;
		// Challenge and controller are saved together so processHashesState can pair them on the
		// next request; on an SMB or lookup error nothing is saved and null is returned.
		try {
			Trace.logInfo("LoginNTLM", "Looked up PDC " + pdcHost);
			// Ask the PDC for a challenge
			abyChallenge = SmbSession.getChallenge(pdcHost);
			session.setAttribute(NTLM_CHALLENGE_KEY, abyChallenge);
			session.setAttribute(NTLM_PDC_KEY, pdcHost);
		} catch (SmbException smbexception) {
		} catch (UnknownHostException unknownhostexception) {
		}

		if (abyChallenge == null) {
			Trace.logInfo("LoginNTLM", "No challenge generated");
			return null;
		}

		// Apply the challenge
		System.arraycopy(abyChallenge, 0, abyChallengeMsg, CHALLENGE_OFFSET, abyChallenge.length);

		// The challenge has been written from byte 24 of the clone only, so the shared template
		// and STATIC_CHALLENGE stay unchanged.
		Trace.logInfo("LoginNTLM", "Challegne generated and returned.");
		return StringUtilities.encodeAsBase64(abyChallengeMsg);
	}

	private final void setState(HttpSession session, Integer nState) {
		session.setAttribute(NTLM_STATE_KEY, nState);
	}

	/**
	 * Returns the one enabled type 5 server whose domain property matches ignoring case, or null
	 * when none or more than one match.
	 */
	private AuthServer getAuthServer(String szDomain) throws SQLException {
		AuthServer asMatch = null;

		List list = AuthServer.findAllEnabledServices("m_nType = ?", new Integer(5));
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			AuthServer as = (AuthServer) iter.next();
			if (as.getProperty("domain").equalsIgnoreCase(szDomain)) {
				if (asMatch == null)
					asMatch = as;
				else
					return null;
			}
		}
		return asMatch;
	}

}
