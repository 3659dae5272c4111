/*
 * Replacement for the maker's com.valtarex.protocols.app.ProxyServer (not served by any registry):
 * a TCP relay. The server registers a session for a target (createSession); a client connects to
 * the relay's port, sends the session id (8 bytes, big-endian), and from then on the relay copies
 * bytes both ways between it and a new connection to the target. Each session id is used once.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ProxyServer implements Runnable
{
    /** Connect timeout to a target, and how long a client may take to send its id, in milliseconds. */
    private static final int TIMEOUT = 30000;

    private final ServerSocket m_serverSocket;
    private final Map m_mapSessions = new HashMap();
    private final SecureRandom m_random = new SecureRandom();

    public ProxyServer(int nPort) throws IOException
    {
        m_serverSocket = new ServerSocket(nPort);
        Thread thread = new Thread(this, "ProxyServer-" + nPort);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @return the id a client sends to be relayed to this target
     */
    public long createSession(String szHost, int nPort)
    {
        synchronized (m_mapSessions)
        {
            long lId;
            do
            {
                lId = m_random.nextLong() & Long.MAX_VALUE;
            }
            while (lId == 0 || m_mapSessions.containsKey(Long.valueOf(lId)));
            m_mapSessions.put(Long.valueOf(lId), new InetSocketAddress(szHost, nPort));
            return lId;
        }
    }

    public boolean isRunning()
    {
        return !m_serverSocket.isClosed();
    }

    public void stop()
    {
        try
        {
            m_serverSocket.close();
        }
        catch (IOException ioe)
        {
            // closing only
        }
    }

    public void run()
    {
        while (isRunning())
        {
            try
            {
                final Socket client = m_serverSocket.accept();
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        relay(client);
                    }
                }, "ProxyServer-relay");
                thread.setDaemon(true);
                thread.start();
            }
            catch (IOException ioe)
            {
                if (isRunning()) Trace.logError("ProxyServer:run", "Accept failed", ioe);
            }
        }
    }

    private void relay(Socket client)
    {
        Socket target = null;
        try
        {
            client.setSoTimeout(TIMEOUT);
            long lId = new DataInputStream(client.getInputStream()).readLong();
            InetSocketAddress address;
            synchronized (m_mapSessions)
            {
                address = (InetSocketAddress)m_mapSessions.remove(Long.valueOf(lId));
            }
            if (address == null)
            {
                client.close();
                return;
            }
            client.setSoTimeout(0);
            target = new Socket();
            target.connect(address, TIMEOUT);
            final Socket t = target;
            Thread back = new Thread(new Runnable()
            {
                public void run()
                {
                    copy(t, client);
                }
            }, "ProxyServer-back");
            back.setDaemon(true);
            back.start();
            copy(client, target);
        }
        catch (IOException ioe)
        {
            close(client);
            close(target);
        }
    }

    /**
     * Copies until the source ends, then closes both sockets.
     */
    private static void copy(Socket from, Socket to)
    {
        try
        {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] aby = new byte[8192];
            for (int n = in.read(aby); n >= 0; n = in.read(aby))
            {
                out.write(aby, 0, n);
                out.flush();
            }
        }
        catch (IOException ioe)
        {
            // the other side ended
        }
        finally
        {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket)
    {
        try
        {
            if (socket != null) socket.close();
        }
        catch (IOException ioe)
        {
            // closing only
        }
    }
}
