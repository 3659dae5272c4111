/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.smb.nt.RIDList (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.smb.nt;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of RIDs. */
public class RIDList
{
    private final List m_list = new ArrayList();

    public RIDList()
    {
    }

    public void addRID(RID rid)
    {
        m_list.add(rid);
    }

    public int numberOfRIDs()
    {
        return m_list.size();
    }

    public RID getRIDAt(int index)
    {
        return (RID) m_list.get(index);
    }
}
