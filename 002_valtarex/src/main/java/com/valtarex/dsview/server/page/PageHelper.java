/*
 * Authenticates browser requests for the page servlets and writes their status back.
 * prepareSession is the entry point. It may switch the browser to another session by cookie and
 * redirect, accept an existing thread user, or log in from request parameters. On a false return
 * it has already redirected, sent a status message or started login. Status goes out as the
 * dsview-error header and request attribute, plus the session id when a thread user exists.
 * sendMessage then includes the message page, and sendTo forwards to the launch page.
 */
package com.valtarex.dsview.server.page;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Provides methods for logging in, destroying user session, creating and
 * maintaining user session. Sends status information (errors and messages) back
 * to browser.
 * 
 */
public class PageHelper
{
  /** Header field - error **/
  static final String HEADER_ERROR = "dsview-error";

  /** Header field - session identifier */
  static final String HEADER_SESSION = "dsview-session";

  /**
   * The servlet-standard default session cookie name; prepareSession writes it directly to select
   * or clear the session the browser uses.
   */
  private static final String SESSION_COOKIE_NAME = "JSESSIONID";

  private static final String LAUNCH_PATH = "/common/page/page-launch.jsp";

  private static final String MESSAGE_PATH = "/common/page/page-message.jsp";

  /**
   * The one-code sendMessage also uses these values as message codes, so each one is looked up as
   * a msg.<code> resource key as well as sent in the header.
   */
  public static final int ERROR_OK = 0;

  public static final int ERROR_BAD_CREDENTIALS = 1;

  public static final int ERROR_SYSTEM = 2;

  public static final int ERROR_LICENSE_LIMIT_REACHED = 3;

  public static final int ERROR_USER_PASSWORD_EXPIRED = 4;

  public static final int ERROR_USER_DISABLED = 5;

  public static final int ERROR_PROMPTING_REQUIRED = 6;

  public static final int ERROR_UNAUTHENTICATED = 100;

  public static final int ERROR_UNAUTHORIZED = 101;

  public static final int ERROR_UNIT_NOT_FOUND = 102;

  public static final int ERROR_ACTION_NOT_FOUND = 103;

  public static final int MSG_SESSION_CREATED = 200;

  public static final int MSG_SESSION_DESTROYED = 201;

  private static final Logger m_logger = Logger
      .getLogger("dsview.sdk.guiaccess");

  /**
   * Returns true in exactly two cases: no _authUsername and a thread user already exists, or the
   * credentials authenticate a non-service account without a client license violation.
   */
  static boolean prepareSession(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    m_logger.log(Level.FINER, "Check for _authSession parameter.");

    String szSessionId = req.getParameter("_authSession");

    // The value is later copied unescaped into a Set-Cookie header, so anything outside
    // cookie-octets is treated as if the parameter were absent.
    if (szSessionId != null && !isCookieValue(szSessionId))
    {
      m_logger.log(Level.FINER,
          "Parameter _authSession is not a valid session identifier.");
      szSessionId = null;
    }

    if (szSessionId != null)
    {
      m_logger.log(Level.FINER, "Parameter _authSession = {0}", szSessionId);

      // getSessionId creates a session when there is none, so a request without a session compares
      // against a freshly created id.
      if (!szSessionId.equals(getSessionId(req)))
      {
        m_logger.log(Level.FINER,
            "Redirect to requested session. Current = {0}",
            getSessionId(req));

        // The browser stores this cookie before following the redirect, so the redirected request
        // arrives on the requested session; the cookie is limited to /dsview and HTTPS.
        resp.setHeader("Set-Cookie", SESSION_COOKIE_NAME + "="
            + szSessionId + ";Path=/dsview;Secure;");

        String szUrl = getUrl(req);
        // Example: "/x?_authSession=AB&t=1" becomes "/x?t=1"; the lookbehind keeps the preceding ?
        // or &, so "/x?t=1&_authSession=AB" becomes "/x?t=1&".
        resp.sendRedirect(szUrl.replaceAll(
                "(?<=[\\?\\&])_authSession=[^\\&]*\\&?", ""));

        return false;
      }

      m_logger.log(Level.FINER, "Parameter _authSession is current session.");
    }
    else
    {
      m_logger.log(Level.FINER, "Parameter _authSession does not exist.");
    }

    // Read before the username check because, when credentials are given, it is compared against
    // them below.
    User user = User.getThreadUser();

    String szUsername = req.getParameter("_authUsername");
    String szPassword = req.getParameter("_authPassword");
    String szDomainname = req.getParameter("_authZonename");

    if (szUsername == null)
    {
      m_logger
          .finer("Parameter _authUsername not specified. Validate using _authSession.");

      if (user == null)
      {
        m_logger
            .finer("Parameter _authUsername not specified and session does not exist.");

        // The _authNeeded parameter chooses an interactive login over a bare ERROR_UNAUTHENTICATED
        // message.
        if (req.getParameter("_authNeeded") != null)
        {
          LoginHelper.startLogin(req, resp);
        }
        else
        {
          sendMessage(ERROR_UNAUTHENTICATED, req, resp);
        }

        m_logger.finer("Failed. Not Authenticated.");

        return false;
      }

      m_logger.finer("Session exists and is valid.");
      return true;
    }

    m_logger.log(Level.FINER, "Parameter _authUsername = {0}",
        szUsername);
    m_logger.log(Level.FINER, "Parameter _authPassword = {0}",
        szPassword == null ? null : "********");
    m_logger.log(Level.FINER, "Parameter _authZonename = {0}",
        szDomainname);

    try
    {
      // A missing or empty zone name means the top-level domain.
      if (szDomainname == null || szDomainname.equals(""))
        szDomainname = Domain.findTopLevelDomain().getName();

      // A session belonging to another user or domain (compared case-insensitively) is cleared.
      // The redirected URL still carries the credential parameters, so the follow-up request
      // repeats the login with an empty session cookie.
      if (user != null
          && (!user.getName().equalsIgnoreCase(szUsername) || (szDomainname != null && !user
              .getDomain().getName().equalsIgnoreCase(szDomainname))))
      {
        m_logger
            .log(Level.FINER,
                "User specified does not match session user {0}. Clearing Session.",
                user.getName());
        resp.setHeader("Set-Cookie", SESSION_COOKIE_NAME + "="
            + ";Path=/dsview");
        String szUrl = PageHelper
            .removeParam("_authSession", getUrl(req));

        resp.sendRedirect(szUrl);

        return false;
      }
    }
    catch (SQLException sqle)
    {
      Trace.logError("PageHelper", "SQL Exception Checking User's Domain Name", sqle);
    }

    m_logger.log(Level.FINER,
        "Authenticate user: {0} at domain {1} ", new String[] { szUsername,
            szDomainname });

    ActionErrors errors = new ActionErrors();

    // Created first because authenticateUser receives it and getCredentialsMap reads it below to
    // detect a pending prompt.
    HttpSession session = req.getSession(true);

    user = LoginHelper.authenticateUser(szUsername, szPassword,
        szDomainname, errors, session, null);

    try
    {
      // A service account is never logged in here; it falls through to the error mapping below and
      // normally ends as ERROR_BAD_CREDENTIALS.
      if (user != null && !user.isServiceAccount())
      {
        m_logger.log(Level.FINER,
            "User {0} Authenticated. Login user.", szUsername);

        LoginHelper.loginUser(req, user);

        if (req.getSession().getAttribute("_license_client_violation") != null)
        {

          // The session just used for the login is invalidated before the license error is
          // reported.
          PageHelper.destroySession(req);
          PageHelper.sendMessage(ERROR_LICENSE_LIMIT_REACHED, req, resp);
          m_logger.fine("Login Failed. Client License Violation");
          return false;
        }

        m_logger.fine("Login Successful.");

        return true;
      }
    }
    catch (SQLException sqle)
    {
      Trace.logError("PageHelper", "SQL Exception Checking Service Account Status", sqle);
    }

    int nError = ERROR_BAD_CREDENTIALS;

    // Precedence: a stored credentials map with no user means prompting is required. Otherwise the
    // first disabled or expired-password error key in iteration order wins, and any other outcome
    // stays bad credentials.
    if (user == null
        && null != LoginHelper.getCredentialsMap(session))
    {
      nError = ERROR_PROMPTING_REQUIRED;
      m_logger.fine("Authentication Failed. Prompting Required");
    }
    else
    {
      Iterator iter = errors.get();

      while (iter.hasNext())
      {
        ActionError ae = (ActionError) iter.next();

        if (ae.getKey().equals("errors.auth.account.disabled"))
        {
          nError = ERROR_USER_DISABLED;
          m_logger.fine("Authentication Failed. Account Disabled");
          break;
        }

        if (ae.getKey().equals("errors.auth.expired.password"))
        {
          nError = ERROR_USER_PASSWORD_EXPIRED;
          m_logger.fine("Authentication Failed. Password Expired");
          break;
        }
      }
    }

    if (nError == ERROR_BAD_CREDENTIALS)
      m_logger.fine("Authentication Failed. Bad Credentials");

    sendMessage(nError, req, resp);

    return false;
  }

  /**
   * Returns the current session id. Session is created if not already
   * existing.
   * 
   * @param req
   * @return session id
   */
  static String getSessionId(HttpServletRequest req)
  {
    return req.getSession(true).getId();
  }

  /**
   * Destroys current session
   * 
   * @param req
   */
  static void destroySession(HttpServletRequest req)
  {
    // Uses getSession(true), so with no existing session one is created only to be invalidated.
    req.getSession(true).invalidate();
  }

  public static void sendMessage(int nErrorCode, HttpServletRequest req,
      HttpServletResponse resp) throws ServletException, IOException
  {
    // Example: ERROR_UNIT_NOT_FOUND sends header 102 and shows message 102.
    sendMessage(nErrorCode, nErrorCode, req, resp);
  }

  public static void sendMessage(int nErrorCode, int nMessageCode,
      HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    // The bundle is read only for this log line, so the message text is looked up only when FINER
    // logging is enabled.
    if (m_logger.isLoggable(Level.FINER))
    {
      ResourceBundle rb = DSViewI18n.getResourceBundle();

      m_logger
          .log(Level.FINER, "Sending Browser Message: {0}", rb
              .getString("msg." + nMessageCode + ".header"));
      m_logger.log(Level.FINER, "Sending Browser Error Code: {0}", ""
          + nErrorCode);
    }

    // Headers must be set before the include, because an included page cannot change response
    // headers.
    setHeaders(nErrorCode, req, resp);

    req.setAttribute("message", new Integer(nMessageCode));
    // The page receives the message code as the "message" request attribute; include leaves the
    // response open to the caller.
    req.getRequestDispatcher(MESSAGE_PATH).include(req, resp);
  }

  /**
   * Forward the user to the specified URL. Resets the error status
   * 
   * @param szUrl
   *            the url to forward the command to
   */
  public static void sendTo(String szUrl, HttpServletRequest req,
      HttpServletResponse resp) throws ServletException, IOException
  {
    setHeaders(ERROR_OK, req, resp);

    req.setAttribute("url", szUrl);
    req.getRequestDispatcher(LAUNCH_PATH).forward(req, resp);
  }

  private static void setHeaders(int nErrorCode, HttpServletRequest req,
      HttpServletResponse resp)
  {
    resp.setHeader(HEADER_ERROR, "" + nErrorCode);
    req.setAttribute(HEADER_ERROR, "" + nErrorCode);

    // The session id goes out only for a logged-in thread user; getSessionId creates a session if
    // none exists.
    if (User.getThreadUser() != null)
    {
      resp.setHeader(HEADER_SESSION, getSessionId(req));
      req.setAttribute(HEADER_SESSION, getSessionId(req));
    }
  }

  static String getUrl(HttpServletRequest req)
  {
    StringBuffer sb = req.getRequestURL();
    String szQuery = req.getQueryString();
    if (szQuery != null && szQuery.length() > 0)
    {
      sb.append('?');
      sb.append(szQuery);
    }
    return sb.toString();
  }

  /**
   * Checks that the value consists only of cookie-octet characters as
   * defined by RFC 6265, so it can be written into a cookie header as is.
   * 
   * @param szValue
   * @return true if the value is a non-empty sequence of cookie-octets
   */
  private static boolean isCookieValue(String szValue)
  {
    // An empty value is rejected so that an empty _authSession counts as absent.
    if (szValue.length() == 0)
      return false;
    for (int i = 0; i < szValue.length(); i++)
    {
      char c = szValue.charAt(i);
      // The range 0x21 to 0x7E excludes space, control and non-ASCII characters; the four listed
      // exclusions complete the cookie-octet rule.
      if (c < 0x21 || c > 0x7E || c == '"' || c == ',' || c == ';'
          || c == '\\')
        return false;
    }
    return true;
  }

  /**
   * Removes every occurrence of the parameter after ? or &, e.g. "/p?_authSession=A&b=2" becomes
   * "/p?b=2", and "/p?b=2&_authSession=A" becomes "/p?b=2". The name must be followed directly by
   * "=" to match.
   */
  static String removeParam(String szParam, String szUrl)
  {
    int nIdx;
    while ((nIdx = szUrl.indexOf("?" + szParam + "=")) != -1)
    {
      int nIdx2 = szUrl.indexOf('&', nIdx + 1);
      if (nIdx2 == -1)
        szUrl = szUrl.substring(0, nIdx);
      else
        szUrl = szUrl.substring(0, nIdx + 1) + szUrl.substring(nIdx2 + 1);
    }

    while ((nIdx = szUrl.indexOf("&" + szParam + "=")) != -1)
    {
      int nIdx2 = szUrl.indexOf('&', nIdx + 1);
      if (nIdx2 == -1)
        szUrl = szUrl.substring(0, nIdx);
      else
        szUrl = szUrl.substring(0, nIdx + 1) + szUrl.substring(nIdx2 + 1);
    }

    return szUrl;
  }

}
