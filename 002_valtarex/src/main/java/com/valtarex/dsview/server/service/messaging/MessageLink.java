package com.valtarex.dsview.server.service.messaging;

import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * An open messaging link between the primary and backup servers in an HA
 * configuration.  Establishes the HTTP read connection on its own thread,
 * reads the incoming messages and enqueues them with the messaging service
 * for delivery to the registered {@linkplain MessageListener}s.<br>
 * <br>
 * Each <code>MessageLink</code> is bound to the GUID of the remote server.
 */
public class MessageLink implements Runnable
{
    public static final int LINK_STATUS_NOT_RESPONDING = 0;
    public static final int LINK_STATUS_RESPONDING = 1;
    public static final int LINK_STATUS_VERSION_MISMATCH = 2;
    public static final int LINK_STATUS_CERT_MISMATCH = 3;
    public static final int LINK_STATUS_NOT_FOUND = 4;

    /** The maximum length of trace information */
    private static final int MAX_TRACE_LEN =
        Integer.getInteger("MessageLink.MAX_TRACE_LEN", 100).intValue();

    /** The <tt>SLEEP_PERIOD</tt> before retrying if read connection was closed */
    private static final long SLEEP_PERIOD = 30000;

    /** The client GUID on the other side of this link */
    private final String m_szGuid;

    /** The output stream to send objects to the remote server */
    private volatile ObjectOutputStream m_oos;

    /** The thread performing the link monitoring */
    private volatile Thread m_thread;

    /** Time of the last read activity on the link */
    private long m_lLastRead = 0;

    /** The HTTP read connection object */
    private volatile HttpURLConnection m_hurlc = null;

    /** Initialize the last error code*/
    private int m_nLastError = HttpURLConnection.HTTP_OK;

    MessageLink(String szGuid) {
        m_szGuid = szGuid;

        open();
    }

    /**
     * Starts the link monitoring thread if it is not already running.
     */
    synchronized void open() {
        if (m_thread == null) {
            m_thread = new Thread(this, "Message Link [" + m_szGuid + "]");
            m_thread.setPriority(Thread.MIN_PRIORITY);
            m_thread.setDaemon(true);
            m_thread.start();
        }
    }

    /**
     * Signals the threads associated with the link to shutdown.
     */
    synchronized void close() {
        // Stop the read & write threads
        Thread thread = m_thread;
        m_thread = null;
        if (thread != null) {
            thread.interrupt();
        }
        if (m_oos != null) {
            // Close the write threads
            m_oos = null;
            notifyAll();
        }
    }

    /**
     * Checks to see if the read channel needs reconnecting.
     */
    void checkConnection() {
        HttpURLConnection hurlc;
        Thread thread;
        long lLastRead;

        synchronized (this) {
            hurlc = m_hurlc;
            thread = m_thread;
            lLastRead = m_lLastRead;
        }

        if (hurlc != null && System.currentTimeMillis() - lLastRead >= SLEEP_PERIOD + 15000 && thread != null) {
            disconnectReadThread();
        }
    }

    /**
     * Checks whether the open read connection still points to the address and
     * port configured for <tt>dsvs</tt> and, if not, disconnects it to force
     * a reconnect.
     *
     * @param dsvs the DSViewServer required to be linked for this to operate
     * @return <code>true</code> if the link status results in the messaging
     *   link being reestablished
     */
    boolean checkLink(DSViewServer dsvs) {
        // Open the requisite read/write link
        open();

        // Checks only apply to an open read connection
        if (m_hurlc != null) {
            // Determine the address and port to check.
            // If the server is in the primary role then use: this server's primary address
            // If the server is in the backup role then use: dsvs.getBackupAddress
            String szHost = null;
            int nPort = 443;
            if (dsvs.getRole() == 1) {
                szHost = DSViewServer.getThisServer().getPrimaryAddress();
                nPort = dsvs.getPort();
            } else if (dsvs.getRole() == 2) {
                szHost = dsvs.getBackupAddress();
                nPort = dsvs.getPort();
            } else {
                // No support in DB either primary/secondary
                return (false);
            }

            HttpURLConnection hurlc;
            synchronized (this) {
                hurlc = m_hurlc;
            }

            // Detect if either the backup address or the primary address has been updated
            // Detect IPv6 Host Address
            try {
                InetAddress iaHost = InetAddress.getByName(szHost);
                if (iaHost.getClass().getName().equals("java.net.Inet6Address")) {
                    szHost = "[" + szHost + "]";
                }
            } catch (UnknownHostException uhx) {
                Trace.logError("MessageLink:checkLink", "Unable to normalize IP address.", uhx);
            }

            if (!hurlc.getURL().getHost().equalsIgnoreCase(szHost) || hurlc.getURL().getPort() != nPort) {
                // Forces a reconnect of the HttpURLConnection stream
                disconnectReadThread();
                return (true);
            }
        }
        return (false);
    }

    /**
     * Disconnect the read thread.
     */
    private void disconnectReadThread() {
        HttpURLConnection hurlc;
        Thread thread;

        // Shutdown the read / write connections
        synchronized (this) {
            hurlc = m_hurlc;
            thread = m_thread;
        }

        // Disconnect the stream & interrupt the thread
        try {
            hurlc.getOutputStream().close();
        } catch (Exception e) {
            // Ignore error
        }
        try {
            hurlc.disconnect();
        } catch (Exception e) {
            // Ignore error
        }
        try {
            thread.interrupt();
        } catch (Exception e) {
            // Ignore error
        }
    }

    /**
     * Sets the {@link ObjectOutputStream} for this <code>MessageLink</code>.
     * If the {@link ObjectOutputStream} is not null, then this method will loop until the
     * thread associated with the link sets the object output stream to
     * <code>null</code>.
     *
     * @param oos the object output stream associated with the remote client
     *   (or <code>null</code> if to close the output stream)
     */
    synchronized void setObjectOutputStream(ObjectOutputStream oos) {
        // Disconnect any existing OOS
        if (m_oos != null) {
            // Close the write threads
            m_oos = null;
            notifyAll();

            // Notify listeners that this host has been disconnected
            MessagingSvc msvc = MessagingSvc.getInstance();
            Set hs = msvc.getListeners();
            for (Iterator i = hs.iterator(); i.hasNext(); ) {
                MessageListener ml = (MessageListener)i.next();
                try {
                    ml.msgSvcDisconnected(m_szGuid);
                } catch (Throwable t) {
                    Trace.logError("MessageLink:setObjectOutputStream", "Unable to notify listener", t);
                }
            }
        }

        m_oos = oos;

        if (m_oos != null) {
            // Notify listeners that this host has been connected
            MessagingSvc msvc = MessagingSvc.getInstance();
            Set hs = msvc.getListeners();
            for (Iterator i = hs.iterator(); i.hasNext(); ) {
                MessageListener ml = (MessageListener)i.next();
                try {
                    ml.msgSvcConnected(m_szGuid);
                } catch (Throwable t) {
                    Trace.logError("MessageLink:setObjectOutputStream", "Unable to notify listener", t);
                }
            }

            // If there's no open read connection, then attempt to spawn one by interrupting
            // the thread (in case sleeping)
            if (m_hurlc == null) {
                try {
                    m_thread.interrupt();
                } catch (Exception e) {
                    // Ignore error
                }
            }
        }

        // Wait until the object output stream is cleared (or closed)
        while ((oos != null) && (m_oos == oos)) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Gets this link's associated {@link ObjectOutputStream}.  Returns
     * <code>null</code> if no output stream is currently set.
     *
     * @return the {@linkplain ObjectOutputStream} of this link
     */
     synchronized ObjectOutputStream getObjectOutputStream() {
        return (m_oos);
    }

    /**
     * Performs the execution of this thread to perform link read monitoring.
     */
    public void run() {
        try {
            // Loop indefinitely until told not to
            while (m_thread == Thread.currentThread()) {
                HashMap hm = MessagingSvc.getInstance().getLinks();
                Object link = null;
                synchronized (hm) {
                    link = hm.get(m_szGuid);
                }

                // Close this thread if the link has been removed / replaced
                if (link != this) {
                    Trace.logInfo("MessageLink:run", "Link Replaced or No Longer Valid: " + m_szGuid);
                    return;
                }

                m_hurlc = null;
                String szHost = null;
                int nPort = 443;

                // Synchronize on this as this can be set
                synchronized (this) {
                    m_lLastRead = System.currentTimeMillis();
                }

                // Attempt to establish a read link between the 2 servers
                try {
                    // Attempt to retrieve the host & port (connecting to secondary of this server - if running on primary)
                    if (DSViewDatabase.isPrimary()) {
                        DSViewServer dsvs = DSViewServer.findByGuid(m_szGuid);
                        szHost = dsvs.getBackupAddress();
                        nPort = dsvs.getPort();

                        // Attempt to retrieve the host & port of the Primary server (if running on secondary)
                    } else if (DSViewDatabase.isBackup()) {
                        DSViewServer dsvs = DSViewServer.getThisServer();
                        szHost = dsvs.getPrimaryAddress();

                        dsvs = DSViewServer.find("m_nRole = ?", new Integer(1));
                        nPort = dsvs.getPort();
                    }
                    // Ignore the case when running stand alone, will break
                } catch (SQLException sqle) {
                    Trace.logInfo("MessageLink:run", "Database Error: " + m_szGuid);
                    return;
                } catch (NullPointerException npe) {
                    Trace.logInfo("MessageLink:run", "Remote Host Not Found: " + m_szGuid);
                    return;
                }

                synchronized (this) {
                    m_lLastRead = System.currentTimeMillis();
                }

                // Don't continue if the host is `null'
                if (szHost == null) {
                    return;
                }

                try {
                    String szURL = "";

                    // Detect IPv6 Host Address
                    InetAddress iaHost = InetAddress.getByName(szHost);
                    if (iaHost.getClass().getName().equals("java.net.Inet6Address")) {
                        szURL = "https://[" + szHost + "]:" + nPort + "/dsview/server/messaging";
                    } else {
                        szURL = "https://" + szHost + ":" + nPort + "/dsview/server/messaging";
                    }

                    Trace.logInfo("MessageLink:run", "Opening messaging connection to " + szURL);
                    HttpURLConnection hurlc = (HttpURLConnection)(new URL(szURL)).openConnection();
                    hurlc.connect();

                    ObjectInputStream ois = new ObjectInputStream(hurlc.getInputStream());
                    m_hurlc = hurlc;

                    while (m_thread == Thread.currentThread()) {
                        String szId = ois.readUTF();

                        // Refresh the last read timestamp
                        synchronized (this) {
                            m_lLastRead = System.currentTimeMillis();
                        }

                        // Ignore inactivity messages
                        if (szId.equals("")) {
                            continue;
                        }

                        String szOrigin = ois.readUTF();
                        String szGuid = ois.readUTF();
                        if (szGuid.equals("")) {
                            szGuid = null;
                        }
                        Object sMsg = ois.readObject();

                        if (Trace.isTraceEnabled()) {
                            Trace.logInfo("MessageLink:run", "Read [" + szId + "] " +
                                "message from [" + szOrigin + "]. " +
                                "Message is " + asString(sMsg));
                        }

                        // Enqueue the message to be sent to clients
                        Message message = new Message(szOrigin, szId, szGuid, (Serializable)sMsg);
                        MessagingSvc.getInstance().enq(message);
                    }
                } catch (IOException ioe) {
                    Trace.logError("MessageLink:run", "Error reading from message link", ioe);
                    // Save the returned error from the DSViewServerAuthentication class
                    m_nLastError = DSViewServerAuthentication.getLastError();
                    Trace.logInfo("MessageLink:run", "Saving Last Error of " + m_nLastError);
                } catch (ClassNotFoundException clfe) {
                    Trace.logError("MessageLink:run", "Unknown object read", clfe);
                } finally {
                    if (m_hurlc != null) {
                        HttpURLConnection hurlc = m_hurlc;
                        m_hurlc = null;
                        try {
                            hurlc.disconnect();
                        } catch (Exception e) {
                            // Ignore error
                        }
                    }
                    try {
                        Thread.sleep(SLEEP_PERIOD);
                    } catch (InterruptedException ie) {
                    }
                }
            }
        } finally {
            m_thread = null;
        }
    }

    /**
     * Converts the <tt>message</tt> to a {@linkplain String} representation specifically for trace
     * purposes.  If the message is a <code>byte[]</code>, then the length of the
     * array followed by its contents as hex, up to <tt>MAX_TRACE_LEN</tt> bytes,
     * is written into the string.  If argument is not a byte array, then
     * the normal {@linkplain Object#toString()} method is called.
     *
     * @param object the object to be converted to string format
     * @return the string representation of the object
     */
    static String asString(Object object) {
        // Return "null" for null
        if (object == null) {
            return "null";
        }

        if (object instanceof byte[]) {
            byte[] byObject = (byte[])object;
            StringBuffer sb = new StringBuffer();
            sb.append(byObject.length);
            sb.append(" [ ");

            // trim the length to the maximum specified trace length
            int nLen = byObject.length;
            boolean bTrimmed = false;
            if (nLen > MAX_TRACE_LEN) {
                nLen = MAX_TRACE_LEN;
                bTrimmed = true;
            }

            // Write the message contents
            for (int n = 0; n < nLen; n++) {
                int nHi = (byObject[n] & 0xf0) >> 4;
                int nLo = (byObject[n] & 0x0f);

                if (nHi < 10) {
                    sb.append((char)('0' + nHi));
                } else {
                    sb.append((char)('A' + (nHi - 10)));
                }
                if (nLo < 10) {
                    sb.append((char)('0' + nLo));
                } else {
                    sb.append((char)('A' + (nLo - 10)));
                }

                sb.append(' ');
            }

            // Write the trailing values to indicate trimming
            if (bTrimmed) {
                sb.append("... ");
            }

            // Write the closing ']' to the byte string
            sb.append(']');
            return (sb.toString());
        } else {
            return (object.toString());
        }
    }

    /**
     * Returns the connection state of the messaging link.
     *
     * @return <code>true</code> if the server link is properly established
     */
    synchronized boolean isConnected() {
        return m_oos != null && m_hurlc != null;
    }

    /**
     * Returns one of the possible LINK_STATUS values.  If this MessageLink is
     * not connected, the status is derived from the last saved error code.
     *
     * @return int of the LINK_STATUS_NOT_RESPONDING or LINK_STATUS_RESPONDING...
     */
    public int getLinkStatus() {
        Trace.logInfo("MessageLink:getLinkStatus", "Getting Link Status");
        boolean bConnected = isConnected();
        if (bConnected) {
            Trace.logInfo("MessageLink:getLinkStatus", "Link is Responding");
            return (LINK_STATUS_RESPONDING);
        }
        Trace.logInfo("MessageLink:getLinkStatus", "Link is Not Responding");
        Trace.logInfo("MessageLink:getLinkStatus", "Last Error is " + m_nLastError);

        // Determine the 'errorCode' value, for the link status
        if (m_nLastError == HttpURLConnection.HTTP_VERSION) {
            Trace.logInfo("MessageLink:getLinkStatus", "Link Status Version Mismatch");
            return (LINK_STATUS_VERSION_MISMATCH);
        }
        if (m_nLastError == HttpURLConnection.HTTP_UNAUTHORIZED)   {
            Trace.logInfo("MessageLink:getLinkStatus", "Link Status Cert Mismatch");
            return (LINK_STATUS_CERT_MISMATCH);
        }
        if (m_nLastError == HttpURLConnection.HTTP_NOT_FOUND)   {
            Trace.logInfo("MessageLink:getLinkStatus", "");
            return (LINK_STATUS_NOT_FOUND);
        }
        Trace.logInfo("MessageLink:getLinkStatus", "Link Status Not Responding");
        return (LINK_STATUS_NOT_RESPONDING);
    }
}
