/*
 * Part of the device stand-ins (ApplianceAgent): one serial port of a console server, reached
 * over telnet on the port's own TCP port of the appliance's address, as a user's telnet program
 * reaches it when the server launches a telnet session to the device on that port. A connection
 * gets the console's prompt (the port's name); each line the user sends comes back after the
 * prompt, as the serial device behind the port echoes it.
 */
package com.valtarex.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ConsolePort implements Runnable, Closeable
{
    private final ServerSocket m_serverSocket;
    private final String m_szName;

    public ConsolePort(InetAddress address, int nPort, String szName) throws IOException
    {
        m_serverSocket = new ServerSocket(nPort, 5, address);
        m_szName = szName;
        Thread thread = new Thread(this, "ConsolePort-" + szName);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return m_serverSocket.getLocalPort();
    }

    public void run()
    {
        while (!m_serverSocket.isClosed())
        {
            try
            {
                final Socket socket = m_serverSocket.accept();
                new Thread(() -> session(socket), "ConsolePort-" + m_szName + "-session").start();
            }
            catch (IOException ioe)
            {
                // closed
            }
        }
    }

    private void session(Socket socket)
    {
        try (Socket s = socket)
        {
            OutputStream os = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
            String szPrompt = "\r\n" + m_szName + " login: ";
            os.write(("Serial console " + m_szName + szPrompt).getBytes("US-ASCII"));
            for (String szLine = in.readLine(); szLine != null; szLine = in.readLine())
            {
                os.write((szLine + szPrompt).getBytes("US-ASCII"));
            }
        }
        catch (IOException ioe)
        {
            // the user's program went away
        }
    }

    public void close() throws IOException
    {
        m_serverSocket.close();
    }
}
