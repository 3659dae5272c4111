/*
 * Reads and writes the unit's OBWI user name and password through a Unit built from the controller
 * entity map, without calling the inherited populateCard or executeSave. populateCard copies the
 * stored values into the user_1 and password_1 fields. executeSave sets any non-blank field values
 * on the Unit and then calls updateExtendedProperties.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.util.Map;

// ---------------------------------------------
// UserSettingsController Controller Class
// ---------------------------------------------
public class UserSettingsController extends alvibexBaseController {

//-------------- Execute Handler Methods ----------------- //
    
    /**
     * Saves changes to the OBWI username and password on the unit.
     */
    public void executeSave() {
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        Map cu = cd.getControllerEntityMap();
        Unit cUnit = new Unit(null, cu);
        
        String newOBWIUserName = fd.getPropertyValue("user_1");
        // For a null or empty field the setter is not called, so a blank entry does not overwrite
        // the value held by the Unit.
        if ((null != newOBWIUserName) && (newOBWIUserName.length() > 0)){
            cUnit.setOBWIUserName(newOBWIUserName);
        }
        
        String newOBWIPassword = fd.getPropertyValue("password_1");
        if ((null != newOBWIPassword) && (newOBWIPassword.length() > 0)){
        	cUnit.setOBWIPassword(newOBWIPassword);
        }	   
        
		// This runs even when neither setter was called. Because super.executeSave is not called,
		// the pause in alvibexBaseController.executeSave does not happen here.
		try {
			cUnit.updateExtendedProperties();
		} catch (Exception ex) {
		    Trace.logError("UserSettingsController",
                           "execute card failed to load.", ex);
			handleException(ex);
		}
		
        }
    
    /**
     * Populates the form with the current values for the OBWI username and password.
     */
    public void populateCard() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        Map cu = cd.getControllerEntityMap();
        Unit cUnit = new Unit(null, cu);
        
       // A null stored value leaves the form field as it was.
       if (cUnit.getOBWIUserName() != null)
            fd.setPropertyValue("user_1", cUnit.getOBWIUserName());
        
        if (cUnit.getOBWIPassword() != null)
            fd.setPropertyValue("password_1", cUnit.getOBWIPassword()); 
    }
    
	  
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx,
            Map mibValues) {
        
            return mibValues;
    }
    
}
