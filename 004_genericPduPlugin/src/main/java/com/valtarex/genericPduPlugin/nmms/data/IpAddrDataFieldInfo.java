package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

/**
 * Describes an IP address field with read and write flags and a readable summary.
 */
public class IpAddrDataFieldInfo implements DataFieldInfo {
	private String m_szName;
	private boolean m_bReadable,m_bWriteable;

	public IpAddrDataFieldInfo(String szName, boolean bReadable, boolean bWriteable) {
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
	}

	public boolean validate(Object obj) {
		// an empty value is accepted as well
		if(TypeConversion.asIpAddress(obj) == null && TypeConversion.asString(obj,"").length() != 0) return false;
		return true;
	}

	public int getType() {
		return 3;
	}

	public String getName() {
		return m_szName;
	}

	public boolean isReadable() {
		return m_bReadable;
	}

	public boolean isWriteable() {
		return m_bWriteable;
	}

	public String toString() {
		// Access is rw, ro, wo or na according to the readable and writeable flags.
		return "Name: " + getName() + "  Type: " + getType() + "  Access: " + (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na"));
	}
}
