/*
 * Converts a stored authentication server record into a map of external attribute names to values.
 * convertAuthServer first puts the classification, oid and name, then branches on the server type.
 * For type 3 it sets AvctType and hands the same map to convertAdProperties, which reads string
 * properties from the record and adds an attribute only when the property is present and
 * recognised. Any other type is logged through DebugHelper and raises NmmOperationException. The
 * TransactionManager is needed only for the certificate lookup in SSL mode 2.
 */
package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.debug.Trace;

import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class performs the necessary conversion between
 * DS view Authentication Server objects and external 
 * AvctAuthService attributes.
 * 
 */
public class NmmAuthServiceHelper
{
    /**
     * Tag passed to Trace.logError when the certificate lookup fails with an SQL error;
     * DebugHelper messages use the method context instead.
     */
    private final static String TRACE_CONTEXT = "NmmAuthServiceHelper";
    
    // prevent instantiation
    private NmmAuthServiceHelper() {}
    
    // This method fills in an AvctAuthService attribute map using
    // an known DS view Authentication Server database object.
    public static Map convertAuthServer( Nmm nmm, TransactionManager tzm, AuthServer as )
        throws NmmOperationException
    {
        // Context label attached to every DebugHelper message written by this method.
        final String szMethodContext = "NmmAuthServiceHelper.convertAuthServer";
        
        // create a map to store the attribute key/value pairs
        Map authSvrMap = new HashMap();
        
        // all attribute have the following AvctClassification value...
        authSvrMap.put( "AvctClassification", "avctAuthService" );
        
        // attribute value is the AvctOid
        authSvrMap.put( "AvctOid", new Long( as.getOid() ) );
        
        // attribute value is the name of the authentication server 
        authSvrMap.put( "AvctName", as.getName() );
        
        // insert the appropriate attributes based on 
        // the auth server type
        switch ( as.getType() )
        {
        // Type code 3 is the single case handled; the common attributes already in the map are
        // kept, and the Active Directory ones are added to it.
        case 3: // Active Directory
            {
                DebugHelper.showInfoMsg( nmm, szMethodContext, "Processing an Active Directory Auth Server" );
                authSvrMap.put( "AvctType", "avctActiveDirectory" );
                // Fills authSvrMap in place and returns nothing, so the map returned on the next
                // line holds both the common and the Active Directory attributes.
                NmmAuthServiceHelper.convertAdProperties(nmm,  tzm, as, authSvrMap );
                return authSvrMap;
            }
            
        // For any other type the map built so far is dropped: the message naming getTypeName() is
        // logged and then thrown, so the caller never receives a partial map.
        default:
        {
            String szMsg = "Unsupported auth server type = " + as.getTypeName();
            DebugHelper.showErrorMsg( nmm, szMethodContext, szMsg );
            throw new NmmOperationException( szMsg );
        }
        }
    }
    
    // This method fills in additional AvctAuthService attribute map for 
    // an Active Directory Authentication Server
    private static void convertAdProperties( Nmm nmm, TransactionManager tzm, AuthServer as, Map authSvrMap )
    {
        // retrieve the domain
        String szValue = 
            as.getProperty( "domain" );
        
        // Null and empty properties are treated alike, leaving the attribute out of the map rather
        // than adding an empty value; every property below follows the same rule.
        if ( szValue != null && szValue.length() > 0 )
        {
            authSvrMap.put( "AvctDomain", szValue );
        }
        
        // retrieve the default user folder
        szValue = 
            as.getProperty( "adUserFolder" );
        
        if ( szValue != null && szValue.length() > 0 )
        {
            authSvrMap.put( "AvctUserFolder", szValue );
        }
        
        // retrieve the default group folder
        szValue = 
            as.getProperty( "adGroupFolder" );
        
        if ( szValue != null && szValue.length() > 0 )
        {
            authSvrMap.put( "AvctGroupFolder", szValue );
        }
        
        // retrieve the username preference
        szValue = 
            as.getProperty( "adUserNamePref" );
        
        // The stored preference is a decimal code; numbers outside 0 to 3 fall through the switch
        // without a match, so "4" leaves AvctUsernamePreference absent.
        if ( szValue != null && szValue.length() > 0 )
        {
            // Text such as "abc" makes parseInt throw NumberFormatException, which is caught and
            // ignored so the remaining properties are still converted.
            try
            {
                int nValue = Integer.parseInt( szValue );
                
                switch ( nValue )
                {
                case 0:
                    authSvrMap.put( "AvctUsernamePreference", 
                                    "avctFullWin2k" );
                    break;
                    
                case 1:
                    authSvrMap.put( "AvctUsernamePreference",
                                    "avctFullPreWin2k" );
                    break;
                    
                case 2:
                    authSvrMap.put( "AvctUsernamePreference",
                                    "avctPartialWin2k" );
                    break;
                    
                case 3:
                    authSvrMap.put( "AvctUsernamePreference",
                                    "avctPartialPreWin2k" );
                    break;
                }
                
            }
            catch ( NumberFormatException nfe )
            {
                // ignore a malformed value
            }
        }
        
        // retrieve the SSL mode information
        szValue = 
            as.getProperty( "ssl" );

        // SSL mode uses the same numeric scheme; an unmatched number such as "7" adds no
        // AvctSslMode.
        if ( szValue != null && szValue.length() > 0 )
        {
            try
            {
                int nValue = Integer.parseInt( szValue );
                
                switch ( nValue ) 
                {
                case 0:
                    authSvrMap.put( "AvctSslMode", 
                                    "avctNone" );
                    break;
                    
                case 1:
                    authSvrMap.put( "AvctSslMode",
                                    "avctTrustAll" );
                    break;
                    
                // Only mode 2 needs a certificate chain; AvctSslMode is put before the lookup, so
                // it stays set even if reading the chain fails.
                case 2:
                    authSvrMap.put( "AvctSslMode", 
                                    "avctCertificate" );
        
                    try
                    {
                        // The certificate is read through the transaction manager; an SQLException
                        // is logged and swallowed, so conversion goes on without AvctCertChain.
                        Certificate cert = as.getCertificate( tzm );
                        X509Certificate[] x509Certs = new X509Certificate[0];
                        
                        // With no stored certificate, AvctCertChain is left out of the map.
                        if ( cert != null )
                        {
                            x509Certs = cert.getX509CertificateChain();
                            
                            authSvrMap.put( "AvctCertChain", 
                                            x509Certs );
                        }
                    }
                    catch ( SQLException sqle )
                    {
                        Trace.logError( TRACE_CONTEXT, 
                                        "SQL error",
                                        sqle );
                    }
                    break;
                }
            }
            catch ( NumberFormatException nfe )
            {
                // ignore a malformed value
            }
        }
        
        // retrieve the auth method
        szValue = 
            as.getProperty( "authMethod" );
        
        // Only the exact, case-sensitive values "simple" and "GSSAPI" set AvctKerberos, to "false"
        // and "true" respectively; "gssapi" or any other value leaves it absent.
        if ( szValue != null && szValue.length() > 0 )
        {
            if ( szValue.equals( "simple" ) )
            {
                authSvrMap.put( "AvctKerberos", 
                                "false" );
            }
            else if ( szValue.equals( "GSSAPI" ) )
            {
                authSvrMap.put( "AvctKerberos", 
                                "true" );
            }
        }
        
        // retrieve the global catalog flag
        szValue = 
            as.getProperty( "useGC" );
        
        // Unlike authMethod, this check ignores case, and any other non-empty value maps to
        // "false": "TRUE" gives "true" while "yes" gives "false".
        if ( szValue != null && szValue.length() > 0 )
        {
            if ( szValue.equalsIgnoreCase( "true" ) )
            {
                authSvrMap.put( "AvctGlobalCatalog", 
                                "true" );
            }
            else
            {
                authSvrMap.put( "AvctGlobalCatalog", 
                                "false" );
            }
        }

        // retrieve the referral chasing flag
        szValue = 
            as.getProperty( "referralChasing" );
        
        // Same rule as the global catalog flag: "True" gives "true", and "no" or "1" gives
        // "false".
        if ( szValue != null && szValue.length() > 0 )
        {
            if ( szValue.equalsIgnoreCase( "true" ) )
            {
                authSvrMap.put( "AvctReferralChasing", 
                                "true" );
            }
            else
            {
                authSvrMap.put( "AvctReferralChasing", 
                                "false" );
            }
        }
        
        // now the browse info
        szValue = 
            as.getProperty( "browse" );
        
        // The browse state is parsed to a number and compared with the AuthenticatorInterface
        // constants; a state matching neither adds no browse attributes.
        if ( szValue != null && szValue.length() > 0 )
        {
            try
            {
                // The Integer constructor throws NumberFormatException for non-numeric text, which
                // is caught below, so a malformed value only drops the browse attributes.
                Integer intValue = new Integer( szValue );
                
                if ( intValue.equals( AuthenticatorInterface.BROWSE_STATE_ANONYMOUS ) )
                {
                    authSvrMap.put( "AvctBrowseMode", 
                                    "avctAnonymous" );
                }
                else if ( intValue.equals( AuthenticatorInterface.BROWSE_STATE_ENABLED ) )
                {
                    // When credential browsing is enabled, user and password are each added only
                    // if non-empty, independently of each other, so a map may carry one without
                    // the other.
                    authSvrMap.put( "AvctBrowseMode", 
                                    "avctCredentials" );
                    
                    String szBrowseUser = as.getProperty( "browseUser" );
                    String szBrowsePassword = as.getProperty( "browsePassword" );
                    
                    if ( (szBrowseUser != null) && (szBrowseUser.length() != 0) )
                        authSvrMap.put( "AvctBrowseUser", szBrowseUser );

                    if ( (szBrowsePassword != null) && (szBrowsePassword.length() != 0) )
                        authSvrMap.put( "AvctBrowsePassword", szBrowsePassword );
                }                
            }
            catch ( NumberFormatException nfe )
            {
                // ignore a malformed value
            }
        }
                
        // The caller's map is the result of this method, so nothing is returned.
        return;
    }
    
    // This method would fill in additional AvctAuthService attributes for 
    // an LDAP Authentication Server; it is currently not used.
    private static void convertLdapProperties( Nmm nmm, Connection conn, AuthServer as, Map authSvrMap )
    {
    }
}
