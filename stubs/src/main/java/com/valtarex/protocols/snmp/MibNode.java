/*
 * Replacement for the maker's com.valtarex.protocols.snmp.MibNode (not served by any registry): one
 * node of the MIB tree that the loaders (MibXmlLoader, MibbleLoader) fill. The tree starts with
 * the standard nodes above mib-2 and enterprises, and the MIB-II system and interfaces groups.
 */
package com.valtarex.protocols.snmp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MibNode
{
    /** No value: an inner node of the tree. */
    public static final int TYPE_NONE = 0;
    /** INTEGER, Integer32 and enumerations: read as Integer. */
    public static final int TYPE_INTEGER = 1;
    /** A float carried as its text in an OCTET STRING: read as Float. */
    public static final int TYPE_FLOAT = 2;
    /** OCTET STRING of binary data: read as byte[]. */
    public static final int TYPE_OCTETS = 3;
    /** OBJECT IDENTIFIER: read as its dotted String. */
    public static final int TYPE_OID = 4;
    /** Counter32, Gauge32, Unsigned32: read as Long. */
    public static final int TYPE_UNSIGNED = 5;
    /** DisplayString (7-bit text): read as String. */
    public static final int TYPE_DISPLAY_STRING = 6;
    /** UTF-8 text: read as String. */
    public static final int TYPE_UNICODE_STRING = 7;
    /** IpAddress: read as com.valtarex.lib.net.IpAddress. */
    public static final int TYPE_IP_ADDRESS = 8;
    /** MacAddress / PhysAddress: read as com.valtarex.lib.net.MacAddress. */
    public static final int TYPE_MAC_ADDRESS = 9;
    /** TimeTicks: read as Long. */
    public static final int TYPE_TIMETICKS = 10;
    /** Counter64: read as Long. */
    public static final int TYPE_COUNTER64 = 11;

    private static final MibNode m_root = new MibNode(null, "", 0);
    private static final Map m_mapByName = new ConcurrentHashMap();

    private final MibNode m_parent;
    private final int m_nNumber;
    private final Map m_mapChildren = Collections.synchronizedMap(new LinkedHashMap());
    private volatile String m_szName;
    private volatile int m_nType = TYPE_NONE;
    private volatile boolean m_bReadable = false;
    private volatile boolean m_bWriteable = false;
    private volatile Map m_mapSymbols = Collections.EMPTY_MAP;
    private volatile Set m_setConstraints = Collections.EMPTY_SET;

    static
    {
        MibNode internet = m_root.define("iso", 1).define("org", 3).define("dod", 6).define("internet", 1);
        internet.define("directory", 1);
        internet.define("experimental", 3);
        internet.define("private", 4).define("enterprises", 1);
        internet.define("snmpV2", 6);
        MibNode mib2 = internet.define("mgmt", 2).define("mib-2", 1);
        MibNode system = mib2.define("system", 1);
        system.define("sysDescr", 1).setSyntax(TYPE_DISPLAY_STRING, true, false);
        system.define("sysObjectID", 2).setSyntax(TYPE_OID, true, false);
        system.define("sysUpTime", 3).setSyntax(TYPE_TIMETICKS, true, false);
        system.define("sysContact", 4).setSyntax(TYPE_DISPLAY_STRING, true, true);
        system.define("sysName", 5).setSyntax(TYPE_DISPLAY_STRING, true, true);
        system.define("sysLocation", 6).setSyntax(TYPE_DISPLAY_STRING, true, true);
        system.define("sysServices", 7).setSyntax(TYPE_INTEGER, true, false);
        MibNode interfaces = mib2.define("interfaces", 2);
        interfaces.define("ifNumber", 1).setSyntax(TYPE_INTEGER, true, false);
        MibNode ifEntry = interfaces.define("ifTable", 2).define("ifEntry", 1);
        ifEntry.define("ifIndex", 1).setSyntax(TYPE_INTEGER, true, false);
        ifEntry.define("ifDescr", 2).setSyntax(TYPE_DISPLAY_STRING, true, false);
        ifEntry.define("ifType", 3).setSyntax(TYPE_INTEGER, true, false);
        ifEntry.define("ifMtu", 4).setSyntax(TYPE_INTEGER, true, false);
        ifEntry.define("ifSpeed", 5).setSyntax(TYPE_UNSIGNED, true, false);
        ifEntry.define("ifPhysAddress", 6).setSyntax(TYPE_MAC_ADDRESS, true, false);
    }

    private MibNode(MibNode parent, String szName, int nNumber)
    {
        m_parent = parent;
        m_szName = szName;
        m_nNumber = nNumber;
    }

    /**
     * @return the top of the tree, above iso(1)
     */
    public static MibNode getRoot()
    {
        return m_root;
    }

    /**
     * Finds a node below this one by its name ("sysName"), or by a dotted path that starts with a
     * name and goes on with child names or numbers ("mib-2.system.sysName").
     *
     * @return the node, or null when there is none
     */
    public MibNode findDescendent(String szName)
    {
        if (szName == null || szName.length() == 0) return null;
        String[] aszParts = szName.split("\\.");
        MibNode node = (MibNode)m_mapByName.get(aszParts[0]);
        for (int nIdx = 1; node != null && nIdx < aszParts.length; nIdx++)
        {
            node = node.getChild(aszParts[nIdx]);
        }
        if (node == null || node == this || !node.isBelow(this)) return null;
        return node;
    }

    /**
     * @return the child with this name or number, or null
     */
    public MibNode getChild(String szNameOrNumber)
    {
        synchronized (m_mapChildren)
        {
            for (Object obj : m_mapChildren.values())
            {
                MibNode child = (MibNode)obj;
                if (szNameOrNumber.equals(child.m_szName) || szNameOrNumber.equals(Integer.toString(child.m_nNumber)))
                    return child;
            }
        }
        return null;
    }

    /**
     * @return the deepest node on the path of the given identifier (the root when none matches)
     */
    public static MibNode findClosest(AsnObjectIdentifier aoi)
    {
        int[] anOid = aoi.getOidValue();
        MibNode node = m_root;
        for (int nIdx = 0; nIdx < anOid.length; nIdx++)
        {
            MibNode child = (MibNode)node.m_mapChildren.get(Integer.valueOf(anOid[nIdx]));
            if (child == null) break;
            node = child;
        }
        return node;
    }

    /**
     * Defines (or finds again) the child with this number and gives it the name.
     */
    public MibNode define(String szName, int nNumber)
    {
        MibNode child;
        synchronized (m_mapChildren)
        {
            child = (MibNode)m_mapChildren.get(Integer.valueOf(nNumber));
            if (child == null)
            {
                child = new MibNode(this, szName, nNumber);
                m_mapChildren.put(Integer.valueOf(nNumber), child);
            }
            else if (szName != null && szName.length() > 0 && !szName.equals(child.m_szName))
            {
                m_mapByName.remove(child.m_szName, child);
                child.m_szName = szName;
            }
        }
        if (child.m_szName != null && child.m_szName.length() > 0)
            m_mapByName.put(child.m_szName, child);
        return child;
    }

    /**
     * Sets what the node holds: one of the TYPE_ values and its access.
     */
    public void setSyntax(int nType, boolean bReadable, boolean bWriteable)
    {
        m_nType = nType;
        m_bReadable = bReadable;
        m_bWriteable = bWriteable;
    }

    /**
     * @param mapSymbols enumeration labels mapped to their numbers as String
     * @param setConstraints IntMibConstraint, IntRangeMibConstraint, StringLengthMibConstraint and
     *            ByteArrayLengthMibConstraint objects
     */
    public void setRestrictions(Map mapSymbols, Set setConstraints)
    {
        m_mapSymbols = Collections.unmodifiableMap(new LinkedHashMap(mapSymbols));
        m_setConstraints = Collections.unmodifiableSet(new LinkedHashSet(setConstraints));
    }

    public AsnObjectIdentifier getOid()
    {
        int nDepth = 0;
        for (MibNode node = this; node.m_parent != null; node = node.m_parent) nDepth++;
        int[] anOid = new int[nDepth];
        for (MibNode node = this; node.m_parent != null; node = node.m_parent) anOid[--nDepth] = node.m_nNumber;
        return new AsnObjectIdentifier(anOid);
    }

    public String getName()
    {
        return m_szName;
    }


    public int getType()
    {
        return m_nType;
    }

    public boolean isReadable()
    {
        return m_bReadable;
    }

    public boolean isWriteable()
    {
        return m_bWriteable;
    }

    /**
     * @return the enumeration labels mapped to their numbers (as String); empty when there are none
     */
    public Map getSymbols()
    {
        return m_mapSymbols;
    }

    /**
     * @return the value constraints; empty when there are none
     */
    public Set getConstraints()
    {
        return m_setConstraints;
    }

    private boolean isBelow(MibNode ancestor)
    {
        for (MibNode node = this; node != null; node = node.m_parent)
        {
            if (node == ancestor) return true;
        }
        return false;
    }

    public String toString()
    {
        return m_szName + "(" + getOid().getStringValue() + ")";
    }
}
