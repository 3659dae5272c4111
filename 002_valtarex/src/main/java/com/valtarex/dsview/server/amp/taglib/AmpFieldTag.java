package com.valtarex.dsview.server.amp.taglib;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.taglib.html.Constants;

/**
 * Provides a common property name in a page for nested input tags,
 * and includes its body only if the form bean has a value for that property.
 */
public class AmpFieldTag extends BodyTagSupport
{
    /**
     * Holds the raw attribute text, which may be an EL expression; it is only resolved by
     * getProperty against the current page context.
     */
    private String m_szProperty;

    /**
     * Sets the Name of the Property
     *
     * @param szProperty
     */
    public void setProperty(String szProperty)
    {
        m_szProperty = szProperty;
    }

    /**
     * Resolves and Returns the Name of the Property
     *
     * @return szProperty
     */
    public String getProperty()
         throws JspException
    {
        return ELEvaluator.evaluateString(m_szProperty, pageContext);
    }

    public int doStartTag()
        throws JspException
    {
        Object bean
            = pageContext.findAttribute(Constants.BEAN_KEY);

        // A DynaActionForm is unwrapped to its map so its dynamic properties can be looked up by
        // name like ordinary bean properties.
        if(bean instanceof DynaActionForm)
        {
            bean = ((DynaActionForm)bean).getMap();
        }

        if(bean != null)
        {
            CachingBeanWrapper cbw = new CachingBeanWrapper(bean, DSViewI18n.getCollator());
            // The body is skipped both when no form bean is in scope and when the property
            // resolves to null.
            if(cbw.get(getProperty()) != null)
            {
                return BodyTagSupport.EVAL_BODY_INCLUDE;
            }
        }

        return BodyTagSupport.SKIP_BODY;
    }


}
