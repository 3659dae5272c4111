/*
 * Struts action that looks up a unit session by the form's "oid" field and places it on the
 * request for the input page, along with flags telling the page whether to show the owner and the
 * mode. Reading needs the DOMAIN_UNIT_VIEW rule and writing needs DOMAIN_UNIT_EDIT. startAction
 * only forwards back to the mapping's input, so every lookup happens in init.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionController;
import com.valtarex.lib.debug.Trace;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SessionInfoAction extends AbstractDSViewAction
{

    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request, boolean bInitializeForm)
    {
        Trace.logInfo("SessionInfoAction:init", "entered");

        DynaActionForm daf = (DynaActionForm)form;

        Session session = UnitSessionController.getSession((String)daf.get("oid"));
        // An unknown oid adds a global error and marks the request in error, and no attributes are
        // set.
        if (session == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "errors.session.notfound"));
            markInError(request);
            return;
        }

        // A null or empty owner hides it, so an owner of "" gives showOwner false.
        boolean bShowOwner = true;
        if ((session.getOwner() == null) || (session.getOwner().length() == 0))
        {
            bShowOwner = false;
        }
        // The mode follows the same rule as the owner, using its display text.
        boolean bShowMode = true;
        if ((session.getModeDisplay() == null)
            || (session.getModeDisplay().length() == 0))
        {
            bShowMode = false;
        }

        request.setAttribute("showOwner", bShowOwner);
        request.setAttribute("showMode", bShowMode);
        request.setAttribute("session", session);
        request.setAttribute("navLocation", "units.units.main.sessions");

    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
        ActionErrors errors, HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

}
