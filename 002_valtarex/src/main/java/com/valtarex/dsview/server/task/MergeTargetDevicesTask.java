/*
 * Packs the settings of a target device merge into the Properties that the UnitProcessingTask base
 * hands to the delegate named in TASK_DELEGATE, AdjustTargetDeviceNamesTaskDelegate. The operation
 * id and rights rule go under fixed keys. Each entry of the operation data map is added with its
 * Long key turned into a decimal string.
 */
package com.valtarex.dsview.server.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Task to merge target devices.
 */
public class MergeTargetDevicesTask extends UnitProcessingTask
{
	private static final String TASK_DELEGATE = 
		"com.valtarex.dsview.server.task.AdjustTargetDeviceNamesTaskDelegate";

	public static final String OPERATION_ID = "OperationId";
	public static final String OPERATION_RIGHTS_RULE = "OperationRightsRule";
		
	private String m_szOperationId ="";
	private String m_szOperationRightsRule ="";
	/**
	 * Keys must be Long and values String, or the casts in getNonUnitProperties throw
	 * ClassCastException; setOperationData may replace the map with null, and then no entries are
	 * added.
	 */
	private Map m_mapOperationData = new HashMap();

	protected String getDelegateName()
	{
		return TASK_DELEGATE;
	}
	
	protected Properties getNonUnitProperties()
	{
		Properties properties = new Properties();
		
		properties.setProperty(OPERATION_ID, m_szOperationId);
		properties.setProperty(OPERATION_RIGHTS_RULE, m_szOperationRightsRule);
		
		if(m_mapOperationData != null)
		{
			Iterator iter = m_mapOperationData.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry me = (Map.Entry)iter.next();
				Long lOid = (Long)me.getKey();
				String szLocationName = (String)me.getValue();
				properties.setProperty(lOid+"", szLocationName);
			}
		}
		
		return properties;
	}
	
	public String getOperationId()
	{
		return m_szOperationId;
	}

	public void setOperationId(String szOperationId)
	{
		m_szOperationId = szOperationId;
	}

	public String getOperationRightsRule()
	{
		return m_szOperationRightsRule;
	}

	public void setOperationRightsRule(String szOperationRightsRule)
	{
		m_szOperationRightsRule = szOperationRightsRule;
	}
	
	public void setOperationData(Map mapOperationData)
	{
		m_mapOperationData = mapOperationData;
	}
	
}
