/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.SshDaemon (no registry serves it): only the members the
 * SSH server calls. The SSH server is Apache MINA sshd.
 */
package com.maverick.sshd;

import com.maverick.ssh.SshPublicKey;
import com.maverick.ssh2.Ssh2RsaPublicKey;
import com.maverick.sshd.platform.NativeAuthenticationProvider;
import com.maverick.sshd.platform.PasswordChangeException;
import com.sshtools.publickey.SshKeyPair;

import java.io.IOException;
import java.net.SocketAddress;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.sshd.common.channel.ChannelFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.session.SessionListener;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.auth.pubkey.UserAuthPublicKeyFactory;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.channel.ChannelSessionFactory;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.forward.AgentForwardingFilter;
import org.apache.sshd.server.forward.ForwardingFilter;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.server.forward.X11ForwardingFilter;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ShellFactory;

/** An SSH server; the subclass configures it in configure. */
public abstract class SshDaemon
{
    private SshServer m_server;

    protected SshDaemon()
    {
    }

    /** Fills in the server's settings; called by startup. */
    protected abstract void configure(ConfigurationContext context) throws IOException;

    /** Configures and starts the server. */
    public synchronized void startup() throws IOException
    {
        if (m_server != null && m_server.isStarted())
        {
            return;
        }
        ConfigurationContext context = new ConfigurationContext();
        configure(context);
        SshServer server = build(context);
        server.start();
        m_server = server;
    }

    public synchronized boolean isStarted()
    {
        return m_server != null && m_server.isStarted();
    }

    /** Stops the server and closes its connections. */
    public synchronized void shutdown()
    {
        if (m_server != null)
        {
            try
            {
                m_server.stop(true);
            }
            catch (IOException e)
            {
                // the listener and sessions are closed either way
            }
            m_server = null;
        }
    }

    private static SshServer build(final ConfigurationContext context) throws IOException
    {
        SshServer server = SshServer.setUpDefaultServer();

        List hosts = context.getListeningHosts();
        if (hosts.isEmpty())
        {
            throw new IOException("No listening interface configured");
        }
        Integer port = (Integer) context.getListeningPorts().get(0);
        StringBuffer hostList = new StringBuffer();
        for (int i = 0; i < hosts.size(); i++)
        {
            // Every listening interface must use the first interface's port or startup fails,
            // unlike Maverick's server, where each listening interface is given its own port.
            if (!port.equals(context.getListeningPorts().get(i)))
            {
                throw new IOException("All listening interfaces must use one port");
            }
            hostList.append(i == 0 ? "" : ",").append(hosts.get(i));
        }
        server.setHost(hostList.toString());
        server.setPort(port.intValue());

        List keyPairs = new ArrayList();
        for (Iterator it = context.getHostKeys().iterator(); it.hasNext();)
        {
            keyPairs.add(((SshKeyPair) it.next()).toJCEKeyPair());
        }
        if (keyPairs.isEmpty())
        {
            throw new IOException("No host key configured");
        }
        server.setKeyPairProvider(KeyPairProvider.wrap((KeyPair[]) keyPairs.toArray(new KeyPair[keyPairs.size()])));

        CoreModuleProperties.MAX_AUTH_REQUESTS.set(server, Integer.valueOf(context.getMaxAuthentications()));
        if (context.getPermanentTransferThreads() > 0)
        {
            CoreModuleProperties.NIO_WORKERS.set(server, Integer.valueOf(context.getPermanentTransferThreads()));
        }
        CoreModuleProperties.SOCKET_KEEPALIVE.set(server, Boolean.valueOf(context.isKeepAlive()));
        CoreModuleProperties.TCP_NODELAY.set(server, Boolean.valueOf(context.isTcpNoDelay()));
        CoreModuleProperties.SOCKET_REUSEADDR.set(server, Boolean.valueOf(context.isReuseAddress()));
        String comments = context.getSoftwareVersionComments();
        if (comments != null && comments.length() > 0)
        {
            CoreModuleProperties.SERVER_IDENTIFICATION.set(server, server.getVersion() + " " + comments);
        }

        server.setUserAuthFactories(Arrays.asList(UserAuthPasswordFactory.INSTANCE, UserAuthPublicKeyFactory.INSTANCE));
        server.setKeyboardInteractiveAuthenticator(null);
        server.setGSSAuthenticator(null);
        server.setHostBasedAuthenticator(null);
        server.setPasswordAuthenticator(new PasswordAuthenticator()
        {
            public boolean authenticate(String username, String password, ServerSession session)
            {
                ConnectionProtocol connection = ConnectionProtocol.of(session, context);
                if (!connection.startAuthentication(username, "password"))
                {
                    return false;
                }
                try
                {
                    return connection.getAuthenticationProvider().logonUser(connection.getSessionIdentifier(),
                        username, password, session.getClientAddress());
                }
                catch (PasswordChangeException e)
                {
                    // A password that must be changed only fails the login here, whereas SSH lets
                    // the server answer with a password change request so that the client can send
                    // a new password.
                    return false;
                }
                catch (IOException e)
                {
                    return false;
                }
            }
        });
        server.setPublickeyAuthenticator(new PublickeyAuthenticator()
        {
            public boolean authenticate(String username, PublicKey key, ServerSession session)
            {
                // Only RSA keys can sign in with a public key here, and any other key type is
                // refused, unlike Maverick's server, which also accepts DSA keys.
                if (!(key instanceof RSAPublicKey))
                {
                    return false;
                }
                ConnectionProtocol connection = ConnectionProtocol.of(session, context);
                if (!connection.startAuthentication(username, "publickey"))
                {
                    return false;
                }
                RSAPublicKey rsa = (RSAPublicKey) key;
                SshPublicKey sshKey = new Ssh2RsaPublicKey(rsa.getModulus(), rsa.getPublicExponent());
                byte[] blob = sshKey.getEncoded();
                if (connection.isAcceptedKey(username, blob))
                {
                    return true;
                }
                PublicKeyStore store = context.getPublicKeyStore();
                if (store == null)
                {
                    return false;
                }
                try
                {
                    NativeAuthenticationProvider provider = connection.getAuthenticationProvider();
                    byte[] id = connection.getSessionIdentifier();
                    SocketAddress remote = session.getClientAddress();
                    boolean ok = store.isAuthorizedKey(sshKey, id, remote, provider)
                        && provider.logonUser(id, username, remote);
                    if (ok)
                    {
                        connection.acceptKey(username, blob);
                    }
                    return ok;
                }
                catch (IOException e)
                {
                    return false;
                }
            }
        });

        List factories = new ArrayList();
        factories.add(ChannelSessionFactory.INSTANCE);
        for (Iterator it = context.supportedChannels().getComponents().entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            final String name = (String) e.getKey();
            final Class cls = (Class) e.getValue();
            // Only the direct-tcpip channel type may be registered, and any other type stops
            // startup with an error, whereas Maverick's server opens any channel type registered
            // in its configuration.
            if (!"direct-tcpip".equals(name))
            {
                throw new IOException("Unsupported channel type " + name);
            }
            factories.add(new ChannelFactory()
            {
                public String getName()
                {
                    return name;
                }

                public org.apache.sshd.common.channel.Channel createChannel(Session session)
                {
                    return new ForwardingServerChannel(context, cls);
                }
            });
        }
        server.setChannelFactories(factories);
        server.setShellFactory(new ShellFactory()
        {
            public Command createShell(ChannelSession channel)
            {
                return new SessionCommand(context, null);
            }
        });
        server.setCommandFactory(new CommandFactory()
        {
            public Command createCommand(ChannelSession channel, String command)
            {
                return new SessionCommand(context, command);
            }
        });
        server.setForwardingFilter(ForwardingFilter.asForwardingFilter(
            new AgentForwardingFilter()
            {
                public boolean canForwardAgent(Session session, String requestType)
                {
                    return false;
                }
            },
            new X11ForwardingFilter()
            {
                public boolean canForwardX11(Session session, String requestType)
                {
                    return false;
                }
            },
            new TcpForwardingFilter()
            {
                public boolean canListen(SshdSocketAddress address, Session session)
                {
                    AccessManager am = context.getAccessManager();
                    ConnectionProtocol connection = ConnectionProtocol.of((ServerSession) session, context);
                    return am != null && am.canListen(connection.getSessionIdentifier(), connection.getUsername(),
                        address.getHostName(), address.getPort());
                }

                /** Local forwarding goes through the direct-tcpip channel above, not MINA's own. */
                public boolean canConnect(TcpForwardingFilter.Type type, SshdSocketAddress address, Session session)
                {
                    return false;
                }
            }));
        server.addSessionListener(new SessionListener()
        {
            public void sessionCreated(Session session)
            {
                AccessManager am = context.getAccessManager();
                if (am != null && !am.canConnect(session.getRemoteAddress()))
                {
                    session.close(true);
                }
            }

            public void sessionClosed(Session session)
            {
                if (session instanceof ServerSession)
                {
                    ConnectionProtocol.closed((ServerSession) session);
                }
            }
        });
        return server;
    }
}
