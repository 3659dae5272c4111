/*
 * Stand-in for SymmetricDS 2.x's org.jumpmind.symmetric.model.RemoteNodeStatuses (no registry serves SymmetricDS 2.x).
 * The replication engine is not rebuilt in this build: the engine is deployed as its own web
 * context, and the server reaches it only through these types.
 */
package org.jumpmind.symmetric.model;

import java.util.ArrayList;
import java.util.List;

/** The outcome of one pull or push, per remote node: the rows and batches it moved. */
public class RemoteNodeStatuses
{
    private final List m_nodeIds = new ArrayList();
    private final List m_dataProcessed = new ArrayList();
    private final List m_batchesProcessed = new ArrayList();

    public RemoteNodeStatuses()
    {
    }

    public void add(String nodeId, long dataProcessed, long batchesProcessed)
    {
        m_nodeIds.add(nodeId);
        m_dataProcessed.add(Long.valueOf(dataProcessed));
        m_batchesProcessed.add(Long.valueOf(batchesProcessed));
    }

    /** @return true if any node moved at least one row */
    public boolean wasDataProcessed()
    {
        return anyPositive(m_dataProcessed);
    }

    /** @return true if any node moved at least one batch */
    public boolean wasBatchProcessed()
    {
        return anyPositive(m_batchesProcessed);
    }

    private static boolean anyPositive(List counts)
    {
        for (int i = 0; i < counts.size(); i++)
        {
            if (((Long) counts.get(i)).longValue() > 0)
            {
                return true;
            }
        }
        return false;
    }
}
