/*
 * Loads a unit group for editing and writes the edited form back to it. init finds the group by
 * the form's oid and checks that the thread user owns it (personal) or that it belongs to the
 * user's active domain and the user holds right 15 (otherwise). It then leaves request attributes
 * such as unitGroup, readonly, namereadonly and hasGlobalEditRights. startAction depends on those
 * attributes, so init must run first for the same request. Inside one transaction startAction
 * validates the name, applies the exclusive flag, copies the form onto the group, saves it and
 * writes an audit entry.
 */
package com.valtarex.dsview.server.action.units.group;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.TargetHiearchy;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ModifyGroupAction extends AbstractDSViewAction {

	@Inject
	protected static TransactionManager transaction;
	
	@Override
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
		Trace.logInfo("ModifyGroupAction", "In init");
		
		DynaActionForm daf = (DynaActionForm)form;
		try {
			Long lOid = (Long)daf.get("oid");

			// make sure we can modify this unit group - must own unit group
			UnitGroup unitGroup = UnitGroup.find(lOid.longValue());
			// A missing group marks the request in error and returns before any attribute or form
			// field is set.
			if (unitGroup == null) {
				errors.add(ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.unitgroups.notfound"));
				markInError(request);
				return;
			}
			
			boolean bSystemDefined = unitGroup.isSystemDefined();
			if (bSystemDefined) {
				// system defined groups always readonly
				request.setAttribute("namereadonly", Boolean.TRUE);
			}
			
			boolean bIsExclusive = unitGroup.isExclusive();
			if (bIsExclusive) {
				// theres an existing exclusive group
				// signal existing exclusive group
				request.setAttribute("isexclusive", Boolean.TRUE);
			} else {
				request.setAttribute("isexclusive", Boolean.FALSE);
			}
			// Personal groups are owned by a user, so the owner id is compared with the user's
			// oid; other groups are compared with the active domain id instead.
			if (unitGroup.isPersonal()) {
				if (!bSystemDefined && 
						unitGroup.getOwnerId() != User.getThreadUser().getOid()) {
					// not allowed to modify this unit group
					markUnauthorized(request);
					return;
				}
				daf.set("unitGroupType", new Integer(1));
				request.setAttribute("isglobal", Boolean.FALSE);
			} else {
				if (unitGroup.getOwnerId() != User.getThreadUser().getActiveDomainId()) {
					// not allowed to modify this unit group
					markUnauthorized(request);
					return;
				}
				Rights userDomainRights = User.getThreadUser().getDomainRights();
				// A user without right 15 is refused outright; right 14 then only decides between
				// editable and read-only.
				if (!userDomainRights.hasRight(15)) {
					// not allowed to view unit groups
					markUnauthorized(request);
					return;
				}
				if (userDomainRights.hasRight(14)) {
					// global edit rights, can edit global group
					request.setAttribute("hasGlobalEditRights", Boolean.TRUE);
					// Personal groups never get a readonly attribute, so startAction lets their
					// owner save them.
					request.setAttribute("readonly", Boolean.FALSE);
				} else {
					// readonly if user does not have edit rights
					request.setAttribute("readonly", Boolean.TRUE);
				}

				daf.set("unitGroupType", new Integer(2));
				request.setAttribute("isglobal", Boolean.TRUE);
			}
			// Stored only after all checks pass; startAction takes the group from this attribute
			// rather than loading it again.
			request.setAttribute("unitGroup", unitGroup);
			
			if (bInitializeForm) {
				BeanUtils.copyProperties(daf, unitGroup);
				daf.set("hide", Boolean.valueOf(unitGroup.isHidden()));
				daf.set("exclusive", Boolean.valueOf(unitGroup.isExclusive()));
			}
		} catch (SQLException sqle) {
			Trace.logError("ModifyGroupAction", "Got SQLException ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
		} catch (InvocationTargetException ex) {
			Trace.logError("ModifyGroupAction", "Got InvocationTargetException ", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
		} catch (IllegalAccessException ex) {
			Trace.logError("ModifyGroupAction", "Got IllegalAccessException", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}
	
	@Override
	public ActionForward startAction (ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {
		Trace.logInfo("ModifyGroupAction", "In startAction");
		
		DynaActionForm daf = (DynaActionForm)form;
		// Read-only is decided in init from the domain rights, so a user who can only view a
		// domain group is refused before a transaction is opened.
		if (Boolean.TRUE.equals(request.getAttribute("readonly"))) {
			// user does not have edit rights for this unit group
			Trace.logInfo("ModifyGroupAction", "User not authorized - readonly");
			return sendUnauthorized(mapping, request);
		}
		try {
			transaction.begin();
			
			UnitGroup unitGroup = (UnitGroup)request.getAttribute("unitGroup");
			
			// name cannot already exist
			Map formMap = daf.getMap();
			String szNewName = (String)formMap.get("name");
			ActionError nameError = null;
			// init stores the Boolean.TRUE constant itself, so this identity test holds exactly
			// when the group is system defined; such a group keeps its stored name, which is
			// written back into the form.
			if (request.getAttribute("namereadonly") != Boolean.TRUE) {
				nameError = validateName(unitGroup, szNewName);
			} else {
				daf.set("name", unitGroup.getName());
			}
			
			// Nothing is changed unless the name passed validation; otherwise only a field error
			// is added and the transaction ends with no saves.
			if (nameError == null) {
				// if exclusive changed from not exclusive to exclusive, delete
				// all unit mappings except to this group for all units
				if (!unitGroup.isExclusive() && (Boolean)daf.get("exclusive")) {
					// get list of units in group
					List unitList = unitGroup.getUnitMembers();
					// The stored flag is tested before setExclusive below, so this cleanup runs
					// only on a change from not exclusive to exclusive. Example: a member unit
					// mapped to this group and to two others loses both other mappings and stays
					// only in this group.
					Iterator unitIter = unitList.iterator();
					while (unitIter.hasNext()) {
						Unit theUnit = (Unit)unitIter.next();
						// don't need to make sure the current group is 
						// exclusive group  
						List ugmList = theUnit.getUnitGroupMappings();
						Iterator ugmIter = ugmList.iterator();
						while (ugmIter.hasNext()) {
							UnitGroupMapping ugm = (UnitGroupMapping)ugmIter.next();
							if (ugm.getUnitGroupId() != unitGroup.getOid()) {
								UnitGroupMapping.delete(ugm.getOid());
							}
						}
					}
				}
				// A change from exclusive back to not exclusive deletes no mappings; only the flag
				// is updated.
				unitGroup.setExclusive((Boolean)daf.get("exclusive"));
				
				if (request.getAttribute("namereadonly") != Boolean.TRUE) {
					// Form values whose names match bean properties of the group are copied over,
					// including the new name; a read-only name skips this copy entirely.
					BeanUtils.copyProperties(unitGroup, formMap);
				}
				unitGroup.save(transaction);
				// The hidden flag is saved for personal groups, and for domain groups only when
				// init found right 14.
				if (unitGroup.isPersonal(transaction) ||
						request.getAttribute("hasGlobalEditRights") != null) {
					unitGroup.setHidden(transaction, ((Boolean)daf.get("hide")).booleanValue());
				}

				// audit log
				AuditLogService.log(User.getThreadUser().getActiveDomain(),
						AuditEvent.EVENT_UNIT_GROUP_MODIFIED,
						User.getThreadUser().getName(),
						new String[]{unitGroup.getName()});
			} else {    
				errors.add("name", nameError);
			}
		} catch (SQLException sqle) {
			Trace.logError("ModifyGroupAction", "Got SQLException ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
			transaction.setRollbackOnly();
		} catch (InvocationTargetException ex) {
			Trace.logError("ModifyGroupAction", "Got InvocationTargetException", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
		} catch (IllegalAccessException ex) {
			Trace.logError("ModifyGroupAction", "Got IllegalAccessException", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		} finally {
			transaction.end();
		}
		
		return mapping.getInputForward();
	}
	
	/**********************************************************
	 * Helper methods
	 **********************************************************/
	private ActionError validateName(UnitGroup unitGroup, String szNewName) {
		Trace.logInfo("ModifyGroupAction", "In validateName");
		ActionError returnError = null;
		
		// name validation
		if (szNewName.length() == 0) {
			// Example: an empty name yields errors.required and a 65-character name yields
			// errors.maxlength with limit 64, both before any database access.
			return new ActionError("errors.required", DSViewI18n.getResourceBundle().getString("unitgroups.units.group.name.label.groupname"));
		} else if (szNewName.length() > 64) {
			return new ActionError("errors.maxlength", DSViewI18n.getResourceBundle().getString("unitgroups.units.group.name.label.groupname"), "64");
		}
		
		String szOldName = unitGroup.getName();
		// An unchanged name is accepted at once, so saving other fields never reports the group as
		// clashing with itself.
		if (szOldName.equals(szNewName)) {
			// name did not change, OK
			return returnError;
		}
		
		// name cannot already exist
		try {
			// get parent group
			int nGroupType = unitGroup.getType();
			Set parent = TargetHiearchy.getParents(unitGroup.getOid());
			Long parentOid = null;
			// The loop keeps the last parent the set iterator returns; the uniqueness check then
			// covers the children of that parent.
			for (Iterator it = parent.iterator(); it.hasNext();) {
				parentOid = (Long)it.next();
			}
			long lParentOid = parentOid;
			// get all children
			Set childUnitGroups = TargetHiearchy.getChildGroups(lParentOid);
			for (Iterator it = childUnitGroups.iterator(); it.hasNext();) {
				Long childOid = (Long)it.next();
				// get the child unit group
				UnitGroup child = UnitGroup.find(childOid.longValue());
				String szChildName = child.getName();
				if (szNewName.equals(szChildName)) {
					// if personal, need to query all groups for
					// this owner to make sure there is no match
					if (nGroupType == 1) {
						List allUsersUnitGroups = UnitGroup.findAllByOwner(User.getThreadUser()); 
						boolean bMatch = false;
						if (allUsersUnitGroups.size() != 0) {
							for (Iterator allit = allUsersUnitGroups.iterator(); allit.hasNext();) {
								UnitGroup ug = (UnitGroup)allit.next();
								if (szNewName.equals(ug.getName())) {
									bMatch = true;
									break;
								}
							}
						}
						if (!bMatch) {
							// group name is not used
							return returnError;
						}
					}
					// For any other group type a sibling with the same name gives
					// errors.unique.unitgroup; the loop goes on but the result stays set.
					returnError = new ActionError("errors.unique.unitgroup");
				}
			}
		} catch (SQLException sqle) {
			// A database failure during the lookup is returned as the name error, so startAction
			// adds it to the name field and saves nothing.
			returnError = new ActionError("errors.db");
		}		
		return returnError;
	}
}
