/*
 * Replacement for the maker's com.valtarex.protocols.asmp.AsmpFileInfo (not served by any
 * registry): the name, type and size of a file sent to or read from an appliance over ASMP.
 */
package com.valtarex.protocols.asmp;

public class AsmpFileInfo
{
    private final String m_szFileName;
    private final int m_nFileType;
    private long m_lFileSize;

    /**
     * For a read: the size is set when the appliance opens the file.
     */
    public AsmpFileInfo(String szFileName)
    {
        this(szFileName, 0, -1L);
    }

    public AsmpFileInfo(String szFileName, int nFileType, long lFileSize)
    {
        m_szFileName = szFileName;
        m_nFileType = nFileType;
        m_lFileSize = lFileSize;
    }

    public String getFileName()
    {
        return m_szFileName;
    }

    public int getFileType()
    {
        return m_nFileType;
    }

    public long getFileSize()
    {
        return m_lFileSize;
    }

    public void setFileSize(long lFileSize)
    {
        m_lFileSize = lFileSize;
    }
}
