package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.servlet.DSViewFilter;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.dsview.server.util.SessionMonitor;
import com.valtarex.dsview.server.webservices.common.CredentialInfoType;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.SessionHeaderType;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SessionHeaderHandler extends BasicHandler {
	
	private static final Logger m_logger = Logger.getLogger("dsview.sdk.webservice");

	public static final String HEADER_NS = "urn:common:webservices:server:dsview:valtarex:com";
	
	public static final String HEADER_NAME = "sessionHeader";
	
	public static final String SESSION_HEADER_TYPE_NS = "urn:common:webservices:server:dsview:valtarex:com";
	
	public static final String SESSION_HEADER_TYPE_NAME = "SessionHeaderType";
	
	public static final QName SESSION_HEADER_TYPE =
							new QName(SESSION_HEADER_TYPE_NS, SESSION_HEADER_TYPE_NAME);
	
	

	public boolean canHandleBlock(QName qname) {
		if (HEADER_NS.equals(qname.getNamespaceURI()) && HEADER_NAME.equals(qname.getLocalPart())) {
			return true;
		}
		return false;
	}

	public void invoke(MessageContext context) throws AxisFault {
		m_logger.finer("Processing Session Header");
		
		// Make sure the web services have not been disabled (will throw AxisFault if necessary).
		WebServiceHelper.checkWebServiceEnabled();

		/*
		 * If we have passed the pivot then we need to handle the
		 * response. This basically means we need to properly package
		 * the return session header. Otherwise we need to process
		 * the request, basically authenticating the user information
		 * if any is provided
		 */
		if (context.getPastPivot()) {
			invokeResponse(context);
		} else {
			invokeRequest(context);
		}
	}

	private void invokeRequest(MessageContext context) throws AxisFault {
		m_logger.finer("Processing Session Header - invokeRequest()");
		/*
		 * Step 1 - Locate and retrieve the Session Header from
		 * the soap message
		 */
		Message msg = context.getRequestMessage();
		if (msg == null) {
			m_logger.fine("Unable to get request message");
			throw WebServiceHelper.createFault(FaultType.BadCredentials);
		}
		
		SessionHeaderType sessionHeader = null;
		SOAPHeaderElement header = null;
		try {
			SOAPEnvelope env = msg.getSOAPEnvelope();
			header = env.getHeaderByName(HEADER_NS, HEADER_NAME);
			if (header != null) {
				sessionHeader = (SessionHeaderType)header.getValueAsType(SESSION_HEADER_TYPE);
			}
		} catch (AxisFault e) {
			/*
			 * The envelope or the header value could not be read, so the
			 * message is messed up and we want to return bad credentials
			 * since we can't authenticate the user.
			 */
			Trace.logError("Axis Fault", e.toString());
			m_logger.fine("Unable to get desired data from message");
			throw WebServiceHelper.createFault(FaultType.BadCredentials);
		} catch(Exception e) {
			/*
			 * This would mean that the value we are retrieving is
			 * not the correct type which should not happen, however
			 * it should still be caught for the fail safe.  If the type
			 * is wrong then the message is messed up so we want
			 * to bad credentials since we can't authenticate the user.
			 */
			m_logger.fine("Unable to get credentials from header");
			throw WebServiceHelper.createFault(FaultType.BadCredentials);			
		}
		/*
		 * Step 2   - Sync the DSView Session with the Current Servlet Session.
		 */
		HttpServletRequest httpRequest = WebServiceHelper.getHttpServletRequest();
		// Get the HttpSession from the HttpServletRequest
		HttpSession httpSession = httpRequest.getSession(false);
		/*
		 * Without an existing session there is no state to work with,
		 * so fail with a System Error.
		 */
		if (httpSession == null) {
			m_logger.fine("No session associated with HTTP Request");
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}

		if (sessionHeader == null) {
			/*
			 * If there is no session header we want to continue using the session associated with
			 * some HTTP layer as well as ensuring that all threads that are running are
			 * associated with the HTTP layer
			 */
			WebServiceHelper.setCurrentSession(httpSession);
			return;
		}
		
		// At this point we now will handle user authentication	
		CredentialInfoType credentials = sessionHeader.getCredentials();
		/*
		 * Method to manage all user authentication.  At this point we have
		 * a valid httpsession and a session header, however if the credentials
		 * are null in the structure but the session id is valid to an OLD session,
		 * we assume that this is a valid authentication request which has already
		 * taken place.  The expected return will be an HttpSession to associate
		 * with this request.  If for some reason this HttpSession is not the same as
		 * the current one, the current one will need to be invalidated unless they
		 * are now the same.
		 */
		HttpSession authSession = authenticate(httpRequest, httpSession, credentials);
		/*
		 * At this point we should have all of our information properly, however we have
		 * one more thing we should do.  All additional web services should be associated
		 * with the current session so set this value now.
		 */
		WebServiceHelper.setCurrentSession(authSession);	
		/*
		 * If the sessions are not equal then the HTTP session is no longer
		 * needed, so invalidate it
		 */
		if (!httpSession.getId().equals(authSession.getId())) {
			httpSession.invalidate();
		}
		/*
		 * At this point we should store the session header in order to update it in the response
		 * so the client has knowledge of the session they are using.  The response will also use
		 * this to ensure cleanup for super users when they create a session which isn't the same as them.
		 */
		context.setProperty(WebServiceHelper.DSVIEW_SESSION_HEADER, sessionHeader);
		/*
		 * Don't forget, we have processed the header and we have been charged with this
		 * responsibility
		 */
		header.setProcessed(true);
	}
	
	private void invokeResponse(MessageContext context) throws AxisFault {
		m_logger.finer("Processing Session Header - invokeResponse()");
		/*
		 * Step 1: Retrieve the current response message
		 */
		Message msg = context.getResponseMessage();
		if (msg == null) {
			m_logger.fine("Unable to get Response Message");
			throw WebServiceHelper.createFault(FaultType.BadCredentials);
		}
		/*
		 * Step 2: Retrieve the session header which was used in the request
		 */
		SessionHeaderType sessionHeader =
			(SessionHeaderType)context.getProperty(WebServiceHelper.DSVIEW_SESSION_HEADER);
		// Verify we have a session header we want to place into the response
		if (sessionHeader == null) {
			return;
		}		
		/*
		 * Step 3: Setup the soap envelope data. In this case we simply
		 * add it to the message but that's it.  No other data needs to
		 * be manipulated except the session header type.
		 */
		try {
			SOAPEnvelope env = msg.getSOAPEnvelope();
			SOAPHeaderElement header = new SOAPHeaderElement(HEADER_NS, HEADER_NAME, sessionHeader);
			env.addHeader(header);
		} catch (AxisFault e) {
			m_logger.fine("Unable to package envelope for response");
			throw WebServiceHelper.createFault(FaultType.BadCredentials);
		}
		/*
		 * At this point it is in the user's best interest to clean up any session which may exist.
		 * This case can only occur if the session header type specified a session id which is not the
		 * same session currently in use.  We however still linger on the same HTTP session
		 */
		HttpServletRequest httpRequest = WebServiceHelper.getHttpServletRequest();
		// Get the HttpSession from the HttpServletRequest
		HttpSession httpSession = httpRequest.getSession(false);
		/*
		 * If the Session is null than we are not in a pure web services case
		 * so we don't care beause the session was never created.
		 */
		if (httpSession != null) {
			// Verify that the session id's are not equal
			if (!httpSession.getId().equals(sessionHeader.getCredentials().getSessionId())) {
				DSViewFilter.cleanupSession(
						SessionMonitor.getSession(sessionHeader.getCredentials().getSessionId()));
			}
		}
	}
	
	private HttpSession authenticate(HttpServletRequest httpRequest,
												 HttpSession httpSession,
												 CredentialInfoType credentials) throws AxisFault {
		/*
		 * Placeholder for user information
		 */
		User user = null;
		/*
		 * Placeholder to ensure that the session we are using is
		 * verified against us so we don't log into a new session
		 * after a successful login because of previous login error
		 * states.
		 */
		HttpSession session = null;
		m_logger.finer("Performing authentication");
		/*
		 * Session ID cannot be null or '' and they cannot be different.
		 */
		if ((credentials.getSessionId() != null) &&
			(credentials.getSessionId().length() > 0)) {
			/*
			 * We will not do anything with session information that is not valid.
			 * If we find out it is invalid then we need to assume that the request
			 * is serious about logging in a new user.
			 */
			session = SessionMonitor.getSession(credentials.getSessionId());
			/*
			 * Step 1: Verify the session we have represents and active session of
			 * which we should use.  The best case that can occur here is that the
			 * session ids match and the usernames match
			 */
			if (session != null) {
				/*
				 * At this point take the session and put it in range of the filter in order to obtain correct
				 * part of the sdk prefs object.
				 */
				if (!httpSession.getId().equals(session.getId())) {
					m_logger.finer("Using session specified in Web Service Header");
					try {
						DSViewFilter.setupSession(httpRequest, session);
					} catch (ServletException servletException) {
						m_logger.fine("Problem setting up session - ServletException");
						throw WebServiceHelper.createFault(FaultType.BadCredentials);
					} catch (IOException ioException) {
						m_logger.fine("Problem setting up session - IOException");
						throw WebServiceHelper.createFault(FaultType.BadCredentials);
					}
				}
				// Obtain the user associated with the session
				user = User.getThreadUser();
				if (user == null) {
					credentials.setSessionId(null);
				} else if ((credentials.getUsername() != null) &&
							(credentials.getUsername().length() > 0)) {
					// Verify that the usernames are equal
					if (!user.getName().equals(credentials.getUsername())) {
						credentials.setSessionId(null);
					}
				}
			} else {
				/*
				 * The session id does not refer to a known session, so fall back to
				 * the session associated with the current HttpSession (which exists
				 * at this point) and require a new login.
				 */
				m_logger.finer("Using session associated with HTTP Session/Layer");
				session = httpSession;
				credentials.setSessionId(null);
			}
			/*
			 * Basically we want to double check to make sure we use the old
			 * session and that we don't switch users without explicitly saying
			 * 'I want a new session'
			 */
			if (credentials.getSessionId() != null) {
				return session;
			}
		} else {
			// In this case we use the session associated with some HTTP Layer
			m_logger.finer("Using session associated with HTTP Session/Layer");
			session = httpSession;
		}
		/*
		 * Step 2:  The only remaining case is where the new session needs to
		 * be logged in either as a new user, or as the same user.  However, the
		 * rules still have changed.  Basically this login MUST replace any user
		 * which exists within the current session, and the session previous to
		 * this login should simply become 'cleaned up';
		 */
		// First get the username isolated.
		String szUsername = credentials.getUsername();
		String szServicename = credentials.getServicename();
		// Now authenticate the user
		ActionErrors errors = new ActionErrors();
		user = LoginHelper.authenticateUser(
						szServicename != null ? szServicename : szUsername,
						credentials.getPassword(),
						credentials.getZonename(),
						errors, session, null);
		/*
		 * If the user is null but we have another credentials map,
		 * then we notify the client that he needs to prompt the user
		 * for the expired password. Otherwise, we return an Bad Credentials
		 * fault
		 */
		if (user == null && LoginHelper.getCredentialsMap(session) != null) {
			throw WebServiceHelper.createFault(FaultType.PromptingRequired);
		}
		/*
		 * The user name can be specified 1 of 2 ways.  It can be specified
		 * using a user name, or it can be specified using a service account name.
		 * If a service account name, a user name will have been left blank
		 * meaning we want to log into the standard service account.  If a user
		 * name is specified, the user associated with the login will be an
		 * impersonating service account.
		 *
		 * So handle these cases.  If the user logged in here is a service account
		 * and the user name was not provided, no problem, simply continue. If
		 * the service account credentials were specified we need to try to
		 * look up the user
		 */
		if (user != null) {
			try {
				if (szServicename != null) {
					if (szUsername != null) {
						if (!user.isServiceAccount()) {
							throw WebServiceHelper.createFault(FaultType.BadCredentials);
						}
						User impersonatee = LoginHelper.getUser(user.getDomain(), szUsername, null);
						if (impersonatee == null) {
							throw WebServiceHelper.createFault(FaultType.BadCredentials);
						} else if (impersonatee.isServiceAccount()) {
							throw WebServiceHelper.createFault(FaultType.BadCredentials);
						}
						impersonatee.setImpersonator(user);
						user = impersonatee;
					}
				} else if (user.isServiceAccount()) {
					throw WebServiceHelper.createFault(FaultType.BadCredentials);
				}
			} catch (SQLException sqle) {
				m_logger.fine("Problem checking user type.");
				throw WebServiceHelper.createFault(FaultType.SystemError);
			}
		}
		/*
		 * At this point we need to attempt to perform the login.  If the user is not
		 * null then we should be able to use the loginUser() method in LoginHelper
		 * to perform the work of setting up required state information, however
		 * this state information MUST be placed into the current session we are
		 * working on which with a web service may not be the same session we
		 * normally work on
		 */
		if (user != null) {

			LoginHelper.loginUser(httpRequest, user, session);
			/* 
			 * Now that we have logged in a user, some strange things may of occurred resulting
			 * in login failure even though the verification earlier allowed this case.
			 * Because of this, double check to ensure the user is OK.
			 * 
			 * This case can occur on any password test such as a login failed limit
			 * or the password is expired
			 */
			if (session.getAttribute("_password_expired") != null) {
            	session.invalidate();
            	session = null;
            	m_logger.fine("The user's password has expired. Logging out session.");
            	throw WebServiceHelper.createFault(FaultType.UserPasswordExpired);
			}
			/* 
			 * Check for violation. This can occur on any number of license violations
			 * which we may be facing
			 */
			if (session.getAttribute("_license_client_violation") != null) {
            	session.invalidate();
            	session = null;
            	m_logger.fine("Client Violation threshold reached.  Logging out session.");
            	throw WebServiceHelper.createFault(FaultType.LicenseLimitReached);
			}
			/*
			 * We need to set the session header data back into the Filter
			 */
			try {
				DSViewFilter.setupSession(httpRequest, session);
			} catch (ServletException servletException) {
				m_logger.fine("Problem setting up the session - ServletException.");
				throw WebServiceHelper.createFault(FaultType.BadCredentials);
			} catch (IOException ioException) {
				m_logger.fine("Problem setting up the session - IOException.");
				throw WebServiceHelper.createFault(FaultType.BadCredentials);
			}
			
			m_logger.finer("User successfully logged in.");
			/*
			 * The user has now successfully been authenticated, so we can use
			 * the newly acquired session
			 */
			credentials.setSessionId(session.getId());
			return session;
		} else {
			/*
			 * Basically, we have not been authenticated.  A disabled/locked account or an
			 * expired password is reported with its own fault; every other error
			 * results in bad credentials.
			 */
			Iterator iter = errors.get();
			while (iter.hasNext()) {
				ActionError ae = (ActionError)iter.next();
				if (ae.getKey().equals("errors.auth.account.disabled")) {
					m_logger.fine("User account disabled");
					throw WebServiceHelper.createFault(FaultType.UserAccountDisabledLocked);
				}
				if (ae.getKey().equals("errors.auth.expired.password")) {
					m_logger.fine("User account expired");
					throw WebServiceHelper.createFault(FaultType.UserPasswordExpired);
				}
			}
			m_logger.fine("Bad Credentials - General Error");
			throw WebServiceHelper.createFault(FaultType.BadCredentials);
		}
	}
}
