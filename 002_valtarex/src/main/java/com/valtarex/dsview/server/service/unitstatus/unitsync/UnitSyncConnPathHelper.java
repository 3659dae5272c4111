package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitConnectionHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.device.tools.DiscoveredConnectionPath;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This class represents helper functions to detect connection changes.
 */

public class UnitSyncConnPathHelper
{
	public static final String TRACE_CONTEXT = "UnitSyncConnPathHelper";

	public static final String TEMP_DEVICE_NAME_START_WITH = "TempDeviceName";

	public static final String INITIAL_TYPE_ID  = "InitTypeId";
	public static final String INITIAL_NAME 	= "InitName";

	public static final String DELIM_PORT  		= ",";
	public static final String DELIM_MAP_ID  	= "|";

	public static final String PROPERTY_IS_SYNC_NEEDED					= "avctResync";
	public static final String PROPERTY_IS_DELETE_CONN_NEEDED			= "avctDeleteConnection";
	
	public static final String PROPERTY_TARGET_UNIT_TYPE				= "avctTargetUnitType";
	public static final String PROPERTY_TARGET_UNIT_CATEGORIES			= "avctTargetUnitCategories";
	public static final String PROPERTY_TARGET_UNIT_SCOPE				= "avctTargetUnitScope";
	
	/**
	 * The function will return the connection paths from DB grouped by the
	 * user side port of the unit. The output structure will be
	 * A Map[port index], B Map[map id, connection path].
	 * The map id is formatted as ports in path | connection type | connection ids in path.
	 *
	 * @param tzm
	 * @param unit
	 * @return
	 * @throws SQLException
	 */
	public static Map getDBConnectionPaths (TransactionManager tzm, Unit unit)
	throws SQLException
	{
		// The TreeMap orders ports numerically through IntegerComparator. Inside one port, a
		// second path with the same map id replaces the first in the HashMap.
		TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());

		List listConnPaths = ConnectionPathHelper.getConnectionPaths(tzm, unit);
		Iterator iter = listConnPaths.iterator();
		while (iter.hasNext())
		{
			ConnectionPath cp = (ConnectionPath)iter.next();
			UnitConnection uc = cp.getUserSideSegment();
			Integer nUserSidePort = new Integer(uc.getUserPort());
			String szPortsInPath = cp.getPortsBelowCurrLevel(0, DELIM_PORT);
			String szConnIdsInPath = cp.getConnIdsBelowCurrLevel(0, DELIM_PORT);
			String szMapId = getConnMapId(uc, szPortsInPath, szConnIdsInPath);

			Map mapConnPathsFromPort = (Map)tm.get(nUserSidePort);
			// add the connection path to the map
			if (mapConnPathsFromPort == null)
			{
				mapConnPathsFromPort = new HashMap();
				mapConnPathsFromPort.put(szMapId, cp);
				tm.put(nUserSidePort, mapConnPathsFromPort);
			}
			else
			{
				mapConnPathsFromPort.put(szMapId, cp);
			}

		}
		return tm;
	}

	/**
	 * The function will return the connection paths in discovered unit
	 * grouped by the user side port of the discovered root unit.
	 *
	 * The output structure will be A Map[port index], B Map[map id, connection path].
	 * The map id is formatted as ports in path | connection type | connection ids in path.
	 *
	 * @param du
	 * @return
	 */
	public static TreeMap getDiscoveredConnectionPaths (DiscoveredUnit du)
	{
		// This uses the same grouping and map id format as getDBConnectionPaths, so both sides can
		// be compared key for key.
		TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());

		List listConnPaths = DiscoveredConnectionPath.getConnectionPaths(du);
		Iterator iter = listConnPaths.iterator();
		while (iter.hasNext())
		{
			DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)iter.next();
			DiscoveredConnection dc = dcp.getUserSideSegment();
			Integer nUserSidePort = new Integer(dcp.getUserPort());
			String szPortsInPath = dcp.getPortsBelowCurrLevel(0, DELIM_PORT);
			String szConnIdsInPath = dcp.getConnIdsBelowCurrLevel(0, DELIM_PORT);
			String szMapId = getConnMapId(dc, szPortsInPath, szConnIdsInPath);

			Map mapConnPathsFromPort = (Map)tm.get(nUserSidePort);
			// add the connection path to the map
			if (mapConnPathsFromPort == null)
			{
				mapConnPathsFromPort = new HashMap();
				mapConnPathsFromPort.put(szMapId, dcp);
				tm.put(nUserSidePort, mapConnPathsFromPort);
			}
			else
			{
				mapConnPathsFromPort.put(szMapId, dcp);
			}

		}
		return tm;
	}

	/**
	 * build the discovered connection list including subtree, i.e. every
	 * segment of every discovered connection path, without duplicates.
	 *
	 * @param du
	 * @return list of discoveredConnection (including subtree)
	 */
	public static List getDiscoveredConnectionsToSync (DiscoveredUnit du)
	{

		List listConn = new ArrayList();

		List listConnPaths = DiscoveredConnectionPath.getConnectionPaths(du);
		Iterator iter = listConnPaths.iterator();
		while (iter.hasNext())
		{
			DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)iter.next();

			// Add additional discovered connection links for the subtree
			for (int nSegment = 0; nSegment < dcp.getLength(); nSegment++)
			{
				DiscoveredConnection dc = dcp.getSegment(nSegment);
				// contains uses equals, so a segment shared by several paths is listed once, at
				// its first position.
				if (!listConn.contains(dc))
				{
					listConn.add(dc);
				}
			}

		}
		return listConn;
	}


	public static List getDBConnectionsToSync (TransactionManager tzm, Unit unit)
	throws SQLException
	{
		List listConn = new ArrayList();
		List listConnPaths = ConnectionPathHelper.getConnectionPaths(tzm, unit);
		Iterator iter = listConnPaths.iterator();

		while (iter.hasNext())
		{
			ConnectionPath cp = (ConnectionPath)iter.next();

			for (int nSegment = 0; nSegment < cp.getLength(); nSegment++)
			{
				UnitConnection uc = cp.getSegment(nSegment);
				// Same de-duplication as the discovered list, based on UnitConnection.equals.
				if (!listConn.contains(uc))
				{
					listConn.add(uc);
				}
			}
		}
		return listConn;
	}


	/**
	 * helper function to add the value under the port and map id
	 * @param map
	 * @param nPort
	 * @param oMapId
	 * @param oMapValue
	 */
	public static void addToConnectionPathMap(Map map, Integer nPort, Object oMapId, Object oMapValue)
	{
		// The inner map for each port is created on first use. An existing map id under that port
		// is overwritten.
		Map mapConnChanges = (Map)map.get(nPort);
		if (mapConnChanges == null)
		{
			HashMap hm = new HashMap();
			hm.put(oMapId, oMapValue);
			map.put(nPort, hm);
		}
		else
		{
			mapConnChanges.put(oMapId, oMapValue);
		}
	}

	public static void updateUnitConnectionDetectedChanges (Map mapSettings, Integer nPort, DetectedChange dcChange)
	{
		// The settings map must already hold a Map under "unitConnectionChanges". If it does not,
		// this throws NullPointerException. Changes for a port are appended in call order, and
		// duplicates are kept.
		Map unitConnectionChanges = (Map)getSetting(mapSettings, "unitConnectionChanges");
		List listDetectedChanges = (List)unitConnectionChanges.get(nPort);
		if (listDetectedChanges == null)
		{
			listDetectedChanges = new ArrayList();
			listDetectedChanges.add(dcChange);
			unitConnectionChanges.put(nPort, listDetectedChanges);
		}
		else
		{
			listDetectedChanges.add(dcChange);
		}
	}

	/**
	 * The function will retrieve all the connection paths of the unit
	 * plus the connection paths of its cascade connections
	 *
	 * @param unit
	 * @return
	 * @throws SQLException
	 */
	public static List getAllConnectionPaths(Unit unit) throws SQLException
	{
		// The list returned by getConnectionPaths is extended in place, with cascade paths
		// appended after the normal ones.
		List connPathList = ConnectionPathHelper.getConnectionPaths(unit);

		// add the connection paths for the cascade connections
		List cascadeConnPathList = getCascadeDeviceConnectionPaths(connPathList);
		connPathList.addAll(cascadeConnPathList);

		return connPathList;
	}


	/**
	 * This function will build a connection path for each distinct cascade
	 * connection found on the user side of the given connection paths
	 *
	 * @return
	 */
	public static List getCascadeDeviceConnectionPaths(List connPaths) throws SQLException
	{
		List cdConnPaths = new ArrayList();
		List cdUnitConnsFound = new ArrayList();

		Iterator iter = connPaths.iterator();
		while (iter.hasNext())
		{
			ConnectionPath cp = (ConnectionPath)iter.next();
			UnitConnection uc = cp.getUserSideSegment();
			// Each distinct cascade connection on the user side gives exactly one single-segment
			// path, even when many paths start with it.
			if (uc.isCascadeConnection() &&	!cdUnitConnsFound.contains(uc))
			{
				cdConnPaths.add(new ConnectionPath(uc));
				cdUnitConnsFound.add(uc);
			}
		}

		return cdConnPaths;
	}

	/**
	 * helper function to check whether the cascade connection of the discovered connection path is offline
	 * @param dcp
	 * @return the cascade connection is offline or not
	 */
	public static boolean isCascadeConnInDiscoveredConnPathOffline (DiscoveredConnectionPath dcp)
	{
		DiscoveredConnection dcFirstConn = dcp.getUserSideSegment();
		// A null user-side segment counts as not offline.
		if (dcFirstConn != null
			&& dcFirstConn.isCascadeConnection()
			&& dcFirstConn.isOfflineConnection())
		{
			return true;
		}
		return false;
	}

	/**
	 * helper function to decode the Oid list from a string
	 * @param szOids
	 * @return Oid list
	 */
	public static List getOidListFromString (String szOids)
	{
		List oidList = new ArrayList();
		// Tokens are split on commas and trimmed, and tokens that are not numbers are dropped
		// silently. For example, "5, x ,7" gives [5, 7]. A null string throws NullPointerException
		// from StringTokenizer.
		StringTokenizer st = new StringTokenizer(szOids, ",");
		while (st.hasMoreElements())
		{
			try
			{
				Long longOid = new Long(st.nextToken().trim());
				oidList.add(longOid);

			}catch (NumberFormatException nfe) {}
		}
		return oidList;
	}


	/**
	 *	helper function to find the discoveredConnection in DB
	 * @param tzm
	 * @param dc : the discovered connection to be found
	 * @param szPortsToDiscoveredConn : the ports in the discovered connection path
	 * @param szConnIdsToDiscoveredConn : the connection ids in the discovered connection path
	 * @param mapDBConnPaths
	 * @return DB connection
	 * @throws SQLException
	 */
	public static UnitConnection getDiscoveredConnInDB(TransactionManager tzm, DiscoveredConnection dc, String szPortsToDiscoveredConn, String szConnIdsToDiscoveredConn, Map mapDBConnPaths)
	throws SQLException
	{
		// traversal all the ports in DB connection paths
		Iterator iterPorts = mapDBConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry mePaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)mePaths.getKey();
			Map mapPaths = (Map)mePaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDBPortsInPath = (Map.Entry)iterPaths.next();
				String szDBPathMapId = (String)meDBPortsInPath.getKey();
				ConnectionPath cp = (ConnectionPath)meDBPortsInPath.getValue();

				// Map ids have the form "ports|type|connIds". For example, "1,3|1|A,B" splits into
				// the ports "1,3", the type "1" and the conn ids "A,B". StringTokenizer skips
				// empty tokens, so all three parts must be non-empty. Otherwise the third
				// nextToken throws NoSuchElementException.
				StringTokenizer stMapId = new StringTokenizer(szDBPathMapId, DELIM_MAP_ID);
				String szDBPortsInPath = stMapId.nextToken();
				stMapId.nextToken();
				String szDBConnIdsInPath = stMapId.nextToken();

				// compare the port and conn id one by one
				int nDBConnPathLevel = 0;
				// The level counter walks the path segments in step with the port tokens, so the
				// path must have one segment per port. It advances only for non-null segments.
				StringTokenizer st = new StringTokenizer(szDBPortsInPath, DELIM_PORT);
				while (st.hasMoreTokens())
				{
					String szPort = st.nextToken();
					UnitConnection uc = cp.getSegment(nDBConnPathLevel);
					if (uc != null)
					{
						String szPortsToDBConn = szDBPortsInPath;
						// Cascade and controller connections are matched on the prefix of the path
						// up to their own level. Any other connection is matched on the whole path
						// string. For a path with ports "1,3", a cascade at level 0 is compared
						// using the prefix up to level 0, whose exact text comes from
						// getPortsUpToLevel. A plain connection is compared using "1,3".
						if (uc.isCascadeConnection(tzm) || uc.isControllerConnection(tzm))
						{
							// the port should get from the connection in DB
							szPortsToDBConn = cp.getPortsUpToLevel(nDBConnPathLevel, DELIM_PORT);
						}
						String szConnIdsToDBConn = szDBConnIdsInPath;
						if (uc.isCascadeConnection(tzm) || uc.isControllerConnection(tzm))
						{
							// the connId should get from the connection in DB
							szConnIdsToDBConn = cp.getConnIdsUpToLevel(nDBConnPathLevel, DELIM_PORT);
						}
						// compare the port (compare the port relationship not the map id)
						if (szPortsToDBConn.equals(szPortsToDiscoveredConn)
							&& szConnIdsToDBConn.equals(szConnIdsToDiscoveredConn)
							&& !UnitConnectionHelper.isDifferentConnType(tzm, uc, dc))
						{
							return uc;
						}
						nDBConnPathLevel++;
					}
				}
			}
		}
		return null;
	}

	/**
	 * helper function to find the DBConnection in discoveredUnit.
	 * @param tzm
	 * @param uc : the db connection to be found
	 * @param szPortsToDBConn : the ports in the db connection path
	 * @param szConnIdsToDBConn : the connection ids in the db connection path
	 * @param mapDiscoveredConnPaths
	 * @return discovered connection
	 * @throws SQLException
	 */
	public static DiscoveredConnection getDBConnInDiscoveredUnit(TransactionManager tzm, UnitConnection uc, String szPortsToDBConn, String szConnIdsToDBConn, Map mapDiscoveredConnPaths)
	throws SQLException
	{
		// traversal all the ports in discovered connection paths
		Iterator iterPorts = mapDiscoveredConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry mePaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)mePaths.getKey();
			Map mapPaths = (Map)mePaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDiscoveredPortsInPath = (Map.Entry)iterPaths.next();
				String szDiscoveredPathMapId = (String)meDiscoveredPortsInPath.getKey();
				DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)meDiscoveredPortsInPath.getValue();

				StringTokenizer stMapId = new StringTokenizer(szDiscoveredPathMapId, DELIM_MAP_ID);
				String szDiscoveredPortsInPath = stMapId.nextToken();
				stMapId.nextToken();
				String szDiscoveredConnIdsInPath = stMapId.nextToken();

				// compare the port and conn id one by one
				int nDiscoveredConnPathLevel = 0;
				StringTokenizer st = new StringTokenizer(szDiscoveredPortsInPath, DELIM_PORT);
				while (st.hasMoreTokens())
				{
					String szPort = st.nextToken();
					DiscoveredConnection dc = dcp.getSegment(nDiscoveredConnPathLevel);

					String szPortsToDiscoveredConn = szDiscoveredPortsInPath;
					// This mirrors getDiscoveredConnInDB with the two sides swapped. The prefix
					// rule must stay identical in both methods, or an add and a remove would be
					// reported for the same connection.
					if (dc.isCascadeConnection() || dc.isControllerConnection())
					{
						// the port should get from the connection in discovered connection
						szPortsToDiscoveredConn = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
					}

					String szConnIdsToDiscoveredConn = szDiscoveredConnIdsInPath;
					if (dc.isCascadeConnection() || dc.isControllerConnection())
					{
						// the connId should get from the connection in discovered connection
						szConnIdsToDiscoveredConn = dcp.getConnIdsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
					}

					// compare the port (compare the port relationship not the map id)
					if (szPortsToDiscoveredConn.equals(szPortsToDBConn)
						 && szConnIdsToDiscoveredConn.equals(szConnIdsToDBConn)
						 && !UnitConnectionHelper.isDifferentConnType(tzm, uc, dc))
					{
						return dc;
					}
					nDiscoveredConnPathLevel++;
				}
			}
		}
		return null;
	}

	/**
	 * find the cascade device in DB, either by the discovered name or by the
	 * DB name of a renamed device on the discovered connection path
	 *
	 * @param tzm
	 * @param unit
	 * @param du
	 * @param dc
	 * @return
	 * @throws SQLException
 	 */
	public static Unit getDiscoveredCascadeDeviceInDB(TransactionManager tzm, Unit unit, DiscoveredUnit du, DiscoveredConnection dc)
	throws SQLException
	{
		// The first lookup is by exact discovered name, and it is accepted only if that unit is a
		// cascade device. Failing that, the search goes through the renames.
		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		if (duTargetSide != null)
		{
			String szDiscoveredName = duTargetSide.getName();
			Unit unitCascade = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szDiscoveredName)});
			if (unitCascade != null && unitCascade.isCascadeDevice(tzm))
			{
				return unitCascade;
			}
		}

		Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
		Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);
		Map mapRenamedDevices = UnitSyncConnPathHelper.getRenamedDevices(tzm, mapDBConnPaths, mapDiscoveredConnPaths);

		// traversal all the changes
		Iterator iterMap = mapRenamedDevices.entrySet().iterator();
		while (iterMap.hasNext())
		{
			Map.Entry me = (Map.Entry)iterMap.next();
			Integer nPort = (Integer)me.getKey();

			Map mapDeviceNameChanges = (Map)me.getValue();

			Iterator iterDeviceNameChanges = mapDeviceNameChanges.entrySet().iterator();
			while (iterDeviceNameChanges.hasNext())
			{
				Map.Entry meDeviceNameChanges = (Map.Entry)iterDeviceNameChanges.next();

				String szMapId = (String)meDeviceNameChanges.getKey();
				ConnectionChange cc = (ConnectionChange)meDeviceNameChanges.getValue();

				DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
				String szDBName = cc.getDBProperty();
				String szDiscoveredName = cc.getDiscoveredProperty();

				// get the connection position for the discovered connection path
				int nFoundLevel = -1;
				// Finds where dc sits in each renamed path, using equals. Paths that do not
				// contain dc are skipped.
				for (int nLevel = 0; nLevel < dcp.getLength(); nLevel++)
				{
					DiscoveredConnection dcSegment = dcp.getSegment(nLevel);
					if (dcSegment.equals(dc))
					{
						nFoundLevel = nLevel;
						break;
					}
				}

				// look up the unit only when the connection segment is found
				if (nFoundLevel != -1)
				{
					// a temporary discovered name falls back to the DB name
				    if (szDiscoveredName.startsWith(TEMP_DEVICE_NAME_START_WITH))
					{
				    	szDiscoveredName = szDBName;
					}

					Unit unitCascade = Unit.find(tzm, "m_szName = ?", new Object[] {new String(szDBName)});
					if (unitCascade != null && unitCascade.isCascadeDevice(tzm))
					{
						return unitCascade;
					}
				}
			}
		}
		return null;
	}

	/**
	 * get the DB connection paths which have the same target device.
	 *
	 * @param mapDBConnPaths
	 * @param unitTarget
	 * @return connection path list of DB connections
	 * @throws SQLException
	 */
	public static List getConnPathsToTarget(Map mapDBConnPaths, Unit unitTarget)
	throws SQLException
	{
		List listConnPathsToTarget = new ArrayList();

		// traversal all the ports in DB connection paths
		Iterator iterPorts = mapDBConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry mePaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)mePaths.getKey();
			Map mapPaths = (Map)mePaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDBPortsInPath = (Map.Entry)iterPaths.next();
				String szDBPathMapId = (String)meDBPortsInPath.getKey();
				ConnectionPath cp = (ConnectionPath)meDBPortsInPath.getValue();

				Unit unit = cp.getTargetSideUnit();
				// Units are matched by oid, and a null unit on either side never matches.
				if (unit != null && unitTarget != null && unit.getOid() == unitTarget.getOid())
				{
					listConnPathsToTarget.add(cp);
				}
			}
		}
		return listConnPathsToTarget;
	}


	/**
	 * return the db connection path based on the listMapIds
	 *
	 * @param mapDBConnPaths
	 * @param listMapIds
	 * @return connection path
 	 * @throws SQLException
	 */
	public static Map getFilteredConnPathsInDB(Map mapDBConnPaths, List listMapIds)
	throws SQLException
	{
		Map mapDBConnPathsToUpdate = new HashMap();

		// traversal all the ports in DB connection paths
		Iterator iterPorts = mapDBConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry mePaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)mePaths.getKey();
			Map mapPaths = (Map)mePaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDBPortsInPath = (Map.Entry)iterPaths.next();
				String szDBPathMapId = (String)meDBPortsInPath.getKey();

				ConnectionPath cp = (ConnectionPath)meDBPortsInPath.getValue();

				// One path can be added under its own id and under every cascade-level id it
				// contains. It then appears in the result several times under different keys.
				if (listMapIds.contains(szDBPathMapId))
				{
					UnitSyncConnPathHelper.addToConnectionPathMap(mapDBConnPathsToUpdate, nPort, szDBPathMapId, cp);
				}

				// for cascade connecton, return the connections for all the subnodes
				for (int nLevel = 0; nLevel < cp.getLength(); nLevel++)
				{
					UnitConnection uc = cp.getSegment(nLevel);
					if (uc != null && uc.isCascadeConnection())
					{
						String szPortsInPath = cp.getPortsUpToLevel(nLevel, DELIM_PORT);
						String szConnIdsInPath = cp.getConnIdsUpToLevel(nLevel, DELIM_PORT);
						String szMapId = UnitSyncConnPathHelper.getConnMapId(uc, szPortsInPath, szConnIdsInPath);
						if (listMapIds.contains(szMapId))
						{
							UnitSyncConnPathHelper.addToConnectionPathMap(mapDBConnPathsToUpdate, nPort, szMapId, cp);
						}
					}
				}
			}
		}
		return mapDBConnPathsToUpdate;
	}

	/**
	 * return the discovered connection path based on the listMapIds
	 *
	 * @param mapDiscoveredConnPaths
	 * @param listMapIds
	 * @return discovered connection Path
	 */
	public static Map getFilteredDiscoveredConnPaths (Map mapDiscoveredConnPaths, List listMapIds)
	{
		Map mapDiscoveredConnPathsToUpdate = new HashMap();

		// traversal all the ports in discovered connection paths
		Iterator iterPorts = mapDiscoveredConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry mePaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)mePaths.getKey();
			Map mapPaths = (Map)mePaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDBPortsInPath = (Map.Entry)iterPaths.next();
				String szDiscoveredPathMapId = (String)meDBPortsInPath.getKey();
				DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)meDBPortsInPath.getValue();

				if (listMapIds.contains(szDiscoveredPathMapId))
				{
					UnitSyncConnPathHelper.addToConnectionPathMap(mapDiscoveredConnPathsToUpdate, nPort, szDiscoveredPathMapId, dcp);
				}

				// for cascade connection, return the connection path for all the subnodes
				for (int nLevel = 0; nLevel < dcp.getLength(); nLevel++)
				{
					DiscoveredConnection dc = dcp.getSegment(nLevel);
					if (dc != null && dc.isCascadeConnection())
					{
						String szPortsInPath = dcp.getPortsUpToLevel(nLevel, DELIM_PORT);
						String szConnIdsInPath = dcp.getConnIdsUpToLevel(nLevel, DELIM_PORT);
						String szMapId = UnitSyncConnPathHelper.getConnMapId(dc, szPortsInPath, szConnIdsInPath);

						if (listMapIds.contains(szMapId))
						{
							UnitSyncConnPathHelper.addToConnectionPathMap(mapDiscoveredConnPathsToUpdate, nPort, szMapId, dcp);
						}
					}
				}
			}
		}
		return mapDiscoveredConnPathsToUpdate;
	}

	/**
	 * return the map ids (user side to target side) of the connection paths
	 * @param listConnPaths
	 * @return map ids
	 * @throws SQLException
	 */
	public static List getDBConnPathMapIds (List listConnPaths)
	throws SQLException
	{
		List listConnPathIds = new ArrayList();

		Iterator iter = listConnPaths.iterator();
		while (iter.hasNext())
		{
			ConnectionPath cp = (ConnectionPath)iter.next();
			UnitConnection ucUserSide = cp.getUserSideSegment();

			// Build the name for the connection path from user side to target side
			String szPortsInPath = cp.getPortsBelowCurrLevel(0, DELIM_PORT);
			String szConnIdsInPath = cp.getConnIdsBelowCurrLevel(0, DELIM_PORT);
			String szMapId = getConnMapId(ucUserSide, szPortsInPath, szConnIdsInPath);
			if (!listConnPathIds.contains(szMapId))
			{
				listConnPathIds.add(szMapId);
			}

			// Only add the cascade connection levels for connection paths ending with a cascade connection
			UnitConnection ucTargetSide = cp.getTargetSideSegment();
			boolean bConnPathToCascadeDevice = false;
			if (ucTargetSide != null && ucTargetSide.isCascadeConnection()) {
				bConnPathToCascadeDevice = true;
			}

			for (int nLevel = 0; nLevel < cp.getLength(); nLevel++)
			{
				UnitConnection uc = cp.getSegment(nLevel);

				if (uc != null && uc.isCascadeConnection() && bConnPathToCascadeDevice) {

					szPortsInPath = cp.getPortsUpToLevel(nLevel, DELIM_PORT);
					szConnIdsInPath = cp.getConnIdsUpToLevel(nLevel, DELIM_PORT);
					szMapId = getConnMapId(uc, szPortsInPath, szConnIdsInPath);
					if (!listConnPathIds.contains(szMapId))
					{
						listConnPathIds.add(szMapId);
					}
				}
			}
		}
		return listConnPathIds;
	}

	/**
	 * return the map ids of the discovered connection paths
	 * @param listDiscoveredConnPaths
	 * @return
	 * @throws SQLException
	 */
	public static List getDiscoveredConnPathMapIds (List listDiscoveredConnPaths)
	throws SQLException
	{
		List listDiscoveredConnPathIds = new ArrayList();

		Iterator iter = listDiscoveredConnPaths.iterator();
		while (iter.hasNext())
		{
			DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)iter.next();
			DiscoveredConnection dcUserSide = dcp.getUserSideSegment();

			Integer nUserSidePort = new Integer(dcp.getUserPort());
			String szPortsInPath = dcp.getPortsBelowCurrLevel(0, DELIM_PORT);
			String szConnIdsInPath = dcp.getConnIdsBelowCurrLevel(0, DELIM_PORT);
			String szMapId = getConnMapId(dcUserSide, szPortsInPath, szConnIdsInPath);
			if (!listDiscoveredConnPathIds.contains(szMapId))
			{
				listDiscoveredConnPathIds.add(szMapId);
			}

			// Every cascade segment contributes the id of its path prefix. The list keeps
			// first-seen order without duplicates.
			for (int nLevel = 0; nLevel < dcp.getLength(); nLevel++)
			{
				DiscoveredConnection dc = dcp.getSegment(nLevel);
				if (dc != null && dc.isCascadeConnection())
				{
					szPortsInPath = dcp.getPortsUpToLevel(nLevel, DELIM_PORT);
					szConnIdsInPath = dcp.getConnIdsUpToLevel(nLevel, DELIM_PORT);
					szMapId = getConnMapId(dc, szPortsInPath, szConnIdsInPath);

					if (!listDiscoveredConnPathIds.contains(szMapId))
					{
						listDiscoveredConnPathIds.add(szMapId);
					}
				}
			}
		}
		return listDiscoveredConnPathIds;
	}

	/**
	 * get existing connection path for given unit oid list
	 * 
	 * @param lControllerOid : controller oid, -1 for any controller
	 * @param targetOidsList : target unit oid list
	 * @return
	 * @throws SQLException
	 */
	public static List getConnectionPathsForTargets(long lControllerOid, List targetOidsList) throws SQLException
	{
		List connPathList = new ArrayList();
		
		// Oids of units that no longer exist are skipped. Paths are de-duplicated with
		// comparePath, not equals.
		Iterator iterTargets = targetOidsList.iterator();
		while (iterTargets.hasNext())
		{
			Long longOid = (Long)iterTargets.next();
			Unit targetUnit = Unit.find(longOid.longValue());
			if (targetUnit != null)
			{
				List connList = UnitConnection.findAll("m_lTargetSideUnitId = ?", longOid);
				
				// get all the connection path from DB to the target unit
				Iterator iterConnList = connList.iterator();
				while (iterConnList.hasNext())
				{
					UnitConnection uc = (UnitConnection)iterConnList.next();
					List targetConnPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);
					
					Iterator iterConnPaths = targetConnPathList.iterator();
					while (iterConnPaths.hasNext())
					{
						ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
						// A controller oid of -1 keeps every path. Otherwise a path is kept only
						// if one of its controllers, from the bottom level up, has that oid.
						if (lControllerOid != -1L) // restrict to the given controller
						{
							List listControllers = ConnectionPathHelper.getControllerUnitsFromBottomLevel(cp);
							Iterator iterControllers = listControllers.iterator();
							while (iterControllers.hasNext())
							{
								Unit unitController = (Unit)iterControllers.next();
								if (unitController.getOid() == lControllerOid)
								{
									// only add the paths that are connected to the specific controller.
									if (!checkDuplicatePath(connPathList, cp))
										connPathList.add(cp);
								}
							}
						}
						else
						{
							if (!checkDuplicatePath(connPathList, cp))
								connPathList.add(cp);
						}
					}
				}
			}
		}
		
		return connPathList;
	}
	
	public static boolean checkDuplicatePath(List connPathList, ConnectionPath newCp)
	{
		// A path counts as a duplicate when comparePath reports the same path, even if it is a
		// different object.
		for (Iterator<ConnectionPath> cpIter = connPathList.listIterator(); cpIter.hasNext();)
		{
			ConnectionPath cp = cpIter.next();
			if (cp.comparePath(newCp))
				return true;
		}
		
		return false;
	}

	/**
	 * get the map id of the DB connection
	 *
	 * @param uc
	 * @param szPortsToConn
	 * @param szConnIdsToConn
	 * @return connection map id in DB
	 * @throw SQLException
	 */
	public static String getConnMapId (UnitConnection uc, String szPortsToConn, String szConnIdsToConn)
	throws SQLException
	{
		// The DB form uses the connection's stored type, and the discovered form uses
		// getConnectionType. Both must render the same way for the keys to match.
		String szConnMapId = szPortsToConn + DELIM_MAP_ID + uc.getType() + DELIM_MAP_ID + szConnIdsToConn;
		return szConnMapId;
	}

	/**
	 * get the map id of the discovered connection
	 *
	 * @param dc
	 * @param szPortsToConn
	 * @param szConnIdsToConn
	 * @return connection map id in discovered unit
	 */
	public static String getConnMapId (DiscoveredConnection dc, String szPortsToConn, String szConnIdsToConn)
	{
		String szConnMapId = szPortsToConn + DELIM_MAP_ID + dc.getConnectionType() + DELIM_MAP_ID + szConnIdsToConn;
		return szConnMapId;
	}

	public static String getConnPathIdToTarget(ConnectionPath cp)
	{
		// Returns an empty string when the path has no target segment. If building the id throws
		// SQLException, the path's toString is used instead.
		String szConnPathIdToTarget = "";
		try
		{
			UnitConnection uc = cp.getTargetSideSegment();
			if (uc != null)
			{
				String szPortsInPath = cp.getPortsBelowCurrLevel(0, DELIM_PORT);
				String szConnIdsInPath = cp.getConnIdsBelowCurrLevel(0, DELIM_PORT);
				szConnPathIdToTarget = getConnMapId(uc, szPortsInPath, szConnIdsInPath);
			}
		}catch (SQLException sqle) {
			szConnPathIdToTarget = cp.toString();
		}
		return szConnPathIdToTarget;
	}

	public static void updateSetting(Map mapSettings, String szName, Object obj)
	{
		mapSettings.put(szName, obj);
	}

	public static Object getSetting (Map mapSettings, String szName)
	{
		return mapSettings.get(szName);
	}

	/**
	 * A missing value or one that is not a Boolean both count as false.
	 */
	public static boolean getBooleanSetting (Map mapSettings, String szName)
	{
		Object objSetting = mapSettings.get(szName);
		if (objSetting == null)
		{
			return false;
		}
		else if (objSetting instanceof Boolean)
		{
			return ((Boolean)objSetting).booleanValue();
		}
		return false;
	}
	/**
	 * the function will return the connection changes for the connections
	 * to be added to DB (discovered).
	 * The key is the port number;
	 * The value is the map structure from the conn id and connection change.
	 *
	 * @param tzm
	 * @param mapDBConnPaths
	 * @param mapDiscoveredConnPaths
	 * @return
	 * @throws SQLException
	 */
	public static Map getConnectionsToAdd (TransactionManager tzm, Map mapDBConnPaths, Map mapDiscoveredConnPaths)
	throws SQLException
	{
		TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());

		// This list is shared across all ports and paths, so a connection that appears in several
		// paths is evaluated only on the first path that reaches it. Its change is then filed
		// under that path's port and level.
		List listProcessedConn = new ArrayList();

		// traversal all the port in discovered connection
		Iterator iterPorts = mapDiscoveredConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry meDiscoveredConnPaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)meDiscoveredConnPaths.getKey();
			Map mapPaths = (Map)meDiscoveredConnPaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDiscoveredPortsInPath = (Map.Entry)iterPaths.next();
				String szDiscoveredPathMapId = (String)meDiscoveredPortsInPath.getKey();
				DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)meDiscoveredPortsInPath.getValue();

				StringTokenizer stMapId = new StringTokenizer(szDiscoveredPathMapId, DELIM_MAP_ID);

				String szDiscoveredPortsInPath = stMapId.nextToken();
				stMapId.nextToken();
				String szDiscoveredConnIdsInPath = stMapId.nextToken();

				// compare the port and conn id one by one
				int nDiscoveredConnPathLevel = 0;
				StringTokenizer st = new StringTokenizer(szDiscoveredPortsInPath, DELIM_PORT);
				while (st.hasMoreTokens())
				{
					String szPort = st.nextToken();
					DiscoveredConnection dc = dcp.getSegment(nDiscoveredConnPathLevel);

					// process the new connection only
					if (!listProcessedConn.contains(dc))
					{
						String szPortsToConn = szDiscoveredPortsInPath;
						String szConnIdsToConn = szDiscoveredConnIdsInPath;
						if (dc.isCascadeConnection() || dc.isControllerConnection())
						{
							// the port and connId should get from the connection path
							szPortsToConn = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
							szConnIdsToConn = dcp.getConnIdsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
						}

						// No DB match means the connection is new. The change carries a null DB
						// connection and no DB path.
						UnitConnection uc = getDiscoveredConnInDB(tzm, dc, szPortsToConn, szConnIdsToConn, mapDBConnPaths);
						if (uc == null)
						{
						    DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
					        ConnectionChange cc = new ConnectionChange(null, duTargetSide, null,
					                dcp, nDiscoveredConnPathLevel,
					                uc, dc, null, null);
							String szMapId = getConnMapId(dc, szPortsToConn, szConnIdsToConn);
							addToConnectionPathMap(tm, nPort, szMapId, cc);
						}
                        else
                        {   // see if we need to add the target device to the connection

                            DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
                            Unit unitTargetSide = uc.getTargetSideUnit(tzm);

                            // The connection exists, but the DB has no target unit while discovery
                            // found a target device or controller. This is reported as an add so
                            // the target gets attached.
                            if (unitTargetSide == null && ((duTargetSide != null && duTargetSide.isTargetDevice())
                                || (duTargetSide != null && duTargetSide.isController())))
                            {
                                ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, null,
                                    dcp, nDiscoveredConnPathLevel,
                                    uc, dc, null, null);
                                String szMapId = getConnMapId(dc, szPortsToConn, szConnIdsToConn);
                                addToConnectionPathMap(tm, nPort, szMapId, cc);
                            }

                            // Connection ids for RIP-in are compared case-insensitively. Equal ids
                            // therefore produce no change, even when their case differs.
                            if (dc.isRipInConnection() && !uc.isRipInConnection())
							{	// add RIP-in for existing connection
								ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, null,
										dcp, nDiscoveredConnPathLevel,
										uc, dc, null, null);
								String szMapId = getConnMapId(dc, szPortsToConn, szConnIdsToConn);
								addToConnectionPathMap(tm, nPort, szMapId, cc);								
							}
							else if (dc.isRipInConnection() && uc.isRipInConnection()
								&& !dc.getConnectionId().equalsIgnoreCase(uc.getConnectionId()) )
							{	// add RIP-in for existing connection with different id							
								ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, null,
										dcp, nDiscoveredConnPathLevel,
										uc, dc, null, null);
								String szMapId = getConnMapId(dc, szPortsToConn, szConnIdsToConn);
								addToConnectionPathMap(tm, nPort, szMapId, cc);								
							}
						}
						listProcessedConn.add(dc);
					}
					nDiscoveredConnPathLevel++;
				}
			}
		}
		return tm;
	}


	/**
	 * the function will return the connection changes for the connections
	 * to be removed in DB.
	 * The key is the port number;
	 * The value is the map structure from the conn id and connection change.
	 *
	 * @param tzm
	 * @param mapDBConnPaths
	 * @param mapDiscoveredConnPaths
	 * @return connection changes (connections to be removed from DB)
	 * @throws SQLException
	 */
	public static Map getConnectionsToRemove (TransactionManager tzm, Map mapDBConnPaths, Map mapDiscoveredConnPaths)
	throws SQLException
	{
		// The result is keyed by user-side port in ascending order. Each value maps a map id to a
		// ConnectionChange.
		TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());

		List listProcessedConn = new ArrayList();

		// traversal all the port in DB
		Iterator iterPorts = mapDBConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry meDBConnPaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)meDBConnPaths.getKey();
			Map mapPaths = (Map)meDBConnPaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDBPortsInPath = (Map.Entry)iterPaths.next();
				String szDBPathMapId = (String)meDBPortsInPath.getKey();
				ConnectionPath cp = (ConnectionPath)meDBPortsInPath.getValue();

				StringTokenizer stMapId = new StringTokenizer(szDBPathMapId, DELIM_MAP_ID);
				String szDBPortsInPath = stMapId.nextToken();
				stMapId.nextToken();
				String szDBConnIdsInPath = stMapId.nextToken();

				// compare the port and conn id one by one
				int nDBConnPathLevel = 0;
				StringTokenizer st = new StringTokenizer(szDBPortsInPath, DELIM_PORT);
				while (st.hasMoreTokens())
				{
					String szPort = st.nextToken();

					UnitConnection uc = cp.getSegment(nDBConnPathLevel);
					// Connections of type 21 are never reported for removal.
					if (uc.getType() == 21) {
						// connections of this type are not checked for removal
						nDBConnPathLevel++;
						continue;
					}
					
					Unit unitTargetSide = uc.getTargetSideUnit();

					// skip the connection types whose resync is not supported
					if (!checkResyncAllowed(tzm, uc.getType()) && unitTargetSide != null) {
						nDBConnPathLevel++;
						continue;
					}
					// skip computer card units on the second level below a controller connection of type 1
					if (unitTargetSide != null && unitTargetSide.isComputerCard() && nDBConnPathLevel == 1) {
						UnitConnection topLevel = cp.getSegment(0);
						if (topLevel.isControllerConnection() && (topLevel.getType() == 1)) {
							nDBConnPathLevel++;
							continue;
						}
					}
					
					// process the new connection only
					if (!listProcessedConn.contains(uc))
					{
						String szPortsToConn = szDBPortsInPath;
						String szConnIdsToConn = szDBConnIdsInPath;
						if (uc.isCascadeConnection() || uc.isControllerConnection())
						{
							// the port and connId should get from the connection path
							szPortsToConn = cp.getPortsUpToLevel(nDBConnPathLevel, DELIM_PORT);
							szConnIdsToConn = cp.getConnIdsUpToLevel(nDBConnPathLevel, DELIM_PORT);
						}

						// No discovered match means the DB connection has gone. The change keeps
						// the DB path cp and level -1.
						DiscoveredConnection dc = getDBConnInDiscoveredUnit(tzm, uc, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
						if (dc == null)
						{
							ConnectionChange cc = new ConnectionChange(unitTargetSide, null, cp,
									null, -1,
									uc, dc, null, null);
							String szMapId = getConnMapId(uc, szPortsToConn, szConnIdsToConn);
							addToConnectionPathMap(tm, nPort, szMapId, cc);
						}
						else
						{
						    DiscoveredUnit duTargetSide = dc.getTargetSideUnit();

                            // A missing DB target while discovery shows a target device or
                            // controller is reported here too. Under the same conditions
                            // getConnectionsToAdd also reports it.
                            if (unitTargetSide == null && ((duTargetSide != null && duTargetSide.isTargetDevice())
                                || (duTargetSide != null && duTargetSide.isController())))
							{
								ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, cp,
										null, nDBConnPathLevel,
										uc, dc, null, null);
								String szMapId = getConnMapId(uc, szPortsToConn, szConnIdsToConn);
								addToConnectionPathMap(tm, nPort, szMapId, cc);
							}

                            if (uc.isRipInConnection() && !dc.isRipInConnection())
							{	// remove RIP-in for existing connection
								ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, cp,
										null, nDBConnPathLevel,
										uc, dc, null, null);
								String szMapId = getConnMapId(uc, szPortsToConn, szConnIdsToConn);
								addToConnectionPathMap(tm, nPort, szMapId, cc);
							}
							else if (dc.isRipInConnection() && uc.isRipInConnection()
								&& !dc.getConnectionId().equalsIgnoreCase(uc.getConnectionId()) )
							{	// remove RIP-in for existing connection with different id							
								ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, cp,
										null, nDBConnPathLevel,
										uc, dc, null, null);
								String szMapId = getConnMapId(uc, szPortsToConn, szConnIdsToConn);
								addToConnectionPathMap(tm, nPort, szMapId, cc);
							}							
						}
						listProcessedConn.add(uc);
					}
					nDBConnPathLevel++;
				}
			}
		}
		return tm;
	}

	/**
	 * the function will return the connection changes for the off-line
	 * connections in DB.
	 * The key is the port number;
	 * The value is the map structure from the conn id and connection change.
	 *
	 * @param tzm
	 * @param mapDBConnPaths
	 * @param mapDiscoveredConnPaths
	 * @return off-line connections
	 * @throws SQLException
	 */
	public static Map getOfflineConnections (TransactionManager tzm, Map mapDBConnPaths, Map mapDiscoveredConnPaths)
	throws SQLException
	{
		TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());
		List listProcessedConn = new ArrayList();

		Iterator iterPorts = mapDiscoveredConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry meDiscoveredConnPaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)meDiscoveredConnPaths.getKey();
			Map mapPaths = (Map)meDiscoveredConnPaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDiscoveredPortsInPath = (Map.Entry)iterPaths.next();
				String szDiscoveredPathMapId = (String)meDiscoveredPortsInPath.getKey();
				DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)meDiscoveredPortsInPath.getValue();

				StringTokenizer stMapId = new StringTokenizer(szDiscoveredPathMapId, DELIM_MAP_ID);
				String szDiscoveredPortsInPath = stMapId.nextToken();
				stMapId.nextToken();
				String szDiscoveredConnIdsInPath = stMapId.nextToken();

				// compare the port and conn id one by one
				int nDiscoveredConnPathLevel = 0;
				StringTokenizer st = new StringTokenizer(szDiscoveredPortsInPath, DELIM_PORT);
				while (st.hasMoreTokens())
				{
					String szPort = st.nextToken();
					DiscoveredConnection dc = dcp.getSegment(nDiscoveredConnPathLevel);

					// process the new connection only
					if (!listProcessedConn.contains(dc))
					{
						String szPortsToConn = szDiscoveredPortsInPath;
						String szConnIdsToConn = szDiscoveredConnIdsInPath;
						if (dc.isCascadeConnection() || dc.isControllerConnection())
						{
							// the port and connId should get from the connection path
							szPortsToConn = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
							szConnIdsToConn = dcp.getConnIdsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
						}

						// check the connection status
						if (dc.isOfflineConnection())
						{
							UnitConnection uc = getDiscoveredConnInDB(tzm, dc, szPortsToConn, szConnIdsToConn, mapDBConnPaths);
							if (uc != null)
							{
								Unit unitTargetSide = uc.getTargetSideUnit();
								DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
								ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, null,
										dcp, nDiscoveredConnPathLevel,
										uc, dc, null, null);
								String szMapId = getConnMapId(dc, szPortsToConn, szConnIdsToConn);
								addToConnectionPathMap(tm, nPort, szMapId, cc);
							}
						}

						listProcessedConn.add(dc);
					}
					nDiscoveredConnPathLevel++;
				}
			}
		}
		return tm;
	}


	/**
	 * Detect modified device types in DB to discovered device types
	 * @param tzm
	 * @param mapDBConnPaths
	 * @param mapDiscoveredConnPaths
	 * @return
	 * @throws SQLException
	 */
	public static Map getModifiedDeviceTypes (TransactionManager tzm, Map mapDBConnPaths, Map mapDiscoveredConnPaths)
	throws SQLException
	{
		TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());
		List listProcessedConn = new ArrayList();

		// traversal all the port in discovered connection
		Iterator iterPorts = mapDiscoveredConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry meDiscoveredConnPaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)meDiscoveredConnPaths.getKey();
			Map mapPaths = (Map)meDiscoveredConnPaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDiscoveredPortsInPath = (Map.Entry)iterPaths.next();
				String szDiscoveredPathMapId = (String)meDiscoveredPortsInPath.getKey();
				DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)meDiscoveredPortsInPath.getValue();

				StringTokenizer stMapId = new StringTokenizer(szDiscoveredPathMapId, DELIM_MAP_ID);
				String szDiscoveredPortsInPath = stMapId.nextToken();
				stMapId.nextToken();
				String szDiscoveredConnIdsInPath = stMapId.nextToken();

				// compare the port and conn id one by one
				int nDiscoveredConnPathLevel = 0;
				StringTokenizer st = new StringTokenizer(szDiscoveredPortsInPath, DELIM_PORT);
				while (st.hasMoreTokens())
				{
					String szPort = st.nextToken();
					DiscoveredConnection dc = dcp.getSegment(nDiscoveredConnPathLevel);

					// process the new connection only
					if (!listProcessedConn.contains(dc))
					{
						String szPortsToConn = szDiscoveredPortsInPath;
						String szConnIdsToConn = szDiscoveredConnIdsInPath;
						if (dc.isCascadeConnection() || dc.isControllerConnection())
						{
							// the port and connId should get from the connection path
							szPortsToConn = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
							szConnIdsToConn = dcp.getConnIdsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
						}

						UnitConnection uc = getDiscoveredConnInDB(tzm, dc, szPortsToConn, szConnIdsToConn, mapDBConnPaths);
						if (uc != null)
						{
							Unit unitTargetSide = uc.getTargetSideUnit(tzm);
							DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
							if (unitTargetSide != null && duTargetSide != null)
							{
								String szDBType = unitTargetSide.getType();
								String szDiscoveredType = duTargetSide.getType();

								// either type may be missing
								if (szDBType != null && szDiscoveredType != null)
								{
									// check the device type changes between DB and discovery
									if (!szDBType.equals(szDiscoveredType))
									{
										ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, null,
												dcp, nDiscoveredConnPathLevel,
												uc, dc, szDBType, szDiscoveredType);
										String szMapId = getConnMapId(dc, szPortsToConn, szConnIdsToConn);
										addToConnectionPathMap(tm, nPort, szMapId, cc);
									}
								}
							}
						}
						listProcessedConn.add(dc);
					}
					nDiscoveredConnPathLevel++;
				}
			}
		}
		return tm;
	}

	/**
	 * return the cascade devices from the connection changes
	 *
	 * @param mapPortsInPath
	 * @return cascade devices
	 */
	public static List getCascadeDevicesToAdd(Map mapPortsInPath)
	{
		List listCascadeDevices = new ArrayList();
		Iterator iter = mapPortsInPath.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();

            // get the discovered connection to be added
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();
            // Only cascade connections are listed. Names are de-duplicated, and null or empty
            // names are skipped.
            if (dcToAdd.isCascadeConnection())
            {
            	DiscoveredUnit duTargetSide = dcToAdd.getTargetSideUnit();
            	if (duTargetSide != null)
            	{
            		String szName = duTargetSide.getName();
            		if (szName != null && szName.length() > 0 && !listCascadeDevices.contains(szName))
            		{
            			listCascadeDevices.add(szName);
            		}
            	}
            }
       }
		return listCascadeDevices;
	}

	/**
	 * return the controller units from the connection changes
	 *
	 * @param mapPortsInPath
	 * @return controller units
	 */
	public static List getControllerUnitsToAdd(Map mapPortsInPath)
	{
		List listControllerUnits = new ArrayList();
		Iterator iter = mapPortsInPath.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();

            // get the discovered connection to be added
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();
            if (dcToAdd.isControllerConnection())
            {
            	DiscoveredUnit duTargetSide = dcToAdd.getTargetSideUnit();
            	if (duTargetSide != null)
            	{
            		String szName = duTargetSide.getName();
            		if (szName != null && szName.length() > 0 && !listControllerUnits.contains(szName))
            		{
            			listControllerUnits.add(szName);
            		}
            	}
            }
       }
		return listControllerUnits;
	}


	/**
	 * The function will get the names of the cascade devices to
	 * be removed from DB. The input is the connection change list
	 * on the port/connection basis.
	 *
	 * @param tzm
	 * @param mapPortsInPath
	 * @return
	 * @throws SQLException
	 */
	public static List getCascadeDevicesToRemove(TransactionManager tzm, Map mapPortsInPath)
	throws SQLException
	{
		List listCascadeDevices = new ArrayList();
		Iterator iter = mapPortsInPath.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();

            // get the unit connection to be removed
            cc.getConnectionPath();
            UnitConnection ucToRemove = cc.getUnitConnection();
            // The cascade test here uses the tzm overload. Names are de-duplicated, and empty ones
            // are skipped.
            if (ucToRemove.isCascadeConnection(tzm))
            {
            	Unit unitTargetSide = ucToRemove.getTargetSideUnit();
            	if (unitTargetSide != null)
            	{
            		String szName = unitTargetSide.getName();
            		if (szName != null && szName.length() > 0 && !listCascadeDevices.contains(szName))
            		{
            			listCascadeDevices.add(szName);
            		}
            	}
            }
       }
		return listCascadeDevices;
	}


	/**
	 * The function will get the names of the controller units to
	 * be removed from DB. The input is the connection change list
	 * on the port/connection basis.
	 *
	 * @param tzm
	 * @param mapPortsInPath
	 * @return
	 * @throws SQLException
	 */
	public static List getControllerUnitsToRemove (TransactionManager tzm, Map mapPortsInPath)
	throws SQLException
	{
		List listControllerUnits = new ArrayList();
		Iterator iter = mapPortsInPath.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();

            // get the unit connection to be removed
            cc.getConnectionPath();
            UnitConnection ucToRemove = cc.getUnitConnection();
            if (ucToRemove.isControllerConnection(tzm))
            {
            	Unit unitTargetSide = ucToRemove.getTargetSideUnit();
            	if (unitTargetSide != null)
            	{
            		String szName = unitTargetSide.getName();
            		if (szName != null && szName.length() > 0 && !listControllerUnits.contains(szName))
            		{
            			listControllerUnits.add(szName);
            		}
            	}
            }
       }
		return listControllerUnits;
	}
	
	/**
	 * Add changes use ids 104 for cascade, 105 for controller and 106 for anything else. The
	 * cascade check comes first.
	 */
	public static int getAddConnectionChangeId (DiscoveredConnection dc)
	{
		int nChangeId = -1;
		if (dc.isCascadeConnection())
		{
			nChangeId = 104;
		}
		else if (dc.isControllerConnection())
		{
			nChangeId = 105;
		}
		else
		{
			nChangeId = 106;
		}
		return nChangeId;
	}
	
	/**
	 * Remove changes use ids 201 for cascade, 202 for controller and 203 for anything else.
	 */
	public static int getRemoveConnectionChangeId (TransactionManager tzm, UnitConnection uc)
	throws SQLException
	{
		int nChangeId = -1;
		if (uc.isCascadeConnection(tzm))
		{
			nChangeId = 201;
		}
		else if (uc.isControllerConnection(tzm))
		{
			nChangeId = 202;
		}
		else
		{
			nChangeId = 203;
		}
		return nChangeId;
	}
	
	public static String getAddConnectionChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		// Placeholders that are not set remain null. The patterns chosen only reference the slots
		// filled for that case.
		Object[] aParams = new Object[2];

		// default text
		String szChange = rb.getString("units.device.tools.resync.change.add.connection");
		if (dc.isCascadeConnection())
		{
			DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
			if (duTargetSide != null)
			{
				String szCascadeDevice = duTargetSide.getName();

				int nCascadeConn = 0;
				szChange = rb.getString("units.device.tools.resync.change.add.cascade.device");

				// Unless the device is a cascade switch or has power control, the generic cascade
				// text from above is kept.
				if (duTargetSide != null)
				{
					if (duTargetSide.isCascadeSwitch())
					{
						szChange = rb.getString("units.device.tools.resync.change.add.cascade.device.cascadeSwitch");
					}
					else if (duTargetSide.hasPowerControl())
					{
						List listConn = duTargetSide.getPowerConnections();
						nCascadeConn = listConn.size();
						if (nCascadeConn > 0)
						{
							// {0} has cascade connection to {1} connections
							aParams[0] = szCascadeDevice;
							aParams[1] = "" + nCascadeConn;

							String szPattern;
							// Separate patterns are used for exactly one connection and for
							// several, so the counts read correctly. A count of zero uses the
							// "without" pattern.
							if (nCascadeConn == 1)
							{
								szPattern = rb.getString("units.device.tools.resync.change.add.cascade.device.spc.one.connection");
							}
							else
							{
								szPattern = rb.getString("units.device.tools.resync.change.add.cascade.device.spc.multiple.connections");
							}
							MessageFormat mf = new MessageFormat(szPattern, locale);
							szChange = mf.format(aParams, new StringBuffer(), null).toString();
						}
						else
						{
							// {0} has cascade connection without any device detected
							aParams[0] = szCascadeDevice;

							String szPattern = rb.getString("units.device.tools.resync.change.add.cascade.device.spc.without.TargetDevices");
							MessageFormat mf = new MessageFormat(szPattern, locale);
							szChange = mf.format(aParams, new StringBuffer(), null).toString();
						}
					}
				}
			}
		}
		else if (dc.isControllerConnection())
		{
			DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
			if (duTargetSide != null)
			{
				String szControllerUnit = duTargetSide.getName();

				List listConn = duTargetSide.getControllerConnections();
				int nControllerConn = listConn.size();
				if (nControllerConn > 0)
				{
					// {0} has connection to {1} connections
					aParams[0] = szControllerUnit;
					aParams[1] = "" + nControllerConn;
					String szPattern;
					if (nControllerConn == 1)
					{
						szPattern = rb.getString("units.device.tools.resync.change.add.unit.one.connection");
					}
					else
					{
						szPattern = rb.getString("units.device.tools.resync.change.add.unit.multiple.connections");
					}
					MessageFormat mf = new MessageFormat(szPattern, locale);
					szChange = mf.format(aParams, new StringBuffer(), null).toString();
				}
				else
				{
					// {0} has connection without any device detected
					aParams[0] = szControllerUnit;
					String szPattern = rb.getString("units.device.tools.resync.change.add.unit.without.connections");
					MessageFormat mf = new MessageFormat(szPattern, locale);
					szChange = mf.format(aParams, new StringBuffer(), null).toString();
				}
			}
		}
		else
		{
			int nConnType = dc.getConnectionType();
			String szDisplayType = TypeUtil.getConnectionDisplayType(nConnType, -1, false);
			// If the type has no display name, the default add text is kept.
			if (szDisplayType != null && szDisplayType.length() > 0)
			{
				// Add {0} connection
				aParams[0] = szDisplayType;
				String szPattern = rb.getString("units.device.tools.resync.change.add.non.cascade.connection");
				MessageFormat mf = new MessageFormat(szPattern, locale);
				szChange = mf.format(aParams, new StringBuffer(), null).toString();
			}
		}
		return szChange;
	}


	public static String getRemoveConnectionChangeText (TransactionManager tzm, UnitConnection uc)
	throws SQLException
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		// default text
		String szChange = rb.getString("units.device.tools.resync.change.remove.connection");
		if (uc.isCascadeConnection(tzm))
		{
			Unit unitTargetSide = uc.getTargetSideUnit(tzm);
			if (unitTargetSide != null)
			{
				String szCascadeDevice = unitTargetSide.getName();

				int nCascadeConn = 0;
				aParams[0] = szCascadeDevice;
				String szPattern = rb.getString("units.device.tools.resync.change.remove.cascade.device");
				MessageFormat mf = new MessageFormat(szPattern, locale);
				szChange = mf.format(aParams, new StringBuffer(), null).toString();

				// The cascade removal text is replaced first by the KVM-count text. If there are
				// no KVM connections, it is replaced by the power-count text. If both counts are
				// zero, the plain text stays.
				if (unitTargetSide.isCascadeDevice(tzm))
				{
					List listKvmConn = UnitHelper.getNonCascadeKvmConnections(tzm, unitTargetSide);
					nCascadeConn = listKvmConn.size();
					if (nCascadeConn > 0)
					{
						// {0} has cascade connection to {1} connections
						aParams[0] = szCascadeDevice;
						aParams[1] = "" + nCascadeConn;

						if (nCascadeConn == 1)
						{
							szPattern = rb.getString("units.device.tools.resync.change.remove.cascade.device.cascadeSwitch.one.connection");
						}
						else
						{
							szPattern = rb.getString("units.device.tools.resync.change.remove.cascade.device.cascadeSwitch.multiple.connections");
						}

						mf = new MessageFormat(szPattern, locale);
						szChange = mf.format(aParams, new StringBuffer(), null).toString();
					}
					else
					{
						List listPowerConn = UnitHelper.getPowerConnections(tzm, unitTargetSide);
						nCascadeConn = listPowerConn.size();
						if (nCascadeConn > 0)
						{
							// {0} has cascade connection to {1} Target device(s)
							aParams[0] = szCascadeDevice;
							aParams[1] = "" + nCascadeConn;
							    
							if (nCascadeConn == 1)
							{
								szPattern = rb.getString("units.device.tools.resync.change.remove.cascade.device.spc.one.connection");
							}
							else
							{
								szPattern = rb.getString("units.device.tools.resync.change.remove.cascade.device.spc.multiple.connections");
							}

							mf = new MessageFormat(szPattern, locale);
							szChange = mf.format(aParams, new StringBuffer(), null).toString();
						}
					}
				}
			}
		}
		else if (uc.isControllerConnection())
		{
			Unit unitTargetSide = uc.getTargetSideUnit();
			if (unitTargetSide != null)
			{
				String szControllerUnit = unitTargetSide.getName();

				List listConn = UnitHelper.getControllerConnections(tzm, unitTargetSide);
				int nControllerConn = listConn.size();
				if (nControllerConn > 0)
				{
					// {0} has connection to {1} connections
					aParams[0] = szControllerUnit;
					aParams[1] = "" + nControllerConn;
					String szPattern;
					if (nControllerConn == 1)
					{
						szPattern = rb.getString("units.device.tools.resync.change.remove.unit.one.connection");
					}
					else
					{
						szPattern = rb.getString("units.device.tools.resync.change.remove.unit.multiple.connections");
					}
					MessageFormat mf = new MessageFormat(szPattern, locale);
					szChange = mf.format(aParams, new StringBuffer(), null).toString();
				}
				else
				{
					// {0} has connection without any device detected
					aParams[0] = szControllerUnit;
					String szPattern = rb.getString("units.device.tools.resync.change.remove.unit.without.connections");
					MessageFormat mf = new MessageFormat(szPattern, locale);
					szChange = mf.format(aParams, new StringBuffer(), null).toString();
				}
			}
		}
		else
		{
			int nConnType = uc.getType();
			String szDisplayType = TypeUtil.getConnectionDisplayType(nConnType, -1, false);
			if (szDisplayType != null && szDisplayType.length() > 0)
			{
				// Remove {0} connection
				aParams[0] = szDisplayType;
				String szPattern = rb.getString("units.device.tools.resync.change.remove.non.cascade.connection");
				MessageFormat mf = new MessageFormat(szPattern, locale);
				szChange = mf.format(aParams, new StringBuffer(), null).toString();
			}
		}
		return szChange;
	}

	public static String getAddTargetDeviceChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[4];

		String szChange = "";

		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		String szTargetSideUnitName = "";
		if (duTargetSide != null)
		{
			szTargetSideUnitName = duTargetSide.getName();
		}

		DiscoveredUnit duUserSide = dc.getUserSideUnit();
		String szUserSideUnitName = "";
		String szUserSideUnitType = "";
		if (duUserSide != null)
		{
			szUserSideUnitName = duUserSide.getName();
			szUserSideUnitType = UnitSyncConnPathHelper.getUnitDisplayType(duUserSide.getType());
		}
		String szUserSidePortLabel = dc.getUserSideLabel();

		int nConnType = dc.getConnectionType();
		String szPattern;
		MessageFormat mf;

		// Types 2 and 12 share the serial text. Any type not listed uses the generic text, which
		// gets only the target name.
		switch (nConnType)
		{
		case 1:
			aParams[0] = szTargetSideUnitName;
			szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice.kvm");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();

			if (duUserSide != null && duUserSide.isCascadeDevice())
			{
				aParams[0] = szTargetSideUnitName;
				aParams[1] = szUserSideUnitName;
				aParams[2] = szUserSidePortLabel;
				szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice.kvm.cascade");
				mf = new MessageFormat(szPattern, locale);
				szChange = mf.format(aParams, new StringBuffer(), null).toString();
			}

			break;
		case 2:
		case 12:
			aParams[0] = szTargetSideUnitName;
			szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice.serial");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();

			break;
		case 3:
			aParams[0] = szTargetSideUnitName;
			aParams[1] = szUserSideUnitName;
			aParams[2] = szUserSidePortLabel;
			szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice.power");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
			break;
		case 5:
			aParams[0] = szTargetSideUnitName;
			szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice.ipmi");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
			break;

		default:
			aParams[0] = szTargetSideUnitName;
			szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
			break;

		}
		return szChange;
	}
	
	
	
	

	public static String getAddRipChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		aParams[0] = dc.getConnectionId();
		String szPattern = rb.getString("units.device.tools.resync.change.add.rip");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}
	

	public static String getModifiedDeviceTypeText (String szDBType, String szDiscoveredType, DiscoveredUnit du)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[3];

		// device type {0} has been modified to {1}
		aParams[0] = szDBType;
		aParams[1] = szDiscoveredType;
		String szPattern = rb.getString("units.device.tools.resync.change.modified.device.type");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		if (du.isCascadeDevice())
		{
			// use the display types for cascade devices
			String szDBUnitType = UnitSyncConnPathHelper.getUnitDisplayType(szDBType);
			String szDiscoveredUnitType = UnitSyncConnPathHelper.getUnitDisplayType(du.getType());
			aParams[0] = szDBUnitType;
			aParams[1] = szDiscoveredUnitType;
			if (du.isCascadeSwitch())
			{
				szPattern = rb.getString("units.device.tools.resync.change.modified.cascadeSwitch.type");
			}
			else if (du.hasPowerControl())
			{
				szPattern = rb.getString("units.device.tools.resync.change.modified.SPC.type");
			}
			else
			{
				szPattern = rb.getString("units.device.tools.resync.change.modified.cascadeDevice.type");
			}

			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
		}
		return szChange;
	}

	public static String getOfflineRIPChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		String szConnId = dc.getConnectionId();

		aParams[0] = szConnId;

		String szPattern = rb.getString("units.device.tools.resync.change.offline.rip");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}

	public static String getOfflineSPCChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		String szTargetSideUnitName = "";
		if (duTargetSide != null)
		{
			szTargetSideUnitName = duTargetSide.getName();
		}
		aParams[0] = szTargetSideUnitName;

		String szPattern = rb.getString("units.device.tools.resync.change.offline.spc");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}
	
	public static String getRemoveTargetDeviceChangeText (TransactionManager tzm, UnitConnection uc)
	throws SQLException
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[4];

		String szChange = "";

		Unit unitTargetSide = uc.getTargetSideUnit(tzm);
		String szTargetSideUnitName = "";
		if (unitTargetSide != null)
		{
			szTargetSideUnitName = unitTargetSide.getName();
		}

		Unit unitUserSide = uc.getUserSideUnit(tzm);
		String szUserSideUnitName = "";
		String szUserSideUnitType = "";

		if (unitUserSide != null)
		{
			szUserSideUnitName = unitUserSide.getName();
			szUserSideUnitType = UnitSyncConnPathHelper.getUnitDisplayType(unitUserSide.getType());
		}
		String szUserSidePortLabel = uc.getUserPortLabel();

		int nConnType = uc.getType();
		String szPattern, szDisplayType;
		MessageFormat mf;

		switch (nConnType)
		{
		case 1:
			aParams[0] = szTargetSideUnitName;
			szPattern = rb.getString("units.device.tools.resync.change.remove.targetDevice.kvm");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();

			if (unitUserSide != null && unitUserSide.isCascadeDevice(tzm))
			{
				aParams[0] = szTargetSideUnitName;
				aParams[1] = szUserSideUnitName;
				aParams[2] = szUserSidePortLabel;
				szPattern = rb.getString("units.device.tools.resync.change.remove.targetDevice.kvm.cascade");
				mf = new MessageFormat(szPattern, locale);
				szChange = mf.format(aParams, new StringBuffer(), null).toString();
			}
			break;
		case 2:
		case 12:
			aParams[0] = szTargetSideUnitName;
			szPattern = rb.getString("units.device.tools.resync.change.remove.targetDevice.serial");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
			break;
		case 3:
			aParams[0] = szTargetSideUnitName;
			aParams[1] = szUserSideUnitName;
			aParams[2] = szUserSidePortLabel;
			szPattern = rb.getString("units.device.tools.resync.change.remove.targetDevice.power");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
			break;
		case 5:
			aParams[0] = szTargetSideUnitName;
			szPattern = rb.getString("units.device.tools.resync.change.remove.targetDevice.ipmi");
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
			break;
		default:
			szDisplayType = TypeUtil.getConnectionDisplayType(nConnType, -1, false);
			// If the type has no display name, the result is the empty string.
			if (szDisplayType != null && szDisplayType.length() > 0)
			{
				aParams[0] = szDisplayType;
				szPattern = rb.getString("units.device.tools.resync.change.remove.targetDevice");
				mf = new MessageFormat(szPattern, locale);
				szChange = mf.format(aParams, new StringBuffer(), null).toString();
			}
			break;
		}
		return szChange;
	}
	
	
	
	

	public static String getRemoveRipChangeText (TransactionManager tzm, UnitConnection uc)
	throws SQLException
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		aParams[0] = uc.getConnectionId();
		String szPattern = rb.getString("units.device.tools.resync.change.remove.rip");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}
	
	public static String getRenameDeviceText (String szDBName, String szDiscoveredName, DiscoveredUnit du, boolean bMerge)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[3];

		// The name of current device {0} has been changed to {1}
		aParams[0] = szDBName;
		aParams[1] = szDiscoveredName;
		String szPattern = rb.getString("units.device.tools.resync.change.rename.device");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		if (du.isTargetDevice())
		{
			// An empty DB name means the target device is new rather than renamed. bMerge selects
			// between the merge and no-merge texts. A null DB name throws NullPointerException
			// here.
			if (szDBName.length() == 0)
			{
				if (bMerge)
				{
					aParams[0] = szDiscoveredName;
					szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice.merge");
				}
				else
				{
					aParams[0] = szDiscoveredName;
					szPattern = rb.getString("units.device.tools.resync.change.add.targetDevice.noMerge");
				}
			}
			else
			{
				// The name of current device {0} has been changed to {1}
				aParams[0] = szDBName;
				aParams[1] = szDiscoveredName;
				szPattern = rb.getString("units.device.tools.resync.change.rename.targetDevice");
			}
			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
		}
		else if (du.isCascadeDevice())
		{
			String szDiscoveredUnitType = UnitSyncConnPathHelper.getUnitDisplayType(du.getType());

			// rename text for the cascade device
			aParams[0] = szDBName;
			aParams[1] = szDiscoveredName;

			szPattern = rb.getString("units.device.tools.resync.change.rename.cascadeDevice");

			mf = new MessageFormat(szPattern, locale);
			szChange = mf.format(aParams, new StringBuffer(), null).toString();
		}
		return szChange;
	}
	
	public static String getRemoveOfflineSPCChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		String szTargetSideUnitName = "";
		if (duTargetSide != null)
		{
			szTargetSideUnitName = duTargetSide.getName();
		}
		aParams[0] = szTargetSideUnitName;

		String szPattern = rb.getString("units.device.tools.resync.change.remove.offline.spc");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}


	public static String getRemoveOfflineCascadeSwitchNoRipChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		String szTargetSideUnitName = "";
		if (duTargetSide != null)
		{
			szTargetSideUnitName = duTargetSide.getName();
		}
		aParams[0] = szTargetSideUnitName;

		String szPattern = rb.getString("units.device.tools.resync.change.offline.cascade.switch.norip");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}

	public static String getRemoveOfflineRIPChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		String szConnId = dc.getConnectionId();

		aParams[0] = szConnId;

		String szPattern = rb.getString("units.device.tools.resync.change.remove.offline.rip");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}

	public static String getOfflinePMDChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		String szTargetSideUnitName = "";
		if (duTargetSide != null)
		{
			szTargetSideUnitName = duTargetSide.getName();
		}
		aParams[0] = szTargetSideUnitName;

		String szPattern = rb.getString("units.device.tools.resync.change.offline.pmd");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}

	public static String getRemoveOfflinePMDChangeText (DiscoveredConnection dc)
	{
		// get resource bundle on the class path for i18n
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		Locale locale = DSViewI18n.getLocale();

		Object[] aParams = new Object[2];

		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		String szTargetSideUnitName = "";
		if (duTargetSide != null)
		{
			szTargetSideUnitName = duTargetSide.getName();
		}
		aParams[0] = szTargetSideUnitName;

		String szPattern = rb.getString("units.device.tools.resync.change.remove.offline.pmd");
		MessageFormat mf = new MessageFormat(szPattern, locale);
		String szChange = mf.format(aParams, new StringBuffer(), null).toString();

		return szChange;
	}	
	

	/**
	 * Detect the units (cascade devices and controllers) being renamed on the discovered
	 * connection paths. The result maps the DB name to the discovered unit.
	 *
	 * @param tzm
	 * @param unit
	 * @param du
	 * @return
	 * @throws SQLException
	 */
	public static Map getRenamedUnits (TransactionManager tzm, Unit unit,
			                           DiscoveredUnit du)
	throws SQLException
	{
		// The map is keyed by DB name. When two renames share a DB name, the one visited last
		// replaces the earlier one. Only cascade and controller levels are recorded.
		HashMap hmRenamedCascadeUnits = new HashMap();
		Map mapDBConnPaths = getDBConnectionPaths(tzm, unit);
		Map mapDiscoveredConnPaths = getDiscoveredConnectionPaths(du);
		Map mapRenamedDevices = getRenamedDevices (tzm, mapDBConnPaths, mapDiscoveredConnPaths);
		Iterator iterMap = mapRenamedDevices.entrySet().iterator();
		while(iterMap.hasNext())
		{
			Map.Entry meRenamedDevices = (Map.Entry)iterMap.next();
			Integer nPort = (Integer)meRenamedDevices.getKey();
			Map mapDeviceNameChanges = (Map)meRenamedDevices.getValue();

			Iterator iterDeviceNameChanges = mapDeviceNameChanges.entrySet().iterator();
			while (iterDeviceNameChanges.hasNext())
			{
				Map.Entry meDeviceNameChanges = (Map.Entry)iterDeviceNameChanges.next();

				String szMapId = (String)meDeviceNameChanges.getKey();
				ConnectionChange cc = (ConnectionChange)meDeviceNameChanges.getValue();

				DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
				int nDiscoveredConnPathLevel = cc.getLevel();
				String szDBName = cc.getDBProperty();

				// need find the discovered device name at the position of specific level
				if (nDiscoveredConnPathLevel < dcp.getLength())
				{
					DiscoveredConnection dcDeviceRenamed = dcp.getSegment(nDiscoveredConnPathLevel);
					if (dcDeviceRenamed.isCascadeConnection() || dcDeviceRenamed.isControllerConnection())
					{
						hmRenamedCascadeUnits.put(szDBName, dcDeviceRenamed.getTargetSideUnit());
					}

				}
			}
			
		}
		return hmRenamedCascadeUnits;
	}

	/**
	 * The helper function will get the devices renamed on the discovered connection paths
	 * and return the changes in the map.
	 * - Cascade device and controller names are compared for cascade and controller connections
	 * - Target device names are compared for the other connections
	 * - An empty discovered name is replaced by a temporary device name
	 *
	 * The output structure will be A Map[port index], B Map[map id, connection change].
	 *
	 * @param tzm
	 * @param mapDBConnPaths
	 * @param mapDiscoveredConnPaths
	 * @return
	 * @throws SQLException
	 */
	public static Map getRenamedDevices (TransactionManager tzm, Map mapDBConnPaths, Map mapDiscoveredConnPaths)
	throws SQLException
	{
		// The result has the same port / map id / ConnectionChange shape as the other detectors.
		// The DB property holds the DB name and the discovered property holds the new name.
		TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());

		List listProcessedConn = new ArrayList();

		// process the discovered connection first by looking up the DB connections
		Iterator iterPorts = mapDiscoveredConnPaths.entrySet().iterator();
		while (iterPorts.hasNext())
		{
			Map.Entry meDiscoveredConnPaths = (Map.Entry)iterPorts.next();
			Integer nPort = (Integer)meDiscoveredConnPaths.getKey();
			Map mapPaths = (Map)meDiscoveredConnPaths.getValue();

			// traversal all the paths with specific port
			Iterator iterPaths = mapPaths.entrySet().iterator();
			while (iterPaths.hasNext())
			{
				Map.Entry meDiscoveredPortsInPath = (Map.Entry)iterPaths.next();
				String szDiscoveredPathMapId = (String)meDiscoveredPortsInPath.getKey();
				DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)meDiscoveredPortsInPath.getValue();

				StringTokenizer stMapId = new StringTokenizer(szDiscoveredPathMapId, DELIM_MAP_ID);
				String szDiscoveredPortsInPath = stMapId.nextToken();
				stMapId.nextToken();
				String szDiscoveredConnIdsInPath = stMapId.nextToken();

				// compare the port and conn id one by one
				int nDiscoveredConnPathLevel = 0;
				StringTokenizer st = new StringTokenizer(szDiscoveredPortsInPath, DELIM_PORT);
				while (st.hasMoreTokens())
				{
					String szPort = st.nextToken();
					DiscoveredConnection dc = dcp.getSegment(nDiscoveredConnPathLevel);

					// process the new connection only
					if (!listProcessedConn.contains(dc))
					{
						String szPortsToConn = szDiscoveredPortsInPath;
						String szConnIdsToConn = szDiscoveredConnIdsInPath;
						if (dc.isCascadeConnection() || dc.isControllerConnection())
						{
							// the port and connId should get from the connection path
							szPortsToConn = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
							szConnIdsToConn = dcp.getConnIdsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
						}

						// get the connection in DB
						UnitConnection uc = getDiscoveredConnInDB(tzm, dc, szPortsToConn, szConnIdsToConn, mapDBConnPaths);
						if (uc != null)
						{
							Unit unitTargetSide = null; // UnitConnection get target (DB)
							DiscoveredUnit duTargetSide = null; // DiscoveredConnection get target
							String szDBName = null;
							String szDiscoveredName = null;
							boolean bIsDeviceNameChanged = false;

							// Both sides must be the same kind, cascade or controller, for a
							// cascade or controller name to be compared. A mismatched pair falls
							// through to the target-device branch, where it only counts if both
							// targets are target devices.
							if ((dc.isCascadeConnection() && uc.isCascadeConnection(tzm)) || ((dc.isControllerConnection() && uc.isControllerConnection(tzm))))
							{
								// check if the name matches or not for the cascade device or controller
								unitTargetSide = uc.getTargetSideUnit(tzm);
								duTargetSide = dc.getTargetSideUnit();
								if (unitTargetSide != null && duTargetSide != null)
								{
									szDBName = unitTargetSide.getName();
									szDiscoveredName = duTargetSide.getName();
									// The comparison is case-insensitive, so a name that only
									// changes case is not a rename. A null DB or discovered name
									// throws NullPointerException here.
									if (!szDBName.equalsIgnoreCase(szDiscoveredName))
									{
										bIsDeviceNameChanged = true;
										if (szDiscoveredName.length() == 0)
										{
											// build a temporary device name from the ports in path
											String szPorts = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, DELIM_PORT);
											// An empty discovered cascade or controller name
											// becomes TEMP_DEVICE_NAME_START_WITH plus the ports
											// up to its level. getDiscoveredCascadeDeviceInDB
											// recognises this prefix and falls back to the DB
											// name.
											szDiscoveredName = TEMP_DEVICE_NAME_START_WITH + szPorts;
										}
									}
								}
							}
							else // the target device
							{
								unitTargetSide = uc.getTargetSideUnit(tzm);
								duTargetSide = dc.getTargetSideUnit();
								if (unitTargetSide != null && duTargetSide != null && unitTargetSide.isTargetDevice(tzm) && duTargetSide.isTargetDevice())
								{
									szDBName = unitTargetSide.getName();
									szDiscoveredName = duTargetSide.getName();

									if (!szDBName.equalsIgnoreCase(szDiscoveredName))
									{
										bIsDeviceNameChanged = true;
										if (szDiscoveredName.length() == 0)
										{
											// build a temporary device name from the ports in path
											szDiscoveredName = TEMP_DEVICE_NAME_START_WITH + szDiscoveredPortsInPath;
										}
									}
								}
							}

							// add the renamed device if the name is changed.
							if (bIsDeviceNameChanged)
							{
								ConnectionChange cc = new ConnectionChange(unitTargetSide, duTargetSide, null,
										dcp, nDiscoveredConnPathLevel,
										uc, dc, szDBName, szDiscoveredName);
								String szMapId = getConnMapId(dc, szPortsToConn, szConnIdsToConn);
								addToConnectionPathMap(tm, nPort, szMapId, cc);
							}
						}
						listProcessedConn.add(dc);
					}
					nDiscoveredConnPathLevel++;
				}
			}
		}
		return tm;
	}	
	
	
	public static final String getUnitDisplayType(String szUnitType)
	{
		String szType = szUnitType;
		try
		{
			// Null, empty or unknown types are returned unchanged. A MissingResourceException is
			// treated as having no display name.
			if (szUnitType != null && szUnitType.length() > 0)
			{
				szType = TypeUtil.getUnitDisplayType(szUnitType, true);
			}
		}
		catch (MissingResourceException mre)
		{
		}
		return szType;
	}
	
	 /**
     * Check if cascade pmd exists in a given connection path.
     * The first unit connection of the path must be a cascade pmd connection
     * with a target side unit, and the last one a power connection.
     * 
     * @param tzm
     * @param cp
     * @return true if path has a cascade pmd connection leading to a power connection
     * @throws SQLException
     */
    public static boolean isCascadePmdInConnPath (TransactionManager tzm, ConnectionPath cp)
    throws SQLException
    {
        UnitConnection ucFirstConn = cp.getUserSideSegment();
        // The first segment must be a cascade PMD connection with a target unit, and the last must
        // be a power connection.
        if (ucFirstConn != null && ucFirstConn.isCascadePmdConnection())
        {
            UnitConnection ucLastConn = cp.getTargetSideSegment();
            if (ucLastConn != null && ucLastConn.isPowerConnection())
            {
                Unit unitTarget = ucFirstConn.getTargetSideUnit();
                if (unitTarget != null)
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Check if cascade pmd exists in a given discovered connection path. 
     * 
     * @param dcp
     * @return
     * @see #isCascadePmdInConnPath(TransactionManager, ConnectionPath)
     * @throws SQLException
     */
public static boolean isCascadePmdInDiscoveredConnPath (DiscoveredConnectionPath dcp)
throws SQLException
{
    DiscoveredConnection dcFirstConn = dcp.getUserSideSegment();
    
    // This applies the same rule as isCascadePmdInConnPath to a discovered path.
    if (dcFirstConn != null && dcFirstConn.isCascadePmdConnection())
    {
        DiscoveredConnection dcLastConn = dcp.getTargetSideSegment();
        if (dcLastConn != null && dcLastConn.isPowerConnection())
        {
            DiscoveredUnit duTarget = dcFirstConn.getTargetSideUnit();
            if (duTarget != null)
                return true;
        }
    }
    return false;
}

/**
 * Returns false only when the "addOnNmm" setting has the resync property set to "false" (any case)
 * and a DB row exists with the same user unit, user port, connection id, target unit and target
 * port. Every other case, including no setting, gives true.
 */
public static boolean isSyncNeeded(TransactionManager tzm, UnitConnection uc)
throws SQLException
    {
	Settings set = Settings.findByOwnerAndTargetAndName(tzm, uc, uc, "addOnNmm");
	if (set != null)
	{
		String szResync = getSettingsProperty(set, PROPERTY_IS_SYNC_NEEDED);
		// sync is skipped when disabled by the setting and the connection exists in DB
		if (szResync != null && szResync.equalsIgnoreCase("false"))
		{
			int inUseCount = UnitConnection.count(tzm, "m_lUserSideUnitId = ? AND m_nUserPort = ? AND m_szConnectionId = ? AND m_lTargetSideUnitId = ? AND m_nTargetPort = ?", new Object[] {new Long(uc.getUserSideUnitId()), new Integer(uc.getUserPort()), uc.getConnectionId(), new Long(uc.getTargetSideUnitId()), new Integer(uc.getTargetPort())});
			if (inUseCount > 0)
				return false;
		}
	}
	
	return true;
}

	/**
	 * A single matching DB connection that opts out makes the whole discovered connection skip
	 * sync. With no matching rows the answer is true.
	 */
	public static boolean isSyncNeeded(TransactionManager tzm, DiscoveredConnection dc)
	throws SQLException
	{
		// Look up the DB connections with the same connection type, user port and
		// connection id; sync is not needed if any of them opts out.
		List listConn = UnitConnection.findAll(tzm, "m_nType = ? AND m_nUserPort = ? AND m_szConnectionId = ?", new Object[]
			    { new Integer (dc.getConnectionType()),
				  new Integer (dc.getUserSidePort()),
				  dc.getConnectionId()
				});

		Iterator iter = listConn.iterator();
		while (iter.hasNext())
		{
			UnitConnection uc = (UnitConnection)iter.next();
			if (!isSyncNeeded(tzm, uc))
				return false;

		}
		return true;			
	}

    /**
     * Only the value "true" (any case) enables deletion. A missing setting, a missing property or
     * any other value gives false.
     */
    public static boolean isDeleteConnNeeded(TransactionManager tzm, UnitConnection uc)
    	throws SQLException
	{
		Settings set = Settings.findByOwnerAndTargetAndName(tzm, uc, uc, "addOnNmm");
		if (set != null)
		{
			String szDeleteConn = getSettingsProperty(set, PROPERTY_IS_DELETE_CONN_NEEDED);
			if (szDeleteConn != null && szDeleteConn.equalsIgnoreCase("true"))
			{
				return true;
			}
		}
		return false;
	}

    /**
     * Returns null when there is no "addOnNmm" setting or no property whose key contains the scope
     * name.
     */
    public static String getTargetUnitScope(TransactionManager tzm, UnitConnection uc)
    	throws SQLException
    {
    	Settings set = Settings.findByOwnerAndTargetAndName(tzm, uc, uc, "addOnNmm");
    	if (set != null)
    	{
    		String szScope = getSettingsProperty(set, PROPERTY_TARGET_UNIT_SCOPE);
    		if (szScope != null)
    		{
    			return szScope;
    		}
    	}
    	return null;
    }

    public static String getTargetUnitType(TransactionManager tzm, UnitConnection uc)
    	throws SQLException
    {
    	Settings set = Settings.findByOwnerAndTargetAndName(tzm, uc, uc, "addOnNmm");
    	if (set != null)
    	{
    		String szTargetUnitType = getSettingsProperty(set, PROPERTY_TARGET_UNIT_TYPE);
    		if (szTargetUnitType != null)
    		{
    			return szTargetUnitType;
    		}
    	}
    	return null;
    }

    public static String getTargetUnitCategories(TransactionManager tzm, UnitConnection uc)
        	throws SQLException
        {
        	Settings set = Settings.findByOwnerAndTargetAndName(tzm, uc, uc, "addOnNmm");
        	if (set != null)
        	{
        		String szTargetUnitCategories = getSettingsProperty(set, PROPERTY_TARGET_UNIT_CATEGORIES);
        		if (szTargetUnitCategories != null)
        		{
        			return szTargetUnitCategories;
        		}
        	}
        	return null;
	}

	/**
	 * Returns the value of the first property whose key contains szPropKey anywhere, not only keys
	 * equal to it. Properties is a Hashtable, so when several keys contain the text, which one
	 * wins depends on hash order. Returns null when no key matches.
	 */
	private static String getSettingsProperty (Settings set, String szPropKey)
	throws SQLException
	{
		Properties prop = set.getProperties();
		Iterator iter = prop.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry me = (Map.Entry)iter.next();
			String szKey = (String)me.getKey();
			String szValue = (String)me.getValue();
			if (szKey.contains(szPropKey))
			{
				return szValue;
			}
		}
		return null;
	}
	
	
	public static void enableSync(TransactionManager tzm, UnitConnection uc)
	throws SQLException
	{
		Settings set = Settings.findByOwnerAndTargetAndName(tzm, uc, uc, "addOnNmm");
		if (set != null)
		{
			try
			{
				// get all the properties
				Properties prop = set.getProperties();
				Iterator iter = prop.entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry me = (Map.Entry)iter.next();
					String szKey = (String)me.getKey();
					String szValue = (String)me.getValue();
					
					// The key is matched by substring, the same way getSettingsProperty matches
					// it. Every matching entry is removed, and the settings are saved after each
					// removal. Any failure, including SQLException, is logged here and never
					// reaches the caller.
					if (szKey.contains(UnitSyncConnPathHelper.PROPERTY_IS_SYNC_NEEDED))
					{
						// Removing through the iterator keeps the entry-set iteration valid.
						// Calling prop.remove during the loop would not.
						iter.remove();
						set.setProperties(prop);
						set.save(tzm);
					}
				}
			}
			catch (Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "Unable to enable synchronization for unit connection " + uc.getOid(), ex);
			}
		}
		
		
	}
	
	/**
	 * Resync is allowed unless some owning Nmm has element data saying the type does not support
	 * it. A missing feature interface, missing element data or an NmmOperationException leaves the
	 * answer at true. An empty owner list also gives true.
	 */
	public static boolean checkResyncAllowed (TransactionManager tzm, int nUnitConnectionType)
	throws SQLException
	{
		boolean bResynAllowed = true;
		String typeMapping = TypeMapping.getTypeExtValue(tzm, TypeMapping.CONNECTION_TYPE, nUnitConnectionType);
		List typeOwners = TypeUtil.getOwnerNmms(tzm, 1, nUnitConnectionType);
		Iterator<Nmm> iter = typeOwners.iterator();
		while(iter.hasNext()) {
			Nmm aNmm = iter.next();
			try {
				NmmElementFeatureInterface nefi = (NmmElementFeatureInterface)aNmm.getFeatureInterface("NmmElement");
				if (nefi == null)
					continue;
				ElementData data = nefi.getElement("avctConnection", typeMapping);
				if (data == null || data.isConnectionTypeResynSupported())
					continue;
				bResynAllowed = false;
				break;
			} catch (NmmOperationException nmmeo) {
				
			}
		}
		return bResynAllowed;
	}
}
