/*
 * Asks a cron schedule for its next run after noon on a day in March. The expected answer, 00:00
 * on the first of January of the next year, shows that a month value of 1 means January and not
 * Calendar's zero-based February.
 */
package com.valtarex.dsview.server.service.sched;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The month field of a cron schedule counts months from 1, January being 1.
 */
public class CronScheduleTest
{
    @Test
    public void aScheduleForJanuaryRunsInJanuary()
    {
        CronSchedule schedule = new CronSchedule("0", "0", "1", "1", "*");
        // GregorianCalendar months count from 0, so the named constants are used here rather than
        // numbers.
        Calendar calFrom = new GregorianCalendar(2026, Calendar.MARCH, 10, 12, 0);
        Calendar calNext = Calendar.getInstance();
        calNext.setTime(schedule.getNextExecutionTime(calFrom.getTime()));
        assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 1, 0, 0).getTime(), calNext.getTime());
    }
}
