/*
 * Defines the unit-processing task that reboots appliances. It names RebootApplianceTaskDelegate
 * as its delegate, caps its worker pool from a system property, and maps the generic task status
 * resources to reboot-specific ones.
 */
package com.valtarex.dsview.server.task;

import java.util.Properties;

public class RebootApplianceTask extends UnitProcessingTask
{
    // defines the task name.
    public static final String TASK_NAME = "$task.reboot.appliance$";

    // defines the delegate name.
    private static final String TASK_DELEGATE =
        "com.valtarex.dsview.server.task.RebootApplianceTaskDelegate";

    // defines the max thread pool limit.
    private static final int REBOOT_MAX_WORKERS = 
    		Integer.parseInt(System.getProperty("REBOOT_MAX_WORKERS", Integer.toString(1)));

    static final long serialVersionUID = 6854206971177599984L;

    /**
     * REBOOT_MAX_WORKERS is read once, when the class is initialized, and defaults to 1 if the
     * property is unset. A non-numeric value makes Integer.parseInt throw NumberFormatException at
     * that point.
     */
    public RebootApplianceTask ()
    {
		super();

		// set the max worker count
		setMaxWorkerLimit(REBOOT_MAX_WORKERS);
    }
    
    /**
     * @see UnitProcessingTask#getDelegateName
     */
    protected String getDelegateName()
    {
        return TASK_DELEGATE;
    }

    /**
     * @see UnitProcessingTask#getNonUnitProperties
     */
    protected Properties getNonUnitProperties()
    {
        // The task needs no properties beyond its units, so each call returns a new, empty set.
        return new Properties();
    }

    /**
     * @see UnitProcessingTask#resourceOverride
     */
    public String resourceOverride(String szResourceId)
    {
        // Four generic status ids are matched exactly and swapped; for example
        // "$units.task.results.status.failed$" becomes "$task.reboot.failed$". Any other id is
        // returned unchanged.
        if (szResourceId.equals("$units.task.results.status.processingUnits$"))
        {
            return "$task.reboot.rebooting$";
        }

        if (szResourceId.equals("$units.task.results.status.success$"))
        {
            return "$task.reboot.successful$";
        }

        if (szResourceId.equals("$units.task.results.status.failed$"))
        {
            return "$task.reboot.failed$";
        }

        if (szResourceId.equals("$units.task.results.status.terminated$"))
        {
            return "$task.reboot.terminated$";
        }

        return szResourceId;
    }
}
