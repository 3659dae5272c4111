/*
 * Keeps one CycladesSession per unit for each HTTP session, stored as a session attribute under a
 * fixed key and created on first use. Because the manager listens for its own unbinding, removing
 * it from the HTTP session, including when the session is invalidated, logs out every appliance
 * session it holds.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.model.Unit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class CycladesSessionManager implements HttpSessionBindingListener {

    private static String CYCLADES_SESSION_KEY = "_cyclades.session.manager";

    /**
     * Creates and stores a manager the first time a given HTTP session asks for one; later calls
     * return the stored instance.
     */
    public static CycladesSessionManager getSessionManager(HttpSession session) {
        CycladesSessionManager csm = (CycladesSessionManager) session.getAttribute(CYCLADES_SESSION_KEY);
        if( csm == null ) {
            csm = new CycladesSessionManager();
            session.setAttribute(CYCLADES_SESSION_KEY, csm );
        }
        return csm;
    }
    
    /**
     * Maps Unit to CycladesSession; access is synchronized on the map itself.
     */
    private Map m_sessions = new HashMap();
    
    public void valueBound(HttpSessionBindingEvent httpSessionBindingEvent) {
    }

    /**
     * Each stored session sends its own logout request; sessions that never got an id send
     * nothing.
     */
    public void valueUnbound(HttpSessionBindingEvent httpSessionBindingEvent) {
        synchronized( m_sessions ) {
            Iterator iter = m_sessions.values().iterator();
            while( iter.hasNext() ) {
                CycladesSession sess = (CycladesSession)iter.next();
                sess.logout();
            }
        }
    }

    /**
     * Private so instances come only from getSessionManager and are always bound to a session
     * attribute.
     */
    private CycladesSessionManager() {
    }
    
    /**
     * Lookup and creation happen under one lock, so two requests for the same unit receive the
     * same session object.
     */
    public CycladesSession getSession(Unit unit) {
        synchronized( m_sessions ) {
            CycladesSession cs = (CycladesSession) m_sessions.get(unit);
            if( cs == null ) {
                cs = new CycladesSession(unit);
                m_sessions.put(unit,cs);
            }
            return cs;
        }
    }
    
}
