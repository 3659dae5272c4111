/*
 * Edits the user's application and viewer preferences, which live in a per-user Settings object
 * named "profile". init finds that Settings on the request or builds one for the current user, and
 * copies its stored properties into the form on the first load. On a submit where the selected
 * viewer is not the third-party one, init puts the stored third-party fields back into the form.
 * startAction turns the launch checkbox into "true" or "false" and merges every form value into
 * the stored properties before saving. startAction reads the Settings from the "profile" request
 * attribute, so it relies on init having run first in the same request.
 */
package com.valtarex.dsview.server.action.profile.preferences;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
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
 * Allow the user to modify the applications settings.
 */
public class ApplicationsAction extends AbstractDSViewAction
{
	
    /**
     * These form keys are also the property names in the Settings, so stored properties and form
     * fields match by name.
     */
    private static final String PARAM_SELECTED_VIEWER = "viewerSelected";    
    private static final String PARAM_3RD_PARTY_APP = "applications";
    private static final String PARAM_3RD_PARTY_ARGUMENTS = "arguments";
    private static final String PARAM_3RD_PARTY_LAUNCH = "launchInCommandWindow";
    
    /**
     * Possible values of the "viewerSelected" field; only THIRD_PARTY_VIEWER is tested in this
     * class.
     */
    public static final String SERIAL_VIEWER = "serial";
    public static final String PUTTY_VIEWER = "putty";
    public static final String THIRD_PARTY_VIEWER = "thirdParty";    
    
	public void init(ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm)
	{
        DynaActionForm daf = (DynaActionForm)form;
        ActionErrors ae = new ActionErrors();

        try
        {
            // The Settings is kept on the request under "profile" so startAction works on the same
            // object; when it is absent, a new one is made with the current user as both owner and
            // target.
            Settings set = (Settings) request.getAttribute("profile");
            if (set == null)
            {
                User u = User.getThreadUser();

                set = GlobalInjectService.getService(Settings.class);
                set.setOwnerId(u.getOid());
                set.setTargetId(u.getOid());
                set.setName("profile");

                request.setAttribute("profile", set);
            }

            if (bInitializeForm)
            {
                // Stored properties are copied only on the initial load, so on a submit the posted
                // values stay in the form.
                daf.getMap().putAll(set.getProperties());
            }

            String szViewerSelected = (String)daf.getMap().get(PARAM_SELECTED_VIEWER);
            // On a submit with a non-third-party viewer, each third-party field takes the stored
            // value and falls back to the form's value only when nothing is stored. For example,
            // stored applications "x" with form value "y" gives "x", so the merge in startAction
            // writes "x" back unchanged.
            if(!szViewerSelected.equals(THIRD_PARTY_VIEWER) && !bInitializeForm){
                String szApp = set.getProperty(PARAM_3RD_PARTY_APP);
                if(szApp == null)
                    szApp = (String)daf.getMap().get(PARAM_3RD_PARTY_APP);

                String szArgs = set.getProperty(PARAM_3RD_PARTY_ARGUMENTS);
                if(szArgs == null)
                    szArgs = (String)daf.getMap().get(PARAM_3RD_PARTY_ARGUMENTS);

                String szLaunch = set.getProperty(PARAM_3RD_PARTY_LAUNCH);
                if(szLaunch == null)
                    szLaunch = (String)daf.getMap().get(PARAM_3RD_PARTY_LAUNCH);

                daf.getMap().put(PARAM_3RD_PARTY_APP,szApp);
                daf.getMap().put(PARAM_3RD_PARTY_ARGUMENTS,szArgs);
                daf.getMap().put(PARAM_3RD_PARTY_LAUNCH,szLaunch);

            }
        }
        catch (Exception ex)
        {
            saveErrors(request, ae);
        }
    }

	public ActionForward startAction(ActionMapping mapping,
	        ActionForm form, ActionErrors errors,
	        HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm)form;

		Settings set = (Settings) request.getAttribute("profile");
		
		String szViewerSelected = (String)daf.getMap().get(PARAM_SELECTED_VIEWER);
		// An unchecked checkbox is not sent, so a null parameter becomes "false". Any posted value
		// other than "false" becomes "true".
		if(szViewerSelected.equals(THIRD_PARTY_VIEWER)){
            String szLaunch = request.getParameter(PARAM_3RD_PARTY_LAUNCH);
		    if (szLaunch != null && !szLaunch.equals("false"))
		        daf.getMap().put(PARAM_3RD_PARTY_LAUNCH, "true");
		    else
		        daf.getMap().put(PARAM_3RD_PARTY_LAUNCH, "false");
		}

        Properties props = set.getProperties();

        // Form values replace stored properties that have the same key, and keys that exist only
        // in storage are kept.
        props.putAll(daf.getMap());

        set.setProperties(props);

        try
        {
            set.save();
        }
        catch (SQLException sqle)
        {
    		Trace.logError("ApplicationsAction:execute",
                    "Unable to save profile information to database", sqle);
            // A database failure shows as the global "errors.db" message, while any other save
            // failure is only logged.
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("errors.db"));
        }
        catch (Exception e){
            Trace.logError("ApplicationsAction:execute",
                    "Error with set.save command", e);                
        }
        
        return mapping.getInputForward();
    }
}
