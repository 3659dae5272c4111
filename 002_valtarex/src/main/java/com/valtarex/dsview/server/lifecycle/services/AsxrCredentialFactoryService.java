/*
 * On startup, loads AsxrCredentialFactory$Startup by name, builds it through its no-argument
 * constructor and runs it as a Runnable through a CallerThreadExecutor. Any reflection failure is
 * rethrown as DSViewServiceException carrying the service name.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;

import java.util.concurrent.Executor;

public class AsxrCredentialFactoryService extends BaseDSViewCoreService
{
    private Executor executor;

    public AsxrCredentialFactoryService()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.util.AsxrCredentialFactory$Startup").newInstance());
        }
        catch (ClassNotFoundException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
        catch (InstantiationException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
        catch (IllegalAccessException e)
        {
            throw new DSViewServiceException(serviceName, e);
        }
    }

    /**
     * Shutdown has no task, so nothing is loaded and no error can arise.
     */
    @Override
    public void executeShutdown()
    {
        //do nothing
    }
}
