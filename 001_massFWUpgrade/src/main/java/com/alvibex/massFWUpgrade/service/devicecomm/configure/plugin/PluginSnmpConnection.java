package com.alvibex.massFWUpgrade.service.devicecomm.configure.plugin;

import com.valtarex.genericPduPlugin.network.PluginNetConnection;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class for the creating and managing the snmp connection.
 *
 *
 */
public class PluginSnmpConnection implements PluginNetConnection {

  Logger logger = LoggerFactory.getLogger(PluginSnmpConnection.class);

  /**
   * The constant trace context string.
   */
  public static final String TRACE_CONTEXT = "PluginSnmpSession";

  private String m_szAddress;
  private String m_community;
  private String m_writeCommunity;

  private SnmpPeer m_snmpPeer = null;
  private AbstractMibAccess m_amaMibAccess = null;

  protected static PluginProperties m_glbProps;

  /**
   * m_glbProps is static, so constructing any instance replaces the shared properties reference
   * for all instances.
   */
  public PluginSnmpConnection() {
    m_glbProps = PluginGlobalProperties.getInstance();
  }


  /**
   * Open connection void.
   *
   * @param entityMap the entity map
   * @throws UnknownHostException the unknown host exception
   * @throws IOException          the io exception
   * @throws Exception            the exception
   */
  public void openConnection(Map entityMap) throws UnknownHostException, IOException, Exception,
      NmmOperationException {
    // only create the snmp session if we haven't already got one
    if (m_snmpPeer == null && m_amaMibAccess == null) {
      m_szAddress = (String) entityMap.get("AvctAddress");

      // A missing address fails early with UnknownHostException instead of letting the name lookup
      // run on null.
      if (m_szAddress == null) {
        logger.info(TRACE_CONTEXT, "IP address is not found in entity map.");
        throw new UnknownHostException();
      }

      m_community = Unit.getReadCommunity(entityMap);
      m_writeCommunity = Unit.getWriteCommunity(entityMap);
      try {
        m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
        // Each request allows 2 retries with a 1000 ms timeout, so up to three attempts of about
        // one second each.
        m_snmpPeer.setRetryCount(2);
        m_snmpPeer.setTimeout(1000);
        m_snmpPeer.setCommunity(m_community);
        m_snmpPeer.setWriteCommunity(m_writeCommunity);
        
        m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);
      } catch (Exception e) {
        logger.info("Exception caught", e);
        logger.info(TRACE_CONTEXT, "Failed to create a session for szAddress=" + m_szAddress);
        throw new NmmOperationException();
      }
    }
  }

  /**
   * Unlike the map overload, this one always rebuilds the session, even when one is already open.
   */
  public void openConnection(Unit entityMap) throws UnknownHostException, IOException, Exception,
      NmmOperationException {
    try {
      m_szAddress = entityMap.getIpAddress();
      m_community = entityMap.getReadCommunity();
      m_writeCommunity = entityMap.getWriteCommunity();
      m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
      m_snmpPeer.setRetryCount(2);
      m_snmpPeer.setTimeout(1000);
      m_snmpPeer.setCommunity(m_community);
      m_snmpPeer.setWriteCommunity(m_writeCommunity);

      m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);
    } catch (Exception e) {
      Trace.logError("ApplianceSnmpSession",
          "Failed to construct.  A secure session could not be established.");
      throw new NmmOperationException();
    }
  }

  /**
   * Only drops the references; the shown code calls no close on the peer. It is also identical to
   * cleanup.
   */
  public void closeConnection() throws UnknownHostException, IOException, Exception {
    if (null != m_amaMibAccess) {
      m_amaMibAccess = null;
    }

    if (null != m_snmpPeer) {
      m_snmpPeer = null;
    }
  }

  public String getHostAddress() {
    try {
      InetAddress localHost = InetAddress.getLocalHost();
      byte[] addr = localHost.getAddress();
      String hostName = localHost.getHostName();
      String hostAddress = localHost.getHostAddress();

      return hostAddress;
    } catch (UnknownHostException e) {
      // Falls back to the wildcard address text when the local host cannot be resolved.
      return "0.0.0.0";
    }
  }


  /**
   * Sets only the read community, so this instance has no write community configured.
   */
  public PluginSnmpConnection(Unit unit) throws NmmOperationException {

    try {
      m_szAddress = unit.getIpAddress();
      m_community = unit.getReadCommunity();

      m_snmpPeer = new SnmpPeer(InetAddress.getByName(m_szAddress));
      m_snmpPeer.setRetryCount(2);
      m_snmpPeer.setTimeout(1000);
      m_snmpPeer.setCommunity(m_community);

      m_amaMibAccess = new SnmpMibAccess(m_snmpPeer);
    } catch (Exception e) {
      Trace.logError("ApplianceSnmpSession",
          "Failed to construct.  A secure session could not be established.");
      throw new NmmOperationException();
    }
  }

  /**
   * Get a single value VarBindList object from the appliance.
   *
   * @param vblVBs the vbl v bs
   * @return SnmpResponse SnmpResponse
   */
  public SnmpResponse get(VarBindList vblVBs) {
    // Returns null when no session is open, rather than throwing.
    SnmpResponse resp = null;

    if (null != m_snmpPeer)
      resp = SnmpHelper.get(vblVBs, m_snmpPeer);

    return resp;
  }

  /**
   * Get a single value VarBind object from the appliance.
   *
   * @param vVB the v b
   * @return SnmpResponse SnmpResponse
   */
  public SnmpResponse get(VarBind vVB) {
    SnmpResponse resp = null;

    if (null != m_snmpPeer)
      resp = SnmpHelper.get(vVB, m_snmpPeer);

    return resp;
  }

  /**
   * Get next snmp response.
   *
   * @param vVB the v b
   * @return the snmp response
   */
  public SnmpResponse getNext(VarBind vVB) {
    SnmpResponse resp = null;

    if (null != m_snmpPeer)
      resp = SnmpHelper.getNext(vVB, m_snmpPeer);

    return resp;
  }

  /**
   * Get a collection of values from the appliance.
   *
   * @param s the s
   * @return MibMap mib map
   * @throws SnmpOperationException the snmp operation exception
   */
  public MibMap get(Set s) throws SnmpOperationException {
    // Returns null when there is no mib access, so callers must tell "not connected" apart from an
    // empty result.
    MibMap mm = null;

    if (null != m_amaMibAccess)
      mm = m_amaMibAccess.get(s);

    return mm;
  }

  /**
   * Get a single value from the appliance.
   *
   * @param str the str
   * @return Object object
   * @throws SnmpOperationException the snmp operation exception
   */
  public Object get(String str) throws SnmpOperationException {
    Object obj = null;

    if (null != m_amaMibAccess)
      obj = m_amaMibAccess.get(str);

    return obj;
  }

  /**
   * Gets an appliance's IP address.
   *
   * @return String ip address
   */
  public String getAddress() {
    return m_szAddress;
  }

  /**
   * Accessor method to retrieve this object's SnmpMibAccess object.
   *
   * @return m_amaMibAccess SnmpMibAccess object
   */
  public AbstractMibAccess getMibAccess() {
    return m_amaMibAccess;
  }

  /**
   * Clean up any allocated resources.
   */
  public void cleanup() {
    if (null != m_amaMibAccess)
      m_amaMibAccess = null;

    if (null != m_snmpPeer)
      m_snmpPeer = null;
  }

}
