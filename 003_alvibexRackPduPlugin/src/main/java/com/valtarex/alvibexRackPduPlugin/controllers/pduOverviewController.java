/*
 * Drives the PDU overview card and the pduSettings card opened from it, using a controller the
 * deck keeps between requests. When the overview is shown, manipulateDataBeforeDisplay records
 * each row's label in m_MibValues and turns the status bitmask in column 4 into a text label. When
 * thresholds are opened, checkScope reads the rows picked in pduList and fills m_pduScope from
 * those stored labels. The settings form then reads that scope to choose its label and to hide the
 * per-unit name and tag prompts. The overview must be displayed before checkScope runs, or no
 * labels are found and the scope stays empty.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class pduOverviewController extends BaseOverviewController
{
	private final String TRACE_CONTEXT = getShortClassName(this);
	
	// form ID
	public static final String FORMID = "pduOverview";
	 /**
	  * Kept with this session's deck, so the labels captured at display time are still there
	  * when checkScope runs on a later request.
	  */
	 private HashMap<String, String> m_MibValues = new HashMap<String, String>();
	 /**
	  * Scope of the current selection: "pdu1" to "pdu4" from row labels, plus "multiple" entries;
	  * rebuilt by checkScope on each thresholds call and read by the settings form.
	  */
	 private ArrayList<String> m_pduScope = new ArrayList<String>();
	 private List<String> hidePrompts = new ArrayList<String>();
	 /**
	  * Static, so one list is shared by every instance of this controller; it is passed to
	  * populateCard as the prompts to hide together with their sections.
	  */
	 private static List<String> hidePromptAndSection = new ArrayList<String>();
	static {
		PanelDefinition.loadXmlPanel("pduOverview");
		PanelDefinition.loadXmlPanel("pduSettings");
    }

	/**
	 * The deck keeps this controller, and with it the PDU data above, between card loads.
	 */
	public boolean isStateless() {
		return false;
	}
	
	@Override
    public void populateCard()
    {
    	getControllerData();
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
		// The two message prompts are taken out of the hidden list on every refresh so they can
		// show again; the list is kept between card loads and would otherwise keep them.
		hidePrompts.remove("warning");		
		hidePrompts.remove("errorMessage");
		hideThresholdRule(hidePrompts);
		// Hands the overview and settings form ids and both hide lists to the inherited
		// populateCard.
		populateCard(FORMID,pduSettingsController.FORMID,hidePrompts,hidePromptAndSection);

    }
	@SuppressWarnings("rawtypes")
	@Override
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues)
    {
		cd.getControllerEntityMap().get("AvctType").toString();		
		// Settings form: with several PDUs in scope the label shows the table-select text,
		// otherwise the first part that splitMibIndex returns for idx.
		if(cd.getFormId().equals(pduSettingsController.FORMID))
		{
			ResourceHandler rh = ResourceHandler.getInstance();
			ArrayList<String> mibIdx = splitMibIndex(idx);
		    if(m_pduScope.contains("multiple")){
		    	mibValues.put("label", rh.getResource("data.symbols.tableSelect"));
		    }
		    else{
		    	mibValues.put("label", mibIdx.get(0));
		    }  
		}
		 
		if(cd.getFormId().equals(pduOverviewController.FORMID))
		{ 		
			// Each pduList row is a list whose column 0 is the label kept for checkScope and whose
			// column 4 must hold a Long status; rows are changed in place inside mibValues.
			Map subMap = (Map)mibValues.get("pduList"); 
		    Iterator iter = subMap.keySet().iterator();
		    while(iter.hasNext()){
		    	String key = (String)iter.next();
		    	ArrayList al = (ArrayList)subMap.get(key);
		    	m_MibValues.put("pduLabel["+key+"]",al.get(0).toString());
		    	Long status = (Long)al.get(4);
		    	al.set(4, convertPduStatus(status.intValue()));
		    }
		}
	
        return mibValues;
    }
    /**
     * Tests the bits in a fixed order and returns on the first one set: 0x09 gives normal
     * operation because 0x01 is checked first, 0x0A gives start-up, and 0 or 0x04 falls through to
     * abnormal operation.
     */
    public static String convertPduStatus(int status){
    	ResourceHandler rh = ResourceHandler.getInstance();
    	if((status & 0x01) == 1){
    		return rh.getResource("data.symbols.pduStatus.normalOperation");   		
    	}
    	if((status & 0x02) == 2){
    		return rh.getResource("data.symbols.pduStatus.startUp");
    	}
    	if((status & 0x08) == 8){
    		return rh.getResource("data.symbols.pduStatus.normalWithWarning");
    	}
    	if((status & 0x10) == 16){
    		return rh.getResource("data.symbols.pduStatus.normalWithAlarm");
    	}
    	return rh.getResource("data.symbols.pduStatus.abnormalOperation");	
    }
	/**
	 * Execute pdu thresholds
	 */
    @Override
    public void executeThresholds()
    {
    	// checkScope runs first so the settings form opened by the base thresholds step sees the
    	// current selection.
    	checkScope();
    	super.executeThresholds("pduList");
    }

    /**
     * Execute save 
     */
    @Override
    public void executeSaveThresholds()
    {  	
    	super.executeSaveValues(FORMID);
    }
    
	@Override
    public void executeBack()
    {
    	ControllerData cd = getControllerData();
		//refresh the cd
		cd.setCardId(FORMID);
    }
	
	@SuppressWarnings("rawtypes")
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues)  {
		if(cd.getFormId().equals(pduSettingsController.FORMID)) {
			if (!m_pduScope.isEmpty()){
				// With several PDUs in scope, per-unit name and tag prompts are hidden because one
				// value cannot apply to all.
				if(m_pduScope.contains("multiple")){
					this.hidePrompt(fd, "name");
					this.hidePrompt(fd, "userTag1");
					this.hidePrompt(fd, "userTag2");
				}
			}
		}
    } 
	
	public void checkScope(){
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection cSelectedPdu = fd.getPropertyValues("pduList");	
		// Cleared in place because the list is kept between card loads.
		if(!m_pduScope.isEmpty()){
			m_pduScope.removeAll(m_pduScope);
		}
		Iterator iter = cSelectedPdu.iterator();   
		while(iter.hasNext()){			
			String sSelectedPdu = (String)iter.next();
			
			if(sSelectedPdu != null){
				String id = m_MibValues.get("pduLabel["+sSelectedPdu+"]");
				if(id != null) {
					// A row adds "multiple" whenever an earlier row already put an entry in the
					// list, so labels 1 and 3 give ["pdu1", "multiple", "pdu3"]; matches needs the
					// whole label to equal the digit, so a label of "12" adds nothing.
					if(!m_pduScope.isEmpty()) m_pduScope.add("multiple");
					if(id.matches("1")) m_pduScope.add("pdu1");
					if(id.matches("2")) m_pduScope.add("pdu2");
					if(id.matches("3")) m_pduScope.add("pdu3");
					if(id.matches("4")) m_pduScope.add("pdu4");
				}
			} 
		}
		m_pduScope.trimToSize();		
	}
}
