/*
 * Lists notifications in an overview table and passes selected entries to a separate card.
 * manipulateDataBeforeDisplay marks rows of type "other". executeNotification stores the selection
 * in the deck form and switches to the setNotifications card, and executeBack returns to the
 * overview. Saving uses executeSaveValues for the overview form and does not pause afterwards.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// ---------------------------------------------
// notificationOverview Controller Class
// ---------------------------------------------
public class notificationOverviewController extends BaseOverviewController 
{
    private final String TRACE_CONTEXT = getShortClassName(this);
//-------------- Form List ------------- //
    public static final String FORMID = "notificationOverview";
    /**
     * Static, so every instance shares one pair of lists. They are created in the static block and
     * never replaced.
     */
    private static List<String> hidePrompts;  
    private static List<String> hidePromptAndSection; 
    
    static {
        PanelDefinition.loadXmlPanel(FORMID);
        PanelDefinition.loadXmlPanel("notificationSettings");
        hidePrompts = new ArrayList<>();
        hidePromptAndSection = new ArrayList<>();
    }

//-------------- Execute Handler Methods ----------------- //

    public void populateCard()
    {
    	getControllerData();
        
        Trace.logInfo(TRACE_CONTEXT + ":populateCard",
            "Entered");
      
        // Removes threshold message names that an earlier call may have left in the shared list
        // before the list goes to populateCard.
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
        
        populateCard(notificationOverviewController.FORMID, 
            "notificationSettings", hidePrompts, hidePromptAndSection);
    }
    
    public void executeNotification()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String selectedItems = 
            Utils.listToString(fd.getPropertyValues("notificationList"));
        
        // Only a non-empty selection string switches the card; otherwise the overview stays and
        // nothing is stored in the deck form.
        if (selectedItems.length() > 0) {
            cd.setCardId("setNotifications");
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
        }
    }
    
    /**
     * Execute method to save the overview values.
     */
     public void executeSave() {
         super.executeSaveValues(notificationOverviewController.FORMID);

     }
     /**
      * Executes when back button is clicked.
      */
     public void executeBack() {
         ControllerData cd = getControllerData();
         cd.setCardId(notificationOverviewController.FORMID);
     }
     /**
      * Modify SNMP values before display.
      */
     public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd,
             String idx, Map mibValues) {
         if (cd.getFormId().equals(notificationOverviewController.FORMID)) {
        	 Map subMap = (Map) mibValues.get("notificationList");
        	 subMap = filterByTargetResource(cd, subMap);
             Iterator iter = subMap.keySet().iterator();
             
             while (iter.hasNext()) 
             {
	        String key = (String) iter.next();
            	ArrayList al = (ArrayList) subMap.get(key);
	        splitMibIndex(key);
            	// Column 2 must be non-null. A row whose column 2 text is exactly "other" gets
            	// "---" in column 0.
            	if(al.get(2).toString().matches("other")){
            	    al.set(0, "---");
            	}
             }
         }
        return mibValues;
     }
}
