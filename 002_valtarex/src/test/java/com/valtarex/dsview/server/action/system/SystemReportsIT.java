/*
 * Exercises the system and reports pages over HTTP as the administrator, after setUp has prepared
 * the server and made its database the primary so that tasks of the primary can run. Each test
 * signs in a fresh Browser and posts forms either as hand-written name, value pairs or through
 * shown(), which reads a page's fields, boxes, radios, lists and wizard hidden fields back with
 * chosen overrides. Outcomes are judged by error(), which takes the first message of the page's
 * error block, by wizardPage(), which reads a wizard's current step, and by looking straight into
 * the database, files, threads and services. Where a background thread finishes the work, the test
 * polls with sleeps up to a limit.
 */
package com.valtarex.dsview.server.action.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.UnitsConsoleIT;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.logger.SystemLogService;
import com.valtarex.dsview.server.service.proxy.ProxyService;
import com.valtarex.dsview.server.service.proxy.UmgProxyServer;
import com.valtarex.dsview.server.service.ssh.SshService;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusHelper;

import com.valtarex.standin.ApplianceAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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
    /**
     * Captures the text of the first item in the error list that the pages render; error() and the
     * plug-in test both use it.
     */
    private static final Pattern ERROR = Pattern.compile("<div class=\"error\"><ul><li>([^<]+)</li>");

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The same preparation as FrameIT. Promotion follows only when the database is not primary
        // yet, so a later run on the same database skips it.
        TestServer.setUpPrimary();
        // the rest of what the setup wizard's primary page does: a task of the primary runs here
        if (!DSViewDatabase.isPrimary())
        {
            DSViewDatabase.promoteToPrimary();
        }
    }

    /**
     * Unlike FrameIT's version, this checks only the 302 status and not where the redirect points.
     */
    private static Browser signedIn() throws Exception
    {
        Browser browser = new Browser();
        assertEquals(302, browser.signIn(TestServer.ADMIN, TestServer.ADMIN_PASSWORD).status);
        return browser;
    }

    /**
     * Returns the first error message of the page, or null when there is none, so
     * assertNull(error(page)) means the post was accepted.
     */
    private static String error(Page page)
    {
        Matcher m = ERROR.matcher(page.body);
        return m.find() ? m.group(1) : null;
    }

    /** what the page's form posts as it is shown (its fields, the ticked boxes and chosen radio
     * buttons), with the fields given (name, value ...) set to the values given: a box or radio
     * button given is ticked where its value is the one given, and unticked else */
    private static String[] shown(Page page, String... aszSet)
    {
        // Overrides go into a map, so a later pair with the same name replaces an earlier one. A
        // field with several values, such as weekdays, therefore cannot be given here.
        java.util.Map<String, String> set = new java.util.HashMap<String, String>();
        // Steps by two, so aszSet must hold an even number of strings; an odd count throws
        // ArrayIndexOutOfBoundsException at its last name.
        for (int i = 0; i < aszSet.length; i += 2)
        {
            set.put(aszSet[i], aszSet[i + 1]);
        }
        java.util.List<String> fields = new java.util.ArrayList<String>();
        // Matches only input tags that give type, name and value in that order: group 1 is the
        // type, 2 the name, 3 the value and 4 the rest of the tag, where 'checked' is looked for.
        // Inputs written in another order are not posted.
        Matcher m = Pattern.compile("<input type=\"(\\w+)\" name=\"([^\"]+)\" value=\"([^\"]*)\"([^>]*)>").matcher(page.body);
        while (m.find())
        {
            // A radio button or box is kept only when it counts as chosen: with an override, when
            // its value equals the override; without one, when its tag says checked. For example,
            // with radios valued a and b and an override b, only b is posted.
            if (m.group(1).matches("radio|checkbox") && !(set.containsKey(m.group(2))
                ? set.get(m.group(2)).equals(m.group(3)) : m.group(4).contains("checked")))
            {
                continue;
            }
            fields.add(m.group(2));
            // A text or hidden field takes its override when one is given. A box or radio always
            // posts its own value, because the check above has already matched it to the override.
            fields.add(set.containsKey(m.group(2)) && !m.group(1).matches("radio|checkbox") ? set.get(m.group(2)) : m.group(3));
        }
        // a wizard's own fields (its page, and the direction its buttons set), and the lists: the
        // option chosen, or the first
        m = Pattern.compile("<input name='(\\w+)' value='(\\w*)' type='hidden' />|<select name=\"([^\"]+)\">(?:<option value=\"([^\"]*)\")?").matcher(page.body);
        while (m.find())
        {
            String szName = (m.group(1) != null) ? m.group(1) : m.group(3);
            // A selected option is looked for only inside this list, from the end of the match to
            // the next </select>. For a hidden field the range is empty, so nothing is found
            // there.
            Matcher chosen = Pattern.compile("<option value=\"([^\"]*)\" selected").matcher(page.body.substring(m.end(),
                (m.group(1) != null) ? m.end() : page.body.indexOf("</select>", m.start())));
            // Order of precedence: the override, then the hidden field's own value, then the
            // selected option, then the first option. A list with no options and no override
            // yields null and is left out. An override for a name the page does not show is never
            // posted.
            String szValue = set.containsKey(szName) ? set.get(szName) : (m.group(1) != null) ? m.group(2)
                : chosen.find() ? chosen.group(1) : m.group(4);
            if (szValue != null)
            {
                fields.add(szName);
                fields.add(szValue);
            }
        }
        // A flat name, value array in page order, the form that Browser.post and upload take.
        return fields.toArray(new String[0]);
    }

    /**
     * Reads the current step from the wizard's hidden wizardPage field, or returns null on a page
     * that is no wizard step; the tests take the value 'success' as a finished wizard.
     */
    private static String wizardPage(Page page)
    {
        Matcher m = Pattern.compile("name='wizardPage' value='(\\w+)'").matcher(page.body);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void theNavigationReachesEveryPageOfTheArea() throws Exception
    {
        Browser browser = signedIn();
        // Only links into the system and reports areas are followed. Group 1 is the path after
        // /dsview, which is the form Browser.get takes.
        Pattern link = Pattern.compile("href=\"/dsview(/protected/(system|reports)/[^\"]+)\"");
        Set<String> seen = new HashSet<String>();
        // A breadth-first walk from home. seen both stops repeat visits and is the set that is
        // counted at the end.
        Deque<String> todo = new ArrayDeque<String>();
        todo.add("/protected/home.do");
        while (!todo.isEmpty())
        {
            String szPath = todo.poll();
            // The links come from HTML, so &amp; is turned back into & and | is percent-encoded
            // before the request is made.
            Page page = browser.get(szPath.replace("&amp;", "&").replace("|", "%7C"));
            assertEquals(szPath, 200, page.status);
            // every page of the area has its own title; the licence summary needs an install key
            assertTrue(szPath + page.body, !page.body.contains("<title>Error</title>")
                || szPath.contains("license-summary-list"));
            // its fields are labelled with their texts, not their property names
            assertFalse(szPath, page.body.contains("<th>properties("));
            Matcher m = link.matcher(page.body);
            while (m.find())
            {
                // add returns false for a path already met, so each link is queued at most once;
                // get-csr.do is recorded but never fetched.
                if (seen.add(m.group(1)) && !m.group(1).contains("/get-csr.do"))
                {
                    todo.add(m.group(1));
                }
            }
        }
        // A lower bound on the number of distinct links, so a navigation that loses most of its
        // entries fails even when the pages named below are still there.
        assertTrue(seen.toString(), seen.size() > 70);
        assertTrue(seen.contains("/protected/system/tasks/tasks-list.do"));
        assertTrue(seen.contains("/protected/system/nmms/nmm-add-wizard.do"));
        assertTrue(seen.contains("/protected/reports/auditlog/view-log.do?category=6"));
        assertTrue(seen.contains("/protected/reports/usage/export-freq-accessed-csv.do"));
        // no power manager add-on: its report's page says so
        assertTrue(seen.contains("/protected/reports/power/power-page-failure.do"));
        assertTrue(browser.get("/protected/reports/power/power-page-failure.do").body.contains("power manager add-on"));
    }

    @Test
    public void theServerSettingsChange() throws Exception
    {
        Browser browser = signedIn();

        // Saving the identity page renames this server, which is checked straight from the
        // database through DSViewServer.
        Page page = browser.post("/protected/system/server/identity.do", "serverName", "server-it");

        assertNull(page.body, error(page));
        assertEquals("server-it", DSViewServer.getThisServer().getName());
        // Five seconds between cycles is refused; the test needs some error but does not check its
        // text.
        page = browser.post("/protected/system/server/status-polling.do", "pollingEnabled", "true",
            "timeBetweenCycles", "5", "numberPollers", "1");
        assertNotNull(page.body, error(page));
        // the status service's own thread, once it has read the setting, sees it saved on and polls
        for (int i = 0; i < 300 && UnitStatusHelper.getPropertiesOid() == -1; i++)
        {
            Thread.sleep(100);
        }
        // A setting that is accepted this time: 60 seconds and two pollers.
        page = browser.post("/protected/system/server/status-polling.do", "pollingEnabled", "true",
            "timeBetweenCycles", "60", "numberPollers", "2");
        assertNull(page.body, error(page));
        // The string form of every live thread's stack map includes each Thread's name, so this
        // waits up to 30 s for a thread named Unit Status Poller.
        for (int i = 0; i < 300 && !Thread.getAllStackTraces().toString().contains("Unit Status Poller"); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(Thread.getAllStackTraces().toString().contains("Unit Status Poller"));
    }

    @Test
    public void theSshPagesOpenOnAFreshServer() throws Exception
    {
        // a fresh server holds no settings of its own until a page saves them
        Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
        // Deleting the record resets the server to the state the test needs, whatever earlier
        // tests saved.
        if (set != null)
        {
            set.delete();
        }
        Browser browser = signedIn();

        Page page = browser.get("/protected/system/server/ssh-passthrough.do");
        assertNull(page.body, error(page));
        page = browser.get("/protected/system/server/ssh-server.do");
        assertNull(page.body, error(page));
        // The form shows the port the SSH service uses; both values are compared as strings.
        assertEquals("" + SshService.getPort(), TestServer.value(page, "properties(sshPort)"));
    }

    @Test
    public void theProxiesAndTheDataLogReceiverAreSwitchedOnFromTheirPages() throws Exception
    {
        Browser browser = signedIn();
        String szProxy = "/protected/system/server/proxy.do";
        Page page = browser.get(szProxy);
        // the modes the proxies start in, all sessions through them and both boxes ticked; the
        // proxy's port inside the range of the session ports
        assertTrue(page.body, page.body.contains("name=\"properties(proxyInv)\" value=\"all\""));
        // A proxy port of 10001 with a last range port of 10003 is refused, and the exact message
        // is read from the post's answer.
        assertEquals("The port is in the range used by the server.", error(browser.post(szProxy, shown(page, "properties(proxyInv)", "all",
            "properties(oldProxyEnabled)", "1", "properties(spAccessProxyEnabled)", "1", "properties(proxyPort)", "10001",
            "properties(lastPortInRange)", "10003"))));
        // The same form with its port fields as the page showed them is accepted.
        page = browser.post(szProxy, shown(page, "properties(proxyInv)", "all", "properties(oldProxyEnabled)", "1",
            "properties(spAccessProxyEnabled)", "1"));
        assertNull(page.body, error(page));

        String szSyslog = "/protected/system/server/datalogging-syslog-port.do";
        // Switches the data log receiver on; shown() keeps every other field of its page as it
        // was.
        page = browser.post(szSyslog, shown(browser.get(szSyslog), "properties(syslogStatus)", "on"));
        assertNull(page.body, error(page));
        // Waits up to 100 × 100 ms, 10 s, for all three services, which start after the saves.
        for (int i = 0; i < 100 && !(ProxyService.isRunning() && UmgProxyServer.isStarted()
            && SystemLogService.getInstance().isRunning()); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(ProxyService.isRunning());
        assertTrue(UmgProxyServer.isStarted());
        assertTrue(SystemLogService.getInstance().isRunning());
        // both boxes unticked again, so the servers that start on this database after this one
        // don't send their sessions through the proxy
        page = browser.post(szProxy, shown(browser.get(szProxy), "properties(oldProxyEnabled)", "", "properties(spAccessProxyEnabled)", ""));
        assertNull(page.body, error(page));
    }

    @Test
    public void theCurrentDataLogDownloadsWithItsLinesAndStaysOpenWhenSettingsAreSaved() throws Exception
    {
        // The TransactionManager it returns is handed to the wizard helper that adds the unit.
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        ApplianceAgent appliance = TestServer.appliance("127.0.0.124", ApplianceAgent.DEFAULT_TABLE);
        try
        {
            // lUnit, the added unit's id, ties the data log record and the report page to this
            // unit.
            long lUnit = TestServer.addedWithTheWizard(tzm, "127.0.0.124", "1", false);
            Browser browser = signedIn();
            String szSyslog = "/protected/system/server/datalogging-syslog-port.do";
            Page page = browser.post(szSyslog, shown(browser.get(szSyslog), "properties(syslogStatus)", "on"));
            // Up to 10 s for the receiver to run before lines are sent to its port.
            for (int i = 0; i < 100 && !SystemLogService.getInstance().isRunning(); i++)
            {
                Thread.sleep(100);
            }
            // the appliance's own log, on the receiver's port of this machine
            try (Socket socket = new Socket("127.0.0.1", SystemLogService.getInstance().getPort()))
            {
                // Two lines, each ending in a newline, that carry the unit's address 127.0.0.124.
                socket.getOutputStream().write(("13 2026-12-13T05:40:00 127.0.0.124 DLA[1]:first line\n"
                    + "13 2026-12-13T05:40:01 127.0.0.124 DLA[1]:second line\n").getBytes("UTF-8"));
            }
            // the unit's open file, once the lines are written (a file left open by a run before is archived first)
            Thread.sleep(2000);
            SyslogFileRecord record = null;
            // Up to another 10 s for the unit's record with type 0. record.getOid() below needs it
            // to be found, and it would throw a NullPointerException if it was not.
            for (int i = 0; i < 100 && record == null; i++)
            {
                Thread.sleep(100);
                record = SyslogFileRecord.find("m_lUserSideUnitId = ? AND m_nType = ?", new Object[] { new Long(lUnit), new Integer(0) });
            }
            // saving another settings page, or the location's with the folder it shows, leaves the open file open
            String szArchive = "/protected/system/server/datalogging-archive.do";
            // Both settings pages are posted back unchanged, as shown.
            page = browser.post(szArchive, shown(browser.get(szArchive)));
            assertNull(page.body, error(page));
            String szLocation = "/protected/system/server/datalogging-location.do";
            page = browser.post(szLocation, shown(browser.get(szLocation)));
            assertNull(page.body, error(page));
            // A pause after the saves, before the unit's data log page is read.
            Thread.sleep(3000);
            // the unit's data logs, with the file's link
            Matcher m = Pattern.compile("(/protected/system/files/datalogging/get-data-log-file.do\\?recordOid="
                + record.getOid() + ")\">([^<]+)<").matcher(browser.get("/protected/reports/datalogging/data-log-session.do?oid=" + lUnit).body);
            assertTrue(m.find());
            assertTrue(m.group(2), m.group(2).endsWith(".txt"));

            String szLog = browser.get(m.group(1)).body;
            assertTrue(szLog, szLog.contains("]:first line") && szLog.contains("]:second line"));
        }
        finally
        {
            TestServer.stop(appliance);
        }
    }

    @Test
    public void aUserWhoMayOnlyViewTheLogsNeitherPollsNorDeletesBeyondHisRights() throws Exception
    {
        // a closed data log file of the domain, as the data log service records it
        Domain domain = Domain.findTopLevelDomain();
        // A SyslogFileRecord from the inject service writes a closed file record for the top-level
        // domain, so the test needs no running receiver.
        SyslogFileRecord record = GlobalInjectService.getService(SyslogFileRecord.class);
        record.writeSyslogFileRecord("log-viewer.txt", "log-viewer", "", DSViewServer.getThisServer().getOid(), domain.getOid(),
            -1, -1, -1, 0, SyslogFileRecord.FILE_CLOSE_TYPE, new java.util.Date(), new java.util.Date(), -1);
        // A poll for this one data log object; an answer that calls status_UpdateStatusObject
        // carries its status, which the administrator gets.
        String szPoll = "/common/poll.do?objects=DATALOG;datalog-" + record.getOid();
        Browser browser = signedIn();
        assertTrue(browser.get(szPoll).body.contains("status_UpdateStatusObject("));
        // a user given no rights: his poll tells him nothing of it
        String szWizard = "/protected/users/user/add-user-wizard.do";
        browser.get(szWizard);
        // The add-user wizard, first its authentication server step and then the internal user's
        // name, password and confirmation; 'success' means the user was saved.
        browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "authserver", "authServerId", "-1");
        assertEquals("success", wizardPage(browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "intuser",
            "name", "log-viewer", "password", "log-viewer-pw1", "confirm", "log-viewer-pw1", "preemptionLevel", "2")));
        Browser viewer = new Browser();
        assertEquals(302, viewer.signIn("log-viewer", "log-viewer-pw1").status);
        assertFalse(viewer.get(szPoll).body.contains("status_UpdateStatusObject("));

        // given the audit log's view right alone (the authorizer takes it within ten seconds), he sees
        // the data logs page, and its delete is refused him
        Rights rights = new Rights();
        rights.setAllowFlag(Rights.DOMAIN_AUDIT_LOG_VIEW, true);
        // Grants only the audit log view right on the top-level domain to the new user.
        AuthorizerFactory.getAuthorizer(domain.getOid()).setRights(User.find("m_szName = ?", "log-viewer"), domain, rights);
        String szLogs = "/protected/reports/datalogging/data-log-session.do";
        // Up to 30 tries a second apart; each retry signs in again with a new Browser before the
        // page is read again.
        for (int i = 0; i < 30 && error(viewer.get(szLogs)) != null; i++)
        {
            Thread.sleep(1000);
            viewer = new Browser();
            viewer.signIn("log-viewer", "log-viewer-pw1");
        }
        assertNull(error(viewer.get(szLogs)));
        // Deletes the record through the page's _DELETE action.
        Page page = viewer.post(szLogs, "action", "_DELETE", "oids", "" + record.getOid());
        assertEquals(page.body, "You are not authorized to view this page.", error(page));
        // The record is still of FILE_CLOSE_TYPE, so the refused delete changed nothing.
        assertEquals(SyslogFileRecord.FILE_CLOSE_TYPE, SyslogFileRecord.find(record.getOid()).getType());
    }

    @Test
    public void aTaskAddedThroughItsWizardRunsFromTheList() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        // A fresh temporary folder per run gives the task a unique name and an empty place for the
        // export.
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
        // The chosen columns as one comma-separated value; the CSV header checked below follows
        // this order.
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportAuditColumns",
            "exportAuditTask.exportedColumns", "categoryName,shortDescription");
        assertEquals(page.body, "success", wizardPage(page));

        // The unique name finds the task and the oid that the list's RUN_NOW action takes.
        ScheduledTask task = ScheduledTask.find("m_szName = ?", szName);
        page = browser.post("/protected/system/tasks/tasks-list.do", "action", "RUN_NOW", "oids", "" + task.getOid());
        assertNull(page.body, error(page));
        File csv = new File(folder, "audit-log.csv");
        // Up to 60 × 500 ms, 30 s, for the export file to appear.
        for (int n = 0; n < 60 && !csv.isFile(); n++)
        {
            Thread.sleep(500);
        }
        assertTrue(new String(Files.readAllBytes(csv.toPath()), "UTF-8").startsWith("\"Category\",\"Description\""));
        // its results: their status and counts
        for (int n = 0; n < 60 && !page.body.contains("<th>Failed</th><td>0</td>"); n++)
        {
            Thread.sleep(500);
            page = browser.get("/protected/system/tasks/task-results.do?oid=" + task.getOid());
        }
        assertTrue(page.body, page.body.contains("<th>Failed</th><td>0</td>") && !page.body.contains("&lt;"));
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
        Page page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "weekly", "scheduleInfo.weeklyInterval", "0",
            "scheduleInfo.startTime", "0", "weekdays", "2", "weekdays", "4");
        assertEquals("weekly", wizardPage(page));
        assertEquals("Every n weeks is not valid.", error(page));
        // The accepted schedule adds 7 to the two days, Saturday counted from Sunday as 1.
        browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "weekly", "scheduleInfo.weeklyInterval", "1",
            "scheduleInfo.startTime", "0", "weekdays", "2", "weekdays", "4", "weekdays", "7");
        browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportUsageLocation",
            "exportUsageTask.location", folder.getPath());
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "exportUsageType",
            "exportUsageTask.type", "0", "exportUsageTask.days", "7");
        assertEquals(page.body, "success", wizardPage(page));

        ScheduledTask task = ScheduledTask.find("m_szName = ?", szName);
        page = browser.get("/protected/system/tasks/task-schedule.do?oid=" + task.getOid());
        // Wednesday (4) was chosen and Tuesday (3) was not.
        assertTrue(page.body, page.body.contains("name=\"weekdays\" value=\"4\" checked=\"checked\""));
        assertFalse(page.body.contains("name=\"weekdays\" value=\"3\" checked=\"checked\""));
        // Saturday (7) too, and the page saved as shown keeps it
        assertTrue(page.body, page.body.contains("name=\"weekdays\" value=\"7\" checked=\"checked\""));
        // shown() posts weekdays once for each box that is checked, since no override for it is
        // given, so the saved schedule should keep all three.
        browser.post("/protected/system/tasks/task-schedule.do", shown(page));
        assertTrue(browser.get("/protected/system/tasks/task-schedule.do?oid=" + task.getOid()).body.contains("name=\"weekdays\" value=\"7\" checked=\"checked\""));
        // an interval that is no number is refused, as it would be taken as 0 and divided by
        assertEquals("Every n weeks is not valid.", error(browser.post("/protected/system/tasks/task-schedule.do",
            shown(page, "scheduleInfo.weeklyInterval", "abc"))));
        // The stored interval is still 1 after the refused post.
        assertEquals(page.body, 1, ScheduledTask.find("m_szName = ?", szName).getSchedule().getScheduleInfo().getWeeklyInterval());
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
    public void aTaskOnceShowsItsStartAsTheUserReadsIt() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        File folder = Files.createTempDirectory("once-it").toFile();
        String szName = "Once " + folder.getName();
        // Formats the expected date in UTC, the zone in which it is compared with the page's date
        // field.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        // Schedule type 1 is posted through shown(), so the wizard's own hidden fields go with it.
        Page page = browser.post(szWizard, shown(browser.get(szWizard), "wizardNavigation", "next", "name", szName,
            "selectedTask", "20", "scheduleInfo.type", "1"));
        // the date and time of day (in the time zone the sign-in gave), the milliseconds in the field they set
        assertTrue(page.body, page.body.contains("type=\"date\" id=\"scheduleInfo_startDate_date\" value=\"" + day.format(new java.util.Date()) + "\""));
        assertTrue(page.body, Pattern.compile("type=\"time\" id=\"scheduleInfo_startTime_time\" value=\"\\d\\d:\\d\\d\"").matcher(page.body).find());
        // a day later, as the date field gives it
        long lStart = Long.parseLong(TestServer.value(page, "scheduleInfo.startDate")) + 24 * 3600 * 1000L;
        page = browser.post(szWizard, shown(page, "wizardNavigation", "next", "scheduleInfo.startDate", "" + lStart));
        page = browser.post(szWizard, shown(page, "wizardNavigation", "next", "exportUsageTask.location", folder.getPath()));
        page = browser.post(szWizard, shown(page, "wizardNavigation", "next", "exportUsageTask.type", "0"));
        assertEquals(page.body, "success", wizardPage(page));

        ScheduledTask task = ScheduledTask.find("m_szName = ?", szName);
        page = browser.get("/protected/system/tasks/task-schedule.do?oid=" + task.getOid());
        // The saved task keeps type 1 and shows the later day in its date field.
        assertTrue(page.body, page.body.contains("name=\"scheduleInfo.type\" value=\"1\" checked=\"checked\"")
            && page.body.contains("type=\"date\" id=\"scheduleInfo_startDate_date\" value=\"" + day.format(new java.util.Date(lStart)) + "\""));
    }

    @Test
    public void aDailyOrMonthlyTaskStartsAtTheTimePicked() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("HH:mm");
        time.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        // Types 3 and 5 take the same steps. The monthly fields are overridden on both, and
        // shown() drops them where the page has no such fields.
        for (String szType : new String[] { "3", "5" })
        {
            String szName = "Start " + szType;
            Page page = browser.post(szWizard, shown(browser.get(szWizard), "wizardNavigation", "next", "name", szName,
                "selectedTask", "20", "scheduleInfo.type", szType));
            // three hours after the time shown; a month's last Saturday, chosen by their names
            long lStart = Long.parseLong(TestServer.value(page, "scheduleInfo.startTime")) + 3 * 3600 * 1000L;
            assertTrue(page.body, !"5".equals(szType) || page.body.contains("value=\"5\">Last") && page.body.contains("value=\"7\">Saturday"));
            // Monthly subtype 2 with week 5 and weekday 7 picks the last Saturday, as the option
            // labels checked above name them.
            page = browser.post(szWizard, shown(page, "wizardNavigation", "next", "scheduleInfo.startTime", "" + lStart,
                "scheduleInfo.monthlySubType", "2", "scheduleInfo.weekOfMonth", "5", "scheduleInfo.weekday", "7"));
            page = browser.post(szWizard, shown(page, "wizardNavigation", "next", "exportUsageTask.location", "/tmp"));
            page = browser.post(szWizard, shown(page, "wizardNavigation", "next", "exportUsageTask.type", "0"));
            assertEquals(page.body, "success", wizardPage(page));

            ScheduledTask task = ScheduledTask.find("m_szName = ?", szName);
            page = browser.get("/protected/system/tasks/task-schedule.do?oid=" + task.getOid());
            // The saved start shows as HH:mm in UTC, the same time that was posted.
            assertTrue(page.body, page.body.contains("id=\"scheduleInfo_startTime_time\" value=\"" + time.format(new java.util.Date(lStart)) + "\""));
            assertTrue(page.body, !"5".equals(szType) || page.body.contains("name=\"scheduleInfo.weekday\" value=\"7\" checked=\"checked\">"));
        }
    }

    @Test
    public void theGroupPageOfThePowerAndIpmiTasksOffersTheUnitTypes() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";

        // Task 10 with an immediate schedule leads to the unit group step.
        Page page = browser.post(szWizard, shown(browser.get(szWizard), "wizardNavigation", "next", "name", "IPMI",
            "selectedTask", "10", "scheduleInfo.type", "0"));

        assertEquals("selectUnitGroup", wizardPage(page));
        // An appliance type is chosen at first and a product family is offered as the other
        // choice.
        assertTrue(page.body, page.body.contains("<input type=\"radio\" name=\"selectionType\" value=\"2\" checked=\"checked\">An appliance type")
            && page.body.contains("<input type=\"radio\" name=\"selectionType\" value=\"1\">A product family"));
        // Next as shown leads on, or says that no unit is reached through an IPMI connection (the
        // database holds the BMCs of the tests run before on it, or none)
        page = browser.post(szWizard, shown(page, "wizardNavigation", "next"));
        assertTrue(page.body, "You have no access to any unit for this task.".equals(error(page))
            || (error(page) == null && !"selectUnitGroup".equals(wizardPage(page))));
    }

    @Test
    public void theGroupPagesOfTheModemAndMigrateTasksOfferTheUnitTypes() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";

        // Pairs of a task number and the step name of that task's own group page; the step name
        // also serves as the task's name.
        for (String[] aszTask : new String[][] { { "14", "selectUnitGroupModem" }, { "6", "selectUnitGroupMigrate" } })
        {
            Page page = browser.post(szWizard, shown(browser.get(szWizard), "wizardNavigation", "next", "name", aszTask[1],
                "selectedTask", aszTask[0], "scheduleInfo.type", "0"));
            // the task's own page, on the group chosen on the page before it: the types of its units
            // that the task reaches, or (the browser posts the page again) why there are none
            page = browser.post(szWizard, shown(page, "wizardNavigation", "next", "selectionType", "1"));
            assertEquals(aszTask[1], wizardPage(page));
            // No option in the family list means the task reaches no unit type. The page is then
            // posted again with empty navigation, which must end the wizard on its failed step
            // with a message.
            if (!page.body.contains("<select name=\"selectedFamilyType\"><option"))
            {
                page = browser.post(szWizard, shown(page, "wizardNavigation", ""));
                assertTrue(page.body, "failed".equals(wizardPage(page)) && error(page) != null);
                continue;
            }
            assertTrue(page.body, page.body.contains("<input type=\"radio\" name=\"selectionType\" value=\"1\" checked=\"checked\">A product family"));
            page = browser.post(szWizard, shown(page, "wizardNavigation", "next"));
            assertTrue(page.body, page.body.contains("name=\"selectedUnits\""));
        }
    }

    @Test
    public void theServersBackupTaskWritesItsZip() throws Exception
    {
        // the backup dumps the database with the pg_dump of the working folder (README)
        if (!new File("pg_dump").exists())
        {
            // The link points into PG_BIN from the environment, or into the fixed default folder;
            // it is made once and stays in the working folder for later runs.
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
        // A location under a plain file is refused, as it is for the audit export.
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "backupInfo",
            "backupTask.location", "/etc/hostname/backup");
        assertNotNull(page.body, error(page));
        page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "backupInfo",
            "backupTask.location", folder.getPath());
        assertEquals(page.body, "success", wizardPage(page));

        ScheduledTask task = ScheduledTask.find("m_szName = ?", szName);
        page = browser.post("/protected/system/tasks/tasks-list.do", "action", "RUN_NOW", "oids", "" + task.getOid());
        assertNull(page.body, error(page));
        // Up to 240 × 500 ms, two minutes, until the task records an execution time.
        for (int n = 0; n < 240 && ScheduledTask.find(task.getOid()).getLastExecutionTime() == null; n++)
        {
            Thread.sleep(500);
        }
        File[] zips = folder.listFiles();
        // Exactly one file in the fresh folder; the task's result message is shown if there is
        // not.
        assertEquals(ScheduledTask.find(task.getOid()).getResultMessage(), 1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0]))
        {
            // The archive must hold the database dump at bin/postgresbackup.tar.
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
    public void theHelpOfAZipIsServedOnceItsWizardIsDone() throws Exception
    {
        Browser browser = signedIn();
        // the way there, through the server's pages (which make its settings)
        browser.get("/protected/system/server/system-info.do");
        String szWizard = "/protected/system/server/help/help-location-wizard.do";
        Page page = browser.get(szWizard);
        assertEquals("sellocation", wizardPage(page));
        // a zip of this computer, as the page has it chosen; Next without a file says so
        String[] aszNext = shown(page, "wizardNavigation", "next");
        // An empty file name with no bytes is refused with this exact message.
        assertEquals("The help location could not be set.", error(browser.upload(szWizard, "fileToImport", "", new byte[0], aszNext)));
        // The wizard is fetched again before the real upload, which reuses aszNext from its first
        // page.
        browser.get(szWizard);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Builds a zip in memory with a folder entry and one HTML page; closing the stream at the
        // end of the try block finishes the archive.
        try (ZipOutputStream zip = new ZipOutputStream(bos))
        {
            zip.putNextEntry(new ZipEntry("help/en/"));
            zip.putNextEntry(new ZipEntry("help/en/index.html"));
            zip.write("<html>the help</html>".getBytes("UTF-8"));
        }

        page = browser.upload(szWizard, "fileToImport", "help.zip", bos.toByteArray(), aszNext);

        assertEquals(page.body, "success", wizardPage(page));
        // The page is served under /help once the wizard is done, and its body equals the file's
        // text.
        assertEquals("<html>the help</html>", browser.get("/help/en/index.html").body);
    }

    @Test
    public void aFirmwareFileIsListedWithItsKind() throws Exception
    {
        Browser browser = signedIn();
        String szUpload = "/protected/system/files/firmware/upload-firmware-wizard.do";
        Page page = browser.get(szUpload);
        assertTrue(page.body, page.body.contains("<tr><th>File</th>"));

        // The image bytes come from UnitsConsoleIT.image, and the name override labels the file in
        // the list.
        page = browser.upload(szUpload, "fileToImport", "cps810.img", UnitsConsoleIT.image("7", "3.2.0.9"),
            shown(page, "wizardNavigation", "next", "name", "Kind of CPS810 3.2"));

        assertEquals(page.body, "success", wizardPage(page));
        page = browser.get("/protected/system/files/firmware/firmware-list.do");
        // Two cells sit between the name and the kind, Application.
        assertTrue(page.body, Pattern.compile(">Kind of CPS810 3.2</a></td>(<td>[^<]*</td>){2}<td>Application</td>").matcher(page.body).find());
        // the console server's product family by its name
        assertTrue(page.body, Pattern.compile(">Kind of CPS810 3.2</a></td>(<td>[^<]*</td>)*<td>CPSx10</td>").matcher(page.body).find());
    }

    @Test
    public void theCertificateImportRefusesAFileThatIsNoCertificate() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/server/import-certificate-wizard.do";
        assertEquals("import", wizardPage(browser.get(szWizard)));

        // The upload's file content is given as a string, and its form fields follow as pairs.
        Page page = browser.upload(szWizard, "certToImport", "x.pem", "no certificate", "wizardNavigation", "next",
            "wizardPage", "import");

        assertEquals(page.body, "The file is not in a valid certificate format.", error(page));
    }

    @Test
    public void thePlugInPagesRefuseAFileThatIsNoAddOn() throws Exception
    {
        // Apache HttpClient stands in for Browser so the post can be multipart with a binary part
        // named x.jar. The cookie store carries the session from the sign-in to the wizard.
        BasicCookieStore cookies = new BasicCookieStore();
        try (CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies).build())
        {
            String szBase = "http://127.0.0.1:" + TestServer.start() + TestServer.CONTEXT;
            HttpPost signIn = new HttpPost(szBase + "/common/login.do");
            signIn.setEntity(MultipartEntityBuilder.create().addTextBody("action", "").addTextBody("timezone", "UTC")
                .addTextBody("loginUsername", TestServer.ADMIN).addTextBody("loginPassword", TestServer.ADMIN_PASSWORD).build());
            // Consuming each entity releases the connection for the next request.
            EntityUtils.consume(client.execute(signIn).getEntity());
            // Opens the wizard first so that the post below continues it at its file step.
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
        File fileTrace = new File("trace.properties");
        // The modification time before the saves shows whether a refused save wrote the file.
        long lSaved = fileTrace.lastModified();

        Page page = browser.post("/protected/system/trace.do", "action", "SAVE", "traceEnabled", "true",
            "properties(LogFileSize)", "big", "properties(LogFiles)", "2", "properties(ContextWidth)", "30");
        assertNotNull(page.body, error(page));
        // the refused size is not saved
        assertEquals(lSaved, fileTrace.lastModified());
        page = browser.post("/protected/system/trace.do", "action", "SAVE", "traceEnabled", "true",
            "properties(LogFileSize)", "1000", "properties(LogFiles)", "2", "properties(ContextWidth)", "30",
            "properties(LogToConsole)", "on", "properties(LogError)", "on");
        assertNull(page.body, error(page));
        Properties trace = new Properties();
        trace.load(Files.newInputStream(Paths.get("trace.properties")));
        assertEquals("1000", trace.getProperty("LogFileSize"));
        assertEquals("true", trace.getProperty("LogToConsole"));
        // LogInfo was not posted, so a box left unticked is saved as false.
        assertEquals("false", trace.getProperty("LogInfo"));

        // The first tweak is saved as AuditListAction.MAX_ENTRIES in ../etc/system.properties, and
        // the page shows the new value.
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
        // The event's enable/disable key is the oid that the list's DISABLE and ENABLE actions
        // take.
        String szKey = AuditEvent.EVENT_AUTH_FAILURE.getEnableDisableKey();
        // the navigation of the page links each category's events
        Matcher m = Pattern.compile("href=\"/dsview(" + szEvents + "\\?category=3)\"").matcher(browser.get(szEvents + "?category=1").body);
        assertTrue(m.find());
        Page page = browser.get(m.group(1));
        assertTrue(page.body, page.body.contains("value=\"" + szKey + "\""));
        assertNull(error(browser.post(szEvents, "action", "DISABLE", "oids", szKey)));
        // A pause between the disable and the enable.
        Thread.sleep(3000);
        assertNull(error(browser.post(szEvents, "action", "ENABLE", "oids", szKey)));
        // the audit logger's thread, which read the record before, sees the event on again
        boolean bLogged = false;
        // Each try makes one failed sign-in of a user name that carries the try number, up to 20
        // tries, and the log is searched for the common prefix.
        for (int i = 0; i < 20 && !bLogged; i++)
        {
            new Browser().signIn("enabled-again-" + i, "wrong");
            Thread.sleep(500);
            bLogged = browser.get("/protected/reports/auditlog/view-log.do").body.contains("enabled-again-");
        }
        assertTrue(bLogged);
    }

    @Test
    public void theIpmiEventsAreListedByName() throws Exception
    {
        Browser browser = signedIn();
        String szEvents = "/protected/reports/auditlog/enabledevents/enabled-events-list.do";
        // The category 11 list is reached through its link on the category 1 page.
        Matcher m = Pattern.compile("href=\"/dsview(" + szEvents + "\\?category=11)\"").matcher(browser.get(szEvents + "?category=1").body);
        assertTrue(m.find());
        String szBody = browser.get(m.group(1)).body;
        assertTrue(szBody, szBody.contains("<td>IPMI event 9</td>") && !szBody.contains("Unknown event"));
    }

    @Test
    public void anEntrysPageDescribesItsEventWithItsValues() throws Exception
    {
        Browser browser = signedIn();
        // A failed sign-in of an unknown user leaves an audit entry with that name.
        new Browser().signIn("described-nobody", "wrong");
        Thread.sleep(2000);
        String szLog = browser.get("/protected/reports/auditlog/view-log.do").body;
        // The tempered dot (?:(?!</tr>).)* with DOTALL keeps the match inside the one row that
        // holds the name, so group 1 is that row's id.
        Matcher m = Pattern.compile("name=\"row\" value=\"(\\d+)\"(?:(?!</tr>).)*described-nobody", Pattern.DOTALL).matcher(szLog);
        assertTrue(szLog, m.find());
        String szEntry = "/protected/reports/auditlog/audit-entry.do?oid=" + m.group(1);
        assertTrue(szLog, szLog.contains("href=\"/dsview" + szEntry + "\""));
        String szBody = browser.get(szEntry).body;
        assertTrue(szBody, szBody.contains("<td>A login of the user described-nobody to " + DSViewServer.getThisServer().getName()
            + " from 127.0.0.1 failed: The user name or password is not valid.</td>") && !szBody.contains("$errors."));
    }

    @Test
    public void theAuditLogIsAcknowledgedExportedAndNotified() throws Exception
    {
        Browser browser = signedIn();
        Page page = browser.get("/protected/reports/auditlog/view-log.do");
        // its view, customized from its link: a column left out and then ticked by its label, as my view
        Matcher view = Pattern.compile("href=\"/dsview((/protected/util/customized-view\\.do)\\?view=audit)\"").matcher(page.body);
        assertTrue(page.body, view.find() && page.body.contains("<th>Description</th>"));
        // The first pass takes Description out of the columns and the second puts it back; after
        // each pass the log page is checked.
        for (boolean bTicked : new boolean[] { false, true })
        {
            Page custom = browser.get(view.group(1));
            // Group 1 is the column id behind the Description label.
            Matcher box = Pattern.compile("value=\"(\\w+)\"[^>]*/> Description</label>").matcher(custom.body);
            Matcher cols = Pattern.compile("id=\"pick-viewColumns\" value=\"([^\"]*)\"").matcher(custom.body);
            // The id is among the current columns exactly when this pass is not the one that ticks
            // it: present on the first pass, absent on the second.
            assertTrue(custom.body, box.find() && cols.find() && cols.group(1).contains(box.group(1)) != bTicked);
            // the view filters on nothing and enables none of the boxes: its columns by their labels, the items a page,
            // and the action, "Save as my view" chosen (the administrator may also set the domain's default)
            assertTrue(custom.body, custom.body.matches("(?s).*Category</label>.*Description</label>.*Event</label>.*State</label>.*User</label>.*")
                && custom.body.contains("name=\"viewNumItems\"") && !custom.body.contains("<th>Filter columns</th>")
                && !custom.body.contains("type=\"checkbox\" name=") && custom.body.contains("value=\"SAVE\" checked=\"checked\"")
                && custom.body.contains("value=\"SET_AS_DEFUALT\""));
            // The new list either has the id added, or has it removed with a following comma
            // through a word-boundary regex; for example "a,desc,b" becomes "a,b".
            String szCols = bTicked ? cols.group(1) + "," + box.group(1) : cols.group(1).replaceAll("\\b" + box.group(1) + ",?", "");
            // the lists of ticked boxes post as their hidden fields hold them
            java.util.List<String> post = new java.util.ArrayList<String>(java.util.Arrays.asList(shown(custom)));
            // shown() misses these hidden fields, because their id sits between name and value, so
            // each is added here with viewColumns replaced by the new list.
            for (Matcher picks = Pattern.compile("name=\"(\\w+)\" id=\"pick-\\w+\" value=\"([^\"]*)\"").matcher(custom.body); picks.find(); )
            {
                post.addAll(java.util.Arrays.asList(picks.group(1), picks.group(1).equals("viewColumns") ? szCols : picks.group(2)));
            }
            assertNull(error(browser.post(view.group(2), post.toArray(new String[0]))));
            page = browser.get("/protected/reports/auditlog/view-log.do");
            // The column header shows exactly when the column was ticked.
            assertEquals(page.body, bTicked, page.body.contains("<th>Description</th>"));
        }
        // The first row of the log after the second pass is the entry that is acknowledged below.
        Matcher m = Pattern.compile("name=\"row\" value=\"(\\d+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        String szRow = "name=\"row\" value=\"" + m.group(1) + "\"";
        // the views by state (the second shows once By state is open) and all events, as the navigation links them
        String[] aszViews = new String[3];
        String[] aszNodes = { "eventState=1", "eventState=2", "showAll=true" };
        // After the first turn the links are searched on the first state view's page, where By
        // state is open, and that view must list the row.
        for (int i = 0; i < aszViews.length; i++)
        {
            Matcher node = Pattern.compile("href=\"/dsview(/protected/reports/auditlog/view-log\\.do\\?" + aszNodes[i] + "[^\"]*)\"").matcher(page.body);
            assertTrue(page.body, node.find());
            aszViews[i] = node.group(1).replace("&amp;", "&");
            page = (i == 0) ? browser.get(aszViews[0]) : page;
            assertTrue(i > 0 || page.body.contains(szRow));
        }

        page = browser.post("/protected/reports/auditlog/view-log.do", "action", "ACKNOWLEDGED", "oids", m.group(1));
        assertNull(page.body, error(page));
        // After acknowledging, the first state view no longer lists the row and the second does.
        assertFalse(browser.get(aszViews[0]).body.contains(szRow));
        assertTrue(browser.get(aszViews[1]).body.contains(szRow));
        String szEntry = "/protected/reports/auditlog/audit-entry.do?oid=" + m.group(1);
        page = browser.get(aszViews[2]);
        assertTrue(page.body, page.body.contains(szRow) && page.body.contains("href=\"/dsview" + szEntry + "\""));
        // the entry's page, linked from the list, shows its fields and its history
        page = browser.get(szEntry);
        assertTrue(page.body, page.body.contains("<th>State</th><td>Acknowledged events</td>")
            && page.body.contains(",Changed from new to acknowledged,admin</td>"));

        // the dates page returns to the log it was opened from, and refuses a range ending before it starts
        String szDates = "/protected/reports/auditlog/audit-filter-date.do";
        long lNow = System.currentTimeMillis();
        // The To date is one minute before the From date, so the range is refused.
        assertEquals("The From date must be earlier than the To date.", error(browser.post(szDates, "from", "1",
            "fromDateTime", "" + lNow, "to", "1", "toDateTime", "" + (lNow - 60000), "linkLocation", "auditlog")));
        // to 0 gives no end date. The answer redirects to the log with the start in its query.
        page = browser.post(szDates, "from", "1", "fromDateTime", "" + lNow, "to", "0", "linkLocation", "auditlog");
        assertTrue(page.location, page.location.contains("/auditlog/view-log.do?") && page.location.contains("fromDateTime=" + lNow));

        String szExport = "/protected/reports/auditlog/export/export-audit-log-wizard.do";
        assertEquals("columns", wizardPage(browser.get(szExport)));
        assertEquals("save", wizardPage(browser.post(szExport, "wizardNavigation", "next", "wizardPage", "columns",
            "exportcolumns", "categoryName,userName")));
        // The export CSV starts with the headers of the chosen columns, in their order.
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

        // its test message goes to the SMTP server of the e-mail settings
        browser.post("/protected/system/server/email.do", "properties(smtpServerAddress)", "127.0.0.1",
            "properties(smtpUserName)", "", "properties(smtpUserPassword)", "", "properties(smtpConfirmUserPassword)", "");
        // The row id of the Sign-ins notification on the list page.
        m = Pattern.compile("name=\"row\" value=\"(\\d+)\"/></td>\\s*<td>\\s*<a [^>]*>Sign-ins<").matcher(page.body);
        assertTrue(page.body, m.find());
        StringBuilder sbMail = new StringBuilder();
        try (ServerSocket smtp = new ServerSocket(25, 1, InetAddress.getByName("127.0.0.1")))
        {
            // The fake server runs on its own thread while this thread posts the test action.
            Thread receiver = new Thread(() -> receiveMail(smtp, sbMail));
            receiver.start();
            page = browser.post("/protected/reports/auditlog/emailnotifications/email-notification-list.do", "action", "TEST",
                "oids", m.group(1));
            // Waits at most 10 s. The socket closes when the try block ends, so a receiver still
            // in accept fails and its IOException is appended to sbMail.
            receiver.join(10000);
        }
        assertNull(page.body, error(page));
        assertTrue(sbMail.toString(), sbMail.toString().contains("Subject: Sign-ins"));
    }

    @Test
    public void theTargetDevicesReportsSubtractTheUnconnectedDevicesOfEachTypeOfAName() throws Exception
    {
        // one name of two types (its two spellings), each with a device named as an unconnected
        // port is, and one connected device: one device of the name is shown
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // A type name unique to each run; its lower-case spelling is the second type.
        String szType = "Rack" + System.currentTimeMillis();
        String[][] aTds = { { szType, "ab12cd-ef34gh" }, { szType.toLowerCase(), "ab12cd-ef34gi" }, { szType, "webserver" } };
        tzm.begin();
        for (String[] td : aTds)
        {
            Unit unit = new Unit();
            unit.setDomainId(Domain.findTopLevelDomain().getOid());
            unit.setDSViewServerId(DSViewServer.getThisServer().getOid());
            unit.setName(td[1]);
            unit.setUnitType(27);
            unit.setType(td[0]);
            unit.save(tzm);
            // Each unit is marked as a target device after it is saved.
            unit.addCategory(tzm, Unit.TYPE_TARGET_DEVICE);
        }
        tzm.end();
        Browser browser = signedIn();
        for (String szReport : new String[] { "TargetDevices", "Units" })
        {
            String szXml = browser.post("/xmlhttp/reports.asset." + szReport).body;
            // Three devices carry the name, two of which are named as unconnected ports, so 3 − 2
            // = 1 is expected, matched without regard to case.
            assertTrue(szXml, Pattern.compile("<name>" + szType + "</name><value>1</value>", Pattern.CASE_INSENSITIVE).matcher(szXml).find());
            String szCsv = browser.get("/protected/reports/usage/export-asset-csv.do?Type=reports.asset." + szReport).body;
            // MULTILINE lets ^ and $ match at each CSV line, so the name's line must read exactly
            // "name,1".
            assertTrue(szCsv, Pattern.compile("^" + szType + ",1$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(szCsv).find());
        }
    }

    @Test
    public void eachDomainReadsItsOwnGlobalSettings() throws Exception
    {
        // the top-level domain's add-unit wizard default, read (and cached) first; a sub-domain's,
        // set the other way, is then read as its own
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        Domain top = Domain.findTopLevelDomain();
        // The thread user and active domain are set for the calls below and cleared in finally.
        User.setThreadUser(User.find("m_lDomainId = ? AND m_szName = ?", new Object[] { top, TestServer.ADMIN }));
        try
        {
            tzm.begin();
            Domain sub = Domain.createDomain(tzm, "settings-" + System.currentTimeMillis(), top, null);
            for (Domain domain : new Domain[] { top, sub })
            {
                // The setting is created only where it is missing, so a later run reuses the
                // existing record.
                if (Settings.findByOwnerAndTargetAndName(tzm, domain, domain, "AddUnitWizard") == null)
                {
                    Settings set = GlobalInjectService.getService(Settings.class);
                    set.setOwnerId(domain.getOid());
                    set.setTargetId(domain.getOid());
                    set.setName("AddUnitWizard");
                    set.setProperty("addUnitWizardMergeOption", "true");
                    set.save(tzm);
                }
            }
            tzm.end();
            // read again once the saves' change events have come in
            Domain.setThreadActiveDomain(top);
            // The first read caches the top-level value; the second, three seconds later, comes
            // after the saves' change events.
            GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", "addUnitWizardMergeOption", true);
            Thread.sleep(3000);
            boolean bTop = GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", "addUnitWizardMergeOption", true);
            tzm.begin();
            Settings set = Settings.findByOwnerAndTargetAndName(tzm, sub, sub, "AddUnitWizard");
            // The sub-domain gets the opposite value, so a read of the top-level domain's value
            // instead of its own fails.
            set.setProperty("addUnitWizardMergeOption", "" + !bTop);
            set.save(tzm);
            tzm.end();
            Domain.setThreadActiveDomain(sub);
            // bTop is passed as the default, so a read that fell back to the default would fail
            // too.
            assertEquals(!bTop, GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", "addUnitWizardMergeOption", bTop));
        }
        finally
        {
            User.setThreadUser(null);
            Domain.setThreadActiveDomain(null);
        }
    }

    /** what an SMTP server receives of one message, with its answers */
    private static void receiveMail(ServerSocket smtp, StringBuilder sbMail)
    {
        // Accepts one connection and answers as an SMTP server: 220 to greet, 250 to each command,
        // 354 after DATA, 250 at the lone dot and 221 at QUIT. Every line received, message lines
        // included, goes into sbMail. An I/O error is appended there instead of thrown, so the
        // test's assertion message shows it.
        try (Socket socket = smtp.accept())
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
            out.write("220 it\r\n");
            out.flush();
            boolean bData = false;
            // The update clause flushes after each line, so every answer reaches the client before
            // it sends its next command.
            for (String szLine; (szLine = in.readLine()) != null && !szLine.equalsIgnoreCase("QUIT"); out.flush())
            {
                sbMail.append(szLine).append('\n');
                // Inside DATA only the lone dot is answered; all other lines are message text and
                // get no reply.
                if (bData && szLine.equals("."))
                {
                    bData = false;
                    out.write("250 ok\r\n");
                }
                else if (!bData)
                {
                    bData = szLine.equalsIgnoreCase("DATA");
                    out.write(bData ? "354 go on\r\n" : "250 ok\r\n");
                }
            }
            out.write("221 bye\r\n");
            out.flush();
        }
        catch (IOException e)
        {
            sbMail.append(e);
        }
    }
}
