/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2TransportEventAdapter (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

/**
 * Receives the events of an SSH2Transport; subclasses override what they handle. The default host
 * check trusts no host, so a transport whose handler does not verify the host key never connects.
 */
public class SSH2TransportEventAdapter
{
    /** @return true to accept the server's host key */
    public boolean kexAuthenticateHost(SSH2Transport transport, SSH2Signature serverHostKey)
    {
        return false;
    }

    /** The server closed the connection (or it was lost). */
    public void peerDisconnect(SSH2Transport transport, int reason, String description, String languageTag)
    {
    }

    /** The connection was closed because of a fatal error. */
    public void fatalDisconnect(SSH2Transport transport, int reason, String description, String languageTag)
    {
    }

    /** The connection was closed on request of this side. */
    public void normalDisconnect(SSH2Transport transport, int reason, String description, String languageTag)
    {
    }
}
