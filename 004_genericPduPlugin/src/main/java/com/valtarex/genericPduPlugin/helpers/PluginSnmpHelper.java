/*
 * Reads and writes a unit's MIB values through the "Data" feature interface of the unit's Nmm. The
 * public get and set calls on an entity map or Unit first run an ASMP connection check, which
 * throws an IOException when it fails. Field names such as "Name", "Name[i]", "Name[5]" or
 * "Name[]" are split by getFieldInfo into a base name and an index, then requested in one dfi.get
 * call. The results are reshaped: numeric strings become Long, IP addresses become strings and
 * missing values become "---". Writable enums become maps of selected, enumerated and translated
 * values, and tables become TreeMaps of row index to column value lists. Translations come from
 * the shared ResourceHandler under keys "data.symbols.<name>.<value>".
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.data.FieldName;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PluginSnmpHelper {

	/**
	 * This class is a helper to:
	 * <ul>
	 * <li>Call the back end get and set routines of the Data feature
	 * interface.</li>
	 * <li>Get data based on the fields and beans of a panel definition.</li>
	 * </ul>
	 * 
	 * The idx string is needed for items that are indexed SNMP values.
	 */

	public static final String TRACE_CONTEXT = "PluginAsmpHelper";

	/**
	 * Keys of the map that addFieldsToMap stores for a writable enum field: the current value, the
	 * list of allowed values, and their translations in the same order.
	 */
	public static final String SELECTED_VALUE = "SelectedValue";

	public static final String ENUM_VALUES = "EnumeratedValues";

	public static final String TRANS_VALUES = "TranslatedValues";

	/**
	 * Placeholder stored when the back end returns no value for a requested name or table column.
	 */
	public static final String UN_DEF_STRING = "---";

	/**
	 * Shared translator for "data.symbols.<name>.<value>" keys; a null result means no translation
	 * exists.
	 */
	private static ResourceHandler rh = ResourceHandler.getInstance();

	/**
	 * Called to get data based on panel fields. The fields Map of the panel
	 * should have the Alias name as the key and the MIB data name as the value.
	 * 
	 * @param entityMap
	 *            entity Map of the unit
	 * @param panel
	 *            panel object that has been loaded with the Alias map of the
	 *            MIB data value(s)
	 * @param idx
	 *            index used for fields referenced with "[i]"
	 * @return Map of the data results, will be zero entries if no return data,
	 *         null if panel is null
	 */
	public static Map getMibData(Map entityMap, PanelDefinition panel, String idx)
			throws UnknownHostException, IOException, Exception {

		// The connection check runs before the null-panel test, so a null panel still throws
		// IOException when the unit is not reachable.
		checkASMPConn(entityMap);
		if (panel != null) {
			try {
				HashMap retData = new HashMap();
				Unit unit = new Unit(entityMap);
				Nmm nmm = unit.getNmm();
				DataFeatureInterface dfi = (DataFeatureInterface) nmm
						.getFeatureInterface("Data");
				if (dfi == null) {
					throw new DSViewException(
							"Unable to find data interface for "
									+ unit.getName());
				}
				String values[];
				// The set drops duplicate names sent to the back end, while varList keeps one
				// entry per panel field in iteration order, so addFieldsToMap can pair each field
				// key with its data key by position.
				LinkedHashSet aoFieldIds = new LinkedHashSet();
				Map fields = panel.getFields();
				Iterator iter2 = fields.keySet().iterator();
				ArrayList varList = new ArrayList();
				while (iter2.hasNext()) {
					String key = (String) iter2.next();
					// A "[i]" reference takes the caller's idx; for example, "OutletName[i]" with
					// idx "3" is requested as "OutletName[3]".
					values = getFieldInfo((String) fields.get(key), idx);
					if (!values[1].equals("")) {
						aoFieldIds
								.add(values[0] + "[" + values[1] + "]");
						varList
								.add(values[0] + "[" + values[1] + "]");
					} else {
						aoFieldIds.add(values[0]);
						varList.add(values[0]);
					}
				}
				if (!aoFieldIds.isEmpty()) {
					Map data = dfi.get(unit, aoFieldIds);
					// This walks panel.getFields() again, so the pairing with varList holds only
					// if that map returns its keys in the same order as the loop above.
					addFieldsToMap(unit, dfi, panel.getFields(), varList, data,
							retData);
				}
				// Each bean is a table sub-panel; its columns are fetched in one call and stored
				// in retData under the bean's key as a row-index TreeMap.
				Map beans = panel.getBeans();
				iter2 = beans.keySet().iterator();
				while (iter2.hasNext()) {
					String key = (String) iter2.next();
					PanelDefinition beanPanel = (PanelDefinition) beans
							.get(key);
					Map beanFields = beanPanel.getFields();
					Iterator tableIter = beanFields.keySet().iterator();
					LinkedHashSet tableVars = new LinkedHashSet();
					varList = new ArrayList();
					while (tableIter.hasNext()) {
						String key2 = (String) tableIter.next();
						// With an empty idx, "Name[i]" yields no index and is requested as "Name",
						// while "Name[]" is requested as "Name[]", because the index is appended
						// without extra brackets.
						values = getFieldInfo((String) beanFields.get(key2), "");
						if (values[1].equals("")) {
							tableVars.add(values[0]);
							varList.add(values[0]);
						} else {
							tableVars.add(values[0] + values[1]);
							varList.add(values[0] + values[1]);
						}
					}
					Map data = dfi.get(unit, tableVars);
					addTableToMap(unit, key, varList, data, retData);
				}
				return retData;
			} catch (NmmOperationException noe) {
				Trace.logError(TRACE_CONTEXT,
						"Caught NmmOperationException on getting mib data for panel "
								+ panel.getName(), noe);
				throw noe;
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		} else {
			return null;
		}
	}

	/**
	 * Throws an IOException with no message when the ASMP check reports the unit unreachable.
	 */
	private static void checkASMPConn(Map entityMap)
			throws NmmOperationException, IOException {
		if (!(AsmpConnHelper.checkASMPConnection(new Unit(entityMap)))) {
			throw new IOException();
		}
	}

	private static void checkASMPConn(Unit unit) throws NmmOperationException,
			IOException {
		if (!(AsmpConnHelper.checkASMPConnection(unit))) {
			throw new IOException();
		}
	}

	/**
	 * @param entityMap
	 *            entity Map of the unit
	 * @param mibVars
	 *            list of MIB variable names
	 * @return Map of the results of the get Operation, will be zero entries if
	 *         no return data
	 */

	public static Map getMibData(Map entityMap, ArrayList mibVars)
			throws Exception {
		checkASMPConn(entityMap);
		LinkedHashSet aoFieldIds = new LinkedHashSet();
		ArrayList varList = new ArrayList();
		Iterator iter = mibVars.iterator();
		String values[];
		while (iter.hasNext()) {
			String key = (String) iter.next();
			values = getFieldInfo(key, "");
			if (!values[1].equals("")) {
				// "[]" is kept as it is and an explicit index is wrapped, so "Volt[2]" stays
				// "Volt[2]" and "Volt[]" stays "Volt[]", while "Volt[i]" has an empty index here
				// and becomes "Volt".
				aoFieldIds.add(values[0] + (values[1].equals("[]") ? "[]" : "[" + values[1] + "]"));
				varList.add(values[0] + (values[1].equals("[]") ? "[]" : "[" + values[1] + "]"));
			} else {
				aoFieldIds.add(values[0]);
				varList.add(values[0]);
			}
		}
		HashMap retData = new HashMap();
		try {
			Unit unit = new Unit(entityMap);
			Nmm nmm = unit.getNmm();
			DataFeatureInterface dfi = (DataFeatureInterface) nmm
					.getFeatureInterface("Data");
			if (dfi == null) {
				throw new DSViewException("Unable to find data interface for "
						+ unit.getName());
			}
			if (!aoFieldIds.isEmpty()) {
				Map data = dfi.get(unit, aoFieldIds);
				// Results are stored under the caller's original names, not the normalized request
				// names.
				addVarsToMap(mibVars, varList, data, retData);
			}
			return retData;
		} catch (NmmOperationException noe) {
			Trace.logError(TRACE_CONTEXT,
					"Caught NmmOperationException on getMibData.", noe);
			throw noe;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Used to retrieve a table
	 * 
	 * @param entityMap
	 *            entity Map of the unit
	 * @param mibVars
	 *            mib variable names of the table columns; names with a
	 *            specific index are skipped
	 */
	public static Map getMibTableData(Map entityMap, ArrayList mibVars)
			throws Exception {

		checkASMPConn(entityMap);
		LinkedHashSet aoFieldIds = new LinkedHashSet();
		ArrayList varList = new ArrayList();
		Iterator iter = mibVars.iterator();
		String values[];
		while (iter.hasNext()) {
			String key = (String) iter.next();
			values = getFieldInfo(key, "");
			// Only whole-column names are kept and each is requested as "name[]"; "Name[5]" is
			// skipped, while "Name" and "Name[i]" both become "Name[]".
			if ((values[1].equals("") || values[1].equals("[]"))) {
				aoFieldIds.add(values[0] + "[]");
				varList.add(values[0] + "[]");
			}
		}
		HashMap retData = new HashMap();
		try {
			Unit unit = new Unit(entityMap);
			Nmm nmm = unit.getNmm();
			DataFeatureInterface dfi = (DataFeatureInterface) nmm
					.getFeatureInterface("Data");
			if (dfi == null) {
				throw new DSViewException("Unable to find data interface for "
						+ unit.getName());
			}
			// With no usable column names, an empty map is returned without calling the back end.
			if (aoFieldIds.isEmpty())
				return retData;
			Map data = dfi.get(unit, aoFieldIds);
			// "main" is only a temporary key; the caller receives the row-index TreeMap itself.
			addTableToMap(unit, "main", varList, data, retData);
			return (Map) retData.get("main");
		} catch (NmmOperationException noe) {
			Trace.logError(TRACE_CONTEXT,
					"Caught NmmOperationException on getMibData.", noe);
			throw noe;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * mibVars and varList are walked in step, which holds because the callers add exactly one
	 * varList entry for each mibVars entry.
	 */
	protected static void addVarsToMap(ArrayList mibVars, ArrayList varList,
			Map data, Map retData) {
		Iterator iter = mibVars.iterator();
		Iterator iter2 = varList.iterator();
		int idx = 0;
		while (iter.hasNext()) {
			String ampKey = (String) iter.next();
			String dataKey = (String) iter2.next();
			Object obj = data.get(dataKey);
			if (obj != null) {
				if (obj instanceof String) {
					try {
						// A numeric string such as "230" becomes Long 230, and a non-numeric one
						// is kept as the string; a non-null value of any type not listed leaves no
						// entry for its key.
						long lValue = Long.parseLong((String) obj);
						retData.put(ampKey, new Long(lValue));
					} catch (Exception e) {
						retData.put(ampKey, obj);
					}
				} else if (obj instanceof IpAddress) {
					retData.put(ampKey, obj.toString());
				} else if (obj instanceof Integer || obj instanceof Long) {
					retData.put(ampKey, obj);
				} else if (obj instanceof byte[]) {
					retData.put(ampKey, obj);
				}
			} else {
				retData.put(ampKey, UN_DEF_STRING);
			}
		}
	}

	/**
	 * fields' keys and aoFields are paired by position, so both must list the panel fields in the
	 * same order.
	 */
	protected static void addFieldsToMap(Unit unit, DataFeatureInterface dfi,
			Map fields, ArrayList aoFields, Map aoValues, Map retData)
			throws NmmOperationException {
		Iterator iter = fields.keySet().iterator();
		Iterator iter2 = aoFields.iterator();
		int idx = 0;
		while (iter.hasNext()) {
			String ampKey = (String) iter.next();
			String dataKey = (String) iter2.next();
			Object obj = aoValues.get(dataKey);
			if (obj != null) {
				FieldName fn = new FieldName(dataKey);
				// Field info is looked up by the FieldName name first, and by the full data key
				// only if that lookup returns null.
				DataFieldInfo df = dfi.getFieldInfo(unit, fn.getName());
				if (df == null) {
					df = dfi.getFieldInfo(unit, dataKey);
				}

				// Only writable enum fields get the selection map; read-only enums fall through to
				// the string translation below.
				if ((df instanceof EnumDataFieldInfo) && (df.isWriteable())) {
					Set enums = ((EnumDataFieldInfo) df).getValues();
					HashMap enumMap = new HashMap();
					enumMap.put(SELECTED_VALUE, obj.toString());
					ArrayList enumList = new ArrayList();
					ArrayList transList = new ArrayList();
					Iterator iter3 = enums.iterator();
					while (iter3.hasNext()) {
						String key = (String) iter3.next();
						enumList.add(key);
						// A missing translation is shown as the raw value between ">>>>> " and "
						// <<<<<", so the translated list always has one entry per enum value.
						String transValue = rh.getResource("data.symbols."
								+ fn.getName() + "." + key);
						if (transValue != null) {
							transList.add(transValue);
						} else {
							transList.add(">>>>> " + key + " <<<<<");
						}
					}
					enumMap.put(ENUM_VALUES, enumList);
					enumMap.put(TRANS_VALUES, transList);
					retData.put(ampKey, enumMap);
				} else if (obj instanceof String) {
					// A translation takes precedence over numeric parsing, so a value with a
					// symbol entry stays a string even if it is numeric.
					String transValue = rh.getResource("data.symbols."
							+ fn.getName() + "." + (String) obj);
					if (transValue != null) {
						retData.put(ampKey, transValue);
					} else {
						try {
							long lValue = Long.parseLong((String) obj);
							retData.put(ampKey, new Long(lValue));
						} catch (Exception e) {
							retData.put(ampKey, obj);
						}
					}
				} else if (obj instanceof IpAddress) {
					retData.put(ampKey, obj.toString());
				} else if (obj instanceof Integer || obj instanceof Long) {
					retData.put(ampKey, obj);
				}
			} else {
				retData.put(ampKey, UN_DEF_STRING);
			}
		}
	}

	/**
	 * Rows come from the keys of the first column's map; aoTableIds must hold at least one name,
	 * and each column maps row key to value.
	 */
	protected static void addTableToMap(Unit unit, String key,
			List aoTableIds, Map aoTableValues, Map retData)
			throws NmmOperationException {
		TreeMap tableMap = new TreeMap();
		Object[] columns = aoTableIds.toArray();
		Map col1 = (Map) aoTableValues.get(columns[0]);
		// If the first column is missing, an empty table is still stored under key, so callers get
		// an empty map rather than null.
		if (col1 == null) {
			Trace.logInfo(TRACE_CONTEXT,
					"Unabled to find the first column of table data: "
							+ columns[0]);
			retData.put(key, tableMap);
			return;
		}
		Iterator iter = col1.keySet().iterator();
		while (iter.hasNext()) {
			ArrayList values = new ArrayList();
			String idxKey = (String) iter.next();
			// Each row list has one entry per column in aoTableIds order, with "---" for a missing
			// cell or a missing or empty column.
			for (int i = 0; i < columns.length; i++) {
				FieldName fn = new FieldName((String) columns[i]);
				Map col = (Map) aoTableValues.get(columns[i]);
				if ((col != null) && (!col.isEmpty())) {
					Object value = col.get(idxKey);
					if (value == null) {
						values.add(UN_DEF_STRING);
					} else {
						String transValue = rh.getResource("data.symbols."
								+ fn.getName() + "." + value.toString());
						// Order of conversion: translation first, then a cloned byte array, then
						// Long if the text parses, else the text.
						if (transValue != null) {
							values.add(transValue);
						} else if (value instanceof byte[]) {
							values.add(((byte[]) value).clone());
						} else {
							try {
								long lValue = Long.parseLong(value.toString());
								values.add(new Long(lValue));
							} catch (Exception e) {
								values.add(value.toString());
							}
						}
					}
				} else {
					values.add(UN_DEF_STRING);
				}
			}
			// Brackets are removed from the row key, so "[3]" is stored as "3"; the TreeMap then
			// sorts the keys as strings, so "10" comes before "2".
			idxKey = idxKey.replace("[", "");
			idxKey = idxKey.replace("]", "");
			tableMap.put(idxKey, values);
		}
		retData.put(key, tableMap);
	}

	/**
	 * Returns {base name, index}: "Name[]" gives {"Name", "[]"}, "Name[i]" or "Name[I]" gives
	 * {"Name", idx}, "Name[7]" gives {"Name", "7"}, and "Name" gives {"Name", ""}; idx must be
	 * non-null when "[i]" is used.
	 */
	public static String[] getFieldInfo(String dataName, String idx) {

		String[] values = new String[2];
		if (dataName.contains("[]")) {
			int i1 = dataName.indexOf('[');
			values[0] = new String(dataName.substring(0, i1));
			values[1] = new String("[]");
		} else if (dataName.contains("[")) {
			int i1 = dataName.indexOf('[');
			int i2 = dataName.indexOf(']');
			String idx2 = dataName.substring(i1 + 1, i2);
			if (idx2.equalsIgnoreCase("i")) {
				values[0] = new String(dataName.substring(0, i1));
				values[1] = new String(idx);

			} else {
				values[0] = new String(dataName.substring(0, i1));
				values[1] = new String(idx2);
			}
		} else {
			values[0] = new String(dataName);
			values[1] = new String("");
		}
		return values;
	}

	public static DataFieldInfo getDataFieldInfo(Unit unit, String field)
			throws NmmOperationException {

		DataFeatureInterface dfi = (DataFeatureInterface) unit.getNmm()
				.getFeatureInterface("Data");
		// Unlike the get and set methods, a missing Data interface here is logged and returns null
		// instead of throwing.
		if (dfi == null) {
			Trace.logInfo(TRACE_CONTEXT, "getDataFieldInfo - could not find "
					+ field);
			return null;
		}
		return dfi.getFieldInfo(unit, field);

	}

	public static void setMibData(Unit unit, Map mibValueMap) throws Exception {
		// The connection check runs first, and an empty map is not sent to the back end.
		checkASMPConn(unit);
		try {
			Nmm nmm = unit.getNmm();
			DataFeatureInterface dfi = (DataFeatureInterface) nmm
					.getFeatureInterface("Data");
			if (dfi == null) {
				throw new DSViewException("Unable to find data interface for "
						+ unit.getName());
			}
			if (!mibValueMap.isEmpty()) {
				dfi.set(unit, mibValueMap);
			}
		} catch (NmmOperationException noe) {
			Trace.logError(TRACE_CONTEXT,
					"Caught NmmOperationException on setMibData.", noe);
			throw noe;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public static void setMibData(Map entityMap, Map mibValueMap)
			throws Exception {
		Unit unit = new Unit(entityMap);
		setMibData(unit, mibValueMap);

	}

	/**
	 * Writes straight through an AsmpMibAccess on the given session, skipping the Nmm and the
	 * connection check; SNMP failures become NmmCommunicationException and any other failure
	 * becomes NmmOperationException.
	 */
	public static void setMibData(PluginAsmpConnection conn, Map mibValueMap)
			throws Exception {
		if (mibValueMap.isEmpty())
			return;
		try {
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
			ama.set(mibValueMap);
		} catch (SnmpOperationException soException) {
			Trace.logError("BasicControlSupport:upgradeRipsOperation",
					"got SnmpOperationException:" + soException);
			throw new NmmCommunicationException(soException);
		} catch (Exception e) {
			Trace.logError("BasicControlSupport:upgradeRipsOperation",
					"got Exception:" + e);
			throw new NmmOperationException(e);
		}
	}

	/**
	 * Joins the MAC addresses of table rows whose IfType value is "ethernet-csmacd" with ", ", in
	 * row-key order; any exception is swallowed and the text built so far, possibly empty, is
	 * returned.
	 */
	public static String getMacAddress(Map entityMap) throws Exception {
		String maAppliance = "";
		try {
			ArrayList vars = new ArrayList();
			vars.add("IfType[]");
			vars.add("MacAddress[]");
			Map values = getMibTableData(entityMap, vars);
			Iterator iter = values.values().iterator();
			while (iter.hasNext()) {
				ArrayList al = (ArrayList) iter.next();
				if (((String) al.get(0)).equals("ethernet-csmacd")) {
					if (maAppliance.length() == 0) {
						maAppliance += (String) al.get(1);
					} else {
						maAppliance += ", " + (String) al.get(1);
					}
				}
			}
			return maAppliance;
		} catch (Exception e) {
		}
		return maAppliance;

	}

	/**
	 * Returns an empty string, never null, when the symbol has no translation.
	 */
	public static String getDataSymbol(String mibVar, String enumValue) {
		String transValue = rh.getResource("data.symbols." + mibVar + "."
				+ enumValue);
		if (transValue == null) {
			return new String("");
		}
		return transValue;
	}
}
