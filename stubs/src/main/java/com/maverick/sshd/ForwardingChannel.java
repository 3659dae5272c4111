/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.ForwardingChannel (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd;

/** A channel that forwards a TCP connection: where to, and where it comes from. */
public abstract class ForwardingChannel extends Channel
{
    private String m_host;
    private int m_port;
    private String m_originatingHost;
    private int m_originatingPort;

    void setEndpoints(String host, int port, String originatingHost, int originatingPort)
    {
        m_host = host;
        m_port = port;
        m_originatingHost = originatingHost;
        m_originatingPort = originatingPort;
    }

    /** @return the host the connection is forwarded to */
    public String getHost()
    {
        return m_host;
    }

    /** @return the port the connection is forwarded to */
    public int getPort()
    {
        return m_port;
    }

    public String getOriginatingHost()
    {
        return m_originatingHost;
    }

    public int getOriginatingPort()
    {
        return m_originatingPort;
    }
}
