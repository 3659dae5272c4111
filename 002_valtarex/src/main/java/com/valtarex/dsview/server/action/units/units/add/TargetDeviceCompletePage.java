/*
 * Final step of a wizard that adds a target device. On Next, one transaction checks whether a unit
 * with the entered name already exists in the user's active domain, creates the device through
 * UnitHelper when none does, logs the add event and marks the new unit as recently accessed. A
 * name clash sends the user back to the parameters page with a uniqueness error. Database or
 * request failures mark the transaction rollback-only and return "tdParmsFailed". In "td" mode,
 * init tells the view to disable the back button.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class TargetDeviceCompletePage extends WizardPage
{
    /**
     * A static field shared by every instance; each Next opens it with begin and closes it with
     * end in the finally block.
     */
    @Inject protected static TransactionManager transaction;

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        String mode = (String) waf.get("wizardMode");
        // With no wizard mode set, the attribute is left off the request.
        if (mode != null)
        {
            // Only the exact mode "td" disables the back button; any other mode sets the flag to
            // false.
            if (mode.equals("td")) request.setAttribute("disableBackButton", Boolean.valueOf("true"));
            else request.setAttribute("disableBackButton", Boolean.valueOf("false"));
        }

        super.init(request, waf, errors);
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors actErrors)
    {
        Trace.logInfo("TargetDeviceCompletePage", "In navigate");
        User user = User.getThreadUser();

        // Verify the name is unique.
        String szName = (String) waf.get("tdName");
        Unit unit = null;
        Unit dbUnit = null;

        if (szDir.equals(NAV_NEXT))
        {
            try
            {
                transaction.begin();

                // A null name skips the lookup, so dbUnit stays null and the device is added.
                if (szName != null) dbUnit = Unit.find(transaction, "m_szName = ? AND m_lDomainId = ?", new Object[] { szName, new Long(user.getActiveDomainId()) });
                if (dbUnit == null)
                {
                    UnitElementViewNode uevn = (UnitElementViewNode) waf.get("unitView");

                    // The unit view taken from the form is passed so the new device can be placed
                    // in it.
                    unit = UnitHelper.addGenericDevice(waf, transaction, 2, uevn);
                }

                // Reached when the lookup found a unit or the add returned nothing.
                if (unit == null)
                {
                    // Only an existing unit whose name matches the entered one, ignoring case, is
                    // reported as a duplicate. Any other case goes to the failed page without a
                    // field error.
                    if (!szName.equalsIgnoreCase(dbUnit.getName()))
                    {
                        return "tdParmsFailed";
                    }
                    String szNameLabel = DSViewI18n.getResourceBundle().getString("units.addwizard.tdParms.name");
                    actErrors.add("tdName", new ActionError("errors.unique", szNameLabel));
                    return "tdParms";
                }

                // log the event
                UnitHelper.logUnitAddedEvent(unit);
                // The OID is passed as a string, built by concatenating it onto "".
                UnitRecentlyAccessedHelper.touchOid("" + unit.getOid());
            }
            catch (SQLException sqle)
            {
                // Rollback is only flagged here; the transaction is closed by end in the finally
                // block.
                transaction.setRollbackOnly();
                Trace.logError("TargetDeviceCompletePage", "Got exception" + sqle);
                actErrors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "tdParmsFailed";
            }
            catch (ExceptionRequestFailed erf)
            {
                transaction.setRollbackOnly();
                Trace.logError("TargetDeviceCompletePage", "Exception: " + erf.getMessage(), erf);
                actErrors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.addwizard.newApp.unit.generalFailure"));
                return "tdParmsFailed";
            }
            finally
            {
                // Runs after every return above as well, so each begin is paired with an end.
                transaction.end();
            }
        }

        // Other directions, and a Next that succeeded, fall through to the base wizard navigation.
        return super.navigate(szDir, request, waf, actErrors);
    }
}
