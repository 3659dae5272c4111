/*
 * Holds one LDAP service definition as string properties under the key constants declared here,
 * plus the LDAP users that belong to it. Nothing here parses input; callers fill it through
 * setProperty and addUser and read it back through getProperty and getUserList. toString flattens
 * the service and every added user into a single string.
 */
package com.valtarex.dsview.server.service.importer.dsview2x;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DSView2xLdapService
{
    private static final String TRACE_CONTEXT = "DSView2xLdapService";
    
    public static final String SERVICE_ID_PROPERTY = "ServiceId";
    public static final String DSVIEW3X_SERVICE_ID_PROPERTY = "DSView3xServiceId";
    public static final String NAME_PROPERTY = "Name";
    public static final String HOST_NAME_PROPERTY = "HostName";
    public static final String TCP_PORT_PROPERTY = "TcpPort";
    public static final String SSL_PROPERTY = "SSL";
    public static final String ANONYMOUS_PROPERTY = "Anonymous";
    public static final String USER_NAME_PROPERTY = "UserName";
    public static final String PASSWORD_PROPERTY = "Password";    
    public static final String KEY_ATTR_PROPERTY = "KeyAttr";
    public static final String KEY_DESC_PROPERTY = "KeyDesc";
    public static final String OBJECT_CLASS_PROPERTY = "ObjectClass";
    public static final String BASE_DN_PROPERTY = "BaseDn";
    
    private Properties m_properties = new Properties();
    /**
     * Raw list expected to hold only DSView2xLdapUser objects, because toString casts each element
     * to that type.
     */
    private List m_userList = new ArrayList();
    
    public DSView2xLdapService( )
    {        
    }
    
    /**
     * Properties rejects a null key or value with a NullPointerException.
     */
    public void setProperty( String szKey, String szValue )
    {
        m_properties.setProperty( szKey, szValue );
    }
    
    /**
     * Returns null when the key was never set.
     */
    public String getProperty( String szKey )
    {
        return( getProperty( szKey, null ) );
    }
    
    /**
     * The default is returned only when the key is absent; a key set to an empty string returns
     * the empty string.
     */
    public String getProperty( String szKey, String szDefault )
    {
        return( m_properties.getProperty( szKey, szDefault ) );
    }
    
    public void addUser( DSView2xLdapUser user )
    {
        m_userList.add( user );
    }
    
    /**
     * Returns the live internal list, not a copy, so additions or removals by the caller change
     * this service's users.
     */
    public List getUserList( )
    {
        return( m_userList );
    }
    
    /**
     * Unset keys print as empty brackets, e.g. TcpPort[]; each user's own toString follows,
     * prefixed by three spaces, in the order the users were added.
     */
    public String toString( )
    {
        String szValue = "DSView2xLdapService "
                         + "ServiceId[" + getProperty( SERVICE_ID_PROPERTY, "" ) + "] "
                         + "DSView3xServiceId[" + getProperty( DSVIEW3X_SERVICE_ID_PROPERTY, "" ) + "] "
                         + "Name[" + getProperty( NAME_PROPERTY, "" ) + "] "
                         + "HostName[" + getProperty( HOST_NAME_PROPERTY, "" ) + "] "
                         + "TcpPort[" + getProperty( TCP_PORT_PROPERTY, "" ) + "] "
                         + "SSL[" + getProperty( SSL_PROPERTY, "" ) + "] "
                         + "Anonymous[" + getProperty( ANONYMOUS_PROPERTY, "" ) + "] "
                         + "UserName[" + getProperty( USER_NAME_PROPERTY, "" ) + "] "
                         + "Password[" + getProperty( PASSWORD_PROPERTY, "" ) + "] "                         
                         + "KeyAttr[" + getProperty( KEY_ATTR_PROPERTY, "" ) + "] "
                         + "KeyDesc[" + getProperty( KEY_DESC_PROPERTY, "" ) + "] "
                         + "ObjectClass[" + getProperty( OBJECT_CLASS_PROPERTY, "" ) + "] "
                         + "BaseDn[" + getProperty( BASE_DN_PROPERTY, "" ) + "] ";
        
        Iterator userIterator = m_userList.iterator( );
        DSView2xLdapUser user;
        while( userIterator.hasNext( ) )
        {
            user = (DSView2xLdapUser) userIterator.next( );
            szValue = szValue + "   " + user.toString( );
        }

        return( szValue );
    }

}
