package com.valtarex.dsview.server.util.bean;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator used to sort beans. The constructor takes a string argument which
 * consists of a comma separated list of property names. By default the property
 * value are compare in ascending order. To indicate descending order, put a
 * '-' before the property name.
 * 
 */
public class BeanComparator implements Comparator {
	// Instance Variables
	private Collator m_collator;
	private String[] m_aszAccessors;
	private boolean[] m_abOrder;

	/**
	 * Creates a BeanComparator object. Param szOrder is a comma seperated list
	 * of properties names to be used to compare the beans.
	 * 
	 * @param szOrder
	 *            comma seperated list of properties
	 */
	public BeanComparator(String szOrder) {
		// An empty szOrder splits into one empty field, and charAt(0) on it throws
		// StringIndexOutOfBoundsException. Empty fields between commas fail the same way.
		String[] szFields = szOrder.split(",");
		m_aszAccessors = new String[szFields.length];
		m_abOrder = new boolean[szFields.length];

		for (int x = 0; x < szFields.length; x++) {
			String sz = szFields[x];

			// A leading '-' means descending order. A leading '+' or no sign means ascending. For
			// example, "-size,name" sorts by size descending, then by name.
			if (sz.charAt(0) == '-') {
				m_aszAccessors[x] = sz.substring(1);
				m_abOrder[x] = false;
			} else if (sz.charAt(0) == '+') {
				m_aszAccessors[x] = sz.substring(1);
				m_abOrder[x] = true;
			} else {
				m_aszAccessors[x] = sz;
				m_abOrder[x] = true;
			}
		}
	}

	/**
	 * compare two objects. They must implement the Comparable interface.
	 * 
	 * @param obj1
	 *            first object
	 * @param obj2
	 *            second object
	 * @return a negative, zero or positive value depending on the relative
	 *         values of obj1 and obj2.
	 */
	private int fieldCompare(Object obj1, Object obj2) {
		// Nulls sort before any non-null value, and this is applied before the descending sign is
		// flipped.
		if (obj1 == null) {
			if (obj2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if (obj2 == null) {
				return 1;
			}

			// The cast assumes obj1 is Comparable. The caller only routes here when both values
			// are the same Comparable class, or when at least one is null.
			return ((Comparable) obj1).compareTo(obj2);
		}
	}

	/**
	 * CachingBeanWrapper objects are passed into the compare method and the
	 * property values of the two objects are extracted and compared. If both
	 * objects are of the same class and implement the Comparable interface
	 * then their values are compared otherwise the string values are compared
	 * using the Collator assigned to the CachingBeanWrapper for generating
	 * collation keys.
	 */
	public int compare(Object obj1, Object obj2) {
		// Both arguments must be CachingBeanWrapper, or the cast throws ClassCastException.
		CachingBeanWrapper cbw1 = (CachingBeanWrapper) obj1;
		CachingBeanWrapper cbw2 = (CachingBeanWrapper) obj2;

		for (int x = 0; x < m_aszAccessors.length; x++) {
			String accessor = m_aszAccessors[x];
			Object fobj1 = cbw1.get(accessor);
			Object fobj2 = cbw2.get(accessor);

			int val;
			// Strings, values of mixed classes and values that are not Comparable are compared by
			// their collation keys, which orders them by locale rather than by raw char value.
			if (fobj1 != null && fobj2 != null && // not null
					(fobj1.getClass() != fobj2.getClass()
							|| // not the same class
							!(fobj1 instanceof Comparable) || // not comparable
					fobj1.getClass() == String.class) // or it is a string
			) // compare the strings
			{
				val = fieldCompare(cbw1.getCollationObject(accessor),
						cbw2.getCollationObject(accessor)); // wrapper compare
			} else {
				val = fieldCompare(fobj1, fobj2); // direct object compare
			}
			if (val != 0) {
				// The first field that differs decides the result. Negating it reverses the order
				// for '-' fields.
				return (m_abOrder[x]) ? val : -val;
			}
		}
		return 0;
	}
}
