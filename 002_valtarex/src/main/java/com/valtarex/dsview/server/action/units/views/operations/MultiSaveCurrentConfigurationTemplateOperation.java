/*
 * Describes a multi-device save of the current configuration template. getTask returns a
 * SaveConfigurationTemplateTask set to the CURRENT template type, and the operation id and task
 * name come from the constructor's map. isApplicable accepts a unit that has at least one category
 * mapping when some NMM of the unit exposes a ConfigFile feature that supports the template tool
 * for it. The thread user's rights on that unit must also include right 3. The base class check is
 * not consulted.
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

public class MultiSaveCurrentConfigurationTemplateOperation extends AbstractMultiDeviceOperation
{
	private Map m_operationData = new HashMap();
	
	public MultiSaveCurrentConfigurationTemplateOperation(Map mapData)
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
		task.setTemplateType("CURRENT");
		return task;
	}

	public String getTaskName()
	{
		return (String) m_operationData.get("operationTaskName");
	}
	
	public boolean isApplicable(Object obj)
	{
		if (obj instanceof Unit) {
			try
			{
				// A unit with no category mappings is rejected before any rights or NMM lookup.
				if(((Unit) obj).getCategories().size() > 0)
				{
					Unit unitController = (Unit) obj;

					int nRequiredRight = 3;
					// Rights are fetched once and reused for every NMM in the loop.
					Rights rr = User.getThreadUser().getTargetRights(unitController);

					Nmm[] nmms = unitController.getNmms(); 
					if (nmms == null || nmms.length <= 0)
					{
						return false;
					}
					// The first NMM that supports the template tool and passes the rights check
					// makes the unit applicable. If none does, the loop ends and false is
					// returned.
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
				// Any exception raised during the lookups, such as a failed cast of the feature
				// interface, makes the operation not applicable.
				return false;
			}
		}
		return false;
	}
}
