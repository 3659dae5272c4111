/*
 * Keeps the two PCI flags in step with the stored system properties and serves the settings page.
 * The flags are read once, when the class loads. init lets only top-level domain members in and
 * fills the form from the flags. startAction saves the form's choices and updates the flags only
 * when that save reported no error; it then audits the change.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.TweakAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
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

/**
 * Page for the PCI compliance settings: pages with secure content are not cached by browsers, and
 * browsers do not auto-complete the password field of the login page. The settings are kept in
 * the system properties read and written through TweakAction, and the flags below follow them.
 */
public class PciComplianceAction extends AbstractDSViewAction
{
	/**
	 * These keys are used both when loading and when saving; if one is renamed, a value already
	 * saved under it is no longer found and the flag reads as false.
	 */
	public static final String NO_SECURE_PAGES_CACHE_SETTING = "PciCompliance.NO_SECURE_PAGES_CACHE";
	public static final String NO_PASSWORD_AUTO_COMPLETE_SETTING = "PciCompliance.NO_PASSWORD_AUTO_COMPLETE";

	/** true when pages with secure content must not be cached */
	public static boolean NO_SECURE_PAGES_CACHE;

	/** true when the login password field must not be auto-completed */
	public static boolean NO_PASSWORD_AUTO_COMPLETE;

	static
	{
		// Errors from this read go to a list that nobody checks. A missing key reads as false,
		// since parseBoolean gives true only for the text true, in any letter case.
		Properties props = TweakAction.getDSViewSystemProperties(new ActionErrors());
		NO_SECURE_PAGES_CACHE = Boolean.parseBoolean(props.getProperty(NO_SECURE_PAGES_CACHE_SETTING, "false"));
		NO_PASSWORD_AUTO_COMPLETE = Boolean.parseBoolean(props.getProperty(NO_PASSWORD_AUTO_COMPLETE_SETTING, "false"));
	}

    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm)
    {
        try
        {
            // Only top-level domain members can read, modify
            User user = User.getThreadUser();
            // A user outside the top-level domain is marked unauthorized and the form is left
            // unfilled. A database failure adds the errors.db message instead.
            if (!user.isTopLevelDomainMember())
            {
                markUnauthorized(request);
                return;
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("PciComplianceAction:init",
                    "(PciComplianceAction) Failed to initialize action", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            return;
        }
        // The form shows the flags held in memory, not a new read of the properties.
        if (bInitializeForm)
        {
            DynaActionForm daf = (DynaActionForm) form;
            daf.set("noSecurePagesCache", Boolean.valueOf(NO_SECURE_PAGES_CACHE));
            daf.set("noPasswordAutoComplete", Boolean.valueOf(NO_PASSWORD_AUTO_COMPLETE));
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        Boolean noCache = (Boolean) daf.get("noSecurePagesCache");
        Boolean noAutoComplete = (Boolean) daf.get("noPasswordAutoComplete");
        // A null form value counts as false.
        boolean bNoCache = (noCache != null) && noCache.booleanValue();
        boolean bNoAutoComplete = (noAutoComplete != null) && noAutoComplete.booleanValue();

        // The whole property set is read, the two keys are replaced and the set is written back,
        // so the other properties in it are saved unchanged.
        Properties props = TweakAction.getDSViewSystemProperties(errors);
        props.setProperty(NO_SECURE_PAGES_CACHE_SETTING, Boolean.toString(bNoCache));
        props.setProperty(NO_PASSWORD_AUTO_COMPLETE_SETTING, Boolean.toString(bNoAutoComplete));
        TweakAction.setDSViewSystemProperties(props, errors);
        // The flags change only after a save with no errors, so after a failure they still match
        // what is stored. The page is shown again in both cases.
        if (errors.size() > 0)
        {
            return mapping.getInputForward();
        }
        NO_SECURE_PAGES_CACHE = bNoCache;
        NO_PASSWORD_AUTO_COMPLETE = bNoAutoComplete;

        //log to audit
        String szLogMsg = "$system.global.pcicompliance.msg.update$";
        // The audit entry names the thread's user and carries only a message key, not the new
        // values.
        AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User
                .getThreadUser().getName(), new String[] { szLogMsg });
        return mapping.getInputForward();
    }
}
