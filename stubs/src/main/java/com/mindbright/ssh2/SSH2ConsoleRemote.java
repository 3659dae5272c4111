/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2ConsoleRemote (no registry serves MindTerm):
 * only the members the SSH clients call. Channels are handed on to JSch.
 */
package com.mindbright.ssh2;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Runs a command on the server over a connection and gives its standard streams. */
public class SSH2ConsoleRemote
{
    private final SSH2Connection m_connection;
    private final OutputStream m_stdout;
    private final OutputStream m_stderr;
    private ChannelExec m_channel;
    private OutputStream m_stdin;
    private InputStream m_stdoutStream;

    /**
     * @param stdout where the command's output is copied, or null to read it from getStdOut
     * @param stderr where the command's error output is copied, or null to drop it
     */
    public SSH2ConsoleRemote(SSH2Connection connection, OutputStream stdout, OutputStream stderr)
    {
        m_connection = connection;
        m_stdout = stdout;
        m_stderr = stderr;
    }

    /** @return true if the command was started */
    public boolean command(String command, boolean pty)
    {
        try
        {
            ChannelExec channel = m_connection.newExecChannel();
            channel.setCommand(command);
            channel.setPty(pty);
            if (m_stderr != null)
            {
                channel.setErrStream(m_stderr, true);
            }
            if (m_stdout != null)
            {
                channel.setOutputStream(m_stdout, true);
            }
            else
            {
                m_stdoutStream = channel.getInputStream();
            }
            m_stdin = channel.getOutputStream();
            channel.connect();
            m_channel = channel;
            return true;
        }
        catch (JSchException | IOException e)
        {
            return false;
        }
    }

    public OutputStream getStdIn()
    {
        return m_stdin;
    }

    public InputStream getStdOut()
    {
        return m_stdoutStream;
    }

    public void close()
    {
        if (m_channel != null)
        {
            m_channel.disconnect();
        }
    }
}
