/*
 * Performs one device operation on each unit of a task, inside the unit processing framework of
 * its base class. Before any unit is processed, processProperty fills the operation id, the rights
 * rule and a map of extra operation data. For each unit, processUnit gathers candidate NMMs and
 * tries them in turn: the operation must be supported, the user must hold the required right, and
 * the call goes to either the power or the non-power form of performOperation. The first NMM that
 * succeeds ends the unit with true; each refusal or failure is reported through updateUnitStatus,
 * and the next NMM is tried.
 */
package com.valtarex.dsview.server.task;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerUtil;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class UnitOperationTaskDelegate extends UnitProcessingTaskDelegate 
{

	private final String TRACE_CONTEXT = "UnitOperationTaskDelegate";
	private final String DELEGATE_CLASS = "com.valtarex.dsview.server.task.UnitOperationTaskDelegate";
	
	private String m_szOperationId = "";
	private String m_szOperationRightsRule = "";
	/**
	 * Holds every task property other than OperationId and OperationRightsRule; when it is
	 * non-empty, it is passed to the NMM together with the user.
	 */
	private Map m_mapOperationData = new HashMap();

	
	/*
	 * @see com.valtarex.dsview.server.task.UnitProcessingTaskDelegate#processUnit(com.valtarex.dsview.server.model.Unit, com.valtarex.dsview.server.model.User)
	 */
	@Override
	protected boolean processUnit(Unit unit, User user)
	{
		Trace.logInfo(TRACE_CONTEXT, "entering processUnit()");
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		Map nmms = new HashMap();
		
		// Add the NMMs of the unit to the map
		Nmm[] nmmsByUnit = unit.getNmms();
		// Keyed by the NMM's uniqueId, so an NMM reached both directly and through a connection is
		// called at most once.
		if(nmmsByUnit != null)
		{
			for(int nIndex = 0; nIndex < nmmsByUnit.length; nIndex++)
			{
				nmms.put(nmmsByUnit[nIndex].getId("uniqueId"),
						nmmsByUnit[nIndex]);
			}
		}

		// Add the owner NMMs of the connections to the unit
		try
		{
			List connsToTarget = UnitConnection.findAllByTargetSideUnit(unit);
			Iterator iterConns = connsToTarget.iterator();
			while(iterConns.hasNext())
			{
				final UnitConnection uc = (UnitConnection) iterConns.next();
				final List nmmList = TypeUtil.getOwnerNmms(
						1,
						uc.getType());
				Iterator iter = nmmList.iterator();
				while(iter.hasNext())
				{
					final Nmm nmm = (Nmm) iter.next();
					final String uniqueId = nmm
							.getId("uniqueId");
					// The unit's own NMMs were added first, so on a duplicate uniqueId the
					// existing entry is kept.
					if(!nmms.containsKey(uniqueId))
					{
						nmms.put(uniqueId, nmm);
					}
				}
			}
		}
		catch (SQLException sqle)
		{
			// A database error only stops the gathering of connection NMMs; the NMMs collected so
			// far are still tried below.
			Trace.logError(TRACE_CONTEXT,	"A database occurred while getting connections to unit device: OID="
					+ unit.getOid());
		}

		// invoke each NMM found for the device
		Iterator<Nmm> iter = nmms.values().iterator();
		while(iter.hasNext())
		{
			Nmm nmm = iter.next();
			if (nmm != null && nmm.isFeatureSupported("Control"))
			{
				// Check that the NMM supports this operation.
				ControlFeatureInterface bci = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
				try
				{
					// A false answer and an exception both record "not supported" and move on to
					// the next NMM instead of ending the unit.
					if (bci.isOperationSupported(m_szOperationId, unit) == false)
					{
						Trace.logError(TRACE_CONTEXT, 
						"The operation is not supported by NMM");
						updateUnitStatus(unit.getOid(), rb.getString("task.operation.not.supported"));
						continue;
					}
				}
				catch (NmmOperationException noe)
				{
					Trace.logError(TRACE_CONTEXT, 
					"There was an error getting control feature interface from NMM");
					updateUnitStatus(unit.getOid(), rb.getString("task.operation.not.supported"));
					continue;
				}
				
				// Check for rights to perform the operation: an add-on's operation names its right.
				if (!(nmm instanceof NmmAddOn ? checkAddOnRights(unit, user, (NmmAddOn) nmm, m_szOperationId) : checkRights(unit, user, 0)))
				{
					// Reached when the rights check fails. For an add-on, checkAddOnRights checks
					// the right named by the operation's rights rule; for any other NMM,
					// checkRights checks right 0. checkRights denies a null user.
					Trace.logError(TRACE_CONTEXT, "user " + (user != null ? user.getName() : null) + " not authorized to perform operation.");
					updateUnitStatus(unit.getOid(), rb.getString("task.operation.not.authorized"));
					continue;
				}
				
				// Published through the unit's ProcessUnit before the operation runs; a later
				// complete or failed status replaces it.
				updateUnitStatus(unit.getOid(), rb.getString("task.operation.current.started"));
				try
				{
					PowerResult powerRes = null;
					// The operation id is mapped to an operation type name and lower-cased, so
					// isPowerOperation can match substrings in any case.
					String szOperationType = MappingConstantsHelper.mapOperationType(m_szOperationId).toLowerCase();  	
					if(szOperationType != null && isPowerOperation(szOperationType))
					{
						// With extra operation data, the NMM receives a map holding the user under
						// "user" and the data map under "operationData"; otherwise it receives the
						// user alone. The non-power branch below makes the same choice.
						if (m_mapOperationData != null && m_mapOperationData.size() > 0) 
						{
							Map mapData = new HashMap();
							mapData.put("user", user);
							mapData.put("operationData", m_mapOperationData);
							powerRes = bci.performOperation(unit, String.valueOf(unit.getOid()), m_szOperationId, mapData);
						}
						else
						{
							powerRes = bci.performOperation(unit, String.valueOf(unit.getOid()), m_szOperationId, user);
						}
						
						// A power operation counts as done only if its PowerResult passes
						// checkPowerResultStatus; a failing result moves on to the next NMM
						// instead of throwing.
						if(PowerUtil.checkPowerResultStatus(powerRes) == true)
						{
							updateUnitStatus(unit.getOid(), rb.getString("task.operation.current.complete"));
							return true;
						}
						else
						{
							Trace.logInfo(TRACE_CONTEXT, 
							"Unable to perform the operation");
							updateUnitStatus(unit.getOid(), rb.getString("task.operation.current.failed"));
							continue;
						}
					}
					
					// Non-power operations return no result to check, so returning without an
					// exception counts as completion.
					if(m_mapOperationData != null && m_mapOperationData.size() > 0) 					
					{
						Map mapData = new HashMap();
						mapData.put("user", user);
						mapData.put("operationData", m_mapOperationData);
						bci.performOperation(unit, m_szOperationId, mapData);
					}
					else
					{
						bci.performOperation(unit, m_szOperationId, user);						
					}	
					updateUnitStatus(unit.getOid(), rb.getString("task.operation.current.complete"));
					return true;					
				}
				catch (NmmOperationException nmmException)
				{
					Trace.logError(TRACE_CONTEXT, 
							"Unable to perform the operation" + nmmException);
					updateUnitStatus(unit.getOid(), rb.getString("task.operation.current.failed"));
					continue;
				}
				// Catch everything to avoid the task crash.
				catch (Exception e) 
				{
					Trace.logError(TRACE_CONTEXT, "Unable to perform the operation" + e);
					updateUnitStatus(unit.getOid(), rb.getString("task.operation.current.failed"));
					continue;
				}
			}		
			// Reached only when the NMM is null or lacks the Control feature, because every path
			// inside the block above continues or returns.
			Trace.logError(TRACE_CONTEXT, 
			"The NMM canot be found for unit " + unit.getName());
			updateUnitStatus(unit.getOid(), rb.getString("task.operation.not.supported"));
		}			
		// ProcessUnit keeps the last status set here and falls back to its generic failed status
		// only when none was set, as with an empty NMM map.
		return false;
	}

	/**
	 * Classifies by substring, so "powercycle" or "warmreboot" counts as a power operation while
	 * "identify" does not; the argument must be non-null.
	 */
	protected boolean isPowerOperation(String szOperationType)
	{
		if(szOperationType.contains("power") == true ||	szOperationType.contains("reboot") == true || 
				szOperationType.contains("reset") == true || szOperationType.contains("shutdown") == true ||
				szOperationType.contains("suspend") == true)
		{
			Trace.logInfo(TRACE_CONTEXT, "isPowerOperation: " 
				+ szOperationType + " is a Power Operation");
			return true;
		}
		else
		{
			Trace.logInfo(TRACE_CONTEXT, "isPowerOperation: " 
					+ szOperationType + " is not a Power Operation");
			return false;
		}
		
	}
	
	/**
	 * Called by runDelegate for every property except UnitOid keys and WorkerLimit, and before any
	 * unit is queued, so the fields are set by the time processUnit runs.
	 */
	@Override
	protected void processProperty(String szKey, String szValue)
	{	
		Trace.logInfo(TRACE_CONTEXT, 
				" key = " +  szKey + " value = " + szValue); 
		
		if(szKey.equals(UnitOperationTask.OPERATION_ID))
		{
			m_szOperationId = szValue;
		}
		else if (szKey.equals(UnitOperationTask.OPERATION_RIGHTS_RULE))
		{
			m_szOperationRightsRule = szValue;
		}
		else 
		{
			m_mapOperationData.put(szKey, szValue);
		}
		
	}
}
