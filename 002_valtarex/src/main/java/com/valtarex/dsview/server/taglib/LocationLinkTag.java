/*
 * Renders a link back to a URL that LocationSaveTag stored in the session, wrapping the tag body
 * in an anchor. For each evaluated key, the session map holds a pair: the saved URL and the name
 * of a target-oid parameter. When that name is set and the request carries a DbBean under the
 * navigation-target key, the parameter's old value is cut out of the URL and the bean's oid is
 * appended. A missing map, entry or URL skips the body and writes nothing.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LocationLinkTag extends BodyTagSupport {
    /**
     * Same value as LocationSaveTag.LOCATIONS_KEY, so this tag reads the map that LocationSaveTag
     * writes.
     */
    static final String LOCATIONS_KEY = "_locations_";                               // Key to retrieve the locations Map.
    static final String NAVIGATION_TARGET_KEY = "_navigation_target_";              // Key to use in getting a DbBean object.  If found, its oid replaces the target parameter in the href.

    private String m_szKey;
    private String m_szStyle;
    private String m_szStyleClass;
    /**
     * Set only just before the opening anchor is written, so doEndTag closes an anchor only if
     * doStartTag opened one. It is reset at each start because tag instances may be reused.
     */
    private boolean m_bOutputTag;

    public LocationLinkTag() {
        super();
    }

    public void setKey(String szKey) {
        m_szKey = szKey;
    }

    public void setStyle(String szStyle) {
        m_szStyle = szStyle;
    }

    public void setStyleClass(String szStyleClass) {
        m_szStyleClass = szStyleClass;
    }

    public int doStartTag() throws JspException {
        m_bOutputTag = false;

        Map mUrls = (Map) pageContext.getSession().getAttribute(LOCATIONS_KEY);
        if (mUrls == null)
            return SKIP_BODY;

        String data[] = (String[]) mUrls.get(ELEvaluator.evaluateString(m_szKey, pageContext));
        if (data == null)
            return SKIP_BODY;
        String szUrl = data[0];
        if (szUrl == null)
            return SKIP_BODY;

        if (data[1] != null && pageContext.getRequest().getAttribute(NAVIGATION_TARGET_KEY) != null) {
            // Example: for the URL /a.do?x=1&t=5&y=2 and parameter t, the code finds &t= and the
            // next &, leaving /a.do?x=1&y=2, and then appends &t= plus the oid. For /a.do?t=5 the
            // cut leaves /a.do, so ? is used as the separator instead.
            int nIdx = szUrl.indexOf('?' + data[1] + '=');
            if (nIdx == -1)
                nIdx = szUrl.indexOf('&' + data[1] + '=');
            if (nIdx != -1) {
                int nIdx2 = szUrl.indexOf('&', nIdx + 1);
                if (nIdx2 == -1)
                    szUrl = szUrl.substring(0, nIdx);
                else
                    szUrl = szUrl.substring(0, nIdx + 1) + szUrl.substring(nIdx2 + 1);
            }

            DbBean bean = (DbBean) pageContext.getRequest().getAttribute(NAVIGATION_TARGET_KEY);
            szUrl += (szUrl.indexOf('?') == -1 ? '?' : '&');
            szUrl += data[1] + "=" + bean.getOid();
        }

        String szStyle = ELEvaluator.evaluateString(m_szStyle, pageContext);
        String szStyleClass = ELEvaluator.evaluateString(m_szStyleClass, pageContext);

        try {
            m_bOutputTag = true;

            JspWriter out = pageContext.getOut();
            out.write("<a href='");
            // Keep quotes from the saved query string from closing the attribute.
            out.write(szUrl.replace("'", "%27"));
            out.write("'");
            if (szStyle != null) {
                out.write(" style='");
                out.write(szStyle);
                out.write("'");
            }

            if (szStyleClass != null) {
                out.write(" class='");
                out.write(szStyleClass);
                out.write("'");
            }

            out.write(">");
            return EVAL_BODY_INCLUDE;
        }
        catch (IOException e) {
            throw new JspException(e);
        }
    }

    public int doEndTag() throws JspException {
        if (m_bOutputTag) {
            try {
                JspWriter out = pageContext.getOut();
                out.write("</a>");
            }
            catch (IOException e) {
                throw new JspException(e);
            }
        }

        return EVAL_PAGE;
    }
}
