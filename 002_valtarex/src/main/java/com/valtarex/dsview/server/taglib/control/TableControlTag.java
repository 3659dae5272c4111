/*
 * Renders a list table whose opening markup comes from an included fragment written only when the
 * first row arrives, so headers added by tags in the body are already in the list by then. Rows
 * arrive through addRow, which writes each one straight to the page with alternating row classes.
 * doEndTag includes the end fragment, writing the start first if no row came. While a fragment is
 * included the tag is published under the request attribute tableControl, and the previous value
 * is restored afterward. Wizard variants of both fragments are used when a WizardControlTag
 * encloses the table.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.taglib.FormTag;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Renders a table with headers and rows of alternating style.
 */

public class TableControlTag extends AbstractControlTag
{

	private List m_lHeaders = new ArrayList();
	/**
	 * Sort expression evaluated once in doStartTag; the raw attribute is kept in m_szSortEL.
	 */
	String m_szSort;
	String m_szSortEL;
	private int m_nRowCnt;
	/**
	 * Alternates between 1 and 2 and is appended to the row class; starting at 2 makes the first
	 * visible row use 1.
	 */
	private int m_nRowClass;
	private Pattern m_trim = Pattern.compile("\\s+");

	public List getHeaders()
	{
		return m_lHeaders;
	}

	public void setSort(String szSort) throws JspException
	{
		m_szSortEL = szSort;
	}

	public String getSort()
	{
		return m_szSort;
	}

	public int doStartTag() throws JspException
	{
		m_szSort = ELEvaluator.evaluateString(m_szSortEL, pageContext);
		m_lHeaders.clear();
		m_nRowCnt = 0;
		m_nRowClass = 2;
		return EVAL_BODY_INCLUDE;
	}

	private void checkStarted() throws JspException
	{
		// A zero row count means the start fragment has not been written; addRow raises the count
		// only after calling this, so the fragment is written once.
		if (m_nRowCnt == 0)
		{
			Object previousValue = pageContext.getAttribute("tableControl", PageContext.REQUEST_SCOPE);
			pageContext.setAttribute("tableControl", this, PageContext.REQUEST_SCOPE);
			try
			{
				FormTag ft = (FormTag)findAncestorWithClass(this, WizardControlTag.class);
				if (ft == null)
				{
					inlineInclude("taglib.control.table.start");
				}
				else
				{
					inlineInclude("taglib.control.wizard.table.start");
				}
			}
			catch (Exception ex)
			{
				throw new JspException(ex);
			}
			finally
			{
				if (previousValue == null)
				{
					pageContext.removeAttribute("tableControl", PageContext.REQUEST_SCOPE);
				}
				else
				{
					pageContext.setAttribute("tableControl", previousValue, PageContext.REQUEST_SCOPE);
				}
			}

		}
	}

	public int doEndTag() throws JspException
	{
		checkStarted();
		Object previousValue = pageContext.getAttribute("tableControl", PageContext.REQUEST_SCOPE);
		pageContext.setAttribute("tableControl", this, PageContext.REQUEST_SCOPE);
		try
		{
			FormTag ft = (FormTag)findAncestorWithClass(this, WizardControlTag.class);
			if (ft == null)
			{
				inlineInclude("taglib.control.table.end");
			}
			else
			{
				inlineInclude("taglib.control.wizard.table.end");
			}
		}
		catch (Exception ex)
		{
			throw new JspException(ex);
		}
		finally
		{
			if (previousValue == null)
			{
				pageContext.removeAttribute("tableControl", PageContext.REQUEST_SCOPE);
			}
			else
			{
				pageContext.setAttribute("tableControl", previousValue, PageContext.REQUEST_SCOPE);
			}
		}

		return EVAL_PAGE;
	}

	/* package */void addHeader(Header header)
	{
		m_lHeaders.add(header);
	}

	/* package */void addRow(TableRowTag.Row l) throws JspException
	{
		checkStarted();
		m_nRowCnt++;
		if (l.isHidden() == false)
		{
			// Hidden rows keep the current class instead of toggling, so visible rows still
			// alternate: visible, hidden, visible gives 1, 1 hidden, 2.
			if (m_nRowClass == 1)
			{
				m_nRowClass = 2;
			}
			else
			{
				m_nRowClass = 1;
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<tr class=\"list-row-nsel");
		sb.append(m_nRowClass);
		sb.append('\"');
		if (l.isHidden())
		{
			sb.append(" style=\"display:none\"");
		}
		sb.append('>');
		for (Iterator iter = l.getColumns().iterator(); iter.hasNext();)
		{
			sb.append("<td>");
			sb.append((String)iter.next());
			sb.append("</td>");
		}
		sb.append("</tr>");
		try
		{
			pageContext.getOut().write(sb.toString());
			// A failed flush is ignored; the row has already been written.
			try
			{
				pageContext.getOut().flush();
			}
			catch (IOException ioe)
			{
			}
		}
		catch (IOException ioe)
		{
			throw new JspException(ioe);
		}
	}

	public static class Header
	{
		private String m_szWidth = "auto";
		private String m_szLabel;
		private String m_szSort;
		private String m_szSortDir;

		public Header(String szWidth, String szSort, String szSortDir, String szLabel)
		{
			if (szWidth != null)
			{
				m_szWidth = szWidth;
			}
			m_szLabel = szLabel;
			m_szSort = szSort;
			m_szSortDir = szSortDir;
		}

		public String getWidth()
		{
			return m_szWidth;
		}

		public String getLabel()
		{
			return m_szLabel;
		}
		
		public boolean getSortable()
		{
			return m_szSort != null;
		}

		public String getSortKey()
		{
			// A column currently sorted ascending gets a minus prefix, so sort name with ASC gives
			// -name, and any other state gives name.
			return ((getSorted() && getSortDir().equals("ASC")) ? "-" : "") + m_szSort;
		}

		public boolean getSorted()
		{
			return m_szSortDir != null;
		}

		public String getSortDir()
		{
			return m_szSortDir;
		}
		
		public boolean getSelectAllCheckBox()
		{				
			return getLabel().contains("checkbox");
		}
	}

}
