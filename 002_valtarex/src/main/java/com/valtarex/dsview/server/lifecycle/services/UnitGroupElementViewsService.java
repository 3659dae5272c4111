/*
 * Starts the unit group element views by reflectively loading a nested Startup Runnable and
 * passing it to a CallerThreadExecutor. Class-loading and instantiation failures become
 * DSViewServiceException tagged with this service's name.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;

import java.util.concurrent.Executor;

public class UnitGroupElementViewsService extends BaseDSViewCoreService {
    private Executor executor;
    
    public UnitGroupElementViewsService() {
        executor = new CallerThreadExecutor();
    }

    public void executeStartup() throws DSViewServiceException {
        try {
            executor.execute( ( Runnable ) Class
                    .forName(
                            "com.valtarex.dsview.server.action.units.group.views.elementviews.UnitGroupElementViews$Startup" )
                    .newInstance() );
        } catch ( ClassNotFoundException e ) {
            throw new DSViewServiceException( serviceName, e );
        } catch ( InstantiationException e ) {
            throw new DSViewServiceException( serviceName, e );
        } catch ( IllegalAccessException e ) {
            throw new DSViewServiceException( serviceName, e );
        }
    }

    /**
     * Shutdown does nothing because no shutdown work is registered for this service.
     */
    public void executeShutdown() {}

}
