/*
 * Loads a nested Startup class from a test utility package by name, constructs it and passes it to
 * the executor. Any reflective failure becomes a DSViewServiceException. Shutdown is empty, so
 * whatever startup set in motion is not stopped by this class.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;

import java.util.concurrent.Executor;

public class GenerateUnitService extends BaseDSViewCoreService{
    private Executor executor = new CallerThreadExecutor();
    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.util.nmm.test.GenerateUnitService$Startup");
            // Any exception the constructor throws passes through newInstance unwrapped, including
            // checked ones.
            Runnable startup= (Runnable)clazz.newInstance();
            executor.execute(startup);
        } catch (ClassNotFoundException ex) {
            throw new DSViewServiceException(serviceName, ex);
        } catch (IllegalAccessException ex) {
            throw new DSViewServiceException(serviceName, ex);
        } catch (InstantiationException ex) {
            throw new DSViewServiceException(serviceName, ex);
        }        
    }

    @Override
    public void executeShutdown() {
    }    
}
