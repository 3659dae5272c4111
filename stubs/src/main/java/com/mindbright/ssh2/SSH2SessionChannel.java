/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2SessionChannel (no registry serves MindTerm):
 * only the members the SSH clients call. Channels are handed on to JSch.
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A session channel for an interactive shell. The terminal settings given before doShell are sent
 * with the shell request, when the channel is opened.
 */
public class SSH2SessionChannel
{
    public static final int STATUS_UNDEFINED = 0;
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_CLOSED = 2;
    public static final int STATUS_FAILED = 3;

    private final ChannelShell m_channel;
    private InputStream m_stdout;
    private OutputStream m_stdin;
    private boolean m_closed = false;

    SSH2SessionChannel(ChannelShell channel)
    {
        ChannelShell ch = channel;
        try
        {
            if (ch != null)
            {
                m_stdout = ch.getInputStream();
                m_stdin = ch.getOutputStream();
            }
        }
        catch (IOException e)
        {
            ch = null;
        }
        m_channel = ch;
    }

    /** Asks for a pseudo terminal of that type and size (rows, columns). */
    public boolean requestPTY(String termType, int rows, int cols, byte[] terminalModes)
    {
        if (m_channel == null)
        {
            return false;
        }
        m_channel.setPty(true);
        m_channel.setPtyType(termType, cols, rows, 0, 0);
        if (terminalModes != null && terminalModes.length > 0)
        {
            m_channel.setTerminalMode(terminalModes);
        }
        return true;
    }

    /**
     * @return STATUS_OPEN while the channel can be used (its transport is up), STATUS_CLOSED after
     *         close, STATUS_FAILED if it could not be created
     */
    public int openStatus()
    {
        if (m_channel == null)
        {
            return STATUS_FAILED;
        }
        if (m_closed || m_channel.isClosed())
        {
            return STATUS_CLOSED;
        }
        try
        {
            return m_channel.getSession().isConnected() ? STATUS_OPEN : STATUS_FAILED;
        }
        catch (JSchException e)
        {
            return STATUS_FAILED;
        }
    }

    /** Opens the channel and starts the shell. @return true if the shell started */
    public boolean doShell()
    {
        if (m_channel == null || m_closed)
        {
            return false;
        }
        if (m_channel.isConnected())
        {
            return true;
        }
        try
        {
            m_channel.connect();
            return true;
        }
        catch (JSchException e)
        {
            return false;
        }
    }

    /** Sets an environment variable; only possible before the shell starts. */
    public boolean setEnvironment(String name, String value)
    {
        if (m_channel == null || m_channel.isConnected())
        {
            return false;
        }
        m_channel.setEnv(name, value);
        return true;
    }

    public void sendWindowChange(int rows, int cols)
    {
        if (m_channel != null)
        {
            m_channel.setPtySize(cols, rows, 0, 0);
        }
    }

    /** @return the stream to write the shell's input to */
    public OutputStream getStdIn()
    {
        return m_stdin;
    }

    /** @return the stream of the shell's output */
    public InputStream getStdOut()
    {
        return m_stdout;
    }

    public void stdinWriteNoLatency(byte[] buf, int off, int len) throws IOException
    {
        if (m_stdin == null)
        {
            throw new IOException("Channel not open");
        }
        m_stdin.write(buf, off, len);
        m_stdin.flush();
    }

    /** Ends the session with the given status and closes the channel. */
    public void doExit(int status)
    {
        close();
    }

    public void close()
    {
        m_closed = true;
        if (m_channel != null)
        {
            m_channel.disconnect();
        }
    }
}
