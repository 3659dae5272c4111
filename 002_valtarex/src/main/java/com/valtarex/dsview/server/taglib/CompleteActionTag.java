/*
 * At the end of the tag, finishes the action object that a request attribute carries, if any, by
 * calling completeAction with the current request.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.action.AbstractDSViewAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CompleteActionTag extends TagSupport
{
	public int doEndTag() throws JspException
	{
		AbstractDSViewAction action = (AbstractDSViewAction)pageContext.getRequest().getAttribute("_dsview.action");
		
		if (action != null)
			action.completeAction((HttpServletRequest)pageContext.getRequest());
		
		return EVAL_PAGE;
	}
}
