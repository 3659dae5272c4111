/*
 * Builds the choice list for the wizard page where a unit group is picked for a scheduled task.
 * init maps group oids to display labels. For some selected task numbers it first adds a synthetic
 * entry keyed ALL_GROUP_OID. It then adds sub groups of the first tree root that pass access and
 * membership checks, and every sub group of the second root. Labels come from getDataHierarchy,
 * which turns the group tree into slash-joined ancestor paths, and the finished map is published
 * on the request as availableUnitGroups.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.group.views.TopologyViewUnitGroupListProducer;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SelectUnitGroupPage extends WizardPage
{

	/**
	 * Key of the synthetic entry placed among the real groups. init adds it only for task numbers
	 * 4, 5, 6, 8, 10, 14, 15 and 16, with one of three labels, and adds nothing for any other
	 * task.
	 */
	public static final long ALL_GROUP_OID = -1;

	@Override
	public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
	{

		ResourceBundle rb = DSViewI18n.getResourceBundle();
		HashMap hmUnitGroups = new HashMap();
		Integer nSelectedTask;

		// setup the set of unit groups
		nSelectedTask = (Integer) waf.get("selectedTask");
		if ((nSelectedTask.intValue() == 6) )
		{
			hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.need.migration"));
		}
		else if ((nSelectedTask.intValue() == 8) || (nSelectedTask.intValue() == 4)
		        || (nSelectedTask.intValue() == 14) || (nSelectedTask.intValue() == 15)
		        || (nSelectedTask.intValue() == 16))
		{
			hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.all.appliances"));
		}
		else if ((nSelectedTask.intValue() == 5) || (nSelectedTask.intValue() == 10))
		{
			hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.all.tds"));
		}

		// Get all of the unit groups that are sub groups in the top groups.
		User user = User.getThreadUser();

		//Getting the data with hierarchical data structure and find the parent.
		String szFilterFields = "name";
		String szSort = ActionUtils.getParameter(request, "sort", "name");
		ElementViewNode evn = ElementViewHelper.getElementViewNode("unitgroups.root");
		// The returned list is read as root GroupNodes: index 0 is walked as the global tree and
		// index 1 as the personal tree, and each walk is skipped when that index is absent.
		List list = TopologyViewUnitGroupListProducer.produceList(request, evn, szSort, szFilterFields, errors);
		// Computed once over every root, so both loops below can look up any group's label by its
		// oid.
		HashMap hParentPath = getDataHierarchy(list);
		if (list.size() > 0)
		{
			
			TopologyViewUnitGroupListProducer.GroupNode globalNode = (TopologyViewUnitGroupListProducer.GroupNode) list.get(0);
			Iterator iter = globalNode.getFlattenedList().iterator();
			while (iter.hasNext())
			{
				TopologyViewUnitGroupListProducer.GroupNode node = (TopologyViewUnitGroupListProducer.GroupNode) iter.next();
				if (node.getLevel() > 1) //it's a sub group
				{
					UnitGroup unitGroup = node.getUnitGroup();
					try
					{
						// Only add groups that the user has access rights to
						// and that is not the 'Unassigned" UnitGroup and has
						// UnitMembers.
						if (unitGroup.hasAccessibleUnit(user) && !unitGroup.isUnassigned() && (unitGroup.getUnitMembers() != null) && (unitGroup.getUnitMembers().size() > 0))
						{
							// The label is the path built by getDataHierarchy; an oid missing from
							// that map is stored with a null label.
							hmUnitGroups.put(new Long(unitGroup.getOid()), hParentPath.get(unitGroup.getOid()));
						}
					}
					catch (SQLException e)
					{
						// A database failure on one group records an error and the loop moves on,
						// so the list is still built from the groups that could be checked.
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
					}
				}
			}
		}
		
		// Get all of the Personal unit groups except "My Personal".
		if (list.size() > 1)
		{
			TopologyViewUnitGroupListProducer.GroupNode personalNode = (TopologyViewUnitGroupListProducer.GroupNode) list.get(1);
			Iterator iter = personalNode.getFlattenedList().iterator();
			while (iter.hasNext())
			{
				TopologyViewUnitGroupListProducer.GroupNode node = (TopologyViewUnitGroupListProducer.GroupNode) iter.next();
				if (node.getLevel() > 1) //it's a sub group
				{
					UnitGroup unitGroup = node.getUnitGroup();
					// Unlike the global tree, personal sub groups are added without the access,
					// unassigned or membership checks.
					hmUnitGroups.put(new Long(unitGroup.getOid()), hParentPath.get(unitGroup.getOid()));
				}
			}
		}

		// Now set the list of available unit groups in the page's view
		request.setAttribute("availableUnitGroups", new ValueSortedSet(DSViewI18n.getLocale(), hmUnitGroups));

	}

	/*
	 * getDataHierarchy method will set the data hierarchical.
	 */
	public HashMap getDataHierarchy(List list)
	{
		String szParentTemp = "";
		List lFlattenedList = new ArrayList();
		HashMap hParentPath = new HashMap();
		try
		{
			for (Iterator iterNode = list.iterator(); iterNode.hasNext();)
			{
				TopologyViewUnitGroupListProducer.GroupNode element = (TopologyViewUnitGroupListProducer.GroupNode) iterNode.next();
				lFlattenedList = element.getFlattenedList();
				// One slot per level: slot i holds the most recent name seen at depth i. The array
				// is rebuilt for each root.
				String[] lParentList = new String[lFlattenedList.size() + 1];
				lParentList[element.getLevel()] = element.getName();

				Iterator iterFlat = lFlattenedList.iterator();
				while (iterFlat.hasNext())
				{
					TopologyViewUnitGroupListProducer.GroupNode gn = (TopologyViewUnitGroupListProducer.GroupNode) iterFlat.next();
					lParentList[gn.getLevel()] = gn.getName();
					int iCountToken;
					szParentTemp = "";
					// The path joins names from level 2 up to the node's parent, so levels 0 and 1
					// never appear. A level-4 node under A (level 2) and B (level 3) gets
					// "A/B/name", and a level-2 node gets just its own name. Slots are only
					// overwritten, never cleared, so the path is right when a parent precedes its
					// children in the flattened list.
					for (iCountToken = 2; iCountToken < gn.getLevel(); iCountToken++)
					{
						szParentTemp += lParentList[iCountToken] + "/";
					}
					hParentPath.put(new Long(gn.getOid()), szParentTemp + gn.getName());

				}//while this node closing

			}//main while closing

		}
		catch (Exception e)
		{
			// Any exception is only logged; the map built so far is returned, so groups after the
			// failure get no label.
			Trace.logError("SelectUnitGroupPage:getDataHierarchy ", "Exception in getDataHierarchy", e);
		}
		return hParentPath;
	}

}
