/*
 * Edits which units belong to a unit group. init loads the group named by the oid field into the
 * request and checks that the caller may edit it. When the action is SAVE, completeAction replaces
 * the group's membership with the comma-separated unit oids in the units field. It then builds the
 * units that may be offered and fills units with the current members. The offered units are the
 * active domain's units, minus external units in category 3 and minus units held by another
 * exclusive group; for an exclusive group, each name is prefixed with a count of the unit's
 * mappings.
 */
package com.valtarex.dsview.server.action.units.group;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import net.sf.ehcache.CacheManager;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AssignMembersGroupAction extends AbstractDSViewAction
{
	@Inject
	protected static TransactionManager transaction;
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		Trace.logInfo("AssignMembersGroupAction", "In init");
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			// The oid field must hold a Long. A missing group is reported as not found and returns
			// before any rights check.
			Long lOid = (Long) daf.get("oid");
			UnitGroup unitGroup = UnitGroup.find(lOid.longValue());

			if ( unitGroup == null )
			{
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unitgroups.notfound"));
				markInError(request);
				return;
			}

			request.setAttribute("unitGroup", unitGroup);

			// Only type 1 goes through the owner check; every other type falls to the
			// domain-rights check.
			int nUnitGroupType = unitGroup.getType(transaction);
			// type 1: personal unit group
			if ( nUnitGroupType == 1 )
			{
				//Only allow user to edit their own private unit group
				if ( unitGroup.getOwnerId() != User.getThreadUser().getOid() )
				{
					Trace.logInfo("AssignMembersGroupAction", "Unit group does not belong to user");
					markUnauthorized(request);
				}
			}
			else
			{
				Rights userDomainRights = User.getThreadUser().getDomainRights();

				// shared groups need domain rights 14 and 15
				if ( !userDomainRights.hasRight(14) ||
						! userDomainRights.hasRight(15) )
					markUnauthorized(request);
			}

		}
		catch (SQLException sqle)
		{
			Trace.logError("AssignMembersGroupAction", "Got SQLException ", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
					"errors.db"));
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		// Does nothing else here; saving and listing both happen in completeAction.
		return mapping.getInputForward();
	}

	public void completeAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;

		String szAction = (String) daf.get("action");

		if (szAction.equals("SAVE"))
		{
			// After saving, the Unit.FindKey cache is flushed whether or not the save added an
			// error.
			saveUnitGroupInfo(mapping, form, errors, request);
			//flush the ehcache for Unit find
			CacheManager.getInstance().getCache("Unit.FindKey").flush();
		}

		try
		{
			List list = ActionUtils.getList(request, Unit.class, "m_lDomainId = ?", new Object[] {
					new Long(User.getThreadUser().getActiveDomainId()) }, null, null, true);

			// External category-3 units are dropped first, then units held by other exclusive
			// groups.
			List unitList = filterListWithNoCategoryCascade(list);

			UnitGroup unitGroup = (UnitGroup) request.getAttribute("unitGroup");

			HashMap availableUnits = new HashMap();
			List nonExclsvUnitList = filterListWithExclusiveMembership(unitList,unitGroup);
			HashMap hmUnitsMap = new HashMap();
			// Counts are built only for an exclusive group; for any other group the map stays
			// empty and names are shown plain.
			if(unitGroup.isExclusive()){
				hmUnitsMap = getUnitGroupsAsMap(nonExclsvUnitList,unitGroup);
			}
			Integer size = null;
			//add all remaining units to the availableUnits list.
			for (Iterator iter = nonExclsvUnitList.iterator(); iter.hasNext();)
			{
				CachingBeanWrapper obj = (CachingBeanWrapper) iter.next();
				Unit unit = (Unit)obj.getBean();
				String szName = unit.getName();

				// For an exclusive group every offered unit has an entry, so a unit with no
				// mappings shows as "(0) Name" and a unit with two mappings to other groups shows
				// as "(2) Name".
				if((size = (Integer)hmUnitsMap.get(unit.getOid())) != null){
					availableUnits.put(new Long(unit.getOid()), "(" + size + ") "+ szName);
				}else {
					availableUnits.put(new Long(unit.getOid()), szName);
				}

			}

			request.setAttribute("availableUnits",
					new ValueSortedSet(DSViewI18n.getLocale(), availableUnits));

			StringBuffer sb = new StringBuffer();

			// The units field is rebuilt from the group's stored members, so members 7 and 9 give
			// "7,9".
			for (Iterator iter = unitGroup.getUnitsViaUnitGroupMapping().iterator(); iter.hasNext();)
			{
				Unit unit = (Unit) iter.next();
				sb.append(unit.getOid());
				sb.append(',');
			}

			if ( sb.length() > 0 )
				sb.setLength(sb.length() - 1); // trim trailing comma


			daf.set("units", sb.toString());
		}
		catch (SQLException ex)
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		}
	}

	private void saveUnitGroupInfo(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			transaction.begin();
			UnitGroup unitGroup = (UnitGroup) request.getAttribute("unitGroup");


			// All of the group's current unit mappings are deleted first, so the submitted list
			// replaces the membership rather than adding to it; an empty units field leaves the
			// group with no units.
			UnitGroupMapping.deleteAllUnitMappingsByUnitGroup(transaction, unitGroup);
			String szUnitOids = (String) daf.get("units");
			StringTokenizer st = new StringTokenizer(szUnitOids, ",");
			while ( st.hasMoreTokens() )
			{
				long lUnitOId = Long.parseLong(st.nextToken());
				Unit unit = Unit.find(transaction, lUnitOId);

				// Oids that match no unit are skipped.
				if (unit != null)
				{
					// if we are in an exclusive group and this unit is already in a group then
					// we delete all mappings for it. If it wasn't in this group then it will
					// no longer be in any other groups. Otherwise it won't have any mappings to delete
					if (unitGroup.isExclusive() && unit.isInAnyUnitGroup())
						UnitGroupMapping.deleteAllByUnit(unit);

					UnitGroupMapping ugm = GlobalInjectService.getService(UnitGroupMapping.class);
					ugm.setUnit(unit);
					ugm.setUnitGroup(unitGroup);
					ugm.save(transaction);
				}
			}

			// One audit entry covers the whole change and is logged after all mappings are saved.
			AuditLogService.log(User.getThreadUser().getDomain(), AuditEvent.EVENT_UNIT_GROUP_MODIFIED,
					User.getThreadUser().getName(), new String[] { unitGroup.getName() });
		}
		catch (SQLException sqle)
		{
			Trace.logError("AssignMembersGroupAction", "Got SQLException ", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
					"errors.db"));
			transaction.setRollbackOnly();
		}
		finally {
			transaction.end();
		}
	}

	/**
	 * Maps each unit oid to its number of group mappings, minus one when its first mapping is to
	 * this group. For example, a unit with three mappings whose first is to this group maps to 2;
	 * if this group comes second in its list, it maps to 3.
	 */
	public static HashMap getUnitGroupsAsMap(List nonExclsvUnitList, UnitGroup unitGroup) throws SQLException{

		HashMap hmUnits = new HashMap();
		for(Iterator unitIter = nonExclsvUnitList.iterator();unitIter.hasNext();){
			CachingBeanWrapper thisObj = (CachingBeanWrapper)unitIter.next();
			Unit thisUnit = (Unit)thisObj.getBean();
			List ugMapping = thisUnit.getUnitGroupMappings();
			Iterator ugmapIter = ugMapping.iterator();
			// only the first mapping is checked against this group
			if(ugmapIter.hasNext()){
				UnitGroupMapping ugm = (UnitGroupMapping)ugmapIter.next();

				if(ugm.getUnitGroup().equals(unitGroup)){
					hmUnits.put(thisUnit.getOid(),((thisUnit.getUnitGroupMappings().size()) - 1));
				} else{
					hmUnits.put(thisUnit.getOid(),((thisUnit.getUnitGroupMappings().size())));
				}
			} else {
				hmUnits.put(thisUnit.getOid(),((thisUnit.getUnitGroupMappings().size())));
			}
		}
		return hmUnits;
	}

	/**
	 * Removes from unitList, in place, every unit mapped to an exclusive group other than
	 * unitGroup, and returns that same list. Only units that are members of some other exclusive
	 * group are inspected. A database error on one unit is logged and that unit is kept.
	 */
	public static List filterListWithExclusiveMembership(List unitList,UnitGroup unitGroup) throws SQLException{

		Set remList = new HashSet();

		// Every exclusive group is fetched; the target group itself is skipped when members are
		// collected.
		List unitGroups = UnitGroup.findAll("m_byExclusive = ?",Boolean.valueOf(true));

		List ExclusiveListUnits = new ArrayList();
		//List of units where the exclusive group exists on the unit's ufgm.
		for(Iterator groupIterator = unitGroups.iterator();groupIterator.hasNext();){

			UnitGroup ExclusiveGroup =(UnitGroup) groupIterator.next();
			if(ExclusiveGroup != null){
				if(!ExclusiveGroup.equals(unitGroup)){
					ExclusiveListUnits.addAll(ExclusiveGroup.getUnitMembers());    		 
				}

			}
		}
		//For each unit selected in the All Units list/unitList.
		//Check if the unit appears within a list of Exclusive buckets.
		//If so, get the unit's list of UnitGroupMappings.
		//If size>0,iterate on each UnitGroupMapping to see if the Unit is a part of any Exclsv bucket.
		//If so, add the cached object to the remList.
		//The above step only to filter non-exclusive units from the list of units.
		for(Iterator unitIterator = unitList.iterator();unitIterator.hasNext();){
			CachingBeanWrapper obj = (CachingBeanWrapper)unitIterator.next();
			Unit theUnit = (Unit)obj.getBean();
			if(ExclusiveListUnits.contains(theUnit)){
				try{
					List ugmlist = theUnit.getUnitGroupMappings();
					if(ugmlist.size()>0){
						for(Iterator ugmiter = ugmlist.iterator();ugmiter.hasNext();){
							UnitGroupMapping ugm = (UnitGroupMapping) ugmiter.next();
							if(ugm.getUnitGroup() != null){
								if((ugm.getUnitGroup().isExclusive()) && (!ugm.getUnitGroup().equals(unitGroup))){
									remList.add(obj);
								}
							}

						}
					}
				}catch(SQLException sqle){
					Trace.logError("AssignMembersGroupAction:filterListWithExclusiveMembership", "SQLException ", sqle);
				}
			}
		}
		// remove the units within exclusive groups from the non-exclusive list.
		unitList.removeAll(remList);

		return unitList;
	}


	/**
	 * Returns a new list holding each kept element in its original form, either a Unit or a
	 * CachingBeanWrapper around one; elements of any other type are dropped.
	 */
	public static List filterListWithNoCategoryCascade(List list) throws SQLException {
		List listUnits = new ArrayList();

		for (Iterator iter = list.iterator(); iter.hasNext();)
		{
			Object unitObj = iter.next();
			Unit unit = null;
			if (unitObj instanceof  Unit)
				unit = (Unit) unitObj;
			else if (unitObj instanceof CachingBeanWrapper)
				unit = (Unit) ((CachingBeanWrapper) unitObj).getBean();

			if (unit != null  //leave out units in category 3 whose type is external
					&& !(unit.findCategory(3)
							&& TypeMapping.isExternalType(TypeMapping.UNIT_TYPE, unit.getUnitType(),
								-1L)))
				listUnits.add(unitObj);
		}
		return listUnits;
	}
}
