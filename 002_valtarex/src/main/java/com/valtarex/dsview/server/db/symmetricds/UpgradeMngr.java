package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs every schema upgrader whose from-version matches the given one and records the target
 * version after each.
 */
class UpgradeMngr {
	// add new upgrader here:
	// { FromSchema, TargetSchema, UpgraderClass }, when the current schema
	// matches FromSchema, the UpgraderClass upgrades it to TargetSchema

	private static final String UPGRADE_CLASSES[][] = {
			{
					null,
					"4.0.0.1",
					"com.valtarex.dsview.server.db.symmetricds.UpgraderNullToCurrent" },
			{ "3.7.1.1", "4.0.0.1",
					Upgrader3_7_1_1ToCurrent.class.getName() } };

	UpgradeMngr() {
	}

	boolean upgradeSchema(Connection conn, String szFromVersion)
			throws ExceptionRequestFailed {
		String[] aszClassInfo = null;
		int nIdx;
		boolean bUpgraded = false;

		try {
			for (nIdx = 0; nIdx < UPGRADE_CLASSES.length; nIdx++) {
				aszClassInfo = UPGRADE_CLASSES[nIdx];

				// A null from-version matches only a null entry, meaning no schema is installed
				// yet; otherwise the strings must be equal.
				if ((aszClassInfo[0] == null && szFromVersion == null)
						|| (aszClassInfo[0] != null && aszClassInfo[0]
								.equals(szFromVersion))) {
					// the schema upgrader is defined to upgrade from the given
					// version
					try {
						Class clazz = Class.forName(aszClassInfo[2]);
						SchemaUpgrader upgrader = (SchemaUpgrader) clazz
								.newInstance();
						upgrader.upgrade(conn, aszClassInfo[1]);

						// upgrading happened!
						bUpgraded = true;
					} catch (Exception e) {
						// Loading, creating and running the upgrader all end up here, so a bad
						// class name fails the whole upgrade.
						throw new ExceptionRequestFailed(e);
					}

					// Written only after the upgrader returns without an error, so a failed
					// upgrade never records the new version.
					setCurrentDBVersion(conn, aszClassInfo[1]);
				}
			}
		} catch (SQLException sqle) {

			try {
				// Rollback only helps if the caller turned off autocommit; a failed rollback is
				// logged and the first error is still thrown.
				conn.rollback();
			} catch (SQLException sqleRollback) {
				Trace.logError("UpgradeMngr:upgradeSchema",
						sqleRollback.getMessage(),
						sqleRollback);
			}
			throw new ExceptionRequestFailed(sqle);
		}

		return bUpgraded;
	}

	/**
	 * Keeps dbaseversion at exactly one row: inserts into an empty table, updates a single row,
	 * and trims duplicates before updating.
	 */
	private void setCurrentDBVersion(Connection conn, String version)
			throws SQLException {
		Trace.logInfo("UpgradeMngr:setCurrentDBVersion", "Entered");

		StringBuilder sbSQL = new StringBuilder();
		PreparedStatement ps;
		ResultSet rs;
		int iRecordNum;

		//
		// get number of records in dbaseversion table
		//
		sbSQL.append("SELECT ");
		sbSQL.append("COUNT('X') AS record_num ");
		sbSQL.append("FROM ");
		sbSQL.append("avocentdatabase.dbaseversion");

		ps = conn.prepareStatement(sbSQL.toString());
		rs = ps.executeQuery();

		if (rs.next()) {
			iRecordNum = rs.getInt("record_num");
			Trace.logInfo("UpgradeMngr:setCurrentDBVersion",
					"version record number = " + iRecordNum);

			switch (iRecordNum) {
			case 0 :
				// insert new version record
				insertDBVersion(conn, version);
				break;
			case 1 :
				// nothing to do, just update the version
				updateDBVersion(conn, version);
				break;
			default :
				// this should not happen, but we need to cleanup just in case
				// this could cause problme in next section if we do not clean
				// it up
				cleanupDBVersion(conn);
				updateDBVersion(conn, version);
				break;
			}
		}

		Trace.logInfo("UpgradeMngr:setCurrentDBVersion", "Exit");
		return;
	}

	private void insertDBVersion(Connection conn, String version)
			throws SQLException {
		Trace.logInfo("UpgradeMngr:insertDBVersion", "Entered");

		Trace.logInfo("UpgradeMngr:insertDBVersion", "specified version = "
				+ version);

		StringBuilder sbSQL = new StringBuilder();
		PreparedStatement ps;

		//
		// build insert sql
		//
		sbSQL.append("INSERT INTO ");
		sbSQL.append("avocentdatabase.dbaseversion(");
		sbSQL.append(" timestamp,");
		sbSQL.append(" oid,");
		sbSQL.append(" version");
		sbSQL.append(") VALUES (");
		sbSQL.append(" ?,"); // timestamp
		sbSQL.append(" ?,"); // oid
		sbSQL.append(" ?");
		sbSQL.append(")");

		ps = conn.prepareStatement(sbSQL.toString());

		//
		// set params
		//
		ps.setLong(1, System.currentTimeMillis()); // timestamp
		ps.setLong(2, getTransferedSequence(conn)); // oid
		ps.setString(3, version);

		// execute sql
		ps.executeUpdate();

		Trace.logInfo("UpgradeMngr:insertDBVersion", "Exit");

		return;
	}

	/**
	 * Packs the next sequence value into an oid with the machine id in the low 8 bits. Example:
	 * next value 5 gives 5*256 + 1 = 1281.
	 */
	private long getTransferedSequence(Connection conn) throws SQLException {
		Trace.logInfo("UpgradeMngr:getTransferedSequence", "Entered");

		StringBuilder sbSQL = new StringBuilder();
		PreparedStatement ps;
		ResultSet rs;

		long lReturnSequence = -1;
		// If the query returns no row, the result is -1*256 + 1 = -255.
		int iMachineId = 1;

		//
		// get transferred sequence
		//
		sbSQL.append("SELECT ");
		sbSQL.append("nextval('AVOCENTDATABASE.oid_seq') AS next_oid");

		ps = conn.prepareStatement(sbSQL.toString());
		rs = ps.executeQuery();
		if (rs.next()) {
			lReturnSequence = rs.getLong("next_oid");
		}

		// make the return sequence as 8 bits for machine id and 56 bits of
		// transfered sequence
		lReturnSequence = ((lReturnSequence * 256) & 0xFFFFFFFFFFFFFF00L)
				+ iMachineId;

		Trace.logInfo("UpgradeMngr:getTransferedSequence", "Exit");

		return lReturnSequence;
	}

	private void cleanupDBVersion(Connection conn) throws SQLException {
		Trace.logInfo("UpgradeMngr:cleanupDBVersion", "Entered");

		StringBuilder sbSQL = new StringBuilder();
		PreparedStatement ps;

		//
		// build clear dbaseversion table sql
		//
		// this sql only executed when there is more record at the table
		//
		sbSQL.append("DELETE FROM ");
		sbSQL.append("avocentdatabase.dbaseversion ");
		sbSQL.append("WHERE oid IN (");
		sbSQL.append("SELECT");
		sbSQL.append("  db_version.oid");
		sbSQL.append(" FROM");
		sbSQL.append("  avocentdatabase.dbaseversion AS db_version,");
		sbSQL.append("  (SELECT MIN(oid) AS min_oid FROM avocentdatabase.dbaseversion) AS min_version");
		sbSQL.append(" WHERE db_version.oid > min_version.min_oid");
		sbSQL.append(")");

		ps = conn.prepareStatement(sbSQL.toString());

		//
		// clear dbaseversion table
		//
		ps.executeUpdate();

		Trace.logInfo("UpgradeMngr:cleanupDBVersion", "Exit");

		return;
	}

	private void updateDBVersion(Connection conn, String version)
			throws SQLException {
		Trace.logInfo("UpgradeMngr:updateDBVersion", "Entered");

		Trace.logInfo("UpgradeMngr:updateDBVersion", "specified version = "
				+ version);

		StringBuilder sbSQL = new StringBuilder();
		PreparedStatement ps;

		//
		// build update sql
		//
		sbSQL.append("UPDATE ");
		// No WHERE clause, so every row is updated; the callers make sure only one row exists.
		sbSQL.append("avocentdatabase.dbaseversion SET");
		sbSQL.append(" timestamp = ?,");
		sbSQL.append(" version = ?");

		ps = conn.prepareStatement(sbSQL.toString());

		//
		// set params
		//
		ps.setLong(1, System.currentTimeMillis()); // timestamp
		ps.setString(2, version);

		// execute sql
		ps.executeUpdate();

		Trace.logInfo("UpgradeMngr:updateDBVersion", "Exit");

		return;
	}
}
