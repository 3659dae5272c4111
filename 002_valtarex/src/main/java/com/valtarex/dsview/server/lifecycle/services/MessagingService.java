/*
 * Manages the messaging component's lifecycle by reflection, loading nested Startup and Shutdown
 * runnables from a class named MessagingSvc rather than one matching this class's name. Each call
 * instantiates a new runnable and passes it to the executor. A startup failure surfaces as
 * DSViewServiceException, while a shutdown failure is written to both the logger and Trace and
 * then dropped.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessagingService extends BaseDSViewCoreService {
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // Class.forName runs the target's static initializers on first load, so an error there
            // appears as ExceptionInInitializerError, which is not caught here.
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.messaging.MessagingSvc$Startup");
            Runnable startup = (Runnable)clazz.newInstance();
            executor.execute(startup);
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
        try{
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.messaging.MessagingSvc$Shutdown");
            Runnable shutdown = (Runnable)clazz.newInstance();
            executor.execute(shutdown);
        } catch (ClassNotFoundException ex) {
            // getLogger returns the same named logger on every call, so fetching it inside each
            // catch costs only a lookup.
            Logger.getLogger(MessagingService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );
        } catch (InstantiationException ex) {
            Logger.getLogger(MessagingService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );
        } catch (IllegalAccessException ex) {
            Logger.getLogger(MessagingService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );
        }
    }
}
