package com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects;

import java.util.ArrayList;

import org.snmp4j.PDU;

/**
 * Holds the address and request settings for one SNMP query; the defaults give udp port 161, v1,
 * community "public" and a GET.
 */
public class SNMPv3TargetAddress {
	String protocol = "udp";

	String ip;

	String port = "161";

	String snmpVersion = "v1";

	/**
	 * Each constructor replaces this list with the caller's, keeping a reference to it, so addOid
	 * changes the caller's list and fails if null was passed.
	 */
	ArrayList<String> oid = new ArrayList<String>();

	String comunity = "public";

	private int retries = 2;

	/**
	 * 4 * 1000 = 4000 ms; only v3 targets use this value and retries.
	 */
	private long timeoutMs = 4 * 1000;

	protected int pduType = PDU.GET;

	/**
	 * @param ip
	 * @param oid
	 */
	public SNMPv3TargetAddress(String ip, ArrayList<String> oid) {
		super();
		this.ip = ip;
		this.oid = oid;
	}

	/**
	 * @param protocol
	 * @param ip
	 * @param oid
	 */
	public SNMPv3TargetAddress(String protocol, String ip, ArrayList<String> oid) {
		super();
		this.protocol = protocol;
		this.ip = ip;
		this.oid = oid;
	}

	/**
	 * @param protocol
	 * @param ip
	 * @param snmpVersion
	 * @param oid
	 */
	public SNMPv3TargetAddress(String protocol, String ip, String snmpVersion, ArrayList<String> oid) {
		super();
		this.protocol = protocol;
		this.ip = ip;
		this.snmpVersion = snmpVersion;
		this.oid = oid;
	}

	/**
	 * @param protocol
	 * @param ip
	 * @param port
	 * @param snmpVersion
	 * @param oid
	 */
	public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, ArrayList<String> oid) {
		super();
		this.protocol = protocol;
		this.ip = ip;
		this.port = port;
		this.snmpVersion = snmpVersion;
		this.oid = oid;
	}

	/**
	 * @param protocol
	 * @param ip
	 * @param port
	 * @param snmpVersion
	 * @param oid
	 * @param comunity
	 */
	public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, ArrayList<String> oid, String comunity) {
		super();
		this.protocol = protocol;
		this.ip = ip;
		this.port = port;
		this.snmpVersion = snmpVersion;
		this.oid = oid;
		this.comunity = comunity;
	}

	/**
	 * @return the oid
	 */
	public ArrayList<String> getOid() {
		return oid;
	}

	/**
	 * @param oid
	 *            the oid to set
	 */
	public void setOid(ArrayList<String> oid) {
		this.oid = oid;
	}

	/**
	 * @param oid
	 *            the oid to add
	 */
	public void addOid(String oid) {
		this.oid.add(oid);
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip
	 *            the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @param protocol
	 *            the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * @return the version
	 */
	public String getSnmpVersion() {
		return snmpVersion;
	}

	/**
	 * @param snmpVersion
	 *            the version to set
	 */
	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	/**
	 * @return the comunity
	 */
	public String getComunity() {
		return comunity;
	}

	/**
	 * @param comunity
	 *            the comunity to set
	 */
	public void setComunity(String comunity) {
		this.comunity = comunity;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("protocol=" + protocol);
		sb.append(",ip" + ip);
		sb.append(",port" + port);
		return sb.toString();
	}

	/**
	 * @return the pduType
	 */
	public int getPduType() {
		return pduType;
	}

	/**
	 * @param pduType
	 *            the pduType to set
	 */
	public void setPduType(int pduType) {
		this.pduType = pduType;
	}

	/**
	 * @return the retries
	 */
	public int getRetries() {
		return retries;
	}

	/**
	 * @param retries
	 *            the retries to set
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * @return the timeoutMs
	 */
	public long getTimeoutMs() {
		return timeoutMs;
	}

	/**
	 * @param timeoutMs
	 *            the timeoutMs to set
	 */
	public void setTimeoutMs(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

}
