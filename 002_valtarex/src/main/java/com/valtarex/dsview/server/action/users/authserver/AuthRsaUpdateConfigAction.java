package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.rsa.RsaService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/** Performs the validation needed for the AuthRsaUpdateConfigForm */
/** The AuthRsaUpdateConfigForm contains two files (sdconf.rec and sdopts.rec) */
/** After the Form is validated, the Action retrieves the details of the servers selected */
/** For each server in the list, uploadRsaConfigFiles is called to write or send the RSA configuration */
/** On success, the Action redirects to the viewRsaConfig forward to view the RSA configuration */

public class AuthRsaUpdateConfigAction extends AbstractDSViewAction
{
	// The update action 
	public static final String ACTION_UPDATE 	= "UPDATE";

	/** Returns the required read rights rule */
	//========================================================
	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_AUTH_SERVERS_VIEW");
	}	
	
	/** Returns the required write rights rule */
	//===================================================================
	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_AUTH_SERVERS_EDIT");
	}

	//===================================================================
	@Override
	public void init(ActionMapping mapping, ActionForm  form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		Trace.logInfo("AuthRsaUpdateConfigAction:init", "Entered");
		// the server whose configuration page this is: the page's navigation target
		try
		{
			request.setAttribute("item", AuthServer.find(((Long) ((DynaActionForm) form).get("oid")).longValue()));
		}
		catch (SQLException sqle)
		{
			Trace.logError("AuthRsaUpdateConfigAction:init", "DB Error", sqle);
		}
	}
	
	//===================================================================
	@Override
	public ActionForward startAction(	ActionMapping mapping,
			 	  						   ActionForm form,
			 	  						   ActionErrors errors,
			 		  						HttpServletRequest request)
	{
		Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Entered");
		
		DynaActionForm daf 		= (DynaActionForm) form;
		String szAction 		= (String)daf.get("action");
		String szOids	 		= (String)daf.get("oids");
		Long longOid			= (Long)daf.get("oid");
		
		// An empty action returns to the input page before any file is read; an action other than
		// UPDATE also falls through to the input page.
		if (szAction.length() == 0)
		{
			Trace.logError("AuthRsaUpdateConfigAction:startAction", "Invalid Action");
			return mapping.getInputForward();			
		}
		
		if (szAction.equals(ACTION_UPDATE))
		{
			
			try
			{
				//The Form file tells us:
				//- Name of file requested to be uploaded, (note, it does not actually open the file)
				//- The data for the file contents					
				//- The size of the file
				//- The ContentType for the file

				
				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Gettting sdconf.rec file specified");
				FormFile ffSdConfRec 	= (FormFile)daf.get("sdconf");
				if (ffSdConfRec == null)
				{
					Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Validation Error - sdconf field is required ");
					errors.add("sdconf", new ActionError("errors.authserver.rsa.updateconfig.sdconf"));
					return mapping.getInputForward();					
				}
				
				//Read the Contents of the file
				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Reading sdconf Data");
				byte[] abySdConfData = ffSdConfRec.getFileData();
			
				//Check data size is correct 
				if (abySdConfData.length != 1024)
				{
					//Display an error msg to the user that the file uploaded is the incorrect format
					Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Validation Error - sdconf size =" + abySdConfData.length);
					errors.add("sdconf", new ActionError("errors.authserver.rsa.updateconfig.sdconf"));
					return mapping.getInputForward();					
				}
				
				// Convert to Base64 so that we can send it across the wire
				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Converting sdconf to Base64");
				// Both files are Base64-encoded once here and the same strings are reused for
				// every selected server, whether it is written locally or sent by message.
				String szSdConfData = StringUtilities.encodeAsBase64(abySdConfData);
				// An empty sdopts string means no sdopts file; the local write path skips sdopts
				// in that case, while the remote path still sends the empty value.
				String szSdOptsData = "";
				
				//Get the SDOPTS.REC file, if provided
				FormFile ffSdOptsRec 	= (FormFile)daf.get("sdopts");
				if (ffSdOptsRec != null)
				{
					//Read the Contents of the file
					Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Reading sdopts File Data");
					byte[] abySdOptsData = ffSdOptsRec.getFileData();
					// Convert to Base64 so that we can send it across the wire
					Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Converting sdopts to Base64");
					szSdOptsData = StringUtilities.encodeAsBase64(abySdOptsData);
				}	

				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "ACTION_UPDATE");
				
				/////////////////////////////////////////////////////////////
				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Walking Selected OIDs");
				List listUpdatedServers = new ArrayList();
				List listFailedServers	 = new ArrayList();
				
				StringTokenizer st = new StringTokenizer(szOids, ",");
				while (st.hasMoreTokens())
				{
					// A token that is not a number throws NumberFormatException, which neither
					// catch below handles, so it leaves this method; an empty "oids" string yields
					// no tokens and goes straight to the success redirect.
					long lOid = Long.parseLong(st.nextToken());
					Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "OID is " + lOid);

					// An OID of -1 is skipped without being reported as updated or failed.
					if (lOid != -1)
					{
						//First grab the server details for this host
						Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Finding Server with OID");
						DSViewServer ds3Server = DSViewServer.find(lOid);
						if (ds3Server!=null)
						{
							Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Found Server Uploading Config Files");
							if (uploadRsaConfigFiles(ds3Server, szSdConfData, szSdOptsData))
								listUpdatedServers.add(ds3Server.getName());
							else
								listFailedServers.add(ds3Server.getName());
						}
						else
						{
							// An OID with no matching server is only traced, so it does not appear
							// in either audit event or in the error shown to the user.
							Trace.logError("AuthRsaUpdateConfigAction:startAction", "Could not find DSView Server for OID selected");
						}
					}
				}

				// The audit entries are recorded against the requesting user's active domain and
				// name, not against the domains of the target servers.
				Domain dom = User.getThreadUser().getActiveDomain();
				String szAdmin = User.getThreadUser().getName();
				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Saving Updated Event");
				String szUpdatedList = "";
				Iterator iter = listUpdatedServers.iterator();
				while(iter.hasNext())
				{
					szUpdatedList = szUpdatedList + (String)iter.next();
					if(iter.hasNext())
					{
						// Updated server names are joined with a NUL character for the audit log,
						// so three servers A, B, C become "A\0B\0C" with no trailing separator.
						szUpdatedList = szUpdatedList + '\0';
					}
				}
				// The success event is logged only when at least one server was updated, so no
				// audit entry has an empty server list.
				if(listUpdatedServers.size() > 0)
				{
					AuditLogService.log(dom, AuditEvent.EVENT_RSA_CONFIG_UPDATED, szAdmin, new String[]{szUpdatedList});			
				}
				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Saving Failed Update Event");
				String szFailedNullSep  = "";
				String szFailedCommaSep = "";
				Iterator iterFailed = listFailedServers.iterator();
				while(iterFailed.hasNext())
				{	
					String szNextFailed = (String)iterFailed.next();
					szFailedNullSep += szNextFailed;
					szFailedCommaSep += szNextFailed;
					if(iterFailed.hasNext())
					{
						// The failed list is built twice: NUL-separated for the audit log and
						// comma-separated for the message shown to the user, so "A" and "B" give
						// "A\0B" and "A,B".
						szFailedNullSep += '\0';
						szFailedCommaSep += ",";
					}
				}
				// Any single failure sends the user back to the input page even if other servers
				// were updated; the successful ones have already been written and audited above.
				if(listFailedServers.size() > 0)
				{
					Trace.logError("AuthRsaViewConfigAction:startAction", "Failed to update the RSA configuration for the given OIDs");
					AuditLogService.log(dom, AuditEvent.EVENT_RSA_CONFIG_FAILED, szAdmin, new String[]{szFailedNullSep});
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.authserver.rsa.updateconfig", szFailedCommaSep));
					return mapping.getInputForward(); 
				}
				Trace.logInfo("AuthRsaUpdateConfigAction:startAction", "Successfully updated RSA configuration");

				// Now we need to set up the forward to view the RSA config for the server
				ActionForward forward = mapping.findForward("viewRsaConfig");
				// The redirect carries the single "oid" form field, not the "oids" list that was
				// updated, so after a batch update the view shows only that one server's
				// configuration; the redirect also keeps a browser refresh from resubmitting the
				// upload.
				ActionForward forward2 = new ActionForward(forward.getPath()+"?oid="+longOid);
				forward2.setRedirect(true);
				return forward2;	
			}
			catch (IOException ioe)
			{
				Trace.logError("AuthRsaUpdateConfigAction:startAction", "IOException reading Form File", ioe);
				// A read failure on either uploaded file is reported against the sdconf field.
				errors.add("sdconf", new ActionError("errors.authserver.rsa.updateconfig.sdconf")); //this has no arguments
				return mapping.getInputForward(); 
			}
			catch (SQLException sqle)
			{
				Trace.logError("AuthRsaUpdateConfigAction:startAction", "DB Error", sqle);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				return mapping.getInputForward(); 
			}
		}
		
		// Nothing to perform so go back to the input page
		return mapping.getInputForward(); 			
	} 
	
	//===========================================================
	private static boolean uploadRsaConfigFiles(DSViewServer ds3server, String szSdConf, String szSdOpts )
	{
		boolean bUploaded = false;
		Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles", "Entering");

		String szToGuid = ds3server.getGuid();
		Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles", "Server " + ds3server.getName() + " GUID=" + szToGuid);
		
		// Special case to handle the update of the local machine config
		// We need to write the files directly in the local process
		if (szToGuid.equalsIgnoreCase(DSViewServer.getThisServer().getGuid()))
		{
			Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles", "This Server. Writing");
			if ((szSdConf!=null) && (szSdConf.length() > 0))
			{
				try
				{
					Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles:", "New sdconf.rec file specified");
						
					//Decode the sdconf.rec data from Base64
					byte[] abySdConfData = StringUtilities.decodeBase64(szSdConf);
						
					// Write the sdconf.rec file
					Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles:","Writing sdconf.rec file to server");
					// If RsaService cannot be initialised nothing is written and the upload counts
					// as failed; sdopts is written only after sdconf has been written.
					if (RsaService.init(null))
					{
						RsaService.createSdConfig(abySdConfData);

						if ((szSdOpts!=null) && (szSdOpts.length() > 0))
						{
							Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles:", "New sdopts.rec file specified");
								
							//Decode the sdopts.rec data from Base64
							byte[] abySdOptsData = StringUtilities.decodeBase64(szSdOpts);
									
							// Write the sdopts.rec file
							Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles:","Writing sdopts.rec file to server");
							RsaService.createSdOpts(abySdOptsData);
						}
						bUploaded = true;
					}
			 	}
				catch (Exception e)
				{
					Trace.logError("AuthRsaUpdateConfigAction:uploadRsaConfigFiles:", "Exception ", e);
				}				
			}
			else
			{
				Trace.logError("AuthRsaUpdateConfigAction:uploadRsaConfigFiles:", "Invalid sdconf argument");
			}
		}
		else
		{
			try
			{
				Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles", "Sending system message to upload config files to " + ds3server.getName());
	    	
	    		HashMap hmCmdProps = new HashMap();
	    		hmCmdProps.put("rsa-sdconf", szSdConf);
	    		hmCmdProps.put("rsa-sdopts", szSdOpts);
	    		
				// Send a message to the remote service and wait for a reply
				Map mapReply = SysMsgHndlr.sendMessageAndWait(szToGuid, 8, hmCmdProps);
				if (mapReply!=null)
				{						
					Boolean boolUploaded = (Boolean)mapReply.get("status");
					if (boolUploaded != null)
						bUploaded = boolUploaded.booleanValue();
				}				
	    	}
	    	catch (ExceptionRequestFailed erf)
	    	{	
				Trace.logError("AuthRsaUpdateConfigAction:uploadRsaConfigFiles", "Failed to send EVENT_UPLD_RSACONF_RQST ", erf);    		
	    	}
		}
		Trace.logInfo("AuthRsaUpdateConfigAction:uploadRsaConfigFiles", "Returning " + Boolean.toString(bUploaded));
		return bUploaded;
	}
}
