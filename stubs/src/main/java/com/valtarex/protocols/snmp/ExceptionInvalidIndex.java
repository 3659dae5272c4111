/*
 * Replacement for the maker's com.valtarex.protocols.snmp.ExceptionInvalidIndex (not served by any registry):
 * thrown for an index outside a var bind list.
 */
package com.valtarex.protocols.snmp;

public class ExceptionInvalidIndex extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionInvalidIndex()
    {
        super();
    }

    public ExceptionInvalidIndex(String szMessage)
    {
        super(szMessage);
    }
}
