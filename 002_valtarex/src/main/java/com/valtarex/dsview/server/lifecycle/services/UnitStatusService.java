/*
 * Drives the unit status service's lifecycle by loading nested Startup and Shutdown Runnable
 * classes by name and executing them through a CallerThreadExecutor. Startup is strict: any
 * reflection failure is rethrown as DSViewServiceException. Shutdown is lenient: the same failures
 * are logged to java.util.logging at SEVERE and to Trace under LOG_SHUTDOWN_CONTEXT, and the
 * method then returns.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnitStatusService extends BaseDSViewCoreService {
    private Executor executor;

    public UnitStatusService() {
        executor = new CallerThreadExecutor();
    }

    public void executeStartup() throws DSViewServiceException {
        try {
            // The instance is created with its no-argument constructor; a class without one, or
            // one that is not accessible, ends up in the catch clauses below.
            executor.execute( ( Runnable ) Class
                    .forName(
                            "com.valtarex.dsview.server.service.unitstatus.UnitStatusService$Startup" )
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
            executor
                    .execute( ( Runnable ) Class
                            .forName(
                                    "com.valtarex.dsview.server.service.unitstatus.UnitStatusService$Shutdown" )
                            .newInstance() );
        } catch ( ClassNotFoundException e ) {
            // Failures are logged rather than rethrown because executeShutdown declares no checked
            // exception, so the caller's shutdown call always returns for these three cases.
            Logger.getLogger( UnitStatusService.class.getName() ).log(
                    Level.SEVERE, serviceName, e );
            Trace.logError( LOG_SHUTDOWN_CONTEXT, e.getMessage() );
        } catch ( InstantiationException e ) {
            Logger.getLogger( UnitStatusService.class.getName() ).log(
                    Level.SEVERE, serviceName, e );
            Trace.logError( LOG_SHUTDOWN_CONTEXT, e.getMessage() );
        } catch ( IllegalAccessException e ) {
            Logger.getLogger( UnitStatusService.class.getName() ).log(
                    Level.SEVERE, serviceName, e );
            Trace.logError( LOG_SHUTDOWN_CONTEXT, e.getMessage() );
        }
    }
}
