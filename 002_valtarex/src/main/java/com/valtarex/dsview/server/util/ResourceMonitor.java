package com.valtarex.dsview.server.util;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an abstract util used to monitor the garbage collection of Objects.
 * It works through the use of PhantomReference Objects.  Through the use of
 * different queues, the messages from the collection of one object won't be 
 * delayed by the collection of objects in other queues.  However, since a 
 * the queue is shared, the messages from the collection of one object may be
 * delayed by the collection of another object in that queue.
 */
public class ResourceMonitor implements Runnable
{
    /**
     * This method registers an object for clean up using a special thread 
     * for the system resources.
     * 
     * NOTE: Do not defer the collection/finalization of an object through
     * the discarded object.  If it is necessary to ensure an object is not 
     * deleted until some work has been done, this work can be performed by 
     * and object pointed to by a routine created by this registered object.
     *  
     * @param obj the object to monitor the deletion of.
     * @param t   the routine to run when the object is deleted (garbage 
     *            collected).
     */
    public static void registerResource(Object obj, Runnable t)
    {
        registerResource(null, obj, t);
    }

    /**
     * This method registers an object for clean up using a special thread.
     * 
     * NOTE: Do not defer the collection/finalization of an object through
     * the discarded object.  If it is necessary to ensure an object is not 
     * deleted until some work has been done, this work can be performed by 
     * and object pointed to by a routine created by this registered object.
     *  
     * @param szQueue the name of the resource monitor.
     * @param obj    the object to monitor the deletion of.
     * @param t      the routine to run when the object is deleted (garbage 
     *               collected).
     */
    public static void registerResource(String szQueue, Object obj, Runnable t)
    {
        // Each queue name, including null for the system queue, gets one monitor and one thread,
        // created lazily.
        synchronized(m_monitors)
        {
            ResourceMonitor rm = (ResourceMonitor) m_monitors.get(szQueue);
            if(rm == null)
            {
                rm = new ResourceMonitor(szQueue);
                m_monitors.put(szQueue, rm);
            }
            rm.register(obj, t);
        }
    }

    /** 
     * A list of the resource monitors based on the queue names/IDs.
     */
    static private Map m_monitors = new HashMap();
    
    /** 
     * A list of the registered objects keyed by the phantom references 
     * indicating the class monitored and the object to monitor them with.
     */
    private Map m_refs = new HashMap();
    
    /**
     * The queue ID (name).
     */
    private String m_szName;
    
    /** 
     * The reference queue for the monitor.  This is what collects all the
     *  phantom references.
     */
    private ReferenceQueue m_queue = new ReferenceQueue();
    
    /**
     * The private constructor used to create an object monitor with the given 
     * name (or system for null).
     */
    private ResourceMonitor(String szName)
    {
        m_szName = szName;
    }
    
    /**
     * This method registers an object for clean up using this thread.
     * 
     * @param obj the object to monitor the deletion of.
     * @param t   the routine to run when the object is deleted (garbage 
     *            collected).
     */
    private void register(Object obj, Runnable t)
    {
        synchronized(m_refs)
        {
            // The phantom reference is also the map key, which keeps it reachable until it is
            // enqueued.
            m_refs.put(new PhantomReference(obj, m_queue), t);
            // A thread starts when the map goes from empty to one entry. The old thread leaves
            // when the map empties, and both checks run under the same lock, so at most one thread
            // runs per monitor.
            if( m_refs.size() == 1 )
            {
                Thread thr = new Thread(this);
                thr.setDaemon(true);
                thr.setPriority(Thread.MIN_PRIORITY);
                thr.setName("ResourceMonitor [" + (m_szName == null ? "System" : m_szName) + "]");
                thr.start();
            }
        }
    }
    
    /**
     * Sets up the monitoring of the objects.
     */
    public void run()
    {
        while(true)
        {
            Reference ref = null;
            try
            {
                // Check queue for collected objects
                ref = m_queue.remove();
            }
            // do absolutely nothing with the InterruptedException
            catch(InterruptedException ex) {}

            synchronized(m_refs)
            {
                if( ref != null )
                {
                    // call clean-up method
                    Runnable cleanupRoutine = (Runnable) m_refs.remove(ref);
                    ref.clear();
                    if(cleanupRoutine != null)
                    {
                        try
                        {
                            // The cleanup routine runs while the m_refs lock is held, so a routine
                            // that registers on another thread's monitor can stall this queue.
                            // Throwables from it are swallowed so the thread keeps running.
                            cleanupRoutine.run();
                        }
                        catch (Throwable thr)
                        {
                        }
                    }
                }
                // The thread exits once nothing is left to watch; the next register starts a new
                // one.
                if( m_refs.size() == 0 )
                    break;
            }
        }
    }
}
