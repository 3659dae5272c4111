/*
 * Computes run times for a schedule that repeats at a fixed time of day: once, on weekdays only,
 * every day, or every n days. The start date is stored after CalendarHelper.shiftTimeZone converts
 * it from the default time zone to GMT, and every method converts it back before use.
 * getNextExecutionTime places the start's time of day on the requested date and then applies the
 * period rule. getDescription and getScheduleInfo report the same period cases, in text and in
 * structured form.
 */
package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

public class DailySchedule implements ScheduleInterface {

    private static final long serialVersionUID = 3769631011632309868l;
    /**
     * These values are stored in m_nPeriod. Any value other than 0, -1 and 1 means "every n days",
     * and m_nPeriod is then used as the modulus in getNextExecutionTime.
     */
    public static final int RUN_ONCE = 0;
    public static final int RUN_WEEKDAYS = -1;
    public static final int RUN_EVERYDAY = 1;

    private Date m_startDate;
    private int m_nPeriod;

    /**
     * Zone used for the stored start date. m_startDate must always be converted back with the same
     * pair of zones before it is read.
     */
    private static final TimeZone m_tzGMT = TimeZone.getTimeZone("GMT+0000");

    public DailySchedule(Date startDate, int nPeriod) {
        m_nPeriod = nPeriod;
        m_startDate = CalendarHelper.shiftTimeZone(startDate, TimeZone
                .getDefault(), m_tzGMT);
    }

    @Override
    public Date getNextExecutionTime(Date date) {
        Date startDate = CalendarHelper.shiftTimeZone(m_startDate, m_tzGMT,
                TimeZone.getDefault());

        if (date.before(startDate)) {
            date = startDate;
        }
        // A date earlier than the start was moved to the start just above. So a one-time schedule
        // returns the start for any date up to and including it, and null for any date after it.
        if (m_nPeriod == RUN_ONCE) {
            // one time schedule
            return (date.equals(startDate)) ? date : null;
        }

        Calendar calStart = CalendarHelper.getCalendar(startDate);
        // Clearing seconds and milliseconds makes every computed run fall on a whole minute.
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);
        
        Calendar cal = CalendarHelper.getCalendar(date);
        CalendarHelper.copyTime(calStart, cal);
        // If the start's time of day has already passed on the requested day, the next run moves
        // to the following day, so the result is never earlier than date.
        if(cal.getTime().before(date)) {
            cal.add(Calendar.DATE, 1);
        }

        if (m_nPeriod == RUN_WEEKDAYS) {
            // A Saturday candidate advances two days to Monday, and a Sunday candidate advances
            // one day.
            while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                    || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                cal.add(Calendar.DATE, 1);
            }
            return cal.getTime();
        }

        // The day count from the start is aligned to a multiple of the period. For example, with a
        // period of 3 and a candidate 7 days after the start, 7 % 3 = 1, so 2 days are added and
        // the run lands 9 days after the start. A period of 1 always leaves a remainder of 0, so
        // the candidate is kept.
        int nDaysDiff = CalendarHelper.diffCal(cal, calStart, Calendar.DATE)
                % m_nPeriod;

        if (nDaysDiff > 0)
            cal.add(Calendar.DATE, m_nPeriod - nDaysDiff);

        return cal.getTime();

    }

    /**
     * Indicates whether the task runs when the scheduler starts.
     * 
     * @return Always false for this schedule.
     */
    @Override
    public boolean getRunOnStartup() {
        return false;
    }

    @Override
    public boolean isOneTime() {
        return m_nPeriod == RUN_ONCE;
    }

    @Override
    public String getDescription() {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Date startDate = CalendarHelper.shiftTimeZone(m_startDate, m_tzGMT,
                TimeZone.getDefault());
        DateFormat dfDate = SimpleDateFormat.getDateInstance(
                DateFormat.SHORT, DSViewI18n.getLocale());
        dfDate.setTimeZone(DSViewI18n.getTimeZone());
        String szStartDate = dfDate.format(startDate);
        DateFormat dfTime = SimpleDateFormat.getTimeInstance(DateFormat.SHORT,
                DSViewI18n.getLocale());
        dfTime.setTimeZone(DSViewI18n.getTimeZone());
        String szStartTime = dfTime.format(startDate);
        String szPattern;
        MessageFormat mf;
        // Each case uses its own bundle key. Only the every-n-days pattern receives the period,
        // and it is passed as the second argument.
        switch (m_nPeriod) {
        case RUN_ONCE:
            szPattern = rb.getString("tasks.schedule.daily.runonce");
            mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
            Object[] aoParams = { szStartTime, szStartDate };
            return mf.format(aoParams, new StringBuffer(), null).toString();

        case RUN_WEEKDAYS:
            szPattern = rb.getString("tasks.schedule.daily.weekdays");
            mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
            Object[] aoParams1 = { szStartTime, szStartDate };
            return mf.format(aoParams1, new StringBuffer(), null).toString();

        case RUN_EVERYDAY:
            szPattern = rb.getString("tasks.schedule.daily.everyday");
            mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
            Object[] aoParams2 = { szStartTime, szStartDate };
            return mf.format(aoParams2, new StringBuffer(), null).toString();

        default:
            szPattern = rb.getString("tasks.schedule.daily.days");
            mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
            Object[] aoParams3 = { szStartTime, new Integer(m_nPeriod),
                    szStartDate };
            return mf.format(aoParams3, new StringBuffer(), null).toString();
        }
    }

    @Override
    public ScheduleInfo getScheduleInfo() {
        ScheduleInfo si = new ScheduleInfo();
        Date startDate = CalendarHelper.shiftTimeZone(m_startDate, m_tzGMT,
                TimeZone.getDefault());
        // Both the start date and the start time are set from the same millisecond value.
        si.setStartDate(startDate.getTime());
        si.setStartTime(startDate.getTime());
        // Uses the same three named cases and default as getDescription. Only the every-n-days
        // default also records the interval.
        switch (m_nPeriod) {
        case RUN_ONCE:
            si.setType(1);
            break;

        case RUN_WEEKDAYS:
            si.setType(3);
            si.setDailySubType(-1);
            break;
        case RUN_EVERYDAY:
            si.setType(3);
            si.setDailySubType(1);
            break;
        default:
            si.setType(3);
            si.setDailySubType(2);
            si.setDailyInterval(m_nPeriod);
            break;
        }
        return si;
    }

}
