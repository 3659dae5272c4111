/*
 * Replacement for the maker's com.valtarex.protocols.snmp.MibXmlLoader (not served by any
 * registry): adds the nodes of a MIB written in XML to the MIB tree of MibNode. The format:
 *
 *   <mib name="EXAMPLE-MIB">
 *     <node name="example" parent="enterprises" oid="99999">
 *       <node name="exampleName" oid="1" type="DisplayString" access="read-write">
 *         <size min="0" max="32"/>
 *       </node>
 *       <node name="exampleMode" oid="2" type="INTEGER" access="read-write">
 *         <symbol name="off" value="1"/> <symbol name="on" value="2"/>
 *       </node>
 *     </node>
 *   </mib>
 *
 * A node is placed below its enclosing node, or below the node named by "parent"; "oid" is its
 * number there, or a whole dotted OID when a top-level node has no parent. "type" is one of
 * INTEGER (Integer32), Float, OCTET STRING (OctetString), OBJECT IDENTIFIER, Counter32, Gauge32,
 * Unsigned32, DisplayString, UnicodeString, IpAddress, MacAddress (PhysAddress), TimeTicks and
 * Counter64; none for an inner node. "access" is read-only, read-write, write-only,
 * read-create or not-accessible. Constraints: <range min max/>, <size min max/>, <value v/>.
 */
package com.valtarex.protocols.snmp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class MibXmlLoader
{
    private static final Map m_mapTypes = new HashMap();

    static
    {
        Object[][] aTypes = {
            {"INTEGER", MibNode.TYPE_INTEGER}, {"Integer32", MibNode.TYPE_INTEGER}, {"Float", MibNode.TYPE_FLOAT},
            {"OCTET STRING", MibNode.TYPE_OCTETS}, {"OctetString", MibNode.TYPE_OCTETS},
            {"OBJECT IDENTIFIER", MibNode.TYPE_OID}, {"Counter", MibNode.TYPE_UNSIGNED},
            {"Counter32", MibNode.TYPE_UNSIGNED}, {"Gauge", MibNode.TYPE_UNSIGNED}, {"Gauge32", MibNode.TYPE_UNSIGNED},
            {"Unsigned32", MibNode.TYPE_UNSIGNED}, {"DisplayString", MibNode.TYPE_DISPLAY_STRING},
            {"UnicodeString", MibNode.TYPE_UNICODE_STRING}, {"IpAddress", MibNode.TYPE_IP_ADDRESS},
            {"MacAddress", MibNode.TYPE_MAC_ADDRESS}, {"PhysAddress", MibNode.TYPE_MAC_ADDRESS},
            {"TimeTicks", MibNode.TYPE_TIMETICKS}, {"Counter64", MibNode.TYPE_COUNTER64}};
        for (int nIdx = 0; nIdx < aTypes.length; nIdx++)
            m_mapTypes.put(((String)aTypes[nIdx][0]).toUpperCase(), aTypes[nIdx][1]);
    }

    private MibXmlLoader()
    {
    }

    /**
     * @return the MibNode TYPE_ value of a type name of the format above, or null when unknown
     */
    static Integer typeOf(String szType)
    {
        return (Integer)m_mapTypes.get(szType.trim().toUpperCase());
    }

    public static void loadMib(File file) throws IOException
    {
        InputStream is = new FileInputStream(file);
        try
        {
            loadMib(is);
        }
        finally
        {
            is.close();
        }
    }

    /**
     * @throws IOException when the stream is null, cannot be read, or does not hold a valid MIB
     */
    public static void loadMib(InputStream is) throws IOException
    {
        if (is == null) throw new IOException("No MIB stream");
        Element root;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setExpandEntityReferences(false);
            root = dbf.newDocumentBuilder().parse(is).getDocumentElement();
        }
        catch (Exception ex)
        {
            throw new IOException("Unreadable MIB XML: " + ex.getMessage(), ex);
        }
        try
        {
            loadChildren(root, null);
        }
        catch (RuntimeException re)
        {
            throw new IOException("Invalid MIB XML: " + re.getMessage(), re);
        }
    }

    private static void loadChildren(Element parentElement, MibNode parentNode) throws IOException
    {
        for (Node n = parentElement.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && "node".equals(((Element)n).getTagName()))
                loadNode((Element)n, parentNode);
        }
    }

    private static void loadNode(Element e, MibNode parentNode) throws IOException
    {
        String szName = e.getAttribute("name");
        String szOid = e.getAttribute("oid");
        MibNode parent = parentNode;
        if (e.getAttribute("parent").length() > 0)
        {
            parent = MibNode.getRoot().findDescendent(e.getAttribute("parent"));
            if (parent == null) throw new IOException("Unknown parent " + e.getAttribute("parent") + " of " + szName);
        }
        if (parent == null) parent = MibNode.getRoot();
        String[] aszNumbers = szOid.split("\\.");
        MibNode node = parent;
        for (int nIdx = 0; nIdx < aszNumbers.length; nIdx++)
        {
            node = node.define(nIdx == aszNumbers.length - 1 ? szName : null, Integer.parseInt(aszNumbers[nIdx].trim()));
        }
        String szType = e.getAttribute("type").trim();
        if (szType.length() > 0)
        {
            Integer nType = typeOf(szType);
            if (nType == null) throw new IOException("Unknown type " + szType + " of " + szName);
            String szAccess = e.getAttribute("access").trim().toLowerCase();
            boolean bRead = szAccess.length() == 0 || szAccess.startsWith("read");
            boolean bWrite = szAccess.endsWith("write") || szAccess.endsWith("create");
            node.setSyntax(nType.intValue(), bRead, bWrite);
            Map mapSymbols = new LinkedHashMap();
            Set setConstraints = new LinkedHashSet();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (!(n instanceof Element)) continue;
                Element c = (Element)n;
                if ("symbol".equals(c.getTagName()))
                    mapSymbols.put(c.getAttribute("name"), c.getAttribute("value").trim());
                else if ("range".equals(c.getTagName()))
                    setConstraints.add(new IntRangeMibConstraint(Integer.parseInt(c.getAttribute("min").trim()),
                            Integer.parseInt(c.getAttribute("max").trim())));
                else if ("value".equals(c.getTagName()))
                    setConstraints.add(new IntMibConstraint(Integer.parseInt(c.getAttribute("v").trim())));
                else if ("size".equals(c.getTagName()))
                {
                    int nMin = Integer.parseInt(c.getAttribute("min").trim());
                    int nMax = Integer.parseInt(c.getAttribute("max").trim());
                    if (nType.intValue() == MibNode.TYPE_DISPLAY_STRING || nType.intValue() == MibNode.TYPE_UNICODE_STRING)
                        setConstraints.add(new StringLengthMibConstraint(nMin, nMax));
                    else
                        setConstraints.add(new ByteArrayLengthMibConstraint(nMin, nMax));
                }
            }
            node.setRestrictions(mapSymbols, setConstraints);
        }
        loadChildren(e, node);
    }
}
