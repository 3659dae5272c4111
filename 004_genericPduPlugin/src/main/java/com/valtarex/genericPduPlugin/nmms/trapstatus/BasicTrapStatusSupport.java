/*
 * Maps received trap events to unit status and unit sync info. getStatusInfoFromTrap and
 * getUnitSyncInfoFromTrap return null for a null trap and otherwise route on isEnterpriseTrap to
 * the matching enterprise or standard handler, which subclasses can override. In this base class
 * every handler returns null.
 */
package com.valtarex.genericPduPlugin.nmms.trapstatus;

import com.valtarex.genericPduPlugin.nmms.interfaces.TrapStatusFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.TrapEvent;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.nmms.model.UnitSyncInfo;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public class BasicTrapStatusSupport implements TrapStatusFeatureInterface {
	/** Context name for trace output. */
	private static final String TRACE_CONTEXT = "BasicTrapStatusSupport";

	/** {@inheritDoc} */
	@Override
	public void init(Nmm nmmObj, Element featureElem) throws ExceptionRequestFailed {
		Trace.logInfo(TRACE_CONTEXT, "init()");
	}


	/** {@inheritDoc} */
	@Override
	public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent trap) throws NmmOperationException {
		// Enterprise traps yield no status here, so getStatusInfoFromTrap returns null for them
		// unless a subclass overrides this method.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public UnitStatus getStatusInfoFromStandardTrap(TrapEvent trap) throws NmmOperationException {
		UnitStatus status = null;
		// Generic ids 0 to 5 fall through to a silent break, so the result is null for every id.
		switch (trap.getGenericTrapId()) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			break; // no status for these traps
		// Id 6 marks an enterprise trap, which getStatusInfoFromTrap routes elsewhere, so it is
		// only logged here.
		case 6:
			status = null;
			if (Trace.isTraceEnabled()) {
				Trace.logError(TRACE_CONTEXT, "Enterprise Specific Traps received in standard handler.");
			}
			break;
		// Any id outside 0 to 6, for example 9, is logged with its value when tracing is on, and
		// null is still returned.
		default:
			status = null; // don't mind ... no status obtained for this trap
			if (Trace.isTraceEnabled()) {
				Trace.logError(TRACE_CONTEXT, "Unexpected trap received in standard handler with id =[" + trap.getGenericTrapId() + "]");
			}
			break;
		}
		return status;
	}

	/** {@inheritDoc} */
	@Override
	public final UnitStatus getStatusInfoFromTrap(TrapEvent trap) throws NmmOperationException {
		// The null check comes first because isEnterpriseTrap would otherwise be called on a null
		// reference.
		if (trap == null) return null;
		if (trap.isEnterpriseTrap()) {
			return getStatusInfoFromEnterpriseTrap(trap);
		} else {
			return getStatusInfoFromStandardTrap(trap);
		}
	}

	/** {@inheritDoc} */
	@Override
	public UnitSyncInfo getUnitSyncInfoFromEnterpriseTrap(TrapEvent trap) throws NmmOperationException {
		//no sync info from enterprise traps in base trap feature
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public UnitSyncInfo getUnitSyncInfoFromStandardTrap(TrapEvent trap) throws NmmOperationException {
		//no sync info from standard traps in base trap feature
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public UnitSyncInfo getUnitSyncInfoFromTrap(TrapEvent trap) throws NmmOperationException {
		// This routing mirrors getStatusInfoFromTrap, but this method is not final, so subclasses
		// may replace it.
		if (trap == null) return null;
		if (trap.isEnterpriseTrap()) {
			return getUnitSyncInfoFromEnterpriseTrap(trap);
		} else {
			return getUnitSyncInfoFromStandardTrap(trap);
		}
	}
}
