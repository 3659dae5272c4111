/*
 * Extends the base lifecycle so a core service can run named dependent tasks around its own
 * startup, either in turn on the calling thread afterwards (sync) or in parallel on a cached pool
 * (async). In async mode the dependents are submitted before the parent's startup runs, but each
 * blocks on startLatch until the parent has started; the parent then waits on every Future. A
 * parent failure cancels dependents and rethrows unless allowedToFail is set, in which case it is
 * audited and startup carries on. initializationComplete turns true only at the end, and shutdown
 * does nothing before that.
 */
package com.valtarex.dsview.server.lifecycle;

import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/** provides a default implementation for the IDSViewCoreService
 * 
 *
 */

public abstract  class BaseDSViewCoreService extends BaseDSViewService implements
        IDSViewCoreService
{
    /**
     * Keyed by dependent name, so registering the same name again replaces the earlier task;
     * HashMap iteration gives dependents no guaranteed order among themselves.
     */
    protected Map<String, Runnable> dependentServices = new HashMap<String, Runnable>();
    protected ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * A count of one, so a single countDown releases every waiting dependent at once; the latch
     * cannot be reset and stays open afterwards.
     */
    protected final CountDownLatch startLatch = new CountDownLatch(1);
    /**
     * Null until setExecutionPlan is called; with a null plan neither the sync nor the async
     * branch of startup runs, so dependents are never started.
     */
    protected ExecutionPlan plan;
    protected volatile AtomicBoolean allowedToFail = new AtomicBoolean(false);

    /**
     * Starts empty so the cancel and wait loops always have a map to iterate; it is replaced by
     * real futures only in async mode.
     */
    private Map<String, Future> asyncFutures = new HashMap<String, Future>();

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.lifecycle.IDSViewService#startup()
     */
    @Override
    public void startup() throws DSViewServiceException
    {

        if (plan == ExecutionPlan.async)
        {
            // Submitting first lets dependents be scheduled while the parent starts, while
            // startLatch holds back their target code until the countDown further down.
            asyncFutures = asyncSubmitDependents();
        }

        try
        {
            super.startup();
        }
        catch (DSViewServiceException e)
        {
            if (!allowedToFail.get())
            {
                if (plan == ExecutionPlan.async)
                {
                    for (Future f : asyncFutures.values())
                    {
                        // Interrupting a task still blocked in latch.await makes
                        // DependentServiceThread log the cancellation and return without running
                        // its target.
                        f.cancel(true);
                    }
                }

                throw e;
            } else
            {
                // Tolerated failure: it is audited and logged, then startup goes on to run the
                // dependents and mark this service complete as if it had succeeded.
                AuditLogService.log(
                        AuditEvent.EVENT_SERVICE_STARTED_ERROR, null,
                        new String[] { getServiceName() });
                Trace.logError(LOG_STARTUP_CONTEXT, getServiceName()
                        + " is allowed to fail", e.getCause());
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                        getServiceName() + " is allowed to fail",
                        e.getCause());
            }
        }

        // Sync dependents run only after the parent's own startup has returned or its failure was
        // tolerated.
        if (plan == ExecutionPlan.sync)
        {
            syncSubmitDependents();
        }

        if (plan == ExecutionPlan.async)
        {
            startLatch.countDown();// release the waiting dependent services
            // now block until dependent services are done
            // initializing
            for (Map.Entry<String, Future> dependentTask : asyncFutures.entrySet())
            {
                try
                {
                    // Blocks until this dependent finishes; a RuntimeException from its target
                    // arrives here wrapped in ExecutionException.
                    dependentTask.getValue().get();

                    Trace.logInfo(LOG_STARTUP_CONTEXT,
                            "Finished initializing dependent service: "
                                    + dependentTask.getKey());
                    Logger.getLogger(this.getClass().getName()).log(
                            Level.INFO,
                            "Finished initializing dependent service: "
                                    + dependentTask.getKey());
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag and moves on without waiting for this dependent;
                    // startup still completes.
                    Thread.currentThread().interrupt();
                }
                catch (ExecutionException e)
                {
                    // The first failing dependent aborts startup under its own name, leaving
                    // initializationComplete false and any remaining futures unwaited.
                    throw new DSViewServiceException(dependentTask.getKey(),
                            e.getCause());
                }
            }
        }

        initializationComplete.set(true);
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
        // A service whose startup threw never reaches executeShutdown through this method.
        if (!initializationComplete.get())
        {
            // if we've not completed initializing, don't try to shut down
            return;
        }
        super.shutdown();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valtarex.dsview.server.lifecycle.IDSViewCoreService#addDependentService
     * (java.lang.String, java.lang.Runnable)
     */
    @Override
    public void addDependentService(String dependentServiceName,
            Runnable dependentService)
    {
        dependentServices.put(dependentServiceName, dependentService);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.lifecycle.IDSViewCoreService#
     * setExecutionPlan
     * (com.valtarex.dsview.server.lifecycle.IDSViewCoreService
     * .ExecutionPlan)
     */
    @Override
    public void setExecutionPlan(ExecutionPlan plan)
    {
        this.plan = plan;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.lifecycle.IDSViewCoreService#
     * setAllowedToFail(java.lang .Boolean)
     */
    @Override
    public void setAllowedToFail(Boolean allowedToFail)
    {
        this.allowedToFail.set(allowedToFail);
    }

    /*
     * submits dependent services to the thread pool; each one waits on the
     * start latch until the parent service has run its own startup
     */
    protected Map<String, Future> asyncSubmitDependents()
    {

        if (this.dependentServices.isEmpty())
        {
            return new HashMap<String, Future>();
        }

        Map<String, Future> dependentFutures = new HashMap<String, Future>();

        for (Map.Entry<String, Runnable> entries : this.dependentServices
                .entrySet())
        {
            Trace.logInfo(LOG_STARTUP_CONTEXT,
                    "Starting dependent service: " + entries.getKey());
            Logger.getLogger(this.getClass().getName()).log(Level.INFO,
                    "Starting dependent service: " + entries.getKey());

            // The thread object serves only as a Runnable here; the pool runs its run method on a
            // pool thread, and the name is used in its cancellation log message.
            DependentServiceThread task = new DependentServiceThread(entries.getValue(),
                    entries.getKey(), startLatch);

            dependentFutures.put(entries.getKey(), threadPool.submit(task));
        }

        return dependentFutures;
    }

    /**
     * executes dependent services synchronously on the parents thread.
     * Runtime exceptions are rethrown as DSViewServiceException carrying the
     * dependent service name, so a failure can be told apart from a failure
     * of the parent service
     */
    protected void syncSubmitDependents() throws DSViewServiceException
    {
        if (this.dependentServices.isEmpty())
        {
            return;
        }

        // CallerThreadExecutor runs each task inline, so every dependent finishes before the next
        // starts and before this method returns.
        Executor executor = new CallerThreadExecutor();

        for (Map.Entry<String, Runnable> dependentTasks : this.dependentServices
                .entrySet())
        {
            Trace.logInfo(LOG_STARTUP_CONTEXT,
                    "Starting dependent service: " + dependentTasks.getKey());

            Logger.getLogger(this.getClass().getName()).log(Level.INFO,
                    "Starting dependent service: " + dependentTasks.getKey());
            try
            {
                executor.execute(dependentTasks.getValue());
            }
            catch (RuntimeException rte)
            {
                // The first runtime failure ends the loop, so dependents later in iteration order
                // are never run.
                throw new DSViewServiceException(dependentTasks.getKey(), rte);
            }
        }
    }
}
