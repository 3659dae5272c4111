/*
 * Replacement for the maker's com.valtarex.lib.util.FlashFileHeader (not served by any
 * registry): the header of the maker's firmware (flash) files, with its digital signature. The
 * layout of that header and the key its signature is checked with are not known to this
 * replacement, so it reads no header: it refuses every file, and no firmware file passes its
 * signature check. Only the members the parts call.
 */
package com.valtarex.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * A firmware file header. Construction fails for every stream (see above), so the accessors
 * describe a header that was never read.
 */
public class FlashFileHeader
{
    private static final String UNKNOWN_FORMAT =
        "The firmware file header cannot be read: its format is not known to this build";

    /**
     * Reads the header at the start of the stream.
     *
     * @throws IOException always: the header format is not known, so the file is refused
     */
    public FlashFileHeader(InputStream flashInputStream) throws IOException
    {
        throw new IOException(UNKNOWN_FORMAT);
    }

    public String getVersion()
    {
        return null;
    }

    public Date getCreateDateTime()
    {
        return null;
    }

    public String getCountry()
    {
        return null;
    }

    public String getLanguage()
    {
        return null;
    }

    /** False: the signature cannot be checked. */
    public boolean isDigitalSignatureOK()
    {
        return false;
    }

    public String getDigitalSignatureMsg()
    {
        return UNKNOWN_FORMAT;
    }

    public int getProductFamilyCode()
    {
        return -1;
    }

    public int getProductOEMCode()
    {
        return -1;
    }

    public int getFlashFileType()
    {
        return -1;
    }
}
