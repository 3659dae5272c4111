/*
 * Stand-in for the RSA Authentication Agent API's com.rsa.authagent.authapi.AuthAgentException (no registry
 * serves it; the SecurID sign-in client is not rebuilt in this build).
 */
package com.rsa.authagent.authapi;

public class AuthAgentException extends Exception
{
    public AuthAgentException()
    {
        super();
    }

    public AuthAgentException(String message)
    {
        super(message);
    }
}
