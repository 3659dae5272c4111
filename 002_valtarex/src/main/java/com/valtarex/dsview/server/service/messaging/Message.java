package com.valtarex.dsview.server.service.messaging;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Contains the information necessary to route a message between one or more hosts.
 */
class Message {
    /** Origin of the message (source GUID) */
    private final String m_szOrigin;

    /** Identifier for the message */
    private final String m_szId;

    /** The destination GUID (null = ALL) */
    private final String m_szGuid;

    /** The associated message data */
    private final Serializable m_sMsg;

    /** The message sending status */
    private volatile boolean m_bWasSent = false;

    /**
     * Creates a message object.
     *
     * @param szOrigin the message origin (source GUID)
     * @param szId the message identifier
     * @param szGuid the destination GUID (or <code>null</code> for all)
     * @param sMsg the associated message data
     */
    Message(String szOrigin, String szId, String szGuid, Serializable sMsg) {
        m_szOrigin = szOrigin;
        m_szId = szId;
        m_szGuid = szGuid;
        m_sMsg = sMsg;
    }

    /**
     * Sends a message to the other server with which it is linked.
     */
    void sendMsg() {
        try {
            // Notify local listeners if this is a remotely originated message
            if (!m_szOrigin.equals(DSViewServerProperties.getGUID())) {
                sendLocalMsg();

                // If message has been sent, we're done
                if (wasSent()) {
                    return;
                }
            }

            boolean bFailed = false;

            // Send messages if (a) running primary or (b) local originated message
            if (DSViewDatabase.isPrimary() || m_szOrigin.equals(DSViewServerProperties.getGUID())) {
                // Send the message to links on this host that have been designated for this host
                // (or if a null -> all hosts)
                final HashMap hmLinks = MessagingSvc.getInstance().getLinks();
                synchronized (hmLinks) {
                    for (Iterator i = hmLinks.keySet().iterator(); i.hasNext(); ) {
                        String szGuid = (String)i.next();

                        // Never send the message back to its origin.
                        // If we are running on the backup, send to the one host we're connected to
                        if (!m_szOrigin.equals(szGuid) &&
                            (DSViewDatabase.isBackup() || m_szGuid == null || m_szGuid.equals(szGuid))) {
                            MessageLink ml = (MessageLink)hmLinks.get(szGuid);
                            try {
                                ObjectOutputStream oos = ml.getObjectOutputStream();
                                if (oos != null) {
                                    if (m_szId != null) {
                                        oos.writeUTF(m_szId);
                                        oos.writeUTF(m_szOrigin);
                                        oos.writeUTF((m_szGuid == null) ? "" : m_szGuid);
                                        oos.writeObject(m_sMsg);

                                        if (Trace.isTraceEnabled()) {
                                            Trace.logInfo("Message:sendMsg", "Sent [" + m_szId + "] " +
                                                "message from [" + m_szOrigin + "] " +
                                                "to server [" + m_szGuid + "]. " +
                                                "Message is " + MessageLink.asString(m_sMsg));
                                        }
                                    } else {
                                        oos.writeUTF("");
                                    }

                                    // Flush must occur after a write
                                    oos.flush();
                                } else {
                                    // Failed to send the message
                                    bFailed = true;
                                }
                            } catch (IOException ioe) {
                                // Failed to send the message
                                bFailed = true;

                                // Clear the link's output stream
                                ml.setObjectOutputStream(null);
                            }
                        }
                    }
                }
            }

            // Mark the message as sent
            m_bWasSent = !bFailed;
        } finally {
            // Signal the caller that the message is complete
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Sends a message to the other local listeners.
     */
    void sendLocalMsg() {
        if (m_szId != null &&
            (m_szGuid == null || m_szGuid.equals(DSViewServerProperties.getGUID()))) {
            MessagingSvc ms = MessagingSvc.getInstance();
            Set set = ms.getListeners(m_szId);
            if (set != null) {
                for (Iterator i = set.iterator(); i.hasNext(); ) {
                    MessageListener ml = (MessageListener)i.next();
                    try {
                        ml.msgSvcRecvMessage(m_szOrigin, m_szId, m_sMsg);
                    } catch (Throwable t) {
                        Trace.logError("Message.sendMsg", "Error notifying listener", t);
                    }
                }

                Trace.logInfo("Message:sendMsg", "Sent [" + m_szId + "] " +
                    "message from [" + m_szOrigin + "] " +
                    "to local listeners. " +
                    "Message is " + MessageLink.asString(m_sMsg));
            }

            // Message is only sent locally if the message is to us only
            if (m_szGuid != null) {
                m_bWasSent = true;
            }
        }
    }

    /**
     * Indicates that the message was successfully sent.  When
     * {@link #sendMsg()} returns then this method will return the
     * status of the message send.
     *
     * @return <code>true</code> if the message was successfully sent
     */
    boolean wasSent() {
        return m_bWasSent;
    }
}
