/*
 * Skips the tag body and, at the end tag, inlines the filter control, using the wizard variant
 * when an enclosing WizardControlTag is found. Any failure is wrapped in a JspException.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.taglib.FormTag;

import javax.servlet.jsp.JspException;

public class FilterControlTag
    extends AbstractControlTag
{
    public int doStartTag()
    {
        return SKIP_BODY;
    }

    public int doEndTag()
        throws JspException
    {
        try
        {
            FormTag ft = (FormTag)(Object)findAncestorWithClass(this,
                WizardControlTag.class);
            // Null means no WizardControlTag ancestor was found, so the plain filter include is
            // used.
            if (ft == null)
            {
                inlineInclude("taglib.control.filter");
            }
            else
            {
                inlineInclude("taglib.control.wizard.filter");
            }
            return EVAL_PAGE;
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
    }
}
