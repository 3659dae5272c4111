/*
 * Prepares the request for a session-viewer launch page in a Struts action and, for the browser
 * type, redirects straight to the device's stored web address. The execute method reads the target
 * oid and optional form fields, copies them into request attributes, and then branches on the
 * viewer type set in the action mapping. Most branches look up the target unit, check the thread
 * user's rights on it, mark it as recently accessed and add escaped names and connection details.
 * Unless a branch returns early, every path ends by attaching the server certificate and
 * forwarding to the mapping's input page. The static helpers hash the browser session id, write a
 * session-started audit record and build the localized session-type placeholder used in that
 * record.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.google.inject.Inject;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;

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
 * Each request is handled entirely inside execute with local variables; the only static state is
 * the injected transaction and the constant parameter names.
 */
public class SessionLaunchAction extends Action
{
    /**
     * Set by Guice static injection, not per instance; within this class it is read only by the
     * terminal services, VNC, xterm and NX branch, which passes it to Unit.find and
     * Service.getServicesByUnit.
     */
    @Inject protected static TransactionManager transaction;
    
    /**
     * Context tag passed to every Trace call so log lines from this action can be grouped.
     */
    private static final String TRACE_CONTEXT = "SessionLaunchAction";

    /**
     * Each PARAM_ constant serves both as a form field name read from the DynaActionForm and as a
     * request attribute name read by the forwarded page, so renaming one changes both contracts.
     */
    private static final String PARAM_VIEWER_TITLE = "titleName";
    private static final String PARAM_VIEWER_TYPE = "viewerType";
    private static final String PARAM_VIEWER_MODE = "mode";    
    private static final String PARAM_TARGET_DEVICE_OID = "oid";
    private static final String PARAM_TARGET_DEVICE_NAME = "name";
    private static final String PARAM_TARGET_DEVICE_TYPE = "applianceType";    
    /**
     * Holds the Base64 form of the first certificate in the HTTPS chain, set near the end of
     * execute.
     */
    private static final String PARAM_CERTIFICATE = "certificate";
    /**
     * Holds the SHA hex hash of the requested session id, set only when hashing produced a value.
     */
    private static final String PARAM_BROWSER_SESSION_ID = "sid";    
    /**
     * The three serial constants carry third-party viewer settings copied from the user's
     * "profile" settings in the telnet and serial branches.
     */
    private static final String PARAM_SERIAL_APPLICATION = "applications";
    private static final String PARAM_SERIAL_ARGUMENTS = "arguments";
    private static final String PARAM_SERIAL_WINDOW_LAUNCH = "launchInCommandWindow";        
    /**
     * The service constants are set only when a unit service of the requested kind is found in the
     * terminal services, VNC, xterm and NX branch.
     */
    private static final String PARAM_SERVICE_ADDRESS = "address";
    private static final String PARAM_SERVICE_TCPPORT = "tcpport";
    private static final String PARAM_SERVICE_SERVICEID = "serviceid";
    private static final String PARAM_SERVICE_ACTIONONFAIL = "actiononfail";
    private static final String PARAM_SERVICE_JNLPPAGE = "jnlpPage";
    private static final String PARAM_SERVICE_SERVERURL = "serverUrl";
    /**
     * The service and webstart session cookie constants share the value "sessioncookie", as do the
     * server URL, JNLP page and arguments pairs, so the page reads one attribute whichever branch
     * set it.
     */
    private static final String PARAM_SERVICE_SESSIONCOOKIE = "sessioncookie";
    private static final String PARAM_WEBSTART_SESSIONCOOKIE = "sessioncookie";
    /**
     * The webstart constants name both the form fields read in the webstart branch and the
     * attributes it sets.
     */
    private static final String PARAM_WEBSTART_CLASSNAME = "className";
    private static final String PARAM_WEBSTART_SERVERURL = "serverUrl";
    private static final String PARAM_WEBSTART_JARNAME = "jarName";
    private static final String PARAM_WEBSTART_ARGUMENTS = "arguments";
    private static final String PARAM_WEBSTART_JNLPTITLE = "jnlptitle";
    private static final String PARAM_WEBSTART_JNLPPAGE = "jnlpPage";
    /**
     * Blade card number from the form; an empty value means no blade was chosen, and a non-empty
     * one switches the rights check to the matching blade of a chassis.
     */
    private static final String PARAM_BLADE_CARD_NUMBER = "bladecard";
    /**
     * Optional form field, copied to the request only when it is non-empty.
     */
    private static final String PARAM_SUB_TOOL_TYPE = "subToolType";    

    /**
     * The action mapping's parameter chooses the branch, and the oid field holds a unit oid, a
     * unit connection oid or a comma list of connection oids depending on that branch. Errors are
     * stored with saveErrors and sent to the "genericError" forward; the browser branch returns
     * null after redirecting, and all other successful paths return the input forward.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse
            response)
    {
        ActionErrors errors = new ActionErrors();
        DynaActionForm dynaForm = (DynaActionForm)form;
        String szOid = (String)dynaForm.get(PARAM_TARGET_DEVICE_OID);
        String szMode = (String)dynaForm.get(PARAM_VIEWER_MODE);
        // optional sub tool type
        String szSubToolType = null;
        // Reading a field the form does not define throws, so each optional field gets its own try
        // block and the launch goes on with the default value after the error is logged.
        try {
            szSubToolType=(String)dynaForm.get(PARAM_SUB_TOOL_TYPE);
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "no subToolType in form");
        }
        
        // The title defaults to an empty string so the later escaping and the scan tokenizer still
        // work when the form lacks it.
        String szViewerTitle = "";
        try {
            szViewerTitle = (String)dynaForm.get("title");
        } catch (Exception ex) {
            // this title only available for some calls
            Trace.logError(TRACE_CONTEXT, "No title parameter in this form", ex);
        }     
        
        String szViewerBlade = "";
        try {
            szViewerBlade = (String)dynaForm.get(PARAM_BLADE_CARD_NUMBER);
        } catch (Exception ex) {
            // the blade card only available for some calls
            Trace.logError(TRACE_CONTEXT, "No bladecard parameter in this form", ex);
        }  
        
        // Viewer type comes from the mapping's configured parameter, not from the request, so each
        // mapping entry fixes one launch type.
        String szType = mapping.getParameter();
        request.setAttribute(PARAM_TARGET_DEVICE_OID, szOid);
        request.setAttribute(PARAM_VIEWER_MODE, szMode);
        request.setAttribute(PARAM_VIEWER_TITLE, szViewerTitle);
        request.setAttribute(PARAM_VIEWER_TYPE, szType);
        request.setAttribute(PARAM_BLADE_CARD_NUMBER, szViewerBlade);
        // Checking for null first avoids calling length on a missing value; an empty string is
        // treated the same as absent.
        if (szSubToolType != null && szSubToolType.length() > 0) {
            request.setAttribute(PARAM_SUB_TOOL_TYPE, szSubToolType);
        }

        // The hashed id is stored only when it is non-null, so the page must handle a missing
        // "sid" attribute.
        String szHashedBrowserSessionId = SessionHelper.getHashedBrowserSessionId(request);
        if (szHashedBrowserSessionId != null)
        {
            request.setAttribute(PARAM_BROWSER_SESSION_ID, szHashedBrowserSessionId);
        }
        
        try
        {
            // Branch order matters: the comma test for a scan runs only after all named types fail
            // to match, and any type that matches none of these tests falls through to the
            // single-connection path at the end.
            if (szType.equals("telnet"))
            {
                // external application info for serial session
                User u = User.getThreadUser();
                // The user's own "profile" settings decide the serial viewer; when the
                // "viewerSelected" property is absent it defaults to "serial", and only the value
                // "thirdParty" copies the external application, its arguments and the
                // command-window flag into the request.
                Settings set = Settings.findByOwnerAndTargetAndName(u, u, "profile");
                if (set != null)
                {
                    if (set.getProperties().getProperty("viewerSelected", "serial").equals("thirdParty"))
                    {
                        Properties props = set.getProperties();
                        request.setAttribute(PARAM_SERIAL_APPLICATION, props.getProperty("applications"));
                        request.setAttribute(PARAM_SERIAL_ARGUMENTS, props.getProperty("arguments"));
                        request.setAttribute(PARAM_SERIAL_WINDOW_LAUNCH, props.getProperty("launchInCommandWindow"));
                    }
                }
                
                // get the unit
                Unit unit = Unit.find(Long.parseLong(szOid));
                // For telnet the oid is a unit oid, found directly instead of through a unit
                // connection as in the serial branch.
                if(unit == null){
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                    saveErrors(request, errors);
                    return mapping.findForward("genericError");
                }
                // Any right on the unit is enough to launch telnet, unlike the remote-desktop and
                // viewer branches, which need right 5.
                if (!User.getThreadUser().getTargetRights(unit).hasAnyRight())
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                    saveErrors(request, errors);
                    return mapping.findForward("genericError");
                }
                // The audit record is written only after the lookup and rights check pass, so
                // refused launches are not logged as started sessions.
                UnitRecentlyAccessedHelper.touchOid(szOid);
                logExternalLaunch(szType, unit);
                // Commas in the name are escaped with a backslash, so "rack,1" is sent as
                // "rack\,1" for a page that splits on commas; the viewer title keeps the raw name.
                request.setAttribute(PARAM_TARGET_DEVICE_NAME, unit.getName().replaceAll("\\\\", "\\\\")
                        .replaceAll(",", "\\\\,"));
                request.setAttribute(PARAM_VIEWER_TITLE, unit.getName());                
            }
            else if (szType.equals("browser"))
            {
                // The browser branch performs the same not-found and any-right checks as telnet
                // before it redirects.
                Unit unit = Unit.find(Long.parseLong(szOid));
                if(unit == null){
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                    saveErrors(request, errors);
                    return mapping.findForward("genericError");
                }
                if (!User.getThreadUser().getTargetRights(unit).hasAnyRight())
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                    saveErrors(request, errors);
                    return mapping.findForward("genericError");
                }
                UnitRecentlyAccessedHelper.touchOid(szOid);
                logExternalLaunch(szType, unit);
                try
                {
                    String szUrl = unit.getBrowserUrl();
                    // In case the stored value does not contain protocol
                    if (!szUrl.matches("^\\w*://.*"))
                    {
                        szUrl = "http://" + szUrl;
                    }
                    // After sendRedirect the response is committed, so returning null tells Struts
                    // not to forward; this also skips the certificate step below.
                    response.sendRedirect(szUrl);
                    return null;
                }
                catch (IOException ioe)
                {
                    Trace.logError(TRACE_CONTEXT + ":execute", "Could Not Redirect to "
                            + unit.getBrowserUrl(), ioe);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    saveErrors(request, errors);
                    return mapping.findForward("genericError");
                }
            }
            else if (szType.equals("webstart"))
            {
                // The requested session id becomes the session cookie value passed to the Web
                // Start page.
                String szSessionCookie = request.getRequestedSessionId();
                String szClassName = (String)dynaForm.get(PARAM_WEBSTART_CLASSNAME);
                String szJarName = (String)dynaForm.get(PARAM_WEBSTART_JARNAME);
                String szServerUrl = (String)dynaForm.get(PARAM_WEBSTART_SERVERURL);
                // Semicolons in the arguments and title become equals signs, so "port;5900" is
                // passed on as "port=5900".
                String szArguments = ((String)dynaForm.get(PARAM_WEBSTART_ARGUMENTS)).replaceAll(";", "=");
                String szTitle = ((String)dynaForm.get(PARAM_WEBSTART_JNLPTITLE)).replaceAll(";", "=");
                Trace.logInfo(TRACE_CONTEXT + ":execute", "Launching WebStart tool; class name=" + szClassName);
                request.setAttribute(PARAM_WEBSTART_CLASSNAME, szClassName);
                request.setAttribute(PARAM_WEBSTART_SESSIONCOOKIE, szSessionCookie);
                request.setAttribute(PARAM_WEBSTART_JARNAME, szJarName);
                request.setAttribute(PARAM_WEBSTART_ARGUMENTS, szArguments);
                request.setAttribute(PARAM_WEBSTART_JNLPTITLE, szTitle);
                request.setAttribute(PARAM_WEBSTART_SERVERURL, szServerUrl);
                // The JNLP page name tells the forwarded page which launch template to render for
                // Web Start.
                request.setAttribute(PARAM_WEBSTART_JNLPPAGE, "launchWebStartJnlp");
            }
            else if (szType.equals("serial"))
            {
                try
                {
                    // external application info for serial session
                    User u = User.getThreadUser();
                    // Same third-party serial viewer lookup as the telnet branch, reading the
                    // thread user's own "profile" settings.
                    Settings set = Settings.findByOwnerAndTargetAndName(u, u, "profile");
                    if (set != null)
                    {
                        if (set.getProperties().getProperty("viewerSelected", "serial").equals("thirdParty"))
                        {
                            Properties props = set.getProperties();
                            request.setAttribute(PARAM_SERIAL_APPLICATION, props.getProperty("applications"));
                            request.setAttribute(PARAM_SERIAL_ARGUMENTS, props.getProperty("arguments"));
                            request.setAttribute(PARAM_SERIAL_WINDOW_LAUNCH, props.getProperty("launchInCommandWindow"));
                        }
                    }

                    // For serial the oid is a unit connection oid; the user-side unit supplies the
                    // display type, and the variable is then replaced by the target-side unit used
                    // for the rest of the checks.
                    UnitConnection uc = UnitConnection.find(Long.parseLong(szOid));
                    Unit unit = null;
                    if (uc != null)
                    {
                        // get the unit
                        unit = uc.getUserSideUnit();
                        // The unit type number is turned into a string and mapped to a display
                        // type through TypeUtil with false as the second argument.
                        request.setAttribute(PARAM_TARGET_DEVICE_TYPE, TypeUtil.getUnitDisplayType(
                                           new Integer(unit.getUnitType()).toString(), false));
                        unit = uc.getTargetSideUnit();
                    }
                    if(unit == null)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                    if (!User.getThreadUser().getTargetRights(unit).hasAnyRight())
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                    // Recently accessed is recorded with the target unit's oid, not the connection
                    // oid received in the form.
                    UnitRecentlyAccessedHelper.touchOid("" + unit.getOid());
                    request.setAttribute(PARAM_TARGET_DEVICE_NAME, unit.getName().replaceAll("\\\\", "\\\\")
                            .replaceAll(",", "\\\\,"));
                    request.setAttribute(PARAM_VIEWER_TITLE, unit.getName());
                }
                catch (SQLException sqle)
                {
                }
            }
            else if (szType.equals("terminalservices") || szType.equals("vnc") || szType.equals("xterm") 
                    || szType.equals("nx"))
            {
                try
                {
                    // This branch looks the unit up through the injected transaction instead of
                    // the no-transaction finder used elsewhere.
                    Unit unit = Unit.find(transaction, Long.parseLong(szOid));
                    if(unit == null)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                    // These remote-desktop and viewer launches need right number 5 on the unit;
                    // any other right alone is refused as unauthorized.
                    if (!User.getThreadUser().getTargetRights(unit).hasRight(5))
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                    UnitRecentlyAccessedHelper.touchOid("" + unit.getOid());
                    request.setAttribute(PARAM_TARGET_DEVICE_NAME, unit.getName().replaceAll("\\\\", "\\\\")
                            .replaceAll(",", "\\\\,"));
                    request.setAttribute(PARAM_VIEWER_TITLE, unit.getName());

                    String szServerUrl = (String)dynaForm.get(PARAM_SERVICE_SERVERURL);
                    String szSessionCookie = (String)dynaForm.get("sessionID");
                    // The first service whose kind matches the requested type fills the address,
                    // port, service id, fail action and JNLP page attributes, and the loop then
                    // stops. If no service matches, none of these attributes are set and the page
                    // is still forwarded to.
                    List list = Service.getServicesByUnit(transaction, unit);
                    for (Iterator iter = list.iterator(); iter.hasNext();)
                    {
                        Service service = (Service)iter.next();

                        // The address comes from the unit's IP, while the port, id and fail action
                        // come from the matching service.
                        if (service.isTerminalServices() && szType.equals("terminalservices"))
                        {
                            request.setAttribute(PARAM_SERVICE_ADDRESS, unit.getIpAddress());
                            request.setAttribute(PARAM_SERVICE_TCPPORT, "" + service.getTcpPort());
                            request.setAttribute(PARAM_SERVICE_SERVICEID, "" + service.getOid());
                            request.setAttribute(PARAM_SERVICE_ACTIONONFAIL, "" + service.getFailAction());
                            request.setAttribute(PARAM_SERVICE_JNLPPAGE, "launchTerminalServices");
                            request.setAttribute(PARAM_SERVICE_SERVERURL, szServerUrl);
                            request.setAttribute(PARAM_SERVICE_SESSIONCOOKIE, szSessionCookie);
                            break;
                        }
                        else if (service.isVNC() && szType.equals("vnc"))
                        {
                            request.setAttribute(PARAM_SERVICE_ADDRESS, unit.getIpAddress());
                            request.setAttribute(PARAM_SERVICE_TCPPORT, "" + service.getTcpPort());
                            request.setAttribute(PARAM_SERVICE_SERVICEID, "" + service.getOid());
                            request.setAttribute(PARAM_SERVICE_ACTIONONFAIL, "" + service.getFailAction());
                            request.setAttribute(PARAM_SERVICE_JNLPPAGE, "launchVnc");
                            request.setAttribute(PARAM_SERVICE_SERVERURL, szServerUrl);
                            request.setAttribute(PARAM_SERVICE_SESSIONCOOKIE, szSessionCookie);
                            break;
                        }
                        else if (service.isXTerm() && szType.equals("xterm"))
                        {
                            request.setAttribute(PARAM_SERVICE_ADDRESS, unit.getIpAddress());
                            request.setAttribute(PARAM_SERVICE_TCPPORT, "" + service.getTcpPort());
                            request.setAttribute(PARAM_SERVICE_SERVICEID, "" + service.getOid());
                            request.setAttribute(PARAM_SERVICE_ACTIONONFAIL, "" + service.getFailAction());
                            request.setAttribute(PARAM_SERVICE_JNLPPAGE, "launchXTerm");
                            request.setAttribute(PARAM_SERVICE_SERVERURL, szServerUrl);
                            request.setAttribute(PARAM_SERVICE_SESSIONCOOKIE, szSessionCookie);
                            break;
                        }
                        else if (service.isNX() && szType.equals("nx"))
                        {
                            request.setAttribute(PARAM_SERVICE_ADDRESS, unit.getIpAddress());
                            request.setAttribute(PARAM_SERVICE_TCPPORT, "" + service.getTcpPort());
                            request.setAttribute(PARAM_SERVICE_SERVICEID, "" + service.getOid());
                            request.setAttribute(PARAM_SERVICE_ACTIONONFAIL, "" + service.getFailAction());
                            request.setAttribute(PARAM_SERVICE_JNLPPAGE, "launchNX");
                            request.setAttribute(PARAM_SERVICE_SERVERURL, szServerUrl);
                            request.setAttribute(PARAM_SERVICE_SESSIONCOOKIE, szSessionCookie);
                            break;
                        }
                    }
                }
                catch (SQLException sqle)
                {
                    // A database error in this branch goes to the generic error page under the
                    // "errors.db" key.
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    return mapping.findForward("genericError");
                }
                finally
                {
                }
            }
            // scan - obtain more than one unit connection
            else if (szOid.indexOf(',') != -1)
            {
                // get long list of names, make sure there is only 1 comma in between
                String szNames = "";
                Integer index = new Integer(1);
                // Titles and oids are split on commas and paired by position, so the title list
                // needs at least as many entries as the oid list; oids "11,12" with title "a,b"
                // pair 11 with "a" and 12 with "b".
                StringTokenizer stName = new StringTokenizer(szViewerTitle, ",");
                // get long list of oids, separated by comma
                StringTokenizer st = new StringTokenizer(szOid, ",");
                // All listed connections must resolve to a target unit on which the user holds
                // right 5; the first failure ends the whole scan with an error page.
                while (st.hasMoreTokens())
                {
                    String szUnitConnectionId = st.nextToken();
                    // Each name gets backslashes doubled and commas escaped, then is appended
                    // after a comma: title "a\b" becomes ",a\\b", and substring(1) later drops the
                    // leading comma.
                    String szUnitTitle = stName.nextToken();
                    UnitConnection unitConnection = UnitConnection.find(Long.parseLong(szUnitConnectionId));
                    if(unitConnection == null)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                    Unit unit = unitConnection.getTargetSideUnit();
                    if(unit == null)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                    if (!User.getThreadUser().getTargetRights(unit).hasRight(5))
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                    // cover the syntax when a name has \ or comma in it
                    szNames += ","
                            + szUnitTitle.replaceAll("\\\\", "\\\\\\\\")
                            .replaceAll(",", "\\\\,");
                    UnitRecentlyAccessedHelper.touchOid("" + unit.getOid());
                }
                request.setAttribute(PARAM_TARGET_DEVICE_NAME, szNames.substring(1));
                // A scan shows a fixed localized title from the "viewer.mode.scan" resource
                // instead of any one unit's name.
                request.setAttribute(PARAM_VIEWER_TITLE, DSViewI18n.getResourceBundle().getString("viewer.mode.scan"));
            }            
            else
            {
                // For every other viewer type the oid is one unit connection oid; a missing
                // connection and a connection without a target unit both give the not-found error.
                UnitConnection uc = UnitConnection.find(Long.parseLong(szOid));
                Unit unit = null;
                if (uc != null)
                { 
                    unit = uc.getTargetSideUnit();
                } // if
                
                // get the unit
                if(unit == null){
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                    saveErrors(request, errors);
                    return mapping.findForward("genericError");
                }
                // for launching ipmi, if user has no rights to the unit
                if (szType.equals("ipmi"))
                {
                    // For IPMI the user must first hold some right on the unit; the right 5 check
                    // below still applies afterwards.
                    if (!User.getThreadUser().getTargetRights(unit).hasAnyRight())
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                        saveErrors(request, errors);
                        return mapping.findForward("genericError");
                    }
                } // if
                
                // rights for checking if the launch is allowed.
                boolean hasRights = false;
                // make sure the user has rights to launch this viewer type
                if (unit.isChassis() && !"".equals(szViewerBlade))
                {
                    // On a chassis with a blade chosen, right 5 is checked on the blade whose
                    // connection id equals the blade card value; if no mapping matches, hasRights
                    // stays false and the launch is refused.
                    List<UnitConnection> conns = unit.getTargetSideUnitMappings();
                    for (UnitConnection uconns :  conns)
                    {
                        Unit blade = uconns.getTargetSideUnit();
                        if (uconns.getConnectionId().equals(szViewerBlade))
                        {
                            hasRights = User.getThreadUser().getTargetRights(blade).hasRight(5);
                        }                        
                    } // for
                } // if
                else if (unit != null)
                {
                    // Without a blade selection, right 5 is checked on the target unit itself.
                    hasRights = User.getThreadUser().getTargetRights(unit).hasRight(5);
                } // else
                

                if (!hasRights)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                    saveErrors(request, errors);
                    return mapping.findForward("genericError");
                } // if

                // The connection's target unit is recorded as recently accessed only after the
                // rights check passes.
                UnitRecentlyAccessedHelper.touchOid("" + unit.getOid());
                // Of the paths that reach here, only IPMI writes a session-started audit record;
                // the other viewer types are not logged by this action.
                if (szType.equals("ipmi"))
                {
                    logExternalLaunch(szType, unit);
                }
                // Here the device name comes from the form title rather than from the unit, with
                // commas escaped the same way as in the telnet branch.
                request.setAttribute(PARAM_TARGET_DEVICE_NAME, szViewerTitle.replaceAll("\\\\", "\\\\")
                        .replaceAll(",", "\\\\,"));
                request.setAttribute(PARAM_VIEWER_TITLE, szViewerTitle);                
            }
            
            // Only the first certificate of the HTTPS chain is encoded and sent to the page; the
            // browser branch and every error path skip this step.
            request.setAttribute(PARAM_CERTIFICATE,
                StringUtilities.encodeAsBase64(HttpsConfiguration.instance().getCertificateChain()[0].getEncoded()));
        }
        catch (SQLException sqle)
        {
            // Database failures from the finders in any branch end here with the "errors.db" key.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            saveErrors(request, errors);
            return mapping.findForward("genericError");
        }
        catch (CertificateException ce)
        {
            // A failure encoding the server certificate is reported under the same "errors.db" key
            // as a database error.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            saveErrors(request, errors);
            return mapping.findForward("genericError");
        }

        // The input forward is the launch page configured for this mapping, which reads the
        // attributes set above.
        return mapping.getInputForward();
    }

    /**
     * Hashes the session id the client sent, not a session created on the server; either hashing
     * exception is logged and gives null instead of propagating.
     */
    public static String getHashedBrowserSessionId(HttpServletRequest request)
    {
        String szHashedBrowserSessionId = null;
        String szBrowserSessionId = request.getRequestedSessionId();
        try
        {
            szHashedBrowserSessionId = StringUtilities.getShaHashAsHexString(szBrowserSessionId);
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError(TRACE_CONTEXT, "Couldn't update Hash", eia);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Couldn't update Hash", erf);
        }
        return szHashedBrowserSessionId;
    }
    
    /**
     * Writes a session-started audit record whose message parameters are the session type
     * placeholder, a time token and the unit name, attributed to the thread user's name.
     */
    public static void logExternalLaunch(String szSessionType, Unit unit)
    {
        Domain domain = null;
        // The start time is wrapped as "$#TIME" + milliseconds + "#$", for example "$#TIME1000#$"
        // for 1000 ms, so the audit layer can recognise and format it later.
        String szStartTime = "$#TIME" + System.currentTimeMillis() + "#$";

        AuditEvent auditEvent = null;
        String[] aszParams = null;
        auditEvent = AuditEvent.EVENT_SESSION_STARTED;
        aszParams = new String[]{ SessionLaunchAction.getSessionTypeDisplay(szSessionType), szStartTime, unit.getName()};

        User u = User.getThreadUser();
        try
        {
            // Any exception from the domain lookup leaves domain null, and the record is still
            // logged without a domain.
            domain = unit.getDomain();
        }
        catch(Exception e)
        {// not all devices have domain
        }

        AuditLogService.log(domain, auditEvent, unit, u.getName(), aszParams);
    }
    
    /**
     * Get a description of the session type
     */
    public static String getSessionTypeDisplay(String szSessionType)
    {
        // Get the appropriate resource and generate the description
        String szType;
        // The bundle lookup only confirms that the key exists; a MissingResourceException is
        // thrown when it does not, and its value is then ignored.
        try
        {
            String szSessionKey = TypeUtil.getSessionTypeKey(szSessionType, false);
            @SuppressWarnings("unused") 
            String szNameValue = 
                DSViewI18n.getResourceBundle().getString(szSessionKey);
            // The key is returned wrapped in dollar signs, so key "k" gives "$k$", leaving
            // translation to whoever renders the audit record.
            szType = "$" + szSessionKey + "$";
        }
        catch (MissingResourceException mreException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get resource for " + szSessionType);
            // With no resource for the type, the audit record gets an empty session type instead
            // of failing.
            szType = "";
        }
        return szType;
    }   
}
