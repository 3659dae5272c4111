/*
 * Builds a two-level custom-field branch of the units tree: the first level lists accessible
 * custom0 values, and each value node lists its accessible custom1 values plus an "all" entry. The
 * view name used for the lookups comes from the TypeMapping for the custom view type; the root
 * methods and the second level's getChild each look it up afresh. First-level keys are the raw
 * values, while second-level keys are "all" or "c" plus the custom1 value, and each level's
 * getChildNames yields the keys its getChild accepts. Adding a unit to a value or subvalue node
 * writes the matching custom fields and saves the unit through the caller's transaction.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.BasicElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.DynamicUnitGroup;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CustomFieldNode implements UnitElementViewNode
{
	public CustomFieldNode()
	{

	}

	public int getViewMemberType()
	{
		return -1;
	}

	public String getLabel(String szView)
	{
		try {
			TypeMapping viewMap = TypeMapping.findTypebyExternalValue(
			        TypeMapping.VIEW_TYPE,
			        Views.UNIT_CUSTOM_VIEW,
			        0);

			String szVName = viewMap.getInternalValue() + "";
			Views shView = Views.find(
			        "m_szName = ?",
			        new Object[] { szVName });

			// The view's name resource with suffix "1" labels this root; any exception from the
			// lookup chain falls back to a fixed resource key.
			return DSViewI18n.getResourceBundle().getString(shView.getNameResource() + "1");
		}
		catch(Exception ex) {
			return DSViewI18n.getResourceBundle().getString("nav.units.units.main.views.customfield1");
		}

	}

	public ElementView getElementView()
	{
		return null;
	}
	
	public void addUnitToView(TransactionManager tzm, Unit unit) {}
	
	public ElementViewNode getChild(String szKey, String szView)
	{
		try {
			TypeMapping viewMap = TypeMapping.findTypebyExternalValue(
			        TypeMapping.VIEW_TYPE,
			        Views.UNIT_CUSTOM_VIEW,
			        0);

			String szVName = viewMap.getInternalValue() + "";

			// The key is the custom0 value itself with no prefix, e.g. key "Rack A" finds the
			// group for that value in the active domain's view; inaccessible values and database
			// failures give null.
			DynamicUnitGroup dug = DynamicUnitGroup.getViewTypes(
			        User.getThreadUser().getActiveDomain(),
			        szVName,
			        szKey);

			if(dug != null && dug.isAccessible(User.getThreadUser()))
				return new SubCustomFieldViewNode(szKey, dug);
			else
				return null;
		}
		catch(SQLException sqle) {
			return null;
		}
	}

	public Collection getChildNames(String szView)
	{
		ArrayList ret = new ArrayList();

		try {
			TypeMapping viewMap = TypeMapping.findTypebyExternalValue(
			        TypeMapping.VIEW_TYPE,
			        Views.UNIT_CUSTOM_VIEW,
			        0);

			String szVName = viewMap.getInternalValue() + "";

			Iterator iter = DynamicUnitGroup.getViewTypes(
			        User.getThreadUser().getActiveDomain(),
			        szVName).iterator();

			while(iter.hasNext()) {
				DynamicUnitGroup dug = (DynamicUnitGroup) iter.next();

				// Names are added unprefixed so they match what getChild expects; unlike the
				// second level, this list has no "all" entry.
				if(dug != null && dug.isAccessible(User.getThreadUser()))
					ret.add(dug.getName());
			}
		}
		catch(SQLException sqle) {}

		Collections.sort(
		        ret,
		        new Comparator() {
			        Collator m_collator = DSViewI18n.getCollator();

			        public int compare(Object obj1, Object obj2)
			        {
				        // Compares the raw names with the locale collator.
				        return m_collator.compare(obj1, obj2);
			        }
		        });

		return Collections.unmodifiableList(ret);
	}

	private static class SubCustomFieldViewNode implements UnitElementViewNode
	{
		private String m_szKey;
		/**
		 * Group for this custom0 value; the node exposes no element view itself and uses this only
		 * for its "all" child.
		 */
		private ElementView m_ev;

		public SubCustomFieldViewNode(String szKey, ElementView ev)
		{
			m_szKey = szKey;
			m_ev = ev;
		}

		public int getViewMemberType()
		{
			return -1;
		}

		public String getLabel(String szView)
		{
			return m_szKey;
		}

		public ElementView getElementView()
		{
			return null;
		}

		public void addUnitToView(TransactionManager tzm, Unit unit) throws SQLException
		{
			// Placing a unit at this level sets only custom0, leaving custom1 as it was, and saves
			// through tzm.
			unit.setCustom0(m_szKey);
			unit.save(tzm);
		}
		
		public ElementViewNode getChild(String szKey, String szView)
		{
			try {
				TypeMapping viewMap = TypeMapping.findTypebyExternalValue(
				        TypeMapping.VIEW_TYPE,
				        Views.UNIT_CUSTOM_VIEW,
				        0);

				String szVName = viewMap.getInternalValue() + "";
				Views shView = Views.find(
				        "m_szName = ?",
				        new Object[] { szVName });

				// The "all" child shows every unit of this custom0 value, labeled by the view's
				// name resource plus "2.all"; any key not starting with "c" gives null.
				if(szKey.equals("all"))
					return new BasicElementViewNode(shView.getNameResource() + "2.all", true, m_ev, false);
				else if(szKey.charAt(0) != 'c')
					return null;

				try {
					// Looks up the custom1 group beneath this custom0 value, e.g. key "cShelf 3"
					// under m_szKey "Rack A" means custom0 "Rack A" and custom1 "Shelf 3".
					DynamicUnitGroup dug = DynamicUnitGroup.getSubCustomField(
					        User.getThreadUser().getActiveDomain(),
					        m_szKey,
					        szKey.substring(1));

					if(dug != null && dug.isAccessible(User.getThreadUser())) {
						final String szCustom1 = szKey.substring(1);

						// The membership function sets both custom fields so that a unit added
						// here lands in exactly this subgroup.
						return new BasicUnitElementViewNode(szCustom1, false, dug, false, szVName, new BasicUnitElementViewNode.MembershipFunction() {
							public void addUnitToView(TransactionManager tzm, Unit unit) throws SQLException
							{
								unit.setCustom0(m_szKey);
								unit.setCustom1(szCustom1);
								unit.save(tzm);
							}
						});
					}
				}
				catch(SQLException sqle) {
				}

				return null;
			}
			catch(Exception ex) {
				// Every exception, including a failed view lookup or an empty key, ends here as
				// null.
				return null;
			}

		}

		public Collection getChildNames(String szView)
		{
			boolean bAllAccessible = false;
			ArrayList ret = new ArrayList();

			try {
				Iterator iter = DynamicUnitGroup.getSubCustomFields(
				        User.getThreadUser().getActiveDomain(),
				        m_szKey).iterator();

				while(iter.hasNext()) {
					DynamicUnitGroup dug = (DynamicUnitGroup) iter.next();

					if(dug != null && dug.isAccessible(User.getThreadUser())) {
						// Any accessible subfield enables "all", even one with an empty name that
						// gets no entry of its own.
						bAllAccessible = true;

						if(dug.getName().length() != 0)
							ret.add("c" + dug.getName());
					}
				}
			}
			catch(SQLException sqle) {}

			Collections.sort(
			        ret,
			        new Comparator() {
				        Collator m_collator = DSViewI18n.getCollator();

				        public int compare(Object obj1, Object obj2)
				        {
					        return m_collator.compare(obj1, obj2);
				        }
			        });

			// Inserted after sorting so "all" leads the list.
			if(bAllAccessible)
				ret.add(0, "all");

			return Collections.unmodifiableList(ret);
		}
	}
}
