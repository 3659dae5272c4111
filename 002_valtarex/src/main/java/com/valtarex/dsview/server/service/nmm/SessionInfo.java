package com.valtarex.dsview.server.service.nmm;

/**
 * Encapsulates information about a session.
 */
public interface SessionInfo {

	/**
	 * Gets the status of the session launch attempt.
	 * @return One of: DescriptionConstantsInterface.NO_CONNECTION_RIGHTS,
	 * 	DescriptionConstantsInterface.INVALID_CHANNEL,
	 * 	DescriptionConstantsInterface.CAN_NOT_STEAL_CONNECTION,
	 * 	DescriptionConstantsInterface.MUST_USE_EXCLUSIVE_CONNECTION,
	 * 	DescriptionConstantsInterface.SUCCESS,
	 * 	DescriptionConstantsInterface.INPLACE_SHARING_ON,
	 * 	DescriptionConstantsInterface.INPLACE_SHARING_OFF,
	 * 	DescriptionConstantsInterface.ALL_SESSIONS_IN_USE,
	 * 	DescriptionConstantsInterface.ACCT_IN_USE,
	 * 	DescriptionConstantsInterface.ACCT_TIMEOUT,
	 * 	DescriptionConstantsInterface.NO_CONFIGURED_DEST,
	 * 	DescriptionConstantsInterface.EXCEED_NUM_CHANNELS,
	 * 	DescriptionConstantsInterface.INVALID_USERNAME,
	 * 	DescriptionConstantsInterface.INVALID_PASSWORD,
	 * 	DescriptionConstantsInterface.INVALID_STRING,
	 * 	DescriptionConstantsInterface.CHANNEL_NOT_READY,
	 * 	DescriptionConstantsInterface.CHANNEL_ONLINE,
	 * 	DescriptionConstantsInterface.SECURE_LINK_REJECTED,
	 * 	DescriptionConstantsInterface.CHANNEL_DISABLED,
	 * 	DescriptionConstantsInterface.CHANNEL_DISCONNECTED,
	 * 	DescriptionConstantsInterface.PERMISSION_DENIED,
	 *	DescriptionConstantsInterface.INVALID_SLOT,
	 * 	DescriptionConstantsInterface.CONNECTION_LOST,
	 * 	DescriptionConstantsInterface.LAUNCH_BAD_MODEM,
	 * 	DescriptionConstantsInterface.LAUNCH_ERR_CONNECT,
	 * 	DescriptionConstantsInterface.LAUNCH_ERR_LOGIN,
	 * 	DescriptionConstantsInterface.LAUNCH_ERROR;
	 */
	public int getStatus();

}
