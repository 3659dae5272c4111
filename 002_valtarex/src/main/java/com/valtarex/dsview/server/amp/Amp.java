/*
 * Exposes a unit's managed values as a Map whose entries come from a backing map, which
 * setDefinition wraps in an AmpMap built from a named AmpDefinition and the unit's "Data" feature
 * interface. setDefinition must run first, since load and save return false while no data
 * interface is set. load requests the needed data names in one get call and copies the results
 * into AmpValue and BeanMap entries; save gathers assigned, writeable values and sends them in one
 * set call.
 */
package com.valtarex.dsview.server.amp;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Amp extends AbstractMap {
	public static String COMM_ERROR_KEY = "amp.error.comm";
	public static String NOTFOUND_ERROR_KEY = "amp.error.notfound";
	public static String VERSIONMISMATCH_ERROR_KEY = "amp.error.versionmismatch";
	public static String ERROR_KEY = Amp.COMM_ERROR_KEY;
	
	/**
	 * Starts as an ExpandableMap; after setDefinition it is an AmpMap wrapping that same
	 * ExpandableMap, or stays unwrapped if the definition name is unknown.
	 */
	private Map m_backingMap = new ExpandableMap();
	private DataFeatureInterface m_data;
	private Unit m_unit;
	private String m_szIndex;
	/**
	 * Defaults to true, so a successful load restricts the AmpMap unless setRestriction(false) was
	 * called first.
	 */
	private boolean m_bRestricted = true;
	/**
	 * Set by load when the data interface reports a version-mismatch status; nothing in this class
	 * clears it.
	 */
	private boolean m_bVersionMismatch = false;
	
	public Amp() {
	}
	
	public Object get(Object key) {
		return m_backingMap.get(key);
	}
	
	public Set entrySet() {
		return m_backingMap.entrySet();
	}
	
	public void clearDefinition() {
		setDefinition(null, null, null);
	}
	
	public void setDefinition(Unit unit, String szName) {
		setDefinition(unit, szName, null);
	}
	
	/**
	 * Unwrapping any previous AmpMap before wrapping keeps wrappers from nesting, so repeated
	 * calls reuse one ExpandableMap. A null unit leaves m_data null, and an unknown name leaves
	 * the map unwrapped, so getAmpMap returns null.
	 */
	public void setDefinition(Unit unit, String szName, String szIndex) {
		m_unit = unit;
		m_data = unit == null ? null : (DataFeatureInterface)unit.getNmm().getFeatureInterface("Data");
		m_szIndex = szIndex;
		if (m_backingMap instanceof AmpMap) {
			m_backingMap = ((AmpMap)m_backingMap).getBackingMap();
		}
		AmpDefinition ad = AmpDefinition.getAmpDefinition(szName);
		if (ad != null) {
			m_backingMap = new AmpMap(m_unit, m_data, szIndex, ad, (ExpandableMap)m_backingMap);
		} else { 
			Trace.logError("Amp", "Amp definition (" + szName + ") was not found.");
		}
		
	}
	
	public AmpMap getAmpMap() {
		if (m_backingMap instanceof AmpMap) {
			return (AmpMap)m_backingMap;
		}
		return null;
	}
	/**
	 * load
	 * 
	 * @param bLoadAll -- if true, values that are already assigned are overwritten too
	 * @return false if there is no data interface or loading failed
	 * @throws IOException
	 */
	public boolean load(boolean bLoadAll) throws IOException {
		if (m_data == null) {
			return false;
		}

		Map map = m_backingMap;
		// Collects the data names to request: unassigned AmpValues (all of them when bLoadAll),
		// plus every BeanMap field with "[i]" replaced by this Amp's index, so "slot[i].name" with
		// index "2" becomes "slot[2].name".
		Set setOfGets = new HashSet();
		Iterator iter = map.values().iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof AmpValue) {
				if (!bLoadAll && ((AmpValue)obj).isAssigned()) {
					continue;
				}
				setOfGets.add(((AmpValue)obj).getDataName());
			} else if (obj instanceof BeanMap) {
				AmpDefinition ampDefn = ((BeanMap)obj).getAmpDefinition();
				Iterator innerIter = ampDefn.getFields().values().iterator();
				while (innerIter.hasNext()) {
					setOfGets.add(((String)innerIter.next()).replaceAll("\\[i\\]", "[" + m_szIndex + "]"));
				}
			}
		}
		try {
			// The result also carries a status entry under STATUS_KEY alongside the values.
			Map loadedValues = m_data.get(m_unit, setOfGets);
			Object objStatus = loadedValues.get(DataFeatureInterface.STATUS_KEY);
			if (objStatus != null && objStatus instanceof Integer && ((Integer)objStatus).equals(DataFeatureInterface.STATUS_VERSION_MISMATCH)) {
				m_bVersionMismatch = true;
			}
			Iterator iter2 = map.values().iterator();
			while (iter2.hasNext()) {
				Object obj = iter2.next();
				if (obj instanceof AmpValue) {
					AmpValue av = (AmpValue)obj;
					if (loadedValues.containsKey(av.getDataName())) {
						if (bLoadAll || !av.isAssigned()) {
							av.setValue(loadedValues.get(av.getDataName()));
						}
					}
				} else if (obj instanceof BeanMap) {
					BeanMap bm = (BeanMap)obj;
					//Iterate through the fields so we can populate the beans
					AmpDefinition ampDefn = ((BeanMap)obj).getAmpDefinition();
					Iterator innerIter = ampDefn.getFields().entrySet().iterator();
					while (innerIter.hasNext()) {
						Map.Entry fieldEntry = (Map.Entry)innerIter.next(); //Get next field
						String szDataName=((String)fieldEntry.getValue()).replaceAll("\\[i\\]", "[" + m_szIndex + "]");
						// A bean field's loaded value is a map from bracketed index to value;
						// cutting the brackets turns key "[3]" into "3", which selects that bean's
						// AmpMap and then the AmpValue for the field's property.
						Map valueMap = (Map)loadedValues.get(szDataName); //Get the specific fields across all entries
						if (valueMap != null) {
							Iterator valueIter = valueMap.entrySet().iterator();
							while (valueIter.hasNext()) {
								Map.Entry me = (Map.Entry)valueIter.next();
								String szIndex=(String)(me.getKey()); //Get index
								szIndex = szIndex.substring(1, szIndex.length()-1);
								//Obtain the specific field for the field at the given index
								AmpMap am = (AmpMap)bm.get(szIndex);
								AmpValue av = (AmpValue)am.get(fieldEntry.getKey());
								if (bLoadAll || !av.isAssigned()) {
									av.setValue(me.getValue());
								} 
							}
						}
					}
				} 
			}
		} catch (NmmOperationException noe) {
			Trace.logError("Amp:load", "Error Loading Values From NMM", noe);
			// Communication failures escape as AmpIOException, so callers see an IOException; any
			// other NMM error is only logged and load returns false.
			if (noe instanceof NmmCommunicationException) {
				throw new AmpIOException(noe);
			}
			return false;
		}
		
		if (m_backingMap instanceof AmpMap && m_bRestricted) {
			((AmpMap)m_backingMap).restrictAmp(true);
		}
		
		return true;
	}
	
	public void setRestriction(boolean bRestricted) {
		m_bRestricted = bRestricted;
		if (m_backingMap instanceof AmpMap) {
			((AmpMap)m_backingMap).restrictAmp(bRestricted);
		}
	}

	public boolean isRestricted() {
		return m_bRestricted;
	}


	
	public boolean isThereAVersionMismatch() {
		return m_bVersionMismatch;
	}

	
	public boolean save() throws IOException {
		if (m_data == null) {
			return false;
		}

		Map map = m_backingMap;
		Map mapOfSets = new HashMap();
		populateMapOfSets(mapOfSets, values());
		try {
			m_data.set(m_unit, mapOfSets);//throws NmmOperationException
			
		} catch (NmmOperationException noe) {
			Trace.logError("Amp:save", "Error Saving Values To NMM", noe);
			if (noe instanceof NmmCommunicationException) {
				throw new AmpIOException(noe);
			}
			return false;
		}
		
		return true;
	}
	
	private void populateMapOfSets(Map mapOfSets, Collection setOfValues) {
		Iterator iter = setOfValues.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof AmpValue) {
				AmpValue av = (AmpValue)obj;
				// Only assigned, writeable values are sent, keyed by data name; a later value with
				// the same data name overwrites an earlier one.
				if (av.isAssigned() && av.getInfo().isWriteable()) {
					mapOfSets.put(av.getDataName(), av.getValue());
				}
			} else if (obj instanceof Map) {
				populateMapOfSets(mapOfSets, ((Map)obj).values());
			} else {
				Trace.logError("Amp:populateMapOfSets", "Invalid Object in Map? " + obj);
			}
		}
	}
	/**
	 * Carries the NmmCommunicationException as its cause so load and save can throw it as an
	 * IOException.
	 */
	public class AmpIOException extends IOException {
		AmpIOException(Throwable t) {
			initCause(t);
		}
	}
}
