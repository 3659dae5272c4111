package com.valtarex.dsview.server.service.sched;

import java.io.Serializable;
import java.util.Date;

/**
 * The Interface ScheduleInterface.
 */
public interface ScheduleInterface extends Serializable
{
	
	/**
	 * Gets the next execution time.
	 *
	 * @param current the current
	 * @return the next execution time
	 */
	public Date getNextExecutionTime(Date current);
	
	/**
	 * Should this schedule be run on startup.
	 *
	 * @return true, if run on startup
	 */
	public boolean getRunOnStartup();
	
	/**
	 * is the schedule a one time only event.
	 *
	 * @return true, if one time only
	 */
	public boolean isOneTime();
	
	/**
	 * Get a description of the schedule.
	 *
	 * @return the description
	 */
	public String getDescription();
	
	/**
	 * Get the detailed information for the schedule
	 * 
	 * @return ScheduleInfo
	 */
	public ScheduleInfo getScheduleInfo();
}
