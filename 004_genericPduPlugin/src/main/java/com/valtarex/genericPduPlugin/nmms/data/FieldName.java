/*
 * Parses field names of the form name, name[i][j] or name[i.j], with an optional trailing [] that
 * marks a map request. The index parts are kept as a string array. Comparison methods then relate
 * a map request to the indexed scalar fields beneath it. Data sources use isSame for exact
 * matches, and isParent or isChild with getRemenantChildIndex to group child values under a map
 * request.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FieldName {
	private String m_szFullName;
	private String m_szName;
	private String[] m_aszIndex = new String[0];
	private boolean m_bMap;

	public FieldName(String szFullName) {
		m_szFullName = szFullName;
		m_bMap = szFullName.endsWith("[]");
		if(m_bMap) szFullName = szFullName.substring(0,szFullName.length() - 2);
		int nIdx = szFullName.indexOf('[');
		if(nIdx != -1) {
			m_szName = szFullName.substring(0,nIdx);
			// Splits on runs of brackets and dots; for port[1][2][] the name is port and the split
			// of [1][2] gives an empty leading part plus 1 and 2.
			String[] aszIndex = szFullName.substring(nIdx).split("[\\[\\]\\.]+");
			List indexList = new ArrayList(Arrays.asList(aszIndex));
			Iterator iter = indexList.iterator();
			while(iter.hasNext()) {
				String szValue = (String)iter.next();
				// Drops the empty parts the split produces, leaving index 1, 2 in that example.
				if(szValue.length() == 0) iter.remove();
			}
			m_aszIndex = (String[])indexList.toArray(m_aszIndex);
		}
		else {
			m_szName = szFullName;
			m_aszIndex = new String[0];
		}
	}

	public String getFullName() {
		return m_szFullName;
	}

	public boolean isMap() {
		return m_bMap;
	}

	public boolean isScalar() {
		return !m_bMap;
	}

	public String getName() {
		return m_szName;
	}

	public String[] getIndex() {
		return m_aszIndex;
	}
	
	public String getFullIndex() {
		// Joins index parts with dots, so index 1, 2 gives 1.2, and no index gives an empty
		// string.
		if(m_aszIndex.length == 0) return "";
		String szIndex = "";
		for(int x = 0; x < m_aszIndex.length; x++)
			szIndex += "." + m_aszIndex[x];
		return szIndex.substring(1);
	}
	
	public boolean isSame(FieldName fn) {
		// Index parts are compared joined, so a[1.2] and a[1][2] count as the same field, provided
		// both agree on the map marker.
		if(fn.getName().equals(getName()) && fn.getFullIndex().equals(getFullIndex()) && fn.isMap() == isMap()) {
			return true;
		}
		return false;
	}

	public boolean isChild(FieldName fn) {
		return fn.isParent(this);
	}

	public boolean isParent(FieldName fn) {
		// Only a map request can be a parent, and only of a field with the same name whose index
		// is strictly longer and starts with this index; port[1][] is a parent of port[1][2], but
		// not of port[1].
		if(!fn.getName().equals(getName()) || isScalar())
			return false;

		String[] myIndex = getIndex();
		String[] itsIndex = fn.getIndex();
		if(itsIndex.length <= myIndex.length) return false;
		for(int x = 0; x < myIndex.length; x++) {
			if(!myIndex[x].equals(itsIndex[x])) return false;
		}
		return true;
	}
	
	public String getRemenantChildIndex(FieldName fnChild) {
		String[] myIndex = getIndex();
		String[] itsIndex = fnChild.getIndex();
		String szIndex = "";
		// Joins the child's index parts beyond this one's length; for parent port[1][] and child
		// port[1][2][3] the result is 2.3.
		for(int x = myIndex.length; x < itsIndex.length; x++)
			szIndex += "." + itsIndex[x];
		if(szIndex.length() == 0) return "";
		return szIndex.substring(1);
	}
	
}
