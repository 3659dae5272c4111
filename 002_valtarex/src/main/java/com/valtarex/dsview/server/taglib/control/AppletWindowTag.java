/*
 * Collects param elements from nested AppletParamTags, then renders an applet window fragment that
 * reads this tag back through the "appletWindow" request attribute. doStartTag clears the params,
 * child tags append during the body, and doEndTag publishes the tag, includes the fragment and
 * restores the earlier attribute, so nested windows don't overwrite each other.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class AppletWindowTag extends AbstractControlTag
{
    private String m_szTitle;
    private String m_szParams;

    public void setTitle(String szTitle)
    {
        m_szTitle = szTitle;
    }

    public String getTitle() throws JspException
    {
        return ELEvaluator.evaluateString(m_szTitle, pageContext);
    }

    public String getParams()
    {
        return m_szParams;
    }

    @Override
    public int doStartTag()
    {
        // Reset on each start so a reused tag instance carries no params from an earlier use.
        m_szParams = "";
        return EVAL_BODY_BUFFERED;
    }

    /**
     * The ampersand is replaced first so entities added by later steps aren't escaped again, e.g.
     * a"b becomes a&quot;b, not a&amp;quot;b.
     */
    private String escape(String szValue)
    {
        return szValue.replaceAll("&", "&amp;").replaceAll("\"", "&quot;")
            .replaceAll("<", "&lt;").replaceAll(">", "&gt;")
            .replaceAll("\r", "&#013;").replaceAll("\n", "&#010;");
    }

    /**
     * Substring test on the user-agent header; it excludes any agent that isOpera also matches.
     */
    public boolean isMozilla()
    {
        return ((HttpServletRequest)pageContext.getRequest())
            .getHeader("user-agent").indexOf("Gecko") != -1 && !isOpera();
    }

    public boolean isMSIE()
    {
        return ((HttpServletRequest)pageContext.getRequest())
            .getHeader("user-agent").indexOf("MSIE") != -1 && !isOpera();
    }

    public boolean isOpera()
    {
        return ((HttpServletRequest)pageContext.getRequest())
            .getHeader("user-agent").indexOf("Opera") != -1;
    }

    /**
     * For name w and value 1 < 2 this appends <param name="w" value="1 &lt; 2" />.
     */
    protected void addParam(String szName, String szValue)
    {
        m_szParams += "<param name=\"" + escape(szName) + "\" value=\""
            + escape(szValue) + "\" />";
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Saved so the finally block can restore an outer window's attribute, or remove the
        // attribute if none was set.
        Object previousWindow = pageContext.getAttribute("appletWindow",
            PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("appletWindow", this,
            PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.appletWindow");
        }
        catch(Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if(previousWindow == null)
                pageContext.removeAttribute("appletWindow",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("appletWindow", previousWindow,
                    PageContext.REQUEST_SCOPE);
        }

        return EVAL_PAGE;
    }
}
