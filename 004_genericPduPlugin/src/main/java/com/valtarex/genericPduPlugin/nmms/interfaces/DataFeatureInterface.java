package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;
import java.util.Set;

/**
 * Reads and writes named data fields on a controller.
 */
public interface DataFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Data";

    /**
     * Key to a Map containing the Data from an operation to set data values. If
     * a Map is sent as the data to this key, the Map will contain values for
     * plugins if there was an error setting some or all of the data values. See
     * STATUS_SUCCESS, STATUS_VERSION_MISMATCH, and STATUS_FAILURE for possible
     * values and the meanings of those values.
     */
    public static final Object STATUS_KEY = new Object();
    /**
     * These statuses are distinct Integer objects rather than cached ones, so they compare
     * reliably with equals, and with == only against these same constants.
     */
    public static final Integer STATUS_SUCCESS = new Integer(0);
    public static final Integer STATUS_VERSION_MISMATCH = new Integer(1);
    public static final Integer STATUS_FAILURE = new Integer(2);

    Object get(Unit controller, String field_name)
            throws NmmOperationException;

    /**
     * Bulk read; the returned Map is keyed by field name.
     */
    Map get(Unit controller, Set field_names)
            throws NmmOperationException;

    void set(Unit controller, String field_name, Object field_value)
            throws NmmOperationException;

    /**
     * Set multiple fields on the controller
     * 
     * @param controller -
     *            the controller and all fields belong to
     * @param data -
     *            the map of field_name -> field_value mappings
     * @throws NmmOperationException
     */
    void set(Unit controller, Map data)
    throws NmmOperationException;

    /*
     * Get the FieldInfo object describing the specified field on the specified controller.
     */
    DataFieldInfo getFieldInfo(Unit controller, String fieldName) throws NmmOperationException;
}
