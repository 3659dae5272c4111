/*
 * Registers this server's local address in a unit's authorization server address table over a
 * pooled ASMP session. updateAuthorizationServers reads every row of the address column and walks
 * the rows once, collecting all changes into one map for a single set call. The first unused row
 * is filled, nothing changes if the address is already present, and with bForce the first occupied
 * row is overwritten while displaced addresses shift into later rows; later copies of the address
 * are cleared. The column and unused value come from inherited fields, and units reporting MIB
 * major version 4 or above use the inet address column.
 */
package com.valtarex.dsview.server.nmms.certificate;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DsrCertficateSupport extends Adsap2CertificateSupport {
    private static final String TRACE_CONTEXT = "DsrCertficateSuport";

    /**
     * bForce only matters when rows holding other addresses come before any unused row or copy of
     * this address; without it those rows are skipped.
     */
    protected void updateAuthorizationServers( TransactionManager tzm, Unit unit,
                                               boolean bForce ) throws NmmOperationException {
        ThreadAsmpSession session = null;
        Object key = null;
        // Both come from the parent class; if either is null the method returns before borrowing a
        // session, and nothing is written.
        String szAddressOid = m_szAddressOid;
        String szUnusedAddressValue = m_szUnusedAddress;
        // Rows holding the IPv6 zero address count as unused, as do rows equal to the inherited
        // unused value.
        String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";
        if( ( szAddressOid == null ) || ( szUnusedAddressValue == null ) ) {
            Trace.logInfo( TRACE_CONTEXT, "No Authorization Servers to be updated." );
            return;
        }
        try {
            DSViewServer.getThisServer( );
            key = AsmpConnPoolKeyFactory.createKey( tzm, unit );
            session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject( key );
            // The address written is the session's local IP, the one this server uses to reach the
            // unit, so different units may receive different addresses for the same server.
            String szAuthServerAddress = session.getLocalIpAddress( ).getHostAddress( );
            DSViewServer.getThisServerHost( ).getHostAddress( );
            Integer majorValue;
            Integer minorValue;

            AsmpMibAccess ama = new AsmpMibAccess( session );
            // A missing major version leaves null, and unboxing it in the comparison below throws
            // NullPointerException, which the last catch wraps in NmmOperationException.
            majorValue = (Integer)ama.get( "dsrMibMajorVersion" );
            minorValue = (Integer)ama.get( "dsrMibMinorVersion" );

            if( majorValue >= 4 ) {
                szAddressOid = "dsrAuthServerAddressTableInetAddress";
                InetAddress.getByName( szAuthServerAddress );
            }
            // The "[]" suffix reads the whole column; each returned key is appended directly to
            // the column name to address that row when writing.
            MibMap mm = (MibMap)(new AsmpMibAccess( session ).get( szAddressOid+"[]" ));
            Map updateAuthServersMap = new HashMap( );
            boolean bAuthServerAdded = false;
            String ipAddrAuthServerShift = null;
            // Rows are handled in the order this entry set yields them, which decides which unused
            // row is filled and where shifted addresses land.
            Iterator iter = mm.entrySet( ).iterator( );
            while( iter.hasNext( ) ) {
                Map.Entry mapEntry = (Map.Entry)iter.next( );
                String szKey = (String)mapEntry.getKey( );
                String szIpAddress = mapEntry.getValue( ).toString( );
                Trace.logInfo( TRACE_CONTEXT, "AuthServerAddress["+szKey+"]=["+szIpAddress+"]" );
                // Until the address is placed, a row is filled if unused, ends the search if it
                // already holds the address, is overwritten when forced, and is otherwise left
                // alone.
                if( !bAuthServerAdded ) {
                    if( szIpAddress.equals( szUnusedAddressValue )
                        || szIpAddress.equals( szUnusedIPv6AddressValue ) ) {
                        Trace.logInfo( TRACE_CONTEXT, "Unused position, now filling..." );
                        updateAuthServersMap.put( szAddressOid + szKey,
                            new com.valtarex.lib.net.IpAddress(szAuthServerAddress) );
                        bAuthServerAdded = true;
                    } else if( szIpAddress.equals( szAuthServerAddress ) ) {
                        Trace.logInfo( TRACE_CONTEXT, "Already in table, done..." );
                        bAuthServerAdded = true;
                    } else if( bForce ) {
                         Trace.logInfo( TRACE_CONTEXT, "Forcing into table, shifting existing..." );
                         ipAddrAuthServerShift = szIpAddress;
                         updateAuthServersMap.put( szAddressOid + szKey, new com.valtarex.lib.net.IpAddress(szAuthServerAddress) );
                         bAuthServerAdded = true;
                    }
                } else
                if( szIpAddress.equals( "0.0.0.0" )
                    || szIpAddress.equals( "0:0:0:0:0:0:0:0" ) ) {
                    Trace.logInfo( TRACE_CONTEXT, "Unused position found." );
                    // After placement only the literal IPv4 and IPv6 zero addresses count as
                    // unused; such a row takes a pending shifted address or stays as it is.
                    if( ipAddrAuthServerShift != null ) {
                        updateAuthServersMap.put( szAddressOid + szKey, ipAddrAuthServerShift );
                        ipAddrAuthServerShift = null;
                    }
                } else if( szIpAddress.equals( szAuthServerAddress ) ) {
                    // A later copy of the address is overwritten with the pending address if there
                    // is one, or else with the unused value, so the address appears only once.
                    Trace.logInfo( TRACE_CONTEXT, "Already in table, duplicate, clearing..." );
                    updateAuthServersMap.put( szAddressOid + szKey, ipAddrAuthServerShift != null ? ipAddrAuthServerShift : new com.valtarex.lib.net.IpAddress(szUnusedAddressValue) );
                    ipAddrAuthServerShift = null;
                 } else if( ipAddrAuthServerShift != null ) {
                     // An occupied row met while an address is pending takes that address, and its
                     // own address becomes the one carried to the next row.
                     Trace.logInfo( TRACE_CONTEXT, "Forcing into table, shifting existing..." );
                     updateAuthServersMap.put( szAddressOid + szKey, ipAddrAuthServerShift );
                     ipAddrAuthServerShift = szIpAddress;
                 }
            }
            // Rows needing no change are not written, and when nothing changed no set is sent at
            // all.
            if( updateAuthServersMap.size( ) > 0 ) {
                Trace.logInfo( TRACE_CONTEXT, "Making ["+updateAuthServersMap.size()+
                    "] changes to the auth server table." );
                new AsmpMibAccess( session ).set( updateAuthServersMap );
            }
        }catch( NmmOperationException noException ) {
            // An NmmOperationException is rethrown unchanged; SNMP, I/O and request failures
            // become NmmCommunicationException, and anything else is logged as an error and
            // wrapped in NmmOperationException.
            throw noException;
        }catch( SnmpOperationException soeException ) {
            Trace.logInfo( TRACE_CONTEXT, "Unable to update authorization server." );
            throw new NmmCommunicationException( soeException );
        }catch( IOException ioException ) {
            Trace.logInfo( TRACE_CONTEXT, "Unable to update authorization server." );
            throw new NmmCommunicationException( ioException );
        }catch( ExceptionRequestFailed erfException ) {
            Trace.logInfo( TRACE_CONTEXT, "Unable to update authorization server." );
            throw new NmmCommunicationException( erfException );
        }catch( Exception exception ) {
            Trace.logError( TRACE_CONTEXT, "Unable to update authorization server", exception );
            throw new NmmOperationException( exception );
        }finally {
            // Runs on success and on every exception; a failed return is only logged, so it never
            // replaces the method's outcome.
            try { AsmpConnectionPool.getInstance( ).returnObject( key, session ); }
            catch( Exception exception ) {
                Trace.logError( TRACE_CONTEXT, "Failed To Return ASMP Connection", exception );
            }
        }
    }
}
