/*
 * Controls the receptacle overview card and the receptacle settings form it leads to. Its
 * per-receptacle data sits in instance fields that last as long as the controller is kept between
 * card loads. Displaying the overview rewrites each row: labels, default names, and sentinel or
 * scaled readings. It also records every receptacle's label and capability string in m_MibValues.
 * The threshold steps read that map, so they depend on the overview having been displayed first.
 * checkCapabilities turns the selection into flags that the settings form's display, set and hide
 * hooks consult, and executeSaveThresholds reorders the selection by label before saving. Power,
 * lock, LED-blink and energy-reset actions each write one MIB value per selected receptacle
 * through PluginSnmpHelper and then pause two seconds.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.alvibexRackPduPlugin.nmms.model.Outlet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class receptacleOverviewController extends BaseOverviewController
{
	private final String TRACE_CONTEXT = BaseController.getShortClassName(this);
	public static final String FORMID = "receptacleOverview";

	public static final String STATE_ON = "on";
	public static final String STATE_OFF = "off";
	public static final String STATE_CYCLE = "cycle-power";
	/**
	 * Keys take the form "rcpLabel[key]" and "rcpCapabilities[key]", where key is the receptacle's
	 * row key; only the overview branch of manipulateDataBeforeDisplay writes them.
	 */
	private HashMap<String,String> m_MibValues = new HashMap<String,String>();
	/**
	 * Flags built by checkCapabilities from the current selection. The flags are "multiple", "no
	 * options", "metered", "switched" and "metered & switched", and entries can repeat.
	 */
	private ArrayList<String> m_capabilities = new ArrayList<String>();
	/**
	 * Auto-index naming state for the settings form: the next number to append after "~", and the
	 * base name it is appended to.
	 */
	private Integer m_indexStart = new Integer(0);
	private String m_nameBase = null;
	private List<String> hidePrompts = new ArrayList<String>();
	/**
	 * Static, so a single list is shared by every instance, unlike hidePrompts.
	 */
	private static List<String> hidePromptAndSection = new ArrayList<String>();

	/**
	 * Both panels are loaded because this controller also serves the "receptacleSettings" form;
	 * its hooks branch on that form id.
	 */
	static
	{
		PanelDefinition.loadXmlPanel("receptacleOverview");
		PanelDefinition.loadXmlPanel("receptacleSettings");
	}

	/**
	 * The deck keeps this controller, and with it the receptacle data above, between card loads.
	 */
	public boolean isStateless()
	{
		return false;
	}

	public void populateCard()
	{
		getControllerData();
		Trace.logInfo(TRACE_CONTEXT + ":populateCard", "Entered");
		
		// These two prompts stay visible; the list is kept between card loads.
		hidePrompts.remove("warning");
		hidePrompts.remove("errorMessage");
		hideThresholdRule(hidePrompts);
	 	super.populateCard(FORMID, "receptacleSettings", hidePrompts,hidePromptAndSection);
	}

	public void executeThresholds()
	{
		// Runs before the base threshold flow, so the settings form's hide and data hooks see the
		// capabilities of the receptacles selected on this card rather than an earlier selection.
		checkCapabilities();
		super.executeThresholds("receptacleList");
	}

	/**
	 * Padding only lines up parts of up to three characters; a longer part compares as plain text,
	 * so "1000" sorts before "999". Letter parts are padded too: "A" becomes "00A".
	 */
	Comparator<String> dashAlphaComparator = new Comparator<String>()
	{
		@Override
		public int compare(String s1, String s2)
		{
			// Receptacle labels are compared as dash-separated parts, each left-padded with zeros
			// to three characters, so "1-10" sorts after "1-2" ("001010" vs "001002"). The loop
			// runs over the parts both labels have; if those match, the label with fewer parts
			// sorts first.
			String[] ip0 = s1.split("\\-");
			String[] ip1 = s2.split("\\-");
			String result0 = "";
			String result1 = "";
			for (int i = 0; i < Math.min(ip0.length, ip1.length); i++)
			{
				result0 = result0.concat(String.format("%3s", ip0[i]).replace(' ', '0'));
				result1 = result1.concat(String.format("%3s", ip1[i]).replace(' ', '0'));
			}
			
			int cmp = result0.compareTo(result1);
			return(cmp != 0 ? cmp : Integer.compare(ip0.length, ip1.length));
		}
	};
	
	/**
	 * Reorders the selected receptacle indexes by their displayed labels, writes the new order
	 * back to the form, and then saves.
	 */
	public void executeSaveThresholds()
	{
		ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        String selectedItems = fd.getPropertyValue("selectedItems");
        List<String> indexes = Utils.stringToStringList(selectedItems);
        HashMap<String, String> sysIndexes = new HashMap();
        
        for(String idx : indexes)
        {
        	// Labels come from m_MibValues, filled when the overview was displayed; an
        	// index never displayed maps to a null label.
        	sysIndexes.put(idx, m_MibValues.get("rcpLabel[" + idx + "]"));
        }
        
        // Labels become the TreeMap keys, so two indexes that share a label keep only the one put
        // last; its values come out in label order.
        TreeMap<String, String> sortedMap = new TreeMap<>(dashAlphaComparator);
        for(Map.Entry entry : sysIndexes.entrySet())
        {
        	sortedMap.put((String)entry.getValue(), (String)entry.getKey());
        }
        
        // Example: index 5 labelled "1-10" and index 7 labelled "1-2" give "7,5".
        selectedItems = String.join(",", sortedMap.values()); 
        fd.setPropertyValue("selectedItems", selectedItems);
        // The reordered selection is stored on the form whether or not the rule check passes; only
        // the save itself is gated.
        if (thresholdRuleCheck())
        {
        	super.executeSaveValues(FORMID);
        }
	}

	public void executeBack()
	{
		ControllerData cd = getControllerData();
	 	// Returns to the overview card without saving anything.
	 	cd.setCardId(FORMID);
	}
	
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String entityId, Map mibValues)
	{
		// Settings form: entityId names the receptacle being edited.
		if (cd.getFormId().equals("receptacleSettings"))
		{
			ResourceHandler rh = ResourceHandler.getInstance();
			splitMibIndex(entityId);

			// With several receptacles selected, a single label or name cannot stand for all of
			// them, so the label shows a table-select resource string and the shared name starts
			// blank.
			if (m_capabilities.contains("multiple"))
			{
				mibValues.put("label", rh.getResource("data.symbols.tableSelect"));
				mibValues.put("nameMultiple", "");
			}
			else
			{
				String prodType = cd.getControllerEntityMap().get("AvctType").toString();
				if (!prodType.contains("MPH2"))
				{
					String idSys = (String) mibValues.get("label");
					idSys = idSys.replaceAll("[A]", "1");
					idSys = idSys.replaceAll("[B]", "2");
					idSys = idSys.replaceAll("[C]", "3");
					idSys = idSys.replaceAll("[D]", "4");
					idSys = idSys.replaceAll("[E]", "5");
					idSys = idSys.replaceAll("[F]", "6");
					idSys = idSys.replaceAll("[G]", "7");
					idSys = idSys.replaceAll("[H]", "8");
					idSys = idSys.replaceAll("[I]", "9");
					mibValues.put("label", idSys);
				}
		
				// A name that Outlet reports as default is replaced with Outlet's standard name
				// for this receptacle.
				Outlet outlet = new Outlet(entityId, entityId, null, mibValues.get("nameSingle").toString(), null, null, null);
				if (outlet.isDefaultName())
				{
					mibValues.put("nameSingle", outlet.getStandardName());
				}
			}
		}
		
		// Overview form: each row is an ArrayList, with the label at position 0, the name at 1,
		// the capability string at 9, and readings from 11 to 19. Rows are rewritten in place.
		if (cd.getFormId().equals("receptacleOverview"))
		{
			Map subMap = (Map) mibValues.get("receptacleList");
			subMap = filterByTargetResource(cd, subMap);

			Iterator iter = subMap.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				ArrayList al = (ArrayList) subMap.get(key);
				splitMibIndex(key);
				
				String prodType = cd.getControllerEntityMap().get("AvctType").toString();
				String idSys = (String) al.get(0);

				if (!prodType.contains("MPH2"))
				{
					idSys = idSys.replaceAll("[A]", "1");
					idSys = idSys.replaceAll("[B]", "2");
					idSys = idSys.replaceAll("[C]", "3");
					idSys = idSys.replaceAll("[D]", "4");
					idSys = idSys.replaceAll("[E]", "5");
					idSys = idSys.replaceAll("[F]", "6");
					idSys = idSys.replaceAll("[G]", "7");
					idSys = idSys.replaceAll("[H]", "8");
					idSys = idSys.replaceAll("[I]", "9");
					al.set(0, idSys);
				}
				
				// Kept with this session's deck for the threshold save and the capability check,
				// until the overview is displayed again.
				m_MibValues.put("rcpLabel[" + key + "]", idSys);
				Outlet outlet = new Outlet(key, key, null, al.get(1).toString(), null, null, null);
				if (outlet.isDefaultName())
				{
					al.set(1, outlet.getStandardName());
				}
		
				// The raw capability string is stored before any column is blanked. matches()
				// needs the whole string to equal "No Options", and when it does, columns 3 to 5
				// show "---".
				m_MibValues.put("rcpCapabilities[" + key + "]", al.get(9).toString());
				if (al.get(9).toString().matches("No Options"))
				{
					al.set(3, "---");
					al.set(4, "---");
					al.set(5, "---");
				}

				// For each reading column, a Long whose int value is 0xFFFF (65535) shows as
				// "---". Otherwise columns 11, 14 and 18 go through convertReadingTenths, and
				// columns 12, 13, 17 and 19 through convertReadingHund. Columns 15 and 16 keep
				// their raw value, and non-Long values are left alone.
				if (al.get(11) != null && al.get(11) instanceof Long)
				{
					Long value = (Long) al.get(11);
					if (value.intValue() == 0xFFFF)
					{
						al.set(11, "---");
					}
					else 
					{	
						al.set(11, BaseController.convertReadingTenths(value));
					}
				}

				if (al.get(12) != null && al.get(12) instanceof Long)
				{
					Long value = (Long) al.get(12);
					if (value.intValue() == 0xFFFF)
					{
						al.set(12, "---");
					}
					else 
					{
						al.set(12, BaseController.convertReadingHund(value));
					}
				}

				if (al.get(13) != null && al.get(13) instanceof Long)
				{
					Long value = (Long) al.get(13);
					if (value.intValue() == 0xFFFF)
					{
						al.set(13, "---");
					}
					else 
					{
						al.set(13, BaseController.convertReadingHund(value));
					}
				}
				
				if (al.get(14) != null && al.get(14) instanceof Long)
				{
					Long value = (Long) al.get(14);
					if (value.intValue() == 0xFFFF)
					{
						al.set(14, "---");
					}
					else 
					{
						al.set(14, BaseController.convertReadingTenths(value));
					}
				}

				if (al.get(15) != null && al.get(15) instanceof Long)
				{
					Long value = (Long) al.get(15);
					if (value.intValue() == 0xFFFF)
					{
						al.set(15, "---");
					}
				}

				if (al.get(16) != null && al.get(16) instanceof Long)
				{
					Long value = (Long) al.get(16);
					if (value.intValue() == 0xFFFF)
					{
						al.set(16, "---");
					}
				}
				
				if (al.get(17) != null && al.get(17) instanceof Long)
				{
					Long value = (Long) al.get(17);
					if (value.intValue() == 0xFFFF)
					{
						al.set(17, "---");
					}
					else 
					{
						al.set(17, BaseController.convertReadingHund(value));
					}
				}

				if (al.get(18) != null && al.get(18) instanceof Long)
				{
					Long value = (Long) al.get(18);
					if (value.intValue() == 0xFFFF)
					{
						al.set(18, "---");
					}
					else 
					{
						al.set(18, BaseController.convertReadingTenths(value));
					}
				}

				if (al.get(19) != null && al.get(19) instanceof Long)
				{
					Long value = (Long) al.get(19);
					if (value.intValue() == 0xFFFF)
					{
						al.set(19, "---");
					}
					else 
					{
						al.set(19, BaseController.convertReadingHund(value));
					}
				}
			}
		}
		return mibValues;
	}

	/**
	 * Settings form with several receptacles: builds names from a base name and a rising counter,
	 * one receptacle per call.
	 */
	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String entityId, Map mibValues)
	{
		if (cd.getFormId().equals("receptacleSettings"))
		{
			
			if (m_capabilities.contains("multiple"))
			{
				// A non-zero start records the start number and the base name from this entity's
				// rcpName. It then resets the form field to "0" so the following entities in the
				// same save keep counting instead of restarting. Start "5" with base "Srv" gives
				// "Srv~5", "Srv~6" and so on. If the start is left at "0", counting goes on from
				// whatever an earlier save left.
				if ((fd.getPropertyNames().contains("nameAutoIndexStart")) && !fd.getPropertyValue("nameAutoIndexStart").equalsIgnoreCase("0"))
				{
					m_indexStart = Integer.parseInt(fd.getPropertyValue("nameAutoIndexStart"));
					m_nameBase = (String)mibValues.get("rcpName[" + entityId + "]");
					fd.setPropertyValue("nameAutoIndexStart", "0");
				}

				if (fd.getPropertyNames().contains("nameAutoIndexEnable"))
				{
					if (fd.getPropertyValue("nameAutoIndexEnable").equalsIgnoreCase("true"))
					{
						mibValues.put("rcpName[" + entityId + "]", m_nameBase + "~" + m_indexStart.toString());
						m_indexStart++;
					}
					else
					{
						// With auto-indexing off, the name is dropped from the map so it is not
						// written.
						mibValues.remove("rcpName[" + entityId + "]");
					}
				}
			}
		}
		
		return mibValues;
	}
	
	public void hideFormFields(ControllerData cd, FormData fd, String entityId, Map mibValues)
	{
		// With no flags, for example when the overview was never displayed, nothing is hidden.
		if (cd.getFormId().equals("receptacleSettings") && (!m_capabilities.isEmpty()))
		{
			if (m_capabilities.contains("multiple"))
			{
				hidePrompt(fd, "nameSingle");
				hidePrompt(fd, "userTag1");
				hidePrompt(fd, "userTag2");
			}
			else
			{
				hidePrompt(fd, "nameAutoIndexEnable");
				hidePrompt(fd, "nameAutoIndexStart");
				hidePrompt(fd, "nameMultiple");
			}

			// matches() in checkCapabilities is exact, so "metered & switched" hides neither
			// group. "no options" hides both.
			if ((m_capabilities.contains("switched")) || (m_capabilities.contains("no options")))
			{
				hidePromptAndSectionLabel(fd, "currentOverAlarm");
				hidePrompt(fd, "currentOverWarn");
				hidePrompt(fd, "currentUnderAlarm");
			}

			if ((m_capabilities.contains("metered")) || (m_capabilities.contains("no options")))
			{
				hidePromptAndSectionLabel(fd, "onDelay");
				hidePrompt(fd, "postOnDelay");
				hidePrompt(fd, "postOffDelay");
				hidePrompt(fd, "pwrUpState");
				hidePrompt(fd, "criticality");
				hidePrompt(fd, "swotp");
			}
		}
	}

	/**
	 * Writes "2" to rcpBlinkLED for each selected receptacle. Null entries are skipped, and
	 * nothing is sent when none are selected.
	 */
	public void executeBlinkLED()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");
		HashMap mibValueMap = new HashMap();
		Iterator iter = cSelectedReceptacle.iterator();

		while (iter.hasNext())
		{
			String sSelectedPs = (String) iter.next();
			if (sSelectedPs != null)
			{
				mibValueMap.put("rcpBlinkLED[" + sSelectedPs + "]", "2");
			}
		}

		if (!mibValueMap.keySet().isEmpty())
		{
			try
			{
				PluginSnmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
				// Blocks the request thread for two seconds after the write. An interrupt lands in
				// the catch block like any write failure.
				Thread.sleep(2000);
			}
			catch (Exception ex)
			{
				handleException(ex);
			}
		}
	}

	/**
	 * Writes "0" to rcpEnergyAcum for each selected receptacle, in the same way as
	 * executeBlinkLED.
	 */
	public void executeReset() throws DSViewException
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		
		Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");
		HashMap mibValueMap = new HashMap();
		Iterator iter = cSelectedReceptacle.iterator();

		while (iter.hasNext())
		{
			String sSelectedPs = (String) iter.next();
			if (sSelectedPs != null)
			{
				mibValueMap.put("rcpEnergyAcum[" + sSelectedPs + "]", "0");
			}
		}

		if (!mibValueMap.keySet().isEmpty())
		{
			try
			{
				PluginSnmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
				Thread.sleep(2000);
			}
			catch (Exception ex)
			{
				handleException(ex);
			}
		}
	}

	public void executeOn() throws DSViewException
	{
		setPower(STATE_ON, false);
	}

	public void executeOff() throws DSViewException
	{
		setPower(STATE_OFF, false);
	}

	public void executeCycle() throws DSViewException
	{
		setPower(STATE_CYCLE, false);
	}

	public void executeLockon() throws DSViewException
	{
		setLock(true);
	}

	public void executeLockoff() throws DSViewException
	{
		setLock(false);
	}

	private void setPower(String value, boolean locked) throws DSViewException
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");
		HashMap mibValueMap = new HashMap();
		HashMap lockedValueMap = new HashMap();
		Iterator iter = cSelectedReceptacle.iterator();

		while (iter.hasNext())
		{
			String sSelectedRcpt = (String) iter.next();

			if (sSelectedRcpt != null)
			{
				// value is one of STATE_ON, STATE_OFF or STATE_CYCLE, as passed by the execute
				// methods.
				mibValueMap.put("rcpControl[" + sSelectedRcpt + "]", value);

				if (locked == true)
				{
					lockedValueMap.put("rcpControlLock[" + sSelectedRcpt + "]", value);
				}
			}
		}

		if (!mibValueMap.keySet().isEmpty())
		{
			try
			{
				PluginSnmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
				Thread.sleep(2000);

				if (!lockedValueMap.isEmpty())
				{
				}
			}
			catch (Exception ex)
			{
				// If the failure came from locked receptacles, an error card is shown instead
				if (! checkLockedReceptacles(cd, cSelectedReceptacle))
				{
					handleException(ex);
				}
			}
		}
	}

	/**
	 * Reads rcpControlLock for each selected receptacle, one request each, and ignores read
	 * failures. If any reads "locked", it switches to the "errorGeneral" card with the message on
	 * the deck form and returns true. Otherwise it returns false, and the caller reports the
	 * original exception.
	 */
	private boolean checkLockedReceptacles(ControllerData cd, Collection cSelectedReceptacle)
	{
		ArrayList lockList = null;
		ArrayList nameList = null;
		Map lockMap, nameMap = null;
		String errorMessage = "";

		Iterator iter = cSelectedReceptacle.iterator();
		while (iter.hasNext())
		{
			String sSelectedRcpt = (String) iter.next();

			lockList = new ArrayList();
			lockList.add("rcpControlLock[" + sSelectedRcpt + "]");
			if (! (lockList.size() == 0))
			{
				try
				{
					lockMap = PluginSnmpHelper.getMibData(cd.getControllerEntityMap(), lockList);
					if (null != lockMap)
					{
						for (Object lockkey : lockMap.keySet())
						{
							if (lockMap.get(lockkey).equals("locked"))
							{
								errorMessage = "Action cannot be performed because at least one receptacle was locked!";
							}
						}	
					}
				}
				catch (Exception e)
				{}
			}
		}
		if (! errorMessage.equals(""))
		{
			cd.setCardId("errorGeneral");
			FormData fd = cd.getDeckForm();
			fd.setPropertyValue("errorMessage", errorMessage);
			return true;
		}
		return false;
	}

	/**
	 * Writes "locked" or "unlocked" to rcpControlLock for each non-null selected receptacle.
	 */
	private void setLock(boolean locked) throws DSViewException
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");
		HashMap lockedValueMap = new HashMap();
		Iterator iter = cSelectedReceptacle.iterator();

		while (iter.hasNext())
		{
			String sSelectedRcpt = (String) iter.next();

			if (sSelectedRcpt != null)
			{
				if (locked == true)
				{
					lockedValueMap.put("rcpControlLock[" + sSelectedRcpt + "]", "locked");
				}
				else
				{
					lockedValueMap.put("rcpControlLock[" + sSelectedRcpt + "]", "unlocked");
				}
			}
		}

		if (!lockedValueMap.keySet().isEmpty())
		{
			try
			{
				PluginSnmpHelper.setMibData(cd.getControllerEntityMap(), lockedValueMap);
				Thread.sleep(2000);
			}
			catch (Exception ex)
			{
				handleException(ex);
			}
		}
	}
	
	public void checkCapabilities()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		Collection cSelectedReceptacle = fd.getPropertyValues("receptacleList");
		if (!m_capabilities.isEmpty())
		{
			// Rebuilt from scratch on each call; the list is kept between card loads, so
			// settings forms read whatever the latest check left.
			m_capabilities.removeAll(m_capabilities);
		}

		Iterator iter = cSelectedReceptacle.iterator();
		while (iter.hasNext())
		{
			String sSelectedRcpt = (String) iter.next();

			if (sSelectedRcpt != null)
			{
				String capabilities = m_MibValues.get("rcpCapabilities[" + sSelectedRcpt + "]");				
				if (capabilities != null)
				{
					// "multiple" is added when a receptacle with a known capability string is
					// found after an earlier one already added a flag. Two "Metered" receptacles
					// give ["metered", "multiple", "metered"].
					if (!m_capabilities.isEmpty())
					{
						m_capabilities.add("multiple");
					}
					// matches() compares the whole string, so "Metered & Switched" sets only the
					// last flag, not "metered" or "switched".
					if (capabilities.matches("No Options"))
					{
						m_capabilities.add("no options");
					}
					if (capabilities.matches("Metered"))
					{
						m_capabilities.add("metered");
					}
					if (capabilities.matches("Switched"))
					{
						m_capabilities.add("switched");
					}
					if (capabilities.matches("Metered & Switched"))
					{
						m_capabilities.add("metered & switched");
					}
				}
			}
		}
		m_capabilities.trimToSize();
	}
}
