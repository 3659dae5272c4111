/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.nt.RID (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.nt;

/** A relative id within a domain, with its type and account name. */
public class RID
{
    private final int m_rid;
    private final int m_type;
    private final String m_name;

    public RID(int rid, int type, String name)
    {
        m_rid = rid;
        m_type = type;
        m_name = name;
    }

    public int getRID()
    {
        return m_rid;
    }

    public int isType()
    {
        return m_type;
    }

    public String getName()
    {
        return m_name;
    }
}
