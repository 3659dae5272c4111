/*
 * Drives the power-source overview card, its psSettings card and an energy reset, using a
 * controller the deck keeps between requests. On display, each psList row gets its source number
 * in column 0, a scaled or converted reading in several columns, and "---" for readings of 65535.
 * Each row's id and wiring text are also stored for later lookup. checkScope turns the picked rows
 * into m_psScope entries, adding "neutral not supported" for wiring without "-N". hideFormFields
 * then uses that entry to drop neutral-current prompts on the settings form. executeReset writes
 * zero to the accumulated energy of every picked row over SNMP.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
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

public class psOverviewController extends BaseOverviewController
{
	private final String TRACE_CONTEXT = getShortClassName(this);
	
	// form ID
	public static final String FORMID = "psOverview";
	/**
	 * Keyed "psID[index]" and "psWiring[index]"; filled on display and read by checkScope.
	 */
	private HashMap<String, String> m_MibValues = new HashMap<String, String>();
	/**
	 * Holds "ps1" to "ps4", "multiple" and "neutral not supported" entries for the current
	 * selection.
	 */
	private ArrayList<String> m_psScope = new ArrayList<String>();
	private List<String> hidePrompts = new ArrayList<String>();
	private static List<String> hidePromptAndSection = Collections.EMPTY_LIST;	

	static {
		PanelDefinition.loadXmlPanel("psOverview");
		PanelDefinition.loadXmlPanel("psSettings");
    }

	/**
	 * The deck keeps this controller, and with it the power source data above, between card loads.
	 */
	public boolean isStateless() {
		return false;
	}
	
	/**
	 * Refresh the card - the psOverview card
	 */
	@Override
    public void populateCard()
    {
    	 getControllerData();
    		
		 Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
	
		hidePrompts.remove("warning");		
		hidePrompts.remove("errorMessage");
		hideThresholdRule(hidePrompts);
		populateCard(FORMID,psSettingsController.FORMID,hidePrompts,hidePromptAndSection);
    }
	
	/**
	 * processes psList data
	 *  @override
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues)
    {
		if(cd.getFormId().equals(psSettingsController.FORMID))
		{
			ResourceHandler rh = ResourceHandler.getInstance();
			ArrayList<String> mibIdx = splitMibIndex(idx);
			// With several sources in scope the label shows the table-select text, otherwise the
			// first part of idx.
			if(m_psScope.contains("multiple")){
				mibValues.put("label", rh.getResource("data.symbols.tableSelect"));
			}
			else{
				mibValues.put("label", mibIdx.get(0));
			}
		}
		
		if(cd.getFormId().equals(psOverviewController.FORMID)) 
		{
			Map subMap = (Map)mibValues.get("psList"); 				
			// Iteration uses the map returned by filterByTargetResource.
			subMap =filterByTargetResource(cd,subMap);		
			Iterator iter = subMap.keySet().iterator();
			while(iter.hasNext())
			{
				String key = (String)iter.next();
				ArrayList al = (ArrayList)subMap.get(key);
				ArrayList<String> mibIdx = splitMibIndex(key);
				// Only index 0 is read afterwards, so removing the second part leaves the value
				// written to column 0 as the first part of the key.
				mibIdx.remove(1);
				al.set(0, mibIdx.get(0));
		    	m_MibValues.put("psID["+key+"]",al.get(0).toString());
		    	// Column 2 is the wiring text that checkScope searches for "-N".
		    	m_MibValues.put("psWiring["+key+"]", al.get(2).toString());
		    	if(al.get(4) != null && (al.get(4) instanceof java.lang.Long)){
		    		// Integer division truncates: a raw 237 is shown as 23.
		    		al.set(4, (Long)al.get(4)/10);
		    	}
		    	if(al.get(8) != null && (al.get(8) instanceof java.lang.Long)){
		    		Long value =(Long) al.get(8); 
		    		if(value.intValue() == 65535){
		    			al.set(8, "---");
		    		}
		    		else{
		    			al.set(8, convertReadingTenths(value));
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
	    				al.set(11, convertReadingTenths(value));
	    			}
		    	}
		    	// Column 12 is shown, via the hundredths converter, only when the entity's
		    	// AvctType contains "MPH2"; for any other type it is always "---".
		    	String AvctType = cd.getControllerEntityMap().get("AvctType").toString();		
				if(!AvctType.contains("MPH2")){
					al.set(12, "---");
				} 
				else{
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
		}  
       return mibValues;
    }
	
	@SuppressWarnings("rawtypes")
	public void hideFormFields(ControllerData cd,FormData fd,String idx,Map mibValues)
	{
    	if(cd.getFormId().equals(psSettingsController.FORMID)) {
    		if(!m_psScope.isEmpty()){
    			// Set by checkScope when any picked row's wiring lacks "-N"; the unbalanced-load
    			// section and both neutral-current prompts are then hidden.
    			if(m_psScope.contains("neutral not supported")){
    				this.hidePromptAndSectionLabel(fd, "unbalancedLoadAlarm");
    				this.hidePrompt(fd, "neutralCurrentOverAlarm");
    				this.hidePrompt(fd, "neutralCurrentOverWarn");
    			}
    		}
    	}
	}
	
	/**
	 * Execute ps thresholds
	 */
    @Override
    public void executeThresholds()
    {
    	checkScope();
      	super.executeThresholds("psList");
    	
    }

    /**
     * Execute save thresholds
     */
    @Override
    public void executeSaveThresholds()
    {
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
	
	@SuppressWarnings("rawtypes")
    public void executeReset()
    {
		ControllerData cd = getControllerData();	
				
		FormData fd = cd.getCardForm();			
		Collection cSelectedReceptacle = fd.getPropertyValues("psList");
		//set accumulated value to 0
		HashMap mibValueMap = new HashMap();
		Iterator iter = cSelectedReceptacle.iterator();   
			while(iter.hasNext())
			{			
				String sSelectedPs = (String)iter.next();		
				if(sSelectedPs != null)
				{				    
					mibValueMap.put("psEnergyAcum["+sSelectedPs+"]", "0");									
				} 
			}
			// No SNMP set is made when no row is selected.
			if(!mibValueMap.keySet().isEmpty()){
				try {
					PluginSnmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
					// Blocks the request thread for two seconds after a successful set; a failure
					// in the set or the sleep goes to handleException.
					Thread.sleep(2000);
				} catch (Exception ex) {
					handleException(ex);
				}
			}				
    }
	
	/**
	 *checkScope method determines the group scope
	 */
	public void checkScope(){
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection cSelectedIdx = fd.getPropertyValues("psList");	
		if(!m_psScope.isEmpty()){
			m_psScope.removeAll(m_psScope);
		}
		Iterator iter = cSelectedIdx.iterator();   
		while(iter.hasNext()){			
			String sSelectedIdx = (String)iter.next();
			if(sSelectedIdx != null){
				String val = m_MibValues.get("psID["+sSelectedIdx+"]");
				if(val != null) {
					// Any entry already in the list, including the neutral marker added for an
					// earlier row, makes this row add "multiple" before its own "psN" entry.
					if(!m_psScope.isEmpty()) m_psScope.add("multiple");
					if(val.matches("1")) m_psScope.add("ps1");
					if(val.matches("2")) m_psScope.add("ps2");
					if(val.matches("3")) m_psScope.add("ps3");
					if(val.matches("4")) m_psScope.add("ps4");
				}
				
				// Wiring lookup is separate from the id lookup, so a row without a stored id can
				// still add the neutral marker.
				val = m_MibValues.get("psWiring["+sSelectedIdx+"]");
				if(val != null && !val.contains("-N")){
					m_psScope.add("neutral not supported");
				}
			} 
		}
		m_psScope.trimToSize();		
	}
}
