/*
 * Sets the request attribute "disableBackButton" from the form's wizard mode before the standard
 * page setup runs.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class NewEmbXXAddDevicePages extends WizardPage
{
  // Disables the back button when the wizard runs in specific mode.
  @Override
  public void init(HttpServletRequest request,
          WizardActionForm waf, ActionErrors errors)
  {
    String work = (String) waf.get("wizardMode");
    // When no wizard mode is set, the attribute is left untouched.
    if (work != null)
    {
      if (work.equals("specific"))
      {
        request.setAttribute("disableBackButton", Boolean.valueOf("true"));
      }
      else
      {
        request.setAttribute("disableBackButton", Boolean.valueOf("false"));
      }
    }

    // Runs after the attribute is set, so the base setup already sees it.
    super.init(request, waf, errors);
  }

}
