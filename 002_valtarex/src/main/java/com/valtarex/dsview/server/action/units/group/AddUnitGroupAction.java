/*
 * Creates a child unit group under a parent group. init resolves the parent from parentOid, or
 * from oids, which then replaces it, and chooses the page to return to. It checks that the caller
 * may add under that parent, and unless the form is only being initialized, it checks that the
 * name is present and not already used by a sibling with the same owner. startAction then saves
 * the new group, links it to the parent, applies the root and hide handling and decides whether to
 * redirect. It relies on init having stored the parent and the return URL in the request.
 */
package com.valtarex.dsview.server.action.units.group;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AddUnitGroupAction extends AbstractDSViewAction {
	@Inject
	protected static TransactionManager transaction;
	/**
	 * Taken from the system property of the same name when that holds an integer; otherwise 32.
	 */
	public static final int MAX_PERSONAL_UNIT_GROUPS = Integer.getInteger(
			"AddUnitGroupAction.MAX_PERSONAL_UNIT_GROUPS", 32);

	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request,
			boolean bInitializeForm) {
		try {
			DynaActionForm daf = (DynaActionForm) form;

			// An empty parentOid counts as a first display, so the name checks below are skipped.
			bInitializeForm = bInitializeForm || daf.get("parentOid").equals("");

			String szReturnUrl;

			// When oids is filled, it becomes the parent and the return URL is the all-groups
			// page. Otherwise the return URL is the individual group page with the parent oid
			// appended.
			if (!daf.get("oids").equals("")) {
				daf.set("parentOid", daf.get("oids"));
				szReturnUrl = "/dsview"
						+ mapping.findForward("allgroups").getPath();
			} else {
				szReturnUrl = "/dsview"
						+ mapping.findForward("individual").getPath()
						+ daf.get("parentOid");
			}
			request.setAttribute("returnUrl", szReturnUrl);

			UnitGroup parent = null;
			boolean bGlobal = true;

			// Any failure here, such as a non-numeric parentOid or a failed lookup, is swallowed
			// and leaves parent null, which is then reported as group not found.
			try {
				parent = UnitGroup.find(Long.parseLong((String) daf
						.get("parentOid")));
				bGlobal = parent.isGlobal();
			} catch (Exception e) {
			}

			request.setAttribute("parentGroup", parent);

			if (parent == null) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR",
						new ActionError("errors.unitgroups.notfound"));
				markInError(request);
			} else if (bGlobal) {
				// right 14: add unit groups
				if (! User.getThreadUser().getDomainRights().hasRight(14))
					markUnauthorized(request);
			} else {
				// Only the owner may add under a personal parent, except when that parent is the
				// root group.
				if ((parent.getOwnerId() != User.getThreadUser().getOid())
						&& (!parent.isRoot()))
					markUnauthorized(request);
			}

			String szName = (String) daf.get("name");

			if (!bInitializeForm) {
				if (szName.length() == 0)
					errors
							.add(
									"name",
									new ActionError(
											"errors.required",
											DSViewI18n
													.getResourceBundle().getString(
															"unitgroups.add.name.label")));

				if (parent != null) {
					// Sibling names are unique per owner, which is the active domain for a global
					// parent and the user for a personal one. For example, if a sibling "Lab" has
					// the same owner, the new name "lab" is rejected; a sibling "Lab" with another
					// owner is ignored.
					long lOwnerId = (parent.isGlobal() ? User.getThreadUser()
							.getActiveDomain().getOid() : User.getThreadUser()
							.getOid());
					Iterator iter = parent.getUnitGroups().iterator();
					boolean bDup = false;

					while (iter.hasNext() && !bDup) {
						UnitGroup ug = (UnitGroup) iter.next();

						if ((ug.getOwnerId() == lOwnerId)
								&& ug.getName().equalsIgnoreCase(szName))
							bDup = true;
					}

					if (bDup)
						errors.add("name", new ActionError("errors.unique.unitgroup"));
				}
			}
		} catch (SQLException sqle) {
			errors
					.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
							"errors.db"));
			markInError(request);
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {
		DynaActionForm daf = (DynaActionForm) form;
		String szName = (String) daf.get("name");

		// Nothing is written if init or validation added any error or if the name is empty.
		if ((errors.size() == 0) && (szName.length() > 0)) {
			try {
				transaction.begin();
				UnitGroup parent = (UnitGroup) request.getAttribute("parentGroup");

				UnitGroup ugNew = GlobalInjectService
						.getService(UnitGroup.class);
				ugNew.setName(szName);

				if (parent.isGlobal(transaction))
					ugNew.setDomain(User.getThreadUser().getActiveDomain());
				else
					ugNew.setUser(User.getThreadUser());

				// The new group keeps its default exclusive setting when the form carries no
				// value.
				if (daf.get("exclusive") != null) {
					ugNew.setExclusive((Boolean) daf.get("exclusive"));
				}

				// The group is saved before the mapping that points to it from the parent.
				ugNew.save(transaction);

				UnitGroupMapping ugm = GlobalInjectService
						.getService(UnitGroupMapping.class);
				ugm.setChildUnitGroup(ugNew);
				ugm.setUnitGroup(parent);
				ugm.save(transaction);

				// a group under the global root gets each group's rights on the unassigned group
				// (the units it takes leave that group), while the root carries none, as an
				// imported group does
				if (parent.isGlobal(transaction) && parent.isRoot()) {
					AuthorizerHelper.setRightsOfUnassigned(parent,
							UnitGroup.getUnassigned(transaction, User.getThreadUser().getActiveDomain()), ugNew);
				}

				if ((Boolean) daf.get("hide")) {
					ugNew.setHidden(transaction,true);
				}

				// redoAdd clears the name and keeps the user on the form to add another group.
				// Otherwise the page redirects to the return URL with showGroup set to the new
				// group's oid.
				if (((String) daf.get("redoFlag")).equals("redoAdd")) {
					daf.set("name", "");
					request.setAttribute("redirect", Boolean.FALSE);
				} else {
					request.setAttribute("redirect", Boolean.TRUE);
					request.setAttribute("returnUrl", request
							.getAttribute("returnUrl")
							+ "&showGroup=" + ugNew.getOid());
				}
			} catch (SQLException | ExceptionRequestFailed sqle) {
				errors.add("org.apache.struts.action.GLOBAL_ERROR",
						new ActionError("errors.db"));
				transaction.setRollbackOnly();
			} finally {
				transaction.end();
			}
		}

		return mapping.getInputForward();
	}
}
