/*
 * Saves a color scheme number into the current user's "profile" Settings and creates that record
 * when none exists. A GET only returns to the input page. A POST stores the number as the
 * css-scheme property, saves it, exposes the settings to the page as the "profile" request
 * attribute and returns to the input page.
 */
package com.valtarex.dsview.server.action;

import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveColorSchemeAction extends Action
{
   public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
   {
      // A GET only displays the input page, and nothing is saved.
      if (httpServletRequest.getMethod().equals("GET"))
         return actionMapping.getInputForward();

      ActionErrors ae = new ActionErrors();

      if (actionForm == null)
      {
         return actionMapping.findForward("fail");
      }

      SaveColorSchemeActionForm scsaf = (SaveColorSchemeActionForm) actionForm;

      int nScheme = scsaf.getScheme();

      try
      {
         User u = User.getThreadUser();

         // The profile is looked up with the current user as both owner and target.
         Settings set = Settings.findByOwnerAndTargetAndName(u, u, "profile");

         if (set == null)
         {
            // A new Settings instance comes from GlobalInjectService and gets the same owner,
            // target and name that the lookup used.
            set = GlobalInjectService.getService(Settings.class);
            set.setOwnerId(u.getOid());
            set.setTargetId(u.getOid());
            set.setName("profile");
         }

         set.setProperty("css-scheme", Integer.toString(nScheme));
         set.save();

         httpServletRequest.setAttribute("profile", set);

         return actionMapping.getInputForward();
      }
      catch (Exception ex)
      {
         // Any exception during lookup or save sends the request to the fail forward.
         saveErrors(httpServletRequest, ae);
         return actionMapping.findForward("fail");
      }
   }
}
