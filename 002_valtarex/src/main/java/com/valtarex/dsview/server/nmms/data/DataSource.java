package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Interface for a source of field values of a unit.
 * A MapFieldName (one that ends with a []) refers to a
 * one dimensional map of values keyed by their index.
 */
public interface DataSource
{

	/**
	 * These are message keys for unwritable and unreadable fields, not literal message text.
	 */
	public static final String ERROR_FIELD_NOT_WRITEABLE = "error.nmm.data.not.writeable";

	public static final String ERROR_FIELD_NOT_READABLE = "error.nmm.data.not.readable";

	/**
	 * Initialize this object using its XML configuration element.
	 * @param config
	 */
	void init(Element config) throws ExceptionRequestFailed;

	/**
	 * Send a get request(s) to a unit's NMM for any field names
	 * that are to be sourced by this driver.
	 * @param unit  the unit to get the value from
	 * @param fieldNames fields to be get
	 * @return The values driver chose to retrieve from the unit,
	 * keyed by field name.  Map field names are mapped to a Map
	 * keyed by the index strings of their values.
	 * @throws Exception if anything goes wrong.
	 */
	Map get(Unit unit, Set fieldNames) throws Exception;

	/**
	 * Send set request(s) to a unit's NMM for any field names
	 * and values that are to be sourced by this driver.
	 * @param unit the unit to to send the value to
	 * @param valuesByField the values to be set
	 * @return the values that were not set.
	 * @throws Exception If anything goes wrong.
	 */
	Set set(Unit unit, Map valuesByField) throws Exception;


	/**
	 * Retrieve the information on how to interact with this module's
	 * field.
	 * @param unit the unit being manipulated
	 * @param fieldname the name of the field to query
	 * @return DataFieldInfo the information. 
	 */
	DataFieldInfo getFieldInfo(Unit unit, String fieldname);
}
