/*
 * Shows and saves the general SOL settings of one port, including the "bmcPassword" value, through
 * an Amp object kept in the form. init finds the unit, checks per-unit read and write rights, and
 * binds the Amp to "portsSOLGeneral" for the port. It also reads the current password through a
 * second Amp view and stores both it and the unit as request attributes for completeAction. On
 * POST, completeAction puts the old password back unless the modify checkbox came in, then saves.
 * It always reloads, checks for a version mismatch and sets the port's "unitName".
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortsSOLGeneralAction extends AbstractDSViewAction {
  /**
   * Tested per unit in init; a failure marks the request unauthorized and skips the Amp setup.
   */
  private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
      "UNIT_VIEW");
  /**
   * Lacking this right sets the "readonly" request attribute; unlike the alerts action,
   * completeAction does not test it again before saving.
   */
  private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
      "UNIT_CONFIGURE");
  private final static String TRACE_CONTEXT = "ViewPortsSOLGeneralAction";

  /**
   * Returns the same "DOMAIN_UNIT_VIEW" rule for both read and write; the per-unit checks use the
   * constants.
   */
  @Override
  public RightsRule getReadRightsRule() {
    return new RightsRule("DOMAIN_UNIT_VIEW");
  }

  @Override
  public RightsRule getWriteRightsRule() {
    return new RightsRule("DOMAIN_UNIT_VIEW");
  }

  @Override
  public void init(ActionMapping mapping, ActionForm form,
      ActionErrors errors, HttpServletRequest request,
      boolean bInitializeForm) {

    try {
      DynaActionForm daf = (DynaActionForm) form;
      Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
      String szPortIndex = (String) ((DynaActionForm) form).get("portId");

      if (unit == null) {
        Trace.logInfo("ViewPortsSOLGeneralAction:init", "Failed to get Unit");
        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                   new ActionError("errors.unit.notfound"));
        markInError(request);
        return;
      }
      else if (!TARGET_READ_RIGHT.test(unit)) {
        markUnauthorized(request);
        return;
      }

      // set read-only flag if user does not have write permissions
      if (!TARGET_WRITE_RIGHT.test(unit)) {
        request.setAttribute("readonly", Boolean.TRUE);
      }

      request.setAttribute("unit", unit);

      Amp amp = (Amp) daf.get("amp");
      amp.setDefinition(unit, "portsSOLGeneral", szPortIndex);

      // keep the current password so it can be restored if the user does not change it
      Amp amp2 = PortSettingsHelper.getAmpView(unit, "portsSOLGeneral",
                                         szPortIndex);
      // The password is read from a separate Amp view rather than the form's Amp, so it keeps the
      // stored value whatever the form submits.
      AmpValue av = amp2.getAmpMap().getAmpValue("bmcPassword");
      String szOldPassword = (String) av.getValue();
      // completeAction writes this value back on POST when the password checkbox is not sent.
      request.setAttribute("oldPassword", szOldPassword);


      // save navigation information
      ViewPortsHelper.setupNavigation(request,
                                      "units.units.device.applianceOverview",
                                      szPortIndex);
    }
    catch (SQLException sqle) {
      Trace.logError("ViewPortsSOLGeneralAction:init", "Failed to access database", sqle);
      errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.db"));
      markInError(request);
      return;
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping,
   *      org.apache.struts.action.ActionForm,
   *      org.apache.struts.action.ActionErrors,
   *      javax.servlet.http.HttpServletRequest)
   */
  @Override
public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
                                   HttpServletRequest request)
  {
    // Nothing happens on start; the input page is shown.
    return (mapping.getInputForward());
  }

  @Override
public void completeAction(ActionMapping mapping,
                            ActionForm form,
                            ActionErrors errors,
                            HttpServletRequest request)
  {
    DSViewI18n.getResourceBundle();

    DynaActionForm daf = (DynaActionForm)form;
    Unit unit = (Unit) request.getAttribute("unit");
    String szPortIndex = (String) ((DynaActionForm) form).get("portId");
    Amp amp = (Amp) ((DynaActionForm) form).get("amp");
    String szConfirm = (String) daf.get("confirm");
    String szPortType = "sol";

    // Unlike the alerts action, any error from init stops here before save or load, so "unitName"
    // is not set either.
    if(!errors.isEmpty()) {
      return;
    }

    try {
      if (request.getMethod().equalsIgnoreCase("POST")) {
        Boolean bModifyPassword = (Boolean) ((DynaActionForm) form).get("cbModifyPassword");
        // A checkbox that is not ticked is not submitted, so null here means the user left the
        // password unchanged.
        if (bModifyPassword == null) {
          // the user did not ask to change the password, so put the original one back
          String szOldPassword = (String)request.getAttribute("oldPassword");
          AmpValue av = amp.getAmpMap().getAmpValue("bmcPassword");
          av.setValue(szOldPassword);
        }
        // If the save fails, the method returns without reloading or setting "unitName".
        if (!amp.save()) {
          Trace.logError(TRACE_CONTEXT + ":completeAction", "amp not saved");
          errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
              new ActionError(Amp.COMM_ERROR_KEY));
          return;
        }
      }
      // Runs on both GET and POST, so the page shows the values read back from the device.
      if (!amp.load(false)) {
        Trace.logError(TRACE_CONTEXT + ":completeAction", "amp not loaded");
        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
            new ActionError(Amp.COMM_ERROR_KEY));
        return;
      }
      // handle version mismatch errors
      if (amp.isThereAVersionMismatch()) {
        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new AmpError(
            Amp.VERSIONMISMATCH_ERROR_KEY));
        return;
      }
    }
    catch (IOException ioe) {
      Trace.logError(TRACE_CONTEXT + ":completeAction", "got IOException"+ioe);
      errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
          new ActionError(Amp.COMM_ERROR_KEY));
      return;
    }

    // Reached only after a clean load; "portId" must parse as an integer or new Integer throws
    // NumberFormatException.
    String portUnitName=ViewPortsHelper.findPortDbName(unit,new Integer(szPortIndex));
    request.setAttribute("unitName", portUnitName);
  }
}
