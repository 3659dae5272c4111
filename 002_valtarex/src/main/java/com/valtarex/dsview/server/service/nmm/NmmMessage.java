/*
 * Immutable carrier for one request. It holds the three request maps, the request id, the id of
 * the target server and the listener that gets the result, and the consumers read it.
 */
package com.valtarex.dsview.server.service.nmm;

import java.util.Map;

/**
 * Message for NMM(NMM Messages).
 *
 */
public class NmmMessage
{
    private final Object requestID;
    private final Map controllerMap;
    private final Map entityMap;
    private final Map infoMap;

    /**
     * When null, the factory treats the message as local.
     */
    private final String serverId;

    /**
     * Must not be null, because every consumer path calls notifyOfResult on it.
     */
    private final NmmMessageStatusListener receiver;

    public NmmMessage(String dsviewServerID, Object requestObj,
        Map controllerMap, Map entityMap, Map infoMap,
        NmmMessageStatusListener receiver)
    {
        super();
        this.serverId = dsviewServerID;
        this.requestID = requestObj;
        this.controllerMap = controllerMap;
        this.entityMap = entityMap;
        this.infoMap = infoMap;

        this.receiver = receiver;
    }

    public Map getControllerMap()
    {
        return controllerMap;
    }

    public Map getEntityMap()
    {
        return entityMap;
    }

    public Map getInfoMap()
    {
        return infoMap;
    }

    public NmmMessageStatusListener getReceiver()
    {
        return receiver;
    }

    public Object getRequestID()
    {
        return requestID;
    }

    public String getServerId()
    {
        return serverId;
    }
}
