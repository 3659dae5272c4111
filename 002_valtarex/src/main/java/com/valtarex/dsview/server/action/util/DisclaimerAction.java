/*
 * Shows the legal disclaimer page and decides, during login, whether the disclaimer must be shown
 * and what to do with the user's answer. Both execute and handleDisclaimer read the server-level
 * "LegalDisclaimer" settings and fall back to getOldSettings, which reads the disclaimer from a
 * role-1 server's "SystemServer" settings. handleDisclaimer keeps the user's answer in a session
 * attribute that showDisclaimer reads on later calls. Accepting the disclaimer also sets the
 * session timeout from the server settings, a system property or a default.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This page will display the legal disclaimer (if it's enabled).
 */
public class DisclaimerAction extends Action 
{
	
    /**
     * handleDisclaimer returns these strings as forward names, and the accepted and rejected names
     * are also the action values it compares against.
     */
    private static String m_szDisclaimerAccepted="disclaimerAccepted";
    private static String m_szDisclaimerRejected="disclaimerRejected";
	private static String m_szDisclaimerForward="disclaimerForward"; 
	
	// Disclaimer session name set in the session
	private static String m_szDisclaimerSessionFlag="_disclaimer_flag";
	
	// Name of the login url stored in the session
	private static String m_szLoginUrl="_login.url";
	
	// Values of the disclaimer session flag
	private static String m_szSessionFlagAccepted="accepted";
	/**
	 * Only "accepted" stops the disclaimer from being shown again; "rejected" is only recorded in
	 * the session.
	 */
	private static String m_szSessionFlagRejected="rejected";
    
    /**
     * Places the caption, the disclaimer text (either may be null) and a newline string under "lf"
     * on the request, then always returns the input forward.
     */
    public ActionForward execute(ActionMapping actionMapping, 
            ActionForm actionForm,
            HttpServletRequest request, 
            HttpServletResponse response) throws IOException
    {        
        Trace.logInfo("DisclaimerAction:execute", "Starting");
         
        Settings set = null; 
        try 
        {
            DSViewServer server = null;
            // A null server is passed as both owner and target. When nothing is found, the older
            // SystemServer-based settings are used. A SQLException leaves set null, so the page
            // receives null caption and text.
            set = Settings.findByOwnerAndTargetAndName(server, server,
                    "LegalDisclaimer");
            if (set == null)
            {
                // Get it the 'old' way.
                set = getOldSettings();
            }
        }
        catch(SQLException sqle){}
        
        String szCaption = null;
        String szDisclaimerText = null;
        if (set != null)
        {
            szCaption = set.getProperty("caption");
            szDisclaimerText = set.getProperty("disclaimerText");
        }
        
        request.setAttribute("caption", szCaption);
        request.setAttribute("disclaimerText", szDisclaimerText);
        request.setAttribute("lf", "\n");
        return actionMapping.getInputForward();
    }
    
    /**
     * Returns disclaimerForward when the disclaimer must be shown, disclaimerRejected after
     * recording a rejection, and null when the disclaimer is disabled, after an acceptance, or for
     * any other action.
     */
    public static String handleDisclaimer(HttpSession httpSession, String szAction)
    {
        boolean isDisclaimerEnabled = false;
        
        Settings set = null; 
        Settings setServer = null;
        try 
        {
            DSViewServer server = null;
            set = Settings.findByOwnerAndTargetAndName(server, server,
                    "LegalDisclaimer");
            if (set == null)
            {
                // Get it the 'old' way.
                set = getOldSettings();
            }
        }
        catch(SQLException sqle){}
        
        String szDisclaimerEnabled = null;
        if (set != null)
        {
            // The disclaimer is enabled only when "legalDisclaimer" equals "true" ignoring case,
            // and a missing property defaults to "false".
            szDisclaimerEnabled = set.getProperty("legalDisclaimer", 
                    Boolean.FALSE.toString());
            if (szDisclaimerEnabled.equalsIgnoreCase("true")) 
            {
                Trace.logInfo("DisclaimerAction:handleDisclaimer", "Legal Disclaimer is enabled");
                isDisclaimerEnabled = true;
            }
        }
        
        if (isDisclaimerEnabled)
        {
            String szSessionFlag = (String) httpSession.getAttribute(m_szDisclaimerSessionFlag);
            String szLoginUrl = (String)httpSession.getAttribute(m_szLoginUrl);
            
            Trace.logInfo("DisclaimerAction:handleDisclaimer", "action = " + szAction);
            Trace.logInfo("DisclaimerAction:handleDisclaimer", "session flag = " + szSessionFlag);
            
            if (showDisclaimer(szAction, szSessionFlag, szLoginUrl))
            {
                Trace.logInfo("DisclaimerAction:handleDisclaimer", "Show disclaimer");
                return m_szDisclaimerForward; 
            } 
            else
            {                        
                if ((szAction != null) && (szAction.equals(m_szDisclaimerRejected)))
                {
                    httpSession.setAttribute(m_szDisclaimerSessionFlag, m_szSessionFlagRejected);
                    Trace.logInfo("LoginAction:execute", "Disclaimer was rejected");
                    return m_szDisclaimerRejected;
                }
                else if ((szAction != null) && (szAction.equals(m_szDisclaimerAccepted))) 
                {
                    Trace.logInfo("DisclaimerAction:handleDisclaimer", "Disclaimer was accepted, set session flag");
                    httpSession.setAttribute(m_szDisclaimerSessionFlag, m_szSessionFlagAccepted);
                    
                    // Set the session timeout. 
                    try 
                    {
                        // Acceptance records the session flag and then sets the session timeout.
                        // The csTimeout value comes from this server's "SystemServer" settings, a
                        // database error leaves it unset, and the later fallbacks then apply.
                        setServer = 
                            Settings.findByOwnerAndTargetAndName(
                                    DSViewServer.getThisServer(), 
                                    DSViewServer.getThisServer(),
                        "SystemServer");
                    }
                    catch(SQLException sqle){}
                    
                    String szTimeout = null;
                    if (setServer != null)
                    {
                        szTimeout = setServer.getProperty("csTimeout");
                    }
                    
                    if (szTimeout == null)
                    {
                        // When no csTimeout is stored, the DSVIEW_SESSION_TIMEOUT system property
                        // is used, and if that is also absent the timeout is 15.
                        szTimeout = System.getProperty("DSVIEW_SESSION_TIMEOUT", "15");
                    }
                    
                   
                    // The value is in minutes and is converted to seconds, so "15" becomes 900. A
                    // non-numeric value throws NumberFormatException.
                    Integer nTimeoutInSecs = Integer.parseInt(szTimeout) * 60;
                    httpSession.setMaxInactiveInterval(nTimeoutInSecs);
                }                                    
                
            }
        }
        
        return null;
    }

    /**
     * Returns false for a login URL containing "Launch" or "launch", for any non-null, non-empty
     * action, or when the session flag equals "accepted" ignoring case; otherwise it returns true.
     * For example, a null action with the flag "rejected" gives true.
     */
    private static boolean showDisclaimer(String szAction, String szSessionFlag,
            String szLoginUrl)
    {
        // Don't show the disclaimer when the login URL is a launch request
        if (szLoginUrl != null)
        {
            if (szLoginUrl.contains("Launch") || szLoginUrl.contains("launch"))
            {
                return false;
            }
        }
        
        // Don't show the disclaimer if an action was submitted or the
        // user has already accepted it
        if (((szAction != null) && ((!szAction.equals(""))  ||
                szAction.equalsIgnoreCase(DisclaimerAction.m_szDisclaimerAccepted) &&
                szAction.equalsIgnoreCase(DisclaimerAction.m_szDisclaimerRejected))) ||
                (szSessionFlag != null) && szSessionFlag.equalsIgnoreCase(m_szSessionFlagAccepted))
        {
            return false;
        } 
        return true;
    }
    
    /**
     * Picks the first server with role 1; if none has that role, the loop leaves the last listed
     * server selected, and an empty list gives null. That server's "SystemServer" settings are
     * returned only when their legalDisclaimer property is "true" ignoring case, otherwise null.
     */
    public static Settings getOldSettings() throws SQLException
    {
        Settings settings = null;
        
        List dsviewServers = DSViewServer.findAll();
        if (dsviewServers != null)
        {
            DSViewServer server = null;
            for (int i = 0; i < dsviewServers.size(); i++)
            {
                server = (DSViewServer) dsviewServers.get(i);
                if (server.getRole() == 1)
                {
                    break;
                }
            }
            
            if (server != null)
            {
                // get the settings
                Settings set = Settings.findByOwnerAndTargetAndName(
                        server, server,
                        "SystemServer");
                
                if (set != null) 
                {
                    String szDisclaimerEnabled =
                        set.getProperty("legalDisclaimer");
                    if (szDisclaimerEnabled != null &&
                            szDisclaimerEnabled.equalsIgnoreCase("true"))
                    {
                       return set; 
                    } 
                }
            }
        }
        return settings;
    }
    
    /**
     * Exposes the session attribute name so other code can read or set the same disclaimer flag.
     */
    public static String getDisclaimerSessionFlag()
    {
        return m_szDisclaimerSessionFlag;
    }
}
