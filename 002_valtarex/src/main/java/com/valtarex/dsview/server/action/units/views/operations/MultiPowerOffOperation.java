/*
 * Defines a multi-device operation that powers off target devices through a PowerControlTask set
 * to control value 2. A unit is applicable only if it is a target device, passes the base class
 * check, and has an Nmm with a "PowerControl" feature interface that supports it. The operation id
 * and task name come from the map given at construction.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.task.PowerControlTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiPowerOffOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiPowerOffOperation(Map mapData)
	{
		// Stores a reference to the caller's map, so later edits to it are visible to getOperation
		// and getTaskName.
		m_operationData = mapData;
	}

	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_VIEW";
	}
    
	public String getDeviceRightsRule(Unit unit)
	{
		return "UNIT_CONTROL_TD_POWER";
	}
	
	public boolean verifyDeviceType(Unit unit)
	{
	    boolean bIsTargetDeviceType = false;
	    
	    try
        {
            // On a SQLException, the flag stays false and the unit is rejected.
            bIsTargetDeviceType = unit.isTargetDevice();
        }
        catch(SQLException sql)
        {
        }
	    
	    return bIsTargetDeviceType;
	}
    
	public String getOperation()
	{
		return (String)(m_operationData.get("operationId"));
	}

	public UnitProcessingTask getTask()
	{
		PowerControlTask task = new PowerControlTask();
		
		// Power control code for power off
		task.setPowerControl(2);
		
		return task;
	}

	public String getTaskName()
	{
		return (String)(m_operationData.get("operationTaskName"));
	}

	public boolean isApplicable(Object obj)
	{
		if (obj instanceof Unit)
		{
			Unit unit = (Unit)obj;
			
			try
			{
				// Every test returns false on failure. The feature interface is fetched only after
				// the unit has passed the target-device and base class checks and has an Nmm.
				if (unit.isTargetDevice() != true)
					return false;
	            
	            if (super.isApplicable(obj) != true)
	            	return false;
	            
				Nmm nmm = unit.getNmm();
				
				if (nmm == null)
					return false;
				
		        PowerControlFeatureInterface pcfi;
		        pcfi = (PowerControlFeatureInterface)nmm.getFeatureInterface("PowerControl");
		        
		        if (pcfi == null)
		        	return false;
		        
			    // Only a SQLException is caught around this chain, and it falls through to the
			    // final false below.
			    if (pcfi.isSupported(unit) != true)
			    	return false;
	            
	            return true;
			}	
            catch(SQLException sql)
            {
            }
            
            // Reached only when a SQLException was caught above.
            return false;
        }
        return false;
	}
}
