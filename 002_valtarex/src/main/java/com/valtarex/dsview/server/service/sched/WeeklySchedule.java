package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * Runs on the days set in a day-of-week bit mask, every m_nWeeks weeks, at the time of day of the
 * base date. The base date is stored shifted into GMT.
 */
public class WeeklySchedule implements ScheduleInterface
{
    private static final long serialVersionUID = 2710554161825897880L;

    /**
     * Bit n stands for Calendar day n+1, Sunday=1 through Saturday=7. The loop at the end of
     * getNextExecutionTime relies on this mapping.
     */
    public static final int SUNDAY_MASK = 0x0001;

    public static final int MONDAY_MASK = 0x0002;

    public static final int TUESDAY_MASK = 0x0004;

    public static final int WEDNESDAY_MASK = 0x0008;

    public static final int THURSDAY_MASK = 0x0010;

    public static final int FRIDAY_MASK = 0x0020;

    public static final int SATURDAY_MASK = 0x0040;

    private static final TimeZone m_tzGMT = TimeZone.getTimeZone("GMT+0000");

    private int m_nDoWMask;

    private int m_nWeeks;

    private Date m_baseDate;

    public WeeklySchedule(Date baseDate, int nWeeks, int nDoWMask)
    {
        TimeZone tzLocal = TimeZone.getDefault();

        // Save the startDate for reference
        m_baseDate = CalendarHelper.shiftTimeZone(baseDate, tzLocal, m_tzGMT);

        m_nDoWMask = nDoWMask;
        // getNextExecutionTime is run here with a cycle of one week. The base thus becomes the
        // first masked day on or after baseDate, and only then is the real interval applied.
        m_nWeeks = 1; // Temporarily set to 1 for getNextExecutionTime() to work properly

        // Find the first execution time based on baseDate and set the base date.
        m_baseDate = CalendarHelper.shiftTimeZone(getNextExecutionTime(baseDate), tzLocal, m_tzGMT);
        m_nWeeks = nWeeks;
    }

    public Date getNextExecutionTime(Date date)
    {
        // An empty mask or a missing base date means the schedule never runs.
        if ((m_nDoWMask == 0) || (m_baseDate == null))
            return null;

        // Get the base date into the local time zone
        Date baseDate = CalendarHelper.shiftTimeZone(m_baseDate, m_tzGMT, TimeZone.getDefault());

        if (date.before(baseDate))
            return baseDate;

        // Get the base time used for computing schedule times from the
        // first day of the week of the base date according to the
        // current locale. This allows the StartTime attribute to be
        // a day of the week or a date and still produce the same
        // results.
        Calendar baseCal = CalendarHelper.getCalendar(baseDate);
        // Anchoring to the first day of the base week makes week differences count from a week
        // boundary. Only the time of day from the base is then copied into cal.
        baseCal.set(Calendar.DAY_OF_WEEK, baseCal.getFirstDayOfWeek());
        baseCal.set(Calendar.SECOND, 0);
        baseCal.set(Calendar.MILLISECOND, 0);

        // Get the current date/time into a calendar and normalize
        // the time to match the basePattern.
        Calendar cal = CalendarHelper.getCalendar(date);
        CalendarHelper.copyTime(baseCal, cal);
        // If the time adjusted date is not in the future then skip a day.
        if (cal.getTime().before(date))
            cal.add(Calendar.DATE, 1);

        // Compute how many weeks we are ahead of the current week.
        // We can use the truncated week configuration value here because
        // it is only used to compute how to adjust dates that are not in
        // the same week as the current day of week mask.
        int nWeeksDiff = CalendarHelper.diffCal(cal, baseCal, Calendar.WEEK_OF_YEAR) % m_nWeeks;

        // If we are in the same week as the valid DoW mask then we have
        // one of 2 choices
        //     If we can use the DoW mask then we use the first day on the
        //         list since it will be in the same week.
        //     If we cannot use the DoW mask then we move forward to the
        //         week of the next day in the nWeeks cycle.
        // If we are not in the same week as the valid DoW mask then we
        // move forward to the week of the next day in the nWeeks cycle.
        if (nWeeksDiff == 0)
        {
            for (;;)
            {
                int nMask;
                switch (cal.get(Calendar.DAY_OF_WEEK))
                {
                case Calendar.MONDAY:
                    nMask = MONDAY_MASK;
                    break;

                case Calendar.TUESDAY:
                    nMask = TUESDAY_MASK;
                    break;

                case Calendar.WEDNESDAY:
                    nMask = WEDNESDAY_MASK;
                    break;

                case Calendar.THURSDAY:
                    nMask = THURSDAY_MASK;
                    break;

                case Calendar.FRIDAY:
                    nMask = FRIDAY_MASK;
                    break;

                case Calendar.SATURDAY:
                    nMask = SATURDAY_MASK;
                    break;

                default:
                    // Sunday
                    nMask = SUNDAY_MASK;
                    break;
                }

                // If original day of the week is allowed in the mask, then we are done, use it.
                if ((m_nDoWMask & nMask) != 0)
                    return cal.getTime();

                // Try the next day.
                cal.add(Calendar.DAY_OF_WEEK, 1);

                // If we went past the end of the week, adjust our week modifier and move on
                if (cal.get(Calendar.DAY_OF_WEEK) == cal.getFirstDayOfWeek())
                {
                    // Reaching the end of an active week moves to the first day of the next active
                    // week, m_nWeeks - 1 weeks further on. The loop below then picks the first
                    // masked day in that week.
                    cal.add(Calendar.WEEK_OF_YEAR, m_nWeeks - 1);
                    break;
                }
            }
        }
        else
        {
            int nNumWeeks = m_nWeeks - nWeeksDiff;
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            cal.add(Calendar.WEEK_OF_YEAR, nNumWeeks);
        }

        // The current day of week is not in the mask. Find the first day
        // allowed that is in the future (will be the same week it there
        // is one).
        int nDoWShift = (cal.getFirstDayOfWeek() - 1);
        for (int nCnt = 0;  nCnt < 7;  nCnt++)
        {
            if ((m_nDoWMask & (1 << nDoWShift)) != 0)
            {
                // The calendar day of week constants are one line up from
                // the corresponding binary mask bit positions. This is why
                // Sunday is Calendar.SUNDAY (1) and Saturday is
                // Calendar.SATURDAY (7) (Sunday <= weekday <= Saturday).
                // We are removing one previously so we need to add it back.
                cal.set(Calendar.DAY_OF_WEEK, (nDoWShift + 1));
                break;
            }
            nDoWShift = (nDoWShift + 1) % 7;
        }

        return cal.getTime();
    }

    public boolean getRunOnStartup()
    {
        return false;
    }

    public boolean isOneTime()
    {
        return false;
    }

    public String getDescription()
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Date startDate = CalendarHelper.shiftTimeZone(m_baseDate, m_tzGMT, TimeZone.getDefault());

        DateFormat dfDate = SimpleDateFormat.getDateInstance(java.text.DateFormat.SHORT, DSViewI18n.getLocale());
        dfDate.setTimeZone(DSViewI18n.getTimeZone());
        String szStartDate = dfDate.format(startDate);

        DateFormat dfTime = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT, DSViewI18n.getLocale());
        dfTime.setTimeZone(DSViewI18n.getTimeZone());
        String szStartTime = dfTime.format(startDate);

        String szDaysOfWeekSep = rb.getString("day.of.week.separator");
        String szDaysOfWeek = "";
        // Day numbers 1 to 7 follow the Calendar constants, Sunday through Saturday, and select
        // the localized short day names.
        for (int nDayOfWeek = 1; nDayOfWeek <= 7; nDayOfWeek++)
            if (isScheduledOnDayofWeek(nDayOfWeek))
            {
                if (szDaysOfWeek.length() > 0)
                    szDaysOfWeek += szDaysOfWeekSep;
                szDaysOfWeek += rb.getString("day.of.week.short." + nDayOfWeek);
            }

        String szPattern = rb.getString("task.schedule.weekly");
        MessageFormat mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
        Object[] aoParams = new Object[] { szStartTime, szDaysOfWeek, Integer.valueOf(m_nWeeks), szStartDate };
        return mf.format(aoParams, new StringBuffer(), null).toString();
    }

    private boolean isScheduledOnDayofWeek(int nDayOfWeek)
    {
        switch (nDayOfWeek)
        {
        case 1:
            return (m_nDoWMask & SUNDAY_MASK) != 0;
        case 2:
            return (m_nDoWMask & MONDAY_MASK) != 0;
        case 3:
            return (m_nDoWMask & TUESDAY_MASK) != 0;
        case 4:
            return (m_nDoWMask & WEDNESDAY_MASK) != 0;
        case 5:
            return (m_nDoWMask & THURSDAY_MASK) != 0;
        case 6:
            return (m_nDoWMask & FRIDAY_MASK) != 0;
        case 7:
            return (m_nDoWMask & SATURDAY_MASK) != 0;
        }
        return false;
    }

    public ScheduleInfo getScheduleInfo()
    {
        ScheduleInfo si = new ScheduleInfo();
        Date startDate = CalendarHelper.shiftTimeZone(m_baseDate, m_tzGMT, TimeZone.getDefault());
        si.setStartDate(startDate.getTime());
        si.setStartTime(startDate.getTime());
        // weekly recurrence
        si.setType(4);
        si.setWeeklyInterval(m_nWeeks);
        ArrayList list = new ArrayList();

        // the days 1 (Sunday) to 7 (Saturday)
        for (int n = 1; n <= 7; n++)
        {
            if (isScheduledOnDayofWeek(n))
            {
                list.add(Integer.toString(n));
            }
        }
        String[] aszDays = (String[]) list.toArray(new String[0]);
        si.setWeekdays(aszDays);
        return si;
    }
}
