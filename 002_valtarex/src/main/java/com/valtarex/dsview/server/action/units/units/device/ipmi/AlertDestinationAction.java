/*
 * Sets and shows a unit's IPMI LAN alert destination. init finds the unit, checks the per-unit
 * view and configure rights and stores the unit in the request. completeAction binds the form's
 * Amp to the "ipmiAlertDestination" definition and, when a destination IP is assigned, sends the
 * IP and port to the unit's IPMI proxy. It then reloads the Amp and reports communication or
 * version mismatch errors.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.types.UnsignedShort;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action implements the IPMI - LAN alerts - destination page
 */
public class AlertDestinationAction extends AbstractDSViewAction {

  private final static RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
  private final static RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
  
  public RightsRule getReadRightsRule() {
    return new RightsRule("DOMAIN_UNIT_VIEW");
  }
  
  public RightsRule getWriteRightsRule() {
    return new RightsRule("DOMAIN_UNIT_VIEW");
  }

  /**
   * Loads the target and checks if the user has rights to access it. Read and
   * write rights are tested.
   */
  public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
          boolean bInitializeForm) {

    try {
      Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());

      // Check for valid unit
      if (unit == null) {
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));

        markInError(request);
        return; // stop here
      }

      if (TARGET_READ_RIGHT.test(unit) == false) {
        markUnauthorized(request);
        return; // stop here
      }

      // Without the configure right the page is read-only. The check below then refuses any
      // request that is not initialising the form.
      if (TARGET_WRITE_RIGHT.test(unit) == false) {
        request.setAttribute("readonly", Boolean.TRUE);
      }

      // Add unit to the request
      request.setAttribute("unit", unit);

      // The reference comparison with Boolean.TRUE works because this method sets the attribute to
      // that exact constant.
      if (bInitializeForm == false && request.getAttribute("readonly") == Boolean.TRUE) {
        markUnauthorized(request);
      }
    }
    catch (Exception e) {
      // Any failure, including one from the unit lookup, is rethrown unchecked instead of being
      // added as a Struts error.
      throw new RuntimeException(e);
    }
  }

  /**
   * Nothing to do at start
   */
  public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
          HttpServletRequest request) {
    return mapping.getInputForward();
  }

  /**
   * Loads and fills in the form
   */
  public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
    DynaActionForm daf = (DynaActionForm) form;
    Unit unit = (Unit) request.getAttribute("unit");

    // Get the Amp object
    Amp amp = (Amp) ((DynaActionForm) form).get("amp");
    // The definition must be set before getAmpMap is read below.
    amp.setDefinition(unit, "ipmiAlertDestination");

    // Nothing is sent or loaded when earlier errors exist.
    if (errors.size() == 0) {
      try {
        // Send the assigned alert destination to the proxy
        if (amp.getAmpMap().getAmpValue("alertDestinationIp").isAssigned()) {
          // The IP and port are sent only when the IP value is assigned. The port string is parsed
          // into an Axis UnsignedShort, so "5000" becomes 5000.
          IPMIProxy proxy = IPMIHelper.getProxy(unit);

          proxy.setLanAlertDestination((String) amp.getAmpMap().getAmpValue("alertDestinationIp").getValue(),
                  new UnsignedShort((String) amp.getAmpMap().getAmpValue("alertDestinationPort").getValue()));
        }

        // Load values
        if (amp.load(true) == false) {
          // The reload follows the proxy call. A version mismatch is checked only when the load
          // succeeds.
          errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
        } else if (amp.isThereAVersionMismatch()) {
          errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.VERSIONMISMATCH_ERROR_KEY));
        }
      }
      catch (IOException ioe) {
        errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
      }
    }
  }
}
