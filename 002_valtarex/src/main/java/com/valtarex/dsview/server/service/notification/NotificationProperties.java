package com.valtarex.dsview.server.service.notification;

import com.valtarex.dsview.server.service.nmm.Nmm;

import java.util.Map;

public interface NotificationProperties
{
	/**
	 * Gets the notification for system event
	 *
	 * @param nmm
	 * @return
	 */
	public Map getNotificationData(Nmm nmm);
	
	/**
     * Gets the notification event classification
     *
     * @return
     */
    public String getClassification();
}
