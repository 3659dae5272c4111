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
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.merge.endpoint.ConnectionPathEndPoint;
import com.valtarex.dsview.server.action.units.units.merge.endpoint.ConnectionPathEndPointList;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.standin.ApplianceAgent;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages of one unit through HTTP, signed in as the first administrator: a console server of
 * the CPS family and an IPMI proxy appliance (the appliance stand-in's two tables, each on its own
 * address) that the add-unit wizard adds; their settings, accounts, ports and the sensors of a
 * server behind the IPMI appliance; and the KVM session profiles.
 */
public class UnitsDevicesIT
{
    private static final String DEVICE = "/protected/units/units/device/";

    private static final String SETTINGS = DEVICE + "appliancesettings/";

    private static ApplianceAgent[] m_aAppliances = new ApplianceAgent[2];

    private static long m_lConsole;

    private static long m_lServer;

    private static long m_lIpmi;

    @BeforeClass
    public static void addTheAppliances() throws Exception
    {
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        // the rest of what the setup wizard's primary page does: a task of the primary (read versions) runs here
        if (!DSViewDatabase.isPrimary())
        {
            DSViewDatabase.promoteToPrimary();
        }
        // discovery asks for ASMP and ASXR on their own ports (3211, 3502) of each address; the
        // other services share the free ports the first one takes
        m_aAppliances[0] = new ApplianceAgent(InetAddress.getByName("127.0.0.93"), ApplianceAgent.DEFAULT_TABLE, 0, 3211, 0, 0);
        int nSnmp = m_aAppliances[0].getAgent().getPort();
        int nAdsap2 = m_aAppliances[0].getAdsap2().getPort();
        m_aAppliances[1] = new ApplianceAgent(InetAddress.getByName("127.0.0.92"), "ipmi-appliance.properties", nSnmp, 3211, nAdsap2, 3502);
        System.setProperty("com.valtarex.protocols.snmp.port", Integer.toString(nSnmp));
        System.setProperty("com.valtarex.protocols.adsap2.port", Integer.toString(nAdsap2));
        m_lConsole = added(tzm, "127.0.0.93", "1");
        m_lIpmi = added(tzm, "127.0.0.92", "54");
        m_lServer = ((UnitConnection) UnitConnection.findAll("m_lUserSideUnitId = ? AND m_nType = ?",
            new Object[] { new Long(m_lIpmi), new Integer(5) }).get(0)).getTargetSideUnitId();
    }

    /**
     * the unit at the address, added with the add-unit wizard as an appliance of the type; one an
     * earlier run left is deleted first, since its stand-in then had other certificates
     */
    private static long added(TransactionManager tzm, String szAddress, String szType) throws Exception
    {
        Unit unit = Unit.find(tzm, "m_szIpAddress = ?", new Object[] { szAddress });
        if (unit != null)
        {
            tzm.begin();
            UnitHelper.deleteUnit(unit, tzm, true, new ArrayList(), null);
            tzm.end();
        }
        return TestServer.addedWithTheWizard(tzm, szAddress, szType, false);
    }

    @AfterClass
    public static void stopTheAppliances() throws Exception
    {
        System.clearProperty("com.valtarex.protocols.snmp.port");
        System.clearProperty("com.valtarex.protocols.adsap2.port");
        for (ApplianceAgent agent : m_aAppliances)
        {
            agent.close();
        }
    }

    @Test
    public void everyPageTheNavigationOpensShowsTextsAndValues() throws Exception
    {
        List<String> rawLabels = rawLabels(signedIn(), "/protected/", "/protected/home.do", DEVICE + "appliance-overview.do?oid=" + m_lConsole,
            DEVICE + "appliance-overview.do?oid=" + m_lIpmi, DEVICE + "overview.do?oid=" + m_lServer);
        assertTrue(rawLabels.toString(), rawLabels.isEmpty());
    }

    /**
     * what a user reads on the pages (the overviews, tools, wizards' first pages and the pages they
     * lead on to) below the path that the navigation reaches from the pages given and that change nothing by their opening: the
     * labels, choices and values that the bundles lack (???key??? or a property's name), values shown
     * as Java prints an object, a list or a map, a box (a text field or area) holding a code, an id or
     * a Java print, a steering flag with no value and a kind by its number
     */
    public static List<String> rawLabels(Browser browser, String szBelow, String... aszStarts) throws Exception
    {
        Pattern link = Pattern.compile("href=\"/dsview(" + szBelow + "[^\"]+)\"");
        // a property's name as a label, choice or value: a word in camelCase, or dotted (a.b.c)
        Pattern raw = Pattern.compile("\\?\\?\\?[^?]*\\?\\?\\?|<th>([a-z][^<\\s]*|[A-Z][a-z]+[A-Z]\\w*)</th>"
            + "|>\\s*([a-z]+[A-Z][A-Za-z]*|[A-Za-z]\\w*\\.\\w+\\.[A-Za-z][\\w.]*)\\s*<|\\b[a-z]+[A-Z]\\w*: "
            + "|<th>[^<]*</th>\\s*<td>\\s*(true|false)\\s*</td>");
        // a list or a map as Java prints them (not the mark that VersionTaskListAction puts after the
        // name of a report of the appliances' versions)
        Pattern object = Pattern.compile("@[0-9a-f]{5,}|\\b[A-Z]\\w+\\[-?\\d+\\]|\\{\\w+=|(^|\\s)\\[(?!Appliance_Versions\\])[^\\]\\s][^\\]]*\\](\\s|$)");
        // a text box's value (an input of no other type), a text area's text
        Pattern box = Pattern.compile("(?s)<input(?![^>]*type=[\"'](?!text)\\w)[^>]*value=\"([^\"]*)\"|<textarea[^>]*>([^<]*)</textarea>");
        // in a box: a code or id (dotted, not a host's or a file's name; camelCase), a Java print, an encoded id
        Pattern code = Pattern.compile("[a-z]\\w*(\\.[a-z]\\w*)*\\.(?!(local|example|localdomain)$)[a-z]\\w{4,}|[a-z]+[A-Z][A-Za-z]*"
            + "|.*(@[0-9a-f]{5,}|\\b[A-Z]\\w+\\[-?\\d+\\]|^\\[.*\\]$).*|(?=[^,]*[a-z])(?=[^,]*[A-Z])(?=[^,]*\\d)[A-Za-z0-9+/_]{4,}[-=]{1,2}(,.*)?");
        // a flag that only steers the page (read-only, a field's or failure's index, a lock), shown
        // with nothing to read; a kind by its number
        Pattern steering = Pattern.compile("(?s)<table class=\"attributes\">.*?</table>|<th>Kind</th>\\s*<td>\\s*(<input[^>]*value=\")?\\d+[\"<\\s]");
        Set<String> seen = new HashSet<String>(Arrays.asList(aszStarts));
        Deque<String> todo = new ArrayDeque<String>(Arrays.asList(aszStarts));
        List<String> rawLabels = new ArrayList<String>();
        int nNext = 0;
        while (!todo.isEmpty())
        {
            String szPath = todo.poll();
            Page first = browser.get(szPath.replace("&amp;", "&").replace("|", "%7C").replace(" ", "%20"));
            String szStep = first.body.replaceFirst("(?s).*name='wizardPage' value='([^']*)'.*|(?s).*", "$1");
            // a wizard's first page, and the page it leads on to
            for (Page page = first; page != null; page = (page == first) ? next(browser, first) : null)
            {
            nNext += (page != first && !page.body.contains("name='wizardPage' value='" + szStep + "'")) ? 1 : 0;
            String szText = page.body.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ");
            for (Matcher m = raw.matcher(page.body); m.find(); )
            {
                rawLabels.add(szPath + (page == first ? " " : " (next) ") + m.group());
            }
            for (Matcher m = object.matcher(szText); m.find(); )
            {
                rawLabels.add(szPath + (page == first ? " " : " (next) ") + szText.substring(Math.max(0, m.start() - 30), Math.min(szText.length(), m.end() + 10)).replaceAll("\\s+", " "));
            }
            for (Matcher m = box.matcher(page.body); m.find(); )
            {
                String szValue = (m.group(1) != null ? m.group(1) : m.group(2)).replace("&amp;", "&").replace("&#64;", "@").trim();
                if (code.matcher(szValue).matches())
                {
                    rawLabels.add(szPath + (page == first ? " " : " (next) ") + "box " + m.group().replaceAll("\\s+", " "));
                }
            }
            for (Matcher m = steering.matcher(page.body); m.find(); )
            {
                for (Matcher row = Pattern.compile("<th>Kind</th>\\s*<td>\\s*(<input[^>]*value=\")?\\d.*|<th>([^<]*(Read-only|Database field|failure|Lock)[^<]*)</th><td>\\s*</td>").matcher(m.group()); row.find(); )
                {
                    rawLabels.add(szPath + (page == first ? " " : " (next) ") + row.group());
                }
            }
            for (Matcher m = link.matcher(page.body); m.find(); )
            {
                // not the links that end a session or change what they open
                if (!m.group(1).matches(".*(logout|delete|disconnect|reboot|launch|session\\.do|remove|action=|op=).*")
                    && seen.add(m.group(1)))
                {
                    todo.add(m.group(1));
                }
            }
            }
        }
        assertTrue(seen.toString(), seen.size() > 10);
        assertTrue("no wizard's page led on", nNext > 0);
        return rawLabels;
    }

    /**
     * the page that a wizard's page leads on to, posted with the values it shows (a choice's chosen
     * or first entry); null where the page is no wizard's
     */
    private static Page next(Browser browser, Page page) throws Exception
    {
        Matcher form = Pattern.compile("<form[^>]*action=\"/dsview([^\"]+)\"").matcher(page.body);
        if (!page.body.contains("name='wizardPage'") || !form.find())
        {
            return null;
        }
        List<String> fields = new ArrayList<String>(Arrays.asList("wizardNavigation", "next"));
        Matcher m = Pattern.compile("(?s)<input([^>]*)>|<select[^>]*name=\"([^\"]+)\"[^>]*>(.*?)</select>").matcher(page.body);
        while (m.find())
        {
            String szInput = (m.group(1) == null) ? "" : m.group(1);
            Matcher name = Pattern.compile("name=[\"']([^\"']+)").matcher(szInput);
            Matcher value = Pattern.compile("value=(\"[^\"]*|'[^']*)").matcher(m.group(1) == null ? m.group(3).replaceFirst("(?s).*(<option[^>]*selected)", "$1") : szInput);
            if (m.group(2) != null || name.find() && !name.group(1).equals("wizardNavigation")
                && (!szInput.matches("(?s).*type=\"(checkbox|radio)\".*") || szInput.contains("checked")))
            {
                fields.add(m.group(2) != null ? m.group(2) : name.group(1));
                fields.add(value.find() ? value.group(1).substring(1).replace("&amp;", "&") : "");
            }
        }
        Page shown = browser.post(form.group(1).replace("&amp;", "&"), fields.toArray(new String[0]));
        return (shown.location != null) ? browser.follow(shown) : shown;
    }

    @Test
    public void theNetworkSettingsAreReadFromTheApplianceAndWrittenToIt() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "network/network.do";
        Page page = browser.get(szPage + "?oid=" + m_lConsole);
        assertEquals("255.0.0.0", value(page, "amp.subnetMask.value"));
        // the navigation offers the pages the console server's type names, and not the others
        assertTrue(page.body, page.body.contains("/appliancesettings/accounts/view-local-accounts.do?oid=" + m_lConsole));
        assertFalse(page.body, page.body.contains("/appliancesettings/ntp/ntp.do?oid=" + m_lConsole));

        browser.post(szPage, "oid", "" + m_lConsole, "amp.gateway.value", "127.0.0.254");
        assertEquals("127.0.0.254", value(browser.get(szPage + "?oid=" + m_lConsole), "amp.gateway.value"));

        // an address the field cannot hold is not written, and the page says so
        page = browser.post(szPage, "oid", "" + m_lConsole, "amp.gateway.value", "300.1.2.3");
        assertTrue(page.body, page.body.contains("<div class=\"error\"><ul><li>"));
        assertEquals("127.0.0.254", value(browser.get(szPage + "?oid=" + m_lConsole), "amp.gateway.value"));
    }

    @Test
    public void theSnmpSettingsChangeTheAgentAndItsManagers() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "snmp/snmp.do";
        browser.post(szPage, "oid", "" + m_lConsole, "amp.sysLocation.value", "Rack 7", "amp.managers.2.address.value", "127.0.0.50");
        Page page = browser.get(szPage + "?oid=" + m_lConsole);
        assertEquals("Rack 7", value(page, "amp.sysLocation.value"));
        assertEquals("127.0.0.50", value(page, "amp.managers.2.address.value"));
        assertEquals("public", value(page, "amp.readCommunity.value"));
    }

    @Test
    public void aLocalAccountIsAddedChangedAndDeleted() throws Exception
    {
        Browser browser = signedIn();
        String szList = SETTINGS + "accounts/view-local-accounts.do";
        String szWizard = SETTINGS + "accounts/addlocaluser/add-local-user-wizard.do";
        assertTrue(browser.get(szList + "?oid=" + m_lConsole).body.contains(szWizard.substring(1) + "?oid=" + m_lConsole));

        Page page = browser.get(szWizard + "?oid=" + m_lConsole);
        assertTrue(page.body, page.body.contains("name='wizardPage' value='user'"));
        page = browser.post(szWizard, step("user", "next", "amp.name.value", "operator", "amp.password.value", "secret1",
            "amp.accessLevel.value", "user"));
        // the devices the account may use are the console server's ports
        Matcher m = Pattern.compile("name=\"pickBox\" value=\"([^\"]*)\"[^>]*></td><td>srv-3</td>").matcher(page.body);
        assertTrue(page.body, m.find());
        browser.post(szWizard, step("devices", "next", "selectedDevices", m.group(1)));
        page = browser.post(szWizard, step("save", ""));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'"));
        // its access cleared, then given to the port the device is on
        assertEquals("6", String.valueOf(m_aAppliances[0].getAgent().getValue("1.3.6.1.4.1.10418.2.2.6.2.1.0")));
        assertEquals("3", String.valueOf(m_aAppliances[0].getAgent().getValue("1.3.6.1.4.1.10418.2.2.6.2.7.0")));
        assertTrue(browser.get(szList + "?oid=" + m_lConsole).body.contains(">operator</a></td><td>User<"));

        String szUser = SETTINGS + "accounts/modify-local-user-settings.do";
        browser.post(szUser, "oid", "" + m_lConsole, "name", "operator", "newName", "operator2", "password", "",
            "amp.accessLevel.value", "administrator");
        assertTrue(browser.get(szList + "?oid=" + m_lConsole).body.contains(">operator2</a></td><td>User Administrator<"));

        page = browser.post(szList, "oid", "" + m_lConsole, "action", "Delete", "oids", "operator2");
        assertFalse(page.body, page.body.contains(">operator2<"));
        assertTrue(page.body, page.body.contains(">admin</a>"));
    }

    @Test
    public void theVersionsAreListed() throws Exception
    {
        Page page = signedIn().get(SETTINGS + "versions/view-versions.do?oid=" + m_lConsole);
        assertTrue(page.body, page.body.contains("<td>application</td><td>3.1.0.12</td>"));
        // and those of the IPMI proxy, which its SOAP service gives
        page = signedIn().get(SETTINGS + "versions/view-versions.do?oid=" + m_lIpmi);
        assertTrue(page.body, page.body.contains("<td>boot</td><td>1.0.1</td>"));
        // the IPMI proxy (the DSI type) opens on its overview, whose navigation leads there
        page = signedIn().get(DEVICE + "appliance-overview.do?oid=" + m_lIpmi);
        assertTrue(page.body, page.body.contains("<h2 class=\"title\">Overview &#8212; dsi5100"));
        assertTrue(page.body, page.body.contains("/appliancesettings/versions/view-versions.do?oid=" + m_lIpmi));
        // saved, it still shows its kind and address
        page = signedIn().post(DEVICE + "appliance-overview.do", "oid", value(page, "oid"), "name", value(page, "name"), "action", value(page, "action"));
        assertTrue(page.body, page.body.contains("<th>Kind</th><td>IPMI") && page.body.contains("<th>Address</th><td>127.0.0.92</td>"));
        // its identity: the name a row, the numbers boxes that keep what is saved
        Browser browser = signedIn();
        String szIdentity = "/protected/units/common/properties/identity.do";
        assertTrue(page.body, page.body.contains(szIdentity + "?oid=" + m_lIpmi));
        page = browser.get(szIdentity + "?oid=" + m_lIpmi);
        assertTrue(page.body, page.body.contains("<th>Name</th><td>dsi5100</td>") && !page.body.contains("name=\"name\""));
        browser.post(szIdentity, "partNumber", "PN-7", "serialNumber", value(page, "serialNumber"), "modelNumber", value(page, "modelNumber"),
            "assetTagNumber", "AT-3", "oid", value(page, "oid"));
        page = browser.get(szIdentity + "?oid=" + m_lIpmi);
        assertTrue(page.body, value(page, "partNumber").equals("PN-7") && value(page, "assetTagNumber").equals("AT-3"));
        // the units list's Read versions reads them from it
        page = browser.get("/protected/units/units/view-units.do?view=units.0.all");
        Matcher m = Pattern.compile("doOperation\\('(\\d+)', '', '/dsview([^']*)', 1, 2147483647\\)\">Read versions<").matcher(page.body);
        assertTrue(page.body, m.find() && page.body.contains("name=\"row\" value=\"" + m_lIpmi + "\""));
        browser.post(m.group(2), "action", "", "oids", "" + m_lIpmi, "op", m.group(1), "view", value(page, "view"), "location", value(page, "location"));
        m = Pattern.compile("operations-results.do\\?oid=(\\d+)\">Read versions<").matcher(browser.get("/protected/units/units/operations/operations-list.do").body);
        // the newest (the list also holds earlier tests' operations)
        long lOperation = 0;
        while (m.find())
        {
            lOperation = Math.max(lOperation, Long.parseLong(m.group(1)));
        }
        String szResults = "/protected/units/units/operations/operations-results.do?oid=" + lOperation;
        for (long lEnd = System.currentTimeMillis() + 60000; !(page = browser.get(szResults)).body.contains("The version") && System.currentTimeMillis() < lEnd; )
        {
            Thread.sleep(1000);
        }
        // under their columns, beside the unit's kind
        assertTrue(page.body, page.body.contains("<th><a href=\"?sort=data.Appliance&amp;oid=" + lOperation + "\">Appliance version</a></th>")
            && page.body.contains("<td>dsi5100</td><td>IPMI Appliance</td><td>The version was read.</td><td>1.2.0.5</td>"));
        // the report of all appliances' versions, started from its page, shows its state or result
        String szReport = "/protected/units/units/operations/version-task-list.do";
        page = browser.get(szReport);
        assertTrue(page.body, page.body.contains("name=\"taskName\""));
        browser.post(szReport, "taskName", "versions-1");
        assertTrue(Pattern.compile(">versions-1 \\[Appliance_Versions\\]</a></td><td>[^<]+</td><td>[^<]+</td>").matcher(browser.get(szReport).body).find());
    }

    @Test
    public void aPortIsRenamedFromTheListOfPorts() throws Exception
    {
        Browser browser = signedIn();
        String szList = SETTINGS + "ports/view-ports.do?oid=" + m_lConsole;
        String szPort = "/dsview" + SETTINGS + "ports/view-ports-general.do?portId=4&amp;oid=" + m_lConsole;
        assertTrue(browser.get(szList).body.contains(szPort));
        browser.post(SETTINGS + "ports/view-ports-general.do", "oid", "" + m_lConsole, "portId", "4", "amp.cpsPortName.value", "db-4");
        assertTrue(browser.get(szList).body.contains(szPort + "\">Port 4</a></td><td>db-4</td>"));
    }

    @Test
    public void aPortsCommunicationSettingsAreReadAndWritten() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "ports/view-ports-comm.do";
        // the page of one port offers it, and not the alerts that the console server's type lacks,
        Page page = browser.get(SETTINGS + "ports/view-ports-general.do?oid=" + m_lConsole + "&portId=2");
        assertTrue(page.body, page.body.contains("view-ports-comm.do?oid=" + m_lConsole + "&amp;portId=2"));
        assertFalse(page.body, page.body.contains("view-ports-alerts.do"));
        // nor a local user's pages, named by the port's number
        assertFalse(page.body, page.body.contains("modify-local-user-settings.do?oid=" + m_lConsole + "&amp;name=2"));
        assertEquals("9600", value(browser.get(szPage + "?oid=" + m_lConsole + "&portId=2"), "amp.cpsPortBaudRate.value"));
        browser.post(szPage, "oid", "" + m_lConsole, "portId", "2", "amp.cpsPortBaudRate.value", "19200");
        assertEquals("19200", value(browser.get(szPage + "?oid=" + m_lConsole + "&portId=2"), "amp.cpsPortBaudRate.value"));
        // a rate out of the unit's range is refused with its message, and not written
        page = browser.post(szPage, "oid", "" + m_lConsole, "portId", "2", "amp.cpsPortBaudRate.value", "50");
        assertTrue(page.body, page.body.contains("<li>Baud rate must be from 300 to 115200.</li>"));
        assertEquals("19200", value(browser.get(szPage + "?oid=" + m_lConsole + "&portId=2"), "amp.cpsPortBaudRate.value"));
    }

    @Test
    public void aPowerDeviceThatNeedsALicenceIsRefused() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = DEVICE + "tools/pmdmanagement-appliance.do";
        browser.get(szWizard + "?unitOid=" + m_lConsole + "&navSource=default");
        Page page = browser.post(szWizard, step("selectAction", "next", "actionChoosen", "0"));
        assertTrue(page.body, page.body.contains("name=\"selectedPmdType\" value=\"2\">SERVERTECH</label>"));
        browser.post(szWizard, step("selectParameters", "next", "selectedPmdType", "2", "selectedPort", "3"));
        page = browser.post(szWizard, step("contactProgress", ""));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='failed'"));
        assertTrue(page.body, page.body.contains("no licence was found for it"));
    }

    @Test
    public void theSensorsOfAServerBehindTheIpmiApplianceAreRead() throws Exception
    {
        Browser browser = signedIn();
        long lConnection = ((UnitConnection) UnitConnection.findAll("m_lTargetSideUnitId = ? AND m_nType = ?",
            new Object[] { new Long(m_lServer), new Integer(5) }).get(0)).getOid();
        String szList = DEVICE + "ipmi/numeric-sensors-list.do?oid=" + m_lServer + "&cid=" + lConnection;
        // the FRU page of the other server behind the appliance, asked with this server's connection, is refused
        long lOther = ((UnitConnection) UnitConnection.findAll("m_lUserSideUnitId = ? AND m_nType = ? AND m_lTargetSideUnitId <> ?",
            new Object[] { new Long(m_lIpmi), new Integer(5), new Long(m_lServer) }).get(0)).getTargetSideUnitId();
        Page page = browser.get(DEVICE + "ipmi/fru-info.do?oid=" + lOther + "&cid=" + lConnection);
        assertTrue(page.body, page.body.contains("You are not authorized to view this page.") && !page.body.contains("Server 1U"));
        page = browser.get(szList);
        // the IPMI pages of the server's connection are in its navigation
        assertTrue(page.body, page.body.contains("discrete-sensors-list.do?oid=" + m_lServer + "&amp;cid=" + lConnection));
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*numeric-sensor\\.do[^\"]*)\">CPU Temp</a></td><td>Temperature</td><td>45").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains("<td>CPU Temp</td><td>Temperature</td><td>45.00"));
        // an entry of its event log, through the log's link
        m = Pattern.compile("href=\"/dsview(/[^\"]*sel-entry\\.do[^\"]*)\">1</a>").matcher(
            browser.get(DEVICE + "ipmi/sel-list.do?oid=" + m_lServer + "&cid=" + lConnection).body);
        assertTrue(m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains("Upper non-critical, going high"));
        // the log cleared with its button, which posts the list's form
        Page log = browser.get(DEVICE + "ipmi/sel-list.do?oid=" + m_lServer + "&cid=" + lConnection);
        page = browser.post(DEVICE + "ipmi/sel-list.do", "oid", value(log, "oid"), "cid", value(log, "cid"), "action", "CLEAR_LOG");
        assertTrue(page.body, page.body.contains("name=\"cid\"") && !page.body.contains("sel-entry.do"));
        // and its FRU record, its chassis type by name
        page = browser.get(DEVICE + "ipmi/fru-info.do?oid=" + m_lServer + "&cid=" + lConnection);
        assertTrue(page.body, page.body.contains("Stand-in") && page.body.contains("Rack mount chassis"));
        // its BMC's LAN configuration, the MAC addresses in pairs; a connection that is not there
        page = browser.get(DEVICE + "ipmi/lan-config.do?oid=" + m_lServer + "&cid=" + lConnection);
        assertEquals("00:A0:C9:00:00:31", value(page, "amp.lans.0.macAddress.value"));
        assertEquals("127.0.0.1", value(page, "amp.lans.0.defaultGatewayIPAddress.value"));
        page = browser.get(DEVICE + "ipmi/lan-config.do?oid=" + m_lServer + "&cid=1");
        assertTrue(page.body, page.body.contains("<li>The unit was not found."));
        // the numeric sensors a session's viewer asks for
        assertTrue(browser.get(DEVICE + "ipmi/ipmi-get-session-data.do?oid=" + lConnection).body.contains("<td>CPU Temp</td>"));
    }

    @Test
    public void theAlertsOfABmcAreEnabledForSensorsListedWithSpaces() throws Exception
    {
        Browser browser = signedIn();
        String szPage = DEVICE + "ipmi/alerts.do";
        browser.post(szPage, "oid", "" + m_lIpmi, "bmcId", "1 server-1", "state", "1", "sensors", "3, 7");
        assertEquals("3,7", value(browser.get(szPage + "?oid=" + m_lIpmi + "&bmcId=1+server-1"), "sensors"));
    }

    @Test
    public void theIpmiProxysAlertDestinationIsSetAndAServerItDiscoversAdded() throws Exception
    {
        Browser browser = signedIn();
        String szPage = DEVICE + "ipmi/alert-destination.do";
        assertTrue(browser.get(szPage + "?oid=" + m_lIpmi).body.contains("alert-destination.do?oid=" + m_lIpmi + "\">"));
        browser.post(szPage, "oid", "" + m_lIpmi, "amp.alertDestinationIp.value", "127.0.0.77", "amp.alertDestinationPort.value", "2");
        assertEquals("127.0.0.77", value(browser.get(szPage + "?oid=" + m_lIpmi), "amp.alertDestinationIp.value"));

        String szWizard = DEVICE + "ipmi/add-bmc-wizard.do";
        browser.get(szWizard + "?oid=" + m_lIpmi);
        Page page = browser.post(szWizard, step("process", "next", "process", "2", "fromAddress", "127.0.0.34", "toAddress", "127.0.0.33"));
        assertTrue(page.body, page.body.contains("<li>The address range is not valid."));
        browser.post(szWizard, step("process", "next", "process", "2", "fromAddress", "127.0.0.33", "toAddress", "127.0.0.34"));
        page = browser.post(szWizard, step("discoverProgress", ""));
        // each BMC found: a box that adds it, and its name
        assertTrue(page.body, page.body.contains("name=\"bmcs[0].added\" value=\"true\"/>")
            && page.body.contains("name=\"bmcs[0].name\" value=\"127.0.0.3"));
        browser.post(szWizard, step("discovered", "next", "mergeAllowed", "true", "mergeAllowed", "false", "bmcs[0].added", "true",
            "bmcs[0].added", "false", "bmcs[0].name", "bmc-33", "bmcs[1].added", "false"));
        browser.post(szWizard, step("events", "next", "alertEnable", "0", "alertSensors", ""));
        page = browser.post(szWizard, step("progress", ""));
        assertTrue(page.body, page.body.contains("name='wizardPage' value='success'") && page.body.contains("<td>bmc-33</td>"));
    }

    /**
     * a BMC added with the add-BMC wizard and deleted from the units list: the delete ends on the
     * list and frees the BMC's port of the IPMI proxy, so the BMC is added again; with every port
     * taken, the wizard's Done page says that no port is available for another one
     */
    @Test
    public void aBmcIsDeletedFromTheUnitsList() throws Exception
    {
        Browser browser = signedIn();
        addedBmc(browser, "127.0.0.34", "bmc-34");
        String szList = "/protected/units/units/view-units.do?view=units.1.all";
        Page page = browser.get(szList);
        Matcher m = Pattern.compile("<a href=\"[^\"]*oid=(\\d+)\">bmc-34</a>").matcher(page.body);
        assertTrue(page.body, m.find() && page.body.contains("doOperation('2', 'Delete the selected units?', '', 1, 2147483647)"));
        page = browser.post("/protected/units/units/view-units.do", "action", "", "op", "2", "oids", m.group(1), "view", "units.1.all",
            "location", value(page, "location"));
        assertTrue(page.body, page.body.contains("name=\"listForm\"") && !page.body.contains(">bmc-34</a>"));
        // added again from a discovery of the range, where it is not the first row: only its box ticked
        String szWizard = DEVICE + "ipmi/add-bmc-wizard.do";
        browser.get(szWizard + "?oid=" + m_lIpmi);
        browser.post(szWizard, step("process", "next", "process", "2", "fromAddress", "127.0.0.33", "toAddress", "127.0.0.34"));
        page = browser.post(szWizard, step("discoverProgress", ""));
        m = Pattern.compile("<th>127\\.0\\.0\\.34</th>\\s*<td><input type=\"checkbox\" name=\"(bmcs\\[[1-9]\\]\\.)added\"").matcher(page.body);
        assertTrue(page.body, m.find());
        browser.post(szWizard, step("discovered", "next", "mergeAllowed", "false", "bmcs[0].added", "false", m.group(1) + "added", "true",
            m.group(1) + "added", "false", m.group(1) + "name", "bmc-34"));
        browser.post(szWizard, step("events", "next", "alertEnable", "0", "alertSensors", ""));
        page = browser.post(szWizard, step("progress", ""));
        assertTrue(page.body, page.body.contains("<td>bmc-34</td><td>Added.</td>"));
        page = addedBmc(browser, "127.0.0.33", "bmc-35");
        assertTrue(page.body, page.body.contains("<td>bmc-35</td><td>No port is available for the BMC.</td>"));
    }

    /** the add-BMC wizard's Done page, after it found the BMC at the address and added it under the name */
    private static Page addedBmc(Browser browser, String szAddress, String szName) throws Exception
    {
        String szWizard = DEVICE + "ipmi/add-bmc-wizard.do";
        browser.get(szWizard + "?oid=" + m_lIpmi);
        browser.post(szWizard, step("process", "next", "process", "2", "fromAddress", szAddress, "toAddress", szAddress));
        assertTrue(browser.post(szWizard, step("discoverProgress", "")).body.contains("name=\"bmcs[0].added\" value=\"true\"/>"));
        browser.post(szWizard, step("discovered", "next", "mergeAllowed", "false", "bmcs[0].added", "true", "bmcs[0].name", szName));
        browser.post(szWizard, step("events", "next", "alertEnable", "0", "alertSensors", ""));
        return browser.post(szWizard, step("progress", ""));
    }

    @Test
    public void aKvmSessionProfileIsAddedAndItsVideoSettingsChanged() throws Exception
    {
        Browser browser = signedIn();
        String szList = "/protected/units/profiles/profiles-list.do";
        assertTrue(browser.get(szList).body.contains("href=\"/dsview/protected/units/profiles/add-profile.do\""));
        browser.get("/protected/units/profiles/add-profile.do");
        Page page = browser.post("/protected/units/profiles/add-profile.do", "name", "Lab");
        assertEquals(302, page.status);
        Matcher m = Pattern.compile("modify-general-settings\\.do\\?oid=(\\d+)\">Lab</a>").matcher(browser.follow(page).body);
        assertTrue(m.find());
        String szVideo = "/protected/units/profiles/modify-video-settings.do";
        browser.post(szVideo, "oid", m.group(1), "dvcColorDepth", "2", "dvcColorDepthOverride", "true");
        assertEquals("2", value(browser.get(szVideo + "?oid=" + m.group(1)), "dvcColorDepth"));
        // a profile that is not there
        assertTrue(browser.get(szVideo + "?oid=1").body.contains("<div class=\"error\"><ul><li>"));
    }

    @Test
    public void aKvmProfilesGeneralSettingsAreChanged() throws Exception
    {
        Browser browser = signedIn();
        browser.get("/protected/units/profiles/profiles-list.do");
        Page page = browser.post("/protected/units/profiles/add-profile.do", "name", "Desk");
        // the profile's link in the list opens its general settings
        Matcher m = Pattern.compile("href=\"/dsview(/[^\"]*modify-general-settings\\.do)\\?oid=(\\d+)\">Desk</a>").matcher(browser.follow(page).body);
        assertTrue(m.find());
        page = browser.get(m.group(1) + "?oid=" + m.group(2));
        assertEquals("-1", value(page, "menuActivationKey"));
        // the macro group chosen by its name
        Matcher group = Pattern.compile("<option value=\"([^\"]*)\"[^>]*>Windows</option>").matcher(page.body);
        assertTrue(page.body, group.find());
        browser.post(m.group(1), "oid", m.group(2), "defaultMacroGroup", group.group(1), "defaultMacroGroupOverride", "true",
            "keyboardPassthroughMode", "1", "menuActivationKey", "2", "menuActivationKeyOverride", "true");
        page = browser.get(m.group(1) + "?oid=" + m.group(2));
        assertEquals("2", value(page, "menuActivationKey"));
        assertTrue(page.body, page.body.contains("<option value=\"" + group.group(1) + "\" selected=\"selected\">Windows</option>"));
        assertTrue(browser.get(m.group(1) + "?oid=1").body.contains("<li>The profile was not found.</li>"));
    }

    /**
     * a power connection (type 3) from an appliance to a target device that has no other
     * connection is not merged: both endpoint lists of the merge give it as not merged
     */
    @Test
    public void aPowerConnectionNotYetMergedIsListedAsNotMerged() throws Exception
    {
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        Unit console = Unit.find(tzm, m_lConsole);
        Unit[] aUnits = new Unit[2];
        String szName = "power-" + System.currentTimeMillis();
        tzm.begin();
        for (int nCategory = 1; nCategory <= 2; nCategory++)
        {
            aUnits[nCategory - 1] = new Unit();
            aUnits[nCategory - 1].setDomainId(console.getDomainId());
            aUnits[nCategory - 1].setDSViewServerId(console.getDSViewServerId());
            aUnits[nCategory - 1].setName(szName + "-" + nCategory);
            aUnits[nCategory - 1].setUnitType(nCategory);
            aUnits[nCategory - 1].save(tzm);
            aUnits[nCategory - 1].addCategory(tzm, nCategory);
        }
        UnitConnection uc = new UnitConnection();
        uc.setType(3);
        uc.setUserSideUnitId(aUnits[0].getOid());
        uc.setUserPort(1);
        uc.setUserPortLabel("1");
        uc.setConnectionId("1");
        uc.setTargetSideUnitId(aUnits[1].getOid());
        uc.setTargetPort(-1);
        uc.setTargetPortLabel("");
        uc.save(tzm);
        tzm.end();
        try
        {
            List<List> lists = Arrays.asList(new ConnectionPathEndPointList().getPowerConnEndPointList(),
                new ConnectionPathEndPointList().getPowerConnEndPointList2("" + aUnits[0].getOid()));
            for (List list : lists)
            {
                List<Boolean> merged = new ArrayList<Boolean>();
                for (Object o : list)
                {
                    ConnectionPathEndPoint cpe = (ConnectionPathEndPoint) o;
                    if (cpe.getConnOid() == uc.getOid())
                    {
                        merged.add(cpe.isMerged());
                    }
                }
                assertEquals(Arrays.asList(false), merged);
            }
        }
        finally
        {
            tzm.begin();
            for (Unit unit : aUnits)
            {
                UnitHelper.deleteUnit(Unit.find(tzm, unit.getOid()), tzm, true, new ArrayList(), null);
            }
            tzm.end();
        }
    }
}
