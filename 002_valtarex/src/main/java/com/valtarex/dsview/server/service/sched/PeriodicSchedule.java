package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * PeriodicSchedule is a generic Schedule that allows for a Task to run every
 * nPeriod minutes or hours starting from a specified date and time.
 */
public class PeriodicSchedule implements ScheduleInterface {

    public static final int TYPE_MINUTE = 1;
    public static final int TYPE_HOUR = 2;

    private int m_nType;

    private Date m_startDate;

    // GMT time zone
    private static final TimeZone m_tzGMT = TimeZone.getTimeZone("GMT+0000");

    private int m_nPeriod = 1;

    private static final long serialVersionUID = -2353240684151837560l;

    private boolean m_bRunOnStartup = false;

    /**
     * Creates a new PeriodicSchedule with the given start date, type and
     * period.
     * 
     * @param startDate
     *            Date at which the period should start from.
     * @param nType
     *            Type at which the task should run. The type is TYPE_MINUTE or
     *            TYPE_HOUR.
     * @param nPeriod
     *            Period (number of minute or hours) before the task gets
     *            executed. If the value of the nType is TYPE_MINUTE, then this
     *            corresponds to the number of minutes that the task should wait
     *            before being executed. If the value of the nType is TYPE_HOUR,
     *            then this corresponds to the number of hours that the task
     *            should wait before being executed.
     */
    public PeriodicSchedule(Date startDate, int nType, int nPeriod) {
        m_startDate = CalendarHelper.shiftTimeZone(startDate, TimeZone
                .getDefault(), m_tzGMT);
        m_nType = nType;
        m_nPeriod = nPeriod;
    }

    /**
     * Creates a new PeriodicSchedule with the given start date, type and
     * period.
     * 
     * @param startDate
     *            Date at which the period should start from.
     * @param nType
     *            Type at which the task should run. The type is TYPE_MINUTE or
     *            TYPE_HOUR.
     * @param nPeriod
     *            Period (number of minute or hours) before the task gets
     *            executed. If the value of the nType is TYPE_MINUTE, then this
     *            corresponds to the number of minutes that the task should wait
     *            before being executed. If the value of the nType is TYPE_HOUR,
     *            then this corresponds to the number of hours that the task
     *            should wait before being executed.
     * @param bRunOnStartup
     *            Indicates whether the task is allowed to run when the
     *            scheduler has loaded.
     */
    public PeriodicSchedule(Date startDate, int nType, int nPeriod,
            boolean bRunOnStartup) {
        m_startDate = CalendarHelper.shiftTimeZone(startDate, TimeZone
                .getDefault(), m_tzGMT);
        m_nType = nType;
        m_nPeriod = nPeriod;
        m_bRunOnStartup = bRunOnStartup;
    }

    /**
     * Gets the execution time of the task in the periodic schedule
     * 
     * @return The execution time of the task
     */
    @Override
    public Date getNextExecutionTime(Date dateBase) {
        // The period counts hours only for TYPE_HOUR; every other type counts minutes.
        int nField = (m_nType == TYPE_HOUR) ? Calendar.HOUR_OF_DAY : Calendar.MINUTE;

        DateFormat dfServer = SimpleDateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM, Locale
                        .getDefault());
        dfServer.setTimeZone(TimeZone.getDefault());
        Calendar calBase = CalendarHelper.getCalendar(dateBase);

        Trace.logInfo("PeriodicSchedule:getNextExecutionTime", "Base Date is - "
                + dfServer.format(calBase.getTime()));

        Date startDate = CalendarHelper.shiftTimeZone(m_startDate, m_tzGMT,
                TimeZone.getDefault());
        
        Calendar calStart = CalendarHelper.getCalendar(startDate);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);

        Trace.logInfo("PeriodicSchedule:getNextExecutionTime", "Start Date is - "
                + dfServer.format(calStart.getTime()));

        // Before the start, the next run is the start itself, with seconds cleared.
        if (dateBase.before(calStart.getTime())) {
            Trace
                    .logInfo("PeriodicSchedule:getNextExecutionTime",
                            "Base Before Start, Next is Start");
            return calStart.getTime();
        }

        // the next time is the diff rounded down to a multiple of the period,
        // plus one period
        int nDiff = CalendarHelper.diffCal(calBase, calStart, nField);
        // For example, start 10:00, base 10:25 and a period of 10 give a diff of 25, rounded to
        // 20, plus 10 makes 30, so 10:30. The result is always strictly after the base's whole
        // unit, so a base exactly on a boundary moves a full period on. A period of zero throws
        // ArithmeticException.
        int nDelta = ((nDiff / m_nPeriod) * m_nPeriod) + m_nPeriod;

        calStart.add(nField, nDelta);

        Trace.logInfo("PeriodicSchedule:getNextExecutionTime",
                "Next Execute is - " + dfServer.format(calStart.getTime()));

        return calStart.getTime();
    }

    /**
     * Gets the runOnStartup property value.
     * 
     * @return The runOnStartup property value.
     * @see #setRunOnStartup
     */
    @Override
    public boolean getRunOnStartup() {
        return m_bRunOnStartup;
    }

    /**
     * Sets the runOnStartup property value.
     * 
     * @param bRunOnStartup
     *            The new value for the property.
     * @see #getRunOnStartup
     */
    public void setRunOnStartup(boolean bRunOnStartup) {
        m_bRunOnStartup = bRunOnStartup;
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
        String szPattern = rb.getString("task.schedule.periodic." + m_nType);
        MessageFormat mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
        // The period is passed as text so MessageFormat does not apply locale number grouping.
        Object[] aoParams = { "" + m_nPeriod, szStartDate, szStartTime };
        return mf.format(aoParams, new StringBuffer(), null).toString();
    }

    @Override
    public ScheduleInfo getScheduleInfo() {
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        Date startDate = CalendarHelper.shiftTimeZone(m_startDate, m_tzGMT,
                TimeZone.getDefault());

        // Type 2 is periodic; any type other than TYPE_HOUR is reported as a minute interval.
        scheduleInfo.setType(2);
        scheduleInfo.setPeriodicSubType(m_nType);
        scheduleInfo.setStartDate(startDate.getTime());
        scheduleInfo.setStartTime(startDate.getTime());

        switch (m_nType) {
        case TYPE_HOUR:
            scheduleInfo.setPeriodicHourInterval(m_nPeriod);
            break;
        default:
            scheduleInfo.setPeriodicMinuteInterval(m_nPeriod);
            break;
        }
        return scheduleInfo;
    }
}
