package com.valtarex.genericPduPlugin.services;

import com.valtarex.genericPduPlugin.nmms.interfaces.FeatureInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds an NMM's ids, keyed by type, and its feature implementations, keyed by feature name.
 */
public class Nmm
{

	private static final String TRACE_CONTEXT = "Nmm";
	/**
	 * Kept in step with the keys of m_hmFeatureInterfaces by addFeatureInterface.
	 */
	private Set m_setFeatures = new HashSet();
	private HashMap m_hmFeatureInterfaces = new HashMap(); // Has strong
	// references to
	// FeatureInterfaces
	private HashMap m_hmIds = new HashMap();

	public static final String ID_TYPE_DSVIEW = "dsview";
	public static final String ID_TYPE_AIDP = "aidp";
	public static final String ID_TYPE_SNMP = "snmp";
	public static final String ID_TYPE_MIGRATION_SNMP = "snmpToMigrate";
	public static final String ID_TYPE_PRODUCT_FAMILY = "productFamily";
	public static final String ID_TYPE_DEDICATED_CLI = "dedicatedCLI";
	public static final String ID_TYPE_UNIQUE_ID = "uniqueId";

	// The following ids exist only for built-in NMM objects
	public static final String ID_TYPE_DSVIEW_API = "nmmApiType";
	public static final String ID_TYPE_FIRMWARE_FILE = "firmwareFile";
	public static final String ID_TYPE_CONFIG_FILE = "configFile";
	public static final String ID_TYPE_USERDB_FILE = "userdbFile";
	public static final String ID_TYPE_CONFIG_TEMPLATE = "configTemplateFile";
	public static final String ID_TYPE_VM_SUPPORT = "vmSupported";
	public static final String ID_TYPE_KM_PORT = "kmPort";
	public static final String ID_TYPE_VIDEO_PORT = "videoPort";
	public static final String ID_TYPE_VM_PORT = "vmPort";

	public boolean isFeatureSupported(String szFeature)
	{
		return m_setFeatures.contains(szFeature);
	}

	// returns null if feature unknown or not an instance of FeatureInterface
	public FeatureInterface getFeatureInterface(String szFeatureName)
	{
		return ((FeatureInterface) m_hmFeatureInterfaces.get(szFeatureName));
	}

	// returns null if no ids
	public Set getIds(String szIdType)
	{
		// The returned set is the live internal one and is not wrapped as unmodifiable.
		return ((Set) m_hmIds.get(szIdType));
	}

	// returns empty set if no id types
	public Set getIdTypes()
	{
		return (Collections.unmodifiableSet(m_hmIds.keySet()));
	}

	// returns null if no ids
	public String getId(String szIdType)
	{
		Set setIds = getIds(szIdType);

		if (setIds == null)
			return (null);

		// Ids are kept in LinkedHashSet, so the first id returned is the first one added for that
		// type.
		Iterator iter = setIds.iterator();

		if (iter.hasNext())
			return ((String) iter.next());
		else
			return (null);
	}

	// returns empty map if no entries
	public Map getAllIds()
	{
		return (Collections.unmodifiableMap(m_hmIds));
	}

	/**
	 * Package-private so only the parser in this package fills the Nmm. A duplicate id for the
	 * same type is ignored.
	 */
	void addId(String szIdType, String szId)
	{
		Set set = (Set) m_hmIds.get(szIdType);

		if (set == null) {
			// LinkedHashSet keeps insertion order, which getId relies on.
			set = new LinkedHashSet();
			m_hmIds.put(szIdType, set);
		}

		set.add(szId);
	}

	void addFeatureInterface(String szFeatureName, FeatureInterface feature)
	{
		m_hmFeatureInterfaces.put(szFeatureName, feature);
		m_setFeatures.add(szFeatureName);
	}

	public String toString()
	{
		return (new StringBuilder(200).append("Unique ID[").append(this.getId(ID_TYPE_UNIQUE_ID)).append("]").toString());
	}

	/**
	 * Obtain the hashcode for this Nmm, derived from the Unique ID members
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode()
	{
		String szHashData = getId(ID_TYPE_UNIQUE_ID);
		// Throws NullPointerException if no unique id was added. equals is not overridden, so
		// equal hash codes do not make two Nmm objects equal.
		return szHashData.hashCode();
	}

	/**
	 * Determines if this NMM is disabled (not running).
	 * 
	 * @return true if disabled, false otherwise.
	 */
	public boolean isNmmDisabled()
	{
		// Always false: this Nmm is never treated as disabled.
		return false;
	}

	/**
	 * Determines if this NMM is ready for normal operation.
	 *
	 * @return true if ready, false otherwise.
	 */
	public boolean isNmmReady()
	{
		// Always true: this Nmm is always treated as ready.
		return true;
	}

}
