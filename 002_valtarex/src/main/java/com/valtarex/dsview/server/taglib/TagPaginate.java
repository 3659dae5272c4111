package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.lib.debug.Trace;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * Tag that does pagination.  It takes a List, a page size and a current page and
 * divides the List into multiple pages.  It then exports the pages as a PageSetBean.
 */
public class TagPaginate extends AbstractTagExportVar {
    String m_szItems;
    String m_szPageSize;
    String m_szPage;

    public void setItems(String szItems) throws JspException {
        m_szItems = szItems;
    }

    public void setPageSize(String szPageSize) throws JspException {
        m_szPageSize = szPageSize;
    }

    public void setPage(String szPage) throws JspException {
        m_szPage = szPage;
    }

    public int doEndTag() throws JspException {
        // Evaluate the list.
        List items = (List) ELEvaluator.evaluate(m_szItems, pageContext, List.class);
        if (items == null) {
            Trace.logError("Pagination Tag", "Items for EL expression ("+m_szItems+") not found.");
            items = new LinkedList();
        }

        // Get the current page size and requested page number.
        int pageSize = ELEvaluator.evaluateInt(m_szPageSize, pageContext);
        int page = ELEvaluator.evaluateInt(m_szPage, pageContext);

        // Perform some sanity checking.
        int maxPage = (items.size() + pageSize - 1) / pageSize;
        if (page > maxPage)
            page = maxPage;
        if (page < 1)
            page = 1;

        // Export the variable.
        exportVariable(new PageSetBean(items, pageSize, page));
        
        // OK.
        return super.doEndTag();
    }

    /**
     * Class that represents a set of pages.
     */
    public static class PageSetBean {
        private int numItems = 0;                                                                   // Count of items seen so far.
        private PageBean curPage;                                                                   // Holds the currently requested page.
        private List pages = new LinkedList();                                                      // List of PageBean objects.

        public PageSetBean(List lList, int nPageSize, int nCurPage) {
            int nNextPageStart;                                                                     // Holds the index of the first item on the next page.
            int numPage = 1;                                                                        // Current page we're working on.

            // Break the list into multiple PageBean objects.
            while (numItems < lList.size()) {
                nNextPageStart = numItems + nPageSize;
                if (nNextPageStart > lList.size())
                    nNextPageStart = lList.size();

                // Create a PageBean.
                PageBean pb = new PageBean((numPage == 1), (nNextPageStart == lList.size()), (numPage == nCurPage), numPage, numItems, nNextPageStart - 1);
                pages.add(pb);

                // Remember if this is the current page.
                if (numPage == nCurPage)
                    curPage = pb;

                // Update variables for next time.
                numPage++;
                numItems = nNextPageStart;
            }
        }

        /**
         * @return Returns the numItems.
         */
        public int getNumItems() {
            return numItems;
        }

        /**
         * @return Returns the numPages.
         */
        public int getNumPages() {
            return pages.size();
        }

        /**
         * @return Returns the curPage.
         */
        public PageBean getCurPage() {
            return curPage;
        }

        /**
         * @return Returns the pages.
         */
        public List getPages() {
            return pages;
        }
    }

    /**
     * Class that represents a single page.
     */
    public static class PageBean {
        private boolean first, last, current;                                                       // First/Last/Current checks.
        private int number;                                                                         // Number of this page.
        private int firstItem, lastItem;                                                            // Index of the first and last items included on this page.

        public PageBean(boolean bFirst, boolean bLast, boolean bCurrent, int nNumber, int nFirstItem, int nLastItem) {
            first = bFirst;
            last = bLast;
            number = nNumber;
            firstItem = nFirstItem;
            lastItem = nLastItem;
            current = bCurrent;         
        }

        /**
         * @return Returns the current.
         */
        public boolean isCurrent() {
            return current;
        }

        /**
         * @return Returns the first.
         */
        public boolean isFirst() {
            return first;
        }

        /**
         * @return Returns the firstItem.
         */
        public int getFirstItem() {
            return firstItem;
        }

        /**
         * @return Returns the last.
         */
        public boolean isLast() {
            return last;
        }

        /**
         * @return Returns the lastItem.
         */
        public int getLastItem() {
            return lastItem;
        }

        /**
         * @return Returns the number.
         */
        public int getNumber() {
            return number;
        }

        public int getNumItems() {
            return lastItem - firstItem + 1;
        }
    }
}
