/*
 * Stand-in for SymmetricDS 2.x's org.jumpmind.symmetric.ISymmetricEngine (no registry serves SymmetricDS 2.x).
 * The replication engine is not rebuilt in this build: the engine is deployed as its own web
 * context, and the server reaches it only through these types.
 */
package org.jumpmind.symmetric;

import org.jumpmind.symmetric.model.RemoteNodeStatuses;
import org.jumpmind.symmetric.service.INodeService;
import org.jumpmind.symmetric.service.IParameterService;
import org.jumpmind.symmetric.service.IPullService;
import org.jumpmind.symmetric.service.IPushService;

/** One replication engine: its node, services and the calls that drive synchronisation. */
public interface ISymmetricEngine
{
    /**
     * The engine's bean container, as far as the server uses it (SymmetricDS hands out its Spring
     * application context here).
     */
    interface ApplicationContext
    {
        /** @return the bean of that name, e.g. "dbDialect" or "symmetricProperties" */
        Object getBean(String name);
    }

    String getEngineName();

    ApplicationContext getApplicationContext();

    /** @return true when the engine started */
    boolean start();

    void stop();

    boolean isStarted();

    /** @return true once this node is registered with its registration server */
    boolean isRegistered();

    RemoteNodeStatuses pull();

    RemoteNodeStatuses push();

    /** Routes captured data to the outgoing batches. */
    void route();

    /** Queues an initial load of all data for the node. */
    String reloadNode(String nodeId);

    void openRegistration(String nodeGroupId, String externalId);

    void reOpenRegistration(String nodeId);

    INodeService getNodeService();

    IParameterService getParameterService();

    IPullService getPullService();

    IPushService getPushService();
}
