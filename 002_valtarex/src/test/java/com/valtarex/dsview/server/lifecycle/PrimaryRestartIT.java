package com.valtarex.dsview.server.lifecycle;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.db.DSViewDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;
import org.mortbay.xml.XmlConfiguration;

/**
 * A server promoted to primary stays primary after a restart: each start runs in a JVM of its own,
 * as the README starts the server (etc/jetty.xml from the bin folder of a copy of the run folder),
 * through {@link #main}.
 */
public class PrimaryRestartIT
{
    private static final String REPORT = "PrimaryRestartIT: ";

    @Test
    public void aPromotedServerIsPrimaryAgainAfterItsRestart() throws Exception
    {
        Path run = Paths.get(System.getProperty("jetty.home"));
        Path copy = run.resolveSibling("run-restart");
        try (Stream<Path> files = Files.walk(run))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                Path target = copy.resolve(run.relativize(p).toString());
                if (Files.isDirectory(p))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.deleteIfExists(copy.resolve("contexts/sync.xml"));
        // a server never promoted is unaffiliated; the setup wizard's primary page promotes it
        assertEquals("primary false, promoted true", start(copy, "promote"));
        assertEquals("primary true", start(copy, "start"));
    }

    /** @return what {@link #main} reports of the start (its exit code is the server's own) */
    private static String start(Path run, String szMode) throws Exception
    {
        Process process = new ProcessBuilder(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "--add-exports", "java.base/sun.net.www.protocol.https=ALL-UNNAMED",
                "-Djetty.home=..", "-Djetty.port=0", "-Dorg.opennms.protocols.snmp.trap.port=0",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                PrimaryRestartIT.class.getName(), szMode))
                .directory(run.resolve("bin").toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")))
        {
            for (String szLine; (szLine = reader.readLine()) != null;)
            {
                if (szLine.startsWith(REPORT))
                {
                    sb.append(sb.length() > 0 ? ", " : "").append(szLine.substring(REPORT.length()));
                }
            }
        }
        process.waitFor(60, TimeUnit.SECONDS);
        return sb.toString();
    }

    /**
     * The README's start (XmlConfiguration with ../etc/jetty.xml), then, with "promote", what the
     * setup wizard's primary page does; reports whether the server is the primary.
     */
    public static void main(String[] args) throws Exception
    {
        XmlConfiguration.main(new String[] { "../etc/jetty.xml" });
        long lEnd = System.currentTimeMillis() + 180000;
        while (!InitializationHelper.isAllInitialised() && System.currentTimeMillis() < lEnd)
        {
            Thread.sleep(500);
        }
        System.out.println(REPORT + "primary " + DSViewDatabase.isPrimary());
        if ("promote".equals(args[0]))
        {
            DSViewDatabase.promoteToPrimary();
            // the primary, with the sync application's context in contexts/ for its next start
            System.out.println(REPORT + "promoted " + (DSViewDatabase.isPrimary() && new File("../contexts/sync.xml").isFile()));
        }
        System.exit(0);
    }
}
