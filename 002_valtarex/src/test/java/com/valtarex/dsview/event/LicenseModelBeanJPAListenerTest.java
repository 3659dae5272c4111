/*
 * Checks that LicenseModelBeanJPAListener encrypts a LicenseKey before persist, leaves an already
 * encrypted key unchanged on update and restores the plain bytes on load. For the whole class,
 * jetty.home points at a temporary folder, where the installation key file is created, and the old
 * value is restored afterwards.
 */
package com.valtarex.dsview.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtarex.dsview.common.helper.TriDESHelper;
import com.valtarex.dsview.server.model.LicenseKey;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A licence key is stored encrypted with the installation's key and read back as its 12 bytes.
 */
public class LicenseModelBeanJPAListenerTest
{
    private static String s_szJettyHome;

    private static File s_fileHome;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Kept so tearDown can put back the caller's value, or clear the property if there was
        // none.
        s_szJettyHome = System.getProperty("jetty.home");
        s_fileHome = Files.createTempDirectory("home").toFile();
        System.setProperty("jetty.home", s_fileHome.getAbsolutePath());
    }

    @AfterClass
    public static void tearDown()
    {
        if (s_szJettyHome == null)
        {
            System.clearProperty("jetty.home");
        }
        else
        {
            System.setProperty("jetty.home", s_szJettyHome);
        }
        // Files are removed innermost first, because File.delete does not remove a folder that
        // still has entries.
        File fKey = new File(s_fileHome, "etc/tripledes.key");
        fKey.delete();
        fKey.getParentFile().delete();
        s_fileHome.delete();
    }

    @Test
    public void keyIsStoredEncryptedAndLoadedIntact()
    {
        byte[] abyKey = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
        LicenseKey lk = new LicenseKey();
        // A copy is handed over so abyKey stays the plain original for the later comparisons.
        lk.setKey(abyKey.clone());
        LicenseModelBeanJPAListener listener = new LicenseModelBeanJPAListener();

        listener.preJPAPersistAction(lk);
        assertTrue(lk.isEncrypted());
        assertFalse(Arrays.equals(abyKey, lk.getKey()));
        assertEquals(16, lk.getKey().length);
        // the installation's key was made under jetty.home
        assertTrue(new File(s_fileHome, "etc/tripledes.key").isFile());
        assertEquals(TriDESHelper.getInstance().getKeyBase64().length(), 32);
        byte[] abyStored = lk.getKey().clone();

        // an update of a stored key leaves it encrypted the same way
        listener.preJPAUpdateAction(lk);
        // The bytes are the same after the update, so a key already marked encrypted is not
        // encrypted a second time.
        assertArrayEquals(abyStored, lk.getKey());

        listener.postJPALoadAction(lk);
        // Load reverses the persist and gives back the original 12 bytes.
        assertArrayEquals(abyKey, lk.getKey());
    }
}
