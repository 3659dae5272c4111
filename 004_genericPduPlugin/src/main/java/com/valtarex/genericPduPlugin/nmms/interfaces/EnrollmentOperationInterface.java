package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Properties;

/**
 * This interface is used by the EnrollmentFeatureInterface. 
 * This is used to implement different types of enroll/deenroll operations like SecureMode or TrapDestination.
 */

public interface EnrollmentOperationInterface
{
	/**
	 * Names for the two kinds of enrollment operation described above.
	 */
	public static final String SECURE_MODE_OPERATION = "SecureModeOperation";	
	public static final String TRAP_DESTINATION_OPERATION = "TrapDestinationOperation";	
	
	/**
	 * Enrolls this controller using this operation.
	 */
	public void enroll(Unit controller, boolean bSecure, Properties defaultOperationProperties) throws NmmOperationException;

	/**
	 * Deenrolls this controller using this operation.
	 */
	public void deenroll(Unit controller, Properties defaultOperationProperties) throws NmmOperationException;

	
}
