package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LocalScheduledTaskInfo;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton scheduler that scans scheduled tasks about once a minute and runs each due task on its
 * own daemon thread. It also listens for task model events so that a task change cuts the wait
 * short.
 */
public class TaskScheduler implements Runnable, ModelListener
{
    /**
     * Non-null only while a scheduler is active. The loop in run() exits as soon as this no longer
     * refers to its own instance.
     */
    static private TaskScheduler m_tsInstance;

    /**
     * Task oid (Long) mapped to its ScheduledTask for every task started here. It is guarded by
     * the TaskScheduler monitor.
     */
    private Map m_mRunningTasks = new HashMap();

    /**
     * Oids that have been asked to stop but whose thread has not yet finished. An oid moves here
     * from m_mRunningTasks, so it is in at most one of the two at a time.
     */
    private Set m_sStoppingTasks = new HashSet();

    private Thread m_thread;

    /**
     * Monitor for the wait between scans. Model events and Shutdown notify on it to wake the loop
     * early.
     */
    private Object m_taskListLock = new Object();

    /**
     * Set by modelEvent and cleared at the start of each scan. If it is true when the loop reaches
     * its wait, the wait is skipped and the list is rescanned at once.
     */
    private boolean m_bTaskUpdated = false;

    static public class Startup implements Runnable
    {
        public void run()
        {
            // The constructor itself stores the new instance in m_tsInstance, so the result needs
            // no assignment here.
            if (m_tsInstance == null)
                new TaskScheduler();
        }
    }

    static public class Shutdown implements Runnable
    {
        public void run()
        {
            if (m_tsInstance != null)
            {
                TaskScheduler temp = m_tsInstance;
                // Clearing the field before notifying makes the woken loop fail its m_tsInstance
                // == this test and exit.
                m_tsInstance = null;
                synchronized (temp.m_taskListLock)
                {
                    temp.m_taskListLock.notify();
                }
            }
        }
    }

    private TaskScheduler()
    {
        m_tsInstance = this;

        // start the scheduler thread
        m_thread = new Thread(this, "DSView Task Scheduler");
        // The monitor is taken before start() so the thread cannot notify before this constructor
        // is waiting. On the first pass run() sees a startup time different from 0 and notifies,
        // which releases the constructor. An interrupt also returns early and is ignored.
        synchronized (m_thread)
        {
            m_thread.setPriority(Thread.MIN_PRIORITY);
            m_thread.start();
            try
            {
                m_thread.wait();
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    static public TaskScheduler getInstance()
    {
        return m_tsInstance;
    }

    /**
     * Moves a running task to the stopping state and asks it to stop. Its thread removes it from
     * the stopping set when it finishes. An oid that is not running is ignored.
     */
    public void stopTask(long lOid)
    {
        Long lWrappedOid = new Long(lOid);

        synchronized (this)
        {
            Object oTask = m_mRunningTasks.get(lWrappedOid);
            if (oTask != null)
            {
                // Add the task to the stopping tasks list and remove it from
                // the running task list.
                m_sStoppingTasks.add(lWrappedOid);
                m_mRunningTasks.remove(lWrappedOid);

                // Stop the task
                ((ScheduledTask) oTask).getTask().stop();
            }
        }
    }

    /**
     * Returns 3 for stopping, 2 for running and 0 for anything this scheduler is not tracking.
     */
    public int getTaskState(long lOid)
    {
        Long lWrappedOid = new Long(lOid);

        synchronized (this)
        {
            // stopping
            if (m_sStoppingTasks.contains(lWrappedOid))
                return 3;
            // running
            if (m_mRunningTasks.containsKey(lWrappedOid))
                return 2;
        }
        // stopped
        return 0;
    }

    /**
     * Starts a task by hand only when it is in state 0. Unknown oids and tasks that are already
     * running or stopping are ignored silently. Holding the monitor makes the state check and the
     * insert done by TaskSchedulerThread atomic.
     */
    public void startTask(String szUser, long lOid) throws SQLException
    {
        synchronized (this)
        {
            if (getTaskState(lOid) == 0)
            {
                ScheduledTask st = ScheduledTask.find(lOid);
                if (st != null)
                {
                    String szTaskName = st.getName();
                    // Assume the ScheduledTask copy has the right Domain
                    AuditLogService.log(st.getDomain(), AuditEvent.EVENT_TASK_MANUALLY_STARTED, szUser,
                            new String[] { szTaskName, st.getClass().getName() });
                    // Create the thread for the task.
                    new TaskSchedulerThread(szUser, st);
                }
            }
        }
    }

    /**
     * Scheduler loop. Each pass reacts to a database state change, runs due local tasks, then
     * waits until the next whole minute or the next model event.
     */
    public void run()
    {
        // Starts at 0, so the first pass always counts as a state change. That is what releases
        // the waiting constructor.
        long lPrevStartupTime = 0;
        long lStartupTime;
        long lCurTime;
        GregorianCalendar gc = new GregorianCalendar();

        try
        {
            ScheduledTask.addModelListener(this);

            while (m_tsInstance == this)
            {
                lCurTime = System.currentTimeMillis();
                lStartupTime = DSViewDatabase.getLastStateChange();

                // If we have just recovered from a database fail over then we
                // have to stop all tasks that are running because the record of
                // them has been destroyed
                if (lStartupTime != lPrevStartupTime)
                {
                    // Force all scheduled tasks to the stopped state
                    synchronized (this)
                    {
                        for (Iterator it = m_mRunningTasks.values().iterator(); it.hasNext();)
                            ((ScheduledTask) it.next()).getTask().stop();
                        m_mRunningTasks.clear();
                        m_sStoppingTasks.clear();
                    }

                    // Wake up anyone waiting on the scheduler thread
                    synchronized (m_thread)
                    {
                        m_thread.notify();
                    }
                }
                // Recorded after the reset so that each state change is handled exactly once.
                lPrevStartupTime = lStartupTime;

                // Only scan the tasks on a primary or backup database system
                if (DSViewDatabase.isBackup() || DSViewDatabase.isPrimary())
                {
                    try
                    {
                        synchronized (this)
                        {
                            // for every task, look at the schedule
                            synchronized (m_taskListLock)
                            {
                                // Cleared before findAll so that an event arriving during the scan
                                // still prevents the following wait.
                                m_bTaskUpdated = false;
                            }

                            List taskList = ScheduledTask.findAll();
                            for (Iterator iter = taskList.iterator(); iter.hasNext();)
                            {
                                ScheduledTask st = (ScheduledTask) iter.next();

                                // If the task is already running then there
                                // is nothing to be done
                                if (getTaskState(st.getOid()) != 0)
                                    continue;

                                // If the task is scheduled on another system
                                // then there is nothing to be done
                                if (!st.isLocal())
                                    continue;

                                // If the task has a one-time schedule that has
                                // already run then there is nothing to be done.
                                if ((st.getSchedule() != null) && st.getSchedule().isOneTime())
                                    if (st.getLastExecutionTime() != null)
                                        if (st.getLastExecutionTime().getTime() > st.getLastModified().getTime())
                                            continue;

                                // Check for newly scheduled tasks
                                boolean bIsScheduled = false;
                                {
                                    Date dTask = st.getNextExecutionTime();
                                    // Strictly before the time captured at the top of this pass,
                                    // so a task due exactly now waits for the next pass.
                                    bIsScheduled = (dTask != null) && (dTask.getTime() < lCurTime);
                                }

                                // Check for startup tasks
                                // Note: By looking a lStartupTime we will consider
                                //       all tasks last modified before the last
                                //       database change time as having been
                                //       modified at the time of the last database
                                //       change. This works for failovers,
                                //       restarts, and backup database restores
                                //       where the task save date will be newer
                                //       than the task run date even though nothing
                                //       has changed.
                                long lLastModifiedTime;
                                lLastModifiedTime = st.getLastModified().getTime();
                                // Example: a task modified at 09:00 that last ran at 09:30, with a
                                // database state change at 10:00. Its modified time is treated as
                                // 10:00, so 09:30 < 10:00 and a run-on-startup task runs again.
                                if (lLastModifiedTime < lStartupTime)
                                    lLastModifiedTime = lStartupTime;
                                boolean bIsStartup = ((st.getLastExecutionTime() == null) || (st
                                        .getLastExecutionTime().getTime() < lLastModifiedTime))
                                        && (st.getSchedule() != null) && st.getSchedule().getRunOnStartup();

                                // If and only if the task is scheduled then
                                // we move ahead with running the task.
                                if (bIsScheduled || bIsStartup)
                                {
                                    // There is a potential race here when
                                    // changing stopped tasks but since we
                                    // hold the class monitor there can
                                    // only be one change at a time and this
                                    // must be the first one so we know that
                                    // we will behave correctly.
                                    if (st.getState() == 0)
                                    {
                                        // Assume the ScheduledTask copy has the right Domain
                                        AuditLogService.log(st.getDomain(), AuditEvent.EVENT_TASK_STARTED, null,
                                                new String[] { st.getName(), st.getClass().getName() });
                                        // Create the thread for the task.
                                        new TaskSchedulerThread(null, st);
                                    }
                                }
                            }
                        }
                    }
                    catch (SQLException sqle)
                    {
                        Trace.logError("TaskScheduler:run", "Error Scanning Tasks", sqle);
                    }
                }
                else
                {
                    // No scan runs on a system that is neither primary nor backup. The flag is
                    // still cleared so the loop sleeps instead of spinning on events.
                    synchronized (m_taskListLock)
                    {
                        m_bTaskUpdated = false;
                    }
                }

                // Wait a bit before running again.
                // Note: We might actually stop waiting earlier than expected
                //       when a task model event arrives.
                synchronized (m_taskListLock)
                {
                    // Skipping the wait when an event arrived during the scan means no update is
                    // lost between the scan and the wait.
                    if (!m_bTaskUpdated)
                    {
                        // Create a GregorianCalendar based on the current time
                        gc.setTimeInMillis(lCurTime);

                        // Round up to the minute
                        gc.set(Calendar.MILLISECOND, 0);
                        gc.set(Calendar.SECOND, 0);
                        // Example: lCurTime 10:15:42.300 gives a target of 10:16:00.000. Time
                        // already spent scanning is subtracted below, and a target already passed
                        // means no wait at all.
                        gc.add(Calendar.MINUTE, 1);

                        // Wait until the beginning of the next minute
                        try
                        {
                            long lDiff = gc.getTimeInMillis() - System.currentTimeMillis();
                            if (lDiff > 0)
                                m_taskListLock.wait(lDiff);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
        finally
        {
            // Runs however the loop exits, including on a runtime exception.
            ScheduledTask.removeModelListener(this);
        }
    }

    /**
     * Called for ScheduledTask model changes of any kind. It only marks the list as changed and
     * wakes the loop; the arguments are not used.
     */
    public void modelEvent(Class clazz, long lOid, String szEvent)
    {
        // Wake up the scheduler loop so it rescans the task list.
        Thread thr = m_thread;
        if (thr != null)
        {
            synchronized (m_taskListLock)
            {
                m_bTaskUpdated = true;
                m_taskListLock.notify();
            }
        }
    }

    /**
     * Runs one task on a daemon thread and registers it as running before start(). Once the task
     * finishes, it records the execution time and audit results, then removes the task from both
     * sets.
     */
    private class TaskSchedulerThread extends Thread
    {
        private ScheduledTask m_task;

        private String m_szUser;

        private long m_lStartupTime;

        public TaskSchedulerThread(String szUser, ScheduledTask st)
        {
            m_szUser = szUser;
            m_task = st;
            setDaemon(true);
            setName("Scheduled Task [" + st.getName() + "/" + st.getClass().getName() + "]");
            // The startup time and the running-map entry are taken together under the scheduler
            // monitor. This keeps them consistent with the reset that run() does on a database
            // state change.
            synchronized (TaskScheduler.this)
            {
                // Save the current database startup time because if it
                // changes we don't want to clear the running task state
                // because that would be incorrect and even worse would
                // be ignored.
                m_lStartupTime = DSViewDatabase.getLastStateChange();

                // Task is now running.
                m_mRunningTasks.put(new Long(st.getOid()), m_task);
            }
            start();
        }

        public void run()
        {
            boolean bHadError = false;
            Domain domain = null;

            // If the domain cannot be read, audit entries below are logged with a null domain.
            try
            {
                domain = m_task.getDomain();
            }
            catch (SQLException sqle)
            {
            }
            try
            {
                try
                {
                    // set the thread's user to be the creator of the task
                    User user = m_task.getCreator();
                    if (user != null)
                        User.setThreadUser(user);

                    // Set the oid on the task, so that the task knows what oid
                    // is associated with it.
                    ((AbsTask) m_task.getTask()).setOid(m_task.getOid());

                    // Run the task.
                    m_task.getTask().run();
                }
                catch (TaskException te)
                {
                    // A TaskException marks the run as failed. The parameter list built here is
                    // logged with the error audit entry.
                    bHadError = true;
                    ArrayList alParams = new ArrayList();
                    alParams.add(m_task.getName());
                    if (te.getAuditEventParams() != null)
                        alParams.addAll(Arrays.asList(te.getAuditEventParams()));
                    AuditLogService.log(domain, AuditEvent.EVENT_TASK_ERROR, m_szUser,
                            (String[]) alParams.toArray(new String[alParams.size()]));
                }
                catch (Throwable t)
                {
                    Trace.logError("TaskSchedulerThread:run", "Exception while running task " + m_task.getName(), t);
                    bHadError = true;
                    AuditLogService.log(domain, AuditEvent.EVENT_TASK_ERROR, m_szUser,
                            new String[] { m_task.getName() });

                }
            }
            finally
            {

                // unset the user
                User.setThreadUser(null);

                // If the database has not failed over while we were running
                // then we are going to update the database as normal.
                if (m_lStartupTime == DSViewDatabase.getLastStateChange())
                    synchronized (TaskScheduler.this)
                    {
                        try
                        {
                            // Record the runtime stuff
                            // If we restart between reading ScheduledTask
                            // and updating it then we might get a failure here.
                            // That is OK. It just means that the task is running
                            // late.
                            ScheduledTask st = ScheduledTask.find(m_task.getOid());
                            if (st != null)
                            {
                                LocalScheduledTaskInfo lsti = st.getLocalScheduledTaskInfo();
                                // Creates the per-system run record the first time this task
                                // finishes on this system.
                                if (lsti == null)
                                {
                                    lsti = GlobalInjectService.getService(LocalScheduledTaskInfo.class);
                                    lsti.setTask(m_task);
                                }
                                lsti.setLastExecution(new Date());
                                lsti.save();
                            }

                            // Record the results
                            TaskResults taskResults = (st != null) ? st.getResults() : null;
                            if (taskResults != null)
                            {
                                long lNumTaskFailures = taskResults.getFailed();
                                if (lNumTaskFailures > 0)
                                {
                                    // If the task had failures, log EVENT_TASK_ERROR.
                                    AuditLogService.log(domain, AuditEvent.EVENT_TASK_ERROR, m_szUser, new String[]{m_task.getName()});

                                }
                                else if (!bHadError && lNumTaskFailures == 0)
                                {
                                    AuditLogService.log(m_task.getDomain(), AuditEvent.EVENT_TASK_FINISHED, m_szUser, new String[]{
                                            m_task.getName(), m_task.getClass().getName()});
                                }
                            }
                        }
                        catch (SQLException sqle)
                        {
                            Trace.logError("TaskSchedulerThread:run", "Exception updating Task tables", sqle);
                            if (!bHadError)
                                AuditLogService.log(domain, AuditEvent.EVENT_TASK_ERROR, m_szUser, new String[] {
                                        m_task.getName(), m_task.getClass().getName(), sqle.getClass().getName(),
                                        sqle.getLocalizedMessage() });
                        }
                        finally
                        {
                            // There is no harm in doing this even if the task
                            // was stopped earlier. We are using the Long oid
                            // class so it will be invoked as an Object and
                            // there is no way for the value returned to not
                            // match the one we use to add it to the m_mRunningTasks
                            // map.
                            Long lWrappedOid = new Long(m_task.getOid());

                            // Remove the task from the running tasks list and
                            // the stopping tasks list.
                            m_mRunningTasks.remove(lWrappedOid);
                            m_sStoppingTasks.remove(lWrappedOid);
                        }
                    }
            }
        }
    }

}
