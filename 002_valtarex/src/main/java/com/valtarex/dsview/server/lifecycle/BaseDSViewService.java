/*
 * Supplies the shared lifecycle for services: startup and shutdown log around the abstract
 * executeStartup and executeShutdown hooks, with unchecked failures from startup wrapped in
 * DSViewServiceException under the service name. It also holds the service name, a map of named
 * resources resolved through the ServletContext, and an optional timeout after which
 * isInitializationComplete reports false. initializationComplete starts false and is never set to
 * true in this class. Equality and hash depend only on serviceName, so register adds at most one
 * service per name to InitializationHelper.
 */
package com.valtarex.dsview.server.lifecycle;

import com.valtarex.lib.debug.Trace;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

/**
 * provides a default implementation for the IDSViewService
 *
 */
public abstract class BaseDSViewService implements IDSViewService
{
    /**
     * Built from the runtime subclass's simple name, so each subclass logs under its own context
     * followed by ":startup".
     */
    protected String LOG_STARTUP_CONTEXT = this.getClass().getSimpleName()
            + ":startup";
    protected String LOG_SHUTDOWN_CONTEXT = this.getClass().getSimpleName()
            + ":shutdown";
    protected String serviceName;
    /**
     * STATUS_COMPLETE is false, so a new service reports itself not initialized until a subclass
     * sets this to true.
     */
    protected volatile AtomicBoolean initializationComplete = new AtomicBoolean(
            STATUS_COMPLETE);
    /**
     * Milliseconds; zero disables expiry altogether.
     */
    protected long timeout = 0;
    /**
     * timeSet records when the timeout was set; expiry is measured from it.
     */
    protected long timeSet = 0;
    protected ConcurrentHashMap<String,String> resources = new ConcurrentHashMap<String,String>();
    protected ServletContext servletContext;

    /**
     * Service implementing implementation-specific startup code.
     *
     * @throws DSViewServiceException
     */
    public abstract void executeStartup() throws DSViewServiceException;
    /**
     * Service implementing implementation-specific shutdown module.
     */
    public abstract void executeShutdown();

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valtarex.dsview.server.lifecycle.IDSViewService#startup()
     */
    @Override
    public void startup() throws DSViewServiceException
    {
        Trace.logInfo(LOG_STARTUP_CONTEXT, " Starting service: " + serviceName);
        Logger.getLogger(this.getClass().getName()).log(Level.INFO,
                "Starting service: " + serviceName);
        try
        {
            // wrap runtime exceptions as DSViewServiceExceptions
            executeStartup();
        }
        catch (RuntimeException rte)
        {
            // Checked exceptions from executeStartup pass through unchanged; only unchecked ones
            // are wrapped, so callers get one exception type carrying the service name.
            throw new DSViewServiceException(getServiceName(), rte);
        }
        Trace.logInfo(LOG_STARTUP_CONTEXT, "Finished initializing service: "
                + serviceName);
        Logger.getLogger(this.getClass().getName()).log(Level.INFO,
                "Finished initializing service: " + serviceName);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valtarex.dsview.server.lifecycle.IDSViewService#shutdown()
     */
    @Override
    public void shutdown()
    {
        Trace.logInfo(LOG_SHUTDOWN_CONTEXT, "Shutting down service: "
                + serviceName);
        Logger.getLogger(this.getClass().getName()).log(Level.INFO,
                "Shutting down service: " + serviceName);

        // Called unconditionally here; BaseDSViewCoreService overrides shutdown to skip it for
        // services that never completed startup.
        executeShutdown();

        Trace.logInfo(LOG_SHUTDOWN_CONTEXT,
                "Finished shutting down service: " + serviceName);
        Logger.getLogger(this.getClass().getName()).log(Level.INFO,
                "Finished shutting down service: " + serviceName);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valtarex.dsview.server.lifecycle.IDSViewService#getServiceName()
     */
    @Override
    public String getServiceName()
    {
        return serviceName;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valtarex.dsview.server.lifecycle.IDSViewService#setServiceName(java
     * .lang.String)
     */
    @Override
    public void setServiceName(String name)
    {
        this.serviceName = name;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valtarex.dsview.server.lifecycle.IDSViewService#
     * isInitializationComplete()
     */
    @Override
    public boolean isInitializationComplete()
    {
        // Once the timeout has passed this returns false even if initialization had completed.
        return (isTimeExpired()) ? false : initializationComplete
                .get();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valtarex.dsview.server.lifecycle.IDSViewService#setTimeout(long)
     */
    @Override
    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
        // Setting a timeout restarts the window, because expiry is measured from this moment.
        this.timeSet = System.currentTimeMillis();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valtarex.dsview.server.lifecycle.IDSViewService#getTimeout()
     */
    @Override
    public long getTimeout()
    {
        return timeout;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valtarex.dsview.server.lifecycle.IDSViewService#isTimeExpired()
     */
    @Override
    public boolean isTimeExpired()
    {
        if (timeout != 0)
        {
            long current = System.currentTimeMillis();

            // Strictly greater: with timeout 5000 set at time 1000, the service counts as live at
            // 6000 and expired from 6001.
            if (current > (timeout + timeSet))
            {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valtarex.dsview.server.lifecycle.IDSViewService#register()
     */
    @Override
    public void register()
    {
        InitializationHelper.setIDSViewService(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valtarex.dsview.server.lifecycle.IDSViewService#addResource(java.lang
     * .String, java.lang.String)
     */
    @Override
    public void addResource(String name, String path)
    {
        resources.put(name, path);
    }

    public String getResourcePath(String resourceName)
    {
        // Requires setServletContext to have been called; the registered value is treated as a
        // web-application path and mapped to a filesystem path.
        return this.servletContext.getRealPath(this.resources.get(resourceName));
    }

    @Override
    public void setServletContext(ServletContext context)
    {
        this.servletContext = context;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof BaseDSViewService))
        {
            return false;
        }
        BaseDSViewService other = (BaseDSViewService) obj;
        // Compares names only, so distinct instances with the same serviceName are equal.
        return this.serviceName.equals(other.serviceName);
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        int result = 23;
        // Yields 7 * 23 + serviceName.hashCode(), that is 161 plus the name's hash, matching
        // equals on names.
        result = hash * result + serviceName.hashCode();
        return result;
    }
}
