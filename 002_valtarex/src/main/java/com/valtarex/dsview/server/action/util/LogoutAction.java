/*
 * Logs the current user out after checking for that user's open sessions from the same client host
 * and for active viewers or scans. If any exist and the request has no "force" parameter, the
 * input page is shown again with SP sessions flagged and viewers listed, so the user can confirm.
 * The matching SP-type sessions are kept in the HTTP session. A later request with sendmethod
 * "disSPSession" reads them back to disconnect them. RDP and VNC sessions are only removed
 * locally, and the others are logged off once per controller unit through that unit's Nmm
 * operation interface.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.api.UMGSPSessionServiceImpl;
import com.valtarex.dsview.server.service.proxy.UmgProxyService;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.SessionMgmt;
import com.valtarex.dsview.server.service.viewer.ViewerTracker;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogoutAction extends Action {

    List spSessionList = new ArrayList();
    
    public LogoutAction()
    {
        
    }

  public ActionForward execute(
    ActionMapping actionMapping,
    ActionForm actionForm,
    HttpServletRequest request,
    HttpServletResponse response)
    throws IOException, SQLException {
    Trace.logInfo("LogoutAction:execute", "Logging Out.");
    
    // request to disconnect the SP sessions only
    if("disSPSession".equals(request.getParameter("sendmethod")))
    {
        disSPSession(request, response);
        return null;
    }
    
    // This is the string "null", which is replaced by "true" below when SP sessions exist.
    request.setAttribute("disSP", "null");
    List allActiveSessionList = SessionMgmt.getActiveSessions();
    List activeSessionList = new ArrayList();
    Iterator iter = allActiveSessionList.iterator();
    while(iter.hasNext())
    {
        Session allActiveSession = (Session)iter.next();
        String userName = allActiveSession.getUserName();
        String clientAddress = allActiveSession.getClientAddress();
        String clientIP = request.getRemoteHost();
        // A logged-in thread user is required. Its name is compared case-insensitively with each
        // session's user, and getRemoteHost is compared with the session's client address.
        User user = User.getThreadUser();
        String dsviewUser = user.getName();
        // keep only the sessions of this user from this client
        if(userName.equalsIgnoreCase(dsviewUser) && clientAddress.equalsIgnoreCase(clientIP)){
            activeSessionList.add(allActiveSession);
        }
    }
    List spSessionList = new ArrayList();
    // The list is stored before it is filled, and the same object is filled below, so the session
    // sees the result. An RDP and a spAccessBrowser session of this user from this host both end
    // up stored.
    request.getSession().setAttribute("spSessionList", spSessionList);
    Iterator iter1 = activeSessionList.iterator();
    while(iter1.hasNext())
    {
        Session activeSession = (Session)iter1.next();
        String type = activeSession.getSessionType();
        if("spAccessAutologin".equalsIgnoreCase(type) 
                || "spAccessBrowser".equalsIgnoreCase(type)
                || "spAccessVKVM".equalsIgnoreCase(type)
                || "RDP".equalsIgnoreCase(type)
                || "VNC".equalsIgnoreCase(type))
        {
            spSessionList.add(activeSession);
        }
    }
    
    if(!spSessionList.isEmpty()){
        request.setAttribute(new String("disSP"), new String("true"));
    }
    
    // ask user to confirm while sessions or viewers are still active
    ViewerTracker vt = ViewerTracker.getInstance();
    // && binds tighter than ||, so confirmation is needed when force is absent and either SP
    // sessions exist or the tracker reports active viewers or scans.
    if (request.getParameter("force") == null &&
        (!spSessionList.isEmpty() || vt != null && (vt.hasActiveViewers() || vt.hasActiveScans()))) {
            ArrayList viewerList = new ArrayList();
            if (vt != null) {
                viewerList.addAll(vt.getActiveViewers());
                viewerList.addAll(vt.getActiveScans());
            }
            request.setAttribute("viewers", viewerList);
                  return actionMapping.getInputForward();
    }
    // Reached when forced or when nothing is active; the helper logs out and redirects, so no
    // forward is returned.
    LoginHelper.logoutAndRedirect(request, response);
    return null;
  }
  
  
  
  public void disSPSession(HttpServletRequest request, HttpServletResponse response) throws SQLException  
  {
        try {
            // units already disconnected
            List disActiveUMGSession = new ArrayList();
            String clientIP = request.getRemoteHost();
            User user = User.getThreadUser();
            String dsviewUser = user.getName();
            List spSessionList = (List) request.getSession().getAttribute("spSessionList");
            // Without an earlier logout request the list is empty, and only the proxy logoff below
            // runs.
            if (spSessionList == null) {
                spSessionList = new ArrayList();
            }
                
            Iterator iter = spSessionList.iterator();
            while(iter.hasNext())
            {
                Session spActiveSession = (Session)iter.next();
                String type = spActiveSession.getSessionType();
                if("RDP".equalsIgnoreCase(type) || "VNC".equalsIgnoreCase(type)){
                    // only remove the session
                    SessionMgmt.removeSession(spActiveSession);
                }
                else{
                    //call interface to disconnect the sp connection
                    Unit unit = spActiveSession.getConnectionPath().getControllerUnit(0);
                    // Two sessions on the same controller unit trigger one disconnect; a VKVM and
                    // a browser session on one unit call disconnectSPSession once. contains relies
                    // on Unit equality.
                    if(!disActiveUMGSession.contains(unit)){
                        disconnectSPSession(unit, clientIP, dsviewUser);
                        disActiveUMGSession.add(unit);
                    }
                }
            }
            
            // Runs once per call, after all listed sessions are handled, for this client and user.
            UmgProxyService.logoff(clientIP, dsviewUser);
        } catch (SQLException ex) {
            // SQL errors are logged at SEVERE and not rethrown, so the caller returns normally.
            Logger.getLogger(LogoutAction.class.getName()).log(Level.SEVERE, null, ex);
        }
            
            
  }
  
  public void disconnectSPSession(Unit unit, String clientIP, String dsviewUser) throws SQLException
  {
      
      //call interface to disconnect the sp connection, retrying up to 3 times
          Nmm nmm = unit.getNmm();
            // The unit serves as both controller and target, and the "avctUserLogOut" operation
            // carries the client IP and user name.
            try {
                Map controllerMap = NmmConnectionPathHelper.getControllerMap(nmm, unit, unit);
                Map targetMap = NmmConnectionPathHelper.getTargetMap(nmm, unit, unit);
                Map infoMap = new HashMap();
                infoMap.put("clientIp", clientIP);
                infoMap.put("dsviewUser", dsviewUser);
                String szOperationId = "avctUserLogOut";
                OperationInterface oi = NmmInterfaceHelper.getOperationInterface(nmm);
                Map resultMap = new HashMap();
                resultMap = oi.performOperationWithStatus(controllerMap, targetMap, infoMap, szOperationId);
                int count =0;
                Boolean result = true;
                result = (Boolean)resultMap.get("isDisconnected");
                // When every result is false there are four calls in all: the first call and three
                // repeats.
                while (!result && count < 3){
                    count++;
                    resultMap = oi.performOperationWithStatus(controllerMap, targetMap, infoMap, szOperationId);
                    result = (Boolean)resultMap.get("isDisconnected");
                }
            } catch (DSViewException ex) {
                Logger.getLogger(LogoutAction.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NmmOperationException ex) {
                Logger.getLogger(LogoutAction.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Runs after the logout attempt whatever its outcome; its Nmm errors are only logged.
            try {
                UMGSPSessionServiceImpl.doSession(unit, nmm);
            } catch (NmmOperationException ex) {
                Logger.getLogger(LogoutAction.class.getName()).log(Level.SEVERE, null, ex);
            }
  }

}
