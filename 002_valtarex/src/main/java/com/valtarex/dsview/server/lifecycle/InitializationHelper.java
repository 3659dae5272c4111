package com.valtarex.dsview.server.lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * class provides methods for maintaining and checking the initialization
 * state of the registered IDSViewService objects. It checks the list of
 * registered services to determine if they've changed their
 * initializationComplete to true
 * 
 * Once all services have reported complete, the result is cached.
 * 
 * 
 */
public class InitializationHelper
{
    private static CopyOnWriteArrayList<IDSViewService> m_dsviewServices = new CopyOnWriteArrayList<IDSViewService>();
    /** variables to capture startup complete state */
    private static AtomicBoolean cachedResults = null;
    private static long sleepUntil = 0;
    private static boolean isFirstTime = true;
    private static long m_servicesStartTime = 0;

    public static boolean isAllInitialised()
    {
        long time = System.currentTimeMillis();
        // Re-queries services until every one has reported complete once, after which true is
        // cached.
        if (null == cachedResults || !cachedResults.get())
        {
            // we need to query the interfaces initializationComplete
            // method
            if (m_dsviewServices.isEmpty())
            {
                // With no registered services the system always counts as initialised.
                return true;
            }

            for (IDSViewService service : m_dsviewServices)
            {
                if (!service.isInitializationComplete())
                {
                    isFirstTime = false;
                    cachedResults = new AtomicBoolean(false);
                    return false;
                }
            }

            cachedResults = new AtomicBoolean(true);

            // If everything was ready on the very first query, true is returned at once with no
            // grace period.
            if (isFirstTime)
            {
                // all services were already complete on the first check
                return true;
            }
        } else if (cachedResults.get() && m_dsviewServices.size() > 0)
        {
            // A cached true with no services left falls through to the grace period check.
            return true;
        }
        // wait a bit before reporting completion, we're probably
        // still in initialization mode
        sleepUntil = (sleepUntil > 0) ? sleepUntil : (time + 3000);
        if (sleepUntil >= time)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * @return List of registered IDSViewService Objects
     */
    public static List<IDSViewService> getIDSViewServiceObjects()
    {
        return Collections.unmodifiableList(m_dsviewServices);
    }

    public static void setIDSViewService(IDSViewService iObj)
    {
        // Duplicates by equals, that is by service name, are ignored.
        m_dsviewServices.addIfAbsent(iObj);
    }

    public static void removeIDSViewService(IDSViewService iObj)
    {
        m_dsviewServices.remove(iObj);
    }

    public static void clearAll()
    {
        m_dsviewServices.clear();
    }
    
    public static void setServicesStartTime()
    {
        m_servicesStartTime = System.currentTimeMillis();
    }
    
    public static long getServicesStartTime()
    {
        return m_servicesStartTime;
    }
}
