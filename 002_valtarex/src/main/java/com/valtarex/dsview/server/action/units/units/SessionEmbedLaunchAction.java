/*
 * Launches a remote console session for a unit connection whose user-side unit is an embedded
 * appliance, picking one of three flows from that unit's numeric type. execute loads the
 * connection and both units, writes an audit record through logExternalLaunch, and then takes one
 * of two routes. In one, the browser is redirected straight to the appliance. In the other, the
 * server logs in with HttpBrowse, reads the session values the viewer page needs, and starts a
 * TimerThread for a delayed logout. HttpBrowse carries the appliance cookie between calls in a
 * per-thread field, so the call that captures it must run before later calls on the same thread.
 * SetTrustManager replaces JVM-wide HttpsURLConnection defaults and must run before the HTTPS
 * requests it is meant to affect.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.embedded.EMB2CredSupport;
import com.valtarex.dsview.server.nmms.embedded.EMB3CredSupport;
import com.valtarex.dsview.server.nmms.embedded.EMB4CredSupport;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;


/**
 * Struts action whose mapping parameter names the viewer type; one instance serves all requests,
 * so per-request data lives in locals or in the thread-local cookie.
 */
public class SessionEmbedLaunchAction extends Action {
    private final static String TRACE_CONTEXT = "SessionEmbedLaunchAction";

    // Struts shares one action among all requests: each request thread keeps its own cookie
    private final ThreadLocal<String> cookie = ThreadLocal.withInitial(() -> "");

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        ActionForward ReturnForward = null;
        String szName = null;
        String szIPAddress = null;
        String szPort = null;
        String szUser = null;
        String szPass = null;
        String szEmbedType = null;
        String ErrMsg = null;
        int nUserSidePort = -1;
        
        ActionErrors errors = new ActionErrors();
        // The oid names a UnitConnection, not a unit; Long.parseLong below turns it into the
        // connection key.
        String szOid = (String) ((DynaActionForm) form).get("oid");
        String szType = mapping.getParameter();
        Unit unit = null;
        Unit unitUserSide = null;



        // These attributes are set before any lookup, so both the error page and the viewer page
        // see the viewer type, mode and oid even when the launch fails.
        request.setAttribute("viewerType", szType);
        request.setAttribute("mode", ((DynaActionForm) form).get("mode"));
        request.setAttribute("oid", szOid);
        request.setAttribute("isNavBarSuppressed", Boolean.TRUE);

        try {
        	// A missing connection leaves unit null, and the next check turns that into the
        	// not-found error, so uc is non-null by the time the user-side unit is read.
        	UnitConnection uc = UnitConnection.find(Long.parseLong(szOid));
        	if (uc != null) {
        		nUserSidePort = uc.getUserPort();
        		unit = uc.getTargetSideUnit();
        	}

            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unit.notfound"));
                saveErrors(request, errors);
                ReturnForward = mapping.findForward("genericError");
                return ReturnForward;
            }

            // Two units take part: the target-side unit is audited and marked as recently
            // accessed, while the user-side unit is the appliance actually contacted, supplying
            // the type, name and address.
            unitUserSide = uc.getUserSideUnit();
            if (unitUserSide == null) {
    	         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
    	         saveErrors(request, errors);
    	         ReturnForward = mapping.findForward("genericError");
    	         return ReturnForward;
            }
            
            
            szEmbedType = unitUserSide.getType();
            szName = unitUserSide.getName();
            szIPAddress = unitUserSide.getIpAddress();


            // The target unit is marked as recently accessed before any credentials are fetched,
            // so it is touched even if the launch then fails.
            UnitRecentlyAccessedHelper.touchOid( "" + unit.getOid());
            
            // The type string must parse as an integer; each case has its own credential helper
            // and connection style, and any other value reaches default, writing nothing and
            // returning a null forward.
            switch (Integer.parseInt(szEmbedType)) {
                case 105: // NEC appliance
                    EMB2CredSupport ecs = new EMB2CredSupport();
                    try {
                        // Get username and password using local admin credentials
                        String[] returnStr = ecs.getCredentials(unitUserSide);

                        //In the [] array, first element contains username
                        //and second element contains password
                        szUser = returnStr[0];
                        szPass = returnStr[1];

                    } catch (Exception ex) {
                        Trace.logError(TRACE_CONTEXT,"Exception: " + ex.getMessage(), ex);
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.unit.credentials.notfound"));
                        saveErrors(request, errors);
                        ReturnForward = mapping.findForward("genericError");
                        return ReturnForward;
                    }
                    // The audit record is written before the redirect is tried, so a failed
                    // redirect still leaves a session-started entry.
                    logExternalLaunch("necipf", unit, unitUserSide);
                    
                    try {
                        // The browser goes straight to the appliance's launch file; the user-side
                        // port of the connection becomes the slot value, so port 3 gives slot=3,
                        // and the credentials travel as query parameters.
                        response.sendRedirect("https://" + szIPAddress + "/cgi-bin/kvm.jnlp?" +
                                               "slot="+nUserSidePort +
                                               "&user="+szUser +
                                               "&pass="+szPass);

                        // A null forward tells Struts the response is already complete, which
                        // holds once sendRedirect has run.
                        ReturnForward = null;
                    } catch (IOException ioe) {
                        Trace.logError(TRACE_CONTEXT + ":execute","Could Not Redirect to " + szIPAddress, ioe);
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.unit.notredirect"));
                        saveErrors(request, errors);
                        ReturnForward = mapping.findForward("genericError");
                        return ReturnForward;
                    }
                    break;

                case 102: // Dell Drac4

                    EMB4CredSupport dell = new EMB4CredSupport();

                    try {
                        // Get username and password using local admin credentials
                        String[] returnStr = dell.getCredentials(unitUserSide);
                        //In the [] array, first element contains username, second element contains password and third element contains the video port
                        szUser = returnStr[0];
                        szPass = returnStr[1];
                        // The third element is passed to ConnectDELLVideo and ends up as the port
                        // request attribute for the viewer page.
                        szPort = returnStr[2];

                    } catch (Exception ex) {
                        Trace.logError(TRACE_CONTEXT,"Exception: " + ex.getMessage(), ex);
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.unit.credentials.notfound"));
                        saveErrors(request, errors);
                        ReturnForward = mapping.findForward("genericError");
                        return ReturnForward;
                    }
                    // Reset the cookie before making the connection
                    cookie.set("");

                    logExternalLaunch("delldrac4", unit, unitUserSide);

                    try {
                        ConnectDELLVideo(szName, szIPAddress, szUser, szPass, szPort, request, response);
                        // Unlike the two redirect branches, this one forwards back to the
                        // mapping's input page, which renders the viewer from the request
                        // attributes ConnectDELLVideo set.
                        ReturnForward = mapping.getInputForward();
                    } catch (HttpBrowseException hbex) {
                        Trace.logError(TRACE_CONTEXT,"Http Browse Exception: " + hbex.getMessage(), hbex);
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError(hbex.getMessageKey()));
                        saveErrors(request, errors);
                        ReturnForward = mapping.findForward("genericError");
                        return ReturnForward;
                    }
                    break;

                case 103: // IBM rsaii appliance

                    EMB3CredSupport ibm = new EMB3CredSupport();

                    try {
                        String[] returnStr = ibm.getCredentials(unitUserSide);

                        //In the [] array, first element contains username
                        //and second element contains password
                        szUser = returnStr[0];
                        szPass = returnStr[1];

                    } catch (Exception ex) {
                        Trace.logError(TRACE_CONTEXT,"Exception: " + ex.getMessage(), ex);
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.unit.credentials.notfound"));
                        saveErrors(request, errors);
                        ReturnForward = mapping.findForward("genericError");
                        return ReturnForward;
                    }

                    logExternalLaunch("ibmrsaii", unit, unitUserSide);

                    // If the type is IBM, use an HTTP browse to connect
                    try {
                        // ConnectIBMVideo ends with a redirect, so the forward stays null on
                        // success.
                        ConnectIBMVideo(szName, szIPAddress, szUser, szPass, response);
                        ReturnForward = null;
                    } catch (HttpBrowseException hbex) {
                        Trace.logError(TRACE_CONTEXT,"Http Browse Exception: " + hbex.getMessage(), hbex);
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError(hbex.getMessageKey()));
                        saveErrors(request, errors);
                        ReturnForward = mapping.findForward("genericError");
                        return ReturnForward;
                    }
                    break;

                default:
                    break;
            }



        } catch (SQLException sqle) {
            // Database failures from the connection or unit lookups end here with the generic db
            // key; runtime exceptions such as a non-numeric oid or type are not caught here.
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError(
                    "errors.db"));
            saveErrors(request, errors);
            ReturnForward = mapping.findForward("genericError");
            Trace.logError(TRACE_CONTEXT, "Exception: " + sqle.getMessage(), sqle);
            return ReturnForward;
        }

        return ReturnForward;
    }

    /**
     * Logs into the appliance over HTTPS with a form post, walks to its virtual KVM page, and
     * copies the session number and session id from that page's script lines into request
     * attributes for the viewer. Success leaves the appliance session open and starts a logout
     * timer of about 30 seconds. A failure after login sends the logout at once. Every failure
     * reaches the caller as an HttpBrowseException carrying a message key.
     */
    private void ConnectDELLVideo(
            String Name, String IPLocation, String Username, String Password, String Port, HttpServletRequest request, HttpServletResponse response) throws HttpBrowseException {


        Trace.logInfo(TRACE_CONTEXT,"ConnectDELLVideo IN");

        ResourceBundle res = DSViewI18n.getResourceBundle();

        boolean LoggedIn = false;
        TimerThread t_Timer = null;

        // Create an Http connection and post login info

        String szMessage = "";


        // The form field names come from the resource bundle, so a bundle value of user and a
        // username of admin give user=admin; the two pairs are later joined with an ampersand to
        // form the login body.
        Username = res.getString("units.emb4.login.username") + "=" + Username;
        Password = res.getString("units.emb4.login.password") + "=" + Password;

        BufferedReader dis = null;
        String m_strReturn = "";
        String szPostData;

        try {
            // A plain TCP connect to port 80 with a 30 second timeout only probes reachability;
            // the socket is closed at once and the real traffic goes over HTTPS through
            // HttpBrowse.
            InetSocketAddress isa = new InetSocketAddress(IPLocation,80);
            Socket s = new Socket();
            try {
                s.connect(isa, 30000);
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT,"EXCEPTION=" + ex.getMessage());
                throw new HttpBrowseException("Socket Exception." ,"errors.unit.conectionfailed", ex);
            } finally {
                s.close();
            }

            m_strReturn = "";
            String SessNum = "";
            String SessID = "";

            // First Set the Trust Manager
            if (!SetTrustManager()) {
                // This must succeed before the first HTTPS call, because the appliance connections
                // rely on the JVM-wide socket factory and hostname verifier that it installs.
                throw new HttpBrowseException("Trust Manager Error", "errors.unit.unable.communicate", new Exception());
            }

            szPostData = Username + "&" + Password;
            // This is the one call here with GetCookie true, so the session cookie from its reply
            // is what the console, vkvm and logout requests send.
            dis = HttpBrowse(
                    "https://" + IPLocation + "/cgi/login", szPostData, false, false, true);

            // Lines are read until one holds the sMsg script variable; if the page ends first the
            // value becomes "0", which contains neither 2 nor 3, so the login counts as
            // successful.
            m_strReturn = dis.readLine();
            // First get the login response
            while (m_strReturn.indexOf("var sMsg = \"") < 0) {
                m_strReturn = dis.readLine();
                if (m_strReturn == null) {
                    m_strReturn = "0";
                    break;
                }
            }
            // The digit test looks at the whole line, so a line such as var sMsg = "2"; matches;
            // the 2 test runs before the 3 test.
            if (m_strReturn.indexOf("2") >= 0) {
                // A 2 in the message line means a failed login
                dis.close();
                szMessage = "An error occurred when logging in. Verify that your username and password are correct.";
                Trace.logError(TRACE_CONTEXT, szMessage);
                throw new HttpBrowseException("Login Error", "errors.auth.login", new Exception());
            } else if (m_strReturn.indexOf("3") >= 0) {
                // A 3 in the message line means the maximum number of sessions was reached
                dis.close();
                szMessage = "The maximum number of user sessions has been reached.";
                Trace.logError(TRACE_CONTEXT, szMessage);
                throw new HttpBrowseException("Maximum of Sessions reached", "errors.unit.maxsessions", new Exception());
            }

            dis.close();

            // From here on a failure must log out, which the catch blocks do as long as no timer
            // has been started.
            LoggedIn = true;

            // The console reply is not read; this call only has to return status 200 before the
            // vkvm page is requested.
            szPostData = "cat=C02&tab=T07&id=p11";
            dis = HttpBrowse(
                    "https://" + IPLocation + "/cgi/console", szPostData, false, false, false);

            dis.close();

            // Request the virtual KVM page

            szPostData = "currentState=sState3";
            dis = HttpBrowse(
                    "https://" + IPLocation + "/cgi/vkvm", szPostData, false, false, false);

            // Find the sSessionId return value

            // We need to get "var nSessionNum = " and "var sSessionId = \""
            m_strReturn = dis.readLine();
            // If the page ends before the session number line, m_strReturn becomes null and the
            // check below falls through to the invalid session number error.
            while (m_strReturn.indexOf("var nSessionNum = ") < 0) {
                m_strReturn = dis.readLine();
                if (m_strReturn == null) {
                    SessNum = "0";
                    break;
                }
            }
            // Parse the session number and session id
            if (m_strReturn != null && m_strReturn.indexOf("var nSessionNum = ") >= 0) {
                // The offset 18 is the length of the "var nSessionNum = " prefix, so the prefix
                // must start the line: var nSessionNum = 7; gives 7; and then 7 once the semicolon
                // is removed.
                SessNum = m_strReturn.substring(18);
                SessNum = SessNum.replaceAll(";", "");

                Trace.logInfo(TRACE_CONTEXT,"processConnectVideo: >>>SessNum=" + SessNum);

                // The search for the session id continues from the session number line, so the id
                // must come after it in the page.
                while (m_strReturn != null && m_strReturn.indexOf("var sSessionId = \"") < 0) {
                    m_strReturn = dis.readLine();
                    if (m_strReturn == null) {
                        SessID = "0";
                        break;
                    }
                }
                if (m_strReturn != null && m_strReturn.indexOf("var sSessionId = \"") >= 0) {
                    // The same 18 characters cover the var sSessionId = prefix plus its opening
                    // quote, so var sSessionId = "ab12"; becomes ab12"; and then ab12 once the
                    // closing quote and semicolon are stripped.
                    SessID = m_strReturn.substring(18);
                    SessID = SessID.replaceAll("\";", "");

                    Trace.logInfo(TRACE_CONTEXT,"processConnectVideo: >>>SessID=" + SessID);

                    dis.close();

                    // Now put up the Dell drac4 viewer
                    request.setAttribute("name", Name);
                    // These attributes feed the viewer page reached through the input forward;
                    // helpfile is stored already wrapped in double quotes.
                    request.setAttribute("helpfile", "\"https://" + IPLocation + "/cgi/help?help_id=h_console.html\"");
                    request.setAttribute("ipaddress", IPLocation);
                    request.setAttribute("port", Port);
                    request.setAttribute("num", SessNum);
                    request.setAttribute("unq", SessID);

                    String PostData = "currentState=sState3";
                    // Constructing the TimerThread starts it; a non-null t_Timer is what keeps the
                    // catch blocks from sending a second, immediate logout.
                    t_Timer = new TimerThread(
                            "https://" + IPLocation + "/cgi/logout", PostData, false, false, false);

                } else {
                    dis.close();
                    szMessage = "Invalid Session ID or Session ID not found.";
                    Trace.logError(TRACE_CONTEXT, szMessage);
                    throw new HttpBrowseException("Invalid Session ID", "errors.unit.invalidsessionid", new Exception());
                }

            } else {
                dis.close();
                szMessage = "Invalid Session Number or Session Number not found.";
                Trace.logError(TRACE_CONTEXT, szMessage);
                throw new HttpBrowseException("Invalid Session Number", "errors.unit.invalidsession", new Exception());
            }

        } catch (HttpBrowseException hbex) {
            // The launch will not work so logout of the appliance
            if (LoggedIn && t_Timer == null) {
                // Only a logged-in session with no timer running is logged out here; any error
                // from that logout is dropped, so the original exception is the one rethrown.
                try {
                    szPostData = "currentState=sState3";
                    BufferedReader findis = HttpBrowse(
                            "https://" + IPLocation + "/cgi/logout", szPostData, false, false, false);
                    findis.close();
                } catch (Exception ex1) {
                }
            }

            Trace.logError(TRACE_CONTEXT,"ConnectDellVideo:EXCEPTION=" + hbex.getMessage());
            throw hbex;
        } catch (IOException iox) {
            // The launch will not work so logout of the appliance
            if (LoggedIn && t_Timer == null) {
                try {
                    szPostData = "currentState=sState3";
                    BufferedReader findis = HttpBrowse(
                            "https://" + IPLocation + "/cgi/logout", szPostData, false, false, false);
                    findis.close();
                } catch (Exception ex1) {
                }
            }
            Trace.logError(TRACE_CONTEXT,"ConnectDellVideo:EXCEPTION=" + iox.getMessage());
            // IO failures, such as reading a reply page, are wrapped with the errors.unit.io key
            // so execute can show a message.
            throw new HttpBrowseException("IO Exception", "errors.unit.io", iox);
        } finally {
            // dis may already be closed on the paths above; closing a BufferedReader again has no
            // effect, and any error is ignored.
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ex) {
                }
            }
        }


    }

    /**
     * Uses HTTP basic authentication, with username:password on every request, to fetch the
     * appliance's welcome, main, remote control and remote disk window pages in that order. It
     * then redirects the browser to the remote disk window page. A TimerThread is started to send
     * a logoff about 30 seconds later. Once login has succeeded, the finally block also sends a
     * logoff as soon as the method ends, on success as well as failure.
     */
    private void ConnectIBMVideo(String Name, String IPLocation, String Username, String Password, HttpServletResponse response) throws HttpBrowseException {

        Trace.logInfo(TRACE_CONTEXT,"ConnectIBMVideo IN");

        boolean LoggedIn = false;

        ResourceBundle res = DSViewI18n.getResourceBundle();

        try {
            InetSocketAddress isa = new InetSocketAddress(IPLocation,80);
            Socket s = new Socket();
            try {
                // Same port 80 reachability probe as in ConnectDELLVideo, failing with the
                // connection-failed key after 30 seconds.
                s.connect(isa, 30000);
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT,"EXCEPTION=" + ex.getMessage());
                throw new HttpBrowseException("Socket Exception.","errors.unit.conectionfailed", ex);
            } finally {
                s.close();
            }

            String m_strReturn = "";
            String acNum = "";
            String baNum = "";
            boolean TimerUp = false;

            // Send the credentials with basic authentication
            BufferedReader dis = HttpBrowse(
                    "http://" + IPLocation + "/private/welcome.ssi", Username + ":" + Password, true, true, false);
            // Reply bodies are not read; each GET only has to return status 200, or HttpBrowse
            // throws with a key derived from the status code.
            dis.close();

            Trace.logInfo(TRACE_CONTEXT,"processConnectVideo: Sent the credentials");


            // Set only after the first authenticated page succeeds, so a failure there skips the
            // logoff in finally.
            LoggedIn = true;
            // Walk through the appliance pages up to the remote disk window
            dis = HttpBrowse(
                    "http://" + IPLocation + "/private/main.ssi", Username + ":" + Password, true, true, false);
            dis.close();
            dis = HttpBrowse(
                    "http://" + IPLocation + "/private/remote_control.ssi", Username + ":" + Password, true, true, false);
            dis.close();
            dis = HttpBrowse(
                    "http://" + IPLocation + "/private/remote_disk_window.ssi", Username + ":" + Password, true, true, false);
            dis.close();


            // The thread starts in its constructor, so no reference is kept; it captures whatever
            // cookie value the current thread holds at this point.
            new TimerThread(
                    "http://" + IPLocation + "/private/logoff", Username + ":" + Password, true, true, false);

            // The browser is sent to the same page the server just walked to; unlike the
            // request-side calls, this URL carries no credentials.
            response.sendRedirect(
                    "http://" + IPLocation + "/private/remote_disk_window.ssi");


        } catch (HttpBrowseException hbex) {
            Trace.logError(TRACE_CONTEXT,"ConnectIBMVideo:EXCEPTION=" + hbex.getMessage());
            throw hbex;
        } catch (IOException iox) {
            Trace.logError(TRACE_CONTEXT,"ConnectIBMVideo:EXCEPTION=" + iox.getMessage());
            throw new HttpBrowseException("IO Exception", "errors.unit.io", iox);
        } finally {
            // finally also runs after a successful redirect, so the immediate logoff is sent then
            // too; its errors are ignored.
            if (LoggedIn) {
                try {
                    // Log off the appliance
                    BufferedReader findis = HttpBrowse(
                            "http://" + IPLocation + "/private/logoff", Username + ":" + Password, true, true, false);
                    findis.close();
                } catch (Exception ex1) {
                }
                LoggedIn = false;
            }
        }
    }

    /**
     * Installs, for every HttpsURLConnection created afterwards in the JVM, an SSL socket factory
     * built on the trust manager below and a hostname verifier that logs and accepts the host.
     * Returns false only if building these objects throws.
     */
    public boolean SetTrustManager() {

        Trace.logInfo(TRACE_CONTEXT,"SetTrustManager IN");
        try {
            // Create a trust manager that does not validate certificate chains like the default
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {

                    // The first three methods are not members of the X509TrustManager interface,
                    // so the JSSE never calls them; only the two-argument check methods and
                    // getAcceptedIssuers are used.
                    public boolean checkClientTrusted(X509Certificate[] chain) {
                        return true;
                    }

                    public boolean isServerTrusted(X509Certificate[] certs) {
                        return true;
                    }

                    public boolean isClientTrusted(X509Certificate[] certs) {
                        return true;
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
                    }
                }
            };

            // Install the all-trusting trust manager
            try {

                SSLContext sc = SSLContext.getInstance("SSL");

                // A null key manager means no client certificate is offered; the SecureRandom
                // seeds the context.
                sc.init(null, trustAllCerts, new SecureRandom());

                // Any exception while getting or initialising the context is swallowed; the
                // earlier default factory then stays in place, and the method still returns true.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
            }

            HostnameVerifier hv = new HostnameVerifier() {

                public boolean verify(String urlHostName, SSLSession session) {

                    // HttpsURLConnection calls the verifier only when the URL host does not match
                    // the certificate, so this line logs each such mismatch before accepting it.
                    Trace.logInfo(TRACE_CONTEXT,"WARNING: urlHostName=" + urlHostName + " session.getPeerHost()=" + session.getPeerHost());
                    return true;
                }
            };

            HttpsURLConnection.setDefaultHostnameVerifier(hv);
            return true;
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT,"SetTrustManager: EXCEPTION=" + ex.getMessage());
            return false;
        }
    }

    /**
     * Sends one HTTP or HTTPS request to strURL and returns a reader over the body when the status
     * is 200. encoded turns strPostInfo into a basic Authorization header. GetForm picks GET,
     * otherwise strPostInfo is sent as a POST body. GetCookie keeps the reply's cookie for later
     * calls on the same thread. Any failure, including a non-200 status, becomes an
     * HttpBrowseException with a message key, and the caller must close the returned reader.
     */
    public BufferedReader HttpBrowse(String strURL,
            String strPostInfo,
            boolean encoded,
            boolean GetForm,
            boolean GetCookie) throws HttpBrowseException {
        URL url = null;
        BufferedReader dis = null;
        int ResponseCode = 500;
        String ResponseMess = null;
        HttpURLConnection conn = null;
        
        ResourceBundle res = DSViewI18n.getResourceBundle();

        Trace.logInfo(TRACE_CONTEXT,"HttpBrowse: strURL=" + strURL + " encoded=" + encoded + " GetForm=" + GetForm);

        /////////////////////////////////////////////
        // Now make the connection

        try {
            url = new URL(strURL);
        } catch (MalformedURLException mrex) {
            Trace.logError(TRACE_CONTEXT,"HttpBrowse: EXCEPTION=" + mrex.getMessage());
            throw new HttpBrowseException("Malformed URL", "errors.unit.malformedurl", mrex);
        }

        // Open the url connection
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException ioex) {
            Trace.logError(TRACE_CONTEXT,"HttpBrowse: openConnection EXCEPTION=" + ioex.getMessage());
            throw new HttpBrowseException("IO Exception", "errors.unit.io", ioex);
        }


        ////////////////////////////////////////////////////////
        // Set up the request properties for the appliance


        Trace.logInfo(TRACE_CONTEXT,"HttpBrowse: Set properties");
        if (encoded) {
            Trace.logInfo(TRACE_CONTEXT,"HttpPost: encoded");
            // The encoded text is whatever the caller passed, user:password for the basic scheme;
            // getBytes uses the platform default charset, so admin:pw becomes Basic YWRtaW46cHc=.
            String encoding = java.util.Base64.getEncoder().encodeToString(strPostInfo.getBytes());
            encoding = "Basic " + encoding;
            conn.setRequestProperty("Host", " Local System");
            conn.setRequestProperty("Authorization", encoding);
        }

        // The same browser-like header set goes out on every request; the Cookie header carries
        // whatever this thread last stored, which starts as an empty string.
        conn.setRequestProperty("Accept-Language", "en-us,en;q=0.5");
        conn.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
        conn.setRequestProperty("Accept", "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,image/jpeg,image/gif;q=0.2,*/*;q=0.1");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.6) Gecko/20040113");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Cookie", cookie.get());

        // Header ends here

        try {
            // GET serves the basic-auth page walk and POST the form-based appliance; the method
            // has to be set before the connection is opened.
            if (GetForm) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
            }
        } catch (ProtocolException pex) {
            Trace.logError(TRACE_CONTEXT, "HttpBrowse: EXCEPTION=" + pex.getMessage());
            throw new HttpBrowseException("Protocol Exception", "errors.unit.protocol", pex);
        }

        conn.setAllowUserInteraction(true);
        conn.setDoOutput(true);
        conn.setDoInput(true);
   
        if (!GetForm) {
            ///////////////////////////////////////////////
            //Send the information
            Trace.logInfo(TRACE_CONTEXT,"HttpBrowse: Send information");

            try {
                PrintWriter PostInfo = new PrintWriter(conn.getOutputStream());
                // An empty body is replaced by the single character 0, so every POST carries
                // content.
                if (strPostInfo.length() < 1) {
                    PostInfo.print("0"); // Nothing to say but something to say
                } else {
                    PostInfo.print(strPostInfo);
                }

                // Closing the writer finishes the body before the response code is read below.
                PostInfo.flush();
                PostInfo.close();

            } catch (IOException ioex) {
                Trace.logError(TRACE_CONTEXT,"HttpBrowse:EXCEPTION=" + ioex.getMessage());
                throw new HttpBrowseException("IO Exception", "errors.unit.io", ioex);
            } 
        } else {
            Trace.logInfo(TRACE_CONTEXT,"HttpBrowse: GetForm");
            try {
                conn.connect();
            } catch (IOException ioex) {
                Trace.logError(TRACE_CONTEXT,"HttpBrowse: EXCEPTION=" + ioex.getMessage());
                throw new HttpBrowseException("IO Exception.", "errors.unit.conectionfailed", ioex);
            }
        }

        Trace.logInfo(TRACE_CONTEXT,"HttpBrowse: Check Http Response information");
        try {
            // Reading the status completes the exchange for both methods; a failure here carries
            // its own errors.unit.getresponse key.
            ResponseCode = conn.getResponseCode();
            ResponseMess = conn.getResponseMessage();
            Trace.logInfo(TRACE_CONTEXT,"HttpBrowse:  ******* GET RESPONSE Code:" + ResponseCode + " Message:" + ResponseMess);
        } catch (IOException ioex) {
            Trace.logError(TRACE_CONTEXT,"HttpBrowse: Http Response EXCEPTION=" + ioex.getMessage());
            throw new HttpBrowseException("IO Exception.", "errors.unit.getresponse", ioex);
        }
        
        int cookieindex = -1;
        // When true, the stored cookie is replaced even if the reply has no Set-Cookie header, in
        // which case it becomes null.
        if (GetCookie) {
   
            cookie.set(conn.getHeaderField("Set-Cookie"));
            if (cookie.get() != null) {
                // Keep only the name=value part of the cookie
                cookieindex = cookie.get().indexOf(";");
                if (cookieindex >= 0) {
                    cookie.set(cookie.get().substring(0, cookieindex)); 
                }  
                Trace.logInfo(TRACE_CONTEXT,"HttpBrowse: Cookie received");
            } 
        }
        
        // Only exactly 200 counts as success; any other code, other 2xx codes included, goes to
        // the error branch.
        if (ResponseCode == 200) {
            Trace.logInfo(TRACE_CONTEXT,"HttpBrowse: Returned Http data");
            try {
                dis = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                return dis;
            } catch (IOException ioex) {
                Trace.logError(TRACE_CONTEXT,"HttpBrowse: Returned Http data EXCEPTION=" + ioex.getMessage());
                throw new HttpBrowseException("IO Exception.","errors.unit.httpdata", ioex);
            }
        } else {
            Trace.logError(TRACE_CONTEXT,"HttpBrowse: HTTP Server Returned error code: " + ResponseCode + " Message: " + ResponseMess);
            // The status picks the message key, so 401 gives errors.http.401; the bundle lookup
            // only checks that the key exists, and a missing key falls back to errors.http.500.
            String szErrMsg = "errors.http." + ResponseCode;
            
            // Fall back to the generic key when there is no message for this code
            try {
            	res.getString(szErrMsg);
            } catch (Exception ex) {
   	             Trace.logError(TRACE_CONTEXT, "HttpBrowse: Resource could not be found: " + szErrMsg);
   	             szErrMsg = "errors.http.500";
            }
            throw new HttpBrowseException("Appliance HTTP Server error:" + ResponseMess, szErrMsg, new Exception());
        }
    }

   /**
    * Background thread that waits about 30 seconds and then sends one request through HttpBrowse;
    * here it carries the appliance logout requests. The three booleans go to HttpBrowse unchanged
    * as its encoded, GetForm and GetCookie arguments.
    */
   private class TimerThread extends Thread {

        String m_strURL;
        String m_strParam;
        boolean b_one;
        boolean b_two;
        boolean b_three;
        // the cookie of the request that started the timer
        String m_strCookie = cookie.get();

        /**
         * The field initialiser that saves the cookie runs on the creating thread before this
         * body, so the timer keeps that thread's cookie; start comes last, after every field is
         * set.
         */
        TimerThread( String strURL, String strParam, boolean one, boolean two, boolean three) {

            m_strURL = strURL;
            m_strParam = strParam;
            b_one = one;
            b_two = two;
            b_three = three;

            this.start();
        }

        public void run() {

            try {
                Trace.logInfo(TRACE_CONTEXT,"TimerThread IN");

                int current = 0;
                // Counts thirty completed one-second sleeps; an interrupt is ignored and does not
                // advance the count, so interrupting the thread does not shorten the wait.
                while (current < 30) {
                    try {
                        sleep(1000);
                        current++;
                    } catch (InterruptedException iox) {
                    }
                }

                Trace.logInfo(TRACE_CONTEXT,"TimerThread Done");

                // Now send the logout request
                cookie.set(m_strCookie);
                // A new thread starts with its own empty thread-local cookie, which is why the
                // saved value is copied in first: HttpBrowse then sends the original session's
                // cookie.
                BufferedReader dis = HttpBrowse(m_strURL, m_strParam, b_one, b_two, b_three);
                dis.close();

            } catch (Exception ex) {
            	// MessageFormat returns this text unchanged because it has no placeholders, so the
            	// logged line holds only this fixed text and not the URL or cause in args.
            	String szMessage = "Unable to launch browser";
            	Object[] args = {m_strURL,ex.getMessage()};
		        szMessage = MessageFormat.format(szMessage, args);
                Trace.logError(TRACE_CONTEXT, " EXCEPTION=" + szMessage);
             }
        }
    }

    /**
     * Logs the next ten lines of a reader at info level, logging null for each read past the end
     * of the stream; read errors are logged and the method still returns true.
     */
    public boolean ShowHTTP(BufferedReader dis) {
        String m_strReturn;
        try {

            for (int i = 0; i < 10; i++) {
                m_strReturn = dis.readLine();
                Trace.logInfo(TRACE_CONTEXT, "ShowHTTP: m_strReturn = " + m_strReturn);
            }
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT,"ShowHTTP EXCEPTION=" + ex.getMessage());
        }
        return true;
    }

    /**
     * Carries a resource bundle key next to the usual message and cause; execute turns
     * getMessageKey into an ActionError, so only the three-argument constructor yields a key to
     * show.
     */
    private class HttpBrowseException extends Exception {

        String m_szMsgResourceKey = null;

        public HttpBrowseException(String szExceptionMsg, String szMsgResourceKey, Throwable tException) {
            super(szExceptionMsg, tException);
            m_szMsgResourceKey = szMsgResourceKey;
        }

        /**
         * Passes a null key; the two constructors below leave the key field at null as well.
         */
        public HttpBrowseException(String szExceptionMsg,  Throwable tException) {
            this(szExceptionMsg, null, tException);
        }

        public HttpBrowseException(String szExceptionMsg) {
            super(szExceptionMsg);
        }

        public HttpBrowseException(Throwable tException) {
            super(tException);
        }

        public String getMessageKey() {
            return m_szMsgResourceKey;
        }
    }

    
    /**
     * Writes a session-started audit event against the target unit. Its parameters are the session
     * type display token, a start time token built from the current millisecond clock, and the
     * connection path from the user-side unit to the target unit. execute calls it before each
     * appliance connection is tried, so the event is logged whether or not the launch succeeds.
     */
    private void logExternalLaunch( String szSessionType, Unit unit, Unit unitSide)
    {
    	Domain domain = null;
    	// A clock reading of 12345 would give $#TIME12345#$.
    	String szStartTime = "$#TIME" + System.currentTimeMillis() + "#$";
    	AuditEvent auditEvent = null;
    	String[] aszParams = null;

        auditEvent = AuditEvent.EVENT_SESSION_STARTED;
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szUnitToPort = rb.getString("connectionPath.unitToPort");
        // The separator between the two names comes from the connectionPath.unitToPort bundle key,
        // with the user-side name first.
        String szConnectionPath = unitSide.getName() + szUnitToPort + unit.getName();


        aszParams = new String[] { getSessionTypeDisplay(szSessionType), szStartTime, szConnectionPath };

        // A user must be attached to the current thread, since its name is recorded as the one who
        // started the session.
        User u = User.getThreadUser();
        try {
            // A failed domain lookup is ignored, and the event is then logged with a null domain.
            domain = unit.getDomain();
        } catch(Exception ex) {}

        AuditLogService.log( domain, auditEvent, unit, u.getName(), aszParams);
    }
    
    /**
     * Maps the session type through TypeUtil to a bundle key and returns it wrapped in dollar
     * signs, so key k gives $k$; if the bundle lacks the key the result is an empty string.
     */
    private String getSessionTypeDisplay( String szSessionType) {
        String szType = null;
        try{
            String szSessionKey = TypeUtil.getSessionTypeKey( szSessionType, false);
            // The looked-up text is discarded; the call only checks that the key exists, throwing
            // MissingResourceException when it does not.
            DSViewI18n.getResourceBundle().getString(szSessionKey);
            szType = "$" + szSessionKey + "$";
        } catch (MissingResourceException mreException) {
            Trace.logInfo( TRACE_CONTEXT, "Unable to get resource for " + szSessionType);
            szType="";
        }
        
        return szType; 
    }
}
