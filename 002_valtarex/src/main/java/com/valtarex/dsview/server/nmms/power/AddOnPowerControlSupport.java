package com.valtarex.dsview.server.nmms.power;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * This class represents the power control sub-circuitry in a target device <BR>
 * Because the power functions go through an NMM, the calof the methods in this class will typically be
 * via an NMM request.
 * 
 */
public class AddOnPowerControlSupport extends UnitPowerControlSupport
	implements
		PowerControlFeatureInterface,
		DSViewConstantsInterface
{
	/**
	 * The Nmm is kept for the unit power control base class; init ignores the element it is given.
	 */
	private static final String TRACE_CONTEXT = "AddOnPowerControlSupport";
	private Nmm m_nmm;

	/**
	 * Construction goes through createFeature so every instance is bound to an Nmm.
	 */
	private AddOnPowerControlSupport()
	{
	}

	private AddOnPowerControlSupport(Nmm nmm)
	{
		m_nmm = nmm;
	}

	public static PowerControlFeatureInterface createFeature(Nmm nmm)
	{
		return new AddOnPowerControlSupport(nmm);
	}


	/*
	 *	init()		init
	 *
	 */
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		// No configuration is read from the interface element.
		Trace.logInfo(TRACE_CONTEXT, "init()");
		
	} // end of init()


}
