/*
 * Checked error for a break sequence that ends in a lone '^' or '\'.
 */
package com.valtarex.dsview.server.service.ssh.command;

public class BreakSequenceParseException extends Exception
{
    public BreakSequenceParseException(String message)
    {
        super(message);
    }
}
