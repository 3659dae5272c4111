/*
 * Decides whether the multi-device properties view is offered for a unit. The unit must have at
 * least one category, and the UNIT_CONFIGURE rule must apply to it either directly or through its
 * NMM.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.Unit;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiDevicePropertiesOperation implements ElementViewOperation
{
	private Map m_operationData = new HashMap();

	public MultiDevicePropertiesOperation(Map mapData)
	{
		m_operationData = mapData;
	}

	public Object apply(
		ElementViewNode evn, String[] subset, ElementViewOperationCallback evac)
	{
		return null;
	}

	public boolean isAvailable()
	{
		return true;
	}

	public boolean isApplicable(Object obj)
	{
		if ( obj instanceof Unit )
		{
		    try
		    {
		        // Category list size is never negative, so this test rejects only units with an
		        // empty category list.
		        if ( ((Unit)obj).getCategories().size() <= 0 )
		        {
		            return false;
		        }
		        else
		        {
		            Unit unit = (Unit) obj; 
		            
		            String szRightsRule = "UNIT_CONFIGURE";

		            if (RightsHelper.isRightsRuleApplicable(
		            		szRightsRule, unit)
		                || RightsHelper.isNmmRightsRuleApplicable(
		            		szRightsRule, unit)) {
		                return true;
		            }
		        }
		    }
		    catch( SQLException sqle )
		    {
		        // A database error hides the operation rather than being passed to the caller.
		        return false;
		    }
		}
		
		// Reached for non-Unit objects and for units where neither rights check applies.
		return false;
	}

	public int getMaxAllowed()
	{
		// Together with getMinAllowed, this allows a selection of one unit up to any number of
		// units.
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

	public void addData(String szKey, Object oValue)
	{
	}
}
