/*
 * Replacement for the maker's com.valtarex.pki.x509.LocatorHelper (not served by any registry):
 * fetches the data (certificates, CRLs) that a URL names, through java.net.URL. Only the members
 * the parts call.
 */
package com.valtarex.pki.x509;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Static fetch helper for certificate and CRL locators.
 */
public final class LocatorHelper
{
    /** Connect and read timeout in milliseconds. */
    private static final int TIMEOUT = Integer.getInteger("LocatorHelper.TIMEOUT", 15000).intValue();

    /** The most bytes read from one URL. */
    private static final int MAX_SIZE = 16 * 1024 * 1024;

    private LocatorHelper()
    {
    }

    /**
     * Reads all the bytes the URL (http, https, ftp or file) delivers.
     *
     * @throws IOException if the URL cannot be read or delivers more than 16 MB
     */
    public static byte[] getData(String szURL) throws IOException
    {
        URLConnection conn = new URL(szURL).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        InputStream is = conn.getInputStream();
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] abyBuffer = new byte[8192];
            int nRead;
            while ((nRead = is.read(abyBuffer)) != -1)
            {
                baos.write(abyBuffer, 0, nRead);
                if (baos.size() > MAX_SIZE)
                {
                    throw new IOException(szURL + " delivers more than " + MAX_SIZE + " bytes");
                }
            }
            return baos.toByteArray();
        }
        finally
        {
            is.close();
        }
    }
}
