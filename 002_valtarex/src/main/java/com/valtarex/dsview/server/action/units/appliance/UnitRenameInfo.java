/*
 * Plain bean that carries one unit's oid, name and type for a rename, along with a flag that says
 * whether the name may be edited.
 */
package com.valtarex.dsview.server.action.units.appliance;

public class UnitRenameInfo
{
	private long m_lOid;
	private String m_szName;
	private String m_szType;
	/**
	 * Starts as FALSE, so the name counts as editable until setNameReadOnly changes it. The setter
	 * also accepts null.
	 */
	private Boolean m_nameReadOnly = Boolean.FALSE;

	public UnitRenameInfo()
	{
		super();
	}

	public long getOid()
	{
		return m_lOid;
	}

	public void setOid( long lOid )
	{
		m_lOid = lOid;
	}

	public String getName()
	{
		return m_szName;
	}

	public void setName( String szName )
	{
		m_szName = szName;
	}

	public String getType()
	{
		return m_szType;
	}

	public void setType( String szType )
	{
		m_szType = szType;
	}

	public Boolean getNameReadOnly()
	{
		return m_nameReadOnly;
	}

	public void setNameReadOnly( Boolean nameReadOnly )
	{
		m_nameReadOnly = nameReadOnly;
	}

}
