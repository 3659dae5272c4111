/*
 * Describes a power-management event for notification: it carries no payload, returning an empty
 * map for any Nmm, and reports the classification avctPowerManagementFilter.
 */
package com.valtarex.dsview.server.service.notification.powermanagement;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.notification.NotificationProperties;

import java.util.Collections;
import java.util.Map;

public class PowerManagementProperties implements NotificationProperties{
	
	public Map getNotificationData(Nmm nmm) {
		return Collections.EMPTY_MAP;
	}

	public String getClassification() {
		return "avctPowerManagementFilter";
	}

}
