/*
 * Replacement for the maker's com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax (not served by any registry):
 * thrown for a var bind value read as a type it does not have.
 */
package com.valtarex.protocols.snmp;

public class ExceptionVarBindIncompatibleSyntax extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExceptionVarBindIncompatibleSyntax()
    {
        super();
    }

    public ExceptionVarBindIncompatibleSyntax(String szMessage)
    {
        super(szMessage);
    }
}
