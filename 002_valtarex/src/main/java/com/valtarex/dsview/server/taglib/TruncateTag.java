/*
 * Writes its body text unchanged when it is shorter than the EL-evaluated length. Otherwise it
 * writes a shortened copy ending in an ellipsis, inside a span whose title holds the full text.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag that truncates text.
 */
public class TruncateTag extends BodyTagSupport {
    private static final String TRUNCATION_STRING = "...";                          // String to append to truncated text.

    private String m_szLength;

    public TruncateTag() {
        super();
    }

    public void setLength(String szLength) {
        m_szLength = szLength;
    }

    public int doEndTag() throws JspException {
        JspWriter out = pageContext.getOut();
        // Without buffered body content, the body is treated as empty text.
        String szContent = bodyContent == null ? "" : bodyContent.getString();
        // With no length attribute the limit is Integer.MAX_VALUE, so the text is never shortened.
        int nMaxLength = ELEvaluator.evaluateInt(m_szLength, pageContext, Integer.MAX_VALUE);

        int nContentLength = szContent.length();

        try {
            // Text exactly at the limit is also shortened: with length 10, a 10-character body
            // becomes its first 7 characters plus ..., which is 10 characters in total.
            if (nContentLength < nMaxLength)
                out.write(szContent);
            else {
                String szTruncContent = szContent.substring(0, nMaxLength - TRUNCATION_STRING.length()) + TRUNCATION_STRING;

                out.write("<span title=\"" + toAttributeValue(szContent) + "\">");
                out.write(szTruncContent);
                out.write("</span>");
            }
            return EVAL_PAGE;
        }
        catch (IOException ioe) {
            throw new JspException(ioe);
        }
    }

    /**
     * Escapes quotes and angle brackets so the full text can sit inside the double-quoted title
     * attribute without ending it.
     */
    private static String toAttributeValue(String szText) {
        StringBuilder sb = new StringBuilder(szText.length());
        for (int i = 0; i < szText.length(); i++) {
            char c = szText.charAt(i);
            switch (c) {
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
