/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionNotSupported (not served by
 * any registry): the checked exception thrown when an operation is not supported. Only the
 * members the parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when an operation is not supported.
 */
public class ExceptionNotSupported extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionNotSupported()
    {
        super();
    }

    public ExceptionNotSupported(String szMessage)
    {
        super(szMessage);
    }
}
