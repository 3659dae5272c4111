/*
 * Drives the phase overview card and the phaseSettings card it opens, using a controller the deck
 * keeps between requests. On display, manipulateDataBeforeDisplay rewrites each phaseList row in
 * place: column 0 becomes the PDU part of the row index, readings pass through the tenths or
 * hundredths converters, and any reading of 65535 is shown as "---". It also stores each row's id
 * and line text in m_MibValues. When thresholds are opened, checkScope uses the selected indexes
 * and those stored line texts to fill m_pduIdx and m_phaseIdx. The settings form then shows the
 * table-select text for the PDU or line when the selection spans more than one. Saving thresholds
 * goes ahead only when thresholdRuleCheck passes.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class phaseOverviewController extends BaseOverviewController
{
	private final String TRACE_CONTEXT = getShortClassName(this);
	
	// form ID
	public static final String FORMID = "phaseOverview";
	
    /**
     * Keyed "phaseID[index]" and "phaseLine[index]"; filled on display so checkScope can look up a
     * selected row's line text later.
     */
    private HashMap<String, String> m_MibValues = new HashMap<String, String>();
    /**
     * Distinct "pdu1" to "pdu4" entries for the selection, with "multiple" appended when there are
     * two or more.
     */
    private ArrayList<String> m_pduIdx = new ArrayList<String>();
    /**
     * Distinct "phase1" to "phase3" entries from the line texts, with "multiple" appended when
     * there are two or more.
     */
    private ArrayList<String> m_phaseIdx = new ArrayList<String>();
    private List<String> hidePrompts = new ArrayList<String>();
	private static List<String> hidePromptAndSection = Collections.EMPTY_LIST;	
	static {
		PanelDefinition.loadXmlPanel("phaseOverview");
		PanelDefinition.loadXmlPanel("phaseSettings");
    }

	/**
	 * The deck keeps this controller, and with it the phase data above, between card loads.
	 */
	public boolean isStateless() {
		return false;
	}


	/**
	 * Refresh the card - the phaseOverview card
	 */
	@Override
    public void populateCard()
    {
    	getControllerData();
    		
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
		hidePrompts.remove("warning");		
		hidePrompts.remove("errorMessage");
		hideThresholdRule(hidePrompts);
		// Hands the overview and settings form ids and both hide lists to the inherited
		// populateCard.
		populateCard(FORMID,phaseSettingsController.FORMID,hidePrompts,hidePromptAndSection);
    }

	@SuppressWarnings("rawtypes")
	@Override
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues)
    {		
		if(cd.getFormId().equals(phaseSettingsController.FORMID)) {
			ResourceHandler rh = ResourceHandler.getInstance();
			ArrayList<String> mibIdx = splitMibIndex(idx);
		    if(m_pduIdx.contains("multiple")){
		    	mibValues.put("pdu", rh.getResource("data.symbols.tableSelect"));
		    }
		    else{
		    	mibValues.put("pdu", mibIdx.get(0));
		    }
		    // The line field is replaced only when several lines are in scope; otherwise it keeps
		    // the value the form loaded.
		    if(m_phaseIdx.contains("multiple")){
		    	mibValues.put("line", rh.getResource("data.symbols.tableSelect"));
		    }
		}
		if(cd.getFormId().equals(phaseOverviewController.FORMID)) {
			// Rows are modified in place, so the changes reach the caller through the returned
			// mibValues.
			Map subMap = (Map)mibValues.get("phaseList"); 		
			filterByTargetResource(cd,subMap);
			Iterator iter = subMap.keySet().iterator();
			while(iter.hasNext()){
				String key = (String)iter.next();
				ArrayList al = (ArrayList)subMap.get(key);
				ArrayList<String> mibIdx = splitMibIndex(key);
				// Column 0 is overwritten with the first part of the row key, so the stored
				// phaseID is that part and not the raw value.
				al.set(0, mibIdx.get(0));
		    	m_MibValues.put("phaseID["+key+"]", al.get(0).toString());
		    	m_MibValues.put("phaseLine["+key+"]", al.get(1).toString());
		    	// A usable Long in column 2 is shown through the tenths converter; a missing or
		    	// non-Long value blanks the dependent columns 7, 9 and 11 instead.
		    	if(al.get(2) != null && (al.get(2) instanceof java.lang.Long)){
		    		Long value = (Long)al.get(2);
		    		if(value.intValue() == 65535){
		    			al.set(2, "---");
		    		}
		    		else{
		    			al.set(2, convertReadingTenths(value));
		    		}
		    	}
		    	else{
		    		al.set(7, "---");
		    		al.set(9, "---");
		    		al.set(11, "---");
		    	}
		    	// Same pattern for column 3: converted when it is a Long, otherwise columns 8, 10
		    	// and 12 are set to "---".
		    	if(al.get(3) != null && (al.get(3) instanceof java.lang.Long)){
		    		Long value =(Long) al.get(3); 
		    		if(value.intValue() == 65535){
		    			al.set(3, "---");
		    		}
		    		else{
		    			al.set(3, convertReadingTenths(value));
		    		}
		    	}
		    	else{
		    		al.set(8, "---");
		    		al.set(10, "---");
		    		al.set(12, "---");
		    	}	
		    	// Columns 4, 11 and 12 use the hundredths converter, columns 5 and 6 the tenths
		    	// converter, and columns 7 to 10 only have 65535 replaced, keeping their raw value
		    	// otherwise.
		    	if(al.get(4) != null && (al.get(4) instanceof java.lang.Long)){
		    		Long value =(Long) al.get(4); 
		    		if(value.intValue() == 65535){
		    			al.set(4, "---");
		    		}
		    		else{
		    			al.set(4, convertReadingHund(value));
		    		}
		    	}
		    	if(al.get(5) != null && (al.get(5) instanceof java.lang.Long)){
					Long value = (Long)al.get(5); 
					if(value.intValue() == 65535){
						al.set(5, "---");
					}
					else{
						al.set(5, convertReadingTenths(value));
					}
		    	}
		    	if(al.get(6) != null && (al.get(6) instanceof java.lang.Long)){
		    		Long value = (Long)al.get(6);
		    		if(value.intValue() == 65535){
		    			al.set(6, "---");
		    		}
		    		else{
		    			al.set(6, convertReadingTenths(value));
		    		}
			    }
		    	if(al.get(7) != null && (al.get(7) instanceof java.lang.Long)){
		    		Long value = (Long)al.get(7);
		    		if(value.intValue() == 65535){
		    			al.set(7, "---");
		    		}
		    	}
		    	if(al.get(8) != null && (al.get(8) instanceof java.lang.Long)){
		    		Long value =(Long) al.get(8); 
	    			if(value.intValue() == 65535){
		    			al.set(8, "---");
		    		}
			    }
		    	if(al.get(9) != null && (al.get(9) instanceof java.lang.Long)){
		    	    Long value =(Long) al.get(9); 
		    		if(value.intValue() == 65535){
		    			al.set(9, "---");
		    		}
		    	}
		    	if(al.get(10) != null && (al.get(10) instanceof java.lang.Long)){
		    		Long value =(Long) al.get(10); 
		    		if(value.intValue() == 65535){
		    			al.set(10, "---");
		    		}
		    	}
		    	if(al.get(11) != null && (al.get(11) instanceof java.lang.Long)){
		    		Long value =(Long) al.get(11); 
		    		if(value.intValue() == 65535){
		    			al.set(11, "---");
		    		}
		    		else{
	    				al.set(11, convertReadingHund(value));
	    			}
		    	}
		    	if(al.get(12) != null && (al.get(12) instanceof java.lang.Long)){
		    		Long value =(Long) al.get(12); 
		    		if(value.intValue() == 65535){
		    			al.set(12, "---");
		    		}
		    		else{
		    			al.set(12, convertReadingHund(value));
		    		}
		    	}
			}
		}
       	
       return mibValues;
    }
	   
    @SuppressWarnings("rawtypes")
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues)
    {
    	if(cd.getFormId().equals(phaseSettingsController.FORMID)) {
    		if(!m_pduIdx.isEmpty()){
    		}
    		if(!m_phaseIdx.isEmpty()){
    		}
    	}

    }
	
	/**
	 * Execute phases thresholds
	 */
    @Override
    public void executeThresholds()
    {
    	checkScope();
    	super.executeThresholds("phaseList");    	
    }

    /**
     * Execute save thresholds
     */
    @Override
    public void executeSaveThresholds()
    {   
    	   // Nothing is written when thresholdRuleCheck returns false.
    	   if(thresholdRuleCheck()){
    		   super.executeSaveValues(FORMID);
    	   }	
    }
    
	@Override
    public void executeBack()
    {
    	ControllerData cd = getControllerData();
		//refresh the cd
		cd.setCardId(FORMID);
    }
	
	public void checkScope(){
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection cSelectedIdx = fd.getPropertyValues("phaseList");	
		// Cleared in place because the lists are kept between card loads.
		if(!m_pduIdx.isEmpty()){
			m_pduIdx.removeAll(m_pduIdx);
		}
		if(!m_phaseIdx.isEmpty()){
			m_phaseIdx.removeAll(m_phaseIdx);
		}
		Iterator iter = cSelectedIdx.iterator();   
		while(iter.hasNext()){			
			String sSelectedIdx = (String)iter.next();
			// Keys such as "1.2" and "1.3" both give PDU part "1", so the contains checks keep one
			// "pdu1" entry however many rows of that PDU are picked.
			ArrayList<String> mibIdx = splitMibIndex(sSelectedIdx);
			if(sSelectedIdx != null){
				String id = mibIdx.get(0);
				if(id != null) {
					if(id.matches("1") && !m_pduIdx.contains("pdu1")) m_pduIdx.add("pdu1");
					if(id.matches("2") && !m_pduIdx.contains("pdu2")) m_pduIdx.add("pdu2");
					if(id.matches("3") && !m_pduIdx.contains("pdu3")) m_pduIdx.add("pdu3");
					if(id.matches("4") && !m_pduIdx.contains("pdu4")) m_pduIdx.add("pdu4");
				}
				String phase = m_MibValues.get("phaseLine["+sSelectedIdx+"]");
				if(phase != null) {
					if(phase.matches("Line 1") && !m_phaseIdx.contains("phase1")) m_phaseIdx.add("phase1");
					if(phase.matches("Line 2") && !m_phaseIdx.contains("phase2")) m_phaseIdx.add("phase2");
					if(phase.matches("Line 3") && !m_phaseIdx.contains("phase3")) m_phaseIdx.add("phase3");
				}
			} 
		}
		// "multiple" is added only after all rows are read, and only when two or more distinct
		// entries were found; for example, rows from PDUs 1 and 2 on the same line give ["pdu1",
		// "pdu2", "multiple"] and ["phase1"].
		if(!m_pduIdx.isEmpty() && (m_pduIdx.size() > 1)) m_pduIdx.add("multiple");
		if(!m_phaseIdx.isEmpty() && (m_phaseIdx.size() > 1)) m_phaseIdx.add("multiple");
		m_pduIdx.trimToSize();
		m_phaseIdx.trimToSize();
	}
}
