package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

/**
 * Action responsible for displaying an upgrade welcome message.  It
 * also takes the uniqueId string from the request parameters and sets
 * up the navigation information.
 */
public class NmmUpgradeWelcomeWizardPage extends WizardPage
{

    /**
     * @see com.valtarex.dsview.server.action.WizardPage#init(javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm,
     *      org.apache.struts.action.ActionErrors)
     */
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmUpgradeWelcomeWizardPage:init", "In init");
        DynaActionForm daf = waf;
        // Take the uniqueId from the request parameter, falling back to the
        // action form, and preserve it in the action form.
        String szUniqueId = request.getParameter("uniqueId");
        if (szUniqueId == null)
            szUniqueId = (String) daf.get("uniqueId");
        // Storing it back into the form lets the later pages read the id from the form alone.
        daf.set("uniqueId", szUniqueId);
        setupNavigation(szUniqueId, request);
    }
    
    /**
     * Shared by all the upgrade pages; the NMM's properties must exist for this id, or the
     * getProperty call throws.
     */
    protected static void setupNavigation(String szUniqueId, HttpServletRequest request)
    {
        Trace.logInfo("NmmUpgradeWelcomeWizardPage:setupNavigation", "In setupNavigation");
        // Build the navigation resource for the NMM.
        Properties nmmProps = NmmService.getInstance().getNmmProperties(szUniqueId);
        ArrayList rlist = new ArrayList();
        rlist.add(new NavResource("units.units.device.applianceOverview", szUniqueId, nmmProps
            .getProperty("nmmName")));
        request.setAttribute("nmmName", rlist);
    }
}
