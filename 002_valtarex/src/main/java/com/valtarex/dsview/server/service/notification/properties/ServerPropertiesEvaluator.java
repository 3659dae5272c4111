/*
 * Pairs server-property filters with their event data: the data id is the fully qualified name of
 * ServerProperties, and only ServerPropertiesFilter instances count as valid filters for it.
 */
package com.valtarex.dsview.server.service.notification.properties;

import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;

/**
 * 
 * DSView notification framework related class in order to do filter match
 *
 */

public class ServerPropertiesEvaluator implements Evaluator {

	public ServerPropertiesEvaluator(){		
	}
	
	public String getDataId() {
		return "com.valtarex.dsview.server.service.notification.properties.ServerProperties";
	}

	public boolean isValidFilter(Filter filter) {
		return filter instanceof ServerPropertiesFilter;
	}
}
