package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;

import java.util.Properties;

/**
 * Task to test the connection of a Dialup device using the defined Modem
 * information.
 */
public class ModemTask extends UnitProcessingTask
{
	public static final String TASK_NAME = "$task.modem.update$";

	static final long serialVersionUID = 6629733257434947294L;

	/**
	 * Parsed once at class load; defaults to one worker, and a non-numeric value makes class
	 * initialization fail.
	 */
	private static final int MODEM_TEST_MAX_WORKERS = Integer.parseInt(System
			.getProperty("MODEM_TEST_MAX_WORKERS", Integer.toString(1)));

	private static final String TASK_DELEGATE =
		"com.valtarex.dsview.server.task.ModemTaskDelegate";
	
	public ModemTask()
	{
		super();
		// override the max worker limit value
		setMaxWorkerLimit(ModemTask.MODEM_TEST_MAX_WORKERS);
	}

	protected Properties getNonUnitProperties()
	{
		Trace.logInfo("ModemTask:getNonUnitProperties()", "entering");
		return new Properties();
	}

	protected String getDelegateName()
	{
		return TASK_DELEGATE;
	}

	/**
	 * This method will be called during TaskResults display, for a chance
	 * to override the resource strings by a subclass.
	 * @param szResourceId
	 */
	public String resourceOverride(String szResourceId)
	{
		// Maps the generic result status ids to modem-specific ones; any other id is returned
		// unchanged.
		if(szResourceId.equals("$units.task.results.status.processingUnits$"))
		{
			return "$task.modem.connecting$";
		}
		if(szResourceId.equals("$units.task.results.status.success$"))
		{
			return "$task.modem.successful$";
		}
		if(szResourceId.equals("$units.task.results.status.failed$"))
		{
			return "$task.modem.failed$";
		}
		if(szResourceId.equals("$units.task.results.status.terminated$"))
		{
			return "$task.modem.terminated$";
		}
		return szResourceId;
	}
		
}
