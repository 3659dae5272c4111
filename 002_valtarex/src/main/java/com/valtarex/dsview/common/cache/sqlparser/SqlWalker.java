/*
 * Evaluates a parsed WHERE tree against the values of an Ehcache and gathers the matches as
 * Ehcache search results. Callers set the cache and the parameters, may narrow the query to one
 * key, then call query and read getResults. query walks the keys, isTrue evaluates each condition
 * node recursively, and valueOf resolves the leaves. normalize turns numbers, dates and beans into
 * BigDecimal so that compare can order them. The parameters and the key stay set across queries,
 * while each query replaces the stored results.
 */
package com.valtarex.dsview.common.cache.sqlparser;

import com.valtarex.dsview.server.db.DbBean;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;
import net.sf.ehcache.search.SearchException;

/**
 * Runs a parsed WHERE clause over the values of a cache. A field is the bean's field of that name
 * (declared in its class or a superclass; "oid" is also read as m_lOid). The parameters come from
 * setObjectVars: an Object[] for several '?', else the one object. A bean given as a value stands
 * for its oid. Comparisons follow SQL: a null on either side is never equal, less or greater.
 */
public class SqlWalker
{
    private Ehcache m_cache;

    /**
     * Empty by default, so a tree holding a '?' fails in valueOf with "No value for parameter 1"
     * when setObjectVars was never called.
     */
    private Object[] m_aoVars = new Object[0];

    /**
     * null means every key; nothing resets it, so a key once set also limits later queries.
     */
    private Long m_key;

    private final List<Result> m_results = new ArrayList<Result>();

    public void setCache(Ehcache cache)
    {
        m_cache = cache;
    }

    public void setObjectVars(Object oVars)
    {
        // A null argument becomes a one-item array holding null, so parameter 1 is null and every
        // comparison with it is false; an int[] is not an Object[] and counts as a single
        // parameter.
        m_aoVars = (oVars instanceof Object[]) ? (Object[]) oVars : new Object[] { oVars };
    }

    /**
     * Limits the query to the value of this key.
     */
    public void addKeyCriteria(Long key)
    {
        m_key = key;
    }

    /**
     * Finds the values that match the clause.
     */
    public void query(SqlParser.Node ast) throws Exception
    {
        // Cleared first so that a second query does not add to the matches of the first.
        m_results.clear();
        List keys = (m_key != null) ? Collections.singletonList(m_key) : m_cache.getKeys();
        for (Iterator it = keys.iterator(); it.hasNext(); )
        {
            // The null checks skip keys that are absent, or whose element has gone since getKeys,
            // and elements holding a null value.
            Element element = m_cache.getQuiet(it.next());
            if (element == null || element.getObjectValue() == null)
            {
                continue;
            }
            // A null tree matches every non-null value.
            if (ast == null || isTrue(ast, element.getObjectValue()))
            {
                m_results.add(new ValueResult(element.getObjectKey(), element.getObjectValue()));
            }
        }
    }

    public Results getResults()
    {
        // Each call hands out its own copy, so discard on one Results object or a later query
        // leaves the others intact.
        return new ListResults(new ArrayList<Result>(m_results));
    }

    private boolean isTrue(SqlParser.Node node, Object bean) throws Exception
    {
        switch (node.kind)
        {
            case SqlParser.Node.OR:
                // Stops at the first true child; a node with no children is false here and true
                // under AND.
                for (SqlParser.Node child : node.children)
                {
                    if (isTrue(child, bean))
                    {
                        return true;
                    }
                }
                return false;
            case SqlParser.Node.AND:
                for (SqlParser.Node child : node.children)
                {
                    if (!isTrue(child, bean))
                    {
                        return false;
                    }
                }
                return true;
            case SqlParser.Node.NOT:
                // The logic has only two values, so NOT (x = ?) is true when x is null, because
                // the comparison returned false.
                return !isTrue(node.children.get(0), bean);
            case SqlParser.Node.IS_NULL:
                return valueOf(node.children.get(0), bean) == null;
            case SqlParser.Node.COMPARE:
                return compare(node.text, valueOf(node.children.get(0), bean), valueOf(node.children.get(1), bean));
            case SqlParser.Node.LIKE:
            {
                Object value = valueOf(node.children.get(0), bean);
                Object pattern = valueOf(node.children.get(1), bean);
                // Both sides are compared as text after normalize, so a Double field of 10.5 is
                // matched against "10.5" and a Date against its millisecond count.
                return value != null && pattern != null && likePattern(pattern.toString()).matcher(value.toString()).matches();
            }
            case SqlParser.Node.IN:
            {
                Object value = valueOf(node.children.get(0), bean);
                // Children after the first are the list items; the first equal item ends the loop,
                // and a null left value never matches.
                for (int n = 1; n < node.children.size(); n++)
                {
                    if (compare("=", value, valueOf(node.children.get(n), bean)))
                    {
                        return true;
                    }
                }
                return false;
            }
            default:
                throw new IllegalArgumentException("Not a condition: " + node.text);
        }
    }

    private Object valueOf(SqlParser.Node node, Object bean) throws Exception
    {
        switch (node.kind)
        {
            case SqlParser.Node.LITERAL:
                return node.value;
            case SqlParser.Node.PARAM:
            {
                // The index is zero-based; the message adds one to give the position of the '?'
                // counted from 1.
                int nParam = ((Integer) node.value).intValue();
                if (nParam >= m_aoVars.length)
                {
                    throw new IllegalArgumentException("No value for parameter " + (nParam + 1));
                }
                // Parameters are normalized like fields, so a Long 5 and an Integer 5 both become
                // BigDecimal and compare equal.
                return normalize(m_aoVars[nParam]);
            }
            case SqlParser.Node.FIELD:
                return normalize(fieldValue(bean, node.text));
            case SqlParser.Node.FUNCTION:
            {
                Object value = valueOf(node.children.get(0), bean);
                if (value == null)
                {
                    return null;
                }
                // Any function name other than LOWER is treated as upper-casing.
                return node.text.equals("LOWER") ? value.toString().toLowerCase() : value.toString().toUpperCase();
            }
            default:
                throw new IllegalArgumentException("Not a value: " + node.text);
        }
    }

    /**
     * A missing field throws instead of failing the condition, so one misspelled name aborts the
     * whole query.
     */
    private static Object fieldValue(Object bean, String szName) throws Exception
    {
        Field field = findField(bean.getClass(), szName);
        // m_lOid is tried only when the class and its superclasses declare no field with the exact
        // name.
        if (field == null && szName.equalsIgnoreCase("oid"))
        {
            field = findField(bean.getClass(), "m_lOid");
        }
        if (field == null)
        {
            throw new NoSuchFieldException(szName + " in " + bean.getClass().getName());
        }
        // Needed to read private fields.
        field.setAccessible(true);
        return field.get(bean);
    }

    private static Field findField(Class clazz, String szName)
    {
        // Searches from the bean's own class upwards, so a subclass field hides a superclass field
        // of the same name.
        for (Class c = clazz; c != null; c = c.getSuperclass())
        {
            try
            {
                return c.getDeclaredField(szName);
            }
            catch (NoSuchFieldException nsfe)
            {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Numbers as BigDecimal, beans as their oid, dates as their time, characters as strings.
     */
    private static Object normalize(Object value)
    {
        // Tested first so that a bean, on either side, compares as the number of its oid.
        if (value instanceof DbBean)
        {
            return BigDecimal.valueOf(((DbBean) value).getOid());
        }
        if (value instanceof BigDecimal)
        {
            return value;
        }
        if (value instanceof Number)
        {
            // Going through the text keeps a double's decimal form: 0.1 becomes 0.1, not its
            // binary expansion.
            return new BigDecimal(value.toString());
        }
        if (value instanceof Date)
        {
            // Dates become milliseconds, so they compare with each other or with a numeric
            // parameter.
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        if (value instanceof Character)
        {
            return value.toString();
        }
        return value;
    }

    private static boolean compare(String szOp, Object left, Object right)
    {
        if (left == null || right == null)
        {
            return false;
        }
        int nCmp;
        // With a Boolean on either side, the other side goes through toBoolean and only =, <> and
        // != can be true; nCmp 1 just means unequal.
        if (left instanceof Boolean || right instanceof Boolean)
        {
            nCmp = toBoolean(left) == toBoolean(right) ? 0 : 1;
            if (!szOp.equals("=") && !szOp.equals("<>") && !szOp.equals("!="))
            {
                return false;
            }
        }
        else if (left instanceof BigDecimal && right instanceof BigDecimal)
        {
            nCmp = ((BigDecimal) left).compareTo((BigDecimal) right);
        }
        else if (left instanceof byte[] && right instanceof byte[])
        {
            nCmp = Arrays.equals((byte[]) left, (byte[]) right) ? 0 : 1;
            if (!szOp.equals("=") && !szOp.equals("<>") && !szOp.equals("!="))
            {
                return false;
            }
        }
        else
        {
            // Mixed kinds compare as text: BigDecimal 10 against the string "9" compares "10" with
            // "9", so 10 < '9' is true.
            nCmp = left.toString().compareTo(right.toString());
        }
        if (szOp.equals("="))
        {
            return nCmp == 0;
        }
        if (szOp.equals("<>") || szOp.equals("!="))
        {
            return nCmp != 0;
        }
        if (szOp.equals("<"))
        {
            return nCmp < 0;
        }
        if (szOp.equals(">"))
        {
            return nCmp > 0;
        }
        if (szOp.equals("<="))
        {
            return nCmp <= 0;
        }
        if (szOp.equals(">="))
        {
            return nCmp >= 0;
        }
        // Reached only when both sides are non-null, because a null side returns false before the
        // operator is checked.
        throw new IllegalArgumentException("Unknown operator " + szOp);
    }

    private static boolean toBoolean(Object value)
    {
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof BigDecimal)
        {
            // Any non-zero number is true: 1 and -2 are true, 0 and 0.00 are false.
            return ((BigDecimal) value).signum() != 0;
        }
        // Only "true", in any case, gives true; every other text is false.
        return Boolean.parseBoolean(value.toString());
    }

    /**
     * The regular expression of a SQL LIKE pattern: % any text, _ any one character.
     */
    private static Pattern likePattern(String szPattern)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < szPattern.length(); i++)
        {
            char c = szPattern.charAt(i);
            if (c == '%')
            {
                sb.append(".*");
            }
            else if (c == '_')
            {
                sb.append('.');
            }
            else
            {
                // Each character is quoted so that regex signs such as '.' or '*' match only
                // themselves; there is no escape for a literal % or _.
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets % and _ match line breaks too, and matches() requires the whole value to fit
        // the pattern.
        return Pattern.compile(sb.toString(), Pattern.DOTALL);
    }

    private static class ValueResult implements Result
    {
        private final Object m_key;
        private final Object m_value;

        ValueResult(Object key, Object value)
        {
            m_key = key;
            m_value = value;
        }

        public Object getKey()
        {
            return m_key;
        }

        public Object getValue()
        {
            return m_value;
        }

        public <T> T getAttribute(Attribute<T> attribute)
        {
            // No attributes are ever collected, which hasAttributes reports as false.
            throw new SearchException("No attributes in the results of a cache query");
        }

        public List<Object> getAggregatorResults()
        {
            return Collections.emptyList();
        }
    }

    private static class ListResults implements Results
    {
        private final List<Result> m_list;

        ListResults(List<Result> list)
        {
            m_list = list;
        }

        public void discard()
        {
            // Clears only the list this Results owns, the copy made in getResults.
            m_list.clear();
        }

        public List<Result> all()
        {
            return Collections.unmodifiableList(m_list);
        }

        public List<Result> range(int nStart, int nCount)
        {
            // A start beyond the end gives an empty list, and the count is cut at the end: with 5
            // results, range(3, 10) returns the items at 3 and 4.
            if (nStart < 0 || nCount < 0)
            {
                throw new IndexOutOfBoundsException("start " + nStart + ", count " + nCount);
            }
            if (nStart >= m_list.size())
            {
                return Collections.emptyList();
            }
            return Collections.unmodifiableList(m_list.subList(nStart, Math.min(m_list.size(), nStart + nCount)));
        }

        public int size()
        {
            return m_list.size();
        }

        public boolean hasKeys()
        {
            return true;
        }

        public boolean hasValues()
        {
            return true;
        }

        public boolean hasAttributes()
        {
            return false;
        }

        public boolean hasAggregators()
        {
            return false;
        }
    }
}
