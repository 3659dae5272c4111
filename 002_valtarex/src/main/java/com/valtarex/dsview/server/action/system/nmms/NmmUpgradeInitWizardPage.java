/*
 * Sets up a step of the NMM upgrade wizard. It reads the NMM unique id already kept in the wizard
 * form and passes it to NmmUpgradeWelcomeWizardPage.setupNavigation, which places the breadcrumb
 * entry for that NMM in the request. The welcome page is where that id is first stored in the
 * form.
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.lib.debug.Trace;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

/**
 * Wizard page that sets up the navigation for the NMM being upgraded.
 */
public class NmmUpgradeInitWizardPage extends WizardPage
{

    /**
     * @see com.valtarex.dsview.server.action.WizardPage#init(javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm,
     *      org.apache.struts.action.ActionErrors)
     */
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmUpgradeInitWizardPage:init", "In init");
        DynaActionForm daf = waf;
        String szUniqueId = (String) daf.get("uniqueId");
        NmmUpgradeWelcomeWizardPage.setupNavigation(szUniqueId, request);
    }
}
