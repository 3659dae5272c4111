package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * A set of utility methods for dealing with dates, time, and durations.
 * <ul>
 * <li>diffCal(Calendar, Calendar, int) - difference between two Calendars
 * in the given field</li>
 * <li>shiftTimeZone(Date, TimeZone, TimeZone) - converts a Date object to be
 * appropriate for a different time zone</li>
 * <li>getCalendar(Date) - converts Date object to Calendar object</li>
 * <li>copyTime(Calendar src, Calendar dest) - in place function that copies the
 * time part of one Calendar object over to another</li>
 * <li>getAmPmMarkerValues(Locale) - gets an array of localized strings that
 * represent 12 hour clock am/pm text</li>
 * <li>isAmPmMarkerVisible(Locale) - test to indicate if am/pm string should be
 * shown in time of day along with hour:mins</li>
 * <li>isAmPmMarkerFirst(Locale) - test to indicate if am/pm string should be
 * show before or after the time</li>
 * <li>getAmPmMarker(long, Locale, TimeZone) - returns am/pm string in the correct
 * locale</li>
 * <li>getHourValues(Locale) - an array of hour values as strings for a given
 * locale</li>
 * <li>getMinuteValues(Locale) - an array of minute values as strings for a
 * given locale</li>
 * <li>getTimeSeparator(Locale) - get time separator for a locale, example ":"
 * for en_US</li>
 * <li>getDate(long, Locale, TimeZone) - get date representation for a timezone,
 * expected input is UTC time in millis, output is a date string formatted for
 * the specified locale and timezone</li>
 * <li>getCombinedDate(long, long) - combines one date element from a UTC time
 * and one time element from a UTC time, result is in UTC time</li>
 * <li>getWeekdays(Locale, int) - convenience routine returns the localized
 * names of week days in preferred order of first day in week</li>
 * <li>getMonthsOfYear(Locale, int) - convenience routine returns the localized
 * names of months in standard calendar order</li>
 * </ul>
 */
public class CalendarHelper
{
    private CalendarHelper() {

    }

    /**
     * Compute the difference between two calendars in the given field
     * 
     * @param calNow
     *            the 'NOW' to diff against
     * @param calStart
     *            the start time for the diff
     * @param nField
     *            the field you want to get the difference in
     * @return the number of whole field units from calStart to calNow
     */
    public static int diffCal(Calendar calNow, Calendar calStart, int nField) {
        // Starting step of 256 units; it is halved after each overshoot, so the loop runs until a
        // step of 1 has also overshot and integer halving gives 0.
        int nStep = 0x100;

        // Cloned so the caller's calendar is not moved by the add calls below.
        calNow = (Calendar) calNow.clone();
        Date dStart = calStart.getTime();

        int nDiff = 0;

        // Step back from 'now' in large steps, halving the step each time
        // it would go past the start time
        while (nStep != 0) {
            // Is 'now' still not before the start time after stepping back
            // by the field difference ?
            calNow.add(nField, -nStep);
            // A step is accepted only while 'now' minus the step is not before the start, so the
            // result counts whole units and is 0 when calNow is before calStart. Example: 5 days
            // apart, steps 256..8 fail, 4 passes, 2 fails, 1 passes, giving 5.
            if (calNow.getTime().before(dStart)) {
                // No ... put it back
                calNow.add(nField, nStep);

                // Next search window
                nStep /= 2;
            }
            else {
                // Start time not reached yet ... so increase
                nDiff += nStep;
            }
        }

        // A step is tried again after it is accepted, so a gap above 256 units is covered by
        // repeating the 256 step.
        return nDiff;
    }

    /**
     * Corrects a date object that represents a time in a one timezone to an
     * equivalent date for a different timezone. Other methods depend upon the
     * date object's internal representation matching the constraint of always
     * being in UTC time.
     * 
     * @param date
     *            reference input date
     * @param src
     *            original timezone the date was constructed under
     * @param dst
     *            timezone to adjust the date to
     * @return an equivalent Date under the dst TimeZone
     */

    public static Date shiftTimeZone(Date date, TimeZone src, TimeZone dst) {
        // The wall-clock fields read in src are written into dst, so the instant changes by the
        // offset between the zones. Example: 10:00 read in UTC and set in a zone at UTC+2 gives an
        // instant two hours earlier.
        GregorianCalendar gcSrc = new GregorianCalendar(src);
        GregorianCalendar gcDst = new GregorianCalendar(dst);
        gcSrc.setTime(date);

        gcDst.set(Calendar.YEAR, gcSrc.get(Calendar.YEAR));
        // DAY_OF_YEAR with YEAR fixes the date without setting MONTH or DAY_OF_MONTH separately.
        gcDst.set(Calendar.DAY_OF_YEAR, gcSrc.get(Calendar.DAY_OF_YEAR));
        gcDst.set(Calendar.HOUR_OF_DAY, gcSrc.get(Calendar.HOUR_OF_DAY));
        gcDst.set(Calendar.MINUTE, gcSrc.get(Calendar.MINUTE));
        gcDst.set(Calendar.SECOND, gcSrc.get(Calendar.SECOND));
        gcDst.set(Calendar.MILLISECOND, gcSrc.get(Calendar.MILLISECOND));
        // Fields not set above, such as ERA, keep the values of the current time in dst.
        return gcDst.getTime();
    }

    /**
     * Convert a Date object into a Calendar object
     * 
     * @param date
     *            a Date to convert to a calendar
     * @return a Calendar the same as the input
     */
    public static Calendar getCalendar(Date date) {

        // Uses the default time zone and locale, so field reads on the result depend on the host
        // settings.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Overlay the time part of a given Calendar onto another
     * Calendar
     * 
     * @param calSrc
     *            the time source
     * @param calDst
     *            the destination for the time
     */
    public static void copyTime(Calendar calSrc, Calendar calDst) {
        // Date fields of calDst are left as they are; only the time of day is replaced.
        calDst.set(Calendar.HOUR_OF_DAY, calSrc.get(Calendar.HOUR_OF_DAY));
        calDst.set(Calendar.MINUTE, calSrc.get(Calendar.MINUTE));
        calDst.set(Calendar.SECOND, calSrc.get(Calendar.SECOND));
        calDst.set(Calendar.MILLISECOND, calSrc.get(Calendar.MILLISECOND));
    }

    /**
     * Retrieve a localized array of AM, PM strings
     * 
     * @param locale
     *            the locale to retrieve strings for
     * @return an array(0) will be AM, array(1) will be PM
     */
    public static String[] getAmPmMarkerValues(Locale locale) {
        DateFormatSymbols dfs = new DateFormatSymbols(locale);
        return dfs.getAmPmStrings();
    }

    /**
     * Test is the locale shows am/pm marker along with the hour and minute of
     * the time
     * 
     * @param locale
     *            the locale to test
     * @return true if am/pm string should be shown along with hour:minute
     */

    public static boolean isAmPmMarkerVisible(Locale locale) {
        String szPattern = getTimePattern(DateFormat.SHORT, locale);

        // Any 'a' in the short pattern counts, including one inside quoted literal text.
        if (szPattern.indexOf("a") != -1)
            return true;
        else
            return false;
    }

    /**
     * Test if the am/pm marker should be shown before or after the hour minute
     * representation of time. This tests theory that it should be either before
     * always of after always
     * 
     * @param locale
     *            the locale to test
     * @return true if am/pm string should be shown before the hour:minute
     */

    public static boolean isAmPmMarkerFirst(Locale locale) {
        String szPattern = getTimePattern(DateFormat.SHORT, locale);

        // Only an 'a' at the very start of the pattern counts as first; a leading space or quoted
        // text makes this false.
        if (szPattern.indexOf("a") == 0)
            return true;
        else
            return false;
    }

    /**
     * Get the am/pm string based on the given time in the locale specified
     * 
     * @param locale
     *            the locale to test
     * @return am/pm string based on the locale and time
     */

    public static String getAmPmMarker(long lValue, Locale locale, TimeZone tz) {

        // A pattern of four or more 'a' letters formats the same am/pm text as a single 'a'.
        SimpleDateFormat sdfAmPm = new SimpleDateFormat("aaaa", locale);
        sdfAmPm.setTimeZone(tz);
        return sdfAmPm.format(new Date(lValue));

    }

    /**
     * Get an array of hour values for the specified locale. If the locale is
     * 12hr, this will return values 1-12.
     * 
     * @param locale
     *            the locale to get values for
     * @return array of localized strings that are each hour for the locale's
     *         preferred time style
     */

    public static String[] getHourValues(Locale locale) {
        String szHourPattern = getHourPattern(locale);
        DateFormat dfHours = new SimpleDateFormat(szHourPattern, locale);
        // HOUR (0-11) is used when the locale shows am/pm, otherwise HOUR_OF_DAY (0-23).
        int nField = isAmPmMarkerVisible(locale) ? Calendar.HOUR : Calendar.HOUR_OF_DAY;
        boolean bOneBased = false;
        // Patterns with h or k show 1-based hours, so the value is raised by one before
        // formatting. Example: HOUR 0..11 with "h" sets 1..12; 12 then rolls to hour 0 on the
        // half-day and formats as 12.
        if (szHourPattern.indexOf("h") != -1 || szHourPattern.indexOf("k") != -1) {
            bOneBased = true;
        }

        // The calendar uses the application locale rather than the locale argument; only the
        // formatter uses that argument.
        Calendar calendar = Calendar.getInstance(DSViewI18n.getLocale());
        int nMin = calendar.getMinimum(nField);
        int nMax = calendar.getMaximum(nField);

        // One entry per value of the field: 12 for HOUR, 24 for HOUR_OF_DAY.
        String[] aszHours = new String[nMax - nMin + 1];
        for (int nHour = nMin; nHour <= nMax; ++nHour) {
            if (bOneBased) {
                calendar.set(nField, nHour + 1); // Get around 12 didn't parse &
                                                 // 24 only to 23 not 24
            }
            else {
                calendar.set(nField, nHour);
            }
            aszHours[nHour - nMin] = dfHours.format(calendar.getTime());
        }

        return aszHours;
    }

    /**
     * Get the hour string based on time and locale
     * 
     * @param locale
     *            the locale to test
     * @return hour string based on the locale and time
     */

    public static String getHour(long lValue, Locale locale, TimeZone tz) {

        String szHourPattern = getHourPattern(locale);
        DateFormat dfHours = new SimpleDateFormat(szHourPattern, locale);
        dfHours.setTimeZone(tz);
        return dfHours.format(new Date(lValue));

    }

    /**
     * Get an array of minute values for the specified locale. These are 0-59,
     * formatted for the specific locale
     * 
     * @param locale
     *            the locale to get values for
     * @return array of localized strings that are minute for the locale's
     *         preferred time style
     */

    public static String[] getMinuteValues(Locale locale) {
        // The "mm" pattern always pads to two digits, so entries are "00" to "59".
        SimpleDateFormat sdfMinutes = new SimpleDateFormat("mm", locale);
        Calendar calendar = Calendar.getInstance();
        String[] aszMinutes = new String[60];
        for (int nMinute = 0; nMinute < 60; ++nMinute) {
            calendar.set(Calendar.MINUTE, nMinute);
            aszMinutes[nMinute] = sdfMinutes.format(calendar.getTime());
        }

        return aszMinutes;
    }

    /**
     * Get the minute string based on time and locale
     * 
     * @param locale
     *            the locale to test
     * @return minute string based on the locale and time
     */

    public static String getMinute(long lValue, Locale locale, TimeZone tz) {

        SimpleDateFormat sdfMinutes = new SimpleDateFormat("mm", locale);
        sdfMinutes.setTimeZone(tz);
        return sdfMinutes.format(new Date(lValue));

    }

    /**
     * Get the time separator for a locale, e.g. ":" for en_US
     * 
     * @param locale
     *            the locale
     * @return the time separator
     */
    public static String getTimeSeparator(Locale locale) {
        String szTimePattern = getTimePattern(DateFormat.SHORT, locale);
        // Takes the text between the last hour letter and the next minute letter. Example: "h:mm
        // a" gives ":" and "HH.mm" gives ".".
        Pattern pattern = Pattern.compile(".*[HhKk](.*?)m.*");
        Matcher matcher =pattern.matcher(szTimePattern);
        if (matcher.matches()) {
            return matcher.group(1);
        } else {
            // Also reached when getTimePattern returns an empty string.
            return ":"; // default ":"
        }
    }

    /**
     * Get the date string based on time and locale
     * 
     * @param lValue
     *            the date to processes
     * @param locale
     *            the locale to test
     * @return date string based on the locale and time
     */

    public static String getDate(long lValue, Locale locale, TimeZone tz) {

        DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale);
        df.setTimeZone(tz);
        return df.format(new Date(lValue));

    }

    /**
     * Get a new utc time that takes the date portion of one time in utc and the
     * time portion of another time in utc
     * 
     * @param lDate
     *            the utc time to extract date portion from i.e. could be start
     *            date
     * @param lTime
     *            the utc time to extract time portion from i.e. could be the
     *            start date of next day
     * @return an input date with the time portion of an input time in utc
     */

    public static long getCombinedDate(long lDate, long lTime) {

        // date and time are read in the application's time zone
        Calendar calendarDate = Calendar.getInstance(DSViewI18n.getTimeZone());
        // Both values are read in the application time zone, so the time of day is taken as
        // wall-clock time there, not in UTC.
        calendarDate.setTimeInMillis(lDate);
        Calendar calendarTime = Calendar.getInstance(DSViewI18n.getTimeZone());
        calendarTime.setTimeInMillis(lTime);

        copyTime(calendarTime, calendarDate);

        return calendarDate.getTimeInMillis();

    }

    /**
     * Determine an hour pattern for a locale The hour patterns are in order of
     * preference to use. Use the first one defined in the short date string
     * format. If not found, default to 24 hour time.
     * 
     * @param locale
     *            the locale to get hour pattern for
     * @return a string with the pattern used to display the hours of time
     */

    private static String getHourPattern(Locale locale) {
        // The two-letter forms come first because indexOf on a single letter would also match
        // inside the doubled form and give the wrong padding.
        final String[] aszHourPatterns = new String[] {
                "hh" /* 12 hr: 1-12 */,
                "HH" /* 24 hr: 00-23 */,
                "KK" /* 12 hr: 00-11 */,
                "kk" /* 24 hr: 1-24 */,
                "h" /* 12 hr: 1-12 */,
                "H" /* 24 hr: 0-23 */,
                "K" /* 12 hr: 0-11 */,
                "k" /* 24 hr: 1-24 */
        };

        String szTimePattern = getTimePattern(DateFormat.SHORT, locale);
        for (int n = 0; n < aszHourPatterns.length; ++n) {
            // Plain substring search, so letters inside quoted literals in the pattern also match.
            if (szTimePattern.indexOf(aszHourPatterns[n]) != -1) {
                return aszHourPatterns[n];
            }
        }

        // Reached when no hour letter is found, which includes an empty pattern from
        // getTimePattern.
        Trace.logInfo( "CalendarHelper:getHourPattern", "Defaulting to HH 00-23" );
        return "HH";
    }

    /**
     * Get a time pattern for a locale and TimeStyle
     * 
     * @param nStyle
     *            the style of time pattern desired i.e. DateFormat.SHORT
     * @param locale
     *            the locale to get time pattern for
     * @return a time pattern or empty string "" if lookup fails
     */
    private static String getTimePattern(int nStyle, Locale locale) {
        // Callers get an empty string when the format is not a SimpleDateFormat, so their searches
        // find nothing and they take their default branch.
        String szPattern = "";

        // retrieve locale specific time format
        DateFormat df = SimpleDateFormat.getTimeInstance(nStyle, locale);

        if (df instanceof SimpleDateFormat) {
            // get string time pattern
            SimpleDateFormat sdf = (SimpleDateFormat) df;
            szPattern = sdf.toPattern();
        }
        else {
            Trace.logError( "CalendarHelper:getPattern", "No SimpleDateFormat for locale" + locale.toString() );
        }

        return szPattern;
    }

    /**
     * Get a list of weekdays where the first day of week is the first item.
     * Note this will be in use locale.
     * 
     * @param locale
     *            the locale to get day names for
     * @param nStyle
     *            the style of localized names for the days, use DateFormat.
     *            SHORT or DateFormat.LONG
     * @return a list of weekdays as strings as required for nStyle
     */
    public static String[] getWeekdays(Locale locale, int nStyle) {

        DateFormat dateformat;
        if (nStyle == DateFormat.SHORT) {
            dateformat = new SimpleDateFormat("EEE", locale);
        }
        else {
            dateformat = new SimpleDateFormat("EEEE", locale);
        }

        Calendar calendar = Calendar.getInstance(locale);

        int nFirstDay = calendar.getFirstDayOfWeek();
        int anDaysInWeek[];
        // Only Sunday and Monday starts are handled; a locale with any other first day gets the
        // Monday-first order.
        if (nFirstDay == Calendar.SUNDAY) {
            anDaysInWeek = new int[] {
                    Calendar.SUNDAY,
                    Calendar.MONDAY,
                    Calendar.TUESDAY,
                    Calendar.WEDNESDAY,
                    Calendar.THURSDAY,
                    Calendar.FRIDAY,
                    Calendar.SATURDAY };
        }
        else {
            anDaysInWeek = new int[] {
                    Calendar.MONDAY,
                    Calendar.TUESDAY,
                    Calendar.WEDNESDAY,
                    Calendar.THURSDAY,
                    Calendar.FRIDAY,
                    Calendar.SATURDAY,
                    Calendar.SUNDAY };
        }

        String[] aszDaysInWeek = new String[anDaysInWeek.length];
        for (int n = 0; n < aszDaysInWeek.length; ++n) {
            int nDay = anDaysInWeek[n];
            // The calendar keeps its current week, so each day is formatted from a date inside
            // that week.
            calendar.set(Calendar.DAY_OF_WEEK, nDay);
            String szDayDescription = dateformat.format(calendar.getTime());
            aszDaysInWeek[n] = szDayDescription;
        }

        return aszDaysInWeek;
    }

    /**
     * Get a list of months of the year in a standard calendar order.
     * 
     * @param locale
     *            the locale to get month names for
     * @param nStyle
     *            the style of localized names for the days, use DateFormat.
     *            SHORT or DateFormat.LONG
     * @return a list of months as strings as required for nStyle
     */
    public static String[] getMonthsOfYear(Locale locale, int nStyle) {

        DateFormat dateformat;
        if (nStyle == DateFormat.SHORT)
            dateformat = new SimpleDateFormat("MMM", locale);
        else
            dateformat = new SimpleDateFormat("MMMM", locale);

        int anMonthsOfYear[] = new int[] {
                Calendar.JANUARY,
                Calendar.FEBRUARY,
                Calendar.MARCH,
                Calendar.APRIL,
                Calendar.MAY,
                Calendar.JUNE,
                Calendar.JULY,
                Calendar.AUGUST,
                Calendar.SEPTEMBER,
                Calendar.OCTOBER,
                Calendar.NOVEMBER,
                Calendar.DECEMBER };

        Calendar calendar = Calendar.getInstance(locale);

        String[] aszMonthsOfYear = new String[anMonthsOfYear.length];
        for (int n = 0; n < aszMonthsOfYear.length; ++n) {
            int nMonth = anMonthsOfYear[n];
            calendar.set(Calendar.MONTH, nMonth);
            // The day is forced to 1 after the month because a day such as 31 would roll a shorter
            // month into the next one.
            calendar.set(Calendar.DAY_OF_MONTH, 1); // Just incase the day of
                                                    // the month is greater than
                                                    // the max day of month
            String szMonthDescription = dateformat.format(calendar.getTime());
            aszMonthsOfYear[n] = szMonthDescription;
        }

        return aszMonthsOfYear;
    }

    /**
     * Style value for a short duration format.
     */

    public static final int STYLE_SHORT_DURATION = 1;

    /**
     * Convenience routine for returning a duration formatted with the
     * duration (or countdown, if negative) patterns of the resource bundle.
     * 
     * @param nStyle
     *            duration style, STYLE_SHORT_DURATION ...
     * @param lDuration
     *            a time duration value in milliseconds
     * @return a string representing duration or count down.
     */
    public static String getFormattedDuration(int nStyle, long lDuration) {

        ResourceBundle rb = DSViewI18n.getResourceBundle();

        boolean bNeg = (lDuration < 0);
        if (bNeg)
            lDuration = -lDuration;

        // Milliseconds are truncated to whole seconds before the split.
        Number number = new Long(lDuration / 1000);

        // Whole seconds are split into days, hours, minutes and seconds. Example: 90061000 ms
        // gives 90061 s, which is 1 day, 1 hour, 1 minute, 1 second.
        int nDays = number.intValue() / (24 * 60 * 60);
        int nHours = (number.intValue() - nDays * (24 * 60 * 60)) / (60 * 60);
        int nMins = (number.intValue() - nDays * (24 * 60 * 60) - nHours * (60 * 60)) / 60;
        int nSecs = number.intValue() - nDays * (24 * 60 * 60) - nHours * (60 * 60) - nMins * 60;

        // WARNING: The "duration.style.short.{xxx} MUST be in the resources
        // bundle !!!
        Object aoParams[] = null;
        String szPattern = "";
        // The day value is passed only when it is non-zero, so the noDays patterns take three
        // arguments and the withDays patterns take four.
        if (nDays != 0) {
            aoParams = new Object[] {
                    new Integer(nDays),
                    new Integer(nHours),
                    new Integer(nMins),
                    new Integer(nSecs) };

            // A negative duration picks the countdown keys; the numbers themselves are always
            // non-negative.
            szPattern = rb.getString(bNeg ? "countdown.style.short.withDays" : "duration.style.short.withDays");
        }
        else {
            aoParams = new Object[] {
                    new Integer(nHours),
                    new Integer(nMins),
                    new Integer(nSecs) };

            szPattern = rb.getString(bNeg ? "countdown.style.short.noDays" : "duration.style.short.noDays");

        }

        // MessageFormat fills {0}, {1}, ... in the order of aoParams.
        String szDuration = MessageFormat.format(szPattern, aoParams);

        return szDuration;

    }

}
