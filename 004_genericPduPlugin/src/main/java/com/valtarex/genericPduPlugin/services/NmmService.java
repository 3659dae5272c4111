package com.valtarex.genericPduPlugin.services;

import com.valtarex.lib.debug.Trace;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The plug-in's registry of its built-in NMMs (one per device type). Each NMM is kept under every
 * id it declares, keyed by id type and id, e.g. "snmp-1.3.6.1.4.1.476.1.42" or "aidp-17".
 */
public class NmmService
{
	private static final String TRACE_CONTEXT = "NmmService";

	private static NmmService m_nmmSvcInstance = null;

	/**
	 * Keys are the id type and the id joined by "-".
	 */
	private Map m_mapTypeIdNmms = Collections.synchronizedMap(new HashMap());

	private NmmService()
	{
	}

	public static synchronized NmmService getInstance()
	{
		if (m_nmmSvcInstance == null)
			m_nmmSvcInstance = new NmmService();
		return m_nmmSvcInstance;
	}

	/**
	 * Sets the class path folder the NMM files are read from; it must end with "/".
	 */
	public void setBaseDirectory(String szBaseDir)
	{
		NmmFactory.setBasePath(szBaseDir);
	}

	/**
	 * Reads an NMM file from the base directory and registers it under all its ids.
	 */
	public void addNmm(String szFileName) throws NmmOperationException
	{
		Nmm nmm = NmmFactory.createNmm(szFileName);
		Iterator iterTypes = nmm.getIdTypes().iterator();
		while (iterTypes.hasNext())
		{
			String szType = (String) iterTypes.next();
			Iterator iterIds = nmm.getIds(szType).iterator();
			while (iterIds.hasNext())
				m_mapTypeIdNmms.put(szType + "-" + iterIds.next(), nmm);
		}
		Trace.logInfo(TRACE_CONTEXT, "Added Nmm " + nmm + " from " + szFileName);
	}

	/**
	 * Returns the NMM registered under the id type and id, or null if there is none.
	 */
	public Nmm getNmm(String szType, String szId)
	{
		return (Nmm) m_mapTypeIdNmms.get(szType + "-" + szId);
	}

	/**
	 * Returns the NMM for an SNMP sysObjectID, or null if no NMM handles it.
	 */
	public Nmm findNmmBySysObjId(String szSysObjId)
	{
		return getNmm(Nmm.ID_TYPE_SNMP, szSysObjId);
	}

	/**
	 * Returns the NMM for a unit type ("AvctType", the NMM's nmmApiType id).
	 */
	public Nmm findNmmByEntityType(String szType) throws NmmOperationException
	{
		return findNmm(Nmm.ID_TYPE_DSVIEW_API, szType);
	}

	/**
	 * Returns the NMM for an AIDP model number.
	 */
	public Nmm findNmmByAidpType(String szAidpType) throws NmmOperationException
	{
		return findNmm(Nmm.ID_TYPE_AIDP, szAidpType);
	}

	/**
	 * Returns all ids of the given id type over the registered NMMs.
	 */
	public Set getIds(String szType)
	{
		Set setIds = new HashSet();
		String szPrefix = szType + "-";
		synchronized (m_mapTypeIdNmms)
		{
			Iterator iter = m_mapTypeIdNmms.keySet().iterator();
			while (iter.hasNext())
			{
				String szKey = (String) iter.next();
				if (szKey.startsWith(szPrefix))
					setIds.add(szKey.substring(szPrefix.length()));
			}
		}
		return setIds;
	}

	private Nmm findNmm(String szType, String szId) throws NmmOperationException
	{
		Nmm nmm = getNmm(szType, szId);
		if (nmm == null)
		{
			Trace.logError(TRACE_CONTEXT, "No Nmm for " + szType + " " + szId);
			throw new NmmOperationException("No Nmm for " + szType + " " + szId,
				NmmErrorCode.NMM_NOT_FOUND);
		}
		return nmm;
	}
}
