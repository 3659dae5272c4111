/*
 * Runs add-on operations (such as power control) on a unit through an NMM's OperationInterface,
 * and checks whether the NMM supports an operation. An instance exists only for an NMM that offers
 * that interface. Each perform path first checks support, then turns the optional data argument
 * into a controller map and a target map. It then calls either the interface directly or the
 * PowerService. If the NMM offers isOperationSupportedByElement, support is judged per unit from
 * that unit's info map, and otherwise per operation type alone.
 */
package com.valtarex.dsview.server.nmms.control;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnOperationsSupport implements ControlFeatureInterface,
		DSViewConstantsInterface
{

	/**
	 * Static and injected, so every instance shares it. It is passed only to convertConnectionPath
	 * when the data argument is a ConnectionPath.
	 */
	@Inject protected static TransactionManager transaction;
	private static final String TRACE_CONTEXT = "AddOnOperationsSupport";
	/**
	 * Set only by the private constructor that createFeature uses; instances built with the public
	 * constructor keep it null, and init does not assign it.
	 */
	private Nmm m_nmm;

	public AddOnOperationsSupport()
	{

	}

	private AddOnOperationsSupport(Nmm nmm)
	{
		m_nmm = nmm;

	}

	// factory method
	public static ControlFeatureInterface createFeature(Nmm nmm)
	{
		String szMsg = null;

		// Returns null instead of throwing when the NMM lacks the interface, so callers must check
		// for null. The message is logged as info, not as an error.
		if (!NmmInterfaceHelper.isInterfaceSupported(nmm, OperationInterface.class.getName()))
		{
			szMsg = "Unable to find the Operation Interface";
			DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
		}
		else
		{
			return new AddOnOperationsSupport(nmm);
		}

		return null;
	}

	@Override
	public void init(Nmm nmm, Element interfaceElement)
			throws ExceptionRequestFailed
	{
		// Only logs; all state comes from the NMM passed to createFeature, so the arguments here
		// are not used.
		Trace.logInfo(TRACE_CONTEXT, "init()");

		return;
	}

	@Override
	public boolean isOperationSupported(String szOperationId, Unit unit)
			throws NmmOperationException
	{
		boolean bIsSupported = false;

		try
		{
			// NMMs that can judge support per element are always asked per unit, so the type-only
			// check below runs only for NMMs without that method.
			if (NmmInterfaceHelper.isMethodSupported(m_nmm, "OperationInterface",
					"isOperationSupportedByElement"))
			{
				return isOperationSupportedByUnit(szOperationId, unit);
			}

			String szOperationType = MappingConstantsHelper
					.mapOperationType(szOperationId);

			OperationInterface oi = NmmInterfaceHelper
					.getOperationInterface(m_nmm);
			// A missing interface yields false, not an exception.
			if (oi != null)
			{
				bIsSupported = oi.isOperationSupported(szOperationType);
			}
		}
		catch (DSViewException de)
		{
			String szMsg = "The given operation " + szOperationId
					+ " is not supported";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
			throw NmmExceptionHelper.nmmException(szMsg, de);
		}

		return bIsSupported;
	}

	public boolean isOperationSupportedByUnit(String szOperationId, Unit unit)
			throws NmmOperationException
	{
		boolean bIsSupported = false;

		try
		{
			String szOperationType = MappingConstantsHelper
					.mapOperationType(szOperationId);

			OperationInterface oi = NmmInterfaceHelper
					.getOperationInterface(m_nmm);
			if (oi != null)
			{
				// The unit's NMM info map identifies the element; if it is empty the element
				// cannot be described and support stays false without asking the NMM.
				Map unitInfoMap = new NmmUnitInfo(m_nmm, unit)
						.getData();
				if (!unitInfoMap.isEmpty())
				{
					bIsSupported = oi.isOperationSupportedByElement(
							szOperationType, unitInfoMap);
				}
			}
		}
		catch (DSViewException de)
		{
			String szMsg = "The given operation " + szOperationId
					+ " is not supported";
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
			throw NmmExceptionHelper.nmmException(szMsg, de);
		}

		return bIsSupported;
	}

	@Override
	public void performOperation(Unit unit, String szOperationId, Object oData)
			throws NmmOperationException
	{

		try
		{
			String szOperationType = MappingConstantsHelper
					.mapOperationType(szOperationId);

			// The same support check as isOperationSupported, repeated here so an unsupported
			// operation fails before any maps are built. The failure is an NmmOperationException
			// naming the original operation id.
			if (NmmInterfaceHelper.isMethodSupported(m_nmm, "OperationInterface",
					"isOperationSupportedByElement"))
			{
				if (!isOperationSupportedByUnit(szOperationType, unit))
				{
					String szMsg = "Operation[" + szOperationId
							+ "] not supported";
					DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
					throw new NmmOperationException(szMsg);
				}
			}
			else if (!isOperationSupported(szOperationType, unit))
			{
				String szMsg = "Operation[" + szOperationId + "] not supported";
				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(szMsg);
			}

			// optional data
			User user = null;

			// optional operation data
			Map mapOperationData = null;
			// oData may take several forms. A Map may carry a User under "user" and extra
			// operation data under "operationData", either of which may be absent. A bare User may
			// be passed, or a ConnectionPath. Anything else is ignored apart from unit-based
			// lookups.
			if (oData != null && oData instanceof Map)
			{
				Map mapData = (Map) oData;
				user = (User) mapData.get("user");
				mapOperationData = (Map) mapData.get("operationData");
			}

			// The User check runs only if a Map gave no user; a Map and a User are separate types,
			// so in practice one source applies.
			if (user == null && oData != null && oData instanceof User)
			{
				user = (User) oData;
			}
			
			Map controllerMap = null;
			Map targetMap = null;
			// A ConnectionPath is first converted, then supplies both maps. In this branch no user
			// fields are added to the target map, even if a user was found.
			if (oData != null && oData instanceof ConnectionPath)
			{
				ConnectionPath cp = (ConnectionPath) oData;
				NmmConnectionPathHelper.convertConnectionPath(transaction, m_nmm, cp);
				controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, cp);
				targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, cp);
			}
			else
			{
			    // For powerOff, powerOn and powerCycle, the controller map is resolved from the
			    // operation type rather than from the unit itself.
			    if (m_powerOperations.contains(szOperationType))
			    {
			        controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, szOperationType);
			    }
			    else
			    {
			    controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, unit);
			    }
				targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, unit, unit);
				
				// Only a known user is recorded. The oid is boxed as a Long in the target map,
				// which the NMM reads alongside the unit data.
				if(user != null ) {
					targetMap.put("AvctUnitOperationUser", user.getName());
					targetMap.put("AvctUnitOperationUserOid", new Long(user.getOid()));
				}
			}

			OperationInterface oi = NmmInterfaceHelper
					.getOperationInterface(m_nmm);
			if (oi != null)
			{

				// operation data is present, so perform with status
				if (mapOperationData != null
						&& mapOperationData.size() > 0
						&& NmmInterfaceHelper.isMethodSupported(m_nmm,
								"OperationInterface",
								"performOperationWithStatus"))
				{
					// The status variant is used only when operation data is non-empty and the NMM
					// offers the method. For example, a Map of {"operationData": {}} falls through
					// to the plain call. The data is nested under "avctOperationData" rather than
					// merged into the target map.
					Map dataMap = new HashMap();
					dataMap.put("avctOperationData", mapOperationData);
					oi.performOperationWithStatus(controllerMap, targetMap,
							dataMap, szOperationType);
				}
				else
				{
					// perform an original operation
					oi.performOperation(controllerMap, targetMap,
							szOperationType);
				}
			}
			else
			{
				// Reaching here means the support check passed but the interface vanished between
				// the two lookups.
				String szMsg = "Unable to get operation interface";
				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(szMsg);
			}

		}
		catch (DSViewException de)
		{
			// Interface errors are wrapped with the operation id. NmmExceptionHelper builds the
			// exception that is rethrown.
			String szMsg = "Unable to perform the given operation "
					+ szOperationId;
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);
			throw NmmExceptionHelper.nmmException(szMsg, de);
		}
		catch (Exception e)
		{
			// Any other failure, including map-building errors, is rethrown as an
			// NmmOperationException with this message.
			String szMsg = "Unable to access the database to perform operation "
					+ szOperationId;
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, e);
			throw new NmmOperationException(szMsg, e);
		}
		finally
		{
			if (transaction != null)
			{
			}
		}
	}
	
	/*
	 * Performs the operation through the PowerService and returns its result.
	 */
	@Override
    public PowerResult performOperation(Unit unit, String unitOid, String szOperationId, Object oData)
            throws Exception
    {
		// Unlike the void overload, this one never calls OperationInterface to run the operation;
		// after the support check it hands the work to the PowerService. unitOid is not read here.
		Trace.logInfo(TRACE_CONTEXT, "Power Service Test. Called NEW performOperation method.");
		PowerResult powerRes = null;
		PowerService powerService = null;
		try
		{
			String szOperationType = MappingConstantsHelper
					.mapOperationType(szOperationId);

			// Support checking and map building match the void overload step for step, so a change
			// to one usually needs the same change in the other.
			if (NmmInterfaceHelper.isMethodSupported(m_nmm, "OperationInterface",
					"isOperationSupportedByElement"))
			{
				if (!isOperationSupportedByUnit(szOperationType, unit))
				{
					String szMsg = "Operation[" + szOperationId
							+ "] not supported";
					DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
					throw new NmmOperationException(szMsg);
				}
			}
			else if (!isOperationSupported(szOperationType, unit))
			{
				String szMsg = "Operation[" + szOperationId + "] not supported";
				DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
				throw new NmmOperationException(szMsg);
			}

			// optional data
			User user = null;

			// optional operation data
			Map mapOperationData = null;
			if (oData != null && oData instanceof Map)
			{
				Map mapData = (Map) oData;
				user = (User) mapData.get("user");
				mapOperationData = (Map) mapData.get("operationData");
			}

			if (user == null && oData != null && oData instanceof User)
			{
				user = (User) oData;
			}
			
			Map controllerMap = null;
			Map targetMap = null;
			if (oData != null && oData instanceof ConnectionPath)
			{
				ConnectionPath cp = (ConnectionPath) oData;
				NmmConnectionPathHelper.convertConnectionPath(transaction, m_nmm, cp);
				controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, cp);
				targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, cp);
			}
			else
			{
			    if (m_powerOperations.contains(szOperationType))
			    {
			        controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, szOperationType);
			    }
			    else
			    {
			    controllerMap = NmmConnectionPathHelper.getControllerMap(m_nmm, unit, unit);
			    }
				targetMap = NmmConnectionPathHelper.getTargetMap(m_nmm, unit, unit);
				
				if(user != null ) {
					targetMap.put("AvctUnitOperationUser", user.getName());
					targetMap.put("AvctUnitOperationUserOid", new Long(user.getOid()));
				}
			}

	        powerService = PowerService.getInstance();

	        // Receives the original oData unchanged, so the service sees the caller's Map, User or
	        // ConnectionPath as well as the resolved maps. The extracted operation data is not
	        // used separately.
	        powerRes = powerService.performPowerOperation( controllerMap, targetMap, szOperationType, oData );
	        
	        return powerRes;			
		}
		catch (Exception e)
		{
			// Every failure, including the unsupported-operation exceptions thrown above, is
			// caught here and rethrown with this database message, hiding the original message
			// except as the cause.
			String szMsg = "Unable to access the database to perform operation "
					+ szOperationId;
			DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, e);
			throw new NmmOperationException(szMsg, e);
		}
    }

	/**
	 * Operation types, after mapping, that take the type-based controller lookup. Arrays.asList
	 * gives a fixed-size list, so it cannot be added to at runtime.
	 */
	List<String> m_powerOperations = Arrays.asList("powerOff", "powerOn", "powerCycle");

}
