/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionRequestFailed (not served by
 * any registry): the checked exception thrown when a request cannot be carried out. Only the
 * members the parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when a request cannot be carried out.
 */
public class ExceptionRequestFailed extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionRequestFailed()
    {
        super();
    }

    public ExceptionRequestFailed(String szMessage)
    {
        super(szMessage);
    }

    public ExceptionRequestFailed(Throwable cause)
    {
        super(cause);
    }

    public ExceptionRequestFailed(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
    }
}
