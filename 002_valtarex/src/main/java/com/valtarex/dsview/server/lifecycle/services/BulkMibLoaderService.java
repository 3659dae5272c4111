/*
 * On startup, creates a BulkMibLoader from the path that getResourcePath returns for the "mibs"
 * resource and hands it to a CallerThreadExecutor; shutdown does nothing.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.dsview.server.util.BulkMibLoader;

import java.util.concurrent.Executor;

/**
 * Configures and runs the Bulk Mib Loader with the path of the mibs resource.
 */
public class BulkMibLoaderService extends BaseDSViewCoreService
{
    /**
     * Public and not final, so other code can change the resource name looked up at startup before
     * executeStartup runs.
     */
    public static String MIBS_RESOURCE = "mibs";

    private Executor executor;

    public BulkMibLoaderService()
    {
        this.executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        BulkMibLoader bulkMibLoader = new BulkMibLoader(getResourcePath(MIBS_RESOURCE));
        executor.execute(bulkMibLoader);
    }

    @Override
    public void executeShutdown()
    {
        //do nothing
    }

}
