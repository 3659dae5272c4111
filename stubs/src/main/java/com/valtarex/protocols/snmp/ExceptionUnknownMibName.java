/*
 * Replacement for the maker's com.valtarex.protocols.snmp.ExceptionUnknownMibName (not served by any registry):
 * thrown for a MIB name that no loaded MIB defines.
 */
package com.valtarex.protocols.snmp;

public class ExceptionUnknownMibName extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionUnknownMibName()
    {
        super();
    }

    public ExceptionUnknownMibName(String szMessage)
    {
        super(szMessage);
    }
}
