/*
 * Stand-in for the Theorem RADIUS client library's com.theorem.radius3.ClientReceiveException (no registry serves
 * it; the RADIUS sign-in client is not rebuilt in this build).
 */
package com.theorem.radius3;

public class ClientReceiveException extends RADIUSException
{
    public ClientReceiveException(String message)
    {
        super(message);
    }
}
