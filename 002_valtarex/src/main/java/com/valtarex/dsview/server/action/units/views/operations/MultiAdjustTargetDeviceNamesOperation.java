/*
 * Offers target-device renaming for controllers and builds the task that performs it across
 * several devices. The constructor adopts the caller's map and writes the UNIT_CONFIGURE rights
 * rule into it under operationRightsRule, so addData, the getters and getTask all share that one
 * map. getTask copies the operation id, the rights rule and the nested operationData map into a
 * fresh AdjustTargetDeviceNamesTask. isApplicable requires several conditions: the global
 * target-device-naming option is enabled, the unit is a controller with categories, and its NMM
 * supports the Control feature and the avctAdjustTargetDeviceNames operation. The rights rule must
 * also be granted, either directly or through the NMM.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.AdjustTargetDeviceNamesTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class MultiAdjustTargetDeviceNamesOperation
	extends AbstractMultiDeviceOperation
{
	private static final String TRACE_CONTEXT = "MultiAdjustTargetDeviceNamesOperation";	
	private static final String UNIT_RIGHTS_RULE = "UNIT_CONFIGURE";

	private Map m_operationData = new HashMap();

	public MultiAdjustTargetDeviceNamesOperation(Map mapData)
	{
		m_operationData = mapData;
		// mapData is stored by reference, so this put also changes the caller's map; a null
		// mapData would throw here.
		m_operationData.put("operationRightsRule", UNIT_RIGHTS_RULE);
	}

	public void addData(String szKey, Object oValue)
	{
		m_operationData.put(szKey, oValue);
	}

	public Map getOperationData()
	{
		// Returns the nested map stored under operationData, or null if nothing was stored under
		// that key.
		return (Map) m_operationData.get("operationData");
	}

	public String getOperation()
	{
		return (String) m_operationData.get("operationId");
	}

	public String getTaskName()
	{
		return (String) m_operationData.get("operationTaskName");
	}

	public UnitProcessingTask getTask()
	{
		// A new task is built on each call from whatever the shared map holds at that moment.
		AdjustTargetDeviceNamesTask task = new AdjustTargetDeviceNamesTask();
		task.setOperationId((String) m_operationData.get("operationId"));
		task.setOperationRightsRule((String) m_operationData
			.get("operationRightsRule"));
		task.setOperationData((Map) m_operationData.get("operationData"));

		return task;
	}

	public String getDomainRightsRule()
	{
		return "DOMAIN_SITE_DEPT_LOC_EDIT";
	}

	public String getDeviceRightsRule(Unit unit)
	{
		// The unit argument is ignored; every device gets the rule stored at construction unless
		// addData later replaced operationRightsRule.
		return (String) m_operationData.get("operationRightsRule");
	}

	public boolean verifyDeviceType(Unit unit)
	{

		try
		{
			if (!unit.isController())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("MultiAdjustTargetDeviceNamesOperation", 
					"Unable to determine whether unit is a controller: "
							+ unit.getName(), sqle);
			return false;
		}
	}

	public boolean isApplicable(Object obj)
	{
		String szRightsRule = UNIT_RIGHTS_RULE;

		// The global option is checked first, before any database or device query is made.
		boolean bEnabled = GlobalSettingsHelper.isOptionEnabled(
			"TargetDeviceNaming",
			"targetDeviceNamingOption", false);

		if (!bEnabled)
			return false;

		if (obj instanceof Unit)
		{
			try
			{
				// Units with no categories are never offered the operation.
				if (((Unit) obj).getCategories().size() > 0)
				{
					Unit unit = (Unit) obj;
					if (!unit.isController())
						return false;

					Nmm nmm = unit.getNmm();
					if ((nmm != null) && nmm.isFeatureSupported("Control"))
					{
						ControlFeatureInterface bci = (ControlFeatureInterface) nmm
							.getFeatureInterface("Control");
						if (bci == null)
							return false;

						try
						{
							if (bci.isOperationSupported(
								"avctAdjustTargetDeviceNames", unit))
							{
								// Either a direct rights grant or an NMM-based grant is enough.
								if (RightsHelper.isRightsRuleApplicable(
									szRightsRule, unit)
									|| RightsHelper.isNmmRightsRuleApplicable(
										szRightsRule, unit))
								{
									return true;
								}
							}
						}
						catch (NmmOperationException noe)
						{
							// proceed
						}
					}
				}
			}
			catch (SQLException sqle)
			{
		    	// proceed
			}
		}

		// Reached when any check fails, or when an NmmOperationException or SQLException was
		// swallowed above.
		return false;
	}

}
