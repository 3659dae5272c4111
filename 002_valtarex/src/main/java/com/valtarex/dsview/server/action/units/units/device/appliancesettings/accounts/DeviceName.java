/*
 * Holds a device's object id, database name and display name, set once in the constructor;
 * getDeviceName builds it and addDevice keys the device table by the encoded display name.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

public class DeviceName
{
    String m_szLongName = null;
    String m_szShortName = null;
    /**
     * Stays null when getDeviceName finds no connection path leading to the device.
     */
    Long   m_Oid = null;

    public DeviceName(Long oid, String shortName, String longName)
    {
        m_szLongName = longName;
        m_szShortName = shortName;
        m_Oid = oid;
    }

    public String getShortName()
    {
        return m_szShortName;
    }

    public String getLongName()
    {
        return m_szLongName;
    }

    public Long getOid()
    {
        return m_Oid;
    }
    
}
