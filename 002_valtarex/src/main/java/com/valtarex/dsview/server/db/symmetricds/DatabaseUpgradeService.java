/*
 * Brings the database schema up to date at startup over one PostgreSQL connection built from
 * DSViewDataSourceProperties. The private constructor does all the work: it opens the connection,
 * reads the stored version, hands both to UpgradeMngr, then removes UMG plugin type rows, and it
 * closes the connection in every case. Startup.run is the only shown caller, and it logs a failure
 * rather than rethrowing it. Shutdown only writes two log lines.
 */
package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.DSViewDataSourceProperties;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs the database upgrades at startup.
 */

public class DatabaseUpgradeService
{

	private static final String DATABASE_VERSION_QUERY = "SELECT \"version\" FROM avocentdatabase.dbaseversion";

	private static final String DSVIEW_DATABASE_DRIVER = "org.postgresql.Driver";

	private DatabaseUpgradeService() throws ExceptionConstructorFailed
	{
		boolean upgrade = false;
		Connection conn = null;
		try
		{
			Trace.logInfo("DatabaseUpgradeService", "Calling upgrade manager");
			conn = getConnection();
			// The version is read before the upgrade runs; if the read fails, null is passed on.
			// If getConnection returned null, the NullPointerException from getCurrentDBVersion
			// ends up as ExceptionConstructorFailed.
			upgrade = new UpgradeMngr().upgradeSchema(conn, getCurrentDBVersion(conn));
			// The cleanup runs after the upgrade on the same connection, so it sees the upgraded
			// tables.
			deleteDirtyDataFromPlugin(conn);
			Trace.logInfo("DatabaseUpgradeService:DatabaseUpgradeService:", String.valueOf(upgrade));
		} catch (Exception e)
		{
			Trace.logError("DatabaseUpgradeService:DatabaseUpgradeService:", e.getMessage(), e);
			throw new ExceptionConstructorFailed(e);
		} finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			} catch (Exception e)
			{
				Trace.logError("DatabaseUpgradeService:DatabaseUpgradeService:", e.getMessage(), e);
				// A failure to close is also wrapped; thrown from finally, it replaces any
				// exception already in flight.
				throw new ExceptionConstructorFailed(e);
			}
		}
	}

	/**
	 * delete umg plugin dirty data
	 * 
	 * @throws SQLException
	 * 
	 */
	public static void deleteDirtyDataFromPlugin(Connection conn) throws SQLException
	{
		try
		{
			// With auto-commit off, the delete takes effect only at the commit in finally.
			conn.setAutoCommit(false);
			Statement st = conn.createStatement();
			String countSql = "(select count(o.oid) from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm"
					+ " where m.oid = o.type_id and o.nmm_id = nmm.oid and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in"
					+ " ('avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
			String sql = "delete from avocentdatabase.type_owner where oid in"
					+ "(select o.oid from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm"
					+ " where m.oid = o.type_id and o.nmm_id = nmm.oid and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in"
					+ " ('avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
			// The count query shares its filter with the delete, so the delete is skipped when no
			// rows match; count is then reused to hold the number of rows deleted.
			ResultSet rs = st.executeQuery(countSql);
			// A count query always returns exactly one row, so next() is not checked.
			rs.next();
			int count = rs.getInt(1);
			if (count > 0)
			{
				count = st.executeUpdate(sql);
				Trace.logInfo("DatabaseUpgradeService", "Deleted " + count + " dirty datas from UMG plugin ");
			}
		}  catch (Exception ex) 
		{
			// Callers see only SQLException; other exceptions are wrapped with their message.
			if(ex instanceof SQLException)
			{
				throw (SQLException)ex;
			}
			else
			{
				throw new SQLException("Error delete: " + ex.getMessage(), ex);
			}
        }
		finally
		{
			// Commit and the auto-commit reset run on both success and failure, which leaves the
			// connection in auto-commit mode for later use.
			conn.commit();
			conn.setAutoCommit(true);
		}
	}

	private String getCurrentDBVersion(Connection conn)
	{
		String version = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			st = conn.prepareStatement(DATABASE_VERSION_QUERY);
			rs = st.executeQuery();
			// With several rows, the last row read wins; with none, version stays null.
			while (rs.next())
			{
				version = rs.getString("version");
			}
		} catch (SQLException e)
		{
			// Query errors are logged and swallowed, so the caller gets null instead of an
			// exception.
			Trace.logError("DatabaseUpgradeService:getCurrentDBVersion", e.getMessage(), e);
		} finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}

				if (st != null)
				{
					st.close();
					st = null;
				}
			} catch (Exception e)
			{
				Trace.logError("DatabaseUpgradeService:getCurrentDBVersion", e.getMessage(), e);
			}
		}
		Trace.logInfo("DatabaseUpgradeService:getCurrentDBVersion", "version=[" + version + "]");
		return version;
	}

	/**
	 * Invoked at startup.
	 */
	public static class Startup implements Runnable
	{

		public void run()
		{
			try
			{
				// The instance is discarded, because construction alone runs the upgrade.
				new DatabaseUpgradeService();
			} catch (ExceptionConstructorFailed ex)
			{
				Trace.logError(getClass().getName(), ex.getMessage(), ex);
			}
		}
	}

	public static class Shutdown implements Runnable
	{

		public void run()
		{
			Trace.logInfo("DatabaseUpgradeService:Shutdown", "Starting Shutdown");
			Trace.logInfo("DatabaseUpgradeService:Shutdown", "End Shutdown");
		}
	}

	private Connection getConnection()
	{
		Connection conn = null;
		try
		{
			String szUrl, szUsername, szPassword;
			szUrl = DSViewDataSourceProperties.getDBUrl();
			szUsername = DSViewDataSourceProperties.getUserName();
			szPassword = DSViewDataSourceProperties.getPassword();

			// Loading the driver class registers it, so DriverManager can resolve the URL.
			Class.forName(DSVIEW_DATABASE_DRIVER);

			conn = DriverManager.getConnection(szUrl, szUsername, szPassword);
		} catch (ClassNotFoundException ex)
		{
			Trace.logError("DatabaseUpgradeService:getConnection", ex.getMessage(), ex);
		} catch (SQLException ex)
		{
			Trace.logError("DatabaseUpgradeService:getConnection", ex.getMessage(), ex);
		}
		// Returns null when the driver is missing or the connection fails; both cases are only
		// logged.
		return conn;
	}

}
