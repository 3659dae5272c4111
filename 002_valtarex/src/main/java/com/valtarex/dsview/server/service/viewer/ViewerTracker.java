package com.valtarex.dsview.server.service.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

/** class which is registered in the user session to indicate viewer session information */
public class ViewerTracker
{
    private static final String VIEWER_TRACKER = "viewerTracker";
    private static final String SCAN_TYPE = "scan";
    
    /** stores the session's tracker */
    private static final ThreadLocal<ViewerTracker> m_viewerTracker = new ThreadLocal<ViewerTracker>();

    /** viewers active for this session */
    private HashMap<Object,String[]> m_activeViewers = new HashMap<Object,String[]>();
    
    /** viewers pending start or stop from various threads */
    private HashMap<Object,String[]> m_pendingViewers = new HashMap<Object,String[]>();

    /** active scans */
    private ArrayList<String[]> m_listActiveScans = new ArrayList<String[]>();
    
    /** loads the viewer tracker into the session (if one does not already exist) */
    public static void load(HttpSession session)
    {
        // Reusing the tracker stored in the session keeps viewer state across the requests of one
        // session.
        ViewerTracker vt = (ViewerTracker)session.getAttribute(VIEWER_TRACKER);
        if(vt == null)
        {
            vt = new ViewerTracker();
            session.setAttribute(VIEWER_TRACKER, vt);
        }
        m_viewerTracker.set(vt);
    }

    /** unloads the viewer tracker */
    public static void unload()
    {
        m_viewerTracker.set(null);
    }
    
    /** returns the session's tracker */
    public static ViewerTracker getInstance()
    {
        return m_viewerTracker.get();
    }

    /** constructor */
    private ViewerTracker()
    {
    }
    
    /** called when a viewer is registered, before it is started */
    public synchronized void registerViewer(Object key, String szId, String szType)
    {
        if(!m_activeViewers.containsKey(key))
        {
            // Each entry is {id, type, registration time in ms}; a key that is already active is
            // not registered again.
            m_pendingViewers.put(key, new String[] {szId, szType, System.currentTimeMillis() + ""});
        }
    }
    
    /** called when a viewer is started */
    public synchronized long viewerStarted(Object key)
    {
        // A started viewer moves from pending to active. The registration time is returned so the
        // session's duration counts from registration; an unknown key gets the current time.
        Object obj = m_pendingViewers.remove(key);
        if(obj != null)
        {
            m_activeViewers.put(key, (String[])obj);
            return Long.parseLong(((String[])obj)[2]);
        }
        return System.currentTimeMillis();
    }
    
    /** called when a viewer is stopped */
    public synchronized long viewerStopped(Object key)
    {
        // Stopping removes the key from both maps, so a viewer that stops before it starts leaves
        // no entry behind.
        m_pendingViewers.remove(key);
        String[] aszParams = m_activeViewers.remove(key);
        if(aszParams != null)
        {
            return Long.parseLong(aszParams[2]);
        }
        return System.currentTimeMillis();
        
    }

    /** indicates if this tracker has any active viewers */
    public synchronized boolean hasActiveViewers()
    {
        return !m_activeViewers.isEmpty();
    }
    
    /** retrieves the list of active viewer sessions */
    public synchronized List<String[]> getActiveViewers()
    {
        return new ArrayList<String[]>(m_activeViewers.values());
    }

    /**
     * called when a scan is started
     * @param key the scan id, which should be unique
     */
    public synchronized void scanStarted(String key)
    {
        // Scan entries use the same {id, type, start ms} layout as viewers, with "scan" as the
        // type.
        m_listActiveScans.add(new String[] {key, SCAN_TYPE,
                System.currentTimeMillis() + ""});
    }
    
    /** called when a scan is stopped */
    public synchronized void scanStopped(String key)
    {
        String[] aScanSession = null;

        // Find the scan in the list
        Iterator<String[]> itr = m_listActiveScans.iterator();
        String[] aScan;
        while(itr.hasNext())
        {
            aScan = itr.next();
            // Keys are matched ignoring case, and only the first match is removed.
            if(aScan[0].equalsIgnoreCase(key))
            {
                aScanSession = aScan;
                break;
            }
        }

        if(aScanSession != null)
        {
            m_listActiveScans.remove(aScanSession);
        }
    }

    /** indicates if this tracker has any active scan sessions */
    public synchronized boolean hasActiveScans()
    {
        return !m_listActiveScans.isEmpty();
    }
    
    /** retrieves the list of active scan sessions */
    public synchronized List<String[]> getActiveScans()
    {
        // This returns the live list, not a copy, so callers iterating it are not covered by this
        // object's lock.
        return m_listActiveScans;
    }
}
