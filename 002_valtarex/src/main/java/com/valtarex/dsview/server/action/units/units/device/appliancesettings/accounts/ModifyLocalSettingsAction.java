/*
 * Serves the page that edits a unit's local settings, using an Amp object held in the form. init
 * looks up the unit from the form's "oid" and checks view and local-account admin rights against
 * it. If only view holds, it flags the request read-only; it then stores the unit as the "unit"
 * request attribute and binds the form's Amp to the unit's "accessMethod" definition.
 * completeAction reads back that attribute and the same Amp, saves it when no errors are queued
 * and write rights hold, then reloads it. Tracing goes through private helpers that log only while
 * Trace is enabled.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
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

/**
 * This action is used to modify the local users settings.
 */
public class ModifyLocalSettingsAction extends AbstractDSViewAction
{
    /**
     * Prefix for trace contexts, joined to the method name as in "ModifyLocalSettingsAction:init".
     */
    private static final String TRACE_CTX = "ModifyLocalSettingsAction";

    /**
     * Tested against the target unit itself; failing it makes init mark the request unauthorized.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    /**
     * Tested against the unit; failing it only turns the page read-only in init and skips the save
     * in completeAction.
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");

    /**
     * Domain-level rule, built anew on each call; reads and writes use the same right here, and
     * the finer split comes from the unit-level rules above.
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

        DynaActionForm daf = (DynaActionForm) form;
        try
        {
            // get the target unit
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            // A missing unit ends init with a not-found error and marks the request in error, so
            // the "unit" attribute is never stored.
            if (unit == null)
            {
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
                error("init", "no write rights, setting to read only");
                // will flag us as readonly if we don't have write access to the target unit
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // completeAction reads the unit back from this attribute, so it has to be set before
            // the form is processed.
            request.setAttribute("unit", unit);

            // set up the amp from the form
            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            // Binds the form's Amp to the unit's "accessMethod" definition; completeAction saves
            // and reloads this same object.
            amp.setDefinition(unit, "accessMethod");
        }
        catch (SQLException sqle)
        {
            // A database failure during the lookup is reported as errors.db and marks the request
            // in error.
            error("init", "got sqlexception", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        // No work happens here; the input page is simply shown.
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        info("completeAction", "entering");

        // get amp from form
        DynaActionForm daf = (DynaActionForm) form;
        Amp amp = (Amp) daf.get("amp");
        Unit unit = (Unit) request.getAttribute("unit");

        // if there are no errors and we have write rights, attempt to save the amp
        try
        {
            // The save is skipped if any error is already queued or the unit is read-only for this
            // user. A failed save adds errors.amp.save but still falls through to load(false), so
            // the page shows the device's current values.
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit))
            {
                if (!amp.save())
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
            }

            // reload amp
            if (!amp.load(false))
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
        }
        catch (IOException e)
        {
            // An IOException from either save or load becomes the generic Amp.ERROR_KEY error; if
            // save threw, the reload is not attempted.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
        }
    }

    /**
     * These trace helpers check Trace.isTraceEnabled() first, so messages cost nothing while
     * tracing is off.
     */
    private void info(String method, String msg)
    {
        if (isTraceEnabled())
        {
            Trace.logInfo(TRACE_CTX + ":" + method, msg);
        }
    }

    private void error(String method, String msg)
    {
        if (isTraceEnabled())
        {
            Trace.logError(TRACE_CTX + ":" + method, msg);
        }
    }

    private void error(String method, String msg, Throwable exception)
    {
        if (isTraceEnabled())
        {
            Trace.logError(TRACE_CTX + ":" + method, msg, exception);
        }
    }

    private boolean isTraceEnabled()
    {
        return Trace.isTraceEnabled();
    }
}
