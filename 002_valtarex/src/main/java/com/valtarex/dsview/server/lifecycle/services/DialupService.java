/*
 * Starts and stops a dial-up component known here only by class name. Each lifecycle call loads a
 * nested Runnable by its binary name, creates it with the no-argument constructor and passes it to
 * the executor field. Reflective failures during startup propagate as DSViewServiceException,
 * while the same failures during shutdown are logged and swallowed.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DialupService extends BaseDSViewCoreService {
    /**
     * Created once per service instance and used by both the startup and shutdown paths.
     */
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // The dollar sign selects the nested Startup class, and Class.forName also initializes
            // that class when it is first loaded.
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.dialup.DialupService$Startup");
            Runnable startup = (Runnable)clazz.newInstance();
            executor.execute(startup);
        } catch (ClassNotFoundException ex) {
            // Wrapping the failure with the inherited serviceName tells the caller which service
            // failed to start.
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
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.dialup.DialupService$Shutdown");
            Runnable shutdown = (Runnable)clazz.newInstance();
            executor.execute(shutdown);
        } catch (ClassNotFoundException ex) {
            // The full exception is logged at SEVERE here and only its message goes through Trace;
            // the exception is then swallowed, so executeShutdown returns without throwing.
            Logger.getLogger(DialupService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            Logger.getLogger(DialupService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DialupService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }

}
