package com.valtarex.dsview.server.service.sched;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A day-of-month schedule runs on its base day in every chosen month that has that day.
 */
public class MonthlyScheduleTest
{
    @Test
    public void theNextRunAfterTheLastOfJanuaryIsInFebruary()
    {
        MonthlySchedule schedule = new MonthlySchedule(
                new GregorianCalendar(2026, Calendar.JANUARY, 15, 10, 0).getTime(), 0x0FFF);
        assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 15, 10, 0).getTime(),
                schedule.getNextExecutionTime(new GregorianCalendar(2026, Calendar.JANUARY, 31, 12, 0).getTime()));
    }
}
