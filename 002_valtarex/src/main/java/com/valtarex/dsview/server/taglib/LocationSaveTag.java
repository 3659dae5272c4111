/*
 * Records the URL of the current GET request in a per-session map under an EL-evaluated key, so
 * that LocationLinkTag can later render a link back to it. Each entry is a two-element array: the
 * URL with its query string, and the name of the parameter that LocationLinkTag replaces with a
 * target oid. Other request methods save nothing.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.lib.debug.Trace;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.action.ActionMapping;

public class LocationSaveTag extends TagSupport {
    public static final String LOCATIONS_KEY = "_locations_";                                // Key to retrieve the locations Map.

    private String m_szKey;
    private String m_szParam;

    public LocationSaveTag() {
        super();
    }

    public void setKey(String szKey) {
        m_szKey = szKey;
    }

    public void setTargetOidParameter(String szParam) {
        m_szParam = szParam;
    }

    public int doStartTag() throws JspException {
        // Only interested if this is a GET request.
        if (!((HttpServletRequest) pageContext.getRequest()).getMethod().equalsIgnoreCase("GET"))
            return SKIP_BODY;

        Map mUrls = (Map) pageContext.getSession().getAttribute(LOCATIONS_KEY);
        if (mUrls == null) {
            // Created lazily on the first save, and synchronized because concurrent requests of
            // one session share it.
            mUrls = Collections.synchronizedMap(new HashMap());
            pageContext.getSession().setAttribute(LOCATIONS_KEY, mUrls);
        }

        // Save the request in the map.
        String szUrl = (String)pageContext.getRequest().getAttribute("javax.servlet.include.request_uri");

        // A Struts action mapping stored on the request takes precedence over the include URI, so
        // the saved URL points at the action path plus .do. The full request URL is the last
        // fallback.
        ActionMapping am = (ActionMapping) pageContext.getRequest().getAttribute("_dsview.actionMapping");
        if(am != null) {
            szUrl = ((HttpServletRequest) pageContext.getRequest()).getContextPath() + am.getPath() + ".do";
        }

        if (szUrl == null)
            szUrl = ((HttpServletRequest) pageContext.getRequest()).getRequestURL().toString();

        String szParam = ((HttpServletRequest) pageContext.getRequest()).getQueryString();
        if (szParam != null)
            szUrl += "?" + szParam;
        // The key is evaluated as EL here, while the trace message below logs the raw attribute
        // text.
        mUrls.put(ELEvaluator.evaluateString(m_szKey, pageContext), new String[] {szUrl, m_szParam});

        Trace.logInfo("LocationSaveTag", "Saved Location "+m_szKey+" as "+szUrl);
        return SKIP_BODY;
    }
}
