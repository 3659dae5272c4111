/*
 * Both lifecycle steps resolve a nested Startup or Shutdown class of the audit log by name,
 * instantiate it by reflection and hand it as a Runnable to a CallerThreadExecutor. Startup wraps
 * each reflection failure in DSViewServiceException with the service name, so the caller sees it.
 * Shutdown logs the same failures and swallows them, so it never throws them.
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
 * Runs the startup and shutdown tasks of the audit log service.
 */
public class AuditLogService extends BaseDSViewCoreService
{
    /**
     * Built in the constructor and shared by both lifecycle methods.
     */
    private Executor executor;

    public AuditLogService()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            // If the class exists but cannot be built, InstantiationException or
            // IllegalAccessException is raised, and each is wrapped with the service name.
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.service.audit.AuditLogService$Startup").newInstance());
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
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.service.audit.AuditLogService$Shutdown").newInstance());
        }
        catch (ClassNotFoundException e)
        {
            // Every failure is written to java.util.logging at SEVERE with the service name, and
            // its message is also sent to Trace under the shutdown context.
            Logger.getLogger(AuditLogService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (InstantiationException e)
        {
            Logger.getLogger(AuditLogService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Logger.getLogger(AuditLogService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
    }
}
