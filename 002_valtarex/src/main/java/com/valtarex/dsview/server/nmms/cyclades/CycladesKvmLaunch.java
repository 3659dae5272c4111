/*
 * Shows a browser window that connects to one KVM port on a Cyclades appliance through the
 * appliance's own web pages. The action first checks the browser, loads the unit and uses the
 * CycladesSession that CycladesSessionManager keeps for it to log in, preempt or confirm an
 * existing login, forwarding to a login, preempt or error page when needed. Once logged in, it
 * reads the appliance's accessConnect.asp page and picks the option whose value matches a name
 * DSView knows for the port. It then writes the HTML itself, embedding the appliance's
 * accessConnectPorts.asp page in an iframe.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class CycladesKvmLaunch extends Action {

    /**
     * Returns a Struts forward for the unsupported-browser, login, preempt and error cases, or
     * null once it has written the HTML response itself.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        request.setAttribute("actionPath", mapping.getPath());
        ActionErrors errors = new ActionErrors();

        // Only Internet Explorer on Windows (and not Opera) is supported.
        String szAgent = request.getHeader("User-agent");
        // The User-agent must contain both "MSIE" and "Windows" and must not contain "Opera";
        // failing any one of these three tests sends the request to the error forward.
        if (szAgent.indexOf("MSIE") == -1 || szAgent.indexOf("Windows") == -1 || szAgent.indexOf("Opera") != -1) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("cyclades.error.unsupportedbrowser"));
            saveErrors(request, errors);
            return mapping.findForward("error");
        }

        DynaActionForm daf = (DynaActionForm) form;
        Long lOid = (Long) daf.get("oid");
        Unit unit = null;
        try {
            // Database failure and an unknown oid use the global genericError forward rather than
            // this mapping's error forward, so they show the application-wide error page.
            unit = Unit.find(lOid.longValue());
        } catch (SQLException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            saveErrors(request, errors);
            return ActionServletDSView.findActionForward("genericError");
        }
        if (unit == null) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
            saveErrors(request, errors);
            return ActionServletDSView.findActionForward("genericError");
        }
        request.setAttribute("unit", unit);
        
        // The manager hands back the same CycladesSession for this unit on every request in one
        // HTTP session, so a login or preempt done on an earlier request is still in force here.
        CycladesSession sess = CycladesSessionManager.getSessionManager(request.getSession(false)).getSession(unit);
        
        String szUsername = (String)daf.get("username");
        String szPassword = (String)daf.get("password");
        Boolean bPreempt = (Boolean)daf.get("preempt");
        int nState;
        
        // A non-empty username always means a login attempt, even if preempt is also set; the
        // preempt flag is only acted on without a username, and with neither the stored session is
        // just checked.
        if( szUsername != null && szUsername.length() > 0 ) {
            nState = sess.login(szUsername, szPassword);
            // The error is saved but control falls through; the switch below then forwards to the
            // login page, where the saved error is shown.
            if( nState == CycladesSession.STATE_LOGGED_OUT ) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.auth.login"));
                saveErrors(request, errors);
            }
        }
        else if( bPreempt ) {
            nState = sess.preempt();
        }
        else {
            nState = sess.isValid();
        }

        // STATE_COMM_ERROR and any value not listed end on the error forward with the
        // communication error; only STATE_LOGGED_IN reaches the code that builds the page.
        switch(nState) {
            case CycladesSession.STATE_LOGGED_OUT:
                return mapping.findForward("login");
            case CycladesSession.STATE_NEEDS_PREEMPT:
                return mapping.findForward("preempt");
            case CycladesSession.STATE_LOGGED_IN:
                break;
            case CycladesSession.STATE_COMM_ERROR:
            default:
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("cyclades.error.comm"));
                saveErrors(request, errors);
                return mapping.findForward("error");
        }

        try {
            Map params = new HashMap();
            int nPort = ((Integer) daf.get("port")).intValue();

            // Looks up the type 1 connection whose user-side unit is this appliance and whose user
            // port is the requested port; its target-side unit supplies the first candidate name.
            UnitConnection uc = UnitConnection.find("m_lUserSideUnitId = ? AND m_nType = ? AND m_nUserPort = ?", new Object[] {unit, new Integer(1), daf.get("port")});

            // The port is zero-based while the generated name is one-based: port 0 gives "Port_1".
            // The list order is the priority, so the target unit's name is preferred over the
            // Port_ form.
            List possibleNames = Arrays.asList(new String[] { uc.getTargetSideUnit().getName(), "Port_"+(nPort+1) });
            
            String szObjectTag = null;
            String szContent = null;
            String szMatchedName = null;
            
            params = new HashMap();
            params.put("SSID", sess.getSessionId());
            // The session id goes in as the SSID parameter, so the page is fetched under the login
            // established above.
            szContent = com.valtarex.dsview.server.nmms.cyclades.CycladesHttpsHelper.getContent(unit,"/normal/applications/accessConnect.asp",params);
            
            // Captures the value attribute of each option tag; the lazy group stops at the first
            // closing quote, so each option yields one value.
            Pattern pattern = Pattern.compile("\\<option value=\"(.*?)\"\\>");
            Matcher matcher  = pattern.matcher(szContent);
            
            // Starting at Integer.MAX_VALUE lets the first match at any priority be taken. After
            // that, the inner loop only tries names with a lower index. For example, if the page
            // lists "port_1" before the target's name, "port_1" matches at index 1 first, then the
            // target's name replaces it at index 0. The comparison ignores case, and the matched
            // text is kept exactly as the page spells it.
            int nMatchIdx = Integer.MAX_VALUE;
            while( matcher.find() ) {
                String szKVMnetName = matcher.group(1);
                Iterator iter = possibleNames.iterator();
                int nIdx = 0;
                while( iter.hasNext() && nIdx < nMatchIdx ) {
                    String szName = (String) iter.next();
                    if( szKVMnetName.equalsIgnoreCase(szName) ) {
                        // Keep looking, search for a name with a lower index
                        nMatchIdx = nIdx;
                        szMatchedName = szKVMnetName;
                    }
                    nIdx++;
                }
            }
            
            // Reached when no option value equals either candidate name, so the appliance does not
            // list this port under a name DSView knows.
            if( szMatchedName == null ) {
                Trace.logInfo( "CycladesKvmLaunch:execute", "No Target Found with Names DSView Knows!" );
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("cyclades.error.notactive"));
                saveErrors(request, errors);
                return mapping.findForward("error");
            }
            
            response.setContentType("text/html; charset=utf-8");
            PrintWriter writer = response.getWriter();

            // params still holds SSID from the accessConnect.asp request, so the iframe URL
            // carries the session id together with name and rc.
            params.put("name", szMatchedName );
            params.put("rc", "accessConnect.asp");
            
            // The unit name is HTML-escaped because it is placed inside the title element.
            writer.print(
                "<html><head><title>" +
                escapeHtml(unit.getName()) +
                "</title></head>" +
                "<body onload='window.close();' style='margin:0px; padding: 0px'>");
            
            // The iframe fills the whole page; the appliance URL from CycladesHttpsHelper is
            // written into the single-quoted src attribute as it stands.
            writer.print(
                "<iframe src='" + 
                CycladesHttpsHelper.getFullUrl( unit, "/normal/applications/appl/accessConnectPorts.asp", params) +
                "' style='width:100%; height: 100%'></iframe>" );
            
            writer.print(
                "</body></html>");
            
        } 
        catch (SQLException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (NmmOperationException ex) {
            ex.printStackTrace();
        }

        // A null forward tells Struts the response needs no further page. The same null is
        // returned after any of the three caught exceptions, which are only printed.
        return null;
    }

    // Escapes text for use inside HTML markup
    private static String escapeHtml(String szText) {
        if( szText == null ) return szText;
        StringBuilder sb = new StringBuilder(szText.length());
        for( int i = 0; i < szText.length(); i++ ) {
            char c = szText.charAt(i);
            switch( c ) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
