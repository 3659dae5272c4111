package com.valtarex.dsview.server.service.importer.dsview2x;

import java.util.Properties;

/**
 * DSView 2.x token
 */
public class DSView2xToken
{
    private static final String TRACE_CONTEXT = "DSView2xToken";

    /**
     * Key names match the token source text exactly, including the space in the install date key.
     */
    public static final String MACHINE_GUID_PROPERTY = "MachineGUID";
    public static final String INSTALL_DATE_PROPERTY = "Install Date";
    public static final String SESSION_PROPERTY = "Session";

    /**
     * Plain Properties with no defaults; a missing key reads back as null or the given default.
     */
    private Properties m_properties;

    /**
     * Property Constructor.
     */
    public DSView2xToken()
    {
        m_properties = new Properties();
    }

    /**
     * Method called to set property.
     * 
     * @param szKey
     *            the property key
     * @param szValue
     *            the property value
     */
    public void setProperty(String szKey, String szValue)
    {
        m_properties.setProperty(szKey, szValue);
    }

    /**
     * Method called to get property.
     * 
     * @param szKey
     *            the property key
     * @return the property value
     */
    public String getProperty(String szKey)
    {
        return getProperty(szKey, null);
    }

    /**
     * Method called to get property.
     * 
     * @param szKey
     *            the property key
     * @param szDefault
     *            default value if key does not exist
     * @return the property value
     */
    public String getProperty(String szKey, String szDefault)
    {
        return m_properties.getProperty(szKey, szDefault);
    }

    /**
     * Method called to get string representation.
     * 
     * @return the string representation
     */
    public String toString()
    {
        String szValue;

        // Missing keys print as empty brackets so toString never shows "null".
        szValue = "DSView2xToken " + MACHINE_GUID_PROPERTY + "[" + getProperty(MACHINE_GUID_PROPERTY, "") + "] ";
        szValue += INSTALL_DATE_PROPERTY + "[" + getProperty(INSTALL_DATE_PROPERTY, "") + "] ";
        szValue += SESSION_PROPERTY + "[" + getProperty(SESSION_PROPERTY, "") + "] ";

        return szValue;
    }
}
