/*
 * Prepares the upgrade wizard's overview step. It takes the NMM unique id kept in the wizard form
 * and sets the same breadcrumb navigation as the other upgrade pages. It also exposes the
 * installed NMM's properties to the view as "oldNmmProps". Because these properties are looked up
 * by id, they describe the installed NMM, not the uploaded jar, whose properties the file page
 * keeps separately in the form.
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.lib.debug.Trace;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

/**
 * Action responsible for displaying a the existing nmm's nmms.properties
 * to the user before an upgrage takes place.
 */
public class NmmUpgradeOverviewWizardPage extends WizardPage
{

    /**
     * @see com.valtarex.dsview.server.action.WizardPage#init(javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm,
     *      org.apache.struts.action.ActionErrors)
     */
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmUpgradeOverviewWizardPage:init", "In init");
        DynaActionForm daf = waf;
        String szUniqueId = (String) daf.get("uniqueId");
        NmmUpgradeWelcomeWizardPage.setupNavigation(szUniqueId, request);
        Properties oldNmmProps = NmmService.getInstance().getNmmProperties(szUniqueId);
        request.setAttribute("oldNmmProps", oldNmmProps);
    }
}
