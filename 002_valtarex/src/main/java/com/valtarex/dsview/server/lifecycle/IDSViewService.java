package com.valtarex.dsview.server.lifecycle;

import javax.servlet.ServletContext;

/**
 * All DSView-bundled services should implement this interface, so
 * bootstrapping occurs in a uniform manner
 * 
 */
public interface IDSViewService
{
    public static final boolean STATUS_STARTED = true;
    /**
     * Both status constants are only names for booleans; COMPLETE is false.
     */
    public static final boolean STATUS_COMPLETE = false;

    /**
     * An arbitrary timeout value, set in milliseconds. Once expired, the
     * service no longer reports its initialization as complete
     * 
     */
    public abstract void setTimeout(long timout);

    public abstract long getTimeout();

    public abstract boolean isTimeExpired();

    /**
     * adds a web object resource. Often used for schemas and digester rules, but
     * can be any type of resource required by the service
     */
    public abstract void addResource(String name, String path);

    /*
     * provides a callback to service objects, to provide access to the
     * servletContext, for obtaining resources and invoking methods in the
     * servlet context
     */
    public abstract void setServletContext(ServletContext context);

    /**
     * Any instantiation logic should go here
     * 
     * @throws DSViewServiceException
     */
    public abstract void startup() throws DSViewServiceException;

    /**
     * shutdown logic. perform all necessary clean up when this service is
     * instructed to shutdown
     */
    public abstract void shutdown();

    /**
     * get service name for uniqueness amongst IDSViewService requirements
     * 
     * @return
     */
    public abstract String getServiceName();

    /**
     * set service name for uniqueness amongst IDSViewService requirements
     * 
     * @param name
     */
    public abstract void setServiceName(String name);

    /**
     * Since all DSView services are loaded dynamically, we need to know when
     * they are alive and ready to handle incoming requests
     * 
     */
    public abstract boolean isInitializationComplete();

    /**
     * add ourselves to the list of monitored processes
     */
    public abstract void register();

}
