package com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects;

/**
 * Config info of snmp V3 Simple
 *
 */
public class ConfigSnmpv3Simple {
	/**
	 * Flags and choices are strings too, so comparisons elsewhere must agree on exact spelling and
	 * case.
	 */
	public String agentV3UserEnabled;
	public String agentSNMPV3UserName;
	public String agentV3Authentication;
	/**
	 * The auth and privacy secrets sit in public fields as plain strings, so any code holding the
	 * object can read or change them.
	 */
	public String agentSNMPV3AuthenticationSecret;
	public String agentV3Privacy;
	public String agentSNMPV3PrivacySecret;
	/**
	 * All seven fields start as null; nothing here ties the enabled flag to the other fields being
	 * filled.
	 */
	public String agentV3Access;

	/**
	 * @return the agentV3UserEnabled
	 */
	public String getAgentV3UserEnabled() {
		return agentV3UserEnabled;
	}

	/**
	 * @param agentV3UserEnabled
	 *            the agentV3UserEnabled to set
	 */
	public void setAgentV3UserEnabled(String agentV3UserEnabled) {
		this.agentV3UserEnabled = agentV3UserEnabled;
	}

	/**
	 * @return the agentSNMPV3UserName
	 */
	public String getAgentSNMPV3UserName() {
		return agentSNMPV3UserName;
	}

	/**
	 * @param agentSNMPV3UserName
	 *            the agentSNMPV3UserName to set
	 */
	public void setAgentSNMPV3UserName(String agentSNMPV3UserName) {
		this.agentSNMPV3UserName = agentSNMPV3UserName;
	}

	/**
	 * @return the agentV3Authentication
	 */
	public String getAgentV3Authentication() {
		return agentV3Authentication;
	}

	/**
	 * @param agentV3Authentication
	 *            the agentV3Authentication to set
	 */
	public void setAgentV3Authentication(String agentV3Authentication) {
		this.agentV3Authentication = agentV3Authentication;
	}

	/**
	 * @return the agentSNMPV3AuthenticationSecret
	 */
	public String getAgentSNMPV3AuthenticationSecret() {
		return agentSNMPV3AuthenticationSecret;
	}

	/**
	 * @param agentSNMPV3AuthenticationSecret
	 *            the agentSNMPV3AuthenticationSecret to set
	 */
	public void setAgentSNMPV3AuthenticationSecret(String agentSNMPV3AuthenticationSecret) {
		this.agentSNMPV3AuthenticationSecret = agentSNMPV3AuthenticationSecret;
	}

	/**
	 * @return the agentV3Privacy
	 */
	public String getAgentV3Privacy() {
		return agentV3Privacy;
	}

	/**
	 * @param agentV3Privacy
	 *            the agentV3Privacy to set
	 */
	public void setAgentV3Privacy(String agentV3Privacy) {
		this.agentV3Privacy = agentV3Privacy;
	}

	/**
	 * @return the agentSNMPV3PrivacySecret
	 */
	public String getAgentSNMPV3PrivacySecret() {
		return agentSNMPV3PrivacySecret;
	}

	/**
	 * @param agentSNMPV3PrivacySecret
	 *            the agentSNMPV3PrivacySecret to set
	 */
	public void setAgentSNMPV3PrivacySecret(String agentSNMPV3PrivacySecret) {
		this.agentSNMPV3PrivacySecret = agentSNMPV3PrivacySecret;
	}

	/**
	 * @return the agentV3Access
	 */
	public String getAgentV3Access() {
		return agentV3Access;
	}

	/**
	 * @param agentV3Access
	 *            the agentV3Access to set
	 */
	public void setAgentV3Access(String agentV3Access) {
		this.agentV3Access = agentV3Access;
	}
}
