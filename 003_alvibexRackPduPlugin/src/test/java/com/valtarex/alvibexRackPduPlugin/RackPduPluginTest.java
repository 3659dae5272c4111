/*
 * Drives the plug-in's discovery, data and power features over SNMP against a RackPduAgent on the
 * loopback address. Setup starts the agent, points the SNMP port property at the port it reports,
 * and loads the plug-in's internal NMM files into the shared NmmService. Each agent test then
 * looks up an Nmm, casts one of its feature interfaces and checks the outcome, some on the agent's
 * own stored values. Agent and service are static and shared by all tests, so values written by
 * one test stay on the agent for the others. The last two tests build plug-in objects directly and
 * need neither agent nor service.
 */
package com.valtarex.alvibexRackPduPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valtarex.alvibexRackPduPlugin.nmms.model.Outlet;
import com.valtarex.alvibexRackPduPlugin.nmms.power.alvibexRackPduPowerSupport;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.valtarex.standin.RackPduAgent;

/**
 * The plug-in's jobs against the rack PDU stand-in on the loopback address: discovery, reading
 * and writing a unit's settings, and outlet power control.
 */
public class RackPduPluginTest {

    /**
     * Entity type the NMMs are looked up by and the controller unit carries; discovery must report
     * exactly this value.
     */
    private static final String TYPE = "liebertMPHNB2K";
    private static RackPduAgent agent;
    private static NmmService nmmService;

    @BeforeClass
    public static void startDeviceAndPlugin() throws Exception {
        // The tests use "private" as both read and write community; aWrongCommunityFindsNoPdu
        // depends on another community getting no PDU back.
        agent = RackPduAgent.start(0, "private");
        // Sends the plug-in's SNMP requests to the agent's port, since 0 was passed to start and
        // the real port is read back from the agent.
        System.setProperty("com.valtarex.protocols.snmp.port", "" + agent.getPort());
        alvibexRackPduPlugin plugin = new alvibexRackPduPlugin();
        nmmService = NmmService.getInstance();
        // The base directory is set before any NMM file is added.
        nmmService.setBaseDirectory(plugin.getPluginBaseDir() + "xml/nmms/");
        for (String szFile : plugin.getInternalNmmFiles()) {
            nmmService.addNmm(szFile);
        }
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        // Closed once after all tests, because the agent is shared.
        agent.close();
    }

    /**
     * The PDU itself as a unit: loopback address, TYPE, both communities under the extended
     * properties and the appliance category. Data and power requests are sent through this unit.
     */
    private static Unit controller(Nmm nmm) {
        HashMap<String, Object> ext = new HashMap<>();
        ext.put("AvctReadCommunity", "private");
        ext.put("AvctWriteCommunity", "private");
        Map<String, Object> map = new HashMap<>();
        map.put("AvctAddress", "127.0.0.1");
        map.put("AvctType", TYPE);
        map.put("AvctExtendedProperties", ext);
        map.put("AvctCategory", new ArrayList<>(Arrays.asList("avctCategoryAppliance")));
        return new Unit(nmm, map);
    }

    @Test
    public void discoversThePduTypeAndAddressOverSnmp() throws Exception {
        // Looked up by sysObjectID, as discovery does before the type is known; the other tests
        // look up by entity type.
        Nmm nmm = nmmService.findNmmBySysObjId("1.3.6.1.4.1.476.1.42");
        Map<String, Object> entity = new HashMap<>();
        entity.put("AvctAddress", "127.0.0.1");
        entity.put("AvctReadCommunity", "private");
        // The entity gives only address and read community; the second map is passed empty.
        DiscoveredUnit unit = ((DiscoverFeatureInterface) nmm.getFeatureInterface("Discover")).discover(entity, new HashMap<>());
        assertEquals(TYPE, unit.getProperties().getProperty("type"));
        assertEquals("02:00:00:00:00:01", unit.getProperties().getProperty("macAddress1"));
    }

    @Test
    public void aWrongCommunityFindsNoPdu() throws Exception {
        // Same request as the discovery test except for the community, so a null result comes only
        // from the community that was refused.
        Nmm nmm = nmmService.findNmmByEntityType(TYPE);
        Map<String, Object> entity = new HashMap<>();
        entity.put("AvctAddress", "127.0.0.1");
        entity.put("AvctReadCommunity", "public");
        assertNull(((DiscoverFeatureInterface) nmm.getFeatureInterface("Discover")).discover(entity, new HashMap<>()));
    }

    @Test
    public void writesAnOutletNameAndReadsItBack() throws Exception {
        Nmm nmm = nmmService.findNmmByEntityType(TYPE);
        DataFeatureInterface data = (DataFeatureInterface) nmm.getFeatureInterface("Data");
        Unit unit = controller(nmm);
        Map<String, Object> values = new HashMap<>();
        // Keys are a property name with the row index in brackets; both values go to row 1.1.2 in
        // one set call.
        values.put("rcpName[1.1.2]", "Server 7");
        values.put("rcpControlLock[1.1.2]", "locked");
        data.set(unit, values);
        // A LinkedHashSet keeps the requested names in order.
        Map read = data.get(unit, new LinkedHashSet<>(Arrays.asList("rcpName[1.1.2]", "rcpControlLock[1.1.2]")));
        assertEquals("Server 7", read.get("rcpName[1.1.2]"));
        assertEquals("locked", read.get("rcpControlLock[1.1.2]"));
        // Checks on the agent that the name really was written: the row index 1.1.2 forms the last
        // three parts of the OID.
        assertEquals("Server 7", agent.getValue("1.3.6.1.4.1.476.1.42.101.4.1.2.1.1.2").toString());
    }

    @Test
    public void powerOffSetsTheOutletsControlToOff() throws Exception {
        Nmm nmm = nmmService.findNmmByEntityType(TYPE);
        HashMap<String, Object> ext = new HashMap<>();
        // The target has no address of its own; this index tells the power feature which outlet
        // row of the controller to switch.
        ext.put("genericPduOutletIdx", "1.2.1");
        Map<String, Object> map = new HashMap<>();
        map.put("AvctType", TYPE);
        map.put("AvctExtendedProperties", ext);
        map.put("AvctCategory", new ArrayList<>(Arrays.asList("avctCategoryTargetDevice")));
        Unit target = new Unit(nmm, map);
        ((PowerFeatureInterface) nmm.getFeatureInterface("Power")).powerOff(controller(nmm), target);
        // powerOff must have left the value 2 in the control OID of row 1.2.1, the row index again
        // forming its end.
        assertEquals("2", agent.getValue("1.3.6.1.4.1.476.1.42.101.4.1.6.1.2.1").toString());
    }

    @Test
    public void anOutletInTheOtherStateIsNotYetSwitched() {
        alvibexRackPduPowerSupport power = new alvibexRackPduPowerSupport();
        // Each call pairs a state number with the wanted state it does not match, so both must
        // report false; no SNMP is sent.
        assertFalse(power.inCorrectState("1.2.1", 2, "on", null));
        assertFalse(power.inCorrectState("1.2.1", 1, "off", null));
    }

    @Test
    public void outletsOfTwoBanksHaveTheirOwnNormalNumbers() {
        // the stand-in's rows 1.1.2 and 1.2.1, as discovery builds them
        Outlet second = new Outlet("1.1.2", "2", "A2", "Receptacle 2", "on", "measurement-and-control", null);
        Outlet third = new Outlet("1.2.1", "3", "B1", "Receptacle 3", "on", "measurement-and-control", null);
        // Two outlets from different banks (1.1.2 and 1.2.1, labels A2 and B1), built as discovery
        // builds them, must not share a normal outlet number.
        assertNotEquals(second.getNormalOutlet(), third.getNormalOutlet());
    }
}
