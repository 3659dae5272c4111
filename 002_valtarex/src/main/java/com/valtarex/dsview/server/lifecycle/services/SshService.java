package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the SSH Agent during DSView startup.
 *
 */
public class SshService extends BaseDSViewCoreService {

    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
                // Loaded reflectively, so the SSH agent classes only need to be present at
                // runtime.
                Class clazz = Class.forName("com.valtarex.dsview.server.service.ssh.SshService$Startup");
                // The loaded class must be a public, concrete Runnable with an accessible no-arg
                // constructor. A failed cast throws ClassCastException, which these catches do not
                // handle.
                executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Wraps each checked reflection failure with serviceName and rethrows it to abort this
            // service's startup.
            throw new DSViewServiceException(serviceName, ex);
        } catch (InstantiationException ex) {
            throw new DSViewServiceException(serviceName, ex);
        } catch (IllegalAccessException ex) {
            throw new DSViewServiceException(serviceName, ex);
        }
    }

    @Override
    public void executeShutdown() {
        try {
            // The shutdown task uses the same name pattern as startup, with $Shutdown in place of
            // $Startup.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.ssh.SshService$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SshService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Logged rather than thrown so that a failure here never stops the rest of the
            // shutdown sequence.
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SshService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SshService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
