package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds the user-editable settings for every schedule type in one object; createSchedule turns the
 * fields relevant to m_nType into a concrete ScheduleInterface, and the other fields are ignored.
 */
public class ScheduleInfo
{
	// Schedule Types
	public static final int SCHEDULED_TYPE_RUN_NOW = 0;
	public static final int SCHEDULED_TYPE_RUN_ONCE = 1;
	public static final int SCHEDULED_TYPE_PERIODIC = 2;
	public static final int SCHEDULED_TYPE_DAILY = 3;
	public static final int SCHEDULED_TYPE_WEEKLY = 4;
	public static final int SCHEDULED_TYPE_MONTHLY = 5;
	public static final int SCHEDULED_TYPE_STARTUP = 6;
	public static final int SCHEDULED_TYPE_CRON = 7;
	
	// DailySchedule types
	public static final int RUN_EVERYDAY = 1;
	/**
	 * Negative so it can share the interval argument of DailySchedule with RUN_EVERYDAY (1) and an
	 * N-day count without colliding with a positive day count.
	 */
	public static final int RUN_WEEKDAYS = -1;
	public static final int RUN_EVERY_N_DAYS = 2;
	
	// MonthlySchedule types
	public static final int DAY_OF_MONTH = 1;
	public static final int WEEKDAY_OF_WEEK = 2;
	
	private int m_nType = SCHEDULED_TYPE_RUN_NOW;
	
	// PeriodicSchedule variables (sub type 2 = hours, 1 = minutes)
	private int m_nPeriodicSubType = 2;
	/**
	 * Only used when m_nPeriodicSubType is not 2; createSchedule picks the hour or minute interval
	 * from the sub type.
	 */
	private int m_nPeriodicMinuteInterval = 30;
	private int m_nPeriodicHourInterval = 2;
	
	// DailySchedule variables
	private long m_lStartTime = 0;
	private long m_lStartDate = 0;
	private int m_nDailySubType = RUN_EVERYDAY;
	private int m_nDailyInterval = 1;
	
	// WeeklySchedule variables
	private int m_nWeeklyInterval = 1;
	/**
	 * Bit 0 is Sunday through bit 6 Saturday, as the mask tables in getWeekdays and setWeekdays
	 * show; 0x7F selects all seven days.
	 */
	private int m_nDayMask = 0x7F;
	
	// MonthlySchedule variables
	private int m_nMonthlySubType = DAY_OF_MONTH;
	private int m_nDayOfMonth = 1;
	private int m_nWeekday = 1;
	private int m_nWeekOfMonth = 1;
	/**
	 * Bit 0 is January through bit 11 December; 0x0FFF selects all twelve months.
	 */
	private int m_nMonthMask = 0x0FFF;
	
	/**
	 * Get the schedule type
	 * 
	 * @return the type
	 */
	public int getType()
	{
		return m_nType;
	}
	
	/**
	 * Set the schedule type
	 * 
	 * @param nType
	 *            the type to set
	 */
	public void setType(int nType)
	{
		m_nType = nType;
	}
	
	/**
	 * Get the start time
	 * 
	 * @return the start time
	 */
	public long getStartTime()
	{
		return m_lStartTime;
	}
	
	/**
	 * Set the start time
	 * 
	 * @param lStartTime
	 *            the start time in milliseconds
	 */
	public void setStartTime(long lStartTime)
	{
		m_lStartTime = lStartTime;
	}
	
	/**
	 * Get the start date
	 * 
	 * @return the start date
	 */
	public long getStartDate()
	{
		return m_lStartDate;
	}
	
	/**
	 * Set the start date
	 * 
	 * @param lStartDate
	 *            the start date in milliseconds
	 */
	public void setStartDate(long lStartDate)
	{
		m_lStartDate = lStartDate;
	}
	
	/**
	 * Get the periodic sub type
	 * 
	 * @return the sub type
	 */
	public int getPeriodicSubType()
	{
		return m_nPeriodicSubType;
	}
	
	/**
	 * Set the periodic sub type
	 * 
	 * @param nType
	 *            the sub type to set
	 */
	public void setPeriodicSubType(int nType)
	{
		m_nPeriodicSubType = nType;
	}
	
	/**
	 * Get the minute interval
	 * 
	 * @return the minute interval
	 */
	public int getPeriodicMinuteInterval()
	{
		return m_nPeriodicMinuteInterval;
	}
	
	/**
	 * Set the minute interval
	 * 
	 * @param nInterval
	 *            the minute interval to set
	 */
	public void setPeriodicMinuteInterval(int nInterval)
	{
		m_nPeriodicMinuteInterval = nInterval;
	}
	
	/**
	 * Get the hour interval
	 * 
	 * @return the hour interval
	 */
	public int getPeriodicHourInterval()
	{
		return m_nPeriodicHourInterval;
	}
	
	/**
	 * Set the hour interval
	 * 
	 * @param nInterval
	 *            the hour interval to set
	 */
	public void setPeriodicHourInterval(int nInterval)
	{
		m_nPeriodicHourInterval = nInterval;
	}
		
	/**
	 * Get the DailySchedule Sub Type
	 * 
	 * @return the sub type
	 */
	public int getDailySubType()
	{
		return m_nDailySubType;
	}
	
	/**
	 * Set the DailySchedule Sub Type
	 * 
	 * @param nType
	 *            the sub type to set
	 */
	public void setDailySubType(int nType)
	{
		m_nDailySubType = nType;
	}
	
	/**
	 * Get the daily interval (days)
	 * 
	 * @return the interval
	 */
	public int getDailyInterval()
	{
		return m_nDailyInterval;
	}
	
	/**
	 * Set the daily interval (days)
	 * 
	 * @param nInterval
	 *            the interval to set
	 */
	public void setDailyInterval(int nInterval)
	{
		m_nDailyInterval = nInterval;
	}

	/**
	 * Get the weekly interval (weeks)
	 * 
	 * @return the interval
	 */
	public int getWeeklyInterval()
	{
		return m_nWeeklyInterval;
	}

	/**
	 * Set the weekly interval (weeks)
	 * 
	 * @param nInterval
	 *            the interval to set
	 */
	public void setWeeklyInterval(int nInterval)
	{
		m_nWeeklyInterval = nInterval;
	}

	/**
	 * Get the weekdays array (Adjusted for first day of week)
	 * 
	 * @return the weekdays
	 */
	public String[] getWeekdays()
	{
		// The numbering of the returned days depends on the locale's first day of week, so
		// getWeekdays and setWeekdays must run under the same locale or the days shift.
		Calendar calendar = Calendar.getInstance(DSViewI18n.getLocale());
		int nFirstDay = calendar.getFirstDayOfWeek();
		int[] anDaysMask;
		// For a Sunday-first locale Sunday is listed first; otherwise Monday leads and Sunday (bit
		// 1) moves to the end.
		if(nFirstDay == Calendar.SUNDAY)
			anDaysMask = new int[] {1, 2, 4, 8, 0x10, 0x20, 0x40};
		else
			anDaysMask = new int[] {2, 4, 8, 0x10, 0x20, 0x40, 1};
		
		ArrayList<String> alistWeekdays = new ArrayList<String>();
		for (int n = 0; n < anDaysMask.length; n++)
		{
			// Strings are 1-based from the locale's first day: Sunday-first gives "1" for Sunday;
			// otherwise Monday is "1" and Sunday is "7".
			if ((m_nDayMask & anDaysMask[n]) != 0)
				alistWeekdays.add("" + (n + 1));
		}

		String[] aszWeekdays = alistWeekdays.toArray(new String[0]);
		return aszWeekdays;
	}

	/**
	 * Set the weekdays array (Adjusted for first day of week)
	 * 
	 * @param aszWeekdays
	 *            the weekdays to set
	 */
	public void setWeekdays(String[] aszWeekdays)
	{
		Calendar calendar = Calendar.getInstance(DSViewI18n.getLocale());
		int nFirstDay = calendar.getFirstDayOfWeek();
		int[] anDaysMask;
		if(nFirstDay == Calendar.SUNDAY)
			anDaysMask = new int[] {1, 2, 4, 8, 0x10, 0x20, 0x40};
		else
			anDaysMask = new int[] {2, 4, 8, 0x10, 0x20, 0x40, 1};

		int nMask = 0;
		// Entries outside 1..7 are dropped silently, but a non-numeric entry throws
		// NumberFormatException and the mask is left unchanged. An empty array clears every day.
		for (int n = 0; n < aszWeekdays.length; n++)
		{
			int nIndex = Integer.parseInt(aszWeekdays[n]);
			// Values are taken as 1-based from the locale's first day, matching what getWeekdays
			// returns.
			if(nIndex >= 1 && nIndex <= 7)
				nMask |= anDaysMask[nIndex - 1];
		}

		m_nDayMask = nMask;
	}

	/**
	 * Get the Monthly Sub Type
	 * 
	 * @return the type
	 */
	public int getMonthlySubType()
	{
		return m_nMonthlySubType;
	}
	
	/**
	 * Set the Monthly Sub Type
	 * 
	 * @param nType
	 *            the type to set
	 */
	public void setMonthlySubType(int nType)
	{
		m_nMonthlySubType = nType;
	}

	/**
	 * Get the day of month (for type DAY_OF_MONTH)
	 * 
	 * @return the day of month
	 */
	public int getDayOfMonth()
	{
		return m_nDayOfMonth;
	}
	
	/**
	 * Set the day of month (for type DAY_OF_MONTH)
	 * 
	 * @param nDay
	 *            the day of month to set
	 */
	public void setDayOfMonth(int nDay)
	{
		m_nDayOfMonth = nDay;
	}

	/**
	 * Get the weekday (for type WEEKDAY_OF_WEEK)
	 * 
	 * @return the weekday
	 */
	public int getWeekday()
	{
		return m_nWeekday;
	}
	
	/**
	 * Set the weekday (for type WEEKDAY_OF_WEEK)
	 * 
	 * @param nWeekday
	 *            the weekday to set
	 */
	public void setWeekday(int nWeekday)
	{
		m_nWeekday = nWeekday;
	}
	
	/**
	 * Get the week of month (for type WEEKDAY_OF_WEEK)
	 * 
	 * @return the week of month
	 */
	public int getWeekOfMonth()
	{
		return m_nWeekOfMonth;
	}
	
	/**
	 * Set the week of month (for type WEEKDAY_OF_WEEK)
	 * 
	 * @param nWeek
	 *            the week of month to set
	 */
	public void setWeekOfMonth(int nWeek)
	{
		m_nWeekOfMonth = nWeek;
	}
	
	/**
	 * Get the months array
	 * 
	 * @return the months
	 */
	public String[] getMonths()
	{
		// Months are returned 1-based, "1" for January, in calendar order.
		int[] anMonthsMask = {1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800};
		
		ArrayList<String> alistMonths = new ArrayList<String>();
		for (int n = 0; n < anMonthsMask.length; n++)
		{
			if ((m_nMonthMask & anMonthsMask[n]) != 0)
				alistMonths.add("" + (n + 1));
		}

		String[] aszMonths = alistMonths.toArray(new String[0]);
		return aszMonths;
	}

	/**
	 * Set the months array
	 * 
	 * @param aszMonths
	 *            the months to set
	 */

	public void setMonths(String[] aszMonths)
	{
		Calendar calendar = Calendar.getInstance(DSViewI18n.getLocale());
		calendar.getFirstDayOfWeek(); // Not Currently Used
		int[] anMonthsMask = {1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800};
		
		int nMask = 0;
		for (int n = 0; n < aszMonths.length; n++)
		{
			// Non-numeric input throws NumberFormatException before m_nMonthMask changes; numbers
			// outside 1..12 are ignored, and an empty array clears every month.
			int nIndex = Integer.parseInt(aszMonths[n]);
			if(nIndex >= 1 && nIndex <= 12)
				nMask |= anMonthsMask[nIndex - 1];
		}

		m_nMonthMask = nMask;
	}
	
	public ScheduleInterface createSchedule()
	{
		long lStartTime = getStartTime();
		long lStartDate = getStartDate();
		
		Trace.logInfo("ScheduleInfo:createSchedule", "StartTime=" + lStartTime);
		Trace.logInfo("ScheduleInfo:createSchedule", "StartDate=" + lStartDate);
		CalendarHelper.getCombinedDate(lStartDate, lStartTime);
		
		// Calendar in the configured i18n timezone; defaults to now unless both start date and time are set
		Calendar calendarStart = Calendar.getInstance(DSViewI18n.getTimeZone());
		// Start date and time are only combined when both are non-zero; otherwise the schedule
		// starts from the current time.
		if(lStartTime != 0 && lStartDate != 0)
			calendarStart.setTimeInMillis(CalendarHelper.getCombinedDate(lStartDate, lStartTime));
		// Seconds and milliseconds are zeroed so runs fall on whole minutes.
		calendarStart.set(Calendar.SECOND, 0);
		calendarStart.set(Calendar.MILLISECOND, 0);
		
		DateFormat dfClient = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, DSViewI18n.getLocale());
		dfClient.setTimeZone(TimeZone.getTimeZone("GMT"));
		Trace.logInfo("ScheduleInfo:createSchedule", "GMT task start is - " + dfClient.format(calendarStart.getTime()));
		dfClient.setTimeZone(DSViewI18n.getTimeZone());
		Trace.logInfo("ScheduleInfo:createSchedule", ("Client task start is - " + dfClient.format(calendarStart.getTime()) + " TimeZone is " + DSViewI18n.getTimeZone().getDisplayName()));
		Trace.logInfo("ScheduleInfo:createSchedule", "Type=" + m_nType);
		// SCHEDULED_TYPE_STARTUP and SCHEDULED_TYPE_CRON have no case and fall to the run-now
		// default.
		switch (m_nType)
		{
		case SCHEDULED_TYPE_RUN_ONCE:
			Trace.logInfo("ScheduleInfo:createSchedule", "DailySchedule - Run Once");
			// An interval of 0 marks a single run; run-now uses the same form.
			return new DailySchedule(calendarStart.getTime(), 0);
		case SCHEDULED_TYPE_DAILY:
			switch (m_nDailySubType)
			{
				// Weekdays Only
				case RUN_WEEKDAYS:
					Trace.logInfo("ScheduleInfo:createSchedule", "DailySchedule - Weekdays");
					return new DailySchedule(calendarStart.getTime(), RUN_WEEKDAYS);
				// Every N Days
				case RUN_EVERY_N_DAYS:
					Trace.logInfo("ScheduleInfo:createSchedule", "DailySchedule - Every " + m_nDailyInterval + " days");
					return new DailySchedule(calendarStart.getTime(), m_nDailyInterval);
				case RUN_EVERYDAY:
				default:
					// Every Day
					Trace.logInfo("ScheduleInfo:createSchedule", "DailySchedule - Every Day");
					return new DailySchedule(calendarStart.getTime(), RUN_EVERYDAY);
			}
		case SCHEDULED_TYPE_WEEKLY:
			return new WeeklySchedule(calendarStart.getTime(), m_nWeeklyInterval, m_nDayMask);
		case SCHEDULED_TYPE_MONTHLY:
			switch (m_nMonthlySubType)
			{
				case WEEKDAY_OF_WEEK:
					Trace.logInfo("ScheduleInfo:createSchedule", "Monthly - Day " + m_nWeekday + " of week " + m_nWeekOfMonth
							+ "MonthMask=" + m_nMonthMask);
					return new MonthlySchedule(calendarStart.getTime(), m_nWeekOfMonth, m_nWeekday, m_nMonthMask);

				case DAY_OF_MONTH:
				default:
					Trace.logInfo("ScheduleInfo:createSchedule", "Monthly - MonthMask=" + m_nMonthMask);
					// Retry for months that are too short for the requested day (at most 36 attempts)
					for (int month = 0; month < 36; month++)
					{
						if (calendarStart.get(Calendar.DAY_OF_MONTH) == m_nDayOfMonth)
						{
							break;
						}
						calendarStart.set(Calendar.DAY_OF_MONTH, m_nDayOfMonth);
					}
					return new MonthlySchedule(calendarStart.getTime(), m_nMonthMask);
			}
		case SCHEDULED_TYPE_PERIODIC:
			switch(m_nPeriodicSubType)
			{
				// Hours
				case 2:
					Trace.logInfo("ScheduleInfo:createSchedule", "PeriodicSchedule - Run Every " + m_nPeriodicHourInterval + " Hours");
					return new PeriodicSchedule(calendarStart.getTime(), 2, m_nPeriodicHourInterval);
				// Minutes
				default:
					Trace.logInfo("ScheduleInfo:createSchedule", "PeriodicSchedule - Run Every " + m_nPeriodicMinuteInterval + " Minutes");
					return new PeriodicSchedule(calendarStart.getTime(), 1, m_nPeriodicMinuteInterval);
			}
		case SCHEDULED_TYPE_RUN_NOW:
		default:
			Trace.logInfo("ScheduleInfo:createSchedule", "DailySchedule - Run Now");
			return new DailySchedule(calendarStart.getTime(), 0);

		}
	}
}
