package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * Strategy used to separate the embedded device discovery logic by IP address
 * type.
 */
abstract class NewEmbSearchStrategy implements AddEmbedWizardConstants
{

  /**
   * Any type other than IPv4 returns the IPv6 strategy, which does not take the interface.
   */
  public static final NewEmbSearchStrategy getInstance(
      AddApplianceWizardConstants.IpType iptIpType,
      NewEmbDiscoveryInterface nedi)
  {
    // all embedded devices use the same IP page, so pass this
    // strategy the nedi object
    return (iptIpType == AddApplianceWizardConstants.IpType.IPv4) ? new NewEmbSearchIPv4Strategy(nedi) : new NewEmbSearchIPv6Strategy();
  }

  /*
   * Runs the discovery and fills duList, or returns a forward page to handle
   * the result.
   */
  protected abstract String execute(HttpServletRequest request,
      WizardActionForm waf, ActionErrors errors, DiscoveredUnit[] duList)
      throws NmmOperationException, ExceptionRequestFailed;
}
