package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.IpmiFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.ConnectionStatus;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.MappingConstantsHelper;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.IPMIHelper;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Class that handles functionality for unit configuration actions
 * 
 */
public class OverviewAction extends AbstractDSViewAction implements InterfaceActions {

	/**
	 * Checks user's rights to see if can edit properties
	 */
	private static final RightsRule DOMAIN_UNIT_EDIT_RIGHT = new RightsRule("DOMAIN_UNIT_EDIT | UNIT_CONFIGURE");

	/**
	 * Returns the read rights to determine to view this page.
	 * 
	 */
	@Override
	public RightsRule getReadRightsRule() {
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	/**
	 * Returns the rights needed to edit this page.
	 * 
	 */
	@Override
	public RightsRule getWriteRightsRule() {
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	/**
	 * The init method is called each time the page is invoked. It intializes the form element with the requested
	 * properties.
	 * 
	 * @param mapping
	 *            the action mapping
	 * @param form
	 *            the ActionForm whose properties are being populated
	 * @param errors
	 *            error messages
	 * @param request
	 *            the request object
	 * @param bInitializeForm
	 *            flag which specifies if dynamic form is to be initialized
	 */
	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
		HttpServletRequest request, boolean bInitializeForm) {

		DynaActionForm daf = (DynaActionForm) form;

		ResourceBundle rb = DSViewI18n.getResourceBundle();

		try {
			Trace.logInfo("OverviewAction:init", "Getting user");

			// Get the logged on user
			User.getThreadUser();

			// Get the unit oid off of the request (passed in)
			String szOID = request.getParameter("oid");
			// A missing oid, or an oid with no unit, stops init with an error. A non-numeric oid
			// makes Long.parseLong throw.
			if (szOID == null) {
				Trace.logError("OverviewAction:init", "NULL OID");
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

			Trace.logInfo("OverviewAction:init", "Unit OID is " + szOID);

			// Get the unit from the oid
			Unit unit = Unit.find(Long.parseLong(szOID));
			if (unit == null) {
				Trace.logError("OverviewAction:init", "Couldn't Find Unit for OID");
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

			// Set the unitType attribute
			int unitType = 100;
			request.setAttribute("UnitType", String.valueOf(unitType));

			// Set the blade card attribute
			String szBladeCard = null;
			// The blade card attribute is set only for computer cards that are not cascade devices
			// and have a target-side connection. Otherwise it stays null.
			if (unit.isComputerCard() && (!unit.isCascadeDevice())) {
				UnitConnection uc = UnitConnection.findByTargetSideUnitId(unit.getOid());
				if (uc != null) {
					String szPort = null;

					szBladeCard = String.valueOf(uc.getUserPort());
				}
			}

			request.setAttribute("bladecard", szBladeCard);

			boolean bTargetCategory = unit.isTargetDevice();
			boolean bControllerCategory = unit.isController();
			boolean bGenericTargetDevice = unit.isGenericTargetDevice();

			request.setAttribute("isTarget", new Boolean(bTargetCategory));
			request.setAttribute("isAppliance", new Boolean(bControllerCategory));

			boolean bReadOnly = true;
			// Only unit type 27 is editable on this page. Every other type is shown read-only.
			if (unit.getUnitType() == 27) {
				bReadOnly = false;
			}

			request.setAttribute("isReadOnly", new Boolean(bReadOnly));
			request.setAttribute("isGenericTargetDevice", new Boolean(bGenericTargetDevice));

			boolean bCycladesPowerConnExists = UnitHelper.isCycladesPowerConnectionToTarget(unit);
			request.setAttribute("isCycladesPowerConnection", new Boolean(bCycladesPowerConnExists));

			// Check user's rights to see if can edit properties
			boolean bDBFieldName = false;
			// Without edit rights both readonlyProperties and dBaseFieldName are set. The
			// read-only property alone sets only dBaseFieldName.
			if (!DOMAIN_UNIT_EDIT_RIGHT.test(unit)) {
				Trace.logError("OverviewAction:init", "No unit edit rights, mark as read only");
				request.setAttribute("readonlyProperties", Boolean.TRUE);
				bDBFieldName = true;
			}

			// An NmmOperationException here skips every attribute set after this point in init;
			// only the catch below runs.
			if ("read-only".equalsIgnoreCase(TypeUtil.getPropertyValue(unit, "avctDBFieldName"))) {
				bDBFieldName = true;
			}
			if (bDBFieldName) {
				request.setAttribute("dBaseFieldName", Boolean.TRUE);
			}

			List listToolItems = new ArrayList();
			boolean bMergeTargetDevicesSupported = isMergeTargetDevicesSupported(unit);

			Map hmTypeCnt = new HashMap();

			// Mark the unit as recently accessed
			UnitRecentlyAccessedHelper.touchOid(szOID);

			// Set the unit attribute
			request.setAttribute("unit", unit);

			// Get Paths for Power Commands
			Trace.logInfo("OverviewAction:init", "Setting Power Path Attributes");
			setPowerPathAttributes(request, unit);

			// Grab the default action of the unit
			Trace.logInfo("OverviewAction:init", "Getting Default Actions for Unit");
			ToolAction toolAction = unit.getDefaultAction();
			Map countMap = ToolAction.getActionCountMap(unit);

			// Session counts and action rows are published only when the unit has a default action
			// and at least one action.
			if (toolAction != null) {
				Trace.logInfo("OverviewAction:init", "Default Actions found, adding links");

				// A type missing from countMap is shown as "0".
				hmTypeCnt.put(rb.getString("td.session.type.0"), getCountFromMap(countMap, 0));
				hmTypeCnt.put(rb.getString("td.session.type.1"), getCountFromMap(countMap, 1));
				hmTypeCnt.put(rb.getString("td.session.type.3"), getCountFromMap(countMap, 3));
				hmTypeCnt.put(rb.getString("td.session.type.2"), getCountFromMap(countMap, 2));
				hmTypeCnt.put(rb.getString("td.session.type.4"), getCountFromMap(countMap, 4));

				List lstActions = ToolAction.getActions(unit);
				List lstRanges = new ArrayList();

				if (!lstActions.isEmpty()) {
					// create a list of ranges for each row (4 per row) using
					// divisible by 4
					boolean bCompleteRow = false;
					// Builds the last index of each row of four actions. For 10 actions this gives
					// 3 and 7, and then 9 is added below. For 8 actions it gives 3 and 7 only.
					for (int i = 1; i <= lstActions.size(); i++) {
						bCompleteRow = false;

						// bCompleteRow is reset on every pass, so after the loop it only tells
						// whether the final index closed a full row.
						if ((i % 4) == 0) {
							bCompleteRow = true;
							lstRanges.add(new Integer(i - 1));
						}
					}

					// get the fringe ranges options not included in
					// creation above
					if (!bCompleteRow) {
						lstRanges.add(new Integer(lstActions.size() - 1));
					}

					// save the list
					request.setAttribute("lstActions", lstActions);
					request.setAttribute("lstRange", lstRanges);
					request.setAttribute("mTypeCnt", hmTypeCnt);
				}
			}

			mapping.getName();
			// Is this the first time we load this form? Set the
			// form properties (or else our form will not be
			// prefilled)
			if (bInitializeForm && (form != null)) {
				initFormProperties(daf, unit);
			}

			// Add the merge target devices tool if supported
			if (bMergeTargetDevicesSupported) {
				Trace.logInfo("OverviewAction:init", "Merge Target Devices supported");
				// create a merge target devices action object

				ToolAction ti = new ToolAction("units.device.tools.label.merge.target.devices", "",
					"/dsview/protected/units/units/merge/merge-wizard.do?unitOid="
						+ szOID + "&navSource=" + "1",
					"/dsview/images/merge-target-devices-22.gif");

				listToolItems.add(ti);
				Trace.logInfo("OverviewAction:init", "Adding Merge Target Devices button");
			}

			List nmmTools = ToolAction.getTools(unit);

			// Adding these tools to the tools list
			listToolItems.addAll(nmmTools);

			// Set the list of items to the request
			request.setAttribute("listToolItems", listToolItems);

			// Flags telling the page whether the user may perform power and session operations
			Trace.logInfo("OverviewAction:init", "Checking Rights");
			// These flags only drive the page. completeAction checks right 6 again for every
			// command.
			if (!Utils.hasRight(unit, 6)) {
				Trace.logInfo("OverviewAction:init", "USER DOES NOT HAVE POWER RIGHT");
				request.setAttribute("unit_control_td_power", Boolean.FALSE);
			} else {
				Trace.logInfo("OverviewAction:init", "User has Power Control Right");
				request.setAttribute("unit_control_td_power", Boolean.TRUE);
			}
			if (!Utils.hasRight(unit, 5)) {
				Trace.logInfo("OverviewAction:init", "USER DOES NOT HAVE TD SESSION RIGHT");
				request.setAttribute("unit_establish_td_session", Boolean.FALSE);
			} else {
				Trace.logInfo("OverviewAction:init", "User has Establish Session Right");
				request.setAttribute("unit_establish_td_session", Boolean.TRUE);
			}

		} catch (SQLException sqle) {
			Trace.logError("OverviewAction:init", "(OverviewAction) Failed to initialize action", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		} catch (NmmOperationException noe) {
			Trace.logError(
				"OverviewAction:init",
				"Unable to execute line: "
					+ "read-only.equalsIgnoreCase(TypeUtil.getPropertyValue( unit, avctDBFieldAddress ) )",
				noe);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			markInError(request);
		}
	}

	/**
	 * This method is called when the action is clicked
	 * 
	 * @param mapping
	 *            the action mapping
	 * @param form
	 *            the form being submitted
	 * @param errors
	 *            error messages
	 * @param request
	 *            the request object
	 * 
	 * @return an ActionForward which corresponds to the forwarding to perform
	 */
	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
		HttpServletRequest request) {
		Trace.logInfo("OverviewAction:startAction", "Getting form properties");

		DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String) daf.get("action");

		// The unit was set on the request by init
		Unit unit = (Unit) request.getAttribute("unit");

		// An empty action string just redisplays the page.
		if (szAction.length() == 0) {
			Trace.logError("OverviewAction:startAction", "Invalid Action");
			return mapping.getInputForward();
		}

		Trace.logInfo("OverviewAction:startAction", "Action=" + szAction);

		try {
			if (szAction.equals("SAVE")) {
				// Identity comparison works because init stores the Boolean.TRUE constant itself
				// when edit rights are missing.
				if (request.getAttribute("readonlyProperties") == Boolean.TRUE) {
					return sendUnauthorized(mapping, request);
				}

				// The name is compared case-insensitively against every unit in the database.
				String unitName = (String) daf.get("name");
				String oldUnitName = unit.getName();
				List allUnitsCurrentlyInDB = Unit.findAll();
				Iterator unitsIter = allUnitsCurrentlyInDB.iterator();

				boolean isDuplicateUnitName = false;
				while (unitsIter.hasNext()) {
					Unit unitInDb = (Unit) unitsIter.next();
					String unitNameFromDb = unitInDb.getName();

					String UnitOidFromDb = unitInDb.getOid() + "";

					// A name that equals the unit's current name, ignoring case, is never a
					// duplicate, so saving without a rename, or with only a case change, passes.
					if (unitName.equalsIgnoreCase(unitNameFromDb)
						&& (!unitName.equalsIgnoreCase(oldUnitName))) {
						isDuplicateUnitName = true;
					}

					// we already found a duplicate unit name
					if (isDuplicateUnitName) break;
				}

				// if the unit name being saved is already defined in the db
				// , add an error and return input forward so the user does not
				// lose the page
				if (isDuplicateUnitName) {
					// Returns the input page so the user's entries are kept. The unit is not
					// modified or saved.
					errors.add("name", new ActionError("errors.duplicate.unit.name"));
					return mapping.getInputForward();
				}

				Trace.logInfo("OverviewAction:startAction", "Saving Name, Type and Icon");
				// Save the name of the unit
				unit.setName((String) daf.get("name"));

				// Only type 27 units may change managed state, type and icon. All other units save
				// only the name.
				if (unit.getUnitType() == 27) {
					// An unchecked "managed" box forces type 100. A checked box with a type other
					// than "unmanaged" stores that type. A checked box with "unmanaged" clears the
					// type to null.
					if (!daf.get("managed").equals("on")) {
						unit.setType(String.valueOf(100));
						daf.set("type", unit.getDisplayType());
					} else if ((!((String) daf.get("type")).equalsIgnoreCase("unmanaged"))
						&& daf.get("managed").equals("on")) {
						unit.setType((String) daf.get("type"));
						daf.set("type", unit.getDisplayType());
					} else {
						unit.setType(null);
						daf.set("type", unit.getDisplayType());
					}

					// Save the icon for a power product
					Integer iIcon = (Integer) daf.get("icon");
					unit.setIcon(iIcon);
				}

				// The save happens before the audit log, so a failed save throws and no
				// modification is audited.
				unit.save();
				AuditLogService.log(User.getThreadUser().getActiveDomain(),
					AuditEvent.EVENT_UNIT_MODIFIED, unit, User.getThreadUser().getName(),
					new String[] {unit.getName()});

				// Update the paths for the power commands
				setPowerPathAttributes(request, unit);
			} else {
				initFormProperties(daf, unit);
			}
		} catch (SQLException sqle) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		} catch (NumberFormatException nfe) {
			Trace.logError("OverviewAction:startAction", "Format error!", nfe);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}

		Trace.logInfo("OverviewAction:startAction", "Done, returning input forward");
		return mapping.getInputForward();
	}

	/**
	 * Preform the desired action
	 * 
	 * @param mapping
	 *            the action mapping
	 * @param form
	 *            the form being submitted
	 * @param errors
	 *            error messages
	 * @param request
	 *            the request object
	 */
	@Override
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
		HttpServletRequest request) {

		Trace.logInfo("OverviewAction:completeAction", "Getting Unit");

		// The unit was set on the request by init
		Unit unit = (Unit) request.getAttribute("unit");

		DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String) daf.get("action");

		// Clear any previous errors
		errors.clear();

		// Perform the desired action
		try {
			if (szAction.length() > 0) {
				Trace.logInfo("OverviewAction:completeAction", "Getting Power Control Iface");
				PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface) unit.getNmm()
					.getFeatureInterface("PowerControl");

				Trace.logInfo("OverviewAction:completeAction", "Getting IPMI Feature Iface");
				IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface(
					"Ipmi");

				AuditEvent event = null;
				boolean bPowerCycle = false;
				List listPowerConns = new ArrayList();
				StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");

				// Connections whose target side is this unit
				List lstUnitConns = UnitConnection.findAll("m_lTargetSideUnitId = ?",
					new Object[] {new Long(unit.getOid())});

				// Apply the action to each selected connection
				while (st.hasMoreTokens()) {
					// Each comma-separated token in "oids" must parse as a long. Empty tokens
					// never appear, because StringTokenizer skips adjacent commas.
					long lOid = Long.parseLong(st.nextToken());
					// Only connections whose target side is this unit are accepted. Oids for any
					// other connection are logged and skipped, never acted on.
					UnitConnection ucPower = findUnitConnection(lstUnitConns, lOid);
					if (ucPower == null) {
						Trace.logError("OverviewAction:completeAction",
							"Connection " + lOid + " does not belong to unit " + unit.getOid());
						continue;
					}

					// Right 6 is checked for every token. When it fails, or the action is not one
					// of the names below, nothing happens for that token and event stays
					// unchanged.
					if (szAction.equals("POWER_ON") && Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "Power On Connection "
							+ ucPower.toString());
						pcfi.powerOn(ucPower);
						event = AuditEvent.EVENT_UNIT_POWERED_ON;
					} else if (szAction.equals("POWER_OFF") && Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "Power Off Connection "
							+ ucPower.toString());
						pcfi.powerOff(ucPower);
						event = AuditEvent.EVENT_UNIT_POWERED_OFF;
					}

					else if (szAction.equals("POWER_CYCLE") && Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction",
							"Power Cycle Connection Started Turning Off " + ucPower.toString());

						// Power cycle is not sent per connection. The selected connections are
						// collected and cycled together in one call after the loop.
						bPowerCycle = true;

						// Add this the power connection list
						listPowerConns.add(ucPower);
					}

					else if (szAction.equals("POWER_LOCK") && Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "Lock Power Connection "
							+ ucPower.toString());
						pcfi.powerLock(ucPower);
						event = AuditEvent.EVENT_UNIT_POWER_LOCKED;
					}

					else if (szAction.equals("POWER_UNLOCK") && Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "Unlock Power Connection "
							+ ucPower.toString());
						pcfi.powerUnlock(ucPower);
						event = AuditEvent.EVENT_UNIT_POWER_UNLOCKED;
					} else if (szAction.equals("IPMI_POWER_ON")
						&& Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "IPMI Power On Connection "
							+ ucPower.toString());
						ifi.chassisControl(ucPower, 1);
						event = AuditEvent.EVENT_UNIT_POWERED_ON;
					}

					else if (szAction.equals("IPMI_POWER_OFF")
						&& Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "IPMI Power Off Connection "
							+ ucPower.toString());
						ifi.chassisControl(ucPower, 0);
						event = AuditEvent.EVENT_UNIT_POWERED_OFF;
					} else if (szAction.equals("IPMI_POWER_CYCLE")
						&& Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "IPMI Power Cycle Connection "
							+ ucPower.toString());
						ifi.chassisControl(ucPower, 2);
						event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
					} else if (szAction.equals("IPMI_GRACEFUL_SHUTDOWN")
						&& Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction",
							"IPMI Graceful Shutdown Connection " + ucPower.toString());
						ifi.chassisControl(ucPower, 5);
						event = AuditEvent.EVENT_UNIT_GRACEFUL_SHUTDOWN;
					} else if (szAction.equals("IPMI_RESET")
						&& Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction", "IPMI Reset Connection "
							+ ucPower.toString());
						ifi.chassisControl(ucPower, 3);
						event = AuditEvent.EVENT_UNIT_RESET;
					} else if (szAction.equals("IPMI_IDENTITY_ON")
						&& Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction",
							"IPMI Graceful Shutdown Connection " + ucPower.toString());
						ifi.chassisIdentify(ucPower, DEFAULT_IDENTITY_ON_TIME);
						event = AuditEvent.EVENT_UNIT_IDENTITY_ON;
					} else if (szAction.equals("IPMI_IDENTITY_OFF")
						&& Utils.hasRight(unit, 6)) {
						Trace.logInfo("OverviewAction:completeAction",
							"IPMI Graceful Shutdown Connection " + ucPower.toString());
						ifi.chassisIdentify(ucPower, 0);
						event = AuditEvent.EVENT_UNIT_IDENTITY_OFF;
					}
				}

				// Runs once for the whole batch, and its audit event replaces any event set in the
				// loop.
				if (bPowerCycle) {
					UnitHelper.powerCycle(unit, listPowerConns);
					event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
				}

				// If an audit event has occurred, log it.
				if (event != null) {
					AuditLogService.log(User.getThreadUser().getActiveDomain(), event, unit,
						User.getThreadUser().getName(), new String[] {unit.getName()});

					// Sleep for some seconds to make it more likely that the
					// device status has changed
					// for when we get the status from the engine.
					Trace.logInfo("OverviewAction:completeAction", "Sleeping...");
					// The wait happens only when some command was issued. A request with no
					// permitted action reads status right away.
					Thread.sleep(POWER_CMD_WAIT);
				}
			}

			// Get the IPMI power status of a unit
			Trace.logInfo("OverviewAction:completeAction", "Updating IPMI Power Status");
			// Status is refreshed even when the action string is empty, so a plain page load still
			// shows power state.
			setIpmiPowerStatusAttribute(request, unit);

			// Get the current power state of a unit
			Trace.logInfo("OverviewAction:completeAction", "Updating Power Status");
			setPowerStatusAttribute(request, unit);
		} catch (SQLException sqle) {
			Trace.logError("OverviewAction:startAction", "Database Error", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		} catch (NmmOperationException noe) {
			Trace.logError("OverviewAction:startAction", "NMM Operation Error", noe);

			if (noe.getCause() instanceof RemoteException) {
				try {
					int nError = IPMIHelper.lookupError((RemoteException) noe.getCause());
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("task.impi.control.failed."
						+ nError));
				} catch (MissingResourceException mre) {
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("task.ipmi.control.failed"));
				}
			} else {
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("task.ipmi.control.failed"));
			}
		} catch (InterruptedException ieIgnore) {}
	}

	/*
	 * Initialize the properties
	 */
	private void initFormProperties(DynaActionForm daf, Unit unit) {
		Trace.logInfo("OverviewAction:startAction", "Initializing Form");

		// Only type 27 units carry an editable icon.
		if (unit.getUnitType() == 27) {
			// set the icon
			int nIcon = unit.getIcon();
			daf.set("icon", new Integer(nIcon));
			daf.set("managed", String.valueOf(Unit.TYPE_UNMANAGED).equals(unit.getType()) ? "off" : "on");
		}

		// Copy the properties from the unit to a dynamic form so we
		// can display them.
		try {
			// Runs after the icon is set, then the type is overwritten with the display type, so
			// the form shows the display text rather than the stored value.
			BeanUtils.copyProperties(daf, unit);
			daf.set("type", unit.getDisplayType());
		} catch (IllegalAccessException iae) {
			Trace.logError("OverviewAction:init", "Could not copy properties from "
				+ "Settings to form.", iae);
		} catch (InvocationTargetException ite) {
			Trace.logError("OverviewAction:init", "Could not copy properties from "
				+ "Settings to form.", ite);
		}
	}

	/*
	 * Sets the power path and IPMI connection attributes
	 */
	private void setPowerPathAttributes(HttpServletRequest request, Unit unit) {
		List lstPaths = new ArrayList();
		List lstPowerUC = new ArrayList();

		try {
			Trace.logInfo("OverviewAction:setPowerPathAttributes", "Getting Unit Connections");
			List lstUCPower = UnitConnection.findAll(
				"m_lTargetSideUnitId = ? AND m_nType = ?",
				new Object[] {new Long(unit.getOid()),
					new Integer(3)});

			// Every type 3 connection is kept in connPower, even if none of its paths support
			// power. connPower is only stored when some path does.
			for (int i = 0; i < lstUCPower.size(); i++) {
				UnitConnection uc = (UnitConnection) lstUCPower.get(i);
				lstPowerUC.add(uc);

				Trace.logInfo("OverviewAction:setPowerPathAttributes", "Power Unit Connection = "
					+ uc.toString());

				Trace.logInfo("OverviewAction:setPowerPathAttributes", "Enum Power Unit Conns");
				List lstACPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);

				Iterator iter = lstACPaths.iterator();
				while (iter.hasNext()) {
					ConnectionPath cp = (ConnectionPath) iter.next();

					if (isPowerOperationSupported(cp)) {
						lstPaths.add(cp.toString());
						Trace.logInfo("OverviewAction:setPowerPathAttributes", "Power Path = "
							+ uc.toString());
					}
				}
			}

			if (!lstPaths.isEmpty()) {
				Trace.logInfo("OverviewAction:setPowerPathAttributes", "Saving paths to Reequest");
				// save the list

				request.setAttribute("connPaths", lstPaths);
				request.setAttribute("connPower", lstPowerUC);
			}

			List listUCIpmi = UnitConnection.findAll(
				"m_lTargetSideUnitId = ? AND m_nType = ?",
				new Object[] {new Long(unit.getOid()),
					new Integer(5)});

			// IPMI connections are type 5 and are stored only when at least one exists.
			// setIpmiPowerStatusAttribute relies on this attribute.
			if (listUCIpmi.size() > 0) {
				request.setAttribute("ipmiUnitConnections", listUCIpmi);
			}
		} catch (SQLException sqle) {
			Trace.logError("OverviewAction:init",
				"Error Finding Connections for unit", sqle);
		}
	}

	/*
	 * Sets the unit Power Status
	 */
	private void setPowerStatusAttribute(HttpServletRequest request, Unit unit)
		throws SQLException {
		Trace.logInfo("OverviewAction:setPowerStatusAttribute", "Getting Unit Connections");
		// Reads the list that setPowerPathAttributes stores. That list exists only when at least
		// one power path was found, so with no paths no power status is produced.
		List listPowerConn = (List) request.getAttribute("connPower");
		if ((listPowerConn != null) && (!listPowerConn.isEmpty())) {
			Trace.logInfo("OverviewAction:setPowerStatusAttribute",
				"Getting Power Control Interface");

			PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface) unit.getNmm()
				.getFeatureInterface("PowerControl");

			Trace.logInfo("Overview Page", "Start getting Status for power connections ");

			List listPowerStatus = new ArrayList();
			List listConnStatus = pcfi.getPowerState(listPowerConn);
			Iterator iter = listConnStatus.iterator();
			while (iter.hasNext()) {
				ConnectionStatus connStatus = (ConnectionStatus) iter.next();
				ConnectionPath cp = connStatus.getConnPath();
				// Statuses without a connection path are skipped, so powerStatus can be shorter
				// than connPower.
				if (cp != null) {

					Unit unitController = cp.getUserSideUnit();
					// Controllers whose Nmm is an NmmAddOn get their status mapped for display.
					// All others show the raw status value.
					if (unitController.getNmm() instanceof NmmAddOn) {
						String szPowerStatus = ""
							+ MappingConstantsHelper.mapDisplayPowerStatus(connStatus.getPowerStatus());
						listPowerStatus.add(szPowerStatus);
					} else {
						String szPowerStatus = "" + connStatus.getPowerStatus();
						listPowerStatus.add(szPowerStatus);
					}

				}
			}
			Trace.logInfo("Overview Page", "Finish getting Status for power connections ");
			request.setAttribute("powerStatus", listPowerStatus);
		}
	}

	/*
	 * Sets the IPMI unit Power Status
	 */
	private void setIpmiPowerStatusAttribute(HttpServletRequest request, Unit unit)
		throws NmmOperationException {

		Trace.logInfo("OverviewAction:setIpmiPowerStatusAttribute", "Getting IPMI Unit Connections");
		List listUCIpmi = (List) request.getAttribute("ipmiUnitConnections");
		if ((listUCIpmi != null) && (!listUCIpmi.isEmpty())) {
			List lstIpmiPowerStatus = new ArrayList();

			Trace.logInfo("OverviewAction:setIpmiPowerStatusAttribute", "Getting IPMI Feature Iface");
			IpmiFeatureInterface ifi = (IpmiFeatureInterface) unit.getNmm().getFeatureInterface(
				"Ipmi");

			Trace.logInfo("OverviewAction:setIpmiPowerStatusAttribute", "Enum Unit Connections");

			// Enum IPMI unit connections
			for (int i = 0; i < listUCIpmi.size(); i++) {
				UnitConnection uc = (UnitConnection) listUCIpmi.get(i);

				Trace.logInfo("OverviewAction:setIpmiPowerStatusAttribute", "Getting Status for "
					+ uc.toString());
				long lStatus = ifi.getChassisStatus(uc);

				// check to see if the chassis power on bit is set
				lStatus &= 0x100L;
				String szPowerStatus = "1";

				if (lStatus == 0L) {
					szPowerStatus = "0";
				}

				// One entry is added per IPMI connection, in the order of ipmiUnitConnections, so
				// the page can pair the two lists by index.
				lstIpmiPowerStatus.add(szPowerStatus);

				Trace.logInfo("OverviewAction:setIpmiPowerStatusAttribute", "Status is "
					+ szPowerStatus);
			}

			request.setAttribute("ipmiPowerStatus", lstIpmiPowerStatus);
		}
	}

	/* ---- Start of Helper Methods ---- */

	/**
	 * Checks whether the unit supports the merge operation and the active domain has at least 2 managed target
	 * devices that are generic or support the merge operation.
	 * 
	 * @return true if merging target devices is supported
	 */
	private boolean isMergeTargetDevicesSupported(Unit unit) throws SQLException {
		boolean bIsSupported = false;

		// If this unit does not support the merge, the domain is not scanned at all.
		if (OperationTypeHelper.isUnsupportedUnitOperation(unit,
			"avctMergeTargetDevice")) {
			return bIsSupported;
		}

		int nTargetDevices = 0;
		Domain dom = User.getThreadUser().getActiveDomain();
		List list = Unit.findAllByDomain(dom);
		if (!list.isEmpty()) {
			ListIterator iter = list.listIterator();

			// break out of the iteration of number of valid units
			// is already >= 2
			while (iter.hasNext() && (nTargetDevices < 2)) {
				Unit theUnit = (Unit) iter.next();

				// Unmanaged units and non-target units never count. Generic target devices count
				// without the operation check.
				if (theUnit.isTargetDevice() && (!theUnit.isUnManaged())) {
					if (theUnit.isGenericTargetDevice()) {
						nTargetDevices++;
					} else {
						// if target device and not a generic unit
						// only count it if it supports the merge operation
						if (!OperationTypeHelper.isUnsupportedUnitOperation(theUnit,
							"avctMergeTargetDevice")) {
							nTargetDevices++;
						}
					}
				}
			}
		}

		if (nTargetDevices >= 2) {
			bIsSupported = true;
		}
		return bIsSupported;
	}

	/*
	 * Returns the connection with the given oid from the list, or null if it is not in the list.
	 */
	private UnitConnection findUnitConnection(List lstConns, long lOid) {
		// Linear search, and the first connection with a matching oid wins. Returns null when the
		// oid is not found.
		for (int i = 0; i < lstConns.size(); i++) {
			UnitConnection uc = (UnitConnection) lstConns.get(i);
			if (uc.getOid() == lOid) {
				return uc;
			}
		}
		return null;
	}

	/*
	 * Returns a string version of the the count. Returns "0" if the integer is null.
	 */
	private String getCountFromMap(Map map, int key) {
		// Keys are Integer objects, and a missing or null count gives "0".
		Integer count = (Integer) map.get(new Integer(key));

		if (count == null) {
			return "0";
		}

		return count.toString();
	}

	/**
	 * Checks to see if the unit supports power controls
	 * 
	 * @param cp
	 *            connection path object
	 * @return if the unit supports poer controls then true else false
	 */
	private boolean isPowerOperationSupported(ConnectionPath cp) {
		Trace.logInfo("OverviewAction:isPowerOperationSupported", "Power Path = " + cp.toString());
		try {
			// The first controller in the path decides whether power is supported.
			Unit cu = cp.getControllerUnit(0);
			Unit tu = cp.getTargetDevice();

			// Get the Nmm of the first controller in the path
			Nmm nmm = cu.getNmm();
			if (nmm == null) {
				Trace.logError("OverviewAction:isPowerOperationSupported",
					"Failed to get the Nmm for unit=" + cu.getName());
				return false;
			}

			// If the Nmm cannot check operations per element, assume power is supported
			if (NmmInterfaceHelper.isMethodSupported(nmm, "OperationInterface",
				"isOperationSupportedByElement")) {
				ControlFeatureInterface cfi = (ControlFeatureInterface) nmm
					.getFeatureInterface("Control");
				if (cfi == null) {
					Trace.logError("DeleteOperation.isApplicable",
						"Failed to get the ControlFeatureInterface for Nmm=" + nmm);
					return false;
				}

				// call to determine if this operation is supported
				// for the controller and targetdevice
				try {
					String szOperation = "avctPowerOn";
					return cfi.isOperationSupported(szOperation, tu);
				} catch (NmmOperationException noe) {
					Trace.logError("DeleteOperation.isApplicable",
						"Call to isOperationSupportedByElement failed for Nmm=" + nmm, noe);
					return false;
				}
			}
			return true;
		} catch (SQLException sqlex) {
			Trace.logError("OverviewAction:isPowerOperationSupported", "Sql Error"
				+ sqlex.getMessage(), sqlex);
		}
		// A database error counts as unsupported, so that path is left out.
		return false;
	}
}
