/*
 * Struts action behind the backup-server list page. init lets only top-level domain members
 * through. startAction handles a DELETE request by removing each selected non-primary server and
 * its dependent records, then writes one audit event naming every server removed. completeAction
 * loads the rows the page shows. The static TransactionManager is shared by all instances and
 * brackets only the audit-log server-id query in completeAction.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * <P>This action handles the display of the list of backup servers</P>
 */
public class BackupServerListAction extends AbstractDSViewAction {
	/**
	 * Injected statically, so every instance uses the same TransactionManager; completeAction
	 * begins it for its audit-log query and ends it in finally.
	 */
	@Inject
	protected static TransactionManager transaction;
	
    /**
     * Compared case-insensitively with the form's action field; any other value changes nothing
     * and redisplays the input page.
     */
    private static final String ACTION_DELETE = "DELETE";

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.Action#getReadRightsRule()
     */
    @Override
	public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.Action#getWriteRightsRule()
     */
    @Override
	public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        // Set before the authorization check, so the attribute is present even when the user is
        // marked unauthorized.
        request.setAttribute("navLocation", "system.server.main.properties.backupservers");
        User user = User.getThreadUser();
        try {
            // Top-level domain members return with no error and everyone else is marked
            // unauthorized; a database failure during the check adds a global db error instead of
            // marking the request.
            if (user.isTopLevelDomainMember()) {
                return;
            }
            markUnauthorized(request);
        } catch (SQLException sqle) {
            Trace.logError("BackupServerListAction:init", "Failed to initialize action", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm)form;
        String szAction = (String)daf.get("action");
        Trace.logInfo("BackupServerListAction:startAction", "action=" + szAction);
        if (!szAction.equalsIgnoreCase(ACTION_DELETE))
        {
            Trace.logError("BackupServerListAction:startAction","Ignoring unrecognized action=" + szAction);
            return mapping.getInputForward();
        }

        // Holds the names of servers actually deleted, for the audit entry; it stays empty when
        // every oid is skipped.
        List touchedServersList = new ArrayList();
        try
        {
            // oids is a comma-separated list and StringTokenizer skips empty tokens, so "12,,15"
            // processes 12 and 15, while an empty string deletes nothing and writes no audit
            // entry.
            StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");
			SyslogFileRecord sysrec = GlobalInjectService
					.getService(SyslogFileRecord.class);

            while (st.hasMoreTokens())
            {
                long lOid = Long.parseLong(st.nextToken());
                DSViewServer server = DSViewServer.find(lOid);
                // the primary server is never deleted here
                if (server == null || server.getRole() == 1)
                {
                    continue;
                }
                // Dependent data goes before the server row: the backup is unregistered, its
                // syslog records and scheduled tasks are deleted, and its audit entries are kept
                // but reassigned to server oid -1.
                DSViewDatabase.unregisterBackup(server.getGuid(), Boolean.TRUE);
                SyslogFileRecord.deleteAllByDSViewServerId(server.getOid());
                touchedServersList.add(server.getName());
                ScheduledTask.deleteAll("m_lServerId = ?",
                                        new Object[]{new Long(server.getOid())});
                AuditLogEntry.changeServerOidValue(server.getOid(), -1);
                server.delete();
            }
            // Logging follows the loop, so if any step throws, servers already deleted stay
            // deleted and no audit event is written for them.
            if (touchedServersList.size() != 0)
            {
                // Names are joined with a NUL character, so ["b1","b2"] becomes b1, NUL, b2 and is
                // passed as the event's single parameter.
                String szServers = "";
                for (Iterator iter = touchedServersList.iterator(); iter.hasNext();)
                {
                    szServers += (String) iter.next();
                    if (iter.hasNext())
                    {
                        szServers += '\0';
                    }
                }
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_SERVER_DELETED, User.getThreadUser().getName(),
                    new String[] {szServers});
            }
        }
        catch (SQLException ex)
        {
           Trace.logError("BackupServerListAction:startAction", "Database error", ex);
           errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (ExceptionRequestFailed ex)
        {
            Trace.logError("BackupServerListAction:startAction", "Database error", ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        // Any error collected in errors sends the error forward instead of the input page.
        if (errors.size() > 0)
        {
            return sendInError(mapping);
        }

        return mapping.getInputForward();
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
        // Column list and page size come from the stored "backupServers" custom view; sort falls
        // back to "name" when the request carries none.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("backupServers");
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);
        String szFilterFields = "name," + cv.getFields();
        List bkupSrvrList = null;
        List lSrvOid = new ArrayList();
        try
        {
            // every server that is not the primary
            String szWhere = "m_nRole < ? OR m_nRole > ?";
            // Role 1 is bound to both placeholders, so the query returns every server whose role
            // is anything but 1.
            Object[] obj = new Object[]{new Integer(1), new Integer(1)};
            bkupSrvrList = DSViewServer.findAll(szWhere, obj);
            transaction.begin();
            lSrvOid = AuditLogEntry.getDSViewServerIds(transaction);          
        } catch (SQLException ex)
        {
        	// On a SQLException from either query, the transaction is marked rollback-only before
        	// end runs in finally.
        	transaction.setRollbackOnly();
            Trace.logError("BackupServerListAction:completeAction", "Database error", ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally{
        	transaction.end();
        }
        // After a failure, items is set to null and SrvOid to an empty list alongside the db
        // error.
        request.setAttribute("items", bkupSrvrList);
        request.setAttribute("SrvOid", lSrvOid);
    }
}
