/*
 * Replacement for the maker's com.valtarex.lib.util.FlashFileHeader (not served by any
 * registry): the header of a firmware (flash) file, with the check of its content. The maker's
 * layout and signature key are not known, so this replacement reads a layout of its own: the
 * file's first line (ASCII, at most 1024 bytes, ended by a line feed) is
 *   FLASHFILE family oem type version created country language sha256
 * separated by single spaces: the product family and OEM codes and the file type (numbers), the
 * version, the creation time (an ISO-8601 instant such as 2026-12-13T05:00:00Z), the country and
 * language, and the SHA-256 (64 hexadecimal digits) of all the bytes after that line, which is
 * the image. Only the members the parts call.
 */
package com.valtarex.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * A firmware file header, read from the start of a stream, whose check covers the rest of it.
 */
public class FlashFileHeader
{
    private static final String MAGIC = "FLASHFILE";

    private static final int MAX_HEADER = 1024;

    private final int m_nFamily;
    private final int m_nOem;
    private final int m_nFileType;
    private final String m_szVersion;
    private final Date m_dateCreated;
    private final String m_szCountry;
    private final String m_szLanguage;
    private final boolean m_bContentOk;

    /**
     * Reads the header at the start of the stream and the rest of the stream, which its check
     * covers. The stream is left open.
     *
     * @throws IOException when the stream does not start with such a header
     */
    public FlashFileHeader(InputStream flashInputStream) throws IOException
    {
        ByteArrayOutputStream baosLine = new ByteArrayOutputStream();
        int nByte;
        while ((nByte = flashInputStream.read()) != '\n')
        {
            if (nByte == -1 || baosLine.size() >= MAX_HEADER) throw new IOException("The file has no firmware file header");
            baosLine.write(nByte);
        }
        String[] aszFields = baosLine.toString("US-ASCII").split(" ", -1);
        if (aszFields.length != 9 || !aszFields[0].equals(MAGIC) || !aszFields[8].matches("[0-9a-fA-F]{64}"))
            throw new IOException("The file has no firmware file header");
        try
        {
            m_nFamily = Integer.parseInt(aszFields[1]);
            m_nOem = Integer.parseInt(aszFields[2]);
            m_nFileType = Integer.parseInt(aszFields[3]);
            m_dateCreated = Date.from(Instant.parse(aszFields[5]));
        }
        catch (NumberFormatException | DateTimeParseException e)
        {
            throw new IOException("The firmware file header is not valid: " + e.getMessage());
        }
        m_szVersion = aszFields[4];
        m_szCountry = aszFields[6];
        m_szLanguage = aszFields[7];
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new IOException(nsae);
        }
        byte[] abyBuffer = new byte[4096];
        int nRead;
        while ((nRead = flashInputStream.read(abyBuffer)) != -1)
        {
            digest.update(abyBuffer, 0, nRead);
        }
        StringBuilder sb = new StringBuilder();
        for (byte by : digest.digest())
        {
            sb.append(String.format("%02x", by & 0xff));
        }
        m_bContentOk = sb.toString().equalsIgnoreCase(aszFields[8]);
    }

    public String getVersion()
    {
        return m_szVersion;
    }

    public Date getCreateDateTime()
    {
        return m_dateCreated;
    }

    public String getCountry()
    {
        return m_szCountry;
    }

    public String getLanguage()
    {
        return m_szLanguage;
    }

    /** True when the image after the header is the one the header's check was made of. */
    public boolean isDigitalSignatureOK()
    {
        return m_bContentOk;
    }

    /**
     * @return why the check failed, or null when it passed
     */
    public String getDigitalSignatureMsg()
    {
        return m_bContentOk ? null : "The firmware file's content was changed after its header was written";
    }

    public int getProductFamilyCode()
    {
        return m_nFamily;
    }

    public int getProductOEMCode()
    {
        return m_nOem;
    }

    public int getFlashFileType()
    {
        return m_nFileType;
    }
}
