/*
 * Holds one port number and the fixed name entered for it; the naming action keeps up to MAX_PORTS
 * of these in its form's fixedNameInfo array.
 */
package com.valtarex.dsview.server.action.system.server.naming;

public class FixedNameInfo
{
	private String m_szFixedName;
	private int m_nPort;
	public static final int MAX_PORTS = 48;
	
	public int getPort()
	{
		return m_nPort;
	}
	
	public void setPort(int nPort)
	{
		m_nPort = nPort;
	}
	
	public String getFixedName()
	{
		return m_szFixedName;
	}
	
	public void setFixedName(String szFixedName)
	{
		m_szFixedName = szFixedName;
	}
	
	public int getMaxPorts()
	{
		return MAX_PORTS;
	}
}
