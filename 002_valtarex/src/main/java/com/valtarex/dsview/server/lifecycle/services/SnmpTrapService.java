package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the SNMP Trap delivery service during DSView startup.
 *
 */
public class SnmpTrapService extends BaseDSViewCoreService {

    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // Resolved by name at runtime, so this module needs no compile-time reference to the
            // trap delivery classes.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.trap.SnmpTrapService$Startup");
            // Needs a public, concrete Runnable with an accessible no-arg constructor. A
            // ClassCastException from the cast is unchecked and is not caught here.
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Any reflection failure is wrapped with serviceName and rethrown, so startup reports
            // which service failed.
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
            // The shutdown task is resolved by name, matching the startup lookup.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.trap.SnmpTrapService$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SnmpTrapService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Errors are only logged to both logs and never rethrown, so the shutdown of later
            // services still runs.
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SnmpTrapService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SnmpTrapService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
