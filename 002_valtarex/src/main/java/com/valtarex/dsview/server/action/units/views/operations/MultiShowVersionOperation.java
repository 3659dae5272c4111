/*
 * Describes a multi-device show-version operation for controller units. getTask builds a
 * ShowVersionTask, each device needs the UNIT_VIEW rule, and the operation id and task name are
 * read from the constructor's map. isApplicable rejects units that OperationTypeHelper marks
 * unsupported for avctShowVersions, then rejects non-controllers, and only then defers to the base
 * class.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.task.ShowVersionTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiShowVersionOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiShowVersionOperation(Map mapData)
	{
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
		boolean bIsControllerDeviceType = false;
		try
		{
			// The SQLException is swallowed, so a failed lookup reports the unit as not a
			// controller.
			bIsControllerDeviceType = unit.isController();
		}
		catch(SQLException sql) {}
		return bIsControllerDeviceType;
	}
	public String getOperation()
	{
		return (String) m_operationData.get("operationId");
	}

	public UnitProcessingTask getTask()
	{
		return new ShowVersionTask();
	}

	public String getTaskName()
	{
		return (String) m_operationData.get("operationTaskName");
	}
	
    public boolean isApplicable(Object obj)
    {
        if (obj instanceof Unit) 
        {
            Unit unit = (Unit) obj;
            
            // This check runs before any database call, so an unsupported unit is rejected without
            // querying isController.
            if (OperationTypeHelper.isUnsupportedUnitOperation(unit, "avctShowVersions")) {
                return false;
            }
        
            try
            {
                if(!unit.isController())
                {
                    return false;
                }
				else
				{
					return super.isApplicable(obj);
				}
            }
            catch (SQLException sql)
            {
                // A database error while checking the unit type makes the operation not
                // applicable.
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
}
