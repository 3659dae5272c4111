/*
 * Final step of the embedded-appliance add wizard. It takes the unit found by the search page from
 * the wizard form, applies the chosen name and, when no unit with that address is in the database,
 * adds the unit and its connected devices using the shared injected transaction manager. If
 * another unit already has the same name, a new name is generated before the add. The entered
 * username and password are then stored for the unit, and the transaction is ended on every exit
 * from the try block. On success the discovered unit is removed from the form and the page
 * forwards to "newEmb1Success". Failures add a global error and forward to "newEmb1Failed".
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViewNode;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.embedded.EMB2CredSupport;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class NewEmb2AddDevicePage extends WizardPage implements AddEmbedWizardConstants
{
    /**
     * The field is static, so every instance of this page shares the one injected transaction
     * manager.
     */
    @Inject
    protected static TransactionManager transaction;

    public NewEmb2AddDevicePage()
    {
        super();
    }

    /**
     * Masks bit value 8 out of whatever buttons the base page allows. For example, a base set of
     * 15 becomes 7, and a set without bit 8 is returned unchanged.
     */
    public int getButtons(WizardActionForm waf)
    {
    	// Clear button flag 8 from the inherited button set
    	return super.getButtons(waf) & ~8;
    }

    @Override
    public String action(
            HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors ae)
    {
        Trace.logInfo("NewEmb2AddDevicePage", "In action");
        String szNewName = null;
        boolean bDefaultName = false;
        // Both flags are unboxed directly, so the form must already hold non-null Boolean values
        // for them when this step runs.
        boolean bMergeSameName = (Boolean)waf.get("discoverAllowSameName");
        boolean bSecure = (Boolean)waf.get("secureMode");

   		// This is the name chosen earlier. It is written onto the discovered unit first, and a
   		// generated name replaces it only when an existing unit already uses it.
   		String szName = (String)waf.get("newDeviceDuName");
        String szUsername = (String)waf.get("tdUsername");
        String szPassword = (String)waf.get("tdPassword");
        DiscoveredUnit du = (DiscoveredUnit)waf.get("newDeviceDiscoveredUnit");

        if (du != null)
        {
            du.setProperty("name", szName);

            ArrayList logUnits = new ArrayList();

            try
            {
            	Unit newUnit = null;
                // The unit is added only when its address is not already recorded. Otherwise the
                // add, the recently-accessed touch and the event logging are all skipped.
                if (!UnitHelper.checkDbForUnitByAddress(du.getAddress()))
                {
                	Unit dbUnit = null;
                	
                	// Looks up an existing unit by exact name. A hit means the name is taken, and
                	// the name from UnitHelper.generateNewName is set as the unit's name property
                	// instead.
                	dbUnit = Unit.find(transaction, "m_szName = ?", new Object[] { du.getName() }); 
                	
                	// If true, we have a name conflict
                	if (dbUnit != null)
                	{
                		szNewName = UnitHelper.generateNewName(du.getName(), transaction);
                		
                		du.setProperty("name", szNewName);
                	}
                	
                    UnitElementViewNode uevn = (UnitElementViewNode)waf.get("unitView");
                    // bDefaultName is always false here. logUnits starts empty and is passed to
                    // the call, and the added event is logged only if the list comes back
                    // non-empty.
                    newUnit = UnitHelper.addConnectedDevices(du, null, transaction, logUnits, bDefaultName, bMergeSameName, true, false, bSecure,uevn);
                    UnitRecentlyAccessedHelper.touchOid(""+newUnit.getOid());

                    if (!logUnits.isEmpty())
                    {
                        UnitHelper.logUnitAddedEvent(logUnits);
                    }
                }
                // store the entered credentials for the unit
                EMB2CredSupport ecs = null;
                ecs = new EMB2CredSupport();
                ecs.setCredentials(newUnit, szUsername, szPassword);
            }
            catch (SQLException e)
            {
            	// Only a database failure marks the transaction for rollback before the finally
            	// block ends it. The other failure paths end it without that mark.
            	transaction.setRollbackOnly();
                Trace.logError("AddEmbeddedWizard", "Got exception" + e);
                ae.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.db"));
                return "newEmb1Failed";
            }
            catch(ExceptionRequestFailed erf)
            {
                Trace.logError("AddEmbeddedWizard", "Exception: " + erf.getMessage(), erf);
                ae.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("units.addwizard.newApp.generalFailure"));
                return "newEmb1Failed";
            }
            catch (NmmCommunicationException nce)
            {
                Trace.logError("AddEmbeddedWizard", "Failed add unit: "+nce.getMessage(),nce);
                ae.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unit.unable.communicate"));
                return "newEmb1Failed";
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("AddEmbeddedWizard", "Failed add unit: "+noe.getMessage(),noe);

                String szMsgKey = "units.addwizard.newApp.generalFailure";
                ae.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                        new ActionError(szMsgKey));
                return "newEmb1Failed";
            } catch (LicenseException le)
            {
                Trace.logError("AddEmbeddedWizard", "Failed add unit: "+le.getMessage(),le);
                String szMsgKey = "units.addwizard.newApp.generalFailure";
                // A license failure shows its own message key when it has one, and the general
                // failure message otherwise.
                if (le.hasLocalizedMessage())
                {
                	szMsgKey = le.getMessageKey();
                }
                ae.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                        new ActionError(szMsgKey));
                return "newEmb1Failed";
            }
            finally
            {
            	// The transaction is ended on success and on every handled failure, provided a
            	// transaction manager was injected.
            	if (transaction != null)
            	{
            		transaction.end();
            	}
            }
            // The discovered unit is cleared only after the try block completes, so a failed
            // attempt leaves it in the form.
            waf.set("newDeviceDiscoveredUnit", null);
        }
        else
        {
            // When the form holds no discovered unit, the step reports an internal error without
            // touching the database.
            ae.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
            return "newEmb1Failed";
        }
        return "newEmb1Success";
    }
}
