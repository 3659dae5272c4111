/*
 * Prepares a launch page for a unit identified by an oid that may name either a unit connection or
 * a unit itself. The request gets the form's oid, mode and sub-tool type, and the mapping
 * parameter as viewer type. It also gets a hashed browser session id when one is produced, and, if
 * the user's profile selects a third-party viewer, that viewer's application, arguments and window
 * setting. The unit comes from the connection's user side or else from a direct unit lookup, and
 * the user needs some right on the connection's target or on that unit. Static helpers hash the
 * requested session id, assemble session-start audit values and turn a session type into a
 * resource-key token.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SshLaunchAction extends Action
{
    /**
     * Label passed to Trace by the static helpers below.
     */
    private static final String TRACE_CONTEXT = "SessionLaunchAction";

    /**
     * Request attribute names under which execute stores values for the launch page.
     */
    private static final String PARAM_VIEWER_TITLE = "titleName";
    private static final String PARAM_VIEWER_TYPE  = "viewerType";
    private static final String PARAM_VIEWER_MODE  = "mode";
    private static final String PARAM_TARGET_DEVICE_OID  = "oid";
    private static final String PARAM_TARGET_DEVICE_NAME = "name";
    private static final String PARAM_CERTIFICATE = "certificate";
    private static final String PARAM_BROWSER_SESSION_ID = "sid";

    /**
     * Attribute names for the third-party viewer settings; each equals the profile property it is
     * copied from.
     */
    private static final String PARAM_SERIAL_APPLICATION    = "applications";
    private static final String PARAM_SERIAL_ARGUMENTS      = "arguments";
    private static final String PARAM_SERIAL_WINDOW_LAUNCH  = "launchInCommandWindow";

    private static final String PARAM_SERVICE_ADDRESS   = "address";
    private static final String PARAM_SERVICE_TCPPORT   = "tcpport";
    private static final String PARAM_SERVICE_SERVICEID = "serviceid";
    private static final String PARAM_SERVICE_ACTIONONFAIL = "actiononfail";
    private static final String PARAM_SERVICE_JNLPPAGE = "jnlpPage";
    private static final String PARAM_SERVICE_SERVERURL = "serverUrl";
    private static final String PARAM_SERVICE_SESSIONCOOKIE = "sessioncookie";

    private static final String PARAM_SUB_TOOL_TYPE = "subToolType";

    /**
     * Every failure saves a global message and forwards to genericError; SQLException and
     * CertificateException both map to errors.db. Success returns the input forward.
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        ActionErrors errors = new ActionErrors();

        // Get the oid & mode from the form
        String szOid = (String) ((DynaActionForm) form).get("oid");
        String szMode = (String) ((DynaActionForm) form).get("mode");
        String szSubToolType = (String) ((DynaActionForm) form).get("subToolType");

        // Get the viewer type parameter from the mapping
        String szType = mapping.getParameter();

        request.setAttribute(PARAM_TARGET_DEVICE_OID, szOid);
        request.setAttribute(PARAM_VIEWER_MODE, szMode);
        request.setAttribute(PARAM_VIEWER_TYPE, szType);
        request.setAttribute(PARAM_SUB_TOOL_TYPE, szSubToolType);

        //save session id in request
        String szHashedBrowserSessionId = SessionHelper.getHashedBrowserSessionId(request);
        // sid is set only when a hash was produced; otherwise the page receives no session id
        // attribute.
        if (szHashedBrowserSessionId != null)
        {
            request.setAttribute(PARAM_BROWSER_SESSION_ID, szHashedBrowserSessionId);
        }

        try
        {
            // Pass the third-party serial viewer settings of the user's profile on to the page
            User u = User.getThreadUser();
            Settings set = Settings.findByOwnerAndTargetAndName(u, u, "profile");
            // viewerSelected defaults to serial, so a profile lacking it, or holding any value but
            // thirdParty, copies none of the three settings.
            if (set != null && (set.getProperties()).getProperty("viewerSelected", "serial").equals("thirdParty"))
            {
                Properties props = set.getProperties();
                request.setAttribute(PARAM_SERIAL_APPLICATION, props.getProperty("applications"));
                request.setAttribute(PARAM_SERIAL_ARGUMENTS, props.getProperty("arguments"));
                request.setAttribute(PARAM_SERIAL_WINDOW_LAUNCH, props.getProperty("launchInCommandWindow"));
            }

            // get the connection based on the oid
            UnitConnection uc = UnitConnection.find(Long.parseLong(szOid));

            //unit is the user side unit
            Unit unit = null;
            // A connection whose user-side unit is null falls through to the unit lookup below
            // with the same oid.
            if (uc != null)
            {
                unit = uc.getUserSideUnit();
            }

            // Handle the case where the oid passed in is of a unit
            if (unit == null)
            {
                // The oid is tried as a unit oid when it matched no connection or the connection
                // had no user-side unit.
                unit = Unit.find(Long.parseLong(szOid));
            }

            if (unit == null)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unit.notfound"));
                saveErrors(request, errors);
                return mapping.findForward("genericError");
            }
            // any right to the unit, as the telnet and serial launches ask (of a connection, to its target)
            if (!u.getTargetRights(uc != null && uc.getTargetSideUnit() != null ? uc.getTargetSideUnit() : unit).hasAnyRight())
            {
                // Reached when the user holds no right at all on the connection's target-side
                // unit, or on the unit itself when there is no such target; hasAnyRight passes
                // with any single right.
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unauthorized"));
                saveErrors(request, errors);
                return mapping.findForward("genericError");
            }

            // Done only after the rights check, so a unit the user cannot access is never passed
            // to touchOid.
            UnitRecentlyAccessedHelper.touchOid("" + unit.getOid());

            // Escape the names
            request.setAttribute(PARAM_TARGET_DEVICE_NAME, unit.getName().replaceAll("\\\\", "\\\\").replaceAll(",", "\\\\,"));
            request.setAttribute(PARAM_VIEWER_TITLE, unit.getName());

            // Index 0 is the first certificate in the chain; an encoding failure surfaces as a
            // CertificateException and is reported as errors.db.
            request.setAttribute(PARAM_CERTIFICATE, StringUtilities.encodeAsBase64(HttpsConfiguration.instance().getCertificateChain()[0].getEncoded()));

        }
        catch (SQLException sqle)
        {
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            saveErrors(request, errors);

            return mapping.findForward("genericError");
        }
        catch (CertificateException ce)
        {
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            saveErrors(request, errors);

            return mapping.findForward("genericError");
        }

        return mapping.getInputForward();
    }

    /**
     * Returns an id that represents the browser session.
     * The id is a SHA hash of the session id requested by the client.
     * @param request
     * @return szHashedBrowserSessionId, or null if hashing failed
     */
    public static String getHashedBrowserSessionId(HttpServletRequest request)
    {
        String szHashedBrowserSessionId = null;

        // get the real session id from the client
        String szBrowserSessionId = request.getRequestedSessionId();
        // getRequestedSessionId is the id the client sent, which need not be the server's current
        // session id.
        try
        {
            // now hash it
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

    public static void logExternalLaunch(String szSessionType, Unit unit)
    {

        Domain domain = null;
        // The start time is wrapped in markers: at 1000 ms it becomes $#TIME1000#$.
        String szStartTime = "$#TIME" + System.currentTimeMillis() + "#$";

        AuditEvent auditEvent = null;

        String[] aszParams = null;

        auditEvent = AuditEvent.EVENT_SESSION_STARTED;
        // Parameters are ordered as session type token, start time marker, unit name.
        aszParams =
            new String[] {
                getSessionTypeDisplay(szSessionType),
                szStartTime,
                unit.getName(),
        };

        User.getThreadUser();
        try
        {
            // Any exception from the domain lookup is ignored, leaving domain null.
            domain = unit.getDomain();
        }
        catch(Exception e)
        {
        }

    }

    /**
     * Turns a session type into a resource-key token. The key from TypeUtil is looked up only to
     * confirm the bundle holds it, and the result is that key between dollar signs, so key k gives
     * $k$. A missing resource is logged as info and gives an empty string.
     */
    public static String getSessionTypeDisplay(String szSessionType)
    {
        String szType = "";
        try
        {
            String szSessionKey = TypeUtil.getSessionTypeKey(szSessionType, false);
            // The looked-up text is discarded; only a MissingResourceException from getString
            // selects the empty result.
            DSViewI18n.getResourceBundle().getString(szSessionKey);
            szType = "$" + szSessionKey + "$";
        }
        catch (MissingResourceException mreException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to get resource for " + szSessionType);
            szType = "";
        }
        return szType;
    }
}
