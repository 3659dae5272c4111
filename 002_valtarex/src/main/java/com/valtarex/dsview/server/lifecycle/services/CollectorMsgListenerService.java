/*
 * Starts and stops the collector message listener by loading its nested Startup or Shutdown class
 * by name and running the new instance as a Runnable through a CallerThreadExecutor. Startup turns
 * any reflection failure into a DSViewServiceException carrying the service name. Shutdown logs
 * the same failures to two sinks and then returns, so it never throws them.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CollectorMsgListenerService extends BaseDSViewCoreService
{
    /**
     * Created in the constructor and reused by both lifecycle methods.
     */
    private Executor executor;

    public CollectorMsgListenerService()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            // The instance comes from the class's no-argument constructor and is cast to Runnable
            // before the executor receives it.
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.service.collector.CollectorMsgListener$Startup").newInstance());
        }
        catch (ClassNotFoundException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
        catch (InstantiationException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
        catch (IllegalAccessException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
    }

    @Override
    public void executeShutdown()
    {
        try
        {
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.service.collector.CollectorMsgListener$Shutdown").newInstance());
        }
        catch (ClassNotFoundException e)
        {
            // Logged at SEVERE under this class's logger with the service name, and the message
            // also goes to Trace under the shutdown context.
            Logger.getLogger(CollectorMsgListenerService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (InstantiationException e)
        {
            Logger.getLogger(CollectorMsgListenerService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Logger.getLogger(CollectorMsgListenerService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
    }
}
