/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionFileNotFound (not served by
 * any registry): the checked exception thrown when a file does not exist. Only the members the
 * parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when a file does not exist.
 */
public class ExceptionFileNotFound extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionFileNotFound(String szMessage)
    {
        super(szMessage);
    }
}
