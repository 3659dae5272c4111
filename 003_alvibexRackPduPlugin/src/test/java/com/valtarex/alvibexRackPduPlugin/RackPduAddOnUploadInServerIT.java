package com.valtarex.alvibexRackPduPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;

import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationalStatus;
import com.valtarex.dsview.server.service.nmm.NmmService;

/**
 * The operator adds the rack PDU add-on to the running server, as its plug-in page does
 * (NmmAddWizardPage hands the uploaded file to NmmService.addNmm): the server keeps the jar in
 * its running folder, registers the add-on and starts it.
 */
public class RackPduAddOnUploadInServerIT {

    private static final File ADDON = new File(System.getProperty("addon.jar"));

    private static Server server;

    @BeforeClass
    public static void startServerWithoutTheAddOn() throws Exception {
        RackPduAddOnInServerIT.emptyRunningFolder();
        server = RackPduAddOnInServerIT.startServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) server.stop();
    }

    private static void upload() throws Exception {
        InputStream is = new FileInputStream(ADDON);
        try {
            NmmService.getInstance().addNmm(is);
        } finally {
            is.close();
        }
    }

    @Test
    public void theUploadedAddOnIsKeptRegisteredAndStarted() throws Exception {
        // right after the promotion, before the server has scanned its running folder for add-ons
        upload();
        assertEquals(NmmOperationalStatus.STATUS_ACTIVE, RackPduAddOnInServerIT.awaitAddOn(NmmOperationalStatus.STATUS_ACTIVE));
        Field started = NmmService.class.getDeclaredField("m_bAddOnNmmsStarted");
        started.setAccessible(true);
        long lEnd = System.currentTimeMillis() + 120000;
        while (!started.getBoolean(NmmService.getInstance()) && System.currentTimeMillis() < lEnd) {
            Thread.sleep(200);
        }
        // the scan neither registered the add-on again nor took its jar for an older copy
        assertEquals(1, NmmDefinition.findAll().size());
        assertEquals(1, new File(NmmService.NMM_ADDON_RUNNING_FILE_PATH).listFiles(f -> f.getName().endsWith(".jar")).length);

        // the same add-on a second time: the page is told to upgrade it instead
        try {
            upload();
            fail("the add-on was added twice");
        } catch (NmmOperationException noe) {
            assertEquals(112, noe.getErrorCode());
        }
        assertTrue(RackPduAddOnInServerIT.addOn() != null);
    }
}
