/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.AccessManager (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd;

import java.net.SocketAddress;

/** Decides what clients and users of the SSH server may do. */
public interface AccessManager
{
    boolean canConnect(String username);

    boolean canConnect(SocketAddress remoteClient);

    boolean canOpenChannel(byte[] sessionId, String username, Channel channel);

    boolean canStartShell(byte[] sessionId, String username);

    boolean canExecuteCommand(byte[] sessionId, String username, String cmd);

    boolean canStartSubsystem(byte[] sessionId, String username, String subsystem);

    boolean canForward(byte[] sessionId, String username, ForwardingChannel channel, boolean isLocal);

    boolean canListen(byte[] sessionId, String username, String bindAddress, int bindPort);

    /** @return the methods ("password", "publickey") the user must pass, or null for any one */
    String[] getRequiredAuthentications(byte[] sessionId, String username);
}
