/*
 * Opens a page on a Cyclades appliance under the user's logged-in device session. It loads the
 * unit and drives its CycladesSession through login, preempt or validity check, forwarding to
 * login, preempt or error pages as needed. Once logged in, it decodes the requested device path
 * from Base64 and UTF-8. It then asks the session for a full URL that includes the session id
 * under the query key named by the sidkey field, and shows the input page with that URL in the
 * "path" request attribute.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class CycladesLaunch extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        request.setAttribute("actionPath", mapping.getPath());
        ActionErrors errors = new ActionErrors();

        DynaActionForm daf = (DynaActionForm) form;
        Long lOid = (Long) daf.get("oid");
        Unit unit = null;
        try {
            unit = Unit.find(lOid.longValue());
        } catch (SQLException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            saveErrors(request, errors);
            // Unlike the KVM launch action, database failure and an unknown oid both use this
            // mapping's own error forward.
            return (mapping.findForward("error"));
        }
        if (unit == null) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
            saveErrors(request, errors);
            return (mapping.findForward("error"));
        }
        request.setAttribute("unit", unit);
        // path holds Base64 of the UTF-8 bytes of a device path, as CycladesToolsSupport builds
        // it; sidkey names the query parameter under which the appliance expects the session id
        // (that tool passes "id").
        String szPath = (String)daf.get("path");
        String szSidKey = (String)daf.get("sidkey");

        CycladesSession sess = CycladesSessionManager.getSessionManager(request.getSession(false)).getSession(unit);
        
        String szUsername = (String)daf.get("username");
        String szPassword = (String)daf.get("password");
        Boolean bPreempt = (Boolean)daf.get("preempt");
        int nState;
        
        // A non-empty username takes precedence over the preempt flag; with neither, only the
        // stored session is checked. A failed login saves its error and then reaches the login
        // forward through the switch.
        if( szUsername != null && szUsername.length() > 0 ) {
            nState = sess.login(szUsername, szPassword);
            if( nState == CycladesSession.STATE_LOGGED_OUT ) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.auth.login"));
                saveErrors(request, errors);
            }
        }
        else if( bPreempt ) {
            nState = sess.preempt();
        }
        else {
            nState = sess.isValid();
        }

        // Only STATE_LOGGED_IN continues; communication errors and any unlisted state end on the
        // error forward.
        switch(nState) {
            case CycladesSession.STATE_LOGGED_OUT:
                return (mapping.findForward("login"));
            case CycladesSession.STATE_NEEDS_PREEMPT:
                return (mapping.findForward("preempt"));
            case CycladesSession.STATE_LOGGED_IN:
                break;
            case CycladesSession.STATE_COMM_ERROR:
            default:
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("cyclades.error.comm"));
                saveErrors(request, errors);
                return (mapping.findForward("error"));
        }

        
        try {
            
            // For example, a decoded path of "/normal/x.asp" with sidkey "id" produces the
            // appliance URL for that path with id set to the current session id; the empty map is
            // copied inside getUrl, so no extra parameters are needed here.
            szPath = sess.getUrl(new String(StringUtilities.decodeBase64(szPath),"utf-8"), Collections.EMPTY_MAP, szSidKey );
            
            request.setAttribute("path", szPath );
        }
        catch (UnsupportedEncodingException ex) {
            // If decoding fails, the exception is printed, the "path" attribute is not set and the
            // input page is still returned.
            ex.printStackTrace();
        }
        catch( ExceptionInvalidArgument ex ) {
            ex.printStackTrace();
        }
        // Every path that gets past the state switch ends on the input forward, which reads the
        // "path" attribute set above.
        return mapping.getInputForward();
        
    }
}
