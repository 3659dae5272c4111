/*
 * Stores the current user's table view settings for units and users, kept as two Settings objects
 * in request attributes. init creates any missing Settings for the thread user, optionally fills
 * the form from them, and defaults the listed checkbox fields to "false". startAction reads the
 * same attributes, copies the submitted form into both Settings and saves them.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SetViewAction extends AbstractDSViewAction {

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
   */
  @Override
  public RightsRule getReadRightsRule() {
    // Reading the view needs the DOMAIN_USER_GROUP_VIEW right, while changes need
    // DOMAIN_USER_GROUP_EDIT below.
    return new RightsRule("DOMAIN_USER_GROUP_VIEW");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
   */
  @Override
  public RightsRule getWriteRightsRule() {
    return new RightsRule("DOMAIN_USER_GROUP_EDIT");
  }

  @Override
  public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
    HttpServletRequest request, boolean bInitializeForm) {

    Trace.logInfo("SetViewAction:init", "Entered");
    DynaActionForm daf = (DynaActionForm) form;

    Settings unitSet = (Settings) request.getAttribute("unitTableView");
    Settings userSet = (Settings) request.getAttribute("userTableView");
    User u = User.getThreadUser();

    // Create the table view settings for the current user if not yet present
    if (unitSet == null) {
      // A new Settings is owned by and targets the current user. It is stored under the same
      // attribute name so that startAction finds it.
      unitSet = GlobalInjectService.getService(Settings.class);
      unitSet.setOwnerId(u.getOid());
      unitSet.setTargetId(u.getOid());
      unitSet.setName("unitTableView");
      request.setAttribute("unitTableView", unitSet);
    }
    if (userSet == null) {
      userSet = GlobalInjectService.getService(Settings.class);
      userSet.setOwnerId(u.getOid());
      userSet.setTargetId(u.getOid());
      userSet.setName("userTableView");
      request.setAttribute("userTableView", userSet);
    }

    // Initialize the form from the table view settings
    if (bInitializeForm) {
      // User settings are copied after unit settings, so a key present in both ends up with the
      // user value.
      daf.getMap().putAll(unitSet.getProperties());

      daf.getMap().putAll(userSet.getProperties());

    }

    // Setup Booleans
    String szCheckboxes = mapping.getParameter();
    // The mapping parameter is a comma-separated list of form fields, and each one absent from the
    // form map is set to "false". For example, "a,b" with only a present adds b=false. Names are
    // not trimmed, so a space after a comma becomes part of the field name.
    if (szCheckboxes != null) {
      String[] aszCheckbox = szCheckboxes.split(",");
      for (int x = 0; x < aszCheckbox.length; x++) {
        String szField = aszCheckbox[x];
        if (daf.getMap().get(szField) == null) {
          daf.getMap().put(szField, "false");
        }
      }
    }

  }

  @Override
  public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
    HttpServletRequest request) {

    Trace.logInfo("SetViewAction:startAction", "Entered");
    DynaActionForm daf = (DynaActionForm) form;

    Settings unitSet = (Settings) request.getAttribute("unitTableView");
    Settings userSet = (Settings) request.getAttribute("userTableView");

    // The whole form map is merged into both Settings, so each stores every form field, not only
    // its own. This relies on init having set both request attributes.
    Properties unitProps = unitSet.getProperties();
    unitProps.putAll(daf.getMap());
    unitSet.setProperties(unitProps);

    Properties userProps = userSet.getProperties();
    userProps.putAll(daf.getMap());
    userSet.setProperties(userProps);
    try {
      unitSet.save();
      userSet.save();
    } catch (SQLException sqle) {
      Trace.logError("SetViewAction:execute", "Unable to save table view information to database", sqle);
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
    }
    return mapping.getInputForward();
  }
}
