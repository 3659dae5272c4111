/*
 * Stand-in for the RSA Authentication Agent API's com.rsa.authagent.authapi.ServerStatus (no registry
 * serves it; the SecurID sign-in client is not rebuilt in this build).
 */
package com.rsa.authagent.authapi;

/** The agent's view of the SecurID servers: port, retry and timeout settings, and the servers. */
public interface ServerStatus
{
    int getAcePort();

    int getMaxRetries();

    int getBaseTimeout();

    ServerInfo[] getServerInfo();
}
