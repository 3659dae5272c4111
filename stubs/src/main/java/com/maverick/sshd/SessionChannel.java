/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.SessionChannel (no registry serves it): only the members the
 * SSH server calls. The channel itself is an Apache MINA sshd session channel running a SessionCommand.
 */
package com.maverick.sshd;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.sshd.server.ExitCallback;

/**
 * A "session" channel: a shell or a command, served by the subclass through the hooks below.
 */
public abstract class SessionChannel extends Channel
{
    private volatile OutputStream m_stdout;
    private volatile ExitCallback m_exit;
    private final AtomicBoolean m_closed = new AtomicBoolean(false);

    void attach(OutputStream stdout, ExitCallback exit)
    {
        m_stdout = stdout;
        m_exit = exit;
    }

    /** @return true if the shell was started */
    protected abstract boolean startShell();

    /** @return true if the command was started */
    protected abstract boolean executeCommand(String command);

    /** The shell or command was started and the client may now send data. */
    protected abstract void onSessionOpen();

    /** The channel was closed. */
    protected abstract void onChannelClosed();

    /** This side sent its end of data. */
    protected abstract void onLocalEOF();

    /** Data the client sent to the shell or command. */
    protected abstract void processStdinData(byte[] data);

    /** @return true to grant the client's pseudo terminal request */
    protected abstract boolean allocatePseudoTerminal(String term, int cols, int rows, int width,
        int height, byte[] modes);

    protected abstract void changeWindowDimensions(int cols, int rows, int width, int height);

    /** @param signal the signal name without "SIG", e.g. "INT" */
    protected abstract void processSignal(String signal);

    /** @return true if the variable was set */
    protected abstract boolean setEnvironmentVariable(String name, String value);

    /** Sends data to the client's standard output. */
    public void sendStdoutData(byte[] data)
    {
        sendChannelDataWithBuffering(data, 0, data.length);
    }

    /** Sends data to the client's standard output; the channel closes if that fails. */
    public void sendChannelDataWithBuffering(byte[] data, int offset, int length)
    {
        OutputStream out = m_stdout;
        if (out == null || m_closed.get())
        {
            return;
        }
        try
        {
            out.write(data, offset, length);
            out.flush();
        }
        catch (IOException e)
        {
            close();
        }
    }

    /** Ends the shell or command and closes the channel. */
    public void close()
    {
        ExitCallback exit = m_exit;
        if (exit != null && !m_closed.get())
        {
            exit.onExit(0);
        }
    }

    /** The channel has closed: tell the subclass once. */
    void closed()
    {
        if (m_closed.compareAndSet(false, true))
        {
            onLocalEOF();
            onChannelClosed();
        }
    }
}
