package com.valtarex.dsview.server.action.system.server.unitsync;

import com.valtarex.dsview.server.action.system.server.ConnTypeSetting;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Static helpers that read the unit-sync global settings for auto name pull, auto name push and
 * auto topology update. Connection types are identified by display values in the settings and by
 * integer database values in the code.
 */
public class UnitSyncGlobalSettingsHelper
{
    public final static String TRACE_CONTEXT = "UnitSyncGlobalSettingsHelper";

    public final static boolean DEFAULT_AUTO_NAME_PULL_OPTION = false;

    public final static boolean DEFAULT_AUTO_NAME_PUSH_OPTION = true;

    public final static boolean DEFAULT_AUTO_TOPOLOGY_UPDATE_OPTION = true;

    public final static boolean DEFAULT_AUTO_TOPOLOGY_UPDATE_MERGE_OPTION = true;

    public final static boolean DEFAULT_AUTO_TOPOLOGY_UPDATE_DELETE_TDS_OPTION = false;

    public final static boolean DEFAULT_AUTO_TOPOLOGY_UPDATE_ADD_TD_NEW_CONN_OPTION = true;

    public final static boolean DEFAULT_AUTO_TOPOLOGY_UPDATE_CONN_TYPE_OPTION = true;

    // Connection types that are not supported for auto pull of names
    private static Integer[] m_nAutoPullNameNotSupportedConnTypes =
        new Integer[] {new Integer(5)};

    // Connection types that are not supported for auto topology update
    private static Integer[] m_nAutoTopologyUpdateNotSupportedConnTypes =
        new Integer[] {new Integer(5)};

    /**
     * Gets the auto pull name connection types in order of priority as a comma separated list. The default priority is in the following
     * order: 1, 2, 12, 3 and then the NMM types.
     * 
     * @return the comma separated list of connection types
     */
    public static String getAutoNamePullConnTypes()
    {
        // The stored order is used when present, filtered to supported types, with new types
        // appended. Otherwise the default order is types 1, 2, 12, 3, followed by the NMM add-on
        // types. The result ends with a trailing comma, for example "A,B,".
        String szConnTypeOrder = (String) GlobalSettingsHelper.getValue("AutoNamePull",
            "autoPullNameConnTypes");

        if (szConnTypeOrder == null || szConnTypeOrder.length() == 0)
        {
            szConnTypeOrder = "";
            szConnTypeOrder =
                TypeUtil.getConnectionDisplayType(1, -1, false) + ","
                    + TypeUtil.getConnectionDisplayType(2, -1, false) + ","
                    + TypeUtil.getConnectionDisplayType(12, -1, false) + ","
                    + TypeUtil.getConnectionDisplayType(3, -1, false) + ",";

            List listConnTypeSettings = getAddOnNmmConnTypeSettings();
            Iterator iter = listConnTypeSettings.iterator();
            while (iter.hasNext())
            {
                ConnTypeSetting cts = (ConnTypeSetting) iter.next();
                String szDisplayValue = cts.getDisplayValue();
                if (szDisplayValue != null && szDisplayValue.length() != 0)
                {
                    szConnTypeOrder += szDisplayValue + ",";
                }
            }
        }
        else
        {
            // Update the list of connection types if there are changes to the
            // supported values
            List listConnTypeOrder = getConnTypeOrderList(szConnTypeOrder);
            szConnTypeOrder = getUpdatedConnTypeOrder(listConnTypeOrder);
        }
        return szConnTypeOrder;
    }

    /**
     * Gets the auto name push connection types as a comma separated list as indicated by the connection types that the user selected in the
     * corresponding UI page.
     * 
     * @return the comma separated list of connection types
     */
    public static String getAutoNamePushConnTypes()
    {
        // Returns database values, not display values, each followed by a comma. If type 3 is
        // enabled, it expands to "3,4,11,". If nothing is enabled, the result is an empty string.
        String szConnTypes = "";
        List listConnTypeSettings = getAutoNamePushConnTypeSettings();
        Iterator iter = listConnTypeSettings.iterator();
        while (iter.hasNext())
        {
            ConnTypeSetting cts = (ConnTypeSetting) iter.next();
            String szDisplayValue = cts.getDisplayValue();
            if (szDisplayValue != null && szDisplayValue.length() != 0)
            {
                if (isAutoNamePushConnTypeEnabled(szDisplayValue))
                {
                    int nConnType = cts.getDbaseValue();
                    if (nConnType == 3)
                    {
                        // Connection type 3 also includes the related types 4 and 11
                        szConnTypes += "3,4,11,";
                    }
                    else
                    {
                        szConnTypes += nConnType + ",";
                    }
                }
            }
        }
        return szConnTypes;
    }

    /**
     * Gets the display values of the connection types supported for auto topology update.
     * 
     * @return the comma separated list of connection types
     */
    public static String getAutoTopologyUpdateConnTypes()
    {
        // Types with a null or empty display value are skipped. The result ends with a trailing
        // comma.
        String szConnTypes = "";
        List listConnTypeSettings = getAutoTopologyUpdateConnTypeSettings();
        Iterator iter = listConnTypeSettings.iterator();
        while (iter.hasNext())
        {
            ConnTypeSetting cts = (ConnTypeSetting) iter.next();
            String szDisplayValue = cts.getDisplayValue();
            if (szDisplayValue != null && szDisplayValue.length() != 0)
            {
                String szConnType = cts.getDisplayValue();
                szConnTypes += szConnType + ",";
            }
        }
        return szConnTypes;
    }

    /**
     * Gets the connection settings for auto name pull.
     * 
     * @return a list of connection type settings
     */
    public static List getAutoNamePullConnTypeSettings()
    {
        // Get the list of connection types supported for auto name pull
        List listConnTypeSettings = new ArrayList();
        List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();
        Iterator iter = listAllConnTypeSettings.iterator();
        while (iter.hasNext())
        {
            ConnTypeSetting cts = (ConnTypeSetting) iter.next();
            int nDbaseValue = cts.getDbaseValue();
            if (!isAutoNamePullConnTypeSupported(nDbaseValue))
            {
                continue;
            }
            listConnTypeSettings.add(cts);
        }
        return listConnTypeSettings;
    }

    /**
     * Gets the connection settings for auto name push.
     * 
     * @return a list of connection type settings
     */
    public static List getAutoNamePushConnTypeSettings()
    {
        // Get the list of all connection types
        return GlobalSettingsHelper.getConnTypeSettings();
    }

    /**
     * Gets the connection settings for auto toplogy update.
     * 
     * @return a list of connection type settings
     */
    public static List getAutoTopologyUpdateConnTypeSettings()
    {
        // Get the list of connection types supported for auto topology update
        List listConnTypeSettings = new ArrayList();
        // A type is kept only if it passes both the topology-unsupported list and the
        // default-names check.
        List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();
        List listUnsupportedConnTypesForDefaultNames =
            TypeUtil.getUnsupportedConnTypesForDefaultNames();

        Iterator iter = listAllConnTypeSettings.iterator();
        while (iter.hasNext())
        {
            ConnTypeSetting cts = (ConnTypeSetting) iter.next();
            int nDbaseValue = cts.getDbaseValue();
            if (!isAutoTopologyUpdateConnTypeSupported(nDbaseValue))
            {
                continue;
            }

            // Skip any connection types that do not support default names
            if (listUnsupportedConnTypesForDefaultNames.contains("" + nDbaseValue))
            {
                continue;
            }

            listConnTypeSettings.add(cts);
        }
        return listConnTypeSettings;
    }
    
    /**
     * Returns true if the connection type supports auto name pull feature
     * 
     * @param nConnType the connection type
     * @return true if the connection type supports auto name pull; false otherwise
     */
    public static boolean isAutoNamePullConnTypeSupported(int nConnType)
    {
        // Return false if the connection type is not supported by auto name
        // pull
        for (int nIndex = 0; nIndex < m_nAutoPullNameNotSupportedConnTypes.length; nIndex++)
        {
            if (m_nAutoPullNameNotSupportedConnTypes[nIndex].intValue() == nConnType)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns true if the connection type supports auto topology update feature
     * 
     * @param nConnType the connection type
     * @return true if the connection type supports auto topology update; false
     *         otherwise
     */
    public static boolean isAutoTopologyUpdateConnTypeSupported(int nConnType)
    {
        // Return false if the connection type is not supported by auto
        // topology update
        for (int nIndex = 0; nIndex < m_nAutoPullNameNotSupportedConnTypes.length; nIndex++)
        {
            if (m_nAutoTopologyUpdateNotSupportedConnTypes[nIndex].intValue() == nConnType)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the connection settings specifically for add on NMM feature.
     * 
     * @return a list of connection settings for NMM
     */
    public static List getAddOnNmmConnTypeSettings()
    {
        List listAddOnNmmConnTypeSettings = new ArrayList();
        List listConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();
        Iterator iter = listConnTypeSettings.iterator();
        while (iter.hasNext())
        {
            ConnTypeSetting cts = (ConnTypeSetting) iter.next();
            int nDbaseValue = cts.getDbaseValue();
            // Keeps only the types that TypeMapping reports as external for category 1.
            if (TypeMapping.isExternalType(TypeMapping.CONNECTION_TYPE, nDbaseValue, -1L))
            {
                listAddOnNmmConnTypeSettings.add(cts);
            }
        }
        return listAddOnNmmConnTypeSettings;
    }
    
    /**
     * Splits a comma list into tokens. Empty tokens are dropped, so "A,,B," gives [A, B].
     */
    public static List getConnTypeOrderList(String szConnTypeOrder)
    {
        List listConnTypes = new ArrayList();
        StringTokenizer st = new StringTokenizer(szConnTypeOrder, ",");
        while (st.hasMoreTokens())
        {
            String szConnType = st.nextToken();
            listConnTypes.add(szConnType);
            
        }
        return listConnTypes;
    }

    /**
     * Joins tokens with commas and no trailing comma, so [A, B] gives "A,B" and an empty list
     * gives "".
     */
    public static String getConnTypeOrderFromList(List listConnTypes)
    {
        String szConnTypes = "";
        int nToken = 0;
        int nSize = listConnTypes.size();
        Iterator iter = listConnTypes.iterator();
        while (iter.hasNext())
        {
            String szConnType = (String) iter.next();
            szConnTypes += szConnType;
            if (nToken++ != nSize -1)
            {
                szConnTypes += ",";
            }
        }
        return szConnTypes;
    }

    /**
     * Keeps the stored order for types that are still supported and drops unknown ones. Supported
     * types not yet in the list are appended in settings order. Duplicates in the input are kept.
     */
    private static String getUpdatedConnTypeOrder(List listConnTypes)
    {
        String szConnTypeOrder = "";
        Iterator iterConnTypes = listConnTypes.iterator();
        while (iterConnTypes.hasNext())
        {
            // Let only supported connection types through
            String szConnType = (String) iterConnTypes.next();
            if (isAutoNamePullConnTypeSupported(szConnType))
            {
                szConnTypeOrder += szConnType + ",";
            }
        }
        
        List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();
        Iterator iterConnTypeSettings = listAllConnTypeSettings.iterator();

        while (iterConnTypeSettings.hasNext())
        {
            // Let only supported connection types through and include new
            // display values.
            ConnTypeSetting cts = (ConnTypeSetting) iterConnTypeSettings.next();
            String szDisplayValue = cts.getDisplayValue();
            if (szDisplayValue != null && szDisplayValue.length() != 0)
            {
                int nDbaseValue = cts.getDbaseValue();
                if (!isAutoNamePullConnTypeSupported(nDbaseValue))
                {
                    continue;
                }

                if (listConnTypes.contains(szDisplayValue))
                {
                    continue;
                }
                szConnTypeOrder += szDisplayValue + ",";
            }
        }
        return szConnTypeOrder;
    }
    
    /**
     * Checks whether or not target names can be fetched from the connection type.
     * 
     * @param szConnType the connection type
     * @return true if the pulling for names on the target type is supported; false otherwise
     */
    public static boolean isAutoNamePullConnTypeSupported(String szConnType)
    {
        // Matches by display value. A display value that maps to an unsupported database value
        // returns false, even if another entry is supported.
        String szConnTypeOrder = "";
        List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();
        Iterator iterConnTypeSettings = listAllConnTypeSettings.iterator();
        while (iterConnTypeSettings.hasNext())
        {
            // Look for a supported connection type with a matching display value
            ConnTypeSetting cts = (ConnTypeSetting) iterConnTypeSettings.next();
            String szDisplayValue = cts.getDisplayValue();
            if (szDisplayValue != null && szDisplayValue.length() != 0)
            {
                int nDbaseValue = cts.getDbaseValue();
                if (!isAutoNamePullConnTypeSupported(nDbaseValue))
                {
                    continue;
                }
                if (szConnType.equals(szDisplayValue))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the display values for the connection types for the list of database representation of the connection type values
     * 
     * @param listDbConnTypes
     *            the list of database connection type values
     * @return the list of display values
     */
    private static List getDBConnTypeValues(List listDbConnTypes)
    {
        // Converts each database value to a display value, dropping nulls and duplicates while
        // keeping first-seen order.
        List listConnTypeValues = new ArrayList();
        Iterator iter = listDbConnTypes.iterator();
        while (iter.hasNext())
        {
            Integer nConnType = (Integer) iter.next();
            String szConnType = TypeUtil.getConnectionDisplayType(nConnType, -1, false);
            if (szConnType != null)
            {
                if (!listConnTypeValues.contains(szConnType))
                {
                    listConnTypeValues.add(szConnType);
                }
            }
        }
        return listConnTypeValues;
    }

    /**
     * Indicates whether or not the auto name pull feature is enabled
     * 
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoNamePullEnabled()
    {
        return GlobalSettingsHelper.isSettingEnabled("AutoNamePull",
            "autoPullNamesOption",
            DEFAULT_AUTO_NAME_PULL_OPTION);
    }

    /**
     * Indicates whether or not the auto name push feature is enabled
     * 
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoNamePushEnabled()
    {
        return GlobalSettingsHelper.isSettingEnabled("AutoNamePush",
            "autoPushNamesOption",
            DEFAULT_AUTO_NAME_PUSH_OPTION);
    }

    /**
     * Indicates whether or not the auto name push feature is enabled for the connection type
     * 
     * @param szConnType the connection type
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoNamePushConnTypeEnabled(String szConnType)
    {
        return GlobalSettingsHelper.isSettingEnabled("AutoNamePush", szConnType,
            DEFAULT_AUTO_NAME_PUSH_OPTION);
    }

    /**
     * Indicates whether or not the auto topology update feature is enabled
     * 
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoTopologyUpdateEnabled()
    {
        return GlobalSettingsHelper.isSettingEnabled("AutoTopology",
            "autoTopologyUpdateOption",
            DEFAULT_AUTO_TOPOLOGY_UPDATE_OPTION);
    }

    /**
     * Indicates whether or not the auto topology update merge option is enabled
     * 
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoTopologyMergeTdsEnabled()
    {
        return GlobalSettingsHelper.isSettingEnabled("AutoTopology",
            "autoTopologyUpdateMergeOption",
            DEFAULT_AUTO_TOPOLOGY_UPDATE_MERGE_OPTION);
    }

    /**
     * Indicates whether or not the auto topology update delete option is enabled
     * 
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoTopologyDeleteTdsEnabled()
    {
        return GlobalSettingsHelper.isSettingEnabled("AutoTopology",
            "autoTopologyUpdateDeleteTdsOption",
            DEFAULT_AUTO_TOPOLOGY_UPDATE_DELETE_TDS_OPTION);
    }

    public static boolean isAutoTopologyAddTdNewConnEnabled()
    {
        return GlobalSettingsHelper.isSettingEnabled("AutoTopology",
            "autoTopologyUpdateAddTdNewConnOption",
            DEFAULT_AUTO_TOPOLOGY_UPDATE_ADD_TD_NEW_CONN_OPTION);
    }

    /**
     * Indicates whether or not the auto topology update feature is enabled for the connection type
     * 
     * @param szConnType the connection type
     * 
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoTopologyUpdateConnTypeEnabled(String szConnType)
    {
        List listConnTypeSettings = getAutoTopologyUpdateConnTypeSettings();
        Iterator iter = listConnTypeSettings.iterator();

        while (iter.hasNext())
        {
            ConnTypeSetting cts = (ConnTypeSetting) iter.next();
            int nDbaseValue = cts.getDbaseValue();
            String szDisplayValue = cts.getDisplayValue();
            // Type 3 defaults to false. Every other type in the list defaults to true, and so does
            // any name not in the list.
            if (nDbaseValue == 3 && szDisplayValue.equals(szConnType))
            {
                // Disabled by default for connection type 3
                return GlobalSettingsHelper.isSettingEnabled("AutoTopology", szConnType, false);
            }
        }
        return GlobalSettingsHelper.isSettingEnabled("AutoTopology", szConnType,
            DEFAULT_AUTO_TOPOLOGY_UPDATE_CONN_TYPE_OPTION);
    }

    /**
     * Indicates whether or not the auto topology update feature is enabled for the connection type
     * 
     * @param nConnType the connection type (the database value)
     * 
     * @return true if the feature is enabled; false otherwise
     */
    public static boolean isAutoTopologyUpdateConnTypeEnabled(int nConnType)
    {
        // Unlike the String overload, this one defaults to false for every type and returns false
        // for types outside the topology list.
        List listConnTypeSettings = getAutoTopologyUpdateConnTypeSettings();
        Iterator iter = listConnTypeSettings.iterator();
        while (iter.hasNext())
        {
            ConnTypeSetting cts = (ConnTypeSetting) iter.next();
            int nDbaseValue = cts.getDbaseValue();
            String szDisplayValue = cts.getDisplayValue();
            if (nDbaseValue == nConnType)
            {

                // Disabled by default
                return GlobalSettingsHelper.isSettingEnabled("AutoTopology", szDisplayValue,
                    false);
            }
        }
        return false;
    }
}
