package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TableRowTag
    extends BodyTagSupport
{

    /**
     * The array list of columns for this row
     * 
     * @param m_lRow
     */
    private ArrayList m_lRow = new ArrayList();

    /**
     * Whether this row is hidden or not
     * 
     * @param m_szHidden
     */
    private String m_szHidden = null;

    public int doStartTag()
        throws JspException
    {
        // The same tag instance can be reused for several rows, so the list is emptied before each
        // body runs.
        m_lRow.clear();
        return EVAL_BODY_INCLUDE;
    }

    public void addColumn(String szCol)
    {
        // Blank or whitespace-only cells become a non-breaking space so the rendered cell keeps
        // its height; a null column throws here.
        if ( szCol.trim().length() == 0 )
            szCol = "&nbsp;";
        m_lRow.add(szCol);
    }

    public int doEndTag()
        throws JspException
    {
        TableControlTag tct =
            (TableControlTag) findAncestorWithClass(this, TableControlTag.class);
        // Hidden defaults to false when the attribute is absent. The row keeps a reference to this
        // list, not a copy, so a later reuse of this tag clears it.
        tct.addRow(new Row(ELEvaluator.evaluateBoolean(m_szHidden, pageContext,
            false), m_lRow));

        return EVAL_PAGE;
    }

    /**
     * read the optional hidden tag.
     * 
     * @param szHidden
     */
    public void setHidden(String szHidden)
    {
        m_szHidden = szHidden;
    }

    /**
     * This is used by table controll to keep track of a row
     *
     */
    public static class Row
    {
        /**
         * Whether this row is hidden or not
         */
        private boolean m_bHidden;

        /**
         * The list of columns for this row.
         * 
         * @param m_lRow
         */
        private List m_lRow;

        /**
         * Only this tag creates rows; the list is shared with the tag that built it.
         */
        private Row(boolean bHidden, List lRow)
        {
            m_bHidden = bHidden;
            m_lRow = lRow;
        }

        public List getColumns()
        {
            return m_lRow;
        }

        public boolean isHidden()
        {
            return m_bHidden;
        }
    }
}
