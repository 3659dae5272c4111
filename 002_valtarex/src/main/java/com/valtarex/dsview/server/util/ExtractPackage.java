/*
 * Pulls a firmware binary out of a packaged stream. The stream starts with a 160-byte header, and
 * the big-endian int at byte 152 of that header gives the offset that sizes the embedded gzipped
 * tar. That tar is copied to a temporary file in the untar directory, and the first entry whose
 * text after its first dot is "bin" is extracted beside it. GetPMFirmwareFile drives the steps in
 * order: getFwPackage parses the header and copies, then untar reads a GZIPInputStream on the temp
 * file. The extracted file's size is kept for GetFileSize, and the temp file stays until
 * deleteFwPackageFile removes it.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.zip.GZIPInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

public class ExtractPackage
{
    /**
     * Byte position inside the 160-byte header of the 4-byte big-endian offset that
     * getFwPackageSize reads.
     */
    private static final int FLASH_EXT_RECORD_DEFINE_OFFSET = 152;

    private static final int FLASH_EXT_RECORD_DEFINE_LENGTH = 4;

    private static final int FLASH_HEADER_LENGTH = 160;

    /**
     * Name of the temporary gzipped tar that getFwPackage writes inside m_szUntarDir and
     * deleteFwPackageFile removes.
     */
    private static final String TEMP_FILE = "cycladespm.tgz";

    // the default offset in the pm firmware package file to copy from
    private static int m_packageOffset = 9;

    // the file size of pm firmware package
    private static int m_packageSize = 0;

    // the folder that we extracted the cycladespm binary file
    private String m_szUntarDir;

    // the file size of pm firmware bin
    private int m_nFileSize;

    // the size of the extracted pm firmware binary
    private long m_nBinFileSize;

    /**
     * Temp file chosen by getFwPackage; GetPMFirmwareFile reopens it for untarring, so
     * getFwPackage must run first on the same instance.
     */
    private File m_packageFile = null;

    public ExtractPackage(String szUntarDir, int nFileSize)
    {
        m_szUntarDir = szUntarDir;
        m_nFileSize = nFileSize;
    }

    /**
     * Decodes up to nHeaderLength bytes as US-ASCII and stops at the first NUL; for example, bytes
     * 'A','B',0,'C' with length 4 yield "AB".
     */
    private String getStringHeaderData(byte[] abyHeader, int nHeaderOffset,
            int nHeaderLength) throws IOException
    {
        int nLengthOfString = 0;
        while (nLengthOfString < nHeaderLength
                && abyHeader[nHeaderOffset + nLengthOfString] != '\0')
        {
            ++nLengthOfString;
        }
        return new String(abyHeader, nHeaderOffset, nLengthOfString, "US-ASCII");
    }

    /**
     * Decodes the whole array as US-ASCII, then trims leading and trailing characters at or below
     * space, which includes trailing NULs.
     */
    private String convertBytesToString(byte[] abyOfChars) throws IOException
    {
        String szString = new String(abyOfChars, "US-ASCII");
        return szString.trim();
    }

    /**
     * Copies nLength bytes starting at nOffset; a length above the 160-byte header size is refused
     * with StreamCorruptedException.
     */
    private byte[] getByteHeaderData(int nOffset, int nLength, byte[] abyBuffer)
            throws IOException
    {
        if (nLength > FLASH_HEADER_LENGTH)
        {
            throw new StreamCorruptedException();
        }
        byte[] abyDataBuffer = new byte[nLength];
        System.arraycopy(abyBuffer, nOffset, abyDataBuffer, 0, nLength);

        return abyDataBuffer;
    }

    /**
     * The header is taken from a single read call, so a stream that returns fewer than 160 bytes
     * in that call is treated as corrupted even if more bytes would follow. The bytes are
     * consumed, which leaves the stream at the start of the package data.
     */
    private byte[] getHeaderData(InputStream is) throws IOException
    {
        byte[] abyHeaderData = new byte[FLASH_HEADER_LENGTH];
        int nBytesRead = is.read(abyHeaderData);
        if (nBytesRead != FLASH_HEADER_LENGTH)
        {
            throw new StreamCorruptedException();
        }

        return abyHeaderData;
    }

    /**
     * Big-endian decode of the first four bytes; for example, 00 00 03 E8 gives 1000. Each byte is
     * masked with 0xFF so that negative bytes count as 128 to 255.
     */
    private int getInt(byte[] abyOfNums) throws IOException
    {
        return ((abyOfNums[0] & 0xFF) << 24) + ((abyOfNums[1] & 0xFF) << 16)
                + ((abyOfNums[2] & 0xFF) << 8) + (abyOfNums[3] & 0xFF);
    }

    /**
     * Stores the package length in the static m_packageSize, which every instance shares: the
     * header offset minus the 160-byte header and minus m_packageOffset. With an offset of 1000
     * that is 1000 - 160 - 9 = 831 bytes.
     */
    public void getFwPackageSize(InputStream is) throws IOException
    {
        byte[] abyHeader = getHeaderData(is);

        byte[] abyOffsetData = getByteHeaderData(FLASH_EXT_RECORD_DEFINE_OFFSET,
                FLASH_EXT_RECORD_DEFINE_LENGTH, abyHeader);
        int nExtOffset = getInt(abyOffsetData);
        m_packageSize = nExtOffset - FLASH_HEADER_LENGTH - m_packageOffset;
    }

    public void copyInputStream(InputStream in, OutputStream out)
            throws IOException
    {
        // getFwPackageSize must already have set m_packageSize, because it sizes this buffer and
        // bounds the loop; a value of zero skips the copy.
        byte[] buffer = new byte[m_packageSize];

        int len1 = 0;
        while (len1 != m_packageSize)
        {
            // Asks only for the bytes still outstanding, so the copy stops at exactly
            // m_packageSize bytes even when the stream holds more data after the package.
            int len = in.read(buffer, 0, m_packageSize - len1);
            if (len < 0)
            {
                // end of stream before the whole package was read
                break;
            }
            if (len > 0)
            {
                out.write(buffer, 0, len);
                len1 += len;
            }
        }

        // Both streams are closed here, so callers must not use them after the copy.
        in.close();
        out.close();

    }

    private File createFwPackageFile()
    {
        return new File(m_szUntarDir + File.separatorChar + TEMP_FILE);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. A trailing
     * separator is added to the base so that, with base "/data/fw", a target such as
     * "/data/fw2/x.bin" does not count as inside.
     */
    private boolean isInsideUntarDir(File file) throws IOException
    {
        String szBase = new File(m_szUntarDir + File.separatorChar)
                .getCanonicalPath();
        if (!szBase.endsWith(File.separator))
        {
            szBase += File.separator;
        }
        return file.getCanonicalPath().startsWith(szBase);
    }

    /**
     * Deletes the temp package file if it exists and logs only when the delete succeeds; a failed
     * delete produces no message.
     */
    public void deleteFwPackageFile()
    {
        File file = new File(m_szUntarDir + File.separatorChar + TEMP_FILE);
        if (file.exists())
        {
            if (file.delete())
            {
                Trace
                        .logInfo(
                                "ExtractPackage",
                                "Destination file " + m_szUntarDir
                                        + File.separatorChar + TEMP_FILE
                                        + " deleted");
            }
        }
    }

    /**
     * Order matters here: getFwPackageSize consumes the header from in, so copyInputStream then
     * starts at the package data. The input stream is closed on every path, and the output is also
     * closed quietly in finally.
     */
    public void getFwPackage(InputStream in) throws IOException
    {

        OutputStream out = null;

        try
        {
            m_packageFile = createFwPackageFile();
            getFwPackageSize(in);
            out = new FileOutputStream(m_packageFile);
            copyInputStream(in, out);
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            in.close();
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    // nothing we can do about this
                }
            }
        }
    }

    /**
     * Scans tar entries in order and extracts only the first whose text after the first dot equals
     * "bin", ignoring case. "fw.bin" matches, while "fw.v2.bin" yields "v2.bin" and is skipped; a
     * name without a dot is compared whole. Returns the extracted file, or null when no entry
     * matches.
     */
    public File untar(InputStream in) throws IOException
    {
        TarInputStream tin = null;
        try
        {
            tin = new TarInputStream(in);

            TarEntry tarEntry = tin.getNextEntry();
            while (tarEntry != null)// create a file with the same name as the
            // tarEntry
            {
                String szFileName = tarEntry.getName();
                Trace.logInfo("unTar", "File name = " + szFileName);
                String szBinExt = szFileName
                        .substring(szFileName.indexOf(".") + 1);
                if (szBinExt.equalsIgnoreCase("bin"))
                {
                    // Entry names come from the archive, so the joined path is checked against the
                    // untar directory before anything is written.
                    File destPath = new File(m_szUntarDir + File.separatorChar
                            + tarEntry.getName());
                    if (!isInsideUntarDir(destPath))
                    {
                        throw new IOException("Invalid entry name "
                                + szFileName);
                    }

                    FileOutputStream fout = null;
                    try
                    {
                        fout = new FileOutputStream(destPath);
                        tin.copyEntryContents(fout);

                        // The size of the written file recorded here is what GetFileSize later
                        // returns.
                        SetFileSize(destPath.length());
                    }
                    finally
                    {
                        if (fout != null)
                        {
                            try
                            {
                                fout.close();
                            }
                            catch (Exception e)
                            {
                                // Nothing to do about it
                            }
                        }
                        if (tin != null)
                        {
                            try
                            {
                                tin.close(); // close the TarInputStream. will
                                // also close the
                                // gzipInputStream and input
                                // stream
                            }
                            catch (Exception e)
                            {
                                // Nothing to do about it
                            }
                        }
                    }

                    // The tar stream is already closed at this point, so the first match ends the
                    // scan.
                    return destPath;
                }
                tarEntry = tin.getNextEntry();
            }
            return null;
        }
        catch (IOException ioe)
        {
            // Every IOException, including the invalid-entry one above, is rethrown as a new
            // IOException that carries only the message text.
            throw new IOException("Error : IOException " + ioe.getMessage());
        }
        finally
        {
            if (tin != null)
            {
                try
                {
                    tin.close();
                }
                catch (Exception e)
                {
                    // nothing we can do about it
                }
            }
        }
    }

    /**
     * Runs the full extraction and returns an open stream on the extracted binary, which the
     * caller must close, or null when the archive has no matching entry. The temp package file is
     * left in place for deleteFwPackageFile.
     */
    public InputStream GetPMFirmwareFile(InputStream in) throws IOException
    {

        File fileFirmware;

        getFwPackage(in);

        fileFirmware = untar(new GZIPInputStream(new FileInputStream(
                m_packageFile)));
        if (fileFirmware != null)
        {
            return new FileInputStream(fileFirmware);
        }
        return null;
    }

    public void SetFileSize(long nFileSize)
    {
        this.m_nBinFileSize = nFileSize;
    }

    public long GetFileSize()
    {
        return m_nBinFileSize;
    }

}
