/*
 * Shows and saves the SSH server settings page. init builds a Settings object and fills the form
 * from it, and startAction writes the posted values back to the stored SystemServer settings.
 * Stored statuses use the words "enabled" and "disabled", while the form uses "true" and "false",
 * so init converts one way and startAction the other. Ports left unset fall back to SshService's
 * port, and the IPv6 proxy port defaults to that port plus one. Database failures in either step
 * are logged and reported as the global "errors.db" error instead of being thrown.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.ssh.SshService;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SSHServerAction extends AbstractDSViewAction
{

    /**
     * Gets settings from ServerAction.initSettings, keyed by the mapping name. On a first visit it
     * normalises the stored values; on a post it rebuilds them from the form. It then publishes
     * them as the "settings" request attribute and copies them into the form.
     */
    public void init(ActionMapping mapping, ActionForm form,
                        ActionErrors errors,
                        HttpServletRequest request,
                        boolean bInitializeForm)
    {
        try{
			DynaActionForm daf = (DynaActionForm)form;
			String szAction_Command = mapping.getName();
			Settings set = new ServerAction().initSettings(request, szAction_Command);

			if ((true == bInitializeForm) && (form != null)) { // first time entering
				// Only a missing port gets the default; a port that is already stored is kept as
				// it is.
				if (set.getProperty("sshPort") == null)
					set.setProperty("sshPort", "" + SshService.getPort());
				// A missing status reads as "disabled" and so shows as "false". Any other stored
				// word, not just "enabled", shows as "true".
				if (set.getProperty("sshStatus", "disabled").equals("disabled"))
					set.setProperty("sshStatus", "false");
				else
					set.setProperty("sshStatus", "true");
                // The proxy default is one above the SSH port, so an SSH port of 22 gives 23.
                if (set.getProperty("ipv6ProxyPort") == null)
                    set.setProperty("ipv6ProxyPort", "" + (SshService.getPort() + 1));
                if (set.getProperty("ipv6ProxyStatus", "disabled").equals("disabled"))
                    set.setProperty("ipv6ProxyStatus", "false");
                else
                    set.setProperty("ipv6ProxyStatus", "true");
			} else {
				// form was posted back: rebuild the settings from the submitted values,
				// falling back to the default ports where none were given
				if (daf.get("properties", "sshPort") == null) {
					set.setProperty("sshPort", "" + SshService.getPort());
				} else {
					set.setProperty("sshPort", "" + daf.get("properties", "sshPort"));
				}
				// An unchecked checkbox is not submitted, so only the presence of the key decides
				// the status; the submitted value itself is not read.
				if (!daf.contains("properties", "sshStatus"))
					set.setProperty("sshStatus", "false");
				else
					set.setProperty("sshStatus", "true");
                if (daf.get("properties", "ipv6ProxyPort") == null)
                    set.setProperty("ipv6ProxyPort", "" + (SshService.getPort() + 1));
                else
                    set.setProperty("ipv6ProxyPort", "" + daf.get("properties", "ipv6ProxyPort"));
                if (!daf.contains("properties", "ipv6ProxyStatus"))
                    set.setProperty("ipv6ProxyStatus", "false");
                else
                    set.setProperty("ipv6ProxyStatus", "true");
			}

			request.setAttribute("settings", set);

			boolean bIsWindowsOs = false;

			// Flags a Windows host for the page by a case-insensitive search for "win" in the
			// os.name system property.
			if (System.getProperty("os.name").toLowerCase().indexOf("win") != -1) {
				bIsWindowsOs = true;
			}
			request.setAttribute("winOS", Boolean.toString(bIsWindowsOs));
			try 
			{
				// Copies the normalised Settings onto the form so the page shows them. A copy
				// failure is only logged, and the page still renders.
				BeanUtils.copyProperties(daf, set);
			} catch (IllegalAccessException iae) 
			{

				Trace.logError("SSHServerAction:init",
						"Could not copy properties from Settings to form.", iae);

			} catch (InvocationTargetException ite) 
			{

				Trace.logError("ServerAction:init",
						"Could not copy properties from Settings to form.", ite);
			}
        }
        catch(SQLException sqle)
        {
        	Trace.logError("SSHServerAction:init",
                    "(SSHServerAction) Failed to initialize action", sqle);
        
        	errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        
    }
    
    /**
     * Loads the SystemServer settings owned by and targeting this server. It overwrites the two
     * ports and the two statuses from the form, saves, and writes an audit entry. It always
     * returns the input forward, with "errors.db" added if the database fails.
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
                                                ActionErrors errors, 
                                                HttpServletRequest request)
    {
        try {
			DynaActionForm daf = (DynaActionForm)form;
			Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");

			set.getProperties();
			// Ports are stored as the trimmed text of the submitted values, with no range check
			// here.
			set.setProperty("sshPort", daf.get("properties", "sshPort").toString().trim());
            set.setProperty("ipv6ProxyPort", daf.get("properties", "ipv6ProxyPort").toString().trim());

			// A status is stored as enabled only when its key was posted and its value is not
			// "false". An absent checkbox and an explicit "false" both store "disabled".
			if (daf.contains("properties", "sshStatus") && !(daf.get("properties", "sshStatus").equals("false")))
				set.setProperty("sshStatus", "enabled");
			else
				set.setProperty("sshStatus", "disabled");
            
            if (daf.contains("properties", "ipv6ProxyStatus") && !(daf.get("properties", "ipv6ProxyStatus").equals("false")))
                set.setProperty("ipv6ProxyStatus", "enabled");
            else
                set.setProperty("ipv6ProxyStatus", "disabled");

			set.save();

			// The audit entry is written only after save returns without an exception. It names
			// the current thread's user and carries a message key.
			AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User
				.getThreadUser().getName(), new String[] { "$system.sshserver.msg.update$" });

        } 
        catch(SQLException sqle)
        {
        	Trace.logError("SSHServerAction:init",
                    "(SSHServerAction) Failed to initialize action", sqle);
        
        	errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

		return mapping.getInputForward();
            
    }
    
    private Map createCommandMap(ActionMapping map) {
        String szParam = map.getParameter();
        if (szParam != null) {
            HashMap hmCmds = new HashMap();
            String[] aszCmdList = szParam.split(";");
            for (int n = 0; n < aszCmdList.length; n++) {
                String[] szCmd = aszCmdList[n].split("=");
                hmCmds.put(szCmd[0], szCmd[1]);
            }
            return hmCmds;
        } else {
            return null;
        }
    }

}
