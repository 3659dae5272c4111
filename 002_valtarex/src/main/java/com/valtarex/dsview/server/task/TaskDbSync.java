/*
 * Runs database synchronization as a scheduled task and records its progress and outcome in its
 * own ScheduledTask row. run saves a "replicating" status, calls DSViewDatabase.synchronize, then
 * saves "success". On any Throwable it saves a localized failure status and throws a TaskException
 * for auditing. The force-snapshot flag is one-shot: run copies it, clears it, and stores the task
 * with the flag cleared before synchronizing. configureSyncTask keeps exactly one sync task for a
 * server whose role is 2, deletes all of them for any other role, and creates one if none exists.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.sched.AbsTask;
import com.valtarex.dsview.server.service.sched.PeriodicSchedule;
import com.valtarex.dsview.server.service.sched.TaskException;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.MissingResourceException;

/**
 * Periodic database synchronization task.
 */
public class TaskDbSync extends AbsTask
{

    private static final long serialVersionUID = 5914376367863358148L;
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, which sets the first run of a new sync task 12 hours
     * after creation.
     */
    private static final long SCHEDULE_OFFSET = 43200000L; // 12 hours
    
    public static final String TASK_NAME = "$task.dbsync$";
    
    /**
     * Set through setForceSnapshot and consumed by the next run.
     */
    private boolean m_bForceSnapshot = false;
    
    public boolean getForceSnapshot()
    {
        return m_bForceSnapshot;
    }
    
    public void setForceSnapshot(boolean bForceSnapshot)
    {
        m_bForceSnapshot = bForceSnapshot;
    }
    
    /**
     * Execute the sync task.
     * 
     * @see com.valtarex.dsview.server.service.sched.AbsTask#run()
     */
    public void run() throws TaskException
    {
        TaskResults results = new TaskResults();
        ScheduledTask stSync = null;
        // The local copy keeps the requested value for synchronize even though the field is
        // cleared below.
        boolean bForceSnapshot = m_bForceSnapshot;
        
        try
        {
            stSync = ScheduledTask.find(getOid());
            results.setStartTime( new Date().getTime() );
            results.setStatus("$tasks.dbsync.results.replicating$");
            stSync.setResults(results);
            // The field is cleared before this task is set on the row again, so the following save
            // writes the task with the flag false.
            if (bForceSnapshot)
            {
                m_bForceSnapshot = false;
                stSync.setTask(this);
            }
            // This first save records "replicating" before the synchronize call, which may take a
            // long time.
            stSync.save();
            DSViewDatabase.synchronize(bForceSnapshot);
            results.setStatus("$tasks.dbsync.results.success$");
            results.setEndTime( new Date().getTime() );
            stSync.setResults(results);
            stSync.save();
        }
        catch (Throwable e)
        {
            Trace.logError("TaskDbSync:run", "Error Executing Sync Task", e);
            // Example: java.sql.SQLException gives the code "SQLException". An
            // ExceptionRequestFailed uses its message as the code instead, and a null or empty
            // message becomes "general".
            String szCode = e.getClass().getName();
            if (szCode.lastIndexOf('.') != -1)
                szCode = szCode.substring(szCode.lastIndexOf('.') + 1);
            
            if (e instanceof ExceptionRequestFailed)
            {
                szCode = ((ExceptionRequestFailed)e).getMessage();
                if (szCode == null || szCode.length() == 0)
                {
                    szCode = "general";
                }
            }

            String szResultReason = null;
            String szAuditReason = null;
            try
            {
                // The audit reason is a resource id built from the code. If the bundle has no
                // matching text, the generic message formatted with the code is used for both the
                // result and the audit reason. Example: code "SQLException" with no
                // "db.sync.error.SQLException" entry gives the generic text filled with
                // "SQLException".
                szAuditReason = "$db.sync.error." + szCode + "$"; 
                szResultReason = DSViewI18n.getResourceBundle().getString("db.sync.error." + szCode);
            }
            catch (MissingResourceException mre)
            {
                szResultReason = DSViewI18n.getResourceBundle().getString("db.sync.error.generic");
                szResultReason = new MessageFormat(szResultReason, DSViewI18n.getLocale()).format(
                        new String[] {
                            szCode
                        }, new StringBuffer(), null).toString();
                szAuditReason = szResultReason;
            }

            // The chosen reason is placed into the localized failure template, and the result
            // becomes the row's status.
            String szResult = DSViewI18n.getResourceBundle().getString("tasks.dbsync.results.failure");
            results.setStatus(new MessageFormat(szResult, DSViewI18n.getLocale())
                    .format(new String[] {
                        szResultReason
                    }, new StringBuffer(), null).toString());
            stSync.setResults(results);
            
            try
            {
                // An SQLException from this save is caught and dropped, so the TaskException below
                // is still thrown.
                stSync.save();
            }
            catch (SQLException sqle)
            {
                
            }
            
            // The TaskException carries the replication-failed audit event and the audit reason
            // worked out above.
            throw new TaskException(AuditEvent.EVENT_DB_REPLICATION_FAILED, new String[] {
                szAuditReason
            });
        }
    }

    /**
     * stop does nothing, so a synchronize already in progress keeps running.
     */
    @Override
    public void stop()
    {
    }
    
    public static void configureSyncTask(TransactionManager tzm, DSViewServer dsvs) throws SQLException
    {
        // Keep one sync task when the server role needs it, remove the rest
        boolean bNeedsTask = dsvs.getRole() == 2;
        // bNeedsTask also means "no sync task kept yet". Example: a role-2 server with three sync
        // tasks keeps the first and deletes the other two. Any other role deletes all three, and a
        // role-2 server with none gets a new one below.
        Iterator iterator = ScheduledTask.findAll(tzm).iterator();
        while(iterator.hasNext())
        {
            ScheduledTask st = (ScheduledTask)iterator.next();
            // Only tasks for this server's oid whose task object is a TaskDbSync are affected.
            if (st.getServerId() == dsvs.getOid() && st.getTask() instanceof TaskDbSync)
            {
               if (!bNeedsTask)
               {
                   st.delete(tzm);
               }
               else
               {
                   bNeedsTask = false;
               }
            }
        }
        
        if (bNeedsTask)
        {
            ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
            st.setServerId(dsvs.getOid());
            // The first run is SCHEDULE_OFFSET after now; the other schedule arguments are passed
            // as they stand.
            st.setSchedule(new PeriodicSchedule(new Date(System.currentTimeMillis() + SCHEDULE_OFFSET),2, 12, true));
            st.setTask(new TaskDbSync());
            st.setVisible(true);
            st.setConfigurable(true);
            st.setControllable(true);
            // The task is visible, configurable and controllable but cannot be removed, and it has
            // no creator.
            st.setRemovable(false);
            st.setName(TASK_NAME);
            st.setCreator(null);
            // The task is saved through the caller's transaction manager, the same one used for
            // the deletes above.
            st.save(tzm);
        }
    }
}
