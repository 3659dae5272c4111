/*
 * Base class for the control tags in this package. Each subclass shown calls inlineInclude from
 * doEndTag to render a page fragment whose path is looked up in the resource bundle under a key.
 * The fragment's character output goes through a response wrapper into the tag's current
 * JspWriter, so it appears at the tag's position in the page.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class AbstractControlTag extends BodyTagSupport
{
    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown key, so a bad key
     * fails before any dispatch happens.
     */
    protected void inlineInclude(String szResource)
        throws ServletException, IOException
    {
        pageContext.getRequest()
            .getRequestDispatcher(
                DSViewI18n.getResourceBundle().getString(szResource))
            .include(pageContext.getRequest(),
                new IncludeHttpServletResponseWrapper(pageContext.getOut(),
                    (HttpServletResponse)pageContext.getResponse()));
    }
    
    /**
     * Offers the JspWriter as the response's only writer; binary output is refused.
     */
    private static class IncludeHttpServletResponseWrapper
        extends HttpServletResponseWrapper
    {
        private PrintWriter m_pw;

        public IncludeHttpServletResponseWrapper(JspWriter jspw,
            HttpServletResponse hsr)
        {
            super(hsr);
            // FilterWriter would otherwise forward the included resource's flush calls straight to
            // the JspWriter.
            m_pw = new PrintWriter(new FilterWriter(jspw)
            {
                @Override
                public void flush()
                {
                    // do nothing...can't flush JspWriters
                }
            });
        }

        @Override
        public PrintWriter getWriter()
        {
            return m_pw;
        }

        /**
         * An include that writes bytes fails here instead of writing outside the JspWriter.
         */
        @Override
        public ServletOutputStream getOutputStream()
        {
            throw new IllegalStateException(
                "Can't call getOutputStream on wrapper");
        }
    }
}
