/*
 * Pairs email-configuration filters with their event data: the data id is the fully qualified name
 * of EmailConfigProperties, and only EmailConfigFilter instances count as valid filters for it.
 */
package com.valtarex.dsview.server.service.notification.emailconfig;

import com.valtarex.dsview.server.service.notification.Evaluator;
import com.valtarex.dsview.server.service.notification.Filter;

/**
 * 
 * DSView notification framework related class in order to do filter match
 *
 */

public class EmailConfigEvaluator implements Evaluator {

	public EmailConfigEvaluator(){		
	}
	
	public String getDataId() {
		return "com.valtarex.dsview.server.service.notification.emailconfig.EmailConfigProperties";
	}

	public boolean isValidFilter(Filter filter) {
		return filter instanceof EmailConfigFilter;
	}
}
