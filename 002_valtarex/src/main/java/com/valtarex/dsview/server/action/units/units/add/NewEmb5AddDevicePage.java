/*
 * Wizard page that adds a generic device from address data already in the form when the user moves
 * forward. On init it sets a request attribute, based on the wizard mode, that tells the view
 * whether to disable the Back button. On Next it builds an HTTPS URL from the address, begins the
 * shared transaction, adds the device, and marks it recently accessed and logged. Errors forward
 * to "tdParmsFailed", and every other case continues with the base page's navigation.
 */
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

public class NewEmb5AddDevicePage extends WizardPage 
{
    @Inject
    protected static TransactionManager transaction;
    
    public void init(HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
    {
        // Back is disabled only in "specific" mode and enabled in any other mode. A null mode sets
        // no attribute at all.
        String mode = (String)waf.get("wizardMode");
        if (mode != null)
        {
        	
	        if (mode.equals("specific"))
		    {
	        	request.setAttribute("disableBackButton", Boolean.valueOf("true"));
            }
            else
            {
            	request.setAttribute("disableBackButton", Boolean.valueOf("false"));
            }
        }
        
        super.init(request, waf, errors);
    }

    public NewEmb5AddDevicePage()
    {
        super();
    }

    @Override
    public String navigate(String szDir,
            HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors actErrors)
    {
        Trace.logInfo("NewEmb5AddDevicePage", "In navigate");
        if(szDir.equals(NAV_NEXT))
        {
            try
            {
                String szAddress = (String)waf.get("tdAddress");
                String szUrl = "https://"+szAddress;
                waf.set("tdUrl", szUrl);
                // The transaction begins here and the finally block ends it, so each path out of
                // this branch ends it, including the error returns.
                transaction.begin();
            	
                UnitElementViewNode uevn = (UnitElementViewNode)waf.get("unitView");
				// A null unit is not treated as an error: the touch and the logging are skipped,
				// and navigation continues.
				Unit unit = UnitHelper.addGenericDevice(waf, transaction, 2, uevn);
                if(unit != null)
                {
                    UnitRecentlyAccessedHelper.touchOid(""+unit.getOid());
                    UnitHelper.logUnitAddedEvent(unit);
                }
            }
            catch (SQLException sqle)
            {
                // Only the SQL failure marks the transaction for rollback before it is ended.
                transaction.setRollbackOnly();
                Trace.logError("NewEmb5AddDevicePage", "Got exception" + sqle);
                actErrors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new org.apache.struts.action.ActionError("errors.db"));
                return "tdParmsFailed";
            }
            catch(ExceptionRequestFailed erf)
            {
                Trace.logError("NewEmb5AddDevicePage", "Exception: "+erf.getMessage(), erf);
                actErrors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new org.apache.struts.action.ActionError("units.addwizard.newApp.generalFailure"));
                return "tdParmsFailed";
            }
            finally
            {
                transaction.end();
            }
        }
        // Directions other than Next, and a Next that succeeded, fall through to the base page's
        // navigation.
        return super.navigate(szDir, request, waf, actErrors);
    }
}
