package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts.addlocaluser;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts.DeviceTable;
import com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts.LocalUserConstants;
import com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts.LocalUserHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.data.EnumDataFieldInfo;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Holds the page classes of the add-local-user wizard and the shared lookup of the target unit,
 * which is cached on the form under "unit". It is never instantiated.
 */
public class AddLocalUserWizard
	implements LocalUserConstants
	{
		private final static String CLASS_NAME = "AddLocalUserWizard";

		private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
		private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");
		private static final String SHOW_ACCESS_KEY = "showAccessLevel";


		private AddLocalUserWizard(){}

		/**
		 * Returns null after marking the request in error (unit not found) or unauthorized (no
		 * view right). A missing administer right does not stop the lookup; it only flags the
		 * request read-only. Any checked exception from the lookup is rethrown unchecked.
		 */
		static Unit getUnitFromOid(Long oid, HttpServletRequest request, ActionErrors errors)
			{
				if(isTraceEnabled())info("getUnitFromOid", "enter oid=" + oid);
				Unit unit = null;
				try
					{
						// A null oid throws a NullPointerException here, which the catch below
						// wraps in a RuntimeException.
						unit = Unit.find(oid.longValue());
						if(unit == null)
							{
								errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
								WizardAction.markInError(request);
								return null;
							}
						if (!TARGET_READ_RIGHT.test(unit))
							{
								error("getUnitFromOid", "no read rights");
								WizardAction.markUnauthorized(request);
								return null;
							}
						// The write check comes after the read check, so a read-only user still
						// gets the unit back and only sees a read-only page.
						if (!TARGET_WRITE_RIGHT.test(unit))
							{
								error("getUnitFromOid", "no write rights, setting to read only");
								request.setAttribute("readonly", Boolean.TRUE);
							}
					}
				catch(Exception e)
					{
						throw new RuntimeException(e);
					}

				return unit;
			}

		//Gets the current unit
		//The unit is taken from the form, or else determined by the unit OID found in req?oid=

		static Unit getUnit(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
			{
				info("getUnit", "enter");
				Unit unit = null;

				unit = (Unit)waf.get("unit");
				// A form unit with an oid above -1 is taken to be already resolved, so later pages
				// reuse it without reading the request again. The form must always hold a non-null
				// unit here, or this throws.
				if (unit.getOid() > -1)
					{
						return unit;
					}

				String oid = request.getParameter("oid");
				if(oid == null)
					{
						error("getUnit", "oid is null");
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
						WizardAction.markInError(request);
						return null;
					}

				// A non-numeric oid parameter throws NumberFormatException here, which is not
				// caught in this method.
				unit = getUnitFromOid(new Long(oid), request, errors);
				// getUnitFromOid may already have added the same not-found error, so a missing
				// unit can be reported twice. An unauthorized result is also marked in error here.
				if(unit == null)
					{
						error("getUnit", "unit is null");
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
						WizardAction.markInError(request);
						return null;
					}

				// Caches the unit so the DeviceAccessPage and SavePage reuse it instead of looking
				// it up again.
				waf.set("unit", unit);
				return unit;
			}

		private static void info(String method, String msg)
			{
				// Messages are logged as "AddLocalUserWizard:<method>", for example
				// "AddLocalUserWizard:getUnit".
				if(isTraceEnabled())Trace.logInfo(CLASS_NAME + ":" + method, msg);
			}
		private static void error(String method, String msg)
			{
				if(isTraceEnabled())Trace.logError(CLASS_NAME + ":" + method, msg);
			}
		private static void error(String method, String msg, Throwable exception)
			{
				if(isTraceEnabled())Trace.logError(CLASS_NAME + ":" + method, msg, exception);
			}
		private static boolean isTraceEnabled()
			{
				return Trace.isTraceEnabled();
			}

		public static class WelcomePage extends WizardPage
			{
				//fill in the amp fields used for adding a local user
				public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
					{
						info("WelcomePage:init","enter");

						Unit unit = getUnit(request, waf, errors);
						if(WizardAction.isInError(request)) return;

						initAmp(unit, request, waf, errors);
						if(WizardAction.isInError(request)) return;
					}

				public void initAmp(Unit unit, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
					{
						info("WelcomePage:initAmp","enter");
						//set up definitions for values
						Amp amp = new Amp();

						// The definition must be set before any values are assigned, because the
						// helper looks fields up by name on this definition.
						amp.setDefinition(unit,"localusermodification");

						//set amp parameters
						LocalUserHelper.setAmpValue(amp, "action", "addUser", errors);
						// The helper reports failure only through errors, so the error list is
						// checked rather than a return value.
						if(!errors.isEmpty())
							{
								WizardAction.markInError(request);
								return;
							}

						// initAccessLevel never marks the request, so this check only repeats the
						// earlier state.
						initAccessLevel(amp, waf);
						if(WizardAction.isInError(request)) return;

						LocalUserHelper.setAmpValue(amp, "preemptionLevel", new Integer(4), errors);
						if(!errors.isEmpty())
							{
								WizardAction.markInError(request);
								return;
							}
						// The amp is stored only when every value was set, so the SavePage never
						// sees a half-built amp from this path.
						waf.set("amp", amp);
					}

				//set the default value of the access level/role
				public void initAccessLevel(Amp amp, WizardActionForm waf)
					{
						info("WelcomePage:initAccessLevel", "enter");
						
						// When the unit definition has no accessLevel field, the role selector is
						// hidden and no default is set.
						AmpValue avAccess = LocalUserHelper.getAmpValue(amp, "accessLevel", null);
						if(avAccess != null)
							{
								Boolean showAccessLevel;
								//determine if we need to show access level role, if there is more than one value to show/use
								//then we will show the role option on the field to select role
								EnumDataFieldInfo fieldInfo = (EnumDataFieldInfo) avAccess.getInfo();
								Set validValues = fieldInfo.getValues(); 
								// With more than one allowed role, the role is shown for the user
								// to choose and defaults to "user". With one or zero allowed
								// roles, it is hidden and forced to "applianceAdministrator".
								if( validValues.size() > 1 )
									{
										//default the user
										avAccess.setValue("user");
										showAccessLevel = Boolean.TRUE;
									}
								else
									{
										//default the administrator
										avAccess.setValue("applianceAdministrator");
										showAccessLevel = Boolean.FALSE;
									}
								waf.set(SHOW_ACCESS_KEY, showAccessLevel);
							}
						else
							{
								waf.set(SHOW_ACCESS_KEY, Boolean.FALSE);
							}
					}
			}


		/**
		 * Builds the device and access-level table that the user picks from. The table is kept on
		 * the form so selections survive between page submits.
		 */
		public static class DeviceAccessPage extends WizardPage
			{
				public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
					{
						info("DeviceAccessPage:init","enter");

						Unit unit = getUnit(request, waf, errors);
						if(WizardAction.isInError(request)) return;

						//Get all devices on the unit
						Map allDeviceMap = LocalUserHelper.getDeviceMap(unit, errors);
						// A device map failure is reported through errors; the page stops before
						// the database work.
						if(!errors.isEmpty())
							{
								WizardAction.markInError(request);
								return;
							}

						try
							{
								//Get the connection paths for the KVM/Serial devices
								List connectionPaths = ConnectionPathHelper.getConnectionPaths(unit);

								//Creates a map of devices organized by categories and their targets
								DeviceTable deviceTable = LocalUserHelper.createDeviceTable(unit, allDeviceMap, connectionPaths);

								//Set the device table as the form value
								//We need to set this on the page so we retain items selected and access levels selected
								waf.set("deviceTable", deviceTable);

								//Sets the map of devices as an attribute so that it stays on the page
								//The resulting Map is a map of categories, which when iterated over will list all targets
								//in the category.
								request.setAttribute("availableDevices", deviceTable.getMap());
							}
						catch(SQLException sqx)
							{
								error("DeviceAccessPage:init","go sql exception",sqx);
								errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
								WizardAction.markInError(request);
								return;
							}
					}
			}


		/**
		 * Saves the new user first, then grants device access. Device grants run only after a
		 * successful user save.
		 */
		public static class SavePage extends WizardPage
			{
				//save the amp fields used for adding a local user
				public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
					{
						info("SavePage:action","enter");

						Amp amp = (Amp)waf.get("amp");
						//save the user...
						String userName = (String) LocalUserHelper.getAmpValueObject(amp, "oldName", errors);

						if(isTraceEnabled())
							{
								String user = (String) LocalUserHelper.getAmpValueObject(amp, "oldName", errors);
								info("SavePage:action", "user="+user);
							}

						try
							{
								Unit unit = (Unit)waf.get("unit");
								// The write right is checked again at save time, not just at page
								// init, because a read-only user could still submit the form.
								if(unit == null || !TARGET_WRITE_RIGHT.test(unit))
									{
										error("SavePage:action", "no write rights, user " + userName + " not added");
										WizardAction.markUnauthorized(request);
										return "failed";
									}
								// A false return means the device refused the change. In that case
								// errors is filled in, but the request is not marked in error,
								// unlike the IOException path.
								if(!amp.save())
									{
										error("SavePage:action", "couldn't save amp for user " + userName);
										errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.localusers.add", new Object[]{userName}));
										return "failed";
									}
							}
						catch(IOException ioe)
							{
									error("SavePage:action", "IOException on save amp", ioe);
									errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("amp.error.comm.message"));
									WizardAction.markInError(request);
									return "failed";
							}


						// save the device access levels
						String selectedDevices = (String)waf.get("selectedDevices");
						// An empty or blank selection skips the grants. A null value from the form
						// would throw here.
						if(selectedDevices.trim().length() > 0)
							{
								DeviceTable deviceTable = (DeviceTable)waf.get("deviceTable");
								LocalUserHelper.grantAccess(userName, amp, selectedDevices, deviceTable, errors);
								if(!errors.isEmpty()) return "failed";
							}

						return "success";
					}
			}
	}
