/*
 * Holds one endpoint record as plain values, namely its id, connection path text, target name,
 * connection type, connection and target oids and merged flag, each read and written through its
 * own accessor pair with no checks or logic between them.
 */
package com.valtarex.dsview.server.action.units.units.merge.endpoint;

public class EndPointInfo
{
    private String m_szId;
    /**
     * The path is kept as text, not as a connection path object.
     */
    private String m_szConnectionPath;
    private String m_szTargetName;
    /**
     * The type and both oids read as 0 until their setters are called.
     */
    private int m_nConnType;
    private long m_lConnOid;
    private long m_lTargetOid;
    /**
     * Stays false unless setMerged is called.
     */
    private boolean m_bIsMerged = false;
    
    public String getId()
    {
        return m_szId;
    }
    public void setId(String szId)
    {
        m_szId = szId;
    }
    public String getConnectionPath()
    {
        return m_szConnectionPath;
    }
    public void setConnectionPath(String szConnectionPath)
    {
        m_szConnectionPath = szConnectionPath;
    }
    public String getTargetName()
    {
        return m_szTargetName;
    }
    public void setTargetName(String szTargetName)
    {
        m_szTargetName = szTargetName;
    }
    public int getConnType()
    {
        return m_nConnType;
    }
    public void setConnType(int nConnType)
    {
        m_nConnType = nConnType;
    }
    public long getConnOid()
    {
        return m_lConnOid;
    }
    public void setConnOid(long lConnOid)
    {
        m_lConnOid = lConnOid;
    }
    public long getTargetOid()
    {
        return m_lTargetOid;
    }
    public void setTargetOid(long lTargetOid)
    {
        m_lTargetOid = lTargetOid;
    }
    public boolean isMerged()
    {
        return m_bIsMerged;
    }
    public void setMerged(boolean bMerged)
    {
        m_bIsMerged = bMerged;
    }
}
