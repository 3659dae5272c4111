/*
 * Holds the outcome of one operation on one unit: the unit, a success flag, a numeric status code
 * and, where given, application and boot version strings. Name and device type are read from the
 * unit on each call rather than stored.
 */
package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.server.model.Unit;

public class MultiDeviceResults
{
    private Unit    m_unit;
    private String  m_oidType = "";
    private boolean m_isSuccesful = false;
    private int     m_statusCode;
    private String  m_appVersion = "";
    private String  m_bootVersion = "";
    

    /**
     * Status codes passed as retCode to the constructors; getStatusCode returns them as text.
     */
    public static int MDO_SUCCESS = 1;
    public static int MDO_DOES_NOT_EXIST = 2;
    public static int MDO_INSUFF_RIGHTS = 3;
    public static int MDO_FEAT_NOT_SUPPORTED = 4;
    public static int MDO_FAILED_REBOOT = 5;
    public static int MDO_REBOOT_SENT = 6;
    public static int MDO_INVAL_DEVICE = 7;
    public static int MDO_VERSION_FAILED = 8;
    public static int MDO_NA = 9;
    public static int MDO_BLANK_STATUS = 10;
    public static int MDO_PULL_NAMES_OK = 11;
    public static int MDO_PULL_NAMES_FAIL = 12;
    public static int MDO_PUSH_NAMES_OK = 13;
    public static int MDO_PUSH_NAMES_FAIL = 14;
    public static int MDO_POWER_ON_OK = 15;
    public static int MDO_POWER_ON_FAIL = 16;
    public static int MDO_POWER_OFF_OK = 17;
    public static int MDO_POWER_OFF_FAIL = 18;
    public static int MDO_POWER_CYCLE_OK = 19;
    public static int MDO_POWER_CYCLE_FAIL = 20;
    
    /**
     * getName and getDeviceType need a unit, which only the other two constructors set.
     */
    public MultiDeviceResults()
    {
        
    }
    
    public MultiDeviceResults(Unit unit, boolean success, int retCode)
    {
        m_unit = unit;
        m_isSuccesful = success;
        m_statusCode = retCode;
    }
    
    /**
     * For results that report versions; the three-argument constructor leaves both versions as
     * empty strings.
     */
    public MultiDeviceResults(Unit unit, boolean success, int retCode, String appVersion, String bootVersion)
    {
        m_unit = unit;
        m_isSuccesful = success;
        m_statusCode = retCode;
        m_appVersion = appVersion;
        m_bootVersion = bootVersion;
    }
    
    public String getName()
    {
        return m_unit.getName();
    }
    
    public boolean isSuccessful()
    {
        return m_isSuccesful;
    }
    
    /**
     * MDO_REBOOT_SENT, for example, comes back as "6".
     */
    public String getStatusCode()
    {
        return Integer.toString(m_statusCode);
    }
    
    public String getDeviceType()
    {
        return m_unit.getDisplayType();
    }
    
    public String getAppVersion()
    {
        return m_appVersion;
    }
    
    public String getBootVersion()
    {
        return m_bootVersion;
    }
}
