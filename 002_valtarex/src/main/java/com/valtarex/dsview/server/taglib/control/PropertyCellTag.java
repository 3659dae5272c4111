/*
 * Renders one cell of a property row. After its body is evaluated, the body text is handed to the
 * enclosing PropertyRowTag together with the evaluated span, style and style class, so the row
 * assembles its cells.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PropertyCellTag extends BodyTagSupport
{
    /**
     * Column span, evaluated as an integer; one column unless set.
     */
    private String m_szSpan = "1";
    
    private String m_szStyle = null;
    private String m_szClass = null;

    public void setStyle(String szStyle) throws JspException
    {
        m_szStyle = szStyle;
    }

    public void setStyleClass(String szClass) throws JspException
    {
        m_szClass = szClass;
    }
    
    public void setSpan(String szSpan) 
    {
        m_szSpan = szSpan;
    }

    public int doAfterBody() throws JspException
    {
        // The tag must be nested in a PropertyRowTag, since the lookup gives null otherwise.
        PropertyRowTag prt = (PropertyRowTag) findAncestorWithClass(this, PropertyRowTag.class);
        prt.appendContent(
                ELEvaluator.evaluateInt(m_szSpan, pageContext),
                ELEvaluator.evaluateString(m_szStyle, pageContext),
                ELEvaluator.evaluateString(m_szClass, pageContext),
                bodyContent.getString());
        return BodyTagSupport.EVAL_PAGE;
    }    
}
