/*
 * Defines the unit-processing task that saves appliance configuration. It names
 * SaveAcsConfigTaskDelegate as its delegate, caps its worker pool from a system property, and
 * replaces the generic task status resources with save-specific ones.
 */
package com.valtarex.dsview.server.task;

import java.util.Properties;

public class SaveAcsConfigTask extends UnitProcessingTask
{
    // defines the task name.
    public static final String TASK_NAME = "$task.save.acs.config$";

    // defines the max thread pool limit.
    private static final int SAVE_ACS_CONFIG_MAX_WORKERS = 
    		Integer.parseInt(System.getProperty("SAVE_ACS_CONFIG_MAX_WORKERS", Integer.toString(1)));

    static final long serialVersionUID = 4465382300648370511L;

    /**
     * SAVE_ACS_CONFIG_MAX_WORKERS is read when the class is initialized and defaults to 1 if the
     * property is unset.
     */
    public SaveAcsConfigTask ()
    {
		super();

		// set the max worker count
		setMaxWorkerLimit(SAVE_ACS_CONFIG_MAX_WORKERS);
    }
    
    /**
     * @see UnitProcessingTask#getNonUnitProperties
     */
    protected Properties getNonUnitProperties()
    {
        return new Properties();
    }

    /**
     * @see UnitProcessingTask#getDelegateName
     */
    protected String getDelegateName()
    {
        return "com.valtarex.dsview.server.task.SaveAcsConfigTaskDelegate";
    }

    /**
     * Four generic status ids are matched exactly and swapped; for example
     * "$units.task.results.status.success$" becomes "$task.save.acs.config.successful$". Any other
     * id is returned as given.
     */
    public String resourceOverride(String szResourceId)
    {
        if (szResourceId.equals("$units.task.results.status.processingUnits$"))
        {
            return "$task.save.acs.config.configuring$";
        }

        if (szResourceId.equals("$units.task.results.status.success$"))
        {
            return "$task.save.acs.config.successful$";
        }

        if (szResourceId.equals("$units.task.results.status.failed$"))
        {
            return "$task.save.acs.config.failed$";
        }

        if (szResourceId.equals("$units.task.results.status.terminated$"))
        {
            return "$task.save.acs.config.terminated$";
        }

        return szResourceId;
    }
}
