/*
 * Replacement for the maker's com.valtarex.protocols.snmp.TypeConversion (not served by any
 * registry): coerces the loosely typed MIB values (String, byte[], Number, addresses) into the type
 * a caller asks for, falling back to a default. Only the conversions the callers use.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public final class TypeConversion
{
    private TypeConversion()
    {
    }

    public static String asString(Object obj)
    {
        return asString(obj, null);
    }

    /**
     * Byte arrays are decoded as UTF-8; addresses give their usual text form.
     */
    public static String asString(Object obj, String szDefault)
    {
        if (obj == null) return szDefault;
        if (obj instanceof String) return (String)obj;
        if (obj instanceof byte[]) return new String((byte[])obj, StandardCharsets.UTF_8);
        if (obj instanceof char[]) return new String((char[])obj);
        if (obj instanceof IpAddress) return ((IpAddress)obj).getString();
        if (obj instanceof MacAddress) return ((MacAddress)obj).getString();
        if (obj instanceof InetAddress) return ((InetAddress)obj).getHostAddress();
        return obj.toString();
    }

    public static int asInt(Object obj)
    {
        return asInt(obj, 0);
    }

    public static int asInt(Object obj, int nDefault)
    {
        Number num = asNumber(obj, null);
        return num == null ? nDefault : num.intValue();
    }

    public static long asLong(Object obj)
    {
        return asLong(obj, 0L);
    }

    public static long asLong(Object obj, long lDefault)
    {
        Number num = asNumber(obj, null);
        return num == null ? lDefault : num.longValue();
    }

    public static Number asNumber(Object obj)
    {
        return asNumber(obj, BigInteger.ZERO);
    }

    /**
     * Byte arrays are read as a big-endian two's-complement integer; text must be a whole decimal
     * number (surrounding blanks allowed), else the default is returned.
     */
    public static Number asNumber(Object obj, Number numDefault)
    {
        if (obj == null) return numDefault;
        if (obj instanceof Number) return (Number)obj;
        if (obj instanceof byte[]) return ((byte[])obj).length == 0 ? numDefault : new BigInteger((byte[])obj);
        if (obj instanceof Character) return Integer.valueOf(((Character)obj).charValue());
        if (obj instanceof Boolean) return Integer.valueOf(((Boolean)obj).booleanValue() ? 1 : 0);
        String sz = asString(obj, "").trim();
        try
        {
            BigInteger bi = new BigInteger(sz);
            if (bi.bitLength() < 32) return Integer.valueOf(bi.intValue());
            if (bi.bitLength() < 64) return Long.valueOf(bi.longValue());
            return bi;
        }
        catch (NumberFormatException nfe)
        {
            return numDefault;
        }
    }

    /**
     * Text is encoded as UTF-8; addresses give their address bytes; a Number gives its low byte.
     */
    public static byte[] asByteArray(Object obj)
    {
        if (obj == null) return null;
        if (obj instanceof byte[]) return (byte[])obj;
        if (obj instanceof IpAddress) return ((IpAddress)obj).getBytes();
        if (obj instanceof MacAddress) return ((MacAddress)obj).getBytes();
        if (obj instanceof InetAddress) return ((InetAddress)obj).getAddress();
        if (obj instanceof Number) return new byte[]{((Number)obj).byteValue()};
        return asString(obj).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the address, or null when the value is none
     */
    public static IpAddress asIpAddress(Object obj)
    {
        try
        {
            if (obj == null) return null;
            if (obj instanceof IpAddress) return (IpAddress)obj;
            if (obj instanceof InetAddress) return new IpAddress(((InetAddress)obj).getAddress());
            if (obj instanceof byte[]) return new IpAddress((byte[])obj);
            if (obj instanceof Number) return new IpAddress(((Number)obj).longValue());
            return new IpAddress(asString(obj, "").trim());
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * @return the address, or null when the value is none
     */
    public static MacAddress asMacAddress(Object obj)
    {
        try
        {
            if (obj == null) return null;
            if (obj instanceof MacAddress) return (MacAddress)obj;
            if (obj instanceof byte[]) return new MacAddress((byte[])obj);
            return new MacAddress(asString(obj, "").trim());
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * @return the value as the class asked for (wrappers for primitive classes), or null when it
     *         has no such form
     */
    public static Object asObject(Object obj, Class clazz)
    {
        if (obj == null) return null;
        if (clazz.isInstance(obj)) return obj;
        if (clazz == String.class) return asString(obj);
        if (clazz == byte[].class) return asByteArray(obj);
        if (clazz == IpAddress.class) return asIpAddress(obj);
        if (clazz == MacAddress.class) return asMacAddress(obj);
        if (clazz == Boolean.class || clazz == Boolean.TYPE)
        {
            String sz = asString(obj, "").trim();
            if (sz.equalsIgnoreCase("true") || sz.equals("1")) return Boolean.TRUE;
            if (sz.equalsIgnoreCase("false") || sz.equals("0")) return Boolean.FALSE;
            return null;
        }
        Number num = asNumber(obj, null);
        if (num == null && (clazz == Float.class || clazz == Float.TYPE || clazz == Double.class || clazz == Double.TYPE))
        {
            try
            {
                num = Double.valueOf(asString(obj, "").trim());
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }
        }
        if (num == null) return null;
        if (clazz == Integer.class || clazz == Integer.TYPE) return Integer.valueOf(num.intValue());
        if (clazz == Long.class || clazz == Long.TYPE) return Long.valueOf(num.longValue());
        if (clazz == Short.class || clazz == Short.TYPE) return Short.valueOf(num.shortValue());
        if (clazz == Byte.class || clazz == Byte.TYPE) return Byte.valueOf(num.byteValue());
        if (clazz == Float.class || clazz == Float.TYPE) return Float.valueOf(num.floatValue());
        if (clazz == Double.class || clazz == Double.TYPE) return Double.valueOf(num.doubleValue());
        if (clazz == BigInteger.class) return new BigInteger(num.toString());
        if (clazz == Number.class) return num;
        return null;
    }
}
