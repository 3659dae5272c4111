package com.valtarex.dsview.server.util;

import java.util.Map;

/**
 * This class holds a session context map for the current thread.
 */
public class SessionContextFactory
{ 
    /**
     * The thread local used to store the per thread objects.
     */
    private static ThreadLocal m_threadLocal = new ThreadLocal();
    
    /**
     * Disallow instantiation.
     */
    private SessionContextFactory(){}
        
    /**
     * Gets the current session context if one is set for the current 
     * thread.
     * 
     * @return Map the session context, return null if no context has
     *         has been set for the current thread.
     */
    public static Map getThreadSessionContext()
    {
        // Each thread sees only its own value; it is null unless this thread has set one.
        return (Map) m_threadLocal.get();
    }
    
    /**
     * Sets the current session context for the current thread.
     *
     * @param map The context to set for the current thread.
     */
    public static void setThreadSessionContext(Map map)
    {
        // The map stays on the thread until it is replaced; in pooled threads it must be set to
        // null when done or it leaks into the next task.
        m_threadLocal.set(map);
    }    
}
