/*
 * Stand-in for the RSA Authentication Agent API's com.rsa.authagent.authapi.AuthSessionFactory (no registry
 * serves it; the SecurID sign-in client is not rebuilt in this build).
 *
 * getInstance always fails, so no session is ever created and no user is let in.
 */
package com.rsa.authagent.authapi;

public abstract class AuthSessionFactory
{
    /**
     * Loads the agent API with the settings file at the given path.
     *
     * @throws AuthAgentException always: there is no SecurID agent API in this build
     */
    public static AuthSessionFactory getInstance(String propertiesPath) throws AuthAgentException
    {
        throw new AuthAgentException("RSA SecurID agent API not available in this build (settings "
            + propertiesPath + " not loaded)");
    }

    public abstract AuthSession createUserSession() throws AuthAgentException;

    public abstract ServerStatus getAceServerStatus() throws AuthAgentException;

    /** Stops the agent API and releases what it holds. */
    public abstract void shutdown() throws AuthAgentException;
}
