package com.valtarex.dsview.client.telnet;

import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.client.viewer.InterfaceViewer3Impl;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.standin.ApplianceAgent;

import java.io.StringReader;
import java.net.Socket;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.smi.OctetString;

/**
 * A serial session to a device on a console server's port, as ThirdPartyTelnet's SerialSession
 * makes it from the launch file the server answers: the server starts the session, and the
 * client's SSH reaches the port's console on the console server (the appliance stand-in, added
 * with the add-unit wizard) and carries a typed line.
 */
public class SerialSessionIT
{
    private static final String ADDRESS = "127.0.0.130";

    private static final String PORT = "serial-" + ADDRESS.substring(ADDRESS.lastIndexOf('.') + 1);

    private static ApplianceAgent m_appliance;

    @BeforeClass
    public static void addTheConsoleServer() throws Exception
    {
        System.setProperty("com.valtarex.protocols.adsap2.serverPort", "42011");
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        // the rest of what the setup wizard's primary page does: a task of the primary (an operation of the units list) runs here
        if (!DSViewDatabase.isPrimary())
        {
            DSViewDatabase.promoteToPrimary();
        }
        m_appliance = TestServer.appliance(ADDRESS, ApplianceAgent.DEFAULT_TABLE);
        // port 3's name, which its device takes: a name of its own (a device of a known name is that unit)
        m_appliance.getAgent().setValue("1.3.6.1.4.1.10418.2.2.2.2.1.2.3", new OctetString(PORT));
        m_appliance.openConsolePorts();
        TestServer.addedWithTheWizard(tzm, ADDRESS, "1", false);
    }

    @AfterClass
    public static void stopTheConsoleServer() throws Exception
    {
        TestServer.stop(m_appliance);
    }

    @Test
    public void aSerialSessionReachesThePortsConsole() throws Exception
    {
        Browser browser = TestServer.signedIn();
        // the session launch of the device on port 3, which leads to the launch file
        Page page = browser.get("/avct/core/launchSession.page?sessionType=avctSerial&targetName=" + PORT);
        Matcher m = Pattern.compile("href=\"/dsview([^\"]*launchSerial\\.do[^\"]*)\"").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        assertTrue(page.body, page.body.contains("viewerType=serial"));
        String szConsole = session(page, "hello\r", "hello\r\n" + PORT + " login: ");
        assertTrue(szConsole, szConsole.startsWith("Serial console " + PORT));
    }

    @Test
    public void aSerialSessionStartsAfterSecureModeIsDisabledOnADeviceThatHasNone() throws Exception
    {
        Browser browser = TestServer.signedIn();
        String szList = "/protected/units/units/view-units.do?view=units.1.all";
        Page page = browser.get(szList);
        Matcher m = Pattern.compile("<a href=\"[^\"]*oid=(\\d+)\">" + PORT + "</a>").matcher(page.body);
        assertTrue(page.body, m.find() && page.body.contains("doOperation('32', 'Disable secure mode on the selected units?', '/dsview/protected/units/units/operations/multi-device-operation.do', 1, 2147483647)"));
        browser.post("/protected/units/units/operations/multi-device-operation.do?view=units.1.all", "action", "",
            "op", "32", "oids", m.group(1), "view", "units.1.all", "location", TestServer.value(page, "location"));
        // the operation's results, once its task has run on the device
        m = Pattern.compile("(operations-results.do\\?oid=\\d+)\">Disable secure mode<").matcher(browser.get("/protected/units/units/operations/operations-list.do").body);
        assertTrue(m.find());
        String szResults = "/protected/units/units/operations/" + m.group(1);
        for (long lEnd = System.currentTimeMillis() + 120000; System.currentTimeMillis() < lEnd
            && !(page = browser.get(szResults)).body.contains("The unit does not support secure mode."); )
        {
            Thread.sleep(1000);
        }
        assertTrue(page.body, page.body.contains("The unit does not support secure mode."));
        aSerialSessionReachesThePortsConsole();
    }

    @Test
    public void anSshSessionToTheDevicesSshServiceReachesThePortsConsole() throws Exception
    {
        Browser browser = TestServer.signedIn();
        Matcher m = Pattern.compile("<a href=\"[^\"]*oid=(\\d+)\">" + PORT + "</a>").matcher(browser.get("/protected/units/units/view-units.do?view=units.1.all").body);
        assertTrue(m.find());
        // its SSH service (5) at the console server's address, which the services wizard gives it
        String szWizard = "/protected/units/common/properties/add-service-wizard.do";
        browser.get(szWizard + "?oid=" + m.group(1));
        browser.post(szWizard, TestServer.step("procedure", "next", "tdAddress", ADDRESS, "doDiscovery", "1"));
        browser.post(szWizard, TestServer.step("determine", ""));
        browser.post(szWizard, TestServer.step("select-services", "next", "selectedservices", "5"));
        assertTrue(browser.post(szWizard, TestServer.step("save", "")).body.contains("name='wizardPage' value='success'"));
        Page page = browser.get("/protected/units/units/ssh-launch.do?mode=NORMAL&subToolType=SSH_20&oid=" + m.group(1));
        assertTrue(page.body, page.body.contains("viewerType=ssh"));
        // the console server, vouched to by its server, asks for the port first
        String szConsole = session(page, PORT + "\rhello\r", "hello\r\n" + PORT + " login: ");
        assertTrue(szConsole, szConsole.contains("Serial console " + PORT));
    }

    /** what a session of the launch file answers what is typed, until the answer expected */
    static String session(Page page, String szTyped, String szExpected) throws Exception
    {
        Properties launch = new Properties();
        launch.load(new StringReader(page.body));
        InterfaceViewer3Impl viewer = new InterfaceViewer3Impl();
        viewer.init(launch);
        SessionStatus status = viewer.startSession(launch.getProperty("tdid"), 0);
        SerialSSH2Client ssh = new SerialSSH2Client(new Socket(status.getIpAddress(), status.getPort()), status, new TerminalSettings());
        try
        {
            ssh.write(szTyped.getBytes("US-ASCII"), 0, szTyped.length());
            StringBuilder sb = new StringBuilder();
            byte[] aby = new byte[1024];
            long lEnd = System.currentTimeMillis() + 10000;
            while (sb.indexOf(szExpected) < 0 && System.currentTimeMillis() < lEnd)
            {
                int n = ssh.read(aby);
                if (n < 0) break;
                sb.append(new String(aby, 0, n, "US-ASCII"));
            }
            return sb.toString();
        }
        finally
        {
            ssh.close();
            viewer.destroy();
        }
    }
}
