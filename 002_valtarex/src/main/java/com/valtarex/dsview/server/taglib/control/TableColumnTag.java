/*
 * Adds its buffered body text, or an empty string when no body was buffered, as one column of the
 * nearest enclosing TableRowTag.
 */
package com.valtarex.dsview.server.taglib.control;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Renders a column in the table
 */
public class TableColumnTag extends BodyTagSupport
{

	public int doEndTag() throws JspException
	{
		TableRowTag trt = (TableRowTag)findAncestorWithClass(this, TableRowTag.class);
		trt.addColumn(bodyContent == null ? "" : bodyContent.getString());
		return EVAL_PAGE;
	}
}
