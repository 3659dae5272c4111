/*
 * Holds two fixed lookup tables for scheduled-task rights, each row read through the column index
 * constants declared here. TaskRightsHelper implements this interface and scans taskRights in
 * order, comparing each row's class with the runtime class of a task's inner task object. It
 * returns the rule name of the first match, or null when no row matches. A null rule makes
 * isWriteAuthorized return false, so a task class must have a row here before anyone can get write
 * access to it.
 */
package com.valtarex.dsview.server.action.system.tasks;

import com.valtarex.dsview.server.task.AVWorksMigrationTask;
import com.valtarex.dsview.server.task.ApplianceMigrationTask;
import com.valtarex.dsview.server.task.AuditLogCleanupTask;
import com.valtarex.dsview.server.task.BackupSystemTask;
import com.valtarex.dsview.server.task.ConfigureTrapsTask;
import com.valtarex.dsview.server.task.ExportAssetLogTask;
import com.valtarex.dsview.server.task.ExportAuditLogTask;
import com.valtarex.dsview.server.task.ExportUsageLogTask;
import com.valtarex.dsview.server.task.FlashUpdateTask;
import com.valtarex.dsview.server.task.IpmiControlTask;
import com.valtarex.dsview.server.task.ModemTask;
import com.valtarex.dsview.server.task.PluginMaintenanceTask;
import com.valtarex.dsview.server.task.PowerControlTask;
import com.valtarex.dsview.server.task.PullNamesTask;
import com.valtarex.dsview.server.task.TaskDbSync;
import com.valtarex.dsview.server.task.UpdateTopologyTask;
import com.valtarex.dsview.server.task.ValidateExternalUsersTask;

public interface TaskRights
{
    /**
     * Values for the third column of aanTasks rows, read at index IDX_TLD.
     */
    public static final int TLD_NO = 0;
    public static final int TLD_YES = 1;

    //
    // Array of tasks and their rights requirements.
    //
    public static final int IDX_TASK_ID = 0;

    /**
     * Column indexes into each three-int row of aanTasks.
     */
    public static final int IDX_RIGHT = 1;

    public static final int IDX_TLD = 2;

    /**
     * Each row holds three ints in the order given by IDX_TASK_ID, IDX_RIGHT and IDX_TLD. Each id
     * appears in only one row, and only the first row carries TLD_YES.
     */
    public static final int[][] aanTasks = new int[][] {
            /*
             * id, view dev rights, tld rights
             */
            { 3, 3, TLD_YES }, { 4, 13, TLD_NO },
            { 5, 13, TLD_NO },
            { 6, 13, TLD_NO },
            { 7, 11, TLD_NO },
            { 8, 13, TLD_NO },
            { 9, 8, TLD_NO },
            { 10, 13, TLD_NO },
            { 14, 13, TLD_NO },
            { 15, 13, TLD_NO },
            { 16, 13, TLD_NO },
            { 19, 11, TLD_NO },
            { 20, 11, TLD_NO },
    };

    /**
     * Column indexes into each two-element row of taskRights: the task Class, then the rights-rule
     * name.
     */
    public static final int IDX_TASK_CLASS = 0;

    public static final int IDX_TASK_RULE = 1;

    /**
     * Matching uses Class.equals, so only the exact runtime class matches and a subclass of a
     * listed class gets no rule. Several classes share one rule, and no class is listed twice, so
     * row order does not change the result.
     */
    public static final Object[][] taskRights = new Object[][] { { BackupSystemTask.class, "DOMAIN_BACKUP" },
            { PluginMaintenanceTask.class, "DOMAIN_BACKUP" },
            { ExportAuditLogTask.class, "DOMAIN_AUDIT_LOG_VIEW" },
            { ExportAssetLogTask.class, "DOMAIN_AUDIT_LOG_VIEW" }, { ExportUsageLogTask.class, "DOMAIN_AUDIT_LOG_VIEW" },
            { AuditLogCleanupTask.class, "DOMAIN_AUDIT_LOG_VIEW" }, { FlashUpdateTask.class, "DOMAIN_UNIT_VIEW" },
            { PowerControlTask.class, "DOMAIN_UNIT_VIEW" },
            { ValidateExternalUsersTask.class, "DOMAIN_AUTH_SERVERS_EDIT" },
            { TaskDbSync.class, "DOMAIN_SYSTEM_SETTINGS_EDIT" },
            { ConfigureTrapsTask.class, "DOMAIN_UNIT_VIEW" }, { IpmiControlTask.class, "DOMAIN_UNIT_VIEW" },
            { ApplianceMigrationTask.class, "DOMAIN_UNIT_VIEW" },
            { AVWorksMigrationTask.class, "DOMAIN_UNIT_VIEW" }, { ModemTask.class, "DOMAIN_UNIT_VIEW" },
            { UpdateTopologyTask.class, "DOMAIN_UNIT_VIEW"},
            { PullNamesTask.class, "DOMAIN_UNIT_VIEW"}};
}
