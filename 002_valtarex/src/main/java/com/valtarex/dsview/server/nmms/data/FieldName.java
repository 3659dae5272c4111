package com.valtarex.dsview.server.nmms.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A field name that can be indexed, e.g. xyz[x.x.x].
 * A name ending in [] refers to a map field.
 * 
 */
public class FieldName 
{
	private String m_szFullName;
	private String m_szName;
	private String [] m_aszIndex = new String[0];	
	private boolean m_bMap;
	
	/**
	 * Get a FieldName for the fullname (including index)
	 * @param szFullName Fullname including index
	 */
	public FieldName(String szFullName)
	{
		m_szFullName = szFullName;
		
		// The "[]" suffix is stripped before parsing, so "xyz[1.2][]" has map flag set and index
		// {1,2}.
		m_bMap = szFullName.endsWith("[]");
		if(m_bMap)
			szFullName = szFullName.substring(0, szFullName.length()-2);
		
		int nIdx = szFullName.indexOf('[');
		if(nIdx==-1)
		{
			m_szName = szFullName;
			m_aszIndex = new String[] {};
		}
		else
		{
			m_szName = szFullName.substring(0, nIdx);
			// Brackets and dots are all treated as separators, and the empty pieces are removed
			// below. For example, "[1.2]" gives {"1","2"}.
			String [] aszIndex = szFullName.substring(nIdx).split("[\\[\\]\\.]+");
			List indexList = new ArrayList(Arrays.asList(aszIndex));
			Iterator iter = indexList.iterator();
			while(iter.hasNext())
			{
				String szValue = (String)iter.next();
				if(szValue.length()==0)
					iter.remove();
			}
			m_aszIndex = (String [])indexList.toArray(m_aszIndex);
		}
	}	
	/**
	 * Get the full name and index (xyz[x.x.x])
	 * @return The full name and index
	 */
	public String getFullName()
	{
		return m_szFullName;
	}
	/**
	 * Is map field name (aka xyz[] with no index)
	 * @return True if a map
	 */
	public boolean isMap()
	{
		return m_bMap;
	}
	/**
	 * Is a scalar field name (aka the opposite of isMap)
	 * @return True if scalar (does not have map brackets)
	 */
	public boolean isScalar()
	{
		return !m_bMap;
	}
	/**
	 * Get the base field name (without index), aka the xyz in xyz[x.x.x]
	 * @return xyz
	 */
	public String getName()
	{
		return m_szName;
	}
	/**
	 * Get the array of indexes (x.x.x) are represent in an array
	 * @return array of indexes {x, x, x}
	 */
	public String[] getIndex()
	{
		return m_aszIndex;
	}
	/**
	 * Get the full index (xyz[x.x.x] -> x.x.x)
	 * @return full index x.x.x with no map brackets
	 */
	public String getFullIndex()
	{
		if(m_aszIndex.length==0)
			return "";

		String szIndex = "";
		for(int x=0;x<m_aszIndex.length;x++)
			szIndex += "." + m_aszIndex[x];

		// The leading dot is dropped, so {1,2} gives "1.2".
		return szIndex.substring(1);
	}
	/**
	 * Is the passed fieldname an exact match of this one
	 * @return True if xyz[x.x.x] is the same as fn (aka xyz[x.x.x])
	 */
	public boolean isSame(FieldName fn)
	{
		// The map flag is part of identity, so xyz[1] and xyz[1][] differ.
		if(fn.getName().equals(getName()) &&
				fn.getFullIndex().equals(getFullIndex()) &&
				fn.isMap() == isMap())
			return true;

		return false;
	}
	/**
	 * Is this fieldname a child of the passed one
	 * @return True if the passed fieldname is a parent of this one
	 * such as this: xyz[x.x.x.y.y] and passed in: xyz[x.x.x]
	 */
	public boolean isChild(FieldName fn)
	{
		return fn.isParent(this);
	}
	/**
	 * Is this fieldname a parent of the passed one
	 * @return True if this is a map field whose name and index are
	 * the start of the passed one's, such as this: xyz[x.x.x] and
	 * passed in: xyz[x.x.x.y.y.y]
	 */
	public boolean isParent(FieldName fn)
	{
		// Only a map name can be a parent, and the child needs a strictly longer index sharing the
		// same prefix.
		if(!fn.getName().equals(getName()) || isScalar())
			return false;
		
		String [] myIndex = getIndex();
		String [] itsIndex = fn.getIndex();
		
		// Parents have shorter index lengths
		if(itsIndex.length<=myIndex.length)
			return false;
		
		// The parent's index field values should be the same as
		// the child object's
		for(int x=0;x<myIndex.length;x++)
		{
			if(!myIndex[x].equals(itsIndex[x]))
				return false;
		}
		return true;
	}
	
	/**
	 * Get the remenant of the child's index field value
	 * <br/><b>SecurityDoc:</b> n/a
	 * If a fn[x.x.x] and fnChild[x.x.x.z.z] then
	 * the remenant is z.z
	 * @param fnChild child index (e.g. fn.isParent(fnChild))
	 * @return remenants of child index
	 */
	public String getRemenantChildIndex(FieldName fnChild)
	{
		String [] myIndex = getIndex();
		String [] itsIndex = fnChild.getIndex();
		String szIndex = "";
		// An index that is not longer gives an empty remnant.
		for(int x=myIndex.length;x<itsIndex.length;x++)
			szIndex += "." + itsIndex[x];
		
		if(szIndex.length()==0)
			return "";
		
		return szIndex.substring(1);
	}
}
