/*
 * Stand-in for the Theorem RADIUS client library's com.theorem.radius3.RADIUSException (no registry serves
 * it; the RADIUS sign-in client is not rebuilt in this build).
 */
package com.theorem.radius3;

public class RADIUSException extends Exception
{
    public RADIUSException(String message)
    {
        super(message);
    }
}
