/*
 * Holds the parts of a table index as an ordered map of names to values, built from parallel lists
 * or from a comma-delimited string, and joins the values back into that string. Callers can read
 * single parts by name.
 */
package com.valtarex.genericPduPlugin.helpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

public class IndexHelper
{
    /**
     * Static, so it is shared by parsing and rendering in every instance.
     */
    protected static String delimiter = ",";

    /**
     * Stays null when the name and value counts differ.
     */
    protected LinkedHashMap<String, String> lhmIndex = null;

    public IndexHelper(List<String> names, List<String> values)
    {
        init(names, values);
    }

    public IndexHelper(List<String> names, String valueString)
    {
        // StringTokenizer skips empty tokens, so "1,,2" gives two values, not three.
        StringTokenizer st = new StringTokenizer(valueString, delimiter);
        List<String> values = new ArrayList<String>();
        while (st.hasMoreTokens())
        {
            values.add(st.nextToken());
        }
        init(names, values);
    }

    protected void init(List<String> names, List<String> values)
    {
        // On a count mismatch nothing is stored, and getIndexString then returns null.
        if (names.size() == values.size())
        {
            lhmIndex = new LinkedHashMap<String, String>();
            Iterator<String> iterNames = names.iterator();
            Iterator<String> iterValues = values.iterator();
            while (iterNames.hasNext())
            {
                String value = iterValues.next();
                // Null values are stored as "0"; a repeated name keeps its first position but
                // takes the later value.
                if (value == null)
                {
                    value = "0";
                }
                lhmIndex.put(iterNames.next(), value);
            }
        }
    }

    public static String getDelimiter()
    {
        return delimiter;
    }

    /**
     * For example, {a=1, b=2} builds "1,2," and the trailing delimiter is then removed, giving
     * "1,2".
     */
    public String getIndexString()
    {
        if (lhmIndex == null)
            return null;
        if (lhmIndex.size() <= 0)
            return null;
        StringBuffer temp = new StringBuffer();
        Iterator iter = lhmIndex.keySet().iterator();
        while (iter.hasNext())
        {
            temp.append(lhmIndex.get(iter.next()).toString() + delimiter);
        }
        temp.deleteCharAt(temp.lastIndexOf(delimiter));
        return temp.toString();
    }

    @Override
    public String toString()
    {
        return getIndexString();
    }

    public String getValue(String name)
    {
        return lhmIndex.get(name);
    }
}
