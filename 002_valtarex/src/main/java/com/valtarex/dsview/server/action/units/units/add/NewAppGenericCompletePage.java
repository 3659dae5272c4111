package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * NewAppGenericCompletePage is responsible for finishing the NewApp wizard.
 */
public class NewAppGenericCompletePage extends WizardPage implements AddApplianceWizardConstants {
    /**
     * The transaction manager is static and injected, so every instance of this page shares one
     * manager.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Perform initialization for the NewAppGenericCompletePage class.
     * @param request the HTTP request object.
     * @param waf the WizardActionForm that houses the wizard's data.
     * @param errors holds any action errors that occur when adding device.
     */
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        // A missing wizard mode leaves the disableBackButton attribute unset; only "specific"
        // disables Back.
        String mode = (String) waf.get("wizardMode");
        if (mode != null) {
            if (mode.equals("specific"))
                request.setAttribute("disableBackButton", Boolean.valueOf("true"));
            else
                request.setAttribute("disableBackButton", Boolean.valueOf("false"));
        }
        // The attribute is set before the superclass init runs.
        super.init(request, waf, errors);
    }

    /**
     * Override so that we can finish the wizard and add the device before transitioning to wizard completed page.
     * @param szDir the direction to move in the wizard.
     * @param request the HTTP request object.
     * @param waf the WizardActionForm that houses the wizard's data.
     * @param actErrors holds any action errors that occur when adding device.
     */
    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors actErrors) {
        Trace.logInfo("NewAppGenericCompletePage", "In navigate");
        // if moving to the next page
        if (szDir.equals(NAV_NEXT)) {
            //
            // Add the unit
            //
            try {
                // Begin and end bracket every add attempt; the finally block ends the transaction
                // on success and on both failure paths.
                transaction.begin();
                UnitElementViewNode uevn = (UnitElementViewNode) waf.get("unitView");
                // A null unit skips the recently-accessed touch and the added event but still
                // falls through to normal navigation.
                Unit unit = UnitHelper.addGenericDevice(waf, transaction, 1, uevn);
                if(unit != null) {
                    UnitRecentlyAccessedHelper.touchOid(unit.getOid() + "");
                    // log in event for adding a unit.
                    UnitHelper.logUnitAddedEvent(unit);
                }
            }
            catch (SQLException sqle) {
                // The database error marks the transaction rollback-only before end() runs in
                // finally, so partial inserts are not kept.
                transaction.setRollbackOnly();
                Trace.logError("NewAppGenericCompletePage", "Got exception" + sqle);
                actErrors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "newAppFailed";
            }
            catch (ExceptionRequestFailed erf) {
                transaction.setRollbackOnly();
                Trace.logError("NewAppGenericCompletePage", "Exception: " + erf.getMessage(), erf);
                String szView = (String) waf.get("currentView");
                // A current view of "0" selects the general failure message; any other value,
                // including null, selects the unit-level message.
                if ("0".equalsIgnoreCase(szView))
                    actErrors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.addwizard.newApp.generalFailure"));
                else
                    actErrors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.addwizard.newApp.unit.generalFailure"));
                return "newAppFailed";
            }
            finally {
                // Runs even after the early "newAppFailed" returns.
                transaction.end();
            }
        }
        // otherwise let the wizard page navigate implementation handle it.
        return super.navigate(szDir, request, waf, actErrors);
    }

}
