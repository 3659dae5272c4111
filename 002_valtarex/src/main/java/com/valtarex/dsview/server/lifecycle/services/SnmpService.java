package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the SNMP Agent during DSView startup.
 *
 */
public class SnmpService extends BaseDSViewCoreService {

    /**
     * Same executor type as the other lifecycle services; the startup and shutdown tasks are
     * handed to it, not run directly.
     */
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
                // Loaded by name at runtime, so this class has no compile-time dependency on the
                // SNMP agent classes.
                Class clazz = Class.forName("com.valtarex.dsview.server.service.snmp.SnmpService$Startup");
                // The class must be public, concrete and have an accessible no-arg constructor. If
                // it is not a Runnable, the cast throws an unchecked ClassCastException that none
                // of the catches below handle.
                executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Startup failures are rethrown so the caller sees that this service could not start.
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
            // The shutdown task is looked up the same way as the startup task, by its nested class
            // name.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.snmp.SnmpService$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SnmpService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Failures are logged and swallowed so that a broken shutdown here does not stop the
            // remaining services from shutting down.
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SnmpService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SnmpService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
