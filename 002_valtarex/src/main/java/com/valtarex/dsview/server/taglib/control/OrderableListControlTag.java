/*
 * Renders an orderable list control. The tag publishes itself under a request attribute while an
 * included fragment runs, and that fragment reads the name, disabled flag and item set from it.
 * getItemsSet turns whatever the items expression yields into an insertion-ordered set of value
 * and text pairs. That may be a map, a collection of beans, maps, entries or strings, or a
 * comma-separated string.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class OrderableListControlTag extends AbstractControlTag
{
    /**
     * Value and text pair for one list entry. hashCode is defined but equals is inherited, so two
     * items are equal only when they are the same object.
     */
    public static class OrderableListItem
    {
        private String m_szValue;
        private String m_szText;

        OrderableListItem(String szValue, String szText)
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

        public int hashCode()
        {
            return m_szValue.hashCode() + m_szText.hashCode();
        }
    }

    private static final String ORDERABLE_LIST_CONTROL_TAG = "orderablelistControl";
    private static final String ORDERABLE_LIST_CONTROL_INCLUDE = "taglib.control.orderablelistcontrol";

    private String m_szName;
    /**
     * Defaults to the literal false, so the control is enabled unless set.
     */
    private String m_szDisabled = "false";
    private String m_szItems;
    private Set m_setItems;

    public void setName(String szName) throws JspException
    {
        m_szName = szName;
    }

    public String getName() throws JspException
    {
        return ELEvaluator.evaluateString(m_szName, pageContext);
    }

    public void setDisabled(String szDisabled) throws JspException
    {
        m_szDisabled = szDisabled;
    }

    public boolean getDisabled() throws JspException
    {
        String str = ELEvaluator.evaluateString(m_szDisabled, pageContext);
        // Only true or disabled count as disabled; any other text, including TRUE, gives false.
        return str.equals("true") || str.equals("disabled");
    }

    public void setItems(String szItems) throws JspException
    {
        m_szItems = szItems;
    }

    public String getItems() throws JspException
    {
        return m_szItems;
    }

    /**
     * Rebuilds the set on each call, replacing whatever setItemsSet stored. A null expression is
     * treated as empty.
     */
    public Set getItemsSet() throws JspException
    {
        if (m_szItems == null)
            m_szItems = "";

        Object obj = ELEvaluator.evaluate(m_szItems, pageContext);
        m_setItems = new LinkedHashSet();

        // A map is handled as its entries, so each key becomes a value and each mapped value its
        // text.
        if (obj instanceof Map)
            obj = ((Map) obj).entrySet();

        if (obj instanceof Collection)
        {
            Iterator it = ((Collection) obj).iterator();

            while (it.hasNext())
            {
                Object oItem = it.next();
                String szValue = null;
                String szText = null;

                if (oItem instanceof DbBean)
                {
                    // Beans use their oid as the value and the result of a public getName() as the
                    // text, falling back to toString when that call fails.
                    szValue = ((DbBean) oItem).getOid() + "";

                    try
                    {
                        szText = (String) (oItem.getClass().getMethod("getName", null)).invoke(oItem, null);
                    }
                    catch (Exception e)
                    {
                        szText = oItem.toString();
                    }
                }
                else if (oItem instanceof Map)
                {
                    Object temp;
                    temp = ((Map) oItem).get("oid");
                    szValue = (temp == null ? null : temp.toString());
                    temp = ((Map) oItem).get("name");
                    szText = (temp == null ? null : temp.toString());

                    // Map items read the oid and name keys, each filling in for the other when
                    // missing, with toString as the value when both are missing.
                    if (szValue == null)
                    {
                        szValue = szText;
                        if (szValue == null)
                            szValue = oItem.toString();
                    }
                    if (szText == null)
                        szText = szValue;
                }
                else if (oItem instanceof Map.Entry)
                {
                    szValue = ((Map.Entry) oItem).getKey().toString();
                    szText = ((Map.Entry) oItem).getValue().toString();
                }
                else if (oItem instanceof String)
                {
                    // Splits at the first colon only: 3:a:b gives value 3 and text a:b.
                    int idx = ((String) oItem).indexOf(':');
                    if (idx != -1)
                    {
                        szValue = ((String) oItem).substring(0, idx);
                        szText = ((String) oItem).substring(idx + 1);
                    }
                    else
                    {
                        szValue = (String) oItem;
                        szText = (String) oItem;
                    }
                }
                else
                {
                    szValue = oItem.toString();
                    szText = szValue;
                }

                // Both parts are trimmed. Since items compare by identity, repeated values each
                // become a separate entry.
                m_setItems.add(new OrderableListItem(szValue.trim(), szText.trim()));
            }
        }
        else
        {
            // Any other result is read as comma-separated tokens, each split at its first colon.
            // Example: "1:Red, 2:Blue" yields (1, Red) and (2, Blue) after trimming.
            String str = obj.toString();
            StringTokenizer st = new StringTokenizer(str, ",");
            while (st.hasMoreTokens())
            {
                String szValue = st.nextToken();
                String szText = szValue;
                int idx = szText.indexOf(':');
                if (idx != -1)
                {
                    szValue = szText.substring(0, idx);
                    szText = szText.substring(idx + 1);
                }

                m_setItems.add(new OrderableListItem(szValue.trim(), szText.trim()));
            }
        }
        return m_setItems;
    }

    public void setItemsSet(Set setItems) throws JspException
    {
        m_setItems = setItems;
    }

    public int doEndTag() throws JspException
    {
        // The previous holder of the attribute is saved and restored in finally, so a nested
        // control or a failed include leaves the outer value in place.
        Object previous = pageContext.getAttribute(ORDERABLE_LIST_CONTROL_TAG, PageContext.REQUEST_SCOPE);

        pageContext.setAttribute(ORDERABLE_LIST_CONTROL_TAG, this, PageContext.REQUEST_SCOPE);
        try
        {
            inlineInclude(ORDERABLE_LIST_CONTROL_INCLUDE);
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if (previous == null)
            {
                pageContext.removeAttribute(ORDERABLE_LIST_CONTROL_TAG, PageContext.REQUEST_SCOPE);
            }
            else
            {
                pageContext.setAttribute(ORDERABLE_LIST_CONTROL_TAG, previous, PageContext.REQUEST_SCOPE);
            }
        }
        return EVAL_PAGE;
    }
}
