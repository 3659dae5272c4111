/*
 * Form bean for SaveColorSchemeAction that holds the scheme number. The number defaults to 1 and
 * is reset to 1 before each population, and validation accepts 1 through 9 only.
 */
package com.valtarex.dsview.server.action;

import com.valtarex.lib.debug.Trace;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SaveColorSchemeActionForm extends ActionForm
{
   private int scheme = 1;

   public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest httpServletRequest)
   {
      Trace.logInfo("SaveColorSchemeActionForm", "Validating SaveColorSchemeActionForm");

      ActionErrors ae = new ActionErrors();

      // A value such as 0 or 10 adds an error on the scheme field, while a valid value returns
      // null, which Struts treats as no errors.
      if (scheme < 1 || scheme > 9)
      {
         Trace.logError("SaveColorSchemeActionForm", "Invlaid Scheme Number" + scheme);
         ae.add("scheme", new ActionError("error.invalid.scheme"));
      }
      else
      {
         Trace.logInfo("SaveColorSchemeActionForm", "Color Scheme Number " + scheme + " is valid.");
         return null;
      }

      return ae;
   }

   public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest)
   {
      // Reset before each population, so a request without a scheme parameter leaves 1.
      scheme = 1;
   }

   public int getScheme()
   {
      return scheme;
   }

   public void setScheme(int scheme)
   {
      this.scheme = scheme;
   }
}
