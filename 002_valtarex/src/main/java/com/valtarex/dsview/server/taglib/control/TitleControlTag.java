package com.valtarex.dsview.server.taglib.control;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * The TitleControlTag lets you use a label that is a title for a group of
 * fields.
 * <br>
 * This tag renders with the following properties:<br>
 *  - Nothing<br>
 *  <br>
 * An example usage is :<br>
 * <br>
 * &lt;control:title&gt;IP configuration&lt;/control:title&gt;<br>
 *
 */
public class TitleControlTag extends AbstractControlTag
{
    public String getLabel()
    {
        return bodyContent.getString();
    }

    public int doEndTag() throws JspException
    {
        // The previous request attribute is kept so nested titles restore the outer one
        // afterwards.
        Object oldTitleControl =
            pageContext.getAttribute("titleControl",
                PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("titleControl", this,
            PageContext.REQUEST_SCOPE);
        try
        {
            inlineInclude("taglib.control.title");
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            // Runs even when the include fails, so the request never keeps pointing at this
            // finished tag.
            if ( oldTitleControl == null )
                pageContext.removeAttribute("titleControl",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("titleControl", oldTitleControl,
                    PageContext.REQUEST_SCOPE);
        }
        return EVAL_PAGE;
    }
}
