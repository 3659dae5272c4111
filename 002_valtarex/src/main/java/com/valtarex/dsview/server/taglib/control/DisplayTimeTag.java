/*
 * Writes the server's current time of day, with milliseconds, directly to the page output at the
 * end of the tag.
 */
package com.valtarex.dsview.server.taglib.control;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspException;

public class DisplayTimeTag extends AbstractControlTag
{    
    public static final String DATE_FORMAT_NOW = "HH:mm:ss:SSS";
    
    @Override
    public int doEndTag() throws JspException
    {
        try
        {
            Date dTime = new Date();
            // A local formatter avoids sharing a SimpleDateFormat across requests. It uses the JVM
            // default time zone, so the output looks like 14:05:09:042.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_NOW);
            String szCurrentTime = format.format(dTime);
            
            pageContext.getOut().write(szCurrentTime);
        }
        catch (IOException ioe)
        {
            throw new JspException(ioe);
        }
        // BodyTagSupport returns EVAL_PAGE here, so the rest of the page is still processed.
        return super.doEndTag();
    }
}
