/*
 * Collects rows from nested row, header and indent tags, then writes them at its end tag as one
 * HTML table whose columns line up across rows. doStartTag registers the instance under a request
 * attribute so the nested tags can find it through getInstance. Those tags call startIndent and
 * endIndent around groups of rows, and addRow or addHeader once per row. Rows are buffered because
 * the column count is known only after the last row: it is the widest row's total span plus the
 * deepest indent level.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Renders a table with a fixed column layout according to the areas. This
 * provides a name-value layout of table cells.
 */

public class PropertyControlTag extends BodyTagSupport
{
	/**
	 * Request attribute under which the currently open table is registered; the class name keeps
	 * it apart from other attributes.
	 */
	private static final String KEY_ATTR = "_last_" + PropertyControlTag.class.getName();
	private Object m_prevPropertyTag = null;

	/**
	 * Finds the instance of the PropertyControlTag associated with the page
	 * context
	 *
	 * @param pc the page context
	 * @return the PropertyControlTag associated with the pageContext
	 */
	public static PropertyControlTag getInstance(PageContext pc)
	{
		Object obj = pc.getRequest().getAttribute(KEY_ATTR);
		return obj instanceof PropertyControlTag ? (PropertyControlTag)obj : null;
	}

	private String m_szStyle = null;
	private String m_szClass = null;

	/**
	 * Flat list holding four entries per row: height, style, class, then the cell list built by
	 * addRow or addHeader.
	 */
	private ArrayList m_lRows = new ArrayList();
	/**
	 * Largest total column span seen in any row; never below 1.
	 */
	private int m_nSplits = 1;
	private int m_nIndents = 0;
	/**
	 * Stack of indent widths pushed by startIndent and popped by endIndent; each row stores a
	 * copy.
	 */
	private ArrayList m_lIndents = new ArrayList();

	/**
	 * Set the style attribute of the table tag
	 * @param szStyle style attributes for the table tag
	 */
	public void setStyle(String szStyle) throws JspException
	{
		m_szStyle = szStyle;
	}

	/**
	 * Set the class attribute of the table tag
	 * @param szClass class attribute for the table tag
	 */
	public void setStyleClass(String szClass) throws JspException
	{
		m_szClass = szClass;
	}

	/* package */void startIndent(String szWidth)
	{
		m_lIndents.add(szWidth);
	}

	/* package */void endIndent()
	{
		m_lIndents.remove(m_lIndents.size()-1);
	}

	/* package */void addRow(String szRowHeight, String szStyle, String szClass, ArrayList lRow)
	{
		if (m_lIndents.size() > m_nIndents)
		{
			m_nIndents = m_lIndents.size();
		}
		ArrayList lNewRow = new ArrayList();
		// A copy is stored because the stack keeps changing after this row; the cell list starts
		// with it, followed by span, style, class and content for each cell.
		lNewRow.add(m_lIndents.clone());
		int nCols = 0;
		for (Iterator it = lRow.iterator(); it.hasNext();)
		{
			// lRow must hold groups of four entries beginning with an Integer span, as appended by
			// the row tag; spans 1 and 2 give nCols 3.
			Integer i = (Integer)it.next();
			nCols+=i.intValue();
			lNewRow.add(i);
			lNewRow.add(it.next());
			lNewRow.add(it.next());
			lNewRow.add(it.next());
		}
		if (nCols > m_nSplits)
		{
			m_nSplits = nCols;
		}
		m_lRows.add(szRowHeight);
		m_lRows.add(szStyle);
		m_lRows.add(szClass);
		m_lRows.add(lNewRow);
	}

	/* package */void addHeader(String szRowHeight, String szStyle, String szClass, String szContent)
	{
		if (m_lIndents.size() > m_nIndents)
		{
			m_nIndents = m_lIndents.size();
		}
		ArrayList lNewHeader = new ArrayList();
		lNewHeader.add(m_lIndents.clone());
		// The -1 span marks a header, whose list holds only the indents and the content; doEndTag
		// then uses the row's style and class for the cell.
		lNewHeader.add(new Integer(-1));	// mark as header
		lNewHeader.add(szContent);
		int nCols = 1;
		if (nCols > m_nSplits)
		{
			m_nSplits = nCols;
		}
		m_lRows.add(szRowHeight);
		m_lRows.add(szStyle);
		m_lRows.add(szClass);
		m_lRows.add(lNewHeader);
	}

	public int doStartTag()
	{
		m_prevPropertyTag = pageContext.getRequest().getAttribute(KEY_ATTR);
		pageContext.getRequest().setAttribute(KEY_ATTR, this);
		// State is reset here because the container may reuse one tag instance for several tables.
		m_lRows = new ArrayList();
		m_nSplits = 1;
		m_nIndents = 0;
		m_lIndents = new ArrayList();
		return EVAL_BODY_BUFFERED;
	}

	public int doEndTag() throws JspException
	{
		try
		{
			JspWriter out = pageContext.getOut();
			int nCols = m_nSplits+m_nIndents;
			int maxIndents = 0;
			String szPct = "100";
			if (m_nSplits > 1)
			{
				// Width for single-span cells other than the first, with integer division: 3
				// splits give 50%, 4 give 33%; with one split the value stays 100 with no percent
				// sign.
				szPct = 100/(m_nSplits-1)+"%";
			}
			out.write("<table");
			String szClass = "property-control "+ELEvaluator.evaluateString(m_szClass, pageContext, "");
			out.write(" class='"+szClass+"'");
			String szStyle = ELEvaluator.evaluateString(m_szStyle, pageContext);
			if (szStyle != null)
			{
				out.write(" style='"+szStyle+"'");
			}
			out.write(">");
			out.write("<tbody>");
			for (Iterator it = m_lRows.iterator(); it.hasNext();)
			{
				String szRowSpacerClass = "property-cell-spacer";
				String szRowClass = "property-cell";
				
				// read the next row
				String szRowHeight = (String)it.next();
				szStyle = (String)it.next();
				szClass = (String)it.next();
				ArrayList lRow = (ArrayList)it.next();
				
				out.write("<tr");
				if(szClass == null)
				{
					szClass = "";
				}
				out.write(" class='property-row "+szClass+"'");
				if (szStyle != null)
				{
					out.write(" style='"+szStyle+"'");
				}
				out.write(">");
				Iterator it2 = lRow.iterator();
				ArrayList indents = (ArrayList)it2.next();
				int nRowIndents = indents.size();
				for (Iterator it3 = indents.iterator(); it3.hasNext();)
				{
					String indentWidth = (String)it3.next();
					out.write("<td class='property-indent'");
					if(indentWidth != null)
						out.write("style='width:"+indentWidth+"'");
					out.write("><img src='/dsview/images/spacer.gif' alt='' class='property-indent'");
					if(indentWidth != null)
						out.write("style='width:"+indentWidth+"'");
					out.write(" /></td>");
				}
				int nCurCol = nRowIndents;
				boolean firstCol = true;
				while (it2.hasNext())
				{
					int span = ((Integer)it2.next()).intValue();
					if (span == -1)
					{
						// marked as header
						szRowSpacerClass = "property-header-spacer";
						szRowClass = "property-header";
					}
					else
					{
						szStyle = (String)it2.next();
						szClass = (String)it2.next();
					}
					if (szClass == null)
					{
						szClass = "";
					}
					String content = (String)it2.next();
					if (!it2.hasNext())
					{
						// The last cell stretches to the right edge. With one indent level and 3
						// splits nCols is 4; an unindented row with spans 1 and 2 pads its first
						// cell to colspan 2, and the last gets 4 - 2 = 2.
						span = nCols - nCurCol;
					}
					if(firstCol && span == 1 && nCurCol+span != nCols)
					{
						szClass = szRowClass+"-first "+szClass;
					}
					else
					{
						szClass = szRowClass+" "+szClass;
					}
					if (it2.hasNext() && nCurCol < m_nIndents)
					{
						// this is to make sure that the first column starts after the indents
						span += m_nIndents - nCurCol;
					}
					
					out.write("<td");
					if (span > 1)
					{
						out.write(" colspan='"+span+"'");
					}
					else if(!firstCol)
					{
						out.write(" width='"+szPct+"'");
					}
					out.write(" class='"+szClass+"'");
					if (szStyle != null)
					{
						out.write(" style='"+szStyle+"'");
					}
					out.write(">");
					out.write(content);					
					out.write("</td>");
					nCurCol+=span;
					firstCol = false;
				}
				out.write("<td class='");
				out.write(szRowSpacerClass);
				if(szRowHeight!=null)
				{
					out.write("' style='height: ");
					out.write(szRowHeight); 
				}
				out.write("'><img src='/dsview/images/spacer.gif' alt='' class='");
				out.write(szRowSpacerClass);
				if(szRowHeight!=null)
				{
					out.write("' style='height: ");
					out.write(szRowHeight); 
				}
				out.write("'/></td>");
				out.write("</tr>");
			}
			out.write("</tbody>");
			out.write("</table>");
		}
		catch (Exception ex)
		{
			throw new JspException(ex);
		}
		// Restores the enclosing table, or null at top level, as the registered instance so an
		// outer table resumes receiving rows.
		pageContext.getRequest().setAttribute(KEY_ATTR, m_prevPropertyTag);

		return EVAL_PAGE;
	}

}
