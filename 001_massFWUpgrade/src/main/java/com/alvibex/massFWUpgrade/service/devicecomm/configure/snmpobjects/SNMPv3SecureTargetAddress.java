package com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects;

import com.valtarex.protocols.snmp.SnmpPeer;

import java.util.ArrayList;

import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.OID;

/**
 * Adds SNMPv3 user security settings to a target address; connect casts to this class whenever the
 * version is "v3".
 */
public class SNMPv3SecureTargetAddress extends SNMPv3TargetAddress {

	// 1: noAuthNoPriv, 2: authNoPriv, 3: authPriv
	private int secureLevel = 1;
	private String securityName;
	private String userName;
	private String authPassword;
	private String privPassword;
	/**
	 * An unset or unknown auth type resolves to MD5 in getAuthID.
	 */
	private String authType = "MD5";
	private String privDES;
	private OID authID;
	private OID privDESID;
	/**
	 * Hides the parent's snmpVersion field; the overrides below read and write this copy, so the
	 * parent field stays "v1".
	 */
	private String snmpVersion = "v3";

	/**
	 * @param ip
	 * @param oid
	 */
	public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oid) {
		super(ip, oid);
	}

	public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oid, int pduType, int secureLevel, String userName, String securityName, String authPassword, String privPassword, String authType, String privDES) {
		super(ip, oid);
		// Sets pduType directly because the parent constructor leaves it at GET.
		this.pduType = pduType;
		this.secureLevel = secureLevel;
		this.userName = userName;
		this.securityName = securityName;
		this.authPassword = authPassword;
		this.privPassword = privPassword;
		// A null here also resolves to MD5 in getAuthID, since only the exact strings "MD5" and
		// "SHA" are matched.
		this.authType = authType;
		this.privDES = privDES;
	}

	/**
	 * @return the snmpVersion
	 */
	@Override
	public String getSnmpVersion() {
		return snmpVersion;
	}

	/**
	 * @param snmpVersion
	 *            the snmpVersion to set
	 */
	@Override
	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	/**
	 * @return the authType
	 */
	public String getAuthType() {
		return authType;
	}

	/**
	 * @return the privDES
	 */
	public String getPrivDES() {
		return privDES;
	}

	/**
	 * @param privDES
	 *            the privDES to set
	 */
	public void setPrivDES(String privDES) {
		this.privDES = privDES;
	}

	/**
	 * @param authType
	 *            the authType to set
	 */
	public void setAuthType(String authType) {
		this.authType = authType;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the secureLevel
	 */
	public int getSecureLevel() {
		return secureLevel;
	}

	/**
	 * @param secureLevel
	 *            the secureLevel to set
	 */
	public void setSecureLevel(int secureLevel) {
		this.secureLevel = secureLevel;
	}

	/**
	 * @return the securityName
	 */
	public String getSecurityName() {
		return securityName;
	}

	/**
	 * @param securityName
	 *            the securityName to set
	 */
	public void setSecurityName(String securityName) {
		this.securityName = securityName;
	}

	/**
	 * @return the authPassword
	 */
	public String getAuthPassword() {
		return authPassword;
	}

	/**
	 * @param authPassword
	 *            the authPassword to set
	 */
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	/**
	 * @return the privPassword
	 */
	public String getPrivPassword() {
		return privPassword;
	}

	/**
	 * @param privPassword
	 *            the privPassword to set
	 */
	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}

	/**
	 * @return the authID
	 */
	public OID getAuthID() {
		// An explicit setAuthID wins; otherwise the ID is worked out from authType on each call
		// and not cached.
		if (null == authID) {
			OID testAuthID = null;
			if ("MD5".equals(authType)) {
				testAuthID = AuthMD5.ID;
			} else if ("SHA".equals(authType)) {
				testAuthID = AuthSHA.ID;
			} else {
				testAuthID = AuthMD5.ID;
			}
			return testAuthID;
		} else {
			return authID;
		}
	}

	/**
	 * @return the privDESID
	 */
	public OID getPrivDESID() {
		if (null == privDESID) {
			// This local hides the field, so the computed ID is returned but never stored.
			OID privDESID = null;
			// Matched against the enum constant names, case-sensitive; anything unmatched, null
			// included, resolves to DES.
			if (SnmpPeer.enumSNMPv3PrivType.AES_128.name().equals(privDES)) {
				privDESID = PrivAES128.ID;
			} else if (SnmpPeer.enumSNMPv3PrivType.AES_192.name().equals(privDES)) {
				privDESID = PrivAES192.ID;
			} else if (SnmpPeer.enumSNMPv3PrivType.AES_256.name().equals(privDES)) {
				privDESID = PrivAES256.ID;
			} else if ("DES".equals(privDES)) {
				privDESID = PrivDES.ID;
			} else {
				privDESID = PrivDES.ID;
			}
			return privDESID;
		} else {
			return privDESID;
		}
	}

	/**
	 * @param authID
	 *            the authID to set
	 */
	public void setAuthID(OID authID) {
		this.authID = authID;
	}

	/**
	 * @param privDESID
	 *            the privDESID to set
	 */
	public void setPrivDESID(OID privDESID) {
		this.privDESID = privDESID;
	}

	/**
	 * @param securityName
	 *            the name of the security level to set
	 */
	public void setSecurityLevel(String securityName) {
		// Case is ignored, so "authpriv" also maps to 3; unknown names throw and keep the old
		// level.
		if ("NoAuthNoPriv".equalsIgnoreCase(securityName)) {
			this.secureLevel = 1;
		} else if ("AuthNoPriv".equalsIgnoreCase(securityName)) {
			this.secureLevel = 2;
		} else if ("AuthPriv".equalsIgnoreCase(securityName)) {
			this.secureLevel = 3;
		} else {
			throw new UnsupportedOperationException("Unknow securityName.securityName=" + securityName);
		}
	}
}
