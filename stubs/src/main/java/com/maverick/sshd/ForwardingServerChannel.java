/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.ForwardingServerChannel (no registry serves it): only the members the
 * SSH server calls. It serves a LocalForwardingChannel as an Apache MINA sshd direct-tcpip channel.
 */
package com.maverick.sshd;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.sshd.client.future.DefaultOpenFuture;
import org.apache.sshd.client.future.OpenFuture;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.ChannelOutputStream;
import org.apache.sshd.common.channel.exception.SshChannelOpenException;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.channel.AbstractServerChannel;
import org.apache.sshd.server.session.ServerSession;

/** A "direct-tcpip" channel: checks the access manager, connects to the target and relays. */
final class ForwardingServerChannel extends AbstractServerChannel
{
    private final ConfigurationContext m_context;
    private final Class m_channelClass;
    private volatile LocalForwardingChannel m_forwarding;
    private volatile ChannelOutputStream m_out;

    ForwardingServerChannel(ConfigurationContext context, Class channelClass)
    {
        super(null);
        m_context = context;
        m_channelClass = channelClass;
    }

    protected OpenFuture doInit(Buffer buffer)
    {
        OpenFuture future = new DefaultOpenFuture(this, null);
        String host = buffer.getString();
        int port = buffer.getInt();
        String originatingHost = buffer.getString();
        int originatingPort = buffer.getInt();
        try
        {
            ConnectionProtocol connection = ConnectionProtocol.of((ServerSession) getSession(), m_context);
            LocalForwardingChannel forwarding =
                (LocalForwardingChannel) ConfigurationContext.newInstance(m_channelClass, "forwarding channel");
            forwarding.init(connection);
            forwarding.setEndpoints(host, port, originatingHost, originatingPort);
            forwarding.attach(this);
            AccessManager am = m_context.getAccessManager();
            byte[] id = connection.getSessionIdentifier();
            String user = connection.getUsername();
            if (am == null || !am.canOpenChannel(id, user, forwarding) || !am.canForward(id, user, forwarding, true))
            {
                return failed(future, new SshChannelOpenException(getChannelId(),
                    SshConstants.SSH_OPEN_ADMINISTRATIVELY_PROHIBITED, "Forwarding to " + host + ":" + port + " refused"));
            }
            forwarding.socketChannel = SocketChannel.open(new InetSocketAddress(host, port));
            m_out = new ChannelOutputStream(this, getRemoteWindow(), log, SshConstants.SSH_MSG_CHANNEL_DATA, true);
            m_forwarding = forwarding;
            signalChannelOpenSuccess();
            future.setOpened();
            forwarding.onChannelOpenConfirmation();
        }
        catch (IOException e)
        {
            return failed(future, new SshChannelOpenException(getChannelId(),
                SshConstants.SSH_OPEN_CONNECT_FAILED, "Cannot connect to " + host + ":" + port + ": " + e.getMessage(), e));
        }
        return future;
    }

    private OpenFuture failed(OpenFuture future, SshChannelOpenException e)
    {
        signalChannelOpenFailure(e);
        future.setException(e);
        return future;
    }

    /** Data from the client, written to the target. */
    protected void doWriteData(byte[] data, int off, long len) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.wrap(data, off, (int) len);
        while (buffer.hasRemaining())
        {
            m_forwarding.socketChannel.write(buffer);
        }
        getLocalWindow().release(len);
    }

    protected void doWriteExtendedData(byte[] data, int off, long len) throws IOException
    {
        throw new IOException("A direct-tcpip channel carries no extended data");
    }

    public void handleEof() throws IOException
    {
        super.handleEof();
        LocalForwardingChannel forwarding = m_forwarding;
        if (forwarding != null && forwarding.socketChannel.isOpen())
        {
            forwarding.socketChannel.shutdownOutput();
        }
    }

    protected void preClose()
    {
        LocalForwardingChannel forwarding = m_forwarding;
        if (forwarding != null)
        {
            try
            {
                forwarding.socketChannel.close();
            }
            catch (IOException e)
            {
                // closed either way
            }
        }
        super.preClose();
    }

    /** Data from the target, sent to the client. */
    void send(byte[] data, int off, int len) throws IOException
    {
        m_out.write(data, off, len);
        m_out.flush();
    }

    /** The target closed its connection. */
    void targetClosed()
    {
        close(false);
    }
}
