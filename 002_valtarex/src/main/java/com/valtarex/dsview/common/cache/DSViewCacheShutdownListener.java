/*
 * Hooks into Ehcache's servlet shutdown listener so that, on web-context shutdown, registered
 * service listeners hear about the cache shutdown before Ehcache itself stops.
 */
package com.valtarex.dsview.common.cache;

import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.lib.debug.Trace;

import javax.servlet.ServletContextEvent;

import net.sf.ehcache.constructs.web.ShutdownListener;

public class DSViewCacheShutdownListener extends ShutdownListener
{
    
    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) 
    {
        Trace.logInfo("DSViewCacheShutdownListener", "ContextInitialized: Begin initialized cache method");
        super.contextInitialized(servletContextEvent);
    }
    
    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent)
    {
        Trace.logInfo("DSViewCacheShutdownListener", "ContextDestroyed: Begin destroy cache method");
        try 
        {
            // Fired before super.contextDestroyed so listeners such as DSViewLinkedCacheFindKey
            // mark themselves shut down while the cache manager still exists.
            ServiceEventManager.getInstance().fireCacheShutDownEvent();
        }
        catch (Exception ex) 
        {
            Trace.logError("DSViewCacheShutdownListener", "ContextDestroyed", ex);
        }
        
        Trace.logInfo("DSViewCacheShutdownListener", "Start contextDestroyed");
        // Runs even if firing the event threw, because that exception is caught and logged above.
        super.contextDestroyed(servletContextEvent);
    }
}
