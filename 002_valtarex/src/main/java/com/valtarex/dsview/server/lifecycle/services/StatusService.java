/*
 * Starts and stops a status component by loading a nested Runnable class by its name, creating it
 * through its no-argument constructor and passing it to a caller-thread executor. Startup turns
 * any lookup or creation failure into a DSViewServiceException carrying the service name, while
 * shutdown only logs such failures and returns normally.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusService extends BaseDSViewCoreService {

    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // The class is resolved only at run time, so a wrong name shows up here as
            // ClassNotFoundException rather than as a compile error.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.StatusSvc$Startup");
            // A class that is not a Runnable fails the cast with a ClassCastException, which none
            // of the catches below handles.
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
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
            Class clazz = Class.forName("com.valtarex.dsview.server.service.StatusSvc$Shutdown");
            // Each shutdown call loads and creates a fresh Shutdown instance; nothing from startup
            // is kept between the two calls.
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(StatusService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(StatusService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(StatusService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
