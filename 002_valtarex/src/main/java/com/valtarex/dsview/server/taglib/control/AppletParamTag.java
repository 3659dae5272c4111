/*
 * Supplies one name/value pair to the enclosing AppletWindowTag. At the end of the tag, both
 * attributes are evaluated against the page context and passed to addParam, which escapes them and
 * appends a param element.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class AppletParamTag extends TagSupport
{
    private String m_szName;
    private String m_szValue;

    public void setName(String szName)
    {
        m_szName = szName;
    }

    public void setValue(String szValue)
    {
        m_szValue = szValue;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // The tag must sit inside an AppletWindowTag, since the result is used without a check.
        AppletWindowTag awt = (AppletWindowTag)findAncestorWithClass(this,
            AppletWindowTag.class);
        awt.addParam(ELEvaluator.evaluateString(m_szName, pageContext),
            ELEvaluator.evaluateString(m_szValue, pageContext));

        return EVAL_PAGE;
    }
}
