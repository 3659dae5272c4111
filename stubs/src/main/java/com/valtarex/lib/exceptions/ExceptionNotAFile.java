/*
 * Replacement for the maker's com.valtarex.lib.exceptions.ExceptionNotAFile (not served by any
 * registry): the checked exception thrown when a path names something other than a plain file.
 * Only the members the parts call.
 */
package com.valtarex.lib.exceptions;

/**
 * Thrown when a path names something other than a plain file.
 */
public class ExceptionNotAFile extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionNotAFile(String szMessage)
    {
        super(szMessage);
    }
}
