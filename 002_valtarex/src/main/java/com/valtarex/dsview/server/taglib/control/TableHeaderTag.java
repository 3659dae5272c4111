package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This is the tag that makes up the header of a table It should be used in a
 * table control as follows <br>
 * <table:control> <br>
 * <table:header(width="200" sort="field") >field</table:header> <br>
 * <table:header>field2</header> <br>
 * <table:row> <br>
 * <table:col>column 1</col> <br>
 * <table:col>column 2</col> <br>
 * </table:row> <br>
 * </table:control> <br>
 * <br>
 * 
 */
public class TableHeaderTag
    extends BodyTagSupport
{
    /**
     * The width of the column
     * 
     * @param m_szWidth
     */
    private String m_szWidth;

    /**
     * The field that the data is sorted upon
     */
    private String m_szSort;

    public void release()
    {
        m_szWidth = null;
        m_szSort = null;
        super.release();
    }

    /**
     * read the optional width tag
     */
    public void setWidth(String szWidth)
        throws JspException
    {
        m_szWidth = szWidth;
    }

    /**
     * read the optional sort tag
     */
    public void setSort(String szSort)
        throws JspException
    {
        m_szSort = szSort;
    }

    /**
     * takes the contents of the body and adds it as a header to the table
     * control
     * 
     * @return EVAL_PAGE;
     */
    public int doEndTag()
        throws JspException
    {
        // Both attributes are evaluated here, at end tag, so EL in them sees the page state at
        // that point.
        String szWidth = ELEvaluator.evaluateString(m_szWidth, pageContext);
        String szSort = ELEvaluator.evaluateString(m_szSort, pageContext);
        // get the parent tag
        TableControlTag tct =
            (TableControlTag) findAncestorWithClass(this, TableControlTag.class);
        // calculate if this column is sorting and in what direction
        String szSortDir = null;
        // A null page sort leaves every header unsorted; a sort of "-name" marks the "name" header
        // as descending, and "name" marks it ascending.
        String szPageSort = tct.m_szSort;
        if ( szPageSort != null )
        {
            if ( szPageSort.equals(szSort) )
                szSortDir = "ASC";
            else if ( szPageSort.equals('-' + szSort) )
                szSortDir = "DESC";
        }

        // add this header to the table control
        tct.addHeader(new TableControlTag.Header(szWidth, szSort, szSortDir,
            bodyContent == null ? "" : bodyContent.getString()));
        // The header is only registered with the enclosing table control; nothing is written to
        // the page here.
        return EVAL_PAGE;
    }
}
