/*
 * Carries the parameters of a device operation task (an operation id, a rights rule and optional
 * deck data) and names UnitOperationTaskDelegate as the class that does the work.
 * getNonUnitProperties flattens them into one Properties object keyed by OPERATION_ID,
 * OPERATION_RIGHTS_RULE and each deck data key. On the delegate side, processProperty reads the
 * same two keys into fields and puts any other key into its operation data map.
 */
package com.valtarex.dsview.server.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class UnitOperationTask extends UnitProcessingTask
{
	private static final String TASK_DELEGATE = "com.valtarex.dsview.server.task.UnitOperationTaskDelegate";
	
	//The property key(s)
	public static final String OPERATION_ID = "OperationId";
	public static final String OPERATION_RIGHTS_RULE = "OperationRightsRule";
	
	//The member variable(s)
	private String m_szOperationId = "";
	private String m_szOperationRightsRule = "";
	/**
	 * Starts as an empty map, but setOperationDeckData may set it to null; getNonUnitProperties
	 * then skips the deck data.
	 */
	private Map m_mapDeckData = new HashMap();
	
	@Override
	protected String getDelegateName()
	{
		return TASK_DELEGATE;
	}
	
	/**
	 * @see com.valtarex.dsview.server.task.UnitProcessingTask
	 * 
	 * @return The non unit properties associated with this task.
	 */
	@Override
	protected Properties getNonUnitProperties()
	{
		Properties properties = new Properties();
		properties.setProperty(OPERATION_ID, m_szOperationId);
		properties.setProperty(OPERATION_RIGHTS_RULE, m_szOperationRightsRule);
		
		if(m_mapDeckData != null)
		{	
			Iterator iter = m_mapDeckData.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry me = (Map.Entry)iter.next();
				String szProperty = (String) me.getKey();
				Object oPropertyValue = me.getValue();
				// Only String values are copied, because Properties.setProperty takes strings, so
				// entries of any other type are dropped silently. A deck key equal to OperationId
				// or OperationRightsRule overwrites the value set above, since it is written
				// later.
				if(oPropertyValue instanceof String)
				{
					String szPropertyValue = (String) oPropertyValue;
					if(szPropertyValue != null)
					{
						properties.setProperty(szProperty, szPropertyValue);
					}
				}
			}
		}
		
		return properties;
	}
	
	/**
	 * @return the m_szOperationId
	 */
	public String getOperationId()
	{
		return m_szOperationId;
	}


	/**
	 * @param szOperationId the m_szOperationId to set
	 */
	public void setOperationId(String szOperationId)
	{
		this.m_szOperationId = szOperationId;
	}


	/**
	 * @return the m_szOperationRightsRule
	 */
	public String getOperationRightsRule()
	{
		return m_szOperationRightsRule;
	}


	/**
	 * @param szOperationRightsRule the m_szOperationRightsRule to set
	 */
	public void setOperationRightsRule(String szOperationRightsRule)
	{
		this.m_szOperationRightsRule = szOperationRightsRule;
	}


	/**
	 * @param mapDeckData the m_mapDeckData to set
	 */
	public void setOperationDeckData(Map mapDeckData)
	{
		// Keeps the caller's map by reference, so changes the caller makes later appear in
		// properties built afterwards.
		this.m_mapDeckData = mapDeckData;
	}
	
}
