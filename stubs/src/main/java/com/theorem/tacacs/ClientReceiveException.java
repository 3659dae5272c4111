/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.ClientReceiveException (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

public class ClientReceiveException extends TACACSException
{
    public ClientReceiveException(String message)
    {
        super(message);
    }
}
