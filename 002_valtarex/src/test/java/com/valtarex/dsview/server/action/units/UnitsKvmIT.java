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
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.standin.ApplianceAgent;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * The pages of a KVM switch through HTTP, signed in as the first administrator: a DSR switch (the
 * appliance stand-in's dsr.properties, one of its servers behind a cascade switch, two behind a
 * Dell blade enclosure) that the add-unit wizard adds: its sessions, IQ adaptors, cascade switches
 * and target devices, the cascade switch's overview and the enclosure's switch keys, its local
 * accounts added and deleted, its users saved and restored, and its resync; and the toolbar of a
 * KVM session profile.
 */
public class UnitsKvmIT
{
    /**
     * the units' device pages, relative to the web application; SETTINGS and many test paths are
     * built on it
     */
    private static final String DEVICE = "/protected/units/units/device/";

    /**
     * the switch's settings pages below DEVICE; the tests pass the switch to them as oid
     */
    private static final String SETTINGS = DEVICE + "appliancesettings/";

    /**
     * started by addTheSwitch and stopped by stopTheSwitch; tests also write its values directly
     * to set up what the switch reports before a page reads it
     */
    private static ApplianceAgent m_agent;

    /**
     * the database oid of the switch's unit, found or added once in addTheSwitch and passed to the
     * pages as oid or unitOid
     */
    private static long m_lSwitch;

    @BeforeClass
    public static void addTheSwitch() throws Exception
    {
        // the transaction manager it returns serves both the lookup and the wizard below
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        m_agent = TestServer.appliance("127.0.0.111", "dsr.properties");
        // a unit already stored at the agent's address is reused, so the add-unit wizard runs only
        // when no unit has that address
        Unit unit = Unit.find(tzm, "m_szIpAddress = ?", new Object[] { "127.0.0.111" });
        m_lSwitch = unit != null ? unit.getOid() : TestServer.addedWithTheWizard(tzm, "127.0.0.111", "6", true);
    }

    @AfterClass
    public static void stopTheSwitch() throws Exception
    {
        // runs once after every test of the class, so the same agent serves them all
        TestServer.stop(m_agent);
    }

    /** the value the switch's SNMP agent holds at the object (below the DSR MIB's management group) */
    private static String held(String szObject)
    {
        // the full identifier is the prefix plus szObject, e.g. held("18.1.0") reads
        // 1.3.6.1.4.1.10418.7.2.18.1.0; String.valueOf turns a null value into "null" instead of
        // throwing, and the tests compare this string form
        return String.valueOf(m_agent.getAgent().getValue("1.3.6.1.4.1.10418.7.2." + szObject));
    }

    /** the action a page's Save button posts: the one its script sets, else the form's own */
    private static String saved(Page page)
    {
        // matches the HTML-escaped href (quotes written as &#039;) of a link that submits the
        // first form; the optional part, when present, captures the action the script puts into
        // the form's action field before submitting
        Matcher m = Pattern.compile("href=\"javascript:(?:document\\.forms\\[0\\]\\.elements\\[&#039;action&#039;\\]\\.value = &#039;(\\w*)&#039;;\\s*)?document\\.forms\\[0\\]\\.submit\\(\\)\"").matcher(page.body);
        // a page without such a link fails here, with its body as the message
        assertTrue(page.body, m.find());
        // group 1 is null when the link only submits, and then the form's hidden action field,
        // read by value, is the action posted
        return m.group(1) != null ? m.group(1) : value(page, "action");
    }

    @Test
    public void theSwitchsPagesShowTextsAndValues() throws Exception
    {
        String szDevice = "/protected/units/units/device/";
        // the overview's raw labels, as UnitsDevicesIT.rawLabels collects them for the device
        // pages, are expected to form an empty list
        assertEquals("[]", UnitsDevicesIT.rawLabels(signedIn(), szDevice, szDevice + "appliance-overview.do?oid=" + m_lSwitch).toString());
    }

    @Test
    public void theSessionsAreListedShownAndDisconnected() throws Exception
    {
        Browser browser = signedIn();
        // type=kvm picks the KVM session list; the form posted later sends the type back from the
        // page's hidden field
        String szList = SETTINGS + "sessions/view-sessions.do?oid=" + m_lSwitch + "&type=kvm";
        // the KVM switch's pages are in its navigation
        Page page = browser.get(SETTINGS + "network/network.do?oid=" + m_lSwitch);
        // ampersands in the page's hrefs are escaped as &amp;, so the expected link is escaped the
        // same way before the search
        assertTrue(page.body, page.body.contains(szList.replace("&", "&amp;")));
        assertTrue(page.body, page.body.contains("/iqadaptors/view-iq-adaptors.do?oid=" + m_lSwitch));
        assertTrue(page.body, page.body.contains("/cascade/view-cascade-switches.do?oid=" + m_lSwitch));
        // list keeps the list page for its hidden fields, posted below, while page is reused for
        // each page fetched after it
        Page list = page = browser.get(szList);
        // the durations, users and kinds come from the session table the agent holds, with alice's
        // row before bob's
        assertTrue(page.body, page.body.contains(">0:02:00</a></td><td>alice</td><td>KVM</td>"));
        assertTrue(page.body, page.body.contains(">1:00:00</a></td><td>bob</td><td>Virtual media</td>"));
        // each row's link (alice's KVM session, bob's virtual media one): its user, and not the list's kind as its type
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*session-info\\.do[^\"]*)\"").matcher(page.body);
        // each find moves to the next session link in page order, so the first link is taken as
        // alice's and the second as bob's
        for (String szUser : new String[] { "alice", "bob" })
        {
            assertTrue(page.body, m.find());
            page = browser.get(m.group(1).replace("&amp;", "&"));
            // both must hold: the user appears as a field value and no Session type label is on
            // the page
            assertTrue(page.body, page.body.contains("value=\"" + szUser + "\"") && !page.body.contains("Session type"));
        }
        // a session that has ended
        page = browser.get(SETTINGS + "sessions/session-info.do?oid=" + m_lSwitch + "&sessionId=9-kvm");
        // the agent's table holds no session 9-kvm, so the info page is expected to open with the
        // error block
        assertTrue(page.body, page.body.contains("<div class=\"error\"><ul><li>"));

        // the list's form: its hidden fields, the button's action and the row's box
        page = browser.post(SETTINGS + "sessions/view-sessions.do", "oid", value(list, "oid"), "type", value(list, "type"),
            "action", "Disconnect", "oids", "2");
        // the post sends the list's hidden oid and type, the Disconnect button's action and the
        // box of row 2; alice's KVM row is still on the page returned
        assertTrue(page.body, page.body.contains(">alice</td><td>KVM</td>"));
        // the Disconnect wrote 2 into column 12 of row 2 of the session table, while row 1 keeps
        // its 1
        assertEquals("2", held("12.1.12.2"));
        assertEquals("1", held("12.1.12.1"));
    }

    @Test
    public void theSessionSettingsAreShownAndChanged() throws Exception
    {
        Browser browser = signedIn();
        String szGeneral = SETTINGS + "sessions/session-settings.do";
        String szKvm = SETTINGS + "sessions/session-settings-kvm.do";
        // 20 is the timeout the agent starts with, the same value read below at 18.1.0
        assertTrue(browser.get(szGeneral + "?oid=" + m_lSwitch).body.contains("name=\"timeoutDur\" value=\"20\""));
        // a timeout out of range, and every encryption disabled, are refused
        Page page = browser.post(szGeneral, "oid", "" + m_lSwitch, "enableTimeout", "true", "timeoutDur", "91");
        // 91 is one past the top of the range, so the general page answers with the range message
        // and stores nothing
        assertTrue(page.body, page.body.contains("The timeout must be from 1 to 90 minutes."));
        // three name and value pairs, one per encryption level, all disabled; the posts below
        // spread them out and swap single values for enabled
        String[] aszNone = { "amp.KMEncryption.1.enabled.value", "disabled", "amp.KMEncryption.2.enabled.value", "disabled", "amp.KMEncryption.3.enabled.value", "disabled" };
        page = browser.post(szKvm, "oid", "" + m_lSwitch, "enableTimeout", "true", "timeoutDur", "30", aszNone[0], aszNone[1], aszNone[2], aszNone[3], aszNone[4], aszNone[5]);
        // with all three levels disabled the KVM page refuses the post, though its timeout of 30
        // is in range
        assertTrue(page.body, page.body.contains("Select at least one encryption level."));
        // neither refused post reached the agent: the timeout still reads 20 and encryption row 1
        // still reads 1
        assertEquals("20", held("18.1.0"));
        assertEquals("1", held("10.1.2.1"));

        // aszNone[3] is replaced by enabled, so only level 2 is enabled while levels 1 and 3 stay
        // disabled
        browser.post(szKvm, "oid", "" + m_lSwitch, "enableTimeout", "true", "timeoutDur", "30", aszNone[0], aszNone[1], aszNone[2], "enabled", aszNone[4], aszNone[5]);
        assertEquals("30", held("18.1.0"));
        // row 1 now reads 2 and row 2 reads 1, so in this column 1 stands for enabled and 2 for
        // disabled; the timeout of 30 went to 18.1.0
        assertEquals("2", held("10.1.2.1"));
        assertEquals("1", held("10.1.2.2"));
        // serial sessions: a timeout not enabled is none (0)
        String szSerial = SETTINGS + "sessions/session-settings-serial.do";
        // the serial page shows 30 as its timeout before its own post
        assertTrue(browser.get(szSerial + "?oid=" + m_lSwitch).body.contains("name=\"timeoutDur\" value=\"30\""));
        // enableTimeout is left out of this post though timeoutDur is 30, and only encryption
        // level 1 is enabled
        browser.post(szSerial, "oid", "" + m_lSwitch, "timeoutDur", "30", aszNone[0], "enabled", aszNone[2], aszNone[3], aszNone[4], aszNone[5]);
        // with the timeout not enabled, 0 is stored at 18.2.0 instead of the posted 30
        assertEquals("0", held("18.2.0"));
    }

    @Test
    public void virtualMediaIsRefusedOnAnIqAdaptor() throws Exception
    {
        Browser browser = signedIn();
        String szVm = SETTINGS + "sessions/session-settings-vm.do";
        Page page = browser.get(szVm + "?oid=" + m_lSwitch);
        // the VM page lists adaptor web-2 with Yes, Online and 2 in its row
        assertTrue(page.body, page.body.contains("<td>web-2</td><td>Yes</td><td>Online</td><td>2</td>"));
        // setVmAccessDisabled is posted for the box with oid 2 alone
        browser.post(szVm, "oid", "" + m_lSwitch, "action", "setVmAccessDisabled", "oids", "2");
        // column 10 of the adaptor table (table 3, as aResyncAddsAServerNewOnTheSwitch fills it)
        // reads 2 in row 2 and keeps 1 in row 1
        assertEquals("2", held("3.1.10.2"));
        assertEquals("1", held("3.1.10.1"));
    }

    @Test
    public void anExitMacroIsShownChangedAndGivenToAnotherServer() throws Exception
    {
        Browser browser = signedIn();
        String szSettings = SETTINGS + "sessions/exit-macro-settings.do";
        Page page = browser.get(SETTINGS + "sessions/exit-macros.do?oid=" + m_lSwitch);
        // the macro list shows the Ctrl-Esc macro and the escaped link to macro 2's settings
        assertTrue(page.body, page.body.contains("Ctrl-Esc") && page.body.contains("exit-macro-settings.do?macroId=2&amp;oid=" + m_lSwitch));
        page = browser.get(szSettings + "?oid=" + m_lSwitch + "&macroId=1");
        // left Ctrl pressed, Esc pressed and released, left Ctrl released; the first server uses it
        assertTrue(page.body, page.body.contains("<td>224:0, 41:2, 224:1</td>"));
        // the selected ids start with a comma, so ,1 lists server 1 alone
        assertTrue(page.body, page.body.contains("name=\"selectedIds\" value=\",1\""));
        // saved as it comes, the macro stays on the switch
        browser.post(szSettings, "oid", value(page, "oid"), "macroId", value(page, "macroId"), "prevSelectedIds", value(page, "prevSelectedIds"),
            "macroText", value(page, "macroText"), "selectedIds", value(page, "selectedIds"));
        // posted back unchanged, the macro is stored as hexadecimal bytes, two per key event:
        // 224:0 becomes e0:00, 41:2 becomes 29:00 then 29:01, and 224:1 becomes e0:01, since 224
        // is e0 and 41 is 29 in hexadecimal
        assertEquals("e0:00:29:00:29:01:e0:01", held("19.1.1.3.1"));

        // a delay of 50 added, and the macro goes to the second server instead
        browser.post(szSettings, "oid", "" + m_lSwitch, "macroId", "1", "prevSelectedIds", ",1", "selectedIds", "2", "macroText", "224:0,41:2,224:1,3:50");
        // the added 3:50 appends the two bytes 32:06 after the same eight, 32 being 50 in
        // hexadecimal
        assertEquals("e0:00:29:00:29:01:e0:01:32:06", held("19.1.1.3.1"));
        // prevSelectedIds ,1 and selectedIds 2 move the macro: column 7 of the server table now
        // reads 0 in row 1 and 1 in row 2
        assertEquals("0", held("2.1.7.1"));
        assertEquals("1", held("2.1.7.2"));
    }

    @Test
    public void theOnScreenMenusLocalAuthenticationIsTurnedOff() throws Exception
    {
        Browser browser = signedIn();
        String szOscar = SETTINGS + "oscar/oscar-settings.do";
        // only the local authentication field is posted, set to disabled
        browser.post(szOscar, "oid", "" + m_lSwitch, "amp.localAuthentication.value", "disabled");
        // the disabled setting is stored as 2 at 20.1.0
        assertEquals("2", held("20.1.0"));
    }

    @Test
    public void theLocalAccountsAccessMethodIsChanged() throws Exception
    {
        Browser browser = signedIn();
        String szMethod = SETTINGS + "accounts/modify-local-settings.do";
        // by port is the access method the page shows before the post
        assertTrue(browser.get(szMethod + "?oid=" + m_lSwitch).body.contains("<option value=\"byport\" selected=\"selected\">By port</option>"));
        browser.post(szMethod, "oid", "" + m_lSwitch, "amp.accessMethod.value", "bygroup");
        // bygroup is stored as 2 at 15.2.0
        assertEquals("2", held("15.2.0"));
        // a user's groups: the switch's user command takes the user and the groups
        String szGroups = SETTINGS + "accounts/modify-local-user-group-access-rights.do";
        Page page = browser.get(szGroups + "?oid=" + m_lSwitch + "&name=oper");
        // the page shows racks as the user's chosen group and offers web as well
        assertTrue(page.body, page.body.contains("name=\"selectedGroups\" value=\"racks\"") && page.body.contains("web"));
        browser.post(szGroups, "oid", "" + m_lSwitch, "name", "oper", "selectedGroups", "racks,web");
        assertEquals("5", held("15.4.1.0"));
        assertEquals("oper", held("15.4.2.0"));
        assertEquals("racks,web", held("15.4.8.0"));
        String szPorts = SETTINGS + "accounts/modify-local-user-port-access-rights.do";
        // a user's servers (web-1 now): its access is cleared, then given server by server (web-2)
        page = browser.get(szPorts + "?oid=" + m_lSwitch + "&name=oper");
        // deviceTable is a hidden field of the page; its value is posted back unchanged
        Matcher m = Pattern.compile("name=\"deviceTable\" value=\"([^\"]*)\"").matcher(page.body);
        // the selected devices field holds the value the page gives the user's current server
        assertTrue(page.body, m.find() && page.body.contains("name=\"selectedDevices\" id=\"pick-selectedDevices\" value=\"d2ViLTE-\""));
        browser.post(szPorts, "oid", "" + m_lSwitch, "name", "oper", "deviceTable", m.group(1), "selectedDevices", "d2ViLTI-");
        assertEquals("7", held("15.4.1.0"));
        assertEquals("0A0000-000002", held("15.4.10.0"));
    }

    @Test
    public void aLocalAccountIsAddedButNotWithoutANameAndDeleted() throws Exception
    {
        Browser browser = signedIn();
        String szList = SETTINGS + "accounts/view-local-accounts.do";
        Page page = browser.get(szList + "?oid=" + m_lSwitch);
        // the wizard's address is read from the list's link rather than built here
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*add-local-user-wizard\\.do[^\"]*)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        // the query is cut off so the later steps post to the bare wizard path; the first get uses
        // the whole link
        String szWizard = m.group(1).replaceFirst("\\?.*", "");
        page = browser.get(m.group(1).replace("&amp;", "&"));
        // the first page is the user step, with name and password fields and the User access level
        // chosen
        assertTrue(page.body, page.body.contains("name='wizardPage' value='user'") && page.body.contains("name=\"amp.name.value\"")
            && page.body.contains("name=\"amp.password.value\"") && page.body.contains("<option value=\"user\" selected=\"selected\">"));
        // an empty name keeps the wizard on the user step with the required-name error
        page = browser.post(szWizard, step("user", "next", "amp.accessLevel.value", "user", "amp.name.value", "", "amp.password.value", "guestpw"));
        assertTrue(page.body, page.body.contains("<li>Name is required.</li>"));
        page = browser.post(szWizard, step("user", "next", "amp.accessLevel.value", "user", "amp.name.value", "guest", "amp.password.value", "guestpw"));
        // a valid name moves on to the devices step, where no device is picked
        assertTrue(page.body, page.body.contains("name=\"selectedDevices\" id=\"pick\" value=\"\""));
        // no devices are chosen, then the save step is posted with an empty button
        browser.post(szWizard, step("devices", "next", "selectedDevices", ""));
        page = browser.post(szWizard, step("save", ""));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // the switch's user command added it in the first free row, with the wizard's preemption level
        assertEquals("guest", held("15.1.1.2.3"));
        page = browser.get(szList + "?oid=" + m_lSwitch);
        // the list shows guest with the User level and 4
        assertTrue(page.body, page.body.contains(">guest</a></td><td>User</td><td>4</td>"));

        // the list's Delete posts the ticked boxes' names
        page = browser.post(szList, "oid", value(page, "oid"), "sel", "guest", "action", "Delete", "oids", "guest");
        // Delete posts both sel and oids as the user's name; the page returned lists Admin and no
        // longer guest
        assertTrue(page.body, page.body.contains(">Admin</a>") && !page.body.contains(">guest<"));
        // row 3's name reads empty again after the delete
        assertEquals("", held("15.1.1.2.3"));
    }

    @Test
    public void theIqAdaptorsAreListedAndTheirUsbSpeedSet() throws Exception
    {
        Browser browser = signedIn();
        String szList = SETTINGS + "ports/iqadaptors/view-iq-adaptors.do";
        Page page = browser.get(szList + "?oid=" + m_lSwitch);
        assertTrue(page.body, page.body.contains(">Offline</a></td><td>3</td><td>3.2.1.3</td>"));
        // with an adaptor offline, the switch's Delete of offline ones, and its USB speeds
        assertTrue(page.body, page.body.contains("listOperation(&#039;Delete&#039;)") && page.body.contains("listOperation(&#039;setUsbSpeedToHi&#039;)"));
        // the info page is addressed by the adaptor's index 2 and its name
        page = browser.get(SETTINGS + "ports/iqadaptors/iq-adaptors-info.do?oid=" + m_lSwitch + "&iqAdaptorId=2&iqAdaptorName=0A0000-000002");
        // A02 is a value the page shows for adaptor 2
        assertTrue(page.body, page.body.contains("value=\"A02\""));

        // setUsbSpeedToHi is posted for adaptor 2 only
        browser.post(szList, "oid", "" + m_lSwitch, "action", "setUsbSpeedToHi", "oids", "2");
        // column 9 of the adaptor table reads 2 in row 2 and keeps 1 in row 1
        assertEquals("2", held("3.1.9.2"));
        assertEquals("1", held("3.1.9.1"));
    }

    @Test
    public void aPortGroupIsListedItsUsersShownAndItRenamedAndDeleted() throws Exception
    {
        Browser browser = signedIn();
        String szList = SETTINGS + "ports/port-group-list.do";
        Page page = browser.get(szList + "?oid=" + m_lSwitch);
        // the switch's groups racks and web are both listed
        assertTrue(page.body, page.body.contains(">racks<") && page.body.contains(">web<"));
        // a group's link opens its users (oper); one taken out of it keeps the user's other groups (none)
        String szUsers = SETTINGS + "ports/view-port-group-users.do";
        // the link as the page writes it, with &amp;, carrying the group's name and the internal
        // type
        String szLink = szUsers + "?groupName=racks&amp;groupType=internal&amp;oid=" + m_lSwitch;
        // without its leading slash the link is found whatever prefix comes before it in the href
        assertTrue(page.body, page.body.contains(szLink.substring(1)));
        // the escaped ampersands are turned back before the link is requested
        page = browser.get(szLink.replace("&amp;", "&"));
        // its navigation offers no ports page, which a switch's groups do not have
        assertTrue(page.body, page.body.contains("<td>oper</td>") && !page.body.contains("view-port-group-targets.do"));
        // DELETE with oid oper takes the user out of racks
        browser.post(szUsers, "oid", "" + m_lSwitch, "groupName", "racks", "groupType", "internal", "action", "DELETE", "oids", "oper");
        // the user command names oper and writes the groups left to it, here an empty list
        assertEquals("oper", held("15.4.2.0"));
        assertEquals("", held("15.4.8.0"));
        // a group renamed on its Name page (in the navigation), as its Save posts it: the users in it (oper)
        // get the new name, then the group command renames it
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*view-port-group-name\\.do[^\"]*)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        // the post copies the page's oid, group type and old name, and sends the action its Save
        // link would post
        browser.post(SETTINGS + "ports/view-port-group-name.do", "oid", value(page, "oid"), "groupType", value(page, "groupType"),
            "oldGroupName", value(page, "oldGroupName"), "action", saved(page), "groupName", "rack-a");
        // the user command first gives oper the group's new name
        assertEquals("oper", held("15.4.2.0"));
        assertEquals("rack-a", held("15.4.8.0"));
        assertEquals("3", held("15.5.1.0"));
        assertEquals("racks", held("15.5.2.0"));
        assertEquals("rack-a", held("15.5.3.0"));
        // the list's delete action with oid web removes the web group
        page = browser.post(szList, "oid", "" + m_lSwitch, "action", "delete", "oids", "web");
        assertEquals("4", held("15.5.1.0"));
        assertEquals("web", held("15.5.2.0"));
    }

    @Test
    public void thePortsPageListsTheServersPorts() throws Exception
    {
        Browser browser = signedIn();
        String szPorts = SETTINGS + "ports/view-ports.do?oid=" + m_lSwitch;
        // the network page's navigation must link the ports page; substring(1) drops the leading
        // slash
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lSwitch).body.contains(szPorts.substring(1)));
        Page page = browser.get(szPorts);
        // the device on the port is the server, not the power device on the switch's serial port 1
        assertTrue(page.body, page.body.contains(">Port 1</a></td><td>web-1</td><td>Standard</td><td>web-1</td>"));
        // port 1's own page names the same device
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*view-ports-general\\.do\\?[^\"]*)\">Port 1<").matcher(page.body);
        // the link to port 1's own page is the one whose text is Port 1
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        // the general page names web-1 as the port's device
        assertTrue(page.body, page.body.contains("<tr><th>Device</th><td>web-1</td></tr>"));
    }

    @Test
    public void groupsAreGivenToUsersButNotANewOneUnderANameInUse() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = SETTINGS + "ports/add-port-group-wizard.do";
        // the first get opens the wizard; each post then answers one step
        browser.get(szWizard + "?oid=" + m_lSwitch);
        browser.post(szWizard, step("welcome", "next"));
        // web is a group the switch already has, so the name step refuses it
        Page page = browser.post(szWizard, step("addname", "next", "groupName", "web", "groupType", "2"));
        assertTrue(page.body, page.body.contains("Group name must be unique."));
        page = browser.post(szWizard, step("addname", "next", "groupName", "db", "groupType", "2"));
        // with the free name db the next step lists users to choose, oper among them
        assertTrue(page.body, page.body.contains("name=\"selectedUsers\"") && page.body.contains("oper"));
        // the group goes into the chosen user's groups through the user command
        page = browser.post(szWizard, step("addexternal", "next", "selectedUsers", "oper"));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        assertEquals("5", held("15.4.1.0"));
        assertEquals("oper", held("15.4.2.0"));
        assertEquals("racks,db", held("15.4.8.0"));
        // an existing group given to a user from its users page
        szWizard = SETTINGS + "ports/add-group-to-users-wizard.do";
        // this wizard starts on the web group, named and typed in its query
        browser.get(szWizard + "?oid=" + m_lSwitch + "&groupName=web&groupType=internal");
        page = browser.post(szWizard, step("welcome", "next"));
        // the users step offers oper
        assertTrue(page.body, page.body.contains("value=\"oper\""));
        page = browser.post(szWizard, step("addusers", "next", "selectedUsers", "oper"));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // after web is given to oper the groups field reads racks,web
        assertEquals("racks,web", held("15.4.8.0"));
    }

    @Test
    public void aCascadeSwitchIsListedAndRenamed() throws Exception
    {
        Browser browser = signedIn();
        String szSettings = SETTINGS + "ports/cascade/switch-settings.do";
        Page page = browser.get(SETTINGS + "ports/cascade/view-cascade-switches.do?oid=" + m_lSwitch);
        // the cascade switch sw-4 is listed with 4 and its type
        assertTrue(page.body, page.body.contains(">sw-4</a></td><td>4</td><td>Generic SW 1X24</td>"));
        // its settings link is the one whose text is sw-4
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*switch-settings\\.do[^\"]*)\">sw-4<").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        // the settings page names the switch's type
        assertTrue(page.body, page.body.contains("<th>Switch type</th><td>Generic SW 1X24</td>"));
        // oid and ports are copied from the page; only the name is new
        browser.post(szSettings, "oid", value(page, "oid"), "ports", value(page, "ports"), "name", "rack-4");
        // the name goes to the switch's cascade table command, with the port
        assertEquals("rack-4", held("1.18.0"));
        assertEquals("4", held("1.19.0"));
        assertEquals("2", held("1.17.0"));
    }

    @Test
    public void theNamesOfTheCascadeSwitchThePowerDeviceAndItsSocketsAreReadAndSent() throws Exception
    {
        Browser browser = signedIn();
        // the transaction manager comes from the injection service, so the test reads units
        // straight from the database
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // each list's box stands for its row's unit: Read names takes the name the switch holds (a power
        // device's is its serial port's), Send names gives the server's (a cascade switch's through the
        // switch's cascade table command); each list then shows the name it began with
        String[][] aLists = { { "ports/cascade/view-cascade-switches.do", "sw-4", "7.1.7.1", "1.18.0" },
            { "ports/spc/view-spcs.do", "pdu-1", "4.1.3.3.1", "5.1.6.1" } };
        // each row holds the list's page, the unit's name, the object Read names takes the name
        // from, and the object Send names writes
        for (String[] list : aLists)
        {
            String szList = SETTINGS + list[0];
            Page page = browser.get(szList + "?oid=" + m_lSwitch);
            // the box's value just before the unit's linked name is the unit's oid
            Matcher m = Pattern.compile("name=\"sel\" value=\"([^\"]*)\"/></td><td><a[^>]*>" + list[1] + "<").matcher(page.body);
            assertTrue(page.body, m.find());
            long lUnit = Long.parseLong(m.group(1));
            // the switch first reports the name with b appended, e.g. sw-4b
            m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2." + list[2], new OctetString(list[1] + "b"));
            page = browser.post(szList, "oid", value(page, "oid"), "action", "pullNames", "oids", m.group(1));
            // Read names copied the switch's name into the unit
            assertEquals(list[1] + "b", Unit.find(tzm, lUnit).getName());
            // the Send object is set back to the old name, so the next check shows what Send names
            // wrote
            m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2." + list[3], new OctetString(list[1]));
            page = browser.post(szList, "oid", value(page, "oid"), "action", "pushNames", "oids", m.group(1));
            // Send names wrote the unit's name, now sw-4b, to the switch
            assertEquals(list[1] + "b", held(list[3]));
            // the switch's name is set back and read again, so the unit ends with the name it
            // began with
            m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2." + list[2], new OctetString(list[1]));
            browser.post(szList, "oid", value(page, "oid"), "action", "pullNames", "oids", m.group(1));
            assertEquals(list[1], Unit.find(tzm, lUnit).getName());
            // the Send object is put back to the old name as well
            m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2." + list[3], new OctetString(list[1]));
        }
        // the power device's sockets are its units, under the names the switch holds for them
        Matcher m = Pattern.compile("spc-settings\\.do\\?spcId=([^&\"]*)").matcher(browser.get(SETTINGS + "ports/spc/view-spcs.do?oid=" + m_lSwitch).body);
        assertTrue(m.find());
        String szSockets = SETTINGS + "ports/spc/spc-sockets.do";
        Page page = browser.get(szSockets + "?oid=" + m_lSwitch + "&spcId=" + m.group(1));
        // socket 3's box value starts with 3-, and its row shows rack-c in both name columns
        m = Pattern.compile("value=\"(3-[^\"]*)\"/></td><td><a [^>]*>Socket 3</a></td><td>rack-c</td><td>rack-c</td>").matcher(page.body);
        assertTrue(page.body, m.find());
        // the switch now holds rack-c2 as socket 3's name
        m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2.6.1.4.1.3", new OctetString("rack-c2"));
        page = browser.post(szSockets, "oid", value(page, "oid"), "spcId", value(page, "spcId"), "action", "pullNames", "oids", m.group(1));
        // after Read names both columns show the new name
        assertTrue(page.body, page.body.contains(">Socket 3</a></td><td>rack-c2</td><td>rack-c2</td>"));
        // the old name is set back on the switch and read again
        m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2.6.1.4.1.3", new OctetString("rack-c"));
        page = browser.post(szSockets, "oid", value(page, "oid"), "spcId", value(page, "spcId"), "action", "pullNames", "oids", m.group(1));
        assertTrue(page.body, page.body.contains(">Socket 3</a></td><td>rack-c</td><td>rack-c</td>"));
    }

    @Test
    public void aCascadeSwitchsOverviewRenamesItButNotAfterAnotherUnit() throws Exception
    {
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // the unit is found by its stored type number
        Unit unit = Unit.find(tzm, "m_nUnitType = ?", new Object[] { 49 });
        String szOverview = DEVICE + "cascade-overview.do";
        Browser browser = signedIn();
        // the units' list leads to it: the navigation sends the unit's overview there
        Page page = browser.get(DEVICE + "overview.do?oid=" + unit.getOid());
        assertTrue(page.location, String.valueOf(page.location).endsWith(szOverview + "?oid=" + unit.getOid()));
        // following the redirect opens the cascade overview, with the unit's name in its field
        page = browser.follow(page);
        assertTrue(page.body, page.body.contains("value=\"" + unit.getName() + "\""));
        // the action its Save button posts
        String szSave = saved(page);
        // WEB-1 differs from the existing web-1 only in case and is still refused
        page = browser.post(szOverview + "?oid=" + unit.getOid(), "oid", "" + unit.getOid(), "action", szSave, "name", "WEB-1", "type", unit.getType());
        assertTrue(page.body, page.body.contains("Another unit already has this name."));
        // a free name is stored on the unit, then the old name is saved back
        browser.post(szOverview + "?oid=" + unit.getOid(), "oid", "" + unit.getOid(), "action", szSave, "name", "rack-4b", "type", unit.getType());
        assertEquals("rack-4b", Unit.find(tzm, unit.getOid()).getName());
        browser.post(szOverview + "?oid=" + unit.getOid(), "oid", "" + unit.getOid(), "action", szSave, "name", unit.getName(), "type", unit.getType());
        // Save gave the switch its ports: the units' list draws a port without a unit (Connect) with no unit's page
        // and no box
        page = browser.get("/protected/units/units/view-units.do?view=units.0.all");
        // matches a port row: an optional box in group 1, an optional link in group 2, the text
        // Connect and Not connected
        Matcher m = Pattern.compile("<tr><td>(<input[^>]*>)?</td>\\s*<td[^>]*>\\s*(?:<a href=\"/dsview([^\"]*)\">)?Connect(?:</a>)?</td><td>[^<]*</td><td>Not connected</td>").matcher(page.body);
        // the row must have no box
        assertTrue(page.body, m.find() && m.group(1) == null);
        // if the row has a link, the page it opens must not report a missing unit
        assertTrue(m.group(2), m.group(2) == null || !browser.get(m.group(2).replace("&amp;", "&")).body.contains("The unit was not found."));
    }

    @Test
    public void theKeysThatSwitchABladeEnclosuresBladesAreSet() throws Exception
    {
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // the enclosure is found by its stored type number
        Unit unit = Unit.find(tzm, "m_nUnitType = ?", new Object[] { 120 });
        String szKeys = DEVICE + "kvm-switch.do";
        Browser browser = signedIn();
        // the enclosure's overview (a cascade device's) leads to them
        Page page = browser.follow(browser.get(DEVICE + "overview.do?oid=" + unit.getOid()));
        // the followed overview must link both the cascade overview and the keys page
        assertTrue(page.body, page.body.contains("cascade-overview.do?oid=" + unit.getOid()) && page.body.contains("kvm-switch.do?oid=" + unit.getOid()));
        // Scroll Lock, right Shift, Scroll Lock, the blade, Enter: the sequence discovery gave it
        page = browser.get(szKeys + "?oid=" + unit.getOid());
        // the sequence is HTML-escaped in the field's value
        assertTrue(page.body, page.body.contains("value=\"&lt;Scroll Lock&gt;,&lt;Right SHIFT&gt;,&lt;Scroll Lock&gt;,[Switch],&lt;Enter&gt;\""));
        // two left Ctrl keys, then the blade's place in the sequence
        browser.post(szKeys, "oid", "" + unit.getOid(), "currentKeySequence", "<Left CTRL>,<Left CTRL>,[Switch]");
        // the unit's addOnNmm setting stores it with <Left CTRL> as 224 and [Switch] as
        // SwitchTarget
        assertEquals("224,224,SwitchTarget", Settings.findByOwnerAndTargetAndName(tzm, unit, unit, "addOnNmm").getProperty("SwitchTargetSequence"));
    }

    @Test
    public void aResyncAddsAServerNewOnTheSwitch() throws Exception
    {
        // a server on an IQ adaptor of its own is plugged into port 5 (the rows of both tables)
        Object[] aoServer = { 5, 5, 0, "0A0000-000005", "mail-1", 1, 0, "", 1 };
        // the adaptor row uses the same adaptor name 0A0000-000005
        Object[] aoAdaptor = { 5, 5, "0A0000-000005", 1, 1, 0, 1, 1, 1, 1, 1, 3, "3.2.1.5", "A05" };
        // table 2 is the server table and table 3 the adaptor table
        for (int nTable = 2; nTable <= 3; nTable++)
        {
            Object[] ao = nTable == 2 ? aoServer : aoAdaptor;
            for (int nColumn = 1; nColumn <= ao.length; nColumn++)
            {
                // each column gets its value in row 5, e.g. table 2 column 5 is ...7.2.2.1.5.5
                // holding mail-1; strings become OctetString and the rest Integer32
                m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2." + nTable + ".1." + nColumn + ".5", ao[nColumn - 1] instanceof String
                    ? new OctetString((String) ao[nColumn - 1]) : new Integer32((Integer) ao[nColumn - 1]));
            }
        }
        Browser browser = signedIn();
        String szWizard = DEVICE + "tools/resync-appliance.do";
        browser.get(szWizard + "?unitOid=" + m_lSwitch);
        // each step is the button, then the page, then name and value pairs, e.g. the second posts
        // next on selectOptions with discoverAllowSameName true
        String[][] aaszSteps = { { "", "searchNetwork" }, { "next", "selectOptions", "discoverAllowSameName", "true" },
            { "", "getChanges" }, { "next", "detectedChanges" }, { "next", "configCascadeSwitches" }, { "", "saveDetectedChanges" } };
        Page page = null;
        for (String[] aszStep : aaszSteps)
        {
            // copyOfRange gives the pairs after the first two entries, none for most steps
            page = browser.post(szWizard, step(aszStep[1], aszStep[0], Arrays.copyOfRange(aszStep, 2, aszStep.length)));
            // the changes it found
            if (aszStep[1].equals("getChanges")) assertTrue(page.body, page.body.contains("<tr><th>Port</th><th>Detected change</th></tr>")
                && page.body.contains("<tr><td>5</td><td>Add KVM target device mail-1</td></tr>") && !page.body.contains("resyncAction"));
        }
        // the last step must end on the success page
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // mail-1 is now a unit in the database
        assertTrue(Unit.find(tzm, "m_szName = ?", new Object[] { "mail-1" }) != null);
    }

    @Test
    public void aServersNameIsChangedOnTheSwitchButNotPastItsLength() throws Exception
    {
        Browser browser = signedIn();
        String szPorts = SETTINGS + "ports/targetdevices/";
        // the switch's navigation links its target devices
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lSwitch).body.contains("/targetdevices/view-target-devices.do?oid=" + m_lSwitch));
        Page page = browser.get(szPorts + "view-target-devices.do?oid=" + m_lSwitch);
        // the server sw4-srv-1 is listed under the same name in both columns
        assertTrue(page.body, page.body.contains(">sw4-srv-1</a></td><td>sw4-srv-1</td>"));
        // tdIndex 4 picks that server's page
        page = browser.get(szPorts + "target-device-general.do?oid=" + m_lSwitch + "&tdIndex=4");
        assertTrue(page.body, page.body.contains("value=\"sw4-srv-1\""));
        // the name posted is 35 characters long
        page = browser.post(szPorts + "target-device-general.do", "oid", "" + m_lSwitch, "tdIndex", "4", "amp.serverName.value", "sw4-srv-1-of-the-first-rack-in-room");
        // past 32 characters the name is refused
        assertTrue(page.body, page.body.contains("Server name cannot be longer than 32 characters."));
        browser.post(szPorts + "target-device-general.do", "oid", "" + m_lSwitch, "tdIndex", "4", "amp.serverName.value", "sw4-srv-2");
        // column 5 of the server table, row 4, holds the new name
        assertEquals("sw4-srv-2", held("2.1.5.4"));
        // the server's unit takes the name the switch has
        page = browser.get(szPorts + "view-target-devices.do?oid=" + m_lSwitch);
        // the box's value before the linked new name stands for the server's unit
        Matcher m = Pattern.compile("name=\"sel\" value=\"([^\"]*)\"/></td><td><a[^>]*>sw4-srv-2<").matcher(page.body);
        assertTrue(page.body, m.find() && page.body.contains("listOperation(&#039;pullNames&#039;)"));
        // Read names is posted for that unit, with its escaped ampersands turned back
        browser.post(szPorts + "view-target-devices.do", "oid", "" + m_lSwitch, "action", "pullNames", "oids", m.group(1).replace("&amp;", "&"));
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // a unit now bears the switch's name
        assertTrue(Unit.find(tzm, "m_szName = ?", new Object[] { "sw4-srv-2" }) != null);
    }

    @Test
    public void theUsersAreSavedAndRestored() throws Exception
    {
        Browser browser = signedIn();
        String szTools = DEVICE + "tools/";
        // the switch's overview offers the tools
        assertTrue(browser.get(DEVICE + "appliance-overview.do?oid=" + m_lSwitch).body.contains("save-app-config.do?unitOid=" + m_lSwitch + "&amp;fileType=2"));
        browser.get(szTools + "save-app-config.do?unitOid=" + m_lSwitch + "&fileType=2");
        browser.post(szTools + "save-app-config.do", step("welcome", "next"));
        browser.post(szTools + "save-app-config.do", step("getDescription", "next", "description", "before the change"));
        Page page = browser.post(szTools + "save-app-config.do", step("saveProgress", ""));
        // the save runs through the welcome, description and progress steps, then shows the
        // success page
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // the administrator made a user
        m_agent.getAgent().setValue("1.3.6.1.4.1.10418.7.2.15.1.1.4.1", new Integer32(1));

        // the restore starts with the same file type
        browser.get(szTools + "restore-app-config.do?unitOid=" + m_lSwitch + "&fileType=2");
        page = browser.post(szTools + "restore-app-config.do", step("welcome", "next"));
        // the saved file's oid is read from its select box's value
        Matcher m = Pattern.compile("name=\"selectedFileOid\" value=\"([0-9]+)\"").matcher(page.body);
        // the saved file is listed by its description
        assertTrue(page.body, page.body.contains("before the change") && m.find());
        // the chosen file is sent to the switch in the progress step that follows
        browser.post(szTools + "restore-app-config.do", step("selectFile", "next", "selectedFileOid", m.group(1)));
        browser.post(szTools + "restore-app-config.do", step("uploadProgress", ""));
        // column 4 of row 1 reads 3 again instead of the 1 set after saving
        assertEquals("3", held("15.1.1.4.1"));
    }

    @Test
    public void aKvmProfilesToolbarTakesTenItemsAtMost() throws Exception
    {
        Browser browser = signedIn();
        browser.get("/protected/units/profiles/profiles-list.do");
        // adding a profile answers with a redirect to the list
        Page page = browser.post("/protected/units/profiles/add-profile.do", "name", "Toolbar");
        // the new profile's oid is taken from its link on the list
        Matcher m = Pattern.compile("modify-general-settings\\.do\\?oid=(\\d+)\">Toolbar</a>").matcher(browser.follow(page).body);
        assertTrue(m.find());
        String szToolbar = "/protected/units/profiles/modify-toolbar-settings.do";
        // a hide delay of 7 is saved with empty macro and function lists
        browser.post(szToolbar, "oid", m.group(1), "toolbarHideDelay", "7", "toolbarHideDelayOverride", "true",
            "defaultToolbarOverride", "true", "currentMacroList", "", "currentFunctionList", "");
        // the saved delay shows on the page
        assertTrue(browser.get(szToolbar + "?oid=" + m.group(1)).body.contains("name=\"toolbarHideDelay\" value=\"7\""));
        // eleven macros and functions are refused, and nothing of the post is saved
        page = browser.post(szToolbar, "oid", m.group(1), "toolbarHideDelay", "8", "toolbarHideDelayOverride", "true",
            "defaultToolbarOverride", "true", "currentMacroList", "a,b,c,d,e,f", "currentFunctionList", "g,h,i,j,k");
        // six macros and five functions make eleven items, one past the limit
        assertTrue(page.body, page.body.contains("No more than 10 items can be selected."));
        // the hide delay is still 7, not the posted 8
        assertTrue(browser.get(szToolbar + "?oid=" + m.group(1)).body.contains("name=\"toolbarHideDelay\" value=\"7\""));
    }

    @Test
    public void aKvmProfilesCursorSettingsAreChanged() throws Exception
    {
        Browser browser = signedIn();
        browser.get("/protected/units/profiles/profiles-list.do");
        Page page = browser.post("/protected/units/profiles/add-profile.do", "name", "Cursor");
        Matcher m = Pattern.compile("modify-general-settings\\.do\\?oid=(\\d+)\">Cursor</a>").matcher(browser.follow(page).body);
        assertTrue(m.find());
        // the profile's navigation offers its cursor settings
        String szCursor = "/protected/units/profiles/modify-cursor-settings.do";
        // the general page links the cursor settings
        assertTrue(browser.get("/protected/units/profiles/modify-general-settings.do?oid=" + m.group(1)).body.contains(szCursor + "?oid=" + m.group(1)));
        // the cursor type and mouse synchronization are posted with their overrides
        browser.post(szCursor, "oid", m.group(1), "localCursorType", "2", "localCursorTypeOverride", "true", "singleCursorMode", "1",
            "singleCursorTerminateKey", "-1", "absoluteMouseSynchronization", "1", "absoluteMouseSynchronizationOverride", "true");
        page = browser.get(szCursor + "?oid=" + m.group(1));
        // the saved cursor type shows on the page
        assertTrue(page.body, page.body.contains("name=\"localCursorType\" value=\"2\""));
        // the saved mouse synchronization shows on the page
        assertTrue(page.body, page.body.contains("name=\"absoluteMouseSynchronization\" value=\"1\""));
        // oid 1 is expected to name no profile here
        assertTrue(browser.get(szCursor + "?oid=1").body.contains("<li>The profile was not found.</li>"));
    }

    @Test
    public void theSwitchsUserGroupsPageIsReachedFromItsNavigation() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "ports/user-group-list.do";
        // the network page's navigation must link the page
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lSwitch).body.contains(szPage + "?oid=" + m_lSwitch));
        Page page = browser.get(szPage + "?oid=" + m_lSwitch);
        // the page must answer with status 200
        assertEquals(200, page.status);
        assertTrue(page.body, page.body.contains("Users of the port groups &#8212; ") && page.body.contains("<th>Name</th>"));
        // oid 1 is expected to name no unit here
        assertTrue(browser.get(szPage + "?oid=1").body.contains("<li>The unit was not found.</li>"));
    }

    @Test
    public void aSocketOfThePowerDeviceIsLockedThenNotSwitchedTillUnlocked() throws Exception
    {
        Browser browser = signedIn();
        String szList = SETTINGS + "ports/spc/view-spcs.do";
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lSwitch).body.contains(szList + "?oid=" + m_lSwitch));
        // the device on the serial port, its type, version and load in amperes, and its sockets (each with
        // the device on it) from its settings
        Page page = browser.get(szList + "?oid=" + m_lSwitch);
        // captures the spcId from pdu-1's settings link; the row has Online, PM10, 1.4.2, 1.75 and
        // 4 after it
        Matcher m = Pattern.compile("spc-settings\\.do\\?spcId=([^&\"]*)[^>]*>pdu-1</a></td><td>[^<]*</td><td>Online</td><td>PM10</td><td>1.4.2</td><td>1.75</td><td>4</td>").matcher(page.body);
        assertTrue(page.body, m.find());
        // the link's id is URL-encoded; the decoded form is what the posts send and what the
        // settings page's link shows
        String szId = URLDecoder.decode(m.group(1), "UTF-8");
        String szSockets = SETTINGS + "ports/spc/spc-sockets.do";
        // szSpc keeps the encoded id for query strings
        String szSpc = "oid=" + m_lSwitch + "&spcId=" + m.group(1);
        // the settings page must link the sockets page with the decoded id
        assertTrue(browser.get(SETTINGS + "ports/spc/spc-settings.do?" + szSpc).body.contains("spc-sockets.do?oid=" + m_lSwitch + "&amp;spcId=" + szId));
        page = browser.get(szSockets + "?" + szSpc);
        // socket 2's box value starts with 2-, and its row shows it On
        m = Pattern.compile("value=\"(2-[^\"]*)\"/></td><td><a [^>]*>Socket 2</a></td><td>rack-b</td><td>rack-b</td><td></td><td>On</td>").matcher(page.body);
        assertTrue(page.body, m.find());
        String szSocket = m.group(1);

        // lock marks socket 2 Locked on
        page = browser.post(szSockets, "oid", "" + m_lSwitch, "spcId", szId, "action", "lock", "oids", szSocket);
        assertTrue(page.body, page.body.contains(">Socket 2</a></td><td>rack-b</td><td>rack-b</td><td></td><td>Locked on</td>"));
        // socket 3 is left On
        assertTrue(page.body, page.body.contains(">Socket 3</a></td><td>rack-c</td><td>rack-c</td><td></td><td>On</td>"));
        // the switch refuses to switch a locked socket
        page = browser.post(szSockets, "oid", "" + m_lSwitch, "spcId", szId, "action", "off", "oids", szSocket);
        // the off post ends with the appliance not reached
        assertTrue(page.body, page.body.contains("<li>The appliance could not be reached."));
        // 6.1.2.1.2 still reads 4 after the refused off
        assertEquals("4", held("6.1.2.1.2"));
        page = browser.post(szSockets, "oid", "" + m_lSwitch, "spcId", szId, "action", "unlock", "oids", szSocket);
        // unlock shows socket 2 On again
        assertTrue(page.body, page.body.contains(">Socket 2</a></td><td>rack-b</td><td>rack-b</td><td></td><td>On</td>"));
    }

    @Test
    public void thePowerDevicesWizardOffersTheSwitchsPowerPort() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/units/units/device/tools/pmdmanagement-appliance.do";
        // the switch's overview links the power devices wizard
        assertTrue(browser.get(DEVICE + "appliance-overview.do?oid=" + m_lSwitch).body.contains(szWizard.substring(1) + "?unitOid=" + m_lSwitch));
        Page page = browser.get(szWizard + "?unitOid=" + m_lSwitch + "&navSource=default");
        // the action chosen on the first step is posted back as it came
        page = browser.post(szWizard, step("selectAction", "next", "actionChoosen", value(page, "actionChoosen")));
        // the next step offers the switch's port 1 as its SPC port
        assertTrue(page.body, page.body.contains("name='wizardPage' value='selectParameters'") && page.body.contains("name=\"selectedPort\" value=\"1\"") && page.body.contains("<td>SPC port</td>"));
    }

    @Test
    public void aPowerSocketsActiveSessionsAreListed() throws Exception
    {
        Browser browser = signedIn();
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        // the unit named rack-a
        long lSocket = Unit.find(tzm, "m_szName = ?", new Object[] { "rack-a" }).getOid();
        // the link to its active sessions is taken from its overview
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*active-td-sessions-list\\.do\\?oid=" + lSocket + ")\"").matcher(browser.get(DEVICE + "overview.do?oid=" + lSocket).body);
        assertTrue(m.find());
        Page page = browser.get(m.group(1));
        // the page is expected with its title and an empty error block
        assertTrue(page.body, page.body.contains("<h2 class=\"title\">Active sessions") && page.body.contains("<div class=\"error\"></div>"));
        // bob's virtual media session is listed
        assertTrue(page.body, page.body.contains("<td>bob</td><td>Virtual media</td>"));
    }
}
