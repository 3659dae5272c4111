/*
 * Starts and stops the database upgrade by loading a nested Startup or Shutdown class of
 * DatabaseUpgradeService by name. The new instance is built through its no-argument constructor
 * and run as a Runnable through a CallerThreadExecutor. Startup wraps reflection failures in
 * DSViewServiceException with the service name and rethrows them. Shutdown only logs the same
 * failures, so executeShutdown never throws them.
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
 * Runs the startup and shutdown tasks of the database upgrade service.
 */
public class DatabaseUpgradeService extends BaseDSViewCoreService
{
    /**
     * Created in the constructor and reused by both lifecycle methods.
     */
    private Executor executor;

    public DatabaseUpgradeService()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            // The class is resolved from a string at run time, so a missing or unbuildable class
            // surfaces only when startup runs.
            executor.execute((Runnable) Class.forName(
                            "com.valtarex.dsview.server.db.symmetricds.DatabaseUpgradeService$Startup").newInstance());
        }
        catch (InstantiationException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
        catch (IllegalAccessException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
        catch (ClassNotFoundException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
    }

    @Override
    public void executeShutdown()
    {
        try
        {
            executor.execute((Runnable) Class.forName(
                    "com.valtarex.dsview.server.db.symmetricds.DatabaseUpgradeService$Shutdown").newInstance());
        }
        catch (InstantiationException e)
        {
            // Each failure is logged at SEVERE with the service name, and its message is also sent
            // to Trace under the shutdown context.
            Logger.getLogger(DatabaseService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Logger.getLogger(DatabaseService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            Logger.getLogger(DatabaseService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
    }
}
