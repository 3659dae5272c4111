package com.alvibex.massFWUpgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.hsqldb.HSqlDb;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.persist.DeviceDao;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.PushConfig;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.IUpgradeFirmware;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.ParseFM;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.PushFirmwareFiles;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.UpgradeFactory;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;
import com.alvibex.massFWUpgrade.service.devicecomm.device.DiscoverIPRange;
import com.alvibex.massFWUpgrade.service.devicecomm.device.LoadMib;
import com.alvibex.massFWUpgrade.service.devicecomm.task.RunningDevicesManager;
import com.alvibex.massFWUpgrade.ui.events.device.DeviceEventHandler;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;
import com.alvibex.massFWUpgrade.util.XmlMergeUtil;
import com.alvibex.massFWUpgrade.util.httpclient.HttpClientHelper;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums.DeviceStatus;
import com.valtarex.standin.RackPduAgent;
import com.valtarex.standin.RackPduWeb;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;

/**
 * The tool's jobs as its screens' handlers run them: its Guice services over the embedded
 * HSQLDB, and the device side against the rack PDU stand-in on 127.0.0.1.
 */
public class MassFWUpgradeJobsTest {

    /**
     * As a class rule, the folder exists before startDeviceAndDatabase runs, which places the
     * database under it, and is deleted only after stop has shut that database down.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * OIDs that the tests write on a source unit and read back from a target after a push or
     * upgrade; REBOOT is written as 0 beforehand so that a later 1 shows the push wrote it.
     */
    private static final String FIRMWARE_VERSION = "1.3.6.1.4.1.476.1.42.100.1.2.0";
    private static final String PDU_NAME = "1.3.6.1.4.1.476.1.42.101.2.1.2.1";
    private static final String BRANCH_NAME = "1.3.6.1.4.1.476.1.42.102.5.1.2.1.1";
    private static final String TRAP_ADDRESS_2 = "1.3.6.1.4.1.476.1.42.100.7.1.1.2";
    private static final String VELOCITY_SERVER = "1.3.6.1.4.1.476.1.42.102.1.3.0";
    private static final String REBOOT = "1.3.6.1.4.1.476.1.42.100.4.1.0";

    private static RackPduAgent agent;
    private static HSqlDb db;
    /** An RPC-1000 and an RPC2 stand-in with their web interfaces, on neighbouring addresses. */
    private static RackPduAgent rpc1k, rpc2;
    private static RackPduWeb rpc1kWeb, rpc2Web;

    @BeforeClass
    public static void startDeviceAndDatabase() throws Exception {
        agent = RackPduAgent.start(0, "private");
        // The tool's SNMP code is pointed to the shared port through this system property. Every
        // agent listens on that same port on its own address.
        System.setProperty("com.valtarex.protocols.snmp.port", "" + agent.getPort());
        startWebStandIns();
        int port;
        // The socket is opened on port 0 only to learn a free port, then closed so the HSQLDB
        // server can bind that port at db.start().
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The returned Properties is changed in place and then passed to HSqlDb.configure, so the
        // keys below are what the embedded server and Hibernate read.
        Properties p = MFWUtil.getProperties();
        p.setProperty("hsqldb.useinternal", "true");
        p.setProperty("hsqldb.dbname", "massfw");
        // HSqlDb puts the path under the tool's root folder
        p.setProperty("hsqldb.dbpath", Paths.get(MFWUtil.getCurrentRootPath())
                .relativize(new File(tmp.getRoot(), "db/massfw").toPath()).toString());
        // The server port and the port in the JDBC URL must be the same value, or Hibernate
        // connects to nothing.
        p.setProperty("hsqldb.dbport", "" + port);
        p.setProperty("hsqldb.silent", "true");
        p.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbc.JDBCDriver");
        // The database name at the end of the URL matches hsqldb.dbname above.
        p.setProperty("hibernate.connection.url", "jdbc:hsqldb:hsql://localhost:" + port + "/massfw");
        p.setProperty("hibernate.connection.username", "SA");
        p.setProperty("hibernate.connection.password", "");
        db = HSqlDb.instance().configure(p);
        db.start();
        LoadMib.initialMibNode();
        // the tool keeps retrieved configurations in its root folder (a resource folder in its build)
        new File(MFWUtil.getCurrentRootPath(), "configurations").mkdirs();
    }

    /**
     * The RPC-1000 stand-in's web interface listens on port 80, where the tool reads its
     * configuration pages: it takes the first of 127.0.0.40 to .48 where that port is free, the
     * RPC2 stand-in the next address, with its web interface on a free port.
     */
    private static void startWebStandIns() throws Exception {
        for (int n = 40; rpc1kWeb == null; n++) {
            if (n > 48) {
                throw new IOException("port 80 is taken on 127.0.0.40 to .48");
            }
            rpc1k = standIn("127.0.0." + n, "Rack PDU Card", "SN1000");
            try {
                rpc1kWeb = new RackPduWeb(rpc1k, "admin", "secret");
            } catch (IOException e) {
                rpc1k.close();
            }
        }
        byte[] next = rpc1k.getAddress().getAddress();
        next[3]++;
        rpc2 = standIn(InetAddress.getByAddress(next).getHostAddress(), "RPC2", "SN2000");
        rpc2.setValue("1.3.6.1.4.1.476.1.42.100.3.3.0", new UnsignedInteger32(0));
        rpc2Web = new RackPduWeb(rpc2, "admin", "secret");
        // the tool reads a unit's firmware status every 10 s: the stand-ins show 100 % from 8 s to 16 s
        rpc1kWeb.setUpgradeTime(8000);
        // Both units get the same 8000 ms, so either one reaches 100 % within one 10 s status
        // poll.
        rpc2Web.setUpgradeTime(8000);
    }

    private static RackPduAgent standIn(String address, String model, String serialNumber) throws Exception {
        try (InputStream table = RackPduAgent.class.getResourceAsStream(RackPduAgent.DEFAULT_TABLE)) {
            RackPduAgent a = new RackPduAgent(InetAddress.getByName(address), agent.getPort(), "private",
                    RackPduAgent.load(table));
            a.setValue("1.3.6.1.4.1.476.1.42.100.1.1.0", new OctetString(model));
            a.setValue("1.3.6.1.4.1.476.1.42.100.1.3.0", new OctetString(serialNumber));
            return a;
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // The retrieved files live in the tool's root folder rather than in tmp, so they are
        // deleted here explicitly; delete returns false for a unit that never had a configuration
        // retrieved, and that result is ignored.
        for (RackPduAgent a : Arrays.asList(agent, rpc1k, rpc2)) {
            new File(MFWUtil.getCurrentRootPath(), "configurations/" + a.getAddress().getHostAddress() + ".xml").delete();
        }
        db.shutdown();
        agent.close();
        rpc1kWeb.close();
        rpc2Web.close();
        rpc1k.close();
        rpc2.close();
    }

    @Test
    public void discoversThePduInAnIpRangeAndStoresIt() throws Exception {
        List<Map<String, String>> found = discoverAndStore();
        assertEquals(1, found.size());
        assertEquals("127.0.0.1", found.get(0).get("ip"));
        // Discovery may already have run in another test, so this expects a repeat discovery not
        // to add a second stored row for the same address.
        assertEquals(1, BeanFactory.getBean(DeviceDao.class).findDeviceBySNOrIp("127.0.0.1", null).size());
    }

    @Test
    public void discoversBothKindsOfStandInInOneRange() throws Exception {
        String from = rpc1k.getAddress().getHostAddress();
        String to = rpc2.getAddress().getHostAddress();
        // Because the two units sit on consecutive addresses, this range covers exactly them.
        List<Map<String, String>> found = discoverAndStore(from, to);
        HashSet<String> kinds = new HashSet<String>();
        for (Map<String, String> unit : found) {
            kinds.add(unit.get("ip") + " " + unit.get("rpcType"));
        }
        // Pairing each address with its type checks which unit was recognised as which: the model
        // "Rack PDU Card" as RPC-1000, and "RPC2" as RPC2.
        assertEquals(new HashSet<String>(Arrays.asList(from + " RPC-1000", to + " RPC2")), kinds);
        assertEquals(MassFMUpgradeEnums.RpcType.Rpc1k.type, (int) stored(storedDeviceId(from)).getRpctype());
    }

    @Test
    public void getsTheConfigurationOfAnRpc1000WithItsWebPagesMerged() throws Exception {
        rpc1k.setValue("1.3.6.1.4.1.476.1.42.100.5.10.0", new OctetString("rpc1000@example.com"));
        // The web credentials admin and secret are the ones the unit's RackPduWeb was created
        // with, so the tool can read its web pages.
        int deviceId = securedDeviceId(rpc1k, "secret");
        DeviceService devices = BeanFactory.getBean(DeviceService.class);
        Vector<Vector> rows = devices.createUnitMassFM(Arrays.asList(deviceId));
        // Column 1 of the first row holds the result name; the whole row list is the failure
        // message.
        assertEquals(rows.toString(), MassFMUpgradeEnums.Result.Success.name, rows.get(0).get(1));
        String file = new String(Files.readAllBytes(Paths.get(MFWUtil.getCurrentRootPath(), "configurations",
                rpc1k.getAddress().getHostAddress() + ".xml")), "UTF-8");
        assertTrue(file, file.contains("elementsId=\"PhaseSettings\""));
        // The value written on the agent just above must come through into the file's email-from
        // property, which shows the SNMP values were read.
        assertTrue(file, file.contains("propertyId=\"lgpAgentEmailFromAddress\" value=\"rpc1000@example.com\""));
    }

    @Test
    public void getsTheTimeZoneOfCode3aOfAnRpc1000() throws Exception {
        // the stand-in's time zone list shows the code 0000003a for this value
        rpc1k.setValue("1.3.6.1.4.1.476.1.42.100.5.8.0", new OctetString("-"));
        // The finally block puts "utc" back even when the retrieval throws, so later retrievals
        // from this unit start from the usual value.
        try {
            BeanFactory.getBean(DeviceService.class).createUnitMassFM(Arrays.asList(securedDeviceId(rpc1k, "secret")));
        } finally {
            rpc1k.setValue("1.3.6.1.4.1.476.1.42.100.5.8.0", new OctetString("utc"));
        }
        String file = new String(Files.readAllBytes(Paths.get(MFWUtil.getCurrentRootPath(), "configurations",
                rpc1k.getAddress().getHostAddress() + ".xml")), "UTF-8");
        assertTrue(file, file.contains("propertyId=\"lgpAgentTimeZone\" value=\"irkutsk-UlaanBataar\""));
    }

    @Test
    public void aConfigTaskOfTwoMappingsOntoAnRpc1000CountsAsOne1kTask() throws Exception {
        // Both mappings take the RPC2 as their source and the same RPC-1000 as their target, so
        // the one task reaches that unit twice.
        int source = securedDeviceId(rpc2, "secret");
        int target = securedDeviceId(rpc1k, "secret");
        Mapping first = savedMappingWithTask("m4", MassFMUpgradeEnums.ConfigurationType.Apply.type, source, target,
                "provision", "ConfigDevice");
        Mapping second = savedMappingWithTask("m5", MassFMUpgradeEnums.ConfigurationType.Apply.type, source, target,
                "provision", "ConfigDevice");
        TaskService tasks = BeanFactory.getBean(TaskService.class);
        Task task = newTask("m4 and m5", MassFMUpgradeEnums.TaskType.Config.type);
        tasks.saveConfigUpgradeTask(task, Arrays.asList(first.getId(), second.getId()));
        // The count is per task, not per target: two mappings onto one RPC-1000 inside one task
        // still give 1.
        assertEquals(1, tasks.findRunning1kTaskNum(Arrays.asList(task)));
    }

    @Test
    public void upgradesAnRpc1000AndAnRpc2ToANewImage() throws Exception {
        for (RackPduAgent unit : Arrays.asList(rpc1k, rpc2)) {
            String version = unit == rpc1k ? "2.0.0.1" : "13.0.01";
            Device d = stored(securedDeviceId(unit, "secret"));
            IUpgradeFirmware upgrade = UpgradeFactory.create(firmware(version, unit == rpc1k), d,
                    new ArrayBlockingQueue<Result>(1));
            assertEquals(unit.getAddress().toString(), IUpgradeFirmware.UPGRADE_STATUS.COMPLETE, upgrade.upgrade());
            assertEquals(version, "" + unit.getValue(FIRMWARE_VERSION));
        }
    }

    /**
     * The time limit keeps a hanging web exchange from blocking the whole run.
     */
    @Test(timeout = 180000)
    public void aWrongWebPasswordEndsInTheToolsMessage() throws Exception {
        Device d = stored(securedDeviceId(rpc1k, "not-the-password"));
        BlockingQueue<Result> results = new ArrayBlockingQueue<Result>(1);
        // run() is used rather than upgrade() so the outcome lands in the queue. poll() does not
        // wait, so run must have put its Result before it returns, or result is null and the next
        // line fails.
        UpgradeFactory.create(firmware("2.0.0.2", true), d, results).run();
        Result result = results.poll();
        assertEquals(MassFMUpgradeEnums.Result.Failed.type, (int) result.getStatus());
        assertEquals(SysErrorMsg.pushErrorAuthentication(), result.getResultDetail());
        assertNotEquals("2.0.0.2", "" + rpc1k.getValue(FIRMWARE_VERSION));
    }

    @Test
    public void uploadsAFirmwareAndKeepsItsTaskThroughEditAndDelete() throws Exception {
        // newFile creates an empty file; the test checks only how the parsed firmware is stored
        // and found, not its content.
        File file = tmp.newFile("rpc2-device.epm");
        Firmware fw = new ParseFM().processRPCFW(file, true);
        FirmwareService firmwares = BeanFactory.getBean(FirmwareService.class);
        fw.setFilepath(file.getName());
        fw.setUploadtime(new Date());
        firmwares.saveFirmware(fw);
        // the same firmware again is refused by the upload window
        assertTrue(firmwares.isExisted(new ParseFM().processRPCFW(file, true)));

        int deviceId = storedDeviceId();
        TaskService tasks = BeanFactory.getBean(TaskService.class);
        Task task = newTask("fw1", MassFMUpgradeEnums.TaskType.Firmware.type);
        tasks.saveFirmwareTask(task, "rpc2-device", Arrays.asList(deviceId));
        assertEquals(Arrays.asList(deviceId), tasks.findSelectedFirDevicesID(task.getId()));

        // The edit keeps the same device list and only renames the task to fw2, so the device ids
        // below must come through unchanged.
        tasks.editFirmwareTask(Arrays.asList(deviceId), "fw2", task.getId(), Arrays.asList(task.getId()), "rpc2-device");
        assertTrue(tasks.findAllTasksName().contains("fw2"));
        assertEquals(Arrays.asList(deviceId), tasks.findSelectedFirDevicesID(task.getId()));

        tasks.deleteTask(Arrays.asList(task.getId()));
        // Once deleted, the new name must be gone from the task names.
        assertFalse(tasks.findAllTasksName().contains("fw2"));
    }

    @Test
    public void rebootsAndResetsTheStoredDeviceWithTheirTemplates() throws Exception {
        ConfigTemplateSupport support = new ConfigTemplateSupport();
        Map<String, String> reboot = support.rebootUnit(Arrays.asList(storedUnit()),
                template("Alvibex_AgentReboot_Template.xml"));
        // The absence of this key in the returned map is what the test takes as a push without
        // error.
        assertFalse(reboot.containsKey("avctFilePushResultMessage"));
        // The OID is the one named REBOOT, so a 1 here shows the reboot template was written to
        // the agent on 127.0.0.1.
        assertEquals("1", "" + agent.getValue("1.3.6.1.4.1.476.1.42.100.4.1.0"));
        Map<String, String> reset = support.resetToFactoryDefaultsUnit(Arrays.asList(storedUnit()),
                template("Alvibex_AgentResetToFactoryDefaults_Template.xml"));
        assertFalse(reset.containsKey("avctFilePushResultMessage"));
        // A 1 in the neighbouring OID shows the reset template was written in the same way.
        assertEquals("1", "" + agent.getValue("1.3.6.1.4.1.476.1.42.100.4.2.0"));
    }

    @Test
    public void getsTheConfigurationOfTheStoredDevice() throws Exception {
        int deviceId = storedDeviceId();
        DeviceService devices = BeanFactory.getBean(DeviceService.class);
        Vector<Vector> rows = devices.createUnitMassFM(Arrays.asList(deviceId));
        assertEquals(rows.toString(), MassFMUpgradeEnums.Result.Success.name, rows.get(0).get(1));
        Config c = new Config();
        c.setDevice(devices.findDeviceById(device(deviceId)));
        // The file path is built by string concatenation, which assumes getCurrentRootPath ends
        // with a separator.
        assertTrue(new File(MFWUtil.getCurrentRootPath() + "configurations/"
                + devices.findConfigByDeviceId(c).getConfigFilePath()).isFile());
    }

    @Test
    public void mapsAConfigurationToATargetAndPushesItInAConfigTask() throws Exception {
        // the target window's "apply" with the PDU box ticked
        Mapping mapping = savedMappingWithTask("m1", MassFMUpgradeEnums.ConfigurationType.Apply.type,
                storedDeviceId(), storedDeviceId(), "provision", "PduGlobalSettings", "PduSettings", "PsSettings", "PhaseSettings");
        // a phase threshold changed on the device is put back to the retrieved 160
        agent.setValue("1.3.6.1.4.1.476.1.42.102.4.1.10.1.1.1", new UnsignedInteger32(150));
        // the unit's own names are kept: an apply, meant for many units, leaves them (only a replace copies them)
        agent.setValue(PDU_NAME, new OctetString("renamed"));
        // Source and target are the same stored unit, so the push writes the unit's own retrieved
        // values back over the change made above.
        push(mapping, storedDeviceId(), storedDeviceId());
        assertEquals("160", "" + agent.getValue("1.3.6.1.4.1.476.1.42.102.4.1.10.1.1.1"));
        assertEquals("renamed", "" + agent.getValue(PDU_NAME));
    }

    @Test
    public void aSecondConfigTaskOfAMappingRunsItToo() throws Exception {
        int id = storedDeviceId();
        Mapping mapping = savedMappingWithTask("m3", MassFMUpgradeEnums.ConfigurationType.Apply.type, id, id,
                "provision", "ConfigDevice");
        TaskService tasks = BeanFactory.getBean(TaskService.class);
        Task second = newTask("m3 again", MassFMUpgradeEnums.TaskType.Config.type);
        tasks.saveConfigUpgradeTask(second, Arrays.asList(mapping.getId()));
        // The second task takes its devices from the mapping's targets, just as the first task did
        // in savedMappingWithTask.
        assertEquals(Arrays.asList(id), tasks.findSelectedCfgDevicesID(second.getId()));
    }

    @Test
    public void aReplaceFromAnRpc1000sConfigurationWritesAnRpc2AndRebootsIt() throws Exception {
        rpc1k.setValue(PDU_NAME, new OctetString("PDU-A"));
        rpc1k.setValue(BRANCH_NAME, new OctetString("Branch A"));
        rpc1k.setValue(TRAP_ADDRESS_2, new OctetString("127.0.0.9"));
        rpc1k.setValue(VELOCITY_SERVER, new Integer32(2));
        // The RPC2's reboot value starts at 0, so the 1 checked at the end can only come from this
        // push.
        rpc2.setValue(REBOOT, new Integer32(0));
        // Get Config of the RPC-1000, then the target window's "replace" onto the RPC2, which ticks
        // All and with it every set box
        int source = securedDeviceId(rpc1k, "secret");
        int target = securedDeviceId(rpc2, "secret");
        Mapping mapping = savedMappingWithTask("m2", MassFMUpgradeEnums.ConfigurationType.Replace.type, source, target,
                "clone", "all", "Reboot", "ConfigNetworkSettings", "AccessControl", "ConfigDevice", "ConfigSntp",
                "ConfigSnmpSettings", "ConfigSnmpv12Settings", "ConfigSnmpv3Settings", "ConfigSnmpTraps",
                "ConfigSmtpEmail", "ConfigSmtpSms", "ConfigSmtpMsg", "ConfigSmtpSettings", "ConfigEvents",
                "SensorSettings", "PduGlobalSettings", "PduSettings", "PsSettings", "PhaseSettings", "BranchSettings",
                "ReceptacleSettings");
        // The replace runs from the RPC-1000's retrieved file onto the RPC2; the loop below then
        // compares each copied OID on both units as strings.
        push(mapping, source, target);
        for (String oid : Arrays.asList(PDU_NAME, BRANCH_NAME, TRAP_ADDRESS_2, VELOCITY_SERVER)) {
            assertEquals(oid, "" + rpc1k.getValue(oid), "" + rpc2.getValue(oid));
        }
        assertEquals("1", "" + rpc2.getValue(REBOOT));
    }

    /**
     * The source device's retrieved configuration mapped to the target as the target window's Save
     * stores it, and a config task of that mapping as the task window's Save makes it.
     */
    private static Mapping savedMappingWithTask(String name, int type, int deviceId, int targetId, String... sets)
            throws Exception {
        DeviceService devices = BeanFactory.getBean(DeviceService.class);
        // The source's configuration is retrieved first, so findConfigByDeviceId below finds a
        // stored Config row to attach to the mapping.
        devices.createUnitMassFM(Arrays.asList(deviceId));
        Config c = new Config();
        c.setDevice(devices.findDeviceById(device(deviceId)));
        MappingService mappings = BeanFactory.getBean(MappingService.class);
        Mapping mapping = new Mapping();
        mapping.setName(name);
        // This relies on addMapping giving the passed object its id, which the reload on the next
        // line uses.
        mappings.addMapping(mapping);
        mapping = mappings.findMappingById(mapping.getId());
        mapping.setConfig(devices.findConfigByDeviceId(c));
        mapping.setConfigurationSetArray(new ArrayList<String>(Arrays.asList(sets)));
        mapping.setConfigurationType(type);
        mappings.updateMapping(mapping);
        // Exactly one target is given, and the size check below expects the stored mapping to
        // return exactly that one.
        mappings.updateMappingTargetDevices(mapping, Arrays.asList(targetId));
        mapping = mappings.findMappingById(mapping.getId());
        // The sets are read back from the store in the order given, so list equality checks both
        // content and order.
        assertEquals(Arrays.asList(sets), mapping.getConfigurationSetArray());
        assertEquals(1, mappings.findTargetDevicesByMapping(mapping).size());

        TaskService tasks = BeanFactory.getBean(TaskService.class);
        Task task = newTask(name, MassFMUpgradeEnums.TaskType.Config.type);
        tasks.saveConfigUpgradeTask(task, Arrays.asList(mapping.getId()));
        // A config task's selected devices come from its mapping's targets, so here they must be
        // exactly the one target id.
        assertEquals(Arrays.asList(targetId), tasks.findSelectedCfgDevicesID(task.getId()));
        return mapping;
    }

    /** The task's run builds one PushConfig per target like this. */
    private static void push(Mapping mapping, int source, int target) throws Exception {
        PushConfig push = BeanFactory.getBean(PushConfig.class);
        push.setOperationType(mapping.getConfigurationType());
        push.setOperationSet(mapping.getConfigurationSetArray());
        // The source and target units are rebuilt from the stored devices, so credentials set
        // through securedDeviceId take part in the push.
        push.setSourceUnit(storedMassFM(source));
        push.setTargetUnit(storedMassFM(target));
        push.setRunningResult(new ArrayBlockingQueue<Result>(1));
        // The stream opens the mapping's retrieved file, so this helper works only after
        // savedMappingWithTask has retrieved and attached a Config.
        push.setIstream(new FileInputStream(MFWUtil.getCurrentRootPath() + "configurations/"
                + mapping.getConfig().getConfigFilePath()));
        // run() executes on the test thread, so its Result is already in the queue when poll()
        // reads it.
        push.run();
        Result result = push.getRunningResult().poll();
        // The result detail is the failure message, so a failed push reports why.
        assertEquals(result.getResultDetail(), MassFMUpgradeEnums.Result.Success.type, (int) result.getStatus());
    }

    @Test
    public void aPushToAUnitAnotherTaskHoldsLeavesItHeldForThatTask() throws Exception {
        UnitMassFM unit = storedMassFM();
        // a firmware task's worker holds the unit while it runs
        RunningDevicesManager.getInstance().isDeviceOccupied(unit.getSerialNumber());
        try {
            // Two runs show that a push refused for a held unit does not release the hold: the
            // second push fails the same way as the first.
            for (int i = 0; i < 2; i++) {
                PushConfig push = BeanFactory.getBean(PushConfig.class);
                push.setOperationType(MassFMUpgradeEnums.ConfigurationType.Reboot.type);
                push.setSourceUnit(unit);
                push.setTargetUnit(unit);
                push.setRunningResult(new ArrayBlockingQueue<Result>(1));
                push.setIstream(template("Alvibex_AgentReboot_Template.xml"));
                push.run();
                Result result = push.getRunningResult().poll();
                assertEquals(MassFMUpgradeEnums.Result.Failed.type, (int) result.getStatus());
                assertTrue(result.getResultDetail(), result.getResultDetail().endsWith("has been used by another task."));
            }
        } finally {
            // The hold is freed even when an assertion fails, so the unit is free for the tests
            // that follow.
            RunningDevicesManager.getInstance().freeDevice(unit.getSerialNumber());
        }
    }

    @Test
    public void aRetrievedConfigurationWithoutDoctypeTakesTheAgentTemplatesSections() throws Exception {
        // the merge step of "get configuration" for an RPC-1000 unit (RetrieveConfigDataViaUrl): the
        // retrieved file and the merged one carry no doctype
        int deviceId = storedDeviceId();
        BeanFactory.getBean(DeviceService.class).createUnitMassFM(Arrays.asList(deviceId));
        File target = tmp.newFile("target.xml");
        // The retrieved file is copied into tmp, so the merge changes only the copy and leaves the
        // tool's own configuration file untouched.
        Files.copy(new File(MFWUtil.getCurrentRootPath(), "configurations/127.0.0.1.xml").toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        File agentTemplate = tmp.newFile("agent.xml");
        Files.copy(template("Alvibex_Agent_Template.xml"), agentTemplate.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // XmlMergeUtil appends each template section that has no section with identical attributes
        // in the target, and saves the target; true means both files loaded and the save
        // succeeded.
        assertTrue(XmlMergeUtil.isMerging(target.getPath(), agentTemplate.getPath()));
        assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").contains("elementsId=\"ConfigNetworkSettings\""));
    }

    @Test(timeout = 120000)
    public void aFirmwareUpgradeTheDeviceCannotTakeEndsFailed() throws Exception {
        // the unit's web server (the port its MIB names) does not answer
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The agent is given a port where nothing listens; the port is not restored afterwards.
        agent.setValue("1.3.6.1.4.1.476.1.42.100.3.3.0", new UnsignedInteger32(closed));
        // the web credentials come from the device window's Set Security
        DeviceService devices = BeanFactory.getBean(DeviceService.class);
        Device security = device(storedDeviceId());
        security.setReadCommunity("private");
        security.setWriteCommunity("private");
        security.setObwiUsername("admin");
        security.setObwiPassword("secret");
        devices.updateDeviceSecurity(security);
        // The device is read back after the security update, so the upgrade sees the credentials
        // that were stored.
        Device d = devices.findDeviceById(security);
        BlockingQueue<Result> results = new ArrayBlockingQueue<Result>(1);
        // An empty image file is enough, since the upgrade is expected to fail before it gets
        // anywhere.
        IUpgradeFirmware upgrade = UpgradeFactory.create(tmp.newFile("fw.epm"), d, results);
        assertNotEquals(IUpgradeFirmware.UPGRADE_STATUS.COMPLETE, upgrade.upgrade());
    }

    @Test(timeout = 120000)
    public void aTftpUpgradeGoesOnPastAStatusPageWithoutItsPercentage() throws Exception {
        // the unit's tftpDownload page: two checks, the two posts, a page without the tags, then 100 %
        AtomicInteger requests = new AtomicInteger();
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            // Requests 1 to 5 get a page without the percentage, and from request 6 on the page
            // reports 100, so the upgrade has to keep polling past pages that lack the value.
            byte[] page = (requests.incrementAndGet() > 5 ? "deviceInfo.percentComplete=100;" : "<HTML></HTML>").getBytes();
            // The exact body length is declared before the body is written.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        web.start();
        try {
            PushFirmwareFiles push = new PushFirmwareFiles("127.0.0.1:" + web.getAddress().getPort(), "admin",
                    "secret", new ArrayBlockingQueue<Result>(1), "SN-TFTP");
            // The result is compared as the string COMPLETE, as updateFirmware returns it.
            assertEquals("COMPLETE", push.updateFirmware("fw.epm", "127.0.0.1", "private"));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            web.stop(0);
        }
    }

    @Test
    public void anHttpUpgradeSendsTheFirmwareItIsHanded() throws Exception {
        RackPduAgent unit = standIn("127.0.0.60", "Rack PDU Card", "SN1060");
        unit.setValue("1.3.6.1.4.1.476.1.42.100.3.3.0", new UnsignedInteger32(0));
        RackPduWeb web = new RackPduWeb(unit, "admin", "secret");
        try {
            HttpClientHelper.doUpgradeTask("127.0.0.60", web.getPort(), "admin", "secret", firmware("2.0.0.6", true));
            // After the upload, the unit's status response must contain Complete.
            assertTrue(HttpClientHelper.getResponse("127.0.0.60", web.getPort(), "admin", "secret").contains("Complete"));
        } finally {
            web.close();
            unit.close();
        }
    }

    /**
     * The test passes only if doUpgradeTask throws IOException; the port was free a moment ago, so
     * nothing answers there.
     */
    @Test(expected = IOException.class)
    public void anHttpUpgradeToAUnitThatDoesNotAnswerFails() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        HttpClientHelper.doUpgradeTask("127.0.0.1", closed, "admin", "secret", firmware("2.0.0.7", true));
    }

    /** A task as the task windows' Save buttons make it. */
    private static Task newTask(String name, int type) {
        Task task = new Task();
        task.setName(name);
        task.setType(type);
        task.setCreatetime(new Date());
        task.setRuntime(new Date());
        // Every new task starts as NotStart, with both times set to now.
        task.setStatus(MassFMUpgradeEnums.TaskStatus.NotStart.type);
        return task;
    }

    /**
     * A Device with only its id set serves as the lookup key for findDeviceById and for building a
     * Config's device.
     */
    private static Device device(int id) {
        Device d = new Device();
        d.setId(id);
        return d;
    }

    private static Device stored(int id) {
        return BeanFactory.getBean(DeviceService.class).findDeviceById(device(id));
    }

    /** The stored device of the stand-in, its web credentials set as the Security window sets them. */
    private static int securedDeviceId(RackPduAgent unit, String password) {
        // Each call overwrites the stored web password, so a wrong one set by one test does not
        // carry into the next call made with secret.
        Device security = stored(storedDeviceId(unit.getAddress().getHostAddress()));
        security.setObwiUsername("admin");
        security.setObwiPassword(password);
        BeanFactory.getBean(DeviceService.class).updateDeviceSecurity(security);
        return security.getId();
    }

    /** A firmware image of that version, for an RPC-1000 or an RPC2 (see RPC1kHeader). */
    private static File firmware(String version, boolean rpc1000) throws IOException {
        // The 256-character payload is padded with spaces. The version is written at offset 54 and
        // the module name at offset 76, so a version may be at most 22 characters before it
        // overlaps the name.
        char[] payload = new char[256];
        Arrays.fill(payload, ' ');
        version.getChars(0, version.length(), payload, 54);
        (rpc1000 ? "MPX/MPH Communication Module" : "RPC2 Communication Module").getChars(0,
                rpc1000 ? 28 : 25, payload, 76);
        // TemporaryFolder refuses a name it has already created, so each call in a run needs a
        // version not used before; the tests use a distinct one each time.
        File file = tmp.newFile((rpc1000 ? "RPC1000_" : "RPC2_") + version + ".epm");
        // ISO-8859-1 writes each character as one byte, so the character offsets above are also
        // byte offsets in the file.
        Files.write(file.toPath(), ("image\npayload:\n" + new String(payload) + "\n").getBytes("ISO-8859-1"));
        return file;
    }

    /** The unit the device window's handlers build for a stored device. */
    private static UnitMassFM storedMassFM() throws Exception {
        return storedMassFM(storedDeviceId());
    }

    private static UnitMassFM storedMassFM(int id) throws Exception {
        Device d = BeanFactory.getBean(DeviceService.class).findDeviceById(device(id));
        // The unit is built from the stored device's fields in the order the constructor takes
        // them, so SNMP and web credentials come from the database, not from the test.
        UnitMassFM fm = new UnitMassFM(d.getId(), d.getIp(), d.getSerialNumber(), d.getWriteCommunity(),
                d.getReadCommunity(), d.getObwiUsername(), d.getObwiPassword(), d.getIp(), 4, "", "",
                d.getSnmpv3UserName(), d.getSnmpv3AuthPassword(), d.getSnmpv3AuthProtocol(),
                d.getSnmpv3PrivPassword(), d.getSnmpv3PrivProtocol(), d.getSnmpv3SecurityLevel(), d.getSnmpProtocol());
        fm.setDevice(d);
        return fm;
    }

    private static UnitPlugin storedUnit() throws Exception {
        return new UnitPlugin(MFWUtil.buildControllerMap(storedMassFM()));
    }

    private static InputStream template(String name) {
        // The template is read from the classpath; getResourceAsStream returns null when no
        // resource of that name exists.
        return MassFWUpgradeJobsTest.class.getResourceAsStream("/XML_Template/" + name);
    }

    private static List<Map<String, String>> discoverAndStore() {
        return discoverAndStore("127.0.0.1", "127.0.0.1");
    }

    /** What the discovery window's handler does for an IPv4 range. */
    private static List<Map<String, String>> discoverAndStore(String from, String to) {
        // it marks its progress running before the search starts
        List<Integer> progress = Arrays.asList(1);
        // The progress flag is set to Running before the search and to Cancel after it, the same
        // order the handler uses.
        DeviceEventHandler.setProgressFlag(progress, DeviceStatus.Running.name);
        List<Map<String, String>> found = new DiscoverIPRange().discoverDevice(from, to,
                "private", "private", "", "", "", "", "", "", "SNMPv1/v2c");
        DeviceEventHandler.setProgressFlag(progress, DeviceStatus.Cancel.name);
        // The devices found are stored with the same credentials and protocol that were used for
        // discovery.
        BeanFactory.getBean(DeviceService.class).persistDiscoveredDevices(found, "private", "private", "", "", "",
                "", "", "", "SNMPv1/v2c");
        return found;
    }

    private static int storedDeviceId() {
        return storedDeviceId("127.0.0.1");
    }

    private static int storedDeviceId(String ip) {
        // Discovery runs only when no row with this address is stored yet, so a later call just
        // reads the stored row.
        if (BeanFactory.getBean(DeviceDao.class).findDeviceBySNOrIp(ip, null).isEmpty()) {
            discoverAndStore(ip, ip);
        }
        // get(0) throws when discovery found no unit at the address, which ends the test at this
        // point.
        return BeanFactory.getBean(DeviceDao.class).findDeviceBySNOrIp(ip, null).get(0).getId();
    }
}
