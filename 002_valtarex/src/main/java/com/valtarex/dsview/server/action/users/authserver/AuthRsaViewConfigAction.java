package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.rsa.RsaConfigInfo;
import com.valtarex.dsview.server.service.rsa.RsaService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Defines the View RSA Configuration of an existing Authentication Server.
 * It lists the DSView Servers and their RSA configuration
 */
public class AuthRsaViewConfigAction extends AbstractDSViewAction
{

	/**
	 * Name of the ACTION for saving any changes made to a specific page.
	 */
	static public final String ACTION_SAVE   = "SAVE";

	/**
	 * Name of the ACTION for updating the RSA Configuration of selected nodes.
	 */
	static public final String ACTION_UPDATE = "UPDATE";
	
	/**
	 * Name of the ACTION for deleting the RSA Secrets of selected nodes.
	 */
	static public final String ACTION_CLEAR_SECRET = "CLEAR_SECRET";
	
	
	/**
	 * Method to return the rights read rule for the action.
	 * @return a RightsRule containing the read check rights.
	 */
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_AUTH_SERVERS_VIEW");
	}

	/**
	 * Method to return the rights write rule for the action.
	 * @return a RightsRule containing the write check rights.
	 */
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_AUTH_SERVERS_EDIT");
	}


	/**
	 * InitAction method to ensure the oid property exists and there is a server for it.
	 */
	public void init(
			ActionMapping mapping, 
			ActionForm form, 
			ActionErrors errors, 
			javax.servlet.http.HttpServletRequest request,
			boolean bInitializeForm)
	{
		Trace.logInfo("AuthRsaViewConfigAction:init", "Entered");
		
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			// find the server for this page
			AuthServer as = AuthServer.find(((Long) daf.get("oid")).longValue());
			if (null == as)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.authserver.notfound"));
				markInError(request);
				return;
			}

			// authservers are domain specific so if the domains don't match then we don't have rights
			if (as.getDomainId() != User.getThreadUser().getActiveDomainId())
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
				markInError(request);
				return;
			}

			Trace.logInfo("AuthRsaViewConfigAction:init", "Found AuthServer " + as);
			
			// store the server for later use
			request.setAttribute("item", as);

			// initialize the form if necessary
			if ((bInitializeForm || !ACTION_SAVE.equals(daf.get("action"))) && null != form)
			{
				// The form is overwritten from the stored server when initialization is requested,
				// or for the list's buttons, which post no name. Otherwise the values the user
				// submitted are kept for startAction.
				initFormProperties(daf, as);
			}
		} catch (SQLException sqle)
		{
			Trace.logError("AuthRsaViewConfigAction:init", "DB Error", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			markInError(request);
		}
	}

	/**
	 * StartAction method for handling the save, clear secret and update actions.
	 */
	public ActionForward startAction(
			ActionMapping mapping, 
			ActionForm form, 
			ActionErrors errors,
			HttpServletRequest request)
	{
		Trace.logInfo("AuthRsaViewConfigAction:startAction", "Entered");
		
		DynaActionForm daf = (DynaActionForm) form;
		DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();

		String szAction = (String)daf.get("action");
		String szOids = (String)daf.get("oids");
		Long longOid = (Long)daf.get("oid");

		// Only an empty action is rejected here. A null action would already throw on length().
		if (0 ==  szAction.length())
		{
			Trace.logError("AuthRsaViewConfigAction:startAction", "Invalid Action");
			return mapping.getInputForward();
		}
		Trace.logInfo("AuthRsaViewConfigAction:startAction", "Action=" + szAction);
		
		// This attribute is set by init only after the server was found and its domain matched.
		// startAction relies on init having run and succeeded first.
		AuthServer authServer = (AuthServer) request.getAttribute("item");

		try
		{
			if (szAction.equals(ACTION_SAVE))
			{
				Trace.logInfo("AuthRsaViewConfigAction:startAction", "ACTION_SAVE");

				authServer.setName((String)daf.get("name"));

				Trace.logInfo("AuthRsaViewConfigAction:startAction", "Saving New Name");
				authServer.save();
				
				Trace.logInfo("AuthRsaViewConfigAction:startAction", "Loggin Event");
				AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_AUTHSERVER_MODIFIED, User.getThreadUser().getName(), new String[] { authServer.getName() });
			}
			else if(szAction.equals(ACTION_CLEAR_SECRET))
			{
				Trace.logInfo("AuthRsaViewConfigAction:startAction", "ACTION_CLEAR_SECRET");

				Trace.logInfo("AuthRsaViewConfigAction:startAction", "Walking Selected OIDs");
				List listClearedServers = new ArrayList();
				List listFailedServers = new ArrayList();
				// If oids is empty, or holds only -1 entries, nothing is cleared or failed, and no
				// audit event is logged.
				for(StringTokenizer st = new StringTokenizer(szOids, ","); st.hasMoreTokens();)
				{
					// Each comma-separated token must be a plain long. A token that is not, or a
					// token with surrounding spaces, makes parseLong throw NumberFormatException.
					// Only SQLException is caught below, so that exception leaves this method.
					long lOid = Long.parseLong(st.nextToken());
					Trace.logInfo("AuthRsaViewConfigAction:startAction", "OID is " + lOid);
					// An OID of -1 in the list is skipped without a log entry or an error.
					if(-1 != lOid)
					{
						Trace.logInfo("AuthRsaViewConfigAction:startAction", "Finding Server with OID");
						DSViewServer ds3Server = DSViewServer.find(lOid);
						if(null != ds3Server)
						{
							Trace.logInfo("AuthRsaViewConfigAction:startAction", "Found Server Deleting Secret");
							if(deleteNodeSecret(ds3Server))
							{
								listClearedServers.add(ds3Server.getName());
							}
							else
							{
								listFailedServers.add(ds3Server.getName());
							}
						}
						else
						{
							Trace.logError("AuthRsaViewConfigAction:startAction", "Could not find DSView Server for OID selected");
						}
					}
				}
				Domain dom = User.getThreadUser().getActiveDomain();
				String szAdmin = User.getThreadUser().getName();

				Trace.logInfo("AuthRsaViewConfigAction:startAction", "Saving Cleared Event");
				String szClearedList = new String("");
				for(Iterator iter = listClearedServers.iterator(); iter.hasNext(); )
				{
					szClearedList += (String)iter.next();
					if(iter.hasNext())
					{
						// Names in the audit entry are joined with a NUL character, not a comma.
						// Three cleared servers A, B, C become "A\0B\0C", with no separator after
						// the last name.
						szClearedList += '\0';
					}
				}
				// The cleared event is logged only when at least one secret was removed. If no
				// OIDs were selected, or every deletion failed, this audit entry is never written.
				if(listClearedServers.size() > 0)
				{
					AuditLogService.log(dom, AuditEvent.EVENT_RSA_SECRET_CLEARED, szAdmin, new String[]{szClearedList});
				}
				
				Trace.logInfo("AuthRsaViewConfigAction:startAction", "Saving Failed Clear Event");
				// Two strings are built from the same failures because they have different
				// readers. The NUL-separated one goes to the audit log, matching the cleared
				// event. The comma-separated one, such as "A,B", is shown to the user in the error
				// message.
				String szFailedNullSep = new String("");
				String szFailedCommaSep = new String("");
				for(Iterator iter = listFailedServers.iterator(); iter.hasNext(); )
				{
					String szNextFailed = (String)iter.next();
					szFailedNullSep += szNextFailed;
					szFailedCommaSep += szNextFailed;
					if(iter.hasNext())
					{
						szFailedNullSep += '\0';
						szFailedCommaSep += ",";
					}
				}
				if(listFailedServers.size() > 0)
				{
					Trace.logError("AuthRsaViewConfigAction:startAction", "Failed to clear the node secret for the given OIDs");
					AuditLogService.log(dom, AuditEvent.EVENT_RSA_SECRET_CLEAR_FAIL, szAdmin, new String[]{szFailedNullSep});
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.authserver.rsa.clearsecret", szFailedCommaSep));
				}
			}
			else if (szAction.equals(ACTION_UPDATE))
			{
				// get to the update page to update the RSA config of the specified servers
				ActionForward forward = mapping.findForward("updateRsaConfig");
				// Redirecting with setRedirect(true) moves oids and oid into the query string,
				// because the request attributes do not survive the redirect. With oids "5,7" and
				// oid 3, the path gains "?oids=5,7&oid=3".
				ActionForward forward2 = new ActionForward(forward.getPath() + "?oids=" + szOids + "&oid=" + longOid);
				forward2.setRedirect(true);
				return forward2;
			}
			else
			{
				// An unrecognised non-empty action does not save anything. It only reloads the
				// form from the stored auth server.
				initFormProperties(daf, authServer);
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("AuthRsaViewConfigAction:startAction", "DB Error", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}

		Trace.logInfo("AuthRsaViewConfigAction:startAction", "Done, returning input forward");
		return mapping.getInputForward();
	}

	/**
	 * CompleteAction method for setting up lists.
	 */
	public void completeAction(
			ActionMapping mapping, 
			ActionForm form, 
			ActionErrors errors,
			HttpServletRequest request)
	{
		// get view params
		ActionUtils.CustomView cv = ActionUtils.getCustomView("rsaServerConfig");
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
		
		// get sort params
		String szSort = ActionUtils.getParameter(request, "sort", "name");
		request.setAttribute("sort", szSort);
		
		// get filter params and filter
		String szFilterFields = "name," + cv.getFields();

		// get list and set in request
		List list = ActionUtils.getList(request, new RsaConfigSource(errors), "getRsaConfigRecords", szSort, szFilterFields, 2);
		request.setAttribute("items", list);
	}
	
	/**
	 * Utility class to supply records for display in the RSA configuration list
	 */
	public static class RsaConfigSource
	{
		
		/**
		 * reference to the global error collection
		 */
		private ActionErrors m_errors;
	
		/**
		 * constructor requires a reference to the master ActionErrors class
		 * @param errors the master ActionErrors class
		 */
		public RsaConfigSource(ActionErrors errors)
		{
			m_errors = errors;
		}

		/**
		 * Get a list of RsaConfigInfo objects
		 * @return a List of RsaConfigInfo objects
		 */
		public List getRsaConfigRecords()
		{
			Trace.logInfo("AuthRsaViewConfigAction$RsaConfigSource:getRsaConfigRecords", "Entering");
			
			// create a tmp array to return as well
			List ret = new ArrayList();

			// get the list of DSView Servers
			
			try
			{
				Trace.logInfo("AuthRsaViewConfigAction$RsaConfigSource:getRsaConfigRecords", "Get DSView Server List");
				List listDS3Servers = DSViewServer.findAll();
				// A null result is treated like an empty list: an empty list is returned and no
				// error is added.
				if(null == listDS3Servers)
				{
					Trace.logError("AuthRsaViewConfigAction$RsaConfigSource:getRsaConfigRecords", "No DSView Servers Exist");
					return ret;
				}
				
				Trace.logInfo("AuthRsaViewConfigAction$RsaConfigSource:getRsaConfigRecords", "For Each Server");
				for(Iterator iter = listDS3Servers.iterator(); iter.hasNext(); )
				{
					DSViewServer ds3Server = (DSViewServer) iter.next();
					// servers with role 0 are skipped
					if (ds3Server.getRole() != 0)
					{
						// getRsaConfigInfo returns a record even when the lookup fails. A server
						// that cannot be reached still shows up in the list.
						ret.add(getRsaConfigInfo(ds3Server));
					}
				}
			}
			catch (SQLException sqle)
			{
				Trace.logError("AuthRsaViewConfigAction$RsaConfigSource:getRsaConfigRecords", "Database Error ", sqle);
				// After a database error, the records gathered so far are still returned,
				// alongside the error.
				m_errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("err.db"));
			}
			
			return ret;
		}	
	}	
	
	/**
	 * Method to load the given auth server into the property set for the current form.
	 * @param daf DynaActionFrom to place the properties into
	 * @param as AuthServer object with the data
	 */
	private void initFormProperties(DynaActionForm daf, AuthServer as)
	{
		Trace.logInfo("AuthRsaViewConfigAction:initFormProperties", "Initializing Form");

		// store the type so we know what kind of auth server it is.
		daf.set("type", new Integer(as.getType()));
		
		daf.set("name", as.getName());
		
		try
		{
			// need to copy the properties from the auth server to the form
			BeanUtils.copyProperties(daf, as);
		} catch (IllegalAccessException iae)
		{
			Trace.logError("AuthRsaViewConfigAction:initFormProperties", "Could not copy properties from Settings to form.", iae);
		} catch (InvocationTargetException ite)
		{
			Trace.logError("AuthRsaViewConfigAction:initFormProperties", "Could not copy properties from Settings to form.", ite);
		}
	}

	
	/**
	 * Helper method to query remote servers RSA Config.
	 * Initializes it if the servers is this one.
	 * @param ds3server DSViewServer object for server to get RSA config from
	 */
	private static RsaConfigInfo getRsaConfigInfo(DSViewServer ds3server)
	{
		Trace.logInfo("AuthRsaViewConfigAction:getRsaConfigInfo", "Entering");
		
		// get the servers guid
		String szToGuid = ds3server.getGuid();
		Trace.logInfo("AuthRsaViewConfigAction:getRsaConfigInfo", "Server " + ds3server.getName() + " GUID=" + szToGuid);
		
		RsaConfigInfo rsaConfigInfo = new RsaConfigInfo();
		rsaConfigInfo.setDs3ServerName(ds3server.getName());
		rsaConfigInfo.setOid(ds3server.getOid());

		// only have to worry about this servers case
		if(szToGuid.equalsIgnoreCase(DSViewServer.getThisServer().getGuid()))
		{
			Trace.logInfo("AuthRsaViewConfigAction:getRsaConfigInfo", "This Server. Get this RSA Service configuration");
			
			try
			{
				// ask the rsa service to get us a config
				if(RsaService.init(null))
				{
					rsaConfigInfo = RsaService.getConfigInfo();
				}
				else
				{
					Trace.logError("AuthRsaViewConfigAction:getRsaConfigInfo", "Service not Preset");
					// Status 1 means the local RSA service could not be initialised. Status 2
					// means the query threw an exception. A remote failure keeps the default
					// record instead.
					rsaConfigInfo.setStatus(1);
				}
			}
			catch(Exception e)
			{
				Trace.logError("AuthRsaViewConfigAction:getRsaConfigInfo", "Exception", e);
				rsaConfigInfo.setStatus(2);
			}
		}
		else
		{
			try
			{
				Trace.logInfo("AuthRsaViewConfigAction:getRsaConfigInfo", "Sending system message to get RSA config on " + ds3server.getName());
				HashMap hmCmdProps = new HashMap();
				Map mapReply = SysMsgHndlr.sendMessageAndWait(szToGuid, 4, hmCmdProps);
				if(null != mapReply)
				{
					RsaConfigInfo conf = (RsaConfigInfo)mapReply.get("rsa-config");
					if(null != conf)
					{
						// A remote reply replaces the whole record, including the OID set above. A
						// missing or empty reply leaves only the name and OID filled in.
						rsaConfigInfo = conf;
					}
				}
			}
			catch(ExceptionRequestFailed erf)
			{
				Trace.logError("AuthRsaViewConfigAction:getRsaConfigInfo", "Failed to send EVENT_RSA_CONFIG_REQUEST ", erf);
			}
		}
		
		// always make sure the server name is set, we know it from above.
		if(null == rsaConfigInfo.getDs3ServerName() || 0 == rsaConfigInfo.getDs3ServerName().length())
		{
			rsaConfigInfo.setDs3ServerName(ds3server.getName());
		}
		
		return rsaConfigInfo;
	}
	
	
	/**
	 * Helper method to delete the server secrets for the given node.
	 * Initializes it if the servers is this one.
	 * @param ds3server DSViewServer object for server to delete the RSA secret on
	 */
	private static boolean deleteNodeSecret(DSViewServer ds3server)
	{
		boolean bDeleted = false;
		Trace.logInfo("AuthRsaViewConfigAction:deleteNodeSecret", "Entering");
		
		// get the servers guid
		String szToGuid = ds3server.getGuid();
		Trace.logInfo("AuthRsaViewConfigAction:deleteNodeSecret", "Server " + ds3server.getName() + " GUID=" + szToGuid);
		
		// only have to worry about this servers case
		if(szToGuid.equalsIgnoreCase(DSViewServer.getThisServer().getGuid()))
		{
			Trace.logInfo("AuthRsaViewConfigAction:deleteNodeSecret", "This Server. Deleting");
			
			// ask the rsa service to delete the node secret
			if(RsaService.init(null))
			{
				bDeleted = RsaService.removeNodeSecret();
			}
			else
			{
				Trace.logError("AuthRsaViewConfigAction:deleteNodeSecret","Service not Preset");
			}
		}
		else
		{
			try
			{
				Trace.logInfo("AuthRsaViewConfigAction:deleteNodeSecret", "Sending system message to delete RSA Secret on " + ds3server.getName());
				HashMap hmCmdProps = new HashMap();
				Map mapReply = SysMsgHndlr.sendMessageAndWait(szToGuid, 6, hmCmdProps);
				if(null != mapReply)
				{
					Boolean boolDeleted = (Boolean)mapReply.get("status");
					// A missing status, a null reply or a failed send all count as not deleted.
					// The caller reports each of these as a failed clear.
					if(null != boolDeleted)
					{
						bDeleted = boolDeleted.booleanValue();
					}
				}
			}
			catch(ExceptionRequestFailed erf)
			{
				Trace.logError("AuthRsaViewConfigAction:deleteNodeSecret", "Failed to send EVENT_DEL_NODESECRET_RQST ", erf);
			}
		}
		
		Trace.logInfo("AuthRsaViewConfigAction:deleteNodeSecret", "Returning " + Boolean.toString(bDeleted));
		return bDeleted;
	}
}
