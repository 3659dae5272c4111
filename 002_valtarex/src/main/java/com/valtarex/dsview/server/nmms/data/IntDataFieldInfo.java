package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

/**
 * DataFieldInfo for integer values within a range.
 */
public class IntDataFieldInfo implements DataFieldInfo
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
	 * Constructor for an int DataFieldInfo
	 * @param szName the name
	 * @param nMin the min value allowed
	 * @param nMax the max value allowed
	 * @param bReadable readable flag
	 * @param bWriteable the writeable flag
	 */
	public IntDataFieldInfo(String szName, int nMin, int nMax, 
			boolean bReadable, boolean bWriteable)
	{
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
		m_nMin = nMin;
		m_nMax = nMax;
	}


	public boolean validate(Object obj)
	{
		obj = TypeConversion.asNumber(obj, null);
		if (obj == null)
			return false;
		// Both bounds are inclusive; comparison is on intValue, so larger longs wrap before being
		// checked.
		return (((Number) obj).intValue() >= m_nMin && ((Number) obj).intValue() <= m_nMax);
	}


	public int getType()
	{
		return 0;
	}


	public String getName()
	{
		return m_szName;
	}


	public int getLowerBound()
	{
		return m_nMin;
	}


	public int getUpperBound()
	{
		return m_nMax;
	}


	public boolean isReadable()
	{
		return m_bReadable;
	}


	public boolean isWriteable()
	{
		return m_bWriteable;
	}


	public String toString()
	{

		String ret = "Name: " + getName() + "  Type: " + getType()
				+ "  Access: "
				+ (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na"))
				+ "  Range: " + getLowerBound() + "-" + getUpperBound();

		return ret;
	}
}
