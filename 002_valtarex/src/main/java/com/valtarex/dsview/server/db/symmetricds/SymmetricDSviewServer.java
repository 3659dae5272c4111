/*
 * Loads one row of the DSView_Servers table into a mutable holder object, looked up either by this
 * appliance's GUID or by role. Each lookup opens its own PostgreSQL connection through
 * getConnection, runs a single prepared query, and copies the row's columns into a new instance
 * through the setters. It then closes the statement, result set and connection in its finally
 * block. getThisServer also records the found oid and the time of the check in static fields that
 * every instance shares.
 */
package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.DSViewDataSourceProperties;
import com.valtarex.dsview.server.util.DSViewServerProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SymmetricDSviewServer {

    // FIELDS
    private static long m_lThisDSViewServerOid = 0;
    /**
     * Time in milliseconds at which getThisServer last stored an oid.
     */
    private static long lLastServerCheck = 0;
    /**
     * Marks an instance not filled from a row; findByGuid and find leave it in place when their
     * query matches nothing.
     */
    public static final long OID_NULL = -1;

    private long m_lOid = OID_NULL;
    /**
     * Holds the creation time until the lookup overwrites it with the row's timestamp column.
     */
    private long m_lLastModified = System.currentTimeMillis();
    private String m_szGuid = null;
    private int m_nPort = -1;
    private String m_szBackupAddress = null;
    private String m_szPrimaryAddress = null;
    private int m_nRole = -1;
    private String m_szName = null;
    /**
     * Role codes; find compares the role column with such a value, for example ROLE_PRIMARY
     * selects rows whose role is 1.
     */
    public static final int ROLE_UNAFFILIATED = 0;
    public static final int ROLE_PRIMARY = 1;

    // -----------------------------------------------------------------
    public long getM_lLastModified() {
        return m_lLastModified;
    }

    public void setM_lLastModified(long m_lLastModified) {
        this.m_lLastModified = m_lLastModified;
    }

    public long getOid() {
        return m_lOid;
    }

    public void setOid(long m_lOid) {
        this.m_lOid = m_lOid;
    }

    public int getPort() {
        return m_nPort;
    }

    public void setPort(int m_nPort) {
        this.m_nPort = m_nPort;
    }

    public int getRole() {
        return m_nRole;
    }

    public void setRole(int m_nRole) {
        this.m_nRole = m_nRole;
    }

    public String getBackupAddress() {
        return m_szBackupAddress;
    }

    public void setBackupAddress(String m_szBackupAddress) {
        this.m_szBackupAddress = m_szBackupAddress;
    }

    public String getGuid() {
        return m_szGuid;
    }

    public void setGuid(String m_szGuid) {
        this.m_szGuid = m_szGuid;
    }

    public String getName() {
        return m_szName;
    }

    public void setName(String m_szName) {
        this.m_szName = m_szName;
    }

    public String getPrimaryAddress() {
        return m_szPrimaryAddress;
    }

    public void setPrimaryAddress(String m_szPrimaryAddress) {
        this.m_szPrimaryAddress = m_szPrimaryAddress;
    }
    
        /**
     * Gets the DSView server which represents this device
     *
     * @return device for this appliance
     */
    public static SymmetricDSviewServer getThisServer()
    {
        SymmetricDSviewServer dsvsThisServer = null;
        Connection conn = null;
        try
        {
            // This method does not close the connection, because findByGuid closes it in its
            // finally block.
            conn = getConnection();
            System.out.println("guid-------------------"+DSViewServerProperties.getGUID());
            dsvsThisServer = findByGuid(conn, DSViewServerProperties.getGUID() );
            if(dsvsThisServer!=null)
            {
                m_lThisDSViewServerOid  = dsvsThisServer.getOid();
                lLastServerCheck = System.currentTimeMillis();
            }
        }
        catch(Throwable e)
        {
            // Rethrown as is; the try block throws no checked exceptions, so Java's precise
            // rethrow lets this compile without a throws clause.
            throw e;
        }
        return dsvsThisServer;
    }
    
    /**
     * Prints the stack trace and returns null on any failure. The callers' catch blocks then take
     * the resulting exception at prepareStatement and return a default instance.
     */
    private static Connection getConnection() {
		Connection conn = null; //URL is like jdbc:postgresql://127.0.0.1:5432/dsviewdb USER PASSWORD
		try {
			// Loading the driver class registers it with DriverManager before the connection
			// request.
			Class.forName("org.postgresql.Driver");
			conn = DriverManager
					.getConnection("jdbc:postgresql://localhost:5432/dsvdbase",
							DSViewDataSourceProperties.getUserName(), DSViewDataSourceProperties.getPassword());
			return conn;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    private static SymmetricDSviewServer findByGuid(Connection conn,String guid)
    {
    	
    	// Created before the query runs, so a result is returned even when no row matches; it then
    	// keeps its defaults, with oid OID_NULL.
    	SymmetricDSviewServer server=new SymmetricDSviewServer();
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			
			ps = conn
					.prepareStatement("select * from AVOCENTDATABASE.DSView_Servers where guid = ?");
			ps.setString(1, guid);
			rs = ps.executeQuery();
			// When several rows match, each pass overwrites the same fields, so the last row read
			// wins.
			while (rs.next()) {
				server.setM_lLastModified(rs.getLong("timestamp"));
				server.setOid(rs.getLong("oid"));
				server.setPort(rs.getInt("port"));
				server.setRole(rs.getInt("role"));
				server.setBackupAddress(rs.getString("backup_address"));
				server.setName(rs.getString("name"));
				server.setPrimaryAddress(rs.getString("primary_address"));
				

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ex) {
					Logger.getLogger(SymmetricDSviewServer.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					Logger.getLogger(SymmetricDSviewServer.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
			// Closes the connection the caller passed in as well, so that connection cannot be
			// used after this call.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ex) {
					Logger.getLogger(SymmetricDSviewServer.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
		}

		return server;
    	
    }
    /**
     * szUnused is not read; only role filters the rows, and each call opens and closes its own
     * connection.
     */
    public static SymmetricDSviewServer find(String szUnused, int role) {
		SymmetricDSviewServer server = new SymmetricDSviewServer();
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			conn = getConnection();
			ps = conn
					.prepareStatement("select * from AVOCENTDATABASE.DSView_Servers where role = ? ");
			ps.setInt(1, role);
			rs = ps.executeQuery();
			// As in findByGuid, the last matching row wins, and a role with no rows yields a
			// default instance.
			while (rs.next()) {
				server.setM_lLastModified(rs.getLong("timestamp"));
				server.setOid(rs.getLong("oid"));
				server.setPort(rs.getInt("port"));
				server.setRole(rs.getInt("role"));
				server.setBackupAddress(rs.getString("backup_address"));
				server.setName(rs.getString("name"));
				server.setPrimaryAddress(rs.getString("primary_address"));
				

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ex) {
					Logger.getLogger(SymmetricDSviewServer.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
					Logger.getLogger(SymmetricDSviewServer.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ex) {
					Logger.getLogger(SymmetricDSviewServer.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
		}

		return server;
	}
    
}
