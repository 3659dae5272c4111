package com.valtarex.dsview.server.action.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valtarex.dsview.server.TestServer.value;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.valtarex.dsview.client.viewer.InterfaceViewer3Impl;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.DynamicUnitGroup;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.standin.ApplianceAgent;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.OctetString;

/**
 * The units-users area through HTTP, signed in as the first administrator of the server as the
 * setup leaves it: sites, users, user groups and their rights, the authentication servers, and
 * the units: an appliance (the appliance stand-in, a CPS810 on its own address) added with the
 * add-unit wizard, its properties, unit groups, a session launch and an operation on it.
 */
public class UnitsUsersIT
{
    private static String m_szAppliance;

    private static final String ERROR = "(?s).*<div class=\"error\"><ul><li>[^<]+</li></ul></div>.*";

    private static ApplianceAgent m_appliance;

    private static String m_szApplianceOid;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // discovery looks for ASMP on its own port (3211, DiscoverHelper.ASMP_PORT) of the appliance's
        // address: the first address from 127.0.0.105 on where that port is free
        for (int n = 105; m_appliance == null; n++)
        {
            try
            {
                m_szAppliance = "127.0.0." + n;
                m_appliance = new ApplianceAgent(InetAddress.getByName(m_szAppliance), ApplianceAgent.DEFAULT_TABLE, 0, 3211, 0, 0);
            }
            catch (BindException e)
            {
                if (n == 199) throw e;
            }
        }
        // its power device's sockets under names of their own: discovery makes one unit of the sockets of
        // one name on other appliances, whose end points are then not a single power device's to merge
        for (int n = 1; n <= 4; n++)
        {
            m_appliance.getAgent().setValue("1.3.6.1.4.1.10418.2.2.9.2.1.3.6." + n, new OctetString("users-outlet-" + n));
        }
        System.setProperty("com.valtarex.protocols.snmp.port", Integer.toString(m_appliance.getAgent().getPort()));
        System.setProperty("com.valtarex.protocols.adsap2.port", Integer.toString(m_appliance.getAdsap2().getPort()));
        TestServer.setUpPrimary();
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        m_appliance.close();
    }

    private static Browser signedIn() throws Exception
    {
        Browser browser = new Browser();
        // the home page the sign-in goes to (its navigation brings the units' views up to date)
        assertEquals(200, browser.follow(browser.signIn(TestServer.ADMIN, TestServer.ADMIN_PASSWORD)).status);
        return browser;
    }

    /** the oid a list row's link gives the named item */
    private static String oidOf(Page page, String szName)
    {
        Matcher m = Pattern.compile("oid=(\\d+)\">" + Pattern.quote(szName) + "</a>").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1);
    }

    /**
     * the hidden fields of the page in their order (name, value ...) as a browser posts them (their
     * values unescaped), with those that its script sets given their values (by id, or by name where
     * a field has no id: id, value ...)
     */
    private static String[] hidden(Page page, String... aszSet)
    {
        List<String> fields = new ArrayList<String>();
        Matcher m = Pattern.compile("<input type=\"hidden\"((?: [a-z]+=\"[^\"]*\")*)").matcher(page.body);
        while (m.find())
        {
            Map<String, String> attrs = new HashMap<String, String>();
            for (Matcher a = Pattern.compile(" ([a-z]+)=\"([^\"]*)\"").matcher(m.group(1)); a.find(); )
            {
                attrs.put(a.group(1), a.group(2));
            }
            String szValue = StringEscapeUtils.unescapeHtml(attrs.get("value"));
            for (int i = 0; i < aszSet.length; i += 2)
            {
                if (aszSet[i].equals(attrs.containsKey("id") ? attrs.get("id") : attrs.get("name"))) szValue = aszSet[i + 1];
            }
            fields.add(attrs.get("name"));
            fields.add(szValue);
        }
        return fields.toArray(new String[0]);
    }

    /** the path below /dsview of the page's first link that holds the text */
    private static String link(Page page, String szText)
    {
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*" + Pattern.quote(szText) + "[^\"]*)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** adds an internal user with the add-user wizard, his password his name and "-pw-1": his browser, signed in */
    private static Browser addUser(Browser browser, String szName) throws Exception
    {
        String szWizard = "/protected/users/user/add-user-wizard.do";
        browser.get(szWizard);
        next(browser, szWizard, "authserver", "authServerId", "-1");
        next(browser, szWizard, "intuser", "name", szName, "password", szName + "-pw-1", "confirm", szName + "-pw-1", "preemptionLevel", "2");
        Browser user = new Browser();
        assertEquals(302, user.signIn(szName, szName + "-pw-1").status);
        return user;
    }

    /** posts the next step of a wizard on the page it shows */
    private static Page next(Browser browser, String szWizard, String szPage, String... aszFields) throws Exception
    {
        String[] aszAll = new String[aszFields.length + 4];
        aszAll[0] = "wizardNavigation";
        aszAll[1] = "next";
        aszAll[2] = "wizardPage";
        aszAll[3] = szPage;
        System.arraycopy(aszFields, 0, aszAll, 4, aszFields.length);
        Page page = browser.post(szWizard, aszAll);
        assertTrue(page.body, page.body.contains("name='wizardPage' value='"));
        return page;
    }

    /** a page that runs its page's action (the browser posts again to show the page it chose) */
    private static Page shown(Browser browser, String szWizard, Page page, String szPage) throws Exception
    {
        assertTrue(page.body, page.body.contains("name='wizardPage' value='" + szPage + "'"));
        return browser.post(szWizard, "wizardNavigation", "", "wizardPage", szPage);
    }

    /** the stand-in appliance, added once with the add-unit wizard (a CPS810 by its address) */
    private static synchronized String appliance(Browser browser) throws Exception
    {
        if (m_szApplianceOid == null)
        {
            String szWizard = "/protected/units/units/add/add-wizard.do";
            Page page = browser.get(szWizard + "?view=units.0.all");
            assertTrue(page.body, page.body.contains("name='wizardPage' value='selectProc'"));
            page = next(browser, szWizard, "selectProc", "selectedProc", "1", "newDeviceTypeId", "1");
            page = next(browser, szWizard, "newAppIpInfo", "IPaddressType", "IPv4", "newDeviceIpAddr", m_szAppliance);
            page = shown(browser, szWizard, page, "newAppSearch");
            assertTrue(page.body, page.body.contains("name='wizardPage' value='newAppFound'"));
            page = next(browser, szWizard, "newAppFound", "secureMode", "true", "secureMode", "false", "discoverAllowSameName", "false");
            if (page.body.contains("value='newAppUnitGroup'"))
            {
                // back on the page, the box unticked is so (each box posts false after it), then ticked again
                page = browser.post(szWizard, "wizardNavigation", "back", "wizardPage", "newAppUnitGroup");
                assertTrue(page.body, page.body.contains("name=\"secureMode\" value=\"true\" checked=\"checked\">")
                    && page.body.contains("name=\"discoverAllowSameName\" value=\"true\"><input type=\"hidden\""));
                page = next(browser, szWizard, "newAppFound", "secureMode", "true", "secureMode", "false",
                    "discoverAllowSameName", "true", "discoverAllowSameName", "false");
                page = next(browser, szWizard, "newAppUnitGroup", "noGrpSelected", "true");
            }
            page = shown(browser, szWizard, page, "newAppAddDevice");
            assertTrue(page.body, page.body.contains("name='wizardPage' value='newAppSuccess'"));
            m_szApplianceOid = oidOf(browser.get("/protected/units/units/view-units.do?view=units.0.all"), "cps810");
        }
        return m_szApplianceOid;
    }

    @Test
    public void sitesAreAddedRenamedAndDeleted() throws Exception
    {
        Browser browser = signedIn();
        String szList = "/protected/units/sites/sites-list.do";
        assertTrue(browser.get(szList).body.contains("href=\"/dsview/protected/units/sites/add-site.do\""));

        // the add page goes back to the list it was opened from
        Page page = browser.post("/protected/units/sites/add-site.do", "name", "Austin");
        assertEquals(302, page.status);
        String szOid = oidOf(browser.follow(page), "Austin");
        page = browser.post("/protected/units/sites/modify-site.do", "oid", szOid, "name", "Austin-TX");
        assertTrue(page.body, page.body.contains("value=\"Austin-TX\""));
        page = browser.post(szList, "action", "DELETE", "oids", szOid);
        assertFalse(page.body, page.body.contains("Austin-TX"));

        assertTrue(browser.get("/protected/units/sites/modify-site.do?oid=" + szOid).body.matches(ERROR));
    }

    @Test
    public void aLocationListsTheUnitsAtIt() throws Exception
    {
        SiteLocDept location = GlobalInjectService.getService(SiteLocDept.class);
        location.setDomainId(Domain.findTopLevelDomain().getOid());
        location.setName("users-location");
        location.setType(3);
        location.setDescription("");
        location.save();
        Unit unit = GlobalInjectService.getService(Unit.class);
        unit.setDomainId(location.getDomainId());
        unit.setDSViewServerId(DSViewServer.getThisServer().getOid());
        unit.setName("users-located");
        unit.setUnitType(Unit.TYPE_TARGET_DEVICE);
        unit.setLocId(location.getOid());
        unit.save();
        try
        {
            List<?> units = location.getUnitsAtLoc();
            assertEquals(1, units.size());
            assertEquals(unit.getOid(), ((Unit) units.get(0)).getOid());
        }
        finally
        {
            unit.delete();
            location.delete();
        }
    }

    @Test
    public void theUnmanagedGroupGivesEachOfItsUnits() throws Exception
    {
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        long lDomainId = Domain.findTopLevelDomain().getOid();
        List<Unit> units = new ArrayList<Unit>();
        tzm.begin();
        try
        {
            for (int n = 1; n <= 2; n++)
            {
                Unit unit = GlobalInjectService.getService(Unit.class);
                unit.setDomainId(lDomainId);
                unit.setDSViewServerId(DSViewServer.getThisServer(tzm).getOid());
                unit.setName("users-unmanaged-" + n);
                unit.setUnitType(Unit.TYPE_TARGET_DEVICE);
                unit.save(tzm);
                units.add(unit);
                unit.addCategory(tzm, Unit.TYPE_UNMANAGED);
            }
        }
        finally
        {
            tzm.end();
        }
        try
        {
            // the groups built anew; the domain's unmanaged group is in its last slot
            DynamicUnitGroup.reinitiUnitMonitor();
            Field domainMap = DynamicUnitGroup.class.getDeclaredField("m_domainMap");
            domainMap.setAccessible(true);
            Map<?, ?>[] slots = (Map<?, ?>[]) ((Map<?, ?>) domainMap.get(null)).get(lDomainId);
            DynamicUnitGroup unmanaged = (DynamicUnitGroup) slots[slots.length - 1].get("UnManaged");
            Set<Long> members = new HashSet<Long>();
            for (long lOid : unmanaged.getMembers()) members.add(lOid);
            assertTrue(members.contains(units.get(0).getOid()) && members.contains(units.get(1).getOid()));
            Set<Long> found = new HashSet<Long>();
            for (Object unit : unmanaged.getUnits()) found.add(((Unit) unit).getOid());
            assertEquals(members, found);
        }
        finally
        {
            for (Unit unit : units) unit.delete();
        }
    }

    @Test
    public void aUserIsAddedAndSignsIn() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/users/user/add-user-wizard.do";
        Page page = browser.get(szWizard);
        assertTrue(page.body, page.body.contains("<option value=\"-1\">"));
        page = next(browser, szWizard, "authserver", "authServerId", "-1");
        // no name, a name in use, passwords that differ, a password the policy refuses
        String[][] aaszRefused = { { "", "alice-pw", "alice-pw" }, { TestServer.ADMIN, "alice-pw", "alice-pw" },
            { "alice", "alice-pw", "alice-pv" }, { "alice", "x", "x" } };
        for (String[] aszUser : aaszRefused)
        {
            page = next(browser, szWizard, "intuser", "name", aszUser[0], "password", aszUser[1], "confirm", aszUser[2],
                "preemptionLevel", "2");
            assertTrue(page.body, page.body.contains("name='wizardPage' value='intuser'") && page.body.matches(ERROR));
        }
        page = next(browser, szWizard, "intuser", "name", "alice", "password", "alice-pw", "confirm", "alice-pw",
            "preemptionLevel", "2");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        assertEquals(302, new Browser().signIn("alice", "alice-pw").status);
        // "multiple sessions" off on the sessions page, her second sign-in ends her first session; on, both stay
        String szSessions = "/protected/system/server/sessions.do";
        String szTimeout = TestServer.value(browser.get(szSessions), "properties(csTimeout)");
        String[][] aaszSessions = { { "properties(csTimeout)", szTimeout, "properties(csAddrList)", "" },
            { "properties(csTimeout)", szTimeout, "properties(csAllowMultiple)", "true", "properties(csAddrList)", "" } };
        for (String[] aszSessions : aaszSessions)
        {
            browser.post(szSessions, aszSessions);
            Browser first = new Browser();
            first.signIn("alice", "alice-pw");
            new Browser().signIn("alice", "alice-pw");
            assertEquals(aszSessions.length > 4, first.get("/protected/profile/preferences/options.do").body.contains("Sign out"));
        }

        // the user's properties page
        String szOid = oidOf(browser.get("/protected/users/user/user-list.do"), "alice");
        browser.post("/protected/users/user/user.do", "oid", szOid, "name", "alice", "fullName", "Alice Liddell",
            "preemptionLevel", "3");
        assertTrue(browser.get("/protected/users/user/user-list.do").body.contains(">Alice Liddell<"));
        // her password page saved as shown (no password) keeps it; one the policy refuses is not taken
        browser.post("/protected/users/user/int-auth.do", "oid", szOid, "password", "");
        assertEquals(302, new Browser().signIn("alice", "alice-pw").status);
        assertTrue(browser.post("/protected/users/user/int-auth.do", "oid", szOid, "password", "x").body.matches(ERROR));
        // her password changed on its page: the new one signs in, the old one no longer
        browser.post("/protected/users/user/int-auth.do", "oid", szOid, "password", "alice-pw2");
        assertEquals(302, new Browser().signIn("alice", "alice-pw2").status);
        assertEquals(200, new Browser().signIn("alice", "alice-pw").status);
        // made to change it at her next sign-in, she gets the expired password page, which refuses one the
        // policy refuses, as her own change password page does
        browser.post("/protected/users/user/int-auth.do", "oid", szOid, "password", "", "expiresNextLogin", "true");
        Browser alice = new Browser();
        assertTrue(alice.signIn("alice", "alice-pw2").location.endsWith("/dsview/common/password-expired.do"));
        assertTrue(alice.post("/common/password-expired.do", "newPassword", "x", "confirmPassword", "x").body.matches(ERROR));
        page = alice.post("/common/password-expired.do", "newPassword", "alice-pw3", "confirmPassword", "alice-pw3");
        assertTrue(page.location, page.location.endsWith("/dsview/protected/home.do"));
        // her units list's Customize view keeps her own view only: the domain's default is not offered her
        Page custom = alice.get(link(alice.get(link(alice.get("/protected/home.do"), "view-units.do")), "customized-view.do"));
        assertTrue(custom.body, custom.body.contains("<input type=\"hidden\" name=\"action\" value=\"SAVE\">") && !custom.body.contains("SET_AS_DEFUALT"));
        page = alice.post("/protected/profile/preferences/change-password.do", "oldPassword", "alice-pw3", "newPassword", "x",
            "confirmPassword", "x");
        assertTrue(page.body, page.body.matches(ERROR));

        // the last administrator stays in the administrators' group: his groups ticked, saved as shown
        String szAdmin = oidOf(browser.get("/protected/users/user/user-list.do"), TestServer.ADMIN);
        page = browser.get("/protected/users/user/usergroup.do?oid=" + szAdmin);
        Matcher groups = Pattern.compile("name=\"usergroups\" id=\"pick-usergroups\" value=\"([^\"]*)\"").matcher(page.body);
        assertTrue(page.body, groups.find() && page.body.contains("checked=\"checked\""));
        page = browser.post("/protected/users/user/usergroup.do", "oid", szAdmin, "usergroups", groups.group(1));
        assertFalse(page.body, page.body.matches(ERROR));
        page = browser.post("/protected/users/user/usergroup.do", "oid", szAdmin, "usergroups", "");
        assertTrue(page.body, page.body.matches(ERROR));
    }

    @Test
    public void aPasswordResetGivesTheUserARandomPasswordShownOnTheList() throws Exception
    {
        Browser browser = signedIn();
        addUser(browser, "frank");
        String szList = "/protected/users/user/user-list.do";

        Page page = browser.post(szList, "action", "RESET", "oids", oidOf(browser.get(szList), "frank"));

        // the list shows his new password; it signs in, to the page that has him change it
        Matcher m = Pattern.compile(">frank: (\\w+)<").matcher(page.body);
        assertTrue(page.body, m.find());
        assertEquals(200, new Browser().signIn("frank", "password").status);
        assertTrue(new Browser().signIn("frank", m.group(1)).location.endsWith("/dsview/common/password-expired.do"));
    }

    @Test
    public void aUsersSshKeyAndCertificateAreStored() throws Exception
    {
        Browser browser = signedIn();
        String szAdmin = oidOf(browser.get("/protected/users/user/user-list.do"), TestServer.ADMIN);
        Page page = browser.upload("/protected/users/user/ssh-key.do", "sshKeyFile", "user-key.pub", text("user-key.pub"),
            "userId", szAdmin);
        assertTrue(page.body, page.body.contains("<td>1024</td>"));
        page = browser.upload("/protected/users/user/ssh-key.do", "sshKeyFile", "x.pub", "no key", "userId", szAdmin);
        assertTrue(page.body, page.body.matches(ERROR));

        String szCertificate = "/protected/users/user/certificate.do";
        page = browser.upload(szCertificate, "certificate", "user-cert.pem", text("user-cert.pem"), "userId", szAdmin);
        assertTrue(page.body, page.body.contains("<th>Subject</th><td>CN=user</td>"));
        page = browser.upload(szCertificate, "certificate", "x.pem", "no certificate", "userId", szAdmin);
        assertTrue(page.body, page.body.matches(ERROR));
        // a file that is no certificate leaves the stored one in place
        page = browser.get(szCertificate + "?userId=" + szAdmin);
        assertTrue(page.body, page.body.contains("<th>Subject</th><td>CN=user</td>"));
    }

    @Test
    public void theTestServletsMessageReachesTheUnit() throws Exception
    {
        String szUnit = appliance(signedIn());
        Files.write(Paths.get(System.getProperty("webapp.dir"), "test-servlet.properties"),
            ("remoteguid=local\nunitoid=" + szUnit + "\n").getBytes("UTF-8"));
        // the unit's add-ons are asked (the appliance's type answers no extended data)
        StringBuffer sbAsked = new StringBuffer();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { if (record.getMessage().contains("Message not supported by")) sbAsked.append(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("com.valtarex.trace").addHandler(handler);
        try
        {
            Page page = new Browser().get("/test-servlet?name=message");
            assertTrue(page.body, page.body.contains("Notification result status"));
        }
        finally
        {
            Logger.getLogger("com.valtarex.trace").removeHandler(handler);
        }
        assertTrue(sbAsked.length() > 0);
    }

    /** a text beside this class */
    private static String text(String szName) throws Exception
    {
        return new String(UnitsUsersIT.class.getResourceAsStream(szName).readAllBytes(), "UTF-8");
    }

    @Test
    public void aUserGroupGetsMembersAndRightsToAUnit() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/users/group/add-group-wizard.do";
        browser.get(szWizard);
        next(browser, szWizard, "authserver", "authServerId", "-1");
        assertTrue(next(browser, szWizard, "intgroup", "name", "").body.matches(ERROR));
        next(browser, szWizard, "intgroup", "name", "Operators");
        Page page = next(browser, szWizard, "preemption", "preemptionLevel", "2");
        assertFalse(page.body, page.body.contains("???"));
        page = shown(browser, szWizard, page, "progress");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        String szGroup = oidOf(browser.get("/protected/users/group/group-list.do?type=2"), "Operators");

        String szAdmin = oidOf(browser.get("/protected/users/user/user-list.do"), TestServer.ADMIN);
        browser.post("/protected/users/group/members.do", "oid", szGroup, "users", szAdmin);
        assertTrue(browser.get("/protected/users/group/view-members.do?oid=" + szGroup).body
            .contains(">" + TestServer.ADMIN + "</a>"));

        // the group's rights to the appliance: Update, the unit ticked, OK; then its first right denied
        String szUnit = appliance(browser);
        String szRights = "/protected/users/group/assign-access-rights.do";
        page = browser.post(szRights, hidden(browser.get(szRights + "?groupOid=" + szGroup), "action", "UPDATE"));
        assertTrue(page.body, page.body.contains("id=\"pick-authTargetOids\" value=\"\"")
            && page.body.contains("value=\"" + szUnit + "\""));
        page = browser.post(szRights, hidden(page, "pick-authTargetOids", szUnit, "action", "OK"));
        assertTrue(page.body, page.body.contains("name=\"authTargetAccessRightStates(" + szUnit + ")\""));
        StringBuilder sbStates = new StringBuilder("F" + "T".repeat(31) + "T" + "F".repeat(31));
        sbStates.append("F".repeat(96));
        browser.post(szRights, hidden(page, "states-" + szUnit, sbStates.toString(), "action", "SAVE"));
        page = browser.get(szRights + "?groupOid=" + szGroup);
        assertTrue(page.body, page.body.matches("(?s).*id=\"states-" + szUnit + "\"[^>]*value=\"F.{31}T.*"));
        assertTrue(page.body, page.body.contains("<td>Reboot<br/>"));
        // the rights to units of the group and of its member (through the group), from their navigation
        // (the authorizer takes a group's saved rights within ten seconds)
        Thread.sleep(11000);
        page = browser.get(link(browser.get("/protected/users/group/user-group.do?oid=" + szGroup), "unit-rights-list.do"));
        assertTrue(page.body, page.body.contains("<td>cps810</td><td>Denied</td><td>Allowed</td>"));
        page = browser.get(link(browser.get("/protected/users/user/user.do?oid=" + szAdmin), "unit-rights-list.do"));
        assertTrue(page.body, page.body.contains("<td>cps810</td><td>Denied (inherited)</td>"));
        // the unit unticked on the choose page, OK, Save: its rights go
        page = browser.post(szRights, hidden(browser.get(szRights + "?groupOid=" + szGroup), "action", "UPDATE"));
        browser.post(szRights, hidden(browser.post(szRights, hidden(page, "pick-authTargetOids", "", "action", "OK")), "action", "SAVE"));
        page = browser.get(szRights + "?groupOid=" + szGroup);
        assertFalse(page.body, page.body.contains("id=\"states-" + szUnit + "\""));
        // the Everyone group's navigation offers no members' pages, as those refuse it
        String szEveryone = oidOf(browser.get("/protected/users/group/group-list.do?type=1"), "Everyone");
        assertTrue(browser.get("/protected/users/group/user-group.do?oid=" + szGroup).body.contains("view-members.do?oid="));
        assertFalse(browser.get("/protected/users/group/user-group.do?oid=" + szEveryone).body.contains("members.do?oid="));

        // the group deleted from its list
        browser.post("/protected/users/group/group-list.do?type=2", "action", "DELETE", "oids", szGroup);
        assertFalse(browser.get("/protected/users/group/group-list.do?type=2").body.contains(">Operators</a>"));
    }

    @Test
    public void aUsersRightsToUnitsAndUnitGroupsAreListedByKind() throws Exception
    {
        Browser browser = signedIn();
        String szUnit = appliance(browser);
        String szDevice = oidOf(browser.get("/protected/units/units/view-units.do?view=units.1.all"), "srv-3");
        addUser(browser, "bob");
        // his rights from the users list: the appliance, a device and the unassigned units' group chosen,
        // saved as shown (rights to the global root would keep new unit groups from taking the unassigned's)
        Page page = browser.get("/protected/users/user/user-list.do");
        String szBob = oidOf(page, "bob");
        String szRights = "/protected/users/group/assign-access-rights.do";
        page = browser.post("/protected/users/user/user-list.do", hidden(page, "action", "RIGHTS", "oids", szBob));
        page = browser.post(szRights, hidden(page, "action", "UPDATE"));
        Matcher m = Pattern.compile("value=\"(\\d+)\"\\s+onclick=\"[^\"]*\"/> Unassigned<").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.post(szRights, hidden(page, "pick-authTargetOids", szUnit + "," + szDevice + "," + m.group(1), "action", "OK"));
        browser.post(szRights, hidden(page, "action", "SAVE"));
        Thread.sleep(11000);
        // his page's navigation: his units with the rights of the view's columns, then his unit groups
        page = browser.get(link(browser.get("/protected/users/user/user.do?oid=" + szBob), "unit-rights-list.do"));
        // its column's sort link keeps whose rights and which view
        Matcher sort = Pattern.compile("<th><a href=\"(\\?sort=view[^\"]*)\">View</a></th>").matcher(page.body);
        assertTrue(page.body, sort.find());
        page = browser.get("/protected/users/user/unit-rights-list.do" + sort.group(1).replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains("<td>cps810</td><td>Allowed</td>") && page.body.contains("<td>srv-3</td><td>Allowed</td>"));
        page = browser.get(link(page, "viewType=unitgroups"));
        assertTrue(page.body, page.body.contains("<td>Unassigned</td><td>Allowed</td>") && !page.body.contains("<td>cps810</td>"));
        // the change in the audit log names him and each unit and group chosen, as a list
        String szLog = browser.get("/protected/reports/auditlog/view-log.do").body;
        assertTrue(szLog, szLog.matches("(?s).*The access rights of bob were changed for (cps810|srv-3|Unassigned), "
            + "(cps810|srv-3|Unassigned) and (cps810|srv-3|Unassigned)\\..*"));
    }

    @Test
    public void aUnitsStatusIsPolledOnlyByUsersWhoMayViewIt() throws Exception
    {
        Browser browser = signedIn();
        String szUnit = appliance(browser);
        // a user given no rights to units
        Browser erin = addUser(browser, "erin");
        // the administrator's poll gives the unit's status, hers the unknown status
        String szPoll = "/common/poll.do?objects=UNIT;unit-" + szUnit;
        Page page = browser.get(szPoll);
        assertTrue(page.body, page.body.contains("/dsview/images/unit-status-") && !page.body.contains("unit-status-9999.gif"));
        page = erin.get(szPoll);
        assertTrue(page.body, page.body.contains("unit-status-9999.gif"));
    }

    @Test
    public void aDirectorysGroupAndUserAreChosenFromItsListsAndItsUsersSignInWhileItIsEnabled() throws Exception
    {
        // the directory: two users, each in a group of his own
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.120"), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
        for (String[] aszEntry : new String[][] { { "carol", "staff" }, { "dan", "ops" } })
        {
            directory.add("dn: uid=" + aszEntry[0] + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson",
                "uid: " + aszEntry[0], "cn: " + aszEntry[0], "sn: " + aszEntry[0], "userPassword: " + aszEntry[0] + "-pw");
            directory.add("dn: cn=" + aszEntry[1] + ",ou=groups,dc=example,dc=com", "objectClass: groupOfNames",
                "cn: " + aszEntry[1], "member: uid=" + aszEntry[0] + ",ou=people,dc=example,dc=com");
        }
        directory.startListening();
        try
        {
            Browser browser = signedIn();
            String szWizard = "/protected/users/authserver/add-auth-server-wizard.do";
            browser.get(szWizard);
            next(browser, szWizard, "type", "name", "directory", "type", "2");
            Page page = next(browser, szWizard, "connectionLdap", "host", "127.0.0.120",
                "port", Integer.toString(directory.getListenPort()), "sslMode", "0");
            shown(browser, szWizard, page, "test");
            next(browser, szWizard, "schema", "userBaseDN", "ou=people,dc=example,dc=com", "userClass", "inetOrgPerson",
                "userKey", "uid", "userFullName", "cn");
            page = next(browser, szWizard, "groupschema", "groupBaseDN", "ou=groups,dc=example,dc=com",
                "groupClass", "groupOfNames", "groupMember", "member", "groupUserMember", "dn");
            // browsed as a user of the directory or anonymously, its choice as the page shows it; a user
            // whom the directory refuses brings the page back
            assertTrue(page.body, page.body.matches("(?s).*name=\"browse\" value=\"1\">\\s*As the user below<.*")
                && !page.body.contains("name=\"browse\" value=\"0\""));
            Matcher browse = Pattern.compile("name=\"browse\" value=\"(\\d)\" checked=\"checked\">\\s*Anonymously<").matcher(page.body);
            assertTrue(page.body, browse.find());
            page = next(browser, szWizard, "browse", "browse", "1", "browseUser", "carol", "browsePassword", "wrong");
            page = shown(browser, szWizard, page, "testbrowse");
            assertTrue(page.body, page.body.contains("name='wizardPage' value='browse'") && page.body.matches(ERROR));
            page = next(browser, szWizard, "browse", "browse", browse.group(1), "browseUser", "", "browsePassword", "");
            page = shown(browser, szWizard, page, "testbrowse");
            assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
            String szDirectory = oidOf(browser.get("/protected/users/authserver/auth-list.do"), "directory");

            // a group chosen from the directory's groups, with the role chosen from the roles
            szWizard = "/protected/users/group/add-group-wizard.do";
            browser.get(szWizard);
            next(browser, szWizard, "authserver", "authServerId", szDirectory);
            page = next(browser, szWizard, "extgroup", "browse", "2", "name", "");
            assertTrue(page.body, page.body.contains("name=\"multiname\" value=\"staff\""));
            page = next(browser, szWizard, "browsegroups", "filter", "", "multiname", "staff");
            assertTrue(page.body, page.body.contains("<option value=\"usergroups.built-in.user.admin\">User Administrators"));
            next(browser, szWizard, "role", "role", "usergroups.built-in.user.admin");
            page = shown(browser, szWizard, next(browser, szWizard, "preemption", "preemptionLevel", "1"), "progress");
            assertTrue(page.body, page.body.contains("name='wizardPage' value='multiSuccess'")
                && page.body.contains("The groups were added"));
            // its member signs in with the role's rights
            Browser carol = new Browser();
            assertEquals(302, carol.signIn("carol", "carol-pw").status);
            assertFalse(carol.get("/protected/users/user/user-list.do").body.matches(ERROR));

            // the add-user wizard lists the directory's users
            szWizard = "/protected/users/user/add-user-wizard.do";
            browser.get(szWizard);
            page = next(browser, szWizard, "authserver", "authServerId", szDirectory);
            assertTrue(page.body, page.body.matches("(?s).*value=\"0\" checked=\"checked\">\\s*By name<.*")
                && page.body.matches("(?s).*value=\"1\">\\s*Chosen from the server<.*"));
            page = next(browser, szWizard, "extuser", "browse", "1", "name", "");
            assertTrue(page.body, page.body.contains("name=\"multiname\" value=\"dan\""));

            // the server disabled, its users are no longer signed in
            browser.post("/protected/users/authserver/auth-list.do", "action", "DISABLE", "oids", szDirectory);
            assertEquals(200, new Browser().signIn("carol", "carol-pw").status);
        }
        finally
        {
            directory.shutDown(true);
        }
    }

    @Test
    public void aDirectorysCertificateIsAcceptedAndForgottenAndAnRsaServersNodeIsUpdatedAndCleared() throws Exception
    {
        // a directory over TLS (its users the entry of its base), which the add wizard adds, and an RSA
        // SecurID server put in the database as the add wizard saves it, which the wizard can't add here
        // (the agent refuses every configuration)
        com.unboundid.util.ObjectPair<java.io.File, char[]> keys =
            com.unboundid.ldap.listener.SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("UnitsUsersIT", "JKS");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getByName("127.0.0.121"), 0,
            new com.unboundid.util.ssl.SSLUtil(new com.unboundid.util.ssl.KeyStoreKeyManager(keys.getFirst(), keys.getSecond(), "JKS", null),
                null).createSSLServerSocketFactory(), null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.startListening();
        String[] aszServers = new String[2];
        AuthServer server = GlobalInjectService.getService(AuthServer.class);
        server.setName("securid");
        server.setDomainId(Domain.findTopLevelDomain().getOid());
        server.setType(6);
        Properties props = new Properties();
        props.setProperty("sdconf", java.util.Base64.getEncoder().encodeToString(new byte[1024]));
        server.setProperties(props);
        server.save();
        aszServers[1] = Long.toString(server.getOid());
        try
        {
            // added trusting any certificate, and checking it (ssl 2): its certificate, which no policy
            // trusts, is shown, registered for its host and browsed with
            Browser browser = signedIn();
            String szWizard = "/protected/users/authserver/add-auth-server-wizard.do";
            for (String szMode : new String[] { "1", "2" })
            {
                browser.get(szWizard);
                next(browser, szWizard, "type", "name", "tls directory " + szMode, "type", "2");
                Page page = shown(browser, szWizard, next(browser, szWizard, "connectionLdap", "host", "127.0.0.121",
                    "port", Integer.toString(directory.getListenPort()), "sslMode", szMode), "test");
                assertTrue(page.body, page.body.contains("name='wizardPage' value='" + (szMode.equals("1") ? "schema" : "certificate")));
                if (szMode.equals("2")) next(browser, szWizard, "certificate");
                next(browser, szWizard, "schema", "userBaseDN", "dc=example,dc=com", "userClass", "domain", "userKey", "dc",
                    "userFullName", "dc");
                next(browser, szWizard, "groupschema");
                page = shown(browser, szWizard, next(browser, szWizard, "browse"), "testbrowse");
                assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
            }
            Page page = browser.get("/protected/users/authserver/auth-list.do");
            aszServers[0] = oidOf(page, "tls directory 2");
            String szAnyCertificate = oidOf(page, "tls directory 1");
            // its Certificates page is offered where the server checks the certificate
            String szProperties = "/protected/users/authserver/directory-properties.do?oid=";
            assertFalse(browser.get(szProperties + szAnyCertificate).body.contains("certificates.do"));
            assertTrue(browser.get(szProperties + aszServers[0]).body.contains("certificates.do?oid=" + aszServers[0]));
            browser.post("/protected/users/authserver/auth-list.do", "action", "DELETE", "oids", szAnyCertificate);

            // the list's buttons post its own fields and the server the page keeps and their status
            String szCertificates = "/protected/users/authserver/certificates.do";
            Pattern listed = Pattern.compile("(?s)<form name=\"listForm\".*?name=\"oid\" value=\"(\\d+)\".*?name=\"row\" value=\"([^\"]+)\"");
            page = browser.get(szCertificates + "?oid=" + aszServers[0]);
            Matcher host = listed.matcher(page.body);
            assertTrue(page.body, host.find() && host.group(1).equals(aszServers[0]) && page.body.contains("<td>OK</td></tr>"));
            page = browser.post(szCertificates, "action", "UNREGISTER", "oids", host.group(2), "op", "", "view", value(page, "view"),
                "location", value(page, "location"), "oid", host.group(1));
            assertTrue(page.body, page.body.contains("<td>Not registered</td></tr>"));
            page = browser.post(szCertificates, "action", "REGISTER", "oids", host.group(2), "op", "", "view", value(page, "view"),
                "location", value(page, "location"), "oid", host.group(1));
            // Accept the certificate: its page posts the certificate it shows to its own action
            page = browser.follow(browser.post("/protected/users/authserver/accept-certificate.do", "oid", value(page, "oid"),
                "certificate", value(page, "certificate"), "ip", value(page, "ip")));
            assertTrue(page.body, page.body.contains("<td>OK</td></tr>"));
            // browsed with it: the add-user wizard lists the directory's users
            szWizard = "/protected/users/user/add-user-wizard.do";
            browser.get(szWizard);
            next(browser, szWizard, "authserver", "authServerId", aszServers[0]);
            page = next(browser, szWizard, "extuser", "browse", "1", "name", "");
            assertTrue(page.body, page.body.contains("name=\"multiname\" value=\"example\""));

            // the RSA server's nodes: Update (its own label) opens the page of its files, which posts
            // UPDATE; the agent the server's configuration reaches takes none, nor clears its node secret
            String szRsa = "/protected/users/authserver/auth-rsa-view-config.do";
            Page list = browser.get(szRsa + "?oid=" + aszServers[1]);
            Matcher node = listed.matcher(list.body);
            assertTrue(list.body, node.find() && node.group(1).equals(aszServers[1]) && list.body.contains("listAction(&#039;UPDATE&#039;)\">Update</a>")
                && list.body.contains("namedItem(&#039;action&#039;).value = &#039;SAVE&#039;"));
            // its Save renames it
            browser.post(szRsa, "name", value(list, "name") + " renamed", "action", "SAVE", "oid", value(list, "oid"));
            assertEquals("securid renamed", value(browser.get(szRsa + "?oid=" + aszServers[1]), "name"));
            page = browser.follow(browser.post(szRsa, "action", "UPDATE", "oids", node.group(2), "op", "", "view", value(list, "view"),
                "location", value(list, "location"), "oid", node.group(1)));
            assertTrue(page.body, page.body.contains("type=\"file\" name=\"sdconf\"") && page.body.contains("type=\"file\" name=\"sdopts\"")
                && page.body.contains("namedItem(&#039;action&#039;).value = &#039;UPDATE&#039;"));
            java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
            java.util.logging.StreamHandler handler = new java.util.logging.StreamHandler(log, new java.util.logging.SimpleFormatter());
            Logger.getLogger("com.valtarex.trace").addHandler(handler);
            page = browser.upload("/protected/users/authserver/auth-rsa-update-config.do", "sdconf", "sdconf.rec", new byte[1024],
                "oid", value(page, "oid"), "oids", value(page, "oids"), "action", "UPDATE");
            assertTrue(page.body, page.body.contains("The configuration could not be updated on: "));
            page = browser.post(szRsa, "action", "CLEAR_SECRET", "oids", node.group(2), "op", "", "view", value(list, "view"),
                "location", value(list, "location"), "oid", node.group(1));
            assertTrue(page.body, page.body.contains("The node secret could not be cleared on: ") && value(page, "name").equals("securid renamed"));
            handler.flush();
            Logger.getLogger("com.valtarex.trace").removeHandler(handler);
            // past the server lookup (which Hibernate refused), to the agent's refusal
            assertTrue(log.toString(), log.toString().contains("RSA SecurID agent API not available")
                && !log.toString().contains("RsaService:init: Database Error"));
            browser.post("/protected/users/authserver/auth-list.do", "action", "DELETE", "oids", aszServers[0] + "," + aszServers[1]);
        }
        finally
        {
            directory.shutDown(true);
        }
    }

    @Test
    public void theInternalServerKeepsItsPasswordPolicyAndAnUnreachableServerIsRefused() throws Exception
    {
        Browser browser = signedIn();
        String szOid = oidOf(browser.get("/protected/users/authserver/auth-list.do"), "Internal");
        Page page = browser.post("/protected/users/authserver/auth-server-properties.do", "oid", szOid, "name", "Internal",
            "properties(pwLength)", "6", "properties(lockoutEnabled)", "true", "properties(lockoutAttempts)", "3");
        assertTrue(page.body, page.body.contains("name=\"properties(pwLength)\" value=\"6\""));

        String szWizard = "/protected/users/authserver/add-auth-server-wizard.do";
        browser.get(szWizard);
        next(browser, szWizard, "type", "name", "radius", "type", "4");
        page = next(browser, szWizard, "connectionRadius", "host", "127.0.0.106", "radiusPort", "1812", "secret", "s");
        page = shown(browser, szWizard, page, "test");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='connectionRadius'"));
        assertTrue(page.body, page.body.matches(ERROR));
    }

    @Test
    public void anApplianceIsAddedByItsAddressOnce() throws Exception
    {
        Browser browser = signedIn();
        String szOid = appliance(browser);
        Page page = browser.get("/protected/units/units/view-units.do?view=units.0.all");
        assertTrue(page.body, page.body.contains("value=\"" + szOid + "\""));

        // the same address again: the search refuses it
        String szWizard = "/protected/units/units/add/add-wizard.do";
        browser.get(szWizard + "?view=units.0.all");
        next(browser, szWizard, "selectProc", "selectedProc", "1", "newDeviceTypeId", "1");
        page = next(browser, szWizard, "newAppIpInfo", "IPaddressType", "IPv4", "newDeviceIpAddr", m_szAppliance);
        page = shown(browser, szWizard, page, "newAppSearch");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='newAppFailed'"));
        assertTrue(page.body, page.body.matches(ERROR));
        // an address where nothing answers
        browser.get(szWizard + "?view=units.0.all");
        next(browser, szWizard, "selectProc", "selectedProc", "1", "newDeviceTypeId", "1");
        page = next(browser, szWizard, "newAppIpInfo", "IPaddressType", "IPv4", "newDeviceIpAddr", "127.0.1.15");
        page = shown(browser, szWizard, page, "newAppSearch");
        assertTrue(page.body, page.body.contains("No CPS810,") && page.body.contains(" was found at 127.0.1.15."));
    }

    @Test
    public void aUnitsIdentityIsSaved() throws Exception
    {
        Browser browser = signedIn();
        String szOid = appliance(browser);
        String szIdentity = "/protected/units/common/properties/identity.do";
        Page page = browser.post(szIdentity, "oid", szOid, "serialNumber", "SN-0042");
        assertTrue(page.body, page.body.contains("name=\"serialNumber\" value=\"SN-0042\""));
        assertTrue(browser.get(szIdentity + "?oid=" + szOid).body.contains("value=\"SN-0042\""));

        assertTrue(browser.get(szIdentity + "?oid=1").body.matches(ERROR));
    }

    @Test
    public void aUnitGroupIsAddedOnceUnderTheGlobalRoot() throws Exception
    {
        Browser browser = signedIn();
        String szList = "/protected/units/group/views/unit-group-view.do?view=unitgroups.root";
        Page page = browser.get(szList);
        Matcher m = Pattern.compile("modify-group.do\\?oid=(\\d+)").matcher(page.body);
        assertTrue(page.body, m.find());
        String szRoot = m.group(1);

        // the view's Add operation with the global root ticked (the list's form, posted where the
        // operation's button sends it)
        m = Pattern.compile("doOperation\\('1', '', '/dsview([^']*)', 1, 1\\)").matcher(page.body);
        assertTrue(page.body, m.find());
        String szAddOp = m.group(1);
        page = browser.post(szAddOp + "?view=unitgroups.root", "action", "", "oids", szRoot, "op", "1",
            "view", "unitgroups.root", "location", value(page, "location"), "row", szRoot);
        assertEquals(szRoot, value(page, "parentOid"));
        assertTrue(page.body, page.body.contains("<th>Parent group</th>") && !page.body.contains("UnitGroup["));
        String szAdd = "/protected/units/group/add-unit-group.do";
        page = browser.post(szAdd, "parentOid", szRoot, "name", "Lab");
        assertTrue(page.body, page.body.contains("id=\"returnUrl\""));
        page = browser.post(szAdd, "parentOid", szRoot, "name", "Lab");
        assertTrue(page.body, page.body.matches(ERROR));

        // a unit put in it with its units page's Save, which sets the form's action
        String szUnit = appliance(browser);
        page = browser.get("/protected/units/group/views/unit-group-view.do?view=unitgroups.root.g" + szRoot);
        m = Pattern.compile("\\.g" + szRoot + "\\.g(\\d+)\">Lab</a>").matcher(page.body);
        assertTrue(page.body, m.find());
        String szGroup = m.group(1);
        String szAssign = "/protected/units/group/assign-members-group.do";
        page = browser.get(szAssign + "?oid=" + szGroup);
        assertTrue(page.body, page.body.contains("namedItem(&#039;action&#039;).value = &#039;SAVE&#039;"));
        browser.post(szAssign, "oid", value(page, "oid"), "action", "SAVE", "units", szUnit);
        page = browser.get(szAssign + "?oid=" + szGroup);
        assertTrue(page.body, page.body.contains("name=\"units\" id=\"pick-units\" value=\"" + szUnit + "\""));

        // the administrator's rights to the unit go with it into the group: a new session has Save
        // on its SNMP page (the hierarchy tells the rights of its changes 7 s after the first one)
        Thread.sleep(9000);
        page = signedIn().get("/protected/units/units/device/appliancesettings/snmp/snmp.do?oid=" + szUnit);
        assertTrue(page.body, page.body.contains("submit()\">Save</a>"));

        // the list draws Lab one level in, with its box and link; a group added below it from the
        // list two levels in; Delete (at least one row, no units' confirm text) takes Lab with its
        // subtree, and its answer draws the view again
        page = browser.get(szList);
        assertTrue(page.body, Pattern.compile("name=\"row\" value=\"" + szGroup + "\"/></td>\\s*<td style=\"padding-left:1em\">"
            + "<a href=\"/dsview/protected/units/group/modify-group.do\\?oid=" + szGroup + "\">Lab</a>").matcher(page.body).find());
        page = browser.post(szAddOp + "?view=unitgroups.root", "action", "", "oids", szGroup, "op", "1",
            "view", value(page, "view"), "location", value(page, "location"), "row", szGroup);
        assertEquals(szGroup, value(page, "parentOid"));
        browser.post(szAdd, "parentOid", szGroup, "name", "Shelf");
        page = browser.get(szList);
        assertTrue(page.body, page.body.matches("(?s).*padding-left:2em\"><a href=\"[^\"]*\">Shelf</a>.*"));
        assertTrue(page.body, page.body.contains("doOperation('2', '', '', 1, 2147483647)\">Delete</a>"));
        page = browser.post("/protected/units/group/views/unit-group-view.do", "action", "", "oids", szGroup, "op", "2",
            "view", value(page, "view"), "location", value(page, "location"), "row", szGroup);
        assertTrue(page.body, page.body.contains("location.replace(\"/dsview" + szList + "\")"));
        page = browser.get(szList);
        assertTrue(page.body, page.body.contains("oid=" + szRoot + "\"") && !page.body.contains(">Lab</a>")
            && !page.body.contains(">Shelf</a>"));
    }

    @Test
    public void aTelnetLaunchAnswersWithTheLaunchFile() throws Exception
    {
        Browser browser = signedIn();
        String szUnit = appliance(browser);
        // a target device below the appliance
        Matcher m = Pattern.compile("padding-left:1em\"><a href=\"[^\"]*oid=(\\d+)\">([^<]+)</a>")
            .matcher(browser.get("/protected/units/units/view-units.do?view=units.0.all").body);
        assertTrue(m.find());

        Page page = browser.get("/protected/units/units/launchTelnet.do?mode=NORMAL&oid=" + m.group(1));
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("tdid=" + m.group(1)));
        assertTrue(page.body, page.body.contains("name=" + m.group(2)));
        assertTrue(page.body, page.body.contains("viewerType=telnet"));
        assertTrue(page.body, page.body.matches("(?s).*url=http\\\\://127.0.0.1\\\\:\\d+/dsview/xml-rpc.do.*"));
        assertTrue(page.body, page.body.contains("sessioncookie=JSESSIONID\\="));

        assertTrue(browser.get("/protected/units/units/launchTelnet.do?mode=NORMAL&oid=1").body.matches(ERROR));
        assertFalse(szUnit.equals(m.group(1)));

        // the viewers' link, as ThirdPartyTelnet starts it from the launch file: the session goes
        // to the device's own address and telnet port, and the user's preferences are kept
        browser.post("/protected/units/common/properties/network.do", "oid", m.group(1), "ipAddress", m_szAppliance,
            "browserUrl", "", "telnetPort", "7001");
        Properties launch = new Properties();
        launch.load(new StringReader(page.body));
        InterfaceViewer3Impl viewer = new InterfaceViewer3Impl();
        assertEquals(0, viewer.init(launch));
        SessionStatus status = viewer.startSession(m.group(1), 0);
        assertEquals(m_szAppliance + ":7001", status.getIpAddress().getHostAddress() + ":" + status.getPort());
        assertEquals(0, viewer.setUserPreference("scale", "75"));
        assertEquals("75", viewer.getUserPreferences().getProperty("scale"));
        viewer.destroy();
        // an SSH session: its launch file names the sub tool type, with which it goes to port 22
        // of the appliance
        Properties ssh = new Properties();
        ssh.load(new StringReader(browser.get("/protected/units/units/ssh-launch.do?mode=NORMAL&subToolType=SSH_20&oid="
            + m.group(1)).body));
        assertEquals("SSH_20", ssh.getProperty("subToolType"));
        viewer = new InterfaceViewer3Impl();
        assertEquals(0, viewer.init(ssh));
        status = viewer.startSession(m.group(1), 0);
        assertEquals(m_szAppliance + ":22", status.getIpAddress().getHostAddress() + ":" + status.getPort());
        viewer.destroy();
        // a launch file of a browser session that has ended
        launch.setProperty("sessioncookie", "JSESSIONID=ended");
        viewer = new InterfaceViewer3Impl();
        viewer.init(launch);
        assertNull(viewer.getGlobalPreferences());
        viewer.destroy();
    }

    @Test
    public void aUserWithoutRightsToAUnitIsRefusedItsSshAndBrowserLaunches() throws Exception
    {
        Browser browser = signedIn();
        String szUnit = appliance(browser);
        Browser gail = addUser(browser, "gail");
        assertTrue(gail.get("/protected/units/units/ssh-launch.do?mode=NORMAL&subToolType=SSH_20&oid=" + szUnit).body.matches(ERROR));
        // a browser launch to the unit's own address (its url Base64 encoded, as the add-on gives it)
        String szLaunch = "/protected/units/units/launchBrowser.do?mode=NORMAL&oid=" + szUnit + "&url="
            + URLEncoder.encode(Base64.getEncoder().encodeToString(("http://" + Unit.find(Long.parseLong(szUnit)).getIpAddress() + "/").getBytes("UTF-8")), "UTF-8");
        assertEquals(302, browser.get(szLaunch).status);
        assertTrue(gail.get(szLaunch).body.matches(ERROR));
    }

    @Test
    public void aTargetDeviceGetsAServiceAndLosesIt() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        String szUnit = oidOf(browser.get("/protected/units/units/view-units.do?view=units.1.all"), "srv-2");
        String szList = "/protected/units/common/properties/services-list.do?oid=" + szUnit;
        String szWizard = "/protected/units/common/properties/add-service-wizard.do";
        assertTrue(browser.get(szList).body.contains("href=\"/dsview" + szWizard + "?oid=" + szUnit + "\""));
        // the choice 2 looks for the services at the address (AddServiceWizard's discovery)
        assertTrue(browser.get(szWizard + "?oid=" + szUnit).body.contains("name=\"doDiscovery\" value=\"2\">Look for them"));
        Page page = next(browser, szWizard, "procedure", "tdAddress", "127.0.0.2", "doDiscovery", "1");
        page = shown(browser, szWizard, page, "determine");
        page = next(browser, szWizard, "select-services", "selectedservices", "2");
        page = shown(browser, szWizard, page, "save");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        Page list = browser.get(szList);
        assertTrue(list.body, list.body.contains("listAction(&#039;REMOVE&#039;)\">Remove</a>"));
        String szService = oidOf(list, "VNC");
        assertFalse(browser.post(szList, "action", "REMOVE", "oids", szService).body.contains(">VNC</a>"));

        assertTrue(browser.get(szWizard + "?oid=1").body.matches(ERROR));
    }

    @Test
    public void aUnitsNavigationOffersAccessRightsWhereItsPageTakesThem() throws Exception
    {
        Browser browser = signedIn();
        String szList = "/protected/units/units/view-units.do?view=units.0.all", szIdentity = "/protected/units/common/properties/identity.do?oid=";
        // the appliance and a target device open their rights page; the power device on a port (srv-6) offers none
        for (String szOid : new String[] { appliance(browser), oidOf(browser.get(szList), "srv-4") })
        {
            Page page = browser.get(link(browser.get(szIdentity + szOid), "assign-access-rights.do"));
            assertTrue(page.body, !page.body.matches(ERROR) && page.body.contains("name=\"unitAssignAccessRightsForm\""));
        }
        assertFalse(browser.get(szIdentity + oidOf(browser.get(szList), "srv-6")).body.contains("assign-access-rights.do"));
    }

    @Test
    public void twoUnitsGetAContactTogetherAndAreExportedToACsvFile() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        String szList = "/protected/units/units/view-units.do?view=units.1.all";
        String szOids = oidOf(browser.get(szList), "srv-3") + "," + oidOf(browser.get(szList), "srv-4");
        // the units' view posts the operation "properties" (19); the page's button posts save
        String szProperties = "/protected/units/units/operations/multi-device-properties.do";
        Page page = browser.post(szProperties + "?view=units.1.all", "op", "19", "oids", szOids, "view", "units.1.all");
        assertTrue(page.body, page.body.contains("namedItem(&#039;save&#039;).value = &#039;save&#039;"));
        browser.post(szProperties, "oids", szOids, "save", "save", "firstContactName", "Ops desk");

        String szWizard = "/protected/units/units/export/export-units-wizard.do";
        assertTrue(browser.get(szWizard).body.contains("value=\"firstContactName\""));
        // with the topology: the box ticked posts before its hidden field
        next(browser, szWizard, "properties", "exportproperties", "firstContactName", "exportTopology", "true",
            "exportTopology", "false");
        page = next(browser, szWizard, "save");
        assertTrue(page.body, page.body.contains("export-units-csv.do"));
        page = browser.get("/protected/units/units/export/export-units-csv.do");
        assertTrue(page.body, page.body.contains("\"Name\",\"Port\",\"Type\",\"Level\",\"First contact\""));
        assertTrue(page.body, page.body.contains("\"srv-3\",\"3\",,\"1\",\"Ops desk\"")
            && page.body.contains("\"srv-4\",\"4\",,\"1\",\"Ops desk\""));
    }

    @Test
    public void theNamesOfTheCustomFieldsLabelAUnitsProperties() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        String szOid = oidOf(browser.get("/protected/units/units/view-units.do?view=units.1.all"), "srv-3");
        // the custom fields page, its first name changed and the others posted as it shows them
        String szFields = "/protected/units/units/custom-field.do";
        Page page = browser.get(szFields);
        String[] aszPost = new String[20];
        for (int n = 0; n < 10; n++)
        {
            aszPost[2 * n] = "UnitCF" + (n + 1);
            aszPost[2 * n + 1] = n == 0 ? "Rack row" : value(page, "UnitCF" + (n + 1));
        }
        browser.post(szFields, aszPost);
        page = browser.post("/protected/units/units/operations/multi-device-properties.do?view=units.1.all", "op", "19",
            "oids", szOid, "view", "units.1.all");
        assertTrue(page.body, page.body.contains("<th>Rack row</th>") && page.body.contains("<th>Custom field 2</th>"));
    }

    @Test
    public void twoTargetDevicesAreMergedIntoTheFirst() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        String szList = "/protected/units/units/view-units.do?view=units.1.all";
        String szKept = oidOf(browser.get(szList), "srv-8");
        String szMerged = oidOf(browser.get(szList), "srv-7");
        String szWizard = "/protected/units/units/merge/merge-targets-wizard.do";
        assertTrue(browser.get(szWizard).body.contains("value=\"" + szMerged + "\""));
        Page page = browser.post(szWizard, "wizardNavigation", "next", "wizardPage", "selectTargets", "selectedOids", szKept);
        assertTrue(page.body, page.body.matches(ERROR));
        next(browser, szWizard, "selectTargets", "selectedOids", szKept + "," + szMerged);
        page = next(browser, szWizard, "confirm");
        page = shown(browser, szWizard, page, "operation");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        page = browser.get(szList);
        assertTrue(page.body, page.body.contains(">srv-8</a>") && !page.body.contains(">srv-7</a>"));
    }

    @Test
    public void twoTargetDevicesAreMergedFromTheUnitsList() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        String szList = "/protected/units/units/view-units.do?view=units.1.all";
        Page page = browser.get(szList);
        String szOids = oidOf(page, "srv-1") + "," + oidOf(page, "srv-5");
        // the list's operation "merge target devices" (35) with the checked rows, then the page's Save
        assertTrue(page.body.contains("doOperation('35', '', '/dsview/protected/units/units/merge/enhanced-merge.do?type=init', 2, 2147483647)"));
        page = browser.post("/protected/units/units/merge/enhanced-merge.do?type=init&view=units.1.all", "action", "",
            "op", "35", "oids", szOids, "view", "units.1.all", "location", value(page, "location"));
        assertTrue(page.body, page.body.contains("id=\"pick-selectedOids\""));
        page = browser.post("/protected/units/units/merge/enhanced-merge.do", "selectedOids", szOids);
        assertFalse(page.body, page.body.matches(ERROR) || page.body.contains("class=\"error\">The request failed"));
        page = browser.get(szList);
        assertTrue(page.body, page.body.contains(">srv-1</a>") != page.body.contains(">srv-5</a>"));
    }

    @Test
    public void twoEndPointsOfAPowerDeviceAreMergedUnderOneName() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        // the units' tools page links it; its picks are the power devices
        String szMerge = link(browser.get("/protected/units/units/tools.do"), "merge-end-points.do");
        Page page = browser.get(szMerge);
        // the buttons set the form's action; Refresh with no power device picked gets the action's message
        assertTrue(page.body, page.body.contains("value = &#039;REFRESH&#039;") && page.body.contains("value = &#039;MERGE&#039;")
            && page.body.contains("<th>Power devices</th>"));
        Matcher m = Pattern.compile("<input type=\"checkbox\" value=\"(\\d+)\"[^>]*/> srv-6").matcher(page.body);
        assertTrue(page.body, m.find());
        String szDevice = m.group(1);
        page = browser.post(szMerge, hidden(page, "action", "REFRESH"));
        assertTrue(page.body, page.body.contains("<li>Select the power devices to merge.</li>"));
        page = browser.post(szMerge, hidden(page, "action", "REFRESH", "pick-selectedOids", szDevice));
        // each end point's row labelled by its connection path, which a Merge with no name typed keeps
        String szRows = "(?s).*(<table class=\"fields indexed\">.*?</table>).*";
        String szLabels = page.body.replaceFirst(szRows, "$1").replaceAll("<td>.*?</td>", "");
        assertTrue(szLabels, szLabels.matches("(?s).*<th>[^<]+</th>.*"));
        page = browser.post(szMerge, hidden(page, "action", "MERGE"));
        assertTrue(page.body, page.body.contains("<li>Select at least one target for the power devices.</li>"));
        assertEquals(szLabels, page.body.replaceFirst(szRows, "$1").replaceAll("<td>.*?</td>", ""));
        // each end point: its target's oid and a box for the name it is merged under, the first two named alike
        List<String> names = new ArrayList<String>();
        int nEndPoints = 0;
        for (m = Pattern.compile("name=\"(endpointInfo\\[\\d+\\]\\.targetName)\"").matcher(page.body); m.find(); nEndPoints++)
        {
            names.addAll(Arrays.asList(m.group(1), nEndPoints < 2 ? "rack-pair" : ""));
        }
        assertTrue(page.body, nEndPoints >= 2 && page.body.contains("name=\"endpointInfo[1].targetOid\""));
        // names typed: a Refresh, a Merge with no power device picked, and one with a name too long merge nothing
        String szTooLong = new String(new char[70]).replace('\0', 'x');
        String[][] refused = { { "REFRESH", "", "rack-pair", "Select the power devices to merge." },
            { "MERGE", "", "rack-pair", "Select the power devices to merge." }, { "MERGE", szDevice, szTooLong, "cannot be longer than 64 characters." } };
        for (String[] r : refused)
        {
            List<String> post = new ArrayList<String>(Arrays.asList(hidden(page, "action", r[0], "pick-selectedOids", r[1])));
            post.addAll(names);
            post.set(post.indexOf(names.get(0)) + 1, r[2]);
            Page answer = browser.post(szMerge, post.toArray(new String[0]));
            assertTrue(answer.body, answer.body.contains(r[3]) && !answer.body.contains("The request failed"));
        }
        assertFalse(browser.get("/protected/units/units/view-units.do?view=units.0.all").body.contains(">rack-pair</a>"));
        List<String> post = new ArrayList<String>(Arrays.asList(hidden(page, "action", "MERGE")));
        post.addAll(names);
        page = browser.post(szMerge, post.toArray(new String[0]));
        assertFalse(page.body, page.body.matches(ERROR) || page.body.contains("class=\"error\">The request failed"));
        // the answer: the end points and the name they were merged under
        assertTrue(page.body, page.body.replaceFirst(szRows, "$1").replaceAll("<td>.*?</td>", "").equals(szLabels)
            && page.body.split("value=\"rack-pair\"").length == 3);
        assertTrue(browser.get("/protected/units/units/view-units.do?view=units.0.all").body.contains(">rack-pair</a>"));
        // merged, the two leave the power device's end points
        page = browser.post(szMerge, hidden(page, "action", "REFRESH"));
        assertEquals(page.body, nEndPoints - 2, page.body.split("\\.targetName\"").length - 1);
    }

    @Test
    public void aTargetDeviceAddedByHandCannotMoveToTheOnlyDomain() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/units/units/add/add-wizard.do";
        browser.get(szWizard + "?view=units.1.all");
        next(browser, szWizard, "selectProc", "selectedProc", "8");
        Page page = next(browser, szWizard, "tdComplete", "tdName", "by-hand-1");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='newAppSuccess'"));
        String szList = "/protected/units/units/view-units.do?view=units.1.all";
        page = browser.get(szList);
        String szOid = oidOf(page, "by-hand-1");

        // the list's "move" with the device: the one domain there is offers no other to choose
        String szMove = "/protected/units/units/move/move-wizard.do";
        page = browser.post(szMove + "?view=units.1.all", "action", "", "op", "25", "oids", szOid, "view",
            "units.1.all", "location", value(page, "location"));
        assertTrue(page.body, page.body.contains("<select name=\"domainId\"></select>"));
        page = next(browser, szMove, "domains");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='domains'") && page.body.matches(ERROR));
    }

    @Test
    public void theUnitsListShowsItsChosenColumnsAndIsFiltered() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        String szList = "/protected/units/units/view-units.do?view=units.0.all";
        Page page = browser.get(szList);
        // the columns the view's settings chose (the defaults: model number ...), and the filter's field
        assertTrue(page.body, page.body.contains(">Model number</a></th>") && page.body.contains("<input type=\"text\" name=\"filter\""));
        // its Customize view link: a column unticked by its label and saved as my view, the list's heads lose it
        Page custom = browser.get(link(page, "customized-view.do"));
        Matcher box = Pattern.compile("value=\"(\\w+)\" checked=\"checked\"[^>]*/> Asset tag</label>").matcher(custom.body);
        Matcher cols = Pattern.compile("id=\"pick-viewColumns\" value=\"([^\"]*)\"").matcher(custom.body);
        assertTrue(custom.body, page.body.contains(">Asset tag</a></th>") && box.find() && cols.find());
        // by their labels; the view filters on nothing the page offers (its filter columns kept) and enables no box
        assertTrue(custom.body, custom.body.matches("(?s).*Asset tag</label>.*First contact</label>.*Model number</label>.*Serial number</label>.*")
            && !custom.body.contains("<th>Filter columns</th>") && !custom.body.contains("type=\"checkbox\" name="));
        String szCols = ("," + cols.group(1) + ",").replace("," + box.group(1) + ",", ",").replaceAll("^,|,$", "");
        List<String> post = new ArrayList<String>(List.of(hidden(custom, "pick-viewColumns", szCols)));
        // its own fields as shown (the items a page, the boxes ticked), and Save
        for (Matcher f = Pattern.compile("<input type=\"(text|checkbox)\" name=\"(\\w+)\" value=\"([^\"]*)\"([^>]*)>").matcher(custom.body); f.find(); )
        {
            if (f.group(1).equals("text") || f.group(4).contains("checked")) post.addAll(List.of(f.group(2), f.group(3)));
        }
        post.addAll(List.of("action", "SAVE"));
        assertFalse(browser.post(link(page, "customized-view.do").split("\\?")[0], post.toArray(new String[0])).body.matches(ERROR));
        page = browser.get(szList);
        assertTrue(page.body, page.body.contains(">Model number</a></th>") && !page.body.contains(">Asset tag</a></th>"));
        // the filter's form: its view and the text; a matching row shows once
        page = browser.get(szList + "&filter=srv-3");
        assertEquals(page.body, 1, page.body.split(">srv-3</a>", -1).length - 1);
        assertFalse(page.body, page.body.contains(">srv-4</a>"));

        // a target device's overview offers it managed or not; the active sessions can be removed
        page = browser.get("/protected/units/units/device/overview.do?oid="
            + oidOf(browser.get("/protected/units/units/view-units.do?view=units.1.all"), "srv-2"));
        assertTrue(page.body, page.body.contains("Not managed"));
        page = browser.get("/protected/units/units/active-sessions-list.do");
        assertTrue(page.body, page.body.contains("listAction(&#039;Remove&#039;)\">Remove</a>"));
    }

    @Test
    public void theBulkEditColumnsAreSavedAndTheBulkEditPageKeepsItsUnits() throws Exception
    {
        Browser browser = signedIn();
        appliance(browser);
        Page page = browser.get("/protected/units/units/view-units.do?view=units.1.all");
        String szOids = oidOf(page, "srv-3") + "," + oidOf(page, "srv-4");
        // the bulk edit's columns page, opened with its units; its Save posts SAVE with them
        String szColumns = "/protected/units/units/operations/select-columns-properties.do";
        page = browser.get(szColumns + "?oid=" + szOids);
        assertTrue(page.body, page.body.contains("namedItem(&#039;action&#039;).value = &#039;SAVE&#039;"));
        List<String> post = new ArrayList<String>(List.of(hidden(page, "action", "SAVE")));
        post.addAll(List.of("viewBulkEditColumns", "serialNumber,firstContactName"));
        page = browser.post(szColumns, post.toArray(new String[0]));
        assertTrue(page.body, page.body.contains("oids=" + szOids + "&amp;user="));
        assertEquals("serialNumber,firstContactName", value(browser.get(szColumns + "?oid=" + szOids), "viewBulkEditColumns"));
    }

    /** the import data wizard run on a file of the text given, to its last page (the users' password: their name, or the one given) */
    private static Page imported(Browser browser, String szText, String... aszPassword) throws Exception
    {
        String szWizard = "/protected/units/units/importdbase/generic/import-data-wizard.do";
        browser.get(szWizard);
        Page page = browser.upload(szWizard, "selectedFile", "import.xml", szText, "wizardNavigation", "next", "wizardPage",
            "selectFile");
        String szChoice = "<input type=\"radio\" name=\"passwordOption\" value=\"";
        assertTrue(page.body, page.body.contains(szChoice + "useUsernameAsPassword\" checked=\"checked\">") && page.body.contains(szChoice + "usePassword\">"));
        String szPassword = (aszPassword.length > 0) ? aszPassword[0] : "";
        page = next(browser, szWizard, "selectOptions", "passwordOption", (aszPassword.length > 0) ? "usePassword" : "useUsernameAsPassword",
            "password", szPassword, "confirmPassword", szPassword);
        // each step's status line says what the import does, from reading the file on
        assertTrue(page.body, Pattern.compile("<td>\\s*Reading the import file\\.\\s*</td>").matcher(page.body).find());
        while (page.body.contains("name='wizardPage' value='importData'"))
        {
            assertTrue(page.body, Pattern.compile("<td>\\s*(Reading|Importing|Writing|Checking) [a-z ]+\\.\\s*</td>").matcher(page.body).find());
            page = browser.post(szWizard, "wizardNavigation", "", "wizardPage", "importData");
        }
        return page;
    }

    @Test
    public void aUserAndAUnitAreImportedFromAFile() throws Exception
    {
        Browser browser = signedIn();
        Page page = imported(browser, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<import>\n"
            + "<user userName=\"dave\"\nfullName=\"Dave Imported\"/>\n"
            + "<unit name=\"imported-server\" unitType=\"target\"/>\n</import>\n");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // the user signs in with his name as password (the options' default); the unit is a target device
        assertEquals(302, new Browser().signIn("dave", "dave").status);
        assertTrue(browser.get("/protected/units/units/view-units.do?view=units.1.all").body
            .contains(">imported-server</a>"));

        // or the password the options page was given
        imported(browser, "<import><user userName=\"fay\"/></import>", "Fay-pass1");
        assertEquals(302, new Browser().signIn("fay", "Fay-pass1").status);

        page = imported(browser, "<import><user userName=\"erin\"></import>");
        assertTrue(page.body, page.body.contains("name='wizardPage' value='failed'"));
        assertTrue(page.body, page.body.matches(ERROR));
    }

    @Test
    public void anOperationOnAUnitBecomesATask() throws Exception
    {
        Browser browser = signedIn();
        String szUnit = appliance(browser);
        // the units' view offers the operation "show versions" (9) with its page
        Page page = browser.get("/protected/units/units/view-units.do?view=units.0.all");
        assertTrue(page.body, page.body
            .contains("doOperation('9', '', '/dsview/protected/units/units/operations/multi-device-operation.do', 1, 2147483647)"));
        browser.post("/protected/units/units/operations/multi-device-operation.do?view=units.0.all", "op", "9",
            "oids", szUnit, "view", "units.0.all");
        assertTrue(browser.get("/protected/units/units/operations/operations-list.do").body
            .contains("operations-results.do?oid="));

        // the list's "adjust target device names" (34) with the unit, then its page's Save: the operation's task
        String szAdjust = "/protected/units/units/operations/naming/adjust-name-by-location.do";
        page = browser.post(szAdjust + "?view=units.0.all", "action", "", "op", "34", "oids", szUnit, "view",
            "units.0.all", "location", value(page, "location"));
        assertTrue(page.body, page.body.contains("namedItem(&#039;action&#039;).value = &#039;SUBMIT_OPERATION&#039;"));
        assertFalse(browser.post(szAdjust, hidden(page, "action", "SUBMIT_OPERATION")).body.matches(ERROR));
        assertTrue(browser.get("/protected/units/units/operations/operations-list.do").body
            .contains(">Adjust target device names</a>"));
    }
}
