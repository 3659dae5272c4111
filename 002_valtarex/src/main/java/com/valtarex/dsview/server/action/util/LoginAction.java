/*
 * Handles the login page. On every request it first prepares the domain-selection, autocomplete
 * and securid attributes the page reads. It then shows the form for a GET, follows a disclaimer
 * result, or processes submitted credentials. A POST sets the session time zone, then either
 * completes an existing thread user or authenticates username, password and optional domain
 * through LoginHelper. Success completes the login, caches the password for the session and
 * returns null. Failures collect ActionErrors and return to the input page, while some multi-step
 * continuations forward to the next-code or new-PIN pages instead.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.action.system.server.PciComplianceAction;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.cachedcredentialservice.CachedCredential;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadLocalization;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.core.Config;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class LoginAction extends Action {

  private static final String NEW_PIN_FORWARD = "newPinForward";
  private static final String NEXT_CODE_FORWARD = "nextCodeForward";

  public ActionForward execute(
    ActionMapping actionMapping,
    ActionForm actionForm,
    HttpServletRequest request,
    HttpServletResponse response)
    throws IOException {

    Trace.logInfo("LoginAction:execute", "Starting");

    DynaActionForm daf = (DynaActionForm) actionForm;
    HttpSession httpSession = request.getSession();
    boolean bShowList = false;
    boolean bShowText = false;
    
    // enable the demo license warning window
    LicenseManager.setDemoWarnningWindowStatus(true);    

    try {
      Domain topDomain = Domain.findTopLevelDomain();
      List lDomains = new ArrayList();
      String szLoginDomain = "";
      // A domain choice is offered only when the top-level domain has more than one subdomain. The
      // "loginDomain" setting then selects a list or a text field, and falls back to text when the
      // setting or property is missing. With one subdomain both flags stay false.
      if (topDomain.getSubDomains().size() > 1){        
          Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
          if(set != null){
              szLoginDomain = set.getProperty("loginDomain", "domainText");
          }else{
              szLoginDomain = "domainText";
          }  
          bShowList = "domainList".equals(szLoginDomain);
          bShowText = "domainText".equals(szLoginDomain);
        if (bShowList){
            List alSubDomains = topDomain.getSubDomains();
              
            // The page receives a separate list holding the same Domain objects.
            for (Iterator it = alSubDomains.iterator(); it.hasNext(); ) {
                Domain dom = (Domain)it.next();
                lDomains.add(dom);
            }                
            request.setAttribute("domainList", lDomains);
        }
      }
      // If the domain lookup throws, these two attributes are never set and both flags stay false
      // for the rest of the method.
      request.setAttribute("showList", bShowList);
      request.setAttribute("showText", bShowText);
    } catch (SQLException sqle) {
      Trace.logError("LoginAction:execute", "Error getting domain",sqle);
    }

    String szAction = (String) daf.get("action");

        // Set the autocomplete attribute
        if (PciComplianceAction.NO_PASSWORD_AUTO_COMPLETE)
        {
            // PCI COMPLIANCE: password autocomplete must be off
            request.setAttribute("autocomplete", "OFF");
        }
        else
        {
            request.setAttribute("autocomplete", "ON");
        }


    boolean bSecurID = false;

        try
        {
            Trace.logInfo("LoginAction:execute", "Checking if a SecurID service is enabled");
            // This runs before the GET/POST split, so the flag reaches the page on every path; if
            // the query fails, bSecurID stays false and no attribute is set.
            bSecurID = AuthServer.mainServiceExistsEnabled(6);
            Trace.logInfo("LoginAction:execute", "SecurID="+bSecurID);
            request.setAttribute("securid", new Boolean(bSecurID));
        }
        catch (SQLException sqle)
      {
        Trace.logError("LoginAction:execute", "Error getting SecurID status",sqle);
      }    

    // A non-null forward name from the disclaimer handler takes precedence over both the form
    // display and credential processing.
    String forwardFromDisclaimer = DisclaimerAction.handleDisclaimer(httpSession, szAction);
    if(forwardFromDisclaimer != null) {
        return actionMapping.findForward(forwardFromDisclaimer);
    }

    // A GET never authenticates: a user already on the thread goes to "home", and otherwise the
    // empty form is shown.
    if (request.getMethod().equals("GET")) {
      if(User.getThreadUser() != null)
      {
        Trace.logInfo("LoginAction:execute", "HTTP GET w/ User Logged In");
        return actionMapping.findForward("home");
      }

      Trace.logInfo("LoginAction:execute", "HTTP GET w/o User");
      return actionMapping.getInputForward();
    }

    String szPassword = (String) daf.get("loginPassword");
    String szUserName = ((String) daf.get("loginUsername")).trim();
    String szTimezone = (String) daf.get("timezone");
    String szDomain = null;
    // The domain field is read only when a domain control was shown; otherwise szDomain stays null
    // for authentication.
    if (bShowList || bShowText)
      szDomain = ((String) daf.get("domainName")).trim();

    // An absent or empty timezone field keeps the server default; TimeZone.getTimeZone gives GMT
    // for an unrecognized ID. The zone is stored for localization, for the thread and in the JSTL
    // session config.
    TimeZone tz = TimeZone.getDefault();
    if (szTimezone != null && szTimezone.length() > 0) {
     tz = TimeZone.getTimeZone(szTimezone); 
    }
    DSViewI18n.getLocalization().setTimeZone(tz);
    ThreadLocalization.setTimeZone(tz);
     Config.set(httpSession, Config.FMT_TIME_ZONE, tz);

    // A thread user on a POST means the submit only carried the time zone, so login is completed
    // without checking credentials.
    if(User.getThreadUser() != null)
    {
      Trace.logInfo("LoginAction:execute", "AutoLogin submitted TZ");
      LoginHelper.completeLogin(request, response, User.getThreadUser());
      return null;
    }

    ActionErrors ae = new ActionErrors();

    // Only a submit with both fields empty is rejected here; an empty name with a password still
    // goes to authentication. The rejection is audited as an authentication failure with the
    // remote address.
    if (szUserName.length() == 0 && szPassword.length() == 0) {
      String szErrorKey = "errors.auth.credentials";

     if (bSecurID)
      szErrorKey = "errors.auth.access.denied";

      ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
              "errors.auth.access.denied"));
      AuditLogService.log(null, AuditEvent.EVENT_AUTH_FAILURE,
                          szUserName, new String[]{
                          szUserName, DSViewServer.getThisServer().getName(),
                          request.getRemoteAddr(),
                          "$errors.auth.access.denied$"
                          });

      saveErrors(request, ae);
      return actionMapping.getInputForward();
    }
     
    String szRemoteAddress = request.getRemoteAddr();
    Map mapEvent = new HashMap();
    mapEvent.put("AvctSourceAddress",szRemoteAddress) ;
      
    // ae and the session are passed along with the credentials, and mapEvent carries the client
    // address under "AvctSourceAddress".
    User user = LoginHelper.authenticateUser
      (szUserName, szPassword, szDomain, ae, request.getSession(), mapEvent);

    //If user exists, login user
    try {
      if (user != null) {
        // A service account is not logged in here; it gets the generic credentials error and
        // continues down the failure path.
        if (!user.isServiceAccount()) {
          Trace.logInfo("LoginAction:execute", "Successful Login");
          LoginHelper.completeLogin(request, response, user);
          // Caching comes after completeLogin, and any failure inside it is logged without
          // affecting the completed login.
          setCacheCredential(user, szPassword, request);
          return null;
        } else {
          ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                  "errors.auth.credentials"));
        }
      }

    } catch (SQLException ex) {
      Trace.logError("LoginAction:execute", "Login Failed due to a SQL Exception",ex);
    }

    // A credentials map left in the session marks a continuation. Last-error 2 forwards to the
    // next-code page and 5 to the new-PIN page. Any other code adds access-denied and an audit
    // failure. Without a last-error entry, only the errors already in ae are shown.
    HashMap mapCredentials = LoginHelper.getCredentialsMap(request.getSession());
    if(mapCredentials != null) {
      Trace.logInfo("LoginAction:execute", "Login Failed due to a continuation");
      Integer intLastErr = (Integer)mapCredentials.get("rsa-last-error");
      if(intLastErr != null) {
        Trace.logInfo("LoginAction:execute", "Specifically a RSA continuation");
        int nLastErr = intLastErr.intValue();

        switch(nLastErr) {
          case 2:
            Trace.logInfo("LoginAction:execute", "Continue is NEXT_CODE_REQUIRED, forward to Next Code forward");
            return actionMapping.findForward(NEXT_CODE_FORWARD);

          case 5:
            Trace.logInfo("LoginAction:execute", "Continue is NEW_PIN_REQUIRED, forward to New Pin forward");
            return actionMapping.findForward(NEW_PIN_FORWARD);

          default:
            Trace.logInfo("LoginAction:execute", "Unknown Continuation. Last RSA Err="
              +nLastErr);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.auth.access.denied"));
            AuditLogService.log(null, AuditEvent.EVENT_AUTH_FAILURE,
                    szUserName, new String[]{
                            szUserName, DSViewServer.getThisServer().getName(),
                            request.getRemoteAddr(),
                            "$errors.auth.access.denied$"
                    });
        }
      }
    }
    // Reached by every failure not forwarded above, including a SQL error while completing the
    // login.
    saveErrors(request, ae);
    return actionMapping.getInputForward();
  }

  /**
   * Caches the user's password for the current session, if there is one.
   */
  private void setCacheCredential(User user, String szPassword, HttpServletRequest request) {
    // Nothing is cached without an existing session (none is created here), a user and a non-empty
    // password. Any exception is logged with its message only and never reaches the caller.
    try {
        String szSessionId = null;
        HttpSession session = request.getSession(false);
        if (session != null)
            szSessionId = session.getId(); 
            
        if (szSessionId != null &&
            user != null && 
            szPassword != null &&
            szPassword.length() > 0) {
            CachedCredential service= new CachedCredential();
            service.addCredential(user, szPassword, request.getSession(false).getId());
        }
    }
    catch (Exception e) {
        Trace.logError("LoginAction", "setCacheCredential caught error " + e.getMessage());
    }
  }
}
