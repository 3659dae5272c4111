/*
 * Lists the exit macros defined on a unit. init resolves the unit from the form's oid and runs the
 * per-unit view and configure checks, leaving the unit in the "unit" request attribute that
 * completeAction reads. completeAction loads a new Amp with the "exitMacros" definition, turns its
 * "macros" bean map into a display list, passes it with the sort key and filter fields through
 * ActionUtils.getFilteredList, and publishes the result as "macros". A failed load or an
 * IOException adds the Amp error instead.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.sessions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ExitMacrosAction extends AbstractDSViewAction {
    /**
     * View is required per unit; configure only decides whether the page is flagged read-only.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

    protected static String BUTTON_DISCONNECT = "Disconnect";

    /**
     * The action-level rule is the domain view right for both reading and writing.
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            User.getThreadUser();

            if (unit == null) {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            } else if (!TARGET_READ_RIGHT.test(unit)) {
                markUnauthorized(request);
                return;
            } else if (!TARGET_WRITE_RIGHT.test(unit)) {
                request.setAttribute("readonly", Boolean.TRUE);
            }
            request.setAttribute("unit", unit);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {

        Unit unit = (Unit) request.getAttribute("unit");

        // A new Amp is built per request rather than one held in the form.
        Amp amp = new Amp();
        amp.setDefinition(unit, "exitMacros");

        try {
            if (amp.load(true)) { // load amp values
                DSViewI18n.getResourceBundle();
                ActionUtils.getCustomView("units.exitMacros");
                // Fields the list filter may match; the sort key comes from the "sort" request
                // parameter and defaults to the macro index.
                String szFilterFields = "exitMacroIndex, exitMacroName";
                String szSort = ActionUtils.getParameter(request, "sort", "exitMacroIndex");
                request.setAttribute("sort", szSort);
                List macroList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("macros"));
                macroList = ActionUtils.getFilteredList(request, macroList, szSort, szFilterFields);
                request.setAttribute("macros", macroList);
            } else {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.ERROR_KEY));
            }
        } catch (IOException ioe) {
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.ERROR_KEY));
        }
    }
}
