/*
 * A date-only variant of the date/time control that hides the time fields.
 */
package com.valtarex.dsview.server.taglib.control;

public class DateControlTag extends DateTimeControlTag
{
    @Override
    public boolean isDateVisible()
    {
        return true;
    }

    @Override
    public boolean isTimeVisible()
    {
        return false;
    }
}
