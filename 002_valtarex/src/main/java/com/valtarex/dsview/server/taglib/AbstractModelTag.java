/*
 * Base for JSP body tags that run a model query. The EL-evaluated bean attribute names a class in
 * the model package, the buffered body becomes a where clause, and addParam collects bind values.
 * The subclass's execute result is exported through AbstractTagExportVar.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;

abstract public class AbstractModelTag extends AbstractTagExportVar implements BodyTag
{
	private String m_szClassname;
	private String m_szWhere;
	private ArrayList objs = new ArrayList();
	private BodyContent m_bc;
	
	public void setBean(String szClassname) throws JspException
	{
		m_szClassname = szClassname;
	}
	
	Class getBeanClass() throws ClassNotFoundException, JspException
	{
		return Class.forName("com.valtarex.dsview.server.model." + ELEvaluator.evaluateString(m_szClassname, pageContext));
	}
	
	protected String getWhere()
	{
		// A blank or whitespace-only body counts as no clause and returns null.
		if (m_szWhere == null || m_szWhere.trim().length() == 0)
			return null;
		
		return m_szWhere;
	}
	
	protected Object[] getParams()
	{
		if (objs.size() == 0)
			return null;
		
		return objs.toArray();
	}
	
	abstract protected Object execute() throws JspException;
	
	public int doStartTag() throws JspException
	{
		return EVAL_BODY_BUFFERED;
	}
	
	public void doInitBody() throws JspException
	{
	}
	
	public void setBodyContent(BodyContent bc)
	{
		m_bc = bc;
	}
	
	public int doAfterBody() throws JspException
	{
		// Line breaks become spaces, so a multi-line body yields a one-line clause.
		m_szWhere = m_bc.getString().replace('\r', ' ').replace('\n', ' ');
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException
	{
		exportVariable(execute());

		// Reset after export so a reused handler starts the next tag with no leftover class,
		// clause or parameters.
		m_szClassname = null;
		m_szWhere = null;
		m_bc = null;
		objs.clear();
		
		return EVAL_PAGE;
	}
	
	void addParam(Object o)
	{
		objs.add(o);
	}
}
