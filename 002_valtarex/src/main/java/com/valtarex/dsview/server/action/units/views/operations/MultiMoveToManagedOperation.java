/*
 * Defines a multi-device operation that moves unmanaged appliances to managed state by returning a
 * plain MoveToManagedTask, which is given no settings here. Rights are fixed strings. The
 * operation id and task name are read from the constructor's map.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.task.MoveToManagedTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiMoveToManagedOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiMoveToManagedOperation(Map mapData)
	{
		// Holds the caller's map by reference, so its contents can change after construction.
		m_operationData = mapData;
	}

	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_VIEW";
	}
    
	public String getDeviceRightsRule(Unit unit)
	{
		return "UNIT_VIEW";
	}
	
	public boolean verifyDeviceType(Unit unit)
	{
		// This is used to verify whether the device is one of
		// the device types specified.
	    boolean bIsControllerDeviceType = false;
	    
	    try
        {
            // The device-type check tests for a controller, while isApplicable tests appliance and
            // unmanaged. A SQLException leaves the result false.
            bIsControllerDeviceType = unit.isController();
        }
        catch(SQLException sql)
        {
        }
	    
	    return bIsControllerDeviceType;
	}
	
	public String getOperation()
	{
		return (String) (m_operationData.get("operationId"));
	}

	public UnitProcessingTask getTask()
	{
		return new MoveToManagedTask();
	}

	public String getTaskName()
	{
		return (String) (m_operationData.get("operationTaskName"));
	}

	public boolean isApplicable(Object obj)
	{
		// Only applies to unmanaged appliances.
		if ((obj != null) && (obj instanceof Unit))
		{
			Unit unit = (Unit)obj;
			
			try
			{
				// Both conditions must hold. A managed appliance, or an unmanaged unit that is not
				// an appliance, returns false. The base class isApplicable is not called here.
				if ((unit.isAppliance() == true) && (unit.isUnManaged() == true))
				{
					return true;
				}
				
				return false;
			}
			catch (Exception ex)
			{
				// Any exception, not only a SQLException, is logged with its message and causes
				// the unit to be rejected.
				Trace.logError( "MultiMoveToManagedOperation", "isApplicable Exception=" + ex.getMessage());
				return false;
			}
		}
		else
			return false;
	}
}
