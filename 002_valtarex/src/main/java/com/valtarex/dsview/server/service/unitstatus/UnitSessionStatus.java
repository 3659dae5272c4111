/*
 * Holds the sessions reported for one oid on top of the base status, kept in the order they are
 * added.
 */
package com.valtarex.dsview.server.service.unitstatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnitSessionStatus extends AbstractStatus
{
    private static final String TRACE_CONTEXT = "UnitSessionStatus";

    private List m_sessionList = new ArrayList();

    public UnitSessionStatus(long lOid)
    {
        super(lOid);
    }

    public UnitSessionStatus(long lOid, boolean bCompleteStatus, int nStatus)
    {
        super(lOid, bCompleteStatus, nStatus);
    }

    public void addSession(Session session)
    {
        m_sessionList.add(session);
    }
    
    /**
     * Returns the internal list itself, so a caller's changes show up here and in toString.
     */
    public List getSessions()
    {
        return m_sessionList;
    }

    @Override
    public String toString()
    {
        // Each session is followed by ", ", the last included, so two sessions print as
        // "UnitSessionStatus: {a, b, }".
        StringBuffer bf = new StringBuffer("UnitSessionStatus: {");
        Iterator iter = m_sessionList.iterator();
        while (iter.hasNext())
        {
            Session session = (Session) iter.next();
            bf.append(session);
            bf.append(", ");
        }
        bf.append("}");
        return bf.toString();
    }
}
