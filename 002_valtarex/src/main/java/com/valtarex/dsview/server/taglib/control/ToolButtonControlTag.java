/*
 * Renders a toolbar button by handing itself to an included resource. The setters keep the raw
 * href and src attribute text, and the getters evaluate it as an expression against the page
 * context on each call. In doEndTag the tag puts itself in the request attribute
 * toolButtonControl, includes the resource named by the key taglib.control.tool.button, and then
 * restores whatever that attribute held before.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * The ToolButtonControlTag is used for tool bar buttons
 * <br>
 * This tag renders with the following properties:<br>
 *  - Hyperlink icon<br>
 *  - No label<br>
 *  <br>
 * An example usage is :<br>
 * <br>
 * &lt;control:tool.button href="http://www.google.com" src="../icons/google.png"&gt;<br>
 *     Go to google<br>
 * &lt;/control:tool.button&gt;<br>
 *  <br>
 */
public class ToolButtonControlTag extends AbstractControlTag
{
    private String m_szHref;
    private String m_szSrc;
    
    public void setHref(String szHref) throws JspException
    {
        m_szHref = szHref;
    }
    
    public void setSrc(String szSrc) throws JspException
    {
        m_szSrc = szSrc;
    }
    
    public String getHref() throws JspException
    {
        return ELEvaluator.evaluateString(m_szHref, pageContext);
    }
    
    public String getSrc() throws JspException
    {
        return ELEvaluator.evaluateString(m_szSrc, pageContext);
    }
    
    public String getLabel()
    {
        // Trimmed so that whitespace around the body text in the JSP does not reach the label.
        return bodyContent.getString().trim();
    }
    
    public int doEndTag() throws JspException
    {
        // Saved so that an outer tool button's attribute is put back after the include; if there
        // was none, the attribute is removed instead.
        Object oldToolButtonControl =
            pageContext.getAttribute("toolButtonControl",
                PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("toolButtonControl", this,
            PageContext.REQUEST_SCOPE);
        try
        {
            inlineInclude("taglib.control.tool.button");
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if ( oldToolButtonControl == null )
                pageContext.removeAttribute("toolButtonControl",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("toolButtonControl", oldToolButtonControl,
                    PageContext.REQUEST_SCOPE);
        }
        return EVAL_PAGE;
    }
}
