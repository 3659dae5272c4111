package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

// ---------------------------------------------
// branchSettings Controller Class
// ---------------------------------------------

public class branchSettingsController extends alvibexBaseController {
    //-------------- Form List ------------- //
    public static final String FORMID = "branchSettings";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }


    //-------------- Execute Methods ------------- //
    // Populates the form and hides empty threshold messages.
    public void populateCard() {
      // Populates first, so hideThresholdRule sees the form's current warning values.
      super.populateCard(); 
      
  		hideThresholdRule();    	
           
    }  
    
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd,
            String idx, Map mibValues) {

    		return mibValues;
    }
    public void hideFormFields(ControllerData cd, FormData fd, String idx,
            Map mibValues) {

    }

    /**
     * Execute method for user to set thresholds.
     */
    public void executeSave() {
        // Nothing is saved unless the threshold rule check passes.
        if (thresholdRuleCheck()) {
            super.executeSave();
        }
    }


  
    /**
     * Returns the field values that should be saved to the SNMP Agent for this
     * controller.
     * 
     * @return HashMap of field values.
     */
	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap) {
		
		// Returns the map unchanged, so values are saved as the form gives them.
		return mibValueMap;
    }
    
}
