/*
 * Runs a Struts wizard that adds a port group to a unit through its AMP views. The top-level init
 * resolves the Unit, either from the form or from the "oid" request parameter with rights checks,
 * and puts the "entityGroupView" AMP into the form under "amp". The pages share state through the
 * form: "unit", "amp", "groupName", "bmEntity" and "bmUsers". The name page checks that the name
 * is unique and writes it into that AMP. The entity page saves the AMP with the chosen entity
 * indexes, and the user page appends the group name to each chosen user's membership through the
 * "localusermodification" view.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.TypeConversion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Wizard for adding new port groups.  Groups may be either CCM groups or groups
 * which apply to external users.
 */
public class AddPortGroupWizard extends WizardAction {
	/**
	 * Log context prefix; each nested page builds its own context by appending its page name to
	 * this value.
	 */
	private static final String TRACE_CONTEXT = "AddPortGroupWizard";
	
	/** Right required for reading information from target. */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW"); 
	
	/** Right required for writing any information to the target. */
	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE"); 

	
	/**
	 * Entry step of the wizard: resolves the unit, then loads the group AMP, stopping at the first
	 * failure so that no page starts without "unit" and "amp" in the form.
	 */
	public void init(ActionMapping mapping, ActionForm actionForm, 
			ActionErrors errors, HttpServletRequest request) {
		Trace.logInfo("AddPortGroupWizardinit", "In init");
		Unit unit = getUnit(request, (WizardActionForm)actionForm, errors);
		
		// getUnit returns null and marks the request in error on any failure, so this check guards
		// initAmp against a null unit.
		if(isInError(request)) {
			return;
		}
		
		initAmp(unit, request, (WizardActionForm)actionForm, errors);
		
		if(isInError(request)) {
			return;
		}
		
		// Exposes the unit to the view for rendering.
		request.setAttribute("unit", unit);
	}
    
	/**
	 * Loads the group view and checks that both group counters exist, since
	 * AddGroupNameWizardPage.init later casts their values without null checks. Any missing piece
	 * adds the communication error and marks the request in error, leaving "amp" unset.
	 */
	public void initAmp(Unit unit, HttpServletRequest hsr, WizardActionForm waf, ActionErrors ae) {
        Amp amp = PortSettingsHelper.getAmpView(unit, "entityGroupView");
        if(amp == null) {
        	ae.add(ActionErrors.GLOBAL_ERROR, 
                    new AmpError(Amp.COMM_ERROR_KEY));
            markInError(hsr);
            return;
        }
        
        AmpMap ampMap = amp.getAmpMap();
        AmpValue avMaxAllowed = ampMap.getAmpValue("groupMaxAllowedObj");
        if(avMaxAllowed == null) {
        	Trace.logError(TRACE_CONTEXT + "initAmp", 
        			"Failed to get [groupMaxAllowedObj]");
        	ae.add(ActionErrors.GLOBAL_ERROR, 
                    new AmpError(Amp.COMM_ERROR_KEY));
            markInError(hsr);
            return;
        }
        
        AmpValue avCurCnt = ampMap.getAmpValue("groupCurrentCountObj");
        if(avCurCnt == null) {
        	Trace.logError(TRACE_CONTEXT + "initAmp", 
        			"Failed to get [groupCurrentCountObj]");
        	ae.add(ActionErrors.GLOBAL_ERROR, 
                    new AmpError(Amp.COMM_ERROR_KEY));
            markInError(hsr);
            return;
        }
        
        // The action field is optional; when present it is set to "add" now, so the save in
        // AddIntGroupWizardPage.navigate sends it along with the name and membership.
        AmpValue avAction = ampMap.getAmpValue("groupAction");
        if(avAction != null) {
        	avAction.setValue("add");
        }
        
        // This same Amp instance is mutated by later pages and saved once by the entity page.
        waf.set("amp", amp);
	}

	/**
	 * Helper to find the unit for the group.  If the unit is not stored
	 * in the webaction form yet then it will be loaded from the database and 
	 * stored in the web action form. If any errors occur then null will
	 * be returned and the appropriate error marked in the request.
	 * 
	 * @param hsr servlet request 
	 * @param waf form used by this wizard
	 * @param ae errors for wizard
	 * @return unit if available, null otherwise
	 */
	static Unit getUnit(HttpServletRequest hsr, WizardActionForm waf, 
			ActionErrors ae) {
		Unit unit = null;
		unit = (Unit)waf.get("unit");

		// An oid above -1 means the form already holds a loaded unit, so no lookup or rights check
		// is repeated.
		if(unit.getOid() > -1L) {
			return unit;
		} 

		// else try finding by oid, which is set as a request parameter
		String oid = hsr.getParameter("oid");

		if(oid == null) {
			ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
			markInError(hsr);
			return null;
		}

		// new Long parses the parameter as decimal text and throws NumberFormatException if it is
		// not numeric.
		unit = getUnitFromOid(new Long(oid), hsr, ae);

		if(unit == null) {
			ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
			markInError(hsr);
			return null;
		}

		// Caches the loaded unit in the form so later pages take the fast path above.
		waf.set("unit", unit);
		return unit;
	}

	/**
	 * Helper to get the unit given an oid.  Will add an error if the oid was not found
	 * in the database.
	 * 
	 * @param oid oid to find unit for
	 * @param hsr servlet request used to mark error states
	 * @param ae error object which will be populated when errors are detected
	 * @return unit if found in the database, null otherwise
	 */
	static Unit getUnitFromOid(Long oid, HttpServletRequest hsr, ActionErrors ae) {
		Unit unit = null;
		try {
			unit = Unit.find(oid.longValue());
			if(unit == null) {
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				markInError(hsr);
				return null;
			} 

			// Lacking read rights returns null without adding an error here; the caller then adds
			// the not-found error as well.
			if(!TARGET_READ_RIGHT.test(unit)) {
				markUnauthorized(hsr);
				return null;
			}

			// Write rights are optional at this point; without them the view is flagged read-only,
			// and each saving navigate re-checks write rights before changing anything.
			if(!TARGET_WRITE_RIGHT.test(unit)) {
				hsr.setAttribute("readonly", Boolean.TRUE);
			}
		} catch (Exception ex) {
			// Any checked exception from the lookup is rethrown unchecked, so database failures
			// are not turned into form errors.
			throw new RuntimeException(ex);
		} 
		
		return unit;
	}
	
	/**
	 * Builds a single-quoted expression language string literal for the given value.
	 * 
	 * @param szValue value to quote
	 * @return quoted literal with quotes and backslashes escaped
	 */
	private static String toExprLiteral(String szValue) {
		// Backslashes and single quotes are each prefixed with a backslash; for example O'Neil
		// becomes 'O\'Neil', which keeps user-supplied names from breaking the "${name==...}"
		// filters built below.
		StringBuffer sb = new StringBuffer("'");
		for(int i = 0; i < szValue.length(); i++) {
			char c = szValue.charAt(i);
			if(c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append('\'').toString();
	}
	
	/**
	 * Add a group name page.
	 */
	public static class AddGroupNameWizardPage extends WizardPage {
		private static final String TRACE_CONTEXT = AddPortGroupWizard.TRACE_CONTEXT + 
			":AddGroupNameWizardPage:";

		public void init(HttpServletRequest hsr, WizardActionForm waf, 
				ActionErrors ae) {
			Trace.logInfo(TRACE_CONTEXT + "init", "In init");
			// Called for its side effect of loading and caching the unit; the result is not needed
			// on this page.
			getUnit(hsr, waf, ae);
			
	        Amp amp = (Amp)waf.get("amp");
	        AmpValue avMax = amp.getAmpMap().getAmpValue("groupMaxAllowedObj");
	        Integer nMax = (Integer)avMax.getValue();
	        
	        AmpValue avCount = amp.getAmpMap().getAmpValue("groupCurrentCountObj");
	        Integer nCount = (Integer)avCount.getValue();
	        
	        // The limit counts as reached when the count is not below the maximum; with max 8 and
	        // count 8, compareTo returns 0, so bIsDisabled is TRUE.
	        Boolean bIsDisabled = nCount.compareTo(nMax) < 0 ? Boolean.FALSE : Boolean.TRUE;
	        if(bIsDisabled) {
	        	// When no more groups of this kind can be added, groupType is forced to 1 in the
	        	// form.
	        	waf.set("groupType", new Integer(1));
	        }
	        
	        // The view reads this flag to decide what to disable.
	        hsr.setAttribute("isMaxGrpsReached", bIsDisabled);
		}


		public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm waf,
				ActionErrors ae) {
			// Clears errors left from an earlier attempt so that a corrected name is not rejected
			// again.
			ae.clear();
			if(szDir.equals(NAV_NEXT)) {
                Amp amp = (Amp)waf.get("amp");
                AmpMap am = amp.getAmpMap();
                AmpValue avName = am.getAmpValue("groupNameObj");
                String szName = (String)waf.get("groupName");
                Unit unit = (Unit)waf.get("unit");
                // A non-null map means a group with this name already exists on the unit.
                Map hm = PortSettingsHelper.getGroupByName(unit, szName);
                if(hm != null) {
                	ae.add("groupName", new ActionError("errors.unique", 
                			DSViewI18n.getResourceBundle().getString(
                					"unit.port.group.addwizard.label.name"), szName));
                	// Returning this page's forward keeps the user on the name page with the
                	// uniqueness error.
                	return "addname";
                }
                
                // The name is only written into the shared AMP here; it reaches the unit when the
                // entity page saves that AMP.
                avName.setValue(szName);
			}
			
			return super.navigate(szDir, hsr, waf, ae);
		}
		

		/**
		 * Validation only logs; the real uniqueness check happens in navigate.
		 */
		public void validate(String szNav, HttpServletRequest hsr, WizardActionForm waf, ActionErrors ae) {
			Trace.logInfo(TRACE_CONTEXT + ":validate", "In validate");
		}
	}

	/**
	 * Page for selecting the CCM ports of the new group.
	 */
	public static class AddIntGroupWizardPage extends WizardPage {
		private static final String TRACE_CONTEXT = AddPortGroupWizard.TRACE_CONTEXT + 
			":AddIntGroupWizardPage:";
		
		/**
		 * Builds the list of entities that can still join a group: named entities whose type
		 * matches the localized SOL or serial port label and which belong to fewer groups than the
		 * per-entity limit.
		 */
		public void init(HttpServletRequest hsr, WizardActionForm waf, ActionErrors ae) {
			ArrayList lstAvailEntities = new ArrayList();
			Trace.logInfo(TRACE_CONTEXT + "init", "In init");
			Unit unit = getUnit(hsr, waf, ae);
			if(isInError(hsr)) {
				return;
			}
			
			hsr.setAttribute("unit", unit);
			
			// Get all entities bean map
			Amp ampEntity = PortSettingsHelper.getAmpView(unit, "entityView");
			if(ampEntity == null) {
				Trace.logInfo(TRACE_CONTEXT + "init", "Failed to get [entityView]");
				ae.add(ActionErrors.GLOBAL_ERROR, 
	                    new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(hsr);
	            return;
			}
			
			AmpMap ampMap = ampEntity.getAmpMap();
			if(ampMap == null) {
				Trace.logInfo(TRACE_CONTEXT + "init", "Failed to get [entityView Map]");
				ae.add(ActionErrors.GLOBAL_ERROR, 
	                    new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(hsr);
	            return;
			}
			
			BeanMap bmEntity = ampMap.getBeanMap("entity");
			// Kept in the form so navigate can map the selected names back to entity indexes
			// without reloading the view.
			waf.set("bmEntity", bmEntity);
			
			Amp ampCliSettings = PortSettingsHelper.getAmpView(unit, "cliSettings");
			if(ampCliSettings == null) {
				Trace.logInfo(TRACE_CONTEXT + "init", "Failed to get [cliSettings Map]");
				ae.add(ActionErrors.GLOBAL_ERROR, 
	                    new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(hsr);
	            return;
			}
			
			AmpValue avCliPort = ampCliSettings.getAmpMap().getAmpValue("cliPortNum");
			Integer nCliPort = (Integer)avCliPort.getValue();
			
			List lstEntities = new ArrayList();
			lstEntities = AmpHelper.createDisplayList(bmEntity);
			// Drops entities with an empty name, since entities are selected and later looked up
			// by name.
			AmpHelper.filterDisplayList(lstEntities, "${!empty name}");
			
			Amp ampEntityGrp = (Amp)waf.get("amp");
	        AmpMap amEntityGrp = ampEntityGrp.getAmpMap();
	        AmpValue avMaxEntityPer = amEntityGrp.getAmpValue("groupMaxEntityPerObj");
	        Integer nMaxEntityPer = (Integer)avMaxEntityPer.getValue();
			
			for(Iterator iter = lstEntities.iterator(); iter.hasNext();) {
				HashMap hm = (HashMap)iter.next();
				
				Integer nIndex = (Integer)hm.get("index");
				
				String szType = (String)hm.get("type");
				// The type is compared case-insensitively against localized labels, so entity
				// types must match the resource bundle text for the current locale.
				if(!szType.equalsIgnoreCase(
						DSViewI18n.getResourceBundle().getString("data.symbols.type.sol")) &&
				   !szType.equalsIgnoreCase(
						DSViewI18n.getResourceBundle().getString("data.symbols.type.serialPort"))) {
					continue;
				}
				
				
				String szEntityName = (String)hm.get("name");
				HashMap hmEntity = new HashMap();
				String szIndex = nIndex.toString();
			    
			    List alGroups = PortSettingsHelper.getGrpsByEntity(ampEntityGrp, szIndex);
			    // With a per-entity limit of 2, an entity that already appears in 2 groups is left
			    // out of the list.
			    if(alGroups.size() < nMaxEntityPer.intValue()) {
					hmEntity.put("name", szEntityName);
					hmEntity.put("type", szType);
				    lstAvailEntities.add(hmEntity);
		        }			
			}
			
			// Each list entry holds only the name and type the page needs.
			hsr.setAttribute("availEntities", lstAvailEntities);
		}
		
		public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm waf,
				ActionErrors ae) {
			// Only the forward direction validates and saves; going back simply delegates to the
			// base navigation.
			if(szDir.equals(NAV_NEXT)) {
				String szSelectedEntities = (String)waf.get("selectedEntities");
				
				Amp ampEntityGrp = (Amp)waf.get("amp");
		        AmpMap amEntityGrp = ampEntityGrp.getAmpMap();
		        AmpValue avMax = amEntityGrp.getAmpValue("groupMaxEntityPerObj");
		        Integer nMax = (Integer)avMax.getValue();
		        
		        List lstSelectedEntities = 
					PortSettingsHelper.convertToList(szSelectedEntities, ",");
				
				// Rejects a selection larger than the per-group limit and redisplays this page
				// with the maximum shown in the error.
				if(lstSelectedEntities.size() > nMax.intValue()) {
					String szMax = nMax.toString();
					ae.add("selectedEntities", 
							new ActionError("unit.port.group.addwizard.failed.maxentitiesallowed", 
							szMax));
					return "addinternal";
				}
				
				Unit unit = (Unit)waf.get("unit");
				// Write rights are checked here, right before the save, not in init.
				if(!TARGET_WRITE_RIGHT.test(unit)) {
					markUnauthorized(hsr);
					return "failed";
				}
				
				// Save data to an AMP map.
	        	BeanMap bmEntity = (BeanMap)waf.get("bmEntity");
				ArrayList lstEntity = new ArrayList();
				StringBuffer sbMembership = new StringBuffer();
				// StringTokenizer skips empty tokens, so "Port1,,Port3" yields two names.
				StringTokenizer st = new StringTokenizer(szSelectedEntities, ",");
				while(st.hasMoreTokens()) {
					String szEntityName = st.nextToken();
					// Each selected name is looked up in the entity bean map kept from init, and
					// its numeric index goes into the membership string; names Port1 and Port3
					// with indexes 1 and 3 give "1,3".
					AmpMap amEntityBean = AmpHelper.findBean(bmEntity, 
							"${name==" + toExprLiteral(szEntityName) + "}");
					AmpValue avIndex = amEntityBean.getAmpValue("index");
					Integer nIndex = (Integer)avIndex.getValue();
					sbMembership.append(nIndex.toString());
					if(st.hasMoreTokens()) {
						sbMembership.append(",");
					}
				}
				
				byte[] abyMembership = TypeConversion.asByteArray(sbMembership.toString());
				AmpValue avMembership = amEntityGrp.getAmpValue("groupMembershipObj");
			    // The comma-separated index list becomes the group membership sent with the save.
			    avMembership.setValue(sbMembership.toString());
		        
		        String szGroupName = (String)waf.get("groupName");
				
		        // Add new CCM group
		        
		        try {
					// A single save sends the name, membership and action gathered across the
					// pages; a false result or an IOException marks the request in error and
					// forwards to "failed".
					if (!ampEntityGrp.save()) {
						Trace.logError(TRACE_CONTEXT + "navigate",
								"Failed to save group " + szGroupName);
						ae.add(ActionErrors.GLOBAL_ERROR, 
								new ActionError("unit.port.group.addwizard.failed.ampsave",
										new Object[] {"CCM Groups"}));
						
						WizardAction.markInError(hsr);
						return "failed";
					}
		        }  catch (IOException ioe) {
					Trace.logError(TRACE_CONTEXT + "navigate",
							"Attempted to save new group", ioe);
					ae.add(ActionErrors.GLOBAL_ERROR, 
							new ActionError(Amp.COMM_ERROR_KEY));
					WizardAction.markInError(hsr);
					return "failed";
				}
		        
			}
			
	        return super.navigate(szDir, hsr, waf, ae);
		}
	}
	
	/**
	 * Page for selecting the users of the new group.
	 */
	
	public static class AddExtGroupWizardPage extends WizardPage {
		private static final String TRACE_CONTEXT = AddPortGroupWizard.TRACE_CONTEXT + 
			":AddExtGroupWizardPage:";
		
		/**
		 * Lists local users with access level User and a non-empty name who can still join another
		 * group, and starts the selection empty.
		 */
		public void init(HttpServletRequest hsr, WizardActionForm waf, ActionErrors ae) {
			ArrayList lstSelectedUsers = new ArrayList();
			Trace.logInfo(TRACE_CONTEXT + "init", "In init");
			Unit unit = getUnit(hsr, waf, ae);
			if(isInError(hsr)) {
				return;
			}
			hsr.setAttribute("unit", unit);
			
			// Get all users bean map
			Amp ampLocalUsers = PortSettingsHelper.getAmpView(unit, "localusers");
			if(ampLocalUsers == null) {
				Trace.logInfo(TRACE_CONTEXT + "init", "Failed to get [localusers]");
				ae.add(ActionErrors.GLOBAL_ERROR, 
	                    new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(hsr);
	            return;
			}
			
			AmpMap ampMap = ampLocalUsers.getAmpMap();
			if(ampMap == null) {
				Trace.logInfo(TRACE_CONTEXT + "init", "Failed to get [localusers Map]");
				ae.add(ActionErrors.GLOBAL_ERROR, 
	                    new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(hsr);
	            return;
			}
			
			BeanMap bmUsers = ampMap.getBeanMap("users");
			// Kept in the form so navigate can read each selected user's current membership.
			waf.set("bmUsers", bmUsers);
			
			Amp ampLocalUserMod = PortSettingsHelper.getAmpView(unit, "localusermodification");
			if(ampLocalUserMod == null) {
				Trace.logInfo(TRACE_CONTEXT + "init", "Failed to get [localusers]");
				ae.add(ActionErrors.GLOBAL_ERROR, 
	                    new AmpError(Amp.COMM_ERROR_KEY));
	            markInError(hsr);
	            return;
			}
			
			AmpValue avMaxGrpAllowed = ampLocalUserMod.getAmpMap().getAmpValue("maxGroupAllowed");
			Integer IMaxGrpAllowed = (Integer)avMaxGrpAllowed.getValue();
					
			List lstAvailUsers = new ArrayList();
			List lstUsers = AmpHelper.createDisplayList(bmUsers);
			AmpHelper.filterDisplayList(lstUsers, "${!empty name" + " && " + "( accessLevel == 'User') }");
			
			for(Iterator iter = lstUsers.iterator(); iter.hasNext();) {
				HashMap hm = (HashMap)iter.next();
				String szUserName = (String)hm.get("name");
				String szMembership = (String)hm.get("membership");
				// A user with no membership is always available; otherwise they are available only
				// while their group count is below the limit, so with a maximum of 4, "a,b,c" (3
				// groups) stays available.
				if(szMembership == null || szMembership.length() == 0) {
					lstAvailUsers.add(hm);
	        	} else {
	        		String[] aszMembership = szMembership.split(",");
	        		if(aszMembership.length < IMaxGrpAllowed.intValue())
	        		    lstAvailUsers.add(hm);
	        	}
			}
			
			hsr.setAttribute("availUsers", lstAvailUsers);
			hsr.setAttribute("selectedUsers", lstSelectedUsers);
		}
		
		public String navigate(String szDir, HttpServletRequest hsr, WizardActionForm waf,
				ActionErrors ae) {
			if(szDir.equals(NAV_NEXT)) {
				String szSelectedUsers = (String)waf.get("selectedUsers");
				
				Unit unit = (Unit)waf.get("unit");
				// Write rights are checked before any user record is modified.
				if(!TARGET_WRITE_RIGHT.test(unit)) {
					markUnauthorized(hsr);
					return "failed";
				}
				// A fresh modification view is fetched and reused for every user; only the
				// "membership" and "oldName" fields are overwritten on each pass.
				Amp ampLocalUserMod = PortSettingsHelper.getAmpView(unit, "localusermodification");
				AmpValue avAction = ampLocalUserMod.getAmpMap().getAmpValue("action");
				avAction.setValue("setEntityGroupMembership");
				
				StringBuffer sbMembership = new StringBuffer();
				BeanMap bmUsers = (BeanMap)waf.get("bmUsers");
				String szGroupName = (String)waf.get("groupName");
				StringTokenizer st = new StringTokenizer(szSelectedUsers, ",");
				while(st.hasMoreTokens()) {
					String szUser = st.nextToken();
					
					// Get user bean
					AmpMap ambUser = AmpHelper.findBean(bmUsers, 
								"${name==" + toExprLiteral(szUser) + "}");
					
					// Append the new group to the user's existing memberships
					byte[] abyMem = (byte[])ambUser.getAmpValue("membership").getValue();
					// The stored membership bytes are turned into a comma-separated string;
					// "g1,g2" plus group "new" gives "g1,g2,new", and an empty membership gives
					// just "new".
					String szGrpMembership = PortSettingsHelper.toDelimitedString(abyMem, ",");
            		String szNewGrpMembership;
            		if(szGrpMembership.length() != 0) {
            			szNewGrpMembership = szGrpMembership + "," + szGroupName;
            		} else {
            			szNewGrpMembership = szGroupName;
            		}
            		
            		// Add new group membership for user
            		AmpValue avMemMod = ampLocalUserMod.getAmpMap().getAmpValue("membership");
					avMemMod.setValue(szNewGrpMembership);
					
					// "oldName" picks which existing user record this save changes.
					AmpValue avUserName = ampLocalUserMod.getAmpMap().getAmpValue("oldName");
					avUserName.setValue(szUser);
					
					// Add this group to the user specified.
					try {
						// Each user is saved separately; a failure only adds an error for that
						// user and the loop goes on, so earlier saves stay in place and the
						// request is not marked in error.
						if (!ampLocalUserMod.save()) {
							ActionError actionError = new ActionError("errors.amp.localusers.change",
					                new Object[] { szUser });
							ae.add(ActionErrors.GLOBAL_ERROR, actionError);
						}
					}  catch (IOException ioe) {
						ae.add(ActionErrors.GLOBAL_ERROR, 
								new ActionError(Amp.COMM_ERROR_KEY));
					}
				}
				
			}
			
		    // Runs even when per-user saves failed, so navigation continues with the errors
		    // attached.
		    return super.navigate(szDir, hsr, waf, ae);
		}
	}

}
