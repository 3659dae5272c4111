/*
 * Runs a proxy service's startup and shutdown work by loading a nested Startup or Shutdown class
 * by name, creating it with its no-argument constructor, and handing the resulting Runnable to a
 * CallerThreadExecutor. A startup load failure is wrapped in DSViewServiceException with this
 * service's name. A shutdown load failure is logged and then swallowed.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UmgProxyService extends BaseDSViewCoreService {
    private Executor executor;

    public UmgProxyService() {
        executor = new CallerThreadExecutor();
    }

    public void executeStartup() throws DSViewServiceException {
        try {
            // The class is resolved by its string name at call time, so a missing or
            // non-instantiable class is only detected here, and the cast fails if it does not
            // implement Runnable.
            executor.execute( ( Runnable ) Class.forName( "com.valtarex.dsview.server.service.proxy.UmgProxyService$Startup" )
                    .newInstance() );
        } catch ( ClassNotFoundException e ) {
            throw new DSViewServiceException( serviceName, e );
        } catch ( InstantiationException e ) {
            throw new DSViewServiceException( serviceName, e );
        } catch ( IllegalAccessException e ) {
            throw new DSViewServiceException( serviceName, e );
        }
    }

    public void executeShutdown() {
        try {
            executor.execute( ( Runnable ) Class.forName( "com.valtarex.dsview.server.service.proxy.UmgProxyService$Shutdown" )
                    .newInstance() );
        } catch ( ClassNotFoundException e ) {
            // executeShutdown declares no checked exception, so each reflection failure is written
            // to both java.util.logging and Trace, and the method returns normally.
            Logger.getLogger( UmgProxyService.class.getName() ).log(
                    Level.SEVERE, serviceName, e );
            Trace.logError( LOG_SHUTDOWN_CONTEXT, e.getMessage() );
        } catch ( InstantiationException e ) {
            Logger.getLogger( UmgProxyService.class.getName() ).log(
                    Level.SEVERE, serviceName, e );
            Trace.logError( LOG_SHUTDOWN_CONTEXT, e.getMessage() );
        } catch ( IllegalAccessException e ) {
            Logger.getLogger( UmgProxyService.class.getName() ).log(
                    Level.SEVERE, serviceName, e );
            Trace.logError( LOG_SHUTDOWN_CONTEXT, e.getMessage() );
        }
    }
}
