/*
 * Sets HTTP caching headers from an EL-evaluated expires attribute, which is now, never, or an
 * offset in milliseconds from the current time. A result of zero or less selects headers that
 * forbid caching. A later instant sets Expires and a max-age counted in seconds until that
 * instant. The public attribute only adds the public directive to Cache-Control.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that handles setting the cache information in the response.
 */
public class TagSetCache extends TagSupport {
    /**
     * Integer.MAX_VALUE seconds expressed in milliseconds; the long literal makes the product be
     * computed in long arithmetic, which avoids int overflow.
     */
    private static long UNIX_END_OF_TIME = Integer.MAX_VALUE * 1000L;                   // Describes the most remote time in Unix.

    private String m_szExpires;
    private String m_szPublic;

    public TagSetCache() {
        super();
    }

    public void setExpires(String szExpires) throws JspException {
        m_szExpires = szExpires;
    }

    public void setPublic(String szPublic) throws JspException {
        m_szPublic = szPublic;
    }

    public int doEndTag() throws JspException {
        long expires = 0L;                                                              // 0 indicates no caching should be done.  Use jdk time for this value.

        // Figure out what date to set.
        String szExpires = ELEvaluator.evaluateString(m_szExpires, pageContext);
        // now maps to -1, which takes the no-cache branch and sends an Expires date just before
        // the epoch.
        if (szExpires.equals("now"))
            expires = -1L;
        else if (szExpires.equals("never"))
            expires = UNIX_END_OF_TIME;
        else {
            try {
                long time = Long.parseLong(szExpires);

                // Handle a bit of overflow/underflow.
                long curTime = System.currentTimeMillis();
                long expTime = curTime + time;
                // A positive offset whose sum wraps below the current time, or any sum past the
                // end of Unix time, is clamped to that end. A negative offset whose sum wraps
                // above the current time becomes 0, meaning no caching.
                if (((expTime < curTime) && (time > 0)) || (expTime > UNIX_END_OF_TIME))
                    expires = UNIX_END_OF_TIME;
                else if ((expTime > curTime) && (time < 0))
                    expires = 0L;
                else
                    expires = expTime;
            }
            catch (NumberFormatException nfe) {
                throw new JspException("Illegal format for 'expires' attribute: "+szExpires);
            }
        }

        // Get the public value.
        boolean bPublic = ELEvaluator.evaluateBoolean(m_szPublic, pageContext);

        // Set the cache information.
        HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
        if (expires <= 0) {
            response.addHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", expires);
            response.addHeader("Cache-Control", "no-cache, must-revalidate, max-age=0, s-maxage=0, "+(bPublic?"public":""));
        }
        else {
            // Example: an offset of 60000 gives an expiry one minute ahead and a max-age of about
            // 60 seconds.
            long secs = (expires - System.currentTimeMillis()) / 1000L;
            response.setDateHeader("Expires", expires);
            response.addHeader("Cache-Control", "must-revalidate, max-age="+secs+", s-maxage= "+secs+", "+(bPublic?"public":""));
        }

        return EVAL_PAGE;
    }
}
