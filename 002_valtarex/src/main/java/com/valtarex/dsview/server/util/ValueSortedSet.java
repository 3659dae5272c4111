package com.valtarex.dsview.server.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * ValueSortedSet extends the TreeSet with map-like behavior by storing elements in the form of
 * object-object map entries, where the second object or 'value' is the base for sorting.
 */

public class ValueSortedSet extends TreeSet
{
    /**
     * Construct a new empty ValueSortedSet.
     */

    public ValueSortedSet()
    {
        super(new ValueComparator(DSViewI18n.getCollator()));
    }

    /**
     * Construct a new empty ValueSortedSet.
     * 
     * @param l -
     *            the locale
     */

    public ValueSortedSet(Locale l)
    {
        super(new ValueComparator(Collator.getInstance(l)));
    }

    /**
     * Construct a new ValueSortedSet with contents populated from a provided map.
     * 
     * @param m -
     *            the map to populate from
     */

    public ValueSortedSet(Map m)
    {
        super(new ValueComparator(DSViewI18n.getCollator()));
        // Entries whose values compare equal still both stay in the set, because the comparator
        // then falls back to the keys.
        addAll(m.entrySet());
    }

    /**
     * Construct a new ValueSortedSet with contents populated from a provided map.
     * 
     * @param l -
     *            the locale
     * @param m -
     *            the map to populate from
     */

    public ValueSortedSet(Locale l, Map m)
    {
        this(l);
        addAll(m.entrySet());
    }

    /**
     * The external comparator based on the Object.compareTo() method, except for cases where both values are strings (or
     * Strings), and then a collator is used.
     */

    private final static class ValueComparator implements Comparator
    {
        private Collator m_collator;

        /**
         * A new comparator using the specified collator.
         */

        private ValueComparator(Collator collator)
        {
            m_collator = collator;
        }

        /**
         * Compares the values of its arguments (entries), falling back to the keys when the values are equal.
         * 
         * @param v1 -
         *            the first entry
         * @param v2 -
         *            the second entry
         * @return a negative number, zero or a positive number if the first entry compares less than, equal to or
         *         greater than the second entry
         */

        public int compare(Object v1, Object v2)
        {
            int nResult = 0;

            // Two nulls compare equal, and null sorts before any non-null object.
            if (v1 != null || v2 != null)
            {
                if (v1 == null)
                {
                    nResult = -1;
                }
                else if (v2 == null)
                {
                    nResult = 1;
                }
                else if (v1.getClass() != v2.getClass())
                {
                    // Objects of different classes are ordered by their class names, so mixed
                    // value types get a stable grouping and no cast fails.
                    nResult = compareStrings(v1.getClass().getName(), v2.getClass().getName());
                }
                else
                {
                    if (v1 instanceof Map.Entry)
                    {
                        Map.Entry me1 = (Map.Entry)v1;
                        Map.Entry me2 = (Map.Entry)v2;

                        // Entries are ordered by value first and by key only when the values tie,
                        // so two map entries drop into one only when both key and value compare
                        // equal.
                        nResult = compare(me1.getValue(), me2.getValue());

                        if (nResult == 0)
                        {
                            nResult = compare(me1.getKey(), me2.getKey());
                        }
                    }
                    else
                    {
                        // instances are assumed comparable at this point
                        if (v1 instanceof String)
                        {
                            nResult = compareStrings((String)v1, (String)v2);
                        }
                        else if (v1 instanceof Comparable)
                        {
                            // Objects of the same class that are Comparable use their natural
                            // order, for example Integer 3 sorts before Integer 10.
                            nResult = ((Comparable)v1).compareTo(v2);
                        }
                        else
                        {
                            // do our best...
                            nResult = compareStrings(v1.toString(), v2.toString());
                        }
                    }
                }
            }

            return nResult;
        }

        /**
         * Compares the two Strings using the locale-internationalized values.
         */

        private final int compareStrings(String szValue1, String szValue2)
        {
        	// The collator orders by locale rules rather than by char codes, so case and accents
        	// may sort together instead of all uppercase coming first.
        	return m_collator.compare(szValue1, szValue2);
        }
    }

}
