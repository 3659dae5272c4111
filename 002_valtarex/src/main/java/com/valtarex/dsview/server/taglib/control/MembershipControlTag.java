/*
 * Renders a membership control built from several item lists that nested MembershipListTag tags
 * hand in through addList. Each new list is matched by value against the list added just before
 * it. Matching items move out of the earlier list into the new one, and the new list keeps only
 * those matches, labelled with the earlier list's text. The tag is then published as the request
 * attribute membershipControl while inlineInclude runs. The collected lists are cleared
 * afterwards, so every use of the tag starts empty.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class MembershipControlTag extends AbstractControlTag
{
    private String m_szName;
    /**
     * Holds the MembershipLists in the order they were added; addList reads only the last one.
     */
    private List m_lMembershipList = new ArrayList();

    /**
     * One selectable entry with a value and a display text; its text may be overwritten by
     * removeItems.
     */
    public static class MembershipItem implements Comparable
    {
        private String m_szValue;
        private String m_szText;

        MembershipItem(String szValue, String szText)
        {
            m_szValue = szValue;
            m_szText = szText;
        }

        public String getValue()
        {
            return m_szValue;
        }

        public String getText()
        {
            return m_szText;
        }

        /**
         * Orders by text ignoring case, then by value, so ("2","apple") sorts before
         * ("1","Banana"), and ("1","a") before ("2","A").
         */
        public int compareTo(Object o)
        {
            MembershipItem mi = (MembershipItem) o;
            int x = m_szText.toUpperCase().compareTo(mi.m_szText.toUpperCase());
            if (x == 0)
                x = m_szValue.compareTo(mi.m_szValue);
            return x;
        }

        public boolean equals(Object obj)
        {
            // Equality follows compareTo, so two items are equal when their texts match ignoring
            // case and their values match exactly.
            return compareTo(obj) == 0;
        }

        public int hashCode()
        {
            return m_szValue.hashCode() + m_szText.hashCode();
        }
    }

    /**
     * A set of items with a label and a flag telling whether its order is kept as given rather
     * than sorted.
     */
    public static class MembershipList
    {
        private Set m_sMembers;
        private String m_szLabel;
        private boolean m_bOrderable;

        MembershipList(Set sMembers, String szLabel, boolean bOrderable)
        {
            m_sMembers = sMembers;
            m_szLabel = szLabel;
            m_bOrderable = bOrderable;
        }

        public boolean isOrderable()
        {
            return m_bOrderable;
        }

        public String getLabel()
        {
            return m_szLabel;
        }

        public Set getItems()
        {
            return m_sMembers;
        }

        public int getLength()
        {
            return m_sMembers.size();
        }
        
        /**
         * Called on the earlier list with the newly added one; for example, this {1:A,2:B,3:C} and
         * ml {2:x,4:y} leave this {1:A,3:C} and ml {2:B}.
         */
        public void removeItems(MembershipList ml)
        {
            // Keeps the new list's kind of set, sorted when it was a TreeSet and in source order
            // otherwise.
            Set sNewSet = (ml.m_sMembers instanceof TreeSet) 
                            ? new TreeSet() : new LinkedHashSet();
            
            Iterator it = ml.m_sMembers.iterator();
            while (it.hasNext())
            {
                MembershipItem mi = (MembershipItem) it.next();
                Iterator it2 = m_sMembers.iterator();
                while (it2.hasNext())
                {
                    MembershipItem mi2 = (MembershipItem) it2.next();
                    // Items are matched by value only; texts may differ.
                    if (mi.getValue().equals(mi2.getValue()))
                    {
                        it2.remove();
                        // The moved item takes the earlier list's text, and this happens before it
                        // is added to the new set, so a sorted set orders it by that text.
                        mi.m_szText = mi2.m_szText;
                        sNewSet.add(mi);
                        break;
                    }
                }
            }
            // Items of the new list with no matching value in this list are dropped.
            ml.m_sMembers = sNewSet;
        }
    }

    /**
     * Accepts a variable name.
     * 
     * @param szName
     *            the name of the variable
     */
    public void setName(String szName) throws JspException
    {
        m_szName = szName;
    }

    /**
     * Returns the variable name.
     * 
     * @return returns the name of the variable
     */
    public String getName() throws JspException
    {
        return ELEvaluator.evaluateString(m_szName, pageContext);
    }

    /**
     * Each list is filtered against the list before it, as already reduced by earlier calls, which
     * forms a chain from first to last.
     */
    void addList(MembershipList ml)
    {
        int size = m_lMembershipList.size();
        if (size > 0)
            ((MembershipList)m_lMembershipList.get(size-1)).removeItems(ml);
        
        m_lMembershipList.add(ml);
    }

    public Collection getList()
    {
        return m_lMembershipList;
    }

    /** {@inheritDoc} */
    public int doEndTag() throws JspException
    {
        // Saves any outer control under the same attribute so it can be restored in the finally
        // block.
        Object oPrevious = pageContext.getAttribute("membershipControl",
                PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("membershipControl", this,
                PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.membership");
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            // Clearing before restoring ensures that lists from this use do not leak into the
            // tag's next use, even when the include throws.
            m_lMembershipList.clear();

            if (oPrevious == null)
            {
                pageContext.removeAttribute("membershipControl",
                        PageContext.REQUEST_SCOPE);
            }
            else
            {
                pageContext.setAttribute("membershipControl", oPrevious,
                        PageContext.REQUEST_SCOPE);
            }
        }

        return EVAL_PAGE;
    }
}
