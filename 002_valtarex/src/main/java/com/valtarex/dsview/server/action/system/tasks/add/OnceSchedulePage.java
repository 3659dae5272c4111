/*
 * Passes the selectUnit form value through to the request for the one-time schedule page, on first
 * display and when the user moves Next or Back; this page reads no schedule values itself.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class OnceSchedulePage extends WizardPage {
	
	
	public void init(HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {
		String selectUnit = (String) waf.get("selectUnit");
		request.setAttribute("selectUnit", selectUnit);
	}
	public String navigate(String szDir,
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {
		// Any other direction sets nothing before the base navigation.
		if (szDir.equals(NAV_NEXT)) {
			String selectUnit = (String) waf.get("selectUnit");
			request.setAttribute("selectUnit", selectUnit);
		}
		if (szDir.equals(NAV_BACK)) {
			String selectUnit = (String) waf.get("selectUnit");
			request.setAttribute("selectUnit", selectUnit);
		}
		return super.navigate(szDir, request, waf, errors);
	}

}
