/*
 * Renders a button fragment that reads this tag through the "buttonControl" request attribute
 * during the include. Attributes are stored as raw text and evaluated on each getter call against
 * the current page context. The label is the tag's buffered body text. After the include, the
 * previous attribute value is restored.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ButtonControlTag extends AbstractControlTag
{
    private String m_szHref;
    private String m_szName;
    /**
     * These defaults make the button enabled and unpressed when the attributes are left out.
     */
    private String m_szDisabled = "false";
    private String m_szPressed = "false";

    public void setHref(String szHref) throws JspException
    {
        m_szHref = szHref;
    }

    public void setName(String szName) throws JspException
    {
        m_szName = szName;
    }

    public void setDisabled(String szDisabled) throws JspException
    {
        m_szDisabled = szDisabled;
    }

    /**
     * Only an evaluated "true" or "disabled" disables the button; anything else, such as "false"
     * or "", keeps it enabled.
     */
    public boolean isEnabled() throws JspException
    {
        String szValue = ELEvaluator.evaluateString(m_szDisabled, pageContext);

        return !szValue.equals("true") && !szValue.equals("disabled");
    }

    public void setPressed(String szPressed)
    {
        m_szPressed = szPressed;
    }

    /**
     * Only an evaluated "true" or "pressed" counts as pressed; the match is exact and
     * case-sensitive.
     */
    public boolean isPressed() throws JspException
    {
        String szValue = ELEvaluator.evaluateString(m_szPressed, pageContext);

        return szValue.equals("true") || szValue.equals("pressed");
    }

    public String getName() throws JspException
    {
        return ELEvaluator.evaluateString(m_szName, pageContext);
    }

    public String getHref() throws JspException
    {
        return ELEvaluator.evaluateString(m_szHref, pageContext);
    }

    /**
     * Returns the buffered body as collected, with no further evaluation.
     */
    public String getLabel()
    {
        return bodyContent.getString();
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Saved so a button rendered inside another button's fragment gives the outer value back.
        Object previousControl = pageContext.getAttribute("buttonControl",
            PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("buttonControl", this,
            PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.button");
        }
        catch(Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if(previousControl == null)
                pageContext.removeAttribute("buttonControl",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("buttonControl", previousControl,
                    PageContext.REQUEST_SCOPE);
        }

        return EVAL_PAGE;
    }
}
