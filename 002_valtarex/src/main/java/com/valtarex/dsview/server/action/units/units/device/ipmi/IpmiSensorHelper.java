/*
 * Builds the list of sensor types shown for selection: one map for each type from 0x00 to 0xBF
 * that has an "ipmi.sensor.type" resource entry, holding its icon, localized type name, id and
 * whether it is enabled, sorted by type name with the locale collator.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IpmiSensorHelper
{
    // Some of the sensor types in this range might not be supported,
    // so check for the resource bundle entry before adding to list.
    private static final int MIN_SENSOR_TYPE = 0x00;

    private static final int MAX_SENSOR_TYPE = 0xBF;

    private IpmiSensorHelper()
    {
    }

    static List buildSensorList(String[] aszEnabledSensors)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        List ret = new ArrayList();
        // The enabled array must be non-null; it is sorted in place, which the binary search below
        // depends on.
        Arrays.sort(aszEnabledSensors);
        for (int nIdx = MIN_SENSOR_TYPE; nIdx <= MAX_SENSOR_TYPE; nIdx++)
        {
            // Two-digit upper-case hex matches the resource keys, e.g. 10 gives "0A".
            String szTypeId = Integer.toHexString(nIdx).toUpperCase();
            if (szTypeId.length() == 1)
                szTypeId = "0" + szTypeId;

            try
            {
                // Used only as an existence test; a missing key throws and the type is skipped.
                rb.getString("ipmi.sensor.type." + szTypeId);
                Map sensor = new HashMap();
                sensor.put("icon", IpmiActionHelper.getIpmiResource("ipmi.sensor.image", new Integer( nIdx)));
                sensor.put("type", IpmiActionHelper.getIpmiResource("ipmi.sensor.type", new Integer( nIdx)));
                sensor.put("id", new Integer(nIdx));
                // The enabled array is searched for the decimal form of the id, e.g. type 0x0A
                // counts as enabled when the array contains "10".
                sensor.put("enabled", (Arrays.binarySearch(aszEnabledSensors, "" + nIdx) >= 0));
                ret.add(sensor);
            }
            catch (MissingResourceException mre)
            {
                // No resource entry. Skip it
            }
        }

        // Sorting by display name puts the types in locale order, not in numeric id order.
        Collator collator = DSViewI18n.getCollator();
        Collections.sort(ret, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                String szType1 = (String)((Map)o1).get("type");
                String szType2 = (String)((Map)o2).get("type");

                return collator.compare(szType1, szType2);
            }
        });
        
        return ret;
    }

}
