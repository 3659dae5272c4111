/*
 * Builds the field definitions once, in init: there is one per direct "field" child of the config
 * element, each made by the subclass's createFieldData. getFieldInfo then matches a requested name
 * against these definitions in configuration order. init must run first.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for DataSource implementations whose fields are defined by
 * "field" child elements of the configuration element.
 */
public abstract class AbstractDataSource implements DataSource 
{
	/**
	 * Null until init runs, so calling getFieldInfo before init fails on the null list.
	 */
	private List m_fieldDataList; 
	
	public void init(Element config) throws ExceptionRequestFailed
	{
		List fieldDataList = new ArrayList();
		NodeList nl = config.getChildNodes();
		for(int x=0; x < nl.getLength();x++)
		{
			Node n = nl.item(x);
			// Text, comment and other non-element nodes are skipped, as are elements with any
			// other tag.
			if(n instanceof Element)
			{
				String szTag = ((Element)n).getTagName();
				if(szTag.equals("field"))
				{
					fieldDataList.add(createFieldData((Element)n));
				}
			}
		}
		// Made unmodifiable so subclasses reading getFieldDataList cannot alter the configured
		// definitions.
		m_fieldDataList=Collections.unmodifiableList(fieldDataList);
	}
	
	protected abstract AbstractFieldData createFieldData(Element config) throws ExceptionRequestFailed ;
	
	/**
	 * @return Returns the fieldDataList.
	 */
	protected List getFieldDataList() 
	{
		return m_fieldDataList;
	}
	
	public DataFieldInfo getFieldInfo(Unit unit, String szName) 
	{
		DataFieldInfo dfi = null;
		AbstractFieldData afd = null;
		Iterator iter = null;
		FieldName fn = new FieldName(szName);
		iter = getFieldDataList().iterator();
		while(iter.hasNext())
		{
			afd = (AbstractFieldData) iter.next();
			// The first definition in list order wins, and a name that is a child or parent of a
			// configured field also matches, so an earlier related entry can shadow a later exact
			// one.
			if(afd.isSame(fn) || afd.isChild(fn) || afd.isParent(fn))
			{ 
				dfi=afd.getFieldInfo();
				break;
			}
		}		
		// Null when nothing matches, including when the config had no field elements.
		return dfi;
	}
}
