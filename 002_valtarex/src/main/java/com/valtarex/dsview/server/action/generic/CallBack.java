/*
 * Single-method callback that is handed a map of parameters.
 */
package com.valtarex.dsview.server.action.generic;

import java.util.Map;

interface CallBack {
	
	void perform(Map params);

}
