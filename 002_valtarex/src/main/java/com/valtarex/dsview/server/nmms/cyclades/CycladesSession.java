/*
 * Tracks one login to a Cyclades appliance's web interface by remembering the session id the
 * appliance hands out. login, preempt and logout all send form fields to /goform/Dmf through
 * manageSession, which reads the id from the Location header of the reply and returns one of four
 * state constants. isValid checks a stored id against the appliance's top menu page, and getUrl
 * builds appliance URLs that carry the id. The public state-changing methods are synchronized, so
 * requests that share a session are serialized against each other.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CycladesSession {

    /**
     * Results of login, preempt, isValid and manageSession; the launch actions switch on these
     * values to pick their forward.
     */
    public static final int STATE_LOGGED_IN = 0;
    public static final int STATE_LOGGED_OUT = 1;
    public static final int STATE_NEEDS_PREEMPT = 2;
    public static final int STATE_COMM_ERROR = 3;

    /* Both patterns pull the session id out of the Location header of the
     * login response: one for the preempt confirmation page, one for a
     * successful login.
     */
    private static Pattern REGEX_NEEDS_PREEMPT = Pattern.compile("Location: https://.*?/loginConfirm.asp\\?SSID=([0-9]*)");

    /**
     * This pattern also matches a loginConfirm.asp redirect, since that URL holds "?SSID=", so it
     * is only tried after the preempt pattern has failed.
     */
    private static Pattern REGEX_LOGGED_IN = Pattern.compile("Location: https://.*?[&\\?]SSID\\=([0-9]*)");

    private Unit m_unit;
    /**
     * Null until a reply from the appliance yields an id; it is then kept through later calls,
     * including ones that return STATE_LOGGED_OUT.
     */
    private String m_szSessionId;

    CycladesSession(Unit unit) {
        m_unit = unit;
    }

    /**
     * Without a stored id there is nothing to end, so no request is sent.
     */
    public synchronized void logout() {
        if( m_szSessionId == null ) return;
        Map params = new HashMap();
        params.put("system.req.sid", m_szSessionId);
        params.put("system.req.logout", "");
        manageSession(params);
    }

    public String getSessionId() {
        return m_szSessionId;
    }
    
    public synchronized int login(String szUsername, String szPassword) {
        Map params = new HashMap();
        params.put("system.login.username", szUsername);
        params.put("system.login.password", szPassword);
        return manageSession(params);
    }

    /**
     * Confirms taking over the appliance session using the id saved when manageSession last
     * returned STATE_NEEDS_PREEMPT.
     */
    public synchronized int preempt() {
        Map params = new HashMap();
        params.put("system.login.confirm", "1");
        params.put("system.req.sid", m_szSessionId);
        return manageSession(params);
    }

    /**
     * The session counts as valid only if the top menu page, fetched with this id, echoes it back
     * in its hidden system.req.sid field; any other page, such as a login page, means logged out.
     */
    public synchronized int isValid() {
        
        if( m_szSessionId == null ) return STATE_LOGGED_OUT;
        
        try {
            Map params;

            params = new HashMap();
            params.put("SSID", m_szSessionId);
            String szContent = CycladesHttpsHelper.getContent(m_unit, "/normal/topMenu.asp", params);
        
            if (szContent.indexOf("<input type=\"hidden\" name=\"system.req.sid\" value=\"" + m_szSessionId + "\">") == -1) {
                return STATE_LOGGED_OUT;
            }
        }
        catch( NmmOperationException noe ) {
            return STATE_COMM_ERROR;
        }        
        
        return STATE_LOGGED_IN;
    }
    
    public String getUrl(String szPath, Map params, String szSidKey) {

        // Copying keeps the caller's map unchanged and lets callers pass an unmodifiable map such
        // as Collections.EMPTY_MAP.
        params = new HashMap(params);
        params.put(szSidKey, m_szSessionId);
        
        return CycladesHttpsHelper.getFullUrl(m_unit, szPath, params );
    }
    
    /**
     * Any NmmOperationException from the request becomes STATE_COMM_ERROR, and the stored id is
     * left unchanged.
     */
    private synchronized int manageSession(Map params) {
        try {
            String szContent = CycladesHttpsHelper.getContent(m_unit, "/goform/Dmf", params);
            
            // Check for preempt
            Matcher matcher = REGEX_NEEDS_PREEMPT.matcher(szContent);
            // The preempt check must come first: a confirmation redirect would also satisfy the
            // logged-in pattern and would be wrongly reported as a completed login.
            if( matcher.find() ) {
                m_szSessionId = matcher.group(1);
                return STATE_NEEDS_PREEMPT;
            }
            
            // Check to see if we are already logged in
            matcher = REGEX_LOGGED_IN.matcher(szContent);
            // If neither pattern is found, for example after a rejected password, the result is
            // STATE_LOGGED_OUT and the previous id is kept.
            if( !matcher.find() ) {
                return STATE_LOGGED_OUT;
            }
            m_szSessionId = matcher.group(1);
        }
        catch( NmmOperationException noe ) {
            return STATE_COMM_ERROR;
        }
        return STATE_LOGGED_IN;
    }
}
