/*
 * Replacement for the maker's com.valtarex.protocols.asmp.ThreadAsmpSession (not served by any
 * registry): a session with an appliance over ASMP. startSession() opens the control channel
 * (socket.FramedChannel: TCP, or TLS for a secure session, to port 3211 unless the system property
 * com.valtarex.protocols.asmp.port names another) and logs in with the session's credentials (a
 * client key and certificate in the TLS handshake, or a user name and password, or none). The
 * login reply names the SNMP community the session's MIB access then uses: MIB requests go as
 * SNMPv2c through the snmp package's SnmpPeer, to the same address. File transfers use the control
 * channel. The thread sends keep-alives; the observers are told (with this session as argument)
 * whenever the status changes, e.g. to STATUS_LOST when the appliance stops answering.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;
import com.valtarex.protocols.socket.FramedChannel;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ThreadAsmpSession extends Thread
{
    /** Not started yet. */
    public static final int STATUS_IDLE = 0;
    /** Connecting and logging in. */
    public static final int STATUS_CONNECTING = 1;
    /** Logged in: requests can be sent. */
    public static final int STATUS_ESTABLISHED = 2;
    /** The appliance could not be reached or refused the login. */
    public static final int STATUS_FAILED = 3;
    /** Logged out or stopped. */
    public static final int STATUS_CLOSED = 4;
    /** The appliance stopped answering an established session. */
    public static final int STATUS_LOST = 5;

    // the ops of the control channel (socket.FramedChannel) and their payloads:
    //   LOGIN       user, password, acting user (UTF strings; empty when none) -> SNMP community (UTF)
    //   LOGOUT, KEEP_ALIVE, CLOSE_WRITE, CLOSE_READ   (none)
    //   OPEN_WRITE  file name (UTF), file type (int), size (long)
    //   WRITE       block number (int), data (rest)
    //   OPEN_READ   file name (UTF), file type (int)                          -> size (long)
    //   READ        block number (int)                                        -> data
    // A reply's status is an AsmpErrorStatus code.
    static final int LOGIN = 1;
    static final int LOGOUT = 2;
    static final int KEEP_ALIVE = 3;
    static final int OPEN_WRITE = 10;
    static final int WRITE = 11;
    static final int CLOSE_WRITE = 12;
    static final int OPEN_READ = 20;
    static final int READ = 21;
    static final int CLOSE_READ = 22;

    /** The ASMP port when the system property com.valtarex.protocols.asmp.port is not set. */
    public static final int DEFAULT_PORT = 3211;

    private final InetAddress m_target;
    private final boolean m_bSecure;
    private final boolean m_bLogin;
    private final boolean m_bReconnect;
    private int m_nConnectTimeout;
    private int m_nRequestTimeout;
    private int m_nKeepAlive;
    private final int m_nRetries;
    private final int m_nRetryDelay;
    private PrivateKey m_clientKey = null;
    private X509Certificate[] m_clientChain = null;
    private X509Certificate[] m_trusted = null;
    private String m_szLoginUser = null;
    private String m_szLoginPassword = null;
    private String m_szUsername = null;
    private String m_szCredentialError = null;
    private final Map m_mapSession = new HashMap();
    private final Notifier m_notifier = new Notifier();
    private volatile int m_nStatus = STATUS_IDLE;
    private volatile boolean m_bStopped = false;
    private volatile FramedChannel m_channel = null;
    private volatile Socket m_socket = null;
    private volatile SnmpPeer m_peer = null;

    /**
     * An anonymous session.
     *
     * @param nTimeout connect and request timeout, in milliseconds
     */
    public ThreadAsmpSession(InetAddress target, boolean bSecure, int nTimeout)
    {
        this(target, bSecure, nTimeout, 0, 0);
    }

    public ThreadAsmpSession(InetAddress target, boolean bSecure, int nTimeout, int nRetries, int nRetryDelay)
    {
        this(target, bSecure, true, nTimeout, nTimeout, 0, nRetries, nRetryDelay, false);
    }

    /**
     * A session that authenticates with a client key and certificate taken from a PKCS#12 key store.
     *
     * @param bLogin log in when the session starts
     * @param nKeepAlive milliseconds between keep-alives (0 for none)
     * @param szKeyStorePassword the key store's password; a key store that cannot be read makes
     *            startSession fail
     * @param trusted the certificate (or its issuer) the appliance must present
     * @param bReconnect reconnect when an established session is lost, instead of ending it
     */
    public ThreadAsmpSession(InetAddress target, boolean bSecure, boolean bLogin, int nConnectTimeout,
            int nRequestTimeout, int nKeepAlive, String szKeyStorePassword, byte[] abyKeyStore,
            X509Certificate trusted, int nRetries, int nRetryDelay, boolean bReconnect)
    {
        this(target, bSecure, bLogin, nConnectTimeout, nRequestTimeout, nKeepAlive, nRetries, nRetryDelay, bReconnect);
        try
        {
            char[] acPassword = szKeyStorePassword == null ? new char[0] : szKeyStorePassword.toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(abyKeyStore), acPassword);
            for (Enumeration e = ks.aliases(); e.hasMoreElements();)
            {
                String szAlias = (String)e.nextElement();
                Key key = ks.getKey(szAlias, acPassword);
                if (key instanceof PrivateKey)
                {
                    Certificate[] aChain = ks.getCertificateChain(szAlias);
                    m_clientKey = (PrivateKey)key;
                    m_clientChain = new X509Certificate[aChain.length];
                    System.arraycopy(aChain, 0, m_clientChain, 0, aChain.length);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            m_szCredentialError = "Cannot read the client key store: " + ex;
        }
        if (m_clientKey == null && m_szCredentialError == null) m_szCredentialError = "The key store holds no private key";
        m_trusted = trusted == null ? null : new X509Certificate[]{trusted};
    }

    /**
     * A session that authenticates with a client key and certificate.
     */
    public ThreadAsmpSession(InetAddress target, boolean bSecure, boolean bLogin, int nConnectTimeout,
            int nRequestTimeout, int nKeepAlive, PrivateKey clientKey, X509Certificate clientCertificate,
            X509Certificate trusted, int nRetries, int nRetryDelay, boolean bReconnect)
    {
        this(target, bSecure, bLogin, nConnectTimeout, nRequestTimeout, nKeepAlive, nRetries, nRetryDelay, bReconnect);
        m_clientKey = clientKey;
        m_clientChain = clientCertificate == null ? null : new X509Certificate[]{clientCertificate};
        m_trusted = trusted == null ? null : new X509Certificate[]{trusted};
    }

    /**
     * A session that logs in with a user name and password.
     */
    public ThreadAsmpSession(InetAddress target, boolean bSecure, int nTimeout, String szUser, String szPassword)
    {
        this(target, bSecure, nTimeout);
        m_szLoginUser = szUser;
        m_szLoginPassword = szPassword;
    }

    private ThreadAsmpSession(InetAddress target, boolean bSecure, boolean bLogin, int nConnectTimeout,
            int nRequestTimeout, int nKeepAlive, int nRetries, int nRetryDelay, boolean bReconnect)
    {
        super("ThreadAsmpSession-" + target.getHostAddress());
        setDaemon(true);
        m_target = target;
        m_bSecure = bSecure;
        m_bLogin = bLogin;
        m_nConnectTimeout = nConnectTimeout;
        m_nRequestTimeout = nRequestTimeout;
        m_nKeepAlive = nKeepAlive;
        m_nRetries = nRetries;
        m_nRetryDelay = nRetryDelay;
        m_bReconnect = bReconnect;
    }

    /**
     * @param szName LOGIN_TIMEOUT (connect and request timeout) or KEEP_ALIVE (interval), in seconds
     */
    public void setProperty(String szName, String szValue)
    {
        int nMillis = Integer.parseInt(szValue.trim()) * 1000;
        if ("LOGIN_TIMEOUT".equals(szName))
        {
            m_nConnectTimeout = nMillis;
            m_nRequestTimeout = nMillis;
        }
        else if ("KEEP_ALIVE".equals(szName))
        {
            m_nKeepAlive = nMillis;
        }
    }

    /**
     * Connects and logs in, trying again as configured, then starts the keep-alive thread.
     *
     * @return true when the session is established, false when it was stopped meanwhile
     * @throws IOException when the appliance cannot be reached or refuses the login
     */
    public boolean startSession() throws IOException
    {
        IOException last = null;
        for (int nTry = 0; nTry <= m_nRetries && !m_bStopped; nTry++)
        {
            if (nTry > 0)
            {
                try
                {
                    Thread.sleep(m_nRetryDelay);
                }
                catch (InterruptedException ie)
                {
                    break;
                }
            }
            try
            {
                connect();
                if (m_bStopped)
                {
                    closeChannel();
                    return false;
                }
                if (m_nKeepAlive > 0 && getState() == Thread.State.NEW) start();
                return true;
            }
            catch (IOException ioe)
            {
                last = ioe;
            }
        }
        if (m_bStopped) return false;
        setStatus(STATUS_FAILED);
        throw last != null ? last : new IOException("ASMP session to " + m_target.getHostAddress() + " not started");
    }

    private void connect() throws IOException
    {
        if (m_szCredentialError != null) throw new IOException(m_szCredentialError);
        setStatus(STATUS_CONNECTING);
        int nPort = Integer.getInteger("com.valtarex.protocols.asmp.port", DEFAULT_PORT).intValue();
        Socket socket;
        if (m_bSecure)
        {
            try
            {
                socket = SSLHelper.getSSLSocketFactory(m_clientKey, m_clientChain, m_trusted).createSocket();
            }
            catch (IllegalStateException ise)
            {
                throw new IOException(ise.getMessage(), ise);
            }
        }
        else
        {
            socket = new Socket();
        }
        try
        {
            socket.connect(new InetSocketAddress(m_target, nPort), m_nConnectTimeout);
            socket.setSoTimeout(m_nRequestTimeout);
            FramedChannel channel = new FramedChannel(socket);
            String szCommunity = "";
            if (m_bLogin)
            {
                FramedChannel.Reply reply = channel.call(LOGIN, FramedChannel.payload(
                        m_szLoginUser == null ? "" : m_szLoginUser, m_szLoginPassword == null ? "" : m_szLoginPassword,
                        m_szUsername == null ? "" : m_szUsername));
                if (reply.m_nStatus != AsmpErrorStatus.SUCCESS)
                    throw new IOException("ASMP login refused: " + AsmpErrorStatus.getErrorStatusMessage(reply.m_nStatus));
                szCommunity = reply.m_payload.readUTF();
            }
            SnmpPeer peer = new SnmpPeer(m_target);
            peer.setSnmpVersion(SnmpPeer.enumSNMPversion.v2c);
            peer.setCommunity(szCommunity);
            peer.setTimeout(m_nRequestTimeout > 0 ? m_nRequestTimeout : 5000);
            peer.setRetryCount(1);
            m_socket = socket;
            m_channel = channel;
            m_peer = peer;
            setStatus(STATUS_ESTABLISHED);
        }
        catch (IOException ioe)
        {
            socket.close();
            throw ioe;
        }
    }

    /**
     * Sends keep-alives while the session is established.
     */
    public void run()
    {
        while (!m_bStopped)
        {
            try
            {
                Thread.sleep(m_nKeepAlive);
            }
            catch (InterruptedException ie)
            {
                break;
            }
            FramedChannel channel = m_channel;
            if (m_bStopped || channel == null) break;
            try
            {
                channel.call(KEEP_ALIVE, new byte[0]);
            }
            catch (IOException ioe)
            {
                closeChannel();
                if (m_bStopped) break;
                setStatus(STATUS_LOST);
                if (!m_bReconnect) break;
                try
                {
                    connect();
                }
                catch (IOException ioeAgain)
                {
                    setStatus(STATUS_FAILED);
                    break;
                }
            }
        }
    }

    /**
     * Ends the session and its thread, without logging out.
     */
    public void stopThread()
    {
        m_bStopped = true;
        closeChannel();
        if (m_nStatus != STATUS_FAILED && m_nStatus != STATUS_LOST) m_nStatus = STATUS_CLOSED;
        interrupt();
    }

    public void logout() throws ExceptionRequestFailed
    {
        FramedChannel channel = m_channel;
        if (channel == null) throw new ExceptionRequestFailed("ASMP session is not established");
        try
        {
            channel.call(LOGOUT, new byte[0]);
        }
        catch (IOException ioe)
        {
            throw new ExceptionRequestFailed("ASMP logout failed", ioe);
        }
        finally
        {
            closeChannel();
            setStatus(STATUS_CLOSED);
        }
    }

    /**
     * Sends one SNMP request through the session's MIB transport.
     *
     * @return the response; SnmpResponse.ERROR_NO_RESPONSE when the session is not established
     */
    public SnmpResponse send(int nType, VarBindList vbl)
    {
        SnmpPeer peer = m_peer;
        if (peer == null || m_nStatus != STATUS_ESTABLISHED)
            return new SnmpResponse(SnmpResponse.ERROR_NO_RESPONSE, 0, vbl);
        return peer.send(nType, vbl);
    }

    /**
     * Sends the request and stores its response in it.
     *
     * @return the response's error status (0 for success)
     * @throws ExceptionRequestFailed when the session is not established
     */
    public int snmpRequest(SnmpRequest request) throws ExceptionRequestFailed
    {
        if (m_nStatus != STATUS_ESTABLISHED) throw new ExceptionRequestFailed("ASMP session is not established");
        SnmpResponse response = send(request.getType(), request.getVarBindList());
        request.setResponse(response);
        return response.getErrorStatus();
    }

    public int openWrite(AsmpFileInfo afi)
    {
        return fileCall(OPEN_WRITE, afi.getFileName(), Integer.valueOf(afi.getFileType()),
                Long.valueOf(afi.getFileSize())).m_nStatus;
    }

    public int write(AsmpFileData afd)
    {
        return fileCall(WRITE, Integer.valueOf(afd.getBlockNumber()), afd.getData()).m_nStatus;
    }

    public int closeWrite()
    {
        return fileCall(CLOSE_WRITE).m_nStatus;
    }

    /**
     * Opens a file of the appliance for reading and sets its size in the file info.
     */
    public int openRead(AsmpFileInfo afi)
    {
        FramedChannel.Reply reply = fileCall(OPEN_READ, afi.getFileName(), Integer.valueOf(afi.getFileType()));
        if (reply.m_nStatus == AsmpErrorStatus.SUCCESS)
        {
            try
            {
                afi.setFileSize(reply.m_payload.readLong());
            }
            catch (IOException ioe)
            {
                return AsmpErrorStatus.BAD_REQUEST;
            }
        }
        return reply.m_nStatus;
    }

    /**
     * Reads the block the file data names into it.
     */
    public int read(AsmpFileData afd)
    {
        FramedChannel.Reply reply = fileCall(READ, Integer.valueOf(afd.getBlockNumber()));
        if (reply.m_nStatus == AsmpErrorStatus.SUCCESS) afd.setData(reply.m_abyPayload);
        return reply.m_nStatus;
    }

    public int closeRead()
    {
        return fileCall(CLOSE_READ).m_nStatus;
    }

    private FramedChannel.Reply fileCall(int nOp, Object... aArgs)
    {
        FramedChannel channel = m_channel;
        if (channel == null) return new FramedChannel.Reply(AsmpErrorStatus.NOT_LOGGED_IN, new byte[0]);
        try
        {
            return channel.call(nOp, FramedChannel.payload(aArgs));
        }
        catch (IOException ioe)
        {
            return new FramedChannel.Reply(AsmpErrorStatus.COMMUNICATION_FAILED, new byte[0]);
        }
    }

    /**
     * @param szUsername the user on whose behalf the session acts (sent with the login)
     */
    public void setUsername(String szUsername)
    {
        m_szUsername = szUsername;
    }


    /**
     * @return one of the STATUS_ values
     */
    public int getSessionStatus()
    {
        return m_nStatus;
    }

    public InetAddress getTargetAddress()
    {
        return m_target;
    }

    /**
     * @return this side's address of the control channel, or null when not connected
     */
    public InetAddress getLocalIpAddress()
    {
        Socket socket = m_socket;
        return socket == null ? null : socket.getLocalAddress();
    }

    /**
     * @return values the users of the session keep with it
     */
    public Map getSessionMap()
    {
        return m_mapSession;
    }

    public void addObserver(Observer observer)
    {
        m_notifier.addObserver(observer);
    }

    public void removeObserver(Observer observer)
    {
        m_notifier.deleteObserver(observer);
    }

    private void setStatus(int nStatus)
    {
        int nOld = m_nStatus;
        m_nStatus = nStatus;
        if (nOld != nStatus) m_notifier.fire(this);
    }

    private void closeChannel()
    {
        FramedChannel channel = m_channel;
        m_channel = null;
        m_socket = null;
        if (channel != null) channel.close();
    }

    /**
     * Tells the observers about a change of the session's status.
     */
    private static class Notifier extends Observable
    {
        void fire(Object arg)
        {
            setChanged();
            notifyObservers(arg);
        }
    }
}
