package com.valtarex.dsview.server.service.dialup;

import static org.junit.Assert.assertEquals;

import java.io.CharArrayWriter;

import org.junit.Test;

/**
 * ExecUtil.exec with the command's output sent to the caller's Writer, as the dial-up workers run
 * their scripts.
 */
public class ExecUtilTest
{
    @Test
    public void aCommandWritingToAGivenWriterReturnsItsExitCode() throws Exception
    {
        CharArrayWriter out = new CharArrayWriter();

        ExecResponse response = ExecUtil.exec(new String[] { "echo", "dialed" }, 10000L, out, null);

        assertEquals(0, response.getCode());
        assertEquals("dialed\n", out.toString());
    }
}
