package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the Syslog File Sync service during DSView startup.
 *
 */
public class SyslogFileSyncService extends BaseDSViewCoreService {

    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // Looked up by name at runtime, so the logger package is only needed on the runtime
            // classpath.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.logger.SyslogFileSync$Startup");
            // The loaded class must be a public, concrete Runnable with an accessible no-arg
            // constructor. A wrong type throws an unchecked ClassCastException that these catches
            // do not handle.
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Wraps the checked reflection failure with serviceName and rethrows it to signal that
            // this service could not start.
            throw new DSViewServiceException(serviceName, ex);
        } catch (InstantiationException ex) {
            throw new DSViewServiceException(serviceName, ex);
        } catch (IllegalAccessException ex) {
            throw new DSViewServiceException(serviceName, ex);
        }
    }

    @Override
    public void executeShutdown() {
        try {
            // The shutdown task uses the same naming scheme as startup.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.logger.SyslogFileSync$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SyslogFileSyncService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Logged to both logs and not rethrown, so later services still get their shutdown
            // call.
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SyslogFileSyncService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SyslogFileSyncService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
