/*
 * Runs a two-page wizard that links one unit to another through a new relationship connection.
 * InitConnWizardPage takes the unit oid from the form, or from the "oid" request parameter when
 * the form has none. It writes that oid back to the form and exposes the unit and a navigation key
 * on the request. SelectConnUnitWizardPage offers the units from UnitHelper that are not yet the
 * target side of a logical relation. On Next it saves a connection from the stored unit (user
 * side) to the chosen unit (target side) and writes an audit entry, so the init page must run
 * first to put "oid" on the form.
 */
package com.valtarex.dsview.server.action.units.appliance;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class AddRelationConnWizard extends WizardAction {
	/**
	 * Initialize the unit information in the wizard action form
	 */
	public static class InitConnWizardPage extends WizardPage {
		@Override
		public void init(HttpServletRequest request, WizardActionForm waf,
				ActionErrors errors) {
			Trace.logInfo("AddRelationConnWizard$InitConnWizardPage:init",
					"In init");

			// The form must hold "isFlex", because a null value fails when it is unboxed; the flag
			// only chooses which navigation key the page highlights.
			boolean isFlex = (Boolean) waf.get("isFlex");
			String navLocation = "units.units.device.applianceConnectionsFlex";
			if (!isFlex) {
				navLocation = "units.units.device.applianceConnections";
			}
			request.setAttribute("navLocation", navLocation);

			// An oid already on the form takes precedence over the request parameter, so later
			// wizard steps keep the unit they started with.
			Long LOid = (Long) waf.get("oid");

			if (LOid == null) {
				String szOid = request.getParameter("oid");
				LOid = new Long(szOid);
			}

			// Storing the oid on the form is what lets SelectConnUnitWizardPage.navigate know the
			// user-side unit.
			waf.set("oid", LOid);
			
			Unit unit = null;

			try {
				unit = Unit.find(LOid.longValue());
			} catch (SQLException sqle) {
				Trace.logError(
						"AddRelationConnWizard$InitConnWizardPage:navigate",
						"Init failed!", sqle);
				errors
						.add(ActionErrors.GLOBAL_ERROR, new ActionError(
								"errors.db"));
			} catch (NumberFormatException nfe) {
				Trace.logError(
						"AddRelationConnWizard$InitConnWizardPage:navigate",
						"Init failed!", nfe);
				errors
						.add(ActionErrors.GLOBAL_ERROR, new ActionError(
								"errors.db"));
			}

			// The unit is still null here when the lookup failed, and the page renders with the
			// errors that were added.
			request.setAttribute("item", unit);
		}
	}

	/**
	 * Display a list of units for the most appropriate selectable
	 * relationshipconnection target type
	 */
	public static class SelectConnUnitWizardPage extends WizardPage {
		public SelectConnUnitWizardPage() {
		}

		@Override
		public void init(HttpServletRequest request, WizardActionForm waf,
				ActionErrors errors) {
			// Maps each offered unit's oid to its name; the map is wrapped in a ValueSortedSet
			// with the current locale for the selection list.
			HashMap hmUnits = new HashMap();

			try {
				List listOfUnits = UnitHelper
						.getUnitsForRelationshipConnection();

				Iterator iter = listOfUnits.iterator();

				while (iter.hasNext()) {
					Unit unit = (Unit) iter.next();
					
					// A unit that is already the target of any logical relation connection is left
					// out, so a unit is never offered twice as a relation target.
					List ucList = UnitConnection.findAllByTargetSideUnit(unit);
					
                    boolean hasRelationConn = false;
                    Iterator iter2 = ucList.iterator();

                    while (iter2.hasNext()) {
                        UnitConnection uc = (UnitConnection) iter2.next();

                        // 21 is the relationship connection type
                        if (uc.getType() == UnitConnection.TYPE_LOGICAL_RELATION) {
                            hasRelationConn = true;
                            break;
                        }
                    }
										
					if (!hasRelationConn)
					{
						hmUnits.put(new Long(unit.getOid()), unit.getName());
					 
					}
				}

			} catch (SQLException sqle) {

				// A database failure is only logged, so the list holds the units collected before
				// the failure and the page still renders.
				Trace.logError(
						"AddRelationConnWizard$SelectConnUnitWizardPage:init",
						"Got SQLException: " + sqle);

			}

			// The flag is passed as the string "true" or "false".
			request.setAttribute("isEmpty", Boolean
					.toString(hmUnits.isEmpty()));

			waf.set("availableUnits", new ValueSortedSet(DSViewI18n
					.getLocale(), hmUnits));
		}

		public String navigate(String szDir, HttpServletRequest hsr,
				WizardActionForm waf, ActionErrors ae) {
			Trace.logInfo(
					"AddRelationConnWizard$SelectConnUnitWizardPage:navigate",
					"In navigate");

			// Only the Next direction creates a connection; every other direction goes straight to
			// the base navigation.
			if (szDir.equals(NAV_NEXT)) {
				// The selected unit oid arrives as a string from the page, while "oid" is the Long
				// stored by InitConnWizardPage.
				String szSelectedUnitOid = (String) waf.get("selectedUnit");
				Long lUnitOid = (Long) waf.get("oid");

				try {
					UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
					uc.setType(21);

					// Both sides get relationship type 1 and the same localized label from
					// units.relationship.type.1.
					uc.setTargetSideRelationshipType(1);
					uc.setUserSideRelationshipType(1);

					String szPortLabel = DSViewI18n.getResourceBundle()
							.getString("units.relationship.type.1");

					uc.setUserPortLabel(szPortLabel);

					uc.setTargetPortLabel(szPortLabel);

					// The id is the two oids joined with no separator, target first: a selection
					// of 12 for unit 345 gives "12345".
					uc.setConnectionId(szSelectedUnitOid + lUnitOid.toString());

					// A non-numeric selection throws NumberFormatException here, which the
					// SQLException handler does not catch.
					long targetSideOid = new Long(szSelectedUnitOid)
							.longValue();
					Unit targetUnit = Unit.find(targetSideOid);
					uc.setTargetSideUnit(targetUnit);

					long userSideOid = lUnitOid.longValue();
					Unit unit = Unit.find(userSideOid);
					uc.setUserSideUnit(unit);

					// The connection is saved before the audit entry, so the log records only a
					// connection that was stored.
					uc.save();

					AuditLogService.logUnit(
							AuditEvent.EVENT_UNIT_MERGE_TARGET, unit,
							new String[] { unit.getName(),
									targetUnit.getName() });

				} catch (SQLException sqle) {
					Trace
							.logError(
									"AddRelationConnWizard$SelectConnUnitWizardPage:navigate",
									"Got SQLException: " + sqle);
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.db"));
					// On a database error the wizard returns "failed" and skips the base
					// navigation, so it does not advance.
					return "failed";
				}
			}

			return super.navigate(szDir, hsr, waf, ae);
		}
	}
}
