/*
 * Brings up and tears down an email notification component whose Startup and Shutdown classes sit
 * in an audit package and are reached only through reflection. Each call resolves a nested class
 * by name, instantiates it and hands the resulting Runnable to the per-instance executor. Startup
 * reports a failure by throwing, while shutdown reports it through two logs and carries on.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmailNotificationService extends BaseDSViewCoreService {
    /**
     * Holds the executor that receives both lifecycle runnables.
     */
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            Class<?> clazz = Class
                    .forName("com.valtarex.dsview.server.service.audit.EmailNotificationService$Startup");
            // A class that is not a Runnable fails this cast with a ClassCastException, which none
            // of the catch clauses below handle.
            Runnable startup = (Runnable) clazz.newInstance();
            executor.execute(startup);

        } catch (ClassNotFoundException ex) {
            throw new DSViewServiceException(serviceName, ex);
        } catch (InstantiationException ex) {
            throw new DSViewServiceException(serviceName, ex);
        } catch (IllegalAccessException ex) {
            throw new DSViewServiceException(serviceName, ex);
        }
    }

    /**
     * Runs whether or not startup succeeded, since nothing in this class records which phase last
     * ran.
     */
    @Override
    public void executeShutdown() {
        try {
            Class<?> clazz = Class
                    .forName("com.valtarex.dsview.server.service.audit.EmailNotificationService$Shutdown");
            Runnable shutdown = (Runnable) clazz.newInstance();
            executor.execute(shutdown);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(EmailNotificationService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            Logger.getLogger(EmailNotificationService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            Logger.getLogger(EmailNotificationService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }

}
