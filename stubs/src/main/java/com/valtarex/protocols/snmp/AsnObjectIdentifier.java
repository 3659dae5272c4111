/*
 * Replacement for the maker's com.valtarex.protocols.snmp.AsnObjectIdentifier (not served by any
 * registry): an SNMP object identifier as its numeric components.
 */
package com.valtarex.protocols.snmp;

import java.util.Arrays;

public class AsnObjectIdentifier
{
    private final int[] m_anOid;

    public AsnObjectIdentifier(int[] anOid)
    {
        m_anOid = anOid.clone();
    }

    /**
     * @param szOid dotted numbers, with or without a leading dot, e.g. "1.3.6.1.2.1.1.5.0"
     * @throws NumberFormatException when a component is not a number
     */
    public AsnObjectIdentifier(String szOid)
    {
        String sz = szOid.startsWith(".") ? szOid.substring(1) : szOid;
        String[] aszParts = sz.length() == 0 ? new String[0] : sz.split("\\.");
        m_anOid = new int[aszParts.length];
        for (int nIdx = 0; nIdx < aszParts.length; nIdx++)
        {
            m_anOid[nIdx] = (int)Long.parseLong(aszParts[nIdx]);
        }
    }

    public int[] getOidValue()
    {
        return m_anOid.clone();
    }

    /**
     * @return the dotted form without a leading dot
     */
    public String getStringValue()
    {
        StringBuilder sb = new StringBuilder();
        for (int nIdx = 0; nIdx < m_anOid.length; nIdx++)
        {
            if (nIdx > 0) sb.append('.');
            sb.append(m_anOid[nIdx] & 0xffffffffL);
        }
        return sb.toString();
    }

    /**
     * @return a new identifier with the given components appended
     */
    public AsnObjectIdentifier append(int[] anSuffix)
    {
        int[] an = Arrays.copyOf(m_anOid, m_anOid.length + anSuffix.length);
        System.arraycopy(anSuffix, 0, an, m_anOid.length, anSuffix.length);
        return new AsnObjectIdentifier(an);
    }

    /**
     * @return true when this identifier lies strictly below the given one
     */
    public boolean isDescendantOf(AsnObjectIdentifier aoi)
    {
        return m_anOid.length > aoi.m_anOid.length && Mib.OidCompare(aoi, this) == aoi.m_anOid.length;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof AsnObjectIdentifier) && Arrays.equals(m_anOid, ((AsnObjectIdentifier)obj).m_anOid);
    }

    public int hashCode()
    {
        return Arrays.hashCode(m_anOid);
    }

    public String toString()
    {
        return getStringValue();
    }
}
