/*
 * Runs the SSLSettingHndlr component's startup and shutdown by reflection: each call resolves a
 * nested Runnable class by name, builds a new instance and hands it to the executor. Failures
 * while loading or constructing the startup class become a DSViewServiceException for the caller.
 * The same failures at shutdown are logged twice, once with the stack trace and once by message,
 * and then ignored.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSLSettingHndlrService extends BaseDSViewCoreService {
    /**
     * Used by both lifecycle methods and created when the service is constructed.
     */
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // The startup and shutdown classes are nested in one class whose name differs from
            // this service's name.
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.SSLSettingHndlr$Startup");
            Runnable startup = (Runnable) clazz.newInstance();
            executor.execute(startup);
        } catch (ClassNotFoundException e) {
            throw new DSViewServiceException(serviceName, e);
        } catch (InstantiationException e) {
            throw new DSViewServiceException(serviceName, e);
        } catch (IllegalAccessException e) {
            throw new DSViewServiceException(serviceName, e);
        }
    }

    @Override
    public void executeShutdown() {
        try {
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.SSLSettingHndlr$Shutdown");
            Runnable shutdown = (Runnable) clazz.newInstance();
            executor.execute(shutdown);
        } catch (ClassNotFoundException e) {
            Logger.getLogger(SSLSettingHndlrService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        } catch (InstantiationException e) {
            Logger.getLogger(SSLSettingHndlrService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.getLogger(SSLSettingHndlrService.class.getName()).log(Level.SEVERE, serviceName, e);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, e.getMessage());
        }
    }
}
