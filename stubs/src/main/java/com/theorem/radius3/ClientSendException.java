/*
 * Stand-in for the Theorem RADIUS client library's com.theorem.radius3.ClientSendException (no registry serves
 * it; the RADIUS sign-in client is not rebuilt in this build).
 */
package com.theorem.radius3;

public class ClientSendException extends RADIUSException
{
    public ClientSendException(String message)
    {
        super(message);
    }
}
