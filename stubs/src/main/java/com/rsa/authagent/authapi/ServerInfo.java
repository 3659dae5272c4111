/*
 * Stand-in for the RSA Authentication Agent API's com.rsa.authagent.authapi.ServerInfo (no registry
 * serves it; the SecurID sign-in client is not rebuilt in this build).
 */
package com.rsa.authagent.authapi;

/** One SecurID server known to the agent. */
public interface ServerInfo
{
    String getHostName();
}
