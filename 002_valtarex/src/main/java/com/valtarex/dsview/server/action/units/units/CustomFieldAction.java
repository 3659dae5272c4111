/*
 * Shows and saves the ten unit custom field labels of the active domain, kept as properties
 * UnitCF1 to UnitCF10 of its "customLabel" Settings record. init finds that record, or builds a
 * new one in memory, and can fill the form from it using resource bundle text as defaults. init
 * then puts the record on the request as "settings". startAction takes the record back from that
 * attribute, copies the form values into it, saves it and writes an audit event, so it relies on
 * init having run for the same request.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class CustomFieldAction extends AbstractDSViewAction {
    /**
     * This count drives the property names UnitCF1..UnitCF10, the form field names and the bundle
     * keys customLabel.UnitCF1..customLabel.UnitCF10, so all three must stay in step.
     */
    private static final int NUM_FIELDS = 10;

    @Override
    public RightsRule getReadRightsRule() {
        // Viewing needs the unit edit right, while saving needs the separate system settings edit
        // right below.
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    @Override
    public void init(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm) {
        Trace.logInfo("UnitCustomFieldAction:init", "Entered");
        DynaActionForm daf = (DynaActionForm) form;

        try {
            // Assigning domain default settings
            Domain dom = User.getThreadUser().getActiveDomain();
            // The active domain is passed as both owner and target, so each domain has its own
            // label set.
            Settings settings = Settings.findByOwnerAndTargetAndName(dom, dom, "customLabel");
            if (settings == null) {
                // A record built here exists only in memory until startAction saves it, and it
                // carries the same owner, target and name as the lookup above.
                settings = GlobalInjectService.getService(Settings.class);
                settings.setDomain(dom);
                settings.setTargetDomain(dom);
                settings.setName("customLabel");
            }
            Trace.logInfo("CustomFieldAction:init", "Got Settings " + settings);
            // populating form
            if (bInitializeForm) {
                Trace.logInfo("CustomFieldAction:init", "Initializing Form");
                // Needed for default values
                ResourceBundle rb = DSViewI18n.getResourceBundle();
                for (int nNum = 1; nNum <= NUM_FIELDS; nNum++) {
                    // ResourceBundle.getString throws MissingResourceException if any of the ten
                    // default keys is missing from the bundle.
                    String szDefault = rb.getString("customLabel.UnitCF" + nNum);
                    // A stored label takes priority, and the bundle text is used only when the
                    // property is absent.
                    daf.set("UnitCF" + nNum, settings.getProperty("UnitCF" + nNum, szDefault));
                }
            }

            request.setAttribute("settings", settings);

        } catch (SQLException sqle) {
            Trace.logError("CustomFieldAction:init", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            super.markInError(request);
        }
    }

    @Override
    public ActionForward startAction(
            ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
            {
        Trace.logInfo("CustomFieldAction:startAction", "Entered");
        DynaActionForm daf = (DynaActionForm) form;

        // Saving new settings
        try {
            // Getting settings from request
            Settings settings = (Settings) request.getAttribute("settings");

            // setting properties from form
            for (int nNum = 1; nNum <= NUM_FIELDS; nNum++) {
                // All ten properties are overwritten with the submitted form values, including any
                // that were left unchanged.
                settings.setProperty("UnitCF" + nNum, (String) daf.get("UnitCF" + nNum));
            }

            // saving settings
            Trace.logInfo("CustomFieldAction:startAction", "Updating Settings");
            // If saving throws SQLException, the audit call below is skipped and only "errors.db"
            // is reported.
            settings.save();
            Trace.logInfo("CustomFieldAction:startAction", "Settings Saved");
            String szUser = User.getThreadUser().getName();

            // The audit event names the domain and the acting user and takes no extra arguments.
            AuditLogService.log(
                    User.getThreadUser().getActiveDomain(),
                    AuditEvent.EVENT_UNIT_CUSTOM_FIELDS_MODIFIED,
                    User.getThreadUser().getName(),
                    new String[0]);
        } catch (SQLException sqle) {
            Trace.logError("CustomFieldAction:startAction", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        // The input forward is returned on both success and database error, so the same page is
        // shown again with any errors.
        return mapping.getInputForward();
    }
}
