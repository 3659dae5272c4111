/*
 * Serves the modem settings page of a single unit. init finds the unit from the form's "oid" and
 * tests the unit-level view and configure rights. It stores the unit in the request and binds the
 * form's Amp to the unit's "modemSettings" definition. completeAction reads that "unit" attribute
 * back, so it depends on init having run first in the same request. It saves the Amp only when no
 * errors were recorded and the user may configure the unit, then always reloads it.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.modem;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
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

public class ModemSettingsAction extends AbstractDSViewAction
{
    /**
     * Tested against the found unit itself, separately from the domain-level rules returned by
     * getReadRightsRule and getWriteRightsRule.
     */
    private static final RightsRule TARGET_READ_RIGHT =
            new RightsRule("UNIT_VIEW");
    
    private static final RightsRule TARGET_WRITE_RIGHT =
            new RightsRule("UNIT_CONFIGURE");
    
    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    public RightsRule getReadRightsRule()
    {
    	return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
     */
    public RightsRule getWriteRightsRule()
    {
    	// The domain-level write rule is the same view right as the read rule; the per-unit
    	// configure right is checked in init and completeAction.
    	return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init
    (
    	ActionMapping mapping, 
        ActionForm form, 
        ActionErrors errors, 
        HttpServletRequest request, 
        boolean bInitializeForm
    ) 
    {
        try
        {
            Unit unit =
                    Unit.find(((Long) ((DynaActionForm) form).get("oid"))
                            .longValue());
            // No matching unit: a global error is recorded and the request marked in error,
            // leaving the Amp without a definition.
            if (unit == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            // A user without unit view right is marked unauthorized before the unit is placed in
            // the request.
            if (!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return;
            }
            // View without configure right: the page gets a "readonly" flag and processing
            // continues.
            if (!TARGET_WRITE_RIGHT.test(unit))
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }

            request.setAttribute("unit", unit);
            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            // Binds the Amp to this unit's "modemSettings" definition, which the save and load in
            // completeAction then act on.
            amp.setDefinition(unit, "modemSettings");
        }
        catch (Exception e)
        {
            // Any failure, including the lookup itself, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public ActionForward startAction
    (
    	ActionMapping mapping, 
        ActionForm form, 
        ActionErrors errors, 
        HttpServletRequest request
    )
    {
        return mapping.getInputForward();
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void completeAction
    (
    	ActionMapping mapping, 
        ActionForm form, 
        ActionErrors errors, 
        HttpServletRequest request
    )
    {
        Unit unit = (Unit) request.getAttribute("unit");
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        try
        {
            // A read-only user or earlier errors skip the save but still reach the reload below.
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit))
            {
                if (!amp.save())
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.amp.save"));
                }
            }
            // Reloads even after a failed save, so the page shows the values currently on the
            // device.
            if (!amp.load(false))
            {
                errors.add(ActionErrors.GLOBAL_ERROR, 
                		new ActionError("errors.amp.load"));
               }
        }
        catch (IOException e)
        {
            // An IOException from either save or load adds one generic Amp error; errors already
            // recorded are kept.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));

        }
    }
}
