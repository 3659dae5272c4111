/*
 * Bundles an open stream for one file with what is needed to size and close it: the SmbFile for
 * network files and an optional lock for local output. Instances come from FileHelper through
 * package-private constructors. close releases the lock before it closes the stream.
 */
package com.valtarex.dsview.server.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

public class FileObject
{

    public OutputStream m_os = null;
    public InputStream m_is = null;
    public SmbFile m_smbf = null;
    private FileLock m_lock = null;

    /**
     * Input-side instance; smbf is null for local files.
     */
    FileObject(InputStream is, SmbFile smbf)
    {
        m_is = is;
        m_smbf = smbf;
    }

    FileObject(OutputStream os, SmbFile smbf)
    {
        this(os, smbf, null);
    }

    FileObject(OutputStream os, SmbFile smbf, FileLock flock)
    {
        m_os = os;
        m_smbf = smbf;
        m_lock = flock;
    }

    /**
     * Closes the input, then flushes the output, releases any lock and closes the output. The
     * fields are set to null, so a second call does nothing.
     */
    public void close() throws IOException
    {
        if (m_is != null)
        {
            m_is.close();
            m_is = null;
        }
        if (m_os != null)
        {
            m_os.flush();
            //release any lock held, then close the stream
            if(m_lock != null)
            {
                m_lock.release();
                m_lock = null;
            }
            m_os.close();
            m_os = null;
        }
    }

    /**
     * @return file size, or 0 if could not get file size
     * @throws IOException
     */
    public long getFileSize() throws IOException
    {
        long lSize = 0;
        if (m_os != null)
        {
            // Local sizes come from the stream's channel, while network sizes are asked of the
            // server through m_smbf. Any other stream type leaves the size at 0, and when both
            // streams are set the input side's size wins.
            if (m_os instanceof FileOutputStream)
            {
                lSize = ((FileOutputStream) m_os).getChannel().size();
            }
            else if (m_os instanceof SmbFileOutputStream)
            {
                lSize = m_smbf.length();
            }
        }
        if (m_is != null)
        {
            if (m_is instanceof FileInputStream)
            {
                lSize = ((FileInputStream) m_is).getChannel().size();
            }
            else if (m_is instanceof SmbFileInputStream)
            {
                lSize = m_smbf.length();
            }
        }
        return lSize;
    }
}
