/*
 * Holds the listener for power-management notifications; its data id equals the one
 * PowerManagementEvaluator returns, which ties the two together.
 */
package com.valtarex.dsview.server.service.notification.powermanagement;

import com.valtarex.dsview.server.service.notification.Filter;
import com.valtarex.dsview.server.service.notification.NotificationListener;

import java.util.Collections;
import java.util.List;

public class PowerManagementFilter extends Filter {

	private NotificationListener m_listener;
	private List m_addressList = Collections.EMPTY_LIST;

	public static final String TRACE_CONTEXT = "EmailConfigFilter";
	
	public PowerManagementFilter(NotificationListener listener){
		m_listener = listener;
	}
	
	public NotificationListener getListener() {
		return m_listener;
    }

	/**
	 * Every data object matches, whatever its type, so the listener receives each power-management
	 * event offered to this filter.
	 */
	public boolean match(Object data) {
		return true;
	}
	
	public String getDataId() {
		return "com.valtarex.dsview.server.service.notification.powermanagement.PowerManagementProperties";
	}
}
