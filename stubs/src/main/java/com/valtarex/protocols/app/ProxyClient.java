/*
 * Replacement for the maker's com.valtarex.protocols.app.ProxyClient (not served by any registry):
 * the client side of the ProxyServer relay.
 */
package com.valtarex.protocols.app;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ProxyClient
{
    private final String m_szHost;
    private final int m_nPort;
    private final int m_nTimeout;

    /**
     * @param nTimeout connect timeout in milliseconds
     */
    public ProxyClient(String szHost, int nPort, int nTimeout)
    {
        m_szHost = szHost;
        m_nPort = nPort;
        m_nTimeout = nTimeout;
    }

    /**
     * @return a socket relayed to the target of the session
     */
    public Socket openSocket(long lSessionId) throws IOException
    {
        Socket socket = new Socket();
        try
        {
            socket.connect(new InetSocketAddress(m_szHost, m_nPort), m_nTimeout);
            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            dos.writeLong(lSessionId);
            dos.flush();
            return socket;
        }
        catch (IOException ioe)
        {
            socket.close();
            throw ioe;
        }
    }
}
