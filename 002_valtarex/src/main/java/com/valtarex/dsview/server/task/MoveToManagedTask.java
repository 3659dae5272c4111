/*
 * Configures a unit processing task that moves units to the managed state through
 * MoveToManagedTaskDelegate and passes it no extra properties. The worker limit comes from a
 * system property. resourceOverride maps four generic result status keys to move-specific ones and
 * returns any other key unchanged.
 */
package com.valtarex.dsview.server.task;

import java.util.Properties;

/**
 * Task to Move to Managed State.
 */
public class MoveToManagedTask extends UnitProcessingTask
{
	public static final String TASK_NAME = "$task.Move.To.Managed$";

	private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.MoveToManagedTaskDelegate";
	
	/**
	 * Read once at class load with a default of 1; a non-numeric value makes parseInt throw and
	 * the class fail to initialise.
	 */
	private static final int MOVE_TO_MAX_WORKERS = Integer.parseInt(System
			.getProperty("MOVE_TO_MAX_WORKERS", Integer.toString(1)));

	static final long serialVersionUID = 6854206971177599984L;

	public MoveToManagedTask()
	{
		super();
		setMaxWorkerLimit(MoveToManagedTask.MOVE_TO_MAX_WORKERS);
	}

	protected String getDelegateName()
	{
		return TASK_DELEGATE;
	}

	protected Properties getNonUnitProperties()
	{
		return new Properties();
	}

	/**
	 * This method will be called during TaskResults display, for a chance to
	 * override the resource strings by a subclass.
	 * 
	 * @param szResourceId
	 */
	public String resourceOverride(String szResourceId)
	{
		if (szResourceId.equals("$units.task.results.status.processingUnits$"))
		{
			return "$task.MoveToManaged.moving$";
		}
		if (szResourceId.equals("$units.task.results.status.success$"))
		{
			return "$task.MoveToManaged.successful$";
		}
		if (szResourceId.equals("$units.task.results.status.failed$"))
		{
			return "$task.MoveToManaged.failed$";
		}
		if (szResourceId.equals("$units.task.results.status.terminated$"))
		{
			return "$task.MoveToManaged.terminated$";
		}
		return szResourceId;
	}
}
