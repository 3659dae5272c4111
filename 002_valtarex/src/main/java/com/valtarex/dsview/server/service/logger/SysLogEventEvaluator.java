/*
 * Links SysLogEvent data to the notification framework: its data id is the SysLogEvent class name,
 * the same value SysLogEventFilter.getDataId returns, and it accepts only SysLogEventFilter
 * instances as filters.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;

public class SysLogEventEvaluator implements Evaluator {

	public String getDataId() {
		return SysLogEvent.class.getName();
	}


	public boolean isValidFilter(Filter filter) {
		return (filter instanceof SysLogEventFilter);
	}

}
