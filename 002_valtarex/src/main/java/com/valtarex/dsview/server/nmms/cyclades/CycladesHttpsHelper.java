/*
 * Static HTTPS helper for appliances. It builds a path with a query string, opens an SSL socket to
 * the configured port and checks the peer's first certificate against an expected one. It then
 * sends a bare HTTP/1.0 GET and returns the whole raw response, status line and headers included,
 * as UTF-8 text. The Unit overloads look up the stored certificate, with or without a
 * TransactionManager, and delegate to the address overload; getFullUrl and getUrlPath only build
 * URLs.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSocket;

public class CycladesHttpsHelper
{
    /**
     * Read from a system property through Integer.getInteger; 443 applies when the property is
     * unset or not a number.
     */
    private static final int HTTPS_PORT =
        Integer.getInteger( "CycladesHttpsHelper.HTTPS_PORT", 443 ).intValue();
    /**
     * Milliseconds given to setSoTimeout; a read that blocks longer throws SocketTimeoutException,
     * which surfaces as NmmOperationException.
     */
    private static final int READ_TIMEOUT =
        Integer.getInteger( "CycladesHttpsHelper.READ_TIMEOUT", 15000 ).intValue();
    /**
     * Subject name that verifyCertificate treats specially when comparing two certificates that
     * are not equal.
     */
    private static final String DEFAULT_CERT_SUBJECT =
        "EMAILADDRESS=support@vendor.example, CN=www.vendor.example, OU=R&D, O=Example Corporation, L=Springfield, ST=CA, C=US";

    private CycladesHttpsHelper()
    {
        
    }

    /**
     * Element 0 of the chain is the appliance's own certificate; any failure, including an empty
     * chain, is wrapped in NmmOperationException.
     */
    public static X509Certificate getCertificate( String szAddress )
        throws NmmOperationException
    {
        try
        {
            return( (X509Certificate)SSLHelper.getCertificateChain( szAddress, HTTPS_PORT )[0] );
        }
        catch( Exception e )
        {
            throw( new NmmOperationException( "Could Not Retrieve SSL Certificate!", e ) );
        }
    }

    public static String getContent( Unit unit, String szPath )
        throws NmmOperationException
    {
        // The empty map means getHttpLocation returns the path unchanged.
        return( getContent( unit, szPath, Collections.EMPTY_MAP ) );
    }

    public static String getContent( Unit unit, String szPath, Map params )
        throws NmmOperationException
    {
        try
        {
            Certificate cert = Certificate.findByOwner( unit );
                
            if( cert == null )
            {
                throw( new NmmOperationException( "No Certificate Found for Unit!" ) );
            }
            return( getContent( unit.getIpAddress(),
                                cert.getX509Certificate(), szPath, params ) );
        }
        catch( SQLException sqle )
        {
            throw( new NmmOperationException( "Error Accessing Database!", sqle ) );
        }        
    }
    
    public static String getContent( TransactionManager tzm, Unit unit, String szPath )
        throws NmmOperationException
    {
        return( getContent( tzm, unit, szPath, Collections.EMPTY_MAP ) );
    }

    public static String getContent( TransactionManager tzm, Unit unit, String szPath, Map params )
        throws NmmOperationException
    {
        try
        {
            Certificate cert = Certificate.findByOwner( tzm, unit );
                
            if( cert == null )
            {
                throw( new NmmOperationException( "No Certificate Found for Unit!" ) );
            }
            return( getContent( unit.getIpAddress(),
                                cert.getX509Certificate(), szPath, params ) );
        }
        catch( SQLException sqle )
        {
            throw( new NmmOperationException( "Error Accessing Database!", sqle ) );
        }        
    }
    
    public static String getContent( String szAddress,
                                     X509Certificate cert,
                                     String szPath )
        throws NmmOperationException
    {
        return( getContent( szAddress, cert, szPath, Collections.EMPTY_MAP ) );
    }

    /**
     * The request asks for HTTP/1.0 with no keep-alive, so the server closes after replying; the
     * read loop depends on that end of stream to finish.
     */
    public static String getContent( String szAddress,
                                     X509Certificate cert,
                                     String szPath, Map params )
        throws NmmOperationException
    {
        Socket sock = null;
		
        try
        {
            StringBuffer sbRequest = new StringBuffer();

            sbRequest.append( "GET " );
            sbRequest.append( getHttpLocation( szPath, params ) );
            sbRequest.append( " HTTP/1.0\r\n\r\n" );

            sock =
                SSLHelper.getSSLSocketFactory().createSocket( szAddress, HTTPS_PORT );
            sock.setSoTimeout( READ_TIMEOUT );

            // getSession completes the handshake, so the certificate is checked before any request
            // bytes are written.
            if( !verifyCertificate( (X509Certificate)
                                    ((SSLSocket)sock).getSession().getPeerCertificates()[0], cert ) )
            {
                throw( new NmmOperationException( "Certificate Verification Failed!" ) );
            }
            sock.getOutputStream().write( sbRequest.toString().getBytes( "utf-8" ) );
            byte[] buffer = new byte[4096];
            int nRead;
            InputStream is = sock.getInputStream();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The timeout limits each single read, not the total time to collect the response.
            while( ( nRead = is.read( buffer ) ) != -1 )
            {
                baos.write( buffer, 0, nRead );
            }
            // Headers and body are decoded together; callers such as discoverBaseUnit test the
            // status-line prefix of this text.
            return( new String( baos.toByteArray(), "utf-8" ));
        }
        catch( IOException ioe )
        {
            throw( new NmmOperationException( "Failed to Access Appliance", ioe ) );
        }
        finally
        {
            try
            {
                sock.close();
            }
            catch( Exception ex )
            { // ignore
            }
        }
    }
    
    public static String getFullUrl( Unit unit, String szPath, Map params )
    {
        return( "https://" + unit.getIpAddress() + ":" + HTTPS_PORT +
                getHttpLocation( szPath, params ) );
    }

    public static String getUrlPath( String szPath, Map params )
    {
        return( getHttpLocation( szPath, params ) );
    }
    
    /**
     * Rules in order: no expected certificate accepts anything, a missing presented certificate is
     * rejected, equal certificates match, and otherwise both must carry the default subject and
     * the same public key.
     */
    private static boolean verifyCertificate( X509Certificate presentedCertificate, X509Certificate expectedCertificate )
    {
        // No expected certificate: whatever the appliance presents is accepted
        if( expectedCertificate == null )
        {
            return( true );
        }

        if( presentedCertificate == null )
        {
            return( false );
        }

        if( expectedCertificate.equals( presentedCertificate ))
        {
            return( true );
        }
		
        // Both certificates carry the default subject name and the same public key; treat them as matching
        if( expectedCertificate.getSubjectDN().getName().equals( DEFAULT_CERT_SUBJECT ) &&
            presentedCertificate.getSubjectDN().getName().equals( DEFAULT_CERT_SUBJECT ) &&
            expectedCertificate.getPublicKey().equals( presentedCertificate.getPublicKey() ) )
        {
            return( true );
        }
        return false;
    }

    /**
     * Joins with '&' if the path already contains '?', otherwise with '?'. For example, "/a?x=1"
     * with {y: "b c"} gives "/a?x=1&y=b+c", because URLEncoder turns a space into '+'. Keys and
     * values must be non-null Strings, or the cast or the encoding throws.
     */
    private static String getHttpLocation( String szPath, Map params )
    {
        StringBuffer sbRequest = new StringBuffer();
        sbRequest.append( szPath );

        if( !params.isEmpty() )
        {
            if( szPath.indexOf( '?' ) != -1 )
            {
                sbRequest.append( '&' );
            }
            else
            {
                sbRequest.append( '?' );
            }
            Iterator iter = params.entrySet().iterator();
            while( iter.hasNext() )
            {
                Map.Entry me = (Map.Entry)iter.next();
                try
                {
                    sbRequest.append( URLEncoder.encode( (String)me.getKey(), "utf-8" ) );
                    sbRequest.append( '=' );
                    sbRequest.append( URLEncoder.encode( (String)me.getValue(), "utf-8" ) );
                    // The separator goes only between pairs, so the query never ends in '&'.
                    if( iter.hasNext() )
                    {
                        sbRequest.append( '&' );
                    }
                }
                catch( UnsupportedEncodingException uee )
                { // ignore
                }
            }
        }
        return( sbRequest.toString() );
    }
}
