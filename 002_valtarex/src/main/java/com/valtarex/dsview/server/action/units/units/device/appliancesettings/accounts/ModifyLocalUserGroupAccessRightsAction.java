/*
 * Serves the page for viewing and changing which entity groups a named local user on a unit
 * belongs to. init checks the form's "name" and "oid" and applies unit-level view and admin
 * rights, making the page read-only when only view holds. It then sets up navigation and the
 * title, stores the unit under "unit", and publishes a localized label for the unit's
 * access-control method. completeAction loads the unit's "entityGroupView". On a POST with write
 * rights it sends a "setEntityGroupMembership" request through a "localusermodification" Amp, and
 * it reloads the user either way. For non-admin users it then exposes the membership, either as a
 * display string when read-only or as the selectable group list plus the form's "selectedGroups"
 * value.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.PortSettingsHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action is used to modify local users access rights by group.
 *
 */
public class ModifyLocalUserGroupAccessRightsAction extends AbstractDSViewAction implements LocalUserConstants
{
    // access control methods
    private final static int ACM_PORT = 1, ACM_GROUP = 2;

    /**
     * Prefix for trace contexts, joined to the method name.
     */
    private static final String CLASS_NAME = "ModifyLocalUserGroupAccessRightsAction";

    /**
     * Unit-level view right; failing it marks the request unauthorized in init.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    /**
     * Unit-level local-account admin right; failing it makes the page read-only and blocks the
     * POST update in completeAction.
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");

    /**
     * Localized bundle used to turn the stored access method into a display label.
     */
    ResourceBundle rb = DSViewI18n.getResourceBundle();

    /**
     * Domain-level rule, built anew on each call and identical for reads and writes.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm)
    {
        info("init", "entering");
        String szUserName = null;
        Amp ampAM = null;

        // get parameter values
        DynaActionForm daf = (DynaActionForm) form;

        szUserName = (String) daf.get("name");
        // Without a user name nothing can be looked up, so init stops with errors.internal before
        // touching the database.
        if (szUserName == null)
        {
            error("init", "name is null");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
            markInError(request);
            return;
        }
        try
        {
            // get the target unit
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            if (unit == null)
            {
                // A missing unit ends init with a not-found error, marks the request in error and
                // leaves "unit" unset.
                error("init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // if unit does not have read permission, return illegal request
            if (!TARGET_READ_RIGHT.test(unit))
            {
                // A read denial marks the request unauthorized without adding an ActionError.
                error("init", "no read rights");
                markUnauthorized(request);
                return;
            }

            // if unit does not have write permission, show it read only
            if (!TARGET_WRITE_RIGHT.test(unit))
            {
                // The page still loads, but init stores the "readonly" attribute as Boolean.TRUE,
                // and completeAction compares that attribute by identity.
                error("init", "no write rights, setting to read only");
                // will flag us as readonly if we don't have write access to the target unit
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // setup navigation details
            LocalUserHelper.setupNavigation(szUserName, request);
            // Builds the page title from the message key, the unit and the user name.
            LocalUserHelper.setupLabel("localuser.modify.access.title", unit, szUserName, request);

            // completeAction reads the unit back from this attribute.
            request.setAttribute("unit", unit);

            // Get Access right type (by port / by group)
            ampAM = PortSettingsHelper.getAmpView(unit, "accessMethod");
            // A missing "accessMethod" view stops init with the not-found error but does not mark
            // the request in error.
            if (ampAM == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }
            // On a version mismatch the page falls back to the by-port label and init ends here,
            // before the user lookup.
            if (ampAM.isThereAVersionMismatch())
            {
                request.setAttribute("accessMethod", rb
                        .getString("unit.settings.controlmethod.byport.label"));
                return;
            }
            // The value is compared ignoring case, so "bygroup" or "ByGroup" selects the by-group
            // label and any other value selects the by-port label.
            AmpValue avAM = ampAM.getAmpMap().getAmpValue("accessMethod");
            String szAccessMethod = (String) avAM.getValue();
            request.setAttribute("accessMethod", szAccessMethod.equalsIgnoreCase("bygroup") ? rb
                    .getString("unit.settings.controlmethod.bygroup.label") : rb
                    .getString("unit.settings.controlmethod.byport.label"));

            // Retrieve the user information
            AmpMap userMap = LocalUserHelper.getUserAmpMap(unit, szUserName, errors);
            // If the user cannot be found, a not-found error is added on top of whatever the
            // helper already queued.
            if (userMap == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }
            // Get user group membership
            AmpValue avUsrGrpMem = LocalUserHelper.getAmpValue(userMap, "membership", errors);
            // Membership comes back as bytes, which the helper splits on commas into a list of
            // group names.
            byte[] abyTmp = (byte[]) avUsrGrpMem.getValue();
            List lstUsrGrpMem = PortSettingsHelper.toListOfStrings(abyTmp, ",");
            PortSettingsHelper.toDelimitedString(lstUsrGrpMem, ",");
        }
        catch (SQLException sqle)
        {
            // Only the exception's string form is logged here, without the stack trace.
            error("init", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        // No work happens here; the input page is simply shown.
        info("startAction", "enter");
        return (mapping.getInputForward());
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        info("completeAction", "entering");
        AmpMap userMap = null;
        DynaActionForm daf = (DynaActionForm) form;
        // Stored by init; every later step uses this unit.
        Unit unit = (Unit) request.getAttribute("unit");

        // get the entity group view
        Amp ampGroups = PortSettingsHelper.getAmpView(unit, "entityGroupView");
        // Without the unit's "entityGroupView", nothing is saved or displayed.
        if (ampGroups == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
            return;
        }
        if (ampGroups.isThereAVersionMismatch())
        {
            // A version mismatch adds an AmpError with the version-mismatch key and ends
            // processing before any save.
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.VERSIONMISMATCH_ERROR_KEY));
            return;
        }
        else
        {
            // The user name is read again from the form, and if it is absent processing stops with
            // not-found; the trace label says "init" even though this runs in completeAction.
            String szUserName = (String) daf.get("name");
            if (szUserName == null)
            {
                error("init", "userName is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }

            // If we're processing a POST form and have write rights, update the DB before displaying the form
            if (request.getMethod().equalsIgnoreCase("POST") && TARGET_WRITE_RIGHT.test(unit))
            {
                // validate the submitted group member list
                String szSelectedGroups = (String) daf.get("selectedGroups");
                // Only a POST from a user with write rights reaches this update; a GET or a
                // read-only user goes straight to the redisplay. A null selection stops with
                // not-found.
                if (szSelectedGroups == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                    return;
                }

                // make amp for local user modification using user name
                Amp ampLUMod = new Amp();
                // The modification Amp carries three values: action "setEntityGroupMembership",
                // the submitted comma-separated groups as "membership", and the user as "oldName".
                // Nothing reaches the device until save is called.
                ampLUMod.setDefinition(unit, "localusermodification");
                AmpValue avAction = ampLUMod.getAmpMap().getAmpValue("action");
                avAction.setValue("setEntityGroupMembership");
                AmpValue avMemMod = ampLUMod.getAmpMap().getAmpValue("membership");
                avMemMod.setValue(szSelectedGroups);
                AmpValue avUserName = ampLUMod.getAmpMap().getAmpValue("oldName");
                avUserName.setValue(szUserName);
                try
                {
                    // A save that returns false reports errors.amp.localusers.change with the user
                    // name as its argument. An IOException reports amp.error.comm.message instead,
                    // and both cases stop before the redisplay.
                    if (!ampLUMod.save())
                    {
                        ActionError actionError = new ActionError("errors.amp.localusers.change",
                                new Object[] { szUserName });
                        errors.add(ActionErrors.GLOBAL_ERROR, actionError);
                        return;
                    }
                }
                catch (IOException ioe)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("amp.error.comm.message"));
                    return;
                }
            }
            // Retrieve the user information
            userMap = LocalUserHelper.getUserAmpMap(unit, szUserName, errors);
            // The user is fetched after any save, so the page reflects the updated membership.
            if (userMap == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }
            // For administrator accounts only the isAdmin flag is set, autoboxed, and no group
            // lists are prepared.
            boolean isAdmin = LocalUserHelper.isUserAdmin(userMap);
            request.setAttribute("isAdmin", isAdmin);
            if (isAdmin)
            {
                info("completeAction", "user is admin");
                // no further processing can be done on administrator
                return;
            }
            else
            {
                // Get user group membership
                AmpValue avUsrGrpMem = LocalUserHelper.getAmpValue(userMap, "membership", errors);
                // The membership bytes are split on commas and joined back into one
                // comma-separated string for display or for the form.
                byte[] abyTmp = (byte[]) avUsrGrpMem.getValue();
                List lstUsrGrpMem = PortSettingsHelper.toListOfStrings(abyTmp, ",");
                String szUsrGrpMem = PortSettingsHelper.toDelimitedString(lstUsrGrpMem, ",");

                // Read-only viewers get just the membership string as "selectedGroupsList".
                if (request.getAttribute("readonly") == Boolean.TRUE)
                {
                    request.setAttribute("selectedGroupsList", szUsrGrpMem);
                }
                else
                {
                    // Editors get every group of type "all" as choices, and the current membership
                    // goes into "selectedGroups" so the next POST submits it back.
                    List lstAllGroups = PortSettingsHelper.getGroupsByType(unit, "all");
                    request.setAttribute("availableGroups", lstAllGroups);
                    daf.set("selectedGroups", szUsrGrpMem);
                }
            }
        }

    }

    /**
     * These trace helpers log only while Trace.isTraceEnabled() is true.
     */
    private void info(String method, String msg)
    {
        if (isTraceEnabled())
        {
            Trace.logInfo(CLASS_NAME + ":" + method, msg);
        }
    }

    private void error(String method, String msg)
    {
        if (isTraceEnabled())
        {
            Trace.logError(CLASS_NAME + ":" + method, msg);
        }
    }

    private void error(String method, String msg, Throwable exception)
    {
        if (isTraceEnabled())
        {
            Trace.logError(CLASS_NAME + ":" + method, msg, exception);
        }
    }

    private boolean isTraceEnabled()
    {
        return Trace.isTraceEnabled();
    }
}
