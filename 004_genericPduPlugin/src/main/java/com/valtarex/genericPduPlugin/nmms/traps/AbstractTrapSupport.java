package com.valtarex.genericPduPlugin.nmms.traps;

import com.valtarex.genericPduPlugin.nmms.interfaces.TrapFeatureInterface;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * Base for trap features that keeps the trap control OID and the enable and disable values; init
 * here only logs, so subclasses fill these fields.
 */
public abstract class AbstractTrapSupport implements TrapFeatureInterface {
	/** Context name for trace output. */
	private static final String TRACE_CONTEXT = "AbstractTrapSupport";

	/** Oid that controls whether traps are sent. */
	protected String m_szTrapControlOid = null;

	/** Expected value to enable a trap. */
	protected String m_szEnableTrapValue;

	/** Expected value to disable a trap. */
	protected String m_szDisableTrapValue;

	/** {@inheritDoc} */
	@Override
	public void init(Nmm nmmObj, Element featureElem) throws ExceptionRequestFailed {
		Trace.logInfo(TRACE_CONTEXT, "init()");
	}
}
