/*
 * Prepares the page that launches an embedded viewer for a unit connection given by the form's
 * oid. The connection needs target-side and user-side units, and the thread's user needs right 5
 * on the target; each failure saves a global error and forwards to genericError. The device type
 * is fixed to avsp. The launch path carries the user-side unit's address, the connection id and
 * the escaped unit name, next to the server's first certificate in Base64.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.lib.util.StringUtilities;

import java.security.cert.CertificateException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SessionLaunchEmb2Action extends Action
{
    /**
     * viewerType, mode, oid and the fixed deviceType are set first, so they reach the page on
     * error paths too. SQL and certificate failures both map to errors.db.
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        ActionErrors errors = new ActionErrors();
        // Get the oid from the form
        String szOid = (String) ((DynaActionForm) form).get("oid");
        // Get the viewer type parameter from the mapping
        String szType = mapping.getParameter();

        request.setAttribute("viewerType", szType);
        request.setAttribute("mode", ((DynaActionForm) form).get("mode"));
        request.setAttribute("oid", szOid);
        request.setAttribute("deviceType", "avsp");
        String szName = null;
        try
        {
            UnitConnection uc = UnitConnection.find(Long.parseLong(szOid));
            // When uc is null the method returns at the next check, so this null never reaches the
            // path.
            String szConnectionId = uc != null ? uc.getConnectionId() : null;
            Unit unit = null;
            if (uc != null) {
                unit = uc.getTargetSideUnit();
            }

            // Covers both an unknown oid and a connection without a target-side unit, which is why
            // uc is used unchecked afterwards.
            if (unit == null)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unit.notfound"));
                saveErrors(request, errors);

                return mapping.findForward("genericError");
            }
            Unit unitUserSide = null;
            unitUserSide = uc.getUserSideUnit();

            if(unitUserSide == null)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unit.notfound"));
                saveErrors(request, errors);

                return mapping.findForward("genericError");
            }


            // The address comes from the user-side unit, not the target.
            String szIpAddress = unitUserSide.getIpAddress();

            if (!User
                .getThreadUser()
                .getTargetRights(unit)
                .hasRight(5))
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.unauthorized"));
                saveErrors(request, errors);

                return mapping.findForward("genericError");
            }

            UnitRecentlyAccessedHelper.touchOid("" + unit.getOid());

            // Backslashes stay as they are and each comma gets a backslash prefix: a,b becomes
            // a\,b.
            request.setAttribute("name", unit.getName().replaceAll("\\\\", "\\\\").replaceAll(",", "\\\\,"));
            request.setAttribute("titleName", unit.getName());

            // With address X, connection id 42 and name a\b,c the path is a:X,r:42,s:a\\b\,c. A
            // null connection id is concatenated as the text null.
            request.setAttribute("path",
                    "a:" + szIpAddress + //IP Address
                ",r:" + szConnectionId + //Connection ID
                ",s:" + unit.getName().replaceAll("\\\\", "\\\\\\\\").replaceAll(",", "\\\\,"));

            // A CertificateEncodingException from getEncoded is a CertificateException and is
            // reported as errors.db.
            request.setAttribute("certificate",
                StringUtilities.encodeAsBase64(HttpsConfiguration.instance().getCertificateChain()[0].getEncoded()));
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
}
