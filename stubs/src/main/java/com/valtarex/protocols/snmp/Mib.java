/*
 * Replacement for the maker's com.valtarex.protocols.snmp.Mib (not served by any registry): turns
 * MIB names into object identifiers through the MIB tree of MibNode.
 */
package com.valtarex.protocols.snmp;

public final class Mib
{
    private Mib()
    {
    }

    /**
     * Resolves a dotted OID ("1.3.6.1.2.1.1.5.0"), a MIB name ("sysName"), or a name followed by
     * child names and instance numbers ("mib-2.system.sysName.0").
     *
     * @throws ExceptionUnknownMibName when a name part is not in any loaded MIB
     */
    public static AsnObjectIdentifier NameToOid(String szName) throws ExceptionUnknownMibName
    {
        if (szName == null || szName.trim().length() == 0)
            throw new ExceptionUnknownMibName("No MIB name given");
        String sz = szName.trim();
        if (sz.startsWith(".")) sz = sz.substring(1);
        if (sz.matches("[0-9]+(\\.[0-9]+)*"))
            return new AsnObjectIdentifier(sz);

        String[] aszParts = sz.split("\\.");
        MibNode node = MibNode.getRoot().findDescendent(aszParts[0]);
        if (node == null)
            throw new ExceptionUnknownMibName("Unknown MIB name: " + aszParts[0]);
        int nIdx = 1;
        for (; nIdx < aszParts.length; nIdx++)
        {
            MibNode child = node.getChild(aszParts[nIdx]);
            if (child == null) break;
            node = child;
        }
        int[] anSuffix = new int[aszParts.length - nIdx];
        for (int nSuffix = 0; nIdx < aszParts.length; nIdx++, nSuffix++)
        {
            if (!aszParts[nIdx].matches("[0-9]+"))
                throw new ExceptionUnknownMibName("Unknown MIB name: " + aszParts[nIdx] + " in " + szName);
            anSuffix[nSuffix] = (int)Long.parseLong(aszParts[nIdx]);
        }
        return node.getOid().append(anSuffix);
    }

    /**
     * @return the number of leading components the two identifiers share
     */
    public static int OidCompare(AsnObjectIdentifier aoi1, AsnObjectIdentifier aoi2)
    {
        int[] an1 = aoi1.getOidValue();
        int[] an2 = aoi2.getOidValue();
        int nIdx = 0;
        while (nIdx < an1.length && nIdx < an2.length && an1[nIdx] == an2[nIdx]) nIdx++;
        return nIdx;
    }
}
