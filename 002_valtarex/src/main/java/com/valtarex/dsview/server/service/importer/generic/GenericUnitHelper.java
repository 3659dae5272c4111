package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GenericUnitHelper implements DSViewConstantsInterface {
	/**
	 * Trace context used for logging messages for troubleshooting
	 */
	public static final String TRACE_CONTEXT = "GenericUnitHelper";

	/**
	 * Add the discovered unit to the configuration.
	 * 
	 * @param du
	 *            data into the discovered unit
	 * @param tzm
	 *            transaction manager to use
	 * @param unitList
	 *            list to which added units should be appended
	 * @return DBO representation added to the DSView database
	 * @throws SQLException
	 * @throws ExceptionRequestFailed
	 */
	public static Unit addDiscoveredUnit(DiscoveredUnit du, User user,
			TransactionManager tzm, ArrayList unitList) throws SQLException,
			ExceptionRequestFailed {
		Trace.logInfo(TRACE_CONTEXT, "Entering method:  addDiscoveredUnit");
		Unit unit = GlobalInjectService.getService(Unit.class);
		unit.setName(du.getName());
		unit.setDomainId(user.getActiveDomainId());
		unit.setDSViewServer(DSViewServer.getThisServer());
		List catList = Utils.stringToNumList(du.getProperty("category"));
		String szType = du.getType();
		// A unit whose only category is 2 gets unit type 27 and icon 1 without parsing its type
		// string, so a non-numeric or null type is accepted here; any other category mix requires
		// a numeric type.
		if (catList.size() == 1 && catList.contains(2)) {
			unit.setUnitType(27);
			if (szType != null)
				unit.setType(szType);
			unit.setIcon(1);
		} else {
			try {
				// A null or non-numeric type makes parseInt throw, which is rethrown as
				// ExceptionRequestFailed so the import reports it instead of failing with an
				// unchecked exception.
				int nType = Integer.parseInt(szType);
				unit.setUnitType(nType);
			} catch (NumberFormatException nfe) {
				throw new ExceptionRequestFailed(
						"Unit type must be an integer", nfe);
			}
			unit.setType(szType);
		}
		unit.setIpAddress(du.getAddress());
		if (catList.contains(1)) {
			// Depends on the unit type having been set above, since the display type is read back
			// from the unit.
			unit.setModelNumber(unit.getDisplayType());
		}
		String szProp = null;
		szProp = du.getProperty("accountInfo");
		if (szProp != null)
			unit.setAcctInfo(szProp);
		szProp = du.getProperty("assetTag");
		if (szProp != null)
			unit.setAssetTagNumber(szProp);
		szProp = du.getProperty("browserURL");
		if (szProp != null)
			unit.setBrowserUrl(szProp);
		szProp = du.getProperty("custom0");
		if (szProp != null)
			unit.setCustom0(szProp);
		szProp = du.getProperty("custom1");
		if (szProp != null)
			unit.setCustom1(szProp);
		szProp = du.getProperty("custom2");
		if (szProp != null)
			unit.setCustom2(szProp);
		szProp = du.getProperty("description");
		if (szProp != null)
			unit.setDescription(szProp);
		szProp = du.getProperty("firstContactName");
		if (szProp != null)
			unit.setFirstContactName(szProp);
		szProp = du.getProperty("firstContactPhone");
		if (szProp != null)
			unit.setFirstContactPhone(szProp);
		// When present, this replaces the address set from du.getAddress() above, so the property
		// wins over the discovered address.
		szProp = du.getProperty("ipAddress1");
		
		if (szProp != null)
			unit.setIpAddress(szProp);
		szProp = du.getProperty("modelNumber");
		if (szProp != null)
			unit.setModelNumber(szProp);
		// A present "name" property overrides the name set at the start; addConnections relies on
		// this to apply a generated unique name.
		szProp = du.getProperty("name");
		if (szProp != null)
			unit.setName(szProp);
		szProp = du.getProperty("notes");
		if (szProp != null)
			unit.setNotes(szProp);
		szProp = du.getProperty("partNumber");
		if (szProp != null)
			unit.setPartNumber(szProp);
		szProp = du.getProperty("secondContactName");
		if (szProp != null)
			unit.setSecondContactName(szProp);
		szProp = du.getProperty("secondContactPhone");
		if (szProp != null)
			unit.setSecondContactPhone(szProp);
		szProp = du.getProperty("serialNumber");
		if (szProp != null)
			unit.setSerialNumber(szProp);
		szProp = du.getProperty("telnetPort");
		// A non-numeric telnetPort throws NumberFormatException, which is not wrapped like the
		// unit type error.
		if (szProp != null)
			unit.setTelnetPort(Integer.parseInt(szProp));
		szProp = du.getProperty("migrationNeeded");
		if (szProp != null && szProp.equals("true"))
			unit.setMigrationStatus(1);
		// Department, site and location must be resolved before save so the saved row carries
		// their references.
		processDept(du, unit, user);
		processSite(du, unit, user);
		processLocation(du, unit, user);
		unit.save(tzm);
		// Categories are added after save, presumably because they need the unit's stored
		// identity.
		unit.addCategories(tzm, catList);
		unitList.add(unit);
		Trace.logInfo(TRACE_CONTEXT, "Exiting method:  addDiscoveredUnit");
		return unit;
	}

	/**
	 * Helper method that processes the department field.
	 * 
	 * @param du
	 *            data into the discovered unit
	 * @param unit
	 *            unit that department needs to be added
	 * @throws SQLException
	 */
	public static void processDept(DiscoveredUnit du, Unit unit, User user)
			throws SQLException {
		Trace.logInfo(TRACE_CONTEXT, "Entering method:  processDept");
		String szDepartment = du.getProperty("department");
		if (szDepartment != null) {
			// Type 2 marks a department, 1 a site and 3 a location in the shared SiteLocDept
			// table; the lookup matches on name and type only, not domain.
			SiteLocDept sld = SiteLocDept.find("m_szName = ? AND m_nType = ?",
					new Object[] { szDepartment, new Integer(2) });
			if (sld != null) {
				// dept already existed
				unit.setDept(sld);
			} else {
				// add new department
				SiteLocDept dept = GlobalInjectService.getService(SiteLocDept.class);
				// The new record takes the thread user's domain, while the audit entry uses the
				// user passed in; these may differ if the caller passes another user.
				dept.setDomain(User.getThreadUser().getActiveDomain());
				dept.setName(szDepartment);
				dept.setType(2);
				dept.setDescription("");
				dept.save();
				AuditLogService.log(user.getActiveDomain(),
						AuditEvent.EVENT_UNIT_DEPT_ADDED, user.getName(),
						new String[] { dept.getName() });
				unit.setDept(dept);
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "Exitin method:  processDept");
	}

	/**
	 * Helper method that processes the site field.
	 * 
	 * @param du
	 *            data into the discovered unit
	 * @param unit
	 *            unit that site needs to be added
	 * @throws SQLException
	 */
	public static void processSite(DiscoveredUnit du, Unit unit, User user)
			throws SQLException {
		Trace.logInfo(TRACE_CONTEXT, "Entering method:  processSite");
		String szSite = du.getProperty("site");
		if (szSite != null) {
			SiteLocDept sld = SiteLocDept.find("m_szName = ? AND m_nType = ?",
					new Object[] { szSite, new Integer(1) });
			if (sld != null) {
				// site already existed
				unit.setSite(sld);
			} else {
				// add new site
				SiteLocDept site = GlobalInjectService
						.getService(SiteLocDept.class);
				site.setDomain(User.getThreadUser().getActiveDomain());
				site.setName(szSite);
				site.setType(1);
				site.setDescription("");
				site.save();
				AuditLogService.log(user.getActiveDomain(),
						AuditEvent.EVENT_UNIT_SITE_ADDED, user.getName(),
						new String[] { site.getName() });
				unit.setSite(site);
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "Exiting method:  processSite");
	}

	/**
	 * Helper method that processes the location field.
	 * 
	 * @param du
	 *            data into the discovered unit
	 * @param unit
	 *            unit that location needs to be added
	 * @throws SQLException
	 */
	public static void processLocation(DiscoveredUnit du, Unit unit, User user)
			throws SQLException {
		Trace.logInfo(TRACE_CONTEXT, "Entering method:  processLocation");
		String szLocation = du.getProperty("location");
		if (szLocation != null) {
			SiteLocDept sld = SiteLocDept.find("m_szName = ? AND m_nType = ?",
					new Object[] { szLocation, new Integer(3) });
			if (sld != null) {
				// location already existed
				unit.setLoc(sld);
			} else {
				// add new location
				SiteLocDept location = GlobalInjectService
						.getService(SiteLocDept.class);
				location.setDomain(User.getThreadUser().getActiveDomain());
				location.setName(szLocation);
				location.setType(3);
				location.setDescription("");
				location.save();
				AuditLogService.log(user.getActiveDomain(),
						AuditEvent.EVENT_UNIT_LOCATION_ADDED, user.getName(),
						new String[] { location.getName() });
				unit.setLoc(location);
			}
		}
		Trace.logInfo(TRACE_CONTEXT, "Exiting method:  processLocation");
	}
	
	/**
	 * Returns the first name of the form base~N not yet used by a unit in the user's active
	 * domain, capped at 64 characters. For example "rack~3" yields "rack~4" first, and "rack"
	 * yields "rack~1". Loops until a free name is found, issuing one query per attempt.
	 */
	public static String generateNewName(String szCurrentName, User user,
			TransactionManager tzm) throws SQLException {
		Unit unit = null;
		int nInx = 1;
		
		// Parse out original name and ~<num> if the name has previously been modified
		int nIdx = szCurrentName.lastIndexOf('~');
		if (nIdx != -1) {
			try {
				// Only a numeric tail after the last '~' is treated as a counter; for "a~b"
				// parsing fails, the whole name is kept and numbering starts at 1.
				nInx = Integer.parseInt(szCurrentName.substring(nIdx + 1)) + 1;
					szCurrentName = szCurrentName.substring(0, nIdx);
			} catch (NumberFormatException nfe) {}
		}
		
		do {
			// Append a suffix '~' followed by a unique integer
			String szSuffix = "~" + Integer.toString(nInx++);
			
			// Ensure that the new name including the suffix does not exceed the name length limit (64).
			// If it does, truncate the current name and replace the end with the suffix.
			String szNewName;
			if (szCurrentName.length() + szSuffix.length() > 64) {
				// For a 70-character base and suffix "~12" the result is the first 61 characters
				// plus "~12", exactly 64.
				szNewName = szCurrentName.substring(0, 64 - szSuffix.length()) + szSuffix;
			} else {
				szNewName = szCurrentName + szSuffix;
			}

			// See if unit name already exist and use a new one if needed
			unit = Unit.find(tzm,
					"m_szName = ? AND m_lDomainId = ?",
					new Object[] { new String(szNewName),
					new Long(user.getActiveDomainId()) });
		
			if (unit == null) {
				return szNewName;
			}
		} while (true);
	}

	/**
	 * Add the discovered unit to the configuration, including discovered
	 * connections that are found.
	 * 
	 * @param du
	 *            data into the discovered unit
	 * @param unit
	 *            configured Unit object if one exists already
	 * @return DBO representation added to the DSView database
	 * @throws SQLException
	 * @throws ExceptionRequestFailed
	 * @throws NmmOperationException 
	 */
	public static Unit addConnectedDevices(DiscoveredUnit du, Unit unit,
			User user, TransactionManager tzm, ArrayList unitList,
			boolean bDefaultName, boolean bMergeSameName,
			boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure) throws SQLException,
			ExceptionRequestFailed, NmmOperationException {
		// Starts with an empty processed set, so each top-level call tracks its own recursion.
		return addConnectedDevices(du, unit, user, tzm, unitList,
				new HashSet(), bDefaultName, bMergeSameName, bAddKVMCascades,
				bOfflineConn, bSecure);
	}

	/**
	 * Add the discovered unit to the configuration, including discovered
	 * connections that are found.
	 * 
	 * @param du
	 *            data into the discovered unit
	 * @param unit
	 *            configured Unit object if one exists already
	 * @param processedUnits
	 *            opportunity to turn off processing of a subset of the units
	 * @return DBO representation added to the DSView database
	 * @throws SQLException
	 * @throws ExceptionRequestFailed
	 * @throws NmmOperationException 
	 */
	public static Unit addConnectedDevices(DiscoveredUnit du, Unit unit,
			User user, TransactionManager tzm, ArrayList unitList,
			Set processedUnits, boolean bDefaultName, boolean bMergeSameName,
			boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure)
			throws SQLException, ExceptionRequestFailed, NmmOperationException {
		// A null unit means the device is not configured yet, so it is created before its
		// connections are added.
		if (unit == null) {
			unit = addDiscoveredUnit(du, user, tzm, unitList);
		}
		addConnections(unit, user, du.getConnections().iterator(), tzm,
				unitList, processedUnits, bDefaultName, bMergeSameName,
				bAddKVMCascades, bOfflineConn, bSecure);
		return unit;
	}

	/**
	 * Helper method that takes a set of discovered connections and adds them to
	 * the configuration. If there are discovered devices on the far side of the
	 * connection, adds those as well and then their connections, recursively.
	 * 
	 * @param unit
	 *            configured Unit object that is the source of the connections
	 * @param user
	 *            User that is active on the session
	 * @param iter
	 *            configurations to add
	 * @param processedUnits
	 *            opportunity to turn off processing of a subset of the units
	 * @param unitList
	 *            list containing unit objects that were actually added to the
	 *            database
	 * @param tzm
	 *            Transaction manager to use for database calls
	 * @throws SQLException
	 * @throws ExceptionRequestFailed
	 * @throws NmmOperationException 
	 */
	public static void addConnections(Unit unit, User user, Iterator iter,
			TransactionManager tzm, ArrayList unitList, Set processedUnits,
			boolean bDefaultName, boolean bMergeSameName,
			boolean bAddKVMCascades, boolean bOfflineConn, boolean bSecure)
			throws SQLException, ExceptionRequestFailed, NmmOperationException {
		// Walks each discovered connection, possibly adding the far-side unit recursively, then
		// stores the connection itself unless an identical one is already saved.
		UnitConnection uc;
		Unit dbUnit;
		String szNewName;
		while (iter.hasNext()) {
			DiscoveredConnection dc = (DiscoveredConnection) iter.next();
			DiscoveredUnit tsdu = dc.getTargetSideUnit();
			// skip offline unit
			if (!bOfflineConn && dc.getConnectionStatus() == 1) {
				continue;
			}
			// skip cascade units that have no type or the root type
			if (dc.isCascadeKvmConnection()) {
				String szTypeId = tsdu.getType();
				if (szTypeId != null) {
					// A cascade target whose type is empty or parses to 0 is skipped; a
					// non-numeric type throws NumberFormatException here.
					if (szTypeId.length() == 0
							|| (szTypeId.length() > 0 && (Integer.parseInt(szTypeId)) == 0))
						continue;
				}
			}
			// see if unit name already exist and use a new one if needed
			dbUnit = null;
			if (tsdu != null) {
				dbUnit = Unit.find(tzm, 
						"m_szName = ? AND m_lDomainId = ?", 
						new Object[] { tsdu.getName(),
							new Long(user.getActiveDomainId()) });
				// The processed set keeps a unit reached by several connections from being added
				// more than once and stops endless recursion through cycles.
				if (!processedUnits.contains(tsdu)) {
					if (dbUnit != null) {
						// Same-name units merge only when both sides are target devices (category
						// 2); otherwise the newcomer is renamed, or left out if it has a default
						// name and default names are not wanted.
						if (bMergeSameName && isTargetDevice(tsdu) && isTargetDevice(dbUnit)) {
							// same name, same type - consolidate connections
							processedUnits.add(tsdu);
							dbUnit = addConnectedDevices(tsdu, dbUnit, user,
									tzm, unitList, processedUnits, bDefaultName,
									bMergeSameName, bAddKVMCascades,
									bOfflineConn, bSecure);
						} else {
							if (bDefaultName || !tsdu.isDefaultName()) {
								// duplicate name generated, rename the unit and save
								szNewName = generateNewName(tsdu.getName(), user, tzm);
								tsdu.setProperty("name", szNewName);
								processedUnits.add(tsdu);
								dbUnit = addConnectedDevices(tsdu, null, user,
										tzm, unitList, processedUnits,
										bDefaultName, bMergeSameName,
										bAddKVMCascades, bOfflineConn, bSecure);
							}
						}
					} else {
						// These compare the sub-category text.
						if ("2".equals(tsdu.getCascadeDeviceSubCategory())) {
							processedUnits.add(tsdu);
							dbUnit = addConnectedDevices(tsdu, null, user, tzm,
									unitList, processedUnits, bDefaultName,
									bMergeSameName, bAddKVMCascades,
									bOfflineConn, bSecure);
						} else {
							if ((bAddKVMCascades || 
								 !"1".equals(tsdu.getCascadeDeviceSubCategory()))) {
								if (bDefaultName || !tsdu.isDefaultName()) {
									processedUnits.add(tsdu);
									dbUnit = addConnectedDevices(tsdu, null, user, tzm,
											unitList, processedUnits, bDefaultName,
											bMergeSameName, bAddKVMCascades,
											bOfflineConn, bSecure);
								}
							}
						}
					}
				}
			}

			// A connection type of -1 means no connection record is stored, though the far-side
			// unit may already have been added above.
			if (dc.getConnectionType() == -1) {
				continue;
			}
			uc = GlobalInjectService.getService(UnitConnection.class);
			uc.setType(dc.getConnectionType());
			uc.setUserSideUnitId(unit.getOid());
			uc.setUserPort(dc.getUserSidePort());
			uc.setUserPortLabel(dc.getUserSideLabel());
			uc.setConnectionId(dc.getConnectionId());
			uc.setConnectionRelationshipType(dc.getConnectionRelationshipType());
			if (dbUnit != null) {
				uc.setTargetSideUnitId(dbUnit.getOid());
				uc.setTargetPort(dc.getTargetSidePort());
				uc.setTargetPortLabel(dc.getTargetSideLabel());
			} else {
				// With no far-side unit the connection is stored with target id and port -1 and no
				// target label.
				uc.setTargetSideUnitId(-1L);
				uc.setTargetPort(-1);
			}
			
			// Counting an exact match on both ends and the connection id prevents a repeat import
			// from storing the same connection twice.
			int inUseCount = UnitConnection.count(tzm,
					"m_lUserSideUnitId = ? AND m_nUserPort = ? AND " +
					"m_szConnectionId = ? AND m_lTargetSideUnitId = ? AND m_nTargetPort = ?",
					new Object[] { new Long(uc.getUserSideUnitId()),
						new Integer(uc.getUserPort()),
						uc.getConnectionId(),
						new Long(uc.getTargetSideUnitId()),
						new Integer(uc.getTargetPort()) });
			if (inUseCount == 0) {
				uc.save(tzm);
			} else {
				Trace.logInfo(
								TRACE_CONTEXT, 
								"Not adding duplicate unit connection to database: " +
								"unit(" + unit.getName() + "), " +
								"user side port(" + uc.getUserPort() + "), " +
								"target side port(" + uc.getTargetPort() + ").");
			}
		}
	}

	/**
	 * Helper method used to recursively check if a unit has device on the far
	 * side of the cascade connection. The input unit must always be the cascade
	 * leaf unit.
	 * 
	 * @param du
	 *            data into the discovered unit
	 * @param nLevel
	 *            device level
	 * @param nConnType
	 *            connection type to look for
	 * @return true if a connection of the given type is found on the far side
	 *         of the cascade leaf unit, else false
	 */
	private static boolean checkForCascadeDevice(DiscoveredUnit du, int nLevel,
			int nConnType) {
		// nLevel 0 on entry means the unit is the cascade leaf: only its cascade connections are
		// followed. Deeper levels follow normal connections and return true at the first one of
		// nConnType.
		if (++nLevel == 1) {
			// first level device
			// get the list of cascade connections
			List connList = du.getCascadeConnections();
			// getCascadeConnections is assumed non-null here; only the deeper branch checks for a
			// null unit.
			if (connList.isEmpty()) {
				return false;
			}
			Iterator iter = connList.iterator();
			while (iter.hasNext()) {
				// check each cascade connection target
				DiscoveredConnection dc = (DiscoveredConnection) iter.next();
				DiscoveredUnit tsdu = dc.getTargetSideUnit();
				if (checkForCascadeDevice(tsdu, nLevel, nConnType)) {
					return true;
				}
			}
		} else {
			// deeper levels: keep checking for a connection of the given type
			// until far side connections end
			if (du == null) {
				return false;
			}
			List connList = du.getConnections();
			if (connList.isEmpty()) {
				return false;
			}
			Iterator iter = connList.iterator();
			while (iter.hasNext()) {
				DiscoveredConnection dc = (DiscoveredConnection) iter.next();
				if (dc.getConnectionType() == nConnType) {
					return true;
				}
				DiscoveredUnit tsdu = dc.getTargetSideUnit();
				if (checkForCascadeDevice(tsdu, nLevel, nConnType)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns a list of configured connections for the unit.
	 * 
	 * @param tzm
	 *            database transaction manager to use for get connections
	 * @param unit
	 *            configured Unit object currently in the database.
	 * @return List of UnitConnections
	 * @throws SQLException
	 */
	public static List getApplianceConnections(TransactionManager tzm, Unit unit)
			throws SQLException {
		List listConn = new ArrayList();
		List listConnPaths = ConnectionPathHelper.getApplianceConnectionPaths(
				tzm, unit);

		Iterator iter = listConnPaths.iterator();
		while (iter.hasNext()) {
			ConnectionPath cp = (ConnectionPath) iter.next();

			for (int nSegment = 0; nSegment < cp.getLength(); nSegment++) {
				UnitConnection uc = cp.getSegment(nSegment);
				// A segment shared by several paths is listed once, keeping first-seen order.
				if (!listConn.contains(uc)) {
					listConn.add(uc);
				}
			}
		}
		return listConn;
	}

	/**
	 * Returns a list of all cascade connections that can be found from this
	 * unit.
	 * 
	 * @param tzm
	 *            database transaction manager to use for get connections
	 * @param unit
	 *            configured Unit object currently in the database.
	 * @return List of UnitConnections
	 * @throws SQLException
	 */
	public static List getCascadeConnections(TransactionManager tzm, Unit unit)
			throws SQLException {
		List connectionList = new ArrayList();

		List listApplianceConn = getApplianceConnections(tzm, unit);
		UnitConnection uc;

		Iterator iter = listApplianceConn.iterator();

		while (iter.hasNext()) {
			uc = (UnitConnection) iter.next();
			if (uc.isCascadeConnection(tzm)) {
				connectionList.add(uc);
			}
		}

		return connectionList;
	}

	/**
	 * Returns a list of all power connections that can be found from this unit.
	 * 
	 * @param tzm
	 *            database transaction manager to use for get connections
	 * @param unit
	 *            configured Unit object currently in the database.
	 * @return List of UnitConnections
	 * @throws SQLException
	 */
	public static List getPowerConnections(TransactionManager tzm, Unit unit)
			throws SQLException {
		List connectionList = new ArrayList();

		List listApplianceConn = getApplianceConnections(tzm, unit);
		UnitConnection uc;

		Iterator iter = listApplianceConn.iterator();

		while (iter.hasNext()) {
			uc = (UnitConnection) iter.next();
			// Type 3 selects power connections.
			if (uc.getType() == 3) {
				connectionList.add(uc);
			}
		}
		return connectionList;
	}

	/**
	 * Returns a list of all serial connections that can be found from this
	 * unit.
	 * 
	 * @param tzm
	 *            database transaction manager to use for get connections
	 * @param unit
	 *            configured Unit object currently in the database.
	 * @return List of UnitConnections
	 * @throws SQLException
	 */
	public static List getSerialConnections(TransactionManager tzm, Unit unit)
			throws SQLException {
		List connectionList = new ArrayList();

		List listApplianceConn = getApplianceConnections(tzm, unit);
		UnitConnection uc;

		Iterator iter = listApplianceConn.iterator();

		while (iter.hasNext()) {
			uc = (UnitConnection) iter.next();
			// Type 2 selects serial connections.
			if (uc.getType() == 2) {
				connectionList.add(uc);
			}
		}
		return connectionList;
	}

	public static List getNonCascadeKvmConnections(TransactionManager tzm,
			Unit unit) throws SQLException {
		List connectionList = new ArrayList();

		List listApplianceConn = getApplianceConnections(tzm, unit);
		UnitConnection uc;

		Iterator iter = listApplianceConn.iterator();

		while (iter.hasNext()) {
			uc = (UnitConnection) iter.next();
			if (uc.isNonCascadeKvmConnection(tzm)) {
				connectionList.add(uc);
			}
		}
		return connectionList;
	}

	private static boolean isTargetDevice(DiscoveredUnit du) {
		boolean bIsTargetDevice = false;
		if (du != null) {
			String szCategory = du.getCategory();
			if (szCategory != null) {
				// A non-numeric category throws NumberFormatException; a null category counts as
				// not a target device.
				int nCategory = Integer.valueOf(szCategory).intValue();
				if (nCategory == 2) {
					bIsTargetDevice = true;
				}
			}
		}
		return (bIsTargetDevice);
	}
	
	private static boolean isTargetDevice(Unit unit) throws SQLException {
		boolean bIsTargetDevice = false;
		if (unit != null) {
			if (unit.isTargetDevice()) {
				bIsTargetDevice = true;
			}
		}
		return (bIsTargetDevice);
	}
	
}
