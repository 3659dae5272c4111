/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.ClientSendException (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

public class ClientSendException extends TACACSException
{
    public ClientSendException(String message)
    {
        super(message);
    }
}
