/*
 * Base for tags that publish a result as a page attribute. var and scope are stored as EL strings
 * and evaluated only when exporting or importing, and the buffered body text is kept for
 * subclasses via getBody.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class AbstractTagExportVar extends BodyTagSupport
{
	private String m_szVar;
	/**
	 * Defaults to page when no scope attribute is given.
	 */
	private String m_szScope = "page";
	private String m_szBody = null;
	
	public int doStartTag() throws JspException
	{
		// Cleared here so a reused handler never returns an earlier body.
		m_szBody = null;		// Clear old body response
		return EVAL_BODY_BUFFERED;
	}
	
	public void doInitBody() throws JspException
	{
	}
	
	public int doAfterBody() throws JspException
	{
		m_szBody = getBodyContent().getString();
		return SKIP_BODY;
	}
	
	public String getBody()
	{
		return m_szBody;
	}
	
	public final void setVar(String szVar) throws JspException
	{
		m_szVar = szVar;
	}
	
	public final void setScope(String szScope) throws JspException
	{
		m_szScope = szScope;
	}
	
	protected final void exportVariable(Object obj) throws JspException
	{
		exportVariable(m_szVar, m_szScope, obj);
	}

	/**
	 * The evaluated scope maps page or empty to PAGE_SCOPE and request, session and application to
	 * their constants; anything else throws JspException. A null obj removes the attribute instead
	 * of storing it, so a missing result clears a value left by an earlier call.
	 */
	protected final void exportVariable(String szVarEL, String szScopeEL, Object obj) throws JspException
	{
		String szVar = ELEvaluator.evaluateString(szVarEL, pageContext);
		String szScope = ELEvaluator.evaluateString(szScopeEL, pageContext);
		int nScope;
		
		if (szScope.equals("page") || szScope.equals(""))
			nScope = PageContext.PAGE_SCOPE;
		else if (szScope.equals("request"))
			nScope = PageContext.REQUEST_SCOPE;
		else if (szScope.equals("session"))
			nScope = PageContext.SESSION_SCOPE;
		else if (szScope.equals("application"))
			nScope = PageContext.APPLICATION_SCOPE;
		else
			throw new JspException("Illegal Scope: " + szScope);
		
		if (obj == null)
			pageContext.removeAttribute(szVar, nScope);
		else
			pageContext.setAttribute(szVar, obj, nScope);
	}
	
	protected final Object importVariable() throws JspException
	{
		return importVariable(m_szVar, m_szScope);
	}

	/**
	 * Same scope rules as exportVariable; returns null when no attribute of that name exists in
	 * the chosen scope.
	 */
	protected final Object importVariable(String szVarEL, String szScopeEL) throws JspException
	{
		String szVar = ELEvaluator.evaluateString(szVarEL, pageContext);
		String szScope = ELEvaluator.evaluateString(szScopeEL, pageContext);
		int nScope;
		
		if (szScope.equals("page") || szScope.equals(""))
			nScope = PageContext.PAGE_SCOPE;
		else if (szScope.equals("request"))
			nScope = PageContext.REQUEST_SCOPE;
		else if (szScope.equals("session"))
			nScope = PageContext.SESSION_SCOPE;
		else if (szScope.equals("application"))
			nScope = PageContext.APPLICATION_SCOPE;
		else
			throw new JspException("Illegal Scope: " + szScope);
		
		return pageContext.getAttribute(szVar, nScope);
	}
}
