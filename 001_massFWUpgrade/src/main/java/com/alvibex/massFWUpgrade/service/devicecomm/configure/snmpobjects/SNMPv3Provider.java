/*
 * Sends one SNMP request to a device described by an SNMPv3TargetAddress and returns the library's
 * ResponseEvent. sentEvent builds a "protocol:ip/port" string, then connect opens a new UDP
 * transport and Snmp session and builds either a USM user target or a community target, and
 * sentPDU fills and sends the PDU. The session is held in a field, so each sentEvent call replaces
 * it and disconnect closes only the session from the most recent call.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPv3Provider {
	private static final OID ErrorOID_WrongDigests = new OID(SnmpConstants.usmStatsWrongDigests);
	private static final OID ErrorOID_UnknownUserNames = new OID(SnmpConstants.usmStatsUnknownUserNames);
	private static final OID ErrorOID_UnsupportedSecLevels = new OID(SnmpConstants.usmStatsUnsupportedSecLevels);

	/**
	 * Assigned by every connect call and used by sentPDU to send, so connect must run before
	 * sentPDU.
	 */
	private Snmp snmp = null;
	private SNMPv3TargetAddress targetAddress;
	/**
	 * Compared case-insensitively, so the "v3" default of SNMPv3SecureTargetAddress matches.
	 */
	public static final String SNMP_VERSION3 = "V3";

	public SNMPv3TargetAddress getTargetAddress() {
		return targetAddress;
	}

	public void setTargetAddress(SNMPv3TargetAddress targetAddress) {
		this.targetAddress = targetAddress;
	}

	/**
	 * Send PDU and get response
	 * 
	 * @param address
	 * @param variableBindings
	 * @return
	 * @throws IOException
	 */
	public ResponseEvent sentEvent(SNMPv3TargetAddress address, List<VariableBinding> variableBindings) throws IOException {
		ResponseEvent event = null;

		// With default protocol and port this yields "udp:<ip>/161".
		String ipWithProtocol = getExplicitIp(address);

		Target target = connect(ipWithProtocol, address);
		event = sentPDU(address.getOid(), target, address.getPduType(), variableBindings);
		return event;
	}

	/**
	 * Connects the SNMP manager client with the SNMP agent.
	 * 
	 * @param ipWithProtocol
	 * @throws IOException
	 */
	private Target connect(String ipWithProtocol, SNMPv3TargetAddress address) throws IOException {
		Target target = null;
		Address targetAddress = GenericAddress.parse(ipWithProtocol);
		TransportMapping transport = null;
		transport = new DefaultUdpTransportMapping();

		snmp = new Snmp(transport);
		// Any other version string takes the community path; a V3 address must be an
		// SNMPv3SecureTargetAddress or the cast below throws ClassCastException.
		if (address.getSnmpVersion().equalsIgnoreCase(SNMP_VERSION3)) {
			// A USM with a newly generated local engine ID is added to the process-wide
			// SecurityModels singleton on every connect; the user is registered under userName
			// while the UsmUser itself carries securityName.
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);
			SNMPv3SecureTargetAddress secure = (SNMPv3SecureTargetAddress) address;
			UsmUser user = createUsmUser(secure);
			usm.addUser(new OctetString(secure.getUserName()), user);

			target = createSecureTarget(targetAddress, secure);

		} else {
			target = createCommunityTarget(targetAddress, address.getSnmpVersion(), address.getComunity());
		}

		// The transport must be listening before the send so the agent's reply can be received.
		transport.listen();

		return target;
	}

	private UsmUser createUsmUser(SNMPv3SecureTargetAddress secure) {
		UsmUser user = null;
		// secure level 1: noAuthNoPriv, 2: authNoPriv, otherwise authPriv
		if (1 == secure.getSecureLevel()) {
			user = new UsmUser(new OctetString(secure.getSecurityName()), null, null, null, null);
		} else if (2 == secure.getSecureLevel()) {
			user = new UsmUser(new OctetString(secure.getSecurityName()), secure.getAuthID(), new OctetString(secure.getAuthPassword()), null, null);
		} else {
			user = new UsmUser(new OctetString(secure.getSecurityName()), secure.getAuthID(), new OctetString(secure.getAuthPassword()), secure.getPrivDESID(), new OctetString(secure.getPrivPassword()));
		}
		return user;
	}

	/**
	 * Disconnects the SNMP manager client
	 * 
	 */
	public void disconnect() {
		if (null != snmp) {
			try {
				snmp.close();
			} catch (IOException e) {
				Trace.logError("SNMPv3Provider.disconnect IOException", e.getMessage());
			}
		}
	}

	/**
	 * @param address
	 * @return
	 */
	private String getExplicitIp(SNMPv3TargetAddress address) {
		String protocolTemp = null;
		String portTemp = null;
		// A null or empty protocol falls back to udp; the same rule gives port 161 below.
		if (null != address.getProtocol() && !"".equals(address.getProtocol())) {
			protocolTemp = address.getProtocol();
		} else {
			protocolTemp = "udp";
		}

		if (null != address.getPort() && !"".equals(address.getPort())) {
			portTemp = address.getPort();
		} else {
			portTemp = "161";
		}

		String ipWithProtocol = protocolTemp + ":" + address.getIp() + "/" + portTemp;

		return ipWithProtocol;
	}

	/**
	 * send the PDU PDUType
	 * 
	 * @param oids
	 * @param target
	 * @return
	 * @throws IOException
	 */
	private ResponseEvent sentPDU(ArrayList<String> oids, Target target, int pduType, List<VariableBinding> variableBindings) throws IOException {
		// create the PDU object and add the OID
		if (null == target) {
			// Callers get null here instead of a ResponseEvent.
			return null;
		}
		PDU pdu = null;

		// A version 3 target needs a ScopedPDU; other versions use a plain PDU.
		if (SnmpConstants.version3 == target.getVersion()) {
			pdu = new ScopedPDU();
		} else {
			pdu = new PDU();
		}

		pdu.setType(pduType);
		// SET sends the caller's bindings and ignores the address OIDs; any other type, such as
		// GET, sends one empty-valued binding per OID in list order.
		if (pduType == PDU.SET) {
			pdu.addAll(variableBindings);
		} else {
			for (String oid : oids) {
				pdu.add(new VariableBinding(new OID(oid)));
			}
		}
		// send the PDU
		ResponseEvent response = snmp.send(pdu, target);

		return response;
	}

	/**
	 * Creates a CommunityTarget for SNMP V1 AND V2
	 * 
	 * @param targetAddress
	 * @return CommunityTarget
	 */
	private CommunityTarget createCommunityTarget(Address targetAddress, String version, String comunity) {
		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(comunity));
		target.setAddress(targetAddress);
		// Fixed at 2 retries and 1000 ms, ignoring the retries and timeoutMs held in the address.
		target.setRetries(2);
		target.setTimeout(1000);
		int versionTemp = SnmpConstants.version1;
		// "v1" maps to version1; "v2", "v1/v2" and "v1/v2 for IPv6" map to version2c; any other
		// string throws UnsupportedOperationException, so the initial version1 value is only a
		// placeholder.
		if (version.equalsIgnoreCase("v1")) {
			versionTemp = SnmpConstants.version1;
		} else if (version.equalsIgnoreCase("v2")) {
			versionTemp = SnmpConstants.version2c;
		} else if (version.equalsIgnoreCase("v1/v2")) {
			versionTemp = SnmpConstants.version2c;
		} else if (version.equalsIgnoreCase("v1/v2 for IPv6")) {
			versionTemp = SnmpConstants.version2c;
		} else {
			throw new UnsupportedOperationException("Unsupported SNMP version:" + version);
		}

		target.setVersion(versionTemp);
		return target;

	}

	/**
	 * Creates a UserTarget for SNMP V3
	 * 
	 * @param targetAddress
	 * @return User Target
	 */
	private Target createSecureTarget(Address targetAddress, SNMPv3SecureTargetAddress secure) {
		UserTarget target = new UserTarget();
		target.setVersion(SnmpConstants.version3);
		// The integer is passed straight through; 1, 2 and 3 match SNMP4J's noAuthNoPriv,
		// authNoPriv and authPriv levels.
		target.setSecurityLevel(secure.getSecureLevel());
		target.setSecurityName(new OctetString(secure.getSecurityName()));
		target.setRetries(secure.getRetries());
		// Unlike community targets, these come from the address, which defaults to 2 retries and
		// 4000 ms.
		target.setTimeout(secure.getTimeoutMs());
		target.setAddress(targetAddress);
		return target;
	}

}
