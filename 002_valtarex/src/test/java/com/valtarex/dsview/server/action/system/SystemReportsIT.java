package com.valtarex.dsview.server.action.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system and report pages through HTTP, signed in as the administrator on the server as the
 * setup leaves it: the navigation reaches every page, and each job of the area runs once on input
 * made for it, with a mistake the action checks for.
 */
public class SystemReportsIT
{
    private static final Pattern ERROR = Pattern.compile("<div class=\"error\"><ul><li>([^<]+)</li>");

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestServer.setUpPrimary();
        // the rest of what the setup wizard's primary page does: a task of the primary runs here
        if (!DSViewDatabase.isPrimary())
        {
            DSViewDatabase.promoteToPrimary();
        }
    }

    private static Browser signedIn() throws Exception
    {
        Browser browser = new Browser();
        assertEquals(302, browser.signIn(TestServer.ADMIN, TestServer.ADMIN_PASSWORD).status);
        return browser;
    }

    private static String error(Page page)
    {
        Matcher m = ERROR.matcher(page.body);
        return m.find() ? m.group(1) : null;
    }

    private static String wizardPage(Page page)
    {
        Matcher m = Pattern.compile("name='wizardPage' value='(\\w+)'").matcher(page.body);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void theNavigationReachesEveryPageOfTheArea() throws Exception
    {
        Browser browser = signedIn();
        Pattern link = Pattern.compile("href=\"/dsview(/protected/(system|reports)/[^\"]+)\"");
        Set<String> seen = new HashSet<String>();
        Deque<String> todo = new ArrayDeque<String>();
        todo.add("/protected/home.do");
        while (!todo.isEmpty())
        {
            String szPath = todo.poll();
            Page page = browser.get(szPath.replace("&amp;", "&").replace("|", "%7C"));
            assertEquals(szPath, 200, page.status);
            // every page of the area has its own title; the licence summary needs an install key
            assertTrue(szPath + page.body, !page.body.contains("<title>Error</title>")
                || szPath.contains("license-summary-list"));
            Matcher m = link.matcher(page.body);
            while (m.find())
            {
                if (seen.add(m.group(1)) && !m.group(1).contains("/get-csr.do"))
                {
                    todo.add(m.group(1));
                }
            }
        }
        assertTrue(seen.toString(), seen.size() > 70);
        assertTrue(seen.contains("/protected/system/tasks/tasks-list.do"));
        assertTrue(seen.contains("/protected/system/nmms/nmm-add-wizard.do"));
        assertTrue(seen.contains("/protected/reports/auditlog/view-log.do?category=6"));
        assertTrue(seen.contains("/protected/reports/usage/export-freq-accessed-csv.do"));
    }

    @Test
    public void theServerSettingsChange() throws Exception
    {
        Browser browser = signedIn();

        Page page = browser.post("/protected/system/server/identity.do", "serverName", "server-it");

        assertNull(page.body, error(page));
        assertEquals("server-it", DSViewServer.getThisServer().getName());
        page = browser.post("/protected/system/server/status-polling.do", "pollingEnabled", "true",
            "timeBetweenCycles", "5", "numberPollers", "1");
        assertNotNull(page.body, error(page));
        // the status service's own thread, once it has read the setting, sees it saved on and polls
        for (int i = 0; i < 300 && UnitStatusHelper.getPropertiesOid() == -1; i++)
        {
            Thread.sleep(100);
        }
        page = browser.post("/protected/system/server/status-polling.do", "pollingEnabled", "true",
            "timeBetweenCycles", "60", "numberPollers", "2");
        assertNull(page.body, error(page));
        for (int i = 0; i < 300 && !Thread.getAllStackTraces().toString().contains("Unit Status Poller"); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(Thread.getAllStackTraces().toString().contains("Unit Status Poller"));
    }

    @Test
    public void aTaskAddedThroughItsWizardRunsFromTheList() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        File folder = Files.createTempDirectory("export-it").toFile();
        String szName = "Audit export " + folder.getName();

        assertEquals("selectTask", wizardPage(browser.get(szWizard)));
        // a task needs a name (its link in the list)
        Page page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "selectTask",
            "name", "", "selectedTask", "7", "scheduleInfo.type", "0");
        assertEquals("selectTask", wizardPage(page));
        assertNotNull(page.body, error(page));
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "selectTask",
            "name", szName, "selectedTask", "7", "scheduleInfo.type", "0");
        assertEquals("exportAuditLocation", wizardPage(page));
        // a folder inside a file cannot be written
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportAuditLocation",
            "exportAuditTask.location", "/etc/hostname/export");
        assertEquals("exportAuditLocation", wizardPage(page));
        assertNotNull(page.body, error(page));
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportAuditLocation",
            "exportAuditTask.location", folder.getPath());
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportAuditColumns",
            "exportAuditTask.exportedColumns", "categoryName,shortDescription");
        assertEquals(page.body, "success", wizardPage(page));

        ScheduledTask task = (ScheduledTask) ScheduledTask.find("m_szName = ?", szName);
        page = browser.post("/protected/system/tasks/tasks-list.do", "action", "RUN_NOW", "oids", "" + task.getOid());
        assertNull(page.body, error(page));
        File csv = new File(folder, "audit-log.csv");
        for (int n = 0; n < 60 && !csv.isFile(); n++)
        {
            Thread.sleep(500);
        }
        assertTrue(new String(Files.readAllBytes(csv.toPath()), "UTF-8").startsWith("\"Category\",\"Description\""));
    }

    @Test
    public void aUsageExportTaskOnChosenWeekdaysRunsFromTheList() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        File folder = Files.createTempDirectory("usage-it").toFile();
        String szName = "Usage export " + folder.getName();

        browser.get(szWizard);
        browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "selectTask",
            "name", szName, "selectedTask", "20", "scheduleInfo.type", "4");
        // each ticked weekday is a value of its own: Monday and Wednesday, counted from Sunday
        browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "weekly", "scheduleInfo.weeklyInterval", "1",
            "scheduleInfo.startTime", "0", "weekdays", "2", "weekdays", "4");
        browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportUsageLocation",
            "exportUsageTask.location", folder.getPath());
        Page page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportUsageType",
            "exportUsageTask.type", "0", "exportUsageTask.days", "7");
        assertEquals(page.body, "success", wizardPage(page));

        ScheduledTask task = (ScheduledTask) ScheduledTask.find("m_szName = ?", szName);
        page = browser.get("/protected/system/tasks/task-schedule.do?oid=" + task.getOid());
        assertTrue(page.body, page.body.contains("name=\"weekdays\" value=\"4\" checked=\"checked\""));
        assertFalse(page.body.contains("name=\"weekdays\" value=\"3\" checked=\"checked\""));
        page = browser.post("/protected/system/tasks/tasks-list.do", "action", "RUN_NOW", "oids", "" + task.getOid());
        assertNull(page.body, error(page));
        File csv = new File(folder, "usage-log.csv");
        for (int n = 0; n < 60 && !csv.isFile(); n++)
        {
            Thread.sleep(500);
        }
        assertTrue(csv.isFile());
    }

    @Test
    public void theServersBackupTaskWritesItsZip() throws Exception
    {
        // the backup dumps the database with the pg_dump of the working folder (README)
        if (!new File("pg_dump").exists())
        {
            Files.createSymbolicLink(Paths.get("pg_dump"),
                Paths.get(System.getenv().getOrDefault("PG_BIN", "/usr/lib/postgresql/15/bin"), "pg_dump"));
        }
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        File folder = Files.createTempDirectory("backup-it").toFile();
        String szName = "Backup " + folder.getName();
        browser.get(szWizard);
        Page page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "selectTask",
            "name", szName, "selectedTask", "3", "scheduleInfo.type", "0");
        assertEquals("backupInfo", wizardPage(page));
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "backupInfo",
            "backupTask.location", "/etc/hostname/backup");
        assertNotNull(page.body, error(page));
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "backupInfo",
            "backupTask.location", folder.getPath());
        assertEquals(page.body, "success", wizardPage(page));

        ScheduledTask task = (ScheduledTask) ScheduledTask.find("m_szName = ?", szName);
        page = browser.post("/protected/system/tasks/tasks-list.do", "action", "RUN_NOW", "oids", "" + task.getOid());
        assertNull(page.body, error(page));
        for (int n = 0; n < 240 && ScheduledTask.find(task.getOid()).getLastExecutionTime() == null; n++)
        {
            Thread.sleep(500);
        }
        File[] zips = folder.listFiles();
        assertEquals(ScheduledTask.find(task.getOid()).getResultMessage(), 1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0]))
        {
            assertNotNull(zip.getEntry("bin/postgresbackup.tar"));
        }
    }

    @Test
    public void aLicenceKeyIsRefusedAndADomainNeedsOne() throws Exception
    {
        Browser browser = signedIn();

        Page page = browser.post("/protected/system/licenses/add-license-key.do", "key1", "ABCD", "key2", "EFGH",
            "key3", "IJKL", "key4", "MNOP");

        assertEquals("The licence key is not valid.", error(page));
        assertNull(LicenseKey.find("m_nType = ?", new Integer(0)));
        // adding a domain takes a domain licence of its parent
        page = browser.get("/protected/system/domains/add-domain-wizard.do?parentId=" + Domain.findTopLevelDomain().getOid());
        assertEquals(page.body, "No domain licence is available.", error(page));
    }

    @Test
    public void thePlugInPagesRefuseAFileThatIsNoAddOn() throws Exception
    {
        BasicCookieStore cookies = new BasicCookieStore();
        try (CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies).build())
        {
            String szBase = "http://127.0.0.1:" + TestServer.start() + TestServer.CONTEXT;
            HttpPost signIn = new HttpPost(szBase + "/common/login.do");
            signIn.setEntity(MultipartEntityBuilder.create().addTextBody("action", "").addTextBody("timezone", "UTC")
                .addTextBody("loginUsername", TestServer.ADMIN).addTextBody("loginPassword", TestServer.ADMIN_PASSWORD).build());
            EntityUtils.consume(client.execute(signIn).getEntity());
            EntityUtils.consume(client.execute(new org.apache.http.client.methods.HttpGet(
                szBase + "/protected/system/nmms/nmm-add-wizard.do")).getEntity());
            HttpPost post = new HttpPost(szBase + "/protected/system/nmms/nmm-add-wizard.do");
            post.setEntity(MultipartEntityBuilder.create().addTextBody("wizardNavigation", "next")
                .addTextBody("wizardPage", "file")
                .addBinaryBody("nmmFile", "not a jar".getBytes("UTF-8"), ContentType.APPLICATION_OCTET_STREAM, "x.jar").build());
            String szBody = EntityUtils.toString(client.execute(post).getEntity());

            assertTrue(szBody, szBody.contains("name='wizardPage' value='file'"));
            assertTrue(szBody, ERROR.matcher(szBody).find());
        }
    }

    @Test
    public void traceAndTweaksAreSavedToTheirFiles() throws Exception
    {
        Browser browser = signedIn();

        Page page = browser.post("/protected/system/trace.do", "action", "SAVE", "traceEnabled", "true",
            "properties(LogFileSize)", "big", "properties(LogFiles)", "2", "properties(ContextWidth)", "30");
        assertNotNull(page.body, error(page));
        page = browser.post("/protected/system/trace.do", "action", "SAVE", "traceEnabled", "true",
            "properties(LogFileSize)", "1000", "properties(LogFiles)", "2", "properties(ContextWidth)", "30",
            "properties(LogToConsole)", "on", "properties(LogError)", "on");
        assertNull(page.body, error(page));
        Properties trace = new Properties();
        trace.load(Files.newInputStream(Paths.get("trace.properties")));
        assertEquals("1000", trace.getProperty("LogFileSize"));
        assertEquals("true", trace.getProperty("LogToConsole"));
        assertEquals("false", trace.getProperty("LogInfo"));

        page = browser.post("/protected/system/tweak.do", "action", "SAVE", "tweak.0", "4000");
        assertTrue(page.body, page.body.contains("name=\"tweak.0\" value=\"4000\""));
        Properties tweaks = new Properties();
        tweaks.load(Files.newInputStream(Paths.get("../etc/system.properties")));
        assertEquals("4000", tweaks.getProperty("AuditListAction.MAX_ENTRIES"));
    }

    @Test
    public void anEventEnabledAgainOnItsPageIsLogged() throws Exception
    {
        Browser browser = signedIn();
        String szEvents = "/protected/reports/auditlog/enabledevents/enabled-events-list.do";
        String szKey = AuditEvent.EVENT_AUTH_FAILURE.getEnableDisableKey();
        browser.get(szEvents + "?category=1");
        assertNull(error(browser.post(szEvents, "action", "DISABLE", "oids", szKey)));
        Thread.sleep(3000);
        assertNull(error(browser.post(szEvents, "action", "ENABLE", "oids", szKey)));
        // the audit logger's thread, which read the record before, sees the event on again
        boolean bLogged = false;
        for (int i = 0; i < 20 && !bLogged; i++)
        {
            new Browser().signIn("enabled-again-" + i, "wrong");
            Thread.sleep(500);
            bLogged = browser.get("/protected/reports/auditlog/view-log.do").body.contains("enabled-again-");
        }
        assertTrue(bLogged);
    }

    @Test
    public void theAuditLogIsAcknowledgedExportedAndNotified() throws Exception
    {
        Browser browser = signedIn();
        Page page = browser.get("/protected/reports/auditlog/view-log.do");
        Matcher m = Pattern.compile("name=\"row\" value=\"(\\d+)\"").matcher(page.body);
        assertTrue(page.body, m.find());

        page = browser.post("/protected/reports/auditlog/view-log.do", "action", "ACKNOWLEDGED", "oids", m.group(1));
        assertNull(page.body, error(page));
        assertFalse(browser.get("/protected/reports/auditlog/view-log.do?eventState=1").body
            .contains("name=\"row\" value=\"" + m.group(1) + "\""));

        // the dates page returns to the log it was opened from, and refuses a range ending before it starts
        String szDates = "/protected/reports/auditlog/audit-filter-date.do";
        long lNow = System.currentTimeMillis();
        assertEquals("The From date must be earlier than the To date.", error(browser.post(szDates, "from", "1",
            "fromDateTime", "" + lNow, "to", "1", "toDateTime", "" + (lNow - 60000), "linkLocation", "auditlog")));
        page = browser.post(szDates, "from", "1", "fromDateTime", "" + lNow, "to", "0", "linkLocation", "auditlog");
        assertTrue(page.location, page.location.contains("/auditlog/view-log.do?") && page.location.contains("fromDateTime=" + lNow));

        String szExport = "/protected/reports/auditlog/export/export-audit-log-wizard.do";
        assertEquals("columns", wizardPage(browser.get(szExport)));
        assertEquals("save", wizardPage(browser.post(szExport, "wizardNavigation", "next", "wizardPage", "columns",
            "exportcolumns", "categoryName,userName")));
        assertTrue(browser.get("/protected/reports/auditlog/export/export-audit-log-csv.do").body
            .startsWith("\"Category\",\"User\""));

        String szNotify = "/protected/reports/auditlog/emailnotifications/add-email-notification-wizard.do";
        browser.get(szNotify);
        browser.post(szNotify, "wizardNavigation", "next", "wizardPage", "address", "subject", "Sign-ins",
            "fromaddress", "server@127.0.0.1", "toaddress", "admin@127.0.0.1");
        browser.post(szNotify, "wizardNavigation", "next", "wizardPage", "events", "notifyevents", "3.1");
        page = browser.post(szNotify, "wizardNavigation", "next", "wizardPage", "unitgroups", "notifyUnitGroups", "");
        assertEquals(page.body, "success", wizardPage(page));
        page = browser.get("/protected/reports/auditlog/emailnotifications/email-notification-list.do");
        assertTrue(page.body, page.body.contains(">Sign-ins</a>"));
    }
}
