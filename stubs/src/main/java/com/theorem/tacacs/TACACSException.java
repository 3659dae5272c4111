/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.TACACSException (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

public class TACACSException extends Exception
{
    public TACACSException(String message)
    {
        super(message);
    }
}
