/*
 * Holds an oid, a numeric id, a type, a value and a list as a plain bean with no logic.
 */
package com.valtarex.dsview.server.action.units.appliance;

import java.util.List;

public class ConfigurationTemplateInfo
{
	private int m_lOid;
	private int m_lNumid;
	private String m_szType;
	private String m_szValue;
	/**
	 * setList keeps the caller's list itself and getList hands that same list back.
	 */
	private List m_List;
	
	public int getOid()
	{
		return m_lOid;
	}
	
	public void setOid(int lOid)
	{
		m_lOid = lOid;
	}
	
	public int getNumid()
	{
		return m_lNumid;
	}
	
	public void setNumid(int lNumid)
	{
		m_lNumid = lNumid;
	}
	
	public String getType()
	{
		return m_szType;
	}
	
	public void setType(String szType)
	{
		m_szType = szType;
	}
	
	public String getValue()
	{
		return m_szValue;
	}
	
	public void setValue(String szValue)
	{
		m_szValue = szValue;
	}
	
	public List getList()
	{
		return m_List;
	}
	
	public void setList(List fileList)
	{
		m_List = fileList;
	}
}
