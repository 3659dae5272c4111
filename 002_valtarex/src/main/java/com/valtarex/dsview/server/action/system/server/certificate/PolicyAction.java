/*
 * Edits the PKI policy of the thread user's active domain. When asked to initialize the form, init
 * puts the policy's Properties into the form's "properties" field. startAction loads the current
 * policy again and copies each of twelve known keys from the submitted Properties over it, using a
 * per-key default where the submission lacks the key. It then hands the result back with
 * setProperties. Keys outside that list keep their current values, since the stored Properties
 * object is modified in place.
 */
package com.valtarex.dsview.server.action.system.server.certificate;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.pki.PKIPolicy;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class PolicyAction extends AbstractDSViewAction
{
    /*---------------------------------------------------------
    / AbstractDSViewAction::getReadRightsRule
    /---------------------------------------------------------*/
    public RightsRule getReadRightsRule()
    {
    	// Right name the base action checks for read access; the write rule below uses the
    	// matching edit right.
    	return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    /*---------------------------------------------------------
    / AbstractDSViewAction::getWriteRightsRule
    /---------------------------------------------------------*/
    public RightsRule getWriteRightsRule()
    {
    	return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /*---------------------------------------------------------
    / AbstractDSViewAction::init
    /---------------------------------------------------------*/
    public void init(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm) form;
        if (bInitializeForm)
        {
            try
            {
                // Any Exception from the lookup is caught and reported as errors.db; when
                // bInitializeForm is false the form keeps whatever properties it already holds.
                daf.set("properties", PKIPolicy.find(User.getThreadUser().getActiveDomain()).getProperties());
            }
            catch (Exception sqle)
            {
                Trace.logError("PolicyAction:init", "Error Obtaining Policy", sqle);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
        }
    }

    /*---------------------------------------------------------
    / AbstractDSViewAction::startAction
    /---------------------------------------------------------*/
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        // A key absent from the submitted Properties is stored as its default, e.g. a missing
        // POLICY_CRL_ENABLE becomes "false" rather than keeping its old value.
        Properties submittedProperties = (Properties) daf.get("properties");
        try
        {
            PKIPolicy pki = PKIPolicy.find(User.getThreadUser().getActiveDomain());
            Properties currentProperties = pki.getProperties();
            // updatePolicy writes into currentProperties, so the same object carries both the
            // untouched keys and the submitted ones to setProperties.
            updatePolicy(submittedProperties, currentProperties);
            pki.setProperties(currentProperties);
        }
        catch (SQLException sqle)
        {
            // Only SQLException is turned into errors.db here; other exceptions from the lookup
            // leave this method.
            Trace.logError("PolicyAction:startAction", "Error Updating Policy", sqle);
        	errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

        }

        // The input page is shown again whether or not the update succeeded.
        return mapping.getInputForward();
    }

    /*---------------------------------------------------------
    / PolicyAction::updatePolicy
    /---------------------------------------------------------*/
    private void updatePolicy(Properties src, Properties dst)
    {
        // building
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_BUILDING_USE_AIA, "false");
        // The maximum chain length is the only non-boolean entry, with a default of "16".
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_BUILDING_MAX_LENGTH, "16");
        // crl
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_CRL_DISTRIB_POINTS, "false");
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_CRL_ENABLE, "false");
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_CRL_REVOKE_ON_ERROR, "false");
        // name matching
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_SSL_ALT_NAMES, "false");
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_SSL_NAME_ENABLE, "false");
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_USER_TRUST, "false");
        // validation
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_VALIDATION_EXPIRY, "false");
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_VALIDATION_PARTIAL, "false");
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_VALIDATION_SIGNATURES, "false");
        updatePolicyProperty(src, dst, PKIPolicy.POLICY_VALIDATION_USAGE, "false");
    }

    /*---------------------------------------------------------
    / PolicyAction::updatePolicyProperty
    /---------------------------------------------------------*/
    private void updatePolicyProperty(Properties src, Properties dst, String szProp, String szDefault)
    {
        // getProperty returns szDefault only when src has no such key, also after checking src's
        // default list; a submitted empty string is kept as empty, and src must not be null.
        dst.setProperty(szProp, src.getProperty(szProp, szDefault));
    }
}
