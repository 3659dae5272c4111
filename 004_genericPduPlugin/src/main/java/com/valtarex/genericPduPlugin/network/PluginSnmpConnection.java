package com.valtarex.genericPduPlugin.network;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.PluginGlobalProperties;
import com.valtarex.genericPduPlugin.utils.PluginProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

/**
 * Holds both a simple SNMP peer and a MIB access object built on it; both are null until a
 * connection is opened.
 */
public class PluginSnmpConnection implements PluginNetConnection {
	// trace context(s)
	public static final String TRACE_CONTEXT = "PluginSnmpSession";

	// text representation of IP address (x.x.x.x)
	private String m_szAddress;
	/**
	 * Read and write communities are applied to the peer whatever the version; with SNMPv3 the v3
	 * settings are added as well.
	 */
	private String m_community;
	private String m_writeCommunity;

	// used for simpler JAVA SNMP calls
	private SnmpPeer m_snmpPeer = null;

	// used for table calls
	private AbstractMibAccess m_amaMibAccess = null;

	/**
	 * Static and shared by all instances; the no-argument constructor overwrites it each time.
	 */
	protected static PluginProperties m_glbProps;
	
	public PluginSnmpConnection() {
		m_glbProps = PluginGlobalProperties.getInstance();
	}

	public void openConnection(Map entityMap) throws UnknownHostException,
			IOException, Exception, NmmOperationException {
		// Returns early once opened, so a second call with a different map keeps the first address
		// and credentials.
		if (m_snmpPeer != null || m_amaMibAccess != null)  return;

		m_szAddress = (String) entityMap.get("AvctAddress");
		if (m_szAddress == null) {
			Trace.logError(TRACE_CONTEXT, "IP Address not found in entity map.");
			throw new UnknownHostException();
		}
		
		m_community = Unit.getReadCommunity(entityMap);
		m_writeCommunity = Unit.getWriteCommunity(entityMap);
		try {
			// Create peer and setup
			m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
			// Two retries with a ten-second timeout, so an unreachable unit can block for about
			// thirty seconds per request.
			m_snmpPeer.setRetryCount(2);
			m_snmpPeer.setTimeout(10000);
			m_snmpPeer.setCommunity(m_community);
			m_snmpPeer.setWriteCommunity( m_writeCommunity );
			
			String snmpVersion = Unit.getSNMPversion(entityMap);
			// Any value other than SNMPv3, including null, falls back to v1; it never selects v2c.
			if ("SNMPv3".equalsIgnoreCase(snmpVersion)) {
				updateSNMPv3PeerValues(entityMap);
			} else {
				m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v1);
			}
			// Create MibAccess
			m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);
		} catch (Exception ex) {
			// Every failure, including an unresolvable host, is turned into NmmOperationException,
			// and the original cause is only logged.
			Trace.logError(TRACE_CONTEXT, "Exception caught", ex);
			Trace.logError(TRACE_CONTEXT,
					"Failed to create a session for szAddress=" + m_szAddress);
			throw new NmmOperationException();
		}
	}
	/**
	 * Unlike the map overload this has no already-open guard and replaces any existing peer.
	 */
	public void openConnection(Unit unit) throws UnknownHostException,
			IOException, Exception, NmmOperationException {
		try {


			m_szAddress = unit.getIpAddress();
			m_community = unit.getReadCommunity();
			m_writeCommunity = unit.getWriteCommunity();
			m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
			m_snmpPeer.setRetryCount(2);
			m_snmpPeer.setTimeout(10000);
			m_snmpPeer.setCommunity(m_community);
			m_snmpPeer.setWriteCommunity( m_writeCommunity );
			
			String snmpVersion = unit.getSNMPversion();
			if ("SNMPv3".equalsIgnoreCase(snmpVersion)) {
				// get the v3 parameters from the unit's entity map
				Map entityMap = unit.getEntityMap();
				updateSNMPv3PeerValues(entityMap);
			} else {
				m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v1);
			}


			// Create MibAccess
			m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);
		} catch (Exception ex) {
			// A construction failure leaves m_snmpPeer set while m_amaMibAccess may still be null,
			// so get methods that check only the peer can still send requests.
			Trace.logError("ApplianceSnmpSession",
					"Failed to construct, secure session could not be established");
			throw new NmmOperationException();
		}
	}

	public void closeConnection() throws UnknownHostException, IOException,
			Exception {
		// Dropping the references is the only cleanup; the peer is not closed explicitly.
		if (m_amaMibAccess != null)
			m_amaMibAccess = null;

		if (m_snmpPeer != null)
			m_snmpPeer = null;
	}
	
	public String getHostAddress() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
		
		    // Get IP Address
		    addr.getAddress();
		
		    // Get hostname
		    addr.getHostName();
		
		    return addr.getHostAddress();
		} catch (UnknownHostException e) {
			return "0.0.0.0";
		}
	}
	/**
	 * Constructor used to create an instance of the appliance session object.
	 */
	public PluginSnmpConnection(Unit unit) throws NmmOperationException{
		// This constructor never sets a write community, so set requests through this peer lack
		// one unless it is set later.
		try {
			m_szAddress = unit.getIpAddress();
			m_community = unit.getReadCommunity();
			m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
			m_snmpPeer.setRetryCount(2);
			m_snmpPeer.setTimeout(10000);
			m_snmpPeer.setCommunity(m_community);
			String snmpVersion = unit.getSNMPversion();
			
			if ("SNMPv3".equalsIgnoreCase(snmpVersion)) {
				// get the v3 parameters from the unit's entity map
				Map entityMap = unit.getEntityMap();
				updateSNMPv3PeerValues(entityMap);
			} else {
				m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v1);
			}

			// Create MibAccess
			m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);
		} catch (Exception ex) {
			Trace.logError("ApplianceSnmpSession",
					"Failed to construct, secure session could not be established");
			throw new NmmOperationException();
		}
		
	}

	/**
	 * Method to perform an SNMP 'get'. Caller is responsible for creating
	 * appropriate MIB objects and processing results.
	 * 
	 * @param vbList
	 *            (as <code>VarBindList</code>) - MIBs to be retrieved
	 * 
	 * @return <code>SnmpResponse<code> object received
	 */
	public SnmpResponse get(VarBindList vbList) {
		// set response if m_snmpPeer is not null
		SnmpResponse response = null;
		// Returns null when no connection is open, so callers cannot tell a closed connection from
		// an empty response.
		if (m_snmpPeer != null){
			response = SnmpHelper.get(vbList, m_snmpPeer);
		}
		return response;
	}

	/**
	 * Method to perform an SNMP 'get'. Caller is responsible for creating
	 * appropriate MIB objects and processing results.
	 * 
	 * @param vb
	 *            (as <code>VarBind</code>) - MIB to be retrieved
	 * 
	 * @return <code>SnmpResponse<code> object received
	 */
	public SnmpResponse get(VarBind vb) {
		// set response if m_snmpPeer is not null
		SnmpResponse response = null;
		if (m_snmpPeer != null){
			response = SnmpHelper.get(vb, m_snmpPeer);
		}
		return response;
	}

	/**
	 * Method to perform an SNMP 'GetNext'. Caller is responsible for creating
	 * appropriate MIB objects and processing results.
	 * 
	 * @param vb
	 *            (as <code>VarBind</code>) - MIB to be retrieved
	 * 
	 * @return <code>SnmpResponse<code> object received
	 */
	public SnmpResponse getNext(VarBind vb) {
		// set response if m_snmpPeer is not null
		SnmpResponse response = null;
		if (m_snmpPeer != null){
			response = SnmpHelper.getNext(vb, m_snmpPeer);
		}
		return response;
	}

	/**
	 * Method to perform an SNMP 'get' using the MIB access object.
	 * 
	 * @param setOfNames
	 *            <code>java.util.Set</code> object containing the
	 *            <code>java.lang.String</code> names of the objects to get.
	 * 
	 * @return <code>MibMap<code> object containing the mapped response values,
	 *         if any.
	 */
	public MibMap get(Set setOfNames) throws SnmpOperationException {
		// set response if m_amaMibAccess is not null
		MibMap mibMap = null;
		// Returns null rather than an empty map when no MIB access exists.
		if (m_amaMibAccess != null)
			mibMap = m_amaMibAccess.get(setOfNames);
		return mibMap;
	}

	/**
	 * Method to perform an SNMP 'get' using the MIB access object.
	 * 
	 * @param szObjectName
	 *            <code>java.lang.String</code> object containing names of the
	 *            object to get.
	 * 
	 * @return <code>Object<code> object containing the resposne 
	 */
	public Object get(String szObjectName) throws SnmpOperationException {
		// set response if m_amaMibAccess is not null
		Object object = null;
		// Returns null when no MIB access exists, the same as an object with no value.
		if (m_amaMibAccess != null)
			object = m_amaMibAccess.get(szObjectName);
		return object;
	}
	/**
	 * Method to return the IP address string.
	 * 
	 * @return <code>String</code> object representing the IP address.
	 */
	public String getAddress() {
		return m_szAddress;
	}

	/**
	 * Method to return the AbstractMibAccess.
	 * 
	 * @return <code>AbstractMibAccess</code> object
	 */
	public AbstractMibAccess getMibAccess() {
		return m_amaMibAccess;
	}

	/**
	 * Method to cleanup all the member variables of this class.
	 */
	public void cleanup() {
		// This does the same as closeConnection, without the checked exceptions.
		if (m_amaMibAccess != null) {
			m_amaMibAccess = null;
		}
		if (m_snmpPeer != null) {
			m_snmpPeer = null;
		}
	}

	/**
	 * Reads the SNMPv3 parameters from the entity map and updates the
	 * SnmpPeer instance
	 * 
	 * @param entityMap
	 */
	private void updateSNMPv3PeerValues(Map entityMap) {

		// Called only after the peer is built, since it sets values directly on m_snmpPeer.
		m_snmpPeer.setSnmpVersion(SnmpPeer.enumSNMPversion.v3);
		m_snmpPeer.setV3AuthPassword(Unit.getAuthPassword(entityMap));
		String authProtocol = Unit.getAuthProtocol(entityMap);
		// An auth protocol other than SHA or MD5 leaves the peer's default auth type in place.
		if ("SHA".equalsIgnoreCase(authProtocol))
			m_snmpPeer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.SHA);
		else if ("MD5".equalsIgnoreCase(authProtocol))
			m_snmpPeer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.MD5);
		m_snmpPeer.setV3PrivPassword(Unit.getPrivPassword(entityMap));
		String privProtocol = Unit.getPrivProtocol(entityMap);
		// An unknown privacy protocol leaves the peer's default privacy type unchanged.
		if ("DES".equalsIgnoreCase(privProtocol))
			m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.DES);
		else if ("AES_128".equalsIgnoreCase(privProtocol))
			m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_128);
		else if ("AES_192".equalsIgnoreCase(privProtocol))
			m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_192);
		else if ("AES_256".equalsIgnoreCase(privProtocol))
			m_snmpPeer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES_256);
		String securityLevel = Unit.getSecurityLevel(entityMap);
		// An unknown security level leaves the peer's default level; the passwords are set either
		// way.
		if ("authNoPriv".equalsIgnoreCase(securityLevel))
			m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authNoPriv);
		else if ("authPriv".equalsIgnoreCase(securityLevel))
			m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.authPriv);
		else if ("noAuthNoPriv".equalsIgnoreCase(securityLevel))
			m_snmpPeer.setV3SecurityLevel(SnmpPeer.enumSNMPv3SecurityLevel.noAuthNoPriv);
		// The same user name from the map is used as both the security name and the user name.
		m_snmpPeer.setV3SecurityName(Unit.getUserName(entityMap));
		m_snmpPeer.setV3UserName(Unit.getUserName(entityMap));
	}

}
