/*
 * Parses a line with no pid field and checks that m_nPid is -1 and that the text after "EVT:"
 * keeps its "[admin]" brackets.
 */
package com.valtarex.dsview.server.service.logger;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LogPacketTest
{
    @Test
    public void lineWithoutPidKeepsBracketsOfItsText() throws Exception
    {
        LogPacket pkt = new LogPacket(ByteBuffer.wrap(
                "<13> 2026-12-16T10:00:00 127.0.0.1 EVT:user [admin] logged in".getBytes(StandardCharsets.UTF_8)));
        assertEquals(-1, pkt.m_nPid);
        assertEquals("user [admin] logged in", pkt.m_szLogText);
    }
}
