package com.valtarex.alvibexRackPduPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

import com.valtarex.dsview.server.db.DSViewDatabase;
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
import com.valtarex.standin.RackPduAgent;

/**
 * The rack PDU add-on in the running server: the server starts as its web application with the
 * add-on in its running folder (../addon/nmms), a fixture promotes it to primary through its own
 * database code, and the server's NMM service registers and starts the add-on. The jobs then run
 * through the server's own classes against the PDU stand-in.
 */
public class RackPduAddOnInServerIT {

    private static final String UNIQUE_ID = "valtarex.com|alvibexRackPduPlugin";

    private static Server server;
    private static RackPduAgent agent;

    @BeforeClass
    public static void startServerWithTheAddOn() throws Exception {
        agent = RackPduAgent.start(0, "public");
        System.setProperty("com.valtarex.protocols.snmp.port", "" + agent.getPort());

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
        jetty.addHandler(new WebAppContext(System.getProperty("webapp.dir"), "/dsview"));
        jetty.start();
        long lEnd = System.currentTimeMillis() + 120000;
        while (NmmService.getInstance() == null && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        DSViewDatabase.promoteToPrimary();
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
    }

    /**
     * What the add-unit wizard's search does (NewAppSearchPage): discovery through the add-on of
     * the unit type the operator picked, given by its number in the server's type table.
     */
    private static DiscoveredUnit discover(String szType) throws Exception {
        int nType = TypeMapping.findTypebyExternalValue("alvibexRackPduPlugin", "valtarex.com", 0, szType, 1).getInternalValue();
        Nmm nmm = NmmFactory.getNmm("dsview", "" + nType);
        Map map = new HashMap();
        map.put("AvctAddress", "127.0.0.1");
        map.put("AvctType", Integer.valueOf(nType));
        return ((DiscoverFeatureInterface) nmm.getFeatureInterface("Discover")).discover(map, new HashMap());
    }

    @Test
    public void theServerRegistersAndStartsTheAddOnFromItsRunningFolder() throws Exception {
        assertNotNull(addOn());
        assertEquals(NmmOperationalStatus.STATUS_ACTIVE, awaitAddOn(NmmOperationalStatus.STATUS_ACTIVE));
        // its unit types are the server's, under the labels the add-on gives them
        NmmElementFeatureInterface elements = (NmmElementFeatureInterface) addOn().getFeatureInterface("NmmElement");
        assertEquals("Rack PDU", elements.getElement("avctUnit", "liebertMPHNB2K").getLabel());
        // its start found its name among them: it logs to its own file
        assertTrue(new File("alvibexRackPduPlugin.log").exists());
    }

    @Test
    public void thePduIsDiscoveredWithItsCascadePduAndOutlets() throws Exception {
        DiscoveredUnit du = discover("liebertMPHNB2K");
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
            discover("liebertMPX2K");
            fail("the PDU was taken for another type");
        } catch (NmmOperationException noe) {
            // the wizard then shows that no unit of that type was found
        }
    }
}
