/*
 * Starts and stops a housekeeping component by loading its nested Startup or Shutdown class by
 * name, building it with the no-argument constructor and handing it as a Runnable to a
 * caller-thread executor. A startup failure aborts with a DSViewServiceException; a shutdown
 * failure is logged and swallowed.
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
 * Bootstraps the UMGClientServerHouseKeeper during DSView startup.
 *
 */
public class UMGClientServerHouseKeeperService extends BaseDSViewCoreService {

    /**
     * One executor serves both startup and shutdown; like the property loader service's executor,
     * it runs work on the calling thread, so each method returns only after its Runnable has
     * finished.
     */
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
                Class clazz = Class.forName("com.valtarex.dsview.server.service.nmm.api.UMGClientServerHouseKeeper$Startup");
                executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // The caught exception is kept as the cause, so its stack trace stays available to
            // whoever handles the DSViewServiceException.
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
            Class clazz = Class.forName("com.valtarex.dsview.server.service.nmm.api.UMGClientServerHouseKeeper$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(UnitStatusService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Trace receives only the exception message, while the full stack trace goes to the
            // java.util.logging record.
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(UnitStatusService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(UnitStatusService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
