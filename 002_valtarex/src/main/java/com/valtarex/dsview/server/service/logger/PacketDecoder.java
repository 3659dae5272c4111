/*
 * Gathers bytes from successive buffers into one internal array until a line feed arrives, then
 * copies what was gathered (without the line feed) into a new LogPacket. The array and write
 * position persist between calls, so a line split across several reads is rebuilt. A call that
 * runs out of input before a line feed returns null, and the caller supplies more data later.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.lib.debug.Trace;

import java.nio.ByteBuffer;

/**
 * A simple syslog packet fragment concatenation algorithm.
 */
public class PacketDecoder implements InterfacePacketDecoder
{
    private static final int CHUNK_SIZE = 2048;
    private static final byte TAG_STX = 2;
    private static final byte TAG_ETX = 3;
    private static final byte TAG_LF = 10;
    private static final byte TAG_CR = 13;

    /**
     * Holds 5 * 2048 = 10240 bytes, so a line longer than that fails at index 10240 and surfaces
     * as SysLogException SLS_INVALID_PKT.
     */
    private final byte[] m_abyData = new byte[CHUNK_SIZE * 5];
    private int nPos = 0;
    private LogPacket logPkt = null;

    public final LogPacket decode(ByteBuffer bbData) throws SysLogException
    {
        Trace.logInfo("PacketDecoder:decode", "cap:" + bbData.capacity() + " limit:" + bbData.limit() + " pos:" + bbData.position());
        // Cleared on every call so that a call ending without a line feed returns null, even if
        // the previous call produced a packet.
        logPkt = null;

        while (bbData.hasRemaining())
        {
            byte bTmp = bbData.get();

            try 
            {
                if (bTmp != TAG_LF) 
                {
                    m_abyData[nPos] = bTmp;
                    nPos++;
                } else 
                {
                    byte[] abyOut = new byte[nPos];

                    System.arraycopy(m_abyData, 0, abyOut, 0, nPos);
                    ByteBuffer bbPkt = ByteBuffer.wrap(abyOut);
                    nPos = 0;
                    
                    logPkt = new LogPacket(bbPkt);
                    
                    // Stops at the first complete line and leaves the remaining bytes in bbData,
                    // so each call yields at most one packet and the caller must call again while
                    // bytes remain.
                    break;
                }
            }catch (IndexOutOfBoundsException ioobe)
            {
                Trace.logError("PacketDecoder:decode", "Packet size exceeded!", ioobe);
                throw new SysLogException("", SysLogException.SLS_INVALID_PKT, ioobe);
            }
            
        }
        
        return logPkt;
    }
}
