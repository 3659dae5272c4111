/*
 * Struts ActionError built from a message key, or copying another error's key and values.
 */
package com.valtarex.dsview.server.amp;

import org.apache.struts.action.ActionError;

/*
 *   Amp Error
 *	
 */ 
public class AmpError extends ActionError {
	public AmpError(String szCode) {
		super(szCode);
	}
	
	public AmpError(ActionError ae) {
		super(ae.getKey(), ae.getValues());
	}
}
