/*
 * Shows the component versions of a unit without saving anything. init finds the unit from the
 * form's "oid", checks the per-unit view right and stores the unit in the request. completeAction
 * reads that "unit" attribute and loads a fresh Amp with the "ampcomponentversions" definition. It
 * turns the Amp's "versions" bean map into a filtered display list and stores it as "versions".
 * Lookup and load failures are added as global errors.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.versions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action implements the versions page
 */
public class ViewVersionsAction extends AbstractDSViewAction {

    private final static RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private final static RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");
    
    /**
     * Both getters return the same domain-level rule, which is separate from the per-unit rule
     * tested in init.
     */
    public RightsRule getReadRightsRule() {
      return new RightsRule("DOMAIN_UNIT_VIEW");
    }
    
    public RightsRule getWriteRightsRule() {
      return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Loads the target and checks if the user has rights to access it. Read
     * rights are tested.
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {

      Trace.logInfo("ViewVersionsAction:init", "entering");

        // A missing unit and a database error both mark the request in error and leave the "unit"
        // attribute unset.
        try {
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());

            // Check for valid unit
            if (unit == null) {
                Trace.logError("ViewVersionsAction:init", "unit is null");

                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));

                markInError(request);
                return; // stop here
            }

            // Without the view right the request is marked unauthorized and the unit is not
            // stored.
            if (TARGET_READ_RIGHT.test(unit) == false) {
                Trace.logError("ViewVersionsAction:init", "unauthorized user");

                markUnauthorized(request);
                return; // stop here
            }

            // Add unit to the request
            request.setAttribute("unit", unit);
        }
        catch (SQLException sqle) {
          Trace.logError("ViewVersionsAction:init", "got sqlexception = " + sqle);
          errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {

      Trace.logInfo("ViewVersionsAction:startAction", "entering");

      return mapping.getInputForward();
    }

    /**
     * Loads the component versions of the unit
     */
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {

      Trace.logInfo("ViewVersionsAction:completeAction", "entering");

      // completeAction depends on init having stored the unit.
      Unit unit = (Unit) request.getAttribute("unit");

      Trace.logInfo("ViewVersionsAction:completeAction", "getting versions for unit = " + unit.getName());

      // Create the Amp object
      Amp amp = new Amp();
      // A new Amp is built for each request instead of taken from the form, and it is only loaded,
      // never saved.
      amp.setDefinition(unit, "ampcomponentversions");

      try {
        if (amp.load(true)) {
          // The display list comes from the "versions" bean map and is filtered in place by the
          // expression "${!empty name}". It is then passed through ActionUtils.getFilteredList
          // with the request before being stored.
          List versionList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("versions"));
          AmpHelper.filterDisplayList(versionList, "${!empty name}");
          versionList = ActionUtils.getFilteredList(request, versionList , null, null);
          Trace.logInfo("ViewVersionsAction:completeAction", "size of versions list = " + versionList.size());
          request.setAttribute("versions",versionList);
        } else {
          // A failed load and an IOException both report Amp.ERROR_KEY, and in both cases no
          // "versions" attribute is set.
          Trace.logInfo("ViewVersionsAction:completeAction", "amp not loaded");
          errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
        }
      } catch (IOException ioe) {
        Trace.logError("ViewVersionsAction:completeAction", "got IOException" + ioe);
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
      }
    }
}
