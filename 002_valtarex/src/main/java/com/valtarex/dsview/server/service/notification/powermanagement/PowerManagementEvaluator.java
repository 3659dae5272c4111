/*
 * Pairs power-management filters with their event data: the data id is PowerManagementProperties'
 * fully qualified name, and only PowerManagementFilter instances count as valid filters.
 */
package com.valtarex.dsview.server.service.notification.powermanagement;

import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;

public class PowerManagementEvaluator implements Evaluator {

	public PowerManagementEvaluator(){		
	}
	
	public String getDataId() {
		return "com.valtarex.dsview.server.service.notification.powermanagement.PowerManagementProperties";
	}

	public boolean isValidFilter(Filter filter) {
		return filter instanceof PowerManagementFilter;
	}
}
