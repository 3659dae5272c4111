/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2UserAuth (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

/** The user authentication layer of a transport. */
public class SSH2UserAuth
{
    private final SSH2Transport m_transport;
    private final SSH2Authenticator m_authenticator;

    public SSH2UserAuth(SSH2Transport transport, SSH2Authenticator authenticator)
    {
        m_transport = transport;
        m_authenticator = authenticator;
    }

    /**
     * Authenticates the user with the authenticator's methods.
     *
     * @param service the service asked for, "ssh-connection"
     * @return true if the server accepted the user
     */
    public boolean authenticateUser(String service)
    {
        if (!"ssh-connection".equals(service))
        {
            return false;
        }
        return m_transport.authenticate(m_authenticator);
    }
}
