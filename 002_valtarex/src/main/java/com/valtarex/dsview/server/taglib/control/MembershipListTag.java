/*
 * Evaluates an items expression into MembershipItems and hands them, with the tag body as the
 * label, to the enclosing MembershipControlTag through addList. A Map becomes its entries. A
 * Collection may hold DbBeans, Maps with oid and name, Map entries, "value:text" strings or any
 * other object. Any other non-null value is split as a comma-separated list of "value:text" pairs.
 * Items are sorted unless the orderable expression evaluates to true.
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
import java.util.TreeSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MembershipListTag extends BodyTagSupport
{
    private String m_szItems;
    /**
     * With the default "false", items are always re-sorted into a TreeSet.
     */
    private String m_szOrderable = "false";

    public void setOrderable(String szOrderable)
    {
        m_szOrderable = szOrderable;
    }

    public void setItems(String szItems)
    {
        m_szItems = szItems;
    }

    public int doEndTag() throws JspException
    {
        boolean bOrderable = ELEvaluator.evaluateBoolean(m_szOrderable,
                pageContext);
        // A missing items attribute is treated as an empty expression.
        if (m_szItems == null)
            m_szItems = "";

        // Keeps the source order and drops items that are equal by equals and hashCode.
        Set sMembers = new LinkedHashSet();

        Object obj = ELEvaluator.evaluate(m_szItems, pageContext);
        // Turns a map into its entries, so each key becomes a value and each mapped value becomes
        // a text.
        if (obj instanceof Map)
            obj = ((Map) obj).entrySet();
        
        if (obj instanceof Collection)
        {
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext())
            {
                Object nitem = it.next();
                String szValue = null, szText = null;

                if (nitem instanceof DbBean)
                {
                    szValue = ((DbBean) nitem).getOid() + "";
                    try
                    {
                        // Uses a public no-argument getName through reflection; any failure,
                        // including a non-String result, falls back to toString.
                        szText = (String) nitem.getClass().getMethod(
                                "getName", null).invoke(nitem, null);
                    }
                    catch (Exception e)
                    {
                        szText = nitem.toString();
                    }
                }
                else if (nitem instanceof Map)
                {
                    Object temp = ((Map) nitem).get("oid");
                    szValue = (temp == null) ? null : temp.toString();
                    temp = ((Map) nitem).get("name");
                    szText = (temp == null) ? null : temp.toString();
                    // Missing keys fall back to each other, so {"name":"Bob"} gives value "Bob"
                    // and text "Bob", and a map with neither key uses its toString for both.
                    if (szValue == null)
                    {
                        szValue = szText;
                        if (szValue == null)
                        {
                            szValue = nitem.toString();
                        }
                    }
                    if (szText == null)
                    {
                        szText = szValue;
                    }
                }
                else if (nitem instanceof Map.Entry)
                {
                    szValue = ((Map.Entry) nitem).getKey().toString();
                    szText = ((Map.Entry) nitem).getValue().toString();
                }
                else
                {
                    if (nitem instanceof String)
                    {
                        // Splits at the first colon only, so "7:Red:Dark" gives value "7" and text
                        // "Red:Dark".
                        int idx = ((String) nitem).indexOf(':');
                        if (idx != -1)
                        {
                            szValue = ((String) nitem).substring(0, idx);
                            szText = ((String) nitem).substring(idx + 1);
                        }
                        else
                        {
                            szValue = (String) nitem;
                            szText = (String) nitem;
                        }
                    }
                    else
                    {
                        szValue = nitem.toString();
                        szText = szValue;
                    }
                }

                // Value and text are trimmed, so " 5 : Five " becomes ("5","Five").
                sMembers.add(new MembershipControlTag.MembershipItem(szValue.trim(),
                        szText.trim()));
            }
        }
        else if (obj != null)
        {
            String str = obj.toString();
            // StringTokenizer skips empty tokens, so "a:Apple,,b" gives ("a","Apple") and
            // ("b","b").
            StringTokenizer st = new StringTokenizer(str, ",");
            while (st.hasMoreTokens())
            {
                String szValue = st.nextToken(), szText = szValue;
                int idx = szText.indexOf(':');
                if (idx != -1)
                {
                    szValue = szText.substring(0, idx);
                    szText = szText.substring(idx + 1);
                }
                sMembers.add(new MembershipControlTag.MembershipItem(szValue.trim(),
                        szText.trim()));
            }
        }

        // This tag must be nested inside a MembershipControlTag, because the result is used
        // without a null check.
        MembershipControlTag mct = (MembershipControlTag) findAncestorWithClass(
                this, MembershipControlTag.class);
        // The TreeSet sorts by text ignoring case, then by value, and merges items that compare
        // equal.
        if (bOrderable==false)
        {
            // force sorting.
            sMembers = new TreeSet(sMembers);
        }
        // The body text becomes the list label, and an empty body gives an empty label.
        mct.addList(new MembershipControlTag.MembershipList(sMembers,
                bodyContent == null ? "" : bodyContent.getString(), bOrderable));
        return EVAL_PAGE;
    }
}
