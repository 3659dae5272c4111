package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the System Message Handler service during DSView startup.
 *
 */
public class SysMsgHndlrService extends BaseDSViewCoreService {

    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // Resolved reflectively, so there is no compile-time dependency on SysMsgHndlr.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.SysMsgHndlr$Startup");
            // Needs a public, concrete Runnable with an accessible no-arg constructor. A
            // ClassCastException from the cast is unchecked and passes through uncaught.
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Each reflection failure is wrapped with serviceName and rethrown, so startup reports
            // this service as failed.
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
            // The shutdown class name mirrors the startup name, with $Shutdown as the suffix.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.SysMsgHndlr$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Log the exception and we should continue at the next shutdown service
            Logger.getLogger(SysMsgHndlrService.class.getName()).log(Level.SEVERE, serviceName, ex);
            // Written to both logs and then swallowed, so one failing service does not halt the
            // shutdown sequence.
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
