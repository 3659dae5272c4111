package com.valtarex.dsview.server.action.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valtarex.dsview.server.TestServer.signedIn;
import static com.valtarex.dsview.server.TestServer.step;
import static com.valtarex.dsview.server.TestServer.value;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.standin.ApplianceAgent;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;

/**
 * The port groups and serial-over-LAN ports of a console manager through HTTP, signed in as the
 * first administrator: a CCM (the appliance stand-in's ccm.properties) that the add-unit wizard
 * adds, its groups' ports and users, a group of ports added, its SoL ports added, connected, deleted and set, its
 * administrator's account, its configuration saved and restored with a restart.
 */
public class UnitsConsoleManagerIT
{
    /**
     * Path prefix shared by the port, port-group and SoL pages, with both slashes kept so a page
     * name can be appended directly.
     */
    private static final String PORTS = "/protected/units/units/device/appliancesettings/ports/";

    private static final String ADDRESS = "127.0.0.160";

    private static ApplianceAgent m_agent;

    /**
     * Object id the server gave the added console manager, sent as oid or unitOid in every
     * request.
     */
    private static long m_lCcm;

    /**
     * Runs once before any test, so all tests see the same unit and agent state.
     */
    @BeforeClass
    public static void addTheConsoleManager() throws Exception
    {
        // The transaction manager it returns is needed by the add-unit wizard below.
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        m_agent = TestServer.appliance(ADDRESS, "ccm.properties");
        // The argument "55" and false go to the wizard helper as given; the returned value is the
        // unit's object id.
        m_lCcm = TestServer.addedWithTheWizard(tzm, ADDRESS, "55", false);
    }

    @AfterClass
    public static void stopTheConsoleManager() throws Exception
    {
        TestServer.stop(m_agent);
    }

    /** the value the console manager's SNMP agent holds at the object (below the CCM MIB's management group) */
    private static String held(String szObject)
    {
        return String.valueOf(m_agent.getAgent().getValue("1.3.6.1.4.1.10418.13.2." + szObject));
    }

    @Test
    public void aGroupsPortsAreListedAndOneTakenOut() throws Exception
    {
        Browser browser = signedIn();
        Page page = browser.get("/protected/units/units/device/appliancesettings/network/network.do?oid=" + m_lCcm);
        // Dropping the leading slash lets the check match the link whether the page writes it
        // relative or absolute.
        assertTrue(page.body, page.body.contains(PORTS.substring(1) + "port-group-list.do?oid=" + m_lCcm));
        page = browser.get(PORTS + "port-group-list.do?oid=" + m_lCcm);
        // The query's ampersands appear escaped as &amp; because the link sits inside the page's
        // HTML.
        assertTrue(page.body, page.body.contains("view-port-group-targets.do?groupName=lab&amp;groupType=internal&amp;oid=" + m_lCcm));
        // the group's serial port and SoL port
        page = browser.get(PORTS + "view-port-group-targets.do?oid=" + m_lCcm + "&groupName=lab&groupType=internal");
        assertTrue(page.body, page.body.contains(">con-1<") && page.body.contains(">bmc-9<"));
        // the SoL port taken out: the group command keeps the other
        browser.post(PORTS + "view-port-group-targets.do", "oid", "" + m_lCcm, "groupName", "lab", "groupType", "internal",
            "action", "DELETE", "oids", "9");
        // Read at once after the post, because other tests write the same group objects and the
        // agent keeps only the last value.
        assertEquals("3", held("14.2.1.0"));
        assertEquals("lab", held("14.2.2.0"));
        // Only port 1 is left in the group after port 9 is posted for deletion.
        assertEquals("1", held("14.2.4.0"));
    }

    @Test
    public void aGroupsUsersAreOpenedFromItsNavigationAndOneTakenOut() throws Exception
    {
        Browser browser = signedIn();
        String szUsers = PORTS + "view-port-group-users.do";
        Page page = browser.get(PORTS + "view-port-group-targets.do?oid=" + m_lCcm + "&groupName=lab&groupType=internal");
        String szLink = szUsers + "?oid=" + m_lCcm + "&amp;groupName=lab&amp;groupType=internal";
        // The link is built escaped so it can be found in the page, then unescaped below to be
        // requested.
        assertTrue(page.body, page.body.contains(szLink.substring(1)));
        // the users in the group (oper); one taken out of it keeps the user's other groups (none)
        page = browser.get(szLink.replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains("name=\"sel\" value=\"oper\"/></td><td>oper</td>"));
        // The hidden fields are echoed from the fetched page, so the post names the same unit and
        // group that page showed.
        browser.post(szUsers, "oid", value(page, "oid"), "groupName", value(page, "groupName"), "groupType", value(page, "groupType"),
            "action", "DELETE", "oids", "oper");
        assertEquals("oper", held("11.2.2.0"));
        // The user belonged to no other group, so the groups object is left empty.
        assertEquals("", held("11.2.8.0"));
    }

    @Test
    public void theAdministratorsAccountIsOpenedFromTheAccountsAndSaved() throws Exception
    {
        Browser browser = signedIn();
        String szAccounts = "/protected/units/units/device/appliancesettings/accounts/";
        String szPage = szAccounts + "modify-local-user-settings.do";
        Page page = browser.get(szAccounts + "view-local-accounts.do?oid=" + m_lCcm);
        assertTrue(page.body, page.body.contains(szPage.substring(1) + "?name=admin&amp;oid=" + m_lCcm));
        page = browser.get(szPage + "?name=admin&oid=" + m_lCcm);
        assertEquals("1", value(page, "amp.preemptionLevel.value"));
        // Every field but the preemption level is posted back as the page showed it, so only that
        // level changes.
        browser.post(szPage, "oid", value(page, "oid"), "name", value(page, "name"), "newName", value(page, "newName"),
            "password", value(page, "password"), "amp.accessLevel.value", "administrator", "amp.preemptionLevel.value", "2");
        // Both objects at index 1 read "2"; only the preemption level was changed on the form.
        assertEquals("2", held("11.1.1.4.1"));
        assertEquals("2", held("11.1.1.5.1"));
    }

    @Test
    public void portsAreAddedToAGroupButNotToOneRemoved() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = PORTS + "add-entities-to-group-wizard.do";
        Page page = browser.get(PORTS + "view-port-group-targets.do?oid=" + m_lCcm + "&groupName=web&groupType=internal");
        assertTrue(page.body, page.body.contains("<th>Name</th></tr>") && page.body.contains("value=\"2\"/></td><td>con-2</td>"));
        assertTrue(page.body, page.body.contains(szWizard.substring(1) + "?groupName=web&amp;groupType=internal&amp;oid=" + m_lCcm));
        // The wizard is opened with the unit and group before its steps are posted, because the
        // step posts carry neither.
        browser.get(szWizard + "?oid=" + m_lCcm + "&groupName=web&groupType=internal");
        // the serial and SoL ports are offered
        page = browser.post(szWizard, step("welcome", "next"));
        assertTrue(page.body, page.body.contains("con-8") && page.body.contains("bmc-9"));
        // The entities are chosen by name; the agent receives their port numbers, so con-2 and
        // bmc-9 arrive as "2,9".
        page = browser.post(szWizard, step("addentities", "next", "selectedEntities", "con-2,bmc-9"));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        assertEquals("3", held("14.2.1.0"));
        assertEquals("web", held("14.2.2.0"));
        assertEquals("2,9", held("14.2.4.0"));

        // Opening the wizard for a group the appliance does not have shows a message instead of
        // the wizard.
        page = browser.get(szWizard + "?oid=" + m_lCcm + "&groupName=gone&groupType=internal");
        assertTrue(page.body, page.body.contains("The group gone has been removed."));
    }

    @Test
    public void aGroupOfPortsIsAddedButNotWithMorePortsThanItTakes() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = PORTS + "add-port-group-wizard.do";
        assertTrue(browser.get(PORTS + "port-group-list.do?oid=" + m_lCcm).body.contains(szWizard.substring(1) + "?oid=" + m_lCcm));
        browser.get(szWizard + "?oid=" + m_lCcm);
        browser.post(szWizard, step("welcome", "next"));
        // The group type is posted as "1" on this step, while the group pages name the type
        // internal.
        Page page = browser.post(szWizard, step("addname", "next", "groupName", "db", "groupType", "1"));
        // each port's box carries its name, which the boxes' field takes as a list
        assertTrue(page.body, page.body.contains("name=\"pickBox\" value=\"con-3\"") && page.body.contains("value=\"bmc-9\""));
        // a port may be in 4 groups, and a group takes 4 ports
        page = browser.post(szWizard, step("addinternal", "next", "selectedEntities", "con-3,con-4,con-5,con-6,bmc-9"));
        assertTrue(page.body, page.body.contains("No more than 4 entries can be selected."));
        // Two names fit, and the group is written with their port numbers, "3,9".
        page = browser.post(szWizard, step("addinternal", "next", "selectedEntities", "con-3,bmc-9"));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        assertEquals("2", held("14.2.1.0"));
        assertEquals("db", held("14.2.2.0"));
        assertEquals("3,9", held("14.2.4.0"));
    }

    @Test
    public void aSolPortIsAddedButNotUnderANameInUseAndFoundByAResyncAndOthersConnectedAndDeleted() throws Exception
    {
        Browser browser = signedIn();
        String szList = PORTS + "view-ports-sol.do";
        Page page = browser.get(PORTS + "view-ports.do?oid=" + m_lCcm);
        assertTrue(page.body, page.body.contains(szList.substring(1) + "?oid=" + m_lCcm));
        page = browser.get(szList + "?oid=" + m_lCcm);
        assertTrue(page.body, page.body.contains(">bmc-9<") && page.body.contains(">bmc-10<"));
        String szWizard = PORTS + "sol/add-sol-port-wizard.do";
        assertTrue(page.body, page.body.contains(szWizard.substring(1) + "?oid=" + m_lCcm));
        browser.get(szWizard + "?oid=" + m_lCcm);
        // the BMC password in a password box
        page = browser.post(szWizard, step("welcome", "next"));
        assertTrue(page.body, page.body.contains("<input type=\"password\" name=\"amp.bmcPassword.value\"") && !page.body.contains("type=\"text\" name=\"amp.bmcPassword"));
        // bmc-9 already exists on the console manager, so this step must be refused.
        page = browser.post(szWizard, step("addport", "next", "amp.name.value", "bmc-9", "amp.bmcIp.value", "127.0.0.167",
            "amp.bmcUser.value", "root", "amp.bmcPassword.value", "pw", "amp.telnetPort.value", "7011", "amp.timeOut.value", "10"));
        assertTrue(page.body, page.body.contains("Interface name must be unique."));
        // the numbers typed stay in their boxes, to be corrected there
        assertEquals("7011", value(page, "amp.telnetPort.value"));
        assertEquals("10", value(page, "amp.timeOut.value"));
        // The same fields with an unused name, bmc-11, go through.
        page = browser.post(szWizard, step("addport", "next", "amp.name.value", "bmc-11", "amp.bmcIp.value", "127.0.0.167",
            "amp.bmcUser.value", "root", "amp.bmcPassword.value", "pw", "amp.telnetPort.value", "7011", "amp.timeOut.value", "10"));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // the console manager's entity table has the new SoL port, with its BMC and telnet port
        assertEquals("1", held("5.1.1.5.11"));
        assertEquals("3", held("5.1.1.2.11"));
        assertEquals("127.0.0.167", held("7.1.1.3.11"));
        assertEquals("7011", held("7.1.1.6.11"));
        assertEquals("pw", held("7.1.1.5.11"));
        assertTrue(browser.get(szList + "?oid=" + m_lCcm).body.contains(">bmc-11<"));
        // a Resync of the console manager finds the new port by its name, and saves it as a target device
        String szResync = "/protected/units/units/device/tools/resync-appliance.do";
        assertTrue(browser.get("/protected/units/units/device/appliance-overview.do?oid=" + m_lCcm).body.contains(szResync.substring(1) + "?unitOid=" + m_lCcm));
        browser.get(szResync + "?unitOid=" + m_lCcm);
        // The Resync steps are posted in this order, some with an empty button, as the wizard
        // moves from one page to the next.
        browser.post(szResync, step("searchNetwork", ""));
        browser.post(szResync, step("selectOptions", "next"));
        page = browser.post(szResync, step("getChanges", ""));
        // The change list names the new port by its index, 11, and its name.
        assertTrue(page.body, page.body.contains("<tr><td>11</td><td>Add serial target device bmc-11</td></tr>"));
        browser.post(szResync, step("detectedChanges", "next"));
        page = browser.post(szResync, step("saveDetectedChanges", ""));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));

        // Port 10 is connected first so its later delete applies to a connected port.
        browser.post(szList, "oid", "" + m_lCcm, "action", "connect", "oids", "10");
        assertEquals("2", held("7.2.1.2.10"));
        page = browser.post(szList, "oid", "" + m_lCcm, "action", "delete", "oids", "10");
        // After the delete the agent has no value at that row, which held returns as "null".
        assertEquals("null", held("5.1.1.1.10"));
        assertTrue(page.body, !page.body.contains(">bmc-10<") && page.body.contains(">bmc-11<"));
        // a Resync after the delete removes the port's connection, and lists the unit left without one to delete
        browser.get(szResync + "?unitOid=" + m_lCcm);
        page = browser.post(szResync, step("searchNetwork", ""));
        // The two option boxes are posted with the values the search page offered, so the wizard's
        // defaults decide them.
        browser.post(szResync, step("selectOptions", "next", "removeOfflineConn", value(page, "removeOfflineConn"), "deleteTdsWithoutConn", value(page, "deleteTdsWithoutConn")));
        browser.post(szResync, step("getChanges", ""));
        browser.post(szResync, step("detectedChanges", "next"));
        page = browser.post(szResync, step("saveDetectedChanges", ""));
        assertTrue(page.body, page.body.contains("<th>Target devices without a connection</th><td>bmc-10</td>"));
        // Deleting the unit left without a connection finishes the wizard; the database query
        // below then confirms bmc-10 is gone.
        page = browser.post(szResync, step("deleteUnits", "next", "deleteTdsWithoutConn", value(page, "deleteTdsWithoutConn")));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        assertTrue(Unit.find(GlobalInjectService.getService(TransactionManager.class), "m_szName = ?", new Object[] { "bmc-10" }) == null);
    }

    @Test
    public void aSolPortsSettingsAreSetButNotABmcAddressThatIsNone() throws Exception
    {
        Browser browser = signedIn();
        String szPage = PORTS + "view-ports-sol-general.do";
        Page page = browser.get(PORTS + "view-ports-sol.do?oid=" + m_lCcm);
        assertTrue(page.body, page.body.contains(szPage.substring(1) + "?portId=9&amp;oid=" + m_lCcm));
        page = browser.get(szPage + "?oid=" + m_lCcm + "&portId=9");
        assertEquals("127.0.0.169", value(page, "amp.bmcIp.value"));
        // the BMC password in a password box that does not show it, beside its confirm box
        assertTrue(page.body, page.body.contains("<input type=\"password\" name=\"amp.bmcPassword.value\"") && !page.body.contains("calvin"));
        // the password stays unless its box is ticked
        page = browser.post(szPage, "oid", "" + m_lCcm, "portId", "9", "amp.bmcIp.value", "127.0.0.166", "amp.timeOut.value", "20",
            "amp.bmcPassword.value", "");
        assertEquals("20", value(page, "amp.timeOut.value"));
        assertEquals("20", held("7.1.1.7.9"));
        assertEquals("127.0.0.166", held("7.1.1.3.9"));
        assertEquals("calvin", held("7.1.1.5.9"));
        // 300 is above 255, so the address is refused and the agent keeps the last address set.
        page = browser.post(szPage, "oid", "" + m_lCcm, "portId", "9", "amp.bmcIp.value", "300.1.2.3");
        assertTrue(page.body, page.body.contains("<div class=\"error\"><ul><li>"));
        assertEquals("127.0.0.166", held("7.1.1.3.9"));
    }

    @Test
    public void aSolPortsAlertsAreShownAndSet() throws Exception
    {
        Browser browser = signedIn();
        String szPage = PORTS + "view-ports-sol-alerts.do";
        Page page = browser.get(PORTS + "view-ports-sol-general.do?oid=" + m_lCcm + "&portId=9");
        assertTrue(page.body, page.body.contains(szPage.substring(1) + "?oid=" + m_lCcm + "&amp;portId=9"));
        assertEquals("panic", value(browser.get(szPage + "?oid=" + m_lCcm + "&portId=9"), "alert1"));
        // All ten alert fields are posted; the eight empty ones must still be sent, as the form
        // posts them.
        browser.post(szPage, "oid", "" + m_lCcm, "portId", "9", "alert1", "panic", "alert2", "oops", "alert3", "", "alert4", "",
            "alert5", "", "alert6", "", "alert7", "", "alert8", "", "alert9", "", "alert10", "");
        // each alert ended by a zero byte
        assertEquals("70:61:6e:69:63:00:6f:6f:70:73:00:00", held("7.1.1.9.9"));
        // Reading the page back shows the second alert taken from the stored string.
        assertEquals("oops", value(browser.get(szPage + "?oid=" + m_lCcm + "&portId=9"), "alert2"));
    }

    @Test
    public void theConfigurationAndTheUsersAreSavedFromTheToolsAndTheConfigurationRestoredWithARestart() throws Exception
    {
        Browser browser = signedIn();
        String szTools = "/protected/units/units/device/tools/save-app-config.do";
        // the configuration saved asks for a restart once loaded (ccmRebootRequired yes)
        m_agent.getAgent().setValue("1.3.6.1.4.1.10418.13.2.13.5.0", new Integer32(2));
        // Both file types are saved, each under its own description, so the restore below can pick
        // the first by "saved 1".
        for (String szType : new String[] { "1", "2" })
        {
            assertTrue(browser.get("/protected/units/units/device/appliance-overview.do?oid=" + m_lCcm).body.contains(
                szTools.substring(1) + "?unitOid=" + m_lCcm + "&amp;fileType=" + szType));
            browser.get(szTools + "?unitOid=" + m_lCcm + "&fileType=" + szType);
            browser.post(szTools, step("welcome", "next"));
            browser.post(szTools, step("getDescription", "next", "description", "saved " + szType));
            // The save finishes on this step's post, which is sent with an empty button.
            Page page = browser.post(szTools, step("saveProgress", ""));
            assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        }
        String szRestore = "/protected/units/units/device/tools/restore-app-config.do";
        assertTrue(browser.get("/protected/units/units/device/appliance-overview.do?oid=" + m_lCcm).body.contains(
            szRestore.substring(1) + "?unitOid=" + m_lCcm + "&amp;fileType=1"));
        // The helper is given the unit, the saved file's description and the restart choice's
        // label; its returned page is checked below.
        Page page = TestServer.restored(browser, m_lCcm, "saved 1", "Restart the appliance now");
        assertTrue(page.body, page.body.contains("The file was restored and the appliance restarted."));
    }

    @Test
    public void thePowerDevicesWizardOffersTheManagersPorts() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/units/units/device/tools/pmdmanagement-appliance.do";
        assertTrue(browser.get("/protected/units/units/device/appliance-overview.do?oid=" + m_lCcm).body.contains(szWizard.substring(1) + "?unitOid=" + m_lCcm));
        Page page = browser.get(szWizard + "?unitOid=" + m_lCcm + "&navSource=default");
        // The action is posted as the first page offered it, so the wizard goes on with its
        // default action.
        page = browser.post(szWizard, step("selectAction", "next", "actionChoosen", value(page, "actionChoosen")));
        // The parameters page offers port 8 of the console manager as a choice.
        assertTrue(page.body, page.body.contains("name='wizardPage' value='selectParameters'") && page.body.contains("name=\"selectedPort\" value=\"8\"") && page.body.contains("<td>Port 8</td>"));
    }
}
