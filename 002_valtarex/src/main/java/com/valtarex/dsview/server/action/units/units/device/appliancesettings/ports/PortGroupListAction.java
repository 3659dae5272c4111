/*
 * Struts action that lists a unit's port groups and deletes the groups named in the form. init
 * finds the unit, checks the unit rights, sets the "unit", "readonly" and "groupPage" request
 * attributes and confirms the entityGroupView loads. completeAction reads the unit back from the
 * "unit" attribute that init set on the same request. For a delete, it first strips each group
 * from every member user's membership, then removes the group itself, stops at the first error and
 * writes one audit entry. It then builds the sorted, filtered group list for the page.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.nmm.NavigationFeatureInterface;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class PortGroupListAction extends AbstractDSViewAction
{
	private static final String TRACE_CONTEXT = "PortGroupListAction";

	private static final String ACTION_DELETE = "delete";

	/**
	 * Tested against the unit itself, unlike the domain-level rules returned by getReadRightsRule
	 * and getWriteRightsRule.
	 */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_USER_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_USER_EDIT");
	}

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
			HttpServletRequest request, boolean bInitializeForm)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DynaActionForm daf = (DynaActionForm) form;

		request.setAttribute("viewLabel", rb.getString("unit.port.group.title"));

		try
		{
			Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
			if (unit == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}
			// Without read rights on the unit the request is marked unauthorized and no attributes
			// are set, so completeAction finds no "unit".
			if (!TARGET_READ_RIGHT.test(unit))
			{
				markUnauthorized(request);
				return;
			}
			// Lacking write rights only makes the page read-only; the list is still shown.
			if (!TARGET_WRITE_RIGHT.test(unit))
			{
				request.setAttribute("readonly", Boolean.TRUE);
			}
			request.setAttribute("unit", unit);
			// a group's link opens its users where the unit's type names that page (a DSR's groups hold users), else its ports
			request.setAttribute("groupPage", ((NavigationFeatureInterface) unit.getNmm().getFeatureInterface("Navigation"))
					.isViewSupported("applianceSettings.portGroup.users") ? "view-port-group-users" : "view-port-group-targets");

			// load the EntityGroupView for this unit and check its version.
			Amp ampEntGroup = PortSettingsHelper.getAmpView(unit, "entityGroupView");
			if (ampEntGroup == null)
			{
				Trace.logError("PortGroupListAction:int", "Attempted to load EntityGroupView");
				errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
				markInError(request);
				return;
			}
			else
			{
				// A version mismatch adds an error but does not mark the request in error; the
				// "unit" attribute is already set by this point.
				if (ampEntGroup.isThereAVersionMismatch())
				{
					Trace.logError("PortGroupListAction:init",
							"Failed to load EntityGroupView");
					errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
							Amp.VERSIONMISMATCH_ERROR_KEY));
					return;
				}
			}
		}
		catch (Exception e)
		{
			// Every checked failure in the lookup is rethrown unchecked, so init never returns
			// with an exception swallowed.
			throw new RuntimeException(e);
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
			HttpServletRequest request)
	{
		return mapping.getInputForward();
	}

	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
			HttpServletRequest request)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DynaActionForm daf = (DynaActionForm) form;

		// Errors left by init skip both the delete and the list-building, so no "groups" attribute
		// is set.
		if (!errors.isEmpty())
		{
			return;
		}

		Unit unit = (Unit) request.getAttribute("unit");
		String szAction = (String) daf.get("action");
		Amp ampEntGroup = PortSettingsHelper.getAmpView(unit, "entityGroupView");
		if (ampEntGroup == null)
		{
			Trace.logError("PortGroupListAction:completeAction", "Attempted to load EntityGroupView");
			errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
		}

		if (szAction.equals(ACTION_DELETE))
		{
			// The write right is checked again here because the delete path changes the unit, even
			// though init only used it to set "readonly".
			if (!TARGET_WRITE_RIGHT.test(unit))
			{
				markUnauthorized(request);
				return;
			}
			Trace.logInfo("PortGroupListAction:completeAction", "Deleting group(s)");
			Amp ampLocalUsers = PortSettingsHelper.getAmpView(unit, "localusers");
			if (ampLocalUsers == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
				markInError(request);
				return;
			}
			Amp ampLUMod = PortSettingsHelper.getAmpView(unit, "localusermodification");
			if (ampLUMod == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
				markInError(request);
				return;
			}
			// One modification view is reused for every user: "action" is set once, and "oldName"
			// and "membership" are overwritten before each save.
			AmpValue avAction = ampLUMod.getAmpMap().getAmpValue("action");
			avAction.setValue("setEntityGroupMembership");
			AmpValue avOldUserName = ampLUMod.getAmpMap().getAmpValue("oldName");
			AmpValue avNewUserMem = ampLUMod.getAmpMap().getAmpValue("membership");

			// now start the group deletion process..
			// TODO: transaction ?

			// setup the groupAction to delete.. only need to do this once.
			AmpMap amEntGrp = ampEntGroup.getAmpMap();
			// "groupAction" is set to delete once; each group in the loop only changes
			// "groupNameObj" before saving.
			if (amEntGrp != null)
			{
				AmpValue avGrpAction = amEntGrp.getAmpValue("groupAction");
				if (avGrpAction != null)
				{
					avGrpAction.setValue("delete");
				}
			}

			// "oids" holds comma-separated group names, not numeric ids; StringTokenizer drops
			// empty tokens, so "a,,b" deletes only a and b.
			StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
			while (st.hasMoreTokens())
			{
				String szGroupName = st.nextToken();

				// first we need to remove this group from each user's
				// membership...
				List lstUsers = PortSettingsHelper.getUsersByGroup(ampLocalUsers, szGroupName);

				for (Iterator iter = lstUsers.iterator(); iter.hasNext();)
				{
					HashMap hm = (HashMap) iter.next();

					// build up the bean we wish to send..
					String szUserName = (String) hm.get("name");
					avOldUserName.setValue(szUserName);
					String szMembership = (String) hm.get("membership");

					// burst the membership and rebuild it, removing this
					// group..
					List lstTmp = new ArrayList();
					String szGroup = null;
					// Only exact, case-sensitive matches are removed, e.g. membership
					// "ops,lab,dev" with group "lab" leaves the list [ops, dev], which is then
					// joined with ",".
					StringTokenizer st2 = new StringTokenizer(szMembership, ",");
					while (st2.hasMoreTokens())
					{
						szGroup = st2.nextToken();
						// we skip over the group we wish to delete..
						if (!szGroup.equals(szGroupName))
						{
							lstTmp.add(szGroup);
						}
					}
					String szNewMembership = PortSettingsHelper.toDelimitedString(lstTmp, ",");
					avNewUserMem.setValue(szNewMembership);

					// now save!
					try
					{
						// A failed save for any user returns at once, so users saved earlier keep
						// their reduced membership and this group is never deleted.
						if (!ampLUMod.save())
						{
							errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
									"errors.amp.portgroups.change", new Object[] { szGroupName }));
							markInError(request);
							return;
						}
					}
					catch (IOException ioe)
					{
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
						markInError(request);
						return;
					}
				} // for iter

				// The name is escaped before it goes inside the quoted expression, so a quote in a
				// group name cannot end the string early. If no group matches, no delete is sent
				// and the loop carries on as if it succeeded.
				AmpMap ambGroup = AmpHelper.findBean(ampEntGroup.getAmpMap().getBeanMap(
						"groups"), "${name=='" + escapeELString(szGroupName) + "'}");
				if (ambGroup != null)
				{
					AmpValue avGNObj = ampEntGroup.getAmpMap().getAmpValue("groupNameObj");
					avGNObj.setValue(szGroupName);
					try
					{
						if (!ampEntGroup.save())
						{
							errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
									"errors.amp.portgroups.delete", new Object[] { szGroupName }));
						}
					}
					catch (IOException ioe)
					{
						Trace.logError("PortGroupListAction:completeAction",
								"Attempted to delete groups from EntityGroup", ioe);
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
					}
				}

				// Checked after every group: groups finished earlier stay deleted, the rest are
				// skipped, and no audit entry is written.
				if (!errors.isEmpty())
				{
					markInError(request);
					return;
				}

			} // while st
			try
			{
				// One entry per request, carrying only the unit name, however many groups were
				// deleted. A logging failure is only traced, so the delete still counts as done.
				AuditLogService.log(User.getThreadUser().getActiveDomain(),
						AuditEvent.EVENT_UNIT_PORTGROUP_DELETED, unit, User.getThreadUser()
								.getName(), new String[] { unit.getName() });
			}
			catch (Exception sqle)
			{
				Trace.logError("PortGroupListAction:completeAction", "AuditLog service failed", sqle);
			}
		} // if delete

		// GET PORT GROUP
		List lstGroups = new ArrayList();
		List lstPorts = new ArrayList();
		ActionUtils.CustomView cv = ActionUtils.getCustomView("unit.port.group");
		StringTokenizer st = new StringTokenizer(cv.getFields(), ",");
		StringBuffer sb = new StringBuffer();
		// Re-joins the custom view's fields, dropping empty entries, e.g. "type,,count" becomes
		// "type,count".
		while (st.hasMoreTokens())
		{
			String szToken = st.nextToken();
			sb.append(szToken);
			if (st.hasMoreTokens())
			{
				sb.append(",");
			}
		}
		// "name" is always put first in the filter fields, even when the view does not list it as
		// a column.
		String szFilterFields = "name," + sb.toString();
		request.setAttribute("viewColumns", sb.toString());
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

		// setup our sort
		String szSort = ActionUtils.getParameter(request, "sort", "name");
		request.setAttribute("sort", szSort);

		// Fetched after any delete, so the page shows the list after the change.
		lstGroups = PortSettingsHelper.getGroupsByType(unit, "all");
		if (lstGroups == null)
		{
			Trace.logError("PortGroupListAction:completeAction", "Could not get groups.");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
			// On failure "groups" is still set, but to null, and the error is shown instead of a
			// list.
			markInError(request);
		}
		else
		{
			lstGroups = ActionUtils.getFilteredList(request, lstGroups, szSort, szFilterFields);

		}
		request.setAttribute("groups", lstGroups);

	}

	/**
	 * Puts a backslash before each backslash, single quote and double quote, e.g. O'Brien becomes
	 * O\'Brien; other characters are copied unchanged.
	 */
	private static String escapeELString(String szValue)
	{
		StringBuffer sb = new StringBuffer(szValue.length());
		for (int i = 0; i < szValue.length(); i++)
		{
			char c = szValue.charAt(i);
			if (c == '\\' || c == '\'' || c == '"')
			{
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
