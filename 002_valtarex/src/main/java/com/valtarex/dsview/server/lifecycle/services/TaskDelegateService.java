package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the Task Delegate service during DSView startup.
 *
 */
public class TaskDelegateService extends BaseDSViewCoreService {

    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // Loaded by name at runtime, so the delegate implementation is only needed on the
            // runtime classpath.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.delegate.TaskDelegateService$Startup");
            // The class must be a public, concrete Runnable with an accessible no-arg constructor.
            // A ClassCastException from the cast escapes these handlers.
            executor.execute((Runnable) clazz.newInstance());
        } catch (InstantiationException ex) {
            // All three checked reflection failures are wrapped with serviceName and rethrown; the
            // order of the catches has no effect.
            throw new DSViewServiceException(serviceName, ex);
        } catch (IllegalAccessException ex) {
            throw new DSViewServiceException(serviceName, ex);
        } catch (ClassNotFoundException ex) {
            throw new DSViewServiceException(serviceName, ex);
        }
    }

    @Override
    public void executeShutdown() {
        try {
            // The shutdown task is named like the startup task, with $Shutdown in place of
            // $Startup.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.delegate.TaskDelegateService$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(TaskDelegateService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Logged and swallowed, so a failure here does not stop the remaining services from
            // shutting down.
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(TaskDelegateService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(TaskDelegateService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
