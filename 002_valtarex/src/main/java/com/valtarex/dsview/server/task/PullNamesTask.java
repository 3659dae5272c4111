/*
 * Configures a unit task that pulls names from appliances. It passes no task-level properties,
 * names PullNamesTaskDelegate as the per-unit worker, and maps the generic status keys to
 * pull-names ones.
 */
package com.valtarex.dsview.server.task;

import java.util.Properties;

public class PullNamesTask extends UnitProcessingTask
{
    public static final String TASK_NAME = "$task.pull.names$";

    /**
     * Read once at class load from the system property, with a default of 1 worker. A non-numeric
     * value fails class initialization.
     */
    private final static int PULL_NAMES_MAX_WORKERS = Integer.parseInt(System.getProperty(
        "PULL_NAMES_MAX_WORKERS", Integer.toString(1)));

    static final long serialVersionUID = 4465382300648370511L;

    public PullNamesTask()
    {
        setMaxWorkerLimit(PULL_NAMES_MAX_WORKERS);
    }

    protected Properties getNonUnitProperties()
    {

        // Empty because the delegate builds its operation options itself in getUnitSyncInfo.
        return new Properties();
    }

    protected String getDelegateName()
    {
        return "com.valtarex.dsview.server.task.PullNamesTaskDelegate";
    }

    public String resourceOverride(String szResourceId)
    {
        if (szResourceId.equals("$units.task.results.status.processingUnits$"))
        {
            return "$task.pull.names.configuring$";
        }
        else if (szResourceId.equals("$units.task.results.status.success$"))
        {
            return "$task.pull.names.successful$";
        }
        else if (szResourceId.equals("$units.task.results.status.failed$"))
        {
            return "$task.pull.names.failed$";
        }
        else if (szResourceId.equals("$units.task.results.status.terminated$"))
        {
            return "$task.pull.names.terminated$";
        }
        // Keys not matched above are returned unchanged.
        return szResourceId;
    }
}
