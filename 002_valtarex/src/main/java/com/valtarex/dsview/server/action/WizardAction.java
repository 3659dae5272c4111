/*
 * Minimal wizard action whose init does nothing and which declares no raw fields, leaving all
 * other behaviour to AbstractWizardAction.
 */
package com.valtarex.dsview.server.action;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class WizardAction extends AbstractWizardAction {
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {
	}

	public Set getRawFields() {
		return new HashSet();
	}
}
