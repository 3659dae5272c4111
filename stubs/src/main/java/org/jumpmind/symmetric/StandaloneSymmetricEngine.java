/*
 * Stand-in for the SymmetricDS 2.x replication engine (no registry serves SymmetricDS 2.x), as the
 * sync application beside the server (etc/sync.xml, deployed from contexts/) hands it to the
 * server. It keeps this node's identity and registration in the database its symmetric.properties
 * names (table sym_node), so that a hub finds itself registered after a restart. It replicates
 * nothing: pull and push move no data, and a node registers only where its registration is open
 * in its own database (the hub's, which the server's insert_sample.sql opens).
 */
package org.jumpmind.symmetric;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.jumpmind.symmetric.db.IDbDialect;
import org.jumpmind.symmetric.model.RemoteNodeStatuses;
import org.jumpmind.symmetric.service.INodeService;
import org.jumpmind.symmetric.service.IParameterService;
import org.jumpmind.symmetric.service.IPullService;
import org.jumpmind.symmetric.service.IPushService;

/**
 * Keeps this node's identity and registration as rows of a sym_node table in the database that
 * symmetric.properties names, created on construction if absent. openRegistration inserts or
 * reopens a row, and pull (which start also runs) turns a row whose registration is open into a
 * registered one, which isRegistered then reports. Unlike the SymmetricDS engine, push and route
 * do nothing, pull moves no data, and reloadNode queues no initial load.
 */
public class StandaloneSymmetricEngine implements ISymmetricEngine, INodeService, IParameterService,
        IPullService, IPushService, IDbDialect, IDbDialect.Platform, DataSource
{
    private final Properties m_properties = new Properties();

    private boolean m_bStarted;

    /**
     * @param szPropertiesFile the engine's symmetric.properties (db.*, group.id, external.id,
     *            registration.url, sync.url)
     */
    public StandaloneSymmetricEngine(String szPropertiesFile) throws IOException, SQLException
    {
        try (InputStream in = new FileInputStream(szPropertiesFile))
        {
            m_properties.load(in);
        }
        try (Connection conn = getConnection(); Statement stmt = conn.createStatement())
        {
            stmt.execute("CREATE TABLE IF NOT EXISTS sym_node (node_id VARCHAR(50) PRIMARY KEY,"
                    + " node_group_id VARCHAR(50) NOT NULL, external_id VARCHAR(50) NOT NULL,"
                    + " registration_enabled INTEGER NOT NULL DEFAULT 0, sync_enabled INTEGER NOT NULL DEFAULT 0)");
        }
    }

    public String getEngineName()
    {
        return m_properties.getProperty("external.id");
    }

    public ApplicationContext getApplicationContext()
    {
        return name -> "symmetricProperties".equals(name) ? m_properties : "dbDialect".equals(name) ? this : null;
    }

    public synchronized boolean start()
    {
        pull();
        m_bStarted = true;
        return true;
    }

    public synchronized void stop()
    {
        m_bStarted = false;
    }

    public synchronized boolean isStarted()
    {
        return m_bStarted;
    }

    public boolean isRegistered()
    {
        return count("SELECT COUNT(*) FROM sym_node WHERE node_id = ? AND sync_enabled = 1", getEngineName()) > 0;
    }

    /** Registers this node where its registration is open; no data moves. */
    public RemoteNodeStatuses pull()
    {
        // Unlike the SymmetricDS engine's pull, this contacts no remote node and fetches no
        // batches. It only changes this node's own row, and only when that row's registration was
        // opened in this same database.
        update("UPDATE sym_node SET sync_enabled = 1, registration_enabled = 0 WHERE node_id = ? AND registration_enabled = 1",
                getEngineName());
        return new RemoteNodeStatuses();
    }

    public RemoteNodeStatuses push()
    {
        return new RemoteNodeStatuses();
    }

    public void route()
    {
    }

    public String reloadNode(String nodeId)
    {
        return "No initial load for node " + nodeId + ": the stand-in replicates nothing";
    }

    public void openRegistration(String nodeGroupId, String externalId)
    {
        if (update("UPDATE sym_node SET registration_enabled = 1 WHERE node_id = ?", externalId) == 0)
        {
            update("INSERT INTO sym_node (node_id, node_group_id, external_id, registration_enabled) VALUES (?, ?, ?, 1)",
                    externalId, nodeGroupId, externalId);
        }
    }

    public void reOpenRegistration(String nodeId)
    {
        update("UPDATE sym_node SET registration_enabled = 1, sync_enabled = 0 WHERE node_id = ?", nodeId);
    }

    public INodeService getNodeService()
    {
        return this;
    }

    public IParameterService getParameterService()
    {
        return this;
    }

    public IPullService getPullService()
    {
        return this;
    }

    public IPushService getPushService()
    {
        return this;
    }

    public boolean isExternalIdRegistered(String nodeGroupId, String externalId)
    {
        return count("SELECT COUNT(*) FROM sym_node WHERE node_group_id = ? AND external_id = ?", nodeGroupId,
                externalId) > 0;
    }

    /** No initial load ever runs. */
    public boolean isDataLoadStarted()
    {
        return false;
    }

    public boolean isDataLoadCompleted()
    {
        return true;
    }

    public void saveParameter(String key, Object paramValue)
    {
        m_properties.setProperty(key, String.valueOf(paramValue));
    }

    public RemoteNodeStatuses pullData()
    {
        return pull();
    }

    public RemoteNodeStatuses pushData()
    {
        return push();
    }

    public Platform getPlatform()
    {
        return this;
    }

    public DataSource getDataSource()
    {
        return this;
    }

    public Connection getConnection() throws SQLException
    {
        return getConnection(m_properties.getProperty("db.user"), m_properties.getProperty("db.password"));
    }

    public Connection getConnection(String username, String password) throws SQLException
    {
        try
        {
            Class.forName(m_properties.getProperty("db.driver"));
        }
        catch (ClassNotFoundException e)
        {
            throw new SQLException(e);
        }
        return DriverManager.getConnection(m_properties.getProperty("db.url"), username, password);
    }

    private int count(String szSql, String... values)
    {
        try (Connection conn = getConnection(); PreparedStatement stmt = prepare(conn, szSql, values);
                ResultSet rs = stmt.executeQuery())
        {
            return rs.next() ? rs.getInt(1) : 0;
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private int update(String szSql, String... values)
    {
        try (Connection conn = getConnection(); PreparedStatement stmt = prepare(conn, szSql, values))
        {
            return stmt.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String szSql, String... values) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(szSql);
        for (int i = 0; i < values.length; i++)
        {
            stmt.setString(i + 1, values[i]);
        }
        return stmt;
    }

    public PrintWriter getLogWriter()
    {
        return DriverManager.getLogWriter();
    }

    public void setLogWriter(PrintWriter out)
    {
    }

    public void setLoginTimeout(int seconds)
    {
    }

    public int getLoginTimeout()
    {
        return 0;
    }

    public Logger getParentLogger()
    {
        return Logger.getGlobal();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new SQLException("not a wrapper");
    }

    public boolean isWrapperFor(Class<?> iface)
    {
        return false;
    }
}
