/*
 * Replacement for the maker's com.valtarex.protocols.snmp.VarBindList (not served by any
 * registry): the ordered var binds of one request or response.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

public class VarBindList
{
    private final List m_list = new ArrayList();

    public VarBindList()
    {
    }

    public void addVarBind(VarBind vb)
    {
        m_list.add(vb);
    }

    /**
     * @param nIndex zero-based position
     * @throws ExceptionInvalidIndex when there is no var bind at that position
     */
    public VarBind varbindAt(int nIndex) throws ExceptionInvalidIndex
    {
        if (nIndex < 0 || nIndex >= m_list.size())
            throw new ExceptionInvalidIndex("No var bind at " + nIndex + " of " + m_list.size());
        return (VarBind)m_list.get(nIndex);
    }

    public int size()
    {
        return m_list.size();
    }

    public String toString()
    {
        return m_list.toString();
    }
}
