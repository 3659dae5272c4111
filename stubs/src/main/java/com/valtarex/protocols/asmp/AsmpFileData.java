/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpFileData (not served by any
 * registry): one numbered block of a file transfer over ASMP (numbers start at 1).
 */
package com.valtarex.protocols.asmp;

public class AsmpFileData
{
    private final int m_nBlockNumber;
    private byte[] m_abyData;

    /**
     * For a read: the data is set when the block arrives.
     */
    public AsmpFileData(int nBlockNumber)
    {
        this(nBlockNumber, new byte[0]);
    }

    public AsmpFileData(int nBlockNumber, byte[] abyData)
    {
        m_nBlockNumber = nBlockNumber;
        m_abyData = abyData;
    }

    public int getBlockNumber()
    {
        return m_nBlockNumber;
    }

    public byte[] getData()
    {
        return m_abyData;
    }

    public void setData(byte[] abyData)
    {
        m_abyData = abyData;
    }
}
