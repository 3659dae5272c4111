/*
 * Runs UpgraderNullToCurrent against an in-memory HSQLDB database in PostgreSQL syntax mode. The
 * connection is reached through three dynamic proxies nested as TransactionManager, EntityManager
 * and Hibernate Session. Each proxy answers one method and returns null for every other, so the
 * connection is reachable only through getEntityManager, then getDelegate, then connection.
 */
package com.valtarex.dsview.server.db.symmetricds;

import static org.junit.Assert.assertFalse;

import com.valtarex.dsview.common.TransactionManager;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.persistence.EntityManager;

import org.hibernate.Session;
import org.junit.Test;

/**
 * The schema upgrader of an empty database, run through a transaction manager whose session
 * works on an in-memory database.
 */
public class UpgraderNullToCurrentTest
{
    @Test
    public void theTransactionManagerFormCreatesTheSchema() throws Exception
    {
        Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:upgrader;sql.syntax_pgs=true", "SA", "");
        // Only the schema is created here; the query after the upgrade reads a table inside it.
        conn.createStatement().execute("CREATE SCHEMA AVOCENTDATABASE");
        Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Session.class },
            (proxy, method, args) -> method.getName().equals("connection") ? conn : null);
        EntityManager em = (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { EntityManager.class }, (proxy, method, args) -> method.getName().equals("getDelegate") ? session : null);
        TransactionManager tzm = (TransactionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { TransactionManager.class }, (proxy, method, args) -> method.getName().equals("getEntityManager") ? em : null);

        new UpgraderNullToCurrent().upgrade(tzm);

        // The query throws if the upgrade left no DBaseVersion table; the table is then expected
        // to be empty.
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM AVOCENTDATABASE.DBaseVersion");
        assertFalse(rs.next());
        conn.close();
    }
}
