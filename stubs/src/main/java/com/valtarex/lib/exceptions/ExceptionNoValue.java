/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionNoValue (not served by any
 * registry): the checked exception thrown when a value is asked for and there is none. Only the
 * members the parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when a value is asked for and there is none.
 */
public class ExceptionNoValue extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionNoValue()
    {
        super();
    }

    public ExceptionNoValue(String szMessage)
    {
        super(szMessage);
    }
}
