/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2Transport (no registry serves
 * MindTerm): only the members the SSH clients call. The SSH protocol is handed on to JSch, over the
 * socket the caller connected. JSch does the key exchange and the user authentication in one step,
 * so the server's host key reaches the event handler's kexAuthenticateHost when the user is
 * authenticated (SSH2UserAuth.authenticateUser), not at boot.
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.Identity;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UserInfo;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The transport layer of an SSH2 client connection. */
public class SSH2Transport
{
    private static final Logger LOG = Logger.getLogger(SSH2Transport.class.getName());

    /** MindTerm preference names and the JSch settings they map to. */
    private static final String[][] PREFERENCES = {
        {"kex-algorithms", "kex"},
        {"server-host-key-algorithms", "server_host_key"},
        {"enc-algorithms-cli2srv", "cipher.c2s"},
        {"enc-algorithms-srv2cli", "cipher.s2c"},
        {"mac-algorithms-cli2srv", "mac.c2s"},
        {"mac-algorithms-srv2cli", "mac.s2c"},
        {"comp-algorithms-cli2srv", "compression.c2s"},
        {"comp-algorithms-srv2cli", "compression.s2c"},
    };

    private final Socket m_socket;
    private final SSH2Preferences m_preferences;
    private final SecureRandomAndPad m_random;
    private volatile SSH2TransportEventAdapter m_eventHandler;
    private volatile Session m_session;
    private volatile boolean m_booted = false;
    private volatile boolean m_disconnected = false;
    private SSH2Connection m_connection;

    /**
     * @param socket a socket connected to the server
     * @param random kept for the padding of MindTerm's own packets; JSch draws its own random
     */
    public SSH2Transport(Socket socket, SSH2Preferences preferences, SecureRandomAndPad random)
    {
        m_socket = socket;
        m_preferences = preferences;
        m_random = random;
    }

    public void setEventHandler(SSH2TransportEventAdapter eventHandler)
    {
        m_eventHandler = eventHandler;
    }

    public void setConnection(SSH2Connection connection)
    {
        m_connection = connection;
    }

    /** Starts the transport on the socket. */
    public void boot()
    {
        m_booted = true;
    }

    /** The key exchange is made with the user authentication (see the class comment). */
    public void waitForKEXComplete()
    {
    }

    /** @return true while the connection to the server is up */
    public boolean isConnected()
    {
        if (m_disconnected || !m_booted)
        {
            return false;
        }
        Session session = m_session;
        if (session != null)
        {
            return session.isConnected();
        }
        return m_socket.isConnected() && !m_socket.isClosed();
    }

    /** Closes the connection on request of this side. */
    public void normalDisconnect(String description)
    {
        disconnect();
    }

    /** Closes the connection because of a fatal error. */
    public void fatalDisconnect(int reason, String description)
    {
        LOG.log(Level.INFO, "SSH2 fatal disconnect (" + reason + "): " + description);
        disconnect();
    }

    private void disconnect()
    {
        m_disconnected = true;
        Session session = m_session;
        if (session != null)
        {
            session.disconnect();
        }
        else
        {
            try
            {
                m_socket.close();
            }
            catch (IOException e)
            {
                // closed either way
            }
        }
    }

    /**
     * Makes the key exchange, checks the host key with the event handler and authenticates the
     * user with the authenticator's public keys.
     *
     * @return true if the server accepted the user
     */
    synchronized boolean authenticate(SSH2Authenticator authenticator)
    {
        if (m_session != null)
        {
            return m_session.isConnected();
        }
        if (!isConnected())
        {
            return false;
        }
        try
        {
            JSch jsch = new JSch();
            jsch.setHostKeyRepository(new EventHandlerHostKeys());
            for (Iterator it = authenticator.getModules().iterator(); it.hasNext();)
            {
                jsch.addIdentity(new KeyIdentity(((SSH2AuthPublicKey) it.next()).getSignature()), null);
            }
            String host = m_socket.getInetAddress().getHostAddress();
            Session session = jsch.getSession(authenticator.getUsername(), host, m_socket.getPort());
            session.setSocketFactory(new ConnectedSocket());
            session.setConfig("StrictHostKeyChecking", "yes");
            session.setConfig("PreferredAuthentications", "publickey");
            session.setConfig("PubkeyAcceptedAlgorithms", SSH2Signature.SSH_RSA);
            for (int i = 0; i < PREFERENCES.length; i++)
            {
                String value = m_preferences.getPreference(PREFERENCES[i][0]);
                if (value != null && value.length() > 0)
                {
                    session.setConfig(PREFERENCES[i][1], value);
                }
            }
            String version = m_preferences.getPreference("package-version");
            if (version != null && version.length() > 0)
            {
                session.setClientVersion("SSH-2.0-" + version);
            }
            session.connect();
            m_session = session;
            startWatcher(session);
            return true;
        }
        catch (JSchException e)
        {
            LOG.log(Level.INFO, "SSH2 connection failed: " + e.getMessage());
            return false;
        }
    }

    Channel openChannel(String type) throws JSchException
    {
        Session session = m_session;
        if (session == null)
        {
            throw new JSchException("Not authenticated");
        }
        return session.openChannel(type);
    }

    /** Tells the event handler when the server closes the connection or it is lost. */
    private void startWatcher(final Session session)
    {
        Thread watcher = new Thread("SSH2Transport watcher " + session.getHost())
        {
            public void run()
            {
                while (session.isConnected())
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                }
                SSH2TransportEventAdapter handler = m_eventHandler;
                if (!m_disconnected && handler != null)
                {
                    m_disconnected = true;
                    handler.peerDisconnect(SSH2Transport.this, SSH2.DISCONNECT_CONNECTION_LOST,
                        "Connection closed by the server", "");
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Hands JSch the socket the caller connected. */
    private final class ConnectedSocket implements SocketFactory
    {
        public Socket createSocket(String host, int port)
        {
            return m_socket;
        }

        public InputStream getInputStream(Socket socket) throws IOException
        {
            return socket.getInputStream();
        }

        public OutputStream getOutputStream(Socket socket) throws IOException
        {
            return socket.getOutputStream();
        }
    }

    /** Accepts exactly the host keys the event handler accepts; stores none. */
    private final class EventHandlerHostKeys implements HostKeyRepository
    {
        public int check(String host, byte[] key)
        {
            SSH2TransportEventAdapter handler = m_eventHandler;
            boolean ok = handler != null
                && handler.kexAuthenticateHost(SSH2Transport.this, SSH2Signature.fromPublicKeyBlob(key));
            return ok ? OK : NOT_INCLUDED;
        }

        public void add(HostKey hostkey, UserInfo ui)
        {
        }

        public void remove(String host, String type)
        {
        }

        public void remove(String host, String type, byte[] key)
        {
        }

        public String getKnownHostsRepositoryID()
        {
            return "SSH2TransportEventAdapter";
        }

        public HostKey[] getHostKey()
        {
            return new HostKey[0];
        }

        public HostKey[] getHostKey(String host, String type)
        {
            return new HostKey[0];
        }
    }

    /** A user key held in an SSH2Signature. */
    private static final class KeyIdentity implements Identity
    {
        private final SSH2Signature m_signature;

        KeyIdentity(SSH2Signature signature)
        {
            m_signature = signature;
        }

        public boolean setPassphrase(byte[] passphrase)
        {
            return true;
        }

        public byte[] getPublicKeyBlob()
        {
            try
            {
                return m_signature.getPublicKeyBlob();
            }
            catch (SSH2Exception e)
            {
                return null;
            }
        }

        public byte[] getSignature(byte[] data)
        {
            try
            {
                return m_signature.sign(data);
            }
            catch (SSH2Exception e)
            {
                return null;
            }
        }

        public String getAlgName()
        {
            return m_signature.getAlgorithmName();
        }

        public String getName()
        {
            return "publickey";
        }

        public boolean isEncrypted()
        {
            return false;
        }

        public void clear()
        {
        }
    }
}
