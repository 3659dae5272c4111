/*
 * Serializable bean for one managed network device: identity and addressing, type and firmware
 * data, SNMP community strings, SNMPv3 credentials, login credentials, a linked Config and the
 * MappingTargetDevices that tie it to mappings. It only stores values; no accessor validates or
 * converts anything.
 */
package com.alvibex.massFWUpgrade.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class Device implements Serializable{
	
	/**
	 * Serial Version UID. 
	 */
	private static final long serialVersionUID = 5907109405476237152L;
	
	/**
	 * A primitive int, so an unset id reads as 0, while the Integer fields below read as null
	 * until set.
	 */
	private int id ;
	private String name ;
	private String location;
	private String ip;
	private String macId;
	private String serialNumber;
	/**
	 * Kept separately from serialNumber; the class sets no rule linking the two values.
	 */
	private String deviceSerialNumber;
	private Integer rpctype;
	/**
	 * createtime and updatetime are plain holders; nothing in this class stamps them, so callers
	 * must set both.
	 */
	private Date createtime;
	private Date updatetime;
	/**
	 * Read and write community strings are separate fields, so each SNMP access level carries its
	 * own value.
	 */
	private String writeCommunity;
	private String readCommunity;
	/**
	 * Credentials are stored and returned exactly as passed in; no accessor transforms them.
	 */
	private String obwiUsername;
	private String obwiPassword;
	private Integer alvibexType;
	private Integer unitOid;
	private String firmwareVersion;
	private String modelType;
	private Config config;
	/**
	 * An Integer, so null means no status has been set; the meaning of its values is not defined
	 * in this class.
	 */
	private Integer  status;
	/* SNMPv3 Fields */
	private String snmpv3UserName;
	private String snmpv3AuthPassword;
	private String snmpv3PrivPassword;
	private String snmpv3AuthProtocol;
	private String snmpv3PrivProtocol;
	private String snmpv3SecurityLevel;
	/**
	 * Held apart from the SNMPv3 fields; nothing here ties its value to which credential set is
	 * filled in.
	 */
	private String snmpProtocol;
	
	/**
	 * Uses the same MappingTargetDevices type as Mapping.targetDevices; the getter hands back the
	 * stored set itself, so a caller's changes act on this Device's collection.
	 */
	private Set<MappingTargetDevices> targetDevices;
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getRpctype() {
		return rpctype;
	}
	public void setRpctype(Integer rpctype) {
		this.rpctype = rpctype;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public Date getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
	public String getWriteCommunity() {
		return writeCommunity;
	}
	public void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}
	public String getReadCommunity() {
		return readCommunity;
	}
	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}
	public String getObwiUsername() {
		return obwiUsername;
	}
	public void setObwiUsername(String obwiUsername) {
		this.obwiUsername = obwiUsername;
	}
	public String getObwiPassword() {
		return obwiPassword;
	}
	public void setObwiPassword(String obwiPassword) {
		this.obwiPassword = obwiPassword;
	}
	public Integer getAlvibexType() {
		return alvibexType;
	}
	public void setAlvibexType(Integer alvibexType) {
		this.alvibexType = alvibexType;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public Config getConfig() {
		return config;
	}
	public void setConfig(Config config) {
		this.config = config;
	}
	
	public String getMacId() {
		return macId;
	}
	public void setMacId(String macId) {
		this.macId = macId;
	}
	
	public Integer getUnitOid() {
		return unitOid;
	}
	public void setUnitOid(Integer unitOid) {
		this.unitOid = unitOid;
	}
	public Set<MappingTargetDevices> getTargetDevices() {
		return targetDevices;
	}
	public void setTargetDevices(Set<MappingTargetDevices> targetDevices) {
		this.targetDevices = targetDevices;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}
	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}
	
	public String getModelType() {
		return modelType;
	}
	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
	/* Getters and Setters for SNMPv3 */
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
