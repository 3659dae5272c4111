/*
 * Shows a list of environment sensors and a settings sub card where the thresholds of the selected
 * sensors can be edited and saved. While the list is prepared, each row's type is cached in
 * m_MibValues. executeThresholds then uses that cache to rebuild m_sensorType from the current
 * selection. The sub card's display hooks read m_sensorType to choose its label and the prompts it
 * hides. On save, sensorRuleCheck must pass, and manipulateDataBeforeSet turns the decimal form
 * values into whole tenths keyed by MIB variable and index.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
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

/**
 * This controller is for the GUI section of the plugin that lists the sensors
 * and allows the user to manage and set their thresholds.
 */
public class sensorOverviewController extends BaseOverviewController {
	/**
	 * Prefix for the log lines written by unconvertTenths when a form value cannot be parsed.
	 */
	private final String TRACE_CONTEXT = getShortClassName(this);
	/**
	 * Compared with cd.getFormId() in the display hooks to tell the overview list apart from the
	 * sub card, whose id is sensorSettingsController.FORMID.
	 */
	public final static String FORMID = "sensorOverview";

	/**
	 * Kept with this session's deck. It is filled while the overview list is displayed and read
	 * by checkType, so the list must be shown before thresholds are opened.
	 */
	private HashMap<String, String> m_MibValues = new HashMap<String, String>();
	/**
	 * Selection state that checkType rebuilds on each threshold request. Every following call to
	 * hideFormFields and manipulateDataBeforeDisplay reads it until the next rebuild.
	 */
	private ArrayList<String> m_sensorType = new ArrayList<String>();
	/**
	 * Kept between card loads and never cleared here, so any entries added by hideThresholdRule
	 * stay in place across calls.
	 */
	private List<String> hidePrompts = new ArrayList<String>();
	/**
	 * Static, so one list is shared by every instance of this controller; it is passed to
	 * populateCard but never changed in this class.
	 */
	private static List<String> hidePromptAndSection = new ArrayList<String>();
	
	static {
		// load design document
		PanelDefinition.loadXmlPanel(FORMID);
		// The sub card's panel is loaded here too, because populateCard below fills both cards
		// from this controller.
		PanelDefinition.loadXmlPanel(sensorSettingsController.FORMID);
	}

	/**
	 * The deck keeps this controller, and with it the sensor data above, between card loads.
	 */
	public boolean isStateless() {
		// Returning false lets m_MibValues filled on one request still be there when checkType
		// runs on a later one.
		return false;
	}

	/**
	 * This method is called to populate both this card and the sub card. It
	 * uses the <code>populateCard</code> method in the parent class to populate
	 * the card. In case there are programmatic modifications that are needed to
	 * the card, those can be made here as well.
	 */
	public void populateCard() {
			
		// The returned ControllerData is not kept here.
		getControllerData();
		// Clears earlier entries for these two prompts before hideThresholdRule runs again;
		// List.remove drops only the first occurrence of each string.
		hidePrompts.remove("warning");
		hidePrompts.remove("errorMessage");
		//Determine if there is any threshold hidden from rule check
		hideThresholdRule(hidePrompts);
		
		// Both form ids are passed so the parent can fill the list card and its sub card in one
		// call.
		populateCard(FORMID, sensorSettingsController.FORMID, hidePrompts, hidePromptAndSection);
	}

	@SuppressWarnings("unchecked")
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
		// Overview branch: each entry of sensorList is one table row keyed by its MIB index, and
		// the rows are changed in place.
		if (cd.getFormId().equals(sensorOverviewController.FORMID)) {
			Map subMap = (Map) mibValues.get("sensorList");
			// Only rows that pass filterByTargetResource are relabelled and cached below.
			subMap = filterByTargetResource(cd, subMap);
			ArrayList<String> mibIdx;
			
			for (Iterator iter = subMap.keySet().iterator(); iter.hasNext();) {
				String key = (String) iter.next();
				ArrayList sensorData = (ArrayList) subMap.get(key);
				mibIdx = splitMibIndex(key);
				// Column 0 becomes the first three parts of the index joined by dashes. For
				// example, parts ["1","2","3"] give "1-2-3". splitMibIndex must therefore return
				// at least three parts.
				sensorData.set(0, mibIdx.get(0) + "-" + mibIdx.get(1) + "-" + mibIdx.get(2));
				
				// Column 1 holds the sensor type, which must not be null. checkType later looks it
				// up by the same "envSensorType[key]" key, using the row key it finds in the
				// selection.
				m_MibValues.put("envSensorType[" + key + "]", sensorData.get(1).toString());
				
				// Columns 6, 7, 8 and 11 are converted only when they hold a Long. Null or values
				// of any other type are left as they are.
				if (sensorData.get(6) != null && sensorData.get(6) instanceof Long) {
					sensorData.set(6, BaseOverviewController.convertReadingTenths((Long) sensorData.get(6)));
				}
				if (sensorData.get(7) != null && sensorData.get(7) instanceof Long) {
					sensorData.set(7, BaseOverviewController.convertReadingTenths((Long) sensorData.get(7)));
				}
				if (sensorData.get(8) != null && sensorData.get(8) instanceof Long) {
					sensorData.set(8, BaseOverviewController.convertReadingTenths((Long) sensorData.get(8)));
				}
				if (sensorData.get(11) != null && sensorData.get(11) instanceof Long) {
					sensorData.set(11, BaseOverviewController.convertReadingTenths((Long) sensorData.get(11)));
				}
			}
		}

		// mibValues are used to populate the fields
		if (cd.getFormId().equals(sensorSettingsController.FORMID)) {
			// Sub card branch: idx is the index of the sensor being edited.
			ResourceHandler rh = ResourceHandler.getInstance();	
			ArrayList<String> mibIdx = splitMibIndex(idx);
	
			// When several sensors are selected, the label shows a shared resource text instead of
			// one sensor's dashed index.
			if (m_sensorType.contains("multiple")) {
				mibValues.put("label", rh.getResource("data.symbols.tableSelect"));
			} else {
				mibValues.put("label", mibIdx.get(0) + "-" + mibIdx.get(1) + "-" + mibIdx.get(2));
			}
	
			// Temperature Fahrenheit fields
			if (mibValues.get("tempFOverAlarm") != null && mibValues.get("tempFOverAlarm") instanceof Integer) {
				// The value is rebuilt as a Long through its decimal text because
				// convertReadingTenths takes a Long.
				Long value = new Long("" + mibValues.get("tempFOverAlarm"));
				mibValues.put("tempFOverAlarm", BaseController.convertReadingTenths(value));				
			}
	
			if (mibValues.get("tempFOverWarning") != null && mibValues.get("tempFOverWarning") instanceof Integer) {
				Long value = new Long("" + mibValues.get("tempFOverWarning"));
				mibValues.put("tempFOverWarning", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("tempFUnderWarning") != null && mibValues.get("tempFUnderWarning") instanceof Integer) {
				Long value = new Long("" + mibValues.get("tempFUnderWarning"));
				mibValues.put("tempFUnderWarning", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("tempFUnderAlarm") != null && mibValues.get("tempFUnderAlarm") instanceof Integer) {
				Long value = new Long("" + mibValues.get("tempFUnderAlarm"));
				mibValues.put("tempFUnderAlarm", BaseController.convertReadingTenths(value));	
			}
	
			// Temperature Celsius fields
			if (mibValues.get("tempCOverAlarm") != null && mibValues.get("tempCOverAlarm") instanceof Integer) {
				Long value = new Long("" + mibValues.get("tempCOverAlarm"));
				mibValues.put("tempCOverAlarm", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("tempCOverWarning") != null && mibValues.get("tempCOverWarning") instanceof Integer) {
				Long value = new Long("" + mibValues.get("tempCOverWarning"));
				mibValues.put("tempCOverWarning", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("tempCUnderWarning") != null && mibValues.get("tempCUnderWarning") instanceof Integer) {
				Long value = new Long("" + mibValues.get("tempCUnderWarning"));
				mibValues.put("tempCUnderWarning", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("tempCUnderAlarm") != null && mibValues.get("tempCUnderAlarm") instanceof Integer) {
				Long value = new Long("" + mibValues.get("tempCUnderAlarm"));
				mibValues.put("tempCUnderAlarm", BaseController.convertReadingTenths(value));	
			}
	
			// Humidity fields
			if (mibValues.get("humidityOverAlarm") != null && mibValues.get("humidityOverAlarm") instanceof Long) {
				Long value = new Long("" + mibValues.get("humidityOverAlarm"));
				mibValues.put("humidityOverAlarm", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("humidityOverWarning") != null && mibValues.get("humidityOverWarning") instanceof Long) {
				Long value = new Long("" + mibValues.get("humidityOverWarning"));
				mibValues.put("humidityOverWarning", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("humidityUnderWarning") != null && mibValues.get("humidityUnderWarning") instanceof Long) {
				Long value = new Long("" + mibValues.get("humidityUnderWarning"));
				mibValues.put("humidityUnderWarning", BaseController.convertReadingTenths(value));	
			}
	
			if (mibValues.get("humidityUnderAlarm") != null && mibValues.get("humidityUnderAlarm") instanceof Long) {
				Long value = new Long("" + mibValues.get("humidityUnderAlarm"));
				mibValues.put("humidityUnderAlarm", BaseController.convertReadingTenths(value));
			}
	
			// Differential Pressure fields
			if (mibValues.get("diffPressureOverAlarm") != null
					&& mibValues.get("diffPressureOverAlarm") instanceof Integer) {
				Long value = new Long("" + mibValues.get("diffPressureOverAlarm"));
				mibValues.put("diffPressureOverAlarm", BaseController.convertReadingTenths(value));
			}
	
			if (mibValues.get("diffPressureOverWarning") != null
					&& mibValues.get("diffPressureOverWarning") instanceof Integer) {
				Long value = new Long("" + mibValues.get("diffPressureOverWarning"));
				mibValues.put("diffPressureOverWarning", BaseController.convertReadingTenths(value));
			}
	
			if (mibValues.get("diffPressureUnderWarning") != null
					&& mibValues.get("diffPressureUnderWarning") instanceof Integer) {
				Long value = new Long("" + mibValues.get("diffPressureUnderWarning"));
				mibValues.put("diffPressureUnderWarning", BaseController.convertReadingTenths(value));
			}
	
			if (mibValues.get("diffPressureUnderAlarm") != null
					&& mibValues.get("diffPressureUnderAlarm") instanceof Integer) {
				Long value = new Long("" + mibValues.get("diffPressureUnderAlarm"));
				mibValues.put("diffPressureUnderAlarm", BaseController.convertReadingTenths(value));
			}
		}
		// The same map that was passed in is returned, now holding the converted values.
		return mibValues;
	}

	@SuppressWarnings("unchecked")
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues) {
		// hide the fields that don't apply to the selected sensor types
		if (cd.getFormId().equals(sensorSettingsController.FORMID)) {
			// Each type block below runs on its own, so a selection with several types gets the
			// hides of every matching block added together.
			if (m_sensorType.contains("multiple")) {
				// Per-sensor identity fields are hidden when one form edits several sensors at
				// once.
				hidePrompt(fd, "type");
				hidePrompt(fd, "name");
				hidePrompt(fd, "userTag1");
				hidePrompt(fd, "userTag2");
				hidePrompt(fd, "serialNum");
			}
			if (m_sensorType.contains("humidity")) {
				hidePrompt(fd, "tempFOverAlarm");
				hidePrompt(fd, "tempFOverWarning");
				hidePrompt(fd, "tempFUnderWarning");
				hidePrompt(fd, "tempFUnderAlarm");
				hidePrompt(fd, "tempCOverAlarm");
				hidePrompt(fd, "tempCOverWarning");
				hidePrompt(fd, "tempCUnderWarning");
				hidePrompt(fd, "tempCUnderAlarm");
				hidePrompt(fd, "diffPressureOverAlarm");
				hidePrompt(fd, "diffPressureOverWarning");
				hidePrompt(fd, "diffPressureUnderWarning");
				hidePrompt(fd, "diffPressureUnderAlarm");
				hidePromptAndSectionLabel(fd, "drClosureConfig");
				hidePrompt(fd, "cntctClosureConfig");
			}
			if (m_sensorType.contains("temperature")) {
				// The unit shown is read from the form's tempCorF property, which
				// executeDisplayTempCorF toggles.
				String tempCorF = fd.getPropertyValue("tempCorF");
				if (tempCorF == null) {
					// show Fahrenheit, but mark the unit as not yet chosen
					tempCorF = "tempF";
					fd.setPropertyValue("tempCorF", "hidden");
				}
				if (tempCorF.equalsIgnoreCase("tempC")) {
					hidePrompt(fd, "tempFUnderWarning");
					hidePrompt(fd, "tempFUnderAlarm");
					hidePrompt(fd, "tempFOverWarning");
					hidePrompt(fd, "tempFOverAlarm");
				} else {
					hidePrompt(fd, "tempCUnderWarning");
					hidePrompt(fd, "tempCUnderAlarm");
					hidePrompt(fd, "tempCOverWarning");
					hidePrompt(fd, "tempCOverAlarm");
					fd.setPropertyValue("tempCorF", "tempF");
				}
				hidePrompt(fd, "humidityOverAlarm");
				hidePrompt(fd, "humidityOverWarning");
				hidePrompt(fd, "humidityUnderWarning");
				hidePrompt(fd, "humidityUnderAlarm");
				hidePrompt(fd, "diffPressureOverAlarm");
				hidePrompt(fd, "diffPressureOverWarning");
				hidePrompt(fd, "diffPressureUnderWarning");
				hidePrompt(fd, "diffPressureUnderAlarm");
				hidePromptAndSectionLabel(fd, "drClosureConfig");
				hidePrompt(fd, "cntctClosureConfig");
			}
			if (m_sensorType.contains("door")) {
				hidePromptAndSectionLabel(fd, "tempFOverAlarm");
				hidePrompt(fd, "tempFOverWarning");
				hidePrompt(fd, "tempFUnderWarning");
				hidePrompt(fd, "tempFUnderAlarm");
				hidePrompt(fd, "tempCOverAlarm");
				hidePrompt(fd, "tempCOverWarning");
				hidePrompt(fd, "tempCUnderWarning");
				hidePrompt(fd, "tempCUnderAlarm");
				hidePrompt(fd, "humidityOverAlarm");
				hidePrompt(fd, "humidityOverWarning");
				hidePrompt(fd, "humidityUnderWarning");
				hidePrompt(fd, "humidityUnderAlarm");
				hidePrompt(fd, "diffPressureOverAlarm");
				hidePrompt(fd, "diffPressureOverWarning");
				hidePrompt(fd, "diffPressureUnderWarning");
				hidePrompt(fd, "diffPressureUnderAlarm");
				hidePrompt(fd, "cntctClosureConfig");
			}
			if (m_sensorType.contains("contact")) {
				hidePromptAndSectionLabel(fd, "tempFOverAlarm");
				hidePrompt(fd, "tempFOverWarning");
				hidePrompt(fd, "tempFUnderWarning");
				hidePrompt(fd, "tempFUnderAlarm");
				hidePrompt(fd, "tempCOverAlarm");
				hidePrompt(fd, "tempCOverWarning");
				hidePrompt(fd, "tempCUnderWarning");
				hidePrompt(fd, "tempCUnderAlarm");
				hidePrompt(fd, "humidityOverAlarm");
				hidePrompt(fd, "humidityOverWarning");
				hidePrompt(fd, "humidityUnderWarning");
				hidePrompt(fd, "humidityUnderAlarm");
				hidePrompt(fd, "diffPressureOverAlarm");
				hidePrompt(fd, "diffPressureOverWarning");
				hidePrompt(fd, "diffPressureUnderWarning");
				hidePrompt(fd, "diffPressureUnderAlarm");
				hidePrompt(fd, "drClosureConfig");
			}
			if (m_sensorType.contains("pressure")) {
				hidePrompt(fd, "tempFOverAlarm");
				hidePrompt(fd, "tempFOverWarning");
				hidePrompt(fd, "tempFUnderWarning");
				hidePrompt(fd, "tempFUnderAlarm");
				hidePrompt(fd, "tempCOverAlarm");
				hidePrompt(fd, "tempCOverWarning");
				hidePrompt(fd, "tempCUnderWarning");
				hidePrompt(fd, "tempCUnderAlarm");
				hidePrompt(fd, "humidityOverAlarm");
				hidePrompt(fd, "humidityOverWarning");
				hidePrompt(fd, "humidityUnderWarning");
				hidePrompt(fd, "humidityUnderAlarm");
				hidePromptAndSectionLabel(fd, "drClosureConfig");
				hidePrompt(fd, "cntctClosureConfig");
			}
			if (m_sensorType.contains("leak")) {
				hidePrompt(fd, "tempFOverAlarm");
				hidePrompt(fd, "tempFOverWarning");
				hidePrompt(fd, "tempFUnderWarning");
				hidePrompt(fd, "tempFUnderAlarm");
				hidePrompt(fd, "tempCOverAlarm");
				hidePrompt(fd, "tempCOverWarning");
				hidePrompt(fd, "tempCUnderWarning");
				hidePrompt(fd, "tempCUnderAlarm");
				hidePrompt(fd, "humidityOverAlarm");
				hidePrompt(fd, "humidityOverWarning");
				hidePrompt(fd, "humidityUnderWarning");
				hidePrompt(fd, "humidityUnderAlarm");
				hidePrompt(fd, "diffPressureOverAlarm");
				hidePrompt(fd, "diffPressureOverWarning");
				hidePrompt(fd, "diffPressureUnderWarning");
				hidePrompt(fd, "diffPressureUnderAlarm");
				hidePromptAndSectionLabel(fd, "drClosureConfig");
				hidePrompt(fd, "cntctClosureConfig");
			}
		}
	}

	/**
	 * checkType must run first, so the sub card's display and hide hooks see the types of the
	 * sensors selected right now.
	 */
	public void executeThresholds() {
		checkType();
		super.executeThresholds("sensorList");
	}
	
	/**
	 * When sensorRuleCheck returns false, nothing is written and the card stays as it is.
	 */
	public void executeSaveThresholds() {
		//Check for rule violations.
		if (sensorRuleCheck()){
			// Values are saved under this overview's form id, not the sub card's id.
			super.executeSaveValues(sensorOverviewController.FORMID);
		}
	}
	
	public void executeBack() {
		ControllerData cd = getControllerData();
		// Switches the view back to the sensor list card.
		cd.setCardId("sensorOverview");

	}
	
	/**
	 * All sixteen threshold fields are converted back, whatever the sensor type. A field that is
	 * missing or not numeric is skipped inside unconvertTenths, so it adds no entry to the map.
	 */
	@SuppressWarnings("unchecked")
	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap) {
		unconvertTenths(fd, mibValueMap, "tempFOverAlarm", "envSensorTempFOverAlarm", idx);
		unconvertTenths(fd, mibValueMap, "tempFOverWarning", "envSensorTempFOverWarning", idx);
		unconvertTenths(fd, mibValueMap, "tempFUnderWarning", "envSensorTempFUnderWarning", idx);
		unconvertTenths(fd, mibValueMap, "tempFUnderAlarm", "envSensorTempFUnderAlarm", idx);
		unconvertTenths(fd, mibValueMap, "tempCOverAlarm", "envSensorTempCOverAlarm", idx);
		unconvertTenths(fd, mibValueMap, "tempCOverWarning", "envSensorTempCOverWarning", idx);
		unconvertTenths(fd, mibValueMap, "tempCUnderWarning", "envSensorTempCUnderWarning", idx);
		unconvertTenths(fd, mibValueMap, "tempCUnderAlarm", "envSensorTempCUnderAlarm", idx);
		unconvertTenths(fd, mibValueMap, "humidityOverAlarm", "envSensorHumidityOverAlarm", idx);
		unconvertTenths(fd, mibValueMap, "humidityOverWarning", "envSensorHumidityOverWarning", idx);
		unconvertTenths(fd, mibValueMap, "humidityUnderWarning", "envSensorHumidityUnderWarning", idx);
		unconvertTenths(fd, mibValueMap, "humidityUnderAlarm", "envSensorHumidityUnderAlarm", idx);
		unconvertTenths(fd, mibValueMap, "diffPressureOverAlarm", "envSensorDiffPressureOverAlarm", idx);
		unconvertTenths(fd, mibValueMap, "diffPressureOverWarning", "envSensorDiffPressureOverWarning", idx);
		unconvertTenths(fd, mibValueMap, "diffPressureUnderWarning", "envSensorDiffPressureUnderWarning", idx);
		unconvertTenths(fd, mibValueMap, "diffPressureUnderAlarm", "envSensorDiffPressureUnderAlarm", idx);

		return mibValueMap;
	}
	
	/**
	 * Writes one form property to the map as a whole number of tenths under "mibVar[idx]". For
	 * example, tempCOverAlarm "21.5" with idx "1.2" gives envSensorTempCOverAlarm[1.2] = "215".
	 */
	@SuppressWarnings("unchecked")
	private void unconvertTenths(FormData fd, Map mibValueMap, String property, String mibVar,
			String idx) {
		try {
			String temp = fd.getPropertyValue(property);
			// A null property makes Double.valueOf throw NullPointerException, and text that is
			// not a number throws NumberFormatException. Both are caught below and only logged.
			double doubleTemp = Double.valueOf(temp);
			// Rounding to the nearest tenth removes float error and extra digits: "21.46" becomes
			// 214.6, which rounds to 215.
			String value = "" + (Math.round(10 * doubleTemp));
			mibValueMap.put(mibVar + "[" + idx + "]", value);
		} catch (NumberFormatException nfe) {
			Trace.logInfo(TRACE_CONTEXT + ":unconvertTenths", "NumberFormatException" + nfe);
		} catch (NullPointerException npe) {
			Trace.logInfo(TRACE_CONTEXT + ":unconvertTenths", "NullPointerException" + npe);
		}
	}
	
	/**
	 * The selected row keys from sensorList are looked up in m_MibValues. A key with no cached
	 * type is skipped, so the overview list must have been prepared first.
	 */
	public void checkType(){
		/* Collects the types of the selected sensors in m_sensorType.
		 * "multiple" is added once more than one sensor is selected.
		 */
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection cSelectedSensor = fd.getPropertyValues("sensorList");
		// The list is kept between card loads, so it is emptied before the new selection is collected.
		if (!m_sensorType.isEmpty()) {
			// removeAll with the list itself empties it.
			m_sensorType.removeAll(m_sensorType);
		}
		for (Iterator iter = cSelectedSensor.iterator(); iter.hasNext();) {
			String sSelectedSensor = (String) iter.next();
			// Null selections are skipped.
			if (sSelectedSensor != null) {
				String sensorType = m_MibValues.get("envSensorType[" + sSelectedSensor + "]");
				if (sensorType != null) {
					// "multiple" is added before the second sensor and before each later one with
					// a known type. It can appear more than once, and only contains() is used on
					// it.
					if (!m_sensorType.isEmpty()) {
						m_sensorType.add("multiple");
					}
					// Here it is determined which strings the sensor type belongs
					// to. A combined sensor adds all relevant strings to the ArrayList.
					if (sensorType.matches("Humidity")) {
						m_sensorType.add("humidity");
					}
					if (sensorType.matches("Temperature")) {
						m_sensorType.add("temperature");
					}
					if (sensorType.matches("Temperature & Humidity")) {
						m_sensorType.add("temperature");
						m_sensorType.add("humidity");
					}
					if (sensorType.matches("Door Closure")) {
						m_sensorType.add("door");
					}
					if (sensorType.matches("Contact Closure")) {
						m_sensorType.add("contact");
					}
					if (sensorType.matches("Differential Pressure")) {
						m_sensorType.add("pressure");
					}
					if (sensorType.matches("Leak Detection")) {
						m_sensorType.add("leak");
					}
				}
			}

		}

		// Only the list's capacity changes here; its contents stay the same.
		m_sensorType.trimToSize();
	}
	
	public void executeDisplayTempCorF() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		String tempCorF = fd.getPropertyValue("tempCorF");
		// A null or tempC value switches the form to tempF. Any other value, including "hidden",
		// switches it to tempC.
		if (tempCorF == null || tempCorF.equalsIgnoreCase("tempC")) {
			fd.setPropertyValue("tempCorF", "tempF");
		} else {
			fd.setPropertyValue("tempCorF", "tempC");
		}
	}
	
}
