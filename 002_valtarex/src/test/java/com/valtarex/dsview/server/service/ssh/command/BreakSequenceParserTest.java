package com.valtarex.dsview.server.service.ssh.command;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * A break sequence is sent as its bytes: plain text as UTF-8, and "\z" as the telnet break
 * command, IAC BRK.
 */
public class BreakSequenceParserTest
{
    @Test
    public void textAndTheTelnetBreakAreSentAsTheirBytes() throws Exception
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new BreakSequenceParser().parse("~B\\z", baos, 0);
        assertArrayEquals(new byte[] { '~', 'B', (byte) 0xFF, (byte) 0xF3 }, baos.toByteArray());
    }
}
