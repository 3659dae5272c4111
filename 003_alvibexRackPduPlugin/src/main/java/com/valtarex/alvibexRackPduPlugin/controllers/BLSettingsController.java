package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

public class BLSettingsController extends BaseController {
    public static final String FORMID = "branchLineSettings";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void populateCard() {
        super.populateCard();
    }
    
    /**
     * Casting to Long fails if ltnI is not a Long. A null or absent value is passed straight to
     * the converter.
     */
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, 
        String idx, Map mibValues) {
        // change amps from tenth of amps to amps
        Long amps = (Long) mibValues.get("ltnI");
        mibValues.put("ltnI", BaseOverviewController.convertReadingTenths(amps));
        
        return mibValues;
    }
    
    /**
     * These four threshold fields are always hidden, whatever the MIB values hold.
     */
    public void hideFormFields(ControllerData cd, FormData fd, String idx,
        Map mibValues) {
            
        // remove unsupported fields from form
        hidePrompt(fd, "currentOverAlarm");
        hidePrompt(fd, "currentOverWarning");
        hidePrompt(fd, "currentUnderWarning");
        hidePrompt(fd, "currentUnderAlarm");
    }
    
    /**
     * Execute method for user to set thresholds.
     */
     public void executeSave() {
         super.executeSave();
     }

    /**
     * Returns the field values that should be saved to the SNMP Agent for this controller.
     * @return HashMap of field values.
     */
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx,
		Map mibValueMap) {
    		
        return mibValueMap;
    }
    
}
