/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.platform.AuthenticationProvider (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd.platform;

import com.maverick.sshd.ConnectionProtocol;

import java.io.IOException;

/** The sign-in of the users of the SSH server. */
public interface AuthenticationProvider
{
    /**
     * @return the user name the client of that SSH session signs in with
     * @throws IOException if no session has that id
     */
    static String getUsername(byte[] sessionId) throws IOException
    {
        ConnectionProtocol connection = ConnectionProtocol.getConnection(sessionId);
        if (connection == null || connection.getUsername() == null)
        {
            throw new IOException("No SSH session with that id");
        }
        return connection.getUsername();
    }
}
