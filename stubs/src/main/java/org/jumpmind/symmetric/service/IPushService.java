/*
 * Stand-in for SymmetricDS 2.x's org.jumpmind.symmetric.service.IPushService (no registry serves SymmetricDS 2.x).
 * The replication engine is not rebuilt in this build: the engine is deployed as its own web
 * context, and the server reaches it only through these types.
 */
package org.jumpmind.symmetric.service;

import org.jumpmind.symmetric.model.RemoteNodeStatuses;

/** Pushes this node's outgoing batches to its nodes. */
public interface IPushService
{
    RemoteNodeStatuses pushData();
}
