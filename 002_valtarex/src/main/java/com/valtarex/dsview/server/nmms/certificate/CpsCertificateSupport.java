/*
 * Enables SSH on a unit through its cps MIB objects over a pooled ASMP session, then hands the
 * host key hash and BB values, keyed by OID string, to the inherited three-argument setCertificate
 * for the upload. getSshProperties reads the SSH status and enables SSH when it is not "ready",
 * reusing an existing host key or sending a newly generated one. It waits while the status is
 * "inprogress" up to a configurable limit, then forces the auth methods to "keyorpass" if the
 * current value is not accepted. The borrowed session is returned in a finally block, and errors
 * surface as NmmCommunicationException or NmmOperationException.
 */
package com.valtarex.dsview.server.nmms.certificate;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibNode;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CpsCertificateSupport extends Adsap2CertificateSupport {
    private static final String TRACE_CONTEXT = "CpsCertificateSupport";


    /**
     * Max time to wait in ms for SSH (Key) enable to finish (default is 10 sec)
     */
    private static final long SSH_ENABLE_WAIT_TIME = 
            Long.parseLong( System.getProperty("SSH_ENABLE_WAIT_TIME", Long.toString( 10 * 1000 )));
    /**
     * Delay in milliseconds between polls of the enable status, taken once from the system
     * property of the same name, default 200; against the default 10000 ms wait this means about
     * 50 polls at most. A non-numeric property makes parseLong throw when the class initializes.
     */
    private static final long SSH_ENABLE_POLL_TIME = 
            Long.parseLong( System.getProperty("SSH_ENABLE_POLL_TIME", Long.toString( 200 )));

    /**
     * SSH must be enabled and the auth method accepted before the inherited upload, so the
     * properties are fetched first; if that throws, no upload happens.
     */
    public void setCertificate( TransactionManager tzm, Unit unit ) throws NmmOperationException {
        Map mSshProperties = getSshProperties( tzm, unit );
        setCertificate( tzm, unit, mSshProperties );
    }

    /**
     * Indicate whether the Auth Method support OW certificate upload or not.
     * @param szSshAuthMethods, known for CPS TS - keyonly, keyorpass, passorkey
     * @return true, if szSshAuthMethods isn't empty && supports OW certificate upload
     */
    
    private boolean isSupportSshAuthMethod( String szSshAuthMethods ) {
        // Exact, case-sensitive comparison with the three accepted values; anything else returns
        // false, and null throws NullPointerException since equals is invoked on the argument.
        if( szSshAuthMethods.equals( "keyonly" )
                || szSshAuthMethods.equals("keyorpass" )
                || szSshAuthMethods.equals("passorkey" ))
            return true;
        else
            return false;
    }

    /**
     * Builds a map from the OID strings of cpsSSHHostKeyHash and cpsSSHHostKeyBB to the unit's
     * values, enabling SSH first when it is not ready.
     */
    private Map getSshProperties( TransactionManager tzm, Unit unit ) throws NmmOperationException {
        ThreadAsmpSession session = null;
        Object key = null;
        try {
            key = AsmpConnPoolKeyFactory.createKey( tzm, unit );
            // key and session live outside the try because the finally block returns the session
            // with this key; either may still be null there if key creation or borrowing failed.
            session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject( key );
            Set sshConfInfoSet = new HashSet( );
            sshConfInfoSet.add( "cpsSSHAuthMethods" );
            sshConfInfoSet.add( "cpsSSHHostKeyHash" );
            sshConfInfoSet.add( "cpsSSHHostKeyBB" );
            sshConfInfoSet.add( "cpsSSHEnableStatus" );
            MibMap mm = new AsmpMibAccess( session ).get( sshConfInfoSet );

            String szSshHostKeyHash = (String)mm.get( "cpsSSHHostKeyHash" );
            String szSSHHostKeyBB = (String)mm.get( "cpsSSHHostKeyBB" );
            // "ready" skips the enable and the wait, "inprogress" skips only the enable request,
            // and any other status, null included, sends it.
            if( !"ready".equals( mm.get( "cpsSSHEnableStatus" ) ) ) {
                if( !"inprogress".equals( mm.get( "cpsSSHEnableStatus" ) ) ) {
                    Trace.logInfo( TRACE_CONTEXT, "Enabling SSH on ["+unit.getName()+"]" );
                    Map enableSshMap = new HashMap( );
                    enableSshMap.put( "cpsSSHAuthMethods", "keyorpass" );
                    // A non-empty hash shows an existing host key, kept with "enabledoldkey"; an
                    // empty or missing hash leads to a fresh RSA key pair whose private key goes
                    // out as PEM bytes with "enabledsetkey".
                    if( szSshHostKeyHash != null && !szSshHostKeyHash.equals( "" ) ) {
                        enableSshMap.put( "cpsSSHControl", "enabledoldkey" );
                    }else  {
                        enableSshMap.put( "cpsSSHControl", "enabledsetkey" );
                        KeyPair keyPair = PKIHelper.getKeyPair( );
                        String szPrivateHostKey = PKIHelper.createRSAPrivateKeyPEM(
                                                    (RSAPrivateKey)keyPair.getPrivate( ) );
                        // getBytes encodes with the platform default charset.
                        enableSshMap.put( "cpsSSHPrivateHostKey", szPrivateHostKey.getBytes( ) );
                    }
                    // One set call carries the auth methods, the control value and any private key
                    // together.
                    new AsmpMibAccess( session ).set( enableSshMap );
                }
                // The wait is measured from after the enable request.
                long lEndTime = System.currentTimeMillis( ) + SSH_ENABLE_WAIT_TIME;
                // Sleeping before each read means at least one fresh read always follows the first
                // one. Example with defaults: if the status still says "inprogress" after about
                // 10000 ms, polling stops and the check below fails.
                do {
                    try { Thread.sleep( SSH_ENABLE_POLL_TIME ); } catch( Exception e ) { }
                    mm = new AsmpMibAccess( session ).get( sshConfInfoSet );
                } while( ( "inprogress".equals( mm.get( "cpsSSHEnableStatus" ) ) )
                         && ( lEndTime >= System.currentTimeMillis( ) ) );
                // Only "ready" counts as success; a timeout still "inprogress" or any other status
                // throws.
                if( !"ready".equals( mm.get( "cpsSSHEnableStatus" ) ) ) {
                    Trace.logInfo( TRACE_CONTEXT, "Unable to enable SSH status=["+(String)mm.get("cpsSSHEnableStatus")+"]");
                    throw new NmmCommunicationException( "request failed or exceeded limit" );
                }
                // The values are refreshed from the final poll, since enabling with a new key
                // changes them.
                szSshHostKeyHash = (String)mm.get( "cpsSSHHostKeyHash" );
                szSSHHostKeyBB = (String)mm.get( "cpsSSHHostKeyBB" );
            }
            // Uses the latest read whether or not SSH was just enabled, so a ready unit with an
            // unaccepted auth method is still switched to "keyorpass".
            if( !isSupportSshAuthMethod( (String)mm.get( "cpsSSHAuthMethods" )) ){
                new AsmpMibAccess( session ).set( "cpsSSHAuthMethods", "keyorpass" );                
            }

            // Keys are OID strings resolved from the MIB tree rather than object names; values may
            // be null if the unit reported none.
            HashMap hMap = new HashMap();
            hMap.put( MibNode.getRoot( ).findDescendent( "cpsSSHHostKeyHash" ).getOid( ).getStringValue( ), szSshHostKeyHash);
            hMap.put( MibNode.getRoot( ).findDescendent( "cpsSSHHostKeyBB" ).getOid( ).getStringValue( ), szSSHHostKeyBB );
            return hMap;
        }catch( NmmOperationException noException ) {
            // An NmmOperationException passes through unchanged to avoid double wrapping; SNMP,
            // I/O and request failures become NmmCommunicationException, and any other exception
            // is logged as an error and wrapped in NmmOperationException.
            throw noException;
        }catch( SnmpOperationException soException ) {
            Trace.logInfo( TRACE_CONTEXT, "Unable to get SSH Key Hash and BB." );
            throw new NmmCommunicationException( soException );
        }catch( IOException ioException ) {
            Trace.logInfo( TRACE_CONTEXT, "Unable to get SSH Key Hash and BB." );
            throw new NmmCommunicationException( ioException );
        }catch( ExceptionRequestFailed erfException ) {
            Trace.logInfo( TRACE_CONTEXT, "Unable to get SSH Key Hash and BB." );
            throw new NmmCommunicationException( erfException );
        }catch( Exception exception ) {
            Trace.logError( TRACE_CONTEXT, "Unable to get SSH Key Hash and BB", exception );
            throw new NmmOperationException( exception );
        }finally {
            // A failed return is only logged, so it never masks the method's result or exception.
            try { AsmpConnectionPool.getInstance( ).returnObject( key, session ); }
            catch( Exception exception ) {
                Trace.logError( TRACE_CONTEXT, "Failed To Return ASMP Connection", exception );
            }
        }
    }
}
