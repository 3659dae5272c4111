/*
 * Contract for a source of unit data fields: configure it from an XML element, read a set of field
 * names into a map, write a map of values and get back the names written, and look up field
 * metadata. The two constants are message keys for access errors.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public interface DataSource {
	public final String ERROR_FIELD_NOT_WRITEABLE = "error.nmm.data.not.writeable";
	public final String ERROR_FIELD_NOT_READABLE = "error.nmm.data.not.readable";

	public void init(Element config) throws ExceptionRequestFailed;
	public Map get(Unit unit, Set setOfFields) throws Exception;
	public Set set(Unit unit, Map mapOfFieldNames) throws Exception;
	public DataFieldInfo getFieldInfo(Unit unit, String szFullName);
}
