/*
 * Shows the details of one adaptor on a unit and saves edits to them through an Amp bound to that
 * unit and adaptor. When the form is being initialized, init looks up the unit from the form's
 * "oid", checks the per-unit rights and puts "unit", "ripName" and the bound "amp" on the request.
 * completeAction reads that "unit" attribute back, saves the Amp if allowed, then reloads it. When
 * the loaded switch type is "unknownType", it tries to get a display type from a cascade device
 * connected to that adaptor.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.iqadaptors;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class IqAdaptorsInfoAction extends AbstractDSViewAction
{
	// setup the rights
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    
    /**
     * Action-level rule, and the write rule below returns the same one; per-unit view and
     * configure checks use the static rules instead.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
    
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        if (bInitializeForm)
        {
            try 
            {
                // The form carries the unit id as a Long; find may return null, which is handled
                // below.
                Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
                String adaptorId = (String) ((DynaActionForm) form).get("iqAdaptorId");
                String ripName = (String) ((DynaActionForm) form).get("iqAdaptorName");
                // Returns before any request attribute is set, so completeAction finds no "unit"
                // on this path.
                if (unit == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                    markInError(request);
                    return;
                }
                if (TARGET_READ_RIGHT.test(unit))
                {
                    // Read right alone shows the page; the write right only decides whether it is
                    // marked readonly.
                    if (!TARGET_WRITE_RIGHT.test(unit)) request.setAttribute("readonly", Boolean.TRUE);
                    request.setAttribute("unit", unit);
                    request.setAttribute("ripName", ripName);
                    Amp amp = (Amp) ((DynaActionForm) form).get("amp");
                    // Binds the form's Amp to this unit under the "iqAdaptorInfo" definition,
                    // keyed by the adaptor id from the form.
                    amp.setDefinition(unit, "iqAdaptorInfo", adaptorId);
                    request.setAttribute("amp", amp);
                }
                else
                {
                    markUnauthorized(request);
                }
            }
            catch (Exception e)
            {
    	 		// Every exception here, including a database failure in Unit.find, leaves as an
    	 		// unchecked exception.
    	 		throw new RuntimeException(e);
            } 
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) 
    {
    	return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) 
    {
        Unit unit = (Unit) request.getAttribute("unit");
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        try 
        {
            // Saves only when nothing has failed so far and the user may configure this unit;
            // otherwise the Amp is just reloaded.
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit))
            {
                if (!amp.save()) errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
            }
            
            // The load runs whether or not the save ran or succeeded.
            if (!amp.load(false))
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
            }
            else
            {
                AmpValue av = amp.getAmpMap().getAmpValue("ripSwitchType");
                if (av.getValue().equals("unknownType"))
                {
                    try
                    {
                        // Looks for a connection whose user side is this unit and whose connection
                        // id equals the loaded ripId.
                        UnitConnection uc = UnitConnection.find("m_lUserSideUnitId = ? AND m_szConnectionId = ? AND m_nType = ?",
                                new Object[]{unit, amp.getAmpMap().getAmpValue("ripId").getValue(), new Integer(1)});
                        if (uc != null)
                        {
                            Unit cascade = uc.getTargetSideUnit();
                            if (cascade != null && cascade.isCascadeDevice())
                            {
                                // Only a cascade device on the target side supplies the type;
                                // otherwise no "ripSwitchType" attribute is set.
                                request.setAttribute("ripSwitchType" , cascade.getDisplayType());
                            }
                         }
                    }
                    catch (SQLException sqle)
                    {}
                }
                // Replaces the "ripName" that init took from the form with the ripId from the
                // loaded data.
                request.setAttribute("ripName", amp.getAmpMap().getAmpValue("ripId").getValue().toString());
            }
        }
        catch (IOException e)
        {
            // An IOException from either save or load is reported under Amp.ERROR_KEY.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
        }
    }
}
