/*
 * Holds the settings of one computer (name, domain controller flag, domain name) in a Properties
 * map, read from a text stream of key=value lines. The no-arg constructor seeds all three keys
 * with defaults, and the stream constructor runs it first, so keys missing from the stream keep
 * their defaults. loadProperties may be called again later and overwrites only the keys it
 * recognises in that stream.
 */
package com.valtarex.dsview.server.service.importer.dsview2x;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class DSView2xComputer
{
    private static final String TRACE_CONTEXT = "DSView2xComputer";
    
    public static final String COMPUTER_NAME_PROPERTY = "Computer Name";
    public static final String DOMAIN_CONTROLLER_PROPERTY = "Domain Controller";
    public static final String DOMAIN_NAME_PROPERTY = "Domain Name";
    
    private Properties m_properties = new Properties();
    
    /**
     * Defaults are an empty name and domain and "false" for the controller flag, so getProperty on
     * these three keys returns a value rather than null until they are overwritten.
     */
    public DSView2xComputer()
    {
        setProperty( COMPUTER_NAME_PROPERTY, "" );
        setProperty( DOMAIN_CONTROLLER_PROPERTY, Boolean.FALSE.toString() );
        setProperty( DOMAIN_NAME_PROPERTY, "" );
    }
    
    public DSView2xComputer( InputStream is ) throws Exception
    {
        this();
        loadProperties( is );
    }
    
    public void loadProperties( InputStream is ) throws Exception
    {
        // Uses the platform default charset; the stream is read to its end but not closed here, so
        // the caller still owns it.
        BufferedReader buffReader = new BufferedReader( new InputStreamReader( is ) );        
        String[] aszTokens;
        String szLine = null;
        String szValue;
        
        // Each line is key=value; keys are accepted with or without the inner space
        while( ( szLine = buffReader.readLine( ) ) != null )
        {            
            szLine = szLine.trim( );
            
            if( szLine.length( ) <= 0 )
            {
                continue;
            }
            
            // Lines without exactly two tokens are skipped: "Domain Name=corp" gives two, but
            // "Domain Name=" gives one because split drops trailing empty strings, and "a=b=c"
            // gives three. Keys are not trimmed, so "Domain Name = corp" matches no key.
            aszTokens = szLine.split( "=" );

            if( aszTokens.length == 2 )
            {
                if( aszTokens[ 0 ].equalsIgnoreCase( COMPUTER_NAME_PROPERTY ) 
                    || aszTokens[ 0 ].equalsIgnoreCase( "ComputerName" ) )
                {
                    m_properties.setProperty( COMPUTER_NAME_PROPERTY, aszTokens[ 1 ] );
                }
                else
                if( aszTokens[ 0 ].equalsIgnoreCase( DOMAIN_CONTROLLER_PROPERTY ) 
                    || aszTokens[ 0 ].equalsIgnoreCase( "DomainController" ) )
                {
                    // Only "Yes", in any case, is stored as "true"; "No", "true" or any other
                    // value becomes "false".
                    szValue = Boolean.FALSE.toString( );
                    
                    if( aszTokens[ 1 ].equalsIgnoreCase( "Yes" ) )
                    {
                        szValue = Boolean.TRUE.toString( );
                    }
                         
                    m_properties.setProperty( DOMAIN_CONTROLLER_PROPERTY, szValue );
                }
                else
                if( aszTokens[ 0 ].equalsIgnoreCase( DOMAIN_NAME_PROPERTY ) 
                    || aszTokens[ 0 ].equalsIgnoreCase( "DomainName" ) )
                {
                    m_properties.setProperty( DOMAIN_NAME_PROPERTY, aszTokens[ 1 ] );
                }
            }
        }
    }
    
    public void setProperty( String szKey, String szValue )
    {
        m_properties.setProperty( szKey, szValue );
    }
    
    public String getProperty( String szKey )
    {
        return( getProperty( szKey, null ) );
    }
    
    public String getProperty( String szKey, String szDefault )
    {
        return( m_properties.getProperty( szKey, szDefault ) );
    }
    
    public String toString( )
    {
        String szValue = "DSView2xComputer "
                         + "ComputerName[" + getProperty( COMPUTER_NAME_PROPERTY, "" ) + "] "
                         + "DomainController[" + getProperty( DOMAIN_CONTROLLER_PROPERTY, "" ) + "] "
                         + "DomainName[" + getProperty( DOMAIN_NAME_PROPERTY, "" ) + "] ";
        
        return( szValue );
    }

}
