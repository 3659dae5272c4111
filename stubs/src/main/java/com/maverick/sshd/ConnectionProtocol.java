/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.ConnectionProtocol (no registry serves it): only the members the
 * SSH server calls. The connection is an Apache MINA sshd session.
 */
package com.maverick.sshd;

import com.maverick.sshd.platform.NativeAuthenticationProvider;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.common.AttributeRepository;
import org.apache.sshd.server.session.ServerSession;

/** One client connection of the SSH server: its session id, user and sign-in state. */
public class ConnectionProtocol
{
    private static final AttributeRepository.AttributeKey<ConnectionProtocol> KEY =
        new AttributeRepository.AttributeKey<ConnectionProtocol>();
    private static final Map s_connections = Collections.synchronizedMap(new HashMap());

    private final ServerSession m_session;
    private final ConfigurationContext m_context;
    private final byte[] m_sessionId;
    private volatile String m_username;
    private NativeAuthenticationProvider m_provider;
    private String m_acceptedKeyUser;
    private byte[] m_acceptedKey;

    private ConnectionProtocol(ServerSession session, ConfigurationContext context)
    {
        m_session = session;
        m_context = context;
        m_sessionId = session.getSessionId().clone();
    }

    /** @return the connection of the session, made on first use */
    static ConnectionProtocol of(ServerSession session, ConfigurationContext context)
    {
        synchronized (session)
        {
            ConnectionProtocol c = session.getAttribute(KEY);
            if (c == null)
            {
                c = new ConnectionProtocol(session, context);
                session.setAttribute(KEY, c);
                s_connections.put(key(c.m_sessionId), c);
            }
            return c;
        }
    }

    /** @return the connection with that session id, or null */
    public static ConnectionProtocol getConnection(byte[] sessionId)
    {
        return (ConnectionProtocol) s_connections.get(key(sessionId));
    }

    /** Forgets the session and, if its user had signed in, logs the user off. */
    static void closed(ServerSession session)
    {
        ConnectionProtocol c = session.getAttribute(KEY);
        if (c == null)
        {
            return;
        }
        s_connections.remove(key(c.m_sessionId));
        NativeAuthenticationProvider provider;
        synchronized (c)
        {
            provider = c.m_provider;
        }
        if (session.isAuthenticated() && provider != null && c.m_username != null)
        {
            provider.logoffUser(c.m_sessionId, c.m_username, c.getRemoteAddress());
        }
    }

    private static String key(byte[] sessionId)
    {
        return Base64.getEncoder().encodeToString(sessionId);
    }

    /** @return the user name the client signs in with (null before the first attempt) */
    public String getUsername()
    {
        return m_username;
    }

    /** @return the session id; the same array for the whole connection */
    public byte[] getSessionIdentifier()
    {
        return m_sessionId;
    }

    public SocketAddress getRemoteAddress()
    {
        return m_session.getClientAddress();
    }

    public ConfigurationContext getContext()
    {
        return m_context;
    }

    /** Closes the connection. */
    public void disconnect()
    {
        m_session.close(false);
    }

    /**
     * Starts a sign-in attempt of the user with the method.
     *
     * @return false if the access manager refuses the user or the method
     */
    boolean startAuthentication(String username, String method)
    {
        m_username = username;
        AccessManager am = m_context.getAccessManager();
        if (am == null)
        {
            return true;
        }
        if (!am.canConnect(username))
        {
            return false;
        }
        String[] required = am.getRequiredAuthentications(m_sessionId, username);
        return required == null || Arrays.asList(required).contains(method);
    }

    /** @return the connection's authentication provider, made on first use */
    synchronized NativeAuthenticationProvider getAuthenticationProvider() throws IOException
    {
        if (m_provider == null)
        {
            m_provider = m_context.newAuthenticationProvider();
        }
        return m_provider;
    }

    /** @return true if the key was already accepted for the user on this connection */
    synchronized boolean isAcceptedKey(String username, byte[] key)
    {
        return username.equals(m_acceptedKeyUser) && Arrays.equals(key, m_acceptedKey);
    }

    synchronized void acceptKey(String username, byte[] key)
    {
        m_acceptedKeyUser = username;
        m_acceptedKey = key;
    }
}
