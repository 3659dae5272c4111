package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * The Class StartupSchedule.
 */
public class StartupSchedule implements ScheduleInterface
{

	private static final long serialVersionUID = 7265098810674308161L;

	/** The m_b run once. */
	private boolean m_bRunOnce;

	/**
	 * Instantiates a new startup schedule.
	 *
	 * @param bRunOnce the run once
	 */
	public StartupSchedule(boolean bRunOnce)
	{
		m_bRunOnce = bRunOnce;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.sched.ScheduleInterface#getNextExecutionTime(java.util.Date)
	 */
	@Override
	public Date getNextExecutionTime(Date current)
	{
		// A startup schedule has no time-based next run; callers get null and must rely on
		// getRunOnStartup.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.sched.ScheduleInterface#getRunOnStartup()
	 */
	@Override
	public boolean getRunOnStartup()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.sched.ScheduleInterface#isOneTime()
	 */
	@Override
	public boolean isOneTime()
	{
		return m_bRunOnce;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.sched.ScheduleInterface#getDescription()
	 */
	@Override
	public String getDescription()
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		// The resource key ends in "once" or "everytime", so both keys must exist in the bundle.
		return rb.getString("tasks.schedule.startup." + (m_bRunOnce ? "once" : "everytime"));
	}
	
	@Override
	public ScheduleInfo getScheduleInfo()
	{
		// Only the type is set; every other field keeps its default value.
		ScheduleInfo scheduleInfo = new ScheduleInfo();
		scheduleInfo.setType(ScheduleInfo.SCHEDULED_TYPE_STARTUP);
		return scheduleInfo;
	}
	
}
