/*
 * Defines a multi-device operation that performs an IPMI soft shutdown on target devices, using an
 * IpmiControlTask with control value 5. It follows the same applicability chain as the other IPMI
 * operations: target device, base class check, an Nmm, an "Ipmi" feature interface, and a positive
 * support answer for the unit. The id and task name are read from the constructor's map.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.IpmiControlTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiIpmiShutdownOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiIpmiShutdownOperation(Map mapData)
	{
		// The map is shared with the caller, not copied. The "operationId" and "operationTaskName"
		// entries must be in it before getOperation or getTaskName is called.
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
            // A SQLException leaves the result at false, so units of unknown type are rejected
            // here.
            bIsTargetDeviceType = unit.isTargetDevice();
        }
        catch (SQLException sql)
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
		IpmiControlTask task = new IpmiControlTask();
		
		// IPMI control code for soft shutdown
		task.setIpmiControl(5);
		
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
				// The method returns false as soon as one check fails. For example, a target
				// device with no Nmm returns false before the IPMI interface is looked up.
				if (unit.isTargetDevice() != true)
					return false;
	            
	            if (super.isApplicable(obj) != true)
	            	return false;
	            
				Nmm nmm = unit.getNmm();
				
				if (nmm == null)
					return false;
				
		        IpmiFeatureInterface ifi;
		        ifi = (IpmiFeatureInterface)nmm.getFeatureInterface("Ipmi");
		        
		        if (ifi == null)
		        	return false;
		        
			    try
			    {
			    	// Any NmmOperationException during the support query makes the unit
			    	// inapplicable rather than propagating.
			    	if (ifi.isSupported(unit) != true)
			    		return false;
			    }
			    catch (NmmOperationException noe)
			    {
			    	return false;
			    }
	            
	            return true;
			}	
            catch (SQLException sql)
            {
            	// A SQLException from any earlier step also yields false.
            	return false;
            }
        }
        return false;
	}
}
