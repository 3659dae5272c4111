/*
 * Struts action that edits the six custom user-field labels of the domain that owns an internal
 * authentication server. init loads the server from the form's "oid", rejects servers of other
 * types, and finds or prepares the domain's "customLabel" Settings object. On the first pass it
 * fills the form from those settings and falls back to resource-bundle defaults. init puts
 * "settings" and "authServer" on the request, and startAction reads them back, copies the form
 * values in, saves the settings and records an audit event.
 */
package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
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

public class CustomFieldAction extends AbstractDSViewAction
{

    /**
     * Fields are numbered 1 to 6. The same "UserCFn" name is used for the form field and the
     * settings property, and "customLabel.UserCFn" for the default label's resource key.
     */
    private static final int NUM_FIELDS = 6;
    
    @Override
    public RightsRule getReadRightsRule()
    { return new RightsRule("DOMAIN_AUTH_SERVERS_VIEW"); }
    
    @Override
    public RightsRule getWriteRightsRule()
    { return new RightsRule("DOMAIN_AUTH_SERVERS_EDIT"); }
    
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
                    boolean bInitializeForm)
    {
        Trace.logInfo("CustomFieldAction:init", "Entered");
        DynaActionForm daf = (DynaActionForm)form;
        try
        {
            AuthServer authServer = AuthServer.find(((Long)daf.get("oid")).longValue());
            Trace.logInfo("CustomFieldAction:init", "Got AuthServer " + authServer);
            if (authServer == null)
            {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.notfound"));
                markInError(request);
                return;
            }
            
            // A server from a domain other than the user's active domain is flagged as
            // unauthorized.
            if (authServer.getDomainId() != User.getThreadUser().getActiveDomainId())
                markUnauthorized(request);
            
            // Custom fields are only available for auth servers of type 1.
            if (authServer.getType() != AuthServer.AUTH_SERVER_TYPE_INTERNAL)
            {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.authserver.request.notvalid"));
                markInError(request);
                return;
            }
            
            Domain dom = authServer.getDomain(); 
            // There is one "customLabel" object per domain, owned by and targeting that same
            // domain.
            Settings settings = Settings.findByOwnerAndTargetAndName(dom, dom, "customLabel");
            if (settings == null)
            {
                // The new object is only filled in here; within this file, startAction's save() is
                // the only call that writes it.
                settings = GlobalInjectService.getService(Settings.class);
                settings.setDomain(dom);
                settings.setTargetDomain(dom);
                settings.setName("customLabel");
            }
            Trace.logInfo("CustomFieldAction:init", "Got Settings " + settings);

            /**
             * Update form if first time around.
             */
            if (bInitializeForm)
            {
                Trace.logInfo("CustomFieldAction:init", "Initializing Form");
                ResourceBundle rb = DSViewI18n.getResourceBundle();
                for (int nNum = 1; nNum <= NUM_FIELDS; nNum++)
                {
                    // Example: if the settings have no UserCF3 property, the form shows the
                    // resource string "customLabel.UserCF3".
                    String szDefault = rb.getString("customLabel.UserCF" + nNum);
                    daf.set("UserCF" + nNum, settings.getProperty("UserCF" + nNum, szDefault));
                }
            }
            // startAction depends on these attributes, so they are set only after every check has
            // passed.
            request.setAttribute("settings", settings);
            request.setAttribute("authServer", authServer);
        }
        catch (SQLException sqle)
        {
            Trace.logError("CustomFieldAction:init", "Database Error", sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            markInError(request);
        }
    }
    
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
                    HttpServletRequest request)
    {
        Trace.logInfo("CustomFieldAction:startAction", "Entered");
        DynaActionForm daf = (DynaActionForm)form;
        try
        {
            AuthServer authServer = (AuthServer)request.getAttribute("authServer");
            Settings settings = (Settings)request.getAttribute("settings");
            for (int nNum = 1; nNum <= NUM_FIELDS; nNum++)
                settings.setProperty("UserCF" + nNum, (String)daf.get("UserCF" + nNum));
            Trace.logInfo("CustomFieldAction:startAction", "Updating Settings");
            settings.save();
            Trace.logInfo("CustomFieldAction:startAction", "Settings Saved");
            String szAdmin = User.getThreadUser().getName();
            // The change is logged as an auth-server modification under the server's name,
            // although the settings belong to its domain.
            AuditLogService.log(authServer.getDomain(), AuditEvent.EVENT_AUTHSERVER_MODIFIED, 
                            szAdmin, new String[]{authServer.getName()});
        }
        catch (SQLException sqle)
        {
            // On a database error no audit entry is written, and the user is sent back to the same
            // form.
            Trace.logError("CustomFieldAction:startAction", "Database Error", sqle);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        }
        return mapping.getInputForward();
    }
}
