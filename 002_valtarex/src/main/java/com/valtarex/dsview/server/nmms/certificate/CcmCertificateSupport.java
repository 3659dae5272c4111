/*
 * Makes sure SSH is enabled on a unit over a pooled ASMP session, then uploads a certificate
 * through the inherited three-argument setCertificate. It passes the unit's SSH host key hash and
 * BB values, keyed by their MIB OID strings. getSshProperties reads the ccm SSH objects and
 * enables SSH when the status is not "ready". It then polls until the status leaves "inprogress"
 * or a configurable deadline passes, and resets the auth methods to "keyorpass" when they are not
 * an accepted value. The session goes back to the pool in a finally block, and failures are
 * wrapped as NmmCommunicationException or NmmOperationException.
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

public class CcmCertificateSupport extends Adsap2CertificateSupport {
    private static final String TRACE_CONTEXT = "CcmCertificateSupport";

    /**
     * Max time to wait in ms for SSH (Key) enable to finish (default is 10 sec)
     */
    private static final long SSH_ENABLE_WAIT_TIME = 
            Long.parseLong( System.getProperty("SSH_ENABLE_WAIT_TIME", Long.toString( 10 * 1000 )));
    /**
     * Pause in milliseconds between status reads while waiting for SSH enable, read once from the
     * system property of the same name with a default of 200; with the default 10000 ms wait that
     * allows roughly 50 reads. Both values are parsed when the class loads, so a non-numeric
     * property throws NumberFormatException then.
     */
    private static final long SSH_ENABLE_POLL_TIME = 
            Long.parseLong( System.getProperty("SSH_ENABLE_POLL_TIME", Long.toString( 200 )));

    /**
     * The SSH properties are fetched first, so SSH is enabled and the auth method accepted before
     * the inherited upload runs; any failure there throws, and the upload is never attempted.
     */
    public void setCertificate( TransactionManager tzm, Unit unit ) throws NmmOperationException {
        Map mSshProperties = getSshProperties( tzm, unit );
        setCertificate( tzm, unit, mSshProperties );
    }

    /**
     * Indicate whether the Auth Method support OW certificate upload or not.
     * @param szSshAuthMethods, known for CCM TS - keyonly, keyorpass, passorkey
     * @return true, if szSshAuthMethods isn't empty && supports OW certificate upload
     */
    private boolean isSupportSshAuthMethod( String szSshAuthMethods ) {
        // Case-sensitive match against the three accepted values; any other string returns false,
        // and a null argument throws NullPointerException because equals is called on it.
        if( szSshAuthMethods.equals( "keyonly" )
                || szSshAuthMethods.equals("keyorpass" )
                || szSshAuthMethods.equals("passorkey" ))
            return true;
        else
            return false;
    }

    /**
     * Returns a map from the OID strings of ccmSSHHostKeyHash and ccmSSHHostKeyBB to their current
     * values, enabling SSH on the unit first if needed.
     */
    private Map getSshProperties( TransactionManager tzm, Unit unit ) throws NmmOperationException {
        ThreadAsmpSession session = null;
        Object key = null;
        try {
            key = AsmpConnPoolKeyFactory.createKey( tzm, unit );
            // The finally block returns the session under this same key, so both are declared
            // outside the try and may still be null there if creating the key or borrowing fails.
            session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject( key );
            Set sshConfInfoSet = new HashSet( );
            sshConfInfoSet.add( "ccmSSHAuthMethods" );
            sshConfInfoSet.add( "ccmSSHHostKeyHash" );
            sshConfInfoSet.add( "ccmSSHHostKeyBB" );
            sshConfInfoSet.add( "ccmSSHEnableStatus" );
            MibMap mm = new AsmpMibAccess( session ).get( sshConfInfoSet );

            String szSshHostKeyHash = (String)mm.get( "ccmSSHHostKeyHash" );
            String szSSHHostKeyBB = (String)mm.get( "ccmSSHHostKeyBB" );
            // Status "ready" skips enabling and waiting; "inprogress" skips the set but still
            // waits; any other value, including a missing one, triggers the enable request.
            if( !"ready".equals( mm.get( "ccmSSHEnableStatus" ) ) ) {
                if( !"inprogress".equals( mm.get( "ccmSSHEnableStatus" ) ) ) {
                    Trace.logInfo( TRACE_CONTEXT, "Enabling SSH on ["+unit.getName()+"]" );
                    Map enableSshMap = new HashMap( );
                    enableSshMap.put( "ccmSSHAuthMethods", "keyorpass" );
                    // A non-empty existing hash means the unit already holds a host key, so
                    // "enabledoldkey" keeps it; otherwise a new RSA key pair is generated and its
                    // private key is sent as PEM bytes with "enabledsetkey".
                    if( szSshHostKeyHash != null && !szSshHostKeyHash.equals( "" ) ) {
                        enableSshMap.put( "ccmSSHControl", "enabledoldkey" );
                    }else  {
                        enableSshMap.put( "ccmSSHControl", "enabledsetkey" );
                        KeyPair keyPair = PKIHelper.getKeyPair( );
                        String szPrivateHostKey = PKIHelper.createRSAPrivateKeyPEM(
                                                    (RSAPrivateKey)keyPair.getPrivate( ) );
                        // getBytes uses the platform default charset.
                        enableSshMap.put( "ccmSSHPrivateHostKey", szPrivateHostKey.getBytes( ) );
                    }
                    // Auth methods, control and any private key reach the unit in a single set
                    // call.
                    new AsmpMibAccess( session ).set( enableSshMap );
                }
                // The deadline starts after the set, so the full wait time is spent polling.
                long lEndTime = System.currentTimeMillis( ) + SSH_ENABLE_WAIT_TIME;
                // The do-while sleeps and re-reads at least once, so the status checked below is
                // never the one read before the loop. Example with defaults: a status still
                // "inprogress" after about 10000 ms ends the loop and leads to the exception
                // below.
                do {
                    try { Thread.sleep( SSH_ENABLE_POLL_TIME ); } catch( Exception e ) { }
                    mm = new AsmpMibAccess( session ).get( sshConfInfoSet );
                } while( ( "inprogress".equals( mm.get( "ccmSSHEnableStatus" ) ) )
                         && ( lEndTime >= System.currentTimeMillis( ) ) );
                // Any final status other than "ready", whether still "inprogress" at the deadline
                // or another value, fails the whole call.
                if( !"ready".equals( mm.get( "ccmSSHEnableStatus" ) ) ) {
                    Trace.logInfo( TRACE_CONTEXT, "Unable to enable SSH status=["+(String)mm.get("ccmSSHEnableStatus")+"]");
                    throw new NmmCommunicationException( "request failed or exceeded limit" );
                }
                // Hash and BB are taken from the last poll, because enabling with a new key
                // changes them.
                szSshHostKeyHash = (String)mm.get( "ccmSSHHostKeyHash" );
                szSSHHostKeyBB = (String)mm.get( "ccmSSHHostKeyBB" );
            }
            // Checked on the latest read whether or not the enable path ran, so a unit that was
            // already ready but uses another auth method is switched to "keyorpass".
            if( !isSupportSshAuthMethod( (String)mm.get( "ccmSSHAuthMethods" ))){
                new AsmpMibAccess( session ).set( "ccmSSHAuthMethods", "keyorpass" );                
            }
            // Keys are the OID strings looked up in the MIB tree, not the object names; values may
            // be null if the unit returned none.
            HashMap hMap = new HashMap();
            hMap.put( MibNode.getRoot( ).findDescendent( "ccmSSHHostKeyHash" ).getOid( ).getStringValue( ), szSshHostKeyHash);
            hMap.put( MibNode.getRoot( ).findDescendent( "ccmSSHHostKeyBB" ).getOid( ).getStringValue( ), szSSHHostKeyBB );
            return hMap;
        }catch( NmmOperationException noException ) {
            // An NmmOperationException is rethrown as is so it is not wrapped twice; SNMP, I/O and
            // request failures become NmmCommunicationException, and anything else is logged as an
            // error and wrapped in NmmOperationException.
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
            // A failure to return the session is only logged, so it never replaces the method's
            // result or exception.
            try { AsmpConnectionPool.getInstance( ).returnObject( key, session ); }
            catch( Exception exception ) {
                Trace.logError( TRACE_CONTEXT, "Failed To Return ASMP Connection", exception );
            }
        }
    }
}
