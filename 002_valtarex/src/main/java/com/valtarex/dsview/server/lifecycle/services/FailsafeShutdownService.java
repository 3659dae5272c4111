/*
 * Runs a FailsafeShutdown task through the executor at startup. The task is built directly rather
 * than by reflection, so startup raises none of the reflective errors the other services wrap, and
 * shutdown does nothing.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.dsview.server.util.FailsafeShutdown;

import java.util.concurrent.Executor;

public class FailsafeShutdownService extends BaseDSViewCoreService{
    private Executor executor = new CallerThreadExecutor();
    @Override
    public void executeStartup() throws DSViewServiceException {
        // A fresh task is built on every startup call.
        FailsafeShutdown failsafe = new FailsafeShutdown();
        executor.execute(failsafe);
    }

    @Override
    public void executeShutdown() {
        //Do nothing
    }
    
}
