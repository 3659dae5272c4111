package com.valtarex.alvibexRackPduPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Map;

import org.junit.Test;

import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmErrorCode;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmIdentityFeatureInterface;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationalStatus;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.service.nmm.NmmStatusFeatureInterface;

/**
 * The server loads the rack PDU add-on that the build makes at package (src/assembly/addon.xml)
 * through its own loading code, and the plug-in answers through the nmmapi interface. The plug-ins'
 * classes are not on the test's class path (failsafe's settings in the pom), so the server can only
 * find them in the add-on's jars. The add-on is not signed: where the server requires signed
 * add-ons, as it does by default, it refuses it.
 */
public class AddOnLoadIT {

    private static final File ADDON = new File(System.getProperty("addon.jar"));

    @Test
    public void theServerStartsThePluginFromTheAddOnsJars() throws Exception {
        // what NmmFactory.createNmm does after the signature check
        NmmAddOn nmm = NmmHelper.parseNmmAddOn(ADDON);
        NmmHelper.createNmmAddOnInterfaces(nmm);

        NmmAddOnInterface plugin = nmm.getNmmAddOnInterface();
        assertEquals("com.valtarex.alvibexRackPduPlugin.alvibexRackPduPlugin", plugin.getClass().getName());
        assertSame(nmm.getClassLoader(), plugin.getClass().getClassLoader());

        NmmIdentityFeatureInterface identity = (NmmIdentityFeatureInterface) nmm.getFeatureInterface("NmmIdentity");
        assertEquals("valtarex.com|alvibexRackPduPlugin", identity.getUniqueId());
        assertEquals("1.0.0", identity.getVersion());
        assertEquals(0, identity.getLicenseId());

        // the server asks the plug-in's NmmManagementInterface
        Map status = plugin.getNmmManagementInterface().getOperationalStatus();
        assertEquals("avctNmmInactive", status.get("AvctNmmOperationalStatus"));
        NmmStatusFeatureInterface nmmStatus = (NmmStatusFeatureInterface) nmm.getFeatureInterface("NmmStatus");
        assertEquals(NmmOperationalStatus.STATUS_INACTIVE, nmmStatus.getOperationalStatus().getStatus());
    }

    @Test
    public void theServerRefusesTheUnsignedAddOnWhereSigningIsRequired() throws Exception {
        assertTrue(NmmService.isSignedJarFileRequired());
        try {
            NmmFactory.createNmm(ADDON);
            fail("an unsigned add-on passed the signature check");
        } catch (NmmOperationException noe) {
            assertEquals(NmmErrorCode.JAR_FILE_SECURITY_ERROR, noe.getErrorCode());
        }
    }
}
