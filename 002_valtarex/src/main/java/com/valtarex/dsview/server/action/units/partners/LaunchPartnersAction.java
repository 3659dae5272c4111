/*
 * Shows the partner launch page by putting the partner instance list on the request as
 * "partnerLinks" during init. A database failure adds a generic error and leaves that attribute
 * unset.
 */
package com.valtarex.dsview.server.action.units.partners;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.partner.Partners;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LaunchPartnersAction extends AbstractDSViewAction
{
    /**
     * Both showing and submitting the page need only the unit view right.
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
        try
        {
            request.setAttribute("partnerLinks", Partners.find().getPartnersInstanceList());
        }
        catch (SQLException sqle)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    /**
     * Nothing is changed here; the page's content comes entirely from what init put on the
     * request.
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        return mapping.getInputForward();
    }
}
