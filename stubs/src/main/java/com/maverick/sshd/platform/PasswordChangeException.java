/*
 * Replacement for the Maverick SSH server's com.maverick.sshd.platform.PasswordChangeException (no registry serves it): only the members the
 * SSH server calls. 
 */
package com.maverick.sshd.platform;

/** Thrown by a password logon when the user must change the password first. */
public class PasswordChangeException extends Exception
{
    public PasswordChangeException()
    {
        super();
    }

    public PasswordChangeException(String message)
    {
        super(message);
    }
}
