/*
 * Shows and saves the viewer download setting and the viewer launcher version, both kept in the
 * DSView system properties. init seeds any missing properties, then either fills the form or puts
 * the raw values on the request. When downloads are enabled, startAction validates the given
 * version, stores it in comma form and writes it into a version file under the servlet context.
 * When downloads are switched off after being on, it writes the server's own version back into
 * that file. Properties are read and written through TweakAction, which collects its errors in the
 * passed ActionErrors.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.TweakAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DsAppInfo;
import com.valtarex.lib.debug.Trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewerDownloadAction extends AbstractDSViewAction
{
	/**
	 * These three strings are property keys; the version values stored under them use commas, as
	 * in "3,0,0,0".
	 */
	public static final String OLD_VIEWER_LAUNCHER_VERSION = "ViewerDownload.OLD_VIEWER_LAUNCHER_VERSION";	
	public static final String ENABLE_VIEWER_DOWNLOAD_SETTING = "ViewerDownload.ENABLE_VIEWER_DOWNLOAD_SETTING";	
	public static final String VIEWER_LAUNCHER_GIVEN_VERSION = "ViewerDownload.VIEWER_LAUNCHER_GIVEN_VERSION";	
	 
	//path is resolved relative to the servlet context
	public static final String VIEWER_LAUNCHER_VERSION_FILE = "/applets/viewerlauncher-win32.ver";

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
        DynaActionForm daf = (DynaActionForm) form;
        try
        {
            // Only top-level domain members can read, modify
            User user = User.getThreadUser();
            // Users outside the top-level domain are marked unauthorized and get neither seeded
            // properties nor form values.
            if (!user.isTopLevelDomainMember())
            {
                markUnauthorized(request);
                return;
            }
            
            Properties props = TweakAction.getDSViewSystemProperties(errors);
            String oldVersion = null;
            String givenVersion = null;
            String prop_oldVersion = props.getProperty(OLD_VIEWER_LAUNCHER_VERSION);
            givenVersion = props.getProperty(VIEWER_LAUNCHER_GIVEN_VERSION);
            
            //the version for this DSView Server Software.
            oldVersion = ((DsAppInfo) request.getAttribute("_dsview_appinfo")).getVersion();
            // The server's version is stored as the old launcher version only when that property
            // is absent; an existing value is kept.
            if(oldVersion!=null && prop_oldVersion==null){
            	props.setProperty(OLD_VIEWER_LAUNCHER_VERSION, oldVersion);
            	TweakAction.setDSViewSystemProperties(props, errors);
            }            
            // A missing given version defaults to "3,0,0,0", both locally and in the saved
            // properties.
            if(givenVersion ==null ){
            	givenVersion = "3,0,0,0";
            	props.setProperty(VIEWER_LAUNCHER_GIVEN_VERSION, "3,0,0,0");
            	TweakAction.setDSViewSystemProperties(props, errors);
            }
            
            if(bInitializeForm){
	            Boolean viewerDownloadSetting = false;	            
	            viewerDownloadSetting = Boolean.parseBoolean(props.getProperty(ViewerDownloadAction.ENABLE_VIEWER_DOWNLOAD_SETTING, "false"));
	            String displayVersion = givenVersion.replaceAll(",", ".");
	            daf.set("viewerDownload", viewerDownloadSetting);
	            daf.set("givenVersion", displayVersion);	            
            }
            else{
            	request.setAttribute("oldVersion", oldVersion);
            	request.setAttribute("givenVersion", givenVersion);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("PciComplianceAction:init",
                    "(PciComplianceAction) Failed to initialize action", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        Properties props = TweakAction.getDSViewSystemProperties(errors);
        Boolean viewerDownload = (Boolean) daf.get("viewerDownload");
        
        // A null checkbox value counts as disabled.
        if(viewerDownload !=null && viewerDownload.booleanValue()){
        	String launcherVersion = ((DsAppInfo) request.getAttribute("_dsview_appinfo")).getVersion();
            String oldVersion = props.getProperty(OLD_VIEWER_LAUNCHER_VERSION);
            // The versions are compared ignoring case; a missing stored value never matches, so
            // the first enabled save records the current server version.
            if (!launcherVersion.equalsIgnoreCase(oldVersion))
            {
                props.setProperty(OLD_VIEWER_LAUNCHER_VERSION, launcherVersion);
                TweakAction.setDSViewSystemProperties(props, errors);               
            }
                        
            String givenVersion = (String) daf.get("givenVersion");
            // An empty form field falls back to the request attribute that init sets when it skips
            // filling the form.
            if(givenVersion == null || "".equals(givenVersion)){
            	givenVersion = (String) request.getAttribute("givenVersion");
            }
            
            boolean gb = validateGivenVersion(givenVersion, errors);
            // An invalid version returns to the input page before the given version is stored or
            // written, though the old version property may already have been saved above.
            if(!gb) return mapping.getInputForward();
            
            givenVersion = givenVersion.replaceAll("\\.", ",");
            props.setProperty(VIEWER_LAUNCHER_GIVEN_VERSION, givenVersion);	            
            writeBackVersionInf(request, givenVersion);
        }
        else{
        	viewerDownload = false;
        	// Only a switch from enabled to disabled rewrites the file; if downloads were already
        	// off, nothing is written.
        	if("true".equalsIgnoreCase(props.getProperty(ENABLE_VIEWER_DOWNLOAD_SETTING))){
        		//need to restore the old versions of viewerlauncher-win32.ver 
        		String oldVersion = ((DsAppInfo) request.getAttribute("_dsview_appinfo")).getVersion();
        		
        		if(oldVersion ==null || "".equals(oldVersion)){
        			oldVersion = "3,0,0,0";
        		}
        		oldVersion = oldVersion.replaceAll("\\.", ",");        		
        		writeBackVersionInf(request,oldVersion);        		
        	}
        }
        
        // Both branches reach this save after the given version was set above, so one write stores
        // the flag and the version together.
        props.setProperty(ENABLE_VIEWER_DOWNLOAD_SETTING, viewerDownload.toString());
        TweakAction.setDSViewSystemProperties(props, errors);            
        
        //log to audit
        String szLogMsg = "$system.global.viewerdownload.msg.update$";
        AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User
                .getThreadUser().getName(), new String[] { szLogMsg });  
        return mapping.getInputForward();
        
    }
    
    private void writeBackVersionInf(HttpServletRequest request,String content) {
    	try{
			ServletContext context = request.getSession().getServletContext();
			// getRealPath maps the context-relative path to a file on disk, which is then
			// overwritten with the version text encoded in the platform's default charset.
			String path = context.getRealPath(VIEWER_LAUNCHER_VERSION_FILE);
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(content.getBytes());
			fos.close();
    	}catch(IOException e){
			// A write failure is only printed, and the caller still saves the properties and logs
			// the change.
			e.printStackTrace();
		}
	}
    
    /**
     * Validate the user-given version String. It must be like a.b.c.d, where
     * a, b, c and d are numbers and a is at least 3.
     * */
    private boolean validateGivenVersion(String givenVersion, ActionErrors errors){
    	String[] sub = givenVersion.split("\\.");
		if(sub.length != 4){    			
    		errors.add("givenVersion", new ActionError("system.global.viewerdownload.givenversion.invalidversion"));
    		return false;			    		
    	}
    	  
		for (int i = 0; i < sub.length; i++)
		{
			System.out.println(sub[i].matches("\\d+"));
		    if(!sub[i].matches("\\d+"))
		    {
		        errors.add("givenVersion", new ActionError("system.global.viewerdownload.givenversion.invalidversion"));
		        return false;		
	    	}
		    if(i == 0 && Integer.valueOf(sub[i]).intValue() <3)
		    {
		        errors.add("givenVersion", new ActionError("system.global.viewerdownload.givenversion.firstnumerror"));
		    	return false;
		    }
            
		    if(Integer.valueOf(sub[i]).intValue()<0)
		    {
		        errors.add("givenVersion", new ActionError("system.global.viewerdownload.givenversion.invalidversion"));
		    	return false;
		    }
		}
		return true;
    }    
}
