package com.valtarex.dsview.server.action.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valtarex.dsview.server.TestServer.signedIn;
import static com.valtarex.dsview.server.TestServer.step;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.TestServer;
import com.valtarex.dsview.server.TestServer.Browser;
import com.valtarex.dsview.server.TestServer.Page;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.nmms.cyclades.CycladesHttpsHelper;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.standin.ApplianceAgent;
import com.valtarex.standin.CycladesDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The appliance families that the other tests of the area leave out, through HTTP, signed in as
 * the first administrator: a DS1800 KVM switch and an EVR1500 (the appliance stand-in's
 * ds1800.properties and evr1500.properties), each added with the add-unit wizard, whose overview
 * then opens; a Cyclades ACS and a KVM/net (CycladesDevice, on the HTTPS port 443), each added with
 * the wizard, which keeps the certificate it presents, and found on line with it; the ACS's
 * command line launch signs in to it and reaches its ports page. A group that the system defines
 * is made exclusive from its page.
 */
public class UnitsFamiliesIT
{
    private static final String WIZARD = "/protected/units/units/add/add-wizard.do";

    private static ApplianceAgent m_ds1800;

    private static ApplianceAgent m_evr1500;

    private static CycladesDevice m_acs;

    private static CycladesDevice m_kvmNet;

    private static TransactionManager m_tzm;

    @BeforeClass
    public static void startTheAppliances() throws Exception
    {
        m_tzm = TestServer.setUpPrimaryWithTypes();
        m_ds1800 = TestServer.appliance("127.0.0.181", "ds1800.properties");
        m_evr1500 = new ApplianceAgent(InetAddress.getByName("127.0.0.182"), "evr1500.properties",
            m_ds1800.getAgent().getPort(), 0, 0, 0);
        m_acs = new CycladesDevice(InetAddress.getByName("127.0.0.185"), "cyclades-acs.properties", 443);
        m_kvmNet = new CycladesDevice(InetAddress.getByName("127.0.0.186"), "cyclades-kvm.properties", 443);
    }

    @AfterClass
    public static void stopTheAppliances() throws Exception
    {
        TestServer.stop(m_ds1800);
        m_evr1500.close();
        m_acs.close();
        m_kvmNet.close();
    }

    /** deletes the unit an earlier run left at the address, so that the wizard adds it again */
    private static void deleted(String szAddress) throws Exception
    {
        Unit unit = Unit.find(m_tzm, "m_szIpAddress = ?", new Object[] { szAddress });
        if (unit != null)
        {
            m_tzm.begin();
            UnitHelper.deleteUnit(unit, m_tzm, true, new ArrayList(), null);
            m_tzm.end();
        }
    }

    /** the overview of the unit the wizard added at the address, which the units' list links to */
    private static Page overview(Browser browser, String szAddress) throws Exception
    {
        Unit unit = Unit.find(m_tzm, "m_szIpAddress = ?", new Object[] { szAddress });
        assertTrue(szAddress, unit != null);
        String szOverview = "/protected/units/units/device/overview.do?oid=" + unit.getOid();
        assertTrue(szAddress, browser.get("/protected/units/units/view-units.do?view=units.0.all").body.contains(szOverview));
        return browser.follow(browser.get(szOverview));
    }

    @Test
    public void aDs1800IsAddedAndItsOverviewOpens() throws Exception
    {
        deleted("127.0.0.181");
        TestServer.addedWithTheWizard(m_tzm, "127.0.0.181", "11", true);
        Page page = overview(signedIn(), "127.0.0.181");
        assertTrue(page.body, page.body.contains("<h2 class=\"title\">Overview &#8212; ds1800</h2>"));
        // its type's pages: the settings, and the tools of a switch with configuration files
        assertTrue(page.body, page.body.contains("/appliancesettings/network/network.do?oid="));
        assertTrue(page.body, page.body.contains(">Save users</a>"));
    }

    @Test
    public void anEvr1500IsAddedAndItsOverviewOpens() throws Exception
    {
        Browser browser = signedIn();
        deleted("127.0.0.182");
        // found over SNMP and its web server, it has no found page of secure mode and groups
        browser.get(WIZARD + "?view=units.0.all");
        browser.post(WIZARD, step("selectProc", "next", "selectedProc", "1", "newDeviceTypeId", "13"));
        browser.post(WIZARD, step("newAppIpInfo", "next", "IPaddressType", "IPv4", "newDeviceIpAddr", "127.0.0.182"));
        browser.post(WIZARD, step("newAppSearch", ""));
        browser.post(WIZARD, step("newAppAddDevice", ""));
        Page page = overview(browser, "127.0.0.182");
        assertTrue(page.body, page.body.contains("<h2 class=\"title\">Overview &#8212; 1.3.6.1.4.1.10418.16.1.1</h2>"));
    }

    /** the Cyclades appliance at the address, added with the wizard, that its status finds on line */
    private static Unit onLine(String szAddress, String szType) throws Exception
    {
        deleted(szAddress);
        TestServer.addedWithTheWizard(m_tzm, szAddress, szType, false);
        Unit unit = Unit.find(m_tzm, "m_szIpAddress = ?", new Object[] { szAddress });
        // its status reads its pages, over TLS with the certificate that adding it kept
        StatusFeatureInterface status = (StatusFeatureInterface) unit.getNmm().getFeatureInterface("Status");
        assertEquals(2, status.getStatusInformation(unit).getStatus());
        return unit;
    }

    @Test
    public void aCycladesAcsIsAddedAndItsLaunchReachesItsPortsPage() throws Exception
    {
        Unit unit = onLine("127.0.0.185", "72");
        Browser browser = signedIn();
        Page page = overview(browser, "127.0.0.185");
        Matcher m = Pattern.compile("&#039;/dsview(/protected/units/units/cyclades/session\\.do[^&]*(&amp;[^&]*)*?)&#039;").matcher(page.body);
        assertTrue(page.body, m.find());
        page = browser.get(m.group(1).replace("&amp;", "&"));
        // the launch asks for the appliance's account, then goes to the page with its session
        String[] aszPost = { "oid", "", "path", "", "sidkey", "", "username", "admin", "password", "acsadmin" };
        for (int i = 0; i < 6; i += 2)
        {
            aszPost[i + 1] = TestServer.value(page, aszPost[i]);
        }
        page = browser.post("/protected/units/units/cyclades/session.do", aszPost);
        assertTrue(String.valueOf(page.location), page.location.startsWith("https://127.0.0.185:443/normal/applications/appl/appsConnectPorts.asp?"));
        String szPorts = CycladesHttpsHelper.getContent("127.0.0.185", Certificate.findByOwner(unit).getX509Certificate(),
            page.location.substring("https://127.0.0.185:443".length()));
        assertTrue(szPorts, szPorts.contains("<h1>acs-1: ports</h1><ul><li>1 srv-1</li>"));
    }

    @Test
    public void aCycladesAcsOfAnotherModelIsAddedAsThatModel() throws Exception
    {
        Properties table = new Properties();
        table.load(CycladesDevice.class.getResourceAsStream("cyclades-acs.properties"));
        table.setProperty("model", "ACS16");
        table.setProperty("device.name", "acs-16");
        File file = File.createTempFile("acs16", ".properties");
        try (FileOutputStream fos = new FileOutputStream(file))
        {
            table.store(fos, null);
        }
        try (CycladesDevice acs16 = new CycladesDevice(InetAddress.getByName("127.0.0.187"), file.getPath(), 443))
        {
            assertEquals("94", onLine("127.0.0.187", "94").getType());
            Page page = overview(signedIn(), "127.0.0.187");
            assertTrue(page.body, page.body.contains("<h2 class=\"title\">Overview &#8212; acs-16</h2>"));
        }
        finally
        {
            file.delete();
        }
    }

    @Test
    public void aGroupDefinedByTheSystemIsMadeExclusiveFromItsPage() throws Exception
    {
        // a group of the domain with no parent is defined by the system: its name is read-only
        UnitGroup group = GlobalInjectService.getService(UnitGroup.class);
        group.setOwnerId(Domain.findTopLevelDomain().getOid());
        group.setName("exclusive-" + System.currentTimeMillis());
        m_tzm.begin();
        group.save(m_tzm);
        m_tzm.end();
        try
        {
            Page page = signedIn().post("/protected/units/group/modify-group.do", "oid", "" + group.getOid(), "name", "",
                "exclusive", "true", "hide", "false");
            assertTrue(page.body, UnitGroup.find(m_tzm, group.getOid()).isExclusive());
        }
        finally
        {
            group.delete();
        }
    }

    @Test
    public void aCycladesKvmNetIsAddedAndOnLine() throws Exception
    {
        onLine("127.0.0.186", "73");
        Page page = overview(signedIn(), "127.0.0.186");
        assertTrue(page.body, page.body.contains("<h2 class=\"title\">Overview &#8212; kvmnet-1</h2>"));
    }
}
