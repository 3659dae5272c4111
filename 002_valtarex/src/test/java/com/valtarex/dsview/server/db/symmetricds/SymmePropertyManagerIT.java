package com.valtarex.dsview.server.db.symmetricds;

import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.common.DSViewDataSourceProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.Test;

/**
 * The SymmetricDS properties of this server (run from the installation's bin folder, where
 * DataSource.properties names its database; no server is started).
 */
public class SymmePropertyManagerIT {

    @Test
    public void theDatabasePropertiesSignInToTheServersDatabase() throws Exception {
        Properties props = new Properties();
        new SymmePropertyManager().setDatabaseProperties(props);
        try (Connection conn = DriverManager.getConnection(DSViewDataSourceProperties.getDBUrl(),
                props.getProperty("db.user"), props.getProperty("db.password"))) {
            assertTrue(conn.isValid(5));
        }
    }
}
