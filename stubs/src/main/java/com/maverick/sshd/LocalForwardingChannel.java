/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.LocalForwardingChannel (no registry serves it): only the members the
 * SSH server calls. The channel itself is an Apache MINA sshd channel (ForwardingServerChannel).
 */
package com.maverick.sshd;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/** A "direct-tcpip" channel: the client's connection forwarded by the server to a host and port. */
public class LocalForwardingChannel extends ForwardingChannel
{
    /** The server's connection to the forwarding target, open once the channel is open. */
    protected SocketChannel socketChannel;

    private ForwardingServerChannel m_channel;

    public LocalForwardingChannel()
    {
    }

    void attach(ForwardingServerChannel channel)
    {
        m_channel = channel;
    }

    /**
     * Called when the channel is open and connected to the target: starts copying what the target
     * sends to the client, and closes the channel when the target closes.
     */
    protected void onChannelOpenConfirmation()
    {
        final SocketChannel socket = socketChannel;
        final ForwardingServerChannel channel = m_channel;
        Thread reader = new Thread("SSH forwarding to " + getHost() + ":" + getPort())
        {
            public void run()
            {
                ByteBuffer buffer = ByteBuffer.allocate(32768);
                try
                {
                    while (socket.read(buffer) >= 0)
                    {
                        buffer.flip();
                        channel.send(buffer.array(), 0, buffer.remaining());
                        buffer.clear();
                    }
                }
                catch (IOException e)
                {
                    // the target or the client went away: close below
                }
                channel.targetClosed();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }
}
