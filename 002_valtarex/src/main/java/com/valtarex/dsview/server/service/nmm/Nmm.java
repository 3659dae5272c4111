package com.valtarex.dsview.server.service.nmm;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds one NMM's features, keyed by feature name, and its IDs, grouped by type. Both are filled
 * through the package-private add methods.
 */
public class Nmm
{
	private static final String TRACE_CONTEXT = "Nmm";
	
	private Set m_setFeatures = new HashSet();
	private HashMap m_hmFeatureInterfaces = new HashMap();
	private HashMap m_hmIds = new HashMap();

	/**
	 * Returns true if the NMM specified the named feature in the configuration file.
	 * @param szFeature One of the feature names defined in this package.
	 * @return
	 */
	public boolean isFeatureSupported(String szFeature)
	{
		// Equivalent to getFeatureInterface(szFeature) != null, because addFeatureInterface
		// updates both collections together.
		return m_setFeatures.contains(szFeature);
	}
	
	/**
	 * List all the features supported by the NMM.
	 * @return
	 */
	public String listFeaturesSupported()
	{
		String s = "";
		Iterator it = m_setFeatures.iterator();
		while (it.hasNext())
		{
			// Each name is prefixed with two spaces, giving "  A  B" for features A and B, in
			// HashSet iteration order.
			s += "  "+(String)it.next();
		}
		return s;
	}
	
	/**
	 * This object is used when the NMM specified a particular feature because this 
	 * is the communication point between DSView and the NMM for this particular
	 * feature.
	 * 
	 * @param szFeature
	 * @return
	 */
	public FeatureInterface getFeatureInterface(String szFeature)
	{
		return (FeatureInterface)m_hmFeatureInterfaces.get(szFeature);
	}

	/**
	 * Retrieve the IDs of the specified type by type (szIdType). This normally has only one value.
	 * 
	 * @param szIdType either ID_TYPE_DSVIEW, ID_TYPE_AIDP, ID_TYPE_SNMP, ID_TYPE_PRODUCT_FAMILY or ID_TYPE_DEDICATED_CLI 
	 * or a string indicating vendor specific ID types (i.e. "ABC")
	 * @return the ids for the given type (Set)
	 */
	public Set getIds(String szIdType)
	{
		// Returns null for an unknown type, and the live Set, which callers can modify.
		return (Set)m_hmIds.get(szIdType);
	}
	
	/**
	 * Retrieves a Set containing the Strings representing the ID types whose values 
	 * are stored in this instance of this class.
	 * 
	 * @return
	 */
	public Set getIdTypes()
	{
		return Collections.unmodifiableSet(m_hmIds.keySet());
	}
	
	/**
	 * Retrieve one of the IDs of the given type. For most applications, there is only one
	 * ID per type.
	 * 
	 * @param szIdType
	 * @return the id for the given id type (String)
	 */
	public String getId(String szIdType)
	{
		Set setIds = getIds(szIdType);
		if (setIds == null)
			return null;
		Iterator iter = setIds.iterator();
		// Returns the first ID added for the type, since addId keeps insertion order.
		return iter.hasNext() ? (String)iter.next() : null;
	}
	
	/**
	 * Return all the IDs for this NMM.
	 * 
	 * @return
	 */
	public Map getAllIds()
	{
		return Collections.unmodifiableMap(m_hmIds);
	}
	
	/**
	 * The types of IDs that can exist in the NMM properties file.
	 */
	public static final String ID_TYPE_DSVIEW 			= "dsview";
	public static final String ID_TYPE_AIDP 			= "aidp";
	public static final String ID_TYPE_SNMP 			= "snmp";
	public static final String ID_TYPE_MIGRATION_SNMP 	= "snmpToMigrate";
	public static final String ID_TYPE_PRODUCT_FAMILY 	= "productFamily";
	public static final String ID_TYPE_DEDICATED_CLI 	= "dedicatedCLI";
	public static final String ID_TYPE_UNIQUE_ID 		= "uniqueId";
	
	/**
	 * A duplicate ID for the same type is stored only once, and the first ID added stays first.
	 */
	void addId(String szIdType, String szId)
	{
		Set set = (Set)m_hmIds.get(szIdType);
		if (set == null)
		{
			set = new LinkedHashSet();
			m_hmIds.put(szIdType, set);
		}
		set.add(szId);
	}
	
	/**
	 * A second registration under the same name replaces the earlier interface.
	 */
	void addFeatureInterface(String szFeatureName, FeatureInterface feature)
	{
		m_hmFeatureInterfaces.put(szFeatureName, feature);
		m_setFeatures.add(szFeatureName);
	}
	
	@Override
	public String toString()
	{
		String szString = 
		"Unique ID["+getId(ID_TYPE_UNIQUE_ID)+"]";
		return szString;
	}
	
	/**
	 * Hashes the unique ID together with the version, so the same ID at two versions hashes
	 * differently. equals is not overridden, so equality remains identity.
	 */
	@Override
	public int hashCode()
	{
		String szHashData = getId(ID_TYPE_UNIQUE_ID) + NmmService.getNmmVersion(this);
		return szHashData.hashCode();
	}
	
	/**
	 * The base class is never disabled and always ready; subclasses may override these.
	 */
	public boolean isNmmDisabled()
	{
		return false;
	}
	
	public boolean isNmmReady()
	{
		return true;
	}
}
