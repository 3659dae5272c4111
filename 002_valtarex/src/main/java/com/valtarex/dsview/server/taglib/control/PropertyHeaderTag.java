package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Adds a header row to the enclosing property table
 */
public class PropertyHeaderTag extends BodyTagSupport
{
	private String m_szStyle = null;
	private String m_szClass = null;
	private String m_szRowHeight = null;
	
	/**
	 * Set the height of the row tag
	 * @param szRowHeight the height style attribute value for the row tag
	 */
	public void setHeight(String szRowHeight) throws JspException
	{
		m_szRowHeight = szRowHeight;
	}
	
	/**
	 * Set the style for the row tag
	 * @param szStyle the style attribute value for the row tag
	 */
	public void setStyle(String szStyle) throws JspException
	{
		m_szStyle = szStyle;
	}

	/**
	 * Set the class for the row tag
	 * @param szClass the class attribute value for the row tag
	 */
	public void setStyleClass(String szClass) throws JspException
	{
		m_szClass = szClass;
	}

	/**
	 * The header content is only known once the body has been evaluated, so it is sent to the
	 * table here. This needs an open PropertyControlTag.
	 */
	public int doAfterBody() throws JspException
	{
		PropertyControlTag pct = PropertyControlTag.getInstance(pageContext);
		// Attributes are evaluated as EL for each use, so their values can depend on page state.
		pct.addHeader(
			ELEvaluator.evaluateString(m_szRowHeight, pageContext),
			ELEvaluator.evaluateString(m_szStyle, pageContext),
			ELEvaluator.evaluateString(m_szClass, pageContext),
			bodyContent.getString());
		return EVAL_PAGE;
	}
}
