/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionInvalidArgument (not served by
 * any registry): the checked exception thrown when an argument has a value or form the callee
 * cannot use. Only the members the parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when an argument has a value or form the callee cannot use.
 */
public class ExceptionInvalidArgument extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionInvalidArgument()
    {
        super();
    }

    public ExceptionInvalidArgument(String szMessage)
    {
        super(szMessage);
    }

    public ExceptionInvalidArgument(Throwable cause)
    {
        super(cause);
    }

    public ExceptionInvalidArgument(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
    }
}
