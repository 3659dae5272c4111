/*
 * Checked exception carrying either a message or a wrapped cause, with no extra state.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

public class UnitTypeException extends Exception
{
    public UnitTypeException(String message)
    {
        super(message);
    }

    public UnitTypeException(Throwable e)
    {
        super(e);
    }
}
