/*
 * Defines a multi-device operation that pushes names to controller units via a PushPullNamesTask
 * with direction "pushNames". A unit qualifies only if it is a controller, passes the base class
 * check, and has an Nmm whose "UnitSync" feature interface supports "ManualNamePush". Device
 * rights require "UNIT_CONFIGURE", while the domain rule is "DOMAIN_UNIT_VIEW".
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.task.PushPullNamesTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiPushNamesOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiPushNamesOperation(Map mapData)
	{
		// The caller's map is kept by reference, so the operation id and task name are read from
		// its state at call time.
		m_operationData = mapData;
	}

	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_VIEW";
	}
    
	public String getDeviceRightsRule(Unit unit)
	{
		return "UNIT_CONFIGURE";
	}

	public boolean verifyDeviceType(Unit unit)
	{
		// This is used to verify whether the device is one of
		// the device types specified.
	    boolean bIsControllerDeviceType = false;
	    
	    try
        {
            // A SQLException is swallowed, so a unit of unknown type fails the device-type check.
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
		
		// The same task type serves both directions, and only this string selects push over pull.
		task.setDirection("pushNames");	
		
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
				// The checks stop at the first failure. A non-controller never reaches
				// super.isApplicable or the Nmm lookup.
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
			    	// Support is asked by operation name, not per unit. An NmmOperationException
			    	// is treated as unsupported.
			    	if (usfi.isOperationSupported("ManualNamePush") != true)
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
            	// A SQLException from the earlier checks also makes the unit inapplicable.
            	return false;
            }
        }
        return false;
	}
}
