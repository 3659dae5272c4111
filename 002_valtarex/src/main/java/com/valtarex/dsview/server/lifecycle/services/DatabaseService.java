/*
 * Both lifecycle steps resolve a nested Startup or Shutdown class of DBSyncService by name, build
 * it through its no-argument constructor and run it as a Runnable through a CallerThreadExecutor.
 * Startup rethrows reflection failures as DSViewServiceException with the service name, so the
 * caller learns that the service did not start. Shutdown only logs those failures and returns
 * normally.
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
 * Runs the startup and shutdown tasks of the database sync service.
 */
public class DatabaseService extends BaseDSViewCoreService
{
    /**
     * Created in the constructor and shared by startup and shutdown.
     */
    private Executor executor;

    public DatabaseService()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            // A class that exists but cannot be built raises InstantiationException or
            // IllegalAccessException; a missing one raises ClassNotFoundException, and each is
            // wrapped the same way.
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.db.symmetricds.DBSyncService$Startup").newInstance());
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
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.db.symmetricds.DBSyncService$Shutdown").newInstance());
        }
        catch (InstantiationException e)
        {
            // Each failure is logged at SEVERE with the service name, and its message also goes to
            // Trace under the shutdown context.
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
