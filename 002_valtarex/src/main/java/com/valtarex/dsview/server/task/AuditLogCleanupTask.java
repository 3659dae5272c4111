package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.DailySchedule;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Date;

/**
 * System task that deletes the audit log entries older than the retention time. A retention time
 * of 0 keeps every entry.
 */
public class AuditLogCleanupTask extends AbsTask
{
    public static final String TASK_NAME = "$task.audit.log.cleanup$";

    static final long serialVersionUID = 2270394436585563521L;

    private static final long MILLIS_PER_DAY = 86400000L;

    /** number of days an audit log entry is kept, 0 for ever */
    private int m_nRetentionTime = 0;

    public int getRetentionTime()
    {
        return m_nRetentionTime;
    }

    public void setRetentionTime(int nRetentionTime)
    {
        m_nRetentionTime = nRetentionTime;
    }

    /**
     * Deletes the entries whose event date lies more than the retention time in the past.
     */
    public void run()
    {
        if (m_nRetentionTime <= 0)
        {
            Trace.logInfo("AuditLogCleanupTask:run", "Retention time is unlimited, nothing to delete");
            return;
        }

        TaskResults results = new TaskResults();
        results.setStartTime(new Date().getTime());
        long lOldest = System.currentTimeMillis() - m_nRetentionTime * MILLIS_PER_DAY;
        try
        {
            int nDeleted = AuditLogEntry.deleteAll("m_lEventDate < ?", new Long(lOldest));
            Trace.logInfo("AuditLogCleanupTask:run", "Deleted " + nDeleted + " audit log entries older than "
                    + m_nRetentionTime + " days");
            results.setStatus("$tasks.audit.log.cleanup.results.success$");
        }
        catch (SQLException sqle)
        {
            Trace.logError("AuditLogCleanupTask:run", "Database access failed!", sqle);
            results.setStatus("$tasks.audit.log.cleanup.results.fail$");
        }
        results.setEndTime(new Date().getTime());

        try
        {
            // A run started from the retention page has no scheduled task oid
            ScheduledTask st = (getOid() != 0) ? ScheduledTask.find(getOid()) : null;
            if (st != null)
            {
                st.setResults(results);
                st.save();
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("AuditLogCleanupTask:run", "Unable to save the results", sqle);
        }
    }

    public void stop()
    {
        Trace.logInfo("AuditLogCleanupTask:stop", "Stopping Audit Log Cleanup Task");
    }

    /**
     * Makes sure the scheduled audit log cleanup task exists: one that runs daily on the primary
     * server, which the user may configure but not remove.
     */
    public static void configureAuditLogCleanupTask()
    {
        try
        {
            ScheduledTask st = ScheduledTask.find("m_szName = ?", TASK_NAME);
            if (st != null)
            {
                return;
            }
            Trace.logInfo("AuditLogCleanupTask:configureAuditLogCleanupTask", "Creating the audit log cleanup task");
            st = GlobalInjectService.getService(ScheduledTask.class);
            st.setServerId(ScheduledTask.PRIMARY_ONLY);
            st.setSchedule(new DailySchedule(new Date(), 1));
            st.setTask(new AuditLogCleanupTask());
            st.setVisible(true);
            st.setConfigurable(false);
            st.setControllable(true);
            st.setRemovable(false);
            st.setName(TASK_NAME);
            st.setCreator(null);
            st.save();
        }
        catch (SQLException sqle)
        {
            Trace.logError("AuditLogCleanupTask:configureAuditLogCleanupTask", "Database access failed!", sqle);
        }
    }
}
