package com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects;

/**
 * Config info of snmp access
 *
 */
public class ConfigSnmpAccess {
	/**
	 * Every field holds text as given, with no parsing or checking here; the fields are public, so
	 * callers may bypass the setters.
	 */
	public String agentSNMPV1AccessIP;
	public String agentSNMPV1AccessType;
	/**
	 * Kept as plain text in memory, and toString is not overridden, so nothing here masks it.
	 */
	public String agentSNMPV1CommunityString;

	/**
	 * @return the agentSNMPV1AccessIP
	 */
	public String getAgentSNMPV1AccessIP() {
		return agentSNMPV1AccessIP;
	}

	/**
	 * @param agentSNMPV1AccessIP
	 *            the agentSNMPV1AccessIP to set
	 */
	public void setAgentSNMPV1AccessIP(String agentSNMPV1AccessIP) {
		this.agentSNMPV1AccessIP = agentSNMPV1AccessIP;
	}

	/**
	 * @return the agentSNMPV1AccessType
	 */
	public String getAgentSNMPV1AccessType() {
		return agentSNMPV1AccessType;
	}

	/**
	 * @param agentSNMPV1AccessType
	 *            the agentSNMPV1AccessType to set
	 */
	public void setAgentSNMPV1AccessType(String agentSNMPV1AccessType) {
		this.agentSNMPV1AccessType = agentSNMPV1AccessType;
	}

	/**
	 * @return the agentSNMPV1CommunityString
	 */
	public String getAgentSNMPV1CommunityString() {
		return agentSNMPV1CommunityString;
	}

	/**
	 * @param agentSNMPV1CommunityString
	 *            the agentSNMPV1CommunityString to set
	 */
	public void setAgentSNMPV1CommunityString(String agentSNMPV1CommunityString) {
		this.agentSNMPV1CommunityString = agentSNMPV1CommunityString;
	}

}
