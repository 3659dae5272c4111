/*
 * Fills and submits a thresholds and power-delay form for one or several selected outlets.
 * populateCard checks the comma-separated OID list in the aux data and either reads one outlet's
 * MIB values straight into the form or reads each selected outlet and merges them with
 * compareMaps, so values that differ show a shared multiple-values marker. setPowerOnOffTime turns
 * raw delay numbers into display symbols on load, and execute reverses this through
 * setPowerOnOffDelay before sending every form property as operation data. The panel definition
 * used for the MIB reads is loaded once, when the class is initialised.
 */
package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

public class MultiUnitThresholdsDeckController extends BaseController {
	
	private static final String TRACE_CONTEXT = "ThresholdsDeckController";
    private RepositoryService repositoryService;
    private UtilityService utilityService;

	/**
	 * Marker text shown where selected outlets disagree. It is set once in the constructor and
	 * compared case-insensitively during loading, merging and error removal.
	 */
	String m_szMultipleValues;

	public static final String FORMID = "multiThresholds";

    /**
     * Property names of the three load thresholds. When the device reports "---" for them, the
     * form gets the defaults 4, 10 and 12.
     */
    private final static String LOW_LOAD 		= "monitoredLowLoadThreshold";
    private final static String NEAR_LOAD 		= "monitoredNearOverloadThreshold";
    private final static String OVER_LOAD 		= "monitoredOverloadThreshold";

    static { // when module is loaded, this will be executed and parsed
		// Runs once at class initialisation, so getPanelDefinition can find this deck's panel by
		// the time a card is populated.
		PanelDefinition.loadXmlPanel(MultiUnitThresholdsDeckController.FORMID);
	}

	public MultiUnitThresholdsDeckController() {
		super();
		// A failed resource lookup falls back to a literal marker, so the field is never null for
		// the later comparisons.
		try {
			m_szMultipleValues = ResourceHandler.getInstance().getResource("form.thresholds.multiplevalues");
		}catch ( Throwable t ) {
			Trace.logError(TRACE_CONTEXT,"populateCardMulti form.thresholds.multiplevalues",t);
			m_szMultipleValues = "<multiple values>";
		}
	}
	
	/**
	 * True when the selected OID string holds a comma, meaning more than one outlet: "12345" gives
	 * false, "12345,67890" gives true.
	 */
	private boolean updateMoreThan1()
	{
		ControllerData cd = getControllerData();
		Map mapAuxData = cd.getAuxDataMap();
		String szOids = (String) mapAuxData.get("AvctOperationSelectedOids");
		
		if( szOids.contains( "," ) )
			return true;
		else
			return false;
	}
	
	@Override
	public void populateCard() 
	{
		Trace.logInfo(TRACE_CONTEXT,"Entered method: populateCard");
		
		if( updateMoreThan1() )
		{
			populateCardMulti();
		}
		else
		{
			populateCardSingle();
		}
	}

	/**
	 * Reads one outlet's values into the form. The single OID is parsed as a number, and a
	 * non-numeric string ends in handleException. When the device has no power-delay data
	 * (powerOnTime is "---"), the power prompts are hidden, and if the low threshold is also "---"
	 * the three thresholds get the defaults 4, 10 and 12.
	 */
	public void populateCardSingle() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		String deckID = cd.getDeckId();
        String cardID = cd.getCardId(); 
		if (deckID.equals(FORMID) && cardID.equals(FORMID))
        {
			PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
			Map mapAuxData = cd.getAuxDataMap();
			String sOid = (String) mapAuxData.get("AvctOperationSelectedOids");
			Map mibValues = null;
			Long oid;
			try
			{
				oid = new Long( sOid );
				Unit tu = new Unit( null, oid.longValue() );
				// the outlet's index in its PDU's tables, as the operation sets it
				String idx = tu.getTargetIndex();
				// FetchMibsRequest object is not needed here
				mibValues = PluginSnmpHelper.getMibData( cd.getControllerEntityMap(), panel, idx );
				if( mibValues != null )
					mibDataToForm( mibValues, fd );
			}
			catch( Exception exception )
			{
				handleException( exception );
				return;
			}
			
			if( mibValues == null )
				return;
			
			// Reached only after a successful fetch that returned data.
			String szPowerOnTime   = mibValues.get("powerOnTime").toString();
			String thr1 = mibValues.get("monitoredLowLoadThreshold").toString();
			
			if (szPowerOnTime.equalsIgnoreCase("---"))
			{				
				if (thr1.equalsIgnoreCase("---"))
				{
	            	fd.setPropertyValue(LOW_LOAD,"4");
	            	fd.setPropertyValue(NEAR_LOAD,"10");
	            	fd.setPropertyValue(OVER_LOAD,"12");
            	}
				hidePromptAndSectionLabel( fd, "powerOnTime" );
				hidePrompt( fd, "powerOffTime" );
				hidePrompt( fd, "rebootDuration" );
			}
			else
			{
		        setPowerOnOffTime("powerOnTime", "waitPowerOnTime");
		        setPowerOnOffTime("powerOffTime", "waitPowerOffTime");
			}
			
			// This runs after the defaults above, so a threshold just filled with 4 no longer
			// reads "---" and its prompts stay visible.
			if( fd.getPropertyValue(LOW_LOAD).equalsIgnoreCase("---")) {
				hidePromptAndSectionLabel( fd, LOW_LOAD );
				hidePrompt( fd, NEAR_LOAD );
				hidePrompt( fd, OVER_LOAD );
			}
        }
	}
	
	
	//powerOnOffTime holds the raw delay value, convert it to its display symbol
	protected void setPowerOnOffTime(String szPowerTime, String szWaitPowerTime)
	{
		ResourceHandler rh = ResourceHandler.getInstance();
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		String szPowerOnOffTime = fd.getPropertyValue(szPowerTime);
		//wait, never, immediate: display multi, for now
		if (szPowerOnOffTime.equalsIgnoreCase(m_szMultipleValues)) {
			// The wait field on the form also gets the multiple values marker.
			fd.setPropertyValue(szWaitPowerTime, m_szMultipleValues);
			szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.wait");
		}
		else 
		{
			// Raw delays map as follows: -1 becomes the never symbol and clears the wait field, 0
			// becomes immediate, and any other number becomes wait, so "30" shows as the wait
			// symbol. A non-numeric value other than the marker makes parseInt throw, and this
			// method does not catch it.
			int nPowerOnOffTime = Integer.parseInt(szPowerOnOffTime);
			if (nPowerOnOffTime == -1) {
				szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.never");
				fd.setPropertyValue(szWaitPowerTime, "");
			}
			else if (nPowerOnOffTime == 0) {
				szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.immediate");		
			}
			else {
				szPowerOnOffTime = rh.getResource("data.symbols.powerDelay.wait");
			}
		}
        fd.setPropertyValue(szPowerTime, szPowerOnOffTime);
	}
	
	/**
	 * Reverse of setPowerOnOffTime, run on submit: the never symbol becomes "-1", immediate
	 * becomes "0", and wait copies the wait field into the delay property after
	 * checkPowerOnOffDelay validates it. The marker case is tested first, so a wait symbol whose
	 * wait field still holds the marker is stored as the marker instead of being validated as a
	 * duration. A value matching no symbol leaves the property unchanged.
	 */
	protected void setPowerOnOffDelay(String szPowerDelay, String szWaitPowerOnTime)
	{
		ResourceHandler rh = ResourceHandler.getInstance();
		String szErrorDurMessage = rh.getResource("errors.duration");
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		String szPowerOnTime = fd.getPropertyValue(szPowerDelay);
		String szWaitPowerOnTimeValue = fd.getPropertyValue(szWaitPowerOnTime);
		
		if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.wait")) && szWaitPowerOnTimeValue.equalsIgnoreCase(m_szMultipleValues) )
		{
			fd.setPropertyValue(szPowerDelay,m_szMultipleValues);
		}
		else if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.immediate")))
		{
			fd.setPropertyValue(szPowerDelay,"0");
		}
		else if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.never")))
		{
			fd.setPropertyValue(szPowerDelay,"-1");
		}
		else if (szPowerOnTime.equalsIgnoreCase(rh.getResource("data.symbols.powerDelay.wait")))
		{
			checkPowerOnOffDelay(cd, szWaitPowerOnTime, rh.getResource("form.outletSettings.powerOnOffTime.label") + " " + szErrorDurMessage);
			fd.setPropertyValue(szPowerDelay,fd.getPropertyValue(szWaitPowerOnTime));
		}
	}
	
	/**
	 * Reads the selected outlets and merges them into one set of form values. An outlet is read
	 * only if it is a target device with a user-side mapping whose first unit is a PDU; others are
	 * skipped. The first readable outlet's map is copied as the base, and later ones are merged
	 * into it with compareMaps. Any exception, including a non-numeric OID token, stops the whole
	 * load through handleException before the form is written.
	 */
	public void populateCardMulti() {
		
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        fd.getPropertyNames();
		
		Map mapAuxData = cd.getAuxDataMap();

		String szOids = (String) mapAuxData.get("AvctOperationSelectedOids");
		int outletCount = 0;
		HashMap savedValues = null;
		StringTokenizer st = new StringTokenizer( szOids, "," );
		while( st.hasMoreTokens() && outletCount < 10 )
		{
			String szOid = st.nextToken();
			Map mibValues = null;
			Long oid;
			try
			{
				oid = new Long( szOid );
				
				Unit tu = new Unit( null, oid.longValue() );
				List conns = tu.getUserSideUnitMappings();
				if( tu.isTargetDevice() && !conns.isEmpty() )
				{
					UnitConnection uc = ((UnitConnection) conns.get( 0 ));
					String idx = tu.getTargetIndex();
					Unit cu = uc.getUserSideUnit();
					if (!cu.isPdu()) continue;	
					// FetchMibsRequest object is not needed here; read through the PDU controlling
					// the outlet (the appliance of a cascade PDU)
					mibValues = PluginSnmpHelper.getMibData( tu.getControllingPdu().getEntityMap(), panel, idx );
					// Copying the first map lets compareMaps write merged values and markers into
					// the copy, not into the helper's map.
					if( savedValues == null && mibValues != null )
						savedValues = new HashMap(mibValues);
					else if( mibValues != null )
						compareMaps( savedValues, mibValues );
				}
			}
			catch( Exception exception )
			{
				handleException( exception );
				return;
			}
		}
		
		if( savedValues != null )
			mibDataToForm( savedValues, fd );
		
		// If no outlet was readable, savedValues stays null and these checks run on whatever the
		// form already holds.
		String szPowerOnTime   = fd.getPropertyValue("powerOnTime");
		if (szPowerOnTime.equalsIgnoreCase("---"))
		{
			hidePromptAndSectionLabel( fd, "powerOnTime" );
			hidePrompt( fd, "powerOffTime" );
			hidePrompt( fd, "rebootDuration" );
		}
		else
		{
	        setPowerOnOffTime("powerOnTime", "waitPowerOnTime");
	        setPowerOnOffTime("powerOffTime", "waitPowerOffTime");
		}
		
		
		// Unlike the single-outlet path, each threshold here is defaulted on its own, whatever the
		// power data shows.
		if (fd.getPropertyValue(LOW_LOAD).equalsIgnoreCase("---"))
        	fd.setPropertyValue(LOW_LOAD,"4");
		if (fd.getPropertyValue(NEAR_LOAD).equalsIgnoreCase("---"))
        	fd.setPropertyValue(NEAR_LOAD,"10");
		if (fd.getPropertyValue(OVER_LOAD).equalsIgnoreCase("---"))
        	fd.setPropertyValue(OVER_LOAD,"12");
	}
	/**
	 * Merges each property of the new map into the saved map.  The algorithm is:
	 * 		- if saved map lacks the property, add it unless it is ---
	 * 		- if saved map has property and it is ---, replace it with the new value
	 * 		- if saved map has property that is not --- and not the multiple values marker,
	 * 		  and it differs from a new value that is not ---, store the multiple values marker
	 * @param savedMap - The Map that will hold the mib property values
	 * @param newMap - The Map whose mib property values will be compared to savedMap's
	 */
	protected void compareMaps( HashMap savedMap, Map newMap )
	{
		Iterator<String> keyIter = newMap.keySet().iterator();
		while( keyIter.hasNext() )
		{
			String key = keyIter.next();
			// Values are turned into strings, so a null value in the new map throws.
			String newValue = newMap.get(key).toString();
			if( savedMap.containsKey(key) )
			{
				// if it is different add mult value
				String savedValue = savedMap.get(key).toString();
				// Example: saved "5" and new "7" give the marker; saved "5" and new "---" keep
				// "5"; saved "---" and new "7" give "7". A saved marker is never replaced, and the
				// comparison ignores case.
				if( !savedValue.equalsIgnoreCase(m_szMultipleValues) && !savedValue.equalsIgnoreCase( newValue ) )
				{
					if( savedValue.equalsIgnoreCase("---") )
						savedMap.put( key, newValue ); 
					else if( !newValue.equalsIgnoreCase("---") )
						savedMap.put( key, m_szMultipleValues );
				}
			}
			else // not seen yet, just add to the map
			{
				if( !newValue.equalsIgnoreCase("---") ) 
					savedMap.put( key, newValue );
			}
		}
	}
	

	/**
	 * Handles submit and does nothing on the initial request. After default validation, errors on
	 * fields still holding the marker are dropped. Only when no errors remain are the display
	 * symbols turned back into raw delays, the reboot duration checked and every form property
	 * sent under "avctOperationData".
	 */
	public void execute() {
		Trace.logInfo(TRACE_CONTEXT,"Submit entered");
		ControllerData cd = getControllerData();

        // setup resource handler for this invocation
        ResourceHandler rh = ResourceHandler.getInstance();

		// check for initial request
        if (cd.isInitialRequest()) {
			return;
		}
		// do server side validation
		cd.performDefaultCardValidation();

		// get the source form data
		FormData fd = cd.getCardForm();

		if (cd.getFormId().equals(FORMID)) {
			PanelDefinition.getPanelDefinition(cd.getDeckId());
			// This must come before the error count test, so errors raised on fields left at the
			// marker do not block submission.
			removeMultiValueErrors(fd, cd);
					
			if (cd.getErrorCount() == 0) {
	            // Power conversion is skipped when the form carries no powerOnTime value.
	            if (fd.getPropertyValue("powerOnTime") != null) {
	       		    setPowerOnOffDelay("powerOnTime", "waitPowerOnTime");
	       		    setPowerOnOffDelay("powerOffTime", "waitPowerOffTime");
	            	checkRebootDuration(cd, "rebootDuration", rh.getResource("error.rebootDuration"));
	            }        	
				
	            HashMap values = new HashMap();
    			// Each property is sent as its current string value, including marker values left
    			// by the merge.
    			Iterator iter = fd.getPropertyNames().iterator();
    			while (iter.hasNext())
    			{
    				String szProperty = (String) iter.next();
    				fd.getPromptClassification(szProperty);
    				String dataValue = fd.getPropertyValue(szProperty);
    				values.put(szProperty, dataValue);
    			}
    			HashMap operData = new HashMap();
    			operData.put("avctOperationData", values);
    			cd.sendData(operData);
	            return;
			}
		}
	}
	
	
	
	/**
	 * Clears every validation error on each property whose value equals the marker, so fields the
	 * user left mixed pass through.
	 */
	private void removeMultiValueErrors( FormData fd, ControllerData cd )
	{
		Iterator iter = fd.getPropertyNames().iterator();
		while (iter.hasNext())
		{
			String szProperty = (String) iter.next();
			String szValue = fd.getPropertyValue(szProperty);
			if (szValue != null && szValue.equals(m_szMultipleValues))
			{
				List lstErrors = cd.getErrors(szProperty);
				ListIterator iterErrs = lstErrors.listIterator();
				while (iterErrs.hasNext())
				{
					String szMessage = (String) iterErrs.next();
					cd.removeError(szProperty, szMessage);
				}
			}
		}
	}
}
