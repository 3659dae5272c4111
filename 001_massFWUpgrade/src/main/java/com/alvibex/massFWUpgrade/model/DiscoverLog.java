/*
 * Serializable record of the parameters for one device discovery: SNMP community strings, an IPv4
 * range or a single IPv4 or IPv6 address, the IP protocol choice and the same SNMPv3 fields that
 * Device carries. All accessors store and return values unchanged, with no checks between the
 * range ends or between the protocol and address fields.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;

public class DiscoverLog implements Serializable{

	/**
	 * Changing this number makes serialized DiscoverLog objects written with the current value
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive int, so a record whose id was never set reads 0.
	 */
	private int id;
	private String readCommunity;
	private String writeCommunity;
	/**
	 * ipv4from and ipv4to are plain strings; nothing here parses them or checks that the start
	 * comes before the end.
	 */
	private String ipv4from;
	private String ipv4to;
	private String ipv6;
	private String ipv4;
	/**
	 * Stored as free text next to ipv4 and ipv6; which address field applies is left to callers.
	 */
	private String ipProtocol;
	private String snmpv3UserName;
	private String snmpv3AuthPassword;
	private String snmpv3PrivPassword;
	private String snmpv3AuthProtocol;
	private String snmpv3PrivProtocol;
	private String snmpv3SecurityLevel;
	private String snmpProtocol;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getReadCommunity() {
		return readCommunity;
	}
	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}
	public String getWriteCommunity() {
		return writeCommunity;
	}
	public void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}
	public String getIpv4from() {
		return ipv4from;
	}
	public void setIpv4from(String ipv4from) {
		this.ipv4from = ipv4from;
	}
	public String getIpv4to() {
		return ipv4to;
	}
	public void setIpv4to(String ipv4to) {
		this.ipv4to = ipv4to;
	}
	public String getIpv6() {
		return ipv6;
	}
	public void setIpv6(String ipv6) {
		this.ipv6 = ipv6;
	}
	public String getIpv4() {
		return ipv4;
	}
	public void setIpv4(String ipv4) {
		this.ipv4 = ipv4;
	}
	
	public String getIpProtocol() {
		return ipProtocol;
	}
	public void setIpProtocol(String ipProtocol) {
		this.ipProtocol = ipProtocol;
	}
	public String getSnmpv3UserName() {
		return snmpv3UserName;
	}
	public void setSnmpv3UserName(String snmpv3UserName) {
		this.snmpv3UserName = snmpv3UserName;
	}
	public String getSnmpv3AuthPassword() {
		return snmpv3AuthPassword;
	}
	public void setSnmpv3AuthPassword(String snmpv3AuthPassword) {
		this.snmpv3AuthPassword = snmpv3AuthPassword;
	}
	public String getSnmpv3PrivPassword() {
		return snmpv3PrivPassword;
	}
	public void setSnmpv3PrivPassword(String snmpv3PrivPassword) {
		this.snmpv3PrivPassword = snmpv3PrivPassword;
	}
	public String getSnmpv3AuthProtocol() {
		return snmpv3AuthProtocol;
	}
	public void setSnmpv3AuthProtocol(String snmpv3AuthProtocol) {
		this.snmpv3AuthProtocol = snmpv3AuthProtocol;
	}
	public String getSnmpv3PrivProtocol() {
		return snmpv3PrivProtocol;
	}
	public void setSnmpv3PrivProtocol(String snmpv3PrivProtocol) {
		this.snmpv3PrivProtocol = snmpv3PrivProtocol;
	}
	public String getSnmpv3SecurityLevel() {
		return snmpv3SecurityLevel;
	}
	public void setSnmpv3SecurityLevel(String snmpv3SecurityLevel) {
		this.snmpv3SecurityLevel = snmpv3SecurityLevel;
	}
	public String getSnmpProtocol() {
		return snmpProtocol;
	}
	public void setSnmpProtocol(String snmpProtocol) {
		this.snmpProtocol = snmpProtocol;
	}
}
