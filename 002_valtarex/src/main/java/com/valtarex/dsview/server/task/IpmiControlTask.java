/*
 * Holds the IPMI chassis control code chosen for a task and hands it, along with the delegate
 * class name, to the UnitProcessingTask base. getNonUnitProperties writes the code under
 * IPMI_CONTROL_CMD as a decimal string, which IpmiControlTaskDelegate.processProperty parses back
 * into the action it sends to each unit, so setIpmiControl must be called before the properties
 * are built. resourceOverride swaps four generic result status keys for IPMI-specific ones.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;

import java.util.Properties;

/**
 * Task to do the IPMI power control on a list of DSAlpines 
 */
public class IpmiControlTask extends UnitProcessingTask
{
	public static final String TASK_NAME = "$task.ipmi.control$";
	
	private static final String TASK_DELEGATE = 
		"com.valtarex.dsview.server.task.IpmiControlTaskDelegate";

	/**
	 * Read once when the class loads and defaults to 1 worker; a non-numeric system property makes
	 * Integer.parseInt throw, so the class fails to initialise.
	 */
	private static final int IPMI_CONTROL_MAX_WORKERS = Integer.parseInt(System
			.getProperty("IPMI_CONTROL_MAX_WORKERS", Integer.toString(1)));

	static final long serialVersionUID = 6854206971177599984L;
	
	private int m_nIpmiControl = 0;

	public final static String IPMI_CONTROL_CMD = "IpmiControlCmd";
	
	public IpmiControlTask()
	{
		super();
		setMaxWorkerLimit(IpmiControlTask.IPMI_CONTROL_MAX_WORKERS);
	}	

	public int getIpmiControl()
	{
		return m_nIpmiControl;
	}

	public void setIpmiControl(int nIpmiControl)
	{
		Trace.logInfo("IpmiControlTask:setIpmiControl()", "IPMI control = "+ nIpmiControl);
		m_nIpmiControl = nIpmiControl;
	}

	protected String getDelegateName()
	{
		return TASK_DELEGATE;
	}

	protected Properties getNonUnitProperties()
	{
		Properties properties = new Properties();
		properties.setProperty(IPMI_CONTROL_CMD, String.valueOf(m_nIpmiControl));
		Trace
				.logInfo("PowerControlTask:getNonUnitProperties()", "setting property to = "+ m_nIpmiControl);
		return properties;
	}
	
	/**
	 * This method will be called during TaskResults display, for a chance to override the
	 * resource strings by a subclass.
	 * @param szResourceId
	 */
	public String resourceOverride(String szResourceId)
	{
		// Any key other than these four comes back exactly as passed, and a null argument throws
		// NullPointerException at the first equals call.
		if(szResourceId.equals("$units.task.results.status.processingUnits$"))
		{
			return "$task.ipmi.control.default.inprogress$";
		}
		if(szResourceId.equals("$units.task.results.status.success$"))
		{
			return "$task.ipmi.control.default.success$";
		}
		if(szResourceId.equals("$units.task.results.status.failed$"))
		{
			return "$task.ipmi.control.default.failed$";
		}
		if(szResourceId.equals("$units.task.results.status.terminated$"))
		{
			return "$task.ipmi.control.default.terminated$";
		}
		return szResourceId;
	}
}
