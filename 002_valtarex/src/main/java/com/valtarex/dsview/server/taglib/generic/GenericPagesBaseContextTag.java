/*
 * Gives JSP tags a shared java.util.Stack kept as a request attribute under a configurable name
 * (default "metaContext"), created empty and stored on first use. It also holds the name of the
 * request attribute that subclasses point at the current stack element (default "metaCtxCurr").
 * doEndTag here only continues the page.
 */
package com.valtarex.dsview.server.taglib.generic;

import java.util.Stack;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class GenericPagesBaseContextTag extends TagSupport
{
	private String m_szVar = "metaCtxCurr";

	private String m_szContext = "metaContext";

	public void setVar(String szVar) throws JspException
	{
		m_szVar = szVar;
	}

	public String retrieveVar() throws JspException
	{
		return m_szVar;
	}

	public void setContext(String szContext) throws JspException
	{
		m_szContext = szContext;
	}

	public Stack retrieveContextStack() throws JspException
	{
		Stack ret = null;
		String ctx = m_szContext;
		Object tmp = pageContext.getAttribute(ctx, PageContext.REQUEST_SCOPE);
		if (tmp == null)
		{
			ret = new Stack();
			pageContext.setAttribute(ctx, ret, PageContext.REQUEST_SCOPE);			
		}
		else if (!(tmp instanceof Stack))
		{
			// A value of another type under the context name is rejected, not overwritten, so
			// unrelated request data is never replaced by a new stack.
			String msg = "ContextTag: For context name: " + ctx
					+ " found an instance of : " + tmp.getClass()
					+ ", expected an instance of java.util.Stack";
			throw new JspException(msg);
		}
		else
		{
			ret = (Stack) tmp;
		}
		return ret;
	}

	public int doEndTag() throws JspException
	{
		return EVAL_PAGE;
	}
}
