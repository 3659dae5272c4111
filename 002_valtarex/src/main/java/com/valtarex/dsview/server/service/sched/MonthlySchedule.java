package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * MonthlySchedule is a generic Schedule that allows for a Task to be executed
 * once a month on a specific day. The variables and constructors that are used
 * to determine what day and time the Task should run are defined below.
 */
public class MonthlySchedule implements ScheduleInterface {

    /**
     * The search spans at most 35 years of months before giving up and returning null.
     */
    private static final int MAX_YEARS = 35;
    private static final int MAX_MONTHS = MAX_YEARS * 12;

    private static final long serialVersionUID = -3829484899597211363l;

    /**
     * Bit n stands for month n in Calendar's 0-based numbering, so JANUARY (0) maps to 0x01.
     */
    public static final int JAN_MASK = 0x01;
    public static final int FEB_MASK = 0x02;
    public static final int MAR_MASK = 0x04;
    public static final int APR_MASK = 0x08;
    public static final int MAY_MASK = 0x10;
    public static final int JUN_MASK = 0x20;
    public static final int JUL_MASK = 0x40;
    public static final int AUG_MASK = 0x80;
    public static final int SEP_MASK = 0x100;
    public static final int OCT_MASK = 0x200;
    public static final int NOV_MASK = 0x400;
    public static final int DEC_MASK = 0x800;

    // GMT time zone
    private static final TimeZone m_tzGMT = TimeZone.getTimeZone("GMT+0000");

    private Date m_baseDate;
    private int m_nMonthMask;
    /**
     * -1 in both marks the day-of-month form; the other constructor fills them in for the nth
     * weekday form.
     */
    private int m_nWeek = -1;
    private int m_nDayOfWeek = -1;

    /**
     * Creates a new MonthlySchedule with the given day of the month to run on.
     * This date is determined from the Date passed in.
     * 
     * @param dBase
     *            Date to use to grab relative info relating to what day of the
     *            month, and time of day. <b>Note</b>: that the date used here
     *            is in local time, and will be converted in the GMT time zone.
     *            Once the date has been converted to GMT, then the time and
     *            hour values will be used to determine when the task should be
     *            run.
     * @param nMonthMask
     *            Bit mask where each bit corresponds to a specified month in
     *            which the Task should be run (0=January, 1=February, etc).
     *            Please note that all of the months may be ORed together to
     *            specify various months.
     */
    public MonthlySchedule(Date dBase, int nMonthMask) {

        // local time zone
        TimeZone tzLocal = TimeZone.getDefault();

        // Shifted to GMT before the search; the base date moves forward to the first month that is
        // in the mask.
        m_baseDate = CalendarHelper.shiftTimeZone(dBase, tzLocal, m_tzGMT);

        m_nMonthMask = nMonthMask;

        Calendar cal = Calendar.getInstance(m_tzGMT);
        cal.setTime(m_baseDate);

        int nMonth = cal.get(Calendar.MONTH);

        for (int nMonOff = 0; nMonOff < (MAX_MONTHS); nMonOff++) {
            Calendar calTest = (Calendar) cal.clone();

            calTest.add(Calendar.MONTH, nMonOff);

            int nTestMonth = calTest.get(Calendar.MONTH);

            // Month add can carry over at month ends; skipped when the computed month differs from
            // the expected one.
            if ((nTestMonth % 12) != ((nMonth + nMonOff) % 12)) {
                continue;
            }
            // Skipped when the month is too short for the base day, for example the 31st in a
            // 30-day month, because add clamps the day.
            if (calTest.get(Calendar.DAY_OF_MONTH) != cal
                    .get(Calendar.DAY_OF_MONTH)) {
                continue;
            }

            if ((m_nMonthMask & (1 << (nTestMonth - Calendar.JANUARY))) == 0) {
                continue;
            }

            m_baseDate = calTest.getTime();
            return;
        }
    }

    /**
     * Creates a new MonthlySchedule with the given parameters.
     * 
     * @param dBase
     *            Date to use to grab relative info relating to what day of the
     *            month, and time of day. <b>Note</b>: that the date used here
     *            is in local time, and will be converted in the GMT time zone.
     *            Once the date has been converted to GMT, then the time and
     *            hour values will be used to determine when the task should be
     *            run.
     * @param nWeek
     *            Week number in the month in which the Task should run.
     * @param nDoW
     *            Day of the week. Valid values are Calendar.SUNDAY,
     *            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
     *            Calendar.THURSDAY, Calendar.FRIDAY or Calendar.SATURDAY.
     * @param nMonthMask
     *            Bit mask where each bit corresponds to a specified month in
     *            which the Task should be run (0=January, 1=February, etc).
     *            Please note that all of the months may be ORed together to
     *            specify various months.
     */
    public MonthlySchedule(Date dBase, int nWeek, int nDoW, int nMonthMask) {
        // local time zone
        TimeZone tzLocal = TimeZone.getDefault();

        m_baseDate = CalendarHelper.shiftTimeZone(dBase, tzLocal, m_tzGMT);

        m_nWeek = nWeek;
        m_nDayOfWeek = nDoW;
        m_nMonthMask = nMonthMask;
        // The base becomes the first occurrence on or after dBase; the week fields must be set
        // first, since getNextExecutionTime reads them.
        m_baseDate = CalendarHelper.shiftTimeZone(getNextExecutionTime(dBase),
                tzLocal, m_tzGMT);
    }

    /**
     * Gets the execution time of the task in the monthly schedule
     * 
     * @return The execution time of the task
     */
    @Override
    public Date getNextExecutionTime(Date date) {

        Date baseDate = CalendarHelper.shiftTimeZone(m_baseDate, m_tzGMT,
                TimeZone.getDefault());

        // An empty mask never runs, so no time is returned.
        if (m_nMonthMask == 0) {
            return null;
        }

        // Before the base, the base itself is the next run.
        if (date.before(baseDate)) {
            return baseDate;
        }
        
        Calendar calStart = CalendarHelper.getCalendar(baseDate);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);

        Calendar cal = CalendarHelper.getCalendar(date);
        // Keeps the date of the given time and takes the clock time from the base.
        CalendarHelper.copyTime(calStart, cal);

        int nMonth = cal.get(Calendar.MONTH);

        for (int nMonOff = 0; nMonOff < (MAX_MONTHS); nMonOff++) {
            Calendar calTest = (Calendar) cal.clone();

            calTest.add(Calendar.MONTH, nMonOff);

            int nTestMonth = calTest.get(Calendar.MONTH);

            if ((nTestMonth % 12) != ((nMonth + nMonOff) % 12)) {
                continue;
            }
            if (m_nWeek == -1) {
                // The day-of-month form skips months too short for the base day, as in the
                // constructor.
                if (calTest.getActualMaximum(Calendar.DAY_OF_MONTH) < calStart
                        .get(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
            }

            if ((m_nMonthMask & (1 << (nTestMonth - Calendar.JANUARY))) == 0) {
                continue;
            }

            if (m_nWeek != -1) {
                // From day 1, moves forward to the first wanted weekday, then on by whole weeks;
                // for example the 5th Monday that runs past the month end falls back one week to
                // the last one.
                calTest.set(Calendar.DAY_OF_MONTH, 1);
                int nOff = m_nDayOfWeek - calTest.get(Calendar.DAY_OF_WEEK);

                if (nOff < 0)
                    nOff += 7;

                calTest.add(Calendar.DAY_OF_MONTH, nOff);

                calTest.add(Calendar.WEEK_OF_MONTH, m_nWeek - 1);

                if (calTest.get(Calendar.MONTH) != nTestMonth) {
                    calTest.add(Calendar.WEEK_OF_MONTH, -1);
                }
            } else {
                // Restores the base's day of month after the month shift.
                calTest.set(Calendar.DAY_OF_MONTH, calStart
                        .get(Calendar.DAY_OF_MONTH));
            }

            // An occurrence earlier than the given time in the current month makes the loop try
            // the next month.
            if (calTest.getTime().before(date)) {
                continue;
            }

            return calTest.getTime();
        }

        return null;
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

    /**
     * Returns true if the schedule has no next scheduled execution time,
     * otherwise false will be returned.
     * 
     * @return True if there is no next scheduled execution time, false
     *         otherwise.
     */
    @Override
    public boolean isOneTime() {
        return false;
    }

    @Override
    public String getDescription() {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Date startDate = CalendarHelper.shiftTimeZone(m_baseDate, m_tzGMT,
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

        String szMonthSep = rb.getString("month.separator");
        String szMonths = "";
        for (int nMonth = Calendar.JANUARY; nMonth <= Calendar.DECEMBER; nMonth++) {
            if (isScheduledOnMonth(nMonth)) {
                if (szMonths.length() > 0) {
                    szMonths += szMonthSep;
                }
                szMonths += rb.getString("month.short." + nMonth);
            }
        }
        if (m_nWeek != -1) {
            String szWeekOfMonth = rb.getString("weeks.of.month." + m_nWeek);
            String szDayOfWeek = rb.getString("day.of.week.long."
                    + m_nDayOfWeek);
            szPattern = rb
                    .getString("tasks.schedule.monthly.dayofweekinmonth");
            mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
            Object[] aoParams1 = { szStartTime, szWeekOfMonth, szDayOfWeek,
                    szMonths, szStartDate };
            return mf.format(aoParams1, new StringBuffer(), null).toString();
        } else {
            GregorianCalendar calendar = new GregorianCalendar(TimeZone
                    .getDefault(), DSViewI18n.getLocale());
            calendar.setTime(startDate);
            int nDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            szPattern = rb.getString("tasks.schedule.monthly.dayofmonth");
            mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
            Object[] aoParams1 = { szStartTime, new Integer(nDayOfMonth),
                    szMonths, szStartDate };
            return mf.format(aoParams1, new StringBuffer(), null).toString();
        }
    }

    /**
     * Indicates whether this schedule is run on a specific month or not.
     * 
     * @return true if the schedule is run on the month, false otherwize.
     */
    private boolean isScheduledOnMonth(int nMonth) {
        switch (nMonth) {
        case Calendar.JANUARY:
            return (m_nMonthMask & MonthlySchedule.JAN_MASK) != 0;

        case Calendar.FEBRUARY:
            return (m_nMonthMask & MonthlySchedule.FEB_MASK) != 0;

        case Calendar.MARCH:
            return (m_nMonthMask & MonthlySchedule.MAR_MASK) != 0;

        case Calendar.APRIL:
            return (m_nMonthMask & MonthlySchedule.APR_MASK) != 0;

        case Calendar.MAY:
            return (m_nMonthMask & MonthlySchedule.MAY_MASK) != 0;

        case Calendar.JUNE:
            return (m_nMonthMask & MonthlySchedule.JUN_MASK) != 0;

        case Calendar.JULY:
            return (m_nMonthMask & MonthlySchedule.JUL_MASK) != 0;

        case Calendar.AUGUST:
            return (m_nMonthMask & MonthlySchedule.AUG_MASK) != 0;

        case Calendar.SEPTEMBER:
            return (m_nMonthMask & MonthlySchedule.SEP_MASK) != 0;

        case Calendar.OCTOBER:
            return (m_nMonthMask & MonthlySchedule.OCT_MASK) != 0;

        case Calendar.NOVEMBER:
            return (m_nMonthMask & MonthlySchedule.NOV_MASK) != 0;

        case Calendar.DECEMBER:
            return (m_nMonthMask & MonthlySchedule.DEC_MASK) != 0;

        default:
            return false;
        }

    }

    @Override
    public ScheduleInfo getScheduleInfo() {
        ScheduleInfo si = new ScheduleInfo();
        Date startDate = CalendarHelper.shiftTimeZone(m_baseDate, m_tzGMT,
                TimeZone.getDefault());
        si.setStartDate(startDate.getTime());
        si.setStartTime(startDate.getTime());

        // Type 5 is monthly; months are reported 1-based (January is "1"), and subtype 2 is the
        // nth weekday, 1 the day of month.
        si.setType(5);
        ArrayList list = new ArrayList();
        for (int n = 0; n < 12; n++) {
            if (isScheduledOnMonth(n)) {
                list.add(Integer.toString(n + 1));
            }
        }
        String[] aszMonths = (String[]) list.toArray(new String[0]);
        si.setMonths(aszMonths);

        if (m_nWeek != -1) {
            si.setMonthlySubType(2);
            si.setWeekOfMonth(m_nWeek);
            si.setWeekday(m_nDayOfWeek);
        } else {
            si.setMonthlySubType(1);
            GregorianCalendar calendar = new GregorianCalendar(TimeZone
                    .getDefault(), DSViewI18n.getLocale());
            calendar.setTime(startDate);
            int nDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            si.setDayOfMonth(nDayOfMonth);
        }
        return si;
    }
}
