/*
 * Checks that no stored unit already has the entered IPv4 address, then runs the NMM "Discover"
 * feature and hands the found unit back in slot 0 of the caller's one-element array. A duplicate
 * address yields an error plus a failure forward. A database error, a missing NMM or feature, or
 * an empty discovery result throws ExceptionRequestFailed. Success returns null, which tells the
 * caller to read the array. The form keys, error key and failure navigation all come from the
 * NewEmbDiscoveryInterface given at construction.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * This is the IPv4 specific strategy for the embedded device search page.
 */
class NewEmbSearchIPv4Strategy extends NewEmbSearchStrategy
{

  /**
   * Supplies the form keys, error key and failure forward; NewEmbedSearchPage passes itself here.
   */
  private final NewEmbDiscoveryInterface m_nediNewEmbDiscoveryInterface;

  NewEmbSearchIPv4Strategy(NewEmbDiscoveryInterface nediNewEmbDiscoveryInterface)
  {
    m_nediNewEmbDiscoveryInterface = nediNewEmbDiscoveryInterface;
  }

  @Override
  public String execute(HttpServletRequest request, WizardActionForm waf,
      ActionErrors errors, DiscoveredUnit[] duList)
      throws NmmOperationException, ExceptionRequestFailed
  {
    // the page supplies the form key that holds the IP address
    String szIpAddress = (String) waf.get(m_nediNewEmbDiscoveryInterface.getIpAddressKey());

    try
    {
      // A match stops the search before any discovery is attempted.
      if (UnitHelper.checkDbForUnitByAddress(szIpAddress))
      {
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
            m_nediNewEmbDiscoveryInterface.getIpDbLookupFailureErrorKey(),
            new Object[] { new String(szIpAddress) }));
        // Stored so the failure page knows where its back navigation leads.
        waf.set("newDeviceFailedLocation", m_nediNewEmbDiscoveryInterface.getFailurePageBackSelector(waf));
        return m_nediNewEmbDiscoveryInterface.getFailureNavPage();
      }
    }
    catch (SQLException e)
    {
      Trace.logError("AddEmbeddedWizard", e.getMessage());
      // The SQLException is kept as the cause, so the caller can log the real database error.
      throw new ExceptionRequestFailed("Check database for unit by address "
          + szIpAddress + " has failed", e);
    }

    // The NMM must already be in the form under this key and must support "Discover", or the else
    // branch throws.
    Nmm currNmm = (Nmm) waf.get("newDeviceNmm");
    if (currNmm != null
        && currNmm.isFeatureSupported("Discover"))
    {
      DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) currNmm.getFeatureInterface("Discover");

      // Map for retrieving results
      Map map = new HashMap();
      // Fills the request map; for NewEmbedSearchPage this means address, device type id and the
      // whole form map.
      m_nediNewEmbDiscoveryInterface.setDiscoveredFeatures(waf, map);
      // The caller's array is the output channel, so it needs at least one slot.
      duList[0] = dfi.discover(map, new HashMap());
      if (duList[0] == null)
      {
        throw new ExceptionRequestFailed("Could not discover an appliance with an IP address: " + szIpAddress);
      }
    }
    else
    {
      // When no NMM is in the form, the message shows it as "null".
      throw new ExceptionRequestFailed("Unable to execute discovery with NMM("
          + currNmm + ") and feature (" + "Discover"
          + ").");
    }
    // null lets the calling page handle the results of duList
    return null;
  }

}
