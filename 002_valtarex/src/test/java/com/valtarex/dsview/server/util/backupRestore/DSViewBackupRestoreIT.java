/*
 * Drives a backup and restore through separate child JVMs and checks each one only by its exit
 * code and printed output. The test method first creates the role and database through the
 * postgres admin connection and rebuilds target/backup-it with a copy of the run folder's bin. It
 * then calls run for Fixture to seed and list the data, then a backup, then it wipes the data. A
 * restore with a wrong password follows, then one with the right password, and a final Fixture run
 * without a URL. run depends on m_fileInstall, so the test must set it before the first run call.
 */
package com.valtarex.dsview.server.util.backupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.helper.DBConnHelper;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.lifecycle.InitializationHelper;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * A server holding units and users is backed up with DSViewBackupRestore, its database is emptied
 * and its data source settings removed, and a restore brings them back. Each step runs as its own
 * program, in an installation folder whose bin is a copy of the run folder, against the
 * PostgreSQL cluster named by PGHOST, PGPORT and PG_BIN (on a database of its own).
 */
public class DSViewBackupRestoreIT
{
    private static final String HOST = System.getenv().getOrDefault("PGHOST", "127.0.0.1");
    private static final String PORT = System.getenv().getOrDefault("PGPORT", "55432");
    private static final String PG_BIN = System.getenv().getOrDefault("PG_BIN", "/usr/lib/postgresql/15/bin");
    /**
     * Serves as the database name, the role name and that role's password.
     */
    private static final String DB = "dsviewbackup";

    /**
     * The exact List.toString of Fixture's sorted names: "unit" sorts before "user", and rack-1
     * before rack-2.
     */
    private static final String HOLDS = "[unit rack-1, unit rack-2, user alice, user bob]";

    /**
     * Set by the test method and read by run for the child's working folder and jetty.home.
     */
    private File m_fileInstall;

    @Test
    public void backupThenRestoreIntoAnEmptiedDatabaseBringsUnitsAndUsersBack() throws Exception
    {
        // Connects as postgres with an empty password to the maintenance database, because a
        // database cannot be dropped while connected to it.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/postgres", "postgres", "");
             Statement st = c.createStatement())
        {
            // FORCE ends sessions left open on the database by an earlier run, which would
            // otherwise block the drop.
            st.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            // The role goes after the database it owns, since an owning role cannot be dropped
            // first.
            st.execute("DROP ROLE IF EXISTS " + DB);
            // the restore drops and creates the database as its owner
            st.execute("CREATE ROLE " + DB + " LOGIN CREATEDB PASSWORD '" + DB + "'");
            st.execute("CREATE DATABASE " + DB + " OWNER " + DB);
        }
        // Runs as the dsviewbackup role, so that role owns the schema that is later dropped with
        // CASCADE.
        sql("CREATE SCHEMA avocentdatabase");
        m_fileInstall = new File(System.getProperty("basedir"), "target/backup-it");
        if (m_fileInstall.exists())
        {
            try (Stream<Path> paths = Files.walk(m_fileInstall.toPath()))
            {
                // Reverse order deletes files before the folders holding them, since a folder must
                // be empty to be deleted.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        File fileBin = new File(m_fileInstall, "bin");
        fileBin.mkdirs();
        // Copies only plain files. Files.copy would throw on a file already present, which the
        // wipe above prevents.
        for (File file : new File(System.getProperty("basedir"), "src/main/run/bin").listFiles(File::isFile))
        {
            Files.copy(file.toPath(), new File(fileBin, file.getName()).toPath());
        }

        // This first Fixture run gets a URL, so it writes DataSource.properties into bin and fills
        // the database.
        String szOut = run(Fixture.class.getName(), "jdbc:postgresql://" + HOST + ":" + PORT + "/" + DB);
        assertTrue(szOut, szOut.contains(HOLDS));

        String szArchive = new File(m_fileInstall, "backup.zip").getPath();
        // The last argument is the parent of PG_BIN; with the default, that is
        // /usr/lib/postgresql/15.
        szOut = run(DSViewBackupRestore.class.getName(), m_fileInstall.getPath(), "-backup", "-archive", szArchive,
            "-passwd", "secret", new File(PG_BIN).getParent());
        // Success is judged by the final line the tool prints, on top of run's exit code check.
        assertTrue(szOut, szOut.endsWith("Success!!!\n"));

        // Together with the deletion below, this leaves neither data nor data source settings, so
        // anything found later came from the archive.
        sql("DROP SCHEMA avocentdatabase CASCADE");
        File fileDataSource = new File(fileBin, "DataSource.properties");
        // delete returns true only if the file existed, which also confirms that Fixture wrote it
        // in bin.
        assertTrue(fileDataSource.delete());

        // a wrong password reads no file of the archive and leaves everything as it is
        szOut = run(DSViewBackupRestore.class.getName(), m_fileInstall.getPath(), "-restore", "-archive", szArchive,
            "-passwd", "wrong", new File(PG_BIN).getParent());
        assertTrue(szOut, szOut.endsWith("Failed!!!\n"));
        assertFalse(fileDataSource.exists());

        szOut = run(DSViewBackupRestore.class.getName(), m_fileInstall.getPath(), "-restore", "-archive", szArchive,
            "-passwd", "secret", new File(PG_BIN).getParent());
        assertTrue(szOut, szOut.endsWith("Success!!!\n"));
        assertTrue(fileDataSource.isFile());

        // Without arguments Fixture neither writes settings nor fills the database. It reads the
        // restored DataSource.properties, so HOLDS can only come from the restore.
        szOut = run(Fixture.class.getName());
        assertTrue(szOut, szOut.contains(HOLDS));
    }

    /**
     * Connects as the dsviewbackup role to the test's own database, not to the maintenance one.
     */
    private void sql(String szSql) throws Exception
    {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DB, DB, DB);
             Statement st = c.createStatement())
        {
            st.execute(szSql);
        }
    }

    /**
     * Runs a main class of the test's class path in the installation's bin folder, with the
     * native zip library that the stubs build makes, and returns what it printed.
     */
    private String run(String szMain, String... aszArgs) throws Exception
    {
        // The child uses the same Java installation and class path as the test, so it sees the
        // same classes.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-opens", "java.base/java.lang=ALL-UNNAMED",
            "--add-exports", "java.base/sun.net.www.protocol.https=ALL-UNNAMED",
            "-Dorg.opennms.protocols.snmp.trap.port=0",
            "-Djava.library.path=" + new File(System.getProperty("basedir"), "../stubs/target/native").getCanonicalPath(),
            "-Djetty.home=" + m_fileInstall.getPath(),
            "-Dwebapp.dir=" + new File(System.getProperty("basedir"), "src/main/webapp").getPath(),
            "-cp", System.getProperty("java.class.path")));
        cmd.add(szMain);
        cmd.addAll(Arrays.asList(aszArgs));
        // The working folder is bin, so relative files such as DataSource.properties are read and
        // written there.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(m_fileInstall, "bin"));
        // dropdb and createdb take the server's address from the environment
        pb.environment().put("PGHOST", HOST);
        pb.environment().put("PGPORT", PORT);
        // Sending stderr to a file keeps the child from blocking on an unread pipe. Each run
        // overwrites the file, so it holds only the last child's errors.
        pb.redirectError(new File(m_fileInstall, "stderr.log"));
        Process p = pb.start();
        // Reads until the child closes its output, before waitFor collects the exit code.
        String szOut = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails the test with everything the child printed as the message.
        assertEquals(szOut, 0, p.waitFor());
        return szOut;
    }

    /**
     * Starts the server's web application. With a data source URL, it first writes
     * bin/DataSource.properties (the password encrypted with the installation's key) and then
     * fills the database with a domain, its sign-in server, two users, a server and two units.
     * Prints the units and users it finds, by name.
     */
    public static class Fixture
    {
        public static void main(String[] args)
        {
            try
            {
                if (args.length > 0)
                {
                    Properties props = new Properties();
                    props.setProperty("javax.persistence.jdbc.url", args[0]);
                    props.setProperty("javax.persistence.jdbc.user", DB);
                    props.setProperty("javax.persistence.jdbc.password", DBConnHelper.encryptConnPassword(DB));
                    // A relative path, so the file lands in the working folder, which run sets to
                    // bin.
                    try (FileOutputStream fos = new FileOutputStream("DataSource.properties"))
                    {
                        props.store(fos, null);
                    }
                }
                Server server = new Server();
                SelectChannelConnector connector = new SelectChannelConnector();
                connector.setHost("127.0.0.1");
                // Port 0 lets the system choose a free port, so no fixed port has to be free.
                connector.setPort(0);
                server.addConnector(connector);
                TestServer.serve(server, new WebAppContext(System.getProperty("webapp.dir"), "/dsview"));
                server.start();
                // Polls every 500 ms for up to 180000 ms (3 minutes). After the deadline it
                // continues even if initialisation has not finished.
                long lEnd = System.currentTimeMillis() + 180000;
                while (!InitializationHelper.isAllInitialised() && System.currentTimeMillis() < lEnd)
                {
                    Thread.sleep(500);
                }
                TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
                if (args.length > 0)
                {
                    fill(tzm);
                }
                List<String> names = new ArrayList<String>();
                for (Object unit : Unit.findAll(tzm))
                {
                    names.add("unit " + ((Unit) unit).getName());
                }
                for (Object user : User.findAll(tzm))
                {
                    names.add("user " + ((User) user).getName());
                }
                // A null comparator sorts by natural order, so the printed list does not depend on
                // the order the queries return.
                names.sort(null);
                System.out.println(names);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
                // halt skips shutdown hooks, and the exit code 1 makes run's assert fail.
                Runtime.getRuntime().halt(1);
            }
            // the server's shutdown hook waits for its threads (shutdown.timeout): the data is
            // written, so stop at once
            System.out.flush();
            Runtime.getRuntime().halt(0);
        }

        /**
         * The saves run in this order because each record uses the oid of one saved before it. The
         * domain comes first, then the sign-in server, then the users, then the server and its
         * units.
         */
        private static void fill(TransactionManager tzm) throws Exception
        {
            Domain domain = new Domain();
            domain.setName("default");
            domain.save(tzm);
            AuthServer as = new AuthServer();
            as.setDomainId(domain.getOid());
            as.setType(1);
            as.setName("internal");
            as.setParams(new byte[0]);
            as.save(tzm);
            for (String szName : new String[] { "alice", "bob" })
            {
                User user = new User();
                user.setDomainId(domain.getOid());
                user.setAuthServerId(as.getOid());
                user.setName(szName);
                user.save(tzm);
            }
            DSViewServer dsvs = new DSViewServer();
            dsvs.setGuid("00000000-0000-0000-0000-000000000001");
            dsvs.setName("localhost");
            dsvs.save(tzm);
            for (String szName : new String[] { "rack-1", "rack-2" })
            {
                Unit unit = new Unit();
                unit.setDomainId(domain.getOid());
                unit.setDSViewServerId(dsvs.getOid());
                unit.setName(szName);
                unit.setUnitType(Unit.TYPE_PDU);
                unit.save(tzm);
            }
        }
    }
}
