/*
 * Shows the child groups of one unit group and deletes groups picked from that list. init loads
 * the group named by the form's oid and checks ownership, or domain membership and rights. It then
 * stores the group as the unitGroup request attribute and sets addEnabled. startAction deletes
 * every group in the comma-separated oids field, with its children, inside one transaction, and
 * logs the deleted hierarchy names in one audit entry. completeAction reads the unitGroup
 * attribute left by init and builds the sorted, filtered item list from the group's getUnitGroups.
 */
package com.valtarex.dsview.server.action.units.group;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.group.views.operations.DeleteOperation;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewGroupMembersGroupAction extends AbstractDSViewAction {

	@Inject
	protected static TransactionManager transaction;
	
	@Override
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
		Trace.logInfo("ViewGroupMembersGroupAction", "In init");
		
		DynaActionForm daf = (DynaActionForm)form;

		try {
			// the list caller is required to set the oid
			Long lOid = (Long)daf.get("oid");
			// With no oid, init sets nothing, and completeAction then shows an empty list.
			if (lOid != null) {
				// get the unit group
				UnitGroup unitGroup = UnitGroup.find(lOid.longValue());
				if (unitGroup == null) {
					errors.add(ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.unitgroups.notfound"));
					markInError(request);
					return;
				}
				request.setAttribute("unitGroup", unitGroup);

				// assume user owns unit group but if not then we need to verify domain
				if (unitGroup.getOwnerId() != User.getThreadUser().getOid()) {
				    if (unitGroup.getOwnerId() != User.getThreadUser().getActiveDomainId()) {
				        Trace.logInfo("ViewGroupMembersGroupAction", 
                                    "Unit group does not belong to user");
			            markUnauthorized(request);
			            return;
				    }
                    
		            boolean isSystemDefinedGroup = unitGroup.isSystemDefined();
                    boolean isPersonalGroup = unitGroup.isPersonal();
			        
					Rights userDomainRights = User.getThreadUser().getDomainRights();
                    // A user lacking right 14 or right 15 is refused unless the group is system
                    // defined or personal; a user holding both passes for any group in the domain.
                    if (!userDomainRights.hasRight(14) ||
                        !userDomainRights.hasRight(15)) {
                        if (!(isSystemDefinedGroup || isPersonalGroup)) {
                            // not allowed to view membership of this unit group
    				        Trace.logInfo("ViewGroupMembersGroupAction", "check of domain rights failed");
                            markUnauthorized(request);
                            return;
                        }
    				}
				}

				if (bInitializeForm) {
					BeanUtils.copyProperties(daf, unitGroup);
				}

				/**
				 * Need to display add button in design seperate than the rest.
				 * Therefore, need to know if add is enabled.
				 */
				if (unitGroup.isPersonal()) {
					// personal unit group
					// does user have enough groups?
					boolean bMaxUnitGroups = 
						UnitGroup.count("m_lOwnerId = ?", User.getThreadUser()) 
						< AddUnitGroupAction.MAX_PERSONAL_UNIT_GROUPS ? 
								true : false;
					// addEnabled is true while the owner's group count stays below
					// AddUnitGroupAction.MAX_PERSONAL_UNIT_GROUPS, so a count equal to the limit
					// disables adding; global groups always allow it.
					request.setAttribute("addEnabled", bMaxUnitGroups);
				} else {
					// global unit group
					request.setAttribute("addEnabled", Boolean.TRUE);
				}
			}
		} catch (SQLException sqle) {
			Trace.logError("ViewGroupMembersGroupAction", "Got SQLException ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
		} catch (InvocationTargetException ex) {
			Trace.logError("ViewGroupMembersGroupAction", "Got InvocationTargetException ", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
		} catch ( IllegalAccessException ex ) {
			Trace.logError("ViewGroupMembersGroupAction", "Got IllegalAccessException", ex );
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError( "errors.db" ));
		}
	}
	
	@Override
	public ActionForward startAction (ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("ViewGroupMembersGroupAction", "In startAction");
		
		DynaActionForm daf = (DynaActionForm)form;
		try {
			List touchedGroupsList = new ArrayList();
			transaction.begin();
			
			// oids is a comma seperated list of unit group oids to delete (coming
			// from the multibox)
			StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");
			// Each token of oids is parsed as a group id, e.g. "12,34" deletes groups 12 and 34;
			// an empty string yields no tokens, so nothing is deleted and no audit entry is
			// written.
			while (st.hasMoreTokens()) {
				long lOid = Long.parseLong(st.nextToken());
				UnitGroup unitGroup = UnitGroup.find(transaction, lOid);
				// Ids that no longer match a group are skipped without an error.
				if (unitGroup == null) {
					continue;
				}
				
				if (unitGroup.isPersonal(transaction)) {
					if (unitGroup.getOwnerId() != User.getThreadUser().getOid()) {
					    Trace.logInfo("ViewGroupMembersGroupAction", 
					                "Unit group does not belong to user");
						// A refused group rolls back the whole batch, including groups deleted in
						// earlier iterations; the return still passes through finally, which ends
						// the transaction.
						transaction.setRollbackOnly();
						return sendUnauthorized(mapping, request);
					}
				} else {
					// make sure the group belongs to the active domain and
					// is not a system defined group
                    if (unitGroup.getOwnerId() != User.getThreadUser().getActiveDomainId()) {
                        Trace.logInfo("ViewGroupMembersGroupAction", "User not authorized - domain");
                        transaction.setRollbackOnly();
                        return sendUnauthorized(mapping, request);
                    }
                    
                    // System-defined groups are refused only in this non-personal branch; a
                    // personal group is checked for ownership alone.
                    if (unitGroup.isSystemDefined(transaction)) {
                        Trace.logInfo("ViewGroupMembersGroupAction", 
                                "System defined group, cannot be deleted");
                        transaction.setRollbackOnly();
                        return sendUnauthorized(mapping, request);
                    }
				}
				
				// The same list is passed to DeleteOperation.deleteUnitGroupChildren for the
				// children, and this group's hierarchy name is appended after that call and read
				// before the group itself is deleted.
				DeleteOperation.deleteUnitGroupChildren(transaction, unitGroup, touchedGroupsList);
				// add current unit group last
				touchedGroupsList.add(unitGroup.getHiearchyName(transaction));
				unitGroup.delete(transaction);
			}
			
			// Names are joined with a NUL character between them, e.g. ["A", "B"] becomes A\0B,
			// and passed as the single audit parameter.
			if (touchedGroupsList.size() != 0) {
				// delimit the strings with '\0'
				String szGroups = "";
				for (Iterator iter = touchedGroupsList.iterator(); iter.hasNext();) {
					szGroups += (String)iter.next();
					if (iter.hasNext()) {
						szGroups += '\0';
					}
				}

				// audit log
				AuditLogService.log(User.getThreadUser().getActiveDomain(),
						AuditEvent.EVENT_UNIT_GROUP_DELETED,
						User.getThreadUser().getName(),
						new String[] {szGroups});
			}
		} catch (SQLException sqle) {
			Trace.logError("ViewGroupMembersGroupAction", "Got SQLException ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.db"));
			transaction.setRollbackOnly();
		} finally {
			transaction.end();
		}
		
		// Any error in the collection sends the user to the failure forward instead of back to the
		// input page.
		if (errors.size() > 0) {
			return mapping.findForward("failure");
		} else {
			return mapping.getInputForward();
		}
	}
	
	@Override
	public void completeAction ( ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request )
	{
		Trace.logInfo("ViewGroupMembersGroupAction", "In completeAction");

		DSViewI18n.getResourceBundle();

		// set up the view
		ActionUtils.CustomView cv = ActionUtils.getCustomView("unitgroupmembersgroups");
		// name is always a filter field in addition to the view's configured columns; e.g. fields
		// "a,b" give the filter list "name,a,b".
		String szFilterFields = "name," + cv.getFields();
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
		// The sort column comes from the sort request parameter, defaults to name, and is stored
		// as the sort attribute for the page.
		String szSort = ActionUtils.getParameter(request, "sort", "name");
		request.setAttribute("sort", szSort);

		// unit group is set during init; if missing, an empty list is shown
		UnitGroup ug = (UnitGroup)request.getAttribute("unitGroup");
		
		List list = null;
		if (ug == null) {
			list = new ArrayList();
		} else {
			// The list is built from the group's getUnitGroups method with the chosen sort and the
			// filter fields above.
			list = ActionUtils.getList(request, ug, "getUnitGroups", szSort, szFilterFields, false); 
		}

		Trace.logInfo("ViewGroupMembersGroupAction", "Number of unit groups retrieved = " + list.size());

		// attach list to request
		request.setAttribute("items", list);
	}
}
