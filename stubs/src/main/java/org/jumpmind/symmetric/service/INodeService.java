/*
 * Stand-in for SymmetricDS 2.x's org.jumpmind.symmetric.service.INodeService (no registry serves SymmetricDS 2.x).
 * The replication engine is not rebuilt in this build: the engine is deployed as its own web
 * context, and the server reaches it only through these types.
 */
package org.jumpmind.symmetric.service;

/** The nodes known to the engine and this node's state. */
public interface INodeService
{
    boolean isExternalIdRegistered(String nodeGroupId, String externalId);

    boolean isDataLoadStarted();

    boolean isDataLoadCompleted();
}
