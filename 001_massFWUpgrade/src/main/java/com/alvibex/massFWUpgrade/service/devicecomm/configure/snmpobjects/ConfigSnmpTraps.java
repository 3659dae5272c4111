package com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects;

/**
 * Config info of snmp traps
 *
 */
public class ConfigSnmpTraps {

	/**
	 * All four values are kept as raw strings; any address list format or port range is up to the
	 * code that reads them.
	 */
	public String agentSNMPTrapAddresses;
	/**
	 * Held as text, so a non-numeric port is only caught wherever it is parsed.
	 */
	public String agentSNMPV1TrapsPort;
	public String agentSNMPTrapCommunity;
	/**
	 * No default is set, so every field is null until assigned.
	 */
	public String agentSNMPTrapHeartbeatCfg;

	/**
	 * @return the agentSNMPTrapAddresses
	 */
	public String getAgentSNMPTrapAddresses() {
		return agentSNMPTrapAddresses;
	}

	/**
	 * @param agentSNMPTrapAddresses
	 *            the agentSNMPTrapAddresses to set
	 */
	public void setAgentSNMPTrapAddresses(String agentSNMPTrapAddresses) {
		this.agentSNMPTrapAddresses = agentSNMPTrapAddresses;
	}

	/**
	 * @return the agentSNMPV1TrapsPort
	 */
	public String getAgentSNMPV1TrapsPort() {
		return agentSNMPV1TrapsPort;
	}

	/**
	 * @param agentSNMPV1TrapsPort
	 *            the agentSNMPV1TrapsPort to set
	 */
	public void setAgentSNMPV1TrapsPort(String agentSNMPV1TrapsPort) {
		this.agentSNMPV1TrapsPort = agentSNMPV1TrapsPort;
	}

	/**
	 * @return the agentSNMPTrapCommunity
	 */
	public String getAgentSNMPTrapCommunity() {
		return agentSNMPTrapCommunity;
	}

	/**
	 * @param agentSNMPTrapCommunity
	 *            the agentSNMPTrapCommunity to set
	 */
	public void setAgentSNMPTrapCommunity(String agentSNMPTrapCommunity) {
		this.agentSNMPTrapCommunity = agentSNMPTrapCommunity;
	}

	/**
	 * @return the agentSNMPTrapHeartbeatCfg
	 */
	public String getAgentSNMPTrapHeartbeatCfg() {
		return agentSNMPTrapHeartbeatCfg;
	}

	/**
	 * @param agentSNMPTrapHeartbeatCfg
	 *            the agentSNMPTrapHeartbeatCfg to set
	 */
	public void setAgentSNMPTrapHeartbeatCfg(String agentSNMPTrapHeartbeatCfg) {
		this.agentSNMPTrapHeartbeatCfg = agentSNMPTrapHeartbeatCfg;
	}

}
