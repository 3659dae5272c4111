package com.valtarex.dsview.server.util.nmm.mapping;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.bidimap.TreeBidiMap;

/**
 * This class is responsible for mapping various DSview values to
 * external/NMA values.
 * 
 */
public class MappingConstantsHelper implements DSViewConstantsInterface
{    
    /**
     * The four tables start null and are filled lazily on first lookup; the null check and the
     * fill are not synchronized, so concurrent first calls may each build a table, with the last
     * assignment kept.
     */
    private static IntStringHash m_mSessionLaunchTypeMap;
    private static IntStringHash m_mSessionLaunchModeMap;
    private static StringIntHash m_mSessionLaunchStatusMap;
    private static IntStringHash m_mServerRoleMap; 
    
    // prevent instantiation
    private MappingConstantsHelper() {}
    
    /**
     * This is a utility class that will convert a session launch status 
     * from external values, avctSessionLaunchStatus, to internal DS view 
     * values.
     */
    private static class StringIntHash extends HashMap
    {
        /**
         * Boxes the int so callers can store primitives; the value comes back out through
         * get(String) below.
         */
        public void put( String key, int value )
        {
            super.put( key, new Integer(value) );
        }
        
        /**
         * A missing key and a non-Integer value both throw, so callers must catch
         * IllegalArgumentException rather than test for null.
         */
        public int get( String key ) throws IllegalArgumentException
        {
            Object obj = super.get( key );
            
            // make sure the map contains an Integer object
            if( obj instanceof Integer )
            {
                return( ((Integer)obj).intValue() );
            }
            
            throw( new IllegalArgumentException() );
        }
    }
    
    /**
     * This is a utility class that maps internal DS view int values 
     * to external String values and back.
     */
    private static class IntStringHash extends TreeBidiMap
    {
        /**
         * The table is bidirectional, so each int maps to exactly one string and each string back
         * to one int; a second put with an existing value replaces the earlier pairing.
         */
        public void put( int key, String value )
        {
            super.put( new Integer(key), value);
        }
        
        /**
         * Returns null for an unmapped key, so callers can substitute their own default.
         */
        public String get( int key )
        {
            Object obj = super.get( new Integer(key) );
            
            if( obj instanceof String )
                return( (String)obj );
            else
                return( null );
        }
        
        /**
         * Reverse lookup from external string to internal int; an unknown string throws instead of
         * returning a sentinel.
         */
        public int getKey( String value ) throws IllegalArgumentException
        {
            Object obj = super.getKey( value );
            
            // make sure tree map contains an Integer object
            if( obj instanceof Integer )
            {
                return( ((Integer)obj).intValue() );
            }
            
            throw( new IllegalArgumentException() );
        }
    }
    
    // This method initializes the static Session Launch Connector
    // Status mapping table, which maps external session launch 
    // results status attributes to DS view internal values
    private static void initSessionLaunchStatusMap()
    {
        // if the map has already been initialized just return
        if ( m_mSessionLaunchStatusMap != null )
            return;

        // create the mapping table from external attribute values 
        // to internal DS view session status values
        m_mSessionLaunchStatusMap = new StringIntHash();
        
        // Only these six external statuses are known; any other string, including null, makes
        // getSessionLaunchStatus return -1.
        m_mSessionLaunchStatusMap.put("avctNoError", 0);
        m_mSessionLaunchStatusMap.put("avctBusy", 257);
        m_mSessionLaunchStatusMap.put("avctBlocked", 258);
        m_mSessionLaunchStatusMap.put("avctUnavailable", 261);
        m_mSessionLaunchStatusMap.put("avctUpgrading", 263);
        m_mSessionLaunchStatusMap.put("avctTooManySession", 264);
    }
    
    // This method initializes the static Session Launch Mode mapping
    // table, which maps DS view internal session modes to external
    // attributes
    private static void initSessionLaunchModeMap()
    {
        // if the map has already been initialized just return
        if ( m_mSessionLaunchModeMap != null )
            return;

        // create the mapping table from internal DS view session 
        // mode values to external attribute values
        m_mSessionLaunchModeMap = new IntStringHash();
        
        // Puts are not in numeric order, but the sorted bidirectional table orders entries by key,
        // so the order here does not matter. Each string must stay unique or an earlier pairing is
        // lost.
        m_mSessionLaunchModeMap.put(0, "avctNormal");
        m_mSessionLaunchModeMap.put(4, "avctStealth");
        m_mSessionLaunchModeMap.put(1, "avctExclusive");
        m_mSessionLaunchModeMap.put(2, "avctPreemptNonExclusive");
        m_mSessionLaunchModeMap.put(3, "avctPreemptExclusive");
        m_mSessionLaunchModeMap.put(5, "avctShare");
        m_mSessionLaunchModeMap.put(6, "avctPassiveShare");
        m_mSessionLaunchModeMap.put(7, "avctScan");
        // 256 and 257 sit outside the 0-7 run, so the keys are not contiguous and cannot be
        // replaced by an array index.
        m_mSessionLaunchModeMap.put(256, "avctForceShare");
        m_mSessionLaunchModeMap.put(257, "avctPassiveForceShare");
    }
    
    // This method initializes the static Session Launch Type mapping
    // table, which maps DS view internal session types to external
    // attributes
    private static void initSessionLaunchTypeMap()
    {
        // if the map has already been initialized just return
        if ( m_mSessionLaunchTypeMap != null )
            return;

        // create the mapping table from internal DS view session type
        // values to external attribute values
        m_mSessionLaunchTypeMap = new IntStringHash();
        
        // Keys 4 and 6-9 are unmapped. The int-to-string lookup falls back to "avctNative", while
        // the string-to-int lookup returns -1 for an unknown name.
        m_mSessionLaunchTypeMap.put( 0, "avctNative");
        m_mSessionLaunchTypeMap.put( 1, "avctKvm");
        m_mSessionLaunchTypeMap.put( 2, "avctSerial");
        m_mSessionLaunchTypeMap.put( 3, "avctVm");
        m_mSessionLaunchTypeMap.put( 5, "avctSsh");
        m_mSessionLaunchTypeMap.put( 10, "avctDirectCmd");
        m_mSessionLaunchTypeMap.put( 11, "avctSPAccessBrowser");
        m_mSessionLaunchTypeMap.put( 12, "avctSPAccessAutologin");
        m_mSessionLaunchTypeMap.put( 13, "avctSPAccessVKVM");
    }
    
    // This method initializes the static Server Role mapping
    // table, which maps DS view internal server roles to external
    // attributes
    private static void initServerRoleMap()
    {
        // if the map has already been initialized just return
        if ( m_mServerRoleMap != null )
            return;

        // create the mapping table from internal DS view server role 
        // values to external attribute values
        m_mServerRoleMap = new IntStringHash();
        
        // Insertion order is irrelevant; the sorted table iterates keys as 0, 1, 2, which
        // getServerRole(String) walks in that order.
        m_mServerRoleMap.put( 2, "avctBackup");
        m_mServerRoleMap.put( 1, "avctPrimary");
        m_mServerRoleMap.put( 0, "avctUnaffiliated");
    }
    
    // This method maps an external Session Launch Results Status 
    // attribute value to an internal DS view code value.
    public static int getSessionLaunchStatus( String status )
    {
        // if map hasnt been initialized by now fill it in
        if ( m_mSessionLaunchStatusMap == null )
            initSessionLaunchStatusMap();
        
        // A lookup miss is turned into -1 here, so callers get a sentinel value and never see the
        // exception.
        try
        {
            // look up value in the table
            int dStatus = m_mSessionLaunchStatusMap.get( status );
            
            return( dStatus );
        }
        catch ( IllegalArgumentException ix )
        {
            // value not found in the table
            return( -1 );
        }
    }
    
    // This method maps an internal DS view Session Launch Mode value
    // to an external attribute values.
    public static String getSessionLaunchMode( int mode )
    {
        // if map hasnt been initialized by now fill it in
        if ( m_mSessionLaunchModeMap == null )
            initSessionLaunchModeMap();
        
        // look up value in the table
        String sSmode = m_mSessionLaunchModeMap.get( mode );
        
        // return "avctNormal" is mode wasnt found
        if ( sSmode == null )
            return( "avctNormal" );
        else
            return( sSmode );
    }
    
    // This method maps an internal DS view Session Launch Type value
    // to an external attribute values.
    public static String getSessionLaunchType( int type )
    {
        // if map hasnt been initialized by now fill it in
        if ( m_mSessionLaunchTypeMap == null )
            initSessionLaunchTypeMap();
        
        // look up value in the table
        String sStype = m_mSessionLaunchTypeMap.get( type );
        
        // return "avctNative" is type wasnt found
        if ( sStype == null )
            return( "avctNative" );
        else
            return( sStype );
    }

    // This method maps an external value to an internal DS view Session 
    // Launch Type value
    public static int getSessionLaunchType( String type )
    {
        // if map hasnt been initialized by now fill it in
        if ( m_mSessionLaunchTypeMap == null )
            initSessionLaunchTypeMap();
        
        // A null or unknown name comes back as -1, unlike the int-to-string overload, which falls
        // back to "avctNative".
        if ( type == null )
            return( -1 );
        
        try 
        {
            // look up value in the table
            int dType = m_mSessionLaunchTypeMap.getKey( type );
            
            return( dType );
        }
        catch( IllegalArgumentException ix )
        {
            // value not found in the table
            return( -1 );
        }
    }
    
    // This method map a internal DS view server role value to an external
    // value
    public static String getServerRole( int nRole )
    {
        // if map hasnt been initialized by now fill it in
        if ( m_mServerRoleMap == null )
            initServerRoleMap();

        // lookup value in the table and return it
        String szRole = m_mServerRoleMap.get( nRole );
        
        // return the an avctPrimary if wasnt found
        if ( szRole == null )
            return( "avctPrimary" );
        else
            return( szRole );
    }

    // This method map a external value to a internal DS view server role 
    // value
    public static int getServerRole( String szRole )
    {
        // This overload scans entries by hand instead of using getKey; a null or unmatched role
        // string falls through to 1, the primary role.
        if( m_mServerRoleMap == null )
            initServerRoleMap();
        
        // loop through entriy set checking for a match
        if( szRole != null )
        {
            Iterator iter = m_mServerRoleMap.entrySet().iterator();
            
            while( iter.hasNext() )
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
            
                // Comparison is case sensitive, so "AVCTBACKUP" does not match and yields the
                // primary role.
                if( szRole.equals( (String)mapEntry.getValue() ) )
                    return( ((Integer)mapEntry.getKey()).intValue() );
            }
        }
        
        // if there is no value in the table, return a primary role
        return( 1 );
    }
    
    /**
     * The numbers here differ from the launch-type table: for example "avctKvm" gives 2 here but
     * is key 1 there, so the two tables cannot be used interchangeably.
     */
    public static int mapSessionType( String szType )
    {
        int nDefaultType = 0;
        
        if ( szType == null || szType.length() == 0 )
            return( nDefaultType );
        
        if ( szType.equals( "avctKvm" ) )
            return( 2 );
        
        if ( szType.equals( "avctVm" ) )
            return( 3 );
        
        if ( szType.equals( "avctSerial" ) )
            return( 1 );
        
        if ( szType.equals( "avctSol" ) )
            return( 4 );
        
        if ( szType.equals( "avctDirectCmd" ) )
            return( 6 );
        
        // any other non-empty type
        return( 5 );
    }
    
    
    /**
     * Unknown, null and empty input all return an empty string, so the caller cannot tell them
     * apart.
     */
    public static String mapSessionConnectorType( String szType )
    {
        String szDefaultType = "";
        
        if ( szType == null || szType.length() == 0 )
            return( szDefaultType );
        
        if ( szType.equals( "avctKvm" ) )
            return( "kvm" );
        
        if ( szType.equals( "avctVm" ) )
            return( "virtualMedia" );
        
        if ( szType.equals( "avctSerial" ) )
            return( "serial" );
        
        if ( szType.equals( "avctSol" ) )
            return( "sol" );
        
        if ( szType.equals( "avctPluginDefined" ) )
            return( "plugin_defined" );
        
        if ( szType.equals( "avctDirectCmd" ) )
            return( "directCmd" );
        
        if ( szType.equals( "avctSPAccessBrowser" ) )
            return( "spAccessBrowser" );
        if ( szType.equals( "avctSPAccessAutologin" ) )
            return( "spAccessAutologin" );
        if ( szType.equals( "avctSPAccessVKVM" ) )
            return( "spAccessVKVM" );
        
        return( szDefaultType );
    }
    
    
    /**
     * 0 covers null, empty and unknown input alike; 3 is never returned.
     */
    public static int mapSessionStatus( String szStatus )
    {
        int nDefaultStatus = 0;
        
        if ( szStatus == null || szStatus.length() == 0 )
        {
            return( nDefaultStatus );
        }
        
        if ( szStatus.equals( "avctIdle" ) )
            return( 1 );
        
        if ( szStatus.equals( "avctActive" ) )
            return( 2 );
        
        if ( szStatus.equals( "avctBlocked" ) )
            return( 4 );
        
        if ( szStatus.equals( "avctSuspended" ) )
            return( 5 );
        
        return( nDefaultStatus );
    }
    
    
    /**
     * Several names collide on one value: "avctNormal" and "avctNative" both give 0, and
     * "avctSerial" gives 2 like "avctPreemptNonExclusive". The result alone cannot recover the
     * name.
     */
    public static int mapSessionMode( String szMode )
    {
        int nDefaultMode = 0;
        
        if ( szMode == null || szMode.length() == 0 )
            return( nDefaultMode );
        
        if ( szMode.equals( "avctNormal" ) )
            return( 0 );
        
        if ( szMode.equals( "avctStealth" ) )
            return( 4 );

        if ( szMode.equals( "avctScan" ) )
            return( 7 );
        
        // These checks come after the mode names but never shadow them, because every comparison
        // is an exact match.
        if ( szMode.equals( "avctNative" ) )
            return( 0 );
        
        if ( szMode.equals( "avctSerial" ) )
            return( 2 );
        
        if ( szMode.equals( "avctVideo" ) )
            return( 1 );
        
        if ( szMode.equals( "avctVirtualMedia" ) )
            return( 3 );
        
        if ( szMode.equals( "avctExclusive" ) )
            return( 1 );
        
        if ( szMode.equals( "avctPreemptNonExclusive" ) )
            return( 2 );
        
        if ( szMode.equals( "avctPreemptExclusive" ) )
            return( 3 );
        
        if ( szMode.equals( "avctShare" ) )
            return( 5 );

        if ( szMode.equals( "avctShareNonExclusive" ) )
            return( 256 );
        
        if ( szMode.equals( "avctPassiveShare" ) )
            return( 6 );
        
        if ( szMode.equals( "avctSharePassiveNonExclusive" ) )
            return( 257 );
        
        return( nDefaultMode );
    }
    
    /**
     * There is no null guard here, so a null mode throws NullPointerException; unknown modes and
     * several known ones give an empty string.
     */
    public static String mapSessionModeForResourceString( String szMode )
    {
    	
        String szSessionMode = "";
        
        if ( szMode.equals( "avctNormal" ) )
        {
            szSessionMode = "normal";
        }
        else if ( szMode.equals( "avctStealth" ) )
        {
            szSessionMode = "stealth";
        }
        else if ( szMode.equals( "avctScan" ) )
        {
            szSessionMode = "scan";
        }
        else if ( szMode.equals( "avctNative" ) )
        {
            szSessionMode = "";
        }
        else if ( szMode.equals( "avctSerial" ) )
        {
            szSessionMode = "";
        }
        else if ( szMode.equals( "avctVideo" ) )
        {
            szSessionMode = "";
        }
        else if ( szMode.equals( "avctVirtualMedia" ) )
        {
            szSessionMode = "";
        }
        else if ( szMode.equals( "avctExclusive" ) )
        {
            szSessionMode = "exclusive";
        }
        else if ( szMode.equals( "avctPreemptNonExclusive" ) )
        {
            szSessionMode = "";
        }
        else if ( szMode.equals( "avctPreemptExclusive" ) )
        {
            szSessionMode = "exclusive";
        }
        else if ( szMode.equals( "avctShare" ) )
        {
            szSessionMode = "sharingInteractive";
        }
        else if ( szMode.equals( "avctShareNonExclusive" ) )
        {
            szSessionMode = "sharingInteractive";
        }
        else if ( szMode.equals( "avctPassiveShare" ) )
        {   
            szSessionMode = "sharingPassive";
        }
        else if ( szMode.equals( "avctSharePassiveNonExclusive" ) )
        {
            szSessionMode = "";
        }
        
        return( szSessionMode );
    }
     
    /**
     * 1 is the fallback for null, empty and unknown input, and no named status maps to it.
     */
    public static int mapPowerStatus( String szStatus )
    {
        int nDefaultStatus = 1;
        
        if ( szStatus == null || szStatus.length() == 0 )
            return( nDefaultStatus );
        
        if ( szStatus.equals( "avctOn" ) )
            return( 2 );
        
        if ( szStatus.equals( "avctOff" ) )
            return( 3 );
        
        if ( szStatus.equals( "avctLockedOn" ) )
            return( 4 );
        
        if ( szStatus.equals( "avctLockedOff" ) )
            return( 5 );
        
        return( nDefaultStatus );
    }
    
    /**
     * Translates the codes produced by mapPowerStatus, for example "avctLockedOn" gives 4 and then
     * 12; the fallback status 1 and any other value give 0.
     */
    public static int mapDisplayPowerStatus( int nStatus )
    {
        int nDefaultStatus = 0;
        
        if ( nStatus == 2 ) return( 1 );
        
        if ( nStatus == 3 ) return( 2 );
        
        if ( nStatus == 4 ) return( 12 );
        
        if ( nStatus == 5 ) return( 11 );
        
        return( nDefaultStatus );
    }
    
    /**
     * 3 is the result for null, empty and unknown input, and no named status produces it.
     */
    public static int mapOperationalStatus( String szStatus )
    {
        int nDefaultStatus = 3;
        
        if ( szStatus == null || szStatus.length() == 0 )
            return( nDefaultStatus );
        
        if ( szStatus.equals( "avctResponding" ) )
            return( 2 );
        
        if ( szStatus.equals( "avctNotResponding" ) )
            return( 1 );
        
        if ( szStatus.equals( "avctConsistencyError" ) )
            return( 4 );
        
        return( nDefaultStatus );
    }
    
    /**
     * "avctNoChange" returns the same 3 as the fallback, so an unknown code reads as no change.
     */
    public static int mapResultCode( String szResultCode )
    {
        int szDefaultResultCode = 3;
        
        if ( szResultCode == null || szResultCode.length() == 0 )
            return( szDefaultResultCode );
        
        if ( szResultCode.equals( "avctSuccess" ) )
            return( 1 );
        
        if ( szResultCode.equals( "avctFailed" ) )
            return( 2 );
        
        if ( szResultCode.equals( "avctNoChange" ) )
            return( 3 );
        
        return( szDefaultResultCode );
    }

    // This method maps the NMM operational status
    public static int mapNmmOperationalStatus( String szStatus )
    {
        // "avctNmmInactive", null, empty and unknown input all give 1; 6 is never produced.
        int nDefaultStatus =  1;

        if ( szStatus == null || szStatus.length() == 0 )
            return( nDefaultStatus );    
        
        if ( szStatus.equals( "avctNmmInactive" ) )
            return( 1 );
        
        if ( szStatus.equals( "avctNmmActive" ) )
            return( 2 );
        
        if ( szStatus.equals( "avctNmmInitializing" ) )
            return( 3 );
        
        if ( szStatus.equals( "avctNmmShuttingDown" ) )
            return( 4 );
        
        if ( szStatus.equals( "avctNmmUpgrading" ) )
            return( 5 );
        
        if ( szStatus.equals( "avctNmmConsolidating" ) )
            return( 7 );
		
		return nDefaultStatus;    
    }
    
    public static String mapOperationType( String szOperationType )
    {
        // Null or empty input is returned unchanged rather than mapped.
        String szDefaultOperationType = szOperationType;

        if ( szOperationType == null || szOperationType.length() == 0 )
            return( szDefaultOperationType );        
        
        if( szOperationType.equals( "Reboot" ) || szOperationType.equals( "RebootAndWait" ))
        	return( "avctReboot" );
        
        // "2" and "24" are compared as strings, so "02" does not match and is passed on to
        // Operation.
        if( szOperationType.equals( "2" ))
        	return( "avctDelete" );
        
        if( szOperationType.equals( "24" ))
            return( "avctResync" );

        // Anything not matched above is delegated, so the result for other inputs depends on
        // Operation.getExternalOperationType.
        return Operation.getExternalOperationType(szOperationType);
    }
}
