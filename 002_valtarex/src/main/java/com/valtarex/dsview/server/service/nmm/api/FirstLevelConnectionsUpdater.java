package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for updating all of the first level connections for
 * one of the units discovered in a given unit discovery. To use this class, the
 * user must supply a map containing the discovered unit, the unit in the
 * database, the connection type, and the open database connection.
 * 
 * 
 */
public class FirstLevelConnectionsUpdater implements
		ConnectionsUpdaterInterface {
	private Map m_infoMap = null;

	/**
	 * Sets the map in the class, which is necessary to perform the update
	 * 
	 * @param infoMap
	 *            The information map used to update
	 */
	@Override
	public void setInfoMap(
		Map infoMap) {
		m_infoMap = infoMap;
	}

	/**
	 * Returns the map in the class. Returned as a Map object.
	 * 
	 * @return The Map instance representing the map to be used for the update
	 *         process.
	 */
	@Override
	public Map getInfoMap() {
		return m_infoMap;
	}

	/**
	 * Validates the information map to ensure that all objects are present.
	 * 
	 * @throws NmmOperationException
	 *             If any argument is missing
	 * 
	 */
	private void validateInfoMap()
			throws NmmOperationException {
		if (m_infoMap == null) {
			throw new NmmOperationException("The information map is null");
		}

		DiscoveredUnit du = (DiscoveredUnit) m_infoMap
				.get("discoveredUnit");
		if (du == null) {
			throw new NmmOperationException(
					"The DiscoveredUnit object is required in the info map");
		}

		Unit parentUnit = (Unit) m_infoMap.get("unitInDatabase");
		if (parentUnit == null) {
			throw new NmmOperationException(
					"The database unit object is required in the info map");
		}

		TransactionManager dbConn = (TransactionManager)m_infoMap
				.get("databaseConnection");
		if (dbConn == null) {
			throw new NmmOperationException(
					"The database connection object is required in the info map");
		}

		Integer integerConnectionType = (Integer) m_infoMap
				.get("connectionType");
		if (integerConnectionType == null) {
			throw new NmmOperationException(
					"The connection type object is required in the info map");
		}
	}

	/**
	 * Performs update of first-level connections based on information supplied
	 * in the map that was provided to this class through the informationMap
	 * setter method. If everything went well in the update, then the method
	 * returns the number of changes that were made to the connections in the
	 * database. This number includes both additions and removals to the
	 * connections of the given unit.
	 * 
	 * @throws NmmOperationException
	 *             Thrown if the information map is not complete, or is null
	 * @throws SQLException
	 *             Thrown if there was an error talking to the database while
	 *             updating connections
	 * 
	 * @return The number of changes that were made to the connections in the
	 *         database for this unit
	 */
	@Override
	public int performUpdate()
			throws SQLException, NmmOperationException {
		validateInfoMap();

		// now that we've checked all of the objects through the validation
		// above,
		// go ahead an get them from the map and use them...
		DiscoveredUnit du = (DiscoveredUnit) m_infoMap
				.get("discoveredUnit");
		Unit parentUnit = (Unit) m_infoMap.get("unitInDatabase");
		TransactionManager dbConn = (TransactionManager)m_infoMap
				.get("databaseConnection");
		int nConnectionType = ((Integer) m_infoMap
				.get("connectionType")).intValue();

		// get all of the connections for this unit as a connection type
		List existingConnections = getExistingConnections(dbConn,
				nConnectionType, parentUnit);

		// get the discovered connections by type
		List discoveredConnections = getDiscoveredConnections(dbConn,
				nConnectionType, du);

		// now add missing connections and delete old connections
		int nAddCount = addConnections(dbConn, parentUnit, existingConnections,
				discoveredConnections);
		int nRemoveCount = deleteConnections(dbConn, parentUnit,
				existingConnections, discoveredConnections);

		// return the total number of changes
		return (nAddCount + nRemoveCount);
	}

	private List getExistingConnections(TransactionManager tzm, int nConnectionType,
			Unit parentUnit)
			throws SQLException {
		List existingConnections = UnitConnection.findAll(tzm,
				"m_lUserSideUnitId = ? AND m_nType = ?", new Object[] {
						new Long(parentUnit.getOid()),
						new Integer(nConnectionType) });
		if (existingConnections != null) {
			return existingConnections;
		} else {
			// The shared immutable empty list is returned for no rows; it is only iterated, never
			// modified.
			return Collections.EMPTY_LIST;
		}
	}

	private List getDiscoveredConnections(TransactionManager dbConn, int nConnectionType,
			DiscoveredUnit du)
			throws SQLException {
		// dbConn is not used; the discovered connections come from the in-memory unit.
		return du.getConnectionsByType(nConnectionType);
	}

	private int addConnections(TransactionManager dbConn, Unit parentUnit,
			List existingConnections, List discoveredConnections)
			throws SQLException, NmmOperationException {
		int nCount = 0;
		Iterator iter = discoveredConnections.iterator();
		DiscoveredConnection dc;
		Unit childUnit;
		UnitConnection uc;
		while(iter.hasNext()) {
			dc = (DiscoveredConnection)iter.next();
			childUnit = getDbUnitFromDiscoveredUnit(dbConn, dc
					.getTargetSideUnit());
			// A discovered target with no matching database unit by name is skipped, not created.
			if (childUnit != null) {
				uc = findUnitConnectionForChild(dbConn, childUnit,
						existingConnections);
				// A child counts as connected when any existing connection of this type targets
				// it, whatever its ports, so a second port to the same child is not added.
				if (uc == null) {
					uc = addConnection(dbConn, dc, parentUnit, childUnit);
					nCount++;
				}
			}
		}

		return nCount;
	}

	private int deleteConnections(TransactionManager tzm, Unit parentUnit,
			List existingConnections, List discoveredConnections)
			throws SQLException {
		int nCount = 0;
		Iterator iter = existingConnections.iterator();
		UnitConnection uc;
		Unit childUnit;
		DiscoveredConnection dc;
		while(iter.hasNext()) {
			uc = (UnitConnection)iter.next();
			childUnit = uc.getTargetSideUnit(tzm);
			// An existing connection whose target unit can no longer be loaded is left in place.
			if (childUnit != null) {
				dc = findDiscoveredConnectionForChild(tzm, childUnit,
						discoveredConnections);
				if (dc == null) {
					// delete the previous connection
					deleteConnection(tzm, uc);
					nCount++;
				}
			}
		}
		return nCount;
	}

	private Unit getDbUnitFromDiscoveredUnit(TransactionManager tzm,
			DiscoveredUnit du)
			throws SQLException {
		// there must be a DiscoveredUnit object that has a non-null name in
		// order to compare it to a Unit object
		if ((du == null) || (du.getName() == null)
				|| (du.getName().length() == 0)) {
			return null;
		}
		Unit unit = Unit.find(tzm, "m_szName = ?", new Object[] { new String(
				du.getName()) });
		return unit;
	}

	private UnitConnection addConnection(TransactionManager tzm, DiscoveredConnection dc,
			Unit parentUnit, Unit childUnit)
			throws SQLException, NmmOperationException {
		// A fresh instance comes from the injection service rather than new, so it is set up the
		// way the service provides it.
		UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
		uc.setType(dc.getConnectionType());
		uc.setUserSideUnitId(parentUnit.getOid());
		uc.setUserPort(dc.getUserSidePort());
		uc.setUserPortLabel(dc.getUserSideLabel());
		uc.setConnectionId(dc.getConnectionId());
		uc.setConnectionRelationshipType(dc.getConnectionRelationshipType());
		uc.setTargetSideUnitId(childUnit.getOid());
		uc.setTargetPort(dc.getTargetSidePort());
		uc.setTargetPortLabel(dc.getTargetSideLabel());

		// The connection is saved before its extended properties are written, so the row exists
		// when the properties are stored against it.
		uc.save(tzm);

		// update the connection extended properties in the database
		NmmSettingsHelper.updateConnectionExtendedSettingsInDB(tzm, uc,
				dc.getProperties());

		return uc;
	}

	private void deleteConnection(TransactionManager tzm, UnitConnection uc)
			throws SQLException {
		uc.delete(tzm);
	}

	private UnitConnection findUnitConnectionForChild(TransactionManager tzm,
			Unit childUnit, List existingConnections)
			throws SQLException {
		// returns the UnitConnection object for the given child if found.
		// otherwise it returns null.
		Iterator iter = existingConnections.iterator();
		UnitConnection uc;
		while(iter.hasNext()) {
			uc = (UnitConnection)iter.next();
			// Matching uses the unit oid, whereas the reverse lookup below matches by name
			// ignoring case.
			if (uc.getTargetSideUnitId() == childUnit.getOid()) {
				return uc;
			}
		}
		return null;
	}

	private DiscoveredConnection findDiscoveredConnectionForChild(TransactionManager tzm,
			Unit childUnit, List discoveredConnections)
			throws SQLException {
		// finds the DiscoveredConnection for the given DB target unit if found.
		// otherwise, null.
		Iterator iter = discoveredConnections.iterator();
		DiscoveredConnection dc;
		DiscoveredUnit du;
		while(iter.hasNext()) {
			dc = (DiscoveredConnection)iter.next();
			du = dc.getTargetSideUnit();
			// A connection whose target unit is null never matches. A database child with a null
			// name would throw here.
			if (du != null
					&& (childUnit.getName().equalsIgnoreCase(du.getName()))) {
				return dc;
			}
		}

		return null;
	}
}
