/*
 * Describes an integer field whose value must lie within an inclusive range, with read and write
 * flags and a readable summary.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

public class IntDataFieldInfo implements DataFieldInfo {
	private int m_nMin;
	private int m_nMax;
	private String m_szName;
	private boolean m_bReadable,m_bWriteable;

	public IntDataFieldInfo(String szName, int nMin, int nMax, boolean bReadable, boolean bWriteable) {
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
		m_nMin = nMin;
		m_nMax = nMax;
	}

	public boolean validate(Object obj) {
		// A value that does not convert to a number fails. Otherwise its int value is checked
		// against both bounds inclusively; with bounds 0 to 10, 10 passes and 11 fails.
		obj = TypeConversion.asNumber(obj, null);
		if(obj == null) return false;
		if(((Number)obj).intValue() < m_nMin || ((Number)obj).intValue() > m_nMax)
			return false;
		else
			return true;
	}

	public int getType() {
		return 0;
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
		// Access is rw, ro, wo or na according to the readable and writeable flags.
		return "Name: " + getName() + "  Type: " + getType() + "  Access: " + (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na")) + "  Range: " + getLowerBound() + "-" + getUpperBound();
	}
}
