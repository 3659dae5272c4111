package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

/**
 * DataFieldInfo for binary values, bounded by length.
 */
public class BinaryDataFieldInfo implements DataFieldInfo
{

	/* The min. */
	private int m_nMin;

	/* The max. */
	private int m_nMax;

	/* The name. */
	private String m_szName;

	/* The readable. */
	private boolean m_bReadable;

	/* The writeable. */
	private boolean m_bWriteable;

	/**
	 * Constructor for a binary DataFieldInfo
	 * @param szName the name
	 * @param nMin the min length required
	 * @param nMax the max length allowed
	 * @param bReadable readable flag
	 * @param bWriteable the writeable flag
	 */
	public BinaryDataFieldInfo(String szName, int nMin, int nMax, 
			boolean bReadable, boolean bWriteable)
	{
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
		m_nMin = nMin;
		m_nMax = nMax;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.nmm.DataFieldInfo#validate(java.lang.Object)
	 */
	public boolean validate(Object obj)
	{
		// Any value that TypeConversion cannot turn into bytes is invalid.
		obj = TypeConversion.asByteArray(obj);
		if (obj == null)
			return false;

		int nLen = ((byte[]) obj).length;
		// Both bounds are inclusive; AsxrDataSource uses 0 to Integer.MAX_VALUE, so any byte array
		// passes.
		return (nLen >= m_nMin && nLen <= m_nMax);
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.nmm.DataFieldInfo#getType()
	 */
	public int getType()
	{
		// This type code distinguishes binary fields from the other DataFieldInfo kinds, which
		// return 0, 2 and 3.
		return 5;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.nmm.DataFieldInfo#getName()
	 */
	public String getName()
	{
		return m_szName;
	}

	/**
	 * Get the lower bound for this field, aka, the min length allowed
	 * @return int
	 */
	public int getLowerBound()
	{
		return m_nMin;
	}

	/**
	 * Get the upper bound for this field, aka, the max length allowed
	 * @return int
	 */
	public int getUpperBound()
	{
		return m_nMax;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.nmm.DataFieldInfo#isReadable()
	 */
	public boolean isReadable()
	{
		return m_bReadable;
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.service.nmm.DataFieldInfo#isWriteable()
	 */
	public boolean isWriteable()
	{
		return m_bWriteable;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{

		// The access code is "rw", "ro", "wo" or "na", taken from the two flags.
		String ret = "Name: " + getName() + "  Type: " + getType()
				+ "  Access: "
				+ (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na"))
				+ "  Range: " + getLowerBound() + "-" + getUpperBound();

		return ret;
	}
}
