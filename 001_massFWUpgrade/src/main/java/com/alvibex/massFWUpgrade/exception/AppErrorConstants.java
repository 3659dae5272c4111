package com.alvibex.massFWUpgrade.exception;

/**
 * Holds message keys, not message text; the text for each key is looked up through
 * MFWUtil.getAppErrorMessage.
 */
public class AppErrorConstants {

	/******************************************************************
	 * System Errors
	 ******************************************************************/
	/**
	 * Threshold Value Is Not Set.
	 */
	public static final String THRESHOLD_NOT_SET = "apperror.threshold.notset";
}
