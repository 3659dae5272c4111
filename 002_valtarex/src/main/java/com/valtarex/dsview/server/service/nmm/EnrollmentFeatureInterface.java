package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;

import java.util.Map;

/**
 * Enrollment feature. The Unit passed to enroll and deenroll carries the configuration's DB ID,
 * not a unit to enroll. Failures are reported as NmmOperationException.
 */
public interface EnrollmentFeatureInterface extends FeatureInterface
{
	/**
	 * Key under which an NMM registers this feature; Nmm.getFeatureInterface looks it up by this
	 * exact string.
	 */
	public static final String FEATURE_NAME = "Enrollment";

	/**
	 * Determine whether a particular configuration for this NMM supports enrollment
	 * in the CMS Security Appliance.
	 * 
	 * @param configurationId: the ID of the configuration in question
	 * @param unitType: NetCommander, Paragon II etc.
	 * @return true if enrollment is supported.
	 */
	boolean isConfigurationAvailable(String configurationId, int unitType) throws NmmOperationException;
	
	/**
	 * Enroll a group of units with the given configuration.
	 * 
	 * @param taskContext
	 * @param configuration: contains the DB ID of the configuration to enroll
	 * with
	 * @param recallAttrs: ancillary information like enrolling admin's
	 * credentials in the CMS Security Appliance
	 * @throws NmmOperationException if the action fails
	 */
	void enroll(TransactionManager taskContext, Unit configuration, Map recallAttrs) throws NmmOperationException;
	
	/**
	 * De-enroll a group of units from the configuration into which they're
	 * enrolled.
	 * 
	 * @param configuration: contains the DB ID of the configuration to enroll
	 * with
	 * @throws NmmOperationException if the action fails
	 */
	void deenroll(TransactionManager taskContext, Unit configuration) throws NmmOperationException;
}
