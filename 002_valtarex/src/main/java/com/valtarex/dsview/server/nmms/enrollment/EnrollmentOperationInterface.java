package com.valtarex.dsview.server.nmms.enrollment;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import java.util.Properties;

/**
 * One step of an enrollment sequence; BasicEnrollmentSupport calls enroll in configured order and
 * deenroll in reverse order to undo steps.
 */
public interface EnrollmentOperationInterface
{
	/**
	 * This method is used to perform the enrollment operation on a unit.
	 * @param tzm
	 * @param unit
	 * @param bSecure
	 * @param properties
	 * @throws NmmOperationException
	 */
	public void enroll(TransactionManager tzm, Unit unit, boolean bSecure, Properties properties)
		throws NmmOperationException;
	
	/**
	 * This method is used to perform the deenrollment operation on a unit.
	 * @param tzm
	 * @param unit
	 * @param properties
	 * @throws NmmOperationException
	 */
	public void deenroll(TransactionManager tzm, Unit unit, Properties properties)
		throws NmmOperationException;
}
