/*
 * Edits the key sequence that switches a unit's KVM target, kept as the "SwitchTargetSequence"
 * property of a Settings record named "addOnNmm" whose owner and target are both the unit's oid.
 * The stored value is comma-separated codes such as "71,229,71,SwitchTarget,40", and the form
 * shows comma-separated labels such as "<Scroll Lock>,<Right SHIFT>,<Scroll
 * Lock>,[Switch],<Enter>". init loads or creates the Settings, puts it in the request under
 * "settings" and fills the form by mapping codes to labels. startAction later reads that same
 * request attribute, maps labels back to codes and saves, so init must run first in the request.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class KVMSwitchAction extends AbstractDSViewAction
{
	/**
	 * Maps each display label to the code string that is stored; fetchUSBvalues uses it when
	 * saving.
	 */
	public static final Map<String, String> KVMSEQUENCE_TO_USBCODE = new HashMap<String, String>();
	/**
	 * Reverse of KVMSEQUENCE_TO_USBCODE, used by fetchKVMvalues when loading; both maps hold the
	 * same 27 pairs, each code paired with one label.
	 */
	public static final Map<String, String> USBCODE_TO_KVMSEQUENCE = new HashMap<String, String>();
	/**
	 * Labels keyed by short letters; as a TreeMap its keys iterate in string order, so "z" comes
	 * before "za" through "zd".
	 */
	public static final Map<String, String> KVM_SWITCH_SEQUENCES_DELL = new TreeMap<String, String>();
	
	static {
		KVM_SWITCH_SEQUENCES_DELL.put("a", "<Scroll Lock>");
		KVM_SWITCH_SEQUENCES_DELL.put("b","<Right SHIFT>");
		KVM_SWITCH_SEQUENCES_DELL.put("c","<Scroll Lock>");
		KVM_SWITCH_SEQUENCES_DELL.put("d","[Switch]");
		KVM_SWITCH_SEQUENCES_DELL.put("e","<Enter>");
		KVM_SWITCH_SEQUENCES_DELL.put("f","<Left ALT>");
		KVM_SWITCH_SEQUENCES_DELL.put("g","<Right ALT>");
		KVM_SWITCH_SEQUENCES_DELL.put("h","<Right CTRL>");
		KVM_SWITCH_SEQUENCES_DELL.put("i","<Left CTRL>");
		KVM_SWITCH_SEQUENCES_DELL.put("j","<NumLock>");
		KVM_SWITCH_SEQUENCES_DELL.put("k","<DEL>");
		KVM_SWITCH_SEQUENCES_DELL.put("l","<ESC>");
		KVM_SWITCH_SEQUENCES_DELL.put("m","<Backspace>");
		KVM_SWITCH_SEQUENCES_DELL.put("n","<Space>");
		KVM_SWITCH_SEQUENCES_DELL.put("o","<Pause>");
		KVM_SWITCH_SEQUENCES_DELL.put("p","<TAB>");
		KVM_SWITCH_SEQUENCES_DELL.put("q","<Right SHIFT>");
		KVM_SWITCH_SEQUENCES_DELL.put("r","<Left SHIFT>");
		KVM_SWITCH_SEQUENCES_DELL.put("s","<F1>");
		KVM_SWITCH_SEQUENCES_DELL.put("t","<F2>");
		KVM_SWITCH_SEQUENCES_DELL.put("u","<F3>");
		KVM_SWITCH_SEQUENCES_DELL.put("v","<F4>");
		KVM_SWITCH_SEQUENCES_DELL.put("w","<F5>");
		KVM_SWITCH_SEQUENCES_DELL.put("x","<F6>");
		KVM_SWITCH_SEQUENCES_DELL.put("y","<F7>");
		KVM_SWITCH_SEQUENCES_DELL.put("z","<F8>");
		KVM_SWITCH_SEQUENCES_DELL.put("za","<F9>");
		KVM_SWITCH_SEQUENCES_DELL.put("zb","<F10>");
		KVM_SWITCH_SEQUENCES_DELL.put("zc","<F11>");
		KVM_SWITCH_SEQUENCES_DELL.put("zd","<F12>");
		
		// USB HID keyboard usage codes, in decimal
		KVMSEQUENCE_TO_USBCODE.put("<Scroll Lock>","71"); //0x47 
		KVMSEQUENCE_TO_USBCODE.put("<Right SHIFT>","229");//0xE5
		// "[Switch]" is the one label whose stored value is the word SwitchTarget rather than a
		// decimal code.
		KVMSEQUENCE_TO_USBCODE.put("[Switch]","SwitchTarget");
		KVMSEQUENCE_TO_USBCODE.put("<Enter>","40"); //Keyboard RETURN_ENTER
		KVMSEQUENCE_TO_USBCODE.put("<NumLock>","83"); 
		KVMSEQUENCE_TO_USBCODE.put("<Right ALT>","230");
		KVMSEQUENCE_TO_USBCODE.put("<Left ALT>","226");
		KVMSEQUENCE_TO_USBCODE.put("<Left CTRL>","224");
		KVMSEQUENCE_TO_USBCODE.put("<Right CTRL>","228");
		KVMSEQUENCE_TO_USBCODE.put("<Left SHIFT>","225");
		KVMSEQUENCE_TO_USBCODE.put("<DEL>","76");
		KVMSEQUENCE_TO_USBCODE.put("<ESC>","41");
		KVMSEQUENCE_TO_USBCODE.put("<Backspace>","42");
		KVMSEQUENCE_TO_USBCODE.put("<Space>","44");
		KVMSEQUENCE_TO_USBCODE.put("<Pause>","72");
		KVMSEQUENCE_TO_USBCODE.put("<TAB>","43");
		KVMSEQUENCE_TO_USBCODE.put("<F1>","58");
		KVMSEQUENCE_TO_USBCODE.put("<F2>","59");
		KVMSEQUENCE_TO_USBCODE.put("<F3>","60");
		KVMSEQUENCE_TO_USBCODE.put("<F4>","61");
		KVMSEQUENCE_TO_USBCODE.put("<F5>","62");
		KVMSEQUENCE_TO_USBCODE.put("<F6>","63");
		KVMSEQUENCE_TO_USBCODE.put("<F7>","64");
		KVMSEQUENCE_TO_USBCODE.put("<F8>","65");
		KVMSEQUENCE_TO_USBCODE.put("<F9>","66");
		KVMSEQUENCE_TO_USBCODE.put("<F10>","67"); 
		KVMSEQUENCE_TO_USBCODE.put("<F11>","68"); 
		KVMSEQUENCE_TO_USBCODE.put("<F12>","69"); 
		
		USBCODE_TO_KVMSEQUENCE.put("83","<NumLock>"); 
		USBCODE_TO_KVMSEQUENCE.put("SwitchTarget","[Switch]");
		USBCODE_TO_KVMSEQUENCE.put("40","<Enter>"); //Keyboard RETURN_ENTER
		USBCODE_TO_KVMSEQUENCE.put("230","<Right ALT>");
		USBCODE_TO_KVMSEQUENCE.put("226","<Left ALT>");
		USBCODE_TO_KVMSEQUENCE.put("71","<Scroll Lock>");
		USBCODE_TO_KVMSEQUENCE.put("224","<Left CTRL>");
		USBCODE_TO_KVMSEQUENCE.put("228","<Right CTRL>");
		USBCODE_TO_KVMSEQUENCE.put("225","<Left SHIFT>");
		USBCODE_TO_KVMSEQUENCE.put("229","<Right SHIFT>");  
		USBCODE_TO_KVMSEQUENCE.put("76","<DEL>");
		USBCODE_TO_KVMSEQUENCE.put("41","<ESC>");//Keyboard ESCAPE
		USBCODE_TO_KVMSEQUENCE.put("42","<Backspace>");
		USBCODE_TO_KVMSEQUENCE.put("44","<Space>");
		USBCODE_TO_KVMSEQUENCE.put("72","<Pause>");
		USBCODE_TO_KVMSEQUENCE.put("43","<TAB>");
		USBCODE_TO_KVMSEQUENCE.put("58","<F1>");
		USBCODE_TO_KVMSEQUENCE.put("59","<F2>");
		USBCODE_TO_KVMSEQUENCE.put("60","<F3>");
		USBCODE_TO_KVMSEQUENCE.put("61","<F4>");
		USBCODE_TO_KVMSEQUENCE.put("62","<F5>");
		USBCODE_TO_KVMSEQUENCE.put("63","<F6>");
		USBCODE_TO_KVMSEQUENCE.put("64","<F7>");
		USBCODE_TO_KVMSEQUENCE.put("65","<F8>");
		USBCODE_TO_KVMSEQUENCE.put("66","<F9>");
		USBCODE_TO_KVMSEQUENCE.put("67","<F10>"); 
		USBCODE_TO_KVMSEQUENCE.put("68","<F11>"); 
		USBCODE_TO_KVMSEQUENCE.put("69","<F12>"); 
	}

	/**
	 * Viewing this page needs the same DOMAIN_UNIT_EDIT right that saving it needs.
	 */
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_EDIT");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_EDIT");
	}

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		Trace.logInfo("kvmSwitchAction:init", "entered");
		String szSwitchSequence = null;
		DynaActionForm daf = (DynaActionForm) form;

		try {
			// Determine unit
			Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
			request.setAttribute("unit", unit);

			// Get/create settings
			Settings set = Settings.find(
				"m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?",
				new Object[] { ((Long) daf.get("oid")).longValue(), ((Long) daf.get("oid")).longValue(), "addOnNmm" });
			
			// When an existing record has no sequence, the default is set on it in memory only; it
			// reaches the database only if startAction later saves it.
			if (set != null) {
				szSwitchSequence = set.getProperty("SwitchTargetSequence");
				if (szSwitchSequence == null)
					set.setProperty("SwitchTargetSequence", listToItem(getDefaultKVMSwitchSequenceList()));
			} else {
				// No record yet: a new unsaved Settings with the default sequence is built
				// instead.
				set = createDefaultKVMSwitchSettings((Long)daf.get("oid"));
			}
			
			
			// This list serves both as the toolbar choices and as the set of labels allowed when
			// the stored sequence is turned into form text.
			List listAvailableKeystrokes = getAvailableKeystrokes();
			request.setAttribute("toolbarKVMSwitchSequence", listAvailableKeystrokes);
			request.setAttribute("navLocation", "units.units.device.kvmSwitch");
			request.setAttribute("settings", set);
	
			// Initialize the form
			if (bInitializeForm) {
				// Only when the form is being initialized is the stored code string converted to
				// labels, so a resubmitted form keeps what the user entered.
				List listCurrentKeySequence = getCurrentKVMSwitchSequenceList(set, listAvailableKeystrokes);
				daf.set("currentKeySequence", itemListToNameString(listCurrentKeySequence));
			}
		} catch (SQLException sqle) {
			Trace.logError("kvmSwitchAction:init", "DB Exception", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			// On a database error the request is marked in error and the remaining request
			// attributes are never set; the finally block still logs the exit.
			markInError(request);
			return;
		} finally {
			Trace.logInfo("kvmSwitchAction:init", "exited");
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("kvmSwitchAction:startAction", "entered");

		DynaActionForm daf = (DynaActionForm) form;
		
		try {
			// This is the object init stored in the request, so a Settings created in init gets
			// its first save here.
			Settings set = (Settings) request.getAttribute("settings");
			// Turns the label text back into codes, e.g. "<Enter>,<ESC>" becomes "40,41".
			String currentKeySequence = fetchUSBvalues((String) daf.get("currentKeySequence"));
			set.setProperty("SwitchTargetSequence",currentKeySequence);
			set.save();
		} catch (SQLException sqle)
		{
			Trace.logError("kvmSwitchAction:startAction", "DB Exception", sqle);
			// The error is reported but control still falls through to the input forward below.
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		}

		Trace.logInfo("kvmSwitchAction:startAction", "exiting");
		return (mapping.getInputForward());
	}

	/**
	 * Builds the Settings in memory from an injected instance, keyed the same way init searches
	 * for it; the caller decides when to save.
	 */
	private Settings createDefaultKVMSwitchSettings(long lOid)
	{
		Settings set = GlobalInjectService.getService(Settings.class);
		set.setOwnerId(lOid);
		set.setTargetId(lOid);
		set.setName("addOnNmm");
		set.setProperty("SwitchTargetSequence", listToItem(getDefaultKVMSwitchSequenceList()));
		return set;
	}
	/**
	 * Returns labels in toolbar order; the list is rebuilt on every call.
	 */
	private List getAvailableKeystrokes() {
		List listAvailableKeystrokes = new ArrayList();
		listAvailableKeystrokes.add("<Scroll Lock>");
		listAvailableKeystrokes.add("<Right SHIFT>");
		listAvailableKeystrokes.add("<Scroll Lock>");
		listAvailableKeystrokes.add("[Switch]");
		listAvailableKeystrokes.add("<Enter>");
		listAvailableKeystrokes.add("<Left ALT>");
		listAvailableKeystrokes.add("<Right ALT>");
		listAvailableKeystrokes.add("<Right CTRL>");
		listAvailableKeystrokes.add("<Left CTRL>");
		listAvailableKeystrokes.add("<NumLock>");
		listAvailableKeystrokes.add("<DEL>");
		listAvailableKeystrokes.add("<ESC>");
		listAvailableKeystrokes.add("<Backspace>");
		listAvailableKeystrokes.add("<Space>");
		listAvailableKeystrokes.add("<Pause>");
		listAvailableKeystrokes.add("<TAB>");
		listAvailableKeystrokes.add("<Right SHIFT>");
		listAvailableKeystrokes.add("<Left SHIFT>");
		listAvailableKeystrokes.add("<F1>");
		listAvailableKeystrokes.add("<F2>");
		listAvailableKeystrokes.add("<F3>");
		listAvailableKeystrokes.add("<F4>");
		listAvailableKeystrokes.add("<F5>");
		listAvailableKeystrokes.add("<F6>");
		listAvailableKeystrokes.add("<F7>");
		listAvailableKeystrokes.add("<F8>");
		listAvailableKeystrokes.add("<F9>");
		listAvailableKeystrokes.add("<F10>"); 
		listAvailableKeystrokes.add("<F11>"); 
		listAvailableKeystrokes.add("<F12>"); 
		
		return listAvailableKeystrokes;
	} 
	
	/**
	 * Maps each comma-separated code to its label and joins with commas. StringTokenizer skips
	 * empty tokens, so "71,,40" gives "<Scroll Lock>,<Enter>", and an empty input gives an empty
	 * string.
	 */
	private String fetchKVMvalues(String szUSBSequence) {
		StringBuffer sbCommaSeparated = new StringBuffer();
		StringTokenizer st = new StringTokenizer(szUSBSequence, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			sbCommaSeparated.append(USBCODE_TO_KVMSEQUENCE.get(token) + ",");
		}
	 
		// Drops the comma appended after the last label; the length check covers input with no
		// tokens.
		if (sbCommaSeparated.length() > 0) {
			sbCommaSeparated.deleteCharAt(sbCommaSeparated.length()-1);
		}
		return sbCommaSeparated.toString();
	}
	
	
	/**
	 * Mirror of fetchKVMvalues, mapping labels to codes; no label contains a comma, so splitting
	 * on commas keeps each label whole.
	 */
	private String fetchUSBvalues(String szKVMSequence) {
		StringBuffer sbCommaSeparated = new StringBuffer();
		StringTokenizer st = new StringTokenizer(szKVMSequence, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			sbCommaSeparated.append(KVMSEQUENCE_TO_USBCODE.get(token) + ",");
		}
	 
		if (sbCommaSeparated.length() > 0) {
			sbCommaSeparated.deleteCharAt(sbCommaSeparated.length()-1);
		}
		return sbCommaSeparated.toString();
	}
		
	/**
	 * Returns each item's toString, in order.
	 */
	private List getItemNames(List listItems) {
		List listNames = new ArrayList();
		Iterator it = listItems.iterator();
		while (it.hasNext()) {
			listNames.add(it.next().toString());
		}
		return listNames;
	}
	
	private List getCurrentKVMSwitchSequenceList(Settings settings, List listAvailableKeystrokes) {
		return itemIDsToList(settings.getProperty("SwitchTargetSequence"),listAvailableKeystrokes);
	}
	
	/**
	 * Default sequence as stored codes; through USBCODE_TO_KVMSEQUENCE it reads <Scroll Lock>,
	 * <Right SHIFT>, <Scroll Lock>, [Switch], <Enter>.
	 */
	private List getDefaultKVMSwitchSequenceList() {
		List listDefaultKeystrokes = new ArrayList();
		listDefaultKeystrokes.add("71");//0x47 
		listDefaultKeystrokes.add("229");//0xE5
		listDefaultKeystrokes.add("71");//0x47 
		listDefaultKeystrokes.add("SwitchTarget");
		listDefaultKeystrokes.add("40"); //Keyboard RETURN_ENTER
		return listDefaultKeystrokes;
	}
	
	private int getItemCount(String items) {
		// Counts non-empty comma-separated tokens, so "71,,40" counts 2.
		return new StringTokenizer(items, ",").countTokens();
	}
	
	/**
	 * Joins with commas and no trailing separator: ["71","229"] gives "71,229", and an empty list
	 * gives "".
	 */
	private String listToItem(List listDefault) {
		StringBuffer buf = new StringBuffer();
		String szItem;
		for (int nIdx = 0; nIdx < listDefault.size(); nIdx++)
		{
			if (nIdx > 0)
				buf.append(",");
			szItem = (String) listDefault.get(nIdx);
			buf.append(szItem);
		}
		return buf.toString();
	}

	/**
	 * Converts stored codes to labels, then keeps each label that appears in listAvailableItems.
	 * Order and repeats follow the stored string, since each token is searched for separately, so
	 * "71,229,71" yields three entries.
	 */
	private List itemIDsToList(String szItemIds, List listAvailableItems)
	{
		List listItems = new ArrayList();
		String itemIds = fetchKVMvalues(szItemIds);
		StringTokenizer st = new StringTokenizer(itemIds, ",");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			Iterator it = listAvailableItems.iterator();
			while (it.hasNext()) {
				String item = (String) it.next();
				if (item.equals(token)) {
					listItems.add(item);
					// Stops at the first match so a label listed twice among the available items
					// is added only once per token.
					break;
				}
			}
		}
		return listItems;
	}

	/**
	 * Same comma join as listToItem, with the counter's post-increment putting a separator before
	 * every item except the first.
	 */
	private String itemListToNameString(List list)
	{
		StringBuffer buf = new StringBuffer();
		String szItem;
		int fnCount = 0;
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			szItem = (String) it.next();
			if (fnCount++ > 0)
				buf.append(",");
			buf.append(szItem);
		}

		return buf.toString();
	}

	/**
	 * Maps labels to IDs by matching each token against the toString of items that must be Wrapper
	 * instances, joining the getID values with commas; tokens with no match add nothing.
	 */
	private String itemNamesToIDs(String itemNames, List listAvailableItems)
	{
		StringBuffer buf = new StringBuffer();
		int fnCount = 0;
		StringTokenizer st = new StringTokenizer(itemNames, ",");
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			Iterator it = listAvailableItems.iterator();
			while (it.hasNext())
			{
				Wrapper item = (Wrapper) it.next();
				if (item.toString().equals(token))
				{
					if (fnCount++ > 0)
						buf.append(",");
					buf.append(item.getID());
					break;
				}
			}
		}
		return buf.toString();
	}
	
	/**
	 * Item type for itemNamesToIDs: toString supplies the label to match and getID the value
	 * written out.
	 */
	private static abstract class Wrapper {
		public abstract String getID();
	}
}
