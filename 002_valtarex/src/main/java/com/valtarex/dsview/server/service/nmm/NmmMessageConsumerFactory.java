package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.DSViewServer;

/**
 * Consumer Factory to create the appropriate consumer for a task.
*/
public class NmmMessageConsumerFactory
{
    private final NmmService nmmService;

    public NmmMessageConsumerFactory(NmmService nmmService)
    {
        super();
        this.nmmService = nmmService;
    }

    /**
     * construct the proper consumer
     *
     * @param message
     *            to be processed
     * @return the local or remote consumer
     */
    public NmmMessageConsumerInterface createConsumer(NmmMessage message)
    {
        if (isLocal(message))
            return new NmmLocalMessageConsumer(message, nmmService);
        else
            return new NmmRemoteMessageConsumer(message, nmmService);
    }

    /**
     * Message delivery target to the local or remote box.
     *
     * @param nmmMessage
     *            to be delivered
     * @return true when message needs to be delivered to local dsview server
     *         false for a remote dsview server
     */
    private boolean isLocal(NmmMessage nmmMessage)
    {
        // Compared against the GUID of the server running this code.
        String localServerId = DSViewServer.getThisServer().getGuid();

        String serverId = nmmMessage.getServerId();
        // A message without a server id is always handled locally.
        if (serverId == null || serverId.equals(localServerId))
        {
            return true;
        }
        return false;
    }
}
