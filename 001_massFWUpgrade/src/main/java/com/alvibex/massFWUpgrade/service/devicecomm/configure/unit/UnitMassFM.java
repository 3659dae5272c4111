/*
 * Holds the per-device settings that sit on top of the inherited Unit: SNMP v1 communities, SNMPv3
 * user, passwords, protocols and security level, OBWI login, the firmware file name and type, and
 * the device and RPC types. Both constructors copy each argument into its field through the
 * setters. The second one also passes a name to setName and accepts a null fileType. The Device
 * reference is not a constructor argument and is attached afterwards through setDevice. Everything
 * else is plain get/set access with no validation.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.unit;

import com.valtarex.dsview.server.model.Unit;
import com.alvibex.massFWUpgrade.model.Device;

public class UnitMassFM extends Unit {
	/**
	 * Named strings for the SNMP version, SHA/MD5 authentication, AES/DES privacy and the three
	 * SNMPv3 security levels. The String fields below are stored as given, and nothing in this
	 * class checks them against these constants.
	 */
	public static final String SNMPV1 = "SNMPv1";
    public static final String SNMPV3 = "SNMPv3";

    public static final String AUTH_PROTOCOL_SHA = "SHA";
    public static final String AUTH_PROTOCOL_MD5 = "MD5";

    public static final String PRIV_PROTOCOL_AES_128 = "AES_128";
    public static final String PRIV_PROTOCOL_AES_192 = "AES_192";
    public static final String PRIV_PROTOCOL_AES_256 = "AES_256";
    public static final String PRIV_PROTOCOL_DES = "DES";

    public static final String SECURITY_LEVEL_NOAUTHNOPRIV = "noAuthNoPriv";
    public static final String SECURITY_LEVEL_AUTHNOPRIV = "authNoPriv";
    public static final String SECURITY_LEVEL_AUTHPRIV = "authPriv";
	/**
	 * Set from nDeviceID by both constructors, so it stays 0 only when a caller passes 0.
	 */
	int deviceID;
	String szIpAddress;
	String szSerialNumber;
	String writeCommunity;
	String readCommunity;
	String obwiUsername;
	String obwiPassword;
	int fileType;
	String fileName;
	String deviceType;
	String rpcType;
	/**
	 * Neither constructor sets this, so it stays null until setDevice is called.
	 */
	Device device;
	
	String snmpv3UserName;
    String snmpv3AuthPassword;
    String snmpv3PrivPassword;
    String snmpv3AuthProtocol;
    String snmpv3PrivProtocol;
    String snmpv3SecurityLevel;
    String snmpProtocol;
	
	/**
	 * In the argument list writeCommunity comes before readCommunity. The other constructor
	 * differs only by an extra name argument after rpcType, so swapping adjacent String arguments
	 * still compiles and silently stores values in the wrong fields.
	 */
	public UnitMassFM(int nDeviceID, String szIpAddress, String szSerialNumber, String writeCommunity, String readCommunity, String obwiUsername,String obwiPassword,String fileName,Integer fileType,String deviceType,String rpcType, String snmpv3UserName, String snmpv3AuthPassword, String snmpv3PrivPassword, String snmpv3AuthProtocol, String snmpv3PrivProtocol, String snmpv3SecurityLevel, String snmpProtocol)
	{
		setDeviceID(nDeviceID);
		setIpAddress(szIpAddress);
	    setSerialNumber(szSerialNumber);
	    setReadCommunity(readCommunity);
	    setWriteCommunity(writeCommunity);
	    setObwiUsername(obwiUsername);
	    setObwiPassword(obwiPassword);
	    setFileName(fileName);
	    // fileType is unboxed to call the int setter here, so passing null throws
	    // NullPointerException. Use the other constructor when no file type is known.
	    setFileType(fileType);
	    setDeviceType(deviceType);
	    setRpcType(rpcType);
	    
	    setSnmpv3UserName(snmpv3UserName);
        setSnmpv3AuthPassword(snmpv3AuthPassword);
        setSnmpv3PrivPassword(snmpv3PrivPassword);
        setSnmpv3AuthProtocol(snmpv3AuthProtocol);
        setSnmpv3PrivProtocol(snmpv3PrivProtocol);
        setSnmpv3SecurityLevel(snmpv3SecurityLevel);
        setSnmpProtocol(snmpProtocol);
	}
	// fileName and fileType are stored like in the other constructor; a null fileType leaves it 0
	public UnitMassFM(int nDeviceID, String szIpAddress, String szSerialNumber, String writeCommunity, String readCommunity, String obwiUsername,String obwiPassword,String fileName,Integer fileType,String deviceType,String rpcType,String name, String snmpv3UserName, String snmpv3AuthPassword, String snmpv3PrivPassword, String snmpv3AuthProtocol, String snmpv3PrivProtocol, String snmpv3SecurityLevel, String snmpProtocol)
	{
		// Like the other constructor, fileName and fileType are stored; name goes to the
		// superclass through setName.
		setDeviceID(nDeviceID);
		setIpAddress(szIpAddress);
	    setSerialNumber(szSerialNumber);
	    setReadCommunity(readCommunity);
	    setWriteCommunity(writeCommunity);
	    setObwiUsername(obwiUsername);
	    setObwiPassword(obwiPassword);
	    setFileName(fileName);
	    // The null check avoids the unboxing NullPointerException that setFileType(int) would
	    // otherwise raise.
	    if (fileType != null) {
	        setFileType(fileType);
	    }
	    setDeviceType(deviceType);
	    setRpcType(rpcType);
	    setName(name);
	    
	    setSnmpv3UserName(snmpv3UserName);
        setSnmpv3AuthPassword(snmpv3AuthPassword);
        setSnmpv3PrivPassword(snmpv3PrivPassword);
        setSnmpv3AuthProtocol(snmpv3AuthProtocol);
        setSnmpv3PrivProtocol(snmpv3PrivProtocol);
        setSnmpv3SecurityLevel(snmpv3SecurityLevel);
        setSnmpProtocol(snmpProtocol);
	}
	
	/**
	 * Neither constructor writes szIpAddress; they call setIpAddress instead, which this class
	 * does not declare. So this returns null unless setSzIpAddress was called.
	 */
	public String getSzIpAddress() {
		return szIpAddress;
	}
	public void setSzIpAddress(String szIpAddress) {
		this.szIpAddress = szIpAddress;
	}
	/**
	 * As with the address, the constructors call setSerialNumber rather than setSzSerialNumber, so
	 * this stays null until setSzSerialNumber is used.
	 */
	public String getSzSerialNumber() {
		return szSerialNumber;
	}
	public void setSzSerialNumber(String szSerialNumber) {
		this.szSerialNumber = szSerialNumber;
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
	
	public String  getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Returns 0 when no file type was set.
	 */
	public int  getFileType() {
		return fileType;
	}
	/**
	 * Takes a primitive, so a caller holding a null Integer fails while unboxing before this body
	 * runs.
	 */
	public void setFileType(int fileType) {
		this.fileType =   fileType;
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getRpcType() {
		return rpcType;
	}
	public void setRpcType(String rpcType) {
		this.rpcType = rpcType;
	}
	public int getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
	public Device getDevice() {
		return device;
	}
	public void setDevice(Device device) {
		this.device = device;
	}
	
	/**
	 * The SNMPv3 user and passwords are kept whatever snmpv3SecurityLevel says, so a unit set to
	 * noAuthNoPriv may still carry credentials here.
	 */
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
	/**
	 * Free text: nothing here limits it to SNMPV1 or SNMPV3.
	 */
	public void setSnmpProtocol(String snmpProtocol) {
		this.snmpProtocol = snmpProtocol;
	}

}
