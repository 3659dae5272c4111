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
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.standin.ApplianceAgent;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages of the embedded KVMs and service processors through HTTP, signed in as the first
 * administrator: a DVC (type 104), an embedded KVM of a server (105), a DRAC (102) and an RSA
 * (103), each the appliance stand-in's embedded table on its own address, that the add-unit
 * wizard adds by its procedures for embedded units; their protocols and credentials pages.
 */
public class UnitsEmbeddedIT
{
    /**
     * Prefix of the device pages, joined with a page name and "?oid=".
     */
    private static final String DEVICE = "/protected/units/units/device/";

    /**
     * Slot 0 is the agent whose SNMP port the other three reuse, and teardown closes every slot,
     * so all four must be filled.
     */
    private static ApplianceAgent[] m_aAppliances = new ApplianceAgent[4];

    private static long m_lEmb1;

    private static long m_lEmb2;

    private static long m_lDrac;

    private static long m_lRsa;

    @BeforeClass
    public static void addTheUnits() throws Exception
    {
        // The returned transaction manager is what Unit.find uses to look up the units by address.
        TransactionManager tzm = TestServer.setUpPrimaryWithTypes();
        // the appliances answer AIDP on a port the server's own services leave free
        System.setProperty("com.valtarex.protocols.aidp.port", "46050");
        // The first agent is built with 0 for its ports, and its SNMP port is then read back so
        // that the next three share it.
        m_aAppliances[0] = new ApplianceAgent(InetAddress.getByName("127.0.0.150"), "embedded.properties", 0, 0, 0, 0);
        int nSnmp = m_aAppliances[0].getAgent().getPort();
        m_aAppliances[1] = new ApplianceAgent(InetAddress.getByName("127.0.0.151"), "embedded.properties", nSnmp, 0, 0, 0);
        m_aAppliances[2] = new ApplianceAgent(InetAddress.getByName("127.0.0.152"), "embedded.properties", nSnmp, 0, 0, 0);
        m_aAppliances[3] = new ApplianceAgent(InetAddress.getByName("127.0.0.153"), "embedded.properties", nSnmp, 0, 0, 0);
        // Set only once the shared port is known, and before the first wizard run needs to reach
        // the agents.
        System.setProperty("com.valtarex.protocols.snmp.port", Integer.toString(nSnmp));
        m_lEmb1 = added(tzm, "127.0.0.153", 104, "6", "newEmb1", new String[] { "newDeviceIpAddr", "127.0.0.153" },
            new String[] { "deviceType", "1", "controlProtocol", "1", "videoProtocol", "2", "videoEncrypted", "true" });
        m_lEmb2 = added(tzm, "127.0.0.150", 105, "7", "newEmb2",
            new String[] { "newDeviceIpAddr", "127.0.0.150" }, new String[] { "tdUsername", "kvm-admin", "tdPassword", "pw-1" });
        // The DRAC and the RSA share procedure 5 and the newEmbed pages, and those start at a page
        // named tdAddress.
        m_lDrac = added(tzm, "127.0.0.151", 102, "5", "newEmbed",
            new String[] { "tdAddress", "127.0.0.151", "tdName", "drac-1" },
            new String[] { "tdPort", "443", "tdUsername", "root", "tdPassword", "pw-2" });
        m_lRsa = added(tzm, "127.0.0.152", 103, "5", "newEmbed",
            new String[] { "tdAddress", "127.0.0.152", "tdName", "rsa-1" },
            new String[] { "tdUsername", "USERID", "tdPassword", "pw-3" });
    }

    /**
     * the unit at the address, once added with the add-unit wizard as a unit of the type, by the
     * procedure and its pages (prefix), with the fields of its address and found pages
     */
    private static long added(TransactionManager tzm, String szAddress, int nType, String szProc, String szPages,
            String[] aszAddress, String[] aszFound) throws Exception
    {
        // Looking the unit up first lets a run against a database that already holds it skip the
        // wizard and just return its oid.
        Unit unit = Unit.find(tzm, "m_szIpAddress = ?", new Object[] { szAddress });
        if (unit == null)
        {
            Browser browser = signedIn();
            String szWizard = "/protected/units/units/add/add-wizard.do";
            browser.get(szWizard + "?view=units.0.all");
            browser.post(szWizard, step("selectProc", "next", "selectedProc", szProc, "newDeviceTypeId", "" + nType));
            // The first wizard page's name is derived from the prefix, for example "newEmb1" gives
            // "newEmb1Add" while "newEmbed" gives "tdAddress".
            String szAdd = szPages.equals("newEmbed") ? "tdAddress" : szPages + "Add";
            browser.post(szWizard, step(szAdd, "next", aszAddress));
            // The search step posts no action, and the found page that follows takes the
            // credentials or protocols.
            browser.post(szWizard, step(szPages + "Search", ""));
            browser.post(szWizard, step(szPages + "Found", "next", aszFound));
            browser.post(szWizard, step(szPages + "AddDevice", ""));
            // If the wizard added nothing, unit stays null and the next line throws, which fails
            // the whole class setup.
            unit = Unit.find(tzm, "m_szIpAddress = ?", new Object[] { szAddress });
        }
        return unit.getOid();
    }

    @AfterClass
    public static void stopTheAppliances() throws Exception
    {
        // Cleared so that later test classes in the same JVM do not inherit these ports.
        System.clearProperty("com.valtarex.protocols.snmp.port");
        System.clearProperty("com.valtarex.protocols.aidp.port");
        for (ApplianceAgent agent : m_aAppliances)
        {
            agent.close();
        }
    }

    @Test
    public void theDvcsProtocolsAreChanged() throws Exception
    {
        Browser browser = signedIn();
        String szPage = DEVICE + "emb1-protocols.do";
        Page page = browser.get(szPage + "?oid=" + m_lEmb1);
        // the navigation offers the page; the wizard's choices are the unit's
        assertTrue(page.body, page.body.contains("emb1-protocols.do?oid=" + m_lEmb1 + "\">Protocols<"));
        // These are the values the wizard set in setup: video protocol 2, with video encrypted.
        assertEquals("2", value(page, "videoProtocol"));
        assertTrue(page.body, page.body.contains("name=\"videoEncrypted\" value=\"true\" checked"));

        // The post leaves videoEncrypted out, so the stored flag becomes false, and the page read
        // afterwards shows that box unchecked.
        browser.post(szPage, "oid", "" + m_lEmb1, "deviceType", "2", "controlProtocol", "2", "videoProtocol", "1",
            "disabledToolbar", "true");
        page = browser.get(szPage + "?oid=" + m_lEmb1);
        assertEquals("2", value(page, "deviceType"));
        assertEquals("2", value(page, "controlProtocol"));
        assertEquals("1", value(page, "videoProtocol"));
        assertTrue(page.body, page.body.contains("name=\"disabledToolbar\" value=\"true\" checked"));
        assertFalse(page.body, page.body.contains("name=\"videoEncrypted\" value=\"true\" checked"));
    }

    @Test
    public void theEmbeddedKvmsNameAndCredentialsAreChanged() throws Exception
    {
        Browser browser = signedIn();
        String szPage = DEVICE + "emb2-cred.do";
        Page page = browser.get(szPage + "?oid=" + m_lEmb2);
        assertTrue(page.body, page.body.contains("emb2-cred.do?oid=" + m_lEmb2 + "\">Credentials<"));
        assertEquals("kvm-admin", value(page, "tdUsername"));
        // The name changes as well as the credentials, and both are read back afterwards.
        browser.post(szPage, "oid", "" + m_lEmb2, "tdName", "blade-kvm", "tdUsername", "operator", "tdPassword", "pw-9");
        page = browser.get(szPage + "?oid=" + m_lEmb2);
        assertEquals("operator", value(page, "tdUsername"));
        assertEquals("blade-kvm", value(page, "tdName"));
    }

    @Test
    public void theRsasCredentialsAreChanged() throws Exception
    {
        Browser browser = signedIn();
        String szPage = DEVICE + "emb3-cred.do";
        Page page = browser.get(szPage + "?oid=" + m_lRsa);
        assertTrue(page.body, page.body.contains("emb3-cred.do?oid=" + m_lRsa + "\">Credentials<"));
        assertEquals("USERID", value(page, "tdUsername"));
        // The name is posted unchanged, so only the username is expected to differ afterwards.
        browser.post(szPage, "oid", "" + m_lRsa, "tdName", "rsa-1", "tdUsername", "rsa-admin", "tdPassword", "pw-8");
        assertEquals("rsa-admin", value(browser.get(szPage + "?oid=" + m_lRsa), "tdUsername"));
    }

    @Test
    public void theDracsCredentialsAndPortAreChanged() throws Exception
    {
        Browser browser = signedIn();
        String szPage = DEVICE + "emb4-cred.do";
        Page page = browser.get(szPage + "?oid=" + m_lDrac);
        assertTrue(page.body, page.body.contains("emb4-cred.do?oid=" + m_lDrac + "\">Credentials<"));
        assertEquals("443", value(page, "tdPort"));
        // The port changes from the 443 the wizard stored to 8443, while the other fields are
        // kept.
        browser.post(szPage, "oid", "" + m_lDrac, "tdName", "drac-1", "tdUsername", "root", "tdPassword", "pw-7", "tdPort", "8443");
        page = browser.get(szPage + "?oid=" + m_lDrac);
        assertEquals("8443", value(page, "tdPort"));
    }

    @Test
    public void aServiceProcessorThatIsNotFoundIsReported() throws Exception
    {
        Browser browser = signedIn();
        String szWizard = "/protected/units/units/add/add-wizard.do";
        browser.get(szWizard + "?view=units.0.all");
        browser.post(szWizard, step("selectProc", "next", "selectedProc", "5", "newDeviceTypeId", "102"));
        browser.post(szWizard, step("tdAddress", "next", "tdAddress", "127.0.0.159", "tdName", "nobody"));
        Page page = browser.post(szWizard, step("newEmbedSearch", ""));
        assertTrue(page.body, page.body.contains("<div class=\"error\"><ul><li>"));
        // back to the address, to try another
        page = browser.post(szWizard, step("newEmbedFailed", "back"));
        assertEquals("127.0.0.159", value(page, "tdAddress"));
    }

    @Test(timeout = 60000)
    public void servicesAreSoughtOnAnAddressThatLeavesConnectsUnanswered() throws Exception
    {
        // the remote desktop port's listener has a full queue, so a further connect gets no answer
        InetAddress address = InetAddress.getByName("127.0.0.158");
        // A backlog of 1 lets the listener's queue fill after a few connects, without the socket
        // ever accepting one.
        ServerSocket server = new ServerSocket(3389, 1, address);
        List<Socket> queued = new ArrayList<Socket>();
        try
        {
            // The loop ends only when a connect waits the full second without an answer, and the
            // sockets kept in queued hold the queue full.
            while (true)
            {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(address, 3389), 1000);
                queued.add(socket);
            }
        }
        catch (SocketTimeoutException ste)
        {
        }
        try
        {
            Browser browser = signedIn();
            String szWizard = DEVICE + "add-service-wizard.do";
            // a target device of the embedded units
            Matcher m = Pattern.compile("overview\\.do\\?oid=(\\d+)\">Port 1<").matcher(
                browser.get("/protected/units/units/view-units.do?view=units.1.all").body);
            assertTrue(m.find());
            browser.get(szWizard + "?oid=" + m.group(1));
            browser.post(szWizard, step("procedure", "next", "tdAddress", "127.0.0.158", "doDiscovery", "2"));
            Page page = browser.post(szWizard, step("determine", ""));
            // Discovery must give up and show the no-services page, and the 60-second timeout
            // bounds the test if it hangs instead.
            assertTrue(page.body, page.body.contains("name='wizardPage' value='no-services-available'"));
        }
        finally
        {
            for (Socket socket : queued)
            {
                socket.close();
            }
            server.close();
        }
    }

    @Test
    public void aUnitThatIsNotThereIsReported() throws Exception
    {
        // Oid 1 is expected to name no unit, so the credentials page shows its error list instead
        // of a form.
        Page page = signedIn().get(DEVICE + "emb2-cred.do?oid=1");
        assertTrue(page.body, page.body.contains("<div class=\"error\"><ul><li>"));
    }
}
