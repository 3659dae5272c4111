/*
 * Renders a debug-mode fragment that reads the trace state through the "debugModeControl" request
 * attribute. The attribute holds this tag only while the include runs, and the previous value is
 * restored afterward.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.lib.debug.Trace;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class DebugModeTag extends AbstractControlTag
{
    /**
     * Reads Trace's setting on each call rather than a value captured earlier.
     */
    public boolean getTraceEnabled()
    {
        return Trace.isTraceEnabled();
    }

    @Override
    public int doEndTag() throws JspException
    {
        Object previousControl = pageContext.getAttribute("debugModeControl",
            PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("debugModeControl", this,
            PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.debugmode");
        }
        catch(Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if(previousControl == null)
                pageContext.removeAttribute("debugModeControl",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("debugModeControl", previousControl,
                    PageContext.REQUEST_SCOPE);
        }

        return EVAL_PAGE;
    }
}
