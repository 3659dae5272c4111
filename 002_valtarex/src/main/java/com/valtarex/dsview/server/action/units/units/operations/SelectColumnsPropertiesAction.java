/*
 * Shows and saves which columns the bulk-edit view displays for the current user. init lists every
 * column named in the resource bundle, together with its label, for the view. When the form is
 * being initialized, init pre-fills the selection from the user's own "views" Settings record,
 * falling back to all columns. startAction keeps the chosen unit oids in the session and, on SAVE,
 * writes the selection back to that same Settings record under "bulkEditColumns", then returns to
 * the bulk-edit page.
 */
package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SelectColumnsPropertiesAction extends AbstractDSViewAction
{
    private static final String TRACE_CONTEXT = "SelectColumnsUnitPropertiesAction";
    
    /**
     * Checked only at the end of init to decide whether the view hides its set-default control.
     */
    private static final RightsRule DOMAIN_SYSTEM_SETTINGS_EDIT = new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    
    private static final String ACTION_SAVE = "SAVE";
    private     ResourceBundle m_rb;    

    
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm)form;
        m_rb = DSViewI18n.getResourceBundle();
        // Maps each available column key to its localized label, looked up under
        // "units.view.column." plus the key.
        HashMap<String,String> m_hmAvailColumns = new HashMap<String,String>();
     
        // Add the available columns to the request so the view can switch on what is displayed.
        String szAvailColumns = m_rb.getString("units.view.select.available.columns");
        String szDefaultCols = "";
        
        // Tokens are split on commas and empty tokens are skipped, so "name,,type" yields the two
        // keys name and type.
        StringTokenizer st = new StringTokenizer(szAvailColumns, ",");
        while (st.hasMoreTokens()){
        	String szColumn = st.nextToken();
        	m_hmAvailColumns.put(szColumn, m_rb.getString("units.view.column." + szColumn));
        }
        request.setAttribute("availColumns", m_hmAvailColumns);
        
        // Pass on the requested oid to the view.
        String szOid        = request.getParameter("oid");
        request.setAttribute("oid", szOid);
	    
        // The stored selection is loaded only on form initialization, so a redisplayed form keeps
        // the value the user posted.
        if (bInitializeForm) {
        	User user = User.getThreadUser();
        	Settings settings = null;
        	try {
        		settings = Settings.findByOwnerAndTargetAndName(user, user, "views");
        	} catch (SQLException ex) {
        		// After a lookup failure settings stays null, so the else branch below shows all
        		// columns.
        		Logger.getLogger(SelectColumnsPropertiesAction.class.getName()).log(Level.SEVERE, null, ex);
        	}
        	if (settings != null) {
        		// User has modified columns before.  Grab those settings so they persist
        		// across individual sessions.
        		
        		if(settings.getProperty("bulkEditColumns") != null) {
     	    		 szDefaultCols = settings.getProperty("bulkEditColumns");
        		}
        		// User has no columns set yet. Display all columns by default
        		if(szDefaultCols.isEmpty()) {
    	    		 szDefaultCols = szAvailColumns;
        		}
        	} else {
        		// No Settings record exists, so display all columns by default
 	    		 szDefaultCols = szAvailColumns;
        	}
            daf.set("viewBulkEditColumns", szDefaultCols);
        }
        // Users failing the rule get hideSetDefault set to TRUE; otherwise the attribute is left
        // unset.
        if(!DOMAIN_SYSTEM_SETTINGS_EDIT.test())
        {
            request.setAttribute("hideSetDefault", Boolean.TRUE);
        }
    }
    
    @Override
    public ActionForward startAction(ActionMapping mapping,ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        // Errors already recorded before this step send the user back to the input page without
        // saving anything.
        if (errors.size() > 0)
        {
            return mapping.getInputForward();
        }
        try{
        	DynaActionForm daf = (DynaActionForm)form;
        	String selectedOids = request.getParameter("oids");
            // The oids are stored before the action is checked, so the bulk-edit page gets them
            // whether or not a save happens.
            request.getSession().setAttribute("oidsForBulkEdit", selectedOids);
            String szAction     = (String)daf.get("action");
            if(szAction.equals(ACTION_SAVE))
            {
            	//Save setting before going back to the bulk edit page.
            	User user = User.getThreadUser();
            	String colsToDisplay = (String) daf.get("viewBulkEditColumns");
				// Reuses the user's existing "views" record if there is one, so other properties
				// kept in it are preserved; otherwise a new record owned by and targeting the same
				// user is created.
				Settings settings  = Settings.findByOwnerAndTargetAndName(user, user, "views");  // Read Settings from DB
				if (settings == null) {
					settings = GlobalInjectService.getService(Settings.class);
					settings.setUser(user);
					settings.setTargetUser(user);
					settings.setName("views");
				}
				
				settings.setProperty("bulkEditColumns", colsToDisplay);
				settings.save();
            }
        }
        catch(Exception sqle)
        {
        	// Any exception from the lookup or save only adds the errors.db global error.
        	errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        // The forward is flexbulkEdit on every path past the error check, including after a failed
        // save.
        return mapping.findForward("flexbulkEdit");
    }
}
