package com.valtarex.dsview.server.action.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valtarex.dsview.server.TestServer.signedIn;
import static com.valtarex.dsview.server.TestServer.value;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.standin.ApplianceAgent;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;

/**
 * A console server's command line PPP link, its NFS server, a port's data log on it and the input
 * feeds of the power device on a port, through HTTP, signed in as the first administrator, on a console server of the CPS family (the appliance
 * stand-in's table) that the add-unit wizard adds.
 */
public class UnitsConsolePppNfsIT
{
    private static final String SETTINGS = "/protected/units/units/device/appliancesettings/";

    private static final String ADDRESS = "127.0.0.190";

    private static final String CPS = "1.3.6.1.4.1.10418.2.2.";

    private static ApplianceAgent m_appliance;

    private static long m_lConsole;

    @BeforeClass
    public static void addTheConsoleServer() throws Exception
    {
        System.setProperty("com.valtarex.protocols.adsap2.serverPort", "42190");
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        m_appliance = new ApplianceAgent(InetAddress.getByName(ADDRESS), ApplianceAgent.DEFAULT_TABLE, 0, 3211, 0, 0);
        System.setProperty("com.valtarex.protocols.snmp.port", Integer.toString(m_appliance.getAgent().getPort()));
        System.setProperty("com.valtarex.protocols.adsap2.port", Integer.toString(m_appliance.getAdsap2().getPort()));
        m_lConsole = TestServer.addedWithTheWizard(tzm, ADDRESS, "1", false);
    }

    @AfterClass
    public static void stopTheConsoleServer() throws Exception
    {
        System.clearProperty("com.valtarex.protocols.snmp.port");
        System.clearProperty("com.valtarex.protocols.adsap2.port");
        m_appliance.close();
    }

    @Test
    public void theCommandLinePppIsSwitchedOnWithItsAddressesAndOffWithoutThem() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "cli/cli-ppp.do";
        assertTrue(browser.get(SETTINGS + "network/network.do?oid=" + m_lConsole).body.contains(szPage.substring(1) + "?oid=" + m_lConsole));
        Page page = browser.post(szPage, "oid", "" + m_lConsole, "amp.cliPppControl.value", "enabled",
            "amp.cliPppLocalAddress.value", "10.1.0.1", "amp.cliPppRemoteAddress.value", "10.1.0.2");
        assertTrue(page.body, page.body.contains("<th>addressDisable</th><td>false</td>"));
        assertEquals("1", m_appliance.getAgent().getValue(CPS + "13.1.0").toString());
        assertEquals("10.1.0.2", m_appliance.getAgent().getValue(CPS + "13.3.0").toString());

        // switched off, only the link's control is written: the addresses stay, shown disabled
        page = browser.post(szPage, "oid", "" + m_lConsole, "amp.cliPppControl.value", "disabled",
            "amp.cliPppLocalAddress.value", "10.9.9.9", "amp.cliPppRemoteAddress.value", "10.1.0.2");
        assertTrue(page.body, page.body.contains("<th>addressDisable</th><td>true</td>"));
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
        assertEquals("127.0.0.41", m_appliance.getAgent().getValue(CPS + "12.2.0").toString());
        assertEquals("2", m_appliance.getAgent().getValue(CPS + "12.3.0").toString());

        Page page = browser.post(szPage, "oid", "" + m_lConsole, "amp.nfsControl.value", "enabled",
            "amp.nfsAddress.value", "255.255.255.255", "amp.nfsFileUpdateType.value", "daily");
        assertTrue(page.body, page.body.contains("NFS server address is not a valid IP address."));
        assertEquals("127.0.0.41", m_appliance.getAgent().getValue(CPS + "12.2.0").toString());

        // the appliance's failures: the first, and the second only where it is another
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(2));
        m_appliance.getAgent().setValue(CPS + "12.5.0", new Integer32(2));
        page = browser.get(szPage + "?oid=" + m_lConsole);
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(1));
        m_appliance.getAgent().setValue(CPS + "12.5.0", new Integer32(1));
        assertTrue(page.body, page.body.contains("<th>mountStatus</th><td>true</td></tr><tr><th>errIndex1</th><td>true</td></tr><tr><th>errIndex2</th><td></td>"));
    }

    @Test
    public void aPortsDataLogIsKeptOnTheNfsServer() throws Exception
    {
        Browser browser = signedIn();
        String szPage = SETTINGS + "ports/view-ports-nfs.do";
        String szPort = "?oid=" + m_lConsole + "&portId=3";
        assertTrue(browser.get(SETTINGS + "ports/view-ports-general.do" + szPort).body.contains(szPage.substring(1) + szPort.replace("&", "&amp;")));
        // off, the appliance's failure is not the port's
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(3));
        Page page = browser.get(szPage + szPort);
        assertTrue(page.body, page.body.contains("<th>enabled</th><td>false</td></tr><tr><th>errIndex1</th><td>false</td>"));

        page = browser.post(szPage, "oid", "" + m_lConsole, "portId", "3", "amp.nfsPortHistoryControl.value", "enabled",
            "amp.nfsPortHistoryFileName.value", "rack-3.log");
        m_appliance.getAgent().setValue(CPS + "12.4.0", new Integer32(1));
        assertTrue(page.body, page.body.contains("<th>enabled</th><td>true</td></tr><tr><th>errIndex1</th><td>true</td>"));
        assertEquals("1", m_appliance.getAgent().getValue(CPS + "2.2.1.11.3").toString());
        assertEquals("rack-3.log", m_appliance.getAgent().getValue(CPS + "2.2.1.12.3").toString());
    }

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
        assertTrue(page.body, page.body.contains(">feed-A</a></td><td>1.5</td><td>20</td><td>310</td><td>80</td>"));
        // a console server of an older MIB (major version 2) has none
        m_appliance.getAgent().setValue(CPS + "1.3.0", new Integer32(2));
        String szOlder = browser.get(szFeeds + "?oid=" + m_lConsole + "&spcId=" + m.group(1)).body;
        m_appliance.getAgent().setValue(CPS + "1.3.0", new Integer32(3));
        assertTrue(szOlder, szOlder.contains("This operation is not supported for power devices of other vendors."));
        m = Pattern.compile("href=\"/dsview(/[^\"]*spc-input-feed-settings\\.do[^\"]*)\">feed-B<").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertEquals("feed-B", value(page, "amp.name.value"));
        assertTrue(page.body, page.body.contains("<td>1.0</td>"));
        browser.post(szSpc + "spc-input-feed-settings.do", "oid", "" + m_lConsole, "spcId", szId,
            "inputFeedId", value(page, "inputFeedId"), "amp.name.value", "feed-C", "amp.alarmThreshold.value", "70");
        assertEquals("feed-C", m_appliance.getAgent().getValue(CPS + "9.3.1.2.6.2").toString());
        assertEquals("70", m_appliance.getAgent().getValue(CPS + "9.3.1.6.6.2").toString());
    }
}
