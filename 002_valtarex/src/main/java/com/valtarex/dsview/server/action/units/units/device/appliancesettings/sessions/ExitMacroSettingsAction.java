/*
 * Lets a user edit one exit macro of a unit: its keystroke sequence, stored as a byte array, and
 * the servers it is assigned to. init resolves the unit from the form's oid, runs the per-unit
 * view and configure checks, and binds the form's Amp to the "exitMacroSettings" definition for
 * macroId; completeAction relies on the "unit" request attribute that init leaves. On submit with
 * configure right, completeAction encodes the comma-separated macro text into byte pairs, rewrites
 * each server's serverSetting and saves. It then reloads the Amp and decodes the stored bytes back
 * into keystroke tokens and server choices for the page. getTDNameForServer supplies display names
 * by matching a server's connection ID against the unit's connection paths.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.sessions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ExitMacroSettingsAction extends AbstractDSViewAction {
	/**
	 * Per-unit rights: without view the request is marked unauthorized; without configure the page
	 * is flagged read-only and completeAction writes nothing.
	 */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

	/**
	 * Second byte of a stored pair; the make-break form only occurs in form text as "2", which
	 * completeAction expands into a make pair and a break pair.
	 */
	private static final byte KEY_MAKE = 0x00;
	private static final byte KEY_BREAK = 0x01;
	private static final byte KEY_MKBK = 0x02;

	/**
	 * Key codes that the decoder in completeAction reports as separate make and break tokens
	 * rather than one combined make-break token.
	 */
	private static final byte LSHIFT = (byte)0xe1;
	private static final byte RSHIFT = (byte)0xe5;
	private static final byte LALT = (byte)0xe2;
	private static final byte RALT = (byte)0xe6;
	private static final byte LCNTL = (byte)0xe0;
	private static final byte RCNTL = (byte)0xe4;

	private static final byte CAPLK = (byte)0x39;
	private static final byte NUMLK = (byte)0x53;
	/**
	 * A delay is stored as the pair [count, DELAY_SHIFTED] and shown as "3:count"; DELAY shares
	 * its value with the form's delay marker SZ_USB_DELAY.
	 */
	private static final byte DELAY = (byte)3;
	private static final byte DELAY_SHIFTED = (byte)6;
	private static final byte SCROLLK = (byte)0x47;

	/**
	 * Text forms used in the form's macro string, where each token is "key:action" or, for a
	 * delay, "3:count".
	 */
	private static final String SZ_MAKE = "0";
	private static final String SZ_BREAK = "1";
	private static final String SZ_MKBK = "2";
	private static final String SZ_USB_DELAY = "3";

	private static final String SZ_CAPLK = "57";
	private static final String SZ_NUMLK = "83";
	private static final String SZ_SCRLK = "71";

	/**
	 * The action-level rule is the domain view right for both reading and writing; the finer
	 * per-unit checks run in init.
	 */
	public RightsRule getReadRightsRule() {
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule() {
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
		try {
			Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
			String macroId = (String) ((DynaActionForm) form).get("macroId");

			if (unit == null) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			} else if (!TARGET_READ_RIGHT.test(unit)) {
				markUnauthorized(request);
				return;
			} else if (!TARGET_WRITE_RIGHT.test(unit)) {
				// Read-only users still get the page; completeAction tests the write right again
				// before changing anything.
				request.setAttribute("readonly", Boolean.TRUE);
			}
			request.setAttribute("unit", unit);
			request.setAttribute("macroId", macroId);
			Amp amp = (Amp) ((DynaActionForm) form).get("amp");
			// Only binds the Amp to this unit and macro; loading and saving happen in
			// completeAction.
			amp.setDefinition(unit, "exitMacroSettings", macroId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
		return mapping.getInputForward();
	}

	@SuppressWarnings("unchecked")
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
		Unit unit = (Unit) request.getAttribute("unit");
		Amp amp = (Amp) ((DynaActionForm) form).get("amp");
		String macroId = (String) ((DynaActionForm) form).get("macroId");
		DynaActionForm daf = (DynaActionForm) form;

		try {
			// Writes happen only when validation left no errors and the user may configure the
			// unit; otherwise the method just reloads and displays.
			if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)) {
				// On initial display there is no submitted macro text, so the stored keystrokes
				// are left alone, but the server assignments below are still processed.
				if(!isInitializing(request))
				{
					// Scratch buffer; the encoded macro has to fit in 512 bytes, i.e. 256 pairs,
					// and a "key:2" token takes two pairs.
					byte[] buff = new byte[512];
					int nIdx = 0;
	
					String macroText = daf.get("macroText").toString();
					Trace.logInfo("ExitMacroSettingsAction:completAction", "macro: " + macroText);
	
					StringTokenizer st = new StringTokenizer(macroText, ",");
	
	
					// Each token becomes byte pairs, e.g. "4:2,225:0,3:10" gives 4,0 and 4,1 (make
					// then break), -31,0 ((byte)225 as make), and 10,6 (delay count then
					// DELAY_SHIFTED): 8 bytes in all.
					while ( st.hasMoreTokens() )
					{
						String[] sta = st.nextToken().split(":");
	
						if (sta[0].compareTo(SZ_USB_DELAY) == 0)
						{
							buff[nIdx++] = (byte)new Integer(sta[1]).intValue();
							buff[nIdx++] = DELAY_SHIFTED;
						}
						else if (sta[1].compareTo(SZ_MKBK) == 0)
						{
							buff[nIdx++] = (byte)new Integer(sta[0]).intValue();
							buff[nIdx++] = KEY_MAKE;
	
							buff[nIdx++] = (byte)new Integer(sta[0]).intValue();
							buff[nIdx++] = KEY_BREAK;
						}
						else
						{
							buff[nIdx++] = (byte)new Integer(sta[0]).intValue();
							buff[nIdx++] = (byte)new Integer(sta[1]).intValue();
						}
					}
	
					// Trim to the bytes actually written so the stored value carries no trailing
					// zero pairs.
					byte[] newbuff = new byte[nIdx];
	
					for (int i = 0; i < nIdx; i++)
					{
						newbuff[i] = buff[i];
					}
	
					AmpValue av = amp.getAmpMap().getAmpValue("exitMacroValue" );
					av.setValue(newbuff);
				}
				// prevSelectedIds holds the server indexes that had this macro when the page was
				// shown; whichever of them are not reselected get cleared below.
				String prevSelectedIds = (String)((DynaActionForm) form).get("prevSelectedIds");
				ArrayList prevIdsList = new ArrayList();
				if (prevSelectedIds != null) {
					StringTokenizer st = new StringTokenizer(prevSelectedIds, ",");
					while (st.hasMoreTokens()) {
						String index = st.nextToken();
						if (index.length() > 0) {
							prevIdsList.add(index);
						}
					}
				}
	
				// E.g. previous ",1,2" and selected ",2,3": servers 2 and 3 get macroId, and
				// server 1 is later set to 0.
				String selectedIds = (String)((DynaActionForm) form).get("selectedIds");
				if (selectedIds != null) {
					StringTokenizer st = new StringTokenizer(selectedIds, ",");
					while (st.hasMoreTokens()) {
						String index = st.nextToken();
						AmpMap aMap = amp.getAmpMap().getBeanMap("servers").getBean(index);
						if (aMap != null) {
							AmpValue aValue = aMap.getAmpValue("serverSetting");
							aValue.setValue(new Integer(macroId));
							// Still selected, so it is dropped from the previous list to keep it
							// from being reset to 0 below.
							int idx = prevIdsList.indexOf(index);
							if (idx >= 0) {
								prevIdsList.remove(idx);
							}
						}
					}
				}
	
				//go through all previously assigned servers and remove macro setting
				Iterator prevIter = prevIdsList.iterator();
				while (prevIter.hasNext()) {
					String index = (String)prevIter.next();
					AmpMap aMap = amp.getAmpMap().getBeanMap("servers").getBean(index);
					if (aMap != null) {
						AmpValue aValue = aMap.getAmpValue("serverSetting");
						aValue.setValue(new Integer(0));
					}
				}
	
				// A failed save is reported, but the method still reloads, so the page shows what
				// the unit actually holds.
				if (!amp.save()) {
					errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.amp.save"));
				}
			}
			// Reload runs on read-only and initial requests too and feeds everything the page
			// shows.
			if (!amp.load(true)) { // load amp values
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.amp.load"));
			} else {
				HashMap availTargets = new HashMap();
				String selectedIds = new String();
				ArrayList prevSelectedIds = new ArrayList();
				ArrayList keystrokes = new ArrayList();
				List serverList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("servers"));
				try {
					List pathList = ConnectionPathHelper.getConnectionPaths(unit);
					Iterator iter = serverList.iterator();
					while (iter.hasNext()) {
						HashMap serverInfo = (HashMap)iter.next();
						String szRipId = (String)serverInfo.get("serverRipID");
						String szSwitchChannel = ((Integer)serverInfo.get("serverSwitchChannel")).toString();
						String serverName = null;
						
	
						// Servers with a connection ID get the target-device name from the unit's
						// connection paths, combined with their own name; otherwise their own name
						// is used alone.
						if(szRipId!=null)
						{
							serverName = getTDNameForServer(pathList,szRipId,szSwitchChannel);
						}
	
						if(serverName == null)
						{
							serverName = (String)serverInfo.get("serverServerName");
						}
						else
						{
							serverName = UnitHelper.generateDisplayName((String)serverInfo.get("serverServerName"),serverName);
						}
	
						// A repeated display name is skipped entirely: the first index wins, and a
						// later duplicate is neither listed nor marked selected.
						if (availTargets.containsValue(serverName)) {
							continue;
						}
						availTargets.put(serverInfo.get("index"), serverName);
	
						String serverSetting = ((Integer)serverInfo.get("serverSetting")).toString();
						if (macroId.compareTo(serverSetting) == 0) {
							// Builds a string with a leading comma, e.g. ",2,5"; StringTokenizer
							// skips the empty first token when it is parsed back.
							selectedIds = selectedIds + "," + serverInfo.get("index");
							prevSelectedIds.add(serverInfo.get("index"));
						}
					}
	
					byte[] macro = (byte[]) amp.getAmpMap().getAmpValue("exitMacroValue" ).getValue();
	
					byte nTemp = 0;
					boolean bCapLocked = false;
					boolean bNumLocked = false;
	
					// Decodes pairs into form tokens: a make of an ordinary key becomes "key:2"
					// and its break pair is dropped, modifier and lock keys keep separate
					// ":0"/":1" tokens, and a delay pair becomes "3:count".
					for (int i = 0; i < macro.length; i += 2)
					{
	
						// Delay pairs are stored count-first; swapping puts DELAY in the key slot
						// so the switch sends it to the delay case, e.g. 10,6 becomes 3,10 and
						// yields "3:10". The swap writes into the array returned by getValue.
						if (macro[i+1] == DELAY_SHIFTED)
						{
							nTemp = macro[i];
							macro[i] = DELAY;
							macro[i+1] = nTemp;
						}
	
						String value = null;
	
						// Bytes are signed, so codes 128–255 read as negative; adding 256 restores
						// the unsigned value, e.g. -31 gives "225".
						if (macro[i] < 0)
						{
							value = new Integer( 256 + macro[i]).toString();
						}
						else
						{
							value = new Byte(macro[i]).toString();
						}
	
						switch (macro[i])
						{
						case LCNTL:
						case LSHIFT:
						case LALT:
						case RCNTL:
						case RSHIFT:
						case RALT:
						case CAPLK:
						case NUMLK:
						case SCROLLK:
							if (macro[i+1] == KEY_MAKE)
							{
								keystrokes.add(value + ":" + SZ_MAKE);
							}
							else
							{
								keystrokes.add(value + ":" + SZ_BREAK);
							}
							break;
	
						case DELAY:
							String value2 = null;
	
							if (macro[i+1] < 0)
							{
								value2 = new Integer( 256 + macro[i+1]).toString();
							}
							else
							{
								value2 = new Byte(macro[i+1]).toString();
							}
	
							keystrokes.add(SZ_USB_DELAY + ":" + value2);
							break;
	
						default:
							if (macro[i+1] == KEY_MAKE)
							{
								keystrokes.add(value + ":" + SZ_MKBK);
							}
							break;
						}
	
					}
	
				} catch (SQLException sqle) {
					errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
				}
				// The form's selectedIds and prevSelectedIds both get the current assignment
				// string, so the next submit can tell which servers were deselected.
				request.setAttribute("availTargets", availTargets);
				request.setAttribute("keystrokes", keystrokes);
				((DynaActionForm) form).set("selectedIds", selectedIds);
				((DynaActionForm) form).set("prevSelectedIds", selectedIds);
	
				// Read-only users cannot edit the selection, so they get the assigned server names
				// as "name," entries, ending with a trailing comma.
				if (selectedIds != null && Boolean.TRUE.equals(request.getAttribute("readonly"))) {
					// add list of assigned servers for UIDs that do not have write permission
					StringTokenizer st = new StringTokenizer(selectedIds, ",");
					String selectedServers = new String();
					while (st.hasMoreTokens()) {
						String index = st.nextToken();
						AmpMap aMap = amp.getAmpMap().getBeanMap("servers").getBean(index);
						if (aMap != null) {
							selectedServers = selectedServers + aMap.getAmpValue("serverServerName").getValue().toString();
							selectedServers = selectedServers + ",";
						}
					}
					request.setAttribute("assignedServers", selectedServers);
				}
			}
		} catch (IOException e) {
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.ERROR_KEY));
		}
	}


	/* 
	 * Returns the name of the target-side unit at the end of the connection path whose first
	 * connection ID matches szConnectionID and whose second connection ID, if any, matches
	 * szCascadePort; null if no path matches.
	 */
	public static String getTDNameForServer(List pathList, String szConnectionID, String szCascadePort) throws SQLException
	{
		// Returns from the first matching path in list order.
		Iterator iter = pathList.iterator();
		while(iter.hasNext())
		{
			ConnectionPath path = (ConnectionPath) iter.next();
			Iterator ucIter = path.iterator();

			//cases for connectID[0,1]
			// ["",""]			Could be two UID not connected to each other
			// ["","value"]		UID connected to CCM slot port (cascade in)
			// ["Value","Value"]	Standard ConnectonID to a RIP CCM/IQ
			// ["Value",""]		RIP CCM not assigned to a CCM slot

			String connectID [] = {null,null};

			// count records whether the first non-null connection ID has been seen; each later
			// non-null ID overwrites connectID[1], so the last one wins.
			int count = 0;
			while(ucIter.hasNext())
			{

				//get all connectionIds
				UnitConnection uc = (UnitConnection) ucIter.next();
				if(uc.getConnectionId()!=null && count == 0)
				{
					connectID[0] = uc.getConnectionId();
					count++;
					// bail early if the first connection ID doesn't match
					if(uc.getConnectionId().compareTo(szConnectionID)!=0)
						break;
				}
				else if(uc.getConnectionId()!=null)
				{
					connectID[1] = uc.getConnectionId();
					count++;
				}

				//if it is at the end of the list, and its target side unit ID is not -1, then check the data.
				if(!ucIter.hasNext() && uc.getTargetSideUnitId()!=-1)
				{
					//if it's null or equal to szCascadePort we have a go, as connectID[0] is already matched
					if(connectID[1]==null || connectID[1].compareTo( szCascadePort) == 0)
					{
						return uc.getTargetSideUnit().getName();
					}

					//otherwise the cascade port didn't match, so go to the next path in pathList
				}
			}			
		}
		return null;
	}
}
