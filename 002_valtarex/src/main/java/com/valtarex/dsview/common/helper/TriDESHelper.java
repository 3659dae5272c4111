package com.valtarex.dsview.common.helper;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS#5 padding) encryption of what the server stores encrypted:
 * licence keys, private keys of certificates, the database password. A key is given as the
 * Base64 text of its 24 bytes (32 characters). The installation's own key is kept in
 * etc/tripledes.key under the install directory (jetty.home); it is made, at random, the first
 * time it is needed.
 */
public class TriDESHelper
{
    private static final String TRACE_CONTEXT = "TriDESHelper";

    private static final String KEY_FILE = "etc/tripledes.key";

    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    private static String m_szInstallationKey;

    private String m_szKeyBase64;

    private TriDESHelper()
    {
    }

    /**
     * A helper of its own for each caller: a key set on one (a certificate's) does not replace the
     * installation's key for the others.
     */
    public static TriDESHelper getInstance()
    {
        return new TriDESHelper();
    }

    /**
     * The key in use, Base64; the installation's key unless another one was set.
     */
    public synchronized String getKeyBase64()
    {
        if (m_szKeyBase64 == null)
        {
            m_szKeyBase64 = getInstallationKey();
        }
        return m_szKeyBase64;
    }

    private static synchronized String getInstallationKey()
    {
        if (m_szInstallationKey == null)
        {
            m_szInstallationKey = loadOrCreateKey();
        }
        return m_szInstallationKey;
    }

    public synchronized void setKeyBase64(String szKeyBase64)
    {
        m_szKeyBase64 = szKeyBase64;
    }

    private static String loadOrCreateKey()
    {
        File fKey = new File(System.getProperty("jetty.home", "."), KEY_FILE);
        if (fKey.isFile())
        {
            InputStream is = null;
            try
            {
                is = new FileInputStream(fKey);
                byte[] aby = is.readAllBytes();
                return new String(aby, "US-ASCII").trim();
            }
            catch (IOException ioe)
            {
                throw new IllegalStateException("Unable to read the key " + fKey, ioe);
            }
            finally
            {
                try { if (is != null) is.close(); } catch (IOException ioe) { }
            }
        }
        byte[] abyKey = new byte[24];
        new SecureRandom().nextBytes(abyKey);
        String szKey = Base64.getEncoder().encodeToString(abyKey);
        OutputStream os = null;
        try
        {
            fKey.getParentFile().mkdirs();
            os = new FileOutputStream(fKey);
            os.write(szKey.getBytes("US-ASCII"));
            Trace.logInfo(TRACE_CONTEXT, "Created the key " + fKey);
        }
        catch (IOException ioe)
        {
            throw new IllegalStateException("Unable to store the key " + fKey, ioe);
        }
        finally
        {
            try { if (os != null) os.close(); } catch (IOException ioe) { }
        }
        return szKey;
    }

    private static Cipher getCipher(int nMode, String szKeyBase64) throws GeneralSecurityException
    {
        byte[] abyKey = Base64.getDecoder().decode(szKeyBase64);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(nMode, skf.generateSecret(new DESedeKeySpec(abyKey)));
        return cipher;
    }

    /**
     * The data encrypted with the key; null for null data.
     *
     * @throws IllegalArgumentException if the key is not a valid key
     */
    public static byte[] encrypt(byte[] abyData, String szKeyBase64)
    {
        if (abyData == null)
        {
            return null;
        }
        try
        {
            return getCipher(Cipher.ENCRYPT_MODE, szKeyBase64).doFinal(abyData);
        }
        catch (GeneralSecurityException gse)
        {
            throw new IllegalArgumentException("Unable to encrypt: " + gse.getMessage(), gse);
        }
    }

    /**
     * The data decrypted with the key; null for null data.
     *
     * @throws IllegalArgumentException if the key is not valid or the data was not encrypted with
     * it
     */
    public static byte[] decrypt(byte[] abyData, String szKeyBase64)
    {
        if (abyData == null)
        {
            return null;
        }
        try
        {
            return getCipher(Cipher.DECRYPT_MODE, szKeyBase64).doFinal(abyData);
        }
        catch (GeneralSecurityException gse)
        {
            throw new IllegalArgumentException("Unable to decrypt: " + gse.getMessage(), gse);
        }
    }
}
