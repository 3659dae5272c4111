/*
 * Screens each request the filter receives, then prepares per-thread state for the rest of the
 * chain. A request is refused if the IPFilter blocks its address. Until initialization completes
 * it gets a 503 or the splash page, and while snapshot replication runs it is sent to a processing
 * page. Otherwise setupSession rebuilds the thread's user, active domain, localization and locale
 * list from session attributes before the chain runs, and the finally block in doFilter resets
 * that thread-local state. The static SessionMaintainer records which threads are inside each
 * session between setupSession and cleanupSession. Failures go through handleError, which forwards
 * to an error page or, once output is committed, writes a redirecting script.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.lifecycle.InitializationHelper;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.service.viewer.ViewerTracker;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.DSViewResourceBundle;
import com.valtarex.dsview.server.util.DsAppInfo;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.Localization;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.dsview.server.util.SessionContextFactory;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.DSViewNmmAddonContextFactory;
import com.valtarex.dsview.server.webservices.WebServiceHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.lib.util.ThreadLocalization;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import org.mortbay.jetty.servlet.AbstractSessionManager;

public class DSViewFilter implements Filter {
	/**
	 * Boolean.getBoolean yields false when the system property is unset, so by default
	 * createSession secures session cookies whenever HTTPS is deployed.
	 */
	public static final boolean ALLOW_HTTP = Boolean.getBoolean("DSViewFilter.ALLOW_HTTP");
	/**
	 * Sleep in milliseconds between SessionMaintainer passes; the default 30000 is 30 seconds.
	 */
	public static final long SESSION_MAINTAINER_PERIOD = Long.getLong("DSViewFilter.SESSION_MAINTAINER_PEROID", 30000);
	/**
	 * Seconds of inactivity before the container expires a session; the default 300 is five
	 * minutes, applied by createSession on every request.
	 */
	public static final int DEFAULT_INACTIVITY_TIMEOUT = Integer.getInteger("DSViewFilter.DEFAULT_INACTIVITY_TIMEOUT",
			300);

	public static final String HTTPS_CERTIFICATE_KEY = "_httpsCertificate";
	/**
	 * These three keys hold Long ids that setupSession resolves back to User and Domain objects on
	 * every request.
	 */
	public static final String USER_OID_KEY = "_dsview_userOid";
	public static final String USER_ACT_DOMAIN_KEY = "_dsview_userActDomain";
	public static final String IMPERSONATOR_OID_KEY = "_dsview_impersonatorOid";
	/**
	 * Holds the last Accept-Language header seen, so setupSession rebuilds the bundle only when
	 * the header changes.
	 */
	public static final String LOCALES_KEY = "_dsview_locales";
	public static final String LOCALIZATION_KEY = "_dsview_localization";
	public static final String SESSION_CTX_KEY = "_dsview_sessions";
	/**
	 * setupSession fills this request attribute from the system property
	 * DSViewFilter.VIEWER_DOWNLOAD_PROTOCOL, falling back to the default below.
	 */
	public static final String VIEWER_DOWNLOAD_PROTOCOL_KEY = "_viewerDownloadProtocol";
	public static final String VIEWER_DOWNLOAD_PROTOCOL_DEFAULT = "https://";

	public static final String DSVIEW_APP_INFO_KEY = "_dsview_appinfo";
	public static final String USER_ATTR_KEY = "currentUser";
	public static final String HAS_SUB_DOMAIN_KEY = "haveSubDomains";
	public static final String DSVIEWSERVER_ATTR_KEY = "localServer";
	/**
	 * Servlet-path prefixes checked by isServiceOrPluginRequest; matching requests get 503 rather
	 * than the splash page during startup.
	 */
	public static final String SERVICE_REQUEST_PATTERN = "/services";
	public static final String PLUGIN_REQUEST_PATTERN = "/plugins/webrequest"; 

	/**
	 * Static, so every filter instance registers threads in the same maintainer.
	 */
	static SessionMaintainer m_sessionMaintainer = new SessionMaintainer();

	/**
	 * Built lazily by setupSession the first time a session lacks a Localization; its locale,
	 * bundle and time zone are copied into each new session's own Localization.
	 */
	private static Localization defaultLocalization;

	/**
	 * Caches the parsed address filter and reparses only when the stored settings' modification
	 * time advances.
	 */
	private IPFilter m_ipFilter = new IPFilter();

	/**
	 * One bean instance is placed on every request under DSVIEW_APP_INFO_KEY.
	 */
	private static final DsAppInfo APP_INFO_BEAN = new DsAppInfo();
	private FilterConfig m_filterConfig;

	/**
	 * The config is kept so doFilter can reach the servlet context to dispatch the splash page.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		m_filterConfig = filterConfig;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (Trace.isTraceEnabled()) {
			Trace.logInfo("DSViewFilter:doFilter", "Remote Addr=" + ((HttpServletRequest) request).getRemoteAddr());
			Trace.logInfo("DSViewFilter:doFilter", "Request Scheme=" + ((HttpServletRequest) request).getScheme());
			Trace.logInfo("DSViewFilter:doFilter", "Request URL=" + ((HttpServletRequest) request).getRequestURL());
			Trace.logInfo("DSViewFilter:doFilter", "HTTP Allowed =  " + ALLOW_HTTP);
		}

		// The servlet API applies the encoding only if it is set before parameters are read, which
		// is why this comes first.
		request.setCharacterEncoding("utf-8");

		/*
		 * dis-allow if IP address is blocked
		 */
		if (!m_ipFilter.isIPAllowed(request.getRemoteAddr())) {
			// A blocked address gets an audit record and a 401, and returns before getSession is
			// called, so it never gets a session.
			String szMsg = Utils.formatMessage(
					"error.access.blocked",
					new String[] { request.getRemoteAddr(), DSViewServer.getThisServer().getName() });

			AuditLogService.log(
					AuditEvent.EVENT_AUTH_FAILURE,
					request.getRemoteAddr(),
					new String[] { request.getRemoteAddr(), DSViewServer.getThisServer().getName(),
							request.getRemoteAddr(), szMsg });
			((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		// Timing is logged only when the request falls through to the end; the early returns skip
		// it.
		long start = System.currentTimeMillis();

		((HttpServletRequest) request).getSession(true);

		// Before initialization completes, service and plugin calls get 503. Browser requests get
		// the splash page, localized with a one-locale bundle built from the request locale.
		if (!InitializationHelper.isAllInitialised()) {
			if (isServiceOrPluginRequest(request, response)) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				return;
			} else {
				Vector vLocale = new Vector();
				vLocale.add(getLocaleZhToEn(request.getLocale()));
				DSViewResourceBundle dRb = new DSViewResourceBundle(vLocale.elements());

				dRb.setUseCurrent(false);
				Localization localization = new Localization();
				localization.setTimeZone(TimeZone.getDefault());
				localization.setResourceBundle(dRb);
				DSViewI18n.setLocalization(localization);

				// The splash path comes from the action mapping named "splash".
				m_filterConfig.getServletContext()
						.getRequestDispatcher(ActionServletDSView.findActionForward("splash").getPath())
						.forward(request, response);
				return;
			}
		} else {
			// Once initialized, a direct request for a JSP that is also registered as an action
			// forward gets 404, so such pages are reached only through their action.
			String szPath = ((HttpServletRequest) request).getServletPath();
			if (szPath.endsWith(".jsp") && ActionServletDSView.isAvailableAsForward(szPath)) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}

		// Boolean.getBoolean reads a system property. While it is true, every request is forwarded
		// to the processing page, with its original URL kept in _previousRequestURL.
		if (Boolean.getBoolean("_isDSViewSnapShotReplicating")) {
			request.setAttribute("_previousRequestURL", ((HttpServletRequest) request).getRequestURL().toString());

			// dispatch to replication-processing page
			RequestDispatcher requestDispatcher = request
					.getRequestDispatcher("/protected/dsview-replication-processing.jsp");
			requestDispatcher.forward(request, response);
			return;
		}

		HttpSession session = createSession((HttpServletRequest) request, (HttpServletResponse) response);
		try {
			// setupSession sets the thread user only when the session's user id, optional
			// impersonator and active domain all resolve; otherwise the thread user stays null and
			// the visitor is treated as anonymous below.
			setupSession((HttpServletRequest) request, session);
			User tmp = User.getThreadUser();
			
			/* service accounts cannot login to ds view */
			if (tmp != null && tmp.isServiceAccount()) {
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return;
			}

			/* a visitor nobody is signed in for signs in first (the setup wizard runs before anybody can) */
			String szServletPath = ((HttpServletRequest) request).getServletPath();
			// Because && short-circuits, isSetupPending is queried only for /protected/setup/
			// paths. With no top-level domain, /protected/setup/x passes through unauthenticated,
			// while /protected/home goes to login.
			if (tmp == null && szServletPath.startsWith("/protected/")
					&& !(szServletPath.startsWith("/protected/setup/") && isSetupPending())) {
				LoginHelper.startLogin((HttpServletRequest) request, (HttpServletResponse) response);
				return;
			}

			// Each session gets its own map, created on its first request, which the chain sees as
			// the thread session context until the finally block clears it.
			Map sessionMap = (Map) session.getAttribute(SESSION_CTX_KEY);
			if (sessionMap == null) {
				sessionMap = new HashMap();
				session.setAttribute(SESSION_CTX_KEY, sessionMap);
			}
			SessionContextFactory.setThreadSessionContext(sessionMap);

			chain.doFilter(request, response);
		} catch (SQLException sqle) {
			Trace.logError("DSViewFilter", "Session Setup", (Throwable) sqle);
			handleError(request, response, sqle);
			throw new RuntimeException(sqle);
		} catch (RuntimeException re) {
			Trace.logError("DSViewFilter", "Session Setup", re);
			handleError(request, response, re);
			throw re;
		} catch (ServletException se) {
			handleError(request, response, se);
			throw se;
		} catch (IOException ioe) {
			handleError(request, response, ioe);
			throw ioe;
		} catch (Error err) {
			Trace.logError("DSViewFilter", "Session Setup", err);
			handleError(request, response, err);
			throw err;
		} finally {
			// Failures here are swallowed so the thread-local resets below still run.
			try {
				LoginHelper.updateSessionTimeout((HttpServletRequest) request);
			}catch (Exception e) {			
			}
			
			// These resets undo what setupSession and the try block set, so a pooled worker thread
			// does not carry one user's identity, domain or locale into the next request.
			DSViewNmmAddonContextFactory.release();
			ViewerTracker.unload();
			User.setThreadUser(null);
			Domain.setThreadActiveDomain(null);
			SessionContextFactory.setThreadSessionContext(null);
			WebServiceHelper.setCurrentSession(null);
			DSViewI18n.setLocalization(null);
			ThreadLocalization.setTimeZone(null);
			ThreadLocalization.setLocales(null);
			// Pairs with the maintainSession call at the start of setupSession, removing this
			// thread from the session's entry.
			cleanupSession(session);
		}
		
		long end = System.currentTimeMillis();
		if (Trace.isTraceEnabled()) {
			Trace.logInfo("DSViewFilter", "Request: " + ((HttpServletRequest) request).getRequestURI() + "  Time: "
					+ (end - start) + "ms");
		}
	}

	/**
	 * Maps Hong Kong, Macau and Taiwan Chinese to US English and leaves every other locale
	 * unchanged. For example, zh_TW becomes "zh-tw" and returns Locale.US, while zh_CN is returned
	 * as given. A null loc throws.
	 */
	public static Locale getLocaleZhToEn(Locale loc) {
		// For Chinese Locales 
		String loc_str = (loc.getLanguage() + "-" + loc.getCountry()).toLowerCase().trim();
		if (loc_str.equals("zh-hk") || loc_str.equals("zh-mo") || loc_str.equals("zh-tw")) {
			return Locale.US;
		} else {
			return loc;
		}
	}

	/**
	 * Returns true when the servlet path starts with /services or /plugins/webrequest; the
	 * response argument is not read.
	 */
	private boolean isServiceOrPluginRequest(ServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		String szPath = ((HttpServletRequest) request).getServletPath();
		if ((!szPath.startsWith(SERVICE_REQUEST_PATTERN)) && (!szPath.startsWith(PLUGIN_REQUEST_PATTERN))) {
			return false;
		} else {
			return true;
		}
	}

	/* setup is pending until the server has its top-level domain (setup makes it; see index.jsp) */
	private static boolean isSetupPending() throws SQLException {
		// A SQLException from the domain lookup propagates to doFilter's SQLException handler.
		return Domain.findTopLevelDomain() == null;
	}

	/**
	 * Must run before the chain and be paired with cleanupSession. It registers the thread,
	 * publishes request attributes, resolves the user and refreshes localization, in that order.
	 */
	public static void setupSession(HttpServletRequest request, HttpSession session)
			throws ServletException, IOException {
		m_sessionMaintainer.maintainSession(session);

		request.setAttribute(DSVIEW_APP_INFO_KEY, APP_INFO_BEAN);
		request.setAttribute(VIEWER_DOWNLOAD_PROTOCOL_KEY,
				System.getProperty("DSViewFilter.VIEWER_DOWNLOAD_PROTOCOL", VIEWER_DOWNLOAD_PROTOCOL_DEFAULT));

		// Any of these may be null, as they are for a visitor who has not logged in.
		Long oid = (Long) session.getAttribute(USER_OID_KEY);
		Long impOid = (Long) session.getAttribute(IMPERSONATOR_OID_KEY);
		Long actDomainId = (Long) session.getAttribute(USER_ACT_DOMAIN_KEY);
		String locales = (String) session.getAttribute(LOCALES_KEY);
		Localization localization = (Localization) session.getAttribute(LOCALIZATION_KEY);

		// On a session's first request a fresh Localization is copied from the default. Nulling
		// locales forces the Accept-Language rebuild below.
		if (localization == null) {
			if (defaultLocalization == null) {
				defaultLocalization = new Localization();
				defaultLocalization.setLocale(getLocaleZhToEn(Locale.getDefault()));
				defaultLocalization.setTimeZone(TimeZone.getDefault());
				defaultLocalization.setResourceBundle(new DSViewResourceBundle(new Vector().elements()));
			}
			localization = new Localization();
			localization.setLocale(defaultLocalization.getLocale());
			localization.setResourceBundle(defaultLocalization.getResourceBundle());
			localization.setTimeZone(defaultLocalization.getTimeZone());

			session.setAttribute(LOCALIZATION_KEY, localization);
			locales = null;
		}

		request.setAttribute(DSVIEWSERVER_ATTR_KEY, DSViewServer.getThisServer());

		// Only the first certificate of the chain is published, as base64; if encoding fails the
		// attribute is simply absent.
		X509Certificate[] certs = HttpsConfiguration.instance().getCertificateChain();
		if (certs != null) {
			if (certs.length > 0) {
				try {
					request.setAttribute(HTTPS_CERTIFICATE_KEY,
							StringUtilities.encodeAsBase64(certs[0].getEncoded()));
				} catch (Exception e) {
					/* ignore; it just wont be available */
				}
			}
		}

		// If the id no longer finds a user, the User stored in the session is used instead. An
		// impersonator id of -1 means none, but an id that finds no user drops the user entirely.
		// The user is bound to the thread only when the active domain id also resolves.
		if (oid != null) {
			try {
				User u = User.find(oid.longValue());
				if (u == null) {
					// try to find the user object
					u = (User) session.getAttribute(USER_ATTR_KEY);
				}
				if (u != null) {
					if (impOid != null && impOid.longValue() != -1) {
						User imp = User.find(impOid.longValue());
						if (imp != null) {
							u.setImpersonator(imp);
						} else {
							u = null;
						}
					}

					if (u != null && actDomainId != null) {
						Domain d = Domain.find(actDomainId.longValue());
						if (d != null) {
							Domain.setThreadActiveDomain(d);

							LoginHelper.restoreCachedUserGroups(u, session);

							request.setAttribute(USER_ATTR_KEY, u);
							// haveSubDomains is set only when the license allows domains. It is
							// true when the user's domain has more than one subdomain and the user
							// passes the DOMAIN_SYSTEM_MANAGEMENT rule.
							if (LicenseManager.getDomainsAllowed() > 0)
								request.setAttribute(
										HAS_SUB_DOMAIN_KEY,
										new Boolean(u.getDomain().getSubDomains().size() > 1
												&& new RightsRule("DOMAIN_SYSTEM_MANAGEMENT").test(u)));
							User.setThreadUser(u);

							// Loaded per request; doFilter's finally calls ViewerTracker.unload.
							ViewerTracker.load(session);

							// These settings are looked up with the user as both owner and target
							// and exposed as request attributes for the pages.
							request.setAttribute("profile", Settings.findByOwnerAndTargetAndName(u, u, "profile"));
							request.setAttribute("sslsettings", Settings.findByOwnerAndTargetAndName(u, u, "sslsettings"));
							request.setAttribute("clientsslsettings",
									Settings.findByOwnerAndTargetAndName(u, u, "clientsslsettings"));

							request.setAttribute("unitTableView",
									Settings.findByOwnerAndTargetAndName(u, u, "unitTableView"));
							request.setAttribute("userTableView",
									Settings.findByOwnerAndTargetAndName(u, u, "userTableView"));
						}
					}
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
		}

		String curLocales = request.getHeader("Accept-Language");

		// A missing header is stored and compared as "", so later requests without the header do
		// not trigger a rebuild.
		if (curLocales == null) {
			curLocales = "";
		}

		// determine if we need to reset the locales for this session
		if (locales == null || !curLocales.equals(locales)) {
			Locale locale = getLocaleZhToEn(request.getLocale());
			ResourceBundle rb = new DSViewResourceBundle(request.getLocales());
			LocalizationContext lc = new LocalizationContext(rb, locale);

			
			// Storing these on the session makes JSTL fmt tags use the same bundle and locale as
			// DSViewI18n.
			Config.set(session, "javax.servlet.jsp.jstl.fmt.localizationContext", lc);
					
			   
			Config.set(session, "javax.servlet.jsp.jstl.fmt.fallbackLocale", Locale.getDefault());
			Config.set(session, "javax.servlet.jsp.jstl.fmt.locale", locale);

			// The session's Localization object is changed in place, so later requests in this
			// session see the new locale.
			localization.setLocale(locale);
			localization.setResourceBundle(rb);

			// update the session to reflec the new values
			session.setAttribute(LOCALES_KEY, curLocales);
		}

		DSViewI18n.setLocalization(localization);
		ThreadLocalization.setTimeZone(localization.getTimeZone());

		// Applies the getLocaleZhToEn mapping to every accepted locale, keeping the browser's
		// preference order for ThreadLocalization.
		List tmp = new ArrayList();
		Enumeration localeEnum = request.getLocales();
		while (localeEnum.hasMoreElements()) {
			Locale l = (Locale) localeEnum.nextElement();
			String loc_str = (l.getLanguage() + "-" + l.getCountry()).toLowerCase();
			if (loc_str.equals("zh-hk") || loc_str.equals("zh-mo") || loc_str.equals("zh-tw")) {
				tmp.add(Locale.US);
			} else {
				tmp.add(l);
			}
		}

		ThreadLocalization.setLocales((Locale[]) tmp.toArray(new Locale[0]));

		// Released by doFilter's finally through DSViewNmmAddonContextFactory.release.
		DSViewNmmAddonContextFactory.init(request);
	}

	public static void cleanupSession(HttpSession session) {
		m_sessionMaintainer.ignoreSession(session);
	}

	public void destroy() {
	}

	/**
	 * Resets the inactivity timeout to the default on each request. When HTTP is disallowed, or
	 * the URI is a plugin web request, and HTTPS is deployed, a pending Set-Cookie is rewritten:
	 * over https it is reissued as a Secure JSESSIONID cookie, and over plain HTTP it is blanked
	 * so no session cookie is sent.
	 */
	private HttpSession createSession(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession(true);
		session.setMaxInactiveInterval(DEFAULT_INACTIVITY_TIMEOUT);

		if (((!ALLOW_HTTP) || request.getRequestURI().toLowerCase().startsWith("/dsview/plugins/webrequest/")) &&
				HttpsConfiguration.instance().isDeployed()) {
			Trace.logInfo(
					"DSViewFilter:createSession",
					"Securing Cookies: HTTP is not allowed, and HTTPS is deployed");

			if (response.containsHeader("Set-Cookie")) {

				Trace.logInfo("DSViewFilter:createSession", "Securing Cookies: Set-Cookie Found");

				if (request.getScheme().equalsIgnoreCase("https")) {
					Trace.logInfo("DSViewFilter:createSession",
							"Securing Cookies: Request was secure, securing session cookie");
					response.setHeader("Set-Cookie", "JSESSIONID=" + session.getId() + ";path=/;Secure");
				} else {
					Trace.logInfo("DSViewFilter:createSession",
							"Securing Cookies: Request was insecure, removing cookie");
					response.setHeader("Set-Cookie", "");
				}
			}
		}

		return session;
	}

	/**
	 * Prefers a getRootCause() result found by reflection over getCause(). Any failure, such as
	 * the method being absent, leaves rootCause null.
	 */
	private Throwable getCause(Throwable t) {
		Throwable rootCause = null;
		try {
			rootCause = (Throwable) t.getClass().getMethod("getRootCause").invoke(t, null);
		} catch (Throwable ex) {
		}
		Throwable cause = t.getCause();
		return (rootCause == null) ? cause : rootCause;
	}

	private void handleError(ServletRequest request, ServletResponse response, Throwable thr) throws IOException,
			ServletException {
		// Walks to the deepest cause, stopping at null or at a throwable that reports itself as
		// its cause. For example, a RuntimeException wrapping a SQLException ends with thr set to
		// the SQLException.
		Throwable t = getCause(thr);
		while (t != null && t != thr) {
			thr = t;
			t = getCause(thr);
		}

		Trace.logError("Web-App", "Exception Occured", thr);

		/* handle the resource jump */
		String szPath = (String) request.getAttribute("javax.servlet.include.request_uri");
		// An included resource's URI is preferred, so servlet_name names the page that was
		// included rather than the outer path.
		if (szPath == null)
			szPath = ((HttpServletRequest) request).getServletPath();

		/*
		 * if we havent already sent any output, sent the request directly to
		 * the error page
		 */
		if (!response.isCommitted()) {
			// While nothing is committed, the standard error attributes are set and the request is
			// forwarded to the error page.
			request.setAttribute("javax.servlet.error.exception", thr);
			request.setAttribute("javax.servlet.error.status_code", "500");
			request.setAttribute("javax.servlet.error.message", thr.getMessage());
			request.setAttribute("javax.servlet.error.request_uri", ((HttpServletRequest) request).getRequestURI());
			request.setAttribute("javax.servlet.error.servlet_name", szPath);
			request.setAttribute("javax.servlet.error.exception_type", thr.getClass().getName());

			request.getRequestDispatcher("/common/error.jsp").forward(request, response);
			return;
		}

		/*
		 * we have already sent some output to the browser, so we need to do
		 * some scripting
		 */

		/* store the error data on the session */
		HttpSession session = ((HttpServletRequest) request).getSession(false);
		// The attributes go on the session because error.jsp is reached by a browser redirect,
		// where this request's attributes are no longer available.
		if (session != null) {
			session.setAttribute("javax.servlet.error.exception", thr);
			session.setAttribute("javax.servlet.error.status_code", "500");
			session.setAttribute("javax.servlet.error.message", thr.getMessage());
			session.setAttribute("javax.servlet.error.request_uri", ((HttpServletRequest) request).getRequestURI());
			session.setAttribute("javax.servlet.error.servlet_name", szPath);
			session.setAttribute("javax.servlet.error.exception_type", thr.getClass().getName());
		}

		try {
			// The leading characters end a string, tag or script the partial page may have left
			// open, so the appended script runs and replaces the location with the error page.
			response.getWriter()
					.println(
							"//\"'//;>\n</script><script type='text/javascript'>window.location.replace('/dsview/common/error.jsp');</script>");
			response.getWriter().flush();
		} catch (Exception e) {
			try {
				// getWriter throws IllegalStateException if the output stream was already
				// obtained, so the stream is tried as a fallback.
				response.getOutputStream()
						.println(
								"//\"'//;>\n</script><script type='text/javascript'>window.location.replace('/dsview/common/error.jsp');</script>");
				response.getOutputStream().flush();
			} catch (IOException ioe) {
				Trace.logError("Web-App", "Could Not Redirect To Error Page");
				// just let it flow
			}
		}

	}

	/*
	 * Class IPFilter: class for filtering IP-text
	 */
	class IPFilter {
		/**
		 * Flat list of inclusive pairs: index i holds a lower bound and i+1 its upper bound, as
		 * isInRange expects.
		 */
		private ArrayList m_alIPRange = new ArrayList(); // Assume even-sized
		private ArrayList m_alIPList = new ArrayList();
		/**
		 * Modification time of the last applied settings; starting at 0 makes the first check load
		 * the filter.
		 */
		private long m_lLastModified = 0;
		private boolean m_bRestricting = false;

		IPFilter() {
		}

		// checks if IP matches any IP pattern inside of filter list
		boolean isIPAllowed(String szIPValue) {
			// Allows the address when settings are missing, the filter list is empty, or the
			// database fails. When restricting, only local host or addresses matched by isInRange
			// or isInList pass; an unparsable address passes only when not restricting or when it
			// is local host.
			long lIPValue = 0;
			boolean bFilterLoaded = false;
			DSViewServer dsvsvr = DSViewServer.getThisServer();
			try {
				/*
				 * this cannot be in the constructor because we don't know when
				 * the database is setup, that we will be loading
				 */
				Settings set = Settings.findByOwnerAndTargetAndName(dsvsvr, //
						dsvsvr, "SystemServer");
				if (set == null) {
					/*
					 * the db isn't fully setup, just let them in, we'll just
					 * have to pray the db setup isn't performing any
					 * transactions over the web services interface.
					 */
					return true;
				} else {

					/* watch for change in filter */
					long lLastModified = set.getLastModified().getTime();
					// If csRestrict is absent the previous restricting flag stays in force. When
					// it is false, the old lists are kept but not consulted.
					if (lLastModified > m_lLastModified) {
						String szRestrict = set.getProperty("csRestrict");
						if (szRestrict != null) {
							m_bRestricting = (new Boolean(szRestrict)).booleanValue();
							if (m_bRestricting) {
								String szIpFilter = set.getProperty("csAddrList");
								// An empty list throws here before m_lLastModified is updated, so
								// the request is allowed and the parse is retried on the next
								// request.
								parseIPFilter(szIpFilter);
							}
						}
						m_lLastModified = lLastModified;
					}
				}
				bFilterLoaded = true;

				// Parsing the client address last means its failure reaches the catch with
				// bFilterLoaded true.
				lIPValue = IpAddress.getLong(szIPValue);
			} catch (ExceptionInvalidArgument eia) {
				if (!bFilterLoaded) {
					return true;
				}
				/* an address outside the filter format only passes when not restricting or local */
				return !m_bRestricting || isLocalHost(szIPValue);
			} catch (SQLException sqle) {
				Trace.logError("DSViewFilter:isIPAllowed", "isIPAllowed failed.", sqle);
				return true;
			}

			/* always allow local host connection */
			return ((m_bRestricting) && !(isLocalHost(szIPValue))) ? (isInRange(lIPValue) || isInList(lIPValue))
					: true;
		}

		/**
		 * Matches loopback addresses, or any address the machine's own host name resolves to,
		 * compared as strings. An unresolvable host counts as not local.
		 */
		private boolean isLocalHost(String szIpValue) {
			InetAddress iaLocal = null;
			InetAddress[] aiaLocal = null;
			try {
				if (InetAddress.getByName(szIpValue).isLoopbackAddress()) {
					return true;
				}

				iaLocal = InetAddress.getLocalHost();
				aiaLocal = InetAddress.getAllByName(iaLocal.getHostName());
			} catch (UnknownHostException uhe) {
				Trace.logError("DSViewFilter:isLocalHost", "Host is unknown", uhe);
				return false;
			}

			iaLocal.getHostAddress();
			for (int i = 0; i < aiaLocal.length; i++) {
				if (szIpValue.equalsIgnoreCase(aiaLocal[i].getHostAddress())) {
					return true;
				}
			}

			return false;
		}

		private boolean isInRange(long lIPValue) {
			for (int i = 0; i < m_alIPRange.size(); i = i + 2) {
				if ((lIPValue >= ((Long) m_alIPRange.get(i)).longValue()) && //
						(lIPValue <= ((Long) m_alIPRange.get(i + 1)).longValue())) {
					return true;
				}
			}
			return false;
		}

		private boolean isInList(long lIPValue) {
			for (int i = 0; i < m_alIPList.size(); i++) {
				if (lIPValue == ((Long) m_alIPList.get(i)).longValue()) {
					return true;
				}
			}
			return false;
		}

		/*
		 * szIPFilter is IP-filter in human-readable form example:
		 * "10.1.2.3-10.1.2.5,10.1.3.4-10.1.3.5,10.1.5.1" Use comma to separate
		 * IP ranges. USE DASH to indicate a range
		 */
		private void parseIPFilter(String szIPFilter) throws ExceptionInvalidArgument {
			if ((szIPFilter == null) || (Utils.stripChars(szIPFilter, " ").length() == 0)) {
				throw (new ExceptionInvalidArgument("IPFilter:parseIPFilter: Invalid argument"));
			}
			m_alIPRange.clear();
			m_alIPList.clear();

			// Split on ',' for IP-segment, upon return, ipRangeSegment[]
			// holds each ipRangeSegment
			String[] aszIpFilterList = szIPFilter.split(",");
			String[] aszIPRange = null;
			for (int i = 0, j = 0, k = 0; i < aszIpFilterList.length; i++) {
				// Split each IP-segment on '-', if only 1, then it's single IP,
				// otherwise there is a valid IP range

				aszIPRange = aszIpFilterList[i].split("-");
				// An entry without a dash is a single address; otherwise only the first two
				// dash-separated parts are used, as lower and upper bound.
				if (aszIPRange.length == 1) { // no "-", treat as in-list
					m_alIPList.add(new Long(IpAddress.getLong(aszIPRange[0])));
				} else {
					m_alIPRange.add(new Long(IpAddress.getLong(aszIPRange[0])));
					m_alIPRange.add(new Long(IpAddress.getLong(aszIPRange[1])));
				}
			}
		}

	}

	/**
	 * Maps each session to the set of threads currently handling it. Its background thread
	 * periodically counts the tracked sessions and how many are Jetty
	 * AbstractSessionManager.Session instances, and logs the two counts.
	 */
	static class SessionMaintainer implements Runnable {
		private Thread m_thread = null;
		private Map m_sessions = new HashMap();

		/**
		 * Starts the background thread lazily on first use. A session leaves the map only when its
		 * last registered thread calls ignoreSession.
		 */
		synchronized void maintainSession(HttpSession session) {
			start();
			Set set = (Set) m_sessions.get(session);
			if (set == null) {
				set = new HashSet();
				m_sessions.put(session, set);
			}
			set.add(Thread.currentThread());
		}

		synchronized void ignoreSession(HttpSession session) {
			Set set = (Set) m_sessions.get(session);
			if (set != null) {
				set.remove(Thread.currentThread());
				if (set.size() == 0) {
					m_sessions.remove(session);
				}
			}
		}

		/**
		 * Runs under the maintainSession lock, so concurrent requests create only one thread. As a
		 * daemon it does not keep the JVM alive.
		 */
		private void start() {
			if (m_thread != null)
				return;

			m_thread = new Thread(this, "SessionMaintainer");
			m_thread.setPriority(Thread.MIN_PRIORITY);
			m_thread.setDaemon(true);
			m_thread.start();
		}

		/**
		 * Loops until an exception escapes; interrupts only cut a sleep short. The finally clears
		 * m_thread so the next maintainSession call starts a new thread.
		 */
		public void run() {
			Trace.logInfo("SessionMaintainer", "Started Maintenance Thread");
			try {
				while (true) {
					Trace.logInfo("SessionMaintainer", "Maintenance Thread Sleeping");
					try {
						Thread.sleep(SESSION_MAINTAINER_PERIOD);
					} catch (InterruptedException ie) {
					}

					Trace.logInfo("SessionMaintainer", "Maintenance Thread Maintaining");
					int nCnt = 0;
					int nCntTotal = 0;
					// Holding the monitor while iterating keeps maintainSession and ignoreSession
					// from changing the map mid-iteration.
					synchronized (this) {
						for (Iterator iter = m_sessions.keySet().iterator(); iter.hasNext();) {
							nCntTotal++;
							HttpSession session = (HttpSession) iter.next();
							if (session instanceof AbstractSessionManager.Session) {
								nCnt++;
							}
						}
					}
					Trace.logInfo("SessionMaintainer", "Maintenance Thread Maintained " + nCnt
							+ " Sessions out of " + nCntTotal);
				}
			} finally {
				Trace.logInfo("SessionMaintainer", "Maintenance Thread Died");
				m_thread = null;
			}
		}
	}
}
