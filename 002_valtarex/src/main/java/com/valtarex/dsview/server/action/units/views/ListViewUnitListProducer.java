/*
 * Builds the display rows for a unit list view. Units from the element view's members are screened
 * by managed state and wrapped in DisplayNode with a category, blade card and port. The rows then
 * pass through the request's sort and filter and, unless hidden units are requested, the user's
 * hidden-unit filter. DisplayNode extends the caching bean wrapper so that "category", "bladecard"
 * and "port" can be read by key like any bean property.
 */
package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.HiddenUnitMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Profiler;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

class ListViewUnitListProducer {

	static List produceList(String szView, HttpServletRequest request, ElementViewNode evn, String szSort,
			String szFilterFields, boolean bShowHidden, boolean bGetDescendants, ActionErrors errors) {

		String szBladeCard = null;
		Profiler pf = new Profiler("ProduceList", 2);
		Collection tmpItems = evn.getElementView().getMembers(bGetDescendants, szView);
		List items = new ArrayList(tmpItems.size());
		Collator collator = DSViewI18n.getCollator();
		Iterator iter = tmpItems.iterator();
		while (iter.hasNext()) {
			Object objItem = iter.next();
			Unit unit = (Unit) objItem;

			int nCategory = -1;
			int nPort = -1;
			// Reset for each unit so a blade card from the previous unit is not carried over.
			szBladeCard = null;
			// A database error on any unit check leaves that unit out of the list while the rest
			// continue.
			try {

				// view "6" lists unmanaged appliances, all other views list
				// managed units
				boolean isAccessible = (!"6".equals(szView) && (!unit
						.isUnManaged())) || "6".equals(szView) && unit.isUnManaged() && unit.isAppliance();

				if (isAccessible) {

					// The branches are tested in order, so a unit that is only a cascade gets
					// category 3 even if it is also a target device; a computer card that is also
					// a cascade device falls through to the later tests.
					if (unit.isOnlyCascade()) {
						nCategory = 3;
					} else if (unit.isComputerCard() && !unit.isCascadeDevice()) {
						nCategory = 2;

						// For a computer card, the user port of the connection on its target side
						// becomes the blade card; with no such connection the blade card stays
						// null and the port stays -1.
						UnitConnection uc = UnitConnection.findByTargetSideUnitId(unit.getOid());
						if (uc != null) {
							String szPort = null;

							szBladeCard = String.valueOf(uc.getUserPort());
						}
					} else if (unit.isTargetDevice()) {
						nCategory = 2;
					} else if (unit.isController()) {
						nCategory = 101;
					} else {
						nCategory = 1;
					}

					try {
						if (szBladeCard != null && szBladeCard.length() > 0) {
							// Example: user port 4 gives blade card "4" and port 4; if parsing
							// fails the port stays -1.
							nPort = Integer.valueOf(szBladeCard).intValue();
						}

					} catch (Exception ex) {

					}
					items.add(new DisplayNode(objItem, collator, nCategory, szBladeCard, nPort));

				}
			} catch (SQLException sqlexx) {

			}
		}

		List itemList = ActionUtils.getFilteredList(request, items, szSort, szFilterFields);

		// Hidden-unit filtering runs on the already sorted and filtered list; a database error
		// here adds a global "errors.db" error and the list is still returned.
		if (!bShowHidden) {
			User user = User.getThreadUser();
			try {
				HiddenUnitMapping.filterList(user, itemList);
			} catch (SQLException sqle) {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			}
		}

		pf.displayDuration();

		return itemList;
	}

	public static class DisplayNode extends CachingBeanWrapper {

		private int m_nCategory;
		private int m_nPort;
		private String m_szBladeCard;

		public DisplayNode(Object bean, Collator collator, int nCategory, String szBladeCard, int nPort) {
			super(bean, collator);
			m_nCategory = nCategory;
			m_szBladeCard = szBladeCard;
			m_nPort = nPort;
		}

		/**
		 * The three display keys are answered from this node, with ints autoboxed; any other key
		 * goes to the wrapped bean through the superclass.
		 */
		public Object get(Object szKey) {
			if (szKey.equals("category")) {
				return getCategory();
			} else if (szKey.equals("bladecard")) {
				return getBladeCard();
			} else if (szKey.equals("port")) {
				return getPort();
			}

			return super.get(szKey);
		}

		public int getCategory() {
			return m_nCategory;
		}

		public String getBladeCard() {
			return m_szBladeCard;
		}

		public int getPort() {
			return m_nPort;
		}
	}

}
