/*
 * Shows and saves the up-to-ten SOL alert strings for one port of a unit, using Struts actions and
 * an Amp object kept in the form. init finds the unit from the form's "oid", checks the per-unit
 * rights and binds the Amp to the "portsSOLAlerts" definition for "portId". It also puts the unit
 * in the request, where completeAction reads it back, so init must run first. On POST,
 * completeAction packs the alert fields into the single "cryForHelp" byte value and saves it. On
 * other methods it reloads that value and splits it back into the alert fields.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortsSOLAlertsAction extends AbstractDSViewAction {
  /**
   * Checked against the specific unit in init; if it fails, the request is marked unauthorized and
   * nothing is bound.
   */
  private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
      "UNIT_VIEW");
  /**
   * Without this right the page is flagged read-only, and completeAction skips the write on POST.
   */
  private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
      "UNIT_CONFIGURE");

  /**
   * Both the read and write rules returned here are "DOMAIN_UNIT_VIEW"; the per-unit checks use
   * the two constants above.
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
public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
                      HttpServletRequest request, boolean bInitializeForm) {
    try {
      // The unit lookup can return null, which is handled just below.
      Unit unit = Unit.find(((Long)((DynaActionForm)form).get("oid")).longValue());
      String szPortIndex = (String)((DynaActionForm)form).get("portId");
      if (unit == null) {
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

      // completeAction gets the unit from this attribute, not from the form.
      request.setAttribute("unit", unit);

      Amp amp = (Amp)((DynaActionForm)form).get("amp");
      // Later save and load calls go through this binding to the chosen unit, definition and port.
      amp.setDefinition(unit, "portsSOLAlerts", szPortIndex);

      // save navigation information
      ViewPortsHelper.setupNavigation(request, "units.units.device.applianceOverview",
                                      szPortIndex);
    }
    catch (SQLException sqle) {
      errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                 new ActionError("errors.db"));
      markInError(request);
      return;
    }
  }

  @Override
public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
    // No work is done on start; the input page is shown, and the real handling happens in
    // completeAction.
    return mapping.getInputForward();
  }

  @Override
public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
    Unit unit = (Unit)request.getAttribute("unit");
    String szPortIndex = (String)((DynaActionForm)form).get("portId");
    Amp amp = (Amp)((DynaActionForm)form).get("amp");

    try {
      // Saves only on an error-free POST; a POST without the write right skips the save and just
      // reloads.
      if (errors.size() == 0 && "POST".equalsIgnoreCase(request.getMethod())) {
        if (TARGET_WRITE_RIGHT.test(unit)) {
          // Format the cry for help string
          byte[] buff = new byte[1];
          int nIdx = 0;
          // Each non-empty alert is written as ISO-8859-1 bytes followed by a zero, and the whole
          // buffer ends with one extra zero. For example, "ab" then "c" yields a,b,0,c,0,0; empty
          // fields are skipped.
          for (int i = 1; i <= 10; i++) {
            String alert = (String)((DynaActionForm)form).get("alert"+i);
            if (alert.length()>0)
            {
              byte[] alertBuff = alert.getBytes("ISO-8859-1");
              // The new array is one byte longer than old plus alert. The old buffer's last zero
              // is dropped and the alert is copied over its place, leaving two zero bytes at the
              // end.
              byte[] tmp = new byte[buff.length + alertBuff.length + 1];
              System.arraycopy(buff, 0, tmp, 0, buff.length-1);
              System.arraycopy(alertBuff, 0, tmp, buff.length-1, alertBuff.length);
              buff = tmp;
            }
          }
          // A length of 1 means only the starting zero is present because no alert was non-empty,
          // so an empty array is stored instead.
          if (buff.length == 1)
          {
            buff = new byte[0];
          }

          AmpValue av = amp.getAmpMap().getAmpValue("cryForHelp");
          av.setValue(buff);
          if (!amp.save()) {
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                       new ActionError(Amp.COMM_ERROR_KEY));
            return;
          }
        }
      }

      // Runs after a save and also on every GET, so the Amp reflects the values now on the device.
      if (!amp.load(false)) {
        errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                   new ActionError(Amp.COMM_ERROR_KEY));
        return;
      }
    }
    catch (IOException ioe) {
      errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                 new ActionError(Amp.COMM_ERROR_KEY));
      return;
    }

    // if we're on a GET not POST then split the cry for help string into the alert fields
    if (!"POST".equalsIgnoreCase(request.getMethod())) {
      // All ten fields are blanked first so that slots with no stored alert show empty.
      for (int i = 1; i <= 10; i++) {
        ((DynaActionForm)form).set("alert"+i, "");
      }

      AmpValue av = amp.getAmpMap().getAmpValue("cryForHelp");
      if (av != null) {
        byte[] alerts = (byte[])av.getValue();
        if (alerts == null) {
          return;
        }

        int nAlert = 1;
        int nStartIdx = 0;
        // Each zero byte ends a segment, and the loop skips arrays of length 0 or 1. For
        // a,b,0,c,0,0 the segments are "ab", "c" and an empty one from the final zero.
        for (int nEndIdx=0; alerts.length > 1 && nEndIdx < alerts.length; nEndIdx++) {
          if (alerts[nEndIdx] == 0) {
            String alert = "";
            try {
              alert = new String(alerts, nStartIdx, nEndIdx-nStartIdx, "ISO-8859-1");
            }
            catch (UnsupportedEncodingException uee) {
              // left blank
            }
            nStartIdx = nEndIdx+1;
            // Empty segments do not use up a field number, so stored alerts fill alert1, alert2
            // and so on in order.
            if (alert.length() > 0) {
              ((DynaActionForm)form).set("alert"+nAlert, alert);
              nAlert++;
            }
          }
        }
      }
    }
  }
}
