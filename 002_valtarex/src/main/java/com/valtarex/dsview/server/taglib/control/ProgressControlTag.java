/*
 * Streams a progress page. The start fragment is sent and flushed at once, and the response writer
 * is kept in the request attribute _responseOut. While the body runs, the static methods use that
 * writer to push script blocks that call setProgressMessage and setProgressStatus on the page,
 * each reporting whether writing still succeeds.
 */
package com.valtarex.dsview.server.taglib.control;

import java.io.PrintWriter;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

public class ProgressControlTag extends AbstractControlTag
{
    public int doStartTag() throws JspException
    {
        try
        {
            // Must run before any static method is called, since they all read this attribute.
            pageContext.getRequest().setAttribute("_responseOut", pageContext.getResponse().getWriter());
            inlineInclude("taglib.control.progress.start");
            // Flushing the JSP buffer lets the start fragment reach the writer ahead of the
            // scripts written straight to it.
            pageContext.getOut().flush();
            Thread.sleep(10);
            writeScript(pageContext.getRequest(), "");
            return EVAL_BODY_INCLUDE;
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
    }

    public int doEndTag() throws JspException
    {
        try
        {
            inlineInclude("taglib.control.progress.end");
            pageContext.getOut().flush();
            return EVAL_PAGE;
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
    }

    private static boolean writeScript(ServletRequest request, String szScript)
    {
        PrintWriter writer = (PrintWriter) request.getAttribute("_responseOut");
        writer.print("<script type='text/javascript'>//<![CDATA[\r\n" + szScript + "\r\n//]]>\r\n</script>");
        // checkError flushes the writer and reports whether any write has failed, so false here
        // means writing failed.
        return !writer.checkError();
    }

    public static boolean isActive(ServletRequest request)
    {
        // Writes an empty script block as a probe of whether the response can still be written.
        return writeScript(request, "");
    }

    public static boolean setMessage(ServletRequest request, String szMessage)
    {
        // escape for a single-quoted JavaScript string
        szMessage = szMessage.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
        return writeScript(request, "setProgressMessage('" + szMessage + "');");
    }

    public static boolean setStatus(ServletRequest request, int nStatus)
    {
        // The status is sent as a quoted string, so 50 becomes '50'.
        return writeScript(request, "setProgressStatus('" + nStatus + "');");
    }
}
