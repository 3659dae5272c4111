/*
 * Holds a BMC timestamp in milliseconds, orders timestamps by that value, and renders them through
 * the localized resource bundle. Rendering takes one of three forms: fixed invalid text for -1,
 * seconds since BMC initialization for values up to 0x02000000, or a date with short date and
 * medium time in GMT for larger values.
 */
package com.valtarex.osa.ipmi;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * IPMITimestamp - Compensates for BMC timestamps that aren't strictly timestamps but rather
 * simply a count from power up.
 */
public class IPMITimestamp implements Comparable
{
    /**
     * Milliseconds; when built from a Calendar this is its epoch time.
     */
    private long m_lTimestamp;

    private static final TimeZone TIMEZONE_GMT = TimeZone.getTimeZone("GMT");

    public IPMITimestamp(Calendar calendar)
    {
        // Stores the Calendar's instant in epoch milliseconds, so its time zone does not change
        // the stored value.
        m_lTimestamp = calendar.getTime().getTime();
    }

    public IPMITimestamp(long lTimestamp)
    {
        m_lTimestamp = lTimestamp;
    }

    public long getValue()
    {
        return m_lTimestamp;
    }

    public String toString()
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // -1 marks an invalid timestamp.
        if (m_lTimestamp == -1) {
            return rb.getString("units.ipmi.timestamp.invalid");
        }
        if (m_lTimestamp <= 0x02000000)
        { // Values this close to the epoch are treated as time since BMC initialization
            // Example: 5500 ms gives 5.500 seconds.
            long lSeconds = m_lTimestamp / 1000;
            long lMilliseconds = m_lTimestamp - (lSeconds * 1000);
            // Whole seconds use the pattern without milliseconds; for example, 7000 gives 7
            // seconds.
            if (lMilliseconds != 0)
            {
                String szPattern = rb.getString("units.ipmi.timestamp.bmcinit.sec.msec");
                return MessageFormat.format(szPattern, new Long(lSeconds), new Long(
                        lMilliseconds));
            }
            else
            {
                String szPattern = rb.getString("units.ipmi.timestamp.bmcinit.sec");
                return MessageFormat.format(szPattern, new Long(lSeconds));
            }
        }
        
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
                DSViewI18n.getLocale());
        // Formatted in GMT, so the same value reads the same whatever the JVM's default zone is.
        df.setTimeZone(TIMEZONE_GMT);
        return df.format(new Date(m_lTimestamp));
    }

    /**
     * A null argument returns 1, so null sorts before any timestamp; an argument that is not an
     * IPMITimestamp throws ClassCastException.
     */
    public int compareTo(Object obj)
    {
        if (obj == null)
        {
            return 1;
        }

        IPMITimestamp ipmit = (IPMITimestamp) obj;
        if(m_lTimestamp < ipmit.getValue())
        {
            return -1;
        }
        else if(m_lTimestamp > ipmit.getValue())
        {
            return 1;
        }
        else
        {
            // must be equals
            return 0;
        }
    }
}
