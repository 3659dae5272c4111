/*
 * Drives the startup splash page. A GET reports how far the lifecycle services have got: it sets
 * the percentage, counts, current service name and elapsed seconds as request attributes, then
 * returns to the input page. Any other method ends the splash by redirecting to the URL saved at
 * login, or to the home page.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.lifecycle.IDSViewService;
import com.valtarex.dsview.server.lifecycle.InitializationHelper;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SplashAction extends Action {
  public static final String SERVICES_OBJECTS = "DSViewServices";
  public static final String SERVICES_OBJECT_DESCR = "DSViewServiceDescr";
  public static final String SERVICES_OBJECTS_TOTAL = "DSViewServicesTotal";
  public static final String SERVICES_OBJECTS_LOADED = "DSViewServicesLoaded";
  public static final String SERVICES_PROGRESS = "ServicesProgress";
  public static final String LAPSED_TIME = "ElapsedTime";

  @SuppressWarnings("unchecked")
  @Override
  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
    HttpServletRequest request, HttpServletResponse response) throws IOException {
    Trace.logInfo("SplashAction:execute", "Starting");

    // Gather lifecycle service objects if refreshing the page
    if (request.getMethod().equals("GET")) {
      List<IDSViewService> objects = InitializationHelper.getIDSViewServiceObjects();

      int oSize = objects.size();
      // Each completed service is worth 100/size percent. With no services the loop never runs, so
      // progress stays 0.
      float pct = 100.0f / oSize;
      int progress = 0;
      int loaded = 0;
      String currentService = "";

      // Loop through the number of DSViewServices
      // Stop processing the list when the first non-complete service is found
      // Note the outstanding service.
      for (IDSViewService service : objects) {
        // Counting stops at the first incomplete service, whose name is reported. Services after
        // it are not counted, even if they have finished.
        if (!service.isInitializationComplete()) {
          currentService = service.getServiceName();
          break;
        }

        loaded++;
        // The check uses the previous value, so once progress exceeds 85 the next completed
        // service sets it to 100. With 10 services the steps are 10, 20 ... 90 and then 100; with
        // 4 they are 25, 50, 75, 100.
        progress = (progress > 85 || progress > 100) ? 100 : (int) (loaded * pct);
      }

      request.setAttribute(SERVICES_OBJECT_DESCR, currentService);
      request.setAttribute(SERVICES_PROGRESS, progress);
      request.setAttribute(SERVICES_OBJECTS_TOTAL, oSize);
      request.setAttribute(SERVICES_OBJECTS_LOADED, loaded);
      request.setAttribute(LAPSED_TIME, calculateElapsedTimeInSecs());

      return actionMapping.getInputForward();
    }else{
      ActionErrors ae  = new ActionErrors();
      saveErrors(request, ae);
      HttpSession httpSession = request.getSession(true);
      // The saved login URL is used once: it is removed after the redirect is sent.
      String szUrl = (String)httpSession.getAttribute("_login.url");
      if(szUrl != null){
        response.sendRedirect(szUrl);
        httpSession.removeAttribute("_login.url");
      }else{
        LoginHelper.goHome(request, response);
      }
    }
    return null;
  }

  private long calculateElapsedTimeInSecs() {
    long time = InitializationHelper.getServicesStartTime();
    // A start time of 0 is reported as 0 seconds rather than measured from the epoch. Otherwise
    // the elapsed time is truncated to whole seconds.
    if (time == 0) {
      return 0;
    }

    return (System.currentTimeMillis() - time) / 1000;
  }

}
