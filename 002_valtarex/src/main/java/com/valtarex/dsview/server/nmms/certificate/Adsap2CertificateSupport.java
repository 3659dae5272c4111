/*
 * Installs and removes a unit's secure-communication certificate, both on the device and in the
 * database. To install, it generates a key pair and a certificate signed with the system private
 * key, then sends it over a pooled ADSAP2 connection. It stores the result and adds the local ASMP
 * session address to the unit's authorization-server table. Each later step that fails undoes the
 * earlier ones. Removal deletes the database record at once and clears the device on a background
 * thread. Both paths read the table location and unused-slot marker that init loads from
 * configuration.
 */
package com.valtarex.dsview.server.nmms.certificate;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.CertificateFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Adsap2ConnPoolKeyFactory;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.DSViewGlobalCertificates;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.adsap2.Adsap2StatusReply;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.google.inject.Inject;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Adsap2CertificateSupport implements CertificateFeatureInterface
{
    
    /**
     * Injected transaction context, used only by the overloads that take no TransactionManager;
     * each call brackets its work in begin/end.
     */
    @Inject
    protected TransactionManager transaction;
    
    private static final String TRACE_CONTEXT = "Adsap2CertificateSupport";
    /**
     * MessageFormat pattern for the certificate subject; the unit's address replaces {0}.
     */
    private static final String SUBJECT_NAME_FMT = "CN={0}";
    
    /**
     * Base OID of the unit's authorization-server table; "[]" is appended to read the whole table
     * and each entry key is appended to address one slot. Null means init saw no authservers
     * element, and then the table is left alone.
     */
    protected String m_szAddressOid = null;
    protected boolean m_bOrdered = true;
    /**
     * Text that marks a free slot in the authorization-server table; it is compared with each
     * entry's address text and written back when a slot is freed.
     */
    protected String m_szUnusedAddress = null;
    
    /**
     * Reads each child element of the feature configuration. Text and other non-element nodes are
     * skipped, and any element other than authservers aborts init. If authservers appears more
     * than once, the last one's attributes win.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        // read in the features configuration data and populate members
        NodeList featureNodes = interfaceElement.getChildNodes();
        for (int n = 0; n < featureNodes.getLength(); n++) {
            Node featureNode = featureNodes.item(n);
            if (featureNode instanceof Element) {
                Element element = (Element) featureNode;
                String szTagName = element.getTagName();
                if (szTagName.equals("authservers")) {
                    m_szAddressOid = element.getAttribute("addressOid");
                    // Boolean(String) gives true only for a case-insensitive "true"; a missing or
                    // other value gives false.
                    m_bOrdered = new Boolean(element.getAttribute("ordered"));
                    // DOM getAttribute does not return null for a missing attribute, so these
                    // fields stay null only when no authservers element was seen.
                    m_szUnusedAddress = element.getAttribute("unusedAddress");
                } else {
                    throw new ExceptionRequestFailed("Unknown tag: " + szTagName);
                }
            }
        }
    }
    
   
    /**
     * {@inheritDoc}
     */
    public void setCertificate(Unit unit) throws NmmOperationException {        
        // Any failure, including an NmmOperationException from the inner call, marks the
        // transaction rollback-only and is rethrown as a new NmmOperationException. end() runs in
        // finally, so every begin is paired with an end.
        try {
        	transaction.begin();
        	setCertificate(transaction, unit);
        } catch (Exception exception) {
            Trace.logError(TRACE_CONTEXT, "Unable to get database connection", exception);
            transaction.setRollbackOnly();
            throw new NmmOperationException();
        }        
        finally {
			transaction.end();
        }		
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void setCertificate(TransactionManager tzm, Unit unit) throws NmmOperationException {
        // Delegates with no custom extensions, so the generated certificate carries only what
        // PKIHelper adds by default.
        setCertificate(tzm, unit, null);
    }

    
    /**
     * Set certificate for secure communcation to Unit
     * 
     * @param tzm database transaction context
     * @param unit unit
     * @param hmExtensions custom extensions
     * @exception NmmOperationException
     */
    protected void setCertificate(TransactionManager tzm, Unit unit, Map hmExtensions) throws NmmOperationException {
        
        // get DSView System certificate and private key
        X509Certificate x509certDSView = null;
        // Looked up before any connection is borrowed, so a failure here leaves the pools and the
        // unit untouched.
        PrivateKey dsviewPrivateKey = null;
        
        // Built from the unit within the caller's transaction; the same key is used both to borrow
        // the client and to return it.
        Adsap2Key adsap2Key = Adsap2ConnPoolKeyFactory.createKey(tzm, unit);
                
        try {
            Certificate dsviewSysCert = null;
            // The system certificate is the one whose owner is a null server. A missing record
            // throws NmmOperationException, which the SQLException handler does not catch, so it
            // reaches the caller directly.
            dsviewSysCert = Certificate.findByOwner(tzm, (DSViewServer) null);
            if (dsviewSysCert == null) {
                Trace.logInfo(TRACE_CONTEXT, "No Certificate info for DSView System");
                throw new NmmOperationException();
            }
            
            x509certDSView = dsviewSysCert.getX509Certificate();
            dsviewPrivateKey = dsviewSysCert.getPrivateKey();
        } catch (SQLException sqlException) {
            Trace.logError(TRACE_CONTEXT, "Unable to get certificate information", sqlException);
            throw new NmmOperationException();
        }
        
        // generate new keypair for the unit
        KeyPair keyPair = PKIHelper.getKeyPair();
       
        // The subject is CN= followed by the unit's address, and the certificate is signed with
        // the system private key, so it chains to x509certDSView sent alongside it.
        X509Certificate x509Certificate = 
            PKIHelper.generateSignedCertificate(createSubjectName(unit), keyPair, dsviewPrivateKey, hmExtensions);
        PrivateKey privateKey = keyPair.getPrivate();
        // Stays true unless the unit reports TrustAll mode. It decides whether
        // updateAuthorizationServers may overwrite an occupied slot when no free one exists.
        boolean bForceAuthServer = true;
        
        Adsap2Client adsap2Client = null;
        try {
            // send the certificates to the unit
            
            adsap2Client = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject(adsap2Key);

            // Sends the system certificate plus the unit's new certificate and private key in one
            // request; the status code alone decides what follows.
            Adsap2StatusReply reply = adsap2Client.setCertificates(x509certDSView, x509Certificate, privateKey);

            // 0 = success, 260 = unit is in TrustAll mode
            int nStatus = reply.getStatus();
            if (nStatus != 0 && nStatus != 260) {
                Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate. [" + nStatus + "]");
                throw new NmmCommunicationException("Unable to set certificate");
            }        
            
            // In TrustAll mode the generated pair is discarded. The database receives the global
            // appliance certificate and key instead, and the auth-server entry is only added if a
            // free slot or an existing entry allows it.
            if (nStatus == 260) {
                Trace.logInfo(TRACE_CONTEXT, "Unit [" + unit.getName() + "] in TrustAll Mode");        
                x509Certificate = DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate();
                privateKey = DSViewGlobalCertificates.getGlobalDSViewAppliancePrivateKey();   
                bForceAuthServer = false;
            }
            
            // update the database with certificate information
            if (!updateCertDb(tzm, unit, x509Certificate, privateKey)) {        
                // error updating the certificate database
                if (nStatus == 0) {
                    Trace.logInfo(TRACE_CONTEXT, "Clearing certificate on unit");
                    reply = adsap2Client.clearCertificates();
                    if (reply.getStatus() != 0) {
                    	Trace.logError(TRACE_CONTEXT, "Unable to clear certificate on unit");
                    }
                }       
                
                Trace.logError(TRACE_CONTEXT, "Unable to update cert info in db");                
                throw new NmmOperationException();
            } else {     
                // Reloads the unit in the same transaction after the certificate save. The
                // refreshed object is then used for the auth-server update, any rollback deletion
                // and the pool clearing in finally.
                unit = unit.refresh(tzm);

                // Rolls back in reverse order if the auth-server update fails: the database record
                // is deleted first, then the device is cleared when it accepted the certificates.
                // The original exception is rethrown so its type, such as
                // NmmCommunicationException, is kept.
                try {
                    // Write the authorization servers                
                    updateAuthorizationServers(tzm, unit, bForceAuthServer);
                } catch (NmmOperationException noException) {                    
                    // unable to write authorization servers
                    if (!deleteCertDb(tzm, unit)) {
                        Trace.logError(TRACE_CONTEXT, "Unable to delete cert info in db");
                    }
                    
                    if (nStatus == 0) {
                        Trace.logInfo(TRACE_CONTEXT, "Clearing certificate on unit");
                        reply = adsap2Client.clearCertificates();
                        if (reply.getStatus() != 0) {
                        	Trace.logError(TRACE_CONTEXT, "Unable to clear certificate on unit");
                        }
                    }  
                    
                    Trace.logError(TRACE_CONTEXT, "Unable to update authorization servers.");
                    
                    throw noException;
                }                
            }
        } catch (NmmOperationException noException) {
            // Rethrown unchanged so the handlers below do not wrap it; IOException and
            // ExceptionRequestFailed become communication errors, and anything else becomes an
            // operation error.
            throw noException;
        } catch (IOException ioException) {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new NmmCommunicationException(ioException);
        } catch (ExceptionRequestFailed erfException) {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new NmmCommunicationException(erfException);
        } catch (Exception e) {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set certificate.");
            throw new NmmOperationException(e);
        } finally {
            // Runs on success and on every failure after the key pair is made: the client goes
            // back to the pool, then both the ADSAP2 and ASMP pools drop their connections for the
            // unit's address.
            try {
                Adsap2ConnectionPool.getInstance().returnObject(adsap2Key, adsap2Client);
            } catch (Exception e) {
            	Trace.logError(TRACE_CONTEXT, "Unable to return ADSAP2 Connection to pool");
            }
            Adsap2ConnectionPool.clearByAddress(unit.getIpAddress());
            AsmpConnectionPool.clearByAddress(unit.getIpAddress());
        }
    }

    
    /**
     * {@inheritDoc}
     */
    public void clearCertificate(Unit unit) throws NmmOperationException {
        // Same transaction bracket as setCertificate(Unit): any failure marks rollback-only, is
        // rethrown as a new NmmOperationException, and end() always runs.
        try {
        	transaction.begin();
        	clearCertificate(transaction, unit);
        } catch (Exception exception) {
            Trace.logError(TRACE_CONTEXT, "Unable to get database connection", exception);
            transaction.setRollbackOnly();
            throw new NmmOperationException();
        }        
        finally {
			transaction.end();
        }		
    }

    
    /**
     * {@inheritDoc}
     */
    public void clearCertificate(TransactionManager tzm, Unit unit) throws NmmOperationException {
        // Device cleanup runs on a daemon thread at minimum priority, while the database record is
        // deleted right away on the calling thread. The method does not wait for the thread, and
        // the thread's result never affects the outcome here. The ADSAP2 key is built now because
        // the thread has no transaction context.
        Adsap2Key adsap2Key = Adsap2ConnPoolKeyFactory.createKey(tzm, unit);
        
        // The OID and unused marker are copied into the Runnable when it is built, so the thread
        // works with the values current at this moment.
        Thread thread = new Thread(new CertificateRemoval(adsap2Key, unit.getIpAddress(), m_szAddressOid, m_szUnusedAddress), "Certificate Removal");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        thread.start();
        // Runs no matter how the device cleanup goes; only a database failure makes this method
        // throw.
        if (!deleteCertDb(tzm, unit)) {
            Trace.logError(TRACE_CONTEXT, "Unable to delete cert info in db");
            throw new NmmOperationException();
        }    
    }

    
    
    /**
     * Update certificate information in database (record is created if necessary)
     * 
     * @param tzm database transaction
     * @param unit the unit that cert is associated with
     * @param x509Certificate new certificate for unit
     * @param privateKey new private key for unit
     * @return true on success
     */
    protected boolean updateCertDb(TransactionManager tzm, Unit unit, X509Certificate x509Certificate, PrivateKey privateKey) {
        // Creates a new Certificate through the injector and binds it to the unit when none
        // exists, otherwise overwrites the existing record. The return is false only for
        // SQLException; other exceptions propagate to the caller.
        Certificate unitCert = null;
        try { 
            // Lookup Certificate's for Unit and Save to Database
            unitCert = unit.getCertificate(tzm);
            if (unitCert == null) {
                Trace.logInfo(TRACE_CONTEXT, "Creating certificate info for unit.");
                
                unitCert = GlobalInjectService.getService(Certificate.class);
                
                unitCert.setUnit(unit);
            }
         
            unitCert.setX509Certificate(x509Certificate);
            unitCert.setPrivateKey(privateKey);
            unitCert.save(tzm);
            
            return true;            
        } catch (SQLException sqlException) {
            Trace.logError(TRACE_CONTEXT, "Unable to update certificate information", sqlException);
            return false;
        }
    }


    /**
     * Delete certificate information in database
     * 
     * @param tzm database transaction
     * @param unit the unit that cert is associated with
     * @return true on success
     */
    protected boolean deleteCertDb(TransactionManager tzm, Unit unit) {
        // A unit without a certificate record counts as success, so this can be called on any
        // rollback path.
        Certificate unitCert = null;
        try { 
            // Lookup Certificate for Unit and delete it from the Database
            unitCert = unit.getCertificate(tzm);
            if (unitCert == null) {
                Trace.logInfo(TRACE_CONTEXT, "Certificate not defined, none to delete.");
                return true;
            }
         
            unitCert.delete(tzm);
            
            return true;            
        } catch (SQLException sqlException) {
            Trace.logError(TRACE_CONTEXT, "Unable to delete certificate information", sqlException);
            return false;
        }
    }

   
    /**
     * Updates the Unit Authorization server table with the DSView appliance IP Address
     * @param tzm database transaction context
     * @param unit the unit to be updated
     * @param bForce if there are no empty auth server slots force this address in.
     * @throws NmmOperationException if failed to update authorization server table
     */
    protected void updateAuthorizationServers(TransactionManager tzm, Unit unit, boolean bForce) throws NmmOperationException {
        // Walks the table once in MibMap iteration order and collects the slot writes in a map,
        // then sends them in a single set. All matches compare address text exactly. Before the
        // local address is placed, a free slot takes it, an existing copy ends the search, and
        // with bForce the first occupied slot takes it and its old address is carried forward.
        // After placement, carried addresses move into the next slot and push that slot's address
        // on until a free slot absorbs one. Later copies of the local address are cleared.
        ThreadAsmpSession session = null;
        Object key = null;
        
        // Skips the update when init found no authservers configuration; this is not an error.
        if (m_szAddressOid == null || m_szUnusedAddress == null) {
            Trace.logInfo(TRACE_CONTEXT, "No Authorization Servers to be updated.");
        } else {
            try {
            	key = AsmpConnPoolKeyFactory.createKey(tzm, unit);
                session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(key);
                // The address recorded in the table is the local side of this ASMP session, so it
                // matches the interface the unit sees.
                String szAuthServerAddress = session.getLocalIpAddress().getHostAddress();
                
                MibMap mm = (MibMap) new AsmpMibAccess(session).get(m_szAddressOid + "[]");
                Map updateAuthServersMap = new HashMap();
                boolean bAuthServerAdded = false;
                IpAddress ipAddrAuthServerShift = null;
    
                // Loop through the auth server table.
                Iterator iter = mm.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry)iter.next();
                    String szKey = (String) mapEntry.getKey();
                    IpAddress ipAddress = (IpAddress)mapEntry.getValue();
                    String szIpAddress = ipAddress.toString();
                    
                    Trace.logInfo(TRACE_CONTEXT, "AuthServerAddress[" + szKey + "]=[" + szIpAddress + "]");
                                
                    // If not added, Loop until there is an unused entry or the IP address is already in the table
                    if (!bAuthServerAdded) {
                        // place the entry in the unused entry
                        if (szIpAddress.equals(m_szUnusedAddress)) {
                            Trace.logInfo(TRACE_CONTEXT, "Unused position, now filling...");
                            updateAuthServersMap.put(m_szAddressOid + szKey, new IpAddress(szAuthServerAddress));
                            bAuthServerAdded = true;
                            
                        // it is already in the table                                
                        } else if (szIpAddress.equals(szAuthServerAddress)) {
                            Trace.logInfo(TRACE_CONTEXT, "Already in table, done...");
                            bAuthServerAdded = true;
                        } else if (bForce) {
                            // no place to add it, force it in.  
                            Trace.logInfo(TRACE_CONTEXT, "Forcing into table, shifting existing...");
                            ipAddrAuthServerShift = ipAddress;
                            updateAuthServersMap.put(m_szAddressOid + szKey, new IpAddress(szAuthServerAddress));
                            bAuthServerAdded = true;
                        }
                        
                    } else {
                        if (szIpAddress.equals(m_szUnusedAddress)) {
                            Trace.logInfo(TRACE_CONTEXT, "Unused position found.");
                            if (ipAddrAuthServerShift != null) {
                                updateAuthServersMap.put(m_szAddressOid + szKey, ipAddrAuthServerShift);
                                ipAddrAuthServerShift = null;
                            }
                        } else if (szIpAddress.equals(szAuthServerAddress)) {
                            Trace.logInfo(TRACE_CONTEXT, "Already in table, duplicate, clearing...");
                                // A duplicate either receives the carried address, keeping the
                                // shift going one slot further, or is freed when nothing is being
                                // carried.
                                updateAuthServersMap.put(m_szAddressOid + szKey, ipAddrAuthServerShift != null ? ipAddrAuthServerShift : new IpAddress(m_szUnusedAddress));
                                ipAddrAuthServerShift = null;
                        } else if (ipAddrAuthServerShift != null) {
                            Trace.logInfo(TRACE_CONTEXT, "Forcing into table, shifting existing...");
                            updateAuthServersMap.put(m_szAddressOid + szKey, ipAddrAuthServerShift);
                            ipAddrAuthServerShift = ipAddress;
                        }
                    }
                }
                
               
                // No set is sent when the table already holds the local address or there was
                // nowhere to place it.
                if (updateAuthServersMap.size() > 0) {
                    Trace.logInfo(TRACE_CONTEXT, "Making [" + updateAuthServersMap.size() + "] changes to the auth server table.");                        
                    new AsmpMibAccess(session).set(updateAuthServersMap);               
                }                    
            } catch (NmmOperationException noException) {
                throw noException;
            } catch (SnmpOperationException soeException) {
                Trace.logInfo(TRACE_CONTEXT, "Unable to update authorization server.");
                throw new NmmCommunicationException(soeException);
            } catch (IOException ioException) {
                Trace.logInfo(TRACE_CONTEXT, "Unable to update authorization server.");
                throw new NmmCommunicationException(ioException);
            } catch (ExceptionRequestFailed erfException) {
                Trace.logInfo(TRACE_CONTEXT, "Unable to update authorization server.");
                throw new NmmCommunicationException(erfException);
            } catch (Exception exception) {
                Trace.logError(TRACE_CONTEXT, "Unable to update authorization server", exception);
                throw new NmmOperationException(exception);
            } finally {
                // Returns the session even when the borrow or the table access failed; a return
                // failure is only logged, so it never hides the original exception.
                try {
                    AsmpConnectionPool.getInstance().returnObject(key, session);
                } catch (Exception exception) {
                	Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
                }
            }
        }    
    }
    
    /**
     * Creates the certificate subject name
     * 
     * @param unit the unit to use for the name
     * @return certficate subject name
     */
    protected String createSubjectName(Unit unit) {
        // The unit's address text replaces {0}, so the subject is CN= followed by that address.
        return MessageFormat.format(new String(SUBJECT_NAME_FMT), unit.getIpAddress());
    }
    
    /**
     * Background cleanup for clearCertificate. It clears the device certificates first, then
     * removes the local address from the auth-server table. Every failure is only logged, because
     * nothing waits for this thread.
     */
    private class CertificateRemoval implements Runnable {
        private Adsap2Key m_adsap2Key;
        private String m_szUnitIpAddress;
        private String m_szAddressOid;
        private String m_szUnusedAddress;
        
        public CertificateRemoval(Adsap2Key adsap2Key, String szUnitIpAddress, String szAddressOid, String szUnusedAddress) {
            m_adsap2Key = adsap2Key;
            m_szUnitIpAddress = szUnitIpAddress;
            m_szAddressOid = szAddressOid;
            m_szUnusedAddress = szUnusedAddress;
        }
        
        /**
         * Runs the two steps in this order; the table step still runs when the certificate clear
         * fails.
         */
        public void run() {
            clearCertificate();
            removeAuthorizationServer();
        }    

        /**
         * The clear's status reply is not checked. The client is returned and both pools drop
         * their connections for the unit's address whether or not the clear succeeded.
         */
        private void clearCertificate() {
            Adsap2Client adsap2Client = null;
            try {
                adsap2Client = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject(m_adsap2Key);
                adsap2Client.clearCertificates();
            } catch (Exception exception) {
                Trace.logError(TRACE_CONTEXT, "Unable to clear certificate.", exception);
            } finally {
                try {
                    Adsap2ConnectionPool.getInstance().returnObject(m_adsap2Key, adsap2Client);
                } catch (Exception e) {
                	Trace.logError(TRACE_CONTEXT, "Unable to return ADSAP2 Connection to pool", e);
                }            
                
                Adsap2ConnectionPool.clearByAddress(m_szUnitIpAddress);                
                AsmpConnectionPool.clearByAddress(m_szUnitIpAddress);
            }
        }

        /**
         * Unlike updateAuthorizationServers, every slot holding the local address is set back to
         * the unused marker, so duplicates are removed too. The ASMP key comes from the address
         * alone, since no transaction is available on this thread.
         */
        private void removeAuthorizationServer() {
            ThreadAsmpSession session = null;
            
            if (m_szAddressOid == null || m_szUnusedAddress == null) {
                Trace.logInfo(TRACE_CONTEXT, "No Authorization Servers to be removed.");
            } else {
                AsmpKey asmpKey = AsmpConnPoolKeyFactory.createGlobalKey(m_szUnitIpAddress);
                
                try {           
                    session = (ThreadAsmpSession)AsmpConnectionPool.getInstance().borrowObject(asmpKey);
                    String szAuthServerAddress = session.getLocalIpAddress().getHostAddress();
                    
                    MibMap mm = (MibMap) new AsmpMibAccess(session).get(m_szAddressOid + "[]");
                    Map updateAuthServersMap = new HashMap();
        
                    // Loop through the auth server table.
                    Iterator iter = mm.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry mapEntry = (Map.Entry)iter.next();
                        String szKey = (String) mapEntry.getKey();
                        IpAddress ipAddress = (IpAddress)mapEntry.getValue();
                        String szIpAddress = ipAddress.toString();
                        
                        Trace.logInfo(TRACE_CONTEXT, "AuthServerAddress[" + szKey + "]=[" + szIpAddress + "]");
                        
                        // it is already in the table                                
                        if (szIpAddress.equals(szAuthServerAddress)) {
                            Trace.logInfo(TRACE_CONTEXT, "Found address, clearing...");
                            updateAuthServersMap.put(m_szAddressOid + szKey, new IpAddress(m_szUnusedAddress));                                
                        }
                    }                            
                    
                    // Sends nothing when the local address was not in the table.
                    if (updateAuthServersMap.size() > 0) {
                        Trace.logInfo(TRACE_CONTEXT, "Making [" + updateAuthServersMap.size() + "] changes to the auth server table.");                        
                        new AsmpMibAccess(session).set(updateAuthServersMap);
                    }                    
                } catch (Exception exception) {
                    Trace.logError(TRACE_CONTEXT, "Unable to update authorization server", exception);
                } finally {
                    // Gives the session back even after a failed borrow or table update; a failure
                    // here is only logged.
                    try {
                        AsmpConnectionPool.getInstance().returnObject(asmpKey, session);
                    } catch (Exception exception) {
                    	Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
                    }
                }                    
            }   
        }            
    }
}
