/*
 * Enables, disables and filters IPMI LAN alerts for one BMC port of a unit. init finds the unit
 * and checks rights, then splits the form's "bmcId" into port and alias. It stores the unit, the
 * alias and a back-link NavResource in the request. On POST, completeAction writes the sensor
 * filter and alert state through the unit's IPMI proxy; on other methods it reads them into the
 * form. Both paths end by storing a sensor list built from the form's "sensors" text, unless they
 * returned early on an error.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.apache.axis.types.UnsignedByte;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action implements the IPMI - LAN alerts page
 */
public class AlertsAction extends AbstractDSViewAction {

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

    DynaActionForm daf = (DynaActionForm) form;

    try {
      Unit unit = Unit.find(((Long) daf.get("oid")).longValue());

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

      if (TARGET_WRITE_RIGHT.test(unit) == false) {
        request.setAttribute("readonly", Boolean.TRUE);
      }
      
      // "bmcId" must hold the port, a space, then the alias. The split happens at the first space
      // only, so "2 Main BMC" gives the alias "Main BMC".
      String szBmcAlias = ((String)daf.get("bmcId")).split(" ", 2)[1];

      request.setAttribute("bmcAlias", szBmcAlias);

      // send the NavResources containing back link
      ArrayList rlist = new ArrayList();

      // The back link names the appliance overview page and carries the full "bmcId" and the
      // alias.
      rlist.add(new NavResource("units.units.device.applianceOverview",
        ""+daf.get("bmcId"), szBmcAlias));

      request.setAttribute("resources", rlist);

      // Add unit to the request
      request.setAttribute("unit", unit);
    }
    catch (SQLException sqle) {
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

      markInError(request);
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
   * Loads, fills in and saves the form
   */
  public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
    DynaActionForm daf = (DynaActionForm) form;
    Unit unit = (Unit) request.getAttribute("unit");
    String szBmcAlias = ((String)daf.get("bmcId")).split(" ", 2)[1];

    // The part before the first space is the port, for example "2" from "2 Main BMC", parsed as an
    // Axis UnsignedByte.
    UnsignedByte port = new UnsignedByte(((String)daf.get("bmcId")).split(" ", 2)[0]);

    if (request.getMethod().equalsIgnoreCase("POST")) {
      if (errors.size() != 0) { // quit if there are errors
        return;
      }

      // Read-only users are refused here on POST, before any proxy call.
      if (request.getAttribute("readonly") == Boolean.TRUE) {
        markUnauthorized(request);
        return;
      }

      try {
        IPMIProxy proxy = IPMIHelper.getProxy(unit);
        int nState = ((Integer) daf.get("state")).intValue();
        // bForce is true whenever the form holds a non-null "force" value.
        boolean bCurState, bForce = daf.get("force") != null;

        // The filter is sent only when the state is 1. An empty sensors field sends an empty
        // array.
        if (nState == 1) {
          String szSensors = ((String) daf.get("sensors")).trim();
          short[] asFilter = new short[0];

          if (szSensors.length() > 0) {
            String[] aszFilter = szSensors.split(",");

            // Example: "3, 17 ,5" becomes {3, 17, 5}. "3,x" adds a field error and returns before
            // anything is sent to the proxy.
            asFilter = new short[aszFilter.length];

            try {
              for (int nIdx = 0; nIdx < asFilter.length; nIdx++) {
                // Each comma-separated entry must parse as a short; surrounding spaces in an entry
                // are ignored, and an entry that does not parse is reported as a form error.
                asFilter[nIdx] = Short.parseShort(aszFilter[nIdx].trim());
              }
            }
            catch (NumberFormatException nfe) {
              errors.add("sensors", new ActionError("errors.invalid", "sensors"));
              return;
            }
          }

          proxy.setLanAlertFilter(port, asFilter);
        }

        // Get current state
        bCurState = proxy.getLanAlertConfigurationStatus(port);

        // Fix state!
        if (nState == 1 && bCurState == false) {
          // The status is changed only when the requested state differs from the one just read.
          // Enabling sends 1 with force and 0 without.
          proxy.setLanAlertConfigurationStatus(port, new UnsignedByte(bForce ? 1 : 0));
        } else if (nState == 0 && bCurState == true) {
          // Disabling sends 3 with force and 2 without.
          proxy.setLanAlertConfigurationStatus(port, new UnsignedByte(bForce ? 3 : 2));
        }
      }
      catch (RemoteException re) {
        // Check for force forwarding error
        if (re instanceof AxisFault && ((AxisFault) re).getFaultCode().getLocalPart().equalsIgnoreCase("3200000c")) {
          // An AxisFault whose code local part equals "3200000c", ignoring case, is reported on
          // the "force" field. A "Client" fault code is reported as a version mismatch, and any
          // other remote error through IpmiActionHelper.getError. Every one of these returns
          // before the sensor list is built.
          errors.add("force", new ActionError("errors.ipmi.alerts.forcefowarding"));
        } else if (re instanceof AxisFault && ((AxisFault) re).getFaultCode().getLocalPart().equals("Client")) {
          errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.VERSIONMISMATCH_ERROR_KEY));
        } else {
          errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(IpmiActionHelper.getError(re)));
        }

        return;
      }
    } else {
      // Get information
      try {
        IPMIProxy proxy = IPMIHelper.getProxy(unit);

        // A true status maps to state 1 and false to 0. Force always starts unchecked.
        daf.set("state", new Integer(proxy.getLanAlertConfigurationStatus(port) ? 1 : 0));
        daf.set("force", Boolean.FALSE); // set force to false by default!

        // Example: the filter {3, 17, 5} becomes "3,17,5", and a null filter gives "".
        short[] filter = proxy.getLanAlertFilter(port);
        String szValues = "";

        if (filter != null) {
          for (int nIdx = 0; nIdx < filter.length; nIdx++) {
            if (nIdx > 0) {
              szValues += ',';
            }

            szValues += filter[nIdx];
          }
        }

        // The sensor list at the end is built from this text. Splitting "" on commas yields one
        // empty string, so a port with no filter gives a single empty entry.
        daf.set("sensors", szValues);
      }
      catch (RemoteException re) {
        errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(IpmiActionHelper.getError(re)));

        return;
      }
    }

    // Fill in possible forwardings
    request.setAttribute("sensors", IpmiSensorHelper.buildSensorList(((String) daf.get("sensors")).split(",")));
  }
}
