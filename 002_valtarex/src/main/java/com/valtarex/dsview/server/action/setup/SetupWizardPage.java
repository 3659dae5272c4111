package com.valtarex.dsview.server.action.setup;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;

/**
 * Base for setup pages; all share the same button rules.
 */
public class SetupWizardPage extends WizardPage
{
    /**
     * Returns the parent's buttons with back navigation turned off.
     */
    @Override
    public int getButtons(WizardActionForm waf)
    {
        int nButtons = super.getButtons(waf);

        // Clears bit 8 from the parent's button mask, e.g. 15 becomes 7.
        return nButtons & ~8;
    }
}
