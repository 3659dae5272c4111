package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.dsview.server.util.SystemPropertyLoader;

import java.util.concurrent.Executor;

/**
 * Bootstraps the SystemPropertyLoader.
 *
 */
public class SystemPropertyLoaderService extends BaseDSViewCoreService {

    // Runs the loader in the calling thread, so startup returns only after it has finished.
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        // Created directly rather than by reflection, so SystemPropertyLoader is a compile-time
        // dependency.
        SystemPropertyLoader systemPropertyLoader = new SystemPropertyLoader();
        // Any unchecked exception thrown while the loader runs reaches the caller, since nothing
        // here catches it.
        executor.execute(systemPropertyLoader);
    }

    @Override
    public void executeShutdown() {
        // Nothing to do on shutdown
    }
}
