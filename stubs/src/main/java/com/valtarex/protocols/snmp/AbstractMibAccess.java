/*
 * Replacement for the maker's com.valtarex.protocols.snmp.AbstractMibAccess (not served by any
 * registry): reads and writes MIB objects by name, over the request transport of a subclass
 * (SnmpMibAccess: SNMP to a peer; AsmpMibAccess: an ASMP session, which also uses SNMP).
 * Names: "name" (a scalar, instance 0), "name[index]" (a table cell, index dotted, or its parts
 * each in brackets, "name[6][1]"), "name[]" or
 * "name[index][]" (all cells of a column below that index, as a MibMap keyed "[index]"),
 * "name[][]" or "name[index][][]" (those cells, each in the result itself keyed "name[index]"),
 * a MIB name path such as "mib-2.system.sysName.0", or a dotted OID. A get returns its values
 * in the order of the names.
 */
package com.valtarex.protocols.snmp;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;

public abstract class AbstractMibAccess
{
    /**
     * Sends one request.
     *
     * @param nType snmp4j's PDU.GET, PDU.GETNEXT or PDU.SET
     */
    protected abstract SnmpResponse request(int nType, VarBindList vbl);

    /**
     * @return the value of one object (a MibMap for a column "name[]"), null when it has none
     */
    public Object get(String szName) throws SnmpOperationException
    {
        return get(Collections.singleton(szName)).get(szName);
    }

    /**
     * Reads the scalars and cells in one get request and walks each column asked for.
     *
     * @throws SnmpOperationException on an unknown name, and when the agent reports an error or a
     *             missing object (then as error status 2, noSuchName, with its index)
     */
    public MibMap get(Set setOfNames) throws SnmpOperationException
    {
        MibMap mm = new MibMap();
        VarBindList vbl = new VarBindList();
        java.util.List listScalarNames = new java.util.ArrayList();
        for (Iterator iter = new java.util.TreeSet(setOfNames).iterator(); iter.hasNext();)
        {
            String szName = (String)iter.next();
            if (szName.endsWith("[][]"))
            {
                String szColumn = szName.replaceAll("(\\[\\])+$", "");
                String szBase = szColumn.indexOf('[') > 0 ? szColumn.substring(0, szColumn.indexOf('[')) : szColumn;
                MibMap mmCells = walk(resolve(szColumn + (szColumn.endsWith("]") ? "" : "[]"), false));
                int nPrefix = szColumn.length() - szBase.length();
                String szPrefix = nPrefix > 0 ? szColumn.substring(szBase.length() + 1, szColumn.length() - 1) + "." : "";
                for (Iterator iterCells = mmCells.entrySet().iterator(); iterCells.hasNext();)
                {
                    Map.Entry me = (Map.Entry)iterCells.next();
                    mm.put(szBase + "[" + szPrefix + ((String)me.getKey()).substring(1), me.getValue());
                }
            }
            else if (szName.endsWith("[]"))
            {
                mm.put(szName, walk(resolve(szName.substring(0, szName.length() - 2), false)));
            }
            else
            {
                vbl.addVarBind(new VarBind(resolve(szName, true), null));
                listScalarNames.add(szName);
            }
        }
        if (vbl.size() == 0) return mm;
        SnmpResponse response = request(PDU.GET, vbl);
        if (response.hasError())
            throw new SnmpOperationException("SNMP get failed", response);
        VarBindList vblResponse = response.getVarBindList();
        for (int nIdx = 0; nIdx < listScalarNames.size(); nIdx++)
        {
            VarBind vb = varbindAt(vblResponse, nIdx);
            if (vb.isException())
                throw new SnmpOperationException("No such object: " + listScalarNames.get(nIdx),
                        new SnmpResponse(SnmpConstants.SNMP_ERROR_NO_SUCH_NAME, nIdx + 1, vblResponse));
            mm.put(listScalarNames.get(nIdx), vb.getValue());
        }
        return mm;
    }

    /**
     * Writes all the objects in one set request.
     *
     * @param mapOfValues names (as for get) mapped to their new values
     */
    public void set(Map mapOfValues) throws SnmpOperationException
    {
        VarBindList vbl = new VarBindList();
        for (Iterator iter = mapOfValues.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry me = (Map.Entry)iter.next();
            try
            {
                vbl.addVarBind(VarBind.create(resolve((String)me.getKey(), true), me.getValue()));
            }
            catch (ExceptionVarBindIncompatibleSyntax evbis)
            {
                throw new SnmpOperationException(evbis.getMessage(), evbis);
            }
        }
        if (vbl.size() == 0) return;
        SnmpResponse response = request(PDU.SET, vbl);
        if (response.hasError())
            throw new SnmpOperationException("SNMP set failed", response);
    }

    public void set(String szName, Object value) throws SnmpOperationException
    {
        set(Collections.singletonMap(szName, value));
    }

    /**
     * Reads every object below the identifier with get-next requests.
     *
     * @return the values keyed "[rest of the identifier]"
     */
    protected MibMap walk(AsnObjectIdentifier aoiColumn) throws SnmpOperationException
    {
        MibMap mm = new MibMap();
        int nColumnLength = aoiColumn.getOidValue().length;
        AsnObjectIdentifier aoi = aoiColumn;
        while (true)
        {
            VarBindList vbl = new VarBindList();
            vbl.addVarBind(new VarBind(aoi, null));
            SnmpResponse response = request(PDU.GETNEXT, vbl);
            // SNMPv1 ends a walk at the end of the MIB view with noSuchName
            if (response.getErrorStatus() == SnmpConstants.SNMP_ERROR_NO_SUCH_NAME) break;
            if (response.hasError())
                throw new SnmpOperationException("SNMP walk failed", response);
            VarBind vb = varbindAt(response.getVarBindList(), 0);
            AsnObjectIdentifier aoiNext = new AsnObjectIdentifier(vb.getName());
            if (vb.isException() || !aoiNext.isDescendantOf(aoiColumn)) break;
            int[] anNext = aoiNext.getOidValue();
            StringBuilder sb = new StringBuilder("[");
            for (int nIdx = nColumnLength; nIdx < anNext.length; nIdx++)
            {
                if (nIdx > nColumnLength) sb.append('.');
                sb.append(anNext[nIdx] & 0xffffffffL);
            }
            mm.put(sb.append(']').toString(), vb.getValue());
            aoi = aoiNext;
        }
        return mm;
    }

    /**
     * Turns a name into its object identifier.
     *
     * @param bInstance true to address an instance: a scalar object's name then gets ".0"
     */
    protected static AsnObjectIdentifier resolve(String szName, boolean bInstance) throws SnmpOperationException
    {
        try
        {
            String sz = szName.trim();
            AsnObjectIdentifier aoi;
            int nIdx = sz.indexOf('[');
            if (nIdx > 0 && sz.endsWith("]"))
            {
                aoi = Mib.NameToOid(sz.substring(0, nIdx));
                String szIndex = sz.substring(nIdx + 1, sz.length() - 1).replace("][", ".");
                return szIndex.length() == 0 ? aoi : aoi.append(new AsnObjectIdentifier(szIndex).getOidValue());
            }
            aoi = Mib.NameToOid(sz);
            MibNode node = MibNode.findClosest(aoi);
            if (bInstance && node.getType() != MibNode.TYPE_NONE && node.getOid().equals(aoi))
                aoi = aoi.append(new int[]{0});
            return aoi;
        }
        catch (ExceptionUnknownMibName eumn)
        {
            throw new SnmpOperationException(eumn.getMessage(), eumn);
        }
        catch (NumberFormatException nfe)
        {
            throw new SnmpOperationException("Invalid index in " + szName, nfe);
        }
    }

    private static VarBind varbindAt(VarBindList vbl, int nIdx) throws SnmpOperationException
    {
        try
        {
            return vbl.varbindAt(nIdx);
        }
        catch (ExceptionInvalidIndex eii)
        {
            throw new SnmpOperationException("Response lacks var bind " + nIdx, eii);
        }
    }
}
