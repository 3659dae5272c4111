/*
 * Stand-in for the Theorem RADIUS client library's com.theorem.radius3.RADIUSClient (no registry
 * serves it). The RADIUS sign-in client is not rebuilt in this build: the constructor resolves the
 * server as the library does, but no request is ever sent, so every authentication fails with
 * ClientSendException and nobody is let in.
 */
package com.theorem.radius3;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class RADIUSClient
{
    private static final String NOT_AVAILABLE =
        "RADIUS client not available in this build: no request was sent to ";

    private final InetAddress m_server;
    private final int m_port;
    private String m_szError = "";

    /**
     * @throws UnknownHostException if the server name does not resolve
     * @throws SocketException declared like the library's, which opens its UDP socket here
     */
    public RADIUSClient(String host, int port, String secret, int timeout)
        throws SocketException, UnknownHostException
    {
        m_server = InetAddress.getByName(host);
        m_port = port;
    }

    public void setDebug(boolean debug)
    {
    }

    /** PAP: always fails, see the class comment. */
    public int authenticate(String user, String password, AttributeList attributes)
        throws ClientSendException, ClientReceiveException
    {
        return refuse();
    }

    /** CHAP: always fails, see the class comment. */
    public int authenticate(byte[] password, AttributeList attributes)
        throws ClientSendException, ClientReceiveException
    {
        return refuse();
    }

    /** Request with a prepared attribute list: always fails, see the class comment. */
    public int authenticate(AttributeList attributes)
        throws ClientSendException, ClientReceiveException
    {
        return refuse();
    }

    /** @throws RADIUSException always: MS-CHAP is not built in this stand-in */
    public void createMSCHAP(byte[] password, AttributeList attributes) throws RADIUSException
    {
        throw new RADIUSException("MS-CHAP not available in this build");
    }

    /** @throws RADIUSException always: MS-CHAP v2 is not built in this stand-in */
    public void createMSCHAP2(byte[] user, byte[] password, AttributeList attributes)
        throws RADIUSException
    {
        throw new RADIUSException("MS-CHAP v2 not available in this build");
    }

    /** Releases the client's socket; this stand-in opens none. */
    public void close()
    {
    }

    public String getErrorString()
    {
        return m_szError;
    }

    private int refuse() throws ClientSendException
    {
        m_szError = NOT_AVAILABLE + m_server.getHostAddress() + ":" + m_port;
        throw new ClientSendException(m_szError);
    }
}
