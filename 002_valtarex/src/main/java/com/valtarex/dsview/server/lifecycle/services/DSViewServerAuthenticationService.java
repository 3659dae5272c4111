/*
 * On startup, loads DSViewServerAuthentication$Startup by name, instantiates it by reflection and
 * runs it as a Runnable through a CallerThreadExecutor. Each reflection failure is rethrown as
 * DSViewServiceException with the service name.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;

import java.util.concurrent.Executor;

public class DSViewServerAuthenticationService extends BaseDSViewCoreService
{
    private Executor executor;

    public DSViewServerAuthenticationService()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.auth.DSViewServerAuthentication$Startup").newInstance());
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
     * Shutdown has no task, so nothing is loaded and nothing can fail.
     */
    @Override
    public void executeShutdown()
    {
        //do nothing
    }

}
