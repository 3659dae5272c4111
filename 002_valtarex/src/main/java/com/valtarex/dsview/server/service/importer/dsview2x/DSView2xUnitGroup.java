package com.valtarex.dsview.server.service.importer.dsview2x;

import java.util.Properties;

/**
 * DSView 2.x unit group 
 */
public class DSView2xUnitGroup
{
    private static final String TRACE_CONTEXT = "DSView2xUnitGroup";

    /**
     * Key names used by the importer to store per-group values.
     */
    public static final String FULL_NAME_PROPERTY = "FullName";
    public static final String NAME_USED_PROPERTY = "NameUsed";
    public static final String DSVIEW3X_ID_PROPERTY = "DSView3xId";

    /**
     * Separator for group path names held in the full-name property.
     */
    public static final String GROUP_SEPARATOR = "/";

    /**
     * Plain Properties with no defaults; every value is set by the caller.
     */
    private Properties m_properties;

    /**
     * Property Constructor.
     */
    public DSView2xUnitGroup()
    {
        m_properties = new Properties();
    }
    
    /**
     * Method called to set property.
     * 
     * @param szKey the property key 
     * @param szValue the property value 
     */
    public void setProperty(String szKey, String szValue)
    {
        m_properties.setProperty(szKey, szValue);
    }

    /**
     * Method called to get property.
     * 
     * @param szKey the property key 
     * @return the property value 
     */
    public String getProperty(String szKey)
    {
        return getProperty(szKey, null);
    }
    
    /**
     * Method called to get property.
     * 
     * @param szKey the property key 
     * @param szDefault default value if key does not exist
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
        szValue = "DSView2xUnitGroup " + FULL_NAME_PROPERTY + "[" + getProperty(FULL_NAME_PROPERTY, "") + "] ";
        szValue += NAME_USED_PROPERTY + "[" + getProperty(NAME_USED_PROPERTY, "") + "] ";
        szValue += DSVIEW3X_ID_PROPERTY + "[" + getProperty(DSVIEW3X_ID_PROPERTY, "") + "] ";
        
        return szValue;
    }
}
