/*
 * Describes a byte-array data field whose length must lie within an inclusive range, with read and
 * write flags and a readable summary.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

public class BinaryDataFieldInfo implements DataFieldInfo {
	private int m_nMin;
	private int m_nMax;
	private String m_szName;
	private boolean m_bReadable,m_bWriteable;

	public BinaryDataFieldInfo(String szName, int nMin, int nMax, boolean bReadable, boolean bWriteable) {
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
		m_nMin = nMin;
		m_nMax = nMax;
	}

	public boolean validate(Object obj) {
		// A value that cannot be turned into a byte array fails validation. Otherwise the array
		// length is checked against both bounds inclusively; with bounds 0 to 16, a length of 16
		// passes and 17 fails.
		obj = TypeConversion.asByteArray(obj);
		if(obj == null) return false;
		int nLen = ((byte[])obj).length;
		if(nLen < m_nMin || nLen > m_nMax)
			return false;
		else
			return true;
	}

	public int getType() {
		return 5;
	}

	public String getName() {
		return m_szName;
	}

	public int getLowerBound() {
		return m_nMin;
	}

	public int getUpperBound() {
		return m_nMax;
	}

	public boolean isReadable() {
		return m_bReadable;
	}

	public boolean isWriteable() {
		return m_bWriteable;
	}

	public String toString() {
		// The access code is rw, ro, wo or na, derived from the readable and writeable flags.
		return "Name: " + getName() + "  Type: " + getType() + "  Access: " + (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na")) + "  Range: " + getLowerBound() + "-" + getUpperBound();
	}
}
