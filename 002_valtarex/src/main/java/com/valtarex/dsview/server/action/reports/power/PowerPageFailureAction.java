/*
 * Struts action for the power page failure report that only sets a navigation location and
 * forwards back to the input page. Reading and writing both use the DOMAIN_AUDIT_LOG_VIEW rule, so
 * the view right covers both.
 */
package com.valtarex.dsview.server.action.reports.power;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.lib.debug.Trace;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PowerPageFailureAction extends AbstractDSViewAction {
  private static final String ACTION_DELETE = "_DELETE";
  private static final String ACTION_ARCHIVE = "_ARCHIVE";

  @Override
  public RightsRule getReadRightsRule() {
    return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
  }

  @Override
  public RightsRule getWriteRightsRule() {
    return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
  }

  @Override
  public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
      HttpServletRequest request, boolean bInitializeForm) {
    Trace.logInfo("PowerPageFailureAction:init", "In init");
    // Set on each init call, whatever the form or request parameters hold.
    request.setAttribute("navLocation", "reports.power.main.powerreport");
  }

  @Override
  public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
      HttpServletRequest request) {
    Trace.logInfo("PowerPageFailureAction:startAction", "In startAction");
    // No form data is read, and the input forward is returned even when errors holds entries.
    return mapping.getInputForward();
  }
}
