/*
 * Defines a multi-device operation that pulls names from controller units through a
 * PushPullNamesTask with direction "pullNames". isApplicable accepts a unit only if
 * OperationTypeHelper does not mark "avctPullNames" unsupported for it, the unit is a controller,
 * the base class check passes, and its Nmm has a "UnitSync" feature interface that supports
 * "ManualNamePull". Domain rights require "DOMAIN_UNIT_EDIT", while device rights need only
 * "UNIT_VIEW".
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.task.PushPullNamesTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiPullNamesOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiPullNamesOperation(Map mapData)
	{
		// Stores the caller's map rather than a copy, so the getters read its current entries.
		m_operationData = mapData;
	}

	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_EDIT";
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
            // A SQLException leaves the result false, so the unit is treated as not a controller.
            bIsControllerDeviceType = unit.isController();
        }
        catch(SQLException sql)
        {
        }
	    
	    return bIsControllerDeviceType;
	}
    
	public String getOperation()
	{
		return (String)(m_operationData.get("operationId"));
	}

	public UnitProcessingTask getTask()
	{
		PushPullNamesTask task = new PushPullNamesTask();
		
		// The direction string is the only setting given to the task. MultiPushNamesOperation
		// builds the same task type with "pushNames".
		task.setDirection("pullNames");	
		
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
			
			// This lookup sits outside the try block and runs for every Unit before the controller
			// test. The push operation makes no such lookup.
			if (OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctPullNames") == true)
			{
				return false;
			}
			
			try
			{
				// From here on, each failed check returns false, and the Nmm is fetched only for
				// controllers that pass the base class check.
				if (unit.isController() != true)
					return false;
	            
	            if (super.isApplicable(obj) != true)
	            	return false;
	            
				Nmm nmm = unit.getNmm();
				
				if (nmm == null)
					return false;
				
				UnitSyncFeatureInterface usfi;
				usfi = (UnitSyncFeatureInterface)nmm.getFeatureInterface("UnitSync");
		        
		        if (usfi == null)
		        	return false;
		        
			    try
			    {
			    	// The query names an operation, not the unit, so the answer depends only on
			    	// the feature interface. An NmmOperationException counts as unsupported.
			    	if (usfi.isOperationSupported("ManualNamePull") != true)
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
            	// A SQLException from the controller test or the Nmm lookup also gives false.
            	return false;
            }
        }
        return false;
	}
}
