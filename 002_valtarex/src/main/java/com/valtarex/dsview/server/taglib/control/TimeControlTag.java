package com.valtarex.dsview.server.taglib.control;

/**
 * The TimeControlTag lets you edit a the time of calendar.<br>
 * It always renders a time field<br>
 * An example usage is :<br>
 * <br>
 * &lt;control:timecontrol text="Time What time shall we meet:"
 * field="time"/&gt;
 * <br>
 */
public class TimeControlTag extends DateTimeControlTag
{
    /**
     * Only the time part is shown; the date part is never rendered by this control.
     */
    public boolean isDateVisible()
    {
        return false;
    }
    
    public boolean isTimeVisible()
    {
        return true;
    }
}
