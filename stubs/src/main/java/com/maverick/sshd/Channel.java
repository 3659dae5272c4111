/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.Channel (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd;

/** A channel of a client connection. */
public abstract class Channel
{
    private ConnectionProtocol m_connection;

    void init(ConnectionProtocol connection)
    {
        m_connection = connection;
    }

    public ConnectionProtocol getConnection()
    {
        return m_connection;
    }

    public byte[] getSessionIdentifier()
    {
        return m_connection.getSessionIdentifier();
    }

    public ConfigurationContext getContext()
    {
        return m_connection.getContext();
    }
}
