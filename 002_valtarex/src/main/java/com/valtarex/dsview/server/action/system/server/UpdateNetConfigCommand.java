/*
 * Applies the network settings submitted for the backup or primary associated server: address,
 * name and port. The form name decides which server object comes from the request and where the
 * address goes. For the backup form, the address is stored as that server's backup address. For
 * the primary form, it is written to this server's record as the primary address and saved on its
 * own. Name and port then go to the chosen server, which is saved and audited.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.InterfaceActionCommand;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UpdateNetConfigCommand implements InterfaceActionCommand
{

    /**
     * Configure the Network information
     */
    public void execCommand(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            ActionErrors errors, Settings setting) throws ExceptionRequestFailed
    {
        DynaActionForm daf = (DynaActionForm) form;
        String szFormName = mapping.getName();
        DSViewServer dsvs = null;
        // A property left null by the form means its stored value is kept unchanged.
        String szName = (String) daf.get("properties", "name");
        String szServerAddress = (String) daf.get("properties", "serverAddress");
        String szPort = (String) daf.get("properties", "port");
        
        try
        {
            if (szFormName.equalsIgnoreCase("associatedBackupNetworkForm"))
            {
                dsvs = (DSViewServer) request.getAttribute("backupServer");
                if (szServerAddress != null)
                {
                    dsvs.setBackupAddress(szServerAddress);
                }
            }
            else if (szFormName.equalsIgnoreCase("associatedPrimaryNetworkForm"))
            {
                dsvs = (DSViewServer) request.getAttribute("primaryServer");
                if (szServerAddress != null)
                {
                    // The primary address goes to this server rather than to the primary server
                    // from the request. It is saved before name and port are applied, so a later
                    // failure does not undo it.
                    DSViewServer dsv = DSViewServer.getThisServer();
                    dsv.setPrimaryAddress(szServerAddress);
                    dsv.save();
                }
            }
            else
            {
                // Sanity check: the form name is not one of the expected values
                Trace.logError("UpdateNetConfigCommand:execCommand",
                        "Failed to update server network config");
                // This exception is neither a NumberFormatException nor an SQLException, so it
                // passes the catches below unchanged.
                throw new ExceptionRequestFailed(
                        "Failed to update server network config. Invalid form name: " + szFormName);
            }
            
            if (szName != null)
            {
                dsvs.setName(szName);
            }
            if (szPort != null)
            {
                // For example "8443" becomes 8443, while a non-numeric value such as "84a3" throws
                // NumberFormatException, which is caught below before dsvs.save runs.
                dsvs.setPort(Integer.parseInt(szPort));
            }
            dsvs.save();
            
            //Log the action to audit
            AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User.getThreadUser()
                    .getName(), new String[] { "$system.server.associated.server.msg.update.network$" });
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError("UpdateNetConfigCommand:execCommand", "Invalid port format", nfe);
            throw new ExceptionRequestFailed("UpdateNetConfigCommand could not be executed.", nfe);

        }        
        catch (SQLException sqle)
        {
            Trace.logError("UpdateNetConfigCommand:execCommand",
                    "Failed to update server network config", sqle);
            throw new ExceptionRequestFailed("UpdateNetConfigCommand could not be executed.", sqle);
        }

    }

}
