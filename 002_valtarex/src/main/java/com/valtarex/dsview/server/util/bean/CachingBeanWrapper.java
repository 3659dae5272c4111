package com.valtarex.dsview.server.util.bean;

import com.valtarex.lib.debug.Trace;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.Collator;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The CachingBeanWrapper is a readonly Map implementation which wraps a bean.
 * It takes a bean and extracts the properties of the bean when the properties
 * are requested from the map. The extracted values are cached. It supports
 * nested properties using the '.' notation. e.g. bean.key1.key2 will call
 * getKey1() on the bean then it will call getKey2() on the result.
 * 
 * It also contains support for collators and collation keys.
 * 
 */
public class CachingBeanWrapper implements Map {
	// strore the Accessors here
	private static HashMap m_cAccessors = new HashMap();

	/**
	 * The cache grows in steps of this many triples, which is 15 array slots.
	 */
	private static int MIN_CACHE_SIZE = 5;

	// cache of (key, value, collation key) triples
	private Object[] m_values = new Object[3 * MIN_CACHE_SIZE];

	// number of elements in the cache.
	private int m_nValueCnt = 0;

	// object that is wrapped when a set bean is invoked
	private Object m_myBean;

	// accessor for the cached bean
	private CachedAccessor m_cAccessor;

	// Collator object that is associated with this bean.
	private Collator m_collator;

	// marker method used to flag properties that cannot be resolved
	public void null_flag() {

	}

	/**
	 * Creates a CachingBeanWrapper object for the given bean. The collator is
	 * used to generate the collation keys.
	 * 
	 * @param bean
	 *            root bean for this CachingBeanWrapper
	 * @param collator
	 *            Collator object that is used to generate collation keys
	 */
	public CachingBeanWrapper(Object bean, Collator collator) {
		m_collator = collator;
		setBean(bean);
	}

	/**
	 * Sets the bean to the given bean.
	 * 
	 * @param bean
	 *            the bean that is wrapped by this object.
	 */
	public void setBean(Object bean) {
		// clear all the current cache properties.
		m_nValueCnt = 0;
		// Rebinding to a new bean must drop the cached values, because they belong to the old
		// bean.
		m_values = new Object[3 * MIN_CACHE_SIZE];

		// set the bean
		m_myBean = bean;

		// Link this bean class to the correct accessor object
		synchronized (m_cAccessors) {
			m_cAccessor = (CachedAccessor) m_cAccessors.get(bean.getClass());

			if (m_cAccessor == null) {
				m_cAccessor = new CachedAccessor(bean.getClass());
				m_cAccessors.put(bean.getClass(), m_cAccessor);
			}
		}
	}

	/**
	 * @return the bean that is wrapped by this object.
	 */
	public Object getBean() {
		return (m_myBean);
	}

	// --- implement the Map interface
	public int size() {
		// This counts array slots, three per cached property, not the number of properties.
		return (m_nValueCnt);
	}

	public boolean isEmpty() {
		return (m_nValueCnt == 0);
	}

	public boolean containsKey(Object key) {
		int nMax = m_nValueCnt;

		if (key == null) {
			for (int nIdx = 0; nIdx < nMax; nIdx += 3) {
				if (m_values[nIdx] == null) {
					return (true);
				}
			}
		} else {
			for (int nIdx = 0; nIdx < nMax; nIdx += 3) {
				Object k = m_values[nIdx];

				if (k != null && k.equals(key)) {
					return (true);
				}
			}
		}
		return (false);
	}

	/**
	 * an expensive operation to test whether any cached value equals the passed in value.
	 */
	public boolean containsValue(Object value) {
		int nMax = m_nValueCnt;

		if (value == null) {
			for (int nIdx = 1; nIdx < nMax; nIdx += 3) {
				if (m_values[nIdx] == null) {
					return (true);
				}
			}
		} else {
			for (int nIdx = 1; nIdx < nMax; nIdx += 3) {
				Object v = m_values[nIdx];

				if (v != null && v.equals(value)) {
					return (true);
				}
			}
		}
		return (false);
	}

	/**
	 * @return the value associated with the key.
	 */
	public Object get(Object key) {
		Object o = null;

		// The reserved key "_bean" returns the wrapped bean itself. A null key throws here, before
		// the null-key branch below is reached.
		if (key.equals("_bean")) {
			return (m_myBean);
		}

		int nMax = m_nValueCnt;

		if (key == null) {
			for (int nIdx = 0; nIdx < nMax; nIdx += 3) {
				if (m_values[nIdx] == null) {
					return (m_values[nIdx + 1]);
				}
			}
		} else {
			for (int nIdx = 0; nIdx < nMax; nIdx += 3) {
				Object k = m_values[nIdx];

				if (k != null && k.equals(key)) {
					return (m_values[nIdx + 1]);
				}
			}
		}
		// On a cache miss the property is read through reflection. The result is cached even when
		// it is null, so the lookup is not repeated.
		o = m_cAccessor.get(m_myBean, (String) key);

		// cache the value from the call
		if (m_nValueCnt == m_values.length) {
			// expand the cache
			Object[] tmp = new Object[m_nValueCnt + 3 * MIN_CACHE_SIZE];
			System.arraycopy(m_values, 0, tmp, 0, m_values.length);
			m_values = tmp;
		}
		// The collation key slot stays null until getCollationObject fills it in.
		m_values[m_nValueCnt++] = key;
		m_values[m_nValueCnt++] = o;
		m_values[m_nValueCnt++] = null;

		return (o);
	}

	/**
	 * @return the collation object associated with the key.
	 */
	public Object getCollationObject(Object key) {
		int nObjIdx = -1;
		int nMax = m_nValueCnt;

		if (key == null) {
			for (int nIdx = 0; nIdx < nMax; nIdx += 3) {
				if (m_values[nIdx] == null) {
					nObjIdx = nIdx;
					break;
				}
			}
		} else {
			for (int nIdx = 0; nIdx < nMax; nIdx += 3) {
				Object k = m_values[nIdx];

				if (k != null && k.equals(key)) {
					nObjIdx = nIdx;
					break;
				}
			}
		}

		if (nObjIdx == -1) {
			// On a miss, this caches the value together with its collation key in one triple. A
			// null value gets the key of "", so it collates first.
			Object o = m_cAccessor.get(m_myBean, (String) key);
			Object collationKey;

			// cache the value from the call
			if (m_nValueCnt == m_values.length) {
				// expand the cache
				Object[] tmp = new Object[m_nValueCnt + 3 * MIN_CACHE_SIZE];
				System.arraycopy(m_values, 0, tmp, 0, m_values.length);
				m_values = tmp;
			}
			nObjIdx = m_nValueCnt;

			// generate the collation key
			if (o != null) {
				if (o instanceof String) {
					collationKey = m_collator.getCollationKey((String) o);
				} else {
					collationKey = m_collator.getCollationKey(o.toString());
				}
			} else {
				collationKey = m_collator.getCollationKey("");
			}

			// add the collation key to the cache
			m_values[m_nValueCnt++] = key;
			m_values[m_nValueCnt++] = o;
			m_values[m_nValueCnt++] = collationKey;
			return (collationKey);
		} else {
			Object collationKey = m_values[nObjIdx + 2];
			// A collation key computed for an entry first cached by get is returned but never
			// stored in slot nObjIdx+2, so it is rebuilt on every call.
			if (collationKey == null) {
				Object o = m_values[nObjIdx + 1];

				if (o != null) {
					if (o instanceof String) {
						collationKey = m_collator.getCollationKey((String) o);
					} else {
						collationKey = m_collator.getCollationKey(o.toString());
					}
				} else {
					collationKey = m_collator.getCollationKey("");
				}
			}
			return (collationKey);
		}
	}

	/**
	 * @return a list of lowercase characters for the key. An empty array is
	 *         returned if the value is null.
	 */
	public char[] getFilterChars(Object key) {
		// This reads through get, so it fills the cache as a side effect.
		Object o = get(key);

		if (o != null) {
			char[] ac = o.toString().toCharArray();

			for (int x = 0; x < ac.length; x++) {
				ac[x] = Character.toLowerCase(ac[x]);
			}
			return (ac);
		} else {
			return (new char[0]);
		}
	}

	public Object put(Object key, Object value) {
		throw new UnsupportedOperationException("Method put() not suppored.");
	}

	public Object remove(Object key) {
		throw new UnsupportedOperationException(
				"Method remove() not suppored.");
	}

	public void putAll(Map t) {
		throw new UnsupportedOperationException(
				"Method putAll() not suppored.");
	}

	public void clear() {
		throw new UnsupportedOperationException("Method clear() not suppored.");
	}

	/**
	 * keySet, values and entrySet show only the properties already cached, not every property the
	 * bean has.
	 */
	public Set keySet() {
		return (buildHashMap().keySet());
	}

	public Collection values() {
		return (buildHashMap().values());
	}

	public Set entrySet() {
		return (buildHashMap().entrySet());
	}

	// -- Private Methods
	/**
	 * Returns a unmodifiable HashMap that contains all the cached properties.
	 */
	private Map buildHashMap() {
		HashMap hm = new HashMap();

		for (int nIdx = 0; nIdx < m_nValueCnt; nIdx += 3) {
			hm.put(m_values[nIdx], m_values[nIdx + 1]);
		}
		return (Collections.unmodifiableMap(hm));
	}

	/**
	 * Only equal if the enclosed objects are the same
	 */
	public boolean equals(Object o) {
		// Equality depends only on the wrapped beans. A non-wrapper is never
		// equal.
		if (!(o instanceof CachingBeanWrapper)) {
			return (false);
		}
		return (m_myBean.equals(((CachingBeanWrapper) o).m_myBean));
	}

	public int hashCode() {
		return (m_myBean.hashCode());
	}

	private static final Method ALWAYS_NULL;
	static {
		Method m = null;

		try {
			m = CachingBeanWrapper.class.getMethod("null_flag", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ALWAYS_NULL = m;
	}
	private static final Method MAP_GETTER;
	static {
		Method tmp = null;

		try {
			// Map.get is used as the accessor for Map beans, with the property name itself as the
			// key.
			tmp = Map.class.getMethod("get", Object.class);
		} catch (NoSuchMethodException nsme) {
			// should never happen since Map declares get(Object)
		}
		MAP_GETTER = tmp;
	}

	/**
	 * Class that contains all the cached values and methods of a particular
	 * class
	 */
	private static class CachedAccessor {
		// variable that contains the class that we are caching the accessors
		// for
		private Class m_clazz;

		// variables that store the cached references to the accessors
		private HashMap m_hmMethods = new HashMap();
		/**
		 * Holds the split path for each full property string, kept beside the Method array for
		 * that path. Both maps are guarded by the lock on m_hmMethods.
		 */
		private HashMap m_hmProperties = new HashMap();

		/**
		 * Constructs a CachedAccessor Object for the speicfied class
		 * 
		 * @param cl
		 *            the class the accessor represents
		 */
		public CachedAccessor(Class cl) {
			Trace.logInfo("CachingBeanWrapper$CachedAccessor:<init>",
					"New Accessor: " + cl.getName());

			m_clazz = cl;
		}

		/**
		 * Extracts the properties of the bean by following the nested property
		 * reprentation given by the fullProperty string. It returns null if the
		 * property is not found or if the param bean is null
		 * 
		 * @param obj
		 *            bean to extract the properties from.
		 * @param szFullProp
		 *            property representation
		 * 
		 * @return the value of the last property
		 */
		public Object get(Object obj, String szFullProp) {
			// Results depend on the runtime class at each step, but methods are cached by path
			// string, because a CachedAccessor is tied to the class of the root bean.
			Method[] meths = null;
			String[] props = null;

			// lookup both the methods and the array of properties
			synchronized (m_hmMethods) {
				meths = (Method[]) m_hmMethods.get(szFullProp);
				props = (String[]) m_hmProperties.get(szFullProp);
			}

			// if there is no cached properties add them
			boolean bNew = false;

			// A first lookup builds the arrays, which are published after the walk. Two threads
			// may build them at the same time, and the last put wins.
			if (props == null) {
				bNew = true;
				props = szFullProp.split("\\.");
				meths = new Method[props.length];
			}

			// After a failure on the first segment, the whole path returns null for every later
			// bean of this class.
			if (meths[0] == ALWAYS_NULL) // quick exit on failure
			{
				return (null);
			} else {
				// traverse the property
				for (int nIdx = 0; nIdx < meths.length && obj != null; nIdx++) {
					Method meth = meths[nIdx];

					if (meth == null || !meth.getDeclaringClass().isInstance(obj)) {
						// Methods are resolved lazily. Segments after a null value stay null and
						// are resolved on a later call.
						meth = findMethod(obj.getClass(), props[nIdx]);

						if (meth == null) {
							// no method was found
							if (nIdx == 0) {
								meths[0] = ALWAYS_NULL;
							}
							obj = null;
							break;
						}
						meths[nIdx] = meth;
					}

					// attempt to lookup the current property
					try {
						if (meth == MAP_GETTER) {
							// A Map is indexed by the segment name. For example, "attrs.color"
							// calls get("color") on the result of getAttrs().
							obj = meth.invoke(obj, props[nIdx]);
						} else if (meth.getParameterTypes().length == 1) {
							// A one-argument getter becomes a Map, so the next segment is passed
							// to it as the argument.
							obj = new Intermediary(obj, meth);
						} else {
							obj = meth.invoke(obj, null);
						}
					} catch (Exception e) {
						obj = null;
					}
				}

				// store references in the get methods
				if (bNew) {
					synchronized (m_hmMethods) {
						m_hmMethods.put(szFullProp, meths);
						m_hmProperties.put(szFullProp, props);
					}
				}
			}
			return (obj);
		}

		/**
		 * Private method that is used to find a matching method.
		 * 
		 * @param cl class to find the method in
		 * @param property property to use in the query
		 * @return Method object if found null otherwise
		 */
		private final Method findMethod(Class cl, String property) {
			Trace.logInfo("CachingBeanWrapper$CachedAccessor:findMethod",
					"Find Method: " + cl.getName() + " " + property);

			Method m = null;

			// convert the property into the camelcase version
			property = Character.toUpperCase(property.charAt(0))
					+ property.substring(1);

			Method methods[] = cl.getMethods();
			for (int x = 0; x < methods.length; x++) {
				Method curMethod = methods[x];

				if (!Modifier.isPublic(curMethod.getModifiers())
						|| Modifier.isStatic(curMethod.getModifiers())) {
					continue;
				}

				Class[] aoParams = curMethod.getParameterTypes();
				// Among matches, a candidate replaces the current one only if it has no more
				// parameters, so a no-argument getter wins over a one-argument getter. Equal
				// counts let the later method win.
				if (m == null
						|| aoParams.length <= m.getParameterTypes().length) {
					String szName = curMethod.getName();

					if (szName.equals("is" + property)) {
						if (aoParams.length == 0
								|| canUseIntermediary(aoParams)) {
							m = curMethod; // potential match
						}
					} else if (szName.equals("get" + property)) {
						if (aoParams.length == 0
								|| canUseIntermediary(aoParams)) {
							m = curMethod; // perfect match
						}
					}
				}
			}

			if (m == null) {
				// The Map fallback is used only when the class has no matching getter.
				if (Map.class.isAssignableFrom(cl)) {
					m = MAP_GETTER;
				}
			}

			return (m);
		}
	}

	/**
	 * Checks to see whether the specified Class array can be used in an
	 * Intermediary class.
	 */
	private static boolean canUseIntermediary(Class[] aclazz) {
		if (aclazz == null) {
			return (false);
		}

		if (aclazz.length != 1) // only one param
		{
			return (false);
		}

		// Only Object, String or Number parameters are accepted, because Intermediary.get can
		// convert a key to these.
		if (aclazz[0].equals(Object.class)) // that is an object
		{
			return (true);
		}

		if (String.class.isAssignableFrom(aclazz[0])) // that is a string
		{
			return (true);
		}

		if (Number.class.isAssignableFrom(aclazz[0])) // that is a generic
														// number
		{
			return (true);
		}

		return (false);
	}

	/**
	 * Intermediary class that calls methods that have 1 parameter. The class
	 * converts a get call on the map into a call of the method on the base
	 * object with the key as argument.
	 */
	private static class Intermediary extends AbstractMap {
		private Object m_base;
		private Method m_meth;
		private Class m_paramClass;

		/**
		 * Constructs an Intermediary object that encapsulates the given method
		 * with the base object.
		 * 
		 * @param base
		 *            object that contains the method
		 * @param meth
		 *            method that takes exactly one parameter.
		 */
		public Intermediary(Object base, Method meth) {
			m_base = base;
			m_meth = meth;

			Class aclazz[] = meth.getParameterTypes();

			m_paramClass = aclazz[0];
		}

		public Set entrySet() {
			// The entries are empty because only get is meaningful for this map.
			return (new HashSet()); // not supported
		}

		public Object get(Object key) {
			try {
				if (key != null) {
					if (!(key instanceof String)
							&& String.class.isAssignableFrom(m_paramClass)) {
						key = key.toString();
					} else if (Number.class.isAssignableFrom(m_paramClass)) {
						key = m_paramClass.getConstructor(String.class)
								.newInstance(key.toString());
					}
				}
				return (m_meth.invoke(m_base, key));
			} catch (Exception e) {
			}
			return (null);
		}
	}
}
