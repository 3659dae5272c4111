/*
 * Reads bytes from one socket channel into a direct buffer, then repeatedly hands that buffer to
 * the packet decoder until it is drained. Each completed packet goes to the server for bookkeeping
 * and then to the dispatcher. After draining, the buffer is cleared and read interest is
 * re-registered with the server, so read is expected to be called again once the channel has more
 * data. End of stream and read failures close the channel and report to the server.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * A Channel Packet Handler
 *  
 */
public class PacketHndlr implements InterfaceReadHndlr
{

    private final SocketChannel m_sc;
    /**
     * Sized to the socket receive buffer, so one read takes at most that many bytes. It is filled
     * in write mode, flipped for decoding, and cleared again in handlePacket.
     */
    private ByteBuffer m_bbIn;
    private final SystemLogServer m_sls;

    private final InterfacePacketDecoder m_pktDecoder;
    private final InterfaceLogDispatcher m_dispatcher;

    public PacketHndlr(SocketChannel sc, SystemLogServer sls,
            InterfacePacketDecoder pd, InterfaceLogDispatcher dispatcher)
            throws IOException
    {
        m_sc = sc;
        m_sls = sls;
        m_pktDecoder = pd;
        m_dispatcher = dispatcher;

        // this is set to the size of the socket's input buffer
        m_bbIn = ByteBuffer.allocateDirect(m_sc.socket().getReceiveBufferSize());
        // make sure the buffer starts out in write mode, ready for the first read
        m_bbIn.clear();
    }

    // Interface methods
    public final void read()
    {
        try
        {
            // SocketChannel.read returns -1 at end of stream and 0 when no bytes are available.
            int nBytesRead = m_sc.read(m_bbIn);

            if (isFull(m_bbIn))
            {
                Trace.logInfo("PacketHndlr:read", "input bufffer is full: "
                        + m_sc);
            }

            if (nBytesRead <= 0)
            {
                if (nBytesRead == 0)
                {
                    // nothing read; re-register for another read request
                    Trace.logInfo("PacketHndlr:read",
                            "bytes read is zero! call requestRead()");
                    requestRead();
                    return;
                }
                // <b>-1</b> indicates that the channel has reached end-of-stream
                Trace.logInfo("PacketHndlr:read", "EndOfStream");
                // The channel is closed before the server is told of end of stream.
                close();
                m_sls.channelEOS(this);
                return;
            }

            Trace.logInfo("PacketHndlr:read", "Packet read from channel: "
                    + m_sc);

            // flip sets the limit to the bytes just read and the position to 0, so the decoder
            // sees exactly the new data.
            m_bbIn.flip();
            handlePacket();

        } catch (SysLogException sle)
        {
            m_sls.channelError(this, sle);
            close();
        } catch (IOException ioe)
        {
            m_sls.channelError(this, ioe);
            close();
        }
    }

    public void handlePacket()
    {
        LogPacket logPkt = null;

        // Each decode either returns a packet at a line feed or consumes all remaining bytes into
        // its own storage. Example: a read of "abc\nde" yields packet "abc", then "de" is absorbed
        // with null returned, and the loop ends.
        while (m_bbIn.position() != m_bbIn.limit())
        {
            try
            {
                logPkt = m_pktDecoder.decode(m_bbIn);
                if (logPkt != null)
                {
                    m_sls.updatePktInfo(logPkt);

                    Trace.logInfo("PacketHndlr:handlePacket",
                            "Fully assembled packet ready to be dispatched.");

                    m_dispatcher.dispatch(logPkt);
                } else
                {
                    Trace.logInfo("PacketHndlr:handlePacket",
                            "Partial packet received! pos:" + m_bbIn.position()
                                    + " limit:" + m_bbIn.limit());
                }
            } catch (SysLogException sle)
            {
                // The loop goes on after a decode error; the offending byte was already taken from
                // the buffer, so the position still advances.
                Trace.logError("PacketHndlr:handlePacket", "", sle);
            }
        }

        // The buffer can be reset safely because every byte has been moved into the decoder or
        // into a packet.
        m_bbIn.clear();

        try
        {
            requestRead();
        } catch (SysLogException sle)
        {
            Trace.logError("PacketHndlr:handlePacket",
                    "RequestRead failed!", sle);
        }
    }

    /**
     * Returns true only when the position is 0 and the limit equals the capacity, which is the
     * state of a freshly cleared buffer.
     */
    public boolean isFull(ByteBuffer bb)
    {
        int nCapacity = bb.capacity();

        if (bb.position() == 0 && bb.limit() == nCapacity)
        {
            return true;
        }

        return false;
    }

    public void close()
    {
        Trace.logInfo("PacketHndlr:close", "Socket channel: " + m_sc);
        
        try
        {
            m_sc.close();
        } catch (IOException ioe)
        {

            Trace.logError("PacketHndr:close", "Could not close channel: " + m_sc, ioe);
        }
    }

    public SocketChannel getChannel()
    {
        return m_sc;
    }

    /**
     * Asks the server to set OP_READ interest for this channel; the server may refuse by throwing
     * SysLogException.
     */
    private void requestRead() throws SysLogException
    {
        m_sls.setInterestNow(m_sc, SelectionKey.OP_READ);
    }

}
