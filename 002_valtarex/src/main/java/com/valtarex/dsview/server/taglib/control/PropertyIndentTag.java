/*
 * Pushes its evaluated width onto the open property table's indent stack at the start tag and pops
 * it at the end tag, so every row added by its body is drawn with one more indent cell of that
 * width.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Indents the property rows nested in its body.
 */

public class PropertyIndentTag extends BodyTagSupport
{
	private String m_szWidth; 

	public void setWidth(String szWidth) throws JspException
	{
		m_szWidth = szWidth;
	}

	public int doStartTag() throws JspException
	{
		PropertyControlTag pct = PropertyControlTag.getInstance(pageContext);
		pct.startIndent(ELEvaluator.evaluateString(m_szWidth, pageContext));
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag()
	{
		PropertyControlTag pct = PropertyControlTag.getInstance(pageContext);
		pct.endIndent();
		return EVAL_PAGE;
	}

}
