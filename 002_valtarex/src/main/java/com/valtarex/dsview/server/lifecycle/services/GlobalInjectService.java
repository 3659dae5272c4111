/*
 * Runs a global injection task once at startup by loading a class by name, constructing it and
 * handing it to the executor, while shutdown does nothing. Reflective failures are wrapped in
 * DSViewServiceException.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;

import java.util.concurrent.Executor;

public class GlobalInjectService extends BaseDSViewCoreService {
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // This names a top-level class, not a nested $Startup as the other services do, so
            // that class itself must implement Runnable.
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.GlobalInjectService");
            Runnable globalInject= (Runnable)clazz.newInstance();
            executor.execute(globalInject);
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
        //Do nothing
    }    
}
