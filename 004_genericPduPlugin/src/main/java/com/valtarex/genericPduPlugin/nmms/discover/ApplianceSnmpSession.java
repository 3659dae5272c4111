package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

/**
 * This class provides access to SNMP data on a relatively low level, either
 * over ASMP or over plain SNMP. Also provided is access to a higher level
 * MIB access object that enables applications to read SNMP values by name
 * without having to understand the details of where in the MIB the data is
 * stored and how the data is represented.
 */
public class ApplianceSnmpSession {

    private NmmAsmpConnection m_asmpConn = null;
    private String m_szAddress;
    private SnmpPeer m_snmpPeer;
    private AbstractMibAccess m_amaMibAccess;
    private AsmpKey m_asmpKey;

    /**
     * Tries anonymous ASMP first, then plain SNMP; the first that succeeds fills the MIB access
     * and address and returns. If both are disabled or fail, the constructor throws, so a built
     * session always has m_amaMibAccess and m_szAddress set.
     */
    public ApplianceSnmpSession(String szAddress, String szCommunity, 
			 boolean bAnonAsmp, boolean bSnmpv1, Map entityMap) 
    throws NmmOperationException {
        if (bAnonAsmp) {
            try {
                m_asmpConn = new NmmAsmpConnection();
                m_asmpConn.openAnonymousConnection(InetAddress.getByName(szAddress));
                m_amaMibAccess =
                    new AsmpMibAccess(m_asmpConn.getAsmpSession());

                m_szAddress = szAddress;
                // Returning here skips the SNMP peer, so m_snmpPeer stays null on an ASMP session.
                return;
            } catch (Exception ex) {
                // Should we make some other decision based on why the
                // connection failed? Authentication error,
                // communication error
                Trace.logError("ApplianceSnmpSession",
                               "openAnonymousConnection: Exception caught", ex);
            }
        }

        if (bSnmpv1) {
            try {
                m_snmpPeer = new SnmpPeer(InetAddress.getByName(szAddress));
                // Two retries with a 1000 ms timeout allow up to about three requests per
                // operation.
                m_snmpPeer.setRetryCount(2);
                m_snmpPeer.setTimeout(1000);

                if (szCommunity != null) {
                    m_snmpPeer.setCommunity(szCommunity);
                }
                
                // Without an entity map the peer keeps its default version; with one, anything
                // other than "SNMPv3" is forced to v1.
                if( null != entityMap ) {
                	String snmpVersion = getProperty(entityMap, "AvctSNMPversion", "SNMPv1");
                	
                	if( "SNMPv3".equalsIgnoreCase(snmpVersion) ) {
                		updateSNMPv3PeerValues(entityMap);
                		
                	}
                	else {
                		m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v1);                		
                	}
                }

                m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);

                m_szAddress = szAddress;
                return;
            } catch (Exception ex) {

                // Should we make some other decision based on why the
                // connection failed? Authentication error,
                // communication error
                Trace.logError("ApplianceSnmpSession",
                               "Exception caught", ex);
            }
        }

        Trace.logError("ApplianceSnmpSession",
                       "Failed to create a session for szAddress="+szAddress);

        // TODO: Refactor to create an "modifyable" exception
        throw new NmmOperationException();
    }
    
    /**
     * Returns the default only when the key is absent or the map is null; a key mapped to null
     * yields null.
     */
    private static String getProperty(Map entityMap, String propertyName, String defaultValue) {
    	
    	if( null == entityMap ) {
    		return defaultValue;
    	}
    	
    	if( entityMap.containsKey(propertyName) ) {
    		return (String)entityMap.get(propertyName);
    	}
    	
    	return defaultValue;
    }
    
    private void updateSNMPv3PeerValues(Map entityMap) {
    	
    	m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v3);
    	
    	m_snmpPeer.setV3AuthPassword(getProperty(entityMap, "AvctAuthPassword", ""));
    	
    	// Unrecognised auth, privacy or security-level names are silently skipped, leaving the
    	// peer's existing setting.
    	String authProtocol= getProperty(entityMap, "AvctAuthProtocol", "SHA");
    	if( "SHA".equalsIgnoreCase(authProtocol) ) {
    		m_snmpPeer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.SHA);
    	}
    	else if ( "MD5".equalsIgnoreCase(authProtocol) ) {
    		m_snmpPeer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.MD5);
    	}

    	m_snmpPeer.setV3PrivPassword(getProperty(entityMap, "AvctPrivPassword", ""));
    	
    	String privProtocol= getProperty(entityMap, "AvctPrivProtocol", "AES_128");
    	if( "DES".equalsIgnoreCase(privProtocol) ) {
    		m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.DES);
    	}
    	else if ( "AES_128".equalsIgnoreCase(privProtocol) ) {
    		m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_128);
    	}
    	else if ( "AES_192".equalsIgnoreCase(privProtocol) ) {
    		m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_192);
    	}
    	else if ( "AES_256".equalsIgnoreCase(privProtocol) ) {
    		m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_256);
    	}
    	
    	String securityLevel= getProperty(entityMap, "AvctSecurityLevel", "authNoPriv");
    	if( "authNoPriv".equalsIgnoreCase(securityLevel) ) {
    		m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authNoPriv);
    	}
    	else if( "authPriv".equalsIgnoreCase(securityLevel) ) {
    		m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authPriv);
    	}
    	else if( "noAuthNoPriv".equalsIgnoreCase(securityLevel) ) {
    		m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.noAuthNoPriv);
    	}
    	
    	// The same user name serves as both security name and user name.
    	m_snmpPeer.setV3SecurityName(getProperty(entityMap, "AvctUserName", ""));
    	m_snmpPeer.setV3UserName(getProperty(entityMap, "AvctUserName", ""));
    	
    }    

    /**
     * This constructor creates a new session, first trying an anonymous
     * ASMP connection and then falling back to plain SNMP.
     *
     * @param szAddress The IP address of the appliance. Cannot be null.
     * @param szCommunity The SNMP community to use, or null for the default.
     * @exception NmmOperationException Thrown if an operation failed.
     */
    public ApplianceSnmpSession(String szAddress, String szCommunity)
        throws NmmOperationException
    {
    	// Both flags are true and there is no entity map, so the SNMP fallback uses the peer's
    	// default version.
    	this( szAddress, szCommunity, true, true, null );
    } // end of constructor

    /**
     * This constructor creates a new secure ASMP session for the given unit.
     *
     * @param unit The Unit for which a secure session should be created.
     * @exception NmmOperationException Thrown if an operation failed.
     */
    public ApplianceSnmpSession(Unit unit)
        throws NmmOperationException
    {
        try
        {
            m_asmpConn = new NmmAsmpConnection();

            // No fallback here: if the secure connection fails the cause is logged only as text
            // and the constructor throws.
            m_asmpConn.openConnection(unit);

            m_amaMibAccess =
                new AsmpMibAccess(m_asmpConn.getAsmpSession());

            m_szAddress = unit.getIpAddress();
        }
        catch (Exception ex)
        {
            // TODO: Is is valid to really ignore the original exception?
            Trace.logError("ApplianceSnmpSession",
                "Failed to construct, secure session could not be established");
            throw new NmmOperationException();
        }

    } // end of constructor

    /**
     * This method performs an SNMP get for a varbindlist and returns an SNMP response
     * associated with the result of that get.
     *
     * @param vbList The VarBindList object contains the variable bindings needed for the
     *        SNMP get operation.
     * @return SnmpResponse The object that contains the results of the get operatin. If
     *         the get is successful, it will contain the values obtained. If the
     *         get fails, it will contain a reason for the failure.
     */
    public SnmpResponse get(VarBindList vbList) {
		SnmpResponse response = null;
	
		// The ASMP path wins whenever a live ASMP session exists; otherwise the SNMP peer is used,
		// which is null on an ASMP-only session whose session has gone.
		if (m_asmpConn != null && m_asmpConn.getAsmpSession() != null)
		    response = (SnmpResponse) AsmpSnmpHelper.get(vbList, m_asmpConn.getAsmpSession());
		else
		    response = SnmpHelper.get(vbList, m_snmpPeer);
	
		return response;
	    } // end of method

    /**
     * This method performs an SNMP get for a varbind and returns an SNMP response
     * associated with the result of that get.
     *
     * @param vb The VarBind object contains the variable binding needed for the
     *        SNMP get operation.
     * @return SnmpResponse The object that contains the results of the get operatin. If
     *         the get is successful, it will contain the values obtained. If the
     *         get fails, it will contain a reason for the failure.
     */
    public SnmpResponse get(VarBind vb) {
		SnmpResponse response = null;
	
		if (m_asmpConn != null && m_asmpConn.getAsmpSession() != null)
		    response = (SnmpResponse) AsmpSnmpHelper.get(vb, m_asmpConn.getAsmpSession());
		else
		    response = SnmpHelper.get(vb, m_snmpPeer);
	
		return response;
	    } // end of method

    /**
     * This method performs an SNMP getNext for a varbind and returns an SNMP response
     * associated with the result of that getNext.
     *
     * @param vb The VarBind object contains the variable binding needed for the
     *        SNMP getNext operation.
     * @return SnmpResponse The object that contains the results of the getNext operatin. If
     *         the getNext is successful, it will contain the values obtained. If the
     *         get fails, it will contain a reason for the failure.
     */
    public SnmpResponse getNext(VarBind vb) {
		SnmpResponse response = null;
	
		if (m_asmpConn != null && m_asmpConn.getAsmpSession() != null)
		    response = (SnmpResponse) AsmpSnmpHelper.getNext(vb, m_asmpConn.getAsmpSession());
		else
		    response = SnmpHelper.getNext(vb, m_snmpPeer);
	
		return response;
    	} // end of method

    /**
     * This method can return MIB values for one or more MIB objects. The MIB
     * objects are referenced by names in the set.
     *
     * @param setOfNames The names of the MIB objects that should be read.
     * @return MibMap A map from each name to its value.
     * @exception SnmpOperationException Thrown if an SNMP error occurs.
     */
    public MibMap get(Set setOfNames) throws SnmpOperationException
    {
        // Name-based reads go through whichever access object the constructor chose, ASMP or SNMP.
        return m_amaMibAccess.get(setOfNames);
    } // end of method

    /**
     * This method can return the MIB value for a MIB object. The MIB
     * object is referenced by name.
     *
     * @param szObjectName The name of the MIB object that should be read.
     * @return The MIB object's value.
     * @exception SnmpOperationException Thrown if an SNMP error occurs.
     */
    public Object get(String szObjectName) throws SnmpOperationException
    {
        return m_amaMibAccess.get(szObjectName);
    } // end of method

    /**
     * Gets the IP address of the unit this object represents.
     *
     * @return The IP address of the unit.
     */
    public String getAddress()
    {
        return m_szAddress;
    } // end of method

    /**
     * This method is used to release any resources used by this
     * object and this object is not usable after calling this
     * method.
     */
    public void cleanup()
    {            

        // Only the ASMP connection is released; a failure to close is logged and swallowed so
        // cleanup never throws.
        if (m_asmpConn != null && m_asmpConn.getAsmpSession() != null) {

            try {
                m_asmpConn.closeConnection();
            }

            catch (Exception ex) {
                // TODO: On a failure to return an ASMP connection
                // to the pool, what should we do to
                // handle the error?
                Trace.logError("ApplianceSnmpSession:cleanup",
                               "Failed to return ASMP session to pool", ex);
            }
        }
        else if (m_snmpPeer != null ) {
            // TODO: Explicitly clean up the SNMP peer
        }
    } // end of method
}
