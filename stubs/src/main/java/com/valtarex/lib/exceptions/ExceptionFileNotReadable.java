/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionFileNotReadable (not served by
 * any registry): the checked exception thrown when a file exists but cannot be read. Only the
 * members the parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when a file exists but cannot be read.
 */
public class ExceptionFileNotReadable extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionFileNotReadable(String szMessage)
    {
        super(szMessage);
    }
}
