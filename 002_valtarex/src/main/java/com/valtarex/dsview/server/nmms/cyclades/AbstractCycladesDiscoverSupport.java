/*
 * Identifies an appliance over HTTPS by fetching its top-menu page and reading the model and host
 * name out of the HTML. It then builds a DiscoveredUnit, and a subclass adds that unit's
 * connections. Three entry points lead to discoverBaseUnit: getName expects no certificate,
 * discover(Map, Map) first reads the model through DiscoverHelper and passes it to the subclass's
 * checkModel, and discover(Unit) loads the certificate stored for the unit. init must run before
 * any of them, because it sets the Nmm used for the type id and the port count that checkModel
 * compares against. Subclasses supply checkModel and discoverConnections.
 */
package com.valtarex.dsview.server.nmms.cyclades;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoverHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public abstract class AbstractCycladesDiscoverSupport implements DiscoverFeatureInterface
{
    /**
     * Property key under which the matched model string is stored; subclasses read it back in
     * discoverConnections.
     */
    protected static String CYCLADES_MODEL_KEY = "cycladesModel";
    private static String KICK_APPLIANCE_INTO_UNSECURE_TOPMENU_MODE = "/goform/Dmf?urlOk=/normal/topMenu.asp&request=1233"; 
    private static String MODEL_URL = "/normal/topMenu.asp";
    /**
     * The lazy group stops at the first '<' and the surrounding \s* trims whitespace, so ">Model:
     * ACS16 <" captures "ACS16".
     */
    private static Pattern MODEL_PATTERN = Pattern.compile(">Model:\\s*(.*?)\\s*<");
    private static Pattern NAME_PATTERN = Pattern.compile(">Host Name:\\s*(.*?)\\s*<");
    
    private Nmm m_nmm;
    /**
     * Port count the configuration expects, parsed by init and handed to checkModel.
     */
    private int m_nPortCount;

    /**
     * szCommunity is not used; passing a null certificate means verification accepts whatever
     * certificate the appliance presents.
     */
    public DiscoveredUnit getName( String szAddress, String szCommunity ) throws NmmOperationException {          
        DiscoveredUnit unit = discoverBaseUnit( szAddress, (X509Certificate)null );
        return unit;        
    }

    /**
     * Returns null instead of throwing when no model can be read or checkModel rejects it, so
     * appliances that do not match are skipped; failures in the later page fetch still propagate.
     */
    public DiscoveredUnit discover( Map entityMap, Map arguments ) throws NmmOperationException {  
        String szAddress = (String)entityMap.get( "AvctAddress" );
        String szCycladesModel = DiscoverHelper.getCycladesModelViaHttps( szAddress, arguments );

        if( szCycladesModel == null )
        {
            return( null );
        }
        try
        {
            checkModel( szCycladesModel, m_nPortCount );
        }
        catch( NmmOperationException noe )
        {
            return( null );
        }
        DiscoveredUnit unit = discoverBaseUnit( szAddress, (X509Certificate)null ); 
        return unit;
    }
        
    public List<DiscoveredUnit> discoverByRange( Map entityMap, Map arguments ) throws NmmOperationException {
        return null;
    }
        
    /**
     * A stored certificate is required here, and the HTTPS fetch compares the appliance's
     * presented certificate against it.
     */
    public DiscoveredUnit discover( Unit nmsUnit ) throws NmmOperationException {
        try
        {
            // Make sure that we can retrieve a certificate for this unit
            Certificate cert = Certificate.findByOwner( nmsUnit );
            if( cert == null )
            {
                throw( new NmmOperationException( "No Certificate For This Unit Was Found!" ) );
            }
            DiscoveredUnit unit = discoverBaseUnit( nmsUnit.getIpAddress(), cert.getX509Certificate() );    
            return unit;
        }
        catch( SQLException sqle )
        {
            throw( new NmmOperationException( "Could Not Access Database!", sqle) );
        }
    }

    /**
     * This is expected to set up the unit with all connections. 
     */
    public abstract DiscoveredUnit discoverConnections( DiscoveredUnit unit )
        throws NmmOperationException;

    /**
     * This is expected to check the model string against the expected.
     * If an Exception is thrown, the appliance will be ignored.
     */
    public abstract void checkModel( String szModel, int nExpectedPorts )
        throws NmmOperationException;

    public void init( Nmm nmm, Element interfaceConfig ) throws ExceptionRequestFailed
    {
        m_nmm = nmm;
        // parseInt throws NumberFormatException when the attribute is absent (an empty string from
        // getAttribute) or not numeric.
        m_nPortCount = Integer.parseInt( interfaceConfig.getAttribute( "portCount" ) );
    }

    /**
     * Needs the raw response to begin exactly with an HTTP/1.0 200 status line. The host name is
     * preferred; when it is missing or empty, the name becomes the model, a space and the address.
     */
    private DiscoveredUnit discoverBaseUnit( String szAddress, X509Certificate cert )
        throws NmmOperationException
    {
        String szModelPage = CycladesHttpsHelper.getContent( szAddress, cert, MODEL_URL );

        // First, setup the unit...Make sure unit is what we expected

        if( !szModelPage.startsWith( "HTTP/1.0 200 OK\r\n" ) )
        {
            throw( new NmmOperationException( "Could Not Retrive Model Page!" ) );
        }
        Matcher matcher = MODEL_PATTERN.matcher( szModelPage );
        if( matcher.find() )
        {
            String szName;
            Matcher nameMatcher = NAME_PATTERN.matcher( szModelPage );

            if( nameMatcher.find() &&
                nameMatcher.group( 1 ).length() > 0 )
            {
                szName = nameMatcher.group( 1 );
            }
            else
            {
                szName = matcher.group( 1 ) + " " + szAddress;
            }

            Properties props = new Properties();
    
            props.setProperty( CYCLADES_MODEL_KEY, matcher.group( 1 ) );
            // Adds category 1 to the category list held in the new properties.
            String szCatList = Utils.appendString( props.getProperty( "category" ), 
                Integer.toString( 1 ) );
            props.setProperty( "category", szCatList );
            props.setProperty( "name", szName );
            // Uses the Nmm stored by init, so calling this before init fails on a null field.
            props.setProperty( "type", m_nmm.getId( "dsview" ) );
            props.setProperty( "ipAddress1", szAddress );
        		
            // The subclass either returns the unit with its per-port connections or throws if the
            // model does not suit it.
            DiscoveredUnit du = discoverConnections( new DiscoveredUnit( props ) );
            return du;
        }
        else
        {
            throw( new NmmOperationException( "Cyclades Model Was Not Found, probably not a Cyclades device" ) );
        }
    }
}
