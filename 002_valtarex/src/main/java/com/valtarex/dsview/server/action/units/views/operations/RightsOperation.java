/*
 * Element-view operation whose availability is decided once, during construction, from the thread
 * user's domain rights. It applies to units that are controllers or target devices, requires at
 * least one selected element with no upper limit, and is not exclusive.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RightsOperation implements ElementViewOperation
{
	private Map m_operationData = new HashMap();
	private boolean m_bIsAvailable = false;
	
	public RightsOperation()
	{
		init();
	}
	
	public RightsOperation(Map mapData)
	{
		m_operationData = mapData;
		init();
	}

	private void init()
	{
		// Availability is fixed when the object is built, so later changes to the user's domain
		// rights are not reflected. A database error leaves the operation unavailable.
		boolean bIsAvailable = false;
		try
		{
			bIsAvailable = User.getThreadUser().getDomainRights().hasRight(22);
		}
		catch (SQLException sqle) {}
		m_bIsAvailable = bIsAvailable;
		
	}
	
	public Object apply(ElementViewNode evn, String[] subset, ElementViewOperationCallback evac)
	{
		return null;
	}
	public boolean isAvailable()
	{
		return m_bIsAvailable;
	}
	public boolean isApplicable(Object obj)
	{
		// A database error during the type checks leaves the result false.
		boolean bIsApplicable = false;
		try
		{
			Unit unit = (Unit) obj;
			if(unit.isController() || unit.isTargetDevice())
			{
				bIsApplicable = true;
			}
		}
		catch(SQLException sql) {}
		return bIsApplicable;
	}
	
	public int getMaxAllowed() 
	{
		return Integer.MAX_VALUE; 
	}
	public int getMinAllowed()
	{
		return 1;
	}

	public boolean isExclusive()
	{
		return false;
	}
	
	public void addData(String szKey, Object values)
	{
		
	}
}
