/*
 * Wraps a stream so that at most nSize bytes can be read from it, after which every read reports
 * end of stream.
 */
package com.valtarex.dsview.server.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TruncatedInputStream
    extends FilterInputStream
{
    public TruncatedInputStream( InputStream is, long nSize )
    {
        super( is );
        m_nSize = nSize;
    }

    /**
     * Reads at most the remaining allowance: with nSize 10 and an 8-byte buffer, the first call
     * reads up to 8 bytes, the next is capped at 2, and any later call returns -1 without touching
     * the underlying stream.
     */
    public int read( byte[] b )
        throws IOException
    {
        int nRead = 0;
        if ( m_nCounter < m_nSize )
        {
            if ( b.length <= m_nSize - m_nCounter )
            {
                nRead = in.read( b );
            }
            else
            {
                nRead = in.read( b, 0, (int) ( m_nSize - m_nCounter ) );
            }
            if ( nRead < 0 )
            {
                return -1;
            }

            m_nCounter += nRead;
            if ( m_nCounter <= m_nSize )
            {
                return nRead;
            }
            else
            {
                return -1;
            }
        }

        return -1;
    }

    public int read( byte[] b, int off, int len )
        throws IOException
    {
        int nRead = 0;
        if ( m_nCounter < m_nSize )
        {
            if ( len <= m_nSize - m_nCounter )
            {
                nRead = in.read( b, off, len );
            }
            else
            {
                nRead = in.read( b, off, (int) ( m_nSize - m_nCounter ) );
            }

            if ( nRead < 0 )
            {
                return -1;
            }

            m_nCounter += nRead;
            if ( m_nCounter <= m_nSize )
            {
                return nRead;
            }
            else
            {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Counts one byte per call even when the underlying read returns -1, and that -1 is passed
     * through as end of stream.
     */
    public int read()
        throws IOException
    {
        if ( m_nCounter >= m_nSize )
        {
            return -1;
        }

        int nRead = in.read();
        m_nCounter++;

        if ( m_nCounter <= m_nSize )
        {
            return nRead;
        }
        else
        {
            return -1;
        }
    }

    private long m_nSize = 0;
    /**
     * Bytes handed out so far, shared by all three read methods and compared against m_nSize
     * before each read.
     */
    private long m_nCounter = 0;
}
