/*
 * Renders a checkbox fragment that reads this tag through the "checkboxControl" request attribute
 * during the include. The initial state comes from a literal "true" or "false" value attribute, or
 * else from the named property of the Struts form bean. It falls back to "false" when no property
 * is named or reading it fails. The previous attribute value is restored after the include.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

public class CheckBoxControlTag extends AbstractControlTag
{
    private String m_szProperty;
    /**
     * With this empty default, getInitialValue reads the bean unless the value is set to exactly
     * "true" or "false".
     */
    private String m_szValue = "";
    protected String m_szDisabled = "false";

    public void setProperty(String szProperty)
    {
        m_szProperty = szProperty;
    }

    public String getProperty() throws JspException
    {
        return ELEvaluator.evaluateString(m_szProperty, pageContext);
    }

    public void setValue(String szValue)
    {
        m_szValue = szValue;
    }

    /**
     * The value attribute is never evaluated here, so value="TRUE" or an expression such as ${x}
     * falls through to the bean lookup.
     */
    public String getInitialValue() throws JspException
    {
        if(m_szValue != null &&
            (m_szValue.equals("true") || m_szValue.equals("false")))
        {
            return m_szValue;
        }

        try
        {
            String szProperty = getProperty();

            // A missing or empty property name gives "false" without touching the bean.
            if(szProperty == null || szProperty.length() <= 0)
                return "false";

            // PageContext.findAttribute searches the page, request, session and application scopes
            // in that order.
            Object bean = pageContext
                .findAttribute("org.apache.struts.taglib.html.BEAN");

            // The bean property's text is used as is, never evaluated as an expression.
            return BeanUtils.getProperty(bean, szProperty);
        }
        catch(Exception ex)
        {
        }

        // Reached when reading the property throws, for example when no form bean is in scope or
        // the bean has no such property.
        return "false";
    }

    public void setDisabled(String szDisabled) throws JspException
    {
        m_szDisabled = szDisabled;
    }

    /**
     * Only an evaluated "true" or "disabled" disables the checkbox.
     */
    public boolean isEnabled() throws JspException
    {
        String szValue = ELEvaluator.evaluateString(m_szDisabled, pageContext);

        return !szValue.equals("true") && !szValue.equals("disabled");
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Saved so the finally block can give a nested checkbox's outer value back.
        Object previousControl = pageContext.getAttribute("checkboxControl",
            PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("checkboxControl", this,
            PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.checkboxcontrol");
        }
        catch(Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if(previousControl == null)
                pageContext.removeAttribute("checkboxControl",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("checkboxControl", previousControl,
                    PageContext.REQUEST_SCOPE);
        }

        return EVAL_PAGE;
    }
}
