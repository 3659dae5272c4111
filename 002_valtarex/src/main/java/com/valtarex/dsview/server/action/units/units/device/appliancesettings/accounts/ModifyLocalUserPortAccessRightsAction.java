/*
 * Serves the page for viewing and changing which devices a named local user on a unit may access.
 * init matches the group-based page: it checks "name" and "oid", applies unit rights, and sets
 * navigation, the title, "unit" and the access-method label. On a POST with write rights,
 * completeAction passes the submitted comma-separated device keys to LocalUserHelper.grantAccess.
 * Along with them go the device table rebuilt from the form's serialized string and a
 * "localusermodification" Amp keyed by "oldName". It then reloads the user and, for non-admins,
 * builds the device table from the unit's devices and connection paths. Finally it publishes
 * either the user's accessible devices when read-only, or the full table plus the
 * "selectedDevices" and "deviceTable" strings the next submit needs.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.PortSettingsHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action is used to modify local users access rights by port.
 *
 */
public class ModifyLocalUserPortAccessRightsAction extends AbstractDSViewAction implements
        LocalUserConstants
{

    /** name of this class */
    private static final String CLASS_NAME = "ModifyLocalUserPortAccessRightsAction";

    /**
     * Unit-level view right; failing it marks the request unauthorized in init.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    /**
     * Unit-level local-account admin right; without it the page is read-only and the POST update
     * is skipped.
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");

    /**
     * Localized bundle for the access-method labels.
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

        // get parameter values
        DynaActionForm daf = (DynaActionForm) form;

        String name = (String) daf.get("name");
        // A missing user name stops init with errors.internal before any database lookup.
        if (name == null)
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
                // A missing unit ends init with not-found, marks the request in error and leaves
                // "unit" unset.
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
                // The page still loads, with "readonly" stored as Boolean.TRUE for
                // completeAction's identity check.
                error("init", "no write rights, setting to read only");
                // will flag us as readonly if we don't have write access to the target unit
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // setup navigation details
            LocalUserHelper.setupNavigation(name, request);
            // Builds the page title from the message key, the unit and the user name.
            LocalUserHelper.setupLabel("localuser.modify.access.title", unit, name, request);

            // completeAction reads the unit back from this attribute.
            request.setAttribute("unit", unit);

            // Get Access right type (by port / by group)
            Amp ampAM = PortSettingsHelper.getAmpView(unit, "accessMethod");
            if (ampAM == null)
            {
                // A missing "accessMethod" view stops init with not-found, without marking the
                // request in error.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }
            if (ampAM.isThereAVersionMismatch())
            {
                // On a version mismatch the by-port label is shown and init ends here.
                request.setAttribute("accessMethod", rb
                        .getString("unit.settings.controlmethod.byport.label"));
                return;
            }
            AmpValue avAM = ampAM.getAmpMap().getAmpValue("accessMethod");
            // A missing value falls back to the by-port label instead of stopping. Otherwise
            // "bygroup", in any letter case, selects the by-group label.
            if (avAM == null)
            {
                request.setAttribute("accessMethod", rb
                        .getString("unit.settings.controlmethod.byport.label"));
            }
            else
            {
                String szAccessMethod = (String) avAM.getValue();
                request.setAttribute("accessMethod", szAccessMethod.equalsIgnoreCase("bygroup") ? rb
                        .getString("unit.settings.controlmethod.bygroup.label") : rb
                        .getString("unit.settings.controlmethod.byport.label"));
            }
        }
        catch (SQLException sqle)
        {
            // Only the exception's string form is logged here.
            error("init", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        info("startAction", "enter");
        // No work happens here; the input page is simply shown.
        return (mapping.getInputForward());
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        info("completeAction", "entering");
        AmpMap userMap = null;

        DynaActionForm daf = (DynaActionForm) form;
        // Stored by init; it is used for the rights test and every lookup below.
        Unit unit = (Unit) request.getAttribute("unit");
        String userName = (String) daf.get("name");

        // A missing name stops with not-found; the trace label says "init" although this is
        // completeAction.
        if (userName == null)
        {
            error("init", "userName is null");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
            return;
        }

        // If we're processing a POST form and have write rights, update the DB before displaying the form
        if (request.getMethod().equalsIgnoreCase("POST") && TARGET_WRITE_RIGHT.test(unit))
        {
            // Update user information
            // Validate the comma separated device list
            String selectedDevices = (String) daf.get("selectedDevices");
            // This update runs only for a POST from a user with write rights. A null device
            // selection stops here before any Amp is built.
            if (selectedDevices == null)
            {
                error("init", "selectedDevices is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
                return;
            }

            // The table string was written into the form by deviceTable.toString() when the page
            // was last shown, and is rebuilt into a DeviceTable here for grantAccess.
            DeviceTable deviceTable = new DeviceTable((String) daf.get("deviceTable"));
            if (deviceTable == null)
            {
                error("init", "deviceTable is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
            }

            info("startAction", "user name=" + userName);
            // The modification Amp identifies the user through "oldName". grantAccess receives it
            // with the selected keys and the table, and any failures it has come back only through
            // errors.
            Amp userAmp = new Amp();
            userAmp.setDefinition(unit, "localusermodification");
            LocalUserHelper.setAmpValue(userAmp, "oldName", userName, errors);
            LocalUserHelper.grantAccess(userName, userAmp, selectedDevices, deviceTable, errors);
        }

        // Retrieve the user information
        userMap = LocalUserHelper.getUserAmpMap(unit, userName, errors);
        // The user is reloaded after any update, so the page shows the resulting access.
        if (userMap == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.NOTFOUND_ERROR_KEY));
            return;
        }
        // For administrator accounts only the isAdmin flag is set, and no device lists are built.
        boolean isAdmin = LocalUserHelper.isUserAdmin(userMap);
        request.setAttribute("isAdmin", isAdmin);
        if (isAdmin)
        {
            // no further processing can be done on administrator
            info("completeAction", "user is admin");
            return;
        }
        else
        {
            try
            {
                // get all devices and the ones the user has access to
                Map allDeviceMap = LocalUserHelper.getDeviceMap(unit, errors);
                // The check covers every error queued so far, including any from grantAccess, so
                // an earlier failure ends processing here before the lists are built.
                if (!errors.isEmpty())
                {
                    return;
                }

                // The table is built from the unit's full device map and its connection paths; the
                // user's accessible devices are then picked from it.
                List paths = ConnectionPathHelper.getConnectionPaths(unit);
                DeviceTable deviceTable = LocalUserHelper.createDeviceTable(unit, allDeviceMap,
                        paths);
                Map selectedDevices = LocalUserHelper.getAccessDevices(unit, deviceTable,
                        allDeviceMap, userMap, errors);
                if (!errors.isEmpty())
                {
                    return;
                }

                // Read-only viewers get the map of accessible devices as "selectedDevicesList".
                if (request.getAttribute("readonly") == Boolean.TRUE)
                {
                    request.setAttribute("selectedDevicesList", selectedDevices);
                }
                else
                {
                    // Editors get the full table map as choices.
                    request.setAttribute("availableDevices", deviceTable.getMap());

                    // create a string form of the accessable devices table
                    StringBuffer sb = new StringBuffer();
                    // Keys are joined with commas and no trailing comma, so keys "3" then "7" give
                    // "3,7"; the order follows the map's key iteration.
                    Iterator iter = selectedDevices.keySet().iterator();
                    while (iter.hasNext())
                    {
                        sb.append((String) iter.next());
                        if (iter.hasNext())
                            sb.append(',');
                    }
                    // set them into the form (for when they press 'save')
                    daf.set("selectedDevices", sb.toString());
                    // Serializing the table into the form lets the next POST rebuild the same
                    // table for grantAccess.
                    daf.set("deviceTable", deviceTable.toString());
                }
            }
            catch (SQLException sqx)
            {
                // A database failure while building the lists is logged with its stack trace and
                // reported as errors.db.
                error("completeAction", "go sql exception", sqx);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return;
            }
        }
    }

    /**
    * Convert the selected devices string into a list of device names
    *
    */
    private List createDisplayList(Map availableDevices, String selectedDevices)
    {
        info("createDisplayList", "entering");

        ArrayList displayList = new ArrayList();

        // Each comma-separated key is looked up in availableDevices and keys without an entry are
        // dropped, so "2,9" with only "2" mapped yields one name.
        StringTokenizer nums = new StringTokenizer(selectedDevices, ",");
        while (nums.hasMoreTokens())
        {
            String dev = (String) availableDevices.get(nums.nextToken());
            if (dev != null)
                displayList.add(dev);
        }

        return displayList;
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
