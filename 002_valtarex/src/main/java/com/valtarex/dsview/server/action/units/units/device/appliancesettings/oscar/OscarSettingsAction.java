/*
 * Lets a user view a unit's "oscarSettings" values through an Amp and, with the unit write right,
 * save them. init finds the unit from the form's oid, checks the per-unit read and write rules,
 * sets the "unit" and maybe "readonly" request attributes, and binds the form's Amp to the
 * definition. completeAction reads "unit" and "readonly" back from the request, so init must run
 * first in the same request. It then saves, reloads, and derives "preemptDisable" from the loaded
 * values.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.oscar;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class OscarSettingsAction extends AbstractDSViewAction
{
    /**
     * Per-unit rule checked in init; a unit failing it marks the request unauthorized and nothing
     * else is set.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

    /**
     * Failing this per-unit rule only makes the page read-only; completeAction checks it again
     * before saving.
     */
    private static final RightsRule TARGET_WRITE_RIGHT =
        new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");

    /**
     * Both accessors return the same domain-level rule; the per-unit rules above are checked
     * separately in init.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init(ActionMapping mapping, ActionForm aform, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm)
    {
        try
        {
            // The form's oid must hold a Long; a wrong type or missing value ends up wrapped in
            // the RuntimeException below.
            Unit unit = Unit.find(((Long)((DynaActionForm)aform).get("oid")).longValue());
            if(unit == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            if(!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return;
            }
            if(!TARGET_WRITE_RIGHT.test(unit))
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }
            request.setAttribute("unit", unit);

            // set up the oscar settings definition
            Amp amp = (Amp)((DynaActionForm)aform).get("amp");
            amp.setDefinition(unit, "oscarSettings");
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request)
    {
        Unit unit = (Unit) request.getAttribute("unit");

        Amp amp = (Amp)((DynaActionForm)form).get("amp");

        try
        {
            // The && order means save is tried only when there are no earlier errors and the user
            // may write. A failed save adds an error but still falls through to the reload.
            if(errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit) && !amp.save())
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
            }
            if(!amp.load(false))
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
            }
            else
            {
                AmpValue localAuthAV = amp.getAmpMap().getAmpValue("localAuthentication");
                if(localAuthAV != null)
                {
                    String szLocalAuth = localAuthAV.getValue().toString();
                    // preemptDisable is FALSE only when localAuthentication is "disabled" (any
                    // case) and the page is writable. "Enabled", or "disabled" on a read-only
                    // page, gives TRUE. No attribute is set when the value is absent.
                    if(szLocalAuth.equalsIgnoreCase("disabled")
                        && !Boolean.TRUE.equals(request.getAttribute("readonly")))
                    {
                        request.setAttribute("preemptDisable", Boolean.FALSE);
                    }
                    else
                    {
                        request.setAttribute("preemptDisable", Boolean.TRUE);
                    }
                }
            }
        }
        catch(IOException e)
        {
            // Covers an IOException from either save or load.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
        }
    }

}
