/*
 * Starts and stops a scheduler component through two nested classes named by string, each created
 * by reflection and run as a Runnable on a caller-thread executor. Startup failures become a
 * DSViewServiceException naming the service; shutdown failures go to both the java.util.logging
 * logger and Trace under the shutdown context, and then the method returns normally.
 */
package com.valtarex.dsview.server.lifecycle.services;

import com.valtarex.dsview.server.lifecycle.BaseDSViewCoreService;
import com.valtarex.dsview.server.lifecycle.CallerThreadExecutor;
import com.valtarex.dsview.server.lifecycle.DSViewServiceException;
import com.valtarex.lib.debug.Trace;

import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bootstraps the Task Scheduler service during DSView startup.
 *
 */
public class TaskSchedulerService extends BaseDSViewCoreService {
    private Executor executor = new CallerThreadExecutor();

    @Override
    public void executeStartup() throws DSViewServiceException {
        try {
            // InstantiationException follows if the named class is abstract or lacks a no-argument
            // constructor, and IllegalAccessException if that constructor cannot be reached from
            // here.
            Class clazz = Class.forName("com.valtarex.dsview.server.service.sched.TaskScheduler$Startup");
            executor.execute((Runnable) clazz.newInstance());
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
        try {
            Class clazz = Class.forName("com.valtarex.dsview.server.service.sched.TaskScheduler$Shutdown");
            executor.execute((Runnable) clazz.newInstance());
        } catch (ClassNotFoundException ex) {
            // Swallowing the error keeps executeShutdown free of checked exceptions, so its caller
            // can move on to the other services.
            Logger.getLogger(TaskSchedulerService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (InstantiationException ex) {
            Logger.getLogger(TaskSchedulerService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        } catch (IllegalAccessException ex) {
            Logger.getLogger(TaskSchedulerService.class.getName()).log(Level.SEVERE, serviceName, ex);
            Trace.logError(LOG_SHUTDOWN_CONTEXT, ex.getMessage());
        }
    }
}
