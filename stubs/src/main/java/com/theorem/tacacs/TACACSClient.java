/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.TACACSClient (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 *
 * The client keeps the server settings, but it sends no request: every authentication and
 * authorization fails with ClientSendException, so nobody is let in.
 */
package com.theorem.tacacs;

import java.io.IOException;
import java.net.InetAddress;

public class TACACSClient
{
    private final InetAddress m_server;
    private final int m_port;

    /** @throws IOException declared like the library's, which connects to the server here */
    public TACACSClient(InetAddress server, int port, String secret, int timeout) throws IOException
    {
        m_server = server;
        m_port = port;
    }

    public void setDebug(boolean debug)
    {
    }

    public void enableMultipleSessions(boolean enable)
    {
    }

    /** @param sessionId the session id to use, or null for a new one */
    public TACACSSession createSession(byte[] sessionId)
    {
        return new TACACSSession(sessionId);
    }

    /** Resets the packet sequence number; there is none to reset, as nothing is ever sent. */
    public void reset()
    {
    }

    /** @throws ClientSendException always, see the class comment */
    public AuthenticationPacket authentication(int action, TACACSSession session, byte[] data)
        throws ClientSendException, ClientReceiveException, TACACSException
    {
        throw notAvailable();
    }

    /** @throws ClientSendException always, see the class comment */
    public AuthorizationPacket authorization(int method, TACACSSession session)
        throws ClientSendException, ClientReceiveException, TACACSException
    {
        throw notAvailable();
    }

    public void close()
    {
    }

    private ClientSendException notAvailable()
    {
        return new ClientSendException("TACACS+ client not available in this build: no request was sent to "
            + m_server.getHostAddress() + ":" + m_port);
    }
}
