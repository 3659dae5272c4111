/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2Exception (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

public class SSH2Exception extends Exception
{
    public SSH2Exception(String message)
    {
        super(message);
    }

    public SSH2Exception(String message, Throwable cause)
    {
        super(message, cause);
    }
}
