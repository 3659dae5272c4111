/*
 * Formats the branch overview table and drives the branchSettings form from it.
 * manipulateDataBeforeDisplay records each branch's model and capability text in m_MibValues,
 * keyed by index. executeThresholds calls checkCapabilities, which turns the selected branches'
 * records into flags in m_capabilities before handing over to super.executeThresholds.
 * manipulateDataBeforeDisplay and hideFormFields then read those flags for the settings form.
 * Because isStateless returns false, both collections persist between calls, so the overview must
 * be displayed first.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// ---------------------------------------------
// branchOverview Controller Class
// ---------------------------------------------
public class branchOverviewController extends BaseOverviewController {
    private final String TRACE_CONTEXT = getShortClassName(this);

//-------------- Form/Card List ------------- //

    public static final String FORMID = "branchOverview";

//------------- Data Members ----------------- //	
    // A collection to maintain MIB data from SNMP between card/form loads of this session's deck
    private HashMap<String,String> m_MibValues = new HashMap<String,String>(); 
    /**
     * Holds the flags for the selection seen by the last checkCapabilities run. Each branch adds
     * at most one of "no options", "metered", "switched" or "metered & switched", and a branch can
     * also add "multiple" or "swocp not supported".
     */
    private ArrayList<String> m_capabilities = new ArrayList<String>();
    /**
     * An instance list handed to populateCard as the prompts to hide. It lives as long as this
     * controller does.
     */
    private List<String> hidePrompts = new ArrayList<>();
    /**
     * Always empty and immutable, so no prompt is hidden together with its section label.
     */
    private static List<String> hidePromptAndSection = Collections.emptyList();
    
    static {
        PanelDefinition.loadXmlPanel(FORMID);
        PanelDefinition.loadXmlPanel("branchSettings");

    }

    /**
     * The deck keeps this controller, and with it the branch data above, between card loads.
     */
    public boolean isStateless() {
        return false;
    }

    public void populateCard() {
        getControllerData();
       
        Trace.logInfo(TRACE_CONTEXT + ":populateCard",
                "Entered");
        
        // hidePrompts is kept between card loads, so the threshold names are cleared before
        // hideThresholdRule may add them again. Without this they would pile up across calls.
        hidePrompts.remove("warning");
        hidePrompts.remove("errorMessage");
        hideThresholdRule(hidePrompts);
        
        populateCard("branchOverview", "branchSettings",
            hidePrompts, hidePromptAndSection);
    }

    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd,
        String idx, Map mibValues) {
        
        // A missing AvctType entry makes toString throw here, before either form check runs.
        String prodType =
            cd.getControllerEntityMap().get("AvctType").toString();
            
        if (cd.getFormId().equals("branchSettings")) {

            ResourceHandler rh = ResourceHandler.getInstance();
            ArrayList <String>mibIdx = splitMibIndex(idx);
            
            // with several branches selected show the table-select symbol as label
            if (m_capabilities.contains("multiple")) {
                mibValues.put("label",rh.getResource("data.symbols.tableSelect"));
            } else if (!prodType.contains("MPH2")) {
                // For a single non-MPH2 branch, the label is the first two parts of idx joined by
                // a hyphen; for example, parts 1 and 3 give "1-3". A single MPH2 branch keeps the
                // label it was read with.
                mibValues.put("label", mibIdx.get(0) + "-"+mibIdx.get(1));
            }
	}
	
                
        if (cd.getCardId().equals(branchOverviewController.FORMID)) {
            Map subMap = (Map) mibValues.get("branchList");
            subMap = filterByTargetResource(cd, subMap);
	
	    //obtain branch selection values from the value ArrayList
            Iterator iter = subMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                ArrayList al = (ArrayList) subMap.get(key);
		ArrayList <String>mibIdx = splitMibIndex(key);
	
	    // store model and capability per branch index
		m_MibValues.put("branchModel[" + key + "]", al.get(3).toString());
		// Column 3 holds the model and column 8 the capability text; both must be non-null, or
		// toString throws. Entries are never removed, so a later load only overwrites the same
		// index keys.
		m_MibValues.put("branchCapabilities["+ key + "]", al.get(8).toString());
		
		//only append "branch index" if not MPH2
                if (!prodType.contains("MPH2")) {
		    al.set(0, mibIdx.get(0) + "-" + mibIdx.get(1));
		}
	
	    //set current in Amps
	            if (al.get(12) != null) {
        	       if (al.get(12) instanceof Long) {
                   	   // Only Long values are converted. A null or non-Long value passes through
                   	   // unchanged, and the same guard applies to every column below.
                   	   Long value = (Long) al.get(12);
                       // Converted from tenths, like the other reading columns.
                       al.set(12, BaseController.convertReadingTenths(value));

                   }
               }

		// Set limits as --- if not supported
            	       if (al.get(14) != null) {
                           if (al.get(14) instanceof Long) {
            			   Long value = (Long) al.get(14);
            			   // In the limit columns, a raw 65535 becomes the text "---" and is not
            			   // converted. Other values go through convertReadingTenths in columns
            			   // 14, 15 and 22, and through convertReadingHund in columns 16, 17 and
            			   // 21.
            			   if (value.intValue() == 65535) {
                			al.set(14, "---");
            			   } else {
                		       al.set(14, BaseController.convertReadingTenths(value));
            			   }
        		   }
            	       }
	
		if (al.get(15) != null) {
                    if (al.get(15) instanceof Long) {
            			Long value = (Long) al.get(15);
            			if (value.intValue() == 65535) {
                		   al.set(15, "---");
            			} else {
                    		   al.set(15, BaseController.convertReadingTenths(value));
            			}
        		}
        	    }
		    
        	    if (al.get(16) != null) {
                	if (al.get(16) instanceof Long) {
            		    Long value = (Long) al.get(16);
            		    if (value.intValue() == 65535) {
                		al.set(16, "---");
            		    } else {
                		al.set(16, BaseController.convertReadingHund(value));
            		    }
        		}
        	    }
		    
        	    if (al.get(17) != null) {
        	        if (al.get(17) instanceof Long) {
                		Long value = (Long) al.get(17);
                		if (value.intValue() == 65535) {
                    		    al.set(17, "---");
                		} else {
                     		    al.set(17, BaseController.convertReadingHund(value));
            		        }
        		}
        	    }
		    
		// Columns 19 and 20 get only the 65535 check; any other value stays the raw Long.
		if (al.get(19) != null) {
			if (al.get(19) instanceof Long) {
				Long value = (Long) al.get(19);
				if (value.intValue() == 65535) {
					al.set(19, "---");
				}
			}
		}

		if (al.get(20) != null) {
			if (al.get(20) instanceof Long) {
				Long value = (Long) al.get(20);
				if (value.intValue() == 65535) {
					al.set(20, "---");
				}
			}
		}

		 if (al.get(21) != null) {
			 if (al.get(21) instanceof Long) {
				 Long value = (Long) al.get(21);
				 if (value.intValue() == 65535) {
					 al.set(21, "---");
				 } else {
					 al.set(21, BaseController.convertReadingHund(value));
				 }
			 }
		 }

		 if (al.get(22) != null) {
			 if (al.get(22) instanceof Long) {
				 Long value = (Long) al.get(22);
				 if (value.intValue() == 65535) {
					 al.set(22, "---");
				 } else { 
					 al.set(22, BaseController.convertReadingTenths(value));
				 }
			 }
		 }

		 
            }
        }
        return mibValues;
    }

    public void hideFormFields(ControllerData cd, FormData fd, String idx,
        Map mibValues) {
        if (cd.getFormId().equals("branchSettings")) {
            // Relies on the capability list set by the last checkCapabilities call.
            if (!m_capabilities.isEmpty()){
		if (m_capabilities.contains("multiple")){
		    hidePrompt(fd,"name");
		    hidePrompt(fd,"userTag1");
		    hidePrompt(fd,"userTag2");
		}
		
		if (m_capabilities.contains("swocp not supported")) {
			hidePromptAndSectionLabel(fd, "swocp");
		}
            }
        }
    }
    
    // Resets(clears) the energy accumulator for a selected branch.
    public void executeReset() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Each non-null selected index becomes a key such as branchEnergyAcum[1.3], with the value
        // "0".
        Collection cSelectedReceptacle = fd.getPropertyValues("branchList");

        HashMap mibValueMap = new HashMap();

        Iterator iter = cSelectedReceptacle.iterator();
        while (iter.hasNext()) {
            String sSelectedPs = (String) iter.next();
            if (sSelectedPs != null) {
                mibValueMap.put("branchEnergyAcum["
                    + sSelectedPs + "]", "0");
            }
        }
	// With nothing selected, no SNMP set is made.
	if (!mibValueMap.keySet().isEmpty()) {
        try {
            PluginSnmpHelper.setMibData(cd.getControllerEntityMap(),
                mibValueMap);
			// Waits two seconds after the set. An exception from the set or from the sleep goes to
			// handleException.
			Thread.sleep(2000);		   

            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }
    
    public void executeThresholds() {
    	// Must run before super.executeThresholds, so that the label choice and hideFormFields on
    	// branchSettings read flags for the current selection.
    	checkCapabilities();
        super.executeThresholds("branchList");
    }
    
    public void executeSaveThresholds() {
        // Values are written only when thresholdRuleCheck returns true.
        if (thresholdRuleCheck()) {
            super.executeSaveValues(branchOverviewController.FORMID);
        }
    }
    
    public void executeBack() {
        ControllerData cd = getControllerData();
        cd.setCardId(branchOverviewController.FORMID);
    }
    
    public void checkCapabilities() {
    	ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
	Collection cSelectedBranch = fd.getPropertyValues("branchList");
	if (!m_capabilities.isEmpty()){
	    // The list is an instance field, so the flags of the previous selection are cleared first.
	    m_capabilities.removeAll(m_capabilities);
	}
	Iterator iter = cSelectedBranch.iterator();
        while (iter.hasNext()) {
	    String sSelectedBranch = (String) iter.next();
            if (sSelectedBranch != null) {
                String capabilities = m_MibValues.get("branchCapabilities[" + sSelectedBranch + "]");
		if (capabilities != null) {
		    // "multiple" is added only when the list already holds an entry as a later branch is
		    // reached, so it depends on earlier branches having added a flag. With three or more
		    // branches it can appear more than once.
		    if (!m_capabilities.isEmpty()){
		        m_capabilities.add("multiple");
		    } 
		
		    // matches requires the whole string to match, so "Metered & Switched" adds only its
		    // own flag, not "metered" or "switched".
		    if (capabilities.matches("No Options")) {
                        m_capabilities.add("no options");
                    }
		    if (capabilities.matches("Metered")) {
                        m_capabilities.add("metered");
                    }
                    if (capabilities.matches("Switched")) {
                        m_capabilities.add("switched");
                    }
                    if (capabilities.matches("Metered & Switched")) {
                        m_capabilities.add("metered & switched");
                    }
		    
		}
	    //SW-OCP is only supported on MPHR, MPXBRM-NR and MPXBRM-ER models.
        String model = m_MibValues.get("branchModel[" + sSelectedBranch + "]");
				// A branch with no recorded model adds nothing here. One selected model outside
				// the three named families is enough to flag the whole selection.
				if (model != null) {
					if (!(model.contains("MPHR") || model.contains("MPXBRM-NR") || model.contains("MPXBRM-ER"))) {
						m_capabilities.add("swocp not supported");
					}
				}
            }
	}
	m_capabilities.trimToSize();
    }
}
