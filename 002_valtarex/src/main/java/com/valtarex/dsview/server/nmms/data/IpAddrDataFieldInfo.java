package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

/**
 * DataFieldInfo for a single IP address; an empty value is also valid.
 */
public class IpAddrDataFieldInfo implements DataFieldInfo
{   

	/* The name. */
	private String m_szName;

	/* The readable. */
	private boolean m_bReadable;

	/* The writeable. */
	private boolean m_bWriteable;

	/**
	 * Constructor for an IP Address DataFieldInfo (single)
	 * @param szName the name
	 * @param bReadable readable flag
	 * @param bWriteable the writeable flag
	 */
	public IpAddrDataFieldInfo(String szName, boolean bReadable, boolean bWriteable)
	{
		m_bReadable = bReadable;
		m_bWriteable = bWriteable;
		m_szName = szName;
	}


	public boolean validate(Object obj)
	{
		// An empty string, or any value whose string form is empty, is accepted as "no address".
		return (TypeConversion.asIpAddress(obj) != null || 
				TypeConversion.asString(obj, "").length()==0);
	}


	public int getType()
	{
		// This type code is distinct from the int, enum and binary codes (0, 2, 5).
		return 3;
	}


	public String getName()
	{
		return m_szName;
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
				+ (isReadable() ? (isWriteable() ? "rw" : "ro") : (isWriteable() ? "wo" : "na"));

		return ret;
	}
}
