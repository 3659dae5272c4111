/*
 * Starts and stops the Nmm component through reflection: a nested Startup or Shutdown Runnable is
 * resolved by its binary name, instantiated and handed to the executor field. Startup turns the
 * three checked reflection failures into DSViewServiceException so the lifecycle caller sees them,
 * while shutdown logs them and returns.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmmService extends BaseDSViewCoreService {
    /**
     * Per-instance executor that receives both the startup and shutdown runnables.
     */
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.nmm.NmmService$Startup");
            // A new runnable is created on every call, so repeated startups do not reuse an
            // earlier instance.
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

    /**
     * This override declares no checked exceptions, so failures here are logged instead of
     * rethrown.
     */
    @Override
    public void executeShutdown() {
        try{
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.nmm.NmmService$Shutdown");
            Runnable shutdown = (Runnable)clazz.newInstance();
            executor.execute(shutdown);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(NmmService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );  
        } catch (InstantiationException ex) {
            Logger.getLogger(NmmService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );         
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NmmService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );         
        }
    }
}
