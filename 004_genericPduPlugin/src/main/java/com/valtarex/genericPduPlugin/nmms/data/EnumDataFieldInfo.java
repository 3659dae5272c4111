package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes a field whose value must be one of a fixed set of strings.
 */
public class EnumDataFieldInfo implements DataFieldInfo {
	private HashSet m_values = new HashSet();
	private String m_szName;
	private boolean m_bReadable,m_bWriteable;

	public EnumDataFieldInfo(String szName, Collection values, boolean bReadable, boolean bWriteable) {
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
		// The values are copied into this object's own set, so later changes to the passed
		// collection do not affect validation, and duplicates collapse.
		m_values.addAll(values);
	}

	public boolean validate(Object obj) {
		// The value is converted to its string form before the membership test; a value outside
		// the set, or one that does not convert, fails.
		obj = TypeConversion.asString(obj);
		return m_values.contains(obj);
	}

	public int getType() {
		return 2;
	}

	public String getName() {
		return m_szName;
	}

	public Set getValues() {
		// Returns a read-only view, so callers cannot alter the allowed values.
		return Collections.unmodifiableSet(m_values);
	}

	public boolean isReadable() {
		return m_bReadable;
	}

	public boolean isWriteable() {
		return m_bWriteable;
	}

	public String toString() {
		return "Name: " + getName() + "  Type: " + getType() + "  Access: " + (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na")) + "  Values: " + getValues();
	}
}
