/*
 * Renders a button link whose URL comes from a session map stored under "_locations_" and keyed by
 * the evaluated key attribute. Each map entry is a String array with the URL at index 0 and an
 * optional parameter name at index 1. When the request carries a "_navigation_target_" bean, any
 * existing value of that parameter is removed from the URL and the bean's oid is appended instead.
 * doStartTag records whether the button tag was started, so that doEndTag calls the superclass
 * only in that case.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.Map;

import javax.servlet.jsp.JspException;

public class LinkButtonControlTag
    extends ButtonControlTag
{
    static final String LOCATIONS_KEY = "_locations_";

    private String m_szKey;

    private boolean m_bOutputTag;

    public void setKey(String szKey)
    {
        m_szKey = szKey;
    }

    public int doStartTag()
        throws JspException
    {
        // Reset on every start so that a skipped render does not reuse the previous render's true
        // value.
        m_bOutputTag = false;

        Map mUrls = (Map)pageContext.getSession().getAttribute(LOCATIONS_KEY);
        // A missing map, a missing entry or a null URL all skip the tag and write nothing.
        if (mUrls == null)
        {
            return SKIP_BODY;
        }
        String [] data = (String [])mUrls.get(
            ELEvaluator.evaluateString(m_szKey, pageContext));

        String szUrl = "";
        if (data != null)
        {
            szUrl = data[0];
        }

        if (szUrl == null || data == null)
        {
            return SKIP_BODY;
        }

        if (data[1] != null &&
            pageContext.getRequest().getAttribute(
                "_navigation_target_") != null)
        {
            // For "a?id=1&x=2" with parameter "id", the match is at '?', the next '&' is found,
            // the URL becomes "a?x=2", and with oid 7 it ends as "a?x=2&id=7"; if the parameter is
            // last, the URL is cut at its '?' or '&'.
            int nIdx = szUrl.indexOf('?' + data[1] + '=');
            if (nIdx == -1)
            {
                nIdx = szUrl.indexOf('&' + data[1] + '=');
            }
            if (nIdx != -1)
            {
                int nIdx2 = szUrl.indexOf('&', nIdx + 1);
                if(nIdx2 == -1)
                {
                    szUrl = szUrl.substring(0, nIdx);
                }
                else
                {
                    szUrl = szUrl.substring(0,nIdx + 1) +
                        szUrl.substring(nIdx2 + 1);
                }
            }

            DbBean bean = (DbBean)pageContext.getRequest().getAttribute(
                "_navigation_target_");
            // '?' is used only when no query string is left after the removal; otherwise '&' is
            // used.
            szUrl += (szUrl.indexOf('?') == -1 ? '?' : '&');
            szUrl += data[1] + "=" + bean.getOid();
        }

        setHref(szUrl);

        m_bOutputTag = true;

        return super.doStartTag();
    }

    public int doEndTag()
        throws JspException
    {
        if (m_bOutputTag)
        {
            return super.doEndTag();
        }
        else
        {
            return EVAL_PAGE;
        }
    }
}
