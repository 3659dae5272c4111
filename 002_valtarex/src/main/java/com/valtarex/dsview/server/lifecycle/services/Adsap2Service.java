/*
 * Starts and stops the service by loading a nested Startup or Shutdown class by name, building it
 * through its no-argument constructor and passing it as a Runnable to a CallerThreadExecutor.
 * Reflection failures during startup propagate as DSViewServiceException tagged with the service
 * name. Failures during shutdown are only logged, so executeShutdown returns normally.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the startup and shutdown tasks of the ADSAP2 service.
 */
public class Adsap2Service extends BaseDSViewCoreService
{
    /**
     * Created once in the constructor and reused for startup and shutdown.
     */
    private Executor executor;

    public Adsap2Service()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            // The class is named only as a string, so if it is absent the failure shows up here as
            // ClassNotFoundException rather than at compile time.
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.service.adsap2.Adsap2Service$Startup").newInstance());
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
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.service.adsap2.Adsap2Service$Shutdown").newInstance());
        }
        catch (ClassNotFoundException e)
        {
            // Each failure goes both to java.util.logging at SEVERE with the service name and to
            // Trace under the shutdown context with the exception message.
            Logger.getLogger(Adsap2Service.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (InstantiationException e)
        {
            Logger.getLogger(Adsap2Service.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Logger.getLogger(Adsap2Service.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
    }
}
