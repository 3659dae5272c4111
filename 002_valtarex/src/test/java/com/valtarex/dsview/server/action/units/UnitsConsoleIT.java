/*
 * Integration tests that drive the server's web pages over HTTP against one console server, added
 * once for the whole class, and check each change both in the returned HTML and in the values held
 * by the appliance's SNMP agent. addTheConsoleServer sets the server's listener ports through
 * system properties before TestServer.setUpPrimaryWithTypes runs. It then starts the agent at
 * ADDRESS and stores the new unit's id in m_lConsole, which every test reads. All tests share that
 * single unit and its agent, so several tests put back agent values they changed to steer a page
 * as soon as the page is read. Work that finishes later (tasks, operations, traps, flashing) is
 * awaited with bounded polling loops, and the final assertion after each loop turns a timeout into
 * a failure.
 */
package com.valtarex.dsview.server.action.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.valtarex.dsview.server.TestServer.signedIn;
import static com.valtarex.dsview.server.TestServer.step;
import static com.valtarex.dsview.server.TestServer.value;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.standin.ApplianceAgent;

import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The console server's own pages through HTTP, signed in as the first administrator: its SNMP
 * traps (and a trap of its own in the audit log), its authentication servers and the active
 * sessions of a device on one of its serial ports, a copy of its configuration saved and
 * restored, its command line PPP link, its NFS server and a port's data log on it, the power devices' list and its columns chosen
 * on its customized view, the input feeds of the power device on a port, a device on
 * one of its sockets switched off and on by the power task and from its own page, a power device added
 * on a port and removed with the power devices wizard, a firmware image stored on the firmware page
 * that the update-firmware tool flashes, on a console server of the CPS family (the appliance
 * stand-in's table) that the add-unit wizard adds.
 */
public class UnitsConsoleIT
{
    /**
     * Path prefix of the console server's settings pages; each settings test appends a sub-page
     * and passes m_lConsole as the oid parameter.
     */
    private static final String SETTINGS = "/protected/units/units/device/appliancesettings/";

    /**
     * Loopback address that the agent listens on and the add-unit wizard is given. The cold-start
     * test also uses it as the trap's source address and agent address.
     */
    private static final String ADDRESS = "127.0.0.121";

    /**
     * OID prefix of the agent's table; tests append a column and an index, so CPS + "13.1.0" reads
     * 1.3.6.1.4.1.10418.2.2.13.1.0.
     */
    private static final String CPS = "1.3.6.1.4.1.10418.2.2.";

    /**
     * Agent started in addTheConsoleServer and stopped in stopTheConsoleServer. Tests read the
     * values it stores after a page post and set values to change what a page shows.
     */
    private static ApplianceAgent m_appliance;

    /**
     * Database id of the console server unit, passed as oid or unitOid on its pages and used by
     * onPort as the user side of its port connections.
     */
    private static long m_lConsole;

    /**
     * Runs once before any test; the two properties are set before
     * TestServer.setUpPrimaryWithTypes is called, and the unit is added only after the database is
     * primary.
     */
    @BeforeClass
    public static void addTheConsoleServer() throws Exception
    {
        // the server's ADSAP2 listener on a port of its own, beside other servers on the machine
        System.setProperty("com.valtarex.protocols.adsap2.serverPort", "42010");
        // the server's trap listener on a free port, where the console server's traps go
        DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Binding to port 0 lets the system pick a free UDP port, and its number is published as
        // the trap port that the cold-start test later reads back from the same property.
        System.setProperty("org.opennms.protocols.snmp.trap.port", "" + free.getLocalPort());
        // The socket is closed at once so the port is free for the server to bind; only its number
        // was needed.
        free.close();
        // The transaction manager returned here is passed on to the add-unit wizard below.
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        // the rest of what the setup wizard's primary page does: a task of the primary (the firmware upgrade) runs here
        if (!DSViewDatabase.isPrimary())
        {
            // Same promotion as primary(); it is repeated here because the class setup does not
            // call that helper.
            DSViewDatabase.promoteToPrimary();
        }
        // Agent at ADDRESS serving ApplianceAgent.DEFAULT_TABLE, the table whose values the
        // assertions below compare against.
        m_appliance = TestServer.appliance(ADDRESS, ApplianceAgent.DEFAULT_TABLE);
        // The unit id the wizard returns is kept in m_lConsole for every test.
        m_lConsole = TestServer.addedWithTheWizard(tzm, ADDRESS, "1", false);
    }

    /**
     * Runs once after all tests and stops the agent started in the class setup.
     */
    @AfterClass
    public static void stopTheConsoleServer() throws Exception
    {
        TestServer.stop(m_appliance);
    }

    /**
     * Disables trap 2 on the SNMP traps page and checks it on the page and on the agent.
     */
    @Test
    public void theConsoleServersTrapsAreSwitchedOff() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "snmp/snmp-traps.do";
        // reached from the SNMP settings' navigation
        assertTrue(browser.get(SETTINGS + "snmp/snmp.do?oid=" + m_lConsole).body.contains(szPage.substring(1) + "?oid=" + m_lConsole));
        Page page = browser.get(szPage + "?oid=" + m_lConsole);
        assertTrue(page.body, page.body.contains("<th>Console server trap 2</th>"));
        // The field name carries the trap's number, so this post changes only trap 2.
        browser.post(szPage, "oid", "" + m_lConsole, "amp.traps.2.enabled.value", "disabled");
        page = browser.get(szPage + "?oid=" + m_lConsole);
        assertTrue(page.body, page.body.contains("<option value=\"disabled\" selected=\"selected\">"));
        // The agent's trap entry whose index matches trap 2 must now hold 2, the value written for
        // "disabled".
        assertEquals("2", m_appliance.getAgent().getValue("1.3.6.1.4.1.10418.2.2.5.7.1.2.2").toString());
    }

    /**
     * Sends an SNMPv1 coldStart trap from the console server's address and expects exactly one new
     * line in the audit log for that unit.
     */
    @Test
    public void aColdStartTrapIsLoggedAsTheConsoleServersColdStart() throws Exception
    {
        Browser browser = signedIn();
        // The audit log link is taken from the home page; group 1 drops the /dsview prefix because
        // browser.get takes paths below it.
        Matcher m = Pattern.compile("href=\"/dsview(/protected/reports/auditlog/view-log\\.do[^\"]*)\"").matcher(browser.get("/protected/home.do").body);
        assertTrue(m.find());
        String szLogged = "<td>The appliance started.</td><td></td><td>" + Unit.find(m_lConsole).getName() + "</td>";
        // Occurrences are counted as split pieces, which are one more than the matches. The limit
        // -1 keeps a trailing empty piece, so "xAyA" split on "A" gives 3 pieces for 2 matches
        // instead of 2.
        int nBefore = browser.get(m.group(1)).body.split(Pattern.quote(szLogged), -1).length;
        // the console server tells the server's trap port that it started (SNMPv1 coldStart)
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(ADDRESS + "/0")));
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        // The trap's enterprise is the agent's sysObjectID (1.3.6.1.2.1.1.2.0), which the cast
        // requires to be stored as an OID.
        pdu.setEnterprise((OID) m_appliance.getAgent().getValue("1.3.6.1.2.1.1.2.0"));
        pdu.setGenericTrap(PDUv1.COLDSTART);
        pdu.setAgentAddress(new IpAddress(ADDRESS));
        // The target is the server's trap port read back from the property set in the class setup,
        // with community "public".
        CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + System.getProperty("org.opennms.protocols.snmp.trap.port")),
            new OctetString("public"));
        target.setVersion(SnmpConstants.version1);
        // A v1 trap expects no answer, so the session is closed right after sending.
        snmp.send(pdu, target);
        snmp.close();
        // nAfter starts equal to nBefore, so the loop reads the log at least once and polls up to
        // 40 times 250 ms, about 10 s, until the count changes.
        int nAfter = nBefore;
        for (int i = 0; i < 40 && nAfter == nBefore; i++)
        {
            Thread.sleep(250);
            nAfter = browser.get(m.group(1)).body.split(Pattern.quote(szLogged), -1).length;
        }
        // Exactly one more match is required, so a trap logged twice also fails.
        assertEquals(nBefore + 1, nAfter);
    }

    /**
     * Creates a "Traps" task with the add-task wizard, waits for it to switch off trap 1 on the
     * agent, then checks that the task's own page shows and keeps its unit and trap choices.
     */
    @Test
    public void aScheduledTaskConfiguresItsTrapsAndItsPageKeepsThem() throws Exception
    {
        // The task runs on the primary, so the database is made primary first if it is not.
        primary();
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        String szUnit = "" + m_lConsole;
        browser.get(szWizard);
        browser.post(szWizard, step("selectTask", "next", "name", "Traps", "selectedTask", "4", "scheduleInfo.type", "0"));
        // the group's Show lists its units and their types; Next with no unit ticked is refused
        Page page = browser.post(szWizard, step("selectUnitGroupNew", "", "selectionType", "2", "selectedUnitGroup", "-1",
            "selectedUnits", ""));
        // Both the CPS810 type option (value 1) and the console server's id must appear among the
        // choices.
        assertTrue(page.body, page.body.contains("<option value=\"1\">CPS810</option>") && page.body.contains("value=\"" + szUnit + "\""));
        // The first family option's value is captured, including a possible minus sign, because
        // the next posts must send back the family the page offers.
        Matcher family = Pattern.compile("name=\"selectedFamilyType\"><option value=\"(-?\\d+)\"").matcher(page.body);
        assertTrue(page.body, family.find());
        // Fields common to both posts of this page; concat appends selectedUnits to them.
        String[] aszTypes = { "selectionType", "2", "selectedUnitGroup", "-1", "selectedApplianceType", "1",
            "selectedFamilyType", family.group(1) };
        page = browser.post(szWizard, step("selectUnitGroupNew", "next", concat(aszTypes, "selectedUnits", "")));
        // With selectedUnits empty, the wizard stays on the group page and lists the
        // required-field error.
        assertTrue(page.body, page.body.contains("value='selectUnitGroupNew'") && page.body.contains("<li>Units is required.</li>"));
        page = browser.post(szWizard, step("selectUnitGroupNew", "next", concat(aszTypes, "selectedUnits", szUnit)));
        // the console server's traps, each to leave, enable or disable: trap 1 is switched off
        assertTrue(page.body, page.body.contains("<th>Console server trap 1</th>"));
        // Entry 0 of trapConfigList is the first trap shown (trap 1) and entry 1 is trap 2.
        page = browser.post(szWizard, step("snmpTrapInfo", "next", "selectedUnits", szUnit,
            "configureTrapsTask.trapConfigList[0].change", "2", "configureTrapsTask.trapConfigList[1].change", "0"));
        assertTrue(page.body, page.body.contains("value='success'"));
        String szTrap1 = "1.3.6.1.4.1.10418.2.2.5.7.1.2.1";
        // Polls up to 60 times 500 ms, about 30 s, until the task has written 2 for trap 1 on the
        // agent; the assertion after the loop fails on a timeout.
        for (int n = 0; n < 60 && !"2".equals(m_appliance.getAgent().getValue(szTrap1).toString()); n++)
        {
            Thread.sleep(500);
        }
        assertEquals("2", m_appliance.getAgent().getValue(szTrap1).toString());

        // the task's page shows its unit and its traps, and saved as shown keeps them
        Matcher m = Pattern.compile("task-results.do\\?oid=(\\d+)\">Traps<").matcher(browser.get("/protected/system/tasks/tasks-list.do").body);
        assertTrue(m.find());
        String szTask = "/protected/system/tasks/change/snmp-trap.do";
        page = browser.get(szTask + "?oid=" + m.group(1));
        // The radio button for trap 1 must be checked at value 2, the choice the wizard made.
        assertTrue(page.body, page.body.contains("name=\"trapConfigMap(Console server trap 1)\" value=\"2\" checked=\"checked\""));
        String szShown = "name=\"newUnits\" id=\"pick-newUnits\" value=\"" + szUnit + "\"";
        assertTrue(page.body, page.body.contains(szShown));
        // The page is saved with trap 1 at 1 and trap 2 at 0; reading it again must show trap 1 at
        // 1 and the unit still picked.
        browser.post(szTask, "name", "Traps", "oid", m.group(1), "newUnits", szUnit,
            "trapConfigMap(Console server trap 1)", "1", "trapConfigMap(Console server trap 2)", "0");
        page = browser.get(szTask + "?oid=" + m.group(1));
        assertTrue(page.body, page.body.contains(szShown)
            && page.body.contains("name=\"trapConfigMap(Console server trap 1)\" value=\"1\" checked=\"checked\""));
    }

    /**
     * Opens a Firmware task in the add-task wizard and checks that the group page offers a product
     * family for upgrade.
     */
    @Test
    public void theFirmwareTaskOffersThePowerDeviceOnItsPort() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        browser.get(szWizard);
        browser.post(szWizard, step("selectTask", "next", "name", "Firmware", "selectedTask", "8", "scheduleInfo.type", "0"));
        // the power device (a power manager) can be upgraded: its type and product family are listed
        Page page = browser.post(szWizard, step("selectUnitGroupNew", "", "selectionType", "2", "selectedUnitGroup", "-1",
            "selectedUnits", ""));
        assertTrue(page.body, page.body.contains("value='selectUnitGroupNew'")
            && page.body.contains("name=\"selectedFamilyType\"><option value=\"15\">"));
    }

    /**
     * Reboots the console server through the units list's multi-device operation and waits for the
     * result on the results page and on the operations list.
     */
    @Test
    public void aRebootFromTheUnitsListRestartsTheConsoleServer() throws Exception
    {
        primary();
        Browser browser = signedIn();
        Page page = browser.get("/protected/units/units/view-units.do?view=units.0.all");
        // The units list must wire operation 8 to the multi-device operation with this
        // confirmation text; the post below sends the same operation.
        assertTrue(page.body.contains("doOperation('8', 'Reboot the selected units?', '/dsview/protected/units/units/operations/multi-device-operation.do', 1, 2147483647)"));
        // The location field is copied from the list page, and the view is sent in both the query
        // and the form, as the list's own form does.
        browser.post("/protected/units/units/operations/multi-device-operation.do?view=units.0.all", "action", "",
            "op", "8", "oids", "" + m_lConsole, "view", "units.0.all", "location", value(page, "location"));
        // the console server goes silent, and answers again with its uptime from 0 and its enrolment
        Matcher m = Pattern.compile("operations-results.do\\?oid=(\\d+)\">Reboot<")
            .matcher(browser.get("/protected/units/units/operations/operations-list.do").body);
        assertTrue(m.find());
        // The first check runs on the units list page, which holds neither text, so at least one
        // results page is fetched. Polling lasts up to 120 s, until success or failure is shown.
        for (int n = 0; n < 120 && !page.body.contains("Restarted.") && !page.body.contains("The restart failed."); n++)
        {
            Thread.sleep(1000);
            page = browser.get("/protected/units/units/operations/operations-results.do?oid=" + m.group(1));
        }
        // each unit's kind, and no version columns, which belong to Read versions
        assertTrue(page.body, page.body.contains("<td>cps810</td><td>CPS810</td><td>Restarted.</td></tr>") && !page.body.contains("Appliance version"));
        // After the restart, the versions page must still list the application's version row.
        assertTrue(browser.get(SETTINGS + "versions/view-versions.do?oid=" + m_lConsole).body.contains("<td>application</td>"));
        // the operation's result on the list, once it has ended
        Pattern result = Pattern.compile("oid=" + m.group(1) + "\">Reboot</a></td><td>[^<]*</td><td>Rebooted</td>");
        for (int n = 0; n < 30 && !result.matcher(page.body).find(); n++)
        {
            // The first pass does not sleep because page still holds the results page; later
            // passes wait 1 s, for up to about 29 s in total.
            Thread.sleep(n == 0 ? 0 : 1000);
            page = browser.get("/protected/units/units/operations/operations-list.do");
        }
        assertTrue(page.body, result.matcher(page.body).find());
    }

    /**
     * Switches a device off through a power task and on again from its overview, then checks that
     * a device without a power connection is refused by the units list's power-off operation.
     */
    @Test
    public void aDeviceOnASocketOfThePowerDeviceIsSwitchedOffByATaskAndOnFromItsPage() throws Exception
    {
        primary();
        Browser browser = signedIn();
        // the device discovery made for socket 4 of the power device on port 6
        long lTarget = ((UnitConnection) UnitConnection.findAll("m_lUserSideUnitId = ? AND m_nUserPort = ?",
            new Object[] { new Long(onPort(6)), new Integer(4) }).get(0)).getTargetSideUnitId();
        // Agent value that the test expects to change when the power of that socket is switched.
        String szSocket = CPS + "9.2.1.2.6.4";
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        browser.get(szWizard);
        Page page = browser.post(szWizard, step("selectTask", "next", "name", "Power", "selectedTask", "5", "scheduleInfo.type", "0"));
        // its units of an appliance type, as the group page has it chosen
        assertTrue(page.body, page.body.contains("name=\"selectionType\" value=\"2\" checked=\"checked\""));
        page = browser.post(szWizard, step("selectUnitGroup", "next", "selectionType", "2", "selectedUnitGroup", "-1"));
        // The target device must be offered as a checkbox with its unit id as the value.
        assertTrue(page.body, page.body.contains("<input type=\"checkbox\" value=\"" + lTarget + "\""));
        page = browser.post(szWizard, step("selectTargetDevices", "next", "powerControlTask.powerControl", "2",
            "ipmiControlTask.ipmiControl", "0", "selectedUnits", "" + lTarget));
        assertTrue(page.body, page.body.contains("value='success'"));
        // Polls up to 30 s until the task has written 2 for the socket; the assertion after the
        // loop fails on a timeout.
        for (int n = 0; n < 60 && !"2".equals(m_appliance.getAgent().getValue(szSocket).toString()); n++)
        {
            Thread.sleep(500);
        }
        assertEquals("2", m_appliance.getAgent().getValue(szSocket).toString());

        // its overview switches its power connection on again
        String szOverview = "/protected/units/units/device/overview.do";
        page = browser.get(szOverview + "?oid=" + lTarget);
        // The power connection's id is read from the overview's power field and sent as both oids
        // and power.
        Matcher m = Pattern.compile("name=\"power\" value=\"(\\d+)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        // Name, type and icon are posted with the values the page showed, so only the power action
        // differs from the page as loaded.
        browser.post(szOverview, "oid", "" + lTarget, "name", value(page, "name"), "managed", "on", "type", value(page, "type"),
            "icon", value(page, "icon"), "action", "POWER_ON", "oids", m.group(1), "power", m.group(1));
        // No polling here: the overview's POWER_ON must have written 1 for the socket by the time
        // the post returns.
        assertEquals("1", m_appliance.getAgent().getValue(szSocket).toString());

        // a device without a power connection, switched off from the units list, is not
        String szList = "/protected/units/units/view-units.do?view=units.0.all";
        page = browser.get(szList);
        // Operation 13 appears on the operations list as "Power off"; it is sent for the device on
        // port 3, which has no power connection.
        browser.post("/protected/units/units/operations/multi-device-operation.do?view=units.0.all", "action", "",
            "op", "13", "oids", "" + onPort(3), "view", "units.0.all", "location", value(page, "location"));
        m = Pattern.compile("operations-results.do\\?oid=(\\d+)\">Power off<")
            .matcher(browser.get("/protected/units/units/operations/operations-list.do").body);
        assertTrue(m.find());
        // The list page read before holds no refusal text, so results are fetched at least once
        // and polled for up to 30 s.
        for (int n = 0; n < 60 && !page.body.contains("The unit does not support power control."); n++)
        {
            Thread.sleep(500);
            page = browser.get("/protected/units/units/operations/operations-results.do?oid=" + m.group(1));
        }
        assertTrue(page.body, page.body.contains("The unit does not support power control."));
    }

    /** the rest of what the setup wizard's primary page does: a task of the primary runs here */
    private static void primary() throws Exception
    {
        // Promotes only when the database is not primary, so calling it from several tests after
        // the class setup does nothing further.
        if (!DSViewDatabase.isPrimary())
        {
            DSViewDatabase.promoteToPrimary();
        }
    }

    /**
     * Returns a new array holding aszFirst followed by aszMore. The 8 entries of aszTypes plus
     * "selectedUnits" and an id give 10, with the id at index 9; neither input is changed.
     */
    private static String[] concat(String[] aszFirst, String... aszMore)
    {
        // copyOf makes the longer array with aszFirst at the front and nulls after it, which the
        // arraycopy then overwrites.
        String[] asz = java.util.Arrays.copyOf(aszFirst, aszFirst.length + aszMore.length);
        System.arraycopy(aszMore, 0, asz, aszFirst.length, aszMore.length);
        return asz;
    }

    /**
     * Sets the first authentication server's address, then checks that an address with an octet
     * above 255 is refused and the stored one stays.
     */
    @Test
    public void anAuthenticationServerIsSetAndAnAddressItCannotHoldRefused() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "authservers/auth-servers.do";
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lConsole).body.contains(szPage.substring(1) + "?oid=" + m_lConsole));
        // the unused servers stay blank (0.0.0.0 on the appliance)
        browser.post(szPage, "oid", "" + m_lConsole, "amp.authServers.1.ipAddress.value", "127.0.0.30",
            "amp.authServers.2.ipAddress.value", "", "amp.authServers.3.ipAddress.value", "", "amp.authServers.4.ipAddress.value", "");
        Page page = browser.get(szPage + "?oid=" + m_lConsole);
        assertEquals("127.0.0.30", value(page, "amp.authServers.1.ipAddress.value"));
        assertEquals("", value(page, "amp.authServers.2.ipAddress.value"));

        page = browser.post(szPage, "oid", "" + m_lConsole, "amp.authServers.1.ipAddress.value", "300.1.2.3",
            "amp.authServers.2.ipAddress.value", "", "amp.authServers.3.ipAddress.value", "", "amp.authServers.4.ipAddress.value", "");
        assertTrue(page.body, page.body.contains("<div class=\"error\"><ul><li>"));
        assertEquals("127.0.0.30", value(browser.get(szPage + "?oid=" + m_lConsole), "amp.authServers.1.ipAddress.value"));
    }

    /**
     * Chooses CLI port 3 and checks that a value that is not a number is refused while 3 stays.
     */
    @Test
    public void theCliPortIsChosenAndAPortThatIsNoNumberRefused() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "cli/cli-settings.do";
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lConsole).body.contains(szPage.substring(1) + "?oid=" + m_lConsole));
        // the ports offered are the console server's standard ports, and none
        Page page = browser.get(szPage + "?oid=" + m_lConsole);
        assertTrue(page.body, page.body.contains("Port 8") && page.body.contains("None"));
        browser.post(szPage, "oid", "" + m_lConsole, "amp.cliPortNum.value", "3");
        assertEquals("3", value(browser.get(szPage + "?oid=" + m_lConsole), "amp.cliPortNum.value"));

        // The word "three" must produce the error list; the next read shows the 3 saved before it.
        page = browser.post(szPage, "oid", "" + m_lConsole, "amp.cliPortNum.value", "three");
        assertTrue(page.body, page.body.contains("<div class=\"error\"><ul><li>"));
        assertEquals("3", value(browser.get(szPage + "?oid=" + m_lConsole), "amp.cliPortNum.value"));
    }

    /**
     * Lists the active session on the device on port 2 and ends it with Disconnect.
     */
    @Test
    public void theSessionOnAPortIsListedAndDisconnected() throws Exception
    {
        Browser browser = signedIn();
        long lTarget = onPort(2);
        String szList = "/protected/units/units/device/sessions/active-td-sessions-list.do";
        // the device on port 2 lists the console server's session on that port
        Page page = browser.get("/protected/units/units/device/overview.do?oid=" + lTarget);
        assertTrue(page.body, page.body.contains(szList.substring(1) + "?oid=" + lTarget));
        page = browser.get(szList + "?oid=" + lTarget);
        // The captured id is the selection value of the row whose user cell (after one other cell)
        // is admin.
        Matcher m = Pattern.compile("name=\"sel\" value=\"([^\"]*)\"/></td><td>[^<]*</td><td>admin</td>").matcher(page.body);
        assertTrue(page.body, m.find());
        browser.post(szList, "oid", "" + lTarget, "action", "Disconnect", "oids", m.group(1));
        // the console server is told to end it
        assertEquals("2", m_appliance.getAgent().getValue("1.3.6.1.4.1.10418.2.2.3.2.1.6.1").toString());
    }

    /**
     * Opens the console server's Sessions page from the SNMP settings navigation and then one
     * session's info page.
     */
    @Test
    public void theConsoleServersSessionsAreListed() throws Exception
    {
        Browser browser = signedIn();
        // its Sessions page, from its navigation: the session of admin on port 2, an hour long
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*/view-sessions\\.do[^\"]*)\"").matcher(
            browser.get(SETTINGS + "snmp/snmp.do?oid=" + m_lConsole).body);
        assertTrue(m.find());
        // The captured link is HTML-escaped, so &amp; is turned back into & before it is fetched.
        Page page = browser.get(m.group(1).replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains(">1:00:00</a></td><td>admin</td>"));
        // its info: the user, and not the list's kind as the session's type
        m = Pattern.compile("href=\"/dsview(/[^\"]*session-info\\.do[^\"]*)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains("value=\"admin\"") && !page.body.contains("Session type"));
    }

    /**
     * Checks the power devices list of the console server, changes its columns through Customize
     * view and puts them back, then renames the device on port 6 from its settings page.
     */
    @Test
    public void thePowerDeviceOnAPortIsListedAndRenamed() throws Exception
    {
        Browser browser = signedIn();
        String szList = SETTINGS + "ports/spc/view-spcs.do";
        assertTrue(browser.get(SETTINGS + "ports/view-ports.do?oid=" + m_lConsole).body.contains(szList.substring(1) + "?oid=" + m_lConsole));
        Page page = browser.get(szList + "?oid=" + m_lConsole);
        // the console server deletes no offline power devices, and takes no names from or to the server:
        // no button, and so no box to tick
        assertTrue(page.body, !page.body.contains("listOperation(") && !page.body.contains("name=\"sel\""));
        // the device on port 6, its view's columns (type, version), its load in amperes, and its link to its settings
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*spc-settings\\.do[^\"]*)\">spc-6</a></td><td>srv-6</td><td>Online</td><td>PM20</td><td>1.4.2</td><td>2.5</td><td>4</td>")
            .matcher(page.body);
        assertTrue(page.body, m.find());
        // its Customize view button: Version unticked and Vendor ticked by their labels, saved as my view, change
        // the list's heads; the columns as they were saved again put them back
        Matcher view = Pattern.compile("href=\"/dsview((/protected/util/customized-view\\.do)\\?view=spcports)\">Customize view<").matcher(page.body);
        assertTrue(page.body, view.find() && page.body.contains("<th>Version</th>") && !page.body.contains("<th>Vendor</th>"));
        String szSaved = null;
        // Two passes: true unticks Version and ticks Vendor, and false posts the first pass's
        // saved list back. After each pass, Version is expected only when nothing is changed and
        // Vendor only when it is.
        for (boolean bChanged : new boolean[] { true, false })
        {
            Page custom = browser.get(view.group(1));
            // off finds the value of the ticked Version checkbox and on the value of the Vendor
            // checkbox; both are needed only in the first pass.
            Matcher off = Pattern.compile("value=\"(\\w+)\" checked=\"checked\"[^>]*/> Version</label>").matcher(custom.body);
            Matcher on = Pattern.compile("value=\"(\\w+)\"[^>]*/> Vendor</label>").matcher(custom.body);
            // cols holds the view's current column list from its hidden field.
            Matcher cols = Pattern.compile("id=\"pick-viewColumns\" value=\"([^\"]*)\"").matcher(custom.body);
            assertTrue(custom.body, cols.find() && (!bChanged || off.find() && on.find()));
            // The list is saved only in the first pass, and the second pass reuses it to restore
            // the view.
            szSaved = bChanged ? cols.group(1) : szSaved;
            java.util.List<String> post = new java.util.ArrayList<String>(java.util.List.of("action", "SAVE"));
            // Every text, hidden and ticked checkbox input of the form is replayed with its value,
            // and unticked checkboxes are left out, as a browser posts them.
            for (Matcher f = Pattern.compile("<input type=\"(text|hidden|checkbox)\" name=\"(\\w+)\"(?: id=\"[^\"]*\")? value=\"([^\"]*)\"([^>]*)>").matcher(custom.body); f.find(); )
            {
                // In the first pass, commas wrap the list so the first or last entry can also be
                // removed, the ends are trimmed and Vendor is appended. For example
                // "name,ver,load" becomes ",name,ver,load,", then ",name,load,", then "name,load",
                // then "name,load,vend".
                if (!f.group(1).equals("checkbox") || f.group(4).contains("checked")) post.addAll(java.util.List.of(f.group(2), !f.group(2).equals("viewColumns") ? f.group(3)
                    : bChanged ? ("," + szSaved + ",").replace("," + off.group(1) + ",", ",").replaceAll("^,|,$", "") + "," + on.group(1) : szSaved));
            }
            browser.post(view.group(2), post.toArray(new String[0]));
            page = browser.get(szList + "?oid=" + m_lConsole);
            assertTrue(page.body, page.body.contains("<th>Version</th>") != bChanged && page.body.contains("<th>Vendor</th>") == bChanged);
        }
        // The settings page of spc-6, reached by the link captured earlier, must show its load of
        // 2.5.
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains("<th>Load</th><td>2.5</td>"));
        String szId = value(page, "spcId");
        // The device is renamed through its settings form with the spcId from the page; it is read
        // back by turning view-spcs into spc-settings in the list's path.
        browser.post(SETTINGS + "ports/spc/spc-settings.do", "oid", "" + m_lConsole, "spcId", szId, "amp.spcName.value", "rack-7");
        assertEquals("rack-7", value(browser.get(szList.replace("view-spcs", "spc-settings") + "?oid=" + m_lConsole + "&spcId=" + szId),
            "amp.spcName.value"));
    }

    /**
     * Switches socket 2 of the power device off from the sockets page and renames socket 3 from
     * its own settings page.
     */
    @Test
    public void aSocketOfThePowerDeviceIsSwitchedOffAndRenamed() throws Exception
    {
        Browser browser = signedIn();
        // the device as its list links it (port, unit, name), and its sockets from its settings (the
        // view's unit: the device on the socket, power none)
        Matcher m = Pattern.compile("spc-settings\\.do\\?spcId=([^&\"]*)").matcher(browser.get(SETTINGS + "ports/spc/view-spcs.do?oid=" + m_lConsole).body);
        assertTrue(m.find());
        String szId = URLDecoder.decode(m.group(1), "UTF-8");
        String szSpc = "oid=" + m_lConsole + "&spcId=" + m.group(1);
        String szSockets = SETTINGS + "ports/spc/spc-sockets.do";
        assertTrue(browser.get(SETTINGS + "ports/spc/spc-settings.do?" + szSpc).body.contains("spc-sockets.do?oid=" + m_lConsole + "&amp;spcId=" + szId));
        // Group 1 is socket 2's checkbox value, which starts with "2-", and group 2 the unit on
        // it; the socket must be On before the test switches it.
        m = Pattern.compile("value=\"(2-[^\"]*)\"/></td><td><a [^>]*>Socket 2</a></td><td>outlet-2</td><td>([^<]+)</td><td></td><td>On</td>")
            .matcher(browser.get(szSockets + "?" + szSpc).body);
        assertTrue(m.find());
        // The post returns the sockets page, where socket 2 must now be Off with the same unit and
        // socket 3 still On.
        Page page = browser.post(szSockets, "oid", "" + m_lConsole, "spcId", szId, "action", "off", "oids", m.group(1));
        assertTrue(page.body, page.body.contains(">Socket 2</a></td><td>outlet-2</td><td>" + m.group(2) + "</td><td></td><td>Off</td>"));
        assertTrue(page.body, Pattern.compile(">Socket 3</a></td><td>outlet-3</td><td>[^<]+</td><td></td><td>On</td>").matcher(page.body).find());

        // Group 1 is socket 3's settings link and group 2 its unit, kept to check that the row
        // keeps it after the rename.
        m = Pattern.compile("href=\"/dsview(/[^\"]*spc-socket-settings\\.do[^\"]*)\">Socket 3</a></td><td>outlet-3</td><td>([^<]+)<").matcher(page.body);
        assertTrue(m.find());
        String szUnit3 = m.group(2);
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertEquals("outlet-3", value(page, "amp.name.value"));
        // The socketId posted is the one on the socket's settings page, so the name web-3 is given
        // to socket 3.
        browser.post(SETTINGS + "ports/spc/spc-socket-settings.do", "oid", "" + m_lConsole, "spcId", szId,
            "socketId", value(page, "socketId"), "amp.name.value", "web-3");
        assertTrue(browser.get(szSockets + "?" + szSpc).body.contains(">Socket 3</a></td><td>web-3</td><td>" + szUnit3 + "</td><td></td><td>On</td>"));
    }

    /**
     * Saves the configuration with the save wizard, restores it twice with each restart answer,
     * and checks that no user file is offered for restore yet.
     */
    @Test
    public void theConfigurationIsSavedAndRestoredAndAUserFileThatIsNoneRefused() throws Exception
    {
        Browser browser = signedIn();
        String szTools = "/protected/units/units/device/tools/";
        // the configuration saved asks for a restart once loaded (cpsRebootRequired yes), which the user declines
        m_appliance.getAgent().setValue("1.3.6.1.4.1.10418.2.2.11.5.0", new Integer32(2));
        // The wizard starts with a GET for file type 1 and then moves through welcome, description
        // and progress.
        browser.get(szTools + "save-app-config.do?unitOid=" + m_lConsole + "&fileType=1");
        browser.post(szTools + "save-app-config.do", step("welcome", "next"));
        browser.post(szTools + "save-app-config.do", step("getDescription", "next", "description", "before the move"));
        Page page = browser.post(szTools + "save-app-config.do", step("saveProgress", ""));
        // the saved file holds the console server's table, as its text
        String szPort2 = "1.3.6.1.4.1.10418.2.2.2.2.1.2.2";
        // The agent's stored config.txt must hold the console server's value for port 2 as a line
        // of the form "oid = s:srv-2".
        assertTrue(new String(m_appliance.getAsmp().getFile("config.txt"), "UTF-8").contains(szPort2 + " = s:srv-2\n"));
        // restored twice: the restart declined, then the appliance restarted at once (its Control feature's RebootAndWait)
        for (String[] aszAnswer : new String[][] { { "Do not restart the appliance now", "The file was restored; the appliance uses it once it restarts." },
            { "Restart the appliance now", "The file was restored and the appliance restarted." } })
        {
            // Port 2's value is changed before each restore, so only the restore can bring srv-2
            // back.
            m_appliance.getAgent().setValue(szPort2, new OctetString("moved"));

            page = TestServer.restored(browser, m_lConsole, "before the move", aszAnswer[0]);
            assertTrue(page.body, page.body.contains(aszAnswer[1]));
            assertEquals("srv-2", m_appliance.getAgent().getValue(szPort2).toString());
        }

        // no user file is saved yet
        page = browser.get(szTools + "restore-app-config.do?unitOid=" + m_lConsole + "&fileType=2");
        assertTrue(page.body, page.body.contains("No user files are saved for this appliance."));
    }

    /**
     * Renames the device on port 3 from the console server's connections list, then checks that a
     * name already in use is refused and the earlier name stays.
     */
    @Test
    public void aDeviceOnAPortIsRenamedFromTheConnectionsAndANameInUseRefused() throws Exception
    {
        Browser browser = signedIn();
        String szList = "/protected/units/units/device/appliance-connections.do";
        assertTrue(browser.get("/protected/units/units/device/appliance-overview.do?oid=" + m_lConsole).body.contains(szList.substring(1) + "?oid=" + m_lConsole));
        Page page = browser.get(szList + "?oid=" + m_lConsole);
        // a connection's link renames the units on its path: the console server and the device on port 3
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*appliance-rename\\.do[^\"]*)\">cps810 \\[3\\]&gt; ([^<]*)<").matcher(page.body);
        assertTrue(page.body, m.find());
        String szRename = m.group(1).replace("&amp;", "&");
        // The new name alternates between db-3 and srv-3, so it always differs from the current
        // one.
        String szName = m.group(2).equals("db-3") ? "srv-3" : "db-3";
        page = browser.get(szRename);
        assertEquals(m.group(2), value(page, "renameInfo[1].name"));
        // The oids value is cut from the rename link's query (the replaceAll keeps only that
        // parameter) and decoded. In aszPost, index 9 holds the device's oid and index 11 its new
        // name.
        String[] aszPost = { "oid", "" + m_lConsole, "oids", URLDecoder.decode(szRename.replaceAll(".*oids=([^&]*).*", "$1"), "UTF-8"),
            "renameInfo[0].oid", value(page, "renameInfo[0].oid"), "renameInfo[0].name", value(page, "renameInfo[0].name"),
            "renameInfo[1].oid", value(page, "renameInfo[1].oid"), "renameInfo[1].name", szName };
        browser.post("/protected/units/units/device/appliance-rename.do", aszPost);
        assertEquals(szName, Unit.find(Long.parseLong(aszPost[9])).getName());

        // the name of the device on port 4 is in use
        aszPost[11] = "srv-4";
        page = browser.post("/protected/units/units/device/appliance-rename.do", aszPost);
        assertTrue(page.body, page.body.contains("<li>Name must be unique.</li>"));
        assertEquals(szName, Unit.find(Long.parseLong(aszPost[9])).getName());
    }

    /**
     * Stores a firmware image through the upload wizard after two refused uploads, flashes it with
     * the console server's firmware tool, and waits for the new version and then for the task to
     * finish.
     */
    @Test
    public void anImageStoredOnTheFirmwarePageUpgradesTheConsoleServer() throws Exception
    {
        Browser browser = signedIn();
        String szUpload = "/protected/system/files/firmware/upload-firmware-wizard.do";
        String szImage = image("7", "3.2.0.1");
        // an image changed after its header was written, and one of a family no unit type has, are refused
        browser.get(szUpload);
        // The appended text changes the content after its SHA-256 digest was put in the header, so
        // the upload must be refused.
        Page page = browser.upload(szUpload, "fileToImport", "cps810.img", szImage + "changed", step("file", "next", "name", "CPS810 3.2"));
        assertTrue(page.body, page.body.contains("<li>The firmware file could not be added.</li>"));
        browser.get(szUpload);
        // Family 99 must be refused, with the message that no add-on handles the file.
        page = browser.upload(szUpload, "fileToImport", "other.img", image("99", "3.2.0.1"), step("file", "next", "name", "CPS810 3.2"));
        assertTrue(page.body, page.body.contains("<li>No add-on that handles this firmware file is loaded.</li>"));
        browser.get(szUpload);
        browser.upload(szUpload, "fileToImport", "cps810.img", szImage, step("file", "next", "name", "CPS810 3.2"));

        // the console server's firmware tool: its versions, the image, the task's name; the task runs now
        String szWizard = "/protected/units/units/device/tools/update-flash-firmware.do";
        assertTrue(browser.get("/protected/units/units/device/appliance-overview.do?oid=" + m_lConsole).body.contains(szWizard.substring(1) + "?unitOid=" + m_lConsole));
        browser.get(szWizard + "?unitOid=" + m_lConsole);
        page = browser.post(szWizard, step("getCurrentVersions", ""));
        Matcher m = Pattern.compile("name=\"pickBox\" value=\"([0-9]+)\"\\s+onclick=\"pickChanged\\(\\)\"/></td><td>CPS810 3.2 \\(3.2.0.1\\)</td>").matcher(page.body);
        assertTrue(page.body, page.body.contains("<td>3.1.0.12</td>") && m.find());
        page = browser.post(szWizard, step("selectFlashFiles", "next", "selectedFlashFiles", m.group(1)));
        // the task name's page makes the task with its Next
        assertTrue(page.body, page.body.contains("value='taskName'") && page.body.contains("wizardNavigate('next')")
            && page.body.contains("name=\"name\""));
        page = browser.post(szWizard, step("taskName", "next", "name", "CPS810 3.2"));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // the appliance flashes it, and its versions page shows the image's version
        String szVersions = SETTINGS + "versions/view-versions.do?oid=" + m_lConsole;
        // Waits up to 60 s, fetching the versions page once a second, until the new version
        // appears.
        long lEnd = System.currentTimeMillis() + 60000;
        while (!(page = browser.get(szVersions)).body.contains("<td>3.2.0.1</td>") && System.currentTimeMillis() < lEnd)
        {
            Thread.sleep(1000);
        }
        assertTrue(page.body, page.body.contains("<td>application</td><td>3.2.0.1</td>"));
        // then the task restarts the console server and waits for it to answer again
        m = Pattern.compile("task-results.do\\?oid=(\\d+)\">CPS810 3.2<").matcher(browser.get("/protected/system/tasks/tasks-list.do").body);
        assertTrue(m.find());
        // Polls the task's results for up to 120 s; page still holds the versions page at the
        // first check, so results are fetched at least once.
        for (int n = 0; n < 120 && !page.body.contains("The firmware update is complete."); n++)
        {
            Thread.sleep(1000);
            page = browser.get("/protected/system/tasks/task-results.do?oid=" + m.group(1));
        }
        assertTrue(page.body, page.body.contains("The firmware update is complete."));
    }

    /** a firmware image of the product family for the console server (FlashFileHeader's layout) */
    public static String image(String szFamily, String szVersion) throws Exception
    {
        // The content is one line naming the version; its digest goes into the header.
        String szContent = "CPS810 application " + szVersion + "\n";
        // SHA-256 is taken over the content's UTF-8 bytes only, so any change after the header,
        // like the "changed" suffix above, no longer matches it.
        byte[] abyDigest = MessageDigest.getInstance("SHA-256").digest(szContent.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as positive, and %064x pads it with zeros to
        // 64 hex digits; without padding, a digest whose first byte is 0 would print only 62.
        return "FLASHFILE " + szFamily + " 2 0 " + szVersion + " 2026-12-13T05:00:00Z us eng "
            + String.format("%064x", new BigInteger(1, abyDigest)) + "\n" + szContent;
    }

    /** the unit on the console server's port */
    private static long onPort(int nPort) throws Exception
    {
        // The placeholders are bound in order to the console server's id and the port. get(0)
        // throws when the port has no connection, and the first match is used when there are
        // several.
        return ((UnitConnection) UnitConnection.findAll("m_lUserSideUnitId = ? AND m_nUserPort = ?",
            new Object[] { new Long(m_lConsole), new Integer(nPort) }).get(0)).getTargetSideUnitId();
    }

    /**
     * Removes the serial connection of the device on port 7 and checks that a list with an id that
     * is not a number removes nothing.
     */
    @Test
    public void aDevicesConnectionIsTakenFromItButNotWithAnOidThatIsNoNumber() throws Exception
    {
        Browser browser = signedIn();
        long lTarget = onPort(7);
        String szList = "/protected/units/units/device/connection.do";
        assertTrue(browser.get("/protected/units/units/device/overview.do?oid=" + lTarget).body.contains(szList.substring(1) + "?oid=" + lTarget));
        Page page = browser.get(szList + "?oid=" + lTarget);
        // The captured id is that of the serial connection row "cps810 [7]> srv-7", and the page
        // must offer the delete action.
        Matcher m = Pattern.compile("name=\"sel\" value=\"([0-9]+)\"/></td><td>cps810 \\[7\\]&gt; srv-7</td><td>Serial</td>").matcher(page.body);
        assertTrue(page.body, m.find() && page.body.contains("listOperation(&#039;_DELETE&#039;)"));
        // a list of connections with one that is no number: none is taken
        page = browser.post(szList, "oid", "" + lTarget, "action", "_DELETE", "oids", m.group(1) + ",x");
        assertTrue(page.body, page.body.contains("<li>A database error occurred.</li>"));
        assertTrue(browser.get(szList + "?oid=" + lTarget).body.contains("cps810 [7]&gt; srv-7"));
        // the connection stays on the console server's port without the device
        page = browser.post(szList, "oid", "" + lTarget, "action", "_DELETE", "oids", m.group(1));
        assertFalse(page.body, page.body.contains("cps810 [7]"));
        assertTrue(browser.get("/protected/units/units/device/appliance-connections.do?oid=" + m_lConsole).body.contains(">cps810 [7]&gt; </a>"));
    }

    /**
     * Adds a VNC service to the device on port 8 through the add-service wizard, then changes its
     * TCP port and its action on problems.
     */
    @Test
    public void aDevicesServiceIsAddedAndItsPortChanged() throws Exception
    {
        Browser browser = signedIn();
        long lTarget = onPort(8);
        String szList = "/protected/units/units/device/services-list.do?oid=" + lTarget;
        String szWizard = "/protected/units/units/device/add-service-wizard.do";
        assertTrue(browser.get("/protected/units/units/device/overview.do?oid=" + lTarget).body.contains(szList.substring(1)));
        assertTrue(browser.get(szList).body.contains(szWizard + "?oid=" + lTarget));
        browser.get(szWizard + "?oid=" + lTarget);
        browser.post(szWizard, step("procedure", "next", "tdAddress", "127.0.0.208", "doDiscovery", "1"));
        browser.post(szWizard, step("determine", ""));
        browser.post(szWizard, step("select-services", "next", "selectedservices", "2"));
        browser.post(szWizard, step("save", ""));
        // Group 1 is the service's view path and group 2 its id; the list must show VNC on 5900.
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*service-view\\.do\\?oid=([0-9]+))\">VNC</a></td><td>5900<").matcher(browser.get(szList).body);
        assertTrue(m.find());
        assertEquals("5900", value(browser.get(m.group(1)), "tcpPort"));
        // Port 5901 and action 1 are posted, and both must be read back from the service's page.
        browser.post("/protected/units/units/device/service-view.do", "oid", m.group(2), "actionOnServiceProblem", "1", "tcpPort", "5901");
        Page page = browser.get(m.group(1));
        assertEquals("5901", value(page, "tcpPort"));
        assertEquals("1", value(page, "actionOnServiceProblem"));
    }

    /**
     * Records that the console server runs on the device on port 5, then checks that the wizard no
     * longer offers that device.
     */
    @Test
    public void theConsoleServerIsSaidToRunOnAUnitOnce() throws Exception
    {
        Browser browser = signedIn();
        String szList = "/protected/units/units/device/appliance-connections.do?oid=" + m_lConsole;
        String szWizard = "/protected/units/units/device/addRelationConnection.do";
        assertTrue(browser.get(szList).body.contains(szWizard + "?oid=" + m_lConsole));
        Page page = browser.get(szWizard + "?oid=" + m_lConsole);
        // The device's id is used both as the choice posted and to find its row on the wizard
        // page.
        String szServer = "" + onPort(5);
        assertTrue(page.body, page.body.contains("name=\"selectedUnit\" value=\"" + szServer + "\"/></td><td>srv-5<"));
        page = browser.post(szWizard, step("select", "next", "selectedUnit", szServer));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // The connections list must show the new "Runs on" connection to srv-5.
        assertTrue(browser.get(szList).body.contains(">cps810 [Runs on]&gt; srv-5</a></td><td>Runs on</td>"));
        // a unit that something already runs on is not offered again
        page = browser.get(szWizard + "?oid=" + m_lConsole);
        // Opening the wizard again stays on the select page, and the device's id must be gone from
        // it.
        assertTrue(page.body, page.body.contains("name='wizardPage' value='select'") && !page.body.contains("value=\"" + szServer + "\""));
    }

    /**
     * Enables command line PPP with both addresses, then disables it while posting another local
     * address.
     */
    @Test
    public void theCommandLinePppIsSwitchedOnWithItsAddressesAndOffWithoutThem() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "cli/cli-ppp.do";
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lConsole).body.contains(szPage.substring(1) + "?oid=" + m_lConsole));
        browser.post(szPage, "oid", "" + m_lConsole, "amp.cliPppControl.value", "enabled",
            "amp.cliPppLocalAddress.value", "10.1.0.1", "amp.cliPppRemoteAddress.value", "10.1.0.2");
        // After enabling, the agent holds 1 in the control entry and the remote address in its own
        // entry.
        assertEquals("1", m_appliance.getAgent().getValue(CPS + "13.1.0").toString());
        assertEquals("10.1.0.2", m_appliance.getAgent().getValue(CPS + "13.3.0").toString());

        // switched off, only the link's control is written: the addresses stay
        browser.post(szPage, "oid", "" + m_lConsole, "amp.cliPppControl.value", "disabled",
            "amp.cliPppLocalAddress.value", "10.9.9.9", "amp.cliPppRemoteAddress.value", "10.1.0.2");
        assertEquals("2", m_appliance.getAgent().getValue(CPS + "13.1.0").toString());
        assertEquals("10.1.0.1", m_appliance.getAgent().getValue(CPS + "13.2.0").toString());
    }

    @Test
    public void theNfsServerIsSetAndAnAddressForAllRefusedAndItsFailuresShown() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "nfs/nfs.do";
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lConsole).body.contains(szPage.substring(1) + "?oid=" + m_lConsole));
        browser.post(szPage, "oid", "" + m_lConsole, "amp.nfsControl.value", "enabled", "amp.nfsAddress.value", "127.0.0.41",
            "amp.nfsFileUpdateType.value", "daily");
        // The address and the update type (2 after "daily") must be on the agent once the post
        // returns.
        assertEquals("127.0.0.41", m_appliance.getAgent().getValue(CPS + "12.2.0").toString());
        assertEquals("2", m_appliance.getAgent().getValue(CPS + "12.3.0").toString());

        // The broadcast address must be refused with its message while the agent keeps 127.0.0.41.
        Page page = browser.post(szPage, "oid", "" + m_lConsole, "amp.nfsControl.value", "enabled",
            "amp.nfsAddress.value", "255.255.255.255", "amp.nfsFileUpdateType.value", "daily");
        assertTrue(page.body, page.body.contains("NFS server address is not a valid IP address."));
        assertEquals("127.0.0.41", m_appliance.getAgent().getValue(CPS + "12.2.0").toString());

        // the appliance's failures by their texts, not the flags that steer the page
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(2));
        m_appliance.getAgent().setValue(CPS + "12.5.0", new Integer32(2));
        page = browser.get(szPage + "?oid=" + m_lConsole);
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(1));
        m_appliance.getAgent().setValue(CPS + "12.5.0", new Integer32(1));
        // (?s) lets . span line breaks, so the pattern can find the selected nfsMountError option
        // anywhere in the page.
        assertTrue(page.body, page.body.matches("(?s).*<th>Last failure</th><td><select name=\"amp.nfsFailure1.value\"[^>]*><option value=\"nfsMountError\" selected.*")
            && !page.body.contains("First failure"));
    }

    /**
     * Switches on the data log on the NFS server for port 3 with a file name, checking how
     * failures are shown before and after the change.
     */
    @Test
    public void aPortsDataLogIsKeptOnTheNfsServer() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "ports/view-ports-nfs.do";
        String szPort = "?oid=" + m_lConsole + "&portId=3";
        // The link on the port's general page writes & as &amp;, so the query is escaped the same
        // way before it is searched.
        assertTrue(browser.get(SETTINGS + "ports/view-ports-general.do" + szPort).body.contains(szPage.substring(1) + szPort.replace("&", "&amp;")));
        // the appliance's failures by their texts, not the flags that steer the page
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(3));
        Page page = browser.get(szPage + szPort);
        assertTrue(page.body, page.body.contains("<th>Data log on the NFS server enabled</th><td>No</td></tr>")
            && page.body.contains("<th>Last failure</th>") && !page.body.contains("First failure") && !page.body.contains("Second failure"));

        page = browser.post(szPage, "oid", "" + m_lConsole, "portId", "3", "amp.nfsPortHistoryControl.value", "enabled",
            "amp.nfsPortHistoryFileName.value", "rack-3.log");
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(1));
        assertTrue(page.body, page.body.contains("<th>Data log on the NFS server enabled</th><td>Yes</td></tr>") && !page.body.contains("First failure"));
        // The port's entries, indexed by port 3, must hold 1 for enabled and the posted file name.
        assertEquals("1", m_appliance.getAgent().getValue(CPS + "2.2.1.11.3").toString());
        assertEquals("rack-3.log", m_appliance.getAgent().getValue(CPS + "2.2.1.12.3").toString());
    }

    /**
     * Reaches the data logging files page from the console server's overview and from the overview
     * of the device on port 3.
     */
    @Test
    public void theDataLogFilesOfTheConsoleServerAndOfADeviceOnItsPortAreReachedFromTheirPages() throws Exception
    {
        Browser browser = signedIn();
        for (String szPage : new String[] { "appliance-overview.do?oid=" + m_lConsole, "overview.do?oid=" + onPort(3) })
        {
            // The link's oid is not checked against the page's unit; it only has to be present on
            // each overview.
            Matcher m = Pattern.compile("href=\"/dsview(/protected/units/units/device/data-logging-session\\.do\\?oid=\\d+)\"")
                .matcher(browser.get("/protected/units/units/device/" + szPage).body);
            assertTrue(szPage, m.find());
            Page page = browser.get(m.group(1));
            assertTrue(page.body, page.body.contains("<h2 class=\"title\">Data logging files &#8212; ") && !page.body.contains("<div class=\"error\"><ul>"));
            // its columns under their texts, and no flag of the unit's kind
            assertTrue(page.body, page.body.contains("<th>File</th><th>Server</th><th>Created</th><th>Type</th>") && !page.body.contains("Session type"));
        }
    }

    /**
     * Checks the power device's input feeds list, its refusal for an older MIB, and renames feed-B
     * with a new alarm threshold.
     */
    @Test
    public void anInputFeedOfThePowerDeviceIsRenamedAndGetsAnotherAlarmThreshold() throws Exception
    {
        Browser browser = signedIn();
        String szSpc = SETTINGS + "ports/spc/";
        Matcher m = Pattern.compile("spc-settings\\.do\\?spcId=([^&\"]*)").matcher(browser.get(szSpc + "view-spcs.do?oid=" + m_lConsole).body);
        assertTrue(m.find());
        String szId = URLDecoder.decode(m.group(1), "UTF-8");
        String szFeeds = szSpc + "spc-input-feeds.do";
        // the device's input feeds beside its settings and sockets, their load in amperes
        assertTrue(browser.get(szSpc + "spc-settings.do?oid=" + m_lConsole + "&spcId=" + m.group(1)).body
            .contains(szFeeds.substring(1) + "?oid=" + m_lConsole + "&amp;spcId=" + szId));
        Page page = browser.get(szFeeds + "?oid=" + m_lConsole + "&spcId=" + m.group(1));
        // feed-A's row must show these values in this cell order.
        assertTrue(page.body, page.body.contains(">feed-A</a></td><td>1.5</td><td>20</td><td>310</td><td>80</td>"));
        // a console server of an older MIB (major version 2) has none
        m_appliance.getAgent().setValue(CPS + "1.3.0", new Integer32(2));
        String szOlder = browser.get(szFeeds + "?oid=" + m_lConsole + "&spcId=" + m.group(1)).body;
        m_appliance.getAgent().setValue(CPS + "1.3.0", new Integer32(3));
        assertTrue(szOlder, szOlder.contains("This operation is not supported for power devices of other vendors."));
        // The feed-B link is taken from the page read with version 3, not from the refused one.
        m = Pattern.compile("href=\"/dsview(/[^\"]*spc-input-feed-settings\\.do[^\"]*)\">feed-B<").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertEquals("feed-B", value(page, "amp.name.value"));
        assertTrue(page.body, page.body.contains("<td>1.0</td>"));
        // The inputFeedId posted is the one on feed-B's settings page; the name and threshold must
        // then be found on the agent under feed 2 of port 6.
        browser.post(szSpc + "spc-input-feed-settings.do", "oid", "" + m_lConsole, "spcId", szId,
            "inputFeedId", value(page, "inputFeedId"), "amp.name.value", "feed-C", "amp.alarmThreshold.value", "70");
        assertEquals("feed-C", m_appliance.getAgent().getValue(CPS + "9.3.1.2.6.2").toString());
        assertEquals("70", m_appliance.getAgent().getValue(CPS + "9.3.1.6.6.2").toString());
    }

    /**
     * Uses the power devices wizard to find nothing to remove on port 1, add the device cabled
     * there, open its overview from the units list, and remove it again, deleting the units left
     * on its sockets.
     */
    @Test
    public void aPowerDeviceIsAddedOnAPortAndRemovedButNoneFromAPortWithout() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/units/units/device/tools/pmdmanagement-appliance.do";
        String szList = SETTINGS + "ports/spc/view-spcs.do?oid=" + m_lConsole;
        assertTrue(browser.get("/protected/units/units/device/appliance-overview.do?oid=" + m_lConsole).body.contains(szWizard.substring(1) + "?unitOid=" + m_lConsole));
        // port 1 is a standard port: no power device to remove
        browser.get(szWizard + "?unitOid=" + m_lConsole + "&navSource=default");
        browser.post(szWizard, step("selectAction", "next", "actionChoosen", "1"));
        browser.post(szWizard, step("selectParameters", "next", "selectedPmdType", "1", "selectedPort", "1"));
        Page page = browser.post(szWizard, step("contactProgress", ""));
        assertTrue(page.body, page.body.contains("<li>No power devices were found.</li>"));

        // the SPC cabled to port 1 added: the port becomes an SPC port, and the list shows it
        browser.get(szWizard + "?unitOid=" + m_lConsole + "&navSource=default");
        // Action 0 adds the device: the wizard contacts it, discovers it, and takes options that
        // allow a repeated name and add power connections.
        browser.post(szWizard, step("selectAction", "next", "actionChoosen", "0"));
        browser.post(szWizard, step("selectParameters", "next", "selectedPmdType", "1", "selectedPort", "1"));
        browser.post(szWizard, step("contactProgress", ""));
        browser.post(szWizard, step("discoverProgress", ""));
        page = browser.post(szWizard, step("selectOptions", "next", "discoverAllowSameName", "true", "addTdPowerConn", "true"));
        // the changes by the wizard's columns, as texts
        assertTrue(page.body, page.body.contains("<tr><th>Port</th><th>Detected change</th><th>Resynchronization action</th></tr>")
            && page.body.contains("<td>Add srv-1 with 2 connections</td>") && !page.body.contains("connectionColumns"));
        browser.post(szWizard, step("showChanges", "next"));
        page = browser.post(szWizard, step("saveChanges", ""));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // After saving, port 1's entry on the agent must hold 2; after the removal below it holds
        // 1 again.
        assertEquals("2", m_appliance.getAgent().getValue(CPS + "2.2.1.3.1").toString());
        page = browser.get(szList);
        // The device is listed as spc-1 with its unit named srv-1~1, because the options allowed a
        // name that is already in use.
        assertTrue(page.body, page.body.contains(">spc-1</a></td><td>srv-1~1</td><td>Online</td><td>PM8</td><td>1.3.0</td><td>1.2</td><td>2</td>"));
        // its overview, from the units list: the navigation sends it on to the power device's own page
        page = browser.get("/protected/units/units/view-units.do?view=units.0.all");
        Matcher m = Pattern.compile("<a href=\"/dsview([^\"]*oid=\\d+)\">srv-1~1</a>").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1));
        // The unit's overview answers with a redirect (302), and following it must reach the power
        // device's page with no error shown.
        assertTrue(page.body, page.status == 302);
        page = browser.follow(page);
        assertTrue(page.body, page.body.contains("<div class=\"error\"></div>") && page.body.contains("<th>Name</th><td>srv-1~1</td>"));

        // and removed: the port is a standard one again
        browser.get(szWizard + "?unitOid=" + m_lConsole + "&navSource=default");
        browser.post(szWizard, step("selectAction", "next", "actionChoosen", "1"));
        browser.post(szWizard, step("selectParameters", "next", "selectedPmdType", "1", "selectedPort", "1"));
        browser.post(szWizard, step("contactProgress", ""));
        browser.post(szWizard, step("discoverProgress", ""));
        browser.post(szWizard, step("showChanges", "next"));
        page = browser.post(szWizard, step("saveChanges", ""));
        // the units of its sockets, left without a connection, are listed to be deleted
        assertTrue(page.body, page.body.contains("<th>Target devices without a connection</th><td>plug-1, plug-2</td>"));
        // The deletion choice is posted back with the value the page offered.
        page = browser.post(szWizard, step("deleteUnits", "next", "deleteTdsWithoutConn", value(page, "deleteTdsWithoutConn")));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        assertEquals("1", m_appliance.getAgent().getValue(CPS + "2.2.1.3.1").toString());
        assertFalse(browser.get(szList).body.contains(">spc-1</a>"));
    }
}
