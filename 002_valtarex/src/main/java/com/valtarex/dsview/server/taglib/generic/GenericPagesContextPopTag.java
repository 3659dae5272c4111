/*
 * JSP tag that pops the shared request-scoped context stack. The popped element is stored under
 * the popped-attribute name (default "metaCtxPopped"), and the current-attribute name is set to
 * the new top. Any exception in these steps is wrapped in a JspException.
 */
package com.valtarex.dsview.server.taglib.generic;

import java.util.Stack;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class GenericPagesContextPopTag extends GenericPagesBaseContextTag
{
	private String m_szPopped = "metaCtxPopped";

	public void setPopped(String szPopped) throws JspException
	{
		m_szPopped = szPopped;
	}

	public String retrievePopped() throws JspException
	{
		return m_szPopped;
	}

	public int doEndTag() throws JspException
	{
		Stack context = retrieveContextStack();
		try
		{
			// On an empty stack nothing is popped, the popped attribute keeps its old value, and
			// the current attribute is set to null, which in JSP removes it.
			if (context != null && context.size() > 0)
			{
				Object popped = context.pop();
				{
					String poppedName = retrievePopped();
					pageContext.setAttribute(poppedName, popped,
							PageContext.REQUEST_SCOPE);
				}
				// peek rather than pop, so the element that becomes current stays on the stack for
				// the next pop; once the last element is popped the current attribute is cleared.
				if (context.size() > 0)
				{
					String varName = retrieveVar();
					Object top = context.peek();
					pageContext.setAttribute(varName, top,
							PageContext.REQUEST_SCOPE);
				}
				else
				{
					String varName = retrieveVar();
					pageContext.setAttribute(varName, null,
							PageContext.REQUEST_SCOPE);
				}
			}
			else
			{
				String varName = retrieveVar();
				pageContext.setAttribute(varName, null,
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
