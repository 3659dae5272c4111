package com.valtarex.dsview.server.action.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valtarex.dsview.server.TestServer.signedIn;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.standin.ApplianceAgent;

import java.net.InetAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.Integer32;

/**
 * A console server's command line PPP link, its NFS server and a port's data log on it, through
 * HTTP, signed in as the first administrator, on a console server of the CPS family (the appliance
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
}
