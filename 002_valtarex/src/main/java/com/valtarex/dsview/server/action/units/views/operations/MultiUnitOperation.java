/*
 * Generic multi-device operation driven entirely by the constructor's map. operationId gives the
 * numeric operation type, operationRightsRule names the per-device rights rule, operationData
 * carries a nested map for the task, and operationTaskName labels the task. isApplicable
 * dispatches on the unit's category mappings to one of several checks. Each check gathers the
 * operation types offered by the relevant NMMs, looks for one whose decimal text equals the
 * operation id, and then tests the rights rule. getTask copies three map entries into a new
 * UnitOperationTask, so any addData call must happen before getTask to take effect.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.task.UnitOperationTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiUnitOperation extends AbstractMultiDeviceOperation
{
	private static final String TRACE_CONTEXT = "MultiUnitOperation";
	/**
	 * Replaced by the caller's map in the constructor, and addData writes into that same map.
	 */
	private Map m_operationData = new HashMap();
	
	public MultiUnitOperation(Map mapData)
	{
		m_operationData = mapData;
	}
	
	/**
	 * Entries added here are seen by every later getter and by getTask, because all of them read
	 * the one map.
	 */
	public void addData(String szKey, Object oValue)
	{
		m_operationData.put(szKey, oValue);
	}

	/**
	 * Returns the nested map stored under operationData, not the whole operation map. It is null
	 * when that entry is absent.
	 */
	public Map getOperationData()
	{
		return (Map) m_operationData.get("operationData");
	}
	
	public String getDomainRightsRule()
	{
		return "DOMAIN_UNIT_VIEW";
	}
	
	public String getDeviceRightsRule(Unit unit)
	{
		// A null or empty rule makes every applicability check below fail, because each one
		// requires a non-empty rule.
		return (String) m_operationData.get("operationRightsRule");
	}
	
	public boolean verifyDeviceType(Unit unit)
	{
		try
		{
			// Accepts both controllers and target devices. A database error is logged and rejects
			// the unit.
			return unit.isController() || unit.isTargetDevice();
		}
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to determine whether unit is a controller: " + unit.getName(), sqle);
			return false;
		}
	}
	
	public String getOperation()
	{
		return (String) m_operationData.get("operationId");
	}

	public UnitProcessingTask getTask()
	{
		// Each call builds a new task from the map's current values.
		UnitOperationTask task = new UnitOperationTask();
		task.setOperationId((String)m_operationData.get("operationId"));
		task.setOperationRightsRule((String)m_operationData.get("operationRightsRule"));
		task.setOperationDeckData((Map) m_operationData.get("operationData"));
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
			Unit unit = (Unit)obj;
			try
			{

				// Only the first mapping with category 1, 101, 2 or 3 decides the result. Any
				// other category falls into the empty default and the loop moves on. For example,
				// mappings [7, 2, 1] are decided by the category 2 checks alone, and a unit with
				// none of the four categories gets false.
				List categoriesList = unit.getCategories();
				
				Iterator iter = categoriesList.iterator();
				while(iter.hasNext()) 
				{
					UnitCategoryMappings uc = (UnitCategoryMappings)iter.next();
					int nCategoryId = uc.getCategoryId()	;
					switch(nCategoryId)
					{
					case 1: 
					case 101: 
						// Categories 1 and 101 pass when the controller itself or a connection
						// offers the operation. A power operation also requires TypeUtil to report
						// power available for the unit.
						if (
								(isApplicableToControllerUnit(unit) || isApplicableToConnection(unit)) &&
								(isPowerOperation() == false || TypeUtil.isPowerOperationAvaliable(unit))
						)
						{
							return true;
						}
						else
						{
							return false;	
						}
					case 2:
						// Category 2 skips the power condition and relies on operation types
						// reached through connection paths or through connections.
						return (isApplicableToTargetDevice(unit) || 
								isApplicableToTargetConnection(unit));
					case 3:
						// Category 3 uses the cascade check together with the same power condition
						// as categories 1 and 101.
						if ((isApplicableToCascadeUnit(unit) || isApplicableToConnection(unit)) &&
							(isPowerOperation() == false || TypeUtil.isPowerOperationAvaliable(unit))
							)
						{
							return true;
						}
						else
						{
							return false;
						}
					default:
					}
				}
				return false;
			}
			catch(SQLException sqle)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Matches the operation id against the operation types TypeUtil reports for the unit itself.
	 * The rights rule is applied with the unit as both controller and target.
	 */
	public boolean isApplicableToControllerUnit(Unit unit)
	{
		String szOperationType = this.getOperation();
		try
		{
			List listOperTypes = TypeUtil.getOperationTypes(unit);
			Iterator iterOperTypes = listOperTypes.iterator();
			while(iterOperTypes.hasNext())
			{
				Integer nOperType = (Integer)iterOperTypes.next();
				// Types are compared as decimal text, so an operation id of "12" matches Integer
				// 12 but "012" does not.
				String szOperType = ""+nOperType;
				if(szOperType.equals(szOperationType))
				{
					String szRightsRule = this.getDeviceRightsRule(unit);
					if (szRightsRule != null && szRightsRule.length() > 0 &&
						RightsHelper.isNmmRightsRuleApplicable(szRightsRule, unit, unit))
					{
						return true;
					}
				}
			}
			return false;
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT, 
					"An error has occurred while getting operation information from NMM associated with appliance unit: " +
					"OID=" + unit.getOid());
			return false;
		}
	}
	public boolean isApplicableToTargetDevice(Unit unit)
	{
		// Finds the connection paths that end at this target. For each path that has an NMM, it
		// checks the types offered for the path's target-side segment, and evaluates the rights
		// rule against the controller unit that owns that NMM on the path.
		String szOperationType = this.getOperation();
		try
		{
			List listTargetOids = new ArrayList();
			listTargetOids.add(new Long(unit.getOid()));
			List listConnPathsToTargetDevice = UnitSyncConnPathHelper.getConnectionPathsForTargets(-1L, listTargetOids);
			Iterator iterConnPaths = listConnPathsToTargetDevice.iterator();
			while(iterConnPaths.hasNext())
			{
				ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
				Nmm nmm = ConnectionPathHelper.getNmm(cp);
				// A path without an NMM is skipped and does not fail the whole check.
				if(nmm != null)
				{
					UnitConnection uc = cp.getTargetSideSegment();
					List listOperTypes = TypeUtil.getOperationTypes(nmm, uc);
					Iterator iterOperTypes = listOperTypes.iterator();
					while(iterOperTypes.hasNext())
					{
						Integer nOperType = (Integer)iterOperTypes.next();
						String szOperType = ""+nOperType;
						if(szOperType.equals(szOperationType))
						{
							String szRightsRule = this.getDeviceRightsRule(unit);
							if (szRightsRule != null && szRightsRule.length() > 0)
							{
								Unit unitController = ConnectionPathHelper.getControllerUnitForNmm(cp, nmm);
								if(RightsHelper.isNmmRightsRuleApplicable(szRightsRule, unitController, unit))
								{
									return true;
								}
							}
						}
					}
				}
			}
			return false;
		}
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, 
					"A database occurred while getting connections to target device: " +
					"OID=" + unit.getOid());
			return false;
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT, 
					"An error has occurred while getting operation information from NMM associated with target device: " +
					"OID=" + unit.getOid());
			return false;
		}
	}
	/**
	 * Repeats the isApplicableToControllerUnit logic. isApplicable calls it only for category 3
	 * units.
	 */
	public boolean isApplicableToCascadeUnit(Unit unit)
	{
		String szOperationType = this.getOperation();
		try
		{
			List listOperTypes = TypeUtil.getOperationTypes(unit);
			Iterator iterOperTypes = listOperTypes.iterator();
			while(iterOperTypes.hasNext())
			{
				Integer nOperType = (Integer)iterOperTypes.next();
				String szOperType = ""+nOperType;
				if(szOperType.equals(szOperationType))
				{
					String szRightsRule = this.getDeviceRightsRule(unit);
					if (szRightsRule != null && szRightsRule.length() > 0 &&
						RightsHelper.isNmmRightsRuleApplicable(szRightsRule, unit, unit))
					{
						return true;
					}
				}
			}
			return false;
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT, 
					"An error has occurred while getting operation information from NMM associated with appliance unit: " +
					"OID=" + unit.getOid());
			return false;
		}
	}
	
	/**
	 * Walks every connection whose target side is this unit and every owner NMM of that
	 * connection's type. Returns true at the first offered type that matches the operation id and
	 * whose rights rule passes, evaluated for the unit alone with no controller argument.
	 */
	public boolean isApplicableToConnection(Unit unit)
	{
		String szOperationType = this.getOperation();
		try
		{
			List connsToTarget = UnitConnection.findAllByTargetSideUnit(unit);
			Iterator iterConns = connsToTarget.iterator();
			while(iterConns.hasNext())
			{
				UnitConnection uc = (UnitConnection)iterConns.next();
				List nmms = TypeUtil.getOwnerNmms(1, uc.getType());
				Iterator nmmIter = nmms.listIterator();
				while(nmmIter.hasNext())
				{
					Nmm nmm = (Nmm) nmmIter.next();
					List listOperTypes = TypeUtil.getOperationTypes(nmm, uc);
					Iterator iterOperTypes = listOperTypes.iterator();
					while(iterOperTypes.hasNext())
					{
						Integer nOperType = (Integer)iterOperTypes.next();
						String szOperType = ""+nOperType;
						if(szOperType.equals(szOperationType))
						{
							String szRightsRule = this.getDeviceRightsRule(unit);
							if (szRightsRule != null && szRightsRule.length() > 0 && 
									RightsHelper.isNmmRightsRuleApplicable(szRightsRule, unit))
							{
								return true;
							}
						}
					}
				}
			}
			return false;
		}
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, 
					"A database occurred while getting connections to target device: " +
					"OID=" + unit.getOid());
			return false;
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT, 
					"An error has occurred while getting operation information from NMM associated with target device: " +
					"OID=" + unit.getOid());
			return false;
		}
	}
	
	/**
	 * Makes the same walk as isApplicableToConnection, but the rights test is an NmmRightsRule
	 * built from the matching NMM and run for the thread user.
	 */
	public boolean isApplicableToTargetConnection(Unit unit)
	{
		String szOperationType = this.getOperation();
		try
		{
			List connsToTarget = UnitConnection.findAllByTargetSideUnit(unit);
			Iterator iterConns = connsToTarget.iterator();
			while(iterConns.hasNext())
			{
				UnitConnection uc = (UnitConnection)iterConns.next();
				List nmms = TypeUtil.getOwnerNmms(1, uc.getType());
				Iterator nmmIter = nmms.listIterator();
				while(nmmIter.hasNext())
				{
					Nmm nmm = (Nmm) nmmIter.next();
					List listOperTypes = TypeUtil.getOperationTypes(nmm, uc);
					Iterator iterOperTypes = listOperTypes.iterator();
					while(iterOperTypes.hasNext())
					{
						Integer nOperType = (Integer)iterOperTypes.next();
						String szOperType = ""+nOperType;
						if(szOperType.equals(szOperationType))
						{
							String szRightsRule = this.getDeviceRightsRule(unit);
							if (szRightsRule != null && szRightsRule.length() > 0 )
							{
								// The result of the first matching NmmAddOn is returned even when
								// it is false, so later NMMs are not tried. NMMs that are not
								// NmmAddOn instances are skipped.
								if(nmm instanceof NmmAddOn)
								{
									return ((new NmmRightsRule(
								    		(NmmAddOn) nmm,
								    		 szRightsRule))
								    		 .test(User.getThreadUser(), unit));								
								}
							}
						}
					}
				}
			}
			return false;
		}
		catch(SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, 
					"A database occurred while getting connections to target device: " +
					"OID=" + unit.getOid());
			return false;
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT, 
					"An error has occurred while getting operation information from NMM associated with target device: " +
					"OID=" + unit.getOid());
			return false;
		}
	}
	
	/**
	 * True only when the operation id parses as an integer contained in
	 * OperationTypeHelper.POWER_OPERATION_IDS. A null or non-numeric id throws inside the try and
	 * yields false, so such an operation skips the power-availability condition.
	 */
	private boolean isPowerOperation()
	{
		try
		{
			return OperationTypeHelper.POWER_OPERATION_IDS.contains(Integer.parseInt(getOperation()));
		}
		catch(Exception ex)
		{
			return false;
		}
	}	
}
