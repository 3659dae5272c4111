package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Renders a row in the table
 */
public class PropertyRowTag extends BodyTagSupport
{
	/**
	 * Filled with four entries per cell through appendContent, in the order that
	 * PropertyControlTag.addRow reads them.
	 */
	private ArrayList m_lCells = new ArrayList();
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

	public int doStartTag()
	{
		// Cleared because a pooled instance may still hold the cells of an earlier row.
		m_lCells.clear();
		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	{
		PropertyControlTag pct = PropertyControlTag.getInstance(pageContext);
		// The list itself is passed rather than a copy; addRow copies its entries right away, so
		// clearing it later is harmless.
		pct.addRow(
			ELEvaluator.evaluateString(m_szRowHeight, pageContext),
			ELEvaluator.evaluateString(m_szStyle, pageContext),
			ELEvaluator.evaluateString(m_szClass, pageContext),
			m_lCells);

		return EVAL_PAGE;
	}

	/* package */void appendContent(int nSpan, String szStyle, String szClass, String szContent)
	{
		m_lCells.add(new Integer(nSpan));
		m_lCells.add(szStyle);
		m_lCells.add(szClass);
		m_lCells.add(szContent);
	}
}
