/*
 * Drives an IPv6 proxy component through its lifecycle by reflection: executeStartup and
 * executeShutdown each load a nested Runnable by name, create a new instance and give it to the
 * executor. The two runnables are separate objects, so any state they share must live in the
 * loaded classes, not here. Startup failures are thrown and shutdown failures are logged.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPv6ProxyService extends BaseDSViewCoreService {
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // Referring to the class only by a string lets this file compile without the proxy
            // package on the class path.
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.ipv6proxy.IPv6ProxyService$Startup");
            Runnable startup = (Runnable)clazz.newInstance();
            executor.execute(startup);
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
        try{
            Class<?> clazz = Class.forName("com.valtarex.dsview.server.service.ipv6proxy.IPv6ProxyService$Shutdown");
            Runnable shutdown = (Runnable)clazz.newInstance();
            // Reached only if loading and construction both succeeded.
            executor.execute(shutdown);
        } catch (ClassNotFoundException ex) {
            // The logger receives the whole exception with its stack trace, while Trace gets only
            // the message text.
            Logger.getLogger(IPv6ProxyService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );  
        } catch (InstantiationException ex) {
            Logger.getLogger(IPv6ProxyService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );         
        } catch (IllegalAccessException ex) {
            Logger.getLogger(IPv6ProxyService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError( LOG_SHUTDOWN_CONTEXT, ex.getMessage() );         
        }
    }
    
    
}
