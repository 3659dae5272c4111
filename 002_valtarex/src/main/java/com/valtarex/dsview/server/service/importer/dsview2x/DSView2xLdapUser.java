/*
 * Holds one LDAP user entry as string properties under the key constants declared here, with an
 * optional link to a DSView2xUser that stays null until set2xUser is called.
 */
package com.valtarex.dsview.server.service.importer.dsview2x;

import java.util.Properties;

public class DSView2xLdapUser
{
    private static final String TRACE_CONTEXT = "DSView2xLdapUser";
    
    public static final String USER_NAME_PROPERTY = "UserName";
    public static final String USER_DESC_PROPERTY = "UserDesc";
    public static final String USER_ID_PROPERTY = "UserId";
    public static final String SERVICE_ID_PROPERTY = "ServiceId";
    
    /**
     * Created in the constructor, so it is never null.
     */
    private Properties m_properties;
    /**
     * Null until set2xUser; get2xUser returns it as is, so callers must handle null.
     */
    private DSView2xUser m_user = null;

    public DSView2xLdapUser( )
    {
        m_properties = new Properties( );
    }
    
    public DSView2xUser get2xUser( )
    {
        return( m_user );
    }
    
    public void set2xUser( DSView2xUser user )
    {
        m_user = user;
    }
    
    public void setProperty( String szKey, String szValue )
    {
        m_properties.setProperty( szKey, szValue );
    }
    
    public String getProperty( String szKey )
    {
        return( getProperty( szKey, null ) );
    }
    
    /**
     * The default is returned only when the key is absent.
     */
    public String getProperty( String szKey, String szDefault )
    {
        return( m_properties.getProperty( szKey, szDefault ) );
    }
    
    /**
     * Missing keys print as empty brackets, in the fixed order UserId, UserName, UserDesc,
     * ServiceId.
     */
    public String toString( )
    {
        String szValue = "DSView2xLdapUser "
                         + "UserId[" + getProperty( USER_ID_PROPERTY, "" ) + "] "
                         + "UserName[" + getProperty( USER_NAME_PROPERTY, "" ) + "] "
                         + "UserDesc[" + getProperty( USER_DESC_PROPERTY, "" ) + "] "
                         + "ServiceId[" + getProperty( SERVICE_ID_PROPERTY, "" ) + "] ";
        
        return( szValue );        
    }

}
