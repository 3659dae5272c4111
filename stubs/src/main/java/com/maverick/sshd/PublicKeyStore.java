/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.PublicKeyStore (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd;

import com.maverick.ssh.SshPublicKey;
import com.maverick.sshd.platform.AuthenticationProvider;

import java.net.SocketAddress;

/** Decides which public keys may sign in. */
public interface PublicKeyStore
{
    boolean isAuthorizedKey(SshPublicKey key, byte[] sessionId, SocketAddress remoteAddress,
        AuthenticationProvider authenticationProvider);
}
