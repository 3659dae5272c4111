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
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.UpgradeFactory;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;
import com.alvibex.massFWUpgrade.service.devicecomm.device.DiscoverIPRange;
import com.alvibex.massFWUpgrade.service.devicecomm.device.LoadMib;
import com.alvibex.massFWUpgrade.ui.events.device.DeviceEventHandler;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.XmlMergeUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums.DeviceStatus;
import com.valtarex.standin.RackPduAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.UnsignedInteger32;

/**
 * The tool's jobs as its screens' handlers run them: its Guice services over the embedded
 * HSQLDB, and the device side against the rack PDU stand-in on 127.0.0.1.
 */
public class MassFWUpgradeJobsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static RackPduAgent agent;
    private static HSqlDb db;

    @BeforeClass
    public static void startDeviceAndDatabase() throws Exception {
        agent = RackPduAgent.start(0, "private");
        System.setProperty("com.valtarex.protocols.snmp.port", "" + agent.getPort());
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = MFWUtil.getProperties();
        p.setProperty("hsqldb.useinternal", "true");
        p.setProperty("hsqldb.dbname", "massfw");
        // HSqlDb puts the path under the tool's root folder
        p.setProperty("hsqldb.dbpath", Paths.get(MFWUtil.getCurrentRootPath())
                .relativize(new File(tmp.getRoot(), "db/massfw").toPath()).toString());
        p.setProperty("hsqldb.dbport", "" + port);
        p.setProperty("hsqldb.silent", "true");
        p.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbc.JDBCDriver");
        p.setProperty("hibernate.connection.url", "jdbc:hsqldb:hsql://localhost:" + port + "/massfw");
        p.setProperty("hibernate.connection.username", "SA");
        p.setProperty("hibernate.connection.password", "");
        db = HSqlDb.instance().configure(p);
        db.start();
        LoadMib.initialMibNode();
        // the tool keeps retrieved configurations in its root folder (a resource folder in its build)
        new File(MFWUtil.getCurrentRootPath(), "configurations").mkdirs();
    }

    @AfterClass
    public static void stop() throws Exception {
        new File(MFWUtil.getCurrentRootPath(), "configurations/127.0.0.1.xml").delete();
        db.shutdown();
        agent.close();
    }

    @Test
    public void discoversThePduInAnIpRangeAndStoresIt() throws Exception {
        List<Map<String, String>> found = discoverAndStore();
        assertEquals(1, found.size());
        assertEquals("127.0.0.1", found.get(0).get("ip"));
        assertEquals(1, BeanFactory.getBean(DeviceService.class).findAllRPCS());
    }

    @Test
    public void uploadsAFirmwareAndKeepsItsTaskThroughEditAndDelete() throws Exception {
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

        tasks.EditeFirmwareTask(Arrays.asList(deviceId), "fw2", task.getId(), Arrays.asList(task.getId()), "rpc2-device");
        assertTrue(tasks.findAllTasksName().contains("fw2"));
        assertEquals(Arrays.asList(deviceId), tasks.findSelectedFirDevicesID(task.getId()));

        tasks.deleteTask(Arrays.asList(task.getId()));
        assertFalse(tasks.findAllTasksName().contains("fw2"));
    }

    @Test
    public void rebootsAndResetsTheStoredDeviceWithTheirTemplates() throws Exception {
        ConfigTemplateSupport support = new ConfigTemplateSupport();
        Map<String, String> reboot = support.rebootUnit(Arrays.asList(storedUnit()),
                template("Alvibex_AgentReboot_Template.xml"));
        assertFalse(reboot.containsKey("avctFilePushResultMessage"));
        assertEquals("1", "" + agent.getValue("1.3.6.1.4.1.476.1.42.100.4.1.0"));
        Map<String, String> reset = support.resetToFactoryDefaultsUnit(Arrays.asList(storedUnit()),
                template("Alvibex_AgentResetToFactoryDefaults_Template.xml"));
        assertFalse(reset.containsKey("avctFilePushResultMessage"));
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
        assertTrue(new File(MFWUtil.getCurrentRootPath() + "configurations/"
                + devices.findConfigByDeviceId(c).getConfigFilePath()).isFile());
    }

    @Test
    public void mapsAConfigurationToATargetAndPushesItInAConfigTask() throws Exception {
        int deviceId = storedDeviceId();
        DeviceService devices = BeanFactory.getBean(DeviceService.class);
        devices.createUnitMassFM(Arrays.asList(deviceId));
        Config c = new Config();
        c.setDevice(devices.findDeviceById(device(deviceId)));
        MappingService mappings = BeanFactory.getBean(MappingService.class);
        Mapping mapping = new Mapping();
        mapping.setName("m1");
        mappings.addMapping(mapping);
        mapping = mappings.findMappingById(mapping.getId());
        mapping.setConfig(devices.findConfigByDeviceId(c));
        // the target window's "apply" with the PDU box ticked
        mapping.setConfigurationSetArray(new ArrayList<String>(Arrays.asList("provision", "PduGlobalSettings",
                "PduSettings", "PsSettings", "PhaseSettings")));
        mapping.setConfigurationType(MassFMUpgradeEnums.ConfigurationType.Apply.type);
        mappings.updateMapping(mapping);
        mappings.updateMappingTargetDevices(mapping, Arrays.asList(deviceId));
        assertEquals(1, mappings.findTargetDevicesByMapping(mapping).size());

        TaskService tasks = BeanFactory.getBean(TaskService.class);
        Task task = newTask("cfg1", MassFMUpgradeEnums.TaskType.Config.type);
        tasks.saveConfigUpgradeTask(task, Arrays.asList(mapping.getId()));
        assertEquals(Arrays.asList(deviceId), tasks.findSelectedCfgDevicesID(task.getId()));

        // the task's run builds one PushConfig per target like this
        // a phase threshold changed on the device is put back to the retrieved 160
        agent.setValue("1.3.6.1.4.1.476.1.42.102.4.1.10.1.1.1", new UnsignedInteger32(150));
        PushConfig push = BeanFactory.getBean(PushConfig.class);
        push.setOperationType(mapping.getConfigurationType());
        push.setOperationSet(mapping.getConfigurationSetArray());
        push.setSourceUnit(storedMassFM());
        push.setTargetUnit(storedMassFM());
        push.setRunningResult(new ArrayBlockingQueue<Result>(1));
        push.setIstream(new FileInputStream(MFWUtil.getCurrentRootPath() + "configurations/"
                + mapping.getConfig().getConfigFilePath()));
        push.run();
        Result result = push.getRunningResult().poll();
        assertEquals(result.getResultDetail(), MassFMUpgradeEnums.Result.Success.type, (int) result.getStatus());
        assertEquals("160", "" + agent.getValue("1.3.6.1.4.1.476.1.42.102.4.1.10.1.1.1"));
    }

    @Test
    public void aRetrievedConfigurationWithoutDoctypeTakesTheAgentTemplatesSections() throws Exception {
        // the merge step of "get configuration" for an RPC-1000 unit (RetrieveConfigDataViaUrl): the
        // retrieved file and the merged one carry no doctype
        int deviceId = storedDeviceId();
        BeanFactory.getBean(DeviceService.class).createUnitMassFM(Arrays.asList(deviceId));
        File target = tmp.newFile("target.xml");
        Files.copy(new File(MFWUtil.getCurrentRootPath(), "configurations/127.0.0.1.xml").toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        File agentTemplate = tmp.newFile("agent.xml");
        Files.copy(template("Alvibex_Agent_Template.xml"), agentTemplate.toPath(), StandardCopyOption.REPLACE_EXISTING);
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
        agent.setValue("1.3.6.1.4.1.476.1.42.100.3.3.0", new UnsignedInteger32(closed));
        // the web credentials come from the device window's Set Security
        DeviceService devices = BeanFactory.getBean(DeviceService.class);
        Device security = device(storedDeviceId());
        security.setReadCommunity("private");
        security.setWriteCommunity("private");
        security.setObwiUsername("admin");
        security.setObwiPassword("secret");
        devices.updateDeviceSecurity(security);
        Device d = devices.findDeviceById(security);
        BlockingQueue<Result> results = new ArrayBlockingQueue<Result>(1);
        IUpgradeFirmware upgrade = UpgradeFactory.create(tmp.newFile("fw.epm"), d, results);
        assertNotEquals(IUpgradeFirmware.UPGRADE_STATUS.COMPLETE, upgrade.upgrade());
    }

    /** A task as the task windows' Save buttons make it. */
    private static Task newTask(String name, int type) {
        Task task = new Task();
        task.setName(name);
        task.setType(type);
        task.setCreatetime(new Date());
        task.setRuntime(new Date());
        task.setStatus(MassFMUpgradeEnums.TaskStatus.NotStart.type);
        return task;
    }

    private static Device device(int id) {
        Device d = new Device();
        d.setId(id);
        return d;
    }

    /** The unit the device window's handlers build for a stored device. */
    private static UnitMassFM storedMassFM() throws Exception {
        Device d = BeanFactory.getBean(DeviceService.class).findDeviceById(device(storedDeviceId()));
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
        return MassFWUpgradeJobsTest.class.getResourceAsStream("/XML_Template/" + name);
    }

    /** What the discovery window's handler does for an IPv4 range of one address. */
    private static List<Map<String, String>> discoverAndStore() {
        // it marks its progress running before the search starts
        List<Integer> progress = Arrays.asList(1);
        DeviceEventHandler.setProgressFlag(progress, DeviceStatus.Running.name);
        List<Map<String, String>> found = new DiscoverIPRange().discoverDevice("127.0.0.1", "127.0.0.1",
                "private", "private", "", "", "", "", "", "", "SNMPv1/v2c");
        DeviceEventHandler.setProgressFlag(progress, DeviceStatus.Cancel.name);
        BeanFactory.getBean(DeviceService.class).persistDiscoveredDevices(found, "private", "private", "", "", "",
                "", "", "", "SNMPv1/v2c");
        return found;
    }

    private static int storedDeviceId() {
        if (BeanFactory.getBean(DeviceService.class).findAllRPCS() == 0) {
            discoverAndStore();
        }
        return BeanFactory.getBean(DeviceDao.class).findAllRPCs().get(0).getId();
    }
}
