package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * This is the IPv6 specific strategy for the embedded device search page. It
 * is currently a place holder.
 */
class NewEmbSearchIPv6Strategy extends NewEmbSearchStrategy
{

  @Override
  protected String execute(HttpServletRequest request, WizardActionForm waf,
      ActionErrors errors, DiscoveredUnit[] duList)
      throws NmmOperationException, ExceptionRequestFailed
  {
    // Reaching this throws an unchecked exception that the search page's catch blocks do not
    // handle.
    throw new UnsupportedOperationException("Method not yet implemented!!");
  }

}
