package com.valtarex.dsview.server.action.system.server;

/**
 * <P>This is a class that represents an endpoint connector type.</P>
 */
public class ConnTypeSetting
{
    /** Trace context info*/
    private static final String TRACE_CONTEXT = "ConnTypeSetting";
    
    // Identifiers
    String m_szId = "";
    
    // Tentative dbase value
    int m_nDbaseValue = -1;
    
    // The display value for the user
    String m_szDisplayValue = "";
    
    // Indicates if this value is the default value
    boolean m_bDefaultValue = false;
    
    /**
     * <P>The constructor</P>
     */
    public ConnTypeSetting(String szId, int nDbaseValue, String szDisplayValue, boolean bDefaultValue)
    {
        // Plain value holder; no argument is checked, so a null id or display value is stored as
        // given.
        m_szId = szId;
        // -1 is the field's initial value before construction assigns it.
        m_nDbaseValue = nDbaseValue;
        m_szDisplayValue = szDisplayValue;
        m_bDefaultValue = bDefaultValue;
    }
    
    /**
     * <P>This method returns the identifier string of this connection value</P>
     * @return the identifier string
     */
    public String getId()
    {
        return(m_szId);
    }
    
    /**
     * <P>This method returns the dbase value associated with this connection object</P>
     * @return the dbase value
     */
    public int getDbaseValue()
    {
        return(m_nDbaseValue);
    }
    
    /**
     * <P>This method gets the display value associated with this connection type.</P>
     * @return the display value
     */
    public String getDisplayValue()
    {
        return(m_szDisplayValue);
    }
    
    /**
     * <P>This method sets the display value associated with this connection type</P>
     * @param szDisplayValue the display value
     */
    public void setDisplayValue(String szDisplayValue)
    {
        m_szDisplayValue = szDisplayValue;
    }
    
    /**
     * <P>This method returns true if the value is the default value.</P>
     * @return true if the value is the default
     */
    public boolean getDefaultValue()
    {
        return(m_bDefaultValue);
    }
    
    /**
     * This method sets the default value flag
     * @param bDefaultValue true for default
     */
    public void setDefaultValue(boolean bDefaultValue)
    {
        // Nothing here clears the flag on other settings, so several may be marked default at
        // once.
        m_bDefaultValue = bDefaultValue;
    }
}
