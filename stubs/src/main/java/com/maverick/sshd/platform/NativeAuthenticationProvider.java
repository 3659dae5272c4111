/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.platform.NativeAuthenticationProvider (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd.platform;

import java.net.SocketAddress;

/** Signs users in with a password or, once their public key was accepted, with the key. */
public interface NativeAuthenticationProvider extends AuthenticationProvider
{
    boolean changePassword(byte[] sessionId, String username, String oldPassword, String newPassword);

    /** @return true to let the user in with that password */
    boolean logonUser(byte[] sessionId, String username, String password, SocketAddress remoteAddress)
        throws PasswordChangeException;

    /** @return true to let the user in, after the public key store accepted the key */
    boolean logonUser(byte[] sessionId, String username, SocketAddress remoteAddress);

    /** The user's session ended. */
    void logoffUser(byte[] sessionId, String username, SocketAddress remoteAddress);

    String getUserGroup(byte[] sessionId, String username);

    String getHomeDirectory(byte[] sessionId, String username);
}
