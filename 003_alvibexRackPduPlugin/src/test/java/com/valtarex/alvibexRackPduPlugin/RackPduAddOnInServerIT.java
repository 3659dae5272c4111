package com.valtarex.alvibexRackPduPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.CookieManager;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.deployer.ContextDeployer;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.setup.SetupPrimaryWizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.dsview.server.util.nmm.mapping.NmmConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.PowerFeatureInterface;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditEventHelper;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.task.ApplyConfigurationTemplateTask;
import com.valtarex.dsview.server.task.SaveConfigurationTemplateTask;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmElementFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationalStatus;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.standin.Adsap2Device;
import com.valtarex.standin.AsmpDevice;
import com.valtarex.standin.DeviceSecurity;
import com.valtarex.standin.RackPduAgent;
import com.valtarex.standin.RackPduWeb;

/**
 * The rack PDU add-on in the running server: the server starts as its web application with the
 * add-on in its running folder (../addon/nmms), a fixture promotes it to primary through its own
 * database code, and the server's NMM service registers and starts the add-on. The jobs then run
 * through the server's own classes against the PDU stand-in, in the order of their names, the
 * de-enrolment last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RackPduAddOnInServerIT {

    private static final String UNIQUE_ID = "valtarex.com|alvibexRackPduPlugin";
    private static final String RCP_LABEL = "1.3.6.1.4.1.476.1.42.101.4.1.2.";
    private static final String RCP_STATE = "1.3.6.1.4.1.476.1.42.101.4.1.5.";
    private static final String RCP_CONTROL = "1.3.6.1.4.1.476.1.42.101.4.1.6.";
    private static final String RCP_OVER_WARNING = "1.3.6.1.4.1.476.1.42.102.6.1.11.";
    private static final String PHASE_OVER_ALARM = "1.3.6.1.4.1.476.1.42.102.4.1.10.1.1.1";
    private static final String HTTP_PORT = "1.3.6.1.4.1.476.1.42.100.3.3.0";
    private static final String TRAP_PORT = "1.3.6.1.4.1.476.1.42.100.7.1.2.1";
    private static final String AGENT_REBOOT = "1.3.6.1.4.1.476.1.42.100.4.1.0";
    private static final String PHASE_OVER_WARNING = "1.3.6.1.4.1.476.1.42.102.4.1.11.1.1.1";
    private static final String SNMP_HEARTBEAT = "1.3.6.1.4.1.476.1.42.100.5.42.0";
    private static final String SECURITY_MODE = "1.3.6.1.4.1.476.1.42.100.3.1.0";

    private static Server server;
    private static RackPduAgent agent;
    private static DeviceSecurity security;
    private static AsmpDevice asmp;
    private static Adsap2Device adsap2;
    private static TransactionManager tranz;
    private static Unit pdu;
    private static PrivateKey globalKey;
    private static X509Certificate globalCertificate;

    @BeforeClass
    public static void startServerWithTheAddOn() throws Exception {
        // its read-write community: the add-unit pages keep the plug-in's default (private)
        System.setProperty("com.valtarex.standin.writeCommunity", "private");
        agent = RackPduAgent.start(0, "public");
        System.setProperty("com.valtarex.protocols.snmp.port", "" + agent.getPort());
        // its ASMP login and file transfer, and ADSAP2 enrolment; out of the box it presents the
        // global appliance certificate: the plug-in's (its key store), which the server shares
        // (etc/appliance-certificate.p12 of its install folder)
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream fis = new FileInputStream(new File(new File(System.getProperty("addon.jar")).getParentFile(),
                "classes/com/valtarex/alvibexRackPduPlugin/properties/dsview-certificates.p12"))) {
            ks.load(fis, "dsview-certificates".toCharArray());
        }
        globalKey = (PrivateKey) ks.getKey("applianceglobal", "dsview-certificates".toCharArray());
        globalCertificate = (X509Certificate) ks.getCertificate("applianceglobal");
        ks.load(null, null);
        ks.setKeyEntry("appliance", globalKey, "appliance".toCharArray(), new X509Certificate[] {globalCertificate});
        try (FileOutputStream fos = new FileOutputStream(new File(System.getProperty("jetty.home"), "etc/appliance-certificate.p12"))) {
            ks.store(fos, "appliance".toCharArray());
        }
        System.setProperty("dsview.appliance.certificate.password", "appliance");
        // the PDU stand-in as the README starts it, with that key store
        security = DeviceSecurity.fromKeyStore(new File(System.getProperty("jetty.home"), "etc/appliance-certificate.p12").getPath(), "appliance");
        asmp = new AsmpDevice(InetAddress.getLoopbackAddress(), 0, security, "public", (szUser, szPassword) -> false);
        adsap2 = new Adsap2Device(InetAddress.getLoopbackAddress(), 0, security, agent, RackPduAgent.securitySettings());
        System.setProperty("com.valtarex.protocols.asmp.port", "" + asmp.getPort());
        System.setProperty("com.valtarex.protocols.adsap2.port", "" + adsap2.getPort());

        // the server's trap listener on a free port, where the PDU's trap destination points
        DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty("org.opennms.protocols.snmp.trap.port", "" + free.getLocalPort());
        free.close();
        agent.setValue(TRAP_PORT, new OctetString(System.getProperty("org.opennms.protocols.snmp.trap.port")));

        File addon = new File(System.getProperty("addon.jar"));
        Files.copy(addon.toPath(), new File(emptyRunningFolder(), addon.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = startServer();
        awaitAddOn(NmmOperationalStatus.STATUS_ACTIVE);
    }

    /** The server's running folder for add-ons, emptied of the jars a former run left. */
    static File emptyRunningFolder() {
        File running = new File(NmmService.NMM_ADDON_RUNNING_FILE_PATH);
        running.mkdirs();
        for (File file : running.listFiles()) {
            if (file.isFile()) file.delete();
        }
        return running;
    }

    /**
     * The server as its web application at /dsview; its services start in their own threads. Then
     * what the server's own setup does when the operator makes it the primary server.
     */
    static Server startServer() throws Exception {
        Server jetty = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        jetty.addConnector(connector);
        WebAppContext context = new WebAppContext(System.getProperty("webapp.dir"), "/dsview");
        // the compiled pages of this JVM alone (Jetty's own folder in /tmp is named after the port, 0 for all)
        context.setTempDirectory(Files.createTempDirectory(new File(".").toPath(), "jetty-").toFile());
        // the contexts of etc/jetty.xml: the web application, and the sync application that the
        // promotion below puts into the run folder's contexts/
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        contexts.addHandler(context);
        jetty.setHandler(contexts);
        ContextDeployer deployer = new ContextDeployer();
        deployer.setContexts(contexts);
        deployer.setConfigurationDir(System.getProperty("jetty.home") + "/contexts");
        deployer.setScanInterval(1);
        jetty.addLifeCycle(deployer);
        jetty.start();
        long lEnd = System.currentTimeMillis() + 120000;
        while (NmmService.getInstance() == null && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        DSViewDatabase.promoteToPrimary();
        // the operator, the first administrator that the setup of the primary adds
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        User admin = User.find("m_lDomainId = ? AND m_szName = ?", new Object[] {Domain.findTopLevelDomain(tzm), "admin"});
        if (admin == null) {
            Method addAdmin = SetupPrimaryWizardPage.class.getDeclaredMethod("addInitalAdminAccount",
                    TransactionManager.class, String.class, String.class);
            addAdmin.setAccessible(true);
            admin = (User) addAdmin.invoke(new SetupPrimaryWizardPage(), tzm, "admin", "admin-pw");
        }
        // signed in, as the sign-in binds the user and its domain to the request's thread
        User.setThreadUser(admin);
        Domain.setThreadActiveDomain(admin.getDomain());
        return jetty;
    }

    static Nmm addOn() {
        for (Nmm nmm : NmmService.getInstance().getNmms()) {
            if (UNIQUE_ID.equals(nmm.getId("uniqueId"))) return nmm;
        }
        return null;
    }

    static int awaitAddOn(int nStatus) throws InterruptedException {
        long lEnd = System.currentTimeMillis() + 120000;
        int nNow = -1;
        while ((nNow = addOn() == null ? -1 : NmmService.getNmmOperStatus(addOn())) != nStatus && System.currentTimeMillis() < lEnd) {
            Thread.sleep(500);
        }
        return nNow;
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) server.stop();
        if (agent != null) agent.close();
        if (asmp != null) asmp.close();
        if (adsap2 != null) adsap2.close();
        new File(System.getProperty("jetty.home"), "etc/appliance-certificate.p12").delete();
    }

    /**
     * What the add-unit wizard's search does (NewAppSearchPage): discovery through the add-on of
     * the unit type the operator picked, given by its number in the server's type table.
     */
    private static DiscoveredUnit discover(String szType, String szAddress) throws Exception {
        int nType = TypeMapping.findTypebyExternalValue("alvibexRackPduPlugin", "valtarex.com", 0, szType, 1).getInternalValue();
        Nmm nmm = NmmFactory.getNmm("dsview", "" + nType);
        Map map = new HashMap();
        map.put("AvctAddress", szAddress);
        map.put("AvctType", Integer.valueOf(nType));
        map.put("AvctReadCommunity", "public");
        map.put("AvctWriteCommunity", "public");
        return ((DiscoverFeatureInterface) nmm.getFeatureInterface("Discover")).discover(map, new HashMap());
    }

    /**
     * What the add-unit wizard does when the operator adds the discovered PDU
     * (NewAppAddDevicePage): the unit, its cascade PDU and its outlets are stored as the server's
     * units and connections, and each unit is enrolled (secure mode off).
     */
    static synchronized Unit pdu() throws Exception {
        if (pdu == null) {
            tranz = GlobalInjectService.getService(TransactionManager.class);
            // the PDU that the add-unit pages added
            pdu = Unit.find(tranz, "m_szIpAddress = ?", new Object[] {"127.0.0.1"});
        }
        if (pdu == null) {
            pdu = added("127.0.0.1");
        }
        return pdu;
    }

    private static Unit added(String szAddress) throws Exception {
        DiscoveredUnit du = discover("liebertMPHNB2K", szAddress);
        try {
            tranz.begin();
            du.removeConnectionsByType(11);
            return UnitHelper.addConnectedDevicesBySize(du, null, tranz, new ArrayList(), new HashSet(), new ArrayList(),
                    new HashMap(), true, false, true, false, true, false, 1024, null, new ArrayList(), Collections.EMPTY_MAP);
        } finally {
            tranz.end();
        }
    }

    /**
     * Another rack PDU stand-in at the address (its agent, ASMP and ADSAP2 on the first one's
     * ports) that presents the global appliance certificate out of the box, and that enrolment in
     * trust-all mode (which sets its agent's security mode to "trustall") leaves so.
     */
    private static RackPduAgent startPdu(String szAddress, String szHostName, List<Closeable> devices) throws Exception {
        InetAddress address = InetAddress.getByName(szAddress);
        RackPduAgent other = new RackPduAgent(address, agent.getPort(), "public",
                RackPduAgent.load(RackPduAgent.class.getResourceAsStream(RackPduAgent.DEFAULT_TABLE)));
        other.setValue("1.3.6.1.4.1.476.1.42.100.2.4.0", new OctetString(szHostName));
        DeviceSecurity ds = new DeviceSecurity(globalKey, globalCertificate);
        devices.add(other);
        devices.add(new AsmpDevice(address, asmp.getPort(), ds, "public", (szUser, szPassword) -> false));
        devices.add(new Adsap2Device(address, adsap2.getPort(), ds, other, RackPduAgent.securitySettings()));
        return other;
    }

    @Test
    public void thePduIsAddedAndEnrolledWithItsCascadePduAndOutlets() throws Exception {
        Unit unit = pdu();
        tranz.begin();
        try {
            assertEquals("liebertMPHNB2K", TypeMapping.getTypeExtValue(0, Integer.parseInt(unit.getType())));
            assertEquals(4, UnitHelper.getPowerConnections(tranz, unit).size());
            assertNotNull(unit.getCertificate(tranz));
        } finally {
            tranz.end();
        }
    }

    /** The outlets' power connections, outlet 1 first. */
    private static List<UnitConnection> outlets() throws Exception {
        Unit unit = pdu();
        tranz.begin();
        try {
            List<UnitConnection> list = new ArrayList<UnitConnection>(UnitHelper.getPowerConnections(tranz, unit));
            list.sort((a, b) -> a.getUserPortLabel().compareTo(b.getUserPortLabel()));
            return list;
        } finally {
            tranz.end();
        }
    }

    /** The stand-in's control value of each outlet (1 on, 2 off, 3 cycle). */
    private static String controls() {
        StringBuilder sb = new StringBuilder();
        for (String szIdx : new String[] {"1.1.1", "1.1.2", "1.2.1", "1.2.2"}) {
            sb.append(agent.getValue(RCP_CONTROL + szIdx));
        }
        return sb.toString();
    }

    /**
     * What the outlet's power operation does (PowerOnOperation and its neighbours): the outlet's
     * power connection path, its Power feature, which hands the request to the power service;
     * then the stand-in's control values, once they show it.
     */
    private static String powerOutlet(UnitConnection uc, String szOperation, String szControls) throws Exception {
        Unit outlet = uc.getTargetSideUnit();
        ConnectionPath cp = (ConnectionPath) ConnectionPathHelper.getConnectionPathsToEndPoint(uc).get(0);
        PowerFeatureInterface pfi = (PowerFeatureInterface) ConnectionPathHelper.getFeatureInterface(cp, "Power");
        PowerResult result = "off".equals(szOperation) ? pfi.powerOff(outlet, cp)
                : "on".equals(szOperation) ? pfi.powerOn(outlet, cp) : pfi.powerCycle(outlet, cp);
        assertNotNull(result.getRequestId());
        long lEnd = System.currentTimeMillis() + 30000;
        while (!controls().equals(szControls) && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        return controls();
    }

    @Test
    public void anOutletIsSwitchedOnAndCycled() throws Exception {
        // switched off on the units' page (the first test); the power service takes the next
        // request once the PDU shows the former one done
        UnitConnection outlet3 = outlets().get(2);
        assertEquals("1111", powerOutlet(outlet3, "on", "1111"));
        assertEquals("1131", powerOutlet(outlet3, "cycle", "1131"));
        assertEquals("3", agent.getValue(RCP_STATE + "1.2.1").toString());
        Thread.sleep(RackPduAgent.CYCLE_OFF_TIME + 1000);
        assertEquals("1", agent.getValue(RCP_STATE + "1.2.1").toString());
    }

    /** The units' page of the PDU's type runs the add-on's operation of that label on the PDU. */
    private static String operateOnThePdu(HttpClient browser, String szLabel, String szControls) throws Exception {
        return operateOn(browser, "Rack PDU MPH-B", pdu(), szLabel, RackPduAddOnInServerIT::controls, szControls);
    }

    /** ... the units' page of the view given (a type, or All), on the unit given, and waits until the state is the one given */
    private static String operateOn(HttpClient browser, String szType, Unit unit, String szLabel, Callable<String> state, String szState) throws Exception {
        String szView = find(send(browser, "/protected/units/units/view-units.do?view=units.0.all").body(),
                "view=(units\\.0\\.[^\"]+)\">" + szType + "<");
        String szUnits = send(browser, "/protected/units/units/view-units.do?view=" + szView).body();
        String szOp = find(szUnits, "doOperation\\('(\\d+)', '[^']*', '[^']*', \\d+, \\d+\\)\">" + szLabel + "<");
        String szPage = send(browser, "/protected/units/units/operations/multi-device-operation.do?view=" + szView, "action", "", "op", szOp,
                "oids", Long.toString(unit.getOid()), "view", szView, "location", find(szUnits, "name=\"location\" value=\"([^\"]*)\"")).body();
        // the page names the operation it started
        assertTrue(szPage, szPage.contains("<tr><th>Operation</th><td>" + szLabel + "</td></tr>"));
        // the power service runs it once it has seen the PDU's former request done (it reads the
        // PDU's status every 10 s, for up to a minute)
        long lEnd = System.currentTimeMillis() + 90000;
        while (!state.call().equals(szState) && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        return state.call();
    }

    /**
     * Secure mode disabled and enabled again with the operations of the units' page: the PDU
     * trusts every server and presents the global appliance certificate, which the server then
     * holds for it (mode 2), and then holds a certificate of its own again (mode 1).
     */
    @Test
    public void theSecureModeIsDisabledAndEnabledAgain() throws Exception {
        HttpClient browser = signedIn();
        Callable<String> mode = () -> Unit.find(pdu().getOid()).getSecureMode() + " " + agent.getValue(SECURITY_MODE);
        assertEquals("2 trustall", operateOn(browser, "Rack PDU MPH-B", pdu(), "Disable secure mode", mode, "2 trustall"));
        assertFalse(security.isEnrolled());
        assertEquals("1 secure", operateOn(browser, "Rack PDU MPH-B", pdu(), "Enable secure mode", mode, "1 secure"));
        assertTrue(security.isEnrolled());
    }

    @Test
    public void theWholePduIsSwitchedOffAndOn() throws Exception {
        // the PDU's power operations on the units' page, which the PDU applies to all its outlets
        HttpClient browser = signedIn();
        assertEquals("2222", operateOnThePdu(browser, "Power off the PDU", "2222"));
        assertEquals("1111", operateOnThePdu(browser, "Power on the PDU", "1111"));
        ControlFeatureInterface cfi = (ControlFeatureInterface) addOn().getFeatureInterface("Control");
        // the units' page offers "power off/on all outlets" on the cascade PDU, and schedules it
        // as UnitOperationTaskDelegate runs it: the unit's Control feature, the plug-in's own ids
        Unit cascade = outlets().get(0).getUserSideUnit();
        cfi.performOperation(cascade, "genericPduPowerOff", null);
        assertEquals("2222", controls());
        cfi.performOperation(cascade, "genericPduPowerOn", null);
        assertEquals("1111", controls());
    }

    @Test
    public void thePduIsRebooted() throws Exception {
        // what RebootApplianceTaskDelegate asks of the unit's Control feature
        ControlFeatureInterface cfi = (ControlFeatureInterface) addOn().getFeatureInterface("Control");
        assertTrue(cfi.isOperationSupported("RebootAndWait", pdu()));
        cfi.performOperation(pdu(), "RebootAndWait", null);
        assertEquals("1", agent.getValue(AGENT_REBOOT).toString());
    }

    @Test
    public void itsStatusIsPolled() throws Exception {
        // what the unit status poller asks of the unit's Status feature
        StatusFeatureInterface sfi = (StatusFeatureInterface) addOn().getFeatureInterface("Status");
        UnitStatus status = sfi.getStatusInformation(pdu());
        assertEquals(UnitStatus.RESPONDING, status.getStatus());
        // the cascade PDU and its four outlets
        assertEquals(5, status.getConnectionStatusList().size());
    }

    @Test
    public void itsVersionsAreShown() throws Exception {
        // what ShowVersionTaskDelegate asks of the unit's Data feature
        DataFeatureInterface dfi = (DataFeatureInterface) addOn().getFeatureInterface("Data");
        Map values = dfi.get(pdu(), new HashSet(Arrays.asList("versionBootIndex", "versionApplicationIndex", "versionVersion[]")));
        Map versions = (Map) values.get("versionVersion[]");
        assertEquals("12.4.0.05", versions.get("[" + values.get("versionApplicationIndex") + "]"));
    }

    @Test
    public void anOutletsNameIsPushedToThePdu() throws Exception {
        Unit outlet1 = outlets().get(0).getTargetSideUnit();
        outlet1.setName("Web server");
        outlet1.save();
        // what the push-names task asks of the unit's UnitSync feature
        UnitSyncFeatureInterface usfi = (UnitSyncFeatureInterface) addOn().getFeatureInterface("UnitSync");
        Map map = new HashMap();
        map.put("applianceOid", Long.toString(pdu().getOid()));
        usfi.performOperation("ManualNamePush", map);
        assertEquals("Web server", agent.getValue(RCP_LABEL + "1.1.1").toString());
    }

    /**
     * What the units' operations "save current configuration" and "apply current configuration"
     * schedule (MultiSave/MultiApplyCurrentConfigurationTemplateOperation), run as the task
     * service runs a task.
     */
    @Test
    public void itsConfigurationIsSavedAndRestored() throws Exception {
        List<Long> units = Collections.singletonList(Long.valueOf(pdu().getOid()));
        SaveConfigurationTemplateTask save = new SaveConfigurationTemplateTask();
        save.setTemplateType(SaveConfigurationTemplateTask.CURRENT);
        save.setUnitIdList(units);
        save.run();
        assertNotNull(FileRecord.find("m_lUnitId = ? AND m_nType = ?", new Object[] {units.get(0), Integer.valueOf(6)}));
        agent.setValue(PHASE_OVER_ALARM, new Gauge32(170));
        ApplyConfigurationTemplateTask apply = new ApplyConfigurationTemplateTask();
        apply.setUnitIdList(units);
        apply.run();
        assertEquals("160", agent.getValue(PHASE_OVER_ALARM).toString());
    }

    /**
     * The PDU's tools on its overview: its configuration saved as a named template (a name in use
     * refused), which later makes its values those of the template again.
     */
    @Test
    public void aConfigurationTemplateIsApplied() throws Exception {
        HttpClient browser = signedIn();
        String szOverview = send(browser, "/protected/units/units/device/appliance-overview.do?oid=" + pdu().getOid()).body();
        String szSave = find(szOverview, "href=\"(/dsview/protected/units/units/device/tools/save-app-config-template\\.do[^\"]*)\"");
        String szName = "rack " + System.currentTimeMillis(), szPage = null;
        for (int i = 0; i < 2; i++) {
            send(browser, szSave);
            send(browser, szSave, "wizardNavigation", "next", "wizardPage", "getDescription", "description", szName);
            szPage = send(browser, szSave, "wizardNavigation", "", "wizardPage", "saveProgress").body();
            assertTrue(szPage, szPage.contains(i == 0 ? "name='wizardPage' value='success'" : "<li>A file with this name already exists.</li>"));
        }
        // and as its last known good configuration, the tool's own category (5)
        String szLkg = find(szOverview, "href=\"(/dsview/protected/units/units/device/tools/save-app-config-template\\.do[^\"]*category=5[^\"]*)\"");
        szPage = send(browser, szLkg).body();
        assertTrue(szPage, szPage.contains("name='wizardPage'") && !szPage.contains("A database error occurred."));
        agent.setValue(PHASE_OVER_ALARM, new Gauge32(150));
        String szApply = find(szOverview, "href=\"(/dsview/protected/units/units/device/tools/apply-app-config-template\\.do[^\"]*)\"");
        szPage = send(browser, szApply).body();
        send(browser, szApply, "wizardNavigation", "next", "wizardPage", "selectConfigTemplate", "selectedConfigTemplate",
                find(szPage, "value=\"([^\"]*)\"/></td><td>" + szName + "<"));
        szPage = send(browser, szApply, "wizardNavigation", "", "wizardPage", "process").body();
        assertTrue(szPage, szPage.contains("name='wizardPage' value='result'"));
        assertEquals("160", agent.getValue(PHASE_OVER_ALARM).toString());

        // the tool that puts a new PDU in the place of one is not offered for a PDU that the server
        // secures (this one), only for one managed in trust-all mode (not secured: the server's
        // setting); it refuses an address that is none and a secured PDU, and takes a new PDU at
        // another address, which takes the template's values
        assertFalse(szOverview, szOverview.contains("replace-app-config-template.do"));
        List<Closeable> devices = new ArrayList<Closeable>();
        try {
            startPdu("127.0.0.211", "old", devices);
            RackPduAgent spare = startPdu("127.0.0.210", "spare", devices);
            spare.setValue(PHASE_OVER_ALARM, new Gauge32(150));
            Unit old = added("127.0.0.211");
            String szReplace = find(send(browser, "/protected/units/units/device/appliance-overview.do?oid=" + old.getOid()).body(),
                    "href=\"(/dsview/protected/units/units/device/tools/replace-app-config-template\\.do[^\"]*)\"");
            send(browser, szReplace);
            szPage = send(browser, szReplace, "wizardNavigation", "next", "wizardPage", "selectAppIp", "newDeviceIpAddr", "300.1.2.3").body();
            assertTrue(szPage, szPage.contains("<li>The address 300.1.2.3 is not valid.</li>"));
            send(browser, szReplace, "wizardNavigation", "next", "wizardPage", "selectAppIp", "newDeviceIpAddr", "127.0.0.1");
            szPage = send(browser, szReplace, "wizardNavigation", "", "wizardPage", "search").body();
            assertTrue(szPage, szPage.contains("<li>The unit cannot be managed by this server.</li>"));
            send(browser, szReplace, "wizardNavigation", "next", "wizardPage", "selectAppIp", "newDeviceIpAddr", "127.0.0.210");
            szPage = send(browser, szReplace, "wizardNavigation", "", "wizardPage", "search").body();
            assertTrue(szPage, szPage.contains("spare-02:00:00:00:00:01"));
            send(browser, szReplace, "wizardNavigation", "next", "wizardPage", "selectConfigTemplate", "selectedProc", "1",
                    "selectedConfigTemplate", find(szPage, "value=\"([^\"]*)\"/></td><td>" + szName + "<"));
            szPage = send(browser, szReplace, "wizardNavigation", "", "wizardPage", "process").body();
            assertTrue(szPage, szPage.contains("name='wizardPage' value='result'"));
            assertEquals("160", spare.getValue(PHASE_OVER_ALARM).toString());
            assertEquals("127.0.0.210", Unit.find(old.getOid()).getIpAddress());
        } finally {
            for (Closeable device : devices) device.close();
        }
    }

    @Test
    public void aTrapFromThePduReachesTheServer() throws Exception {
        long lUnit = pdu().getOid();
        TypeMapping event = NmmElementHelper.getEventTypeMapping(tranz, addOn(), "alvibex2k.3.3.0.22");
        int nEvent = event.getInternalValue();
        // the enabled-events page saved before the add-on was added: its record names none of the
        // add-on's events, which stay on
        AuditEventHelper.enableAllEvents();
        Settings saved = Settings.find(Settings.WHERE_NAME, Settings.ID_AUDIT_EVENTS_ENABLED);
        Properties stored = saved.getProperties();
        stored.remove(AuditEvent.getEnableDisableKey(TypeMapping.find(event.getDependentValue()).getInternalValue(), nEvent));
        saved.setProperties(stored);
        saved.save();
        Thread.sleep(3000);
        Object[] logged = new Object[] {lUnit, nEvent};
        int nBefore = AuditLogEntry.findAll("m_lUnitId = ? AND m_nEventId = ?", logged).size();
        // the enabled-events page links the add-on's category, whose list holds the event
        HttpClient browser = signedIn();
        String szEvents = "/protected/reports/auditlog/enabledevents/enabled-events-list.do";
        String szPage = send(browser, find(send(browser, szEvents + "?category=1").body(),
                "href=\"/dsview(" + szEvents + "\\?category=" + TypeMapping.find(event.getDependentValue()).getInternalValue() + ")\"")).body();
        assertTrue(szPage, szPage.contains("Outlet switched off"));
        // the PDU tells its trap destination that outlet 2 went off
        agent.sendOutletTrap(RackPduAgent.OUTLET_OFF, new OID(RCP_STATE + "1.1.2"));
        // the plug-in turns it into the server's event of the PDU
        long lEnd = System.currentTimeMillis() + 30000;
        List events;
        while ((events = AuditLogEntry.findAll("m_lUnitId = ? AND m_nEventId = ?", logged)).size() == nBefore
                && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        assertEquals(nBefore + 1, events.size());
        // the entry's page, linked from the log, shows the values the plug-in took from the trap
        szPage = send(browser, "/protected/reports/auditlog/view-log.do").body();
        szPage = send(browser, find(szPage, "(?s)href=\"/dsview(/protected/reports/auditlog/audit-entry\\.do\\?oid=\\d+)\"(?:(?!</tr>).)*Outlet switched off")).body();
        assertTrue(szPage, szPage.contains("<td>Outlet switched off</td>") && szPage.contains(", Outlet 2 }</td>"));
    }

    /**
     * The Configure SNMP traps task with only PDUs managed: the task wizard's unit page lists the
     * PDU, whose add-on offers its traps through its fault-management interface, Next without a
     * unit chosen says what it needs, and the task is added.
     */
    @Test
    public void theTrapTaskWizardOffersThePdu() throws Exception {
        String szUnit = "" + pdu().getOid();
        HttpClient browser = signedIn();
        String szWizard = "/protected/system/tasks/add/add-task-wizard.do";
        send(browser, szWizard);
        send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "selectTask", "name", "PDU traps", "selectedTask", "4",
                "scheduleInfo.type", "0");
        String szPage = send(browser, szWizard, "wizardNavigation", "", "wizardPage", "selectUnitGroupNew", "selectionType", "2",
                "selectedUnitGroup", "-1", "selectedUnits", "").body();
        assertTrue(szPage, szPage.contains("value=\"" + szUnit + "\""));
        String szType = find(szPage, "name=\"selectedApplianceType\"><option value=\"(\\d+)\"");
        szPage = send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "selectUnitGroupNew", "selectionType", "2",
                "selectedUnitGroup", "-1", "selectedUnits", "").body();
        assertTrue(szPage, szPage.contains("value='selectUnitGroupNew'") && szPage.contains("<li>Units is required.</li>"));
        szPage = send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "selectUnitGroupNew", "selectionType", "2",
                "selectedUnitGroup", "-1", "selectedApplianceType", szType, "selectedUnits", szUnit).body();
        // its traps page lists what the add-on can configure (the generic PDU: none), and the task is added
        assertTrue(szPage, szPage.contains("value='snmpTrapInfo'"));
        szPage = send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "snmpTrapInfo", "selectedUnits", szUnit).body();
        assertTrue(szPage, szPage.contains("value='success'"));
    }

    /**
     * What the server asks of the PDU's plug-in for its power readings (getExtendedData, as its
     * metric service and other plug-ins ask): the cascade PDU's readings overall and per
     * outlet, with each outlet's over-current threshold.
     */
    @Test
    public void itsPowerMetricsAndThresholdsAreShown() throws Exception {
        Nmm nmm = addOn();
        Unit cascade = outlets().get(2).getUserSideUnit();
        Map info = new HashMap();
        info.put("avctDataCurrentValues", Boolean.TRUE);
        Map data = NmmInterfaceHelper.getConfigManagementInterface(nmm).getExtendedData(
                NmmConnectionPathHelper.getControllerMap(nmm, pdu(), cascade), NmmConnectionPathHelper.getTargetMap(nmm, pdu(), cascade), info);
        Map power = (Map) data.get("AvctPowerInfo");
        assertEquals("460", ((Map) power.get("avctPowerOverall")).get("avctPowerWattsRead"));
        Map outlet3 = (Map) ((Map) power.get("avctPowerPerOutlet")).get("1.2.1");
        assertEquals("115", outlet3.get("avctPowerWattsRead"));
        assertEquals("10.0", outlet3.get("avctPowerOverCurrentState"));
    }

    /**
     * What the unit's session list (ActiveTDSessionsListAction) and its tools
     * (ToolAction.getControllerTools) ask of the plug-in: it reports no sessions and offers no
     * tools, so both lists are empty.
     */
    @Test
    public void itsSessionsAndToolsAreListed() throws Exception {
        Nmm nmm = addOn();
        Map sessions = NmmInterfaceHelper.getFaultManagementInterface(nmm).getSessionInformation(
                NmmConnectionPathHelper.getControllerMap(nmm, pdu(), pdu()), NmmConnectionPathHelper.getTargetMap(nmm, pdu(), pdu()));
        assertEquals(Collections.EMPTY_LIST, sessions.get("AvctList"));
        assertNull(((SessionFeatureInterface) nmm.getFeatureInterface("Session")).getSessionInformation(pdu(), pdu()));
        // the plug-in takes every tool for supported, and lists none
        assertTrue(NmmInterfaceHelper.getToolInterface(nmm).isToolSupported("avctBrowser", new NmmUnitInfo(nmm, pdu()).getData()));
        assertNotNull(nmm.getFeatureInterface("ToolAction"));
        assertTrue(ToolAction.getControllerTools(pdu(), nmm).isEmpty());
    }

    /**
     * A user group's Rights page: the PDU chosen (Update, ticked, OK) offers the rights its
     * operations check, power control (6) and configure (3), and keeps the one allowed on Save.
     * Configure allowed and power control denied, a member of the group (a user the add-user wizard
     * adds joins it) runs "Power off all outlets" of the PDU's cascade PDU from the units' page: the
     * task refuses him, the outlets stay.
     */
    @Test
    public void aUserGroupIsAllowedToControlThePdusPower() throws Exception {
        HttpClient browser = signedIn();
        String szPdu = Long.toString(pdu().getOid()), szRights = "/protected/users/group/assign-access-rights.do";
        String szGroup = find(send(browser, "/protected/users/group/group-list.do?type=1").body(), "oid=(\\d+)\">Users</a>");
        String szPage = send(browser, szRights, hidden(send(browser, szRights + "?groupOid=" + szGroup).body(), "action", "UPDATE")).body();
        szPage = send(browser, szRights, hidden(szPage, "pick-authTargetOids",
                find(szPage, "id=\"pick-authTargetOids\" value=\"([^\"]*)\"") + "," + szPdu, "action", "OK")).body();
        assertTrue(szPage, szPage.contains("setRight('" + szPdu + "', 3,") && szPage.contains("setRight('" + szPdu + "', 6,"));
        send(browser, szRights, hidden(szPage, "states-" + szPdu, "FFFFFFT" + "F".repeat(153), "action", "SAVE"));
        szPage = send(browser, szRights + "?groupOid=" + szGroup).body();
        assertTrue(szPage, szPage.matches("(?s).*id=\"states-" + szPdu + "\"[^>]*value=\"FFFFFFT.*"));
        String szWizard = "/protected/users/user/add-user-wizard.do";
        send(browser, szWizard);
        send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "authserver", "authServerId", "-1");
        assertTrue(send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "intuser", "name", "pdumember", "password", "pdumember-pw",
                "confirm", "pdumember-pw", "preemptionLevel", "2").body().contains("name='wizardPage' value='success'"));
        send(browser, szRights, hidden(szPage, "states-" + szPdu, "FFFT" + "F".repeat(34) + "T" + "F".repeat(121), "action", "SAVE"));
        // his rights list shows them once the authorizer has taken the group's saved rights
        String szList = find(send(browser, "/protected/users/user/user.do?oid="
                + find(send(browser, "/protected/users/user/user-list.do").body(), "oid=(\\d+)\">pdumember</a>")).body(), "href=\"/dsview(/[^\"]*unit-rights-list\\.do[^\"]*)\"");
        for (int n = 0; n < 60 && !szPage.contains("Denied (inherited)"); n++) {
            Thread.sleep(500);
            szPage = send(browser, szList).body();
        }
        assertTrue(szPage, szPage.contains("Denied (inherited)"));
        HttpClient member = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        assertEquals(302, send(member, "/common/login.do", "action", "", "timezone", "UTC", "loginUsername", "pdumember", "loginPassword", "pdumember-pw").statusCode());
        String szControls = controls(), szRefused = "You are not authorized to perform this operation.";
        Callable<String> result = () -> (send(member, find(send(member, "/protected/units/units/operations/operations-list.do").body(),
                "href=\"/dsview(/protected/units/units/operations/operations-results\\.do\\?oid=\\d+)\"")).body().contains(szRefused) ? szRefused : "") + controls();
        assertEquals(szRefused + szControls, operateOn(member, "All", outlets().get(0).getUserSideUnit(), "Power off all outlets", result, szRefused + szControls));
        // nor does Off on the PDU's Receptacles page, posted as the page does with the first outlet ticked
        szPage = send(member, find(send(member, "/protected/units/common/properties/identity.do?oid=" + szPdu).body(),
                "<a href=\"([^\"]*/show-gen-page\\.do\\?deck=[^\"]*)\">Receptacles</a>")).body();
        List<String> post = new ArrayList<String>(Arrays.asList(hidden(szPage, "controlId", find(szPage, "doControl\\(&#039;(off)&#039;\\)"))));
        post.addAll(Arrays.asList(find(szPage, "type=\"checkbox\" name=\"([^\"]*)\""), find(szPage, "type=\"checkbox\" name=\"[^\"]*\" value=\"([^\"]*)\"")));
        szPage = send(member, find(szPage, "<form name=\"[^\"]*\" method=\"post\" action=\"([^\"]*)\""), post.toArray(new String[0])).body();
        assertTrue(szPage, szPage.contains("You are not authorized to view this page."));
        assertEquals(szControls, controls());
    }

    /** the page's hidden fields (name, value, ...), those whose id (else name) is given taking the value after it */
    private static String[] hidden(String szPage, String... aszSet) {
        List<String> fields = new ArrayList<String>();
        for (Matcher m = Pattern.compile("<input type=\"hidden\"((?: [a-z]+=\"[^\"]*\")*)").matcher(szPage); m.find(); ) {
            Map<String, String> attrs = new HashMap<String, String>();
            for (Matcher a = Pattern.compile(" ([a-z]+)=\"([^\"]*)\"").matcher(m.group(1)); a.find(); ) {
                attrs.put(a.group(1), a.group(2));
            }
            int nSet = Arrays.asList(aszSet).indexOf(attrs.getOrDefault("id", attrs.get("name")));
            fields.add(attrs.get("name"));
            fields.add(nSet % 2 == 0 ? aszSet[nSet + 1] : attrs.getOrDefault("value", ""));
        }
        return fields.toArray(new String[0]);
    }

    /**
     * A firmware image uploaded as the server's firmware page stores it
     * (UploadFirmwareCompleteWizardPage), then the upgrade task that the update-firmware tool of the
     * PDU's overview schedules: the plug-in sends the image to the PDU's web interface, and the server shows the
     * PDU's new version. The task itself waits for the PDU to restart, so it runs on.
     */
    @Test
    public void theFirmwareIsUpgradedThroughItsWebInterface() throws Exception {
        agent.setValue(HTTP_PORT, new Gauge32(0));
        RackPduWeb web = new RackPduWeb(agent, "pduadmin", "pduadmin");
        web.setUpgradeTime(3000);
        upgradeScheduled("12.5.01");
        DataFeatureInterface dfi = (DataFeatureInterface) addOn().getFeatureInterface("Data");
        long lEnd = System.currentTimeMillis() + 60000;
        Map versions = null;
        while (System.currentTimeMillis() < lEnd) {
            Map values = dfi.get(pdu(), new HashSet(Arrays.asList("versionApplicationIndex", "versionVersion[]")));
            versions = (Map) values.get("versionVersion[]");
            if ("12.5.01".equals(versions.get("[" + values.get("versionApplicationIndex") + "]"))) break;
            Thread.sleep(500);
        }
        web.close();
        assertTrue(versions.toString(), versions.containsValue("12.5.01"));
    }

    /**
     * An upgrade that the PDU's web interface refuses (another password than the plug-in's): the
     * task's results give the reason the plug-in reports.
     */
    @Test
    public void theFirmwareIsNotUpgradedWhenThePdusWebRefusesItsUserAndTheTaskSaysWhy() throws Exception {
        agent.setValue(HTTP_PORT, new Gauge32(0));
        RackPduWeb web = new RackPduWeb(agent, "pduadmin", "another");
        try {
            HttpClient browser = upgradeScheduled("12.4.09");
            // the user's operations list holds the upgrade whether it still runs or not
            String szResults = find(send(browser, "/protected/units/units/operations/operations-list.do").body(),
                    "href=\"(/dsview/protected/units/units/operations/operations-results\\.do\\?oid=\\d+)\">rack PDU 12.4.09<");
            String szRefused = "<td>The web interface of the unit refused the user name and password.</td>", szPage = "";
            for (int n = 0; n < 120 && !szPage.contains(szRefused); n++) {
                Thread.sleep(500);
                szPage = send(browser, szResults).body();
            }
            assertTrue(szPage, szPage.contains(szRefused));
        } finally {
            web.close();
        }
    }

    /**
     * the browser that scheduled, with the PDU's update-firmware tool (its versions, the image, the
     * task's name), the upgrade to an RPC2 image of the version, stored as the server's firmware
     * page stores it (UploadFirmwareCompleteWizardPage); the task runs now
     */
    private static HttpClient upgradeScheduled(String szVersion) throws Exception {
        // an RPC2 image: its header's payload names its version and the module it is for
        StringBuilder sb = new StringBuilder(String.format("%256s", ""));
        sb.replace(54, 61, szVersion).replace(76, 104, "MPX/MPH Communication Module");
        FileRecord fr = GlobalInjectService.getService(FileRecord.class);
        tranz.begin();
        try {
            fr.writeFileRecord(tranz, "rack PDU " + szVersion, 3, User.getThreadUser(), null,
                    new ByteArrayInputStream(("payload:\n" + sb).getBytes("ISO-8859-1")), "rpc2.epm");
            fr.save(tranz);
        } finally {
            tranz.end();
        }
        HttpClient browser = signedIn();
        String szWizard = find(send(browser, "/protected/units/units/device/appliance-overview.do?oid=" + pdu().getOid()).body(),
                "href=\"(/dsview/protected/units/units/device/tools/update-flash-firmware\\.do[^\"]*)\"");
        send(browser, szWizard);
        String szPage = send(browser, szWizard, "wizardNavigation", "", "wizardPage", "getCurrentVersions").body();
        assertTrue(szPage, szPage.contains("<td>rack PDU " + szVersion + " (" + szVersion + ")</td>"));
        send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "selectFlashFiles", "selectedFlashFiles", "" + fr.getOid());
        szPage = send(browser, szWizard, "wizardNavigation", "next", "wizardPage", "taskName", "name", "rack PDU " + szVersion).body();
        assertTrue(szPage, szPage.contains("name='wizardPage' value='success'"));
        return browser;
    }

    /**
     * The server's pages at /dsview for a browser with its own session, signed in as the first
     * administrator that the server's web tests set up on the test database (002's TestServer).
     */
    private static HttpClient signedIn() throws Exception {
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        assertEquals(302, send(browser, "/common/login.do", "action", "", "timezone", "UTC", "loginUsername", "admin",
                "loginPassword", "admin-pw").statusCode());
        return browser;
    }

    /** a GET of the path below /dsview, or a POST of the form fields given as name, value, ... */
    private static HttpResponse<String> send(HttpClient browser, String szPath, String... aszNameValue) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
                + server.getConnectors()[0].getLocalPort() + (szPath.startsWith("/dsview") ? "" : "/dsview") + szPath));
        if (aszNameValue.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < aszNameValue.length; i += 2) {
                sb.append(i == 0 ? "" : "&").append(aszNameValue[i]).append('=').append(URLEncoder.encode(aszNameValue[i + 1], "UTF-8"));
            }
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(sb.toString()));
        }
        return browser.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** the first match of the pattern's group in the page */
    private static String find(String szPage, String szPattern) {
        Matcher m = Pattern.compile(szPattern).matcher(szPage);
        assertTrue(szPattern + " in " + szPage, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void itsSettingsPagesShowAndChangeItsValues() throws Exception {
        HttpClient browser = signedIn();
        // the PDU's pages in its navigation, from the add-on's navigations
        String szUnitPage = send(browser, "/protected/units/common/properties/identity.do?oid=" + pdu().getOid()).body();
        String szPhases = find(szUnitPage, "<a href=\"([^\"]*/show-gen-page\\.do\\?deck=[^\"]*)\">Phases</a>");
        // the phase table, each row a link to the thresholds of its phase
        String szTable = send(browser, szPhases).body();
        assertTrue(szTable, szTable.contains("<td>L1-N</td>"));
        String szPhase = find(szTable.substring(szTable.indexOf("class=\"list\"")), "<a href=\"([^\"]*)\">");
        String szPage = send(browser, szPhase).body();
        assertTrue(szPage, szPage.contains("name=\"_deck_data_currentOverWarn\" value=\"130\""));
        String szDeck = find(szPage, "name=\"deck\" value=\"([^\"]*)\"");
        // a value changed on the page is set on the PDU
        szPage = send(browser, "/protected/units/units/common/properties/show-gen-page.do", "deck", szDeck, "cardId",
                "setThresholds", "controlId", "save", "_deck_data_currentOverAlarm", "160", "_deck_data_currentOverWarn", "120",
                "_deck_data_currentUnderAlarm", "0").body();
        assertEquals("120", agent.getValue(PHASE_OVER_WARNING).toString());
        assertTrue(szPage, szPage.contains("name=\"_deck_data_currentOverWarn\" value=\"120\""));
        // an alarm below the warning is refused with the rule, and the PDU keeps its values
        szPage = send(browser, "/protected/units/units/common/properties/show-gen-page.do", "deck", szDeck, "cardId",
                "setThresholds", "controlId", "save", "_deck_data_currentOverAlarm", "100", "_deck_data_currentOverWarn", "120",
                "_deck_data_currentUnderAlarm", "0").body();
        assertTrue(szPage, szPage.contains("Over Current Alarm Threshold (%) &gt; Over Current Warning Threshold (%)"));
        assertEquals("120", agent.getValue(PHASE_OVER_WARNING).toString());
        // the SNMP agent among its properties: its heartbeat interval, changed on the page, is set on the PDU
        szPage = send(browser, find(szUnitPage, "<a href=\"([^\"]*/show-gen-page\\.do\\?deck=[^\"]*)\">SNMP</a>")).body();
        assertTrue(szPage, szPage.contains("name=\"_deck_data_heartbeatInterval\" value=\"" + agent.getValue(SNMP_HEARTBEAT) + "\""));
        send(browser, "/protected/units/units/common/properties/show-gen-page.do", "deck", find(szPage, "name=\"deck\" value=\"([^\"]*)\""),
                "cardId", "SNMPSettings", "controlId", "save", "_deck_data_heartbeatInterval", "one-hour");
        assertEquals("one-hour", agent.getValue(SNMP_HEARTBEAT).toString());
        // the card's MAC address on its network page, as the PDU's Ethernet interface gives it
        szPage = send(browser, find(szUnitPage, "<a href=\"([^\"]*/show-gen-page\\.do\\?deck=[^\"]*)\">Network</a>")).body();
        assertTrue(szPage, szPage.contains("<th>MAC address</th><td>02:00:00:00:00:01</td>"));
    }

    /** its SNMP v1/v2c access types show by their texts, in the table and on an entry's page (a choice of them) */
    @Test
    public void itsSnmpAccessTypesShowByTheirTexts() throws Exception {
        HttpClient browser = signedIn();
        String szUnitPage = send(browser, "/protected/units/common/properties/identity.do?oid=" + pdu().getOid()).body();
        String szSnmp = send(browser, find(szUnitPage, "<a href=\"([^\"]*/show-gen-page\\.do\\?deck=[^\"]*)\">SNMP</a>")).body();
        String szTable = send(browser, find(szSnmp, "<a href=\"([^\"]*/show-gen-page\\.do\\?deck=[^\"]*)\">v1/v2c access</a>")).body();
        assertTrue(szTable, szTable.contains("<td>Read/write</td>") && !szTable.contains("readWrite"));
        String szPage = send(browser, find(szTable.substring(szTable.indexOf("class=\"list\"")), "<a href=\"([^\"]*)\">")).body();
        assertTrue(szPage, szPage.contains(">Read/write</option>") && szPage.contains(">Read only</option>") && !szPage.contains("readWrite"));
        // the text chosen and saved sets the type's own name on the PDU
        send(browser, "/protected/units/units/common/properties/show-gen-page.do", "deck", find(szPage, "name=\"deck\" value=\"([^\"]*)\""),
                "cardId", find(szPage, "name=\"cardId\" value=\"([^\"]*)\""), "controlId", "save", "_deck_data_selectedItems", find(szPage, "name=\"_deck_data_selectedItems\" value=\"([^\"]*)\""),
                "_deck_data_address", find(szPage, "name=\"_deck_data_address\" value=\"([^\"]*)\""),
                "_deck_data_community", find(szPage, "name=\"_deck_data_community\" value=\"([^\"]*)\""),
                "_deck_data_access", find(szPage, "<option value=\"([^\"]*)\"[^>]*>Read only</option>"));
        assertEquals("readOnly", agent.getValue("1.3.6.1.4.1.476.1.42.100.6.1.2.1").toString());
    }

    /** a target device fed by an outlet (the outlet's unit) is switched off and on from its own overview page */
    @Test
    public void itsOutletsTargetDeviceIsSwitchedOffAndOnFromItsPage() throws Exception {
        HttpClient browser = signedIn();
        String szOverview = "/protected/units/units/device/overview.do", szTarget = Long.toString(outlets().get(1).getTargetSideUnit().getOid());
        for (String szAction : new String[] {"POWER_OFF", "POWER_ON"}) {
            String szPage = send(browser, szOverview + "?oid=" + szTarget).body();
            assertTrue(szPage, szPage.contains("javascript:powerOperation(&#039;" + szAction + "&#039;)"));
            String szPower = find(szPage, "name=\"power\" value=\"(\\d+)\"");
            String szControls = controls().charAt(0) + (szAction.equals("POWER_OFF") ? "2" : "1") + controls().substring(2);
            send(browser, szOverview, "oid", szTarget, "action", szAction, "oids", szPower, "power", szPower,
                    "name", find(szPage, "name=\"name\" value=\"([^\"]*)\""), "managed", "on",
                    "type", find(szPage, "name=\"type\" value=\"([^\"]*)\""), "icon", find(szPage, "name=\"icon\" value=\"([^\"]*)\""));
            long lEnd = System.currentTimeMillis() + 90000;
            while (!controls().equals(szControls) && System.currentTimeMillis() < lEnd) {
                Thread.sleep(200);
            }
            assertEquals(szControls, controls());
        }
    }

    /**
     * Change thresholds on the units' page: its page (the operation's deck) opened for the outlets
     * ticked (the first ones), and, with a value, its form posted as the page gives it with that value.
     */
    private static String outletsThresholdsPage(HttpClient browser, int nOutlets, String szProperty, String szValue) throws Exception {
        List<String> oids = new ArrayList<String>();
        for (UnitConnection uc : outlets().subList(0, nOutlets)) {
            oids.add(Long.toString(uc.getTargetSideUnit().getOid()));
        }
        String szUnits = send(browser, "/protected/units/units/view-units.do?view=units.0.all").body();
        String szOp = find(szUnits, "doOperation\\('(\\d+)', '', '[^']*', \\d+, \\d+\\)\">Change thresholds<");
        String szPage = send(browser, find(szUnits, "doOperation\\('" + szOp + "', '', '([^']*)', \\d+, \\d+\\)"), "action", "",
                "oids", String.join(",", oids), "op", szOp, "view", "units.0.all",
                "location", find(szUnits, "name=\"location\" value=\"([^\"]*)\"")).body();
        if (szProperty == null) {
            return szPage;
        }
        List<String> post = new ArrayList<String>();
        Matcher m = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(szPage);
        while (m.find()) {
            post.add(m.group(1));
            post.add(m.group(1).equals("_deck_data_" + szProperty) ? szValue : m.group(2));
        }
        return send(browser, find(szPage, "<form name=\"presentationPageGenericForm\" method=\"post\" action=\"([^\"]*)\""),
                post.toArray(new String[0])).body();
    }

    /**
     * The outlet's thresholds page shows its thresholds on the PDU (the receptacle's current
     * thresholds); a value changed there is set on the PDU by the operation, and shows when the
     * page opens again (for two outlets, the value they differ in); a low-load threshold above the
     * near-overload one is refused with its rule.
     */
    @Test
    public void itsOutletsThresholdsAreChangedFromTheUnitsPage() throws Exception {
        HttpClient browser = signedIn();
        String szPage = outletsThresholdsPage(browser, 1, null, null);
        assertTrue(szPage, szPage.contains("name=\"_deck_data_monitoredNearOverloadThreshold\" value=\"80\""));
        szPage = outletsThresholdsPage(browser, 1, "monitoredNearOverloadThreshold", "70");
        assertTrue(szPage, szPage.contains("<tr><th>Operation</th><td>Change thresholds</td></tr>"));
        String szResults = "/protected/units/units/operations/operations-results.do?oid="
                + find(send(browser, "/protected/units/units/operations/operations-list.do").body(), "(?s).*operations-results\\.do\\?oid=(\\d+)\">Change thresholds<");
        long lEnd = System.currentTimeMillis() + 60000;
        while (!(szPage = send(browser, szResults).body()).contains("The operation is complete.") && System.currentTimeMillis() < lEnd) {
            Thread.sleep(500);
        }
        assertTrue(szPage, szPage.contains("The operation is complete."));
        assertEquals("70", agent.getValue(RCP_OVER_WARNING + "1.1.1").toString());
        szPage = outletsThresholdsPage(browser, 1, null, null);
        assertTrue(szPage, szPage.contains("name=\"_deck_data_monitoredNearOverloadThreshold\" value=\"70\""));
        // the first two outlets together: the threshold they differ in
        szPage = outletsThresholdsPage(browser, 2, null, null);
        assertTrue(szPage, szPage.contains("name=\"_deck_data_monitoredNearOverloadThreshold\" value=\"Several values\""));
    }

    /** the Telnet tool of the PDU's overview opens the launch of its session type, the PDU's launch file */
    @Test
    public void itsTelnetToolOpensTheLaunch() throws Exception {
        HttpClient browser = signedIn();
        long lPdu = pdu().getOid();
        String szOverview = send(browser, "/protected/units/units/device/appliance-overview.do?oid=" + lPdu).body();
        String szType = find(szOverview, "href=\"javascript:launchSession\\( (\\d+), (?:'|&#039;)" + lPdu + "(?:'|&#039;)\\)\"");
        // the page's launchSession: the launch action of that type
        String szLaunch = find(szOverview, "[{ ]" + szType + ": '([^']+)'");
        String szFile = send(browser, "/protected/units/units/" + szLaunch + "oid=" + lPdu).body();
        assertTrue(szFile, szFile.contains("viewerType=telnet") && szFile.contains("tdid=" + lPdu));
    }

    @Test
    public void itsDataLoggingFilesAreListedFromItsNavigation() throws Exception {
        HttpClient browser = signedIn();
        // an add-on's unit has the server's data logging files page (AddOnNavigationSupport)
        String szUnitPage = send(browser, "/protected/units/common/properties/identity.do?oid=" + pdu().getOid()).body();
        String szPage = send(browser, find(szUnitPage, "<a href=\"([^\"]*/data-logging-session\\.do\\?oid=\\d+)\">Data logging files</a>")).body();
        // its list (the files its data logging keeps: none, as no unit holds a data logging licence)
        assertTrue(szPage, szPage.contains("<h2 class=\"title\">Data logging files")
                && szPage.contains("<tr><th>File</th><th>Server</th>"));
        assertFalse(szPage, szPage.contains("<div class=\"error\"><ul>"));
    }

    /**
     * The operator's way, first of all: the add-unit pages add the PDU of its type by its address
     * (the add-on discovers it with its cascade PDU and outlets, and it is enrolled), and the
     * units' page switches an outlet off with its power operation.
     */
    @Test
    public void aAddUnitPagesAddThePduAndTheUnitsPageSwitchesAnOutletOff() throws Exception {
        HttpClient browser = signedIn();
        String szWizard = "/protected/units/units/add/add-wizard.do";
        String szType = find(send(browser, szWizard + "?view=units.0.all").body(), "<option value=\"(\\d+)\">Rack PDU MPH-B<");
        String[][] aaszSteps = {{"next", "selectProc", "selectedProc", "1", "newDeviceTypeId", szType},
            {"next", "newAppIpInfo", "IPaddressType", "IPv4", "newDeviceIpAddr", "127.0.0.1"}, {"", "newAppSearch"},
            {"next", "newAppFound", "discoverAllowSameName", "true"}, {"next", "newAppUnitGroup", "noGrpSelected", "true"},
            {"", "newAppAddDevice"}, {"next", "initAppConfigTemplate", "selectedConfigTemplate", "-1"},
            {"", "initAppConfigTemplateProcess"}};
        String szPage = null;
        for (String[] aszStep : aaszSteps) {
            List<String> post = new ArrayList<String>(Arrays.asList("wizardNavigation", aszStep[0], "wizardPage", aszStep[1]));
            post.addAll(Arrays.asList(aszStep).subList(2, aszStep.length));
            szPage = send(browser, szWizard, post.toArray(new String[0])).body();
        }
        assertTrue(szPage, szPage.contains("name='wizardPage' value='newAppSuccess'"));
        String szUnits = send(browser, "/protected/units/units/view-units.do?view=units.0.all").body();
        assertTrue(szUnits, szUnits.contains("<td>Cascaded rack PDU MPH-B</td>"));
        assertTrue(szUnits, szUnits.contains("doOperation('13', 'Power off the selected units?', '/dsview/protected/units/units/operations/multi-device-operation.do', 1, 2147483647)\">Power off</a>"));
        szPage = send(browser, "/protected/units/units/operations/multi-device-operation.do?view=units.0.all", "action", "", "op", "13",
                "oids", find(szUnits, "oid=(\\d+)\">Outlet 3</a>"), "view", "units.0.all",
                "location", find(szUnits, "name=\"location\" value=\"([^\"]*)\"")).body();
        assertTrue(szPage, szPage.contains("<tr><th>Operation</th><td>Power off</td></tr>"));
        long lEnd = System.currentTimeMillis() + 30000;
        while (!controls().equals("1121") && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        assertEquals("1121", controls());
        // the outlet renamed on its overview page
        String szOid = find(szUnits, "oid=(\\d+)\">Outlet 3</a>"), szOverview = "/protected/units/units/device/overview.do";
        String szForm = send(browser, szOverview + "?action=&oid=" + szOid).body();
        send(browser, szOverview, "oid", szOid, "action", "SAVE", "name", "Lamp 3", "managed", "on",
                "type", find(szForm, "name=\"type\" value=\"([^\"]*)\""), "icon", find(szForm, "name=\"icon\" value=\"([^\"]*)\""));
        szUnits = send(browser, "/protected/units/units/view-units.do?view=units.0.all").body();
        assertTrue(szUnits, szUnits.contains("\">Lamp 3</a>"));
    }

    @Test
    public void zThePduIsDeEnrolled() throws Exception {
        Unit unit = pdu();
        assertTrue(security.isEnrolled());
        // what the unit's removal and its secure-mode task ask of the Enrollment feature; last,
        // since the PDU then takes no signed-in session
        EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface) addOn().getFeatureInterface("Enrollment");
        efi.deenroll(tranz, unit);
        assertFalse(security.isEnrolled());
    }

    @Test
    public void theServerRegistersAndStartsTheAddOnFromItsRunningFolder() throws Exception {
        assertNotNull(addOn());
        assertEquals(NmmOperationalStatus.STATUS_ACTIVE, awaitAddOn(NmmOperationalStatus.STATUS_ACTIVE));
        // its unit types are the server's, under the labels the add-on gives them
        NmmElementFeatureInterface elements = (NmmElementFeatureInterface) addOn().getFeatureInterface("NmmElement");
        assertEquals("Rack PDU MPH-B", elements.getElement("avctUnit", "liebertMPHNB2K").getLabel());
        // its start found its name among them: it logs to its own file
        assertTrue(new File("alvibexRackPduPlugin.log").exists());
        // the plug-ins list and its page read its name, description and vendor as the add-on's texts
        HttpClient browser = signedIn();
        String szList = send(browser, "/protected/system/nmms/nmms-list.do").body();
        String szPage = send(browser, find(szList, "<a href=\"([^\"]*/nmm\\.do\\?uniqueId=[^\"]*)\">Rack PDU plug-in</a>")).body();
        assertTrue(szPage, szPage.contains("<td>Manages the rack PDUs</td>") && szPage.contains("<td>valtarex.com</td>"));
    }

    @Test
    public void thePduIsDiscoveredWithItsCascadePduAndOutlets() throws Exception {
        DiscoveredUnit du = discover("liebertMPHNB2K", "127.0.0.1");
        assertEquals("127.0.0.1", du.getAddress());
        assertEquals("02:00:00:00:00:01", du.getMacAddress());
        List<DiscoveredConnection> cascades = du.getCascadeSpcConnections();
        assertEquals(1, cascades.size());
        assertEquals("avctENPMPHNB", TypeMapping.getTypeExtValue(0, Integer.parseInt(cascades.get(0).getTargetSideUnit().getType())));
        assertEquals(4, cascades.get(0).getTargetSideUnit().getPowerConnections().size());
    }

    @Test
    public void aPduOfAnotherTypeIsRefused() throws Exception {
        try {
            discover("liebertMPX2K", "127.0.0.1");
            fail("the PDU was taken for another type");
        } catch (NmmOperationException noe) {
            // the wizard then shows that no unit of that type was found
        }
    }
}
