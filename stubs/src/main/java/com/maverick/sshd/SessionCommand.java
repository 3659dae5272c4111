/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.SessionCommand (no registry serves it): only the members the
 * SSH server calls. It runs a SessionChannel as an Apache MINA sshd shell or command.
 */
package com.maverick.sshd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.apache.sshd.common.channel.PtyMode;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.Signal;
import org.apache.sshd.server.SignalListener;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

/** A shell (no command) or a command of a session channel, served by a SessionChannel. */
final class SessionCommand implements Command
{
    private final ConfigurationContext m_context;
    private final String m_command;
    private InputStream m_in;
    private OutputStream m_out;
    private ExitCallback m_exit;
    private volatile SessionChannel m_channel;

    SessionCommand(ConfigurationContext context, String command)
    {
        m_context = context;
        m_command = command;
    }

    public void setInputStream(InputStream in)
    {
        m_in = in;
    }

    public void setOutputStream(OutputStream out)
    {
        m_out = out;
    }

    /** Nothing is written to standard error. */
    public void setErrorStream(OutputStream err)
    {
    }

    public void setExitCallback(ExitCallback exit)
    {
        m_exit = exit;
    }

    public void start(ChannelSession session, final Environment env) throws IOException
    {
        ConnectionProtocol connection = ConnectionProtocol.of(session.getSession(), m_context);
        final SessionChannel channel = m_context.newSessionChannel();
        channel.init(connection);
        channel.attach(m_out, m_exit);
        m_channel = channel;
        byte[] id = connection.getSessionIdentifier();
        String user = connection.getUsername();
        AccessManager am = m_context.getAccessManager();
        if (am != null && !am.canOpenChannel(id, user, channel))
        {
            throw new IOException("Session channel refused for " + user);
        }
        Map vars = env.getEnv();
        String term = (String) vars.get(Environment.ENV_TERM);
        // Pixel width and height are always passed as 0 here, though an SSH pty-req from the
        // client carries them, and the column and row counts come from the TERM, COLUMNS and LINES
        // variables of MINA's environment rather than from the request itself.
        if (term != null && !channel.allocatePseudoTerminal(term, toInt(vars.get(Environment.ENV_COLUMNS)),
            toInt(vars.get(Environment.ENV_LINES)), 0, 0, encodeModes(env.getPtyModes())))
        {
            throw new IOException("Pseudo terminal refused for " + user);
        }
        for (Iterator it = vars.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            String name = (String) e.getKey();
            if (!name.equals(Environment.ENV_TERM) && !name.equals(Environment.ENV_COLUMNS)
                && !name.equals(Environment.ENV_LINES) && !name.equals(Environment.ENV_USER))
            {
                channel.setEnvironmentVariable(name, (String) e.getValue());
            }
        }
        env.addSignalListener(new SignalListener()
        {
            public void signal(org.apache.sshd.common.channel.Channel ch, Signal signal)
            {
                if (signal == Signal.WINCH)
                {
                    // A window change likewise hands on only columns and rows, each read again
                    // from the environment, with pixel sizes fixed at 0 instead of the sizes in
                    // the client's window-change request.
                    channel.changeWindowDimensions(toInt(env.getEnv().get(Environment.ENV_COLUMNS)),
                        toInt(env.getEnv().get(Environment.ENV_LINES)), 0, 0);
                }
                else
                {
                    channel.processSignal(signal.name());
                }
            }
        });
        boolean started = m_command == null
            ? (am == null || am.canStartShell(id, user)) && channel.startShell()
            : (am == null || am.canExecuteCommand(id, user, m_command)) && channel.executeCommand(m_command);
        if (!started)
        {
            throw new IOException((m_command == null ? "Shell" : "Command") + " refused for " + user);
        }
        channel.onSessionOpen();
        Thread reader = new Thread("SSH session of " + user)
        {
            public void run()
            {
                byte[] buffer = new byte[8192];
                try
                {
                    int n;
                    while ((n = m_in.read(buffer)) >= 0)
                    {
                        if (n > 0)
                        {
                            channel.processStdinData(Arrays.copyOf(buffer, n));
                        }
                    }
                }
                catch (IOException e)
                {
                    // the client went away: close below
                }
                channel.close();
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    public void destroy(ChannelSession session)
    {
        SessionChannel channel = m_channel;
        if (channel != null)
        {
            channel.closed();
        }
    }

    private static int toInt(Object value)
    {
        try
        {
            return value == null ? 0 : Integer.parseInt(value.toString());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** @return the terminal modes in SSH wire form: opcode, uint32 value, ..., 0 */
    private static byte[] encodeModes(Map modes)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Iterator it = modes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            int value = ((Integer) e.getValue()).intValue();
            out.write(((PtyMode) e.getKey()).toInt());
            out.write(value >>> 24);
            out.write(value >>> 16);
            out.write(value >>> 8);
            out.write(value);
        }
        out.write(0);
        return out.toByteArray();
    }
}
