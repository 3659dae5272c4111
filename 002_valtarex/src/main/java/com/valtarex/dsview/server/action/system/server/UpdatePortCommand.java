package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.InterfaceActionCommand;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Changes the HTTPS port of this server, tells the spokes, and redeploys the web server on the new
 * port.
 */
public class UpdatePortCommand implements InterfaceActionCommand
{

    /**
     * Change the web server port
     */
    public void execCommand(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            ActionErrors errors, Settings setting) throws ExceptionRequestFailed
    {
        HttpsConfiguration hc = HttpsConfiguration.instance();

        // used to determine readonly state of the web page
        if (request.getRequestURI().endsWith("configure-network.do"))
        {
            // The port cannot change from the network page while the database synchronisation
            // service runs; the page is shown read-only with an error.
            if (hc.isDBSyncSvcRunning())
            {
                // stay on page and put up an error
                request.setAttribute("readonly", true);
                errors.add("changePortWhileSynch",
                        new ActionError("system.server.network.warning.ssl.insynch"));
                throw new ExceptionRequestFailed(
                        "Data synchronizing, Please refresh the page and change SSL port later.");
            }
            else
            {
                // ok
                request.setAttribute("readonly", false);
            }
        }
        else
        {
            // values fresh from web page
            request.setAttribute("readonly", false);
        }

        // get old & new port number
        Integer newHttpsPort = Integer.valueOf(setting.getProperty("netPort")); //from form (or web page)
        // Unboxing throws NullPointerException if "netPort" is missing; a non-numeric value fails
        // in Integer.valueOf just above.
        int newPort = newHttpsPort;
        int currentPort = hc.getDeployedPort();
        Trace.logInfo("UpdatePortCommand:execCommand", "new port="+newPort+" current port="+currentPort);

        // return if there is no change
        if (newPort == currentPort)
        {
            // An unchanged port returns before the in-use check, which would otherwise find the
            // current port taken by this server.
            return;
        }

        // enforce unique ports
        if (Utils.isPortInUse(newPort))
        {
            errors.add("properties(netPort)", new ActionError(

            "system.server.network.warning.ssl.inuse"));

            throw new ExceptionRequestFailed("SSL port " + newPort + " already in use!");
        }

        // store the new configured port
        hc.setConfiguredPort(newPort);

        // notify spokes of port change

        HashMap hmCmdProps = new HashMap();
        // The boxed Integer is sent to spokes under the key "port".
        hmCmdProps.put("port", newHttpsPort); 
        try
        {
            // message type 1: server port changed
            SysMsgHndlr.sendMessage(1, hmCmdProps);
        }
        catch (ExceptionRequestFailed erf)
        {
            // log but continue since the server is redeployed below
            Trace.logError("UpdatePortCommand:execCommand",
                         "Spokes could not be successfully notified of change", erf);
        }
        // audit log
        AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User
         .getThreadUser().getName(), new String[] 
         { "$system.server.network.msg.update.port$" });

         // redeploy this server immediately so the new value is used
         if (!hc.redeploy())
        {
            // A failed redeploy is only logged; the configured port has already been stored and
            // the spokes told.
            Trace.logError("UpdatePortCommand:execCommand",
                    "Failed Redployment of Jetty!");
        }
    }
}
