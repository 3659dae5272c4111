/*
 * Edits the user's option settings, which are kept in the per-user "profile" Settings. init finds
 * or creates that Settings on the request, copies its properties into the form on the first load,
 * and also exposes it as "options". It gives each checkbox field named in the mapping parameter
 * the value "false" when the form has no value for it. startAction merges all form values into the
 * stored properties and saves them, using the "profile" attribute that init set.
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
 * Allow the user to modify the option settings.
 */
public class OptionsAction extends AbstractDSViewAction
{
    public void init(ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm)form;

        Settings set = (Settings) request.getAttribute("profile");
        // When no Settings is on the request, a new one is made with the current user as both
        // owner and target and cached for startAction.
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
            daf.getMap().putAll(set.getProperties());
        }

        request.setAttribute("options", set);
        
        // mapping parameter lists the checkbox fields; unchecked ones default to "false"
        String szCheckboxes = mapping.getParameter();
        
        if (szCheckboxes != null)
        {
            String[] aszCheckbox = szCheckboxes.split(",");
            
            // For example, parameter "a,b" with a="true" and b missing gives b="false". The split
            // does not trim, so "a, b" would check the key " b" instead.
            for (int x = 0; x < aszCheckbox.length; x++)
            {
                String szField = aszCheckbox[x];
                
                if (daf.getMap().get(szField) == null)
                {
                    daf.getMap().put(szField, "false");
                }
            }
         }
    }

    public ActionForward startAction(ActionMapping mapping,
                    ActionForm form, ActionErrors errors,
                    HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;

        Settings set = (Settings) request.getAttribute("profile");

        Properties props = set.getProperties();

        // Form values overwrite stored properties with the same key, and keys held only in storage
        // survive.
        props.putAll(daf.getMap());

        set.setProperties(props);

        try
        {
            set.save();
        }
        catch (SQLException sqle)
        {
    		Trace.logError("OptionsAction:execute",
                    "Unable to save profile information to database", sqle);
            // A save failure is logged and shown as the global "errors.db" message, and the user
            // returns to the input page.
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }
}
