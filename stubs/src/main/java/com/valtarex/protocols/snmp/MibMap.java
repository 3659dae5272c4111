/*
 * Replacement for the maker's com.valtarex.protocols.snmp.MibMap (not served by any registry): the
 * values a MIB access read, keyed by the names asked for. A table column asked for as "name[]"
 * maps to a MibMap of its rows keyed "[index]"; a row can also be read from the outer map as
 * "name[index]", and a scalar as "name[0]". A column read below its leading index parts,
 * "name[7][]", keys its rows by the rest ("[1]"), and the outer map finds them as "name[7][1]".
 */
package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;
import java.util.Map;

public class MibMap extends LinkedHashMap
{
    private static final long serialVersionUID = 1L;

    public MibMap()
    {
        super();
    }

    public Object get(Object key)
    {
        Object value = super.get(key);
        if (value != null || !(key instanceof String)) return value;
        String szKey = (String)key;
        int nIdx = szKey.indexOf('[');
        if (nIdx <= 0 || !szKey.endsWith("]") || szKey.endsWith("[]")) return null;
        for (int nPart = szKey.lastIndexOf('['); nPart > nIdx; nPart = szKey.lastIndexOf('[', nPart - 1))
        {
            Object part = super.get(szKey.substring(0, nPart) + "[]");
            if (part instanceof Map) return ((Map)part).get(szKey.substring(nPart));
        }
        Object table = super.get(szKey.substring(0, nIdx) + "[]");
        // a scalar is also its own instance 0 ("name[0]", the OID's ".0")
        if (table == null && szKey.endsWith("[0]")) return super.get(szKey.substring(0, nIdx));
        return (table instanceof Map) ? ((Map)table).get(szKey.substring(nIdx)) : null;
    }
}
