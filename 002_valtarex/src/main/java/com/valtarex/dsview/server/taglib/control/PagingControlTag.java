/*
 * Renders a paging control for a bean. The evaluated bean is placed under the request attribute
 * pagingControl while a fragment is included. The wizard paging fragment is chosen when the tag
 * sits inside a WizardControlTag, and the plain one otherwise.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.taglib.FormTag;
import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class PagingControlTag extends AbstractControlTag
{
    private String m_szObj;
    
    public void setBean(String szObject) throws JspException
    {
        m_szObj = szObject;
    }
    
    /**
     * The tag body is never evaluated; all output comes from doEndTag.
     */
    public int doStartTag() 
    {
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Any earlier pagingControl value is saved and put back in finally, so nested or failing
        // includes don't leave this bean behind.
        Object previous = pageContext.getAttribute("pagingControl", PageContext.REQUEST_SCOPE);

        pageContext.setAttribute("pagingControl", ELEvaluator.evaluate(m_szObj, pageContext), PageContext.REQUEST_SCOPE);
        try
        {
            FormTag ft = (FormTag) findAncestorWithClass(this, WizardControlTag.class);
            if(ft == null)
            {
                inlineInclude("taglib.control.paging");
            }
            else
            {
                inlineInclude("taglib.control.wizard.paging");
            }
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if (previous == null)
            {
                pageContext.removeAttribute("pagingControl", PageContext.REQUEST_SCOPE);
            }
            else
            {
                pageContext.setAttribute("pagingControl", previous, PageContext.REQUEST_SCOPE);
            }
        }
        return EVAL_PAGE;
    }
}
