/*
 * On startup, loads DSViewCertificateStartup by name, builds it through its no-argument
 * constructor and runs it as a Runnable through a CallerThreadExecutor. Reflection failures become
 * DSViewServiceException with the service name.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;

import java.util.concurrent.Executor;

public class DSViewCertificateService extends BaseDSViewCoreService
{
    private Executor executor;

    public DSViewCertificateService()
    {
        executor = new CallerThreadExecutor();
    }

    @Override
    public void executeStartup() throws DSViewServiceException
    {
        try
        {
            executor.execute((Runnable) Class.forName("com.valtarex.dsview.server.auth.DSViewCertificateStartup").newInstance());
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
     * No shutdown task exists for this service, so the method returns at once.
     */
    @Override
    public void executeShutdown()
    {
        //do nothing
    }
}
