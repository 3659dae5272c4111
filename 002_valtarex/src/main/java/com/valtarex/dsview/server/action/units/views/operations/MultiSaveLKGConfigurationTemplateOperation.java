/*
 * Describes a multi-device save of the last-known-good configuration template. getTask returns a
 * SaveConfigurationTemplateTask set to the LKG template type, and the operation id and task name
 * are read from the constructor's map. isApplicable needs the unit to have at least one category
 * mapping and an NMM whose ConfigFile feature supports the template tool for the unit. The thread
 * user must also hold right 3 on that unit. The base class check is not used.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.task.SaveConfigurationTemplateTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiSaveLKGConfigurationTemplateOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiSaveLKGConfigurationTemplateOperation(Map mapData)
	{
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
		return (String) m_operationData.get("operationId");
	}

	public UnitProcessingTask getTask()
	{
		SaveConfigurationTemplateTask task = new SaveConfigurationTemplateTask();
		task.setTemplateType("LKG");
		return task;
	}

	public String getTaskName()
	{
		return (String) m_operationData.get("operationTaskName");
	}
	
	public boolean isApplicable(Object obj)
	{

		if (obj instanceof Unit) 
		{
			try
			{
				// An empty category list rejects the unit before rights or NMMs are looked up.
				if(((Unit) obj).getCategories().size() > 0)
				{
					Unit unitController = (Unit) obj;

					int nRequiredRight = 3;
					// The user's rights on the unit are read once, outside the NMM loop.
					Rights rr = User.getThreadUser().getTargetRights(unitController);

					Nmm[] nmms = unitController.getNmms(); 
					// Both a null array and an empty array mean there is no NMM to check, so the
					// unit is rejected.
					if (nmms == null || nmms.length <= 0)
					{
						return false;
					}
					// Returns true at the first NMM whose ConfigFile feature supports the template
					// tool while the rights check passes. Otherwise execution falls through to
					// false.
					for(int nIndex = 0; nIndex < nmms.length; nIndex ++)
					{
						Nmm nmm = nmms[nIndex];
						ConfigFileFeatureInterface cfi =(ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");
						if (cfi != null && cfi.isConfigurationTemplateToolSupport(unitController))
						{
							if (rr.hasRight(nRequiredRight ))
							{
								return true;
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
				// Any exception during these lookups makes the unit not applicable.
				return false;
			}
		}
		return false;
	}
}
