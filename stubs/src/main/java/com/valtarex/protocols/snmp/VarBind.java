/*
 * Replacement for the maker's com.valtarex.protocols.snmp.VarBind (not served by any registry): an
 * object identifier with its value, handed on to snmp4j's VariableBinding. Also converts between
 * SNMP values and the Java values the MIB access classes use, by the MIB node's type.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.nio.charset.StandardCharsets;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class VarBind
{
    private final AsnObjectIdentifier m_oid;
    private final Variable m_value;

    /**
     * A var bind with no value (for get and get-next) for a dotted OID or a MIB name path such as
     * "mib-2.system.sysName.0".
     */
    public VarBind(String szName) throws ExceptionInvalidArgument, ExceptionUnknownMibName
    {
        this(oidOf(szName), Null.instance);
    }

    private static AsnObjectIdentifier oidOf(String szName) throws ExceptionInvalidArgument, ExceptionUnknownMibName
    {
        if (szName == null || szName.trim().length() == 0 || szName.trim().endsWith("."))
            throw new ExceptionInvalidArgument("Invalid MIB name: " + szName);
        return Mib.NameToOid(szName);
    }

    public VarBind(AsnObjectIdentifier oid, Variable value)
    {
        m_oid = oid;
        m_value = value == null ? Null.instance : value;
    }

    VarBind(VariableBinding vb)
    {
        this(new AsnObjectIdentifier(vb.getOid().getValue()), vb.getVariable());
    }

    VariableBinding toVariableBinding()
    {
        return new VariableBinding(new OID(m_oid.getOidValue()), m_value);
    }

    /**
     * @return the dotted numeric object identifier
     */
    public String getName()
    {
        return m_oid.getStringValue();
    }

    public AsnObjectIdentifier getOidName() throws ExceptionNoValue
    {
        if (m_oid == null) throw new ExceptionNoValue("Var bind has no object identifier");
        return m_oid;
    }

    /**
     * @return the snmp4j value (Null when there is none)
     */
    public Variable getVariable()
    {
        return m_value;
    }

    /**
     * @return true for no value, and for SNMPv2 noSuchObject, noSuchInstance and endOfMibView
     */
    public boolean isException()
    {
        return m_value instanceof Null || m_value.isException();
    }

    public int getIntegerValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (m_value instanceof Integer32 || m_value instanceof UnsignedInteger32)
            return m_value.toInt();
        throw new ExceptionVarBindIncompatibleSyntax(getName() + " is " + m_value.getSyntaxString() + ", not an integer");
    }

    public byte[] getOctetStringValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (m_value instanceof OctetString) return ((OctetString)m_value).getValue();
        if (m_value instanceof org.snmp4j.smi.IpAddress) return ((org.snmp4j.smi.IpAddress)m_value).toByteArray();
        throw new ExceptionVarBindIncompatibleSyntax(getName() + " is " + m_value.getSyntaxString() + ", not an octet string");
    }

    /**
     * @return an octet string as text, an object identifier or IP address in its dotted form, a
     *         number in decimal (callers read numeric objects this way too)
     */
    public String getStringValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (m_value instanceof OctetString) return new String(((OctetString)m_value).getValue(), StandardCharsets.UTF_8);
        if (m_value instanceof Integer32) return Integer.toString(m_value.toInt());
        if (m_value instanceof UnsignedInteger32 || m_value instanceof Counter64) return Long.toString(m_value.toLong());
        if (m_value instanceof OID) return new AsnObjectIdentifier(((OID)m_value).getValue()).getStringValue();
        if (m_value instanceof org.snmp4j.smi.IpAddress) return ((org.snmp4j.smi.IpAddress)m_value).getInetAddress().getHostAddress();
        throw new ExceptionVarBindIncompatibleSyntax(getName() + " is " + m_value.getSyntaxString() + ", not a string");
    }

    /**
     * @return the value as the Java type of the MIB node that defines it (see the MibNode TYPE_
     *         constants), or by its SNMP syntax when no loaded MIB defines it; the label of an
     *         enumeration's number (a number without a label as Integer)
     */
    public Object getValue()
    {
        if (isException()) return null;
        MibNode node = MibNode.findClosest(m_oid);
        int nType = node.getType();
        Variable v = m_value;
        byte[] aby = (v instanceof OctetString) ? ((OctetString)v).getValue() : null;
        switch (nType)
        {
            case MibNode.TYPE_INTEGER:
                if (!(v instanceof Integer32)) break;
                for (Object obj : node.getSymbols().entrySet())
                {
                    java.util.Map.Entry me = (java.util.Map.Entry)obj;
                    if (me.getValue().equals(Integer.toString(v.toInt()))) return me.getKey();
                }
                return Integer.valueOf(v.toInt());
            case MibNode.TYPE_FLOAT:
                if (aby != null) return Float.valueOf(new String(aby, StandardCharsets.US_ASCII).trim());
                break;
            case MibNode.TYPE_OCTETS:
                if (aby != null) return aby;
                break;
            case MibNode.TYPE_DISPLAY_STRING:
            case MibNode.TYPE_UNICODE_STRING:
                if (aby != null) return new String(aby, StandardCharsets.UTF_8);
                break;
            case MibNode.TYPE_IP_ADDRESS:
                if (v instanceof org.snmp4j.smi.IpAddress || (aby != null && aby.length == 4))
                    return TypeConversion.asIpAddress(v instanceof org.snmp4j.smi.IpAddress
                            ? ((org.snmp4j.smi.IpAddress)v).toByteArray() : aby);
                break;
            case MibNode.TYPE_MAC_ADDRESS:
                if (aby != null) return aby.length == 0 ? null : TypeConversion.asMacAddress(aby);
                break;
            default:
                break;
        }
        // by the SNMP syntax
        if (v instanceof Integer32) return Integer.valueOf(v.toInt());
        if (v instanceof UnsignedInteger32 || v instanceof Counter64) return Long.valueOf(v.toLong());
        if (v instanceof org.snmp4j.smi.IpAddress)
            return TypeConversion.asIpAddress(((org.snmp4j.smi.IpAddress)v).toByteArray());
        if (v instanceof OID) return new AsnObjectIdentifier(((OID)v).getValue()).getStringValue();
        if (aby != null) return ((OctetString)v).isPrintable() ? new String(aby, StandardCharsets.UTF_8) : aby;
        return v.toString();
    }

    /**
     * Builds the SNMP value for a Java value, by the type of the MIB node that defines the
     * identifier, or by the Java type when no loaded MIB defines it.
     *
     * @throws ExceptionVarBindIncompatibleSyntax when the value has no form of that type
     */
    public static VarBind create(AsnObjectIdentifier oid, Object value) throws ExceptionVarBindIncompatibleSyntax
    {
        int nType = MibNode.findClosest(oid).getType();
        Variable v = null;
        switch (nType)
        {
            case MibNode.TYPE_INTEGER:
                // an enumeration takes its labels as well as its numbers
                Object symbol = value == null ? null : MibNode.findClosest(oid).getSymbols().get(value.toString().trim());
                Number num = TypeConversion.asNumber(symbol != null ? symbol : value, null);
                if (num != null) v = new Integer32(num.intValue());
                break;
            case MibNode.TYPE_UNSIGNED:
                if (TypeConversion.asNumber(value, null) != null) v = new Gauge32(TypeConversion.asLong(value));
                break;
            case MibNode.TYPE_TIMETICKS:
                if (TypeConversion.asNumber(value, null) != null) v = new TimeTicks(TypeConversion.asLong(value));
                break;
            case MibNode.TYPE_COUNTER64:
                if (TypeConversion.asNumber(value, null) != null) v = new Counter64(TypeConversion.asLong(value));
                break;
            case MibNode.TYPE_OID:
                v = new OID(TypeConversion.asString(value, ""));
                break;
            case MibNode.TYPE_IP_ADDRESS:
                com.valtarex.lib.net.IpAddress ip = TypeConversion.asIpAddress(value);
                if (ip != null) v = new org.snmp4j.smi.IpAddress(ip.getBytes());
                break;
            case MibNode.TYPE_MAC_ADDRESS:
                com.valtarex.lib.net.MacAddress mac = TypeConversion.asMacAddress(value);
                if (mac != null) v = new OctetString(mac.getBytes());
                break;
            case MibNode.TYPE_FLOAT:
                if (value != null) v = new OctetString(TypeConversion.asString(value));
                break;
            case MibNode.TYPE_NONE:
                if (value instanceof Integer || value instanceof Short || value instanceof Byte)
                    v = new Integer32(((Number)value).intValue());
                else if (value instanceof Number)
                    v = new Gauge32(((Number)value).longValue());
                else if (value instanceof com.valtarex.lib.net.IpAddress)
                    v = new org.snmp4j.smi.IpAddress(((com.valtarex.lib.net.IpAddress)value).getBytes());
                else if (value != null)
                    v = new OctetString(TypeConversion.asByteArray(value));
                break;
            default:
                if (value != null) v = new OctetString(TypeConversion.asByteArray(value));
                break;
        }
        if (v == null)
            throw new ExceptionVarBindIncompatibleSyntax("Value " + value + " does not fit " + oid.getStringValue());
        return new VarBind(oid, v);
    }

    public String toString()
    {
        return getName() + " = " + m_value;
    }
}
