/*
 * JSP tag that evaluates its value attribute as an EL expression against the page and pushes a
 * non-null result onto the shared request-scoped context stack, also storing it as the current
 * attribute. It inherits the popped-name setter from the pop tag, but its doEndTag never pops.
 */
package com.valtarex.dsview.server.taglib.generic;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.Stack;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class GenericPagesContextPushTag extends GenericPagesContextPopTag
{
	private String m_szValue = "";

	public void setValue(String szValue) throws JspException
	{
		m_szValue = szValue;
	}

	public Object retrieveEvaluatedValue() throws JspException
	{
		return ELEvaluator.evaluate(m_szValue, pageContext);
	}

	public int doEndTag() throws JspException
	{
		Stack context = retrieveContextStack();
		Object value = retrieveEvaluatedValue();
		try
		{
			// A null evaluation result, such as from the default empty value, leaves both the
			// stack and the current attribute unchanged.
			if (context != null && value != null)
			{
				context.push(value);
				String varName = retrieveVar();
				pageContext.setAttribute(varName, value,
						PageContext.REQUEST_SCOPE);
			}
		}
		catch (Exception ex)
		{
			throw new JspException(ex);
		}
		finally
		{
			context = null;
		}

		return EVAL_PAGE;
	}
}
