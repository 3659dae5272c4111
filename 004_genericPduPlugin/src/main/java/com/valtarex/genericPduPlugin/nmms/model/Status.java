/*
 * Keeps a map of string status entries together with a timestamp, which is the creation time by
 * default. get and compareEntry read entries and set writes them. The package-private copy
 * constructor makes a new map, so a later set on the copy leaves the original unchanged.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import java.util.HashMap;
import java.util.Set;

public class Status implements Cloneable
{
	private long m_lTimestamp;
	private HashMap m_hmStatus = new HashMap();
	
	public Status()
	{
		this(System.currentTimeMillis());
	}
	
	public Status(long lTimestamp)
	{
		m_lTimestamp = lTimestamp;	
	}
	
	Status(Status sCopy)
	{
		m_lTimestamp = sCopy.m_lTimestamp;
		m_hmStatus = new HashMap(sCopy.m_hmStatus);
	}
	
	public int compareEntry(String szKey, String szAnotherString)
	{
		String szValue = (String)m_hmStatus.get(szKey);
		// A missing key sorts before any value: -1 is returned without comparing.
		if (szValue == null)
			return -1;
		return szValue.compareTo(szAnotherString);
	}
	
	public String get(String szKey, String szDefault)
	{
		String szValue = (String)m_hmStatus.get(szKey);
		if (szValue == null)
		{
			return szDefault;
		}
		return szValue;
	}
	
	public String get(String szKey)
	{
		return (String)m_hmStatus.get(szKey);
	}
	
	public void set(String szKey, String szValue)
	{
		m_hmStatus.put(szKey, szValue);
	}
	
	public Set entries()
	{
		// The entry set is backed by the map, so changes made through it reach this object.
		return m_hmStatus.entrySet();
	}
	
	public long getTimestamp()
	{
		return m_lTimestamp;
	}
	
	public long getAge()
	{
		return System.currentTimeMillis() - m_lTimestamp;
	}
	
	public String toString()
	{
		return m_hmStatus.toString();
	}
}
