package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;

/**
 * The Struts form tag whose action may be given as an expression (${...}); the expression is
 * evaluated when the tag starts.
 */
public class FormTag extends org.apache.struts.taglib.html.FormTag
{
    private String m_szActionExpr;

    public void setAction( String szAction )
    {
        m_szActionExpr = szAction;
        super.setAction( szAction );
    }

    /**
     * The action as given, before evaluation.
     */
    public String getActionExpr()
    {
        return m_szActionExpr;
    }

    public int doStartTag() throws JspException
    {
        super.setAction( ELEvaluator.evaluateString( m_szActionExpr, pageContext ) );
        return super.doStartTag();
    }

    public void release()
    {
        super.release();
        m_szActionExpr = null;
    }
}
