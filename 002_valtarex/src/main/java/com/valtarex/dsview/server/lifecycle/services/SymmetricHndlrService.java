package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the Symmetric Handler service during DSView startup.
 *
 */
public class SymmetricHndlrService extends BaseDSViewCoreService {

    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // Loaded by name at runtime, so SymmetricHndlr is needed only on the runtime
            // classpath.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.SymmetricHndlr$Startup");
            // The class must be a public, concrete Runnable with an accessible no-arg constructor.
            // A failed cast throws ClassCastException, which is not caught here.
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Checked reflection errors are wrapped with serviceName and rethrown, so this
            // service's startup fails visibly.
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
            // The shutdown task follows the same nested-class naming as the startup task.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.SymmetricHndlr$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SysMsgHndlrService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Logged and swallowed, never rethrown, so the shutdown of the other services
            // continues.
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SysMsgHndlrService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SysMsgHndlrService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
