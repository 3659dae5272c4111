/*
 * Final step of adding an embedded device: it stores the unit discovered earlier in the wizard and
 * saves its login credentials. All database work runs inside the shared transaction. A unit whose
 * address is already known is rejected. Each failure returns "newEmbedFailed" and stores the
 * device type id as the failure location. Success clears the discovered unit from the form and
 * returns "newAppSuccess".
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
import com.valtarex.dsview.server.nmms.embedded.EMB3CredSupport;
import com.valtarex.dsview.server.nmms.embedded.EMB4CredSupport;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Adds the discovered embedded device and stores its credentials.
 */
public class NewEmbedAddDevicePage extends WizardPage implements
    AddApplianceWizardConstants
{
  /**
   * Static and injected, so one transaction manager serves every instance of this page.
   */
  @Inject
  protected static TransactionManager transaction;

  public static final int TYPE_APPLIANCE = 1;

  public static final String TRACE_TXT = "NewEmbedSearchPage";

  public static final String FAILED_PAGE_EMBED = "newEmbedFailed";

  @Override
  public int getButtons(WizardActionForm waf)
  {
    // Clears the bit with value 8 from the inherited button flags; a base value of 15 becomes 7.
    return super.getButtons(waf) & (~8);
  }

  @Override
  public String action(HttpServletRequest request, WizardActionForm waf,
      ActionErrors errors)
  {
    Integer nDeviceTypeId = (Integer) waf.get("newDeviceTypeId");
    String szUsername = (String) waf.get("tdUsername");
    String szPassword = (String) waf.get("tdPassword");
    String szPort = (String) waf.get("tdPort");
    DiscoveredUnit du = (DiscoveredUnit) waf.get("newDeviceDiscoveredUnit");

    // Names are always set
    boolean bDefaultName = true;
    // Both flags must be Booleans in the form; a missing value makes the unboxing throw a
    // NullPointerException.
    boolean bMergeSameName = ((Boolean) waf.get("discoverAllowSameName")).booleanValue();

    boolean bSecure = ((Boolean) waf.get("secureMode")).booleanValue();

    // Checked before the transaction begins, so this path never calls end().
    if (du == null)
    {
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
      return "newAppFailed";
    }

    try
    {
      // From here on, the finally block ends the transaction on every exit, including the early
      // returns and the caught exceptions.
      transaction.begin();

      // Get the unit
      Unit Newunit = null;
      // addConnectedDevices fills this list, which is then passed to the event log.
      ArrayList logUnits = new ArrayList();
      if (du == null)
      {
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
        waf.set("newDeviceFailedLocation", nDeviceTypeId);
        return FAILED_PAGE_EMBED;
      }
      // When the address is already known, nothing is added and the page reports a failure.
      if (UnitHelper.checkDbForUnitByAddress(du.getAddress(), transaction))
      {
        // unit already known, nothing is added
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
        waf.set("newDeviceFailedLocation", nDeviceTypeId);
        return FAILED_PAGE_EMBED;
      }
      else
      // normal case
      {
        UnitElementViewNode uevn = (UnitElementViewNode) waf.get("unitView");
        // Returns the new unit; the credential calls below depend on it.
        Newunit = UnitHelper.addConnectedDevices(du, null, transaction, logUnits, bDefaultName, bMergeSameName, false, false, bSecure, uevn);

        // log the added units
        if (!logUnits.isEmpty())
        {
          UnitHelper.logUnitAddedEvent(logUnits);
        }
      }

      // Update the credentials for the unit
      EMB4CredSupport dell = new EMB4CredSupport();
      EMB3CredSupport ibm = new EMB3CredSupport();

      // Type id 102 gets the setter that also takes the port; every other type id uses the
      // username and password only.
      if (nDeviceTypeId.intValue() == 102)
      {
        dell.setCredentials(Newunit, szUsername, szPassword, szPort);
      }
      else
      {
        ibm.setCredentials(Newunit, szUsername, szPassword);
      }

      // keeps the most recently accessed units at the top of the
      // navigation tree
      UnitRecentlyAccessedHelper.touchOid("" + Newunit.getOid());
    }
    catch (SQLException sqle)
    {
      // Only a database failure marks the transaction for rollback; the other handlers log the
      // error and redirect.
      transaction.setRollbackOnly();
      Trace.logError("AddApplianceWizard", "Exception: " + sqle);
      // The device type id serves as the failure page's back selector, matching the value the
      // search page stores.
      waf.set("newDeviceFailedLocation", nDeviceTypeId);
      return FAILED_PAGE_EMBED;
    }
    catch (NmmOperationException t)
    {
      Trace.logError("AddApplianceWizard", "Exception: "
          + t.getMessage(), t);
      waf.set("newDeviceFailedLocation", nDeviceTypeId);
      return FAILED_PAGE_EMBED;
    }
    catch (ExceptionRequestFailed erf)
    {
      Trace.logError("AddApplianceWizard", "Exception: "
          + erf.getMessage(), erf);
      waf.set("newDeviceFailedLocation", nDeviceTypeId);
      return FAILED_PAGE_EMBED;
    }
    catch (LicenseException le)
    {
      Trace.logError("AddApplianceWizard", "Failed add unit: "
          + le.getMessage(), le);
      waf.set("newDeviceFailedLocation", nDeviceTypeId);
      return FAILED_PAGE_EMBED;
    }
    finally
    {
      transaction.end();
    }
    // Cleared only on success; the failure paths leave the discovered unit in the form.
    waf.set("newDeviceDiscoveredUnit", null);
    return "newAppSuccess";
  }

}
