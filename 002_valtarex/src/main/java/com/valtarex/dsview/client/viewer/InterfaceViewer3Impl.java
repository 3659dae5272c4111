/*
 * Acts as the viewer's client for DSView: each call builds an XML request document, sends it over
 * XML-RPC to the URL given to init, and reads a status, a value or a property list from the
 * matching reply element. init must run first, because it creates the RPC client, attaches the
 * session cookie and an optional HTTPS certificate, stores the viewer type that every request
 * carries, and starts a background poller. Requests are built by createRequest and sent through
 * sendRequestAndReturnStatus or sendRequestAndReturnElement, which turn failures into 1 or null
 * instead of exceptions. The nested PeriodicPoller thread fetches a fixed poll path with the same
 * cookie every 150 seconds until destroy stops it.
 */
package com.valtarex.dsview.client.viewer;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.common.xmlrpc.XmlRpcClient;
import com.valtarex.dsview.common.xmlrpc.XmlRpcHttpsClient;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.socket.SSLHelper;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of WMP interface to DSView. All session management will be
 * implemented by the viewer, though all requests will be forwarded to DS.
 * Hence, all viewer events must be received/logged by DS.
 */
public class InterfaceViewer3Impl implements InterfaceViewer3, ViewerConstants
{
    /**
     * the period between messages sent to DS
     */
    private static final long POLL_PERIOD = 2 * 60 * 1000 + 30 * 1000;

    /**
     * The path that the PeriodicPoller will access to keep session open.
     */
    private static final String POLL_URL = "/dsview/common/poll.do";

    /**
     * utility class to deal with xmlrpc RPC communication with DSView.
     */
    private XmlRpcClient m_xmlRpcClient;

    /**
     * Type of viewer.
     */
    private String m_szType;
    /**
     * Sub-Type of the viewer tool
     */
    private String m_szSubToolType;

    /**
     * the thread that sends messages (cookies) to DS to keep session alive
     */
    private PeriodicPoller m_poller;

    /**
     * {@inheritDoc}
     */
    public int init(Properties configProperties)
    {
        if (Trace.isTraceEnabled())
            Trace.logInfo("InterfaceViewer3Impl:init", "properties: " + configProperties.toString());
        try
        {
            // The "url" property is parsed once here; the poller later parses the same string
            // again, so a bad URL is caught here and init returns 1 before any poller exists.
            URL url = new URL(configProperties.getProperty("url"));
            m_xmlRpcClient = XmlRpcClient.createClient(url);
        }
        catch (MalformedURLException mue)
        {
            Trace.logError("InterfaceViewer3Impl:init", "Bad XmlRpc URL", mue);
            return 1;
        }
        // Stays null unless the client is HTTPS and a certificate property is given; a null value
        // makes both the RPC client and the poller keep the platform's default SSL settings.
        X509Certificate httpsCert = null;
        try
        {
            // The cookie is attached to the RPC client here and handed to the poller later, so
            // every request and every poll carries the same session cookie.
            String szCookie = configProperties.getProperty("sessioncookie");
            m_xmlRpcClient.addRequestProperty("cookie", szCookie);
            if (m_xmlRpcClient instanceof XmlRpcHttpsClient)
            {
                String szCert = configProperties.getProperty("httpsCertificate");
                // Without a "httpsCertificate" property, nothing on the HTTPS client is changed
                // and init carries on.
                if (szCert != null)
                {
                    httpsCert = getCert(szCert);
                    // A certificate that is present but cannot be decoded fails init with 1; the
                    // RPC client already exists at this point, but no poller has been started.
                    if (httpsCert == null)
                        return 1;
                    // The socket factory is built from the decoded certificate, and the same
                    // certificate is passed to the poller so that its connections are set up the
                    // same way.
                    SSLSocketFactory sslsf = SSLHelper.getSSLSocketFactory(httpsCert);
                    ((XmlRpcHttpsClient)m_xmlRpcClient).setSSLSocketFactory(sslsf);
                    ((XmlRpcHttpsClient)m_xmlRpcClient).setHostnameVerifier(new HostnameVerifier()
                    {
                        public boolean verify(String szHost, SSLSession session)
                        {
                            return true;
                        }
                    });
                }
            }
        }
        catch (IOException ioe)
        {
            // Any IOException from the cookie or SSL setup above ends init with the same failure
            // code, 1.
            Trace.logError("InterfaceViewer3Impl:init", "Bad XmlRpc URL", ioe);
            return 1;
        }
        // m_szType becomes the "type" attribute of every request built by createRequest, so it has
        // to be set before any request method is called.
        m_szType = configProperties.getProperty("viewerType");
        m_szSubToolType = configProperties.getProperty("subToolType");

        // The poller is assigned under the same lock that destroy uses to swap it out, so destroy
        // sees either no poller or a fully built one.
        synchronized (this)
        {
            PeriodicPoller poller = new PeriodicPoller(configProperties.getProperty("url"), configProperties.getProperty("sessioncookie"));
            // The certificate is set before start, so the new thread sees it when it first
            // connects, because Thread.start publishes earlier writes.
            poller.m_httpsCert = httpsCert;
            m_poller = poller;
        }
        // Returns 0 only after every step above has succeeded; each earlier failure returns 1.
        m_poller.start();
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void destroy()
    {
        // The poller is taken and cleared under the lock, so when destroy runs twice or on two
        // threads, only one caller stops it and the others see null.
        PeriodicPoller poller;
        synchronized (this)
        {
            poller = m_poller;
            m_poller = null;
        }
        // stop runs outside this object's lock because it can block for up to 5 seconds while the
        // thread ends.
        if (poller != null)
            poller.stop();
    }

    /**
     * {@inheritDoc}
     */
    public SessionStatus startSession(String szTargetId, int nAdsapConnectionMode)
    {
        // The request element becomes "start-session-request", and the reply is looked up as
        // "start-session-reply".
        String szCmd = "start-session";
        Element elem = createRequest(szCmd);

        // This trace logs the request before its child values are added below.
        if (Trace.isTraceEnabled())
            Trace.logInfo("InterfaceViewer3Impl:startSession", "request: " + elem.toString());

        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        XmlHelper.createChildValue(elem, "connect-mode", ""+nAdsapConnectionMode);
        // The sub-tooltype child is sent only when the "subToolType" property was set in init.
        if (m_szSubToolType != null)
            XmlHelper.createChildValue(elem, "sub-tooltype", m_szSubToolType);

        if (Trace.isTraceEnabled())
            Trace.logInfo("InterfaceViewer3Impl:startSession", "subToolType: " + (m_szSubToolType == null ? "none" : m_szSubToolType));

        Element resp = sendRequestAndReturnElement(elem, szCmd);
        // A null reply means the RPC failed or returned nothing usable, and the caller gets null.
        if (resp == null)
        {
            if (Trace.isTraceEnabled())
                Trace.logInfo("InterfaceViewer3Impl:startSession", "response is null");
            return null;
        }

        if (Trace.isTraceEnabled())
            Trace.logInfo("InterfaceViewer3Impl:startSession", "response is: " + resp.toString());

        SessionStatus ss;

        try
        {
            // The session status is built from the host of the RPC URL and the reply element; any
            // RuntimeException while reading the reply is caught below and returns null.
            ss = new SessionStatusImpl(m_xmlRpcClient.getUrl().getHost(), resp);

            if (Trace.isTraceEnabled())
            {
                // As an example, rights of 5 are logged as "101"; a negative byte is
                // sign-extended, so -1 is logged as thirty-two 1s.
                byte byRights = ss.getSpecialRights();
                Trace.logInfo("InterfaceViewer3Impl:startSession", "specialrights: "
                              + Integer.toBinaryString(byRights));
            }
            if (Trace.isTraceEnabled())
            {
                // When tracing is on, the public methods of the status object that take no
                // parameters are called through reflection and each result is logged.
                Method[] meths = ss.getClass().getMethods();
                for (int x = 0; x < meths.length; x++)
                {
                    if (!meths[x].getReturnType().equals(Void.class) &&
                        (meths[x].getParameterTypes() == null || meths[x].getParameterTypes().length == 0) &&
                        Modifier.isPublic(meths[x].getModifiers()))
                    {
                        // An exception from one getter is logged as text and the loop moves on, so
                        // one failing getter does not abort tracing or the session start.
                        try
                        {
                            Trace.logInfo("InterfaceViewer3Impl:startSession", meths[x].getName() + ": \"" + meths[x].invoke(ss, null) + "\"");
                        }
                        catch (Exception e)
                        {
                            Trace.logInfo("InterfaceViewer3Impl:startSession", meths[x].getName() + ": \"" + "Exception Thrown " + e);
                        }
                    }
                }
            }

            return ss;
        }
        catch (RuntimeException re)
        {
            // Reply parsing errors return null, the same as an RPC failure, so the caller cannot
            // tell the two apart.
            Trace.logError("InterfaceViewer3Impl:startSession", "Error Parsing Response", re);
            return null;
        }
    }

    /**
     * Sends "get-power-state-request" for the target and parses the "power-state" child of the
     * reply as an integer.
     */
    public int getPowerState(String szTargetId)
    {
        Element elem = createRequest("get-power-state");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);

        Element resp = sendRequestAndReturnElement(elem, "get-power-state");

        try
        {
            // A missing reply or value triggers a NullPointerException on trim and a non-numeric
            // value a NumberFormatException; both are logged, and the method then returns 0.
            return Integer.parseInt(XmlHelper.getChildValue(resp, "power-state").trim());
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("InterfaceViewer3Impl:getPowerState", "Bad Statuc In Reply", nfe);
        }
        catch (NullPointerException npe)
        {
            Trace.logError("InterfaceViewer3Impl:getPowerState", "No Status In Reply", npe);
        }

        // 0 is returned both for a reply that says 0 and for a reply that cannot be read.
        return 0;
    }

    /**
     * Turns every "property" child of the reply into one entry of a new Properties; returns null
     * only when no reply element came back.
     */
    public Properties getGlobalPreferences()
    {
        Element elem = createRequest("get-global-prefs");
        Element resp = sendRequestAndReturnElement(elem, "get-global-prefs");
        if (resp != null)
        {
            Properties props = new Properties();
            Iterator iter = XmlHelper.getChildElements(resp, "property").iterator();
            while (iter.hasNext())
            {
                Element e = (Element) iter.next();
                String szKey = XmlHelper.getChildValue(e, "key");
                String szValue = XmlHelper.getChildValue(e, "value");
                // Entries without a key are skipped, and a missing value is stored as an empty
                // string, which matches addProperty omitting the value for null.
                if (szKey == null)
                    continue;
                if (szValue == null)
                    szValue = "";
                if (Trace.isTraceEnabled())
                    com.valtarex.lib.debug.Trace.logInfo("InterfaceViewer3Impl:getGlobalPreferences", "key: '" + szKey + "' value: '" + szValue + "'");
                // When a key appears twice, setProperty keeps the later value.
                props.setProperty(szKey, szValue);
            }
            if (Trace.isTraceEnabled())
                com.valtarex.lib.debug.Trace.logInfo("InterfaceViewer3Impl:getGlobalPreferences", "properties: " + props.toString());

            return props;
        }
        Trace.logError("InterfaceViewer3Impl:getGlobalPreferences", "no properties");
        return null;
    }

    /**
     * Sends the key with the request, then scans the returned properties and returns the value of
     * the first one whose key equals strKey, or null if none does.
     */
    public String getGlobalPreference(String strKey)
    {
        Element elem = createRequest("get-global-prefs");
        XmlHelper.createChildValue(elem, "key", strKey);
        Element resp = sendRequestAndReturnElement(elem, "get-global-prefs");
        if (resp != null)
        {
            Iterator iter = XmlHelper.getChildElements(resp, "property").iterator();
            while (iter.hasNext())
            {
                Element e = (Element) iter.next();
                if (XmlHelper.getChildValue(e, "key").equals(strKey))
                    return XmlHelper.getChildValue(e, "value");
            }
        }

        return null;
    }


    /**
     * Same parsing as getGlobalPreferences, applied to the "get-user-prefs" reply.
     */
    public Properties getUserPreferences()
    {
        Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences", "InterfaceViewer3Impl::getUserPreferences()");
        Element elem = createRequest("get-user-prefs");
        Element resp = sendRequestAndReturnElement(elem, "get-user-prefs");
        if (resp != null)
        {
            Properties props = new Properties();
            Iterator iter = XmlHelper.getChildElements(resp, "property").iterator();
            while (iter.hasNext())
            {
                Element e = (Element) iter.next();
                String szKey = XmlHelper.getChildValue(e, "key");
                String szValue = XmlHelper.getChildValue(e, "value");
                if (szKey == null)
                    continue;
                if (szValue == null)
                    szValue = "";
                if (Trace.isTraceEnabled())
                    com.valtarex.lib.debug.Trace.logInfo("InterfaceViewer3Impl:getUserPreferences", "key: '" + szKey + "' value: '" + szValue + "'");
                props.setProperty(szKey, szValue);
            }

            if (Trace.isTraceEnabled())
                com.valtarex.lib.debug.Trace.logInfo("InterfaceViewer3Impl:getUserPreferences", "properties: " + props.toString());

            return props;
        }
        Trace.logError("InterfaceViewer3Impl:getUserPreferences", "no properties");
        return null;
    }

    /**
     * Same key lookup as getGlobalPreference, applied to the user preference reply.
     */
    public String getUserPreference(String strKey)
    {
        Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences", "InterfaceViewer3Impl::getUserPreferences() szKey=" + strKey);
        Element elem = createRequest("get-user-prefs");
        XmlHelper.createChildValue(elem, "key", strKey);
        Element resp = sendRequestAndReturnElement(elem, "get-user-prefs");
        if (resp != null)
        {
            Iterator iter = XmlHelper.getChildElements(resp, "property").iterator();
            while (iter.hasNext())
            {
                Element e = (Element) iter.next();
                if (XmlHelper.getChildValue(e, "key").equals(strKey))
                    return XmlHelper.getChildValue(e, "value");
            }
        }

        return null;
    }


    /**
     * Same parsing as getGlobalPreferences, applied to the preferences of one target device, named
     * by the "td-id" child.
     */
    public Properties getUserDevicePreferences(String szTargetId)
    {
        Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences", "InterfaceViewer3Impl::getUserPreferences() szTargetId=" + szTargetId);
        Element elem = createRequest("get-device-prefs");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        Element resp = sendRequestAndReturnElement(elem, "get-device-prefs");
        if (resp != null)
        {
            Properties props = new Properties();
            Iterator iter = XmlHelper.getChildElements(resp, "property").iterator();
            while (iter.hasNext())
            {
                Element e = (Element) iter.next();
                String szKey = XmlHelper.getChildValue(e, "key");
                String szValue = XmlHelper.getChildValue(e, "value");
                if (szKey == null)
                    continue;
                if (szValue == null)
                    szValue = "";
                if (Trace.isTraceEnabled())
                    com.valtarex.lib.debug.Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences", "key: '" + szKey + "' value: '" + szValue + "'");
                props.setProperty(szKey, szValue);
            }

            if (Trace.isTraceEnabled())
                com.valtarex.lib.debug.Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences", "properties: " + props.toString());

            return props;
        }
        Trace.logError("InterfaceViewer3Impl:getUserDevicePreferences", "no properties");
        return null;
    }

    /**
     * Sends both the target id and the key, then returns the first matching property value from
     * the device preference reply, or null.
     */
    public String getUserDevicePreference(String szTargetId, String strKey)
    {
        Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences", "InterfaceViewer3Impl::getUserPreferences() szTargetId=" + szTargetId + " szKey=" + strKey);
        Element elem = createRequest("get-device-prefs");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        XmlHelper.createChildValue(elem, "key", strKey);
        Element resp = sendRequestAndReturnElement(elem, "get-device-prefs");
        if (resp != null)
        {
            Iterator iter = XmlHelper.getChildElements(resp, "property").iterator();
            while (iter.hasNext())
            {
                Element e = (Element) iter.next();
                if (XmlHelper.getChildValue(e, "key").equals(strKey))
                    return XmlHelper.getChildValue(e, "value");
            }
        }

        return null;
    }

    /**
     * Uses the same property-list reply format as the preference lookups, but with the
     * "get-kvm-sequence" command.
     */
    public String getDeviceKVMSequence(String szTargetId, String strKey)
    {
        Trace.logInfo("InterfaceViewer3Impl:getUserDevicePreferences", "InterfaceViewer3Impl::getDeviceKVMSequence() szTargetId=" + szTargetId + " szKey=" + strKey);
        Element elem = createRequest("get-kvm-sequence");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        XmlHelper.createChildValue(elem, "key", strKey);
        Element resp = sendRequestAndReturnElement(elem, "get-kvm-sequence");
        if (resp != null)
        {
            Iterator iter = XmlHelper.getChildElements(resp, "property").iterator();
            while (iter.hasNext())
            {
                Element e = (Element) iter.next();
                if (XmlHelper.getChildValue(e, "key").equals(strKey))
                    return XmlHelper.getChildValue(e, "value");
            }
        }

        return null;
    }

    /**
     * The power commands return the reply's status, or 1 when the request or reply fails.
     */
    public int powerOn(String szTargetId)
    {
        Element elem = createRequest("power-on");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        return sendRequestAndReturnStatus(elem, "power-on");
    }

    public int powerOff(String szTargetId)
    {
        Element elem = createRequest("power-off");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        return sendRequestAndReturnStatus(elem, "power-off");
    }

    public int powerCycle(String szTargetId)
    {
        Element elem = createRequest("power-cycle");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        return sendRequestAndReturnStatus(elem, "power-cycle");
    }

    /**
     * {@inheritDoc}
     */
    public int logEvent(int nEventId, String[] aszParams)
    {
        // The event id is sent as decimal text; for example, event 42 becomes the value "42".
        Element elem = createRequest("log-event");
        XmlHelper.createChildValue(elem, "event-id", ""+nEventId);
        if (Trace.isTraceEnabled())
            Trace.logInfo("InterfaceViewer3Impl:logEvent", "request: " + elem.toString());

        // Each parameter becomes its own "value" child in array order; a null array sends only the
        // event id.
        if (aszParams != null)
        {
            for (int x = 0; x < aszParams.length; x++)
                XmlHelper.createChildValue(elem, "value", aszParams[x]);
        }
        // Logged a second time so that the trace shows the request both before and after the
        // parameters are added.
        if (Trace.isTraceEnabled())
            Trace.logInfo("InterfaceViewer3Impl:logEvent", "request: " + elem.toString());

        return sendRequestAndReturnStatus(elem, "log-event");
    }

    /**
     * The setters build one "property" child per entry and return the reply status, or 1 on any
     * failure.
     */
    public int setGlobalPreferences(Properties preferences)
    {
        Element elem = createRequest("set-global-prefs");
        addProperties(elem, preferences);
        return sendRequestAndReturnStatus(elem, "set-global-prefs");
    }

    public int setGlobalPreference(String szKey, String szValue)
    {
        Element elem = createRequest("set-global-prefs");
        addProperty(elem, szKey, szValue);
        return sendRequestAndReturnStatus(elem, "set-global-prefs");
    }

    public int setUserPreferences(Properties preferences)
    {
        Element elem = createRequest("set-user-prefs");
        addProperties(elem, preferences);
        return sendRequestAndReturnStatus(elem, "set-user-prefs");
    }

    public int setUserPreference(String szKey, String szValue)
    {
        Element elem = createRequest("set-user-prefs");
        addProperty(elem, szKey, szValue);
        return sendRequestAndReturnStatus(elem, "set-user-prefs");
    }

    public int setUserDevicePreferences(String szTargetId, Properties preferences)
    {
        Element elem = createRequest("set-device-prefs");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        addProperties(elem, preferences);
        return sendRequestAndReturnStatus(elem, "set-device-prefs");
    }

    public int setUserDevicePreference(String szTargetId, String szKey, String szValue)
    {
        Element elem = createRequest("set-device-prefs");
        XmlHelper.createChildValue(elem, "td-id", szTargetId);
        addProperty(elem, szKey, szValue);
        return sendRequestAndReturnStatus(elem, "set-device-prefs");
    }

    /**
     * Adds every entry of props as a property child of elem.
     */
    private void addProperties(Element elem, Properties props)
    {
        // Entries are added in the Properties hash order, not in the order they were put in; the
        // casts below require every key and value to be a String.
        Iterator iter = props.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            addProperty(elem, (String) me.getKey(), (String) me.getValue());
        }
    }

    /**
     * Unused (Book-Keeping)
     */
    public void registerWindow(Window window, String szTitle, int nType)
    {
        return;
    }

    /**
     * Writes a "property" child holding "key" and, only when szValue is not null, "value"; the
     * bulk getters read a missing value back as an empty string.
     */
    private void addProperty(Element elem, String szKey, String szValue)
    {
        Element e = XmlHelper.createChildElement(elem, "property");
        XmlHelper.createChildValue(e, "key", szKey);
        if (szValue != null)
            XmlHelper.createChildValue(e, "value", szValue);
    }

    /**
     * Creates a standard XML Document Request root and returns a child of
     * that root, named using the szCmd.
     *
     * @param szCmd
     *            command type
     * @return Element containing a Element named [szCmd]-request
     */
    private Element createRequest(String szCmd)
    {
        // All requests start with the same root node.
        Element rootRequestElement = XmlHelper.createDocument("viewer-interface").getDocumentElement();
        // create the request node, named after the command
        Element elem = XmlHelper.createChildElement(rootRequestElement, szCmd + "-request");
        // Every request is tagged with the viewer type from init; for example, "power-on" produces
        // a "power-on-request" element carrying that type attribute.
        elem.setAttribute("type", m_szType);
        return elem;
    }

    /**
     * Sends the request, and returns the resulting status. If any error occurs
     * in the process, 1 is returned.
     *
     * @param elem
     *            Element to submit for RPC request
     * @param szCmd
     *            command name, adapted to look up %name%-reply in the
     *            response
     * @return status from response, or 1 if network failure or bad
     *         reponse
     */
    private int sendRequestAndReturnStatus(Element elem, String szCmd)
    {
        try
        {
            // The whole owner document is sent, so the server receives the "viewer-interface" root
            // and not only this element.
            Document response = m_xmlRpcClient.rpcRequest(elem.getOwnerDocument());
            // For example, the command "set-user-prefs" is matched against a
            // "set-user-prefs-reply" child of the response root.
            elem = XmlHelper.getChildElement(response.getDocumentElement(), szCmd + "-reply");
            return Integer.parseInt(XmlHelper.getChildValue(elem, "status").trim());
        }
        catch (IOException ioe)
        {
            Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnStatus", "RPC Failure", ioe);
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnStatus", "Bad Statuc In Reply", nfe);
        }
        catch (NullPointerException npe)
        {
            Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnStatus", "No Status In Reply", npe);
        }
        // 1 stands for every failure here, so a server status of 1 looks the same as a network or
        // parse failure.
        return 1;
    }

    /**
     * Sends the request and returns the reply element named after the command; an IOException is
     * logged and gives null, while other runtime exceptions reach the caller.
     */
    private Element sendRequestAndReturnElement(Element elem, String szCmd)
    {
        try
        {
            Document response = m_xmlRpcClient.rpcRequest(elem.getOwnerDocument());
            return XmlHelper.getChildElement(response.getDocumentElement(), szCmd + "-reply");
        }
        catch (IOException ioe)
        {
            Trace.logError("InterfaceViewer3Impl:sendRequestAndReturnElement", "RPC Failure", ioe);
        }
        return null;
    }

    /**
     * Decodes a Base64 string into an X.509 certificate, returning null after logging when either
     * the Base64 or the certificate data is invalid; init treats that null as a failure.
     */
    private X509Certificate getCert(String szCert)
    {
        try
        {
            byte[] abyCert = StringUtilities.decodeBase64(szCert);
            ByteArrayInputStream bais = new ByteArrayInputStream(abyCert);
            // The "X509" certificate type reads the decoded bytes as one certificate from the
            // stream.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            return (X509Certificate) cf.generateCertificate(bais);
        }
        catch (CertificateException ce)
        {
            Trace.logError("InterfaceViewer3Impl:getCert", "Could Not Decode Cert", ce);
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("InterfaceViewer3Impl:getCert", "Invalid Base64", eia);
        }
        return null;
    }

    /**
     * PeriodicPoller will send messages to dsview, to ensure that websession
     * being used is not timed-out by server.
     */
    private static class PeriodicPoller implements Runnable
    {

        /**
         * The poll endpoint built in the constructor from the protocol, host and port of the RPC
         * URL.
         */
        private URL m_url;
        /**
         * Session cookie sent with every poll, the same one the RPC client uses.
         */
        private String m_szCookie;

        /**
         * certificate of the DSView server, or null to use the platform defaults
         */
        private X509Certificate m_httpsCert;

        /**
         * reference to thread used to access dsview
         */
        private Thread m_thread;

        /**
         * starts the PeriodicPoller sub-thread.
         */
        public synchronized void start()
        {
            Trace.logInfo("PeriodicPoller", "Starting Poller");
            // Only one thread is created per poller; calling start again while it runs does
            // nothing, but a call after stop creates a new thread.
            if (m_thread == null)
            {
                m_thread = new Thread(this, "PeriodicPoller");
                // As a daemon thread, the poller does not keep the JVM alive on its own.
                m_thread.setDaemon(true);
                m_thread.start();
                Trace.logInfo("PeriodicPoller", "Started Poller");
            }
        }

        /**
         * stops the PeriodicPoller sub-thread.
         */
        public synchronized void stop()
        {
            Trace.logInfo("PeriodicPoller", "Stopping Poller");
            // Clearing m_thread is the stop signal: run compares it with the current thread, and
            // the interrupt cuts its sleep short so that it sees the change.
            if (m_thread != null)
            {
                Thread thr = m_thread;
                m_thread = null;
                thr.interrupt();
                try
                {
                    // wait releases this monitor so run can take it, call notifyAll and return; if
                    // the thread is busy inside a connection, stop gives up after 5 seconds and
                    // the thread ends on its next check.
                    wait(5000); // wait up to 5s for thread to terminate
                }
                catch (Exception e)
                {
                    Trace.logError("PeriodicPoller", "Stop Failed", e);
                }

                Trace.logInfo("PeriodicPoller", "Stopped Poller");
            }
        }

        /**
         * Builds the poll url from the protocol, host and port of szUrl.
         */
        public PeriodicPoller(String szUrl, String szCookie)
        {
            m_szCookie = szCookie;
            try
            {
                URL baseUrl = new URL(szUrl);
                m_url = new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), POLL_URL);
            }
            catch (MalformedURLException mue)
            {
                Trace.logError("PeriodicPoller:<init>", "Bad URL", mue);
            }
        }

        /*
         * This is the body of the thread, it keeps the session alive by
         * accessing m_url every POLL_PERIOD milliseconds. When a connection
         * attempt fails it will try it again on the next period.
         */
        public void run()
        {
            // main thread task
            while (true)
            {
                // Checked before sleeping, so a thread that stop has already detached exits at
                // once and wakes the waiting stop call.
                synchronized (PeriodicPoller.this)
                {
                    if (m_thread != Thread.currentThread())
                    {
                        Trace.logInfo("PeriodicPoller", "Poller STOPPED!");
                        PeriodicPoller.this.notifyAll();
                        return;
                    }
                }
                try
                {
                    // POLL_PERIOD is 2 * 60 * 1000 + 30 * 1000 = 150000 ms, or 150 seconds; an
                    // interrupt ends the sleep early and is handled by the check that follows.
                    Thread.sleep(POLL_PERIOD);
                }
                catch (InterruptedException ie)
                {
                }

                // Checked again after sleeping, so no poll is sent once stop has cleared m_thread,
                // even when the interrupt arrived during the sleep.
                synchronized (PeriodicPoller.this)
                {
                    if (m_thread != Thread.currentThread())
                    {
                        Trace.logInfo("PeriodicPoller", "Poller STOPPED!");
                        PeriodicPoller.this.notifyAll();
                        return;
                    }
                }
                try
                {
                    URLConnection urlc = m_url.openConnection();
                    // The cookie identifies the web session that this request is keeping alive.
                    urlc.addRequestProperty("cookie", m_szCookie);

                    // The certificate's socket factory is applied only to HTTPS connections, and
                    // only when init supplied a certificate.
                    if (urlc instanceof HttpsURLConnection && m_httpsCert != null)
                    {
                        SSLSocketFactory sslsf = SSLHelper.getSSLSocketFactory(m_httpsCert);
                        ((HttpsURLConnection)urlc).setSSLSocketFactory(sslsf);
                        ((HttpsURLConnection)urlc).setHostnameVerifier(new HostnameVerifier()
                        {
                            public boolean verify(String szHost, SSLSession session)
                            {
                                return true;
                            }
                        });
                    }

                    // Caching is turned off so that each period sends a real request to the
                    // server.
                    urlc.setUseCaches(false);
                    urlc.connect();
                    // getInputStream sends the request and reads the response; the body is not
                    // needed, so the stream is closed right away.
                    urlc.getInputStream().close();
                }
                catch (IOException ioe)
                {
                    // A failed poll is only logged; the loop carries on and tries again after the
                    // next period.
                    Trace.logError("PeriodicPoller:run", "Bad Access?", ioe);
                }
            }
        }
    }
}
