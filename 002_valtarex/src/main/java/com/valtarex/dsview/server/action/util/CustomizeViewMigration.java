/*
 * Translates a saved customized view into the names of a built-in view and its columns. The
 * constructor takes the view attribute from a comma-separated view name. It then fills one map
 * from view attributes to built-in view names, plus eight column maps, one for each supported
 * list. The attribute selects both the built-in view name, whose presence decides whether
 * migration is needed, and the column map that the lookup methods read. All maps are filled once
 * in the constructor and only read afterwards.
 */
package com.valtarex.dsview.server.action.util;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class CustomizeViewMigration
{
    /**
     * Keys are view attributes such as sessionsList and values are built-in view names. Each init
     * method adds exactly one entry, which gives eight distinct keys.
     */
    private Map m_mapCustomizeViewNames = new HashMap();

    /**
     * Holds the full comma-separated name passed to the constructor; only
     * getCustomizeViewAttribute reads it.
     */
    private String m_szCustomizeViewName;

    /**
     * Holds the fourth token of the name. It selects the built-in view name and the column map,
     * and a value outside the eight keys makes every lookup return null.
     */
    private String m_szCustomizeViewAttribute;

    /**
     * Each column map goes from a column name, as passed to getDisplayColumnNameFromPlugin, to the
     * name that method returns. The maps are separate, so a key such as name can map to
     * nameInAppliance for power devices but to name for local users.
     */
    private Map m_mapKvmTargetDevicesColumnNames = new HashMap();

    private Map m_mapIQModulesColumnNames = new HashMap();

    private Map m_mapPowerDevicesColumnNames = new HashMap();

    private Map m_mapPowerDeviceInputFeedsColumnNames = new HashMap();

    private Map m_mapPowerDeviceSocketsColumnNames = new HashMap();

    private Map m_mapActiveSessionsColumnNames = new HashMap();

    private Map m_mapLocalUsersColumnNames = new HashMap();

    private Map m_mapAccessVMColumnNames = new HashMap();

    public CustomizeViewMigration(String szCustomizeViewName)
    {
        m_szCustomizeViewName = szCustomizeViewName;
        // The attribute must be set before the lookups can select anything. The mapping calls only
        // fill the maps and do not read it.
        m_szCustomizeViewAttribute = getCustomizeViewAttribute();
        updateCustomizeViewNameMapping();
    }

    /**
     * Find the view attribute name from the customize view name. The customize view name is a
     * comma separated string. The fourth item is the customize view attribute name. For
     * example, the view attribute name from name kvm1,viewNameID,viewID,viewNameInDB,userName,
     * is viewNameInDB
     * @return the customize view attribute name
     */
    private String getCustomizeViewAttribute()
    {
        String szCustomizeView;
        // StringTokenizer skips empty tokens, so consecutive commas do not count as items and the
        // positions shift. With fewer than five non-empty tokens nextToken throws
        // NoSuchElementException, and the constructor fails. For myView,7,12,sessionsList,admin
        // the result is sessionsList.
        StringTokenizer st = new StringTokenizer(m_szCustomizeViewName, ",");
        // skip the first three strings
        st.nextToken();// viewName
        st.nextToken();// viewNameID
        st.nextToken();// viewID
        // get the second last string
        szCustomizeView = st.nextToken();// viewNameInDB
        // The fifth token is read only to require that it exists; its value is discarded, and any
        // tokens after it are ignored.
        st.nextToken();// userName
        return szCustomizeView;
    }

    /**
     * Implementation of mapping between new built-in display names to old built-in display names and
     * customize view name.
     */
    private void updateCustomizeViewNameMapping()
    {
        // All eight views are filled whatever the attribute is. The view-name keys they add are
        // all distinct and each column map is written by one method only, so the order of these
        // calls does not matter.
        initIQModulesColumnMapping();
        initKvmTargetDevicesColumnMapping();
        initPowerDevicesColumnMapping();
        initPowerDeviceInputFeedsColumnMapping();
        initPowerDeviceSocketsColumnMapping();
        initActiveSessionsColumnMapping();
        initAccessVMColumnMapping();
        initLocalUsersColumnMapping();
    }

    /**
     * IQModules customize view name and its column names mapping
     */
    private void initIQModulesColumnMapping()
    {
        m_mapCustomizeViewNames.put("ioModulesList", "unit.amp.ports.iqAdaptor");

        m_mapIQModulesColumnNames.put("ripId", "EID");
        m_mapIQModulesColumnNames.put("ripStatus", "status");
        m_mapIQModulesColumnNames.put("ripInputPort", "port");
        m_mapIQModulesColumnNames.put("ripAppImageVer", "application");
        m_mapIQModulesColumnNames.put("ripHardwareVer", "hardware");
        m_mapIQModulesColumnNames.put("ripAppVerionAvail", "available");
        m_mapIQModulesColumnNames.put("ripBootImageVer", "boot");
        m_mapIQModulesColumnNames.put("ripFPGAVer", "FPGA");
        m_mapIQModulesColumnNames.put("ripInterfaceType", "interfaceType");
        m_mapIQModulesColumnNames.put("ripSwitchType", "switchType");
        m_mapIQModulesColumnNames.put("ripUpgradeFailReason", "upgradeFailReason");
        m_mapIQModulesColumnNames.put("ripUpgradeStatus", "upgradeStatus");
        m_mapIQModulesColumnNames.put("ripUsbSpeed", "USBSpeed");
        m_mapIQModulesColumnNames.put("ripVendor", "vendor");
    }

    /**
     * KVMTargetDevices customize view name and its column names mapping
     */
    private void initKvmTargetDevicesColumnMapping()
    {
        m_mapCustomizeViewNames.put("kvmTargetDevicesList", "units.appliance.targetDevices");

        m_mapKvmTargetDevicesColumnNames.put("appName", "nameInAppliance");
        m_mapKvmTargetDevicesColumnNames.put("unitName", "nameInDatabase");
        m_mapKvmTargetDevicesColumnNames.put("connection", "connection");
        m_mapKvmTargetDevicesColumnNames.put("serverSwitchChannel", "channel");
        m_mapKvmTargetDevicesColumnNames.put("serverRipID", "ioModule");
        m_mapKvmTargetDevicesColumnNames.put("serverInputPort", "port");
    }

    /**
     * PowerDevices customize view name and its column names mapping
     */
    private void initPowerDevicesColumnMapping()
    {
        m_mapCustomizeViewNames.put("powerDevicesList", "spcports");

        m_mapPowerDevicesColumnNames.put("name", "nameInAppliance");
        m_mapPowerDevicesColumnNames.put("spcUnitName", "nameInDatabase");
        m_mapPowerDevicesColumnNames.put("status", "status");
        m_mapPowerDevicesColumnNames.put("type", "type");
        m_mapPowerDevicesColumnNames.put("version", "version");
        m_mapPowerDevicesColumnNames.put("totalLoad", "totalLoad");
        m_mapPowerDevicesColumnNames.put("portsInstalled", "portsInstalled");
        m_mapPowerDevicesColumnNames.put("totalLoadMin", "totalLoadMin");
        m_mapPowerDevicesColumnNames.put("totalLoadMax", "totalLoadMax");
        m_mapPowerDevicesColumnNames.put("pollRate", "pollRate");
        m_mapPowerDevicesColumnNames.put("vendor", "vendor");
        m_mapPowerDevicesColumnNames.put("inputFeeds", "inputFeeds");
        m_mapPowerDevicesColumnNames.put("model", "model");
        m_mapPowerDevicesColumnNames.put("seqInterval", "seqInterval");
        m_mapPowerDevicesColumnNames.put("rebootDelay", "rebootDelay");
        m_mapPowerDevicesColumnNames.put("temperature", "temperature");
        m_mapPowerDevicesColumnNames.put("alarmThreshold", "alarmThreshold");
        m_mapPowerDevicesColumnNames.put("buzzer", "buzzer");
        m_mapPowerDevicesColumnNames.put("overCurrentProtection", "overCurrentProtection");
    }

    /**
     * PowerDeviceInputFeeds customize view name and its column names mapping
     */
    private void initPowerDeviceInputFeedsColumnMapping()
    {
        m_mapCustomizeViewNames.put("powerDeviceInputFeedsList", "spcinputfeeds");

        m_mapPowerDeviceInputFeedsColumnNames.put("name", "nameInAppliance");
        m_mapPowerDeviceInputFeedsColumnNames.put("status", "status");
        m_mapPowerDeviceInputFeedsColumnNames.put("load", "load");
        m_mapPowerDeviceInputFeedsColumnNames.put("loadMin", "loadMin");
        m_mapPowerDeviceInputFeedsColumnNames.put("loadMax", "loadMax");
        m_mapPowerDeviceInputFeedsColumnNames.put("alarmThreshold", "alarmThreshold");
    }

    /**
     * PowerDeviceSockets customize view name and its column names mapping
     */
    private void initPowerDeviceSocketsColumnMapping()
    {
        m_mapCustomizeViewNames.put("powerDeviceSocketsList", "spcsockets");

        m_mapPowerDeviceSocketsColumnNames.put("socket", "socket");
        m_mapPowerDeviceSocketsColumnNames.put("name", "nameInAppliance");
        m_mapPowerDeviceSocketsColumnNames.put("unitName", "nameInDatabase");
        m_mapPowerDeviceSocketsColumnNames.put("power", "power");
        m_mapPowerDeviceSocketsColumnNames.put("control", "control");
        m_mapPowerDeviceSocketsColumnNames.put("module", "module");
        m_mapPowerDeviceSocketsColumnNames.put("minon", "minon");
        m_mapPowerDeviceSocketsColumnNames.put("minoff", "minoff");
        m_mapPowerDeviceSocketsColumnNames.put("wake", "wake");
        m_mapPowerDeviceSocketsColumnNames.put("postondelaytime", "postondelaytime");
    }

    /**
     * ActiveSessions customize view name and its column names mapping
     */
    private void initActiveSessionsColumnMapping()
    {
        m_mapCustomizeViewNames.put("sessionsList", "units.sessions.kvm");

        m_mapActiveSessionsColumnNames.put("sessionServerName", "targetDevice");
        m_mapActiveSessionsColumnNames.put("sessionDuration", "duration");
        m_mapActiveSessionsColumnNames.put("sessionUserName", "user");
        m_mapActiveSessionsColumnNames.put("sessionType", "type");
        m_mapActiveSessionsColumnNames.put("sessionSwitchChannel", "channel");
        m_mapActiveSessionsColumnNames.put("sessionIpAddress", "client");
        m_mapActiveSessionsColumnNames.put("sessionRipID", "ioModule");
        m_mapActiveSessionsColumnNames.put("sessionLockStatus", "lockStatus");
        m_mapActiveSessionsColumnNames.put("sessionMode", "mode");
        m_mapActiveSessionsColumnNames.put("sessionOwner", "owner");
        m_mapActiveSessionsColumnNames.put("sessionPort", "port");
        m_mapActiveSessionsColumnNames.put("sessionPreemptLvl", "preemptionLevel");
    }

    /**
     * AccessVM customize view name and its column names mapping
     */
    private void initAccessVMColumnMapping()
    {
        m_mapCustomizeViewNames.put("vmRipList", "units.sessions.vm.settings.allowed");

        m_mapAccessVMColumnNames.put("ripTargetName", "Name");
        m_mapAccessVMColumnNames.put("ripId", "EID");
        m_mapAccessVMColumnNames.put("ripVmAccessAllowed", "VMenabled");
        m_mapAccessVMColumnNames.put("ripStatus", "status");
        m_mapAccessVMColumnNames.put("ripInputPort", "port");
        m_mapAccessVMColumnNames.put("ripInterfaceType", "interfaceType");
        m_mapAccessVMColumnNames.put("ripUsbSpeed", "USBSpeed");
        m_mapAccessVMColumnNames.put("ripVendor", "vendor");
    }

    /**
     * LocalUsers customize view name and its column names mapping
     */
    private void initLocalUsersColumnMapping()
    {
        m_mapCustomizeViewNames.put("localUsersList", "localusers");

        m_mapLocalUsersColumnNames.put("name", "name");
        m_mapLocalUsersColumnNames.put("preemptionLevel", "preemptionLevel");
        m_mapLocalUsersColumnNames.put("accessLevel", "accessLevel");
    }

    public String getDisplayColumnNameFromPlugin(String szColumnName)
    {
        // The attribute picks one column map, and the column name is looked up only in that map.
        // For attribute sessionsList, sessionRipID gives ioModule, while a name missing from that
        // map gives null.
        if (m_szCustomizeViewAttribute.equals("ioModulesList"))
        {
            return (String) m_mapIQModulesColumnNames.get(szColumnName);
        }
        else if (m_szCustomizeViewAttribute.equals("kvmTargetDevicesList"))
        {
            return (String) m_mapKvmTargetDevicesColumnNames.get(szColumnName);
        }
        else if (m_szCustomizeViewAttribute.equals("powerDevicesList"))
        {
            return (String) m_mapPowerDevicesColumnNames.get(szColumnName);
        }
        else if (m_szCustomizeViewAttribute.equals("powerDeviceInputFeedsList"))
        {
            return (String) m_mapPowerDeviceInputFeedsColumnNames.get(szColumnName);
        }
        else if (m_szCustomizeViewAttribute.equals("powerDeviceSocketsList"))
        {
            return (String) m_mapPowerDeviceSocketsColumnNames.get(szColumnName);
        }
        else if (m_szCustomizeViewAttribute.equals("sessionsList"))
        {
            return (String) m_mapActiveSessionsColumnNames.get(szColumnName);
        }
        else if (m_szCustomizeViewAttribute.equals("vmRipList"))
        {
            return (String) m_mapAccessVMColumnNames.get(szColumnName);
        }
        else if (m_szCustomizeViewAttribute.equals("localUsersList"))
        {
            return (String) m_mapLocalUsersColumnNames.get(szColumnName);
        }
        else
        {
            // An attribute that is none of the eight supported lists returns null for every
            // column.
            return null;
        }
    }

    public String getDisplayColumnNamesFromPlugin(String szBuiltInDisplayColumnNames)
    {
        // Starting from an empty string means that input with no tokens, or with none that map,
        // gives an empty result.
        String szColumnNamesFromPlugin = "";
        StringTokenizer st = new StringTokenizer(szBuiltInDisplayColumnNames, ",");
        while (st.hasMoreTokens())
        {
            String szBuiltInDisplayColumnName = st.nextToken();
            // Unknown names are dropped without error, and each match is followed by a comma. With
            // attribute sessionsList, the input sessionServerName,bogus,sessionDuration gives
            // targetDevice,duration, including the trailing comma.
            String szColumnNameFromPlugin = getDisplayColumnNameFromPlugin(szBuiltInDisplayColumnName);
            if (szColumnNameFromPlugin != null)
            {
                szColumnNamesFromPlugin += szColumnNameFromPlugin + ",";
            }
        }
        return szColumnNamesFromPlugin;
    }

    public boolean isMigrationNeeded()
    {
        // Migration is needed exactly when the attribute is one of the eight keys of the view-name
        // map, for example powerDevicesList but not an unrecognised name.
        String szCustomizeViewName = getBuiltInCustomizeViewName();
        if (szCustomizeViewName != null)
        {
            return true;
        }
        return false;
    }

    public String getBuiltInCustomizeViewName()
    {
        // For example, returns spcports for attribute powerDevicesList and null for an attribute
        // not in the map.
        return (String) (m_mapCustomizeViewNames.get(m_szCustomizeViewAttribute));
    }

}
