package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

/**
 * Describes a MAC address field with read and write flags and a readable summary.
 */
public class MacAddrDataFieldInfo implements DataFieldInfo {
	private String m_szName;
	private boolean m_bReadable,m_bWriteable;

	public MacAddrDataFieldInfo(String szName, boolean bReadable, boolean bWriteable) {
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
	}

	public boolean validate(Object obj) {
		// Valid exactly when the value converts to a MAC address; any value that does not convert
		// fails.
		obj = TypeConversion.asMacAddress(obj);
		if(obj != null)
			return true;
		else
			return false;
	}

	public int getType() {
		return 4;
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
