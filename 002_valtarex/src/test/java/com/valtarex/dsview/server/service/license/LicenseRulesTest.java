package com.valtarex.dsview.server.service.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.service.nmm.NmmService;

import org.junit.Test;

/**
 * The licence stays in force: no key is accepted, so nothing is licensed and plug-ins must be
 * signed.
 */
public class LicenseRulesTest
{
    /** The key checks of AddLicenseKeyAction and SetupLicenseWizardPage: add-on, then install key. */
    @Test
    public void everyKeyIsRefused()
    {
        for (String szKey : new String[] { "AAAAA-BBBBB-CCCCC-DDDDD", "XXXXX-XXXXX-XXXXX-XXXXX", "not a key" })
        {
            for (boolean bInstallKey : new boolean[] { false, true })
            {
                try
                {
                    new LicenseKey().setKeyString(szKey, bInstallKey);
                    fail("key accepted: " + szKey);
                }
                catch (IllegalArgumentException expected)
                {
                    // refused, as the actions expect of an invalid key
                }
            }
        }
    }

    /** With no key in force nothing is licensed, and NMM plug-ins must be signed. */
    @Test
    public void nothingIsLicensedWithoutAKey()
    {
        assertEquals(0, LicenseManager.getClientSessionsAllowed());
        assertEquals(0, LicenseManager.getNmmAddonsLicensed());
        assertFalse(LicenseManager.isClientSiteLicense());
        assertFalse(LicenseManager.isNmmLicensed(1));
        assertFalse(LicenseManager.isWebservicesApiSiteLicense());
        assertFalse(LicenseManager.isDemo());
        assertFalse(LicenseManager.isDeveloperEdition());
        assertEquals("", LicenseManager.getInstallKey());
        assertTrue(NmmService.isSignedJarFileRequired());
    }
}
