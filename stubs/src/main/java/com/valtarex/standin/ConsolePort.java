/*
 * Part of the device stand-ins (ApplianceAgent): one serial port of a console server, reached
 * over telnet on the port's own TCP port of the appliance's address, as a user's telnet program
 * reaches it when the server launches a telnet session to the device on that port. A connection
 * gets the console's prompt (the port's name); each line the user sends comes back after the
 * prompt, as the serial device behind the port echoes it. The appliance's SSH service
 * (SshConsole) gives the same console.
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
            console(m_szName, new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")), s.getOutputStream());
        }
        catch (IOException ioe)
        {
            // the user's program went away
        }
    }

    /**
     * The port's console in a user's session, until the user goes away (as over SSH, SshConsole).
     */
    static void console(String szName, BufferedReader in, OutputStream os) throws IOException
    {
        String szPrompt = "\r\n" + szName + " login: ";
        os.write(("Serial console " + szName + szPrompt).getBytes("US-ASCII"));
        os.flush();
        for (String szLine = in.readLine(); szLine != null; szLine = in.readLine())
        {
            os.write((szLine + szPrompt).getBytes("US-ASCII"));
            os.flush();
        }
    }

    public void close() throws IOException
    {
        m_serverSocket.close();
    }
}
