/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionConstructorFailed (not served
 * by any registry): the checked exception thrown when an object cannot be built from the values
 * it is given. Only the members the parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when an object cannot be built from the values it is given.
 */
public class ExceptionConstructorFailed extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionConstructorFailed()
    {
        super();
    }

    public ExceptionConstructorFailed(String szMessage)
    {
        super(szMessage);
    }

    public ExceptionConstructorFailed(Throwable cause)
    {
        super(cause);
    }

    public ExceptionConstructorFailed(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
    }
}
