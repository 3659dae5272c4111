package com.valtarex.dsview.server.util;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Helpers of the server: messages, category lists, addresses and ports.
 */
public class Utils
{
    private static final String TRACE_CONTEXT = "Utils";

    /** categories of which a unit may hold only one */
    public static final List<String> MUTEX_LIST = Collections.unmodifiableList( java.util.Arrays.asList(
        new String[] { "avctCategoryAppliance", "avctCategoryTargetDevice", "avctCategoryCascadeDevice" } ) );

    private static final Pattern IPV4 = Pattern.compile(
        "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)" );

    private static final Pattern IPV6_CHARS = Pattern.compile( "[0-9a-fA-F:.]+" );

    private Utils()
    {
    }

    /**
     * The message of the key in the current bundle, with the arguments put in; the key itself if
     * the bundle does not hold it.
     */
    public static String formatMessage( String szKey, Object[] args )
    {
        String szPattern;
        try
        {
            szPattern = DSViewI18n.getResourceBundle().getString( szKey );
        }
        catch ( MissingResourceException mre )
        {
            return szKey;
        }
        if ( args == null || args.length == 0 )
        {
            return szPattern;
        }
        MessageFormat mf = new MessageFormat( szPattern, DSViewI18n.getLocale() );
        return mf.format( args );
    }

    /**
     * Whether the user of this thread holds the right on the unit.
     */
    public static boolean hasRight( Unit unit, int nRightId )
    {
        return UnitHelper.hasRight( unit, nRightId );
    }

    /**
     * Appends a value to a comma separated list; a null or empty list gives the value alone, and
     * a null value leaves the list as it is.
     */
    public static String appendString( String szList, String szValue )
    {
        if ( szList == null || szList.trim().length() == 0 )
        {
            return szValue;
        }
        if ( szValue == null )
        {
            return szList;
        }
        return szList + "," + szValue;
    }

    /**
     * The items of the list joined by commas; an empty or null list gives "".
     */
    public static String listToString( List list )
    {
        StringBuffer sb = new StringBuffer();
        if ( list != null )
        {
            for ( Iterator it = list.iterator(); it.hasNext(); )
            {
                if ( sb.length() > 0 )
                {
                    sb.append( ',' );
                }
                sb.append( it.next() );
            }
        }
        return sb.toString();
    }

    /**
     * The trimmed, non-empty items of a comma separated list; null gives an empty list.
     */
    public static List<String> stringToStringList( String szList )
    {
        List<String> list = new ArrayList<String>();
        if ( szList != null )
        {
            StringTokenizer st = new StringTokenizer( szList, "," );
            while ( st.hasMoreTokens() )
            {
                String szItem = st.nextToken().trim();
                if ( szItem.length() > 0 )
                {
                    list.add( szItem );
                }
            }
        }
        return list;
    }

    /**
     * The numbers (Integer) of a comma separated list; items that are not numbers are skipped.
     */
    public static List stringToNumList( String szList )
    {
        List list = new ArrayList();
        for ( Iterator it = stringToStringList( szList ).iterator(); it.hasNext(); )
        {
            String szItem = (String) it.next();
            try
            {
                list.add( Integer.valueOf( szItem ) );
            }
            catch ( NumberFormatException nfe )
            {
                Trace.logError( TRACE_CONTEXT, "Not a number in list: " + szItem );
            }
        }
        return list;
    }

    /**
     * False when the list holds more than one of the mutually exclusive values.
     *
     * @throws DSViewException if either list is missing
     */
    public static boolean isMutEx( List mutexList, List list ) throws DSViewException
    {
        if ( mutexList == null || list == null )
        {
            throw new DSViewException( "No list to check for mutually exclusive values" );
        }
        int nFound = 0;
        for ( Iterator it = mutexList.iterator(); it.hasNext(); )
        {
            if ( list.contains( it.next() ) )
            {
                nFound++;
            }
        }
        return nFound <= 1;
    }

    /**
     * The internal category numbers (Integer) of a comma separated list of categories, each given
     * by its external name (avctCategory...) or its number. Unknown items are left out.
     */
    public static List getInternalValuesForCategories( String szCategories )
    {
        List list = new ArrayList();
        for ( Iterator it = stringToStringList( szCategories ).iterator(); it.hasNext(); )
        {
            String szCat = (String) it.next();
            for ( Iterator itMap = Unit.catMap.entrySet().iterator(); itMap.hasNext(); )
            {
                Map.Entry me = (Map.Entry) itMap.next();
                if ( szCat.equalsIgnoreCase( (String) me.getValue() ) || szCat.equals( me.getKey().toString() ) )
                {
                    if ( !list.contains( me.getKey() ) )
                    {
                        list.add( me.getKey() );
                    }
                    break;
                }
            }
        }
        return list;
    }

    /**
     * The internal category numbers (Integer) of a comma separated list of external category
     * names. Unknown names are left out.
     */
    public static List getIntValueForCategories( String szCategories )
    {
        List list = new ArrayList();
        for ( Iterator it = stringToStringList( szCategories ).iterator(); it.hasNext(); )
        {
            String szCat = (String) it.next();
            for ( Iterator itMap = Unit.catMap.entrySet().iterator(); itMap.hasNext(); )
            {
                Map.Entry me = (Map.Entry) itMap.next();
                if ( szCat.equalsIgnoreCase( (String) me.getValue() ) && !list.contains( me.getKey() ) )
                {
                    list.add( me.getKey() );
                }
            }
        }
        return list;
    }

    /**
     * The stored number of a scope name: avctSystem 0, avctLocal 1, avctGlobal 2, avctDomain 3;
     * -1 for any other value.
     */
    public static int getIntValueForScope( String szScope )
    {
        if ( szScope == null )
        {
            return -1;
        }
        szScope = szScope.trim();
        if ( szScope.equalsIgnoreCase( "avctSystem" ) )
        {
            return 0;
        }
        if ( szScope.equalsIgnoreCase( "avctLocal" ) )
        {
            return 1;
        }
        if ( szScope.equalsIgnoreCase( "avctGlobal" ) )
        {
            return 2;
        }
        if ( szScope.equalsIgnoreCase( "avctDomain" ) )
        {
            return 3;
        }
        return -1;
    }

    /**
     * The string without any of the given characters; null gives null.
     */
    public static String stripChars( String szValue, String szChars )
    {
        if ( szValue == null || szChars == null )
        {
            return szValue;
        }
        StringBuffer sb = new StringBuffer( szValue.length() );
        for ( int i = 0; i < szValue.length(); i++ )
        {
            char c = szValue.charAt( i );
            if ( szChars.indexOf( c ) < 0 )
            {
                sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * The standard text form of an IPv4 or IPv6 address (IPv6 in its shortest form). A host name
     * is returned trimmed, as given; null or empty is returned as is.
     *
     * @throws UnknownHostException if the text looks like an address but is not a valid one
     */
    public static String normalizeIPAddress( String szAddress ) throws UnknownHostException
    {
        if ( szAddress == null || szAddress.trim().length() == 0 )
        {
            return szAddress;
        }
        String szAddr = szAddress.trim();
        if ( szAddr.startsWith( "[" ) && szAddr.endsWith( "]" ) )
        {
            szAddr = szAddr.substring( 1, szAddr.length() - 1 );
        }
        if ( szAddr.indexOf( ':' ) >= 0 )
        {
            if ( !isValidIPv6( szAddr ) )
            {
                throw new UnknownHostException( szAddress );
            }
            return com.googlecode.ipv6.IPv6Address.fromString( szAddr ).toString();
        }
        if ( szAddr.matches( "[0-9.]+" ) )
        {
            if ( !isValidIPv4( szAddr ) )
            {
                throw new UnknownHostException( szAddress );
            }
            return InetAddress.getByName( szAddr ).getHostAddress();
        }
        return szAddr;
    }

    public static boolean isValidIPv4( String szAddress )
    {
        return szAddress != null && IPV4.matcher( szAddress.trim() ).matches();
    }

    public static boolean isValidIPv6( String szAddress )
    {
        if ( szAddress == null )
        {
            return false;
        }
        String szAddr = szAddress.trim();
        int nZone = szAddr.indexOf( '%' );
        if ( nZone > 0 )
        {
            szAddr = szAddr.substring( 0, nZone );
        }
        if ( szAddr.indexOf( ':' ) < 0 || !IPV6_CHARS.matcher( szAddr ).matches() )
        {
            return false;
        }
        try
        {
            return InetAddress.getByName( szAddr ) instanceof Inet6Address
                || szAddr.toLowerCase().startsWith( "::ffff:" );
        }
        catch ( UnknownHostException uhe )
        {
            return false;
        }
    }

    public static boolean isValidIPv4v6( String szAddress )
    {
        return isValidIPv4( szAddress ) || isValidIPv6( szAddress );
    }

    /**
     * An IPv6 network prefix: address/length with a length of 0 to 128.
     */
    public static boolean isValidIPv6Prefix( String szPrefix )
    {
        if ( szPrefix == null )
        {
            return false;
        }
        int nSlash = szPrefix.indexOf( '/' );
        if ( nSlash <= 0 )
        {
            return false;
        }
        try
        {
            int nLength = Integer.parseInt( szPrefix.substring( nSlash + 1 ).trim() );
            return nLength >= 0 && nLength <= 128 && isValidIPv6( szPrefix.substring( 0, nSlash ) );
        }
        catch ( NumberFormatException nfe )
        {
            return false;
        }
    }

    /**
     * A comma separated list of IPv4 addresses and ranges (a.b.c.d-e.f.g.h, start not above end).
     */
    public static boolean valIP4Range( String szRanges )
    {
        if ( szRanges == null || szRanges.trim().length() == 0 )
        {
            return false;
        }
        String[] aszRanges = szRanges.split( ",", -1 );
        for ( int i = 0; i < aszRanges.length; i++ )
        {
            String[] aszEnds = aszRanges[i].split( "-", -1 );
            if ( aszEnds.length > 2 )
            {
                return false;
            }
            for ( int j = 0; j < aszEnds.length; j++ )
            {
                if ( !isValidIPv4( aszEnds[j] ) )
                {
                    return false;
                }
            }
            if ( aszEnds.length == 2 && ipv4ToLong( aszEnds[0] ) > ipv4ToLong( aszEnds[1] ) )
            {
                return false;
            }
        }
        return true;
    }

    private static long ipv4ToLong( String szAddress )
    {
        String[] aszParts = szAddress.trim().split( "\\." );
        long lValue = 0;
        for ( int i = 0; i < aszParts.length; i++ )
        {
            lValue = ( lValue << 8 ) | Long.parseLong( aszParts[i] );
        }
        return lValue;
    }

    /**
     * A list (separated by commas, semicolons or blanks) of IPv4 or IPv6 addresses or IPv6
     * prefixes; an empty list is not valid.
     */
    public static boolean validProxyAddressList( String szList )
    {
        if ( szList == null )
        {
            return false;
        }
        StringTokenizer st = new StringTokenizer( szList, ",; \t" );
        if ( !st.hasMoreTokens() )
        {
            return false;
        }
        while ( st.hasMoreTokens() )
        {
            String szItem = st.nextToken();
            if ( !isValidIPv4v6( szItem ) && !isValidIPv6Prefix( szItem ) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the first byte of an IPv6 address marks a unique local (fc00::/7) address, the
     * unicast addresses of an organisation.
     */
    public static boolean isOrgLocalAddress( byte byFirst )
    {
        return ( byFirst & 0xfe ) == 0xfc;
    }

    /**
     * The address of this host; the loopback address if the host name cannot be resolved.
     */
    public static String getLocalHostAddress()
    {
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch ( UnknownHostException uhe )
        {
            Trace.logError( TRACE_CONTEXT, "Unable to resolve the local host", uhe );
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    /**
     * All addresses of the network interfaces of this host, joined by commas, IPv4 first.
     */
    public static String getAllLocalAddresses()
    {
        List v4 = new ArrayList();
        List v6 = new ArrayList();
        try
        {
            Enumeration nics = NetworkInterface.getNetworkInterfaces();
            while ( nics != null && nics.hasMoreElements() )
            {
                Enumeration addrs = ( (NetworkInterface) nics.nextElement() ).getInetAddresses();
                while ( addrs.hasMoreElements() )
                {
                    InetAddress ia = (InetAddress) addrs.nextElement();
                    String szAddr = ia.getHostAddress();
                    int nZone = szAddr.indexOf( '%' );
                    if ( nZone > 0 )
                    {
                        szAddr = szAddr.substring( 0, nZone );
                    }
                    ( ( ia instanceof Inet4Address ) ? v4 : v6 ).add( szAddr );
                }
            }
        }
        catch ( SocketException se )
        {
            Trace.logError( TRACE_CONTEXT, "Unable to list the network interfaces", se );
        }
        v4.addAll( v6 );
        return listToString( v4 );
    }

    /**
     * Whether a TCP port of this host is taken (it cannot be bound).
     */
    public static boolean isPortInUse( int nPort )
    {
        ServerSocket ss = null;
        try
        {
            ss = new ServerSocket( nPort );
            ss.setReuseAddress( true );
            return false;
        }
        catch ( IOException ioe )
        {
            return true;
        }
        finally
        {
            if ( ss != null )
            {
                try { ss.close(); } catch ( IOException ioe ) { }
            }
        }
    }
}
