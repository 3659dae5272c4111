/*
 * Describes a multi-device reboot for controller units. The operation id and task name come from
 * the constructor's map, and each getTask call builds a fresh RebootApplianceTask. isApplicable
 * accepts a unit only when it is a controller whose NMM supports the Control feature and reports
 * Reboot as supported, and only then defers to the base class check.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.RebootApplianceTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiRebootOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiRebootOperation(Map mapData)
	{
		// Keeps the caller's map itself, so later changes to that map show through getOperation
		// and getTaskName.
		m_operationData = mapData;
	}
	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_VIEW";
	}
	
	public String getDeviceRightsRule(Unit unit)
	{
		return "UNIT_REBOOT";
	}
	public boolean verifyDeviceType(Unit unit)
	{
		boolean bIsControllerDeviceType = false;
		try
		{
			bIsControllerDeviceType = unit.isController();
		}
		catch(SQLException sql) {}
		return bIsControllerDeviceType;
	}
	public String getOperation()
	{
		// Null when the map has no operationId entry.
		return (String) m_operationData.get("operationId");
	}

	public UnitProcessingTask getTask()
	{
		return new RebootApplianceTask();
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
			try
			{
				if(unit.isController())
				{
					Nmm nmm = unit.getNmm();
					if(nmm != null && nmm.isFeatureSupported("Control"))
					{
						ControlFeatureInterface bci = (ControlFeatureInterface)nmm.getFeatureInterface("Control");
						if(bci == null)
						{
							return false;
						}
						try
						{
							// An NmmOperationException from the support query counts as not
							// supported and does not propagate.
							if(!bci.isOperationSupported("Reboot", unit))
							{
								return false;
							}
						}
						catch(NmmOperationException noe)
						{
							return false;
						}
						// The base class rules are applied only after every device-specific check
						// has passed.
						return super.isApplicable(obj);
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			catch(SQLException  sql)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
}
