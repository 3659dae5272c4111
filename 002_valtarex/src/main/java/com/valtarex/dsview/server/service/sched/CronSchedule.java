/*
 * Finds the next whole minute that matches a cron-style pattern and describes that pattern. The
 * constructor parses each of the five fields (minute, hour, day of month, month, day of week) into
 * a boolean table with one slot per value. getNextExecutionTime then walks forward from a given
 * date, checking the coarse fields first and jumping over whole months, days or hours that do not
 * match. The result is always a minute after the given date, or null if nothing matches within
 * about 35 years.
 */
package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class CronSchedule implements ScheduleInterface {

    /**
     * Search horizon of 35 years of 366 days in milliseconds. If no matching minute is found
     * within this span of the given date, getNextExecutionTime gives up and returns null.
     */
    private static long MAX_MILLIS = 35l * 366l * 24l * 60l * 60l * 1000l;
    private static final long serialVersionUID = 278365698092710142l;

    /**
     * Each table has one slot per field value. A value is stored at value % length, so month 12
     * lands in slot 0, day 31 lands in slot 0, and Sunday lands in slot 0.
     */
    private boolean[] m_abMin = new boolean[60];
    private boolean[] m_abHr = new boolean[24];
    private boolean[] m_abDoM = new boolean[31];
    private boolean[] m_abMon = new boolean[12];
    private boolean[] m_abDoW = new boolean[7];

    private String m_szCronDescription;

    public CronSchedule(String szMin, String szHr, String szDoM, String szMon,
            String szDoW) {
        m_szCronDescription = szMin + " " + szHr + " " + szDoM + " " + szMon
                + " " + szDoW;
        evaluate(m_abMin, szMin);
        evaluate(m_abHr, szHr);
        evaluate(m_abDoM, szDoM);
        evaluate(m_abMon, szMon);
        evaluate(m_abDoW, szDoW);
    }

    @Override
    public Date getNextExecutionTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Starting one minute later with seconds and milliseconds cleared makes the result a whole
        // minute strictly after date. For example, 10:07:30 starts the scan at 10:08:00.
        cal.add(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        while (true) {
            if ((cal.getTimeInMillis() - date.getTime()) >= MAX_MILLIS) {
                break;
            }
            // Calendar.MONTH is 0-based while cron months are 1-based; month 12 sits in slot 0.
            if (!m_abMon[(cal.get(Calendar.MONTH) + 1) % 12]) {
                // Setting the day to 1 before adding a month keeps a day such as 31 January from
                // being clamped. The scan restarts at midnight on the first of the next month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.add(Calendar.MONTH, 1);
                continue;
            }
            // A day must match both the day-of-month table and the day-of-week table. If either
            // fails, the scan jumps to the next midnight.
            if (!m_abDoM[cal.get(Calendar.DAY_OF_MONTH) % 31]
                    || !m_abDoW[cal.get(Calendar.DAY_OF_WEEK) - 1]) {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                continue;
            }
            if (!m_abHr[cal.get(Calendar.HOUR_OF_DAY)]) {
                cal.set(Calendar.MINUTE, 0);
                cal.add(Calendar.HOUR_OF_DAY, 1);
                continue;
            }
            if (m_abMin[cal.get(Calendar.MINUTE)]) {
                return cal.getTime();
            }
            cal.add(Calendar.MINUTE, 1);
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

    @Override
    public boolean isOneTime() {
        return false;
    }

    /**
     * Parses one comma-separated field. A blank field marks every slot. Otherwise each token is
     * either "*", "a-b" or a single number, optionally followed by "/n". Tokens add to the table,
     * so "5,10-12" marks 5, 10, 11 and 12. A non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void evaluate(boolean[] abValues, String szValues) {
        szValues = szValues.trim();
        if (szValues.length() == 0) {
            Arrays.fill(abValues, true);
            return;
        }
        Arrays.fill(abValues, false);

        StringTokenizer st = new StringTokenizer(szValues, ",");

        while (st.hasMoreTokens()) {
            String szToken = st.nextToken().trim();
            int nModBy = 1;
            int nLowEnd, nHighEnd;
            int nPos;
            int nIdx = szToken.indexOf('/');
            if (nIdx != -1) {
                // The step keeps only the values in the range that are divisible by n, not values
                // counted from the low end. For example, "10-20/5" marks 10, 15 and 20, while
                // "3-20/5" marks 5, 10, 15 and 20.
                nModBy = Integer.parseInt(szToken.substring(nIdx + 1).trim());
                szToken = szToken.substring(0, nIdx).trim();
            }

            nLowEnd = 0;
            nHighEnd = abValues.length - 1;
            nIdx = szToken.indexOf('-');
            if (nIdx != -1) {
                nLowEnd = Integer.parseInt(szToken.substring(0, nIdx).trim());
                nHighEnd = Integer.parseInt(szToken.substring(nIdx + 1).trim());
            } else if (!szToken.equals("*")) {
                nLowEnd = Integer.parseInt(szToken);
                nHighEnd = nLowEnd;
            }
            for (nPos = nLowEnd; nPos <= nHighEnd; nPos++) {
                if ((nPos % nModBy) == 0) {
                    abValues[nPos % abValues.length] = true;
                }
            }
        }
    }

    @Override
    public String getDescription() {
        // The message argument is the five fields exactly as passed to the constructor, joined
        // with single spaces.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szPattern = rb.getString("task.schedule.cron");
        MessageFormat mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
        Object[] aoParams = { m_szCronDescription };
        return mf.format(aoParams, new StringBuffer(), null).toString();
    }

    @Override
    public ScheduleInfo getScheduleInfo() {
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        scheduleInfo.setType(7);
        return scheduleInfo;
    }

}
