package com.valtarex.dsview.server.nmms.discover;

/**
 * Information found via MIB scan that represents a port entity such as a console, serial port, video port, power, SPC.
 */
class EntityInfo
{
	/**
	 * Entity type codes stored in m_nType; TYPE_UNKNOWN is 0.
	 */
	public static final int TYPE_UNKNOWN = 0;

	public static final int TYPE_DEDICATED_CLI = 1;

	public static final int TYPE_SERIAL_PORT = 2;

	public static final int TYPE_SOL_PORT = 3;

	public static final int TYPE_SPC = 4;

	public static final int TYPE_PMD = 5;

	private int m_nId;

	/**
	 * The id of the entity that this one sits on.
	 */
	private int m_nLayeredOnId;

	private String m_szName;

	private int m_nType;

	EntityInfo(int nId, int nLayeredOnId, String szName, int nType)
	{
		m_nId = nId;
		m_nLayeredOnId = nLayeredOnId;
		m_szName = szName;
		m_nType = nType;
	}

	int getId()
	{
		return m_nId;
	}

	String getName()
	{
		return m_szName;
	}

	int getType()
	{
		return m_nType;
	}

	int getLayeredOnId()
	{
		return m_nLayeredOnId;
	}

}
