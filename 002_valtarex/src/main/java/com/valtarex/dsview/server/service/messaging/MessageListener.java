package com.valtarex.dsview.server.service.messaging;

import java.io.Serializable;

/**
 * Implements a listener interface which implements the callback routine which
 * is called when a message has been received by the messaging service.
 */
public interface MessageListener {
    /**
     * Called when a message has been received by the messaging service.  The
     * listener should not block when servicing this request.
     *
     * @param szGuid the DSView server GUID
     * @param szMsgId the message identifier
     * @param sMsg the serializable that was sent
     */
    void msgSvcRecvMessage(String szGuid, String szMsgId, Serializable sMsg);

    /**
     * Called when a remote host for which this server has messaging links has established an
     * open connection to the messaging servlet.
     *
     * @param szGuid the DSView GUID of the connected host
     */
    void msgSvcConnected(String szGuid);

    /**
     * Called when a remote host has disconnected or a remote host has been reset.
     *
     * @param szGuid the DSView GUID of the disconnected host
     */
    void msgSvcDisconnected(String szGuid);
}
