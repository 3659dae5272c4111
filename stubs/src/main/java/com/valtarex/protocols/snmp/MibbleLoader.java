/*
 * Replacement for the maker's com.valtarex.protocols.snmp.MibbleLoader (not served by any
 * registry; the Mibble parser it was named after is not either): adds the object definitions of an
 * SMIv1/SMIv2 MIB module in ASN.1 text to the MIB tree of MibNode. It reads OBJECT IDENTIFIER
 * values, MODULE-IDENTITY, OBJECT-IDENTITY and OBJECT-TYPE definitions (syntax, access,
 * enumerations, ranges and sizes) and the module's own TEXTUAL-CONVENTIONs and type assignments;
 * nodes named by other modules must be loaded first.
 */
package com.valtarex.protocols.snmp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MibbleLoader
{
    private static final Pattern DEFINITION = Pattern.compile(
            "([a-z][\\w-]*)\\s+(OBJECT\\s+IDENTIFIER|OBJECT-TYPE|MODULE-IDENTITY|OBJECT-IDENTITY|NOTIFICATION-TYPE"
            + "|OBJECT-GROUP|NOTIFICATION-GROUP|MODULE-COMPLIANCE|AGENT-CAPABILITIES)\\b(.*?)::=\\s*\\{([^}]*)\\}",
            Pattern.DOTALL);
    private static final Pattern TYPE_ASSIGNMENT = Pattern.compile(
            "([A-Z][\\w-]*)\\s*::=\\s*(TEXTUAL-CONVENTION.*?SYNTAX\\s+)?([A-Z][\\w-]*(?:\\s+(?:STRING|IDENTIFIER))?)");
    private static final Pattern RANGE = Pattern.compile("(-?\\d+)\\s*\\.\\.\\s*(-?\\d+)|(-?\\d+)");
    private static final Pattern SYMBOL = Pattern.compile("([a-zA-Z][\\w-]*)\\s*\\(\\s*(-?\\d+)\\s*\\)");
    private static final Map m_mapConventions = new HashMap();

    static
    {
        String[][] aszTc = {{"TruthValue", "INTEGER"}, {"RowStatus", "INTEGER"}, {"StorageType", "INTEGER"},
            {"TimeStamp", "TimeTicks"}, {"TimeInterval", "INTEGER"}, {"TestAndIncr", "INTEGER"},
            {"DateAndTime", "OCTET STRING"}, {"SnmpAdminString", "UnicodeString"}, {"AutonomousType", "OBJECT IDENTIFIER"},
            {"InterfaceIndex", "INTEGER"}, {"InetAddress", "OCTET STRING"}, {"InetAddressType", "INTEGER"},
            {"InetPortNumber", "Unsigned32"}, {"Opaque", "OCTET STRING"}};
        for (int nIdx = 0; nIdx < aszTc.length; nIdx++) m_mapConventions.put(aszTc[nIdx][0], aszTc[nIdx][1]);
    }

    private MibbleLoader()
    {
    }

    /**
     * @throws IOException when the file cannot be read, or a definition names a parent that neither
     *             this file nor a loaded MIB defines
     */
    public static void loadMib(File file) throws IOException
    {
        String szText = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // drop the descriptions, then the comments ("--" to the end of the line or the next "--")
        szText = szText.replaceAll("\"[^\"]*\"", "\"\"").replaceAll("--.*?(--|(?=\\n)|$)", " ");

        Map mapTypes = new HashMap(m_mapConventions);
        Matcher m = TYPE_ASSIGNMENT.matcher(szText);
        while (m.find())
        {
            if (!m.group(3).startsWith("SEQUENCE")) mapTypes.put(m.group(1), m.group(3));
        }

        List listPending = new ArrayList();
        m = DEFINITION.matcher(szText);
        while (m.find()) listPending.add(new String[]{m.group(1), m.group(2), m.group(3), m.group(4)});
        // definitions may come before their parents: repeat while that makes progress
        boolean bProgress = true;
        while (bProgress && !listPending.isEmpty())
        {
            bProgress = false;
            for (Iterator iter = listPending.iterator(); iter.hasNext();)
            {
                String[] asz = (String[])iter.next();
                if (define(asz, mapTypes))
                {
                    iter.remove();
                    bProgress = true;
                }
            }
        }
        if (!listPending.isEmpty())
            throw new IOException("Unknown parent of " + ((String[])listPending.get(0))[0] + " in " + file.getName());
    }

    private static boolean define(String[] aszDefinition, Map mapTypes)
    {
        String[] aszValue = aszDefinition[3].trim().split("\\s+");
        MibNode node = aszValue[0].equals("iso") || aszValue[0].equals("iso(1)") ? MibNode.getRoot().define("iso", 1)
                : MibNode.getRoot().findDescendent(aszValue[0]);
        if (node == null) return false;
        for (int nIdx = 1; nIdx < aszValue.length; nIdx++)
        {
            Matcher m = SYMBOL.matcher(aszValue[nIdx]);
            String szName = nIdx == aszValue.length - 1 ? aszDefinition[0] : (m.matches() ? m.group(1) : null);
            node = node.define(szName, Integer.parseInt(m.matches() ? m.group(2) : aszValue[nIdx]));
        }
        if (aszDefinition[1].equals("OBJECT-TYPE")) defineObjectType(node, aszDefinition[2], mapTypes);
        return true;
    }

    private static void defineObjectType(MibNode node, String szBody, Map mapTypes)
    {
        Matcher m = Pattern.compile("SYNTAX\\s+(.*?)\\s+(?:UNITS|MAX-ACCESS|ACCESS)\\b", Pattern.DOTALL).matcher(szBody);
        Matcher mAccess = Pattern.compile("ACCESS\\s+([\\w-]+)").matcher(szBody);
        if (!m.find()) return;
        String szSyntax = m.group(1).trim();
        String szAccess = mAccess.find() ? mAccess.group(1) : "read-only";
        if (szSyntax.startsWith("SEQUENCE")) return;
        String szBase = szSyntax.replaceAll("[({].*", "").trim();
        // follow the module's type assignments to a known type
        for (int nDepth = 0; nDepth < 8 && MibXmlLoader.typeOf(szBase) == null && mapTypes.containsKey(szBase); nDepth++)
            szBase = (String)mapTypes.get(szBase);
        Integer nType = MibXmlLoader.typeOf(szBase);
        if (nType == null)
        {
            // an entry type (a SEQUENCE) or a type of another module
            if (szBase.endsWith("Entry")) return;
            nType = Integer.valueOf(MibNode.TYPE_OCTETS);
        }
        node.setSyntax(nType.intValue(), szAccess.startsWith("read"), szAccess.endsWith("write") || szAccess.endsWith("create"));

        Map mapSymbols = new LinkedHashMap();
        Set setConstraints = new LinkedHashSet();
        int nBrace = szSyntax.indexOf('{');
        if (nBrace >= 0)
        {
            Matcher mSym = SYMBOL.matcher(szSyntax.substring(nBrace));
            while (mSym.find()) mapSymbols.put(mSym.group(1), mSym.group(2));
        }
        int nParen = szSyntax.indexOf('(');
        if (nParen >= 0 && nBrace < 0)
        {
            String szRestriction = szSyntax.substring(nParen);
            boolean bSize = szRestriction.contains("SIZE");
            Matcher mRange = RANGE.matcher(szRestriction);
            while (mRange.find())
            {
                int nLow = (int)Long.parseLong(mRange.group(1) != null ? mRange.group(1) : mRange.group(3));
                int nHigh = (int)Long.parseLong(mRange.group(2) != null ? mRange.group(2) : mRange.group(3));
                if (!bSize)
                    setConstraints.add(mRange.group(3) != null ? (Object)new IntMibConstraint(nLow) : new IntRangeMibConstraint(nLow, nHigh));
                else if (nType.intValue() == MibNode.TYPE_DISPLAY_STRING || nType.intValue() == MibNode.TYPE_UNICODE_STRING)
                    setConstraints.add(new StringLengthMibConstraint(nLow, nHigh));
                else
                    setConstraints.add(new ByteArrayLengthMibConstraint(nLow, nHigh));
            }
        }
        node.setRestrictions(mapSymbols, setConstraints);
    }
}
