package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.Session;

/**
 * Schema upgrader to the current version from ? (no previous version installed)
 * 
 */
class UpgraderNullToCurrent implements SchemaUpgrader {

	private static final String SCHEMA_SQL = "/com/valtarex/dsview/server/model/schema.sql";
	private static final String[] SUPPLEMENTAL_SQL = new String[] {
	};

	@Override
	public void upgrade(TransactionManager transactionManager)
			throws ExceptionRequestFailed {
		boolean bAutoCommit = false;
		PreparedStatement ps = null;
		InputStream is = null;
		BufferedReader br = null;
		String szSql = null;
		int nIdx = 0;

		try {
			//
			// read the sql queries from the schema script
			//

			Trace.logInfo("Upgrader", "Upgrading using: " + SCHEMA_SQL);
			Connection conn = ((Session) transactionManager.getEntityManager().getDelegate()).connection();

			is = getClass().getResourceAsStream(SCHEMA_SQL);
			// getResourceAsStream returns null if the script is missing, and the reader then fails
			// on the first read.
			br = new BufferedReader(new InputStreamReader(is));

			szSql = br.readLine();

			while (szSql != null) {
				Trace.logInfo("Upgrader", "Processing: " + szSql);

				if (szSql.trim().length() != 0) {
					// remove the last ";" so it does not confuse the engine
					szSql = szSql.substring(0, szSql.length() - 1);
					ps = conn.prepareStatement(szSql);
					ps.executeUpdate();
					ps.close();
				}

				szSql = br.readLine();
			}

			//
			// now run the supplemental sql
			//
			for (nIdx = 0; nIdx < SUPPLEMENTAL_SQL.length; nIdx++) {
				ps = conn.prepareStatement(SUPPLEMENTAL_SQL[nIdx]);
				ps.executeUpdate();
				ps.close();
			}

		} catch (SQLException sqle) {

			throw new ExceptionRequestFailed(sqle);
		} catch (IOException ioe) {

			throw new ExceptionRequestFailed(ioe);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					// ignore
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	public UpgraderNullToCurrent() {
	}

	/**
	 * Creates the whole schema from the script in one transaction, but only when dbaseversion
	 * cannot be queried.
	 */
	@Override
	public void upgrade(Connection conn, String version)
			throws ExceptionRequestFailed {
		
		String szSql = null;
		InputStream is = null;
		BufferedReader br = null;

		Statement st = null;
		
		try {
			// check DBSHCEMA existence, if exist aready, exit normally
			boolean bDSViewSchemaExists = true; 
			// Any SQL error here, not only a missing table, is taken to mean no schema exists.
			try {
				PreparedStatement ps = conn.prepareStatement("SELECT * FROM avocentdatabase.dbaseversion");
				ps.executeQuery();
			} catch(SQLException e) {
				Trace.logInfo("UpgraderNullToCurrent:upgrade", e.getMessage());
				bDSViewSchemaExists = false;
			}
			
			if(bDSViewSchemaExists) {
				// Returning here leaves autocommit and the data as they were.
				return;
			}
			
			//
			// handle autocommit and rollback
			//
			conn.setAutoCommit(false);
			st = conn.createStatement();
			
			//
			// read the sql queries from the schema script
			//
			Trace.logInfo("Upgrader", "Upgrading using: " + SCHEMA_SQL);

			is = getClass().getResourceAsStream(SCHEMA_SQL);
			br = new BufferedReader(new InputStreamReader(is));

			szSql = br.readLine();

			while (szSql != null) {
				Trace.logInfo("Upgrader", "Processing: " + szSql);

				if (szSql.trim().length() != 0) {
					// remove the last ";" so it does not confuse the engine
					szSql = szSql.substring(0, szSql.length() - 1);
					st.executeUpdate(szSql);
				}

				szSql = br.readLine();
			}

			//
			// handle commit/ rollback
			//
			conn.commit();
			// Reached only after commit; on an error, autocommit stays off for the caller.
			conn.setAutoCommit(true);

		} catch (SQLException sqle) {
			throw new ExceptionRequestFailed(sqle);
		} catch (IOException ioe) {
			throw new ExceptionRequestFailed(ioe);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					// ignore
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// ignore
				}
			}

			try {
				if (st!=null) {
					st.close();
					st = null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		return;
	}

	/**
	 * Sets the current version.
	 * 
	 * @param conn
	 *            The database connection
	 * @param version
	 *            The version to record
	 * @throws ExceptionRequestFailed
	 *             Thrown if the request fails for any reason.
	 */
	private void setCurrentDBVersion(Connection conn, String version) throws ExceptionRequestFailed {
		
		try {
			
			//-- purge old versions, esp. if leftover from an aborted upgrade --
			clearDBVersion(conn);
			
			//-- get next oid sequence value
			String sql ="SELECT nextval('AVOCENTDATABASE.oid_seq')";
			Statement st = conn.createStatement();		
			ResultSet rs = st.executeQuery(sql);
			// Assumes nextval returns exactly one row; otherwise getLong throws and is wrapped
			// below.
			rs.next();
			long index = rs.getLong(1);
			Trace.logInfo("UpgradeMngr:setCurrentDBVersion:index:",String.valueOf(index));
			Trace.logInfo("UpgradeMngr:setCurrentDBVersion:version",version);
	
			// now write the version record
			sql ="insert into AVOCENTDATABASE.dbaseversion( timestamp, oid, version) values(?,?,?)";

			PreparedStatement pst = conn.prepareStatement(sql);
			
			//-- column:timestamp --
			pst.setLong(1, System.currentTimeMillis());
			
			//-- column:oid --
			pst.setLong(2, transSeqForDB(index));
			
			//-- column:version --
			pst.setString(3, version);
			
			pst.executeUpdate();
			Trace.logInfo("UpgraderNullToCurrent:setCurrentDBVersion:", version);
	
		} catch (SQLException sqle) {
			throw new ExceptionRequestFailed(sqle);
		} 
	}

	private void clearDBVersion(Connection conn) throws ExceptionRequestFailed {
		
		//-- purge old versions, esp. if leftover from an aborted upgrade --
		String sql = "delete from AVOCENTDATABASE.dbaseversion";
		try {
			Statement st = conn.createStatement();
			int index = st.executeUpdate(sql);
			Trace.logInfo("UpgraderNullToCurrent:setCurrentDBVersion:clearDBVersion:",String.valueOf(index));			
		} catch (SQLException sqle) {
			throw new ExceptionRequestFailed(sqle);
		}
		
	}
	
	/**
	 * Same packing as UpgradeMngr: sequence value shifted left 8 bits, machine id 1 in the low
	 * byte. Example: 3 becomes 769.
	 */
	private Long transSeqForDB(long nextSeqID) {
		
		long MACHINE_OID = 1;
		Long nextID = new Long(0);
		
		try {
			// low 8 bits hold the machine id
			nextID = (Long.valueOf(nextSeqID) * 256 & 0xFFFFFFFFFFFFFF00L) + MACHINE_OID;
				
		} catch(Exception e){}
		
		return nextID;
	}

}
