package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Class used to help with output of debugging information
 * 
 */
public class UnitSyncDebugHelper
{

	// This class is completely self contained and doesn't need to keep track
	// of state, that is why everything is static.
	//
	// This class has been implement so all the code pertinent to debug
	// tracing is in one place.

    public static final String TRACE_CONTEXT = "UnitSyncDebugHelper";

    
	/**
	 * This method just calls other methods to output the information needed when we resync a unit.
	 * 
	 * @param tzm
	 * @param mapSettings
	 * @throws SQLException 
	 */
    public static void displayUnitConnections(TransactionManager tzm, Map mapSettings) throws SQLException 
    {
		// get the unitInDatabase
		Unit unit = (Unit)mapSettings.get("unitInDatabase");
		// get the discoveredUnit
		DiscoveredUnit du = (DiscoveredUnit)mapSettings.get("discoveredUnit");

		// The returned connection paths are discarded here; only any side effect of the call, or
		// an SQLException it throws, reaches the caller.
		UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
		// get the unitConnectionChanges from the settings
		Map mapUnitConnChanges = (Map)UnitSyncConnPathHelper.getSetting(mapSettings, "unitConnectionChanges");

		// Database rows are logged before discovered rows and before the change list, so the trace
		// reads stored state, then discovered state, then the differences.
		List listDbaseUnitConn = UnitSyncConnPathHelper.getDBConnectionsToSync(tzm, unit);
		outputDBConnections(listDbaseUnitConn);

		List listDiscoveredUnitConn = UnitSyncConnPathHelper.getDiscoveredConnectionsToSync(du);
		outputDiscoveredConnections(listDiscoveredUnitConn);

		// Iterates the map with no null check, so the settings must hold a non-null
		// "unitConnectionChanges" entry or this throws.
		outputUnitConnChanges(mapUnitConnChanges);
    }	
    
	/**
	 * This method is used to write out all the connections for the unit, by iterating throw the list of UnitConnections.
	 * 
	 * @param listDBConn
	 * @throws SQLException 
	 */
    public static void outputDBConnections(List listDBConn) throws SQLException
    {
		// Every header and type label comes from this bundle; a missing key throws
		// MissingResourceException and stops the whole dump.
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		// The returned locale is not used.
		DSViewI18n.getLocale();

		String szTab = "\t";

		String szHeader = rb.getString("units.device.tools.resync.change.debug.conn.database");
		Trace.logInfo(TRACE_CONTEXT, szHeader.toUpperCase() + " :" );

		String szRowHeader = getDBConnectionHeaders();
		Trace.logInfo(TRACE_CONTEXT, szRowHeader);

		// The row is built by concatenation and reset after each log call, so each connection
		// becomes exactly one trace line.
		String szRowToDisplay = "";
		Iterator iter = listDBConn.iterator();
		while (iter.hasNext())
		{
			UnitConnection uc = (UnitConnection)iter.next();

			// add the user side unit info
			Unit unitUserSide = uc.getUserSideUnit();
			// A missing unit leaves an empty cell instead of "null", keeping the tab columns
			// aligned with the header.
			szRowToDisplay += ( (unitUserSide != null) ? unitUserSide.getName() : "");
			szRowToDisplay += szTab + "" + uc.getUserPort();
			// The user port label has no null guard, so a null label prints as the text "null".
			szRowToDisplay += szTab + uc.getUserPortLabel();

			// add the target side unit info
			Unit unitTargetSide = uc.getTargetSideUnit();
			szRowToDisplay += szTab;
			szRowToDisplay += (unitTargetSide!= null) ? unitTargetSide.getName() : "";

			szRowToDisplay += szTab + "" + uc.getTargetPort();
			szRowToDisplay += szTab;

			String szTargetPortLabel = uc.getTargetPortLabel();
			szRowToDisplay += (szTargetPortLabel != null) ? szTargetPortLabel : "";

			szRowToDisplay += szTab + uc.getConnectionId();

			String szConnType = "";
			// Cascade SPC is tested before cascade KVM, so a connection flagged as both is
			// labelled SPC.
			if (  uc.isCascadeSpcConnection() )
		        szConnType = rb.getString("units.device.tools.resync.change.debug.conn.cascade.spc");
            else if (  uc.isCascadeKvmConnection() )
		        szConnType = rb.getString("units.device.tools.resync.change.debug.conn.cascade.kvm");
			else
				szConnType = TypeUtil.getConnectionDisplayType(uc.getType(), -1, false);
			szRowToDisplay += szTab + szConnType;

			Trace.logInfo(TRACE_CONTEXT, szRowToDisplay);
			szRowToDisplay = "";
		}	
    }    
    
	/**
	 * This method writes out the detected Unit Connection changes.
	 * 
	 * @param mapUnitConnChanges
	 */
    public static void outputUnitConnChanges(Map mapUnitConnChanges)
    {
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();

		String szTextHeader = "";
		String szTab = "\t";

		// Each comma-separated name becomes part of a bundle key, so every name returned by
		// getDisplayColumnHeaders needs a matching message or getString throws.
		String szColumnHeaders = getDisplayColumnHeaders();
		StringTokenizer st = new StringTokenizer(szColumnHeaders, ",");
		while (st.hasMoreTokens())
		{
			String szColumnHeader = st.nextToken();
			// note: I think the following requires there to be a message for each of the following:
			//    port
			//    path
			//    detectedChange
			//    resyncAction
			szTextHeader += rb.getString("units.device.tools.resync.appliance.wizard.DetectedChanges.connection.column." + szColumnHeader) + szTab;
		}

		Trace.logInfo(TRACE_CONTEXT, szTextHeader);

		// Keys are cast to Integer and values to List of DetectedChange; any other shape throws
		// ClassCastException. iPort is read but never printed.
		Iterator iterMap = mapUnitConnChanges.entrySet().iterator();
		while (iterMap.hasNext())
		{
			Map.Entry me = (Map.Entry)iterMap.next();
			Integer iPort = (Integer)me.getKey();
			List listDetectedChanges = (List)me.getValue();

			Iterator iterChanges = listDetectedChanges.iterator();
			while (iterChanges.hasNext())
			{
				DetectedChange dcChange = (DetectedChange)iterChanges.next();

				// get the message string
				String szText = "";

				String szLabel = dcChange.getLabel();
				szText += szLabel + szTab;

				// get the columns used in the message
				String szColumns = dcChange.getColumns();
				// StringTokenizer skips empty tokens, so blank columns such as "a,,b" print
				// nothing and the later columns shift left.
				StringTokenizer st1 = new StringTokenizer(szColumns, ",");
				while (st1.hasMoreTokens())
				{
					String szColumn = st1.nextToken();
					// replace 2192 with '>'
					szColumn = szColumn.replace('\u2192', '>');
					szText += szColumn + szTab;
				}

				Trace.logInfo(TRACE_CONTEXT, szText);
			}
		}
    }
    
	/**
	 * This method is used to write out all the discovered connections.
	 * 
	 * @param listDiscoveredConn
	 */
    public static void outputDiscoveredConnections(List listDiscoveredConn)
    {
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();

		String szTab = "\t";

		String szHeader = rb.getString("units.device.tools.resync.change.debug.conn.discovered");
		Trace.logInfo(TRACE_CONTEXT, szHeader.toUpperCase() + " :" );		

		String szRowHeader = getDiscoveredConnectionHeaders();
		Trace.logInfo(TRACE_CONTEXT, szRowHeader);

		String szRowToDisplay = "";
		Iterator iter = listDiscoveredConn.iterator();
		while (iter.hasNext())
		{
			DiscoveredConnection dc = (DiscoveredConnection)iter.next();

			// add the user side unit info
			DiscoveredUnit duUserSide = dc.getUserSideUnit();
			szRowToDisplay += ( (duUserSide != null) ? duUserSide.getName() : "");
			szRowToDisplay += szTab + "" + dc.getUserSidePort();
			// The user side label has no null guard, so a null label prints as "null".
			szRowToDisplay += szTab + dc.getUserSideLabel();

			// add the target side unit info
			DiscoveredUnit unitTargetSide = dc.getTargetSideUnit();
			szRowToDisplay += szTab;
			szRowToDisplay += (unitTargetSide!= null) ? unitTargetSide.getName() : "";

			szRowToDisplay += szTab + "" + dc.getTargetSidePort();
			szRowToDisplay += szTab;

			String szTargetPortLabel = dc.getTargetSideLabel();
			szRowToDisplay += (szTargetPortLabel != null) ? szTargetPortLabel : "";

			szRowToDisplay += szTab + dc.getConnectionId();

			String szConnType = "";
			if (  dc.isCascadeSpcConnection() )
		        szConnType = rb.getString("units.device.tools.resync.change.debug.conn.cascade.spc");
            else if (  dc.isCascadeKvmConnection() )
		        szConnType = rb.getString("units.device.tools.resync.change.debug.conn.cascade.kvm");
			else
				szConnType = TypeUtil.getConnectionDisplayType(dc.getConnectionType(), -1, false);
			szRowToDisplay += szTab + szConnType;

			// check the connection status: 1 is offline, 2 is online
			String szStatus = rb.getString("units.device.tools.resync.change.debug.conn.status.unknown");

			// The status getter is called up to twice, so it should return the same value each
			// time.
			if (dc.getConnectionStatus() == 1)
				szStatus = rb.getString("units.device.tools.resync.change.debug.conn.status.offline");
			else if (dc.getConnectionStatus() == 2)
				szStatus = rb.getString("units.device.tools.resync.change.debug.conn.status.online");

			szRowToDisplay += szTab + szStatus;
	
			Trace.logInfo(TRACE_CONTEXT, szRowToDisplay);
			szRowToDisplay = "";
		}	
    }    
    
	/**
	 * This method returns the dbaseConnections column headers as a tab delimited String.
	 * 
	 * @return
	 */
    public static String getDBConnectionHeaders()
    {
		// The header order must match the cell order in outputDBConnections, eight columns, or the
		// trace columns will not line up.
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();
		String szTab = "\t";
		String szColumnHeaders = rb.getString("units.device.tools.resync.change.debug.conn.userSideUnit");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.userSidePort");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.userSidePortLabel");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.targetSideUnit");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.targetSidePort");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.targetSidePortLabel");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.id");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.type");

		return szColumnHeaders;
    }    
    
	/**
	 * This method returns the discoveredConnections column headers as a tab delimited String.
	 * 
	 * @return
	 */
    private static String getDiscoveredConnectionHeaders()
    {
		// This is the database header plus a status column, nine columns in the order
		// outputDiscoveredConnections writes them.
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		DSViewI18n.getLocale();
		String szTab = "\t";
		String szColumnHeaders = rb.getString("units.device.tools.resync.change.debug.conn.userSideUnit");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.userSidePort");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.userSidePortLabel");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.targetSideUnit");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.targetSidePort");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.targetSidePortLabel");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.id");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.type");
		szColumnHeaders += szTab + rb.getString("units.device.tools.resync.change.debug.conn.status");

		return szColumnHeaders;
    }

	/**
	 * This method returns the DisplayColumns headers for the DetectChanges.
	 * 
	 * @return
	 */
    public static String getDisplayColumnHeaders()
    {
		DSViewI18n.getResourceBundle();
		// These names are bundle key suffixes, not display text; outputUnitConnChanges turns each
		// one into a localized header.
		String szDisplayColumnHeaders = "port,path,detectedChange,resyncAction";
		return szDisplayColumnHeaders;
    }

	/**
	 * This method returns a single DisplayColumn value, made of the connection path and the change separated by a comma.
	 * 
	 * @param szConnPath
	 * @param szChange
	 * @return
	 */
	public static String getDisplayColumns(String szConnPath, String szChange)
	{
		// No escaping is done, so a comma inside szConnPath splits it into two columns when read
		// back by the tokenizer, e.g. "a,b" and "c" give three columns.
		String szDisplayColumns = szConnPath + "," + szChange;
		return szDisplayColumns;
	}

	/**
	 * This method returns the last DisplayColumn from a Display Column String.
	 * 
	 * @param szColumns
	 * @return
	 */
	public static String getLastDisplayColumn(String szColumns)
	{
		String szLastColumn = "";
		// Returns the last non-empty token, e.g. "p1,remove" gives "remove"; input with no tokens,
		// such as "" or ",,", gives "".
		StringTokenizer st = new StringTokenizer(szColumns, ",");
		while (st.hasMoreTokens())
		{
			szLastColumn = st.nextToken();
		}
		return szLastColumn;
	}

	/**
	 * This method returns the localized UnitDisplayType for the unit type, if there is an error it just returns the unit type unchanged.
	 * 
	 * @param szUnitType
	 * @return
	 */
	public static final String getUnitDisplayType(String szUnitType)
	{
        DSViewI18n.getResourceBundle();
		String szType = szUnitType;
		try
		{
			// A null or empty type is returned as given without calling TypeUtil.
			if ((szUnitType != null) && (szUnitType.length() > 0))
			{
				// Only a MissingResourceException falls back to the raw type; any other exception
				// from the lookup reaches the caller.
				szType = TypeUtil.getUnitDisplayType(szUnitType, false);
			}

		}
		catch (MissingResourceException mre)
		{
			// if no message defined, fall back to unchanged unit type
		}
		return szType;
	}

	/**
	 * This method returns the user side label of the discoveredConnection, or the port as a String when no connection is given.
	 * 
	 * @param nPort
	 * @param dc
	 * @return
	 */
	public static String getPortLabel(Integer nPort, DiscoveredConnection dc)
	{
		// A null port gives the text "null"; when dc is given its user side label replaces the
		// port entirely and may itself be null.
		String szPortLabel = String.valueOf(nPort);

		if (dc != null)
		{
			// check for a custom label to display next to the port number
			szPortLabel = dc.getUserSideLabel();
		}
		return szPortLabel;
	}
		
}
