/*
 * Reads each unit's boot and application version strings. The work is done by
 * ShowVersionTaskDelegate, which is named here by class name. The task passes no task-level
 * properties. BOOT_VERSION and APP_VERSION are the keys the delegate fills in its per-unit result
 * properties, and resourceOverride maps the four generic status ids to fixed show-version ids.
 */
package com.valtarex.dsview.server.task;

import java.util.Properties;

public class ShowVersionTask extends UnitProcessingTask
{
	
	public static final String TASK_NAME = "$task.show.version$";
	
	private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.ShowVersionTaskDelegate";
    
    /**
     * Read once when the class loads, with a default of 1; a non-numeric value throws during class
     * initialization.
     */
    private static final int SHOW_VERSION_MAX_WORKERS =
        Integer.parseInt(System.getProperty("SHOW_VERSION_MAX_WORKERS", Integer.toString(1)));

	static final long serialVersionUID = 6854206971177599984L;

	public static final String BOOT_VERSION = "Boot";
	public static final String APP_VERSION = "Appliance";
	
	public ShowVersionTask()
    {
        setMaxWorkerLimit(SHOW_VERSION_MAX_WORKERS);
        setMaxWorkerLimit(5);
    }
    	
    @Override
    protected String getDelegateName()
    {
        return TASK_DELEGATE;
    }

    @Override
    protected Properties getNonUnitProperties()
    {
        // Empty, so the delegate receives no task-level settings.
        return new Properties();
    }
    
    public String resourceOverride(String szResourceId)
    {
      // The mapping does not depend on task state; ids other than these four are returned
      // unchanged.
      if (szResourceId.equals("$units.task.results.status.processingUnits$"))
      {
      		return "$task.showver.started$";
      }

      if (szResourceId.equals("$units.task.results.status.success$"))
      {
      		return "$task.showver.successful$";
      }

      if (szResourceId.equals("$units.task.results.status.failed$"))
      {
      		return "$task.showver.failed$";
      }

      if (szResourceId.equals("$units.task.results.status.terminated$"))
      {
      		return "$task.showver.terminated$";
      }

      return szResourceId;
    }
}
