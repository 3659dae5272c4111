package com.valtarex.alvibexRackPduPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationalStatus;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.standin.RackPduAgent;

/**
 * The rack PDU add-on in the running server: the server starts as its web application with the
 * add-on in its running folder (../addon/nmms), a fixture promotes it to primary through its own
 * database code, and the server's NMM service registers and starts the add-on. Each job then runs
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

        File running = new File(NmmService.NMM_ADDON_RUNNING_FILE_PATH);
        running.mkdirs();
        File addon = new File(System.getProperty("addon.jar"));
        Files.copy(addon.toPath(), new File(running, addon.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);

        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        server.addHandler(new WebAppContext(System.getProperty("webapp.dir"), "/dsview"));
        server.start();

        // the services start in their own threads; then what the server's own setup does when
        // the operator makes it the primary server
        long lEnd = System.currentTimeMillis() + 120000;
        while (NmmService.getInstance() == null && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        DSViewDatabase.promoteToPrimary();
        while (addOnStatus() != NmmOperationalStatus.STATUS_ACTIVE && System.currentTimeMillis() < lEnd) {
            Thread.sleep(500);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) server.stop();
        if (agent != null) agent.close();
    }

    private static Nmm addOn() {
        for (Nmm nmm : NmmService.getInstance().getNmms()) {
            if (UNIQUE_ID.equals(nmm.getId("uniqueId"))) return nmm;
        }
        return null;
    }

    private static int addOnStatus() {
        Nmm nmm = NmmService.getInstance() == null ? null : addOn();
        return nmm == null ? -1 : NmmService.getNmmOperStatus(nmm);
    }

    @Test
    public void theServerRegistersAndStartsTheAddOnFromItsRunningFolder() {
        assertNotNull(addOn());
        assertEquals(NmmOperationalStatus.STATUS_ACTIVE, addOnStatus());
    }
}
