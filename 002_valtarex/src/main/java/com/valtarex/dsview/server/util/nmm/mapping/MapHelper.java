package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Typed getters for loosely typed NMM maps, plus checks on the "AvctClassification" entry. Every
 * type mismatch is logged through DebugHelper and then thrown as NmmOperationException.
 */
public class MapHelper {

    // Trace parameters
    private static final String TRACE_CONTEXT = "MapHelper";

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param classType
     * @param szKey
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static Object getMapValueAsObject(Map map, Class classType, String szKey)
        throws NmmOperationException
    {
        // A missing key gives null, and isInstance(null) is false, so an absent value is treated
        // as a type error here rather than returning a default.
        Object objValue = map.get(szKey);
        if (classType.isInstance(objValue))
        {
            return objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be of type " + classType.getName();
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     * @param szDefaultValue
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static String getMapValueAsString(Map map, String szKey, String szDefaultValue)
        throws NmmOperationException
    {
        Object objValue = map.get(szKey);
        // Only a missing key or a null value gives the default; a value of the wrong type never
        // falls back to it and always throws.
        if (objValue == null)
        {
            return szDefaultValue;
        }
        if (objValue instanceof String)
        {
            return (String)objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be a String";
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static String getMapValueAsString(Map map, String szKey)
        throws NmmOperationException
    {
        // Passing a null default means a missing key is caught below and reported as required
        // data.
        String szValue = getMapValueAsString(map, szKey, null);
        if (szValue == null)
        {
            String szMsg = "Data required for " + szKey;
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        return szValue;
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     * @param nDefaultValue
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static Integer getMapValueAsInteger(Map map, String szKey, Integer nDefaultValue)
        throws NmmOperationException
    {
        Object objValue = map.get(szKey);
        if (objValue == null)
        {
            return nDefaultValue;
        }
        // No numeric conversion is done: a Long or a String such as "5" stored under this key
        // throws.
        if (objValue instanceof Integer)
        {
            return (Integer)objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be an Integer";
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static Integer getMapValueAsInteger(Map map, String szKey)
        throws NmmOperationException
    {
        Integer nValue = getMapValueAsInteger(map, szKey, null);
        if (nValue == null)
        {
            String szMsg = "Data required for " + szKey;
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        return nValue;
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     * @param lDefaultValue
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static Long getMapValueAsLong(Map map, String szKey, Long lDefaultValue)
        throws NmmOperationException
    {
        Object objValue = map.get(szKey);
        if (objValue == null)
        {
            return lDefaultValue;
        }
        // An Integer stored under this key is not widened to Long; it throws.
        if (objValue instanceof Long)
        {
            return (Long)objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be a Long";
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static Long getMapValueAsLong(Map map, String szKey)
        throws NmmOperationException
    {
        // A missing key or null value is an error in this overload, rather than returning null.
        Long lValue = getMapValueAsLong(map, szKey, null);
        if (lValue == null)
        {
            String szMsg = "Data required for " + szKey;
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
        }
        return lValue;
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     * @param bDefaultValue
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static Boolean getMapValueAsBoolean(Map map, String szKey, Boolean bDefaultValue)
        throws NmmOperationException
    {
        Object objValue = map.get(szKey);
        if (objValue == null)
        {
            return bDefaultValue;
        }
        if (objValue instanceof Boolean)
        {
            return (Boolean)objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be a Boolean";
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     * @param mapDefaultValue
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static Map getMapValueAsMap(Map map, String szKey, Map mapDefaultValue)
        throws NmmOperationException
    {
        // Returns the stored map itself, not a copy, so changes made by the caller reach the
        // source map.
        Object objValue = map.get(szKey);
        if (objValue == null)
        {
            return mapDefaultValue;
        }
        if (objValue instanceof Map)
        {
            return (Map)objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be a Map";
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     * @param listDefaultValue
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static List getMapValueAsList(Map map, String szKey, List listDefaultValue)
        throws NmmOperationException
    {
        Object objValue = map.get(szKey);
        if (objValue == null)
        {
            return listDefaultValue;
        }
        if (objValue instanceof List)
        {
            return (List)objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be a List";
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Is the map object set to the expected classification.
     *
     * @param map
     * @param szClassification
     *
     * @return Returns true if we set to the expected classification.
     */
    public static boolean isExpectedClassification(Map map, String szClassification)
    {
        if (map == null)
        {
            return false;
        }
        // The cast throws ClassCastException if the classification value is not a String; only a
        // null map or a missing value return false.
        String szMapClassification = (String)map.get("AvctClassification");
        // The comparison is exact and case-sensitive; a null expected classification always gives
        // false.
        if ((szMapClassification != null) && (szMapClassification.equals(szClassification)))
        {
            return true;
        }
        return false;
    }

    /**
     * Is the map object set to the unit classification.
     *
     * @param map
     *
     * @return Returns true if we set to the unit classification.
     */
    public static boolean isUnitClassification(Map map)
    {
        return isExpectedClassification(map, "avctUnit");
    }

    /**
     * Is the map object set to the user group classification.
     *
     * @param map
     *
     * @return Returns true if we set to the user group classification.
     */
    public static boolean isUserGroupClassification(Map map)
    {
        return isExpectedClassification(map, "avctUserGroupService");
    }

    /**
     * Is the map object set to the connection classification.
     *
     * @param map
     *
     * @return Returns true if we set to the connection classification.
     */
    public static boolean isConnectionClassification(Map map)
    {
        return isExpectedClassification(map, "avctConnection");
    }

    /**
     * Is the map object set to the event classification.
     *
     * @param map
     *
     * @return Returns true if we set to the event classification.
     */
    public static boolean isEventClassification(Map map)
    {
        return isExpectedClassification(map, "avctEvent");
    }

    /**
     * Is the map object set to the property table classification.
     *
     * @param map
     *
     * @return Returns true if we set to the property table classification.
     */
    public static boolean isPropertyTableClassification(Map map)
    {
        return isExpectedClassification(map, "avctPropertyTable");
    }

    /**
     * Is the map object set to the query filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the query filter classification.
     */
    public static boolean isQueryFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctQueryFilter");
    }

    /**
     * Is the map object set to the search filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the search filter classification.
     */
    public static boolean isSearchFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctSearchFilter");
    }

    /**
     * Is the map object set to the snmp trap filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the snmp trap filter classification.
     */
    public static boolean isSnmpTrapFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctSnmpTrapFilter");
    }

    /**
     * Is the map object set to the syslog filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the syslog filter classification.
     */
    public static boolean isSyslogFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctSyslogFilter");
    }

    /**
     * Is the map object set to the server properties filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the server properties filter classification.
     */
    public static boolean isServerPropertiesFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctServerPropertiesFilter");
    }

    /**
     * Is the map object set to the snmp trap properties classification.
     *
     * @param map
     *
     * @return Returns true if we set to the snmp trap properties classification.
     */
    public static boolean isSnmpTrapPropertiesClassification(Map map)
    {
        return isExpectedClassification(map, "avctSnmpTrapProperties");
    }

    /**
     * Is the map object set to the topology update properties classification.
     *
     * @param map
     *
     * @return Returns true if we set to the topology update properties classification.
     */
    public static boolean isTopologyUpdatePropertiesClassification(Map map)
    {
        return isExpectedClassification(map, "avctTopologyUpdateProperties");
    }

    /**
     * Is the map object set to the default naming settings classification.
     *
     * @param map
     *
     * @return Returns true if we set to the default naming settings classification.
     */
    public static boolean isDefaultNamesSettingsClassification(Map map)
    {
        return isExpectedClassification(map, "avctDefaultNameSettings");
    }

    /**
     * Is the map object set to the data classification.
     *
     * @param map
     *
     * @return Returns true if we set to the data classification.
     */
    public static boolean isDataClassification(Map map)
    {
        return isExpectedClassification(map, "avctData");
    }

    /**
     * Is the map object set to the syslog properties classification.
     *
     * @param map
     *
     * @return Returns true if we set to the syslog properties classification.
     */
    public static boolean isSyslogPropertiesClassification(Map map)
    {
        return isExpectedClassification(map, "avctSyslogProperties");
    }

    /**
     * Is the map object set to the trap configuration classification.
     *
     * @param map
     *
     * @return Returns true if we set to the trap configuration classification.
     */
    public static boolean isTrapConfigurationClassification(Map map)
    {
        return isExpectedClassification(map, "avctTrapConfiguration");
    }

    /**
     * Extracts a specific value from a map object.
     *
     * @param map
     * @param szKey
     * @param stringArrayDefaultValue
     *
     * @return Returns the specified value from the map.
     *
     * @throws NmmOperationException
     */
    public static String[] getMapValueAsStringArray(Map map, String szKey, String[] stringArrayDefaultValue)
        throws NmmOperationException
    {
        // Only a true String[] passes; an Object[] holding Strings is rejected.
        Object objValue = map.get(szKey);
        if (objValue == null)
        {
            return stringArrayDefaultValue;
        }
        if (objValue instanceof String[])
        {
            return (String[])objValue;
        }
        String szMsg = "The value for key=" + szKey + " must be a String[]";
        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
        throw new NmmOperationException(szMsg);
    }

    /**
     * Is the map object set to the avctEmailMessage classification.
     *
     * @param map
     *
     * @return Returns true if we set to the avctEmailMessage classification.
     */
    public static boolean isEmailServiceClassification(Map map)
    {
        return isExpectedClassification(map, "avctEmailMessage");
    }

    /**
     * Is the map object set to the email configuration filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the email configuration filter classification.
     */
    public static boolean isEmailConfigFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctEmailConfigFilter");
    }

    /**
     * Is the map object set to the power management filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the power management filter classification.
     */
    public static boolean isPowerManagementFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctPowerManagementFilter");
    }

    /**
     * Is the map object set to the unit notification filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the unit notification filter classification.
     */
    public static boolean isUnitNotificationFilterClassification(Map map)
    {
        // This checks for "avctUnitFilter", whose name differs from the method name.
        return isExpectedClassification(map, "avctUnitFilter");
    }

    /**
     * Is the map object set to the unit connection notification filter classification.
     *
     * @param map
     *
     * @return Returns true if we set to the unit connection notification filter classification.
     */
    public static boolean isUnitConnectionNotificationFilterClassification(Map map)
    {
        return isExpectedClassification(map, "avctUnitConnectionFilter");
    }

    /**
     * Is the map object set to the client session classification.
     *
     * @param map
     *
     * @return Returns true if we set to the client session classification.
     */
    public static boolean isClientSessionClassification(Map map)
    {
        return isExpectedClassification(map, "avctClientSession");
    }

    /**
     * Renders a map as "k1=v1,k2=v2" without braces. Maps extending AbstractMap take the first
     * path and accept any types; other maps must hold only String keys and values.
     */
    public static String mapToString(Map map) throws NmmOperationException
    {
        if(map instanceof AbstractMap)
        {
            String mapStr = ((AbstractMap) map).toString();
            // Every brace becomes a space, including braces inside keys or values, so the
            // AbstractMap result is, for example, " a=1, b=2 ", with padding and a space after
            // each comma.
            String retVal = mapStr.replace('}', ' ').replace('{',' ');
            return retVal;
        }
        else
        {
            StringBuffer buff = new StringBuffer();
            String key = null;
            String value = null;
            Iterator iter = map.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry me = (Map.Entry)iter.next();
                Object keyobj = me.getKey();
                if(!(keyobj instanceof String))
                {
                    throw new NmmOperationException("Key is not a String");
                }
                key = (String) keyobj;
                Object valobj = me.getValue();
                // instanceof is false for null, so a null value throws here and the null check
                // below never applies.
                if(!(valobj instanceof String))
                {
                    throw new NmmOperationException("Value is not a String");
                }
                value = (String) valobj;
                buff.append(key);
                buff.append('=');
                if(value == null)
                {
                    buff.append("");
                }
                else
                {
                    buff.append(value);
                }
                // The separator goes only between entries, so an empty map gives "".
                if(iter.hasNext())
                {
                    buff.append(',');
                }
            }
            return buff.toString();
        }
    }
}
