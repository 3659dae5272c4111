/*
 * Shows the branch-line overview table and passes branchLineList and the overview form id to the
 * inherited threshold steps for the branchLineSettings form. populateCard gives the inherited
 * populateCard two lists of fields to hide, and manipulateDataBeforeDisplay reformats column 2 of
 * each row before display.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BLOverviewController extends BaseOverviewController {
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "branchLineOverview";

    static {
        // Both panels are loaded once, when the class is first initialised, before any instance
        // method runs.
        PanelDefinition.loadXmlPanel(FORMID);
        PanelDefinition.loadXmlPanel("branchLineSettings");
    }

    public void populateCard() {
        Trace.logInfo(TRACE_CONTEXT + ":populateCard",
                "Entered");
                
        List<String> hidePrompts = new ArrayList<>();
        List<String> hidePromptAndSection = new ArrayList<>();
        
        // The lists are local, so they are rebuilt on every call and nothing carries over. Only
        // "id" and "ltnV" go in the list that also hides the section label.
        hidePromptAndSection.add("id");
        hidePrompts.add("lineId");
        hidePromptAndSection.add("ltnV");
        hidePrompts.add("ltnI");
        hidePrompts.add("ltnRealPower");
        hidePrompts.add("ltnApparentPower");
        hidePrompts.add("ltnPowerFactor");
        hidePrompts.add("ltlV");
        hidePrompts.add("currentOverAlarm");
        hidePrompts.add("currentOverWarning");
        hidePrompts.add("currentUnderWarning");
        hidePrompts.add("currentUnderAlarm");

        populateCard(BLOverviewController.FORMID, "branchLineSettings",
            hidePrompts, hidePromptAndSection);
       
    }

    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd,
        String idx, Map mibValues) {
        // Only the overview card is changed. A row whose column 2 holds a Long gets it replaced by
        // the result of convertReadingTenths, and any other value is left as it is. Rows are
        // edited in place, so mibValues is returned holding the same row lists.
        if (cd.getCardId().equals(BLOverviewController.FORMID)) {
            Map subMap = (Map) mibValues.get("branchLineList");
            filterByTargetResource(cd, subMap);

            Iterator iter = subMap.keySet().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                ArrayList al = (ArrayList) subMap.get(key);

                if (al.get(2) != null) {
                    if (al.get(2) instanceof Long) {
                        Long value = (Long) al.get(2);
                        al.set(2, convertReadingTenths(value));
                    }
                }
            }   
        }
        
        return mibValues;
    }
    
    public void executeThresholds() {
        super.executeThresholds("branchLineList");
    }
    
    public void executeSaveThresholds() {
        super.executeSaveValues(BLOverviewController.FORMID);
    }
    
}
